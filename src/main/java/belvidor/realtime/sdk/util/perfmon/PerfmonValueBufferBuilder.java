package belvidor.realtime.sdk.util.perfmon;

/**
 * Factory class responsible for creating the underlying ValueBuffers based on the specified configuration.
 */
class PerfmonValueBufferBuilder {

    /**
     * The refresh interval in ms, only used by the historical value buffer.
     */
    private int perfrmonRefreshInterval;

    /**
     * The type of ValueBuffer that is required for a given perfmon.
     */
    private PerfmonValueBufferType valueBufferType;

    /**
     * Not used anywhere in this class.
     */
    static int _100_MINIMUM_VALUE_BUFFER_INTERVAL;

    /**
     * Default constructor. Specify no interval and use a RawValue Buffer.
     */
    PerfmonValueBufferBuilder() {
        this.perfrmonRefreshInterval = 0;
        this.valueBufferType = PerfmonValueBufferType.RawValueBuffer;
    }

    /**
     * Construct the builder using the specified parameters. The Perfmon Refresh Interval will only be considered if
     * using the HistoricalValuePerfmonBuffer.
     * 
     * @param perfrmonRefreshInterval
     *            the number of ms that a buffer should store.
     * @param valueBufferType
     *            the type of buffer being constructed.
     */
    PerfmonValueBufferBuilder(int perfrmonRefreshInterval, PerfmonValueBufferType valueBufferType) {

        if (valueBufferType == PerfmonValueBufferType.HistoricalValueBuffer) {
            // Only the historical buffer needs an interval; for any other type it is stored as 0.
            this.perfrmonRefreshInterval = perfrmonRefreshInterval;
        } else {
            // the refresh interval does not apply to other buffer types
            this.perfrmonRefreshInterval = 0;
        }

        this.valueBufferType = valueBufferType;
    }

    /**
     * Build the value buffer according to the parameters provided in the constructor.
     * 
     * @return a new value buffer that is initialised based on the parameters provided.
     */
    IPerfmonValueBuffer buildValueBuffer() {

        // A null type makes this switch throw NullPointerException before the default branch is
        // reached.
        switch (valueBufferType) {
        case RawValueBuffer:
            return new RawValuePerfmonBuffer();
        case HistoricalValueBuffer:
            return new HistoricalValuePerfmonBuffer(perfrmonRefreshInterval);
        default:
            // Reached only if a new enum constant is added without a matching case.
            throw new IllegalStateException(String.format("Unknown value buffer type [%s] requested.", valueBufferType));
        }

    }

    /**
     * The required refresh interval of the PerfmonValueBuffer. This value will only be used if the required value
     * buffer is a HistoricalValueBuffer.
     * 
     * @return the number of ms that the perfmon value buffer stores.
     */
    int getPerfmonRefreshInterval() {
        return perfrmonRefreshInterval;
    }

    /**
     * The type of buffer that should be stored by the PerfmonValueBufferBuilder.
     * 
     * @return the type of the value buffer.
     */
    PerfmonValueBufferType getPerfmonValueBufferType() {
        return valueBufferType;
    }
}
