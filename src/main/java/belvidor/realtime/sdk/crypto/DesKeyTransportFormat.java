package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.EnumType;

/**
 * Enumerated type describing supported DES key transport formats.
 */
public class DesKeyTransportFormat extends EnumType {

	/**
	 * Each constant is registered under its display string, and getFromValue matches callers'
	 * strings against these exact values, so renaming one changes what gets parsed.
	 */
	public final static DesKeyTransportFormat TR_31_2005_CBC = new DesKeyTransportFormat("TR-31 2005 - CBC");
	public final static DesKeyTransportFormat TR_31_2010_CMAC = new DesKeyTransportFormat("TR-31 2010 - CMAC");
	public final static DesKeyTransportFormat TR_31_2010_CBC = new DesKeyTransportFormat("TR-31 2010 - CBC");
	public final static DesKeyTransportFormat ATALLA_VARIANT = new DesKeyTransportFormat("Atalla Variant");
	public final static DesKeyTransportFormat RACAL_VARIANT = new DesKeyTransportFormat("RG7000 Variant");
	public final static DesKeyTransportFormat X9_17 = new DesKeyTransportFormat("X9.17");
	public final static DesKeyTransportFormat INVALID = new DesKeyTransportFormat("INVALID");
	
	/**
	 * Constructor.
	 * 
	 * @param	value	The key transport format.
	 */
	protected DesKeyTransportFormat(final String value) {
		super(value);
	}
	
	/**
	 * Returns the appropriate <code>DesKeyTransportFormat</code> instance from the specified
	 * string.
	 *
	 * @param	value	The key transport format from which to derive the instance.
	 * 
	 * @return The enum type corresponding to the specified <code>value</code>
	 */
	public static DesKeyTransportFormat getFromValue(final String value) {
		// A string that matches no constant gives INVALID rather than null, so callers never need
		// a null check on the result.
		DesKeyTransportFormat	element = (DesKeyTransportFormat)getFromValue(DesKeyTransportFormat.class, value);
		
		if (element == null) {
			return(INVALID);
		}
		return(element);
	}

	/**
	 * Returns <code>true</code> if the {@link belvidor.realtime.sdk.crypto.DesKeyTransportFormat} given as 
	 * an argument is a TR-31 format.
	 *
	 * @param	transport_format	The key transport format to test.
	 * 
	 * @return <code>true</code> If the {@link belvidor.realtime.sdk.crypto.DesKeyTransportFormat} given as 
	 * an argument is a TR-31 format.
	 */
	public static boolean isTR31(DesKeyTransportFormat transport_format) {
		// Only the three TR-31 constants count; INVALID, the variant formats, X9_17 and null all
		// give false.
		if(TR_31_2005_CBC.equals(transport_format) ||
		   TR_31_2010_CBC.equals(transport_format) ||
		   TR_31_2010_CMAC.equals(transport_format)) {
			return(true);
	    }
		return(false);
	}
}
