/*
 * Tracks method-call counters for a profiled node, either an interchange or a terminal driver, and
 * mirrors every update into an optional total instance. The constructor picks which definition set
 * the counters come from based on node type, then opens the instance; in dummy mode it returns
 * before either step. Each update method returns when isClosed() is true, forwards the same update
 * to the total, and then changes its own counters.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.node.perfmon.InterchangePerfDefns;
import belvidor.realtime.sdk.node.perfmon.PosEntityProcessorPerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonProfilerInstance extends PerfMonInstance
{
	/**
	 * Aggregate instance that gets each update first; the update recurses further if that total
	 * has its own total.
	 */
	private PerfMonProfilerInstance total_instance   = null;

	private ICounterNumeric         calls_per_second        = null;
	private ICounterFractional         call_duration           = null;
	private ICounterNumeric         active_method_calls     = null;
	private ICounterNumeric         total_method_calls     = null;
	private ICounterNumeric         total_method_call_duration = null;

// ----------------------------------------- PerfMonProfilerInstance ------------------------------------------

	PerfMonProfilerInstance( PerfObject profiler_perf_object, String name, PerfMonManager.NodeType node_type )
	{
		this( profiler_perf_object, null, name, node_type );
	}

// ----------------------------------------------------------------------------------------------------

	PerfMonProfilerInstance( PerfObject profiler_perf_object, PerfMonProfilerInstance total_instance, String name, PerfMonManager.NodeType node_type )
	{
		super( profiler_perf_object, name );

		if ( PerfMonManager.useDummyInstances() )
		{
			return;
		}
		
		this.total_instance = total_instance;
		
		// Node type selects the definition set. For any other type all five counters stay null
		// while open() still runs, so the update methods need one of these two types.
		if ( node_type == PerfMonManager.NodeType.INTERCHANGE )
		{
			calls_per_second       = getNumericCounter( InterchangePerfDefns.METHOD_CALLS_PER_SEC );
			call_duration          = getFractionalCounter( InterchangePerfDefns.AVG_METHOD_CALL_DURATION );
			active_method_calls    = getNumericCounter( InterchangePerfDefns.ACTIVE_METHOD_CALLS );
		    total_method_calls     = getNumericCounter( InterchangePerfDefns.TOTAL_METHOD_CALLS);
		    total_method_call_duration = getNumericCounter(InterchangePerfDefns.TOTAL_METHOD_CALL_DURATION);
		}
		else if ( node_type == PerfMonManager.NodeType.TERMINAL_DRIVER )
		{
			calls_per_second       = getNumericCounter( PosEntityProcessorPerfDefns.METHOD_CALLS_PER_SEC );
			call_duration          = getFractionalCounter( PosEntityProcessorPerfDefns.AVG_METHOD_CALL_DURATION );
			active_method_calls    = getNumericCounter( PosEntityProcessorPerfDefns.ACTIVE_METHOD_CALLS );
		    total_method_calls     = getNumericCounter( PosEntityProcessorPerfDefns.TOTAL_METHOD_CALLS);
		    total_method_call_duration = getNumericCounter(PosEntityProcessorPerfDefns.TOTAL_METHOD_CALL_DURATION);
		}
		
		super.open();
		
	}

	public void initializeCounterValues()
	{
		if ( isClosed() ) { return; }
		
		// TODO: should be setting to zero?
	}

	public void incrementCallCount()
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.incrementCallCount();
		}
		
		// Each call bumps both the per-second counter and the running count of calls.
		this.calls_per_second.increment( 1 );
		this.total_method_calls.increment( 1 );
	}

	public void updateAverageCallDuration( int milli_seconds )
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.updateAverageCallDuration( milli_seconds );
		}
		
		// The sample goes into the average with a fixed second argument of 100 and is also added
		// to the running duration, so a 40 ms call adds 40.
		this.call_duration.increment( milli_seconds, 100 );
		this.total_method_call_duration.increment( milli_seconds );
	}

	public synchronized void incrementActiveCalls()
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.incrementActiveCalls();
		}
		// Active calls rise here and fall only in decrementActiveCalls, so the figure is accurate
		// only when every increment is paired with a decrement.
		this.active_method_calls.increment( 1 );
	}

	public synchronized void decrementActiveCalls()
	{
		if ( isClosed() ) { return; }
		
		if ( total_instance != null )
		{
			total_instance.decrementActiveCalls();
		}
		this.active_method_calls.decrement( 1 );
	}
}
