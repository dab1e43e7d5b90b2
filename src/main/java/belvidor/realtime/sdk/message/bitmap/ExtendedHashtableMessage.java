package belvidor.realtime.sdk.message.bitmap;

import java.util.Enumeration;

import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Extends HashtableMessage to provide per-field meta-data.
 */
public class ExtendedHashtableMessage extends HashtableMessage {

	//------------------------------------------
	// Constants
	//------------------------------------------

	protected static final String META_DATA = "Belvidor:MetaData";

	//------------------------------------------
	// Local member variables
	//------------------------------------------

	private HashtableMessage meta_data = new HashtableMessage();
	
	/**
	 * Stays null unless supplied; it is only needed once a field has to be encrypted or decrypted,
	 * and its absence then raises XSoftwareFailure.
	 */
	private IEncryptionProvider encryption_provider = null;

	//------------------------------------------
	// Construction
	//------------------------------------------

	/**
	 * Creates a new instance of the ExtendedHashtableMessage class.
	 */
	public ExtendedHashtableMessage() {
	}

	/**
	 * Creates a new instance of the ExtendedHashtableMessage class.
	 * 
	 * @param encryption_provider The object that is used to encrypt/decrypt the value of
	 * fields marked as SENSITIVE when toStorageString() is called with encrypt_sensitive_types == true 
	 * (used to persist only the relevant portion of the message).
	 */
	public ExtendedHashtableMessage(IEncryptionProvider encryption_provider) {
		this.encryption_provider = encryption_provider;
	}

	//------------------------------------------
	// javadoc inherited
	//------------------------------------------

	public void fromMsgString(String msg_string) {
		//------------------------------------------
		// Unpack event message
		//------------------------------------------
		super.fromMsgString(msg_string);

		//------------------------------------------
		// Get event's meta-data
		//------------------------------------------
		String meta_data_str = get(META_DATA);
		// A message without a meta-data field starts from an empty table, so flags from a
		// previously loaded message do not carry over.
		if (meta_data_str == null) {
			meta_data = new HashtableMessage();
		} else {
			meta_data.fromMsgString(meta_data_str);
		}

		//------------------------------------------
		// Ensure that the correct persistence rules are enforced 
		//------------------------------------------
		ensureCorrectPersistenceFlags();
		
		//------------------------------------------
		// Initialize meta-data for all fields from deserialized event
		//------------------------------------------
		Enumeration en_type_names = getTypeNames();
		// Fields that arrived without meta-data get their defaults stored, so the next
		// toMsgString() writes explicit flags for every field.
		while (en_type_names.hasMoreElements()) {
			String type_name = (String) en_type_names.nextElement();
			if (!META_DATA.equals(type_name) && (meta_data.get(type_name) == null)) {
				MetaData type_meta_data = getDefaultMetaData(type_name);
				meta_data.put(type_name, type_meta_data.toString());
			}
		}
	}

	/**
	 * Reconstructs an event from a persistent store.
	 * <code>toStorageString()</code> and <code>fromStorageString()</code>
	 * are the counterpart of <code>toMsgString()</code> and <code>fromMsgString()</code>
	 * and should be used in pairs. If any fields stored in the string have been
	 * marked as STORED_ENCRYPTED then IEncryptionProvider is used to decrypt
	 * the value of these fields.
	 * 
	 * @param storage_string A string representing an event in a persistent
	 *     store that was previously created with <code>toStorageString()</code>.
	 */
	public void fromStorageString(String storage_string) throws XEncryptionProviderError {
		// Unpacking first loads the STORED_ENCRYPTED flags that decide which values below must be
		// decrypted.
		fromMsgString(storage_string);

		//------------------------------------------
		// Decrypt all sensitive and stored encrypted fields
		//------------------------------------------
		Enumeration en_type_names = getTypeNames();
		while (en_type_names.hasMoreElements()) {
			String type_name = (String) en_type_names.nextElement();
			if ((!META_DATA.equals(type_name)) && getStoredEncrypted(type_name)) {
				String value = get(type_name);
				// The provider is only required when an encrypted field is present, and the check
				// runs even if that field has no value.
				if (encryption_provider == null) {
					throw new XSoftwareFailure("The encryption provider is null or has not been specified.");
				}
				if (value != null) {
					put(type_name, encryption_provider.decrypt(value));
				}
				// Cleared so the plain value is not decrypted again or reported as encrypted
				// afterwards.
				setStoredEncrypted(type_name, false);
			}
		}
	}

	/**
	 * Retrieve the value of the SENSITIVE flag for a field.
	 * 
	 * @param type_name The name of the field.
	 * @return <code>true</code> if the field should be considered to be 
	 *     sensitive information such as PAN, pin or CVV2.
	 *     <code>false</code> if the field is not considered to contain sensitive
	 *     information, or if <code>type_name</code> does not exist 
	 *     in this message.
	 */
	public boolean isSensitive(String type_name) {
		return getMetaDataFlag(type_name, MetaDataFlag.SENSITIVE);
	}
	
	/**
	 * Retrieve the value of the PERSIST flag for a field.
	 * 
	 * @param type_name The name of the field.
	 * @return <code>true</code> if the field should be persisted using 
	 *     <code>toStorageString</code>. <code>false</code> if the field value should not
	 *     be persisted.
	 */
	public boolean shouldPersist(String type_name) {
		// A field with no meta-data entry falls back to the default, which is true for PERSIST.
		return getMetaDataFlag(type_name, MetaDataFlag.PERSIST);
	}
	
	/**
	 * Retrieve the value of the PERSIST_UNTIL_AUTHORIZED flag for a field.
	 * 
	 * @param type_name The name of the field.
	 * @return <code>true</code> if the field should be persisted until the message
	 *     has been authorized. <code>false</code> if the field value should not
	 *     be persisted before authorization, or if <code>type_name</code> does not exist 
	 *     in this message.
	 */
	public boolean shouldPersistUntilAuthorized(String type_name) {
		return getMetaDataFlag(type_name, MetaDataFlag.PERSIST_UNTIL_AUTHORIZED);
	}
	
	/**
	 * Retrieve the value of the REMOVED_AFTER_AUTHORIZATION flag for a field.
	 * 
	 * @param type_name The name of the field.
	 * @return <code>true</code> if the field has been removed, <code>false</code> if
	 *     it has not been removed, or if <code>type_name</code> does not exist 
	 *     in this message.
	 */
	public boolean isRemovedAfterAuthorization(String type_name) {
		return getMetaDataFlag(type_name, MetaDataFlag.REMOVED_AFTER_AUTHORIZATION);
	}

	/**
	 * Called to determine whether the message contains any fields
	 * with PERSIST_UNTIL_AUTHORIZED flags set.
	 * 
	 * @return <code>true</code> if any field in the message has the 
	 *     PERSIST_UNTIL_AUTHORIZED flag set.
	 */
	public boolean containsPersistUntilAuthorizedTypes() {
		Enumeration en_type_names = getTypeNames();
		while (en_type_names.hasMoreElements()) {
			String type_name = (String) en_type_names.nextElement();
			// The meta-data field itself never carries flags and is skipped.
			if (!META_DATA.equals(type_name) && shouldPersistUntilAuthorized(type_name)) {
				return true;
			}
		}
		return false;
	}
	
	/** 
	 * Add a String image to the message. Overrides the put(String type_name, 
	 * String image) of the parent class.
	 * 
	 * @param type_name The name of the field.
	 *     <code>type_name</code> cannot be <code>null</code>.
	 * @param image The message image. If null, <code>type_name</code> 
	 *     will be removed from the message.
	 * 
	 * @return Previous value of <code>type_name</code>, or <code>null</code>
	 *     if there was no previous mapping of type_name.
	 */
	public String put(String type_name, String image) {
		String old_image = null;
		if (!META_DATA.equals(type_name)) {
			// A null image removes both the value and its meta-data entry.
			if (image == null) {
				old_image = (String) remove(type_name);
			} else {
				old_image = super.put(type_name, image);
				// getMetaData() returns a fresh parsed copy, so any change must be written back
				// into the table.
				MetaData meta_data_obj = getMetaData(type_name);
				if (meta_data_obj == null) {
					// A new field starts with the default flags.
					meta_data.put(type_name, getDefaultMetaData(type_name).toString());
				} else {
					// Storing a value again means the field is no longer stripped; the other flags
					// are kept.
					meta_data_obj.setFlag(MetaDataFlag.REMOVED_AFTER_AUTHORIZATION, false);
					meta_data.put(type_name, meta_data_obj.toString());
				}
			} 
		} else {
			// Removing the meta-data field drops the flags of every field.
			if (image == null) {
				old_image = (String) super.remove(type_name);
				meta_data.clear();
			} else {
				//------------------------------------------
				// When the META_DATA type_name is set, all flags are replaced
				//------------------------------------------
				old_image = super.put(type_name, image);
				// The whole flag table is replaced rather than merged.
				meta_data = new HashtableMessage();				
				meta_data.fromMsgString(image);
				// This can remove values of fields whose replaced flags mark them
				// REMOVED_AFTER_AUTHORIZATION.
				ensureCorrectPersistenceFlags();
			} 
		}

		return old_image;
	}

	/**
	 * Remove all fields from the message. Overrides the clear() of 
	 * the parent class.
	 */
	public void clear() {
		super.clear();
		meta_data.clear();
	}

	/** 
	 * Removes a field from the message. Overrides the remove() 
	 * of the parent class.
	 * 
	 * @param type_name The name of the field.
	 *     <code>type_name</code> cannot be <code>null</code>.
	 *     
	 * @return Previous value of <code>type_name</code>, or <code>null</code>
	 *     if there was no previous mapping of type_name.
	 */
	public Object remove(String type_name) {
		// Removing the meta-data field clears every field's flags.
		if (META_DATA.equals(type_name)) {
			meta_data.clear();
		}
		meta_data.remove(type_name);
		// Once no flags remain, the stale meta-data field is dropped as well. toMsgString() does
		// not rewrite it when the table is empty, so it would otherwise be sent out.
		if (meta_data.isEmpty()) {
			super.remove(META_DATA);
		}
		return super.remove(type_name);
	}
	
	/**
	 * Set the value of the SENSITIVE flag for a field.
	 * 
	 * @param type_name The name of the field.
	 * @param sensitive <code>true</code> if the field contains sensitive
	 *     information such as PAN, pin or CVV2. <code>false</code> if the
	 *     field does not contain sensitive information.
	 */
	public void setSensitive(String type_name, boolean sensitive) {
		setMetaDataFlag(type_name, MetaDataFlag.SENSITIVE, sensitive);
	}
	
	/**
	 * Set the value of the PERSIST flag for a field.
	 * 
	 * @param type_name The name of the field.
	 * @param persist <code>true</code> if the field should be persisted using 
	 *     <code>toStorageString</code>. <code>false</code> if the field value should not
	 *     be persisted.
	 */
	public void setPersist(String type_name, boolean persist) {
		setMetaDataFlag(type_name, MetaDataFlag.PERSIST, persist);
		// PERSIST and PERSIST_UNTIL_AUTHORIZED are kept exclusive. Setting either one clears the
		// other and REMOVED_AFTER_AUTHORIZATION, so setPersist(name, false) leaves all three
		// false.
		setMetaDataFlag(type_name, MetaDataFlag.PERSIST_UNTIL_AUTHORIZED, false);
		setMetaDataFlag(type_name, MetaDataFlag.REMOVED_AFTER_AUTHORIZATION, false);
	}
	
	/**
	 * Set the value of the PERSIST_UNTIL_AUTHORIZED flag for a field.
	 * 
	 * @param type_name The name of the field.
	 * @param persist_until_auth <code>true</code> if the field should be persisted using 
	 *     <code>toStorageString</code> until the transaction is authorized. This
	 *     implies removal of the value after authorization. <code>false</code> if the
	 *     field value should not be persisted before authorization.
	 */
	public void setPersistUntilAuthorized(String type_name, boolean persist_until_auth) {
		setMetaDataFlag(type_name, MetaDataFlag.PERSIST_UNTIL_AUTHORIZED, persist_until_auth);
		setMetaDataFlag(type_name, MetaDataFlag.PERSIST, false);
		setMetaDataFlag(type_name, MetaDataFlag.REMOVED_AFTER_AUTHORIZATION, false);
	}
	
	/**
	 * Set the IEncryptionProvider that will be used to encrypt/decrypt the value of
	 * fields marked as SENSITIVE when toStorageString() is called with 
	 * encrypt_sensitive_types == true (used to persist only the relevant 
	 * portion of the message).
	 * 
	 * @param encryption_provider The encryption provider to use.
	 */
	public void setEncryptionProvider(IEncryptionProvider encryption_provider) {
		this.encryption_provider = encryption_provider;
	}

	//------------------------------------------
	// javadoc inherited
	//------------------------------------------

	public String toMsgString() {
		// The flags are copied into the meta-data field before packing, so calling this changes
		// the message itself.
		if (!meta_data.isEmpty()) {
			put(META_DATA, meta_data.toMsgString());
		}
		return super.toMsgString();
	}

	/**
	 * Call this method in order to create a string that represents this message
	 * including all fields (even those marked as PERSIST_UNTIL_AUTHORIZED)
	 * or excluding those that are marked as PERSIST_UNTIL_AUTHORIZED.
	 * 
	 * @param include_persist_until_auth_types <code>true</code> if the message string to be
	 *     returned should contain fields that should be removed after authorization.
	 * @return A string that represents the contents of this message.
	 */
	public String toMsgString(boolean include_persist_until_auth_types) {
		if (include_persist_until_auth_types) {
			return toMsgString();
		} else {
			// The message is packed and reparsed into a clone, so stripping fields never touches
			// this message.
			String message = toMsgString();

			//------------------------------------------
			// Clone the message
			//------------------------------------------
			ExtendedHashtableMessage message_clone = new ExtendedHashtableMessage();
			message_clone.fromMsgString(message);

			//------------------------------------------
			// Remove all unnecessary fields and flags
			//------------------------------------------
			Enumeration en_type_names = message_clone.getTypeNames();
			while (en_type_names.hasMoreElements()) {
				String type_name = (String) en_type_names.nextElement();
				if (!META_DATA.equals(type_name)) {
					// The flags are read from this message, and they match the clone's because the
					// clone was parsed from them.
					if (shouldPersistUntilAuthorized(type_name)) {
						// The flags are captured before remove(), which deletes the field's
						// meta-data entry. They are re-added marked REMOVED_AFTER_AUTHORIZATION so
						// the reader knows a value was withheld.
						MetaData meta_data_clone = message_clone.getMetaData(type_name);
						message_clone.remove(type_name);
						meta_data_clone.setFlag(MetaDataFlag.PERSIST_UNTIL_AUTHORIZED, false);
						meta_data_clone.setFlag(MetaDataFlag.REMOVED_AFTER_AUTHORIZATION, true);
						message_clone.meta_data.put(type_name, meta_data_clone.toString());
					} 
				}
			}

			return message_clone.toMsgString();
		}
	}

	/**
	 * Returns a string image of the event that should be persisted to a storage 
	 * medium. It contains the complete image of the event as well as any sensitive 
	 * or relevant information. The resulting string will include all 
	 * fields that are marked as PERSIST or PERSIST_UNTIL_AUTHORIZED.
	 * 
	 * @param encrypt_sensitive_types Whether or not to encrypt fields that have been marked
	 *     as SENSITIVE. If this is true, encryption provider must have been
	 *     set or specified using setEncryptionProvider(IEncryptionProvider).
	 * 
	 * @return A string that represents this message for storage in a persistence
	 *     medium.
	 *     
	 * @exception XEncryptionProviderError
	 *     If the encryption provider throws an encryption exception.
	 * 
	 * @see setEncryptionProvider(IEncryptionProvider)
	 * @see setPersist(String, boolean)
	 * @see setSensitive(String, boolean)
	 */
	public String toStorageString(boolean encrypt_sensitive_types) throws XEncryptionProviderError {
		return toStorageString(encrypt_sensitive_types, false);
	}
	
	/**
	 * Returns a string image of the event that should be persisted to a storage 
	 * medium. It contains the complete image of the event as well as any sensitive 
	 * or relevant information. Fields that are marked as neither PERSIST nor
	 * PERSIST_UNTIL_AUTHORIZED are left out.
	 * If authorized is true, the values of fields marked as PERSIST_UNTIL_AUTHORIZED
	 * are removed and these fields are marked as REMOVED_AFTER_AUTHORIZATION.
	 * 
	 * @param encrypt_sensitive_types Whether or not to encrypt fields that have been marked
	 *     as SENSITIVE. If this is true, encryption provider must have been
	 *     set or specified using setEncryptionProvider(IEncryptionProvider).
	 * @param authorized Whether or not the message has been authorized. 
	 * 
	 * @return A string that represents this message for storage in a persistence
	 *     medium.
	 *     
	 * @exception XEncryptionProviderError
	 *     If the encryption provider throws an encryption exception.
	 * 
	 * @see setEncryptionProvider(IEncryptionProvider)
	 * @see setPersist(String, boolean)
	 * @see setSensitive(String, boolean)
	 */
	public String toStorageString(boolean encrypt_sensitive_types, boolean authorized) throws XEncryptionProviderError {
		// The work happens on a reparsed clone, so this message keeps its values, flags and plain
		// text.
		String message = toMsgString();

		//------------------------------------------
		// Clone the message
		//------------------------------------------
		ExtendedHashtableMessage message_clone = new ExtendedHashtableMessage();
		message_clone.fromMsgString(message);

		//------------------------------------------
		// Remove all unnecessary fields and flags
		//------------------------------------------
		Enumeration en_type_names = message_clone.getTypeNames();
		while (en_type_names.hasMoreElements()) {
			String type_name = (String) en_type_names.nextElement();
			if (META_DATA.equals(type_name)) {
				continue;
			}

			// Fields marked neither PERSIST nor PERSIST_UNTIL_AUTHORIZED are left out of storage
			// entirely.
			if (shouldPersist(type_name) || shouldPersistUntilAuthorized(type_name)) {
				// After authorization, PERSIST_UNTIL_AUTHORIZED values are dropped and only their
				// flags are kept.
				if (authorized && shouldPersistUntilAuthorized(type_name)) {
					MetaData meta_data_clone = message_clone.getMetaData(type_name);
					message_clone.remove(type_name);
					meta_data_clone.setFlag(MetaDataFlag.PERSIST_UNTIL_AUTHORIZED, false);
					meta_data_clone.setFlag(MetaDataFlag.REMOVED_AFTER_AUTHORIZATION, true);
					message_clone.meta_data.put(type_name, meta_data_clone.toString());
				} else if (isSensitive(type_name)) {
					if (encrypt_sensitive_types) {
						String value = message_clone.get(type_name);
						if (encryption_provider == null) {
							throw new XSoftwareFailure("The encryption provider is null or has not been specified.");
						}
						if (value != null) {
							message_clone.put(type_name, encryption_provider.encrypt(value));
						}
					}
					// The flag always matches what was written, so fromStorageString() decrypts
					// exactly the encrypted values.
					message_clone.setStoredEncrypted(type_name, encrypt_sensitive_types);
				}
			} else {
				message_clone.remove(type_name);
			}
		}

		return message_clone.toMsgString();
	}
	
	/**
	 * Retrieve the default meta-data for a field. Override this method in order to
	 * redefine the default behaviour for some of the meta-data flags.
	 * By default, the PERSIST flag is set to true.
	 * 
	 * @param type_name The name of the field.
	 * 
	 * @return the default meta-data for the field.
	 */
	protected MetaData getDefaultMetaData(String type_name) {
		// With the built-in defaults only PERSIST is set, giving the mask "1".
		MetaData type_meta_data = new MetaData();
		for (MetaDataFlag flag : MetaDataFlag.values()) {
			type_meta_data.setFlag(flag, getDefaultMetaDataFlag(type_name, flag));
		}
		return type_meta_data;
	}
	
	/**
	 * Retrieve the value of the a meta-data flag by default (without user intervention).
	 * Override this method in order to change the default behaviour of the framework.
	 * By default, the PERSIST flag is set to true.
	 * 
	 * @param type_name the name of the field to retrieve meta-data about. 
	 * @param flag the meta-data flag to retrieve from the default information.
	 * @return The default value of the flag (by default <code>true</code> if <code>
	 * flag == MetaDataFlag.PERSIST</code> and <code>false</code> for other flags).
	 */
	protected boolean getDefaultMetaDataFlag(String type_name, MetaDataFlag flag) {
		//------------------------------------------
		// The default is defined by the flag itself.
		//------------------------------------------
		return flag.getDefaultValue();
	}
	
	/**
	 * Retrieve the meta-data for a particular field to this event.
	 * 
	 * @param type_name The name of the field.
	 * @return The meta-data for the field.
	 */
	protected MetaData getMetaData(String type_name) {
		// Returns null when the field has no entry. Otherwise it returns a new object, so changes
		// to it are lost unless stored again.
		String meta_data_str = meta_data.get(type_name);
		if (meta_data_str == null) {
			return null;
		} else {
			return new MetaData(meta_data_str);
		}
	}

	/**
	 * Stores the meta-data for a particular field to this event.
	 * 
	 * @param type_name The name of the field.
	 * @param meta_data The flags set.
	 */
	protected void putMetaData(String type_name, MetaData meta_data) {
		if (meta_data == null) {
			this.meta_data.remove(type_name);
		} else {
			this.meta_data.put(type_name, meta_data.toString());
		}
	}
	
	/**
	 * Retrieve the value of a particular meta-data flag for a field of this event.
	 * 
	 * @param type_name the name of the field to retrieve meta-data about.
	 * @param flag the meta-data flag to retrieve.
	 * @return The value of the flag (<code>true</code> if the flag was set, 
	 *     or <code>false</code>).
	 * @see setMetaDataFlag()
	 */
	protected boolean getMetaDataFlag(String type_name, MetaDataFlag flag) {
		// The meta-data field uses the enum default, not the overridable getDefaultMetaDataFlag().
		if (META_DATA.equals(type_name)) {
			return flag.getDefaultValue();
		}
		
		MetaData type_meta_data = getMetaData(type_name);
		if (type_meta_data == null) {
			// The default is reported without being stored.
			return getDefaultMetaDataFlag(type_name, flag);
		} else {
			return type_meta_data.getFlag(flag);
		}
	}
	
	/**
	 * Retrieve the value of the STORED_ENCRYPTED flag of a field of this event.
	 * 
	 * @param type_name the name of the field to retrieve meta-data about.
	 * @return Whether or not the value of the field is encrypted.
	 * @see setMetaDataFlag()
	 */
	protected boolean getStoredEncrypted(String type_name) {
		return getMetaDataFlag(type_name, MetaDataFlag.STORED_ENCRYPTED);
	}

	/**
	 * Set the value for a particular meta-data flag.
	 * 
	 * @param type_name the name of the field to retrieve meta-data about.
	 * @param flag The meta-data flag to change.
	 * @param value The new value to put in the flag.
	 * @see getMetaDataFlag()
	 */
	protected void setMetaDataFlag(String type_name, MetaDataFlag flag, boolean value) {
		// Flags on the meta-data field are silently ignored.
		if (META_DATA.equals(type_name)) {
			// Not allowed
		} else {
			MetaData type_meta_data = getMetaData(type_name);
			if (type_meta_data == null) {
				// A field without an entry starts from its defaults, so the flags not being
				// changed get default values rather than zero.
				type_meta_data = getDefaultMetaData(type_name);
			}
			type_meta_data.setFlag(flag, value);
			meta_data.put(type_name, type_meta_data.toString());
		}
	}
	
	/**
	 * Set whether or not the value of the field is encrypted.
	 * 
	 * @param type_name the name of the field to retrieve meta-data about.
	 * @param store_encrypted Whether or not the value of the field is encrypted.
	 * @see getStoredEncrypted()
	 */
	protected void setStoredEncrypted(String type_name, boolean store_encrypted) {
		setMetaDataFlag(type_name, MetaDataFlag.STORED_ENCRYPTED, store_encrypted);
	}

	/**
	 * Called to ensure that a field has the correct persistence flags.
	 * @param type_name The name of the field to check.
	 */
	protected void ensureCorrectPersistenceFlags(String type_name) {
		//------------------------------------------
		// Ensure that the correct persistence rules are enforced 
		//------------------------------------------
		if (isRemovedAfterAuthorization(type_name)) {
			// A field marked as removed must hold no value. remove() deletes its flags, so they
			// are saved and written back.
			if (get(type_name) != null) {
				MetaData orig_meta_data = getMetaData(type_name);
				remove(type_name);
				meta_data.put(type_name, orig_meta_data.toString());
			}
			// A removed field has nothing left to persist.
			setMetaDataFlag(type_name, MetaDataFlag.PERSIST_UNTIL_AUTHORIZED, false);
			setMetaDataFlag(type_name, MetaDataFlag.PERSIST, false);
		} else if (shouldPersistUntilAuthorized(type_name)) {
			// PERSIST_UNTIL_AUTHORIZED takes precedence over PERSIST.
			setMetaDataFlag(type_name, MetaDataFlag.PERSIST, false);				
		}
	}

	/**
	 * Called to ensure that all fields of this message have the correct persistence flags.
	 */
	protected void ensureCorrectPersistenceFlags() {
		//------------------------------------------
		// For every field that has meta-data
		//------------------------------------------
		Enumeration en_type_names = meta_data.getTypeNames();
		// This walks the flag table, so flags of fields that currently have no value are corrected
		// too.
		while (en_type_names.hasMoreElements()) {
			String type_name = (String) en_type_names.nextElement();
			ensureCorrectPersistenceFlags(type_name);
		}
	}

	//------------------------------------
	// NESTED CLASSES
	//------------------------------------

	/**
	 * The exception class that must be thrown by an IEncryptionProvider
	 * if an encryption process fails.
	 */
	public static class XEncryptionProviderError extends XBelvidor {
		/**
		 * Create a new instance of the XEncryptionProviderError class.
		 */
		public XEncryptionProviderError() {
			super();
		}

		/**
		 * Create a new instance of the XEncryptionProviderError class.
		 * 
		 * @param cause The exception that caused the encryption provider 
		 *     to fail. This parameter is optional and can be null.
		 */
		public XEncryptionProviderError(Throwable cause) {
			super();
			// The cause is set separately because super() is called without one; initCause() may
			// only be used once.
			initCause(cause);
		}
	}
	
	/**
	 * The interface that all encryption providers should implement.
	 */
	public interface IEncryptionProvider {
		/**
		 * The encrypt() method should return an encrypted version of the input
		 * string value. Only fields that have been marked as SENSITIVE 
		 * will use this method.
		 * 
		 * @param value the value to be encrypted
		 * @return The encrypted value of the input
		 * @throws XEncryptionProviderError if encryption could not be 
		 *     successfully performed.
		 * @see setSensitive()
		 */		
		public String encrypt(String value) throws XEncryptionProviderError;
		/**
		 * The decrypt() method should return a decrypted version of the input
		 * string value. Only fields that have been marked as STORED_ENCRYPTED 
		 * will use this method.
		 * 
		 * @param value the value to be decrypted
		 * @return The decrypted value of the input
		 * @throws XEncryptionProviderError if decryption could not be 
		 *     successfully performed.
		 * @see setStoredEncrypted()
		 */		
		public String decrypt(String value) throws XEncryptionProviderError;
	}
	
	/**
	 * The enumeration storing the different flags.
	 */
	protected static enum MetaDataFlag {
		/**
		 * Each position is a bit index in the stored mask, and the default applies when a field
		 * has no entry. Positions must stay unique and unchanged because masks are stored as
		 * decimal strings; PERSIST plus SENSITIVE gives 1 + 2 = 3.
		 */
		PERSIST(0, true),
		SENSITIVE(1, false),
		STORED_ENCRYPTED(2, false),
		PERSIST_UNTIL_AUTHORIZED(3, false),
		REMOVED_AFTER_AUTHORIZATION(4, false)
		;
		private int position;
		private boolean default_value;
		private MetaDataFlag(int position, boolean default_value) {
			this.position = position;
			this.default_value = default_value;
		}
		public int getPosition() {
			return position;
		}
		public boolean getDefaultValue() {
			return default_value;
		}		
	}
		
	/**
	 * Used internally to represent the meta-data for a field.
	 */
	protected class MetaData {
		/**
		 * Bit mask of the flags, indexed by MetaDataFlag.getPosition().
		 */
		private int value;

		/**
		 * Initialize a new instance of the MetaData object.
		 */
		public MetaData() {
			value = 0;
		}

		/**
		 * Initialize a new instance of the MetaData object.
		 * 
		 * @param value The integer representing the flags.
		 */
		MetaData(int value) {
			this.value = value;
		}
		
		/**
		 * Initialize a new instance of the MetaData object.
		 * 
		 * @param value Contains a string representation of an integer
		 *     representing the flags.
		 */
		MetaData(String value) {
			// A non-numeric string throws NumberFormatException.
			this(Integer.parseInt(value));
		}
	
		/**
		 * Set the value of a flag in this object. 
		 *     
		 * @param flag An enum value representing the flag.
		 * @param value <code>true</code> if the flag should be set.
		 *     <code>false</code> if it should be unset.
		 */
		public void setFlag(MetaDataFlag flag, boolean value) {
			setPosition(flag.getPosition(), value);
		}
	
		/**
		 * Return the value of a flag in this object. 
		 *     
		 * @param flag An enum value representing the flag.
		 * 
		 * @return <code>true</code> if the flag is set.
		 *     <code>false</code> if it is not set.
		 */
		public boolean getFlag(MetaDataFlag flag) {
			return getPosition(flag.getPosition());
		}
	
		/**
		 * Returns a string representation of the integer that
		 * stores the flags.
		 */
		public String toString() {
			return Integer.toString(value);
		}
	
		int getValue() {
			return value;
		}
		
		boolean getPosition(int pos) {
			// With positions 0 to 4 only, masks stay between 0 and 31, so the remainder test reads
			// the single bit.
			return ((value >> pos) % 2 == 1) ? true : false; 
		}
		
		void setPosition(int pos, boolean value) {
			if (value) {
				this.value |= (1 << pos); 
			} else {
				this.value &= ~(1 << pos);
			}
		}
	}
	
}
