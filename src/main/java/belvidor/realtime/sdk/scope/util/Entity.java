package belvidor.realtime.sdk.scope.util;

import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Data related to a unique entity held in a shorthand dictionary.
 */
public class Entity
{
	private byte[] code = null;
	private String name = null;
	private boolean acknowledged = false;



	/**
	 * Create an Entity with a given name and unspecified code.
	 * 
	 * @param name IN - entity name to assign
	 */
	public Entity(String name)
	{
		// The code stays null until acknowlegde supplies one, so getCode and getCodeString see
		// null until then.
		this.name = name;
	}

	/**
	 * Create an Entity with a given name and an empty code of the given length.
	 * 
	 * @param name IN - entity name to assign
	 * @param code_length IN - length of code byte array
	 */
	public Entity(String name, int code_length)
	{
		this.name = name;
		this.code = new byte[code_length];
	}

	/**
	 * Create an Entity.
	 * 
	 * @param name IN - entity name to assign
	 * @param code IN - entity code to assign
	 */
	public Entity(String name, byte[] code)
	{
		this.name = name;
		// The array is stored by reference, so later changes by the caller show through here.
		this.code = code;
	}

	public byte[] getCode()
	{
		return code;
	}

	/**
	 * Get the TLV for the name of this Entity.
	 * 
	 * @return byte[]
	 */
	public byte[] getTlvOfName()
	{
		// implement in derived entities
		return null;
	}

	/**
	 * Get the TLV for the code of this Entity.
	 * 
	 * @return byte[]
	 */
	public byte[] getTlvOfCode()
	{
		// implement in derived entities
		return null;
	}

	public String getCodeString()
	{
		return Transform.getString(getCode());
	}

	public String getName()
	{
		return name;
	}

	/**
	 * This replaces any code the entity already had. The owning dictionary must index the new code
	 * itself, as NamedShorthandDictionary.acknowledge does.
	 */
	public void acknowlegde(byte[] code)
	{
		acknowledged = true;
		this.code = code;
	}

	public boolean acknowledged()
	{
		return acknowledged;
	}
}
