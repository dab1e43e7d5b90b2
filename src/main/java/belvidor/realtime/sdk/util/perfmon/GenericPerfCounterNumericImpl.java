package belvidor.realtime.sdk.util.perfmon;

class GenericPerfCounterNumericImpl extends GenericPerfCounterImpl
{
    long[] allocBuffer()
    {
        values = new long[1];
        store(); // fill in buffer
        return values;
    }

    protected void store()
    {
        PerfCounterNumeric ctr = (PerfCounterNumeric)getPerfCounter();

        //
        // Ignore fractional and base counters. Base counters are only used
        // internally to calculate a fraction ie. a % value
        //

        CounterType type = ctr.getCounterDefn().getType();
        // Fraction and base counters never write here, so their slot stays 0.
        if (!type.isFractionalCounter() && !type.isBaseCounter())
        {
            values[0] = ctr.getValue(); // store
        }
    }
    private long[] values;
}
