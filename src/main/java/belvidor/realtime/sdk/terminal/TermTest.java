/*
 * Runs console checks of the terminal classes against the default database connection and prints
 * each step. The status, hardware and misc checks each build two objects for terminal type 21,
 * change the first, and show that the second keeps its own string while reusing the property table
 * cached on the first build. The value-bar check needs no database. The last check reads one term
 * row, feeds its four columns into the four classes, edits each and writes back only the columns
 * whose object reports a change.
 */
package belvidor.realtime.sdk.terminal;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XInputParameterError;

/**
* Utility class used to test the term classes.
*/
class TermTest 
{
	/**
	 * These names are looked up by exact string in the per-type tables that the stored procedures
	 * fill, so they must match the names those procedures return.
	 */
	private static final String	STATUS		= "Card reader";
	private static final String	HARDWARE		= "Journal printer";
	private static final String	MISC			= "Cards retained";

	private static void testStatus () throws SQLException
	{
		System.out.println ("Testing TermStatus");
		System.out.println ("------------------");

		try
		{
			System.out.println ("Creating a status for terminal type 21 (Triton)");
			// The first status for a terminal type runs the stored procedure. A null current
			// status becomes a string of zeros, two characters per component.
			TermStatus triton1 = new TermStatus (TermType.TRITON, null);
			System.out.println ("Card reader: " + triton1.getValue (STATUS));
			System.out.println ("Setting card reader to 3");
			triton1.setValue (STATUS, 3);
			System.out.println ("Card reader: " + triton1.getValue (STATUS));


			System.out.println ("Creating a second status for terminal type 21 (Triton)");
			// The status table for type 21 is now cached, so no query runs here. This object still
			// gets its own status string.
			TermStatus triton2 = new TermStatus (TermType.TRITON, null);
			System.out.println ("Card reader: " + triton2.getValue (STATUS));
			System.out.println ("Setting card reader to 2");
			triton2.setValue (STATUS, 2);
			System.out.println ("Card reader: " + triton2.getValue (STATUS));
			System.out.println ("Clearing count for Dispenser");
			// If "Dispenser" is not a status property for this type, its position equals the
			// string length, and this call throws, ending the method in the catch below.
			triton2.clearCount ("Dispenser");
			System.out.println ("Dispenser: " + triton2.getCount ("Dispenser"));
			System.out.println ("Incrementing count for Dispenser");
			triton2.incrementCount ("Dispenser");
			System.out.println ("Incrementing count for Dispenser again");
			triton2.incrementCount ("Dispenser");
			System.out.println ("Dispenser: " + triton2.getCount ("Dispenser"));


			System.out.println ("Back to status 1 again");
			System.out.println ("Setting card reader to 15");
			triton1.setValue (STATUS, 15);
			System.out.println ("Card reader: " + triton1.getValue (STATUS));
			System.out.println ("Back to status 2 again");
			System.out.println ("Card reader: " + triton2.getValue (STATUS));

			// Any setValue call, including clearCount and incrementCount, sets the update flag, so
			// both objects take the update branch.
			if (triton1.shouldUpdate ())
			{
				System.out.println ("Update database value with string: [" + triton1.toString () + "]");
			}
			else
			{
				System.out.println ("Do not update database value: [" + triton1.toString () + "]");
			}

			if (triton2.shouldUpdate ())
			{
				System.out.println ("Update database value with string: [" + triton2.toString () + "]");
			}
			else
			{
				System.out.println ("Do not update database value: [" + triton2.toString () + "]");
			}
		}
		catch (XInputParameterError x)
		{
			System.out.println ("Input parameter error occurred: " + x.toString ());
		}
	}


	private static void testHardware () throws SQLException
	{
		try 
		{
			System.out.println ("Testing TermHardware");
			System.out.println ("--------------------");

			System.out.println ("Creating a hardware for terminal type 21 (Triton)");
			TermHardware trh1 = new TermHardware (TermType.TRITON, null);
			System.out.println ("Journal printer 1: " + trh1.getValue (HARDWARE));
			System.out.println ("Setting Journal printer to 256");
			// 256 is above the 0 to 255 range, so setValue throws and the catch at 792 prints the
			// error. The trh2 steps below do not run.
			trh1.setValue (HARDWARE, 256);
			System.out.println ("Journal printer 1: " + trh1.getValue (HARDWARE));


			System.out.println ("Creating another hardware for terminal type 21 (Triton)");
			TermHardware trh2 = new TermHardware (TermType.TRITON, null);
			System.out.println ("Journal printer 2: " + trh2.getValue (HARDWARE));

			if (trh1.shouldUpdate ())
			{
				System.out.println ("Update database value with string: [" + trh1.toString () + "]");
			}
			else
			{
				System.out.println ("Do not update database value: [" + trh1.toString () + "]");
			}

			if (trh2.shouldUpdate ())
			{
				System.out.println ("Update database value with string: [" + trh2.toString () + "]");
			}
			else
			{
				System.out.println ("Do not update database value: [" + trh2.toString () + "]");
			}
		}
		catch (XInputParameterError e)
		{
			System.out.println ("Input parameter error: " + e.getMessage ());
		}
	}


	private static void testMisc () throws SQLException
	{
		System.out.println ("Testing TermMisc");
		System.out.println ("----------------");

		System.out.println ("Creating new misc for terminal type 21 (Triton)");
		TermMisc tm1 = new TermMisc (TermType.TRITON);

		System.out.println ("Setting value of Cards retained to Hello");
		// This marks tm1 as changed. An unknown name here would leave no table entry to read.
		tm1.setValue (MISC, "Hello");
		System.out.println ("Value of Cards retained: " + tm1.getValue (MISC));


		System.out.println ("Creating new misc for terminal type 21 (Triton), with init string");
		// Each field that ends in a '|' fills one slot, up to one more than the number of
		// properties, and extra fields are dropped. Building from a string does not set the update
		// flag, so tm2 takes the "Do not update" branch.
		TermMisc tm2 = new TermMisc (TermType.TRITON, "CA-9900.23|CT-9900.09|CD02.00B35|   |000|   ||");


		System.out.println ("Creating new misc for terminal type 21 (Triton), with init string");
		new TermMisc (TermType.TRITON, "CA-9900.23|CT-9900.09|CD02.00B35|   |000|   ||");


		if (tm1.shouldUpdate ())
		{
			System.out.println ("Update database value: [" + tm1.toString () + "]");
		}
		else
		{
			System.out.println ("Do not update database value: [" + tm1.toString () + "]");
		}

		if (tm2.shouldUpdate ())
		{
			System.out.println ("Update database value: [" + tm2.toString () + "]");
		}
		else
		{
			System.out.println ("Do not update database value: [" + tm2.toString () + "]");
		}
	}


	private static void testValue ()
	{
		System.out.println ("Testing TermValue");
		System.out.println ("----------------");

		System.out.println ("Creating new value with init string");
		// The string splits into three groups, each kept with its trailing '|'.
		TermValue tv1 = new TermValue ("ZAR 200.00~10~55|~ZAR 2000~ZAR 11000|~ZAR 2000~ZAR 11000|");
		System.out.println ("String: " + tv1.toString ());

		System.out.println ("Setting position 4 to 'Stamps~100~200~|'");
		// Position 4 is past the last index, 2, so the group is appended as the fourth element
		// rather than placed at index 4.
		tv1.setValue (4, "Stamps", "100", "200");
		System.out.println ("String: " + tv1.toString ());
		System.out.println ();


		System.out.println ("Creating new value with no init string");
		TermValue tv2 = new TermValue ();
		System.out.println ("New string value: " + tv2.toString ());

		System.out.println ("Setting position 2 to 'Hello', 'Good', 'Bye'");
		// tv2 is empty, so position 2 appends at index 0, and the string becomes
		// "Hello~Good~Bye|".
		tv2.setValue (2, "Hello", "Good", "Bye");

		System.out.println ("String Value 2: " + tv2.toString ());

		System.out.println ("String Value 1: " + tv1.toString ());

	}


	private static void testTriton () throws SQLException
	{
		Connection 		cn = null;
		PreparedStatement	stmt = null;
		ResultSet		rs = null;

		try			
		{
			// get terminal status and configuration
			cn   = JdbcManager.getDefaultConnection ();
			// The four selected columns are read by index below in this order: status, hardware,
			// value bars, misc.
			stmt = cn.prepareStatement ("SELECT status, hardware_config, value_bars, miscellaneous FROM term WITH (NOLOCK) WHERE id = ?");
			stmt.setString (1, "12345678");
			rs = stmt.executeQuery ();

			if (rs.next ())
			{
				// A null status or hardware column is padded to zeros by those constructors.
				TermStatus	status = new TermStatus (TermType.TRITON, rs.getString (1));
				TermHardware	hardware = new TermHardware (TermType.TRITON, rs.getString (2));
				TermValue	value = new TermValue (rs.getString (3));
				TermMisc		misc = new TermMisc (TermType.TRITON, rs.getString (4));

				// print contents
				System.out.println ("Status:     " + status.toString ());
				System.out.println ("Hardware:   " + hardware.toString ());
				System.out.println ("Value bars: " + value.toString ());
				System.out.println ("Misc:       " + misc.toString ());

				JdbcManager.commit (cn, stmt, rs);
				// The references are cleared after each commit, so the finally block's cleanup is
				// only handed a connection opened by a later step.
				cn   = null;
				stmt = null;
				rs = null;


				// modify data
				System.out.println ("Setting status of Dispenser to Critical");
				status.setValue ("Dispenser", 2);

				System.out.println ("Setting hardware of Dispenser to FALSE");
				// The hardware table is separate from the status table, so "Dispenser" must also
				// be a hardware property. Otherwise this throws, and none of the updates below
				// run.
				hardware.setValue ("Dispenser", 0);

				System.out.println ("Setting value bar to ZAR 10, 100, 200");
				value.setValue (0, "ZAR 10", "100", "200");

				System.out.println ("Setting misc Cards retained to 5");
				misc.setValue (MISC, "5");


				// update
				int rc = 0;

				if (status.shouldUpdate ())
				{
					cn   = JdbcManager.getDefaultConnection ();
					stmt = cn.prepareStatement ("UPDATE term SET status = ? WHERE id = ?");
					stmt.setString (1, status.toString ());
					stmt.setString (2, "12345678");
					rc = stmt.executeUpdate ();
					System.out.println (rc + " rows updated for status");

					JdbcManager.commit (cn, stmt, rs);
					cn   = null;
					stmt = null;
					rs = null;
				}

				if (hardware.shouldUpdate ())
				{
					cn   = JdbcManager.getDefaultConnection ();
					stmt = cn.prepareStatement ("UPDATE term SET hardware_config = ? WHERE id = ?");
					stmt.setString (1, hardware.toString ());
					stmt.setString (2, "12345678");
					rc = stmt.executeUpdate ();
					System.out.println (rc + " rows updated for hardware");

					JdbcManager.commit (cn, stmt, rs);
					cn   = null;
					stmt = null;
					rs = null;
				}


				// TermValue keeps no change flag, so the value bars are written every time.
				cn   = JdbcManager.getDefaultConnection ();
				stmt = cn.prepareStatement ("UPDATE term SET value_bars = ? WHERE id = ?");
				stmt.setString (1, value.toString ());
				stmt.setString (2, "12345678");
				rc = stmt.executeUpdate ();
				System.out.println (rc + " rows updated for value bars");

				JdbcManager.commit (cn, stmt, rs);
				cn   = null;
				stmt = null;
				rs = null;


				if (misc.shouldUpdate ())
				{
					cn   = JdbcManager.getDefaultConnection ();
					stmt = cn.prepareStatement ("UPDATE term SET miscellaneous = ? WHERE id = ?");
					stmt.setString (1, misc.toString ());
					stmt.setString (2, "12345678");
					rc = stmt.executeUpdate ();
					System.out.println (rc + " rows updated for misc");

					JdbcManager.commit (cn, stmt, rs);
					cn   = null;
					stmt = null;
					rs = null;
				}
			}
		} 
		catch (SQLException e)
		{
			// These catches let main go on to its exit prompt, while SQL errors in the earlier
			// tests leave main through its throws clause.
			System.out.println ("SQL Exception: " + e.getMessage ());
		} 
		catch (XInputParameterError x)
		{
			System.out.println ("Input parameter error: " + x.getMessage ());
		}
		finally 
		{
			JdbcManager.cleanup (cn, stmt, rs);
		}
	}


	public static void main(String[] args) throws SQLException 
	{
		// The tests run in a fixed order. The first three fill the static per-type caches, so
		// later objects of type 21 in testTriton reuse them without querying again.
		testStatus ();
		System.out.println ();
		System.out.println ();

		testHardware ();
		System.out.println ();
		System.out.println ();

		testMisc ();
		System.out.println ();
		System.out.println ();

		testValue ();
		System.out.println ();
		System.out.println ();

		testTriton ();
		System.out.println ();
		System.out.println ();

		System.out.print ("Press a key to exit");
		try
		{
			// This blocks until one byte of input arrives, which keeps the console open after the
			// output.
			System.in.read ();
		}
		catch (IOException e)
		{
			System.out.println (e.getMessage ());
		}
	}

}
