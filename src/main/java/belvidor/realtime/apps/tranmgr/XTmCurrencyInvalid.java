package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineCurrencyCodeInvalid;

/**
 * Exception to signal that the transaction currency code is invalid.
 */
class XTmCurrencyInvalid extends XTmDeclineTran
{
	/**
	 * construct a new XTmCurrencyInvalid exception for the passed transaction
	 * with the transaction and node currency codes.
	 */
	XTmCurrencyInvalid (Tran tran, String tran_currency_code, String node_currency_code)
	{
		super.init (tran, "06");

		// The details are the transaction currency followed by the node currency, in that order.
		AEventRecord event_record = new TranmgrDeclineCurrencyCodeInvalid
		(
			new String[] {tran_currency_code, node_currency_code}
		);

		super.setEventRecord (event_record);
	}
}
