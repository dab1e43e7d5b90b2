package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrJdbcQueryTimeout;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;

/**
 * Handles retrying JDBC statements in TranMgr. Instances of this class are
 * used, in general, as follows:
 * 
 * <pre>
 * JdbcQueryRetryManager retry_mgr = new TranMgrJdbcQueryRetryManager(n);
 * while (retry_mgr.shouldAttemptProcessing()) {
 *     try {
 *         // execute a query
 *     } 
 *     catch (SQLException sqlex) {
 *         retry_mgr.handleException(sqlex);
 *     }
 * }
 * </pre>
 */
class TranMgrJdbcQueryRetryManager extends JdbcQueryRetryManager {
    /**
     * Constructor.
     * 
     * @param max_retry_count Number of times to retry.
     */
     TranMgrJdbcQueryRetryManager(int max_retry_count) {
        super(max_retry_count);
    }

    /**
     * Records a query timeout event for the failed attempt.
     * 
     * @param is_retry_count_exceeded TRUE to indicate that query execution
     *            failed for the last time and that the retry limit has been
     *            reached.
     */
    public void processAttemptFailure(boolean is_retry_count_exceeded) {
        // Records an event on every failed attempt, not only the last, giving the attempt count,
        // the maximum and the current thread name; the flag argument is not used.
        EventRecorder.recordEvent(new TranmgrJdbcQueryTimeout(new AContext[] { new ApplicationContext(App.getName()) },
            new String[] { String.valueOf(getRetryCount()), String.valueOf(getMaxRetries()),
                Thread.currentThread().getName() }));
    }
}
