package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * this exception signals an error with tranmgr configurations
 */
public abstract class XTmConfigError extends XBelvidor
{
	/**
	 * construct an XTmConfigError with the passed event record
	 * @param record the record associated with this exception
	 */
	public XTmConfigError (AEventRecord record)
	{
		// The event record passed in is handed to the base exception unchanged.
		super (record);
	}
}
