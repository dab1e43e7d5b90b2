/*
 * Holds interchange transaction-manager rates, a timer count and average driver call time, plus a
 * table of per-name SAP instances that carry remote arrival, dispatch and connection counts. Named
 * calls go through retrieveInstance, which finds an entry under a qualified or bare key and
 * creates one on demand. The no-name overloads use the default entry that the constructor stores.
 * Each update returns early once closed and first forwards to an optional total instance.
 */
package belvidor.realtime.sdk.node;

import java.util.Hashtable;

import belvidor.realtime.sdk.node.perfmon.InterchangePerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonInterchangeInstance
	extends PerfMonInstance
{
	/**
	 * Aggregate that receives each update first; named SAP calls are forwarded through the no-name
	 * overloads, so the total counts them in its own default SAP instance.
	 */
	private PerfMonInterchangeInstance total_instance;
	
	
	/**
	 * The default entry sits under the bare key "DEFAULT_INSTANCE"; entries created on demand sit
	 * under "local_name:name".
	 */
	private Hashtable <String, PerfMonInterchangeSAPInstance> sap_instances =
		new Hashtable <String, PerfMonInterchangeSAPInstance>();

	
	/**
	 * Saved before the dummy check, so retrieveInstance can still build SAP instances in dummy
	 * mode.
	 */
	private PerfObject local_perf_object;
	
	private String local_name;
	

	private ICounterNumeric tranmgr_src_arrival_rate;
	
	private ICounterNumeric tranmgr_src_dispatch_rate;
	
	private ICounterNumeric tranmgr_snk_arrival_rate;
	
	private ICounterNumeric tranmgr_snk_dispatch_rate;
		
	private ICounterNumeric timer_count;
	
	private ICounterFractional avg_driver_method_call_time;
	
	private static final String DEFAULT_INSTANCE = "DEFAULT_INSTANCE";
	
	/**
	 * Values for retrieveInstance's remove flag: true removes without creating, false looks up and
	 * creates if missing.
	 */
	private static final boolean REMOVE_INSTANCE = true;
	
	private static final boolean ADD_INSTANCE = false;
	
	
	
	
	PerfMonInterchangeInstance(PerfObject perf_object, String name)
	{
		this(perf_object, null, name);
	}
	
	
	PerfMonInterchangeInstance(PerfObject perf_object,
	                           PerfMonInterchangeInstance total_instance,
	                           String name)
	{
		super(perf_object, name);
		
		this.local_perf_object = perf_object;
		this.local_name = name;
		
		if (PerfMonManager.useDummyInstances()) return;
		
		this.total_instance = total_instance;		
		
		tranmgr_src_arrival_rate = getNumericCounter(InterchangePerfDefns.TRANMGR_SRC_ARRIVAL_RATE);
		tranmgr_src_dispatch_rate = getNumericCounter(InterchangePerfDefns.TRANMGR_SRC_DISPATCH_RATE);
		tranmgr_snk_arrival_rate = getNumericCounter(InterchangePerfDefns.TRANMGR_SNK_ARRIVAL_RATE);
		tranmgr_snk_dispatch_rate = getNumericCounter(InterchangePerfDefns.TRANMGR_SNK_DISPATCH_RATE);		
		timer_count = getNumericCounter(InterchangePerfDefns.TIMER_COUNT);
		avg_driver_method_call_time = getFractionalCounter(InterchangePerfDefns.AVG_DRIVER_CALL_TIME);
		
		// The default SAP instance is named after this instance but stored under DEFAULT_INSTANCE,
		// which is how the bare-key lookup in retrieveInstance finds it.
		PerfMonInterchangeSAPInstance sap_counters =
			new PerfMonInterchangeSAPInstance(perf_object, name);
		sap_instances.put(DEFAULT_INSTANCE, sap_counters);

		super.open(); // finish up initialization
	}
	
	
	public void initializeCounterValues()
	{
		if (isClosed()) return;
	}
	
	
	/**
	 * Removes the entry, with no creation, and resets its active remote connection count before
	 * handing it back. Returns null if neither key exists.
	 */
	PerfMonInterchangeSAPInstance removeInterchangeSapInstance(String name)
	{
		PerfMonInterchangeSAPInstance instance = retrieveInstance(name, REMOVE_INSTANCE);
		
		if (instance != null)
		{
			instance.resetActiveRemoteConnectionCount();
		}
		
		return instance;
	}
	
	
	private PerfMonInterchangeSAPInstance getInstance(String name)
	{
		return retrieveInstance(name, ADD_INSTANCE);
	}
	
	
	/**
	 * Tries the qualified key first, then the bare name, removing whatever it finds when remove is
	 * true. For example, with local_name "node1" and name "sapA", it checks "node1:sapA", then
	 * "sapA", and if both miss it creates an instance named "node1:sapA" under that key.
	 */
	private PerfMonInterchangeSAPInstance retrieveInstance(String name, boolean remove)
	{
		String object_name = name;
		
		if (object_name == null)
			object_name = DEFAULT_INSTANCE;

		PerfMonInterchangeSAPInstance instance = null;

		String lookup_name = local_name + ":" + object_name;
		if (sap_instances.containsKey(lookup_name))
		{
			instance = sap_instances.get(lookup_name);
			
			if (instance != null && remove)
				sap_instances.remove(lookup_name);
		}
		
		// The bare-name lookup is what finds the constructor's default entry, since that entry is
		// not stored under the qualified key.
		if (instance == null)
		{
			if (sap_instances.containsKey(object_name))
			{
				instance = sap_instances.get(object_name);
				
				if (instance != null && remove)
					sap_instances.remove(object_name);
			}
		}
		
		// If still null, create the instance
		if (instance == null && remove == false)
		{
			// If default instance...
			String instance_name = lookup_name;
			// A default instance made on demand, as in dummy mode where the constructor stored
			// none, keeps the plain name but is still stored under the qualified key.
			if (object_name.equals(DEFAULT_INSTANCE))
				instance_name = object_name;
			
			instance = new PerfMonInterchangeSAPInstance(local_perf_object, instance_name);
			sap_instances.put(lookup_name, instance);
		}
	
		return instance;
	}
	
	
	
	public void updateRemoteArrivalRate()
	{		
		updateRemoteArrivalRate(DEFAULT_INSTANCE);
	}
	
	
	public void updateRemoteArrivalRate(String name)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateRemoteArrivalRate();
		
		// getInstance never returns null, because it creates a missing entry.
		PerfMonInterchangeSAPInstance instance = getInstance(name);
		instance.updateRemoteArrivalRate();
	}
	
	
	public void updateRemoteDispatchRate()
	{
		updateRemoteDispatchRate(DEFAULT_INSTANCE);
	}
	
	
	public void updateRemoteDispatchRate(String name)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateRemoteDispatchRate();
		
		PerfMonInterchangeSAPInstance instance = getInstance(name);
		instance.updateRemoteDispatchRate();
	}
	
	
	public void updateTranMgrArrivalRate(boolean source)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateTranMgrArrivalRate(source);
		
		// true counts the source side, false the sink side.
		if (source)	tranmgr_src_arrival_rate.increment(1);
		else tranmgr_snk_arrival_rate.increment(1);
	}

	
	public void updateTranMgrDispatchRate(boolean source)
	{
		if (isClosed()) return;
		
		if (total_instance != null)	total_instance.updateTranMgrDispatchRate(source);
		
		if (source) tranmgr_src_dispatch_rate.increment(1);
		else tranmgr_snk_dispatch_rate.increment(1);
	}
	
	
	/**
	 * The count is added as given, so a caller can register several timers at once;
	 * decrementTimerCount subtracts the same way.
	 */
	public void incrementTimerCount(int count)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.incrementTimerCount(count);
		
		timer_count.increment(count);
	}
	
	
	public void decrementTimerCount(int count)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.decrementTimerCount(count);
		
		timer_count.decrement(count);
	}
	
	
	public void updateDriverMethodCallTime(int elapsed_time)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateDriverMethodCallTime(elapsed_time);
		
		// The driver call time is added as a sample through increment(elapsed_time, 100).
		avg_driver_method_call_time.increment(elapsed_time, 100);
	}
	
	
	public void incrementActiveRemoteConnectionCount(int count)
	{
		incrementActiveRemoteConnectionCount(DEFAULT_INSTANCE, count);
	}
	
	
	public void incrementActiveRemoteConnectionCount(String name, int count)
	{
		if (isClosed()) return;
		
		// The total gets the no-name call, so its default SAP entry collects connection counts
		// from every named SAP here.
		if (total_instance != null) total_instance.incrementActiveRemoteConnectionCount(count);
		 
		PerfMonInterchangeSAPInstance instance = getInstance(name);
		instance.incrementActiveRemoteConnectionCount(count);
	}
	
	
	public void decrementActiveRemoteConnectionCount(int count)
	{
		decrementActiveRemoteConnectionCount(DEFAULT_INSTANCE, count);
	}
	
	
	public void decrementActiveRemoteConnectionCount(String name,int count)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.decrementActiveRemoteConnectionCount(count);
		
		// A decrement for a name never seen before creates a new SAP instance and decrements that.
		PerfMonInterchangeSAPInstance instance = getInstance(name);
		instance.decrementActiveRemoteConnectionCount(count);
	}
}
