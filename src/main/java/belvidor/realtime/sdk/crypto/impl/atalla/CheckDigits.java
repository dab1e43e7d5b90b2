package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.util.XInvalidParameter;

//---------------------------------------------------------------------------------------------
/**
 *  <p>This class is used to construct a wrapper around 'check digits' and to compare such
 *  'check digits'.  Note that this class provides a 'kind of' comparison.  It may be used
 *  to compare 13 digits with 9 or to compare 6 digits to 4.
 *  This class <b>may NOT</b> be used to compare 13 digits with 6.
 */
public class CheckDigits
{
    private String  check_digits = null;

    //----------------------------------------------------------------------------
    /**
     *  Check digit counts for single and compound values.
     */
    public static final int NR_DIGITS_LONG              = 6;
    public static final int NR_DIGITS_SHORT             = 4;
    /**
     * Compound length is two values plus a separating space: 6 * 2 + 1 = 13, and 4 * 2 + 1 = 9.
     */
    public static final int DOUBLE_NR_DIGITS_LONG       = (NR_DIGITS_LONG  * 2  + 1);
    public static final int DOUBLE_NR_DIGITS_SHORT      = (NR_DIGITS_SHORT * 2) + 1;



    /**
     *  Keep default constructor private since the user must explicitly specify at least one set of
     *  check digits when wrapping them.
     */
    private CheckDigits()
    {
    }

    
    //----------------------------------------------------------------------------------------
    /**
     *  Wraps one set of check digits.  Note this constructor will extract a subset from 
     *  check_digits if it is longer than the maximum set:  {@link #NR_DIGITS_LONG}.
     *
     *  @param  check_digits    the check digits to wrap.
     *  
     *  @exception  XCrypto if check_digits is null or has too few digits.
     */
    public CheckDigits 
    (
        String check_digits
    )
    throws XCrypto
    {
        if (check_digits == null)
        {
              String method_name = getClass().getName() + "." + 
                                   "CheckDigits()";

              throw new XInvalidParameter
              (
                    method_name, 
                    "check_digits", 
                    "null"
              );
        }

        int nr_digits = check_digits.length();

        //  If there are LESS than four digits then throw an exception.
        //
        if (nr_digits < NR_DIGITS_SHORT)
        {
              throw new XInvalidData 
              (
                null,
                "check digits", 
                "too few digits", 
                "construct check digits"
              );
        }

        //  If it is greater than (or equal) to the long value, strip of the rest.
        //
        if (nr_digits >= NR_DIGITS_LONG)
        {
            // A value of 6 or more digits is cut to the first 6, e.g. "ABCDEF12" becomes "ABCDEF".
            nr_digits = NR_DIGITS_LONG;
        }
        else
        //  If the length was LONGER than the short but SHORTER than the
        //  long value, treat it as a short value.
        //
        if (nr_digits < NR_DIGITS_LONG)
        {
            // A 5-digit value falls back to 4 digits, so a single value is always stored as 4 or 6
            // characters.
            nr_digits = NR_DIGITS_SHORT;
        }


        this.check_digits = check_digits.substring (0, nr_digits);
    }

    
    //----------------------------------------------------------------------------------------
    /**
     *  This method creates a compound check digits value from two individual check digit values.
     *  Both supplied values must have at least the defined minimum length, thereafter the value with
     *  the shortest length is used as the criterium to determine to how many digits they will
     *  both be shortened.  The values are separated by a space.
     *
     *  @param  check_digits_a  the first check digits.
     *  @param  check_digits_b  the second check digits.
     *  
     *  @exception  XCrypto if either value has too few digits.
     */
    public CheckDigits 
    (
        String check_digits_a,
        String check_digits_b
    )
    throws XCrypto
    {
        // A null argument here throws a NullPointerException rather than XInvalidParameter.
        if (check_digits_a.length() < NR_DIGITS_SHORT ||
            check_digits_b.length() < NR_DIGITS_SHORT)
        {
            throw new XInvalidData 
            (
                null,
                "check digits", 
                "too few digits", 
                "construct check digits"
            );
        }
        
        int nr_digits = check_digits_a.length();
        if (nr_digits > check_digits_b.length())
        {
            nr_digits = check_digits_b.length();
        }
        
        if (nr_digits >= NR_DIGITS_LONG)
        {
            nr_digits = NR_DIGITS_LONG;
        }
        
        else
        if (nr_digits > NR_DIGITS_SHORT)
        {
            // Exactly 4 digits stays 4, and 5 is cut to 4, so the compound value is always 9 or 13
            // characters.
            nr_digits = NR_DIGITS_SHORT;
        }
        
        this.check_digits  = check_digits_a.substring (0, nr_digits) + " " +
                             check_digits_b.substring (0, nr_digits);
    }

    
    //----------------------------------------------------------------------------------------
    /**
     *  Return the check digits as a string.
     *
     *  @return the check digits as a string.
     */
    @Override
    public String toString()
    {
        return check_digits;
    }


    //----------------------------------------------------------------------------------------
    /**
     *  Check 'kinda' equivalence.
     *  Either both values are compound values of the same kind (13 or 9 digits) or neither
     *  is; otherwise they are not equivalent.  The shorter value must then be a prefix of
     *  the longer one, ignoring case.
     *
     *  @param  obj             to compare with.
     *
     *  @return <code>true</code> if they are equivalent.
     */
    public boolean isEquivalentTo
    (
        Object obj
    )
    {
        if (obj == null)
        {
            return false;
        }

        String  expected_check_digits = null;

        if (obj instanceof CheckDigits)
        {
            expected_check_digits = ((CheckDigits) obj).toString();
        }
        else
        if (obj instanceof String)
        {
            // Only the String argument is upper-cased here; a CheckDigits value keeps its own case
            // until the comparison below.
            expected_check_digits = ((String) obj).toUpperCase();
        }
        else
        {
            return false;
        }

        // exactly one of the two is a long compound value
        boolean one_is_dbl = ((expected_check_digits.length() == DOUBLE_NR_DIGITS_LONG) ^
                              (check_digits.length()          == DOUBLE_NR_DIGITS_LONG));

        // exactly one of the two is a short compound value
        boolean one_is_short_dbl = ((expected_check_digits.length() == DOUBLE_NR_DIGITS_SHORT) ^
                                    (check_digits.length()          == DOUBLE_NR_DIGITS_SHORT));
        // Comparing a 13-character compound value with a 9-character one passes this check, and
        // the prefix test below then decides the result.
        if ( one_is_dbl ||
             one_is_short_dbl)
        {
            return false;
        }
         
        if (expected_check_digits.length() <  check_digits.length())
        {
            return check_digits.toUpperCase().startsWith(expected_check_digits.toUpperCase());
        }
        else
        {
            return expected_check_digits.toUpperCase().startsWith(check_digits.toUpperCase());
        }
    }

}
