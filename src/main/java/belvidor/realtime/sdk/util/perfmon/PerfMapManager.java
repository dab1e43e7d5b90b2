package belvidor.realtime.sdk.util.perfmon;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is responsible for managing registered PerfMap instances
 */
public class PerfMapManager
{
    /**
     * PerfMap instances register with PerfMapManager
     */
    private static Hashtable map_instances = new Hashtable();

    
    /**
     * Register a PerfMap in the central location of PerfMapManager
     */
    public static synchronized void registerMap(PerfMap map)
    {
        // Keyed by component name, so registering a second map with the same name replaces the
        // first.
        map_instances.put(map.getMetaData().getComponentName(), map);
    }


    /**
     * Remove a PerfMap from the central location of PerfMapManager
     */    
    public static synchronized void deregisterMap(PerfMap map)
    {
        String component_name = map.getMetaData().getComponentName(); 
        
        map_instances.remove(component_name);
        // The map also leaves the PerfMap instance store, so the next getInstance for this name
        // builds a new map.
        map.deleteInstance();
    }
    


    /**
     * Get the PerfMapMetaData for the named PerfMap instance
     */
    public static synchronized IPerfMapMetaData getMapMetaData(String component)
    {
        // An unknown component yields null rather than an exception.
        if(!map_instances.containsKey(component)) return null;
        return ((PerfMap)map_instances.get(component)).getMetaData();
    }
    
    /**
     * Perform one time task of packing the map for perfmon monitoring.
     */
    static public synchronized void initialize()
    {
        packRegisteredMaps();
    }
    
    
    private static void packRegisteredMaps()
    {
        Enumeration e = map_instances.elements();
        // Called only from synchronized methods, so the registry cannot change while it is
        // enumerated.
        while(e.hasMoreElements())
            ((PerfMap)e.nextElement()).packStructure(true);
    }


    public static synchronized void refreshRegisteredMaps()
    {
        Enumeration e = map_instances.elements();
        while(e.hasMoreElements())
        {
            ((PerfMap)e.nextElement()).packStructure(false);
        }
    }
    
    
    /**
    * Initialization completed, call initCompleted() on each registered map
    */    
    public static synchronized void initCompleted()
    {
        Enumeration e = map_instances.elements();
        while(e.hasMoreElements())
        {
            ((PerfMap)e.nextElement()).initCompleted();
        }        
    }    
}
