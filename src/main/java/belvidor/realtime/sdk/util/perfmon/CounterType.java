/*
 * Wraps a Windows performance counter type value and the counter class used for it. The private
 * mask constants split that value into bit fields for size, type, subtype, timer and display, and
 * the predicates test the value against these masks. Only the five public constants can exist, so
 * callers compare types by reference, as the value strategies do. Creating a counter is passed on
 * to the publisher of the counter's definition.
 */
package belvidor.realtime.sdk.util.perfmon;

public class CounterType
{
    /**
     * Masks for the bit fields of a Windows counter type; several fields reuse the same bits, and
     * which field applies depends on the type bits.
     */
    private static final long PERF_SIZE_DWORD = 0x00000000L;

	private static final long PERF_SIZE_LARGE = 0x00000100L;

	private static final long PERF_SIZE_ZERO = 0x00000200L;

	private static final long PERF_SIZE_VARIABLE_LEN = 0x00000300L;

	private static final long PERF_TYPE_NUMBER = 0x00000000L;

	private static final long PERF_TYPE_COUNTER = 0x00000400L;

	private static final long PERF_TYPE_TEXT = 0x00000800L;

	private static final long PERF_TYPE_ZERO = 0x00000C00L;

	private static final long PERF_NUMBER_HEX = 0x00000000L;

	private static final long PERF_NUMBER_DECIMAL = 0x00010000L;

	private static final long PERF_NUMBER_DEC_1000 = 0x00020000L;

	private static final long PERF_COUNTER_VALUE = 0x00000000L;

	private static final long PERF_COUNTER_RATE = 0x00010000L;

	private static final long PERF_COUNTER_FRACTION = 0x00020000L;

	private static final long PERF_COUNTER_BASE = 0x00030000L;

	private static final long PERF_COUNTER_ELAPSED = 0x00040000L;

	private static final long PERF_COUNTER_QUEUELEN = 0x00050000L;

	private static final long PERF_COUNTER_HISTOGRAM = 0x00060000L;

	private static final long PERF_TEXT_UNICODE = 0x00000000L;

	private static final long PERF_TEXT_ASCII = 0x00010000L;

	private static final long PERF_TIMER_TICK = 0x00000000L;

	private static final long PERF_TIMER_100NS = 0x00100000L;

	private static final long PERF_OBJECT_TIMER = 0x00200000L;

	private static final long PERF_DELTA_COUNTER = 0x00400000L;

	private static final long PERF_DELTA_BASE = 0x00800000L;

	private static final long PERF_INVERSE_COUNTER = 0x01000000L;

	private static final long PERF_MULTI_COUNTER = 0x02000000L;

	private static final long PERF_DISPLAY_NO_SUFFIX = 0x00000000L;

	private static final long PERF_DISPLAY_PER_SEC = 0x10000000L;

	private static final long PERF_DISPLAY_PERCENT = 0x20000000L;

	private static final long PERF_DISPLAY_SECONDS = 0x30000000L;

	private static final long PERF_DISPLAY_NOSHOW = 0x40000000L;

    private static final long WIN32_PERF_COUNTER_COUNTER = 0x10410400;

    private static final long WIN32_PERF_SAMPLE_FRACTION = 0x20c20400;

    private static final long WIN32_PERF_AVERAGE_BASE = 0x40030402;

    private static final long WIN32_PERF_SAMPLE_BASE = 0x40030401;

    private static final long WIN32_PERF_COUNTER_RAWCOUNT = 0x00010000;

    /**
     * Raw counts and per-second counters hold one value; the sample fraction pairs a numerator
     * with one of the two base types.
     */
    public static final CounterType PERF_COUNTER_RAWCOUNT = new CounterType(WIN32_PERF_COUNTER_RAWCOUNT, PerfCounterNumeric.class);

    public static final CounterType PERF_COUNTER_COUNTER = new CounterType(WIN32_PERF_COUNTER_COUNTER, PerfCounterNumeric.class);

    public static final CounterType PERF_SAMPLE_FRACTION = new CounterType(WIN32_PERF_SAMPLE_FRACTION, PerfCounterFractional.class);

    public static final CounterType PERF_AVERAGE_BASE = new CounterType(WIN32_PERF_AVERAGE_BASE, PerfCounterNumeric.class);

    public static final CounterType PERF_SAMPLE_BASE = new CounterType(WIN32_PERF_SAMPLE_BASE, PerfCounterNumeric.class);

    /**
     * Creates a counter type from a Windows performance counter type definition.
     * @param defn the Windows counter type definition bits
     * @param perf_ctr_class the counter class used for this type
     */
    private CounterType(long defn, Class <? extends PerfCounter> perf_ctr_class)
    {
        this.defn = defn;
        this.perf_ctr_class = perf_ctr_class;
    }

    long toLong()
    {
        return defn;
    }

    /**
     * Returns true if this counter type represents a variable size counter.
     */
    boolean isVariableSizeCounter()
    {
        // Passes only when both size bits are set; for example 0x10410400 & 0x300 is 0x400 & 0x300
        // = 0, so PERF_COUNTER_COUNTER is fixed size.
        return ((defn & PERF_SIZE_VARIABLE_LEN) == PERF_SIZE_VARIABLE_LEN);
    }

    /**
     * Returns true if this counter type represents a fractional counter.
     */
    boolean isFractionalCounter()
    {
        // For example 0x20c20400 & 0x20000 is 0x20000, so PERF_SAMPLE_FRACTION passes.
        return ((defn & PERF_COUNTER_FRACTION) == PERF_COUNTER_FRACTION);
    }

    /**
     * Returns true if this counter type represents a counter base.
     */
    boolean isBaseCounter()
    {
        // For example 0x40030402 & 0x30000 is 0x30000, so PERF_AVERAGE_BASE passes, while
        // PERF_SAMPLE_FRACTION gives 0x20000 and fails.
        return ((defn & PERF_COUNTER_BASE) == PERF_COUNTER_BASE);
    }

    /**
     * Returns the size of counter data of this counter type.
     */
    int getSize()
    {
        if ((defn & PERF_SIZE_DWORD) == PERF_SIZE_DWORD)
        {
            return 4;
        }
        else if ((defn & PERF_SIZE_LARGE) == PERF_SIZE_LARGE)
        {
            return 4;
        }
        else if ((defn & PERF_SIZE_ZERO) == PERF_SIZE_ZERO)
        {
            return 0;
        }
        else
        {
            throw new RuntimeException("getSize() called on CounterType for variable sized counter");
        }
    }

    Class <? extends PerfCounter> getCounterClass()
    {
        return perf_ctr_class;
    }

    /**
     * The publisher builds the counter; this type's counter class is not used here.
     */
    PerfCounter newPerfCounter(CounterDefn ctr_defn, CounterDefn base_defn, InstanceDefn inst_defn) {

        Publisher publisher = ctr_defn.getPublisher();
        return publisher.newPerfCounter(ctr_defn, base_defn, inst_defn);
    }

    private long defn;
    private Class <? extends PerfCounter> perf_ctr_class;
}
