package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CardsCardProfileNotFound;
import belvidor.realtime.sdk.util.XBelvidor;

class XCardProfileNotFound extends XBelvidor 
{
	/**
	 * This exception indicates that the card profile was not found.
	 * @param card_profile_name name of the card profile that was not found
	 */
	XCardProfileNotFound(String card_profile_name)
	{
		// The profile name is the only event parameter, and the constructor is package-private.
		AEventRecord event_record = new CardsCardProfileNotFound(new String[] { card_profile_name });
		super.setEventRecord(event_record);
	}
}
