package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.util.EnumType;

/**
 * The Key Schemes
 * <ul>
 * <li>FIELD(1) Z</li>
 * <li>FIELD(1) X</li>
 * <li>FIELD(1) Y</li>
 * </ul>
 */
public class KeyScheme extends EnumType {

	/** "INVALID" */
	public static final KeyScheme INVALID         = new KeyScheme("INVALID");   
	/** "Z" */
	public static final KeyScheme ANSI_SINGLE     = new KeyScheme("Z");   
	/** "X" */
	public static final KeyScheme ANSI_DOUBLE     = new KeyScheme("X");     
	/** "Y" */
	public static final KeyScheme ANSI_TRIPLE     = new KeyScheme("Y");    
	/** "U" */
	public static final KeyScheme VARIANT_DOUBLE  = new KeyScheme("U");    
	/** "T" */
	public static final KeyScheme VARIANT_TRIPLE  = new KeyScheme("T");    
	/** "S" */
	public static final KeyScheme THALES_KEY_BLOCK  = new KeyScheme("S");    
	/** "R" */
	public static final KeyScheme TR_31_KEY_BLOCK  = new KeyScheme("R");    
	
	/**
	 * Get a KeyScheme object from short name
	 * @param key_scheme short name
	 * @return KeyScheme
	 */
	static public KeyScheme getFromValue(String key_scheme) {
		// Any short name not registered by one of the constants above yields null from the lookup,
		// including null input.
		KeyScheme e = (KeyScheme)EnumType.getFromValue(KeyScheme.class, key_scheme);
		// Unknown names map to INVALID rather than null, so callers can compare against a constant
		// without a null check.
		if (e == null) {
			return INVALID;
		} else {
			return e;
		}
	}
	
	/**
	 * Create a KeyScheme object from short name
	 * @param key_scheme short name
	 */
	protected KeyScheme(String key_scheme) {
		// The short name passed here is the value the lookup in getFromValue matches against, so
		// each constant needs a distinct name.
		super(key_scheme);
	}
}
