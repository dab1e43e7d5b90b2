/*
 * Runs post-authorization risk analysis as an external processing step around a customer
 * transaction. isEligible admits only approved 0100/0101/0200/0201 messages whose structured data
 * parses. buildOnlineMessage adds the customer transaction's result fields to the base message.
 * Every routing method reads the pipeline position of the last external processing state: 900
 * means the request is being sent, 2900 means a response is being processed and 1900 means a
 * timeout is being processed. A decline disposition in the returned structured data leads to
 * processSuspectedFraud. Depending on that position, it throws a decline, reverses first, or
 * reverses and only records the decline.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineRiskAnalysis;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrExternalProcessingIneligible;
import belvidor.realtime.sdk.extract.ExternalProcessingTranState;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.XHashtableMessageDataInconsistent;
import belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysis;

public class ExternalProcessingPostAuthRAHelper extends AExternalProcessingRAHelper {

    /**
     * Hands the cache to the base class; the adapter lookups below obtain it again through
     * getEventHandlerCache.
     */
    public ExternalProcessingPostAuthRAHelper(EventHandlerCache eventHandlerCache) {
        super(eventHandlerCache);
    }

    public ExternalProcessingPostAuthRAHelper() {
        super();
    }

    //---------------------------------------------------------------------------------------------
    /**
     * Override method to add the sink-node specific fields of the customer transaction to the message.
     */
    @Override
    protected TranmgrMsg buildOnlineMessage(Tran customerTran, Tran extProcTran) throws Exception {
        // The base helper builds the message first, and the outcome of the customer transaction is
        // then laid over it. That outcome is the auth ID, response code, additional response data,
        // approved amounts, authorizing institution and private fields.
        TranmgrMsg extProcMsg = super.buildOnlineMessage(customerTran, extProcTran);
        //------------------------------------------------------------------------
        // F38 - Authorization Ident Resp
        //------------------------------------------------------------------------
        extProcMsg.putField(38, customerTran.db.auth_id_rsp);
        //------------------------------------------------------------------------
        // F39 - Response Code
        //------------------------------------------------------------------------
        extProcMsg.putField(39, customerTran.db.rsp_code_req_rsp);
        //------------------------------------------------------------------------
        // F44 - Additional Response Data
        //------------------------------------------------------------------------
        extProcMsg.putField(44, customerTran.db.additional_rsp_data);
        //------------------------------------------------------------------------
        // Additional Amounts 
        //------------------------------------------------------------------------
        AdditionalAmounts amounts = null;
        // The AdditionalAmounts value starts as null and is passed through both calls, each result
        // replacing it. The approved cash entry and then the sink-node approved amounts end up in
        // the single object put on the message.
        amounts = customerTran.setCash(amounts, customerTran.db.from_account, customerTran.db.sink_node_currency_code, customerTran.db.amount_cash_approved, customerTran.db.sink_node_cash_approved, customerTran.mem.sink_node);
        amounts = customerTran.setSinkNodeApprovedAmountsFromTranAmounts(amounts); //change to sink node amounts
        extProcMsg.putAdditionalAmounts(amounts);
        //------------------------------------------------------------------------
        // F58 - Authorizing Inst
        //------------------------------------------------------------------------
        extProcMsg.putField(58, customerTran.db.authorizing_inst);
        //------------------------------------------------------------------------
        // Replacement Amounts
        //------------------------------------------------------------------------
        ReplacementAmounts replacementAmount = new ReplacementAmounts(customerTran.db.amount_tran_approved, 
                                                                           customerTran.db.sink_node_amount_approved, 
                                                                           customerTran.db.fee_tran_net, 
                                                                           customerTran.db.sink_node_fee_net);
        // Pairs the approved transaction amount and net fee with their sink-node counterparts, as
        // held on the customer transaction's db record.
        extProcMsg.putReplacementAmounts(replacementAmount);
        //------------------------------------------------------------------------
        // Auth Profile
        //------------------------------------------------------------------------
        extProcMsg.putAuthProfile(customerTran.db.getAuthProfile());
        //------------------------------------------------------------------------
        // PF17 - Cardholder Info 
        //------------------------------------------------------------------------
        extProcMsg.putPrivField(17, customerTran.mem.cardholder_info);
        //------------------------------------------------------------------------
        // PF31 - Issuer Network ID
        //------------------------------------------------------------------------
        extProcMsg.putPrivField(31, customerTran.db.issuer_network_id);
        //------------------------------------------------------------------------
        // PF37 - Extended Rsp Code Req Rsp
        //------------------------------------------------------------------------        
        extProcMsg.putPrivField(37, customerTran.db.extended_response_code_req_rsp);
        
        return extProcMsg;
    }
    
    //----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public EventHandlerCache.AEventHandlerAdapter getEventHandlerAdapter(Tran customerTran) throws XEventHandlerNotFound {
        // Chooses the adapter from the last pipeline position: 900 picks the request adapter, 2900
        // the response adapter and 1900 the timeout adapter. Any other position throws
        // XExternalProcessingPipelinePositionFailure, so these three are the only positions this
        // helper accepts.
        ExternalProcessingTranState extProcState = this.getLastExternalProcessingTranState(customerTran);
        int eppp = extProcState.getPipelinePos();

        switch (eppp) {
        case 900: //Send request to external processing
            return this.getRequestEventHandlerAdapter(customerTran);

        case 2900: //Process response from external processing
            return this.getResponseEventHandlerAdapter(customerTran);
            
        case 1900: //Process timeout from external processing
            return this.getTimeoutEventHandlerAdapter(customerTran);
            
        default: //unsupported position for this operation, program error
            throw new XExternalProcessingPipelinePositionFailure(eppp);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public Node getCustomerNode(Tran customerTran) {
        // At 900 the customer side is the source node; at 2900 and 1900 it is the sink node. Any
        // other position throws, the same as in getEventHandlerAdapter.
        ExternalProcessingTranState extProcState = this.getLastExternalProcessingTranState(customerTran);
        int eppp = extProcState.getPipelinePos();
        
        switch (eppp) {
        case 900: //Send request to external processing
            return customerTran.mem.source_node;
            
        case 2900: //Process response from external processing
        case 1900: //Process timeout from external processing
            return customerTran.mem.sink_node;
            
        default: //unsupported position, program error
            throw new XExternalProcessingPipelinePositionFailure(eppp);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    protected void processTranRiskAnalysisResults(Tran customerTran, Tran extProcTran) throws Exception {
        // Base processing runs first; the decline check here is extra. A null structured data
        // instance or a missing TrnRiskAnalysis leaves tranRiskAnlysis null, and then nothing
        // further happens.
        super.processTranRiskAnalysisResults(customerTran, extProcTran);
        StructuredData structuredData = customerTran.db.getStructuredDataReqInstance();
        TrnRiskAnalysis tranRiskAnlysis = null;
        if (structuredData != null) {
            tranRiskAnlysis = structuredData.getTrnRiskAnalysis();
        }
        
        // "D" is the decline disposition
        if (tranRiskAnlysis != null && "D".equalsIgnoreCase(tranRiskAnlysis.getRecommendedDisposition())) {
            String reasonToDecline = String.format("Post-authorization risk anaylsis returned a disposition of 'decline'");
            this.processSuspectedFraud(customerTran, extProcTran, reasonToDecline); 
        }
    }
    
    @Override
    public void processSuspectedFraud(Tran customerTran, Tran extProcTran, String reasonToDecline) throws XTmDeclineTran {
        // The decline exception is built before the switch with response code 05, and the reason
        // is passed as event arguments. Whether it is thrown, only recorded, or preceded by a
        // reversal depends on the position.
        ExternalProcessingTranState extProcState = this.getLastExternalProcessingTranState(customerTran);
        int eppp = extProcState.getPipelinePos();
        XTmDeclineTran decline = new XTmPostAuthRiskAnalysisDecline(customerTran, "05", TranmgrDeclineRiskAnalysis.class, new String[] { "05", reasonToDecline });
       
        switch (eppp) {
        case 900: //Send request to external processing
            // At 900 the request has not yet gone out, so the decline is thrown with no reversal.
            throw decline;
            
        case 1900: //Process timeout from external processing
            // On a timeout the amounts are reversed and the decline event is recorded, but nothing
            // is thrown. The caller, continueCustomerTran, therefore still goes on to the timeout
            // adapter's respond.
            this.reverseIfRequired(customerTran);
            EventRecorder.recordEvent(decline.getEventRecord());
            break;
            
        case 2900: //Process response from external processing
            // While a response is being processed, the reversal fields are set first and then the
            // decline is thrown, which ends continueCustomerTran before postAndRespond.
            this.reverseIfRequired(customerTran);
            throw decline;

            
        default: //unsupported position, program error
            throw new XExternalProcessingPipelinePositionFailure(eppp);
        }
    }
    
    /**
     * Checks if a reversal needs to be done from the extProcTranState and if so does
     * 
     * @param customerTran
     */
    protected void reverseIfRequired(Tran customerTran) {
        // Re-reads the pipeline position rather than taking it from the caller, so it behaves the
        // same whichever method calls it. At 900 nothing changes.
        ExternalProcessingTranState extProcState = this.getLastExternalProcessingTranState(customerTran);
        int eppp = extProcState.getPipelinePos();
       
        switch (eppp) {
        case 900: //Approve original tran is still ahead
            break;
            
        case 1900: //Reverse tran
        case 2900: //Process response from external processing
            // At 1900 and 2900, approved amounts, final amounts and net fees are all zeroed before
            // the reversal response codes are set.
            customerTran.zeroApprovedAmounts();  // Lets zero any approved amounts
            customerTran.zeroFinalAmountsAndNetFees();// Lets zero any final amounts or fees
            // Reversal and completion response codes 05 and reversal reason 4358 are set only when
            // stand_in is 0. With any other stand_in value the amounts are still zeroed, but these
            // codes are left as they were.
            if (customerTran.db.stand_in == 0) {
               
                    customerTran.db.rsp_code_rev = "05";
                    customerTran.db.rsp_code_cmp = "05";  
                    customerTran.db.msg_reason_code_rev = "4358";
                }
     
            // Copied at both 1900 and 2900, whatever the stand_in value.
            customerTran.mem.orig_tran_server_id = customerTran.db.server_id;

            break;
            
        default: //unsupported position, program error
            // An unknown position returns quietly instead of throwing, so the caller's following
            // steps still run.
            break; // lets not throw an exception as we want the code afterwards to resume 
        }
    }
    
    @Override
    protected void continueCustomerTran(Tran customerTran, Tran extProcTran) throws Exception {
        // Cleared before the risk results are read, so the transaction is no longer suspended even
        // when a decline is thrown below.
        customerTran.db.suspended = false;

        //let's look at what fraud detection gave us to work with
        processTranRiskAnalysisResults(customerTran, extProcTran);
        
        ExternalProcessingTranState extProcState = this.getLastExternalProcessingTranState(customerTran);
        // The position is read after processTranRiskAnalysisResults. At 900 and 2900 a decline
        // thrown there skips the adapter call entirely; at 1900 the decline was only recorded, so
        // the timeout response still goes out.
        int eppp = extProcState.getPipelinePos();

        switch (eppp) {
        case 900: //Send request to external processing
            EventHandlerCache.AEventHandlerReqAdapter reqAdapter = this.getRequestEventHandlerAdapter(customerTran);
            reqAdapter.authorizeOrSendOnline(customerTran.msg, customerTran);
            break;

        case 2900: //Process response from external processing
            EventHandlerCache.AEventHandlerReqRspAdapter reqRspAdapter = this.getResponseEventHandlerAdapter(customerTran);
            reqRspAdapter.postAndRespond(customerTran.msg, customerTran);
            break;
            
        case 1900: //Process timeout from external processing
            EventHandlerCache.AEventHandlerTimeoutAdapter timeoutAdapter = this.getTimeoutEventHandlerAdapter(customerTran);
            timeoutAdapter.respond(customerTran);
            break;
            
        default: //unsupported position for this operation, program error
            throw new XExternalProcessingPipelinePositionFailure(eppp);
        }
    }
    
    /**
     * Message class 1 maps to the authorization timeout adapter and class 2 to the financial one.
     * Any other class throws XEventHandlerNotFound carrying that class.
     */
    protected EventHandlerCache.AEventHandlerTimeoutAdapter getTimeoutEventHandlerAdapter(Tran tran) throws XEventHandlerNotFound {
        EventHandlerCache eventHandlerCache = this.getEventHandlerCache();
        int msgClass = tran.db.getMsgClass();        

        switch (msgClass) {
            case 1: // authorization
                return eventHandlerCache.getAuthReqTimeoutAdapter();
                     
            case 2: // financial transaction
                return eventHandlerCache.getTranReqTimeoutAdapter();
                
            default:
                throw new XEventHandlerNotFound(msgClass);
        }        
    }
    
    
    @Override
    protected SinkNode.EExternalProcessingType getExternalProcessingType() {
        // Identifies this helper's type; its unique name is also the first argument of the
        // ineligibility event in isEligible.
        return SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS;
    }


    @Override
    protected EventHandlerCache.AEventHandlerReqAdapter getRequestEventHandlerAdapter(Tran tran) throws XEventHandlerNotFound {
        // Only message classes 1 and 2 are supported here; any other class throws
        // XEventHandlerNotFound.
        EventHandlerCache eventHandlerCache = this.getEventHandlerCache();
        int msgClass = tran.db.getMsgClass();        

        switch (msgClass) {
            case 1: // authorization
                return eventHandlerCache.getAuthReqAdapter();
                 
            case 2: // financial transaction
                return eventHandlerCache.getTranReqAdapter();
                
            default:
                throw new XEventHandlerNotFound(msgClass);
        }        
    }

    @Override
    protected EventHandlerCache.AEventHandlerReqRspAdapter getResponseEventHandlerAdapter(Tran tran) throws XEventHandlerNotFound {
        // Uses the same class rule as the request lookup: 1 maps to authorization, 2 to financial,
        // and anything else throws.
        EventHandlerCache eventHandlerCache = this.getEventHandlerCache();
        int msgClass = tran.db.getMsgClass();        

        switch (msgClass) {
            case 1: // authorization
                return eventHandlerCache.getAuthReqRspAdapter();
                 
            case 2: // financial transaction
                return eventHandlerCache.getTranReqRspAdapter();
                
            default:
                throw new XEventHandlerNotFound(msgClass);
        }        
    }
    
    @Override
    protected boolean isEligible(Tran tran) {
        
        // Only 0100, 0101, 0200 and 0201 message types can be eligible; every other type falls
        // through to false.
        switch (tran.db.getMsgType()) {
        case 0x0100:
        case 0x0101:             
        case 0x0200:
        case 0x0201:
            // A null response code, or one that Iso8583.RspCode.isApprove rejects, makes the
            // transaction ineligible. Only approved transactions get the post-auth check.
            String rsp_code = tran.db.getRspCodeReqRsp();
            if (rsp_code != null) {
                if (Iso8583.RspCode.isApprove(rsp_code)) {
                    try {                        
                        // The structured data is parsed only to validate it, and the parsed object
                        // is discarded. Null structured data counts as eligible.
                        if (tran.db.structured_data_req != null) {
                            StructuredData structuredData = new StructuredData();
                            structuredData.fromMsgString(tran.db.structured_data_req);                  
                        }
                        return true;
                    } catch (XHashtableMessageDataInconsistent e) {
                        // Malformed structured data records an ineligibility event that names this
                        // processing type and the parse exception, and the transaction is then
                        // excluded.
                        EventRecorder.recordEvent(new TranmgrExternalProcessingIneligible(new AContext[] { new TranInfoContext(tran.getTranProxy()), new ExceptionContext(e)}, new String[] { this.getExternalProcessingType().getUniqueName(), "Structured Data is malformed"} ));
                        return false;
                    }
                }               
            }
            return false;
        }
        
        return false;
    }


}
