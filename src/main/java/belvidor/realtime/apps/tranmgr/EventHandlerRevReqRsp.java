/*
 * Handles a response received for a reversal request. processTran copies the response fields onto
 * the transaction and, when the response code is a decline, restores the final amounts from the
 * original transaction. It then derives sink-node amounts, then source-node amounts, computes the
 * amount impacts against the original transaction, and finally posts and responds. The order
 * carries data forward: convertCurrencyToSource may copy the sink values written by
 * convertCurrencyFromSink, and updateAmountsUsingOriginalTran reads the final amounts that both
 * conversions produce. The nested ConvertCurrencyFromSinkAmountsHandler, created by
 * newConvertCurrencyFromSinkAmountsHandler, supplies the reversal-specific sink steps, which fall
 * back to the original transaction's approved sink amounts on a decline.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.List;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;

/**
 * Encapsulates the processing required upon the receipt of a reversal request response message sent in response to a previous
 * reversal request message: <br>
 * Process the message, update the tran in the cache, send to the source node.
 */
// package-private
class EventHandlerRevReqRsp extends EventHandlerReqRspMessage
{
    /**
     * The response code is copied by copyFieldsFromMsgToTran before the decline check below, so
     * that check sees the response just received. An XTmDeclineTran thrown by any step is recorded
     * and respond still runs, which skips the posting done in postAndRespond. Any other exception
     * propagates to the caller with the earlier steps' changes already applied to the transaction.
     */
    protected void processTran (TranmgrMsg msg, Tran tran) throws Exception
    {
        try
        {
            initTraceFlags (msg, tran);
            copyFieldsFromMsgToTran (msg, tran);
            completeTranInitialization (tran);
            // On a declined reversal the final amounts go back to the original transaction's
            // values before any currency conversion runs, so the sink amounts, the source amounts
            // and the impacts below are all derived from the restored figures.
            if (Iso8583.RspCode.isDecline (tran.db.rsp_code_req_rsp))
            {
                reverseFinalTranAmounts (tran);
            }
            updateReconEntityInfo (msg, tran);
            if (isSinkNodeUnavailableMsg(msg, tran))
            {
                handleSinkNodeUnavailableMsg(msg, tran);
            }
            // Sink amounts must be in place before the source conversion, because when the source
            // and sink currencies match convertCurrencyToSource copies the sink values directly
            // instead of converting.
            convertCurrencyFromSink (msg, tran);
            convertCurrencyToSource (tran);
            // Runs after both conversions because the impacts subtract the original transaction's
            // transaction, source and sink final amounts from the ones just computed.
            updateAmountsUsingOriginalTran (tran);
            postAndRespond (msg, tran);
        }
        catch (XTmDeclineTran e)
        {
            EventRecorder.recordEvent (e.getEventRecord ());
            respond (msg, tran);
        }
    }

    /**
     * Posting to the authorizer is skipped only when type_of_offline_auth_performed equals 2.
     * respond runs in every case, so the source node gets a reply whether or not posting happened;
     * postRequestResponse swallows its own failures, so a posting error does not prevent the
     * reply.
     */
    public void postAndRespond (TranmgrMsg msg, Tran tran) throws Exception
    {
        if (tran.mem.type_of_offline_auth_performed != 2)
        {
            postRequestResponse (msg, tran);
        }
        respond (msg, tran);
    }

    /**
     * Fields guarded by isFieldSet or isPrivFieldSet keep their current transaction value when the
     * response lacks them. The unguarded ones, such as the response code, additional response
     * data, authorizing institution and retention data, are always assigned from the message, so
     * an absent field replaces the stored value with whatever the getter returns for it.
     */
    protected void copyFieldsFromMsgToTran (TranmgrMsg msg, Tran tran) throws Exception
    {
        tran.db.updateProcessingCodeReceivedInResponse (msg.getField (Iso8583.F_3_PROCESSING_CODE));
        if (msg.isFieldSet (Iso8583.F_30_AMOUNT_TRAN_FEE))
        {
            tran.db.fee_tran_proc = msg.getSignedAmount (Iso8583.F_30_AMOUNT_TRAN_FEE);
        }
        if (msg.isFieldSet (Iso8583.F_38_AUTH_ID_RSP))
        {
            tran.db.auth_id_rsp = msg.getField (Iso8583.F_38_AUTH_ID_RSP);
        }
        tran.db.rsp_code_req_rsp = msg.getField (Iso8583.F_39_RSP_CODE_REQ_RSP);
        tran.populateCardAcceptorNameLocationFromResponse (msg);
        // both rsp_code_req_rsp and rsp_code_rev are set to the received response code
        tran.db.rsp_code_rev = tran.db.rsp_code_req_rsp;
        tran.db.additional_rsp_data = msg.getField (Iso8583.F_44_ADDITIONAL_RSP_DATA);
        tran.mem.additional_amounts = msg.getAdditionalAmounts ();
        // Host balances are taken from the additional amounts assigned on the previous line, so
        // this step must stay after that assignment.
        if (tran.shouldStoreHostBalances())
        {
            tran.setHostBalances(tran.mem.additional_amounts);
        }
        tran.db.authorizing_inst = msg.getField (Iso8583.F_58_AUTHORIZING_INST_ID_CODE);
        if (msg.isFieldSet (Iso8583.F_59_SINK_NODE_ECHO_DATA))
        {
            tran.db.sink_node_echo_data = msg.getField (Iso8583.F_59_SINK_NODE_ECHO_DATA);
        }
        if (msg.isFieldSet (Iso8583.F_102_ACCOUNT_ID_1))
        {
            tran.db.account_id_1 = msg.getField (Iso8583.F_102_ACCOUNT_ID_1);
        }
        if (msg.isFieldSet (Iso8583.F_103_ACCOUNT_ID_2))
        {
            tran.db.account_id_2 = msg.getField (Iso8583.F_103_ACCOUNT_ID_2);
        }
        tran.db.updateAuthProfileReceivedInResponse (msg.getPrivField (Iso8583.PF_6_AUTH_PROFILE));
        tran.db.sink_node_retention_data = msg.getPrivField (Iso8583.PF_8_SINK_NODE_RETENTION_DATA);
        tran.mem.sink_node_additional_data = msg.getPrivField (Iso8583.PF_9_SINK_NODE_ADDITIONAL_DATA);
        if (msg.isPrivFieldSet (Iso8583.PF_16_ADDRESS_VERIFICATION_RESULT))
        {
            tran.db.address_verification_result = msg.getPrivField (Iso8583.PF_16_ADDRESS_VERIFICATION_RESULT);
        }
        tran.mem.cardholder_info = msg.getPrivField (Iso8583.PF_17_CARDHOLDER_INFORMATION);
        if (msg.isPrivFieldSet (Iso8583.PF_20_ORIGINAL_DATE_AUTH_SETTLE_RESPONSE))
        {
            tran.db.orig_auth_date_settle_rsp = msg.getPrivField (Iso8583.PF_20_ORIGINAL_DATE_AUTH_SETTLE_RESPONSE);
        }
        tran.db.structured_data_rsp = msg.getPrivField (Iso8583.PF_22_STRUCTURED_DATA_RSP);;
        tran.db.secure_3d_result = msg.getPrivField(Iso8583.PF_30_3D_SECURE_RESULT);
        tran.db.issuer_network_id = msg.getPrivField(Iso8583.PF_31_ISSUER_NETWORK_ID);
        if (msg.isPrivFieldSet (Iso8583.PF_27_CARD_VERIFICATION_RESULT))
        {
            tran.db.card_verification_result = msg.getPrivField (Iso8583.PF_27_CARD_VERIFICATION_RESULT);
        }
        if (msg.isPrivFieldSet(Iso8583.PF_33_EXTENDED_TRAN_TYPE))
        {
            tran.db.extended_tran_type = msg.getPrivField(Iso8583.PF_33_EXTENDED_TRAN_TYPE);
        }
        tran.db.extended_response_code_req_rsp = msg.getPrivField (Iso8583.PF_37_EXTENDED_RESPONSE_CODE);
        // extended_rsp_code_req_rsp and extended_rsp_code_rev get the same value
        tran.db.extended_response_code_rev = tran.db.extended_response_code_req_rsp;
        if ( msg.isPrivFieldSet (Iso8583.PF_25_SMART_CARD_ICC_RELATED_AND_SUPPORTING_DATA) )
        {
            tran.setResponseIccData( msg.getPrivField (Iso8583.PF_25_SMART_CARD_ICC_RELATED_AND_SUPPORTING_DATA) );
        }

        // A correlation id already on the transaction is kept. The response's value, passed
        // through getNonEmptyData, is used only to fill a null one.
        if (msg.isPrivFieldSet (Iso8583.PF_58_CORRELATION_ID) && tran.db.correlation_id==null)
        {
            tran.db.correlation_id = getNonEmptyData(msg.getPrivField (Iso8583.PF_58_CORRELATION_ID));
        }

        // For goods-and-services-with-cash-back transactions, the final cash amount is taken from
        // the additional amount keyed by "40" in the transaction currency, and only when the
        // response carries such an amount.
        if (tran.isGoodsAndServicesWithCashBack () && tran.mem.containsAdditionalAmount (null, "40",tran.db.currency_code_tran))
        {
            tran.db.amount_cash_final = tran.mem.getAdditionalAmount (null, "40", tran.db.currency_code_tran);
        }
        // Replacement Amounts (Field 95)
        ReplacementAmounts replacement_amounts = msg.getReplacementAmounts ();
        // Without field 95, the final transaction amount and net fee keep their previous values.
        // With it, the net fee is the replacement fee minus the original fee: for example, a
        // replacement fee of 1.50 with an original fee of 2.00 gives fee_tran_net -0.50.
        if (replacement_amounts != null)
        {
            tran.db.amount_tran_final = replacement_amounts.getTranAmountAsDouble ();
            tran.db.fee_tran_net = replacement_amounts.getTranFeeAsDouble () - tran.db.fee_tran_original;
        }
        // This runs last, so for tran type "01" it overrides any cash amount taken from the
        // additional amounts above.
        if (tran.db.tran_type.equals ("01"))
        {
            // ensures cash_final is in synch with amount_tran_final
            tran.db.amount_cash_final = tran.db.amount_tran_final;
        }
    }

    /**
     * When the reversal has been declined, the final transaction amounts are restored from the original transaction and the
     * net fee is cleared.
     * 
     * @param tran The transaction for which finance information must be reversed.
     */
    protected void reverseFinalTranAmounts (Tran tran)
    {
        Tran original_tran = tran.mem.getOriginalTran ();
        // Without an original transaction there is nothing to restore, and the amounts received in
        // the response are left in place.
        if (original_tran == null)
        {
            return;
        }
        tran.db.amount_tran_final = original_tran.db.amount_tran_final;
        tran.db.amount_cash_final = original_tran.db.amount_cash_final;
        tran.db.fee_tran_net = 0.0;
    }

    /**
     * When the reversal has been declined, the approved sink node amounts are restored from the original transaction and the
     * sink node net fee is cleared.
     * 
     * @param tran The transaction for which finance information must be reversed.
     */
    protected void reverseFinalSinkAmounts (Tran tran)
    {
        // Called from the nested handler's copyFromMessage on a decline, in place of reading sink
        // amounts from the message. Only the approved amounts and the net fee change; the
        // requested amounts, rate and currency code keep their existing values.
        Tran original_tran = tran.mem.getOriginalTran ();
        if (original_tran == null)
        {
            return;
        }
        tran.db.sink_node_amount_approved = original_tran.db.sink_node_amount_approved;
        tran.db.sink_node_cash_approved = original_tran.db.sink_node_cash_approved;
        tran.db.sink_node_fee_net = 0.0;
    }

    protected boolean isValidResponse (Node node, TranmgrMsg msg, Tran tran) throws Exception
    {
        return super.isValidResponse (node, msg, tran, 1, 1024);
    }

    protected EventHandlerResponseMessage.ConvertCurrencyFromSinkAmountsHandler newConvertCurrencyFromSinkAmountsHandler ()
    {
        // Supplies the reversal-specific sink handler below in place of the base one, so a
        // declined response restores the original sink amounts rather than reading settlement
        // fields.
        return new ConvertCurrencyFromSinkAmountsHandler ();
    }

    /**
     * Without an original transaction the impact fields are not touched at all and keep whatever
     * values they already had.
     */
    private void updateAmountsUsingOriginalTran (Tran tran)
    {
        Tran original_tran = tran.mem.getOriginalTran ();
        if (original_tran == null)
        {
            return;
        }
        // Impacts are zeroed first, so an original whose msg_class is not 2, or a tran type
        // matched by neither branch, leaves all three at zero.
        tran.db.amount_tran_impact = 0.0;
        tran.db.source_node_amount_impact = 0.0;
        tran.db.sink_node_amount_impact = 0.0;
        if (original_tran.db.msg_class == 2)
        // only the original transaction class can indicate type of financial transaction
        {
            // Credit types and "51"/"53" take the new final minus the original final; debit types
            // and "50", except "04", take the negated difference. Example: with an original final
            // of 100.00 and a new final of 30.00, a debit gets amount_tran_impact = 0 - (30 - 100)
            // = 70.00, while a credit gets 30 - 100 = -70.00.
            if (Iso8583.TranType.isCredit (tran.db.tran_type) || "51".equals (tran.db.tran_type) || "53".equals (tran.db.tran_type))
            {
                tran.db.amount_tran_impact = tran.db.amount_tran_final - original_tran.db.amount_tran_final;
                tran.db.source_node_amount_impact = tran.db.source_node_amount_final - original_tran.db.source_node_amount_final;
                tran.db.sink_node_amount_impact = tran.db.sink_node_amount_final - original_tran.db.sink_node_amount_final;
            }
            else if ((Iso8583.TranType.isDebit (tran.db.tran_type) || "50".equals (tran.db.tran_type)) && !tran.db.tran_type.equals ("04"))
            {
                tran.db.amount_tran_impact -= tran.db.amount_tran_final - original_tran.db.amount_tran_final;
                tran.db.source_node_amount_impact -= tran.db.source_node_amount_final - original_tran.db.source_node_amount_final;
                tran.db.sink_node_amount_impact -= tran.db.sink_node_amount_final - original_tran.db.sink_node_amount_final;
            }
        }
    }

    /**
     * With no source currency, no source amounts are produced. On a currency match, the sink rate
     * and values are copied so both sides agree exactly. Otherwise, the transaction-currency
     * amounts are converted with the source rate string already stored on the transaction, which
     * is turned into a number by Currency.getRate.
     */
    protected void convertCurrencyToSource (Tran tran) throws Exception
    {
        if (tran.db.source_node_currency_code == null)
        {
            return;
        }
        if (tran.db.source_node_currency_code.equals (tran.db.sink_node_currency_code) == true)
        {
            tran.db.source_node_conversion_rate = tran.db.sink_node_conversion_rate;
            tran.db.source_node_amount_final = tran.db.sink_node_amount_final;
            tran.db.source_node_cash_final = tran.db.sink_node_cash_final;
            tran.db.source_node_fee_net = tran.db.sink_node_fee_net;
            tran.db.source_node_fee_proc = tran.db.sink_node_fee_proc;
        }
        else
        {
            double rate = belvidor.realtime.sdk.currency.Currency.getRate (tran.db.source_node_conversion_rate);
            tran.db.source_node_amount_final = belvidor.realtime.sdk.currency.Currency.convert (tran.db.amount_tran_final, rate);
            tran.db.source_node_cash_final = belvidor.realtime.sdk.currency.Currency.convert (tran.db.amount_cash_final, rate);
            tran.db.source_node_fee_net = belvidor.realtime.sdk.currency.Currency.convert (tran.db.fee_tran_net, rate);
            tran.db.source_node_fee_proc = belvidor.realtime.sdk.currency.Currency.convert (tran.db.fee_tran_proc, rate);
        }
    }
    
    protected void performOfflineAuthorization (TranmgrMsg msg, Tran tran) throws Exception
    {
        tran.mem.authorizer.authorizeRequestOffline (tran.getAuthorizingTranProxy (), msg, true);
    }
    
    
    // a decline raised while posting is recorded and reversed
    protected void postRequestResponse (TranmgrMsg msg, Tran tran) throws Exception
    {
        // Every Throwable from posting is recorded and swallowed, so respond in postAndRespond
        // still runs. Only an XTmDeclineTran additionally has reverseDecline called on it.
        try
        {
            tran.mem.authorizer.postRequestResponse (tran.getAuthorizingTranProxy (), msg);
        }
        catch (Throwable e)
        {
            EventRecorder.recordEvent (e);
            if (e instanceof XTmDeclineTran)
            {
                XTmDeclineTran xe = (XTmDeclineTran)e;
                xe.reverseDecline();
            }
        }
    }   
    
    /**
     * Sets the transaction state before replying. The state is 97 when control nodes must be told
     * of the reversal, 98 when the original transaction has draft_capture 2 and msg_class 2, and
     * 99 otherwise. Only the 98 and 99 paths update the transaction cache here; the control-node
     * path sends notifications instead. The reply to the source node goes out on every path.
     */
    protected void respond (TranmgrMsg msg, Tran tran) throws Exception
    {
        // trace as reversal response (0x410)
        tran.setTraceMsgTypeSource ( 1040 );
        tran.initCardAndAddressVerificationResults();
        
        Tran original_tran = tran.mem.getOriginalTran ();
        // A null list means no control node is to be notified. Any non-null list, even an empty
        // one, takes the notification path.
        List<SinkNode> control_nodes =  tran.getControlNodesToBeNotifiedOfReversal(original_tran);
        if (control_nodes != null)
        {
            // we will not initiate reversal
            tran.indicateControlNodeNotifications (control_nodes);
            // The reversal response code and the reason code "1003" are set only on the
            // control-node path; the other paths keep their values from copyFieldsFromMsgToTran.
            tran.db.rsp_code_rev = tran.db.rsp_code_req_rsp;
            tran.db.msg_reason_code_rev = "1003";
            // change transaction state
            tran.db.state = 97;
            tran.sendControlNodeNotifications ();
        }
        else
        {
            if (original_tran != null && original_tran.db.draft_capture == 2 && original_tran.db.msg_class == 2) // force next draft capture
            {
                tran.db.state = 98;
            }
            else
            {
                tran.db.state = 99;
            }
            // update tran cache
            Config.tran_cache.update (tran);
        }
        // send reversal response to source node
        sendToSourceNodeOrNotifyAuthorizer (tran, tran.getRevReqRsp ());
    }

    /**
     * Overrides the inherited sink-currency steps for reversal responses. copyFromMessage reads
     * settlement amounts from the message, or restores them on a decline. convertFromTranAmounts
     * derives them from the transaction amounts with the stored sink rate. copyFromTranAmounts
     * mirrors the transaction amounts one for one.
     */
    class ConvertCurrencyFromSinkAmountsHandler extends EventHandlerResponseMessage.ConvertCurrencyFromSinkAmountsHandler
    {
        ConvertCurrencyFromSinkAmountsHandler () { super(); }

        protected void convertFromTranAmounts (Tran tran) throws Exception
        {
            // Converts with the sink rate string already on the transaction. All four final values
            // use the same rate; the requested and approved sink amounts are not changed.
            double rate = belvidor.realtime.sdk.currency.Currency.getRate (tran.db.sink_node_conversion_rate);
            tran.db.sink_node_amount_final = belvidor.realtime.sdk.currency.Currency.convert (tran.db.amount_tran_final, rate);
            tran.db.sink_node_cash_final = belvidor.realtime.sdk.currency.Currency.convert (tran.db.amount_cash_final, rate);
            tran.db.sink_node_fee_net = belvidor.realtime.sdk.currency.Currency.convert (tran.db.fee_tran_net, rate);
            tran.db.sink_node_fee_proc = belvidor.realtime.sdk.currency.Currency.convert (tran.db.fee_tran_proc, rate);
        }

        protected void copyFromMessage (TranmgrMsg msg, Tran tran) throws Exception
        {
            // On a declined response, the sink amounts come from the original transaction and
            // nothing more is read from the message, so this response's settlement amounts, rate
            // and currency are ignored.
            if (tran.db.rsp_code_req_rsp != null && Iso8583.RspCode.isDecline(tran.db.rsp_code_req_rsp))
            {
                reverseFinalSinkAmounts(tran);
                return;
            }
            
            tran.db.sink_node_amount_requested = msg.getFieldAsDouble (Iso8583.F_5_AMOUNT_SETTLE_REQUESTED);
            if (tran.db.tran_type.equals ("01"))
            {
                tran.db.sink_node_cash_requested = tran.db.sink_node_amount_requested;
            }
            tran.db.sink_node_conversion_rate = msg.getField (Iso8583.F_9_CONVERSION_RATE_SETTLE);
            tran.db.sink_node_date_conversion = msg.getField (Iso8583.F_16_DATE_CONVERSION);
            tran.db.sink_node_fee_proc = msg.getSignedAmount (Iso8583.F_31_AMOUNT_SETTLE_FEE);
            tran.db.sink_node_currency_code = msg.getField (Iso8583.F_50_CURRENCY_CODE_SETTLE);
            // Additional amounts are reassigned from the same message, so the cash-back lookup
            // below, which uses the sink currency, reads this message's list.
            tran.mem.additional_amounts = msg.getAdditionalAmounts ();
            // The cash-back lookup uses the sink currency, and only when a sink currency code was
            // received.
            if (tran.isGoodsAndServicesWithCashBack () && tran.db.sink_node_currency_code != null)
            {
                tran.db.sink_node_cash_final = tran.mem.getAdditionalAmount (null, "40", tran.db.sink_node_currency_code);
            }
            // Replacement Amounts (Field 95)
            ReplacementAmounts replacement_amounts = msg.getReplacementAmounts ();
            // With field 95, the sink final amount and net fee follow the settlement replacement
            // values: for example, a settlement fee of 1.20 with a sink original fee of 1.00 gives
            // sink_node_fee_net 0.20. Without it, both sink final amounts are zeroed and the net
            // fee keeps its previous value.
            if (replacement_amounts != null)
            {
                tran.db.sink_node_amount_final = replacement_amounts.getSettlementAmountAsDouble ();
                if (tran.db.tran_type.equals ("01"))
                {
                    tran.db.sink_node_cash_final = tran.db.sink_node_amount_final;
                }
                double sink_fee_final = replacement_amounts.getSettlementFeeAsDouble ();
                tran.db.sink_node_fee_net = sink_fee_final - tran.db.sink_node_fee_original;
            }
            else
            {
                tran.db.sink_node_amount_final = 0.0;
                tran.db.sink_node_cash_final = 0.0;
            }
        }

        /**
         * Every sink amount, fee, currency code and date is set equal to its transaction
         * counterpart, and the rate is set to the fixed string "61000000".
         */
        protected void copyFromTranAmounts (Tran tran) throws Exception
        {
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
        }
    }
}
