package belvidor.realtime.sdk.util.convert;

/**
 * Base 64 encoding and decoding (RFC 2045 alphabet, with '=' padding).
 */
public final class Base64
{
	/** The number of characters on each line of encoded text that is split into lines. */
	private static final int LINE_LENGTH = 64;

	private Base64()
	{
	}

	/**
	 * Encodes the data as one line of base 64 text.
	 */
	public static String byteArrayToBase64(byte[] data)
	{
		return byteArrayToBase64(data, false);
	}

	/**
	 * Encodes the data as base 64 text.
	 *
	 * @param data the data to encode.
	 * @param line_breaks true to split the text into lines of 64 characters, each line (the last
	 *            one included) ending with a new-line, as in PEM armour; false for one line
	 *            without a new-line.
	 */
	public static String byteArrayToBase64(byte[] data, boolean line_breaks)
	{
		String encoded = java.util.Base64.getEncoder().encodeToString(data);
		if (!line_breaks)
		{
			return encoded;
		}

		// Sized for one new-line per full line plus the last one. For 100 bytes: 136 characters,
		// 136 / 64 = 2, plus 1 gives 139, which is exact for lines of 64, 64 and 8.
		StringBuilder result = new StringBuilder(encoded.length() + encoded.length() / LINE_LENGTH + 1);
		// Empty data gives an empty string with no new-line, since the loop never runs.
		for (int pos = 0; pos < encoded.length(); pos += LINE_LENGTH)
		{
			result.append(encoded, pos, Math.min(pos + LINE_LENGTH, encoded.length()));
			result.append('\n');
		}
		return result.toString();
	}

	/**
	 * Decodes base 64 text. Line breaks and other characters outside the base 64 alphabet are
	 * skipped, so text split into lines is accepted.
	 *
	 * @throws IllegalArgumentException if the text is not valid base 64.
	 */
	public static byte[] base64ToByteArray(String base64)
	{
		// The MIME decoder skips characters outside the alphabet, which is how line breaks are
		// accepted.
		return java.util.Base64.getMimeDecoder().decode(base64);
	}
}
