package belvidor.realtime.sdk.scope.events;

/**
 * Packable event to indicate that a viewable endpoint filter has connected. 
 */
public class EndpointFilterConnectedEvent extends EndpointFilterEvent
{
   /**
    * Create an empty endpoint filter connected event
    */
   public EndpointFilterConnectedEvent()
   {
      // Adds no state of its own; the type alone marks that the endpoint filter connected.
      super();
   }
   
   /**
    * Create an endpoint filter connected event based on the given parameters
    *
    * @param from_name name of the endpoint
    * @param remote_address address of the remote location to which the endpoint is connected
    */
   public EndpointFilterConnectedEvent(String from_name, String remote_address)
   {
      super(from_name, remote_address);
   }
}
