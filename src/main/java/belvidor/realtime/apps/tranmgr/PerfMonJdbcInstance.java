/*
 * Tracks JDBC pool counters for one named performance instance and, when a total instance is
 * supplied, mirrors each update into it so the total aggregates all pools. Counters are looked up
 * once in the constructor, and the instance is opened only afterwards. Every update first checks
 * the closed flag, then forwards to the total, then changes its own counter. Event counts and
 * durations are forwarded as the same call. Current-value counters are forwarded as the difference
 * from this instance's old value, and pool configuration values as a plain overwrite.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.apps.tranmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.jdbc.IJdbcPerfMonInstance;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonJdbcInstance extends PerfMonInstance implements IJdbcPerfMonInstance
{
	/**
	 * Null when built through the two-argument constructor, so such an instance updates only
	 * itself; otherwise every update is also applied to this instance, which runs its own closed
	 * check first.
	 */
	private PerfMonJdbcInstance total_instance = null;
	/**
	 * These stay null when dummy instances are in use. That is harmless: the constructor then
	 * returns before open(), the instance stays closed, and every update method returns before
	 * touching them.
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

	PerfMonJdbcInstance(PerfObject jdbc_perf_object, String name)
	{
		// Builds an instance whose updates touch only its own counters.
		this(jdbc_perf_object, null, name);
	}

	PerfMonJdbcInstance(PerfObject jdbc_perf_object, PerfMonJdbcInstance total_instance, String name)
	{
		// The base constructor creates the named perf instance and records any failure. In that
		// case the counter getters below hand back a shared no-op counter instead of null, so
		// updates still succeed and do nothing.
		super(jdbc_perf_object, name);

		if (PerfMonManager.useDummyInstances())
		{
			return;
		}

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

		// Opening last means the closed check in every update only passes once all counters have
		// been assigned.
		super.open();
	}

	@Override
	public void initializeCounterValues()
	{
		// No counter is given a starting value here.
		if (isClosed())
		{
			return;
		}
	}

	/* =========================================================================
	 * Active Connections
	 * ========================================================================= */

	public synchronized void updateActiveConnections(int size)
	{
		if (isClosed())
		{
			return;
		}

		// For set-type updates the total is moved by the change of this instance's value, so it
		// stays the sum across instances.
		if (total_instance != null)
		{
			// The total is changed before setValue because the delta reads this instance's old
			// value; in the reverse order the delta would always be zero. Example: this instance
			// at 3, another at 2, total at 5; updateActiveConnections(7) adds 7 - 3 = 4 to the
			// total, giving 9, then sets this instance to 7.
			total_instance.active_connections.increment(size - active_connections.getValue());
		}

		active_connections.setValue(size);
	}

	public void incrementActiveConnections()
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			// The total's own method runs its closed check and, if it has no total of its own,
			// changes only its counter.
			total_instance.incrementActiveConnections();
		}

		active_connections.increment(1);
	}

	public void decrementActiveConnections()
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.decrementActiveConnections();
		}

		active_connections.decrement(1);
	}

	/* =========================================================================
	 * Average Call Duration
	 * ========================================================================= */

	public synchronized void updateAverageCallDuration(long elapsed_time)
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.updateAverageCallDuration(elapsed_time);
		}

		// Each call adds the elapsed time to the numerator and 100 to the denominator; after calls
		// of 20, 30 and 40 the counter holds 90 over 300.
		average_call_duration.increment(elapsed_time, 100);
	}

	/* =========================================================================
	 * Connection Commits
	 * ========================================================================= */

	public synchronized void updateConnectionCommits()
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.updateConnectionCommits();
		}

		connection_commits_per_second.increment(1);
	}

	/* =========================================================================
	 * Connection Expirations
	 * ========================================================================= */

	public synchronized void updateConnectionExpirations()
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.updateConnectionExpirations();
		}

		connection_expirations_per_second.increment(1);
	}

	/* =========================================================================
	 * Connection Requests
	 * ========================================================================= */

	public synchronized void updateConnectionRequests()
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.updateConnectionRequests();
		}

		connection_requests_per_second.increment(1);
	}

	/* =========================================================================
	 * Connection Rollbacks
	 * ========================================================================= */

	public synchronized void updateConnectionRollbacks()
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.updateConnectionRollbacks();
		}

		connection_rollbacks_per_second.increment(1);
	}

	/* =========================================================================
	 * Idle Connections
	 * ========================================================================= */

	public synchronized void updateIdleConnections(int size)
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			// Same delta rule as active connections: with this instance idle at 4 and the call
			// passing 1, the total drops by 3.
			total_instance.idle_connections.increment(size - idle_connections.getValue());
		}

		idle_connections.setValue(size);
	}

	public void incrementIdleConnections()
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.incrementIdleConnections();
		}

		idle_connections.increment(1);
	}

	public void decrementIdleConnections()
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.decrementIdleConnections();
		}

		idle_connections.decrement(1);
	}

	/* =========================================================================
	 * Pool Initial Size
	 * ========================================================================= */

	public synchronized void updatePoolInitialSize(int size)
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			// Configuration values are forwarded as an overwrite, so the total shows the last
			// value set by any instance rather than a sum.
			total_instance.updatePoolInitialSize(size);
		}

		pool_initial_size.setValue(size);
	}

	/* =========================================================================
	 * Pool Max Idle Time
	 * ========================================================================= */

	public synchronized void updatePoolMaximumIdleTime(long maximum_idle_time)
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.updatePoolMaximumIdleTime(maximum_idle_time);
		}

		pool_maximum_idle_time.setValue(maximum_idle_time);
	}

	/* =========================================================================
	 * Pool Max Size
	 * ========================================================================= */

	public synchronized void updatePoolMaximumSize(int size)
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.updatePoolMaximumSize(size);
		}

		pool_maximum_size.setValue(size);
	}

	/* =========================================================================
	 * Pool Min Size
	 * ========================================================================= */

	public synchronized void updatePoolMinimumSize(int size)
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.updatePoolMinimumSize(size);
		}

		pool_minimum_size.setValue(size);
	}

	/* =========================================================================
	 * Pool Size
	 * ========================================================================= */

	public synchronized void updatePoolSize(int size)
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			// Shrinking works through the same delta: an old size of 10 and a new size of 6 add -4
			// to the total.
			total_instance.pool_size.increment(size - pool_size.getValue());
		}

		pool_size.setValue(size);
	}

	public void incrementPoolSize()
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.incrementPoolSize();
		}

		pool_size.increment(1);
	}

	public void decrementPoolSize()
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.decrementPoolSize();
		}

		pool_size.decrement(1);
	}
}
