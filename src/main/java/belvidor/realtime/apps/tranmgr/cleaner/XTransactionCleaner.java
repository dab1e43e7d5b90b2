package belvidor.realtime.apps.tranmgr.cleaner;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TrancleanError;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Exception occured during the execution of TranCleaner.
 */
public class XTransactionCleaner extends XBelvidor
{
	/**
	 * Provides the means of creating an exception with a single reason of failure
	 * @param msg	message of failure
	 */
	public XTransactionCleaner(String msg)
	{
		this(new String[]{msg});
	}
	
	/**
	 * Provides the means of creating an exception with multiple reasons of failure
	 * @param msgs	messages of failure
	 */
	public XTransactionCleaner(String[] msgs)
	{
		// Each message becomes part of the error event attached to this exception, so it is
		// reported when the exception is recorded.
		AEventRecord event = new TrancleanError(msgs);
		super.setEventRecord(event);
	}
}
