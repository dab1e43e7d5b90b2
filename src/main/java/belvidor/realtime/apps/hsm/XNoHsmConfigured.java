package belvidor.realtime.apps.hsm;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.HsmContext;
import belvidor.realtime.sdk.eventrecorder.events.HsmlbNoHsmConfigured;
import belvidor.realtime.sdk.util.XBelvidor;

//––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––
/**
 * This exception class models an exception by an HSM load balancer that no HSM is configured.
 */
public class XNoHsmConfigured
extends
	XBelvidor
{
	/**
	 * Constructor.
	 *
	 * @param app_name  the app name
	 * @param hsm_type  the HSM type
	 * @param group     the group
	 */
	public XNoHsmConfigured
	(
		String app_name,
		String hsm_type,
		String group
	)
	{
		// The event parameters are ordered app name, group, HSM type, which differs from the
		// constructor argument order.
		String[] params = new String[3];
		params[0] = app_name;
		params[1] = group;
		params[2] = hsm_type;
		AEventRecord event = new HsmlbNoHsmConfigured(params);
		// An HSM context is added only when a type is known; a null type still yields an event,
		// with a null parameter.
		if (hsm_type != null)
		{
			event.addContext(new HsmContext(hsm_type));
		}
		super.setEventRecord(event);
	}
}
