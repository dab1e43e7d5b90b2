package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.util.XBelvidor;

public class XCardNotFound extends XBelvidor 
{
	/**
	 * This exception indicates that the card used in a transaction
	 * was not found.
	 */
	XCardNotFound()
	{
		// Raised when the card is not on record.
		super();
	}
}
