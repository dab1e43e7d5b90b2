package belvidor.realtime.sdk.util.perfmon;

class CounterValueFractionalStrategy implements ICounterValueStrategy {

    /**
     * Fractional Counter 
     * <p> <p/>
     * Lets say: <p/>
     * The previous numerator is prev-numerator <p/>
     * The previous denominator is prev-denominator <p/>
     * The current numerator is current-numerator <p/>
     * The current denominator (base) is current-denominator <p/>
     *  <p/> Formula is (current-numerator - prev-numerator)/(current-denominator - prev-
     * denominator) * 100, or 0 if the denominator did not change
     * <p/>
     *  <p/>
     *
     * @param counter the fractional counter
     *
     * @return counter value
     */
	public Double getValue(PerfCounter counter)
	{
		// A null counter gives 0 rather than an error.
		if (counter == null)
			return 0.0d;

		PerfCounterFractional fractional = (PerfCounterFractional) counter;
		
		// The numerator must be a sample fraction and the denominator a sample or average base;
		// anything else throws.
		checkAndFailValidFraction(fractional);
				
		PerfCounterNumeric numerator =  fractional.getNumerator();
		PerfCounterNumeric denominator =  fractional.getDenominator();

		CounterValueStrategyHelper numeratorValues;
		CounterValueStrategyHelper denominatorValues;
		
		// Synchronize around the fractional counter.
		synchronized (fractional) {
			numeratorValues = new CounterValueStrategyHelper(numerator) ;
			denominatorValues = new CounterValueStrategyHelper(denominator) ;
		}

		long delta = numeratorValues.currentValue - numeratorValues.prevValue;
		long deltaBase = denominatorValues.currentValue - denominatorValues.prevValue;

		double computedValue;
		if (deltaBase != 0) {
			// For example, numerator 50 to 80 and base 100 to 200 gives 100 * 30 / 100 = 30.0
			// percent.
			computedValue = (100.0 * delta) / deltaBase;
		} else {
			// An unchanged base gives 0 instead of dividing by zero.
			computedValue = 0.0d;
		}

		return computedValue;
	}

	private void checkAndFailValidFraction(PerfCounterFractional fractional) {
		PerfCounterNumeric numerator =  fractional.getNumerator();
		final CounterType numerType = numerator.getType();
		if (numerType == CounterType.PERF_SAMPLE_FRACTION) {
			
			PerfCounterNumeric denominator =  fractional.getDenominator();
			
			if (denominator == null) {
				throw new IllegalStateException("Fractional counter with no denominator: " + fractional);
			}
			
			final CounterType denomType = denominator.getType();
			if ((denomType != CounterType.PERF_SAMPLE_BASE) && (denomType != CounterType.PERF_AVERAGE_BASE)) {
				throw new IllegalStateException("Unknown counter denominator type: " + fractional);				
			}		

		} else {
			throw new IllegalStateException("Unknown counter numerator type.: " + fractional);
		}

	}
}
