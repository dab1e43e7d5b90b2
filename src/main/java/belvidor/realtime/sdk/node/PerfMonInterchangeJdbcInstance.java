package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.node.perfmon.InterchangePerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * The <CODE>PerfMonInterchangeJdbcInstance</CODE> class is used to hold PerfMon data
 * regarding the JDBC connection pool in the Interchange.
 */
class PerfMonInterchangeJdbcInstance
extends PerfMonJdbcInstance
{
	// ******************************************************************
	// Member Variables
	// ******************************************************************

	/**
	 * A reference to the instance representing the total or non interchange specific counters.
	 */
	private PerfMonJdbcInstance total_instance;

	/**
	 * A numeric counter representing the number of active JDBC connections.
	 */
	private ICounterNumeric active_connections;

	/**
	 * A fractional counter representing the average duration of JDBC calls.
	 */
	private ICounterFractional average_call_duration;

	/**
	 * A numeric counter representing the number of JDBC connection commits per second.
	 */
	private ICounterNumeric connection_commits_per_second;

	/**
	 * A numeric counter representing the number of JDBC connection expirations per second.
	 */
	private ICounterNumeric connection_expirations_per_second;

	/**
	 * A numeric counter representing the number of connection requests per second.
	 */
	private ICounterNumeric connection_requests_per_second;

	/**
	 * A numeric counter representing the number of JDBC connection rollbacks per second.
	 */
	private ICounterNumeric connection_rollbacks_per_second;

	/**
	 * A numeric counter representing the number of idle JDBC connections.
	 */
	private ICounterNumeric idle_connections;

	/**
	 * A numeric counter representing the initial size of the JDBC connection pool.
	 */
	private ICounterNumeric pool_initial_size;

	/**
	 * A numeric counter representing the maximum size of the JDBC connection pool.
	 */
	private ICounterNumeric pool_maximum_size;

	/**
	 * A numeric counter representing the minimum size of the JDBC connection pool.
	 */
	private ICounterNumeric pool_minimum_size;

	/**
	 * A numeric counter representing the maximum idle time for JDBC connections in the pool.
	 */
	private ICounterNumeric pool_maximum_idle_time;

	/**
	 * A numeric counter representing the size of the JDBC connection pool.
	 */
	private ICounterNumeric pool_size;

	// ******************************************************************
	// Constructors
	// ******************************************************************

	/**
	 * Creates a new instance of the <CODE>PerfMonInterchangeJdbcInstance</CODE> class.
	 * 
	 * @param jdbc_perf_object				the perf object owning this perfmon instance
	 * @param name							the parent's database name
	 */
	PerfMonInterchangeJdbcInstance(PerfObject jdbc_perf_object, String name)
	{
		// Delegates with no total instance, so updates on this instance touch only its own
		// counters and are never forwarded.
		this(jdbc_perf_object, null, name);
	}

	/**
	 * Creates a new instance of the <CODE>PerfMonInterchangeJdbcInstance</CODE> class.
	 * 
	 * @param jdbc_perf_object				the perf object owning this perfmon instance
	 * @param total_instance				the perfmon instance representing total, if any
	 * @param name							the parent's database name
	 */
	PerfMonInterchangeJdbcInstance(PerfObject jdbc_perf_object, PerfMonJdbcInstance total_instance, String name)
	{
		// The base instance must exist before any counter is looked up, since the counters are
		// obtained through the inherited getters.
		super(jdbc_perf_object, name);
	
		// In dummy mode the method returns before any counter is assigned and before open, so
		// every counter field stays null; the update methods then rely on isClosed to return
		// early.
		if (PerfMonManager.useDummyInstances())
		{
			return;
		}

		// The total instance is stored only for real instances, so in dummy mode no updates are
		// forwarded to it.
		this.total_instance = total_instance;

		// Every counter must be assigned before open below; an update that runs once the instance
		// is open dereferences these fields without a null check.
		active_connections = getNumericCounter(InterchangePerfDefns.JDBC_ACTIVE_CONNECTIONS);
		average_call_duration = getFractionalCounter(InterchangePerfDefns.JDBC_AVERAGE_CALL_DURATION);
		connection_commits_per_second = getNumericCounter(InterchangePerfDefns.JDBC_CONNECTION_COMMITS_PER_SEC);
		connection_expirations_per_second = getNumericCounter(InterchangePerfDefns.JDBC_CONNECTION_EXPIRATIONS_PER_SEC);
		connection_requests_per_second = getNumericCounter(InterchangePerfDefns.JDBC_CONNECTION_REQUESTS_PER_SEC);
		connection_rollbacks_per_second = getNumericCounter(InterchangePerfDefns.JDBC_CONNECTION_ROLLBACKS_PER_SEC);
		idle_connections = getNumericCounter(InterchangePerfDefns.JDBC_IDLE_CONNECTIONS);
		pool_size = getNumericCounter(InterchangePerfDefns.JDBC_POOL_CURRENT_SIZE);
		pool_initial_size = getNumericCounter(InterchangePerfDefns.JDBC_POOL_INITIAL_SIZE);
		pool_minimum_size = getNumericCounter(InterchangePerfDefns.JDBC_POOL_MINIMUM_SIZE);
		pool_maximum_size = getNumericCounter(InterchangePerfDefns.JDBC_POOL_MAXIMUM_SIZE);
		pool_maximum_idle_time = getNumericCounter(InterchangePerfDefns.JDBC_POOL_MAXIMUM_IDLE_TIME);

		// since all counters have been created, the PerfMon instance can be safely opened
		super.open();
	}
	
	// ******************************************************************
	// Public Methods
	// ******************************************************************

	/**
	 * Initializes the PerfMon counters by setting their values to certain defaults.
	 */
	public synchronized void initializeCounterValues()
	{
		// Returns early on a closed instance so that it behaves the same as the update methods.
		if (isClosed()) return;
		
		// no values are set explicitly
	}

	/**
	 * Updates the total number of JDBC connections that are active.
	 * 
	 * @param size							active JDBC connections
	 */
	public synchronized void updateActiveConnections(int size)
	{
		if (isClosed()) return;
		
		// Each update is applied to the total instance first and then to this one, so the total
		// aggregates every instance that was created with it.
		if (total_instance != null)
		{
			// The total is moved by the change of this instance's value, so it stays the sum of
			// the instances.
			((PerfMonInterchangeJdbcInstance)total_instance).active_connections.increment(size - active_connections.getValue());
		}

		active_connections.setValue(size);
	}

	/**
	 * Increments the total number of active JDBC connections.
	 */
	public synchronized void incrementActiveConnections()
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.incrementActiveConnections();
		}

		active_connections.increment(1);
	}

	/**
	 * Decrements the total number of active JDBC connections.
	 */
	public synchronized void decrementActiveConnections()
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.decrementActiveConnections();
		}

		// No lower bound is checked here, so a decrement without a matching increment can take the
		// counter below zero.
		active_connections.decrement(1);
	}

	/**
	 * Updates the average call duration of JDBC transactions.
	 * 
	 * @param elapsed_time					elapsed time of transaction
	 */
	public synchronized void updateAverageCallDuration(long elapsed_time)
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.updateAverageCallDuration(elapsed_time);
		}

		// Each elapsed time is recorded together with the fixed second argument of 100, which the
		// fractional counter uses to produce the average.
		average_call_duration.increment(elapsed_time, 100);
	}

	/**
	 * Updates the total number of JDBC connection commits per second.
	 */
	public synchronized void updateConnectionCommits()
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.updateConnectionCommits();
		}

		// Each call adds one event; the per-second rate is derived from these increments by the
		// counter.
		connection_commits_per_second.increment(1);
	}

	/**
	 * Updates the total number of JDBC connection expirations per second.
	 */
	public synchronized void updateConnectionExpirations()
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.updateConnectionExpirations();
		}

		connection_expirations_per_second.increment(1);
	}

	/**
	 * Updates the total number of JDBC connection requests per second.
	 */
	public synchronized void updateConnectionRequests()
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.updateConnectionRequests();
		}

		connection_requests_per_second.increment(1);
	}

	/**
	 * Updates the total number of JDBC connection rollbacks per second.
	 */
	public synchronized void updateConnectionRollbacks()
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.updateConnectionRollbacks();
		}

		connection_rollbacks_per_second.increment(1);
	}

	/**
	 * Updates the total number of idle JDBC connections.
	 * 
	 * @param size							the number of idle JDBC connections
	 */
	public synchronized void updateIdleConnections(int size)
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			((PerfMonInterchangeJdbcInstance)total_instance).idle_connections.increment(size - idle_connections.getValue());
		}

		idle_connections.setValue(size);
	}

	/**
	 * Increments the total number of idle JDBC connections.
	 */
	public synchronized void incrementIdleConnections()
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.incrementIdleConnections();
		}

		idle_connections.increment(1);
	}

	/**
	 * Decrements the total number of idle JDBC connections.
	 */
	public synchronized void decrementIdleConnections()
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.decrementIdleConnections();
		}

		idle_connections.decrement(1);
	}

	/**
	 * Updates the initial size of the JDBC connection pool.
	 * 
	 * @param size							the initial size of the JDBC connection pool
	 */
	public synchronized void updatePoolInitialSize(int size)
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.updatePoolInitialSize(size);
		}

		pool_initial_size.setValue(size);
	}

	/**
	 * Updates the maximum idle time of the JDBC connection pool.
	 * 
	 * @param maximum_idle_time				the maximum idle time of the JDBC connection pool
	 */
	public synchronized void updatePoolMaximumIdleTime(long maximum_idle_time)
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.updatePoolMaximumIdleTime(maximum_idle_time);
		}

		// The maximum idle time is taken as a long, unlike the int sizes, and passed to setValue
		// unchanged.
		pool_maximum_idle_time.setValue(maximum_idle_time);
	}

	/**
	 * Updates the maximum size of the JDBC connection pool.
	 * 
	 * @param size							the maximum size of the JDBC connection pool
	 */
	public synchronized void updatePoolMaximumSize(int size)
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.updatePoolMaximumSize(size);
		}

		pool_maximum_size.setValue(size);
	}

	/**
	 * Updates the minimum size of the JDBC connection pool.
	 * 
	 * @param size							the minimum size of the JDBC connection pool
	 */
	public synchronized void updatePoolMinimumSize(int size)
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.updatePoolMinimumSize(size);
		}

		pool_minimum_size.setValue(size);
	}

	/**
	 * Updates the size of the JDBC connection pool.
	 * 
	 * @param size							the size of the JDBC connection pool
	 */
	public synchronized void updatePoolSize(int size)
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			((PerfMonInterchangeJdbcInstance)total_instance).pool_size.increment(size - pool_size.getValue());
		}

		// Setting the pool size replaces any value built up through incrementPoolSize and
		// decrementPoolSize.
		pool_size.setValue(size);
	}

	/**
	 * Increments the size of the JDBC connection pool.
	 */
	public synchronized void incrementPoolSize()
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.incrementPoolSize();
		}

		pool_size.increment(1);
	}

	/**
	 * Decrements the size of the JDBC connection pool.
	 */
	public synchronized void decrementPoolSize()
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.decrementPoolSize();
		}

		pool_size.decrement(1);
	}
}
