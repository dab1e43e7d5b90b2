package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * Specifies the Check Digits format and length.
 * <p>
 * Length is hardcoded to <code>NUMBER_OF_DIGITS</code>.
 */
public class CheckDigits {
	private String check_digits = null;
	
	/** Number of digits in Check Digits. */
	public static final int NUMBER_OF_DIGITS = 6;
	
	/** Double length Check Digits - e.g. for 1DES check digits concatenated with 3DES check digits. */
	public static final int DOUBLE_NR_DIGITS = 13; // 6+space+6

	// private constructor to disallow the user to call
	private CheckDigits() {}

	public CheckDigits(String check_digits) throws XCrypto {
        if (check_digits == null) {
            String method_name = getClass().getName()+"."+ "CheckDigits()";
            throw new XInvalidParameter(method_name, "check_digits", "null");
        }
        // Input longer than 6 characters is accepted and cut to its first 6. For example,
        // "ABCDEF12" is stored as "ABCDEF".
        if (check_digits.length()<NUMBER_OF_DIGITS)
            throw new XInvalidData(null, "check digits", "too few digits", "construct check digits");
        this.check_digits = check_digits.substring(0,NUMBER_OF_DIGITS);
	}


	public CheckDigits(String check_digits_a, String check_digits_b) throws XCrypto {
        // There is no null check here, so a null argument throws NullPointerException.
        if (check_digits_a.length()<NUMBER_OF_DIGITS || check_digits_b.length()<NUMBER_OF_DIGITS)
            throw new XInvalidData(null, "check digits", "too few digits", "construct check digits");
        this.check_digits = check_digits_a.substring(0, NUMBER_OF_DIGITS)+" "+check_digits_b.substring(0, NUMBER_OF_DIGITS);
	}

	
	/**
	 * Returns the check digits.
	 * @return The check digits (Hex).
	 */
	public String toString() {
		return check_digits;
	}

	/**
	 * Returns <code>true</code> only if the actual check digits start with the check digits
	 * passed explicitly or extracted from the <code>CheckDigits</code> instance passed explicitly,
	 * or the other way round, ignoring case.
	 * <p>
	 * Single and double length check digits are never equivalent.
	 * @param the_other_check_digits Check digits or <code>CheckDigits</code> instance (for rollover/single-double-length 
	 * key comparison).
	 * @return <code>true</code> or <code>false</code>.
	 */
	public boolean isEquivalentTo(Object the_other_check_digits) {
		if (the_other_check_digits == null) return false;
		
		String expected_check_digits = null;
		if (the_other_check_digits instanceof CheckDigits) {
			expected_check_digits = ((CheckDigits)the_other_check_digits).toString();
		} else if (the_other_check_digits instanceof String) {
			// Only a String argument is upper-cased here. A CheckDigits argument is compared as
			// stored, and both sides are upper-cased below anyway.
			expected_check_digits = ((String)the_other_check_digits).toUpperCase();
		} else {
			return false;
		}
		
		// If exactly one side has the double length of 13 characters, they are never equivalent,
		// whatever their prefixes.
		if (expected_check_digits.length()==CheckDigits.DOUBLE_NR_DIGITS ^ 
			check_digits.length()==CheckDigits.DOUBLE_NR_DIGITS) return false;
		
		// The shorter value must be a prefix of the longer one. For example, "ABC" matches
		// "ABCDEF".
		if (expected_check_digits.length()<=check_digits.length()) {
			return check_digits.toUpperCase().startsWith(expected_check_digits.toUpperCase());
		} else {
		    return expected_check_digits.toUpperCase().startsWith(check_digits.toUpperCase());
		}
	}

}
