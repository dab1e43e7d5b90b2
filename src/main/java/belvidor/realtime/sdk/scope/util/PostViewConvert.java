package belvidor.realtime.sdk.scope.util;

import java.util.Calendar;

/**
 * All int conversions here are least significant byte first, matching the length field of
 * TlvField.
 */
public class PostViewConvert
{
	/**
	 * Convert an int to a 4-byte data buffer
	 * 
	 * @param to_convert IN - number to convert
	 * @return byte[] - the 4-byte data buffer representation
	 */
	public static byte[] fromIntToData(int to_convert)
	{
		return fromIntToData(0, to_convert, new byte[4]);
	}

	/**
	 * Convert an int to a 4-byte data buffer
	 * 
	 * @param to_convert IN - number to convert
	 * @param data_array OUT - data buffer to pack
	 * @return byte[] - the 4-byte data buffer representation
	 */
	public static byte[] fromIntToData(int offset, int to_convert, byte[] data_array)
	{
		// put least significant byte first (C)
		data_array[offset++] = (byte) (to_convert & 0xFF);
		// The array is filled in place and needs four bytes from offset. For example, 258 is
		// written as 02 01 00 00, and fromDataToInt reverses this.
		data_array[offset++] = (byte) ((to_convert >> 8) & 0xFF);
		data_array[offset++] = (byte) ((to_convert >> 16) & 0xFF);
		data_array[offset++] = (byte) ((to_convert >> 24) & 0xFF);

		return data_array;
	}

	/**
	 * Convert a 4-byte buffer to an int.
	 * 
	 * @param data IN - data buffer to translate
	 * @return int
	 */
	public static int fromDataToInt(byte[] data, int offset)
	{
		// get least significant byte first (C)
		return (data[offset++] & 0xFF) | ((data[offset++] & 0xFF) << 8) | ((data[offset++] & 0xFF) << 16) | ((data[offset++] & 0xFF) << 24);
	}

	/**
	 * Convert a Calendar object to a day of week in String format. 
	 * 
	 * @param cal - Calendar object to convert
	 * @return String
	 */
	public static String toDayOfWeekStringFromCalendar(Calendar cal)
	{
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
		// The names are fixed English strings whatever the locale. "NONEDAY" is returned only for
		// a value outside SUNDAY through SATURDAY.
		if (day_of_week == Calendar.SUNDAY)
			return "SUNDAY";
		else if (day_of_week == Calendar.MONDAY)
			return "MONDAY";
		else if (day_of_week == Calendar.TUESDAY)
			return "TUESDAY";
		else if (day_of_week == Calendar.WEDNESDAY)
			return "WEDNESDAY";
		else if (day_of_week == Calendar.THURSDAY)
			return "THURSDAY";
		else if (day_of_week == Calendar.FRIDAY)
			return "FRIDAY";
		else if (day_of_week == Calendar.SATURDAY)
			return "SATURDAY";
		else
			return "NONEDAY";
	}
}
