/*
 * IOException subtype the service manager throws for missing arguments or failed service calls.
 */
package belvidor.realtime.sdk.util.win32;

import java.io.IOException;

public class Win32ServiceException extends IOException
{
	public Win32ServiceException()
	{ 
		super();
	}

	public Win32ServiceException(String addtional_info)
	{
		super(addtional_info);
	}
}
