package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.IResource;
import belvidor.realtime.sdk.util.convert.AmountFormat;

/*
 * This file is an excerpt of the Tran class. It holds the builders for reversal
 * advices, reversal advice responses and acquirer reconciliation advices, and it
 * relies on helper members declared elsewhere in the class:
 *   public String getSinkNodeSwitchKey()
 *   public String getRetrievalReferenceNumber()
 *   public String getSourceNodeSwitchKey()
 *   private boolean shouldCopyReplacementAmounts()
 *   String convertLongToString(long value, int nb)
 *   AdditionalAmounts setCash(AdditionalAmounts amounts, String account_type, String currency_code_settlement, double cash_tran, double cash_settlement, Node recipient_node) throws Exception
 *   private void setOriginatorAuthorizerDateSettleReq(TranmgrMsg msg) throws Exception
 *   private RoutingInfo getRoutingInfo(String sink_node_sys_trace) throws Exception
 *   final ReplacementAmounts getSinkNodeReplacementAmounts() throws Exception
 *   final String getSinkNodeEchoData() throws Exception
 *   private String getAdviceResponseCode()
 *   private String getAdviceExtendedResponseCode()
 *   final double getRevTransactionFee() throws Exception
 *   private double getRevTranProcessingFee() throws Exception
 *   private String getSinkNodePosDataCode() throws XFieldUnableToPutSubfield, XFieldUnableToConstruct
 *   private ProcessingCode getSinkNodeProcessingCode(ProcessingCode processing_code) throws XFieldUnableToPutSubfield
 *   private void setOriginalCardAcceptorTerminalId(Iso8583Post msg) throws XBelvidor
 *   private void setOriginalCardAcceptorIdCode(Iso8583Post msg) throws XBelvidor
 */
class Tran implements IResource {

    /**
     * The builders read node configuration such as sink_node and source_node from mem, and stored
     * transaction data from db.
     */
    MemoryImage mem = new MemoryImage();
    DatabaseImage db = new DatabaseImage();

    /**
     * getAcquirerReconAdvRsp reads this field to pick the response type. The builders declare
     * their own local msg, which shadows it.
     */
    public TranmgrMsg msg = null;

    /**
     * Constructs and returns a message rev_advice or rev_advice_repeat
     * constructed from db.
     *
     */
    public TranmgrMsg getRevAdv(boolean is_original) throws Exception {
        // Overage reversals take a separate path that uses the pre-auth amount, fee and cash, not
        // the requested ones. None of the field logic below runs in that case.
        if (isAuthorizationOverageReversal())
            return getRevAdvAuthOverage(is_original);

        TranmgrMsg msg = new TranmgrMsg();

        // field: 0
        if (is_original)
            msg.putMsgType(1056);
        else
            msg.putMsgType(1057);

        // field: 2
        msg.putField(2, db.pan);

        // field: 3
        ProcessingCode processing_code = getSinkNodeProcessingCode(db
                .getProcessingCode());
        msg.putProcessingCode(processing_code);

        // field: 4
        msg.putAmount(4, db.amount_tran_requested);

        // field: 7
        msg.putField(7, db.gmt_date_time);

        // field: 11
        msg.putField(11, db.sink_node_rev_sys_trace);

        // field: 12
        msg.putField(12, db.time_local);

        // field: 13
        msg.putField(13, db.date_local);

        // field: 14
        msg.putField(14, db.expiry_date);

        // field: 15
        msg.putField(15, db.sink_node_date_settlement);

        // field: 18
        msg.putField(18, db.merchant_type);

        // field: 22
        msg.putField(22, db.pos_entry_mode);

        // field: 23
        msg.putField(23, db.card_seq_nr);

        // field: 25
        msg.putField(25, db.pos_condition_code);

        // field: 28
        msg.putSignedFee(28, getRevTransactionFee());

        // field: 30
        msg.putSignedFee(30, getRevTranProcessingFee());

        // field: 32
        msg.putField(32, db.sink_node_acquiring_inst);

        // field: 33
        msg.putField(33, db.sink_node_forwarding_inst);

        // track 2 data
        setTrack2Adv(msg);

        // field: 37
        msg.putField(37, getRetrievalReferenceNumber());

        // field: 38
        msg.putField(38, db.auth_id_rsp);

        // field: 39
        if (db.rsp_code_rev == null) // Not yet reversed.
            msg.putField(39, db.rsp_code_req_rsp)
                    ;
        else
            msg.putField(39, db.rsp_code_rev);

        // field: 40
        msg.putField(40, db.service_restriction_code);

        // field: 41
        msg.putField(41, db.sink_node_card_acceptor_term_id);

        // field: 42
        msg.putField(42, db.sink_node_card_acceptor_id);

        // field: 43
        msg.putField(43, db.card_acceptor_name_loc);

        // field: 44
        msg.putField(44, db.additional_rsp_data);

        // track 1 data
        setTrack1Adv(msg);

        // field: 49
        msg.putField(49, db.currency_code_tran);

        // field: 54
        AdditionalAmounts amounts = null;

        // Cash amounts are copied from the stored final cash amounts only when replacement amounts
        // are copied too. This keeps fields 54 and 95 consistent with each other.
        if (shouldCopyReplacementAmounts()) {
			amounts = setCash(amounts, db.from_account,
                    db.sink_node_currency_code,
                    db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);
		}
		else {
			// When replacement amounts are not copied, cash is set with zero amounts rather than
			// left out.
			amounts = setCash(amounts, db.from_account,
                    db.sink_node_currency_code, 0, 0, mem.sink_node);
		}

        // The additional amounts are built either way, but field 54 is put only when a transaction
        // currency is stored.
        if (db.currency_code_tran != null) {
            amounts = setSinkNodeApprovedAmountsFromTranAmounts(amounts);
            msg.putAdditionalAmounts(amounts);
        }

        // field: 56
        msg.putField(56, db.msg_reason_code_rev);

        // field: 58
        msg.putField(58, db.authorizing_inst);

        // field: 59
        msg.putField(59, getSinkNodeEchoData());

        // field: 67
        msg.putField(67, db.extended_payment_code);

        // field: 95
        if (shouldCopyReplacementAmounts()) {
			// This uses the same condition as the cash amounts in field 54.
			msg.putReplacementAmounts(getSinkNodeReplacementAmounts());
		}
		else {
			// When not copying, all four replacement amounts are sent as zero rather than omitting
			// field 95.
			msg.putReplacementAmounts(new ReplacementAmounts(0, 0, 0, 0));
		}

        // field: 98
        msg.putField(98, db.payee);

        // field: 100
        msg.putField(100, db.receiving_inst);

        // field: 102
        msg.putField(102, db.account_id_1);

        // field: 103
        msg.putField(103, db.account_id_2);

        // field: 123
        msg.putField(123, getSinkNodePosDataCode());

        // private field: 2
        msg.putPrivField(2, getSinkNodeSwitchKey());

        // private field: 3
        msg.putRoutingInfo(getRoutingInfo(db.sink_node_rev_sys_trace));

        // private field: 4
        msg.putPrivField(4, db.pos_data);

        // private field: 5
        msg.putPrivField(5, db.service_station_data);

        // private field: 6
        msg.putAuthProfile(getAuthProfileForRevAdv());

        // private field: 7
        msg.putPrivField(7, db.check_data);

        // private field: 9
        msg.putPrivField(9, db.source_node_additional_data);

        // private field: 12
        msg.putPrivField(12, db.terminal_owner);

        // private field: 13
        msg.putPrivField(13, db.pos_geographic_data);

        // private field: 14
        msg.putPrivField(14, db.sponsor_bank);

        // private field: 19
        msg.putPrivField(19, db.bank_details);

        // private field: 20
        setOriginatorAuthorizerDateSettleReq(msg);

        // private field: 22
        msg.putPrivField(22, db.structured_data_req);

        // private field: 23
        if (isReversalFromDownstream() == false)
			clearIncrementalAuthIndicator(msg);
        // clearIncrementalAuthIndicator runs on msg just before this line, and only when the
        // reversal did not come from downstream.
        msg.putPrivField(23, db.payee_name_and_address);

        // private field: 24
        msg.putPrivField(24, db.payer_account);

        // private field: 25
        msg.putPrivField(25, db.icc_data_req);

        // private field: 27
        msg.putPrivField(27, db.card_verification_result);

        // private field: 33
        msg.putPrivField(33, db.extended_tran_type);

        // Set account type and qualifiers.
        msg.putAccountTypeQualifiers(db.getAccountTypeQualifiers());

        // private field: 35
        msg.putPrivField(35, db.acquirer_network_id);

        // private field: 36
        msg.putPrivField(36, db.customer_id);

        // private field: 37
        if (db.extended_response_code_rev == null) { // Not yet reversed.
            // With no reversal yet recorded, the extended response code falls back to the request
            // response. This mirrors the choice made for field 39.
            msg.putPrivField(37, db.extended_response_code_req_rsp)
                    ;
        } else {
			// Once a reversal has been recorded, its extended response code takes precedence.
			msg.putPrivField(37, db.extended_response_code_rev);
		}

        // private field: 40
        msg.putPrivField(40, db.tran_reference);

        // private field: 43
        msg.putPrivField(43, db.network_id_actual);

        // private field: 44
        msg.putPrivField(44, db.extended_card_acceptor_term_id);

        // private field: 45
        msg.putPrivField(45, db.extended_card_acceptor_id);

        // private field: 48
        msg.putPrivField(48, db.dcc_status_code);

        // private field: 49:02
        msg.putPrivSubField(49, 2, db.card_acceptor_phone_nr);

        // private field: 58
        msg.putPrivField(58, db.getCorrelationId());

        // required original tran info fields
        // --
        setOriginalCardAcceptorTerminalId(msg);
        setOriginalCardAcceptorIdCode(msg);

        // the stored message is not itself a reversal or financial advice
        boolean refers_to_itself = db.msg_type != 1024
                && db.msg_type != 1025
                && db.msg_type != 1056
                && db.msg_type != 1057;
        // The flag is true only when db.msg_type is none of 1024, 1025, 1056 or 1057.
        setSinkNodeOriginalTranInfo(msg, refers_to_itself);

        // --

        setSinkNodeSettlementAmounts(msg, db.sink_node_amount_requested,
                db.sink_node_fee_original * -1.0, getRevSinkNodeProcessingFee());

        // The order matters here. Response ICC data is merged into the request ICC data, which was
        // put in private field 25, before the ICC to mag stripe mapping runs for the sink node.
        msg.addResponseIccDataToRequestIccData(this);
        msg.mapIccToMagStripe(mem.sink_node);

        return msg;
    }

    /**
     * Constructs and returns a reversal advice or reversal advice repeat for
     * an authorization overage reversal based on db.
     */
    public TranmgrMsg getRevAdvAuthOverage(boolean is_original) throws Exception {
        // This differs from getRevAdv in several ways. Field 4 carries amount_tran_pre_auth. Field
        // 28 is the negated pre-auth fee and field 30 is zero. Cash and replacement amounts are
        // always copied. The auth profile comes straight from db.
        TranmgrMsg msg = new TranmgrMsg();

        // field: 0
        if (is_original)
            msg.putMsgType(1056);
        else
            msg.putMsgType(1057);

        // field: 2
        msg.putField(2, db.pan);

        // field: 3
        ProcessingCode processing_code = getSinkNodeProcessingCode(db
                .getProcessingCode());
        msg.putProcessingCode(processing_code);

        // field: 4
        msg.putAmount(4, db.amount_tran_pre_auth);

        // field: 7
        msg.putField(7, db.gmt_date_time);

        // field: 11
        msg.putField(11, db.sink_node_rev_sys_trace);

        // field: 12
        msg.putField(12, db.time_local);

        // field: 13
        msg.putField(13, db.date_local);

        // field: 14
        msg.putField(14, db.expiry_date);

        // field: 15
        msg.putField(15, db.sink_node_date_settlement);

        // field: 18
        msg.putField(18, db.merchant_type);

        // field: 22
        msg.putField(22, db.pos_entry_mode);

        // field: 23
        msg.putField(23, db.card_seq_nr);

        // field: 25
        msg.putField(25, db.pos_condition_code);

        // field: 28
        msg.putSignedFee(28, db.fee_tran_pre_auth * -1.0);

        // field: 30
        msg.putSignedFee(30, 0.0);

        // field: 32
        msg.putField(32, db.sink_node_acquiring_inst);

        // field: 33
        msg.putField(33, db.sink_node_forwarding_inst);

        // track 2 data
        setTrack2Adv(msg);

        // field: 37
        msg.putField(37, getRetrievalReferenceNumber());

        // field: 38
        msg.putField(38, db.auth_id_rsp);

        // field: 39
        if (db.rsp_code_rev == null) // Not yet reversed.
            msg.putField(39, db.rsp_code_req_rsp)
                    ;
        else
            msg.putField(39, db.rsp_code_rev);

        // field: 40
        msg.putField(40, db.service_restriction_code);

        // field: 41
        msg.putField(41, db.sink_node_card_acceptor_term_id);

        // field: 42
        msg.putField(42, db.sink_node_card_acceptor_id);

        // field: 43
        msg.putField(43, db.card_acceptor_name_loc);

        // field: 44
        msg.putField(44, db.additional_rsp_data);

        // track 1 data
        setTrack1Adv(msg);

        // field: 49
        msg.putField(49, db.currency_code_tran);

        // field: 54
        AdditionalAmounts amounts = null;
        // Unlike getRevAdv, the final cash amounts are copied whether or not replacement amounts
        // are copied.
        amounts = setCash(amounts, db.from_account,
                db.sink_node_currency_code, db.amount_cash_final,
                db.sink_node_cash_final, mem.sink_node);

        if (db.currency_code_tran != null) {
            // Approved amounts are taken from the pre-auth amounts of both the transaction and the
            // sink node. Field 54 is still put only when a transaction currency is stored.
            amounts = setSinkNodeApprovedAmounts(db.amount_tran_pre_auth,
                    db.sink_node_amount_tran_pre_auth, amounts);
            msg.putAdditionalAmounts(amounts);
        }

        // field: 56
        msg.putField(56, db.msg_reason_code_rev);

        // field: 58
        msg.putField(58, db.authorizing_inst);

        // field: 59
        msg.putField(59, getSinkNodeEchoData());

        // field: 67
        msg.putField(67, db.extended_payment_code);

        // field: 95
        msg.putReplacementAmounts(getSinkNodeReplacementAmounts());

        // field: 98
        msg.putField(98, db.payee);

        // field: 100
        msg.putField(100, db.receiving_inst);

        // field: 102
        msg.putField(102, db.account_id_1);

        // field: 103
        msg.putField(103, db.account_id_2);

        // field: 123
        msg.putField(123, getSinkNodePosDataCode());

        // private field: 2
        msg.putPrivField(2, getSinkNodeSwitchKey());

        // private field: 3
        msg.putRoutingInfo(getRoutingInfo(db.sink_node_rev_sys_trace));

        // private field: 4
        msg.putPrivField(4, db.pos_data);

        // private field: 5
        msg.putPrivField(5, db.service_station_data);

        // private field: 6
        msg.putAuthProfile(db.getAuthProfile());

        // private field: 7
        msg.putPrivField(7, db.check_data);

        // private field: 9
        msg.putPrivField(9, db.source_node_additional_data);

        // private field: 12
        msg.putPrivField(12, db.terminal_owner);

        // private field: 13
        msg.putPrivField(13, db.pos_geographic_data);

        // private field: 14
        msg.putPrivField(14, db.sponsor_bank);

        // private field: 19
        msg.putPrivField(19, db.bank_details);

        // private field: 20
        setOriginatorAuthorizerDateSettleReq(msg);

        // private field: 22
        msg.putPrivField(22, db.structured_data_req);

        // private field: 23
        msg.putPrivField(23, db.payee_name_and_address);

        // private field: 24
        msg.putPrivField(24, db.payer_account);

        // private field: 25
        msg.putPrivField(25, db.icc_data_req);

        // private field: 27
        msg.putPrivField(27, db.card_verification_result);

        // private field: 33
        msg.putPrivField(33, db.extended_tran_type);

        // Set account type and qualifiers.
        msg.putAccountTypeQualifiers(db.getAccountTypeQualifiers());

        // private field: 35
        msg.putPrivField(35, db.acquirer_network_id);

        // private field: 36
        msg.putPrivField(36, db.customer_id);

        // private field: 37
        if (db.extended_response_code_rev == null) // Not yet reversed.
			msg.putPrivField(37, db.extended_response_code_req_rsp);
		else
			msg.putPrivField(37, db.extended_response_code_rev);

        // private field: 40
        msg.putPrivField(40, db.tran_reference);

        // private field: 43
        msg.putPrivField(43, db.network_id_actual);

        // private field: 44
        msg.putPrivField(44, db.extended_card_acceptor_term_id);

        // private field: 45
        msg.putPrivField(45, db.extended_card_acceptor_id);

        // private field: 48
        msg.putPrivField(48, db.dcc_status_code);

        // private field: 49:02
        msg.putPrivSubField(49, 2, db.card_acceptor_phone_nr);

        // required original tran info fields
        // --
        setOriginalCardAcceptorTerminalId(msg);
        setOriginalCardAcceptorIdCode(msg);

        // An authorization overage reversal always passes false here, whatever the stored message
        // type is. getRevAdv instead derives this flag from db.msg_type.
        final boolean refers_to_itself = false;
        setSinkNodeOriginalTranInfo(msg, refers_to_itself);

        // --

        if (mem.sink_node.shouldConvertCurrency()
                && !db.sink_node_currency_code
                .equals(db.currency_code_tran)) {
		    // Conversion fields are added only when the sink node converts currency and its
		    // currency differs from the transaction currency. Otherwise fields 5, 9, 16, 29, 31
		    // and 50 are left unset.
		    msg.putAmount(5, db.sink_node_amount_tran_pre_auth);

		    if (db.sink_node_conversion_rate == null) {
                // If no conversion rate is stored, a zero-filled value of length 8 is sent, so
                // field 9 is never empty when the other conversion fields are present.
                msg.putField(9, Convert.resize("", 8, '0', true));
		    } else {
                msg.putField(9, db.sink_node_conversion_rate);
		    }

		    msg.putField(16, getConversionDate());
		    // The pre-auth fee is sent negated for the reversal, so a sink node pre-auth fee of
		    // 2.50 goes out as -2.50. Field 31 carries a zero processing fee to match field 30.
		    msg.putSignedFee(29, db.sink_node_fee_tran_pre_auth * -1.0);
		    msg.putSignedFee(31, 0.0);

		    if (db.sink_node_currency_code == null) {
                // If the sink node currency is null, a zero-filled value of length 3 is used
                // instead.
                msg.putField(50, Convert.resize("", 3, '0', true));
		    } else {
                msg.putField(50, db.sink_node_currency_code);
		    }
        }

        // This follows the same order as getRevAdv: merge the response ICC data first, then map to
        // mag stripe.
        msg.addResponseIccDataToRequestIccData(this);
        msg.mapIccToMagStripe(mem.sink_node);

        return msg;
    }

    /**
     * Constructs and returns a reversal advice response built from db. Builds
     * itself around source node data such as amount_tran etc.
     */
    public TranmgrMsg getRevAdvRsp() throws Exception {
        // The response mirrors the advice but uses source node values: system trace, settlement
        // date, institutions, raw track 1 and 2, and switch key. Response codes come from the
        // advice response getters, not from the stored codes.
        TranmgrMsg msg = new TranmgrMsg();

        // field: 0
        msg.putMsgType(1072);

        // field: 2
        msg.putField(2, db.pan);

        // field: 3
        ProcessingCode processing_code = getSourceNodeProcessingCode(db
                .getProcessingCode());
        msg.putProcessingCode(processing_code);

        // field: 4
        msg.putAmount(4, db.amount_tran_requested);

        // field: 7
        msg.putField(7, db.gmt_date_time);

        // field: 11
        msg.putField(11, db.source_node_sys_trace);

        // field: 12
        msg.putField(12, db.time_local);

        // field: 13
        msg.putField(13, db.date_local);

        // field: 14
        msg.putField(14, db.expiry_date);

        // field: 15
        msg.putField(15, db.source_node_date_settlement);

        // field: 18
        msg.putField(18, db.merchant_type);

        // field: 22
        msg.putField(22, db.pos_entry_mode);

        // field: 23
        msg.putField(23, db.card_seq_nr);

        // field: 25
        msg.putField(25, db.pos_condition_code);

        // field: 28
        msg.putSignedFee(28, getRevTransactionFee());

        // field: 30
        msg.putSignedFee(30, getRevTranProcessingFee());

        // field: 32
        msg.putField(32, db.acquiring_inst);

        // field: 33
        msg.putField(33, db.forwarding_inst);

        // field: 35
        msg.putField(35, db.track2);

        // field: 37
        msg.putField(37, getRetrievalReferenceNumber());

        // field: 38
        msg.putField(38, db.auth_id_rsp);

        // field: 39
        msg.putField(39, getAdviceResponseCode());

        // field: 40
        msg.putField(40, db.service_restriction_code);

        // field: 41
        msg.putField(41, db.card_acceptor_term_id);

        // field: 42
        msg.putField(42, db.card_acceptor_id_code);

        // field: 43
        msg.putField(43, db.card_acceptor_name_loc);

        // field: 44
        msg.putField(44, db.additional_rsp_data);

        // field: 45
        msg.putField(45, db.track1);

        // field: 49
        msg.putField(49, db.currency_code_tran);

        // field: 54
        AdditionalAmounts amounts = null;
        // Approved amounts are set first, and the cash entries are then added to the same object.
        // Field 54 is put even when the transaction currency is null.
        amounts = setSourceNodeApprovedAmounts(amounts);
        amounts = setCash(amounts, db.from_account,
                db.source_node_currency_code, db.amount_cash_final,
                db.source_node_cash_final, mem.source_node);
        msg.putAdditionalAmounts(amounts);

        // field: 58
        msg.putField(58, db.authorizing_inst);

        // field: 59
        msg.putField(59, db.source_node_echo_data);

        // field: 67
        msg.putField(67, db.extended_payment_code);

        // field: 90
        msg.putField(90, db.source_node_original_data);

        // field: 95
        msg.putReplacementAmounts(getSourceNodeReplacementAmounts());

        // field: 98
        msg.putField(98, db.payee);

        // field: 100
        msg.putField(100, db.receiving_inst);

        // field: 102
        msg.putField(102, db.account_id_1);

        // field: 103
        msg.putField(103, db.account_id_2);

        // field: 123
        msg.putField(123, db.pos_data_code);

        // private field: 2
        msg.putPrivField(2, getSourceNodeSwitchKey());

        // private field: 3
        msg.putRoutingInfo(getRoutingInfo(db.sink_node_rev_sys_trace));

        // private field: 4
        msg.putPrivField(4, db.pos_data);

        // private field: 5
        msg.putPrivField(5, db.service_station_data);

        // private field: 6
        msg.putAuthProfile(db.getAuthProfile());

        // private field: 7
        msg.putPrivField(7, db.check_data);

        // private field: 11
        msg.putPrivField(11, db.source_node_original_key);

        // private field: 12
        msg.putPrivField(12, db.terminal_owner);

        // private field: 13
        msg.putPrivField(13, db.pos_geographic_data);

        // private field: 14
        msg.putPrivField(14, db.sponsor_bank);

        // private field: 19
        msg.putPrivField(19, db.bank_details);

        // private field: 20
        setOriginatorAuthorizerDateSettleRsp(msg);

        // private field: 23
        msg.putPrivField(23, db.payee_name_and_address);

        // private field: 24
        msg.putPrivField(24, db.payer_account);

        // private field: 26
        msg.putPrivField(26, db.source_node_original_node);

        // private field: 33
        msg.putPrivField(33, db.extended_tran_type);

        // private field: 37
        msg.putPrivField(37, getAdviceExtendedResponseCode());

        // private field: 41 - remote ip address
        msg.putPrivField(41, db.originating_remote_address);

        // private field: 42 - tran nr
        msg.putPrivField(42, convertLongToString(db.tran_nr, 20));

        // private field: 48 - dcc status code
        msg.putPrivField(48, db.dcc_status_code);

        // private field: 58
        msg.putPrivField(58, db.getCorrelationId());

        // Fields mapped from the sink node are applied only after all source node fields are in
        // place.
        setSinkMappedFieldsInRsp(msg);

        // The original source node fee is negated for the reversal, so a fee of 1.00 is sent as
        // -1.00.
        setSourceNodeSettlementAmounts(msg, db.source_node_amount_requested,
                db.source_node_fee_original * -1.0,
                getRevSourceNodeProcessingFee());

        return msg;
    }

    /**
     * Constructs and returns an acquirer or issuer reconciliation advice (or
     * its repeat) built from db and the totals of the sink node batch.
     */
    public TranmgrMsg getAcquirerReconAdv(boolean is_original,
                                          boolean is_acquirer) throws Exception {
        // is_acquirer picks the message pair (1312/1313 for acquirer, 1314/1315 for issuer), and
        // is_original picks the first of the pair over the repeat. getAcquirerReconAdvRsp relies
        // on 1314/1315 to answer with 1330.
        TranmgrMsg msg = new TranmgrMsg();

        // field: 0
        if (is_acquirer) { // this is the acquirer
            if (is_original) {
                msg.putMsgType(1312);
            } else {
			    msg.putMsgType(1313);
			}
        } else {
            if (is_original) {
			    msg.putMsgType(1314);
			} else {
			    msg.putMsgType(1315);
			}
        }

        // build Batch and BatchTotals objects to get data for fields
        Batch batch = new Batch(db.sink_node_settlement_entity,
                db.sink_node_batch);
        // Totals come from the sink node settlement entity and batch, unlike the response builder,
        // which uses the source node batch. There is no batch-not-found handling here, so any
        // exception from Batch or getTotals reaches the caller.
        BatchTotals totals = batch.getTotals();

        // field: 7
        msg.putField(7, db.gmt_date_time);

        // field: 11
        msg.putField(11, db.sink_node_adv_sys_trace);

        // field: 12
        msg.putField(12, db.time_local);

        // field: 13
        msg.putField(13, db.date_local);

        // field: 15
        msg.putField(15, db.sink_node_date_settlement);

        // field: 32
        msg.putField(32, db.acquiring_inst); // this is the source node acquir.
        // inst

        // field: 41
        msg.putField(41, db.card_acceptor_term_id);

        // field: 42
        msg.putField(42, db.card_acceptor_id_code);

        // field: 50
        msg.putField(50, db.sink_node_currency_code);

        // field: 74 - 89, 97
        msg.putField(74, AmountFormat.toString(totals.getNrCredits(), 10));
        // Each count is formatted to width 10, as in fields 74 to 81.
        msg.putField(75, AmountFormat.toString(totals
                .getNrCreditsDueToReversals(), 10));
        msg.putField(76, AmountFormat.toString(totals.getNrDebits(), 10));
        msg.putField(77, AmountFormat.toString(totals
                .getNrDebitsDueToReversals(), 10));
        msg.putField(78, AmountFormat.toString(totals.getNrTransfers(), 10));
        msg.putField(79, AmountFormat.toString(totals
                .getNrTransfersReversals(), 10));
        msg.putField(80, AmountFormat.toString(totals.getNrInquiries(), 10));
        msg.putField(81, AmountFormat
                .toString(totals.getNrAuthorizations(), 10));

        // Fields 82 to 85 carry fee totals and are written as amounts. Fields 86 to 89 below are
        // written as settlement amounts.
        msg.putAmount(82, totals.getAmountOfCreditProcessingFees());
        msg.putAmount(83, totals.getAmountOfCreditTransactionFees());
        msg.putAmount(84, totals.getAmountOfDebitProcessingFees());
        msg.putAmount(85, totals.getAmountOfDebitTransactionFees());

        msg.putSettleAmount(86, totals.getAmountOfCredits());
        msg.putSettleAmount(87, totals.getAmountOfCreditsDueToReversals());
        msg.putSettleAmount(88, totals.getAmountOfDebits());
        msg.putSettleAmount(89, totals.getAmountOfDebitsDueToReversals());

        // The net reconciliation amount can go either way, so field 97 is the only signed
        // settlement amount.
        msg.putSignedSettleAmount(97, totals.getNetReconciliationAmount());

        // field: 118, 119
        msg.putField(118, Convert.fromDoubleToString(totals.getNrPayments(), 10));
        // Payment counts go through Convert.fromDoubleToString with width 10, rather than the
        // AmountFormat used for fields 74 to 81.
        msg.putField(119, Convert.fromDoubleToString(totals
                .getNrPaymentsDueToReversals(), 10));

        // private field: 2
        msg.putPrivField(2, getSinkNodeSwitchKey());

        // private field: 9
        msg.putPrivField(9, db.source_node_additional_data);

        // private field: 22
        msg.putPrivField(22, db.structured_data_req);

        // private field: 41 - remote ip address
        msg.putPrivField(41, db.originating_remote_address);

        return msg;
    }

    /**
     * Constructs and returns an acquirer or issuer reconciliation advice
     * response built from db. Builds itself around source node data such as
     * the source node batch totals.
     */
    public TranmgrMsg getAcquirerReconAdvRsp() throws Exception {
        // The local msg shadows the msg field, so this.msg is the stored request. When it is one
        // of the issuer reconciliation advice types (1314 or 1315, as built by getAcquirerReconAdv
        // with is_acquirer false), the response type is 1330. In every other case, including a
        // null field, it is 1328.
        TranmgrMsg msg = new TranmgrMsg();

        // field: 0
        if (this.msg != null
                && (this.msg.getMsgType() == 1314
                || this.msg.getMsgType() == 1315)) {
            msg.putMsgType(1330);
		} else {
            msg.putMsgType(1328);
		}
        // field: 7
        msg.putField(7, db.gmt_date_time);

        // field: 11
        msg.putField(11, db.source_node_sys_trace);

        // field: 12
        msg.putField(12, db.time_local);

        // field: 13
        msg.putField(13, db.date_local);

        // field: 15
        msg.putField(15, db.source_node_date_settlement);

        // field: 32
        msg.putField(32, db.acquiring_inst); // this is the source node acquir.
        // inst

        // field: 39
        msg.putField(39, db.rsp_code_req_rsp);

        // field: 41
        msg.putField(41, db.card_acceptor_term_id);

        // field: 42
        msg.putField(42, db.card_acceptor_id_code);

        // field: 50
        msg.putField(50, db.source_node_currency_code);

        // field: 59
        msg.putField(59, db.source_node_echo_data);

        // field: 66, 74 - 89, 97, 118, 119
        try {
            // The whole batch block sits in one try. If the source node batch cannot be found,
            // none of fields 74 to 89, 97, 118 or 119 is set. Any exception other than
            // XBatchNotFound propagates to the caller.
            BatchTotals totals;
            Batch batch = new Batch(db.source_node_settlement_entity,
                    db.source_node_batch);
            totals = batch.getTotals();

            msg.putField(66, batch.getSettlementCode());

            msg.putField(74, AmountFormat.toString(totals.getNrCredits(), 10));
            msg.putField(75, AmountFormat.toString(totals
                    .getNrCreditsDueToReversals(), 10));
            msg.putField(76, AmountFormat.toString(totals.getNrDebits(), 10));
            msg.putField(77, AmountFormat.toString(totals
                    .getNrDebitsDueToReversals(), 10));
            msg.putField(78, AmountFormat.toString(totals.getNrTransfers(), 10));
            msg.putField(79, AmountFormat.toString(totals
                    .getNrTransfersReversals(), 10));
            msg.putField(80, AmountFormat.toString(totals.getNrInquiries(), 10));
            msg.putField(81, AmountFormat.toString(totals.getNrAuthorizations(),
                    10));

            msg.putAmount(82, totals.getAmountOfCreditProcessingFees());
            msg.putAmount(83, totals.getAmountOfCreditTransactionFees());
            msg.putAmount(84, totals.getAmountOfDebitProcessingFees());
            msg.putAmount(85, totals.getAmountOfDebitTransactionFees());

            msg.putSettleAmount(86, totals.getAmountOfCredits());
            msg.putSettleAmount(87, totals.getAmountOfCreditsDueToReversals());
            msg.putSettleAmount(88, totals.getAmountOfDebits());
            msg.putSettleAmount(89, totals.getAmountOfDebitsDueToReversals());

            msg.putSignedSettleAmount(97, totals.getNetReconciliationAmount());

            // field: 118, 119
            msg.putField(118, Convert
                    .fromDoubleToString(totals.getNrPayments(), 10));
            msg.putField(119, Convert.fromDoubleToString(totals
                    .getNrPaymentsDueToReversals(), 10));
        } catch (XBatchNotFound e) // only when there is no batch
        {
            // This is the fallback when XBatchNotFound is caught: field 66 gets the literal "3"
            // instead of the batch settlement code, and the totals fields stay absent.
            msg.putField(66, "3");
        }

        // private field: 2
        msg.putPrivField(2, getSourceNodeSwitchKey());

        // private field: 37
        msg.putPrivField(37, db.extended_response_code_req_rsp);

        // private field: 41
        msg.putPrivField(41, db.originating_remote_address);

        // private field: 42 - tran nr
        msg.putPrivField(42, convertLongToString(db.tran_nr, 20));

        return msg;
    }

}
