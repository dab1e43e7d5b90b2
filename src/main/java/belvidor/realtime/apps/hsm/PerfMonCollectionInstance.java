/*
 * Publishes collection sizes as performance counters, one named instance per collection, each with
 * a single size counter. The static updateCollectionSizes walks every collection in
 * CollectionRegistry and reports each size through PerfMonManager. It then reports their sum under
 * "Collection " plus the total-instance name. Whether the registry is disabled is read once when
 * the class loads.
 */
package belvidor.realtime.apps.hsm;

import java.util.Enumeration;

import belvidor.realtime.apps.hsm.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonCollectionInstance extends PerfMonInstance
{


    // ---------------------------------------------------------------------------------
    //
    //  private

    
    private static boolean disabled = CollectionRegistry.getInstance().isDisabled();

    private PerfMonCollectionInstance total_instance;

    /**
     * Falls back to the shared null counter, which ignores every update, when the base class has
     * no PerfInstance.
     */
    private ICounterNumeric collection_size;


    // -- constructor
    PerfMonCollectionInstance(PerfObject profiler_perf_object, String name)
    {
        // Builds an instance that has no total instance.
        this(profiler_perf_object, null, name);
    }


    // -- constructor
    PerfMonCollectionInstance(PerfObject profiler_perf_object, PerfMonCollectionInstance total_instance, String name)
    {
        super(profiler_perf_object, name);
        this.total_instance = total_instance;
        collection_size = getNumericCounter(PerfDefns.COLLECTION_SIZE);
        // The instance is opened only after its counter is fetched, so no update can reach an
        // unset field.
        super.open();
    }


    public void initializeCounterValues()
    {
        // There are no initial values to set, so this method only checks whether the instance is
        // closed.
        if (isClosed())
        {
            return;
        }
    }

    
    // ---------------------------------------------------------------------------------
    public void updateCollectionSize(int size)
    {
        if (isClosed())
        {
            return;
        }
        collection_size.setValue(size);
    }
    
    
    // ---------------------------------------------------------------------------------
    static void updateCollectionSizes()
    {
    	try
    	{
    		// If the registry was disabled at class load, nothing is reported.
    		if (disabled)
    		{
    			return;
    		}
    		
    		int total_size = 0;
    		
    		Enumeration collections = CollectionRegistry.getInstance().getCollectionNames();
    		while (collections.hasMoreElements())
    		{
    			String name = (String)collections.nextElement();
    			int collection_size = CollectionRegistry.getInstance().getCollectionSize(name);

    			PerfMonManager.updateCollectionSize(name, collection_size);

    			// For example, collections of size 3 and 5 report 3 and 5 on their own instances
    			// and 8 on the total.
    			total_size += collection_size;
    		}

    		PerfMonManager.updateCollectionSize("Collection " + PerfInstance.getTotalInstanceName(), total_size);
    	}
    	catch (Exception e)
    	{
    		// Exceptions are printed rather than thrown, so a failed pass does not reach the
    		// caller.
    		e.printStackTrace();
    	}
    }
}
