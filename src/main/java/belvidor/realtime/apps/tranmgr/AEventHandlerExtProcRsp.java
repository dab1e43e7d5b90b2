package belvidor.realtime.apps.tranmgr;

import java.sql.Timestamp;
import java.util.Date;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrExternalProcessingCustTranCannotAuth;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrExternalProcessingCustTranNotFound;
import belvidor.realtime.sdk.extract.ExternalProcessingInfo;
import belvidor.realtime.sdk.extract.ExternalProcessingTranState;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Base handler for responses to external processing transactions; each subclass picks the helper
 * through getExternalProcessingType, and every adapter lookup below goes through that helper.
 */
public abstract class AEventHandlerExtProcRsp extends EventHandlerResponseMessage
{
    /**
     * Copies fields from the incoming response to the external processing
     * transaction.  The default implementation passes control to the
     * response event handler adapter registered for the external processing.
     *
     * @param msg The external processing response message.
     * @param extProcTran The external processing transaction.
     *
     * @exception Exception Error copying fields.
     */
    protected void copyFieldsFromMsgToTran(final TranmgrMsg msg, final Tran extProcTran)
    throws Exception
    {
        // Throws XSoftwareFailure when no helper is registered for this handler's processing type.
        AExternalProcessingHelper extProcHelper = getExternalProcessingHelper();
        extProcHelper.getResponseEventHandlerAdapter(extProcTran)
                .copyFieldsFromMsgToTran(msg, extProcTran);
    }

    /**
     *  Verifies whether the external processing response is valid by
     *  delegating to the response event handler adapter.
     *
     *  @param external_processing_node The external processing node.
     *  @param msg The External Processing message.
     *  @param ext_proc_tran The incoming External Processing transaction.
     */
    @Override
    protected boolean isValidResponse(
            final Node external_processing_node,
            final TranmgrMsg msg, final Tran ext_proc_tran) throws Exception
        {
            // get the adapter
            AExternalProcessingHelper extProcHelper = getExternalProcessingHelper();
            // The adapter is chosen per external processing tran, so validity rules can differ
            // between external systems.
            return extProcHelper.getResponseEventHandlerAdapter(ext_proc_tran)
                    .isValidResponse(external_processing_node, msg, ext_proc_tran);
        }
    
    /**
     * Loads, from the cache, the customer transaction specified by the external
     * processing tran's customer_tran_nr field.
     *
     * @param extProcTran The external processing tran.
     *
     * @return The customer tran cannot be <code>null</code>.
     *
     * @exception XTmCustomerTranNotFound Thrown if customer_tran_nr field on
     *            the external processing transaction is set to the default
     *            value or if a transaction matching the specified transaction
     *            number could not be retrieved from the tran cache.
     *
     * @exception XTmCustomerTranCouldNotBeLoaded Thrown if an unexpected
     *            exception occured while loading the tran.
     */
    protected Tran loadCustomerTran(final Tran extProcTran)
    throws XTmCustomerTranNotFound, XTmCustomerTranCouldNotBeLoaded
    {
        // Read the customer transaction number
        long customerTranNr = extProcTran.db.customer_tran_nr;
        // A customer_tran_nr of -1 means no customer tran is linked, so the cache is never queried
        // for it.
        if (customerTranNr == -1)
            throw new XTmCustomerTranNotFound(-1, extProcTran.db.tran_nr);

        // Load the customer transaction
        Tran customerTran = null;
        try
        {
            // A missing tran is reported separately from any other load failure so callers can
            // tell them apart.
            customerTran = Config.tran_cache.getWithTranNr(customerTranNr);
        }
        catch (XTmTranNotFound nfe)
        {
            // Throw tran not found, with nfe as a chained exception
            throw new XTmCustomerTranNotFound(
                customerTranNr, extProcTran.db.tran_nr, nfe);
        }
        catch (Exception e)
        {
            // Throw tran could not be loaded exception
            // e as a chained exception
            throw new XTmCustomerTranCouldNotBeLoaded(
                customerTranNr, extProcTran.db.tran_nr, e);
        }
        // Never null when returned, since every failure path above throws instead.
        return customerTran;
    }

    /**
     * Performs the following basic validations to ensure that the
     * customer transaction may be continued (resumed):
     * <ul>
     * <li> Tran.db.suspended must be <code>true</code> <b>and</b>
     * <li> Tran.db.state must equal 1 <b>and</b>
     * <li> The transaction must still have an External Processing Pipeline
     * Position (EPPP) defined
     * <li> The transaction must not have its volatile state lost
     * </ul>
     *
     * @param customerTran The customer transaction to validate.
     * @param extProcTran The associated external processing transaction.
     *
     * @exception XTmCustomerTranUnexpectedState The
     *            customer transaction is in an unexpected state.  A
     *            description is embedded in the exception.
     *
     * @exception XTmCustomerTranCannotResume Thrown if the customer
     *            transaction cannot be resumed.
     */
    protected void validateCustomerTran(
                       final Tran customerTran, final Tran extProcTran)
    throws
        XTmCustomerTranUnexpectedState,
        XTmCustomerTranCannotResume
    {
        // Need Tran.db.suspended to be true
        if (!customerTran.db.suspended)
        {
            // Only a suspended customer tran may be resumed, since a resumed tran that was never
            // suspended would be processed twice.
            throw new XTmCustomerTranUnexpectedState(customerTran.db.tran_nr,
                                                     extProcTran.db.tran_nr,
                "The 'suspended' flag on the " +
                "customer transaction is set to 'false'.");
        }

        // Need Tran.db.state to be 1
        if (customerTran.db.state != 1)
        {
            // The state checks run before the EPPP lookup, so an unexpected state is reported as
            // such rather than as a software failure.
            throw new XTmCustomerTranUnexpectedState(customerTran.db.tran_nr,
                                                     extProcTran.db.tran_nr,
                "The customer transaction state is " + customerTran.db.state +
                 " but the expected state is 1.");
        }

        // Get the External Processing Pipeline Position (EPPP)
        int eppp =
            getExternalProcessingPipelinePosition(customerTran);
        // -1 means no pipeline position is recorded; this throws XSoftwareFailure, which is not in
        // the declared throws list.
        if (eppp == -1)
        {
            throw new XSoftwareFailure("External processing state is " +
                "expected but none was found.");
        }

        // Validate that the volatile customer transaction state is still
        // intact
        boolean volatileStateLost = false;
        // Without the cached message the tran cannot be continued, whatever the pipeline position.
        if (customerTran.msg == null)
        {
            volatileStateLost = true;
        }
        // Only at position 800 does resuming also need the in-memory local auth type; a value of 0
        // there counts as lost state.
        if (eppp == 800)
        {
            volatileStateLost |=
                customerTran.mem.type_of_local_auth_attempted == 0;
        }
        if (volatileStateLost)
        {
            // The tran itself is carried in the exception so completeUnresumableCustomerTran can
            // finish it without reloading it.
            throw new XTmCustomerTranCannotResume(customerTran,
                                                  extProcTran.db.tran_nr,
                "The volatile state of the customer " +
                "transaction is no longer cached.");
        }
    }

    /**
     * Continues the customer transaction through the external processing
     * helper.
     *
     * @param customerTran The customer transaction to be continued.
     * @param extProcTran The External Processing Transaction.
     *
     * @exception Exception Error continuing the customer transaction.
     */
    protected void continueCustomerTran(final Tran customerTran,
                                        final Tran extProcTran)
    throws Exception
    {
        AExternalProcessingHelper expProcHelper =
            getExternalProcessingHelper();
        // Called after validateCustomerTran has passed; this method does no checks of its own.
        expProcHelper.continueCustomerTran(customerTran, extProcTran);
    }

    /**
     * Marks the external processing transaction as complete.
     *
     * @param extProcTran The external processing tran.
     *
     * @exception Exception Thrown if an unexpected exception occurs while
     *            attempting to complete the external processing transaction.
     */
    protected void
    completeExternalProcessingTran(final Tran extProcTran)
    throws Exception
    {
        // Setting state 99 marks the tran complete; handleProcessingException treats any state of
        // 99 or more as already completed.
        extProcTran.db.state = 99;
        Config.tran_cache.update(extProcTran);
    }

    /**
     * Recon entity info is updated through the external processing tran's sink node, not the
     * customer's node.
     */
    @Override
    protected void
    updateReconEntityInfo(final TranmgrMsg msg, final Tran extProcTran)
    throws Exception
    {
        // Update the recon entity info
        extProcTran.mem.sink_node.updateReconEntityInfo(extProcTran, msg);
    }

    /**
     * Zeros all the finalised and impact amounts on this tran.
     *
     * @param extProcTran The external processing
     *                    tran that is being declined.
     */
    protected void zeroFinalAndImpactAmounts(final Tran extProcTran)
    {
        // Final, impact and net and proc fee amounts are all zeroed together so a declined tran
        // carries no partial financial effect.
        extProcTran.db.source_node_amount_final = 0.0;
        extProcTran.db.source_node_cash_final = 0.0;
        extProcTran.db.sink_node_amount_final = 0.0;
        extProcTran.db.sink_node_cash_final = 0.0;
        extProcTran.db.amount_tran_final = 0.0;
        extProcTran.db.amount_cash_final = 0.0;
        extProcTran.db.source_node_amount_impact = 0.0;
        extProcTran.db.sink_node_amount_impact = 0.0;
        extProcTran.db.amount_tran_impact = 0.0;
        extProcTran.db.source_node_fee_net = 0.0;
        extProcTran.db.sink_node_fee_net = 0.0;
        extProcTran.db.fee_tran_net = 0.0;
        extProcTran.db.source_node_fee_proc = 0.0;
        extProcTran.db.sink_node_fee_proc = 0.0;
        extProcTran.db.fee_tran_proc = 0.0;
    }

    /**
     * Records the exception against the customer transaction linked to the
     * external processing transaction instead of the external processing
     * transaction itself.
     *
     * @param extProcReqRspMsg The External Processing request or response
     *                         message.
     * @param extProcTran The External Processing transaction.
     * @param extProcNode The External Processing node.
     * @param e The exception to be recorded.
     */
    @Override
    protected void recordProcessingException(final TranmgrMsg extProcReqRspMsg,
                                             final Tran extProcTran,
                                             final Node extProcNode,
                                             final Throwable e)
    {
        // Without an external processing tran there is no customer tran to attribute the exception
        // to.
        if (extProcTran == null)
            return;

        try
        {
            // Loading throws rather than returning null; the null check below is only a guard.
            Tran customerTran = loadCustomerTran(extProcTran);
            if (customerTran != null)
            {
                TranmgrMsg customerMsg = customerTran.msg;
                AExternalProcessingHelper extProcHelper =
                    getExternalProcessingHelper();
                Node customerNode =
                    extProcHelper.getCustomerNode(customerTran);
                extProcHelper.getEventHandlerAdapter(customerTran).
                    recordProcessingException(customerMsg, customerTran,
					customerNode, e);
            }
        }
        catch (Throwable t)
        {
            // Failures here are recorded, never rethrown, so exception reporting cannot itself
            // raise.
            EventRecorder.recordEvent(t);
        }
    }

    /**
     * Completes the external processing transaction if it is not yet
     * completed and passes the exception on to the event handler of the
     * associated customer transaction.  Any exception thrown while doing so
     * is recorded.
     *
     * @param extProcReqRspMsg The External Processing request or response
     *                         message.
     * @param extProcTran The External Processing transaction.
     * @param extProcNode The External Processing node.
     * @param e The exception
     *
     * @see Tran
     * @see Node
     */
    @Override
    protected void handleProcessingException(final TranmgrMsg extProcReqRspMsg, final Tran extProcTran, final Node extProcNode, final Throwable e)
    {
        // A null tran leaves nothing to complete or resume.
        if (extProcTran == null)
            return;

        try
        {
            // Completion comes first, so the external tran is closed even if loading the customer
            // tran then fails.
            if (extProcTran.db.state < 99)
            {
                // Mark the Ext Processing Tran as completed
                completeExternalProcessingTran(extProcTran);
            }

            // handle the customer tran
            Tran customerTran = loadCustomerTran(extProcTran);
            if (customerTran != null)
            {
                handleProcessingExceptionCustomerTran(customerTran, e);
            }
        }
        catch (Throwable t)
        {
            // Any failure, including a missing customer tran, is only recorded.
            EventRecorder.recordEvent(t);
        }
    }

    /**
     * Hands the exception to the customer tran's own handler, using its message and node rather
     * than the external ones.
     */
    protected void handleProcessingExceptionCustomerTran(final Tran customerTran,
            final Throwable e) throws XEventHandlerNotFound
    {
        // get the customer msg,node and delegate
        TranmgrMsg customerMsg = customerTran.msg;
        AExternalProcessingHelper extProcHelper = getExternalProcessingHelper();

        Node customerNode = extProcHelper.getCustomerNode(customerTran);
        extProcHelper.getEventHandlerAdapter(customerTran).handleProcessingException(
                customerMsg, customerTran, customerNode, e);
    }

    /**
     * Throws XSoftwareFailure rather than returning null; the message prints "null" when the type
     * is null.
     */
    public AExternalProcessingHelper getExternalProcessingHelper()
    {
        // Get the external processing type
        SinkNode.EExternalProcessingType extProcType = getExternalProcessingType();

        // get the helper for this external processing type
        AExternalProcessingHelper helper = getExternalProcessingHelper(extProcType);

        // Check helper has been registered
        if ( helper == null )
        {
            throw new XSoftwareFailure("No 'AExternalProcessingHelper' " +
                "registered for external processing type '" + ( extProcType != null ?
                extProcType.getUniqueName() : "null") + "'");
        }

        return helper;
    }
    /* must be implemented to return the external processing type the handler is handling*/
    abstract protected SinkNode.EExternalProcessingType getExternalProcessingType();

    /**
     * Complete an unresumable customer tran.
     * @param unresumableEx The {@link XTmCustomerTranCannotResume} exception
     */
    protected void completeUnresumableCustomerTran(
            XTmCustomerTranCannotResume unresumableEx)
    {

        // Attempt to complete internal Tranmgr context
        try
        {
            // The tran comes from the exception, so it is not looked up in the cache again.
            Tran customerTranToComplete =
                unresumableEx.getCustomerTran();
            // Forces the customer tran to state 99 without continuing it; failures are recorded
            // and swallowed.
            customerTranToComplete.db.state = 99;
            Config.tran_cache.update(
                    customerTranToComplete);
        }
        catch (Throwable e)
        {
            EventRecorder.recordEvent(e);
        }
    }

    /**
     * Updates the external processing info in the tran with the details from the external processing tran
     * @param tran the original authorization/financial tran from the Node
     * @param ext_proc_tran the External Processing Tran which has been used to communicate with the External system
     */
    public void updateExternalProcessingInfo(Tran tran, Tran ext_proc_tran){
        // Requires an earlier external processing pass to have created the info; a first pass
        // cannot use this method.
        if( tran.db.getExternalProcessingInfo() == null ){
            throw new XSoftwareFailure("Cannot update the external processing information of a transaction that has not had external processing performed at least once.");
        }
        ExternalProcessingInfo epi = tran.db.getExternalProcessingInfo();
        // Only the most recent external processing state entry is updated.
        ExternalProcessingTranState ept = epi.getLastExternalProcessingTranState();
        if(ept == null){
            throw new XSoftwareFailure("An external processing transaction state cannot be found for the following external processing transaction number: "+ext_proc_tran.db.getTranNr());
        }

        ept.setState(ext_proc_tran.db.getState());
        ept.setResponseCode(ext_proc_tran.db.getRspCodeReqRsp());
        Date date = new Date();
        // The response-in timestamp is the local clock at the moment of this call.
        ept.setExtProcRspInTimestamp(new Timestamp(date.getTime()));
    }


    /**
     * Exception class for problems locating the customer transaction
     * specified in an external processing transaction's "customer_tran_nr"
     * field.
     */
    public static class XTmCustomerTranNotFound extends XBelvidor
    {
        /**
         * Delegates with no cause, so no exception context is attached.
         */
        public XTmCustomerTranNotFound(long customerTranNr,
                                       long extProcTranNr)
        {
            this(customerTranNr, extProcTranNr, null);
        }

        /**
         * Tran numbers of -1 print as "<unknown>" in the event.
         */
        public XTmCustomerTranNotFound(long customerTranNr,
                                       long extProcTranNr, Throwable cause)
        {
            // Convert -1 to <unknown>
            String customerTranNrStr = "<unknown>";
            if (customerTranNr != -1)
                customerTranNrStr = Long.toString(customerTranNr);

            String extProcTranNrStr = "<unknown>";
            if (extProcTranNr != -1)
                extProcTranNrStr = Long.toString(extProcTranNr);

            AEventRecord
            eventRecord =
                new TranmgrExternalProcessingCustTranNotFound(
                    new String[] {
                        customerTranNrStr,
                        extProcTranNrStr });
            if (cause != null)
            {
                initCause(cause);
                eventRecord.addContext(new ExceptionContext(cause));
            }
            setEventRecord(eventRecord);
        }
    }


    /**
     * Exception class for problems loading the customer transaction
     * specified in an external processing transaction's "customer_tran_nr"
     * field.
     */
    public static class XTmCustomerTranCouldNotBeLoaded extends XBelvidor
    {
        /**
         * Unlike XTmCustomerTranNotFound, this sets the cause even when it is null.
         */
        public XTmCustomerTranCouldNotBeLoaded(long customerTranNr,
                                               long extProcTranNr,
                                               Throwable cause)
        {
            // Convert -1 to <unknown>
            String customerTranNrStr = "<unknown>";
            if (customerTranNr != -1)
                customerTranNrStr = Long.toString(customerTranNr);

            String extProcTranNrStr = "<unknown>";
            if (extProcTranNr != -1)
                extProcTranNrStr = Long.toString(extProcTranNr);

            String message = String.format(
                   "The customer transaction (transaction number: '%s') " +
                   "could not be loaded while processing a response to " +
                   "an external processing transaction (transaction " +
                   "number: '%s'). The external processing transaction " +
                   "will be completed but no action will be taken on " +
                   "the customer transaction.",
                   customerTranNrStr, extProcTranNrStr);
            AEventRecord eventRecord =
                new SoftwareFailureDescription(
                        new String[] { message });
            if (cause != null)
            {
                eventRecord.addContext(new ExceptionContext(cause));
            }
            initCause(cause);
            setEventRecord(eventRecord);
        }
    }

    /**
     * Exception class for an unexpected state of the customer transaction
     * when it is being processed on receiving a response to an external
     * transaction communicated to the external system for processing.
     */
    public static class XTmCustomerTranUnexpectedState extends XBelvidor
    {
        /**
         * A null description prints as "<unknown>"; no cause is ever attached.
         */
        public XTmCustomerTranUnexpectedState(long customerTranNr,
                                              long extProcTranNr,
                                              String description)
        {
            // Convert -1 to <unknown>
            String customerTranNrStr = "<unknown>";
            if (customerTranNr != -1)
                customerTranNrStr = Long.toString(customerTranNr);

            String extProcTranNrStr = "<unknown>";
            if (extProcTranNr != -1)
                extProcTranNrStr = Long.toString(extProcTranNr);

            if (description == null)
                description = "<unknown>";

            String message = String.format(
                   "The customer transaction (transaction number: '%s') " +
                   "was in an unexpected state when the response to an " +
                   "external processing transaction (transaction " +
                   "number: '%s') was received. The external " +
                   "processing transaction will be completed but no " +
                   "action will be taken on the customer transaction. " +
                   "Details: %s",
                   customerTranNrStr, extProcTranNrStr, description);
            AEventRecord eventRecord =
                new SoftwareFailureDescription(
                        new String[] { message });
            setEventRecord(eventRecord);
        }
    }

    /**
     * Exception class for detailing why a suspended customer transaction cannot
     * be resumed.  The tran is encapsulated by this exception to avoid having
     * to re-read it in the tran cache.
     */
    public static class XTmCustomerTranCannotResume extends XBelvidor
    {
        private
        Tran customerTran = null;

        public XTmCustomerTranCannotResume(Tran customerTran,
                                           long extProcTranNr,
                                           String description)
        {
            this(customerTran, extProcTranNr, description, null);
        }

        public XTmCustomerTranCannotResume(final Tran customerTran,
                                           long extProcTranNr,
                                           String description,
                                           Throwable cause)
        {
            // A null tran is rejected because getCustomerTran callers would have nothing to
            // complete.
            if (customerTran == null)
                throw new XInvalidInput("Parameter 'customerTran' may not be null.");
            this.customerTran = customerTran;

            // Convert -1 to <unknown>
            long customerTranNr = this.customerTran.db.tran_nr;
            String customerTranNrStr = "<unknown>";
            if (customerTranNr != -1)
                customerTranNrStr = Long.toString(customerTranNr);

            String extProcTranNrStr = "<unknown>";
            if (extProcTranNr != -1)
                extProcTranNrStr = Long.toString(extProcTranNr);

            if (description == null)
                description = "<unknown>";

            AEventRecord
            eventRecord =
                new TranmgrExternalProcessingCustTranCannotAuth(
                    new String[] {
                        customerTranNrStr,
                        extProcTranNrStr,
                        description });
            if (cause != null)
            {
                initCause(cause);
                eventRecord.addContext(new ExceptionContext(cause));
            }
            setEventRecord(eventRecord);
        }

        public Tran getCustomerTran()
        {
            return customerTran;
        }
    }
}
