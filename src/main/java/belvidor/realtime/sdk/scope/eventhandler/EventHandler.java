package belvidor.realtime.sdk.scope.eventhandler;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Handles events grouped by type. 
 */
public abstract class EventHandler
{
   /**
    * Process an incoming event.
    * 
    * @param e the event to process
    * @throws XBelvidor if the processing of the event failed
    */
   public abstract void process(Object e) throws XBelvidor;
}
