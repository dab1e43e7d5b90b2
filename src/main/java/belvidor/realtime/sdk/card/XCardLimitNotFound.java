package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.util.XBelvidor;

public class XCardLimitNotFound extends XBelvidor 
{
	/**
	 * This exception indicates that the card limit for the card used in a
	 * transaction was not found.
	 */
	XCardLimitNotFound()
	{
		// Raised when no limit record exists for the card.
		super();
	}
}
