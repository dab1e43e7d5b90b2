/*
 * Creates a separate external processing transaction from a suspended customer transaction, and
 * either sends it online to a configured external processing node or marks it undeliverable and
 * resumes the customer transaction straight away. initiateExternalProcessing fixes the order of
 * the steps. It builds the new tran by copying the customer tran's database and memory images,
 * appends a state record to the customer tran's ExternalProcessingInfo, copies settlement batch
 * data from the node's recon entity, suspends and persists the customer tran, and then dispatches.
 * Subclasses supply the processing type, the eligibility test, the outgoing message, the event
 * handler adapters and how the customer tran continues. All trans are read and written through the
 * shared Config.tran_cache, and nodes are looked up in Config.external_proc_node_mgr.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;

import belvidor.realtime.apps.tranmgr.tranprofile.TranMatchResult;
import belvidor.realtime.apps.tranmgr.tranprofile.TranProfile;
import belvidor.realtime.apps.tranmgr.tranprofile.TransactionData;
import belvidor.realtime.sdk.extract.ExternalProcessingInfo;
import belvidor.realtime.sdk.extract.ExternalProcessingTranState;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.PosGeographicData;
import belvidor.realtime.sdk.message.bitmap.StructuredIccData;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.iccdata.IccData;

/**
 * Abstract base for one kind of external processing. The concrete subclass's
 * getExternalProcessingType decides which node getExternalProcessingNode and the eligibility
 * checks look up.
 */
public abstract class AExternalProcessingHelper {

    /**
     * Stays null when the no-argument constructor is used. In that case getEventHandlerCache
     * throws, so such instances must not reach code that needs the cache.
     */
    private EventHandlerCache eventHandlerCache = null;

    protected AExternalProcessingHelper(EventHandlerCache eventHandlerCache) {
        this.eventHandlerCache = eventHandlerCache;
    }

    public AExternalProcessingHelper() {
        this.eventHandlerCache = null;
    }

    /**
     * Fails fast with XSoftwareFailure instead of returning null, so callers never have to
     * null-check the cache themselves.
     */
    protected EventHandlerCache getEventHandlerCache() throws XSoftwareFailure {
        if (this.eventHandlerCache == null) {
            throw new XSoftwareFailure("This \'" + this.getClass().getName() + "\' instance "
                    + "does not have access to the event handler cache.");
        }
        return this.eventHandlerCache;
    }

    /**
     * The order matters. Creation sets mem.sink_node, which setReconEntityInfo and the
     * availability check below both read. The state record is built from the new tran's tran_nr,
     * sink name and state, so it must follow creation. The customer tran is suspended and
     * persisted before anything is sent.
     */
    public void initiateExternalProcessing(EventHandler eventHandler, Tran customerTran,
            SinkNode.EExternalProcessingType processingType, int extProcPipelinePos) throws Exception {

        // Throws before anything is cached if no node is configured for the customer tran's source
        // node, sink node and the given type.
        Tran extProcTran = createExternalProcessingTran(customerTran, processingType);
        // Appends a new state record for this request to the customer tran, including
        // extProcPipelinePos.
        putExternalProcessingInfo(customerTran, extProcTran, processingType, extProcPipelinePos);
        setReconEntityInfo(extProcTran);
        // Persists the customer tran as suspended, with external_tran_nr_next pointing at the
        // first external tran.
        suspendCustomerTran(customerTran, extProcTran);

        // Availability is asked of the external processing node assigned during creation, not of
        // the customer tran's own sink node.
        if (extProcTran.mem.sink_node.isAvailable(extProcTran)) {
            sendExternalProcessingTranOnline(customerTran, extProcTran, eventHandler);
        } else {
            // When the node is down, the external tran is stored as already completed and the
            // customer tran continues in this same call, without waiting for any response.
            completeUndeliverableExternalProcessingTran(extProcTran);
            continueCustomerTran(customerTran, extProcTran);
        }
    }

    /**
     * Marks the customer tran as suspended and sets its state to 1. It records which external node
     * holds it; the node name comes from the external tran's db.sink_node, which
     * createExternalProcessingTran set to the external node's name.
     */
    protected void suspendCustomerTran(Tran customerTran, Tran extProcTran) throws Exception {
        customerTran.db.suspended = true;
        customerTran.mem.external_processing_node_name = extProcTran.db.sink_node;
        customerTran.db.state = 1;

        // Keep the tran nr of the first ExternalProcessingState
        if (customerTran.db.external_tran_nr_next <= 0) {
            // For example, if the first external tran is nr 1234, this field becomes 1234. A later
            // external request with nr 1240 leaves it at 1234, because the field is already
            // positive.
            customerTran.db.external_tran_nr_next = extProcTran.db.tran_nr;
        }

        // hasBeenInserted decides between insert and update, so a customer tran that is already
        // stored is not inserted a second time.
        if (!customerTran.hasBeenInserted()) {
            // Customer Tran will only be inserted on the first External Processing
            // Request/Response.
            Config.tran_cache.insert(customerTran);
        } else {
            // Later external processing rounds update the row already stored for this customer
            // tran, including the newly appended state record.
            Config.tran_cache.update(customerTran);
        }
    }

    protected Tran createExternalProcessingTran(Tran customerTran,
            SinkNode.EExternalProcessingType processingType) throws Exception {

        // Uses the same source node, sink node and type lookup as getExternalProcessingNode, but
        // takes the type from the argument rather than from getExternalProcessingType.
        ExternalProcessingNode extProcNode =
                Config.external_proc_node_mgr.get(customerTran.db.source_node, customerTran.db.sink_node,
                        processingType);
        if (extProcNode == null) {
            throw new XSoftwareFailure("External processing of type '" + processingType.getUniqueName() + "' "
                    + "for customer transaction from source node '" + customerTran.db.source_node + "' "
                    + "routed to sink node '" + customerTran.db.sink_node + "' cannot be performed because "
                    + "no corresponding external processing node has been configured.");
        }

        String extProcSinkNodeName = extProcNode.getExternalProcessingNodeName();
        // Builds a source node key that ties the new tran to its customer tran. For example,
        // unique code AB and customer tran nr 5678 give "EXT:AB:5678".
        String extProcTranSourceNodeKey = "EXT:" + processingType.getUniqueCode() + ":" + customerTran.db.tran_nr;

        // The new tran gets the customer tran's source node and participant id. Its tran_nr and
        // initial state come from the cache.
        Tran extProcTran = Config.tran_cache.createNewTran(customerTran.db.source_node,
                extProcTranSourceNodeKey, customerTran.mem.participant_id);

        // Copies the database fields listed in copyDatabaseImage. Fields not listed, such as
        // state, tran_nr and suspended, keep the values the new tran was created with.
        copyDatabaseImage(customerTran, extProcTran);

        // Dont copy the values below from customerTran.
        extProcTran.db.sink_node = extProcSinkNodeName;
        // Keep track of the Sink Node of the customer tran
        extProcTran.mem.customer_sink_node = customerTran.mem.sink_node;
        // Links the external tran back to its customer tran, so the customer tran can be found
        // from it later.
        extProcTran.db.customer_tran_nr = customerTran.db.tran_nr;
        extProcTran.db.draft_capture = 0; // No draft capture for external processing

        // Copy the memory image field by field
        copyMemoryImage(customerTran, extProcTran);

        // Assign the external processing type here, as it should not be copied from
        // the customer tran
        extProcTran.mem.external_processing_type = processingType;
        // This is the new tran's state as assigned by createNewTran, because copyDatabaseImage
        // does not copy state.
        extProcTran.mem.original_state = extProcTran.db.state;
        // Replaces the routing target, so from here on every sink node call on this tran (queue,
        // authorizer, recon entity, availability, send) goes to the external node.
        extProcTran.mem.sink_node = extProcNode.getExternalProcessingNode();
        // The store-and-forward queue must be taken from the external node, because the memory
        // copy does not carry over the customer tran's queue.
        extProcTran.mem.sfwd_queue = extProcTran.mem.sink_node.getStoreAndForwardQueue();
        extProcTran.mem.sink_node.setAuthorizer(extProcTran);
        // Assign the server id if configured
        if (extProcTran.mem.sink_node.shouldSendServerIDInSwitchKey()) {
            // The server id is only set when the external node asks for it in the switch key.
            // Otherwise it keeps whatever value the new tran was created with.
            extProcTran.db.server_id = Config.server_id_manager.getServerID();
        }
        extProcTran.mem.getOriginalTran();
        // The subclass hook runs last, so overrides see a fully copied and routed tran and can
        // overwrite any field set above.
        updateExternalProcessingTran(customerTran, extProcTran);
        return extProcTran;
    }

    /**
     * Will be invoked AFTER the Customer Tran has been copied to the External
     * Processing Tran. Use this method to perform processing type specific updates.
     * This method can be overridden.
     *
     * @param customerTran
     * @param extProcTran
     */
    protected void updateExternalProcessingTran(Tran customerTran, Tran extProcTran) {
    }

    /**
     * Builds the record of one external request: where it sits in the pipeline, its type name, the
     * external tran's number, sink node and current state. The outgoing timestamp is the moment
     * this method runs.
     */
    protected ExternalProcessingTranState createExternalProcessingTranState(Tran extProcTran,
            String processingType, int pipelinePos) {

        ExternalProcessingTranState epTran = new ExternalProcessingTranState();
        epTran.setPipelinePos(pipelinePos);
        epTran.setProcessingType(processingType);
        epTran.setTranNr(extProcTran.db.getTranNr());
        epTran.setSinkNodeName(extProcTran.db.getSinkNodeName());
        epTran.setState(extProcTran.db.getState());
        Date date = new Date();
        epTran.setExtProcReqOutTimestamp(new Timestamp(date.getTime()));
        return epTran;
    }

    /**
     * Creates the info holder on the first external request. Each call appends exactly one state
     * record, so repeated external processing builds up a history, and
     * getLastExternalProcessingTranState reads the newest record. Storing the info back is
     * required so that a newly created holder is attached to the customer tran.
     */
    void putExternalProcessingInfo(Tran customerTran, Tran extProcTran,
            SinkNode.EExternalProcessingType processingType, int extProcPipelinePos) {
        ExternalProcessingInfo epi = customerTran.db.getExternalProcessingInfo();
        if (epi == null) {
            epi = new ExternalProcessingInfo();
        }
        ExternalProcessingTranState ept = createExternalProcessingTranState(extProcTran,
                processingType.getUniqueName(), extProcPipelinePos);
        epi.appendExternalProcessingTranState(ept);
        customerTran.db.putExternalProcessingInfo(epi);
    }

    /**
     * Takes settlement entity and current batch data from the external node's recon entity. The
     * result is not null-checked, so the node must return a recon entity with a current batch. The
     * batch exception flag is always set to true for external trans.
     */
    protected void setReconEntityInfo(Tran extProcTran) throws Exception {
        ReconEntity reconEntity = extProcTran.mem.sink_node.getReconEntity(extProcTran, null);
        extProcTran.db.sink_node_settlement_entity = reconEntity.getId();

        Batch batch = reconEntity.getCurrentBatch();
        extProcTran.db.sink_node_date_settlement = batch.getSettlementDateAsString();
        extProcTran.db.sink_node_batch = batch.getNr();
        extProcTran.db.sink_node_batch_settlement_date = batch.getSettlementDateAsTimestamp();
        extProcTran.db.sink_node_batch_exception = true;

        // sink node and source node recon info will be identical
        extProcTran.db.source_node_settlement_entity = extProcTran.db.sink_node_settlement_entity;
        extProcTran.db.source_node_batch = extProcTran.db.sink_node_batch;
        extProcTran.db.source_node_batch_settlement_date = extProcTran.db.sink_node_batch_settlement_date;
        extProcTran.db.source_node_date_settlement = extProcTran.db.sink_node_date_settlement;
    }

    /**
     * Sets the state to 1 and assigns the request system trace before the message is built, so the
     * message can contain the trace. The tran is inserted into the cache before the timer starts
     * and send is called, so it is already stored when the request goes out.
     */
    protected void sendExternalProcessingTranOnline(Tran customerTran, Tran extProcTran, EventHandler eventHandler)
            throws Exception {

        extProcTran.db.state = 1;
        extProcTran.mem.sink_node.setReqSysTrace(extProcTran);
        TranmgrMsg msg = buildOnlineMessage(customerTran, extProcTran);
        extProcTran.setTraceMsgTypeSink(msg.getMsgType());

        Config.tran_cache.insert(extProcTran);

        // The counter is reset for a request and then incremented, so this first send counts as
        // transmission one.
        extProcTran.initTransmitCounterForRequest();
        extProcTran.incTransmitCounter();
        extProcTran.mem.sink_node.startTimer(extProcTran);
        extProcTran.mem.sink_node.send(extProcTran, msg);
    }

    /**
     * Will be invoked if the External Processing Node is unavailable. Use this
     * method to set appropriate tran state and TRAN_Rsp_Code_Req_Rsp.
     * This method can be overridden.
     */
    protected void completeUndeliverableExternalProcessingTran(Tran extProcTran) throws Exception {
        // The response code and state are fixed at "91" and 99. Subclasses can override this
        // method to record a different outcome.
        extProcTran.db.rsp_code_req_rsp = "91";
        extProcTran.db.state = 99;
        // The undeliverable tran is still inserted, so a stored record exists for it even though
        // nothing was sent.
        Config.tran_cache.insert(extProcTran);
    }

    /**
     * Continues with the customer tran after external processing.
     *
     * @param customerTran
     * @param extProcTran
     */
    protected abstract void continueCustomerTran(Tran customerTran, Tran extProcTran) throws Exception;

    /**
     * @return ExternalProcessingNode type.
     */
    protected abstract SinkNode.EExternalProcessingType getExternalProcessingType();

    /**
     * Returns the newest state record. It throws when the customer tran has no
     * ExternalProcessingInfo, or when the info holds no last record, so callers never receive
     * null.
     */
    protected ExternalProcessingTranState getLastExternalProcessingTranState(Tran customerTran)
            throws XSoftwareFailure {
        ExternalProcessingInfo extProcInfo = customerTran.db.getExternalProcessingInfo();
        ExternalProcessingTranState extProcState = null;
        if (extProcInfo != null) {
            extProcState = extProcInfo.getLastExternalProcessingTranState();
        }
        if (extProcState == null) {
            throw new XSoftwareFailure("Expected external processing state to be present "
                    + "on the customer transaction.");
        }
        return extProcState;
    }

    protected abstract EventHandlerCache.AEventHandlerReqAdapter getRequestEventHandlerAdapter(Tran tran)
            throws XEventHandlerNotFound;

    protected abstract EventHandlerCache.AEventHandlerReqRspAdapter getResponseEventHandlerAdapter(Tran tran)
            throws XEventHandlerNotFound;

    protected abstract TranmgrMsg buildOnlineMessage(Tran customerTran, Tran extProcTran)
            throws Exception;

    public abstract EventHandlerCache.AEventHandlerAdapter getEventHandlerAdapter(Tran tran)
            throws XEventHandlerNotFound;

    /**
     * Only checks that a node exists for the tran's source node, sink node and this subclass's
     * type. It ignores isEligible and any transaction profile.
     */
    public final boolean isExternalProcessingConfigured(Tran tran) {
        ExternalProcessingNode extProcNode = getExternalProcessingNode(tran);
        return (extProcNode != null);
    }

    /**
     * Determines if a tran is eligible for external processing.
     *
     * @param tran Tran
     * @return True if the tran is eligible for external processing.
     */
    public final boolean isEligibleForExternalProcessing(Tran tran) {
        // First check whether an external processing node is configured
        ExternalProcessingNode extProcNode = getExternalProcessingNode(tran);
        if (extProcNode == null) {
            return false;
        }

        // if not eligible at all, then return false
        if (!isEligible(tran)) {
            // isEligible is the subclass rule and can reject a tran even when a node is
            // configured.
            return false;
        }

        // Now check boundaries based on the configured tran profile.
        TranProfile tranProfile = null;
        // No profile name, or a name that the profile manager cannot resolve, means no extra
        // restriction, and the tran is eligible.
        String tranProfileName = extProcNode.getTransactionProfileName();
        if (tranProfileName != null) {
            tranProfile = Config.tran_profile_mgr.get(tranProfileName);
        }
        if (tranProfile == null) {
            // No tran profile configured, so the tran is eligible
            return true;
        }

        // The profile is matched against the tran's authorizing proxy together with its current
        // message. The result is only the match flag.
        AuthorizingTranProxy tranProxy = tran.getAuthorizingTranProxy();
        TransactionData tranData = new TransactionData(tranProxy, tran.msg);
        TranMatchResult tranMatchResult = tranProfile.matches(tranData);
        return tranMatchResult.isMatch();
    }

    protected abstract boolean isEligible(Tran tran);

    public abstract Node getCustomerNode(Tran tran);

    /**
     * The lookup key is the tran's current source and sink node names plus the subclass's
     * processing type. A null result means external processing is not configured for that route.
     */
    protected final ExternalProcessingNode getExternalProcessingNode(Tran tran) {
        String sourceNodeName = tran.db.getSourceNodeName();
        String sinkNodeName = tran.db.getSinkNodeName();
        // Decide to do external processing based on external processing type of the
        // class
        SinkNode.EExternalProcessingType extProcType = getExternalProcessingType();
        return Config.external_proc_node_mgr.get(sourceNodeName, sinkNodeName, extProcType);
    }

    //*************************************************************
    // NOTE: Methods below have been added to avoid 'shallow copies' from the customer
    // tran to the related external processing tran. They should be modified as needed,
    // whenever the Tran.DatabaseImage or Tran.MemoryImage classes are modified.
    //*************************************************************
    private void copyDatabaseImage(Tran customerTran, Tran extProcTran)
            throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct {

        // Plain assignment makes both trans refer to the same object for every non-primitive field
        // except icc_data_rsp and sink_node_mapped_sd_tags, which are rebuilt. Fields missing from
        // this list keep the values the new tran was created with.
        Tran.DatabaseImage originalDb = customerTran.db;
        Tran.DatabaseImage copyDb = extProcTran.db;

        copyDb.desensitized_track1 = originalDb.desensitized_track1;
        copyDb.desensitized_track2 = originalDb.desensitized_track2;
        copyDb.network_mng_info_code = originalDb.network_mng_info_code;
        copyDb.account_id_1 = originalDb.account_id_1;
        copyDb.account_id_2 = originalDb.account_id_2;
        copyDb.acquiring_inst = originalDb.acquiring_inst;
        copyDb.additional_pos_data_code = originalDb.additional_pos_data_code;
        copyDb.additional_rsp_data = originalDb.additional_rsp_data;
        copyDb.address_verification_data = originalDb.address_verification_data;
        copyDb.address_verification_result = originalDb.address_verification_result;
        copyDb.amount_tran_requested = originalDb.amount_tran_requested;
        copyDb.amount_tran_approved = originalDb.amount_tran_approved;
        copyDb.amount_tran_final = originalDb.amount_tran_final;
        copyDb.amount_available = originalDb.amount_available;
        copyDb.amount_cash_requested = originalDb.amount_cash_requested;
        copyDb.amount_cash_approved = originalDb.amount_cash_approved;
        copyDb.amount_cash_final = originalDb.amount_cash_final;
        copyDb.amount_tran_pre_auth = originalDb.amount_tran_pre_auth;
        copyDb.auth_id_rsp_length = originalDb.auth_id_rsp_length;
        copyDb.auth_id_rsp = originalDb.auth_id_rsp;
        copyDb.auth_life_cycle = originalDb.auth_life_cycle;
        copyDb.auth_reason = originalDb.auth_reason;
        copyDb.auth_type = originalDb.auth_type;
        copyDb.authorizing_inst = originalDb.authorizing_inst;
        copyDb.bank_details = originalDb.bank_details;
        copyDb.card_acceptor_id_code = originalDb.card_acceptor_id_code;
        copyDb.card_acceptor_name_loc = originalDb.card_acceptor_name_loc;
        copyDb.card_acceptor_term_id = originalDb.card_acceptor_term_id;
        copyDb.card_acceptor_phone_nr = originalDb.card_acceptor_phone_nr;
        copyDb.card_product = originalDb.card_product;
        copyDb.card_seq_nr = originalDb.card_seq_nr;
        copyDb.card_verification_result = originalDb.card_verification_result;
        copyDb.check_data = originalDb.check_data;
        copyDb.currency_code_tran = originalDb.currency_code_tran;
        copyDb.customer_id = originalDb.customer_id;
        copyDb.cvv_auth_availability = originalDb.cvv_auth_availability;
        copyDb.cvv2_auth_availability = originalDb.cvv2_auth_availability;
        copyDb.date_local = originalDb.date_local;
        copyDb.expiry_date = originalDb.expiry_date;
        copyDb.extended_card_acceptor_id = originalDb.extended_card_acceptor_id;
        copyDb.extended_card_acceptor_term_id = originalDb.extended_card_acceptor_term_id;
        copyDb.extended_response_code_req_rsp = originalDb.extended_response_code_req_rsp;
        copyDb.extended_response_code_rev = originalDb.extended_response_code_rev;
        copyDb.extended_payment_code = originalDb.extended_payment_code;
        copyDb.fee_tran_net = originalDb.fee_tran_net;
        copyDb.fee_tran_original = originalDb.fee_tran_original;
        copyDb.fee_tran_pre_auth = originalDb.fee_tran_pre_auth;
        copyDb.fee_tran_proc = originalDb.fee_tran_proc;
        copyDb.file_update_code = originalDb.file_update_code;
        copyDb.file_update_name = originalDb.file_update_name;
        copyDb.forwarding_inst = originalDb.forwarding_inst;
        copyDb.from_account = originalDb.from_account;
        copyDb.gmt_date_time = originalDb.gmt_date_time;
        copyDb.icc_data_req = originalDb.icc_data_req;
        // The response ICC data is rebuilt instead of shared. The request ICC data on the line
        // above is assigned directly.
        copyDb.icc_data_rsp = deepCopyIccData(originalDb.icc_data_rsp);
        // The mapped tags are copied entry by entry into a new message, so adding or removing tags
        // on the external tran does not change the customer tran's table.
        copyDb.sink_node_mapped_sd_tags = deepCopyHashtableMessage(originalDb.sink_node_mapped_sd_tags);
        copyDb.late_rsp_code = originalDb.late_rsp_code;
        copyDb.late_echo_data = originalDb.late_echo_data;
        copyDb.late_auth_id_rsp = originalDb.late_auth_id_rsp;
        copyDb.originating_remote_address = originalDb.originating_remote_address;
        copyDb.track2_absent_when_removed = originalDb.track2_absent_when_removed;
        copyDb.ledger_balance = originalDb.ledger_balance;
        copyDb.merchant_type = originalDb.merchant_type;
        copyDb.msg_class = originalDb.msg_class;
        copyDb.msg_reason_code_adv = originalDb.msg_reason_code_adv;
        copyDb.msg_reason_code_req_in = originalDb.msg_reason_code_req_in;
        copyDb.msg_reason_code_req_out = originalDb.msg_reason_code_req_out;
        copyDb.msg_reason_code_rev = originalDb.msg_reason_code_rev;
        copyDb.msg_type = originalDb.msg_type;
        copyDb.source_node_original_node = originalDb.source_node_original_node;
        copyDb.pan = originalDb.pan;
        copyDb.pan_encrypted = originalDb.pan_encrypted;
        copyDb.pan_reference = originalDb.pan_reference;
        copyDb.payee = originalDb.payee;
        copyDb.payee_name_and_address = originalDb.payee_name_and_address;
        copyDb.payer_account = originalDb.payer_account;
        copyDb.pos_condition_code = originalDb.pos_condition_code;
        copyDb.pos_data = originalDb.pos_data;
        copyDb.pos_data_code = originalDb.pos_data_code;
        copyDb.pos_entry_mode = originalDb.pos_entry_mode;
        copyDb.pos_geographic_data = originalDb.pos_geographic_data;
        copyDb.pos_pin_capture_code = originalDb.pos_pin_capture_code;
        copyDb.receiving_inst = originalDb.receiving_inst;
        copyDb.record_id = originalDb.record_id;
        copyDb.ret_ref_no = originalDb.ret_ref_no;
        copyDb.rsp_code_cmp = originalDb.rsp_code_cmp;
        copyDb.rsp_code_req_rsp = originalDb.rsp_code_req_rsp;
        copyDb.rsp_code_rev = originalDb.rsp_code_rev;
        copyDb.service_restriction_code = originalDb.service_restriction_code;
        copyDb.service_station_data = originalDb.service_station_data;
        copyDb.sink_node_acquiring_inst = originalDb.sink_node_acquiring_inst;
        copyDb.sink_node_adv_sys_trace = originalDb.sink_node_adv_sys_trace;
        copyDb.sink_node_amount_approved = originalDb.sink_node_amount_approved;
        copyDb.sink_node_amount_final = originalDb.sink_node_amount_final;
        copyDb.sink_node_amount_requested = originalDb.sink_node_amount_requested;
        copyDb.sink_node_amount_tran_pre_auth = originalDb.sink_node_amount_tran_pre_auth;
        copyDb.sink_node_cash_approved = originalDb.sink_node_cash_approved;
        copyDb.sink_node_cash_final = originalDb.sink_node_cash_final;
        copyDb.sink_node_cash_requested = originalDb.sink_node_cash_requested;
        copyDb.sink_node_conversion_rate = originalDb.sink_node_conversion_rate;
        copyDb.sink_node_currency_code = originalDb.sink_node_currency_code;
        copyDb.sink_node_date_conversion = originalDb.sink_node_date_conversion;
        copyDb.sink_node_echo_data = originalDb.sink_node_echo_data;
        copyDb.sink_node_fee_net = originalDb.sink_node_fee_net;
        copyDb.sink_node_fee_original = originalDb.sink_node_fee_original;
        copyDb.sink_node_fee_proc = originalDb.sink_node_fee_proc;
        copyDb.sink_node_fee_tran_pre_auth = originalDb.sink_node_fee_tran_pre_auth;
        copyDb.sink_node_forwarding_inst = originalDb.sink_node_forwarding_inst;
        copyDb.sink_node_original_data = originalDb.sink_node_original_data;
        copyDb.sink_node_req_sys_trace = originalDb.sink_node_req_sys_trace;
        copyDb.sink_node_rev_sys_trace = originalDb.sink_node_rev_sys_trace;
        copyDb.sink_node_card_acceptor_id = originalDb.sink_node_card_acceptor_id;
        copyDb.sink_node_card_acceptor_term_id = originalDb.sink_node_card_acceptor_term_id;
        // This is the same source node the new tran was created with, so the value does not
        // change.
        copyDb.source_node = originalDb.source_node;
        copyDb.source_node_additional_data = originalDb.source_node_additional_data;
        copyDb.source_node_amount_approved = originalDb.source_node_amount_approved;
        copyDb.source_node_amount_final = originalDb.source_node_amount_final;
        copyDb.source_node_amount_requested = originalDb.source_node_amount_requested;
        copyDb.source_node_cash_approved = originalDb.source_node_cash_approved;
        copyDb.source_node_cash_final = originalDb.source_node_cash_final;
        copyDb.source_node_cash_requested = originalDb.source_node_cash_requested;
        copyDb.source_node_conversion_rate = originalDb.source_node_conversion_rate;
        copyDb.source_node_currency_code = originalDb.source_node_currency_code;
        copyDb.source_node_date_conversion = originalDb.source_node_date_conversion;
        copyDb.source_node_fee_net = originalDb.source_node_fee_net;
        copyDb.source_node_fee_original = originalDb.source_node_fee_original;
        copyDb.source_node_fee_proc = originalDb.source_node_fee_proc;
        copyDb.source_node_original_data = originalDb.source_node_original_data;
        copyDb.source_node_original_key = originalDb.source_node_original_key;
        copyDb.source_node_sys_trace = originalDb.source_node_sys_trace;
        copyDb.sponsor_bank = originalDb.sponsor_bank;
        copyDb.stand_in = originalDb.stand_in;
        copyDb.structured_data_req = originalDb.structured_data_req;
        copyDb.structured_data_rsp = originalDb.structured_data_rsp;
        copyDb.terminal_owner = originalDb.terminal_owner;
        copyDb.time_local = originalDb.time_local;
        copyDb.to_account = originalDb.to_account;
        copyDb.totals_group = originalDb.totals_group;
        copyDb.track1 = originalDb.track1;
        copyDb.track2 = originalDb.track2;
        copyDb.tran_type = originalDb.tran_type;
        copyDb.user_reserved_1 = originalDb.user_reserved_1;
        copyDb.secure_3d_result = originalDb.secure_3d_result;
        copyDb.source_node_amount_impact = originalDb.source_node_amount_impact;
        copyDb.sink_node_amount_impact = originalDb.sink_node_amount_impact;
        copyDb.amount_tran_impact = originalDb.amount_tran_impact;
        copyDb.orig_auth_date_settle_req = originalDb.orig_auth_date_settle_req;
        copyDb.orig_auth_date_settle_rsp = originalDb.orig_auth_date_settle_rsp;
        copyDb.issuer_network_id = originalDb.issuer_network_id;
        copyDb.ucaf_data_req = originalDb.ucaf_data_req;
        copyDb.extended_tran_type = originalDb.extended_tran_type;
        copyDb.from_account_type_qualifier = originalDb.from_account_type_qualifier;
        copyDb.to_account_type_qualifier = originalDb.to_account_type_qualifier;
        copyDb.acquirer_network_id = originalDb.acquirer_network_id;
        copyDb.network_id_actual = originalDb.network_id_actual;
        copyDb.network_id_max = originalDb.network_id_max;
        copyDb.network_id_min = originalDb.network_id_min;
        copyDb.network_program_id_actual = originalDb.network_program_id_actual;
        copyDb.network_program_id_max = originalDb.network_program_id_max;
        copyDb.network_program_id_min = originalDb.network_program_id_min;
        copyDb.network_fee_actual = originalDb.network_fee_actual;
        copyDb.network_fee_max = originalDb.network_fee_max;
        copyDb.network_fee_min = originalDb.network_fee_min;
        copyDb.credit_debit_conversion = originalDb.credit_debit_conversion;
        copyDb.from_account_type_converted = originalDb.from_account_type_converted;
        copyDb.to_account_type_converted = originalDb.to_account_type_converted;
        copyDb.card_holder_auth_method_converted = originalDb.card_holder_auth_method_converted;
        copyDb.original_card_acceptor_name_location = originalDb.original_card_acceptor_name_location;
    }

    /**
     * Does not touch sink_node, customer_sink_node, external_processing_type or sfwd_queue. This
     * is why createExternalProcessingTran can set some of those before this copy and the rest
     * after it.
     */
    private void copyMemoryImage(Tran customerTran, Tran extProcTran)
            throws Exception {

        Tran.MemoryImage originalMem = customerTran.mem;
        Tran.MemoryImage copyMem = extProcTran.mem;

        copyMem.account_params = originalMem.account_params;
        copyMem.acq_card = originalMem.acq_card;
        // Both amount fields are rebuilt from their string form. A value that cannot be parsed
        // back fails with XFieldUnableToConstruct.
        copyMem.additional_amounts = deepCopyAdditionalAmounts(originalMem.additional_amounts);
        copyMem.additional_data = originalMem.additional_data;
        copyMem.american_express_cid = originalMem.american_express_cid;
        copyMem.balances = deepCopyAdditionalAmounts(originalMem.balances);
        copyMem.card_acceptor = originalMem.card_acceptor;
        copyMem.card_set = originalMem.card_set;
        copyMem.cardholder_info = originalMem.cardholder_info;
        copyMem.card_type = originalMem.card_type;
        copyMem.currency_code_account = originalMem.currency_code_account;
        // The CVV values and the track1 origin flag are carried over through their accessors
        // instead of direct field assignment.
        copyMem.setCVV(originalMem.getCVV());
        copyMem.setCVV2(originalMem.getCVV2());
        copyMem.setCVVOriginatedFromTrack1(originalMem.isCVVOriginatedFromTrack1());
        // Creates a new DateTime from the same instant, so the two trans do not share one DateTime
        // object. toDate is called without a null check, so the customer tran must have
        // datetime_local set.
        copyMem.datetime_local = new DateTime(originalMem.datetime_local
                .toDate());
        copyMem.limits_class = originalMem.limits_class;
        copyMem.masked_pan = originalMem.masked_pan;
        copyMem.msg_type_original = originalMem.msg_type_original;
        copyMem.pin_code = originalMem.pin_code;
        // The POS entry mode, data code and geographic data are rebuilt through their string round
        // trip, with null kept as null.
        copyMem.pos_entry_mode = deepCopyPosEntryMode(originalMem.pos_entry_mode);
        copyMem.pos_data_code = deepCopyPosDataCode(originalMem.pos_data_code);
        copyMem.pos_geographic_data = deepCopyPosGeographicData(originalMem.pos_geographic_data);
        copyMem.routing_group = originalMem.routing_group;
        copyMem.secure_3d_data = originalMem.secure_3d_data;
        copyMem.service_restriction_code = originalMem.service_restriction_code;
        copyMem.source_node = originalMem.source_node;
        copyMem.sink_node_additional_data = originalMem.sink_node_additional_data;
        copyMem.sink_node_date_settlement_original = originalMem.sink_node_date_settlement_original;
        copyMem.sink_node_pin_data = originalMem.sink_node_pin_data;
        copyMem.sink_node_security_info = originalMem.sink_node_security_info;
        copyMem.source_node_original_tran_nr = originalMem.source_node_original_tran_nr;
        copyMem.source_node_pin_data = originalMem.source_node_pin_data;
        copyMem.source_node_security_info = originalMem.source_node_security_info;
        copyMem.standin_allowed = originalMem.standin_allowed;
        copyMem.totals_group = originalMem.totals_group;
        copyMem.track1 = originalMem.track1;
        copyMem.track2 = originalMem.track2;
        copyMem.ucaf_data_rsp = originalMem.ucaf_data_rsp;
        copyMem.validation_data = originalMem.validation_data;

        // Changing the value of an ENUM does not have any effect on the customer tran
        copyMem.related_tran_type = originalMem.related_tran_type;
    }

    /**
     * Makes a new object by parsing the original's toString output. This relies on toString
     * producing a form that the constructor accepts. Null input returns null.
     */
    private AdditionalAmounts deepCopyAdditionalAmounts(
            AdditionalAmounts original) throws XFieldUnableToConstruct {
        if (original == null) {
            return null;
        }
        return new AdditionalAmounts(original.toString());
    }

    /**
     * Walks every type name and puts the same name and value into a new HashtableMessage. Keys and
     * values are Strings, so sharing them between the two copies is harmless. Null input returns
     * null, and an empty original gives an empty copy.
     */
    private HashtableMessage deepCopyHashtableMessage(HashtableMessage original) {
        if (original == null) {
            return null;
        }
        HashtableMessage copy = new HashtableMessage();
        Enumeration enumTypeNames = original.getTypeNames();
        while (enumTypeNames.hasMoreElements()) {
            // The enumeration is raw, so each type name is cast to String. This assumes the
            // message only keys values by String names.
            String type = (String) enumTypeNames.nextElement();
            String value = original.get(type);
            copy.put(type, value);
        }
        return copy;
    }

    /**
     * Builds a StructuredIccData from the original and returns that object's IccData in place of
     * the original reference. Null input returns null.
     */
    private IccData deepCopyIccData(IccData original)
            throws XFieldUnableToConstruct {

        if (original == null) {
            return null;
        }
        StructuredIccData structuredIccData = new StructuredIccData(original);
        return structuredIccData.getIccData();
    }

    /**
     * Rebuilds the POS data code from its string form. Null input returns null, and unparsable
     * text throws XFieldUnableToConstruct.
     */
    private PosDataCode deepCopyPosDataCode(PosDataCode original)
            throws XFieldUnableToConstruct {
        if (original == null) {
            return null;
        }
        return new PosDataCode(original.toString());
    }

    /**
     * Rebuilds the POS entry mode from its string form. Null input returns null, and unparsable
     * text throws XFieldUnableToConstruct.
     */
    private PosEntryMode deepCopyPosEntryMode(PosEntryMode original)
            throws XFieldUnableToConstruct {
        if (original == null) {
            return null;
        }
        return new PosEntryMode(original.toString());
    }

    /**
     * Rebuilds the POS geographic data from its string form. Null input returns null, and
     * unparsable text throws XFieldUnableToConstruct.
     */
    private PosGeographicData deepCopyPosGeographicData(
            PosGeographicData original) throws XFieldUnableToConstruct {
        if (original == null) {
            return null;
        }
        return new PosGeographicData(original.toString());
    }
}
