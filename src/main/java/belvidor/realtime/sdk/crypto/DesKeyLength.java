/*
 * Maps DES key lengths to shared EnumType constants, which are looked up either by their stored
 * name or by the character length of a key cryptogram. Any unknown name, a null cryptogram or an
 * unexpected length yields INVALID rather than null.
 */
package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.EnumType;

public class DesKeyLength
extends EnumType
{
	public static final DesKeyLength INVALID = new DesKeyLength("INVALID");
	public static final DesKeyLength SINGLE = new DesKeyLength("SINGLE");
	public static final DesKeyLength DOUBLE = new DesKeyLength("DOUBLE");
	public static final DesKeyLength TRIPLE = new DesKeyLength("TRIPLE");
	
/***
 * Private no-argument constructor; the class provides a set of
 * instantiated values instead.
 */
	private DesKeyLength ()
	{
		super(null);
	}

	protected DesKeyLength(String value)
	{
		super(value);
	}
	
	
	public static DesKeyLength getFromValue(String value)
	{
		DesKeyLength element = (DesKeyLength) getFromValue(DesKeyLength.class, value);
		
		if (element == null)
		{
			return INVALID;
		}
		else
		{
			return element;
		}
	}
	
	
	public static DesKeyLength getFromCryptogram(String cryptogram)
	{
		if (cryptogram == null)
		{
			return INVALID;
		}
		else
		{
			// Sixteen characters map to SINGLE, 32 to DOUBLE and 48 to TRIPLE; a 33-character
			// string falls through to INVALID.
			switch (cryptogram.length())
			{
				case 16 : return SINGLE;
				case 32 : return DOUBLE;
				case 48 : return TRIPLE;
				default : return INVALID;
			}
		}
	}
	
	
}
