package belvidor.realtime.sdk.eventrecorder;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;
import belvidor.realtime.sdk.util.ATrace;
import belvidor.realtime.sdk.util.TraceFile;

/**
 * Logs POS entity related events to a separate file per terminal id, if possible, and application related events to 
 * the general Application trace file otherwise. 
 */
public class PosEntityTraceStrategy extends ATraceStrategy
{
	// ================ Attributes ================
	private Hashtable trace_files = new Hashtable(23); // int. collection of ALL trace files.
	private ApplicationTraceStrategy application_trace = new ApplicationTraceStrategy("Application");

	// ================ Overridden methods ================
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.eventrecorder.ATraceStrategy#getAllTraces()
	 */
	protected ATrace[] getAllTraces()
	{
		// Get the application traces added when it was previously inapplicable
		ATrace[] app_traces = application_trace.getAllTraces();

		// With no per-terminal files and no application trace files, null is returned.
		if (trace_files.size() == 0 && (app_traces == null || app_traces.length == 0))
		{
			return null;
		}
		
		int total_traces = trace_files.size();
		
		// The application trace may report null rather than an empty array, so its files are
		// counted only when present.
		if (app_traces != null)
		{
			total_traces += app_traces.length;
		}

		ATrace[] traces = new ATrace[total_traces];

		int i = 0;
		// Index i keeps running after this loop, so the application traces are appended after the
		// per-terminal files.
		for (Enumeration trace_file_enum = trace_files.elements(); trace_file_enum.hasMoreElements(); i++)
		{
			traces[i] = (ATrace)trace_file_enum.nextElement();
		}
		
		if (app_traces != null)
		{
			for (int j = 0; j < app_traces.length; j++, i++)
			{
				traces[i] = app_traces[j];
			}
		}

		return traces;
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.eventrecorder.ATraceStrategy#handleInapplicableEvent(belvidor.realtime.sdk.eventrecorder.AEventRecord)
	 */
	protected void handleInapplicableEvent(AEventRecord event) throws Exception
	{
		// Events with no terminal context go to the shared "Application" trace instead of being
		// dropped.
		application_trace.traceEvent(event);
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.eventrecorder.ATraceStrategy#getTrace(belvidor.realtime.sdk.eventrecorder.AEventRecord)
	 */
	protected ATrace getTrace(AEventRecord event)
	{
		String trace_name = getTraceName(event);

		if (trace_name == null)
		{
			return null;
		}

		// Return the correct TraceFile.
		ATrace trace = (ATrace)trace_files.get(trace_name);
		
		if (trace == null)
		{
			// A missing trace file is created only when tracing is enabled at startup; otherwise
			// null is returned.
			if (SystemProperties.shouldEnableTracingAtStartup())
			{
				trace = getNewTrace(trace_name);
			}
		}
		
		return trace;
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.eventrecorder.ATraceStrategy#getNewTrace(java.lang.String)
	 */
	protected ATrace getNewTrace(String trace_name)
	{
		ATrace trace = new TraceFile(trace_name);
		// Registering the file here means later events for the same name reuse it, and
		// getAllTraces() reports it.
		trace_files.put(trace_name, trace);
		return trace;
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.eventrecorder.ATraceStrategy#getTraceName(belvidor.realtime.sdk.eventrecorder.AEventRecord)
	 */
	protected String getTraceName(AEventRecord event)
	{
		String app_name = getAppName(event);

		PosEntityIdContext context = (PosEntityIdContext)event.getContext(PosEntityIdContext.class); 
		// A null name tells getTrace() the event has no terminal and so cannot get a per-terminal
		// file.
		if (context == null)
		{
			return null;
		}

		String term_id = context.getId();

		if (term_id != null)
		{
			// Trimming keeps padded ids from producing separate file names, e.g. "T001 " and
			// "T001".
			term_id = term_id.trim();
		}

		// Check if we are in multi-tenant mode, in which case the naming strategy changes
	    if (SystemProperties.isMultiTenantEnvironment())
		{
			String participant_name = context.getParticipantName();
	        if (participant_name == null)
	        {
	        	// A missing participant still yields a usable path under a fixed folder name.
	        	participant_name = "Unknown Participant";
	        }
	        else
	        {
	            participant_name = participant_name.trim();
	        }

	        // Multi-tenant layout is <trace
	        // dir>/<app>/Terminals/Participants/<participant>/<terminal id>.
	        return Shell.joinPaths(SystemProperties.getTraceFileDirectory(), app_name, "Terminals", "Participants", 
										participant_name, term_id);
		}
		else
		{
			return Shell.joinPaths(SystemProperties.getTraceFileDirectory(), app_name, "Terminals", term_id);
		}
	}
}
