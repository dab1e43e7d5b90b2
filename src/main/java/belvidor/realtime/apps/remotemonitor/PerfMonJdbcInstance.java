/*
 * Tracks JDBC connection pool counters for one named pool. When given a total instance, it mirrors
 * every update into that total so the total describes all pools together. Event counts (commits,
 * rollbacks, requests, expirations, call durations) and the increment and decrement forms are
 * forwarded by calling the same method on the total. The chain ends at an instance whose total is
 * null. Absolute counts (active, idle, pool size) move the total by this pool's change. Configured
 * pool limits are passed straight through, so the total holds whichever pool wrote last.
 */
package belvidor.realtime.apps.remotemonitor;

import belvidor.realtime.apps.remotemonitor.perfmon.PerfDefns;
import belvidor.realtime.sdk.jdbc.IJdbcPerfMonInstance;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonJdbcInstance extends PerfMonInstance implements IJdbcPerfMonInstance
{
	/**
	 * When null, updates stay on this instance only.
	 */
	private PerfMonJdbcInstance total_instance = null;
	
	private ICounterNumeric	active_connections = null;
	private ICounterFractional average_call_duration = null;
	private ICounterNumeric	connection_commits_per_second = null;
	private ICounterNumeric	connection_expirations_per_second = null;
	private ICounterNumeric	connection_requests_per_second = null;
	private ICounterNumeric	connection_rollbacks_per_second = null;
	private ICounterNumeric	idle_connections = null;
	private ICounterNumeric	pool_initial_size = null;
	private ICounterNumeric	pool_maximum_size = null;
	private ICounterNumeric	pool_minimum_size = null;
	private ICounterNumeric	pool_maximum_idle_time = null;
	private ICounterNumeric	pool_size = null;

	PerfMonJdbcInstance(PerfObject jdbc_perf_object, String name)
	{ this(jdbc_perf_object, null, name); }

	PerfMonJdbcInstance(PerfObject jdbc_perf_object, PerfMonJdbcInstance total_instance, String name)
	{
		super(jdbc_perf_object, name);

        // In dummy mode the fields keep their null defaults and open() is not called, so every
        // update returns at its closed check.
        if(PerfMonManager.useDummyInstances())
            return;

		this.total_instance 			             	= total_instance;		        
		
		// initialize the counter references:
		active_connections								= getNumericCounter(PerfDefns.JDBC_ACTIVE_CONNECTIONS);
		average_call_duration							= getFractionalCounter(PerfDefns.JDBC_AVERAGE_CALL_DURATION);
		connection_commits_per_second					= getNumericCounter(PerfDefns.JDBC_CONNECTION_COMMITS_PER_SEC);
		connection_expirations_per_second				= getNumericCounter(PerfDefns.JDBC_CONNECTION_EXPIRATIONS_PER_SEC);
		connection_requests_per_second					= getNumericCounter(PerfDefns.JDBC_CONNECTION_REQUESTS_PER_SEC);
		connection_rollbacks_per_second					= getNumericCounter(PerfDefns.JDBC_CONNECTION_ROLLBACKS_PER_SEC);
		idle_connections								= getNumericCounter(PerfDefns.JDBC_IDLE_CONNECTIONS);
		pool_size										= getNumericCounter(PerfDefns.JDBC_POOL_CURRENT_SIZE);
		pool_initial_size								= getNumericCounter(PerfDefns.JDBC_POOL_INITIAL_SIZE);
		pool_minimum_size								= getNumericCounter(PerfDefns.JDBC_POOL_MINIMUM_SIZE);
		pool_maximum_size								= getNumericCounter(PerfDefns.JDBC_POOL_MAXIMUM_SIZE);
		pool_maximum_idle_time							= getNumericCounter(PerfDefns.JDBC_POOL_MAXIMUM_IDLE_TIME);
 
        super.open();
	}    
	
	@Override
	public void initializeCounterValues()
	{
        if(isClosed())
            return;

	}
	
	
	@Override
	public synchronized void updateActiveConnections(int size)
	{
        if(isClosed())
            return;

		// The total is moved by the change of this pool's value, so with several pools it holds
		// their sum.
		if(total_instance != null)
			total_instance.active_connections.increment(size - active_connections.getValue());
		// The old value must be read for the total's delta before it is overwritten here. For
		// example, pool A going from 0 to 3 adds 3, pool B going from 0 to 5 adds 5, and A then
		// going from 3 to 1 adds -2, leaving the total at 6.
		active_connections.setValue(size);
	}	
	
	@Override
	public void incrementActiveConnections()
	{
        if(isClosed())
            return;

		// Not synchronized: the change of one is applied to the total first and then here, without
		// holding this instance's lock.
		if(total_instance != null)
			total_instance.incrementActiveConnections();
		active_connections.increment(1);
	}		
	  
	@Override
	public void decrementActiveConnections()
	{
        if(isClosed())
            return;

		if(total_instance != null)
			total_instance.decrementActiveConnections();
		active_connections.decrement(1);
	}	
	

	@Override
	public synchronized void updateAverageCallDuration(long elapsed_time)
	{
        if(isClosed())
            return;

		// Forwarding while holding this instance's lock also takes the total's lock, so the locks
		// are taken pool first, then total.
		if(total_instance != null)
			total_instance.updateAverageCallDuration(elapsed_time);
		// Adds elapsed_time to the fractional counter with 100 as the base argument, on both this
		// pool and the total.
		average_call_duration.increment(elapsed_time, 100);
	}
	
	@Override
	public synchronized void updateConnectionCommits()
	{
        if(isClosed())
            return;

		if(total_instance != null)
			total_instance.updateConnectionCommits();
		// One increment per commit event, and the total receives the same increment from every
		// pool that feeds it.
		connection_commits_per_second.increment(1);
	}	
	
	@Override
	public synchronized void updateConnectionExpirations()
	{
        if(isClosed())
            return;

		if(total_instance != null)
			total_instance.updateConnectionExpirations();
		connection_expirations_per_second.increment(1);
	}		
	
	@Override
	public synchronized void updateConnectionRequests()
	{
        if(isClosed())
            return;

		if(total_instance != null)
			total_instance.updateConnectionRequests();
		connection_requests_per_second.increment(1);
	}	
	
	@Override
	public synchronized void updateConnectionRollbacks()
	{
        if(isClosed())
            return;

		if(total_instance != null)
			total_instance.updateConnectionRollbacks();
		connection_rollbacks_per_second.increment(1);
	}	
	
	
	@Override
	public synchronized void updateIdleConnections(int size)
	{
        if(isClosed())
            return;

		// As with active connections, the total is moved by the change of this pool's value.
		if(total_instance != null)
			total_instance.idle_connections.increment(size - idle_connections.getValue());
		idle_connections.setValue(size);
	}	
	
	@Override
	public void incrementIdleConnections()
	{
        if(isClosed())
            return;

		if(total_instance != null)
			total_instance.incrementIdleConnections();
		idle_connections.increment(1);
	}		
	  
	@Override
	public void decrementIdleConnections()
	{
        if(isClosed())
            return;

		if(total_instance != null)
			total_instance.decrementIdleConnections();
		idle_connections.decrement(1);
	}	


	@Override
	public synchronized void updatePoolInitialSize(int size)
	{
        if(isClosed())
            return;

		if(total_instance != null)
			total_instance.updatePoolInitialSize(size);
		// Limits are set, not summed. For example, pools with initial sizes 5 and 10 leave the
		// total at whichever value was set later.
		pool_initial_size.setValue(size);
	}	
	
	@Override
	public synchronized void updatePoolMaximumIdleTime(long maximum_idle_time)
	{
        if(isClosed())
            return;

		if(total_instance != null)
			total_instance.updatePoolMaximumIdleTime(maximum_idle_time);
		// The maximum idle time follows the same last-writer rule as the size limits.
		pool_maximum_idle_time.setValue(maximum_idle_time);
	}
	
	@Override
	public synchronized void updatePoolMaximumSize(int size)
	{
        if(isClosed())
            return;

		if(total_instance != null)
			total_instance.updatePoolMaximumSize(size);
		pool_maximum_size.setValue(size);
	}	
	
	@Override
	public synchronized void updatePoolMinimumSize(int size)
	{
        if(isClosed())
            return;

		if(total_instance != null)
			total_instance.updatePoolMinimumSize(size);
		pool_minimum_size.setValue(size);
	}	
	
	@Override
	public synchronized void updatePoolSize(int size)
	{
        if(isClosed())
            return;

		// Absolute size for this pool; the total is moved by its change, as increments from other
		// pools move it.
		if(total_instance != null)
			total_instance.pool_size.increment(size - pool_size.getValue());
		// A pool going from 4 to 7 moves the total up by 3, the same effect as three
		// incrementPoolSize calls.
		pool_size.setValue(size);
	}		
	
	@Override
	public void incrementPoolSize()
	{
        if(isClosed())
            return;

		// The delta forms keep the total consistent as a sum, as the absolute updatePoolSize does.
		if(total_instance != null)
			total_instance.incrementPoolSize();
		pool_size.increment(1);
	}			

	@Override
	public void decrementPoolSize()
	{
        if(isClosed())
            return;

		if(total_instance != null)
			total_instance.decrementPoolSize();
		// The decrement forms mirror the increments, so the total drops by one for each pool that
		// shrinks by one.
		pool_size.decrement(1);
	}	
}
