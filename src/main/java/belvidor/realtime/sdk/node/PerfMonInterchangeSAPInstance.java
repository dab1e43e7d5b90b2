package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.node.perfmon.InterchangePerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * <CODE>PerfMonInterchangeSAPInstance</CODE> class to maintain remote performance data.
 *
 */
class PerfMonInterchangeSAPInstance
extends PerfMonInstance
{
	/**
	 * These counters stay null when dummy instances are in use, because the constructor returns
	 * before assigning them.
	 */
	private ICounterNumeric remote_arrival_rate;
	private ICounterNumeric remote_dispatch_rate;
	private ICounterNumeric active_remote_connection_count;
	
	PerfMonInterchangeSAPInstance(PerfObject perf_object, String name)
	{
		super(perf_object, name);

		// Returns before open, so the instance stays closed and every method below returns early
		// without touching a null counter.
		if (PerfMonManager.useDummyInstances())
		{
			return;
		}
		
		remote_arrival_rate = getNumericCounter(InterchangePerfDefns.REMOTE_ARRIVAL_RATE);
		remote_dispatch_rate = getNumericCounter(InterchangePerfDefns.REMOTE_DISPATCH_RATE);
		active_remote_connection_count = getNumericCounter(InterchangePerfDefns.ACTIVE_REMOTE_CONN_COUNT);
		
		// since all counters have been created, the PerfMon instance can be safely opened
		super.open();

	}

	/**
	 * Initializes the PerfMon counters by setting their values to certain defaults.
	 */
	public void initializeCounterValues()
	{
		if (isClosed()) return;
		// no values are set explicitly
	}
	
	/**
	 * Increment remote arrival count rate.
	 */
	public void updateRemoteArrivalRate()
	{
		if (isClosed()) return;
		
		// Counts one arrival per call; the counter turns the count into a rate.
		remote_arrival_rate.increment(1);
	}
	
	/**
	 * Increment remote dispatch rate.
	 */
	public void updateRemoteDispatchRate()
	{
		if (isClosed()) return;
		
		remote_dispatch_rate.increment(1);
	}
	
	/**
	 * Increments the total count of remote connection.
	 */
	public void incrementActiveRemoteConnectionCount(int count)
	{
		// The count is added as given, and nothing stops a negative count from lowering the
		// counter.
		if (isClosed()) return;
		
		active_remote_connection_count.increment(count);
	}

	/**
	 * Decrements the total count of remote connection.
	 */
	public void decrementActiveRemoteConnectionCount(int count)
	{
		if (isClosed()) return;
		
		// only decrement if the current value is at least the count to decrement
		if (active_remote_connection_count.getValue() >= count) {
			active_remote_connection_count.decrement (count);
		}
	}

	/**
	 * Reset the total count of remote connection to zero.
	 */
	public void resetActiveRemoteConnectionCount()
	{
		if (isClosed()) return;
	
		// Decrementing by the current value brings the counter to zero; when the value is zero or
		// less, nothing is changed.
		if (active_remote_connection_count.getValue() > 0) {
			// The read and the decrement are two separate calls, and this method is not
			// synchronized, so a change made by another thread between them can leave a nonzero
			// value.
			active_remote_connection_count.decrement (active_remote_connection_count.getValue());
		}
	}

}
