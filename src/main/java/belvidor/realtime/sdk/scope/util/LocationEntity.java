package belvidor.realtime.sdk.scope.util;

import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Data related to a unique location entity held in a shorthand dictionary.
 */
public class LocationEntity extends belvidor.realtime.sdk.scope.util.Entity
{
	/**
	 * Create a Location Entity.
	 * 
	 * @param name IN - entity name to assign
	 * @param code IN - entity code to assign
	 */
	public LocationEntity(String name, byte[] code)
	{
		super(name, code);
	}

	/**
	 * Create a Location Entity.
	 * 
	 * @param name IN - entity name to assign
	 */
	public LocationEntity(String name)
	{
		super(name);
	}

	/**
	 * Get the TLV for the name of this Entity.
	 * 
	 * @return byte[]
	 */
	public byte[] getTlvOfName()
	{
		// Tag 5 carries the name. An XBelvidor from encoding is rethrown as XSoftwareFailure.
		try
		{
			// tag 5: location name
			return new TlvField((byte) 5, getName()).toMsg();
		}
		catch (XBelvidor ex)
		{
			throw new XSoftwareFailure("Location TLV contruction failed", ex);
		}
	}

	/**
	 * Get the TLV for the code of this Entity.
	 * 
	 * @return byte[]
	 */
	public byte[] getTlvOfCode()
	{
		// Tag 6 needs a non-null code, because toMsg reads value.length. An entity created by name
		// only needs acknowledging first.
		try
		{
			// tag 6: location code
			return new TlvField((byte) 6, super.getCode()).toMsg();
		}
		catch (XBelvidor ex)
		{
			throw new XSoftwareFailure("Location Code TLV contruction failed", ex);
		}
	}
}
