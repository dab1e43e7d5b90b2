package belvidor.realtime.sdk.util.convert;

import java.util.ArrayList;

/**
 * Packing of strings and byte arrays into fixed-size fields: padding, truncation, stripping of
 * padding, sub-arrays and splitting of delimited strings.
 * <p>
 * The <code>left_justify</code> flag gives the side on which the value stands. A left-justified
 * value keeps its first character at the start and is padded, truncated or stripped on the
 * right; a right-justified value (<code>left_justify</code> false) is handled on the left. For
 * example resize("4", 2, '0', false) gives "04" and resize("1", 3, '0', true) gives "100".
 */
public final class Pack
{
	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private Pack()
	{
	}

	/**
	 * Pads or truncates a string to exactly <code>length</code> characters.
	 *
	 * @param str the value, not null.
	 * @param length the size of the result.
	 * @param pad_char the character that fills up a shorter value.
	 * @param left_justify true to keep the value at the start (pad or cut on the right), false to
	 *            keep it at the end (pad or cut on the left).
	 * @return the resized string.
	 */
	public static String resize(String str, int length, char pad_char, boolean left_justify)
	{
		int str_length = str.length();

		// A string of the right length is returned as it is, without a copy.
		if (str_length == length)
		{
			return str;
		}
		if (str_length > length)
		{
			// Truncation keeps the justified side, so resize("12345", 3, '0', false) gives "345".
			return left_justify ? str.substring(0, length) : str.substring(str_length - length);
		}

		StringBuilder result = new StringBuilder(length);
		if (left_justify)
		{
			result.append(str);
		}
		for (int i = str_length; i < length; i++)
		{
			result.append(pad_char);
		}
		if (!left_justify)
		{
			result.append(str);
		}
		return result.toString();
	}

	/**
	 * Pads or truncates a byte array to exactly <code>length</code> bytes, in the same way as
	 * {@link #resize(String, int, char, boolean)}. A new array is always returned.
	 */
	public static byte[] resizeData(byte[] data, int length, byte pad_char, boolean left_justify)
	{
		byte[] result = new byte[length];
		// The copied part is the overlap. Right-justified, {1,2,3} resized to 2 gives {2,3}, and
		// resized to 5 gives {p,p,1,2,3}.
		int copy_length = Math.min(data.length, length);
		int pad_length = length - copy_length;

		if (left_justify)
		{
			System.arraycopy(data, 0, result, 0, copy_length);
			for (int i = copy_length; i < length; i++)
			{
				result[i] = pad_char;
			}
		}
		else
		{
			for (int i = 0; i < pad_length; i++)
			{
				result[i] = pad_char;
			}
			System.arraycopy(data, data.length - copy_length, result, pad_length, copy_length);
		}
		return result;
	}

	/**
	 * Removes padding characters from the pad side of a string, leaving at least
	 * <code>min_length</code> characters. For example strip("0202", '0', false, 1) gives "202"
	 * and strip("0000", '0', false, 1) gives "0".
	 *
	 * @param str the padded value, not null.
	 * @param pad_char the padding character.
	 * @param left_justify true if the value is left-justified (padding is stripped from the
	 *            right), false if it is right-justified (padding is stripped from the left).
	 * @param min_length the shortest result that stripping may leave.
	 * @return the stripped string.
	 */
	public static String strip(String str, char pad_char, boolean left_justify, int min_length)
	{
		int start = 0;
		int end = str.length();

		if (left_justify)
		{
			// Stripping stops at min_length, so an all-padding value keeps that many characters.
			// With min_length 0, strip("0000", '0', false, 0) gives "".
			while (end - start > min_length && str.charAt(end - 1) == pad_char)
			{
				end--;
			}
		}
		else
		{
			while (end - start > min_length && str.charAt(start) == pad_char)
			{
				start++;
			}
		}
		return str.substring(start, end);
	}

	/**
	 * Removes padding bytes from the pad side of a byte array, in the same way as
	 * {@link #strip(String, char, boolean, int)}. A new array is always returned.
	 */
	public static byte[] stripData(byte[] data, byte pad_char, boolean left_justify, int min_length)
	{
		int start = 0;
		int end = data.length;

		if (left_justify)
		{
			while (end - start > min_length && data[end - 1] == pad_char)
			{
				end--;
			}
		}
		else
		{
			while (end - start > min_length && data[start] == pad_char)
			{
				start++;
			}
		}
		// A copy is made even when nothing was stripped.
		return getData(data, start, end - start);
	}

	/**
	 * Returns a copy of <code>length</code> bytes of <code>data</code>, starting at
	 * <code>offset</code>.
	 */
	public static byte[] getData(byte[] data, int offset, int length)
	{
		byte[] result = new byte[length];
		// An offset and length reaching past the end of data throw IndexOutOfBoundsException.
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	/**
	 * Copies all of <code>data</code> into <code>dest</code>, starting at <code>offset</code>.
	 */
	public static void putData(byte[] data, byte[] dest, int offset)
	{
		// dest must have room for data.length bytes from offset, or IndexOutOfBoundsException is
		// thrown.
		System.arraycopy(data, 0, dest, offset, data.length);
	}

	/**
	 * Splits a string at every occurrence of the delimiter. Empty parts are kept, so "a,,b" gives
	 * {"a", "", "b"}, and a string without a delimiter gives a single part.
	 */
	public static String[] split(String str, char delimiter)
	{
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int pos;

		// Unlike String.split, trailing empty parts are kept, so "a," gives {"a", ""} and "" gives
		// {""}.
		while ((pos = str.indexOf(delimiter, start)) != -1)
		{
			parts.add(str.substring(start, pos));
			start = pos + 1;
		}
		parts.add(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Splits a command line into its parameters. Parameters are separated by white space; a part
	 * in double quotes may contain white space and is taken without its quotes, so
	 * <code>run "a b" c</code> gives {"run", "a b", "c"}.
	 */
	public static String[] splitParams(String str)
	{
		ArrayList<String> params = new ArrayList<String>();
		StringBuilder param = new StringBuilder();
		boolean in_param = false;
		boolean in_quotes = false;

		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);

			// The quote character itself is never kept. Setting in_param lets "" give an empty
			// parameter.
			if (c == '"')
			{
				in_quotes = !in_quotes;
				in_param = true;
			}
			else if (!in_quotes && Character.isWhitespace(c))
			{
				// Only the first white-space character after a parameter ends it, so runs of white
				// space add no empty parameters.
				if (in_param)
				{
					params.add(param.toString());
					param.setLength(0);
					in_param = false;
				}
			}
			else
			{
				param.append(c);
				in_param = true;
			}
		}
		// The last parameter has no white space after it. An unclosed quote makes it take the rest
		// of the line.
		if (in_param)
		{
			params.add(param.toString());
		}
		return params.toArray(new String[params.size()]);
	}
}
