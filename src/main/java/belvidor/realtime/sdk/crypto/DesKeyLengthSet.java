/*
 * Names which DES key lengths are acceptable, as shared EnumType constants resolved by stored
 * name, by cryptogram length or from a single DesKeyLength. Each lookup returns INVALID instead of
 * null for input it does not recognise, so callers can compare results against the constants
 * directly.
 */
package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.EnumType;

public class DesKeyLengthSet
extends EnumType
{
	public static final DesKeyLengthSet INVALID          = new DesKeyLengthSet("INVALID");
	public static final DesKeyLengthSet NONE             = new DesKeyLengthSet("None");
	public static final DesKeyLengthSet ONLY_SINGLE      = new DesKeyLengthSet("Only SINGLE");
	public static final DesKeyLengthSet ONLY_DOUBLE      = new DesKeyLengthSet("Only DOUBLE");
	public static final DesKeyLengthSet ONLY_TRIPLE      = new DesKeyLengthSet("Only TRIPLE");
	public static final DesKeyLengthSet SINGLE_OR_DOUBLE = new DesKeyLengthSet("SINGLE or DOUBLE");
	public static final DesKeyLengthSet SINGLE_OR_TRIPLE = new DesKeyLengthSet("SINGLE or TRIPLE");
	public static final DesKeyLengthSet DOUBLE_OR_TRIPLE = new DesKeyLengthSet("DOUBLE or TRIPLE");

/***
 * Private no-argument constructor; the class provides a set of
 * instantiated values instead.
 */
	private DesKeyLengthSet ()
	{
		super(null);
	}


	protected DesKeyLengthSet(String value)
	{
		super(value);
	}


	public static DesKeyLengthSet getFromValue(String value)
	{
		DesKeyLengthSet element = (DesKeyLengthSet)getFromValue(DesKeyLengthSet.class, value);

		if (element == null)
		{
			return INVALID;
		}
		else
		{
			return element;
		}
	}


	public static DesKeyLengthSet getFromCryptogram(String cryptogram)
	{
		// A null cryptogram means no key is present, so this returns NONE, unlike
		// DesKeyLength.getFromCryptogram, which returns INVALID for null.
		if (cryptogram == null)
		{
			return NONE;
		}
		else
		{
			// Each length maps only to an ONLY_ set; the OR combinations are never produced here.
			switch (cryptogram.length())
			{
			case 16:
				return ONLY_SINGLE;
			case 32:
				return ONLY_DOUBLE;
			case 48:
				return ONLY_TRIPLE;
			default:
				return INVALID;
			}
		}
	}


	/**
	 * Matches on the stored value strings rather than on references; a null key_length throws
	 * NullPointerException, and INVALID maps to INVALID.
	 */
	public static DesKeyLengthSet getFromKeyLength(DesKeyLength key_length)
	{
		if (key_length.getValue().equals(DesKeyLength.SINGLE.getValue()))
		{
			return ONLY_SINGLE;
		}
		else if (key_length.getValue().equals(DesKeyLength.DOUBLE.getValue()))
		{
			return ONLY_DOUBLE;
		}
		else if (key_length.getValue().equals(DesKeyLength.TRIPLE.getValue()))
		{
			return ONLY_TRIPLE;
		}
		else
		{
			return INVALID;
		}
	}

}
