package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.EnumType;

/**
 * Supported hash algorithms HMAC's
 *  
 */
public class HmackHashAlgorithm extends EnumType
{
	/**
	 * Corresponds to standard SHA-1
	 */
	public static HmackHashAlgorithm SHA_1 = new HmackHashAlgorithm("SHA-1");

	/**
	 * Corresponds to standard SHA-224
	 */
	public static HmackHashAlgorithm SHA_224 = new HmackHashAlgorithm("SHA-224");

	/**
	 * Corresponds to standard SHA-256
	 */
	public static HmackHashAlgorithm SHA_256 = new HmackHashAlgorithm("SHA-256");

	/**
	 * Corresponds to standard SHA-384
	 */
	public static HmackHashAlgorithm SHA_384 = new HmackHashAlgorithm("SHA-384");

	/**
	 * Corresponds to standard SHA-512
	 */
	public static HmackHashAlgorithm SHA_512 = new HmackHashAlgorithm("SHA-512");
	
	/**
	 * Invalid value
	 */
	public static HmackHashAlgorithm INVALID = new HmackHashAlgorithm("INVALID");

	/**
	 * Constructor, only allow deriving sub-classes to instantiate
	 */
	protected HmackHashAlgorithm(String value)
	{
		super(value);
	}

	/** 
	 * Get a {@link HmackHashAlgorithm} enum type based on its string value
	 */
	public static HmackHashAlgorithm getFromValue(String value)
	{
		// Unknown or null values map to INVALID instead of null, so callers must test for INVALID
		// rather than null.
		HmackHashAlgorithm element = (HmackHashAlgorithm) getFromValue(HmackHashAlgorithm.class, value);

		if (element == null)
			return HmackHashAlgorithm.INVALID;
		else
			return element;
	}
}
