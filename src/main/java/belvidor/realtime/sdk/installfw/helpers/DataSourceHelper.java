/*
 * Builds JDBC data sources for the platform type strings sqlserver and db2luw through
 * DataSourceFactory, and binds, unbinds or looks them up in JNDI. Each JNDI method builds a
 * context from the given factory and URL only when both are non-null; otherwise it uses
 * JdbcManager's default context. constructConnection wraps a data source's connection in
 * SafeConnectionInstallerProxy with auto-commit off. populate copies a registered driver
 * strategy's settings back into a script DataSource while JNDI system properties are temporarily
 * set. One shared instance holds the project used for warning logs.
 */
package belvidor.realtime.sdk.installfw.helpers;

import iaik.security.provider.IAIK;

import java.security.Security;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import belvidor.realtime.sdk.installfw.core.IStatus;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.jdbc.ADriverStrategy;
import belvidor.realtime.sdk.jdbc.DataSourceFactory;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.SafeConnectionInstallerProxy;

public class DataSourceHelper
{
	private static DataSourceHelper datasource_helper = null;
	
	private Project project = null;
	
	
	protected DataSourceHelper(Project project)
	{
		this.project = project;
	}
	
	/**
	 * Returns instance of DataSourceHelper class.
	 * 
	 * @return 
	 * 			a DataSourceHelper
	 */
	public static DataSourceHelper getInstance(Project project)
	{
		// The instance is created only on the first call. Later calls return that same instance
		// and ignore their project argument, so warnings go to the first project.
		if (datasource_helper == null) datasource_helper = new DataSourceHelper(project);
		
		return datasource_helper;
	}

	
	/**
	 * @param context_factory
	 * 			this can be <code>null</code>
	 * @param context_url
	 * 			this can be <code>null</code>
	 * @throws NamingException 
	 */
	@Deprecated
	public void createDataSource(String name, String type, String description, String server, int port, String database, String schema, String username, String password, String context_factory, String context_url) throws NamingException
	{
		// Passes a null security mechanism and encryption algorithm, which constructDataSource
		// hands on as null for DB2.
		createDataSource(name, type, description, server, port, database, schema, username, password, context_factory, context_url, null, null);
	}	
	/**
	 * @param context_factory
	 * 			this can be <code>null</code>
	 * @param context_url
	 * 			this can be <code>null</code>
	 * @throws NamingException 
	 */
	public void createDataSource(String name, String type, String description, String server, int port, String database, String schema, String username, String password, String context_factory, String context_url, String security_mechanism, String encryption_algorithm) throws NamingException
	{
		createDataSource(name, type, description, server, port, database, schema, username, password, context_factory, context_url, security_mechanism, encryption_algorithm, false);
	}

	/**
	 * @param context_factory
	 * 			this can be <code>null</code>
	 * @param context_url
	 * 			this can be <code>null</code>
	 * @throws NamingException 
	 */
	public void createDataSource(String name, String type, String description, String server, int port, String database, String schema, String username, String password, String context_factory, String context_url, String security_mechanism, String encryption_algorithm, boolean encrypt_connections) throws NamingException
	{
		// The data source is built before the context, so an unknown type fails with
		// InstallException before any JNDI work is done.
		DataSource datasource = constructDataSource(type, description, server, port, database, schema, username, password, security_mechanism, encryption_algorithm, encrypt_connections);
		
		Context initial_context = null;
		if ((context_factory != null) && (context_url != null))
		{
			initial_context = getInitialContext(context_factory, context_url);
		}
		else
		{
		    initial_context = JdbcManager.getInitialContext();
		}
		// bind throws NameAlreadyBoundException if the name is already taken; nothing here
		// replaces an existing binding.
		initial_context.bind(name, datasource);
	}

	/**
	 * @param datasource
	 * @param context_factory
	 * 			this can be <code>null</code>
	 * @param context_url
	 * 			this can be <code>null</code>
	 * @throws NamingException 
	 */
	public void createDataSource(belvidor.realtime.sdk.installfw.typedefs.DataSource datasource, String context_factory, String context_url) throws NamingException
	{
		Context initial_context = null;
		if ((context_factory != null) && (context_url != null))
		{
			initial_context = getInitialContext(context_factory, context_url);
		}
		else
		{
		    initial_context = JdbcManager.getInitialContext();
		}
		// Binds whatever data source object the typedef currently holds, under the typedef's own
		// name.
		initial_context.bind(datasource.getName(), datasource.getDataSource());
	}
	
	/**
	 * @param datasource
	 * @return
	 * @throws SQLException
	 */
	public Connection constructConnection(belvidor.realtime.sdk.installfw.typedefs.DataSource datasource) throws SQLException
	{
		return constructConnection(datasource.getDataSource(), datasource.getType());
	}

	/**
	 * @param datasource
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	public Connection constructConnection(DataSource datasource, String type) throws SQLException
	{											
		JdbcManager.DatabasePlatform jdbc_manager_platform = null;
		// Type is matched ignoring case here, while constructDataSource needs an exact lowercase
		// match.
		if (type.equalsIgnoreCase("sqlserver")) jdbc_manager_platform = JdbcManager.DatabasePlatform.SQL_SERVER;
		else if (type.equalsIgnoreCase("db2luw"))
       	{
       	    jdbc_manager_platform = JdbcManager.DatabasePlatform.DB2LUW;
       	    
       	    // Re-register the IAIK provider as the first security provider
       		Security.removeProvider(IAIK.getInstance().getName());
       		// insertProviderAt leaves the list unchanged when a provider of that name is already
       		// installed, so removing it first is what moves it to position 1. This runs on every
       		// db2luw connection.
       		Security.insertProviderAt(new IAIK(), 1);
       	}
		else throw new InstallException("Unrecognise datasource platform type \"" + type + "\".", IStatus.ERROR);
		
		Connection safe_connection = new SafeConnectionInstallerProxy(jdbc_manager_platform, datasource.getConnection());
		
		// With auto-commit off, callers must commit or roll back any work done on the returned
		// connection.
		safe_connection.setAutoCommit(false);
		
		return safe_connection;							
	}
	
	/**
	 * @param datasource
	 * @return 
	 */
	public DataSource constructDataSource(belvidor.realtime.sdk.installfw.typedefs.DataSource datasource)
	{
		// The port string is parsed here, so a null or non-numeric port throws
		// NumberFormatException.
		return constructDataSource(datasource.getType(), datasource.getDescription(), datasource.getServer(), Integer.parseInt(datasource.getPort()), datasource.getDatabase(), datasource.getSchema(), datasource.getUsername(), datasource.getPassword(), datasource.getSecurityMechanism(), datasource.getEncryptionAlgorithm(), datasource.getEncryptConnections());
	}
	
	@Deprecated
	public DataSource constructDataSource(String type, String description, String server, int port, String database, String schema, String username, String password)
	{
	    // Passes a null mechanism and algorithm.
	    return constructDataSource(type, description, server, port, database, schema, username, password, null, null);
	}	
	
	public DataSource constructDataSource(String type, String description, String server, int port, String database, String schema, String username, String password, String security_mechanism, String encryption_algorithm)
	{
	    return constructDataSource(type, description, server, port, database, schema, username, password, security_mechanism, encryption_algorithm, false);
	}

	public DataSource constructDataSource(String type, String description, String server, int port, String database, String schema, String username, String password, String security_mechanism, String encryption_algorithm, boolean encrypt_connections)
	{
		// Exact, case-sensitive match, unlike constructConnection.
		if (type.equals("sqlserver"))
		{
			// A null username selects trusted authentication, the only branch that passes
			// encrypt_connections on. With a username, the flag only produces a warning that it is
			// ignored.
			if (username == null)
			{
				return DataSourceFactory.getPreferredSQLServerDataSource(description, server, port, database, encrypt_connections);
			}
			else
			{
			    if (encrypt_connections) project.log("You may only specify encrypting connections to the database when using trusted authentication. The encrypt connections parameter will be ignored.", IStatus.WARNING);
					
				return DataSourceFactory.getPreferredSQLServerDataSource(description, server, port, database, username, password);
			}
		}
		else if (type.equals("db2luw"))
		{
		    if (encrypt_connections) project.log("You may only specify encrypting connections to the database on Microsoft SQL Server. The encrypt connections parameter will be ignored.", IStatus.WARNING);
		    
			Short mechanism = null; 
			Short algorithm = null;
			// Both DB2 settings are numeric strings parsed to Short. A non-numeric value throws
			// NumberFormatException, and null is passed on as null.
			if (security_mechanism != null) mechanism = Short.valueOf(security_mechanism);
			if (encryption_algorithm != null) algorithm = Short.valueOf(encryption_algorithm);

			return DataSourceFactory.getPreferredDB2DataSource(description, server, port, database, schema, username, password, mechanism, algorithm);
		}
		else throw new InstallException("Unrecognise datasource platform type \"" + type + "\".", IStatus.ERROR);					    			    
	}
	
	/**
	 * @param datasource_name
	 * @param context_factory
	 * 			this can be <code>null</code>
	 * @param context_url
	 * 			this can be <code>null</code>
	 * @throws NamingException
	 */
	public void deleteDataSource(String datasource_name, String context_factory, String context_url) throws NamingException 
	{
		// Every NamingException, whether from building the context or from unbind, is rewrapped as
		// InstallException, so the declared NamingException never leaves this method.
		try
		{		
		    Context initial_context = null;
			if ((context_factory != null) && (context_url != null))
			{
				initial_context = getInitialContext(context_factory, context_url);
			}
			else
			{
			    initial_context = JdbcManager.getInitialContext();
			}
			initial_context.unbind(datasource_name);
		}
		catch (NamingException e)
		{
			throw new InstallException("Unable to delete datasource \"" + datasource_name + "\"", IStatus.ERROR, e);
		}
	}
	
	/**
	 * @param datasource_name
	 * @param context_factory
	 * 			this can be <code>null</code>
	 * @param context_url
	 * 			this can be <code>null</code>
	 * @return
	 * 			<code>true</code> if the datasource exists
	 * @throws NamingException
	 */
	public boolean doesDataSourceExist(String datasource_name, String context_factory, String context_url) throws NamingException
	{
        try
        {        
            Context initial_context = null;
            if ((context_factory != null) && (context_url != null))
            {
                initial_context = getInitialContext(context_factory, context_url);
            }
            else
            {
                initial_context = JdbcManager.getInitialContext();
            }
            // Only NameNotFoundException means absent, and any other naming failure propagates. A
            // lookup that returns null also counts as absent.
            Object object = initial_context.lookup(datasource_name);
            
            return (object != null);
        }
        catch (NameNotFoundException e)
        {
            return false;
        }
	}
	
	/**
	 * @param datasource
	 * @param context_factory
	 * 			this can be <code>null</code>
	 * @param context_url
	 * 			this can be <code>null</code>
	 * @throws SQLException
	 */
	public void populate(belvidor.realtime.sdk.installfw.typedefs.DataSource datasource, String context_factory, String context_url) throws SQLException
	{
	    // Sets no encryption provider property.
	    populate(datasource, context_factory, context_url, null);
	}
	
	/**
	 * Fills in the given datasource from the driver strategy registered under its name.
	 * 
	 * @param datasource
	 * @param context_factory
	 * 			this can be <code>null</code>
	 * @param context_url
	 * 			this can be <code>null</code>
	 * @param encryption_provider
	 * 			this can be <code>null</code>
	 * @throws SQLException
	 */
	public void populate(belvidor.realtime.sdk.installfw.typedefs.DataSource datasource, String context_factory, String context_url, String encryption_provider) throws SQLException
	{
	    Object prev_context_url = null;
	    Object prev_context_factory = null;
	    Object prev_encryption_provider = null;
        if ((context_factory != null) && (context_url != null))
        {
            // Properties.put returns the previous value, or null when the key was unset; the
            // finally block uses that value to restore or remove the key.
            prev_context_factory = System.getProperties().put(Context.INITIAL_CONTEXT_FACTORY, context_factory);
            prev_context_url = System.getProperties().put(Context.PROVIDER_URL, context_url);
        }
        
	    if (encryption_provider != null)
	    {
            // The previous value is kept the same way, so the finally block can restore it.
            prev_encryption_provider = System.getProperties().put("belvidor.jndi.encryption.provider", encryption_provider);
	    }
        
		// If anything from here on throws, the system properties changed above are still restored.
		try
		{
		// The strategy is found by the data source's name while the properties set above are in
		// force.
		ADriverStrategy driver_strategy = JdbcManager.getDriverStrategy(datasource.getName());
				
		datasource.setDescription(driver_strategy.getDescription());
		
		datasource.setDatabase(driver_strategy.getDatabase());
		
		datasource.setServer(driver_strategy.getServer());
		
		datasource.setSchema(driver_strategy.getSchema());
		
		datasource.setPort(driver_strategy.getPort());
		
		datasource.setUsername(driver_strategy.getUsername());
		
		datasource.setPassword(driver_strategy.getPassword());
		
		// Type is written only for the two known platforms; for any other platform the typedef
		// keeps its previous type. Only DB2 gets a mechanism and an algorithm, each null when the
		// strategy has none.
		if (driver_strategy.getPlatform().equals(JdbcManager.DatabasePlatform.SQL_SERVER)) 
		{
			datasource.setType("sqlserver");
		}
		else if (driver_strategy.getPlatform().equals(JdbcManager.DatabasePlatform.DB2LUW))
		{
			datasource.setType("db2luw");
			String mechanism = null; 
			String algorithm = null;
			// String.valueOf gives the text that constructDataSource later parses back with
			// Short.valueOf.
			if (driver_strategy.getSecurityMechanism() != null) mechanism = String.valueOf(driver_strategy.getSecurityMechanism());
			if (driver_strategy.getEncryptionAlgorithm() != null) algorithm = String.valueOf(driver_strategy.getEncryptionAlgorithm());
			datasource.setSecurityMechanism(mechanism);
			datasource.setEncryptionAlgorithm(algorithm);
		}
		
		datasource.setDataSource(driver_strategy.getDataSource());
		
		}
		finally
		{
        // Restore only the system properties that were changed above
        if ((context_factory != null) && (context_url != null))
        {
            if (prev_context_url != null)
            {
                System.getProperties().put(Context.PROVIDER_URL, prev_context_url);
            }
            else
            {
                System.getProperties().remove(Context.PROVIDER_URL);
            }
            if (prev_context_factory != null)
            {
                System.getProperties().put(Context.INITIAL_CONTEXT_FACTORY, prev_context_factory);
            }
            else
            {
                System.getProperties().remove(Context.INITIAL_CONTEXT_FACTORY);
            }
        }
        if (encryption_provider != null)
        {
            if (prev_encryption_provider != null)
            {
                System.getProperties().put("belvidor.jndi.encryption.provider", prev_encryption_provider);
            }
            else
            {
                System.getProperties().remove("belvidor.jndi.encryption.provider");
            }
        }
		}
	}
	

	/**
	 * @param factory
	 * @param url
	 * @return
	 * @throws NamingException
	 */
	protected Context getInitialContext(String factory, String url) throws NamingException
    {
        // Works on a clone, so the global system properties stay as they are while their other
        // entries still pass into the new context's environment; the factory and URL given here
        // override any system values.
        Properties environment = ((Properties) System.getProperties().clone());
        environment.put(Context.INITIAL_CONTEXT_FACTORY, factory);
        environment.put(Context.PROVIDER_URL, url);

        return new InitialContext(environment);
    }
	
	/**
	 * @return
	 * 			the project for this installation script
	 */
	protected Project getProject() { return project; }
}
