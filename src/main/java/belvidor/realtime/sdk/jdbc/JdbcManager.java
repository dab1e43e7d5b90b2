package belvidor.realtime.sdk.jdbc;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.IConnectionProxyFactory;

/**
 * Utility class designed to act as a central point for control over JDBC
 * functionality. Create any needed connections through this interface. It also
 * includes some helper functions such as cleanup().
 */
public class JdbcManager {
	/**
	 * System properties starting with this prefix are copied, with the prefix stripped, into
	 * driver_specific_properties at class load.
	 */
	public static final String DRIVER_PROPERTY_PREFIX = "belvidor.jdbc.driver.";
	public static final String DRIVER_LOG_WRITER_PROPERTY = JdbcManager.DRIVER_PROPERTY_PREFIX + "logwriter";

	private static final String DEFAULT_INITIAL_CONTEXT = "belvidor.realtime.sdk.jndi.EncryptedReferenceContextFactory";
	private static final String DEFAULT_ENCRYPTION_PROVIDER = "belvidor.realtime.sdk.jdbc.DataSourceBindingsEncryptionProvider";
	private static final String DEFAULT_JDBC_DATASOURCE = "realtime";
	private static final String DEFAULT_APPLICATION_NAME = "Belvidor Application";

	/**
	 * These initializers call synchronized getters while every cached field is still null, so each
	 * value is read from system properties or the Shell once, at class load time.
	 */
	private static String bindings_file = JdbcManager.getDataSourceBindings();
	private static String default_datasource = JdbcManager.getDefaultDataSourceName();
	private static String default_username = null;
	private static String default_password = null;
	/**
	 * The realtime and default datasource names both fall back to "realtime" unless their own
	 * system properties are set.
	 */
	private static String realtime_datasource = JdbcManager.getRealtimeDataSourceName();
	private static String realtime_username = null;
	private static String realtime_password = null;

	// debug connection
	private static boolean debug_streams_initialized = false;
	private static PrintStream debug_ps = null;
	private static PrintStream profile_ps = null;

	// assert there is at most one connection per thread per database
	private static boolean assert_single_cn_per_thread = Boolean.getBoolean("belvidor.jdbc.assert.single_connection_per_thread");
	/**
	 * Maps a datasource name to a map of Thread to the Exception recorded at acquisition. It is
	 * only filled when assert_single_cn_per_thread is true.
	 */
	private static Map cn_owners_to_datasource = Collections.synchronizedMap( new HashMap() );

	/**
	 * Maps each returned outer wrapper to the raw connection obtained from the container.
	 */
	private static Map cn_to_datasource_cn = Collections.synchronizedMap( new HashMap() );

	private static String application_name = null;
	private static Hashtable datasource_instances = new Hashtable();
	/**
	 * Maps each returned wrapper to its container. An entry lives until cleanup().
	 */
	private static Hashtable cn_datasources = new Hashtable();
	/**
	 * Holds wrappers committed through commit() and not yet cleaned up. cleanup() uses it to skip
	 * rollback.
	 */
	private static Hashtable committed_cn_datasources = new Hashtable();
	private static boolean default_datasource_changed = false;
	private static Vector cn_proxy_factory_list = new Vector();

	private static Properties driver_specific_properties = new Properties();

	private static IJdbcPerfMonManager perfmon_manager = new NullJdbcPerfMonManager();
	private static Properties context_environment = null;
	
	/**
	 * Registers the internal collections and stores driver specific properties.
	 * Driver specific properties are prefixed by
	 * JdbcManager.DRIVER_PROPERTY_PREFIX.
	 */
	static {
		// The collections are registered under fixed names so their sizes can be inspected from
		// outside this class.
		CollectionRegistry.getInstance().registerDictionary("JdbcManager.datasource_instances",datasource_instances);
		CollectionRegistry.getInstance().registerDictionary("JdbcManager.cn_datasources",cn_datasources);
		CollectionRegistry.getInstance().registerDictionary("JdbcManager.committed_cn_datasources",committed_cn_datasources);
		CollectionRegistry.getInstance().registerCollection("JdbcManager.cn_proxy_factory_list",cn_proxy_factory_list);
		CollectionRegistry.getInstance().registerMap("JdbcManager.cn_owners_to_datasource",cn_owners_to_datasource);
		CollectionRegistry.getInstance().registerMap("JdbcManager.cn_to_datasource_cn",cn_to_datasource_cn);

		// Runs after the collections exist, so driver properties are captured once from the system
		// properties present at class load.
		JdbcManager.storeDriverProperties();
	}

	/**
	 * Sets the environment that will be used when a JNDI context is created.
	 * Any context properties that were previously stored are discarded.
	 * 
	 * @param context_environment
	 *            the environment used when creating a context.
	 */
	public synchronized static void setContextEnvironment(Properties context_environment) {
		// The argument is cloned, so later changes to the caller's Properties are not seen.
		// Passing null restores the built-in defaults.
		JdbcManager.context_environment = null;
		if(context_environment != null) {
			JdbcManager.context_environment = (Properties)context_environment.clone();
		}
	}

	/**
	 * Only sets the name given to containers created after this call. Null falls back to
	 * DEFAULT_APPLICATION_NAME.
	 */
	public static void initialize(String application_name) {
		JdbcManager.application_name = application_name;
	}

	/**
	 * Returns the ADriverStrategy.
	 *
	 * @param datasource_name the name of the datasource
	 *
	 * @return  -- the driver strategy specific to the datasource_name
	 */
	public static ADriverStrategy getDriverStrategy(String datasource_name) throws SQLException {
		DataSourceContainer datasource_container = JdbcManager.getDataSourceContainer(datasource_name);
		return datasource_container.getDriverStrategy();
	}

	/**
	 * Creates a connection to the specified datasource.
	 */
	public static Connection getConnection(String datasource) throws SQLException {
		return JdbcManager.getConnection(datasource,false);
	}

	public static Connection getAutoCommitConnection(String datasource) throws SQLException {
		return JdbcManager.getConnection(datasource,true);
	}

	private static Connection getConnection(String datasource, boolean auto_commit) throws SQLException {
		return JdbcManager.getConnection(datasource,null,null,false,auto_commit);
	}

	/**
	 * Creates a connection to the specified datasource with the specified username and password.
	 */
	public static Connection getConnection(String datasource, String username, String password) throws SQLException {
		return JdbcManager.getConnection(datasource,username,password,true,false);
	}

	/**
	 * Creates a connection to the default datasource.
	 */
	public static Connection getDefaultConnection() throws SQLException {
		// A null username means the container has none configured, so the pool's own default
		// credentials are used instead of explicit ones.
		if(JdbcManager.getDefaultUsername() == null) {
			return JdbcManager.getConnection(default_datasource,null,null,false,false);
		} else {
			return JdbcManager.getConnection(default_datasource,JdbcManager.getDefaultUsername(),JdbcManager.getDefaultPassword(),true,false);
		}
	}

	/**
	 * Creates a connection to the default datasource with the specified username and password.
	 */
	public static Connection getDefaultConnection(String username, String password) throws SQLException {
		return JdbcManager.getConnection(default_datasource,username,password);
	}

	/**
	 * Creates a connection to the realtime datasource.
	 */
	public static Connection getRealtimeConnection() throws SQLException {
		// Same choice as getDefaultConnection, applied to the realtime datasource.
		if(JdbcManager.getRealtimeUsername() == null) {
			return JdbcManager.getConnection(realtime_datasource,null,null,false,false);
		} else {
			return JdbcManager.getConnection(realtime_datasource,JdbcManager.getRealtimeUsername(),JdbcManager.getRealtimePassword(),true,false);
		}
	}

	/**
	 * Creates a connection to the realtime datasource with the specified username and password.
	 */
	public static Connection getRealtimeConnection(String username, String password) throws SQLException {
		return JdbcManager.getConnection(realtime_datasource,username,password);
	}

	/**
	 * Commits the transaction and marks the connection as committed.
	 */
	public static void commit(Connection cn) throws SQLException {
		JdbcManager.commit(cn,null,null);
	}

	/**
	 * Commits the transaction and marks the connection as committed.
	 */
	public static void commit(Connection cn, Statement stmt) throws SQLException {
		JdbcManager.commit(cn,stmt,null);
	}

	/**
	 * stmt and rs are accepted but not used by this method.
	 */
	public static void commit(Connection cn, Statement stmt, ResultSet rs) throws SQLException {
		if (cn==null) {return;}

		// Connections not created through this class have no container entry and are ignored.
		DataSourceContainer dsc = (DataSourceContainer)JdbcManager.cn_datasources.get(cn);
		if (dsc != null) {
			// The commit is skipped in auto-commit mode, but the connection is still marked, so
			// cleanup() will not roll it back.
			if (!cn.getAutoCommit()) { dsc.commitConnection(cn); }
			JdbcManager.committed_cn_datasources.put(cn,dsc);
		}
	}

	/**
	 * Performs the same function as the 3-parameter method except that no ResultSet is closed.
	 */
	public static void cleanup(Connection cn, Statement stmt) throws SQLException {
		JdbcManager.cleanup(cn,stmt,null,true);
	}

	/**
	 * Performs the same function as the 3-parameter method except that no ResultSet nor Statement are closed. If the connection
	 * is marked as committed then it is simply returned to the connection pool with neither rollback nor commit
	 * called on it.
	 */
	public static void cleanup(Connection cn) throws SQLException {
		JdbcManager.cleanup(cn,null,null,true);
	}

	/**
	 * Closes the rs ResultSet and the stmt Statement if they are not null. Unless the connection is marked
	 * as committed or is in auto-commit mode, it is rolled back. The connection is then returned to the
	 * connection pool for reuse.
	 */
	public static void cleanup(Connection cn, Statement stmt, ResultSet rs) throws SQLException {
		JdbcManager.cleanup(cn,stmt,rs,true);
	}

	/**
	 * Closes the rs ResultSet and the stmt Statement if they are not null. Unless the connection is marked
	 * as committed or is in auto-commit mode, it is rolled back. The connection is then returned to the
	 * connection pool. If the connection is already closed, the ResultSet and Statement are not closed.
	 * 
	 * @param cn Connection to cleanup.
	 * @param stmt Statement to cleanup.
	 * @param rs ResultSet to cleanup.
	 * @param cn_reusable true if the given Connection should be returned to the connection pool for reuse.
	 */
	public static void cleanup(Connection cn, Statement stmt, ResultSet rs, boolean cn_reusable) throws SQLException {
		if(cn == null) {
			return;
		}
		try {
		    // Returning here still runs the finally block, so the bookkeeping entries are removed
		    // and the connection is handed back even when it is already closed. Only the ResultSet
		    // and Statement closes are skipped.
		    if(cn.isClosed()) { return; }
			if(rs != null) {
				rs.close();
			}
			if(stmt != null) {
				stmt.close();
			}
		} finally {
		    // Removing the entry first means a second cleanup() of the same connection finds no
		    // container and does nothing further.
		    DataSourceContainer datasource_container = (DataSourceContainer)JdbcManager.cn_datasources.remove(cn);
			try {
			    if(datasource_container != null) {
					// A connection marked by commit() is returned without rollback. Its marker is
					// removed so the key does not stay in committed_cn_datasources.
					if(!JdbcManager.committed_cn_datasources.containsKey(cn)) {
					    // Rollback is skipped on a closed connection and in auto-commit mode,
					    // where there is no open transaction to undo.
					    if(!cn.isClosed() && !cn.getAutoCommit()) { datasource_container.rollbackConnection(cn); }
					} else {
						JdbcManager.committed_cn_datasources.remove(cn);
					}
			    }
			} finally {
			    // The nested finally makes sure the connection goes back to the container even if
			    // rollbackConnection throws.
			    if(datasource_container != null) {
				    Connection datasource_cn = (Connection)JdbcManager.cn_to_datasource_cn.remove(cn);
			        datasource_container.returnConnection(cn,datasource_cn,cn_reusable);
			    }
			}
			// Clears this thread's owner entry so it may acquire another connection from the same
			// datasource.
			if(assert_single_cn_per_thread && datasource_container != null) {
				Map cn_owners = (Map)cn_owners_to_datasource.get(datasource_container.getDataSourceName());
				cn_owners.remove(Thread.currentThread());
			}  
		}
	}

	/**
	 * Reads the given ResultSet to its end, then reads through all further results of the Statement
	 * until there are no more ResultSets or update counts.
	 *
	 * @param stmt If not null, used to get further results; if null only rs is consumed.
	 * @param rs Current ResultSet to traverse.
	 */
	public static void consumeResults(Statement stmt, ResultSet rs) throws SQLException {
		if (rs != null) {
			// Drains the remaining rows. The ResultSet itself is not closed here.
			while(rs.next()) {}
		}
		
		if (stmt != null) {
			while(true) {
				// Per JDBC, getMoreResults() returning false with getUpdateCount() == -1 means
				// there are no more results. Otherwise the false result was an update count, and
				// the next getMoreResults() call moves past it.
				boolean next_result_is_rs = stmt.getMoreResults();
				if (next_result_is_rs) {
					ResultSet cur_rs = stmt.getResultSet();
					
					if (cur_rs != null) {
						while (cur_rs.next()) {}
					}
					continue;
				}
				
				if (stmt.getUpdateCount()==-1) return;
			}
		}
	}

	/**
	 * Convenience method to consume results given only a Statement.
	 */
	public static void consumeResults(Statement stmt) throws SQLException {
		JdbcManager.consumeResults(stmt,null);
	}

	/**
	 * Flushes the connection pool for the given datasource.
	 */
	public static void flushConnectionPool(String datasource) throws SQLException {
		// The same "jdbc:odbc:" prefix handling as getConnection, so both spellings of a name
		// flush the same pool.
		if(datasource.startsWith("jdbc:odbc:")) {
			datasource = datasource.substring("jdbc:odbc:".length());
		}
		// This creates and caches a container if none exists yet, so flushing an unknown name can
		// cause a JNDI lookup, or an SQLException if the lookup fails.
		DataSourceContainer datasource_container = JdbcManager.getDataSourceContainer(datasource);
		if (datasource_container!=null) {
			datasource_container.flushConnections();
		}
	}

	/**
	 * Flushes the connection pool for the default datasource.
	 */
	public static void flushDefaultConnectionPool() throws SQLException {
		JdbcManager.flushConnectionPool(JdbcManager.getDefaultDataSourceName());
	}

	/**
	 * Flushes the connection pool for the realtime datasource.
	 */
	public static void flushRealtimeConnectionPool() throws SQLException {
		JdbcManager.flushConnectionPool(JdbcManager.getRealtimeDataSourceName());
	}

	/**
	 * Flushes all initialized connection pools.
	 */
	public synchronized static void flushConnectionPools() throws SQLException {
		Enumeration datasource_enum = datasource_instances.keys();
		while(datasource_enum.hasMoreElements()) {
			String datasource_name = (String)datasource_enum.nextElement();
			JdbcManager.flushConnectionPool(datasource_name);
		}
	}

	/**
	 * Registers a connection proxy factory and flushes all connection pools.
	 */
	public static void registerConnectionProxyFactory(IConnectionProxyFactory factory) throws SQLException {
		// All pools are flushed after the list changes.
		JdbcManager.cn_proxy_factory_list.addElement(factory);
		JdbcManager.flushConnectionPools();
	}

	/**
	 * Unregisters based on reference and flushes all connection pools.
	 */
	public static void deregisterConnectionProxyFactory(IConnectionProxyFactory factory) throws SQLException {
		// Removal uses equals() on the factory, and only the first match is removed.
		JdbcManager.cn_proxy_factory_list.remove(factory);
		JdbcManager.flushConnectionPools();
	}

	/**
	 * @param datasource_name the name of the predefined datasource
	 *
	 * @return the raw DatabasePlatform type on the connected server (DatabasePlatform instances)
	 *
	 * @throws SQLException -- if datasource_name is invalid or something fails during the 
	 * connection or while processing the JdbcManager.getDatabasePlatform() call.
	 */
	public static DatabasePlatform getDatabasePlatform(String datasource_name) throws SQLException {
		return JdbcManager.getDatabasePlatform(datasource_name,null,null);
	}
	
	/**
	 * @param datasource_name the name of the predefined datasource
	 * @param username the username to connect to the specified database
	 * @param password the password to connect to the specified database
	 *
	 * @return the raw DatabasePlatform type on the connected server (DatabasePlatform instances)
	 *
	 * @throws SQLException -- if datasource_name is invalid, username and password don't match the DBMS configs or something fails during
	 * the connection or while processing the JdbcManager.getDatabasePlatform() call.
	 */
	public static DatabasePlatform getDatabasePlatform(String datasource_name, String username, String password) throws SQLException {
		return(JdbcManager.getDataSourceContainer(datasource_name).getDatabasePlatform(username,password));
	}

	/**
	 * @return the raw DatabasePlatform type on the connected server (DatabasePlatform instances)
	 *
	 * @throws SQLException -- if something fails during the connection or while processing the
	 * JdbcManager.getDatabasePlatform() call.
	 */
	public static DatabasePlatform getDefaultDatabasePlatform() throws SQLException {
		return JdbcManager.getDefaultDatabasePlatform(null,null);
	}

	/**
	 * @param username the username to connect to the specified database.
	 * @param password the password to connect to the specified database.
	 *
	 * @return the raw DatabasePlatform type on the connected server (DatabasePlatform instances)
	 *
	 * @throws SQLException -- if username and password don't match the DBMS configs or something fails during
	 * the connection or while processing the JdbcManager.getDatabasePlatform() call.
	 */
	public static DatabasePlatform getDefaultDatabasePlatform(String username, String password) throws SQLException {
		return JdbcManager.getDatabasePlatform(JdbcManager.getDefaultDataSourceName(),username,password);
	}

	/**
	 * @return the raw DatabasePlatform type on the connected server (DatabasePlatform instances)
	 *
	 * @throws SQLException -- if something fails during the connection or while processing the
	 * JdbcManager.getDatabasePlatform() call.
	 */
	public static DatabasePlatform getRealtimeDatabasePlatform() throws SQLException {
		return JdbcManager.getRealtimeDatabasePlatform(null,null);
	}

	/**
	 * @param username the username to connect to the specified database.
	 * @param password the password to connect to the specified database.
	 *
	 * @return the raw DatabasePlatform type on the connected server (DatabasePlatform instances)
	 *
	 * @throws SQLException -- if username and password don't match the DBMS configs or something fails during
	 * the connection or while processing the JdbcManager.getDatabasePlatform() call.
	 */
	public static DatabasePlatform getRealtimeDatabasePlatform(String username, String password) throws SQLException {
		return JdbcManager.getDatabasePlatform(JdbcManager.getRealtimeDataSourceName(),username,password);
	}

	/**
	 * @param datasource the name of the predefined datasource
	 *
	 * @return the current schema on the connected server
	 *
	 * @throws SQLException -- if datasource is invalid or something fails during the
	 * connection or while processing the JdbcManager.getCurrentSchema(datasource) call.
	 *
	 * This method is un-cached and return the actual result of the query to the DBMS.
	 *
	 */
	public static String getCurrentSchema(String datasource) throws SQLException {
		return JdbcManager.getCurrentSchema(datasource,null,null,false);
	}
	
	/**
	 * @param datasource the name of the predefined datasource
	 * @param username the username to connect to the specified database
	 * @param password the password to connect to the specified database
	 *
	 * @return the current schema on the connected server
	 *
	 * @throws SQLException -- if datasource is invalid, username and password don't match the
	 * DBMS configs or something fails during the connection or while processing the
	 * JdbcManager.getCurrentSchema(datasource, username, password) call.
	 *
	 * This method is un-cached and return the actual result of the query to the DBMS.
	 *
	 */
	public static String getCurrentSchema(String datasource, String username, String password) throws SQLException {
		return JdbcManager.getCurrentSchema(datasource,username,password,true);
	}

	private static String getCurrentSchema(String datasource, String username, String password, boolean explicit_credentials) throws SQLException {
		Connection cn = null;
		String current_schema = null;
		
		try {
			cn = JdbcManager.getConnection(datasource,username,password,explicit_credentials,false);
			current_schema = new DatabaseMetaDataAdapter(cn.getMetaData()).getCurrentSchema();
			// Committing before cleanup() marks the connection so cleanup() returns it without
			// rolling back.
			JdbcManager.commit(cn);
		} finally {
			JdbcManager.cleanup(cn);
		}
		
		return current_schema;
	}

	/**
	 * @return the current schema on the connected server
	 *
	 * @throws SQLException -- if something fails during the connection or while processing the
	 * JdbcManager.getDefaultCurrentSchema() call.
	 *
	 * This method is un-cached and return the actual result of the query to the DBMS.
	 */
	public static String getDefaultCurrentSchema() throws SQLException {
		return JdbcManager.getDefaultCurrentSchema(null,null,false);
	}

	/**
	 * @param username the username to connect to the specified database
	 * @param password the password to connect to the specified database
	 * 
	 * @return the current schema on the connected server
	 *
	 * @throws SQLException -- if username and password don't match the
	 * DBMS configs or something fails during the connection or while processing the
	 * JdbcManager.getDefaultCurrentSchema(username, password) call.
	 *
	 * This method is un-cached and return the actual result of the query to the DBMS.
	 *
	 */
	public static String getDefaultCurrentSchema(String username, String password) throws SQLException {
		return JdbcManager.getDefaultCurrentSchema(username,password,true);
	}

	private static String getDefaultCurrentSchema(String username, String password, boolean explicit_credentials) throws SQLException {
		Connection cn = null;
		String current_schema = null;
		try {
			if(explicit_credentials) {
				cn = JdbcManager.getDefaultConnection(username,password);
			} else {
				cn = JdbcManager.getDefaultConnection();
			}
			current_schema = new DatabaseMetaDataAdapter(cn.getMetaData()).getCurrentSchema();
			// Commit marks the connection so cleanup() does not roll it back. Cleanup runs even if
			// the connection or metadata call fails.
			JdbcManager.commit(cn);
		} finally {
			JdbcManager.cleanup(cn);
		}
		return current_schema;
	}

	/**
	 * @return the realtime_current_schema on the connected server
	 *
	 * @throws SQLException -- if something fails during the connection or while processing the
	 * JdbcManager.getRealtimeCurrentSchema() call.
	 *
	 * This method is un-cached and return the actual result of the query to the DBMS.
	 *
	 */
	public static String getRealtimeCurrentSchema() throws SQLException {
		return JdbcManager.getRealtimeCurrentSchema(null,null,false);
	}

	/**
	 * @param username the username to connect to the specified database
	 * @param password the password to connect to the specified database
	 * 
	 * @return the realtime_current_schema on the connected server
	 *
	 * @throws SQLException -- if username and password don't match the
	 * DBMS configs or something fails during the connection or while processing the
	 * JdbcManager.getRealtimeCurrentSchema(username, password) call.
	 *
	 * This method is un-cached and return the actual result of the query to the DBMS.
	 *
	 */
	public static String getRealtimeCurrentSchema(String username, String password) throws SQLException {
		return JdbcManager.getRealtimeCurrentSchema(username,password,true);
	}
	
	private static String getRealtimeCurrentSchema(String username, String password, boolean explicit_credentials) throws SQLException {
		Connection cn = null;
		String current_schema = null;
		try {
			if(explicit_credentials) {
				cn = JdbcManager.getRealtimeConnection(username,password);
			} else {
				cn = JdbcManager.getRealtimeConnection();
			}
			current_schema = new DatabaseMetaDataAdapter(cn.getMetaData()).getCurrentSchema();
			JdbcManager.commit(cn);
		} finally {
			JdbcManager.cleanup(cn);
		}
		return current_schema;
	}

	/**
	 * @param datasource the name of the predefined datasource
	 *
	 * @return the current catalog on the connected server
	 *
	 * @throws SQLException -- if datasource is invalid or something fails during the
	 * connection or while processing the JdbcManager.getCurrentCatalog(datasource) call.
	 *
	 * This method is un-cached and return the actual result of the query to the DBMS.
	 *
	 */
	public static String getCurrentCatalog(String datasource) throws SQLException {
		return JdbcManager.getCurrentCatalog(datasource,null,null,false);
	}
	
	/**
	 * @param datasource the name of the predefined datasource
	 * @param username the username to connect to the specified database
	 * @param password the password to connect to the specified database
	 *
	 * @return the current catalog on the connected server
	 *
	 * @throws SQLException -- if datasource is invalid, username and password don't match the
	 * DBMS configs or something fails during the connection or while processing the
	 * JdbcManager.getCurrentCatalog(datasource, username, password) call.
	 *
	 * This method is un-cached and return the actual result of the query to the DBMS.
	 *
	 */
	public static String getCurrentCatalog(String datasource, String username, String password) throws SQLException {
		return JdbcManager.getCurrentCatalog(datasource,username,password,true);
	}

	private static String getCurrentCatalog(String datasource, String username, String password, boolean explicit_credentials) throws SQLException {
		Connection cn = null;
		String current_catalog = null;
		
		try {
			cn = JdbcManager.getConnection(datasource,username,password,explicit_credentials,false);
			current_catalog = new DatabaseMetaDataAdapter(cn.getMetaData()).getCatalog();
			// Same pattern as getCurrentSchema: commit to mark, then always clean up.
			JdbcManager.commit(cn);
		} finally {
			JdbcManager.cleanup(cn);
		}
		
		return current_catalog;
	}

	/**
	 * @return the current catalog on the connected server
	 *
	 * @throws SQLException -- if something fails during the connection or while processing the
	 * JdbcManager.getDefaultCurrentCatalog() call.
	 *
	 * This method is un-cached and return the actual result of the query to the DBMS.
	 */
	public static String getDefaultCurrentCatalog() throws SQLException {
		return JdbcManager.getDefaultCurrentCatalog(null,null,false);
	}

	/**
	 * @param username the username to connect to the specified database
	 * @param password the password to connect to the specified database
	 * 
	 * @return the current catalog on the connected server
	 *
	 * @throws SQLException -- if username and password don't match the
	 * DBMS configs or something fails during the connection or while processing the
	 * JdbcManager.getDefaultCurrentCatalog(username, password) call.
	 *
	 * This method is un-cached and return the actual result of the query to the DBMS.
	 *
	 */
	public static String getDefaultCurrentCatalog(String username, String password) throws SQLException {
		return JdbcManager.getDefaultCurrentCatalog(username,password,true);
	}

	private static String getDefaultCurrentCatalog(String username, String password, boolean explicit_credentials) throws SQLException {
		Connection cn = null;
		String current_catalog = null;
		try {
			if(explicit_credentials) {
				cn = JdbcManager.getDefaultConnection(username,password);
			} else {
				cn = JdbcManager.getDefaultConnection();
			}
			current_catalog = new DatabaseMetaDataAdapter(cn.getMetaData()).getCatalog();
			JdbcManager.commit(cn);
		} finally {
			JdbcManager.cleanup(cn);
		}
		return current_catalog;
	}

	/**
	 * @return the realtime_current_catalog on the connected server
	 *
	 * @throws SQLException -- if something fails during the connection or while processing the
	 * JdbcManager.getRealtimeCurrentCatalog() call.
	 *
	 * This method is un-cached and return the actual result of the query to the DBMS.
	 *
	 */
	public static String getRealtimeCurrentCatalog() throws SQLException {
		return JdbcManager.getRealtimeCurrentCatalog(null,null,false);
	}

	/**
	 * @param username the username to connect to the specified database
	 * @param password the password to connect to the specified database
	 * 
	 * @return the realtime_current_catalog on the connected server
	 *
	 * @throws SQLException -- if username and password don't match the
	 * DBMS configs or something fails during the connection or while processing the
	 * JdbcManager.getRealtimeCurrentCatalog(username, password) call.
	 *
	 * This method is un-cached and return the actual result of the query to the DBMS.
	 *
	 */
	public static String getRealtimeCurrentCatalog(String username, String password) throws SQLException {
		return JdbcManager.getRealtimeCurrentCatalog(username,password,true);
	}
	
	private static String getRealtimeCurrentCatalog(String username, String password, boolean explicit_credentials) throws SQLException {
		Connection cn = null;
		String current_catalog = null;
		try {
			if(explicit_credentials) {
				cn = JdbcManager.getRealtimeConnection(username,password);
			} else {
				cn = JdbcManager.getRealtimeConnection();
			}
			current_catalog = new DatabaseMetaDataAdapter(cn.getMetaData()).getCatalog();
			JdbcManager.commit(cn);
		} finally {
			JdbcManager.cleanup(cn);
		}
		return current_catalog;
	}

	public static SQLExceptionHandler getSQLExceptionHandler(String datasource_name) throws SQLException {
		return JdbcManager.getDataSourceContainer(datasource_name).getSQLExceptionHandler();
	}

	public static SQLExceptionHandler getDefaultSQLExceptionHandler() throws SQLException {
		return JdbcManager.getDataSourceContainer(JdbcManager.getDefaultDataSourceName()).getSQLExceptionHandler();
	}

	public static SQLExceptionHandler getRealtimeSQLExceptionHandler() throws SQLException {
		return JdbcManager.getDataSourceContainer(JdbcManager.getRealtimeDataSourceName()).getSQLExceptionHandler();
	}

	/**
	 * The system property is read only while the field is null. After that, only
	 * setDefaultDataSourceName can change the value.
	 */
	public synchronized static String getDefaultDataSourceName() {
		if(JdbcManager.default_datasource == null) {
			JdbcManager.default_datasource = System.getProperty("belvidor.jdbc.default.datasource",DEFAULT_JDBC_DATASOURCE);
		}
		return JdbcManager.default_datasource;
	}

	/**
	 * Unless the default datasource name has already been supplied as a
	 * system property or this method has already been called, this method sets
	 * the default datasource name to use.  All the connection methods without
	 * other than a datasource name will use this datasource.  This method may
	 * only be called once.  It has no effect if the belvidor.jdbc.default.datasource
	 * system property has been set.
	 * 
	 * @param datasource
	 *            the name of the default datasource to use
	 * @exception RuntimeException
	 *                if the default datasource name has already been set
	 */
	public synchronized static void setDefaultDataSourceName(String datasource) {
		// The flag is set even when the system property wins, so any second call throws whether or
		// not the first one changed anything.
		if(JdbcManager.default_datasource_changed) {
			throw new RuntimeException("Default datasource name can only be " + "set once.");
		}
		/**
		 * The default datasource name has not been set yet.  Only set it if
		 * the system property has not been set.  If the system property has
		 * been set the system property takes precedence.
		 */
		if(System.getProperty("belvidor.jdbc.default.datasource") == null) {
			JdbcManager.default_datasource = datasource;
			// Cached credentials belong to the previous datasource. They are cleared so the next
			// getter reloads them from the new one.
			JdbcManager.default_username = null;
			JdbcManager.default_password = null;
		}
		JdbcManager.default_datasource_changed = true;
	}

	public synchronized static String getDefaultUsername() throws SQLException {
		// The value is cached after the first non-null result. A null from the container is looked
		// up again on every call.
		if(JdbcManager.default_username == null) {
			JdbcManager.default_username = JdbcManager.getDataSourceContainer(JdbcManager.getDefaultDataSourceName()).getUsername();
		}
		return JdbcManager.default_username;
	}

	public synchronized static String getDefaultPassword() throws SQLException {
		if(JdbcManager.default_password == null) {
			JdbcManager.default_password = JdbcManager.getDataSourceContainer(JdbcManager.getDefaultDataSourceName()).getPassword();
		}
		return JdbcManager.default_password;
	}

	public synchronized static String getRealtimeDataSourceName() {
		if(JdbcManager.realtime_datasource == null) {
			JdbcManager.realtime_datasource = System.getProperty("belvidor.jdbc.realtime.datasource",DEFAULT_JDBC_DATASOURCE);
		}
		return JdbcManager.realtime_datasource;
	}
	
	public synchronized static String getRealtimeUsername() throws SQLException {
		if(JdbcManager.realtime_username == null) {
			JdbcManager.realtime_username = JdbcManager.getDataSourceContainer(JdbcManager.getRealtimeDataSourceName()).getUsername();
		}
		return JdbcManager.realtime_username;
	}

	public synchronized static String getPassword(String datasource_name) throws SQLException  {
		return getDataSourceContainer(datasource_name)
				.getPassword();
	}
	
	public synchronized static String getUsername(String datasource_name) throws SQLException  {
		return getDataSourceContainer(datasource_name)
				.getUsername();
	}

	public synchronized static String getRealtimePassword() throws SQLException {
		if(JdbcManager.realtime_password == null) {
			JdbcManager.realtime_password = JdbcManager.getDataSourceContainer(JdbcManager.getRealtimeDataSourceName()).getPassword();
		}
		return JdbcManager.realtime_password;
	}

	/**
	 * The system property takes precedence. A null result means neither the property nor a
	 * Belvidor directory is available.
	 */
	public synchronized static String getDataSourceBindings() {
		if(bindings_file == null) {
			bindings_file = System.getProperty("belvidor.jdbc.datasource.bindings");
			if(bindings_file == null) {
				String belvidor_dir = Shell.getBelvidorDirectory();
				if(belvidor_dir != null) {
					bindings_file = Shell.joinPaths(belvidor_dir,"realtime","datasources");
				}
			}
		}
		return bindings_file;
	}

	public synchronized static Context getInitialContext() {
		try {
			// A new context is created on every call, and a NamingException is rethrown unchecked
			// with the original as its cause.
			return(new InitialContext(JdbcManager.getContextEnvironment()));
		} catch(NamingException e) {
			throw (RuntimeException) new RuntimeException("Failed to create initial JNDI context.").initCause(e);
		}
	}

	/**
	 * Returns the proxy factory class name, not DEFAULT_INITIAL_CONTEXT.
	 */
	public synchronized static String getInitialContextFactory() {
		return ContextFactoryProxy.class.getName();
	}

	public synchronized static Properties getContextEnvironment() {
		// When an environment was set, that stored clone is returned and filled with defaults in
		// place, so defaults added here persist for later calls.
		Properties environment = context_environment;
		if(environment == null) {
			environment = new Properties();
		}
		// Defaults are applied only when no context factory was given. A caller-supplied factory
		// gets no provider URL, encryption provider or factory map added.
		if(environment.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null) {
			environment.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_INITIAL_CONTEXT);
			if(environment.getProperty(Context.PROVIDER_URL) == null) {
				// Points the context at the datasource bindings file, using the system property or
				// <belvidor dir>/realtime/datasources.
				environment.put(Context.PROVIDER_URL, "file:" + JdbcManager.getDataSourceBindings());
			}
			if(environment.getProperty("belvidor.jndi.encryption.provider") == null) {
				environment.put("belvidor.jndi.encryption.provider", DEFAULT_ENCRYPTION_PROVIDER);
			}
			// Tells the context which object factory to use for each supported driver's DataSource
			// class when reading bindings.
			if(environment.get("BINDINGS_OBJECT_FACTORY_MAP") == null) {
				Map<String, String> class_factory_map = new HashMap<String, String>();
				/* Jtds Driver */
				class_factory_map.put(DataSourceClassName.JTDS, DataSourceFactoryClassName.JTDS);
				/* Microsoft Driver */
				class_factory_map.put(DataSourceClassName.MICROSOFT, DataSourceFactoryClassName.MICROSOFT);
				/* JSQL connect Driver */ 
				class_factory_map.put(DataSourceClassName.JSQLCONNECT, DataSourceFactoryClassName.JSQLCONNECT);
				/* DB2 driver */
				class_factory_map.put(DataSourceClassName.DB2, DataSourceFactoryClassName.DB2);
				environment.put("BINDINGS_OBJECT_FACTORY_MAP", class_factory_map);
			}
		}
		return environment;
	}

	public synchronized static IJdbcPerfMonManager getJdbcPerfMonManager() {
		return JdbcManager.perfmon_manager;
	}
	
	public synchronized static void setJdbcPerfMonManager(IJdbcPerfMonManager perfmon_manager) {
		JdbcManager.perfmon_manager = perfmon_manager;
		// Re-register all pre-existing datasources with the new perfmon manager, which will be involved in future connect calls
		Iterator datasource_container_iter = JdbcManager.datasource_instances.values().iterator();
		while(datasource_container_iter.hasNext()) {
			DataSourceContainer datasource_container = (DataSourceContainer)datasource_container_iter.next();
			datasource_container.setJdbcPerfMonInstance(perfmon_manager.registerDataSourceContainer(datasource_container));
		}
		// A second pass registers collection counters under each datasource name, the same key
		// used in datasource_instances.
		Iterator keys = JdbcManager.datasource_instances.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			DataSourceContainer dsc = (DataSourceContainer) JdbcManager.datasource_instances.get(key);
			dsc.registerCollectionCounters(key);
		}
	}
	
	public synchronized static IJdbcPerfMonInstance getJdbcPerfMonInstance(String datasource_name) throws SQLException {
		return JdbcManager.getDataSourceContainer(datasource_name).getJdbcPerfMonInstance();
	}
	
	/**
	 * Containers are created lazily and cached per name. Because the method is synchronized,
	 * concurrent first calls for one name produce a single container.
	 */
	synchronized static DataSourceContainer getDataSourceContainer(String datasource_name) throws SQLException {
		DataSourceContainer datasource_container = (DataSourceContainer)JdbcManager.datasource_instances.get(datasource_name);
		if(datasource_container == null) {
			DataSource datasource = null;
			try {
				datasource = (DataSource) JdbcManager.getInitialContext().lookup(datasource_name);
			} catch (NamingException e) {
				// A JNDI lookup failure is reported as an SQLException with SQLState "08001".
				throw (SQLException) new SQLException("An error occurred while retrieving datasource \"" + datasource_name + "\"", "08001").initCause(e);
			}
			// The application name is read only when a container is created, so a later
			// initialize() call affects only containers created afterwards.
			datasource_container = new DataSourceContainer(JdbcManager.getApplicationName(),datasource_name,datasource);
			// The container is registered with the current perfmon manager when it is created.
			// setJdbcPerfMonManager re-registers containers that already exist.
			datasource_container.setJdbcPerfMonInstance(JdbcManager.getJdbcPerfMonManager().registerDataSourceContainer(datasource_container));
			JdbcManager.datasource_instances.put(datasource_name,datasource_container);
		}
		return datasource_container;
	}

	/** Wraps the connection with each registered proxy factory in turn. */
	static Connection proxyConnection(Connection cn) throws SQLException {
		// Factories wrap in registration order, so the most recently registered factory produces
		// the outermost proxy. Locking the Vector keeps the list from changing during iteration.
		synchronized(JdbcManager.cn_proxy_factory_list) {
			if(JdbcManager.cn_proxy_factory_list.isEmpty()) {
				return cn;
			} else {
				Enumeration e = JdbcManager.cn_proxy_factory_list.elements();
				while(e.hasMoreElements()) {
					IConnectionProxyFactory factory = (IConnectionProxyFactory)e.nextElement();
					cn = factory.newProxy(cn);
				}
				return cn;
			}
		}
	}

	static StackTraceElement getFirstElementOutsideClass(Throwable throwable, final Class clazz) {
		return(
			JdbcManager.getFirstElementOutsideClassSet(
				throwable,
				new HashSet() {
					{
						add(clazz.getName());
					}
				}
			)
		);
	}

	/**
	 * Returns the first frame whose class is not in the set, or null if every frame belongs to the
	 * set or the trace is empty.
	 */
	static StackTraceElement getFirstElementOutsideClassSet(Throwable throwable, Set class_names) {
		StackTraceElement[] stack_trace = throwable.getStackTrace();
		for(int i=0;i<stack_trace.length;i++) {
			if(!class_names.contains(stack_trace[i].getClassName())) {
				return stack_trace[i];
			}
		}
		return null;
	}

	static String getApplicationName() {
		return(JdbcManager.application_name == null ? DEFAULT_APPLICATION_NAME : JdbcManager.application_name);
	}

	private static Connection getConnection(String datasource_name, String username, String password, boolean explicit_credentials, boolean auto_commit) throws SQLException {
		// A leading "jdbc:odbc:" is dropped so the name matches the container key, e.g.
		// "jdbc:odbc:realtime" becomes "realtime".
		if(datasource_name.startsWith("jdbc:odbc:")) {
			datasource_name = datasource_name.substring("jdbc:odbc:".length());
		}
		DataSourceContainer datasource_container = JdbcManager.getDataSourceContainer(datasource_name);
		Connection datasource_cn = null;
		if(explicit_credentials) {
			datasource_cn = datasource_container.getConnection(username,password);
		} else {
			datasource_cn = datasource_container.getConnection();
		}
		// Wrapping order, innermost first: SafeConnection, TimingConnection, each registered
		// proxy, DebugConnection, then ProfilingConnection outermost. Only the outermost object is
		// returned and used as the key in the bookkeeping maps, so callers must pass that same
		// object to commit() and cleanup().
		Connection cn = new SafeConnection(JdbcManager.getDatabasePlatform(datasource_name,username,password),datasource_cn);
		cn = new TimingConnection(cn,JdbcManager.getJdbcPerfMonInstance(datasource_name));
		cn = JdbcManager.proxyConnection(cn);
		JdbcManager.initializeDebugStreams();
		if(JdbcManager.debug_ps != null) {
			cn = new DebugConnection(cn,JdbcManager.debug_ps);
		}
		if(JdbcManager.profile_ps != null) {
			cn = new ProfilingConnection(cn,JdbcManager.profile_ps);
		}
		// Registers the wrapper with its container. commit() and cleanup() ignore any connection
		// not found in this map.
		JdbcManager.cn_datasources.put(cn,datasource_container);
		// The pool may hand back a connection in either mode, so the mode the caller asked for is
		// set on every call.
		if(cn.getAutoCommit() != auto_commit) {
			cn.setAutoCommit(auto_commit);
		}
		// Only active when the system property belvidor.jdbc.assert.single_connection_per_thread
		// is true. Entries are keyed by datasource name, so one connection to each of two
		// datasources per thread is still allowed.
		if(JdbcManager.assert_single_cn_per_thread) {
			Map cn_owners = (Map)cn_owners_to_datasource.get(datasource_name);
			if(cn_owners == null) {
				cn_owners = new HashMap();
				cn_owners_to_datasource.put(datasource_name,cn_owners);
			}
			Thread current_thread = Thread.currentThread();
			// put() returns the previous entry, so a non-null value means this thread already
			// holds a connection from the same datasource. The stored Exception is never thrown;
			// it only records the stack at acquisition.
			Exception prev_acq = (Exception)cn_owners.put(current_thread,new Exception("Connection acquisition"));
			if(prev_acq != null) {
				// Skips frames inside JdbcManager so the message points at the caller that took
				// the earlier connection.
				StackTraceElement non_jdbcmgr_elt = JdbcManager.getFirstElementOutsideClass(prev_acq,JdbcManager.class);
				SQLException sql_exception = new SQLException(
						"Thread [" + current_thread.getName() +
						"] attempted to acquire a second connection, previous " +
						"acquired at: " + non_jdbcmgr_elt
				);
				// The trace is printed here as well as thrown, so it shows up even if a caller
				// swallows the exception.
				sql_exception.printStackTrace();
				throw sql_exception;
			}
		}
		// Maps the returned wrapper to the raw pooled connection so cleanup() can give the
		// container both the wrapper and the underlying connection.
		JdbcManager.cn_to_datasource_cn.put(cn,datasource_cn);
		return cn;
	}

	private static void storeDriverProperties() {
		Properties properties = System.getProperties();
		Iterator property_iter = properties.keySet().iterator();
		while(property_iter.hasNext()) {
			String property_name = (String)property_iter.next();
			if(property_name.startsWith(JdbcManager.DRIVER_PROPERTY_PREFIX)) {
				// The prefix is stripped, e.g. "belvidor.jdbc.driver.logwriter" is stored as
				// "logwriter".
				String driver_property_name = property_name.substring(JdbcManager.DRIVER_PROPERTY_PREFIX.length());
				String property_value = (String)properties.get(property_name);
				if(property_value != null) {
					JdbcManager.driver_specific_properties.put(driver_property_name,property_value);
				}
			}
		}
	}

	private static synchronized void initializeDebugStreams() throws SQLException {
		// Both streams are resolved once per JVM. The flag is set only after both succeed, so a
		// failure is retried on the next connection.
		if(JdbcManager.debug_streams_initialized) {
			return;
		}
		try {
			// A null stream means debugging is off, and connections are not wrapped.
			JdbcManager.debug_ps = Shell.getDebugStream("belvidor.jdbc.debug_connections");
		} catch(IOException e) {
			throw (SQLException)new SQLException("An error occurred while enabling JDBC debugging.").initCause(e);
		}
		try {
			JdbcManager.profile_ps = Shell.getDebugStream("belvidor.jdbc.profile_connections");
		} catch(IOException e) {
			throw (SQLException)new SQLException("An error occurred while enabling JDBC profiling.").initCause(e);
		}
		JdbcManager.debug_streams_initialized = true;
	}

	/**
	 * A fixed set of instances compared by reference. The constructor is private, so no other
	 * values can exist.
	 */
	public static class DatabasePlatform {
		public static final DatabasePlatform DB2LUW = new DatabasePlatform("DB2/LUW");
		public static final DatabasePlatform DB2400 = new DatabasePlatform("DB2/400");
		public static final DatabasePlatform ORACLE = new DatabasePlatform("ORACLE");
		public static final DatabasePlatform SQL_SERVER = new DatabasePlatform("SQL_SERVER");
		private String platform = null;

		private DatabasePlatform(String platform) {
			this.platform = platform;
		}

		public String toString() {
			return this.platform;
		}
	}
	
	/**
	 * Object factory class names, paired by field name with DataSourceClassName when the bindings
	 * factory map is built.
	 */
	private static class DataSourceFactoryClassName {
		public static final String JTDS = "belvidor.realtime.sdk.jdbc.JtdsDataSourceObjectFactory";
		public static final String MICROSOFT = "belvidor.realtime.sdk.jdbc.MicrosoftDataSourceObjectFactory";
		public static final String JSQLCONNECT = "belvidor.realtime.sdk.jdbc.JSQLConnectDataSourceObjectFactory";
		public static final String DB2 = "belvidor.realtime.sdk.jdbc.DB2DataSourceObjectFactory";
	}
	
	private static class DataSourceClassName {
		public static final String JTDS = "net.sourceforge.jtds.jdbcx.JtdsDataSource";
		public static final String MICROSOFT = "com.microsoft.sqlserver.jdbc.SQLServerDataSource";
		public static final String JSQLCONNECT = "com.jnetdirect.jsql.JSQLDataSource";
		public static final String DB2 = "com.ibm.db2.jcc.DB2SimpleDataSource";
	}

	/**
	 * The default manager. It hands every container the same no-op instance, so counters cost
	 * nothing until a real manager is set.
	 */
	protected static class NullJdbcPerfMonManager implements IJdbcPerfMonManager {
		private IJdbcPerfMonInstance perfmon_instance = new NullJdbcPerfMonInstance();

		public IJdbcPerfMonInstance registerDataSourceContainer(DataSourceContainer datasource_container) {
			return perfmon_instance;
		}
	}

	/**
	 * Every update is a no-op.
	 */
	protected static class NullJdbcPerfMonInstance implements IJdbcPerfMonInstance {

		public void updateActiveConnections(int active_connections) {}
		public void incrementActiveConnections() {}
		public void decrementActiveConnections() {}
		public void updateAverageCallDuration(long elapsed_time) {}
		public void updateConnectionCommits() {}
		public void updateConnectionExpirations() {}
		public void updateConnectionRequests() {}
		public void updateConnectionRollbacks() {}
		public void updateIdleConnections(int idle_connections) {}
		public void incrementIdleConnections() {}
		public void decrementIdleConnections() {}
		public void updatePoolInitialSize(int size) {}
		public void updatePoolMaximumIdleTime(long maximum_idle_time) {}
		public void updatePoolMaximumSize(int size) {}
		public void updatePoolMinimumSize(int size) {}
		public void updatePoolSize(int size) {}
		public void incrementPoolSize() {}
		public void decrementPoolSize() {}

	}
}
