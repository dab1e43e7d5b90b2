package belvidor.realtime.sdk.message.bitmap;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 *
 * A class to represent file update code fields.
 */

public class FileUpdateCode {
	
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// PUBLIC CONSTANTS
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

//------------------------------------------------------------------------------------------------------------------
// File update code values
//------------------------------------------------------------------------------------------------------------------
	public static String ADD_RECORD                        = "1";
	/**
	 * These constants are not final. Reassigning one after class loading would not change the
	 * table of valid codes built below.
	 */
	public static String CHANGE_RECORD                     = "2";
	public static String DELETE_RECORD                     = "3";
	public static String BULK_REPLACEMENT                  = "4";
	public static String INQUIRY                           = "5";
	public static String DELETE_RECORD_SYSTEM_PURGE        = "6";
	public static String ADD_FILE                          = "7";
	public static String DELETE_FILE                       = "8";

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// PRIVATE
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

//------------------------------------------------------------------------------------------------------------------
// Member variables
//------------------------------------------------------------------------------------------------------------------
	private String code  = null;

	
//------------------------------------------------------------------------------------------------------------------
// Static helpers (private)
//------------------------------------------------------------------------------------------------------------------
	// Only the valid file update codes are included in the list
	private static Hashtable file_update_codes = null;
	
	static {
		// The constructor only checks whether a code is present as a key; the mapped values are
		// not read in this class.
		file_update_codes = new Hashtable();
		file_update_codes.put(ADD_RECORD,                 ADD_RECORD);
		file_update_codes.put(CHANGE_RECORD,              CHANGE_RECORD);
		file_update_codes.put(DELETE_RECORD,              ADD_RECORD);
		file_update_codes.put(BULK_REPLACEMENT,           BULK_REPLACEMENT);
		file_update_codes.put(INQUIRY,                    INQUIRY);
		file_update_codes.put(DELETE_RECORD_SYSTEM_PURGE, DELETE_RECORD_SYSTEM_PURGE);
		file_update_codes.put(ADD_FILE,                   ADD_FILE);
		file_update_codes.put(DELETE_FILE,                DELETE_FILE);		
	}


//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// PUBLIC
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Creates an instance of this class.
	 * 
	 * @param code String set to one of the constants.
	 * 
	 * @throws XFormatFailure if code is not valid
	 * @throws XSoftwareFailure if code is null
	 */
	public FileUpdateCode(String code) throws Exception {
		// A null code and an unknown code are reported with different exception types.
		if (code == null)
			throw new XSoftwareFailure("FileUpdateCode constructor received a null parameter.");
		else if (!file_update_codes.containsKey(code)) {
			throw new XFormatFailure("Invalid file update code: " + code);
		} else {
			this.code = code;
		}
	}
	

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Override Object
//
// These method are provided in the event this class forms part of an object model where it is required
// to compare object, or use an instance as a key in a collection, etc.
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Standard Java method - Overrides method for Object.
	 * Returns true if other is a FileUpdateCode and has the same value as this object, or if
	 * other is a string, and has the same value as this object.
	 */
	public boolean equals (Object other) {
		// Equality also holds against a plain String with the same code. String.equals() does not
		// return true the other way round, so the relation only holds when called on this object.
		if (other instanceof FileUpdateCode) {
			return code.equals(((FileUpdateCode)other).code);
		} else if (other instanceof String) {
			return code.equals((String)other);
		} else {
			return false;
		}
	}

	
	/**
	 * Standard Java method - Overrides method for Object.
	 */
	public int hashCode() {
		// Uses the code's own hash, so it matches the hash of an equal String.
		return code.hashCode();
	}
}
