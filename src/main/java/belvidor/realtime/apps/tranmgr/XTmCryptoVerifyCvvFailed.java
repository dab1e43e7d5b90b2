/*
 * Declines with response code 96 and a TranmgrDeclineVerifyCvvFailed event; each read of the
 * record writes the joined cause messages, or null without a cause, into its first detail.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineVerifyCvvFailed;

public class XTmCryptoVerifyCvvFailed extends XTmCryptoDeclineTran
{
	public XTmCryptoVerifyCvvFailed (AuthorizingTranProxy tran)
	{
		super.init (tran.getTran (), "96");
		super.setEventRecord (new TranmgrDeclineVerifyCvvFailed());        
	}

	public AEventRecord getEventRecord ()
	{
		AEventRecord event_rec = super.getEventRecord();
		if (event_rec == null) return null;
		event_rec.setDetail (0, getCausalDetail());
		return event_rec;
	}
}
