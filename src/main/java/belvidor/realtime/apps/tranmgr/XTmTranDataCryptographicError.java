/*
 * Reports a cryptographic failure on a transaction data field, with the field name and field
 * number as event parameters. Context is added step by step from the transaction's stored fields
 * and the configured managers: source node, acquirer, card acceptor, terminal, message type and,
 * when one is given, the cause.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTranDataCryptographicError;
import belvidor.realtime.sdk.util.XBelvidor;

// ---------------------------------------------------------------------
// C l a s s e s
// ---------------------------------------------------------------------

public class XTmTranDataCryptographicError extends XBelvidor
{
  /**
   * Same as the four-argument form with no cause, so no exception context is added.
   */
  public XTmTranDataCryptographicError (Tran tran, String field_name, String field_number)
  {
    this (tran, field_name, field_number, null);
  }

  public XTmTranDataCryptographicError (Tran tran, String field_name, String field_number, Throwable cause)
  {
    // --------------------------------------------------
    // Create the event
    // --------------------------------------------------
    AEventRecord event_record = new TranmgrTranDataCryptographicError(new String[] { field_name, field_number });

    // --------------------------------------------------
    // Add context
    // --------------------------------------------------
    if (tran.db.source_node != null)
    {
      event_record.addContext(new SourceNodeContext(tran.db.source_node));
    }

    if (tran.db.acquiring_inst != null)
    {
      // A configured acquirer supplies its own full context; an acquirer ID with no configuration
      // still gets a bare AcquirerContext holding just the ID.
      Acquirer acquirer = Config.acquirer_mgr.get(tran.db.acquiring_inst);
      if (acquirer != null)
      {
        event_record.addContext(acquirer.getAsContext());
      }
      else
      {
        event_record.addContext(new AcquirerContext(tran.db.acquiring_inst));
      }
    }

    // The participant name is looked up once and shared by the card acceptor and terminal context
    // helpers below.
    String participant_name = Config.participant_config_manager.getParticipantName(tran.mem.participant_id);

    if (tran.db.card_acceptor_id_code != null)
    {
      // The lookup uses both the ID code and the participant ID; when nothing matches, the helper
      // below builds the context from the code and the participant name instead.
      CardAcceptor card_acceptor = Config.card_acceptor_mgr.get(tran.db.card_acceptor_id_code, tran.mem.participant_id);
      if (card_acceptor != null)
      {
        event_record.addContext(card_acceptor.getAsContext(tran.db.card_acceptor_id_code));
      }
      else
      {
        CardAcceptorContext.initEventRecordContext(event_record, tran.db.card_acceptor_id_code,
          participant_name);
      }
    }

    TerminalIdContext.initEventRecordContext(event_record, tran.db.card_acceptor_term_id,
      participant_name);

    event_record.addContext(new MessageContext(tran.db.msg_type));

    if (cause != null)
    {
      event_record.addContext(new ExceptionContext(cause));
    }

    super.setEventRecord(event_record);
  }
}
