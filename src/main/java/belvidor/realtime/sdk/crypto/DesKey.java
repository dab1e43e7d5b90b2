package belvidor.realtime.sdk.crypto;

import java.util.Hashtable;
import java.util.Map;

import belvidor.realtime.sdk.crypto.impl.rg7000.ARG7000KeyImpl;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * <p>
 * Represents a Data Encryption Standard (DES) key or Key Encryption Key (KEK).
 * </p>
 * 
 * <ul>
 * <li>The 'parent' name is the name of the 'parent' key that encrypts the key.</li>
 * <li>The 'contents' refer to the key's length, parity, etc.</li>
 * </ul>
 * 
 * <p>
 * For example, a 'TMK' is the 'parent' of a 'TPK'. That is, this 'TPK' is individually encrypted under the 'TMK'.
 * </p>
 * 
 * <p>
 * The following is supported for DES keys:
 * </p>
 * 
 * <ul>
 * <li>Key generation.</li>
 * <li>Key loading ( encrypted & unencrypted ).</li>
 * <li>Key export ( under the 'parent' key ).</li>
 * <li>Key translation between key storage keys ( KSKs ).</li>
 * <li>Calculation of check digits ( for key verification purposes ).</li>
 * </ul>
 */
@SuppressWarnings("ucd")
public class DesKey extends AKey {
	
// ///////////////////////////////////////////////////////////////////////////
// global variables
// ///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Implementation that supports the generic <code>DesKey</code> operations.
	 */
	private IDesKeyImpl impl = null;
	

// ///////////////////////////////////////////////////////////////////////////
// constructors
// ///////////////////////////////////////////////////////////////////////////

	/**
	 * This is intended to be used by the crypto manager.
	 */
	protected DesKey() {
	}
	
	/**
	 * Constructor. Intended to be used by the {@link DesKeyManager}.
	 * 
	 * @param impl - The implementation for this key operations (not null). 
	 * @throws XCrypto
	 */
	protected DesKey(IDesKeyImpl impl) throws XCrypto {
		super();
		
		init(impl);
	}
	
	/**
	 * Constructor. Intended to be used by the {@link DesKeyManager}.
	 * <p>Creates a DesKey with the indicated implementation and key contents.</p> 
	 * 
	 * @param impl - The implementation for the key operations (not null). 
	 * @param key_contents - The key contents (not null).
	 * @throws XCrypto 
	 */
	protected DesKey(IDesKeyImpl impl, DesKeyContents key_contents) throws XCrypto {
		super();
		
		init(impl, key_contents);
	}
	
// ///////////////////////////////////////////////////////////////////////////
// methods
// ///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Initializes this <code>DesKey</code>.
	 * @param impl - The implementation for this key operations (not null).
	 */
	protected void init(IDesKeyImpl impl) {
		verifyParameterNotNull("init", "impl", impl);
		
		this.impl = impl;
	}
	
	/**
	 * Initializes this <code>DesKey</code>.
	 * @param key_contents - The key contents (not null).
	 * @throws XCrypto 
	 */
	protected void init(DesKeyContents key_contents) throws XCrypto {
		// The contents must be stored before the parent domain check runs, because that check
		// reads the domain and parent name from them.
		super.init(key_contents);
		
		// Throws XKeyDomainError when a zone key names a terminal key as its parent, so such a key
		// never finishes initialising.
		verifyParentDomain();
	}
	
	/**
	 * Initializes this <code>DesKey</code>.
	 * 
	 * @param impl - The implementation for this key operations (not null).
	 * @param key_contents - the key contents (not null).
	 * @throws XCrypto 
	 */
	protected void init(IDesKeyImpl impl, DesKeyContents key_contents) throws XCrypto {
		// The implementation is set before the contents so that it is already in place when the
		// contents are validated.
		init(impl);
		init(key_contents);
	}
	
	/**
	 * Sets the contents for this key.
	 * <p>Note: This operation should only be invoked by the {@link DesKeyManager}.</p>
	 * 
	 * @param contents - the contents for this key (not null).
	 */
	protected void setContents(DesKeyContents contents) {
		super.setContents(contents);
	}
	
	/**
	 * Whether the implementation is a Thales RG7000 one that supports Thales key blocks.
	 */
	protected boolean supportsThalesKeyBlocks() {
		// Only an ARG7000KeyImpl can report key block support; any other implementation, including
		// a null one, yields false without being asked.
		if (impl instanceof ARG7000KeyImpl) {
    		ARG7000KeyImpl rg7000_impl = (ARG7000KeyImpl)impl;
    		return rg7000_impl.supportsThalesKeyBlocks();
    	}
    	return false;
	}
	
    public void calculateCheckDigits() throws XCrypto {
        // Every operation routes through impl, so calling any of them on a key built with the
        // no-argument constructor and never initialised fails with a NullPointerException.
        impl.calculateCheckDigits(this, getConnection());
    }
    
// ///////////////////////////////////////////////////////////////////////////
// Operations & Methods in Parent...
// ///////////////////////////////////////////////////////////////////////////
	
	/**
	 * <b>Internal Use Only</b>. Sets the key contents for this key
	 * @param contents - the key contents to set ( not null ).
	 */
	protected void setContents( AKeyContents contents ) {
		if (contents instanceof DesKeyContents) {
			// Delegates to the typed overload, which is what keeps the stored contents a
			// DesKeyContents and lets getContents cast them without failing.
			setContents((DesKeyContents)contents);
			return;
		}
		
		// Any other contents type is rejected outright, so a DES key can never hold the contents
		// of another key kind.
		throw new XInvalidParameter("setContents", "contents", "Not an instance of DesKeyContents");
	}
	
	/**
	 * <b>Internal Use Only</b>. This is required by the parent key manager as it must create objects templated on 
	 * the parent.
	 * @param key_contents - the new contents for the key.
	 * @return 
	 * @throws XCrypto
	 */
	protected AKey createKey( AKeyContents key_contents ) throws XCrypto {
		// The cast throws ClassCastException, not XInvalidParameter, when the contents are not
		// DesKeyContents; the new key shares this key's implementation object.
		return new DesKey(impl, (DesKeyContents)key_contents);
	}
	
	public void encryptUnderNewKeyblockKsk() throws XCrypto {
		impl.encryptUnderNewKeyblockKsk(this, getConnection());
	}
	
    protected void encryptKeyUnderNewKsk() throws XCrypto {
    	impl.encryptUnderNewKsk(this, getConnection());
    }

    protected String exportKeyUnderParent() throws XCrypto {
    	return impl.exportUnderParent(this, getConnection());
    }

    protected void generateKey() throws XCrypto {
    	impl.generate(this, getConnection());
    }
    
    protected boolean mustExport( String key_value_under_parent ) {
    	boolean must_export = false;
    	
		// A key that has never been exported has no value under parent, so it must always be
		// exported first.
		if (key_value_under_parent == null) {
			must_export = true;
		} else if (getContents().getHsmType() == HsmType.ATALLA && getContents().usesKeyBlocks()) {
			if (getContents().shouldExportAndImportKeysUsingKeyblocks() == false) {
				// For that Atalla case, a comma in the value under parent forces a fresh export,
				// while a value without one is reused as it stands.
				if (key_value_under_parent.indexOf(",") != -1) {
					must_export = true;
				}
			}
		}

		return must_export;    	
    }

    protected void loadClearKey( String key_in_clear, String check_digits ) throws XCrypto {
    	impl.loadClear(key_in_clear, check_digits, this, getConnection());
    }

    protected void loadEncryptedKey( String key_under_parent, String check_digits ) throws XCrypto {
    	impl.loadEncrypted(key_under_parent, check_digits, this, getConnection());
   	
    }

    protected void closeKey() throws XCrypto {
    	impl.close();
    }

	
	/** see description for {@link AKey#getContents() getContents()}. */
	public DesKeyContents getContents() {
		return (DesKeyContents) super.getContents();
	}
	
	/** 
	 * Renders the key unusable.
	 * 
	 * @throws XCrypto Whether a cryptographic error occurs.
	 */
	public void clear() throws XCrypto {
		clear(false);
	}
	
    /**
     * Creates a copy of this key, copying all contents from this key to the target key
     * <p>Note: The following aspects are copied. They are all available for editing after this operation has 
     * successfully completed.</p> <p>KEK length ( i.e. KEK parity, PIN block format, creation method, etc</p>
     * 
     * @param copy_name - name of the copy.
     * @return Copy of this key, having the specified new name.
     * @throws XCrypto 
     */
    public DesKey copy(String copy_name) throws XCrypto {
    	return copy(copy_name, false);
    }   
    
	/** 
	 * Creates a copy of this key, copying all contents from this key to the target key.
	 * <p>Note: The following aspects are copied. They are all available for editing after this operation has 
	 * successfully completed.</p> <p>KEK length ( i.e. KEK parity, PIN block format, creation method, etc</p>
	 * 
	 * @param copy_name - name of the copy.
	 * @param is_volatile - true to indicate that the copy of the key will be volatile, false otherwise.
	 * 
	 * @return Copy of this key, having the specified new name.
	 * 
	 * @throws XCrypto
	 */
	public DesKey copy(String copy_name, boolean is_volatile) throws XCrypto {
		return (DesKey) super.copy(copy_name, is_volatile);
	}
	
	/**
     * Copies the contents from this key to the target key.
     * <p>Note: the following aspects are copied. They are all available for editing after this operation has completed successfully.</p> 
     * <p>KEK length ( i.e. KEK parity, PIN block format, creation method, etc</p>
	 * 
	 * @param copy - the copy to which to copy (not null).
	 * @param should_migrate - whether to migrate the source or not. True to migrate it, false otherwise.
	 * @throws XCrypto 
     */
    public void copy(DesKey copy, boolean should_migrate) throws XCrypto {
		verifyParameterNotNull("copy", "copy", copy);
		
		DesKeyContents copy_contents = copy.getContents();
		DesKeyContents this_contents = getContents();
		
		// Check digits, both encrypted values and all configuration fields are carried over, so
		// the copy decrypts to the same clear key as the source.
		copy_contents.setCheckDigits(this_contents.getCheckDigits());
		copy_contents.setCheckValue(this_contents.getCheckValue());
		copy_contents.setDomain(this_contents.getDomain());
		copy_contents.setHsmType(this_contents.getHsmType());
		copy_contents.setKeyLength(this_contents.getLength());
		copy_contents.setParentName(this_contents.getParentName());
		copy_contents.setParity(this_contents.getParity());
		copy_contents.setPinBlockFormat(this_contents.getPinBlockFormat());
		copy_contents.setValueUnderKsk(this_contents.getValueUnderKsk());
		copy_contents.setValueUnderParent(this_contents.getValueUnderParent());
		copy_contents.setVariantType(this_contents.getVariantType());
		copy_contents.setStorageScheme(this_contents.getStorageScheme());
		copy_contents.setAdditionalData(this_contents.getAdditionalData());
		copy_contents.setCustomClassUniqueName(this_contents.getCustomClassUniqueName());
		copy_contents.setKeyTypeSpecificInfo(this_contents.getKeyTypeSpecificInfo());
		copy_contents.setKeyType(this_contents.getType());
		copy_contents.setTransportFormat(this_contents.getTransportFormat());
		copy_contents.setPersistKeyContentsLastUpdatedFromAAPartner(this_contents.getPersistKeyContentsLastUpdatedFromAAPartner());

		// Extended data is copied through its message string form, so the copy gets its own object
		// instead of sharing the source's; a null source leaves the copy with null.
		DesKeyExtendedData extended_data = this_contents.getExtendedData();
		DesKeyExtendedData copy_extended_data = null;
		if (extended_data != null) {
			copy_extended_data = new DesKeyExtendedData();
			copy_extended_data.fromMsgString(extended_data.toMsgString());
		}
		copy_contents.setExtendedData(copy_extended_data);
		
		// Volatility is only ever turned on here, never off, so a copy that is already volatile
		// stays volatile even when the source is not.
		if (this_contents.isVolatile()) {
			copy_contents.setVolatile();
		}
		// Nothing reaches the store until this update, so any failure in the setters above leaves
		// the stored copy unchanged.
		copy.update(should_migrate);
	}
	
	/**
     * Copies the contents from this key to the target key.
     * <p>Note: the following aspects are copied. They are all available for editing after this operation has completed successfully.</p> 
     * <p>KEK length ( i.e. KEK parity, PIN block format, creation method, etc</p>
     * 
	 * 
	 * @param copy - the copy to which to copy (not null).
	 * @param should_migrate - whether to migrate the source or not.
	 * @throws XCrypto - whether a cryptographic error occurs.
     */	
	public void copy( AKey copy, boolean should_migrate ) throws XCrypto {
		if (copy instanceof DesKey) {
			copy((DesKey)copy, should_migrate);
			return;
		}
		
		throw new XInvalidParameter("copy", "copy", "Not an instance of DesKey");
	}
	
    /**
     * Copies the contents from this key to the target key.
     * <p>Note: the following aspects are copied. They are all available for editing after this operation has completed 
     * successfully.</p> <p>KEK length ( i.e. KEK parity, PIN block format, creation method, etc</p>
     * @throws XCrypto 
     */
    public void copy(DesKey copy) throws XCrypto {
    	// Copies without migrating the source.
    	copy(copy, false);
    }
    
    /**
     * Copies the contents from this key to the target key.
     * <p>Note: The following aspects are copied. They are all available for editing after this operation has 
     * successfully completed.</p> <p>KEK length ( i.e. KEK parity, PIN block format, creation method, etc</p>
     * 
     * @param copy - the target key.
     * @throws XCrypto 
     */
	public void copy( AKey copy ) throws XCrypto {
		if (copy instanceof DesKey) {
			// Non-DES targets are rejected, so DES contents are never written into another key
			// kind.
			copy((DesKey)copy);
			return;
		}
		
		throw new XInvalidParameter("copy", "copy", "Not an instance of DesKey");
	}

	/** Returns the key's detected ( or loaded ) check digits. */
    public String getCheckDigits() {
    	return getContents().getCheckDigits();
    }
    
    /**
     * Returns the key length.
     */
    public DesKeyLength getKeyLength() {
    	return getContents().getLength();
    }

    /**
     * Returns the parity.
     */
    public Parity getParity() throws XCrypto {
    	return getContents().getParity();
    }
    
    /**
     * Returns the type.
     */
    public DesKeyType getType() {
    	return getContents().getType();    	
    }  
    
    /**
     * Returns the domain.
     */
    public DesKeyDomain getDomain() {
    	return getContents().getDomain();
    }
    
    /**
     * Returns the variant type for this DES Variant key.
     */
    public DesKeyVariant getVariantType() {
    	return getContents().getVariantType();
    }
    
    /**
     * Returns the specific info of this DES key.
     */
    public int getKeyTypeSpecificInfo() {
    	return getContents().getKeyTypeSpecificInfo();
    }
    
    /**
     * Returns the transport format for this DES Key.
     */
    public DesKeyTransportFormat getTransportFormat() {
    	return getContents().getTransportFormat();
    }
    
    /**
     * Whether this is a terminal key or not.
     * @return true if this is a terminal key, false otherwise.
     */

    public boolean isTerminalKey() {
    	// A null domain makes both this and isZoneKey return false.
    	return getDomain() == DesKeyDomain.TERMINAL;
    }

    /**
     * Whether this is a zone key or not.
     * @return whether zone or not.
     */

    public boolean isZoneKey() {
    	return getDomain() == DesKeyDomain.ZONE;
    }

    /**
     * Notifies all the Listeners that the operations was completed, and notifies them of some meta-data about the 
     * operation.
     * @param elapsed_time in milliseconds.
     */
    public void notifyOperationCompleted(int elapsed_time) {
    	CryptoCfgManager crypto_cfg_manager = CryptoManager.getStaticConfiguration();
    	crypto_cfg_manager.notifyOperationCompletedListeners(this, elapsed_time);
    }
    
    /**
     * Notifies all the Listeners that the connection to the HSM has timed out.
     */
    public void notifyOperationTimedOut() {
    	CryptoCfgManager crypto_cfg_manager = CryptoManager.getStaticConfiguration();
    	crypto_cfg_manager.notifyOperationTimeoutListeners(this);
    }
	
	// ///////////////////////////////////////////////////////////////////////////
	// Internal verifications
	// ///////////////////////////////////////////////////////////////////////////

    /**
     * <b>Internal Use Only</b>. Verifies that the key under parent is not null and matches the configured length.
     * 
	 * @param key_under_parent - the key under parent (not null).
	 */
    @Deprecated
    protected void verifyValueUnderParent(String key_under_parent) throws XCrypto {
		if (key_under_parent == null) {
			throw new XInvalidParameter("verifyValueUnderParent", "key_under_parent", key_under_parent);
		}
		
   		DesKeyLength configured_length 	= getContents().getLength();
   		DesKeyLength cryptogram_length 	= DesKeyLength.getFromCryptogram(key_under_parent);
   		
   		// The length comparison runs first, so a cryptogram whose length is INVALID fails with
   		// XInvalidData when the configured length is valid, and only reaches the XKeyLengthError
   		// check when the configured length is also INVALID.
   		if (cryptogram_length != configured_length) {
			throw new XInvalidData(getName(), "key under parant", "invalid cryptogram length", "<unknown>");
		} 
   		
   		if (cryptogram_length == DesKeyLength.INVALID) {
   			throw new XKeyLengthError(getName(), cryptogram_length, null, "<unknown>");
   		}
    }

    /**
     * <b>Internal</b> verification that this is either a terminal or zone key.
     * If the key has any other domain, the domain is set to zone.
     * 
     * @throws XKeyDomainError - whether a domain error occurs.
     */
    protected void verifyIsTerminalOrZoneKey() throws XKeyDomainError {
    	DesKeyDomain domain = getDomain();
	
		// A null or any other domain is rewritten to ZONE in the contents rather than rejected, so
		// this method never actually throws.
		if (domain != DesKeyDomain.TERMINAL && domain != DesKeyDomain.ZONE) {
			
			// note: fix the configuration that is reported back to the terminal
			// 		 or user.
			getContents().setDomain(DesKeyDomain.ZONE);
		}
    }
    
    /**
     * <b>Internal Use Only</b>. Verifies that the domain of this key's parent is correct.
     * Note: only the config is checked.
     * 
	 * @throws XCrypto - whether a cryptographic error occurs.
	 */
    protected void verifyParentDomain() throws XCrypto {
    	
    	// terminal key doesn't need to verify anything.
    	if (getDomain() == DesKeyDomain.ZONE) {
    		String parent_name = getParentName();

    		if (parent_name != null) {
	        	DesKeyContents parent_contents = getContents().getParentKeyContents();

	            // A terminal key may not act as parent of a zone key.
	            if (parent_contents.getDomain() == DesKeyDomain.TERMINAL) {
	            	throw new XKeyDomainError(
	            			parent_name + " with dependent key " + getName(),
	            			DesKeyDomain.TERMINAL,
	            			DesKeyDomain.ZONE, 
	            			"act as parent");
	            }
    		}
        }
    }

    
    // ///////////////////////////////////////////////////////////////////////////
    // Inner/Nested Classes ( Methods, Threads, etc...
    // ///////////////////////////////////////////////////////////////////////////
    
	/**
	 * Names of the key operations, together with their ordinal values.
	 */
	public static class KeyOperation
	{

        public static final String LOAD_CLEAR_VALUE = "Load an Unencrypted Value";
        
        public static final String IMPORT_KEY = "Import/Load Encrypted Value";
        
        /**
         * This is the same text as IMPORT_KEY, so both names map to one hash table entry; the
         * later put stores ordinal 2, which both constants share anyway.
         */
        public static final String LOAD_ENCRYPTED = "Import/Load Encrypted Value";

        public static final String EXPORT_UNDER_PARENT = "Export Under Parent Key";
        
        public static final String GENERATE_RANDOM = "Generate random value for key";
        
		public static final String ENCRYPT_UNDER_NEW_KSK = "Translate to encryption under new Key Storage Key";

		public static final String ENCRYPT_UNDER_NEW_KEYBLOCK_KSK = "Translate to encryption under new key block Key Storage Key";
		
        public static final String AUTHENTICATE_AND_DECRYPT = "Authenticate and decrypt";
        
        public static final String GENERATE_VISA_PIN = "Generate Visa PIN";

		public static final String VERIFY_VISA_PIN = "VISA PIN verification";

        public static final String VERIFY_IBM_PIN = "IBM PIN verification";

        public static final String GENERATE_PVV = "Generate PVV(Visa)";

        public static final String GENERATE_IBM_PIN = "Generate IBM PIN";

        public static final String GENERATE_IBM_PIN_OFFSET = "Generate IBM PIN Offset";

        public static final String TRANSLATE_DUKPT_PIN = "Translate Dukpt Pin With Derived Ipek";
        
		public static final String GENERATE_CVV = "Generate CVV(Visa)";

		public static final String VERIFY_CVV = "Verify CVV(Visa)";

        public static final String AUTHENTICATE_MESSAGE = "Message authentication (MAC)";
        
        /**
		 * Translate the source Key Encryption Key (KEK) to a different KEK. 
		 * Translates the input clear PIN block under the source KEK 
		 * to a PIN under the target KEK.
		 */
        public static final String TRANSLATE_PIN = "PIN Translation";
        
        /**
		 * Generate ARPC
		 */
        public static final String GENERATE_ARPC = "Generate ARPC";

        /**
		 * Verify ARQC
		 */
        public static final String VERIFY_ARQC = "Verify ARQC";
        
        /**
		 * Calculate Integrity Value
		 */
        public static final String CALCULATE_INTEGRITY_VALUE = "Calculate Integrity Value";
        
        /**
		 * Translate EMV PIN
		 */
        public static final String TRANSLATE_EMV_PIN = " EMV PIN Translation";

        
        /**
		 * Validate Transaction Request
		 */
		public static final String VALIDATE_TRANSACTION_REQUEST = "Validate Transaction Request";

		/**
		 * Generate Transaction Response
		 */
		public static final String GENERATE_TRANSACTION_RESPONSE = "Generate Transaction Response";

	    /**
		 * Calculates check digits for a key
		 */
	    public static final String CALCULATE_CHECK_DIGITS = "Calculate check digits";

        public static final String TRANSLATE_UNDER_PARENT_NO_VARIANT = "Translate to encryption under parent not using variant.";
        
        public static final String TRANSLATE_UNDER_PARENT_USING_VARIANT = "Translate to encryption under parent using specific variant.";
        
        // maps key operation names to their ordinal values
        private static Hashtable ordinal_mapper = new Hashtable();
        
        static
        {
        	ordinal_mapper.put(LOAD_CLEAR_VALUE, new Integer(OrdinalValue.LOAD_CLEAR_VALUE_ORDINAL_VALUE));
        	ordinal_mapper.put(IMPORT_KEY, new Integer(OrdinalValue.IMPORT_KEY_ORDINAL_VALUE));
        	ordinal_mapper.put(LOAD_ENCRYPTED, new Integer(OrdinalValue.LOAD_ENCRYPTED_ORDINAL_VALUE));
        	ordinal_mapper.put(EXPORT_UNDER_PARENT, new Integer(OrdinalValue.EXPORT_UNDER_PARENT_ORDINAL_VALUE));
        	ordinal_mapper.put(GENERATE_RANDOM, new Integer(OrdinalValue.GENERATE_RANDOM_ORDINAL_VALUE));
        	ordinal_mapper.put(ENCRYPT_UNDER_NEW_KSK, new Integer(OrdinalValue.ENCRYPT_UNDER_NEW_KSK_ORDINAL_VALUE));
        	ordinal_mapper.put(GENERATE_VISA_PIN, new Integer(OrdinalValue.GENERATE_VISA_PIN_ORDINAL_VALUE));
        	ordinal_mapper.put(VERIFY_VISA_PIN, new Integer(OrdinalValue.VERIFY_VISA_PIN_ORDINAL_VALUE));
        	ordinal_mapper.put(VERIFY_IBM_PIN, new Integer(OrdinalValue.VERIFY_IBM_PIN_ORDINAL_VALUE));
        	ordinal_mapper.put(GENERATE_PVV, new Integer(OrdinalValue.GENERATE_PVV_ORDINAL_VALUE));
        	ordinal_mapper.put(GENERATE_IBM_PIN, new Integer(OrdinalValue.GENERATE_IBM_PIN_ORDINAL_VALUE));
        	ordinal_mapper.put(GENERATE_IBM_PIN_OFFSET, new Integer(OrdinalValue.GENERATE_IBM_PIN_OFFSET_ORDINAL_VALUE));
        	ordinal_mapper.put(TRANSLATE_DUKPT_PIN, new Integer(OrdinalValue.TRANSLATE_DUKPT_PIN_ORDINAL_VALUE));
        	ordinal_mapper.put(GENERATE_CVV, new Integer(OrdinalValue.GENERATE_CVV_ORDINAL_VALUE));
        	ordinal_mapper.put(VERIFY_CVV, new Integer(OrdinalValue.VERIFY_CVV_ORDINAL_VALUE));
        	ordinal_mapper.put(AUTHENTICATE_MESSAGE, new Integer(OrdinalValue.AUTHENTICATE_MESSAGE_ORDINAL_VALUE));
        	ordinal_mapper.put(TRANSLATE_PIN, new Integer(OrdinalValue.TRANSLATE_PIN_ORDINAL_VALUE));
        	ordinal_mapper.put(TRANSLATE_UNDER_PARENT_NO_VARIANT, new Integer(OrdinalValue.TRANSLATE_UNDER_PARENT_NO_VARIANT_ORDINAL_VALUE));
        	ordinal_mapper.put(TRANSLATE_UNDER_PARENT_USING_VARIANT, new Integer(OrdinalValue.TRANSLATE_UNDER_PARENT_USING_VARIANT_ORDINAL_VALUE));
        	
        }
        
        /**
		 * Nested class to contain the ordinal values for the above static strings.
		 */
        public static final class OrdinalValue {
			public static final int LOAD_CLEAR_VALUE_ORDINAL_VALUE 						= 1;
			public static final int IMPORT_KEY_ORDINAL_VALUE 							= 2;
			/**
			 * This shares value 2 with IMPORT_KEY, and the numbering has gaps; a lookup of 3, 7,
			 * 8, 18, 19 or 22 to 29 throws.
			 */
			public static final int LOAD_ENCRYPTED_ORDINAL_VALUE 						= 2;
			public static final int EXPORT_UNDER_PARENT_ORDINAL_VALUE 					= 4;
			public static final int GENERATE_RANDOM_ORDINAL_VALUE 						= 5;
			public static final int ENCRYPT_UNDER_NEW_KSK_ORDINAL_VALUE 				= 6;
			public static final int GENERATE_VISA_PIN_ORDINAL_VALUE 					= 9;
			public static final int VERIFY_VISA_PIN_ORDINAL_VALUE 						= 10;
			public static final int VERIFY_IBM_PIN_ORDINAL_VALUE 						= 11;
			public static final int GENERATE_PVV_ORDINAL_VALUE 							= 12;
			public static final int GENERATE_IBM_PIN_ORDINAL_VALUE 						= 13;
			public static final int GENERATE_IBM_PIN_OFFSET_ORDINAL_VALUE 				= 14;
			public static final int TRANSLATE_DUKPT_PIN_ORDINAL_VALUE 					= 15;
			public static final int GENERATE_CVV_ORDINAL_VALUE 							= 16;
			public static final int VERIFY_CVV_ORDINAL_VALUE 							= 17;
			public static final int AUTHENTICATE_MESSAGE_ORDINAL_VALUE 					= 20;
			public static final int TRANSLATE_PIN_ORDINAL_VALUE 						= 21;
			public static final int TRANSLATE_UNDER_PARENT_NO_VARIANT_ORDINAL_VALUE		= 30;
			public static final int TRANSLATE_UNDER_PARENT_USING_VARIANT_ORDINAL_VALUE 	= 31;
        }

        /**
         * Throws XSoftwareFailure for unknown names as well as for null, because Hashtable.get
         * rejects a null key.
         */
        public static int getOrdinalValueForKeyOperation( String key_operation ) {
            Integer ret_value = (Integer)ordinal_mapper.get(key_operation);
            if( ret_value == null ) {
                throw new XSoftwareFailure("A call to DesKey.KeyOperation.getOrdinalValueForKeyOperation() " +
                        "was made for an unknown operation ['" + key_operation + "']");
            }
            return ret_value.intValue();
        }

        /**
         * Maps an ordinal value to its key operation.
         * 
         * @param ordinal_value   The ordinal value to map
         * @return  Returns the key operation for the given ordinal value
         */
        public static String getKeyOperationFromOrdinalValue( int ordinal_value ) {
			Integer ord_value = new Integer(ordinal_value);
			
            // the mapper is keyed by operation, so search its values
            String	ret_value = null;
            // This is a linear search over the values; since the two entries with ordinal 2 share
            // one name, 2 always maps back to "Import/Load Encrypted Value".
            for (Object entry : ordinal_mapper.entrySet()) {
                Map.Entry mapping = (Map.Entry)entry;
                if (ord_value.equals(mapping.getValue())) {
                    ret_value = (String)mapping.getKey();
                    break;
                }
            }
            if (ret_value == null) {
                throw new XSoftwareFailure("A call to DesKey.KeyOperation.getKeyOperationFromOrdinalValue() " +
                        "was made with an unknown ordinal value ['" + ordinal_value + "']");
            }
            return ret_value;
        }    
    }
    
    
}
