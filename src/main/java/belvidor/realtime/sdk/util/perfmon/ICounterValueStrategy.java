package belvidor.realtime.sdk.util.perfmon;

/**
 * 
 * The purpose of this class is to provide the services which allow the caller to access the raw or computed
 * value of a particular counter.  Essentially, it supports the strategy pattern, exposing a different strategy 
 * implementation for each different type of performance counter.
 * 
 */
interface ICounterValueStrategy {
	
	/**
	 * 
	 * @param	perfCounter the counter for which a value is required.
	 * @return	the value of the performance counter.
	 */
    public Double getValue(PerfCounter perfCounter);
}
