/*
 * Declines a transaction for an invalid issuer card, using the given response code both for the
 * decline and as the only detail of the event record it sets.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineInvalidIssCard;

class XTmIssCardInvalid	extends XTmDeclineTran
{
	XTmIssCardInvalid (Tran tran, String response_code)
	{
		super.init (tran, response_code);

		AEventRecord event_record = new TranmgrDeclineInvalidIssCard (new String[] { response_code });

		super.setEventRecord (event_record);
	}
}
