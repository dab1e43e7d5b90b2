/*
 * Implements each clean phase by calling one database stored procedure per step on the default
 * JDBC connection with auto-commit on, and reads counts from the first result row. Each public
 * method brackets its work with notifyPhaseStarted and notifyPhaseEnded, and reports a
 * TrancleanPhaseResults event built from the result's log message through the inherited process
 * log. Transactions go through two procedures: a table drop and archive step, then a row-based
 * step whose figures are attached to the first result. Expired transactions are cleaned one
 * archived partition at a time, after a query lists the partitions.
 */
package belvidor.realtime.apps.tranmgr.cleaner;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TrancleanError;
import belvidor.realtime.sdk.eventrecorder.events.TrancleanPhaseResults;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.StatementResultSetIterator;
import belvidor.realtime.sdk.util.Timing;

/**
 * Clean strategy that deletes data using server-side cursors.
 */

class ServerSideCursorCleanStrategy extends ACleanStrategy
{
	@Override
	public String getDescription ()
	{
		return "Server-Side Cursors";
	}
  /**
     * Delete aged transactions in <code>throttle</code> row delete batches.
     * @param maximum_retention_period Maximum number of days that transactions must be retained before they are deleted.
     * @param throttle Throttle the clean to a maximum of <code><i>&lt;throttle&gt;</i></code> rows at a time.
     * @param drop_dead_days Number of days after which a forced cleaned will be carried out even if outside the cleaning hours window.
     * @return A structure containing the results of the clean.
     */
    @Override
    public TranCleanResults cleanTransactions (int maximum_retention_period, int drop_dead_days, int throttle) throws Exception
    {
        // Runs the four-argument form with an extended retention period of 0 days, which reaches
        // the table procedure as 0 hours.
        return cleanTransactions(0, maximum_retention_period, drop_dead_days, throttle);
    }

    /**
     * Delete aged transactions in <code>throttle</code> row delete batches.
     * @param maximum_extended_retention_period Maximum number of days that transactions must be retained before they are deleted.
     * @param maximum_retention_period Maximum number of days that transactions must be retained before they are deleted.
     * @param throttle Throttle the clean to a maximum of <code><i>&lt;throttle&gt;</i></code> rows at a time.
     * @param drop_dead_days Number of days after which a forced cleaned will be carried out even if outside the cleaning hours window.
     * @return A structure containing the results of the clean.
     */
    @Override
    public TranCleanResults cleanTransactions (int maximum_extended_retention_period,
                                               int maximum_retention_period,
                                               int drop_dead_days,
                                               int throttle) throws Exception
    {
        super.notifyPhaseStarted(TranCleanerProcessLog.Phases.CLEAN_TABLES, TranCleanerProcessLog.Phases.CLEAN_TABLES_DESC);

        TranCleanResults tcr = null;
        tcr = cleanTransactionTables(maximum_retention_period, maximum_extended_retention_period);
        // The row-step figures are attached after the table step. When that step returns a
        // CleanResults, TranCleanResults.getLogMessage reports its scanned and deleted counts
        // instead of the dropped and archived table counts; when it returns null, the table counts
        // are reported.
        tcr.setLegacyCleanerResults(cleanTransactionsLegacy(maximum_retention_period, drop_dead_days, throttle));

        AEventRecord success = new TrancleanPhaseResults(new String[] {TranCleanerProcessLog.Phases.CLEAN_TABLES, tcr.getLogMessage()});
        super.notifyPhaseDetail(success, "phase completed" , null);
        super.notifyPhaseEnded();
        return tcr;
    }

    /**
     * Calls the table procedure with both retention periods in hours and reads one row of eight
     * columns: dropped count, expiry, start and end timestamps, then archived count, archive
     * timestamp, and archive start and end timestamps. With no result set or no row, the counts
     * stay 0 and the timestamps null, and a result object is still returned.
     */
    private TranCleanResults cleanTransactionTables(int maximum_retention_period, int maximum_extended_retention_period)  throws Exception
    {
        TranCleanResults tcr = null;

        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        long time_start = Timing.timeMillis();
        try
        {
            cn = JdbcManager.getDefaultConnection();
            cn.setAutoCommit(true);
            // A retention of 30 days reaches the procedure as 720 hours; the row procedure below
            // takes days unchanged.
            stmt = cn.prepareCall ("{call tm_tv_drop_aged_tables(?, ?)}");
            stmt.setInt (1, maximum_retention_period * 24); // convert days to hours
            stmt.setInt (2, maximum_extended_retention_period * 24); // convert days to hours
            StatementResultSetIterator iter = new StatementResultSetIterator(stmt);

            // Elapsed time is taken once the iterator is built, before any result row is read, so
            // reading the row is not counted.
            long time_end = Timing.timeMillis();

            int num_archived_tables = 0;
            int num_deleted_tables = 0;

            Timestamp expiry_date = null;
            Timestamp start_date = null;
            Timestamp end_date = null;
            Timestamp archived_date = null;
            Timestamp archive_start_date = null;
            Timestamp archive_end_date = null;

            if (iter.hasMoreResultSets())
            {
                rs = iter.nextResultSet();
                if (rs.next())
                {
                    num_deleted_tables = rs.            getInt(1);
                    expiry_date = rs.                   getTimestamp(2);
                    start_date = rs.                    getTimestamp(3);
                    end_date = rs.                      getTimestamp(4);
                    num_archived_tables = rs.           getInt(5);
                    archived_date = rs.                 getTimestamp(6);
                    archive_start_date = rs.            getTimestamp(7);
                    archive_end_date = rs.              getTimestamp(8);
                }
            }
        
            // The result object is built before the commit, so a commit failure leaves this method
            // by exception and no result is returned.
            tcr = new TranCleanResults( num_deleted_tables, expiry_date, 
                                        start_date, end_date, 
                                        num_archived_tables, archived_date, 
                                        archive_start_date, archive_end_date,
                                        (time_end - time_start) );

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            // Runs in finally, so the connection, statement and result set are passed to cleanup
            // even when the call or the commit throws.
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return tcr;
    }

    /**
     * Calls the row procedure with retention in days, the drop-dead day count and the throttle,
     * and reads scanned and deleted counts from columns 1 and 2 of the first row. Returns null
     * when the procedure gives no result set or no row, which makes the transaction log message
     * fall back to table counts.
     */
    private CleanResults cleanTransactionsLegacy(int maximum_retention_period, int drop_dead_days, int throttle)  throws Exception
    {
    	CleanResults cr = null;

        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

    	long legacy_time_start = Timing.timeMillis();
        try
        {
        	cn = JdbcManager.getDefaultConnection();
        	cn.setAutoCommit(true);
            stmt = cn.prepareCall ("{call tm_cl_csr_transactions(?, ?, ?)}");
            stmt.setInt (1, maximum_retention_period);
            stmt.setInt (2, drop_dead_days);
            stmt.setInt (3, throttle);

            // execute is used instead of executeQuery, so a call that produces only an update
            // count is handled by leaving the result null.
            boolean has_result_set = stmt.execute();
            if (has_result_set)
            {
            	rs = stmt.getResultSet();
            	if (rs.next ())
            	{
            		int scanned = rs.getInt (1);
            		int deleted = rs.getInt (2);
            		// End time is taken after the row is read, so elapsed time here includes
            		// fetching the first result row, unlike the table step.
            		long legacy_time_end = Timing.timeMillis();

            		cr = new CleanResults (scanned, deleted, (legacy_time_end - legacy_time_start));
            	}
            }

        	JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return cr;
    }

    /**
     * Delete aged batches in <code>throttle</code> row delete batches.
     * @param maximum_retention_period Maximum number of days that batches must be retained before they are deleted.
     * @param throttle Throttle the clean to a maximum of <code><i>&lt;throttle&gt;</i></code> rows at a time.
     * @param drop_dead_days Number of days after which a forced cleaned will be carried out even if outside the cleaning hours window.
     * @return A structure containing the results of the clean.
     */
    @Override
    public CleanResults cleanBatches (int maximum_retention_period, int drop_dead_days, int throttle) throws Exception
    {
        // Follows the same single-procedure pattern as the other phases: retention days, drop-dead
        // days and throttle go to the batch procedure, and columns 1 and 2 of the first row give
        // the scanned and deleted counts.
        super.notifyPhaseStarted(TranCleanerProcessLog.Phases.CLEAN_BATCHES, TranCleanerProcessLog.Phases.CLEAN_BATCHES_DESC);
        Connection cn = null;
    	CallableStatement stmt = null;
        ResultSet rs = null;
        CleanResults cr = null;

    	try
    	{
    		long time_start = Timing.timeMillis();

    		cn = JdbcManager.getDefaultConnection();
    		cn.setAutoCommit(true);
    		stmt = cn.prepareCall ("{call tm_cl_csr_batches(?,?,?)}");
    		stmt.setInt (1, maximum_retention_period);
    		stmt.setInt (2, drop_dead_days);
    		stmt.setInt (3, throttle);

    		// executeQuery requires the procedure to produce a result set; JDBC drivers raise
    		// SQLException otherwise.
    		rs = stmt.executeQuery ();
    		if (rs.next ())
    		{
    			int scanned = rs.getInt (1);
    			int deleted = rs.getInt (2);
    			long time_end = Timing.timeMillis();

    			cr = new CleanResults (scanned, deleted, (time_end - time_start));
    		}
    		JdbcManager.commit(cn, stmt, rs);
    	}
    	finally
    	{
    		JdbcManager.cleanup(cn, stmt, rs);
    	}
        // The phase detail is logged after the finally block, once the database resources have
        // been handed to cleanup.
        AEventRecord success = new TrancleanPhaseResults(new String[] {TranCleanerProcessLog.Phases.CLEAN_BATCHES, cr.getLogMessage()});
        super.notifyPhaseDetail(success, "phase completed" , null);
    	super.notifyPhaseEnded();
    	return (cr);
    }

    /**
     * Delete aged settlement entities in <code>throttle</code> row batches.
     */
    @Override
    public CleanResults cleanSettlementEntities (int throttle) throws Exception
    {
        // Only the throttle is passed to the reconciliation entity procedure; no retention period
        // or drop-dead days apply to this phase.
        super.notifyPhaseStarted(TranCleanerProcessLog.Phases.CLEAN_SETTLEMENT_ENTITIES, TranCleanerProcessLog.Phases.CLEAN_SETTLEMENT_ENTITIES_DESC);
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        CleanResults cr = null;

        try
        {
            long time_start = Timing.timeMillis();

            cn = JdbcManager.getDefaultConnection();
            cn.setAutoCommit(true);
            stmt = cn.prepareCall ("{call tm_cl_csr_recon_entities(?)}");
            stmt.setInt (1, throttle);

            rs = stmt.executeQuery ();
            if (rs.next ())
            {
                int scanned = rs.getInt (1);
                int deleted = rs.getInt (2);
                long time_end = Timing.timeMillis();

                cr = new CleanResults (scanned, deleted, (time_end - time_start));
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        AEventRecord success = new TrancleanPhaseResults(new String[] {TranCleanerProcessLog.Phases.CLEAN_SETTLEMENT_ENTITIES, cr.getLogMessage()});
        super.notifyPhaseDetail(success, "phase completed" , null);
        super.notifyPhaseEnded();
        return (cr);
    }

    /**
     * Delete TM UI functions which are older than <code>maximum_retention_period</code> in
     * <code>throttle</code> row delete batches.
     */
    @Override
    public CleanResults cleanTmUiFunctionsToTm (int maximum_retention_period, int throttle) throws Exception
    {
        // Retention period and throttle are passed as given, with no day-to-hour conversion;
        // scanned and deleted counts come from columns 1 and 2 of the first row.
        super.notifyPhaseStarted(TranCleanerProcessLog.Phases.CLEAN_TM_UI_FUNCTIONS, TranCleanerProcessLog.Phases.CLEAN_TM_UI_FUNCTIONS_DESC);
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        CleanResults cr = null;

        try
        {
            long time_start = Timing.timeMillis();

            cn = JdbcManager.getDefaultConnection();
            cn.setAutoCommit(true);
            stmt = cn.prepareCall ("{call tm_cl_csr_ui_funcs_to_tm(?,?)}");
            stmt.setInt(1, maximum_retention_period);
            stmt.setInt(2, throttle);

            rs = stmt.executeQuery ();
            if (rs.next ())
            {
                int scanned = rs.getInt (1);
                int deleted = rs.getInt (2);
                long time_end = Timing.timeMillis();

                cr = new CleanResults (scanned, deleted, (time_end - time_start));
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        AEventRecord success = new TrancleanPhaseResults(new String[] {TranCleanerProcessLog.Phases.CLEAN_TM_UI_FUNCTIONS, cr.getLogMessage()});
        super.notifyPhaseDetail(success, "phase completed" , null);
        super.notifyPhaseEnded();
        return (cr);
    }

    /**
     * Delete the aged expired transactions in <code>throttle</code> row delete batches.
     * @param throttle Throttle the clean to a maximum of <code><i>&lt;throttle&gt;</i></code> rows at a time.
     * @return A structure containing the results of the clean.
     * @throws Exception if and error occurs.
     */
    @Override
    public Map<String, CleanResults> cleanExpiredTransactions (int throttle) throws Exception
    {
        // Logs one phase covering all archived partitions, with one detail event per partition,
        // and returns a map from partition number string to its CleanResults. An empty map comes
        // back when no partition qualifies.
        super.notifyPhaseStarted(TranCleanerProcessLog.Phases.CLEAN_ARCHIVED_TABLES, TranCleanerProcessLog.Phases.CLEAN_ARCHIVED_TABLES_DESC);

        Map<String, CleanResults> cr_list = new HashMap<String, CleanResults>();

        List<String> archived_partitions = getArchivedPartitionTableNumbers();

        // With no archived partitions, a single informational detail is logged, and the phase is
        // still ended below.
        if ( (archived_partitions == null) || (archived_partitions.isEmpty()) == true)
        {
            String msg = "No archived tables to clean";
            AEventRecord event = new TrancleanPhaseResults(new String[]{ TranCleanerProcessLog.Phases.CLEAN_ARCHIVED_TABLES, msg});
            super.notifyPhaseDetail(event, "cleaning expired transactions completed" , null);
        }
        else
        {
            for (String partition_nr : archived_partitions)
            {
                // Partitions are cleaned in the order the query returned them, each with its own
                // connection and commit; an exception from one propagates out of this method, so
                // later partitions are not cleaned.
                CleanResults cr = cleanArchivedTransactionsByRow(partition_nr, throttle);

                String msg = "No transactions cleaned";
                if (cr != null)
                {
                    msg = cr.getLogMessage();
                    cr_list.put(partition_nr, cr);
                }

                // Code "99" is logged as a TrancleanError instead of phase results, though its
                // results were still put in the map above.
                if ( (cr != null) && (CleanResults.ArchivedCleanerResultCodes._99_TABLE_PROCESSING_FAILED.equals(cr.getResultCode())) )
                {
                    AEventRecord error = new TrancleanError(new String[] {"Archived partition table processing failed."});
                    super.notifyPhaseDetail(error, null, null);
                }
                else
                {
                    AEventRecord event = new TrancleanPhaseResults(new String[] {TranCleanerProcessLog.Phases.CLEAN_ARCHIVED_TABLES, msg});
                    // The success text names the partition; for example, partition 7 gives
                    // tm_trans_7 completed.
                    super.notifyPhaseDetail(event, "tm_trans_" + partition_nr + " completed", null);
                }
            }
        }

        super.notifyPhaseEnded();

        return cr_list;
    }

    /**
     * Calls the archive clean procedure for one partition and reads the result code, scanned count
     * and deleted count from columns 1 to 3 of the first row. With no result set or row it still
     * returns a result with zero counts and a null code, so the caller never gets null from a
     * completed call.
     */
    private CleanResults cleanArchivedTransactionsByRow (String partition_nr, int throttle) throws Exception
    {
        CleanResults cr = null;

        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        long time_start = Timing.timeMillis();
        try
        {
            cn = JdbcManager.getDefaultConnection();
            cn.setAutoCommit(true);
            stmt = cn.prepareCall ("{call tm_trans_clean_archive(?,?)}");
            stmt.setString (1, partition_nr);
            stmt.setInt (2, throttle);
            StatementResultSetIterator iter = new StatementResultSetIterator(stmt);

            // As in the table step, time is measured only up to building the iterator.
            long time_end = Timing.timeMillis();

            int num_rows_scanned = 0;
            int num_rows_deleted = 0;
            String result_code   = null;

            if (iter.hasMoreResultSets())
            {
                rs = iter.nextResultSet();
                if (rs.next())
                {
                    result_code        = rs.getString(1);
                    num_rows_scanned   = rs.getInt(2);
                    num_rows_deleted   = rs.getInt(3);
                }
            }

            // The commit happens before the result object is built, so a commit failure returns
            // nothing and propagates.
            JdbcManager.commit(cn, stmt, rs);
            cr = new CleanResults( num_rows_scanned, num_rows_deleted,
                                   (time_end - time_start), result_code );
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return cr;
    }

    /**
     * Lists partition numbers from the partition info table where state is 3, in the order the
     * database returns them. They are kept as strings for use as map keys and procedure arguments;
     * an empty list means no partition qualified.
     */
    private List<String> getArchivedPartitionTableNumbers() throws SQLException
    {
        List<String> archived_partition_tables = new ArrayList<String>();

        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        try
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall ("SELECT partition_nr FROM tm_tv_partition_info WHERE state = 3");
            rs = stmt.executeQuery();

            // retrieve all the archived partition numbers
            while (rs.next())
            {
                // The counter restarts at 0 for each row, so every row reads column 1; the int
                // becomes its decimal string, so 12 becomes "12".
                int column_count = 0;
                String partition_nr = "" + rs.getInt(++column_count);
                archived_partition_tables.add(partition_nr) ;
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return archived_partition_tables;
    }
}
