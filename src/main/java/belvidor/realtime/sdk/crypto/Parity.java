package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.EnumType;

/**
 * Enumerated parities of DES keys. The parity of a key is part of its configuration; the key
 * values themselves are adjusted and checked by the HSM, which reports a wrong parity as an
 * error (see {@link XKeyParityError}).
 */
public class Parity extends EnumType
{
	/** Each byte of the key has an odd number of set bits. */
	public static final Parity ODD  = new Parity("ODD");
	/** Each byte of the key has an even number of set bits. */
	public static final Parity EVEN = new Parity("EVEN");
	/** The key is not adjusted for parity. */
	public static final Parity NONE = new Parity("NONE");

	/**
	 * Protected constructor to be called by static sub-types only.
	 */
	protected Parity(String value)
	{
		// Each constant passes its own field name as its value, so ODD carries "ODD". Being
		// protected, this is reachable only from this class, its subclasses and its package.
		super(value);
	}
}
