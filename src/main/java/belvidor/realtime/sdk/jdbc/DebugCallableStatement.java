/*
 * Wraps a CallableStatement so that each double, long, int, string and timestamp parameter set
 * through it is first printed to a debug stream. A SQLException from any of the three no-argument
 * execute methods has its stack trace printed there before being rethrown. Other calls pass
 * through the parent proxy unchanged.
 */
package belvidor.realtime.sdk.jdbc;

import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class DebugCallableStatement extends TransparentCallableStatementProxy
{
    private PrintStream debug_ps ;

    /**
     * @deprecated
     * Connection should be passed to this constructor.
     */
    @Deprecated
    public DebugCallableStatement( CallableStatement stmt ,  PrintStream debug_ps )
    {
         // The deprecated form gives the parent proxy a null connection.
         this( null , stmt , debug_ps ) ;
    }

    public DebugCallableStatement( Connection cn , CallableStatement stmt , PrintStream debug_ps )
    {
         super( cn , stmt ) ;
         this.debug_ps = debug_ps ;
    }

    @Override
    public boolean execute() throws SQLException
    {
        try
        {
            return super.execute() ;
        }
        catch(SQLException e)
        {
            // The trace is printed and the same exception is rethrown, so callers still receive
            // the original failure.
            e.printStackTrace(debug_ps);
            throw e;
        }
    }

    @Override
    public ResultSet executeQuery() throws SQLException
    {
        try
        {
            return super.executeQuery() ;
        }
        catch(SQLException e)
        {
            e.printStackTrace(debug_ps);
            throw e;
        }
    }

    @Override
    public int executeUpdate() throws SQLException
    {
        try
        {
            return super.executeUpdate() ;
        }
        catch(SQLException e)
        {
            e.printStackTrace(debug_ps);
            throw e;
        }
    }

    @Override
    public void setDouble( int parameter_index, double value ) throws SQLException
    {
        // Each line is tab-indented to sit beneath a prepareCall line printed by DebugConnection.
        // Example: setInt(2, 7) prints a tab followed by setInt(2, 7).
        debug_ps.println( "\tsetDouble(" + parameter_index + ", "+value + ")");
        super.setDouble(parameter_index, value);
    }

    @Override
    public void setLong( int parameter_index, long value ) throws SQLException
    {
        debug_ps.println( "\tsetLong(" + parameter_index + ", "+value + ")");
        super.setLong(parameter_index, value);
    }

    @Override
    public void setInt( int parameter_index, int value ) throws SQLException
    {
        debug_ps.println( "\tsetInt(" + parameter_index + ", "+value + ")");
        super.setInt(parameter_index, value);
    }

    @Override
    public void setString( int parameter_index, String value ) throws SQLException
    {
        // A null value prints without quotes, which keeps it distinct from the four-character
        // string "null", printed inside quotes.
        if(value == null)
        {
            debug_ps.println( "\tsetString(" + parameter_index + ", null)");
        }
        else
        {
            debug_ps.println( "\tsetString(" + parameter_index + ", \""+value + "\")");
        }
        super.setString(parameter_index, value);
    }

    @Override
    public void setTimestamp( int parameter_index, Timestamp value ) throws SQLException
    {
        if(value == null)
        {
            debug_ps.println( "\tsetTimestamp(" + parameter_index + ", null)");
        }
        else
        {
            debug_ps.println( "\tsetTimestamp(" + parameter_index + ", \""+value + "\")");
        }
        super.setTimestamp(parameter_index, value);
    }

}
