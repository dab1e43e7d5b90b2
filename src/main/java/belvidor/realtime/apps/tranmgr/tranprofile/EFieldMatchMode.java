package belvidor.realtime.apps.tranmgr.tranprofile;

/**
 * Mode of matching a field.
 */
public enum EFieldMatchMode
{
    /** Field must not be present for a match. */
    FIELD_NOT_PRESENT(0),
    
    /** Field must be present for a match. */
    FIELD_PRESENT(1),
    
    /** Field must have the value defined by target value in the parameters. */
    FIELD_VALUE_MATCH(2);
    
    //##########################################################################
    //
    // STATIC METHOD(S)
    //
    //##########################################################################
    
    /**
     * Returns the <tt>EFieldMatchMode</tt> constant that corresponds to the 
     * specified match mode value.
     *  
     * @param value The match mode.
     * @return The <tt>EFieldMatchMode</tt>. Not null.
     * 
     * @throws IllegalArgumentException If the value is not a valid mode.
     */
    public static EFieldMatchMode mapToConstant(int value)
    {
        // Maps the configured 'MatchMode' integer; values outside 0 to 2 throw, and
        // FieldMatchingUtil turns that into a parameter error.
        if (value == 0)
        {
            return FIELD_NOT_PRESENT;
        }
        else if (value == 1)
        {
            return FIELD_PRESENT;
        }
        else if (value == 2)
        {
            return FIELD_VALUE_MATCH;
        }
        else
        {
            throw new IllegalArgumentException("Value=" + value + " is not a valid field match mode.");
        }
    }
    
    //##########################################################################
    //
    // MEMBER VARIABLE(S)
    //
    //##########################################################################
    
    /** The field match mode. */
    private int value;

    //##########################################################################
    //
    // CONSTRUCTOR(S)
    //
    //##########################################################################
    
    /**
     * Creates a new {@linkplain EFieldMatchMode } constant.
     *  
     * @param value The value of the new matcher mode.
     */
    EFieldMatchMode(int value)
    {
        // The stored value matches the integer that mapToConstant accepts for this constant, and
        // it is what error messages print.
        this.value = value;
    }
    
    //##########################################################################
    //
    // METHOD(S)
    //
    //##########################################################################

    /**
     * Returns the field match mode value.
     *  
     * @return The match mode.
     */
    public int getValue()
    {
        return value;
    }
}
