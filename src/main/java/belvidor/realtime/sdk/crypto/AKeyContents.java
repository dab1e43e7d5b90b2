package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.message.bitmap.HashtableMessage;

/**
 * Holds a key's material and its configuration and handles storage in the key database. Name,
 * parent, HSM type and volatility are all read from and written to config.
 */
public abstract class AKeyContents 
{ 
	// *************************************************************************
	// Fields
	// *************************************************************************
	private String valueUnderKsk;
	/**
	 * Must be set by the subclass before any of the config-based getters or setters are called,
	 * otherwise they throw NullPointerException.
	 */
	protected AKeyConfiguration config; 
	

	// *************************************************************************
	//	Public methods
	// *************************************************************************

	// *************************************************************************
	/** Updates the key contents in the key database.
		
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	*/
	protected void update () throws XCrypto 
	{ 
		// Same as update (false).
		update (false); 
	}; 
	
	// *************************************************************************
	/** Clears the key contents.
		
		@see #update
	*/
	protected abstract void clear ();
	
	// *************************************************************************
	/** Removes this instance from the key database.
			
		@throws belvidor.realtime.sdk.crypto.XCryptoDatabaseFailure 
		@see #insert
	*/
	protected abstract void delete () 
		throws XCryptoDatabaseFailure;
	
	// *************************************************************************
	/** Inserts this instance in the database.
		
		@throws belvidor.realtime.sdk.crypto.XCryptoDatabaseFailure 
		@see #delete
	*/
	protected abstract void insert () 
		throws XCryptoDatabaseFailure;
	
	// *************************************************************************
	/** Retrieves the key named by the given parameter from the key database 
		and updates this AKeyContents instance with the retrieved information.
		
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	*/
	protected abstract void retrieve (String keyName) 
		throws XCrypto;
	
	
	// *************************************************************************
	/** Updates the key contents in the key database with the given flag.
			
		@throws belvidor.realtime.sdk.crypto.XCryptoDatabaseFailure
		@throws belvidor.realtime.sdk.crypto.XCrypto
		@see #insert
		@see #delete
		@see #setVolatile
	*/
	protected abstract void update(boolean isVolatile) 
		throws XCryptoDatabaseFailure, XCrypto;

	// *************************************************************************
	/** Creates a copy of the key contents using the given name. 
		
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
		@see #insert
	*/
	public abstract AKeyContents copy (String keyName) throws XCrypto;
	
	// *************************************************************************
	/** Returns the extended data configured for the associated key.
		
		@return The extended data 
		@see #setExtendedData(HashtableMessage extended_data)
		@see HashtableMessage
	*/
	public abstract HashtableMessage getExtendedData (); 

	// *************************************************************************
	/** Returns the stored value of the key encrypted under its parent key.
		
		@see AKey#getValueUnderParent
	*/
	public abstract String getValueUnderParent ();
	
	// *************************************************************************
	/** Determines whether this AKeyContents instance does not contain any key 
		material.
		
		@return <code>true</code> if this AKeyContents instance does not 
			contain any key material
	*/
	public abstract boolean isEmpty ();
	
	// *************************************************************************
	/** Sets the extended data configured for the associated key to the given
		<code>HashtableMessage</code> value.
		
		@param extended_data The extended data 
		@see #getExtendedData()
		@see HashtableMessage
	*/
	public abstract void setExtendedData (HashtableMessage extended_data);

	// *************************************************************************
	public abstract void setValueUnderParent (String key_under_parent);
	
	// *************************************************************************
	/** Returns the description of the type of this key content instance.
		@return The description of the type of the key 
	*/
	public abstract String getTypeDescription ();
	
	// *************************************************************************
	/** Returns the type of HSM configured for the key.
	 */
	public HsmType getHsmType ()
	{
		// Delegates to config.
		return config.getHsmType ();
	}
	
	// *************************************************************************
	/** Returns the name of the key. 
		@return The name of the key
	*/
	public String getName ()
	{
		// Delegates to config.
		return config.getName ();
	}

	// *************************************************************************
	/** Returns the name of the parent key. 
		@return The name of the parent key
	*/
	public String getParentName ()
	{
		return config.getParentName ();
	}

	// *************************************************************************
	/** Returns the value of this key if encrypted under the Key Share Key 
		(KSK).
	*/
	public String getValueUnderKsk ()
	{
		// Held here rather than in config, so copying the configuration does not copy this value.
		return valueUnderKsk; 
	}

	// *************************************************************************
	public boolean isVolatile ()
	{
		// Delegates to config.
		return config.isVolatile ();
	}

	// *************************************************************************
	/** Returns the parent key contents specified in the key configuration for
		this key content instance. An empty parent is allowed.
		
		@return The parent key contents
		@throws belvidor.realtime.sdk.crypto.XNoParentKeyConfigured No parent
			key has been configured for the key.
	*/
	public AKeyContents getParentKeyContents ()
		throws XCrypto
	{
		// An empty parent is allowed here; use getParentKeyContents (false) to require key
		// material.
		return getParentKeyContents (true);
	}

	// *************************************************************************
	/** Returns the parent key contents specified in the key configuration for
		this key content instance.
		
		@param allow_empty_parent If <code>false</code>, the parent key must  
			not be empty.
		@return The parent key contents
		@throws belvidor.realtime.sdk.crypto.XKeyEmpty The parent key is 
			empty and an empty parent is not allowed
		@throws belvidor.realtime.sdk.crypto.XNoParentKeyConfigured No parent
			key has been configured for the key.
	*/
	public AKeyContents getParentKeyContents (boolean allow_empty_parent)
		throws XCrypto
	{
		// Null is the only value tested; a blank parent name is already stored as null by the
		// config setter.
		String parent_name = getParentName ();
		if (parent_name == null)
		{
			// Fails before creating any parent contents, so no lookup happens for a key without a
			// parent.
			throw new XNoParentKeyConfigured (getName ());
		}
		
		AKeyContents dkc = createParentContents (parent_name);
		// The parent is created first and only then tested for emptiness, so a missing parent may
		// fail inside createParentContents before this test.
		if (!allow_empty_parent && dkc.isEmpty ())
		{
			throw new XKeyEmpty (parent_name);
		}
		
		return dkc;
	}
	
	// *************************************************************************
	protected abstract AKeyContents createParentContents (String parent_name)
		throws XCrypto;
	
	// *************************************************************************
	/** Sets the type of HSM configured for the key.
	    @param hsm_type The type of HSM configured for this AKeyContents 
	           instance.
	 */
	public void setHsmType (HsmType hsm_type)
	{
		// Passes null through to config, which rejects it with XInvalidParameter.
		config.setHsmType (hsm_type);
	}
	
	// *************************************************************************
	/** Sets the name of the parent key for this key content instance.
		@param parent The name of the parent key
	*/
	public void setParentName (String parent)
	{
		// A blank name ends up stored as null by config.
		config.setParentName (parent);
	}

	// *************************************************************************
	public void setValueUnderKsk (String value_under_ksk)
	{
		valueUnderKsk = value_under_ksk;
	}
	
	// *************************************************************************
	public void setVolatile ()
	{
		// One-way switch; it marks the shared configuration as volatile.
		config.setVolatile ();
	}
	
	// *************************************************************************
	/** Returns the key configuration for this content instance.
		@return The key configuration for this content instance
		 */
	protected AKeyConfiguration getConfig ()
	{
		return config;
	}
	
	// *************************************************************************
	//	Package methods
	// *************************************************************************
	
	// *************************************************************************
	static String mapKeyToDb (String key)
	{
		// A single space stands for null in the database, so a null key is never written as an
		// empty value.
		return key == null ? " " : key;
	}
	
	// *************************************************************************
	static boolean isNullField (String s)
	{
		// Null, empty and whitespace-only strings are all treated as null, which also matches the
		// " " written by mapKeyToDb.
		return (s == null || "".equals (s.trim ())) ? true : false;
	}
}
