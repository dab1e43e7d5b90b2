package belvidor.realtime.sdk.util.perfmon;

/**
 * A thin handle over one ObjectDefn; all work is passed on to the definition.
 */
public class PerfObject
{
    private ObjectDefn defn;


    /** 
    * Construct a PerfObject with the given defn
    */
    PerfObject(ObjectDefn defn)
    {
        this.defn = defn;
    }


    /**
    * Create an instance with the given name
    */
    public PerfInstance createInstance(String name)
    {
        return defn.createInstance(name);
    }
    
    
    /**
    * Create/Get the total instance for this object
    */
    public PerfInstance getTotalInstance()
    {
        return defn.getTotalInstance();
    }
    

    /**
    * Check if the object allows instances
    */
    public boolean allowsInstances()
    {
        return defn.allowInstances();
    }
}
