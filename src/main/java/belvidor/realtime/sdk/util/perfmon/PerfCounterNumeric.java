package belvidor.realtime.sdk.util.perfmon;

/**
 * A numeric PerfCounter provides convenience methods for setting/
 * getting that counter's value in its value buffer.
 */
class PerfCounterNumeric extends PerfCounter implements ICounterNumeric
{
	private IPerfmonValueBuffer value_buffer;
	
	PerfCounterNumeric(IPerfmonValueBuffer value_buffer)
	{
		super();
		this.value_buffer = value_buffer;
	}
	
	/**
	 * Set the value of the PerfCounter.
	 * @param value number of set value.
	 */
	public synchronized void setValue(long value)
	{
		if (!isValid())
		{
			return;
		}
		
		value_buffer.setValue(value);

		// Change the value in the buffer, then let the impl store it.
		getImpl().store();
	}
	
	/**
	 * A method that returns the value of the counter
	 */
	public synchronized long getValue()
	{
		if (!isValid())
		{
			return 0;
		}
		
		return value_buffer.getValue();
	}
	
	/**
	 * Increment the counter by the given count
	 */
	public synchronized void increment(long delta)
	{
		if (!isValid())
		{
			return;
		}

		long val = value_buffer.getValue();
		// Plain long addition: it wraps on overflow and is not checked.
		val+=delta;
		value_buffer.setValue(val);

		getImpl().store();
	}

	/**
	 * Decrement the counter by the given count
	 */
	public synchronized void decrement(long delta)
	{
		if (!isValid())
		{
			return;
		}
		
		long val = value_buffer.getValue();
		val-=delta;
		value_buffer.setValue(val);

		// Read, modify and write happen under this counter's lock, but a buffer shared with other
		// counters is not covered by it.
		getImpl().store();
	}
	
	public String toString()
	{
		String toStr = String.format("%s Numeric Counter[%s,V=%s,%s]", getInstanceDefn().getName(), 
																	   getImpl(), 
																	   value_buffer.getValue(), 
																	   (isValid() ? "open" : "closed"));
		return toStr;
	}
	
	IPerfmonValueBuffer getValueBuffer() {
		return value_buffer;
	}

	protected void refresh() {
		setValue(getValue());
	}

    protected PerfCounterImpl createImpl()
    {
        return getCounterDefn().getPublisher().newPerfCounterNumericImpl();
    }
}
