package belvidor.realtime.sdk.util.perfmon;

import belvidor.realtime.apps.systeminfo.XIllegalMethodParameter;
import belvidor.realtime.sdk.util.Timing;

/**
 * The purpose of this class is to represent the class responsible for historical
 * value buffering logic. 
 */
class HistoricalValuePerfmonBuffer implements IPerfmonValueBuffer {

	private long value;
	private long previous;
	private long lastStored;
	private int perfmonRefreshInterval;
	
	/**
	 * A value specifying the minimum possible time interval between performance
	 * statistics refreshes, in milliseconds.
	 */
	final static int _10ms_MINIMUM_REFRESH_INTERVAL = 10;
	
	
	/**
	 * Alternate constructor, accepting an argument specifying the time interval
	 * between the performance statistics refreshes. If time interval is less
	 * then allowed, it is silently substituted with predefined value. 
	 * @param perfmonRefreshInterval the time interval between performance statistics refreshes, in milliseconds.
	 */
	HistoricalValuePerfmonBuffer(final int perfmonRefreshInterval) {
		// The last-stored time starts at the moment of construction, so the first refresh is
		// measured from then.
		this(perfmonRefreshInterval, Timing.timeMillis());
	}
	
	
	/**
	 * Alternate constructor, accepting two arguments: "refresh interval" and
	 * "initial stored value". The first one specifies the time interval
	 * between performance statistics refreshes, in milliseconds. The second
	 * one specifies the initial value for the 'last stored' field.
	 * If 'perfmonRefreshInterval' is less than {@link #_10ms_MINIMUM_REFRESH_INTERVAL},
	 * it is silently substituted by value 2850.
	 * @param perfmonRefreshInterval the time interval between performance statistics refreshes, in milliseconds.
	 * @param initialStored initial value for <i>lastStored</i> member.
	 * @see #lastStored
	 * @exception XIllegalMethodParameter Thrown if 'initialStored' parameter is less then zero.
	 */
	HistoricalValuePerfmonBuffer(final int perfmonRefreshInterval, final long initialStored) {
		
		// Intervals below 10 ms are replaced by 2850 ms, not by the minimum value. For example, 5
		// becomes 2850 and 10 stays 10.
		this.perfmonRefreshInterval = 
			perfmonRefreshInterval >= _10ms_MINIMUM_REFRESH_INTERVAL ?
					perfmonRefreshInterval 
					: 2850;
					
		// Only the timestamp is checked. A bad interval is quietly corrected rather than rejected.
		if (initialStored < 0) {			
			throw new XIllegalMethodParameter("initialStored","Parameter 'initialStored' cannot be less than zero.");
		}

		lastStored = initialStored;
	}
	

	/**
	 * Gets value of this buffer.
	 * @see #setValue(long)
	 * @return the value
	 */
	public final long getValue() {
		return value;
	}

	
	/**
	 * Set the value of this buffer.
	 * @param value the value to set
	 * @see #getValue()
	 */
	public final void setValue(long value) {
		this.value = value;
	}

	
	/**
	 * Gets the value of previous field. For internal use ONLY.
	 * @return the previous
	 */
	final long getPrevious() {
		return previous;
	}


	/**
	 * Gets a value, specifying when the buffer was last time updated. For
	 * internal use ONLY.
	 * @return the lastStored
	 */
	long getLastStored() {
		return lastStored;
	}
	
	
	/**
	 * Gets buffer refresh interval. For internal use ONLY.
	 * @return the perfmonRefreshInterval
	 */
	int getRefreshInterval() {
		return perfmonRefreshInterval;
	}


	/**
	 * Stores a content on buffer. For internal use ONLY.
	 * @param value value to store.
	 * @param when time when value was stored
	 */
	void store(final long value, final long when) {
		previous = value;
		lastStored = when;
	}
}
