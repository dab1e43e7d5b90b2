/*
 * Runs pre-authorization risk analysis as an external processing step that always works on the
 * request side. Eligibility covers 0100/0101/0200/0201/0400/0401/0600/0601 messages, with no check
 * on the response code, provided any structured data parses. The customer node is always the
 * source node, and the adapter is always the request adapter for the message class. After the
 * analysis returns, continueCustomerTran re-reads the results and resumes with
 * authorizeOrSendOnline. processSuspectedFraud always throws a decline with response code 05.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineRiskAnalysis;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrExternalProcessingIneligible;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.XHashtableMessageDataInconsistent;

public class ExternalProcessingPreAuthRAHelper extends AExternalProcessingRAHelper {

    public ExternalProcessingPreAuthRAHelper(EventHandlerCache eventHandlerCache) {
        super(eventHandlerCache);
    }

    public ExternalProcessingPreAuthRAHelper() {
        super();
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void processSuspectedFraud(Tran customerTran, Tran extProcTran, String reasonToDecline) throws XTmDeclineTran {
        // No pipeline position is checked and nothing is reversed. The decline is thrown straight
        // away, with 05 and the reason as event arguments.
        XTmDeclineTran decline = new XTmRiskAnalysisDecline(customerTran, "05", TranmgrDeclineRiskAnalysis.class, new String[] { "05", reasonToDecline });
        throw decline;
    }
    
    //------------------------------------------------------------------------------------------------------
    @Override
    protected void continueCustomerTran(Tran customerTran, Tran extProcTran) throws Exception {
        // Cleared first, so the transaction leaves the suspended state even if the next call
        // throws. If processTranRiskAnalysisResults throws, authorizeOrSendOnline is never
        // reached.
        customerTran.db.suspended = false;

        //let's look at what fraud detection gave us to work with
        processTranRiskAnalysisResults(customerTran, extProcTran);

        EventHandlerCache.AEventHandlerReqAdapter reqAdapter = this.getRequestEventHandlerAdapter(customerTran);
        reqAdapter.authorizeOrSendOnline(customerTran.msg, customerTran);
    }

    @Override
    protected SinkNode.EExternalProcessingType getExternalProcessingType() {
        return SinkNode.EExternalProcessingType.RISK_ANALYSIS;
    }


    @Override
    protected EventHandlerCache.AEventHandlerReqAdapter getRequestEventHandlerAdapter(Tran tran) throws XEventHandlerNotFound {
        // Message classes 1, 2, 4 and 6 each map to their own request adapter. Any other class
        // throws XEventHandlerNotFound carrying the class.
        EventHandlerCache eventHandlerCache = this.getEventHandlerCache();
        int msgClass = tran.db.getMsgClass();
        switch (msgClass) {
        case 1: // authorization
            return eventHandlerCache.getAuthReqAdapter();

        case 2: // financial transaction
            return eventHandlerCache.getTranReqAdapter();

        case 4: // reversal
            return eventHandlerCache.getRevReqAdapter();

        case 6: // administrative
            return eventHandlerCache.getAdminReqAdapter();

        default:
            throw new XEventHandlerNotFound(msgClass);
        }
    }
    
    @Override
    protected EventHandlerCache.AEventHandlerReqRspAdapter getResponseEventHandlerAdapter(Tran tran) throws XEventHandlerNotFound {
        // Covers the same four classes as the request lookup, each mapped to its response adapter.
        EventHandlerCache eventHandlerCache = this.getEventHandlerCache();
        int msgClass = tran.db.getMsgClass();
        switch (msgClass) {
        case 1: // authorization
            return eventHandlerCache.getAuthReqRspAdapter();

        case 2: // financial transaction
            return eventHandlerCache.getTranReqRspAdapter();

        case 4: // reversal
            return eventHandlerCache.getRevReqRspAdapter();

        case 6: // administrative
            return eventHandlerCache.getAdminReqRspAdapter();

        default:
            throw new XEventHandlerNotFound(msgClass);
        }
    }
//----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public EventHandlerCache.AEventHandlerAdapter getEventHandlerAdapter(Tran customerTran) throws XEventHandlerNotFound {
        // Whatever the pipeline position, the request adapter is returned, because this helper has
        // no response or timeout stage of its own.
        return this.getRequestEventHandlerAdapter(customerTran);
    }    

   //------------------------------------------------------------------------------------------------------
    @Override
    public Node getCustomerNode(Tran customerTran) {
        return customerTran.mem.source_node;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    protected boolean isEligible(Tran tran) {
        // Request and advice types for authorization, financial, reversal and administrative
        // messages are accepted, with no response-code check. The structured data is parsed only
        // to validate it, and null structured data counts as eligible.
        switch (tran.db.getMsgType()) {
        case 0x0100:
        case 0x0101:             
        case 0x0200:
        case 0x0201:
        case 0x0400:
        case 0x0401:
        case 0x0600:
        case 0x0601:
            
            try {
                if (tran.db.structured_data_req != null) {
                    StructuredData structuredData = new StructuredData();
                    structuredData.fromMsgString(tran.db.structured_data_req);
                }
                return true;
            } catch (XHashtableMessageDataInconsistent e) {
                // A parse failure records an ineligibility event naming RISK_ANALYSIS's unique
                // name, and the transaction is then excluded.
                EventRecorder.recordEvent(new TranmgrExternalProcessingIneligible(new AContext[] { new TranInfoContext(tran.getTranProxy()), new ExceptionContext(e)}, new String[] { this.getExternalProcessingType().getUniqueName(), "Structured Data is malformed"} ));
                return false;
            }
        }
        
        return false;
    }
}
