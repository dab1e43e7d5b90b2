/*
 * Declines with response code 59 and a TranmgrDeclineCvvFailed event; each read of the record
 * writes the joined cause messages, or null without a cause, into its first detail.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineCvvFailed;

public class XTmCryptoVerifyCvvInvalid extends XTmCryptoDeclineTran
{
	public XTmCryptoVerifyCvvInvalid (AuthorizingTranProxy tran)
	{
		super.init (tran.getTran (), "59");
		super.setEventRecord (new TranmgrDeclineCvvFailed());        
	}

	public AEventRecord getEventRecord ()
	{
		AEventRecord event_rec = super.getEventRecord();
		if (event_rec == null) return null;
		event_rec.setDetail (0, getCausalDetail());
		return event_rec;
	}
}
