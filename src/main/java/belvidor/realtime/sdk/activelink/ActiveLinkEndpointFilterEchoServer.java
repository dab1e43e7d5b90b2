package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkEchoTestPartnerDisconnecting;
import belvidor.realtime.sdk.ipc.EndpointFilterEchoServer;

/**
 * An EndpointFilterEchoServer that defers the connected event until the
 * first echo test response and reports a partner disconnection as an
 * ActiveLink event.
 */
public class ActiveLinkEndpointFilterEchoServer extends EndpointFilterEchoServer
{
    /**
     * This is set while the base class's connected event is still waiting for the first echo test
     * response.
     */
    private boolean connect_event_required = false;

    // Overrides:
    //-----------------------------------------------------------------------------------------------------------------------
    public void connectedEvent() 
    {
        // The connected event is raised once the first echo test response arrives:
        connect_event_required = true;
    }
    
    /**
     * Only the first response after a connect raises the connected event; the flag is cleared
     * first so later responses do not raise it again.
     */
    protected void processEchoTestResponse() 
    {
        super.processEchoTestResponse();
        if (connect_event_required)
        {
            connect_event_required = false;
            super.connectedEvent();
        }
    }
    
    protected void reportDisconnection()
    {
        // The same disconnect event as the echo client, with the sap and endpoint as context.
        EventRecorder.recordEvent(new ActiveLinkEchoTestPartnerDisconnecting(new AContext[] {new SapContext(sap), new EndpointContext(endpoint)} ));
    }

}
