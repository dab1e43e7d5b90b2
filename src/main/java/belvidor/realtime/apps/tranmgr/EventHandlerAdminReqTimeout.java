package belvidor.realtime.apps.tranmgr;

import java.util.List;

import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;

/**
 * Event handler for timeout of an admin request.
 */
class EventHandlerAdminReqTimeout extends EventHandlerTimeout
{
   /**
    * Processes the transaction associated with the message.
    *
    * @param   tran     corresponding {@link Tran}.
    * @exception    Exception     thrown by derived methods.
    */
   protected void processTran (Tran tran) throws Exception
   {
      // Trace flags are set up first so every later step of the timeout handling can be traced.
      initTraceFlags (tran);
      initTran (tran);
      updateReconEntityInfo (tran);
      performTimeoutAuthorization (tran);
      respond (tran);
   }

   /**
    * Returns true if an advice to the sink node is required.
    */
   private boolean isAdviceRequired (Tran tran) throws Exception
   {
      if (tran.wasStandinDone())
      {
         if (Iso8583.RspCode.isApprove (tran.db.rsp_code_req_rsp))
            return true;
         if (tran.mem.sink_node.shouldAdviseDeclinedOrZeroValueTrans())
            return true;
         if (tran.isPinFailure() && tran.mem.sink_node.shouldNotifyPinFailure())
            return true;
      }
      return false;
   }

   /**
    * Performs node specific transaction initialization.
    * @param tran Transaction that is being processed.
    */
   protected void initTran (Tran tran)
   {
      // These values mark the transaction as stood in after a timeout; the numeric codes are
      // written as the shown code sets them.
      tran.db.stand_in     = 3;
      tran.db.auth_reason  = "3";
      tran.db.auth_type    = "1";
   }

   /**
    * Perform authorization of a timed out request.
    * @param tran Transaction that is being processed.
    */
   protected void performTimeoutAuthorization (Tran tran) throws Exception
   {
      // If the acquiring card is known and requires it, check the card
      // expiry date.
      //
      if (tran.mem.acq_card != null && tran.mem.acq_card.shouldCheckCardExpiryDateOfflineStandin())
         CardParms.checkCardExpiry (tran);

      // Do acquiring node offline standin (if sink node authorization timed out).
      //
      tran.mem.authorizer.authorizeRequestTimeout (tran.getAuthorizingTranProxy());
   }

   /**
    * Updates the reconciliation entity information.
    * @param tran Transaction that is being processed.
    */
   protected void updateReconEntityInfo (Tran tran) throws Exception
   {
      // Both nodes get a chance to update the reconciliation entity with no message, since no
      // response arrived from the sink node.
      tran.mem.sink_node.updateReconEntityInfo (tran, null);
      tran.mem.source_node.updateReconEntityInfo (tran, null);
   }

   /**
    * Sends the response (or an advice if necessary).
    * @param tran Transaction that is being processed.
    */
   protected void respond (Tran tran) throws Exception
   {
      // The trace source message type is set before verification results are reset and the
      // response is built.
      tran.setTraceMsgTypeSource (1552);
      tran.initCardAndAddressVerificationResults();
      if (isAdviceRequired (tran)) 
      {
         // initialize control node notifications
         List<SinkNode> control_nodes = tran.getControlNodesToBeNotified();
         if(control_nodes != null)
         {
            tran.indicateControlNodeNotifications (control_nodes);
         }
         
         // The original data elements are built from the request system trace, so this must happen
         // before setAdvSysTrace replaces the trace used for the advice.
         OriginalDataElements data = new OriginalDataElements (
            tran.db.msg_type, 
            tran.db.sink_node_req_sys_trace,
            tran.db.gmt_date_time,
            tran.db.sink_node_acquiring_inst, 
            tran.db.sink_node_forwarding_inst);
         tran.db.sink_node_original_data  = data.toString();
         // set the advice system trace only after the original data elements
         // have been built from the request system trace above.
         tran.db.state     = 5;
         tran.mem.sink_node.setAdvSysTrace (tran);

         // send early control node notifications if required
         if(tran.shouldSendEarlyControlNodeNotifications())
            tran.sendEarlyControlNodeNotifications();

         // The queue takes over delivery of the advice; the transaction is not updated in the
         // cache here.
         tran.mem.sfwd_queue.append (tran);
      }
      else     // No advice necessary.
      {
         // State 99 with a cache update closes the transaction when no advice follows.
         tran.db.state  = 99;
         Config.tran_cache.update (tran);
      }
      // The source node always gets a response, whether or not an advice was queued.
      sendToSourceNodeOrNotifyAuthorizer (tran, tran.getAdminReqRsp());
   }
}
