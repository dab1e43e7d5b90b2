package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrAdviceDeclinedByTm;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateAdv;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateTransaction;

/**
 * Contains common functionality for handling advice request messages.
 *
 */
abstract class EventHandlerAdvReqMessage extends EventHandlerRequestMessage
{
   /**
    * Handles repeats of duplicate messages.
    *
    * @param    node        source or sink node the message was received
    *                       from.
    * @param    orig_tran   tran corresponding to the original message.
    * @param    repeat_msg  the duplicate message that was received.
    * @param    e           exception object.
    * @exception    Exception   thrown by derived methods.
    */
   protected void handleRepeatDuplicate (
      Node              node,
      Tran              orig_tran,
      TranmgrMsg           repeat_msg,
      XTmDuplicateTran  e        ) throws Exception
   {
      // The stored response of the original transaction is reused, but fields 59, 35, 45 and
      // private field 41 are copied from the repeat so they echo what the node sent this time.
      TranmgrMsg rsp_msg   = getRepeatDuplicateRspMsg (orig_tran);
      rsp_msg.putField (59, repeat_msg.getField (59));
      rsp_msg.putField (35, repeat_msg.getField (35));
      rsp_msg.putField (45, repeat_msg.getField (45));
      rsp_msg.putPrivField (41, repeat_msg.getPrivField (41));

      String key;

      // Nodes that want duplicates flagged get response code 94, and the original response code is
      // kept in private field 39 so it is not lost.
      if (node.respondToDuplicateMessages()) {  // responds with 94
         rsp_msg.putPrivField (39, rsp_msg.getField (39));
         rsp_msg.putField (39, "94");

         // Private field 2 of the repeat is the key reported with the duplicate event.
         key = repeat_msg.getPrivField (2);
         TranmgrDuplicateTransaction event = new TranmgrDuplicateTransaction(new AContext[]
            {
               new ApplicationContext (App.getName()),
               new MessageContext (repeat_msg.getMsgType()),
               node.getAsContext(),
               new TransactionContext (orig_tran.db),
               new ExceptionContext (e)
            },
            new Object[]{ key, repeat_msg }
         );
         event.setData (repeat_msg.getBinaryEventData());
         EventRecorder.recordEvent (event);
      } else {
         // set extended response code to 9196 if the response code is 91 or 96
         if ("91".equals(rsp_msg.getResponseCode()) || "96".equals(rsp_msg.getResponseCode())) {
            rsp_msg.putPrivField (37, "9196");
         }

         key = repeat_msg.getPrivField (2);
         // Records that a duplicate message was received without responding with 94.
         TranmgrDuplicateAdv event = new TranmgrDuplicateAdv(new AContext[]
            {
               new ApplicationContext (App.getName()),
               new MessageContext (repeat_msg.getMsgType()),
               node.getAsContext(),
               new TransactionContext (orig_tran.db)
            ,
            new ExceptionContext (e)
               },
               new Object[]{ key, repeat_msg }
            );
         event.setData (repeat_msg.getBinaryEventData());
         EventRecorder.recordEvent (event);
      }

      // Whichever branch ran, the response goes back to the node the duplicate came from.
      sendToSourceNodeOrNotifyAuthorizer (
         orig_tran,
         rsp_msg,
         node);
   }

   /**
    * Initializes the transmit counters. The transmit counters in the db are
    * incremented as they would have been for an advice transaction.
    * @param tran   Transaction that is being processed.
    */
   protected void initTransmitCounter (Tran tran)
   {
      // Counters start as for an advice, so advice requests are counted like advices that were
      // already transmitted.
      tran.initTransmitCounterForAdvice();
   }

   /**
    * Injects the message if the transaction requires it.
    */
   protected void injectIfNecessary (TranmgrMsg belvidor_msg, Tran tran) throws Exception
   {
      // Injection happens only when the transaction asks for it; otherwise the message passes
      // unchanged.
      if (tran.shouldInjectMessage())
      {
         InjectedMessageHandler injector = getInjector();
         injector.inject (tran, belvidor_msg);
      }
   }

   /**
    * Gets the appropriate processing exception handler object.
    *
    * @return              processing exception handler.
    */
   protected EventHandlerRequestMessage.ProcessingExceptionHandler getProcessingExceptionHandler()
   {
      return new ProcessingExceptionHandler();
   }

   /**
    * Gets the appropriate response to send in the event of a duplicate
    * message.
    */
   protected abstract TranmgrMsg getRepeatDuplicateRspMsg (Tran tran) throws Exception;

   // ***************************************************************************
   // Processing exception handler class.
   //
   /**
    * Processing exception handler for advice request messages.
    */
   class ProcessingExceptionHandler
   extends EventHandlerRequestMessage.ProcessingExceptionHandler
   {
      /**
       * Gets the response message to send.
       *
       * @param   tran        transaction that is being processed.
       * @return              response message to send, or null.
       */
      protected TranmgrMsg getRspMsg (Tran tran) throws Exception
      {
         // Advice requests get no response when processing fails; returning null makes
         // respondToSourceNode send nothing.
         return null;
      }

      /**
       * Zeros the transaction amounts.
       *
       * @param   belvidor_msg   belvidor message.
       * @param   tran        transaction that is being processed
       */
      protected void zeroAmounts (TranmgrMsg belvidor_msg, Tran tran)
      {
         tran.zeroImpactAmounts();
      }

      /**
       * Updates the transaction in the database.
       *
       * @param   tran        transaction that is being processed.
       * @param   e           exception that was thrown.
       * @param   rsp_msg_type response message type.
       * @exception    Exception   thrown by derived methods.
       */
      protected void updateTranInDB (
         Tran       tran,
         Throwable  e,
         int        rsp_msg_type   ) throws Exception
      {
         // The code is 96 unless the exception is a decline that carries its own response code.
         String rsp_code      = "96";
         String ext_rsp_code  = null;

         if (e instanceof XTmDeclineTran)
            rsp_code = ((XTmDeclineTran)e).getRspCode();
         
         // For an invalid completion the extended code saved for the abort is kept; for every
         // other exception the extended code stays null.
         if (e instanceof XTmCompletionInvalid)
            // Invalid completion: keep the extended response code recorded for the abort.
            ext_rsp_code  =  tran.db.extended_response_code_abort;

         // The transaction is aborted in the cache with the computed codes before the event is
         // recorded, so the event shows the final response code.
         Config.tran_cache.abort (
                                    tran,
                                    5,
                                    rsp_code,
                                    ext_rsp_code,
                                    tran.db.msg_type,
                                    rsp_msg_type);

         EventRecorder.recordEvent (new TranmgrAdviceDeclinedByTm( 
            new AContext[] {
               new NodeContext (tran.db.source_node),
               new TransactionContext (tran.db),
            },
            new String[] { rsp_code } ));
      }

      /**
       * Responds to the source node with the appropriate message.
       *
       * @param   belvidor_msg   received message (if available).
       * @param   tran        transaction.
       * @param   node        source node.
       * @exception    Exception   thrown by derived methods.
       */
      protected void respondToSourceNode (
         TranmgrMsg     belvidor_msg,
         Tran        tran,
         Node        node,
         int         rsp_msg_type   ) throws Exception
      {
         TranmgrMsg rsp_msg  = getRspMsg (tran);
         // A null response means nothing is sent to the node.
         if (rsp_msg == null)
            return;
         // Source nodes go through the authorizer notification path; any other node is sent the
         // response directly.
         if (node instanceof SourceNode)
            EventHandlerAdvReqMessage.this.sendToSourceNodeOrNotifyAuthorizer (tran, rsp_msg, node);
         else
            node.send (tran, rsp_msg);
      }
   }     // End: ProcessingExceptionHandler class
}
