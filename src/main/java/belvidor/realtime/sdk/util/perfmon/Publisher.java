package belvidor.realtime.sdk.util.perfmon;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;

abstract class Publisher
{
    private PerfMap perf_map;
    private String component_name;


    /**
     * Construct a Publisher with the given perf map
     */
    Publisher(PerfMap perf_map)
    {
        this.perf_map = perf_map;
        // Read from the map once here, so the publisher keeps the name the map had when it was
        // built.
        this.component_name = perf_map.getMetaData().getComponentName();
    }


    /**
    * Get the PerfMap this publisher belongs to
    */
    protected PerfMap getPerfMap()
    {
        return perf_map;
    }
    
    
    /**
     * Return the name of the component associated with this publisher;
     */
    protected String getComponentName() {
        return component_name;
    }

    /**
     * Pack the contents of the map for publishing
     * @param initial_packing indicates if this is the first packing after construction of perf map.
     */
    protected abstract void pack(boolean initial_packing);


    /**
    * Flush the publisher to which ever publication medium is used
    */
    protected abstract void flush();
    
    
    /**
    * Publish the 'initCompleted' to the publication medium
    */
    protected abstract void initCompleted();
    
    
    /**
     * Get the base index for this publisher instance.
     */
    protected abstract long getBaseIndex();
    
    
    protected abstract PerfCounterImpl newPerfCounterNumericImpl();
    protected abstract PerfCounterImpl newPerfCounterFractionalImpl();
    
    protected abstract CounterDefnImpl newCounterDefnImpl( ObjectID id, 
                                             long index, 
                                             DetailLevel detail_level,
                                             CounterType counter_type,
                                             int size );
    
    /**
     * May throw OutOfMapSpaceException when the publisher has no room for another instance.
     */
    protected abstract InstanceDefnImpl newInstanceDefnImpl(ObjectDefn object_defn, String name, PerfCounter[] counters) throws OutOfMapSpaceException;

    protected abstract PerfCounter newPerfCounter(CounterDefn counter_defn, CounterDefn base_counter_defn, InstanceDefn instance_defn);

    protected abstract ObjectDefnImpl newObjectDefnImpl( 
        ObjectDefn object_defn, 
        ObjectID id,
        ObjectID default_counter,
        DetailLevel detail_level,
        CounterDefn[] counter_defns, int count, long index );
    

    /**
     * Called when an instance is created. Does nothing by default.
     */
    public void notifyInstanceCreated(PerfInstance instance)
    {}
    
    /**
     * Called when an instance is destroyed. Does nothing by default.
     */
    public void notifyInstanceDestroyed(PerfInstance instance)
    {}


    /**
     * Get the appropriate publisher instance for the running platform
     */
    static Publisher getInstance(PerfMap perf_map)
    {
        Publisher platform_publisher = null;
        // Windows NT uses the Win32 publisher; every other platform uses the generic one.
        if(Shell.getOSPlatform() == Shell.OSPlatform.WINDOWS_NT)
            platform_publisher= new Win32Publisher(perf_map);
        else
            platform_publisher= new GenericPublisher(perf_map);
        
        boolean jmx_publish = SystemProperties.shouldPublishPerfmonJmx();
                
        // With JMX publishing on, the platform publisher is wrapped so both receive the same calls
        // through the decorator.
        if ( jmx_publish) {
            return new JmxDecoratorPublisher(perf_map, platform_publisher);
        } else {
            return     platform_publisher;
        }
    }
}
