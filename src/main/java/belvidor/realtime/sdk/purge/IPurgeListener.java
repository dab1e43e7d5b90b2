package belvidor.realtime.sdk.purge;

/**
 * Listens to progress information related to a {@link Purger} operation.
 * 
 * @see <code>{@link Purger} 
 *              {@link PurgeListenerCollection}</code>
 */
public interface IPurgeListener
{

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
    void startedPurge(
            String datasource_name, 
            String table, 
            String age_column, 
            int batch_size, 
            int retention, 
            ERetentionUnit.Unit retention_unit, 
            int throttle);

    
    /**
     * Called before each batch is deleted.
     * 
     * @param start the time as set by {@link System#currentTimeMillis()} when the operation started.
     */
    void startedBatch(long start);
    
    
    /**
     * Called when each batch of records have been deleted.
     * 
     * @param duration      is the number of milliseconds the batch took to delete.
     * @param rows_purged   is the number of rows deleted.
     */    
    void finishedBatch(
            long duration, 
            int rows_purged);

    
    /**
     * Called when the entire purge operation has finished.
     * 
     * @param duration      is the total milliseconds the purge operation
     *                      took to delete all the records.
     * @param rows_purged   is the total number of rows deleted.
     */    
    void finishedPurge(long duration, int rows_purged);
    
    
    /**
     * Called if the purge operation was aborted. This is caused by an exception.
     * 
     * @param exception any exception. This can be tested to determine what went wrong.
     */    
    void onException(Exception exception);
    

    /**
     * Called if the purge operation was aborted due to a specific reason.
     * 
     * @param message a brief error message stating the cause of the error.
     */    
    void onError(String message);
}
