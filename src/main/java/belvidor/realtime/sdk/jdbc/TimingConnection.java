/*
 * Wraps a JDBC connection so that every statement it creates comes back inside a timing wrapper.
 * Each createStatement, prepareCall and prepareStatement overload first gets the statement from
 * the parent proxy. It then wraps that statement in TimingStatement, TimingCallableStatement or
 * TimingPreparedStatement, passing this connection and the shared perfmon_instance. All statements
 * from one connection therefore report durations to the same sink. Methods not overridden here are
 * inherited from the parent proxy as they are.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

class TimingConnection extends TransparentConnectionProxy
{
	/**
	 * Every statement wrapper this connection creates gets this same reference; it is set once in
	 * the constructor and never reassigned here.
	 */
	private IJdbcPerfMonInstance perfmon_instance = null;

	public TimingConnection (Connection cn, IJdbcPerfMonInstance perfmon_instance)
	{
		super (cn);
		// Stored as given with no null check, so a null only shows up later, when a wrapped
		// statement finishes a timed call.
		this.perfmon_instance = perfmon_instance;
	}

	public Statement createStatement ()
	throws SQLException
	{
		// Passes this wrapper rather than the inner connection as the statement's owner, so the
		// statement is tied to the timing connection.
		return new TimingStatement (this, super.createStatement (), perfmon_instance);
	}

	public Statement createStatement (int result_set_type, int result_set_concurrency)
	throws SQLException
	{
		return new TimingStatement (this, super.createStatement (result_set_type, result_set_concurrency), perfmon_instance);
	}

	public Statement createStatement (int result_set_type, int result_set_concurrency, int result_set_holdability)
	throws SQLException
	{
		return new TimingStatement (this, super.createStatement (result_set_type, result_set_concurrency, result_set_holdability), perfmon_instance);
	}

	public CallableStatement prepareCall (String sql)
	throws SQLException
	{
		// Callable statements get their own wrapper type so the return type stays
		// CallableStatement.
		return new TimingCallableStatement (this, super.prepareCall (sql), perfmon_instance);
	}

	public CallableStatement prepareCall (String sql, int result_set_type, int result_set_concurrency)
	throws SQLException
	{
		return new TimingCallableStatement (this, super.prepareCall (sql, result_set_type, result_set_concurrency), perfmon_instance);
	}

	public CallableStatement prepareCall (String sql, int result_set_type, int result_set_concurrency, int result_set_holdability)
	throws SQLException
	{
		return new TimingCallableStatement (this, super.prepareCall (sql, result_set_type, result_set_concurrency, result_set_holdability), perfmon_instance);
	}

	public PreparedStatement prepareStatement (String sql)
	throws SQLException
	{
		// The SQL text and every option argument go to the parent overload untouched; only the
		// returned statement is wrapped.
		return new TimingPreparedStatement (this, super.prepareStatement (sql), perfmon_instance);
	}

	public PreparedStatement prepareStatement (String sql, int auto_generated_keys)
	throws SQLException
	{
		return new TimingPreparedStatement (this, super.prepareStatement (sql, auto_generated_keys), perfmon_instance);
	}

	public PreparedStatement prepareStatement (String sql, int result_set_type, int result_set_concurrency)
	throws SQLException
	{
		return new TimingPreparedStatement (this, super.prepareStatement (sql, result_set_type, result_set_concurrency), perfmon_instance);
	}

	public PreparedStatement prepareStatement (String sql, int result_set_type, int result_set_concurrency, int result_set_holdability)
	throws SQLException
	{
		return new TimingPreparedStatement (this, super.prepareStatement (sql, result_set_type, result_set_concurrency, result_set_holdability), perfmon_instance);
	}

	public PreparedStatement prepareStatement (String sql, int[] column_indexes)
	throws SQLException
	{
		return new TimingPreparedStatement (this, super.prepareStatement (sql, column_indexes), perfmon_instance);
	}

	public PreparedStatement prepareStatement (String sql, String[] column_names)
	throws SQLException
	{
		return new TimingPreparedStatement (this, super.prepareStatement (sql, column_names), perfmon_instance);
	}
}
