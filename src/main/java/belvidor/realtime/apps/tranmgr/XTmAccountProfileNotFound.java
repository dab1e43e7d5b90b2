package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineNoAccountRecord;

/**
 * Thrown when the account profile for an account involved in a transaction could not be found.
 */
class XTmAccountProfileNotFound extends XTmDeclineTran
{
   XTmAccountProfileNotFound(Tran tran, String rsp_code, String account_type)
   {
      // init is called first so the transaction and decline code are set before the event record
      // is attached.
      super.init(tran, rsp_code);
      // The details are the account type followed by the same response code passed to init.
      AEventRecord event_record = new TranmgrDeclineNoAccountRecord(
                              new String[] { account_type, rsp_code });
      super.setEventRecord(event_record);
   }
}
