package belvidor.realtime.sdk.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * <p>
 * 	Provides a description of a backing table for persistent storage via the Backing Table Facility
 * </p>
 *
 */
public class BackingTableDescription
{
	/**
	 * <p>
	 * The prefix all backing tables should be prefixed with
	 * </p>
	 */
	private static final String TABLE_PREFIX = "pth_";

	/**
	 * <p>
	 * The table name
	 * </p>
	 */
	private String name;

	/**
	 * <p>
	 * The table name without a prefix
	 * </p>
	 */
	private String base_name;
	
	/**
	 * <p>
	 * The key column specification
	 * </p>
	 */
	private Column key;
	
	/**
	 * <p>
	 * The data columns specification
	 * </p>
	 */
	private Column[] data;
	
	/**
	 * <p>
	 * 	The expiry time column. Apart from a key and one or many data columns, backing tables contain a column called
	 * 	expiry_time, indicating if, and when a backing table entry should be deleted.
	 * </p>
	 */
	private Column expiry_time;
	
	/**
	 * Set once validate() succeeds; after that, changes to the key or columns are refused.
	 */
	private boolean has_been_validated = false;
	
	/**
	 * <p>
	 * The security manager to use for encrypting/decrypting the data
	 * </p>
	 */
	private belvidor.realtime.sdk.ipc.SecurityManager security_manager = null;
	
	/**
	 * <p>
	 * The default security manager
	 * </p>
	 */
	private static belvidor.realtime.sdk.ipc.SecurityManager default_security_manager = null;
	
	/**
	 * <p>
	 * 	Contains the invalid characters for the table name
	 * </p>
	 */
	protected static final char[] INVALID_CHARS =
	{
		' ',
		'\'',
		'.',
		'"',
		'-', 
		'+', 
		'\\',
		'/'
	};
	
	/**
	 * <p>
	 * Constructs a new BackingTable instance.
	 * </p>
	 *
	 * @param name The table name, at most 22 characters (26 with the prefix).
	 */
	public BackingTableDescription(String name)
	{
		this(name, null);
	}
	
	/**
	 * <p>
	 * Constructs a new BackingTable instance.
	 * </p>
	 *
	 * @param name The table name, at most 22 characters (26 with the prefix).
	 * @param security_manager The security manager to use for encrypting data.
	 */
	BackingTableDescription(String name, belvidor.realtime.sdk.ipc.SecurityManager security_manager)
	{
		//
		// Perform basic validation on the table name and store it:
		//
		validateTableName(name);

		this.base_name = name;
		// The prefix adds four characters, so a 22-character base name gives a 26-character table
		// name.
		this.name = TABLE_PREFIX + name;
		this.security_manager = security_manager;
		
		// Every table gets a non-nullable BIGINT expiry column, created before any key or data
		// column is set.
		expiry_time = new Column("expiry_time", Types.BIGINT, 0, false, 0, this);
	}

	/**
	 * <p>
	 * 	Sets the key column of the table.
	 * </p>
	 *
	 * @param name The name of the key column.
	 * @param type The data type of the key column.
	 */
	public void setKey(String name, int type)
	{
		setKey(name, type, 0);
	}

	/**
	 * <p>
	 * 	Sets the key column of the table.
	 * </p>
	 *
	 * @param name The name of the key column.
	 * @param type The data type of the key column.
	 * @param size For column names of type CHAR or VARCHAR, size is the maximum column length allowed (otherwise, zero should be specified). For column names of type DECIMAL or NUMERIC, <ul><li>the least significant four bytes represent the scale (number of digits after the decimal point) and</li><li>the most significant four bytes represent the precision (maximum number of digits)</li></ul>For all other data types it is ignored.
	 */
	public void setKey(String name, int type, int size)
	{
		setKey(name, type, size, false);
	}
	
	/**
	 * <p>
	 * 	Sets the key column of the table. The key may only be set once, and not after the table has been validated.
	 * </p>
	 *
	 * <p>
	 * 	When hashed is true, a hash of the key value is saved instead of the value itself.
	 * 	A hash key can only be of type String.
	 * </p>
	 *
	 * @param name The name of the key column.
	 * @param type The data type of the key column.
	 * @param size For column names of type CHAR or VARCHAR, size is the maximum column length allowed (otherwise, zero should be specified). For column names of type DECIMAL or NUMERIC, <ul><li>the least significant four bytes represent the scale (number of digits after the decimal point) and</li><li>the most significant four bytes represent the precision (maximum number of digits)</li></ul>For all other data types it is ignored.
	 * @param hashed If a hash of the key value should be saved (only works for String values).
	 */
	public void setKey(String name, int type, int size, boolean hashed)
	{
		if (has_been_validated)
		{
			// Once the table is validated its layout is fixed, because the key column is used to
			// read rows.
			throw new XSoftwareFailure("setKey() may not be called at this point");
		}
		else if (key != null)
		{
			throw new XSoftwareFailure("Key has already been specified");
		}

		//
		// Check that the key name is valid and create the Column object:
		//
		Column.validateName(name);

		// Modifier 3 marks a hashed key
		int modifier = hashed ? 3 : 0;
		
		// The key is never nullable. Modifier 3 marks the key for hashing in checkKeyHash, which
		// then requires String key values.
		key = new Column(name, type, size, false, modifier, this);
	}

	/**
	 * <p>
	 * 	Adds a data column to the table.
	 * </p>
	 *
	 * @param name The name of the column.
	 * @param type The data type of the column.
	 * @param nullable If the data column allows null values.
	 */
	public void addColumn(String name, int type, boolean nullable)
	{
		addColumn(name, type, 0, nullable, false);
	}

	/**
	 * <p>
	 * 	Adds a data column to the table.
	 * </p>
	 *
	 * @param name The name of the column.
	 * @param type The data type of the column.
	 * @param size For column names of type CHAR or VARCHAR, size is the maximum column length allowed (otherwise, zero should be specified). For column names of type DECIMAL or NUMERIC, <ul><li>the least significant four bytes represent the scale (number of digits after the decimal point) and</li><li>the most significant four bytes represent the precision (maximum number of digits)</li></ul>For all other data types it is ignored.
	 * @param nullable If the data column allows null values.
	 */
	public void addColumn(String name, int type, int size, boolean nullable)
	{
		addColumn(name, type, size, nullable, false);
	}
	
	/**
	 * <p>
	 * 	Adds a data column to the table.
	 * </p>
	 *
	 * @param name The name of the column.
	 * @param type The data type of the column.
	 * @param nullable If the data column allows null values.
	 * @param encrypted If encryption should be performed for this column.
	 */
	public void addColumn(String name, int type, boolean nullable, boolean encrypted)
	{
		addColumn(name, type, 0, nullable, encrypted);
	}
	
	/**
	 * <p>
	 * 	Adds a data column to the table. Columns may not be added after the table has been validated.
	 * </p>
	 *
	 * @param name The name of the column.
	 * @param type The data type of the column.
	 * @param size For column names of type CHAR or VARCHAR, size is the maximum column length allowed (otherwise, zero should be specified). For column names of type DECIMAL or NUMERIC, <ul><li>the least significant four bytes represent the scale (number of digits after the decimal point) and</li><li>the most significant four bytes represent the precision (maximum number of digits)</li></ul>For all other data types it is ignored.
	 * @param nullable If the data column allows null values.
	 * @param encrypted If encryption should be performed for this column.
	 */
	public void addColumn(String name, int type, int size, boolean nullable, boolean encrypted)
	{
		if (has_been_validated)
		{
			throw new XSoftwareFailure("addColumn() may not be called at this point");
		}

		//
		// Check that the column name is valid and create the Column object:
		//
		Column.validateName(name);

		// Modifier 2 marks an encrypted column
		int modifier = encrypted ? 2 : 0;
		
		// Columns keep the order they were added in; getRow reads them in that order from
		// result-set column 3 onward.
		Column col = new Column(name, type, size, nullable, modifier, this);
		
		if (data == null)
		{
			data = new Column[]{col};
		}
		else
		{
			// The array grows by one on each add, which is fine for the few columns a table has.
			Column[] temp = new Column[data.length + 1];
			
			System.arraycopy(data, 0, temp, 0, data.length);
			
			temp[data.length] = col;
			
			data = temp;
		}
	}

	/**
	 * <p>
	 * 	Returns the name of the table (prefixed with the backing table prefix).
	 * </p>
	 *
	 * @return the name of the table (prefixed with the backing table prefix).
	 */
	public String getTableName()
	{
		return name;
	}

	/**
	 * <p>
	 * 	Returns the name of the table (not prefixed with the backing table prefix).
	 * </p>
	 *
	 * @return the name of the table without a prefix.
	 */
	public String getBaseTableName()
	{
		return base_name;
	}

	void validate()
	{
		if (key == null)
		{
			throw new XSoftwareFailure("No key specified for table " + name);
		}
		else if (data == null)
		{
			throw new XSoftwareFailure("No columns specified for table " + name);
		}

		// Validation needs both a key and at least one data column, so getNumDataColumns and
		// getRow can then rely on data being set.
		has_been_validated = true;
	}

	/**
	 * <p>
	 * 	Returns the number of data columns (not counting the key and the expiry column).
	 * </p>
	 *
	 * @return the number of data columns.
	 */
	int getNumDataColumns()
	{
		// Throws NullPointerException if called before any column was added; validate() makes sure
		// one exists.
		return data.length;
	}

	/**
	 * Expects the result-set columns in the order key, expiry_time, then the data columns in the
	 * order they were added. Returns key, expiry time and the data, where the data is a map for
	 * several columns or the bare value for one.
	 */
	Object[] getRow(ResultSet rs) throws SQLException
	{
		//
		// If we have more than one data column, the data is returned in a
		// CaselessHashtable keyed by column name (ignoring NULL values)...
		//
		boolean is_multicolumn = getNumDataColumns() > 1;

		Object return_data = null;
		CaselessHashtable data_values = null;

		if (is_multicolumn)
		{
			data_values = new CaselessHashtable();
			return_data = data_values;
		}

		Object key_value = key.getRowEntry(rs, 1);
		// getLong returns 0 for a SQL NULL, so a missing expiry time reads as 0.
		Long expiry_time = new Long(rs.getLong(2));

		if (is_multicolumn)
		{
			//
			// Data columns start at result set column 3, after the key and the expiry time.
			//
			for (int i = 0; i < data.length; i++)
			{
				Object rs_value = data[i].getRowEntry(rs, i + 3);
				
				// Null values are left out of the map, so a missing key in the map and a NULL
				// column look the same to the caller.
				if (rs_value != null)
				{
					data_values.put(data[i].name, rs_value);
				}
			}
		}
		else
		{
			// With one data column the value is returned directly and may be null.
			Object rs_value = data[0].getRowEntry(rs, 3);

			return_data = rs_value;
		}
		
		return new Object[]{key_value, expiry_time, return_data};
	}

	/**
	 * <p>
	 * 	Validates the table name, throwing an XSoftwareFailure
	 * </p>
	 *
	 * @param name The name to validate.
	 */
	private static void validateTableName(String name)
	{
		//
		// Check if it is null:
		//
		if (name == null)
		{
			throw new XSoftwareFailure("Invalid table name: [" + name + "]");
		}

		//
		// Check if it is > 22 characters (26 after the prefix is put on it).
		//
		if (name.length() > 22)
		{
			// The 22-character limit keeps the prefixed name within 26 characters.
			throw new XSoftwareFailure("Table name is longer than 22 characters: [" + name + "]");
		}

		//
		// Check all the invalid characters.
		//
		for (int i = 0; i < INVALID_CHARS.length; i++)
		{
			// Each rejected character would break the name when it is used unquoted in generated
			// SQL or would change how it is parsed.
			if (name.indexOf(INVALID_CHARS[i]) >= 0)
			{
				throw new XSoftwareFailure("Invalid table name: [" + name + "]");
			}
		}
	}
	
	/**
	 * <p>
	 * 	Returns the Key Column object
	 * </p>
	 * 
	 * @return The key column object
	 */
	Column getKey()
	{
		return key;
	}
	
	/**
	 * <p>
	 * 	Returns the expiry time Column object
	 * </p>
	 * 
	 * @return The expiry time column object
	 */
	Column getExpiryTime()
	{
		return expiry_time;
	}

	/**
	 * <p>
	 * 	Returns the data columns array
	 * </p>
	 * 
	 * @return The data column array
	 */
	Column[] getData()
	{
		return data;
	}
	
	/**
	 * <p>
	 * 	Returns the data column at the given position
	 * </p>
	 * 
	 * @param index The data column position (zero-based)
	 * 
	 * @return The data column
	 */
	Column getDataElement(int index)
	{
		return data[index];
	}
	
	/**
	 * <p>
	 * 	Returns the security manager that has been registered with the backing table, or the default
	 * 	security manager if none has been registered.
	 * </p>
	 *
	 * @return The Security Manager for the backing table
	 */
	belvidor.realtime.sdk.ipc.SecurityManager getSecurityManager()
	{
		if (security_manager == null)
		{
			return getDefaultSecurityManager();
		} 
		else
		{
			return security_manager;
		}
	}
	
	/**
	 * <p>
	 * 	Returns the default security manager to use in encrypting/decrypting data and the keys
	 * </p>
	 * 
	 * @return The security manager to use
	 */
	static synchronized belvidor.realtime.sdk.ipc.SecurityManager getDefaultSecurityManager()
	{
		// Created on first use and shared by every table that has no security manager of its own;
		// the method is synchronized so only one instance is created.
		if (default_security_manager == null)
		{
			try
			{
				default_security_manager = new belvidor.realtime.sdk.ipc.SecurityManager();
			}
			catch (Exception e)
			{
				// A failure is not cached, so the next call tries to connect again.
				throw new XSoftwareFailure("Could not connect to the Security Manager.", e);
			}
		}
		
		return default_security_manager;
	}
	
	/**
	 * <p>
	 * 	Returns the key value to use in performing get/set/remove operations. If the key is 
	 * 	not hashed, the key value is returned, otherwise its hash is returned.
	 * </p>
	 * 
	 * @param key_value The actual key
	 * @return The key either intact or hashed.
	 */
	@Deprecated
	Object checkKeyHash(Object key_value)
	{
		return checkKeyHash(key_value, false);
	}

	/**
	 * <p>
	 * 	Returns the key value to use in performing get/set/remove operations. If the key is 
	 * 	not hashed, the key value is returned, otherwise its hash is returned (HMAC_SHA1 when salted).
	 * </p>
	 * 
	 * @param key_value The actual key
	 * @param is_salted If we should salt the hash
	 * @return The key either intact or hashed.
	 */
	Object checkKeyHash(Object key_value, boolean is_salted)
	{
		// Modifiers 1 and 3 both mean a hashed key; setKey in this class only ever sets 3.
		if (key.modifier == 1 || key.modifier == 3)
		{
			if (!(key_value instanceof String))
			{
				throw new XSoftwareFailure("Key type needs to be String if hashing is to be performed");
			}
							
			try
			{
				if (is_salted)
				{
					// The salted and unsalted hashes of the same key differ, so reads and writes
					// of one entry must use the same setting.
					key_value = getSecurityManager().hashToString((String)key_value, belvidor.realtime.sdk.ipc.SecurityManager.DigestAlgorithm.HMAC_SHA1, false);
				}
				else
				{
					key_value = getSecurityManager().hashToString((String)key_value);
				}
			}
			catch (Exception e)
			{
				throw new XSoftwareFailure("Failed to calculate hash for the key.", e);
			}
		}
		
		return key_value;
	}
	
	/**
	 * <p>
	 * 	Generates the TSQL CREATE TABLE statement.
	 * </p>
	 * 
	 * @return The TSQL CREATE TABLE statement.
	 */
	String[] generateTSQL()
	{
		// The statement is built from this description, so it should be generated after the key
		// and columns are set.
		SQLServerBackingTableImpl impl = new SQLServerBackingTableImpl(this);
		
		return impl.generateSQL(); 
	}
}
