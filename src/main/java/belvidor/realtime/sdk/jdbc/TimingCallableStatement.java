package belvidor.realtime.sdk.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A TransparentCallableStatementProxy which times the methods performed on a
 * CallableStatement. This class is not intended for use by the customer and is
 * used internally by the SDK.
 */
class TimingCallableStatement extends TransparentCallableStatementProxy
{
	// ------------------------------------------------------------------------
	// FIELDS
	// ------------------------------------------------------------------------

	/**
	 * The PerfMonInstance to time the activity.
	 */
	private IJdbcPerfMonInstance perfmon_instance = null;

	// ------------------------------------------------------------------------
	// CONSTRUCTOR
	// ------------------------------------------------------------------------

	/**
	 * Create a new TimingCallableStatement for the specified CallableStatement.
	 * 
	 * @param stmt
	 *            The CallableStatement instance to wrap.
	 * @param perfmon_instance
	 *            The PerfMonInstance instance to time method invocations.
	 */
	public TimingCallableStatement(CallableStatement stmt, IJdbcPerfMonInstance perfmon_instance)
	{
		// The connection argument is null here; the deprecated constructor takes the connection,
		// and the one-connection form leaves it unset.
		this(null, stmt, perfmon_instance);
	}

	/**
	 * Create a new TimingCallableStatement for the specified CallableStatement.
	 * 
	 * @param cn
	 *            The Connection instance which created the wrapped
	 *            CallableStatement.
	 * @param stmt
	 *            The CallableStatement instance to wrap.
	 * @param perfmon_instance
	 *            The PerfMonInstance instance to time method invocations.
	 * @deprecated NOTE: The parent connection is no longer required.
	 */
	@Deprecated
	public TimingCallableStatement(Connection cn, CallableStatement stmt, IJdbcPerfMonInstance perfmon_instance)
	{
		super(cn, stmt);

		this.perfmon_instance = perfmon_instance;
	}

	// ------------------------------------------------------------------------
	// PUBLIC METHODS
	// ------------------------------------------------------------------------

	/** @see Statement#execute() */
	@Override
	public boolean execute() throws SQLException
	{
		// Wall-clock time in milliseconds, so clock changes or coarse timer resolution can distort
		// the recorded duration.
		long start_time = System.currentTimeMillis();

		try
		{
			return super.execute();
		}
		finally
		{
			// The duration is recorded in finally, so calls that throw are timed as well, and a
			// null perfmon_instance causes a NullPointerException here.
			this.perfmon_instance.updateAverageCallDuration(System.currentTimeMillis() - start_time);
		}
	}

	/** @see Statement#execute(String) */
	@Override
	public boolean execute(String sql) throws SQLException
	{
		long start_time = System.currentTimeMillis();

		try
		{
			return super.execute(sql);
		}
		finally
		{
			this.perfmon_instance.updateAverageCallDuration(System.currentTimeMillis() - start_time);
		}
	}

	/** @see Statement#execute(String, int) */
	@Override
	public boolean execute(String sql, int auto_generated_keys) throws SQLException
	{
		long start_time = System.currentTimeMillis();

		try
		{
			return super.execute(sql, auto_generated_keys);
		}
		finally
		{
			this.perfmon_instance.updateAverageCallDuration(System.currentTimeMillis() - start_time);
		}
	}

	/** @see Statement#execute(String, int[]) */
	@Override
	public boolean execute(String sql, int[] column_indexes) throws SQLException
	{
		long start_time = System.currentTimeMillis();

		try
		{
			return super.execute(sql, column_indexes);
		}
		finally
		{
			this.perfmon_instance.updateAverageCallDuration(System.currentTimeMillis() - start_time);
		}
	}

	/** @see Statement#execute(String, String[]) */
	@Override
	public boolean execute(String sql, String[] column_names) throws SQLException
	{
		long start_time = System.currentTimeMillis();

		try
		{
			return super.execute(sql, column_names);
		}
		finally
		{
			this.perfmon_instance.updateAverageCallDuration(System.currentTimeMillis() - start_time);
		}
	}

	/** @see Statement#executeQuery() */
	@Override
	public ResultSet executeQuery() throws SQLException
	{
		long start_time = System.currentTimeMillis();

		try
		{
			// Only running the query is timed; fetching rows from the returned ResultSet is not
			// counted.
			return super.executeQuery();
		}
		finally
		{
			this.perfmon_instance.updateAverageCallDuration(System.currentTimeMillis() - start_time);
		}
	}

	/** @see Statement#executeQuery(String) */
	@Override
	public ResultSet executeQuery(String sql) throws SQLException
	{
		long start_time = System.currentTimeMillis();

		try
		{
			return super.executeQuery(sql);
		}
		finally
		{
			this.perfmon_instance.updateAverageCallDuration(System.currentTimeMillis() - start_time);
		}
	}

	/** @see Statement#executeUpdate() */
	@Override
	public int executeUpdate() throws SQLException
	{
		long start_time = System.currentTimeMillis();

		try
		{
			// Update calls feed the same call-duration average as the query and execute calls.
			return super.executeUpdate();
		}
		finally
		{
			this.perfmon_instance.updateAverageCallDuration(System.currentTimeMillis() - start_time);
		}
	}

	/** @see Statement#executeUpdate(String) */
	@Override
	public int executeUpdate(String sql) throws SQLException
	{
		long start_time = System.currentTimeMillis();

		try
		{
			return super.executeUpdate(sql);
		}
		finally
		{
			this.perfmon_instance.updateAverageCallDuration(System.currentTimeMillis() - start_time);
		}
	}

	/** @see Statement#executeUpdate(String, int) */
	@Override
	public int executeUpdate(String sql, int auto_generated_keys) throws SQLException
	{
		long start_time = System.currentTimeMillis();

		try
		{
			return super.executeUpdate(sql, auto_generated_keys);
		}
		finally
		{
			this.perfmon_instance.updateAverageCallDuration(System.currentTimeMillis() - start_time);
		}
	}

	/** @see Statement#executeUpdate(String, int[]) */
	@Override
	public int executeUpdate(String sql, int[] column_indexes) throws SQLException
	{
		long start_time = System.currentTimeMillis();

		try
		{
			return super.executeUpdate(sql, column_indexes);
		}
		finally
		{
			this.perfmon_instance.updateAverageCallDuration(System.currentTimeMillis() - start_time);
		}
	}

	/** @see Statement#executeUpdate(String, String[]) */
	@Override
	public int executeUpdate(String sql, String[] column_names) throws SQLException
	{
		long start_time = System.currentTimeMillis();

		try
		{
			return super.executeUpdate(sql, column_names);
		}
		finally
		{
			this.perfmon_instance.updateAverageCallDuration(System.currentTimeMillis() - start_time);
		}
	}
}
