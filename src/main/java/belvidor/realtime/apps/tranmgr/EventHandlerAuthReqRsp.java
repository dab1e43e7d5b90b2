/*
 * Handles a sink node's response to an authorization request: a tran with message class 2 is
 * passed whole to the transaction request/response handler, and any other tran is filled from the
 * response, completed, converted between currencies, then posted and answered to the source.
 * processTran runs its steps in a fixed order, ending in postAndRespond, which may instead hand
 * the tran to external post-auth risk analysis and return without posting or responding. A
 * response that arrives after the timeout is handled by processLateResponse: it updates the tran,
 * may create an actual reversal, and records the response as ignored.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.SQLException;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIgnoreResponseMsg;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIgnoredLateResponseSentRev;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.XSoftwareFailure;

class EventHandlerAuthReqRsp extends EventHandlerReqRspMessage {

    /**
     * Online-auth handler created per instance; it performs both currency conversions and the
     * processing just before a response is sent.
     */
    private EventHandlerOnline                  event_handler_online;
    private EventHandlerTranReqRsp              event_handler_tran_req_rsp;
    /**
     * Used only by processLateResponse, to turn a late response into an actual reversal toward the
     * sink node.
     */
    private ConceptualTimeoutReversalHandler    conceptual_timeout_rev_handler;

    EventHandlerAuthReqRsp(EventHandlerTranReqRsp event_handler_tran_req_rsp) {
        this.event_handler_online = new EventHandlerOnlineAuth();
        this.event_handler_tran_req_rsp = event_handler_tran_req_rsp;
        this.conceptual_timeout_rev_handler = new ConceptualTimeoutReversalHandler();
    }

    protected void processTran(TranmgrMsg msg, Tran tran) throws Exception {

        // Message class 2 trans skip every step below, including posting and responding from this
        // class.
        if (tran.db.msg_class == 2)
        {
			this.event_handler_tran_req_rsp.processTran(msg, tran);
			return;
        }

        initTraceFlags(msg, tran);

        copyFieldsFromMsgToTran(msg, tran);

        completeTranInitialization(tran);

        setDCCResponseData(tran);
        
        updateReconEntityInfo(msg, tran);

        // Only a response that marks the sink node unavailable gets the extra handling; processing
        // then continues with the same steps as any other response.
        if (isSinkNodeUnavailableMsg(msg, tran))
        {
            handleSinkNodeUnavailableMsg(msg, tran);
        }

        // Amounts are first converted from the sink's currency and only then to the source's, both
        // through the online-auth handler.
        convertCurrencyFromSink(msg, tran);

        convertCurrencyToSource(tran);

        postAndRespond(msg, tran);
    }

    protected void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e) {

        // Only a decline leads to a response here; any other exception gets no reply from this
        // method. A failure while responding is recorded and not rethrown.
        if (e instanceof XTmDeclineTran) {
            try {
                respond(msg, tran);
            } catch (Exception e1) {
                EventRecorder.recordEvent(e1);
            }
        }
    }

    public void postAndRespond(TranmgrMsg msg, Tran tran) throws Exception {

        // When risk analysis has been started, the tran is neither posted nor answered here.
        if (performExtProcBeforeResponding(msg, tran)) {
            return;
        }

        // Posting is skipped when type_of_offline_auth_performed is 2, but the source is still
        // answered.
        if (tran.mem.type_of_offline_auth_performed != 2) {
            postRequestResponse(msg, tran);
        }

        respond(msg, tran);
    }

    protected void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception {

        tran.db.updateProcessingCodeReceivedInResponse(msg.getField(3));
        tran.db.amount_tran_approved = msg.getAmount(4);

        // When field 28 is present, it replaces the net fee. When it is absent, the net fee falls
        // back to the original fee.
        if (msg.isFieldSet(28)) {
            double fee_tran = msg.getSignedAmount(28);
            if (fee_tran != tran.db.fee_tran_net)
                tran.db.fee_tran_net = fee_tran;
        } else {
            tran.db.fee_tran_net = tran.db.fee_tran_original;
        }

        // Unlike field 28, a missing field 30 leaves the processing fee unchanged.
        if (msg.isFieldSet(30)) {
            double proc_fee = msg.getSignedAmount(30);
            if (proc_fee != tran.db.fee_tran_proc)
                tran.db.fee_tran_proc = proc_fee;
        }

        tran.db.auth_id_rsp = msg.getField(38);
        tran.db.rsp_code_req_rsp = msg.getField(39);
        tran.populateCardAcceptorNameLocationFromResponse(msg);
        tran.db.additional_rsp_data = msg.getField(44);
        tran.db.authorizing_inst = msg.getField(58);

        // These optional fields overwrite the tran only when set, so values stored earlier survive
        // a response that omits them.
        if (msg.isFieldSet(59)) {
            tran.db.sink_node_echo_data = msg.getField(59);
        }
        if (msg.isFieldSet(102)) {
            tran.db.account_id_1 = msg.getField(102);
        }
        if (msg.isFieldSet(103)) {
            tran.db.account_id_2 = msg.getField(103);
        }

        tran.mem.additional_amounts = msg.getAdditionalAmounts();
        
        if (tran.shouldStoreHostBalances()) {
        	tran.setHostBalances(tran.mem.additional_amounts);
        }

        tran.db.updateAuthProfileReceivedInResponse(msg.getPrivField(6));
        tran.db.sink_node_retention_data = msg.getPrivField(8);
        tran.mem.sink_node_additional_data = msg.getPrivField(9);

        if (msg.isPrivFieldSet(16)) {
            tran.db.address_verification_result = msg.getPrivField(16);
        }

        tran.mem.cardholder_info = msg.getPrivField(17);

        if (msg.isPrivFieldSet(20)) {
            tran.db.orig_auth_date_settle_rsp = msg.getPrivField(20);
        }

        tran.db.structured_data_rsp = msg.getPrivField(22);
        tran.db.secure_3d_result = msg.getPrivField(30);
        tran.db.issuer_network_id = msg.getPrivField(31);
        tran.mem.ucaf_data_rsp = msg.getPrivField(32);

        if (msg.isPrivFieldSet(27)) {
            tran.db.card_verification_result = msg.getPrivField(27);
        }

        if (msg.isPrivFieldSet(33)) {
            tran.db.extended_tran_type = msg.getPrivField(33);
        }
        
        if (msg.isPrivFieldSet(48)) {
            tran.db.dcc_status_code = msg.getPrivField(48);
        }

        tran.db.extended_response_code_req_rsp = msg.getPrivField(37);

        // An existing correlation id wins, so private field 58 only fills an empty one, through
        // getNonEmptyData.
        if (msg.isPrivFieldSet(58)) {
            /*
             * Keep the tran's correlation id if it already has one.
             */
            if (tran.db.correlation_id == null) {
                tran.db.correlation_id = getNonEmptyData(msg.getPrivField(58));
            }
        }

        if (msg.isPrivFieldSet(25)) {
            tran.setResponseIccData(msg.getPrivField(25));
        }

        tran.mem.additional_data = msg.getField(48);

        // For tran type "01", the cash approved equals the whole approved amount. For goods and
        // services with cashback, it is the additional amount of type "40" in the tran currency.
        if (tran.db.tran_type.equals("01")) {
            tran.db.amount_cash_approved = tran.db.amount_tran_approved;
        } else if (tran.isGoodsAndServicesWithCashBack()) {
        	tran.db.amount_cash_approved = tran.mem.getAdditionalAmount(null, "40", tran.db.currency_code_tran);
        }
        
        // Double.MIN_VALUE is treated as "not received". Example: requested 100 with no approved
        // amount sent gives approved 100. If no cash amount was sent either, 100 equals 100, so
        // cash approved takes the requested cash. With approved 60 and no cash amount, 60 differs
        // from 100 and the method throws.
        if (Iso8583.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {

            if (tran.db.amount_tran_approved == Double.MIN_VALUE)
                tran.db.amount_tran_approved = tran.db.amount_tran_requested;

            if (tran.db.amount_cash_approved == Double.MIN_VALUE) {
                if (tran.db.amount_tran_requested != tran.db.amount_tran_approved)
                    throw new XSoftwareFailure(
                            "The issuer partially approved the transaction, but the corrected approved "
                                    + "transaction cash amount was never received.");
                else
                    tran.db.amount_cash_approved = tran.db.amount_cash_requested;
            }
        } else {
            // A decline zeroes the approved amounts and the net fee, but leaves the processing fee
            // as set above.
            tran.db.amount_tran_approved = 0.0;
            tran.db.amount_cash_approved = 0.0;

            /*
             * Fees are not kept on a declined transaction.
             */
            tran.db.fee_tran_net = 0.0;
        }
    }

    protected boolean isValidResponse(Node node, TranmgrMsg msg, Tran tran) throws Exception {
        return super.isValidResponse(node, msg, tran, 1, 256);
    }

    protected void convertCurrencyFromSink(TranmgrMsg msg, Tran tran) throws Exception {
        this.event_handler_online.convertCurrencyFromSink(msg, tran);
    }

    protected void convertCurrencyToSource(Tran tran) throws Exception {
        this.event_handler_online.convertCurrencyToSource(tran);
    }

    protected void performOfflineAuthorization(TranmgrMsg msg, Tran tran) throws Exception {
        tran.mem.authorizer.authorizeRequestOffline(tran.getAuthorizingTranProxy(), msg, true);
    }

    protected void postRequestResponse(TranmgrMsg msg, Tran tran) throws Exception {
        tran.mem.authorizer.postRequestResponse(tran.getAuthorizingTranProxy(), msg);

        // An approved tran with draft capture set gets advice reason code "4001" after posting.
        if (Iso8583.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {
            if (tran.db.draft_capture != 0)
                tran.db.msg_reason_code_adv = "4001";
        }
    }

    protected void respond(TranmgrMsg msg, Tran tran) throws Exception {

        // Only message class 1 may be answered here. processTran has already routed class 2
        // elsewhere, and any other class fails.
        if (tran.db.msg_class != 1)
            throw new XSoftwareFailure();

        tran.setTraceMsgTypeSource(272);

        tran.initCardAndAddressVerificationResults();

        // Runs the online handler's pre-response processing before the auth response is sent to
        // the source node, or handed to the authorizer.
        this.event_handler_online.processBeforeResponding(tran, 2);

        sendToSourceNodeOrNotifyAuthorizer(tran, tran.getAuthReqRsp());
    }

    protected void processLateResponse(Tran tran, TranmgrMsg msg, Node node) throws Exception {

        updateTranWithLateResponse(tran, msg);

        // Returns whether an actual reversal was created, and that result decides both the cache
        // update and which event is recorded.
        boolean rev_created = this.conceptual_timeout_rev_handler.createActualReversal(tran, (SinkNode) node);

        // The cache is refreshed only when no reversal was created. A failed update is recorded
        // and does not stop the sink node update or the event.
        if (!rev_created) {
            try {
                Config.tran_cache.update(tran);
            } catch (SQLException e) {
                EventRecorder.recordEvent(e);
            }
        }

        if (node instanceof SinkNode) {
            ((SinkNode) node).updateLateResponseReceived(tran, msg);
        }

        // Both events carry the node, message type, tran context, tran state and the binary
        // message data. Only the event type differs.
        if (rev_created) {
            TranmgrIgnoredLateResponseSentRev event_record = new TranmgrIgnoredLateResponseSentRev(new AContext[] {
                    node.getAsContext(), new MessageContext(msg.getMsgType()), new TransactionContext(tran.db) }, new String[] {
                    Integer.toString(tran.db.state) });
            event_record.setData(msg.getBinaryEventData());
            EventRecorder.recordEvent(event_record);

        } else {
            TranmgrIgnoreResponseMsg event_record = new TranmgrIgnoreResponseMsg(new AContext[] { node.getAsContext(),
                    new MessageContext(msg.getMsgType()), new TransactionContext(tran.db) }, new String[] {
                    Integer.toString(tran.db.state) });
            event_record.setData(msg.getBinaryEventData());
            EventRecorder.recordEvent(event_record);
        }
    }

    private boolean performExtProcBeforeResponding(TranmgrMsg msg, Tran tran) throws Exception {

        // Once the tran state is past pipeline stage 2900, no further external processing is
        // started.
        if (isTranStatePastExternalProcessingPipeline(
                tran, 2900)) {
            return false;
        }

        if (performExtProcRiskAnalysis(msg, tran)) {
            return true;
        }

        return false;
    }

    private boolean performExtProcRiskAnalysis(TranmgrMsg msg, Tran tran) throws Exception {

        // Analysis starts only if it is configured, has not yet been performed, and the tran is
        // eligible. The stage passed is 2900, the same stage checked in
        // performExtProcBeforeResponding.
        if (!isExternalProcessingConfigured(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS)) {
            return false;
        }

        if (hasExternalProcessingBeenPerformed(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS)) {
            return false;
        }

        if (isEligibleForExternalProcessing(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS)) {
            performExternalProcessing(tran.msg, tran, tran.mem.sink_node,
                    SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS,
                    2900, null);
            return true;
        }

        return false;
    }
    
    private void setDCCResponseData(Tran tran) throws Exception {
    	
    	// DCC response data is set only when the tran accepted a DCC offer.
    	if (tran.isAcceptedDCCOffer()) {
    		Config.dcc_config_mgr.setResponseData(tran);
    	}
    }
    
}
