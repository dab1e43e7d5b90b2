package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.util.XInvalidParameter;

/** Base class for keys. Supports operations that may be performed on a key,
	such as generating or copying it, loading clear text and cipher text
	cryptographic material, exporting it under a parent key, etc. This class
	is abstract; applications use instances of its subclasses.
	
	<p>
	Sample steps involved for using a key would be as follows:
	<br>
	<ol>
	 	<li> Create a key configuration using an appropriate configuration 
  			class.
	 	<li> Create a key using the appropriate key class. 
	 	<li> Generate or load cryptographic material for the key.
	 	<li> Optionally retrieve the cryptographic material from the key,
	 	 exported under the configured parent key. 
 	 	<li> Upon no longer using the key, close it using method 
 	 	 <code>close ()</code>.
     </ol>
*/
public abstract class AKey 
{ 
	// *************************************************************************
	// Fields
	// *************************************************************************

	private AKeyContents contents = null;
	

	// *************************************************************************
	//	Constructors	
	// *************************************************************************

	/** Default constructor for subclasses; the key contents are left unset. 
	*/
	protected AKey () 
	{
	}
	
	/**
	 * Subclasses that call this constructor get contents checked for null by init, so every public
	 * method can assume contents is set.
	 */
	protected AKey (AKeyContents key_contents)
	{
		// init rejects null with XInvalidParameter, so a key created this way never starts with
		// unset contents.
		init (key_contents);
	}
	
	// *************************************************************************
	/** Closes the key when this instance is garbage collected.
	*/
	@Override
	protected void finalize ()
		throws Throwable
	{
		// close records a failure as an event instead of throwing, so an error from closeKey
		// cannot stop the superclass finalizer from running.
		try
		{
			close ();
		}
		finally
		{
			// Runs even if close throws an unchecked exception, so the Object finalizer chain is
			// always completed.
			super.finalize ();
		}
	}
	
	
	// *************************************************************************
	//	Public methods
	// *************************************************************************

	// *************************************************************************
	/** Clears the key contents, then updates the key contents, passing on the
		<code>update</code> flag.
		
		@param update Flag passed on to the key contents update
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	*/
	public void clear (boolean update) 
		throws XCrypto
	{
		// Clearing comes first so the update that follows writes the emptied contents, not the old
		// material.
		contents.clear ();
		// The flag is passed unchanged to the contents, whose own update decides what it means.
		contents.update (update);
	}
	
	// *************************************************************************
	/** Closes the underlying key. A failure while closing is recorded as an
		event rather than thrown.
		
		Note also that calling this method does <i>not</i> delete the key. 
		
		@see #delete
	*/
	public void close () 
	{ 
		try
		{
			// Subclasses release their underlying key here; delete and finalize both reach this
			// point through close.
			closeKey ();
		}
		catch (XCrypto x)
		{
			// Recording instead of rethrowing lets close be called from finalize and delete
			// without a checked exception.
			EventRecorder.recordEvent (x);
		}
	}

	// *************************************************************************
	/** Copies the contents of this key to the given key, then updates the
		given key.
		
		@param key The key to which to copy the contents of this key
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
		@see #copy (AKey key, boolean update)
	*/
	public void copy (AKey key)
		throws XCrypto
	{
		// Same as copy (key, false): the target key is updated with the flag set to false.
		copy (key, false);
	}
	
	// *************************************************************************
	/** Copies the contents of this key to the given key, including its key 
		configuration, then updates the given key, passing on the 
		<code>update</code> flag.
		
		@param key The key to which copy the contents of this key.
		@param update Flag passed on to the key contents update
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	*/
	public void copy (AKey key, boolean update)
		throws XCrypto
	{ 
		// Checked before reading key.getContents () so a null target gives XInvalidParameter
		// naming this method rather than a NullPointerException.
		verifyParameterNotNull ("copy", "copy", key);
		
		// Writes into the target's existing contents object; the key name of the target is left as
		// it was.
		AKeyContents key_contents = key.getContents ();
		key_contents.setParentName (contents.getParentName ());
		// Both encrypted forms are copied, so the target holds the same material without a
		// re-export.
		key_contents.setValueUnderKsk (contents.getValueUnderKsk ());
		key_contents.setValueUnderParent (contents.getValueUnderParent ());
		key_contents.setHsmType (contents.getHsmType ());
		
		// Extended data is copied through its message string form so the target gets its own
		// HashtableMessage and later changes to one key's data do not show up in the other.
		HashtableMessage extended_data = contents.getExtendedData ();
		HashtableMessage copy_extended_data = null;
		// A null source leaves the target's extended data set to null, overwriting whatever the
		// target held.
		if (extended_data != null)
		{
			copy_extended_data = new HashtableMessage ();
			copy_extended_data.fromMsgString (extended_data.toMsgString ());
		}
		key_contents.setExtendedData (copy_extended_data);
		
		// Volatility is only ever switched on here; a volatile target stays volatile even when
		// this key is not.
		if (contents.isVolatile ())
		{
			key_contents.setVolatile ();
		}
		
		// The target is updated last, after every field has been set, so it is written once with
		// the complete copy.
		key.update (update);
	}

	// *************************************************************************
	/** Creates a copy of the key and stores the copy in the database under 
		the given new name.
		
		@param new_key_name The name under which the copied key is saved
		@return The new key copied from this key
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	*/
	public AKey copy (String new_key_name)
		throws XCrypto
	{
		// Same as copy (new_key_name, false): the copy is permanent and inserted in the database.
		return copy (new_key_name, false);
	}
	
	// *************************************************************************
	/** Creates a copy of the key, optionally as a volatile key, and returns
		a reference to the copied key. If the <code>is_volatile</code> flag is
		<code>false</code>, the copy is inserted in the database under the 
		given new name. 
		
		@param copy_name The name of the copied key. It must differ from the
			name of this key.
		@param is_volatile If <code>true</code>, creates a 
			volatile copy of this key. Otherwise, creates and inserts
			a permanent copy.
		@return The new key copied from this key
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	*/
	public AKey copy (String copy_name, boolean is_volatile) 
		throws XCrypto
	{
		// Null check first, because a null name would otherwise be compared with equals below.
		verifyParameterNotNull ("copy", "copyName", copy_name);
		
		String key_name = contents.getName ();
		// A copy under the same name would clash with this key, so it is refused with
		// XKeyAlreadyExists before anything is copied or inserted.
		if (key_name.equals (copy_name)) 
		{
			throw new XKeyAlreadyExists (key_name);
		}
						
		// This local hides the field; from here on "contents" is the new copy and "this.contents"
		// is the source.
		AKeyContents contents = this.contents.copy (copy_name);
		if (is_volatile)
		{
			// A volatile copy is never inserted, so it exists only in the returned key object.
			contents.setVolatile ();
		}
		else
		{
			// Only the permanent copy goes into the database; if the insert fails, no key object
			// is created.
			contents.insert ();
		}
		
		// Subclasses wrap the new contents in their own key type, so the returned key has the same
		// class as this one.
		return createKey (contents); 
	}

	// *************************************************************************
	/** Deletes the key from the key database, then closes it.
		
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
		@see #close
	*/
	public void delete ()
		throws XCrypto
	{
		// The database row is removed before close; if the delete throws, the key is left open.
		contents.delete ();
		close (); 
	}

	// *************************************************************************
	/** Encrypts the cryptographic material of the key under a new Key Share 
		Key (KSK).
		
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	*/
	public void encryptUnderNewKsk ()
		throws XCrypto
	{
		try
		{
			// Any exception, checked or not, is passed through handleException so callers only
			// ever see XCrypto.
			encryptKeyUnderNewKsk ();
		}
		catch (Exception x)
		{
			handleException (x, "encrypt under new KSK");
		}
	}

	// *************************************************************************
	/** Clears the key contents, generates a key, and then updates the key 
		contents, passing on the <code>update</code> flag.
		
		@param update Flag passed on to the key contents update
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	*/
	public void generate (boolean update)
		throws XCrypto
	{
		try
		{
			// Contents are cleared before generating so no old material remains if generateKey
			// only sets some fields.
			contents.clear ();
			generateKey ();
			// If generation fails, update is skipped and the cleared contents are not written to
			// the database.
			update (update);
		}
		catch (Exception x)
		{
			handleException (x, "generate");
		}
	}

	// *************************************************************************
	/** Generates a key, and then updates the key contents.
		
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	*/
	public void generate () 
		throws XCrypto 
	{ 
		// Same as generate (false).
		generate (false); 
	}
	
	// *************************************************************************
	/** Returns the value of this key if encrypted under the Key Share 
		Key (KSK).
	*/
	public String getValueUnderKsk ()
	{
		return contents.getValueUnderKsk (); 
	}
	
	// *************************************************************************
	/** Returns the value of this key encrypted under its parent key. If the
		stored value must be exported again, the key is exported under its
		parent, the value is stored in the key contents and the key contents
		are updated, passing on the <code>update</code> flag.
		
		<p>
		If the key has no parent, method <code>getValueUnderKsk()</code> should
		be used to retrieve the value of the key encrypted under the Key Share 
		Key (KSK).
		
		@param update Flag passed on to the key contents update
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto; among others when the key is empty
			or no parent key is configured
		@see #getValueUnderKsk
		*/
	public String getValueUnderParent (boolean update) 
		throws XCrypto
	{
		// Stays null only when an exception is thrown; handleException always throws, so null is
		// never returned.
		String value = null;
		try
		{
			// An empty key has nothing to export, so it fails with XKeyEmpty before any parent
			// lookup.
			if (isEmpty ())
			{
				throw new XKeyEmpty (contents.getName ());
			}
			
			// The stored value is read before the parent check, but it is only returned once a
			// parent is known to be configured.
			value = contents.getValueUnderParent ();
			if (contents.getParentName () == null)
			{
				throw new XNoParentKeyConfigured (contents.getName ());
			}
			
			// The subclass decides whether the stored value is stale or missing; if not, the
			// stored value is returned without an HSM call.
			if (mustExport (value))
			{
				value = exportKeyUnderParent ();
				// The exported value is cached in the contents so the next call can skip the
				// export when mustExport allows it.
				contents.setValueUnderParent (value);
				update (update);
			}
		}
		catch (Exception x)
		{
			handleException (x, "get value under parent");
		}
		
		return value;
	}

	// *************************************************************************
	/** Returns the value of this key encrypted under its parent key.
		
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
		@see #getValueUnderParent (boolean update)
		@see #getValueUnderKsk
		*/
	public String getValueUnderParent ()
		throws XCrypto
	{
		// Same as getValueUnderParent (false).
		return getValueUnderParent (false);
	}
	
	// *************************************************************************
	/** Determines whether this key does not contain any key material.
		
		@return <code>true</code> if the key contents are empty, otherwise 
			<code>false</code>.
	*/
	public boolean isEmpty ()
	{
		// Delegates to the contents; throws NullPointerException when contents were never set.
		return contents.isEmpty ();
	}

	// *************************************************************************
	/** Returns the name of the key. 
		@return The name of the key
	*/
	public String getName ()
	{
		return (getContents ().getName ());
	}

	// *************************************************************************
	/** Returns the name of the parent key. 
		@return The name of the parent key
	*/
	public String getParentName () 
	{
		return getContents ().getParentName ();  
	}

	// ************************************************************************
	/** Re-reads the key from the key database. 
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	 */
	public void reload ()
		throws XCrypto
	{
		String key_name = getName ();
		// Checked here so a key with no name fails as XKeyUnknown with the literal "null" and the
		// type description, instead of failing inside retrieve.
		if (key_name == null)
		{ 	
			throw new XKeyUnknown ("null", getContents ().getTypeDescription ());
		}
		
		// Reloads into the same contents object, so every holder of this key sees the re-read
		// values.
		getContents ().retrieve (key_name);
	}

	// *************************************************************************
	/** Loads a clear text cryptographic material, and the given check digits, 
		into the key. Then, updates the key contents, passing on the 
		<code>update</code> flag.

		@param key_in_clear The clear text cryptographic to load
		@param check_digits Check digits for the clear text cryptographic 
			material loaded
		@param update Flag passed on to the key contents update
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	*/
	public void loadClear (String key_in_clear, String check_digits, boolean update)
		throws XCrypto
	{ 
		try
		{
			// Contents are not cleared before loading, unlike generate; any field loadClearKey
			// does not set keeps its old value.
			loadClearKey (key_in_clear, check_digits);
			// Update runs only if the load succeeded.
			update (update);
		}
		catch (Exception x)
		{
			handleException (x, "load clear");
		}
	}

	// *************************************************************************
	/** Loads a clear text cryptographic material, and the given check digits, 
		into the key. Then, updates the key contents.

		@param key_in_clear The clear text cryptographic to load
		@param check_digits Check digits for the clear text cryptographic 
			material loaded
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	*/
	public void loadClear (String key_in_clear, String check_digits)
		throws XCrypto
	{ 
		// Same as loadClear (key_in_clear, check_digits, false).
		loadClear (key_in_clear, check_digits, false);
	}

	// *************************************************************************
	/** Loads a clear text cryptographic material into the key. Then, updates 
		the key contents, passing on the <code>update</code> flag.
		
		@param key_in_clear The clear text cryptographic material to load
		@param update Flag passed on to the key contents update
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
		@see #loadClear (String key_in_clear, String check_digits)
	*/
	public void loadClear (String key_in_clear, boolean update) 
		throws XCrypto
	{ 
		// Null check digits are passed to the subclass, which decides whether to verify them.
		loadClear (key_in_clear, null, update);
	}
	
	// *************************************************************************
	/** Loads a clear text cryptographic material into the key. Then, updates 
		the key contents.
		
		@param key_in_clear The clear text cryptographic material to load
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
		@see #loadClear (String key_in_clear, boolean update)
	*/
	public void loadClear (String key_in_clear)
		throws XCrypto
	{ 
		// Same as loadClear (key_in_clear, null, false).
		loadClear (key_in_clear, false);
	}
	
	// *************************************************************************
	/** Loads a cipher text cryptographic material, and the given check 
		digits, into the key. Then, updates the key contents, passing on the
		<code>update</code> flag.

		@param key_under_parent A cipher text value representing a key
		@param check_digits Check digits for the cryptographic material loaded
		@param update Flag passed on to the key contents update
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	*/
	public void loadEncrypted (String key_under_parent, String check_digits, boolean update)
		throws XCrypto
	{ 
		try
		{
			// The value is taken as encrypted under the configured parent; this method does not
			// check that a parent exists.
			loadEncryptedKey (key_under_parent, check_digits);
			// Update runs only if the load succeeded.
			update (update);
		}
		catch (Exception x)
		{
			handleException (x, "load encrypted");
		}
	}

	// *************************************************************************
	/** Loads a cipher text cryptographic material into the key. Then, updates
		the key contents, passing on the <code>update</code> flag.

		@param key_under_parent The cipher text cryptographic material to load
		@param update Flag passed on to the key contents update
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
		@see #loadEncrypted (String key_under_parent, String check_digits, boolean update)
	*/
	public void loadEncrypted (String key_under_parent, boolean update)
		throws XCrypto
	{ 
		// Null check digits are passed to the subclass, which decides whether to verify them.
		loadEncrypted (key_under_parent, null, update);
	}
	
	// *************************************************************************
	/** Loads a cipher text cryptographic material, and the given check 
		digits, into the key. Then, updates the key contents.

	@param key_under_parent A cipher text value representing a key
	@param check_digits Check digits for the cryptographic material loaded
	@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
		hierarchy anchored at XCrypto
	@see #loadEncrypted (String key_under_parent, String check_digits, boolean update)
	*/
	public void loadEncrypted (String key_under_parent, String check_digits)
		throws XCrypto
	{ 
		// Same as loadEncrypted (key_under_parent, check_digits, false).
		loadEncrypted (key_under_parent, check_digits, false);
	}

	// *************************************************************************
	/** Loads a cipher text cryptographic material into the key. Then, updates
		the key contents.

	@param key_under_parent A cipher text value representing a key
	@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
		hierarchy anchored at XCrypto
	@see #loadEncrypted (String key_under_parent, boolean update)
	*/
	public void loadEncrypted (String key_under_parent)
		throws XCrypto
	{ 
		// Same as loadEncrypted (key_under_parent, null, false).
		loadEncrypted (key_under_parent, false);
	}

	// ************************************************************************
	/** Notifies the key that an operation has completed.
		
		@param result A result code denoting the result of the operation.
	 */
	public abstract void notifyOperationCompleted (int result);
	
	// ************************************************************************
	/** Notifies the key that an operation has timed out.
	 */
	public abstract void notifyOperationTimedOut ();

	
	// *************************************************************************
	/** Returns the key contents.
		@return The key contents
	*/
	public AKeyContents getContents () 
	{
		// May be null when the no-argument constructor was used or setContents was given null.
		return contents; 
	} 	
	
	// *************************************************************************
	//	Protected methods
	// *************************************************************************
	
	// *************************************************************************
	/** Convenience method that manages exceptions thrown by this class and 
		all subclasses. Converts a non-<code>XCrypto</code> exception into a 
		specialised <code>XCrypto</code> exception, and sets the key name and 
		operation fields of a <code>XKeyConfigError</code> exception.
		
		@param x The exception
		@param operation The operation that was being executed when the 
			exception occurred 
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	*/
	protected void handleException (Exception x, String operation)
		throws XCrypto
	{
		// Config errors are rethrown as the same object after the key name and operation are
		// filled in, so the caller keeps the original exception type.
		if (x instanceof XKeyConfigError) 
		{
			XKeyConfigError ex = (XKeyConfigError)x;
			// Both null and the "<unknown>" placeholder count as no name and are replaced.
			if (ex.getName () == null || ex.getName ().equals ("<unknown>"))
			{
				// With no contents there is no real name, so the "<UNKNOWN>" placeholder is used
				// instead.
				if (contents != null)
				{
					ex.setName (contents.getName ());
				}
				else
				{
					ex.setName ("<UNKNOWN>");
				}
			}
			// This condition reads the name that may have just been set above, so it depends on
			// the order of the two checks.
			if (ex.getOperation () == null || ex.getName ().equals ("<unknown>")) 
			{
				ex.setOperation (operation); 
			}
			// This method never returns normally; every branch throws.
			throw ex; 
		} 
		else if (!(x instanceof XCrypto)) 
		{ 
			// Non-XCrypto exceptions, including runtime ones, are wrapped together with this key
			// and the operation name.
			throw new XCryptoOperationFailure (x, this, operation); 
		} 
		else 
		{ 
			// An XCrypto that is not a config error is rethrown unchanged.
			throw (XCrypto)x; 
		} 
	}

	// *************************************************************************
	/** Initialises this AKey instance with the given key contents.
		
		@param contents The key contents to load in; may not be 
			<code>null</code>
	*/
	protected void init (AKeyContents contents)
	{
		// Checked before assigning, so a failed init leaves the previous contents in place.
		verifyParameterNotNull ("init", "keyContents", contents);
		this.contents = contents;
	}
	
	// *************************************************************************
	/** Sets the key contents to the given value. Unlike <code>init</code>,
		this method does not check the value for <code>null</code>.
		
		@param contents The key contents to be set.
		@see #init 
	 */
	protected void setContents (AKeyContents contents)
	{
		// Unlike init, null is accepted, and the public methods then fail with
		// NullPointerException.
		this.contents = contents;
	}
	
	// *************************************************************************
	/** Updates the key contents, passing on the <code>update</code> flag.
		
		@param update Flag passed on to the key contents update
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception
	*/
	protected void update (boolean update) 
		throws XCrypto
	{
		// All update paths in this class end up here, so subclasses can override this one method
		// to change update behaviour.
		contents.update (update);
	}

	// *************************************************************************
	/** Updates the key contents.
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception
	*/
	protected void update ()
		throws XCrypto
	{ 
		// Same as update (false).
		update (false);
	} 
	
	// *************************************************************************
	/** Verifies that the given parameter value is not <code>null</code>, 
		raising {@link XInvalidParameter} exception if it is.
		
		@param in_method The name of the method from which this method is 
			being called
		@param param_name The name of the parameter whose value is tested
		@param param_value The parameter value that is tested to be 
			<code>null</code>
		@throws belvidor.realtime.sdk.util.XInvalidParameter Exception
	*/
	protected void verifyParameterNotNull (String in_method, String param_name, Object param_value)
	{
		// The message names the runtime class of the key, not AKey, so it points at the concrete
		// key type.
		if (param_value == null)
		{
			String method = getClass ().getName () + "." + in_method;
			throw new XInvalidParameter (method, param_name, "null");
		}
	}

	// *************************************************************************
	/** Returns an <code>ICryptoConnection</code> instance that is to be used 
		to communicate with the HSM service.
		
		@return An <code>ICryptoConnection</code> instance
		@throws XCryptoCommsFailure Communication with the HSM service failed
	*/
	protected ICryptoConnection getConnection () 
		throws XCryptoCommsFailure
	{
		// A connection is fetched on every call instead of being held by the key.
		return CryptoManager.getStaticConfiguration ().getConnectionToHsmService ();
	}
	

	// *************************************************************************
	//	Abstract methods
	// *************************************************************************
	/** Creates an <code>AKey</code> instance for the key described by the 
		given key contents.
		
		@param contents The key contents from which the key is to be created
		@throws belvidor.realtime.sdk.crypto.XCrypto Exception in the class
			hierarchy anchored at XCrypto
	 */
	protected abstract AKey createKey (AKeyContents contents)
		throws XCrypto;

	// *************************************************************************
	/** Used by super-class AKey when it needs to close the underlying key,
		such as when <code>delete ()</code> or <code>close ()</code> are 
		called, or upon this instance being finalized.
		
		@throws XCrypto error caused while closing the key
		@see #close() 
	*/
	protected abstract void closeKey () 
		throws XCrypto ;
	
	// *************************************************************************
	/** Used by super-class AKey when it needs the underlying key to be 
		encrypted under a new Key Share Key (KSK).
		
		@see #encryptUnderNewKsk 
	*/
	protected abstract void encryptKeyUnderNewKsk ()
		throws XCrypto;

	// *************************************************************************
	/** Used by super-class AKey when it needs to export the underlying key 
		under its parent key.
		
		@throws XCrypto error caused while exporting the key
		@see #getValueUnderParent() 
	*/
	protected abstract String exportKeyUnderParent () 
		throws XCrypto;
	
	// *************************************************************************
	/** Used by super-class AKey when it needs to have the key generated.
		
		@throws XCrypto error caused while generating the key
		@see #generate() 
	*/
	protected abstract void generateKey ()
		throws XCrypto;

	// *************************************************************************
	/** Tests whether the key identified by the parameter 
		<code>value_under_parent</code> must be exported again. This method is 
		called by method <code>getValueUnderParent(boolean)</code> to 
		determine whether the key must be exported before the value is 
		returned.
		
		@param value_under_parent The key whose value must be tested
		@return <code>true</code> if the key must be exported again, otherwise
			<code>false</code>
	*/
	protected abstract boolean mustExport (String value_under_parent);

	// *************************************************************************
	/** Used by super-class AKey when it needs to load a clear text key.
		
		@param key_in_clear The clear text cryptographic to load
		@param check_digits Check digits for the clear text cryptographic 
			material loaded
		@see #loadClear 
	*/
	protected abstract void loadClearKey (String key_in_clear, String check_digits)
		throws XCrypto;

	// *************************************************************************
	/** Used by super-class AKey when it needs to load an encrypted key.
		
		@param key_under_parent A cipher text value representing a key
		@param check_digits Check digits for the cryptographic material loaded
		@see #loadEncrypted 
	*/
	protected abstract void loadEncryptedKey (String key_under_parent, String check_digits)
		 throws XCrypto;
}
