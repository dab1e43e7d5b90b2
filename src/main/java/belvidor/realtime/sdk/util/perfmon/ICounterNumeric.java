package belvidor.realtime.sdk.util.perfmon;

/**
 * The purpose of this interface is to provide native support for PERF_COUNTER_RAWCOUNT and related counter types.
 * 
 */
public interface ICounterNumeric extends ICounter {
	
	/**
	 * This method sets, in a volatile fashion, the value of this <code>Counter</code>. 
	 * @param value	the new value for this <code>Counter</code>.
	 */
	public void setValue(long value);
	
	/**
	 * This method gets, in a volatile fashion, the value of this <code>ICounterNumeric</code>. 
	 * @return The value of this <code>ICounterNumeric</code>. 
	 */
	public long getValue();
	
	/**
	 * This method increments, in a volatile fashion, the value of this <code>Counter</code>. 
	 * @param value	the amount to increment this <code>Counter</code>.
	 */
	public void increment(long value);
	
	/**
	 * This method decrements, in a volatile fashion, the value of this <code>Counter</code>. 
	 * @param value	the amount to decrement from this <code>Counter</code>.
	 */
	public void decrement(long value);
}
