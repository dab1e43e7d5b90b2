package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;

/**
 * Fixed six-byte numeric field laid out as transaction type at 0, from account at 2 and to account
 * at 4, each two bytes.
 */
public final class ProcessingCode
{
	private byte _data[] = null;

	/**
	 * Kept private so every instance is built through a validating constructor and always holds a
	 * six-byte buffer.
	 */
	private ProcessingCode()
	{
	}

	/**
	 * Package-private entry for bytes taken from a message; the array is kept as given rather than
	 * copied, so later changes through either reference are shared.
	 */
	ProcessingCode(byte data[]) throws XFieldUnableToConstruct
	{
		// The length check runs first, so a short or long array is rejected before the digit check
		// reads it; a null array throws NullPointerException.
		if (data.length != 6 || !Validator.isValidN(data, 0, 6))
		{
			throw new XFieldUnableToConstruct("ProcessingCode(byte[])", data);
		}

		_data = data;
	}

	/**
	 * Creates a new ProcessingCode object.
	 * <p>
	 * 
	 * @param text
	 *            A fixed numeric string of length 6 holding the transaction
	 *            type, the from account and the to account.
	 * @throws XFieldUnableToConstruct
	 *             if data is not a valid string.
	 */
	public ProcessingCode(String text) throws XFieldUnableToConstruct
	{
		// The buffer is sized before the length is checked, so a text longer than six characters
		// makes getBytes throw an index exception instead of XFieldUnableToConstruct.
		_data = new byte[6];
		int len = text.length();
		// The deprecated getBytes keeps only the low byte of each char, which is enough because
		// only digits pass validation.
		text.getBytes(0, len, _data, 0);

		// A shorter text leaves zero bytes at the end; the length test rejects it even though
		// those bytes would also fail the digit check.
		if (len != 6 || !Validator.isValidN(_data, 0, 6))
		{
			throw new XFieldUnableToConstruct("ProcessingCode(String)", _data);
		}
	}

	/**
	 * Creates a new ProcessingCode object.
	 * <p>
	 * 
	 * @param tran_type
	 *            Transaction Type is specifed by the transaction originator.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ProcessingCode.TranType"
	 *            constants.
	 * @param from_account
	 *            Source Account is specifed by the transaction originator.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ProcessingCode.FromAccount"
	 *            constants.
	 * @param to_account
	 *            Destination Account is specifed by the transaction originator.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ProcessingCode.ToAccount"
	 *            constants.
	 * @throws XFieldUnableToConstruct
	 *             if any of it's sub fields are invalid.
	 */
	public ProcessingCode(String tran_type, String from_account, String to_account) throws XFieldUnableToConstruct
	{
		_data = new byte[6];
		// Each part must have at least two characters or getBytes throws; anything past the second
		// character is ignored.
		tran_type.getBytes(0, 2, _data, 0);
		from_account.getBytes(0, 2, _data, 2);
		to_account.getBytes(0, 2, _data, 4);

		if (!Validator.isValidN(_data, 0, 6))
		{
			throw new XFieldUnableToConstruct("ProcessingCode(String,String,String)", _data);
		}
	}

	/**
	 * Returns a printable string containing field data.
	 */
	public final String toString()
	{
		// The deprecated String constructor with a high byte of zero turns each byte straight into
		// a char, so the six digits come back unchanged.
		return new String(_data, 0, 0, 6);
	}

	/**
	 * Gets the From Account AccountType 2 NUMERIC
	 * <p>
	 * Source account is specifed by the transaction originator. This can be
	 * the:
	 * <ul>
	 * <li>cheque account
	 * <li>investment account
	 * <li>savings account
	 * <li>credit card account
	 * <li>check card account
	 * <li>etc.
	 * </ul>
	 * <p>
	 * <p>
	 * @return The FromAccount value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ProcessingCode#FromAccount
	 */
	public final String getFromAccount()
	{
		return new String(_data, 0, 2, 2);
	}

	/**
	 * Sets the From Account AccountType 2 NUMERIC
	 * <p>
	 * Source account is specifed by the transaction originator. This can be
	 * the:
	 * <ul>
	 * <li>cheque account
	 * <li>investment account
	 * <li>savings account
	 * <li>credit card account
	 * <li>check card account
	 * <li>etc.
	 * </ul>
	 * <p>
	 * @param value
	 *            The new FromAccount value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ProcessingCode.FromAccount"
	 *            constants.
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ProcessingCode#FromAccount
	 */
	public final void putFromAccount(String value) throws XFieldUnableToPutSubfield
	{
		// The two bytes are written before they are checked, so a failed put leaves the invalid
		// digits in the field along with the exception.
		value.getBytes(0, 2, _data, 2);

		if (!Validator.isValidN(_data, 2, 2))
		{
			throw new XFieldUnableToPutSubfield(this, "FromAccount", value);
		}
	}

	/**
	 * Gets the To Account AccountType 2 NUMERIC
	 * <p>
	 * Deatination account is specifed by the transaction originator. This can
	 * be the:
	 * <ul>
	 * <li>cheque account
	 * <li>investment account
	 * <li>savings account
	 * <li>credit card account
	 * <li>check card account
	 * <li>etc.
	 * </ul>
	 * <p>
	 * @return The ToAccount value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ProcessingCode#ToAcccount
	 */
	public final String getToAccount()
	{
		return new String(_data, 0, 4, 2);
	}

	/**
	 * Sets the To Account AccountType 2 NUMERIC
	 * <p>
	 * Deatination account is specifed by the transaction originator. This can
	 * be the:
	 * <ul>
	 * <li>cheque account
	 * <li>investment account
	 * <li>savings account
	 * <li>credit card account
	 * <li>check card account
	 * <li>etc.
	 * </ul>
	 * <p>
	 * @param value
	 *            The new ToAccount value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ProcessingCode.ToAccount" constants.
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ProcessingCode#ToAcccount
	 */
	public final void putToAccount(String value) throws XFieldUnableToPutSubfield
	{
		// As with the from account, the bytes are overwritten before validation and are not
		// restored on failure.
		value.getBytes(0, 2, _data, 4);

		if (!Validator.isValidN(_data, 4, 2))
		{
			throw new XFieldUnableToPutSubfield(this, "ToAccount", value);
		}
	}

	/**
	 * Gets the Transaction Type AccountType 2 NUMERIC
	 * <p>
	 * Transaction type is specifed by the transaction originator. For example:
	 * <ul>
	 * <li>withdrawal
	 * <li>payments
	 * </ul>
	 * <p>
	 * <p>
	 * @return The TranType value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ProcessingCode#getTranType
	 */
	public final String getTranType()
	{
		return new String(_data, 0, 0, 2);
	}

	/**
	 * Sets the Transaction Type AccountType 2 NUMERIC
	 * <p>
	 * Transaction type is specifed by the transaction originator. For example:
	 * <ul>
	 * <li>withdrawal
	 * <li>payments
	 * </ul>
	 * <p>
	 * @param value
	 *            The new TranType value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ProcessingCode.TranType"
	 *            constants.
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ProcessingCode#getTranType
	 */
	public final void putTranType(String value) throws XFieldUnableToPutSubfield
	{
		// Writes positions 0 and 1 before checking them; a rejected value stays in the buffer.
		value.getBytes(0, 2, _data, 0);

		if (!Validator.isValidN(_data, 0, 2))
		{
			throw new XFieldUnableToPutSubfield(this, "TranType", value);
		}
	}

	/**
	 * Returns the live buffer rather than a copy, so package code that changes it changes this
	 * object.
	 */
	final byte[] getData()
	{
		return _data;
	}
}
// EOF
