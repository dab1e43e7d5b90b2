/*
 * Reads numeric counters either as their current value or as a rate per second.
 */
package belvidor.realtime.sdk.util.perfmon;

/*
 * The performance counters handled here are either a 'rate per second' or
 * they represent the counters current value.
 */
class CounterValueNumericStrategy implements ICounterValueStrategy{

    public Double getValue(PerfCounter counter) {
        
        if (counter == null)
            return 0d;
        
        CounterValueStrategyHelper counterValues;
        // Locking the counter keeps the helper's read of the buffer and its possible store
        // together, so two readers can't both store a new previous value.
        synchronized (counter) {
            counterValues = new CounterValueStrategyHelper(counter);
        }
        
        final CounterType ctrType = counter.getType();
        
        double computedValue;
        if (ctrType == CounterType.PERF_COUNTER_RAWCOUNT) {
            computedValue = counterValues.currentValue;
        } else if (ctrType == CounterType.PERF_COUNTER_COUNTER) {
            // Rate over the elapsed milliseconds, scaled to seconds: current 500, previous 200 and
            // deltaTime 1500 give 1000.0 * 300 / 1500 = 200 per second.
            long delta = counterValues.currentValue - counterValues.prevValue;
            computedValue =  1000.0 * delta / counterValues.deltaTime;            
        } else {
            throw new IllegalStateException(String.format("Unknown counter type with type %s and class %s.", ctrType.toLong(), ctrType.getCounterClass().getCanonicalName()));
        }        
        
        return computedValue;
    }

}
