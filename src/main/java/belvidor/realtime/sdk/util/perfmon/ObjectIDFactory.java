package belvidor.realtime.sdk.util.perfmon;

import java.util.Hashtable;

import belvidor.realtime.sdk.env.Shell;

/**
 * This class is a factory class used to generate ObjectID objects,
 * which uniquely identify an object, counter and its language-
 * independent name.
 */
public class ObjectIDFactory
{
    /**
     * One factory per map name, cached for the life of the process.
     */
    private static Hashtable instances = new Hashtable();

    private String map_name;

    protected ObjectIDFactory(String map_name)
    {
        this.map_name = map_name;
    }

    /**
     * Get an instance of a factory object, which will provide
     * unique instances of ObjectID objects.
     * @param map_name the unique name the given component defines for its map
     * @return an ObjectIDFactory object for the given map
     */
    public static synchronized ObjectIDFactory getInstance(String map_name)
    {
        ObjectIDFactory instance = (ObjectIDFactory)instances.get(map_name);
        if (instance == null)
        {
            instance = newInstance(map_name);
            instances.put(map_name, instance);
        }
        return instance;
    }

    /**
     * Get an instance of an ObjectID. It will be unique if
     * it has been created from this factory.
     * @return an ObjectID for the given id_string
     */
    public ObjectID getObjectIDInstance(String id_str)
    {
        return ObjectID.getObjectIDInstance(map_name, id_str);
    }

    /**
     * Return the unique name of the map associated with this factory.
     * @return the map name
     */
    protected String getMapName()
    {
        return map_name;
    }

    public String toString()
    {
        return "ObjectIDFactory["+map_name+"]";
    }

    /*
     * Set the base index of a given map.  This shall be defined to yield
     * non-conflicting object ids when using multiple maps.
     */
    protected void setBaseIndex(long base_index)
    {
        ObjectID.setBaseIndex(map_name, base_index);
    }

    private static ObjectIDFactory newInstance(String map_name)
    {
		// The platform is checked only when a map's factory is first created; later calls reuse
		// that factory.
		if (Shell.getOSPlatform() == Shell.OSPlatform.WINDOWS_NT)
			return new Win32ObjectIDFactory(map_name);
		else
			return new ObjectIDFactory(map_name);
    }
}
