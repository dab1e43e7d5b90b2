package belvidor.realtime.apps.remotemonitor.tracing;

import belvidor.realtime.sdk.util.ATrace;

/**
 * Implementations of this broker construction of trace files, so that
 * applications can plug in their own trace abstractions.<p>
 */
public abstract class ATraceFactory<T extends ATrace>
{
    /**
     * Called with the trace key as instance_name and the sending application as app_name, which
     * may be null when the event carried no application.
     */
    public abstract T constructTrace(String instance_name, String app_name);
}
