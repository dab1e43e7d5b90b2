package belvidor.realtime.sdk.scope.util;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Base class for all shorthand dictionaries. 
 */
public class NamedShorthandDictionary
{
	/**
	 * names maps each name to its Entity. codes maps Transform.getString(code) to the same Entity,
	 * because byte arrays cannot serve as Hashtable keys by content.
	 */
	private Hashtable names = new Hashtable();
	private Hashtable codes = new Hashtable();
	/**
	 * This is the next code to hand out. It starts at 1, so the first allocated code is 1.
	 */
	private short code_agent_knows = 1;

	/**
	 * Maintain a name/code mapping.
	 * 
	 * @param name IN - name to associate with a code
	 * @param allocate_code IN - allocate a code for the given name
	 * @return byte[]
	 */
	public synchronized byte[] setName(String name, boolean allocate_code)
	{
		Entity entity = (Entity) names.get(name);
		// A known name keeps its code even when allocate_code is true, and no new code is used up.
		if (entity != null)
		{
			return entity.getCode();
		}

		// create an Entity object to store details
		if (allocate_code)
		{
			byte[] code = allocateCode(code_agent_knows);
			// The counter is a short, so after 32767 it wraps to -32768.
			code_agent_knows++;

			entity = newEntity(name, code);
			codes.put(Transform.getString(code), entity);
		}
		else
			entity = newEntity(name);

		// A name added without a code is absent from codes until acknowledge indexes it.
		names.put(name, entity);
		
		return entity.getCode();
	}

	/**
	 * Get entity for a given name.
	 * 
	 * @param name IN - name of entity
	 * @return Entity
	 */
	public synchronized Entity getEntity(String name)
	{
		return (Entity) names.get(name);
	}

	/**
	 * Given a code, get the name in the dictionary.
	 * 
	 * @param code IN - code to locate
	 * @return String
	 */
	public synchronized String getName(byte[] code)
	{
		String code_str = Transform.getString(code);
		Entity entity = (Entity) codes.get(code_str);
		if (entity != null)
			return entity.getName();
		
		return null;
	}

	/**
	 * Clear the dictionary table.
	 */
	public synchronized void clear()
	{
		code_agent_knows = 1;
		names.clear();
		codes.clear();
	}

	public synchronized void acknowledge(String name, byte[] code)
	{
		Entity entity = getEntity(name);
		if (entity != null)
		{
			entity.acknowlegde(code);
			// This adds the new code to codes. An earlier allocated code for the entity is not
			// removed and still resolves to it.
			setCode(code, entity);
		}
	}

	/**
	 * Create a new entity object.
	 * 
	 * @param name IN
	 * @return Entity
	 */
	protected Entity newEntity(String name)
	{
		return new Entity(name);
	}

	/**
	 * Create a new entity object.
	 * 
	 * @param name IN
	 * @param code IN 
	 * @return Entity
	 */
	protected Entity newEntity(String name, byte[] code)
	{
		return new Entity(name, code);
	}

	protected void setCode(byte[] code, Entity entity)
	{
		codes.put(Transform.getString(code), entity);
	}

	protected byte[] allocateCode(short code_agent_knows)
	{
		byte[] code = new byte[2];
		// The code is stored little-endian, so 258 becomes {0x02, 0x01}.
		code[0] = (byte) (code_agent_knows & 0xFF);
		code[1] = (byte) ((code_agent_knows >> 8) & 0xFF);

		return code;
	}
}
