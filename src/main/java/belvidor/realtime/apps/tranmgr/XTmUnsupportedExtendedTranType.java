/*
 * Raises an event for an unsupported extended transaction type. The context holds the node name
 * and the type read from msg. The single detail is the extended type string, and the message's
 * binary event data is attached. msg is dereferenced twice with no null check, so callers must
 * pass a message.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrUnsupportedExtendedTranType;
import belvidor.realtime.sdk.util.XBelvidor;

class XTmUnsupportedExtendedTranType extends XBelvidor
{
//-------------------------------------------------------------------------------------------------
// Constructor
//-------------------------------------------------------------------------------------------------
	public XTmUnsupportedExtendedTranType
	(
		String       node_name,
		TranmgrMsg   msg,
		int          msg_type, 
		String       extended_tran_type
	)
	{
		AEventRecord event_record = new TranmgrUnsupportedExtendedTranType 
    (
			new AContext[] 
      { 
        new NodeContext(node_name),
        new MessageContext(msg.getMsgType())
      },

      new String[] 
      { 
        extended_tran_type
      }
    );
    event_record.setData(msg.getBinaryEventData());
		super.setEventRecord (event_record);
	}
}
