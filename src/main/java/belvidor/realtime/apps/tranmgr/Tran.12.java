package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.NotificationTran;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.util.IResource;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

class Tran implements IResource
{
    MemoryImage mem = new MemoryImage();
    DatabaseImage db = new DatabaseImage();
    /**
     * Field initializers run in textual order, so when getSensitiveDataHandler() is called, mem
     * and db are already set. Moving this line above them would change that.
     */
    SensitiveDataHandler sdh = getSensitiveDataHandler();
    /**
     * Starts false and changes only through markAsInserted and markAsNotInserted; nothing here
     * checks the database itself.
     */
    private boolean in_db = false; 

    /**
     * Get the snd/rcv time difference in milliseconds for the most recently  sent and received request for this tran. 
     */
    public long getSinkRequestResponseTime()
    {
        // Returns 0 unless both the outgoing request and its response are recorded, so 0 also
        // covers "not yet answered". The result is not clamped: a send at 1000 ms and a receive at
        // 1250 ms gives 250, and a response stamped earlier than the send gives a negative value.
        if (db.out_req != null && db.in_req_rsp != null)
        {
            long snd_time = db.out_req.getTime();
            long rcv_time = db.in_req_rsp.getTime();
            return rcv_time - snd_time;
        }
        return 0;
    }

    /**
     * Get the snd/rcv time difference in milliseconds for the most recently  sent and received advice for this tran. 
     */
    public long getSinkAdviceResponseTime()
    {
        // Same rule as the request timing. A missing advice or advice response yields 0.
        if (db.out_adv != null && db.in_adv_rsp != null)
        {
            long snd_time = db.out_adv.getTime();
            long rcv_time = db.in_adv_rsp.getTime();
            return rcv_time - snd_time;
        }
        return 0;
    }

    /**
     * Get the snd/rcv time difference in milliseconds for the most recently  sent and received reversal for this tran. 
     */
    public long getSinkReversalResponseTime()
    {
        // Same rule as the request timing. A missing reversal or reversal response yields 0.
        if (db.out_rev != null && db.in_rev_rsp != null)
        {
            long snd_time = db.out_rev.getTime();
            long rcv_time = db.in_rev_rsp.getTime();
            return rcv_time - snd_time;
        }
        return 0;
    }

    /**
     * Get the snd/rcv time difference in milliseconds for the most recently  sent and received recon advice for this tran. 
     */
    public long getSinkReconAdviceResponseTime()
    {
        // Same rule as the request timing. A missing recon advice or its response yields 0.
        if (db.out_recon_adv != null && db.in_recon_adv_rsp != null)
        {
            long snd_time = db.out_recon_adv.getTime();
            long rcv_time = db.in_recon_adv_rsp.getTime();
            return rcv_time - snd_time;
        }
        return 0;
    }

    /**
     * Determines whether an Incremental Authorization message chain is indicated  by the Structured Data DE or not.
     */
    public boolean isIncAuthChainIndicated()
    {
        // An absent Structured Data field and one that fails to parse both read as "not
        // indicated". Any exception is absorbed, so callers never see a parse error from here.
        if (db.structured_data_req == null)
        {
            return false;
        }
        StructuredData structured_data = null;
        try
        {
            structured_data = new StructuredData();
            structured_data.fromMsgString(db.structured_data_req);
            return structured_data.isIncrementalAuthMessage();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Determines whether a Replacement Authorization message chain is indicated  by the Structured Data DE or not.
     */
    public boolean isReplacementAuthIndicated()
    {
        // Same handling as the incremental check: null or unparseable Structured Data gives false.
        if (db.structured_data_req == null)
        {
            return false;
        }
        StructuredData structured_data = null;
        try
        {
            structured_data = new StructuredData();
            structured_data.fromMsgString(db.structured_data_req);
            return structured_data.isReplacementAuth();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Fills the PAN, expiry date and service restriction code from track 2 where they are not yet set.
     */
    public void initOtherDbFields() throws Exception
    {
        // Only fields still null are filled, so values taken from their own data elements always
        // win over track 2. A track 2 that cannot be parsed throws to the caller.
        if (db.track2 != null)
        {
            Track2 track2 = new Track2(db.track2);
            if (db.pan == null)
            {
                db.pan = track2.getPan();
            }
            if (db.expiry_date == null)
            {
                db.expiry_date = track2.getExpiryDate();
            }
            if (db.service_restriction_code == null)
            {
                db.service_restriction_code = track2.getServiceRestrictionCode();
            }
        }
    }

    /**
     *  Reject the transaction if it contains inconsistent data, that could  pose a security risk.
     *  <ul>
     * <li>Check that the PAN in field 35 (track2) matches the PAN from field 2.
     * <li>Check that the expiry date in the track2 field also matches the value in DE 14.
     * <li>Check that the service code in the track2 field also matches the value in DE 40.
     * </ul>
     */
    public void validateTrack2() throws Exception
    {
        Integer participant_id = mem.participant_id;
        if (participant_id == null)
        {
            participant_id = -1;
        }

        if (db.track2 != null)
        {
            Track2 track2 = new Track2(db.track2);
            // Cross-validation runs only when a sink node is known and that node does not disable
            // it; with no sink node every track 2 consistency check is skipped, even when track 2
            // is present.
            if (mem.sink_node != null && !mem.sink_node.disableTrack2CrossValidation())
            {
                try
                {
                    // Checks run in a fixed order: PAN, then expiry date, then service restriction
                    // code. A mismatch surfaces here as XSoftwareFailure and is rethrown as a
                    // typed exception, so the first mismatch stops the remaining checks.
                    checkFieldEqualsIfSet(db.pan, track2.getPan());
                }
                catch (XSoftwareFailure e)
                {
                    throw new XTmInconsistentPanData(this, db.pan, track2);
                }
                try
                {
                    checkFieldEqualsIfSet(db.expiry_date, track2.getExpiryDate());
                }
                catch (XSoftwareFailure e)
                {
                    // The rejection records the field name, both field numbers (14 and 35) and
                    // both values, so the log shows which side disagreed.
                    throw new XTmInconsistentMessageFields(this,
                                                           "Expiry Date",
                                                           String.valueOf(14),
                                                           db.expiry_date,
                                                           String.valueOf(35),
                                                           track2.getExpiryDate(),
                                                           "30");
                }
                try
                {
                    checkFieldEqualsIfSet(db.service_restriction_code, track2.getServiceRestrictionCode());
                }
                catch (XSoftwareFailure e)
                {
                    throw new XTmInconsistentMessageFields(this,
                                                           "Service Restriction Code",
                                                           String.valueOf(40),
                                                           db.service_restriction_code,
                                                           String.valueOf(35),
                                                           track2.getServiceRestrictionCode(),
                                                           "30");
                }
            }
        }
    }

    /**
     * Prints (to stdout) this transfer object, in no particular order. 
     */
    public void print()
    {
        System.out.println("\n");
        System.out.println("============================================================");
        System.out.println("============================================================");
        System.out.println("tran.db.state = " + db.state);
        System.out.println("tran.db.msg_class = " + db.msg_class);
        System.out.println("tran.db.msg_type = " + db.msg_type);
        System.out.println("tran.db.draft_capture = " + db.draft_capture);
        System.out.println("tran.db.stand_in = " + db.stand_in);
        System.out.println("tran.db.source_node = " + db.source_node);
        System.out.println("tran.db.source_node_key = " + db.source_node_key);
        System.out.println("tran.db.source_node_settlement_entity = " + db.source_node_settlement_entity);
        System.out.println("tran.db.source_node_sys_trace = " + db.source_node_sys_trace);
        System.out.println("tran.db.source_node_amount_requested = " + db.source_node_amount_requested);
        System.out.println("tran.db.source_node_amount_approved = " + db.source_node_amount_approved);
        System.out.println("tran.db.source_node_amount_final = " + db.source_node_amount_final);
        System.out.println("tran.db.source_node_cash_requested = " + db.source_node_cash_requested);
        System.out.println("tran.db.source_node_cash_approved = " + db.source_node_cash_approved);
        System.out.println("tran.db.source_node_cash_final = " + db.source_node_cash_final);
        System.out.println("tran.db.source_node_fee_original = " + db.source_node_fee_original);
        System.out.println("tran.db.source_node_fee_net = " + db.source_node_fee_net);
        System.out.println("tran.db.source_node_fee_proc = " + db.source_node_fee_proc);
        System.out.println("tran.db.source_node_currency_code = " + db.source_node_currency_code);
        System.out.println("tran.db.source_node_conversion_rate = " + db.source_node_conversion_rate);
        System.out.println("tran.db.source_node_date_conversion = " + db.source_node_date_conversion);
        System.out.println("tran.db.source_node_retention_data = " + db.source_node_retention_data);
        System.out.println("tran.db.source_node_original_data = " + db.source_node_original_data);
        System.out.println("tran.db.source_node_echo_data = " + db.source_node_echo_data);
        System.out.println("tran.db.source_node_additional_data = " + db.source_node_additional_data);
        System.out.println("tran.db.sink_node = " + db.sink_node);
        System.out.println("tran.db.sink_node_settlement_entity = " + db.sink_node_settlement_entity);
        System.out.println("tran.db.sink_node_req_sys_trace = " + db.sink_node_req_sys_trace);
        System.out.println("tran.db.sink_node_rev_sys_trace = " + db.sink_node_rev_sys_trace);
        System.out.println("tran.db.sink_node_adv_sys_trace = " + db.sink_node_adv_sys_trace);
        System.out.println("tran.db.sink_node_amount_requested = " + db.sink_node_amount_requested);
        System.out.println("tran.db.sink_node_amount_approved = " + db.sink_node_amount_approved);
        System.out.println("tran.db.sink_node_amount_final = " + db.sink_node_amount_final);
        System.out.println("tran.db.sink_node_cash_requested = " + db.sink_node_cash_requested);
        System.out.println("tran.db.sink_node_cash_approved = " + db.sink_node_cash_approved);
        System.out.println("tran.db.sink_node_cash_final = " + db.sink_node_cash_final);
        System.out.println("tran.db.sink_node_fee_original = " + db.sink_node_fee_original);
        System.out.println("tran.db.sink_node_fee_net = " + db.sink_node_fee_net);
        System.out.println("tran.db.sink_node_fee_proc = " + db.sink_node_fee_proc);
        System.out.println("tran.db.sink_node_currency_code = " + db.sink_node_currency_code);
        System.out.println("tran.db.sink_node_conversion_rate = " + db.sink_node_conversion_rate);
        System.out.println("tran.db.sink_node_date_conversion = " + db.sink_node_date_conversion);
        System.out.println("tran.db.sink_node_retention_data = " + db.sink_node_retention_data);
        System.out.println("tran.db.sink_node_original_data = " + db.sink_node_original_data);
        System.out.println("tran.db.sink_node_echo_data = " + db.sink_node_echo_data);
        // A null list prints as "null" on one line. An empty list prints a single blank line,
        // because the buffer stays empty.
        if (db.notification_trans == null)
        {
            System.out.println("tran.db.notification_trans = " + db.notification_trans);
        }
        else
        {
            // All entries are gathered first and written in one println, indexed from 0 in list
            // order.
            StringBuffer notification_trans_buf = new StringBuffer();
            int notification_idx = 0;
            for (NotificationTran notification_tran : db.notification_trans)
            {
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getControlNodeName() = ")
                                        .append(notification_tran.getControlNodeName())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getState()() = ")
                                        .append(notification_tran.getState())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getOutNotifyAdvTime()() = ")
                                        .append(notification_tran.getOutNotifyAdvTime())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getInNotifyAdvRspTime()() = ")
                                        .append(notification_tran.getInNotifyAdvRspTime())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getAbortState()() = ")
                                        .append(notification_tran.getAbortState())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getAbortTime()() = ")
                                        .append(notification_tran.getAbortTime())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getAbortReason()() = ")
                                        .append(notification_tran.getAbortReason())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getAbortRspCode()() = ")
                                        .append(notification_tran.getAbortRspCode())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getAbortExtendedRspCode()() = ")
                                        .append(notification_tran.getAbortExtendedRspCode())
                                        .append("\n");
                notification_idx++;
            }
            System.out.println(notification_trans_buf);
        }
        System.out.println("tran.db.control_node = " + db.control_node);
        System.out.println("tran.db.totals_group = " + db.totals_group);
        System.out.println("tran.db.card_product = " + db.card_product);
        System.out.println("tran.db.pan = " + db.pan);
        System.out.println("tran.db.tran_type = " + db.tran_type);
        System.out.println("tran.db.from_account = " + db.from_account);
        System.out.println("tran.db.to_account = " + db.to_account);
        System.out.println("tran.db.amount_tran_requested = " + db.amount_tran_requested);
        System.out.println("tran.db.amount_tran_approved = " + db.amount_tran_approved);
        System.out.println("tran.db.amount_tran_final = " + db.amount_tran_final);
        System.out.println("tran.db.amount_cash_requested = " + db.amount_cash_requested);
        System.out.println("tran.db.amount_cash_approved = " + db.amount_cash_approved);
        System.out.println("tran.db.amount_cash_final = " + db.amount_cash_final);
        System.out.println("tran.db.gmt_date_time = " + db.gmt_date_time);
        System.out.println("tran.db.time_local = " + db.time_local);
        System.out.println("tran.db.date_local = " + db.date_local);
        System.out.println("tran.db.expiry_date = " + db.expiry_date);
        System.out.println("tran.db.merchant_type = " + db.merchant_type);
        System.out.println("tran.db.pos_entry_mode = " + db.pos_entry_mode);
        System.out.println("tran.db.pos_condition_code = " + db.pos_condition_code);
        System.out.println("tran.db.pos_data_code = " + db.pos_data_code);
        System.out.println("tran.db.pos_pin_capture_code = " + db.pos_pin_capture_code);
        System.out.println("tran.db.auth_id_rsp_length = " + db.auth_id_rsp_length);
        System.out.println("tran.db.fee_tran_original = " + db.fee_tran_original);
        System.out.println("tran.db.fee_tran_net = " + db.fee_tran_net);
        System.out.println("tran.db.fee_tran_proc = " + db.fee_tran_proc);
        System.out.println("tran.db.acquiring_inst = " + db.acquiring_inst);
        System.out.println("tran.db.forwarding_inst = " + db.forwarding_inst);
        System.out.println("tran.db.track2 = " + db.track2);
        System.out.println("tran.db.ret_ref_no = " + db.ret_ref_no);
        System.out.println("tran.db.auth_id_rsp = " + db.auth_id_rsp);
        System.out.println("tran.db.rsp_code_req_rsp = " + db.rsp_code_req_rsp);
        System.out.println("tran.db.rsp_code_rev = " + db.rsp_code_rev);
        System.out.println("tran.db.service_restriction_code = " + db.service_restriction_code);
        System.out.println("tran.db.card_acceptor_term_id = " + db.card_acceptor_term_id);
        System.out.println("tran.db.card_acceptor_id_code = " + db.card_acceptor_id_code);
        System.out.println("tran.db.card_acceptor_name_loc = " + db.card_acceptor_name_loc);
        System.out.println("tran.db.additional_rsp_data = " + db.additional_rsp_data);
        System.out.println("tran.db.currency_code_tran = " + db.currency_code_tran);
        System.out.println("tran.db.auth_life_cycle = " + db.auth_life_cycle);
        System.out.println("tran.db.authorizing_inst = " + db.authorizing_inst);
        System.out.println("tran.db.extended_payment_code = " + db.extended_payment_code);
        System.out.println("tran.db.payee = " + db.payee);
        System.out.println("tran.db.receiving_inst = " + db.receiving_inst);
        System.out.println("tran.db.account_id_1 = " + db.account_id_1);
        System.out.println("tran.db.account_id_2 = " + db.account_id_2);
        System.out.println("tran.db.pos_data = " + db.pos_data);
        System.out.println("tran.db.auth_reason = " + db.auth_reason);
        System.out.println("tran.db.auth_type = " + db.auth_type);
        System.out.println("tran.db.service_station_data = " + db.service_station_data);
        System.out.println("tran.db.check_data = " + db.check_data);
        System.out.println("tran.db.msg_reason_code_req_in = " + db.msg_reason_code_req_in);
        System.out.println("tran.db.msg_reason_code_req_out = " + db.msg_reason_code_req_out);
        System.out.println("tran.db.msg_reason_code_rev = " + db.msg_reason_code_rev);
        System.out.println("tran.db.msg_reason_code_adv = " + db.msg_reason_code_adv);
        System.out.println("tran.db.terminal_owner = " + db.terminal_owner);
        System.out.println("tran.db.pos_geographic_data = " + db.pos_geographic_data);
        System.out.println("tran.db.sponsor_bank = " + db.sponsor_bank);
        System.out.println("tran.db.address_verification_data = " + db.address_verification_data);
        // The label reads payee_bank_account but the value printed is db.bank_details; search
        // output by this label.
        System.out.println("tran.db.payee_bank_account = " + db.bank_details);
        System.out.println("tran.db.card_seq_nr = " + db.card_seq_nr);
        System.out.println("tran.mem.trace_msg_type_in = " + mem.trace_msg_type_in);
        System.out.println("tran.mem.trace_msg_type_source = " + mem.trace_msg_type_source);
        System.out.println("tran.mem.trace_msg_type_sink = " + mem.trace_msg_type_sink);
        System.out.println("tran.db.in_req = " + db.in_req);
        System.out.println("tran.db.in_req_rsp = " + db.in_req_rsp);
        System.out.println("tran.db.in_cmp = " + db.in_cmp);
        System.out.println("tran.db.in_cmp_rsp = " + db.in_cmp_rsp);
        System.out.println("tran.db.in_adv = " + db.in_adv);
        System.out.println("tran.db.in_adv_rsp = " + db.in_adv_rsp);
        System.out.println("tran.db.in_rev = " + db.in_rev);
        System.out.println("tran.db.in_rev_rsp = " + db.in_rev_rsp);
        System.out.println("tran.db.in_recon_adv = " + db.in_recon_adv);
        System.out.println("tran.db.in_recon_adv_rsp = " + db.in_recon_adv_rsp);
        System.out.println("tran.db.in_activ_adv = " + db.in_activ_adv);
        System.out.println("tran.db.in_activ_adv_rsp = " + db.in_activ_adv_rsp);
        System.out.println("tran.db.in_notify_adv_rsp = " + db.in_notify_adv_rsp);
        System.out.println("tran.db.out_req = " + db.out_req);
        System.out.println("tran.db.out_req_rsp = " + db.out_req_rsp);
        System.out.println("tran.db.out_cmp = " + db.out_cmp);
        System.out.println("tran.db.out_cmp_rsp = " + db.out_cmp_rsp);
        System.out.println("tran.db.out_adv = " + db.out_adv);
        System.out.println("tran.db.out_adv_rsp = " + db.out_adv_rsp);
        System.out.println("tran.db.out_rev = " + db.out_rev);
        System.out.println("tran.db.out_rev_rsp = " + db.out_rev_rsp);
        System.out.println("tran.db.out_recon_adv = " + db.out_recon_adv);
        System.out.println("tran.db.out_recon_adv_rsp = " + db.out_recon_adv_rsp);
        System.out.println("tran.db.out_activ_adv = " + db.out_activ_adv);
        System.out.println("tran.db.out_activ_adv_rsp = " + db.out_activ_adv_rsp);
        System.out.println("tran.db.out_notify_adv = " + db.out_notify_adv);
        System.out.println("============================================================");
        System.out.println("============================================================");
    }

    private void setTrack1Adv(TranmgrMsg msg) throws XBelvidor
    {
        // Field 45 is written only when the sensitive data handler permits storing track 1;
        // otherwise the message is left unchanged.
        if (sdh.shouldTrack1BeStored())
        {
            msg.putField(45, db.track1);
        }
    }

    private void setTrack2Adv(TranmgrMsg msg) throws XBelvidor
    {
        // Field 35 is chosen in order of preference: the original track 2 when it may be stored,
        // otherwise a reconstituted track 2 without the masked data, otherwise nothing, and the
        // message keeps whatever field 35 it already had.
        if (sdh.shouldOriginalTrack2BeStored())
        {
            msg.putField(35, db.track2);
        }
        else if (SystemProperties.allowTrack2ReconstitutionWhenNotReceived() || !db.track2_absent_when_removed)
        {
            msg.putField(35, sdh.reconstituteTrack2WithoutMaskedData());
        }
    }

    /**
     * Whether this transaction has been marked as inserted into the database.
     */
    public boolean hasBeenInserted()
    {
        return in_db;
    }
    
    public void markAsInserted()
    {
        in_db = true;
    }
    
    public void markAsNotInserted()
    {
        in_db = false;
    }

    /**
     * Sets the various (source/sink) final amount and fee fields to zero. Also  zeros the impact amounts.
     */
    public void zeroFinalAmountsAndNetFees()
    {
        // Requested, approved, original and processing fee fields are not touched. Only final
        // amounts, net fees and, through zeroImpactAmounts, the impact amounts go to zero.
        db.amount_tran_final = 0;
        db.amount_cash_final = 0;
        db.fee_tran_net = 0;

        db.source_node_amount_final = 0;
        db.source_node_cash_final = 0;
        db.source_node_fee_net = 0;

        db.sink_node_amount_final = 0;
        db.sink_node_cash_final = 0;
        db.sink_node_fee_net = 0;

        zeroImpactAmounts();
    }

    /**
     * Zeros the approved amounts for a transaction.
     */
    public void zeroApprovedAmounts()
    {
        // Only approved amounts change here. Final and impact amounts keep their values.
        db.amount_tran_approved = 0;
        db.amount_cash_approved = 0;
        db.source_node_amount_approved = 0;
        db.source_node_cash_approved = 0;
        db.sink_node_amount_approved = 0;
        db.sink_node_cash_approved = 0;
    }

    /**
     * Zeros the amount_tran_impact, source_node_amount_impact and sink_node_amount_impact fields.
     */
    public void zeroImpactAmounts()
    {
        db.amount_tran_impact = 0;
        db.source_node_amount_impact = 0;
        db.sink_node_amount_impact = 0;
    }

    /**
     * Should the transaction be appended to the database previous transaction chain. External processing
     * transactions are not appended.
     */
    boolean shouldAppendToDbNextPrevTranChain()
    {
        if (isExternalProcessingTran())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private void setSinkNodeOriginalTranInfo(Iso8583Post msg, boolean refers_to_itself)
            throws XBelvidor
    {
        // When the message refers to this transaction itself, field 90 and PFI 11 and 26 are
        // always set. Otherwise they are set only when an original switch key exists.
        if (refers_to_itself)
        {
            //
            // For message class 1 or 2 with a reversal system trace, build the original data
            // elements from the reversal trace; otherwise use the stored original data.
            //
            if ((msg.getMsgClass() == 1 || msg.getMsgClass() == 2) &&
                db.sink_node_rev_sys_trace != null)
            {
                // For message class 1 or 2 the original data elements are rebuilt from the
                // reversal system trace, and the original message type recorded is always 1056,
                // whatever the type of msg.
                OriginalDataElements orig_elems = new OriginalDataElements(1056, //
                    db.sink_node_rev_sys_trace, //
                    db.gmt_date_time, //
                    db.sink_node_acquiring_inst, //
                    db.sink_node_forwarding_inst);
                msg.putOriginalDataElements(orig_elems);    
            }
            else
            {
                msg.putField(90, db.sink_node_original_data);
            }
            //
            // For resubmitted messages, the original transaction number is substituted
            // into PFI 11 instead of the sink node switch key.
            //
            if ((msg.getMsgType() == 1056 ||
                 msg.getMsgType() == 1057) && 
                    db.resubmit_adv_original_tran_nr != null)
            {
                // A resubmit original transaction number that is not numeric makes Long.parseLong
                // throw NumberFormatException, which is not caught here. When an original server
                // id is known, the key becomes "<server id>:<converted number>".
                String original_key = convertLongToString(Long.parseLong(db.resubmit_adv_original_tran_nr), 10);
                if (mem.orig_tran_server_id != null)
                {
                    original_key = mem.orig_tran_server_id + ":" + original_key;
                }
                //
                // Set PFI 11 to the original_key.
                //
                msg.putPrivField(11, original_key);
            }
            else
            {
                msg.putPrivField(11, getSinkNodeSwitchKey());
            }
            // PFI 26 names the original transaction's sink node when an original transaction is
            // linked, and this transaction's sink node otherwise.
            msg.putPrivField(26, getSinkNodeOriginalNode());
        }
        else
        {
            // A null original switch key means no original is referenced, so fields 90, PFI 11 and
            // PFI 26 are all left untouched.
            String original_switch_key = getSinkNodeOriginalSwitchKey();
            if (null != original_switch_key)
            {
                msg.putField(90, db.sink_node_original_data);
                msg.putPrivField(11, original_switch_key);
                msg.putPrivField(26, getSinkNodeOriginalNode());
            }
        }
    }

    private String getSinkNodeOriginalNode()
    {
        // Falls back to this transaction's own sink node when no original transaction is linked in
        // memory.
        Tran original_tran = mem.getOriginalTran();
        if (original_tran != null)
        {
            return original_tran.db.sink_node;
        }
        else
        {
            return db.sink_node;
        }
    }
    /**
     * Sets PFI 46 to the original card acceptor terminal id when it differs from the sink node's value.
     */
    private void setOriginalCardAcceptorTerminalId(Iso8583Post msg)
            throws XBelvidor
    {
        // A null terminal id sets nothing. When the sink node value is null and the terminal id is
        // set, equals is false and PFI 46 is written.
        if (db.card_acceptor_term_id != null && !db.card_acceptor_term_id.equals(db.sink_node_card_acceptor_term_id))
        {
            msg.putPrivField(46, db.card_acceptor_term_id);
        }
    }

    /**
     * Sets PFI 47 to the original card acceptor id code when it differs from the sink node's value.
     */
    private void setOriginalCardAcceptorIdCode(Iso8583Post msg) throws XBelvidor
    {
        // A null card acceptor id code sets nothing. When the sink node value is null and the code
        // is set, PFI 47 is written.
        if (db.card_acceptor_id_code != null && !db.card_acceptor_id_code.equals(db.sink_node_card_acceptor_id))
        {
            msg.putPrivField(47, db.card_acceptor_id_code);
        }
    }
}
