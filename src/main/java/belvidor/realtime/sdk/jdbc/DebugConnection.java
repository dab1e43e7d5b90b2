/*
 * Wraps a Connection so that each statement it creates is itself a debug wrapper writing to the
 * same stream. createStatement yields a DebugStatement, each prepareCall overload a
 * DebugCallableStatement, and each prepareStatement overload a DebugPreparedStatement. Only the
 * single-argument prepareCall and prepareStatement also print the SQL text together with a caller
 * stack frame. Each wrapper is built with this debug connection as its owner rather than the
 * underlying one.
 */
package belvidor.realtime.sdk.jdbc;

import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;

class DebugConnection extends TransparentConnectionProxy
{
    /**
     * Names of classes passed to JdbcManager.getFirstElementOutsideClassSet, so that frames from
     * these classes are passed over when choosing the frame to print. The set is static and raw,
     * and is filled once by the instance initializer of an anonymous HashSet subclass.
     */
    private static HashSet class_exclusion_set = new HashSet()
    {{
        add( JdbcManager.class.getName() ) ;
        add( DebugConnection.class.getName()    ) ;
        add( ProfilingConnection.class.getName()  ) ;
        add( TransparentConnectionProxy.class.getName()  ) ;
    }};

    private PrintStream debug_ps ;

    public DebugConnection( Connection cn , PrintStream debug_ps )
    {
        super( cn ) ;
        this.debug_ps = debug_ps ;
    }

    @Override
    public Statement createStatement() throws SQLException
    {
        // Plain statements are wrapped too, but nothing is printed here because there is no SQL
        // text yet.
        return new DebugStatement( this , super.createStatement() , debug_ps ) ;
    }

    @Override
    public CallableStatement prepareCall( String sql ,
            int result_set_type ,
            int result_set_concurrency ,
            int result_set_holdability )
       throws SQLException
    {
        // The overloads that take result-set options wrap the statement without printing the SQL
        // or the caller frame.
        return new DebugCallableStatement( this ,
                                           super.prepareCall( sql ,
                                                              result_set_type , 
                                                              result_set_concurrency , 
                                                              result_set_holdability ) ,
                                           debug_ps ) ;
    }

    @Override
    public CallableStatement prepareCall( String sql , 
            int result_set_type ,
            int result_set_concurrency )
       throws SQLException
    {
        return new DebugCallableStatement( this ,
                                           super.prepareCall( sql ,
                                                              result_set_type ,
                                                              result_set_concurrency ) ,
                                           debug_ps ) ;
    }

    @Override
    public CallableStatement prepareCall( String sql ) throws SQLException
    {
        // The SQL and caller location are printed before the driver prepares the call, so the line
        // appears even if preparing fails.
        debug_ps.println( "prepareCall(\"" + sql + "\") at " + getTopOfStack() ) ;
        return new DebugCallableStatement( this , super.prepareCall( sql ) , debug_ps ) ;
    }

    @Override
    public PreparedStatement prepareStatement( String sql ,
            int result_set_type ,
            int result_set_concurrency ,
            int result_set_holdability )
       throws SQLException
    {
        return new DebugPreparedStatement( this ,
                                           super.prepareStatement( sql ,
                                                                   result_set_type ,
                                                                   result_set_concurrency ,
                                                                   result_set_holdability ) ,
                                           debug_ps ) ;
    }

    @Override
    public PreparedStatement prepareStatement( String sql , 
            int result_set_type , 
            int result_set_concurrency )
       throws SQLException
    {
        return new DebugPreparedStatement( this ,
                                           super.prepareStatement( sql ,
                                                                   result_set_type ,
                                                                   result_set_concurrency ) ,
                                           debug_ps ) ;
    }
                                                                    
    @Override
    public PreparedStatement prepareStatement( String sql ,
                                               int auto_generated_keys )
       throws SQLException
    {
        // This overload returns a wrapped statement, so its parameters and failures are
        // logged.
        return new DebugPreparedStatement( this ,
                                           super.prepareStatement( sql , auto_generated_keys ) ,
                                           debug_ps ) ;
    }

    @Override
    public PreparedStatement prepareStatement( String sql , int[] column_indexes ) throws SQLException
    {
        return new DebugPreparedStatement( this ,
                                           super.prepareStatement( sql , column_indexes ) ,
                                           debug_ps ) ;
    }

    @Override
    public PreparedStatement prepareStatement( String sql , String[] column_names ) throws SQLException
    {
        return new DebugPreparedStatement( this ,
                                           super.prepareStatement( sql , column_names ) ,
                                           debug_ps ) ;
    }

    @Override
    public PreparedStatement prepareStatement( String sql ) throws SQLException
    {
        // As with prepareCall(sql), this line is written before the driver prepares the statement,
        // so it shows even when preparing throws.
        debug_ps.println( "prepareStatement(\"" + sql + "\") at " + getTopOfStack() ) ;
        return new DebugPreparedStatement( this , super.prepareStatement( sql ) , debug_ps ) ;
    }

    private static StackTraceElement getTopOfStack()
    {
        // A new Exception is created only to capture the current stack and is never thrown.
        return JdbcManager.getFirstElementOutsideClassSet( new Exception() , class_exclusion_set ) ;
    }
   
}
