/*
 * Holds the definition of one performance object: its regular counter definitions, the base
 * counters paired with fractional ones, and either named instances or a single lazily built total
 * instance. Every getCounterDefn overload ends in the five-argument form, and the base-aware forms
 * then attach a base counter. createInstance and destroyInstance keep instance_map and
 * instance_list aligned and tell the publisher about each change. getImpl builds the
 * publisher-side ObjectDefnImpl from the counters and instance count at that moment, and
 * destroyInstance needs that impl to exist already.
 */
package belvidor.realtime.sdk.util.perfmon;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ObjectDefn implements IHashable
{
	// private members used for all Object Definitions

	private Hashtable counter_defns_map = new Hashtable();
	/**
	 * The same regular counters in registration order; entries are only added, which lets
	 * getCounterDefns detect new ones by comparing sizes.
	 */
	private Vector counter_defns_vector = new Vector();
	/**
	 * Base counters, kept apart so getCounterDefns does not return them and isCounterOwner does
	 * not accept them, though initImpl counts them.
	 */
	private Hashtable base_defns_map = new Hashtable();
	/**
	 * Array snapshot of counter_defns_vector, rebuilt by getCounterDefns when stale.
	 */
	private CounterDefn[] counter_defns;
	private int counter_data_offset;
	private Hashtable instance_map = null;
	/**
	 * Instance names in creation order; an instance's position here is the index handed to
	 * ObjectDefnImpl.removeInstance.
	 */
	private Vector instance_list = null;
	/**
	 * Created on the first getTotalInstance call, for objects without instances only.
	 */
	private PerfInstance total_instance;
	private InstanceDefn total_instance_defn;
    private ObjectDefnImpl object_defn_impl;

	private PerfMap perf_map;
	private ObjectID id;
	private DetailLevel detail_level;
	private ObjectID default_counter;
	private boolean allow_instances;

	/**
	 * Construct a new ObjectDefn.
	 */
	ObjectDefn(PerfMap perf_map, ObjectID id, DetailLevel detail_level, ObjectID default_counter, boolean allow_instances)
	{
		// Only id and default_counter are null-checked; a null detail_level would fail later in
		// getHashableComponents.
		if (id == null) { throw new NullPointerException("null object id"); }
		if (default_counter == null) { throw new NullPointerException("null default counter id"); }

		this.perf_map = perf_map;
		this.id = id;
		this.default_counter = default_counter;
		this.detail_level = detail_level;
		this.allow_instances = allow_instances;

		instance_map = new Hashtable();
		instance_list = new Vector();
	}

	/**
	 * Return a counter definition object for the specified counter.
	 * Note this method is various degrees of overloaded.
	 * 
	 * Specify the default scale, detail level, counter type, base counter,
	 * and base counter type, and return the counter defined with these 
	 * parameters.
	 */
	public synchronized CounterDefn getCounterDefn(ObjectID id, int default_scale, DetailLevel detail_level, CounterType type, int size)
	{
		// Base counters are created only through the seven-argument overload, as the partner of a
		// regular counter.
		if (type.isBaseCounter())
			throw new RuntimeException("Illegal");

		// An id registered before returns its existing definition unchanged: a call with scale 0
		// and then one with scale 2 for the same id both yield the scale-0 definition.
		CounterDefn defn = (CounterDefn)counter_defns_map.get(id);
		if (defn == null)
		{
			defn = new CounterDefn(perf_map, this, id, default_scale, detail_level, type, size);
			counter_defns_vector.addElement(defn);
			counter_defns_map.put(defn.getID(), defn);
		}
		return defn;
	}

	public synchronized CounterDefn getCounterDefn(ObjectID id, int default_scale, DetailLevel detail_level, CounterType type, int size, ObjectID base_id, CounterType base_type)
	{
		CounterDefn defn = getCounterDefn(id, default_scale, detail_level, type, size);

		// Now do the base counter
		CounterDefn base_defn = (CounterDefn)base_defns_map.get(base_id);
		// A base id seen before is reused, so several counters can share one base; a new one takes
		// this counter's scale, detail level and size.
		if (base_defn == null)
		{
			base_defn = new CounterDefn(perf_map, this, base_id, default_scale, detail_level, base_type, size);
			base_defns_map.put(base_defn.getID(), base_defn);
		}
		// setBase runs on every call, so a later call with another base_id relinks a counter that
		// already existed.
		defn.setBase(base_defn);

		return defn;		
	}

	public synchronized CounterDefn getCounterDefn(ObjectID id, int default_scale, DetailLevel detail_level, CounterType type)
	{
		return getCounterDefn(id, default_scale, detail_level, type, 0);
	}

	public synchronized CounterDefn getCounterDefn(ObjectID id, int default_scale, DetailLevel detail_level, CounterType type, ObjectID base_id, CounterType base_type)
	{
		return getCounterDefn(id, default_scale, detail_level, type, 0, base_id, base_type);
	}

	/**
	 * Helper method for digest generator - concatenates together a number of
	 * different pieces of data.
	 */
	public byte[] getHashableComponents()
	{
		// English resources are always used, so the digest bytes do not depend on other loaded
		// languages.
		ALanguageResources lang_resources = perf_map.loadEnglishResources();
		if (lang_resources == null)
		{
			throw new RuntimeException("Failed to load English language resources for map [" +
									   perf_map.getMetaData().getComponentName() + "]");
		}

		LanguageResource lang_resource = lang_resources.getResource(id);
		if (lang_resource == null)
		{
			throw new RuntimeException("Failed to load English language resource for object " + id + " for map [" +
									   perf_map.getMetaData().getComponentName() + "]");
		}

		// Fields are joined as
		// relativeIndex|name|help|allowInstances|detailLevel|defaultCounterIndex, e.g.
		// 4|Requests|Request count|1|L|6 where L is detail_level.toLong(); relative indices are
		// used, so the map's base index does not change the result.
		StringBuffer sb = new StringBuffer();
		sb.append(id.getRelativeIndex());
		sb.append('|');
		sb.append(lang_resource.getName());
		sb.append('|');
		sb.append(lang_resource.getHelp());
		sb.append('|');
		sb.append(allow_instances ? '1' : '0');
		sb.append('|');
		sb.append(detail_level.toLong());
		sb.append('|');
		sb.append(default_counter.getRelativeIndex());

		try
		{
			// UnicodeLittleUnmarked is the JDK name for little-endian UTF-16 without a byte-order
			// mark, giving two bytes per character.
			return sb.toString().getBytes("UnicodeLittleUnmarked");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e.toString());
		}
	}

	/** 
	 * Attempt to create a new PerfInstance for this Object. 
	 * @param name the name of the instance to be created.
	 * @return the PerfInstance object that was created
	 */
	synchronized PerfInstance createInstance(String name)
	{
		if (!allowInstances())
		{
			throw new RuntimeException("Instances are not supported for " + id);
		}

		// An existing name returns the same instance without logging or notifying listeners.
		PerfInstance instance = (PerfInstance)instance_map.get(name);
		if (instance == null)
		{			
			PerfMonDebugFile.getInstance().writeLine("Adding instance " + name + " for " + id);
			try
			{
				instance = new PerfInstance(name, this);

				// Write the new instance definition to the debug log.
				InstanceDefnImpl def_impl = instance.getInstanceDefn().getImpl();
				PerfMonDebugFile.getInstance().writeLine(def_impl.toString());

				// Map and list are updated only after the PerfInstance constructor succeeds, so a
				// failed attempt leaves nothing in them.
				instance_map.put(name, instance);
				instance_list.addElement(name);
			}
			catch (OutOfMapSpaceException e)
			{
                PerfMonDebugFile.getInstance().writeLine("Out of space - reallocating map");
                PerfMonDebugFile.getInstance().writeLine(e.toString());
                // Packs the map to free space, then retries recursively; the retried call does its
                // own registration and notification, so this frame just returns its result. The
                // recursion repeats for as long as the exception recurs.
                perf_map.packStructure(false);
				return createInstance(name);
			}
			
			// Notify our listeners (ie: the resource publisher)
			getPerfMap().getPublisher().notifyInstanceCreated(instance);
		}
		return instance;
	}

	/** 
	 * Destroy an instance.
	 * @param instance the PerfInstance to destroy
	 */
	synchronized void destroyInstance(PerfInstance instance)
	{
		if (!allowInstances())
		{
			return;
		}

		// Check to see if we've already destroyed this instance.
		PerfInstance chk_instance = (PerfInstance)instance_map.remove(instance.getName());
		if (chk_instance == null)
		{
			PerfMonDebugFile.getInstance().writeLine("Old instance being destroyed again: " +
												 instance.getName() + " for " + id);
			return;
		}

		// Instance list and instance map
		int instance_idx = instance_list.indexOf(instance.getName());
		PerfMonDebugFile.getInstance().writeLine("Removing " + instance.getName() +
											 " at index " + instance_idx + " for " + id);

		// Must reconstruct the instance defns array
		int last_instance = instance_list.size();
		PerfInstance cur_instance = null;
		// The array covers every instance in list order, including the one being removed at its
		// old index, taken from chk_instance since it has already left instance_map; e.g. list
		// [a,b,c] destroying b gives index 1 and impls for [a,b,c].
		InstanceDefnImpl[] instance_defns = new InstanceDefnImpl[instance_list.size()];
		for (int i = 0; i < last_instance; i++)
		{
			if (i == instance_idx)
			{
				// Want to include it for this iteration
				cur_instance = chk_instance;
			}
			else
			{
				cur_instance = (PerfInstance)instance_map.get(instance_list.elementAt(i));
			}

			instance_defns[i] = cur_instance.getInstanceDefn().getImpl();
		}

		// Now remove the instances from the ObjectDefn data
        object_defn_impl.removeInstance(instance_defns, instance_idx);
		// The name leaves the list only after removeInstance, so array positions match the index
		// passed; the list then becomes [a,c].
		instance_list.removeElementAt(instance_idx);

		// Notify our listeners (ie: the resource publisher)
		getPerfMap().getPublisher().notifyInstanceDestroyed(instance);
	}

	/**
	 * Retrieve the total instance definition for Objects that do not support Instances
	 */
	InstanceDefn getTotalInstanceDefn()
	{
		return getTotalInstance().getInstanceDefn();
	}

	synchronized PerfInstance getTotalInstance()
	{
		if (allowInstances())
			throw new RuntimeException("Dummy instance is for instanceless counters only: " + id);

		if (total_instance == null)
		{
			// Create the total dummy instance
			total_instance = new PerfInstance(this);
			total_instance_defn = total_instance.getInstanceDefn();
		}
		return total_instance;
	}

	boolean isCounterOwner(ObjectID counter_id)
	{
		// Only regular counters count; a base counter id returns false.
		return counter_defns_map.containsKey(counter_id);
	}

	Enumeration enumerateInstances()
	{
		// Instance-enabled objects enumerate their current named instances; others yield the total
		// instance once, creating it if needed.
		if (allowInstances())
			return new InstanceEnumeration();
		else
			return new DummyInstanceEnumeration();
	}

	ObjectID getID()
	{
		return id;
	}

	public ObjectID[] getIDList()
	{
		return new ObjectID[] {id};
	}

	PerfMap getPerfMap()
	{
		return perf_map;
	}

	boolean allowInstances()
	{
		return allow_instances;
	}

	void setDefaultCounter(ObjectID default_counter)
	{
		// Unlike the constructor, null is not rejected here; the new value reaches the publisher
		// only when getImpl(true) rebuilds the impl, while getHashableComponents uses it at once.
		this.default_counter = default_counter;
	}

	CounterDefn[] getCounterDefns()
	{
		// Because the vector is only added to, a length mismatch means counters were registered
		// since the last snapshot.
		if (counter_defns == null || counter_defns.length != counter_defns_vector.size())
		{
			counter_defns = new CounterDefn[counter_defns_vector.size()];
			counter_defns_vector.copyInto(counter_defns);
		}
		return counter_defns;
	}

    ObjectDefnImpl getImpl(boolean force_init)
    {
        // force_init replaces any existing impl with one built from the current counters and
        // instances.
        if (object_defn_impl == null || force_init)
        {
            initImpl();
        }
        return object_defn_impl;
    }

    ObjectDefnImpl getImpl()
    {
        return getImpl(false);
    }

    private void initImpl()
    {
        counter_defns = getCounterDefns();

        // Base counters are included although counter_defns holds only regular ones; e.g. three
        // counters, one of them with a base, give 4.
        int num_counters    = counter_defns_map.size() + base_defns_map.size();
        long num_instances  = 0;

        // -1 marks an object without instances; otherwise the current count is sent, e.g. 2 after
        // two distinct createInstance calls.
        if (allow_instances)
        {
            num_instances   = instance_map.size();
        }
        else
        {
            // No instances supported
            num_instances   = -1L;
        }

        object_defn_impl = getPerfMap().getPublisher().newObjectDefnImpl(this,
                                                                         id,
                                                                         default_counter,
                                                                         detail_level,
                                                                         counter_defns,
                                                                         num_counters,
                                                                         num_instances);
    }

	private class InstanceEnumeration implements Enumeration
	{
		private Enumeration e;

		public InstanceEnumeration()
		{
			e = instance_list.elements();
		}

		public boolean hasMoreElements()
		{
			return e.hasMoreElements();
		}

		public Object nextElement()
		{
			// Each name from instance_list is turned back into its PerfInstance through
			// instance_map.
			return instance_map.get(e.nextElement());
		}
	}

	private class DummyInstanceEnumeration implements Enumeration
	{
		private PerfInstance dummy_instance;

		public DummyInstanceEnumeration()
		{
			dummy_instance = getTotalInstance();
		}

		public boolean hasMoreElements()
		{
			// Becomes false after the single nextElement call, which hands out the total instance
			// once.
			return dummy_instance != null;
		}

		public Object nextElement()
		{
			PerfInstance return_instance = dummy_instance;
			dummy_instance = null;
			return return_instance;
		}
	}
}
