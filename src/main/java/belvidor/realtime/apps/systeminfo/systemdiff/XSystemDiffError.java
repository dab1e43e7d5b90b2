/*
 * Exception whose message is carried as a DiffError event record, so the failure can be recorded
 * as an event, with an optional underlying cause chained to it.
 */
package belvidor.realtime.apps.systeminfo.systemdiff;

import belvidor.realtime.sdk.eventrecorder.events.DiffError;
import belvidor.realtime.sdk.util.XBelvidor;

public class XSystemDiffError extends XBelvidor
{
	//---------------------------------------------------------------------------------------------
	//	Construct
	//---------------------------------------------------------------------------------------------
	public XSystemDiffError(String message)
	{
		// Delegates to the two-argument form with a null cause.
		this(message,null);
	}//XSystemDiffError

	//---------------------------------------------------------------------------------------------
	//	Construct
	//---------------------------------------------------------------------------------------------
	public XSystemDiffError(String message,Throwable t)
	{
		// The message becomes the single parameter of the event record.
		setEventRecord(new DiffError(new String[] { message }));
		initCause(t);
	}//XSystemDiffError
}//class XSystemDiffError
