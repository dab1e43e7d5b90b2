package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CmCardInvalidExpiryDate;

/**
 * Declines with response code "59" and records the card details whose expiry date did not match.
 */
public class XTmExpiryDateMismatch	extends 		XTmDeclineTran
{
	public XTmExpiryDateMismatch(AuthorizingTranProxy tran, String pan, String seq_nr, String expiry_date)
	{
		// ----------------------------------------------------
		// Call the super constructor to ge the ball rolling
		// ----------------------------------------------------
		super.init (tran.getTran(), "59");

		// The response code appears in the event detail as well, so it must stay equal to the code
		// passed to init.
		AEventRecord event_record = new CmCardInvalidExpiryDate
		(
			new String[] 
			{
				pan, 
				seq_nr,
				expiry_date,
				"59"
			}
		);
		
		// ----------------------------------------------------
		// To make the message event specific we must change
		// the event record once it was set by the super class
		// ----------------------------------------------------
		super.setEventRecord (event_record);
	}
}
