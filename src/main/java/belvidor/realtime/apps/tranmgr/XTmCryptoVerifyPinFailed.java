/*
 * Declines with response code 96 and a TranmgrDeclineVerifyPinFailed event; each read of the
 * record writes the joined cause messages, or null without a cause, into its first detail.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineVerifyPinFailed;

public class XTmCryptoVerifyPinFailed extends XTmCryptoDeclineTran
{
	public XTmCryptoVerifyPinFailed (AuthorizingTranProxy tran)
	{
		super.init (tran.getTran (), "96");
		super.setEventRecord (new TranmgrDeclineVerifyPinFailed());        
	}

	public AEventRecord getEventRecord ()
	{
		AEventRecord event_rec = super.getEventRecord();
		if (event_rec == null) return null;
		event_rec.setDetail (0, getCausalDetail());
		return event_rec;
	}
}
