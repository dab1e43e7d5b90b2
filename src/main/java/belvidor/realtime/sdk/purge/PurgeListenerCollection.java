package belvidor.realtime.sdk.purge;

import java.util.HashMap;
import java.util.Map;

/**
 * A class for managing a collection of {@link IPurgeListener} objects.
 * 
 * @see <code>{@link IPurgeListener} 
 *              {@link Purger} 
 *              {@link OutputStreamPurgeListener}
 *              {@link AuditTrailPurgeListener}
 *              {@link ProcessLogPurgeListener}</code>
 */
public class PurgeListenerCollection
{
    /**
     * Listeners are keyed by class name, so the collection holds at most one listener of each
     * class. A second instance of the same class cannot be added. Iteration order is HashMap
     * order, so the order in which listeners are notified is not defined.
     */
    private Map<String, IPurgeListener> m_listeners;

        
    // ========================================================================
    // Constructor
    
    /**
     * Constructs an empty collection.
     */
    public PurgeListenerCollection()
    {
        m_listeners = new HashMap<String, IPurgeListener>();
    }


    // ========================================================================
    // Methods

    /**
     * Checks to see if a listener is already in the collection.<br>
     * <br>
     * Passing <code>null</code> to this method is the same as passing a <code>listener</code> 
     * which is not in the collection.
     * 
     * @param listener  is the <code>listener</code> to check for.
     * @return          <code>true</code> if <code>listener</code> is in this collection.
     */
    public boolean contains(IPurgeListener listener)
    {
        // Membership is decided by class, not by identity: any instance of a class that is already
        // present counts as contained.
        if (null != listener)
            return m_listeners.containsKey(listener.getClass().getName());
        else
            return false;
    }
    
    /**
     * Adds a listener to the collection of listeners. When progress information related to the
     * purge operation is sent, this listener will be notified along with all others.<br>
     * <br>
     * Passing a <code>null listener</code> or passing a <code>listener</code> 
     * which is already in the collection is classed as a non-event and nothing will happen.
     * 
     * @param listener  is the <code>listener</code> to add to the collection.
     * @return          <code>true</code> if the listener was added. User code can expect the given
     *                  listener to be sent progress information.
     */
    public boolean add(IPurgeListener listener)
    {
        // A duplicate class is rejected rather than replaced, so the first instance added stays
        // until it is removed.
        if (null != listener && !contains(listener))
        {
            m_listeners.put(listener.getClass().getName(), listener);
            return true;
        }
        else
            return false;
    }    
  
    /**
     * Removes a listener from the collection of listeners. When progress information related 
     * to the purge operation is sent, this listener will no longer be notified.
     * 
     * @param listener  is the <code>listener</code> to remove from the collection.
     * @return          the listener removed or <code>null</code> if it was not already in the collection.
     */
    public IPurgeListener remove(IPurgeListener listener)
    {
        // This removes whichever instance of the same class is stored, even if it is not this
        // object. A null listener throws NullPointerException here, unlike the class overload
        // below.
        return remove(listener.getClass());
    }

    /**
     * Removes the listener of the given class from the collection.
     * 
     * @param listener_class any class that extends <code>IPurgeListener</code>.
     * @return          the listener removed or <code>null</code> if it was not already in the collection.
     */    
    public IPurgeListener remove(Class<? extends IPurgeListener> listener_class)
    {
        // Lookup is by fully qualified class name, so a subclass does not match its parent's
        // entry.
        if (null != listener_class)
            return m_listeners.remove(listener_class.getName());
        else
            return null;
    }


    /**
     * Clears out the listeners currently on this collection.
     */
    public void clear()
    {
        m_listeners.clear();
    }


    /**
     * Calls {@link IPurgeListener#startedPurge(String, String, String, int, int, ERetentionUnit.Unit, int)} 
     * on all listeners in this collection.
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
    public void notifyAllStartedPurge(
            String datasource_name, 
            String table, 
            String age_column, 
            int batch_size, 
            int retention, 
            ERetentionUnit.Unit retention_unit, 
            int throttle)
    {
        // Listeners are called in sequence on the caller's thread. An exception thrown by one
        // listener stops notification of the listeners after it.
        for (IPurgeListener listener: m_listeners.values())
            listener.startedPurge(datasource_name, table, age_column, batch_size, retention, retention_unit, throttle);
    }
    
    /**
     * Calls {@link IPurgeListener#startedBatch(long)} 
     * on all listeners in this collection.
     * 
     * @param  start the time as set by {@link System#currentTimeMillis()} when the operation started.
     */
    public void notifyAllStartedBatch(long start)
    {
        // As with the other notify methods, this relies on the map not being modified while it is
        // being iterated.
        for (IPurgeListener listener: m_listeners.values())
            listener.startedBatch(start);
    }
    
    /**
     * Calls {@link IPurgeListener#finishedBatch(long, int)} 
     * on all listeners in this collection.
     * 
     * @param duration      is the number of milliseconds the batch took to delete.
     * @param rows_purged   is the number of rows deleted. 
     */
    public void notifyAllFinishedBatch(
            long duration, 
            int rows_purged)
    {
        for (IPurgeListener listener: m_listeners.values())
            listener.finishedBatch(duration, rows_purged);
    }

    
    /**
     * Calls {@link IPurgeListener#finishedPurge(long, int)} 
     * on all listeners in this collection.
     * 
     * @param duration      is the total milliseconds the purge operation
     *                      took to delete all the records.
     * @param rows_purged   is the total number of rows deleted.
     */
    public void notifyAllFinishedPurge(long duration, int rows_purged)
    {
        for (IPurgeListener listener: m_listeners.values())
            listener.finishedPurge(duration, rows_purged);
    }

    /**
     * Calls {@link IPurgeListener#onException(Exception)} 
     * on all listeners in this collection.
     * 
     * @param exception any exception. This can be tested to determine what went wrong.
     */
    public void notifyAllException(Exception exception)
    {
        for (IPurgeListener listener: m_listeners.values())
            listener.onException(exception);
    }
    
    /**
     * Calls {@link IPurgeListener#onError(String)} 
     * on all listeners in this collection.
     *                            
     * @param message a brief error message stating the cause of the error. 
     */
    public void notifyAllError(String message)
    {
        for (IPurgeListener listener: m_listeners.values())
            listener.onError(message);
    }
}
