package belvidor.realtime.sdk.eventrecorder;

import java.util.Hashtable;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.util.ATrace;
import belvidor.realtime.sdk.util.TraceFile;
import belvidor.realtime.sdk.util.XInvalidParameter;

public class ApplicationTraceStrategy extends ATraceStrategy {

    // >----------------------------------------- constructors ------------------------------------------< \\

    public ApplicationTraceStrategy() {
    }

    /**
     * Use this constructor to write events to an explicitly named trace file.
     * 
     * @param trace_file_name
     */
    public ApplicationTraceStrategy(String trace_file_name) {
	this();
	this.trace_file_name = trace_file_name;
    }

    // >---------------------------------------- helper methods -----------------------------------------< \\

    @Override
    protected ATrace[] getAllTraces() {
	// Returns null, not an empty array, when no trace has been created yet.
	if (trace_files.size() == 0) {
	    return null;
	}

	ATrace[] traces = new ATrace[trace_files.size()];
	int i = 0;
	for (java.util.Enumeration<ATrace> trace_file_enum = trace_files.elements(); trace_file_enum.hasMoreElements();) {
	    traces[i++] = trace_file_enum.nextElement();
	}

	return traces;
    }

    /**
     * Returns the trace for the event and, if it exists, the active active trace
     * of the event's application. Returns <b>null</b> if the event has no trace.
     * 
     * @param event
     */
    @Override
    protected ATrace[] getTraces(AEventRecord event) {
	ATrace active_active_trace = null;
	ATrace trace = null;
	ATrace[] traces = null;

	trace = getTrace(event);
	// The active active trace is looked up but never created here, so it shows up only when
	// getNewTrace(String, AEventRecord) has already made it.
	active_active_trace = (ATrace) trace_files.get(getActiveActiveTraceName(getAppName(event)));

	// With no trace for the event, null is returned even if the active active trace exists.
	if (trace != null) {
	    if (active_active_trace != null && active_active_trace != trace) {
		traces = new ATrace[2];
		traces[0] = trace;
		traces[1] = active_active_trace;
	    } else {
		traces = new ATrace[1];
		traces[0] = trace;
	    }
	}

	return traces;
    }

    /**
     * Creates and/or returns the trace for the event.
     * 
     * If the trace was not previously created and the system property
     * belvidor.realtime.sdk.env.SystemProperties.shouldEnableTracingAtStartup() is
     * <b>true</b> then this is done ad hoc. Otherwise <b>null</b> is returned.
     * 
     * @param event
     * @return
     * @throws XInvalidParameter
     */
    @Override
    protected ATrace getTrace(AEventRecord event) throws XInvalidParameter {
	String trace_name = getTraceName(event);
	ATrace trace = (ATrace)trace_files.get(trace_name);
	// A missing trace is created on demand only when tracing is enabled at startup; otherwise null
	// is returned.
	if (trace == null && SystemProperties.shouldEnableTracingAtStartup()) {
	    trace = getNewTrace(trace_name, event);
	}

	return trace;
    }
    
    /**
     * Creates and returns a first time instantiation of the given trace.
     * @param trace_name
     * @param event
     * @return
     */
    @Override
    protected ATrace getNewTrace(String trace_name, AEventRecord event) {
	ATrace trace = getNewTrace(trace_name);

	String aa_trace_name = getActiveActiveTraceName(getAppName(event));
	// Creating the event's trace also creates the application's active active trace once, so
	// getTraces() can return both.
	if (!trace_files.containsKey(aa_trace_name)) {
	    getNewTrace(aa_trace_name); // store
	}
	
	return trace;
    }

    @Override
    protected ATrace getNewTrace(String trace_name) {
	ATrace trace = createATraceInstance(trace_name);
	// Replaces any trace already stored under the same name.
	trace_files.put(trace_name, trace);
	return trace;
    }

    protected ATrace createATraceInstance(String trace_name) {
	return new TraceFile(trace_name);
    }

    /**
     * Returns the name of the trace for an event. For active active events this is
     * the application's active active trace name.
     * <p>
     * If a trace file name was set in the constructor, then this method returns a
     * name synthesized from the the prefix returned
     * belvidor.realtime.sdk.env.SystemProperties.getTraceFileDirectory(), the name of
     * the source application producing the event and the name set in the
     * constructor.
     * <p>
     * Otherwise this method returns a name synthesized from the the prefix returned
     * by belvidor.realtime.sdk.env.SystemProperties.getTraceFileDirectory() and the
     * name of the application producing the event.
     * 
     * @param event
     * @return
     * @see belvidor.realtime.sdk.env.SystemProperties
     * @see belvidor.realtime.sdk.eventrecorder.AEventRecord
     */
    @Override
    protected String getTraceName(AEventRecord event) {
	String app_name = getAppName(event);

	// active active events
	belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext aa_context = (belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext) event
		.getContext(belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext.class);
	// Active active events all go to one trace per application, whatever trace_file_name is set
	// to.
	if (aa_context != null) {
	    return getActiveActiveTraceName(app_name);
	}

	// all other events
	String trace_name = belvidor.realtime.sdk.env.Shell.joinPaths(
		belvidor.realtime.sdk.env.SystemProperties.getTraceFileDirectory(), app_name, "");

	if (trace_file_name == null) {
	    trace_name += app_name;
	} else {
	    trace_name += trace_file_name;
	}

	return trace_name;
    }

    private String getActiveActiveTraceName(String app_name) {
	return belvidor.realtime.sdk.env.Shell.joinPaths(belvidor.realtime.sdk.env.SystemProperties.getTraceFileDirectory(), app_name,
		"Active active");
    }

    // >------------------------------------- instance variables ----------------------------------------< \\

    // trace name/trace map of trace files, see the getTrace function
    private Hashtable trace_files = new Hashtable();

    // trace file name to use when tracing to a single trace file (see getTraceName)
    private String trace_file_name = null;
}
