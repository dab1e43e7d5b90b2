package belvidor.realtime.sdk.installfw.typedefs;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Status;

//
// AEnumeratedAttribute is an XML attribute which takes on one of a finite 
// number of String values as defined by its getValues method.
// 
public abstract class AEnumeratedAttribute 
{
    private String         value;
    private int            index;

    //
    // Constructor
    //
    protected AEnumeratedAttribute() 
    { 
    	this.value = null; 
    	// -1 means no value has been set yet, the same value getIndex(String) gives for a value it
    	// cannot find.
    	this.index = -1; 
    }

    //
    // Return true if the given value is contained in this enumeration.
    //
    public boolean contains(String value)
    {
		return ( this.getIndex(value) != -1 );
    }

    //
    // Get the index of the current value.
    //
    public int getIndex()
    {
		return ( this.index );
    }

    //
    // Get the index of the given value.
    //
    public int getIndex(String value)
    {
        String[] values = this.getValues();
        // A null value or a null values list is never found and gives -1.
        if ((values != null) && (value != null)) 
        {
            for ( int i=0 ; i<values.length ; ++i ) 
            {
                // The match is exact and case sensitive; if a value appears twice, its first
                // position is returned.
                if (value.equals(values[i])) 
                {
                    return ( i );
                }
            }

        }
		return ( -1 );
    }

    //
    // Get the current value.
    //
    public String getValue()
    {
		return ( this.value ); 
    }

    //
    // List the values for this enumeration.
    //
    public abstract String[] getValues();

    //
    // Set the value of this attribute.
    //
    // @param value the value of the enumerated attribute.
    // @exception InstallException Thrown if the value is not contained in the 
    //            set of values returned by getValues().
    //
    public void setValue(String value) throws InstallException
    {
        int index = getIndex(value);
        // On an invalid value the previous value and index are kept unchanged.
        if (index == -1) 
        {
            throw new InstallException( new Status( null , "Invalid value \"" + value + "\" for attribute." , 1 ));
        }
        this.index = index;
        this.value = value;
    }
}
