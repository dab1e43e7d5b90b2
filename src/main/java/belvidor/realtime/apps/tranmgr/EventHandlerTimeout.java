/*
 * Base for timeout handlers. processTimeout runs the subclass's processTran and then records a
 * transaction-timeout event, catching every Throwable so a failure is recorded rather than thrown
 * to the caller. recordEvent builds the event from the transaction's card acceptor, terminal,
 * source and sink nodes, transaction proxy and message type. It tags the event as declined when
 * the response code is a decline.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTransactionTimeout;
import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.message.bitmap.Iso8583;

/**
 * Encapsulates the processing required upon an asynchronous timeout event.
 */
// package-private
abstract class EventHandlerTimeout extends EventHandler
{
    /**
     * Note: this method does not throw any Exception or Throwable.
     * 
     * @param tran current transaction
     */
    public final void processTimeout (Tran tran)
    {
        try
        {
            // The timeout event is recorded only after processTran succeeds; if processTran
            // throws, only the exception is recorded.
            processTran (tran);
            recordEvent (tran);
        }
        catch (Throwable e)
        {
            EventRecorder.recordEvent (e);
        }
    }

    protected abstract void processTran (Tran tran) throws Exception;

    protected void initTraceFlags (Tran tran)
    {
        tran.mem.clearTraceFlags ();
    }
    
    protected void recordEvent (Tran tran)
    {
        AEventRecord event = new TranmgrTransactionTimeout ();
        // With a null transaction, the event is still recorded, but with no contexts or categories
        // added.
        if (tran != null)
        {
            String participant_name = Config.participant_config_manager.getParticipantName (tran.mem.participant_id);
            CardAcceptor card_acceptor = Config.card_acceptor_mgr.get (tran.db.card_acceptor_id_code, tran.mem.participant_id);
            // A card acceptor found by id code and participant supplies its own context. Otherwise
            // a context is built from the id code and participant name alone.
            if (card_acceptor != null)
            {
                event.addContext (card_acceptor.getAsContext (tran.db.card_acceptor_id_code));
            }
            else
            {
                CardAcceptorContext.initEventRecordContext (event, tran.db.card_acceptor_id_code, participant_name);
            }
            TerminalIdContext.initEventRecordContext (event, tran.db.card_acceptor_term_id, participant_name);
            // Each node context is added only when the event does not already hold a context of
            // that class, so the same kind of context is never added twice.
            if (tran.mem.source_node != null && event.getContext (SourceNodeContext.class) == null)
            {
                event.addContext (tran.mem.source_node.getAsContext ());
            }
            if (tran.mem.sink_node != null && event.getContext (SinkNodeContext.class)==null)
            {
                event.addContext (tran.mem.sink_node.getAsContext ());
            }
            ATranProxy tran_proxy = tran.getTranProxy();
            if (tran_proxy != null)
            {
                event.addContext (new TransactionContext (tran_proxy));
                event.addContext (new MessageContext (tran_proxy.getMsgType ()));
            }
            // The Declined category is added only for a non-null response code that isDecline
            // accepts.
            if (tran.db.getRspCodeReqRsp() != null && Iso8583.RspCode.isDecline (tran.db.getRspCodeReqRsp()))
            {
                event.addCategory(Declined.getInstance());
            }
        }
        EventRecorder.recordEvent (event);
    }
}
