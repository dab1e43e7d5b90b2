package belvidor.realtime.sdk.terminal;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.convert.Pack;

/**
* <p>
* The TermHardware class provides methods to access the hardware configuration property 
* (per term) of the term record.
* </p><p>
* The value of this property is a string of characters, where each pair of characters represents the
* state of a particular hardware component, for example the journal printer, dispenser and card reader. 
* The position of each pair in the string represents a particular hardware component.
* </p><p>
* Note that each hardware config value is stored as a 2 character hexadecimal number.
* </p>
* <P>This class is not thread safe.
*/
public class TermHardware 
{
	/**
	* True if the hardware configuration should be updated
	*/
	private boolean		update = false;

	/**
	* The current hardware configuration
	*/
	private String		hardware;

	/**
	* A hashtable of the hardware components and their positions in the configuration.
	*/
	private Hashtable	hardware_tbl = new Hashtable();

	/**
	* A global hashtable of hashtables, key'ed off term type,
	* to reduce the number of database calls.
	*/
	private static Hashtable term_tbl = null;


	/**
	* Creates a new TermHardware for the specified term_type.
	* It retrieves the configuration properties from the database.
	*/
	public TermHardware (int term_type) throws SQLException
	{
		// Passing null gives a configuration of all '0' characters, two per property returned for
		// this term type.
		this (term_type, null);
	}


	/**
	* Creates a new TermHardware for the specified term_type with the specified current hardware config value.
	* It retrieves the configuration properties from the database.
	*/
	public TermHardware (int term_type, String curr_hardware) throws SQLException
	{
		// find out which type it is so we can get the properties
		Integer		key = new Integer (term_type);
		
		// The per-type cache is created lazily and shared by every instance; nothing here
		// synchronizes it, so concurrent first use can run the query twice.
		if (term_tbl == null)
		{
			term_tbl = new Hashtable ();
		}

		if (term_tbl.containsKey (key) == true)
		{
			// Cached instances share the same position table object, so the database is queried at
			// most once per term type for the life of the class.
			hardware_tbl = (Hashtable) term_tbl.get (key);
		}
		else
		{
			// retrieve configuration properties from database
			Connection 		cn = null;
			CallableStatement	stmt = null;
			ResultSet		rs = null;

			try
			{
				cn   = JdbcManager.getDefaultConnection ();

				// execute the sp, and iterate through the properties returned
				stmt = cn.prepareCall ("{call term_get_hardware_properties(?)}");

				stmt.setInt (1, term_type);

				rs = stmt.executeQuery ();

				while (rs.next ())
				{
					// Column 1 is the property name and column 2 its pair index; a name returned
					// twice keeps the later index.
					hardware_tbl.put (rs.getString (1), new Integer (rs.getInt (2)));
				}

				// add to global table with term type as hash key
				term_tbl.put (key, hardware_tbl);

				// The position table is cached before the commit, so if the commit throws, the
				// type is still cached while the constructor fails.
				JdbcManager.commit (cn, stmt, rs);
			}
			finally
			{
				JdbcManager.cleanup (cn, stmt, rs);
			}
		} // end if haven't yet retrieved these properties, else use already retrieved and stored

		if (curr_hardware == null)
		{
			curr_hardware = "";
		}

		// The string is fitted to exactly two characters per known property, using '0' as the fill
		// character; with three properties and input "0A" the result is six characters long.
		hardware = Pack.resize (curr_hardware, (hardware_tbl.size() * 2), '0', true);
	}


	/**
	* Sets the specified value in the hardware configuration, where the
	* value must range from 0 to 255 (stored as 2 hex characters), and the name is
	* the hardware property name.
	*/
	public void setValue (String name, int value) throws XInputParameterError
	{
		// Only values that fit in one byte are accepted, because each one is written as two hex
		// digits.
		if (value > 255 || value < 0) throw new XInputParameterError ("belvidor.realtime.sdk.terminal.TermHardware.setValue", "value", Integer.toString (value));

		int		pos = getPosition (name);

		// A position whose pair lies past the end of the string is rejected instead of letting
		// substring throw.
		if ((pos * 2) + 1 > hardware.length ()) throw new XInputParameterError ("belvidor.realtime.sdk.terminal.TermHardware.setValue", "name", name);

		// The new pair replaces characters pos*2 and pos*2+1; for example, 10 at position 1 of
		// "000000" gives "000a00", in lower-case hex.
		hardware = hardware.substring (0, pos * 2) + Pack.resize (Integer.toHexString (value), 2, '0', false) + hardware.substring ((pos * 2) + 2);

		update = true;
	}


	/**
	* Returns the value for the specified hardware component.
	*/
	public int getValue (String name) throws XInputParameterError
	{
		int		pos = getPosition (name);

		if ((pos * 2) + 1 > hardware.length ()) throw new XInputParameterError ("belvidor.realtime.sdk.terminal.TermHardware.getValue", "name", name);

		// The pair is read back as hex, so "0a" and "0A" both give 10.
		return Integer.parseInt (hardware.substring (pos*2, (pos*2)+2), 16);
	}


	/**
	* Returns true if the current hardware configuration should be updated to the database,
	* as a result of a call to a set method.
	*/
	public boolean shouldUpdate ()
	{
		return update;
	}


	/**
	* Returns the current hardware configuration as a String.
	*/
	public String toString ()
	{
		return hardware;
	}


	/**
	* Retrieves the position for the specified hardware property name from
	* the hardware_tbl Hashtable.
	*/
	private int getPosition (String name)
	{			
		Integer	i  = (Integer) hardware_tbl.get (name);
			
		// An unknown name gives a position past the end of the configuration, so callers reject it.
		if (i == null)
		{
			return hardware.length ();
		}

		return i.intValue ();
	}

}
