/*
 * Processes a sink node's response to an authorization advice. After trace flags are set, a
 * sink-unavailable response goes to its own handler and stops there. For an approved response, the
 * handler copies fields, converts currency, updates reconciliation data and lets the authorizer
 * post-process before it sets the state. A declined response is handled separately, and both of
 * these paths end with a processed notification. The nested handler fills the sink-node amounts
 * either from message fields or by mirroring the transaction's own amounts.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;

class EventHandlerAuthAdvRsp extends EventHandlerAdvRspMessage {

    @Override
    protected void processTran(final TranmgrMsg msg, final Tran tran) throws Exception {
        initTraceFlags(msg, tran);
        // This check runs before the approval test, and its early return also skips the processed
        // notification at the end.
        if (isSinkNodeUnavailableMsg(msg, tran)) {
            handleSinkNodeUnavailableMsg(msg, tran);
            return;
        }
        if (isApprovedTransaction(msg, tran)) {
            copyFieldsFromMsgToTran(msg, tran);
            completeTranInitialization(tran);
            convertCurrencyFromSink(msg, tran);
            updateReconEntityInfo(msg, tran);
            authorizerPostAdviceResponse(msg, tran);
            moveTranIntoNextState(msg, tran);
            handleApprovedAdvice(msg, tran);
        } else {
            handleDeclinedAdvice(msg, tran);
        }
        // This is reached for approved and declined responses, but never for a sink-unavailable
        // one.
        notifyAdviceResponseProcessed(msg, tran);
    }

    @Override
    protected void handleTranNotFound(final String switch_key, final Node node, final TranmgrMsg msg)
            throws Exception {
        // Do nothing - unmatched responses are ignored
    }

    protected void copyFieldsFromMsgToTran(final TranmgrMsg msg, final Tran tran) throws Exception {
        // Echo data is kept unless field 59 is present, but retention data on the next line is
        // assigned with no presence check.
        if (msg.isFieldSet(59)) {
            tran.db.sink_node_echo_data = msg.getField(59);
        }
        tran.db.sink_node_retention_data = msg.getPrivField(8);
        if (msg.isPrivFieldSet(20)) {
            tran.db.orig_auth_date_settle_rsp = msg.getPrivField(20);
        }
        // An existing correlation id is never replaced, so a value already held wins over the one
        // in the response.
        if (msg.isPrivFieldSet(58) && tran.db.correlation_id == null) {
            tran.db.correlation_id = getNonEmptyData(msg.getPrivField(58));
        }
    }

    @Override
    protected boolean isValidResponse(final Node node, final TranmgrMsg msg, final Tran tran) throws Exception {
        // Delegates to the base validation with the extra arguments 5 and 288.
        return super.isValidResponse(node, msg, tran, 5, 288);
    }

    @Override
    protected EventHandlerResponseMessage.ConvertCurrencyFromSinkAmountsHandler newConvertCurrencyFromSinkAmountsHandler() {
        return new ConvertCurrencyFromSinkAmountsHandler();
    }

    class ConvertCurrencyFromSinkAmountsHandler extends
            EventHandlerResponseMessage.ConvertCurrencyFromSinkAmountsHandler {
        @Override
        protected void copyFromMessage(final TranmgrMsg msg, final Tran tran) throws Exception {
            // Whether replacement amounts are present decides where the final amounts come from:
            // field 5 when they are absent, the replacement settlement amount when they are
            // present.
            ReplacementAmounts replacement_amounts = null;
            replacement_amounts = msg.getReplacementAmounts();
            tran.db.sink_node_amount_requested = msg.getFieldAsDouble(5);
            if (replacement_amounts == null) {
                tran.db.sink_node_amount_final = tran.db.sink_node_amount_requested;
            }
            // For transaction type "01" the whole amount is treated as cash, so the cash values
            // mirror the amount values.
            if (tran.db.tran_type.equals("01")) {
                tran.db.sink_node_cash_requested = tran.db.sink_node_amount_requested;
                tran.db.sink_node_cash_approved = tran.db.sink_node_cash_requested;
                if (replacement_amounts == null) {
                    tran.db.sink_node_cash_final = tran.db.sink_node_cash_requested;
                }
            }
            tran.db.sink_node_conversion_rate = msg.getField(9);
            tran.db.sink_node_date_conversion = msg.getField(16);
            tran.db.sink_node_fee_original = msg.getSignedAmount(29);
            tran.db.sink_node_fee_net = tran.db.sink_node_fee_original;
            tran.db.sink_node_fee_proc = msg.getSignedAmount(31);
            tran.db.sink_node_currency_code = msg.getField(50);

            tran.mem.additional_amounts = msg.getAdditionalAmounts();
            // For goods-and-services with cash back, the cash part is the "40" additional amount
            // in the sink currency, and it is set only when that currency code is known.
            if (tran.isGoodsAndServicesWithCashBack()) {
                if (tran.db.sink_node_currency_code != null) {
                    tran.db.sink_node_cash_requested =
                            tran.mem.getAdditionalAmount(null, "40", tran.db.sink_node_currency_code);
                    tran.db.sink_node_cash_approved = tran.db.sink_node_cash_requested;
                }
                if (replacement_amounts == null) {
                    tran.db.sink_node_cash_final = tran.db.sink_node_cash_requested;
                }
            }

            // For example, with field 5 at 100.00 and a replacement settlement of 80.00, requested
            // is 100, while final and approved become 80. For type "01", cash final also becomes
            // 80 but cash approved stays at 100.
            if (replacement_amounts != null) {
                tran.db.sink_node_amount_final = Double.valueOf(replacement_amounts.getSettlementAmount());
                if (tran.db.tran_type.equals("01")) {
                    tran.db.sink_node_cash_final = tran.db.sink_node_amount_final;
                }
            }
            // Approved always equals final, so a replacement amount overrides the requested amount
            // here.
            tran.db.sink_node_amount_approved = tran.db.sink_node_amount_final;
        }

        @Override
        protected void copyFromTranAmounts(final Tran tran) throws Exception {
            tran.db.sink_node_currency_code = tran.db.currency_code_tran;
            tran.db.sink_node_date_conversion = tran.db.date_local;
            // A fixed conversion-rate string is used instead of a message value, while all the
            // other values are copied from the transaction's own fields.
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

    @Override
    protected void updateReconEntityInfo(final TranmgrMsg msg, final Tran tran) throws Exception {
        // The sink node object does the reconciliation update itself.
        tran.mem.sink_node.updateReconEntityInfo(tran, msg);
    }

    @Override
    protected void moveTranIntoNextState(final TranmgrMsg msg, final Tran tran) throws Exception {
        // State 97 is used while any control-node notification is incomplete, and 99 otherwise.
        if (tran.hasIncompleteControlNodeNotifications()) {
            tran.db.state = 97;
        } else {
            tran.db.state = 99;
        }
    }
}
