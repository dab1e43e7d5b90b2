package belvidor.realtime.sdk.message;

/**
 * Factory for the standard field validators, and static checks of byte ranges and strings
 * against the same character classes.
 * <p>
 * The string checks take the low byte of each character, the same way field data is built from
 * strings, so a string passes exactly when the field data made from it would pass. An empty
 * string or range passes; a null string does not.
 *
 * @see belvidor.realtime.sdk.message.IValidator
 */
public class Validator
{
	// =========================================================================
	// Declarations
	// =========================================================================

	/**
	 * The validators hold no per-call state, so one shared instance of each is handed to every
	 * caller.
	 */
	private static final IValidator V_A    = new ValidatorAlpha();
	private static final IValidator V_AN   = new ValidatorAlphaNumeric();
	private static final IValidator V_ANS  = new ValidatorAlphaNumericSpecial();
	private static final IValidator V_HEX  = new ValidatorHex();
	private static final IValidator V_N    = new ValidatorNumeric();
	private static final IValidator V_NONE = new ValidatorNone();

	// =========================================================================
	// Validator instances
	// =========================================================================

	/** Returns a validator accepting only the letters A-Z and a-z. */
	public static IValidator getA()
	{
		return V_A;
	}

	/** Returns a validator accepting only digits and letters. */
	public static IValidator getAn()
	{
		return V_AN;
	}

	/** Returns a validator accepting every byte except the control bytes 0-31. */
	public static IValidator getAns()
	{
		return V_ANS;
	}

	/** Returns a validator accepting only the hex digits 0-9, A-F and a-f. */
	public static IValidator getHex()
	{
		return V_HEX;
	}

	/** Returns a validator accepting only the digits 0-9. */
	public static IValidator getN()
	{
		return V_N;
	}

	/** Returns the validator for binary fields, which accepts any content. */
	public static IValidator getNone()
	{
		return V_NONE;
	}

	// =========================================================================
	// Range checks
	// =========================================================================

	/** Returns true if the length bytes from offset are all digits. */
	public static boolean isValidN(byte[] data, int offset, int length)
	{
		return ValidatorNumeric.isValid(data, offset, length);
	}

	/** Returns true if the length bytes from offset are all digits or letters. */
	public static boolean isValidAn(byte[] data, int offset, int length)
	{
		return ValidatorAlphaNumeric.isValid(data, offset, length);
	}

	/** Returns true if none of the length bytes from offset is a control byte (0-31). */
	public static boolean isValidAns(byte[] data, int offset, int length)
	{
		return ValidatorAlphaNumericSpecial.isValid(data, offset, length);
	}

	/** Returns true if the length bytes from offset are all hex digits. */
	public static boolean isValidHex(byte[] data, int offset, int length)
	{
		return ValidatorHex.isValid(data, offset, length);
	}

	/**
	 * Returns true if the length bytes from offset are either all letters or all digits, as in a
	 * currency code that may be given as "USD" or as "840".
	 */
	public static boolean isValidAOrN(byte[] data, int offset, int length)
	{
		// Mixed content fails both checks, so "U84" is rejected while "USD" and "840" pass; an
		// empty range passes the letter check alone.
		return ValidatorAlpha.isValid(data, offset, length)
			|| ValidatorNumeric.isValid(data, offset, length);
	}

	/**
	 * Returns true if each of the length bytes from offset equals the given character, e.g. a
	 * subfield that is entirely blank.
	 */
	public static boolean isValidChar(char value, byte[] data, int offset, int length)
	{
		// Only the low byte of value is compared, as with strings. A length of 0 returns true, and
		// a range past the end of data throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < length; ++i)
		{
			// offset is this method's own copy, so advancing it leaves the caller's variable
			// unchanged.
			if (data[offset++] != (byte)value) { return false; }
		}

		return true;
	}

	// =========================================================================
	// String checks
	// =========================================================================

	/** Returns true if the string is not null and holds only digits. */
	public static boolean isValidN(String value)
	{
		// A null string gives null data and so false; an empty string gives a zero-length array
		// and so true.
		byte[] data = getData(value);
		return data != null && isValidN(data, 0, data.length);
	}

	/** Returns true if the string is not null and holds only digits and letters. */
	public static boolean isValidAn(String value)
	{
		byte[] data = getData(value);
		return data != null && isValidAn(data, 0, data.length);
	}

	/** Returns true if the string is not null and holds no control characters. */
	public static boolean isValidAns(String value)
	{
		byte[] data = getData(value);
		return data != null && isValidAns(data, 0, data.length);
	}

	/** Returns true if the string is not null and holds only hex digits. */
	public static boolean isValidHex(String value)
	{
		byte[] data = getData(value);
		return data != null && isValidHex(data, 0, data.length);
	}

	// =========================================================================
	// Private methods
	// =========================================================================

	/**
	 * One byte per character, the low byte of each, as field data is built from strings.
	 */
	private static byte[] getData(String value)
	{
		// Null is kept apart from empty so the string checks can reject null while passing "".
		if (value == null)
		{
			return null;
		}

		int len = value.length();
		byte[] data = new byte[len];
		// This form of String.getBytes drops the high byte of each character and uses no charset.
		// One character always yields one byte, so U+0141 becomes 0x41, the letter A.
		value.getBytes(0, len, data, 0);
		return data;
	}
}
