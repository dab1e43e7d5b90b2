/*
 * Wraps a driver PreparedStatement so that close() drains pending results when
 * SafeConnection.shouldConsumeResults() allows. Every ResultSet it returns is a SafeResultSet, and
 * null values for the index-based typed setters become setNull with a matching java.sql.Types
 * code. Unlike SafeCallableStatement, it has no platform argument and passes every SQL type
 * through unchanged.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

class SafePreparedStatement extends TransparentPreparedStatementProxy {
    /**
     * close() sets this before it closes the wrapped statement, so the wrapper counts as closed
     * even if that close throws.
     */
    private boolean closed = false;

    @Deprecated
    public SafePreparedStatement(PreparedStatement stmt) {
        // Passes a null Connection to the proxy base.
        this(null, stmt);
    }

    public SafePreparedStatement(Connection cn, PreparedStatement stmt) {
        super(cn, stmt);
    }

    @Override
    public void close() throws SQLException {
        if (isClosed()) {
            return;
        }

        // The finally block marks the wrapper closed and closes the wrapped statement even if
        // consuming results throws. That exception still propagates unless super.close() throws
        // its own.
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
        // The local flag is checked first, so a repeated close() returns without consuming results
        // again.
        return closed || super.isClosed();
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        ResultSet rs = super.executeQuery(sql);
        if (rs != null) {
            // Callers get SafeResultSet's guard on next(). A null result from the driver stays
            // null.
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
            // The value -1 signals that there is no update count, so a closed wrapper looks
            // exhausted.
            return -1;
        }

        return super.getUpdateCount();
    }

    @Override
    public void setBytes(int parameter_index, byte[] value) throws SQLException {
        if (value == null) {
            // A null becomes setNull with the matching type; for example, setBytes(3, null)
            // becomes setNull(3, Types.VARBINARY). The setters below follow the same pattern.
            super.setNull(parameter_index, Types.VARBINARY);
        } else {
            super.setBytes(parameter_index, value);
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
    public void setString(int parameter_index, String value) throws SQLException {
        if (value == null) {
            super.setNull(parameter_index, Types.VARCHAR);
        } else {
            super.setString(parameter_index, value);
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
    public void setTimestamp(int parameter_index, Timestamp value) throws SQLException {
        if (value == null) {
            super.setNull(parameter_index, Types.TIMESTAMP);
        } else {
            super.setTimestamp(parameter_index, value);
        }
    }

    @Override
    public void setClob(int parameter_index, Clob value) throws SQLException {
        if (value == null) {
            super.setNull(parameter_index, java.sql.Types.CLOB);
        } else {
            super.setClob(parameter_index, value);
        }
    }

    @Override
    public void setObject(int parameter_index, Object value) throws SQLException {
        if (value == null) {
            super.setNull(parameter_index, java.sql.Types.CLOB);
        } else {
            super.setObject(parameter_index, value);
        }
    }

    @Override
    public void setObject(int parameter_index, Object value, int sql_type) throws SQLException {
        if (value == null) {
            // The caller's sql_type is passed unchanged, with no platform remapping.
            super.setNull(parameter_index, sql_type);
        } else {
            super.setObject(parameter_index, value, sql_type);
        }
    }
}
