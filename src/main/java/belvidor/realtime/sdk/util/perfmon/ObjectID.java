/*
 * Interns identifiers: getObjectIDInstance returns one shared ObjectID per map name and id string,
 * so identity comparison and identity-keyed Hashtables work. Each new ID takes the next relative
 * index for its map. Its system index adds that map's base index, read at call time, so
 * setBaseIndex may come before or after creation. compareTo orders IDs by relative index.
 */
package belvidor.realtime.sdk.util.perfmon;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This class uniquely identifies an object, counter and its 
 * localized name.
 */
public class ObjectID implements Comparable
{
    private static Hashtable map_instances  = new Hashtable();
    private static Hashtable next_id_map    = new Hashtable();
    private static Hashtable base_indices      = new Hashtable();

    private String map_name;
    private String id_str;
    private long    relative_index;

    protected ObjectID(String map_name, String id_str)
    {
        this.id_str	    = id_str;
        this.map_name	= map_name;
        relative_index  = getNextID(map_name);
    }

    public String getIdStr()
    {
        return id_str;
    }

    /**
     * Hands out 0, 2, 4, ... per map name; e.g. the third ID created for a map gets relative index
     * 4. Synchronized so concurrent creations never share an index.
     */
    private static synchronized long getNextID(String map_name)
    {
        Long cur_id = (Long)next_id_map.get(map_name);
        long next_id = cur_id == null ? 0 : cur_id.longValue();
        cur_id = new Long(next_id + 2);
        next_id_map.put(map_name, cur_id);
        return next_id;
    }

    /**
     * With base index 1000 set for the map, relative index 4 gives 1004; with no base set, the
     * system index equals the relative index.
     */
    protected long getSystemIndex()
    {
        return getBaseIndex() + relative_index;
    }

    protected long getRelativeIndex()
    {
        return relative_index;
    }

    private long getBaseIndex()
    {
        Long base_index = (Long)base_indices.get(map_name);
        if (base_index == null)
            return 0;
        else
            return base_index.longValue();
    }

    public String toString()
    {
        return id_str + "[" + map_name + "," + relative_index + "," + getSystemIndex() + "]";
    }

    /**
     * Provide sorting by relative_index
     * @param o a ObjectId object
     * @exception XInvalidInput
     */
    public int compareTo(Object o)
    {
        if (!(o instanceof ObjectID))
            throw new XInvalidInput("Cannot compare an ObjectID with a non-ObjectID.");
        else
        {
            if (relative_index > ((ObjectID)o).getRelativeIndex())
                return 1;
            else if (relative_index < ((ObjectID)o).getRelativeIndex())
                return -1;
            else if (relative_index == ((ObjectID)o).getRelativeIndex())
                return 0;
            else
                throw new XSoftwareFailure("Could not compare the ObjectIDs.");
        }
    }

    // ------------------------------------------------
    // Static methods used by the factory
    // ------------------------------------------------

    static synchronized ObjectID getObjectIDInstance(String map_name, String id_str)
    {
        Hashtable instances = (Hashtable)map_instances.get(map_name);
        if (instances == null)
        {
            instances = new Hashtable();
            map_instances.put(map_name, instances);
        }

        // A repeated id string in the same map returns the existing object, so no relative index
        // is spent on it.
        ObjectID id = (ObjectID)instances.get(id_str);
        if (id == null)
        {
            id = new ObjectID(map_name, id_str);
            instances.put(id_str, id);
        }

        return id;
    }

    static void setBaseIndex(String map_name, long base_index)
    {
        Long bi = new Long(base_index);
        base_indices.put(map_name, bi);
    }
}
