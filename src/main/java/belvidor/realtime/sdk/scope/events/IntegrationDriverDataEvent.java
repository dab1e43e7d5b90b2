/*
 * Serializes another IMessage once, at construction, and sends its bytes as the data event payload
 * behind the direction prefix, with a fixed remote address.
 */
package belvidor.realtime.sdk.scope.events;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.util.XBelvidor;

public class IntegrationDriverDataEvent extends EndpointFilterDataEvent
{

    // constructors

    public IntegrationDriverDataEvent()
    {                
        // default constructor
    }

    public IntegrationDriverDataEvent(String from_name, int direction, IMessage msg) 
        throws XBelvidor
    {
        super(from_name, "0.0.0.0,00000", direction, msg.toMsg());
    }
}
