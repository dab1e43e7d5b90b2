package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.perfmon.CounterType;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.ObjectID;
import belvidor.realtime.sdk.util.perfmon.PerfCounter;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Facilitates performance monitoring
 * @see PerfMonManager
 */
abstract class PerfMonInstance
{
	/**
	 * A static null counter to be used when the perf instance is not available.
	 */
	private final static NullCounter NULL_COUNTER = new NullCounter();
	/**
	 * The underlying perf monitor instance
	 */
	private PerfInstance instance;
	/**
	 * Flag to indicate lifecycle status
	 */
	private boolean closed = true;
	
	/**
	 * Constructor for the total instance
	 * @param perf_object
	 */
	protected PerfMonInstance(PerfObject perf_object)
	{
		// In dummy mode no monitoring instance is created at all, and instance stays null.
		if (PerfMonManager.useDummyInstances())
		{
			return;
		}
		
		// A failure to get the total instance is only recorded and never thrown. Instance then
		// stays null, and every counter lookup falls back to NULL_COUNTER.
		try
		{
			instance = perf_object.getTotalInstance();
		}
		catch (Throwable e)
		{
			EventRecorder.recordEvent(e);
		}
	}
	
	/**
	 * Constructor for non-total instances
	 * @param perf_object
	 * @param name
	 */
	protected PerfMonInstance(PerfObject perf_object, String name)
	{
		if (PerfMonManager.useDummyInstances())
		{
			return;
		}
		
		// A failure to create a named instance is recorded, not thrown. The object still works,
		// but its updates go to NULL_COUNTER.
		try
		{
			instance = perf_object.createInstance(name);
		}
		catch (Throwable e)
		{
			EventRecorder.recordEvent(e);
		}
	}
	
	
	/**
	 * Open the instance for monitoring
	 */
	protected void open()
	{
		closed = false;
	}
	
	/**
	 * Close the instance. This should not be called explicitly by 
	 * derived classes
	 */
	synchronized public void close()
	{
		// Repeated close calls return early. The underlying instance is therefore closed at most
		// once.
		if (closed)
		{
			return;
		}
		
		if (instance != null)
		{
			instance.close();
			// The instance is nulled so that later counter lookups return NULL_COUNTER rather than
			// counters from a closed instance.
			instance = null;
		}
		
		closed = true;
	}
	
	/**
	 * Initializes counter values. This should be overriden by derived classes.
	 */
	abstract public void initializeCounterValues();
	
	/**
	 * Check whether this is closed.
	 * @return true if closed, otherwise false.
	 */
	synchronized protected boolean isClosed()
	{
		return closed;
	}
	
	/**
	 * Gets a numeric counter by id.
	 * @param id the id of the counter.
	 * @return the requested counter. In-case the perf instance has not been
	 * initilalized correctly, then a null counter is returned.
	 */
	synchronized protected ICounterNumeric getNumericCounter(ObjectID id)
	{
		// A missing instance is never reported to callers. They get a counter that accepts updates
		// and reads back as 0.
		if (instance == null)
		{
			return NULL_COUNTER; 
		}
		
		// The cast throws ClassCastException if the id names a counter that is not numeric.
		return (ICounterNumeric)instance.getCounter(id);
	}

	/**
	 * Gets a fractional counter by id.
	 * @param id the id of the counter.
	 * @return the requested counter. In-case the perf instance has not been
	 * initilalized correctly, then a null counter is returned.
	 */
	synchronized protected ICounterFractional getFractionalCounter(ObjectID id)
	{
		if (instance == null)
		{
			return NULL_COUNTER; 
		}
		
		// The cast throws ClassCastException if the id names a counter that is not fractional.
		return (ICounterFractional)instance.getCounter(id);
	}
	
	/**
	 * <p>
	 * Represents a counter that is returned in the case where we are not able
	 * to get a real counter for whatever reason. The <code>NullCounter</code>
	 * implements both <code>ICountFractional</code> and <code>ICountNumeric</code>
	 * so that you can get reference to a newly created <code>NullCounter</code>
	 * and use it to query counters of either type. All updates are ignored.
	 * </p>
	 *
	 */
	private static class NullCounter extends PerfCounter implements ICounterFractional, ICounterNumeric
	{
		/**
		 * Creates a new instance
		 */
		public NullCounter()
		{
		}

		/**
		 * Increments the value of this counter by a specified positive value.
		 *
		 * @param delta the amount to add to the numerator value of
		 * fractional counters and to the value of numeric counters
		 */
		public void increment(long delta)
		{
		}

		/**
		 * Decrements the value of this counter by a specified value.
		 *
		 * @param delta the amount to subtract from the numerator value of
		 * fractional counters and from the value of numeric counters
		 */
		public void decrement(long delta)
		{
		}

		/**
		 * Sets the value of this counter to a specified integer value.
		 *
		 * @param a_value the value to set on this counter
		 */
		public void setValue(long a_value)
		{
		}

		/**
		 * Increments the numerator and denominator values of this counter by
		 * specified positive values.
		 *
		 * @param delta_numerator the amount to add to the numerator value
		 * of the fractional counter. This parameter is ignored in the case of
		 * a numeric counter.
		 * @param delta_denominator the amount to add to the denominator value
		 * of the fractional counter. This parameter is ignored in the case of
		 * a numeric counter.
		 */
		public void increment(long delta_numerator, long delta_denominator)
		{
		}

		/**
		 * Decrements the numerator and denominator values of this counter by
		 * specified amounts.
		 *
		 * @param delta_numerator the amount to subtract from the numerator
		 * value of the fractional counter. This parameter is ignored in the
		 * case of a numeric counter.
		 * @param delta_denominator the amount to subtract from the denominator
		 * value of the fractional counter. This parameter is ignored in the
		 * case of a numeric counter.
		 */
		public void decrement(long delta_numerator, long delta_denominator)
		{
		}

		/**
		 * Sets the numerator and denominator values of this counter to the
		 * specified long values.
		 *
		 * @param numerator the value to set on the numerator of a fractional counter.
		 *          In the case of a numeric counter, the value set is that of the
		 *          entire counter
		 * @param denominator the value to set on the denominator of a fractional
		 *          counter. This parameter is ignored in the case of a numeric
		 *          counter
		 */
		public void setValue(long numerator, long denominator)
		{
		}

		/**
		 * Gets the current value of this counter.
		 *
		 * @return the value of the counter. Only for numeric counters. Returns the
		 * value of 0 in all cases for this implementation of the
		 * null counter.
		 */
		public long getValue()
		{
			return 0;
		}

		/**
		 * Gets the current value of this counter's numerator. Returns the
		 * value of 0 in all cases for this implementation of the
		 * null counter.
		 *
		 * @return the value of the counter's numerator
		 */
		public long getNumeratorValue()
		{
			return 0;
		}
		/**
		 * Gets the current value of this counter's denominator. Returns the
		 * value of 0 in all cases for this implementation of the
		 * null counter.
		 *
		 * @return the value of the counter's denominator
		 */
		public long getDenominatorValue()
		{
			return 0;
		}

		/**
		 * Refreshes the snapshot of data that this counter object is based on.
		 */
		public void refresh()
		{
		}
	
		/**
		 * Reports the raw count type for both parts, so that it can stand in for either kind of
		 * counter.
		 */
		public CounterType getCounterType()
		{
			return CounterType.PERF_COUNTER_RAWCOUNT;	
		}
		
		public CounterType getDenominatorCounterType()
		{
			return CounterType.PERF_COUNTER_RAWCOUNT;
		}
	}
}
