/*
 * Converts Log4j events into IPC event records for the event-log appender base. ERROR and FATAL
 * events become IpcInternalError, WARN events become IpcInternalWarning, and less severe events
 * yield null. Each record carries the component label and the formatted message, plus an
 * ExceptionContext when the event has a throwable. The component comes from the constructor or
 * from setComponent, and it is null until one of them sets it.
 */
package belvidor.realtime.sdk.ipc;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.IpcInternalError;
import belvidor.realtime.sdk.eventrecorder.events.IpcInternalWarning;
import belvidor.realtime.sdk.util.ALog4jEventLogAppender;

/**
 * 
 * 
 * Log4j appender that turns error and warning log events into IPC internal event records.
 */
public class IpcLog4jAppender extends ALog4jEventLogAppender
{
    //===========================================================================================
    // local private members
    //===========================================================================================
    private String component = null;

    //===========================================================================================
    // public constructors
    //===========================================================================================
    public IpcLog4jAppender()
    {
        super("IpcLog4jAppender");
    }

    /**
     * Chains to the no-argument constructor first, so the base appender is named before the
     * component label is stored.
     */
    public IpcLog4jAppender(String component)
    {
        this();
        this.component = component;
    }

    //===========================================================================================
    // public methods
    //===========================================================================================
    public void setComponent(String component)
    {
        this.component = component;
    }

    public String getComponent()
    {
        return component;
    }

    //===========================================================================================
    // event record factory
    //===========================================================================================
    @Override
    public AEventRecord getEventRecord(LogEvent event)
    {
        // Stays null for INFO, DEBUG, TRACE and any other level below WARN.
        AEventRecord        event_record  = null;

        Level      level     = event.getLevel();
        // Uses the formatted text, so any parameters are already substituted into the message.
        String              message   = event.getMessage().getFormattedMessage();
        Throwable           exception = event.getThrown();

        // isMoreSpecificThan(ERROR) holds for both ERROR and FATAL, because Log4j ranks more
        // severe levels as more specific.
        if (level.isMoreSpecificThan(Level.ERROR)) {
            event_record = new IpcInternalError(new String[]{getComponent(), message});
            if (exception != null)
                event_record.addContext(new ExceptionContext(exception));
        }

        else if (level.isMoreSpecificThan(Level.WARN)) {
            // Only WARN reaches this branch, because ERROR and FATAL were handled by the first
            // branch.
            event_record = new IpcInternalWarning(new String[]{getComponent(), message});
            if (exception != null)
                event_record.addContext(new ExceptionContext(exception));
        }

        return event_record;
    }
}
