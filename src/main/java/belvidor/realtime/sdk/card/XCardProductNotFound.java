package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CardsCardRecordNotFound;
import belvidor.realtime.sdk.util.XBelvidor;

class XCardProductNotFound extends XBelvidor 
{
	/**
	 * This exception indicates that the card product was not found.
	 * @param card_product_name name of the card product that was not found
	 */
	XCardProductNotFound(String card_product_name)
	{
		// The product name is the only event parameter, and the constructor is package-private.
		AEventRecord event_record = new CardsCardRecordNotFound(new String[] { card_product_name });
		super.setEventRecord(event_record);
	}
}
