package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.util.IResource;

/**
 * This class holds one transaction as an in-memory image and a database image. It builds each
 * outbound 03xx and 04xx message from those images. Every builder returns a new TranmgrMsg, so
 * calling one twice gives two independent messages.
 */
class Tran implements IResource {
	/**
	 * In-memory data of the transaction.
	 */
	MemoryImage mem = new MemoryImage();
	/**
	 * Database image of the transaction.
	 */
	DatabaseImage db = new DatabaseImage();

	/* ------------------------------------------------------------- *
	 *  File Update Request Message (300, 301)                       *
	 * ------------------------------------------------------------- */
	/**
	 * acquirer->issuer
	 */
	public TranmgrMsg getAcquirerFileUpdateReq(boolean is_original) throws Exception {
		TranmgrMsg msg = new TranmgrMsg();

		// When is_original is true the message goes out as 0x300. Any other call sends 0x301, the
		// repeat.
		if (is_original) {
			msg.putMsgType(0x300);
		} else {
			msg.putMsgType(0x301);
		}

		msg.putField(2, db.pan);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.sink_node_req_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.sink_node_date_settlement);
		msg.putField(22, db.pos_entry_mode);
		msg.putField(23, db.card_seq_nr);
		msg.putField(25, db.pos_condition_code);
		msg.putField(26, db.pos_pin_capture_code);
		msg.putField(32, db.sink_node_acquiring_inst);
		msg.putField(33, db.sink_node_forwarding_inst);
		msg.putField(35, db.track2);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(39, db.rsp_code_rev);
		msg.putField(41, db.sink_node_card_acceptor_term_id);
		msg.putField(42, db.sink_node_card_acceptor_id);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(45, db.track1);
		// PIN data and security info come from the in-memory image, not the database image.
		msg.putField(52, mem.sink_node_pin_data);
		msg.putField(53, mem.sink_node_security_info);
		msg.putField(56, db.msg_reason_code_adv);
		// The 300/301 request sends the advice reason code in field 56 and the reversal response
		// code in field 39.
		msg.putField(91, db.file_update_code);
		msg.putField(100, db.receiving_inst);
		msg.putField(101, db.file_update_name);
		msg.putField(123, db.pos_data_code);

		// The request carries the sink node switch key. Responses put the source node switch key
		// in the same field.
		msg.putPrivField(2, getSinkNodeSwitchKey());
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
		msg.putPrivField(9, db.source_node_additional_data);
		msg.putPrivField(21, db.record_id);
		msg.putPrivField(22, db.structured_data_req);
		msg.putPrivField(28, mem.american_express_cid);
		msg.putPrivField(37, db.extended_response_code_rev);
		msg.putPrivField(44, db.extended_card_acceptor_term_id);
		msg.putPrivField(45, db.extended_card_acceptor_id);
		msg.putPrivSubField(49, 2, db.card_acceptor_phone_nr);
		// The original card acceptor terminal and ID codes are set after private fields 44 and 45
		// are in place.
		setOriginalCardAcceptorTerminalId(msg);
		setOriginalCardAcceptorIdCode(msg);

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  File Update Response Message (310)                           *
	 * ------------------------------------------------------------- */
	/**
	 * acquirer->issuer
	 * issuer->acquirer
	 */
	public TranmgrMsg getAcquirerFileUpdateReqRsp() throws Exception {
		TranmgrMsg msg = new TranmgrMsg();
		msg.putMsgType(0x310);

		msg.putField(2, db.pan);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.source_node_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.source_node_date_settlement);
		msg.putField(22, db.pos_entry_mode);
		msg.putField(23, db.card_seq_nr);
		msg.putField(25, db.pos_condition_code);
		msg.putField(32, db.acquiring_inst);
		msg.putField(33, db.forwarding_inst);
		msg.putField(35, db.track2);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(39, db.rsp_code_req_rsp);
		msg.putField(41, db.card_acceptor_term_id);
		msg.putField(42, db.card_acceptor_id_code);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(45, db.track1);
		msg.putField(56, db.msg_reason_code_adv);
		msg.putField(59, db.source_node_echo_data);
		msg.putField(91, db.file_update_code);
		msg.putField(100, db.receiving_inst);
		msg.putField(101, db.file_update_name);
		msg.putField(123, db.pos_data_code);

		msg.putPrivField(2, getSourceNodeSwitchKey());
		// The routing info keys on the sink node request trace even though field 11 carries the
		// source trace. This lets the response follow the same route as the request it answers.
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
		msg.putPrivField(21, db.record_id);
		msg.putPrivField(22, db.structured_data_rsp);
		msg.putPrivField(37, db.extended_response_code_req_rsp);
		msg.putPrivField(41, db.originating_remote_address);
		// The transaction number is sent in private field 42, converted to a string with a length
		// argument of 20.
		msg.putPrivField(42, convertLongToString(db.tran_nr, 20));
		setSinkMappedFieldsInRsp(msg);

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  File Update Advice Message (320, 321)                        *
	 * ------------------------------------------------------------- */
	/**
	 * acquirer->issuer
	 */
	public TranmgrMsg getAcquirerFileUpdateAdv(boolean is_original) throws Exception {
		TranmgrMsg msg = new TranmgrMsg();

		// When is_original is true the message goes out as 0x320. Any other call sends 0x321, the
		// repeat.
		if (is_original) {
			msg.putMsgType(0x320);
		} else {
			msg.putMsgType(0x321);
		}

		msg.putField(2, db.pan);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.sink_node_adv_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.sink_node_date_settlement);
		msg.putField(23, db.card_seq_nr);
		msg.putField(32, db.sink_node_acquiring_inst);
		msg.putField(33, db.sink_node_forwarding_inst);
		msg.putField(37, getRetrievalReferenceNumber());
		// CARD_MANAGEMENT advices go out with neither a response code (39) nor an extended
		// response code (private 37). Every other file update name sends both reversal codes.
		if ("CARD_MANAGEMENT".equals(db.file_update_name)) {
			msg.clearField(39);
			msg.clearPrivField(37);
		} else {
			msg.putField(39, db.rsp_code_rev);
			msg.putPrivField(37, db.extended_response_code_rev);
		}
		msg.putField(41, db.card_acceptor_term_id);
		msg.putField(42, db.card_acceptor_id_code);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(56, db.msg_reason_code_adv);
		msg.putField(91, db.file_update_code);
		msg.putField(100, db.receiving_inst);
		msg.putField(101, db.file_update_name);

		msg.putPrivField(2, getSinkNodeSwitchKey());
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_adv_sys_trace));
		msg.putPrivField(9, db.source_node_additional_data);
		msg.putPrivField(22, db.structured_data_req);
		msg.putPrivSubField(49, 2, db.card_acceptor_phone_nr);

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  File Update Advice Response Message (330)                    *
	 * ------------------------------------------------------------- */
	/**
	 * acquirer->issuer
	 * issuer->acquirer
	 */
	public TranmgrMsg getAcquirerFileUpdateAdvRsp() throws Exception {
		TranmgrMsg msg = new TranmgrMsg();
		msg.putMsgType(0x330);

		msg.putField(2, db.pan);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.source_node_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.source_node_date_settlement);
		msg.putField(23, db.card_seq_nr);
		msg.putField(32, db.acquiring_inst);
		msg.putField(33, db.forwarding_inst);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(39, db.rsp_code_req_rsp);
		msg.putField(41, db.card_acceptor_term_id);
		msg.putField(42, db.card_acceptor_id_code);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(56, db.msg_reason_code_adv);
		msg.putField(59, db.source_node_echo_data);
		msg.putField(91, db.file_update_code);
		msg.putField(100, db.receiving_inst);
		msg.putField(101, db.file_update_name);

		msg.putPrivField(2, getSourceNodeSwitchKey());
		// Advice responses route on the sink node advice trace, not the request trace, matching
		// the advice that created them.
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_adv_sys_trace));
		msg.putPrivField(22, db.structured_data_rsp);
		msg.putPrivField(37, db.extended_response_code_req_rsp);
		msg.putPrivField(41, db.originating_remote_address);
		msg.putPrivField(42, convertLongToString(db.tran_nr, 20));

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  Issuer File Update Advice Message (322, 323)                 *
	 * ------------------------------------------------------------- */
	/**
	 * issuer->acquirer
	 */
	public TranmgrMsg getIssuerFileUpdateAdv(boolean is_original) throws Exception {
		TranmgrMsg msg = new TranmgrMsg();

		// When is_original is true the message goes out as 0x322. Any other call sends 0x323, the
		// repeat.
		if (is_original) {
			msg.putMsgType(0x322);
		} else {
			msg.putMsgType(0x323);
		}

		msg.putField(2, db.pan);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.sink_node_adv_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.sink_node_date_settlement);
		msg.putField(23, db.card_seq_nr);
		msg.putField(32, db.acquiring_inst);
		msg.putField(33, db.forwarding_inst);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(39, db.rsp_code_rev);
		msg.putField(41, db.card_acceptor_term_id);
		msg.putField(42, db.card_acceptor_id_code);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(56, db.msg_reason_code_adv);
		msg.putField(91, db.file_update_code);
		msg.putField(100, db.receiving_inst);
		msg.putField(101, db.file_update_name);

		msg.putPrivField(2, getSinkNodeSwitchKey());
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_adv_sys_trace));
		msg.putPrivField(9, db.source_node_additional_data);
		msg.putPrivField(22, db.structured_data_req);
		msg.putPrivField(37, db.extended_response_code_rev);

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  Issuer File Update Advice Response Message (332)             *
	 * ------------------------------------------------------------- */
	/**
	 * acquirer->issuer
	 * issuer->acquirer
	 */
	public TranmgrMsg getIssuerFileUpdateAdvRsp() throws Exception {
		TranmgrMsg msg = new TranmgrMsg();
		msg.putMsgType(0x332);

		msg.putField(2, db.pan);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.source_node_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.source_node_date_settlement);
		msg.putField(23, db.card_seq_nr);
		msg.putField(32, db.acquiring_inst);
		msg.putField(33, db.forwarding_inst);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(39, db.rsp_code_req_rsp);
		msg.putField(41, db.card_acceptor_term_id);
		msg.putField(42, db.card_acceptor_id_code);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(56, db.msg_reason_code_adv);
		msg.putField(59, db.source_node_echo_data);
		msg.putField(91, db.file_update_code);
		msg.putField(100, db.receiving_inst);
		msg.putField(101, db.file_update_name);

		msg.putPrivField(2, getSourceNodeSwitchKey());
		// The route is taken from the sink node advice trace, the same as the 322/323 advice.
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_adv_sys_trace));
		msg.putPrivField(22, db.structured_data_rsp);
		msg.putPrivField(37, db.extended_response_code_req_rsp);
		msg.putPrivField(41, db.originating_remote_address);
		msg.putPrivField(42, convertLongToString(db.tran_nr, 20));

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  Reversal Request Message (400, 401)                          *
	 * ------------------------------------------------------------- */
	/**
	 * source->sink
	 * sink->next
	 */
	public TranmgrMsg getRevReq(boolean is_original) throws Exception {
		TranmgrMsg msg = new TranmgrMsg();
		// When is_original is true the message goes out as 0x400. Any other call sends 0x401, the
		// repeat.
		if (is_original) {
			msg.putMsgType(0x400);
		} else {
			msg.putMsgType(0x401);
		}

		msg.putField(2, db.pan);
		// The stored processing code is translated into the form the sink node expects. The
		// response maps it for the source node instead.
		ProcessingCode processing_code = getSinkNodeProcessingCode(db.getProcessingCode());
		msg.putProcessingCode(processing_code);
		msg.putAmount(4, db.amount_tran_requested);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.sink_node_req_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.sink_node_date_settlement);
		msg.putField(18, db.merchant_type);
		msg.putField(22, db.pos_entry_mode);
		msg.putField(23, db.card_seq_nr);
		msg.putField(25, db.pos_condition_code);
		msg.putField(26, db.pos_pin_capture_code);
		msg.putField(27, db.auth_id_rsp_length);
		// These fees come from the reversal fee getters and are written as signed fees, so a
		// negative value keeps its sign.
		msg.putSignedFee(28, getRevTransactionFee());
		msg.putSignedFee(30, getRevTranProcessingFee());
		msg.putField(32, db.sink_node_acquiring_inst);
		msg.putField(33, db.sink_node_forwarding_inst);
		msg.putField(35, db.track2);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(38, db.auth_id_rsp);
		msg.putField(39, db.rsp_code_rev);
		msg.putField(40, db.service_restriction_code);
		msg.putField(41, db.sink_node_card_acceptor_term_id);
		msg.putField(42, db.sink_node_card_acceptor_id);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(45, db.track1);
		msg.putField(49, db.currency_code_tran);
		// For reversals the PIN block and security info come from the sink node getters, not
		// directly from the in-memory fields.
		msg.putField(52, getSinkNodePinData());
		msg.putField(53, getSinkNodeSecurityInfo());

		AdditionalAmounts amounts = null;
		// The additional amounts start as null and are built up by each helper, which takes the
		// running value and returns it. The result of every call must be reassigned, or the
		// earlier entries are lost.
		amounts = setCash(amounts, db.from_account, db.sink_node_currency_code, db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);
		amounts = setSinkNodeApprovedAmountsFromTranAmounts(amounts);
		msg.putAdditionalAmounts(amounts);

		// Field 56 carries the outbound request reason code here, unlike the file update messages.
		msg.putField(56, db.msg_reason_code_req_out);

		msg.putField(57, db.auth_life_cycle);
		msg.putField(59, db.sink_node_echo_data);
		msg.putField(67, db.extended_payment_code);

		// These are the replacement amounts as seen by the sink node.
		msg.putReplacementAmounts(getSinkNodeReplacementAmounts());

		msg.putField(98, db.payee);
		msg.putField(100, db.receiving_inst);
		msg.putField(102, db.account_id_1);
		msg.putField(103, db.account_id_2);
		msg.putField(123, getSinkNodePosDataCode());

		msg.putPrivField(2, getSinkNodeSwitchKey());
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
		msg.putPrivField(4, db.pos_data);
		msg.putPrivField(5, db.service_station_data);
		msg.putPrivField(7, db.check_data);
		msg.putPrivField(9, db.source_node_additional_data);
		msg.putPrivField(10, mem.getCVV2());
		msg.putPrivField(12, db.terminal_owner);
		msg.putPrivField(13, db.pos_geographic_data);
		msg.putPrivField(14, db.sponsor_bank);
		msg.putPrivField(15, db.address_verification_data);
		msg.putPrivField(16, db.address_verification_result);
		msg.putPrivField(18, mem.validation_data);
		msg.putPrivField(19, db.bank_details);
		setOriginatorAuthorizerDateSettleReq(msg);
		msg.putPrivField(22, db.structured_data_req);
		// The incremental auth indicator is cleared only when this reversal did not come from
		// downstream. A downstream reversal keeps whatever private field 22 carries.
		if (!isReversalFromDownstream())
			clearIncrementalAuthIndicator(msg);
		msg.putPrivField(23, db.payee_name_and_address);
		msg.putPrivField(24, db.payer_account);
		msg.putPrivField(25, db.icc_data_req);
		msg.putPrivField(27, db.card_verification_result);
		msg.putPrivField(28, mem.american_express_cid);
		msg.putPrivField(29, mem.secure_3d_data);
		msg.putPrivField(30, db.secure_3d_result);
		msg.putPrivField(33, db.extended_tran_type);

		msg.putAccountTypeQualifiers(db.getAccountTypeQualifiers());

		msg.putPrivField(35, db.acquirer_network_id);
		msg.putPrivField(36, db.customer_id);
		msg.putPrivField(40, db.tran_reference);
		msg.putPrivField(43, db.network_id_actual);
		msg.putPrivField(44, db.extended_card_acceptor_term_id);
		msg.putPrivField(45, db.extended_card_acceptor_id);
		msg.putPrivField(48, db.dcc_status_code);
		msg.putPrivSubField(49, 2, db.card_acceptor_phone_nr);
		msg.putPrivField(58, db.getCorrelationId());

		setOriginalCardAcceptorTerminalId(msg);
		setOriginalCardAcceptorIdCode(msg);
		setSinkNodeOriginalTranInfo(msg, false);
		// The original sink fee is negated because a reversal settles against the original. For
		// example, a fee of 2.50 is passed here as -2.50, alongside the sink node requested amount
		// and the reversal processing fee.
		setSinkNodeSettlementAmounts(msg, db.sink_node_amount_requested, (db.sink_node_fee_original * -1.0), getRevSinkNodeProcessingFee());

		// Map the ICC data to the magnetic stripe fields for the sink node
		msg.mapIccToMagStripe(mem.sink_node);

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  Reversal Response Message (410)                              *
	 * ------------------------------------------------------------- */
	/**
	 * source->sink
	 * sink->next
	 */
	public TranmgrMsg getRevReqRsp() throws Exception {
		TranmgrMsg msg = new TranmgrMsg();
		msg.putMsgType(0x410);

		msg.putField(2, db.pan);
		// The processing code is translated for the source node, mirroring the sink-side mapping
		// used on the request.
		ProcessingCode processing_code = getSourceNodeProcessingCode(db.getProcessingCode());
		msg.putProcessingCode(processing_code);
		msg.putAmount(4, db.amount_tran_requested);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.source_node_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.source_node_date_settlement);
		msg.putField(18, db.merchant_type);
		msg.putField(22, db.pos_entry_mode);
		msg.putField(23, db.card_seq_nr);
		msg.putField(25, db.pos_condition_code);
		msg.putSignedFee(28, getRevTransactionFee());
		msg.putSignedFee(30, getRevTranProcessingFee());
		msg.putField(32, db.acquiring_inst);
		msg.putField(33, db.forwarding_inst);
		msg.putField(35, db.track2);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(38, db.auth_id_rsp);
		msg.putField(39, db.rsp_code_req_rsp);
		msg.putField(40, db.service_restriction_code);
		msg.putField(41, db.card_acceptor_term_id);
		msg.putField(42, db.card_acceptor_id_code);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(44, db.additional_rsp_data);
		msg.putField(45, db.track1);
		msg.putField(49, db.currency_code_tran);

		AdditionalAmounts amounts = null;
		// This builds the same running accumulator as the request, but here the approved amounts
		// are added before the cash amounts.
		amounts = setSourceNodeApprovedAmounts(amounts);
		amounts = setCash(amounts, db.from_account, db.source_node_currency_code, db.amount_cash_final, db.source_node_cash_final, mem.source_node);
		msg.putAdditionalAmounts(amounts);
		msg.putField(58, db.authorizing_inst);
		msg.putField(59, db.source_node_echo_data);
		msg.putField(67, db.extended_payment_code);
		msg.putField(90, db.source_node_original_data);

		// These are the replacement amounts as seen by the source node.
		msg.putReplacementAmounts(getSourceNodeReplacementAmounts());

		msg.putField(98, db.payee);
		msg.putField(100, db.receiving_inst);
		msg.putField(102, db.account_id_1);
		msg.putField(103, db.account_id_2);
		msg.putField(123, db.pos_data_code);

		msg.putPrivField(2, getSourceNodeSwitchKey());
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
		msg.putPrivField(4, db.pos_data);
		msg.putPrivField(5, db.service_station_data);
		msg.putAuthProfile(db.getAuthProfile());
		msg.putPrivField(7, db.check_data);
		// The response returns the additional data received from the sink node. The request
		// forwards the source node's data instead.
		msg.putPrivField(9, mem.sink_node_additional_data);
		msg.putPrivField(11, db.source_node_original_key);
		msg.putPrivField(12, db.terminal_owner);
		msg.putPrivField(13, db.pos_geographic_data);
		msg.putPrivField(14, db.sponsor_bank);
		msg.putPrivField(15, db.address_verification_data);
		msg.putPrivField(16, db.address_verification_result);
		msg.putPrivField(17, mem.cardholder_info);
		msg.putPrivField(19, db.bank_details);
		setOriginatorAuthorizerDateSettleRsp(msg);
		msg.putPrivField(22, db.structured_data_rsp);
		msg.putPrivField(23, db.payee_name_and_address);
		msg.putPrivField(24, db.payer_account);
		msg.putPrivField(25, getResponseIccDataString());
		msg.putPrivField(26, db.source_node_original_node);
		msg.putPrivField(27, db.card_verification_result);
		msg.putPrivField(30, db.secure_3d_result);
		msg.putPrivField(31, db.issuer_network_id);
		msg.putPrivField(33, db.extended_tran_type);
		msg.putPrivField(37, db.extended_response_code_req_rsp);
		msg.putPrivField(41, db.originating_remote_address);
		msg.putPrivField(42, convertLongToString(db.tran_nr, 20));
		msg.putPrivField(48, db.dcc_status_code);
		msg.putPrivField(58, db.getCorrelationId());

		setSinkMappedFieldsInRsp(msg);
		// The source node fee is negated the same way as on the request side. An original fee of
		// 2.50 goes into the source settlement amounts as -2.50.
		setSourceNodeSettlementAmounts(msg, db.source_node_amount_requested, (db.source_node_fee_original * -1.0), getRevSourceNodeProcessingFee());

		return msg;
	}

	/**
	 * Determines whether the replacement amounts should be copied, based on
	 * the message type and, for 200/201 messages, the stand-in flag.
	 */
	private boolean shouldCopyReplacementAmounts() {
		// For 200 and 201, replacement amounts are copied only when stand_in is 0. For 400, 401,
		// 420 and 421 they are always copied. Any other type returns false, so 0x200 with stand_in
		// 1 gives false and 0x410 gives false.
		if ((db.msg_type == 0x200) || (db.msg_type == 0x201)) {
			if (db.stand_in == 0)
				return true;
		} else if (db.msg_type == 0x400) {
			return true;
		} else if (db.msg_type == 0x401) {
			return true;
		} else if (db.msg_type == 0x420) {
			return true;
		} else if (db.msg_type == 0x421) {
			return true;
		}
		return false;
	}
}
