package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.EnumType;

/**
 * Usage of the HMAC key
 * 
 */
public class HmackUsage extends EnumType
{
	/** Key used to generate keyed hashes only */
	public static HmackUsage GENERATE = new HmackUsage("GENERATE");

	/** Key used to verify keyed hashes only */
	public static HmackUsage VERIFY= new HmackUsage("VERIFY");

	/** Key used to generate and verify keyed hashes */
	public static HmackUsage GENERATE_AND_VERIFY = new HmackUsage("GENERATE_AND_VERIFY");
	
	/**
	 * Invalid value
	 */
	public static HmackUsage INVALID = new HmackUsage("INVALID");

	/**
	 * Constructor, only allow deriving sub-classes to instantiate
	 */
	protected HmackUsage(String value)
	{
		super(value);
	}

	/** 
	 * Get a {@link HmackUsage} enum type based on its string value
	 */
	public static HmackUsage getFromValue(String value)
	{
		// Any value other than the three usage names maps to INVALID.
		HmackUsage element = (HmackUsage) getFromValue(HmackUsage.class, value);

		if (element == null)
			return HmackUsage.INVALID;
		else
			return element;
	}
}
