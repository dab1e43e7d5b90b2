package belvidor.realtime.sdk.util.perfmon;

class GenericPerfCounterFractionalImpl extends GenericPerfCounterImpl
{

    /**
     * Makes a two-slot buffer and fills it right away; store needs this buffer to exist first.
     */
    long[] allocBuffer()
    {
        values = new long[2];
        store(); // fill in buffer
        return values;
    }

    protected void store()
    {
        PerfCounterFractional ctr
                = (PerfCounterFractional)getPerfCounter();

        // Slot 0 holds the numerator value and slot 1 the denominator value.
        values[0] = ctr.getNumeratorValue();
        values[1] = ctr.getDenominatorValue();
    }
    private long[] values;
}
