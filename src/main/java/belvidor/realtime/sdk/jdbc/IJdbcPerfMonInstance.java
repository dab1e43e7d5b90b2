/*
 * Declares the callbacks through which a connection pool reports its connection, call-duration and
 * pool-size metrics, without saying how they are stored or shown.
 */
package belvidor.realtime.sdk.jdbc;

@SuppressWarnings({"JavaDoc"})
public interface IJdbcPerfMonInstance {

    // Gauges such as active connections, idle connections and pool size can be set to an absolute
    // value or moved by one through the paired increment and decrement methods.
    void updateActiveConnections(int activeConnections);

    void incrementActiveConnections();

    void decrementActiveConnections();


    void updateAverageCallDuration(long averageCallDuration);


    // These four take no argument, so the caller passes no count; what each call records is left
    // to the implementation.
    void updateConnectionCommits();

    void updateConnectionExpirations();

    void updateConnectionRequests();

    void updateConnectionRollbacks();

    void updateIdleConnections(int idleConnections);

    void incrementIdleConnections();

    void decrementIdleConnections();

    void updatePoolInitialSize(int poolInitialSize);


    void updatePoolMaximumSize(int poolMaximumSize);


    void updatePoolMaximumIdleTime(long poolMaximumIdleTime);


    void updatePoolMinimumSize(int poolMinimumSize);


    void updatePoolSize(int poolSize);


    void incrementPoolSize();

    void decrementPoolSize();

}
