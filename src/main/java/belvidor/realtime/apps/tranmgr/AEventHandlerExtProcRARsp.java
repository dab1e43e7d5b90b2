/*
 * Copies risk-analysis results from an external-processing transaction's response structured data
 * into the customer transaction's request structured data. The XML is read against a schema
 * resource resolved once during class initialization, and a missing resource makes that
 * initialization fail. A parse failure is recorded as an invalid-results event. An absent entry,
 * or a parse failure, leaves the customer transaction unchanged.
 */
package belvidor.realtime.apps.tranmgr;

import java.net.URL;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrExternalProcessingRiskAnalysisResultsInvalid;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.XHashtableMessageDataInconsistent;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.XmlObjectFactory;
import belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysis;
import belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysisFactory;

public abstract class AEventHandlerExtProcRARsp extends AEventHandlerExtProcRsp
{
    private static URL TRN_RISK_ANALYSIS_XSD = null;

    static
    {
        TRN_RISK_ANALYSIS_XSD = loadTrnRiskAnalysisXsd();
    }

    private static URL loadTrnRiskAnalysisXsd()
    {
        final String resourceName = "/belvidor/realtime/sdk/xml/riskanalysis/TrnRiskAnalysis.xsd";
        // The leading slash makes the path resolve from the classpath root, whatever package the
        // looked-up class belongs to.
        URL result = EventHandlerExtProcPreAuthRARsp.class.getResource(resourceName);
        if (result == null)
        {
            throw new XSoftwareFailure("Cannot load resource [" + resourceName + "]");
        }
        return result;
    }

    protected void copyFieldsFromExternalProcessingTran(Tran customerTran, Tran extProcTran) throws Exception
    {
        TrnRiskAnalysis tranRiskAnalysis = null;
        try
        {
            StructuredData structuredData = extProcTran.db.getStructuredDataRspInstance();
            if (structuredData != null)
            {
                String trnRiskAnalysisXml = structuredData.get("Belvidor:TrnRiskAnalysis");
                if (trnRiskAnalysisXml != null)
                {
                    tranRiskAnalysis = (TrnRiskAnalysis) XmlObjectFactory.fromXml(TrnRiskAnalysis.class,
                            trnRiskAnalysisXml, TRN_RISK_ANALYSIS_XSD);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception while reading or parsing the entry is treated as having no results, so
            // the method returns just below after recording the event.
            tranRiskAnalysis = null;
            // The event names the sink node and both transaction numbers so the failing exchange
            // can be traced.
            EventRecorder.recordEvent(new TranmgrExternalProcessingRiskAnalysisResultsInvalid(
                    new AContext[] { new NodeContext(extProcTran.db.sink_node), new ExceptionContext(e) },
                    new String[] { Long.toString(extProcTran.db.customer_tran_nr), Long.toString(extProcTran.db.tran_nr) }));
        }

        if (tranRiskAnalysis == null)
        {
            return;
        }

        StructuredData customerTranStructData = null;
        try
        {
            customerTranStructData = customerTran.db.getStructuredDataReqInstance();
        }
        catch (XHashtableMessageDataInconsistent e)
        {
            // Inconsistent customer request data is left as it is rather than overwritten, and no
            // event is recorded for it.
            return;
        }

        if (customerTranStructData == null)
        {
            customerTranStructData = new StructuredData();
        }

        TrnRiskAnalysis custTrnRiskAnalysis = customerTranStructData.getTrnRiskAnalysis();
        // The customer's existing entry, which may be null, is combined with the newly parsed one
        // by the factory, and the factory's result is what gets stored.
        tranRiskAnalysis = TrnRiskAnalysisFactory.updateWithAdditionalRiskModelScores(custTrnRiskAnalysis,
                tranRiskAnalysis);
        customerTranStructData.putTrnRiskAnalysis(tranRiskAnalysis);
        // The structured data is serialized back into the customer transaction's request field so
        // the merged entry is kept with that transaction.
        customerTran.db.structured_data_req = customerTranStructData.toMsgString();
    }
}
