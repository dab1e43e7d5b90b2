/*
 * Routes active-active traffic through a fixed chain of three message handlers. The node-message
 * hooks cover incoming messages, messages going out to source nodes and messages going out to sink
 * nodes. Each hook skips nodes that are not active-active, offers the message to every handler in
 * turn and returns true if any handler claimed it, so the caller stops normal processing.
 * Active-link events from the partner are dispatched by event class to a private method, which
 * picks the handlers whose handled message type matches, has each rebuild a typed message from the
 * raw data and calls the matching callback. Failures are caught rather than propagated and
 * recorded through the event recorder, with node, transaction and message context where available.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.activelink.ActiveLinkEvent;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;

//-----------------------------------------------------------------------------------------------------------------------------------
 /**
  * manages all work relating to active-active
  */
class ActiveActiveManager
{
    /**
     * Every method here consults these handlers in array order, and all of them run, so a handler
     * that claims a message cannot stop later handlers from seeing it. The array belongs to this
     * manager instance and is never replaced.
     */
    private AActiveActiveMsgHandler []aa_msg_handlers = new AActiveActiveMsgHandler[] { 
                                                                                        new ActiveActiveLinkedMsgHandler (), 
                                                                                        new ActiveActiveIssuerFileUpdateAdviceHandler (),
                                                                                        new ActiveActiveBatchCutoverHandler() 
                                                                                    };
//-----------------------------------------------------------------------------------------------------------------------------------
    /** 
     * Is a chance to manipulate incoming messages to and from a node. If this method returns false then the message is sent on for
     * further processing i.e. no special processing required
     * 
     * @param node      The node from which the message originated.  
     * @param msg       The incoming message.
     *
     * @return true     if the message has been processed and processing of the message is now complete, otherwise false. 
     */
    public boolean processIncomingNodeMsg (Node node, TranmgrMsg msg)
    {
        // Becomes true if any handler returns true and is never reset, so handler results false,
        // true, false give true.
        boolean diverted = false;
        
        // Messages of nodes that are not active-active bypass the handlers completely and continue
        // to normal processing.
        if (!node.isActiveActive ()) { return false; }
        
        // If a handler throws, the handlers after it are skipped. The throwable is recorded with
        // node and message but no transaction, and the method still returns whatever diverted held
        // before the throw.
        try
        {
            if (node instanceof SourceNode)
            {
                SourceNode source_node = (SourceNode) node;
 
                for (int i = 0; i < aa_msg_handlers.length; i++)
                {
                    if (aa_msg_handlers[i].processIncomingSourceNodeMsg (source_node, msg))
                    {
                        diverted = true;
                    }
                }
            }
            else // sink node
            {
                SinkNode sink_node = (SinkNode) node;

                for (int i = 0; i < aa_msg_handlers.length; i++)
                {
                    if (aa_msg_handlers[i].processIncomingSinkNodeMsg (sink_node, msg))
                    {
                        diverted = true;
                    }
                }       
            }
        }
        catch (Throwable e)
        {
            //  bug in special processing logic! (hopefully)
            recordNodeMsgProcessingException (node, null, msg, e);
        }
        
        return diverted;
    }
//-----------------------------------------------------------------------------------------------------------------------------------
    /** 
     * is a chance to manipulate outgoing messages to source nodes. If this method returns false then the message is sent on for
     * further processing i.e. no special processing required
     *
     * @param source_node   The source node to which the message is being sent.
     * @param tran          The transaction in which the message is being sent.
     * @param msg           The message being sent.
     *
     * @return true         if the message has been processed and processing of the message is now complete, otherwise false. 
     */
    public boolean processOutgoingSourceNodeMsg (SourceNode source_node, Tran tran, TranmgrMsg msg)
    {
        // Same accumulation as for incoming messages: true if at least one handler claimed the
        // outgoing message.
        boolean diverted = false;
        
        // The source node's own active-active flag decides; a non-active-active node sends its
        // message unchanged.
        if (!source_node.isActiveActive ()) { return false; }
        
        // A throw stops the loop and is recorded together with the transaction. A handler that
        // diverted before the throw keeps the result true.
        try
        {
            for (int i = 0; i < aa_msg_handlers.length; i++)
            {
                if (aa_msg_handlers[i].processOutgoingSourceNodeMsg (source_node, tran, msg))
                {
                    diverted = true;
                }
            }
        }
        catch (Throwable e)
        {
            //  bug in special processing logic! (hopefully)
            recordNodeMsgProcessingException (source_node, tran, msg, e);
        }
        
        return diverted;
    }
//-----------------------------------------------------------------------------------------------------------------------------------
    /** 
     * is a chance to manipulate outgoing messages to sink nodes. If this method returns false then the message is sent on for
     * further processing i.e. no special processing required
     *
     * @param sink_node     The sink node to which the message is being sent.
     * @param tran          The transaction in which the message is being sent.
     * @param msg           The message being sent.
     *
     * @return true         if the message has been processed and processing of the message is now complete, otherwise false. 
     */
    public boolean processOutgoingSinkNodeMsg (SinkNode sink_node, Tran tran, TranmgrMsg msg)
    {
        boolean diverted = false;
        
        // Sink-side counterpart of the source check: non-active-active sinks skip all handlers.
        if (!sink_node.isActiveActive ()) { return false; }
        
        // Error handling matches the source path: the loop stops at the first throw, and the
        // transaction, node and message are recorded.
        try
        {
            for (int i = 0; i < aa_msg_handlers.length; i++)
            {
                if (aa_msg_handlers[i].processOutgoingSinkNodeMsg (sink_node, tran, msg))
                {
                    diverted = true;
                }
            }
        }
        catch (Throwable e)
        {
            //  bug in special processing logic! (hopefully)
            recordNodeMsgProcessingException (sink_node, tran, msg, e);
        }
        
        return diverted;
    }
//-----------------------------------------------------------------------------------------------------------------------------------
    public void processActiveLinkEvent (ActiveLinkEvent active_link_event)
    {
        // Any throwable from the dispatch or from a handler is caught and recorded below, so the
        // active link's caller never sees it.
        try
        {
            // The event classes are tested in this else-if order, so only the first match runs; an
            // event of any other class is silently ignored.
            if (active_link_event instanceof ActiveLinkEvent.OnlineRequestMessage)
            {
                processActiveActiveOnlineMsgFromPartner ((ActiveLinkEvent.OnlineRequestMessage) active_link_event);
            }
            else if (active_link_event instanceof ActiveLinkEvent.OnlineResponseMessage)
            {
                processActiveActiveOnlineRspFromPartner ((ActiveLinkEvent.OnlineResponseMessage) active_link_event);
            }
            else if (active_link_event instanceof ActiveLinkEvent.OnlineRequestTimeout)
            {
                processActiveActiveOnlineMsgToPartnerTimeout ((ActiveLinkEvent.OnlineRequestTimeout) active_link_event);
            }
            else if (active_link_event instanceof ActiveLinkEvent.StoreAndForwardResponse)
            {
                ActiveLinkEvent.StoreAndForwardResponse saf_rsp_event = (ActiveLinkEvent.StoreAndForwardResponse) active_link_event;
             
                processActiveActiveSafRspFromPartner (saf_rsp_event);
            }
            else if (active_link_event instanceof ActiveLinkEvent.StoreAndForwardMessage)
            {
                ActiveLinkEvent.StoreAndForwardMessage saf_msg_event = (ActiveLinkEvent.StoreAndForwardMessage) active_link_event;

                processActiveActiveSafMsgFromPartner (saf_msg_event);
                
                // The acknowledgement runs only after processing returns normally. If processing
                // throws, the catch skips this line and the message is not acknowledged here.
                saf_msg_event.getAcknowledgeAction().performAction ();
            }
            else if (active_link_event instanceof ActiveLinkEvent.StoreAndForwardMessageAborted)
            {
                processActiveActiveSafMsgToPartnerAbort ((ActiveLinkEvent.StoreAndForwardMessageAborted) active_link_event);
            }
            else if (active_link_event instanceof ActiveLinkEvent.StoreAndForwardMessageLocalRedirect)
            {
                processActiveActiveSafMsgLocalRedirect ((ActiveLinkEvent.StoreAndForwardMessageLocalRedirect) active_link_event);
            } 
        }
        catch (Throwable e)
        {
            EventRecorder.recordEvent (e);
        }
    }
//-----------------------------------------------------------------------------------------------------------------------------------
    private void processActiveActiveOnlineMsgFromPartner (ActiveLinkEvent.OnlineRequestMessage event)
     throws Exception
    {
        // The generic message is used only for its type; each matching handler builds its own
        // typed message from the raw link data.
        ActiveActiveMessage aa_msg = event.getLinkMessage ();
        int aa_msg_type = aa_msg.getMsgType ();
        
        for (int i = 0; i < aa_msg_handlers.length; i++)
        {
            // More than one handler may match a type. The message rebuilt by one handler is then
            // passed as the template to the next, while the compared type stays the original one.
            if (aa_msg_handlers[i].getHandledMsgType () == aa_msg_type)
            {
                aa_msg = aa_msg_handlers[i].newActiveActiveMsgFromPartner (event.getLinkMessageData (), aa_msg);
                aa_msg_handlers[i].processActiveActiveOnlineMsgFromPartner (aa_msg);
            }
        }
    }
//-----------------------------------------------------------------------------------------------------------------------------------
    private void processActiveActiveOnlineRspFromPartner (ActiveLinkEvent.OnlineResponseMessage event)
     throws Exception
    {
        // A response is matched to handlers by type in the same way as a request, then passed to
        // the response callback.
        ActiveActiveMessage aa_msg = event.getLinkMessage ();
        int aa_msg_type = aa_msg.getMsgType ();
        
        for (int i = 0; i < aa_msg_handlers.length; i++)
        {
            if (aa_msg_handlers[i].getHandledMsgType () == aa_msg_type)
            {
                aa_msg = aa_msg_handlers[i].newActiveActiveMsgFromPartner (event.getLinkMessageData (), aa_msg);
                aa_msg_handlers[i].processActiveActiveOnlineRspFromPartner (aa_msg);
            }
        }
    }
//-----------------------------------------------------------------------------------------------------------------------------------
    private void processActiveActiveOnlineMsgToPartnerTimeout (ActiveLinkEvent.OnlineRequestTimeout event)
     throws Exception
    {
        // A timeout carries the request this side originally sent and that request's data, which
        // handlers rebuild exactly as they rebuild received messages.
        ActiveActiveMessage aa_msg = event.getOriginalMessage ();
        int aa_msg_type = aa_msg.getMsgType ();
        
        for (int i = 0; i < aa_msg_handlers.length; i++)
        {
            if (aa_msg_handlers[i].getHandledMsgType () == aa_msg_type)
            {
                aa_msg = aa_msg_handlers[i].newActiveActiveMsgFromPartner (event.getOriginalMessageData (), aa_msg);
                aa_msg_handlers[i].processActiveActiveOnlineMsgToPartnerTimeout (aa_msg);
            }
        }
    }
//-----------------------------------------------------------------------------------------------------------------------------------
    private void processActiveActiveSafMsgFromPartner (ActiveLinkEvent.StoreAndForwardMessage event)
     throws Exception
    {
        // Store-and-forward messages are rebuilt and handled here; the caller sends the
        // acknowledgement only after this returns.
        ActiveActiveMessage aa_msg = event.getLinkMessage ();
        int aa_msg_type = aa_msg.getMsgType ();
        
        for (int i = 0; i < aa_msg_handlers.length; i++)
        {
            if (aa_msg_handlers[i].getHandledMsgType () == aa_msg_type)
            {
                aa_msg = aa_msg_handlers[i].newActiveActiveMsgFromPartner (event.getLinkMessageData (), aa_msg);
                aa_msg_handlers[i].processActiveActiveSafMsgFromPartner (aa_msg);
            }
        }
    }
//-----------------------------------------------------------------------------------------------------------------------------------
    private void processActiveActiveSafRspFromPartner (ActiveLinkEvent.StoreAndForwardResponse event)
     throws Exception
    {
        // A store-and-forward response goes through the same type matching and rebuild before its
        // callback.
        ActiveActiveMessage aa_msg = event.getLinkMessage ();
        int aa_msg_type = aa_msg.getMsgType ();
        
        for (int i = 0; i < aa_msg_handlers.length; i++)
        {
            if (aa_msg_handlers[i].getHandledMsgType () == aa_msg_type)
            {
                aa_msg = aa_msg_handlers[i].newActiveActiveMsgFromPartner (event.getLinkMessageData (), aa_msg);
                aa_msg_handlers[i].processActiveActiveSafRspFromPartner (aa_msg);
            }
        }
    }
//-----------------------------------------------------------------------------------------------------------------------------------
    private void processActiveActiveSafMsgToPartnerAbort (ActiveLinkEvent.StoreAndForwardMessageAborted event)
     throws Exception
    {
        // An abort refers to a store-and-forward message this side sent, so the original message
        // and data are used, as with timeouts.
        ActiveActiveMessage aa_msg = event.getOriginalMessage ();
        int aa_msg_type = aa_msg.getMsgType ();
        
        for (int i = 0; i < aa_msg_handlers.length; i++)
        {
            if (aa_msg_handlers[i].getHandledMsgType () == aa_msg_type)
            {
                aa_msg = aa_msg_handlers[i].newActiveActiveMsgFromPartner (event.getOriginalMessageData (), aa_msg);
                aa_msg_handlers[i].processActiveActiveSafMsgToPartnerAbort (aa_msg);
            }
        }
    }
//-----------------------------------------------------------------------------------------------------------------------------------
    private void processActiveActiveSafMsgLocalRedirect (ActiveLinkEvent.StoreAndForwardMessageLocalRedirect event)
     throws Exception
    {
        // Without an active link the fallback state change below cannot be made, so the event is
        // dropped before any handler sees it.
        if (TransactionManager.getActiveLink () == null) { return; }

        boolean diverted = false;
        ActiveActiveMessage aa_msg = event.getLinkMessage ();
        int aa_msg_type = aa_msg.getMsgType ();
        
        for (int i = 0; i < aa_msg_handlers.length; i++)
        {
            if (aa_msg_handlers[i].getHandledMsgType () == aa_msg_type)
            {
                aa_msg = aa_msg_handlers[i].newActiveActiveMsgFromPartner (event.getLinkMessageData (), aa_msg);
                // A handler that returns true takes over the redirect. If no handler matches the
                // type, or every matching handler returns false, diverted stays false.
                if (aa_msg_handlers[i].processActiveActiveSafMsgLocalRedirect (aa_msg))
                {
                    diverted = true;
                }
            }
        }
        
        // no handler took the message, so fall back to the default state
        if (!diverted)
        {
            // The fallback moves the message, identified by its message number and field 7, to
            // state 51. Here aa_msg is the last matching handler's rebuilt message, or the event's
            // own message if no handler matched.
            TransactionManager.getActiveLink ().moveToNewState (aa_msg.getMessageNr (), 
                                                                aa_msg.getField (7),
                                                                51);
        }
    }
//-----------------------------------------------------------------------------------------------------------------------------------
    static void recordNodeMsgProcessingException (Node node, Tran tran, TranmgrMsg msg, Throwable e)
    {
        // Any of node, tran and msg may be null; the incoming path passes a null tran. Each
        // context below is added only when its argument is non-null and the record has no context
        // of that class yet, so an existing one is never overwritten.
        AEventRecord event_record = EventRecorder.constructEventRecord (e);
        
        if (msg != null && event_record.getContext (MessageContext.class) == null)
        {
            event_record.addContext (new MessageContext (msg.getMsgType ()));
        }
        
        if (tran != null && event_record.getContext (TransactionContext.class) == null)
        {
            // The transaction context is built from the transaction's db field.
            event_record.addContext (new TransactionContext (tran.db));
        }
        
        if (node != null && event_record.getContext (NodeContext.class) == null)
        {
            event_record.addContext (node.getAsContext ());
        }
        
        // The message's binary data is attached only when the record carries no data of its own
        // and a message was given.
        if (event_record.getData () == null && msg != null)
        {
            event_record.setData (msg.getBinaryEventData ());
        }
        
        // Recording happens after all enrichment, so the stored record includes every context
        // added above.
        EventRecorder.recordEvent (event_record);
    }
}
