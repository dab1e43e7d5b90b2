package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * Holds the stored settings of a key: name, parent name, HSM type, volatility and extended data.
 * Only setHsmType checks its argument for null.
 */
public abstract class AKeyConfiguration 
{ 
	// *************************************************************************
	// Fields
	// ************************************************************************* 
	private String name;
	/**
	 * Null means no parent is configured; setParentName stores a blank name as null.
	 */
	private String parentName;
	/**
	 * Null after the name-only constructor; only setHsmType refuses null.
	 */
	private HsmType hsmType;
	/**
	 * Once true, no method in this class sets it back to false.
	 */
	private boolean isVolatile;
	/**
	 * Held by reference, so changes made to the message by the caller are seen here.
	 */
	private HashtableMessage extendedData;
	

	// *************************************************************************
	//	Constructors	
	// *************************************************************************
	/** Initialises a generic key configuration with the given name, parent 
		name, HSM type, flag indicating whether it is a volatile key, and 
		extended data.
		
		@param name The name of this key
		@param parentName The name of this key's parent
		@param hsmType The type of HSM configured for this key
		@param isVolatile Specify <code>true</code> to create a volatile 
			key.
		@param extendedData Extended configuration data for the key
	*/
	protected AKeyConfiguration (String name, String parentName, HsmType hsmType, boolean isVolatile, HashtableMessage extendedData) 
	{
		// No checks here: a blank parent name passed to this constructor is stored as given,
		// unlike setParentName, and the HSM type may be null.
		this.name = name;
		this.parentName = parentName;
		this.hsmType = hsmType;
		this.isVolatile = isVolatile;
		// The message is stored by reference, not copied.
		this.extendedData = extendedData;
	}

	// *************************************************************************
	/** Initialises a generic key configuration with the given name. 
		@param name The name of this key	
	*/
	public AKeyConfiguration (String name)
	{
		// Every other field keeps its default value: null, or false for isVolatile.
		this.name = name;
	}
	
	
	// *************************************************************************
	//	Public methods
	// *************************************************************************

	// *************************************************************************
	/** Creates a copy of this configuration entity, using the given name for 
		the copied configuration.
		
		@param new_config_name The new configuration name	
	*/
	public abstract AKeyConfiguration copy (String new_config_name);
	
	// *************************************************************************
	/** Returns the extended data configured for the associated key.
		
		@return The extended data 
		@see #setExtendedData(HashtableMessage extended_data)
		@see HashtableMessage
	*/
	public HashtableMessage getExtendedData () 
	{
		// Returns the stored message itself, so callers can change this configuration through it.
		return extendedData;
	}

	// *************************************************************************
	/** Returns the type of HSM configured for the key.
	 */
	public HsmType getHsmType ()
	{
		return hsmType;
	}
	
	// *************************************************************************
	/** Returns the name of the key. 
		@return The name of the key
	*/
	public String getName ()
	{ 
		return name;
	} 

	// *************************************************************************
	/** Returns the name of the parent key. 
		@return The name of the parent key
	*/
	public String getParentName ()
	{ 
		return parentName;
	} 

	// *************************************************************************
	public boolean isVolatile ()
	{
		return isVolatile;
	}

	// *************************************************************************
	/** Sets the extended data configured for the associated key to the given
		<code>HashtableMessage</code> value.
		
		@param extended_data The extended data 
		@see #getExtendedData()
		@see HashtableMessage
	*/
	public void setExtendedData (HashtableMessage extended_data)
	{
		// Null is allowed and clears the extended data.
		extendedData = extended_data;
	}

	// *************************************************************************
	/** Sets the type of HSM configured for the key.
	    @param hsm_type The type of HSM; may not be <code>null</code>
	 */
	public void setHsmType (HsmType hsm_type)
	{
		// Refuses null, so once set by this method the HSM type cannot return to null. The
		// constructors do not enforce this.
		if (hsm_type == null)
		{
			throw new XInvalidParameter ("setHsmType", "hsm_type", "null");
		}
		
		this.hsmType = hsm_type;
	}
	
	// *************************************************************************
	/** Sets the name of the parent key for this key. A blank name is stored
		as <code>null</code>.
		@param parent The name of the parent key
	*/
	public void setParentName (String parent)
	{
		// Whitespace-only names such as "  " become null, so code that tests getParentName against
		// null treats them as no parent.
		if (parent != null && "".equals (parent.trim ()))
		{
			parent = null;
		}
		
		this.parentName = parent;
	}

	// *************************************************************************
	public void setVolatile ()
	{
		// One-way switch; no method in this class makes the key non-volatile again.
		isVolatile = true;
	}
}
