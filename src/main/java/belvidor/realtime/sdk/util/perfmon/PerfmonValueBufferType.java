package belvidor.realtime.sdk.util.perfmon;

/**
 * The possible values that can be produced by the PerfmonValueBufferBuilder.
 */
enum PerfmonValueBufferType {

    /**
     * Every constant must have a case in PerfmonValueBufferBuilder.buildValueBuffer.
     */
    RawValueBuffer, HistoricalValueBuffer;
}
