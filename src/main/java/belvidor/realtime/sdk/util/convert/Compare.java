package belvidor.realtime.sdk.util.convert;

import java.util.Arrays;

/**
 * Comparisons that also accept null values.
 */
public final class Compare
{
	private Compare()
	{
	}

	/**
	 * Returns true if both objects are null, or if both are set and equal.
	 */
	public static boolean areEqualObjects(Object a, Object b)
	{
		if (a == null)
		{
			return b == null;
		}
		// By the equals contract, a set object is never equal to null, so a set a with a null b
		// gives false.
		return a.equals(b);
	}

	/**
	 * Returns true if both arrays are null, or if both are set and hold the same bytes.
	 */
	public static boolean isEqualData(byte[] a, byte[] b)
	{
		// Arrays.equals also treats two null arrays as equal and one null array as unequal.
		return Arrays.equals(a, b);
	}
}
