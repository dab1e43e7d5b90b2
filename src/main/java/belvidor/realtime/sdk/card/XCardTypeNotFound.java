package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CardsCardTypeNotFound;
import belvidor.realtime.sdk.util.XBelvidor;

class XCardTypeNotFound extends XBelvidor 
{
	/**
	 * This exception indicates that the card type was not found.
	 * @param card_type_name name of the card type that was not found
	 */
	XCardTypeNotFound(String card_type_name)
	{
		// The type name is the only event parameter, and the constructor is package-private.
		AEventRecord event_record = new CardsCardTypeNotFound(new String[] { card_type_name });
		super.setEventRecord(event_record);
	}
}
