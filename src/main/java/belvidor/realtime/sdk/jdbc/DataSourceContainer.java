/*
 * Holds one JDBC DataSource with the services built around it: an optional connection pool
 * switched by a system property, a driver strategy chosen from the concrete DataSource class, and
 * a platform and exception handler that are resolved lazily. Connections come from the pool when
 * one exists, or straight from the DataSource, with one retry for DB2 security-provider failures.
 * Callers pair each getConnection with commitConnection or rollbackConnection and then
 * returnConnection, and these keep the perfmon counters in step. setJdbcPerfMonInstance must be
 * called before these methods run, because the non-pooled, commit and rollback paths use the
 * perfmon instance directly.
 */
package belvidor.realtime.sdk.jdbc;

import com.ibm.db2.jcc.DB2SimpleDataSource;
import com.jnetdirect.jsql.JSQLDataSource;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import iaik.security.provider.IAIK;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

import belvidor.realtime.sdk.env.Shell;

public class DataSourceContainer
{

    private  String                    application_name  = null;
    private  String                    datasource_name   = null;
    /**
     * The wrapped DataSource; its runtime class decides both the driver strategy and whether the
     * DB2 provider retry in getConnection applies.
     */
    private  DataSource                datasource        = null;
    private  ADriverStrategy           driver_strategy   = null;
    /**
     * Null when pooling is disabled. It is assigned only in the constructor, and hasConnectionPool
     * tests it, so every pool-or-direct branch below follows that one decision.
     */
    private  ConnectionPool            connection_pool   = null;
    private  SQLExceptionHandler       sql_exception_handler  = null;
    /**
     * Cached after the first successful lookup in getDatabasePlatform; it stays null if the
     * product name matches no known platform.
     */
    private  JdbcManager.DatabasePlatform  database_platform = null;
    /**
     * Null until setJdbcPerfMonInstance is called.
     */
    private  IJdbcPerfMonInstance perfmon_instance = null;


    public DataSourceContainer( String application_name , String datasource_name , DataSource datasource  ) throws SQLException
    {
        this.application_name  = application_name;
        this.datasource_name    = datasource_name;
        this.datasource         = datasource;

        // The pool is built from the same DataSource before the driver strategy; a disabled pool
        // leaves connection_pool null, and every later call then goes straight to the DataSource.
        boolean connection_pool_enabled = getDefaultConnectionPoolEnabled();
        if( connection_pool_enabled )
        {
            this.connection_pool = new ConnectionPool( this.datasource );
        }

        // Must run before setApplicationName below, which dereferences driver_strategy; an
        // unsupported DataSource class throws here and the container is never built.
        setDriverStrategy();

        try
        {
            this.driver_strategy.setApplicationName( application_name );
        }
        catch( NamingException e )
        {
            // Failure to set the application name is ignored.
        }

        try
        {
            // The driver log writer is attached only when the shell returns a debug stream for
            // this key; a null stream leaves the DataSource's writer as it was.
            PrintStream print_stream = Shell.getDebugStream( "belvidor.jdbc.driver.logwriter" );
            if (print_stream != null)
            {
                this.datasource.setLogWriter( new PrintWriter( print_stream ) );
            }
        }
        catch (IOException e)
        {
            // The IOException is kept as the cause, so the constructor still declares only
            // SQLException.
            throw (SQLException) new SQLException( "Unable to set datasource log writer." ).initCause( e );
        }
    }

    //--------------------------------------------------------------------------
    public Connection getConnection() throws SQLException
    {
        // Null credentials select the no-argument DataSource.getConnection on the direct path.
        return( getConnection( null , null ) );
    }

    
   
    //--------------------------------------------------------------------------
    /**
     * Returns an instance of the driver strategy for the chosen platform.
     * 
     * @return 
     *      Instance of the driver strategy for the chosen platform.
     */
    public ADriverStrategy getDriverStrategy()
    {
        return this.driver_strategy;
    }

    //--------------------------------------------------------------------------
    public Connection getConnection( String username , String password ) throws SQLException
    {
        // One retry allows at most two attempts in total, as traced in the loop below.
        int retry_count = 1;

        // Return a new JDBC connection.
        return getConnection( username , password , retry_count);
    }

    //--------------------------------------------------------------------------
    private Connection getConnection( String username , String password , int retry_count) throws SQLException
    {
         SQLException exception = null ;
         // The loop has no bound and ends only by returning a connection or throwing. Trace with
         // retry_count 1: attempt 1 fails with a DB2 algorithm error, the provider is
         // re-registered, and 1 > 1 is false, so the loop runs again. Attempt 2 fails the same
         // way, 2 > 1 holds, and the exception is thrown. Any other SQLException is thrown on the
         // first attempt.
         for( int i = 1 ; ; i++ )
         {
             try
             {
                 if (hasConnectionPool())
                 {
                     return( connection_pool.getConnection( username , password ) );
                 }
                 else
                 {
                     // The active-connection counter rises before the DataSource is asked;
                     // returnConnection lowers it on the non-pooled path.
                     this.perfmon_instance.incrementActiveConnections();

                     // A null username takes the overload without credentials, and the password is
                     // then ignored.
                     if( username == null )
                     {
                         return( datasource.getConnection() );
                     }
                     else
                     {
                         return( datasource.getConnection( username , password ) );
                     }
                 }
             }
             catch( SQLException e )
             {
                 exception = e ;
                 Throwable cause = e.getCause();
                 // The test is on the cause, not on the SQLException itself. A retry happens only
                 // for a DB2SimpleDataSource whose failure came from
                 // InvalidAlgorithmParameterException or NoSuchAlgorithmException.
                 if( ( cause instanceof InvalidAlgorithmParameterException || cause instanceof NoSuchAlgorithmException ) && datasource instanceof DB2SimpleDataSource )
                 {
                         // Re-register the IAIK provider at the highest priority and retry.
                         Security.removeProvider(IAIK.getInstance().getName());
                         // Position 1 puts this provider ahead of all others, so algorithm lookups
                         // on the next attempt resolve against it first.
                         Security.insertProviderAt(new IAIK(), 1);
                 }
                 else
                 {
                     throw exception ;
                 }
                 if( i > retry_count )
                 {
                     throw exception ;
                 }
             }
         }
    }

    //--------------------------------------------------------------------------
    public void commitConnection( Connection cn ) throws SQLException
    {
        cn.commit();
         // The commit counter is bumped only after commit returns, so a commit that fails is not
         // counted.
         this.perfmon_instance.updateConnectionCommits();
    }

    //--------------------------------------------------------------------------
    public void rollbackConnection( Connection cn ) throws SQLException
    {
        // A null connection skips the rollback but is still counted as a rollback;
        // getDatabasePlatform can pass null here when getConnection itself threw.
        if (cn != null)
        {
            cn.rollback();
        }
        this.perfmon_instance.updateConnectionRollbacks();
    }


    //--------------------------------------------------------------------------
    public void returnConnection( Connection cn , Connection dsc_cn ) throws SQLException
    {
        // Defaults to reusable, so the pool may hand the connection out again.
        returnConnection( cn , dsc_cn , true );
    }


    //--------------------------------------------------------------------------
    public void returnConnection( Connection cn , Connection dsc_cn , boolean reusable ) throws SQLException
    {

        // First close the connection (if this was not previously done)
        if (cn != null)
        {
            cn.close();
        }

        // Only dsc_cn reaches the pool, while cn is only closed; getDatabasePlatform passes the
        // same connection as both.
        if (hasConnectionPool())
        {
            // Return the datasource connection to the connection pool.
            connection_pool.returnConnection( dsc_cn , reusable );
        }
        else
        {
            // Without a pool this mirrors the increment in getConnection, and dsc_cn is not used.
            this.perfmon_instance.decrementActiveConnections();
        }
    }

    /**
     * Flushes all connections for this datasource
     * @throws SQLException
     */
    public void flushConnections() throws SQLException
    {
        // Without a pool there is nothing held here to flush, so the call does nothing.
        if( hasConnectionPool() )
        {
            connection_pool.flush();
        }
    }

    /**
     * Returns the name of the database, as provided by the driver strategy.
     *
     * @return Database name.
     */
    public String getDatabase()
    {
        return driver_strategy.getDatabase();
    }

    /**
     * Returns the database schema, as provided by the driver strategy.
     *
     * @return Database schema.
     */
    public String getSchema()
    {
        return driver_strategy.getSchema();
    }

    /**
     * Returns the username, as provided by the driver strategy.
     *
     * @return Username.
     */
    public String getUsername()
    {
        return driver_strategy.getUsername();
    }

    /**
     * Returns the password, as provided by the driver strategy.
     *
     * @return password.
     */
    public String getPassword()
    {
        return driver_strategy.getPassword();
    }

    /**
     * Returns the server name, as provided by the driver strategy.
     *
     * @return Server name.
     */
    public String getServer()
    {
        return driver_strategy.getServer();
    }

    /**
     * Like the other getters above, this delegates to the driver strategy chosen in the
     * constructor.
     */
    public String getPort()
    {
        return driver_strategy.getPort();
    }

    /**
     * Provides the database platform for the datasource. This is actually obtained
     * from the server during the course of running this function.
     * @return Database Platform .
     * @throws SQLException
     */
    public JdbcManager.DatabasePlatform getDatabasePlatform() throws SQLException
    {
        return getDatabasePlatform( null , null ) ;
    }

    /**
     * The credentials matter only until a platform is cached; after that they are ignored. The
     * null check outside the lock lets later callers skip it, and the check is repeated inside the
     * lock so that only one thread queries the server.
     */
    public JdbcManager.DatabasePlatform getDatabasePlatform( String username , String password ) throws SQLException
    {
        if (database_platform != null)
        {
            return database_platform;
        }
        synchronized (this)
        {
            if (database_platform == null)
            {

                Connection cn = null;
                try
                {
                    cn = getConnection( username, password );
                    // The lowercased product name is matched by substring, and "sql server" is
                    // tested first. For example, a name containing both "db2" and "as/400" gives
                    // DB2400, and one with "db2" alone gives DB2LUW. A name that matches none of
                    // the tests leaves the field null, so the next call opens a connection and
                    // asks again.
                    String database_product_name = cn.getMetaData().getDatabaseProductName().toLowerCase();
                    if( database_product_name.indexOf( "sql server" ) != -1 )
                    {
                        database_platform = JdbcManager.DatabasePlatform.SQL_SERVER;
                    }
                    else if( database_product_name.indexOf( "db2" ) != -1 )
                    {
                        if( database_product_name.indexOf( "as/400" ) != -1 )
                        {
                            database_platform = JdbcManager.DatabasePlatform.DB2400;
                        }
                        else
                        {
                            database_platform = JdbcManager.DatabasePlatform.DB2LUW;
                        }
                    }
                    else if( database_product_name.indexOf( "oracle" ) != -1 )
                    {
                        database_platform = JdbcManager.DatabasePlatform.ORACLE;
                    }
                    // The metadata read is committed so the connection goes back with no open
                    // transaction.
                    commitConnection( cn );
                }
                catch( SQLException e )
                {
                    // Rollback runs before the rethrow, and the finally block still returns the
                    // connection.
                    rollbackConnection( cn );
                    throw e;
                }
                finally
                {
                    // Runs on success and on failure, so a connection taken here is released on
                    // every path.
                    returnConnection( cn , cn );
                }
            }
        }
        return database_platform;
    }

    /**
     * Returns the SQL exception handler for the platform in use.
     * 
     * @return
     *      A Configured SQL exception handler.
     */
    public SQLExceptionHandler getSQLExceptionHandler() throws SQLException
    {
        // Same double-checked pattern as getDatabasePlatform. The nested getDatabasePlatform call
        // takes the same monitor, which Java allows because the lock is reentrant; if it throws a
        // SQLException, the handler stays unset.
        if (sql_exception_handler != null)
        {
            return sql_exception_handler;
        }
        synchronized (this)
        {
            if (sql_exception_handler == null)
            {
                // Both DB2 platforms get the DB2-specific handler. Every other platform gets the
                // base handler, including an unrecognised one (null), and that choice is cached.
                if( JdbcManager.DatabasePlatform.DB2400.equals( getDatabasePlatform() ) || JdbcManager.DatabasePlatform.DB2LUW.equals( getDatabasePlatform() ) )
                {
                     sql_exception_handler = new DB2SQLExceptionHandler() ;
                }
                else 
                {
                    sql_exception_handler = new SQLExceptionHandler() ;
                }
            }
        }
        return sql_exception_handler;
    }

    /**
     * Returns the underlying datasource.
     * @return underlying datasource.
     */
    public DataSource getDataSource()
    {
        return datasource;
    }

    // ---------------------------------------------------------------------------
    public String getDataSourceName()
    {
        return datasource_name;
    }

    //--------------------------------------------------------------------------
    public boolean hasConnectionPool()
    {
        return connection_pool!=null ;
    }

    public IJdbcPerfMonInstance getJdbcPerfMonInstance()
    {
         return this.perfmon_instance;
    }

    /**
     * Must be called before any non-pooled connection, commit or rollback. The instance is also
     * pushed into the pool, so both paths report to the same counters.
     */
    public void setJdbcPerfMonInstance( IJdbcPerfMonInstance perfmon_instance )
    {
         this.perfmon_instance = perfmon_instance;

        if(hasConnectionPool())
        {
            this.connection_pool.setJdbcPerfMonInstance( perfmon_instance );
        }
    }

    /**
     * An unset property means enabled. Otherwise only true, yes, on or 1, in any letter case,
     * enable pooling: "YES" enables it, while "false", "0" or any other text disables it.
     */
    private static boolean getDefaultConnectionPoolEnabled()
    {
        String property_value = System.getProperty( "belvidor.jdbc.pooling.connections.enabled" );
        return( property_value == null || // The default is enabled !!!
                property_value.equalsIgnoreCase( "true" ) ||
                property_value.equalsIgnoreCase( "yes" ) ||
                property_value.equalsIgnoreCase( "on" ) ||
                property_value.equalsIgnoreCase( "1" ) );
    }
    
    /**
     * The strategy is picked from the DataSource's runtime class, in the order shown; any other
     * class, including a DataSourceProxy, is rejected with a SQLException.
     */
    private void setDriverStrategy() throws SQLException
    {
        if(datasource instanceof JSQLDataSource)
        {
            driver_strategy = new JSQLConnectDriverStrategy(datasource);
        }
        else if(datasource instanceof DB2SimpleDataSource)
        {
            driver_strategy = new IBMDB2UniversalDriverStrategy(datasource);
        }
        else if(datasource instanceof JtdsDataSource)
        {
            driver_strategy = new JtdsDriverStrategy(datasource);
        }
        else if(datasource instanceof SQLServerDataSource)
        {
            driver_strategy = new MicrosoftDriverStrategy(datasource);
        }
        else
        {
            throw new SQLException("Unsupported database driver strategy.");
        }
    }
    
    /**
     * Counters are registered only when a pool exists; otherwise the key is ignored.
     */
    public void registerCollectionCounters( String key )
    {
        if( hasConnectionPool() )
        {
            connection_pool.registerCollectionCounters( key );
        }
    }
    
    /**
     * Returns the security mechanism for the platform in use.
     * @return
     *      The security mechanism value.
     * 
     */
    public Short getSecurityMechanism()
    {
        return driver_strategy.getSecurityMechanism();
    }

    public Short getEncryptionAglorithm()
    {
        return driver_strategy.getEncryptionAlgorithm();
    }

    /**
     * The Boolean from the strategy is returned as is, so a null result passes through to the
     * caller.
     */
    public Boolean shouldEncryptConnections()
    {
        return driver_strategy.shouldEncryptConnections();
    }

    /**
     * Returns the mac address for the platform in use.
     * @return
     *      Mac address.
     * 
     */
    public String getMACAddress()
    {
        return driver_strategy.getMACAddress();
    }

}
