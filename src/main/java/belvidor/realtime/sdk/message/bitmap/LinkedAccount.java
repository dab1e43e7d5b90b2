/*
 * Holds one 46-byte linked-account record: a 28-character account id at bytes 0–27, a 2-digit
 * account type at 28–29, a 3-digit currency code at 30–32 and a 13-byte balance at 33–45. Every
 * constructor fills the buffer and then checks the whole record with ValidatorLinkedAccount. Put
 * methods check only their own subfield, and toDesensitizedString hides the account id for
 * display.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public final class LinkedAccount
{
	/**
	 *
	 *	Linked Account (P102[46])
	 *
	 *	Subfield information:
	 *
	 *		account identifier	ans28	0 - 27
	 *		account type		n2		28 - 29
	 *		currency code		n3		30 - 32
	 *		ledger balance		x+n12	33 - 45
	 *
	 */


	// constructors

	private LinkedAccount()
	{}

	LinkedAccount(byte[] buf, int offset) throws XFieldUnableToConstruct
	{
		data = new byte[46];
		// Exactly 46 bytes are copied before the check, so the caller's buffer must hold that many
		// bytes from offset onward.
		System.arraycopy(buf, offset, data, 0, 46);
		if ( !ValidatorLinkedAccount.isValid(data))
			throw new XFieldUnableToConstruct("LinkedAccount(byte[], int)", data);
	}

	public LinkedAccount(String str) throws XFieldUnableToConstruct
	{
		data = new byte[46];
		int len = str.length();
		// A string shorter than 46 characters leaves zero bytes in the tail, and the whole-record
		// check then judges them.
		str.getBytes(0, len, data, 0);
		if ( ! ValidatorLinkedAccount.isValid(data))
			throw new XFieldUnableToConstruct("LinkedAccount(String)", data);
	}

	public LinkedAccount
		(String account_id, String account_type, String currency_code, String ledger_balance)
			throws XFieldUnableToConstruct
	{
		data = new byte[46];
		try
		{
			// Each put checks its own subfield, and a failure is rethrown as a construct
			// exception; the final check covers the record as a whole.
			putAccountId(account_id);
			putAccountType(account_type);
			putCurrencyCode(currency_code);
			putLedgerBalance(ledger_balance);
		}
		catch (XFieldUnableToPutSubfield e)
		{
			throw new XFieldUnableToConstruct
		    ("LinkedAccount(String,String,String,String)", data);
		}
		if ( !ValidatorLinkedAccount.isValid(data))
			throw new XFieldUnableToConstruct
		    ("LinkedAccount(String,String,String,String)", data);
	}

	public final String toString()	// format data
	{
		return new String(data, 0, 0, 46);
	}

	
	public final String toDesensitizedString()
	{
		// mask the whole account identifier
		int len_of_data_to_mask = 28;
		
		// Builds 28 '*' characters in place of the account id; the other 18 characters (type,
		// currency, balance) are appended unchanged, so the result keeps the 46-character layout.
		String masked_string = Pack.resize("", len_of_data_to_mask, '*', true);
		masked_string += Transform.getString(data).substring(len_of_data_to_mask);
		return masked_string;
	}	
	// accountidentifier subfield
	public final String getAccountId()
	{
		// Strips the blank padding that putAccountId writes after a short id.
		return Pack.strip(new String(data, 0, 0, 28), ' ', true, 1);
	}
	public final void putAccountId(String value) throws XFieldUnableToPutSubfield
	{
		// Ids longer than 28 characters are cut to 28, and only the copied part is checked; bytes
		// len through 27 are then set to blanks, so "AB12" gives 4 characters and 24 blanks.
		int len = (value.length() >= 28 ? 28 : value.length());
		value.getBytes(0, len, data, 0);
		if ( !Validator.isValidAns(data, 0, len))
			throw new XFieldUnableToPutSubfield(this, "AccountId", value);
		for (int i = 0 + len; i <= 27; i++)
			data[i] = 32; // blanks
	}

	// accounttype subfield
	public final String getAccountType()
	{
		return new String(data, 0, 28, 2);
	}
	public final void putAccountType(String value)
	throws XFieldUnableToPutSubfield
	{
		// The bytes are written before the check, so a rejected value stays in the buffer when the
		// exception is thrown.
		value.getBytes(0, 2, data, 28);
		if ( !Validator.isValidN(data, 28, 2))
			throw new XFieldUnableToPutSubfield(this, "AccountType", value);
	}

	// currencycode subfield
	public final String getCurrencyCode()
	{
		return new String(data, 0, 30, 3);
	}
	public final void putCurrencyCode(String value)
	throws XFieldUnableToPutSubfield 
	{
		value.getBytes(0, 3, data, 30);
		if ( !Validator.isValidN(data, 30, 3))
			throw new XFieldUnableToPutSubfield(this, "CurrencyCode", value);
	}

	// ledgerbalance subfield
	public final String getLedgerBalance()
	{
		return new String(data, 0, 33, 13);
	}
	public final void putLedgerBalance(String value) throws XFieldUnableToPutSubfield
	{
		// These 13 bytes are the x byte plus 12 digits from the layout, checked together by
		// ValidatorSignedNumeric.
		value.getBytes(0, 13, data, 33);
		if ( !belvidor.realtime.sdk.message.bitmap.ValidatorSignedNumeric.isValid(data, 33, 13))
			throw new XFieldUnableToPutSubfield(this, "LedgerBalance", value);
	}






	// raw data storage
	private byte[] data = null;
	/**
	 * Returns the backing array itself, not a copy; LinkedAccounts copies its 46 bytes into its
	 * own storage.
	 */
	final byte[] getData()
	{
		return data;
	}
}
