/*
 * Declines a transaction through init with the literal code "12" and attaches a record carrying
 * the stored message type and transaction type. It can be built from a Tran or from a proxy that
 * supplies one.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineInvalidTranType;

/** Declines a transaction whose transaction type is invalid.
  */
public class XTmTranTypeInvalid extends XTmDeclineTran
{
  XTmTranTypeInvalid (Tran tran)
  {
    super.init (tran, "12");

    AEventRecord event_record = null;

    // Binary data comes from the message when there is one. Otherwise a single zero byte is
    // passed, so the record has data either way. Both branches read the message type and
    // transaction type from tran.db.
    if (tran.msg != null)
    {
        event_record = new TranmgrDeclineInvalidTranType 
        (
          new AContext[] { new MessageContext(tran.db.getMsgType()) },
          new String[]   { tran.db.getTranType() }
        );
        event_record.setData(tran.msg.getBinaryEventData());
    }
    else
    {
        event_record = new TranmgrDeclineInvalidTranType 
        (
          new AContext[] { new MessageContext(tran.db.getMsgType()) },
          new String[]   { tran.db.getTranType() },
          new byte[]     { (byte)0 }
        );
    }
    super.setEventRecord (event_record);
  }

  public XTmTranTypeInvalid (AuthorizingTranProxy tran)
  {
    // Unwraps the proxy so both entry points share one decline path.
    this (tran.getTran ());
  }

}
