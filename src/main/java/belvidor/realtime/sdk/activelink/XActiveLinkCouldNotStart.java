/*
 * An exception type whose constructor builds an ActiveLinkCouldNotStart event record from the
 * three contexts it is given and attaches it through XBelvidor.
 */
package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkCouldNotStart;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown when ActiveLink could not be started.
 */
public class XActiveLinkCouldNotStart extends XBelvidor
{
	/**
	 * create new instance of this exception
	 */
	public XActiveLinkCouldNotStart (ActiveLinkContext p_context1, ApplicationContext p_context2, ExceptionContext p_context3)
	{
		// The contexts go into the array in parameter order: ActiveLink, then application, then
		// exception.
		this.setEventRecord (new ActiveLinkCouldNotStart (new AContext[] { p_context1, p_context2, p_context3 }));
	}
}
