/*
 * Handles a transaction completion sent by the source node for a transaction already held in the
 * tran cache. initTran finds the stored transaction by source node name and the switch key in
 * private field 2. It drops or answers directly the messages that must not be processed further: a
 * wrong stored message type, incomplete external processing, source nodes with completion
 * indicator 2, declined authorizations and states already handled. processTran then runs fixed
 * steps: copy message fields into tran.db, build source node amounts, set node info, adjust
 * amounts in postAdvice, and let respond choose a completion, reversal, advice or nothing for the
 * sink node. The inner handler classes give the base class the completion response and the
 * currency conversion rules used here.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.SQLException;
import java.util.List;

import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIgnoreSourceMsgTranCompletion;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Handles transaction completion messages received from the source node.
 */
class EventHandlerTranCmp extends EventHandlerAdvReqMessage {
    /**
     * Copying the message fields must come first because both currency conversions read
     * amount_tran_final, amount_cash_final, the fees and amount_tran_impact set there. postAdvice
     * runs before respond so that respond picks its response codes from the amounts and reason
     * codes postAdvice has just zeroed or defaulted.
     */
    @Override
    protected void processTran(TranmgrMsg msg, Tran tran) throws Exception {
        initTraceFlags(msg, tran);                  // Initializes common trace flags.

        // Must be before currency conversion and initializing the node info.
        copyFieldsFromMsgToTran(msg, tran);         // Copy relevant fields from msg into transaction.

        completeTranInitialization(tran);
        convertCurrencyFromSource(msg, tran);       // Initialise the source node currency amounts.

        initSourceNodeInfo(msg, tran);              // Initialise source node based transaction info.

        // Sink Node
        initSinkNodeInfo(msg, tran);                // Initialise sink node based transaction info.
        initTransmitCounter(tran);                  // Initialise transmit counter fields.
        convertCurrencyToSink(tran);                // Convert transaction currency into sink node currency.
        // In state 1 this zeroes amount_tran_final, so respond later sees a final amount of 0 and
        // picks "17" unless the authorization response code was a decline.
        postAdvice(msg, tran);
        respond(tran);                              // After this the Tran is queued or cached.
        injectIfNecessary(msg, tran);
    }

    /**
     * Tries the sink node actions in a fixed order: completion, then reversal, then advice. The
     * first that applies sets tran.db.state to 3, 4 or 5 and appends the tran to
     * tran.mem.sfwd_queue. If none applies, the tran gets state 97 when control nodes are to be
     * notified, or 98 or 99 with a tran cache update. Every branch ends by sending the completion
     * response to the source node.
     */
    protected void respond(Tran tran) throws Exception
    {
        // Update the reconciliable entity data of the source node associated with this msg.
        tran.mem.source_node.updateReconEntityInfo(tran, tran.msg);

        // Set before any branch runs, so the source trace message type is 530 on every path
        // through respond.
        tran.setTraceMsgTypeSource(530);

        // Control Node Notifications (will be null if no notifications were initialised)
        List<SinkNode> control_nodes = tran.getControlNodesToBeNotified();
        if (control_nodes != null) {
            // Only marks the notifications here; the final else branch checks
            // isControlNodeNotificationsIndicated to choose state 97 and send them.
            tran.indicateControlNodeNotifications(control_nodes);
        }

        // Completion to the sink node
        if (isCompletionRequired(tran) && tran.db.draft_capture != 2) {
            // If the authorization was not approved, use its response code.
            if (tran.db.rsp_code_req_rsp != null &&
                    Iso8583.RspCode.isApprove (tran.db.rsp_code_req_rsp) == false) {
                // A declined authorization keeps its own response code, and the final amount is
                // not looked at.
                tran.db.rsp_code_cmp = tran.db.rsp_code_req_rsp;
            } else if (tran.db.amount_tran_final != 0) {
                // Exact double comparison: approved 100.00 with final 100.00 gives "00", final
                // 60.00 gives "32", and final 0 falls to the else and gives "17".
                if (tran.db.amount_tran_final == tran.db.amount_tran_approved) {
                    tran.db.rsp_code_cmp = "00"; // Approved
                } else {
                    tran.db.rsp_code_cmp = "32"; // Completed partially
                }
            } else {
                tran.db.rsp_code_cmp = "17"; // Customer cancellation
            }

            // Applied after the code above, so stand_in 3 replaces whatever was chosen and also
            // sets msg_reason_code_rev to "4021".
            if (tran.db.stand_in == 3) {
                tran.db.rsp_code_cmp = "68";
                tran.db.msg_reason_code_rev = "4021";
            }

            // Passing false makes a zero-value transaction skip the advice whatever
            // shouldAdviseZeroValues returns, unless the PIN-failure rule in isAdviceRequired
            // matches first.
            if (isAdviceRequired(tran, false)) {
                tran.indicateSinkNodeAdvice();
            }

            // initTran treats states 3, 4, 5 and 97 to 101 as already handled, so a later copy of
            // this completion only gets the response re-sent.
            tran.db.state = 3;

            // Appended only after the state and response code are final.
            tran.mem.sfwd_queue.append(tran);
        }

        // Reversal to the sink node
        else if (isReversalRequired(tran)) {
            // If the authorization was not approved, use its response code.
            if (tran.db.rsp_code_req_rsp != null &&
                    Iso8583.RspCode.isApprove (tran.db.rsp_code_req_rsp) == false) {
                // Same choice as the completion branch, but written into rsp_code_rev.
                tran.db.rsp_code_rev = tran.db.rsp_code_req_rsp;
            } else if (tran.db.amount_tran_final != 0) {
                if (tran.db.amount_tran_final == tran.db.amount_tran_approved) {
                    tran.db.rsp_code_rev = "00"; // Approved
                } else {
                    tran.db.rsp_code_rev = "32"; // Completed partially
                }
            } else {
                tran.db.rsp_code_rev = "17"; // Customer cancellation
            }

            if (tran.db.stand_in == 3) {
                tran.db.rsp_code_rev = "68";
                tran.db.msg_reason_code_rev = "4021";
            }

            tran.initSinkNodeOriginalTranInfo(tran);

            // Unlike the completion branch, this check passes true, so a zero-value reversal is
            // also advised when shouldAdviseZeroValues allows it. isConceptualSinkNodeAdvRequired
            // forces the advice even when draft_capture is 2.
            if ((isAdviceRequired(tran, true) && tran.db.draft_capture != 2) ||
                    tran.isConceptualSinkNodeAdvRequired()) {
                tran.indicateSinkNodeAdvice();
            }

            tran.db.state = 4;

            // A reversal both indicates the reversal and is queued; the advice indication above
            // may be set on the same tran.
            tran.indicateSinkNodeReversal();
            tran.mem.sfwd_queue.append(tran);
        }

        // Advice to the sink node
        else if (isAdviceRequired(tran, true) && tran.db.draft_capture != 2) {
            tran.initSinkNodeOriginalTranInfo(tran);
            // An advice reason code that is already set is kept. Otherwise a sink with auth
            // capability 2 that notifies for full auth gets "1003", and any other sink gets
            // "4001".
            if (tran.db.msg_reason_code_adv == null) {
                if (tran.mem.sink_node.getAuthCapability() == 2 &&
                        tran.mem.sink_node.shouldNotifyForFullAuth() == true) {
                    tran.db.msg_reason_code_adv = "1003";
                } else {
                    tran.db.msg_reason_code_adv = "4001";
                }
            }
            tran.db.state = 5;

            tran.indicateSinkNodeAdvice();

            tran.mem.sfwd_queue.append(tran);
        }

        // Otherwise nothing has to be sent to the sink node.
        else {
            // Checked even when nothing else goes to the sink, so a conceptual advice can still be
            // indicated here.
            if (tran.isConceptualSinkNodeAdvRequired()) {
                tran.indicateSinkNodeAdvice();
            }

            if (tran.isControlNodeNotificationsIndicated()) {
                // Chosen over 98 and 99 whenever notifications were indicated at the top of
                // respond.
                tran.db.state = 97;

                // Perform notification of control nodes
                tran.sendControlNodeNotifications();
            } else {
                // Draft capture 2 is kept out of the completion and advice branches above. So a
                // tran that would otherwise need an advice or completion ends in state 98, and
                // anything else ends in 99.
                boolean advice_required = isAdviceRequired(tran, true);
                boolean completion_required = isCompletionRequired(tran);
                if ((advice_required || completion_required) && tran.db.draft_capture == 2) {
                    tran.db.state = 98;
                } else {
                    tran.db.state = 99;
                }
                // Only states 98 and 99 are written to the tran cache here; the other paths hand
                // the tran to the queue or to the control node notification.
                Config.tran_cache.update(tran);
            }
        }

        // Runs after every branch, so the source node gets the completion response whichever sink
        // action was taken.
        sendToSourceNodeOrNotifyAuthorizer(tran, tran.getTranCompletionRsp());
    }

    @Override
    protected TranmgrMsg getRepeatDuplicateRspMsg(Tran tran) throws Exception {
        // A repeated message is answered with the same completion response as the first one.
        return tran.getTranCompletionRsp();
    }

    /**
     * Copy the relevant fields from the completion message into the transaction.
     * @throws Exception 
     */
    protected void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception {
        // The processing code from field 3 goes through updateProcessingCodeReceivedInResponse
        // rather than a plain assignment.
        tran.db.updateProcessingCodeReceivedInResponse (msg.getField(3));            // 003
        tran.db.amount_tran_final = msg.getFieldAsDouble(4);            // 004
        tran.db.fee_tran_net = msg.getSignedAmount         (28);      // 028
        tran.db.fee_tran_proc = msg.getSignedAmount         (30);    // 030
        // Both the completion and the reversal response codes start from field 39; respond later
        // replaces the one its branch uses.
        tran.db.rsp_code_cmp = msg.getField(39);           // 039
        tran.db.rsp_code_rev = msg.getField(39);
        tran.mem.additional_amounts = msg.getAdditionalAmounts();    // 054
        // postAdvice fills in a default only when msg_reason_code_rev is null, so a value set here
        // takes precedence over "4000", "4001" and "4004".
        tran.db.msg_reason_code_rev = msg.getField(56); // 056
        tran.db.source_node_echo_data = msg.getField(59);        // 059

        // Private fields 20 and 22 are copied only when present, so values stored earlier survive
        // a message without them.
        if (msg.isPrivFieldSet (20)) {
            tran.db.orig_auth_date_settle_req = msg.getPrivField (20);
        }

        if (msg.isPrivFieldSet(22)) {
            tran.db.structured_data_req = msg.getPrivField (22);
        }

        ReplacementAmounts replacement_amounts =
                // 095
                msg.getReplacementAmounts();

        // Replacement amounts override field 4. For example, field 4 of 100.00 with a replacement
        // tran amount of 40.00 leaves amount_tran_final at 40.00, and every amount derived below
        // uses that 40.00.
        if (replacement_amounts != null) {
            tran.db.amount_tran_final =
                    replacement_amounts.getTranAmountAsDouble();
        }

        /////////////////////////////////////////////////////////////////////
        // Copy in bit information indicating the actual cash amounts.
        /////////////////////////////////////////////////////////////////////
        {
            // tran type was set earlier.
            if (tran.db.tran_type.equals("01")) {
                // Copy the tran amount.
                tran.db.amount_cash_final = tran.db.amount_tran_final;
            } else if (tran.isGoodsAndServicesWithCashBack()) {
                // copy the "cash back" amount, if present.
                tran.db.amount_cash_final = tran.mem.getAdditionalAmount(null, "40", tran.db.currency_code_tran);
            }
            /////////////////////////////////////////////////////////////////////
            // Copy in the transaction impact amount.
            /////////////////////////////////////////////////////////////////////
            if (Iso8583.TranType.isCredit(tran.db.tran_type) || "51".equals(tran.db.tran_type) ||
                    "53".equals(tran.db.tran_type)) {
                // Credits and types "51" and "53" record a positive impact equal to the final
                // amount. amount_cash_final above is changed only for type "01" and for
                // goods-and-services-with-cash-back.
                tran.db.amount_tran_impact = tran.db.amount_tran_final;
            } else if (Iso8583.TranType.isDebit(tran.db.tran_type) || "50".equals(tran.db.tran_type)) {
                if (tran.db.tran_type.equals("04")) {
                    tran.db.amount_tran_impact = 0.0;
                } else {
                    // Debits and type "50" record a negative impact, so a final amount of 25.00
                    // gives -25.00. Type "04" ends with 0 impact whether or not isDebit accepts
                    // it, since the else branch below also gives 0.
                    tran.db.amount_tran_impact = -tran.db.amount_tran_final;
                }
            } else {
                tran.db.amount_tran_impact = 0.0;
            }
        }

        // Copied without an isPrivFieldSet check, unlike private fields 20 and 22.
        tran.db.originating_remote_address = msg.getPrivField (41);

        tran.db.correlation_id = getNonEmptyData (msg.getPrivField (58));
    }


    /**
     * Returns true only when all three hold: draft capture is 0, the sink expects this completion,
     * and the request went upstream. Auth capability 2 always returns false. Completion indicator
     * 0 expects every completion, 1 only approved requests or state 1, and any other value none.
     * For example, draft_capture 0, indicator 1, an approved code, stand_in 2 and a null out_req
     * gives false.
     */
    private boolean isCompletionRequired(Tran tran) throws Exception {
        if (tran.mem.sink_node.getAuthCapability() == 2) {
            return false;
        }

        boolean online_draft_capture = tran.db.draft_capture == 0;

        boolean	sink_expects_completions = false;
        int completion_indicator = tran.mem.sink_node.getCompletionIndicator();
        if (completion_indicator == 0) {
            sink_expects_completions = true;
        } else if(completion_indicator == 1) {
            // Only completions of approved transactions are expected.
            sink_expects_completions = (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp) || tran.db.state == 1);
        }

        // stand_in 0 or 3 count as sent, stand_in 2 counts only if an outgoing request was
        // recorded, and any other stand_in value gives false.
        boolean request_sent_upstream = tran.db.stand_in == 0 || tran.db.stand_in == 3 ||
                (tran.db.stand_in == 2 && tran.db.out_req != null);

        return online_draft_capture && sink_expects_completions && request_sent_upstream;
    }



    /**
     * The checks are ordered: a missing sink, then a sink with auth capability 2 that does not
     * notify for full auth, then the stand_in 3 override, then state 1. Only after these are the
     * amounts compared.
     */
    private boolean isReversalRequired(Tran tran) throws Exception {
        // If the sink node is not defined then no reversal may ever be sent.
        if (tran.mem.sink_node == null) {
            return false;
        } else if (tran.mem.sink_node.getAuthCapability() == 2 &&
                tran.mem.sink_node.shouldNotifyForFullAuth() == false) {
            return false;
        } else if ((tran.db.draft_capture != 0 || tran.mem.sink_node.getCompletionIndicator() == 2) &&
                (tran.db.stand_in == 3))
        {
            // With stand_in 3, a reversal is required whenever draft capture is not 0 or the
            // sink's completion indicator is 2, whatever the amounts.
            return true;
        } else {
            if (tran.db.state == 1) {
                // Past the three checks above, state 1 always needs a reversal.
                return true;
            }

            boolean did_not_complete_as_authorized = false;
            // Exact double comparison. Approved 100.00 with final 60.00 counts as not completed as
            // authorized.
            if (tran.db.amount_tran_final != tran.db.amount_tran_approved) {
                did_not_complete_as_authorized = true;
            } else if (tran.db.amount_tran_final == 0 && tran.wasApprovedTranDeclined()) {
                did_not_complete_as_authorized = true;
            }

            boolean no_stand_in_done = tran.db.stand_in == 0;

            boolean draft_capture_requires_reversal = false;
            // With draft capture 0, a reversal is needed only when the sink's completion indicator
            // is 2. With approved 100.00, final 60.00 and stand_in 0, indicator 2 gives true and
            // indicator 0 gives false. Any other draft capture value needs only the amount
            // mismatch.
            if (tran.db.draft_capture == 0) {
                draft_capture_requires_reversal = tran.mem.sink_node.getCompletionIndicator() == 2;
            } else {
                draft_capture_requires_reversal = did_not_complete_as_authorized == true;
            }

            return did_not_complete_as_authorized == true && no_stand_in_done == true && draft_capture_requires_reversal == true;
        }
    }


    private boolean isAdviceRequired(Tran tran, boolean check_advise_zero_value) throws Exception   // Checks if an advice request is required
    {
        if (tran.mem.sink_node == null) {
            return false;
        } else if (tran.mem.sink_node.getAuthCapability() == 2 &&
                tran.mem.sink_node.shouldNotifyForFullAuth() == false) {
            return false;
        }
        else if (tran.db.draft_capture == 0 && tran.wasStandinDone() && tran.isPinFailure() && tran.mem.sink_node.shouldNotifyPinFailure()) {
            // PIN failures are advised regardless of the zero value check.
            return true;
        } else if (tran.isZeroValueTransaction() &&
                (check_advise_zero_value == false || tran.shouldAdviseZeroValues() == false)) {
            return false;
        } else {
            // For example, draft_capture 0 with stand_in 0 gives false, while draft_capture 3 with
            // any stand_in gives true.
            return tran.db.draft_capture == 1
                    || tran.db.draft_capture == 3
                    || tran.db.draft_capture == 2
                    || (tran.db.draft_capture == 0 && tran.db.stand_in != 0);
        }
    }

    /**
     * Returns the tran only when it exists, its stored message type is 512 or 513, it is not
     * blocked by the source node's completion indicator or a declined authorization, and it is not
     * already in a handled state. Every other path returns null, some after responding to the
     * source node and some after only recording an event.
     */
    @Override
    protected Tran initTran					(Node node, TranmgrMsg msg) throws Exception
    {
        // Called outside the try, so a failure here reaches the caller instead of being recorded
        // and swallowed below.
        validateNode(node, msg);
        Tran tran = null;

        try
        {
            // A null lookup result ends processing without any response or event.
            tran = createTran(node,msg);

            if(tran == null)
                return null;

            // The switch key is read again only for the event details recorded below.
            String switch_key = msg.getPrivField (2);

            // This logic should only apply to source node completions
            if(tran.db.msg_type != 512 &&
                    tran.db.msg_type != 513)
            {
                // Any stored message type other than 512 or 513 is recorded as an ignored
                // completion, with the switch key and the node's completion indicator text, and is
                // dropped.
                EventRecorder.recordEvent((new TranmgrIgnoreSourceMsgTranCompletion ( new AContext[] {
                        node.getAsContext(),
                        new MessageContext (tran.db.msg_type),
                        new TransactionContext (tran.db)
                }
                        , new String[]{ switch_key, node.getCompletionIndicatorString()}  )   ));
                return null;
            }

            // External Processing Completion
            if (tran.hasIncompleteExternalProcessing ()) {
                // Thrown inside the try, so one of the catch blocks below handles it and the
                // caller gets null.
                throw new XTmTranCompletionExternalProcIncomplete (tran, msg, tran.mem.external_processing_node_name);
            }

            if (node.getCompletionIndicator() == 2) {
                EventRecorder.recordEvent((new TranmgrIgnoreSourceMsgTranCompletion ( new AContext[] {
                        node.getAsContext(),
                        new MessageContext (tran.db.msg_type),
                        new TransactionContext (tran.db)
                }
                        , new String[]{ switch_key, node.getCompletionIndicatorString()}  )   ));
                // This check comes after the message type and external-processing checks, so those
                // events take precedence for indicator 2 nodes.
                return null; 	// Ignore completion message since no completions expected from source node.
            }
            // Completion of a declined transaction
            else if (node.getCompletionIndicator   () == 1 &&
                    tran.db.rsp_code_req_rsp != null					                        &&
                    Iso8583Post.RspCode.isDecline (tran.db.rsp_code_req_rsp)) {
                // A completion of a declined authorization is answered only when it carries zero
                // amounts. Final 0 and fee 0 gets a response, while final 10.00 is recorded as
                // ignored.
                double amount_tran_final = msg.getFieldAsDouble(4);	// Ensure final amount is just 0
                double fee_tran_net      = msg.getSignedAmount (28);		// And net fee is just 0

                ReplacementAmounts replacement_amounts =
                        msg.getReplacementAmounts();					        // 095

                // Field 95 overrides field 4 here as well, so field 4 of 50.00 with a replacement
                // amount of 0.00 and a fee of 0 counts as zeroed.
                if (replacement_amounts != null) {
                    // Check updated amounts
                    amount_tran_final = replacement_amounts.getTranAmountAsDouble();
                }
                // Check if source node sent zeroed amounts; if so, just respond.
                if (amount_tran_final == 0.0 && fee_tran_net == 0.0) {
                    // Set echo data.
                    if (msg.isFieldSet (59)) {
                        tran.db.source_node_echo_data = msg.getField(59);        // 059
                    }
                    // If no completion has been recorded yet, record it.
                    if (tran.db.in_cmp == null && tran.db.out_cmp == null) {
                        tran.setTraceMsgTypeIn        (514);
                        tran.setTraceMsgTypeSource    (530);
                        try {
                            Config.tran_cache.update (tran);
                        }
                        catch(SQLException e) {
                            // A cache write failure is recorded, and the response is still sent.
                            EventRecorder.recordEvent(e);
                        }
                    }
                    sendToSourceNodeOrNotifyAuthorizer(tran, tran.getTranCompletionRsp());
                    return null;
                }
                else {
                    EventRecorder.recordEvent((new TranmgrIgnoreSourceMsgTranCompletion ( new AContext[] {
                            node.getAsContext(),
                            new MessageContext (tran.db.msg_type),
                            new TransactionContext (tran.db)
                    }
                            , new String[]{ switch_key, node.getCompletionIndicatorString()}  )   ));
                    return null;
                }
            }

            // Copy message into tran
            tran.msg = msg;

            if (tran.mem.sink_node != null) {
                tran.mem.sink_node.notifyResponseReceived(tran);
            }

            // Transaction already completed; only respond to the source node.
            if(		tran.db.state == 3 ||
                    tran.db.state == 4	  ||
                    tran.db.state == 5	  ||
                    tran.db.state == 97	  ||
                    tran.db.state == 98 ||
                    tran.db.state == 99 ||
                    tran.db.state == 100 ||
                    tran.db.state == 101
            )
            {
                if(Iso8583.MsgType.isRepeat(msg.getMsgType()) == false)
                {
                }
                // A completion for a state that is already handled only re-sends the stored
                // completion response, and null is returned.
                sendToSourceNodeOrNotifyAuthorizer(tran, tran.getTranCompletionRsp());
                return null;
            }

            return tran;
        }
        catch(XTmTranNotFound e0)
        {
            EventRecorder.recordEvent(e0);
            // The incoming message itself is turned into the reply, with message type 530 and
            // response code "25".
            msg.putMsgType      (530);
            msg.putField         (39, "25");            // Original transaction not found
            node.send               (tran, msg);
            return null;
        }
        catch(Throwable e)
        {
            // Any other failure, including the external-processing exception above, is only
            // recorded; nothing is sent back.
            EventRecorder.recordEvent(e);
            return null;
        }
    }

    @Override
    protected Tran createTran(Node node, TranmgrMsg msg) throws Exception {
        String switch_key = msg.getPrivField (2);
        // Looks up by source node name plus private field 2, the same switch key initTran later
        // puts in its events.
        return Config.tran_cache.getWithSourceNodeKey(node.getNodeName(), switch_key);
    }

    @Override
    protected void retrieveOriginalTranInfo(Tran tran) throws Exception {
        // No original tran info needed
    }

    /**
     * Initialize the source node based transaction info.
     */
    @Override
    protected void initSourceNodeInfo         (TranmgrMsg msg, Tran tran) throws Exception
    {
        // Sets the reconciliation data from the message; respond later updates it with
        // updateReconEntityInfo.
        tran.mem.source_node.setReconEntityInfo (tran, msg);
    }


    /*
    The route was already selected for the original transaction.
    */
    @Override
    protected void selectRoute(Tran tran) throws Exception {
        // chosen already
    }


    // ******************************************************************************************
    // Initialize the sink node based transaction info.
    // ******************************************************************************************
    @Override
    protected void initSinkNodeInfo(TranmgrMsg msg, Tran tran) throws Exception
    {
        // Uses tran.mem.sink_node chosen for the original transaction, since selectRoute does
        // nothing for completions.
        tran.mem.sink_node.setReconEntityInfo (tran, msg);

        Config.surcharge_state_mgr.setSurcharges(tran);

        Config.card_acceptor_mgr.setCardAcceptorData(tran);

        // Generate server ID for the switch key
        if (tran.mem.sink_node.shouldSendServerIDInSwitchKey()) {
            // A new server ID is fetched only for sinks that want it in the switch key; otherwise
            // server_id keeps its stored value.
            tran.db.server_id = Config.server_id_manager.getServerID();
        }
    }


    @Override
    protected void initTransmitCounter(Tran tran) {
        // Uses the request form of the transmit counter initialisation.
        tran.initTransmitCounterForRequest();
    }

    /*
     * Updates the transaction amounts and reason codes for the completion.
     */
    protected boolean postAdvice(TranmgrMsg msg, Tran tran) throws Exception {
        // State 1 zeroes every final and approved amount in all three currencies and sets the
        // request response code to "17". It then resets stand_in to 0, so the later checks in
        // respond treat the tran as not stood in.
        if (tran.db.state == 1) {
            // zero amounts ...
            if (tran.db.amount_tran_final != 0) {
            }
            tran.db.amount_tran_final = 0.0;
            tran.db.amount_tran_approved = 0.0;
            tran.db.source_node_amount_final = 0.0;
            tran.db.source_node_amount_approved =  0.0;
            tran.db.sink_node_amount_final = 0.0;
            tran.db.sink_node_amount_approved = 0.0;

            tran.db.rsp_code_req_rsp = "17";
            // Copies the field 39 code that copyFieldsFromMsgToTran put into rsp_code_cmp.
            tran.db.rsp_code_rev = tran.db.rsp_code_cmp;

            tran.db.stand_in = 0;
            tran.db.auth_reason = "3";
            tran.db.auth_type   = "0";

            tran.db.authorizing_inst = tran.mem.sink_node.getAuthorizingInst();
            if (tran.db.msg_reason_code_rev == null) {
                // The default reason code is used only when none came in field 56.
                tran.db.msg_reason_code_rev = "4000";
            }
        }
        else if (tran.db.state == 2) {

            // The authorizer is told about the completion before the reason code is chosen.
            tran.mem.authorizer.postAdviceTranCompletion(tran.getAuthorizingTranProxy(), msg);

            // With an approved request, approved 100.00 and final 60.00 give "4004", and final 0
            // gives "4000". Equal amounts or a non-approved code give "4001". Each default applies
            // only when no reason code is already set.
            if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp) && (tran.db.amount_tran_final !=
                    tran.db.amount_tran_approved)) {
                if (tran.db.msg_reason_code_rev == null) {
                    if (tran.db.amount_tran_final != 0) {
                        tran.db.msg_reason_code_rev = "4004";
                    } else {
                        tran.db.msg_reason_code_rev = "4000";
                    }
                }
            } else {
                if (tran.db.msg_reason_code_rev == null) {
                    tran.db.msg_reason_code_rev = "4001";
                }
            }
        }
        else {
            // Any state other than 1 or 2 fails here, which stops processTran before respond runs.
            throw new XSoftwareFailure ();
        }

        return false;
    }

    @Override
    protected EventHandlerRequestMessage.ProcessingExceptionHandler getProcessingExceptionHandler() {
        // Each factory returns this class's inner handler, so the base class uses the completion
        // response and the completion conversion rules below.
        return new EventHandlerTranCmp.ProcessingExceptionHandler();
    }

    @Override
    protected EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler newConvertCurrencyToSinkAmountsHandler() {
        return new EventHandlerTranCmp.ConvertCurrencyToSinkAmountsHandler();
    }

    @Override
    protected EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler newConvertCurrencyFromSourceAmountsHandler() {
        return new EventHandlerTranCmp.ConvertCurrencyFromSourceAmountsHandler();
    }


    // *********************************************************************************************
    //
    // PROCESSING EXCEPTION HANDLER
    //
    // *********************************************************************************************
    /**
     * Processing exception handling is performed by an object of this class.
     */
    class ProcessingExceptionHandler extends EventHandlerAdvReqMessage.ProcessingExceptionHandler	{
        @Override
        protected TranmgrMsg getRspMsg(Tran tran) throws Exception {
            // Failures during processing are answered with the completion response, the same
            // message respond sends.
            return tran.getTranCompletionRsp();
        }
    }


    // *********************************************************************************************
    //
    // CURRENCY CONVERSION HANDLERS
    //
    // *********************************************************************************************


    /**
     * Performs the "Convert transaction currency to sink node" operations.
     */
    class ConvertCurrencyToSinkAmountsHandler extends EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler	{
        //
        // Same currency reporting:
        // ------------------------
        // The sink node amounts are the source node amounts.
        @Override
        protected void copyFromSourceAmounts(Tran tran) throws Exception {
            // Same currency: the sink gets the source node's final, cash, net fee, processing fee
            // and impact amounts, together with its conversion rate and date.
            tran.db.sink_node_conversion_rate       = tran.db.source_node_conversion_rate;
            tran.db.sink_node_date_conversion       = tran.db.source_node_date_conversion;
            tran.db.sink_node_amount_final          = tran.db.source_node_amount_final;
            tran.db.sink_node_cash_final            = tran.db.source_node_cash_final;
            tran.db.sink_node_fee_net               = tran.db.source_node_fee_net;
            tran.db.sink_node_fee_proc              = tran.db.source_node_fee_proc;
            tran.db.sink_node_amount_impact         = tran.db.source_node_amount_impact;
        }


        // Different currency reporting:
        // -----------------------------
        // The sink node amounts are converted from the source node amounts.
        @Override
        protected void convertUsingSourceAmounts(Tran tran) throws Exception {
            Currency source_currency = new Currency (tran.db.source_node_currency_code);
            Currency sink_currency   = new Currency (tran.db.sink_node_currency_code);

            // All the source node amounts are passed in when asking for the source-to-sink rate,
            // and the same rate then converts each amount.
            double rate =
                    source_currency.getRate (sink_currency, tran.db.source_node_amount_final, tran.db.source_node_cash_final, tran.db.source_node_fee_original, tran.db.source_node_fee_net, tran.db.source_node_fee_proc, tran.db.source_node_amount_impact);

            tran.db.sink_node_date_conversion    = tran.getConversionDate();
            tran.db.sink_node_amount_final       = Currency.convert (tran.db.source_node_amount_final	,  rate);
            tran.db.sink_node_cash_final         = Currency.convert (tran.db.source_node_cash_final		,  rate);
            tran.db.sink_node_fee_original       = Currency.convert (tran.db.source_node_fee_original	,  rate);
            tran.db.sink_node_fee_net            = Currency.convert (tran.db.source_node_fee_net			,  rate);
            tran.db.sink_node_fee_proc           = Currency.convert (tran.db.source_node_fee_proc		,  rate);
            tran.db.sink_node_amount_impact      = Currency.convert (tran.db.source_node_amount_impact	,  rate);

            // The sink node conversion rate is derived relative to the transaction amounts.
            double settlement_rate = 0.0;
            // The stored rate is sink final divided by tran final, so a sink final of 90.00
            // against a tran final of 100.00 gives 0.9. When the sink final is 0, the requested
            // amounts are used instead, and if both are 0 the rate passed to getRate stays 0.0.
            if (tran.db.sink_node_amount_final != 0.0) {
                settlement_rate = tran.db.sink_node_amount_final / tran.db.amount_tran_final;
            } else if (tran.db.sink_node_amount_requested !=
                    0.0) {
                settlement_rate = tran.db.sink_node_amount_requested / tran.db.amount_tran_requested;
            }
            tran.db.sink_node_conversion_rate       = Currency.getRate (settlement_rate);
        }


        // The sink node amounts are converted from the transaction amounts.
        @Override
        protected void convertUsingTranAmounts(Tran tran) throws Exception {

            // Get transaction currency.
            Currency tran_currency = new Currency (tran.db.currency_code_tran);

            // Get sink node currency.
            Currency sink_currency = new Currency (tran.db.sink_node_currency_code);

            // The rate is taken from the transaction currency to the sink currency, over the five
            // transaction currency amounts that copyFieldsFromMsgToTran set.
            double rate = tran_currency.getRate           (sink_currency,
                    // Transaction Currency amounts.
                    tran.db.amount_tran_final, tran.db.amount_cash_final, tran.db.fee_tran_net, tran.db.fee_tran_proc, tran.db.amount_tran_impact);

            // Unlike convertUsingSourceAmounts, the stored rate is the conversion rate itself
            // rather than one derived from the resulting amounts.
            tran.db.sink_node_conversion_rate =  Currency.getRate (rate);
            tran.db.sink_node_date_conversion = tran.getConversionDate();

            // convert sink node amounts
            // from transaction amounts...
            tran.db.sink_node_amount_final     = Currency.convert (tran.db.amount_tran_final		,  rate);
            tran.db.sink_node_cash_final       = Currency.convert (tran.db.amount_cash_final	,  rate);
            tran.db.sink_node_fee_net          = Currency.convert (tran.db.fee_tran_net	        ,  rate);
            tran.db.sink_node_fee_proc         = Currency.convert (tran.db.fee_tran_proc	    ,  rate);
            tran.db.sink_node_amount_impact    = Currency.convert (tran.db.amount_tran_impact	,  rate);
        }
    }


    /**
     * Performs the "Convert source node currency to transaction" operations.
     */
    class ConvertCurrencyFromSourceAmountsHandler extends EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler {
        @Override
        public void convertCurrency(TranmgrMsg msg, Tran tran) throws Exception {
            // The source node's shouldConvertCurrency setting wins. Only when it is false does the
            // code compare currencies, taking amounts from the message when they differ and
            // copying the transaction amounts when they match.
            if (tran.mem.source_node.shouldConvertCurrency()) {
                convertFromTranAmounts (tran);
            } else {
                if (!tran.db.source_node_currency_code.equals(tran.db.currency_code_tran)) {
                    // Different currency - take the source node amounts from the message.
                    copyFromMessage(msg, tran);
                } else {
                    copyFromTranAmounts (tran);
                }
            }
        }

        /**
         * Converts the transaction amounts into the source node currency.
         */
        @Override
        protected void convertFromTranAmounts(Tran tran) throws Exception {
            Currency tran_currency   = new Currency(tran.db.currency_code_tran);
            Currency source_currency = new Currency(tran.db.source_node_currency_code);

            // Mirrors the sink conversion: one rate from the transaction currency to the source
            // currency converts all five amounts.
            double rate = tran_currency.getRate (source_currency,
                    // Transaction Currency amounts.
                    tran.db.amount_tran_final, tran.db.amount_cash_final, tran.db.fee_tran_net, tran.db.fee_tran_proc, tran.db.amount_tran_impact);

            tran.db.source_node_conversion_rate = Currency.getRate (rate);
            tran.db.source_node_date_conversion = tran.getConversionDate();

            // Source node amounts
            tran.db.source_node_amount_final       = Currency.convert (tran.db.amount_tran_final	,  rate);
            tran.db.source_node_cash_final         = Currency.convert (tran.db.amount_cash_final	,  rate);
            tran.db.source_node_fee_net            = Currency.convert (tran.db.fee_tran_net		,  rate);
            tran.db.source_node_fee_proc           = Currency.convert (tran.db.fee_tran_proc	    ,  rate);
            tran.db.source_node_amount_impact      = Currency.convert (tran.db.amount_tran_impact	,  rate);
        }

        /**
         * Transaction Currency is not converted.
         */
        @Override
        protected void copyFromTranAmounts(Tran tran) throws Exception {
            // Used when the source node and transaction currencies are equal, so the amounts are
            // shared unchanged and no rate or conversion date is set here.
            tran.db.source_node_amount_final       = tran.db.amount_tran_final;
            tran.db.source_node_cash_final         = tran.db.amount_cash_final;
            tran.db.source_node_fee_net            = tran.db.fee_tran_net;
            tran.db.source_node_fee_proc           = tran.db.fee_tran_proc;
            tran.db.source_node_amount_impact      = tran.db.amount_tran_impact;

        }

        /**
         * Takes the source node amounts from the message.
         *
         * @param msg TranmgrMsg
         * @param tran Tran
         * @throws Exception in case the message indicates invalid fields
         *   for the tran.
         */
        @Override
        protected void copyFromMessage(TranmgrMsg msg, Tran tran) throws Exception {
            // Bit 005 is only required when no replacement amounts (095) are present.
            if (!msg.isFieldSet(95)) {
                // Field 5 is required only without field 95, and fields 9 and 16 are always
                // required. Each fee field 28 or 30 also requires its companion field, 29 or 31.
                msg.checkFieldPresence (tran.mem.source_node, 5);
            }

            msg.checkFieldPresence      (tran.mem.source_node, 9);
            msg.checkFieldPresence      (tran.mem.source_node, 16);

            if (msg.isFieldSet(28)) {
                // if 028 is present, then 029 must be too
                msg.checkFieldPresence   (tran.mem.source_node, 29);
            }
            if (msg.isFieldSet(30)) {
                // if 030 is present, then 031 must be too
                msg.checkFieldPresence   (tran.mem.source_node, 31);
            }

            tran.db.source_node_amount_final       = msg.getFieldAsDouble(5);	// 005
            tran.db.source_node_fee_net            = msg.getSignedAmount (29);		// 029
            tran.db.source_node_fee_proc           = msg.getSignedAmount (31);	// 031

            ReplacementAmounts replacement_amounts =
                    msg.getReplacementAmounts();						// 095
            // Check updated amounts
            if (replacement_amounts != null) {
                // The settlement amount from field 95 overrides field 5, just as the tran amount
                // overrides field 4 in copyFieldsFromMsgToTran.
                tran.db.source_node_amount_final = replacement_amounts.getSettlementAmountAsDouble();
            }

            // Copy in bit information indicating the actual cash amounts.
            {
                // tran type was set earlier.
                if (tran.db.tran_type.equals("01")) {
                    // Copy the tran amount.
                    tran.db.source_node_cash_final = tran.db.source_node_amount_final;
                } else if (tran.isGoodsAndServicesWithCashBack()) {
                    // copy the "cash back" amount, if present.
                    tran.db.source_node_cash_final = tran.mem.getAdditionalAmount(null, "40", tran.db.source_node_currency_code);
                }

                /////////////////////////////////////////////////////////////////////
                // Copy in the transaction impact amount.
                /////////////////////////////////////////////////////////////////////
                if (Iso8583.TranType.isCredit(tran.db.tran_type) || "51".equals(tran.db.tran_type) ||
                        "53".equals(tran.db.tran_type)) {
                    // The impact rules match copyFieldsFromMsgToTran, but use source node amounts.
                    // A final of 25.00 for a debit gives -25.00, and type "04" gives 0.
                    tran.db.source_node_amount_impact = tran.db.source_node_amount_final;
                } else if (Iso8583.TranType.isDebit(tran.db.tran_type) || "50".equals(tran.db.tran_type)) {
                    if (tran.db.tran_type.equals("04")) {
                        tran.db.source_node_amount_impact = 0.0;
                    } else {
                        tran.db.source_node_amount_impact = -tran.db.source_node_amount_final;
                    }
                } else {
                    tran.db.source_node_amount_impact = 0.0;
                }
            }
        }
    }
}
