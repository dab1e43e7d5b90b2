/*
 * Builds length-prefix formatters, one getter per prefix encoding. The formatter with no prefix is
 * a single shared instance, and every other getter returns a new object on each call.
 */
package belvidor.realtime.sdk.message;

public class LengthFormatter
{
	private static ILengthFormatter LF_NONE = new LengthFormatterNone();

	public static ILengthFormatter getFixed(int length)
	{
		// This one-argument form puts no length bytes in the message at all; it only sets and
		// checks a single fixed length.
		return new LengthFormatterFixed(length);
	}

	public static ILengthFormatter getNone()
	{
		return LF_NONE;
	}

	public static ILengthFormatter getVar(int format_length, int max_length)
	{
		return new LengthFormatterVar(format_length, max_length);
	}

	/**
	 * Unlike the one-argument getFixed, this overload writes indicator_length ASCII digits into
	 * the message, while checkLength still accepts only exactly field_length.
	 */
	public static ILengthFormatter getFixed(int indicator_length, int field_length)
	{
		return new LengthFormatterFixedLengthIndicator(indicator_length, field_length);
	}

	public static ILengthFormatter getVarHex(int format_length, int max_length)
	{
		// Hands radix 16 to LengthFormatterVarRadix; the other variable formatters each have their
		// own class.
		return new LengthFormatterVarRadix(format_length, max_length, 16);
	}

	public static ILengthFormatter getVarBcd(int format_length, int max_length)
	{
		return new LengthFormatterVarBcd(format_length, max_length);
	}

	public static ILengthFormatter getVarBinary(int max_length)
	{
		return new LengthFormatterVarBinary(max_length);
	}
	
	public static ILengthFormatter getVarEbcdic(int format_length, int max_length)
	{
		return new LengthFormatterVarEbcdic(format_length, max_length);
	}

	/**
	 * Method LengthFormatter.getVarExt
	 * 
	 * @param legacy_format_length  The length used when reading data in the legacy format.
	 * @param legacy_max_length     The legacy max available.
	 */
	public static ILengthFormatter getVarExt(int legacy_format_length, int legacy_max_length)
	{
	    return new LengthFormatterVarExt(legacy_format_length, legacy_max_length);
	}  
}
