/*
 * Handles a reversal request whose sink node did not answer in time. processTran clears the trace
 * flags, updates recon entity info for both nodes and runs the timeout authorization. It then
 * derives sink amounts and then source amounts, computes impacts against the original transaction,
 * and responds to the source node. No response message exists, so the sink amounts come from the
 * transaction amounts rather than from settlement fields. The step order matters because source
 * conversion may copy the sink values, and the impact calculation reads the final amounts of both
 * conversions.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.List;

import belvidor.realtime.sdk.message.bitmap.Iso8583;

/**
 * Encapsulates the processing required to handle a reversal timeout: <br>
 * Process the timeout, authorize it, update the tran in the cache, send to the source node.
 */
// package-private
class EventHandlerRevReqTimeout extends EventHandlerTimeout
{
    /**
     * Exceptions propagate to processTimeout in the base class, which records them. A failure
     * part-way leaves the earlier steps' changes on the transaction and skips respond, so the
     * source node gets no reply from this handler.
     */
    protected void processTran (Tran tran) throws Exception
    {
        initTraceFlags (tran);
        updateReconEntityInfo (tran);
        performTimeoutAuthorization (tran);
        convertCurrencyFromSink (tran);
        convertCurrencyToSource (tran);
        updateAmountsUsingOriginalTran (tran); // secondary amounts
        respond (tran);  // respond to source node
    }

    protected void performTimeoutAuthorization (Tran tran) throws Exception
    {
        // The card expiry check runs before the authorizer, and only when tran.mem.acq_card is set
        // and its shouldCheckCardExpiryDateOfflineStandin returns true.
        if (tran.mem.acq_card != null && tran.mem.acq_card.shouldCheckCardExpiryDateOfflineStandin())
        {
            CardParms.checkCardExpiry(tran);
        }
        tran.mem.authorizer.authorizeRequestTimeout (tran.getAuthorizingTranProxy ()); // auth strategy module
    }

    protected void updateReconEntityInfo (Tran tran) throws Exception
    {
        // The source node receives the stored request message, while the sink node receives null
        // because no response arrived.
        tran.mem.source_node.updateReconEntityInfo (tran, tran.msg);
        tran.mem.sink_node.updateReconEntityInfo (tran, null);
    }

    /**
     * Uses the same state rules as the reversal-response handler: 97 when there are control nodes
     * to notify, 98 when the original transaction has draft_capture 2 and msg_class 2, and 99
     * otherwise. Unlike that handler, no reason code is set on the control-node path. The cache is
     * updated only on the 98 and 99 paths.
     */
    protected void respond (Tran tran) throws Exception
    {
        // trace as reversal response (0x410)
        tran.setTraceMsgTypeSource ( 1040 );
        tran.initCardAndAddressVerificationResults();
        Tran original_tran = tran.mem.getOriginalTran ();
        List<SinkNode> control_nodes = tran.getControlNodesToBeNotifiedOfReversal(original_tran);
        if (control_nodes != null) 
        {
            // we will not initiate reversal
            tran.indicateControlNodeNotifications (control_nodes);
            tran.db.rsp_code_rev = tran.db.rsp_code_req_rsp;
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
        sendToSourceNodeOrNotifyAuthorizer(tran, tran.getRevReqRsp ());
    }

    /**
     * Follows the same rule as the response handler: nothing happens with no source currency, the
     * sink values are copied on a currency match, and otherwise the transaction amounts are
     * converted with the stored source rate.
     */
    protected void convertCurrencyToSource (Tran tran) throws Exception
    {
        if (tran.db.source_node_currency_code == null)
        {
            return;
        }
        if (tran.db.source_node_currency_code.equals (tran.db.sink_node_currency_code))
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

    /**
     * Impact rules match the response handler. For example, with an original final of 50.00 and a
     * current final of 0.00, a credit gets amount_tran_impact -50.00 and a debit gets +50.00.
     * Without an original transaction the impact fields are left untouched.
     */
    private void updateAmountsUsingOriginalTran (Tran tran)
    {
        Tran original_tran = tran.mem.getOriginalTran ();
        if (original_tran == null)
        {
            return;
        }
        tran.db.amount_tran_impact = 0.0;
        tran.db.source_node_amount_impact = 0.0;
        tran.db.sink_node_amount_impact = 0.0;
        if (original_tran.db.msg_class == 2)
        // only the original transaction class can indicate type of financial transaction
        {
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

    protected void convertCurrencyFromSink (Tran tran) throws Exception
    {
        // A new handler is built on each call; it keeps no state of its own, and every value it
        // reads and writes is on the transaction.
        ConvertCurrencyFromSinkAmountsHandler handler = new ConvertCurrencyFromSinkAmountsHandler ();
        handler.convertCurrency (tran);
    }

    /**
     * This handler has no message to copy from, so convertCurrency only chooses between mirroring
     * and converting the transaction amounts, based on the sink node's shouldConvertCurrency.
     */
    class ConvertCurrencyFromSinkAmountsHandler
    {
        public void convertCurrency (Tran tran) throws Exception
        {
            if (!tran.mem.sink_node.shouldConvertCurrency ())
            {
                copyFromTranAmounts (tran);
            }
            else
            // sink node is in a different currency
            {
                convertFromTranAmounts (tran);
            }
        }

        protected void convertFromTranAmounts (Tran tran) throws Exception
        {
            // Only the four final values are recomputed. The requested and approved sink amounts,
            // the sink currency code and the date keep their existing values, and the rate comes
            // from the sink_node_conversion_rate already on the transaction.
            double rate = belvidor.realtime.sdk.currency.Currency.getRate (tran.db.sink_node_conversion_rate);
            tran.db.sink_node_amount_final = belvidor.realtime.sdk.currency.Currency.convert (tran.db.amount_tran_final, rate);
            tran.db.sink_node_cash_final = belvidor.realtime.sdk.currency.Currency.convert (tran.db.amount_cash_final, rate);
            tran.db.sink_node_fee_net = belvidor.realtime.sdk.currency.Currency.convert (tran.db.fee_tran_net, rate);
            tran.db.sink_node_fee_proc = belvidor.realtime.sdk.currency.Currency.convert (tran.db.fee_tran_proc, rate);
        }

        /**
         * Used when the sink node does not convert currency. Every sink field, including
         * sink_node_fee_original, copies its transaction counterpart one to one, and the rate is
         * set to the fixed string "61000000".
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
