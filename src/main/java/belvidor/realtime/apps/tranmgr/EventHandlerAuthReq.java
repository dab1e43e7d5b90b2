/*
 * Turns an incoming authorization request into a transaction record and carries it through
 * validation, currency conversion, routing, local authorization or online forwarding, and the
 * response. processTran fills the Tran object in a fixed order, and each step reads fields that
 * earlier steps wrote. authorizeOrSendOnline can stop early so that external processing can run,
 * either DCC before authorization or risk analysis after it. The three inner handlers plug into
 * the base class's exception and currency-conversion hooks. They fill the source-node and
 * sink-node amount fields that later steps and the response read.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateTransaction;
import belvidor.realtime.sdk.message.bitmap.DCCStatusCode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

class EventHandlerAuthReq  extends EventHandlerReqReqMessage
{
    /**
     * Helper used only by respond to convert amounts back from the sink currency, convert them to
     * the source currency and run the pre-response processing, so that responses here use the same
     * logic as online responses.
     */
    private EventHandlerOnline event_handler_online = new EventHandlerOnlineAuth();

    /**
     * Processes a new authorization request transaction.
     *
     * @param msg contains auth req msg.
     * @param tran contains the db Tran object for the transaction.
     */
    @Override
    public void processTran(TranmgrMsg msg, Tran tran) throws Exception
    {
        // Trace flags are set first so that every later step can be traced.
        initTraceFlags(msg, tran);

        // Every later step reads tran.db and tran.mem, so the message fields must be copied before
        // anything else runs.
        copyFieldsFromMsgToTran(msg, tran);

        initOtherDbFields(tran);
        retrieveOriginalTranInfo(tran);
        validateTranInfo(tran, msg);
        completeTranInitialization(tran);
        validateAcceptedDCCOffer(tran);

        // Source-node currency conversion comes after the edit checks and needs the source node
        // information set on the line before.
        initSourceNodeInfo(msg, tran);
        convertCurrencyFromSource(msg, tran);

        // A route must be chosen before the sink node information is initialized, because the
        // sink-side steps that follow depend on it.
        selectRoute(tran);

        initOriginalTranInfo(msg, tran);
        initSinkNodeInfo(msg, tran);
        validateTrack2(tran);

        // additional transaction initialization *after* edit checks
        initCardAndAccountInfo(tran);
        initTransmitCounter(tran);
        // Sink conversion runs after the sink node is known. DCC screening runs after it and can
        // set a new DCC status, which performExtProcBeforeAuthDCC then reads.
        convertCurrencyToSink(tran);
        applyDCCScreening(tran);

        // Last step; it decides between a local response and forwarding online, or pauses for
        // external processing.
        authorizeOrSendOnline(msg, tran);

    } //processTran

    public void authorizeOrSendOnline(TranmgrMsg msg, Tran tran) throws Exception
    {
        try
        {
            boolean authorized_locally = tran.wasStandinDone();

            // ext_proc_types: before_auth_dcc
            if (performExtProcBeforeAuthorization(msg, tran))
            {
                // External DCC processing has been started, so this pass ends here without
                // authorizing or responding.
                return;
            }

            if (shouldAttemptLocalAuth(tran))
            {
                authorized_locally = attemptLocalAuthorization(msg, tran);
            }
            else if (shouldContinueLocalAuth(tran))
            {
                authorized_locally = continueLocalAuthorizationOfResumedTran(msg, tran);
            }

            // ext_proc_types: after_auth_risk_analysis
            if (performExtProcAfterAuthorization(msg, tran))
            {
                // Post-authorization risk analysis has been started, so neither a response nor an
                // online request is sent in this pass.
                return;
            }

            // A locally authorized transaction gets its response built here; any other goes to the
            // sink node via injectOrSendOnline.
            if (authorized_locally)
            {
                injectOrRespond(msg, tran);
            }
            else
            {
                injectOrSendOnline(msg, tran);
            }
        }
        catch (XTmCryptoVerifyPinInvalid e)
        {
            // don't send to sink node
            tran.setTraceMsgTypeSource(272);
            // An invalid PIN verification skips the sink node altogether and answers the source
            // node straight away, with the source trace message type set just before.
            respond(tran);
        }
        catch (XTmExternalProcessingRequired external_processing_required)
        {
            // External processing requested by a lower layer is started with stage 800 and the
            // exception itself. This pass then returns without responding.
            performExternalProcessing(msg, tran, tran.mem.source_node,
                                        external_processing_required.getExternalProcessingTypeEnum(),
                                        800,
                                        external_processing_required);
            return;
        }

    }

    /**
     * Initializes tran db object from msg.
     */
    protected void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception
    {
        // Many fields need to be copied to the db tran object
        tran.db.msg_type                    = msg.getMsgType();
        // Message fields map directly onto tran.db columns. PIN data, security info, additional
        // amounts, CVV2, validation data, CID and 3-D Secure data go to tran.mem instead, so they
        // are held in memory and not in the db object.
        tran.db.msg_class                   = msg.getMsgClass();
        tran.db.pan                         = msg.getField(2);
        tran.db.putProcessingCode(msg.getField(3));
        tran.db.amount_tran_requested       = msg.getAmount(4);
        tran.db.gmt_date_time               = msg.getField(7);
        tran.db.source_node_sys_trace       = msg.getField(11);
        // The sink request trace starts out equal to the source trace, so the forwarded request
        // reuses the number the source sent.
        tran.db.sink_node_req_sys_trace     = tran.db.source_node_sys_trace;
        tran.db.time_local                  = msg.getField(12);
        tran.db.date_local                  = msg.getField(13);
        tran.db.expiry_date                 = msg.getField(14);
        tran.db.merchant_type               = msg.getField(18);
        tran.db.pos_entry_mode              = msg.getField(22);
        tran.db.card_seq_nr                 = msg.getField(23);
        tran.db.pos_condition_code          = msg.getField(25);
        tran.db.pos_pin_capture_code        = msg.getField(26);
        tran.db.auth_id_rsp_length          = msg.getField(27);
        tran.db.fee_tran_original           = msg.getSignedAmount(28);
        tran.db.fee_tran_proc               = msg.getSignedAmount(30);
        tran.db.acquiring_inst              = msg.getField(32);
        tran.db.forwarding_inst             = msg.getField(33);
        tran.db.track2                      = msg.getField(35);
        tran.db.ret_ref_no                  = msg.getField(37);
        tran.db.service_restriction_code    = msg.getField(40);
        tran.db.card_acceptor_term_id       = msg.getField(41);
        tran.db.card_acceptor_id_code       = msg.getField(42);
        tran.db.card_acceptor_name_loc      = msg.getField(43);
        tran.db.track1                      = msg.getField(45);
        tran.db.currency_code_tran          = msg.getField(49);
        tran.mem.source_node_pin_data       = msg.getField(52);
        tran.mem.source_node_security_info  = msg.getField(53);
        tran.mem.additional_amounts         = msg.getAdditionalAmounts();
        tran.db.msg_reason_code_req_in      = msg.getField(56);
        tran.db.auth_life_cycle             = msg.getField(57);
        tran.db.source_node_echo_data       = msg.getField(59);
        tran.db.extended_payment_code       = msg.getField(67);
        tran.db.source_node_original_data   = msg.getField(90);
        tran.db.payee                       = msg.getField(98);
        tran.db.receiving_inst              = msg.getField(100);
        tran.db.account_id_1                = msg.getField(102);
        tran.db.account_id_2                = msg.getField(103);
        tran.db.pos_data_code               = msg.getField(123);
        tran.db.source_node_key             = msg.getPrivField(2);
        tran.db.pos_data                    = msg.getPrivField(4);
        tran.db.service_station_data        = msg.getPrivField(5);
        tran.db.putAuthProfile(msg.getPrivField(6));
        tran.db.check_data                  = msg.getPrivField(7);
        tran.db.source_node_retention_data  = msg.getPrivField(8);
        tran.db.source_node_additional_data = msg.getPrivField(9);
        tran.mem.setCVV2                    (msg.getPrivField(10));
        tran.db.source_node_original_key    = msg.getPrivField(11);
        tran.db.terminal_owner              = msg.getPrivField(12);
        tran.db.pos_geographic_data         = msg.getPrivField(13);
        tran.db.sponsor_bank                = msg.getPrivField(14);
        tran.db.address_verification_data   = msg.getPrivField(15);
        tran.db.address_verification_result = msg.getPrivField(16);
        tran.mem.validation_data            = msg.getPrivField(18);
        tran.db.bank_details                = msg.getPrivField(19);
        tran.db.orig_auth_date_settle_req   = msg.getPrivField(20);
        tran.db.structured_data_req         = msg.getPrivField(22);
        tran.db.payee_name_and_address      = msg.getPrivField(23);
        tran.db.payer_account               = msg.getPrivField(24);
        tran.db.icc_data_req                = msg.getPrivField(25);
        tran.db.source_node_original_node   = msg.getPrivField(26);
        tran.db.card_verification_result    = msg.getPrivField(27);
        tran.mem.american_express_cid       = msg.getPrivField(28);
        tran.mem.secure_3d_data             = msg.getPrivField(29);
        tran.db.secure_3d_result            = msg.getPrivField(30);
        tran.db.ucaf_data_req               = msg.getPrivField(32);
        tran.db.extended_tran_type          = msg.getPrivField(33);
        tran.db.putAccountTypeQualifiers(msg.getPrivField(34));
        tran.db.acquirer_network_id         = msg.getPrivField(35);
        tran.db.customer_id                 = msg.getPrivField(36);
        tran.db.additional_pos_data_code    = msg.getPrivField(38);
        tran.db.tran_reference              = msg.getPrivField(40);
        tran.db.originating_remote_address  = msg.getPrivField(41);
        tran.db.dcc_status_code             = msg.getPrivField(48);
        // getNonEmptyData filters the correlation id, so an empty private field is not stored as a
        // value.
        tran.db.correlation_id              = getNonEmptyData(msg.getPrivField(58));

        // if we are dealing with a cash withdrawal, then
        // amount_tran_requested == amount_cash_requested
        if (tran.db.tran_type.equals("01"))
        {
            // The check reads tran.db.tran_type, so it must already be populated by this point.
            // For a withdrawal the whole requested amount is cash.
            tran.db.amount_cash_requested = tran.db.amount_tran_requested;
        }
        else if (tran.isGoodsAndServicesWithCashBack())
        {
            // For goods and services with cash back, the cash part comes from the additional
            // amount of type "40" in the transaction currency.
            tran.db.amount_cash_requested = tran.mem.getAdditionalAmount(null,
                                                "40",
                                                tran.db.currency_code_tran);
            // Cash back must not exceed the total: a cash amount of 2000 against a transaction
            // amount of 1500 throws XTmCashAmountInvalid, while 1500 against 1500 passes.
            if (tran.db.amount_cash_requested > tran.db.amount_tran_requested)
            {
                throw new XTmCashAmountInvalid(tran, tran.db.amount_cash_requested, tran.db.amount_tran_requested);
            }
        }

        // For an accepted DCC offer, a POS condition code of "41" is rewritten to "00" before the
        // provider routing id is extracted.
        if (tran.isAcceptedDCCOffer())
        {
            if ("41".equals(tran.db.pos_condition_code))
            {
                tran.db.pos_condition_code = "00";
            }

            // Extract the DCC provider routing id from the currency
            // information of the incoming message
            try
            {
                // Any failure while parsing the structured data or reading the currency
                // information is caught and ignored. In that case, or when either object is null,
                // dcc_provider_routing_id is left unchanged.
                StructuredData structured_data_req = tran.db.getStructuredDataReqInstance();
                
                if (structured_data_req != null)
                {
                    CurrencyConvInfo currency_conv_info = structured_data_req.getCurrencyConvInfo();
                    
                    if (currency_conv_info != null)
                    {
                        tran.mem.dcc_provider_routing_id = currency_conv_info.getProviderRoutingId();
                    }
                }
            }
            catch (Throwable e) {}
        }


    }

    /**
     * Calls tran.initTransmitCounterForRequest.
     *
     * @see belvidor.realtime.apps.tranmgr.EventHandlerRequestMessage#initTransmitCounter(belvidor.realtime.apps.tranmgr.Tran)
     */
    @Override
    protected void initTransmitCounter(Tran tran)
    {
        // Uses the request variant of the transmit counter initialization.
        tran.initTransmitCounterForRequest();
    }

    /**
     * Creates an AuthReq message for the specified transaction.
     *
     * @see belvidor.realtime.apps.tranmgr.EventHandlerRequestMessage#buildOnlineMsg(belvidor.realtime.apps.tranmgr.Tran)
     */
    @Override
    protected TranmgrMsg buildOnlineMsg(Tran tran) throws Exception
    {
        // The online message is always built from the transaction through getAuthReq(true); the
        // incoming message object is not reused.
        return tran.getAuthReq(true);
    }

    /**
     * Sends response to source node.
     *
     * @param tran contains db Tran object for transaction to be processed.
     */
    @Override
    protected void respond(Tran tran) throws Exception
    {
        // The amounts returned by the sink are converted back into the source node's currency
        // before the response is built, using the same handler as online responses.
        event_handler_online.convertCurrencyFromSink(tran.msg, tran);
        event_handler_online.convertCurrencyToSource(tran);

        // Sets the source trace message type before the response message is produced.
        tran.setTraceMsgTypeSource(272);

        tran.initCardAndAddressVerificationResults();
        // The db action given to processBeforeResponding depends on whether the transaction row
        // already exists: 1 if it has not been inserted yet, 2 if it has.
        int db_action = 1;
        if (tran.hasBeenInserted())
        {
            db_action = 2;
        }
        event_handler_online.processBeforeResponding(tran, db_action);

        // Built with getAuthReqRsp after all the amount and verification fields above are final,
        // so the response reflects them.
        sendToSourceNodeOrNotifyAuthorizer(tran, tran.getAuthReqRsp());
    }

    /**
     * Creates an EventHandlerAuthReq.ProcessingExceptionHandler object.
     *
     * @see belvidor.realtime.apps.tranmgr.EventHandlerRequestMessage#getProcessingExceptionHandler()
     */
    @Override
    protected EventHandlerRequestMessage.ProcessingExceptionHandler getProcessingExceptionHandler()
    {
        return new ProcessingExceptionHandler();
    }

    /**
     * Creates an EventHandlerAuthReq.ConvertCurrencyToSinkAmountsHandler object.
     *
     * @see belvidor.realtime.apps.tranmgr.EventHandlerRequestMessage#newConvertCurrencyToSinkAmountsHandler()
     */
    @Override
    protected EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler newConvertCurrencyToSinkAmountsHandler()
    {
        return new ConvertCurrencyToSinkAmountsHandler();
    }

    /**
     * Creates and returns an EventHandlerAuthReq.ConvertCurrencyFromSourceAmountsHandler object.
     *
     * @see belvidor.realtime.apps.tranmgr.EventHandlerRequestMessage#newConvertCurrencyFromSourceAmountsHandler()
     */
    @Override
    protected EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler newConvertCurrencyFromSourceAmountsHandler()
    {
        return new ConvertCurrencyFromSourceAmountsHandler();
    }

    /**
     * Sends a duplicate transmission response to the source node.
     *
     * @see belvidor.realtime.apps.tranmgr.EventHandlerRequestMessage#handleRepeatDuplicate(belvidor.realtime.apps.tranmgr.Node,
     *                                                                                      belvidor.realtime.apps.tranmgr.Tran,
     *                                                                                      belvidor.realtime.apps.tranmgr.TranmgrMsg, 
     *                                                                                      belvidor.realtime.apps.tranmgr.XTmDuplicateTran)
     */
    @Override
    protected void handleRepeatDuplicate(Node node, Tran orig_tran, TranmgrMsg repeat_msg, XTmDuplicateTran e) throws Exception
    {
        // Only nodes configured to answer duplicates get a reply here; otherwise the base class
        // handling applies.
        if (node.respondToDuplicateMessages())
        {
            // make the correct response message from the orig tran (includes the sys trace)
            TranmgrMsg response_msg = orig_tran.getAuthReqRsp();

            // Copy F39 to the corresponding priv field
            response_msg.putPrivField(39, response_msg.getField(39));

            // set response code (overrides orig tran value)
            response_msg.putField(39,             "94");

            // Copy the "original" fields
            response_msg.putField(59,                repeat_msg.getField(59));
            // The track 2 (35), track 1 (45) and private field 41 values come from the repeat
            // message, like field 59, so the reply carries the repeat's data and not the
            // original's.
            response_msg.putField(35,                repeat_msg.getField(35));
            response_msg.putField(45,                repeat_msg.getField(45));
            response_msg.putPrivField(41, repeat_msg.getPrivField(41));

            // The source node key from the repeat message is recorded with the event, together
            // with the message itself.
            String key = repeat_msg.getPrivField(2);

            // raise an exception event
            TranmgrDuplicateTransaction event_record =
                new TranmgrDuplicateTransaction
                (
                    new AContext[] { new ApplicationContext(App.getName()),
                                     new MessageContext(repeat_msg.getMsgType()),
                                     node.getAsContext(),
                                     new TransactionContext(orig_tran.db),
                                     new ExceptionContext(e)
                                   },
                    new Object[] { key, repeat_msg }
                );
            // The repeat message's binary event data is attached so the event holds the raw
            // duplicate.
            event_record.setData(repeat_msg.getBinaryEventData());
            EventRecorder.recordEvent(event_record);

            // The reply is sent for the original transaction, through the node that delivered the
            // repeat.
            sendToSourceNodeOrNotifyAuthorizer(orig_tran, response_msg, node);
        }
        else
        {
            // For nodes that do not answer duplicates, handling is left to the base class.
            super.handleRepeatDuplicate(node, orig_tran, repeat_msg, e);
        }

    }

    /**
     * Applies screening criteria to the specified transaction and sets the new calculated DCC status.
     */
    protected void applyDCCScreening(Tran tran) throws Exception
    {
        // Delegates to the shared DCC configuration manager, which may change
        // tran.db.dcc_status_code.
        Config.dcc_config_mgr.applyScreening(tran);
    }

    /**
     * Performs all required external processing before authorization.
     *
     * @return true iff external processing was started and processing is to stop.
     */
    private boolean performExtProcBeforeAuthorization(TranmgrMsg msg, Tran tran) throws Exception
    {
        // When the transaction's state is reported as past pipeline stage 700, the DCC step is
        // skipped and authorization goes on.
        if (isTranStatePastExternalProcessingPipeline(tran,
                                                      700))
        {
            return false;
        }

        // DCC is the only before-authorization external process checked here.
        if (performExtProcBeforeAuthDCC(msg, tran))
        {
            return true;
        }

        return false;
    }

    private boolean performExtProcBeforeAuthDCC(TranmgrMsg msg, Tran tran) throws Exception
    {
        // Each gate returns false so authorization continues: DCC is not configured for the
        // transaction, or it has already been done.
        if (!isExternalProcessingConfigured(tran, SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION))
        {
            return false;
        }

        if (hasExternalProcessingBeenPerformed(tran, SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION))
        {
            return false;
        }

        // skip DCC unless the status code allows it
        DCCStatusCode dcc_status_code = tran.db.getDCCStatusCode();
        // Only a status equal to the Y/U/U value allows DCC. Any other status, including the N/U/U
        // set below, skips it.
        if (!DCC_STATUS_CODE_ALLOWED.equals(dcc_status_code))
        {
            return false;
        }

        // When eligible, DCC is started as stage 700 with no triggering exception, and the caller
        // stops this pass.
        if (isEligibleForExternalProcessing(tran, SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION))
        {
            performExternalProcessing(msg, tran, tran.mem.source_node,
                                    SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION,
                                    700, null);
            return true;
        }

        // Configured and allowed but not eligible: the status is set to N/U/U so later checks see
        // DCC as not allowed, and the transaction continues.
        tran.db.dcc_status_code = DCC_STATUS_CODE_NOT_ALLOWED.toString();

        // let transaction continue...

        return false;
    }

    /**
     * DCC status triples compared with equals in performExtProcBeforeAuthDCC; the allowed and
     * not-allowed values differ only in their first element.
     */
    private static final DCCStatusCode DCC_STATUS_CODE_ALLOWED = new DCCStatusCode("Y", "U", "U");
    private static final DCCStatusCode DCC_STATUS_CODE_NOT_ALLOWED = new DCCStatusCode("N", "U", "U");

    private boolean performExtProcAfterAuthorization(TranmgrMsg msg, Tran tran) throws Exception
    {
        // Same pattern as the before-authorization check, using stage 900 for post-authorization
        // risk analysis.
        if (isTranStatePastExternalProcessingPipeline(tran,
                                                      900))
        {
            return false;
        }

        if (performExtProcAfterAuthRiskAnalysis(msg, tran))
        {
            return true;
        }

        return false;
    }

    private boolean performExtProcAfterAuthRiskAnalysis(TranmgrMsg msg, Tran tran) throws Exception
    {
        // Risk analysis is started only if it is configured, not yet performed and the transaction
        // is eligible. Any failed gate lets the response or online send go ahead.
        if (!isExternalProcessingConfigured(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS))
        {
            return false;
        }

        if (hasExternalProcessingBeenPerformed(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS))
        {
            return false;
        }

        if (isEligibleForExternalProcessing(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS))
        {
            performExternalProcessing(msg, tran, tran.mem.source_node,
                                      SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS,
                                      900, null);
            return true;
        }

        return false;
    }

    /*
    *************************************************************************************
    * Inner class: ProcessingExceptionHandler
    *************************************************************************************
    */
    class ProcessingExceptionHandler extends EventHandlerReqReqMessage.ProcessingExceptionHandler
    {
        /**
         * Prepares a sink node advice for the declined request and queues it
         * for store-and-forward.
         *
         * @see belvidor.realtime.apps.tranmgr.EventHandlerReqReqMessage.ProcessingExceptionHandler#appendSinkNodeAdviceForDeclinedReq(belvidor.realtime.apps.tranmgr.Tran)
         */
        @Override
        protected void appendSinkNodeAdviceForDeclinedReq(Tran tran) throws Exception
        {
            tran.db.stand_in = 1;
            tran.db.state    = 5;

            // The sink node assigns the advice's system trace number before the reason code is set
            // and the transaction is queued.
            tran.mem.sink_node.setAdvSysTrace(tran);

            // set the reason code for the advice
            setMsgReasonCodeForDeclinedReq(tran);

            // Early control node notifications go out before the store-and-forward append, and
            // only when the transaction asks for them.
            if (tran.shouldSendEarlyControlNodeNotifications())
            {
                tran.sendEarlyControlNodeNotifications();
            }

            // Queuing on the store-and-forward queue is the last step, after all fields the advice
            // needs have been set.
            tran.mem.sfwd_queue.append(tran);
        }

        /**
         * A declined request with request-response code "70" never produces a sink node advice;
         * every other code uses the base class decision.
         */
        @Override
        protected boolean isSinkNodeAdviceRequiredForDeclinedReq(Tran tran) throws Exception
        {
            // no advice for response code 70
            if ("70".equals(tran.db.rsp_code_req_rsp))
            {
                return false;
            }

            return super.isSinkNodeAdviceRequiredForDeclinedReq(tran);
        }

    }

    /*
    *************************************************************************************
    * Inner class: ConvertCurrencyToSinkAmountsHandler
    *************************************************************************************
    */
    class ConvertCurrencyToSinkAmountsHandler extends EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler
    {

        @Override
        protected void copyFromSourceAmounts(Tran tran) throws Exception
        {
            // Sink amounts, rate and conversion date are taken unchanged from the source-node
            // values.
            tran.db.sink_node_conversion_rate        = tran.db.source_node_conversion_rate;
            tran.db.sink_node_date_conversion        = tran.db.source_node_date_conversion;
            tran.db.sink_node_amount_requested       = tran.db.source_node_amount_requested;
            tran.db.sink_node_cash_requested         = tran.db.source_node_cash_requested;
            tran.db.sink_node_fee_original           = tran.db.source_node_fee_original;
            tran.db.sink_node_fee_proc               = tran.db.source_node_fee_proc;
        }

        @Override
        protected void convertUsingSourceAmounts(Tran tran) throws Exception
        {
            // Converts from the source-node amounts, not the transaction amounts. One rate is
            // obtained for all four amounts by passing them together to getRate.
            Currency source_currency = new Currency(tran.db.source_node_currency_code);
            Currency sink_currency = new Currency(tran.db.sink_node_currency_code);
            double rate = source_currency.getRate
                            (
                                sink_currency,
                                tran.db.source_node_amount_requested,
                                tran.db.source_node_cash_requested,
                                tran.db.source_node_fee_original,
                                tran.db.source_node_fee_proc
                            );

            tran.db.sink_node_date_conversion  = tran.getConversionDate();
            // Each source-node amount is multiplied through Currency.convert by the single rate,
            // so the sink requested, cash and fee amounts stay consistent with one another.
            tran.db.sink_node_amount_requested = Currency.convert(tran.db.source_node_amount_requested, rate);
            tran.db.sink_node_cash_requested   = Currency.convert(tran.db.source_node_cash_requested,   rate);
            tran.db.sink_node_fee_original     = Currency.convert(tran.db.source_node_fee_original,     rate);
            tran.db.sink_node_fee_proc         = Currency.convert(tran.db.source_node_fee_proc,         rate);

            // derive the conversion rate from the converted and the transaction amount
            double settlement_rate = tran.db.sink_node_amount_requested / tran.db.amount_tran_requested;
            // The stored rate is derived from the converted amount divided by the transaction
            // amount, not from the source-to-sink rate. Example: a sink amount of 9200 for a
            // transaction amount of 10000 gives 0.92, which is formatted by Currency.getRate.
            tran.db.sink_node_conversion_rate  = Currency.getRate(settlement_rate);
        }

        @Override
        protected void convertUsingTranAmounts(Tran tran) throws Exception
        {
            // Converts straight from the transaction currency to the sink currency. The rate used
            // for the amounts is also the one stored, formatted by Currency.getRate.
            Currency tran_currency = new Currency(tran.db.currency_code_tran);
            Currency sink_currency = new Currency(tran.db.sink_node_currency_code);
            double rate = tran_currency.getRate
                            (
                                sink_currency,
                                tran.db.amount_tran_requested,
                                tran.db.amount_cash_requested,
                                tran.db.fee_tran_original,
                                tran.db.fee_tran_proc
                            );

            tran.db.sink_node_conversion_rate  = Currency.getRate(rate);
            tran.db.sink_node_date_conversion  = tran.getConversionDate();
            tran.db.sink_node_amount_requested = Currency.convert(tran.db.amount_tran_requested, rate);
            tran.db.sink_node_cash_requested   = Currency.convert(tran.db.amount_cash_requested,  rate);
            tran.db.sink_node_fee_original     = Currency.convert(tran.db.fee_tran_original,      rate);
            tran.db.sink_node_fee_proc         = Currency.convert(tran.db.fee_tran_proc,          rate);
        }

    } // ConvertCurrencyToSinkAmountsHandler

    /*
     *************************************************************************************
    * Inner class: ConvertCurrencyFromSourceAmountsHandler
     *************************************************************************************
     */
    class ConvertCurrencyFromSourceAmountsHandler extends EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler
    {
        @Override
        protected void convertFromTranAmounts(Tran tran) throws Exception
        {
            // convert the transaction amounts to the source node currency
            String currency_code_node = tran.mem.source_node.getCurrencyCode(tran);
            // The source currency comes from the source node for this transaction. One rate from
            // getRate over all four transaction amounts is applied to each of them.
            Currency tran_currency = new Currency(tran.db.currency_code_tran);
            Currency source_currency = new Currency(currency_code_node);
            double rate = tran_currency.getRate
                            (
                                source_currency, 
                                tran.db.amount_tran_requested,
                                tran.db.amount_cash_requested,
                                tran.db.fee_tran_original,
                                tran.db.fee_tran_proc
                            );
            // The node's currency code is stored with the converted amounts so the source-side
            // fields describe one currency.
            tran.db.source_node_currency_code      = currency_code_node;
            tran.db.source_node_conversion_rate    = Currency.getRate(rate);
            tran.db.source_node_date_conversion    = tran.getConversionDate();
            tran.db.source_node_amount_requested   = Currency.convert(tran.db.amount_tran_requested, rate);
            tran.db.source_node_cash_requested     = Currency.convert(tran.db.amount_cash_requested,  rate);
            tran.db.source_node_fee_original       = Currency.convert(tran.db.fee_tran_original,      rate);
            tran.db.source_node_fee_proc           = Currency.convert(tran.db.fee_tran_proc,          rate);
        }

        @Override
        protected void copyFromTranAmounts(Tran tran) throws Exception
        {
            // currencies match and no conversion is necessary
            tran.db.source_node_currency_code      = tran.db.currency_code_tran;
            // With no conversion, a fixed rate string is stored, the local transaction date serves
            // as the conversion date, and all amounts are copied as they are.
            tran.db.source_node_conversion_rate    = "61000000";
            tran.db.source_node_date_conversion    = tran.db.date_local;
            tran.db.source_node_amount_requested   = tran.db.amount_tran_requested;
            tran.db.source_node_cash_requested     = tran.db.amount_cash_requested;
            tran.db.source_node_fee_original       = tran.db.fee_tran_original;
            tran.db.source_node_fee_proc           = tran.db.fee_tran_proc;
        }

        @Override
        protected void copyFromMessage(TranmgrMsg msg, Tran tran) throws Exception
        {
            // Fields 50, 9, 16 and 5 are checked for presence against the source node before any
            // are read, because the source-side currency, rate, date and amount come from them.
            msg.checkFieldPresence(tran.mem.source_node, 50);
            msg.checkFieldPresence(tran.mem.source_node, 9);
            msg.checkFieldPresence(tran.mem.source_node, 16);
            msg.checkFieldPresence(tran.mem.source_node, 5);

            // A fee in field 28 requires its source-currency counterpart in field 29, and field 30
            // requires field 31. Fees that are absent are not checked.
            if (msg.isFieldSet(28))
            {
                msg.checkFieldPresence(tran.mem.source_node, 29);
            }

            if (msg.isFieldSet(30))
            {
                msg.checkFieldPresence(tran.mem.source_node, 31);
            }

            // The requested amount, rate, conversion date, currency and fees are read from the
            // message as the source node sent them; no conversion is done here.
            tran.db.source_node_amount_requested   = msg.getAmount(5);
            tran.db.source_node_conversion_rate    = msg.getField(9);
            tran.db.source_node_date_conversion    = msg.getField(16);
            tran.db.source_node_currency_code      = msg.getField(50);
            tran.db.source_node_fee_original          = msg.getSignedAmount(29);
            tran.db.source_node_fee_proc          = msg.getSignedAmount(31);

            // Cash is derived the same way as in copyFieldsFromMsgToTran. Here the cash-back
            // amount is looked up in the source node currency, and it is not compared with the
            // requested amount.
            if (tran.db.tran_type.equals("01"))
            {
                tran.db.source_node_cash_requested = tran.db.source_node_amount_requested;
            }
            else if (tran.isGoodsAndServicesWithCashBack())
            {
                tran.db.source_node_cash_requested = tran.mem.getAdditionalAmount
                                                            (null,
                                                             "40",
                                                             tran.db.source_node_currency_code);
            }

        } // copyFromMessage

    } // ConvertCurrencyFromSourceAmountsHandler


}
