package belvidor.realtime.sdk.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.jdbc.JdbcManager;

public class PartitionTableInfo {

    private String partition_group_name;
    private String partition_info_table;

    private PartitionInfo current_partition;
    private List partition_list;
    private Mutex partition_list_mutex;
    private long next_identity;
    private HashMap exploded_table_identities;
    private Object next_identity_mutex;
    private Object exploded_identity_mutex;

    /*
     * Constructor
     */
    public PartitionTableInfo(String partition_group_name, String partition_info_table) throws SQLException {

        // initialize
        partition_list = new ArrayList();
        partition_list_mutex = new Mutex();
        next_identity = -1;
        exploded_table_identities = new HashMap();
        next_identity_mutex = new Object();
        exploded_identity_mutex = new Object();

        // cache the partition group name - used to identify prepare and activation procedures
        this.partition_group_name = partition_group_name;

        // cache the partition info table name
        this.partition_info_table = partition_info_table;

        // retrieve all partition information available
        retrievePartitionInfoFromDatabase();

        // retrieve identity values from database
        retrieveIdentityValuesFromDatabase();

        // check if the next identity to use is after the refresh point
        PartitionInfo pending_partition = getPendingPartition();
        // A pending partition is prepared here only when the stored next identity has already
        // passed the refresh row. At exactly the refresh row, getNextIdentity prepares it when
        // that identity is handed out.
        if(pending_partition == null && next_identity > getCurrentPartition().getRefreshRowNr()) {
            // prepare the pending partition
            preparePendingPartition();
        }
    }

    /*
     * Get the pending partition info 
     * 
     * This method returns null when no pending partition is available.
     */
    public PartitionInfo getPendingPartition() {

        // synchronize access to the partition list
        // although this method returns a reference to an object internal to the partition list, 
        // no method is provided to change the contents of the partition list, only partitions themselves
        partition_list_mutex.getSharedLock();
        try {
            
            // loop till the pending partition has been found
            for(Iterator partition_iter = partition_list.iterator(); partition_iter.hasNext();) {
                PartitionInfo partition_info = (PartitionInfo) partition_iter.next();
                if(partition_info.isPending()) {
                    return partition_info;
                }
            }
        } finally {
            partition_list_mutex.release();
        }

        // return null if no pending partition can be found
        return null;
    }

    /*
     * Get the pending partition number
     */
    public int getPendingPartitionNr() {
        PartitionInfo partition_info = getPendingPartition();
        if(partition_info == null) {
            // Returns -1 when no partition is pending.
            return -1;
        }
        return partition_info.getPartitionNr();
    }

    /*
     * Get the partition instance
     * 
     * This method throws an error when no current partition is available.
     */
    public PartitionInfo getCurrentPartition() {

        // synchronize access to the partition list
        // although this method returns a reference to an object internal to the partition list, 
        // no method is provided to change the contents of the partition list, only partitions themselves
        partition_list_mutex.getSharedLock();
        try {
            
            // use cached current partition if available
            if(current_partition != null) {
                // After construction the cached value is always set, so the search loop below runs
                // only during the initial load.
                return current_partition;
            }

    		// loop till the current partition has been found
    		for(Iterator partition_iter = partition_list.iterator(); partition_iter.hasNext();) {
    			PartitionInfo partition_info = (PartitionInfo) partition_iter.next();
    			if(partition_info.isCurrent()) {
    				return partition_info;
    			}
    		}
        } finally {
            partition_list_mutex.release();
        }

		// throw an error as a current partition MUST be available
		throw new XSoftwareFailure("No current partition available.");
    }

    /*
     * Get the current partition number
     */
    public int getCurrentPartitionNr() {
        return getCurrentPartition().getPartitionNr();
    }

    /*
     * Get the current partition percentage used
     */
    public int getCurrentPartitionPercentageUsed() {

        // initialize
        int percent_used = 0;

        // calculate the percent used
        long numerator = 100 * (next_identity - getCurrentPartition().getMinRowNr());
        // getCurrentPartition is called separately for each bound, so an activation in between
        // could mix the bounds of two partitions.
        long denominator =  getCurrentPartition().getMaxRowNr() - getCurrentPartition().getMinRowNr();
        // A partition whose range is empty or reversed reports 0% instead of dividing by zero.
        // Example: min 1000, max 2000, next 1500 gives 100*500/1000 = 50.
        if(denominator > 0) {
            percent_used = (int)(numerator/denominator);
        }

        // return
        return percent_used;
    }

    /*
     * Append the current partition number to a value
     */
    public String appendCurrentPartitionNr(String value) {
        // Example: value "tran" with current partition 3 gives "tran_3".
        return value + "_" + getCurrentPartitionNr();
    }

    /*
     * Get the partition instance based on an identity value
     * 
     * This method throws an error when no partition is available to handle the identity.
     */
    public PartitionInfo getPartitionForIdentity(long identity) {

        // synchronize access to the partition list
        // although this method returns a reference to an object internal to the partition list, 
        // no method is provided to change the contents of the partition list, only partitions themselves
        partition_list_mutex.getSharedLock();
        try {
    		
    		// return current partition if handling the identity
    		if(current_partition.containsRowNr(identity)) {
    			return current_partition;
    		}
    
    		// loop through all partitions
    		for(Iterator partition_iter = partition_list.iterator(); partition_iter.hasNext();) {
    			PartitionInfo partition_info = (PartitionInfo) partition_iter.next();
    			
    			if(partition_info.containsRowNr(identity)) {
    				return partition_info;
    			}
    		}
        } finally {
            partition_list_mutex.release();
        }

		// throw an error as a partition MUST be available for this identity
		throw new XSoftwareFailure("No partition available for identity [" + identity + "].");
    }

    /*
     * Get the partition number for an identity value
     */
    public int getPartitionNrForIdentity(long identity) {
        return getPartitionForIdentity(identity).getPartitionNr();
    }

    /*
     * Append the partition number for an identity value
     */
    public String appendPartitionNrForIdentity(long identity, String value) {
        return value + "_" + getPartitionNrForIdentity(identity);
    }

    /*
     * Get the identity value to use
     */
    public long getNextIdentity() throws SQLException {

        // initialize
        long current_identity = -1;
        boolean prepare_pending = false;

        // prevent two threads from allocating an identity concurrently
        synchronized(next_identity_mutex) {

            // store the current identity value
            current_identity = next_identity;

            // activate pending partition if the current partition range has been reached
            if(next_identity > getCurrentPartition().getMaxRowNr()) {
                // This check runs before the identity is returned, so the activation happens while
                // the previous identity is still the one handed out. Activation replaces
                // next_identity and the exploded identities with values read back from the
                // activate procedure.
                activatePendingPartition();
            }

            // check whether a pending partition should be prepared
            if(next_identity == getCurrentPartition().getRefreshRowNr()) {
                prepare_pending = true;
            }

            // update the next identity value
            next_identity++;
        }

        // prepare pending partition if necessary
        if(prepare_pending) {
            // Preparation runs outside next_identity_mutex, so other threads can keep allocating
            // identities while the database procedures run.
            preparePendingPartition();
        }

        // return the identity
        return current_identity;
    }

    /*
     * Get the exploded identity value to use
     */
    public long getNextExplodedIdentity(String table_name) throws SQLException {

        // normalize table name
        table_name = table_name.toLowerCase();

        // retrieve identity value for the specified table from the exploded
        // table identities hashmap
        Long exploded_table_identity = null;
        long current_exploded_table_identity = -1;
        synchronized(exploded_identity_mutex) {
            exploded_table_identity = (Long) exploded_table_identities.get(table_name);
            if(exploded_table_identity == null) {
                // Table names with no entry fail instead of starting a new sequence. Only tables
                // returned by the identity columns of the procedure can be used.
                throw new XSoftwareFailure("No identity value found for exploded table [" + table_name + "].");
            }
            current_exploded_table_identity = exploded_table_identity.longValue();
            // The stored value is advanced, but the value returned is the one read before the
            // increment.
            exploded_table_identities.put(table_name, new Long(current_exploded_table_identity + 1));
        }

        // return the identity
        return current_exploded_table_identity;
    }

    /*
     * Prepare the pending partition
     */
    public void preparePendingPartition() throws SQLException {

        // exit if a pending partition waiting for activation already exists
        if(getPendingPartition() != null) {
            return;
        }

        // declare
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        // create a temporary list to store partition information
        List partition_info_list = new ArrayList();

        // prepare and execute a "prepare" procedure which will return information outlining the partitions
        try {
            //		execute a statement to prepare the pending table
            cn = JdbcManager.getDefaultConnection();
            // The procedure name is built from the partition group name, so the database must
            // define "<group>_prepare_pending" for each group used.
            stmt = cn.prepareCall("{call " + partition_group_name + "_prepare_pending}");
            rs = stmt.executeQuery();

            // Each returned row describes one partition. The columns follow the same order as the
            // SELECT in retrievePartitionInfoFromDatabase, from partition_nr through state.
            while(rs.next()) {

                // add partition information to the temporary list
                partition_info_list.add(new PartitionInfo(
                    rs.getInt(1), 
                    rs.getLong(2), 
                    rs.getLong(3), 
                    rs.getLong(4), 
                    rs.getTimestamp(5), 
                    rs.getTimestamp(6), 
                    rs.getTimestamp(7), 
                    rs.getInt(8)));
            }

            // commit
            JdbcManager.commit(cn, stmt, rs);

        } finally {
            // close
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // execute a procedure which will refresh all the views
        try {
            // lock the partition list
            partition_list_mutex.getExclusiveLock();

            // execute a statement which will create all the views
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call " + partition_group_name + "_refresh_all_views}");
            stmt.execute();

            // commit
            JdbcManager.commit(cn, stmt);

            // update the partition list with the partitions described by the database
            partition_list.clear();
            // The whole list is replaced by the partitions returned from the prepare procedure, so
            // that procedure has to return every partition, not only the new pending one.
            partition_list.addAll(partition_info_list);

        } finally {
        	// release the lock
        	partition_list_mutex.release();

            // close
            JdbcManager.cleanup(cn, stmt);
        }
    }

    /*
     * Activate the pending partition
     */
    public void activatePendingPartition() throws SQLException {

        // error must be thrown as the pending partition is NOT available for activation
        if(getPendingPartition() == null) {
            // Activation requires a prepared pending partition. Reaching the maximum row without
            // one fails the identity allocation.
            throw new XSoftwareFailure("No pending partition available for activation.");
        }

        // declare
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        // prepare and execute an "activate" procedure which will activate the pending table
        try {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call " + partition_group_name + "_activate_pending}");
            rs = stmt.executeQuery();

            // If the activate procedure returns no row, the partition states and identities are
            // left unchanged but the transaction is still committed.
            if(rs.next()) {

                // lock the partition list
            	partition_list_mutex.getExclusiveLock();
            	
            	try {
                    // store identity values
                    retrieveIdentityValuesFromResultSet(rs);

                    // update partition information
                    PartitionInfo current_partition = getCurrentPartition();
                    PartitionInfo pending_partition = getPendingPartition();
                    Date current_time = new Date();
                    current_partition.setEndDate(current_time);
                    pending_partition.setStartDate(current_time);
                    // The old current partition becomes ACTIVE and the pending one becomes
                    // CURRENT. The cached current_partition is then switched so that
                    // getCurrentPartition returns the new one.
                    current_partition.setState(State._2_ACTIVE);
                    pending_partition.setState(State._1_CURRENT);

                    // save a copy of the new current partition
                    this.current_partition = pending_partition;
            	} finally {
            		// release the lock
            		partition_list_mutex.release();
            	}
            }

            // commit
            JdbcManager.commit(cn, stmt, rs);

        } finally {
            // close
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    /*
     * Retrieve partition info from database
     */
    protected void retrievePartitionInfoFromDatabase() throws SQLException {

        // declare
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // execute query to retrieve information about all partitions
        try {

            //	execute a statement to select all partitions
            cn = JdbcManager.getDefaultConnection();
            // Rows are ordered by partition number, so lookups by identity scan the partitions in
            // ascending order.
            stmt = cn.prepareStatement(
                "SELECT partition_nr, min_row_nr, max_row_nr, refresh_row_nr, creation_date, start_date, end_date, state " +
                "FROM " + partition_info_table + " ORDER BY partition_nr ASC");

            rs = stmt.executeQuery();

            // lock the partition list
            partition_list_mutex.getExclusiveLock();

            try {
                // add partition information to the partition list
                while(rs.next()) {

                    PartitionInfo partition_info = new PartitionInfo(
                        rs.getInt(1), 
                        rs.getLong(2), 
                        rs.getLong(3), 
                        rs.getLong(4), 
                        rs.getTimestamp(5), 
                        rs.getTimestamp(6), 
                        rs.getTimestamp(7), 
                        rs.getInt(8));

                    partition_list.add(partition_info);
                }

                // cache the current partition
                current_partition = getCurrentPartition();
            } finally {
                //  release the lock
                partition_list_mutex.release();
            }

            // commit
            JdbcManager.commit(cn, stmt, rs);

        } finally {
            // close
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    /*
     * Retrieve identity values from database
     */
    protected void retrieveIdentityValuesFromDatabase() throws SQLException {

        // declare
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        // execute query to retrieve identity values
        try {

            //	execute a statement which will retrieve the identity values to use, as well as partition info
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call " + partition_group_name + "_get_partition_info}");
            rs = stmt.executeQuery();

            // If the procedure returns no row, next_identity stays at its initial value of -1.
            if (rs.next()) {

                // store identity values
                retrieveIdentityValuesFromResultSet(rs);
            }

            // commit
            JdbcManager.commit(cn, stmt, rs);

        } finally {
            // close
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    /*
     * Retrieve identity values from result set
     */
    protected void retrieveIdentityValuesFromResultSet(ResultSet rs) throws SQLException {

        // store next identity value from the the result set
        next_identity = rs.getLong(1);

        // store the the remaining identity values from the result set, keyed by column name minus its 12 character suffix
        int nr_of_exploded_tables = rs.getMetaData().getColumnCount() - 5;
        // Columns 2 through count-4 are read as exploded-table identities; the last four columns
        // are skipped. Example: 9 columns means 9 - 5 = 4 tables, read from columns 2 to 5.
        synchronized(exploded_identity_mutex) {
            for (int i = 2; i <= nr_of_exploded_tables + 1; i++) {

                String column_name = rs.getMetaData().getColumnName(i);
                long column_identity = rs.getLong(i);
                // The map key is the column name with its last 12 characters dropped, lower-cased to
                // match the lookup in getNextExplodedIdentity. A column name shorter than 12
                // characters makes substring throw.
                exploded_table_identities.put(column_name.substring(0, column_name.length() - 12).toLowerCase(), new Long(column_identity));
            }
        }
    }

    /*
     * Protected getters
     */
    protected String getPartitionGroupName() {
        return partition_group_name;
    }

    protected String getPartitionInfoTable() {
        return partition_info_table;
    }

    protected List getPartitionList() {
        return partition_list;
    }

    protected Mutex getPartitionListMutex() {
        return partition_list_mutex;
    }

    /*
     * Inner class representing partition information
     */
    public class PartitionInfo {
        
        // private members
        private int partition_nr;
        private long min_row_nr;
        private long max_row_nr;
        private long refresh_row_nr;
        private Date creation_date;
        private Date start_date;
        private Date end_date;
        private int state;

        /*
         * Constructor
         */
        public PartitionInfo(int partition_nr, long min_row_nr, long max_row_nr, long refresh_row_nr, Date creation_date, Date start_date, Date end_date, int state) throws SQLException {
            this.partition_nr = partition_nr;
            this.min_row_nr = min_row_nr;
            this.max_row_nr = max_row_nr;
            this.refresh_row_nr = refresh_row_nr;
            this.creation_date = creation_date;
            this.start_date = start_date;
            this.end_date = end_date;
            this.state = state;
        }

        /*
         * Public getters
         */
        public int getPartitionNr() {
            return partition_nr;
        }

        public long getMinRowNr() {
            return min_row_nr;
        }

        public long getMaxRowNr() {
            return max_row_nr;
        }

        public long getRefreshRowNr() {
            return refresh_row_nr;
        }

        public Date getCreationDate() {
            return creation_date;
        }

        public Date getStartDate() {
            return start_date;
        }

        public void setStartDate(Date start_date) {
            this.start_date = start_date;
        }

        public Date getEndDate() {
            return end_date;
        }

        public void setEndDate(Date end_date) {
            this.end_date = end_date;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /*
         * Check if row nr falls inside partition range
         */
        public boolean containsRowNr(long row_nr) {
            // Both range bounds are inclusive.
            return row_nr >= min_row_nr && row_nr <= max_row_nr;
        }

        /*
         * Convenience methods to check for partition state
         */
        public boolean isPending() {
            return this.state == State._0_PENDING;
        }

        public boolean isCurrent() {
            return this.state == State._1_CURRENT;
        }

        public boolean isActive() {
            // A CURRENT partition also counts as active.
            return this.state == State._1_CURRENT || this.state == State._2_ACTIVE;
        }

        public boolean isInActive() {
            return this.state == State._3_INACTIVE;
        }
    }

    /*
     * Static class representing partition states
     */
    public static class State {

        /**
         * Represents <code>partition state</code> code of <code>0 [PENDING]</code>.
         */
        public final static int _0_PENDING = 0;

        /**
         * Represents <code>partition state</code> code of <code>1 [CURRENT]</code>.
         */
        public final static int _1_CURRENT = 1;

        /**
         * Represents <code>partition state</code> code of <code>2 [ACTIVE]</code>.
         */
        public final static int _2_ACTIVE = 2;

        /**
         * Represents <code>partition state</code> code of <code>3 [INACTIVE]</code>.
         */
        public final static int _3_INACTIVE = 3;
    }
}
