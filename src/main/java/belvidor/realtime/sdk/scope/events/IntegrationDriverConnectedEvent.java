/*
 * Lets callers build an EndpointFilterConnectedEvent from a name alone, with the remote address
 * fixed to one constant string.
 */
package belvidor.realtime.sdk.scope.events;

public class IntegrationDriverConnectedEvent extends EndpointFilterConnectedEvent
{

    // constructors

    public IntegrationDriverConnectedEvent()
    {                
        // default constructor
    }

    public IntegrationDriverConnectedEvent(String from_name)
    {
        super(from_name, "0.0.0.0,00000");
    }
}
