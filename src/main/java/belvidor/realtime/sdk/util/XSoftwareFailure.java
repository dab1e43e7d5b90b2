package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.IParameterFormatter;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailure;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureException;

/** Last resort protection for unchecked software failures.
 *
 * <p>Every instance carries an event record, so that the event recorder can report it as it reports an XBelvidor.
 */
public class XSoftwareFailure extends RuntimeException
{
    /** The formatter with which XSoftwareFailure and XBelvidor format the message of their event records. */
    public static IParameterFormatter message_formatter = null;

    private AEventRecord event_record = null;

    public XSoftwareFailure()
    {
        // setEventRecord is called from every constructor, so each instance has an event record
        // from the start.
        setEventRecord(new SoftwareFailure());
    }

    public XSoftwareFailure(String message)
    {
        super(message);
        setEventRecord(new SoftwareFailureDescription(new String[] { message }));
    }

    public XSoftwareFailure(Throwable cause)
    {
        super(cause);
        // A null cause gives a null class name in the event record, and no exception is thrown.
        setEventRecord(new SoftwareFailureException(new String[] { cause == null ? null : cause.getClass().getName() }));
    }

    public XSoftwareFailure(String message, Throwable cause)
    {
        super(message, cause);
        // Only the message goes into the event record; the cause is still reachable through
        // getCause.
        setEventRecord(new SoftwareFailureDescription(new String[] { message }));
    }

    @Override
    public String getMessage()
    {
        if (getEventRecord() != null)
        {
            // The message comes from the event record and not from the constructor's message.
            return getEventRecord().getFormattedMessage(message_formatter);
        }
        return super.getMessage();
    }

    protected void setEventRecord(AEventRecord event_record)
    {
        // An exception context already set by the caller is kept; otherwise this exception itself
        // becomes the context.
        if (event_record.getContext(ExceptionContext.class) == null)
        {
            event_record.addContext(new ExceptionContext(this));
        }
        this.event_record = event_record;
    }

    public AEventRecord getEventRecord()
    {
        return this.event_record;
    }
}
