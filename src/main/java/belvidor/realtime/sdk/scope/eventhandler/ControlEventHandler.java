package belvidor.realtime.sdk.scope.eventhandler;

import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.scope.Publisher;
import belvidor.realtime.sdk.scope.RealtimeViewManager;
import belvidor.realtime.sdk.scope.events.ControlEvent;
import belvidor.realtime.sdk.scope.util.ShorthandDictionary;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Provider of control event handler
 */
public class ControlEventHandler extends EventHandler
{
   /**
    * Create control event handler class
    *
    * @param publisher publisher associated with this handler
    */
   public ControlEventHandler(Publisher publisher)
   {
   }
   
   /**
    * Process an incoming event from the View Tool
    * 
    * @param e the event to process
    * @throws XBelvidor if the processing of the event failed
    */
   public void process(Object e) throws XBelvidor
   {
      // first untag the received event
      Sap.DataEvent de = (Sap.DataEvent)e;

      // Parse failures are rethrown as XSoftwareFailure so callers see a single exception type for
      // bad input.
      ControlEvent control_event = new ControlEvent();
      try
      {
         control_event.fromMsg(de.data);
      }
      catch(XBelvidor ex)
      {
         throw new XSoftwareFailure("Unpacking of ControlEvent failed", ex);
      }
      
      ShorthandDictionary sd = RealtimeViewManager.getInstance().getShorthand();
      
      if(control_event.getApplicationName() != null)
      {
         // Only the first byte of the application code is used. A missing or empty code field
         // throws here, so an application name must arrive with its code.
         sd.acknowledgeApplication(control_event.getApplicationName(), control_event.getApplicationCodeBytes()[0]);

         // Event and location names are acknowledged only under an application name, because their
         // dictionaries are scoped per application.
         if(control_event.getEventName() != null)
            sd.acknowledgeEvent(control_event.getApplicationName(), control_event.getEventName(),control_event.getEventCodeBytes());

         if(control_event.getLocationName() != null)
            sd.acknowledgeLocation(control_event.getApplicationName(), control_event.getLocationName(),control_event.getLocationCodeBytes());
      }
      
      String command = null;
      // Commands are handled after any acknowledgements, so one message can carry both.
      if ((command = control_event.getCommand()) != null)
         processCommandEvent(command);
   }

   /**
    * Process an incoming command event from the View Tool
    * 
    * @param command the command to process
    */
   public void processCommandEvent(String command)
   {
      // Matching ignores case; any other text is silently ignored.
      if (command.equalsIgnoreCase("PUBLISHER OFF"))
         RealtimeViewManager.getInstance().setShouldPublish(false);
      else if (command.equalsIgnoreCase("PUBLISHER ON"))
         RealtimeViewManager.getInstance().setShouldPublish(true);
   }
}
