package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrNrPartitionsExceedOptimalPerformanceLimit;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrNrPartitionsExceedSafetLimit;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTranViewPrepareNext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTranViewTableSwitch;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.Mutex;
import belvidor.realtime.sdk.util.PartitionTableInfo;

/**
 * Simple wrapper class to standardize access to the table names and procedures
 * pertaining to the transaction partition tables.
 */
public class TranViewPartitionTableInfo extends PartitionTableInfo {

    /**
     * The name of the partition group.
     */
    private static final String GROUP_NAME = "tm_tv";

    /**
     * The name of the partition info table.
     */
    private static final String PARTITION_INFO_TABLE = "tm_tv_partition_info";
    
    /**
     * The name of the transaction legs table. 
     */
    private static final String TABLE_TM_TRAN_LEGS = "tm_tran_legs";
    
    /**
     * The name of the stored procedure for determining whether a tran is present in the database.
     */
    private static final String PROC_TM_TRAN_PRESENT = "tm_tran_present";
    
    /**
     * Used to prevent multiple updates of the percentage used metric. 
     */
    private long last_percentage_used_update_time = 0;

    /**
     * Handles the preparation of a pending partition as a background task.
     */
    private PreparationWorkerThread preparation_worker_thread = null;

    /**
     * @throws SQLException when unable to initialize the partition table info.
     */
    public TranViewPartitionTableInfo() throws SQLException {
        super(GROUP_NAME, PARTITION_INFO_TABLE);
        // Update the perfmon metric once during start-up, so that TM does not
        // report 0 until the first transaction comes in...
        PerfMonManager.updatePercentageTmTransUsed(getCurrentPartitionPercentageUsed());
    }

    /**
     * Get the next identity value. Every time this method is invoked, it also
     * updates the current percentage used statistic, at most once every 100 ms.
     * 
     * @return Returns the next identity value.
     * 
     * @throws SQLException if unable to get the next identity value
     */
    public long getNextTranNr() throws SQLException {
        long current_time = System.currentTimeMillis();
        // Throttles the metric update to once per 100 ms so it is not recomputed for every
        // tran_nr.
        if ((current_time - last_percentage_used_update_time) > 100) {
            last_percentage_used_update_time = current_time;
            PerfMonManager.updatePercentageTmTransUsed(getCurrentPartitionPercentageUsed());
        }
        return getNextIdentity();
    }

    /**
     * Returns the name of the current transaction legs partition.
     * 
     * @return Returns the name of the current transaction legs partition.
     */
    public String getCurrentTranLegsPartition() {
        return appendCurrentPartitionNr(TABLE_TM_TRAN_LEGS);
    }

    /**
     * Returns a mutex object protecting the partition list table.
     * 
     * @return Returns a mutex object protecting the partition list table.
     */
    public Mutex getPartitionListMutex() {
        return super.getPartitionListMutex();
    }

    //##################################################################################
    //###### Implementation of super methods
    //##################################################################################

    /**
     * @see belvidor.realtime.sdk.util.PartitionTableInfo#preparePendingPartition()
     */
    public void preparePendingPartition() throws SQLException {
        // The pending partition is prepared by a background thread so as to
        // ensure that the activation does not take any longer than it has to.
        if (preparation_worker_thread == null) {
            // Started lazily on first use and reused for later requests.
            preparation_worker_thread = new PreparationWorkerThread();
            preparation_worker_thread.start();
        }
        
        // Returns without waiting; preparation runs on the worker thread.
        preparation_worker_thread.preparePendingPartition();
    }

    /**
     * Activates the pending partition and records the table switch.
     */
    public void activatePendingPartition() throws SQLException {
        long start_time = System.currentTimeMillis();
        
        super.activatePendingPartition();

        //##############################################################################
        //###### Construct and queue the eventrecorder event. 
        //##############################################################################
        long processing_time = System.currentTimeMillis() - start_time;
        String[] detail_array = { //
                String.valueOf(getCurrentPartition().getMinRowNr()), //
                String.valueOf(getCurrentPartition().getMaxRowNr()), //
                String.valueOf(processing_time) //
        };
        
        // Event details are the new current partition's minimum and maximum row numbers and the
        // activation time in ms.
        EventRecorder.recordEvent(new TranmgrTranViewTableSwitch(detail_array));

        //##############################################################################
        //###### Check for maximum number of partitions.
        //##############################################################################
        checkNrActivePartitions();
    }
    
    public void deactivate() {
        if (preparation_worker_thread != null) {
            preparation_worker_thread.deactivate();
        }
    }
    
    /**
     * Checks to see if the number of active partitions has exceeded the
     * optimal performance or safety limits.
     */
    private void checkNrActivePartitions() {
        int nr_active_partitions = 0;
        
        //##############################################################################
        //###### Get the number of active partitions from the partition info list.  
        //##############################################################################
        getPartitionListMutex().getSharedLock();
        try {
            // Counts under a shared lock so the worker thread cannot replace the list in the
            // middle of the scan.
            for (Object partition_info_obj : getPartitionList()) {
                PartitionInfo partition_info = (PartitionInfo) partition_info_obj;
                if (partition_info.isActive()) {
                    ++nr_active_partitions;
                }
            }
        } finally {
            getPartitionListMutex().release();
        }

        //##############################################################################
        //###### Record an event if there are too many active partitions.
        //##############################################################################
        if (nr_active_partitions > 40) {
            EventRecorder.recordEvent(new TranmgrNrPartitionsExceedSafetLimit(new String[] { Integer.toString(nr_active_partitions) }));
        } else if (nr_active_partitions > 20) {
            EventRecorder.recordEvent(new TranmgrNrPartitionsExceedOptimalPerformanceLimit(new String[] { Integer.toString(nr_active_partitions) }));
        }
    }
    
    /**
     * Prepares the pending partition as a background task, so that the caller
     * requesting the preparation is not blocked while it runs.
     * 
     * Calls to activate the pending partition can occur before the pending
     * partition has actually been prepared.
     */
    class PreparationWorkerThread extends Thread {

        /**
         * The name of the partition group for which partitions are prepared.
         * Cached when the thread starts.
         */
        String partition_group_name;

        /**
         * The list of partitions. Cached when the thread starts.
         */
        List partition_list;

        /**
         * The mutex protecting the partition list. Cached when the thread
         * starts.
         */
        Mutex partition_list_mutex;
        
        /**
         * Set to true if the pending partition must be prepared.
         */
        private boolean prepare_partition = false;

        /**
         * The pause, in milliseconds, before a failed preparation is tried again.
         */
        private static final long RETRY_INTERVAL = 10000;
        
        /**
         * Synchronizes access to the prepare_partition variable.
         */
        Object thread_mutex = new Object();
        
        /**
         * Used to record the state of this thread. 
         */
        private boolean active = true;

        /**
         * Waits for preparation requests and prepares the pending partition
         * until deactivated.
         */
        @SuppressWarnings("unchecked")
        public void run() {
            setName("Transaction Table Preparation Thread");
            
            // Cached on the worker thread itself before the loop starts, so the fields are only
            // read after the thread is running.
            partition_group_name = getPartitionGroupName();
            partition_list = getPartitionList();
            partition_list_mutex = getPartitionListMutex();

            while (true) {
                try {
                    synchronized (thread_mutex) {
                        while (true) {
                            if (!active) {
                                return;
                            }
                            
                            // Checking the flag before waiting means a request made before the
                            // thread first waits is not lost.
                            if (prepare_partition) {
                                prepare_partition = false;
                                break;
                            }
                            
                            // Wait for someone to tell me to prepare the
                            // partition.
                            try {
                                thread_mutex.wait();
                            } catch (InterruptedException ie) {
                                //######################################################
                                //###### May safely be ignored.
                                //######################################################
                            }
                            
                            // If this thread has been instructed to shutdown in the
                            // mean time, make sure that we do not prepare the 
                            // partition again.
                            if (!active) {
                                // Exits only after a wake-up finds the thread deactivated; a
                                // pending request left at that moment is dropped.
                                return;
                            }
                        }
                    }

                    // The flag is cleared before the work starts, so a request made meanwhile is
                    // kept.
                    preparePendingPartitionInternal();
                } catch (Exception e) {
                    EventRecorder.recordEvent(new Exception("Unable to prepare pending partition.", e));
                    // The request stays pending and is tried again after a pause, or at once when
                    // a new request arrives.
                    synchronized (thread_mutex) {
                        prepare_partition = true;
                        if (active) {
                            try {
                                thread_mutex.wait(RETRY_INTERVAL);
                            } catch (InterruptedException ie) {
                                // May safely be ignored.
                            }
                        }
                    }
                }
            }
        }

        /**
         * Used to stop this thread.
         */
        public void deactivate() {
            synchronized (thread_mutex) {
                active = false;
                thread_mutex.notifyAll();
            }
        }

        /**
         * Used to instruct the thread to prepare the pending partition.
         */
        public void preparePendingPartition() {
            synchronized (thread_mutex) {
                prepare_partition = true;
                thread_mutex.notifyAll();
            }
        }

        /**
         * Prepares a pending partition, which will be ready to be used the next
         * time the end of the current partition is reached.
         * 
         * @throws SQLException if unable to prepare the pending partition.
         */
        @SuppressWarnings("unchecked")
        private void preparePendingPartitionInternal() throws SQLException {
            long start_time = System.currentTimeMillis();
            
            try {
                //##############################################################################
                //###### A prepared pending partition should never be overwritten, hence 
                //###### if we already have one we dont disturb it.
                //##############################################################################
                PartitionInfo pending_partition = getPendingPartition();
                // An existing pending partition is kept, so repeated requests never overwrite one
                // already prepared.
                if (pending_partition != null) {
                    return;
                }

                Connection cn = null;
                CallableStatement stmt = null;
                ResultSet rs = null;
                List<PartitionTableInfo.PartitionInfo> partition_info_list = new ArrayList<PartitionTableInfo.PartitionInfo>();
                
                try {
                    cn = JdbcManager.getDefaultConnection();
                    
                    //##############################################################################
                    //###### First make sure that the pending partition is prepared.
                    //##############################################################################
                    stmt = cn.prepareCall("{call " + partition_group_name + "_prepare_pending(1)}");
                    rs = stmt.executeQuery();
                    
                    //##############################################################################
                    //###### Collect the returned partition info set so that it can replace the
                    //###### local partition list.
                    //##############################################################################
                    while (rs.next()) {
                        partition_info_list.add(new PartitionInfo(rs.getInt(1), rs.getLong(2), rs.getLong(3), 
                                rs.getLong(4), rs.getTimestamp(5), rs.getTimestamp(6), 
                                rs.getTimestamp(7), rs.getInt(8)));
                    }
                    
                    JdbcManager.commit(cn, stmt, rs);
                } finally {
                    JdbcManager.cleanup(cn, stmt, rs);
                }

                //##############################################################################
                //###### Now use a retry mgr to refresh the views.
                //##############################################################################
                try {
                    //##############################################################################
                    //###### Hold an exclusive lock so that readers of the partition list are
                    //###### not disturbed while the views are rebuilt and the list is replaced.
                    //##############################################################################
                    partition_list_mutex.getExclusiveLock();

                    TranMgrJdbcQueryRetryManager retry_mgr = new TranMgrJdbcQueryRetryManager(
                            SystemProperties.getTranDBQueryRetryCount());
                    // Each attempt opens a new connection and statement, cleaned up in finally, so
                    // a failed attempt does not leak them.
                    while (retry_mgr.shouldAttemptProcessing()) {
                        try {
                            cn = JdbcManager.getDefaultConnection();

                            stmt = cn.prepareCall("{call " + partition_group_name + "_refresh_all_views}");
                            stmt.execute();
                            
                            JdbcManager.commit(cn, stmt);
                        } catch (SQLException sqlex) {
                            retry_mgr.handleException(sqlex);
                        } finally {
                            JdbcManager.cleanup(cn, stmt);
                        }
                    }
                    
                    //##############################################################################
                    //###### Replace the local partition list with the records just read.
                    //##############################################################################
                    partition_list.clear();
                    
                    partition_list.addAll(partition_info_list);
                } finally {
                    partition_list_mutex.release();
                }
            } finally {
                // The event is recorded on every exit, including the early return and failures.
                long processing_time = System.currentTimeMillis() - start_time;
                
                //##############################################################################
                //###### Construct and queue the diagnostic message. 
                //##############################################################################
                String[] detail_array = { //
                        String.valueOf(processing_time) //
                };
                
                EventRecorder.recordEvent(new TranmgrTranViewPrepareNext(detail_array));
            }
        }
    }
}
