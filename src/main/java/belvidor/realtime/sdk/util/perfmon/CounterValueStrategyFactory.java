/*
 * Picks the value strategy for a counter class; any class without an entry, or null, gets the
 * strategy that always returns zero.
 */
package belvidor.realtime.sdk.util.perfmon;

import java.util.HashMap;
import java.util.Map;

class CounterValueStrategyFactory {

    private static final ICounterValueStrategy DEFAULT_STRATEGY = new DefaultCounterStrategy();
    private final Map<Class<? extends PerfCounter>, ICounterValueStrategy> map = new HashMap<Class<? extends PerfCounter>, ICounterValueStrategy>();
            
    CounterValueStrategyFactory() {
        map.put(PerfCounterNumeric.class, new CounterValueNumericStrategy());
        map.put(PerfCounterFractional.class, new CounterValueFractionalStrategy());
        // The null key maps to the default explicitly, and the lookup below also falls back to it
        // for missing classes.
        map.put(null, DEFAULT_STRATEGY);
    }

    ICounterValueStrategy getCounterValueStrategy(Class<? extends PerfCounter> perfCounter) {
        ICounterValueStrategy strategy = map.get(perfCounter);
        if (strategy == null)
            strategy = DEFAULT_STRATEGY;
        return strategy;
    }

}
