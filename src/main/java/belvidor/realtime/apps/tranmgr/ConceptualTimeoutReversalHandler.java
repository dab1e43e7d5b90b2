package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

/**
 * Creates the reversal for the original transaction when it has timed out.
 */
class ConceptualTimeoutReversalHandler {

    /** Used to initialize some fields of the reversal transaction. */
    private EventHandlerRevAdv event_handler_rev_adv = new EventHandlerRevAdv();

    /**
     * @param orig_tran
     *            the transaction to reverse because of a conceptual timeout.
     * @param sink_node
     *            the sink node to reverse it to.
     * @return true if a conceptual timeout reversal was queued; otherwise false
     */
    public boolean createActualReversal(Tran orig_tran, SinkNode sink_node) throws Exception {

        // Nothing is created or queued when the rules fail, so the original tran is left untouched
        // and the caller gets false.
        if (!shouldCreateReversal(orig_tran, sink_node)) {
            return false;
        }
        // The order of the following steps matters: later steps read fields set by earlier ones,
        // such as tran_type, which createReversalTran copies and which the currency steps compare
        // with "01".
        Tran rev_tran = createReversalTran(orig_tran, sink_node);

        retrieveOriginalTranInfo(rev_tran, orig_tran);
        copyFieldsFromOriginalTran(rev_tran, orig_tran);
        initTimeoutInfo(rev_tran);
        // This runs after the original's fields are copied and the timeout info is set, so the
        // shared reversal-advice initialization sees those values, and before the source, sink and
        // amount steps that override some of them.
        completeTranInitialization(rev_tran);

        initSourceNodeInfo(rev_tran, orig_tran);
        initOriginalTranInfo(rev_tran, orig_tran);
        convertCurrencyFromSource(rev_tran, orig_tran);
        initSinkNodeInfo(rev_tran, orig_tran);
        initTransmitCounter(rev_tran);
        convertCurrencyToSink(rev_tran, orig_tran);
        updateAmountsUsingOriginalTran(rev_tran, orig_tran);

        // Queuing and marking the original come last, so a failure in any earlier step throws
        // before the reversal is queued or the original is flagged.
        appendReversal(rev_tran, orig_tran);
        return true;
    }


    /********************* RULES & PREQUISITES ************************************************/


    /**
     * The sink node to reverse to must not reverse in-flight transactions and the
     * original transaction must still be indicating that a conceptual timeout reversal
     * is required and not yet have one queued. Also the rule to reverse late online
     * responses must be enabled on the sink node and the original transaction must not
     * have been declined if the rule to reverse declined transactions was disabled.
     */
    private boolean shouldCreateReversal(Tran orig_tran, SinkNode sink_node) {

        // Every rule must hold: not reversing in-flight trans, late online responses enabled, the
        // late response not a decline unless declined trans are reversed, and a conceptual timeout
        // reversal indicated and not yet queued.
        if (sink_node.shouldReverseInflightTrans() == false) {
            if (sink_node.shouldReverseLateOnlineResponses()) {
                if (Iso8583.RspCode.isDecline(orig_tran.db.late_rsp_code) == false || sink_node
                        .shouldReverseDeclinedTrans()) {
                    if (orig_tran.isConceptualTimeoutRevIndicated() && orig_tran
                            .hasRevForConceptualTimeoutBeenQueued() == false) {
                        return true;
                    }
                    // A declined late response falls through to false unless the sink node also
                    // reverses declined transactions.
                    return false;
                }
            }
        }
        return false;
    }


    /*************************** CREATION ***************************************************/


    private Tran createReversalTran(Tran orig_tran, SinkNode sink_node) throws Exception {

        // use in switch key to ensure uniqueness without having to store the original tran
        // for the duration of this method
        String source_node_key = "cncpt:" + sink_node.getNodeName() + ":" + orig_tran
                .getSinkNodeSwitchKey();

        // The key combines the sink node name with the original's sink node switch key, so a
        // second reversal for the same original and sink gets the same source node key.
        Tran rev_tran = Config.tran_cache.createNewTran(orig_tran.db.source_node, source_node_key,
                sink_node.getParticipantId());

        rev_tran.db.source_node_original_key = orig_tran.db.source_node_key;
        rev_tran.db.tran_type = orig_tran.db.tran_type;
        rev_tran.db.from_account = orig_tran.db.from_account;
        rev_tran.db.to_account = orig_tran.db.to_account;

        // reversal message class, 0420 reversal advice
        rev_tran.db.msg_class = 4;
        // 1056 is 0x420, the hex form of the 0420 message type.
        rev_tran.db.msg_type = 1056;

        return rev_tran;
    }


    /*************************** CONFIGURING ************************************************/


    /**
     * Relates this new tran to the original tran by retrieving some of the
     * original tran's details. The retrieved original transaction must be the
     * same as the original transaction that is passed in as a parameter.
     */
    private void retrieveOriginalTranInfo(Tran rev_tran, Tran orig_tran) throws Exception {


        try {
            rev_tran.retrieveOriginalTranInfo();
        }
        catch (XTmOriginalTranNotFound e) {
            throw new XSoftwareFailure(
                    "ConceptualTimeoutReversalHandler.retrieveOriginalTranInfo: " + "Original transaction " + "(transaction number "
                            + orig_tran.getTranRefNr() + ") not found.");
        }

        // This is an identity comparison, so the retrieved tran must be the same cached object
        // that was passed in, not just an equal copy.
        if (orig_tran != rev_tran.mem.getOriginalTran()) {
            throw new XSoftwareFailure(
                    "ConceptualTimeoutReversalHandler.retrieveOriginalTranInfo: " + "Retrieved original transaction " + "(transaction number "
                            + orig_tran.getTranRefNr() + ") does not equal " + "tran created for response.");
        }

        // Copied after retrieval, so the value set by retrieveOriginalTranInfo is replaced by the
        // original's trace number.
        rev_tran.db.sink_node_req_sys_trace = orig_tran.db.sink_node_req_sys_trace;
    }


    private void copyFieldsFromOriginalTran(Tran tran, Tran original_tran) {

        // Fields assigned without a null check always take the original's value; fields with a
        // null check keep any value the new tran already holds.
        tran.db.stand_in = original_tran.db.stand_in;

        tran.db.from_account = original_tran.db.from_account;
        tran.db.to_account = original_tran.db.to_account;

        tran.db.amount_tran_requested = original_tran.db.amount_tran_requested;

        tran.db.source_node_sys_trace = original_tran.db.source_node_sys_trace;
        // sink_node_rev_sys_trace required since the existing reversal code uses this as
        // opposed to generating one internally. we are going to set it to the sys trace number
        // of the reversal tran. 
        tran.db.sink_node_rev_sys_trace = tran.db.source_node_sys_trace;

        if (tran.db.gmt_date_time == null) {
            tran.db.gmt_date_time = original_tran.db.gmt_date_time;
        }
        if (tran.db.pos_entry_mode == null) {
            tran.db.pos_entry_mode = original_tran.db.pos_entry_mode;
        }
        if (tran.db.pos_condition_code == null) {
            tran.db.pos_condition_code = original_tran.db.pos_condition_code;
        }
        if (tran.db.card_acceptor_term_id == null) {
            tran.db.card_acceptor_term_id = original_tran.db.card_acceptor_term_id;
        }
        if (tran.db.card_acceptor_id_code == null) {
            tran.db.card_acceptor_id_code = original_tran.db.card_acceptor_id_code;
        }
        if (tran.db.card_acceptor_name_loc == null) {
            tran.db.card_acceptor_name_loc = original_tran.db.card_acceptor_name_loc;
        }
        if (tran.db.currency_code_tran == null) {
            tran.db.currency_code_tran = original_tran.db.currency_code_tran;
        }

        // fields that do not change per request or response
        tran.db.time_local = original_tran.db.time_local;
        tran.db.date_local = original_tran.db.date_local;
        tran.db.pos_data_code = original_tran.db.pos_data_code;

        tran.db.source_node_amount_requested = original_tran.db.source_node_amount_requested;

        tran.db.source_node_conversion_rate = original_tran.db.source_node_conversion_rate;
        tran.db.source_node_date_conversion = original_tran.db.source_node_date_conversion;
        tran.db.source_node_currency_code = original_tran.db.source_node_currency_code;

        tran.db.source_node_fee_original = original_tran.db.source_node_fee_original;

        if (tran.db.merchant_type == null) {
            tran.db.merchant_type = original_tran.db.merchant_type;
        }

        if (tran.db.card_seq_nr == null) {
            tran.db.card_seq_nr = original_tran.db.card_seq_nr;
        }

        if (tran.db.acquiring_inst == null) {
            tran.db.acquiring_inst = original_tran.db.acquiring_inst;
        }

        if (tran.db.extended_payment_code == null) {
            tran.db.extended_payment_code = original_tran.db.extended_payment_code;
        }

        if (tran.db.payee == null) {
            tran.db.payee = original_tran.db.payee;
        }

        if (tran.db.account_id_1 == null) {
            tran.db.account_id_1 = original_tran.db.account_id_1;
        }

        if (tran.db.account_id_2 == null) {
            tran.db.account_id_2 = original_tran.db.account_id_2;
        }
        if (tran.db.check_data == null) {
            tran.db.check_data = original_tran.db.check_data;
        }

        if (tran.db.terminal_owner == null) {
            tran.db.terminal_owner = original_tran.db.terminal_owner;
        }

        if (tran.db.pos_geographic_data == null) {
            tran.db.pos_geographic_data = original_tran.db.pos_geographic_data;
        }

        if (tran.db.sponsor_bank == null) {
            tran.db.sponsor_bank = original_tran.db.sponsor_bank;
        }

        if (tran.db.address_verification_data == null) {
            tran.db.address_verification_data = original_tran.db.address_verification_data;
        }

        if (tran.db.bank_details == null) {
            tran.db.bank_details = original_tran.db.bank_details;
        }

        if (tran.db.payee_name_and_address == null) {
            tran.db.payee_name_and_address = original_tran.db.payee_name_and_address;
        }

        // Cash requested is copied only for goods and services with cash back; other transaction
        // types keep their own value.
        if (tran.isGoodsAndServicesWithCashBack()) {
            tran.db.amount_cash_requested = original_tran.db.amount_cash_requested;
        }

        tran.db.amount_tran_approved = original_tran.db.amount_tran_approved;
        tran.db.amount_cash_approved = original_tran.db.amount_cash_approved;

        tran.db.source_node_amount_approved = original_tran.db.source_node_amount_approved;
        tran.db.source_node_cash_approved = original_tran.db.source_node_cash_approved;

        tran.db.sink_node_amount_approved = original_tran.db.sink_node_amount_approved;
        tran.db.sink_node_cash_approved = original_tran.db.sink_node_cash_approved;

        tran.db.draft_capture = original_tran.db.draft_capture;

        tran.db.fee_tran_original = original_tran.db.fee_tran_original;

        tran.db.source_node_fee_original = original_tran.db.source_node_fee_original;
        tran.db.sink_node_fee_original = original_tran.db.sink_node_fee_original;

        tran.db.dcc_status_code = original_tran.db.dcc_status_code;

        if (tran.db.icc_data_req == null) {
            tran.db.icc_data_req = original_tran.db.icc_data_req;
        }
        if (tran.db.structured_data_req == null) {
            tran.db.structured_data_req = original_tran.db.structured_data_req;
        }
        else {
            // Any existing CurrencyConvInfo is replaced by the original's, or dropped if the
            // original has none; other structured data entries are kept.
            try {
                StructuredData structured_data = tran.db.getStructuredDataReqInstance();

                if (structured_data.get("Belvidor:CurrencyConvInfo") != null) {
                    structured_data.remove("Belvidor:CurrencyConvInfo");
                }

                if (original_tran.db.structured_data_req != null) {
                    StructuredData orig_structured_data = original_tran.db.getStructuredDataReqInstance();

                    CurrencyConvInfo currency_conv_info = orig_structured_data.getCurrencyConvInfo();

                    if (currency_conv_info != null) {
                        structured_data.putCurrencyConvInfo(currency_conv_info);
                    }
                }

                // An empty structured data set is stored as null rather than an empty message
                // string.
                if (structured_data.isEmpty()) {
                    tran.db.structured_data_req = null;
                }
                else {
                    tran.db.structured_data_req = structured_data.toMsgString();
                }
            }
            catch (Exception e) {
                // ignore
            }
        }

        if (tran.db.source_node_additional_data == null) {
            tran.db.source_node_additional_data = original_tran.db.source_node_additional_data;
        }

        if (tran.db.track1 == null) {
            tran.db.track1 = original_tran.db.track1;
        }

        // we want taking the processor fee off the original amount...
        // so we are adding in the same amount as what was taken off originally
        tran.db.fee_tran_proc = -original_tran.db.fee_tran_proc;
        // Negating the fee means an original processor fee of 1.50 becomes -1.50 on the reversal.
        tran.db.source_node_fee_proc = -original_tran.db.source_node_fee_proc;

        if (tran.db.payer_account == null) {
            tran.db.payer_account = original_tran.db.payer_account;
        }

        // the rsp_code_req_rsp gets checked by the tran manager control listener.
        if (tran.db.rsp_code_req_rsp == null) {
            if (original_tran.db.rsp_code_req_rsp != null) {
                tran.db.rsp_code_req_rsp = original_tran.db.rsp_code_req_rsp;
            }
            else {
                // issuer or switch inoperative
                tran.db.rsp_code_req_rsp = "91";
            }
        }
    }


    private void initTimeoutInfo(Tran rev_tran) {

        // Defaults apply only when the fields are still null after copying.
        if (rev_tran.db.rsp_code_rev == null) {
            rev_tran.db.rsp_code_rev = "68";
        }
        if (rev_tran.db.msg_reason_code_rev == null) {
            rev_tran.db.msg_reason_code_rev = "4021";
        }

        StructuredData struct_data = null;
        if (rev_tran.db.structured_data_req == null) {
            struct_data = new StructuredData();
        }
        else {
            struct_data = rev_tran.db.getStructuredDataReqInstance();
        }

        // structured_data_req is rebuilt from the existing data, so entries set earlier are kept
        // and the timeout-reversal flag is added.
        struct_data.setTmTimeoutRev();
        rev_tran.db.structured_data_req = struct_data.toMsgString();
    }


    /** Completes the transaction instance. */
    private void completeTranInitialization(Tran rev_tran) throws Exception {

        event_handler_rev_adv.completeTranInitialization(rev_tran);
    }


    /** Initializes the source node information. */
    private void initSourceNodeInfo(Tran rev_tran, Tran orig_tran) throws Exception {

        String orig_auth_date_settle = orig_tran.db.orig_auth_date_settle_req;
        // Falls back to the original's source settlement date, formatted as YYYYMMDD, only when no
        // original auth settlement date was recorded; it stays null if both are null.
        if (orig_auth_date_settle == null && orig_tran.db.source_node_date_settlement != null) {
            orig_auth_date_settle = DateTime.getYYYYMMDD(orig_tran.db.source_node_date_settlement);
        }
        rev_tran.db.orig_auth_date_settle_req = orig_auth_date_settle;

        rev_tran.mem.source_node.setCardInfo(rev_tran);
    }


    /**
     * This is the most important part of the create functionality. It relates the key fields of this new tran
     * (i.e. sink node tran echo data) to the tran that it is reversing.
     */
    private void initOriginalTranInfo(Tran rev_tran, Tran orig_tran) throws Exception {

        // The late echo data and auth id link the reversal to the late response that the original
        // received.
        rev_tran.db.sink_node_echo_data = orig_tran.db.late_echo_data;
        rev_tran.db.auth_id_rsp = orig_tran.db.late_auth_id_rsp;

        StructuredData struct_data = null;
        if (rev_tran.db.structured_data_req == null) {
            struct_data = new StructuredData();
        }
        else {
            struct_data = rev_tran.db.getStructuredDataReqInstance();
        }

        struct_data.putLateResponseCode(orig_tran.db.late_rsp_code);
        rev_tran.db.structured_data_req = struct_data.toMsgString();

        // set the original data elements
        OriginalDataElements data = new OriginalDataElements(orig_tran.db.msg_type,
                orig_tran.db.sink_node_req_sys_trace, orig_tran.db.gmt_date_time,
                orig_tran.db.sink_node_acquiring_inst, orig_tran.db.sink_node_forwarding_inst);

        // Built from the original's sink-side trace, GMT time and institution codes, so the sink
        // can match this reversal to the original request.
        rev_tran.db.sink_node_original_data = data.toString();

        // keep what we relied on to parse the nwms (required for masking sensitive data)
        rev_tran.mem.pos_entry_mode = orig_tran.mem.pos_entry_mode;
        rev_tran.mem.acq_card = orig_tran.mem.acq_card;
        rev_tran.mem.card_type = orig_tran.mem.card_type;
    }


    private void convertCurrencyFromSource(Tran rev_tran, Tran orig_tran) throws Exception {

        rev_tran.db.amount_tran_requested = orig_tran.db.amount_tran_requested;
        rev_tran.db.source_node_conversion_rate = orig_tran.db.source_node_conversion_rate;
        rev_tran.db.source_node_date_conversion = orig_tran.db.source_node_date_conversion;
        rev_tran.db.source_node_amount_requested = orig_tran.db.source_node_amount_requested;
        rev_tran.db.source_node_cash_requested = orig_tran.db.source_node_cash_requested;
        rev_tran.db.source_node_currency_code = orig_tran.db.source_node_currency_code;

        // we want taking the processor fee off the original amount...
        // so we are adding in the same amount as that was taken off originally.
        rev_tran.db.source_node_fee_proc = -orig_tran.db.source_node_fee_proc;

        // Final and net amounts are zeroed because a full reversal leaves nothing of the original
        // standing.
        rev_tran.db.source_node_amount_final = 0;
        rev_tran.db.source_node_fee_net = 0;
        if (rev_tran.db.tran_type.equals("01")) {
            // For tran type "01" the cash final equals the amount final, which is 0 here.
            rev_tran.db.source_node_cash_final = rev_tran.db.source_node_amount_final;
        }
        else if (rev_tran.isGoodsAndServicesWithCashBack()) {
            // Double.MIN_VALUE is the smallest positive double, not zero or a negative number.
            rev_tran.db.source_node_cash_requested = Double.MIN_VALUE;
            rev_tran.db.source_node_cash_final = rev_tran.db.source_node_cash_requested;
        }
    }


    /** Initializes the sink node information. */
    private void initSinkNodeInfo(Tran rev_tran, Tran orig_tran) throws Exception {

        // The institution codes must be set before the recon entity, authorizer and surcharge
        // steps that follow.
        rev_tran.mem.sink_node.setTranInstIdCodes(rev_tran); // must be done first
        rev_tran.mem.sink_node.setReconEntityInfo(rev_tran, null);
        rev_tran.mem.sink_node.setAuthorizer(rev_tran);
        Config.surcharge_state_mgr.setSurcharges(rev_tran);

        if (rev_tran.mem.sink_node.shouldSendServerIDInSwitchKey()) {
            rev_tran.db.server_id = Config.server_id_manager.getServerID();
        }

        StructuredData struct_data = null;
        if (rev_tran.db.structured_data_req == null) {
            struct_data = new StructuredData();
        }
        else {
            struct_data = rev_tran.db.getStructuredDataReqInstance();
        }

        // Stores the original's sink settlement date alongside the timeout and late-response
        // entries already in the structured data.
        struct_data.putOriginalTranSinkNodeSettlementDate(orig_tran.db.sink_node_date_settlement);
        rev_tran.db.structured_data_req = struct_data.toMsgString();
    }


    /** Initializes the <code>transmit</code> counter. */
    private void initTransmitCounter(Tran rev_tran) {

        event_handler_rev_adv.initTransmitCounter(rev_tran);
    }


    private void convertCurrencyToSink(Tran rev_tran, Tran orig_tran) {

        rev_tran.db.sink_node_conversion_rate = orig_tran.db.sink_node_conversion_rate;
        rev_tran.db.sink_node_date_conversion = orig_tran.db.sink_node_date_conversion;
        rev_tran.db.sink_node_amount_requested = orig_tran.db.sink_node_amount_requested;
        rev_tran.db.sink_node_cash_requested = orig_tran.db.sink_node_cash_requested;
        rev_tran.db.sink_node_currency_code = orig_tran.db.sink_node_currency_code;

        // we want taking the processor fee off the original amount...
        // so we are adding in the same amount as that was taken off originally.
        rev_tran.db.sink_node_fee_proc = -orig_tran.db.sink_node_fee_proc;

        rev_tran.db.sink_node_amount_final = 0;
        rev_tran.db.sink_node_fee_net = 0;
        if (rev_tran.db.tran_type.equals("01")) {
            rev_tran.db.sink_node_cash_final = rev_tran.db.sink_node_amount_final;
        }
        else if (rev_tran.isGoodsAndServicesWithCashBack()) {
            // Double.MIN_VALUE is the smallest positive double, not zero or a negative number.
            rev_tran.db.sink_node_cash_requested = Double.MIN_VALUE;
            rev_tran.db.sink_node_cash_final = rev_tran.db.sink_node_cash_requested;
        }
    }


    /**
     * Resets the net and impact amounts and reverses the processor fee of the original tran.
     */
    private void updateAmountsUsingOriginalTran(Tran rev_tran, Tran orig_tran) throws Exception {

        rev_tran.db.fee_tran_net = 0;
        // we want taking the processor fee off the original amount...
        rev_tran.db.fee_tran_proc = -orig_tran.db.fee_tran_proc;

        rev_tran.db.amount_tran_impact = 0;

        rev_tran.db.source_node_amount_impact = 0;
        rev_tran.db.sink_node_amount_impact = 0;
    }


    /*********** APPENDING ***********************************************/


    private void appendReversal(Tran rev_tran, Tran orig_tran) throws Exception {

        rev_tran.db.state = 4;

        // The reversal is appended to the source node's store-and-forward queue, so it is sent
        // from there and not from here.
        rev_tran.mem.sfwd_queue.append(rev_tran);

        // Flagging the original and updating the cache stops shouldCreateReversal from queuing a
        // second reversal for it.
        orig_tran.setRevQueuedForConceptualTimeout();
        Config.tran_cache.update(orig_tran);
    }

}
