/*
 * Handles echo-test messages on the filter chain, choosing the action by the type that
 * getMessageType reads from the payload. A type 1 request is answered and, on the first one only,
 * starts the poll timer. A type 2 response sets the base state to 2. A legacy type 3 request is
 * echoed back and is logged on its first arrival only. A legacy type 4 response is recorded as a
 * software failure. Any other type goes to the next filter through super.dataEvent.
 */
package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.IpcEchoTestTranmgrDisconnecting;
import belvidor.realtime.sdk.eventrecorder.events.IpcLegacyEchoTestRequestReceived;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailure;

public class EndpointFilterEchoServer extends EndpointFilterEcho
{
   /**
    * Only set to true and never cleared here, so activatePollTimer runs at most once per instance,
    * however many echo requests arrive.
    */
   private boolean polling_active = false;
   /**
    * Limits the legacy-request event to one per instance, so a peer that keeps polling does not
    * flood the recorder.
    */
   private boolean logged_legacy_warning = false;
   
   public void dataEvent(byte[] pMsg)
   {                     
      switch (getMessageType(pMsg))
      {
         // echo test request
         case 1:
         {
            processEchoTestRequest();
            break;
         }
         // echo test response
         case 2:
         {
            processEchoTestResponse();
            break;
         }
         // legacy echo test request
         case 3:
         {
            processLegacyEchoTestRequest(pMsg);
            break;
         }
         // legacy echo test response
         case 4: 
         {
            processLegacyEchoTestResponse(pMsg);
            break;
         }
            
         default:
         {
            // unrecognized message; forward it on in case there are more filters.
            super.dataEvent(pMsg);
            break;
         }
      }
   }
   
   protected void processEchoTestRequest()
   {
      // reply to  echo request
      sendEchoResponseMessage();
   
      // if not active already, activate.
      if (!polling_active)
      {
         polling_active = true;
         activatePollTimer();
      }
   }

   protected void processEchoTestResponse()
   {
      // a Belvidor server shouldn't receive echo responses, but handle anyway.
      super.setState(2);
   }   
   
   protected void reportDisconnection()
   {
      EventRecorder.recordEvent(new IpcEchoTestTranmgrDisconnecting(new AContext[] {new SapContext(sap), new EndpointContext(endpoint)}));
   }
   
   private void processLegacyEchoTestRequest(byte[] pData)
   {
      if (!logged_legacy_warning)
      {
         // The first legacy request's payload goes into the event.
         EventRecorder.recordEvent(new IpcLegacyEchoTestRequestReceived(new AContext[] {new SapContext(sap), new EndpointContext(endpoint)}, pData));
         logged_legacy_warning = true;
      }
      
      // Every legacy request is answered, including those after the first, because the reply does
      // not depend on the flag.
      sendLegacyEchoResponseMessage(pData);
   }
   
   private void processLegacyEchoTestResponse(byte[] pData)
   {
      // The response is recorded with its payload and is not passed to later filters.
      EventRecorder.recordEvent(new SoftwareFailure(new AContext[] {new SapContext(sap), new EndpointContext(endpoint)}, new String[] {"EndpointFilterEchoServer received legacy echo test response"}, pData));
   }
}
