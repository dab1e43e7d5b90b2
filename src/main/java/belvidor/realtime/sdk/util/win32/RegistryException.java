package belvidor.realtime.sdk.util.win32;

import java.io.IOException;

/**
 * Because this subclasses IOException, callers that catch IOException also receive registry
 * errors.
 */
public class RegistryException extends IOException
{
	/**
	 * Constructs a RegistryException.  Indicates an incorrect operation on
	 * the registry system for a particular key.
	 *
	 */
	public RegistryException()
	{
		super();
	}
	
	public RegistryException(String s)
	{
		super(s);
	}
}
