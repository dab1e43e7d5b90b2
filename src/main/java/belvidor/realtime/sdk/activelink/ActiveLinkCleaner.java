/*
 * Purges old messages for every configured ActiveLink queue by calling one stored procedure per
 * queue, each on its own default JDBC connection that is released afterwards. The main method
 * registers the event scribes, runs the clean, and exits with 0 on success or 1 on any failure.
 */
package belvidor.realtime.sdk.activelink;

import java.sql.CallableStatement;
import java.sql.Connection;

import belvidor.realtime.sdk.eventrecorder.ApplicationSupportStrategy;
import belvidor.realtime.sdk.eventrecorder.ApplicationTraceStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.SupportFrameworkScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.TraceScribe;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Cleans old messages from the database for all ActiveLink queues.
 */
public class ActiveLinkCleaner
{
    // Public Interface:
    //-------------------------------------------------------------------

    /** Clean the database. */
    public void clean() throws Exception
    {
        ActiveLinkConfigManager.QueueConfiguration [] configs =
            ActiveLinkConfigManager.getAllQueueConfigurations();

        // Queues are cleaned in configuration order, and the first exception stops the loop, so
        // later queues are skipped on that run; an empty configuration does nothing.
        for(int i=0; i<configs.length; i++)
            cleanQueue(configs[i]);
    }

    // Implementation:
    //-------------------------------------------------------------------

    /** Cleans data from the specified queue. */
    protected void cleanQueue(ActiveLinkConfigManager.QueueConfiguration configuration) throws Exception
    {
        Connection        cn   = null;
        CallableStatement stmt = null;
        try
        {
            cn = JdbcManager.getDefaultConnection();
            cn.setAutoCommit(true);

            // The parameters are, in order, queue id, completed retention period, aborted
            // retention period and undelivered drop-dead age, all taken from the queue's
            // configuration.
            stmt = cn.prepareCall("{call aa_clean_msg_q(?,?,?,?)}");
            stmt.setInt(1, configuration.getQueueId());
            stmt.setInt(2, configuration.getCompletedMessageRetentionPeriod());
            stmt.setInt(3, configuration.getAbortedMessageRetentionPeriod());
            stmt.setInt(4, configuration.getUndeliveredMessageDropDeadAge());

            stmt.executeUpdate();

            JdbcManager.commit(cn, stmt);
        }
        finally
        {
            // This runs on success and failure alike; cn and stmt may still be null if getting the
            // connection or preparing the call threw.
            JdbcManager.cleanup(cn, stmt);
        }
    }

    /** Register the standard error/trace/log scribes. */
    protected void registerEventScribes()
    {
        EventRecorder.register(new EventLogScribe  ("Active/active Cleaner"));
        EventRecorder.register(new SupportFrameworkScribe      (new ApplicationSupportStrategy())             );
        EventRecorder.register(new TraceScribe             (new ApplicationTraceStrategy())                )  ;
    }

    // Main:
    //-------------------------------------------------------------------

    /** Executable entry point. */
    public static void main(String[] args)
    {
        ActiveLinkCleaner cleaner = null;

        try
        {
            cleaner = new ActiveLinkCleaner();
            // Scribes are registered before cleaning, so a failure recorded below reaches the
            // event log, support and trace outputs.
            cleaner.registerEventScribes();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            System.exit(1);
        }

        // A failed clean is both printed and recorded before exiting with status 1.
        try { cleaner.clean(); } catch(Throwable e) { e.printStackTrace(); EventRecorder.recordEvent(e); System.exit(1); }

        System.exit(0);
    }
}
