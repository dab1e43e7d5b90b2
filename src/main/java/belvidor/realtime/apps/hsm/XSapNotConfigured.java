package belvidor.realtime.apps.hsm;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.HsmlbSapConfigError;
import belvidor.realtime.sdk.util.XBelvidor;

//--------------------------------------------------------------------------------------------------
/**
 * This exception class models an exception by an HSM load balancer that an SAP is not configured.
 */
class XSapNotConfigured
extends
	XBelvidor
{
	/**
	 * Constructor.
	 *
	 * @param  sap_name  the SAP name
	 */
	public XSapNotConfigured(String sap_name)
	{
		// This array is filled but never passed on; the event carries the SAP name only through
		// its context.
		String[] params = new String[1];
		params[0] = sap_name;
		AEventRecord event = new HsmlbSapConfigError();
		// The SAP context is added even when the name is null.
		event.addContext(new SapContext(sap_name));
		super.setEventRecord(event);
	}
}
