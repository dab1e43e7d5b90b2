/*
 * Sink node group configuration error; the string form wraps the group name as the only detail of
 * a TranmgrEmptySinkNodeGroup event.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrEmptySinkNodeGroup;

public class XTmEmptySinkNodeGroup extends XTmSinkNodeGroupConfigError
{
	public XTmEmptySinkNodeGroup (AEventRecord event_record)
	{
		super (event_record);
	}


	public XTmEmptySinkNodeGroup (String sink_node_group_name)
	{
		this (new TranmgrEmptySinkNodeGroup (new String[] {sink_node_group_name}));
	}
}
