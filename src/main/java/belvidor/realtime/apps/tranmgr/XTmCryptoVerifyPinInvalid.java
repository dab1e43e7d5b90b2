/*
 * Declines with response code 55 and a TranmgrDeclinePinInvalid event; each read of the record
 * writes the joined cause messages, or null without a cause, into its first detail.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclinePinInvalid;

public class XTmCryptoVerifyPinInvalid extends XTmCryptoDeclineTran
{
	public XTmCryptoVerifyPinInvalid (AuthorizingTranProxy tran)
	{
		super.init (tran.getTran (), "55");
		super.setEventRecord (new TranmgrDeclinePinInvalid());        
	}

	public AEventRecord getEventRecord ()
	{
		AEventRecord event_rec = super.getEventRecord();
		if (event_rec == null) return null;
		event_rec.setDetail (0, getCausalDetail());
		return event_rec;
	}
}
