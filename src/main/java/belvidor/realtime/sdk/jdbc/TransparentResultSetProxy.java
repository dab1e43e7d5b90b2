package belvidor.realtime.sdk.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * This is the base class for proxies that wrap result sets. Every ResultSet call is delegated to the
 * wrapped result set; subclasses override only the calls they need to change.
 */
public class TransparentResultSetProxy implements ResultSet
{
	/**
	 * This is the target of every call. It may itself be another proxy, and a null value fails
	 * only on first use, with a NullPointerException.
	 */
	private ResultSet rs = null;

	/**
	 * Constructs a TransparentResultSetProxy instance that delegates calls to the specified result set.
	 * @param rs - The result set object on which calls will be delegated.
	 */
	public TransparentResultSetProxy (ResultSet rs)
	{
		this.rs	= rs;
	}

	/**
	 * See {@link ResultSet#next()}.
	 */
	public boolean next() throws SQLException
	{
		// Every cursor query below, such as getRow, isFirst and isLast, also delegates. A subclass
		// that skips rows here leaves those reporting the wrapped cursor's position.
		return rs.next();
	}

	/**
	 * See {@link ResultSet#close()}.
	 */
	public void close() throws SQLException
	{
		// This proxy holds no state of its own, so closing just closes the wrapped result set.
		// isClosed then reports that result set's state.
		rs.close();
	}

	/**
	 * See {@link ResultSet#wasNull()}.
	 */
	public boolean wasNull() throws SQLException
	{
		// wasNull is correct only if the last getter read through rs. A subclass getter that
		// answers without calling rs leaves wasNull reflecting an earlier column.
		return rs.wasNull();
	}

	/**
	 * See {@link ResultSet#getString(int)}.
	 */
	public String getString (int column_index) throws SQLException
	{
		return rs.getString (column_index);
	}

	/**
	 * See {@link ResultSet#getBoolean(int)}.
	 */
	public boolean getBoolean (int column_index) throws SQLException
	{
		return rs.getBoolean (column_index);
	}

	/**
	 * See {@link ResultSet#getByte(int)}.
	 */
	public byte getByte (int column_index) throws SQLException
	{
		return rs.getByte (column_index);
	}

	/**
	 * See {@link ResultSet#getShort(int)}.
	 */
	public short getShort (int column_index) throws SQLException
	{
		return rs.getShort (column_index);
	}

	/**
	 * See {@link ResultSet#getInt(int)}.
	 */
	public int getInt (int column_index) throws SQLException
	{
		return rs.getInt (column_index);
	}

	/**
	 * See {@link ResultSet#getLong(int)}.
	 */
	public long getLong (int column_index) throws SQLException
	{
		return rs.getLong (column_index);
	}

	/**
	 * See {@link ResultSet#getFloat(int)}.
	 */
	public float getFloat (int column_index) throws SQLException
	{
		return rs.getFloat (column_index);
	}

	/**
	 * See {@link ResultSet#getDouble(int)}.
	 */
	public double getDouble (int column_index) throws SQLException
	{
		return rs.getDouble (column_index);
	}

	/**
	 * See {@link ResultSet#getBigDecimal(int, int)}.
	 */
	public BigDecimal getBigDecimal (int column_index, int scale) throws SQLException
	{
		// This deprecated overload is passed through as is; the scale is not applied by this
		// class.
		return rs.getBigDecimal (column_index, scale);
	}

	/**
	 * See {@link ResultSet#getBytes(int)}.
	 */
	public byte[] getBytes (int column_index) throws SQLException
	{
		return rs.getBytes (column_index);
	}

	/**
	 * See {@link ResultSet#getDate(int)}.
	 */
	public Date getDate (int column_index) throws SQLException
	{
		return rs.getDate (column_index);
	}

	/**
	 * See {@link ResultSet#getTime(int)}.
	 */
	public Time getTime (int column_index) throws SQLException
	{
		return rs.getTime (column_index);
	}

	/**
	 * See {@link ResultSet#getTimestamp(int)}.
	 */
	public Timestamp getTimestamp (int column_index) throws SQLException
	{
		return rs.getTimestamp (column_index);
	}

	/**
	 * See {@link ResultSet#getAsciiStream(int)}.
	 */
	public InputStream getAsciiStream (int column_index) throws SQLException
	{
		return rs.getAsciiStream (column_index);
	}

	/**
	 * See {@link ResultSet#getUnicodeStream(int)}.
	 */
	public InputStream getUnicodeStream (int column_index) throws SQLException
	{
		return rs.getUnicodeStream (column_index);
	}

	/**
	 * See {@link ResultSet#getBinaryStream(int)}.
	 */
	public InputStream getBinaryStream (int column_index) throws SQLException
	{
		return rs.getBinaryStream (column_index);
	}

	/**
	 * See {@link ResultSet#getString(String)}.
	 */
	public String getString (String column_label) throws SQLException
	{
		// The label overloads are separate from the index overloads. Overriding getString(int) in
		// a subclass does not change getString(String), and the same holds for every getter and
		// updater pair.
		return rs.getString (column_label);
	}

	/**
	 * See {@link ResultSet#getBoolean(String)}.
	 */
	public boolean getBoolean (String column_label) throws SQLException
	{
		return rs.getBoolean (column_label);
	}

	/**
	 * See {@link ResultSet#getByte(String)}.
	 */
	public byte getByte (String column_label) throws SQLException
	{
		return rs.getByte (column_label);
	}

	/**
	 * See {@link ResultSet#getShort(String)}.
	 */
	public short getShort (String column_label) throws SQLException
	{
		return rs.getShort (column_label);
	}

	/**
	 * See {@link ResultSet#getInt(String)}.
	 */
	public int getInt (String column_label) throws SQLException
	{
		return rs.getInt (column_label);
	}

	/**
	 * See {@link ResultSet#getLong(String)}.
	 */
	public long getLong (String column_label) throws SQLException
	{
		return rs.getLong (column_label);
	}

	/**
	 * See {@link ResultSet#getFloat(String)}.
	 */
	public float getFloat (String column_label) throws SQLException
	{
		return rs.getFloat (column_label);
	}

	/**
	 * See {@link ResultSet#getDouble(String)}.
	 */
	public double getDouble (String column_label) throws SQLException
	{
		return rs.getDouble (column_label);
	}

	/**
	 * See {@link ResultSet#getBigDecimal(String, int)}.
	 */
	public BigDecimal getBigDecimal (String column_label, int scale) throws SQLException
	{
		return rs.getBigDecimal (column_label, scale);
	}

	/**
	 * See {@link ResultSet#getBytes(String)}.
	 */
	public byte[] getBytes (String column_label) throws SQLException
	{
		return rs.getBytes (column_label);
	}

	/**
	 * See {@link ResultSet#getDate(String)}.
	 */
	public Date getDate (String column_label) throws SQLException
	{
		return rs.getDate (column_label);
	}

	/**
	 * See {@link ResultSet#getTime(String)}.
	 */
	public Time getTime (String column_label) throws SQLException
	{
		return rs.getTime (column_label);
	}

	/**
	 * See {@link ResultSet#getTimestamp(String)}.
	 */
	public Timestamp getTimestamp (String column_label) throws SQLException
	{
		return rs.getTimestamp (column_label);
	}

	/**
	 * See {@link ResultSet#getAsciiStream(String)}.
	 */
	public InputStream getAsciiStream (String column_label) throws SQLException
	{
		return rs.getAsciiStream (column_label);
	}

	/**
	 * See {@link ResultSet#getUnicodeStream(String)}.
	 */
	public InputStream getUnicodeStream (String column_label) throws SQLException
	{
		return rs.getUnicodeStream (column_label);
	}

	/**
	 * See {@link ResultSet#getBinaryStream(String)}.
	 */
	public InputStream getBinaryStream (String column_label) throws SQLException
	{
		return rs.getBinaryStream (column_label);
	}

	/**
	 * See {@link ResultSet#getWarnings()}.
	 */
	public SQLWarning getWarnings() throws SQLException
	{
		return rs.getWarnings();
	}

	/**
	 * See {@link ResultSet#clearWarnings()}.
	 */
	public void clearWarnings() throws SQLException
	{
		rs.clearWarnings();
	}

	/**
	 * See {@link ResultSet#getCursorName()}.
	 */
	public String getCursorName() throws SQLException
	{
		return rs.getCursorName();
	}

	/**
	 * See {@link ResultSet#getMetaData()}.
	 */
	public ResultSetMetaData getMetaData() throws SQLException
	{
		return rs.getMetaData();
	}

	/**
	 * See {@link ResultSet#getObject(int)}.
	 */
	public Object getObject (int column_index) throws SQLException
	{
		return rs.getObject (column_index);
	}

	/**
	 * See {@link ResultSet#getObject(String)}.
	 */
	public Object getObject (String column_label) throws SQLException
	{
		return rs.getObject (column_label);
	}

	/**
	 * See {@link ResultSet#findColumn(String)}.
	 */
	public int findColumn (String column_label) throws SQLException
	{
		return rs.findColumn (column_label);
	}

	/**
	 * See {@link ResultSet#getCharacterStream(int)}.
	 */
	public Reader getCharacterStream (int column_index) throws SQLException
	{
		return rs.getCharacterStream (column_index);
	}

	/**
	 * See {@link ResultSet#getCharacterStream(String)}.
	 */
	public Reader getCharacterStream (String column_label) throws SQLException
	{
		return rs.getCharacterStream (column_label);
	}

	/**
	 * See {@link ResultSet#getBigDecimal(int)}.
	 */
	public BigDecimal getBigDecimal (int column_index) throws SQLException
	{
		return rs.getBigDecimal (column_index);
	}

	/**
	 * See {@link ResultSet#getBigDecimal(String)}.
	 */
	public BigDecimal getBigDecimal (String column_label) throws SQLException
	{
		return rs.getBigDecimal (column_label);
	}

	/**
	 * See {@link ResultSet#isBeforeFirst()}.
	 */
	public boolean isBeforeFirst() throws SQLException
	{
		// Position queries ask the wrapped result set, so they stay consistent with cursor moves
		// made through this proxy only while next and the move methods also delegate.
		return rs.isBeforeFirst();
	}

	/**
	 * See {@link ResultSet#isAfterLast()}.
	 */
	public boolean isAfterLast() throws SQLException
	{
		return rs.isAfterLast();
	}

	/**
	 * See {@link ResultSet#isFirst()}.
	 */
	public boolean isFirst() throws SQLException
	{
		return rs.isFirst();
	}

	/**
	 * See {@link ResultSet#isLast()}.
	 */
	public boolean isLast() throws SQLException
	{
		return rs.isLast();
	}

	/**
	 * See {@link ResultSet#beforeFirst()}.
	 */
	public void beforeFirst() throws SQLException
	{
		rs.beforeFirst();
	}

	/**
	 * See {@link ResultSet#afterLast()}.
	 */
	public void afterLast() throws SQLException
	{
		rs.afterLast();
	}

	/**
	 * See {@link ResultSet#first()}.
	 */
	public boolean first() throws SQLException
	{
		return rs.first();
	}

	/**
	 * See {@link ResultSet#last()}.
	 */
	public boolean last() throws SQLException
	{
		return rs.last();
	}

	/**
	 * See {@link ResultSet#getRow()}.
	 */
	public int getRow() throws SQLException
	{
		return rs.getRow();
	}

	/**
	 * See {@link ResultSet#absolute(int)}.
	 */
	public boolean absolute (int row) throws SQLException
	{
		return rs.absolute (row);
	}

	/**
	 * See {@link ResultSet#relative(int)}.
	 */
	public boolean relative (int rows) throws SQLException
	{
		return rs.relative (rows);
	}

	/**
	 * See {@link ResultSet#previous()}.
	 */
	public boolean previous() throws SQLException
	{
		return rs.previous();
	}

	/**
	 * See {@link ResultSet#setFetchDirection(int)}.
	 */
	public void setFetchDirection (int direction) throws SQLException
	{
		rs.setFetchDirection (direction);
	}

	/**
	 * See {@link ResultSet#getFetchDirection()}.
	 */
	public int getFetchDirection() throws SQLException
	{
		return rs.getFetchDirection();
	}

	/**
	 * See {@link ResultSet#setFetchSize(int)}.
	 */
	public void setFetchSize (int rows) throws SQLException
	{
		rs.setFetchSize (rows);
	}

	/**
	 * See {@link ResultSet#getFetchSize()}.
	 */
	public int getFetchSize() throws SQLException
	{
		return rs.getFetchSize();
	}

	/**
	 * See {@link ResultSet#getType()}.
	 */
	public int getType() throws SQLException
	{
		return rs.getType();
	}

	/**
	 * See {@link ResultSet#getConcurrency()}.
	 */
	public int getConcurrency() throws SQLException
	{
		return rs.getConcurrency();
	}

	/**
	 * See {@link ResultSet#rowUpdated()}.
	 */
	public boolean rowUpdated() throws SQLException
	{
		return rs.rowUpdated();
	}

	/**
	 * See {@link ResultSet#rowInserted()}.
	 */
	public boolean rowInserted() throws SQLException
	{
		return rs.rowInserted();
	}

	/**
	 * See {@link ResultSet#rowDeleted()}.
	 */
	public boolean rowDeleted() throws SQLException
	{
		return rs.rowDeleted();
	}

	/**
	 * See {@link ResultSet#updateNull(int)}.
	 */
	public void updateNull (int column_index) throws SQLException
	{
		// Updates go to the wrapped result set's current row. They reach the database only when
		// updateRow or insertRow is called on it.
		rs.updateNull (column_index);
	}

	/**
	 * See {@link ResultSet#updateBoolean(int, boolean)}.
	 */
	public void updateBoolean (int column_index, boolean value) throws SQLException
	{
		rs.updateBoolean (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateByte(int, byte)}.
	 */
	public void updateByte (int column_index, byte value) throws SQLException
	{
		rs.updateByte (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateShort(int, short)}.
	 */
	public void updateShort (int column_index, short value) throws SQLException
	{
		rs.updateShort (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateInt(int, int)}.
	 */
	public void updateInt (int column_index, int value) throws SQLException
	{
		rs.updateInt (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateLong(int, long)}.
	 */
	public void updateLong (int column_index, long value) throws SQLException
	{
		rs.updateLong (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateFloat(int, float)}.
	 */
	public void updateFloat (int column_index, float value) throws SQLException
	{
		rs.updateFloat (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateDouble(int, double)}.
	 */
	public void updateDouble (int column_index, double value) throws SQLException
	{
		rs.updateDouble (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateBigDecimal(int, BigDecimal)}.
	 */
	public void updateBigDecimal (int column_index, BigDecimal value) throws SQLException
	{
		rs.updateBigDecimal (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateString(int, String)}.
	 */
	public void updateString (int column_index, String value) throws SQLException
	{
		rs.updateString (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateBytes(int, byte[])}.
	 */
	public void updateBytes (int column_index, byte[] value) throws SQLException
	{
		rs.updateBytes (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateDate(int, Date)}.
	 */
	public void updateDate (int column_index, Date value) throws SQLException
	{
		rs.updateDate (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateTime(int, Time)}.
	 */
	public void updateTime (int column_index, Time value) throws SQLException
	{
		rs.updateTime (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateTimestamp(int, Timestamp)}.
	 */
	public void updateTimestamp (int column_index, Timestamp value) throws SQLException
	{
		rs.updateTimestamp (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateAsciiStream(int, InputStream, int)}.
	 */
	public void updateAsciiStream (int column_index, InputStream value, int length) throws SQLException
	{
		// The int-length stream overloads delegate to the int forms and the long-length ones
		// further down delegate to the long forms, with no conversion between them. Each must be
		// overridden on its own.
		rs.updateAsciiStream (column_index, value, length);
	}

	/**
	 * See {@link ResultSet#updateBinaryStream(int, InputStream, int)}.
	 */
	public void updateBinaryStream (int column_index, InputStream value, int length) throws SQLException
	{
		rs.updateBinaryStream (column_index, value, length);
	}

	/**
	 * See {@link ResultSet#updateCharacterStream(int, Reader, int)}.
	 */
	public void updateCharacterStream (int column_index, Reader value, int length) throws SQLException
	{
		rs.updateCharacterStream (column_index, value, length);
	}

	/**
	 * See {@link ResultSet#updateObject(int, Object, int)}.
	 */
	public void updateObject (int column_index, Object value, int scale_or_length) throws SQLException
	{
		rs.updateObject (column_index, value, scale_or_length);
	}

	/**
	 * See {@link ResultSet#updateObject(int, Object)}.
	 */
	public void updateObject (int column_index, Object value) throws SQLException
	{
		rs.updateObject (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateNull(String)}.
	 */
	public void updateNull (String column_label) throws SQLException
	{
		rs.updateNull (column_label);
	}

	/**
	 * See {@link ResultSet#updateBoolean(String, boolean)}.
	 */
	public void updateBoolean (String column_label, boolean value) throws SQLException
	{
		rs.updateBoolean (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateByte(String, byte)}.
	 */
	public void updateByte (String column_label, byte value) throws SQLException
	{
		rs.updateByte (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateShort(String, short)}.
	 */
	public void updateShort (String column_label, short value) throws SQLException
	{
		rs.updateShort (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateInt(String, int)}.
	 */
	public void updateInt (String column_label, int value) throws SQLException
	{
		rs.updateInt (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateLong(String, long)}.
	 */
	public void updateLong (String column_label, long value) throws SQLException
	{
		rs.updateLong (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateFloat(String, float)}.
	 */
	public void updateFloat (String column_label, float value) throws SQLException
	{
		rs.updateFloat (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateDouble(String, double)}.
	 */
	public void updateDouble (String column_label, double value) throws SQLException
	{
		rs.updateDouble (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateBigDecimal(String, BigDecimal)}.
	 */
	public void updateBigDecimal (String column_label, BigDecimal value) throws SQLException
	{
		rs.updateBigDecimal (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateString(String, String)}.
	 */
	public void updateString (String column_label, String value) throws SQLException
	{
		rs.updateString (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateBytes(String, byte[])}.
	 */
	public void updateBytes (String column_label, byte[] value) throws SQLException
	{
		rs.updateBytes (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateDate(String, Date)}.
	 */
	public void updateDate (String column_label, Date value) throws SQLException
	{
		rs.updateDate (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateTime(String, Time)}.
	 */
	public void updateTime (String column_label, Time value) throws SQLException
	{
		rs.updateTime (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateTimestamp(String, Timestamp)}.
	 */
	public void updateTimestamp (String column_label, Timestamp value) throws SQLException
	{
		rs.updateTimestamp (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateAsciiStream(String, InputStream, int)}.
	 */
	public void updateAsciiStream (String column_label, InputStream value, int length) throws SQLException
	{
		rs.updateAsciiStream (column_label, value, length);
	}

	/**
	 * See {@link ResultSet#updateBinaryStream(String, InputStream, int)}.
	 */
	public void updateBinaryStream (String column_label, InputStream value, int length) throws SQLException
	{
		rs.updateBinaryStream (column_label, value, length);
	}

	/**
	 * See {@link ResultSet#updateCharacterStream(String, Reader, int)}.
	 */
	public void updateCharacterStream (String column_label, Reader value, int length) throws SQLException
	{
		rs.updateCharacterStream (column_label, value, length);
	}

	/**
	 * See {@link ResultSet#updateObject(String, Object, int)}.
	 */
	public void updateObject (String column_label, Object value, int scale_or_length) throws SQLException
	{
		rs.updateObject (column_label, value, scale_or_length);
	}

	/**
	 * See {@link ResultSet#updateObject(String, Object)}.
	 */
	public void updateObject (String column_label, Object value) throws SQLException
	{
		rs.updateObject (column_label, value);
	}

	/**
	 * See {@link ResultSet#insertRow()}.
	 */
	public void insertRow() throws SQLException
	{
		// The insert row is the wrapped result set's. moveToInsertRow and moveToCurrentRow must go
		// through the same rs for the columns set above to apply.
		rs.insertRow();
	}

	/**
	 * See {@link ResultSet#updateRow()}.
	 */
	public void updateRow() throws SQLException
	{
		rs.updateRow();
	}

	/**
	 * See {@link ResultSet#deleteRow()}.
	 */
	public void deleteRow() throws SQLException
	{
		rs.deleteRow();
	}

	/**
	 * See {@link ResultSet#refreshRow()}.
	 */
	public void refreshRow() throws SQLException
	{
		rs.refreshRow();
	}

	/**
	 * See {@link ResultSet#cancelRowUpdates()}.
	 */
	public void cancelRowUpdates() throws SQLException
	{
		rs.cancelRowUpdates();
	}

	/**
	 * See {@link ResultSet#moveToInsertRow()}.
	 */
	public void moveToInsertRow() throws SQLException
	{
		rs.moveToInsertRow();
	}

	/**
	 * See {@link ResultSet#moveToCurrentRow()}.
	 */
	public void moveToCurrentRow() throws SQLException
	{
		rs.moveToCurrentRow();
	}

	/**
	 * See {@link ResultSet#getStatement()}.
	 */
	public Statement getStatement() throws SQLException
	{
		// This returns what the wrapped result set reports, which need not be the statement proxy
		// that produced this proxy. An identity check against that proxy can therefore fail.
		return rs.getStatement();
	}

	/**
	 * See {@link ResultSet#getObject(int, Map)}.
	 */
	public Object getObject (int column_index, Map<String, Class<?>> map) throws SQLException
	{
		return rs.getObject (column_index, map);
	}

	/**
	 * See {@link ResultSet#getRef(int)}.
	 */
	public Ref getRef (int column_index) throws SQLException
	{
		return rs.getRef (column_index);
	}

	/**
	 * See {@link ResultSet#getBlob(int)}.
	 */
	public Blob getBlob (int column_index) throws SQLException
	{
		return rs.getBlob (column_index);
	}

	/**
	 * See {@link ResultSet#getClob(int)}.
	 */
	public Clob getClob (int column_index) throws SQLException
	{
		return rs.getClob (column_index);
	}

	/**
	 * See {@link ResultSet#getArray(int)}.
	 */
	public Array getArray (int column_index) throws SQLException
	{
		return rs.getArray (column_index);
	}

	/**
	 * See {@link ResultSet#getObject(String, Map)}.
	 */
	public Object getObject (String column_label, Map<String, Class<?>> map) throws SQLException
	{
		return rs.getObject (column_label, map);
	}

	/**
	 * See {@link ResultSet#getRef(String)}.
	 */
	public Ref getRef (String column_label) throws SQLException
	{
		return rs.getRef (column_label);
	}

	/**
	 * See {@link ResultSet#getBlob(String)}.
	 */
	public Blob getBlob (String column_label) throws SQLException
	{
		return rs.getBlob (column_label);
	}

	/**
	 * See {@link ResultSet#getClob(String)}.
	 */
	public Clob getClob (String column_label) throws SQLException
	{
		return rs.getClob (column_label);
	}

	/**
	 * See {@link ResultSet#getArray(String)}.
	 */
	public Array getArray (String column_label) throws SQLException
	{
		return rs.getArray (column_label);
	}

	/**
	 * See {@link ResultSet#getDate(int, Calendar)}.
	 */
	public Date getDate (int column_index, Calendar cal) throws SQLException
	{
		return rs.getDate (column_index, cal);
	}

	/**
	 * See {@link ResultSet#getDate(String, Calendar)}.
	 */
	public Date getDate (String column_label, Calendar cal) throws SQLException
	{
		return rs.getDate (column_label, cal);
	}

	/**
	 * See {@link ResultSet#getTime(int, Calendar)}.
	 */
	public Time getTime (int column_index, Calendar cal) throws SQLException
	{
		return rs.getTime (column_index, cal);
	}

	/**
	 * See {@link ResultSet#getTime(String, Calendar)}.
	 */
	public Time getTime (String column_label, Calendar cal) throws SQLException
	{
		return rs.getTime (column_label, cal);
	}

	/**
	 * See {@link ResultSet#getTimestamp(int, Calendar)}.
	 */
	public Timestamp getTimestamp (int column_index, Calendar cal) throws SQLException
	{
		return rs.getTimestamp (column_index, cal);
	}

	/**
	 * See {@link ResultSet#getTimestamp(String, Calendar)}.
	 */
	public Timestamp getTimestamp (String column_label, Calendar cal) throws SQLException
	{
		return rs.getTimestamp (column_label, cal);
	}

	/**
	 * See {@link ResultSet#getURL(int)}.
	 */
	public URL getURL (int column_index) throws SQLException
	{
		return rs.getURL (column_index);
	}

	/**
	 * See {@link ResultSet#getURL(String)}.
	 */
	public URL getURL (String column_label) throws SQLException
	{
		return rs.getURL (column_label);
	}

	/**
	 * See {@link ResultSet#updateRef(int, Ref)}.
	 */
	public void updateRef (int column_index, Ref value) throws SQLException
	{
		rs.updateRef (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateRef(String, Ref)}.
	 */
	public void updateRef (String column_label, Ref value) throws SQLException
	{
		rs.updateRef (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateBlob(int, Blob)}.
	 */
	public void updateBlob (int column_index, Blob value) throws SQLException
	{
		rs.updateBlob (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateBlob(String, Blob)}.
	 */
	public void updateBlob (String column_label, Blob value) throws SQLException
	{
		rs.updateBlob (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateClob(int, Clob)}.
	 */
	public void updateClob (int column_index, Clob value) throws SQLException
	{
		rs.updateClob (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateClob(String, Clob)}.
	 */
	public void updateClob (String column_label, Clob value) throws SQLException
	{
		rs.updateClob (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateArray(int, Array)}.
	 */
	public void updateArray (int column_index, Array value) throws SQLException
	{
		rs.updateArray (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateArray(String, Array)}.
	 */
	public void updateArray (String column_label, Array value) throws SQLException
	{
		rs.updateArray (column_label, value);
	}

	/**
	 * See {@link ResultSet#getRowId(int)}.
	 */
	public RowId getRowId (int column_index) throws SQLException
	{
		return rs.getRowId (column_index);
	}

	/**
	 * See {@link ResultSet#getRowId(String)}.
	 */
	public RowId getRowId (String column_label) throws SQLException
	{
		return rs.getRowId (column_label);
	}

	/**
	 * See {@link ResultSet#updateRowId(int, RowId)}.
	 */
	public void updateRowId (int column_index, RowId value) throws SQLException
	{
		rs.updateRowId (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateRowId(String, RowId)}.
	 */
	public void updateRowId (String column_label, RowId value) throws SQLException
	{
		rs.updateRowId (column_label, value);
	}

	/**
	 * See {@link ResultSet#getHoldability()}.
	 */
	public int getHoldability() throws SQLException
	{
		return rs.getHoldability();
	}

	/**
	 * See {@link ResultSet#isClosed()}.
	 */
	public boolean isClosed() throws SQLException
	{
		return rs.isClosed();
	}

	/**
	 * See {@link ResultSet#updateNString(int, String)}.
	 */
	public void updateNString (int column_index, String value) throws SQLException
	{
		rs.updateNString (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateNString(String, String)}.
	 */
	public void updateNString (String column_label, String value) throws SQLException
	{
		rs.updateNString (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateNClob(int, NClob)}.
	 */
	public void updateNClob (int column_index, NClob value) throws SQLException
	{
		rs.updateNClob (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateNClob(String, NClob)}.
	 */
	public void updateNClob (String column_label, NClob value) throws SQLException
	{
		rs.updateNClob (column_label, value);
	}

	/**
	 * See {@link ResultSet#getNClob(int)}.
	 */
	public NClob getNClob (int column_index) throws SQLException
	{
		return rs.getNClob (column_index);
	}

	/**
	 * See {@link ResultSet#getNClob(String)}.
	 */
	public NClob getNClob (String column_label) throws SQLException
	{
		return rs.getNClob (column_label);
	}

	/**
	 * See {@link ResultSet#getSQLXML(int)}.
	 */
	public SQLXML getSQLXML (int column_index) throws SQLException
	{
		return rs.getSQLXML (column_index);
	}

	/**
	 * See {@link ResultSet#getSQLXML(String)}.
	 */
	public SQLXML getSQLXML (String column_label) throws SQLException
	{
		return rs.getSQLXML (column_label);
	}

	/**
	 * See {@link ResultSet#updateSQLXML(int, SQLXML)}.
	 */
	public void updateSQLXML (int column_index, SQLXML value) throws SQLException
	{
		rs.updateSQLXML (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateSQLXML(String, SQLXML)}.
	 */
	public void updateSQLXML (String column_label, SQLXML value) throws SQLException
	{
		rs.updateSQLXML (column_label, value);
	}

	/**
	 * See {@link ResultSet#getNString(int)}.
	 */
	public String getNString (int column_index) throws SQLException
	{
		return rs.getNString (column_index);
	}

	/**
	 * See {@link ResultSet#getNString(String)}.
	 */
	public String getNString (String column_label) throws SQLException
	{
		return rs.getNString (column_label);
	}

	/**
	 * See {@link ResultSet#getNCharacterStream(int)}.
	 */
	public Reader getNCharacterStream (int column_index) throws SQLException
	{
		return rs.getNCharacterStream (column_index);
	}

	/**
	 * See {@link ResultSet#getNCharacterStream(String)}.
	 */
	public Reader getNCharacterStream (String column_label) throws SQLException
	{
		return rs.getNCharacterStream (column_label);
	}

	/**
	 * See {@link ResultSet#updateNCharacterStream(int, Reader, long)}.
	 */
	public void updateNCharacterStream (int column_index, Reader value, long length) throws SQLException
	{
		rs.updateNCharacterStream (column_index, value, length);
	}

	/**
	 * See {@link ResultSet#updateNCharacterStream(String, Reader, long)}.
	 */
	public void updateNCharacterStream (String column_label, Reader value, long length) throws SQLException
	{
		rs.updateNCharacterStream (column_label, value, length);
	}

	/**
	 * See {@link ResultSet#updateAsciiStream(int, InputStream, long)}.
	 */
	public void updateAsciiStream (int column_index, InputStream value, long length) throws SQLException
	{
		rs.updateAsciiStream (column_index, value, length);
	}

	/**
	 * See {@link ResultSet#updateBinaryStream(int, InputStream, long)}.
	 */
	public void updateBinaryStream (int column_index, InputStream value, long length) throws SQLException
	{
		rs.updateBinaryStream (column_index, value, length);
	}

	/**
	 * See {@link ResultSet#updateCharacterStream(int, Reader, long)}.
	 */
	public void updateCharacterStream (int column_index, Reader value, long length) throws SQLException
	{
		rs.updateCharacterStream (column_index, value, length);
	}

	/**
	 * See {@link ResultSet#updateAsciiStream(String, InputStream, long)}.
	 */
	public void updateAsciiStream (String column_label, InputStream value, long length) throws SQLException
	{
		rs.updateAsciiStream (column_label, value, length);
	}

	/**
	 * See {@link ResultSet#updateBinaryStream(String, InputStream, long)}.
	 */
	public void updateBinaryStream (String column_label, InputStream value, long length) throws SQLException
	{
		rs.updateBinaryStream (column_label, value, length);
	}

	/**
	 * See {@link ResultSet#updateCharacterStream(String, Reader, long)}.
	 */
	public void updateCharacterStream (String column_label, Reader value, long length) throws SQLException
	{
		rs.updateCharacterStream (column_label, value, length);
	}

	/**
	 * See {@link ResultSet#updateBlob(int, InputStream, long)}.
	 */
	public void updateBlob (int column_index, InputStream value, long length) throws SQLException
	{
		rs.updateBlob (column_index, value, length);
	}

	/**
	 * See {@link ResultSet#updateBlob(String, InputStream, long)}.
	 */
	public void updateBlob (String column_label, InputStream value, long length) throws SQLException
	{
		rs.updateBlob (column_label, value, length);
	}

	/**
	 * See {@link ResultSet#updateClob(int, Reader, long)}.
	 */
	public void updateClob (int column_index, Reader value, long length) throws SQLException
	{
		rs.updateClob (column_index, value, length);
	}

	/**
	 * See {@link ResultSet#updateClob(String, Reader, long)}.
	 */
	public void updateClob (String column_label, Reader value, long length) throws SQLException
	{
		rs.updateClob (column_label, value, length);
	}

	/**
	 * See {@link ResultSet#updateNClob(int, Reader, long)}.
	 */
	public void updateNClob (int column_index, Reader value, long length) throws SQLException
	{
		rs.updateNClob (column_index, value, length);
	}

	/**
	 * See {@link ResultSet#updateNClob(String, Reader, long)}.
	 */
	public void updateNClob (String column_label, Reader value, long length) throws SQLException
	{
		rs.updateNClob (column_label, value, length);
	}

	/**
	 * See {@link ResultSet#updateNCharacterStream(int, Reader)}.
	 */
	public void updateNCharacterStream (int column_index, Reader value) throws SQLException
	{
		rs.updateNCharacterStream (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateNCharacterStream(String, Reader)}.
	 */
	public void updateNCharacterStream (String column_label, Reader value) throws SQLException
	{
		rs.updateNCharacterStream (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateAsciiStream(int, InputStream)}.
	 */
	public void updateAsciiStream (int column_index, InputStream value) throws SQLException
	{
		rs.updateAsciiStream (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateBinaryStream(int, InputStream)}.
	 */
	public void updateBinaryStream (int column_index, InputStream value) throws SQLException
	{
		rs.updateBinaryStream (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateCharacterStream(int, Reader)}.
	 */
	public void updateCharacterStream (int column_index, Reader value) throws SQLException
	{
		rs.updateCharacterStream (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateAsciiStream(String, InputStream)}.
	 */
	public void updateAsciiStream (String column_label, InputStream value) throws SQLException
	{
		rs.updateAsciiStream (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateBinaryStream(String, InputStream)}.
	 */
	public void updateBinaryStream (String column_label, InputStream value) throws SQLException
	{
		rs.updateBinaryStream (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateCharacterStream(String, Reader)}.
	 */
	public void updateCharacterStream (String column_label, Reader value) throws SQLException
	{
		rs.updateCharacterStream (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateBlob(int, InputStream)}.
	 */
	public void updateBlob (int column_index, InputStream value) throws SQLException
	{
		rs.updateBlob (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateBlob(String, InputStream)}.
	 */
	public void updateBlob (String column_label, InputStream value) throws SQLException
	{
		rs.updateBlob (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateClob(int, Reader)}.
	 */
	public void updateClob (int column_index, Reader value) throws SQLException
	{
		rs.updateClob (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateClob(String, Reader)}.
	 */
	public void updateClob (String column_label, Reader value) throws SQLException
	{
		rs.updateClob (column_label, value);
	}

	/**
	 * See {@link ResultSet#updateNClob(int, Reader)}.
	 */
	public void updateNClob (int column_index, Reader value) throws SQLException
	{
		rs.updateNClob (column_index, value);
	}

	/**
	 * See {@link ResultSet#updateNClob(String, Reader)}.
	 */
	public void updateNClob (String column_label, Reader value) throws SQLException
	{
		rs.updateNClob (column_label, value);
	}

	/**
	 * See {@link ResultSet#getObject(int, Class)}.
	 */
	public <T> T getObject (int column_index, Class<T> type) throws SQLException
	{
		// The typed getObject overloads are separate from the untyped ones. A subclass changing
		// getObject(int) does not affect this path.
		return rs.getObject (column_index, type);
	}

	/**
	 * See {@link ResultSet#getObject(String, Class)}.
	 */
	public <T> T getObject (String column_label, Class<T> type) throws SQLException
	{
		return rs.getObject (column_label, type);
	}

	/**
	 * See {@link ResultSet#updateObject(int, Object, SQLType, int)}.
	 */
	public void updateObject (int column_index, Object value, SQLType target_sql_type, int scale_or_length) throws SQLException
	{
		// The SQLType update overloads are separate from the int-typed ones and are passed through
		// as is.
		rs.updateObject (column_index, value, target_sql_type, scale_or_length);
	}

	/**
	 * See {@link ResultSet#updateObject(String, Object, SQLType, int)}.
	 */
	public void updateObject (String column_label, Object value, SQLType target_sql_type, int scale_or_length) throws SQLException
	{
		rs.updateObject (column_label, value, target_sql_type, scale_or_length);
	}

	/**
	 * See {@link ResultSet#updateObject(int, Object, SQLType)}.
	 */
	public void updateObject (int column_index, Object value, SQLType target_sql_type) throws SQLException
	{
		rs.updateObject (column_index, value, target_sql_type);
	}

	/**
	 * See {@link ResultSet#updateObject(String, Object, SQLType)}.
	 */
	public void updateObject (String column_label, Object value, SQLType target_sql_type) throws SQLException
	{
		rs.updateObject (column_label, value, target_sql_type);
	}

	/**
	 * See {@link java.sql.Wrapper#unwrap(Class)}.
	 */
	public <T> T unwrap (Class<T> iface) throws SQLException
	{
		// The call is delegated as is, so this proxy never returns itself. Asking for
		// TransparentResultSetProxy gets whatever the wrapped result set answers.
		return rs.unwrap (iface);
	}

	/**
	 * See {@link java.sql.Wrapper#isWrapperFor(Class)}.
	 */
	public boolean isWrapperFor (Class<?> iface) throws SQLException
	{
		// The answer about this proxy's own type comes from the wrapped result set, not from this
		// class.
		return rs.isWrapperFor (iface);
	}
}
