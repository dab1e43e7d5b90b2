package belvidor.realtime.sdk.jdbc;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.sql.DataSource;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.SnapshotIterator;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Jdbc Connection Pool that manages a pool of connections for one or more 
 * connection users.
 *
 * <p>Connection pools can be fine-tuned using a number of command-line 
 * arguments:
 *
 * <dl>
 *   <dt>belvidor.jdbc.pooling.connections.max_idle_time</dt>
 *     <dd>The maximum time (in ms) that an idle connection is maintained in the 
 *         pool.</dd>
 *   <dt>belvidor.jdbc.pooling.connections.initial_size</dt>
 *     <dd>The number of initial connections added to the pool.</dd>
 *   <dt>belvidor.jdbc.pooling.connections.min_size</dt>
 *     <dd>The minimum number of connections to maintain in the pool. If this is
 *         set to 0 then the pool will maintain no connections.</dd>
 *   <dt>belvidor.jdbc.pooling.connections.max_size</dt>
 *     <dd>The maximum number pf connections to maintain in the pool.</dd> 
 *   <dt>belvidor.jdbc.pooling.connections.management_interval</dt>
 *     <dd>The time interval (in ms) used to manage connections in the pool.</dd> 
 *   <dt>belvidor.jdbc.pooling.connections.debug</dt>
 *     <dd>Whether to display debug information about the connection pool.</dd> 
 * </dl>
 */
class ConnectionPool implements Runnable {

    /** Connection property prefix. */
    public static final String CONNECTION_PROPERTY_PREFIX =
                                            "belvidor.jdbc.pooling.connections";
    
    /** Default initial size. */
    public static final int DEFAULT_INITIAL_SIZE = 5;
    
    /** Default minimum size. */
    public static final int DEFAULT_MIN_SIZE = 0;
    
    /** Default maximum size. */
    public static final int DEFAULT_MAX_SIZE = 100;
    
    /** Default maximum idle time (in ms). */
    public static final long DEFAULT_MAX_IDLE_TIME = 60000;
    
    /** Default management interval (in ms). */
    public static final long DEFAULT_MANAGEMENT_INTERVAL = 10000;
    
    /** Data source. */
    private DataSource datasource = null;

    /** Instance to configure performance monitoring information for. */
    private IJdbcPerfMonInstance perfmon_instance = null;

    /** Maximum idle time for connections (in ms). */
    private long max_idle_time = DEFAULT_MAX_IDLE_TIME;
    
    /** Initial size for connections. */
    private int initial_size = DEFAULT_INITIAL_SIZE;
    
    /** Minimum connections to maintain. */
    private int min_size = DEFAULT_MIN_SIZE;
    
    /** Maximum connections to maintain. */
    private int max_size = DEFAULT_MAX_SIZE;
    
    /** Interval for management operations (in ms). */
    private long management_interval = DEFAULT_MANAGEMENT_INTERVAL;
    
    /** Connection manager thread. */
    private Thread connection_manager = null;

    /** Map of ConnectionStacks indexed by username and password. */
    private Map username_to_cn_stack_map = new HashMap();

    /** Map of ConnectionStacks indexed by cn. */
    private Map cn_to_cn_stack_map = new HashMap();

    /** Debug stream. */
    private PrintStream debug_stream = null;

    /**
     * Creates a new ConnectionPool object. 
	 * 
     * @param datasource The datasource to create connections from.
     * 
     * @throws SQLException If an exception occurred.
     */
    public ConnectionPool(DataSource datasource) throws SQLException {
        this(datasource, 
             getDefaultMaxIdleTime(),
             getDefaultInitialSize(),
             getDefaultMinSize(),
             getDefaultMaxSize(),
             getDefaultManagementInterval(),
             getDefaultDebugStream());
    }
    
    /**
     * Creates a new ConnectionPool object. 
	 * 
     * @param datasource The datasource to create connections from.
     * @param max_idle_time The maximum time in ms an idle connection is 
     *                      maintained in the pool.
     * @param initial_size The initial number of pooled connnections.
     * @param min_size The minimum number of connections the pool will maintain.
     * @param max_size The maximum number of connections the pool will allow.
     * @param management_interval Time interval in ms that pooled connections 
     *                            are being managed.
     * @param debug_stream The debug output stream.
     * 
     * @throws SQLException If an exception occurred.
     */
    public ConnectionPool(DataSource datasource,
                          long max_idle_time,
                          int initial_size,
                          int min_size,
                          int max_size,
                          long management_interval,
                          PrintStream debug_stream) throws SQLException {
        this.datasource = datasource;
        this.max_idle_time = max_idle_time;
        this.initial_size = initial_size;
        this.min_size = min_size;
        this.max_size = max_size;
        this.management_interval = management_interval;

        // The management thread is started only when idle connections can expire or a minimum must
        // be kept; with both disabled no thread exists and manageConnections() must be called by
        // the owner if wanted.
        if ((this.max_idle_time > 0) || (this.min_size > 0)) {
            connection_manager = 
                            new Thread(this, "Connection Pool Management Thread");
            // As a daemon the thread never keeps the JVM alive, and its endless loop has no other
            // exit.
            connection_manager.setDaemon(true);
            connection_manager.start();
        }
        // The debug stream is set after the thread starts, so the first management pass could see
        // it as null.
        this.debug_stream = debug_stream;
    }
    
    /**
     * Gets a pooled connection from the pool. 
	 *
     * @return The connection from the pool. 
	 
     * @throws SQLException If an exception occurred.
     */
    public synchronized Connection getConnection() throws SQLException {
        return getConnection(null,null);
    }
    
    /**
     * Gets a pooled connection for the specified user from the pool. 
	 *
     * @param username The user to obtain connection for. 
	 * @param password The password to be used to logon with.
	 *
     * @return The connection from the pool. 
	 *
     * @throws SQLException If an exception occurred.
     */
    public synchronized Connection getConnection(String username, String password)
    throws SQLException {
        // Usernames are lowercased so that "Sam" and "sam" share one stack; a null username keys
        // the stack that uses the data source's default credentials.
        if (username != null) {
            username = username.toLowerCase();
        }

        // A stack serves one username with one password; a caller with another password gets a
        // stack of its own, whose connections the database logs on with that password.
        List cn_stack_key = Arrays.asList(username, password);
        ConnectionStack cn_stack = (ConnectionStack)username_to_cn_stack_map.get(cn_stack_key);
        if (cn_stack == null) {
            // Creating the stack opens initial_size connections immediately, so the first request
            // for a new user can be slow or throw.
            cn_stack = new ConnectionStack(datasource, 
                                           username,
                                           password, 
                                           max_idle_time,
                                           initial_size,
                                           min_size, 
                                           max_size);
            username_to_cn_stack_map.put(cn_stack_key, cn_stack);
        }

        // If there are no connections available or the maximum has been reached
        // then we need to block.        
        accessCheck(cn_stack);

        Connection cn = cn_stack.getConnection();
        // Recorded so returnConnection() can find the owning stack from the connection alone.
        cn_to_cn_stack_map.put(cn, cn_stack);

        return cn;
    }

    /**
     * Returns a connection to the pool. 
	 *
     * @param cn The connection to return.
     * @param reusable <code>true</code> if the connection can be reused, 
     *                 <code>false</code> if the connection should not be reused.
	 *
     * @throws SQLException If an exception occurred.
     */
    public synchronized void returnConnection(Connection cn, boolean reusable)
    throws SQLException {
        if (cn == null) {
            return;
        }
        // Removing the mapping first means returning the same connection twice fails with the
        // unknown-connection error.
        ConnectionStack cn_stack = (ConnectionStack)cn_to_cn_stack_map.remove(cn);
        if (cn_stack == null) {
            throw new SQLException(
                            "Unknown connection returned to connection pool.");
        }
        cn_stack.returnConnection(cn, reusable);
        // Wakes every waiter blocked in accessCheck(), since a waiter for another user may be
        // among them; each re-checks its own stack.
        this.notifyAll();
    }

    /**
     * Flushes all connections trapped by the connection pool.
     *
     * @throws SQLException If an exception occurred.
     */
    public synchronized void flush() throws SQLException {
        Iterator cn_stack_iter = username_to_cn_stack_map.values().iterator();
        while (cn_stack_iter.hasNext()) {
            ConnectionStack cn_stack = (ConnectionStack)cn_stack_iter.next();
            // Only idle connections are closed now; active ones are closed on return because they
            // predate the flush timestamp.
            cn_stack.flush();
        }
    }

    /**
     * Checks if connections for the specified user are available.
     *
     * <p>If connections are not available, the request for a connection is 
     * blocked until one becomes available.</p>
     *
     * @param cn_stack Connection stack to check against.
     */
    private synchronized void accessCheck(ConnectionStack cn_stack) {
        while (true) {
            // The loop re-checks after every wake-up, since wait() can return spuriously or after
            // a notify meant for another user's stack.
            if (cn_stack.allowAccess()) {
                return;
            } else {
            	try { 
            		// wait() releases this pool's monitor, which lets returnConnection() run and
            		// notify.
            		this.wait(); 
            	} catch (InterruptedException e) { 
            		
            	};
            }
        }
    }
    
    /**
     * Returns the number of connections trapped by the connection pool.
     * 
     * @return Number of connections currently trapped by the connection pool.
     */
    public synchronized int getSize() {
        int size = 0;

        Iterator cn_stack_iter = username_to_cn_stack_map.values().iterator();
        while (cn_stack_iter.hasNext()) {
            ConnectionStack cn_stack = (ConnectionStack)cn_stack_iter.next();
            size += cn_stack.getSize();
        }

        return size;
    }

    /**
     * Returns the number of active connections currently used by the 
     * connection pool.
     * 
     * @return Number of active connections currently used by the 
     *         connection pool.
     */
    public synchronized int getNrActiveConnections() {
        int size = 0;

        Iterator cn_stack_iter = username_to_cn_stack_map.values().iterator();
        while (cn_stack_iter.hasNext()) {
            ConnectionStack cn_stack = (ConnectionStack)cn_stack_iter.next();
            size += cn_stack.getNrActiveConnections();
        }

        return size;
    }

    /**
     * Returns the number of idle connections currently trapped by the 
     * connection pool.
     * 
     * @return Number of idle connections currently trapped by the 
     *         connection pool.
     */
    public synchronized int getNrIdleConnections() {
        int size = 0;

        Iterator cn_stack_iter = username_to_cn_stack_map.values().iterator();
        while (cn_stack_iter.hasNext()) {
            ConnectionStack cn_stack = (ConnectionStack)cn_stack_iter.next();
            size += cn_stack.getNrIdleConnections();
        }

        return size;
    }

    /**
     * Sets the specified instance to collect performance information for.
     *
     * @param perfmon_instance Performance monitoring instance.
     */
    public synchronized void setJdbcPerfMonInstance(IJdbcPerfMonInstance perfmon_instance) {
        // Every counter is pushed now, so the instance reflects a pool that already holds
        // connections.
        this.perfmon_instance = perfmon_instance;
        
        this.perfmon_instance.updatePoolSize(getSize());
        this.perfmon_instance.updatePoolInitialSize(getInitialSize());
        this.perfmon_instance.updatePoolMinimumSize(getMinSize());
        this.perfmon_instance.updatePoolMaximumSize(getMaxSize());
        this.perfmon_instance.updatePoolMaximumIdleTime(getMaxIdleTime());
        this.perfmon_instance.updateActiveConnections(getNrActiveConnections());
        this.perfmon_instance.updateIdleConnections(getNrIdleConnections());
    }

    //
    // Configuration management methods. 
    //
    
    /**
     * Returns the maximum idle time configured for connections.
     * 
     * @return Maximum idle time configured for connections.
     */
    public long getMaxIdleTime() {
        return max_idle_time;
    }

    /**
     * Returns the initial size configured for connections.
     * 
     * @return Initial size configured for connections.
     */
    public int getInitialSize() {
        return initial_size;
    }

    /**
     * Returns the minimum size configured for connections.
     * 
     * @return Minimum size.
     */
    public int getMinSize() {
        return min_size;
    }

    /**
     * Returns the maximum size configured for connections.
     * 
     * @return Maximum size.
     */
    public int getMaxSize() {
        return max_size;
    }
    
    /**
     * Returns the management interval configured for connections.
     * 
     * @return Management interval.
     */
    public long getManagementInterval() {
        return management_interval;
    }
    
    /**
     * Returns the debug stream.
     *
     * @return Debug stream.
     */
    public PrintStream getDebugStream() {
        return debug_stream;
    }
    
    //
    // Connection management methods.
    //
    
    /** 
     * Manages the connections in the connection pool. 
     * 
     * <p>This method expires connections that have been idle for too long and 
     * adds connections to meet the minimum pool size.</p>
     */
    @Override
    public void run() {
        while (true) {
            try {
                // The interval is slept before the first pass, so the initial pass happens one
                // interval after construction.
                Thread.sleep(getManagementInterval());
                // Errors from a pass are dropped and the next pass retries after another interval.
                manageConnections();
            } catch (SQLException sqle) {
                // Do nothing
            } catch (InterruptedException ie) {
            	// Do nothing
            }
        }
    }

    /** 
     * Manages the connections in the connection pool. 
     * 
     * <p>This method expires connections that have been idle for too long and 
     * adds connections to meet the minimum pool size.</p>
     * 
     * @throws SQLException If an exception occurred.
     */
    public void manageConnections() throws SQLException {
        // The stacks are copied under the pool's lock, so a new user's stack added concurrently by
        // getConnection() is left to the next pass; they are managed outside the lock.
        Iterator cn_stack_iter;
        synchronized (this) {
            cn_stack_iter = new SnapshotIterator(username_to_cn_stack_map, false);
        }
        while (cn_stack_iter.hasNext()) {
            ConnectionStack cn_stack = (ConnectionStack)cn_stack_iter.next();
            cn_stack.manageConnections();
        }
    }
    
    //
    // Protected methods.
    //
    
    /**
     * Prints the specified debug message to the debug stream.
     *
     * @param message Debug message.
     */
    protected void printDebug(String message) {
        if (debug_stream == null) {
            return;
        }
        // The thread id is left-padded with zeros to six characters, e.g. id 42 prints as
        // "000042".
        debug_stream.println((new DateTime()).get("HH:mm:ss.SSS") + " [" + 
                                Pack.resize(
                                    String.valueOf(Thread.currentThread().getId()),
                                    6,
                                    '0',
                                    false) + "] " + message);
    }
    
    //
    // Static methods.
    //
    
    /**
     * Returns the default maximum idle time for connections.
     * 
     * @return The default maximum idle time for connections in ms.
     */
    private static long getDefaultMaxIdleTime() {
        // A missing or unparseable system property falls back to the default.
        return Long.getLong(
                    CONNECTION_PROPERTY_PREFIX + ".max_idle_time", 
                    DEFAULT_MAX_IDLE_TIME);
    }

    /**
     * Returns the default initial size for connections.
     * 
     * @return The default initial size for the pool.
     */
    private static int getDefaultInitialSize() {
        return Integer.getInteger(
                    CONNECTION_PROPERTY_PREFIX + ".initial_size", 
                    DEFAULT_INITIAL_SIZE);
    }

    /**
     * Returns the default minimum connections the pool must maintain.
     * 
     * @return The minimum number of pooled connections that the pool is 
     *         supposed to maintain.
     */
    private static int getDefaultMinSize() {
        return Integer.getInteger(
                    CONNECTION_PROPERTY_PREFIX + ".min_size", 
                    DEFAULT_MIN_SIZE);
    }

    /**
     * Returns the default maximum connections the pool will allow.
     * 
     * @return The maximum number of pooled connections that the pool will 
     *         allow.
     */
    private static int getDefaultMaxSize() {
        return Integer.getInteger(
                    CONNECTION_PROPERTY_PREFIX + ".max_size", 
                    DEFAULT_MAX_SIZE);
    }
    
    /**
     * Returns the default management intervak used for pooled connections.
     * 
     * @return Interval in ms.
     */
    private static long getDefaultManagementInterval() {
        return Long.getLong(
                    CONNECTION_PROPERTY_PREFIX + ".management_interval", 
                    DEFAULT_MANAGEMENT_INTERVAL);
    }

    /**
     * Returns whether the statement pool is default enabled.
     * 
     * @return <code>true</code> If statement pool is default enabled,
     *         <code>false</code> otherwise        
     */
    private static boolean getDefaultStatementPoolEnabled() {
        String property_value = System.getProperty(
            "belvidor.jdbc.pooling" + ".statements.enabled");
        // Statement pooling is on when the property is unset; only "true", "yes", "on" or "1" (any
        // case) keep it on once set.
        return ((property_value == null) ||
                (property_value.equalsIgnoreCase("true")) ||
                (property_value.equalsIgnoreCase("yes")) ||
                (property_value.equalsIgnoreCase("on")) ||
                (property_value.equalsIgnoreCase("1")));
    }

    /**
     * Returns the default debug stream.
     *
     * @return Default debug stream
     *
     * @throws SQLException If an exception occurred
     */
    private static PrintStream getDefaultDebugStream() throws SQLException {
        try {
            return Shell.getDebugStream(CONNECTION_PROPERTY_PREFIX + ".debug");
        } catch (IOException ioe) {
            throw (SQLException)new SQLException(
                "Unable to setup connection pool debug writer.").initCause(ioe);
        }
    }

	/**
     * Registers map against the CollectionRegistry class 
     */
	public void registerCollectionCounters(String key) {
        // Both maps are registered under names that include the key, so pools for different keys
        // can be told apart.
        CollectionRegistry.getInstance().registerMap(
        "ConnectionPool[" + key + "].username_to_cn_stack_map", 
            username_to_cn_stack_map);    

        CollectionRegistry.getInstance().registerMap(
        "ConnectionPool[" + key + "].cn_to_cn_stack_map", 
            cn_to_cn_stack_map);    
	}
    
    //
    // Inner classes
    //
    
    /**
     * Connection stack used to manage pooled connections.
     */
    private class ConnectionStack {
        
        /** Stack containing connections not in use. */
        private IdleConnectionStack idle_connection_stack = 
            new IdleConnectionStack();

        /** Map containing active connections. */
        private ActiveConnectionMap active_connection_map = 
            new ActiveConnectionMap();

        /** Datasource associated with connections. */
        private DataSource datasource = null; 
        
        /** Username associated with connections. */
        private String username = null; 

        /** Password associated with connections. */
        private String password = null; 
        
        /** Initial size associated with connections. */
        private int initial_size = -1;
        
        /** Minimum size associated with connections. */
        private int min_size = -1;
        
        /** Maximum size associated with connections. */
        private int max_size = -1;
        
        /** Maximum idle time associated with connections. */
        private long max_idle_time = -1;
        
        /** Number of connections in the pool. */
        private int size = 0;
        
        /** Timestamp when the last flush was initiated. */
        private long last_flush_timestamp  = -1;
        
        /**
         * Creates a new ConnectionStack object.
         * 
         * @param datasource Datasource used to create connections from.
         * @param username Username used for pooled connections.
         * @param password Password used for pooled connections.
         * @param max_idle_time Maximum time in ms an idle connection is 
         *                      maintained in the pool.
         * @param initial_size Initial number of pooled connnections.
         * @param min_size Minimum number of connections the pool will maintain.
         * @param max_size Maximum number of connections the pool will allow.
		 *
         * @throws SQLException If an exception occurred.
         */
        public ConnectionStack(DataSource datasource,
                               String username,
                               String password, 
                               long max_idle_time,
                               int initial_size,
                               int min_size,
                               int max_size) throws SQLException {
            this.datasource = datasource;
            this.username = username;
            this.password = password;
            this.max_idle_time = max_idle_time;
            this.initial_size = initial_size;
            this.min_size = min_size;
            this.max_size = max_size;
            
            // Connections are opened in the constructor; if one fails the exception propagates and
            // the stack is never registered, closing none already opened.
            prepopulate(this.initial_size);
        }

        //
        // Configuration management methods. 
        //
    
        /**
         * Returns the datasource associated with the connection stack.
         *
         * @return Associated datasource.
         */
        public DataSource getDataSource() {
            return datasource;
        }
    
        /**
         * Returns the username associated with the connection stack.
         *
         * @return Associated username.
         */
        public String getUsername() {
            return username;
        }
        
        /**
         * Returns the initial size associated with the connection stack.
         *
         * @return Initial size.
         */
        public int getInitialSize() {
            return initial_size;
        }
        
        /**
         * Returns the minimum size associated with the connection stack.
         *
         * @return Minimum size.
         */
        public int getMinSize() {
            return min_size;
        }
        
        /**
         * Returns the maximum size associated with the connection stack.
         *
         * @return Maximum size.
         */
        public int getMaxSize() {
            return max_size;
        }
        
        /**
         * Returns the maximum idle time associated with the connection stack.
         *
         * @return Maximum idle time.
         */
        public long getMaxIdleTime() {
            return max_idle_time;
        }

        //
        // Lifecycle management methods.
        //
        
        /**
         * Returns the number of connections trapped by the connection stack.
         * 
         * @return Number of connections currently trapped by the connection 
         *         stack.
         */
        public synchronized int getSize() {
            return size;
        }

        /**
         * Returns the number of active connections currently used by the 
         * connection stack.
         * 
         * @return Number of active connections currently used by the 
         *         connection stack.
         */
        public synchronized int getNrActiveConnections() {
            return active_connection_map.size();
        }

        /**
         * Returns the number of idle connections currently trapped by the 
         * connection stack.
         * 
         * @return Number of idle connections currently trapped by the 
         *         connection stack.
         */
        public synchronized int getNrIdleConnections() {
            return idle_connection_stack.size();
        }
        
        //
        // Connection lifecycle management methods.
        //
        
        /** 
         * Gets a connection from the associated pool.
         * 
         * @return The connection taken from the associated pool.
		 *
         * @throws SQLException If an exception occurred.
         */
        public synchronized Connection getConnection() throws SQLException {
            // If there aren't any connections available 
            // create a new one and add it.
            if (idle_connection_stack.isEmpty()) {
                // A new connection is opened on demand regardless of max_size; the cap is enforced
                // only by allowAccess() on active connections.
                idle_connection_stack.push(
                    new ConnectionWrapper(createConnection(), max_idle_time));
            }

            // If the entry on the top of the stack is broken replace it.
            ConnectionWrapper cn_wrapper = idle_connection_stack.pop();
            Connection cn = cn_wrapper.getConnection();
            // Only proxies can report breakage; other connection types are handed out unchecked.
            if (cn instanceof TransparentConnectionProxy) {
                TransparentConnectionProxy cn_proxy = (TransparentConnectionProxy)cn;
                if (cn_proxy.isConnectionBroken()) {
                    // The broken wrapper is discarded without being closed or counted down, so
                    // size keeps counting it.
                    idle_connection_stack.push(
                        new ConnectionWrapper(createConnection(), max_idle_time));
                    cn_wrapper = idle_connection_stack.pop();
                    cn = cn_wrapper.getConnection();
                }
            }
    
            // The active map is keyed by the pooled connection returned to the caller, not the
            // physical one.
            active_connection_map.put(cn, cn_wrapper);
            
            // perfmon_instance must be set before any connection is taken, otherwise this throws a
            // NullPointerException.
            perfmon_instance.updateConnectionRequests();

            return cn;
        }

        /** 
         * Returns a connection to the associated pool.
         * 
         * @param cn The connection to return.
         * @param reusable <code>true</code> if the connection can be reused, 
         *                 <code>false</code> if the connection should not be reused.
		 *
         * @throws SQLException If an exception occurred.
         */
        public synchronized void returnConnection(Connection cn, boolean reusable)
        throws SQLException {
            ConnectionWrapper cn_wrapper = 
                            active_connection_map.remove(cn);
                
            if (cn_wrapper == null) {
                throw new SQLException(
                                "Unknown connection returned to connection pool.");
            }
            // A connection is reused only if the caller allows it, it is open, has no pending
            // warnings, and was created after the last flush; otherwise it is closed.
            if (reusable && (!cn.isClosed()) &&
                (cn.getWarnings() == null) &&
                (!cn_wrapper.createdBefore(last_flush_timestamp))) {
                idle_connection_stack.push(cn_wrapper);
            } else {
                closeConnection(cn_wrapper);
            }
        }

        /**
         * Flushes all connections trapped by the connection stack.
         *
         * @throws SQLException If an exception occurred.
         */
        public synchronized void flush() throws SQLException {
            // The snapshot iterator lets closeConnection() remove elements from the stack while
            // iterating.
            Iterator cn_wrapper_iter = idle_connection_stack.iterator();
            while (cn_wrapper_iter.hasNext()) {
                ConnectionWrapper cn_wrapper = (ConnectionWrapper)cn_wrapper_iter.next();
                closeConnection(cn_wrapper);
            }
            // Set after closing idle connections so active ones created before now are closed when
            // they come back.
            last_flush_timestamp = System.currentTimeMillis();
        }

        /** 
         * Manages the connections in the associated pool.
         * 
         * <p>This method expires connections that have been idle for too long and 
         * adds connections to meet the minimum pool size.</p>
         * 
         * @throws SQLException If an exception occurred.
         */
        public void manageConnections() throws SQLException {
            // Close connections that have been idle for too long.
            synchronized (this) {
                Iterator connection_iter = idle_connection_stack.iterator();
                while (connection_iter.hasNext()) {
                    ConnectionWrapper cn_wrapper = 
                        (ConnectionWrapper)connection_iter.next();
                    // Expiry is measured from the last getConnection() on the wrapper, not from
                    // when it was returned.
                    if (cn_wrapper.hasExpired()) {
                        cn_wrapper.close();
                        connection_iter.remove();
                        // The iterator's remove already decrements the idle counter, so only the
                        // pool size is adjusted here.
                        size--;
                        perfmon_instance.updateConnectionExpirations();
                        perfmon_instance.decrementPoolSize();
                    }
                }
            }

            // Ensure that the minimum number of connections is maintained.
            while (getSize() < min_size) {
                Connection cn = createConnection();
                synchronized (this) {
                    idle_connection_stack.push(
                        new ConnectionWrapper(cn, max_idle_time));
                }
            }
        }

        /**
         * Populates the pool with the specified number of connections.
         *
         * @param initial_size Initial size of pool.
         *
         * @throws SQLException If an exception occurred.
         */
        protected synchronized void prepopulate(int initial_size) 
                                throws SQLException {
            // Relies on createConnection() incrementing size; with initial_size 5 and size 0 it
            // opens five connections.
            while (size < initial_size) {
                idle_connection_stack.push(
                    new ConnectionWrapper(createConnection(), max_idle_time));
            }
        }

        /**
         * Creates a connection and adds it to the connection stack.
         * 
         * @return Physical connection.
         *
         * @throws SQLException If an exception occurred.
         */
        protected Connection createConnection() throws SQLException {
            Connection cn = null;
            if (username == null) {
                cn = datasource.getConnection();
            } else {
                cn = datasource.getConnection(username, password);
            }
            // Every physical connection is counted as soon as it is opened, whether it ends up
            // idle or active.
            size++;
            perfmon_instance.incrementPoolSize();
            return cn;
        }

        /**
         * Closes a connection and removes it from the connection stack. 
         * 
         * @param cn_wrapper Wrapper for the physical connection.
         *
         * @throws SQLException If an exception occurred.
         */
        protected synchronized void closeConnection(ConnectionWrapper cn_wrapper) 
                                    throws SQLException {
            cn_wrapper.close();
            // A wrapper that is not on the idle stack, such as one just returned from use, leaves
            // the idle counter as it is.
            idle_connection_stack.remove(cn_wrapper);
            size--;
            perfmon_instance.decrementPoolSize();
        }

        /**
         * Returns whether access is allowed for the connection stack.
         *
         * @return <code>true</code> if access is allowed, 
         *         <code>false</code> otherwise.
         */
        protected synchronized boolean allowAccess() {
            // The limit counts only connections checked out for this username; idle ones are not
            // included.
            return (active_connection_map.size() < max_size);
        }
    }

    /** 
     * Connection wrapper used to manage the different aspects of a connection. 
     */
    private class ConnectionWrapper {
        
        /** Maximum idle time. */
        private long max_idle_time = -1;

        /** Timestamp of the last usage time. */
        private long last_used_timestamp = -1;

        /** Timestamp of the creation_time. */
        private long creation_timestamp = -1;

        /** Physical connection. */
        private Connection cn = null;

        /** Pooled connection. */
        private Connection pooled_cn = null;
        
        /**
         * Creates a new connection wrapper.
         * 
         * @param cn Physical connection.
         * @param max_idle_time Maximum time in ms the connection is allowed to 
         *                      to be idle.
         *
         * @throws SQLException If an exception occurred.
         */
        public ConnectionWrapper(Connection cn, long max_idle_time) 
                                    throws SQLException {
            this.cn = cn;
            // Callers receive the pooled wrapper, never the physical connection; closing is done
            // by this wrapper.
            this.pooled_cn = new PooledConnection(cn);

            // Enable statement pooling if it's enabled
            boolean statement_pool_enabled = ConnectionPool.getDefaultStatementPoolEnabled();
            if (statement_pool_enabled) {
                this.pooled_cn = new StatementPoolingConnection(pooled_cn);
            }

            this.max_idle_time = max_idle_time;
            this.creation_timestamp = System.currentTimeMillis();
            this.last_used_timestamp = System.currentTimeMillis();
        }
        
        /**
         * Gets the connection associated with the wrapper.
         * 
         * @return Pooled connection.
         */
        public Connection getConnection() {
            last_used_timestamp = System.currentTimeMillis();
            return pooled_cn;
        }
        
        /**
         * Closes the connection associated with the wrapper.
         * 
         * @throws SQLException If an exception occurred.
         */
        public void close() throws SQLException {
            // Returns early on an already closed connection, which makes repeated closes harmless.
            if (cn.isClosed()) {
                return;
            }

            // Flush the statement pool if necessary, while its statements' connection is open.
            if (hasStatementPool()) {
                ((StatementPoolingConnection)pooled_cn).flush();
            }
            cn.close();
        }

        /**
         * Returns whether the connection associated with the wrapper, has 
         * expired.
         *
         * @return <code>true</code> if the connection has expired, 
         *         <code>false</code> otherwise
         */
        public boolean hasExpired() {
            // Only exactly -1 disables expiry; 0 expires a connection on the first management
            // pass.
            if (max_idle_time == -1) {
                return false;
            }

            return ((System.currentTimeMillis() - last_used_timestamp) >= max_idle_time);
        }
        
        /**
         * Returns whether the connection was created before the specified 
         * timestamp.
         *
         * @param timestamp Timestamp to check against
         *
         * @return <code>true</code> if the connection was created before the 
         *                           specified timestamp, 
         *         <code>false</code> otherwise.
         */
        public boolean createdBefore(long timestamp) {
            // Strict comparison: with no flush yet the timestamp is -1, so no connection counts as
            // created before it.
            return (creation_timestamp < timestamp);
        }
        
        /**
         * Returns whether the connection has a statement pool.
         * 
         * @return <code>true</code> if the connection has a statement pool,
         *         <code>false</code> otherwise
         */
        public boolean hasStatementPool() {
            return (pooled_cn instanceof StatementPoolingConnection);
        }
    }
    
    /**
     * Connection stack that contains idle connections.
     */
    private class IdleConnectionStack {
        
        /** Stack. */
        private Stack stack = new Stack();

        /**
         * Pushes a connection wrapper onto the stack.
         *
         * @param cn_wrapper Connection wrapper.
         *
         * @return Pushed connection wrapper.
         */
        public synchronized ConnectionWrapper push(
                                    ConnectionWrapper cn_wrapper) {
            perfmon_instance.incrementIdleConnections();
            return (ConnectionWrapper)stack.push(cn_wrapper);
        }

        /**
         * Pops a connection wrapper from the stack.
         *
         * @return Popped connection wrapper.
         */
        public synchronized ConnectionWrapper pop() {
            perfmon_instance.decrementIdleConnections();
            return (ConnectionWrapper)stack.pop();
        }
        
        /**
         * Removes the specified connection wrapper from the stack.
         *
         * @return <code>true</code> if the connection was removed, 
         *         <code>false</code> otherwise
         */
        public synchronized boolean remove(ConnectionWrapper cn_wrapper) {
            boolean removed = stack.remove(cn_wrapper);
            if (removed) {
                perfmon_instance.decrementIdleConnections();
            }
            return removed;
        }
        
        /**
         * Returns <code>true</code> if stack iis empty.
         *
         * @return <code>true</code> if stack iis empty, <code>false</code> 
         *         otherwise
         */
        public synchronized boolean isEmpty() {
            return stack.isEmpty();
        }
        
        /**
         * Returns number of connection wrappers on the stack.
         *
         * @return Stack size
         */
        public synchronized int size() {
            return stack.size();
        }
        
        /**
         * Returns a snapshot iterator for the stack.
         *
         * @return Snapshot iterator.
         */
        public synchronized Iterator iterator() {
            // Iteration works over a snapshot of the stack, so pushes and pops during the loop do
            // not disturb it.
            return new IdleConnectionStackIterator(new SnapshotIterator(stack));
        }
    }
    
    /**
     * Iterator for the idle connection stack.
     */
    private class IdleConnectionStackIterator implements Iterator {

        /** Underlying base iterator. */
        private Iterator iterator = null;
        
        /**
         * Creates a new IdleConnectionStackIterator object.
         *
         * @param iterator Base iterator.
         */
        public IdleConnectionStackIterator(Iterator iterator) {
            this.iterator = iterator;
        }
        
        //
        // Iterator implementation.
        //
        
        /**
         * Returns true if the iteration has more elements.
         * 
         * @return true if the iteration has more elements.
         */
        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        /**
         * Returns the next element in the iteration.
         * 
         * @return The next element in the iteration.
         */
        @Override
        public Object next() {
            return iterator.next();
        }

        /**
         * Removes the last element returned by the underlying Iterator.
         */
        @Override
        public void remove() {
            // Counter is adjusted first; the snapshot iterator's remove is expected to remove from
            // the underlying stack.
            perfmon_instance.decrementIdleConnections();
            iterator.remove();
        }
    }

    /**
     * Connection Map that contains active connections.
     */
    private class ActiveConnectionMap {
        
        /** Map. */
        private Map map = new HashMap();

        /**
         * Adds a connection and its associated wrapper to the map.
         *
         * @param cn Connection.
         * @param cn_wrapper Connection wrapper.
         *
         * @return Previous connection wrapper associated with the connection.
         */
        public synchronized ConnectionWrapper put(Connection cn, 
                                  ConnectionWrapper cn_wrapper) {
            perfmon_instance.incrementActiveConnections();
            return (ConnectionWrapper)map.put(cn, cn_wrapper);
        }

        /**
         * Removes a connection and its associated wrapper from the map.
         *
         * @param cn Connection.
         *
         * @return Removed connection wrapper
         */
        public synchronized ConnectionWrapper remove(Connection cn) {
            // The active counter is decremented even when the connection was not in the map.
            perfmon_instance.decrementActiveConnections();
            return (ConnectionWrapper)map.remove(cn);
        }
        
        /**
         * Returns <code>true</code> if the map is empty.
         *
         * @return <code>true</code> if the map is empty, <code>false</code> 
         *         otherwise
         */
        public synchronized boolean isEmpty() {
            return map.isEmpty();
        }
        
        /**
         * Returns number of entries in the map.
         *
         * @return Map size
         */
        public synchronized int size() {
            return map.size();
        }
    }
    
}
