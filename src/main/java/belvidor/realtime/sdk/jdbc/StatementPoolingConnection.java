/*
 * Routes the connection's statement calls through a StatementPool built over the wrapped
 * connection. createStatement calls always get a new, unpooled Statement, while prepareStatement
 * and prepareCall reuse a cached statement proxy. The cache key is the SQL text plus any
 * non-default options. SQL listed in the exclude file skips the pool, and flush empties it.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A TransparentConnectionProxy which pools its statements.
 */
class StatementPoolingConnection extends TransparentConnectionProxy
{
	// ------------------------------------------------------------------------
	// FIELDS
	// ------------------------------------------------------------------------

	private StatementPool statement_pool = null;

	// ------------------------------------------------------------------------
	// CONSTRUCTORS
	// ------------------------------------------------------------------------

	public StatementPoolingConnection(Connection cn) throws SQLException
	{
		super(cn);

		// The pool reads its size, idle time and exclude file from system properties here, so an
		// unreadable exclude file makes this constructor throw SQLException.
		this.statement_pool = new StatementPool(cn);
	}

	// ------------------------------------------------------------------------
	// PUBLIC METHODS
	// ------------------------------------------------------------------------

	/**
	 * @see Connection#createStatement()
	 */
	@Override
	public Statement createStatement() throws SQLException
	{
		// Not pooled: each call returns a new Statement from the wrapped connection.
		return this.statement_pool.createStatement();
	}

	/**
	 * @see Connection#createStatement(int, int)
	 */
	@Override
	public Statement createStatement(int result_set_type, int result_set_concurrency) throws SQLException
	{
		return this.statement_pool.createStatement(result_set_type, result_set_concurrency);
	}

	/**
	 * @see Connection#createStatement(int, int, int)
	 */
	@Override
	public Statement createStatement(int result_set_type, int result_set_concurrency, int result_set_holdability)
			throws SQLException
	{
		return this.statement_pool
				.createStatement(result_set_type, result_set_concurrency, result_set_holdability);
	}

	/**
	 * @see Connection#prepareStatement(String)
	 */
	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		// While the entry stays cached, repeated calls with the same SQL return the same proxy
		// object, so callers share its parameters.
		return this.statement_pool.prepareStatement(sql);
	}

	/**
	 * @see Connection#prepareStatement(String, int)
	 */
	@Override
	public PreparedStatement prepareStatement(String sql, int auto_generated_keys) throws SQLException
	{
		// The key is the SQL plus the flag when it is non-zero, e.g. "SELECT 1" with 1 gives
		// "SELECT 1:1".
		return this.statement_pool.prepareStatement(sql, auto_generated_keys);
	}

	/**
	 * @see Connection#prepareStatement(String, int, int)
	 */
	@Override
	public PreparedStatement prepareStatement(String sql, int result_set_type, int result_set_concurrency)
			throws SQLException
	{
		// Type and concurrency are appended to the key, e.g. 1003 and 1007 give "sql:1003:1007".
		return this.statement_pool.prepareStatement(sql, result_set_type, result_set_concurrency);
	}

	/**
	 * @see Connection#prepareStatement(String, int, int, int)
	 */
	@Override
	public PreparedStatement prepareStatement(String sql, int result_set_type, int result_set_concurrency,
			int result_set_holdability) throws SQLException
	{
		return this.statement_pool
				.prepareStatement(sql, result_set_type, result_set_concurrency, result_set_holdability);
	}

	/**
	 * @see Connection#prepareStatement(String, int[])
	 */
	@Override
	public PreparedStatement prepareStatement(String sql, int[] column_indexes) throws SQLException
	{
		// Each index is appended in order, e.g. {1, 2} gives "sql:1:2".
		return this.statement_pool.prepareStatement(sql, column_indexes);
	}

	/**
	 * @see Connection#prepareStatement(String, String[])
	 */
	@Override
	public PreparedStatement prepareStatement(String sql, String[] column_names) throws SQLException
	{
		return this.statement_pool.prepareStatement(sql, column_names);
	}

	/**
	 * @see Connection#prepareCall(String)
	 */
	@Override
	public CallableStatement prepareCall(String sql) throws SQLException
	{
		// This shares the bare-SQL key with prepareStatement(String); if the cached entry is not
		// callable, a new one replaces it.
		return this.statement_pool.prepareCall(sql);
	}

	/**
	 * @see Connection#prepareCall(String, int, int)
	 */
	@Override
	public CallableStatement prepareCall(String sql, int result_set_type, int result_set_concurrency)
			throws SQLException
	{
		return this.statement_pool.prepareCall(sql, result_set_type, result_set_concurrency);
	}

	/**
	 * @see Connection#prepareCall(String, int, int, int)
	 */
	@Override
	public CallableStatement prepareCall(String sql, int result_set_type, int result_set_concurrency,
			int result_set_holdability) throws SQLException
	{
		return this.statement_pool.prepareCall(sql, result_set_type, result_set_concurrency, result_set_holdability);
	}

	/**
	 * Flush out the statement pool, closing all pooled statements and creating
	 * new pooled statements.
	 */
	public void flush() throws SQLException
	{
		// Closes each cached statement and starts an empty map, so proxies returned earlier wrap
		// closed statements and later calls prepare new ones.
		this.statement_pool.flush();
	}
}
