package belvidor.realtime.apps.tranmgr;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.util.IResource;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Holds one transaction's state in mem and db and builds its outgoing messages from them.
 * Responses to the source node (0x0110, 0x0130) use source-node values: processing code, system
 * trace, settlement date and settlement amounts. Messages to the sink node (0x0120/0x0121,
 * 0x0200/0x0201) use the sink-node values in the same places. Mixing the two sets in one builder
 * would send a node values meant for the other side.
 */
class Tran implements IResource
{
    MemoryImage mem = new MemoryImage();
    DatabaseImage db = new DatabaseImage();

    /**
     * Builds the 0x0110. Field 4 carries the approved amount, not the requested one, and the
     * settlement amounts at the end also use the source-node approved amount. Field 11 echoes the
     * source node's trace number. The routing info is built from the sink node's request trace
     * number, so it points at the request that went on to the sink.
     */
    public TranmgrMsg getAuthReqRsp() throws Exception
    {
        // Purpose: Construct an authorisation response
        // message using elements derived from Tran's attributes.

        TranmgrMsg msg = new TranmgrMsg();
        msg.putMsgType(272); // 0x0110

        msg.putField(2,          db.pan                  );
        // The stored processing code is translated for the source node before it is placed. The
        // advice and the financial request use the sink-node translation of the same value.
        ProcessingCode processing_code = getSourceNodeProcessingCode(db.getProcessingCode());
        msg.putProcessingCode                       (processing_code        );
        msg.putAmount           (4,
                                                    db.amount_tran_approved );
        msg.putField            (7,
                                                    db.gmt_date_time        );
        msg.putField            (11,
                                                    db.source_node_sys_trace);
        msg.putField            (12,
                                                    db.time_local           );
        msg.putField            (13,
                                                    db.date_local           );
        msg.putField            (14,
                                                    db.expiry_date          );

        msg.putField            (15,
                                                    db.source_node_date_settlement);
        msg.putField            (18,
                                                    db.merchant_type        );
        msg.putField            (22,
                                                    db.pos_entry_mode       );
        msg.putField            (23,
                                                    db.card_seq_nr          );
        msg.putField            (25,
                                                    db.pos_condition_code   );
        msg.putSignedFee        (28,
                                                    db.fee_tran_net         );
        msg.putSignedFee        (30,
                                                    db.fee_tran_proc        );
        msg.putField            (32,
                                                    db.acquiring_inst       );
        msg.putField            (33,
                                                    db.forwarding_inst      );
        msg.putField            (35,
                                                    db.track2               );
        msg.putField            (37,
                                                    getRetrievalReferenceNumber());
        msg.putField            (38,
                                                    db.auth_id_rsp          );

        msg.putField            (39,
                                 db.rsp_code_req_rsp    );

        msg.putField            (40,
                                                    db.service_restriction_code);
        msg.putField            (41,
                                                    db.card_acceptor_term_id);
        msg.putField            (42,
                                                    db.card_acceptor_id_code);
        msg.putField            (43,
                                                    db.card_acceptor_name_loc);
        msg.putField            (44,
                                                    db.additional_rsp_data  );
        msg.putField            (45,
                                                    db.track1               );
        msg.putField            (48,
                                                    mem.additional_data     );

        msg.putField            (49,
                                                    db.currency_code_tran   );

        // The approved amounts are only added when the balances do not
        // already hold an amount of type 53.
        //
        AdditionalAmounts amounts = mem.balances;
        // A null balances value counts as having no type 53 entry. The null test comes first, so
        // searchAdditionalAmount is never called on null, and setSourceNodeApprovedAmounts may
        // receive null.
        if (amounts == null  ||
            amounts.searchAdditionalAmount(null,
                                           "53",
                                           null)
            == null) {

            amounts = setSourceNodeApprovedAmounts(amounts);
        }

        // Cash amounts are applied after the approved-amount step, to whichever list that step
        // produced. The list returned here, which may have been replaced, is the one placed in the
        // message.
        amounts = setCash(amounts,
                          db.from_account,
                          db.source_node_currency_code,
                          db.amount_cash_approved,
                          db.source_node_cash_approved,
                          mem.source_node              );
        msg.putAdditionalAmounts(amounts      );

        msg.putField            (58,
                                                    db.authorizing_inst     );
        msg.putField            (59,
                                                    db.source_node_echo_data);
        msg.putField            (67,
                                                    db.extended_payment_code);

        msg.putField            (90,
                                                    db.source_node_original_data);
        msg.putField            (98,
                                                    db.payee                );
        msg.putField            (100,
                                                    db.receiving_inst       );
        msg.putField            (102,
                                                    db.account_id_1         );
        msg.putField            (103,
                                                    db.account_id_2         );
        msg.putField            (123,
                                                    db.pos_data_code        );

        msg.putPrivField        (2,
                                                    getSourceNodeSwitchKey());
        msg.putRoutingInfo      (getRoutingInfo(db.sink_node_req_sys_trace));
        msg.putPrivField        (4,
                                                    db.pos_data             );
        msg.putPrivField        (5,
                                                    db.service_station_data );
        msg.putAuthProfile      (db.getAuthProfile());
        msg.putPrivField        (7,
                                                    db.check_data           );
        msg.putPrivField        (9,
                                                    mem.sink_node_additional_data);
        msg.putPrivField        (11,
                                                    db.source_node_original_key);
        msg.putPrivField        (12,
                                                    db.terminal_owner       );
        msg.putPrivField        (13,
                                                    db.pos_geographic_data  );
        msg.putPrivField        (14,
                                                    db.sponsor_bank         );
        msg.putPrivField        (15,
                                                    db.address_verification_data);
        msg.putPrivField        (16,
                                                    db.address_verification_result);
        msg.putPrivField        (17,
                                                    mem.cardholder_info     );
        msg.putPrivField        (19,
                                                    db.bank_details         );

        // This uses the response variant. The advice and the financial request call the request
        // variant at the same point, between private fields 19 and 22.
        setOriginatorAuthorizerDateSettleRsp(msg);

        msg.putPrivField        (22,
                                                    db.structured_data_rsp  );
        msg.putPrivField        (23,
                                                    db.payee_name_and_address);
        msg.putPrivField        (24,
                                                    db.payer_account        );
        msg.putPrivField        (25,
                                                    getResponseIccDataString());
        msg.putPrivField        (26,
                                                    db.source_node_original_node);
        msg.putPrivField        (27,
                                                    db.card_verification_result);
        msg.putPrivField        (30,
                                                    db.secure_3d_result     );
        msg.putPrivField        (31,
                                                    db.issuer_network_id    );
        msg.putPrivField        (32,
                                                    mem.ucaf_data_rsp       );
        msg.putPrivField        (33,
                                                    db.extended_tran_type   );
        msg.putPrivField        (37,
                                                    db.extended_response_code_req_rsp);

        msg.putPrivField        (41,
                                                    db.originating_remote_address);
        // The transaction number is sent as a string built by convertLongToString with a length
        // argument of 20. The 0x0130 sends it the same way.
        msg.putPrivField        (42,
                                                    convertLongToString(db.tran_nr, 20));
        msg.putPrivField        (48,
                                                    db.dcc_status_code      );
        msg.putPrivField        (58,
                                                    db.getCorrelationId()   );
        // Runs after every field placed directly above, in both response builders.
        setSinkMappedFieldsInRsp(msg);

        // The amount passed is the source-node approved amount, matching field 4. The 0x0130
        // passes the source-node requested amount instead.
        setSourceNodeSettlementAmounts(msg,
                                       db.source_node_amount_approved,
                                       db.source_node_fee_net,
                                       db.source_node_fee_proc);

        return msg;
    }

    /**
     * Takes a new card acceptor name/location from a response and keeps the value it replaces. A
     * null message is ignored. Nothing changes unless the message is a request response, the sink
     * node is set to update from responses, and field 43 is present.
     */
    void populateCardAcceptorNameLocationFromResponse(TranmgrMsg rsp_msg)
        throws XBelvidor
    {
        if (rsp_msg == null) {

            return;
        }

        // Only take the card acceptor name/location from a request response
        // that carries field 43, when the sink node is set up to do so.
        if (Iso8583.MsgType.isRequestResponse(rsp_msg.getMsgType()) &&
                                              mem.sink_node.shouldUpdateCardAcceptorNameLocFromResponses() &&
                                              rsp_msg.isFieldSet(43))
        {
            // The message type is tested first, so the sink node's setting is only read for
            // request responses.
            String old_value = db.card_acceptor_name_loc;
            String rsp_value = rsp_msg.getField(43);
            // A response carrying the current value changes nothing, so a saved original stays. A
            // stored value of null counts as different, and the saved original then becomes null.
            // Each change keeps only the value just before it: "A", then a response "B", gives
            // original "A" and current "B"; a later response "C" gives original "B" and current
            // "C".
            if(old_value == null || !old_value.equals(rsp_value))
            {
                db.original_card_acceptor_name_location = old_value;
                db.card_acceptor_name_loc = rsp_value;
            }
        }
    }

    /**
     * Builds the 0x0120 (is_original true) or 0x0121 advice to the sink node. Field 4 carries the
     * requested amount and field 28 the original fee. Field 11 and the routing info both use the
     * sink node's advice trace number, while the financial request uses the request trace number
     * for both.
     */
    public TranmgrMsg getAuthAdv(boolean is_original) throws Exception
    {
        TranmgrMsg msg = new TranmgrMsg();

        if (is_original) // First message to sink.
        {
            msg.putMsgType(288); // 0x0120
        }
        else             // Repeat message to sink.
        {
            msg.putMsgType(289); // 0x0121
        }

        msg.putField            (2,
                                                    db.pan                  );
        // The processing code is translated for the sink node, as in the financial request.
        ProcessingCode processing_code = getSinkNodeProcessingCode(db.getProcessingCode());
        msg.putProcessingCode                       (processing_code        );
        msg.putAmount           (4,
                                                    db.amount_tran_requested);
        msg.putField            (7,
                                                    db.gmt_date_time        );
        msg.putField            (11,
                                                    db.sink_node_adv_sys_trace);
        msg.putField            (12,
                                                    db.time_local           );
        msg.putField            (13,
                                                    db.date_local           );
        msg.putField            (14,
                                                    db.expiry_date          );
        msg.putField            (15,
                                                    db.sink_node_date_settlement);
        msg.putField            (18,
                                                    db.merchant_type        );
        msg.putField            (22,
                                                    db.pos_entry_mode       );
        msg.putField            (23,
                                                    db.card_seq_nr          );
        msg.putField            (25,
                                                    db.pos_condition_code   );
        msg.putSignedFee        (28,
                                                    db.fee_tran_original    );
        msg.putSignedFee        (30,
                                                    db.fee_tran_proc        );
        msg.putField            (32,
                                                    db.sink_node_acquiring_inst);
        msg.putField            (33,
                                                    db.sink_node_forwarding_inst);

        // Tracks 2 and 1 are placed by helpers here. The responses and the 0x0200 copy db.track2
        // and db.track1 into fields 35 and 45 directly.
        setTrack2Adv            (msg                                        );
        msg.putField            (37,
                                                    getRetrievalReferenceNumber());
        msg.putField            (38,
                                                    db.auth_id_rsp          );
        // Without a response code from the request, the advice carries "00".
        if (db.rsp_code_req_rsp != null)
        {
            msg.putField            (39,
                                         db.rsp_code_req_rsp            );
        } else
        {
            msg.putField            (39, "00");
        }
        msg.putField            (40,
                                                    db.service_restriction_code);
        msg.putField            (41,
                                                     db.sink_node_card_acceptor_term_id);
        msg.putField            (42,
                                                     db.sink_node_card_acceptor_id);
        msg.putField            (43,
                                                    db.card_acceptor_name_loc);
        msg.putField            (44,
                                                    db.additional_rsp_data  );

        setTrack1Adv            (msg                                        );

        msg.putField            (49,
                                                    db.currency_code_tran   );

        // The list starts empty, so the advice never carries the balances kept in mem. Cash is
        // taken from the final amounts, not the requested or approved ones.
        AdditionalAmounts amounts = null;
        amounts = setCash(amounts,
                          db.from_account,
                          db.sink_node_currency_code,
                          db.amount_cash_final,
                          db.sink_node_cash_final,
                          mem.sink_node             );

        // Approved amounts are derived from the transaction amounts and added after the cash
        // amounts, to the list setCash returned.
        amounts = setSinkNodeApprovedAmountsFromTranAmounts(amounts);
        msg.putAdditionalAmounts(amounts);

        msg.putField            (56,
                                                    db.msg_reason_code_adv  );
        msg.putField            (57,
                                                    db.auth_life_cycle      );
        msg.putField            (58,
                                                    db.authorizing_inst     );
        msg.putField            (59,
                                                    getSinkNodeEchoData()   );
        msg.putField            (67,
                                                    db.extended_payment_code);

        msg.putReplacementAmounts(getSinkNodeReplacementAmounts());

        msg.putField            (98,
                                                    db.payee                );
        msg.putField            (100,
                                                    db.receiving_inst       );
        msg.putField            (102,
                                                    db.account_id_1         );
        msg.putField            (103,
                                                    db.account_id_2         );
        msg.putField            (123,
                                                    getSinkNodePosDataCode());

        msg.putPrivField        (2,
                                 getSinkNodeSwitchKey()                     );
        msg.putRoutingInfo      (getRoutingInfo(db.sink_node_adv_sys_trace));
        msg.putPrivField        (4,
                                 db.pos_data                                );
        msg.putPrivField        (5,
                                 db.service_station_data                    );
        msg.putAuthProfile      (db.getAuthProfile());
        msg.putPrivField        (7,
                                 db.check_data                              );
        msg.putPrivField        (9,
                                 db.source_node_additional_data             );
        msg.putPrivField        (12,
                                 db.terminal_owner                          );
        msg.putPrivField        (13,
                                 db.pos_geographic_data                     );
        msg.putPrivField        (14,
                                 db.sponsor_bank                            );
        msg.putPrivField        (15,
                                 db.address_verification_data               );
        msg.putPrivField        (16,
                                 db.address_verification_result             );
        msg.putPrivField        (19,
                                 db.bank_details                            );
        setOriginatorAuthorizerDateSettleReq(msg                            );

        msg.putPrivField        (22,
                                 db.structured_data_req                     );
        msg.putPrivField        (23,
                                 db.payee_name_and_address                  );
        msg.putPrivField        (24,
                                 db.payer_account                           );
        msg.putPrivField        (25,
                                 db.icc_data_req                            );
        msg.putPrivField        (27,
                                 db.card_verification_result                );
        msg.putPrivField        (30,
                                 db.secure_3d_result                        );

        msg.putPrivField        (32,
                                 db.ucaf_data_req                           );
        msg.putPrivField        (33,
                                 db.extended_tran_type                      );
        msg.putAccountTypeQualifiers(db.getAccountTypeQualifiers()     );
        msg.putPrivField        (35,
                                 db.acquirer_network_id                     );
        msg.putPrivField        (36,
                                 db.customer_id                             );
        msg.putPrivField        (37,
                                 db.extended_response_code_req_rsp          );
        msg.putPrivField        (40,
                                 db.tran_reference                          );
        msg.putPrivField        (43,
                                 db.network_id_actual                       );
        msg.putPrivField        (44,
                                 db.extended_card_acceptor_term_id          );
        msg.putPrivField        (45,
                                 db.extended_card_acceptor_id               );
        msg.putPrivField        (48,
                                                    db.dcc_status_code      );
        // Sub-field 2 holds the card acceptor phone number.
        msg.putPrivSubField     (49,
                                 2,
                                 db.card_acceptor_phone_nr                  );
        msg.putPrivField        (58,
                                                    db.getCorrelationId()   );

        // The original card acceptor terminal ID and ID code are set after fields 41 and 42, which
        // carry the sink-node values. The financial request follows the same order.
        setOriginalCardAcceptorTerminalId(msg);
        setOriginalCardAcceptorIdCode(msg);

        // The advice refers to itself when it follows an original or repeat
        // authorisation request (0x0100/0x0101) with stand-in 0 or 3.
        boolean refers_to_itself =
            (
             (db.msg_type == 256 ||
              db.msg_type == 257) &&
             (db.stand_in == 0 ||
              db.stand_in == 3)
            );

        // The 0x0200 always passes false at this call, so only the advice can mark itself as the
        // original transaction.
        setSinkNodeOriginalTranInfo(msg, refers_to_itself);

        setSinkNodeSettlementAmounts(msg,
                                     db.sink_node_amount_requested,
                                     db.sink_node_fee_original,
                                     db.sink_node_fee_proc);

        // Must follow private field 25, because the response ICC data is added to the request ICC
        // data already placed there from db.icc_data_req.
        msg.addResponseIccDataToRequestIccData(this);
        // Runs last, after the ICC merge, so the mapping sees the complete ICC data for the sink
        // node.
        msg.mapIccToMagStripe(mem.sink_node);

        return msg;
    }


    /**
     * Builds the 0x0130. Unlike the 0x0110, field 4 and the settlement amounts use requested
     * amounts. Field 39 and private field 37 come from the advice response-code getters, not from
     * the stored request response. The routing info uses the sink node's advice trace, while field
     * 11 echoes the source node's trace.
     */
    TranmgrMsg getAuthAdvRsp() throws Exception
    {
        // Purpose: Construct an authorisation advice response
        // message using elements derived from Tran's attributes.

        TranmgrMsg msg = new TranmgrMsg();
        msg.putMsgType(304); // 0x0130

        msg.putField            (2,
                                 db.pan                                     );
        // The processing code is translated for the source node, as in the 0x0110.
        ProcessingCode processing_code = getSourceNodeProcessingCode(db.getProcessingCode());
        msg.putProcessingCode                       (processing_code        );
        msg.putAmount           (4,
                                 db.amount_tran_requested                   );
        msg.putField            (7,
                                 db.gmt_date_time                           );
        msg.putField            (11,
                                 db.source_node_sys_trace                   );
        msg.putField            (12,
                                 db.time_local                              );
        msg.putField            (13,
                                 db.date_local                              );
        msg.putField            (14,
                                 db.expiry_date                             );
        msg.putField            (15,
                                 db.source_node_date_settlement             );
        msg.putField            (18,
                                 db.merchant_type                           );
        msg.putField            (22,
                                 db.pos_entry_mode                          );
        msg.putField            (23,
                                 db.card_seq_nr                             );
        msg.putField            (25,
                                 db.pos_condition_code                      );
        msg.putSignedFee        (28,
                                 db.fee_tran_original                       );
        msg.putSignedFee        (30,
                                 db.fee_tran_proc                           );
        msg.putField            (32,
                                 db.acquiring_inst                          );
        msg.putField            (33,
                                 db.forwarding_inst                         );

        msg.putField            (35,
                                 db.track2                                  );
        msg.putField            (37,
                                 getRetrievalReferenceNumber()              );
        msg.putField            (38,
                                 db.auth_id_rsp                             );
        msg.putField            (39,
                                 getAdviceResponseCode()                    );
        msg.putField            (40,
                                 db.service_restriction_code                );
        msg.putField            (41,
                                 db.card_acceptor_term_id                   );
        msg.putField            (42,
                                 db.card_acceptor_id_code                   );
        msg.putField            (43,
                                 db.card_acceptor_name_loc                  );
        msg.putField            (44,
                                 db.additional_rsp_data                     );
        msg.putField            (45,
                                 db.track1                                  );

        msg.putField            (49,
                                 db.currency_code_tran                      );

        // The list starts empty and approved amounts are always added, with no type 53 check and
        // no balances from mem as in the 0x0110.
        AdditionalAmounts amounts = null;
        amounts = setSourceNodeApprovedAmounts(amounts);

        amounts = setCash(amounts,
                          db.from_account,
                          db.source_node_currency_code,
                          db.amount_cash_approved,
                          db.source_node_cash_approved,
                          mem.source_node              );

        msg.putAdditionalAmounts(amounts      );

        msg.putField            (58,
                                 db.authorizing_inst                        );
        msg.putField            (59,
                                 db.source_node_echo_data                   );
        msg.putField            (67,
                                 db.extended_payment_code                   );

        msg.putField            (90,
                                 db.source_node_original_data               );

        // Replacement amounts use the source-node values. The advice uses the sink-node values.
        msg.putReplacementAmounts(getSourceNodeReplacementAmounts());

        msg.putField            (98,
                                 db.payee                                   );
        msg.putField            (100,
                                 db.receiving_inst                          );
        msg.putField            (102,
                                 db.account_id_1                            );
        msg.putField            (103,
                                 db.account_id_2                            );
        msg.putField            (123,
                                 db.pos_data_code                           );

        msg.putPrivField        (2,
                                 getSourceNodeSwitchKey()                   );
        // The routing info uses the advice trace number, not the request trace number used in the
        // 0x0110.
        msg.putRoutingInfo      (getRoutingInfo(db.sink_node_adv_sys_trace));
        msg.putPrivField        (4,
                                 db.pos_data                                );
        msg.putPrivField        (5,
                                 db.service_station_data                    );
        msg.putAuthProfile      (db.getAuthProfile());
        msg.putPrivField        (7,
                                 db.check_data                              );
        msg.putPrivField        (11,
                                 db.source_node_original_key                );
        msg.putPrivField        (12,
                                 db.terminal_owner                          );
        msg.putPrivField        (13,
                                 db.pos_geographic_data                     );
        msg.putPrivField        (14,
                                 db.sponsor_bank                            );

        msg.putPrivField        (19,
                                 db.bank_details                            );

        setOriginatorAuthorizerDateSettleRsp(msg                            );

        msg.putPrivField        (23,
                                 db.payee_name_and_address                  );
        msg.putPrivField        (24,
                                 db.payer_account                           );

        msg.putPrivField        (26,
                                 db.source_node_original_node               );

        msg.putPrivField        (33,
                                 db.extended_tran_type                      );

        msg.putPrivField        (37,
                                 getAdviceExtendedResponseCode()            );

        msg.putPrivField        (41,
                                 db.originating_remote_address              );
        msg.putPrivField        (42,
                                 convertLongToString(db.tran_nr, 20)        );
        msg.putPrivField        (48,
                                 db.dcc_status_code                         );
        msg.putPrivField        (58,
                                 db.getCorrelationId()                      );
        setSinkMappedFieldsInRsp(msg);

        // The requested amount is passed to match field 4 of this message.
        setSourceNodeSettlementAmounts(msg,
                                       db.source_node_amount_requested,
                                       db.source_node_fee_net,
                                       db.source_node_fee_proc);

        return msg;
    }


    /**
     * Builds the 0x0200 (is_original true) or 0x0201 financial request to the authorizer node.
     * This is the only builder here that places fields 26, 27, 52 and 53 and private fields 10,
     * 18, 28 and 29. It carries no field 38, 39 or 44. Field 11 and the routing info both use the
     * sink node's request trace number.
     */
    public TranmgrMsg getTranReq(boolean is_original) throws Exception
    {
        // Purpose: Construct a financial transaction request
        // message using elements derived from Tran's attributes.

        TranmgrMsg msg = new TranmgrMsg();

        if (is_original) // First message to authorizer node.
        {
            msg.putMsgType(512); // 0x0200
        }
        else             // Repeat message to authorizer node.
        {
            msg.putMsgType(513); // 0x0201
        }

        msg.putField            (2,
                                                    db.pan                  );
        ProcessingCode processing_code = getSinkNodeProcessingCode(db.getProcessingCode());
        msg.putProcessingCode                       (processing_code        );
        msg.putAmount           (4,
                                                    db.amount_tran_requested);
        msg.putField            (7,
                                                    db.gmt_date_time        );
        msg.putField            (11,
                                                    db.sink_node_req_sys_trace);
        msg.putField            (12,
                                                    db.time_local           );
        msg.putField            (13,
                                                    db.date_local           );
        msg.putField            (14,
                                                    db.expiry_date          );
        msg.putField            (15,
                                                    db.sink_node_date_settlement);
        msg.putField            (18,
                                                    db.merchant_type        );
        msg.putField            (22,
                                                    db.pos_entry_mode       );
        msg.putField            (23,
                                                    db.card_seq_nr          );
        msg.putField            (25,
                                                    db.pos_condition_code   );
        msg.putField            (26,
                                                    db.pos_pin_capture_code );
        msg.putField            (27,
                                                    db.auth_id_rsp_length   );
        msg.putSignedFee        (28,
                                                    db.fee_tran_original    );
        msg.putSignedFee        (30,
                                                    db.fee_tran_proc        );
        msg.putField            (32,
                                                    db.sink_node_acquiring_inst);
        msg.putField            (33,
                                                    db.sink_node_forwarding_inst);
        msg.putField            (35,
                                                    db.track2               );
        msg.putField            (37,
                                                    getRetrievalReferenceNumber());
        msg.putField            (40,
                                                    db.service_restriction_code);
        msg.putField            (41,
                                                     db.sink_node_card_acceptor_term_id);
        msg.putField            (42,
                                                     db.sink_node_card_acceptor_id);
        msg.putField            (43,
                                                    db.card_acceptor_name_loc);
        msg.putField            (45,
                                                    db.track1               );

        msg.putField            (49,
                                                    db.currency_code_tran   );

        // PIN data and security information come from sink-node getters, not directly from db.
        msg.putField            (52,
                                                    getSinkNodePinData());
        msg.putField            (53,
                                                    getSinkNodeSecurityInfo());

        AdditionalAmounts amounts = null;
        amounts = setCash(amounts,
                          db.from_account,
                          db.sink_node_currency_code,
                          db.amount_cash_requested,
                          db.sink_node_cash_requested,
                          mem.sink_node               );
        msg.putAdditionalAmounts(amounts);

        msg.putField            (56,
                                                    db.msg_reason_code_req_out);
        msg.putField            (57,
                                                    db.auth_life_cycle      );
        msg.putField            (59,
                                                    db.sink_node_echo_data  );
        msg.putField            (67,
                                                    db.extended_payment_code);
        msg.putField            (98,
                                                    db.payee                );
        msg.putField            (100,
                                                    db.receiving_inst       );
        msg.putField            (102,
                                                    db.account_id_1         );
        msg.putField            (103,
                                                    db.account_id_2         );
        msg.putField            (123,
                                                    getSinkNodePosDataCode());

        msg.putPrivField        (2,
                                 getSinkNodeSwitchKey()                     );
        msg.putRoutingInfo      (getRoutingInfo(db.sink_node_req_sys_trace) );
        msg.putPrivField        (4,
                                 db.pos_data                                );
        msg.putPrivField        (5,
                                 db.service_station_data                    );
        msg.putPrivField        (7,
                                 db.check_data                              );

        msg.putPrivField        (9,
                                 db.source_node_additional_data             );

        // The CVV2 value is read from mem through a getter, not from db.
        msg.putPrivField        (10,
                                 mem.getCVV2()                              );

        msg.putPrivField        (12,
                                 db.terminal_owner                          );
        msg.putPrivField        (13,
                                 db.pos_geographic_data                     );
        msg.putPrivField        (14,
                                 db.sponsor_bank                            );
        msg.putPrivField        (15,
                                 db.address_verification_data               );
        msg.putPrivField        (16,
                                 db.address_verification_result             );

        msg.putPrivField        (18,
                                 mem.validation_data                        );
        msg.putPrivField        (19,
                                 db.bank_details                            );

        setOriginatorAuthorizerDateSettleReq(msg                            );

        msg.putPrivField        (22,
                                 db.structured_data_req                     );
        msg.putPrivField        (23,
                                 db.payee_name_and_address                  );
        msg.putPrivField        (24,
                                 db.payer_account                           );

        msg.putPrivField        (25,
                                 db.icc_data_req                            );
        msg.putPrivField        (27,
                                 db.card_verification_result                );
        msg.putPrivField        (28,
                                 mem.american_express_cid                   );

        msg.putPrivField        (29,
                                 mem.secure_3d_data                         );
        msg.putPrivField        (30,
                                 db.secure_3d_result                        );
        msg.putPrivField        (32,
                                 db.ucaf_data_req                           );
        msg.putPrivField        (33,
                                 db.extended_tran_type                      );
        msg.putAccountTypeQualifiers(db.getAccountTypeQualifiers()      );
        msg.putPrivField        (35,
                                 db.acquirer_network_id                     );
        msg.putPrivField        (36,
                                 db.customer_id                             );

        msg.putPrivField        (38,
                                 db.additional_pos_data_code                );
        msg.putPrivField        (40,
                                 db.tran_reference                          );
        msg.putPrivField        (43,
                                 db.network_id_actual                       );
        msg.putPrivField        (44,
                                 db.extended_card_acceptor_term_id          );
        msg.putPrivField        (45,
                                 db.extended_card_acceptor_id               );
        msg.putPrivField        (48,
                                 db.dcc_status_code                         );
        // Sub-field 2 holds the card acceptor phone number.
        msg.putPrivSubField     (49,
                                 2,
                                 db.card_acceptor_phone_nr                  );
        msg.putPrivField        (58,
                                                   db.getCorrelationId()   );

        setOriginalCardAcceptorTerminalId(msg);
        setOriginalCardAcceptorIdCode(msg);
        // Always false for a financial request. Only the advice can mark itself as the original
        // transaction.
        setSinkNodeOriginalTranInfo(msg, false);
        setSinkNodeSettlementAmounts(msg,
                                     db.sink_node_amount_requested,
                                     db.sink_node_fee_original,
                                     db.sink_node_fee_proc);

        // Unlike the advice, no response ICC data is merged in. Only the ICC data placed in
        // private field 25 is mapped, and the mapping runs after that field is set.
        msg.mapIccToMagStripe(mem.sink_node);

        return msg;
    }
}
