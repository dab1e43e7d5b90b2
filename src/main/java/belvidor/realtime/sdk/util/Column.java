package belvidor.realtime.sdk.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.ipc.XEncryptionKeyError;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Column class represents a column in the backing table. 
 * It must perform the following functions:
 *   1. It must accept/validate column definition information 
 *      (it's name/type/type modifier/size).
 *   2. It must be able to render its column type for a "create"
 *      statement against a backing table.
 *   3. It must be able to add the proper value of it's
 *      data type to a prepared statement object.
 *   4. It must extract it's value from a result set.
 */
class Column
{
  /** Description of the backing table this column belongs to */
  public BackingTableDescription table_desc = null;

//******************************************************************************
// Bean Object
//******************************************************************************
  public String name;
  public int type;
  public int modifier;
  public boolean nullable;
  public int size;

  // ---------------------------------------------------------------------------
  /**
   * The constructor validates the type and adjusts the size for the modifier.
   */
  // ---------------------------------------------------------------------------
  Column(String name,
         int type,
         int size,
         boolean nullable,
         int modifier,
         BackingTableDescription table)
  {
    // init
    this.name = name;
    this.size = size;
    this.type = type;
    this.modifier = modifier;
    this.nullable = nullable;
    this.table_desc = table;

    // validateType runs first so that an unknown type gets its own error, not the missing-size
    // error.
    validateType();

    // Size zero means no size was given. This is allowed only for the numeric and timestamp types.
    if (size == 0)
    {
      validateUnsizedType();
    }

    // ensure sufficient storage for encrypted data that will be
    // inserted into the DB. post-transformation column size needs
    // to be used for DDL.
    //
    if (modifier == TypeModifier.ENCRYPTED)
    {
      // table_desc must be non-null for an encrypted column, otherwise a NullPointerException is
      // thrown here.
      belvidor.realtime.sdk.ipc.SecurityManager security_manager = 
        table_desc.getSecurityManager();
     
      // note that based on the column size for non-encrypted data, we 
      // can determine the column size for the encrypted data. Because
      // the encrypting class performs padding and conversion, a string
      // byte length will NOT always exactly match the byte length of the
      // encrypted data. By allowing the SecurityManager class to return
      // an appropriate length, we prevent a bind exception from occurring
      // when we add the encrypted data to the table rows.
      //
      this.size = security_manager.getFormat3EncryptedDataSize(this.size);
    }
    else if (modifier == TypeModifier.HASHED || modifier == TypeModifier.SALTED_HASHED)
    {
      // Hashed columns ignore the size the caller passed.
      this.size = 40; // hashed data always has a fixed size
    }

    
  } // end Column

  // ---------------------------------------------------------------------------
  /**
   * Render a column type string based on the current database type.
   */
  // ---------------------------------------------------------------------------
  String toTypeString()
  {
	// If the platform cannot be determined it stays null and no type
	// string can be rendered.
	//
	JdbcManager.DatabasePlatform db_platform = null;
	
	// If the platform lookup fails, db_platform stays null, no branch below matches, and the
	// method ends with "Unexpected type".
	try 
	{
		db_platform = 
			JdbcManager.getDefaultDatabasePlatform();
	} 
	catch (SQLException e) 
	{
		e.initCause(new RuntimeException("Unsupported database platform"));
	}
	
	// The supported DBMS platforms are hard-coded below
	if (db_platform == JdbcManager.DatabasePlatform.DB2400)
	{
		switch(type)
		{
			case Types.TINYINT:   return "SMALLINT";
			case Types.SMALLINT:  return "SMALLINT";
			case Types.BIGINT:    return "BIGINT";
			case Types.INTEGER:   return "INTEGER";
			case Types.VARCHAR:   return "VARCHAR(" + size + ")";
			case Types.CHAR:      return "CHAR(" + size + ")";
			case Types.VARBINARY: return "VARCHAR(" + size + ") FOR BIT DATA";
			case Types.BINARY:    return "CHARACTER(" + size + ") FOR BIT DATA";
			case Types.TIMESTAMP: return "TIMESTAMP";
			default: break;
		}
	}
	else if (db_platform == JdbcManager.DatabasePlatform.DB2LUW)
	{
		switch(type)
		{
			case Types.TINYINT:   return "SMALLINT";
			case Types.SMALLINT:  return "SMALLINT";
			case Types.BIGINT:    return "BIGINT";
			case Types.INTEGER:   return "INTEGER";
			case Types.VARCHAR:   return "VARCHAR(" + size + ")";
			case Types.CHAR:      return "CHAR(" + size + ")";
			case Types.VARBINARY: return "VARCHAR(" + size + ") FOR BIT DATA";
			case Types.BINARY:    return "CHARACTER(" + size + ") FOR BIT DATA";
			case Types.TIMESTAMP: return "TIMESTAMP";
			default: break;
		}
	}
	else if (db_platform == JdbcManager.DatabasePlatform.ORACLE)
	{
		switch(type)
		{
			case Types.TINYINT:   return "NUMBER(3,0)";        
			case Types.SMALLINT:  return "NUMBER(6,0)";
			case Types.BIGINT:    return "NUMBER(19,0)";
			case Types.INTEGER:   return "NUMBER(10,0)";
			case Types.VARCHAR:   return "VARCHAR2(" + size + ")";
			case Types.CHAR:      return "CHAR(" + size + ")";
			case Types.VARBINARY: return "RAW(" + size + ")";
			case Types.BINARY:    return "RAW(" + size + ")";
			case Types.TIMESTAMP: return "TIMESTAMP";
			default: break;
		}
	}
	else if (db_platform == JdbcManager.DatabasePlatform.SQL_SERVER)
	{
		switch(type)
		{
			case Types.TINYINT:   return "TINYINT";
			case Types.SMALLINT:  return "SMALLINT";
			case Types.BIGINT:    return "BIGINT";
			case Types.INTEGER:   return "INT";
			case Types.VARCHAR:   return "VARCHAR(" + size + ")";
			case Types.CHAR:      return "CHAR(" + size + ")";
			case Types.BINARY:    return "BINARY(" + size + ")";
			case Types.VARBINARY: return "VARBINARY(" + size + ")";
			case Types.TIMESTAMP: return "DATETIME";
			default: break;
		}
	}

    // This is also reached for a platform that none of the branches above covers.
    throw new XSoftwareFailure("Unexpected type: " + type);
  } // end toTypeString

  // ---------------------------------------------------------------------------
  /** Return a name for the current type */
  // ---------------------------------------------------------------------------
  String toTypeName()
  {
	switch(type)
	{
	  case Types.TINYINT:   return "TINYINT";
	  case Types.SMALLINT:  return "SMALLINT";
	  case Types.BIGINT:    return "BIGINT";
	  case Types.INTEGER:   return "INT";
	  case Types.VARCHAR:   return "VARCHAR";
	  case Types.CHAR:      return "CHAR";
	  case Types.BINARY:    return "BINARY";
	  case Types.VARBINARY: return "VARBINARY";
	  case Types.TIMESTAMP: return "DATETIME/TIMESTAMP";
	  default: return "UNKNOWN";
	}
  } // end toTypeName

  // --------------------------------------------------------------------------------
  /** Get the Object from the ResultSet at the given index. */
  // --------------------------------------------------------------------------------
  Object getRowEntry(ResultSet rs, int index) throws SQLException
  {
	switch(type)
	{
	  case Types.TINYINT:
	  {
		byte i = rs.getByte(index);
		// getByte returns 0 for SQL NULL, so wasNull is what tells a stored zero apart from a
		// null.
		return rs.wasNull() ? null : new Byte(i);
	  }
	  case Types.SMALLINT:
	  {
		short i = rs.getShort(index);
		return rs.wasNull() ? null : new Short(i);
	  }
	  case Types.BIGINT:
	  {
		long i = rs.getLong(index);
		return rs.wasNull() ? null : new Long(i);
	  }
	  case Types.INTEGER:
	  {
		int i = rs.getInt(index);
		return rs.wasNull() ? null : new Integer(i);
	  }
	  case Types.VARCHAR:
	  case Types.CHAR:
	  {		
		// from DB
		String value = rs.getString(index);
		
		// conditionally decrypt value
		if (value != null && value.length() > 0 && modifier == TypeModifier.ENCRYPTED 
				&& hasEncryptedFormat(value))
		{
			try
			{
				value = table_desc.getSecurityManager().decryptToString(value);

			}
			catch (XEncryptionKeyError e)
			{
				throw new XSoftwareFailure("Failed to decrypt column data from database.", e);
			}

		}	    	
		return value;
	  }
	  case Types.VARBINARY:
	  case Types.BINARY:   return rs.getBytes(index); 
	  case Types.TIMESTAMP: return rs.getTimestamp(index);
	}
	throw new XSoftwareFailure("Unexpected type: " + type);
  } // end getRowEntry

  // --------------------------------------------------------------------------------
  /** Bind the given index with the given value. */
  // --------------------------------------------------------------------------------
  void bindRowEntry(PreparedStatement stmt, int index, Object value) throws SQLException
  {
    // This records the type the failing cast expected, so the ClassCastException handler can
    // report it.
    Class expected_type = Object.class;
	if (value == null)
	{
	  // The column's java.sql.Types code is passed as the SQL type of the null.
	  stmt.setNull(index, type);
	  return;
	}

	try
	{
	switch(type)
	{
	  case Types.TINYINT:   expected_type = Byte.class;
		                    stmt.setByte(index,(Byte)value);
		                    return;

	  case Types.SMALLINT:  expected_type = Short.class;
		                    stmt.setShort(index,(Short)value);
		                    return;

	  case Types.BIGINT:    expected_type = Long.class;
		                    stmt.setLong(index,(Long)value);
		                    return;

	  case Types.INTEGER:   expected_type = Integer.class;
		                    stmt.setInt(index,(Integer)value);
		                    return;

	  case Types.VARCHAR:   
	  case Types.CHAR:      
	      {    // cast value to string
		      String store_value = (String)value;
		      
		      // conditionally encrypt the store_value
		      if (store_value.length() > 0 && modifier == TypeModifier.ENCRYPTED)
		      {
		    	try
			    {
					store_value = table_desc.getSecurityManager().encrypt(store_value);
				}
		    	catch (XEncryptionKeyError e)
				{
					throw new XSoftwareFailure("Failed to encrypt column data.", e);
				}			    	
		      }
			
		      // The length check runs after encryption, against the enlarged size set in the
		      // constructor.
		      if (store_value.length() > size)
			  {
				throw new XInvalidParameter("bindRowEntry", "value", store_value);
			  }
			  
	    	  expected_type = String.class;
		      stmt.setString 
				(index, store_value);
			  return;
		  }

	  case Types.VARBINARY:
	  case Types.BINARY:   
		  {
  		      // cast value to byte array
			  byte[] v = (byte[]) value;
			
			  if (v.length > size) 
			  {
  				throw new XInvalidParameter("bindRowEntry", "value", v.length + " bytes");
			  } 
			  
	    	  expected_type = byte[].class;
		      stmt.setBytes 
			  	(index, (byte[])value);
			  return;
		  }

	  case Types.TIMESTAMP: expected_type = Timestamp.class;
		                    stmt.setTimestamp(index,(Timestamp)value);
		                    return;
	}
	}
	catch (ClassCastException e)
	{
	    // set last known expected type
		throw (XInvalidParameterType) new XInvalidParameterType("bindRowEntry", "value", 
				expected_type, value.getClass()).initCause(e);
	}
    // This is reached only for a type that validateType would have rejected.
    throw new XSoftwareFailure("Unexpected type: " + type);
  }

// ********************************************************************************
// Private methods
// ********************************************************************************

  // --------------------------------------------------------------------------------
  /** Require size parm for the given data 'type' */
  // --------------------------------------------------------------------------------
  private void validateUnsizedType()
  {
	switch(type)
	{
	  case Types.TINYINT:
	  case Types.SMALLINT:
	  case Types.BIGINT:
	  case Types.INTEGER:
	  case Types.TIMESTAMP: return;
	  default:
	  {
		throw new XSoftwareFailure("Size must be specified for type: " + toTypeName());
	  }
	}
  } // end validateUnsizedType


  // --------------------------------------------------------------------------------
  /** Validate the given data 'type' */
  // --------------------------------------------------------------------------------
  private void validateType()
  {
	switch(type)
	{
	  case Types.TINYINT:
	  case Types.SMALLINT:
	  case Types.BIGINT:
	  case Types.INTEGER:
	  case Types.VARCHAR:
	  case Types.CHAR:
	  case Types.VARBINARY:
	  case Types.BINARY:
	  case Types.TIMESTAMP: return;
	  default:
	  {
		throw new XSoftwareFailure("Invalid type specified: " + type);
	  }
	}
  } // end validateType

  // --------------------------------------------------------------------------------
  /** Validate the given column name */
  // --------------------------------------------------------------------------------
  public static void validateName(String name)
  {
    if (name == null)
	{
	  throw new XSoftwareFailure(
	    "Invalid column name: [" + name + "]");
	}

	// The limit is 30 characters, checked before the forbidden characters.
	if (name.length() > 30)
	{
	  throw new XSoftwareFailure(
	    "Column name is longer than 30 characters: [" + name + "]");
	}
    
	for (int i = 0; i < BackingTableDescription.INVALID_CHARS.length; i++)
	{
	  if (name.indexOf(BackingTableDescription.INVALID_CHARS[i]) >= 0)
	  {
		throw new XSoftwareFailure("Invalid column name: [" + name + "]");
	  }
	}
  } // end validateName

// --------------------------------------------------------------------------
/** 
 * This method determines whether a value has been previously encrypted
 * based on it's string format (note that it looks for the string pattern
 * that is pre-pended to Format #2 or Format #3 encrypted data, represented
 * as a string). This prevents the possibility of 
 * the "double encryption" that could have resulted when data was read from 
 * the backing store and then written back during update() or upsert(). 
 */
// --------------------------------------------------------------------------
private boolean hasEncryptedFormat(String value)
{
	// numeric digit of the encrypted string 
	int format = 0;

	// minimum length is "04G1" or "Hex(4) + ONE 'G' CHAR + one digit"
	if (value.length() < 4)
	{
		return false;
	}

	// 'G' in the header marks Format2 data, 'H' marks Format3 data
	if (value.charAt(2) == 'G')
	{
		format = 2;
	}
	else if (value.charAt(2) == 'H')
	{
		format = 3;
	}

	// if neither format, not encrypted
	if (format != 2 && format != 3)
	{
		return false;
	}

	// check that the first two characters form a valid hex number
	int HEX_RADIX = 16;
	try
	{
		// The first two characters must be hex. Their value is not used.
		Integer.parseInt(value.substring(0, 2), HEX_RADIX);
	}
	catch (NumberFormatException e)
	{
		return false;
	}

	// holder of original plaintext length
	int original_length = -1;

	// holder of length of encrypted form
	int encrypted_length = -1;

	// the length of message header
	int header_length = -1;

	// used to sample the format of the encrypted data
	Pattern encrypted_data_pattern = null;

	if (format == 2)
	{
		// get the original plaintext length, given as two hex characters
		if (value.length() < 5)
		{
			return false;
		}
		try
		{
			original_length = Integer.parseInt(value.substring(3, 5),
					HEX_RADIX);
		}
		catch (NumberFormatException e)
		{
			return false;
		}

		// calculate the length of the encrypted data. The plaintext
		// length is padded up to the next 8 byte boundary, and the
		// encrypted data is base32 encoded (8 characters for every
		// 5 bytes).

		int padded_length = original_length;
		// Plaintext is padded to a multiple of 8. For example, 10 becomes 16, and 16 * 8 / 5 =
		// 25.6, which rounds up to 26 characters. The expected total length is 5 + 26 = 31.
		if ((original_length % 8) != 0)
		{
			padded_length = original_length
			+ (8 - (original_length % 8));
		}
		encrypted_length = (int) Math.ceil(((double) padded_length / 5) * 8);
		

		// The format2 header always consists of 5 bytes
		header_length = 5;

		// set the regex pattern against which to sample
		encrypted_data_pattern = Pattern.compile("[A-V0-9]+");
	}
	else if (format == 3)
	{
		// The character after 'H' gives the number of hex characters used
		// to encode the original length. The next N characters contain the
		// original length encoded as hex chars, followed by the message
		// in hex encoding.
		// Try to read the header.
		int length_of_length = 0;
		try
		{
			length_of_length = Integer.parseInt(value.substring(3, 4),
					HEX_RADIX);
		}
		catch (NumberFormatException e)
		{
			return false;
		}

		// Get the length of the original plaintext, given as ASCII 
		// characters using base 16 encoding.
		if (value.length() < 4 + length_of_length)
		{
			return false;
		}
		try
		{
			original_length = Integer.parseInt(value.substring(4,
					4 + length_of_length), HEX_RADIX);	
		}
		catch (NumberFormatException e)
		{
			return false;
		}

		// calculate padded length and then its hex encoded length
		encrypted_length = ((original_length + 8) - (original_length % 8)) * 2;

		// The format3 header always consists of at least FOUR bytes
		header_length = 4 + length_of_length;	    

		// set the regex pattern against which to sample
		encrypted_data_pattern = Pattern.compile("[A-F0-9]+");
	}

	// if the length of the know encrypted data is not equal to
	// the count of bytes after the header, the data is not of
	// a previously encrypted format
	if (header_length + encrypted_length != value.length())
	{
		return false;
	}
	else if (header_length + encrypted_length == value.length() && encrypted_data_pattern != null)
	{
		// finally, perform a sanity check to ensure that the
		// observed pattern and distribution of characters 
		// matches what we expect of our encryption format
		String encrypted_sample = value.substring(header_length,
				Math.min(header_length + 8, value.length()));
		Matcher m = encrypted_data_pattern.matcher(encrypted_sample);

		// if there was no match, then something is wrong 
		// and we will treat this data as if it is not
		// encrypted (which it probably isn't)
		if (!m.matches())
		{
			return false;
		}
	}

	// the length of the next N bytes is equal to the factor
	// indicated within the message header and should therefore
	// mean that the data is of a previously encrypted format 
	// (or follows an encrypted message format at least)
	return true;
} // end hasEncryptedFormat

  public static class TypeModifier
  {
    public static final int NONE = 0;
    /**
     * this TypeModifier has been deprecated.
     */
    @Deprecated
    public static final int HASHED = 1;
    public static final int ENCRYPTED = 2;
    public static final int SALTED_HASHED = 3;
  }
} // end class Column
