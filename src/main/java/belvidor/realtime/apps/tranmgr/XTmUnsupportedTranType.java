/*
 * Raises an event for an unsupported transaction type. The context holds the node name and the
 * type read from msg. The single detail is the transaction type string, and the message's binary
 * event data is attached. msg is dereferenced with no null check, so it must not be null.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrUnsupportedTranType;
import belvidor.realtime.sdk.util.XBelvidor;

class XTmUnsupportedTranType extends XBelvidor
{
//-------------------------------------------------------------------------------------------------
// Constructor
//-------------------------------------------------------------------------------------------------
	public XTmUnsupportedTranType
	(
		String       node_name,
		TranmgrMsg   msg,
		int          msg_type, 
		String       tran_type
	)
	{
		AEventRecord event_record = new TranmgrUnsupportedTranType 
    (
			new AContext[] 
      { 
        new NodeContext(node_name),
        new MessageContext(msg.getMsgType())
      },

      new String[] 
      { 
        tran_type
      }
    );
    event_record.setData(msg.getBinaryEventData());
		super.setEventRecord (event_record);
	}
}
