/*
 * Handles an acquirer file update advice from a source node, and answers repeats of one.
 * processTran fills the transaction record from the message and routes it. postAdvice then
 * validates the file update and passes it to the authorizer, leaving the outcome in
 * rsp_code_req_rsp. respond reads that code to pick the transaction state, queue or notify sink
 * and control nodes, and answer the source. A hotcard notification runs only after that answer has
 * been sent. postAdvice traps every exception, so respond always runs and the source always gets a
 * response.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.List;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateReq;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateTransaction;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIgnoreNodeMsg;
import belvidor.realtime.sdk.message.bitmap.Iso8583;

class EventHandlerAcquirerFileUpdateAdvice extends EventHandlerAdvReqMessage {
    /**
     * The steps run in order because each one fills fields that later steps read. For example,
     * selectRoute needs the copied message fields, and initSinkNodeInfo needs the route that
     * selectRoute picks.
     */
    @Override
    protected void processTran(TranmgrMsg msg, Tran tran) throws Exception {
        initTraceFlags(msg, tran);
        copyFieldsFromMsgToTran(msg, tran);
        initOtherDbFields(tran);
        completeTranInitialization(tran);
        initSourceNodeInfo(msg, tran);
        selectRoute(tran);
        initSinkNodeInfo(msg, tran);
        validateTrack2(tran);
        initTransmitCounter(tran);
        postAdvice(msg, tran);
        respond(tran);
        injectIfNecessary(msg, tran);
    }

    /**
     * Copies the ISO 8583 fields and private fields of the advice into tran.db. Fields that are
     * absent are taken as whatever getField returns for them.
     */
    protected void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception {
        tran.db.msg_type = msg.getMsgType();
        tran.db.msg_class = msg.getMsgClass();
        tran.db.pan = msg.getField(2);
        tran.db.gmt_date_time = msg.getField(7);
        tran.db.source_node_sys_trace = msg.getField(11);
        // The sink advice trace starts out as the source's own trace number.
        tran.db.sink_node_adv_sys_trace = tran.db.source_node_sys_trace;
        tran.db.time_local = msg.getField(12);
        tran.db.date_local = msg.getField(13);
        tran.db.expiry_date = msg.getField(14);
        tran.db.card_seq_nr = msg.getField(23);
        tran.db.acquiring_inst = msg.getField(32);
        tran.db.forwarding_inst = msg.getField(33);
        tran.db.ret_ref_no = msg.getField(37);
        tran.db.rsp_code_rev = msg.getField(39);
        tran.db.card_acceptor_term_id = msg.getField(41);
        tran.db.card_acceptor_id_code = msg.getField(42);
        tran.db.card_acceptor_name_loc = msg.getField(43);
        tran.db.msg_reason_code_adv = msg.getField(56);
        tran.db.source_node_echo_data = msg.getField(59);
        tran.db.file_update_code = msg.getField(91);
        tran.db.receiving_inst = msg.getField(100);
        tran.db.file_update_name = msg.getField(101);
        tran.db.source_node_key = msg.getPrivField(2);
        tran.db.source_node_retention_data = msg.getPrivField(8);
        tran.db.source_node_additional_data = msg.getPrivField(9);
        tran.db.structured_data_req = msg.getPrivField(22);
        tran.db.extended_response_code_rev = msg.getPrivField(37);
        tran.db.originating_remote_address = msg.getPrivField(41);

        // The sink side is given the same acquiring institution that the source sent.
        tran.db.sink_node_acquiring_inst = tran.db.acquiring_inst;
    }

    /**
     * An advice carries no transaction type or account fields here, so all three are fixed to "00"
     * before the inherited routing reads them.
     */
    @Override
    protected void selectRoute(Tran tran) throws Exception {
        tran.db.tran_type = "00";
        tran.db.from_account = "00";
        tran.db.to_account = "00";
        super.selectRoute(tran);
    }
    
    /**
     * Catches every exception so that respond always has a response code to act on. A decline
     * records two events, the exception's own record and an ignore-message event keyed by private
     * field 2, and keeps the decline's code. Any other exception is recorded and sets the code to
     * "29".
     */
    protected void postAdvice(TranmgrMsg msg, Tran tran) throws Exception {
        try {
            performLocalProcessing(msg, tran);
        } catch (XTmDeclineTran xtmdt) {
            EventRecorder.recordEvent(xtmdt.getEventRecord());
            EventRecorder.recordEvent(new TranmgrIgnoreNodeMsg(
                new AContext[]{
                    tran.mem.sink_node.getAsContext(),
                    new MessageContext(msg.getMsgType()),
                    new TransactionContext(tran.db)}, 
                new String[]{msg.getPrivField(2)}));
            tran.db.rsp_code_req_rsp = xtmdt.getRspCode();
        } catch (Exception e) {
            EventRecorder.recordEvent(e);
            tran.db.rsp_code_req_rsp = "29";
        }
    }

    protected void respond(Tran tran) throws Exception {
        // Approved hotcard updates get a notification
        HotcardNotification hc = null;
        // hc stays null unless the advice was approved and is a hotcard update. Every later
        // hotcard step tests hc.
        if (Iso8583.RspCode.isApprove(tran.db.rsp_code_req_rsp) && tran.isHotcardUpdate()) {
            hc = new HotcardNotification(tran);
        } 
        
        // For hotcard updates, the hold response and file update codes override those of the request
        if (hc != null && "HOTCARDS".equals(tran.db.file_update_name)) {
            tran.db.rsp_code_rev = hc.getHoldResponseCode();
            tran.db.file_update_code = hc.getFileUpdateCode();
        }

        // Uses tran.msg, which is the stored request, for the source node's recon entity update.
        tran.mem.source_node.updateReconEntityInfo(tran, tran.msg);

        tran.setTraceMsgTypeSource(816);
        // On approval, control nodes are flagged first, and three paths follow. If a sink advice
        // is required, the state becomes 5 and the transaction goes onto sfwd_queue. Otherwise, if
        // notifications are flagged, the state becomes 97 and they are sent. Otherwise the state
        // becomes 99 and the transaction is cached.
        if (Iso8583.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {
            List<SinkNode> control_nodes = tran.getControlNodesToBeNotified();
            if (control_nodes != null) {
                tran.indicateControlNodeNotifications(control_nodes);
            }
            
            if (isAdviceRequired(tran)) {
                tran.db.state = 5;
                tran.mem.sink_node.setAdvSysTrace(tran);
                if (tran.shouldSendEarlyControlNodeNotifications()) {
                    tran.sendEarlyControlNodeNotifications();
                }
                tran.mem.sfwd_queue.append(tran);
            } else if (tran.isControlNodeNotificationsIndicated()) {
                tran.db.state = 97;
                tran.sendControlNodeNotifications();
            } else {
                tran.db.state = 99;
                Config.tran_cache.insert(tran);
            }
        } else {
            // A declined advice skips the sink node and the control nodes completely.
            tran.db.state = 99;
            Config.tran_cache.insert(tran);
        }
        sendToSourceNodeOrNotifyAuthorizer(tran, tran.getAcquirerFileUpdateAdvRsp());

        // The notification runs after the response has been sent. Its failure is only recorded, so
        // it cannot change or block the reply.
        if (Iso8583.RspCode.isApprove(tran.db.rsp_code_req_rsp) && hc != null) {
            try {
                hc.performNotification(tran.db.source_node);
            } catch (Exception e) {
                EventRecorder.recordEvent(e);
            }
        }
    }

    @Override
    protected EventHandlerRequestMessage.ProcessingExceptionHandler getProcessingExceptionHandler() {
        return new EventHandlerAcquirerFileUpdateAdvice.ProcessingExceptionHandler();
    }

    /**
     * Builds exception-path responses as file update advice responses, and never sends a sink
     * advice for a declined request.
     */
    class ProcessingExceptionHandler extends EventHandlerAdvReqMessage.ProcessingExceptionHandler {
        @Override
        protected TranmgrMsg getRspMsg(Tran tran) throws Exception {
            return tran.getAcquirerFileUpdateAdvRsp();
        }
        
        @Override
        protected boolean isSinkNodeAdviceRequiredForDeclinedReq(Tran tran) throws Exception {
            // FileUpdate requests should never send an advice to the sink node
            return false;
        }
    }

    /**
     * If the node answers duplicates, the original response is re-sent, marked as a duplicate and
     * echoing the repeat's data. If not, a duplicate-request event is recorded and nothing is
     * sent.
     */
    @Override
    protected void handleRepeatDuplicate(Node node, Tran orig_tran, TranmgrMsg repeat_msg, XTmDuplicateTran e) throws Exception {
        if (node.respondToDuplicateMessages()) {
            // get the appropriate response message
            TranmgrMsg response_msg = orig_tran.getAcquirerFileUpdateAdvRsp();

            // keep the original response code and mark the response as a duplicate
            response_msg.putPrivField(39, response_msg.getField(39));
            // This must come after the copy into private field 39, or the code saved there would
            // be "94" and not the original.
            response_msg.putField(39, "94");

            // put the duplicates echo data
            response_msg.putField(59, repeat_msg.getField(59));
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
            // Only the event is recorded here, so the source gets no reply to the repeat.
            String key = repeat_msg.getPrivField(2);                              
            TranmgrDuplicateReq event_record = new TranmgrDuplicateReq(
                    new AContext[] {
                        new ApplicationContext(App.getName()),
                        new MessageContext(repeat_msg.getMsgType()),
                        node.getAsContext(),
                        new TransactionContext(orig_tran.db),
                        new ExceptionContext(e)
                    }, new Object[] { key, repeat_msg });
            event_record.setData(repeat_msg.getBinaryEventData());
            EventRecorder.recordEvent(event_record);
        }
    }

    @Override
    protected TranmgrMsg getRepeatDuplicateRspMsg(Tran tran) throws Exception {
        return tran.getAcquirerFileUpdateAdvRsp();
    }
    
    /**
     * Returns false only when auth capability is 2 and the sink does not want notifications for
     * full authorizations. For example, capability 2 with notify set returns true, and capability
     * 1 returns true.
     */
    private boolean isAdviceRequired(Tran tran) throws Exception {
        if (tran.mem.sink_node.getAuthCapability() == 2 
        && !tran.mem.sink_node.shouldNotifyForFullAuth()) {
            return false;
        }
        return true;
    }
    
    /**
     * Each early return leaves a decline code in place: "40" when the source node may not send
     * file updates, and "24" for a file name other than HOTCARDS or CARD_MANAGEMENT. Only those
     * two names reach the authorizer.
     */
    private void performLocalProcessing(TranmgrMsg msg, Tran tran) throws Exception {
        if (!tran.mem.source_node.allowFileUpdates()) {
            tran.db.rsp_code_req_rsp = "40";
            return;
        }

        if (!tran.db.file_update_name.equals("HOTCARDS")
        &&  !tran.db.file_update_name.equals("CARD_MANAGEMENT")) {
            tran.db.rsp_code_req_rsp = "24";
            return;
        }
        tran.mem.authorizer.postAdvice(tran.getAuthorizingTranProxy(), msg);
    }
}
