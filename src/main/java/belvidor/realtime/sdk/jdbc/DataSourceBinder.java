package belvidor.realtime.sdk.jdbc;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This singleton class exposes the means of binding and unbinding 
 * names to JNDI <tt>DataSource</tt> objects.<br>
 * 
 */
public class DataSourceBinder
{
	/**
	 * static instance of the <tt>DataSourceBinder</tt>
	 */
	private static DataSourceBinder	datasource_binder = new DataSourceBinder();

	/**
	 * Return a static instance of the DataSourceBinder as a <tt>DataSourceBinder</tt>
	 * 
	 * @return static instance of the DataSourceBinder as a <tt>DataSourceBinder</tt>
	 */
	public static DataSourceBinder getInstance()
	{		
		// The instance holds no state; every operation builds its own context.
		return datasource_binder;		
	}
	
	/**
	 *	Bind a data source object to a name in JNDI.
	 *  The data source object should have been obtained using
	 *  either the <tt>belvidor.realtime.sdk.jdbc.DataSourceFactory.getDataSource()</tt>
	 *  or the  <tt>belvidor.realtime.sdk.jdbc.DataSourceFactory.getDB2UniversalDataSource()</tt>
	 *  methods.
	 *
	 * 	@param name of the <tt>DataSource</tt> object to be bound.
	 * 	@param datasource the <tt>DataSource</tt> object to be bound.
	 */
	public void bindDataSource(String name, DataSource datasource) 
		throws NamingException
	{
		Context ctx = getInitialContext();
		// JNDI bind throws NameAlreadyBoundException when the name is taken; use rebindDataSource
		// to replace an existing binding.
		ctx.bind(name, datasource);
	}

	/**
	 * 	Rebind a data source object to a name in JNDI.
	 * 	The data source object should have been obtained using
	 * 	either the <tt>belvidor.realtime.sdk.jdbc.DataSourceFactory.getDataSource()</tt>
	 * 	or the <tt>belvidor.realtime.sdk.jdbc.DataSourceFactory.getDB2UniversalDataSource()</tt>
	 *	methods.
	 *
	 * 	@param name of the <tt>DataSource</tt> to be rebound.
	 * 	@param datasource the <tt>DataSource</tt> object to be rebound.
	 */
	public void rebindDataSource(String name, DataSource datasource)
		throws NamingException
	{
		Context ctx = getInitialContext();
		// rebind overwrites any existing binding for the name without error.
		ctx.rebind(name, datasource);
	}

	/**
	 * 	Unbind a data source object from JNDI
	 *
	 * 	@param name of the <tt>DataSource</tt> object to unbind
	 */
	public void unbindDataSource(String name) throws NamingException
	{
		Context ctx = getInitialContext();
		// JNDI unbind succeeds even if the name is not currently bound.
		ctx.unbind(name);
	}	
	
	/**
	 *	return an initial context with the standard belvidor environment
	 *	properties.
	 *
	 *	@return the InitialContext.
	 *	@throws NamingException if the initial context cannot be created.
	 */
	private Context getInitialContext() throws NamingException
	{
		// The environment is read from JdbcManager on every call, so a change there applies to the
		// next bind, rebind or unbind.
		return new InitialContext(JdbcManager.getContextEnvironment());
	}	
	
}  // End of class
