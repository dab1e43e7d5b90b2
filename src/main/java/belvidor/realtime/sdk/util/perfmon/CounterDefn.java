/*
 * Describes one performance counter: its ID, scale, detail level, type, data size and optional
 * base counter. getHashableComponents turns these fields, plus the English name and help text from
 * the map's resources, into bytes for hashing, and appends the base counter's bytes after them.
 * getImpl lazily asks the map's publisher for an implementation and links it to the base counter's
 * implementation, so a definition and its base are resolved together.
 */
package belvidor.realtime.sdk.util.perfmon;

import java.io.UnsupportedEncodingException;

public class CounterDefn implements IHashable
{
    /**
     * Constructor.
     * 
     * @param perf_map the perf map that contains this counter definition
     * @param objectDfn the object definition that contains the counter 
     * @param id the object ID for the counter
     * @param default_scale the default counter scale
     * @param detail_level the counter's detail level
     * @param type the counter's type
     * @param size the size of the counter data
     */
    
    CounterDefn(PerfMap perf_map, ObjectDefn objectDfn, ObjectID id, int default_scale, DetailLevel detail_level,
            CounterType type, int size)
    {
        this.perf_map = perf_map;

        this.objectDfn = objectDfn;
        this.id = id;        
        this.default_scale = default_scale;
        this.detail_level = detail_level;
        this.type = type;
        this.size = size;
    }

    CounterDefn(PerfMap perf_map, ObjectDefn objectDfn, ObjectID id, int default_scale, DetailLevel detail_level,
            CounterType type)
    {
        // Delegates with size 0; the checks follow because the delegated call must come first, and
        // the type test would throw a NullPointerException on a null type.
        this(perf_map, objectDfn, id, default_scale, detail_level,
                type, 0);

        if (id == null)
        {
            throw new NullPointerException("null counter id");
        }

        // A variable-size type has no fixed size, so it must use the constructor that takes one.
        if (type.isVariableSizeCounter())
        {
            throw new RuntimeException("Variable size counter requires size");
        }
    }

    /***
     * @see IHashable#getHashableComponents()
     * 
     */
    public byte[] getHashableComponents()
    {
        // Get English localization resources
        ALanguageResources lang_resources = perf_map.loadEnglishResources();

        // The hash input needs the English name and help text, so missing resources or a missing
        // entry for this ID fail here.
        if (lang_resources == null)
        {
            throw new RuntimeException(
                    "Failed to load English language resources for map ["
                            + perf_map.getMetaData().getComponentName() + "]");
        }

        // Get resource for this counter
        LanguageResource lang_resource = lang_resources.getResource(id);
        if (lang_resource == null)
        {
            throw new RuntimeException(
                    "Failed to load English language resource for object "
                            + id + " for map ["
                            + perf_map.getMetaData().getComponentName() + "]");
        }

        // Will be unicode
        StringBuffer sb = new StringBuffer();

        // Builds fields joined by '|'; for example, index 3, name "Hits", help "Count", detail
        // 100, scale 0, type T and size 0 give "3|Hits|Count|100|0|T|0".
        sb.append(id.getRelativeIndex());
        sb.append('|');
        sb.append(lang_resource.getName());
        sb.append('|');
        sb.append(lang_resource.getHelp());
        sb.append('|');
        sb.append(detail_level.toLong());
        sb.append('|');
        sb.append(default_scale);
        sb.append('|');
        sb.append(type.toLong());
        sb.append('|');
        sb.append(size);

        byte[] input;
        try
        {
            // Encodes as UTF-16 little-endian without a byte-order mark, so each character gives
            // two bytes.
            input = sb.toString().getBytes("UnicodeLittleUnmarked");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e.toString());
        }

        // The base's bytes follow this counter's bytes; a base that has its own base adds that
        // base's bytes too.
        if (base_defn != null)
        {
            byte[] base_input = base_defn.getHashableComponents();
            byte[] tmp = new byte[input.length + base_input.length];
            System.arraycopy(input, 0, tmp, 0, input.length);
            System.arraycopy(base_input, 0, tmp, input.length,
                    base_input.length);
            input = tmp;
        }

        return input;
    }

    ObjectID getID()
    {
        return id;
    }

    /***
     * @see IHashable#getIDList()
     * 
     */
    public ObjectID[] getIDList()
    {
        if (base_defn != null)
        {
            // The base ID comes second, matching the order of the bytes in getHashableComponents.
            return new ObjectID[] { id, base_defn.getID() };
        }
        else
        {
            return new ObjectID[] { id };
        }
    }

    void setBase(CounterDefn base_defn)
    {
        this.base_defn = base_defn;
    }

    CounterDefn getBase()
    {
        return base_defn;
    }

    PerfCounter newPerfCounter(InstanceDefn inst_defn)
    {
        return type.newPerfCounter(this, base_defn, inst_defn);
    }

    CounterType getType()
    {
        return type;
    }

    CounterDefnImpl getImpl()
    {
        return getImpl(false);
    }

    CounterDefnImpl getImpl(boolean force_init)
    {
        // force_init replaces any existing implementation with a new one from the publisher.
        if (impl == null || force_init)
        {
            initImpl();
        }

        // The base link is refreshed on every call, and force_init is passed on so the base is
        // re-created along with this counter.
        if (base_defn != null)
        {
            base_impl = base_defn.getImpl(force_init);
            impl.setBaseImpl(base_impl);
        }

        return impl;
    }

    Publisher getPublisher()
    {
        return perf_map.getPublisher();
    }

    private void initImpl()
    {
        impl = getPublisher().newCounterDefnImpl(id, default_scale,
                detail_level, type, size);
    }

    ObjectDefn getObjectDefinition()
    {
        return objectDfn;
    }

    private CounterDefnImpl impl;
    private CounterDefnImpl base_impl;

    private PerfMap perf_map;
    private ObjectID id;
    private int default_scale;
    private DetailLevel detail_level;
    private CounterType type;
    private int size;
    private CounterDefn base_defn;

    private ObjectDefn objectDfn;

}
