package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.MissingActiveLinkQueueConfiguration;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown when there is no ActiveLink queue configuration for the application.
 */
public class XMissingActiveLinkQueueConfiguration extends XBelvidor
{
	/**
	 * create new instance of this exception
	 */
	public XMissingActiveLinkQueueConfiguration (ActiveLinkContext p_context1, ApplicationContext p_context2, String p_queue_name)
	{
		// The missing queue's name is passed as an event argument next to the two contexts.
		this.setEventRecord (new MissingActiveLinkQueueConfiguration (new AContext[] { p_context1, p_context2 }, new Object[] { p_queue_name }));
	}
}
