/*
 * Keeps JDBC pool counters for one datasource and, when built with a total instance, forwards each
 * change to it so that the total covers all datasources. The constructor looks up its counters by
 * PerfDefns keys and then calls open(). In dummy mode it returns before fetching any counter or
 * calling open(). Each update method first checks isClosed(), then updates the total, then its own
 * counter. Live gauges (active, idle and pool size) pass only their change to the total, while
 * pool settings are copied to the total as they are.
 */
package belvidor.realtime.apps.certmgr;

import belvidor.realtime.apps.certmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.jdbc.IJdbcPerfMonInstance;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonJdbcInstance extends PerfMonInstance implements IJdbcPerfMonInstance
{
	/**
	 * The aggregate that receives every change. It is null for the total itself, and that is where
	 * the chain of forwarding calls stops.
	 */
	private PerfMonJdbcInstance                 total_instance                      = null;
	private ICounterNumeric                     active_connections                  = null;
	private ICounterFractional                  average_call_duration               = null;
	private ICounterNumeric                     connection_commits_per_second       = null;
	private ICounterNumeric                     connection_expirations_per_second   = null;
	private ICounterNumeric                     connection_requests_per_second      = null;
	private ICounterNumeric                     connection_rollbacks_per_second     = null;
	private ICounterNumeric                     idle_connections                    = null;
	private ICounterNumeric                     pool_initial_size                   = null;
	private ICounterNumeric                     pool_maximum_size                   = null;
	private ICounterNumeric                     pool_minimum_size                   = null;
	private ICounterNumeric                     pool_maximum_idle_time              = null;
	private ICounterNumeric                     pool_size                           = null;


	/**
	 * Builds an instance with no total to forward to, as PerfMonManager does for the JDBC total.
	 */
	PerfMonJdbcInstance (PerfObject jdbc_perf_object, String name)
	{
		this (jdbc_perf_object, null, name);
	}

	
	PerfMonJdbcInstance (PerfObject jdbc_perf_object, PerfMonJdbcInstance total_instance, String name)
	{
		super (jdbc_perf_object, name);
		// In dummy mode the counter fields stay null and open() is never reached.
		if (PerfMonManager.useDummyInstances())
		{
			return;		// nothing to do
		}
		this.total_instance = total_instance;
		
		active_connections                  = getNumericCounter (PerfDefns.JDBC_ACTIVE_CONNECTIONS);
		average_call_duration               = getFractionalCounter (PerfDefns.JDBC_AVERAGE_CALL_DURATION);
		connection_commits_per_second       = getNumericCounter (PerfDefns.JDBC_CONNECTION_COMMITS_PER_SEC);
		connection_expirations_per_second   = getNumericCounter (PerfDefns.JDBC_CONNECTION_EXPIRATIONS_PER_SEC);
		connection_requests_per_second      = getNumericCounter (PerfDefns.JDBC_CONNECTION_REQUESTS_PER_SEC);
		connection_rollbacks_per_second     = getNumericCounter (PerfDefns.JDBC_CONNECTION_ROLLBACKS_PER_SEC);
		idle_connections                    = getNumericCounter (PerfDefns.JDBC_IDLE_CONNECTIONS);
		pool_size                           = getNumericCounter (PerfDefns.JDBC_POOL_CURRENT_SIZE);
		pool_initial_size                   = getNumericCounter (PerfDefns.JDBC_POOL_INITIAL_SIZE);
		pool_minimum_size                   = getNumericCounter (PerfDefns.JDBC_POOL_MINIMUM_SIZE);
		pool_maximum_size                   = getNumericCounter (PerfDefns.JDBC_POOL_MAXIMUM_SIZE);
		pool_maximum_idle_time              = getNumericCounter (PerfDefns.JDBC_POOL_MAXIMUM_IDLE_TIME);
		
		// open() runs only after every counter field has been assigned.
		open();
	}


	// abstract methods
	public void initializeCounterValues()
	{
	  	// No JDBC counter needs a starting value here, so only the closed check is left.
	  	if (isClosed())
	  	{
	  		return;
	  	}
	}




	//
	//  IJdbcPerfMonInstance methods.
	//

	synchronized public void updateActiveConnections (int size)
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			// Worked example: if this datasource last reported 3 active connections and now
			// reports 5, the total rises by 5 - 3 = 2. The old value must be read before setValue,
			// otherwise the difference would always be zero.
			total_instance.active_connections.increment (size - active_connections.getValue());
		}
		active_connections.setValue (size);
	}

	/**
	 * Not synchronized, unlike updateActiveConnections. The recursive call moves the total by one,
	 * then this datasource moves by one.
	 */
	public void incrementActiveConnections()
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.incrementActiveConnections();
		}
		active_connections.increment (1);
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
		active_connections.decrement (1);
	}

	/**
	 * The total receives the same elapsed time before this instance's own fractional counter does.
	 */
	synchronized public void updateAverageCallDuration (long elapsed_time)
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.updateAverageCallDuration (elapsed_time);
		}
		average_call_duration.increment (elapsed_time, 100);
	}

	/**
	 * The commit, expiration, request and rollback methods each add one event to a per-second
	 * counter here and in the total.
	 */
	synchronized public void updateConnectionCommits()
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.updateConnectionCommits();
		}
		connection_commits_per_second.increment (1);
	}

	synchronized public void updateConnectionExpirations()
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.updateConnectionExpirations();
		}
		connection_expirations_per_second.increment (1);
	}

	synchronized public void updateConnectionRequests()
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.updateConnectionRequests();
		}
		connection_requests_per_second.increment (1);
	}

	synchronized public void updateConnectionRollbacks()
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.updateConnectionRollbacks();
		}
		connection_rollbacks_per_second.increment (1);
	}

	/**
	 * The total is moved by the change of this datasource's figure, so it stays the sum over all
	 * datasources; the same holds for the active connections and the pool size.
	 */
	synchronized public void updateIdleConnections (int size)
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.idle_connections.increment (size - idle_connections.getValue());
		}
		idle_connections.setValue (size);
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
		idle_connections.increment (1);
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
		idle_connections.decrement (1);
	}

	synchronized public void updatePoolInitialSize (int size)
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			// The total is set to this datasource's value rather than a sum, so with several
			// datasources it shows whichever one reported last. The maximum size, minimum size and
			// maximum idle time are handled the same way.
			total_instance.updatePoolInitialSize(size);
		}
		pool_initial_size.setValue (size);
	}

	synchronized public void updatePoolMaximumIdleTime (long maximum_idle_time)
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.updatePoolMaximumIdleTime(maximum_idle_time);
		}
		pool_maximum_idle_time.setValue (maximum_idle_time);
	}

	synchronized public void updatePoolMaximumSize (int size)
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.updatePoolMaximumSize(size);
		}
		pool_maximum_size.setValue (size);
	}

	synchronized public void updatePoolMinimumSize (int size)
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.updatePoolMinimumSize(size);
		}
		pool_minimum_size.setValue (size);
	}

	synchronized public void updatePoolSize (int size)
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.pool_size.increment (size - pool_size.getValue());
		}
		pool_size.setValue (size);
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
		pool_size.increment (1);
	}

	/**
	 * Pairs with incrementPoolSize. The total and this datasource each drop by one, which keeps
	 * the total equal to the sum.
	 */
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
		pool_size.decrement (1);
	}
}
