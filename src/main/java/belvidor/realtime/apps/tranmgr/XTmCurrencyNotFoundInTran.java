package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * this exception signals that currency code could not be retrieved from the transaction
 */
public class XTmCurrencyNotFoundInTran extends XSoftwareFailure
{
	/**
	 * construct an XTmCurrencyNotFoundInTran
	 * @param s the reason that the currency code could not, or is not, found.
	 */
	public XTmCurrencyNotFoundInTran (String s)
	{
		// Unlike the decline exceptions, this one carries only a message and touches no
		// transaction fields.
		super (s);
	}
}
