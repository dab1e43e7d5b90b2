package belvidor.realtime.sdk.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * This is the base class for proxies that wrap prepared statements and callable statements. Every
 * PreparedStatement call is delegated to the wrapped statement; the Statement calls are inherited
 * from {@link TransparentStatementProxy}.
 */
public class TransparentPreparedStatementProxy extends TransparentStatementProxy implements PreparedStatement
{
	/**
	 * This holds the same object that is handed to the superclass, typed as PreparedStatement so
	 * the calls below need no cast.
	 */
	private PreparedStatement stmt = null;

	/**
	 * Constructs a TransparentPreparedStatementProxy instance that delegates calls to the specified statement.
	 * @param stmt - The prepared statement object on which calls will be delegated.
	 * @deprecated Constructor with connection parameter should be used instead. This constructor is retained for
	 * backwards compatibility.
	 */
	@Deprecated
	public TransparentPreparedStatementProxy (PreparedStatement stmt)
	{
		// Null is passed up as the connection. What getConnection then gives, and so whether the
		// Microsoft-driver branches below are taken, rests on TransparentStatementProxy.
		this (null, stmt);
	}

	/**
	 * Constructs a TransparentPreparedStatementProxy instance that delegates calls to the specified statement.
	 * @param conn - The connection that should be returned by the {@link #getConnection()} call.
	 * @param stmt - The prepared statement object on which calls will be delegated.
	 */
	public TransparentPreparedStatementProxy (Connection conn, PreparedStatement stmt)
	{
		super (conn, stmt);
		this.stmt	= stmt;
	}

	/**
	 * See {@link PreparedStatement#executeQuery()}.
	 */
	public ResultSet executeQuery() throws SQLException
	{
		try
		{
			// Same rule as TransparentStatementProxy.executeQuery(String): with this driver the
			// first result may be an update count, so the first real result set is returned.
			if (TransparentConnectionProxy.isConnectionUsingMSJDBCDriver (getConnection()))
			{
				// stmt.executeQuery is never called on this branch. The result sequence is read
				// only through this iterator.
				StatementResultSetIterator stmt_iter = new StatementResultSetIterator (stmt);
				// Having no result set is raised as an SQLException inside the try, so the catch
				// below passes it to processSQLException as well.
				if (stmt_iter.hasMoreResultSets())
					return stmt_iter.nextResultSet();
				else
					throw new SQLException ("The executeQuery method must return a result set");
			}
			else
			{
				// Other drivers keep their standard behaviour, including their own error when no
				// result set is produced.
				return stmt.executeQuery();
			}
		}
		catch (SQLException e)
		{
			// The error is reported so the connection can be marked broken, then rethrown
			// unchanged. The caller still sees the original exception.
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link PreparedStatement#executeUpdate()}.
	 */
	public int executeUpdate() throws SQLException
	{
		try
		{
			// Unlike executeQuery, there is no driver-specific handling here; only the error path
			// is wrapped.
			return stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link PreparedStatement#setNull(int, int)}.
	 */
	public void setNull (int parameter_index, int sql_type) throws SQLException
	{
		// Parameter setters in this class do not go through processSQLException, so a failure here
		// never marks the connection broken.
		stmt.setNull (parameter_index, sql_type);
	}

	/**
	 * See {@link PreparedStatement#setBoolean(int, boolean)}.
	 */
	public void setBoolean (int parameter_index, boolean value) throws SQLException
	{
		stmt.setBoolean (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setByte(int, byte)}.
	 */
	public void setByte (int parameter_index, byte value) throws SQLException
	{
		stmt.setByte (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setShort(int, short)}.
	 */
	public void setShort (int parameter_index, short value) throws SQLException
	{
		stmt.setShort (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setInt(int, int)}.
	 */
	public void setInt (int parameter_index, int value) throws SQLException
	{
		stmt.setInt (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setLong(int, long)}.
	 */
	public void setLong (int parameter_index, long value) throws SQLException
	{
		stmt.setLong (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setFloat(int, float)}.
	 */
	public void setFloat (int parameter_index, float value) throws SQLException
	{
		stmt.setFloat (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setDouble(int, double)}.
	 */
	public void setDouble (int parameter_index, double value) throws SQLException
	{
		stmt.setDouble (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setBigDecimal(int, BigDecimal)}.
	 */
	public void setBigDecimal (int parameter_index, BigDecimal value) throws SQLException
	{
		stmt.setBigDecimal (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setString(int, String)}.
	 */
	public void setString (int parameter_index, String value) throws SQLException
	{
		stmt.setString (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setBytes(int, byte[])}.
	 */
	public void setBytes (int parameter_index, byte[] value) throws SQLException
	{
		stmt.setBytes (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setDate(int, Date)}.
	 */
	public void setDate (int parameter_index, Date value) throws SQLException
	{
		stmt.setDate (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setTime(int, Time)}.
	 */
	public void setTime (int parameter_index, Time value) throws SQLException
	{
		stmt.setTime (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setTimestamp(int, Timestamp)}.
	 */
	public void setTimestamp (int parameter_index, Timestamp value) throws SQLException
	{
		stmt.setTimestamp (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setAsciiStream(int, InputStream, int)}.
	 */
	public void setAsciiStream (int parameter_index, InputStream value, int length) throws SQLException
	{
		stmt.setAsciiStream (parameter_index, value, length);
	}

	/**
	 * See {@link PreparedStatement#setUnicodeStream(int, InputStream, int)}.
	 */
	public void setUnicodeStream (int parameter_index, InputStream value, int length) throws SQLException
	{
		stmt.setUnicodeStream (parameter_index, value, length);
	}

	/**
	 * See {@link PreparedStatement#setBinaryStream(int, InputStream, int)}.
	 */
	public void setBinaryStream (int parameter_index, InputStream value, int length) throws SQLException
	{
		stmt.setBinaryStream (parameter_index, value, length);
	}

	/**
	 * See {@link PreparedStatement#clearParameters()}.
	 */
	public void clearParameters() throws SQLException
	{
		stmt.clearParameters();
	}

	/**
	 * See {@link PreparedStatement#setObject(int, Object, int)}. On the Microsoft JDBC driver a String
	 * bound as CLOB is sent as LONGVARCHAR, and a String bound as NCLOB as LONGNVARCHAR.
	 */
	public void setObject (int parameter_index, Object value, int target_sql_type) throws SQLException
	{
		// getConnection is consulted on every call, so the driver check follows whatever
		// connection the superclass reports at that moment.
		if (TransparentConnectionProxy.isConnectionUsingMSJDBCDriver (getConnection()))
		{
			if (isStringToClobConversion (value, target_sql_type))
				stmt.setObject (parameter_index, value, Types.LONGVARCHAR);
			else if (isStringToNClobConversion (value, target_sql_type))
				stmt.setObject (parameter_index, value, Types.LONGNVARCHAR);
			else
				stmt.setObject (parameter_index, value, target_sql_type);
		}
		else
			stmt.setObject (parameter_index, value, target_sql_type);
	}

	/**
	 * See {@link PreparedStatement#setObject(int, Object)}.
	 */
	public void setObject (int parameter_index, Object value) throws SQLException
	{
		// This overload has no target type and gets no CLOB or NCLOB rewrite, even on the
		// Microsoft driver.
		stmt.setObject (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#execute()}.
	 */
	public boolean execute() throws SQLException
	{
		try
		{
			// Leading update counts are not skipped here. Callers of execute see the driver's
			// result sequence as is, and only executeQuery skips to the first result set.
			return stmt.execute();
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}

	/**
	 * See {@link PreparedStatement#addBatch()}.
	 */
	public void addBatch() throws SQLException
	{
		// Batched parameters are added without error reporting; a failure here does not reach
		// processSQLException.
		stmt.addBatch();
	}

	/**
	 * See {@link PreparedStatement#setCharacterStream(int, Reader, int)}.
	 */
	public void setCharacterStream (int parameter_index, Reader value, int length) throws SQLException
	{
		stmt.setCharacterStream (parameter_index, value, length);
	}

	/**
	 * See {@link PreparedStatement#setRef(int, Ref)}.
	 */
	public void setRef (int parameter_index, Ref value) throws SQLException
	{
		stmt.setRef (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setBlob(int, Blob)}.
	 */
	public void setBlob (int parameter_index, Blob value) throws SQLException
	{
		stmt.setBlob (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setClob(int, Clob)}.
	 */
	public void setClob (int parameter_index, Clob value) throws SQLException
	{
		stmt.setClob (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setArray(int, Array)}.
	 */
	public void setArray (int parameter_index, Array value) throws SQLException
	{
		stmt.setArray (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#getMetaData()}.
	 */
	public ResultSetMetaData getMetaData() throws SQLException
	{
		return stmt.getMetaData();
	}

	/**
	 * See {@link PreparedStatement#setDate(int, Date, Calendar)}.
	 */
	public void setDate (int parameter_index, Date value, Calendar cal) throws SQLException
	{
		stmt.setDate (parameter_index, value, cal);
	}

	/**
	 * See {@link PreparedStatement#setTime(int, Time, Calendar)}.
	 */
	public void setTime (int parameter_index, Time value, Calendar cal) throws SQLException
	{
		stmt.setTime (parameter_index, value, cal);
	}

	/**
	 * See {@link PreparedStatement#setTimestamp(int, Timestamp, Calendar)}.
	 */
	public void setTimestamp (int parameter_index, Timestamp value, Calendar cal) throws SQLException
	{
		stmt.setTimestamp (parameter_index, value, cal);
	}

	/**
	 * See {@link PreparedStatement#setNull(int, int, String)}.
	 */
	public void setNull (int parameter_index, int sql_type, String type_name) throws SQLException
	{
		stmt.setNull (parameter_index, sql_type, type_name);
	}

	/**
	 * See {@link PreparedStatement#setURL(int, URL)}.
	 */
	public void setURL (int parameter_index, URL value) throws SQLException
	{
		stmt.setURL (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#getParameterMetaData()}.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		return stmt.getParameterMetaData();
	}

	/**
	 * See {@link PreparedStatement#setRowId(int, RowId)}.
	 */
	public void setRowId (int parameter_index, RowId value) throws SQLException
	{
		stmt.setRowId (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setNString(int, String)}.
	 */
	public void setNString (int parameter_index, String value) throws SQLException
	{
		stmt.setNString (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setNCharacterStream(int, Reader, long)}.
	 */
	public void setNCharacterStream (int parameter_index, Reader value, long length) throws SQLException
	{
		stmt.setNCharacterStream (parameter_index, value, length);
	}

	/**
	 * See {@link PreparedStatement#setNClob(int, NClob)}.
	 */
	public void setNClob (int parameter_index, NClob value) throws SQLException
	{
		stmt.setNClob (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setClob(int, Reader, long)}.
	 */
	public void setClob (int parameter_index, Reader value, long length) throws SQLException
	{
		stmt.setClob (parameter_index, value, length);
	}

	/**
	 * See {@link PreparedStatement#setBlob(int, InputStream, long)}.
	 */
	public void setBlob (int parameter_index, InputStream value, long length) throws SQLException
	{
		stmt.setBlob (parameter_index, value, length);
	}

	/**
	 * See {@link PreparedStatement#setNClob(int, Reader, long)}.
	 */
	public void setNClob (int parameter_index, Reader value, long length) throws SQLException
	{
		stmt.setNClob (parameter_index, value, length);
	}

	/**
	 * See {@link PreparedStatement#setSQLXML(int, SQLXML)}.
	 */
	public void setSQLXML (int parameter_index, SQLXML value) throws SQLException
	{
		stmt.setSQLXML (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setObject(int, Object, int, int)}. Same type rewrite as
	 * {@link #setObject(int, Object, int)}, keeping the caller's scale or length.
	 */
	public void setObject (int parameter_index, Object value, int target_sql_type, int scale_or_length) throws SQLException
	{
		// scale_or_length is passed through unchanged on every branch, including the rewritten
		// ones.
		if (TransparentConnectionProxy.isConnectionUsingMSJDBCDriver (getConnection()))
		{
			if (isStringToClobConversion (value, target_sql_type))
				stmt.setObject (parameter_index, value, Types.LONGVARCHAR, scale_or_length);
			else if (isStringToNClobConversion (value, target_sql_type))
				stmt.setObject (parameter_index, value, Types.LONGNVARCHAR, scale_or_length);
			else
				stmt.setObject (parameter_index, value, target_sql_type, scale_or_length);
		}
		else
			stmt.setObject (parameter_index, value, target_sql_type, scale_or_length);
	}

	/**
	 * See {@link PreparedStatement#setAsciiStream(int, InputStream, long)}.
	 */
	public void setAsciiStream (int parameter_index, InputStream value, long length) throws SQLException
	{
		stmt.setAsciiStream (parameter_index, value, length);
	}

	/**
	 * See {@link PreparedStatement#setBinaryStream(int, InputStream, long)}.
	 */
	public void setBinaryStream (int parameter_index, InputStream value, long length) throws SQLException
	{
		stmt.setBinaryStream (parameter_index, value, length);
	}

	/**
	 * See {@link PreparedStatement#setCharacterStream(int, Reader, long)}.
	 */
	public void setCharacterStream (int parameter_index, Reader value, long length) throws SQLException
	{
		stmt.setCharacterStream (parameter_index, value, length);
	}

	/**
	 * See {@link PreparedStatement#setAsciiStream(int, InputStream)}.
	 */
	public void setAsciiStream (int parameter_index, InputStream value) throws SQLException
	{
		stmt.setAsciiStream (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setBinaryStream(int, InputStream)}.
	 */
	public void setBinaryStream (int parameter_index, InputStream value) throws SQLException
	{
		stmt.setBinaryStream (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setCharacterStream(int, Reader)}.
	 */
	public void setCharacterStream (int parameter_index, Reader value) throws SQLException
	{
		stmt.setCharacterStream (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setNCharacterStream(int, Reader)}.
	 */
	public void setNCharacterStream (int parameter_index, Reader value) throws SQLException
	{
		stmt.setNCharacterStream (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setClob(int, Reader)}.
	 */
	public void setClob (int parameter_index, Reader value) throws SQLException
	{
		stmt.setClob (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setBlob(int, InputStream)}.
	 */
	public void setBlob (int parameter_index, InputStream value) throws SQLException
	{
		stmt.setBlob (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setNClob(int, Reader)}.
	 */
	public void setNClob (int parameter_index, Reader value) throws SQLException
	{
		stmt.setNClob (parameter_index, value);
	}

	/**
	 * See {@link PreparedStatement#setObject(int, Object, SQLType, int)}.
	 */
	public void setObject (int parameter_index, Object value, SQLType target_sql_type, int scale_or_length) throws SQLException
	{
		// The SQLType overloads are passed through without the CLOB or NCLOB rewrite, even on the
		// Microsoft driver.
		stmt.setObject (parameter_index, value, target_sql_type, scale_or_length);
	}

	/**
	 * See {@link PreparedStatement#setObject(int, Object, SQLType)}.
	 */
	public void setObject (int parameter_index, Object value, SQLType target_sql_type) throws SQLException
	{
		stmt.setObject (parameter_index, value, target_sql_type);
	}

	/**
	 * See {@link PreparedStatement#executeLargeUpdate()}.
	 */
	public long executeLargeUpdate() throws SQLException
	{
		try
		{
			// This is wrapped like executeUpdate, so updates with a long count also report errors
			// to processSQLException.
			return stmt.executeLargeUpdate();
		}
		catch (SQLException e)
		{
			processSQLException (e);
			throw e;
		}
	}
}
