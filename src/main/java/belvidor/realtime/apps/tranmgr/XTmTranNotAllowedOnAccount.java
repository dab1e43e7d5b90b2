package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineTranNotPermittedToCardholder;

// ---------------------------------------------------------------------
// C l a s s e s
// ---------------------------------------------------------------------

/**
 * A transaction cannot be completed because it is not supported by the account (i.e. the account type and tran_type combination is not permitted).
 * 
 */
class XTmTranNotAllowedOnAccount extends XTmDeclineTran
{
  /**
   * Chain up to super class.
   * 
   * @param tran
   *          describes the tran being processed
   * @param account_type
   *          the account type value that is not permitted for the tran_type
   */
  XTmTranNotAllowedOnAccount(Tran tran, String account_type)
  {
    // -----------------------------------------------------
    // Setup return codes
    // -----------------------------------------------------
    super.init(tran, "57");

    // -----------------------------------------------------
    // Raise the event
    // -----------------------------------------------------
    AEventRecord event_record = new TranmgrDeclineTranNotPermittedToCardholder(new AContext[] { new MessageContext(tran.msg.getMsgType()) }, new String[] { tran.db.tran_type, account_type });
    // Declined with response code "57". The event records the message type from tran.msg, then the
    // tran type and the rejected account type, in that order.
    super.setEventRecord(event_record);
  }
}
