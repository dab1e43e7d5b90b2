/*
 * Wraps a driver CallableStatement so that closing it first drains pending results when
 * SafeConnection.shouldConsumeResults() allows, and every ResultSet it hands back is a
 * SafeResultSet. Typed setters turn a null value into setNull with a matching java.sql.Types code
 * instead of passing null to the driver. setNull, registerOutParameter and setBoolean rewrite SQL
 * types for the SQL_SERVER and DB2LUW platforms. After close, getMoreResults and getUpdateCount
 * report an exhausted statement without calling the wrapped one.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

class SafeCallableStatement extends TransparentCallableStatementProxy {
    /**
     * Fixed at construction. Only SQL_SERVER and DB2LUW change behaviour, in setNull,
     * registerOutParameter and setBoolean, and in setClob's and setObject's null paths, which go
     * through this class's setNull.
     */
    private JdbcManager.DatabasePlatform database_platform;
    /**
     * close() sets this before it closes the wrapped statement, so isClosed() reports true even if
     * that close throws.
     */
    private boolean closed;

    @Deprecated
    public SafeCallableStatement(JdbcManager.DatabasePlatform database_platform, CallableStatement stmt) {
        // Passes a null Connection to the proxy base.
        this(null, database_platform, stmt);
    }

    public SafeCallableStatement(Connection cn, JdbcManager.DatabasePlatform database_platform, CallableStatement stmt) {
        super(cn, stmt);
        this.database_platform = database_platform;
        closed = false;
    }

    @Override
    public void close() throws SQLException {
        if (isClosed()) {
            return;
        }

        // The finally block marks the wrapper closed and closes the wrapped statement even when
        // consuming results throws. That exception still propagates unless super.close() throws
        // one of its own.
        try {
            if (SafeConnection.shouldConsumeResults()) {
                JdbcManager.consumeResults(this);
            }
        } finally {
            closed = true;
            super.close();
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        // The local flag is checked first, so a second close() returns at once and does not
        // consume results again.
        return closed || super.isClosed();
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        ResultSet rs = super.executeQuery(sql);
        if (rs != null) {
            // Wrapping gives callers SafeResultSet's rule that next() stays false once it is
            // exhausted. A null from the driver is returned as null.
            rs = new SafeResultSet(rs);
        }

        return rs;
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        ResultSet rs = super.executeQuery();
        if (rs != null) {
            rs = new SafeResultSet(rs);
        }

        return rs;
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        // Once closed, this reports no further results without calling the wrapped statement.
        if (isClosed()) {
            return false;
        }

        return super.getMoreResults();
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        ResultSet rs = super.getResultSet();
        if (rs != null) {
            rs = new SafeResultSet(rs);
        }

        return rs;
    }

    @Override
    public int getUpdateCount() throws SQLException {
        if (isClosed()) {
            // In JDBC, -1 means there is no update count, so a closed wrapper looks exhausted.
            return -1;
        }

        return super.getUpdateCount();
    }

    @Override
    public void setBytes(int parameter_index, byte[] value) throws SQLException {
        // This calls super.setNull directly, so this class's platform remapping is skipped. The
        // typed setters below do the same; none of their types is BOOLEAN, FLOAT or CLOB, so
        // nothing would be remapped anyway.
        if (value == null) {
            super.setNull(parameter_index, Types.VARBINARY);
        } else {
            super.setBytes(parameter_index, value);
        }
    }

    @Override
    public void setBytes(String parameter_name, byte[] value) throws SQLException {
        if (value == null) {
            super.setNull(parameter_name, Types.VARBINARY);
        } else {
            super.setBytes(parameter_name, value);
        }
    }

    @Override
    public void setDate(int parameter_index, Date value) throws SQLException {
        if (value == null) {
            super.setNull(parameter_index, Types.DATE);
        } else {
            super.setDate(parameter_index, value);
        }
    }

    @Override
    public void setDate(String parameter_name, Date value) throws SQLException {
        if (value == null) {
            super.setNull(parameter_name, Types.DATE);
        } else {
            super.setDate(parameter_name, value);
        }
    }

    @Override
    public void setString(int parameter_index, String value) throws SQLException {
        if (value == null) {
            super.setNull(parameter_index, Types.VARCHAR);
        } else {
            super.setString(parameter_index, value);
        }
    }

    @Override
    public void setString(String parameter_name, String value) throws SQLException {
        if (value == null) {
            super.setNull(parameter_name, Types.VARCHAR);
        } else {
            super.setString(parameter_name, value);
        }
    }

    @Override
    public void setTime(int parameter_index, Time value) throws SQLException {
        if (value == null) {
            super.setNull(parameter_index, Types.TIME);
        } else {
            super.setTime(parameter_index, value);
        }
    }

    @Override
    public void setTime(String parameter_name, Time value) throws SQLException {
        if (value == null) {
            super.setNull(parameter_name, Types.TIME);
        } else {
            super.setTime(parameter_name, value);
        }
    }

    @Override
    public void setTimestamp(int parameter_index, Timestamp value) throws SQLException {
        if (value == null) {
            super.setNull(parameter_index, Types.TIMESTAMP);
        } else {
            super.setTimestamp(parameter_index, value);
        }
    }

    @Override
    public void setTimestamp(String parameter_name, Timestamp value) throws SQLException {
        if (value == null) {
            super.setNull(parameter_name, Types.TIMESTAMP);
        } else {
            super.setTimestamp(parameter_name, value);
        }
    }

    @Override
    public void setClob(int parameter_index, Clob value) throws SQLException {
        if (value == null) {
            // Unlike the setters above, this calls this class's own setNull. On SQL_SERVER a null
            // Clob therefore ends in super.setClob(index, null), not in setNull with CLOB.
            setNull(parameter_index, java.sql.Types.CLOB);
        } else {
            super.setClob(parameter_index, value);
        }
    }

    @Override
    public void setObject(int parameter_index, Object value) throws SQLException {
        if (value == null) {
            setNull(parameter_index, java.sql.Types.CLOB);
        } else {
            super.setObject(parameter_index, value);
        }
    }

    @Override
    public void setObject(int parameter_index, Object value, int sql_type) throws SQLException {
        if (value == null) {
            // The caller's sql_type goes through the platform remapping. For example, setObject(1,
            // null, Types.BOOLEAN) on DB2LUW becomes setNull(1, Types.SMALLINT).
            setNull(parameter_index, sql_type);
        } else {
            super.setObject(parameter_index, value, sql_type);
        }
    }

    @Override
    public void setNull(int parameter_index, int sql_type) throws SQLException {
        // On SQL_SERVER, BOOLEAN is sent as BIT. A CLOB null is sent through setClob with a null
        // Clob and returns early, so it never reaches super.setNull.
        if (database_platform == JdbcManager.DatabasePlatform.SQL_SERVER) {
            if (sql_type == Types.BOOLEAN) {
                sql_type = Types.BIT;
            }
            if (sql_type == java.sql.Types.CLOB) {
                super.setClob(parameter_index, (Clob) null);
                return;
            }
        }
        // DB2: map BOOLEAN to SMALLINT and FLOAT to REAL.
        if (database_platform == JdbcManager.DatabasePlatform.DB2LUW) {
            if (sql_type == Types.BOOLEAN) {
                sql_type = Types.SMALLINT;
            }
            if (sql_type == Types.FLOAT) {
                sql_type = Types.REAL;
            }
        }

        super.setNull(parameter_index, sql_type);
    }

    @Override
    public void registerOutParameter(int parameter_index, int sql_type) throws SQLException {
        // Out parameters get the same BOOLEAN and FLOAT remapping as setNull. For example, a
        // BOOLEAN out parameter on SQL_SERVER is registered as BIT. There is no CLOB case here.
        if (database_platform == JdbcManager.DatabasePlatform.SQL_SERVER) {
            if (sql_type == Types.BOOLEAN) {
                sql_type = Types.BIT;
            }
        }
        // DB2: map BOOLEAN to SMALLINT and FLOAT to REAL.
        if (database_platform == JdbcManager.DatabasePlatform.DB2LUW) {
            if (sql_type == Types.BOOLEAN) {
                sql_type = Types.SMALLINT;
            }
            if (sql_type == Types.FLOAT) {
                sql_type = Types.REAL;
            }
        }
        super.registerOutParameter(parameter_index, sql_type);
    }

    @Override
    public void setBoolean(int parameter_index, boolean value) throws SQLException {
        // DB2LUW receives 1 or 0 as a short, which matches the SMALLINT that setNull and
        // registerOutParameter use for BOOLEAN. setShort is not overridden here, so it goes
        // straight to the proxy.
        if (database_platform == JdbcManager.DatabasePlatform.DB2LUW) {
            setShort(parameter_index, value ? (short) 1 : (short) 0);
        } else {
            super.setBoolean(parameter_index, value);
        }
    }
}
