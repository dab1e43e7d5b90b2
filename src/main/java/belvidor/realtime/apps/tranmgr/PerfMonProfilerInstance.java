package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.apps.tranmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Profiler instance counter methods
 */
class PerfMonProfilerInstance
extends PerfMonInstance 
{	
    
	/*------------------------------------------------------------------------
	 * Fields 
	 *------------------------------------------------------------------------
	 */
	
	/** A reference to the total PerfMon Profiler Instance, if any. */
	private PerfMonProfilerInstance total_instance;

    /** Counter that tracks the number of calls per second */
    private ICounterNumeric calls_per_second;
    
    /** Counter that tracks the call duration in milliseconds */
    private ICounterFractional call_duration;
    
    /** Counter that tracks the number of active calls */
    private ICounterNumeric active_method_calls;
    
    /** Counter that tracks the total number of method calls */
    private ICounterNumeric total_method_calls;

    /** Counter that tracks the total duration of all method calls */
    private ICounterNumeric total_method_call_duration;
	
	/*------------------------------------------------------------------------
	 * Constructor 
	 *------------------------------------------------------------------------
	 */
	
	/**
	 * Constructor
	 * @param profiler_perf_object The parent Performance object
	 * @param name Node instance name
	 */
	PerfMonProfilerInstance(PerfObject profiler_perf_object, String name)
	{
		// With no total instance, updates stay in this instance and are not rolled up anywhere.
		this(profiler_perf_object, null, name);
	}
	
	/**
	 * Constructor
	 * @param profiler_perf_object The parent Performance object
	 * @param total_instance A reference to the total PerfMonProfilerInstance
	 * @param name Profiler instance name
	 */
	PerfMonProfilerInstance(
			PerfObject profiler_perf_object,
			PerfMonProfilerInstance total_instance,
			String name)
	{
		super(profiler_perf_object, name);
		
		// With dummy instances, no counters are fetched and open() is never called, so isClosed()
		// stays true and every update method returns before it touches a null counter.
		if (PerfMonManager.useDummyInstances()) 
		{ 
		    /* Don't bother getting counters, as this is a Dummy instance. */
		    return;
		}

		// Set only on the non-dummy path; a dummy instance keeps total_instance null, so it never
		// forwards to a total.
		this.total_instance = total_instance;
				
		calls_per_second = getNumericCounter(PerfDefns.METHOD_CALLS_PER_SEC);
				
		call_duration = getFractionalCounter(PerfDefns.AVG_METHOD_CALL_DURATION);

		active_method_calls = getNumericCounter(PerfDefns.ACTIVE_METHOD_CALLS);

		total_method_calls = getNumericCounter(PerfDefns.TOTAL_METHOD_CALLS);
		
		total_method_call_duration = getNumericCounter(PerfDefns.TOTAL_METHOD_CALL_DURATION);

		// Opened only after every counter is fetched, so an open instance always has all counter
		// fields set.
		super.open();
	}
	
	/*------------------------------------------------------------------
	 * Update methods
	 *------------------------------------------------------------------
	 */
	
	/**
	 * Initialize any counters whose values does not necessarily get reset on start-up
	 */
	@Override 
	public void initializeCounterValues()
	{
	    // Nothing here needs resetting at start-up; the closed check only mirrors the sink node
	    // version.
	    if  (this.isClosed()) 
        { 
            return; 
        }
	}

	/**
	 * Increment the method call count
	 */
	public void incrementCallCount()
	{
	    if  (this.isClosed()) 
	    { 
	        return; 
	    }

	    // Each update is forwarded to the total instance first, so the total sums all named
	    // instances. The total must have no total of its own, or a chain of totals would count
	    // each call more than once.
	    if (total_instance != null)
		{
		  total_instance.incrementCallCount();  
		}

		// Both counters rise together; one is read as a rate, the other as a running total.
		calls_per_second.increment(1L);
		total_method_calls.increment(1L);
	}

	/**
	 * Update the average method call duration
	 * @param milliseconds The elapsed time in milliseconds
	 */
	public void updateAverageCallDuration(int milliseconds)
	{
	    if  (this.isClosed()) 
	    { 
	        return; 
	    }
	    
	    if (total_instance != null)
	    {
	        total_instance.updateAverageCallDuration(milliseconds);
	    }
		// The duration goes in as the numerator with a base of 100, so the average is kept as a
		// fraction. For example, calls of 40 and 60 ms give 100/200.
		call_duration.increment(milliseconds, 100L);  // second arg is the 'base'.
		//include the call duration in the total call duration
		total_method_call_duration.increment(milliseconds);
	}
	
	/**
	 * Increment the active calls counter. This method is synchronized to prevent 
	 * multiple thread's updating active_calls simultaneously. 
	 */
	public synchronized void incrementActiveCalls()
	{
	    if  (this.isClosed()) 
	    { 
	        return; 
	    }

	    if (total_instance != null)
        {
          total_instance.incrementActiveCalls();  
        }
	    // Each increment must be matched by one decrementActiveCalls, or the active count drifts
	    // for good; there is no floor at zero here.
	    active_method_calls.increment(1L);
	}

	/**
	 * Decrement the active calls counter. This method is synchronized to prevent 
	 * multiple thread's updating active_calls simultaneously. 
	 */
	public synchronized void decrementActiveCalls()
	{
        if  (this.isClosed()) 
        { 
            return; 
        }

        if (total_instance != null)
        {
          total_instance.decrementActiveCalls();  
        }
	    active_method_calls.decrement(1L);
	}
}
