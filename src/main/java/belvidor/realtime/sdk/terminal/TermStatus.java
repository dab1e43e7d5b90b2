package belvidor.realtime.sdk.terminal;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XInputParameterError;

/**
* <p>
* The TermStatus class provides methods to access the Status configuration property 
* (per term) of the term record.
* </p><p>
* The value of this property is a string of characters, where each pair of characters represents the
* state of a particular component, for example the journal printer, dispenser and card reader. 
* The position of each pair in the string represents a particular component.
* </p><p>
* Note that each status value is stored as a 2 character hexadecimal number.
* </p>
* <P>This class is not thread safe.
*/
public class TermStatus 
{
	/**
	* True if the status should be updated
	*/
	private boolean		update = false;

	/**
	* The current terminal status configuration
	*/
	private String		status;

	/**
	* A hashtable of the status components and their positions in the status.
	*/
	private Hashtable	status_tbl = new Hashtable ();

	/**
	* A global hashtable of hashtables, key'ed off term type,
	* to reduce the number of database calls.
	*/
	private static Hashtable term_tbl = null;


	/**
	* Creates a new TermStatus for the specifed term type.
	* This constructor retrieves the status properties from the database.
	*/
	public TermStatus (int term_type) throws SQLException
	{
		// Passing null gives a status of all '0' characters, two per component.
		this (term_type, null);
	}


	/**
	* Creates a new TermStatus for the specifed term type with
	* the specified current status string.
	* This constructor retrieves the status properties from the database.
	*/
	public TermStatus (int term_type, String curr_status) throws SQLException
	{
		// find out which type it is so we can get the properties
		Integer		key = new Integer (term_type);
		
		// The per-type cache is created lazily and shared by all instances, without
		// synchronization.
		if (term_tbl == null)
		{
			term_tbl = new Hashtable ();
		}

		if (term_tbl.containsKey (key) == true)
		{
			// Instances of the same type share this position table object.
			status_tbl = (Hashtable) term_tbl.get (key);
		}
		else
		{
			// retrieve configuration properties from database
			Connection 		cn = null;
			CallableStatement	stmt = null;
			ResultSet		rs = null;

			try
			{
				cn = JdbcManager.getDefaultConnection ();

				// execute the sp, and iterate through the properties returned
				stmt = cn.prepareCall ("{call term_get_status_properties(?)}");

				stmt.setInt (1, term_type);

				// Rows are read only when a result set comes back; otherwise an empty table is
				// cached for the type.
				if (stmt.execute ())
				{
					rs = stmt.getResultSet ();

					while (rs.next ())
					{
						status_tbl.put (rs.getString (1), new Integer (rs.getInt (2)));
					}
				}

				// add to global table with term type as hash key
				term_tbl.put (key, status_tbl);

				JdbcManager.commit (cn, stmt, rs);
			}
			finally
			{
				JdbcManager.cleanup (cn, stmt, rs);
			}
		} // end if haven't yet retrieved these properties from the db, else use already retrieved and stored

		if (curr_status == null)
		{
			curr_status = "";
		}

		// The string is padded or cut to two characters per component, then capped at 200
		// characters, so at most 100 components can be held.
		status = checkStatusLength (Convert.toStringPadded (curr_status, (status_tbl.size () * 2), '0', true));
	}


	/**
	* Sets the specified value, where the
	* value must range from 0 to 255 (stored as 2 hex characters), and the name is
	* a status component.
	*/
	public void setValue (String name, int value) throws XInputParameterError
	{
		if (value > 255 || value < 0) throw new XInputParameterError ("belvidor.realtime.sdk.terminal.TermStatus.setValue", "value", Integer.toString (value));

		int		pos = getPosition (name);

		// This also rejects components whose pair was cut off by the 200-character cap.
		if ((pos * 2) + 1 > status.length ()) throw new XInputParameterError ("belvidor.realtime.sdk.terminal.TermStatus.setValue", "name", name);

		// The new pair replaces characters pos*2 and pos*2+1 in lower-case hex, and the cap is
		// applied again afterwards.
		status = checkStatusLength (status.substring (0, pos * 2) + Convert.toStringPadded (Integer.toHexString (value), 2, '0', false) + status.substring ((pos * 2) + 2));

		update = true;
	}


	/**
	* Returns the value for the specified status component property.
	*/
	public int getValue (String name) throws XInputParameterError
	{
		int		pos = getPosition (name);

		if ((pos * 2) + 1 > status.length ()) throw new XInputParameterError ("belvidor.realtime.sdk.terminal.TermStatus.getValue", "name", name);

		return Integer.parseInt (status.substring (pos*2, (pos*2)+2), 16);
	}


	/**
	* Sets the specified value for the status component only if it
	* is larger than the current value for the status.
	*/
	public void updateValue (String name, int value) throws XInputParameterError
	{
		// This throws the same errors as getValue for an unknown or out-of-range component.
		int tmp = getValue (name);

		// The value is only ever raised: a smaller or equal value leaves the status unchanged and
		// does not set update.
		if (value > tmp)
		{
			setValue (name, value);
		}
	}


	/**
	* Increments the count for the status,
	* by using the setValue() method after getting the count
	* through the getValue() method.
	*/
	public void incrementCount (String name) throws XInputParameterError
	{
		// Once a count reaches 255, a further increment makes setValue throw XInputParameterError
		// and the count stays at 255.
		setValue (name, getValue(name) + 1);
	}


	/**
	* Clears the count for the specified status param
	* by setting the value to 0.
	*/
	public void clearCount (String name) throws XInputParameterError
	{
		setValue (name, 0);
	}


	/**
	* Gets the count for the specified status,
	* by using the the getValue() method.
	*/
	public int getCount (String name) throws XInputParameterError
	{
		return getValue (name);
	}


	/**
	* Returns true if the current terminal status config should be updated to the database,
	* as a result of a call to a set method.
	*/
	public boolean shouldUpdate ()
	{
		return update;
	}


	/**
	* Returns the current terminal status property string.
	*/
	public String toString ()
	{
		return status;
	}


	/**
	* Retrieves the position of the specified status component name from
	* the status_tbl Hashtable.
	*/
	private int getPosition (String name)
	{
		Integer	i = (Integer) status_tbl.get (name);

		// An unknown name gives a position past the end of the status, so callers reject it.
		if (i == null)
		{
			return status.length ();
		}

		return i.intValue();
	}


	/**
	* Truncates the terminal status to at most 200 characters.
	*
	* @param status    the terminal status
	* @return          the potentially truncated terminal status
	*/
	private String checkStatusLength (String status)
	{
		if (status == null)
		{
			return status;
		}

		// Longer strings are cut to the first 200 characters.
		if (status.length () > 200)
		{
			return status.substring (0, 200);
		}

		return status;
	}

}
