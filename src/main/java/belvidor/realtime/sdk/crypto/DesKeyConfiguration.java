package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * Represents the configuration of a DES key.
 */
@SuppressWarnings("ucd")
public class DesKeyConfiguration extends AKeyConfiguration
{
	private Parity			parity;
	private DesKeyLength	length;
	private DesKeyType		type;
	private DesKeyDomain	domain;
	private PinBlockFormat 	pin_block_format;
	private DesKeyVariant	variant;
    private String          ibm_pin_scheme_name;
    private int             storage_scheme;
    private String          custom_class_unique_name;
    private String          additional_data;
    private int             key_type_specific_info;
    private DesKeyTransportFormat transport_format;

	/**
	 * Creates a DesKeyConfiguration with the given name.
	 * <p>All the other attributes have default values.</p>
	 * 
	 * @param name - The name of the key.
	 */
	public DesKeyConfiguration(String name) {
		super(name);
	}

    /**
	 * Creates a DesKeyConfiguration with the given parameters.
	 * 
	 * @param name - the key's name.
	 * @param parent_name - the parent key name.
	 * @param length - the key's length.
	 * @param type - the key's type.
	 * @param domain - the key's domain.
	 * @param parity - the key's parity.
	 * @param pin_block_format - the PIN block format.
	 * @param variant - The key's variant.
	 * @param hsm_type - The key's hsm type.
	 * @param pin_scheme_name - The Ibm PIN Scheme Name.
	 * @param is_volatile - whether the key is a volatile or not. True to make this key a volatile one, false otherwise.
	 */
	public DesKeyConfiguration(String name, String parent_name, DesKeyLength length, DesKeyType type, 
                            DesKeyDomain domain, Parity parity, PinBlockFormat pin_block_format, DesKeyVariant variant, 
                            HsmType hsm_type, String pin_scheme_name, boolean is_volatile) {
		// Defaults: storage scheme 0, no custom class, no additional data, key type specific info
		// 0, no extended data and no transport format.
		this(name, 
      		 parent_name, 
      		 length, 
      		 type, 
      		 domain, 
      		 parity, 
      		 pin_block_format, 
      		 variant, 
      		 hsm_type, 
      		 pin_scheme_name,
      		 is_volatile, 
      		 0, 
      		 null, 
      		 null);
	}

	/**
	 * Creates a DesKeyConfiguration with the given parameters.
	 * 
	 * @param name - the key's name.
	 * @param parent_name - the parent key name.
	 * @param length - the key's length.
	 * @param type - the key's type.
	 * @param domain - the key's domain.
	 * @param parity - the key's parity.
	 * @param pin_block_format - the PIN block format.
	 * @param variant - The key's variant.
	 * @param hsm_type - The key's hsm type.
	 * @param pin_scheme_name - The Ibm PIN Scheme Name.
	 * @param is_volatile - whether the key is a volatile or not. True to make this key a volatile one, false otherwise.
	 * @param storage_scheme - the key's storage scheme.
	 */
	  public DesKeyConfiguration(String name, String parent_name, DesKeyLength length, DesKeyType type, 
                DesKeyDomain domain, Parity parity, PinBlockFormat pin_block_format, DesKeyVariant variant, 
                HsmType hsm_type, String pin_scheme_name, boolean is_volatile, int storage_scheme){
		  
		  this(name, 
		          parent_name, 
		          length, 
		          type, 
		          domain, 
		          parity, 
		          pin_block_format, 
		          variant, 
		          hsm_type, 
		          pin_scheme_name,
		          is_volatile, 
		          storage_scheme, 
		          null, 
		          null);
		  
		  }

	  
	/**
	 * Creates a DesKeyConfiguration with the given parameters.
	 * 
	 * @param name - the key's name.
	 * @param parent_name - the parent key name.
	 * @param length - the key's length.
	 * @param type - the key's type.
	 * @param domain - the key's domain.
	 * @param parity - the key's parity.
	 * @param pin_block_format - the PIN block format.
	 * @param variant - The key's variant.
	 * @param hsm_type - The key's hsm type.
	 * @param pin_scheme_name - The Ibm PIN Scheme Name.
	 * @param is_volatile - whether the key is a volatile or not. True to make this key a volatile one, false otherwise.
	 * @param storage_scheme - the key's storage scheme.
	 * @param custom_class_unique_name - the custom class unique name. 
	 * @param additional_data - the additional data.
	 */
	public DesKeyConfiguration(String name, String parent_name, DesKeyLength length, DesKeyType type, 
                            DesKeyDomain domain, Parity parity, PinBlockFormat pin_block_format, DesKeyVariant variant, 
                            HsmType hsm_type, String pin_scheme_name, boolean is_volatile, int storage_scheme, 
                            String custom_class_unique_name, String additional_data) {
		this(name, 
      		 parent_name, 
      		 length, 
      		 type, 
      		 domain, 
      		 parity, 
      		 pin_block_format, 
      		 variant, 
      		 hsm_type, 
      		 pin_scheme_name,
      		 is_volatile, 
      		 storage_scheme, 
      		 custom_class_unique_name, 
      		 additional_data,
      		 0); // key_specific_info
	}
	

	/**
	 * Creates a DesKeyConfiguration with the given parameters.
	 * 
	 * @param name - the key's name.
	 * @param parent_name - the parent key name.
	 * @param length - the key's length.
	 * @param type - the key's type.
	 * @param domain - the key's domain.
	 * @param parity - the key's parity.
	 * @param pin_block_format - the PIN block format.
	 * @param variant - The key's variant.
	 * @param hsm_type - The key's hsm type.
	 * @param pin_scheme_name - The Ibm PIN Scheme Name.
	 * @param is_volatile - whether the key is a volatile or not. True to make this key a volatile one, false otherwise.
	 * @param storage_scheme - the key's storage scheme.
	 * @param custom_class_unique_name - the custom class unique name. 
	 * @param additional_data - the additional data.
	 * @param key_specific_info - the specific info of key.
	 */
	public DesKeyConfiguration(String name, String parent_name, DesKeyLength length, DesKeyType type, 
            DesKeyDomain domain, Parity parity, PinBlockFormat pin_block_format, DesKeyVariant variant, 
            HsmType hsm_type, String pin_scheme_name, boolean is_volatile, int storage_scheme, 
            String custom_class_unique_name, String additional_data, int key_specific_info) {
		this(name, 
		     parent_name, 
		     length, 
		     type, 
		     domain, 
		     parity, 
		     pin_block_format, 
		     variant, 
		     hsm_type, 
		     pin_scheme_name,
		     is_volatile, 
		     storage_scheme, 
		     custom_class_unique_name, 
		     additional_data,
		     key_specific_info,
		     null); // key extended_data
	}

	/**
	 * Creates a DesKeyConfiguration with the given parameters.
	 * 
	 * @param name - the key's name.
	 * @param parent_name - the parent key name.
	 * @param length - the key's length.
	 * @param type - the key's type.
	 * @param domain - the key's domain.
	 * @param parity - the key's parity.
	 * @param pin_block_format - the PIN block format.
	 * @param variant - The key's variant.
	 * @param hsm_type - The key's hsm type.
	 * @param pin_scheme_name - The Ibm PIN Scheme Name.
	 * @param is_volatile - whether the key is a volatile or not. True to make this key a volatile one, false otherwise.
	 * @param storage_scheme - the key's storage scheme.
	 * @param custom_class_unique_name - the custom class unique name. 
	 * @param additional_data - the additional data.
	 * @param key_specific_info - the specific info of key.
	 * @param extended_data - A Key Type specific extended data for this key.
	 */
	public DesKeyConfiguration(String name, String parent_name, DesKeyLength length, DesKeyType type, 
            DesKeyDomain domain, Parity parity, PinBlockFormat pin_block_format, DesKeyVariant variant, 
            HsmType hsm_type, String pin_scheme_name, boolean is_volatile, int storage_scheme, 
            String custom_class_unique_name, String additional_data, int key_specific_info, 
            DesKeyExtendedData extended_data) {
		this(name, 
		     parent_name, 
		     length, 
		     type, 
		     domain, 
		     parity, 
		     pin_block_format, 
		     variant, 
		     hsm_type, 
		     pin_scheme_name, 
		     is_volatile, 
		     storage_scheme, 
		     custom_class_unique_name, 
		     additional_data,
		     key_specific_info,
		     extended_data,
		     null); // transport_format
	}
	
	/**
	 * Creates a DesKeyConfiguration with the given parameters.
	 * 
	 * @param name - the key's name.
	 * @param parent_name - the parent key name.
	 * @param length - the key's length.
	 * @param type - the key's type.
	 * @param domain - the key's domain.
	 * @param parity - the key's parity.
	 * @param pin_block_format - the PIN block format.
	 * @param variant - The key's variant, used only when no transport format is given.
	 * @param hsm_type - The key's hsm type.
	 * @param pin_scheme_name - The Ibm PIN Scheme Name.
	 * @param is_volatile - whether the key is a volatile or not. True to make this key a volatile one, false otherwise.
	 * @param storage_scheme - the key's storage scheme.
	 * @param custom_class_unique_name - the custom class unique name. 
	 * @param additional_data - the additional data.
	 * @param key_specific_info - the specific info of key.
	 * @param extended_data - A Key Type specific extended data for this key.
	 * @param transport_format - The format of bytes transported from an endpoint/device when a new key is generated on that device.
	 */
	  public DesKeyConfiguration(String name, String parent_name, DesKeyLength length, DesKeyType type, 
          DesKeyDomain domain, Parity parity, PinBlockFormat pin_block_format, DesKeyVariant variant, 
          HsmType hsm_type, String pin_scheme_name, boolean is_volatile, int storage_scheme, 
          String custom_class_unique_name, String additional_data, int key_specific_info, 
          DesKeyExtendedData extended_data, DesKeyTransportFormat transport_format) {
	
		// Name, parent, HSM type, volatility and extended data are stored by the superclass before
		// the DES-specific fields are set.
		super(name, parent_name, hsm_type, is_volatile, extended_data);

		// Setting a null length, type or parity throws XInvalidParameter, so every constructor
		// that reaches this one rejects those nulls.
		setLength(length);
		setType(type);
		setDomain(domain);
		setParity(parity);
		setPinBlockFormat(pin_block_format);
	    // When a transport format is given, the variant argument is ignored, because
	    // setTransportFormat below derives the variant from the format.
	    if (transport_format == null) {
	            setVariant(variant);
	    }
		setIbmPinSchemeName(pin_scheme_name);
		setStorageScheme(storage_scheme);
		setCustomClassUniqueName(custom_class_unique_name);
		setAdditionalData(additional_data);
		setKeyTypeSpecificInfo(key_specific_info);
	  	// This must run after any setVariant call, since a non-null format overwrites the variant.
	  	setTransportFormat(transport_format);

	}
	  
	  
	/**
	 * Returns the key length ( single, double, triple ).
	 */
	public DesKeyLength getLength() {
		return length;
	}

	/**
	 * Returns the key type.
	 */
	public DesKeyType getType() {
		return type;
	}
	
	/**
	 * Returns the parity bit setting for this key.
	 */
	public Parity getParity() {
		return parity;
	}

	/**
	 * Returns the PIN block format used for PIN generation operations.
	 */
	public PinBlockFormat getPinBlockFormat() {
		return pin_block_format;
	}

    /**
     * Returns the configured domain of this DES key ( zone or terminal ).
     */
    public DesKeyDomain getDomain() {
    	return domain;
    }
    
    /**
     * Returns the configured variant of this DES key.
     */
    public DesKeyVariant getVariant() {
    	return variant;
    }

    /**
     * Returns the IBM PIN scheme name for this key.
     * @return String.
     */
    public String getIbmPinSchemeName() {
        return ibm_pin_scheme_name;
    }

    /**
     * Returns the storage scheme.
     * @return int.
     */
    public int getStorageScheme() {
        return storage_scheme;
    }

    /**
     * Returns the custom class unique name.
     * @return String.
     */
    public String getCustomClassUniqueName() {
        return custom_class_unique_name;
    }

    /**
     * Returns the additional data.
     * @return String.
     */
    public String getAdditionalData() {
        return additional_data;
    }

    /**
     * Returns the key type specific info.
     * @return int.
     */
    public int getKeyTypeSpecificInfo(){
        return key_type_specific_info;
    }


    /**
     * Returns the extended data of this DES key.
     */
    public DesKeyExtendedData getExtendedData() {
        return (DesKeyExtendedData)super.getExtendedData();
    }
    
	/**
     * Returns the transport format that is set for this key configuration.
     * 
     * @return the DesKeyTransportFormat used to transport bytes to an endpoint when generating a new key on that endpoint.
     */
    public DesKeyTransportFormat getTransportFormat() {
		return transport_format;
	}
    
	/**
	 * Sets the key length.
	 * @param length - the key length (not null).
	 */
	public void setLength(DesKeyLength length) {
		if (length == null) {
			throw new XInvalidParameter("setLength", "length", "null");
		}
		
		this.length = length;
	}

	/**
	 * Sets the DES key type.
	 * @param type - the DES key type (not null).
	 */
	public void setType(DesKeyType type) {
		if (type == null) {
			throw new XInvalidParameter("setKeyType", "type", "null");
		}
		
		this.type = type;
	}
	
	/**
	 * Sets the key length.
	 * @param length - the key length (not null).
	 */
	public void setKeyLength(DesKeyLength length) {
		if (length == null) {
			throw new XInvalidParameter("setKeyLength", "length", "null");
		}
		
		this.length = length;
	}

	/**
	 * Sets the parity.
	 * @param parity - the parity (not null).
	 */
	public void setParity(Parity parity) {
		if (parity == null) {
			throw new XInvalidParameter("setParity", "parity", "null");
		}
		
		this.parity = parity;
	}

    /**
     * Sets the domain this DES key.
     * @param domain - the DES key domain.
     */
    public void setDomain(DesKeyDomain domain) {
    	// Unlike length, type and parity, the domain accepts null without an error.
    	this.domain = domain;
    }
    
    /**
     * Sets the PIN block format for this DES key.
     * @param pin_block_format - the PIN block format.
     */
    public void setPinBlockFormat(PinBlockFormat pin_block_format) {
		this.pin_block_format = pin_block_format;
	}

    /**
     * Sets the variant of this DES key; null sets it to none.
     */
    public void setVariant(DesKeyVariant variant) {
    	// A null variant is stored as NONE, so getVariant never returns null once a variant has
    	// been set; the constructors always set one.
    	this.variant = variant == null ? DesKeyVariant.NONE : variant;
    }

    /**
     * Sets the IBM PIN scheme name for this key.
     * @param String.
     */
    public void setIbmPinSchemeName(String _ibm_pin_scheme_name) {
        ibm_pin_scheme_name = _ibm_pin_scheme_name;
    }
    
    /**
     * Sets the storage scheme.
     * @param int.
     */
    public void setStorageScheme(int storage_scheme) {
        this.storage_scheme = storage_scheme;
    }

    /**
     * Sets the custom class unique name.
     * @param String.
     */
    public void setCustomClassUniqueName(String _custom_class_unique_name) {
        custom_class_unique_name = _custom_class_unique_name;
    }

    /**
     * Sets the additional data.
     * @param String.
     */
    public void setAdditionalData(String _additional_data) {
        additional_data = _additional_data;
    }

    /**
     * Sets the key type specific info.
     * @param int.
     */
    public void setKeyTypeSpecificInfo(int key_specific_info){
        key_type_specific_info = key_specific_info;
    }
    
    /**
     * Sets the extended data of this DES key.
     */
    public void setExtendedData(DesKeyExtendedData extended_data) {
        super.setExtendedData(extended_data);
    }

    public void setExtendedData(HashtableMessage extended_data) {
        if (extended_data instanceof DesKeyExtendedData) {
            setExtendedData((DesKeyExtendedData)extended_data);
            return;
        }
        
        // The arguments are passed in a different order here than in the other XInvalidParameter
        // calls in this class.
        throw new XInvalidParameter("extended_data", "setExtendedData", "Not an instance of DesKeyExtendedData");
    }
    
    /**
     * Sets the transport format that is set for this key configuration. 
     * <p>This method will automatically set the variant accordingly. If the transport format is 
     * null, the caller can set the variant itself.
     * @param transport_format - the DesKeyTransportFormat to use to transport bytes to an endpoint when generating a new key on that endpoint (null accepted).
     */
    public void setTransportFormat(DesKeyTransportFormat transport_format) {
		this.transport_format = transport_format;
		// A null format leaves the current variant as it is; any format other than the two variant
		// formats resets the variant to NONE.
		if (transport_format != null) {
			if (DesKeyTransportFormat.RACAL_VARIANT.equals(transport_format)) {
				setVariant(DesKeyVariant.RACAL);
			} else if (DesKeyTransportFormat.ATALLA_VARIANT.equals(transport_format)){
				setVariant(DesKeyVariant.ATALLA);
			} else {
				setVariant(DesKeyVariant.NONE);
			}
		}
	}

	/**
	 * Creates a copy of this key configuration with all contents copied.
	 * <p>Note: The only difference is the copy name, all other attributes are the same and are therefore 
	 * changeable after the copy operation.</p>
	 */
	public DesKeyConfiguration copy(String name) {
    	// Passing the transport format again re-derives the variant from it, so the copy ends up
    	// with the same variant either way; the extended data object is shared with the copy, not
    	// duplicated.
    	return new DesKeyConfiguration(name, 
            getParentName(),
            length,
            type,
            domain, 
            parity,
            pin_block_format,
            variant,
            getHsmType(),
            ibm_pin_scheme_name,
            isVolatile(),
            storage_scheme, 
            custom_class_unique_name,
            additional_data,
            key_type_specific_info,
            getExtendedData(),
            transport_format);
	}

}
