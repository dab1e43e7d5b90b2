/*
 * Exception for a failed bulk load that chains its cause and attaches a BulkLoadFailure event
 * record built from the message and cause.
 */
package belvidor.realtime.sdk.load;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.BulkLoadFailure;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown when a bulk load fails.
 */
public class XBulkLoadFailure extends XBelvidor
{
	public XBulkLoadFailure(Throwable cause)
	{
		// Reuses the cause's own message as the failure message.
		this(cause.getMessage(), cause);
	}

	public XBulkLoadFailure(String message, Throwable cause)
	{
		initCause(cause);

		AEventRecord event_record = new BulkLoadFailure(new String[] {message});
		// Attaches the cause as context on the event record.
		event_record.addContext(new ExceptionContext(cause));
		super.setEventRecord(event_record);
	}
}
