package belvidor.realtime.sdk.crypto;

import java.util.Date;

/**
 * The extended data part of a DesKey. 
 */
public class DesKeyExtendedData extends belvidor.realtime.sdk.message.bitmap.HashtableMessage
{
	/**
	 * Extended data record types
	 */
	public static class RecordType
	{
		/** The key block header  */
		public static final String KEY_BLOCK_HEADER = "DesKey:KeyBlockHeader";
		
		/** The migrate state flag */
		public static final String MIGRATE = "DesKey:Migrate";

		/** The BDK name  */
		public static final String BDKNAME = "DesKey:BdkName";
		
		/** The Initial Ksn  */
        public static final String IKSN = "DesKey:IKSN";
        
		/** The full check digits  */
        public static final String FULL_CHECK_DIGITS = "DesKey:FullCheckDigits";  
        
		/** A date indicating when the DesKey was last updated from the Acquiring Application partner  */
        public static final String KEY_CONTENTS_LAST_UPDATED_FROM_AA_PARTNER = "DesKey:ContentsLastUpdatedFromAAPartner";
        
    	/** The key serial number descriptor */
        public static final String KSN_DESCRIPTOR = "DesKey:KSNDescriptor";
        
	    
	    // -------------------- Thales keyblock header properties
	    
	    /**
	     * The Mode Of Use property value.
	     */
	    public static final String THALES_MODE_OF_USE = "DesKey:ThalesModeOfUse";
	    
	    /**
	     * The Exportability property value.
	     */
	    public static final String THALES_EXPORTABILITY = "DesKey:ThalesExportability";
	    
	    // end -------------------- Thales keyblock header properties
	    
	    
	}

	/**
	 * Get the key block header for this key
	 */
	public String getKeyBlockHeader()
	{
		return get(RecordType.KEY_BLOCK_HEADER);
	}

	/**
	 * Set the key block header for this key
	* @param key_block_header - The key block header to add
	 * @return The old value of the field
	 */
	public String putKeyBlockHeader(String key_block_header)
	{
		return put(RecordType.KEY_BLOCK_HEADER, key_block_header);
	}

	/**
	 * Get the BDK name (or ID).
	 */
	public String getBdkName()
	{
		return get(RecordType.BDKNAME);
	}

	/**
	 * Set the BDK name (or ID).
	 * @param bdk_name - The bdk name
	 * @return The old value of the field
	 */
	public String putBdkName(String bdk_name)
	{
		return put(RecordType.BDKNAME, bdk_name);
	}


	/**
	 * The IKSN
	 */
	public String getIKSN()
	{
		return get(RecordType.IKSN);
	}

	/**
	 * The IKSN
	* @param initial_ksn - The Initial KSN value
	 * @return The old value of the field
	 */
	public String putIKSN(String initial_ksn)
	{
		return put(RecordType.IKSN, initial_ksn);
	}

	/**
	 * The full check digits of this key
	 * @return the full check digits of this key
	 */
	public String getFullCheckDigits()
	{
		return get(RecordType.FULL_CHECK_DIGITS);
	}

	/**
	 * The full check digits of this key
	 * @param full_check_digits - The full check digits value
	 * @return The old value of the field
	 */
	public String putFullCheckDigits(String full_check_digits)
	{
		return put(RecordType.FULL_CHECK_DIGITS, full_check_digits);
	}

	/**
	 * The migrate status of the key
	 * @return 'true' if the key should be migrated; 'true' when no status is set
	 */
	public Boolean getMigrate()
	{
		// Values are kept as strings in the hashtable, so the flag is parsed on each read.
		String value = get(RecordType.MIGRATE);
		// An absent record means migrate, so the default is true without storing anything.
		if (value == null) { return true; }
		// Any text other than "true" (case ignored) parses to false, not to an error.
		Boolean parsed_value = Boolean.parseBoolean(value);
		return parsed_value;
	}

	/**
	 * Set the migrate status of the key
	 * @return The old value of the field
	 */
	public boolean putMigrate(boolean migrate)
	{
		// Read before the write so the previous effective value, including the implicit true, is
		// returned.
		boolean old_value = getMigrate();
		
		// Only false is stored; true is kept by removing the record, so it falls back to the
		// default and keeps the table small.
		if (migrate == true)
		{
			remove(RecordType.MIGRATE);
		}
		else
		{		
			put(RecordType.MIGRATE, String.valueOf(false));
		}
		return old_value;
	}

	/**
	 * Get the date and time that this DesKey was last updated from the Acquiring Application (AA) partner.
	 * @return The date that the key was last updated from the AA partner else null if the key has never been updated from the AA partner 
	 */
	public Date getKeyContentsLastUpdatedFromAAPartner() 
	{
		// Stored as milliseconds since the epoch in decimal text, for example "0" is the epoch
		// itself.
		String val = get(RecordType.KEY_CONTENTS_LAST_UPDATED_FROM_AA_PARTNER);
		// An empty string counts as never updated, same as a missing record.
		if (val == null || "".equals(val))
		{
			return null;
		}
		// Text that is not a valid long throws NumberFormatException here.
		long time = Long.parseLong(val);
		return new Date(time);
	}

	/**
	 * Set the date and time that this key was last updated from the Acquiring Application (AA) partner
	 * @param date The date that the key was last updated
	 */
	public void putKeyContentsLastUpdatedFromAAPartner(Date date)
	{
		// Null clears the record, so the getter then returns null again.
		if (date == null)
		{
			remove(RecordType.KEY_CONTENTS_LAST_UPDATED_FROM_AA_PARTNER);
			return;
		}
		
		long time = date.getTime();
		// Written in the same millisecond form the getter parses back.
		put(RecordType.KEY_CONTENTS_LAST_UPDATED_FROM_AA_PARTNER, Long.toString(time));
	}

	/**
	 * Get the key serial number descriptor, if set.
	 * @return the key serial number descriptor, or null if not set
	 */
	public String getKSNDescriptor()
	{
		return get(RecordType.KSN_DESCRIPTOR);
	}

	/**
	 * Set the key serial number (KSN) descriptor.
	 * @param ksn_descriptor - The descriptor to set
	 * @return The old value of the field
	 */
	public String putKSNDescriptor(String ksn_descriptor)
	{
		return put(RecordType.KSN_DESCRIPTOR, ksn_descriptor);
	}
	
	/**
	 * Set the mode of use value for this key.
	 * @param mode_of_use The mode of use to set.
	 * @return old value for the key
	 */
	public String putThalesModeOfUse(String mode_of_use)
	{
		return put(RecordType.THALES_MODE_OF_USE, mode_of_use);
	}
	
	/**
	 * Get the mode of use value for this key.
	 * @return mode of use value for this key
	 */
	public String getThalesModeOfUse()
	{
		return get(RecordType.THALES_MODE_OF_USE);
	}
	
	/**
	 * Set the exportability value for this key.
	 * @param thales_exportability The thales exportability to set.
	 * @return old value for the key
	 */
	public String putThalesExportability(String thales_exportability)
	{
		return put(RecordType.THALES_EXPORTABILITY, thales_exportability);
	}
	
	/**
	 * Get the exportability value for this key
	 * @return exportability value for this key
	 */
	public String getThalesExportability()
	{
		return get(RecordType.THALES_EXPORTABILITY);
	}

}
