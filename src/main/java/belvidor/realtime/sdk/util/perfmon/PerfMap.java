package belvidor.realtime.sdk.util.perfmon;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One PerfMap exists per component name; it holds object definitions, the objects built from them
 * and the publisher that exposes them.
 */
public class PerfMap
{
    /**
     * Allow only one instance per component
     */
    private static Hashtable instances = new Hashtable();

    
    private String component_name;
    private Vector resource_class_prefixes = new Vector();
    private ObjectDefn[] object_defns;
    
    /**
     * We map each Object type defn to an actual object instance in case we
     * require multiple references to the same object
     */
    private Hashtable objects_map = new Hashtable();
    
    /**
     * The object definitions stored in the map
     */
    private Hashtable object_defns_map;
    
    /**
     * The object definitions in the order they were added
     */
    private Vector object_defns_vector;
    
    private Publisher publisher;
    private MetaData meta_data;


    
    /**
     * Construct a PerfMap with the given component name
     */
    private PerfMap(String component_name)
    {        
        this.object_defns_map = new Hashtable();
        this.object_defns_vector = new Vector();
        this.component_name = component_name;
        this.meta_data = new MetaData();
        this.publisher = Publisher.getInstance(this);
    }


    /**
     * Get a PerfMap instance for the given component name
     */
    public static PerfMap getInstance(String component_name, String resource_class_prefix)
    {
        PerfMap map = null;

        // The lookup and the insert share one lock so two callers for the same component never
        // create two maps.
        synchronized(instances)
        {
            map = (PerfMap)instances.get(component_name);
            
            if(map == null)
            {
                map = new PerfMap(component_name);
                instances.put(component_name, map);
            }
        }

        // Runs outside the lock and on every call, so a prefix passed twice is stored twice and
        // its resources are loaded twice.
        map.addResourcePrefix(resource_class_prefix);
        return map;
    }


    public IPerfMapMetaData getMetaData()
    {
        return this.meta_data;
    }


    /**
     * Get the PerfObject for the given object id
     */
    public synchronized PerfObject getObject(ObjectID id)
    {
        PerfObject object = (PerfObject)objects_map.get(id);

        // Objects are created lazily and cached, so repeated calls with the same id return the
        // same PerfObject.
        if(object == null)
        {
            ObjectDefn defn = (ObjectDefn)object_defns_map.get(id);
            // An id is only valid once its definition has been registered through getObjectDefn.
            if(defn == null) throw new InternalError("No defn found for " + id);
            object = new PerfObject(defn);
            objects_map.put(id, object);
        }

        return object;
    }
    
    
    /**
     * Get the object id generator for this map
     */
    public ObjectIDFactory getObjectIDFactory()
    {
        return ObjectIDFactory.getInstance(this.component_name);
    }
    

    /**
     * Get the object definition for the given id, creating it if it does not exist yet
     */
    public ObjectDefn getObjectDefn( ObjectID id,
                                     DetailLevel detail_level,
                                     ObjectID default_counter,
                                     boolean allow_instances )
    {
        // This method takes no lock, unlike getObject, so callers must not define objects
        // concurrently with other use of the map.
        ObjectDefn defn = (ObjectDefn)object_defns_map.get(id);
        if(defn == null)
        {
            defn = new ObjectDefn(this, id, detail_level, default_counter, allow_instances);
            object_defns_vector.addElement(defn);
            object_defns_map.put(defn.getID(), defn);
        }
        else
        {
            // A later call may replace the default counter, but a null leaves the existing one in
            // place.
            if(default_counter != null) defn.setDefaultCounter(default_counter);
            // The instance type is fixed by the first definition; asking again with a different
            // flag is an error.
            if(allow_instances != defn.allowInstances()) throw new InternalError("Attempt to change instance type for object: " + id);
        }
        
        return defn;
    }

    
    public void packStructure(boolean initial_packing)
    {
        synchronized(this)
        {
            PerfMonDebugFile.getInstance().writeLine("packStructure: " + initial_packing);
            
            // On a repeated initial packing the counters of all existing
            // instances are invalidated.
            if(initial_packing && object_defns != null)
            {
                PerfMonDebugFile.getInstance().writeLine("Invalidating existing objects.");
                for(int i = 0; i < object_defns.length; i++)
                {
                    Enumeration obj_instances = object_defns[i].enumerateInstances();
                    while(obj_instances.hasMoreElements())
                    {                            
                        ((PerfInstance)obj_instances.nextElement()).getInstanceDefn().invalidateCounters();                        
                    }
                }                
            }


            // The array is a snapshot of the definitions at packing time; definitions added later
            // are not seen until the next pack.
            object_defns = new ObjectDefn[object_defns_vector.size()];
            object_defns_vector.copyInto(object_defns);
            publisher.pack(initial_packing);
        }
        
        // Started outside the map lock, since the refresh thread takes its own class lock and then
        // flushes maps, which locks each map.
        if(initial_packing) RefreshThread.startInstance(this);
    }
    
    
    /**
    * Callback to indicate that initialization of counters is complete.
    */
    synchronized public void initCompleted()
    {
        publisher.initCompleted();
    }    
    
    
    /**
     * Remove this PerfMap instance from the central store
     */
    void deleteInstance()
    {
        synchronized(instances)
        {
            instances.remove(component_name);
        }
    }
    
    
    ObjectDefn[] getObjectDefns()
    {
        return object_defns; 
    }
    
    
    synchronized void flush()
    {
        publisher.flush();
    }
    
    
    ALanguageResources loadEnglishResources()
    {
        try
        {
            // Resources are always looked up for language code "009"; each class name is a
            // registered prefix followed by this language name.
            String lang_name = Language.getLanguageName("009");
            
            LanguageResourcesBag resource_bag = new LanguageResourcesBag("009");
            
		    Enumeration prefix_list = resource_class_prefixes.elements();
		    while(prefix_list.hasMoreElements())
		    {
		        String prefix = (String)prefix_list.nextElement();
		        // The class is loaded through the context class loader without being initialized;
		        // it is initialized when loadLanguageResources instantiates it.
		        Class clazz = Class.forName(prefix + lang_name, false, Thread.currentThread().getContextClassLoader());
                resource_bag.addResources(loadLanguageResources(clazz));
		    }
		    
		    return resource_bag;
        }
        catch(Exception e)
        {
            // Any failure to find or build a resource class becomes an InternalError, so a bad
            // prefix stops loading entirely.
            throw new InternalError("Failed to load language resources: " + e);
        }
    }
    
    
    Publisher getPublisher()
    {
        return this.publisher;
    }


    private ALanguageResources loadLanguageResources(Class resource_clazz)
    {
        try
        {
            // The resource class must have an accessible no-argument constructor and extend
            // ALanguageResources.
            return (ALanguageResources)resource_clazz.newInstance();
        }
        catch(Exception e)
        {
            throw new InternalError("Failed to load language resources: " + e);
        }
    }


    private void addResourcePrefix(String resource_class_prefix)
    {
        resource_class_prefixes.addElement(resource_class_prefix);
    }

    
    private class MetaData implements IPerfMapMetaData
    {
        /**
         * Get the component name for this map
         */
        public String getComponentName()
        {
            synchronized(PerfMap.this)
            {
                return component_name;
            }
        }


        /**
         * Get the the number of objects in this map
         */
        public int getPerformanceObjectsCount()
        {
            synchronized(PerfMap.this)
            {
                // Until packStructure has run, object_defns is null and this throws a
                // NullPointerException.
                return object_defns.length;
            }
        }


        /**
         * Get the total number of counters over all objects
         */
        public int getPerformanceCountersCount()
        {
            synchronized(PerfMap.this)
            {
                int count = 0;

                for(int object_idx=0; object_idx<object_defns.length; object_idx++)
                    count += object_defns[object_idx].getCounterDefns().length;

                return count;
            }
        }


        /**
         * Get the base index of the publisher
         */
        public long getBaseIndex()
        {
            synchronized(PerfMap.this)
            {
                // The publisher is set in the constructor, so this check only matters if a call
                // reaches here during construction.
                if(publisher == null) throw new RuntimeException("Publisher is not yet initialized");
                return publisher.getBaseIndex();
            }
        }
    }
}
