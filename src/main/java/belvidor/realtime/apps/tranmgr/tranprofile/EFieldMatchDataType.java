package belvidor.realtime.apps.tranmgr.tranprofile;

/**
 * Data type for comparing field values. The matches are done per
 * java.lang.String.equalsIgnoreCase, or numerically by converting the field
 * value String to java.math.BigDecimal.
 */
public enum EFieldMatchDataType 
{
    /** Alpha-numeric string, compared case-insensitively. */
    STRING_CASE_INSENSITIVE(0),
    
    /** Arbitrary-precision number; see java.math.BigDecimal. */
    NUMERIC(1);
    
    //##########################################################################
    //
    // STATIC METHOD(S)
    //
    //##########################################################################
    
    /**
     * Returns the <tt>EFieldMatchDataType</tt> constant that corresponds to 
     * the specified data type value.
     * 
     * @param value The data type.
     * @return The <tt>EFieldMatchDataType</tt>.
     * 
     * @throws IllegalArgumentException If the value is not a valid data type.
     */
    public static EFieldMatchDataType mapToConstant(int value)
    {
        // The integers are the configured 'DataType' values: 0 for string and 1 for numeric; any
        // other value throws.
        if (value == 0)
        {
            return STRING_CASE_INSENSITIVE;
        }
        else if (value == 1)
        {
            return NUMERIC;
        }
        else
        {
            throw new IllegalArgumentException("Value=" + value + " is not a valid field match data type.");
        }
    }
    
    //##########################################################################
    //
    // MEMBER VARIABLE(S)
    //
    //##########################################################################
    
    /** The field match data type. */
    private int value;

    //##########################################################################
    //
    // CONSTRUCTOR(S)
    //
    //##########################################################################
    
    /**
     * Creates a new {@linkplain EFieldMatchDataType } constant.
     *  
     * @param value The value of the new matcher data type.
     */
    EFieldMatchDataType(int value)
    {
        // The stored value matches the integer that mapToConstant accepts for this constant, so a
        // constant and its value map back to each other.
        this.value = value;
    }
    
    //##########################################################################
    //
    // METHOD(S)
    //
    //##########################################################################

    /**
     * Returns the data type value.
     *  
     * @return The data type value.
     */
    public int getValue()
    {
        return value;
    }
}
