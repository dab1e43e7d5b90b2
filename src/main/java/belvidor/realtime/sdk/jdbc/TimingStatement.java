/*
 * Times each SQL call on a plain statement and reports the elapsed milliseconds to a shared
 * performance sink. Every execute, executeQuery and executeUpdate overload reads the clock and
 * delegates to the parent proxy with the same arguments. In finally it hands the difference to
 * perfmon_instance.updateAverageCallDuration, so both successful and failing calls are measured.
 * Within this class only these methods are timed; anything else is inherited from the parent proxy
 * as it is.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class TimingStatement extends TransparentStatementProxy
{
	/**
	 * Must be non-null because every finally block calls it. A null would throw
	 * NullPointerException there, hiding the call's result or original exception.
	 */
	private IJdbcPerfMonInstance perfmon_instance = null;
		
	public TimingStatement (Statement stmt, IJdbcPerfMonInstance perfmon_instance)
	{
		// Delegates to the three-argument constructor with a null connection argument.
		this (null, stmt, perfmon_instance);
	}

	public TimingStatement (Connection cn, Statement stmt, IJdbcPerfMonInstance perfmon_instance)
	{
		super (cn, stmt);
		this.perfmon_instance = perfmon_instance;
	}

	@Override public boolean execute (String sql)
	throws SQLException
	{
		// For example, a call started at 5000 ms and returning at 5013 ms reports 13. The
		// difference is taken after super returns or throws.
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

	@Override public ResultSet executeQuery (String sql)
	throws SQLException
	{
		long start_time = System.currentTimeMillis ();
		try
		{
			// Time covers producing the ResultSet only, not iterating it later.
			return super.executeQuery (sql);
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
			// Runs after super.executeUpdate finishes, so a SQLException from it is still reported
			// as a duration before propagating.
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
