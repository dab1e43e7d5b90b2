package belvidor.realtime.sdk.jdbc;

import java.sql.SQLException;

/**
 * Used for controlled re-processing of JDBC queries
 * that throw key exceptions.
 * <p>
 * Only certain exceptions are retried. If these exceptions are
 * thrown and the retry count is exceeded, the
 * exception is thrown. It is not automatically handled by this
 * manager.
 * <p>
 * For example:
 * <p>
 * If retry count equals 3, then the loop on attempting to process 
 * the query will execute a maximum of 3 times:
 * <ul>
 *   <li>First time, retry count is 0, attempt processing.</li>
 *   <li>Second time, retry count is 1, attempt processing.</li>
 *   <li>Third time, retry count is 2, attempt processing.</li>
 *   <li>If the third attempt fails, retry count is 3 and the exception is thrown.</li>
 * </ul>
 * <p>
 * It is up to the implementor to place logic that marks and handles query as
 * failed into the method {@link #processAttemptFailure(boolean)}.
 * Otherwise, the default behavior will occur.
 */
public class JdbcQueryRetryManager {
    
    /**
     * Zero (INFINITE_RETRIES) means no limit; see isRetryCountExceeded.
     */
    private int max_retry_count;
    private int cur_retry_count;
    private boolean should_attempt_processing;

    
    /**
     * Indicates that infinite retries will be performed. 
     * 
     * <p>For example:</p>
     * <p>{@code JdbcQueryRetryManager retry(JdbcQueryRetryManager.INFINITE_RETRIES);}
     */
    public static final int INFINITE_RETRIES = 0; 
    
    /**
     * Constructor for performing retries a maximum of
     * {@code max_retry_count} times. This is a helper method used to assist
     * in the re-processing of JDBC queries that fail.
     * <p>
     * <P>For example:</p> <pre>
     * JdbcQueryRetryManager retry =
     *      new JdbcQueryRetryManager(retry_count); while(retry.shouldAttemptProcessing()) { 
     *          try {
     *              cn = JdbcManager.getDefaultConnection();
     *              // business logic
     *              JdbcManager.commit(cn);
     *          } catch (SQLException e) {
     *              retry.handleException(e);
     *          } finally {
     *              JdbcManager.cleanup(cn);
     *          } 
     *      }
     * </pre>
     * @param max_retry_count maximum number of times a unsuccessful query can
     *      be retried. If {@code max_retry_count} is equal to
     *      {@code JdbcQueryRetryManager.INFINITE_RETRIES} then
     *      then processing will be retried infinitely. All other values of
     *      {@code max_retry_count} must be greater than zero and less than
     *      infinite
     */
    public JdbcQueryRetryManager(int max_retry_count) {
        this.max_retry_count = max_retry_count;
        cur_retry_count = 0;
        should_attempt_processing = true;
    }

    
    /**
     * Determines whether another attempt thould be performed or not.
     * 
     * <p>Allows transactions to be re-tried if an unrecoverable error occurs (in most cases this is just a dead-lock exception
     * caused by the DB). If it does not attempt to retry the same transaction again, it does nothing, as the exception will
     * be handled by the caller. This is used with a while loop, as follows:
     * 
     * <pre>
     *     JdbcQueryRetryManager retry = new JdbcQueryRetryManager(10);
     *     while (retry.shouldAttemptProcessing()) {
     *         try {
     *             cn = JdbcManager.getDefaultConnection();
     *             // business logic
     *             JdbcManager.commit(cn);
     *         } catch (SQLException e) {
     *             retry.handleException(e);
     *         } finally {
     *             JdbcManager.cleanup(cn);
     *         }
     *     }
     * </pre>
     * 
     * @return True if another attempt should be performed. False otherwise.
     */
    public boolean shouldAttemptProcessing() {
        // Returns true at most once per attempt. Only handleException re-arms it, so a successful
        // pass ends the loop.
        if (!should_attempt_processing) {
            return false;
        } else {
            should_attempt_processing = false;
            return !isRetryCountExceeded();
        }
    }
    
    
    /**
     * Checks for certain exception types and then if they occur, the 
     * exception will not be propagated to the caller.
     * <p>
     * The current implementation only checks for database deadlock exceptions. This means if the
     * current maximum number of retries has not been exceeded for the current
     * transaction, the querey in the transaction will be be re-tried.
     * Otherwise the exception will be thrown (this is the case when
     * max_retry_count is exceeded).
     * <p>
     * This method is assumed to be used in the very last catch block as shown: <pre>
     *      JdbcQueryRetryManager retry = new JdbcQueryRetryManager(10);
     *      while (retry.shouldAttemptProcessing()) {
     *          try {
     *              cn = JdbcManager.getDefaultConnection();
     *              ...
     *              JdbcManager.commit(cn);
     *          } catch (SQLException e) {
     *              retry.handleException(e);
     *          } finally {
     *              JdbcManager.cleanup(cn);
     *          }
     *      }
     * </pre>
     * 
     * @param sql
     *            The SQL Exception to check and see if it is one of the
     *            following: <ul>
     *              <li>Deadlock</li>
     *            </Ul> If the exception does not match one above, it is thrown.
     * @throws SQLException
     *            If not one of the above exceptions.
     */
    public void handleException(SQLException sql) throws SQLException {
        // if it is one of these exceptions, it is not propagated up
        if (!isHandledException(sql)) {
            // Unhandled exceptions propagate immediately and do not consume a retry.
            throw sql;
        }

        // ok, indicate failure
        incrementRetryCounter();

        // if the maximum has been reached, throw the original exception back
        if (isRetryCountExceeded()) {
            processAttemptFailure(true);
            throw sql;
        }

        // mark for re-processing
        should_attempt_processing = true;

        // default behavior when it should re-process
        processAttemptFailure(false);
    }
    
    
    /**
     * Gets the maximum number of times retries that will be attempted. If this
     * value is equal to {@code JdbcQueryRetryManager.INFINITE_RETRIES} then
     * an infinite retry amount will be performed.
     * 
     * @return the maximum number of times retries that will be attempted. If
     *          this value is equal to {@code
     *      JdbcQueryRetryManager.INFINITE_RETRIES} then an infinite retry
     *      amount will be performed.
     */
    public int getMaxRetries() {
        return this.max_retry_count;
    }

    
    /**
     * Increments retry counter by one.
     * 
     */
    protected void incrementRetryCounter() {
        cur_retry_count++;
    }
    
    
    /**
     * Checks if the given {@link SQLException} is one the one that is handled.
     * 
     * <p>At present, only checks for database deadlocks, but overriding this method allows one 
     * to add in additional checks.</p>
     * 
     * @param sql the {@link SQLException} to check.
     * @return true if it is a handled exception, false otherwise.
     * @throws SQLException 
     */
    protected boolean isHandledException(SQLException sql) throws SQLException {
        if (JdbcManager.getDefaultSQLExceptionHandler().isDeadlockException(sql)) {
            return true;
        }
        
        return false;
    }

    
    /**
     * Custom behavior that can be done when the attempt fails.
     * <p>
     * Default behavior does nothing.
     * @param is_retry_count_exceeded If true then the current number of retries has been 
     *                                 exceeded. No more re-attempts will be made.
     */
    protected void processAttemptFailure(boolean is_retry_count_exceeded) {
    }

    
    /**
     * 
     * @return true if the current retry count has been exceeded;
     *      false otherwise.
     */
    protected boolean isRetryCountExceeded() {
        // A negative maximum is not treated as unlimited; the first handled failure already
        // exceeds it.
        if (this.max_retry_count == 0) { // a value of zero indicates infinite retries.
            return false;
        }
        
        if (cur_retry_count < this.max_retry_count) {
            return false;
        } else {
            return true;
        }
    }
    
    
    /**
     * Gets the current number of retries.
     * @return  the current number of retries.
     */
    protected int getRetryCount() {
        return cur_retry_count;
    }
}
