package belvidor.realtime.sdk.eventrecorder.trend;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* A Monitor that monitors a specified set of entities of a given granularity.
* The constructors for this class take a set of objects (such as a list of
* node names) and an instance of AKeyExtractor that can be used to extract the objects
* of interest from an event.
*/
class EntitySetMonitor extends AMonitor
{
	/**
	 * Keys and values are the same monitored objects; getMonitoredEntities casts the values to
	 * String, so every entry must be a String.
	 */
	private Hashtable		entities;
	/**
	 * Cached hash; zero means not computed yet, so a set whose XOR really is zero is recomputed on
	 * every call.
	 */
	private int				hashcode = 0;

	public EntitySetMonitor(Hashtable entities, AKeyExtractor key_extractor)
	{
		super(key_extractor);
		if (entities == null)
			throw new NullPointerException("'entities' is null");
		// The caller's table is kept, not copied, so later changes to it alter equality and can
		// leave the cached hashcode stale.
		this.entities = entities;
	}

	public EntitySetMonitor(Object[] entities, AKeyExtractor key_extractor)
	{
		super(key_extractor);
		if (entities == null)
			throw new NullPointerException("'entities' is null");
		// Copy entities into our own table so that later changes by the caller
		// cannot muck up our hashcode.
		this.entities = new Hashtable();
		for (int i=0; i< entities.length; i++)
			this.entities.put(entities[i], entities[i]);
	}

	@Override
	/* package */ boolean shouldUseEvent(Object entity)
	{
		// A null entity is never monitored; Hashtable.containsKey would throw on null.
		if (entity == null)
			return false;
		return entities.containsKey(entity);
	}

	@Override
	/* package */ Enumeration getMonitoredEntities()
	{
		Vector result = new Vector();
		int type = key_extractor.getMonitoringGranularity();
		for (Enumeration enumeration = entities.elements(); enumeration.hasMoreElements(); )
			result.addElement(new EntityInfo(type, (String)(enumeration.nextElement())));
		return result.elements();
	}

	@Override
	public String toString()
	{
		StringBuffer s = new StringBuffer("{");
		for (Enumeration enumeration = entities.elements(); enumeration.hasMoreElements(); )
		{
			s.append(enumeration.nextElement().toString());
			// An empty set yields just "{" with no closing brace, because the brace is only
			// appended after an element.
			s.append(enumeration.hasMoreElements() ? "|" : "}");
		}
		return s.toString();
	}

	/**
	* This method will return true only when the given object is extracting the same
	* keys for the same set of entities of the given type.
	*/
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof EntitySetMonitor))
			return false;
		EntitySetMonitor other = (EntitySetMonitor)obj;			// Ok to cast here since we've already checked instanceof above.
		// Sets of different size cannot match, so this skips building the copy below.
		if (other.entities.size() != entities.size())			// If hashtables are different size then no way can they be equal
			return false;
		// Working copy of the other set's keys; removing each of our keys from it leaves it empty
		// only when both sets hold the same keys.
		Hashtable other_entities = new Hashtable();
		for (Enumeration enumeration = other.entities.keys(); enumeration.hasMoreElements(); )
			other_entities.put(enumeration.nextElement(), new Object());
		for (Enumeration enumeration2 = entities.keys(); enumeration2.hasMoreElements(); )
			if (other_entities.remove(enumeration2.nextElement()) == null)
				return false;
		// Defensive check; with equal sizes and every key removed, this copy is already empty.
		if (!other_entities.isEmpty())
			return false;
		if (!key_extractor.equals(other.key_extractor))
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		// Computed once and cached, so it relies on the entity set and extractor not changing
		// after the first call.
		if (hashcode == 0)
		{
			for (Enumeration enumeration = entities.keys(); enumeration.hasMoreElements(); )
				hashcode ^= enumeration.nextElement().hashCode();
			hashcode ^= key_extractor.hashCode();
		}
		return hashcode;
	}
}
