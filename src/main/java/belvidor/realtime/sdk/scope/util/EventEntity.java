package belvidor.realtime.sdk.scope.util;

import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Data related to a unique event entity held in a shorthand dictionary.
 */
public class EventEntity extends belvidor.realtime.sdk.scope.util.Entity
{
	/**
	 * Create an Event Entity.
	 * 
	 * @param name IN - entity name to assign
	 * @param code IN - entity code to assign
	 */
	public EventEntity(String name, byte[] code)
	{
		super(name, code);
	}

	/**
	 * Create an Event Entity with a given name and unspecified code.
	 * 
	 * @param name IN - entity name to assign
	 */
	public EventEntity(String name)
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
		// Tag 3 carries the name. An XBelvidor from encoding is rethrown as XSoftwareFailure.
		try
		{
			// tag 3: event name
			return new TlvField((byte) 3, getName()).toMsg();
		}
		catch (XBelvidor ex)
		{
			throw new XSoftwareFailure("Event TLV contruction failed", ex);
		}
	}

	/**
	 * Get the TLV for the code of this Entity.
	 * 
	 * @return byte[]
	 */
	public byte[] getTlvOfCode()
	{
		// Tag 4 needs a non-null code, because toMsg reads value.length. An entity created by name
		// only needs acknowledging first.
		try
		{
			// tag 4: event code
			return new TlvField((byte) 4, super.getCode()).toMsg();
		}
		catch (XBelvidor ex)
		{
			throw new XSoftwareFailure("Event Code TLV contruction failed", ex);
		}
	}
}
