/*
 * Builds a warning event for a PAN that could not be encrypted, attaching as many contexts as the
 * transaction record allows. The PAN and the message type are always added. Source node, acquirer
 * and card acceptor contexts are added only when their fields are set, and an exception context
 * only when a cause is given. Configuration managers supply the richer contexts, and plain ones
 * are used when a lookup finds nothing.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrPanEncryptionError;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Inability to render as PAN warning event
 */
public class XTmPanEncryptionError extends XBelvidor
{
   /**
    * Creates a new instance of <code>XTmPanEncryptionError</code>.
    * @param tran The tran
    */
   public XTmPanEncryptionError (Tran tran)
   {
      // Delegates with a null cause, so no exception context is added.
      this (tran, null);
   }
   
   /**
    * Creates a new instance of <code>XTmPanEncryptionError</code>.
    * @param tran the tran
    * @param cause the cause of the failure
    */
   public XTmPanEncryptionError (Tran tran, Throwable cause)
   {
      AEventRecord event = new TranmgrPanEncryptionError ();

      event.addContext (new PanContext (tran.db.pan));

      if (tran.db.source_node != null)
      {
         event.addContext (new SourceNodeContext (tran.db.source_node));
      }
      
      if (tran.db.acquiring_inst != null)
      {
         // A configured acquirer supplies its own context; an unknown institution id still gets a
         // bare AcquirerContext, so the id stays in the event.
         Acquirer acquirer = Config.acquirer_mgr.get (tran.db.acquiring_inst);
         if (acquirer != null)
         {
            event.addContext (acquirer.getAsContext ());
         }
         else
         {
            event.addContext (new AcquirerContext (tran.db.acquiring_inst));
         }
      }
     
      // The participant name is looked up once and shared by the card acceptor fallback and the
      // terminal id context.
      String participant_name = Config.participant_config_manager.getParticipantName (tran.mem.participant_id);

      // add card acceptor id code context if known ...
      if (tran.db.card_acceptor_id_code != null)
      {
         // Card acceptors are looked up by id code within the transaction's participant.
         CardAcceptor card_acceptor = Config.card_acceptor_mgr.get (tran.db.card_acceptor_id_code, tran.mem.participant_id);

         if (card_acceptor != null)
         {
            event.addContext (card_acceptor.getAsContext (tran.db.card_acceptor_id_code));
         }
         else
         {
            CardAcceptorContext.initEventRecordContext (event, tran.db.card_acceptor_id_code, participant_name);
         }
      }
      
      TerminalIdContext.initEventRecordContext (event, tran.db.card_acceptor_term_id, participant_name);
      
      event.addContext (new MessageContext (tran.db.msg_type));
      
      if (cause != null)
      {
         event.addContext (new ExceptionContext (cause));
      }
      super.setEventRecord (event);
   }
}
