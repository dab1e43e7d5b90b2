package belvidor.realtime.sdk.jdbc;

import com.ibm.db2.jcc.DB2SimpleDataSource;
import com.jnetdirect.jsql.JSQLDataSource;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import javax.sql.DataSource;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

/**
 * Static factory for the supported driver DataSources. JDBC_MAX_CONNECTIONS is applied only to
 * JSQL DataSources here; the other limits are declared but not read in this class.
 */
public class DataSourceFactory
{
    private static final int JDBC_INITIAL_CONNECTIONS = 20;
    private static final int JDBC_MIN_CONNECTIONS     = 1;
    private static final int JDBC_MAX_CONNECTIONS     = 100;
    private static final int JDBC_MAX_STATEMENTS      = 100;

    public static final String  DATASOURCE_SECURITY_MECHANISM = "install.datasource.security_mechanism";

    private DataSourceFactory()
    {
    }


    //--------------------------------------------------------------------------
    /**
     * Returns a preferred database specific DataSource. 
     * (A Microsoft SQL Server DataSource with integrated security is used when
     * no username is given, otherwise a jTDS DataSource.)
     * 
     * @param description A text description of this instance this datasource.
     * @param server Name of the server to connect to (sometimes known as the 'host' name).
     * @param port TCP port number of the SQL Server instance.
     * @param database Name of the database this datasource will use.
     * @param username User to connect to the SQL Server instance with.
     * @param password Password to connect to the SQL Server instance with.
     * 
     * @return DataSource .
     * @see #getPreferredSQLServerDataSource( String , String , int, String , boolean )
     */
    public static DataSource getPreferredSQLServerDataSource(
                                   String description,
                                   String server,
                                   int port,
                                   String database,
                                   String username,
                                   String password)
    {
        // A null username switches to integrated security on the Microsoft driver, without
        // encryption, and the password is ignored. Any other username goes to jTDS with explicit
        // credentials.
        if( username == null )
        {
            return getPreferredSQLServerDataSource(  description ,
                                                     server ,
                                                     port,
                                                     database,
                                                     false );
        }
        else
        {
            return getJtdsSQLServerDataSource(  description ,
                                                 server ,
                                                 port,
                                                 database,
                                                 username,
                                                 password );
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Returns a preferred database specific DataSource. 
     * (MicrosoftSQLServerDataSource will be used.)
     * 
     * @param description A text description of this instance this datasource.
     * @param server Name of the server to connect to (sometimes known as the 'host' name).
     * @param port TCP port number of the SQL Server instance.
     * @param database Name of the database this datasource will use.
     * @param encrypt_connections True if encryption should be used, otherwise false.
     * 
     * @return DataSource .
     * @see #getMicrosoftSQLServerDataSource(String , String , int, String , boolean)
     */

    public static DataSource getPreferredSQLServerDataSource(  String description,
                                                  String server,
                                                  int port,
                                                  String database,
                                                  boolean encrypt_connections )
    {
        return getMicrosoftSQLServerDataSource(  description ,
                                                 server ,
                                                 port,
                                                 database,
                                                 encrypt_connections );
    }

    
    //--------------------------------------------------------------------------
    /**
     * Returns a preferred database specific DataSource. 
     * (DB2SimpleDataSource will be used.)
     * 
     * @deprecated
     * Use the variant that takes a security mechanism and encryption algorithm.
     * 
     * @param description A text description of this instance this datasource.
     * @param server Name of the server to connect to (sometimes known as the 'host' name).
     * @param port TCP port number of the DB2 instance.
     * @param database Name of the database this datasource will use.
     * @param schema Name of the database schema to use 
     * @param username User to connect to the DB2 instance with.
     * @param password Password to connect to the DB2 instance with.
     * 
     * @return DataSource .
     * 
     * @see #getDB2UniversalDataSource(String , String , int , String , String , String , String, Short, Short )
     *       
     */
    @Deprecated
    public static DataSource getPreferredDB2DataSource(  String description,
                                                  String server,
                                                  int port,
                                                  String database,
                                                  String schema,
                                                  String username,
                                                  String password)
    {
        return getDB2UniversalDataSource (  description ,
                                            server ,
                                            port,
                                            database,
                                            schema,
                                            username,
                                            password,
                                            null,
                                            null);
    }

    //--------------------------------------------------------------------------
    /**
     * Returns a preferred database specific DataSource.
     *
     * @see #getDB2UniversalDataSource(String , String , int , String , String , String , String  , Short , Short  )
     *
     * @param description
     * A text description of this instance this datasource.
     * @param server
     * Name of the server to connect to (sometimes known as the 'host' name).
     * @param port
     * TCP port number of the DB2 instance.
     * @param database
     * Name of the database this datasource will use.
     * @param schema
     * Name of the database schema to use
     * @param username
     * User to connect to the DB2 instance with.
     * @param password
     * Password to connect to the DB2 instance with.
     * @param security_mechanism
     * Security mechanism, or null for the default.
     * @param encryption_algorithm
     * Encryption algorithm, or null for the default.
     *
     * @return DataSource .
     */
    public static DataSource getPreferredDB2DataSource( String description,
                                                        String server,
                                                        int port,
                                                        String database,
                                                        String schema,
                                                        String username,
                                                        String password,
                                                        Short security_mechanism,
                                                        Short encryption_algorithm )
    {
        return getDB2UniversalDataSource (  description ,
                                            server ,
                                            port,
                                            database,
                                            schema,
                                            username,
                                            password,
                                            security_mechanism,
                                            encryption_algorithm);
    }


   
    //--------------------------------------------------------------------------
    /**
     * Returns a JSQL Connect SQL Server datasource.  
     *
     * @param description A text description of this instance this datasource.
     * @param server Name of the server to connect to (sometimes known as the 'host' name).
     * @param port TCP port number of the SQL Server instance.
     * @param database Name of the database this datasource will use.
     * @param username User to connect to the SQL Server instance with.
     * @param password Password to connect to the SQL Server instance with.
     * 
     * @return DataSource .
     */
    public static DataSource getJSQLConnectSQLServerDataSource(  String description,
                                                        String server,
                                                        int port,
                                                        String database,
                                                        String username,
                                                        String password)
    {
        JSQLDataSource datasource = new JSQLDataSource();
        // The string value "true" enables the setting; this driver's setters take strings rather
        // than booleans.
        datasource.setAsciiStringParameters("true");

        datasource.setDescription(description);
        datasource.setServerName(server);
        datasource.setPortNumber(port);
        datasource.setDatabaseName(database);
        datasource.setUser(username);
        datasource.setPassword(password);

        datasource.setMaxPoolSize( JDBC_MAX_CONNECTIONS );

        return(datasource);
    }


    //--------------------------------------------------------------------------
    /**
     * Returns a JSQL Connect SQL Server datasource using trusted authentication.
     *
     * @param description A text description of this instance this datasource.
     * @param server Name of the server to connect to (sometimes known as the 'host' name).
     * @param port TCP port number of the SQL Server instance.
     * @param database Name of the database this datasource will use.
     * @return DataSource .
     */
    public static DataSource getJSQLConnectSQLServerDataSource(  String description,
                                                        String server,
                                                        int port,
                                                        String database  )
    {
        com.jnetdirect.jsql.JSQLDataSource datasource = new com.jnetdirect.jsql.JSQLDataSource();
        datasource.setAsciiStringParameters("true");

        datasource.setDescription(description);
        datasource.setServerName(server);
        datasource.setPortNumber( port );
        datasource.setDatabaseName( database );
        // Credentials are not set here, because authentication comes from trusted authentication.
        datasource.setTrustedAuthentication( "true" );

        datasource.setMaxPoolSize( JDBC_MAX_CONNECTIONS );

        return(datasource);
    }

    
    //--------------------------------------------------------------------------
    /**
     * Returns a jTDS SQL Server DataSource.
     *
     * @param description A text description of this instance this datasource.
     * @param server Name of the server to connect to (sometimes known as the 'host' name).
     * @param port TCP port number of the SQL Server instance.
     * @param database Name of the database this datasource will use.
     * @param username User to connect to the SQL Server instance with.
     * @param password Password to connect to the SQL Server instance with.
     * @return JtdsDataSource.
     */
    public static DataSource getJtdsSQLServerDataSource(String description,
                                                        String server,
                                                        int port,
                                                        String database,
                                                        String username,
                                                        String password)
    {
        return getJtdsSQLServerDataSource( description , server , port , database , username , password , null );
    }
    
    
    //--------------------------------------------------------------------------
    /**
     * Returns a jTDS SQL Server DataSource.
     *
     * @param description 
     *      A text description of this instance this datasource.
     * @param server 
     *      Name of the server to connect to (sometimes known as the 'host' name).
     * @param port 
     *      TCP port number of the SQL Server instance.
     * @param database 
     *      Name of the database this datasource will use.
     * @param username 
     *      User to connect to the SQL Server instance with.
     * @param password 
     *      Password to connect to the SQL Server instance with.
     * @param mac_address 
     *      MAC address passed to the driver.
     * @return JtdsDataSource.
     */
    public static DataSource getJtdsSQLServerDataSource(  String description,
                                                          String server,
                                                          int port,
                                                          String database,
                                                          String username,
                                                          String password,
                                                          String mac_address )
    {
        JtdsDataSource datasource = new JtdsDataSource();

        datasource.setDescription(description);
        datasource.setServerName(server);
        datasource.setPortNumber(port);
        datasource.setDatabaseName(database);
        datasource.setUser( username );
        datasource.setPassword( password );
        // Strings are sent as non-Unicode parameters, which every SQL Server factory here sets
        // alike.
        datasource.setSendStringParametersAsUnicode( false );
        // A null MAC address is passed straight to the driver.
        datasource.setMacAddress( mac_address );

        return(datasource);

    }

    //--------------------------------------------------------------------------
    /**
     * Returns a jTDS SQL Server DataSource without explicit credentials.
     *
     * @param description A text description of this instance this datasource.
     * @param server Name of the server to connect to (sometimes known as the 'host' name).
     * @param port TCP port number of the SQL Server instance.
     * @param database Name of the database this datasource will use.
     * @return DataSource.
     */
    public static DataSource getJtdsSQLServerDataSource(  String description,
                                                          String server,
                                                          int port,
                                                          String database )
    {
        return getJtdsSQLServerDataSource(  description , server , port , database , null );
    }

    //--------------------------------------------------------------------------
    /**
     * Returns a jTDS SQL Server DataSource without explicit credentials.
     * 
     * @param description A text description of this instance this datasource.
     * @param server Name of the server to connect to (sometimes known as the 'host' name).
     * @param port TCP port number of the SQL Server instance.
     * @param database Name of the database this datasource will use.
     * @param mac_address MAC address passed to the driver.
     * @return DataSource.
     */
    public static DataSource getJtdsSQLServerDataSource(  String description,
                                                        String server,
                                                        int port,
                                                        String database,
                                                        String mac_address )
    {
        JtdsDataSource datasource = new JtdsDataSource();

        datasource.setDescription(description);
        datasource.setServerName(server);
        datasource.setPortNumber(port);
        datasource.setDatabaseName( database );
        datasource.setMacAddress( mac_address );
        // A domain is set even though there is no user or password, so the driver takes the domain
        // login path. The value "N/A" is passed as it stands.
        datasource.setDomain( "N/A" );
        datasource.setSendStringParametersAsUnicode( false );

        return(datasource);
    }

    
    //--------------------------------------------------------------------------
    /**
     * Returns a Microsoft SQL Server DataSource.
     *
     * @deprecated
     * Please use getMicrosoftSQLServerDataSource(String , String , int, String  )
     * 
     * @param description A text description of this instance this datasource.
     * @param server Name of the server to connect to (sometimes known as the 'host' name).
     * @param port TCP port number of the SQL Server instance.
     * @param database Name of the database this datasource will use.
     * @param username User to connect to the SQL Server instance with.
     * @param password Password to connect to the SQL Server instance with.
     * @return SQLServerDataSource.
     * 
     * @see #getMicrosoftSQLServerDataSource(String , String , int, String  )
     */
    @Deprecated
    public static DataSource getMicrosoftSQLServerDataSource(  String description,
                                                          String server,
                                                          int port,
                                                          String database,
                                                          String username,
                                                          String password)
    {
        SQLServerDataSource datasource = new SQLServerDataSource();
        datasource.setDescription(description);
        
        datasource.setServerName(server);
        datasource.setPortNumber( port );
        datasource.setDatabaseName( database );
        datasource.setUser(username);
        datasource.setPassword(password);
        datasource.setSendStringParametersAsUnicode(false);
        return(datasource);
    }


    //--------------------------------------------------------------------------
    /** 
     * Returns a Microsoft SQL Server DataSource using integrated security,
     * without encryption.
     *
     * @param description A text description of this instance this datasource.
     * @param server Name of the server to connect to (sometimes known as the 'host' name).
     * @param port TCP port number of the SQL Server instance.
     * @param database Name of the database this datasource will use.
     * @return SQLServerDataSource.
     */
    public static DataSource getMicrosoftSQLServerDataSource(  String description,
                                                          String server,
                                                          int port,
                                                          String database)
    {
        return(  getMicrosoftSQLServerDataSource(  description ,
                                                  server ,
                                                  port,
                                                  database,
                                                  false
                                                   ));
    }

    //--------------------------------------------------------------------------
    /**
     * Returns a Microsoft SQL Server DataSource using integrated security.
     *
     * @param description A text description of this instance this datasource.
     * @param server Name of the server to connect to (sometimes known as the 'host' name).
     * @param port TCP port number of the SQL Server instance.
     * @param database Name of the database this datasource will use.
     * @param encrypt_connections Set to true if encryption is required for connections.
     * @return SQLServerDataSource.
     */

    public static DataSource getMicrosoftSQLServerDataSource(  String description,
                                                          String server,
                                                          int port,
                                                          String database,
                                                          boolean encrypt_connections )
    {
        SQLServerDataSource datasource = new SQLServerDataSource();

        datasource.setDescription(description);
        datasource.setServerName(server);
        datasource.setPortNumber( port );
        datasource.setDatabaseName( database );
        // Integrated security means no user or password is set. The encrypt flag is passed
        // directly.
        datasource.setIntegratedSecurity( true );
        datasource.setSendStringParametersAsUnicode(false);
        datasource.setEncrypt( encrypt_connections );
        return(datasource);
    }

    //-------------------------------------------------------------------------
    /**
     * Returns a DB2 DataSource.
     *
     * @deprecated
     * Please use getDB2UniversalDataSource( description , server , port , database , schema , username , password , Short, Short )
     * 
     * @param description A text description of this instance this datasource.
     * @param server Name of the server to connect to (sometimes known as the 'host' name).
     * @param port TCP port number of the DB2 instance.
     * @param database Name of the database this datasource will use.
     * @param schema Name of the database schema to use
     * @param username User to connect to the DB2 instance with.
     * @param password Password to connect to the DB2 instance with.
     * @return DB2SimpleDataSource.
     */
    @Deprecated
    public static DataSource getDB2UniversalDataSource(
                                                            String description ,
                                                            String server ,
                                                            int port,
                                                            String database,
                                                            String schema,
                                                            String username,
                                                            String password  )
    {
        return getDB2UniversalDataSource(  description ,
                                            server ,
                                            port,
                                            database,
                                            schema,
                                            username,
                                            password ,
                                            null,
                                            null );
    }

    //-------------------------------------------------------------------------
    /**
     * Returns a DB2 DataSource.
     *
     * @param description A text description of this instance this datasource.
     * @param server Name of the server to connect to (sometimes known as the 'host' name).
     * @param port TCP port number of the DB2 instance.
     * @param database Name of the database this datasource will use.
     * @param schema Name of the database schema to use
     * @param username User to connect to the DB2 instance with.
     * @param password Password to connect to the DB2 instance with.
     * @param security_mechanism Security mechanism. Choose null, if you want to use the belvidor default value.
     * @param encryption_algorithm Encryption algorithm. Choose null, if you want to use the belvidor default value.
     * @return DB2SimpleDataSource.
     */
    public static DataSource getDB2UniversalDataSource
    (
            String description ,
            String server ,
            int port,
            String database,
            String schema,
            String username,
            String password,
            Short security_mechanism,
            Short encryption_algorithm 
    )
    {
        DB2SimpleDataSource datasource = new DB2SimpleDataSource();


        datasource.setDescription(description);
        datasource.setServerName(server);
        datasource.setPortNumber(port);
        datasource.setDatabaseName(database);
        datasource.setUser(username);
        datasource.setPassword(password);
        datasource.setCurrentSchema( schema );

        // Set security parameters
        if ( security_mechanism == null )
        {

            if ( isClearCredentialsEnabled() )
            {

                security_mechanism = IBMDB2UniversalDriverStrategy.ESecurityMechanism.CLEAR_CREDENTIALS.getShortValue();
            }
            else
            {
                security_mechanism = IBMDB2UniversalDriverStrategy.ESecurityMechanism.ENCRYPTED_CREDENTIALS.getShortValue();
                encryption_algorithm = IBMDB2UniversalDriverStrategy.EEncryptionAlgorithm.AES_256.getShortValue();
            }

        }
        datasource.setSecurityMechanism( security_mechanism ); 
                
        // If clear credentials are not being used then set the encryption algorithm, if one is given
        if ( !security_mechanism.equals( IBMDB2UniversalDriverStrategy.ESecurityMechanism.CLEAR_CREDENTIALS.getShortValue() ) && encryption_algorithm != null )
            datasource.setEncryptionAlgorithm( encryption_algorithm ); 

        // The function path always starts "SYSFUN,SYSPROC" and ends with "REALTIME". A custom
        // schema goes in between, and REALTIME is never listed twice. For example, schema "APP"
        // gives "SYSFUN,SYSPROC,APP,REALTIME", while a null or "REALTIME" schema gives
        // "SYSFUN,SYSPROC,REALTIME".
        String function_path = "SYSFUN,SYSPROC";
        if (  schema != null && ! "REALTIME".equals( schema ) )
        {
            function_path = function_path + "," + schema ;
        }
        function_path = function_path + "," + "REALTIME";
        datasource.setCurrentFunctionPath( function_path );

        // Driver type 4 is set on every DB2 DataSource made here. The client user reported to the
        // server is the login username.
        datasource.setDriverType(4);
        datasource.setClientUser( username );
        return(datasource);
    }



    /**
     * An unset property counts as ENCRYPTED_CREDENTIALS. Only the CLEAR_CREDENTIALS enum name, in
     * any case, enables clear mode.
     */
    private static boolean isClearCredentialsEnabled()
    {
        String property_value = System.getProperty( DATASOURCE_SECURITY_MECHANISM , IBMDB2UniversalDriverStrategy.ESecurityMechanism.ENCRYPTED_CREDENTIALS.name() ); // Encrypted credentials are the default
        return property_value.equalsIgnoreCase( IBMDB2UniversalDriverStrategy.ESecurityMechanism.CLEAR_CREDENTIALS.name() );
    }

}
