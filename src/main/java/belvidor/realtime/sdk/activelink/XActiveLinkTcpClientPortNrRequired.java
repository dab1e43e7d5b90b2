package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkTcpClientPortNrRequired;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown when an ActiveLink TCP client connection is unable to get a valid port nr parameter.
 */
public class XActiveLinkTcpClientPortNrRequired extends XBelvidor
{
	/**
	 * create new instance of this exception
	 */
	public XActiveLinkTcpClientPortNrRequired (ActiveLinkContext p_context1, ApplicationContext p_context2)
	{
		// Records which connection and application lacked a usable TCP client port.
		this.setEventRecord (new ActiveLinkTcpClientPortNrRequired (new AContext[] { p_context1, p_context2 }));
	}
}
