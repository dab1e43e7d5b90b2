/*
 * Configuration error whose event carries the given reason as its only detail.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TmDCCInvalidConfig;

class XTmDCCInvalidConfig extends XTmConfigError
{
	public XTmDCCInvalidConfig (String reason)
	{	
		super (new TmDCCInvalidConfig (new String[] {reason}));
	}
}
