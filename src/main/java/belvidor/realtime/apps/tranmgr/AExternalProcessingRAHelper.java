package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysis;
import belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysisFactory;

/**
 * Risk analysis helper: checks recommended dispositions and carries risk data between customer and
 * external trans.
 */
public  abstract class AExternalProcessingRAHelper extends AExternalProcessingHelper
{
    
    /** 
     * @see AExternalProcessingHelper#AExternalProcessingHelper(EventHandlerCache)
     */
    public AExternalProcessingRAHelper(EventHandlerCache eventHandlerCache)
    {
        super(eventHandlerCache);
    }

    public  AExternalProcessingRAHelper() {
        super();
    }


    /**
     * Extract the risk analysis result from the customer transaction
     * and if declined, call process fraud decline method. Subclasses implement
     * processSuspectedFraud method to handle fraudulent transaction before to be
     * continued.
     * @param customerTran The customer transaction.
     * @param extProcTran The external processing transaction.
     *
     * @exception Exception Error processing the risk analysis results.
     */
    protected void processTranRiskAnalysisResults(Tran customerTran, Tran extProcTran)
            throws Exception
    {
        String reasonToDecline = null;
        SinkNode extProcSinkNode = extProcTran.mem.sink_node;

        // fetch Trn Risk Analysis Object 
        StructuredData structuredData = customerTran.db.getStructuredDataReqInstance();
        TrnRiskAnalysis tranRiskAnalysis =  null;
        if (structuredData != null)
        {
            tranRiskAnalysis = structuredData.getTrnRiskAnalysis();
        }
        // A missing analysis or disposition is treated as undetermined; the tran is declined only
        // if the sink node is configured for that.
        if (tranRiskAnalysis == null || tranRiskAnalysis.getRecommendedDisposition() == null)
        {
            // recommended disposition is absent. Set recommended disposition as 'U'
            setUndeterminedRecommendedDisposition(customerTran);
            // The 'U' disposition is written before the decline check, so it is stored even when
            // the tran goes on to be declined.
            if (extProcSinkNode.shouldDeclineOnAbsentRiskAnalysisResults())
            {
                reasonToDecline = String.format("Sink node '%s' is configured "
                    + "to decline a customer transaction when risk analysis "
                    + "results are unavailable and external risk analysis is "
                    + "required", extProcSinkNode.getNodeName());
            }
        }
        else if ("R".equalsIgnoreCase(tranRiskAnalysis.getRecommendedDisposition())
            && extProcSinkNode.shouldDeclineReferredTrans())
        {
            reasonToDecline = String.format("Sink node '%s' is configured "
                    + "to decline a customer transaction for which the external "
                    + "risk analysis returns a disposition of 'refer'",
                    extProcSinkNode.getNodeName());
        }
        // Any other disposition leaves the tran unchanged and it continues normally.
        if (reasonToDecline != null)
        {
            processSuspectedFraud(customerTran, extProcTran, reasonToDecline);
        }
    }

    /**
     * Implementors decide how to handle the suspected transaction. 
     * @param custTran The customer transaction.
     * @param extProcTran The external processing transaction.
     * @param reasonToDecline reason that should be logged
     */
    abstract public void processSuspectedFraud(Tran custTran, Tran extProcTran,
            String reasonToDecline) throws XTmDeclineTran ;
    
    /**
     * Override the one in the AExternalProcessingHelper and set the Settlement
     * Date on the external processing message
     * @param customerTran The customer transaction.
     * @param extProcTran The external processing transaction.
     * 
     * @exception Exception Error building RA message
     * @see AExternalProcessingHelper#buildOnlineMessage
     */
    @Override
    protected TranmgrMsg buildOnlineMessage(Tran customerTran, Tran extProcTran)
            throws Exception
    {
        // buildOnlineMessage from extProcTran
        EventHandlerCache.AEventHandlerReqAdapter reqAdapter = getRequestEventHandlerAdapter(customerTran);
        // Field 15 carries the customer tran's sink settlement date.
        TranmgrMsg extProcMsg = reqAdapter.buildOnlineMsg(extProcTran);
        
        //Add Field 15 to message
        extProcMsg.putField(15, customerTran.db.sink_node_date_settlement);
        
        // Set original auth data if message class is 1 or 2 or 4
        if(extProcMsg.getMsgClass() == 1 ||
                extProcMsg.getMsgClass() == 2 ||
                extProcMsg.getMsgClass() == 4)
        {
            // The request's original auth settlement date is preferred; otherwise the source node
            // settlement date is used in YYYYMMDD form.
            String orig_auth_date_settle = customerTran.db.orig_auth_date_settle_req;
            if(orig_auth_date_settle == null && 
                    customerTran.db.source_node_date_settlement != null )
            {
                orig_auth_date_settle = DateTime.getYYYYMMDD(customerTran.db.source_node_date_settlement);
            }
            // May store null when both dates are absent.
            extProcMsg.putPrivField(20,orig_auth_date_settle);
        }
        return extProcMsg;
    }
        
    /**
     * {@inheritDoc}
     * <br><br> 
     * Consolidates the risk analysis held in the external processing
     * transaction's structured data with additional risk model scores and
     * the linked recommended disposition.
     * <br>
     * For Further details please see
     * {@link belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysisFactory#updateWithAdditionalRiskModelScores(TrnRiskAnalysis, TrnRiskAnalysis) .updateWithAdditionalRiskModelScores}
     *      
     */
    @Override
    protected void updateExternalProcessingTran(Tran customerTran,
            Tran extProcTran)
    {
        // Any exception is swallowed, and the structured data is written only if the whole step
        // succeeds.
        try
        {
            TrnRiskAnalysis custTrnRiskAnalysis = null;
            TrnRiskAnalysis extTranRiskAnalysis = null;
            StructuredData extProcStructData =
                    extProcTran.db.getStructuredDataReqInstance();
            if (extProcStructData != null)
            {
                custTrnRiskAnalysis = extProcStructData.getTrnRiskAnalysis();
                // The old analysis is removed before the merged one is put back, so only one copy
                // remains.
                extProcStructData.remove("Belvidor:TrnRiskAnalysis");
            }
            else
            {
                extProcStructData = new StructuredData();
            }
            // consolidate incoming result with new added model scores
            extTranRiskAnalysis = TrnRiskAnalysisFactory.updateWithAdditionalRiskModelScores(custTrnRiskAnalysis, extTranRiskAnalysis);
            // consolidate incoming result with new added recommended disposition
            extTranRiskAnalysis = TrnRiskAnalysisFactory.updateLinkedWithLinkedDisposition(custTrnRiskAnalysis, extTranRiskAnalysis);
            
            if (extTranRiskAnalysis != null)
            {
                extProcStructData.putTrnRiskAnalysis(extTranRiskAnalysis);
            }
            // Empty structured data is stored as null rather than as an empty string.
            if (extProcStructData.isEmpty())
            {
                extProcTran.db.structured_data_req = null;
            }
            else
            {
                extProcTran.db.structured_data_req = extProcStructData.toMsgString();
            }
        }
        catch (Exception e)
        {
            // Exceptions are ignored; the tran keeps its structured data
        }
    }

    /**
     * Set recommended disposition as 'U' (Undetermined)
     */
    private void setUndeterminedRecommendedDisposition(Tran customerTran)
            throws Exception
    {
        // Creates the structured data and analysis when absent, so the write below always
        // succeeds.
        StructuredData strucData = customerTran.db.getStructuredDataReqInstance();
        if (strucData == null)
        {
            strucData = new StructuredData();
        }
        TrnRiskAnalysis trnRisk = strucData.getTrnRiskAnalysis();
        if (trnRisk == null)
        {
            trnRisk = new TrnRiskAnalysis();
        }
        trnRisk.setRecommendedDisposition("U");
        strucData.putTrnRiskAnalysis(trnRisk);
        customerTran.db.structured_data_req = strucData.toMsgString();
    }
}
