/*
 * Packs a viewable event and sends it through the publisher, but only while the publisher reports
 * a connection. The application is looked up by originator name in the shared shorthand dictionary
 * held by the view manager singleton. The location and event are then looked up in that
 * application's own dictionaries, and any name not yet known gets an entry on first use. The three
 * entities and the event's own bytes go to MessagePacker, and a failure in lookup, packing or
 * sending is recorded as an event rather than thrown.
 */
package belvidor.realtime.sdk.scope.eventhandler;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.ScopeCannotPackNetworkData;
import belvidor.realtime.sdk.scope.MessagePacker;
import belvidor.realtime.sdk.scope.Publisher;
import belvidor.realtime.sdk.scope.RealtimeViewManager;
import belvidor.realtime.sdk.scope.events.RealtimeViewableEvent;
import belvidor.realtime.sdk.scope.util.ApplicationEntity;
import belvidor.realtime.sdk.scope.util.EventEntity;
import belvidor.realtime.sdk.scope.util.EventShorthandDictionary;
import belvidor.realtime.sdk.scope.util.LocationEntity;
import belvidor.realtime.sdk.scope.util.LocationShorthandDictionary;
import belvidor.realtime.sdk.scope.util.ShorthandDictionary;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Handler for realtime events.
 */
public class RealtimeViewableEventHandler extends EventHandler
{   
   /**
    * Constructor
    *
    * @param publisher publisher associated with this handler
    */
   public RealtimeViewableEventHandler(Publisher publisher)
   {
      // process checks this publisher's connection before its try block, so it must be non-null
      // when process runs.
      this.publisher = publisher;
   }
   
   /**
    * Process the event. Event data is as returned by toMsg()
    * 
    * @param e event data (event-specific only). 
    * @throws XBelvidor if the processing of the event failed
    */
   public void process(Object e) throws XBelvidor
   {
      // The cast sits outside the try, so an argument that is not a RealtimeViewableEvent throws
      // ClassCastException to the caller instead of being recorded.
      RealtimeViewableEvent rve = (RealtimeViewableEvent) e;

      // only try and process the event if connected
      if (publisher.isConnected())
      {
         ShorthandDictionary sd;
         String app_name,
            location_str,
            event_str;
         ApplicationEntity application;
         LocationShorthandDictionary lsd;               
         LocationEntity location;
         EventShorthandDictionary esd;               
         EventEntity event;
         
         try
         {
            sd = RealtimeViewManager.getInstance().getShorthand();

            // What application?
            app_name = rve.getOriginatorName();
            application = (ApplicationEntity) sd.getEntity(app_name);
            // On a miss, setName adds the name and the lookup is repeated, so the next steps
            // always work on the stored entity; location and event follow the same pattern.
            if (application == null)
            {
               sd.setName(app_name, false);
               application = (ApplicationEntity) sd.getEntity(app_name);
            }

            // What location?
            location_str = rve.getLocation();
            // Locations and events are kept per application, so one location name under two
            // applications gives two separate entries.
            lsd = application.getLocationShorthandDictionary();
            location = (LocationEntity) lsd.getEntity(location_str);
            if (location == null)
            {
               lsd.setName(location_str, false);
               location = (LocationEntity) lsd.getEntity(location_str);
            }

            // What event?
            event_str = e.getClass().getName();
            // The key is the runtime class name of the event, so all instances of one subclass
            // share a single event entry.
            esd = application.getEventShorthandDictionary();
            event = (EventEntity) esd.getEntity(event_str);
            if (event == null)
            {
               esd.setName(event_str, false);
               event = (EventEntity) esd.getEntity(event_str);
            }
            
            // send the event
            publisher.sendMessage(MessagePacker.packEvent(event, application, location, rve.toMsg()));
         }
         catch (Throwable ex)
         {
            // record the failure instead of propagating it
            EventRecorder.recordEvent(new ScopeCannotPackNetworkData(new AContext[]{new ExceptionContext(ex)}, new String[]{ex.getMessage()}));
         }
   
      }
   
   }
   
   /**
    * the publisher to use 
    */
   private Publisher publisher;
}
