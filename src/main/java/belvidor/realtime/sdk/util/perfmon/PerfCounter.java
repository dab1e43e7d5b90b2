package belvidor.realtime.sdk.util.perfmon;

/**
 * Abstract PerfCounter class.
 * 
 * After construction the init() method must be called, passing it the
 * CounterDefn and InstanceDefn the counter belongs to.
 */
public abstract class PerfCounter implements ICounter
{
	private CounterDefn ctr_defn;
	private InstanceDefn inst_defn;
	private PerfCounterImpl impl;
	private boolean invalid = false;
	
	protected PerfCounter()
	{
		// nothing to do
	}
	
	/*
	 * Package private init() method not callable by client programs.
	 */
	void init(CounterDefn ctr_defn, InstanceDefn inst_defn)
	{
		if (ctr_defn == null) { throw new NullPointerException("ctr_defn is null"); }
		if (inst_defn == null) { throw new NullPointerException("inst_defn is null"); }
		
		this.ctr_defn = ctr_defn;
		this.inst_defn = inst_defn;
		this.impl = createImpl();
		impl.registerPerfCounter(this);
	}
	
	/**
	 * Subclasses override this; the base version returns null, and registerPerfCounter would then
	 * fail.
	 */
	PerfCounterImpl createImpl()
	{
		return null;
	}
	
	CounterDefn getCounterDefn()
	{
		return ctr_defn;
	}
	
	InstanceDefn getInstanceDefn()
	{
		return inst_defn;
	}
	
	void invalidate()
	{
		invalid = true;
	}
	
	PerfCounterImpl getImpl()
	{
		return impl;
	}

	/**
	* Refresh the value of the counter by storing
	* its current value again.
	*/
	protected abstract void refresh();
	
	protected boolean isValid()
	{
		return !invalid;
	}
	
	public CounterType getType()
	{
		return ctr_defn.getType();
	}
}
