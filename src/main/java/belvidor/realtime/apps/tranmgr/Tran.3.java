package belvidor.realtime.apps.tranmgr;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.util.IResource;

/**
*	belvidor.realtime.apps.tranmgr.Tran is used to map source requests to sink
*	requests, to process sink responses and to process sink advices and map
*	them to source advices.
*/

class Tran
implements IResource{
	/**
	 * Responses to the source take trace numbers, settlement dates, institutions and terminal ids
	 * from the source-side fields. Requests and advices to the sink use the sink_node_
	 * counterparts of those fields.
	 */
	MemoryImage		mem = new MemoryImage();
	DatabaseImage	db = new DatabaseImage();

	/**
	 * Builds the type 528 response to the source from the stored transaction. It uses the source
	 * node's processing code, the approved amount and the source-side settlement amounts.
	 */
	public TranmgrMsg getTranReqRsp() 
		throws Exception
	{
		TranmgrMsg rsp = new TranmgrMsg();
		rsp.putMsgType(528); 
		rsp.putField(2, db.pan);
	
		// Get the source node processing code, based on the sink node processing code
		ProcessingCode pcode_src = getSourceNodeProcessingCode(db.getProcessingCode());
		rsp.putProcessingCode(pcode_src);
		
		rsp.putAmount(4, db.amount_tran_approved);
		rsp.putField(7, db.gmt_date_time);
		rsp.putField(11, db.source_node_sys_trace);
		rsp.putField(12, db.time_local);
		rsp.putField(13, db.date_local);
		rsp.putField(14, db.expiry_date);
		rsp.putField(15, db.source_node_date_settlement);
		rsp.putField(18, db.merchant_type); 
		rsp.putField(22, db.pos_entry_mode);
		rsp.putField(23, db.card_seq_nr);
		rsp.putField(25, db.pos_condition_code);
		
		rsp.putSignedFee(28, db.fee_tran_net);
		rsp.putSignedFee(30, db.fee_tran_proc);
		
		rsp.putField(32, db.acquiring_inst);
		rsp.putField(33, db.forwarding_inst);
		rsp.putField(35, db.track2);
		rsp.putField(37, getRetrievalReferenceNumber());
		rsp.putField(38, db.auth_id_rsp);
		rsp.putField(39, db.rsp_code_req_rsp);
		rsp.putField(40, db.service_restriction_code);
		rsp.putField(41, db.card_acceptor_term_id);
		rsp.putField(42, db.card_acceptor_id_code);
		rsp.putField(43, db.card_acceptor_name_loc);
		rsp.putField(44, db.additional_rsp_data);
		rsp.putField(45, db.track1);
		rsp.putField(48, mem.additional_data);
		rsp.putField(49, db.currency_code_tran);

		// Add the {53} Amount Type = Approved amount if it doesnt exist in {54}
		AdditionalAmounts add_amts = mem.balances;

		// A null balance set takes the same branch as a set with no type 53 entry, so
		// setSourceNodeApprovedAmounts can receive null. An existing type 53 entry is kept and no
		// second one is added.
		if (add_amts == null || add_amts.searchAdditionalAmount(null, "53", null) == null)
		{
			add_amts = setSourceNodeApprovedAmounts(add_amts);
		}

		add_amts = setCash(
				add_amts, db.from_account, db.source_node_currency_code,
				db.amount_cash_approved, db.source_node_cash_approved, 
				mem.source_node);

		rsp.putAdditionalAmounts(add_amts);

		rsp.putField(58, db.authorizing_inst);
		rsp.putField(59, db.source_node_echo_data);
		rsp.putField(67, db.extended_payment_code);
		rsp.putField(90, db.source_node_original_data);
		rsp.putField(98, db.payee);
		rsp.putField(100, db.receiving_inst);
		rsp.putField(102, db.account_id_1);
		rsp.putField(103, db.account_id_2);
		rsp.putField(123, db.pos_data_code);
		rsp.putPrivField(2,	getSourceNodeSwitchKey());
		rsp.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
		rsp.putPrivField(4,	db.pos_data);
		rsp.putPrivField(5,	db.service_station_data);
		rsp.putAuthProfile(db.getAuthProfile());
		rsp.putPrivField(7,	db.check_data);
		rsp.putPrivField(9,	mem.sink_node_additional_data);
		rsp.putPrivField(11, db.source_node_original_key);
		rsp.putPrivField(12, db.terminal_owner);
		rsp.putPrivField(13, db.pos_geographic_data);
		rsp.putPrivField(14, db.sponsor_bank);
		rsp.putPrivField(15, db.address_verification_data);
		rsp.putPrivField(16, db.address_verification_result);
		rsp.putPrivField(17, mem.cardholder_info);
		rsp.putPrivField(19, db.bank_details);
		setOriginatorAuthorizerDateSettleRsp(rsp);
		rsp.putPrivField(22, db.structured_data_rsp);
		rsp.putPrivField(23, db.payee_name_and_address);
		rsp.putPrivField(24, db.payer_account);
		rsp.putPrivField(25, getResponseIccDataString());
		rsp.putPrivField(26, db.source_node_original_node);
		rsp.putPrivField(27, db.card_verification_result);
		rsp.putPrivField(30, db.secure_3d_result);
		rsp.putPrivField(31, db.issuer_network_id);
		rsp.putPrivField(32, mem.ucaf_data_rsp);
		rsp.putPrivField(33, db.extended_tran_type);
		rsp.putPrivField(37, db.extended_response_code_req_rsp);
		rsp.putPrivField(41, db.originating_remote_address);
		rsp.putPrivField(42, this.convertLongToString(db.tran_nr, 20));
		rsp.putPrivField(48, db.dcc_status_code);
		rsp.putPrivField(58, db.getCorrelationId());
		
		setSinkMappedFieldsInRsp(rsp);

		// Settlement amounts use the approved amount here, but the requested amount in the
		// completion response and the advice response.
		setSourceNodeSettlementAmounts(rsp,db.source_node_amount_approved,db.source_node_fee_net,db.source_node_fee_proc);
		
		return rsp;
	}

	/**
	 * first_attempt selects type 514, and any later attempt is sent as 515. The processing code is
	 * mapped to the sink node's code.
	 */
	TranmgrMsg getTranCompletion(boolean first_attempt) 
		throws Exception
	{
		TranmgrMsg req = new TranmgrMsg();
		if (first_attempt)
			req.putMsgType(514);
		else
			req.putMsgType(515);

		req.putField(2, db.pan);

		// Get the sink node processing code, based on the source node processing code
		ProcessingCode pcode_sink = getSinkNodeProcessingCode(db.getProcessingCode());
		req.putProcessingCode(pcode_sink);
		
		req.putAmount(4, db.amount_tran_requested);
		req.putField(7, db.gmt_date_time);
		req.putField(11, db.sink_node_req_sys_trace);
		req.putField(12, db.time_local);
		req.putField(13, db.date_local);
		req.putField(14, db.expiry_date);
		req.putField(15, db.sink_node_date_settlement);
		req.putField(18, db.merchant_type); 
		req.putField(22, db.pos_entry_mode);
		req.putField(23, db.card_seq_nr);
		req.putField(25, db.pos_condition_code);
		
		req.putSignedFee(28, db.fee_tran_net);
		req.putSignedFee(30, db.fee_tran_proc);
		
		req.putField(32, db.sink_node_acquiring_inst);
		req.putField(33, db.sink_node_forwarding_inst);
		req.putField(35, db.track2);
		req.putField(37, getRetrievalReferenceNumber());
		req.putField(38, db.auth_id_rsp);

		// The completion sends the completion response code, not the code stored from the request
		// response.
		req.putField(39, db.rsp_code_cmp);
		
		req.putField(40, db.service_restriction_code);
		req.putField(41, db.sink_node_card_acceptor_term_id);
		req.putField(42, db.sink_node_card_acceptor_id);
		req.putField(43, db.card_acceptor_name_loc);
		req.putField(44, db.additional_rsp_data);
		req.putField(45, db.track1);
		req.putField(49, db.currency_code_tran);

		AdditionalAmounts add_amts = mem.balances;
		// Unlike the 528 response, approved amounts are added only when there are no balances at
		// all. An existing balance set is passed on without checking it for a type 53 entry.
		if (add_amts == null){
			add_amts = setSinkNodeApprovedAmountsFromTranAmounts(add_amts);
		}

		// The same check also gates the replacement amounts below, so cash and replacement amounts
		// are copied together or not at all.
		if (shouldCopyReplacementAmounts()){
			add_amts = setCash(add_amts, db.from_account, db.sink_node_currency_code, db.amount_cash_approved, db.sink_node_cash_approved, mem.sink_node);
		}
		req.putAdditionalAmounts(add_amts);
		req.putField(56, db.msg_reason_code_rev);
		req.putField(58, db.authorizing_inst);
		req.putField(59, db.sink_node_echo_data);
		req.putField(67, db.extended_payment_code);
		req.putField(90, db.source_node_original_data);

		if (shouldCopyReplacementAmounts()){
			req.putReplacementAmounts(getSinkNodeReplacementAmounts());
		} else {
			// When copying is off, a zero-valued replacement set is still put, so the field is
			// present with 0.00 in all four amounts.
			req.putReplacementAmounts(new ReplacementAmounts(0.00, 0.00, 0.00, 0.00));
		}
		req.putField(100, db.receiving_inst);
		req.putField(102, db.account_id_1);
		req.putField(103, db.account_id_2);
		req.putField(123, getSinkNodePosDataCode());
		req.putPrivField(2,	getSinkNodeSwitchKey());
		req.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
		req.putPrivField(4,	db.pos_data);
		req.putPrivField(5,	db.service_station_data);
		req.putAuthProfile(db.getAuthProfile());
		req.putPrivField(7,	db.check_data);
		req.putPrivField(9,	db.source_node_additional_data);
		req.putPrivField(12, db.terminal_owner);
		req.putPrivField(13, db.pos_geographic_data);
		req.putPrivField(14, db.sponsor_bank);
		setOriginatorAuthorizerDateSettleReq(req);
		req.putPrivField(22, db.structured_data_req);
		req.putPrivField(33, db.extended_tran_type);
		req.putPrivField(43, db.network_id_actual);
		req.putPrivField(44, db.extended_card_acceptor_term_id);
		req.putPrivField(45, db.extended_card_acceptor_id);
		req.putPrivField(48, db.dcc_status_code);
		req.putPrivSubField(49, 2, db.card_acceptor_phone_nr);
		req.putPrivField(58, db.getCorrelationId());
		
		setOriginalCardAcceptorTerminalId(req);
		setOriginalCardAcceptorIdCode(req);

		// The completion settles on the sink node's approved amount, while the advice settles on
		// the sink node's requested amount.
		setSinkNodeSettlementAmounts(req, db.sink_node_amount_approved,db.sink_node_fee_net,db.sink_node_fee_proc);
		
		return req;
	}

	/**
	 * Builds the type 530 response to a completion. Whatever code the sink returned, the response
	 * code sent here is always "00".
	 */
	TranmgrMsg getTranCompletionRsp() 
		throws Exception
	{
		TranmgrMsg rsp = new TranmgrMsg();
		rsp.putMsgType(530);
		rsp.putField(2, db.pan);

		// Get the source node processing code, based on the sink node processing code
		ProcessingCode pcode_src = getSourceNodeProcessingCode(db.getProcessingCode());
		rsp.putProcessingCode(pcode_src);
		
		// Field 4 carries the requested amount, whereas the 528 response carries the approved
		// amount.
		rsp.putAmount(4, db.amount_tran_requested);
		rsp.putField(7, db.gmt_date_time);
		rsp.putField(11, db.source_node_sys_trace);
		rsp.putField(12, db.time_local);
		rsp.putField(13, db.date_local);
		rsp.putField(14, db.expiry_date);
		rsp.putField(15, db.source_node_date_settlement);
		rsp.putField(18, db.merchant_type); 
		rsp.putField(22, db.pos_entry_mode);
		rsp.putField(23, db.card_seq_nr);
		rsp.putField(25, db.pos_condition_code);
		
		rsp.putSignedFee(28, db.fee_tran_net);
		rsp.putSignedFee(30, db.fee_tran_proc);
		
		rsp.putField(32, db.acquiring_inst);
		rsp.putField(33, db.forwarding_inst);
		rsp.putField(35, db.track2);
		rsp.putField(37, getRetrievalReferenceNumber());
		rsp.putField(38, db.auth_id_rsp);
		
		// Hardcode the response code to '00'
		rsp.putField(39, "00");

		rsp.putField(40, db.service_restriction_code);
		rsp.putField(41, db.card_acceptor_term_id);
		rsp.putField(42, db.card_acceptor_id_code);
		rsp.putField(43, db.card_acceptor_name_loc);
		rsp.putField(45, db.track1);
		rsp.putField(49, db.currency_code_tran);

		// Built from null, so the stored balances are not carried into the completion response.
		// Only the final cash and the final amounts appear.
		AdditionalAmounts add_amts = null;
		add_amts = setCash(add_amts, db.from_account, db.source_node_currency_code, db.amount_cash_final, db.source_node_cash_final, mem.source_node);
		add_amts = this.setFinalAmounts(add_amts);
		rsp.putAdditionalAmounts(add_amts);
		
		// The reason code echoes the one stored for the incoming request, not the advice or
		// reversal reason codes used in the sink messages.
		rsp.putField(56, db.msg_reason_code_req_in);
		rsp.putField(59, db.source_node_echo_data);
		rsp.putReplacementAmounts(getSourceNodeReplacementAmounts());
		rsp.putField(98, db.payee);
		rsp.putField(100, db.receiving_inst);
		rsp.putField(102, db.account_id_1);
		rsp.putField(123, db.pos_data_code);
		rsp.putPrivField(2,	getSourceNodeSwitchKey());
		rsp.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
		rsp.putPrivField(4,	db.pos_data);
		rsp.putAuthProfile(db.getAuthProfile());
		rsp.putPrivField(12, db.terminal_owner);
		rsp.putPrivField(13, db.pos_geographic_data);
		rsp.putPrivField(14, db.sponsor_bank);
		rsp.putPrivField(15, db.address_verification_data);
		rsp.putPrivField(16, db.address_verification_result);
		rsp.putPrivField(17, mem.cardholder_info);
		setOriginatorAuthorizerDateSettleRsp(rsp);
		rsp.putPrivField(22, db.structured_data_rsp);	
		rsp.putPrivField(33, db.extended_tran_type);
		rsp.putPrivField(41, db.originating_remote_address);
		rsp.putPrivField(42, this.convertLongToString(db.tran_nr, 20));
		rsp.putPrivField(48, db.dcc_status_code);
		rsp.putPrivField(58, db.getCorrelationId());

		setSourceNodeSettlementAmounts(rsp, db.source_node_amount_requested, db.source_node_fee_net, db.source_node_fee_proc);		
			
		return rsp;
	}

	// first_attempt selects the original advice type (544) over the repeat (545)
	public TranmgrMsg getTranAdv(boolean first_attempt)
		throws Exception
	{
		TranmgrMsg req = new TranmgrMsg();
		if (first_attempt)
			req.putMsgType(544);
		else
			req.putMsgType(545);
		req.putField(2, db.pan);

		// Get the sink node processing code, based on the source node processing code
		ProcessingCode pcode_sink = getSinkNodeProcessingCode(db.getProcessingCode());
		req.putProcessingCode(pcode_sink);
		
		req.putAmount(4, db.amount_tran_requested);
		req.putField(7, db.gmt_date_time);
		// The advice carries its own sink trace number, separate from the request trace number
		// used by the completion.
		req.putField(11, db.sink_node_adv_sys_trace);
		req.putField(12, db.time_local);
		req.putField(13, db.date_local);
		req.putField(14, db.expiry_date);
		req.putField(15, db.sink_node_date_settlement);
		req.putField(18, db.merchant_type); 
		req.putField(22, db.pos_entry_mode);
		req.putField(23, db.card_seq_nr);
		req.putField(25, db.pos_condition_code);
			
		req.putSignedFee(28, db.fee_tran_net);
		req.putSignedFee(30, db.fee_tran_proc);
			
		req.putField(32, db.sink_node_acquiring_inst);
		req.putField(33, db.sink_node_forwarding_inst);
		// Track 2 goes through setTrack2Adv here instead of being copied from db.track2 as in the
		// responses. Track 1 is handled the same way by setTrack1Adv below.
		setTrack2Adv(req);
		req.putField(37, getRetrievalReferenceNumber());
		req.putField(38, db.auth_id_rsp);

		if (db.rsp_code_req_rsp!=null){
			req.putField(39, db.rsp_code_req_rsp);
		}else{
			req.putField(39, "00"); // If none is specified in {39}, use '00' by default
		}
		req.putField(40, db.service_restriction_code);
		req.putField(41, db.sink_node_card_acceptor_term_id);
		req.putField(42, db.sink_node_card_acceptor_id);
		req.putField(43, db.card_acceptor_name_loc);
		req.putField(44, db.additional_rsp_data);

		setTrack1Adv(req);
		req.putField(49, db.currency_code_tran);

		// Stored balances are ignored here as well. The final cash is added first, then the
		// approved amounts derived from the transaction amounts.
		AdditionalAmounts add_amts = null;

		add_amts = setCash(add_amts, db.from_account, db.sink_node_currency_code, db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);
		add_amts = setSinkNodeApprovedAmountsFromTranAmounts(add_amts);
		req.putAdditionalAmounts(add_amts);
		req.putField(56, db.msg_reason_code_adv);
		req.putField(58, db.authorizing_inst);
		req.putField(59, getSinkNodeEchoData());
		req.putField(67, db.extended_payment_code);
		req.putReplacementAmounts(getSinkNodeReplacementAmounts());
		req.putField(98, db.payee);
		req.putField(100, db.receiving_inst);
		req.putField(102, db.account_id_1);
		req.putField(103, db.account_id_2);
		req.putField(123, getSinkNodePosDataCode());
		req.putPrivField(2,	getSinkNodeSwitchKey());
		// Advices and their responses route on the advice trace number. The 514/515 completion and
		// the 528 response use the request trace number instead.
		req.putRoutingInfo(getRoutingInfo(db.sink_node_adv_sys_trace));
		req.putPrivField(4,	db.pos_data);
		req.putPrivField(5,	db.service_station_data);
		req.putAuthProfile(db.getAuthProfile());
		req.putPrivField(7,	db.check_data);
		req.putPrivField(9,	db.source_node_additional_data);
		req.putPrivField(12, db.terminal_owner);
		req.putPrivField(13, db.pos_geographic_data);
		req.putPrivField(14, db.sponsor_bank);			
		req.putPrivField(15, db.address_verification_data);
		req.putPrivField(16, db.address_verification_result);
		req.putPrivField(19, db.bank_details);
		setOriginatorAuthorizerDateSettleReq(req);
		req.putPrivField(22, db.structured_data_req);			
		req.putPrivField(23, db.payee_name_and_address);
		req.putPrivField(24, db.payer_account);				
		req.putPrivField(25, db.icc_data_req);					
		req.putPrivField(27, db.card_verification_result);
		req.putPrivField(30, db.secure_3d_result);
		req.putPrivField(32, db.ucaf_data_req);
		req.putPrivField(33, db.extended_tran_type);
		req.putAccountTypeQualifiers(db.getAccountTypeQualifiers());
		req.putPrivField(35, db.acquirer_network_id);
		req.putPrivField(36, db.customer_id);
		req.putPrivField(37, db.extended_response_code_req_rsp);
		req.putPrivField(40, db.tran_reference);
		req.putPrivField(43, db.network_id_actual);
		req.putPrivField(44, db.extended_card_acceptor_term_id);
		req.putPrivField(45, db.extended_card_acceptor_id);		
		req.putPrivField(48, db.dcc_status_code);
		req.putPrivSubField(49, 2, db.card_acceptor_phone_nr);
		req.putPrivField(58, db.getCorrelationId());
		
		setOriginalCardAcceptorTerminalId(req);
		setOriginalCardAcceptorIdCode(req);

		// The flag is true only when the stored message type is 512 or 513 and stand_in is 0 or 3.
		// Every other combination passes false to setSinkNodeOriginalTranInfo.
		boolean refers_to_itself = ((db.msg_type == 512 ||
							db.msg_type == 513) &&
							(db.stand_in == 0 || db.stand_in == 3));
		
		setSinkNodeOriginalTranInfo(req, refers_to_itself);	
		
		setSinkNodeSettlementAmounts(req, db.sink_node_amount_requested, db.sink_node_fee_net, db.sink_node_fee_proc);
		
		// Add the Response ICC and MAg Stripe to request messages if desired.
		req.addResponseIccDataToRequestIccData(this);
		// Both ICC steps run after every field, including the request ICC data in private field
		// 25, has been put.
		req.mapIccToMagStripe(this.mem.sink_node);	

		return req;
	}

	/**
	 * Builds the type 560 response to an advice. Both response codes come from
	 * getAdviceResponseCode and getAdviceExtendedResponseCode, not from the stored request
	 * response codes.
	 */
	public TranmgrMsg getTranAdvRsp()
		throws Exception
	{
		TranmgrMsg rsp = new TranmgrMsg();
		rsp.putMsgType(560); 
		rsp.putField(2, db.pan);

		// Get the source node processing code, based on the sink node processing code
		ProcessingCode pcode_src = getSourceNodeProcessingCode(db.getProcessingCode());
		rsp.putProcessingCode(pcode_src);
		
		rsp.putAmount(4, db.amount_tran_requested);
		rsp.putField(7, db.gmt_date_time);
		rsp.putField(11, db.source_node_sys_trace);
		rsp.putField(12, db.time_local);
		rsp.putField(13, db.date_local);
		rsp.putField(14, db.expiry_date);
		rsp.putField(15, db.source_node_date_settlement);
		rsp.putField(18, db.merchant_type); 
		rsp.putField(22, db.pos_entry_mode);
		rsp.putField(23, db.card_seq_nr);
		rsp.putField(25, db.pos_condition_code);			

		rsp.putSignedFee(28, db.fee_tran_net);
		rsp.putSignedFee(30, db.fee_tran_proc);

		rsp.putField(32, db.acquiring_inst);
		rsp.putField(33, db.forwarding_inst);
		rsp.putField(35, db.track2);
		rsp.putField(37, getRetrievalReferenceNumber());
		rsp.putField(38, db.auth_id_rsp);
	
		// This code replaces db.rsp_code_req_rsp, which the advice itself sends to the sink.
		String rsp_code_tag = getAdviceResponseCode();
		rsp.putField(39, rsp_code_tag); 

		rsp.putField(40, db.service_restriction_code);
		rsp.putField(41, db.card_acceptor_term_id);
		rsp.putField(42, db.card_acceptor_id_code);
		rsp.putField(43, db.card_acceptor_name_loc);
		rsp.putField(44, db.additional_rsp_data);
		rsp.putField(45, db.track1);
		rsp.putField(49, db.currency_code_tran);
		rsp.putField(58, db.authorizing_inst);
		rsp.putField(59, db.source_node_echo_data);
		rsp.putField(67, db.extended_payment_code);
		rsp.putField(90, db.source_node_original_data);
		rsp.putReplacementAmounts(getSourceNodeReplacementAmounts());
		rsp.putField(98, db.payee);
		rsp.putField(100, db.receiving_inst);
		rsp.putField(102, db.account_id_1);
		rsp.putField(103, db.account_id_2);
		rsp.putField(123, db.pos_data_code);
		rsp.putPrivField(2,	getSourceNodeSwitchKey());
		rsp.putRoutingInfo(getRoutingInfo(db.sink_node_adv_sys_trace));
		rsp.putPrivField(4,	db.pos_data);
		rsp.putPrivField(5,	db.service_station_data);
		rsp.putAuthProfile(db.getAuthProfile());
		rsp.putPrivField(7,	db.check_data);
		rsp.putPrivField(11, db.source_node_original_key);
		rsp.putPrivField(12, db.terminal_owner);
		rsp.putPrivField(13, db.pos_geographic_data);
		rsp.putPrivField(14, db.sponsor_bank);			
		rsp.putPrivField(19, db.bank_details);
		setOriginatorAuthorizerDateSettleRsp(rsp);
		rsp.putPrivField(23, db.payee_name_and_address);
		rsp.putPrivField(24, db.payer_account);				
		rsp.putPrivField(26, db.source_node_original_node);
		rsp.putPrivField(33, db.extended_tran_type);

		String rsp_code_ext_tag = getAdviceExtendedResponseCode();
		rsp.putPrivField(37, rsp_code_ext_tag); 

		rsp.putPrivField(41, db.originating_remote_address);
		rsp.putPrivField(42, this.convertLongToString(db.tran_nr, 20));
		rsp.putPrivField(48, db.dcc_status_code);
		rsp.putPrivField(58, db.getCorrelationId());
		
		setSinkMappedFieldsInRsp(rsp);

		// The order here is the reverse of getTranAdv: approved amounts first, then the final
		// cash.
		AdditionalAmounts add_amts = null;
		add_amts = setSourceNodeApprovedAmounts(add_amts);
		add_amts = setCash(add_amts, db.from_account, db.source_node_currency_code, db.amount_cash_final, db.source_node_cash_final, mem.source_node);
		rsp.putAdditionalAmounts(add_amts);

		setSourceNodeSettlementAmounts(rsp, db.source_node_amount_requested, db.source_node_fee_net, db.source_node_fee_proc);

		return rsp;
	}
}
