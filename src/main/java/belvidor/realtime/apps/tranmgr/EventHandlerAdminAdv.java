/*
 * Processes an incoming administrative advice: field values are copied into the transaction
 * record, the original transaction and auth profile are resolved, and a tran type "93" advice is
 * answered at once without routing. Any other advice is routed, posted to the authorizer and
 * answered. respond then sets the final state: it queues a store-and-forward advice to the sink
 * node (state 5), sends control node notifications (state 97), or inserts the transaction into the
 * cache (98 or 99). Each path, including the inner exception handler's, replies with the message
 * built by tran.getAdminAdvRsp().
 */
package belvidor.realtime.apps.tranmgr;

import java.util.List;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.bitmap.Iso8583;

/**
 * Handles administrative advice messages.
 */
class EventHandlerAdminAdv extends EventHandlerAdvReqMessage {

    /**
     * The order of steps matters: fields are copied and the original transaction is looked up
     * before validation, and the dead-end check comes before selectRoute, so a dead-end advice is
     * answered without a route or sink node being set up.
     */
    protected void processTran(TranmgrMsg msg, Tran tran) throws Exception
    {
        initTraceFlags(msg, tran);
        copyFieldsFromMsgToTran(msg, tran);
        initOtherDbFields(tran);
        retrieveOriginalTranInfo(tran);
        validateTranInfo(tran, msg);
        completeTranInitialization(tran);
        initSourceNodeInfo(msg, tran);

        //-- handle dead end messages, i.e., messages that cannot proceed to the sink node
        //
        if (isDeadEndMessage(tran))
        {
            // The return skips routing, authorizer posting and the hotcard update for dead-end
            // messages.
            respondToDeadEndMessage(tran);
            return;
        }

        selectRoute(tran);
        
        initOriginalTranInfo(msg, tran);
        initSinkNodeInfo(msg, tran);

        validateTrack2(tran);
        initCardAndAccountInfo(tran);
        initTransmitCounter(tran);
        // Posting to the authorizer and any hotcard notification happen before respond picks the
        // state and replies to the source node.
        postAdvice(msg, tran);
        respond(tran);
        injectIfNecessary(msg, tran);
    }
    
    /**
     * The numbers are ISO 8583 bitmap field numbers for getField and structured private field
     * numbers for getPrivField. Fields 5 and 29 are read only when present, so their record values
     * stay as they were when those fields are absent.
     */
    protected void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception
    {
        tran.db.msg_type                            = msg.getMsgType();
        tran.db.msg_class                           = msg.getMsgClass();
        tran.db.pan                                 = msg.getField(2);
        tran.db.putProcessingCode(msg.getField(3));
        tran.db.amount_tran_requested               = msg.getAmount(4);
        if (msg.isFieldSet(5))
        {
            tran.db.source_node_amount_requested    = msg.getAmount(5);
        }
        tran.db.gmt_date_time                       = msg.getField(7);
        tran.db.source_node_conversion_rate         = msg.getField(9);
        tran.db.source_node_sys_trace               = msg.getField(11);
        tran.db.time_local                          = msg.getField(12);
        tran.db.date_local                          = msg.getField(13);
        tran.db.expiry_date                         = msg.getField(14);
        tran.db.merchant_type                       = msg.getField(18);
        tran.db.pos_entry_mode                      = msg.getField(22);
        tran.db.card_seq_nr                         = msg.getField(23);
        tran.db.pos_condition_code                  = msg.getField(25);
        tran.db.fee_tran_original                   = msg.getSignedFieldAsDouble(28);
        if (msg.isFieldSet(29))
        {
            tran.db.source_node_fee_original        = msg.getSignedAmount(29);
        }
        tran.db.acquiring_inst                      = msg.getField(32);
        tran.db.forwarding_inst                     = msg.getField(33);
        tran.db.track2                              = msg.getField(35);
        tran.db.ret_ref_no                          = msg.getField(37);
        tran.db.auth_id_rsp                         = msg.getField(38);
        tran.db.rsp_code_req_rsp                    = msg.getField(39);
        // A missing field 39 defaults to "00", so the approval check in postAdvice always receives
        // a code rather than null.
        if (tran.db.rsp_code_req_rsp == null)
        {
            tran.db.rsp_code_req_rsp                = "00";
        }
        tran.db.service_restriction_code            = msg.getField(40);
        tran.db.card_acceptor_term_id               = msg.getField(41);
        tran.db.card_acceptor_id_code               = msg.getField(42);
        tran.db.card_acceptor_name_loc              = msg.getField(43);
        tran.db.additional_rsp_data                 = msg.getField(44);
        tran.db.track1                              = msg.getField(45);
        tran.db.currency_code_tran                  = msg.getField(49);
        tran.db.source_node_currency_code           = msg.getField(50);
        // The additional amounts are kept in memory and are searched further down for the cash
        // amount of type "40" in the transaction currency.
        tran.mem.additional_amounts                 = msg.getAdditionalAmounts();
        
        tran.db.msg_reason_code_adv                 = msg.getField(56);
        tran.db.source_node_echo_data               = msg.getField(59);
        tran.db.source_node_original_data           = msg.getField(90);
        tran.mem.source_node_security_info          = msg.getField(53);
        
        tran.db.receiving_inst                      = msg.getField(100);
        tran.db.account_id_1                        = msg.getField(102);
        tran.db.pos_data_code                       = msg.getField(123);

        //-- structured private fields
        //
        tran.db.source_node_key                     = msg.getPrivField(2);
        tran.db.pos_data                            = msg.getPrivField(4);
        tran.db.source_node_retention_data          = msg.getPrivField(8);
        tran.db.source_node_additional_data         = msg.getPrivField(9);
        tran.db.source_node_original_key            = msg.getPrivField(11);
        tran.db.source_node_original_node           = msg.getPrivField(26);
        //
        tran.db.terminal_owner                      = msg.getPrivField(12);
        tran.db.pos_geographic_data                 = msg.getPrivField(13);
        tran.db.sponsor_bank                        = msg.getPrivField(14);
        tran.db.structured_data_req                 = msg.getPrivField(22);
        tran.db.payee_name_and_address              = msg.getPrivField(23);
        tran.db.icc_data_req                        = msg.getPrivField(25);
        tran.db.card_verification_result            = msg.getPrivField(27);
        tran.db.extended_tran_type                  = msg.getPrivField(33);
        tran.db.putAccountTypeQualifiers(msg.getPrivField(34));
        tran.db.acquirer_network_id                 = msg.getPrivField(35);
        tran.db.customer_id                         = msg.getPrivField(36);
        tran.db.extended_response_code_req_rsp      = msg.getPrivField(37);
        tran.db.tran_reference                      = msg.getPrivField(40);
        tran.db.originating_remote_address          = msg.getPrivField(41);

        //---- set up the amount entries from the host message - most set to the amount requested from the host message
        tran.db.amount_cash_requested               = tran.mem.getAdditionalAmount(null,"40", tran.db.currency_code_tran);
        // A requested amount equal to Double.MIN_VALUE is replaced with 0.0. This happens before
        // the amount is copied into the approved and final amounts below.
        tran.db.amount_tran_requested               = tran.db.amount_tran_requested == Double.MIN_VALUE? 0.0: tran.db.amount_tran_requested;
        tran.db.amount_cash_requested               = tran.db.amount_cash_requested == Double.MIN_VALUE? 0.0: tran.db.amount_cash_requested;

        // The approved and final amounts, net fee and source-node amounts are seeded from the
        // requested or original values. For example, a requested amount of 1500.0 gives approved
        // and final amounts of 1500.0.
        tran.db.amount_tran_approved                = tran.db.amount_tran_requested;
        tran.db.amount_tran_final                   = tran.db.amount_tran_requested;
        tran.db.amount_cash_approved                = tran.db.amount_cash_requested;
        tran.db.amount_cash_final                   = tran.db.amount_cash_requested;
        tran.db.fee_tran_net                        = tran.db.fee_tran_original;
        tran.db.source_node_amount_approved         = tran.db.source_node_amount_requested;
        tran.db.source_node_amount_final            = tran.db.source_node_amount_requested;
        tran.db.source_node_fee_net                 = tran.db.source_node_fee_original;
    }

    /**
     * A dead-end advice is finished at once: it is stored in the cache in state 99 and then
     * answered.
     */
    protected void respondToDeadEndMessage(Tran tran) throws Exception
    {
        tran.setTraceMsgTypeSource(1584);
        
        tran.db.state = 99;
        Config.tran_cache.insert(tran);
        
        sendToSourceNodeOrNotifyAuthorizer(tran, tran.getAdminAdvRsp());
    }

    /**
     * This runs the base lookup first, then may replace the auth profile with the one carried in
     * private field 6.
     */
    protected void initOriginalTranInfo(TranmgrMsg msg, Tran tran) throws Exception
    {
        super.initOriginalTranInfo(msg, tran);
        
        //-- take the auth profile from the message when there is no original transaction
        //   or the original has auth reason 3 and auth type 1
        //
        Tran original_tran  =   tran.mem.getOriginalTran();
        // Because && binds tighter than ||, the condition is true when there is no original, or
        // when the original has auth reason "3" and auth type "1". The null test comes first, so
        // the original's fields are only read when it exists.
        if (original_tran != null && original_tran.db.auth_reason.equals("3") && original_tran.db.auth_type.equals("1")
            || original_tran == null)
        {
            if (msg.isPrivFieldSet(6))
            {
                tran.db.putAuthProfile(msg.getPrivField(6));
            }
            else
            {
                // Without private field 6, the auth reason and type are both reset to "0" rather
                // than keeping the values the base method set.
                tran.db.auth_reason = "0";
                tran.db.auth_type   = "0";
            }
        }
    }

    /**
     * The advice goes to the authorizer through the authorizing transaction proxy. A hotcard
     * notification is sent for the source node only if the response code counts as an approval and
     * the transaction is a hotcard update.
     */
    protected void postAdvice(TranmgrMsg msg, Tran tran) throws Exception
    {
        tran.mem.authorizer.postAdvice(tran.getAuthorizingTranProxy(), msg);
        
        // update hotcard list
        if (Iso8583.RspCode.isApprove(tran.db.rsp_code_req_rsp) && tran.isHotcardUpdate())
        {
            HotcardNotification notification = new HotcardNotification(tran);
            notification.performNotification(tran.db.source_node);
        }  
    }

    protected void respond(Tran tran) throws Exception
    {
        // Recon entity information is updated before the state is chosen.
        tran.mem.source_node.updateReconEntityInfo(tran, tran.msg);             // update recon entity information
        tran.setTraceMsgTypeSource(1584);
        
        // Control nodes to be notified are marked first, so the later
        // isControlNodeNotificationsIndicated check can see them.
        List<SinkNode> control_nodes = tran.getControlNodesToBeNotified();
        if (control_nodes != null)
            tran.indicateControlNodeNotifications(control_nodes);
                                            
        // There are three outcomes. An advice to the sink node is queued in state 5. Otherwise, if
        // control node notifications are pending, they are sent in state 97. If neither applies,
        // the transaction is cached in state 98 or 99.
        if (isAdviceRequired(tran)) 
        {
            tran.db.state = 5;
            // The sink node's advice system trace is set before the transaction enters the
            // store-and-forward queue. Any early control node notifications are also sent before
            // the append.
            tran.mem.sink_node.setAdvSysTrace(tran);
            if (tran.shouldSendEarlyControlNodeNotifications()) 
                tran.sendEarlyControlNodeNotifications();
            tran.mem.sfwd_queue.append(tran);
        } 
        else 
            if (tran.isControlNodeNotificationsIndicated()) 
            {
                tran.db.state = 97;            
            
                //---- send control node notifications
                //
                tran.sendControlNodeNotifications();
            }
            else
            {
                // A draft_capture value of 2 gives state 98 and any other value gives 99. Only
                // this branch inserts the transaction into the cache here.
                if ( tran.db.draft_capture == 2 )
                    tran.db.state = 98;
                else
                    tran.db.state = 99;
                
                Config.tran_cache.insert(tran);
            }

        //-- respond to source node
        //
        sendToSourceNodeOrNotifyAuthorizer(tran, tran.getAdminAdvRsp());
    }

    /**
     * Processing exceptions get the inner handler, so error replies also use the admin advice
     * response.
     */
    protected EventHandlerRequestMessage.ProcessingExceptionHandler getProcessingExceptionHandler()
    { return new ProcessingExceptionHandler(); }

    /**
     * A repeated duplicate is answered with the same admin advice response type.
     */
    protected TranmgrMsg getRepeatDuplicateRspMsg(Tran tran) throws Exception
    { return tran.getAdminAdvRsp(); }

    class ProcessingExceptionHandler extends EventHandlerAdvReqMessage.ProcessingExceptionHandler
    {
        protected TranmgrMsg getRspMsg(Tran tran) throws Exception
        { return tran.getAdminAdvRsp(); }

        /**
         * An existing reason code is kept. Otherwise "1003" is set when the sink node has auth
         * capability 2 and should be notified for full auth, and "4001" in every other case.
         */
        protected void setMsgReasonCodeForDeclinedReq(Tran tran) throws Exception
        {
            if (tran.db.msg_reason_code_adv == null)
            {
                if (tran.mem.sink_node.getAuthCapability() == 2 
                    && tran.mem.sink_node.shouldNotifyForFullAuth())
                {
                    tran.db.msg_reason_code_adv = "1003";
                }                   
                else
                {
                    tran.db.msg_reason_code_adv = "4001";
                }
            }
        }

        protected void appendSinkNodeAdviceForDeclinedReq(Tran tran) throws Exception
        {
            tran.db.stand_in = 1;
            tran.db.state    = 5;
			tran.mem.sink_node.setAdvSysTrace(tran);
            setMsgReasonCodeForDeclinedReq(tran);
            if (tran.shouldSendEarlyControlNodeNotifications()) 
                tran.sendEarlyControlNodeNotifications();
            tran.mem.sfwd_queue.append(tran);
        }
    }

    /**
     * Only tran type "93" counts as a dead end.
     */
    private boolean isDeadEndMessage(Tran tran)
    {
        if (tran.db.tran_type.equals("93"))
        {
            return true;
        }
        return false;
    }

    /**
     * An advice is needed when online PDC admin advices apply or draft_capture is not 2, and the
     * sink node either lacks auth capability 2 or wants full-auth notifications. For example, with
     * draft_capture 2, message type 1568, the property on, and a capability-2 sink that does not
     * want notifications, the result is false.
     */
    private boolean isAdviceRequired(Tran tran) throws Exception
    {
        if (isOnlinePdcAdminAdviceRequired(tran) ||  tran.db.draft_capture != 2 )
        {
            //
            // a full auth sink node only gets an advice if it should be notified for full auth
            //
            if ( tran.mem.sink_node.getAuthCapability() != 2 
                 || tran.mem.sink_node.shouldNotifyForFullAuth() )
            {
                return true;
            }
        }

        return false;
    }
    /**
     * Both conditions must hold: the system property is on and the message type is 1568 or 1569.
     */
    private boolean isOnlinePdcAdminAdviceRequired(Tran tran)
    {
        return
            SystemProperties.getTranMgrOnlinePdcAdminAdvices() && 
            (tran.db.msg_type == 1568 
             || tran.db.msg_type == 1569 );
    }

}
