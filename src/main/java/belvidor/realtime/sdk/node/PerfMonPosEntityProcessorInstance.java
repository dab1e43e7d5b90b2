/*
 * Keeps per-processor counters: remote and TranMgr-source arrival and dispatch rates, a running
 * timer count, the average driver method call time, and active, maximum-allowed, connect and
 * disconnect connection figures. The constructor fetches each counter from
 * PosEntityProcessorPerfDefns and opens the instance unless dummy instances are in use. Every
 * update method returns early when closed, then repeats the same call on total_instance, which has
 * this same class, and then changes its own counter. Along a chain of totals, the topmost instance
 * therefore applies the change first and this one applies it last.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.node.perfmon.PosEntityProcessorPerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonPosEntityProcessorInstance extends PerfMonInstance
{
	//------------------------------------------------------------------------
	// members
	//------------------------------------------------------------------------

	private PerfMonPosEntityProcessorInstance total_instance;

	private ICounterNumeric remote_arrival_rate;
	private ICounterNumeric remote_dispatch_rate;
	private ICounterNumeric tranmgr_src_arrival_rate;
	private ICounterNumeric tranmgr_src_dispatch_rate;
	/**
	 * Running count moved up and down by incrementTimerCount and decrementTimerCount; the calls
	 * must balance with equal amounts for the count to return to its starting value.
	 */
	private ICounterNumeric timer_count;
	/**
	 * Level raised and lowered by incrementActiveConnectionCount and
	 * decrementActiveConnectionCount, under the same balancing rule as timer_count.
	 */
	private ICounterNumeric active_conns;
	/**
	 * Changed by both updateMaxConnectionCount, which adds to it, and setMaxConnectionCount, which
	 * replaces it.
	 */
	private ICounterNumeric max_allowed_conns;
	private ICounterNumeric connect_rate;
	private ICounterNumeric disconnect_rate;
	
	/**
	 * Averages driver call times, fed one sample per call through increment(elapsed_time, 100).
	 */
	private ICounterFractional avg_driver_method_call_time;

	//------------------------------------------------------------------------
	// construction
	//------------------------------------------------------------------------

	PerfMonPosEntityProcessorInstance(PerfObject perf_object, String name)
	{
		// A null total keeps every update local and makes this instance the top of any chain.
		this(perf_object, null, name);
	}
	
	PerfMonPosEntityProcessorInstance(PerfObject perf_object, PerfMonPosEntityProcessorInstance total_instance, String name)
	{
		super(perf_object, name);

		// Under dummy instances total_instance and all counters stay null and open() is not
		// called.
		if (PerfMonManager.useDummyInstances()) // no real work required...
			return;

		this.total_instance = total_instance;

		remote_arrival_rate = getNumericCounter(PosEntityProcessorPerfDefns.REMOTE_ARRIVAL_RATE);
		remote_dispatch_rate = getNumericCounter(PosEntityProcessorPerfDefns.REMOTE_DISPATCH_RATE);
		tranmgr_src_arrival_rate = getNumericCounter(PosEntityProcessorPerfDefns.TRANMGR_SRC_ARRIVAL_RATE);
		tranmgr_src_dispatch_rate = getNumericCounter(PosEntityProcessorPerfDefns.TRANMGR_SRC_DISPATCH_RATE);
		timer_count = getNumericCounter(PosEntityProcessorPerfDefns.TIMER_COUNT);
		avg_driver_method_call_time = getFractionalCounter(PosEntityProcessorPerfDefns.AVG_DRIVER_CALL_TIME);
		active_conns = getNumericCounter(PosEntityProcessorPerfDefns.ACTIVE_CONNS);
		max_allowed_conns = getNumericCounter(PosEntityProcessorPerfDefns.MAX_ALLOWED_CONNS);
		connect_rate = getNumericCounter(PosEntityProcessorPerfDefns.CONNECT_RATE);
		disconnect_rate = getNumericCounter(PosEntityProcessorPerfDefns.DISCONNECT_RATE);

		super.open(); // must be done at the end
	}

	//------------------------------------------------------------------------
	// IPerfInstance impl.
	//------------------------------------------------------------------------

	public void initializeCounterValues()
	{
		if (isClosed())
			return;
	}

	//------------------------------------------------------------------------
	// updates
	//------------------------------------------------------------------------
	
	/**
	 * Updates 'Remote Arrival Rate' (per second) counter.
	 */
	public void updateRemoteArrivalRate()
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateRemoteArrivalRate();

		remote_arrival_rate.increment(1);
	}
	
	/**
	 * Updates 'Remote Dispatch Rate' (per second) counter.
	 */
	public void updateRemoteDispatchRate()
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateRemoteDispatchRate();

		remote_dispatch_rate.increment(1);
	}
	
	/**
	 * Updates 'TranMgr Source Arrival Rate' (per second) counter.
	 */
	public void updateTranMgrArrivalRate()
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateTranMgrArrivalRate();

		tranmgr_src_arrival_rate.increment(1);
	}

	/**
	 * Updates 'TranMgr Source Dispatch Rate' (per second) counter.
	 */
	public void updateTranMgrDispatchRate()
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateTranMgrDispatchRate();

		tranmgr_src_dispatch_rate.increment(1);
	}

	/**
	 * Update 'Timer Count' counter by specified 'count'.
	 * 
	 * @param count the amount by which to increment 'Timer Count'
	 */
	public void incrementTimerCount(int count)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.incrementTimerCount(count);

		// With a total T, incrementTimerCount(3) first adds 3 to T's count, through T's own
		// method, and then adds 3 here; decrementTimerCount(3) undoes both.
		timer_count.increment(count);
	}
	
	public void decrementTimerCount(int count)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.decrementTimerCount(count);

		timer_count.decrement(count);
	}

	/**
	 * Updates 'Average Driver Method Call Time' counter with specified 'elapsed_time'.
	 * @param elapsed_time the driver method call time
	 */
	public void updateDriverMethodCallTime(int elapsed_time)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateDriverMethodCallTime(elapsed_time);

		avg_driver_method_call_time.increment(elapsed_time, 100);
	}

	//----------------------------------------------------------------------------------
	
	public void incrementActiveConnectionCount(int count)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.incrementActiveConnectionCount(count);

		// Each call should later be matched by decrementActiveConnectionCount with the same count,
		// or this level and the totals above it keep the difference.
		active_conns.increment(count);
	}
	
	public void decrementActiveConnectionCount(int count)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.decrementActiveConnectionCount(count);

		active_conns.decrement(count);
	}

	public void updateMaxConnectionCount(int max)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateMaxConnectionCount(max);

		// Adds max to the current value, so two calls with 10 leave 20, whereas
		// setMaxConnectionCount(10) leaves 10 however often it is called.
		max_allowed_conns.increment(max);
	}
	
	public void setMaxConnectionCount(int max)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.setMaxConnectionCount(max);

		max_allowed_conns.setValue(max);
	}
	
	public void updateConnectRate()
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateConnectRate();

		// One tick per connect event. This is separate from active_conns, which only the increment
		// and decrement connection methods change.
		connect_rate.increment(1);
	}
	
	public void updateDisconnectRate()
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateDisconnectRate();

		// One tick per disconnect event; active_conns is not lowered here.
		disconnect_rate.increment(1);
	}
}
