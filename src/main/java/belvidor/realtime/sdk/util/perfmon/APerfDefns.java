/*
 * Lazily builds and registers a component's performance definitions. The first call to
 * getObjectByID or registerDefinitions gets a PerfMap for the subclass's component name and
 * resource prefix, has the subclass fill it through initialize, and registers it with
 * PerfMapManager. Every method synchronizes on the instance, so registration runs once even under
 * concurrent first lookups. deregister only removes the map from the manager, so a later lookup
 * builds and initializes a fresh map.
 */
package belvidor.realtime.sdk.util.perfmon;

public abstract class APerfDefns
{

    public synchronized PerfObject getObjectByID(ObjectID id)
    {
        // Make sure the definitions are registered before looking up
        // objects

        if (!registered)
        {
            // Registers first, so the map field is non-null before the lookup below.
            registerDefinitions();
        }

        return (map.getObject(id));
    }

    public synchronized void registerDefinitions()
    {
        if (!registered)
        {
            // The subclass fills the map and its ID factory before registration, so the manager
            // never sees a half-built map.
            map = PerfMap.getInstance(getComponentName(), getResourceClassPrefix());
            oid_factory = map.getObjectIDFactory();

            initialize(map, oid_factory);

            PerfMapManager.registerMap(map);

            registered = true;
        }
    }

    public synchronized void deregister()
    {
        if (registered)
        {
            PerfMapManager.deregisterMap(map);
            // Clearing the flag makes the next lookup or register call build the map again from
            // scratch.
            registered = false;
        }
    }

    protected abstract String getComponentName();

    protected abstract String getResourceClassPrefix();

    protected abstract void initialize(PerfMap map, ObjectIDFactory oid_factory);

    private PerfMap map;
    private ObjectIDFactory oid_factory;
    private boolean registered = false;
}
