/*
 * Declines a transaction through init with the literal code "30". It records the stored
 * transaction type and the caller's reason as two details. When a message exists its binary event
 * data is attached; otherwise a single zero byte is passed. No context array is supplied, unlike
 * the sibling decline records.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineInvalidAccountBasedTran;

class XTmUnsupportedAccountBasedTran extends XTmDeclineTran
{
//-------------------------------------------------------------------------------------------------
// Constructor
//-------------------------------------------------------------------------------------------------
	XTmUnsupportedAccountBasedTran (Tran tran, String reason)
	{
		super.init (tran, "30");

    AEventRecord event_record = null;
    if (tran.msg != null)
    {
        event_record = new TranmgrDeclineInvalidAccountBasedTran 
        (
          new String[]   { tran.db.getTranType(), reason }
        );
        event_record.setData(tran.msg.getBinaryEventData());
    }
    else
    {
        event_record = new TranmgrDeclineInvalidAccountBasedTran 
        (
          new String[]   { tran.db.getTranType(), reason },
          new byte[]     { (byte)0 }
        );
    }
    super.setEventRecord (event_record);

	}
}
