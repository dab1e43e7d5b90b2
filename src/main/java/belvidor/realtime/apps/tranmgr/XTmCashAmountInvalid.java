/*
 * Declines a transaction with response code 06 when a cash amount is invalid against the
 * transaction amount, recording both amounts and the response code as details of a dedicated
 * decline event.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineAmountCashInvalid;
import belvidor.realtime.sdk.util.Convert;

class XTmCashAmountInvalid extends XTmDeclineTran
{
	private AEventRecord event_record;


	/*
	 * construct a XTmCashAmountInvalid exception
	 */
	XTmCashAmountInvalid (Tran tran, double cash_amount, double tran_amount)
	{
		String rsp_code = "06";

		super.init (tran, rsp_code);

		String detail[] = new String [] 
		{
			String.valueOf (Convert.fromDoubleToUnsignedLongString (cash_amount, 0)), 
			String.valueOf (Convert.fromDoubleToUnsignedLongString (tran_amount, 0)),
			rsp_code
		};

		event_record = new TranmgrDeclineAmountCashInvalid (detail);
		// Contexts are added directly and the record is kept in this class's own field, so the
		// override below, not the base getEventRecord, supplies it.
		super.initEventRecordContext (event_record);
	}


	public AEventRecord getEventRecord ()
	{
		return event_record;
	}
}
