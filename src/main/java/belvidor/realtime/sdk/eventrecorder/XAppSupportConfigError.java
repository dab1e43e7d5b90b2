/*
 * Exception that checks each argument for null, throwing XInvalidInput on the first one found, and
 * then attaches an AppSupportConfigError event record built from the application name (as an
 * ApplicationContext) and the field name and message.
 */
package belvidor.realtime.sdk.eventrecorder;

import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.AppSupportConfigError;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown to indicate a support configuration error for the relevant application.
 * 
 * @see AppSupportConfigError
 */
public class XAppSupportConfigError extends XBelvidor
{
	public XAppSupportConfigError(String application_name, String field_name, String error_msg)
	{
		// The checks run in order: application name, then field name, then message. A null
		// argument throws before any record is built, so the exception is never left holding a
		// partial record.
		if (application_name == null)
		{
			throw new XInvalidInput("Parameter 'application_name' may not be null.");
		}
		if (field_name == null)
		{
			throw new XInvalidInput("Parameter 'field_name' may not be null.");
		}
		if (error_msg == null)
		{
			throw new XInvalidInput("Parameter 'error_msg' may not be null.");
		}

		// The parameter array puts the field name at index 0 and the error message at index 1.
		AEventRecord event_record =  new AppSupportConfigError(
											new AContext[]{new ApplicationContext(application_name)},
											new String[]{field_name, error_msg});
		super.setEventRecord(event_record);
	}
}
