package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.MissingActiveLinkConfiguration;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown when there is no ActiveLink configuration for the application.
 */
public class XMissingActiveLinkConfiguration extends XBelvidor
{
    /**
     * Create new instance of this exception
     */
    public XMissingActiveLinkConfiguration (ActiveLinkContext p_context1, ApplicationContext p_context2)
    {
        // Carries only connection and application contexts, because no configuration exists to
        // describe.
        this.setEventRecord (new MissingActiveLinkConfiguration (new AContext[] { p_context1, p_context2 }));
    }
}
