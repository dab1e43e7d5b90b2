/*
 * Declines the transaction through init with the literal code "58". It then attaches a record with
 * the message type as context, the stored transaction type as detail, and the message's binary
 * event data. It reads tran.msg with no null check, so a message must be present.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineTranNotPermittedOnTerminal;

class XTmTranNotPermittedOnTerminal extends XTmDeclineTran
{ 
  XTmTranNotPermittedOnTerminal (Tran tran)
  {
    super.init (tran, "58");

    AEventRecord event_record = new TranmgrDeclineTranNotPermittedOnTerminal 
    (
      new AContext[]
      { 
        new MessageContext(tran.msg.getMsgType())
      },

      new String[]
      {
        tran.db.tran_type
      }
    );

    event_record.setData(tran.msg.getBinaryEventData());
    super.setEventRecord(event_record);
  }
}
