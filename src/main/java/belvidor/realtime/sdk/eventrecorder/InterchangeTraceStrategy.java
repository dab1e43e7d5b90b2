package belvidor.realtime.sdk.eventrecorder;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.util.ATrace;
import belvidor.realtime.sdk.util.TraceFile;

/**
 * Trace strategy for application log whose framework events are tagged with 
 * entity contexts.
 */
public class InterchangeTraceStrategy extends ATraceStrategy {
	
	// ================================================================================
	// privates
	// ================================================================================
	
	private Hashtable				trace_files = new Hashtable();
	/**
	 * Events without an interchange context are written to this single "Application" trace.
	 */
	private ApplicationTraceStrategy	application_trace;
	
	// ================================================================================
	// public methods
	// ================================================================================
	
	/**
	 * Class constructor
	 */
	public InterchangeTraceStrategy() {
		application_trace = new ApplicationTraceStrategy("Application");
	}

	// ================================================================================
	// overriddens
	// ================================================================================
	
	protected ATrace[] getAllTraces() {
		
		// When no interchange trace files exist yet, only the application trace's traces are
		// returned.
		if (trace_files.size() == 0) {
			return application_trace.getAllTraces();
		}

		int total_traces = trace_files.size();
		ATrace[] app_traces = application_trace.getAllTraces();
		if (app_traces != null) {
			total_traces += app_traces.length;
		}
		
		// The interchange traces come first, in Hashtable order, and the application traces
		// follow.
		ATrace[] traces = new ATrace[total_traces];
		int i = 0;
		for (Enumeration trace_file_enum = trace_files.elements(); 
				trace_file_enum.hasMoreElements();) {
			traces[i++] = (ATrace)trace_file_enum.nextElement();
		}

		if (app_traces != null) {
			for (int j=0; j<app_traces.length; j++, i++) {
				traces[i] = app_traces[j];
			}
		}

		return traces;
	}

	protected void handleInapplicableEvent(AEventRecord event) throws Exception {
		// Events that do not apply here are still traced, to the application-level trace.
		application_trace.traceEvent(event);
	}

	protected ATrace[] getTraces(AEventRecord event) {
		
		InterchangeContext context = (InterchangeContext)event.getContext(InterchangeContext.class);
		
		// Returns null for events with no interchange context.
		if (context != null) {
			// Assert: this is an application with an interchange context
			
			ATrace active_active_trace = null;
			ATrace trace = null;
			ATrace[] traces = null;
			
			trace = getTrace(event);
			// The event is also written to the interchange's active-active file if one exists, so
			// that file collects both normal and active-link traffic.
			active_active_trace = (ATrace)trace_files.get(
					getActiveActiveTraceName(
							getAppName(event),
							context.getName()));
			if (trace != null) {
				if (active_active_trace != null && active_active_trace != trace) {
					traces = new ATrace[2];
					traces[0] = trace;
					traces[1] = active_active_trace;
				}
				else {
					traces = new ATrace[1];
					traces[0] = trace;
				}
			}
			// This stays null when no trace exists and tracing is not enabled at startup.
			return traces;
		}
		return null;
	}

	protected ATrace getTrace(AEventRecord event) {
		String trace_name = getTraceName(event);
		
		if (trace_name == null) {
			return null;
		}
		
		ATrace trace = (ATrace)trace_files.get(trace_name);
		
		// Trace files are created lazily, and only when tracing at startup is enabled; otherwise
		// only traces that already exist are used.
		if ((trace == null) && 
			(SystemProperties.shouldEnableTracingAtStartup())) {
			
			trace = getNewTrace(trace_name, event);
		}
		
		return trace;
	}

	/**
	 * Creates a new trace with the specified name.
	 * 
	 * @param trace_file_name trace file name
	 * @return new trace
	 */
	protected ATrace getNewTrace(String trace_file_name) {
		ATrace trace = new TraceFile(trace_file_name);
		// The new trace is registered by file name, so later lookups and getAllTraces see it.
		trace_files.put(trace_file_name, trace);
		return trace;
	}

	/**
	 * Creates a new trace for the given event. 
	 * Also ensures that the active-active trace file exists if this is an
	 * interchange event.
	 * 
	 * @param trace_name trace name
	 * @param event event to be traced
	 * @return trace to be used to trace given event
	 */
	protected ATrace getNewTrace(String trace_name, AEventRecord event) {
		
		ATrace trace = getNewTrace(trace_name);
		
		InterchangeContext context = (InterchangeContext)event.getContext(InterchangeContext.class);
		if (context != null) {
			String aa_trace_name = getActiveActiveTraceName(getAppName(event),context.getName());
			if (!trace_files.containsKey(aa_trace_name)) {
				// The active-active file is created alongside, so that getTraces can pair it with
				// this interchange's trace.
				getNewTrace(aa_trace_name);
			}
		}
		
		return trace;
	}

	// ================================================================================
	// helpers
	// ================================================================================
	
	protected String getTraceName(AEventRecord event) {
		String app_name = getAppName(event);
		
		ActiveLinkContext aa_context = (ActiveLinkContext)event.getContext(ActiveLinkContext.class);
		// Active-link events go only to the active-active file; a null name means they are not
		// traced.
		if (aa_context != null) {
			String interchange_name = aa_context.getName();
			if (interchange_name == null) {
				return null;
			}

			return getActiveActiveTraceName(app_name, interchange_name);
		}
		else {
			InterchangeContext context = (InterchangeContext)event.getContext(InterchangeContext.class);
			if (context == null) {
				return null;  // if no context, then there is no file to trace to
			}

			String interchange_name = context.getName();
			if (interchange_name == null) {
				// Interchange events with no name share one placeholder file rather than being
				// dropped.
				interchange_name = "(Unknown Interchange)";
			}
	
			return Shell.joinPaths(SystemProperties.getTraceFileDirectory(), app_name, interchange_name);
		}
	}
	
	private String getActiveActiveTraceName(String app_name, String interchange_name) {
		// For example, the app name "App" with interchange "X" gives "<trace dir>/App/X - Active
		// active".
		return Shell.joinPaths(
				SystemProperties.getTraceFileDirectory(), app_name, interchange_name + " - Active active");		
	}
}
