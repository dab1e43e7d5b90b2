package belvidor.realtime.apps.hsm;

import belvidor.realtime.apps.hsm.perfmon.PerfDefns;
import belvidor.realtime.sdk.jdbc.IJdbcPerfMonInstance;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * This class contains the actual performance counter instances per JDBC
 * data source.
 */
class PerfMonJdbcInstance extends PerfMonInstance implements
        IJdbcPerfMonInstance {
    /**
     * Null for the total instance itself, which is built by the two-argument constructor;
     * per-data-source instances hold the shared total so every update is mirrored into it.
     */
    private PerfMonJdbcInstance total_instance = null;

    /**
     * Counter fields stay null when dummy instances are in use, because the constructor returns
     * before fetching them; isClosed() guards every use.
     */
    private ICounterNumeric active_connections = null;

    private ICounterFractional average_call_duration = null;

    private ICounterNumeric connection_commits_per_second = null;

    private ICounterNumeric connection_expirations_per_second = null;

    private ICounterNumeric connection_requests_per_second = null;

    private ICounterNumeric connection_rollbacks_per_second = null;

    private ICounterNumeric idle_connections = null;

    private ICounterNumeric pool_initial_size = null;

    private ICounterNumeric pool_maximum_size = null;

    private ICounterNumeric pool_minimum_size = null;

    private ICounterNumeric pool_maximum_idle_time = null;

    private ICounterNumeric pool_size = null;

    /**
     * Constructs...
     * 
     * @param perf_object - The JDBC performance object.
     * @param name - The name.
     */
    PerfMonJdbcInstance(PerfObject perf_object, String name) {
        // A null total instance marks this as the total itself, so its updates are not forwarded
        // anywhere else.
        this(perf_object, null, name);
    }

    /**
     * Constructs...
     * 
     * @param jdbc_perf_object - The JDBC performance object.
     * @param total_instance - The total instance.
     * @param name - The name.
     */
    PerfMonJdbcInstance(PerfObject jdbc_perf_object,
            PerfMonJdbcInstance total_instance, String name) {
        super(jdbc_perf_object, name);

        // With dummy instances the counters are never fetched and open() is never called, so the
        // instance stays closed and every update method returns early.
        if (PerfMonManager.useDummyInstances()) {
            return;
        }

        // The total link is also skipped in dummy mode, so dummy instances never forward updates.
        this.total_instance = total_instance;

        active_connections = getNumericCounter(PerfDefns.JDBC_ACTIVE_CONNECTIONS);
        average_call_duration = getFractionalCounter(PerfDefns.JDBC_AVERAGE_CALL_DURATION);
        connection_commits_per_second = getNumericCounter(PerfDefns.JDBC_CONNECTION_COMMITS_PER_SEC);
        connection_expirations_per_second = getNumericCounter(PerfDefns.JDBC_CONNECTION_EXPIRATIONS_PER_SEC);
        connection_requests_per_second = getNumericCounter(PerfDefns.JDBC_CONNECTION_REQUESTS_PER_SEC);
        connection_rollbacks_per_second = getNumericCounter(PerfDefns.JDBC_CONNECTION_ROLLBACKS_PER_SEC);
        idle_connections = getNumericCounter(PerfDefns.JDBC_IDLE_CONNECTIONS);
        pool_size = getNumericCounter(PerfDefns.JDBC_POOL_CURRENT_SIZE);
        pool_initial_size = getNumericCounter(PerfDefns.JDBC_POOL_INITIAL_SIZE);
        pool_minimum_size = getNumericCounter(PerfDefns.JDBC_POOL_MINIMUM_SIZE);
        pool_maximum_size = getNumericCounter(PerfDefns.JDBC_POOL_MAXIMUM_SIZE);
        pool_maximum_idle_time = getNumericCounter(PerfDefns.JDBC_POOL_MAXIMUM_IDLE_TIME);

        // Opened only after every counter is assigned; the isClosed() checks in the update methods
        // then guarantee the counters are non-null.
        super.open();
    }

    /**
     * Initialize counter values.
     */
    public void initializeCounterValues() {
        // Nothing to initialise for JDBC counters; the closed check only keeps the shape shared
        // with the other instance types.
        if (isClosed()) {
            return;
        }

        // no implementation
    }

    /**
     * Updates the active connection.
     * 
     * @param size The number of active connections.
     */
    public synchronized void updateActiveConnections(int size) {
        if (isClosed()) {
            return;
        }

        // The total is moved by the change of this data source's value, so with several data
        // sources it holds their sum.
        if (total_instance != null) {
            total_instance.active_connections.increment(size - active_connections.getValue());
        }

        active_connections.setValue(size);
    }

    /**
     * Increments active connections.
     */
    public void incrementActiveConnections() {
        if (isClosed()) {
            return;
        }

        // Increments and decrements do accumulate in the total, unlike the setValue updates.
        if (total_instance != null) {
            total_instance.incrementActiveConnections();
        }

        active_connections.increment(1);
    }

    /**
     * Decrements active connections.
     */
    public void decrementActiveConnections() {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.decrementActiveConnections();
        }

        active_connections.decrement(1);
    }

    /**
     * Updates the average call duration.
     * 
     * @param elapsed_time The elapsed time.
     */
    public synchronized void updateAverageCallDuration(long elapsed_time) {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.updateAverageCallDuration(elapsed_time);
        }

        // The second argument is passed through unchanged to the fractional counter together with
        // the elapsed time.
        average_call_duration.increment(elapsed_time, 100);
    }

    /**
     * Updates the connection commits.
     */
    public synchronized void updateConnectionCommits() {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.updateConnectionCommits();
        }

        // Each call adds one, and the counter reports it as a per-second rate.
        connection_commits_per_second.increment(1);
    }

    /**
     * Updates the connection expirations.
     */
    public synchronized void updateConnectionExpirations() {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.updateConnectionExpirations();
        }

        connection_expirations_per_second.increment(1);
    }

    /**
     * Updates the connection requests.
     */
    public synchronized void updateConnectionRequests() {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.updateConnectionRequests();
        }

        connection_requests_per_second.increment(1);
    }

    /**
     * Updates the connection rollbacks.
     */
    public synchronized void updateConnectionRollbacks() {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.updateConnectionRollbacks();
        }

        connection_rollbacks_per_second.increment(1);
    }

    /**
     * Updates the idle connections.
     * 
     * @param size The number of idle connections.
     */
    public synchronized void updateIdleConnections(int size) {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.idle_connections.increment(size - idle_connections.getValue());
        }

        // This is an absolute set; mixing it with the increment and decrement methods below moves
        // the same counter.
        idle_connections.setValue(size);
    }

    /**
     * Increments idle connections.
     */
    public void incrementIdleConnections() {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.incrementIdleConnections();
        }

        idle_connections.increment(1);
    }

    /**
     * Decrements idle connections.
     */
    public void decrementIdleConnections() {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.decrementIdleConnections();
        }

        idle_connections.decrement(1);
    }

    /**
     * Updates the pool's initial size.
     * 
     * @param size The pool size.
     */
    public synchronized void updatePoolInitialSize(int size) {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.updatePoolInitialSize(size);
        }

        pool_initial_size.setValue(size);
    }

    /**
     * Updates the pool's maximum idle time.
     * 
     * @param maximum_idle_time The maximum idle time.
     */
    public synchronized void updatePoolMaximumIdleTime(long maximum_idle_time) {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.updatePoolMaximumIdleTime(maximum_idle_time);
        }

        // The value is stored as given; the unit is whatever the caller supplies.
        pool_maximum_idle_time.setValue(maximum_idle_time);
    }

    /**
     * Updates the pool's maximum size.
     * 
     * @param size The pool size.
     */
    public synchronized void updatePoolMaximumSize(int size) {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.updatePoolMaximumSize(size);
        }

        pool_maximum_size.setValue(size);
    }

    /**
     * Updates the pool's minimum size.
     * 
     * @param size The pool size.
     */
    public synchronized void updatePoolMinimumSize(int size) {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.updatePoolMinimumSize(size);
        }

        pool_minimum_size.setValue(size);
    }

    /**
     * Updates the pool's size.
     * 
     * @param size The pool size.
     */
    public synchronized void updatePoolSize(int size) {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.pool_size.increment(size - pool_size.getValue());
        }

        // The total is moved by the change of this absolute size, as incrementPoolSize and
        // decrementPoolSize move it.
        pool_size.setValue(size);
    }

    /**
     * Increments the pool size.
     */
    public void incrementPoolSize() {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.incrementPoolSize();
        }

        pool_size.increment(1);
    }

    /**
     * Decrements the pool size.
     */
    public void decrementPoolSize() {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.decrementPoolSize();
        }

        pool_size.decrement(1);
    }
}
