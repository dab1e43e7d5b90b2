/*
 * Declines a transaction with response code 57 and a TranmgrDeclineCashNotAllowedAtPos event that
 * carries no details.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineCashNotAllowedAtPos;

class XTmCashNotAllowedAtPos extends XTmDeclineTran
{
	/*
	 * construct a XTmCashNotAllowedAtPos exception
	 */
	XTmCashNotAllowedAtPos (Tran tran)
	{
		super.init (tran, "57");

		TranmgrDeclineCashNotAllowedAtPos cash_not_allowed_at_pos = new TranmgrDeclineCashNotAllowedAtPos();

		// init must run first so that the event receives the transaction-related contexts.
		super.setEventRecord (cash_not_allowed_at_pos);
	} 
}
