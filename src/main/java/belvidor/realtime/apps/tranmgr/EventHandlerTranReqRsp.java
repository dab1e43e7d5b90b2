/*
 * Turns a response to a request into the transaction's final outcome and the reply to the source.
 * processTran copies the response fields onto the transaction record, sets DCC and reconciliation
 * data, handles a sink-node-unavailable reply, and converts amounts from the sink currency and
 * then to the source currency. It then hands off to postAndRespond, which may divert into
 * post-authorization risk analysis and return early; otherwise it posts the result and responds.
 * Currency conversion and pre-response work go through one shared EventHandlerOnlineTran instance.
 * Late responses take a separate path that may create a reversal and records one of two events.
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

/**
 * Event handler for retail (goods/service) request response transactions.
 */
class EventHandlerTranReqRsp extends EventHandlerReqRspMessage
{
    /**
     * Each handler instance holds its own helper, and both currency conversion and the
     * pre-response processing in respond are delegated to it.
     */
    private EventHandlerOnline  event_handler_online = new EventHandlerOnlineTran();
    /**
     * Used only by processLateResponse to turn an earlier conceptual timeout reversal into an
     * actual one.
     */
    private ConceptualTimeoutReversalHandler conceptual_timeout_rev_handler = new ConceptualTimeoutReversalHandler();

    /**
     * Process a request response transaction.
     *
     * @param msg the response message
     * @param tran the transaction to process
     * @throws Exception if a problem occurs while processing the transaction
     */
    @Override
    public void processTran(TranmgrMsg msg, Tran tran) throws Exception
    {
        // Trace flags are set first, before any response data is copied.
        initTraceFlags(msg, tran);
        copyFieldsFromMsgToTran(msg, tran);
        // Runs after the copy, so it works on a record that already holds the response values.
        completeTranInitialization(tran);

        setDCCResponseData(tran);
       
        updateReconEntityInfo(msg, tran);

        // The sink-unavailable branch runs only when the check matches; either way, processing
        // continues into currency conversion and posting.
        if (isSinkNodeUnavailableMsg(msg, tran)) handleSinkNodeUnavailableMsg(msg, tran); 

        // The sink-currency amounts are converted first, and the source-currency conversion then
        // works from them.
        convertCurrencyFromSink(msg, tran);
        convertCurrencyToSource(tran);
        postAndRespond(msg, tran);
    }

    @Override
    protected void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
    {
        // Only a decline exception leads to a response here; any other exception gets no reply
        // from this method, and a failure while responding is recorded rather than rethrown.
        if (e instanceof XTmDeclineTran)
        {
            try
            {
                respond(msg, tran);
            }
            catch (Exception e1)
            {
                EventRecorder.recordEvent(e1);
            }
        }
    } 
    
    public void postAndRespond(TranmgrMsg msg, Tran tran) throws Exception
    {
        // When external processing has been started, the method returns without posting or
        // responding.
        if (performExtProcBeforeResponding(msg, tran)) return;

        // Posting is skipped only when the offline-auth type is 2; the response is still sent in
        // that case.
        if (tran.mem.type_of_offline_auth_performed != 2)
        {
            postRequestResponse(msg, tran);
        }

        respond(msg, tran);
    }

    protected void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception
    {
        tran.db.updateProcessingCodeReceivedInResponse(msg.getField(3));
        tran.db.amount_tran_approved = msg.getAmount(4);
        
        // When field 28 is present, the net fee is overwritten only if it differs; when it is
        // absent, the net fee falls back to the original fee.
        if (msg.isFieldSet(28))
        {        
           double fee_tran = msg.getSignedAmount(28);
           if (fee_tran != tran.db.fee_tran_net)
           {
              tran.db.fee_tran_net = fee_tran;
           }
        }
        else
        {
           tran.db.fee_tran_net = tran.db.fee_tran_original;
        }
        
        // Unlike field 28, an absent field 30 leaves the processing fee unchanged.
        if (msg.isFieldSet(30))
        {
           double proc_fee = msg.getSignedAmount(30);
           if (proc_fee != tran.db.fee_tran_proc)
           {
              tran.db.fee_tran_proc = proc_fee;
           }
        }
        // Fields 38, 39, 44 and 58 are assigned without a presence check, whereas fields 59, 102
        // and 103 replace the stored value only when they are set.
        tran.db.auth_id_rsp = msg.getField(38);
        tran.db.rsp_code_req_rsp = msg.getField(39);
        
        tran.populateCardAcceptorNameLocationFromResponse(msg);                
                
        tran.db.additional_rsp_data = msg.getField(44);
        tran.db.authorizing_inst = msg.getField(58);
        if (msg.isFieldSet(59))
        {
            tran.db.sink_node_echo_data = msg.getField(59);
        }

        if (msg.isFieldSet(102)) tran.db.account_id_1 = msg.getField(102);
        if (msg.isFieldSet(103)) tran.db.account_id_2 = msg.getField(103);

        tran.mem.additional_amounts = msg.getAdditionalAmounts();

        // Host balances are taken from the same additional amounts just stored on the record.
        if (tran.shouldStoreHostBalances())
        {
            tran.setHostBalances(tran.mem.additional_amounts);
        }

        tran.db.updateAuthProfileReceivedInResponse(msg.getPrivField(6));
        tran.db.sink_node_retention_data = msg.getPrivField(8);
        tran.mem.sink_node_additional_data = msg.getPrivField(9);
        
        if (msg.isPrivFieldSet(16))
        {
            tran.db.address_verification_result = msg.getPrivField(16);
        }
        tran.mem.cardholder_info = msg.getPrivField(17);
        
        if (msg.isPrivFieldSet(20))
        {
            tran.db.orig_auth_date_settle_rsp = msg.getPrivField(20);
        }
        
        tran.db.structured_data_rsp = msg.getPrivField(22);
        
        tran.db.secure_3d_result = msg.getPrivField(30);
        tran.db.issuer_network_id = msg.getPrivField(31);
        tran.mem.ucaf_data_rsp = msg.getPrivField(32);
        if (msg.isPrivFieldSet(27))
        {
        	tran.db.card_verification_result = msg.getPrivField(27);
        }
        if (msg.isPrivFieldSet(33))
        {
        	tran.db.extended_tran_type = msg.getPrivField(33);
        }
        
        if (msg.isPrivFieldSet(48))
        {
            tran.db.dcc_status_code = msg.getPrivField(48);
        }
        
        tran.db.extended_response_code_req_rsp = msg.getPrivField(37);
        
        // The check for null means only the first correlation ID received is kept, and a later
        // response cannot replace it.
        if (msg.isPrivFieldSet(58) && tran.db.correlation_id == null)
        {
            // private field 58 carries the correlation ID
            tran.db.correlation_id = getNonEmptyData(msg.getPrivField(58));
        }
        
        if (msg.isPrivFieldSet(25))
        {
            tran.setResponseIccData(msg.getPrivField(25));
        }
                
        tran.mem.additional_data = msg.getField(48);        

        if (tran.db.tran_type.equals("01"))
        {
            tran.db.amount_cash_approved = tran.db.amount_tran_approved; 
        }
        else if (tran.isGoodsAndServicesWithCashBack())
        {
            // The cash-back figure is the additional amount of type "40" in the transaction
            // currency.
            tran.db.amount_cash_approved = tran.mem.getAdditionalAmount(null, 
                                                                        "40", 
                                                                        tran.db.currency_code_tran);
        }                                
         
        if (Iso8583.RspCode.isApprove(tran.db.rsp_code_req_rsp))
        {
            // auth amount may not be specified on an approve; fall back to the requested amount
            if (tran.db.amount_tran_approved == Double.MIN_VALUE)
            {
                tran.db.amount_tran_approved = tran.db.amount_tran_requested;
            }
            
            // For example, if the requested amount is 100, an unset approved amount becomes 100
            // and an unset cash amount takes the requested cash amount. If 60 is approved out of a
            // requested 100 and the cash amount is unset, the method throws a failure instead.
            if (tran.db.amount_cash_approved == Double.MIN_VALUE)
            {
                if (tran.db.amount_tran_requested != tran.db.amount_tran_approved)
                {
                  throw new XSoftwareFailure("The issuer partially approved the transaction, but the corrected approved transaction cash amount was never received.");                   
                }
                else
                {                
                    tran.db.amount_cash_approved = tran.db.amount_cash_requested;
                }                
            }
        }
        else
        {
            // On any non-approve response, both approved amounts and the net fee are zeroed, while
            // the processing fee keeps whatever was copied above.
            tran.db.amount_tran_approved = 0.0;
            tran.db.amount_cash_approved = 0.0;
            tran.db.fee_tran_net = 0.0;
        }     
    } 

    @Override
    protected boolean isValidResponse(Node node, TranmgrMsg msg, Tran tran) throws Exception
    { 
        // The limits 1 and 512 are passed through to the base class check.
        return super.isValidResponse(node, msg, tran, 1, 512);
    }

    @Override
    protected void convertCurrencyFromSink(TranmgrMsg msg, Tran tran) throws Exception
    {
        event_handler_online.convertCurrencyFromSink(msg, tran);
    }

    protected void convertCurrencyToSource(Tran tran) throws Exception
    {
        event_handler_online.convertCurrencyToSource(tran);
    }

    @Override
    protected void performOfflineAuthorization(TranmgrMsg msg, Tran tran) throws Exception
    {
        // The true flag is forwarded to the authorizer, and the authorizer acts on the authorizing
        // proxy rather than on the transaction itself.
        tran.mem.authorizer.authorizeRequestOffline(tran.getAuthorizingTranProxy(), msg, true);
    }
    
    @Override
    protected void postRequestResponse(TranmgrMsg msg, Tran tran) throws Exception
    {
        tran.mem.authorizer.postRequestResponse(tran.getAuthorizingTranProxy(), msg);
    }

    @Override
    protected void respond(TranmgrMsg msg, Tran tran) throws Exception
    {
        // 528 is message type 0x0210 (request response)
        tran.setTraceMsgTypeSource(528);
        tran.initCardAndAddressVerificationResults();
        // The value 2 is passed to the shared helper; the timeout handler passes the same value
        // plus an extra true.
        event_handler_online.processBeforeResponding(tran, 2);       
        sendToSourceNodeOrNotifyAuthorizer(tran, tran.getTranReqRsp());
    }

    @Override
    protected void processLateResponse(Tran tran, TranmgrMsg msg, Node node) throws Exception
    {
        updateTranWithLateResponse(tran, msg);
        // When a reversal is created, the cache update is skipped. Otherwise the record is written
        // to the cache, and an SQLException there is recorded rather than thrown.
        boolean rev_created = conceptual_timeout_rev_handler.createActualReversal(tran, (SinkNode)node);

        if (!rev_created)
        {
            try 
            {                
                Config.tran_cache.update(tran);
    
            } 
            catch (SQLException e) 
            {
                EventRecorder.recordEvent(e);
            }            
        }

        if (node instanceof SinkNode)
        {
            ((SinkNode)node).updateLateResponseReceived(tran, msg);
        }
        
        // Both events carry the same contexts, the transaction state as text and the message's
        // binary data; only the event type shows whether a reversal was sent.
        if (rev_created)
        {
            TranmgrIgnoredLateResponseSentRev event_record
                = new TranmgrIgnoredLateResponseSentRev(new AContext[] {node.getAsContext(),
                                                                        new MessageContext(msg.getMsgType()),
                                                                        new TransactionContext(tran.db)},
                                                        new String[] {Integer.toString(tran.db.state)});
            event_record.setData(msg.getBinaryEventData());
            EventRecorder.recordEvent(event_record);
        }
        else
        {
            TranmgrIgnoreResponseMsg event_record
                = new TranmgrIgnoreResponseMsg(new AContext[] {node.getAsContext(),
                                                               new MessageContext(msg.getMsgType()),
                                                               new TransactionContext(tran.db)},
                                               new String[] {Integer.toString(tran.db.state)});
            event_record.setData(msg.getBinaryEventData());
            EventRecorder.recordEvent(event_record);
        }
    }
    
    private boolean performExtProcBeforeResponding(TranmgrMsg msg, Tran tran) throws Exception
    {    
        // 2900: state after post-authorization risk analysis
        if (isTranStatePastExternalProcessingPipeline(tran, 2900)) return false;
        
        if (performExtProcRiskAnalysis(msg, tran)) return true;
        
        return false;
    }
    
    private boolean performExtProcRiskAnalysis(TranmgrMsg msg, Tran tran) throws Exception
    {                    
        // Analysis starts only when it is configured, not yet performed and the transaction is
        // eligible; the transaction moves on to state 2900.
        if (!isExternalProcessingConfigured(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS)) return false;    
        if (hasExternalProcessingBeenPerformed(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS)) return false;
        if (isEligibleForExternalProcessing(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS)) 
        {
            performExternalProcessing(tran.msg, tran, tran.mem.sink_node, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS, 2900, null);
            return true;
        }
        
        return false;
    }

    private void setDCCResponseData(Tran tran) throws Exception
    {
        // DCC response data is set only when the DCC offer was accepted.
        if (tran.isAcceptedDCCOffer()) Config.dcc_config_mgr.setResponseData(tran);
    }
}
