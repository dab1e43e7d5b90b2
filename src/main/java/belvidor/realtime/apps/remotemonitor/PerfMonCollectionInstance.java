/*
 * Publishes the size of each registered collection, and the sum of those sizes, to performance
 * counters. The static updateCollectionSizes walks the collection registry and passes each name
 * and size to PerfMonManager.updateCollectionSize. Each instance holds a single size counter,
 * which updateCollectionSize sets only while the instance is open.
 */
package belvidor.realtime.apps.remotemonitor;

import java.util.Enumeration;

import belvidor.realtime.apps.remotemonitor.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonCollectionInstance extends PerfMonInstance
{
    private PerfMonCollectionInstance total_instance;
    private ICounterNumeric collection_size;
    
    static long last = System.currentTimeMillis();
    /**
     * Read once when the class loads, so a later change to the registry's disabled flag never
     * reaches updateCollectionSizes.
     */
    private static boolean disabled = CollectionRegistry.getInstance().isDisabled();

    PerfMonCollectionInstance(PerfObject profiler_perf_object, String name)
    { this(profiler_perf_object, null, name); }

    PerfMonCollectionInstance(PerfObject profiler_perf_object, PerfMonCollectionInstance total_instance, String name)
    {
        super(profiler_perf_object, name);

        // On an init error the constructor returns before open(), so the instance stays closed and
        // collection_size stays null. The closed check in updateCollectionSize keeps that null
        // field from being used.
        if(PerfMonManager.initError())
            return;

        this.total_instance = total_instance;

        // initialize the counter references:
        collection_size 	        = getNumericCounter(PerfDefns.COLLECTION_SIZE);

        super.open();
    }  
    
    @Override
    public void initializeCounterValues()
    {
        if(isClosed())
            return;
    }
    
    public void updateCollectionSize(int size)
    {
        if(isClosed())
            return;

        collection_size.setValue(size);
    }    

    static void updateCollectionSizes()
    { 
        try
        {
            if(disabled)
                return;
         
            int total_size = 0;
            
            final Enumeration collections = CollectionRegistry.getInstance().getCollectionNames();
            while(collections.hasMoreElements())
            {
                final String name = (String)collections.nextElement();
                final int collection_size = CollectionRegistry.getInstance().getCollectionSize(name);
                PerfMonManager.updateCollectionSize(name, collection_size);
                total_size+=collection_size;
            }
            // For example, collections of 4 and 6 entries give a total of 10, reported under
            // "Collection " plus the total instance name.
            PerfMonManager.updateCollectionSize("Collection " + PerfInstance.getTotalInstanceName(), total_size);
        }
        catch(Exception e)
        {
            // Exceptions are printed and swallowed, so a failure midway leaves the earlier sizes
            // updated and skips the total.
            e.printStackTrace();
        }
    }  
   
}
