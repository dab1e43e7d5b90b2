package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkTcpServerPortNrRequired;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown when an ActiveLink TCP server connection is unable to get a valid port nr parameter.
 */
public class XActiveLinkTcpServerPortNrRequired extends XBelvidor
{
	/**
	 * create new instance of this exception
	 */
	public XActiveLinkTcpServerPortNrRequired (ActiveLinkContext p_context1, ApplicationContext p_context2)
	{
		// Raised by TcpServerConnection.init when the port is missing or not positive.
		this.setEventRecord (new ActiveLinkTcpServerPortNrRequired (new AContext[] { p_context1, p_context2 }));
	}
}
