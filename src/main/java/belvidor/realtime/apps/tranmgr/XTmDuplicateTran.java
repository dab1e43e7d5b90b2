/*
 * Signals a duplicate request from a source node; it is not a decline, so it changes no
 * transaction fields, and it carries a flag readable through shouldRespond.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateReq;
import belvidor.realtime.sdk.util.XBelvidor;

class XTmDuplicateTran extends XBelvidor
{
	boolean should_respond = true;


	XTmDuplicateTran (String source_node, String key)
	{
		this (source_node, key, true);
	} 


	XTmDuplicateTran (String source_node, String key, boolean should_respond)
	{
		this.should_respond = should_respond;

		// The source node name becomes the event's context and the key its only detail.
		AEventRecord event_record = new TranmgrDuplicateReq
		(
			new AContext[]{new SourceNodeContext (source_node)},
			new String[]{key}
		);

		super.setEventRecord (event_record);
	} 


	public boolean shouldRespond ()
	{
		return should_respond;
	}
}
