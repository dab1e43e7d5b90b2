package belvidor.realtime.apps.tranmgr;

class EventHandlerAuthReqTimeout extends EventHandlerTimeout {

    private EventHandlerOnline  event_handler_online;

    EventHandlerAuthReqTimeout() {
        this.event_handler_online = new EventHandlerOnlineAuth();
    }

    protected void processTran(Tran tran) throws Exception {

        initTraceFlags(tran);

        initTran(tran);

        updateReconEntityInfo(tran);

        performTimeoutAuthorization(tran);

        convertCurrencyFromSink(tran);

        convertCurrencyToSource(tran);

        respond(tran);
    }

    /**
     * Sets the advice and reversal reason codes and the request/response and reversal response
     * codes. authorizeRequestTimeout runs after this.
     */
    protected void initTran(Tran tran) {

        /*
         * Reason and response codes used for a timed out authorization request.
         */
        tran.db.msg_reason_code_adv = "1003";
        tran.db.msg_reason_code_rev = "4021";
        tran.db.rsp_code_req_rsp = "91";
        tran.db.rsp_code_rev = "68";
    }

    protected void convertCurrencyFromSink(Tran tran) throws Exception {
        // A null message is passed because no sink response exists.
        this.event_handler_online.convertCurrencyFromSink(null, tran);
    }

    protected void convertCurrencyToSource(Tran tran) throws Exception {
        this.event_handler_online.convertCurrencyToSource(tran);
    }

    protected void performTimeoutAuthorization(Tran tran) throws Exception {

        if (tran.mem.acq_card != null && tran.mem.acq_card.shouldCheckCardExpiryDateOfflineStandin()) {
            CardParms.checkCardExpiry(tran);
        }

        tran.mem.authorizer.authorizeRequestTimeout(tran.getAuthorizingTranProxy());
    }

    protected void updateReconEntityInfo(Tran tran) throws Exception {

        tran.mem.source_node.updateReconEntityInfo(tran, tran.msg);

        // The source node gets the original request, while the sink node gets null because nothing
        // came back.
        tran.mem.sink_node.updateReconEntityInfo(tran, null);
    }

    protected void respond(Tran tran) throws Exception {
        // When risk analysis has been started, no response is sent here.
        if (performExtProcBeforeResponding(tran)) {
            return;
        }

        tran.setTraceMsgTypeSource(272);

        tran.initCardAndAddressVerificationResults();

        // Unlike the response handler, this passes an extra true to the pre-response processing.
        this.event_handler_online.processBeforeResponding(tran, 2, true);

        sendToSourceNodeOrNotifyAuthorizer(tran, tran.getAuthReqRsp());
    }

    private boolean performExtProcBeforeResponding(Tran tran) throws Exception {
        // The external processing stage for the timeout path is 1900, and the same value is used
        // when starting analysis below.
        if (isTranStatePastExternalProcessingPipeline(tran, 1900)) {
            return false;
        }

        if (performExtProcRiskAnalysis(tran)) {
            return true;
        }

        return false;
    }

    private boolean performExtProcRiskAnalysis(Tran tran) throws Exception {
        if (!isExternalProcessingConfigured(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS)) {
            return false;
        }

        if (hasExternalProcessingBeenPerformed(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS)) {
            return false;
        }

        if (isEligibleForExternalProcessing(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS)) {
            performExternalProcessing(tran.msg, tran, tran.mem.sink_node, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS,
                    1900, null);
            return true;
        }

        return false;
    }

}
