/*
 * Times each execution of a prepared statement and reports the elapsed milliseconds to a shared
 * performance sink. Every execute, executeQuery and executeUpdate overload follows one pattern,
 * including both the parameterless forms and the forms that take SQL text. Each reads the clock,
 * calls the parent proxy's version, and in a finally block passes the difference to
 * perfmon_instance.updateAverageCallDuration. Because the report sits in finally, calls that throw
 * are timed and reported too, and the exception still propagates.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class TimingPreparedStatement extends TransparentPreparedStatementProxy
{
	/**
	 * Receives one duration per timed call and must be non-null. A null makes the finally block
	 * throw NullPointerException, which replaces the statement's result or its original
	 * SQLException.
	 */
	private IJdbcPerfMonInstance perfmon_instance = null;

	@Deprecated	
	public TimingPreparedStatement (PreparedStatement stmt, IJdbcPerfMonInstance perfmon_instance)
	{
		// Passes null as the connection to the three-argument constructor.
		this (null, stmt, perfmon_instance);
	}
	
	public TimingPreparedStatement (Connection cn, PreparedStatement stmt, IJdbcPerfMonInstance perfmon_instance)
	{
		super (cn, stmt);
		this.perfmon_instance = perfmon_instance;
	}

	@Override public boolean execute ()
	throws SQLException
	{
		// Wall-clock milliseconds, so a call that finishes within the same millisecond reports 0.
		// For example, a start of 1000 and an end of 1042 report 42.
		long start_time = System.currentTimeMillis ();
		try
		{
			return super.execute ();
		}
		finally
		{
			// Runs whether super.execute () returns or throws, so failed executions also count
			// toward the reported durations.
			perfmon_instance.updateAverageCallDuration (
				System.currentTimeMillis () - start_time
			);
		}
	}

	@Override public boolean execute (String sql)
	throws SQLException
	{
		long start_time = System.currentTimeMillis ();
		try
		{
			return super.execute (sql);
		}
		finally
		{
			perfmon_instance.updateAverageCallDuration (
				System.currentTimeMillis () - start_time
			);
		}
	}

	@Override public boolean execute (String sql, int auto_generated_keys)
	throws SQLException
	{
		long start_time = System.currentTimeMillis ();
		try
		{
			return super.execute (sql, auto_generated_keys);
		}
		finally
		{
			perfmon_instance.updateAverageCallDuration (
				System.currentTimeMillis () - start_time
			);
		}
	}

	@Override public boolean execute (String sql, int[] column_indexes)
	throws SQLException
	{
		long start_time = System.currentTimeMillis ();
		try
		{
			return super.execute (sql, column_indexes);
		}
		finally
		{
			perfmon_instance.updateAverageCallDuration (
				System.currentTimeMillis () - start_time
			);
		}
	}

	@Override public boolean execute (String sql, String[] column_names)
	throws SQLException
	{
		long start_time = System.currentTimeMillis ();
		try
		{
			return super.execute (sql, column_names);
		}
		finally
		{
			perfmon_instance.updateAverageCallDuration (
				System.currentTimeMillis () - start_time
			);
		}
	}

	@Override public ResultSet executeQuery ()
	throws SQLException
	{
		long start_time = System.currentTimeMillis ();
		try
		{
			// Only the call that produces the ResultSet is timed; fetching rows from it afterwards
			// happens outside this method and is not counted.
			return super.executeQuery ();
		}
		finally
		{
			perfmon_instance.updateAverageCallDuration (
				System.currentTimeMillis () - start_time
			);
		}
	}

	@Override public ResultSet executeQuery (String sql)
	throws SQLException
	{
		long start_time = System.currentTimeMillis ();
		try
		{
			return super.executeQuery (sql);
		}
		finally
		{
			perfmon_instance.updateAverageCallDuration (
				System.currentTimeMillis () - start_time
			);
		}
	}

	@Override public int executeUpdate ()
	throws SQLException
	{
		long start_time = System.currentTimeMillis ();
		try
		{
			// The update count from super is returned unchanged. The reporting step can only
			// affect the outcome if updateAverageCallDuration itself throws, in which case that
			// exception replaces the count.
			return super.executeUpdate ();
		}
		finally
		{
			perfmon_instance.updateAverageCallDuration (
				System.currentTimeMillis () - start_time
			);
		}
	}

	@Override public int executeUpdate (String sql)
	throws SQLException
	{
		long start_time = System.currentTimeMillis ();
		try
		{
			return super.executeUpdate (sql);
		}
		finally
		{
			perfmon_instance.updateAverageCallDuration (
				System.currentTimeMillis () - start_time
			);
		}
	}

	@Override public int executeUpdate (String sql, int auto_generated_keys)
	throws SQLException
	{
		long start_time = System.currentTimeMillis ();
		try
		{
			return super.executeUpdate (sql, auto_generated_keys);
		}
		finally
		{
			perfmon_instance.updateAverageCallDuration (
				System.currentTimeMillis () - start_time
			);
		}
	}

	@Override public int executeUpdate (String sql, int[] column_indexes)
	throws SQLException
	{
		long start_time = System.currentTimeMillis ();
		try
		{
			return super.executeUpdate (sql, column_indexes);
		}
		finally
		{
			perfmon_instance.updateAverageCallDuration (
				System.currentTimeMillis () - start_time
			);
		}
	}

	@Override public int executeUpdate (String sql, String[] column_names)
	throws SQLException
	{
		long start_time = System.currentTimeMillis ();
		try
		{
			return super.executeUpdate (sql, column_names);
		}
		finally
		{
			perfmon_instance.updateAverageCallDuration (
				System.currentTimeMillis () - start_time
			);
		}
	}
}
