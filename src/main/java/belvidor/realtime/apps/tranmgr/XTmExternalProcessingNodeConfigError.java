/*
 * Configuration error for an external processing node, passing the caller's event record straight
 * to XTmConfigError.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class XTmExternalProcessingNodeConfigError extends XTmConfigError
{
	public XTmExternalProcessingNodeConfigError(AEventRecord eventRecord)
	{
		super(eventRecord);
	}
}
