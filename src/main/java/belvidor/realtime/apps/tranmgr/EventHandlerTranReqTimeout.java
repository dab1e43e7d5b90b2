/*
 * Completes a request that got no response from the sink by standing in for it. processTran first
 * stamps fixed reason and response codes, updates reconciliation data on the source and sink
 * nodes, and runs timeout authorization with an optional card expiry check. It then converts
 * currencies and responds. respond may instead start post-authorization risk analysis (state 1900)
 * and return without replying.
 */
package belvidor.realtime.apps.tranmgr;

/**
 * Event handler for retail (goods/service) request timeout transactions.
 */
class EventHandlerTranReqTimeout extends EventHandlerTimeout
{
    private EventHandlerOnline event_handler_online = new EventHandlerOnlineTran();

    /**
     * Process a request timeout transaction.
     *
     * @param tran the transaction to process
     * @throws Exception if a problem occurs while processing the transaction
     */
    @Override
    protected void processTran(Tran tran) throws Exception        
    {
        initTran(tran);

        updateReconEntityInfo(tran);

        performTimeoutAuthorization(tran);
        convertCurrencyFromSink(tran);
        convertCurrencyToSource(tran);
        respond(tran);
    }

    protected void initTran(Tran tran)
    {
        // These codes are set first, so every later step of processTran sees them.
        tran.db.msg_reason_code_adv = "1003";
        tran.db.msg_reason_code_rev = "4021";
        tran.db.rsp_code_req_rsp = "91";
        tran.db.rsp_code_rev = "68";
        tran.db.rsp_code_cmp = "68";
    }

    protected void convertCurrencyFromSink(Tran tran) throws Exception
    {
        // No response message exists on timeout, so null is passed in place of the sink message.
        event_handler_online.convertCurrencyFromSink(null, tran);
    }

    protected void convertCurrencyToSource(Tran tran) throws Exception
    {
        event_handler_online.convertCurrencyToSource(tran);
    }

    protected void performTimeoutAuthorization(Tran tran) throws Exception
    {
        // check card expiry when standing in offline
        if (tran.mem.acq_card != null && tran.mem.acq_card.shouldCheckCardExpiryDateOfflineStandin())
        {
            CardParms.checkCardExpiry(tran);
        }

        tran.mem.authorizer.authorizeRequestTimeout(tran.getAuthorizingTranProxy());
    }

    protected void updateReconEntityInfo(Tran tran) throws Exception
    {        
        tran.mem.source_node.updateReconEntityInfo(tran, tran.msg);
        // The source node gets the original request, while the sink node gets null because it
        // never replied.
        tran.mem.sink_node.updateReconEntityInfo(tran, null);
    }
    
    protected void respond(Tran tran) throws Exception
    {
        // When risk analysis starts, the method returns before the trace type or verification
        // results are set and before any reply is sent.
        if (performExtProcBeforeResponding(tran)) return;
        
        // 528 is message type 0x0210 (request response)
        tran.setTraceMsgTypeSource(528);
        tran.initCardAndAddressVerificationResults();
       
        // The extra true argument is the only difference from the response handler's call.
        event_handler_online.processBeforeResponding(tran, 2, true);

        sendToSourceNodeOrNotifyAuthorizer(tran, tran.getTranReqRsp());
    }

    private boolean performExtProcBeforeResponding(Tran tran) throws Exception
    {    
        // 1900: state after post-authorization risk analysis
        if (isTranStatePastExternalProcessingPipeline(tran, 1900)) return false;
        
        if (performExtProcRiskAnalysis(tran)) return true;
        
        return false;
    }
    
    private boolean performExtProcRiskAnalysis(Tran tran) throws Exception
    {                    
        // The checks match the response handler's, but the target state here is 1900, not 2900.
        if (!isExternalProcessingConfigured(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS)) return false;    
        if (hasExternalProcessingBeenPerformed(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS)) return false;
        if (isEligibleForExternalProcessing(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS)) 
        {
            performExternalProcessing(tran.msg, tran, tran.mem.sink_node, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS, 1900, null);
            return true;
        }
        
        return false;
    }
}
