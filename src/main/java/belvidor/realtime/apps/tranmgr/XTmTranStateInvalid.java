/*
 * Reports an invalid transaction state as a software failure, with the transaction's stored record
 * as context. The detail joins the status and the calling method name: status S and method
 * "commit" give "S [Method: Tran.commit] ".
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidTransactionState;
import belvidor.realtime.sdk.util.XSoftwareFailure;

class XTmTranStateInvalid extends XSoftwareFailure 
{
  XTmTranStateInvalid (Tran tran, String method_name)
  {
    StringBuffer tran_info = new StringBuffer();
    tran_info.append (tran.getStatus());
    tran_info.append (" [Method: Tran.");
    tran_info.append (method_name);
    tran_info.append ("] ");

    AEventRecord event_record = new TranmgrInvalidTransactionState 
      (
        new AContext[] { new TransactionContext (tran.db) },
        new String[]   { tran_info.toString() }
      );
    super.setEventRecord (event_record);
  }
}
