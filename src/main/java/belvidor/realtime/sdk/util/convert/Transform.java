package belvidor.realtime.sdk.util.convert;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Transformations between strings and byte arrays and between representations of data: binary,
 * hexadecimal, base 32, ASCII and EBCDIC.
 * <p>
 * Strings that hold binary data ("bin" strings) carry one byte per character, the character
 * code being the byte value (0 to 255), so {@link #getData(String)} and
 * {@link #getString(byte[])} convert without loss. Hexadecimal output is in upper case.
 */
public final class Transform
{
	/** The character encodings in which bytes can be read as a string. */
	public enum Encoding
	{
		/** One byte per character, the character code being the byte value. */
		ASCII_8_BIT(StandardCharsets.ISO_8859_1);

		/**
		 * The charset used by getString(byte[], Encoding).
		 */
		private final Charset charset;

		private Encoding(Charset charset)
		{
			this.charset = charset;
		}
	}

	/** The representations between which {@link Transform#represent} converts. */
	public enum Representation
	{
		/** One character per byte. */
		BINARY,
		/** Two hexadecimal characters per byte. */
		HEX
	}

	/**
	 * Upper case hex digits, indexed by a 4-bit value from 0 to 15.
	 */
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/** The base 32 alphabet with the extended hex digits, as in RFC 4648 ("base32hex"). */
	private static final String BASE32_DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUV";

	/** EBCDIC code page 037, which maps every byte value one to one. */
	private static final Charset EBCDIC = Charset.forName("IBM037");

	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private Transform()
	{
	}

	/**
	 * Returns the bytes of a string, one byte per character.
	 */
	public static byte[] getData(String str)
	{
		// A character above 255 has no ISO 8859-1 byte and is encoded as '?'.
		return str.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Returns the string of a byte array, one character per byte.
	 */
	public static String getString(byte[] data)
	{
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Returns the string of a byte array read in the given encoding.
	 */
	public static String getString(byte[] data, Encoding encoding)
	{
		return new String(data, encoding.charset);
	}

	/**
	 * Converts a string from one representation to another, for example a binary string to its
	 * hexadecimal form.
	 */
	public static String represent(String str, Representation from, Representation to)
	{
		if (from == to)
		{
			return str;
		}
		// Any other pair of different representations is HEX to BINARY.
		if (from == Representation.BINARY)
		{
			return fromBinToHex(str);
		}
		return fromHexToBin(str);
	}

	/**
	 * Converts a binary string to hexadecimal, for example "\u0012\u00AB" to "12AB".
	 */
	public static String fromBinToHex(String bin)
	{
		return getString(fromBinDataToHexData(getData(bin)));
	}

	/**
	 * Converts a hexadecimal string to binary, for example "12AB" to "\u0012\u00AB".
	 *
	 * @throws NumberFormatException if the string holds a character that is not a hex digit.
	 */
	public static String fromHexToBin(String hex)
	{
		return getString(fromHexStringToHexData(hex));
	}

	/**
	 * Converts binary data to its hexadecimal characters, for example {0x12, 0xAB} to the bytes
	 * of "12AB".
	 */
	public static byte[] fromBinDataToHexData(byte[] data)
	{
		byte[] hex = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			// Shifting a negative byte right brings in sign bits, which the mask removes. 0xAB is
			// -85, -85 >> 4 is -6, and -6 & 0x0F is 0x0A.
			hex[2 * i] = (byte) HEX_DIGITS[(data[i] >> 4) & 0x0F];
			hex[2 * i + 1] = (byte) HEX_DIGITS[data[i] & 0x0F];
		}
		return hex;
	}

	/**
	 * Converts hexadecimal characters to the binary data they stand for, for example the bytes of
	 * "12AB" to {0x12, 0xAB}.
	 *
	 * @throws NumberFormatException if the data holds a character that is not a hex digit.
	 */
	public static byte[] fromHexDataToBinData(byte[] hex)
	{
		return fromHexStringToHexData(getString(hex));
	}

	/**
	 * Converts a hexadecimal string to the binary data it stands for, for example "12AB" to
	 * {0x12, 0xAB}. Upper and lower case digits are accepted. A string of odd length is read as
	 * a number, with a leading zero digit, so "ABC" gives {0x0A, 0xBC}.
	 *
	 * @throws NumberFormatException if the string holds a character that is not a hex digit.
	 */
	public static byte[] fromHexStringToHexData(String hex)
	{
		int hex_length = hex.length();
		// The division rounds up, so 3 digits give 2 bytes and an empty string gives an empty
		// array.
		byte[] data = new byte[(hex_length + 1) / 2];
		// With an odd length the first byte takes only one digit.
		int pos = hex_length - (data.length * 2);

		for (int i = 0; i < data.length; i++, pos += 2)
		{
			// pos is -1 only on the first pass with an odd length. For "ABC" the passes give 0x0A
			// and then 0xBC.
			int high = (pos < 0) ? 0 : hexDigit(hex, pos);
			data[i] = (byte) ((high << 4) | hexDigit(hex, pos + 1));
		}
		return data;
	}

	/**
	 * Converts binary data to a base 32 string ("base32hex" digits 0-9 and A-V, five bits per
	 * character, no padding), so 16 bytes give 26 characters.
	 */
	public static String fromHexDataToBase32String(byte[] data)
	{
		// The capacity is ceil(bits / 5): 16 bytes are 128 bits, and (128 + 4) / 5 gives 26.
		StringBuilder result = new StringBuilder((data.length * 8 + 4) / 5);
		int buffer = 0;
		int bits = 0;

		for (int i = 0; i < data.length; i++)
		{
			// Bits shifted out of the top of the int are lost, which does no harm. At most 12 low
			// bits are ever read, and the 0x1F mask keeps only the 5 wanted.
			buffer = (buffer << 8) | (data[i] & 0xFF);
			bits += 8;
			while (bits >= 5)
			{
				bits -= 5;
				result.append(BASE32_DIGITS.charAt((buffer >> bits) & 0x1F));
			}
		}
		if (bits > 0)
		{
			// The 1 to 4 leftover bits are padded on the right with zeros. One byte gives 8 bits:
			// one digit from the top 5, then the last 3 shifted left by 2.
			result.append(BASE32_DIGITS.charAt((buffer << (5 - bits)) & 0x1F));
		}
		return result.toString();
	}

	/**
	 * Converts a base 32 string made by {@link #fromHexDataToBase32String(byte[])} back to the
	 * binary data. Bits left over after the last whole byte are dropped.
	 *
	 * @throws NumberFormatException if the string holds a character that is not a base 32 digit.
	 */
	public static byte[] fromBase32StringToHexData(String base32)
	{
		// Only whole bytes are kept: 26 digits are 130 bits, giving 16 bytes with 2 bits dropped.
		byte[] data = new byte[base32.length() * 5 / 8];
		int buffer = 0;
		int bits = 0;
		int pos = 0;

		for (int i = 0; i < base32.length() && pos < data.length; i++)
		{
			// Lower case digits are accepted as well.
			int digit = BASE32_DIGITS.indexOf(Character.toUpperCase(base32.charAt(i)));
			if (digit < 0)
			{
				throw new NumberFormatException("Invalid base 32 character '" + base32.charAt(i) + "' in \"" + base32 + "\"");
			}
			buffer = (buffer << 5) | digit;
			bits += 5;
			if (bits >= 8)
			{
				bits -= 8;
				// The cast keeps the low 8 bits, which are the byte just completed.
				data[pos++] = (byte) (buffer >> bits);
			}
		}
		return data;
	}

	/**
	 * Converts ASCII (ISO 8859-1) data to EBCDIC (code page 037), one byte for one byte.
	 */
	public static byte[] fromAsciiDataToEbcdicData(byte[] data)
	{
		// Each byte is read as an ISO 8859-1 character and then encoded in code page 037.
		return getString(data).getBytes(EBCDIC);
	}

	/**
	 * Converts EBCDIC (code page 037) data to ASCII (ISO 8859-1), one byte for one byte.
	 */
	public static byte[] fromEbcdicDataToAsciiData(byte[] data)
	{
		return getData(new String(data, EBCDIC));
	}

	private static int hexDigit(String hex, int pos)
	{
		// Character.digit returns -1 for anything that is not a hex digit in either case.
		int digit = Character.digit(hex.charAt(pos), 16);
		if (digit < 0)
		{
			throw new NumberFormatException("Invalid hex character '" + hex.charAt(pos) + "' in \"" + hex + "\"");
		}
		return digit;
	}
}
