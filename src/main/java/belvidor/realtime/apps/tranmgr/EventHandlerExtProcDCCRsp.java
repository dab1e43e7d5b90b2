package belvidor.realtime.apps.tranmgr;

import java.net.URL;

import belvidor.realtime.sdk.env.ParticipantProperties;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrExternalProcessingCurrencyConversionInfoInvalid;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.message.bitmap.DCCStatusCode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

/**
 * Handles a response from an external processing application with regard to DCC. If the response carries currency
 * conversion info, the customer tran is updated with that DCC offer and responded to if it is an authorization advice,
 * or declined otherwise. Without currency conversion info, the customer tran is continued.
 */

public class EventHandlerExtProcDCCRsp extends AEventHandlerExtProcRsp {

    /**
     * Shared by all instances and filled in on first construction.
     */
    private static URL CURRENCY_CONV_INFO_XSD = null;

    protected EventHandlerExtProcDCCRsp() {
        if (CURRENCY_CONV_INFO_XSD == null) {
            CURRENCY_CONV_INFO_XSD = loadCurrencyConvInfoXsd();
        }
    }

    /**
     * Any of the four customer tran exceptions closes the external processing tran. Only the
     * unresumable case also completes the customer tran.
     */
    protected void processTran(TranmgrMsg msg, Tran extProcTran) throws Exception {

        Tran customerTran = null;
        try {
            initTraceFlags(msg, extProcTran);

            /*
             * set the field values that could possibly change.
             */
            copyFieldsFromMsgToTran(msg, extProcTran);

            customerTran = loadCustomerTran(extProcTran);

            validateCustomerTran(customerTran, extProcTran);

            completeTranInitialization(extProcTran);

            /*
             * zero out final and impact amounts
             */
            zeroFinalAndImpactAmounts(extProcTran);

            updateReconEntityInfo(msg, extProcTran);

            /*
             * Validate the DCC data that was received from the external processing application and retrieve the
             * currency conversion info.
             */
            CurrencyConvInfo currencyConvInfo = validateDCCDataAndRetrieveCurrencyConvInfo(extProcTran);

            completeExternalProcessingTran(extProcTran);

            updateExternalProcessingInfo(customerTran, extProcTran);

            if (currencyConvInfo != null) {
                Integer participant_id = extProcTran.mem.participant_id;
                // A missing participant id becomes -1 for the participant property lookup.
                if (participant_id == null) {
                    participant_id = -1;
                }
                boolean shouldUseDCCSpecificMappedIds = ParticipantProperties
                        .getAsBoolean("belvidor.tranmgr.use_dcc_specific_mapped_ids",
                                SystemProperties.shouldUseDCCSpecificMappedIds(), participant_id);
                
                // When the DCC-specific mapped ids are used, the extended card acceptor and
                // terminal ids win over the sink node mapped ids when set.
                if (shouldUseDCCSpecificMappedIds) {
                    /* set the DCC Acquiring ID to be equal to the external processing tran's mapped sink node acquiring ID */
                    currencyConvInfo.setDccAcqId(extProcTran.db.sink_node_acquiring_inst);

                    /*
                     * set the DCC Card Acceptor ID to be equal to that of the external processing tran if present or the
                     * tran's mapped sink node card acceptor ID if the external processing tran's Card Acceptor ID is not set
                     */
                    if (extProcTran.db.extended_card_acceptor_id == null) {
                        currencyConvInfo.setDccCardAccptrId(extProcTran.db.sink_node_card_acceptor_id);
                    } else {
                        currencyConvInfo.setDccCardAccptrId(extProcTran.db.extended_card_acceptor_id);
                    }
                    /*
                     * set the DCC Terminal ID to be equal to that of the external processing tran if present or the
                     * tran's mapped sink node terminal ID if the external processing tran's Terminal ID is not set
                     */
                    if (extProcTran.db.extended_card_acceptor_term_id == null) {
                        currencyConvInfo.setDccTermId(extProcTran.db.sink_node_card_acceptor_term_id);
                    } else {
                        currencyConvInfo.setDccTermId(extProcTran.db.extended_card_acceptor_term_id);
                    }
                }

                updateCustomerTranWithDCCOffer(customerTran, currencyConvInfo);

                /*
                 * Clear the suspended flag of the customer tran before responding to it.
                 */
                customerTran.db.suspended = false;

                int msgClass = customerTran.db.getMsgClass();
                if (msgClass == 6) {
                    customerTran.db.rsp_code_req_rsp = "00";
                    customerTran.db.stand_in = 1;
                    customerTran.db.auth_reason = "0";
                    customerTran.db.auth_type = "0";

                    /*
                     * Respond to the advice as approved in stand-in.
                     */
                    AExternalProcessingHelper extProcHelper = getExternalProcessingHelper();
                    extProcHelper.getRequestEventHandlerAdapter(customerTran).respond(customerTran);
                    return;
                } else {
                    /*
                     * Any other message class is declined.
                     */
                    throw new XTmDeclineTran(customerTran, "70");
                }
            } else {
                /*
                 * Customer Tran can be resumed
                 */
                continueCustomerTran(customerTran, extProcTran);
            }

        } catch (XTmCustomerTranNotFound e) {

            EventRecorder.recordEvent(e);

            completeExternalProcessingTran(extProcTran);

        } catch (XTmCustomerTranCouldNotBeLoaded e) {

            EventRecorder.recordEvent(e);

            completeExternalProcessingTran(extProcTran);

        } catch (XTmCustomerTranUnexpectedState e) {

            EventRecorder.recordEvent(e);

            completeExternalProcessingTran(extProcTran);

        } catch (XTmCustomerTranCannotResume e) {

            EventRecorder.recordEvent(e);

            completeExternalProcessingTran(extProcTran);

            completeUnresumableCustomerTran(e);
        }
    }

    /**
     * Returns null when there is no structured data or no conversion info. Invalid data is
     * recorded as an event and also gives null, which lets the customer tran resume.
     */
    protected CurrencyConvInfo validateDCCDataAndRetrieveCurrencyConvInfo(Tran extProcTran) {
        CurrencyConvInfo currencyConvInfo = null;
        try {
            StructuredData structDataExtProc = extProcTran.db.getStructuredDataRspInstance();
            if (structDataExtProc != null) {
                currencyConvInfo = structDataExtProc.getCurrencyConvInfo();
            }
        } catch (XFormatFailure ex) {
            recordCurrencyConvInfoInvalid(extProcTran, ex);
        } catch (XSoftwareFailure ex) {
            recordCurrencyConvInfoInvalid(extProcTran, ex);
        }
        return currencyConvInfo;
    }

    protected void updateCustomerTranWithDCCOffer(Tran customerTran, CurrencyConvInfo currencyConvInfo)
            throws Exception {
        /*
         * Update customer tran with the DCC offer from the external processing tran
         */
        StructuredData structDataCust = customerTran.db.getStructuredDataRspInstance();
        // A customer tran with no response structured data gets a new instance, so the offer is
        // never dropped.
        if (structDataCust == null) {
            structDataCust = new StructuredData();
        }
        Config.currency_config_mgr.setCurrConvInfoCurrencyNames(currencyConvInfo);
        structDataCust.putCurrencyConvInfo(currencyConvInfo);
        // The database copy and the message are both updated, so they carry the same structured
        // data.
        customerTran.db.structured_data_rsp = structDataCust.toMsgString();
        customerTran.msg.putStructuredData(structDataCust);

        DCCStatusCode dccStatusCode = new DCCStatusCode();
        // The offer is marked as both allowed and available.
        dccStatusCode.setDCCAllowed("Y");
        dccStatusCode.setDCCAvailable("Y");
        customerTran.db.dcc_status_code = dccStatusCode.toString();
        customerTran.msg.putDCCStatusCode(dccStatusCode);
    }

    protected void recordCurrencyConvInfoInvalid(Tran extProcTran, Exception ex) {
        EventRecorder.recordEvent(new TranmgrExternalProcessingCurrencyConversionInfoInvalid(new AContext[] {
                new NodeContext(extProcTran.db.sink_node), new ExceptionContext(ex) }, new String[] {
                Long.toString(extProcTran.db.customer_tran_nr), Long.toString(extProcTran.db.tran_nr) }));
    }

    protected SinkNode.EExternalProcessingType getExternalProcessingType() {
        return SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION;
    }

    /**
     * Locates the currency conversion info xsd resource.
     */
    private static synchronized URL loadCurrencyConvInfoXsd() {
        URL url = null;
        if (CURRENCY_CONV_INFO_XSD == null) {
            String resourceName = "/belvidor/realtime/sdk/xml/currencyconvinfo/CurrencyConvInfo.xsd"; //NON-NLS
            url = EventHandlerExtProcDCCRsp.class.getResource(resourceName);
            if (url == null) {
                throw new XSoftwareFailure("Cannot load resource [" + resourceName + "]");
            }
        }
        // Null when another thread already set the field; the constructor only assigns when the
        // field is still null.
        return url;
    }

}
