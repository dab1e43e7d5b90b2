package belvidor.realtime.sdk.util;

/**
 * A listener to be notified when an item is added to or removed from a
 * <code>Queue</code>.
 * To be registered on a <code>Queue</code> object.
 * <BR>
 */
public interface IQueueListener {
    /**
     * Notifies the listener that an event has been enqueued.
     *
     * @param queue the <code>Queue</code> that the event was enqueued on.
     * @param event the event that was enqueued.
     */
    void eventEnqueued(Queue queue, Object event);

    /**
     * Notifies the listener that an event has been dequeued.
     *
     * @param queue the <code>Queue</code> that the event was dequeued from.
     * @param event the event that was dequeued.
     * @param millis the number of milliseconds that the event was in the queue.
     */
    void eventDequeued(Queue queue, Object event, long millis);
}
