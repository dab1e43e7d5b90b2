/*
 * Links a counter definition implementation to its base implementation; CounterDefn.getImpl sets
 * this link.
 */
package belvidor.realtime.sdk.util.perfmon;

class CounterDefnImpl
{
    void setBaseImpl(CounterDefnImpl base_impl)
    {
        this.base_impl = base_impl;
    }

    CounterDefnImpl getBaseImpl()
    {
        return base_impl;
    }

    private CounterDefnImpl base_impl;
}
