/*
 * Processes transaction advices. processTran runs a fixed sequence of steps: it copies the message
 * into the tran record, validates it against the original tran, converts amounts toward the source
 * node, routes the advice and converts amounts toward the sink node. It then sums what the
 * pre-authorizations still hold, posts the advice and responds. respond uses the pre-auth totals
 * to decide whether to queue the tran for a sink node advice, an authorization overage
 * auto-reversal, or neither, and it always ends by sending the advice response to the source node.
 * The nested handler classes override the base class's handling of declined requests and its
 * derivation of source and sink node amounts. Most steps read fields that earlier steps write on
 * the shared tran.db and tran.mem records, so the order of the calls matters.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.currency.XCurrencyNotFound;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

/**
 * The <code>EventHandlerTranAdv</code> is the class which is responsible for processing all transaction advices.
 *
 * @see belvidor.realtime.apps.tranmgr.Tran
 * 
 */
class EventHandlerTranAdv extends EventHandlerAdvReqMessage
{
    /**
    * Processes the Tran object.
    *
    * @param msg   The msg Object associated with <code>tran</code>.
    * @param tran   The Tran object to be processed.
    * @throws Exception   A general (unrecoverable) error has occurred.
    */
    protected void processTran (TranmgrMsg msg, Tran tran) throws Exception
    {
        // The steps run in this order because each reads fields set by earlier ones. For example,
        // the impact amounts set in convertCurrencyFromSource are what convertCurrencyToSink later
        // converts. The pre-auth totals must also exist before respond checks for an overage.
        try
        {
            // Tracing is set up first so that every later step, including the failure path below,
            // can record trace data.
            initTraceFlags (msg, tran);
            copyFieldsFromMsgToTran (msg, tran);
            initOtherDbFields (tran);
            // The original tran is looked up before validation so that validateTranInfo and
            // validateCompletionAttempt can read it through tran.mem.getOriginalTran.
            retrieveOriginalTranInfo (tran);
            validateTranInfo (tran, msg);
            completeTranInitialization (tran);
            // This reads the original tran's completion state, so it must run after
            // retrieveOriginalTranInfo and completeTranInitialization.
            validateCompletionAttempt (tran);
            validateAcceptedDCCOffer (tran);
            initSourceNodeInfo (msg, tran);
            // This override derives the signed impact amounts right after the base conversion,
            // before routing and the sink conversion use them.
            convertCurrencyFromSource (msg, tran);
            selectRoute (tran);
            initOriginalTranInfo (msg, tran);
            initSinkNodeInfo (msg, tran);
            validateTrack2 (tran);
            initCardAndAccountInfo (tran);
            initTransmitCounter (tran);
            convertCurrencyToSink (tran);
            // This must come before respond, because isAuthOverageAutoReversalRequired compares
            // the pre-auth totals set here with the advice's final amount and net fee.
            calculateTotalApprovedAmountAndFeesFromPreAuthorizations (tran);
            // The authorizer receives the advice before any response goes back to the source node.
            postAdvice (msg, tran);
            // Sets the tran state and may queue the tran; it sends the advice response as its last
            // step.
            respond (tran);
            injectIfNecessary (msg, tran);
        }
        catch (XCurrencyNotFound e)
        {
            // Only XCurrencyNotFound is handled here; any other exception from the steps above
            // propagates to the caller unchanged.
            EventRecorder.recordEvent (e);

            //
            // Send a 560 : 96 (system malfunction) back to the source node.
            //
            msg.putMsgType (560);
            msg.putField (39, "96");      // system malfunction
            // The incoming message object itself becomes the reply, so private field 25, copied
            // into icc_data_req earlier, is removed before it is sent back.
            msg.clearPrivField (25);
        
            // The trace records the reply's message type, which is now 560, before the reply is
            // sent.
            tran.setTraceMsgTypeSource (msg.getMsgType ());
            sendToSourceNodeOrNotifyAuthorizer (tran, msg);
        }
    }


    /**
     * Rejects an advice whose original tran is already completed or already being completed, and
     * otherwise records the completion state the original will move to. For example, original
     * state 1 with indicator "1" throws XTmCompletionInvalid. Original state 0 with indicator "1"
     * stores 2. Any indicator other than "1" on an original in state 0 or 1 stores 1.
     */
    private void validateCompletionAttempt 
    (
        Tran completion_tran
    ) 
        throws 
            XTmCompletionInvalid 
    {
        // When there is no original tran nothing is checked, and original_tran_completion_state
        // keeps whatever value it already held.
        if (completion_tran.mem.getOriginalTran() != null)
        {
            String completion_tran_comp_ind = completion_tran.getCompletionIndicator();
            // The state is read once here and tested against the values 2 and 1 below; any other
            // value falls through to the recording branch.
            int orig_tran_completion_state = completion_tran.mem.getOriginalTran ().getCompletionState (); 
            
            if (2 == orig_tran_completion_state)
            {
                // a completion has already been done on the original tran
                throw new XTmCompletionInvalid (completion_tran);
            }
            else
            if 
            (
                1 == orig_tran_completion_state
                && "1".equals (completion_tran_comp_ind)
            )
            {
                // a completion is already in progress for the original tran
                throw new XTmCompletionInvalid (completion_tran);
            }
            else
            {
                //
                // Record the completion state the original tran moves to
                // because of this tran advice.
                //
                if ("1".equals (completion_tran_comp_ind))
                {
                    completion_tran.mem.original_tran_completion_state = 2;
                }
                else
                {
                    completion_tran.mem.original_tran_completion_state = 1;
                }
            }
        }
    }

    
    /**
     * Once the base class has filled the final amounts in both currencies, this derives signed
     * impact amounts from them. Credits keep the final amount, debits negate it, and all other
     * types get zero impact. For example, a debit with amount_tran_final 25.00 gives
     * amount_tran_impact -25.00.
     */
    protected void convertCurrencyFromSource
    (
        TranmgrMsg  msg, 
        Tran        tran
    ) 
        throws 
            Exception 
    {
        super.convertCurrencyFromSource (msg, tran);
        // Credit is tested first, so a type that satisfied both checks would be treated as a
        // credit.
        if (isCreditTranType (tran))
        {
            // Both the source node and the transaction currency impacts are set together, so the
            // two always carry the same sign.
            tran.db.source_node_amount_impact = tran.db.source_node_amount_final;
            tran.db.amount_tran_impact = tran.db.amount_tran_final;
        }
        else if (isDebitTranType (tran))
        {
            tran.db.source_node_amount_impact = -tran.db.source_node_amount_final;
            tran.db.amount_tran_impact = -tran.db.amount_tran_final;
        }
        else
        {
            tran.db.source_node_amount_impact = 0.0;
            tran.db.amount_tran_impact = 0.0;
        }
    } 
    
    
    /**
     * Copies the numbered and private message fields into tran.db and fills defaults for the
     * response and reason codes. It then derives the cash, approved and final amounts and zeroes
     * them when the advice was declined. For an accepted DCC offer it also picks up the provider
     * routing id. The amount steps depend on their order: replacement amounts fix the final
     * amount, the cash advance branch copies it, and the decline check runs last so it overrides
     * both.
     */
    protected void copyFieldsFromMsgToTran
    (
        TranmgrMsg  msg, 
        Tran        tran
    ) 
        throws 
            Exception 
    {
        ReplacementAmounts replacement_amounts = null;

        tran.db.msg_type = msg.getMsgType ();
        tran.db.msg_class = msg.getMsgClass ();
        tran.db.pan =  msg.getField (2);
        tran.db.putProcessingCode (msg.getField (3));
        tran.db.amount_tran_requested = msg.getFieldAsDouble (4);
        tran.db.gmt_date_time = msg.getField (7);
        tran.db.source_node_sys_trace = msg.getField (11);
        tran.db.time_local = msg.getField (12);
        tran.db.date_local = msg.getField (13);
        tran.db.expiry_date = msg.getField (14);
        tran.db.merchant_type = msg.getField (18);
        tran.db.pos_entry_mode = msg.getField (22);
        tran.db.card_seq_nr = msg.getField (23);
        tran.db.pos_condition_code = msg.getField (25);
        // Fields 28 and 30 are read as signed amounts, so fees keep their sign. fee_tran_original
        // also becomes the starting net fee further down.
        tran.db.fee_tran_original = msg.getSignedAmount (28);
        tran.db.fee_tran_proc = msg.getSignedAmount (30);
        tran.db.acquiring_inst = msg.getField (32);
        tran.db.forwarding_inst = msg.getField (33);
        tran.db.track2 = msg.getField (35);
        tran.db.ret_ref_no = msg.getField (37);
        tran.db.auth_id_rsp = msg.getField (38);
        tran.db.rsp_code_req_rsp =  msg.getField (39);
        // A missing field 39 defaults to "00", so rsp_code_req_rsp is never null after this point,
        // and the later null guards on it always pass in this method.
        if (tran.db.rsp_code_req_rsp == null)
        {
            tran.db.rsp_code_req_rsp = "00";
        }
        tran.db.service_restriction_code = msg.getField (40);
        tran.db.card_acceptor_term_id = msg.getField (41);
        tran.db.card_acceptor_id_code = msg.getField (42);
        tran.db.card_acceptor_name_loc = msg.getField (43);
        tran.db.additional_rsp_data = msg.getField (44);
        tran.db.track1 = msg.getField (45);
        tran.db.currency_code_tran = msg.getField (49);        
        // The additional amounts are kept on tran.mem so that getAdditionalAmount can look up the
        // cash back amount below.
        tran.mem.additional_amounts = msg.getAdditionalAmounts ();
        tran.db.msg_reason_code_adv = msg.getField (56);
        if (tran.db.msg_reason_code_adv == null)
        {
            //
            // The default reason code is 1006.
            //
            tran.db.msg_reason_code_adv = "1006";
        }
        tran.db.authorizing_inst = msg.getField (58); 
        tran.db.source_node_echo_data = msg.getField (59);
        tran.db.extended_payment_code = msg.getField (67);
        tran.db.source_node_original_data = msg.getField (90);
        tran.db.payee = msg.getField (98);
        tran.db.receiving_inst = msg.getField (100);
        tran.db.account_id_1 = msg.getField (102); 
        tran.db.account_id_2 = msg.getField (103); 
        tran.db.pos_data_code = msg.getField (123);
        tran.db.source_node_key = msg.getPrivField (2);             
        tran.db.pos_data = msg.getPrivField (4);             
        tran.db.service_station_data = msg.getPrivField (5);             
        // For an advice with no original tran, or with an original carrying the "3"/"1" profile,
        // initOriginalTranInfo sets this profile again from private field 6, or sets both parts to
        // "0" when that field is absent.
        tran.db.putAuthProfile (msg.getPrivField (6));
        tran.db.check_data = msg.getPrivField (7); 
        tran.db.source_node_retention_data = msg.getPrivField (8);  
        tran.db.source_node_additional_data = msg.getPrivField (9);  
        tran.db.source_node_original_key = msg.getPrivField (11);  
        tran.db.terminal_owner = msg.getPrivField (12);  
        tran.db.pos_geographic_data = msg.getPrivField (13);  
        tran.db.sponsor_bank = msg.getPrivField (14);  
        tran.db.bank_details = msg.getPrivField (19);  
        tran.db.orig_auth_date_settle_req = msg.getPrivField (20);  
        tran.db.structured_data_req = msg.getPrivField (22);
        tran.db.payee_name_and_address = msg.getPrivField (23);
        tran.db.payer_account = msg.getPrivField (24);
        tran.db.icc_data_req = msg.getPrivField (25);
        tran.db.source_node_original_node = msg.getPrivField (26);
        tran.db.card_verification_result = msg.getPrivField (27);
        tran.db.secure_3d_result = msg.getPrivField (30);
        tran.db.ucaf_data_req = msg.getPrivField (32);
        tran.db.extended_tran_type = msg.getPrivField (33);
        tran.db.putAccountTypeQualifiers (msg.getPrivField (34));
        tran.db.acquirer_network_id = msg.getPrivField (35);
        tran.db.customer_id = msg.getPrivField (36);
        tran.db.extended_response_code_req_rsp = msg.getPrivField (37);
        tran.db.tran_reference = msg.getPrivField (40);
        tran.db.originating_remote_address = msg.getPrivField (41);
        tran.db.dcc_status_code = msg.getPrivField (48);
        tran.db.correlation_id = getNonEmptyData (msg.getPrivField (58));

        // For goods and services with cash back, the requested cash amount is the additional
        // amount of type "40" in the transaction currency. The approved and final cash amounts
        // start equal to it.
        if (tran.isGoodsAndServicesWithCashBack ())
        {
            tran.db.amount_cash_requested = 
                tran.mem.getAdditionalAmount (null, 
                    "40", 
                    tran.db.currency_code_tran);
            tran.db.amount_cash_approved = tran.db.amount_cash_requested;
            tran.db.amount_cash_final = tran.db.amount_cash_requested;
        }

        // When the message carries replacement amounts, their tran amount becomes the final
        // amount; otherwise the final amount equals the requested amount. For example, requested
        // 100.00 with a replacement of 80.00 gives final 80.00.
        replacement_amounts = msg.getReplacementAmounts ();
        if (replacement_amounts != null)
        {
            tran.db.amount_tran_final = replacement_amounts.getTranAmountAsDouble ();
        }
        else
        {
            tran.db.amount_tran_final = tran.db.amount_tran_requested;
        }
        // The approved amount is taken from the final amount, so a replacement changes both.
        tran.db.amount_tran_approved = tran.db.amount_tran_final;

        // For tran_type "01" the cash amounts mirror the tran amounts, replacing any cash values
        // set above.
        if (tran.db.tran_type.equals ("01"))
        {
            // for a cash advance, all amounts are actually cash amounts.
            tran.db.amount_cash_requested = tran.db.amount_tran_requested;
            tran.db.amount_cash_approved = tran.db.amount_tran_approved;
            tran.db.amount_cash_final = tran.db.amount_tran_final;
        }

        // The net fee starts equal to the original fee. On a decline it is zeroed below while
        // fee_tran_original is kept.
        tran.db.fee_tran_net = tran.db.fee_tran_original;

        //
        // If a request was declined, clear the approved and final amounts
        // and the fees.
        //
        if 
        (
            tran.db.rsp_code_req_rsp != null 
            && ! Iso8583.RspCode.isApprove (tran.db.rsp_code_req_rsp)
        )
        {
            // The requested amounts and fee_tran_original are left untouched, so the record still
            // shows what was asked for even though nothing was approved.
            tran.db.amount_tran_approved = 0.00;
            tran.db.amount_tran_final = 0.00;
            tran.db.amount_cash_approved = 0.00;
            tran.db.amount_cash_final = 0.00;
            tran.db.fee_tran_net = 0.00;
            tran.db.fee_tran_proc = 0.00;
        }
        
        //
        // If the transaction was processed with DCC then try to get the DCC provider routing id
        // from the structured data in the advice. Any errors in parsing the structured data
        // are ignored here.
        //
        if (tran.isAcceptedDCCOffer ())
        {
            // Catching Throwable means that even an Error raised while parsing is swallowed, and
            // dcc_provider_routing_id keeps whatever value it already had.
            try
            {
                // The structured data parsed here is private field 22, copied into
                // structured_data_req above, so this lookup must come after that copy.
                StructuredData structured_data_req = tran.db.getStructuredDataReqInstance ();
                if (structured_data_req != null)
                {
                    CurrencyConvInfo currency_conv_info = structured_data_req.getCurrencyConvInfo ();
                    if (currency_conv_info != null)
                    {
                        tran.mem.dcc_provider_routing_id = 
                            currency_conv_info.getProviderRoutingId ();
                    }
                }
            }
            catch (Throwable t)
            {
                // continue anyway as nothing more to do here
            }
        }
    }
    
    
    /**
     * Decides whether the sink node should get its own advice. Three exclusions are checked in
     * order: a sink with auth capability 2 that is not set to be notified on full auths, a
     * zero-value transaction when zero values are not to be advised, and draft capture mode 2. The
     * first exclusion that applies returns false; if none applies the result is true.
     */
    private boolean isAdviceRequired
    (
        Tran    tran
    ) 
        throws 
            Exception
    {
        if
        (
            tran.mem.sink_node.getAuthCapability () == 2
            && ! tran.mem.sink_node.shouldNotifyForFullAuth ()
        )
        {
            //
            // No need to advise the sink node if it has been configured
            // to not be notified on full auths.
            //
            return false;
        }
        else
        if
        (
            tran.isZeroValueTransaction ()
            && ! tran.shouldAdviseZeroValues ()
        )
        {
            //
            // Do not notify the sink node for 0-value transactions if so configured.
            //
            return false;
        }
        else
        if (tran.db.draft_capture == 2)
        {
            //
            // No sink node advice is sent for this draft capture mode.
            //
            return false;
        }
        else
        {
            return true;
        }
    }
    
    
    /**
     * Returns true only when overage auto-reversal applies to this advice and the pre-authorized
     * total exceeds what the advice settles. It relies on amount_tran_pre_auth and
     * fee_tran_pre_auth, which calculateTotalApprovedAmountAndFeesFromPreAuthorizations has
     * already set.
     */
    private boolean isAuthOverageAutoReversalRequired
    (
        Tran    tran
    ) 
        throws 
            Exception
    {
        if (! shouldAutoReverseAuthOverage (tran))
        {
            return false;
        }
        // Each fee is multiplied by -1.0 before it is added, so the fee's sign is flipped on both
        // sides. For example, pre-auth 120.00 with fee -2.00 gives 122.00, and final 100.00 with
        // net fee -2.00 gives 102.00, leaving an overage of 20.00.
        double overage_total = 
            tran.db.amount_tran_pre_auth + tran.db.fee_tran_pre_auth * -1.0
            - 
            (tran.db.amount_tran_final + tran.db.fee_tran_net * -1.0);
        
        // A zero or negative overage gives false. For example, pre-auth totals of 0.00 against a
        // final of 50.00 with no fee give -50.00, so no reversal.
        if (overage_total <= 0.0)
        {
            //
            // There is no overage in pre-auth. It is not a reversible transaction.
            //
            return false;
        }
        else
        {
            return true;
        }
    }
    
    
    /**
     * Gate shared by isAuthOverageAutoReversalRequired and the pre-auth calculation. It requires
     * the sink to be configured for overage auto-reversal, excludes a capability-2 sink that skips
     * full-auth notifications, and requires a debit type and an advice that was not declined. The
     * first failing check returns false, so the pre-auth totals are not calculated for advices
     * this gate rejects.
     */
    private boolean shouldAutoReverseAuthOverage
    (
        Tran    tran
    ) 
        throws 
            Exception
    {
        if (! tran.mem.sink_node.shouldAutoReverseAuthorizationOverage ())
        {
            //
            // The sink node should never be notified for an auth 
            // overage auto-reversal.
            //
            return false;
        }
        else
        if
        (
            tran.mem.sink_node.getAuthCapability () == 2
            && ! tran.mem.sink_node.shouldNotifyForFullAuth ()
        )
        {
            //
            // The sink node is not notified on full auths.
            //
            return false;
        }
        else
        if (! isDebitTranType (tran))
        {
            //
            // Auto-reversal applies to debit transactions only.
            //
            return false;
        }
        else
        if 
        (
            tran.db.rsp_code_req_rsp != null
            && ! Iso8583.RspCode.isApprove (tran.db.rsp_code_req_rsp)
        )
        {
            //
            // The transaction was declined. There is no auto-reversal to do.
            //
            return false;
        }
        else
        {
            return true;
        }
    }
    

    /**
     * A repeated duplicate advice is answered with the response that getTranAdvRsp builds, the
     * same one respond sends at its end.
     */
    protected TranmgrMsg getRepeatDuplicateRspMsg
    (
        Tran    tran
    ) 
        throws 
            Exception
    {
        return tran.getTranAdvRsp ();
    }    

    
    /**
     * Sets the tran's next state and decides whether to queue it for store and forward. If an
     * advice is required, the state is 4 when an overage reversal is also due and 5 otherwise. If
     * only a reversal is due, the state is 4. If neither is due, the state is 97 when control
     * nodes are to be notified; otherwise it is 98 for draft capture 2 or 99, and the tran goes
     * into the tran cache. Every path then sends the advice response.
     */
    protected void respond 
    (
        Tran    tran
    ) 
        throws 
            Exception
    {                              
        // Reconciliation info for the source node is updated from tran.msg before any state is
        // chosen.
        tran.mem.source_node.updateReconEntityInfo (tran, tran.msg);
        tran.setTraceMsgTypeSource (560);
        
        //
        // Indicate the control nodes that have to be notified about this
        // transaction.
        //
        List<SinkNode> control_nodes = tran.getControlNodesToBeNotified ();
        // A null list means no control nodes are to be notified, and nothing is indicated.
        if (control_nodes != null)
        {
            tran.indicateControlNodeNotifications (control_nodes);
        }

        if (isAdviceRequired (tran))
        {
            // 
            // The transaction requires a sink node advice.
            //
            tran.indicateSinkNodeAdvice ();
    
            // The reversal check happens after the sink node advice is indicated, so a queued tran
            // can carry both the advice and the reversal indication.
            if (isAuthOverageAutoReversalRequired (tran))
            {
                //
                // Make the transition to ready to reverse the authorization
                // overage.
                //
                tran.db.state = 4;
                indicateAuthOverageAutoReversal (tran);
            }
            else
            {
                //
                // Make the transaction ready to send the sink node advice.
                //
                tran.db.state = 5;
            }
            // Early control node notifications, when configured, are sent before the tran is
            // queued.
            if (tran.shouldSendEarlyControlNodeNotifications ())
            {
                tran.sendEarlyControlNodeNotifications ();
            }
            // The tran is appended to sfwd_queue only after its state is 4 or 5 and all
            // indications are in place.
            tran.mem.sfwd_queue.append (tran);
        }
        else
        if (isAuthOverageAutoReversalRequired (tran))
        {
            // With no advice required, the sink is still flagged when
            // isConceptualSinkNodeAdvRequired holds, so the reversal is queued together with that
            // indication.
            if (tran.isConceptualSinkNodeAdvRequired ())
            {
                //
                // We should inform the sink node about this auto-reversal.
                //
                tran.indicateSinkNodeAdvice ();
            }
            
            //
            // Make the transaction ready to reverse the authorization overage.
            //
            tran.db.state = 4;
            indicateAuthOverageAutoReversal (tran);
            if (tran.shouldSendEarlyControlNodeNotifications ())
            {
                tran.sendEarlyControlNodeNotifications ();
            }
            tran.mem.sfwd_queue.append (tran);
        }
        else
        {
            //
            // No sink node advice needs to be sent.
            //
            if (tran.isConceptualSinkNodeAdvRequired ())
            {
                //
                // The sink node needs to be informed about this tran even though it
                // does not require an advice.
                //
                tran.indicateSinkNodeAdvice ();
            }
    
            // When control node notifications were indicated, the tran moves to state 97 and they
            // are sent now, and the tran is not inserted into the tran cache on this branch.
            if (tran.isControlNodeNotificationsIndicated ())
            {
                //
                // Notify any interested control nodes.
                //
                tran.db.state = 97;
                tran.sendControlNodeNotifications ();
            }
            else
            {
                // Draft capture 2 ends in state 98 and any other value ends in 99; in both cases
                // the tran is then inserted into Config.tran_cache.
                if (tran.db.draft_capture == 2)
                {
                    tran.db.state = 98;
                }
                else
                {
                    tran.db.state = 99;
                }
                Config.tran_cache.insert (tran);
            }
        }

        //
        // Send the advice response to the source node.
        //
        sendToSourceNodeOrNotifyAuthorizer (tran, tran.getTranAdvRsp ());
    }   
    
    
    /**
     * Sets reversal response code "32", reason code "4004" and extended response code "4000" on
     * the tran, then flags a sink node reversal. Both callers set state 4 before calling this and
     * append the tran to sfwd_queue afterwards.
     */
    private void indicateAuthOverageAutoReversal 
    (
        Tran    tran
    ) 
        throws 
            Exception
    {
        //
        // Set the response code and reason codes for the auto-reversal.
        //
        tran.db.rsp_code_rev = "32";
        tran.db.msg_reason_code_rev = "4004";
        tran.db.extended_response_code_rev = "4000";         
        
        //
        // Indicate to the sink node that we are reversing this advice.
        //
        tran.indicateSinkNodeReversal ();
    }


    /**
     * After the base class has linked the original tran, this resets the auth profile in two
     * cases: when there is no original, or when the original's auth_reason is "3" and its
     * auth_type is "1". In those cases private field 6 supplies the profile if it is set, and
     * otherwise both parts become "0". In all other cases the profile is left as earlier steps set
     * it.
     */
    protected void initOriginalTranInfo
    (
        TranmgrMsg  msg, 
        Tran        tran
    ) 
        throws 
            Exception 
    {
        super.initOriginalTranInfo (msg, tran);
        Tran original_tran = tran.mem.getOriginalTran ();
        
        //
        // Without an original tran, or with an original tran carrying the
        // "3"/"1" authorization profile, take the profile from the message.
        //
        if 
        (
            original_tran == null 
            || 
            (
                original_tran.db.auth_reason.equals ("3") 
                && original_tran.db.auth_type.equals ("1")
            )
        )
        {
            if (msg.isPrivFieldSet (6))
            {
                tran.db.putAuthProfile (msg.getPrivField (6));
            }
            else
            {
                tran.db.auth_reason = "0";
                tran.db.auth_type = "0";
            }
        }
    }


    /**
     * Passes the message to the authorizer together with the authorizing tran proxy. processTran
     * calls this after all amounts and pre-auth totals are set and just before respond.
     */
    protected void postAdvice 
    (
        TranmgrMsg  msg, 
        Tran        tran
    ) 
        throws 
            Exception
    {
        tran.mem.authorizer.postAdvice (tran.getAuthorizingTranProxy (), msg);
    }


    /**
     * Supplies the advice-specific handler below, so declined or failed advices get the advice
     * response and advice reason codes.
     */
    protected EventHandlerRequestMessage.ProcessingExceptionHandler 
    getProcessingExceptionHandler ()
    {
        return new ProcessingExceptionHandler ();
    }
    
    
    /**
     * Supplies the handler below, which derives the sink node amounts for an advice, including the
     * sink impact amount.
     */
    protected EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler 
    newConvertCurrencyToSinkAmountsHandler ()
    {
        return new ConvertCurrencyToSinkAmountsHandler ();
    }
    
    
    /**
     * Supplies the handler below, which derives the source node amounts for an advice from the
     * message or from the tran amounts.
     */
    protected EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler 
    newConvertCurrencyFromSourceAmountsHandler ()
    {
        return new ConvertCurrencyFromSourceAmountsHandler ();
    }
    
    
    /**
     * Checks every tran in the chain before any amounts are summed. Each tran must have a
     * compatible type. No auth request of message type 256 or 257, and no reversal of 1024 or
     * 1025, may lack out_req_rsp. No tran may have message class 2. The first violation throws
     * XTmOverageAmountCalculationError naming that tran's tran_nr, and an empty chain passes.
     */
    protected void validateIncrementalChainComplete 
    (
        Tran        tran_advice,
        List<Tran>  tran_chain
    ) 
        throws 
            XTmOverageAmountCalculationError, 
            XTmAuthChainInvalid
    {
        Iterator<Tran> iter = tran_chain.iterator ();

        while (iter.hasNext ())
        {
            Tran tran_in_chain = iter.next ();

            validateTransactionType (tran_advice, tran_in_chain);

            // A null out_req_rsp is taken to mean the request has no response recorded yet; the
            // error text calls this still in flight.
            if 
            (
                (
                    tran_in_chain.db.msg_type == 256 
                    || 
                    tran_in_chain.db.msg_type == 257
                )
                && tran_in_chain.db.out_req_rsp == null
            )
            {
                throw new XTmOverageAmountCalculationError 
                (
                    tran_in_chain.db.tran_nr,
                    "An authorization request in the incremental authorization "
                    + "chain could not be included as it is currently still in "
                    + "flight"
                );
            }

            // Any tran of message class 2 in the chain stops the calculation, even when the other
            // checks pass.
            if (tran_in_chain.db.msg_class == 2)
            {
                throw new XTmOverageAmountCalculationError 
                (
                    tran_in_chain.db.tran_nr,
                    "Multiple completions are not supported"
                );
            }
            
            if 
            (
                (
                    tran_in_chain.db.msg_type == 1024
                    || 
                    tran_in_chain.db.msg_type == 1025
                )
                && tran_in_chain.db.out_req_rsp == null
            )
            {
                throw new XTmOverageAmountCalculationError 
                (
                    tran_in_chain.db.tran_nr,
                    "A reversal request in the incremental authorization chain "
                    + "could not be included as it is currently still in flight"
                );
            }
        }
    }
 

    /**
     * Single-tran counterpart of the chain check, used when the advice has no incremental chain.
     * The original must have a compatible type and, if it is a request of message type 256 or 257,
     * must already have out_req_rsp.
     */
    protected void validatePreviousTranComplete
    (
        Tran tran_advice, 
        Tran original_tran_for_advice
    ) 
        throws 
            XTmOverageAmountCalculationError
    {
        validateTransactionType (tran_advice, original_tran_for_advice);

        if 
        (
            (    
                original_tran_for_advice.db.msg_type == 256 
                ||
                original_tran_for_advice.db.msg_type == 257
            )
            && original_tran_for_advice.db.out_req_rsp == null
        )
        {
            throw new XTmOverageAmountCalculationError 
            (
                original_tran_for_advice.db.tran_nr,
                "An authorization request could not be included as it is currently "
                + "still in flight"
            );
        }
    }
    
    
    /**
     * Only trans of message class 1 or 4 are compared; trans of any other class pass whatever
     * their type. Equal tran_type codes pass, and differing codes pass only when both count as
     * debits under isDebitTranType. A credit chain tran against a debit advice therefore throws,
     * naming both types.
     */
    private void validateTransactionType
    (
        Tran    advice_tran, 
        Tran    tran
    ) 
        throws 
            XTmOverageAmountCalculationError
    {
        if
        (
            tran.db.msg_class == 1
            || tran.db.msg_class == 4
        )
        {
            if (! tran.db.tran_type.equals (advice_tran.db.tran_type))
            {
                // 
                // Intentionally allow for debits of different types.
                //
                if 
                (
                    ! isDebitTranType (tran) 
                    || ! isDebitTranType (advice_tran)
                )
                {
                    throw new XTmOverageAmountCalculationError 
                    (
                        tran.db.tran_nr,
                        "A transaction has been found with an incompatible "
                        + "transaction type ("
                        + tran.db.tran_type
                        + ") with that of the transaction advice ("
                        + advice_tran.db.tran_type
                        + ")"
                    );
                }
            }
        }
    }
    
    /**
     * A type counts as a debit if the library's isDebit accepts it or it is "50". "04" is excluded
     * even where the library would count it. This is the debit test used throughout this class,
     * including for the impact sign and the auto-reversal gate.
     */
    private boolean isDebitTranType
    (
        Tran tran
    )
    {
        return 
            (Iso8583.TranType.isDebit (tran.db.tran_type) || "50".equals (tran.db.tran_type))
            && ! tran.db.tran_type.equals ("04");
    }
    
    
    /**
     * A type counts as a credit if the library's isCredit accepts it or it is "51" or "53".
     * convertCurrencyFromSource uses this to keep impacts positive.
     */
    private boolean isCreditTranType
    (
        Tran tran
    ) 
    {
        return 
            Iso8583.TranType.isCredit (tran.db.tran_type)
            || "51".equals (tran.db.tran_type)
            || "53".equals (tran.db.tran_type);
    }   
    
    
    /**
     * Linear search for the first tran whose source node switch key equals the given key and whose
     * source_node equals the given node. If none matches, including in an empty chain, it throws
     * XTmAuthChainInvalid carrying both values. Both string arguments are the receivers of equals,
     * so they must be non-null.
     */
    private Tran retrieveOriginalTranFromTranChain 
    (
        List<Tran> tran_chain, 
        String          source_node_original_node,
        String          source_node_original_key
    )   
        throws 
            XTmAuthChainInvalid
    {
        Iterator<Tran> iter = tran_chain.iterator ();
        
        while (iter.hasNext ())
        {
            Tran tran = iter.next ();
            
            if 
            (
                (
                    source_node_original_key.equals 
                    (
                        tran.getSourceNodeSwitchKey ()
                    )
                )
                && 
                (
                    source_node_original_node.equals (tran.db.source_node)
                )                
            )
            {
                return tran;
            }
        }
        throw new XTmAuthChainInvalid 
        (
            source_node_original_node, 
            source_node_original_key
        );
    }


    /**
     * Sets amount_tran_pre_auth and fee_tran_pre_auth, the totals the pre-authorizations still
     * hold. It returns early unless the auto-reversal gate passes and an original tran exists. For
     * an incremental chain it sums the impact of each tran in the chain. Otherwise it takes the
     * original auth's final amount and net fee. When the sink converts currency, both totals are
     * then converted into sink node amounts.
     */
    protected void calculateTotalApprovedAmountAndFeesFromPreAuthorizations 
    (
        Tran    tran
    ) 
        throws 
            SQLException,
            Exception
    {
        if (! shouldAutoReverseAuthOverage (tran))
        {
            return;
        }

        Tran original_tran_for_tran_adv = tran.mem.getOriginalTran ();
        if (original_tran_for_tran_adv == null)
        {
            //
            // There is no original auth for this advice. There is no way that
            // we can calculate the reversal amount needed anyway.
            //
            return;
        }

        // The advice counts as incremental if it or its original carries the incremental-auth
        // indication. When only the original carries it, the indication is also written into the
        // advice's own structured data.
        boolean is_inc_auth = false;
        if (! tran.isIncAuthChainIndicated ())
        {
            if (! original_tran_for_tran_adv.isIncAuthChainIndicated ())
            {
                is_inc_auth = false;
            }
            else
            {
                is_inc_auth = true;

                //
                // Add the incremental_auth indication to the tran object.
                //
                StructuredData struct_data = null;
                // With no structured data yet a fresh StructuredData object is created; otherwise
                // the existing data is parsed so the indication is added to it.
                if (tran.db.structured_data_req == null)
                {
                    struct_data = new StructuredData ();
                }
                else
                {
                    struct_data = tran.db.getStructuredDataReqInstance ();
                }
                struct_data.setIncrementalAuth ();
                // The result is serialized back into structured_data_req, the field that
                // copyFieldsFromMsgToTran read private field 22 into.
                tran.db.structured_data_req = struct_data.toMsgString ();
            }
        }
        else
        {
            is_inc_auth = true;
        }

        try
        {
            if (is_inc_auth)
            {
                List<Tran> tran_chain = new ArrayList<Tran> ();
                // The chain comes back newest first, from the furthest later tran back through the
                // tran_nr_prev links. That order decides what the replacement-auth break below
                // skips.
                tran_chain = getReadOnlyTranChain (original_tran_for_tran_adv);

                //
                // The chain as it stands should not contain completions and
                // requests that are still in flight.
                //
                validateIncrementalChainComplete (tran, tran_chain);

                //
                // Sum the impact of the transactions in the chain.
                //
                double cur_amount_tran_final = 0.0;
                double cur_fee_tran_net = 0.0;

                // Walks the chain from newest to oldest and skips resubmitted advices. A
                // replacement auth that is itself marked incremental adds its own amounts and ends
                // the walk, so older entries are ignored. For example, the chain [incremental
                // 30.00, incremental replacement 100.00, original 50.00] sums to 130.00.
                Iterator<Tran> iter = tran_chain.iterator ();
                while (iter.hasNext ())
                {
                    Tran tran_in_chain = iter.next ();

                    if (tran_in_chain.isResubmittedAdvice ())
                    {
                        //
                        // Resubmitted advice messages are skipped.
                        //
                        continue;
                    }

                    //
                    // All transactions in the chain must use the currency of the advice,
                    // otherwise the overage cannot be calculated.
                    //
                    if 
                    (
                        ! tran_in_chain.db.currency_code_tran.equals 
                        (
                            tran.db.currency_code_tran
                        )
                    )
                    {
                        // On a currency mismatch both pre-auth totals are zeroed before the throw,
                        // so a partly summed total is never stored.
                        tran.db.amount_tran_pre_auth = 0.00;
                        tran.db.fee_tran_pre_auth = 0.00;
                        throw new XTmOverageAmountCalculationError 
                        (
                            tran.db.tran_nr,
                            "A transaction has been found with an incompatible "
                            + "currency code ("
                            + tran_in_chain.db.currency_code_tran
                            + ") with that of the transaction advice ("
                            + tran.db.currency_code_tran
                            + ")"
                        );
                    }

                    if (tran_in_chain.db.msg_class == 1)
                    {
                        //
                        // There are two types of authorizations that can be in an incremental auth/replacement auth
                        // chain:
                        //
                        // 1. Incremental authorization or
                        // 2. Replacement authorization.
                        //
                        // An incremental authorization amount is added to the cumulative amount up to that point.
                        // A replacement authorization replaces the effect of prior auths.
                        //
                        if (tran_in_chain.isReplacementAuthIndicated ())
                        {
                            if (tran_in_chain.isIncAuthChainIndicated ())
                            {
                                //
                                // Replacement auths in the chain override all previous auth amounts.
                                //
                                cur_amount_tran_final += tran_in_chain.db.amount_tran_final;
                                cur_fee_tran_net += tran_in_chain.db.fee_tran_net;
                                break;
                            }
                            else
                            {
                                // A non-incremental replacement is matched to the tran it refers
                                // to by source node and original key; if there is no match,
                                // XTmAuthChainInvalid leaves this method.
                                Tran original_tran = lookupOriginalTranInChain (tran_in_chain, tran_chain);

                                //
                                // A non-incremental replacement authorization can only be linked to a proper
                                // authorization.
                                //
                                if (original_tran.db.msg_class != 1)
                                {
                                    throw new XTmOverageAmountCalculationError 
                                    (
                                        tran_in_chain.db.tran_nr,
                                        "The non-incremental replacement authorization was linked to "
                                        + "a non-authorization message with tran_nr " 
                                        + original_tran.db.tran_nr + "."
                                    );
                                }

                                //
                                // A non-incremental replacement authorization can only be linked 
                                // to a proper authorization.
                                //
                                if (original_tran.isReplacementAuthIndicated ())
                                {
                                    throw new XTmOverageAmountCalculationError 
                                    (
                                        tran_in_chain.db.tran_nr,
                                        "The non-incremental replacement authorization was linked to "
                                        + "another replacement authorization with tran_nr " 
                                        + original_tran.db.tran_nr + "."
                                    );
                                }

                                //
                                // The net impact of a non-incremental replacement authorization 
                                // is the net difference in the final amounts. Likewise for the 
                                // fees.
                                //
                                double impact_of_amount_replacement = tran_in_chain.db.amount_tran_final
                                    - original_tran.db.amount_tran_final;
                                // Only the difference is added. For example, an original auth
                                // final of 50.00 replaced by 80.00 adds 30.00, and a replacement
                                // of 40.00 adds -10.00.
                                cur_amount_tran_final += impact_of_amount_replacement;

                                double impact_of_fee_replacement = tran_in_chain.db.fee_tran_net
                                    - original_tran.db.fee_tran_net;
                                cur_fee_tran_net += impact_of_fee_replacement;
                            }
                        }
                        else
                        {
                            //
                            // Incremental authorizations simply add to the amounts
                            // requested up to that point.
                            //
                            cur_amount_tran_final += tran_in_chain.db.amount_tran_final;
                            // A plain incremental auth adds its final amount and net fee in full;
                            // for example, auths of 50.00 and 20.00 give 70.00.
                            cur_fee_tran_net += tran_in_chain.db.fee_tran_net;
                        }
                    }

                    if (tran_in_chain.db.msg_class == 4)
                    {
                        // An incremental-marked reversal adds its final minus its approved amount,
                        // plus its whole net fee. For example, approved 40.00 and final 15.00 adds
                        // -25.00.
                        if (tran_in_chain.isIncAuthChainIndicated ())
                        {
                            //
                            // The impact of the reversal is the difference between its
                            // final and approved amounts.
                            //
                            double impact_of_reversal_amounts = tran_in_chain.db.amount_tran_final 
                                - tran_in_chain.db.amount_tran_approved;

                            cur_amount_tran_final += impact_of_reversal_amounts;
                            cur_fee_tran_net += tran_in_chain.db.fee_tran_net;
                        }
                        else
                        {
                            // Any other reversal is matched to its original. Only when that
                            // original is a class 1 auth does the reversal count, adding its final
                            // minus the original's final; for example, 60.00 reversed to 0.00 adds
                            // -60.00.
                            Tran original_tran = lookupOriginalTranInChain (tran_in_chain, tran_chain);

                            //
                            // Only the reversal of regular authorizations affects the cumulated amounts
                            // requested as part of an incremental auth chain. 
                            //
                            if (original_tran.db.msg_class == 1)
                            {
                                double impact_of_reversal_amounts = tran_in_chain.db.amount_tran_final 
                                    - original_tran.db.amount_tran_final;

                                cur_amount_tran_final += impact_of_reversal_amounts;
                                cur_fee_tran_net += tran_in_chain.db.fee_tran_net;
                            }
                        }
                    }
                }
                // The totals are stored only after the whole chain has been walked without an
                // exception.
                tran.db.amount_tran_pre_auth = cur_amount_tran_final;
                tran.db.fee_tran_pre_auth = cur_fee_tran_net;
            }
            else
            {
                // Single-original path: the original must use the advice's currency. Only a class
                // 1 original sets the totals, so any other original leaves them unchanged.
                if 
                (
                    ! 
                    (
                        original_tran_for_tran_adv.db.currency_code_tran.equals 
                        (
                            tran.db.currency_code_tran
                        )
                    )
                )
                {
                    throw new XTmOverageAmountCalculationError 
                    (
                        tran.db.tran_nr,
                        "A transaction has been found with an incompatible "
                        + "currency code ("
                        + original_tran_for_tran_adv.db.currency_code_tran 
                        + ") with that of the transaction advice ("
                        + tran.db.currency_code_tran 
                        + ")"
                    );
                }
                if (original_tran_for_tran_adv.db.msg_class == 1)
                {
                    validatePreviousTranComplete (tran, original_tran_for_tran_adv);
                    // The original auth's final amount and net fee become the pre-auth totals
                    // directly, with no chain to sum.
                    tran.db.amount_tran_pre_auth = original_tran_for_tran_adv.db.amount_tran_final;
                    tran.db.fee_tran_pre_auth = original_tran_for_tran_adv.db.fee_tran_net;
                }
            }

            if (tran.mem.sink_node.shouldConvertCurrency ())
            {
                // One rate from the advice currency to the sink node currency is fetched and
                // applied to both totals.
                double rate = Currency.getRate (tran.db.currency_code_tran, tran.db.sink_node_currency_code);
    
                // A zero total is stored as 0.00 without calling convert, and the fee below is
                // handled the same way.
                if (tran.db.amount_tran_pre_auth != 0.00)
                {
                    tran.db.sink_node_amount_tran_pre_auth = Currency.convert (tran.db.amount_tran_pre_auth, rate);
                }
                else
                {
                    tran.db.sink_node_amount_tran_pre_auth = 0.00;
                }
    
                if (tran.db.fee_tran_pre_auth != 0.00)
                {
                    tran.db.sink_node_fee_tran_pre_auth = Currency.convert (tran.db.fee_tran_pre_auth, rate);
                }
                else
                {
                    tran.db.sink_node_fee_tran_pre_auth = 0.00;
                }
            }
        }
        catch (XTmAuthorizationImpactUnknown ex)
        {
            //
            // The impact of the authorizations is unknown.
            //
            tran.db.amount_tran_pre_auth = 0.0;
            tran.db.fee_tran_pre_auth = 0.0;
            // Only XTmAuthorizationImpactUnknown is absorbed here: the event is recorded, both
            // totals are set to zero, and the later overage check sees those zeros. Any other
            // exception propagates.
            EventRecorder.recordEvent (ex);
        }
    }
    
    
    /**
     * Finds the tran that this one refers to. The node is source_node_original_node when it is set
     * and the tran's own source_node otherwise, and the key is always source_node_original_key.
     * For example, a reversal with no original node, from node N with key K, is matched to the
     * chain tran from N whose switch key is K.
     */
    private Tran lookupOriginalTranInChain 
    (
        Tran        tran_in_chain,
        List<Tran>  tran_chain
    ) 
        throws 
            XTmAuthChainInvalid
    {
        String source_node_name = null;
        if (tran_in_chain.db.source_node_original_node != null)
        {
            source_node_name = tran_in_chain.db.source_node_original_node;
        }
        else
        {
            source_node_name = tran_in_chain.db.source_node;
        }

        Tran original_tran = retrieveOriginalTranFromTranChain 
        (
            tran_chain, 
            source_node_name, 
            tran_in_chain.db.source_node_original_key
        );
        return original_tran;
    }
    
    
    /**
     * Builds the chain by starting at the furthest next tran from tran_nr and following
     * tran_nr_prev links back. The result runs from newest to oldest. Trans are read uncached and
     * read-only. Any exception during the walk is wrapped, with its cause attached, in
     * XTmAuthChainInvalid for the starting tran_nr.
     */
    protected List<Tran> getReadOnlyTranChain
    (
        Tran tran
    ) 
        throws 
            XTmAuthChainInvalid
    {
        long tran_nr = tran.db.tran_nr;
        List<Tran> tran_chain = new ArrayList<Tran> ();

        try
        {
            // If this lookup returns null, the loop never runs and an empty chain is returned.
            Tran current_tran = Config.tran_cache.getUncachedReadOnlyFurthestNextTran (tran_nr);

            long prev_tran_nr = -1;
            while (current_tran != null)
            {
                tran_chain.add (current_tran);
                prev_tran_nr = current_tran.db.tran_nr_prev;
    
                current_tran = null;
                // A tran_nr_prev of -1 marks the oldest tran and ends the walk. A lookup that
                // returns null also ends it.
                if (prev_tran_nr == -1)
                {
                    break;
                }
                current_tran = Config.tran_cache.getUncachedReadOnlyTran (prev_tran_nr);
            }
            return tran_chain;
        }
        catch (Exception ex)
        {
            XTmAuthChainInvalid exception = new XTmAuthChainInvalid (tran_nr);
            exception.initCause (ex);
            throw exception;
        }
    }
    

    /**
    * Processing exception handler for transaction advices.
    *
    */
    class ProcessingExceptionHandler
        extends EventHandlerAdvReqMessage.ProcessingExceptionHandler
    {
        /**
         * Declined or failed advices are answered with the advice response rather than a request
         * response.
         */
        protected TranmgrMsg getRspMsg (Tran tran) throws Exception
        {  
            return tran.getTranAdvRsp ();
        }

        
        /**
         * Fills msg_reason_code_adv only when it is null and keeps any existing value. A sink with
         * auth capability 2 that is set to be notified on full auths gets "1003"; every other case
         * gets "4001".
         */
        protected void setMsgReasonCodeForDeclinedReq 
        (
            Tran    tran
        ) 
            throws 
                Exception
        {
            if (tran.db.msg_reason_code_adv == null)
            {
                //
                // The reason code depends on whether the sink node has
                // been configured to be notified about full authorizations.
                //
                if 
                (
                    tran.mem.sink_node.getAuthCapability () == 2
                    && tran.mem.sink_node.shouldNotifyForFullAuth ()
                )
                {
                    tran.db.msg_reason_code_adv = "1003";
                }
                else
                {
                    tran.db.msg_reason_code_adv = "4001";            
                }
            }
        }
        
        
        protected void appendSinkNodeAdviceForDeclinedReq 
        (
            Tran    tran
        ) 
            throws 
                Exception
        {
            tran.db.stand_in = 1;

            tran.db.state = 5;
            
            tran.mem.sink_node.setAdvSysTrace (tran);
            //
            // Set the message reason code for the advice.
            //
            setMsgReasonCodeForDeclinedReq (tran);
            
            if (tran.shouldSendEarlyControlNodeNotifications ())
            {
                tran.sendEarlyControlNodeNotifications ();
            }
    
            tran.mem.sfwd_queue.append (tran);
        }        
    }


    /**
    * Derives the sink node amounts of a transaction advice.
    *
    */
    class ConvertCurrencyToSinkAmountsHandler
        extends EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler
    {
        /**
         * Used when the sink takes the source node amounts unchanged. Every source amount, rate
         * and date is copied. The impact is copied only when isConceptualSinkNodeAdvRequired holds
         * and is 0 otherwise.
         */
        protected void copyFromSourceAmounts
        (
            Tran tran
        ) 
            throws 
                Exception
        {
            tran.db.sink_node_conversion_rate = tran.db.source_node_conversion_rate;
            tran.db.sink_node_date_conversion = tran.db.source_node_date_conversion;
            tran.db.sink_node_amount_requested = tran.db.source_node_amount_requested;
            tran.db.sink_node_amount_approved = tran.db.source_node_amount_approved;
            tran.db.sink_node_amount_final = tran.db.source_node_amount_final;
            tran.db.sink_node_cash_requested = tran.db.source_node_cash_requested;
            tran.db.sink_node_cash_approved = tran.db.source_node_cash_approved;
            tran.db.sink_node_cash_final = tran.db.source_node_cash_final;
            tran.db.sink_node_fee_original = tran.db.source_node_fee_original;
            tran.db.sink_node_fee_net = tran.db.source_node_fee_net;
            tran.db.sink_node_fee_proc = tran.db.source_node_fee_proc;
            if (tran.isConceptualSinkNodeAdvRequired ())
            {
                tran.db.sink_node_amount_impact = tran.db.source_node_amount_impact;
            }
            else
            {
                //
                // There is no amount impact on the sink node iff it does not require a
                // transaction advice.
                //
                tran.db.sink_node_amount_impact = 0D;
            }
        }
        
            
        /**
         * Converts the source node amounts to the sink node currency with one rate from the source
         * Currency's getRate, which receives every amount. The stored sink conversion rate is not
         * that rate. It is a settlement rate: sink final over tran final, or sink requested over
         * tran requested when the sink final is zero. For example, a sink final of 90.00 against a
         * tran final of 100.00 stores a rate built from 0.9.
         */
        protected void convertUsingSourceAmounts
        (
            Tran tran
        ) 
            throws 
                Exception
        {
            //
            // Using source_node_amount_* and source_node_currency_code 
            // to create sink_node_amount_* in the currency based on the 
            // currency code of the sink node.
            // 
            Currency source_currency = new Currency (tran.db.source_node_currency_code);
            Currency sink_currency = new Currency (tran.db.sink_node_currency_code);
    
            double rate = source_currency.getRate 
            (
                sink_currency, 
                tran.db.source_node_amount_requested, 
                tran.db.source_node_amount_approved, 
                tran.db.source_node_amount_final, 
                tran.db.source_node_cash_requested, 
                tran.db.source_node_cash_approved, 
                tran.db.source_node_cash_final, 
                tran.db.source_node_fee_original, 
                tran.db.source_node_fee_net, 
                tran.db.source_node_fee_proc, 
                tran.db.source_node_amount_impact
            );
    
            tran.db.sink_node_date_conversion = tran.getConversionDate ();
            tran.db.sink_node_amount_requested = Currency.convert (tran.db.source_node_amount_requested, rate);
            tran.db.sink_node_amount_approved = Currency.convert (tran.db.source_node_amount_approved, rate);
            tran.db.sink_node_amount_final = Currency.convert (tran.db.source_node_amount_final, rate);
            tran.db.sink_node_cash_requested = Currency.convert (tran.db.source_node_cash_requested, rate);
            tran.db.sink_node_cash_approved = Currency.convert (tran.db.source_node_cash_approved, rate);
            tran.db.sink_node_cash_final = Currency.convert (tran.db.source_node_cash_final, rate);
            tran.db.sink_node_fee_original = Currency.convert (tran.db.source_node_fee_original, rate);
            tran.db.sink_node_fee_net = Currency.convert (tran.db.source_node_fee_net, rate);
            tran.db.sink_node_fee_proc = Currency.convert (tran.db.source_node_fee_proc, rate);
            // The other sink amounts are converted either way; only the impact depends on whether
            // the sink is conceptually advised.
            if (tran.isConceptualSinkNodeAdvRequired ())
            {
                tran.db.sink_node_amount_impact = 
                    Currency.convert (tran.db.source_node_amount_impact, rate);
            }
            else
            {
                //
                // There is no amount impact on the sink node iff it 
                // does not require a transaction advice.
                //
                tran.db.sink_node_amount_impact = 0D;
            }
            
            // If both the sink final and requested amounts are 0.00, the settlement rate stays
            // 0.00 and no division is made.
            double settlement_rate = 0.00;
            if (tran.db.sink_node_amount_final != 0.00)
            {
                settlement_rate = 
                    tran.db.sink_node_amount_final 
                    / tran.db.amount_tran_final;
            }
            else
            if (tran.db.sink_node_amount_requested != 0.00)
            {
                settlement_rate = 
                    tran.db.sink_node_amount_requested 
                    / tran.db.amount_tran_requested;
            }
            //
            // Store the settlement rate as the sink node conversion rate.
            //
            tran.db.sink_node_conversion_rate = Currency.getRate (settlement_rate);
        }
        
            
        /**
         * Converts the tran-currency amounts straight to the sink node currency. Unlike the
         * source-based path, the stored sink conversion rate is the same rate used for the
         * amounts, and the impact comes from amount_tran_impact.
         */
        protected void convertUsingTranAmounts
        (
            Tran tran
        ) 
            throws 
                Exception
        {
            //
            // Using amount_* and currency_code_tran 
            // to create sink_node_amount_* in the currency based on the 
            // currency code of the sink node.
            // 
            Currency tran_currency = new Currency (tran.db.currency_code_tran);
            Currency sink_currency = new Currency (tran.db.sink_node_currency_code);
    
            double rate = tran_currency.getRate 
            (
                sink_currency, 
                tran.db.amount_tran_requested, 
                tran.db.amount_tran_approved, 
                tran.db.amount_tran_final, 
                tran.db.amount_cash_requested, 
                tran.db.amount_cash_approved, 
                tran.db.amount_cash_final, 
                tran.db.fee_tran_original, 
                tran.db.fee_tran_net, 
                tran.db.fee_tran_proc, 
                tran.db.amount_tran_impact
            );
            // Currency.getRate turns the numeric rate into the stored sink_node_conversion_rate
            // value; the source-based path uses the same call for its settlement rate.
            tran.db.sink_node_conversion_rate = Currency.getRate (rate);
            tran.db.sink_node_date_conversion = tran.getConversionDate ();
            tran.db.sink_node_amount_requested = 
                Currency.convert (tran.db.amount_tran_requested, rate);
            tran.db.sink_node_amount_approved = 
                Currency.convert (tran.db.amount_tran_approved, rate);
            tran.db.sink_node_amount_final = 
                Currency.convert (tran.db.amount_tran_final, rate);
            tran.db.sink_node_cash_requested = 
                Currency.convert (tran.db.amount_cash_requested, rate);
            tran.db.sink_node_cash_approved = 
                Currency.convert (tran.db.amount_cash_approved, rate);
            tran.db.sink_node_cash_final = 
                Currency.convert (tran.db.amount_cash_final, rate);
            tran.db.sink_node_fee_original = 
                Currency.convert (tran.db.fee_tran_original, rate);
            tran.db.sink_node_fee_net = 
                Currency.convert (tran.db.fee_tran_net, rate);
            tran.db.sink_node_fee_proc = 
                Currency.convert (tran.db.fee_tran_proc, rate);
            if (tran.isConceptualSinkNodeAdvRequired ())
            {
                tran.db.sink_node_amount_impact = 
                    Currency.convert (tran.db.amount_tran_impact, rate);
            }
            else
            {
                //
                // There is no amount impact on the sink node iff it does not require a
                // transaction advice.
                //
                tran.db.sink_node_amount_impact = 0D;
            }
        }
    
    
        /**
         * Used when no conversion is needed. The sink node currency becomes the tran currency, the
         * conversion date becomes the local date, and the rate is the fixed string "61000000",
         * which the source copy also uses. The impact comes from source_node_amount_impact, set by
         * convertCurrencyFromSource.
         */
        protected void copyFromTranAmounts 
        (
            Tran tran
        ) 
            throws 
                Exception
        {
            //
            // Copy amount_* and currency_code_tran unchanged
            // into sink_node_amount_* and the sink node currency code.
            // 
            tran.db.sink_node_currency_code = tran.db.currency_code_tran;
            tran.db.sink_node_date_conversion = tran.db.date_local;
            tran.db.sink_node_conversion_rate = "61000000";
            tran.db.sink_node_amount_requested = tran.db.amount_tran_requested;
            tran.db.sink_node_amount_approved = tran.db.amount_tran_approved;
            tran.db.sink_node_amount_final = tran.db.amount_tran_final;
            tran.db.sink_node_cash_requested = tran.db.amount_cash_requested;
            tran.db.sink_node_cash_approved = tran.db.amount_cash_approved;
            tran.db.sink_node_cash_final = tran.db.amount_cash_final;
            tran.db.sink_node_fee_original = tran.db.fee_tran_original;
            tran.db.sink_node_fee_net = tran.db.fee_tran_net;
            tran.db.sink_node_fee_proc = tran.db.fee_tran_proc;
            if (tran.isConceptualSinkNodeAdvRequired ())
            {
                tran.db.sink_node_amount_impact = tran.db.source_node_amount_impact;
            }
            else
            {
                //
                // There is no amount impact on the sink node iff it does not require a
                // transaction advice.
                //
                tran.db.sink_node_amount_impact = 0D;
            }
        }     
    }


    /**
    * Derives the source node amounts of a transaction advice.
    *
    */
    class ConvertCurrencyFromSourceAmountsHandler
        extends EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler
    {
        /**
         * Converts the tran amounts into the currency that source_node.getCurrencyCode returns for
         * this tran, using a single rate. No impact is set here, because the
         * convertCurrencyFromSource override derives it afterwards from the final amounts.
         */
        protected void convertFromTranAmounts
        (
            Tran tran
        ) throws Exception
        {
            String currency_code_node = tran.mem.source_node.getCurrencyCode (tran);
    
            Currency tran_currency = new Currency (tran.db.currency_code_tran);
            Currency source_currency = new Currency (currency_code_node);
    
            double rate = tran_currency.getRate 
            (
                source_currency, 
                tran.db.amount_tran_requested, 
                tran.db.amount_tran_approved, 
                tran.db.amount_tran_final, 
                tran.db.amount_cash_requested, 
                tran.db.amount_cash_approved, 
                tran.db.amount_cash_final, 
                tran.db.fee_tran_original, 
                tran.db.fee_tran_net, 
                tran.db.fee_tran_proc
            );
    
            // The node's currency code is stored alongside the converted amounts, so later steps
            // read the source node amounts in that currency.
            tran.db.source_node_currency_code = currency_code_node;
            tran.db.source_node_conversion_rate = Currency.getRate (rate);
            tran.db.source_node_date_conversion = tran.getConversionDate ();
            tran.db.source_node_amount_requested = 
                Currency.convert (tran.db.amount_tran_requested, rate);
            tran.db.source_node_amount_approved = 
                Currency.convert (tran.db.amount_tran_approved, rate);
            tran.db.source_node_amount_final = 
                Currency.convert (tran.db.amount_tran_final, rate);
            tran.db.source_node_cash_requested = 
                Currency.convert (tran.db.amount_cash_requested, rate);
            tran.db.source_node_cash_approved = 
                Currency.convert (tran.db.amount_cash_approved, rate);
            tran.db.source_node_cash_final = 
                Currency.convert (tran.db.amount_cash_final, rate);
            tran.db.source_node_fee_original = 
                Currency.convert (tran.db.fee_tran_original, rate);
            tran.db.source_node_fee_net = 
                Currency.convert (tran.db.fee_tran_net, rate);
            tran.db.source_node_fee_proc = 
                Currency.convert (tran.db.fee_tran_proc, rate);
        }
        
        
        /**
         * Mirrors the sink copy: the source node currency, date and fixed rate string come from
         * the tran, and each amount is copied unchanged.
         */
        protected void copyFromTranAmounts
        (
            Tran tran
        ) 
            throws 
                Exception
        {
            tran.db.source_node_currency_code = tran.db.currency_code_tran;
            tran.db.source_node_conversion_rate = "61000000";
            tran.db.source_node_date_conversion = tran.db.date_local;
            tran.db.source_node_amount_requested = tran.db.amount_tran_requested;
            tran.db.source_node_amount_approved = tran.db.amount_tran_approved;
            tran.db.source_node_amount_final = tran.db.amount_tran_final;
            tran.db.source_node_cash_requested = tran.db.amount_cash_requested;
            tran.db.source_node_cash_approved = tran.db.amount_cash_approved;
            tran.db.source_node_cash_final = tran.db.amount_cash_final;
            tran.db.source_node_fee_original = tran.db.fee_tran_original;
            tran.db.source_node_fee_net = tran.db.fee_tran_net;
            tran.db.source_node_fee_proc = tran.db.fee_tran_proc;
        }
        
        
        /**
         * Takes the source node currency, rate and date from fields 50, 9 and 16, and the
         * requested amount from field 5. The other source amounts depend on the response code. A
         * decline zeroes the approved, final, cash and fee amounts. An approval sets final and
         * approved to the requested amount, sets the fees from fields 29 and 31, fills the cash
         * amounts for a cash advance or cash back, and then applies any replacement amounts.
         */
        protected void copyFromMessage
        (
            TranmgrMsg  msg, 
            Tran        tran
        ) 
            throws 
                Exception
        {
            tran.db.source_node_currency_code = msg.getField (50);
            tran.db.source_node_conversion_rate = msg.getField (9);
            tran.db.source_node_date_conversion = msg.getField (16);
            tran.db.source_node_amount_requested = msg.getFieldAsDouble (5);
            
            //
            // If the request was declined, clear the approved and final
            // amounts and the fees.
            //
            if 
            (
                tran.db.rsp_code_req_rsp != null 
                && ! Iso8583.RspCode.isApprove (tran.db.rsp_code_req_rsp)
            )
            {
                // source_node_fee_original and source_node_cash_requested are not touched on a
                // decline, unlike the net and processing fees.
                tran.db.source_node_amount_approved = 0.00;
                tran.db.source_node_amount_final = 0.00;
                tran.db.source_node_cash_approved = 0.00;
                tran.db.source_node_cash_final = 0.00;
                tran.db.source_node_fee_net = 0.00;
                tran.db.source_node_fee_proc = 0.00;
            }
            else
            {
                //
                // The request was approved.
                //
                tran.db.source_node_amount_final 
                    = tran.db.source_node_amount_requested;
                // The final amount is set before the approved amount because approved is copied
                // from final.
                tran.db.source_node_amount_approved 
                    = tran.db.source_node_amount_final;
                tran.db.source_node_fee_original 
                    = msg.getSignedAmount (29);
                tran.db.source_node_fee_net = tran.db.source_node_fee_original;
                tran.db.source_node_fee_proc = 
                    msg.getSignedAmount (31);           
                        
                if (tran.db.tran_type.equals ("01"))
                {
                    //
                    // For a cash advance, all amounts are actually cash amounts.
                    //
                    tran.db.source_node_cash_requested = 
                        tran.db.source_node_amount_requested;
                    tran.db.source_node_cash_final = 
                        tran.db.source_node_cash_requested;
                    tran.db.source_node_cash_approved = 
                        tran.db.source_node_cash_final;
                }
                else
                if (tran.isGoodsAndServicesWithCashBack ())
                {
                    // Cash back uses the type "40" additional amount in the source node currency,
                    // not the transaction currency used in copyFieldsFromMsgToTran.
                    tran.db.source_node_cash_requested = 
                        tran.mem.getAdditionalAmount (null, 
                            "40", 
                            tran.db.source_node_currency_code);
                    tran.db.source_node_cash_final = tran.db.source_node_cash_requested;
                    tran.db.source_node_cash_approved = tran.db.source_node_cash_final;
                }

                //
                // Replacement amounts override the final and approved amounts.
                //
                ReplacementAmounts replacement_amounts = msg.getReplacementAmounts ();
                // Replacement amounts here use the settlement amount, not the tran amount. For
                // example, requested 100.00 with a replacement settlement amount of 80.00 gives
                // final and approved 80.00, and for a cash advance the cash final and approved
                // amounts follow.
                if (replacement_amounts != null)
                {
                    tran.db.source_node_amount_final 
                        = replacement_amounts.getSettlementAmountAsDouble ();
                    tran.db.source_node_amount_approved 
                        = tran.db.source_node_amount_final;
                    
                    if (tran.db.tran_type.equals ("01"))
                    {
                        tran.db.source_node_cash_final = tran.db.source_node_amount_final;
                        tran.db.source_node_cash_approved = tran.db.source_node_amount_approved;
                    }
                }
            }
        }
    }
}
