package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.jdbc.IJdbcPerfMonInstance;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * The <CODE>PerfMonJdbcInstance</CODE> class is used to hold PerfMon data regarding the JDBC
 * connection pool.
 */
abstract class PerfMonJdbcInstance
extends PerfMonInstance
implements IJdbcPerfMonInstance
{
	// ******************************************************************
	// Constructors
	// ******************************************************************

	/**
	 * Creates a new instance of the <CODE>PerfMonJdbcInstance</CODE> class.
	 * 
	 * @param perf_object					the perf object owning this perfmon instance
	 */
	public PerfMonJdbcInstance(PerfObject perf_object)
	{
		// Creates an instance with no name, for callers that don't pass a database name.
		super(perf_object);
	}
	
	/**
	 * Creates a new instance of the <CODE>PerfMonJdbcInstance</CODE> class.
	 * 
	 * @param perf_object					the perf object owning this perfmon instance
	 * @param name							the parent's database name
	 */
	public PerfMonJdbcInstance(PerfObject perf_object, String name)
	{
		super(perf_object, name);
	}

	/**
	 * Updates the total number of JDBC connections that are active.
	 * 
	 * @param size							active JDBC connections
	 */
	public abstract void updateActiveConnections(int size);

	/**
	 * Increments the total number of active JDBC connections.
	 */
	public abstract void incrementActiveConnections();

	/**
	 * Decrements the total number of active JDBC connections.
	 */
	public abstract void decrementActiveConnections();

	/**
	 * Updates the average call duration of JDBC transactions.
	 * 
	 * @param elapsed_time					elapsed time of transaction
	 */
	public abstract void updateAverageCallDuration(long elapsed_time);

	/**
	 * Updates the total number of JDBC connection commits per second.
	 */
	public abstract void updateConnectionCommits();

	/**
	 * Updates the total number of JDBC connection expirations per second.
	 */
	public abstract void updateConnectionExpirations();

	/**
	 * Updates the total number of JDBC connection requests per second.
	 */
	public abstract void updateConnectionRequests();

	/**
	 * Updates the total number of JDBC connection rollbacks per second.
	 */
	public abstract void updateConnectionRollbacks();

	/**
	 * Updates the total number of idle JDBC connections.
	 * 
	 * @param size							the number of idle JDBC connections
	 */
	public abstract void updateIdleConnections(int size);

	/**
	 * Increments the total number of idle JDBC connections.
	 */
	public abstract void incrementIdleConnections();

	/**
	 * Decrements the total number of idle JDBC connections.
	 */
	public abstract void decrementIdleConnections();

	/**
	 * Updates the initial size of the JDBC connection pool.
	 * 
	 * @param size							the initial size of the JDBC connection pool
	 */
	public abstract void updatePoolInitialSize(int size);

	/**
	 * Updates the maximum idle time of the JDBC connection pool.
	 * 
	 * @param maximum_idle_time				the maximum idle time of the JDBC connection pool
	 */
	public abstract void updatePoolMaximumIdleTime(long maximum_idle_time);

	/**
	 * Updates the maximum size of the JDBC connection pool.
	 * 
	 * @param size							the maximum size of the JDBC connection pool
	 */
	public abstract void updatePoolMaximumSize(int size);

	/**
	 * Updates the minimum size of the JDBC connection pool.
	 * 
	 * @param size							the minimum size of the JDBC connection pool
	 */
	public abstract void updatePoolMinimumSize(int size);

	/**
	 * Updates the size of the JDBC connection pool.
	 * 
	 * @param size							the size of the JDBC connection pool
	 */
	public abstract void updatePoolSize(int size);

	/**
	 * Increments the size of the JDBC connection pool.
	 */
	public abstract void incrementPoolSize();

	/**
	 * Decrements the size of the JDBC connection pool.
	 */
	public abstract void decrementPoolSize();

	/**
	 * Initializes the PerfMon counters by setting their values to certain defaults.
	 */
	public abstract void initializeCounterValues();
}
