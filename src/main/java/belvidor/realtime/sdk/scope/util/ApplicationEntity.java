package belvidor.realtime.sdk.scope.util;

import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * An application has its own location and event dictionaries.
 */
public class ApplicationEntity extends belvidor.realtime.sdk.scope.util.Entity
{
	/**
	 * Each application owns its own location and event dictionaries, so location and event codes
	 * are allocated per application and each set counts from 1.
	 */
	private LocationShorthandDictionary lsd = null;
	private EventShorthandDictionary esd = null;
	
	/**
	 * Create an Application with a given name.
	 * 
	 * @param app_name IN - application name to assign
	 */
	public ApplicationEntity(String app_name)
	{
		// With no code given the application gets code 0, which getAppCode returns until the
		// entity is acknowledged.
		this(app_name, (byte) 0);
	}

	/**
	 * Create an Application with a given name and code.
	 * 
	 * @param app_name IN - application name to assign
	 * @param app_code IN - application code to assign
	 */
	public ApplicationEntity(String app_name, byte app_code)
	{
		// The code is held as a one-byte array so the base Entity and the dictionaries handle
		// application codes the same way as the two-byte location and event codes.
		super(app_name, new byte[] { app_code });
		
		lsd = new LocationShorthandDictionary();
		esd = new EventShorthandDictionary();
	}
	
	public byte getAppCode()
	{
		// Only the first byte is read. Acknowledging with an empty array would make this throw.
		return getCode()[0];
	}
	
	public String getAppCodeString()
	{
		return Transform.getString(getCode());
	}
	
	public LocationShorthandDictionary getLocationShorthandDictionary()
	{
		return lsd;
	}
	
	public EventShorthandDictionary getEventShorthandDictionary()
	{
		return esd;
	}
	

	/**
	 * Get the TLV for the name of this Entity.
	 * 
	 * @return byte[]
	 */
	public byte[] getTlvOfName()
	{
		// Tag 1 carries the name. An XBelvidor from encoding is rethrown as XSoftwareFailure, so
		// callers have no checked exception to handle.
		try
		{
			// tag 1: application name
			return new TlvField((byte) 1, getName()).toMsg();
		}
		catch (XBelvidor ex)
		{
			throw new XSoftwareFailure("Application TLV contruction failed", ex);
		}
	}

	/**
	 * Get the TLV for the code of this Entity.
	 * 
	 * @return byte[]
	 */
	public byte[] getTlvOfCode()
	{
		try
		{
			// tag 2: application code
			return new TlvField((byte) 2, super.getCode()).toMsg();
		}
		catch (XBelvidor ex)
		{
			throw new XSoftwareFailure("Application Code TLV contruction failed", ex);
		}
	}

	protected Entity newEntity(String name)
	{
		return new ApplicationEntity(name);
	}

	protected Entity newEntity(String name, byte[] code)
	{
		// Only code[0] is kept, so any longer code is cut to one byte.
		return new ApplicationEntity(name, code[0]);
	}
}
