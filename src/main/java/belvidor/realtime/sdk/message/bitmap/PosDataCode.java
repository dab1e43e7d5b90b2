package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;

/**
 * Fixed 15-byte field 123, one position per subfield:
 * <ul>
 * <li>0 card data input capability (an 1)
 * <li>1 cardholder authentication capability, 2 card capture capability, 3 operating
 * environment, 4 cardholder present, 5 card present, 6 card data input mode, 7 cardholder
 * authentication method, 8 cardholder authentication entity, 9 card data output capability,
 * 10 terminal output capability (n 1 each)
 * <li>11 PIN capture capability (an 1)
 * <li>12 terminal operator (n 1)
 * <li>13-14 terminal type (n 2)
 * </ul>
 */
public final class PosDataCode
{
	private byte data[] = null;

	/**
	 * Kept private so every instance is built through a validating constructor and always holds a
	 * 15-byte buffer.
	 */
	private PosDataCode()
	{
	}

	/**
	 * Package-private entry for bytes taken from a message; the array is kept as given.
	 */
	PosDataCode(byte data[]) throws XFieldUnableToConstruct
	{
		if (!ValidatorPosDataCode.isValid(data))
		{
			throw new XFieldUnableToConstruct("PosDataCode(byte[])", data);
		}

		this.data = data;
	}

	/**
	 * Creates a new PosDataCode from its 15-character text.
	 * 
	 * @throws XFieldUnableToConstruct if the text is not a valid POS data code.
	 */
	public PosDataCode(String text) throws XFieldUnableToConstruct
	{
		int len = text.length();
		// The buffer takes the text's own length, so checking that length is left to
		// ValidatorPosDataCode.
		data = new byte[len];
		// Each char is stored as its low eight bits; no charset is applied.
		text.getBytes(0, len, data, 0);

		if (!ValidatorPosDataCode.isValid(data))
		{
			throw new XFieldUnableToConstruct("PosDataCode(String)", data);
		}
	}

	public final String toString()
	{
		// The four-argument String constructor uses 0 as the high byte of each char, so each
		// stored byte reads back as the char it came from; 15 covers the whole field.
		return new String(data, 0, 0, 15);
	}

	public final String getCardDataInputCapability()
	{
		return new String(data, 0, 0, 1);
	}

	public final String getCardPresent()
	{
		// Card present sits after cardholder present, at offset 5.
		return new String(data, 0, 5, 1);
	}

	public final String getCardholderPresent()
	{
		return new String(data, 0, 4, 1);
	}

	public final String getCardDataInputMode()
	{
		return new String(data, 0, 6, 1);
	}

	/**
	 * Sets the card data input mode; the value must be one digit.
	 */
	public final void putCardDataInputMode(String value) throws XFieldUnableToPutSubfield
	{
		putDigit(6, "CardDataInputMode", value);
	}

	public final String getCardholderAuthMethod()
	{
		return new String(data, 0, 7, 1);
	}

	/**
	 * Sets the cardholder authentication method; the value must be one digit.
	 */
	public final void putCardholderAuthMethod(String value) throws XFieldUnableToPutSubfield
	{
		putDigit(7, "CardholderAuthMethod", value);
	}

	public final String getTerminalType()
	{
		// Terminal type is the last two bytes, offsets 13 and 14.
		return new String(data, 0, 13, 2);
	}

	final byte[] getData()
	{
		return data;
	}

	/**
	 * The value is checked before it is stored, so a rejected value leaves the field unchanged.
	 */
	private void putDigit(int offset, String subfield_name, String value) throws XFieldUnableToPutSubfield
	{
		if (value == null || value.length() != 1 || !Validator.isValidN(value))
		{
			throw new XFieldUnableToPutSubfield(this, subfield_name, value);
		}

		// The buffer is written in place, so an array handed to the package-private constructor
		// changes with it.
		value.getBytes(0, 1, data, offset);
	}
}
