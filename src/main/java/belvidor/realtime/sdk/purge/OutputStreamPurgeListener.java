package belvidor.realtime.sdk.purge;

import java.io.OutputStream;
import java.io.PrintWriter;

import belvidor.realtime.sdk.util.convert.Format;

/**
 * Writes progress information related to a purge operation to an {@link OutputStream}.
 * 
 * @see <code>{@link IPurgeListener} 
 *              {@link PurgeListenerCollection}</code>
 */
public class OutputStreamPurgeListener implements IPurgeListener
{
    /**
     * This writer is created with auto-flush, so every println reaches the underlying stream
     * immediately. This keeps progress visible while a long purge runs.
     */
    private PrintWriter m_writer;


    // ========================================================================
    // Constructor

    /**
     * Creates a listener that writes progress to the given stream.
     * 
     * @param   output_stream is the output stream to write progress to.
     *          This is usually <code>System.out</code> or you could use the OutputStream
     *          associated with a file using <code>FileOutputStream(String)</code>.
     */
    public OutputStreamPurgeListener(OutputStream output_stream)
    {
        // Passing true enables flushing on println. This writer is never closed here, so closing
        // output_stream stays the caller's responsibility.
        m_writer = new PrintWriter(output_stream, true);
    }

    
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
        // Unlike the other listeners, this message leaves out the datasource name.
        StringBuilder builder = new StringBuilder(300);

        builder.append("Purge started for the table ");
        builder.append(table);
        builder.append(" using record age indicated by the column ");
        builder.append(age_column).append(". ");
        builder.append("Records older than ").append(retention).append(" ").append(retention_unit);
        builder.append(" will be purged in batches of ").append(batch_size).append(". ");

        builder.append("The purge operation ");
        // Only exactly 100 counts as unthrottled, so a throttle of 0 prints "will be throttled to
        // 0%". The other listeners treat 0 as unthrottled.
        if (throttle == 100)
            builder.append("will not be throttled");
        else
        {
            builder.append("will be throttled to ").append(throttle);
            builder.append("%");
        }
        // The closing full stop is appended once here, so both branches above leave it off.
        builder.append(".");

        m_writer.println(builder.toString());
    }

    
    /**
     * Called before each batch is deleted.
     * 
     * @param start the time as set by {@link System#currentTimeMillis()} when the operation started.
     */
    @Override
    public void startedBatch(long start)
    {
        m_writer.println("Purging batch of rows.");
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
        // The row count comes before the duration, for example 2000 rows in 350 ms gives "Batch
        // finished. 2000 Rows purged in 350 ms."
        m_writer.println(String.format("Batch finished. %s Rows purged in %s ms.", rows_purged, duration));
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
        m_writer.println(String.format("Purge finished. %s Rows purged in %s ms.", rows_purged, duration));
    }
    
    /**
     * Called if the purge operation was aborted. This is caused by an exception.
     * 
     * @param exception any exception. This can be tested to determine what went wrong.
     */    
    @Override
    public void onException(Exception exception)
    {
        // A null exception message is printed as the text "null" here, whereas
        // ProcessLogPurgeListener replaces it with an empty string.
        m_writer.println(
                String.format(
                        "An exception occurred during the purge operation: \n%s \n%s", 
                        exception.getMessage(), 
                        Format.toStackBackTrace(exception)));
    }    

    /**
     * Called if the purge operation was aborted due to a specific reason.
     * 
     * @param message a brief error message stating the cause of the error.
     */            
    @Override
    public void onError(String message)
    {
        m_writer.println(String.format("An error occurred during the purge operation: \n%s", message));
    }
}
