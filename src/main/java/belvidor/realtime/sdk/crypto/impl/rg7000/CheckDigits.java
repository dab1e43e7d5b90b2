package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * Class encapsulating the representation of check digits, taking into account the fact that this representation may 
 * differ depending on the underlying assumptions on the format when comparing two instances of the class. 
 */
public class CheckDigits
{
	private String check_digits = null;
	
	/**
	 * Verification value length.
	 */
	static final int OLD_LENGTH = 16;
	/**
	 * Current single-part length; a double key value is two such parts joined by one space, giving
	 * 13 characters.
	 */
	static final int LENGTH = 6;
	
	// Double length key check digits: two parts separated by a space
	static final int DOUBLE_KEY_LENGTH = LENGTH + 1 /* space to separate "parts" */ + LENGTH;
	
	/**
	 * Hidden default constructor.
	 */
	private CheckDigits()
	{}
	
	/**
	 * Initializes an instance of the CheckDigits class.
	 * 
	 * @param check_digits The string representation of the check digits.
	 * 
	 * @throws XCrypto
	 */
	public CheckDigits(String check_digits) throws XCrypto
	{
	    if (check_digits == null)
	    {
	        String method_name = getClass().getName() + "." + "CheckDigits()";
	        throw new XInvalidParameter(method_name, "check_digits", "null");
	    }
	    
		this.check_digits = check_digits;
	}
	
	/**
	 * Initialize the an instance of the CheckDigits class with a string representation of the check digits of
	 * two separate key parts.
	 * 
	 * @param check_digits_a The string representation of the check digits of the first key part. 
	 * @param check_digits_b The string representation of the check digits of the second key part.
	 * 
	 * @throws XCrypto
	 */
	public CheckDigits(String check_digits_a, String check_digits_b) throws XCrypto
	{
		// Joins the two parts with a space, e.g. "AABBCC" and "DDEEFF" become "AABBCC DDEEFF", the
		// double key form.
		this(check_digits_a + " " + check_digits_b);
	}
	
	@Override
	public String toString()
	{
		return check_digits;
	}
	
	/**
	 * Checks whether the object parameter represents the same check digits as this instance of CheckDigits.
	 * Both must be of the same type (single or double key check digits); within each part, the shorter
	 * value must be a case-insensitive prefix of the longer one.
	 * For example,
	 * 
	 * CheckDigits cd_a = new CheckDigits("AABBCC");
	 * CheckDigits cd_b = new CheckDigits("A7F24B");
	 * CheckDigits cd_c = new CheckDigits("AABBCC DDEEFF");
	 * 
	 * The calls, 
	 * 
	 * cd_a.isEquivalentTo(cd_b) 
	 * and 
	 * cd_a.isEquivalentTo(cd_c)
	 * 
	 * would return false where as the calls,
	 * 
	 * cd_a.isEquivalentTo("AA")
	 * and
	 * cd_a.isEquivalentTo(cd_a)
	 * 
	 * would return true.
	 *  
	 * @param obj The String or CheckDigits object representing complete or partial check digits used in
	 *            the comparison.
	 * 
	 * @return true if the check digits representations are equivalent, false otherwise.
	 */
	public boolean isEquivalentTo(Object obj)
	{
		if (obj == null) return false;
		
		String check_digits = null;
		
		if (obj instanceof CheckDigits)
		{
			check_digits = ((CheckDigits)obj).toString();
		}
		else if (obj instanceof String)
		{
			check_digits = (String)obj;
		}
		else
		{
			return false;
		}
		
		// key check digits must be of the same type (i.e single or double key)
		if (isDoubleKeyCheckDigits(this.check_digits) ^ isDoubleKeyCheckDigits(check_digits))
		{
			return false;
		}
		
		if (isDoubleKeyCheckDigits(this.check_digits))
		{
			return compareDoubleKeyCheckDigits(check_digits, this.check_digits); 
		}
		else
		{
			return compareCheckDigits(check_digits, this.check_digits); 
		}
	}
	
	/**
	 * Compares the double key check digits.
	 * 
	 * @param check_digits_a The check digits to compare.
	 * @param check_digits_b The check digits to compare.
	 * 
	 * @return true if the double key check digits are equivalent, false otherwise.
	 */
	private boolean compareDoubleKeyCheckDigits(String check_digits_a, String check_digits_b)
	{
		// Get the respective check digits from the " " separated string.
		String a_1 = check_digits_a.substring(0, LENGTH);
		// Second part starts after the separating space, e.g. characters 7 to 12 of "AABBCC
		// DDEEFF".
		String a_2 = check_digits_a.substring(LENGTH + 1, LENGTH + 1 + LENGTH);
		String b_1 = check_digits_b.substring(0, LENGTH);
		String b_2 = check_digits_b.substring(LENGTH + 1, LENGTH + 1 + LENGTH);

		// Both parts must match; each compared with the same prefix rule as single values.
		return compareCheckDigits(a_1, b_1) && compareCheckDigits(a_2, b_2);
	}
	
	/**
	 * Compares the check digits.
	 * 
	 * @param check_digits_a The check digits to compare.
	 * @param check_digits_b The check digits to compare.
	 * 
	 * @return true if the check digits are equivalent, false otherwise.
	 */
	private boolean compareCheckDigits(String check_digits_a, String check_digits_b)
	{
		// Whichever string is longer is used as the matcher
		if (check_digits_a.length() < check_digits_b.length())
		{
			// A shorter value matches as a prefix, e.g. "AA" matches "AABBCC", ignoring case.
			return check_digits_b.toUpperCase().startsWith(check_digits_a.toUpperCase());
		}
		else
		{
			return check_digits_a.toUpperCase().startsWith(check_digits_b.toUpperCase());
		}
	}
	
	/**
	 * Checks whether the check digits are double key check digits.
	 * 
	 * @param check_digits The check digits to check if it is a double key check digits representation. 
	 * 
	 * @return true if it is a double key check digit representation, false otherwise.
	 */
	private boolean isDoubleKeyCheckDigits(String check_digits)
	{
		// Double key form requires exactly 13 characters with a space at index 6; anything else,
		// including the old 16 character form, counts as single.
		if (check_digits.length() == DOUBLE_KEY_LENGTH &&
				check_digits.charAt(LENGTH) == ' ')
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
