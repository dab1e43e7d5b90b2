/*
 * Decides what follow-up an online transaction needs before its response goes back. It records
 * that choice by setting t.db.state and then queues the transaction for store-and-forward, sends
 * control node notifications, or writes it to the transaction cache. processBeforeResponding
 * checks the options in a fixed order: source node completion, sink node completion, sink
 * reversal, sink advice, control node notifications, and finally the final state. Subclasses
 * supply the completion checks and the original data elements, and may override the other hooks.
 * The currency helpers fill sink and source approved amounts and fees, either from the sink's
 * settlement fields or by conversion with a stored rate.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.List;

import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;

/**
 * Online transaction event handler base class.
 */
abstract class EventHandlerOnline
{
    /**
     * Perform the processing required before the transaction is responded to: 
     * a source node completion, a sink node completion, reversal or advice, 
     * control node notifications, or moving the transaction to its final state.
     * 
     * @param t the transaction to be processed.
     * @param db_action DatabaseAction.INSERT if a transaction record needs to 
     *                  be inserted into the database, or DatabaseAction.UPDATE, 
     *                  if an update only is required.
     */
    protected void processBeforeResponding(Tran t, int db_action) throws Exception
    {
        // Passes timeout as false, so on this path a required reversal is never marked as a
        // conceptual timeout reversal.
        processBeforeResponding(t, db_action, false);
    }

    /**
     * The timeout flag only matters when a sink reversal is required. If the transaction also
     * reverses late online responses, the reversal is marked conceptual instead of a normal sink
     * reversal.
     */
    protected void processBeforeResponding(Tran t, int db_action, boolean timeout) throws Exception
    {
        // When a source completion is needed, no sink or control node follow-up is considered and
        // the transaction is saved straight away.
        if (isSourceNodeCompletionRequired(t))
        {
            handleSourceNodeCompletionRequired(t);
            // Whether this inserts or updates depends on db_action, as decided in
            // updateTranInDatabase.
            updateTranInDatabase(t, db_action);
        }
        else
        {
            // Final amounts are set before any follow-up is chosen. Subclasses overriding this
            // hook, such as the transaction handler, also derive impact amounts here.
            updateFinalAmounts(t);
            
            // A null list means no notifications are recorded; a non-null list, even an empty one,
            // is passed on.
            List<SinkNode> control_nodes = t.getControlNodesToBeNotified();
            if (control_nodes != null)
                t.indicateControlNodeNotifications(control_nodes);
            
            // A sink completion takes precedence, so reversal, advice and control notifications
            // are not evaluated in this branch.
            if (isSinkNodeCompletionRequired(t))
                appendSinkNodeCompletion(t);
            else
            {
                if ( isSinkNodeReversalRequired(t) )
                {
                    // With timeout true and late-response reversal enabled, the reversal is
                    // indicated as conceptual; otherwise as a normal sink reversal.
                    if (timeout && t.shouldReverseLateOnlineResponses())
                        t.indicateConceptualTimeoutReversal();
                    else
                        t.indicateSinkNodeReversal();
                }
                
                // Kept in a local because it is used twice: to indicate the advice and to restrict
                // when the advice is actually appended.
                boolean conceptual_advice_required = 
                    t.isConceptualSinkNodeAdvRequired();
                if (conceptual_advice_required || isSinkNodeAdviceRequired(t))
                    t.indicateSinkNodeAdvice();
                
                if (t.isSinkNodeReversalIndicated() )
                    appendSinkNodeReversal(t);
                else
                    // Conceptual advices are only sent as paper draft stand-in notifications
                    if ( t.isSinkNodeAdviceIndicated() &&
                         (!conceptual_advice_required || 
                             ( 
                                SystemProperties.shouldSendPaperDraftStandinNotifications()
                                && t.db.msg_class == 2
                                && t.db.draft_capture == 2
                                && t.wasStandinDone() // stand-in done
                             )
                         )
                       )
                        appendSinkNodeAdvice(t);
                    else
                        if (t.isControlNodeNotificationsIndicated() )
                            appendControlNodeNotifications(t);
                        else
                        {
                            // The cache is written only when no follow-up is pending; the
                            // reversal, advice and notification branches do not save the
                            // transaction in this method.
                            moveTranToFinalState(t);
                            updateTranInDatabase(t, db_action);
                        }
            }
        }
    }
    
    /**
     * Returning true takes the source completion path and skips every sink and control node
     * follow-up.
     */
    protected abstract boolean isSourceNodeCompletionRequired(Tran t) throws Exception;
    
    protected abstract boolean isSinkNodeCompletionRequired(Tran t) throws Exception;
    
    /**
     * The default defers to the transaction's own rule for auth and tran requests. It is also
     * called from the transaction handler's updateFinalAmounts, so overrides affect impact amounts
     * as well.
     */
    protected boolean isSinkNodeReversalRequired(Tran t) throws Exception
    {
        return t.isSinkNodeReversalRequiredForAuthOrTranReq();
    }

    protected boolean isSinkNodeAdviceRequired(Tran t) throws Exception
    {
        return t.isSinkNodeAdviceRequiredForAuthOrTranReq();
    }
    
    protected boolean isControlNodeNotificationRequired(Tran t) throws Exception
    {
        return t.isControlNodeNotificationRequired();
    }

    protected void handleSourceNodeCompletionRequired(Tran t) throws Exception
    {
        // Default is to do nothing.
    }

    /**
     * Copies approved into final for the source, sink and transaction amounts, both totals and
     * cash parts. For example, approved 100.00 with 20.00 cash gives final 100.00 and 20.00.
     */
    protected void updateFinalAmounts(Tran t) throws Exception
    {
        t.db.source_node_amount_final   = t.db.source_node_amount_approved;
        t.db.source_node_cash_final     = t.db.source_node_cash_approved;
        t.db.sink_node_amount_final     = t.db.sink_node_amount_approved;
        t.db.sink_node_cash_final       = t.db.sink_node_cash_approved;
        t.db.amount_tran_final          = t.db.amount_tran_approved;
        t.db.amount_cash_final          = t.db.amount_cash_approved;
    }

    protected void appendSinkNodeCompletion(Tran t) throws Exception
    {
        // Default is to do nothing.
    }
    
    protected void appendSinkNodeReversal(Tran t) throws Exception
    {
        // Defaults are applied only when no value was set earlier. For example, a reason code 4020
        // stored by handleSinkNodeUnavailableMsg is kept instead of 4021.
        if (t.db.rsp_code_rev == null)
            t.db.rsp_code_rev = "68";

        if (t.db.msg_reason_code_rev == null)
            t.db.msg_reason_code_rev = "4021";
        
        // State 4 is set before the original data elements are built and the transaction is
        // queued.
        t.db.state = 4;
        
        // A reversal always gets original data elements, while the advice path builds them only
        // when a request/response record exists.
        setSinkNodeOriginalDataElements(t);
        
        // if appropriate send ctrl nodes msg with request
        if (t.shouldSendEarlyControlNodeNotifications())
            t.sendEarlyControlNodeNotifications();
        
        // Appending last means the queued transaction already carries its state, codes and
        // original data.
        t.mem.sfwd_queue.append(t);
    }
    
    protected void appendSinkNodeAdvice(Tran t) throws Exception
    {
        t.db.state = 5;
        // The sink node assigns the advice system trace before the advice reason code default is
        // chosen.
        t.mem.sink_node.setAdvSysTrace(t);
        
        if (t.db.msg_reason_code_adv == null)
        {
            // The default reason is 1003 only when the sink has authorization capability 2 and
            // notifies for full authorization; in every other case it is 4001.
            if (t.mem.sink_node.getAuthCapability() == 2 && 
                t.mem.sink_node.shouldNotifyForFullAuth())
            {
                t.db.msg_reason_code_adv = "1003";
            }
            else
            {
                t.db.msg_reason_code_adv = "4001";
            }
        }

        // Original data elements are set only when a request/response record exists (in_req_rsp
        // non-null).
        if (t.db.in_req_rsp != null)
            setSinkNodeOriginalDataElements(t);
        
        // if appropriate send ctrl nodes msg with request
        if (t.shouldSendEarlyControlNodeNotifications())
            t.sendEarlyControlNodeNotifications();
        
        t.mem.sfwd_queue.append(t);
    }
    
    /**
     * The singular form simply forwards to appendControlNodeNotifications.
     */
    protected void appendControlNodeNotification(Tran t) throws Exception
    {
        appendControlNodeNotifications(t);
    }
    
    protected void appendControlNodeNotifications(Tran t) throws Exception
    {
        // State 97 is used, and the notifications are sent directly rather than through the
        // store-and-forward queue.
        t.db.state = 97;
        
        // Falls back to the outgoing request's reason code, for example the 1510 set in
        // attemptLocalAuthorization.
        if (t.db.msg_reason_code_adv == null)
            t.db.msg_reason_code_adv = t.db.msg_reason_code_req_out;
        
        t.sendControlNodeNotifications();
    }
    
    protected void moveTranToFinalState(Tran t) throws Exception
    {
        // Base final state is 99; the transaction handler chooses 98 for draft capture 2.
        t.db.state = 99;
    }
    
    /**
     * Convert approved amounts from sink to source currency.
     */
    protected void convertCurrencyToSource(Tran t) throws Exception
    {
        // Without a source currency nothing is converted and the source amounts stay as they are.
        if (t.db.source_node_currency_code == null)
            return;
        
        // In the same currency the sink rate, amounts and fees are copied unchanged, with no
        // conversion.
        if (t.db.source_node_currency_code.equals(t.db.sink_node_currency_code))
        {
            t.db.source_node_conversion_rate = t.db.sink_node_conversion_rate;
            t.db.source_node_amount_approved = t.db.sink_node_amount_approved;
            t.db.source_node_cash_approved   = t.db.sink_node_cash_approved;
            t.db.source_node_fee_net         = t.db.sink_node_fee_net;
            t.db.source_node_fee_proc        = t.db.sink_node_fee_proc;
        }
        else
        {
            // The source node's stored rate string is applied to the transaction-currency approved
            // amounts and fees, not to the sink amounts.
            double rate = belvidor.realtime.sdk.currency.Currency.getRate(t.db.source_node_conversion_rate);
            t.db.source_node_amount_approved = belvidor.realtime.sdk.currency.Currency.convert(t.db.amount_tran_approved, rate);
            t.db.source_node_cash_approved   = belvidor.realtime.sdk.currency.Currency.convert(t.db.amount_cash_approved, rate);        
            t.db.source_node_fee_net         = belvidor.realtime.sdk.currency.Currency.convert(t.db.fee_tran_net, rate);
            t.db.source_node_fee_proc        = belvidor.realtime.sdk.currency.Currency.convert(t.db.fee_tran_proc, rate);
        }
    }

    /**
     * Fills sink-currency approved amounts and fees by one of three paths. Either the sink node
     * converts using its stored rate, or with no settlement currency the sink values mirror the
     * transaction currency, or the settlement fields are read from the response.
     */
    protected void convertCurrencyFromSink (TranmgrMsg msg, Tran t) throws Exception
    {
        String currency_code_settle_received = null;
        // Field 50 is read only from messages of type 272 or 528. A null msg or any other type
        // leaves it null, so the settlement-field branch cannot run.
        if (msg != null && (msg.getMsgType() == 272 || msg.getMsgType() == 528))
            currency_code_settle_received = msg.getField(50);
        
        if (t.mem.sink_node.shouldConvertCurrency())
        {
            double rate = Currency.getRate(t.db.sink_node_conversion_rate);
            // When the approved amount equals the requested one, the sink's requested figures are
            // reused instead of being reconverted. For example, requested and approved both 50.00
            // keep the original sink request amounts.
            if (t.db.amount_tran_requested == t.db.amount_tran_approved)
            {
                t.db.sink_node_amount_approved = t.db.sink_node_amount_requested;
                t.db.sink_node_cash_approved   = t.db.sink_node_cash_requested;
            }
            else
            {
                t.db.sink_node_amount_approved = Currency.convert(t.db.amount_tran_approved, rate);
                t.db.sink_node_cash_approved   = Currency.convert(t.db.amount_cash_approved, rate);
            }
            
            // Same rule for the fee: an unchanged net fee keeps the sink's original fee, and a
            // changed one is reconverted.
            if (t.db.fee_tran_original == t.db.fee_tran_net)
                t.db.sink_node_fee_net = t.db.sink_node_fee_original;
            else
                t.db.sink_node_fee_net   = Currency.convert(t.db.fee_tran_net, rate);
            
            // The processing fee is reconverted on every pass through this branch.
            t.db.sink_node_fee_proc  = Currency.convert(t.db.fee_tran_proc, rate);
        }
        else
            if (currency_code_settle_received == null) // no settlement currency received from sink node
            {
                // Sink values copy the transaction-currency values, with the fixed rate string
                // 61000000 and the local date as the conversion date.
                t.db.sink_node_currency_code     = t.db.currency_code_tran;
                t.db.sink_node_conversion_rate   = "61000000";
                t.db.sink_node_date_conversion   = t.db.date_local;
                t.db.sink_node_amount_requested  = t.db.amount_tran_requested;
                t.db.sink_node_cash_requested    = t.db.amount_cash_requested;
                t.db.sink_node_fee_original      = t.db.fee_tran_original;
                t.db.sink_node_fee_proc          = t.db.fee_tran_proc;
                t.db.sink_node_amount_approved   = t.db.amount_tran_approved;
                t.db.sink_node_cash_approved     = t.db.amount_cash_approved;
                t.db.sink_node_fee_net           = t.db.fee_tran_net;
            }
            else
            {
                // if tran was declined there may be no settlement fields.
                if (t.db.rsp_code_req_rsp != null && !Iso8583.RspCode.isApprove(t.db.rsp_code_req_rsp)) // declined tran
                {
                    // A declined response (non-null, non-approving rsp_code_req_rsp) zeroes the
                    // sink approved amounts. It takes currency, rate and date from fields 50, 9
                    // and 16 without presence checks, then returns before the checks below.
                    t.db.sink_node_amount_approved = 0.0;
                    t.db.sink_node_cash_approved   = 0.0;
                    t.db.sink_node_fee_net         = 0.0;
                    t.db.sink_node_currency_code   = currency_code_settle_received; // 50
                    t.db.sink_node_conversion_rate = msg.getField(9);
                    t.db.sink_node_date_conversion = msg.getField(16); 
                    return;
                }
                
                // Settlement fields must be present in approved transactions
                msg.checkFieldPresence(t.mem.sink_node, 50); 
                msg.checkFieldPresence(t.mem.sink_node, 9); 
                msg.checkFieldPresence(t.mem.sink_node, 16); 
                msg.checkFieldPresence(t.mem.sink_node, 5); 
                // Fee fields are required only in pairs: 29 when 28 is set, and 31 when 30 is set.
                if (msg.isFieldSet(28))
                    msg.checkFieldPresence(t.mem.sink_node, 29); 
                if (msg.isFieldSet(30))
                    msg.checkFieldPresence(t.mem.sink_node, 31); 

                // Field 5 gives the sink approved amount, and fees are read with getSignedAmount.
                t.db.sink_node_amount_approved = msg.getAmount(5);
                t.db.sink_node_conversion_rate = msg.getField(9);
                t.db.sink_node_date_conversion = msg.getField(16); 
                // If 29 or 31 is absent, the previous sink fee value is kept.
                if (msg.isFieldSet(29))
                    t.db.sink_node_fee_net = msg.getSignedAmount(29);
                if (msg.isFieldSet(31))
                    t.db.sink_node_fee_proc = msg.getSignedAmount(31);

                // currency code 50
                t.db.sink_node_currency_code = currency_code_settle_received;
                // Type 01 treats the whole approved amount as cash, and goods and services with
                // cashback takes cash from additional amount type 40 in the sink currency. Any
                // other type leaves sink cash approved unchanged.
                if (t.db.tran_type.equals("01"))
                    t.db.sink_node_cash_approved = t.db.sink_node_amount_approved;
                else
                    if (t.isGoodsAndServicesWithCashBack()) // goods & services with cashback
                        t.db.sink_node_cash_approved = t.mem.getAdditionalAmount(null, "40", t.db.sink_node_currency_code);
                        
                // amounts in sink currency have been requested
                t.db.sink_node_amount_requested = t.db.sink_node_amount_approved;
                // Requested sink amounts are set equal to approved, and the original fee to the
                // net fee, because the response supplies only the approved figures.
                t.db.sink_node_cash_requested = t.db.sink_node_cash_approved;
                
                // fees
                t.db.sink_node_fee_original     = t.db.sink_node_fee_net; 
            }
    }
    
    /**
     * Implementations store the result in sink_node_original_data, which the reversal path always
     * uses and the advice path uses when a request/response exists.
     */
    protected abstract void setSinkNodeOriginalDataElements(Tran t) throws XFieldUnableToConstruct;    
    
    /**
     * Any db_action other than INSERT, including unexpected values, results in an update.
     */
    private void updateTranInDatabase(Tran t, int db_action) throws Exception
    {
        if (db_action == DatabaseAction.INSERT)
            Config.tran_cache.insert(t);
        else
            Config.tran_cache.update(t);
    }
    
    /**
     * Int constants passed as db_action to processBeforeResponding.
     */
    protected static class DatabaseAction
    {
        /**
         * A new transaction record must be inserted in the database.
         */
        public static final int INSERT = 1;
    
        /**
         * The existing transaction record must be updated in the database.
         */
        public static final int UPDATE = 2;

        DatabaseAction()
        {
        }
    }    
}
