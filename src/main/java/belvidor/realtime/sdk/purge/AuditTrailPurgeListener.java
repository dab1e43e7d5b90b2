package belvidor.realtime.sdk.purge;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Logs progress information related to any purge operations in the 
 * <code>DM_AT_LOG</code> table.
 * 
 * @see <code>{@link IPurgeListener} 
 *              {@link PurgeListenerCollection}
 *              {@link Purger}</code>
 */
public class AuditTrailPurgeListener implements IPurgeListener
{
    // ========================================================================
    // IPurgeListener

    /**
     * Called after the operation has started, but before any work
     * has begun.
     * 
     * @param datasource_name   is the name of the database the table is in. 
     * @param table             is the name of the table the records are being 
     *                          deleted from.
     * @param age_column        is the name of the DATETIME column on <code>table</code>
     *                          which represents the date the record was created.
     * @param batch_size           is the maximum number of records to be deleted in 
     *                          one minibatch
     * @param retention         is the number of <code>retention_unit</code> time units that 
     *                          a record will be retained. Records entered earlier than
     *                          <code>retention_unit</code> before the start of the 
     *                          purge operation will be deleted.
     * @param retention_unit    is the unit of time used to determine how far back records 
     *                          will be deleted, relative to when the purge operation started.
     * @param throttle          is the maximum percentage of time that the purge operation may 
     *                          take up.
     */
    @Override
    public void startedPurge(
            String datasource_name, 
            String table, 
            String age_column, 
            int batch_size,
            int retention, 
            ERetentionUnit.Unit retention_unit, 
            int throttle)
    {
        // The capacity of 300 is only an initial size; StringBuilder grows if the table,
        // datasource or column names push the message past it.
        StringBuilder log_msg = new StringBuilder(300);

        log_msg.append("Purge started for the table '");
        log_msg.append(table).append("', accessed through datasource '");
        log_msg.append(datasource_name).append("', using record age indicated by the column '");
        log_msg.append(age_column).append("'. ");
        log_msg.append("Records older than ").append(retention).append(" ").append(retention_unit);
        log_msg.append(" will be purged in batches of ").append(batch_size).append(".");

        log_msg.append("The purge operation ");
        // Only values strictly between 0 and 100 are reported as throttled, so 0, 100 and anything
        // out of range all read as "will not be throttled". This differs from
        // OutputStreamPurgeListener, which treats only exactly 100 as unthrottled.
        if (throttle > 0 && throttle < 100)
            log_msg.append("will be throttled to ").append(throttle).append("%.");
        else
            log_msg.append("will not be throttled.");

        // This is the only callback that writes to the audit trail; batch, finish and failure
        // callbacks write nothing here.
        log(table, log_msg.toString());
    }

    /**
     * Batch-level progress is deliberately not written to the audit trail, so this and the
     * remaining callbacks are empty.
     */
    @Override
    public void startedBatch(long start)
    {
        // Nothing to do.
    }
    
    /**
     * Called when each batch of records have been deleted.
     * 
     * @param duration      is the number of milliseconds the batch took to delete.
     * @param rows_purged   is the number of rows deleted.
     */        
    @Override
    public void finishedBatch(
            long duration, 
            int rows_purged)
    {
        // Nothing to do.
    }

    /**
     * Called when the entire purge operation has finished.
     * 
     * @param duration      is the total milliseconds the purge operation
     *                      took to delete all the records.
     * @param rows_purged   is the total number of rows deleted.
     */        
    @Override
    public void finishedPurge(
            long duration, 
            int rows_purged)
    {
        // Nothing to do.
    }

    /**
     * Called if the purge operation was aborted. This is caused by an exception.
     * 
     * @param exception any exception. This can be tested to determine what went wrong.
     */        
    @Override
    public void onException(Exception exception)
    {
        // Nothing to do.
    }    

    /**
     * Called if the purge operation was aborted due to a specific reason.
     * 
     * @param message a brief error message stating the cause of the error.
     */            
    @Override
    public void onError(String message)
    {
        // Nothing to do.
    }

    // ========================================================================
    // Private Helper Functions

    private void log(
            String table_name, 
            String message)
    {
        // Both are declared outside the try so the finally block can release whatever was
        // acquired, even when the failure happens before the statement is prepared.
        Connection cn = null;
        CallableStatement stmt = null;
        try
        {
            cn = JdbcManager.getDefaultConnection();
            // The first argument to dm_at_log names the purged table as "(Purge: <table>)" and the
            // second carries the full message.
            stmt = cn.prepareCall("{call dm_at_log (?,?)}");

            stmt.setString(1, String.format("(Purge: %s)", table_name));
            stmt.setString(2, message);

            stmt.execute();
            // The commit happens only after execute succeeds. If either throws, control goes to
            // the catch and nothing is committed.
            JdbcManager.commit(cn, stmt);
        }
        catch (SQLException sqle)
        {
            // A logging failure is recorded as an event and not rethrown, so the purge that
            // triggered this notification carries on.
            EventRecorder.recordEvent(sqle);
        }
        finally
        {
            // Cleanup has its own try because it can throw SQLException too, and that must not
            // escape the finally block.
            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException sqle)
            {
                EventRecorder.recordEvent(sqle);
            }
        }
    }
}
