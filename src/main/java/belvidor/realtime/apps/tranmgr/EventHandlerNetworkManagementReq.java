/*
 * Handles an incoming network management request from a source node. processTran runs a fixed
 * pipeline: it sets trace flags, copies message fields into the transaction, completes
 * initialisation, resolves source node, route and sink node, and prepares the transmit counter.
 * Then either a local answer is sent (sink unavailable or allowed to approve itself) or the
 * request goes online through buildOnlineMsg. The tran object carries all state between these
 * steps, split into persisted db fields and in-memory mem fields. A repeat of an already-known
 * request is answered from the original transaction when the node allows it.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateTransaction;

class EventHandlerNetworkManagementReq extends EventHandlerReqReqMessage
{
    /**
     * The order matters: the sink node is read from tran.mem by initSinkNodeInfo and
     * attemptLocalAuthorization, so selectRoute must run first, and copyFieldsFromMsgToTran must
     * run before routing so the source institution fields are set.
     */
    @Override
    protected void processTran (belvidor.realtime.apps.tranmgr.TranmgrMsg msg, belvidor.realtime.apps.tranmgr.Tran tran) throws java.lang.Exception
    {
        initTraceFlags (msg, tran);
        copyFieldsFromMsgToTran (msg, tran);
        completeTranInitialization (tran);
        initSourceNodeInfo (msg, tran);
        selectRoute (tran);           
        initSinkNodeInfo (msg, tran);
        initTransmitCounter (tran);
           
        if (attemptLocalAuthorization (msg, tran))
        {
            injectOrRespond (msg, tran);
        }
        else
        {
            injectOrSendOnline (msg, tran);
        }
    }
    
    /**
     * Fields are copied by their numeric position in the message, and private fields by their own
     * numbering; a field absent from the message is stored as whatever getField or getPrivField
     * returns for it.
     */
    protected void copyFieldsFromMsgToTran (TranmgrMsg msg, Tran tran) throws Exception
    {
        tran.db.msg_type                  = msg.getMsgType (); 
        tran.db.msg_class                 = msg.getMsgClass (); 
        tran.db.gmt_date_time             = msg.getField (7);
        tran.db.source_node_sys_trace     = msg.getField (11);
        tran.db.time_local                = msg.getField (12);
        tran.db.date_local                = msg.getField (13); 
        tran.db.acquiring_inst            = msg.getField (32);
        tran.db.card_acceptor_term_id     = msg.getField (41);
        tran.db.card_acceptor_id_code     = msg.getField (42);
        // Security info goes to tran.mem rather than tran.db, so it is held only in memory and not
        // written with the other db fields.
        tran.mem.source_node_security_info = msg.getField (53);
        tran.db.source_node_echo_data           = msg.getField (59);  
        tran.db.network_mng_info_code     = msg.getField (70); 
        tran.db.receiving_inst            = msg.getField (100); 
   
        tran.db.source_node_key                = msg.getPrivField (2);
        tran.db.pos_data                  = msg.getPrivField (4);
        tran.db.source_node_retention_data     = msg.getPrivField (8);
        tran.db.source_node_additional_data    = msg.getPrivField (9);
        tran.db.structured_data_req       = msg.getPrivField (22);
        tran.db.originating_remote_address = msg.getPrivField (41); 
    }

    @Override
    protected void initSinkNodeInfo (TranmgrMsg msg, Tran tran) throws Exception     
    {
        // These three sink-node calls run in this order: institution codes are set on the tran
        // before the recon checks and recon entity setup that also read the message.
        tran.mem.sink_node.setTranInstIdCodes (tran);
        tran.mem.sink_node.validateSinkFieldsForRecon (tran, msg);
        tran.mem.sink_node.setReconEntityInfo (tran, msg);

        if (tran.mem.sink_node.shouldSendServerIDInSwitchKey ())
        {
            // The server ID is written into the transaction only for sink nodes that ask for it in
            // the switch key.
            tran.db.server_id = Config.server_id_manager.getServerID ();
        }
    }

    @Override
    protected void initTransmitCounter (Tran tran)
    {
        tran.initTransmitCounterForRequest ();    
    }

    @Override
    protected boolean attemptLocalAuthorization (TranmgrMsg msg, Tran tran) throws Exception
    {
        // if the sink node is not available, respond locally with an unavailable response code
        if (tran.mem.sink_node.isAvailable (tran) == false)
        {
            tran.db.rsp_code_req_rsp = "91"; // inoperative STIP / FI unavailable
            return true;
        }
        else if (tran.mem.sink_node.getAuthCapability() == 2) // sink node approves locally
        {
            tran.db.rsp_code_req_rsp = "00";   // approved
            return true;
        }
        // Returning false sends the request online to the sink node; both true branches have
        // already set the response code the local reply will carry.
        return false;
    }

    @Override
    protected void selectRoute (Tran tran) throws Exception
    {
        // Routing depends on the source institution, which copyFieldsFromMsgToTran has already set
        // from the message.
        Config.route_mgr.applyRoutePerSourceInstitution (tran);
    }

    @Override
    protected TranmgrMsg buildOnlineMsg (Tran tran) throws Exception
    {
        // The true argument is passed through unchanged when building the outgoing online request.
        return tran.getNwrkMngReq (true);
    }     
    
    @Override
    protected void respond (Tran tran) throws Exception
    {
        // 2064 is recorded as the traced source message type for the reply that follows.
        tran.setTraceMsgTypeSource (2064);

        // State is set before the cache insert so the stored record already carries state 99; this
        // path inserts because the locally answered transaction has not been cached here before.
        tran.db.state = 99;
        Config.tran_cache.insert (tran);
        sendToSourceNodeOrNotifyAuthorizer (tran, tran.getNwrkMngReqRsp ());
    }  

    @Override
    protected void handleRepeatDuplicate (
        Node node, 
        Tran orig_tran, 
        TranmgrMsg repeat_msg, 
        XTmDuplicateTran e) throws Exception
    {
        // When the node does not respond to duplicates, the base class decides what to do with the
        // repeat.
        if (node.respondToDuplicateMessages ())
        {
            TranmgrMsg response_msg = orig_tran.getNwrkMngReqRsp ();
            // The original reply's field 39 is first saved into private field 39, so the code the
            // original transaction got still travels with the reply once field 39 is overwritten.
            response_msg.putPrivField (
                39, 
                response_msg.getField (39));
            response_msg.putField (39, "94" /* duplicate transaction */);
            // Echo data and originating remote address are taken from the repeat, not the
            // original, so the reply matches the request that was actually just received.
            response_msg.putField (59, repeat_msg.getField (59));
            response_msg.putPrivField (41, repeat_msg.getPrivField (41));

            // The key is the source node key held in private field 2, recorded with the event to
            // identify the repeat.
            String key = repeat_msg.getPrivField (2);

            TranmgrDuplicateTransaction event_record =                
                new TranmgrDuplicateTransaction(
                    new AContext [] 
                    { 
                        new ApplicationContext (App.getName ()), 
                        new MessageContext (repeat_msg.getMsgType ()), 
                        node.getAsContext (), 
                        new TransactionContext (orig_tran.db), 
                        new ExceptionContext (e) 
                    },
                    new Object [] { key, repeat_msg });
            event_record.setData (repeat_msg.getBinaryEventData ()); // store message in event recorder's table BLOB field
            EventRecorder.recordEvent (event_record);   

            // The reply goes back through the node that sent the repeat, using the original
            // transaction's context.
            sendToSourceNodeOrNotifyAuthorizer (orig_tran, response_msg, node);
        }
        else
        {
            super.handleRepeatDuplicate (node, orig_tran, repeat_msg, e);
        }
    }
}
