/*
 * Wraps one command-line argument value; getValue and toString both return it after property
 * replacement, or take it from the Argument named by "refid" when this instance is a reference.
 */
package belvidor.realtime.sdk.installfw.typedefs;

/**
 * A single command line argument.
 */
public class Argument extends ADataType
{
	private String value;	

    /**
     * Set the value.
     */
    public void setValue(String value)
    {
    	this.value  = value;
    } 	

    /**
     * Get the value with its properties replaced.
     */
    public String getValue()
    { 
    	// getCheckedReferenceObject throws an InstallException if the referenced object is not an
    	// Argument.
    	if ( isReference() ) return getReferenceObject().getValue();
    	return replaceProperties(value); 
    }
    /**
     * Returns the resolved value, so an Argument concatenated into a string contributes its
     * expanded text.
     */
    @Override
    public String toString() { return this.getValue(); }
    
    //---------------------------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------------------------    
    public Argument() { super(); this.value = null; }

    //---------------------------------------------------------------------------------------
    // Low level functions
    //---------------------------------------------------------------------------------------    
   	protected Argument getReferenceObject() { return (Argument) super.getCheckedReferenceObject( Argument.class , "argument" ); } 	
}
