/*
 * Service exception whose message names the service that does not exist.
 */
package belvidor.realtime.sdk.util.win32;

public class Win32ServiceNotFound extends Win32ServiceException
{
	public Win32ServiceNotFound(String service_name)
	{
		super("The service \"" + service_name + "\" does not exist.");
	}
}
