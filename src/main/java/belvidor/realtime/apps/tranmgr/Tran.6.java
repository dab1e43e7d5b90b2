package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.util.IResource;

/**
 * Builds the outgoing messages of one transaction from two images: db and mem. Requests and
 * advices to the sink use the sink_node_* identifiers, and responses back to the source use the
 * source-node ones. Keep that split when adding fields.
 */
class Tran implements IResource {
  MemoryImage mem = new MemoryImage ();
  DatabaseImage db = new DatabaseImage ();

  // ==================================================================

  /**
   * Construct an Acquirer Reconciliation request response message.
   *
   * @return The Acquirer Reconciliation request response message
   *
   * @exception  Exception  An error occurred.
   */
  public TranmgrMsg getAcquirerReconReqRsp () throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();
     // The settlement code in field 66 is derived from the source node's settlement entity and
     // batch.
     Batch batch    = new Batch (db.source_node_settlement_entity, db.source_node_batch);

     // Field 39 below carries the stored request response code. No request message is built for
     // this response.
     msg.putMsgType (0x0510);
     msg.putField (7,   db.gmt_date_time);
     msg.putField (11,  db.source_node_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (14,  db.expiry_date);
     msg.putField (15,  db.sink_node_date_settlement);
     msg.putField (39,  db.rsp_code_req_rsp);
     msg.putField (50,  db.source_node_currency_code);
     msg.putField (66,  batch.getSettlementCode());

     msg.putRoutingInfo (getRoutingInfo (db.sink_node_req_sys_trace));
     msg.putAuthProfile (db.getAuthProfile ());

     msg.putPrivField (22, db.structured_data_rsp);
     msg.putPrivField (41, db.originating_remote_address);
     // tran_nr is carried as a string, with 20 passed as the width to convertLongToString.
     msg.putPrivField (42, convertLongToString(db.tran_nr,20));
     return msg;
  }

  // ==================================================================

  /**
   * Construct an administrative request or reversal.
   * @param is_original True if this is an original request; else construct
   *                    a reversal.
   * @return The administrative request or reversal message.
   * @exception Exception Thrown if there is a problem constructing the message.
   */
  TranmgrMsg getAdminReq (boolean is_original) throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();

     if (is_original)
     {
        msg.putMsgType (0x0600);
     }
     else
     {
        msg.putMsgType (0x0601);
     }

     msg.putField (2, db.pan);

     ProcessingCode processing_code = getSinkNodeProcessingCode (db.getProcessingCode ());
     msg.putProcessingCode (processing_code);

     // Field 4 is sent when a currency is present even if the amount is zero. It is left out only
     // when the currency is null and the amount is 0.0.
     if (db.currency_code_tran != null || db.amount_tran_requested != 0.0D)
     {
        msg.putAmount (4, db.amount_tran_requested);
     }

     msg.putField (7,   db.gmt_date_time);
     msg.putField (11,  db.sink_node_req_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (14,  db.expiry_date);
     msg.putField (15,  db.sink_node_date_settlement);
     msg.putField (18,  db.merchant_type);
     msg.putField (22,  db.pos_entry_mode);
     msg.putField (23,  db.card_seq_nr);
     msg.putField (25,  db.pos_condition_code);
     msg.putField (26,  db.pos_pin_capture_code);
     msg.putSignedFee (28, db.fee_tran_original);
     msg.putField (32,  db.sink_node_acquiring_inst);
     msg.putField (33,  db.sink_node_forwarding_inst);
     msg.putField (35,  db.track2);
     msg.putField (37,  getRetrievalReferenceNumber());

     msg.putField (40,  db.service_restriction_code);
     msg.putField (41,  db.sink_node_card_acceptor_term_id);
     msg.putField (42,  db.sink_node_card_acceptor_id);
     msg.putField (43,  db.card_acceptor_name_loc);
     msg.putField (45,  db.track1);

     msg.putField (49,  db.currency_code_tran);
     msg.putField (52,  getSinkNodePinData());
     msg.putField (53,  getSinkNodeSecurityInfo());
     msg.putField (56,  db.msg_reason_code_req_in);
     msg.putField (59,  db.sink_node_echo_data);
     msg.putField (100, db.receiving_inst);
     msg.putField (102, db.account_id_1);
     msg.putField (123, getSinkNodePosDataCode());

     msg.putPrivField (2,  getSinkNodeSwitchKey());
     // The routing key is the same sys trace placed in field 11 above. Keep the two in step if
     // either one changes.
     msg.putRoutingInfo (getRoutingInfo (db.sink_node_req_sys_trace));

     msg.putPrivField (4,  db.pos_data);

     msg.putPrivField (9,  db.source_node_additional_data);
     msg.putPrivField (10, mem.getCVV2());
     msg.putPrivField (12, db.terminal_owner);
     msg.putPrivField (13, db.pos_geographic_data);
     msg.putPrivField (14, db.sponsor_bank);
     msg.putPrivField (15, db.address_verification_data);
     msg.putPrivField (16, db.address_verification_result);
     msg.putPrivField (18, mem.validation_data);
     msg.putPrivField (22, db.structured_data_req);

     msg.putPrivField (23, db.payee_name_and_address);
     msg.putPrivField (25, db.icc_data_req);
     msg.putPrivField (27, db.card_verification_result);
     msg.putPrivField (28, mem.american_express_cid);
     msg.putPrivField (33, db.extended_tran_type);
     msg.putAccountTypeQualifiers (db.getAccountTypeQualifiers ());
     msg.putPrivField (35, db.acquirer_network_id);
     msg.putPrivField (36, db.customer_id);
     msg.putPrivField (40, db.tran_reference);
     msg.putPrivField (43, db.network_id_actual);
     msg.putPrivField (44, db.extended_card_acceptor_term_id);
     msg.putPrivField (45, db.extended_card_acceptor_id);
     msg.putPrivSubField (49, 2, db.card_acceptor_phone_nr);
     setOriginalCardAcceptorTerminalId (msg);
     setOriginalCardAcceptorIdCode (msg);
     // Requests always pass false. Only advices work out whether the original data refers to this
     // transaction.
     setSinkNodeOriginalTranInfo (msg, false);

     // There are no earlier additional amounts, so setCash starts from null. Only the
     // cash-requested amount on from_account is carried, with 0.0 as the other amount.
     AdditionalAmounts amounts = null;

     amounts = setCash (amounts, db.from_account, null, db.amount_cash_requested, 0.0d, mem.sink_node);

     msg.putAdditionalAmounts (amounts);
     // Runs last, after field 25 and the tracks are already in the message.
     msg.mapIccToMagStripe (mem.sink_node);
     return msg;
  }

  // ==================================================================

  /**
   * Construct an administrative request response.
   * @return The construct administrative request response
   * @exception Exception Thrown if there is a problem constructing.
   */
  public TranmgrMsg getAdminReqRsp () throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();

     msg.putMsgType (0x0610);

     msg.putField (2, db.pan);
     // Responses map the processing code for the source node, and requests and advices map it for
     // the sink node.
     ProcessingCode processing_code = getSourceNodeProcessingCode (db.getProcessingCode ());
     msg.putProcessingCode (processing_code);

     if (db.currency_code_tran != null || db.amount_tran_requested != 0.0D)
     {
        msg.putAmount (4, db.amount_tran_requested);
     }
     msg.putField (7,   db.gmt_date_time);
     msg.putField (11,  db.source_node_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (14,  db.expiry_date);
     msg.putField (15,  db.source_node_date_settlement);
     msg.putField (18,  db.merchant_type);
     msg.putField (22,  db.pos_entry_mode);
     msg.putField (23,  db.card_seq_nr);
     msg.putField (25,  db.pos_condition_code);
     msg.putSignedFee (28, db.fee_tran_original);
     msg.putField (32,  db.acquiring_inst);
     msg.putField (33,  db.forwarding_inst);
     msg.putField (35,  db.track2);
     msg.putField (37,  getRetrievalReferenceNumber());
     msg.putField (38,  db.auth_id_rsp);
     msg.putField (39,  db.rsp_code_req_rsp);
     msg.putField (40,  db.service_restriction_code);
     msg.putField (41,  db.card_acceptor_term_id);
     msg.putField (42,  db.card_acceptor_id_code);
     msg.putField (43,  db.card_acceptor_name_loc);
     msg.putField (44,  db.additional_rsp_data);
     msg.putField (45,  db.track1);
     msg.putField (48,  mem.additional_data);
     msg.putField (49,  db.currency_code_tran);
     msg.putField (56,  db.msg_reason_code_req_in);
     msg.putField (59,  db.source_node_echo_data);
     msg.putField (90,  db.source_node_original_data);
     msg.putField (100, db.receiving_inst);
     msg.putField (102, db.account_id_1);
     msg.putField (103, db.account_id_2);
     msg.putField (123, db.pos_data_code);

     msg.putPrivField (2,  getSourceNodeSwitchKey());
     // Routing normally follows the request sys trace. If that is null, the advice sys trace is
     // used, so a response can still be routed when no request trace was recorded.
     String sys_trace = db.sink_node_req_sys_trace;

     if (sys_trace == null)
     {
        sys_trace = db.sink_node_adv_sys_trace;
     }
     msg.putRoutingInfo (getRoutingInfo (sys_trace));

     msg.putPrivField (4,  db.pos_data);
     msg.putAuthProfile (db.getAuthProfile ());
     msg.putPrivField (9,  mem.sink_node_additional_data);
     msg.putPrivField (11, db.source_node_original_key);
     msg.putPrivField (12, db.terminal_owner);
     msg.putPrivField (13, db.pos_geographic_data);
     msg.putPrivField (14, db.sponsor_bank);
     msg.putPrivField (15, db.address_verification_data);
     msg.putPrivField (16, db.address_verification_result);
     msg.putPrivField (17, mem.cardholder_info);
     msg.putPrivField (22, db.structured_data_rsp);

     msg.putPrivField (23, db.payee_name_and_address);
     msg.putPrivField (25, getResponseIccDataString());
     msg.putPrivField (26, db.source_node_original_node);
     msg.putPrivField (27, db.card_verification_result);
     msg.putPrivField (31, db.issuer_network_id);
     msg.putPrivField (33, db.extended_tran_type);
     msg.putPrivField (37, db.extended_response_code_req_rsp);
     msg.putPrivField (41, db.originating_remote_address);
     msg.putPrivField (42, convertLongToString(db.tran_nr,20));
     msg.putPrivField (48, db.dcc_status_code);
     // Called after every field is put, so whatever it writes is applied last.
     setSinkMappedFieldsInRsp (msg);

     AdditionalAmounts amounts = null;

     // Responses use the source node for the cash amount, where requests and advices use the sink
     // node.
     amounts = setCash (amounts, db.from_account, null, db.amount_cash_requested, 0.0d, mem.source_node);

     msg.putAdditionalAmounts (amounts);
     return msg;
  }

  // ==================================================================

  /**
   * Construct an administrative advice or reversal.
   * @param is_original True if this is an original advice; else construct
   *                    a reversal.
   * @return The administrative advice or reversal.
   * @exception Exception Thrown if there is a problem constructing the message.
   */
  TranmgrMsg getAdminAdv (boolean is_original) throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();

     if (is_original)
     {
        msg.putMsgType (0x0620);
     }
     else
     {
        msg.putMsgType (0x0621);
     }
     ProcessingCode processing_code = db.getProcessingCode ();
     String extended_tran_type = db.extended_tran_type;

     /*
        When the request was not approved, adjust the extended transaction type,
        and send tran type 92 with the processing code of tran type 91.
     */
     if (!Iso8583Post.RspCode.isApprove(db.rsp_code_req_rsp)) {
       // This tests db.extended_tran_type, not the local, so it sees the stored value. The
       // branches cannot both match, because tran_type is either 91 or 92.
       if("91".equals(db.tran_type)
           && "3000".equals(db.extended_tran_type)) {
    	   extended_tran_type = "3002";
       }

       if("92".equals(db.tran_type)) {
          // The substitute keeps the stored from and to accounts. It must be built before the
          // sink-node mapping below so that the mapping applies to the substituted code.
          processing_code = new ProcessingCode("91", db.from_account, db.to_account);
          extended_tran_type = "3001";
       }
     }

     msg.putField (2, db.pan);
     // Sink-node mapping runs after the decline adjustment. Moving it above would send the
     // unadjusted code for declined tran type 92.
     processing_code = getSinkNodeProcessingCode (processing_code);
     msg.putProcessingCode (processing_code);

     if (db.currency_code_tran != null || db.amount_tran_requested != 0.0D)
     {
        msg.putAmount (4, db.amount_tran_requested);
     }

     // Field 5 is present only for a non-zero source-node amount, so a real amount of exactly 0.0
     // is never sent.
     if (db.source_node_amount_requested != 0.0D)
     {
        msg.putAmount (5, db.source_node_amount_requested);
     }

     msg.putField (7,   db.gmt_date_time);
     msg.putField (9,   db.source_node_conversion_rate);
     msg.putField (11,  db.sink_node_adv_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (14,  db.expiry_date);
     msg.putField (15,  db.sink_node_date_settlement);
     msg.putField (18,  db.merchant_type);
     msg.putField (22,  db.pos_entry_mode);
     msg.putField (23,  db.card_seq_nr);
     msg.putField (25,  db.pos_condition_code);
     // Field 28 is always put. Field 29 below is added only when the source-node fee is non-zero.
     msg.putSignedFee (28, db.fee_tran_original);

     // A source-node fee of 0.0 leaves field 29 out entirely rather than sending a zero fee.
     if (db.source_node_fee_original != 0.0D)
     {
        msg.putSignedFee (29, db.source_node_fee_original);
     }

     msg.putField (32,  db.sink_node_acquiring_inst);
     msg.putField (33,  db.sink_node_forwarding_inst);
     // Advices set tracks 2 and 1 through these helpers instead of copying db.track2 and db.track1
     // directly as requests and responses do.
     setTrack2Adv (msg);
     msg.putField (37,  getRetrievalReferenceNumber());
     msg.putField (38,  db.auth_id_rsp);
     msg.putField (39,  db.rsp_code_req_rsp);
     msg.putField (40,  db.service_restriction_code);
     msg.putField (41,  db.sink_node_card_acceptor_term_id);
     msg.putField (42,  db.sink_node_card_acceptor_id);
     msg.putField (43,  db.card_acceptor_name_loc);
     msg.putField (44,  db.additional_rsp_data);
     setTrack1Adv (msg);
     msg.putField (49,  db.currency_code_tran);
     msg.putField (50,  db.source_node_currency_code);

     msg.putField (53,  mem.sink_node_security_info);
     msg.putField (56,  db.msg_reason_code_adv);
     msg.putField (59,  getSinkNodeEchoData());
     msg.putField (100, db.receiving_inst);
     msg.putField (102, db.account_id_1);
     msg.putField (123, getSinkNodePosDataCode());

     msg.putPrivField (2,  getSinkNodeSwitchKey());
     // Advices route on the advice sys trace, matching field 11, not on the request trace.
     msg.putRoutingInfo (getRoutingInfo (db.sink_node_adv_sys_trace));

     msg.putPrivField (4,  db.pos_data);
     msg.putAuthProfile (db.getAuthProfile ());
     msg.putPrivField (9,  db.source_node_additional_data);

     msg.putPrivField (12, db.terminal_owner);
     msg.putPrivField (13, db.pos_geographic_data);
     msg.putPrivField (14, db.sponsor_bank);
     msg.putPrivField (22, db.structured_data_req);

     msg.putPrivField (23, db.payee_name_and_address);
     msg.putPrivField (25, db.icc_data_req);
     msg.putPrivField (27, db.card_verification_result);
     // Uses the local, which may have been changed to 3001 or 3002 above, not
     // db.extended_tran_type as the response builders do.
     msg.putPrivField (33, extended_tran_type);
     msg.putAccountTypeQualifiers (db.getAccountTypeQualifiers ());
     msg.putPrivField (35, db.acquirer_network_id);
     msg.putPrivField (36, db.customer_id);
     msg.putPrivField (37, db.extended_response_code_req_rsp);

     msg.putPrivField (40, db.tran_reference);
     msg.putPrivField (43, db.network_id_actual);
     msg.putPrivField (44, db.extended_card_acceptor_term_id);
     msg.putPrivField (45, db.extended_card_acceptor_id);
     msg.putPrivSubField (49, 2, db.card_acceptor_phone_nr);
     setOriginalCardAcceptorTerminalId (msg);
     setOriginalCardAcceptorIdCode (msg);
     // 1568 and 1569 are 0x0620 and 0x0621, the two types this method builds. refers_to_itself is
     // false only when the stored transaction already has one of those types. In every other case
     // the original-transaction info is taken to point at this transaction itself.
     boolean refers_to_itself = db.msg_type != 1568 && db.msg_type != 1569;
     setSinkNodeOriginalTranInfo (msg, refers_to_itself);

     AdditionalAmounts amounts = null;

     amounts = setCash (amounts, db.from_account, null, db.amount_cash_requested, 0.0d, mem.sink_node);

     msg.putAdditionalAmounts (amounts);

     // Response ICC data is merged into the request ICC data before the ICC-to-magstripe mapping
     // runs, so the mapping works on the merged data.
     msg.addResponseIccDataToRequestIccData (this);
     msg.mapIccToMagStripe (mem.sink_node);
     return msg;
  }

  // ==================================================================

  /**
   * Construct an administrative advice response.
   * @return The compiled administrative advice response.
   * @exception Exception Thrown if there is a problem constructing.
   */
  public TranmgrMsg getAdminAdvRsp () throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();

     msg.putMsgType (0x0630);

     msg.putField (2, db.pan);
     ProcessingCode processing_code = getSourceNodeProcessingCode (db.getProcessingCode ());
     msg.putProcessingCode (processing_code);

     if (db.currency_code_tran != null || db.amount_tran_requested != 0.0D)
     {
        msg.putAmount (4, db.amount_tran_requested);
     }

     if (db.source_node_amount_requested != 0.0D)
     {
        msg.putAmount (5, db.source_node_amount_requested);
     }

     msg.putField (7,   db.gmt_date_time);
     msg.putField (9,   db.source_node_conversion_rate);
     msg.putField (11,  db.source_node_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (14,  db.expiry_date);
     msg.putField (15,  db.source_node_date_settlement);
     msg.putField (18,  db.merchant_type);
     msg.putField (22,  db.pos_entry_mode);
     msg.putField (23,  db.card_seq_nr);
     msg.putField (25,  db.pos_condition_code);
     msg.putSignedFee (28, db.fee_tran_original);

     if (db.source_node_fee_original != 0.0D)
     {
        msg.putSignedFee (29, db.source_node_fee_original);
     }

     msg.putField (32,  db.acquiring_inst);
     msg.putField (33,  db.forwarding_inst);
     msg.putField (35,  db.track2);
     msg.putField (37,  getRetrievalReferenceNumber());
     msg.putField (38,  db.auth_id_rsp);
     // The advice response code and the extended code at 463 come from helpers, not from the
     // stored request response code.
     msg.putField (39,  getAdviceResponseCode());
     msg.putField (40,  db.service_restriction_code);
     msg.putField (41,  db.card_acceptor_term_id);
     msg.putField (42,  db.card_acceptor_id_code);
     msg.putField (43,  db.card_acceptor_name_loc);
     msg.putField (45,  db.track1);
     msg.putField (49,  db.currency_code_tran);
     msg.putField (50,  db.source_node_currency_code);
     msg.putField (56,  db.msg_reason_code_adv);
     msg.putField (59,  db.source_node_echo_data);
     msg.putField (90,  db.source_node_original_data);
     msg.putField (100, db.receiving_inst);
     msg.putField (102, db.account_id_1);
     msg.putField (123, db.pos_data_code);

     msg.putPrivField (2,  getSourceNodeSwitchKey());
     msg.putRoutingInfo (getRoutingInfo (db.sink_node_adv_sys_trace));

     msg.putPrivField (4,  db.pos_data);
     msg.putAuthProfile (db.getAuthProfile ());

     msg.putPrivField (11, db.source_node_original_key);
     msg.putPrivField (12, db.terminal_owner);
     msg.putPrivField (13, db.pos_geographic_data);
     msg.putPrivField (14, db.sponsor_bank);
     msg.putPrivField (23, db.payee_name_and_address);

     msg.putPrivField (26, db.source_node_original_node);
     msg.putPrivField (33, db.extended_tran_type);

     msg.putPrivField (37, getAdviceExtendedResponseCode());
     msg.putPrivField (41, db.originating_remote_address);
     msg.putPrivField (42, convertLongToString(db.tran_nr,20));
     setSinkMappedFieldsInRsp (msg);

     AdditionalAmounts amounts = null;

     amounts = setCash (amounts, db.from_account, null, db.amount_cash_requested, 0.0d, mem.source_node);

     msg.putAdditionalAmounts (amounts);
     return msg;
  }

  // ==================================================================

  /**
   * Construct a network management request or reversal.
   * @param is_original True if this is an original request; else construct
   *                    a reversal.
   * @return The network management request or reversal message.
   * @exception Exception Thrown if there is a problem constructing the message.
   */
  TranmgrMsg getNwrkMngReq (boolean is_original) throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();

     if (is_original)
     {
        msg.putMsgType (0x0800);
     }
     else
     {
        msg.putMsgType (0x0801);
     }

     msg.putField (7,   db.gmt_date_time);
     msg.putField (11,  db.sink_node_req_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (15,  db.sink_node_date_settlement);
     msg.putField (32,  db.sink_node_acquiring_inst);
     msg.putField (33,  db.sink_node_forwarding_inst);
     msg.putField (41,  db.sink_node_card_acceptor_term_id);
     msg.putField (42,  db.sink_node_card_acceptor_id);
     msg.putField (53,  mem.sink_node_security_info);
     msg.putField (70,  db.network_mng_info_code);
     msg.putField (100, db.receiving_inst);

     msg.putPrivField (2,  getSinkNodeSwitchKey());
     msg.putRoutingInfo (getRoutingInfo (db.sink_node_req_sys_trace));

     msg.putPrivField (4,  db.pos_data);
     msg.putPrivField (9,  db.source_node_additional_data);
     msg.putPrivField (22, db.structured_data_req);

     msg.putPrivField (44, db.extended_card_acceptor_term_id);
     msg.putPrivField (45, db.extended_card_acceptor_id);
     setOriginalCardAcceptorTerminalId (msg);
     setOriginalCardAcceptorIdCode (msg);
     return msg;
  }

  // ==================================================================

  /**
   * Construct a network management response.
   * @return Compiled network management response.
   * @exception Exception Thrown if there is a problem constructing.
   */
  TranmgrMsg getNwrkMngReqRsp () throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();

     msg.putMsgType (0x0810);

     msg.putField (7,   db.gmt_date_time);
     msg.putField (11,  db.source_node_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (15,  db.source_node_date_settlement);
     msg.putField (32,  db.acquiring_inst);
     msg.putField (39,  db.rsp_code_req_rsp);
     msg.putField (41,  db.card_acceptor_term_id);
     msg.putField (42,  db.card_acceptor_id_code);
     msg.putField (53,  mem.sink_node_security_info);
     msg.putField (70,  db.network_mng_info_code);
     msg.putField (59,  db.source_node_echo_data);
     msg.putField (100, db.receiving_inst);

     msg.putPrivField (2,  getSourceNodeSwitchKey());
     msg.putPrivField (4,  db.pos_data);
     // Unlike the admin response, there is no fallback here. A null request sys trace is passed
     // straight to getRoutingInfo.
     msg.putRoutingInfo (getRoutingInfo (db.sink_node_req_sys_trace));

     msg.putPrivField (9,  mem.sink_node_additional_data);
     msg.putPrivField (22, db.structured_data_rsp);
     msg.putPrivField (37, db.extended_response_code_req_rsp);
     msg.putPrivField (41, db.originating_remote_address);
     msg.putPrivField (42, convertLongToString(db.tran_nr,20));
     setSinkMappedFieldsInRsp (msg);
     return msg;
  }

  // ==================================================================

   /**
    * Get the system trace audit number to be used in advices/reversals for
    * the control node. The sink node reversal (message class 4) or advice
    * system trace is used. If that is not set, the sink node request system
    * trace is used; failing that, &quot;000000&quot; if the sink node
    * allocates its own sys trace, else the source node system trace.
    *
    * @return System trace to be used in advice for the control node.
    */
   private String getSysTraceForControlNode ()
   {
      String control_node_sys_trace;

      // Message class 4 is a reversal and takes the reversal sys trace. Any other class takes the
      // advice sys trace.
      if (db.msg_class == 4)
      {
         control_node_sys_trace = db.sink_node_rev_sys_trace;
      }
      else
      {
         control_node_sys_trace = db.sink_node_adv_sys_trace;
      }

      // The request trace is used only when the reversal or advice trace is null. An empty string
      // is not treated as missing.
      if (control_node_sys_trace == null)
      {
         if (db.sink_node_req_sys_trace != null)
         {
            control_node_sys_trace = db.sink_node_req_sys_trace;
         }
         else if (mem.sink_node.shouldAllocSysTrace())
         {
            // When the sink node allocates its own sys trace, the fixed value 000000 is used
            // instead of borrowing the source node's trace.
            control_node_sys_trace = "000000";
         }
         else
         {
            // This is the last resort and can still return null if the source node sys trace is
            // also unset.
            control_node_sys_trace = db.source_node_sys_trace;
         }
      }
      return control_node_sys_trace;
   }
}
