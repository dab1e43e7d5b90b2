/*
 * Counts operations, timeouts and response times for one named key-type instance, optionally
 * passing each update on to a total instance first so the total accumulates every key type.
 * Counters are looked up in the constructor, which opens the instance last; each update returns at
 * once while the instance is closed.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.apps.tranmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Instantiates performance counters for Key Type
 */
class PerfMonKeyTypeInstance extends PerfMonInstance
{
	private ICounterNumeric operations_per_second;
	private ICounterNumeric timeouts_per_second;
	private ICounterFractional average_response_time;
	private PerfMonKeyTypeInstance total_instance;

	PerfMonKeyTypeInstance(PerfObject perf_object, String name)
	{
		this(perf_object, null, name);
	}

	PerfMonKeyTypeInstance(
		PerfObject perf_object,
		PerfMonKeyTypeInstance total_instance, String name)
	{
		super(perf_object, name);

		// In dummy mode the instance is never opened, so every update returns before using the
		// still-null counters.
		if (PerfMonManager.useDummyInstances())
		{
			return;
		}

		this.total_instance = total_instance;

		operations_per_second = getNumericCounter(PerfDefns.CRYPTO_OPERATIONS_PER_SECOND);
		timeouts_per_second = getNumericCounter(PerfDefns.CRYPTO_TIMEOUTS_PER_SECOND);
		average_response_time = getFractionalCounter(PerfDefns.CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME);

		super.open();
	}

	@Override
	public void initializeCounterValues()
	{
		if (isClosed())
		{
			return;
		}
	}

	/**
	 * Increments number of operations per second
	 */
	public void updateOperationsPerSecond()
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			// The total runs its own closed check, so a closed total is skipped while this
			// instance still counts.
			total_instance.updateOperationsPerSecond();
		}

		operations_per_second.increment(1);
	}

	/**
	 * increments average response time
	 *
	 * @param elapsed_time the response time
	 */
	public void updateAverageResponseTime(int elapsed_time)
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.updateAverageResponseTime(elapsed_time);
		}

		// Adds the time to the numerator and 100 to the denominator; two calls of 50 and 70 leave
		// 120 over 200.
		average_response_time.increment(elapsed_time, 100);
	}

	/**
	 * Increments number of timeouts per second
	 */
	public void updateTimeoutsPerSecond()
	{
		if (isClosed())
		{
			return;
		}

		if (total_instance != null)
		{
			total_instance.updateTimeoutsPerSecond();
		}

		timeouts_per_second.increment(1);
	}
}
