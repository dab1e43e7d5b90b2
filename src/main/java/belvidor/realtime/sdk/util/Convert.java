package belvidor.realtime.sdk.util;

import java.util.Arrays;
import java.util.Vector;

import belvidor.realtime.sdk.util.convert.AmountFormat;
import belvidor.realtime.sdk.util.convert.Compare;
import belvidor.realtime.sdk.util.convert.Format;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * General conversions between strings, byte arrays, numbers and message types.
 * <p>
 * The packing, transforming and formatting is done by the classes of
 * {@link belvidor.realtime.sdk.util.convert}; this class offers them under its own names.
 * Strings that hold binary data carry one byte per character, and hexadecimal output is in upper
 * case.
 */
public final class Convert
{
	/**
	 * Only static methods; no instances.
	 */
	private Convert()
	{
	}

	// =========================================================================
	// Strings and byte arrays
	// =========================================================================

	/** Returns the bytes of a string, one byte per character. */
	public static byte[] getData(String str)
	{
		return Transform.getData(str);
	}

	/** Returns the bytes of a string, one byte per character. */
	public static byte[] toData(String str)
	{
		return Transform.getData(str);
	}

	/** Returns a copy of <code>length</code> bytes of the data, starting at <code>offset</code>. */
	public static byte[] getData(byte[] data, int offset, int length)
	{
		return Pack.getData(data, offset, length);
	}

	/** Returns the string of a byte array, one character per byte. */
	public static String getString(byte[] data)
	{
		return Transform.getString(data);
	}

	/** Returns the string of a byte array, one character per byte. */
	public static String toString(byte[] data)
	{
		return Transform.getString(data);
	}

	// =========================================================================
	// Hexadecimal
	// =========================================================================

	/** Converts a binary string to hexadecimal, for example "\u0012\u00AB" to "12AB". */
	public static String fromBinToHex(String bin)
	{
		return Transform.fromBinToHex(bin);
	}

	/** Converts a binary string to hexadecimal, for example "\u0012\u00AB" to "12AB". */
	public static String toStringHex(String bin)
	{
		return Transform.fromBinToHex(bin);
	}

	/** Converts binary data to a hexadecimal string, for example {0x12, 0xAB} to "12AB". */
	public static String toStringHex(byte[] data)
	{
		// The bytes of the hex characters are turned back into a string one character per byte, so
		// {0x12, 0xAB} gives "12AB".
		return Transform.getString(Transform.fromBinDataToHexData(data));
	}

	/**
	 * Returns the value as a hexadecimal string of exactly <code>length</code> digits, padded on
	 * the left with zeros, for example toStringHex(0x1D, 2) gives "1D".
	 */
	public static String toStringHex(long value, int length)
	{
		// Negative values come out in two's complement, so -1 gives the sixteen digits
		// "FFFFFFFFFFFFFFFF" before resizing.
		return Pack.resize(Long.toHexString(value).toUpperCase(), length, '0', false);
	}

	/** Converts a hexadecimal string to binary, for example "12AB" to "\u0012\u00AB". */
	public static String fromHexToBin(String hex)
	{
		return Transform.fromHexToBin(hex);
	}

	/** Converts a hexadecimal string to binary, for example "12AB" to "\u0012\u00AB". */
	public static String fromStringHex(String hex)
	{
		return Transform.fromHexToBin(hex);
	}

	/** Converts a hexadecimal string to the binary data it stands for, for example "12AB" to {0x12, 0xAB}. */
	public static byte[] fromHexStringToHexData(String hex)
	{
		return Transform.fromHexStringToHexData(hex);
	}

	/** Converts binary data to its hexadecimal characters, for example {0x12, 0xAB} to the bytes of "12AB". */
	public static byte[] fromBinDataToHexData(byte[] data)
	{
		return Transform.fromBinDataToHexData(data);
	}

	/** Converts hexadecimal characters to the binary data they stand for, for example the bytes of "12AB" to {0x12, 0xAB}. */
	public static byte[] fromHexDataToBinData(byte[] hex)
	{
		return Transform.fromHexDataToBinData(hex);
	}

	/**
	 * Returns the number written in hexadecimal characters in <code>length</code> bytes of the
	 * data, starting at <code>offset</code>; for example the bytes of "0200" at offset 0 with
	 * length 2 give 2.
	 *
	 * @throws NumberFormatException if the bytes are not hex digits.
	 */
	public static long fromDataHex(byte[] data, int offset, int length)
	{
		// Long.parseLong also accepts a leading '+' or '-', so "-1" is read as -1 and not
		// rejected.
		return Long.parseLong(Transform.getString(Pack.getData(data, offset, length)), 16);
	}

	/** Returns a hex dump of the data without indentation, as {@link Format#toHexDump(byte[])}. */
	public static String toStringHexDump(byte[] data)
	{
		return Format.toHexDump(data);
	}

	/** Returns a hex dump of the data with every line indented, as {@link Format#toHexDump(byte[], String)}. */
	public static String fromDataToStringHexDump(byte[] data, String indent)
	{
		return Format.toHexDump(data, indent);
	}

	// =========================================================================
	// Padding and splitting
	// =========================================================================

	/** Pads or truncates a string to exactly <code>length</code> characters, as {@link Pack#resize}. */
	public static String resize(String str, int length, char pad_char, boolean left_justify)
	{
		return Pack.resize(str, length, pad_char, left_justify);
	}

	/** Pads or truncates a string to exactly <code>length</code> characters, as {@link Pack#resize}. */
	public static String toStringPadded(String str, int length, char pad_char, boolean left_justify)
	{
		return Pack.resize(str, length, pad_char, left_justify);
	}

	/** Pads with spaces or truncates a string to exactly <code>length</code> characters, as {@link Pack#resize}. */
	public static String setLength(String str, int length, boolean left_justify)
	{
		return Pack.resize(str, length, ' ', left_justify);
	}

	/** Strips the padding from the pad side of the data, as {@link Pack#stripData}. */
	public static byte[] fromDataPadded(byte[] data, byte pad_char, boolean left_justify, int min_length)
	{
		return Pack.stripData(data, pad_char, left_justify, min_length);
	}

	/**
	 * Splits a string at every occurrence of the delimiter, as {@link Pack#split}, and returns
	 * the parts (strings) in order.
	 */
	public static Vector<String> split(String str, char delimiter)
	{
		// Copied into a new Vector so that the caller may change the result.
		return new Vector<String>(Arrays.asList(Pack.split(str, delimiter)));
	}

	/** Splits a command line into its parameters, as {@link Pack#splitParams}. */
	public static String[] splitParams(String str)
	{
		return Pack.splitParams(str);
	}

	// =========================================================================
	// Numbers
	// =========================================================================

	/**
	 * Returns the value as a decimal string of exactly <code>length</code> digits, padded on the
	 * left with zeros, for example toString(7, 2) gives "07".
	 */
	public static String toString(long value, int length)
	{
		return Pack.resize(Long.toString(value), length, '0', false);
	}

	/**
	 * Returns the value as a decimal string of exactly <code>length</code> digits, padded on the
	 * left with zeros, for example fromLongToString(2, 2) gives "02".
	 */
	public static String fromLongToString(long value, int length)
	{
		return Pack.resize(Long.toString(value), length, '0', false);
	}

	/**
	 * Returns the whole part of the magnitude of the amount as exactly <code>length</code>
	 * digits, padded on the left with zeros.
	 *
	 * @throws XInvalidParameter if the magnitude has more than <code>length</code> digits.
	 */
	public static String fromDoubleToString(double amount, int length)
	{
		return AmountFormat.toString(amount, length);
	}

	/**
	 * Returns the whole part of the magnitude of the amount as a string of at least
	 * <code>length</code> digits, padded on the left with zeros; a length of 0 gives the digits
	 * without padding. For example fromDoubleToUnsignedLongString(-1234.5, 0) gives "1234".
	 */
	public static String fromDoubleToUnsignedLongString(double amount, int length)
	{
		// The cast drops any fraction and Math.abs drops the sign; NaN gives "0", and magnitudes
		// beyond the long range become Long.MAX_VALUE.
		String digits = Long.toString((long) Math.abs(amount));
		// A longer number is returned whole and never cut, unlike fromDoubleToString, which
		// throws; 12345 with length 3 gives "12345".
		if (digits.length() >= length)
		{
			return digits;
		}
		return Pack.resize(digits, length, '0', false);
	}

	/**
	 * Returns the value of a decimal string.
	 *
	 * @throws NumberFormatException if the string is not a number.
	 */
	public static double fromStringToDouble(String str)
	{
		return Double.parseDouble(str);
	}

	/**
	 * Returns the message type string of a message type value, whose hexadecimal digits are the
	 * message type: 0x200 gives "0200".
	 */
	public static String fromIntToMsgType(int msg_type)
	{
		// Integer.toHexString writes lower-case letters, so 0x20A gives "020a", unlike the
		// upper-case toStringHex.
		return Pack.resize(Integer.toHexString(msg_type), 4, '0', false);
	}

	/**
	 * Returns the message type value of a message type string: "0200" gives 0x200.
	 *
	 * @throws NumberFormatException if the string is not a message type.
	 */
	public static int fromMsgTypeToInt(String msg_type)
	{
		// Read in base 16, so "0200" gives 512, which is 0x200.
		return Integer.parseInt(msg_type, 16);
	}

	// =========================================================================
	// Other
	// =========================================================================

	/** Returns true if both objects are null, or if both are set and equal. */
	public static boolean isEqual(Object a, Object b)
	{
		return Compare.areEqualObjects(a, b);
	}

	/** Returns the stack back trace of the throwable, as {@link Format#toStackBackTrace}. */
	public static String toStackBackTrace(Throwable throwable)
	{
		return Format.toStackBackTrace(throwable);
	}
}
