package belvidor.realtime.sdk.support;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.SupportConfigError;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * An XSupportConfigError is thrown if no severity is configured for the specified event.
 * 
 */
public class XSupportConfigError
	extends XBelvidor
{
	/**
	 * Creates an XSupportConfigError using the specified message details.
	 * 
	 * @param interface_name the name of the interface where the event message originates.
	 * @param event_id the id of the event message.
	 */
	public XSupportConfigError(String interface_name, int event_id)
	{
        // String.valueOf turns a null interface name into the text "null" rather than failing.
        String[] detail = {String.valueOf(interface_name),
						   String.valueOf(event_id) };
        AEventRecord event_record = new SupportConfigError(detail);
        String application_name = App.getName();
        // The application name is preferred as context. Otherwise the interface name is used, and
        // that may itself be null.
        if (application_name != null)
        {
            event_record.addContext(new ApplicationContext(App.getName()));
        }
        else
        {
            event_record.addContext(new ApplicationContext(interface_name));
        }
        super.setEventRecord(event_record);
	}
}
