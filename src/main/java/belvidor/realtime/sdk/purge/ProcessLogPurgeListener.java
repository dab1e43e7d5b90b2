package belvidor.realtime.sdk.purge;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseDetailContext;
import belvidor.realtime.sdk.eventrecorder.events.DatabaseTablePurgeError;
import belvidor.realtime.sdk.eventrecorder.events.DatabaseTablePurgeSuccess;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogPhaseCompleted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogPhaseStarted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogProcessCompleted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogProcessStarted;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * Logs progress information related to any purge operations to the process log
 * through the {@link EventRecorder}.
 * 
 * @see <code>{@link IPurgeListener} 
 *              {@link PurgeListenerCollection}
 *              {@link Purger}
 *              {@link EventRecorder}</code>
 */
public class ProcessLogPurgeListener implements IPurgeListener
{
    /**
     * One process context is shared by every event this instance records, so a single instance
     * should follow one purge at a time.
     */
    private ProcessContext m_process_context = new ProcessContext("Purger");
    /**
     * This is set in startedPurge. Callbacks that arrive before it pass a null entity context to
     * the recorded events.
     */
    private ProcessEntityContext m_entity_context;
    /**
     * This is replaced at the start of each phase. finishedBatch attaches its detail to whichever
     * phase startedBatch opened most recently.
     */
    private ProcessPhaseContext m_phase_context;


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
        // The entity is identified as "<datasource>..<table>", for example "realtime..tm_trans".
        m_entity_context = new ProcessEntityContext(datasource_name + ".." + table);
        // The process-started event must be recorded before any phase events, because they all
        // reuse this entity context.
        EventRecorder.recordEvent(new ProcessLogProcessStarted(new AContext[]{m_process_context, m_entity_context}));

        StringBuilder log_msg = new StringBuilder(300);

        log_msg.append("Purge started for the table '");
        log_msg.append(table).append("', accessed through datasource '");
        log_msg.append(datasource_name).append("', using record age indicated by the column '");
        log_msg.append(age_column).append("'. ");
        log_msg.append("Records older than ").append(retention).append(" ").append(retention_unit);
        log_msg.append(" will be purged in batches of ").append(batch_size).append(".");

        log_msg.append("The purge operation ");
        // Values of 0, 100 or out of range are all reported as not throttled. Only a value
        // strictly between 0 and 100 shows a percentage.
        if (throttle > 0 && throttle < 100)
            log_msg.append("will be throttled to ").append(throttle).append("%.");
        else
            log_msg.append("will not be throttled.");

        String log_str = log_msg.toString();

        // The start is logged as a complete phase of its own: phase started, one detail record,
        // then phase completed.
        m_phase_context = new ProcessPhaseContext("Purge started", log_str);
        EventRecorder.recordEvent(new ProcessLogPhaseStarted(new AContext[]{m_process_context, m_entity_context, m_phase_context}));
        
        {   // Write record to log
            ProcessPhaseDetailContext phase_detail_context = new ProcessPhaseDetailContext(log_str, null);
            EventRecorder.recordEvent(new DatabaseTablePurgeSuccess(new AContext[]{m_process_context, m_entity_context, m_phase_context, phase_detail_context}));
        }

        // The phase-completed event carries only the process and entity contexts, not the phase
        // context.
        EventRecorder.recordEvent(new ProcessLogPhaseCompleted(new AContext[]{m_process_context, m_entity_context}));
    }

    @Override
    public void startedBatch(long start)
    {
        // A new phase context is created for every batch, so each batch appears as its own phase
        // in the process log.
        m_phase_context = new ProcessPhaseContext("Purge batch.", "Purging batch of records.");
        EventRecorder.recordEvent(new ProcessLogPhaseStarted(new AContext[]{m_process_context, m_entity_context, m_phase_context}));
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
        {   // Write record to log
            // Only the row count is logged per batch; the duration is not written to the process
            // log.
            ProcessPhaseDetailContext phase_detail_context = new ProcessPhaseDetailContext(String.format("Batch finished. Purged %s rows.", rows_purged), null);
            EventRecorder.recordEvent(new DatabaseTablePurgeSuccess(new AContext[]{m_process_context, m_entity_context, m_phase_context, phase_detail_context}));
        }

        EventRecorder.recordEvent(new ProcessLogPhaseCompleted(new AContext[]{m_process_context, m_entity_context}));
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
        // The description reads as, for example, "2000 rows purged in 350ms." with no space before
        // ms.
        String description = String.format("%s rows purged in %sms.", rows_purged, duration);

        m_phase_context = new ProcessPhaseContext("Purge finished", description);
        EventRecorder.recordEvent(new ProcessLogPhaseStarted(new AContext[]{m_process_context, m_entity_context, m_phase_context}));
        
        {   // Write record to log
            ProcessPhaseDetailContext phase_detail_context = new ProcessPhaseDetailContext(description, null);
            EventRecorder.recordEvent(new DatabaseTablePurgeSuccess(new AContext[]{m_process_context, m_entity_context, m_phase_context, phase_detail_context}));
        }
        
        EventRecorder.recordEvent(new ProcessLogPhaseCompleted(new AContext[]{m_process_context, m_entity_context}));
        // The process-completed event closes the log entry opened in startedPurge. After it, this
        // instance holds stale contexts until the next startedPurge replaces them.
        EventRecorder.recordEvent(new ProcessLogProcessCompleted(new AContext[]{m_process_context, m_entity_context}));
    }

    /**
     * Called if the purge operation was aborted. This is caused by an exception.
     * 
     * @param exception any exception. This can be tested to determine what went wrong.
     */    
    @Override
    public void onException(Exception exception)
    {
        // A null message is replaced by an empty string so the formatted text never contains
        // "null".
        String msg = exception.getMessage();
        if (msg == null)
            msg = "";

        String exception_detail = String.format(
                "An exception occurred during the purge operation: \n%s \n%s", 
                msg, 
                Format.toStackBackTrace(exception));

        {   // Write record to log
            // The detail goes in the second, error argument, while success records use the first
            // argument.
            ProcessPhaseDetailContext phase_detail_context = new ProcessPhaseDetailContext(null, exception_detail);
            // No phase context is attached to the error, so it is not tied to the batch that was
            // running.
            EventRecorder.recordEvent(new DatabaseTablePurgeError(new AContext[]{m_process_context, m_entity_context, phase_detail_context}));
        }

        // Both the phase and the process are closed here, so no further callbacks are expected
        // after an exception.
        EventRecorder.recordEvent(new ProcessLogPhaseCompleted(new AContext[]{m_process_context, m_entity_context}));
        EventRecorder.recordEvent(new ProcessLogProcessCompleted(new AContext[]{m_process_context, m_entity_context}));
    }    

    /**
     * Called if the purge operation was aborted due to a specific reason.
     * 
     * @param message a brief error message stating the cause of the error.
     */            
    @Override
    public void onError(String message)
    {
        {   // Write record to log
            // This mirrors onException: the error text goes in the second argument and the whole
            // process is closed afterwards.
            ProcessPhaseDetailContext phase_detail_context = new ProcessPhaseDetailContext(null, String.format("An error occurred during the purge operation: \n%s", message));
            EventRecorder.recordEvent(new DatabaseTablePurgeError(new AContext[]{m_process_context, m_entity_context, phase_detail_context}));
        }

        EventRecorder.recordEvent(new ProcessLogPhaseCompleted(new AContext[]{m_process_context, m_entity_context}));
        EventRecorder.recordEvent(new ProcessLogProcessCompleted(new AContext[]{m_process_context, m_entity_context}));
    }
}
