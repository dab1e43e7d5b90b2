package belvidor.realtime.sdk.env;

import java.util.Date;

import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Queue;

/**
 * This class is used to keep track of the lifecycle (enqueued, dequeued and
 * notified) of status update requests. It contains a set of timing variables
 * for tracking this information.
 *
 */
public class StatusUpdateEvent {

    /**
     * Length of the averaging window in milliseconds (10 * 60 * 1000).
     */
    private static final long _10_MIN = 600000;
    private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS";

    // Attributes :
    private long enqueue_timestamp;
    private long dequeue_timestamp;
    private long updated_timestamp;
    /**
     * Starts as DEQUEUED, meaning idle, so no update is pending until enqueue is called.
     */
    private int current_status = Status.DEQUEUED;
    private long last_processing_avg_timestamp;
    private long total_processing_time;
    private long total_processing_count;

    // Constructor :
    StatusUpdateEvent() {

        // Starts the first averaging window at construction time.
        this.resetAverageProcessingTime();
    }

    // Methods :
    /**
     * This method should be called upon enqueuing a status update request. The
     * current time is stored so that the various stages in the lifecycle of
     * this status update may be timed.
     * 
     * @param queue
     *            the Queue object to which to add this StatusUpdateEvent.
     */
    synchronized void enqueue(Queue queue) {

        // This timestamp is the start point for both the processing-time average and
        // getMSSinceUpdateEnqueued.
        this.enqueue_timestamp = System.currentTimeMillis();
        this.current_status = Status.ENQUEUED;

        queue.append(this);
    }

    /**
     * This method should be called when the current status update request has
     * been dequeued. The current time is also stored for timing purposes.
     */
    public synchronized void notifyDequeued() {

        this.current_status = Status.BEING_PROCESSED;

        // An event that was dequeued without a recorded enqueue takes now as its enqueue time, so
        // that sample contributes about 0 ms.
        if (this.enqueue_timestamp == 0) {

            this.enqueue_timestamp = System.currentTimeMillis();
        }

        this.dequeue_timestamp = System.currentTimeMillis();

        // Accumulates the queue wait for each dequeue. For example, waits of 30 ms and 50 ms give
        // an average of 40 ms.
        this.total_processing_time += (this.dequeue_timestamp - this.enqueue_timestamp);
        this.total_processing_count++;
    }

    /**
     * This method should be called when a status update request has been
     * serviced. The current time is stored for timing purposes.
     */
    public synchronized void notifyUpdateCompleted() {

        this.updated_timestamp = System.currentTimeMillis();
        // Returns to the idle state. isUpdatePending becomes false until the next enqueue.
        this.current_status = Status.DEQUEUED;
    }

    /**
     * Simply returns the value of the dequeue count.
     * 
     * @return the number of times this StatusUpdateEvent has been dequeued.
     */
    synchronized long getDequeueCount() {

        return total_processing_count;
    }

    /**
     * Returns a boolean value indicating whether or not this StatusUpdateEvent
     * is being processed.
     * 
     * @return <b>true</b> if this StatusUpdateEvent is being processed at the
     *         time of calling; <b>false</b> otherwise.
     */
    synchronized boolean isBeingProcessed() {

        return current_status == Status.BEING_PROCESSED;
    }

    /**
     * Returns a boolean value indicated whether or not a status update is in
     * progress.
     * 
     * @return <b>true</b> if there is a logical update pending; <b>false</b>
     *         otherwise.
     */
    synchronized boolean isUpdatePending() {

        // True in both the ENQUEUED and BEING_PROCESSED states.
        return current_status != Status.DEQUEUED;
    }

    /**
     * Gets the average time it has taken for this status update to be dequeued.
     * 
     * @return the average time, in milliseconds, which has elapsed between
     *         enqueuing and dequeuing this status updates.
     */
    synchronized long getAverageProcessingTime() {

        // Avoids division by zero when nothing has been dequeued in the window.
        if (total_processing_count == 0) {
            return 0;
        }

        // Integer division truncates. For example, 100 ms over 3 dequeues gives 33.
        return total_processing_time / total_processing_count;
    }

    /**
     * Returns a boolean value indicating whether or not the 10 minute window
     * for measuring successive status updates necessary for calculation of an
     * average, has elapsed.
     * 
     * @return <b>true</b> if 10 minutes has elapse since starting the last
     *         average measurement; <b>false</b> otherwise.
     */
    synchronized boolean isAverageProcessingTimeWindowClosed() {

        // Strictly greater than 10 minutes, measured from the last reset.
        return (System.currentTimeMillis() - last_processing_avg_timestamp) > _10_MIN;
    }

    /**
     * Resets the internal variables which are used for tracking information
     * pertaining to the time between enqueuing and dequeuing a status update.
     */
    synchronized void resetAverageProcessingTime() {

        this.total_processing_time = 0;
        this.total_processing_count = 0;
        this.last_processing_avg_timestamp = System.currentTimeMillis();
    }

    /**
     * Gets the number of milliseconds that have elapsed since the time the
     * status update was enqueued.
     * 
     * @return the number of milliseconds that have elapsed since the time the
     *         status update was enqueued.
     */
    synchronized long getMSSinceUpdateEnqueued() {

        // Before the first enqueue the timestamp is 0, so the result is the whole epoch time.
        return System.currentTimeMillis() - this.enqueue_timestamp;
    }

    /**
     * Get a reference to a human-readable string that describes the
     * StatusUpdateEvent instance.
     */
    public String toString() {

        String str_enqueue_timestamp = "[null]";
        String str_dequeue_timestamp = "[null]";
        String str_updated_timestamp = "[null]";

        // A timestamp of 0 means the stage has never happened.
        if (enqueue_timestamp != 0) {
            str_enqueue_timestamp = new DateTime(new Date(enqueue_timestamp)).get(DATE_FORMAT);
        }
        if (dequeue_timestamp != 0) {
            str_dequeue_timestamp = new DateTime(new Date(dequeue_timestamp)).get(DATE_FORMAT);
        }
        if (updated_timestamp != 0) {
            str_updated_timestamp = new DateTime(new Date(updated_timestamp)).get(DATE_FORMAT);
        }

        return "StatusUpdateEvent (" + "Enqueued Timestamp: " + str_enqueue_timestamp + "; " + "Dequeued Timestamp: " + str_dequeue_timestamp + "; "
                + "Updated Timestamp: " + str_updated_timestamp + "; " + "Current Status: " + Status.valueOf(current_status) + "; " + "Total Processing Time: "
                + total_processing_time + " ms; " + "Total Processing Count: " + total_processing_count + ").";
    }

    // =========================================================================
    // Nested Classes
    // =========================================================================
    private static class Status {

        final static int ENQUEUED = 0;
        final static int BEING_PROCESSED = 1;
        final static int DEQUEUED = 2;

        /**
         * Unknown codes map to UNKNOWN instead of throwing, so toString is always safe to call.
         */
        public static String valueOf(int status) {

            switch (status) {
            case ENQUEUED:

                return "ENQUEUED";

            case BEING_PROCESSED:

                return "BEING_PROCESSED";

            case DEQUEUED:

                return "DEQUEUED";

            default:

                return "UNKNOWN";
            }
        }
    }
}
