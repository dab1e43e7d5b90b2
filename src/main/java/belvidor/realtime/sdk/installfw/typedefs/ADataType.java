package belvidor.realtime.sdk.installfw.typedefs;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Stack;

import javax.naming.RefAddr;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Internal;
import belvidor.realtime.sdk.installfw.core.Status;

//
// A general purpose data type.  A data type instance may reference another
// data type instance through its "refid" attribute.
// 
public abstract class ADataType extends AComponent implements Referenceable 
{
    private String          description;   // Description   
    private Reference       reference;     // Id of another data type instance.
    /**
     * Starts true, so a new instance is treated as already checked until setChecked(false) is
     * called; until then the circular reference walk is skipped.
     */
    private boolean         checked;       // Set upon execution of checkCircularReference().  

    //
    // Constructor
    //
    public ADataType() 
	{ 
		this.description = null;
		this.reference   = null;
		this.checked     = true;
	}

	//---------------------------------------------------------------------------------------
	// Implementation of Referenceable
	//---------------------------------------------------------------------------------------

	/**
	 * Retrieves the Reference of this object for storing
	 * in the NameService.
	 */
	@Override
	public javax.naming.Reference getReference() 
	{
		// The reference names this class and DataTypeFactory as the factory, so the factory can
		// rebuild an instance from the string addresses added below.
		javax.naming.Reference reference = new javax.naming.Reference( this.getClass().getName() , "belvidor.realtime.sdk.installfw.typedefs.DataTypeFactory" , null );
		Class            clazz     = this.getClass();		
		Method [] 	     methods   = clazz.getMethods();
		HashSet          methodSet = new HashSet();
		
		// Map the set methods (needed later)
		for ( int i=0 ; i<methods.length ; i++ )
		{
			// Methods marked Internal are left out of the name set, so a getter whose setter is
			// Internal is not stored.
			if ( !methods[i].isAnnotationPresent( Internal.class ) )   // Not interested in internal methods
			{
				String methodName = methods[i].getName();
				methodSet.add(methodName);
			}
		}
		
		// Map the get methods (needed for reference storage)
		for ( int i=0 ; i<methods.length ; i++ )
		{		
			Method      method = methods[i];
			String      name   = method.getName();
			
			if ( name.startsWith( "get" ) )
			{
				String fieldName = name.substring(3);
				// Only properties that have both a getter and a public setter are stored, so the
				// factory can set them back. getClass also starts with "get" but has no
				// "setClass", so it is skipped.
				if ( methodSet.contains( "set"+fieldName ) )      // Must have setter method as well as getter		
				{
					try 
					{
						Object val = method.invoke(this);
						// Null values are left out, so a property that was never set produces no
						// address at all rather than an empty one.
						if ( val != null )
						{
							reference.add(new StringRefAddr( fieldName , val.toString() ));
						}
					}
					catch (Exception e) 
					{
						// Any failure while invoking a getter aborts the whole reference with
						// status 1 and keeps the cause.
						throw new InstallException( this , "Unable to invoke method \"" + method.toString() + "\".", 1 , e);
					}
				}
			}
		}		
	    return ( reference );
	}
	
	/**
	 * Hook for custom RefAddr's.  Does nothing by default.
	 */
	public void setCustomRefAddrs(Enumeration<RefAddr> RefAddrs) 
	{}	
   	
    //---------------------------------------------------------------------------------------
    // Setters & Getters
    //---------------------------------------------------------------------------------------
	/**
	 * Return the type's description.
	 */
	public String getDescription() 
	{
		// A reference takes its description from the referenced object, so a description set on
		// the referring element is ignored.
		if ( this.isReference() ) return ( this.getRefId().getReferencedObject().getDescription() );
		else                      return (         replaceProperties(description)               );

	}	
	/**
	 * Return the data type's reference if it has one.  Otherwise null.
	 */
	public Reference getRefId() 
	{ 
		return ( this.reference ); 
	}
	/**
	 * True if the circular reference check was performed.  Otherwise false.
	 */
	public boolean isChecked() 
	{
		return ( this.checked ); 
	}
	/**
	 * True if the data type is a reference.  Otherwise false.
	 */
	public boolean isReference() 
	{ 
		return ( this.reference != null ); 
	}
	/**
	 * Set whether the circular reference check was performed.
	 */
    public void setChecked(boolean checked)
    {
    	this.checked = checked;
    }
	/**
	 * Set the description.
	 */
    public void setDescription(String description) 
	{
		this.description = description;
	}    
	/**
	 * Set up the reference id from the reference id implied by the 
	 * "refid" attribute.
	 */
	public void setRefId(Reference reference) 
	{
		this.reference = reference;
	}

	//---------------------------------------------------------------------------------------
	// High-Level functionality 
	//---------------------------------------------------------------------------------------
	
	protected class TooManyAttributesException extends InstallException              // Only one attribute may be specified when refid is used.
	{ 
		public TooManyAttributesException()  
		{
			super( new Status( null , "Only a single attribute supported when \"refid\" attribute specified." , 1 ) ); 
		}
	}
	protected class NoChildrenAllowedException extends InstallException              // Nested elements may not be used when refid is used.
	{ 
		public NoChildrenAllowedException()  
		{
			super( new Status( null , "Nested elements unsupported when \"refid\" attribute specified." , 1 ) ); 
		} 
	}
	/**
	 * Performs a check for circular references. 
	 */    
    protected void checkCircularReference(Stack stack) throws InstallException
    {
    	// Runs only once per instance and only for references; a non-reference ends the chain.
    	if ( !this.isChecked() && this.isReference() )
    	{
        	Object object     = this.reference.getReferencedObject();
        	
        	if ( object instanceof ADataType )
        	{
                // The stack holds the chain walked so far. A referenced object that is already on
                // it closes a loop, for example A to B to A.
                if ( stack.contains( object ))  
                {
                	throw new InstallException( new Status( this , null , "Data type \"" + this.getElementName() + "\" contains a circular reference."  , 1 ));
                }
                else 
                {
                	stack.push(object); 
                   	( (ADataType) object ).checkCircularReference(stack);  
                   	stack.pop();
                }
        	}
        	// This instance is marked only after the whole chain below it has been walked without
        	// finding a loop.
        	this.checked = true;       		
    	}
    }
    
    /**
     * Fetches and checks the reference object.  
     * <p>
     * Only a single attribute may be specified when "refid" is used since none of the attributes are needed 
     * when referencing an element.
     * Nested elements are <i>not</i> permitted when referencing data types.
     */
    protected Object getCheckedReferenceObject(Class requiredClass , String dataTypeName) throws InstallException
    {    
    	// The caller's own instance goes on the stack first, so a reference back to it is caught
    	// as circular.
    	if ( !this.isChecked() )                               
        {
    		Stack stack = new Stack();
    		stack.push(this);
    		this.checkCircularReference(stack);
        }    	
    	// Precondition: this must be a reference; otherwise the reference field is null and this
    	// line throws.
    	Object obj = this.reference.getReferencedObject(); 
    	// The check passes for subclasses of requiredClass as well as for the class itself.
    	if ( !requiredClass.isAssignableFrom( obj.getClass() ) )
    	{
    		throw new InstallException( new Status( this , null , "Specified refid \"" + reference.getReferenceId() + "\" does not " + 
    				                                   "denote a \"" + dataTypeName + "\"." , 1 ));
    	}
    	return ( obj );
    }
}
