package belvidor.realtime.sdk.util.perfmon;

/**
 * The purpose of this interface is to provide native support for PERF_SAMPLE_FRACTION,
 * PERF_RAW_FRACTION and PERF_LARGE_RAW_FRACTION and related counter types.
 * 
 */
public interface ICounterFractional extends ICounter {
	
	/**
	 * This method sets, in a volatile fashion, both the numerator and the denominator values of this <code>Counter</code>. 
	 * Use this method when modifying both the numerator and denominator value to ensure that reading clients are presented with a consistent snapshot.
	 * @param numeratorValue	the new numerator value for this <code>Counter</code>.
	 * @param denominatorValue	the new denominator value for this <code>Counter</code>.
	 */
	public void setValue(long numeratorValue, long denominatorValue);
	
	/**
	 * This method gets, in a volatile fashion, the value of the numerator value of this <code>ICounterFractional</code>. 
	 * @return The value of the fractional's numerator. 
	 */
	public long getNumeratorValue();
	
	/**
	 * This method gets, in a volatile fashion, the value of the denominator value of this <code>ICounterFractional</code>. 
	 * @return	The value of the fractional's denominator. 
	 */
	public long getDenominatorValue();

	/**
	 * This method increments, in a volatile fashion, both the numerator and the denominator values of this <code>Counter</code>. 
	 * Use this method when modifying both the numerator and denominator by the same amount to ensure that reading clients are presented with a consistent snapshot.
	 * @param numeratorAmount		the amount to increment the numerator.
	 * @param denominatorAmount		the amount to increment the denominator.
	 */
	public void increment(long numeratorAmount, long denominatorAmount);

	/**
	 * This method decrements, in a volatile fashion, both the numerator and the denominator values of this <code>Counter</code>. 
	 * Use this method when modifying both the numerator and denominator by the same amount to ensure that reading clients are presented with a consistent snapshot.
	 * @param numeratorAmount		the amount to decrement from the numerator.
	 * @param denominatorAmount		the amount to decrement from the denominator.
	 */
	public void decrement(long numeratorAmount, long denominatorAmount);
	
	/**
	 * This method returns an immutable object describing this <code>ICounterFractional</code>'s denominator <code>Counter</code> type. 
	 * @return	an object describing this <code>ICounterFractional</code>'s denominator <code>Counter</code> type.
	 */
	public CounterType getDenominatorCounterType();	
}
