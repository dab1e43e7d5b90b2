package belvidor.realtime.sdk.util.perfmon;

/**
 * The purpose of this interface is provide a minimal lightweight counter. Use this counter when you
 * don't (yet) know which counter type you will need to work with. Otherwise use the 'typed' counters described by {@link ICounterNumeric} and {@link ICounterFractional}
 * 
 */
public interface ICounter {

	/**
	 * This method returns an immutable object describing this <code>Counter</code> type. 
	 * @return	an object describing this <code>Counter</code> type.
	 */
	public CounterType getType();
}
