package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;

/**
 * Handles a response from an external processing application with regard to post-auth risk analysis. The data of the
 * external processing tran is copied to the customer tran before the customer tran is continued.
 */
public class EventHandlerExtProcPostAuthRARsp extends AEventHandlerExtProcRARsp {

    /**
     * Unlike the DCC handler, this handler always resumes the customer tran after copying data
     * over. Customer tran failures close the external processing tran, and an unresumable customer
     * tran is also completed.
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
             * copy and/or set whatever field values and data to the customer tran.
             */
            copyFieldsFromExternalProcessingTran(customerTran, extProcTran);

            completeExternalProcessingTran(extProcTran);

            updateExternalProcessingInfo(customerTran, extProcTran);

            continueCustomerTran(customerTran, extProcTran);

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

    protected SinkNode.EExternalProcessingType getExternalProcessingType() {
        return SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS;
    }
}
