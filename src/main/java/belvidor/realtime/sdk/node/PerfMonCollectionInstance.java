/*
 * Tracks the sizes of named collections as performance counters. Each instance wraps one named
 * perf instance that holds a collection-size counter, whose definition depends on whether the node
 * is a terminal driver or an interchange. The static updateCollectionSizes polls
 * CollectionRegistry, pushes each size through PerfMonManager, and publishes the sum under the
 * total instance name. On a terminal driver it also reports endpoint collection sizes from
 * PosEntityProcessor, at most once every 30 seconds.
 */
package belvidor.realtime.sdk.node;

import java.util.Enumeration;

import belvidor.realtime.sdk.node.perfmon.InterchangePerfDefns;
import belvidor.realtime.sdk.node.perfmon.PosEntityProcessorPerfDefns;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonCollectionInstance extends PerfMonInstance
{
    /**
     * Read once when the class loads. When true, updateCollectionSizes returns without doing
     * anything.
     */
    private static boolean disabled = CollectionRegistry.getInstance().isDisabled();
    
    private PerfMonCollectionInstance total_instance;
    private ICounterNumeric collection_size;
    
    PerfMonCollectionInstance(PerfObject profiler_perf_object, String name)
    {
        this(profiler_perf_object, null, name);
    }
    
    PerfMonCollectionInstance(PerfObject profiler_perf_object, PerfMonCollectionInstance total_instance, String name)
    {
        super(profiler_perf_object, name);
        
        // On a PerfMonManager init error the instance is never opened, so isClosed stays true and
        // every update is ignored.
        if(PerfMonManager.initError())
        {
            return;
        }
        this.total_instance = total_instance;
                                
        if(PerfMonManager.getNodeType() == PerfMonManager.NodeType.TERMINAL_DRIVER)
        {
            collection_size = getNumericCounter(PosEntityProcessorPerfDefns.COLLECTION_SIZE);
        }
        else
        {
            collection_size = getNumericCounter(InterchangePerfDefns.COLLECTION_SIZE);
        }
        
        // Opened only after the counter has been fetched, so an update never runs against an unset
        // counter.
        super.open(); 
    }
    
    @Override
    public void initializeCounterValues()
    {
        if(isClosed())
        {
            return;
        }
    }
    
    /**
     * Sets the counter to the absolute size instead of adding a delta.
     */
    public void updateCollectionSize(int size)
    {
        if(isClosed())
        {
            return;
        }
        
        collection_size.setValue(size);
    }
    
    /**
     * Time in milliseconds of the last endpoint-size pass. It starts at class load, so the first
     * such pass happens 30 seconds after load.
     */
    static long last = System.currentTimeMillis();
    static void updateCollectionSizes()
    {
        try
        {
            if(disabled)
            {
                return;
            }

            // Example: registry collections of sizes 3 and 5 give 8. On an endpoint pass with
            // sizes 2, 1 and 4, the total becomes 15.
            int total_size = 0;

            for(Enumeration collections = CollectionRegistry.getInstance().getCollectionNames(); 
            collections.hasMoreElements();)
            {
                String name = (String) collections.nextElement();
                int collection_size = CollectionRegistry.getInstance().getCollectionSize(name);
                PerfMonManager.updateCollectionSize(name, collection_size);
                total_size += collection_size;
            }

           // Endpoint sizes are added only on these passes, so between passes the published total
           // covers the registry collections alone.
           if((System.currentTimeMillis() - last) >= (30 * 1000))
           {    
               last = System.currentTimeMillis();
               if(PerfMonManager.getNodeType() == PerfMonManager.NodeType.TERMINAL_DRIVER)
               {
                   int[] endpoint_info_sizes = PosEntityProcessor.getEndpointInfoSizes();
                   // Element 0 is the current count of associated POS entities and element 1 is
                   // the previous count.
                   int associated_pos_entities_size = endpoint_info_sizes[0];
                   int prev_associated_pos_entities_size = endpoint_info_sizes[1];
                   int entity_connection_stack_endpoints_size = PosEntityProcessor.getEntityConnectionStackSize();

                   total_size += associated_pos_entities_size;
                   total_size += prev_associated_pos_entities_size;
                   total_size += entity_connection_stack_endpoints_size;

                   PerfMonManager.updateCollectionSize("PosEntityProcessor.associated_pos_entities", 
                                                       associated_pos_entities_size);
                   PerfMonManager.updateCollectionSize("PosEntityProcessor.prev_associated_pos_entities", 
                                                       prev_associated_pos_entities_size);
                   PerfMonManager.updateCollectionSize("PosEntityProcessor.EntityConnectionStack.endpoints",
                                                           entity_connection_stack_endpoints_size);
               }
               else if (PerfMonManager.getNodeType() == PerfMonManager.NodeType.INTERCHANGE)
               {
                    // TODO - add this logic
               }
           }

            // Named from the total instance name so it sits beside the per-collection entries.
            PerfMonManager.updateCollectionSize("Collection "+PerfInstance.getTotalInstanceName(), total_size);
        }
        catch(Exception e)
        {
            // Any failure is printed and swallowed. A failed pass leaves earlier counter values in
            // place, and later calls still run.
            e.printStackTrace();
        }
    }
}
