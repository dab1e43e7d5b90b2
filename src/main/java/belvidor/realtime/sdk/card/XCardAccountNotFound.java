package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.util.XBelvidor;

public class XCardAccountNotFound extends XBelvidor 
{
	/**
	 * This exception indicates that the card number used in a transaction
	 * has an account number associated with it, but that account number is not
	 * found in the system's known account registry.
	 */
	XCardAccountNotFound()
	{
		// Raised when the card's account number is missing from the account registry.
		super();
	}
}
