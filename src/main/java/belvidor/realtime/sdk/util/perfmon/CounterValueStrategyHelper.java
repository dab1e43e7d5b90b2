package belvidor.realtime.sdk.util.perfmon;

import belvidor.realtime.sdk.util.Timing;

class CounterValueStrategyHelper {

	final long currentValue; // the current value of the process counter
	final long prevValue;    // the previously stored value of the counter
	final long lastStored;   // the time at which the last recorded value was stored
	final long deltaTime;	 // the time that has elapsed since the last store

    
    CounterValueStrategyHelper(PerfCounter counter) {
        
        PerfCounterNumeric ctrNum = (PerfCounterNumeric) counter;
        HistoricalValuePerfmonBuffer buff = (HistoricalValuePerfmonBuffer) ctrNum.getValueBuffer();
        
        // Time is read once, so the delta and the stored timestamp agree.
        final long now = Timing.timeMillis();
        
        currentValue = buff.getValue();
        prevValue    = buff.getPrevious();
        lastStored   = buff.getLastStored();

        deltaTime   = now - lastStored;
        
        final int refreshInterval = buff.getRefreshInterval();
        // Only refresh when refresh interval expired.
        if (deltaTime >= refreshInterval) {
            buff.store(currentValue, now) ;
        }

    }

}
