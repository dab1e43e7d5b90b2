/*
 * Echo-test client that reports a partner disconnection by recording an ActiveLink event rather
 * than using the inherited report.
 */
package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkEchoTestPartnerDisconnecting;
import belvidor.realtime.sdk.ipc.EndpointFilterEchoClient;

/** An EndpointFilterEchoClient that reports a partner disconnection as an ActiveLink event. */
public class ActiveLinkEndpointFilterEchoClient extends EndpointFilterEchoClient
{
    // Overrides:
    //-----------------------------------------------------------------------------------------------------------------------
    protected void reportDisconnection()
    {
        // The inherited sap and endpoint become the event's contexts, identifying which link
        // dropped; super.reportDisconnection is not called.
        EventRecorder.recordEvent(new ActiveLinkEchoTestPartnerDisconnecting(new AContext[] {new SapContext(sap), new EndpointContext(endpoint)} ));
    }

}
