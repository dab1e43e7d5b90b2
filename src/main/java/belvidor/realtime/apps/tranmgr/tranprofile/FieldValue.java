package belvidor.realtime.apps.tranmgr.tranprofile;

/**
 * Transaction field value. The actual clear value is retained for possible use
 * by field match plugins that may desire it, but because it is sensitive, it
 * is hidden and not to be used by other code (e.g. for logging), which can use
 * the desensitized value instead.
 */
public class FieldValue
{
    //##########################################################################
    //
    // MEMBER VARIABLE(S)
    //
    //##########################################################################
    
    /** Field value. */
    private String clear;
    
    /** Field value after desensitization. */
    private String desensitized;
    
    //##########################################################################
    //
    // CONSTRUCTOR(S)
    //
    //##########################################################################
    
    /**
     * Creates a new <tt>FieldValue</tt>.
     * 
     * @param clear The clear field value. Not null.
     * @param desensitized The desensitized field value. Not null.
     * @throws IllegalArgumentException If any of the arguments is null or is 
     * of invalid length.
     */
    public FieldValue(
            String clear,
            String desensitized)
    {
        if (clear == null)
        {
            throw new IllegalArgumentException("Argument 'clear' may not be null.");
        }
        
        if (desensitized == null)
        {
            throw new IllegalArgumentException("Argument 'desensitized' may not be null.");
        }
        
        // Equal lengths let callers take the same substring of both values and get matching
        // positions.
        if (clear.length() != desensitized.length())
        {
            throw new IllegalArgumentException("The lengths of the arguments must be the same.");
        }
        
        //
        // It is required that the desensitization didn't result in trimming 
        // the field value, as this would prevent correct access at specific
        // offsets and lengths.
        //
        if (clear.trim().length() != desensitized.trim().length())
        {
            throw new IllegalArgumentException("The trimmed lengths of the arguments must be the same.");
        }
        
        this.clear = clear;
        this.desensitized = desensitized;
    }
    
    //##########################################################################
    //
    // METHOD(S)
    //
    //##########################################################################
    
    /**
     * Returns the clear field value.
     * 
     * @return The clear field value. Not null.
     */
    protected String getClear()
    {
        // Protected so that only package code and subclasses can read the sensitive value.
        return clear;
    }
    
    /**
     * Returns the desensitized field value.
     * 
     * @return The desensitized field value. Not null.
     */
    protected String getDesensitized()
    {
        return desensitized;
    }
    
    /**
     * Returns whether the clear value is equal to the other value.
     * 
     * @param otherValue The value to be compared.
     * @return Whether the values are equal.
     */
    public boolean equalsClear(String otherValue)
    {
        // Comparison is exact and case-sensitive, unlike the string matching in
        // AFieldMatcherPlugin; a null argument returns false.
        return clear.equals(otherValue);
    }
    
    /**
     * Returns whether the desensitized value is equal to the other value.
     * 
     * @param otherValue The value to be compared.
     * @return Whether the values are equal.
     */
    public boolean equalsDesensitized(String otherValue)
    {
        return desensitized.equals(otherValue);
    }
}
