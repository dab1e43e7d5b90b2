/*
 * Builds a disconnected event from a name and type alone, passing one fixed remote address string
 * to the endpoint filter superclass.
 */
package belvidor.realtime.sdk.scope.events;

public class IntegrationDriverDisconnectedEvent extends EndpointFilterDisconnectedEvent
{

    // constructors

    public IntegrationDriverDisconnectedEvent()
    {                
        // default constructor
    }

    public IntegrationDriverDisconnectedEvent(String from_name, int type)
    {
        super(from_name, "0.0.0.0,00000", type);
    }
}
