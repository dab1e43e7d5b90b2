package belvidor.realtime.apps.tranmgr;

import java.util.ArrayList;
import java.util.List;
import belvidor.realtime.sdk.env.ParticipantProperties;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.extract.ExternalProcessingInfo;
import belvidor.realtime.sdk.extract.ExternalProcessingTranState;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.NotificationTran;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.IResource;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * A transaction as the transaction manager holds it. Working state lives in mem and persisted
 * fields in db. msg is the message currently being processed and may be null.
 */
class Tran implements IResource
{
    // transaction states
    public static class State extends ATranProxy.State
    {
        public static boolean isSfwdState(int p_state)
        {
            // Store-and-forward states are 3 to 96 inclusive. For example, 3 and 96 return true,
            // while 2 and 97 return false.
            return (p_state > 2 && p_state < 97);
        }
    }

    /**
     * Is a transaction a zero-value transaction?
     */
    public boolean isZeroValueTransaction()
    {
        // This is an exact double comparison, so both amounts must be precisely 0.0. A fee of
        // 0.001 makes the transaction non-zero.
        if (db.amount_tran_final == 0.0 && db.fee_tran_net == 0.0)
        {
        	return true;
        }

        if (db.tran_type.equals("04"))
        {
            // Transaction type 04 always counts as zero value
            return true;
        }

        return false;
    }

    /**
     * Determines if transaction is 3D-Secure.
     */
    public boolean is3dSecureTransaction()
    {
        // Both the POS data code and the 3-D Secure data must be present. Then only terminal types
        // 91, 92 and 95 qualify.
        if (mem.pos_data_code != null && mem.secure_3d_data != null)
        {
            String terminal_type = mem.pos_data_code.getTerminalType();
            if (terminal_type.equals("91") || terminal_type.equals("92") || terminal_type.equals("95"))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if transaction is UCAF.
     */
    public boolean isUcafTransaction()
    {
        // The request UCAF data is checked before the response. Either one counts when its first
        // character is something other than '0' or '1'.
        if (db.ucaf_data_req != null)
        {
            char ucaf_indicator = db.ucaf_data_req.charAt(0);
            if ('0' != ucaf_indicator
                && '1' != ucaf_indicator)
            {
                return true;
            }
        }

        if (mem.ucaf_data_rsp != null)
        {
            char ucaf_indicator = mem.ucaf_data_rsp.charAt(0);
            if ('0' != ucaf_indicator
                && '1' != ucaf_indicator)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the completion indicator from the request structured data
     * 
     * @return the completion indicator. Can be null if not supplied in the
     *         structured data.
     */
    public String getCompletionIndicator()
    {
        // Any exception while reading the request structured data is treated the same as the field
        // being absent, and null is returned.
        AuthorizingTranProxy auth_tran_proxy = getAuthorizingTranProxy();
        String completion_indicator = null;
        try
        {
            StructuredData structured_data_req = auth_tran_proxy.getStructuredDataReqInstance();
            if (structured_data_req == null)
            {
                return null;
            }

            completion_indicator = structured_data_req.getCompletionIndicator();
        }
        catch (Exception ex)
        {
            return null;
        }

        return completion_indicator;
    }

    /**
     * Returns true if it is required to route a response message back to an
     * acceptor via AID.
     * 
     * @return true or false
     */
    public boolean isAidRoutingRequired()
    {
        AuthorizingTranProxy auth_tran_proxy = getAuthorizingTranProxy();
        Integer participant_id = auth_tran_proxy.getParticipantId();
        if (participant_id == null)
        {
            // -1 is used for the property lookup when the proxy has no participant id. The
            // system-wide AID routing setting is passed as the default.
            participant_id = -1;
        }

        // When AID routing is disabled, nothing else is examined.
        boolean isAidRoutingDisabled = ParticipantProperties.getAsBoolean(
        		"belvidor.tranmgr.routing.disable_aid_routing",
                SystemProperties.shouldDisableAidRouting(), 
                participant_id);
        if (isAidRoutingDisabled)
        {
            return false;
        }

        // Is it an AID request message?
        String routing_ind = null;
        // Throwable is caught, so any failure to read the routing indicator means no AID routing.
        try
        {
            StructuredData structured_data_req = auth_tran_proxy.getStructuredDataReqInstance();
            if (structured_data_req == null)
            {
                return false;
            }
            routing_ind = structured_data_req.getRoutingIndicator();
        }
        catch (Throwable t)
        {
            return false;
        }

        // Only routing indicators "2" and "3" ask for AID routing. A null indicator gives false.
        boolean aid_routing_indicated = ("2".equalsIgnoreCase(routing_ind) || "3"
                .equalsIgnoreCase(routing_ind));

        // Is it a financial message?
        int msg_class = auth_tran_proxy.getMsgClass();
        boolean financial_msg = false;
        // Only message classes 1 and 2 count as financial. There is no default branch, so every
        // other class stays false.
        switch (msg_class)
        {
            case 1:
            case 2:
                financial_msg = true;
        }

        return (aid_routing_indicated && financial_msg);
    }

    /**
     * Checks if the transaction is of a type for which stand in is allowed.
     * 
     * @return true if allowed. false if not.
     */
    public boolean isStandinAllowedForThisTranType()
    {
        if (db.tran_type != null && TranmgrMsg.TranType.isStandinAllowed(db.tran_type))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Get whether or not this is considered a card present or CNP transaction
     * according to the POS data code.
     * 
     * @return Returns whether or not this is a card present transaction.
     */
    public boolean cardPresent()
    {
        if (mem.pos_data_code != null)
        {
            return (mem.pos_data_code.getCardPresent().equals("1"));
        }

        return false;
    }

    public String getCardIssuer()
    {
        return mem.sink_node.getIssuerName();
    }

    // shouldAdviseZeroValues
    // -----------------------------------------------------------------
    // Returns 'true' if zero value authorisation/financial transactions
    // should generate advices to the sink.
    public boolean shouldAdviseZeroValues(SinkNode p_sink_node)
    {
        // Without a sink node there is no one to advise.
        if (p_sink_node == null)
        {
        	return false;
        }

        // Only message classes 1, 2 and 4 can produce zero-value advices.
        if (db.msg_class == 1
                || db.msg_class == 2
                || db.msg_class == 4)
        {
            // The EMV check runs before the tran type checks. A chip transaction whose sink does
            // not map ICC to magstripe is governed only by the EMV setting, whatever its tran
            // type.
            if (isIccChipTransaction() && !p_sink_node.shouldMapIccToMagstripe())
            {
                // EMV transactions
                return p_sink_node.shouldAdviseDeclinedOrZeroValueEMVTrans();
            }

            if (Iso8583Post.TranType.isDebit(db.tran_type)
                    || Iso8583Post.TranType.isCredit(db.tran_type)
                    || Iso8583Post.TranType.isTransfer(db.tran_type)
                    || Iso8583Post.TranType.isPayment(db.tran_type))
            {
                // Magstripe and MSD transactions
                return p_sink_node.shouldAdviseDeclinedOrZeroValueTrans();
            }
            else if (Iso8583Post.TranType.isInquiry(db.tran_type))
            {
                if (!p_sink_node.shouldAdviseInquiryTrans())
                {
                    return false;
                }

                // A null response code is treated as approved, so the inquiry is advised.
                if (db.rsp_code_req_rsp != null
                        && !Iso8583Post.RspCode.isApprove(db.rsp_code_req_rsp))
                {
                    return p_sink_node.shouldAdviseDeclinedOrZeroValueTrans();
                }

                return true;
            }
        }
        return false;
    }

    public boolean shouldAdviseZeroValues()
    {
        return shouldAdviseZeroValues(mem.sink_node);
    }

    /**
     * Checks if transaction should be injected or not.
     * 
     * @return true if transaction should be injected. false if not.
     */
    public boolean shouldInjectMessage()
    {
        return (mem.node_to_inject_at != null);
    }

    public String getNodeToInjectAt()
    {
        return mem.node_to_inject_at;
    }

    /**
     * Checks if stand in was done.
     * 
     * @return true if stand in was done. false if not.
     */
    public boolean wasStandinDone()
    {
        return (db.stand_in != 0);
    }

    public boolean wasAdviceSentForTran() throws Exception
    {
        if (mem.sink_node == null)
        {
            return false;
        }

        // Return false if the sink node has auth capability 2 and does not
        // get notifications for full auth.
        if (mem.sink_node.getAuthCapability() == 2
                && !mem.sink_node.shouldNotifyForFullAuth())
        {
            return false;
        }

        if (Iso8583Post.MsgType.isRequestAdvice(db.msg_type))
        {
            if (isZeroValueTransaction() && !shouldAdviseZeroValues())
            {
                return false;
            }

            // Message types 544 and 545 are not advised when draft_capture is 2.
            if ((db.msg_type == 544
                    || db.msg_type == 545)
                    && db.draft_capture == 2)
            {
                return false;
            }

            return true;
        }
        else if (Iso8583Post.MsgType.isRequestRequest(db.msg_type))
        {
            if (wasStandinDone() && Iso8583Post.RspCode.isApprove(db.rsp_code_req_rsp)
                    && db.draft_capture != 2)
            {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * @return true if the transaction was approved by a POST_AUTH RISK_ANALYSIS external agent but is currently declined 
     */
    public boolean wasApprovedTranDeclined()
    {
        ExternalProcessingInfo epi = db.getExternalProcessingInfo();
        if (epi != null) 
        {
            // A null response code never counts as declined.
            if (db.rsp_code_req_rsp != null && Iso8583.RspCode.isDecline(db.rsp_code_req_rsp))
            {
                for (ExternalProcessingTranState ept : epi.getExternalProcessingTransactions())
                {
                    // One matching external processing entry is enough. The processing type is
                    // compared ignoring case.
                    if (ept.getProcessingType().equalsIgnoreCase(SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS.getUniqueName())) {
                        return true;
                    } 
                }
            }
        }
        return false;
    }
    
    /**
     * Gets the most recent in message type.
     * 
     * @return msg_type 
     */
    public int getTraceMsgTypeIn()
    {
        return mem.trace_msg_type_in;
    }
    
    /**
     * Gets the most recent trace message type source.
     * 
     * @return msg_type 
     */
    public int getTraceMsgTypeSource()
    {
        return mem.trace_msg_type_source;
    }
    
    /**
     * Gets the most recent trace message type sink.
     * 
     * @return msg_type 
     */
    public int getTraceMsgTypeSink()
    {
        return mem.trace_msg_type_sink;
    }
    
    /**
     * Sets the in message type and associated timestamp (latest one recorded in the memory image).
     * 
     * @param msg_type 
     */
    public void setTraceMsgTypeIn(int msg_type)
    {
        // This uses the current msg. If msg is null, the current time is recorded instead of an
        // unpack time.
        setTraceMsgTypeIn( msg_type, msg );
    }
    
    /**
     * Sets the in message type and associated timestamp (latest one recorded in the memory image).
     * 
     * @param msg_type, incoming_msg 
     */
    public void setTraceMsgTypeIn(int msg_type, TranmgrMsg incoming_msg)
    {
        // Use the current time by default, or the unpack time of the
        // message if one is passed in.
        java.sql.Timestamp now = null;
        // The unpack time is preferred so that the recorded time reflects when the message
        // arrived, not when it was traced.
        if ( incoming_msg == null )
        {
            now = new java.sql.Timestamp( System.currentTimeMillis() );
        }
        else
        {
            now = new java.sql.Timestamp( incoming_msg.getUnpackTime() );
        }

        mem.trace_msg_type_in = msg_type;
        // Request-side slots (0, 2, 4, 6, 8) keep the first arrival, so a repeated message does
        // not move them. Response slots (1, 3, 5, 7, 9, 11) take the latest. Any other slot only
        // updates the trace message type.
        switch (Timestamp.getTimestamp(msg_type))
        {
        case 0:
            // When setting database timestamps, ensure that previously
            // set timestamps are not overwritten.
            if (db.in_req == null)
            {
                db.in_req = now;
            }
            break;

        case 1:
            db.in_req_rsp = now;
            break;

        case 2:
            // Do not overwrite a timestamp that has already been set.
            if (db.in_adv == null)
            {
                db.in_adv = now;
            }
            break;

        case 3:
            db.in_adv_rsp = now;
            break;

        case 4:
            // Do not overwrite a timestamp that has already been set.
            if (db.in_cmp == null)
            {
                db.in_cmp = now;
            }

            break;

        case 5:
            db.in_cmp_rsp = now;
            break;

        case 6:
            // Do not overwrite a timestamp that has already been set.
            if (db.in_rev == null)
            {
                db.in_rev = now;
            }

            break;

        case 7:
            db.in_rev_rsp = now;
            break;

        case 8:
            // Do not overwrite a timestamp that has already been set.
            if (db.in_recon_adv == null)
            {
                db.in_recon_adv = now;
            }

            break;

        case 9:
            db.in_recon_adv_rsp = now;
            break;

        case 11:
            db.in_notify_adv_rsp = now;
            break;
        }
    }

    public void setTraceMsgTypeControlNodeIn(int msg_type, TranmgrMsg incoming_msg, String control_node_name)
    {
        // Like setTraceMsgTypeIn, but also records the response time on the
        // notification tran if the message is a notification advice response.
        setTraceMsgTypeIn(msg_type, incoming_msg);
        // setTraceMsgTypeIn must run first, because it fills db.in_notify_adv_rsp, which is then
        // copied to the node's notification transaction. A missing notification transaction is a
        // software failure.
        if (Timestamp.getTimestamp(msg_type) == 11)
        {
            NotificationTran notification_tran = getNotificationTran(control_node_name);
            if (notification_tran == null)
            {
                throw new XSoftwareFailure("There is no notification transaction for control node '" 
                        + control_node_name
                        + "' that is associated with the transaction with tran_nr " + db.tran_nr + ".");
            }
            notification_tran.setInNotifyAdvRspTime(db.in_notify_adv_rsp);
        }
    }

    /**
     * Sets the system trace message type as source and the associated time stamp.
     * @param msg_type 
     */
    public void setTraceMsgTypeSource(int msg_type)
    {
        // Every outbound timestamp is written only once. out_adv and out_recon_adv are shared with
        // setTraceMsgTypeSink, so whichever side writes first wins.
        java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());

        mem.trace_msg_type_source = msg_type;
        switch (Timestamp.getTimestamp(msg_type))
        {

        case 1:
            if (db.out_req_rsp == null)
            {
                db.out_req_rsp = now;
            }
            break;

        case 2:
            if (db.out_adv == null)
            {
                db.out_adv = now;
            }
            break;

        case 3:
            if (db.out_adv_rsp == null)
            {
                db.out_adv_rsp = now;
            }
            break;

        case 5:
            if (db.out_cmp_rsp == null)
            {
                db.out_cmp_rsp = now;
            }
            break;

        case 7:
            if (db.out_rev_rsp == null)
            {
                db.out_rev_rsp = now;
            }
            break;

        case 8:
            if (db.out_recon_adv == null)
            {
                db.out_recon_adv = now;
            }
            break;

        case 9:
            if (db.out_recon_adv_rsp == null)
            {
                db.out_recon_adv_rsp = now;
            }
            break;
        }
    }

    /**
     * Sets the system trace message type as sink and the associated time stamp.
     * @param msg_type 
     */
    public void setTraceMsgTypeSink(int msg_type)
    {
        java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());

        mem.trace_msg_type_sink = msg_type;
        // Sink slots are also first-write-wins. As a result, a non-null out timestamp later marks
        // that message as already sent once.
        switch (Timestamp.getTimestamp(msg_type))
        {
        case 0:
            if (db.out_req == null)
            {
                db.out_req = now;
            }
            break;

        case 2:
            if (db.out_adv == null)
            {
                db.out_adv = now;
            }
            break;

        case 3:
            if (db.out_adv_rsp == null)
            {
                db.out_adv_rsp = now;
            }
            break;

        case 4:
            if (db.out_cmp == null)
            {
                db.out_cmp = now;
            }
            break;

        case 6:
            if (db.out_rev == null)
            {
                db.out_rev = now;
            }
            break;

        case 8:
            if (db.out_recon_adv == null)
            {
                db.out_recon_adv = now;
            }
            break;

        case 9:
            if (db.out_recon_adv_rsp == null)
            {
                db.out_recon_adv_rsp = now;
            }
            break;

        case 10:
            if (db.out_notify_adv == null)
            {
                db.out_notify_adv = now;
            }
            break;
        }
    }

    public void setTraceMsgTypeControlNodeSink(int msg_type, String control_node_name)
    {
        setTraceMsgTypeSink(msg_type);
        // db.out_notify_adv keeps the first send of any notification. Each control node's
        // notification transaction receives its own current send time.
        if (Timestamp.getTimestamp(msg_type) == 10)
        {
            NotificationTran notification_tran = getNotificationTran(control_node_name);
            if (notification_tran == null)
            {
                throw new XSoftwareFailure("There is no notification transaction for control node '" 
                        + control_node_name
                        + "' that is associated with the transaction with tran_nr " + db.tran_nr + ".");
            }

            notification_tran.setOutNotifyAdvTime(new java.sql.Timestamp(System.currentTimeMillis()));
        }
    }

    public void indicateControlNodeNotification()
    {
        Config.control_node_mgr.setControlNode(this);
    }

    public void indicateControlNodeNotifications(List<SinkNode> p_control_nodes)
    {
        // An empty list leaves the transaction untouched and unregistered with the control node
        // manager.
        if (p_control_nodes.size() == 0)
        {
            return;
        }

        mem.control_nodes = p_control_nodes;

        // Create one notification transaction for each control node
        ArrayList<NotificationTran> notification_trans = new ArrayList<NotificationTran>();
        for (SinkNode control_node : mem.control_nodes)
        {
            // Each notification transaction starts in state 0 and is keyed by node name. Any
            // previous list is replaced.
            notification_trans.add(new NotificationTran(control_node.getNodeName(), 0));
        }
        db.notification_trans = notification_trans;

        // Registration happens only after the notification transactions exist, because lookups by
        // node name depend on them.
        Config.control_node_mgr.setControlNode(this);
        return;
    }

    /**
     * This is used to indicate that we are still waiting for a response to a sink advice.
     * @throws Exception 
     */
    public void indicateSinkNodeAdvice() throws Exception
    {
        mem.sink_node.setAdvSysTrace(this);
    }

    /**
     * This is used to indicate that we are still waiting for a response to a sink reversal.
     * @throws Exception 
     */
    public void indicateSinkNodeReversal() throws Exception
    {
        mem.sink_node.setRevSysTrace(this);
    }

    public void indicateConceptualTimeoutReversal()
    {
        db.conceptual_timeout_rev_indicated = true;
    }

    public void setRevQueuedForConceptualTimeout()
    {
        db.rev_queued_for_conceptual_timeout = true;
    }

    public void setTrack2AbsentWhenRemoved()
    {
        db.track2_absent_when_removed = true;
    }

    public void sendControlNodeNotifications() throws Exception
    {
        if (mem.control_nodes == null)
        {
            throw new XSoftwareFailure("This method may only be called if this transaction has control node "
                    + "notifications associated with it.");
        }

        for (SinkNode control_node : mem.control_nodes)
        {
            NotificationTran notification_tran = getNotificationTran(control_node.getNodeName());
            // A state below 97 means the notification has not been queued yet. Setting 97 before
            // appending makes repeated calls queue each node at most once.
            if (notification_tran.getState() < 97)
            {
                notification_tran.setState(97);
                control_node.getStoreAndForwardQueue().append(this);
            }
        }
    }

    //
    // Method that sends early control node notifications (for those control
    // nodes that are configured for early notifications).
    //
    public void sendEarlyControlNodeNotifications() throws Exception
    {
        if (mem.control_nodes == null)
        {
            throw new XSoftwareFailure("This method may only be called if this transaction has control node "
                    + "notifications associated with it.");
        }

        for (SinkNode control_node : mem.control_nodes)
        {
            // Skip all control nodes that are configured not to get early
            // notifications
            if (!control_node.shouldNotifyEarlyForAdvices())
            {
                continue;
            }

            NotificationTran notification_tran = getNotificationTran(control_node.getNodeName());
            if (notification_tran.getState() < 97)
            {
                notification_tran.setState(97);
                control_node.getStoreAndForwardQueue().append(this);
            }
        }
    }

    protected void sendControlNodeNotification() throws Exception
    {
        mem.control_node.getStoreAndForwardQueue().append(this);
    }

    public NotificationTran getNotificationTran(String control_node_name)
    {
        if (db.notification_trans == null)
        {
            return null;
        }

        for (NotificationTran notification_tran : db.notification_trans)
        {
            // Returns the first notification transaction whose control node name matches.
            if (control_node_name.equals(notification_tran.getControlNodeName()))
            {
                return notification_tran;
            }
        }

        return null;
    }

    //
    // This method is used to check if the state of the transaction should
    // be changed to a final state. This method must only be called when
    // this transaction has control node notifications associated
    // with it.
    //
    public void completeTranIfControlNodeNotificationsComplete()
    {
        if (db.notification_trans == null)
        {
            throw new XSoftwareFailure("This method may only be called if the transaction "
                    + "has control node notifications associated with it.");
        }

        // A transaction that is already final is left as it is.
        if (State.isFinalState(db.state))
        {
            return;
        }

        // Below 97, this is only allowed when at least one control node takes early notifications.
        if (db.state < 97 && shouldSendEarlyControlNodeNotifications() == false)
        {
            throw new XSoftwareFailure("This method may not be called if the transaction is in a "
                + "state less than 97 and early notifications are not turned on on at least "
                + "one of the control nodes.");
        }

        // States other than 97, including early-notification states below 97, return without
        // completing.
        if (db.state != 97)
        {
            return;
        }

        // Every notification transaction must be in a final state before the transaction can
        // become final.
        boolean notification_trans_completed = true;
        for (NotificationTran notification_tran : db.notification_trans)
        {
            if (!State.isFinalState(notification_tran.getState()))
            {
                notification_trans_completed = false;
                break;
            }
        }
            
        if ( notification_trans_completed )
        {
            // The final state is 99, unless draft_capture is 2. In that case it becomes 98 for
            // class 2 or 3, for class 4 whose original transaction is class 2, or for class 6
            // types 1568 and 1569 when online PDC admin advices are off.
            int final_tran_state = 99;
            if (db.draft_capture == 2)
            {
                if (db.msg_class == 2)
                {
                    final_tran_state = 98;
                }
                else if (db.msg_class == 3)
                {
                    final_tran_state = 98;
                }
                else if (db.msg_class == 4)
                {
                    Tran original_tran = mem.getOriginalTran();
                    if (original_tran != null
                            && original_tran.db.msg_class == 2)
                    {
                        final_tran_state = 98;
                    }
                }
                else if (db.msg_class == 6
                        && (db.msg_type == 1568 || db.msg_type == 1569))
                {
                    if (!SystemProperties.getTranMgrOnlinePdcAdminAdvices())
                    {
                        final_tran_state = 98;
                    }
                }
            }

            db.state = final_tran_state;

        }
    } // end of "completeTranIfControlNodeNotificationsComplete"

    public java.sql.Timestamp getReceiveTimestamp(int msg_type)
    {
        java.sql.Timestamp timestamp = null;
        // Slot 10 has no receive timestamp and yields null, as does any unlisted slot.
        switch (Timestamp.getTimestamp(msg_type))
        {
        case 0:
            timestamp = db.in_req;
            break;

        case 1:
            timestamp = db.in_req_rsp;
            break;

        case 2:
            timestamp = db.in_adv;
            break;

        case 3:
            timestamp = db.in_adv_rsp;
            break;

        case 4:
            timestamp = db.in_cmp;
            break;

        case 5:
            timestamp = db.in_cmp_rsp;
            break;

        case 6:
            timestamp = db.in_rev;
            break;

        case 7:
            timestamp = db.in_rev_rsp;
            break;

        case 8:
            timestamp = db.in_recon_adv;
            break;

        case 9:
            timestamp = db.in_recon_adv_rsp;
            break;

        case 11:
            timestamp = db.in_notify_adv_rsp;

        }
        return timestamp;
    }

    public java.sql.Timestamp getSentTimestamp(int msg_type)
    {
        java.sql.Timestamp timestamp = null;
        // Per-node notification send times are kept on each NotificationTran, so slot 10 cannot be
        // answered here and is reported as a failure.
        switch (Timestamp.getTimestamp(msg_type))
        {
        case 0:
            timestamp = db.out_req;
            break;

        case 1:
            timestamp = db.out_req_rsp;
            break;

        case 2:
            timestamp = db.out_adv;
            break;

        case 3:
            timestamp = db.out_adv_rsp;
            break;

        case 4:
            timestamp = db.out_cmp;
            break;

        case 5:
            timestamp = db.out_cmp_rsp;
            break;

        case 6:
            timestamp = db.out_rev;
            break;

        case 7:
            timestamp = db.out_rev_rsp;
            break;

        case 8:
            timestamp = db.out_recon_adv;
            break;

        case 9:
            timestamp = db.out_recon_adv_rsp;
            break;

        case 10:
            // getSentTimeStamp not supported for control node notifications
            throw new XSoftwareFailure("Assertion Failure: Tran.getSentTimeStamp() not supported for notification messages. "
                    + "This information should be retrieved from the NotificationTran for transaction number: " + db.tran_nr);
            
        }
        return timestamp;
    }

    public boolean isFirstAdviceDeliveryAttempt()
    {
        boolean is_first_attempt = false;
        // This is valid only in states 3 to 6 and 97. Because sent timestamps are written once, a
        // null timestamp for the matching advice kind means it has never been sent.
        switch (db.state)
        {
        case 3:
            is_first_attempt = (db.out_cmp == null);
            break;

        case 4:
            is_first_attempt = (db.out_rev == null);
            break;

        case 5:
            is_first_attempt = (db.out_adv == null);
            break;

        case 6:
            is_first_attempt = (db.out_recon_adv == null);
            break;

        case 97:
            is_first_attempt = (db.out_notify_adv == null);
            break;

        default:
            throw new XTmTranStateInvalid(this, "isFirstAdviceDeliveryAttempt");
        }

        return is_first_attempt;
    }

    //
    // This method is intended to be called if this transaction has
    // advice-like control node notifications (e.g. away or trouble).
    //
    public boolean isFirstControlNodeNotificationDeliveryAttempt(String control_node_name)
    {
        NotificationTran notification_tran = getNotificationTran(control_node_name);
        if (notification_tran != null)
        {
            boolean is_resubmitted_notification = (notification_tran.getResubmitTime() != null);

            // This is allowed in state 97, for a resubmitted notification, or when any control
            // node takes early notifications.
            if (db.state != 97 && 
                is_resubmitted_notification == false && 
                shouldSendEarlyControlNodeNotifications() == false)
            {
                throw new XSoftwareFailure("This method may only be called if the transaction is in "
                    + "state 97 or if early notifications are turned on on at least one of the "
                    + "control nodes" + " or if this is the delivery attempt of a resubmitted notification.");
            }

            // The first attempt is judged by the notification's own send time, not the
            // transaction's.
            return (notification_tran.getOutNotifyAdvTime() == null);
        }
        throw new XSoftwareFailure("There is no notification transaction for control node '" 
                + control_node_name 
                + "' that is associated with the transaction with tran_nr " + db.tran_nr + ".");
    }

    public void incInFlightCounter()
    {
        mem.in_flight_counter++;
    }

    public void decInFlightCounter()
    {
        // The counter never goes below 0. An unmatched decrement is a software failure.
        if (mem.in_flight_counter <= 0)
        {
            throw new XSoftwareFailure("Assertion Failure: Tran.decInFlightCounter(): "
                    + "Attempt to decrement in-flight count below 0 for transaction number: " + db.tran_nr);
        }
        mem.in_flight_counter--;
    }

    public void resetInFlightCounter()
    {
        mem.in_flight_counter = 0;
    }

    public boolean isInFlight()
    {
        boolean out_timestamp_setup = false;

        switch (db.state)
        {
            // An unknown state records an event and then falls through to the next case, returning
            // false.
            default:
                EventRecorder.recordEvent(new XTmTranStateInvalid(this, "isInFlight"));
            case 0:
            case 100:
            case 101:
                return false;

            // In state 1 the transaction is in flight once the request has gone out to the sink.
            case 1:
                return db.out_req != null;

            case 2:
                return false;

            case 3:
                out_timestamp_setup = (db.out_cmp != null);
                break;

            case 4:
                out_timestamp_setup = (db.out_rev != null);
                break;

            case 5:
                out_timestamp_setup = (db.out_adv != null);
                break;

            case 6:
                out_timestamp_setup = (db.out_recon_adv != null);
                break;

            case 97:
                return (mem.in_flight_counter > 0);

            case 98:
            case 99:
                return (mem.in_flight_counter > 0);
            }

        // In states 3 to 6, the transaction is in flight if the advice was sent at least once or
        // messages are still outstanding.
        if (out_timestamp_setup)
        {
            return true;
        }
        if (mem.in_flight_counter > 0)
        {
            return true;
        }
        return false;
    }

    StoreAndForwardQueue getControlNodeStoreAndForwardQueue(String control_node_name)
    {
        if (mem.control_nodes != null)
        {
            for (SinkNode control_node : mem.control_nodes)
            {
                if (control_node_name.equals(control_node.getNodeName()))
                {
                    return control_node.getStoreAndForwardQueue();
                }
            }
        }
        // The control node is not one of this transaction's control nodes
        throw new XSoftwareFailure("The control node '" + control_node_name 
                + "' is not associated with the transaction with tran_nr " + db.tran_nr + ".");
    }
    
    /**
     * The result is in milliseconds and is 0 if either timestamp is missing. For example, in_req
     * at 1000 ms and out_req_rsp at 1250 ms gives 250.
     */
    public long getSourceRequestResponseTime() {
    	if (db.in_req != null && db.out_req_rsp != null) {
            long rcv_time = db.in_req.getTime();
            long rsp_time = db.out_req_rsp.getTime();
            return (rsp_time - rcv_time);
    	}
        return 0;
    }
    
    public long getSourceAdviceResponseTime() {
    	if (db.in_adv != null && db.out_adv_rsp != null) {
            long rcv_time = db.in_adv.getTime();
            long rsp_time = db.out_adv_rsp.getTime();
            return rsp_time - rcv_time;
    	}
        return 0;
    }

    public long getSourceReversalResponseTime() {
    	if (db.in_rev != null && db.out_rev_rsp != null) {
            long rcv_time = db.in_rev.getTime();
            long rsp_time = db.out_rev_rsp.getTime();
            return rsp_time - rcv_time;
    	}
        return 0;
    }

    public long getSourceReconAdviceResponseTime() {
    	if (db.in_recon_adv != null && db.out_recon_adv_rsp != null) {
            long rcv_time = db.in_recon_adv.getTime();
            long rsp_time = db.out_recon_adv_rsp.getTime();
            return rsp_time - rcv_time;
    	}
        return 0;
    }    

    MemoryImage mem = new MemoryImage();
    DatabaseImage db = new DatabaseImage();
    public TranmgrMsg msg = null;

}
