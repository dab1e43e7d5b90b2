package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.XInputParameterError;

/**
 * Up to 20 LinkedAccount records of 46 bytes each, packed back to back in a fixed 920-byte buffer.
 * length counts the records in use.
 */
public final class LinkedAccounts
{
	/**
	 *
	 *	Linked Accounts (P102[920])
	 *
	 *	Field information:
	 *
	 *	linked account (20)
	 *		account identifier	ans28	0 - 27
	 *		account type		n2		28 - 29
	 *		currency code		n3		30 - 32
	 *		ledger balance		x+n12	33 - 45
	 */

	// constructors
	public LinkedAccounts()
	{}

	/**
	 * buf.length must not exceed 920. The count rounds down; for example, 92 bytes gives 2
	 * accounts.
	 */
	LinkedAccounts (byte[] buf) throws XFieldUnableToConstruct
	{
		// check the data holds valid linked accounts
		if (!ValidatorLinkedAccounts.isValid (buf, buf.length))
			throw new XFieldUnableToConstruct("LinkedAccounts(byte)", buf);
		System.arraycopy (buf, 0, data, 0, buf.length);
		length = buf.length / 46;
	}

	public LinkedAccounts (String str) throws XFieldUnableToConstruct
	{
		// check the data fits and holds valid linked accounts
		int len = str.length();
		if (len > 920)
			throw new XFieldUnableToConstruct("LinkedAccounts(String)", str.getBytes(), 0, len);
		str.getBytes (0, len, data, 0);
		// Any partial trailing record is ignored. For example, 100 characters gives 2 accounts,
		// and the last 8 characters are not validated.
		length = len / 46;
		if (!ValidatorLinkedAccounts.isValid (data, length * 46))
			throw new XFieldUnableToConstruct("LinkedAccounts(String)", data, 0, length * 46);
	}

	public LinkedAccounts(LinkedAccount[] accounts) throws XFieldUnableToConstruct
	{
		// allow empty parameter
		if (accounts == null)
			return;

		// check there's not too many LinkedAccounts
		length = accounts.length;
		if (length > 20)
			throw new XFieldUnableToConstruct("LinkedAccounts(LinkedAccount[])", null);

		for (int i = 0; i < length; i++)
		{
			System.arraycopy(accounts[i].getData(), 0, data, i * 46, 46);
		}

		if ( !ValidatorLinkedAccounts.isValid(data, length * 46))
			throw new XFieldUnableToConstruct("LinkedAccounts(LinkedAccount[])", data, 0, length * 46);
	}


	// LinkedAccount subfield

	/*---------------------------------------------------------------------*
	 * Add a linked account to the LinkedAccounts object.   
	 * @param linked_account the linked account to add
	 * @returns the index of the linked account added to the object.
	 * @throws XFieldUnableToAddSubfield if unable to add the linked account.
	 *---------------------------------------------------------------------*
	 */
	public final int addLinkedAccount(LinkedAccount linked_account) throws XFieldUnableToAddSubfield 
	{
		if (length == 20)
			throw new XFieldUnableToAddSubfield(this, linked_account, 21);
		System.arraycopy(linked_account.getData(), 0, data, length * 46, 46);
		// Returns the slot just filled and then increments the count. For example, with 3 accounts
		// the new one is at index 3.
		return length++;
	}
	
	/*---------------------------------------------------------------------*
	 * Get a linked account from the LinkedAccounts object.   
	 * @param index the index of the linked account to be returned.
	 * @returns the linked account located at the specified index.
	 * @throws XFieldUnableToConstruct if unable to construct the linked account.
	 *---------------------------------------------------------------------*
	 */
	public final LinkedAccount getLinkedAccount(int index) throws XFieldUnableToConstruct
	{
		// Callers keep index in 0..getNrLinkedAccounts()-1.
		return new LinkedAccount(data, (index * 46));
	}
	
	/*---------------------------------------------------------------------*
	 * Get the number of linked accounts in the LinkedAccounts object.   
	 * @returns the number of linked accounts in the object.
	 *---------------------------------------------------------------------*
	 */
	public final int getNrLinkedAccounts()
	{
		return length;
	}
	
	/*---------------------------------------------------------------------*
	 * Put a linked account to the LinkedAccounts object in the specified index.
	 * The linked account at that index will be overwritten. 
	 * @param index the index of the linked account into which to put the linked account.
	 * @param linked_account the linked account to put.
	 * @throws XInputParameterError if unable to put the linked account.
	 *---------------------------------------------------------------------*
	 */
	public final void putLinkedAccount(int index, LinkedAccount linked_account) throws XInputParameterError
	{
		// add new
		if (index == length && length < 20) 
		{
			// The length < 20 guard means the add cannot hit the full case, so the exception is
			// not expected here.
			try { addLinkedAccount(linked_account); }
			catch (belvidor.realtime.sdk.message.bitmap.XFieldUnableToAddSubfield subfield) { }
		}
		// overwrite existing
		else if (index < 0 || index >= length)
			throw new XInputParameterError("belvidor.realtime.sdk.message.LinkedAccounts.putLinkedAccount", "index", String.valueOf(index));		
		else
		{
    		System.arraycopy(linked_account.getData(), 0, data, index * 46, 46);
		}
	}

	public final String toString()	// format data
	{
		return new String(data, 0, 0, length * 46);
	}

	public final String toDesensitizedString() throws XFieldUnableToConstruct
	{
		// An object with no accounts gives null, not an empty string.
		if (getNrLinkedAccounts() == 0)
			return null;
		
		String masked_string = "";
		int number_of_accounts = getNrLinkedAccounts();
		for (int i = 0; i < number_of_accounts; i++)
			masked_string += getLinkedAccount(i).toDesensitizedString();

		return (masked_string);
	}	
	
	
	// raw data storage
	private byte[] data = new byte[20 * 46];

	// number of linked accounts stored in the data field
	private int length = 0;

	/**
	 * Returns a copy trimmed to the used records, so callers cannot change the backing buffer
	 * through it.
	 */
	final byte[] getData()
	{
		int len = length * 46;
		byte [] buf = new byte[len];
	    System.arraycopy (data, 0 , buf , 0, len);
		return buf;
	}
}
