/*
 * Publishes JDBC connection-pool performance counters for one pos entity processor and can also
 * feed a shared total instance. The constructor looks up each counter from its definition and then
 * opens the instance, unless dummy instances are in use; in that case it stops before keeping the
 * total or fetching any counter. Every update method returns at once when isClosed() is true, then
 * forwards to the total if there is one, and only then changes its own counter. Event counts go to
 * the total as the same increment. Active, idle and pool size move the total by this entity's
 * change, while the pool configuration values are passed to the total unchanged.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.node.perfmon.PosEntityProcessorPerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonPosEntityProcessorJdbcInstance extends PerfMonJdbcInstance
{
	/**
	 * Aggregate instance shared by several entities. It is null when this instance is itself the
	 * total or stands alone, and then nothing is forwarded.
	 */
	private PerfMonJdbcInstance total_instance   = null;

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
	
// ---------------------------------------- PerfMonPosEntityProcessorJdbcInstance ---------------------------------------

	PerfMonPosEntityProcessorJdbcInstance( PerfObject jdbc_perf_object, String name )
	{
		// Builds an instance with no total above it, as used for the total itself.
		this( jdbc_perf_object, null, name );
	}

// ----------------------------------------------------------------------------------------------------------

	PerfMonPosEntityProcessorJdbcInstance( PerfObject jdbc_perf_object, PerfMonJdbcInstance total_instance, String name )
	{
		super( jdbc_perf_object, name );
		
		// In dummy mode the constructor returns before the total is kept, before any counter is
		// fetched and before open() runs, so every counter field stays null.
		if ( PerfMonManager.useDummyInstances() )
		{
			return;
		}
		
		this.total_instance = total_instance;

		active_connections  = getNumericCounter( PosEntityProcessorPerfDefns.JDBC_ACTIVE_CONNECTIONS );
		average_call_duration  = getFractionalCounter( PosEntityProcessorPerfDefns.JDBC_AVERAGE_CALL_DURATION );
		connection_commits_per_second  = getNumericCounter( PosEntityProcessorPerfDefns.JDBC_CONNECTION_COMMITS_PER_SEC );
		connection_expirations_per_second  = getNumericCounter( PosEntityProcessorPerfDefns.JDBC_CONNECTION_EXPIRATIONS_PER_SEC );
		connection_requests_per_second  = getNumericCounter( PosEntityProcessorPerfDefns.JDBC_CONNECTION_REQUESTS_PER_SEC );
		connection_rollbacks_per_second  = getNumericCounter( PosEntityProcessorPerfDefns.JDBC_CONNECTION_ROLLBACKS_PER_SEC );
		idle_connections  = getNumericCounter( PosEntityProcessorPerfDefns.JDBC_IDLE_CONNECTIONS );
		pool_size  = getNumericCounter( PosEntityProcessorPerfDefns.JDBC_POOL_CURRENT_SIZE );
		pool_initial_size  = getNumericCounter( PosEntityProcessorPerfDefns.JDBC_POOL_INITIAL_SIZE );
		pool_minimum_size  = getNumericCounter( PosEntityProcessorPerfDefns.JDBC_POOL_MINIMUM_SIZE );
		pool_maximum_size  = getNumericCounter( PosEntityProcessorPerfDefns.JDBC_POOL_MAXIMUM_SIZE );
		pool_maximum_idle_time  = getNumericCounter( PosEntityProcessorPerfDefns.JDBC_POOL_MAXIMUM_IDLE_TIME );

		// Runs only after all twelve counter fields are assigned.
		super.open();
	}

	public void initializeCounterValues()
	{
		// Returns early when closed; otherwise it does nothing, so every counter keeps whatever
		// value it already holds.
		if ( isClosed() ) { return; }
		
		// TODO: should be setting to zero?
	}

	/**
	 * Absolute value; the total is moved by the change of this entity's figure, so it stays the sum
	 * across entities.
	 */
	public synchronized void updateActiveConnections( int value )
	{
		if ( isClosed() ) { return; }
		
		// The total gets the difference between the new value and this entity's current value,
		// which is read before setValue overwrites it. For example, with the entity at 3 and the
		// total at 10, a new value of 5 raises the total by 2 to 12 and sets the entity to 5. The
		// cast reaches the total's own counter directly, because calling the total's setter would
		// overwrite its sum.
		if ( total_instance != null )
		{
			((PerfMonPosEntityProcessorJdbcInstance)total_instance).active_connections.increment( value - active_connections.getValue() );
		}
		
		active_connections.setValue( value );
	}

	public synchronized void incrementActiveConnections( )
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			// Forwarded as the same step, so the total moves by one along with this entity.
			total_instance.incrementActiveConnections( );
		}
		
		active_connections.increment( 1 );
	}

	public synchronized void decrementActiveConnections( )
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.decrementActiveConnections( );
		}
		
		active_connections.decrement( 1 );
	}

	public synchronized void updateAverageCallDuration( long sample_value )
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.updateAverageCallDuration( sample_value );
		}
		
		// Adds the sample to the fractional counter with a fixed second argument of 100; the total
		// has already received the same sample.
		average_call_duration.increment( sample_value, 100 );
	}

	public synchronized void updateConnectionCommits()
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.updateConnectionCommits();
		}
		
		// Each commit adds one here and, through the call above, one in the total.
		connection_commits_per_second.increment( 1 );
	}

	public synchronized void updateConnectionExpirations()
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.updateConnectionExpirations();
		}
		
		connection_expirations_per_second.increment( 1 );
	}

	public synchronized void updateConnectionRequests()
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.updateConnectionRequests();
		}
		
		connection_requests_per_second.increment( 1 );
	}

	public synchronized void updateConnectionRollbacks()
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.updateConnectionRollbacks();
		}
		
		connection_rollbacks_per_second.increment( 1 );
	}

	/**
	 * Like the other setters, this moves the total by the change of this entity's value.
	 */
	public synchronized void updateIdleConnections( int value )
	{
		if ( isClosed() ) { return; }
		
		// Follows the same difference rule as updateActiveConnections: the total moves by the
		// value minus this entity's current idle count.
		if ( total_instance != null )
		{
			((PerfMonPosEntityProcessorJdbcInstance)total_instance).idle_connections.increment( value - idle_connections.getValue() );
		}
		
		idle_connections.setValue( value );
	}

	public synchronized void incrementIdleConnections( )
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.incrementIdleConnections( );
		}
		
		idle_connections.increment( 1 );
	}

	public synchronized void decrementIdleConnections( )
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.decrementIdleConnections( );
		}
		
		idle_connections.decrement( 1 );
	}

	public synchronized void updatePoolInitialSize( int value )
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			// The total is set to this entity's value rather than summed, so with several entities
			// it shows whichever value was set last. The same holds for the other pool
			// configuration setters.
			total_instance.updatePoolInitialSize( value );
		}
		
		pool_initial_size.setValue( value );
	}

	public synchronized void updatePoolMaximumIdleTime( long value )
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.updatePoolMaximumIdleTime( value );
		}
		
		pool_maximum_idle_time.setValue( value );
	}

	public synchronized void updatePoolMaximumSize( int value )
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.updatePoolMaximumSize( value );
		}
		
		pool_maximum_size.setValue( value );
	}

	public synchronized void updatePoolMinimumSize( int value )
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.updatePoolMinimumSize( value );
		}
		
		pool_minimum_size.setValue( value );
	}

	public synchronized void updatePoolSize( int value )
	{
		if ( isClosed() ) { return; }
		
		// Pool size is summed across entities: the total moves by the change, so going from 4 to 6
		// adds 2 to the total.
		if ( total_instance != null )
		{
			((PerfMonPosEntityProcessorJdbcInstance)total_instance).pool_size.increment( value - pool_size.getValue() );
		}
		
		pool_size.setValue( value );
	}

	public synchronized void incrementPoolSize( )
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.incrementPoolSize( );
		}
		
		pool_size.increment( 1 );
	}

	public synchronized void decrementPoolSize( )
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.decrementPoolSize( );
		}
		
		pool_size.decrement( 1 );
	}
}
