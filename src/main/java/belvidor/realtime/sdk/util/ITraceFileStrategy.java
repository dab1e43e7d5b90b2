package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.IParameterFormatter;

/*
 * Interface implemented by an object that wishes to organise/manage trace file activity.
 */
interface ITraceFileStrategy {

    /**
     * Indicates to the strategy that a trace should be started. It is up to the strategy to determine from the date/time supplied to it wether or not
     * the trace should be started.
     * @param time, the point in time when the trace should be started.
     */    
    void start(DateTime time);
    
    /**
     * Starts the trace. The trace is started immediately.
     */
    void start();

    /**
     * Indicates to the strategy that a trace should be stopped. It is up to the strategy to determine from the date/time supplied to it whether or not
     * the trace should be stopped.
     * @param time, the point in time when the trace should be stopped.
     */    
    void stop(DateTime time);
    
    /**
     * Stops the trace. The trace is stopped immediately.
     */
    void stop();

    /**
     * Clears all the trace data that has previously been written.
     */
    void clear();

    /**
     * For those formatters that write to a physically different file simply ensures that a new file is started.
     */
    void startNew();
    
    /**
     * Logs the data supplied to the relevant data store.
     * @param ts
     * @param thread_name
     * @param dest_identifier, may be null
     * @param raw_data, may be null
     * @param body, may be null or empty
     * @param exception, may be null
     */
    void log(DateTime ts, String thread_name, Object dest_identifier, byte[] raw_data, String body, Throwable exception);
    
    /**
     * Logs the data supplied to the relevant data store.
     * @param ts
     * @param thread_name
     * @param dest_identifier
     * @param raw_data
     * @param body
     * @param exception
     * @param event_record
     */
    void log(DateTime ts, String thread_name, Object dest_identifier, byte[] raw_data, String body, Throwable exception, AEventRecord event_record);
    
    /**
     * Processes the event record according to the implementation of this stategy.
     * @param event_record
     * @param throwable
     * @param parameter_formatter, may be null
     * @param is_cloned
     */
    void traceRaw(AEventRecord event_record, Throwable throwable, IParameterFormatter parameter_formatter, boolean is_cloned);
}
