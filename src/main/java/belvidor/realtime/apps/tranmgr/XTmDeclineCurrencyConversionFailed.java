/*
 * Declines a transaction with response code 96 when currency conversion fails, recording the
 * transaction currency code and both nodes' conversion rate fields as event details.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineCurrencyConversionFailed;

class XTmDeclineCurrencyConversionFailed extends XTmDeclineTran
{	
	/**
	 * construct a XTmDeclineCurrencyConversionFailed exception
	 */
	XTmDeclineCurrencyConversionFailed (Tran tran)
	{
		// These values are read from tran.db and passed unchanged as details 0 to 2.
		String tran_currency_code = tran.db.currency_code_tran;
		String source_node_currency_code = tran.db.source_node_conversion_rate;
		String sink_node_currency_code = tran.db.sink_node_conversion_rate;
		
		super.init (tran, "96");

		AEventRecord event_record = new TranmgrDeclineCurrencyConversionFailed 
		(
			new String[]{tran_currency_code, source_node_currency_code, sink_node_currency_code}
		);
		super.setEventRecord (event_record);
	} 
}
