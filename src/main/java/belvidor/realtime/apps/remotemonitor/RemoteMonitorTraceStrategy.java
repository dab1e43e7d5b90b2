package belvidor.realtime.apps.remotemonitor;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.ApplicationTraceStrategy;
import belvidor.realtime.sdk.util.ATrace;
import belvidor.realtime.sdk.util.TraceFile;

/**
 * The <i>RemoteMonitorTraceStrategy</i> class defines the <code>ATrace</code>
 * used by the Remote Monitor application.
 */
public class RemoteMonitorTraceStrategy extends ApplicationTraceStrategy {
    /**
     * Create a new <i>TraceFile</i> instance.
     *
     * @param trace_name the name of the trace.
     * @return the <code>TraceFile</code> instance
     */
    @Override
    protected ATrace createATraceInstance(String trace_name) {
        // Trace files are named after the running application, with size and file count taken from
        // the system properties.
        return new TraceFile(trace_name, App.getName(), SystemProperties.getMaxTraceFileSize(), SystemProperties.getNumberOfTraceFiles(), true);
    }
}
