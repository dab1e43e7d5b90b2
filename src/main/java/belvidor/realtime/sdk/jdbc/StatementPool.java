package belvidor.realtime.sdk.jdbc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A pool of Statements for a Connection.
 */
class StatementPool
{
	// ------------------------------------------------------------------------
	// CONSTANTS
	// ------------------------------------------------------------------------

	/**
	 * Statement property prefix
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static final String STATEMENT_PROPERTY_PREFIX = "belvidor.jdbc.pooling.statements";

	/**
	 * Enable or disable statement pooling.
	 */
	public static final String PROP_ENABLED = STATEMENT_PROPERTY_PREFIX + ".enabled";

	/**
	 * Load file containing list of statements that should be excluded from
	 * statement pooling.
	 */
	public static final String PROP_EXCLUDE_FILE = STATEMENT_PROPERTY_PREFIX + ".exclude_file";

	/**
	 * Maximum number of statements in a pool.
	 */
	public static final String PROP_MAX_POOL_SIZE = STATEMENT_PROPERTY_PREFIX + ".max_pool_size";

	/**
	 * Specifies the default maximum idle time (in milliseconds) of a pooled
	 * statement. An idle statement which exceeds the "max_idle_time" may be
	 * closed and removed from the pool, allowing for the creation of a new
	 * pooled statement. A pooled statement that has an idle time of 0 (NOTE:
	 * actual idle time is dependant on when the statement cache entry is
	 * accessed) will be immediately closed and a new statement will be created
	 * and pooled.
	 */
	public static final String PROP_MAX_IDLE_TIME = STATEMENT_PROPERTY_PREFIX + ".max_idle_time";

	/**
	 * Default value for the PROP_MAX_POOL_SIZE property
	 */
	public static final int DEFAULT_MAX_SIZE = 500;

	/**
	 * Default value for the "max_idle_time" of a pooled statement (NOTE: actual
	 * idle time is dependant on when the statement cache entry is accessed)
	 */
	public static final long DEFAULT_MAX_IDLE_TIME = 360 * 1000;

	// ------------------------------------------------------------------------
	// FIELDS
	// ------------------------------------------------------------------------

	/**
	 * The Connection to create the statements
	 */
	private Connection connection = null;

	/**
	 * Maximum number of statements in the pool
	 */
	private int max_size;

	/**
	 * Maximum idle time of a statement in the pool
	 */
	private long max_idle_time;

	/**
	 * A set of statements that should not be pooled.
	 */
	private Set excluded_statements = null;

	/**
	 * Map of pooled statements. This is a LinkedHashMap iterating in order of
	 * access. The key is the statement key and the value is an instance of
	 * <i>StatementWrapper</i>.
	 */
	private Map statements = null;

	// ------------------------------------------------------------------------
	// CONSTRUCTORS
	// ------------------------------------------------------------------------

	/**
	 * Create a StatementPool for the specified connection.
	 * 
	 * @param connection
	 *            The Connection to pool statements for.
	 * 
	 * @throws SQLException
	 *             If unable to create the StatementPool for the connection.
	 */
	public StatementPool(Connection connection) throws SQLException
	{
		// Pool size and idle time come from system properties read at each construction, so a
		// change to them affects only pools created afterwards.
		this(connection, getDefaultMaxPoolSize(), getDefaultMaxIdleTime());
	}

	/**
	 * Create a StatementPool for the specified connection.
	 * 
	 * @param connection
	 *            The Connection to pool statements for.
	 * @param max_pool_size
	 *            The maximum size of the Statement pool.
	 * @param max_idle_time
	 *            The maximum idle time (in milliseconds) of the pooled
	 *            statements.
	 * 
	 * @throws SQLException
	 *             If unable to create the StatementPool for the connection.
	 */
	public StatementPool(Connection connection, int max_pool_size, long max_idle_time) throws SQLException
	{
		// The pool keeps this connection and prepares every pooled statement on it; callers get
		// pooled wrappers instead of the raw driver statements.
		this.connection = connection;
		this.max_size = max_pool_size;
		this.max_idle_time = max_idle_time;

		// The exclude file is read again for every pool, so each new pool costs one file read, and
		// a read failure makes construction throw SQLException.
		this.excluded_statements = getDefaultExcludedStatements();

		// The map is built from getMaxSize(), so the field must be set before this line.
		this.statements = new StatementLinkedHashMap(getMaxSize());
	}

	// ------------------------------------------------------------------------
	// PUBLIC METHODS
	// ------------------------------------------------------------------------

	/**
	 * @see Connection#createStatement()
	 */
	public synchronized Statement createStatement() throws SQLException
	{
		// Plain statements are never pooled; every call hands back a new driver statement.
		return connection.createStatement();
	}

	/**
	 * @see Connection#createStatement(int, int)
	 */
	public synchronized Statement createStatement(int result_set_type, int result_set_concurrency) throws SQLException
	{
		return connection.createStatement(result_set_type, result_set_concurrency);
	}

	/**
	 * @see Connection#createStatement(int, int, int)
	 */
	public synchronized Statement createStatement(int result_set_type, int result_set_concurrency,
			int result_set_holdability) throws SQLException
	{
		return connection.createStatement(result_set_type, result_set_concurrency, result_set_holdability);
	}

	/**
	 * @see Connection#prepareStatement(String)
	 */
	public synchronized PreparedStatement prepareStatement(String sql) throws SQLException
	{
		// Verify whether the statement should be pooled
		if (isExcludedStatement(sql))
			return connection.prepareStatement(sql);

		// Get a Statement wrapper for the PreparedStatement
		StatementWrapper stmt_wrapper = (StatementWrapper)this.statements.get(sql);

		// Create a pooled Statement if one does not exist
		if (stmt_wrapper == null || !(stmt_wrapper.getStatement() instanceof PreparedStatement))
		{
			// Wrapping a new statement under an existing key replaces the old wrapper without
			// closing the old driver statement.
			stmt_wrapper = new StatementWrapper(this.connection, this.connection.prepareStatement(sql),
					this.max_idle_time);
			// Every put can trigger removeEldestEntry, which may close the least recently used
			// entry, and never more than that one entry per put.
			this.statements.put(sql, stmt_wrapper);
		}

		// The caller receives the pooled proxy, so the same object goes to every caller using this
		// key until the entry is evicted or flushed.
		return (PreparedStatement)stmt_wrapper.getStatement();
	}

	/**
	 * @see Connection#prepareStatement(String, int)
	 */
	public synchronized PreparedStatement prepareStatement(String sql, int auto_generated_keys) throws SQLException
	{
		// Verify whether the statement should be pooled
		if (isExcludedStatement(sql))
			return connection.prepareStatement(sql, auto_generated_keys);

		// Get the statements key
		String stmt_key = getStatementKey(sql, 0, 0, 0, auto_generated_keys, null, null);

		// Get a Statement wrapper for the PreparedStatement
		StatementWrapper stmt_wrapper = (StatementWrapper)this.statements.get(stmt_key);

		// Create a pooled Statement if one does not exist
		if (stmt_wrapper == null || !(stmt_wrapper.getStatement() instanceof PreparedStatement))
		{
			// The key here holds only the SQL and the generated-keys flag, so statements differing
			// in other options never share this entry.
			stmt_wrapper = new StatementWrapper(this.connection, this.connection.prepareStatement(sql,
					auto_generated_keys), this.max_idle_time);
			this.statements.put(stmt_key, stmt_wrapper);
		}

		return (PreparedStatement)stmt_wrapper.getStatement();
	}

	/**
	 * @see Connection#prepareStatement(String, int, int)
	 */
	public synchronized PreparedStatement prepareStatement(String sql, int result_set_type, int result_set_concurrency)
			throws SQLException
	{
		// Verify whether the statement should be pooled
		if (isExcludedStatement(sql))
			return connection.prepareStatement(sql, result_set_type, result_set_concurrency);

		// Get the statements key
		String stmt_key = getStatementKey(sql, result_set_type, result_set_concurrency, 0, 0, null, null);

		// Get a Statement wrapper for the PreparedStatement
		StatementWrapper stmt_wrapper = (StatementWrapper)this.statements.get(stmt_key);

		// Create a pooled Statement if one does not exist
		if (stmt_wrapper == null || !(stmt_wrapper.getStatement() instanceof PreparedStatement))
		{
			// Type and concurrency are part of the key, so the same SQL with different cursor
			// options gets separate pooled statements.
			stmt_wrapper = new StatementWrapper(this.connection, this.connection.prepareStatement(sql,
					result_set_type, result_set_concurrency), this.max_idle_time);
			this.statements.put(stmt_key, stmt_wrapper);
		}

		return (PreparedStatement)stmt_wrapper.getStatement();
	}

	/**
	 * @see Connection#prepareStatement(String, int, int, int)
	 */
	public synchronized PreparedStatement prepareStatement(String sql, int result_set_type,
			int result_set_concurrency, int result_set_holdability) throws SQLException
	{
		// Verify whether the statement should be pooled
		if (isExcludedStatement(sql))
			return connection.prepareStatement(sql, result_set_type, result_set_concurrency, result_set_holdability);

		// Get the statements key
		String stmt_key = getStatementKey(sql, result_set_type, result_set_concurrency, result_set_holdability, 0, null,
				null);

		// Get a Statement wrapper for the PreparedStatement
		StatementWrapper stmt_wrapper = (StatementWrapper)this.statements.get(stmt_key);

		// Create a pooled Statement if one does not exist
		if (stmt_wrapper == null || !(stmt_wrapper.getStatement() instanceof PreparedStatement))
		{
			stmt_wrapper = new StatementWrapper(this.connection, this.connection.prepareStatement(sql,
					result_set_type, result_set_concurrency, result_set_holdability), this.max_idle_time);
			this.statements.put(stmt_key, stmt_wrapper);
		}

		return (PreparedStatement)stmt_wrapper.getStatement();
	}

	/**
	 * @see Connection#prepareStatement(String, int[])
	 */
	public synchronized PreparedStatement prepareStatement(String sql, int[] column_indexes) throws SQLException
	{
		// Verify whether the statement should be pooled
		if (isExcludedStatement(sql))
			return connection.prepareStatement(sql, column_indexes);

		// Get the statements key
		String stmt_key = getStatementKey(sql, 0, 0, 0, 0, column_indexes, null);

		// Get a Statement wrapper for the PreparedStatement
		StatementWrapper stmt_wrapper = (StatementWrapper)this.statements.get(stmt_key);

		// Create a pooled Statement if one does not exist
		if (stmt_wrapper == null || !(stmt_wrapper.getStatement() instanceof PreparedStatement))
		{
			// Column indexes are part of the key in the given order, so [1,2] and [2,1] are pooled
			// as separate statements.
			stmt_wrapper = new StatementWrapper(this.connection,
					this.connection.prepareStatement(sql, column_indexes), this.max_idle_time);
			this.statements.put(stmt_key, stmt_wrapper);
		}

		return (PreparedStatement)stmt_wrapper.getStatement();
	}

	/**
	 * @see Connection#prepareStatement(String, String[])
	 */
	public synchronized PreparedStatement prepareStatement(String sql, String[] column_names) throws SQLException
	{
		// Verify whether the statement should be pooled
		if (isExcludedStatement(sql))
			return connection.prepareStatement(sql, column_names);

		// Get the statements key
		String stmt_key = getStatementKey(sql, 0, 0, 0, 0, null, column_names);

		// Get a Statement wrapper for the PreparedStatement
		StatementWrapper stmt_wrapper = (StatementWrapper)this.statements.get(stmt_key);

		// Create a pooled Statement if one does not exist
		if (stmt_wrapper == null || !(stmt_wrapper.getStatement() instanceof PreparedStatement))
		{
			// Column names go into the key as given, with no case folding, so differing case gives
			// separate entries.
			stmt_wrapper = new StatementWrapper(this.connection,
					this.connection.prepareStatement(sql, column_names), this.max_idle_time);
			this.statements.put(stmt_key, stmt_wrapper);
		}

		return (PreparedStatement)stmt_wrapper.getStatement();
	}

	/**
	 * @see Connection#prepareCall(String)
	 */
	public synchronized CallableStatement prepareCall(String sql) throws SQLException
	{
		// Verify whether the statement should be pooled
		if (isExcludedStatement(sql))
			return connection.prepareCall(sql);

		// Get a Statement wrapper for the CallableStatement
		StatementWrapper stmt_wrapper = (StatementWrapper)this.statements.get(sql);

		// Create a pooled Statement if one does not exist
		if (stmt_wrapper == null || !(stmt_wrapper.getStatement() instanceof CallableStatement))
		{
			// The plain SQL is the key here, the same as prepareStatement(String); the instanceof
			// check makes a call replace a pooled PreparedStatement under that key, and the
			// reverse also happens.
			stmt_wrapper = new StatementWrapper(this.connection, this.connection.prepareCall(sql), this.max_idle_time);
			// Putting a callable under a key that holds a prepared statement evicts it from the
			// map without closing the replaced statement.
			this.statements.put(sql, stmt_wrapper);
		}

		return (CallableStatement)stmt_wrapper.getStatement();
	}

	/**
	 * @see Connection#prepareCall(String, int, int)
	 */
	public synchronized CallableStatement prepareCall(String sql, int result_set_type, int result_set_concurrency)
			throws SQLException
	{
		// Verify whether the statement should be pooled
		if (isExcludedStatement(sql))
			return connection.prepareCall(sql, result_set_type, result_set_concurrency);

		// Get the statements key
		String stmt_key = getStatementKey(sql, result_set_type, result_set_concurrency, 0, 0, null, null);

		// Get a Statement wrapper for the CallableStatement
		StatementWrapper stmt_wrapper = (StatementWrapper)this.statements.get(stmt_key);

		// Create a pooled Statement if one does not exist
		if (stmt_wrapper == null || !(stmt_wrapper.getStatement() instanceof CallableStatement))
		{
			// Type and concurrency keys follow the same layout as prepareStatement, so prepared
			// and callable statements with equal options share one key.
			stmt_wrapper = new StatementWrapper(this.connection, this.connection.prepareCall(sql, result_set_type,
					result_set_concurrency), this.max_idle_time);
			this.statements.put(stmt_key, stmt_wrapper);
		}

		return (CallableStatement)stmt_wrapper.getStatement();
	}

	/**
	 * @see Connection#prepareCall(String, int, int, int)
	 */
	public synchronized CallableStatement prepareCall(String sql, int result_set_type, int result_set_concurrency,
			int result_set_holdability) throws SQLException
	{
		// Verify whether the statement should be pooled
		if (isExcludedStatement(sql))
			return connection.prepareCall(sql, result_set_type, result_set_concurrency, result_set_holdability);

		// Get the statements key
		String stmt_key = getStatementKey(sql, result_set_type, result_set_concurrency, result_set_holdability, 0, null,
				null);

		// Get a Statement wrapper for the CallableStatement
		StatementWrapper stmt_wrapper = (StatementWrapper)this.statements.get(stmt_key);

		// Create a pooled Statement if one does not exist
		if (stmt_wrapper == null || !(stmt_wrapper.getStatement() instanceof CallableStatement))
		{
			stmt_wrapper = new StatementWrapper(this.connection, this.connection.prepareCall(sql, result_set_type,
					result_set_concurrency, result_set_holdability), this.max_idle_time);
			this.statements.put(stmt_key, stmt_wrapper);
		}

		return (CallableStatement)stmt_wrapper.getStatement();
	}

	/**
	 * Flush out the statements, closing all pooled statements and creating new
	 * pooled statements.
	 */
	public synchronized void flush() throws SQLException
	{
		// Close each of the statements in the pool
		Iterator statement_iter = this.statements.values().iterator();

		// Iterating values() does not change the access order, so this loop cannot trigger
		// removeEldestEntry.
		while (statement_iter.hasNext())
		{
			StatementWrapper stmt = (StatementWrapper)statement_iter.next();

			// If one close throws, the remaining statements are not closed and the old map is
			// kept.
			stmt.close();
		}

		// Remove each of the statements from the pool
		this.statements = new StatementLinkedHashMap(getMaxSize());
	}

	/**
	 * Returns the maximum size of the Statement pool.
	 */
	public int getMaxSize()
	{
		return this.max_size;
	}

	/**
	 * Returns the maximum idle time (in milliseconds) of the Statements in the
	 * pool.
	 */
	public long getMaxIdleTime()
	{
		return this.max_idle_time;
	}

	// ------------------------------------------------------------------------
	// PROTECTED METHODS
	// ------------------------------------------------------------------------

	/**
	 * Create a key based on a combination of the SQL string, result set type,
	 * concurrency, holdability, auto_generated keys, column_indexes and
	 * columns_names. This method is used since the a key based on sql
	 * statements alone is not sufficient.
	 * 
	 * @param sql
	 *            an SQL statement that may contain one or more '?' IN parameter
	 *            placeholders
	 * @param result_set_type
	 *            a result set type; one of <code>ResultSet.TYPE_FORWARD_ONLY</code>,
	 *            <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>,
	 *            or <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
	 * @param result_set_concurrency
	 *            concurrency type; one of
	 *            <code>ResultSet.CONCUR_READ_ONLY</code>
	 *            or <code>ResultSet.CONCUR_UPDATABLE</code>
	 * @param result_set_holdability
	 *            one of the following <code>ResultSet</code> constants:
	 *            <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
	 *            <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
	 * @param auto_generated_keys
	 *            a flag indicating that auto-generated keys should be returned;
	 *            one of <code>Statement.RETURN_GENERATED_KEYS</code> or
	 *            <code>Statement.NO_GENERATED_KEYS</code>.
	 * @param column_indexes
	 *            an array of column indexes indicating the columns that should
	 *            be returned from the inserted row or rows
	 * @param column_names
	 *            of the column names indicating the columns that should be
	 *            returned from the inserted row or rows
	 * @return a key for the database call that can be used within a hash table.
	 */
	protected String getStatementKey(String sql, int result_set_type, int result_set_concurrency,
			int result_set_holdability, int auto_generated_keys, int[] column_indexes, String[] column_names)
	{
		// Options equal to zero are left out, and the separator is ':' for all of them. Example:
		// "select 1" with type 1004 and concurrency 1007 gives "select 1:1004:1007".
		StringBuffer str_buf = new StringBuffer();

		str_buf.append(sql);

		// Zero is the placeholder the callers pass for an unused option, so a zero argument adds
		// nothing to the key.
		if (result_set_type != 0)
		{
			str_buf.append(":");
			str_buf.append(result_set_type);
		}

		if (result_set_concurrency != 0)
		{
			str_buf.append(":");
			str_buf.append(result_set_concurrency);
		}

		if (result_set_holdability != 0)
		{
			str_buf.append(":");
			str_buf.append(result_set_holdability);
		}

		if (auto_generated_keys != 0)
		{
			str_buf.append(":");
			str_buf.append(auto_generated_keys);
		}

		// Field values are joined without naming the field, so different option mixes can produce
		// the same key, such as auto_generated_keys 1 and column index 1.
		if (column_indexes != null)
		{
			for (int i = 0; i < column_indexes.length; i++)
			{
				str_buf.append(":");
				str_buf.append(column_indexes[i]);
			}
		}

		if (column_names != null)
		{
			for (int i = 0; i < column_names.length; i++)
			{
				str_buf.append(":");
				str_buf.append(column_names[i]);
			}
		}

		return str_buf.toString();
	}

	/**
	 * Returns <i>true</i> if the specified statement was excluded from
	 * statement pooling.
	 */
	protected boolean isExcludedStatement(String sql)
	{
		// The match is exact on the whole SQL string, including whitespace and case, against full
		// lines of the exclude file.
		return this.excluded_statements.contains(sql);
	}

	// ------------------------------------------------------------------------
	// PRIVATE METHODS
	// ------------------------------------------------------------------------

	private static int getDefaultMaxPoolSize()
	{
		// Integer.getInteger falls back to 500 when the property is missing or not a valid
		// integer.
		return Integer.getInteger(PROP_MAX_POOL_SIZE, DEFAULT_MAX_SIZE).intValue();
	}

	private static long getDefaultMaxIdleTime()
	{
		// Going through intValue() keeps a value only when it fits in an int; the default of
		// 360000 ms, which is six minutes, fits.
		return Long.getLong(PROP_MAX_IDLE_TIME, DEFAULT_MAX_IDLE_TIME).intValue();
	}

	private static Set getDefaultExcludedStatements() throws SQLException
	{
		// With no exclude file set, nothing is excluded and every prepared or callable statement
		// is pooled.
		String exclude_file = System.getProperty(PROP_EXCLUDE_FILE, null);

		if (exclude_file == null)
			return new HashSet();

		Set excluded_stmts = new HashSet();
		BufferedReader reader = null;

		try
		{
			String excluded_stmt;
			// FileReader decodes the file with the platform default charset.
			reader = new BufferedReader(new FileReader(exclude_file));

			excluded_stmt = reader.readLine();

			while (excluded_stmt != null)
			{
				// Each line is one excluded statement, so a statement spanning several lines can
				// never match; duplicate lines collapse in the set.
				excluded_stmts.add(excluded_stmt);
				excluded_stmt = reader.readLine();
			}
		}
		catch (IOException e)
		{
			// The IOException is kept as the cause so callers see both the file name and the
			// underlying error.
			throw (SQLException)new SQLException("Unable to load excluded statements from \"" + exclude_file + "\"")
					.initCause(e);
		}
		finally
		{
			try
			{
				// Errors from close are swallowed so they do not hide the outcome of the read.
				if (reader != null)
					reader.close();
			}
			catch (IOException e)
			{
			}
		}

		return excluded_stmts;
	}

	// ------------------------------------------------------------------------
	// INNER CLASSES
	// ------------------------------------------------------------------------

	/**
	 * A LinkedHashMap which removes eldest entries.
	 */
	private class StatementLinkedHashMap extends LinkedHashMap
	{
		/**
		 * Size limit checked on every insertion; a limit of zero or less drops every entry right
		 * after it is added.
		 */
		private int max_size;

		public StatementLinkedHashMap(int max_size)
		{
			// Create a LinkedHashMap with access order
			super(16, 0.75f, true);

			this.max_size = max_size;
		}

		public int getMaxSize()
		{
			return this.max_size;
		}

		/**
		 * Returns <i>true</i> if the allowed size of the LinkedHashMap is
		 * exceeded or its eldest entry has expired, and that entry should be
		 * removed. This is done in order of access, as this LinkedHashMap is
		 * created using the LRU (least recently used) order.
		 * 
		 * @see java.util.LinkedHashMap#removeEldestEntry(Map.Entry)
		 */
		@Override
		protected boolean removeEldestEntry(Map.Entry eldest)
		{
			// The eldest entry is the least recently accessed one, because the map is in access
			// order and get counts as an access.
			StatementWrapper stmt_wrapper = (StatementWrapper)eldest.getValue();

			if (size() > getMaxSize())
			{
				// Remove the eldest entry from the pool
				try
				{
					// Close errors are ignored so eviction still goes ahead and the put that
					// triggered it does not fail.
					stmt_wrapper.close();
				}
				catch (SQLException e)
				{
					// Ignore
				}

				// This runs after the new entry is inserted, so size() exceeds the limit by at
				// most one, and one eviction brings the map back to max_size.
				return true;
			}

			// The statement has expired, remove it!
			if (stmt_wrapper.hasExpired())
			{
				// Remove the eldest entry from the pool
				try
				{
					// Expiry is only checked for the eldest entry during a put, so idle statements
					// stay open until later insertions reach them.
					stmt_wrapper.close();
				}
				catch (SQLException e)
				{
					// Ignore
				}

				return true;
			}

			// The entry is kept when the map is within its limit and the eldest entry has not
			// expired.
			return false;
		}
	}

	/**
	 * Wrapper used to wrap a Cached Statement. The wrapper maintains a timestamp
	 * on when it was last used.
	 * 
	 * @see #getStatement()
	 */
	private class StatementWrapper
	{
		/**
		 * Raw driver statement, kept so close() reaches the real statement and not the proxy given
		 * to callers.
		 */
		private Statement stmt = null;

		private TransparentStatementProxy pooled_stmt = null;

		private long max_idle_time;

		/**
		 * The timestamp starts at creation time, so a statement that is never fetched still
		 * expires max_idle_time after it is created.
		 */
		private long last_used_timestamp = System.currentTimeMillis();

		public StatementWrapper(Connection cn, PreparedStatement stmt, long max_idle_time)
		{
			this.stmt = stmt;

			// Create a pooled version of the PreparedStatement
			this.pooled_stmt = new PooledPreparedStatement(cn, stmt);

			this.max_idle_time = max_idle_time;
		}

		public StatementWrapper(Connection cn, CallableStatement stmt, long max_idle_time)
		{
			this.stmt = stmt;

			// Create a pooled version of the CallableStatement
			this.pooled_stmt = new PooledCallableStatement(cn, stmt);

			this.max_idle_time = max_idle_time;
		}

		public Statement getStatement()
		{
			// Each fetch resets the idle clock, even when the caller does not go on to run the
			// statement.
			this.last_used_timestamp = System.currentTimeMillis();

			return this.pooled_stmt;
		}

		public void close() throws SQLException
		{
			this.stmt.close();
		}

		/**
		 * Returns <i>true</i> if this Statement has expired.
		 */
		public boolean hasExpired()
		{
			// -1 turns expiry off, and other negative values expire at once. Example: with 360000
			// ms, an entry last used 360000 ms ago has expired.
			if (this.max_idle_time == -1)
				return false;

			long idle_time = System.currentTimeMillis() - this.last_used_timestamp;

			return idle_time >= this.max_idle_time;
		}
	}
}
