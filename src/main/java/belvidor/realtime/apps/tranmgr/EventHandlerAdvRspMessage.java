package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrAbortNodeDeclinedAdvice;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTransactionApproved;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Contains common functionality for handling advice response messages.
 *
 */
abstract class EventHandlerAdvRspMessage extends EventHandlerResponseMessage
{
   /**
    * Handles a sink node unavailable message: stores the echo data, resets
    * the transmit count if the auth profile reason requires it and updates
    * the transaction.
    *
    * @param msg        Belvidor tmscomms message.
    * @param tran       Transaction that is being processed.
    * @exception Exception Thrown by derived methods.
    */
   protected void handleSinkNodeUnavailableMsg(TranmgrMsg msg, Tran tran) throws Exception
   {
      // The echo data is kept only when field 59 is present, so a missing field does not wipe a
      // value stored earlier.
      if (msg.isFieldSet (59))
         tran.db.sink_node_echo_data = msg.getField (59);

      AuthProfile auth_profile = msg.getAuthProfile();
      if (auth_profile != null) {
         String auth_reason = auth_profile.getReason();
         // Reason "A" resets the transmit count so the advice is retried with a fresh count.
         // getReason is assumed to be non-null here.
         if (auth_reason.equals("A"))  {
          tran.mem.sfwd_queue.resetTransmitCount (tran);
         }      
      }
      
      // The cache is updated whether or not the count was reset.
      Config.tran_cache.update (tran);
   }

   /**
    * Returns true if the specified response message is an approved
    * response.
    *
    * @param msg        Belvidor tmscomms message.
    * @param tran       Transaction that is being processed.
    * @return           True if this was an approved response.
    */
   protected boolean isApprovedTransaction (
      TranmgrMsg     msg,
      Tran     tran     ) throws Exception
   {
      String rsp_code   = msg.getField (39);
      // Only "00" counts as approved. Field 39 must be set, otherwise this throws a
      // NullPointerException.
      return rsp_code.equals ("00");
   }

   /**
    * Moves a transaction that was successfully sent to the sink node to
    * the next state.
    *
    * @param msg        Belvidor tmscomms message.
    * @param tran       Transaction that is being processed.
    */
   protected abstract void moveTranIntoNextState (TranmgrMsg msg, Tran tran)
   throws Exception;

   /**
    * Handles an approved advice response.
    *
    * @param msg        Belvidor tmscomms message.
    * @param tran       Transaction that is being processed.
    */
   protected void handleApprovedAdvice (TranmgrMsg msg, Tran tran)
   throws XBelvidor
   {
      String rsp_code = msg.getField (39);

      TranmgrTransactionApproved event = new TranmgrTransactionApproved(new AContext[]{new NodeContext (tran.db.sink_node)
                                                                  ,new MessageContext (msg.getMsgType())
                                                                  ,new TransactionContext (tran.db)},
                                                    new String[]{rsp_code});
      event.setData (msg.getBinaryEventData());
      EventRecorder.recordEvent (event);
   }

   /**
    * A message with extended response code 9196 is not treated as a sink
    * node unavailable message.
    */
   protected boolean isSinkNodeUnavailableMsg(TranmgrMsg msg, Tran tran) throws Exception
   {
      String extended_rsp_code = msg.getPrivField(37);
      // An advice response carrying 9196 is handled as a normal response even when the base class
      // would call the sink node unavailable.
      return super.isSinkNodeUnavailableMsg(msg,tran) && !"9196".equals(extended_rsp_code);
   }
   /**
    * Handles a declined advice response: records an event and aborts the
    * transaction.
    *
    * @param msg        Belvidor tmscomms message.
    * @param tran       Transaction that is being processed.
    */
   protected void handleDeclinedAdvice (TranmgrMsg msg, Tran tran) throws Exception
   {
      String rsp_code = msg.getField (39);
      // get extended response code from rsp message, can be null
      String extended_response_code = msg.getPrivField (37);

      TranmgrAbortNodeDeclinedAdvice event = new TranmgrAbortNodeDeclinedAdvice(new AContext[]{new NodeContext (tran.db.sink_node)
                                                                      ,new MessageContext (msg.getMsgType())
                                                                      ,new TransactionContext (tran.db)},
                                                        new String[]{rsp_code});
      event.setData(msg.getBinaryEventData());
      EventRecorder.recordEvent (event);

      // The event is recorded before the abort, so it holds the transaction as it was before the
      // abort.
      Config.tran_cache.abort (tran,
                               1,
                               rsp_code,
                               extended_response_code,
                               msg.getMsgType(),
                               0);
   }

   /**
    * Notifies authorization of the post advice response.
    * @param msg        Belvidor tmscomms message.
    * @param tran       Transaction that is being processed.
    */
   protected void authorizerPostAdviceResponse (TranmgrMsg msg, Tran tran)
   throws Exception
   {
      tran.mem.authorizer.postAdviceResponse(tran.getAuthorizingTranProxy(), msg);
   }
   
   /*
    * Notifies a response was received.
    *
    * @throws Exception if this method fails.
    */
   @Override
   protected void notifyResponseReceived(Tran tran) throws Exception
   {
      // don't bubble to the authorizer
   }
   
   /**
    * Notifies the processing of a response.
    */
   protected void notifyAdviceResponseProcessed(TranmgrMsg msg, Tran tran)
      throws Exception
   {
      // capture the state before the queue processes the response
      boolean is_in_state_97 = tran.db.state == 97;
      // Both values are read before responseProcessed, because the queue may change the state and
      // the notifications.
      boolean has_unsent_notifications = tran.hasUnsentControlNodeNotifications();
      
      tran.mem.sfwd_queue.responseProcessed (tran);
      
      // Leftover notifications are sent only if the transaction was in state 97 before the queue
      // handled the response.
      if (is_in_state_97 && has_unsent_notifications)  // send any remaining notifications
      {
         tran.sendControlNodeNotifications();
      }
   }
}
