package belvidor.realtime.sdk.util.convert;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * Conversion of amounts and counts to and from fixed-length strings of digits, as carried in
 * ISO 8583 amount fields. The strings hold the magnitude only; the sign travels separately.
 */
public final class AmountFormat
{
	private AmountFormat()
	{
	}

	/**
	 * Returns the magnitude of the amount as a string of exactly <code>length</code> digits,
	 * padded on the left with zeros. For example toString(-1234, 8) gives "00001234".
	 *
	 * @throws XInvalidParameter if the magnitude has more than <code>length</code> digits.
	 */
	public static String toString(long amount, int length)
	{
		// The sign is dropped here; it is carried outside the field.
		String digits = Long.toString(Math.abs(amount));
		if (digits.length() > length)
		{
			// It throws instead of truncating, because cutting digits would change the amount.
			throw new XInvalidParameter(AmountFormat.class.getName() + ".toString", "amount", digits + " (more than " + length + " digits)");
		}
		return Pack.resize(digits, length, '0', false);
	}

	/**
	 * Returns the whole part of the magnitude of the amount as a string of exactly
	 * <code>length</code> digits, padded on the left with zeros. Any fraction is dropped, so
	 * 1234.9 with length 6 gives "001234".
	 *
	 * @throws XInvalidParameter if the magnitude has more than <code>length</code> digits.
	 */
	public static String toString(double amount, int length)
	{
		// The cast drops the fraction toward zero; NaN gives 0, and magnitudes beyond the long
		// range become Long.MAX_VALUE, which has 19 digits.
		return toString((long) Math.abs(amount), length);
	}

	/**
	 * Returns the value of a string of digits, for example 1234 for "000001234".
	 *
	 * @throws NumberFormatException if the string is not a number.
	 */
	public static long toLong(String amount)
	{
		return Long.parseLong(amount);
	}
}
