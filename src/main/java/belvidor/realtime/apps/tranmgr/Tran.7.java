package belvidor.realtime.apps.tranmgr;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.util.IResource;

/**
 * Holds one transaction's db and mem images and builds its outbound notification messages from
 * them. Each builder returns a new TranmgrMsg. is_original picks the message type, and a
 * non-original send always uses the type one above the original.
 */
class Tran implements IResource
{
   /**
    * Builds the acquirer file update notification. Field 11 takes the sink node advice trace
    * directly instead of getSysTraceForControlNode. Routing uses the request trace, and the
    * response fields use the reversal codes.
    */
   TranmgrMsg getAcqFileUpdateNotification (boolean is_original) throws Exception
   {
      TranmgrMsg msg = new TranmgrMsg();

      if (is_original)
         msg.putMsgType (37664);
      else
         msg.putMsgType (37665);
      msg.putField (2, db.pan);
      msg.putField (7, db.gmt_date_time);
      msg.putField (11, db.sink_node_adv_sys_trace);
      msg.putField (12, db.time_local);
      msg.putField (13, db.date_local);
      msg.putField (14, db.expiry_date);
      msg.putField (15, db.sink_node_date_settlement);
      msg.putField (23, db.card_seq_nr);
      msg.putField (32, db.sink_node_acquiring_inst);
      msg.putField (33, db.sink_node_forwarding_inst);
      msg.putField (37, getRetrievalReferenceNumber());

      msg.putField (39, db.rsp_code_rev);
      msg.putField (41, db.card_acceptor_term_id);

      msg.putField (42, db.card_acceptor_id_code);
      msg.putField (43, db.card_acceptor_name_loc);
      msg.putField (56, db.msg_reason_code_adv);
      msg.putField (91, db.file_update_code);
      msg.putField (100, db.receiving_inst);
      msg.putField (101, db.file_update_name);

      // Fields here differ from the other notifications: no processing code, amounts, track data
      // or ICC mapping are set.
      msg.putPrivField (2, getSinkNodeSwitchKey());
      msg.putRoutingInfo (getRoutingInfo (db.sink_node_req_sys_trace));

      msg.putPrivField (9, db.source_node_additional_data);

      msg.putPrivField (22, db.structured_data_req);
      msg.putPrivField (37, db.extended_response_code_rev);
      msg.putPrivSubField (49, 2, db.card_acceptor_phone_nr);
      setSinkNodeOriginalTranInfo (msg, false);

      return msg;
   }

   /**
    * Builds the authorization notification. It matches the tran notification except that it also
    * sends field 57 and sets settlement amounts before the private fields.
    */
   TranmgrMsg getAuthNotification (boolean is_original, String control_node_name) throws Exception
   {
      TranmgrMsg msg = new TranmgrMsg();

      if (is_original)
         msg.putMsgType (37152);
      else
         msg.putMsgType (37153);
      msg.putField (2, db.pan);

      ProcessingCode processing_code = getSinkNodeProcessingCode (db.getProcessingCode());
      msg.putProcessingCode (processing_code);

      msg.putAmount (4, db.amount_tran_requested);
      msg.putField (7, db.gmt_date_time);

      // The control node trace goes in field 11, while db.sink_node_adv_sys_trace is used below
      // for routing info.
      msg.putField (11, getSysTraceForControlNode());

      msg.putField (12, db.time_local);
      msg.putField (13, db.date_local);
      msg.putField (14, db.expiry_date);
      msg.putField (15, db.sink_node_date_settlement);
      msg.putField (18, db.merchant_type);
      msg.putField (22, db.pos_entry_mode);
      msg.putField (23, db.card_seq_nr);
      msg.putField (25, db.pos_condition_code);

      msg.putSignedFee (28, db.fee_tran_net);
      msg.putSignedFee (30, db.fee_tran_proc);
      msg.putField (32, db.sink_node_acquiring_inst);
      msg.putField (33, db.sink_node_forwarding_inst);

      setTrack2Adv (msg);
      msg.putField (37, getRetrievalReferenceNumber());
      msg.putField (38, db.auth_id_rsp);
      msg.putField (39, db.rsp_code_req_rsp);
      msg.putField (40, db.service_restriction_code);
      msg.putField (41, db.sink_node_card_acceptor_term_id);
      msg.putField (42, db.sink_node_card_acceptor_id);
      msg.putField (43, db.card_acceptor_name_loc);
      msg.putField (44, db.additional_rsp_data);

      setTrack1Adv (msg);

      msg.putField (49, db.currency_code_tran);

      // Starts as null. setCash and setSinkNodeApprovedAmountsFromTranAmounts each return the set
      // to carry on with, so every result must be reassigned, not dropped.
      AdditionalAmounts amounts = null;

      amounts = setCash (amounts, db.from_account, db.sink_node_currency_code, db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);

      amounts = setSinkNodeApprovedAmountsFromTranAmounts (amounts);

      msg.putAdditionalAmounts (amounts);
      msg.putField (56, db.msg_reason_code_adv);
      msg.putField (57, db.auth_life_cycle);
      msg.putField (58, db.authorizing_inst);
      msg.putField (59, getSinkNodeEchoData());
      msg.putField (67, db.extended_payment_code);
      msg.putReplacementAmounts (getSinkNodeReplacementAmounts());
      msg.putField (98, db.payee);
      msg.putField (100, db.receiving_inst);
      msg.putField (102, db.account_id_1);
      msg.putField (103, db.account_id_2);
      msg.putField (123, getSinkNodePosDataCode());

      setSinkNodeSettlementAmounts (msg, db.sink_node_amount_requested, db.sink_node_fee_net, db.sink_node_fee_proc);

      msg.putPrivField (2, getSinkNodeSwitchKey());

      msg.putRoutingInfo (getRoutingInfo (db.sink_node_adv_sys_trace));

      msg.putPrivField (4, db.pos_data);
      msg.putPrivField (5, db.service_station_data);

      msg.putAuthProfile (db.getAuthProfile());

      msg.putPrivField (7, db.check_data);
      msg.putPrivField (9, db.source_node_additional_data);
      msg.putPrivField (12, db.terminal_owner);
      msg.putPrivField (13, db.pos_geographic_data);
      msg.putPrivField (14, db.sponsor_bank);
      msg.putPrivField (15, db.address_verification_data);
      msg.putPrivField (16, db.address_verification_result);
      msg.putPrivField (19, db.bank_details);

      setOriginatorAuthorizerDateSettleReq (msg);

      msg.putPrivField (22, db.structured_data_req);

      msg.putPrivField (23, db.payee_name_and_address);
      msg.putPrivField (24, db.payer_account);

      msg.putPrivField (25, db.icc_data_req);

      msg.putPrivField (27, db.card_verification_result);
      msg.putPrivField (30, db.secure_3d_result);
      msg.putPrivField (31, db.issuer_network_id);
      msg.putPrivField (32, db.ucaf_data_req);
      msg.putPrivField (33, db.extended_tran_type);
      msg.putAccountTypeQualifiers (db.getAccountTypeQualifiers());
      msg.putPrivField (35, db.acquirer_network_id);
      msg.putPrivField (36, db.customer_id);

      msg.putPrivField (37, db.extended_response_code_req_rsp);

      msg.putPrivField (38, db.additional_pos_data_code);
      msg.putPrivField (40, db.tran_reference);
      msg.putPrivField (43, db.network_id_actual);
      msg.putPrivField (44, db.extended_card_acceptor_term_id);
      msg.putPrivField (45, db.extended_card_acceptor_id);
      msg.putPrivField (48, db.dcc_status_code);
      msg.putPrivSubField (49, 2, db.card_acceptor_phone_nr);

      setOriginalCardAcceptorTerminalId (msg);
      setOriginalCardAcceptorIdCode (msg);

      setSinkNodeOriginalTranInfo (msg, false);

      // Runs before mapIccToMagStripe so the mapping works on request ICC data that already
      // includes the response data.
      msg.addResponseIccDataToRequestIccData (this);

      SinkNode control_node = Config.sink_node_mgr.get (control_node_name);
      msg.mapIccToMagStripe (control_node);

      return msg;
   }

   /**
    * Builds the transaction notification. It has the auth notification's fields without field 57,
    * and settlement amounts are set after the original tran info.
    */
   TranmgrMsg getTranNotification (boolean is_original, String control_node_name) throws Exception
   {
      TranmgrMsg msg = new TranmgrMsg();

      if (is_original)
         msg.putMsgType (37408);
      else
         msg.putMsgType (37409);
      msg.putField (2, db.pan);

      ProcessingCode processing_code = getSinkNodeProcessingCode (db.getProcessingCode());
      msg.putProcessingCode (processing_code);

      msg.putAmount (4, db.amount_tran_requested);
      msg.putField (7, db.gmt_date_time);

      msg.putField (11, getSysTraceForControlNode());

      msg.putField (12, db.time_local);
      msg.putField (13, db.date_local);
      msg.putField (14, db.expiry_date);
      msg.putField (15, db.sink_node_date_settlement);
      msg.putField (18, db.merchant_type);
      msg.putField (22, db.pos_entry_mode);
      msg.putField (23, db.card_seq_nr);
      msg.putField (25, db.pos_condition_code);

      msg.putSignedFee (28, db.fee_tran_net);
      msg.putSignedFee (30, db.fee_tran_proc);
      msg.putField (32, db.sink_node_acquiring_inst);
      msg.putField (33, db.sink_node_forwarding_inst);

      setTrack2Adv (msg);

      msg.putField (37, getRetrievalReferenceNumber());
      msg.putField (38, db.auth_id_rsp);
      msg.putField (39, db.rsp_code_req_rsp);
      msg.putField (40, db.service_restriction_code);
      msg.putField (41, db.sink_node_card_acceptor_term_id);
      msg.putField (42, db.sink_node_card_acceptor_id);
      msg.putField (43, db.card_acceptor_name_loc);
      msg.putField (44, db.additional_rsp_data);

      setTrack1Adv (msg);

      msg.putField (49, db.currency_code_tran);

      AdditionalAmounts amounts = null;

      amounts = setCash (amounts, db.from_account, db.sink_node_currency_code, db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);

      amounts = setSinkNodeApprovedAmountsFromTranAmounts (amounts);

      msg.putAdditionalAmounts (amounts);
      msg.putField (56, db.msg_reason_code_adv);
      msg.putField (58, db.authorizing_inst);
      msg.putField (59, getSinkNodeEchoData());
      msg.putField (67, db.extended_payment_code);
      msg.putReplacementAmounts (getSinkNodeReplacementAmounts());
      msg.putField (98, db.payee);
      msg.putField (100, db.receiving_inst);
      msg.putField (102, db.account_id_1);
      msg.putField (103, db.account_id_2);
      msg.putField (123, getSinkNodePosDataCode());

      msg.putPrivField (2, getSinkNodeSwitchKey());
      msg.putRoutingInfo (getRoutingInfo (db.sink_node_adv_sys_trace));

      msg.putPrivField (4, db.pos_data);
      msg.putPrivField (5, db.service_station_data);

      msg.putAuthProfile (db.getAuthProfile());

      msg.putPrivField (7, db.check_data);
      msg.putPrivField (9, db.source_node_additional_data);

      msg.putPrivField (12, db.terminal_owner);
      msg.putPrivField (13, db.pos_geographic_data);
      msg.putPrivField (14, db.sponsor_bank);
      msg.putPrivField (15, db.address_verification_data);
      msg.putPrivField (16, db.address_verification_result);
      msg.putPrivField (19, db.bank_details);

      setOriginatorAuthorizerDateSettleReq (msg);

      msg.putPrivField (22, db.structured_data_req);

      msg.putPrivField (23, db.payee_name_and_address);
      msg.putPrivField (24, db.payer_account);

      msg.putPrivField (25, db.icc_data_req);

      msg.putPrivField (27, db.card_verification_result);
      msg.putPrivField (30, db.secure_3d_result);
      msg.putPrivField (31, db.issuer_network_id);
      msg.putPrivField (32, db.ucaf_data_req);
      msg.putPrivField (33, db.extended_tran_type);
      msg.putAccountTypeQualifiers (db.getAccountTypeQualifiers());
      msg.putPrivField (35, db.acquirer_network_id);
      msg.putPrivField (36, db.customer_id);

      msg.putPrivField (37, db.extended_response_code_req_rsp);

      msg.putPrivField (38, db.additional_pos_data_code);
      msg.putPrivField (40, db.tran_reference);
      msg.putPrivField (43, db.network_id_actual);
      msg.putPrivField (44, db.extended_card_acceptor_term_id);
      msg.putPrivField (45, db.extended_card_acceptor_id);
      msg.putPrivField (48, db.dcc_status_code);
      msg.putPrivSubField (49, 2, db.card_acceptor_phone_nr);

      setOriginalCardAcceptorTerminalId (msg);
      setOriginalCardAcceptorIdCode (msg);

      setSinkNodeOriginalTranInfo (msg, false);

      setSinkNodeSettlementAmounts (msg, db.sink_node_amount_requested, db.sink_node_fee_net, db.sink_node_fee_proc);

      msg.addResponseIccDataToRequestIccData (this);

      SinkNode control_node = Config.sink_node_mgr.get (control_node_name);
      msg.mapIccToMagStripe (control_node);

      return msg;
   }

   /**
    * Builds the reversal notification. It omits field 57 and private fields 15, 16, 30, 32 and 38,
    * and does not merge response ICC data.
    */
   TranmgrMsg getRevNotification (boolean is_original, String control_node_name) throws Exception
   {
      TranmgrMsg msg = new TranmgrMsg();

      if (is_original)
         msg.putMsgType (37920);
      else
         msg.putMsgType (37921);
      msg.putField (2, db.pan);

      ProcessingCode processing_code = getSinkNodeProcessingCode (db.getProcessingCode());
      msg.putProcessingCode (processing_code);

      msg.putAmount (4, db.amount_tran_requested);
      msg.putField (7, db.gmt_date_time);

      msg.putField (11, getSysTraceForControlNode());

      msg.putField (12, db.time_local);
      msg.putField (13, db.date_local);
      msg.putField (14, db.expiry_date);
      msg.putField (15, db.sink_node_date_settlement);
      msg.putField (18, db.merchant_type);
      msg.putField (22, db.pos_entry_mode);
      msg.putField (23, db.card_seq_nr);
      msg.putField (25, db.pos_condition_code);

      // Fees come from the reversal getters, not from db.fee_tran_net and db.fee_tran_proc as in
      // the other notifications.
      msg.putSignedFee (28, getRevTransactionFee());
      msg.putSignedFee (30, getRevTranProcessingFee());
      msg.putField (32, db.sink_node_acquiring_inst);
      msg.putField (33, db.sink_node_forwarding_inst);

      setTrack2Adv (msg);

      msg.putField (37, getRetrievalReferenceNumber());
      msg.putField (38, db.auth_id_rsp);
      // The response code, the reason code in field 56 and private field 37 all take the reversal
      // values here.
      msg.putField (39, db.rsp_code_rev);
      msg.putField (40, db.service_restriction_code);
      msg.putField (41, db.sink_node_card_acceptor_term_id);
      msg.putField (42, db.sink_node_card_acceptor_id);
      msg.putField (43, db.card_acceptor_name_loc);
      msg.putField (44, db.additional_rsp_data);

      setTrack1Adv (msg);

      msg.putField (49, db.currency_code_tran);

      AdditionalAmounts amounts = null;

      // Cash is reported only when replacement amounts are copied. Otherwise both cash amounts go
      // to setCash as zero, still with the account and sink node currency.
      if (shouldCopyReplacementAmounts())
      {
         amounts = setCash (amounts, db.from_account, db.sink_node_currency_code, db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);
      }
      else
      {
         amounts = setCash (amounts, db.from_account, db.sink_node_currency_code, 0.0D, 0.0D, mem.sink_node);
      }

      amounts = setSinkNodeApprovedAmountsFromTranAmounts (amounts);

      msg.putAdditionalAmounts (amounts);
      msg.putField (56, db.msg_reason_code_rev);
      msg.putField (58, db.authorizing_inst);
      msg.putField (59, getSinkNodeEchoData());
      msg.putField (67, db.extended_payment_code);
      msg.putReplacementAmounts (getSinkNodeReplacementAmounts());
      msg.putField (98, db.payee);
      msg.putField (100, db.receiving_inst);
      msg.putField (102, db.account_id_1);
      msg.putField (103, db.account_id_2);
      msg.putField (123, getSinkNodePosDataCode());

      // The amount passes unchanged, but the original sink node fee has its sign flipped, e.g. an
      // original fee of 2.50 is sent as -2.50. Processing fee comes from the reversal getter.
      setSinkNodeSettlementAmounts (msg, db.sink_node_amount_requested, db.sink_node_fee_original * -1.0d, getRevSinkNodeProcessingFee());

      msg.putPrivField (2, getSinkNodeSwitchKey());

      // Routing uses the reversal trace. Auth, tran and admin notifications use the advice trace,
      // and the file update uses the request trace.
      msg.putRoutingInfo (getRoutingInfo (db.sink_node_rev_sys_trace));

      msg.putPrivField (4, db.pos_data);
      msg.putPrivField (5, db.service_station_data);

      msg.putAuthProfile (db.getAuthProfile());

      msg.putPrivField (7, db.check_data);
      msg.putPrivField (9, db.source_node_additional_data);
      msg.putPrivField (12, db.terminal_owner);
      msg.putPrivField (13, db.pos_geographic_data);
      msg.putPrivField (14, db.sponsor_bank);
      msg.putPrivField (19, db.bank_details);

      setOriginatorAuthorizerDateSettleReq (msg);

      msg.putPrivField (22, db.structured_data_req);

      msg.putPrivField (23, db.payee_name_and_address);
      msg.putPrivField (24, db.payer_account);

      msg.putPrivField (25, db.icc_data_req);

      msg.putPrivField (27, db.card_verification_result);

      msg.putPrivField (31, db.issuer_network_id);
      msg.putPrivField (33, db.extended_tran_type);
      msg.putAccountTypeQualifiers (db.getAccountTypeQualifiers());
      msg.putPrivField (35, db.acquirer_network_id);
      msg.putPrivField (36, db.customer_id);

      msg.putPrivField (37, db.extended_response_code_rev);

      msg.putPrivField (40, db.tran_reference);
      msg.putPrivField (43, db.network_id_actual);
      msg.putPrivField (44, db.extended_card_acceptor_term_id);
      msg.putPrivField (45, db.extended_card_acceptor_id);
      msg.putPrivField (48, db.dcc_status_code);
      msg.putPrivSubField (49, 2, db.card_acceptor_phone_nr);

      setOriginalCardAcceptorTerminalId (msg);
      setOriginalCardAcceptorIdCode (msg);

      setSinkNodeOriginalTranInfo (msg, false);

      // Unlike the auth, tran and admin notifications, no response ICC data is merged before the
      // mapping.
      SinkNode control_node = Config.sink_node_mgr.get (control_node_name);
      msg.mapIccToMagStripe (control_node);

      return msg;
   }

   /**
    * Builds the administrative notification. Only this one carries fields 26, 52, 53 and 90 and
    * private fields 10, 18 and 28, the last three taken from mem. It sends only the net fee and no
    * processing fee.
    */
   TranmgrMsg getAdminNotification (boolean is_original, String control_node_name) throws Exception
   {
      TranmgrMsg msg = new TranmgrMsg();

      if (is_original)
         msg.putMsgType (38432);
      else
         msg.putMsgType (38433);

      // The remapping below only reassigns these locals, and this method never writes them back to
      // db.
      ProcessingCode processing_code = db.getProcessingCode();
      String extended_tran_type = db.extended_tran_type;

      // For a declined request, the processing code and extended tran type sent in the advice are remapped
      if (!Iso8583Post.RspCode.isApprove (db.rsp_code_req_rsp))
      {
         // Only the tran type 91 with extended type 3000 pair is changed here. The extended type
         // becomes 3002 and the processing code keeps its tran type.
         if ("91".equals (db.tran_type) && "3000".equals (db.extended_tran_type))
         {
            extended_tran_type = "3002";
         }

         // This check runs independently of the one above. A declined 92 is sent as tran type 91
         // with its original from and to accounts, and its extended type is forced to 3001
         // whatever it held.
         if ("92".equals (db.tran_type))
         {
            processing_code = new ProcessingCode ("91", db.from_account, db.to_account);
            extended_tran_type = "3001";
         }
      }

      msg.putField (2, db.pan);
      // Applied after the remapping, so the sink node conversion sees tran type 91 for a declined
      // 92.
      processing_code = getSinkNodeProcessingCode (processing_code);
      msg.putProcessingCode (processing_code);
      msg.putAmount (4, db.amount_tran_requested);
      msg.putField (7, db.gmt_date_time);

      msg.putField (11, getSysTraceForControlNode());

      msg.putField (12, db.time_local);
      msg.putField (13, db.date_local);
      msg.putField (14, db.expiry_date);
      msg.putField (15, db.sink_node_date_settlement);
      msg.putField (18, db.merchant_type);
      msg.putField (22, db.pos_entry_mode);
      msg.putField (23, db.card_seq_nr);
      msg.putField (25, db.pos_condition_code);
      msg.putField (26, db.pos_pin_capture_code);

      msg.putSignedFee (28, db.fee_tran_net);
      msg.putField (32, db.sink_node_acquiring_inst);
      msg.putField (33, db.sink_node_forwarding_inst);

      setTrack2Adv (msg);

      msg.putField (37, getRetrievalReferenceNumber());
      msg.putField (38, db.auth_id_rsp);
      msg.putField (39, db.rsp_code_req_rsp);
      msg.putField (40, db.service_restriction_code);
      msg.putField (41, db.sink_node_card_acceptor_term_id);
      msg.putField (42, db.sink_node_card_acceptor_id);
      msg.putField (43, db.card_acceptor_name_loc);
      msg.putField (44, db.additional_rsp_data);

      setTrack1Adv (msg);

      msg.putField (49, db.currency_code_tran);
      // PIN data and security info come from the sink node getters, not straight from db.
      msg.putField (52, getSinkNodePinData());
      msg.putField (53, getSinkNodeSecurityInfo());

      AdditionalAmounts amounts = null;

      amounts = setCash (amounts, db.from_account, db.sink_node_currency_code, db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);

      amounts = setSinkNodeApprovedAmountsFromTranAmounts (amounts);

      msg.putAdditionalAmounts (amounts);

      // A request-type record reports the inbound request reason code. Any other type reports the
      // advice reason code.
      if (Iso8583Post.MsgType.isRequestRequest (db.msg_type))
         msg.putField (56, db.msg_reason_code_req_in);
      else
         msg.putField (56, db.msg_reason_code_adv);
      msg.putField (59, getSinkNodeEchoData());
      // Sends the source node's original data elements, which only this notification carries.
      msg.putField (90, db.source_node_original_data);
      msg.putField (100, db.receiving_inst);
      msg.putField (102, db.account_id_1);

      msg.putField (123, getSinkNodePosDataCode());

      msg.putPrivField (2, getSinkNodeSwitchKey());

      msg.putRoutingInfo (getRoutingInfo (db.sink_node_adv_sys_trace));

      msg.putPrivField (4, db.pos_data);

      msg.putAuthProfile (db.getAuthProfile());

      msg.putPrivField (9, db.source_node_additional_data);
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

      // Must stay the local rather than db.extended_tran_type, or the declined-request remapping
      // never reaches the message.
      msg.putPrivField (33, extended_tran_type);
      msg.putAccountTypeQualifiers (db.getAccountTypeQualifiers());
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

      setSinkNodeOriginalTranInfo (msg, false);

      msg.addResponseIccDataToRequestIccData (this);

      SinkNode control_node = Config.sink_node_mgr.get (control_node_name);
      msg.mapIccToMagStripe (control_node);

      return msg;
   }

   MemoryImage mem = new MemoryImage();
   DatabaseImage db = new DatabaseImage();

}
