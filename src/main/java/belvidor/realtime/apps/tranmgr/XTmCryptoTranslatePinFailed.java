/*
 * Declines a failed PIN translation with response code 96; either a Tran or its
 * AuthorizingTranProxy can be given, and the joined cause messages replace event detail 0 whenever
 * the record is read.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineTranslatePinFailed;

/**
 * A <i>translate pin</i> crypto failure on an authorizing transaction.
 */
public class XTmCryptoTranslatePinFailed extends XTmCryptoDeclineTran
{
	XTmCryptoTranslatePinFailed (Tran tran)
	{
		super.init (tran, "96");
		super.setEventRecord (new TranmgrDeclineTranslatePinFailed());        
	}


	XTmCryptoTranslatePinFailed (AuthorizingTranProxy tran)
	{
		this (tran.getTran());
	}     


	public AEventRecord getEventRecord ()
	{
		AEventRecord event_rec = super.getEventRecord();
		// A missing record is passed back as null rather than written to.
		if (event_rec == null) return null;
		event_rec.setDetail (0, getCausalDetail());
		return event_rec;
	}
}
