package belvidor.realtime.sdk.scope.util;

/**
 * Class to track mapping of application location names to their associated
 * codes. 
 */
public class LocationShorthandDictionary extends NamedShorthandDictionary
{
	/**
	 * Create a new entity object.
	 * 
	 * @param name IN
	 * @return Entity
	 */
	protected Entity newEntity(String name)
	{
		// These factories make setName and acknowledge hold LocationEntity objects, whose TLVs use
		// tags 5 and 6.
		return new LocationEntity(name);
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
		return new LocationEntity(name, code);
	}
}
