package belvidor.realtime.sdk.jdbc;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Provides a debug database prepared statement that debugs as statements are being
 * executed.
 * 
 */
class DebugPreparedStatement extends TransparentPreparedStatementProxy {
    private PrintStream debug_ps;
    

    /**
     * This constructor has been deprecated, use 
     * {@link #DebugPreparedStatement(Connection, PreparedStatement, PrintStream)} instead.
     * 
     * @param stmt The statement to place into debug.
     * @param debug_ps The print stream to debug to; usually System.out or System.err.
     */
    @Deprecated
    public DebugPreparedStatement(PreparedStatement stmt, PrintStream debug_ps) {
        // Passes a null connection, so the proxy is built without a parent connection.
        this(null, stmt, debug_ps);
    }

    /**
     * Create a debug statement from a {@link PreparedStatement} along with the statement's parent 
     * connection. 
     * 
     * @param cn the parent {@link Connection} of the {@link PreparedStatement}; this may be null.
     * @param stmt the {@link PreparedStatement} to debug.
     * @param debug_ps the {@link PrintStream} object to use for debugging; use 
     *      System.out or System.err to choose where to print the debug information.
     */
    public DebugPreparedStatement (Connection cn, PreparedStatement stmt, PrintStream debug_ps) {
        super(cn, stmt);
        this.debug_ps = debug_ps;
    }

    
    /**
     * Failures print their stack trace to the debug stream and are then rethrown unchanged, so
     * callers still see the original exception.
     */
    public boolean execute() throws SQLException {
        try {
            return super.execute();
        } catch (SQLException e) {
            e.printStackTrace(debug_ps);
            throw e;
        }
    }


    public ResultSet executeQuery() throws SQLException {
        try {
            return super.executeQuery();
        } catch (SQLException e) {
            e.printStackTrace(debug_ps);
            throw e;
        }
    }

    
    public int executeUpdate() throws SQLException {
        try {
            return super.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace(debug_ps);
            throw e;
        }
    }

    
    /**
     * Each setter logs the call before delegating, so a parameter that the driver rejects still
     * appears in the debug output.
     */
    public void setDouble(int parameterIndex, double x) throws SQLException {
        debug_ps.println("\tsetDouble(" + parameterIndex + ", " + x + ")");
        super.setDouble(parameterIndex, x);
    }

    
    public void setLong(int parameterIndex, long x) throws SQLException {
        debug_ps.println("\tsetLong(" + parameterIndex + ", " + x + ")");
        super.setLong(parameterIndex, x);
    }
    
    
    public void setInt(int parameterIndex, int x) throws SQLException {
        debug_ps.println("\tsetInt(" + parameterIndex + ", " + x + ")");
        super.setInt(parameterIndex, x);
    }

    
    public void setString(int parameterIndex, String x) throws SQLException {
        // A null value is printed bare, and other values are quoted, so a null stays distinct from
        // the text "null".
        if (x == null) {
            debug_ps.println("\tsetString(" + parameterIndex + ", null)");
        } else {
            debug_ps.println("\tsetString(" + parameterIndex + ", \"" + x + "\")");
        }
        super.setString(parameterIndex, x);
    }
    

    /**
     * Timestamps are quoted the same way as strings; a null is printed bare.
     */
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        if (x == null) {
            debug_ps.println("\tsetTimestamp(" + parameterIndex + ", null)");
        } else {
            debug_ps.println("\tsetTimestamp(" + parameterIndex + ", \"" + x + "\")");
        }
        super.setTimestamp(parameterIndex, x);
    }
    
}
