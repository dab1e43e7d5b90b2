/*
 * Configuration exception for a control node. The record names the node as context and carries the
 * field, its value and an explanation as detail.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidControlNodeConfiguration;
import belvidor.realtime.sdk.util.XBelvidor;

class XTmInvalidControlNodeConfiguration extends XBelvidor
{
	public XTmInvalidControlNodeConfiguration (String node_name, String field, String value)
	{
		// The three-argument form supplies a standard explanation, so callers pass their own text
		// only when the generic message does not fit.
		this (node_name, field, value, "This value is invalid for control nodes.");
	}

	public XTmInvalidControlNodeConfiguration (String node_name, String field, String value, String explanation)
	{
		AEventRecord event_record = new TranmgrInvalidControlNodeConfiguration
		(
			new AContext[] { new ControlNodeContext (node_name)},
			new String[] { field, value, explanation }
		);
		
		super.setEventRecord (event_record);
	}
}
