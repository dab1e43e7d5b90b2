/*
 * Makes the inherited name/code dictionary store EventEntity objects, whose TLVs carry the event
 * name and code tags.
 */
package belvidor.realtime.sdk.scope.util;

/**
 * A shorthand dictionary for Event entities. 
 */
public class EventShorthandDictionary extends NamedShorthandDictionary
{

	protected Entity newEntity(String name)
	{
		return new EventEntity(name);
	}

	protected Entity newEntity(String name, byte[] code)
	{
		return new EventEntity(name, code);
	}
}
