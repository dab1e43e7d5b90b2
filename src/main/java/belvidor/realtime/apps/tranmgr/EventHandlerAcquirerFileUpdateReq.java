/*
 * Handles an acquirer file update request. It copies the request into the transaction, routes it,
 * and then either authorizes it locally and responds or sends it online to the sink. A decline
 * thrown by any step is recorded, and the source is answered only if its node is known. Other
 * exceptions are not caught here. Repeated requests are answered from the original transaction
 * when the node allows it, or else handed to the inherited duplicate handling.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateTransaction;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIgnoreNodeMsg;

class EventHandlerAcquirerFileUpdateReq extends EventHandlerReqReqMessage {

    @Override
    public void processTran(TranmgrMsg msg, Tran tran) throws Exception {
        try {
            initTraceFlags(msg, tran);
            copyFieldsFromMsgToTran(msg, tran);
            initOtherDbFields(tran);
            completeTranInitialization(tran);
            initSourceNodeInfo(msg, tran);
            selectRoute(tran);
            initSinkNodeInfo(msg, tran);
            validateTrack2(tran);
            initTransmitCounter(tran);
            // attemptLocalAuthorization decides the path. true leads to injectOrRespond, and false
            // leads to injectOrSendOnline.
            if (attemptLocalAuthorization(msg, tran)) {
                injectOrRespond(msg, tran);
            } else {
                injectOrSendOnline(msg, tran);
            }
        } catch (XTmDeclineTran e) {
            // The ignore event is keyed by private field 2, the source node key that
            // copyFieldsFromMsgToTran saves.
            EventRecorder.recordEvent(e);
            EventRecorder.recordEvent(
            new TranmgrIgnoreNodeMsg(
                new AContext[] {
                    new NodeContext(tran.db.source_node),
                    new MessageContext(msg.getMsgType()),
                    new TransactionContext(tran.db),
                    new ExceptionContext(e) },
                new String[] { msg.getPrivField(2) }));

            if (tran.mem.source_node != null) { // if source node not assigned
                                                // *yet* that's ok; it was
                                                // declined because of bad or
                                                // missing source node
                tran.setTraceMsgTypeSource(784);
                sendToSourceNodeOrNotifyAuthorizer(tran, tran.getAcquirerFileUpdateReqRsp());
            }
        }
    }

    /**
     * Copies more than the advice handler does, including POS fields, track 1 and track 2, and
     * record_id. The PIN data and private field 28 go into tran.mem and not tran.db.
     */
    protected void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception {

        tran.db.msg_type = msg.getMsgType();
        tran.db.msg_class = msg.getMsgClass();

        tran.db.pan = msg.getField(2);
        tran.db.gmt_date_time = msg.getField(7);
        tran.db.source_node_sys_trace = msg.getField(11);
        tran.db.time_local = msg.getField(12);
        tran.db.date_local = msg.getField(13);
        tran.db.expiry_date = msg.getField(14);
        tran.db.pos_entry_mode = msg.getField(22);
        tran.db.card_seq_nr = msg.getField(23);
        tran.db.pos_condition_code = msg.getField(25);
        tran.db.pos_pin_capture_code = msg.getField(26);
        tran.db.acquiring_inst = msg.getField(32);
        tran.db.forwarding_inst = msg.getField(33);
        tran.db.track2 = msg.getField(35);
        tran.db.ret_ref_no = msg.getField(37);
        tran.db.rsp_code_rev = msg.getField(39);
        tran.db.service_restriction_code = msg.getField(40);
        tran.db.card_acceptor_term_id = msg.getField(41);
        tran.db.card_acceptor_id_code = msg.getField(42);
        tran.db.card_acceptor_name_loc = msg.getField(43);
        tran.mem.source_node_pin_data = msg.getField(52);
        // The request's reason code is kept in msg_reason_code_req_in, apart from the advice
        // reason code.
        tran.db.msg_reason_code_req_in = msg.getField(56);
        tran.db.source_node_echo_data = msg.getField(59);
        tran.db.file_update_code = msg.getField(91);
        tran.db.receiving_inst = msg.getField(100);
        tran.db.file_update_name = msg.getField(101);
        tran.db.pos_data_code = msg.getField(123);

        tran.db.source_node_key = msg.getPrivField(2);
        tran.db.source_node_retention_data = msg.getPrivField(8);
        tran.db.source_node_additional_data = msg.getPrivField(9);
        tran.db.record_id = msg.getPrivField(21);
        tran.db.structured_data_req = msg.getPrivField(22);

        tran.mem.american_express_cid = msg.getPrivField(28);

        tran.db.extended_response_code_rev = msg.getPrivField(37);
        tran.db.originating_remote_address = msg.getPrivField(41);
        tran.db.track1 = msg.getField(45);
    }

    @Override
    protected void selectRoute(Tran tran) throws Exception {
        // Routes directly with the route manager, without the "00" type and account defaults that
        // the advice handler sets.
        Config.route_mgr.applyRoute(tran);
    }

    @Override
    protected void initTransmitCounter(Tran tran) {
        tran.initTransmitCounterForRequest();
    }

    @Override
    protected TranmgrMsg buildOnlineMsg(Tran tran) throws Exception {
        return tran.getAcquirerFileUpdateReq(true);
    }

    @Override
    protected void respond(Tran tran) throws Exception {
        tran.setTraceMsgTypeSource(784);
        tran.db.state = 99;
        Config.tran_cache.insert(tran);
        sendToSourceNodeOrNotifyAuthorizer(tran, tran.getAcquirerFileUpdateReqRsp());
    }

    @Override
    protected void handleRepeatDuplicate(Node node, Tran orig_tran, TranmgrMsg repeat_msg, XTmDuplicateTran e) throws Exception {
        if (node.respondToDuplicateMessages()) {
            // get the appropriate response message
            TranmgrMsg response_msg = orig_tran.getAcquirerFileUpdateReqRsp();

            // keep the original response code and mark the response as a duplicate
            response_msg.putPrivField(39, response_msg.getField(39));
            response_msg.putField(39, "94");

            // put the duplicates echo data
            response_msg.putField(59, repeat_msg.getField(59));
            // A request duplicate also echoes the repeat's track 2 and track 1 fields, which the
            // advice version does not.
            response_msg.putField(35, repeat_msg.getField(35));
            response_msg.putField(45, repeat_msg.getField(45));
            response_msg.putPrivField(41, repeat_msg.getPrivField(41));
            String key = repeat_msg.getPrivField(2);
            TranmgrDuplicateTransaction event_record = new TranmgrDuplicateTransaction(
            new AContext[] {
                new ApplicationContext(App.getName()),
                new MessageContext(repeat_msg.getMsgType()),
                node.getAsContext(),
                new TransactionContext(orig_tran.db),
                new ExceptionContext(e)
            }, new Object[] { key, repeat_msg });
            event_record.setData(repeat_msg.getBinaryEventData());
            EventRecorder.recordEvent(event_record);

            // send the response
            sendToSourceNodeOrNotifyAuthorizer(orig_tran, response_msg, node);

        } else {
            // Nodes that do not answer duplicates fall back to the inherited request handling.
            super.handleRepeatDuplicate(node, orig_tran, repeat_msg, e);
        }
    }
}
