package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;

/**
 *      This class implements the "Account Type Qualifiers" type.
 *
 */
public final class AccountTypeQualifiers
{
	/**
	 * Blocks construction without data, so every instance holds exactly two bytes.
	 */
	private AccountTypeQualifiers() {}

	/**
	*	Initialize from the specified raw data.
	*	@param data			array containing the two-byte account type qualifier.
	*	@throws XFieldUnableToConstruct Thrown if the input parameter is invalid.
	*/
	AccountTypeQualifiers(final byte[] data) throws XFieldUnableToConstruct
	{
		// The array is kept by reference, not copied, so later changes by the caller show through
		// here.
		if (data.length != 2 || ! Validator.isValidN(data, 0, 2))
		{
			throw new XFieldUnableToConstruct("AccountTypeQualifiers(byte[])", data);
		}

		this.data = data;
	}

	/**
	*	Initialize from the specified String.
	*	@param data String with two numeric characters containing the
	*		information to be held by this class.
	*	@throws XFieldUnableToConstruct Thrown if the input parameter is invalid.
	*/
	public AccountTypeQualifiers(final String data) throws XFieldUnableToConstruct
	{
		// At most 2 characters are copied; a longer string is rejected by the length check.
		this.data = new byte[2];

		int length = data.length();
		data.getBytes(0, Math.min(length, 2), this.data, 0);

		// Both length and numeric content are checked after the copy, so an empty or 1-char string
		// fails here.
		if (length != 2 || ! Validator.isValidN(this.data, 0, 2))
		{
			throw new XFieldUnableToConstruct("AccountTypeQualifiers(String)", this.data);
		}
	}

	/**
	 * Initialize from the specified String-s.
	 *
	 * @param from_account_qualifier	the from account qualifier.
	 * @param to_account_qualifier		the to account qualifier.
	 *
	 * @throws XFieldUnableToConstruct Thrown if an input parameter is invalid.
	 */
	public AccountTypeQualifiers(	final String from_account_qualifier,
					final String to_account_qualifier) throws XFieldUnableToConstruct
	{
		data = new byte[2];

		// Nulls are rejected first, because the getBytes calls below would otherwise fail on them.
		if (from_account_qualifier == null || to_account_qualifier == null)
		{
			throw new XFieldUnableToConstruct("AccountTypeQualifiers(String,String)", data);
		}

		// Only the first character of each argument is used; for example "12" and "3" give the
		// qualifiers "13".
		from_account_qualifier.getBytes(0, 1, data, 0);
		to_account_qualifier.getBytes(0, 1, data, 1);
		
		if (! Validator.isValidN(data, 0, 2))
		{
			throw new XFieldUnableToConstruct("AccountTypeQualifiers(String,String)", data);
		}
	}

	/**
	 *	Convert the value of this object to a String (for display purposes).
	 *	@return the value of this object.
	 */
	public final String toString()
	{
		return (new String(data, 0, 0, 2));
	}

	/**
	 *	Retrieve the from account qualifier.
	 *	@return The from account qualifier.
	 */
	public final String getFromAccountQualifier()
	{
		return (new String(data, 0, 0, 1));
	}

	/**
	 *	Set the from account qualifier.
	 *
	 *	@param	value	the from account qualifier.
	 *
	 *	@throws XFieldUnableToPutSubfield is thrown if an invalid value is specified.
	 */
	public final void putFromAccountQualifier(final String value) throws XFieldUnableToPutSubfield
	{
		// The byte is overwritten before validation and restored if the value is rejected.
		final byte previous = data[0];
		value.getBytes(0, 1, data, 0);

		if (! Validator.isValidN(data, 0, 1))
		{
			data[0] = previous;
			throw new XFieldUnableToPutSubfield(this, "From Account Qualifier", value);
		}
	}

	/**
	 *	Retrieve the to account qualifier.
	 *
	 *	@return The to account qualifier.
	 */
	public final String getToAccountQualifier()
	{
		return (new String(data, 0, 1, 1));
	}

	/**
	 *	Set the to account qualifier.
	 *
	 *	@param value	The to account qualifier.
	 *
	 *	@throws XFieldUnableToPutSubfield is thrown if an invalid value is specified.
	 */
	public final void putToAccountQualifier(final String value) throws XFieldUnableToPutSubfield
	{
		// The byte is overwritten before validation and restored if the value is rejected.
		final byte previous = data[1];
		value.getBytes(0, 1, data, 1);

		if (! Validator.isValidN(data, 1, 1))
		{
			data[1] = previous;
			throw new XFieldUnableToPutSubfield(this, "To Account Qualifier", value);
		}
	}

	/**
	 *	Get the raw data representing the combined account type qualifiers.
	 *	@return	Raw data.
	 */
	final byte[] getData()
	{
		// Returns the internal array itself; writing to it changes this object.
		return data;
	}

	/** The raw data to store. */
	private byte[]	data = null;
}
