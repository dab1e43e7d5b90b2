package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.UnhandledExceptionRaised;

/**
 * Base class for Event Log wrappers.
 */
public abstract class AEventLog {
    /**
     * Fixed at construction; no setter exists.
     */
    private String source;

    //---------------------------------------------------------------------------------------------
    /**
     * Initialise Event Log source with supplied value
     * 
     * @param new_source
     *            the source of this Event Log
     */
    public AEventLog (String new_source) {
        source = new_source;
    }

    //---------------------------------------------------------------------------------------------
    /**
     * @return Return the source of this Event Log
     */
    public String getSource () {
        return source;
    }

    /**
     * Equivalent to {@link #reportEvent(AEventRecord, boolean) reportEvent(event,true)}.
     * 
     * @param event
     *            the event to handle
     */
    public void reportEvent (AEventRecord event) {
        // Reports are recursive by default; only the two-argument form can turn that off.
        reportEvent(event, true);
    }

    /**
     * Handle an event. How the event is handled is determined by subclasses.
     * 
     * @param event
     *            the event to handle
     * @param recursive
     *            recursion flag, interpreted by subclasses
     * 
     * @see #reportEvent(AEventRecord)
     */
    public abstract void reportEvent (AEventRecord event, boolean recursive);

    /**
     * Handle an exception by reporting it as an unhandled exception event.
     * 
     * @param t
     *            the exception to handle
     */
    public void reportEvent (Throwable t) {
        // Wraps the throwable in a single ExceptionContext and routes it through the default
        // recursive report.
        reportEvent(new UnhandledExceptionRaised(new AContext[] { new ExceptionContext(t) }));
    }
}
