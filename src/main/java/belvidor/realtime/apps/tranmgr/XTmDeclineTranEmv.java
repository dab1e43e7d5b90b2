package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.apps.tranmgr.emv.XEmvSchemeValidationFailed;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineEmv;

/**
 * Exception to signal a decline due to a failed EMV scheme validation
 */
public class XTmDeclineTranEmv extends XTmDeclineTran
{
	public XTmDeclineTranEmv (
		AuthorizingTranProxy tran, 
		String emv_scheme_name, 
		XEmvSchemeValidationFailed e)
	{
		// The scheme response code becomes the transaction's response code and also the last
		// detail.
		super (tran, 
			e.getResponseCode(),
			TranmgrDeclineEmv.class,
			new String[]
			{
				emv_scheme_name, 
				tran.getCardSeqNr(),
				e.getResponseCode()							
			});
	}
}
