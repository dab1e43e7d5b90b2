package belvidor.realtime.sdk.jdbc;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;

/**
 * This is the base class for proxies that wrap statements, prepared statements and/or callable statements.
 */
public class TransparentStatementProxy implements Statement
{
	/**
	 * Returned by getConnection() in preference to the driver's own connection. Null when the
	 * deprecated constructor was used, in which case the statement's connection is returned.
	 */
	private Connection conn = null;
	private Statement stmt = null;
	/**
	 * Decided once at construction. When false, isClosed() reports false without calling the
	 * driver.
	 */
	private boolean can_invoke_is_closed = false;

	/**
	 * Constructs a TransparentStatementProxy instance that delegates calls to the specified statement.
	 * @param stmt - The statement object on which calls will be delegated.
	 * @deprecated Constructor with connection parameter should be used instead. This constructor is retained for
	 * backwards compatibility.
	 */
	@Deprecated
	public TransparentStatementProxy (Statement stmt)
	{
		// A null connection makes getConnection() fall back to stmt.getConnection(), so
		// processSQLException will only mark a connection broken if the driver itself returns a
		// TransparentConnectionProxy.
		this (null, stmt);
	}

	/**
	 * Constructs a TransparentStatementProxy instance that delegates calls to the specified statement.
	 * @param conn - The connection that should be returned by the {@link #getConnection()} call.
	 * @param stmt - The statement object on which calls will be delegated.
	 */
	public TransparentStatementProxy (Connection conn, Statement stmt)
	{
		this.conn	= conn;
		this.stmt	= stmt;
		//
		// Determine if it's ok to invoke isClosed(). For JDBC 3 drivers we cannot invoke it since it was added in JDBC 4.
		//
		try
		{
			// Looks up the public isClosed() on the concrete driver class, so a driver compiled
			// against an older interface that never implements it is seen as abstract here.
			Method	method = stmt.getClass().getMethod ("isClosed");
			int		modifier_flags = method.getModifiers();
			//
			// 1024 is the abstract modifier: an abstract isClosed() means the driver doesn't implement it.
			//
			can_invoke_is_closed	= ((modifier_flags & 1024) != 1024);
		}
		catch (Exception ex)
		{
			// Any lookup failure, including a null stmt, leaves isClosed() reporting false rather
			// than failing construction.
			can_invoke_is_closed = false;
		}
	}

	/**
	 * See {@link Statement#getFetchDirection()}.
	 */
	public int getFetchDirection() throws SQLException
	{
		return stmt.getFetchDirection();
	}

	/**
	 * See {@link Statement#getFetchSize()}.
	 */
	public int getFetchSize() throws SQLException
	{
		return stmt.getFetchSize();
	}

	/**
	 * See {@link Statement#getMaxFieldSize()}.
	 */
	public int getMaxFieldSize() throws SQLException
	{
		return stmt.getMaxFieldSize();
	}

	/**
	 * See {@link Statement#getMaxRows()}.
	 */
	public int getMaxRows() throws SQLException
	{
		return stmt.getMaxRows();
	}

	/**
	 * See {@link Statement#getQueryTimeout()}.
	 */
	public int getQueryTimeout() throws SQLException
	{
		return stmt.getQueryTimeout();
	}

	/**
	 * See {@link Statement#getResultSetConcurrency()}.
	 */
	public int getResultSetConcurrency() throws SQLException
	{
		return stmt.getResultSetConcurrency();
	}

	/**
	 * See {@link Statement#getResultSetHoldability()}.
	 */
	public int getResultSetHoldability() throws SQLException
	{
		return stmt.getResultSetHoldability();
	}

	/**
	 * See {@link Statement#getResultSetType()}.
	 */
	public int getResultSetType() throws SQLException
	{
		return stmt.getResultSetType();
	}

	/**
	 * See {@link Statement#getUpdateCount()}.
	 */
	public int getUpdateCount() throws SQLException
	{
		return stmt.getUpdateCount();
	}

	/**
	 * See {@link Statement#cancel()}.
	 */
	public void cancel() throws SQLException
	{
		stmt.cancel();
	}

	/**
	 * See {@link Statement#clearBatch()}.
	 */
	public void clearBatch() throws SQLException
	{
		stmt.clearBatch();
	}

	/**
	 * See {@link Statement#clearWarnings()}.
	 */
	public void clearWarnings() throws SQLException
	{
		stmt.clearWarnings();
	}

	/**
	 * See {@link Statement#close()}.
	 */
	public void close() throws SQLException
	{
		stmt.close();
	}

	/**
	 * See {@link Statement#closeOnCompletion()}.
	 */
	public void closeOnCompletion() throws SQLException
	{
		stmt.closeOnCompletion();
	}

	/**
	 * See {@link Statement#isCloseOnCompletion()}.
	 */
	public boolean isCloseOnCompletion() throws SQLException
	{
		return stmt.isCloseOnCompletion();
	}

	/**
	 * See {@link Statement#getMoreResults()}.
	 */
	public boolean getMoreResults() throws SQLException
	{
		return stmt.getMoreResults();
	}

	/**
	 * See {@link Statement#executeBatch()}.
	 */
	public int[] executeBatch() throws SQLException
	{
		try
		{
			return stmt.executeBatch();
		}
		catch (SQLException e)
		{
			// Marks the connection broken before rethrowing, so the caller still sees the original
			// exception. If getConnection() fails here, that exception replaces the original one.
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#setFetchDirection(int)}.
	 */
	public void setFetchDirection (int direction) throws SQLException
	{
		stmt.setFetchDirection (direction);
	}

	/**
	 * See {@link Statement#setFetchSize(int)}.
	 */
	public void setFetchSize (int rows) throws SQLException
	{
		stmt.setFetchSize (rows);
	}

	/**
	 * See {@link Statement#setMaxFieldSize(int)}.
	 */
	public void setMaxFieldSize (int max) throws SQLException
	{
		stmt.setMaxFieldSize (max);
	}

	/**
	 * See {@link Statement#setMaxRows(int)}.
	 */
	public void setMaxRows (int max) throws SQLException
	{
		stmt.setMaxRows (max);
	}

	/**
	 * See {@link Statement#setQueryTimeout(int)}.
	 */
	public void setQueryTimeout (int seconds) throws SQLException
	{
		stmt.setQueryTimeout (seconds);
	}

	/**
	 * See {@link Statement#getMoreResults(int)}.
	 */
	public boolean getMoreResults (int current) throws SQLException
	{
		return stmt.getMoreResults (current);
	}

	/**
	 * See {@link Statement#setEscapeProcessing(boolean)}.
	 */
	public void setEscapeProcessing (boolean enable) throws SQLException
	{
		stmt.setEscapeProcessing (enable);
	}

	/**
	 * See {@link Statement#executeUpdate(String)}.
	 */
	public int executeUpdate (String sql) throws SQLException
	{
		try
		{
			return stmt.executeUpdate (sql);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#addBatch(String)}.
	 */
	public void addBatch (String sql) throws SQLException
	{
		stmt.addBatch (sql);
	}

	/**
	 * See {@link Statement#setCursorName(String)}.
	 */
	public void setCursorName (String name) throws SQLException
	{
		stmt.setCursorName (name);
	}

	/**
	 * See {@link Statement#execute(String)}.
	 */
	public boolean execute (String sql) throws SQLException
	{
		try
		{
			return stmt.execute (sql);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#executeUpdate(String, int)}.
	 */
	public int executeUpdate (String sql, int auto_generated_keys) throws SQLException
	{
		try
		{
			return stmt.executeUpdate (sql, auto_generated_keys);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#execute(String, int)}.
	 */
	public boolean execute (String sql, int auto_generated_keys) throws SQLException
	{
		try
		{
			return stmt.execute (sql, auto_generated_keys);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#executeUpdate(String, int[])}.
	 */
	public int executeUpdate (String sql, int[] column_indexes) throws SQLException
	{
		try
		{
			return stmt.executeUpdate (sql, column_indexes);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#execute(String, int[])}.
	 */
	public boolean execute (String sql, int[] column_indexes) throws SQLException
	{
		try
		{
			return stmt.execute (sql, column_indexes);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#getConnection()}.
	 */
	public Connection getConnection() throws SQLException
	{
		// Callers get the wrapping connection passed at construction, not the raw driver
		// connection, so code that walks back to the connection keeps going through the proxy.
		if (conn != null)
			return conn;
		else
			return stmt.getConnection();
	}

	/**
	 * See {@link Statement#getGeneratedKeys()}.
	 */
	public ResultSet getGeneratedKeys() throws SQLException
	{
		return stmt.getGeneratedKeys();
	}

	/**
	 * See {@link Statement#getResultSet()}.
	 */
	public ResultSet getResultSet() throws SQLException
	{
		return stmt.getResultSet();
	}

	/**
	 * See {@link Statement#getWarnings()}.
	 */
	public SQLWarning getWarnings() throws SQLException
	{
		return stmt.getWarnings();
	}

	/**
	 * See {@link Statement#executeUpdate(String, String[])}.
	 */
	public int executeUpdate (String sql, String[] column_names) throws SQLException
	{
		try
		{
			return stmt.executeUpdate (sql, column_names);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#execute(String, String[])}.
	 */
	public boolean execute (String sql, String[] column_names) throws SQLException
	{
		try
		{
			return stmt.execute (sql, column_names);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#executeQuery(String)}.
	 */
	public ResultSet executeQuery (String sql) throws SQLException
	{
		try
		{
			// Goes through getConnection() so the driver check sees the proxy connection when one
			// was supplied.
			Connection conn = getConnection();
			// With this driver, the first result of a batch may be an update count rather than
			// rows. The iterator skips past those to the first real result set.
			if (TransparentConnectionProxy.isConnectionUsingMSJDBCDriver (conn))
			{
				// Iterate through the results and return the first result set.

				StatementResultSetIterator stmt_iter = new StatementResultSetIterator (stmt, sql);
				// SQL that yields only update counts ends here with an SQLException. That
				// exception also passes through processSQLException below.
				if (stmt_iter.hasMoreResultSets())
					return stmt_iter.nextResultSet();
				else
					throw new SQLException ("The executeQuery method must return a result set");
			}
			else
			{
				return stmt.executeQuery (sql);
			}
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link java.sql.Wrapper#unwrap(Class)}.
	 */
	public <T> T unwrap (Class<T> iface) throws SQLException
	{
		try
		{
			return stmt.unwrap (iface);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link java.sql.Wrapper#isWrapperFor(Class)}.
	 */
	public boolean isWrapperFor (Class<?> iface) throws SQLException
	{
		try
		{
			return stmt.isWrapperFor (iface);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#isClosed()}.
	 */
	public boolean isClosed() throws SQLException
	{
		try
		{
			// Avoids calling isClosed() on drivers where it is abstract, which would throw
			// AbstractMethodError. Such statements are always reported open.
			if (!can_invoke_is_closed)
				return false;
			else
				return stmt.isClosed();
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#setPoolable(boolean)}.
	 */
	public void setPoolable (boolean poolable) throws SQLException
	{
		try
		{
			stmt.setPoolable (poolable);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#isPoolable()}.
	 */
	public boolean isPoolable() throws SQLException
	{
		try
		{
			return stmt.isPoolable();
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#getLargeUpdateCount()}.
	 */
	public long getLargeUpdateCount() throws SQLException
	{
		return stmt.getLargeUpdateCount();
	}

	/**
	 * See {@link Statement#setLargeMaxRows(long)}.
	 */
	public void setLargeMaxRows (long max) throws SQLException
	{
		stmt.setLargeMaxRows (max);
	}

	/**
	 * See {@link Statement#getLargeMaxRows()}.
	 */
	public long getLargeMaxRows() throws SQLException
	{
		return stmt.getLargeMaxRows();
	}

	/**
	 * See {@link Statement#executeLargeBatch()}.
	 */
	public long[] executeLargeBatch() throws SQLException
	{
		try
		{
			return stmt.executeLargeBatch();
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#executeLargeUpdate(String)}.
	 */
	public long executeLargeUpdate (String sql) throws SQLException
	{
		try
		{
			return stmt.executeLargeUpdate (sql);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#executeLargeUpdate(String, int)}.
	 */
	public long executeLargeUpdate (String sql, int auto_generated_keys) throws SQLException
	{
		try
		{
			return stmt.executeLargeUpdate (sql, auto_generated_keys);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#executeLargeUpdate(String, int[])}.
	 */
	public long executeLargeUpdate (String sql, int[] column_indexes) throws SQLException
	{
		try
		{
			return stmt.executeLargeUpdate (sql, column_indexes);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#executeLargeUpdate(String, String[])}.
	 */
	public long executeLargeUpdate (String sql, String[] column_names) throws SQLException
	{
		try
		{
			return stmt.executeLargeUpdate (sql, column_names);
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link Statement#enquoteLiteral(String)}.
	 */
	public String enquoteLiteral (String value) throws SQLException
	{
		return stmt.enquoteLiteral (value);
	}

	/**
	 * See {@link Statement#enquoteIdentifier(String, boolean)}.
	 */
	public String enquoteIdentifier (String identifier, boolean always_quote) throws SQLException
	{
		return stmt.enquoteIdentifier (identifier, always_quote);
	}

	/**
	 * See {@link Statement#isSimpleIdentifier(String)}.
	 */
	public boolean isSimpleIdentifier (String identifier) throws SQLException
	{
		return stmt.isSimpleIdentifier (identifier);
	}

	/**
	 * See {@link Statement#enquoteNCharLiteral(String)}.
	 */
	public String enquoteNCharLiteral (String value) throws SQLException
	{
		return stmt.enquoteNCharLiteral (value);
	}

	/**
	 * Processes the specified exception by delegating to the default SQL Exception handler. If the exception is a connection
	 * exception, the connection will be marked as "broken".
	 * @param exception - The SQLException that's to be processed.
	 * @throws SQLException - If the connection of this statement can't be obtained.
	 */
	protected void processSQLException (SQLException exception) throws SQLException
	{
		// Can itself throw. In that case the caller's original exception is lost and this one
		// propagates instead.
		Connection conn = getConnection();
		// Only proxy connections can be marked broken. For a plain driver connection the exception
		// is just rethrown by the caller.
		if (conn instanceof TransparentConnectionProxy)
		{
			SQLExceptionHandler exception_handler = JdbcManager.getDefaultSQLExceptionHandler();
			// What counts as a connection exception is decided by the handler held by JdbcManager,
			// not by this class.
			if (exception_handler.isConnectionException (exception))
			{
				// Mark the connection as broken...
				TransparentConnectionProxy conn_proxy = (TransparentConnectionProxy)conn;
				conn_proxy.setConnectionBroken (true);
			}
		}
	}

	/**
	 * Determines whether the passed in value is of type String and the type is java.sql.Types.CLOB.
	 * @param value - The value that we want to set.
	 * @param type - The JDBC type of the value.
	 * @return Returns true if we'd be converting a String to Clob. If it's not a String or the passed in type is not CLOB
	 * then false will be returned. 
	 * @throws SQLException
	 */
	protected boolean isStringToClobConversion (Object value, int type) throws SQLException
	{
		// Both conditions are needed. A String with any other type, or a non-String with CLOB,
		// gives false.
		if (value instanceof String && type == Types.CLOB)
			return true;
		else
			return false;
	}

	/**
	 * Determines whether the passed in value is of type String and the type is java.sql.Types.NCLOB.
	 * @param value - The value that we want to set.
	 * @param type - The JDBC type of the value.
	 * @return Returns true if we'd be converting a String to NClob. If it's not a String or the passed in type is not NCLOB
	 * then false will be returned. 
	 * @throws SQLException
	 */
	protected boolean isStringToNClobConversion (Object value, int type) throws SQLException
	{
		// Same rule as isStringToClobConversion, but it matches NCLOB only.
		if (value instanceof String && type == Types.NCLOB)
			return true;
		else
			return false;
	}
}
