package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.EnumType;

/**
 * Enumerated type describing supported DES key formats.
 */
public class DesKeyType extends EnumType {
	/**
	 * The string passed to each constructor is the value getFromValue matches on, so changing it
	 * changes which inputs parse to this constant.
	 */
	public final static DesKeyType	CUSTOM = new DesKeyType("CUSTOM");
	public final static DesKeyType	INVALID = new DesKeyType("INVALID");
	public final static DesKeyType	KEK	= new DesKeyType("KEK");
	public final static DesKeyType	KWA	= new DesKeyType("KWA");
	public final static DesKeyType	KWP = new DesKeyType("KWP");
	public final static DesKeyType	KVP	= new DesKeyType("KVP");
	public final static DesKeyType	KST = new DesKeyType("KST");
	public final static DesKeyType	KVC = new DesKeyType("KVC");
	public final static DesKeyType	BDK = new DesKeyType("BDK");
	public final static DesKeyType	CAK = new DesKeyType("CAK");
	public final static DesKeyType	IPEK = new DesKeyType("IPEK");
	public final static DesKeyType	EMK = new DesKeyType("EMK");
	public final static DesKeyType	ECK = new DesKeyType("ECK");
	
	/**
	 * Constructor.
	 * 
	 * @param	value	The key type.
	 */
	protected DesKeyType(final String value) {
		super(value);
	}
	
	/**
	 * Returns the appropriate <code>DesKeyType</code> instance from the specified
	 * string.
	 *
	 * @param	value	The key type from which to derive the instance.
	 * 
	 * @return The enum type corresponding to the specified <code>value</code>.
	 */
	public static DesKeyType getFromValue(final String value) {
		// An unknown key type string maps to INVALID, never to null.
		DesKeyType	element = (DesKeyType)getFromValue(DesKeyType.class, value);
		
		if (element == null) {
			return(INVALID);
		}
		return(element);
	}
}
