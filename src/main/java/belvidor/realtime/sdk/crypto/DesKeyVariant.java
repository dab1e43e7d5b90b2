package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.EnumType;

/**
 * Enumerated type describing known DES key variants.
 */
public class DesKeyVariant extends EnumType {
	/** No key variant. */
	public final static DesKeyVariant	NONE = new DesKeyVariant("NONE");
	/** An invalid key variant. */
	public final static DesKeyVariant	INVALID = new DesKeyVariant("INVALID");
	/** The Atalla key variant. */
	public final static DesKeyVariant	ATALLA = new DesKeyVariant("ATALLA");
	/** The RG7000 key variant. */
	public final static DesKeyVariant	RACAL = new DesKeyVariant("RG7000");
	
	/**
	 * Constructor.
	 * 
	 * @param	value	The key variant.
	 * 
	 */
	protected DesKeyVariant(final String value){
		super(value);
	}
	
	/**
	 * Returns the appropriate <code>DesKeyVariant</code> instance from the specified
	 * string.
	 *
	 * @param	value	The key variant from which to derive the instance.
	 * 
	 * @return The enum type corresponding to the specified <code>value</code>.
	 */
	public static DesKeyVariant getFromValue(final String value) {
		// An unknown variant string maps to INVALID, never to null. RACAL is matched by "RG7000",
		// not by its field name.
		DesKeyVariant	element = (DesKeyVariant)getFromValue(DesKeyVariant.class, value);
		
		if (element == null) {
			return(INVALID);
		}
		return(element);
	}
}
