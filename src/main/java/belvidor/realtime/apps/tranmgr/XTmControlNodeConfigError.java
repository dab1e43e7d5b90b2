/*
 * Signals a control node configuration error, passing the given event record through
 * XTmConfigError to XBelvidor.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class XTmControlNodeConfigError extends XTmConfigError
{
	public XTmControlNodeConfigError (AEventRecord eventRecord)
	{
		super (eventRecord);
	}
}
