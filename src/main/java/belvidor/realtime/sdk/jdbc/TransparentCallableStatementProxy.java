/*
 * Lets a PreparedStatement be used through the CallableStatement interface, while the superclass
 * handles the PreparedStatement side. Each CallableStatement method here first runs
 * assertIsCallableStatement on the held statement. It then casts the statement and forwards the
 * same arguments, returning whatever the wrapped statement returns. A statement that is not
 * callable is accepted at construction and fails, with an SQLException, only on the first such
 * call. The two setObject overloads that take a parameter name and an int SQL type are the only
 * methods that alter an argument: after a driver check on getConnection(), they can swap a CLOB or
 * NCLOB target for Types.LONGVARCHAR or Types.LONGNVARCHAR.
 */
package belvidor.realtime.sdk.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * Description : Proxy for CallableStatements. Decorator wrapper class that
 * redirects calls to the target statement, which must be a genuine CallableStatement.
 */

public class TransparentCallableStatementProxy extends TransparentPreparedStatementProxy implements CallableStatement
{
    /**
     * Holds the same statement object that was handed to the superclass, typed as
     * PreparedStatement. assertIsCallableStatement tests this field before every cast, so it must
     * stay the object the forwarded calls reach.
     */
    private PreparedStatement stmt;

    /**
     * Delegates with a null connection, so the superclass is given no connection. The named
     * setObject overloads with an int type still consult getConnection() for their driver check.
     */
    @Deprecated
    public TransparentCallableStatementProxy( PreparedStatement stmt )
    {
        this(null, stmt);
    }

    /**
     * Stores stmt both in the superclass and in this class's own field. No type check runs here,
     * so a PreparedStatement that is not callable is accepted; the mismatch surfaces only as an
     * SQLException from the first CallableStatement method.
     */
    public TransparentCallableStatementProxy( Connection cn, PreparedStatement stmt )
    {
        // The superclass receives the connection and statement first, because super must be the
        // first statement in a constructor; the local field is assigned afterwards.
        super(cn, stmt);
        this.stmt = stmt;
    }

    /**
     * Reports on the last OUT value read from the wrapped statement. Every getter here forwards to
     * that same object, so calling getX on this proxy and then wasNull gives the same answer as
     * calling both on the statement directly.
     */
    @Override
    public boolean wasNull() throws SQLException
    {
        // The check comes before the cast on the next line. Without it, a plain PreparedStatement
        // would raise a ClassCastException, and a null field a NullPointerException, instead of an
        // SQLException.
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).wasNull();
    }
    
    /**
     * Index-based getters take the 1-based parameter position used by JDBC. The value can only be
     * read after the statement has run with that parameter registered as OUT.
     */
    @Override
    public byte getByte( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getByte( parameterIndex );
    }

    /**
     * For SQL NULL, primitive getters return the wrapped statement's default (JDBC specifies 0 or
     * false). wasNull is therefore the only way to tell a NULL from a stored zero.
     */
    @Override
    public double getDouble( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getDouble( parameterIndex );
    }

    @Override
    public float getFloat( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getFloat( parameterIndex );
    }

    @Override
    public int getInt( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getInt( parameterIndex );
    }

    @Override
    public long getLong( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getLong( parameterIndex );
    }

    @Override
    public short getShort( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getShort( parameterIndex );
    }

    @Override
    public boolean getBoolean( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getBoolean( parameterIndex );
    }

    /**
     * Returns the wrapped statement's array directly; the proxy makes no copy of its own.
     */
    @Override
    public byte[] getBytes( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getBytes( parameterIndex );
    }

    /**
     * Registration must happen before execution so the driver knows the OUT parameter's type.
     * sqlType is a java.sql.Types code passed through unchanged, with none of the remapping the
     * named setObject overloads apply.
     */
    @Override
    public void registerOutParameter( int parameterIndex, int sqlType ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).registerOutParameter( parameterIndex, sqlType );
    }

    /**
     * The scale is forwarded as given. It matters for NUMERIC and DECIMAL outputs; for example,
     * scale 2 asks for two digits after the decimal point.
     */
    @Override
    public void registerOutParameter( int parameterIndex, int sqlType, int scale ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).registerOutParameter( parameterIndex, sqlType, scale );
    }

    @Override
    public Object getObject( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getObject( parameterIndex );
    }

    /**
     * Returns the OUT value as text from the driver. A SQL NULL comes back as null, so a caller
     * can detect it without wasNull.
     */
    @Override
    public String getString( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getString( parameterIndex );
    }

    /**
     * typeName identifies a user-defined or REF type for the driver. Callers use this variant
     * instead of the scale form for such parameters.
     */
    @Override
    public void registerOutParameter( int paramIndex, int sqlType, String typeName ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).registerOutParameter( paramIndex, sqlType, typeName );
    }

    /**
     * Name-based accessors resolve the parameter by its declared name in the wrapped statement.
     * The proxy does not check whether index and name access are mixed; the driver accepts or
     * rejects that.
     */
    @Override
    public byte getByte( String parameterName ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getByte( parameterName );
    }

    @Override
    public double getDouble( String parameterName ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getDouble( parameterName );
    }

    @Override
    public float getFloat( String parameterName ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getFloat( parameterName );
    }

    @Override
    public int getInt( String parameterName ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getInt( parameterName );
    }

    @Override
    public long getLong( String parameterName ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getLong( parameterName );
    }

    @Override
    public short getShort( String parameterName ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getShort( parameterName );
    }

    @Override
    public boolean getBoolean( String parameterName ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getBoolean( parameterName );
    }

    @Override
    public byte[] getBytes( String parameterName ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getBytes( parameterName );
    }

    /**
     * Named setters bind input values through the CallableStatement interface. Index-based setters
     * are not declared in this class, so they come from the superclass.
     */
    @Override
    public void setByte( String parameterName, byte value ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).setByte( parameterName, value );
    }

    @Override
    public void setDouble( String parameterName, double value ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).setDouble( parameterName, value );
    }

    @Override
    public void setFloat( String parameterName, float value ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).setFloat( parameterName, value );
    }

    @Override
    public void registerOutParameter( String parameterName, int sqlType ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).registerOutParameter( parameterName, sqlType );
    }

    @Override
    public void setInt( String parameterName, int value ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).setInt( parameterName, value );
    }

    /**
     * sqlType is passed on unchanged, unlike in the named setObject overloads with an int type,
     * which may swap it before forwarding.
     */
    @Override
    public void setNull( String parameterName, int sqlType ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).setNull( parameterName, sqlType );
    }

    @Override
    public void registerOutParameter( String parameterName, int sqlType, int scale ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).registerOutParameter( parameterName, sqlType, scale );
    }

    @Override
    public void setLong( String parameterName, long value ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).setLong( parameterName, value );
    }

    @Override
    public void setShort( String parameterName, short value ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).setShort( parameterName, value );
    }

    @Override
    public void setBoolean( String parameterName, boolean value ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).setBoolean( parameterName, value );
    }

    @Override
    public void setBytes( String parameterName, byte[] value ) throws SQLException
    {
        assertIsCallableStatement();
        (( CallableStatement )stmt ).setBytes( parameterName, value );
    }

    @Override
    public BigDecimal getBigDecimal( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getBigDecimal( parameterIndex );
    }

    /**
     * The extra scale argument is handed to the driver, which decides any rounding; the proxy
     * rounds nothing itself.
     */
    @Override
    public BigDecimal getBigDecimal( int parameterIndex, int scale ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getBigDecimal( parameterIndex, scale );
    }

    @Override
    public URL getURL( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getURL( parameterIndex );
    }

    /**
     * In these index getters the parameter named i is still a 1-based parameter position,
     * forwarded as is.
     */
    @Override
    public Array getArray( int i ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getArray( i );
    }

    @Override
    public Blob getBlob( int i ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getBlob( i );
    }

    @Override
    public Clob getClob( int i ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getClob( i );
    }

    /**
     * Without a Calendar, the driver applies its default time zone handling. The Calendar
     * overloads further down forward an explicit zone instead.
     */
    @Override
    public Date getDate( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getDate( parameterIndex );
    }

    @Override
    public Ref getRef( int i ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getRef( i );
    }

    @Override
    public Time getTime( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getTime( parameterIndex );
    }

    @Override
    public Timestamp getTimestamp( int parameterIndex ) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getTimestamp( parameterIndex );
    }

	/**
	 * The int-length stream setters here and the long-length ones further down each forward to the
	 * matching overload on the wrapped statement. The length type the caller chose therefore
	 * reaches the driver unchanged.
	 */
	@Override
	public void setAsciiStream(String parameterName, InputStream inputStream, int length) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setAsciiStream(parameterName, inputStream, length);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream inputStream, int length) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setBinaryStream(parameterName, inputStream, length);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setCharacterStream(parameterName, reader, length);
	}

	@Override
	public Object getObject(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getObject(parameterName);
	}

	/**
	 * No target type is given, so no driver check applies. The driver infers the SQL type from the
	 * value's Java class.
	 */
	@Override
	public void setObject(String parameterName, Object value) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setObject(parameterName, value);
	}

	/**
	 * Chooses the target type in three steps: the driver check on getConnection(), then the CLOB
	 * test, then the NCLOB test, so when both tests pass the CLOB mapping wins. Example: if the
	 * check is true and isStringToClobConversion(value, Types.CLOB) is true, the driver receives
	 * setObject(name, value, Types.LONGVARCHAR), with the value itself unchanged. In every other
	 * case targetSqlType goes through as given.
	 */
	@Override
	public void setObject(String parameterName, Object value, int targetSqlType) throws SQLException {
		// Runs before getConnection() is consulted, so a non-callable statement fails before the
		// driver check happens.
		assertIsCallableStatement();
        // The driver check runs on every call rather than once at construction, so it follows
        // whatever getConnection() returns at call time.
        if (TransparentConnectionProxy.isConnectionUsingMSJDBCDriver(getConnection())) {
            // On the Microsoft JDBC driver, strings bound as CLOB/NCLOB are sent as long (n)varchar
            if (isStringToClobConversion(value, targetSqlType))
                ((CallableStatement) stmt).setObject(parameterName, value, Types.LONGVARCHAR);
            else if (isStringToNClobConversion(value, targetSqlType))
                ((CallableStatement) stmt).setObject(parameterName, value, Types.LONGNVARCHAR);
            else
                ((CallableStatement) stmt).setObject(parameterName, value, targetSqlType);
        } else
            ((CallableStatement) stmt).setObject(parameterName, value, targetSqlType);
	}

    /**
     * Applies the same mapping and test order as the three-argument overload, and forwards scale
     * unchanged in all three branches. Example: with the check true, an NCLOB target that fails
     * the CLOB test but passes isStringToNClobConversion, with scale 0, becomes setObject(name,
     * value, Types.LONGNVARCHAR, 0).
     */
    @Override
    public void setObject(String parameterName, Object value, int targetSqlType, int scale) throws SQLException {
		assertIsCallableStatement();

		// handle the setObject case where the target datatype is CLOB and its a string
        if (TransparentConnectionProxy.isConnectionUsingMSJDBCDriver(getConnection())) {
            if (isStringToClobConversion(value, targetSqlType))
                ((CallableStatement) stmt).setObject(parameterName, value, Types.LONGVARCHAR, scale);
            else if (isStringToNClobConversion(value, targetSqlType))
                ((CallableStatement) stmt).setObject(parameterName, value, Types.LONGNVARCHAR, scale);
            else
                ((CallableStatement) stmt).setObject(parameterName, value, targetSqlType, scale);
        } else
            ((CallableStatement) stmt).setObject(parameterName, value, targetSqlType, scale);
	}

	/**
	 * The raw Map is the type map for custom SQL type mapping. It is passed through without any
	 * check or copy by the proxy.
	 */
	@Override
	public Object getObject(int i, Map type) throws SQLException {
        assertIsCallableStatement();
		return ((CallableStatement) stmt).getObject(i, type);
	}

    /**
     * The conversion to the requested class happens inside the wrapped statement. Any failure
     * comes from the driver, since the proxy performs no cast on the result.
     */
    @Override
    public <T> T getObject(int parameter_index, Class<T> type) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getObject( parameter_index, type );
    }

    @Override
    public <T> T getObject(String parameter_name, Class<T> type) throws SQLException
    {
        assertIsCallableStatement();
        return (( CallableStatement )stmt ).getObject( parameter_name, type );
    }

	@Override
	public String getString(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getString(parameterName);
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).registerOutParameter(parameterName, sqlType, typeName);
	}

	/**
	 * Forwards the name, the SQL type and the typeName to the wrapped statement.
	 */
	@Override
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setNull(parameterName, sqlType, typeName);
	}

	/**
	 * Strings bound here are never remapped. Only the named setObject overloads with an int type
	 * apply the long character type swap.
	 */
	@Override
	public void setString(String parameterName, String value) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setString(parameterName, value);
	}

	@Override
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getBigDecimal(parameterName);
	}

	@Override
	public void setBigDecimal(String parameterName, BigDecimal value) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setBigDecimal(parameterName, value);
	}

	@Override
	public URL getURL(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getURL(parameterName);
	}

	@Override
	public void setURL(String parameterName, URL value) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setURL(parameterName, value);
	}

	@Override
	public Array getArray(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getArray(parameterName);
	}

	@Override
	public Blob getBlob(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getBlob(parameterName);
	}

	@Override
	public Clob getClob(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getClob(parameterName);
	}

	@Override
	public Date getDate(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getDate(parameterName);
	}

	@Override
	public void setDate(String parameterName, Date value) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setDate(parameterName, value);
	}
	
	/**
	 * The Calendar supplies the time zone the driver uses to build the Date. The proxy forwards it
	 * without reading or changing it.
	 */
	@Override
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getDate(parameterIndex, cal);
	}

	@Override
	public Ref getRef(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getRef(parameterName);
	}

	@Override
	public Time getTime(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getTime(parameterName);
	}

	@Override
	public void setTime(String parameterName, Time value) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setTime(parameterName, value);
	}

	@Override
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getTime(parameterIndex, cal);
	}

	@Override
	public Timestamp getTimestamp(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getTimestamp(parameterName);
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp value) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setTimestamp(parameterName, value);
	}

	@Override
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getTimestamp(parameterIndex, cal);
	}

	@Override
	public Object getObject(String parameterName, Map type) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getObject(parameterName, type);
	}

	@Override
	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getDate(parameterName, cal);
	}

	@Override
	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getTime(parameterName, cal);
	}

	/**
	 * These named Calendar overloads mirror the index-based ones above, handing the same Calendar
	 * object to the driver.
	 */
	@Override
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getTimestamp(parameterName, cal);
	}

	@Override
	public void setDate(String parameterName, Date value, Calendar cal) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setDate(parameterName, value, cal);
	}

	@Override
	public void setTime(String parameterName, Time value, Calendar cal) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setTime(parameterName, value, cal);
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp value, Calendar cal) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setTimestamp(parameterName, value, cal);
	}
	
	/**
	 * Whether RowId is supported is up to the driver; whatever exception it throws passes straight
	 * through the proxy.
	 */
	@Override
	public RowId getRowId(int parameterIndex) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getRowId(parameterIndex);
	}

	@Override
	public RowId getRowId(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getRowId(parameterName);
	}

	@Override
	public void setRowId(String parameterName, RowId rowId) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setRowId(parameterName, rowId);
	}

	/**
	 * National character setters such as this one carry data for NCHAR, NVARCHAR and NCLOB
	 * parameters, and are forwarded without the type swap used in setObject.
	 */
	@Override
	public void setNString(String parameterName, String value) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setNString(parameterName, value);
	}

	/**
	 * The length is a long and is forwarded as is; the driver reads up to that many characters
	 * from the reader.
	 */
	@Override
	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setNCharacterStream(parameterName, value, length);
	}

	@Override
	public void setNClob(String parameterName, NClob value) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setNClob(parameterName, value);
	}

	@Override
	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setClob(parameterName, reader, length);
	}

	@Override
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setBlob(parameterName, inputStream, length);
	}

	@Override
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setNClob(parameterName, reader, length);
	}

	/**
	 * Returned LOB objects come straight from the wrapped statement; the proxy does not wrap them.
	 */
	@Override
	public NClob getNClob(int parameterIndex) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getNClob(parameterIndex);
	}

	@Override
	public NClob getNClob(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getNClob(parameterName);
	}

	@Override
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setSQLXML(parameterName, xmlObject);
	}

	@Override
	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getSQLXML(parameterIndex);
	}

	@Override
	public SQLXML getSQLXML(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getSQLXML(parameterName);
	}

	@Override
	public String getNString(int parameterIndex) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getNString(parameterIndex);
	}

	@Override
	public String getNString(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getNString(parameterName);
	}

	@Override
	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getNCharacterStream(parameterIndex);
	}

	@Override
	public Reader getNCharacterStream(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getNCharacterStream(parameterName);
	}

	@Override
	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getCharacterStream(parameterIndex);
	}

	@Override
	public Reader getCharacterStream(String parameterName) throws SQLException {
		assertIsCallableStatement();
		return ((CallableStatement) stmt).getCharacterStream(parameterName);
	}

	/**
	 * Both the Blob-typed and the stream-typed setBlob overloads are forwarded. Java picks the
	 * overload from the argument's static type, and that choice reaches the driver unchanged.
	 */
	@Override
	public void setBlob(String parameterName, Blob blob) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setBlob(parameterName, blob);
	}

	@Override
	public void setClob(String parameterName, Clob clob) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setClob(parameterName, clob);
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream inputStream, long length) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setAsciiStream(parameterName, inputStream, length);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream inputStream, long length) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setBinaryStream(parameterName, inputStream, length);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setCharacterStream(parameterName, reader, length);
	}

	/**
	 * Length-less stream setters let the driver read until end of stream. Under JDBC the stream is
	 * read when the statement executes, so it must stay open until then.
	 */
	@Override
	public void setAsciiStream(String parameterName, InputStream inputStream) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setAsciiStream(parameterName, inputStream);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream inputStream) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setBinaryStream(parameterName, inputStream);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setCharacterStream(parameterName, reader);
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setNCharacterStream(parameterName, value);
	}

	@Override
	public void setClob(String parameterName, Reader reader) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setClob(parameterName, reader);
	}

	@Override
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setBlob(parameterName, inputStream);
	}

	@Override
	public void setNClob(String parameterName, Reader reader) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setNClob(parameterName, reader);
	}

	/**
	 * The SQLType overloads skip the driver check done by the int overloads above, so a CLOB
	 * target here is forwarded as given.
	 */
	@Override
	public void setObject(String parameterName, Object value, SQLType targetSqlType, int scaleOrLength) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setObject(parameterName, value, targetSqlType, scaleOrLength);
	}

	@Override
	public void setObject(String parameterName, Object value, SQLType targetSqlType) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).setObject(parameterName, value, targetSqlType);
	}

	/**
	 * These overloads register OUT parameters through the java.sql.SQLType interface instead of an
	 * int code. Whether the driver supports them is up to the wrapped statement.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, SQLType sqlType) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).registerOutParameter(parameterIndex, sqlType);
	}

	@Override
	public void registerOutParameter(int parameterIndex, SQLType sqlType, int scale) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).registerOutParameter(parameterIndex, sqlType, scale);
	}

	@Override
	public void registerOutParameter(int parameterIndex, SQLType sqlType, String typeName) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).registerOutParameter(parameterIndex, sqlType, typeName);
	}

	@Override
	public void registerOutParameter(String parameterName, SQLType sqlType) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).registerOutParameter(parameterName, sqlType);
	}

	@Override
	public void registerOutParameter(String parameterName, SQLType sqlType, int scale) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).registerOutParameter(parameterName, sqlType, scale);
	}

	@Override
	public void registerOutParameter(String parameterName, SQLType sqlType, String typeName) throws SQLException {
		assertIsCallableStatement();
		((CallableStatement) stmt).registerOutParameter(parameterName, sqlType, typeName);
	}

	/**
	 * Guards every CallableStatement method in this class. instanceof is false both for a
	 * non-callable PreparedStatement and for a null field, so both cases throw the same
	 * SQLException instead of failing in the cast that follows.
	 */
	private void assertIsCallableStatement() throws SQLException {
		if (!(stmt instanceof CallableStatement)) {
			throw new SQLException(
					"This method is applicable only to genuine CallableStatements.");
		}
	}
	
}
