/*
 * Holds one method's profiling counters: calls per second, average and summed call duration, and
 * active and total call counts. Each update is forwarded to the profiler total before this
 * instance's own counters change. The total is built with no total of its own, which ends the
 * chain. In dummy mode the constructor returns before fetching counters or calling open().
 * PerfMonManager.enterMethod and exitMethod drive these updates.
 */
package belvidor.realtime.apps.certmgr;

import belvidor.realtime.apps.certmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonProfilerInstance extends PerfMonInstance
{
	/**
	 * Null for the profiler total itself, which keeps its forwarding calls from recursing further.
	 */
	private PerfMonProfilerInstance    total_instance;
	private ICounterNumeric            calls_per_second;
	private ICounterFractional         call_duration;
	private ICounterNumeric            active_method_calls;
	private ICounterNumeric            total_method_calls;
	private ICounterNumeric            total_method_call_duration;


	PerfMonProfilerInstance (PerfObject profiler_perf_object, String name)
	{
		this (profiler_perf_object, null, name);
	}


	PerfMonProfilerInstance (PerfObject profiler_perf_object, PerfMonProfilerInstance total_instance, String name)
	{
		super (profiler_perf_object, name);
		if (PerfMonManager.useDummyInstances())
		{
			return;		// nothing to do
		}
		this.total_instance = total_instance;
		
		calls_per_second             = getNumericCounter (PerfDefns.METHOD_CALLS_PER_SEC);
		call_duration                = getFractionalCounter (PerfDefns.AVG_METHOD_CALL_DURATION);
		
		active_method_calls          = getNumericCounter (PerfDefns.ACTIVE_METHOD_CALLS);
		total_method_calls           = getNumericCounter (PerfDefns.TOTAL_METHOD_CALLS);
		total_method_call_duration   = getNumericCounter (PerfDefns.TOTAL_METHOD_CALL_DURATION);
		
		open();
	}


	// abstract methods
	public void initializeCounterValues()
	{
		if (isClosed())
		{
			return;
		}
	}




	//
	//  Profiler counter methods.
	//

	public void incrementCallCount()
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.incrementCallCount();
		}
		// One call raises both the per-second rate and the running count of all calls.
		calls_per_second.increment (1);

		total_method_calls.increment (1);
	}

	public void updateAverageCallDuration (int elapsed_time)
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.updateAverageCallDuration (elapsed_time);
		}
		// The same elapsed time feeds both the fractional average and the running sum. From
		// exitMethod it is the difference of two Timing.timeMillis readings.
		call_duration.increment (elapsed_time, 100);

		total_method_call_duration.increment (elapsed_time);
	}

	synchronized public void incrementActiveCalls()
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.incrementActiveCalls();
		}
		// enterMethod raises this count and exitMethod lowers it, so it counts the calls still in
		// progress.
		active_method_calls.increment (1);
	}

	synchronized public void decrementActiveCalls()
	{
		if (isClosed())
		{
			return;
		}
		if (total_instance != null)
		{
			total_instance.decrementActiveCalls();
		}
		active_method_calls.decrement (1);
	}
}
