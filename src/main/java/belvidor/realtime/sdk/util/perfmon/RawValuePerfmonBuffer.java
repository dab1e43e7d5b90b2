/*
 * Holds one long counter value: getValue returns whatever setValue last stored, and no history is
 * kept.
 */
package belvidor.realtime.sdk.util.perfmon;

public class RawValuePerfmonBuffer implements IPerfmonValueBuffer
{
    @Override
    public final long getValue()
    {
        return value;
    }

    @Override
    public final void setValue(long value)
    {
        this.value = value;
    }

    private long value;
}
