package belvidor.realtime.sdk.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.PersistentTimedHashtableBackingTableColumnTooSmall;
import belvidor.realtime.sdk.eventrecorder.events.PersistentTimedHashtableBackingTableStructureAdjusted;
import belvidor.realtime.sdk.eventrecorder.events.PersistentTimedHashtableMetadataTableError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;

/**
 * Implements a hashtable that stores entries in a database
 * along with a time of expiry.   The object cache stores keys
 * and associated values, similar to the <code>Hashtable</code> class,
 * and on timeout the entries are removed from the database.
 * <p>
 * 
 * The timeout for an object is based on the expiryTime value passed at instantiation,
 * or with the object when adding it to the cache.  This class is thread-safe.
 * <p>
 * 
 * The implementation employs an in-memory timed hashtable and a backing database table.
 */
public class PersistentTimedHashtable {
    /**
     * The default tolerance.
     */
    private final static long DEFAULT_TOLERANCE = 1000;
    /**
     * The maximum period that may be spent removing expired items from the database table in one go.
     */
    private final static long MAX_DELETE_PERIOD = 1000;
    /**
     * The batch deletion size.
     */
    private final static int DELETE_BATCH_SIZE = 100;
    /**
     * The default initial capacity.
     */
    private final static int DEFAULT_INITIAL_CAPACITY = 1000;
    /**
     * The timed hashtable.
     */
    private TimedHashtable table;
    /**
     * The timed hashtable callback.
     */
    private TimedHashtablePackageUser tht_callback;
    /**
     * The minimum binary heap is used to manage expired entries that have not yet been
     * removed from the database.
     */
    private MinimumBinaryHeap tolerance_heap;
    /**
     * The description of the backing database table.
     */
    private BackingTableDescription table_desc;
    /**
     * The db-provider database table.
     */
    private ABackingTableImpl db_table;
    /**
     * The tolerance.
     */
    private long tolerance;
    /**
     * The expiry time.
     */
    private long expiry_time;
    /**
     * The initial capacity.
     */
    private int initial_capacity;
    
    
    /********************************************** CONSTRUCTORS **************************************************************************************/

    /**
     * Instantiates a new PersistentTimedHashtable instance.
     * <p>
     * @param table the database table descriptor
     * @param expiry_time the period in which any inserted object will expire, in milliseconds
     * @see BackingTableDescription
     */
    public PersistentTimedHashtable(BackingTableDescription table, long expiry_time) throws SQLException {
        this(table, expiry_time, DEFAULT_TOLERANCE);
    }
    
    /**
     * Instantiates a new PersistentTimedHashtable instance.
     * 
     * @param table_desc the database table descriptor
     * @see BackingTableDescription
     * @param expiry_time the period in which any inserted object will expire, in milliseconds
     * @param tolerance the maximum period an object is allowed to remain in the table after it expires,
     * in milliseconds
     */
    public PersistentTimedHashtable(BackingTableDescription table_desc, long expiry_time, long tolerance) throws SQLException {
        this(table_desc, expiry_time, tolerance, DEFAULT_INITIAL_CAPACITY);
    }
    
    /**
     * Instantiates a new PersistentTimedHashtable instance.
     * 
     * @param table_desc the database table descriptor
     * @see BackingTableDescription
     * @param expiry_time the period in which any inserted object will expire, in milliseconds
     * @param tolerance the maximum period an object is allowed to remain in the table
     * after expiry, in milliseconds
     * @param initial_capacity the initial size of the map
     */
    public PersistentTimedHashtable(BackingTableDescription table_desc, long expiry_time, long tolerance, int initial_capacity) throws SQLException {
        this(table_desc, expiry_time, tolerance, initial_capacity, false);
    }

    /**
     * Instantiates a new PersistentTimedHashtable instance.
     * 
     * @param table_desc the database table descriptor
     * @param expiry_time
     *            the period in which any inserted object will expire, in
     *            milliseconds
     * @param tolerance
     *            the maximum period that an object is allowed to remain in the
     *            table after expiry, in milliseconds
     * @param initial_capacity the initial capacity of the map
     * @param register_manager currently unused
     * @see BackingTableDescription
     */
    private PersistentTimedHashtable(BackingTableDescription table_desc, long expiry_time, long tolerance, int initial_capacity, boolean register_manager) throws SQLException {
        table_desc.validate();
        this.table = new TimedHashtable(expiry_time, initial_capacity);
        this.tolerance_heap = new MinimumBinaryHeap();
        this.expiry_time = expiry_time;
        this.table_desc = table_desc;
        // The backing implementation must exist before create() runs, and create() must run after
        // expiry_time, tolerance and initial_capacity are set because the metadata records them.
        setBackingTableImpl(table_desc);
        this.tolerance = tolerance;
        this.initial_capacity = initial_capacity;

        // register callback for notification of expiry
        this.tht_callback = new TimedHashtablePackageUser();
        this.table.register(tht_callback);
        // A no-op user is registered as well, probably so the timed hashtable always has at least
        // one IUser to notify.
        this.table.register(new NullListener());

        // Creating or loading the database table happens inside the constructor, so construction
        // fails with an SQLException if the database is unreachable.
        create();
    }

    /**
     * Instantiates a new PersistentTimedHashtable instance with a Queue callback handler.
     * <p>
     * @param db_table the database table descriptor
     * @param q the queue to forward expired objects to
     * @param expiry_time the period in which any inserted object will expire, in milliseconds
     * @see Queue
     * @see BackingTableDescription
     */
    public PersistentTimedHashtable(BackingTableDescription db_table, Queue q, long expiry_time) throws SQLException {
        this(db_table, expiry_time);
        table.register(q);
    }

    /**
     * Instantiates a new PersistentTimedHashtable instance with a Queue callback handler.
     * <p>
     * @param db_table the database table descriptor
     * @param q the queue to forward expired objects to
     * @param expiry_time the period in which any inserted object will expire, in milliseconds
     * @param tolerance the maximum period that an object is allowed to remain in the table after expiry, in milliseconds
     */
    public PersistentTimedHashtable(BackingTableDescription db_table, Queue q, long expiry_time, long tolerance) throws SQLException {
        this(db_table, expiry_time, tolerance);
        table.register(q);
    }

    /**
     * Instantiates a new PersistentTimedHashtable instance with a TimedHashtable user callback handler.
     * <p>
     * @param db_table the database table descriptor
     * @param user the user to forward expired objects to
     * @param expiry_time the period in which any inserted object will expire, in milliseconds
     * @see TimedHashtable.IUser
     * @see BackingTableDescription
     */
    public PersistentTimedHashtable(BackingTableDescription db_table, TimedHashtable.IUser user, long expiry_time) throws SQLException {
        this(db_table, expiry_time);
        table.register(user);
    }

    /**
     * Instantiates a new PersistentTimedHashtable instance with a TimedHashtable user callback handler.
     * <p>
     * @param db_table the database table descriptor
     * @param user the user to forward expired objects to
     * @param expiry_time the period in which any inserted object will expire, in milliseconds
     * @param tolerance the maximum period that an object is allowed to remain in the table after expiry, in milliseconds
     */
    public PersistentTimedHashtable(BackingTableDescription db_table, TimedHashtable.IUser user, long expiry_time, long tolerance) throws SQLException {
        this(db_table, expiry_time, tolerance);
        table.register(user);
    }

    
    /************************************************* PUBLIC METHODS ************************************************************************/

    /**
     * De-registers the specified queue callback handler.
     * <p>
     * @param q the queue forwarding expired objects
     * @see Queue
     */
    public void deregister(Queue q) {
        table.deregister(q);
    }

    /**
     * De-registers the specified user callback handler.
     * <p>
     * @param user the user forwarding expired objects
     * @see TimedHashtable.IUser
     */
    public void deregister(TimedHashtable.IUser user) {
        table.deregister(user);
    }

    /**
     * Registers a queue callback handler.
     * <p>
     * @param q the queue forwarding expired objects
     * @see Queue
     */
    public void register(Queue q) {
        table.register(q);
    }

    /**
     * Registers a user callback handler.
     * <p>
     * @param user the user forwarding expired objects
     * @see TimedHashtable.IUser
     */
    public void register(TimedHashtable.IUser user) {
        table.register(user);
    }

    /**
     * Clears the table. This method is <strong>synchronised</strong>.
     * <p>
     * @exception SQLException an exception occurred during the clear operation
     */
    public synchronized void clear() throws SQLException {
        // optimisation: quicker to check if we're going to clear anything
        if (table.isEmpty())
            return;
        // The database is cleared before memory, so a failed database clear leaves the cache
        // unchanged.
        db_table.clear();
        table.clear();
    }

    /**
     * Disables object timeouts.
     */
    public void disableTimeouts() {
        table.disableTimeouts();
    }

    /**
     * Enables object timeouts.
     * @see #disableTimeouts
     */
    public void enableTimeouts() {
        table.enableTimeouts();
    }

    /**
     * Retrieves the set of known keys for the table object.
     * <p>
     * @return the keys, in no guaranteed order
     */
    public Enumeration keys() {
        return table.keys();
    }

    /**
     * Retrieves the set of known elements for the table object.
     * <p>
     * @return the elements, in no guaranteed order
     */
    public Enumeration elements() {
        return table.elements();
    }

    /**
     * Indicates if the table contains a specific key.
     * <p>
     * @param key the key to test
     * @return <code>true</code> if the key is present, <code>false</code> otherwise.
     */
    public boolean containsKey(Object key) {
        // if the key is not found, try again using the opposite
        // hashed key condition
        Object hashed_key = table_desc.checkKeyHash(key, true);
        // Keys are looked up in the hashed form first and then in the unhashed form, matching the
        // way put and remove handle them.
        if (table.containsKey(hashed_key))
            return true;
        hashed_key = table_desc.checkKeyHash(key, false);
        return table.containsKey(hashed_key);
    }

    /**
     * Indicates if the table contains a specific value.
     * <p>
     * @param value the value to test
     * @return <code>true</code> if the value is present, <code>false</code> otherwise.
     */
    public boolean contains(Object value) {
        return table.contains(value);
    }

    /**
     * Retrieves the value associated with the specified key.
     * <p>
     * @param key an object to map to a value
     * @return the object mapped to the key, or <code>null</code> if the key is not present.
     */
    public Object get(Object key) {
        Object hashed_key = table_desc.checkKeyHash(key, true);
        Object value = table.get(hashed_key);
        if (value == null) {
            // try the opposite hashed key condition
            hashed_key = table_desc.checkKeyHash(key, false);
            value = table.get(hashed_key);
        }
        return value;
    }

    /**
     * Retrieves the oldest element from the timed hashtable.
     * <p>
     * 
     * @return the oldest element
     */
    public TimedHashtable.Element getOldest() {
        return table.getOldest();
    }

    /**
     * Determine if the hashtable is empty or not.
     * <p>
     *         @return <code>true</code> the hashtable is empty, <code>false</code> otherwise.
     */
    public boolean isEmpty() {
        return table.isEmpty();
    }

    /**
     * Retrieves the number of entries in this hashtable.
     * <p>
     * @return the size of the hashtable
     */
    public int size() {
        return table.size();
    }

    /**
     * Adds an object to the table with an associated key.
     * <p>
     * 
     * @param key
     *            an object to map to a value
     * @param value
     *            the object mapped to the key
     * @return
     *            the previous value mapped to the key, or <code>null</code> if
     *            the key is not present.
     *            <br>
     * @exception SQLException
     *            an exception occurred during the put operation
     */
    public synchronized Object put(Object key, Object value) throws SQLException {
        return put(key, value, expiry_time);
    }

    /**
     * Add an object to the table with an associated key, and a timeout.
     * <p>
     * 
     * @param key
     *            the key to map to a value
     * @param value
     *            the object mapped to the key
     * @param item_expiry_time
     *            the period in which this object will expire, in milliseconds
     * @return
     *         the previous value mapped to the key, or <code>null</code> if
     *         the key is not present.
     *         <br>
     *         @exception
     *         SQLException
     *         an exception occurred during the put operation
     */
    public synchronized Object put(Object key, Object value, long item_expiry_time) throws SQLException {
        // ensure the value is a legal type
        if (table_desc.getNumDataColumns() > 1 && !(value instanceof CaselessHashtable)) {
            throw new XInvalidParameterType("PersistentTimedHashtable.put()", "value", value.getClass(), CaselessHashtable.class);
        }

        long now = System.currentTimeMillis();

        // remove any entry stored under the opposite
        // hashed key condition
        Object legacy_key = table_desc.checkKeyHash(key, false);
        Object legacy_value = null;
        if (table.containsKey(legacy_key)) {
            db_table.remove(legacy_key);
            legacy_value = table.remove(legacy_key);
        }

        // hash the key if necessary
        key = table_desc.checkKeyHash(key, true);

        // if there's not already a live entry in the cache, attempt to insert the
        // key in the database,
        // else update the database table entry directly
        boolean live = table.containsKey(key);
        // the pending-delete check and the database write are made atomic with the expiry batch delete
        synchronized (tht_callback) {
        if (!live && !tht_callback.isDeletePending(key)) {
            try {
                db_table.insert(key, value, now + item_expiry_time);
            } catch (SQLException e) {
                // The failing key is chained onto the exception so that a duplicate or oversized
                // key can be identified from the error alone.
                e.setNextException(new SQLException("The primary key associated with the SQL statement was '" + key + "'."));

                throw e;
            }
        } else {
            // an entry with this key exists in the database
            // (it is live in the cache, or its deletion is still pending)
            // so we must do an update of the pertinent data
            db_table.update(key, value, now + item_expiry_time);
            // Clearing the pending mark stops a later batch delete from removing the row that was
            // just refreshed.
            tht_callback.removePendingDelete(key);
        }
        }

        // now add the item to the cache
        Object ret = table.put(key, value, item_expiry_time);
        // When the key moved from its other hashed form, the value stored under that form is
        // returned as the previous value.
        if (legacy_value != null) {
            return legacy_value;
        } else {
            return ret;
        }
    }

    /**
     * Removes and returns the object associated with the key.
     * <p>
     * 
     * @param key
     *            the key which maps to the object to remove
     * @return
     *            the removed object, or <code>null</code> if the key does not map
     *            to an object
     *            <br>
     * @exception SQLException
     *            an exception occurred during the remove operation
     */
    public synchronized Object remove(Object key) throws SQLException {
        // if the key is not found, try again using the opposite
        // hashed key condition
        Object hashed_key = table_desc.checkKeyHash(key, true);
        if (!table.containsKey(hashed_key)) {
            hashed_key = table_desc.checkKeyHash(key, false);
            if (!table.containsKey(hashed_key)) {
                return null;
            }
        }

        // remove the object from the database
        db_table.remove(hashed_key);

        // remove the object from the cache
        return table.remove(hashed_key);
    }

    /**
     * Retrieves and removes the oldest object in the cache.
     * <p>
     * @return
     *         the oldest element in the table, or <code>null</code> if the table is empty
     *         <br>
     *         @exception
     *         SQLException
     *         an exception occurred during the removeOldest operation
     */
    public synchronized TimedHashtable.Element removeOldest() throws SQLException {
        if (table.isEmpty()) {
            return null;
        }

        // get the oldest element in the cache
        TimedHashtable.Element oldest_element = table.getOldest();

        // remove the object from the database
        db_table.remove(oldest_element.key);

        // remove the object from the cache
        table.removeOldest();

        return oldest_element;
    }

    /**
     * Convert the table to a string.
     * <p>
     * 
     * @return the table contents converted to a string
     */
    public String toString() {
        return table.toString();
    }

    /************************************************* PRIVATE METHODS ************************************************************************/
      
    /**
     * Updates the RealTime metadata configuration tables.
     * <p>
     * 
     * @param table_name the table name
     * @param key the primary key
     * @param data the data columns
     */
    void updateMetadata(String table_name, Column key, Column[] data) {
        // Metadata is written only when the realtime data source is the default one.
        if (!JdbcManager.getRealtimeDataSourceName().equals(JdbcManager.getDefaultDataSourceName())) {
            return;
        }

        try {
            // update the tables table
            updateTableMetadata(App.getName(), table_name, key, expiry_time, tolerance, initial_capacity);

            // update the columns table
            for (int i = 0; i < data.length; i++) {
                updateColumnMetadata(table_name, data[i]);
            }
            // The key column is recorded after the data columns.
            updateColumnMetadata(table_name, key);
        } catch (SQLException e) {
            // report the exception, but don't go into exception processing mode
            AEventRecord event = new PersistentTimedHashtableMetadataTableError(new String[] { table_name });
            event.addContext(new ExceptionContext(e));
            EventRecorder.recordEvent(event);
        }
    }

    /**
     * Loads the database configuration tables with information about the class columns.
     * <p>
     * 
     * @param table_name the name of the table
     * @param data the column to describe
     */
    void updateColumnMetadata(String table_name, Column data) throws SQLException {
        Connection cn = null;
        CallableStatement stmt = null;
        try {
            cn = JdbcManager.getRealtimeConnection();

            // set up the call
            stmt = cn.prepareCall("{call cfg_create_metadata_ptht_col(?,?,?,?,?,?)}");
            stmt.setString(1, table_name); /* table name */
            stmt.setString(2, data.name); /* column name */
            stmt.setInt(3, data.type); /* JDBC type */
            stmt.setInt(4, data.size); /* column size */
            stmt.setInt(5, data.nullable ? 1 : 0); /* nullable */

            stmt.setInt(6, data.modifier);
            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        } finally {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    /**
     * Loads the database configuration tables with information about the class.
     * <p>
     * 
     * @param app_name
     *            the name of the application
     * @param table_name
     *            the name of the table
     * @param key
     *            the primary/hash key
     * @param initial_capacity
     *            the initial capacity of the collection
     * @param expiry_time
     *            the expiry time of the elements
     * @param tolerance
     *            the tolerance period after expiry
     */
    void updateTableMetadata(String app_name, String table_name, Column key, long expiry_time, long tolerance, int initial_capacity) throws SQLException {
        Connection cn = null;
        CallableStatement stmt = null;
        try {
            cn = JdbcManager.getRealtimeConnection();

            // set up the call
            stmt = cn.prepareCall("{call cfg_create_metadata_ptht_table(?,?,?,?,?,?)}");
            stmt.setString(1, app_name); /* application name */
            stmt.setString(2, table_name); /* table name */
            stmt.setString(3, key.name); /* primary key column name */
            stmt.setLong(4, expiry_time);
            stmt.setLong(5, tolerance);
            stmt.setInt(6, initial_capacity);
            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        } finally {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    /**
     * Determines whether the underlying storage is already created, and creates it if necessary.
     * <p>
     * @exception SQLException an exception occurred during creation
     */
    private void create() throws SQLException {
        // if the table doesn't already exist, create it and any associated objects
        if (!db_table.databaseObjectsExist()) {
            db_table.createDatabaseObjects();
        } else {
            // for each data column in the existing table,
            // widen it if it is smaller than described
            ArrayList<String[]> column_sizes = db_table.getExistingTableDataColumns();
            Column[] data_columns = table_desc.getData();
            for (int i = 0; i < column_sizes.size(); i++) {
                String[] col = column_sizes.get(i);
                String column_name = col[0];
                // Each existing column entry holds the name at index 0 and the size as a decimal
                // string at index 1.
                int current_size = Integer.parseInt(col[1]);
                for (int j = 0; j < data_columns.length; j++) {
                    // only variable-size (modifier 2) character columns are adjusted
                    if (column_name.equals(data_columns[j].name) && current_size < data_columns[j].size && data_columns[j].modifier == 2) {
                        if (data_columns[j].type == Types.VARCHAR || data_columns[j].type == Types.CHAR) {
                            EventRecorder.recordEvent(new PersistentTimedHashtableBackingTableColumnTooSmall(new AContext[] { new ApplicationContext(App.getName()) }, new String[] { table_desc.getTableName(), data_columns[j].name, String.valueOf(current_size), String.valueOf(data_columns[j].size) }));
                            db_table.adjustBackingTableColumn(data_columns[j]);
                            EventRecorder.recordEvent(new PersistentTimedHashtableBackingTableStructureAdjusted(new AContext[] { new ApplicationContext(App.getName()) }, new String[] { table_desc.getTableName(), data_columns[j].name, String.valueOf(current_size), String.valueOf(data_columns[j].size) }));
                            break;
                        }
                    }
                }
            }

            // Existing rows are loaded only when the table already existed, because a newly
            // created table holds none.
            populateTable();
        }

        updateMetadata(table_desc.getBaseTableName(), table_desc.getKey(), table_desc.getData());
    }

    /**
     * Populate the hashtable with current entries from the backing store when initialising
     * <p>
     */
    private void populateTable() throws SQLException {
        Object[] row = null;
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long now = System.currentTimeMillis();

        // construct the select statement
        String query = db_table.constructSelectStatement();

        // process the query
        JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
        // A successful pass is expected to stop the retry loop. A failed pass retries the whole
        // query, so rows loaded earlier are put again.
        while (r_mgr.shouldAttemptProcessing()) {
            try {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareStatement(query);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    row = table_desc.getRow(rs);
                    // the remaining lifetime is relative to the stored expiry time
                    long item_expiry_time = (((Long) row[1]).longValue() - now);
                    // Column order follows getRow: index 0 is the key, index 1 the expiry as a
                    // Long, and index 2 the value.
                    table.putWithoutOrder(row[0], row[2], item_expiry_time);
                }

                JdbcManager.commit(cn, stmt);
            } catch (SQLException sql) {
                r_mgr.handleException(sql);
            } finally {
                JdbcManager.cleanup(cn, stmt);
            }
        }
    }

    /**
     * Set the backing table implementation object for the RDBMS currently used.
     * <p>
     * 
     * @param db_table
     *            the backing table
     * @exception SQLException
     *            an exception occurred accessing RDBMS information
     */
    private void setBackingTableImpl(BackingTableDescription db_table) throws SQLException {
        JdbcManager.DatabasePlatform db_platform = JdbcManager.getDefaultDatabasePlatform();
        // Both DB2 platforms share one implementation. Any other platform aborts construction with
        // XSoftwareFailure.
        if (db_platform == JdbcManager.DatabasePlatform.DB2400 || db_platform == JdbcManager.DatabasePlatform.DB2LUW) {
            this.db_table = new DB2GenericBackingTableImpl(db_table);
        } else if (db_platform == JdbcManager.DatabasePlatform.ORACLE) {
            this.db_table = new OracleBackingTableImpl(db_table);
        } else if (db_platform == JdbcManager.DatabasePlatform.SQL_SERVER) {
            this.db_table = new SQLServerBackingTableImpl(db_table);
        } else {
            throw (new XSoftwareFailure("Unsupported Database platform [" + db_platform + "]"));
        }
    }

    /********************************************** UTILITY CLASSES ***************************************************************************/
    
    /**
     * An internal IPackageUser that removes expired entries from the backing database table.
     */
    private class TimedHashtablePackageUser implements TimedHashtable.IPackageUser {
        /**
        * Hashtable of pending deletes.
        */
        private Hashtable pending_deletes = new Hashtable();

        /**
         * Indicate whether or not a delete is pending for the specified key.
         * <p>
         * @param key the key
         * @return <code>true</code>, if a delete is pending, <code>false</code> otherwise
         */
        public synchronized boolean isDeletePending(Object key) {
            return pending_deletes.containsKey(key);
        }

        /**
         * Removes the delete pending for the specified key. Returns, if the key was in the list of pending deletes, its value.
         * <p>
         * @param key the key
         * @return the removed pending delete record, if any
         */
        public synchronized Object removePendingDelete(Object key) {
            return pending_deletes.remove(key);
        }

        /**
         * Notifies this user that an element has expired.
         * <p>
         * The element's database row is deleted, possibly deferred within the tolerance period.
         * 
         * @param e
         *            the expired element
         */
        public synchronized void notifyExpiry(TimedHashtable.Element e) {
            try {
                // The active/inactive calls bracket the callback, and the finally block runs them
                // even when the database delete fails.
                table.notifyPackageUserActive();

                long now = System.currentTimeMillis();
                //sensible defaults
                boolean should_delete = true;
                long time_since_oldest_expired = 0;
                long time_to_next_expiry = 0;

                // with a tolerance, defer deletion while still within the tolerance period
                if (tolerance > 0) {
                    // calculate the next expiry entry accumulated expiry time
                    if (!table.isEmpty()) {
                        // get oldest element in the cache
                        TimedHashtable.Element next_to_expire = table.getOldest();
                        time_to_next_expiry = next_to_expire.expiry_time - now;

                        if (!tolerance_heap.isEmpty()) {
                            TimedHashtable.Element oldest_expired = (TimedHashtable.Element) tolerance_heap.getSmallest();
                            time_since_oldest_expired = now - oldest_expired.expiry_time;
                        } else {
                            // With no deferred entries yet, the element that just expired counts
                            // as the oldest expired one.
                            time_since_oldest_expired = now - e.expiry_time;
                        }
                        // Deletion is deferred only while the oldest pending expiry plus the time
                        // until the next live expiry stays under the tolerance. With a tolerance
                        // of 1000 ms, an oldest pending expiry 300 ms ago and the next live expiry
                        // 400 ms away give 700, so nothing is deleted yet.
                        if (time_since_oldest_expired + time_to_next_expiry < tolerance) {
                            should_delete = false;
                        }
                    }
                }

                // Every expired element goes onto the heap and is marked pending, whether or not
                // it is deleted now, so a later pass can remove its row in a batch.
                tolerance_heap.insert(e.expiry_time, e);
                pending_deletes.put(e.key, e.key);

                if (should_delete) {
                    long delete_start = System.currentTimeMillis();
                    now = delete_start;

                    // remove as many entries in the heap as possible
                    // to maintain the tolerance period for expired objects.
                    Vector delete_sublist = new Vector(DELETE_BATCH_SIZE);
                    int delete_index;
                    TimedHashtable.Element elt;
                    while (true) {
                        // keep deleting expired elements until we either
                        // use up our DELETE maximum threshold time period, or we run out
                        // of items to delete
                        delete_index = Math.min(DELETE_BATCH_SIZE, tolerance_heap.size());
                        if (delete_index == 0) {
                            break;
                        }
                        for (int i = 0; i < delete_index; i++) {
                            elt = (TimedHashtable.Element) tolerance_heap.removeSmallest();
                            // A key re-inserted by put after it expired has its pending mark
                            // cleared, so its heap entry is dropped here and its refreshed row is
                            // kept.
                            if (isDeletePending(elt.key)) {
                                delete_sublist.addElement(elt.key);
                            }
                        }
                        // remove expired items in batches
                        db_table.remove(delete_index, delete_sublist);

                        for (int i = 0; i < delete_sublist.size(); i++) {
                            Object elt_key = delete_sublist.elementAt(i);
                            pending_deletes.remove(elt_key);
                        }

                        now = System.currentTimeMillis();

                        // A single expiry notification spends at most about MAX_DELETE_PERIOD ms
                        // deleting. Anything left stays pending for a later notification.
                        if ((now - delete_start) >= MAX_DELETE_PERIOD || pending_deletes.isEmpty()) {
                            break;
                        }
                        delete_sublist.removeAllElements();
                    }
                }
            } catch (SQLException ex) {
                // A database failure is recorded and the keys not yet deleted stay pending rather
                // than being thrown back into the timed hashtable.
                EventRecorder.recordEvent(ex);
            } finally {
                table.notifyPackageUserInactive();
            }
        }
    }

    /**
     * An IUser implementation that ignores element timeouts.
     */
    private class NullListener implements TimedHashtable.IUser {
        public void processElementTimeout(TimedHashtable.Element e) {
        }
    }
}
