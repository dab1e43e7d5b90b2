package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.EnumType;

/**
 * A fixed set of CSC algorithm values. INVALID is returned when a lookup finds no match.
 */
public class CscAlgorithm extends EnumType {

	/**
	 * Enum Members
	 */
	public static final CscAlgorithm CLASSIC_CSC = new CscAlgorithm("CLASSIC_CSC");
	/**
	 * The String passed to each constructor is the value that getFromValue matches against.
	 */
	public static final CscAlgorithm ENHANCED_CSC = new CscAlgorithm("ENHANCED_CSC");
	
	/**
	 * Used as the fallback result, so getFromValue never returns null to its callers.
	 */
	public static final CscAlgorithm INVALID = new CscAlgorithm("INVALID");
	
	
	/**
	 * Constructor
	 * 
	 * @param value
	 */
	protected CscAlgorithm(String value) {
		// Each constructor call registers its value with EnumType, which getFromValue later
		// searches.
		super(value);
	
	}
	
	/**
	 * Get IEnumValue given a specified value 
	 * 
	 * @param value The value 
	 * @return The IEnumValue 
	 */
	public static CscAlgorithm getFromValue(String value) {
		// Calls the inherited two-argument lookup, not this method recursively.
		CscAlgorithm element = (CscAlgorithm)getFromValue(CscAlgorithm.class, value);
		if(element == null) {
			// An unknown value, such as "XYZ", becomes INVALID instead of null.
			return INVALID;
		}
		return element;
	}
	
}
