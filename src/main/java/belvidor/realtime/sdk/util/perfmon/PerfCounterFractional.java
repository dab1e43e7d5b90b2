package belvidor.realtime.sdk.util.perfmon;

/**
 * A fractional PerfCounter provides a numeric counter value
 * which may be set as a fraction - i.e. a numerator &
 * denominator.
 */
class PerfCounterFractional extends PerfCounter implements ICounterFractional
{
	private PerfCounterNumeric numer;
	private PerfCounterNumeric denom;
	
	/**
	 * The denominator stays null until setDenominator is called; until then, set and increment
	 * calls fail.
	 */
	PerfCounterFractional(IPerfmonValueBuffer value_buffer)
	{
		super();
		numer = new PerfCounterNumeric(value_buffer);
	}
	
	PerfCounterFractional(PerfCounterNumeric numerator, PerfCounterNumeric denominator) 
	{
		super();
		numer = numerator;
		denom = denominator;
	}
	
	/**
	 * Set the value of the counter.
	 * @param numerator
	 * @param denominator
	 */
	public synchronized void setValue(long numerator, long denominator)
	{
		if (!isValid())
			return;
		
		numer.setValue(numerator);
		denom.setValue(denominator);
		
		// Both halves are written into their buffers before a single store, so the impl never
		// stores only half of a change.
		getImpl().store();
	}
	
	/**
	 * Get the numerator value of the counter
	 * @return numerator value
	 */
	public synchronized long getNumeratorValue()
	{
		if (!isValid())
			return 0;
		
		return numer.getValue();
	}
	
	/**
	 * Get the denominator value of the counter
	 * @return denominator value
	 */
	public synchronized long getDenominatorValue()
	{
		if (!isValid())
			return 0;
		
		return denom.getValue();
	}
	
	/**
	 * Increment the counter's value by the given numerator & denominator deltas
	 * @param numer_delta Delta to add to the numerator
	 * @param base_delta Delta to add to the denominator
	 */
	public synchronized void increment(long numer_delta, long base_delta)
	{
		if (!isValid())
			return;
		
		numer.increment(numer_delta);
		denom.increment(base_delta);
		
		getImpl().store();
	}

	/**
	 * Decrement the counter's value by the given numerator & denominator deltas
	 * @param numer_delta Delta to subtract from the numerator
	 * @param base_delta Delta to subtract from the denominator
	 */
	public synchronized void decrement(long numer_delta, long base_delta)
	{
		if (!isValid())
			return;
		
		numer.decrement(numer_delta);
		denom.decrement(base_delta);
		
		getImpl().store();
	}
	
	public String toString()
	{
		return getInstanceDefn().getName()+" Fractional Counter[" + 
			   "(" + numer.getImpl() + ",V=" + numer.getValue() + 
			   "/" + denom.getImpl() + ",V=" + denom.getValue() + ")" + 
			   "," + (isValid() ? "open" : "closed")+"]";
	}

	public CounterType getType() {
		return numer.getType();
	}

	public CounterType getDenominatorCounterType() {
		return denom.getType();
	}

	protected void refresh() {
		setValue(getNumeratorValue(), getDenominatorValue());
	}

	/**
	 * Override init(CounterDefn, InstanceDefn) to also init() the numerator counter
	 */
	void init(CounterDefn ctr_defn, InstanceDefn inst_defn)
	{
		super.init(ctr_defn, inst_defn);
		// The numerator gets the same definitions so that it has its own impl for storing.
		numer.init(ctr_defn, inst_defn);
	}
	
	/**
	 * Invalidate this PerfCounterFractional & its numerator counter
	 */
	void invalidate()
	{
		super.invalidate();
		// The denominator is not invalidated here, but reads and writes all go through this
		// object's isValid check.
		numer.invalidate();
	}
	
	PerfCounterNumeric getNumerator()
	{
		return numer;
	}
	
	PerfCounterNumeric getDenominator()
	{
		return denom;
	}
	
	void setDenominator(PerfCounterNumeric denom)
	{
		this.denom = denom;
		// The denominator always takes the counter's base definition, whatever definition it was
		// given before.
		this.denom.init(getCounterDefn().getBase(), getInstanceDefn());
	}

    protected PerfCounterImpl createImpl()
    {
        return getCounterDefn().getPublisher().newPerfCounterFractionalImpl();
    }
}
