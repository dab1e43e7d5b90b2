package belvidor.realtime.sdk.terminal;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
* <p>
* The TermMisc class provides methods to access the Miscellaneous property 
* (per term) of the term record.
* </p><p>
* The value of this property is a very long string of characters, where each series of characters, delimited by a |, represents miscellaneous information, such as version info.
* </p>
* <P>This class is not thread safe.
*/
public class TermMisc 
{
	/**
	* True if the misc should be updated
	*/
	private boolean		update = false;

	/**
	* The current miscellaneous data fields
	*/
	private String[]	misc;

	/**
	* A hashtable of misc categories and their index in the misc config
	*/
	private Hashtable	misc_tbl;

	/**
	* A global hashtable of hashtables, key'ed off term type,
	* to reduce the number of database calls.
	*/
	private static Hashtable term_tbl = null;

	/**
	* The number of miscellaneous fields (one more than the number of properties)
	*/
	private int max_pos = 0;

	/**
	* Separator used to separate miscellaneous value properties
	*/
	private static final char SEPARATOR = '|';


	/**
	* Creates a new TermMisc for the specifed term type.
	* This constructor retrieves the misc properties from the database.
	*/
	public TermMisc (int term_type) throws SQLException
	{
		// The per-type cache is created lazily and shared by every instance, without
		// synchronization.
		if (term_tbl == null)
		{
			term_tbl = new Hashtable ();
		}

		misc_tbl = new Hashtable ();

		// find out which type it is so we can get the properties
		Integer key = new Integer (term_type);


		if (term_tbl.containsKey (key) == true)
		{
			misc_tbl = (Hashtable) term_tbl.get (key);
		}
		else
		{
			// retrieve configuration properties from the database
			Connection 		cn = null;
			CallableStatement	stmt = null;
			ResultSet		rs = null;

			try
			{
				cn   = JdbcManager.getDefaultConnection ();

				// execute the sp, and iterate through the properties returned
				stmt = cn.prepareCall ("{call term_get_misc_properties(?)}");

				stmt.setInt (1, term_type);

				// Rows are read only when the call returns a result set; otherwise an empty table
				// is cached for this type.
				if (stmt.execute ())
				{
					rs = stmt.getResultSet ();

					while (rs.next ())
					{
						// Column 1 is the category name and column 2 its field index in the
						// delimited string.
						misc_tbl.put (rs.getString (1), new Integer (rs.getInt (2)));
					}
				}

				// add to global table with term type as hash key
				term_tbl.put (key, misc_tbl);

				JdbcManager.commit (cn, stmt, rs);
			}
			finally
			{
				JdbcManager.cleanup (cn, stmt, rs);
			}
		}

		// One field more than there are properties is kept, so the stored string always has an
		// extra trailing field.
		max_pos = misc_tbl.size() + 1;
		misc    = new String[max_pos];

		// initiate miscellaneous items.
		for (int i=0; i < max_pos; i++)
		{
			misc[i] = "";
		}
	}


	/**
	* Creates a new TermMisc for the specifed term type with
	* the specified current misc string.
	* This constructor retrieves the misc properties from the database.
	*/
	public TermMisc (int term_type, String misc_str) throws SQLException
	{
		// The single-argument constructor has already set every field to "", so fields the string
		// lacks stay empty.
		this (term_type);
		int 	curr_sep = 0;
		int	next_sep = 0;

		// A null misc_str throws NullPointerException here.
		for (int i=0; i < misc.length; i++)
		{
			// extract each separated value
			next_sep = misc_str.indexOf (SEPARATOR, curr_sep);

			// Text after the last '|' is ignored, and fields beyond the array length are dropped.
			if (next_sep == -1)
			{
				break;
			}	

			misc[i]  = misc_str.substring (curr_sep, next_sep);
			curr_sep = next_sep + 1;
		}
	}


	/**
	* Sets the specified miscellaneous property and value.
	*/
	public void setValue (String name, String value)
	{
		int pos = getPosition (name);

		// An index from the database at or beyond max_pos throws ArrayIndexOutOfBoundsException.
		misc[pos] = value;

		update = true;
	}


	/**
	* Returns the value for the specified name.
	*/
	public String getValue (String name)
	{
		int pos = getPosition (name);

		return misc[pos];
	}


	/**
	* Returns true if the current miscellaneous config 
	* should be updated to the database,
	* as a result of a call to the setValue() method.
	*/
	public boolean shouldUpdate ()
	{
		return update;
	}


	/**
	* Returns the current terminal miscellaneous property string.
	*/
	public String toString ()
	{
		// build string from misc array
		String ret = "";

		// Every field, including the last, is followed by '|'; with two empty fields the result is
		// "||".
		for (int i=0; i < misc.length; i++)
		{
			ret = ret.concat (misc[i]);
			ret = ret.concat (String.valueOf (SEPARATOR));
		}

		return ret;
	}


	/**
	* Retrieves the position for the specified miscellaneous property name from
	* the misc_tbl Hashtable.
	*/
	private int getPosition (String name)
	{			
			// try to get the position from the misc table
			Integer	i = (Integer) misc_tbl.get (name);

			// An unknown name throws NullPointerException.
			return i.intValue();
	}

}
