/*
 * Describes one selectable application in a multi-application install: a name, a display name,
 * enabled and selected flags kept as strings, and nested Property elements collected in order.
 * Name and selection follow the "refid" reference when one is set, while display name, enabled
 * flag and properties are always read from this instance's own fields.
 */
package belvidor.realtime.sdk.installfw.typedefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a type of application in a multi-application installation.
 */
public class ApplicationType extends ADataType
{
    private String               enabled;
    private String               name;
    private String               display_name;
    private String               selected;
    private List<Property>       properties;
    
    public ApplicationType() 
	{ 
    	this.enabled      = null;
		this.name         = null;
		this.display_name = null;
		this.selected     = null;
		this.properties   = new ArrayList<Property>();
	}
    
    // IF Elements -------------------------------------------------------------------------
    /**
     * Add a nested property.
     */
    public void addProperty( Property property )
    {
    	// Appends to the same list that getProperties returns, so callers holding that list see
    	// later additions.
    	this.properties.add(property);
    }    	       

    //---------------------------------------------------------------------------------------
	// Object overrides
	//---------------------------------------------------------------------------------------
	/**
	 * Two application types are equal when their "name" attributes match.
	 */
	@Override
	public boolean equals(Object object)
	{
		// Compares property-expanded names, following references on both sides, so two instances
		// with different refids are equal when both resolve to the same name.
		String             rhs_name   = ((ApplicationType)object).getName();
		
		return this.getName().equals(rhs_name);
	}

	//---------------------------------------------------------------------------------------
	// Setters & Getters
	//---------------------------------------------------------------------------------------	
    public String         getDisplayName()   { return this.display_name; }
    public boolean        getEnabled()       
	{ 
    	// Enabled defaults to true when unset; once set, parseBoolean gives true only for "true"
    	// in any letter case, so "yes" or "1" after property replacement yields false.
    	boolean result = true; 
    	if ( this.enabled != null ) try { result = Boolean.parseBoolean( replaceProperties( this.enabled ) ); } catch ( Exception e ) {};
    	return ( result ); 
	}	 
    public String         getName()          
    { 
    	if ( this.isReference() ) return getReferenceObject().getName(); 
    	else                      return ( replaceProperties( this.name) );
    }
    public List<Property> getProperties()    { return this.properties; }
    public ApplicationType getReferenceObject()
    {
		return (ApplicationType) super.getCheckedReferenceObject( ApplicationType.class , "applicationtype" );
    }
    public boolean        isSelected()       
	{ 
    	if ( isReference() ) return getReferenceObject().isSelected(); 
    	// Boolean.valueOf gives true only for "true" in any letter case, so any other expanded
    	// text reads as not selected.
    	return Boolean.valueOf(replaceProperties(selected));
	}
	   
    public void setDisplayName(String name)   { this.display_name = name; }
	public void setEnabled(String enabled)    { this.enabled      = enabled; }	
	public void setName(String name)          { this.name         = name; }
	public void setSelected(String selected)  { this.selected     = selected; }
}
