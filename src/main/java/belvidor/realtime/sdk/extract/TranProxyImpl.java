/*
 * Holds one stored transaction as a flat set of public fields, filled either from the current row
 * of a JDBC ResultSet or piece by piece through the protected put methods. The ResultSet
 * constructor reads every column in a fixed positional order. It decrypts the card number through
 * a SecurityManager shared by the whole process, unpacks one extended-data string into many
 * derived fields, and restores masked track 2 data from the clear pan. Most getters return fields
 * directly. The typed getters parse coded strings on first use and cache the result in
 * package-private handle fields, and ICC data keeps a one-entry string/object cache in each
 * direction. Put overloads that take typed objects sometimes store only the handle and sometimes
 * flatten it into the string fields, so each overload has to be checked on its own.
 */
package belvidor.realtime.sdk.extract;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import belvidor.realtime.apps.tranmgr.EConversionType;
import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.message.bitmap.AccountTypeQualifiers;
import belvidor.realtime.sdk.message.bitmap.AdditionalPosDataCode;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.DCCStatusCode;
import belvidor.realtime.sdk.message.bitmap.ExtendedData;
import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.message.bitmap.NotificationTran;
import belvidor.realtime.sdk.message.bitmap.NotificationTrans;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.PosGeographicData;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.StructuredIccData;
import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.message.bitmap.XHashtableMessageDataInconsistent;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.iccdata.IccData;

public class TranProxyImpl extends ATranProxy {
    /**
     * Initial values hold only until the ResultSet constructor or a put method replaces them. The
     * ResultSet constructor overwrites every field that has a column, so these defaults matter
     * mainly for instances built with the no-argument constructor and for the few fields that no
     * column feeds.
     */
    public int abort_reason = -1;
    public String abort_rsp_code = null;
    public int abort_state = 100;
    public Timestamp abort_time = null;
    public String account_id_1 = null;
    public String account_id_2 = null;
    public String acquiring_inst = null;
    public String additional_pos_data_code = null;
    public String additional_rsp_data = null;
    public String address_verification_data = null;
    public String address_verification_result = null;
    /**
     * Transaction-level amounts and cash amounts. The source_node_ and sink_node_ groups further
     * down hold the same requested/approved/final kinds per node, each filled from its own column.
     */
    public double amount_tran_requested = 0.0;
    public double amount_tran_approved = 0.0;
    public double amount_tran_final = 0.0;
    /**
     * Boxed Double, unlike the other amounts. The ResultSet constructor fills it through
     * getDouble, which gives 0.0 rather than null for SQL NULL, so a loaded instance holds a
     * number here.
     */
    public Double amount_available = null;
    public double amount_cash_requested = 0.0;
    public double amount_cash_approved = 0.0;
    public double amount_cash_final = 0.0;
    public double amount_tran_pre_auth = 0.0;
    public String auth_id_rsp_length = null;
    public String auth_id_rsp = null;
    public String auth_life_cycle = null;
    /**
     * auth_reason and auth_type both start as "0". getAuthProfile combines them into an
     * AuthProfile, and putAuthProfile splits a profile back into them.
     */
    public String auth_reason = "0";
    public String auth_type = "0";
    public String authorizing_inst = null;
    public String bank_details = null;
    public String card_acceptor_id_code = null;
    public String card_acceptor_name_loc = null;
    public String card_acceptor_phone_nr = null;
    public String card_acceptor_term_id = null;
    public String card_product = null;
    public String card_seq_nr = null;
    public String card_verification_result = null;
    public String check_data = null;
    public String dcc_status_code = null;
    /**
     * Deprecated, yet the ResultSet constructor still fills it from its own column, and
     * getControlNodeName and putControlNodeName still read and write it.
     */
    @Deprecated
    public String control_node = null;
    /**
     * Filled only when the row carries extended data, from the control-node notifications inside
     * it. Without extended data it stays at this null.
     */
    public ArrayList<NotificationTran> notification_trans = null;
    public String currency_code_tran = null;
    public String customer_id = null;
    /**
     * Both CVV availability values come only from the extended data. They fall back to
     * UNKNOWN_OR_NOT_APPLICABLE when the row has none.
     */
    public ECVVAuthAvailability cvv_auth_availability = ECVVAuthAvailability.UNKNOWN_OR_NOT_APPLICABLE;
    public ECVVAuthAvailability cvv2_auth_availability = ECVVAuthAvailability.UNKNOWN_OR_NOT_APPLICABLE;
    public String date_local = null;
    public int draft_capture = 0;
    public int completion_state = 0;
    public String expiry_date = null;
    public String extended_card_acceptor_id = null;
    public String extended_card_acceptor_term_id = null;
    public String extended_response_code_req_rsp = null;
    public String extended_response_code_rev = null;
    public String extended_response_code_abort = null;
    public String extended_payment_code = null;
    /**
     * Comes from the extended data, so it is null for rows without it.
     */
    public ExternalProcessingInfo external_processing_info = null;
    public double fee_tran_net = 0.0;
    public double fee_tran_original = 0.0;
    public double fee_tran_pre_auth = 0.0;
    public double fee_tran_proc = 0.0;
    public String file_update_code = null;
    public String file_update_name = null;
    public String forwarding_inst = null;
    public String from_account = null;
    public String gmt_date_time = null;
    /**
     * The two ICC directions are held in opposite forms. The request side is kept as its message
     * string and parsed by getIccDataReq. The response side is kept as a parsed IccData object and
     * serialized by getIccDataRspAsString.
     */
    public String icc_data_req = null;
    public IccData icc_data_rsp = null;
    /**
     * Stage timestamps come in in_ and out_ families, one column each. getTimestamp gives null for
     * SQL NULL, so null means the row stored no value for that stage.
     */
    public Timestamp in_activ_adv = null;
    public Timestamp in_activ_adv_rsp = null;
    public Timestamp in_adv = null;
    public Timestamp in_adv_rsp = null;
    public Timestamp in_cmp = null;
    public Timestamp in_cmp_rsp = null;
    public Timestamp in_notify_adv_rsp = null;
    public Timestamp in_recon_adv = null;
    public Timestamp in_recon_adv_rsp = null;
    public Timestamp in_req = null;
    public Timestamp in_req_rsp = null;
    public Timestamp in_rev = null;
    public Timestamp in_rev_rsp = null;
    /**
     * Parsed tag table taken out of the extended data. It has no column of its own.
     */
    public HashtableMessage sink_node_mapped_sd_tags = null;
    /**
     * The late-response values, server id, originating address and the three flags that follow all
     * come from the extended data string. None has a column of its own.
     */
    public String late_rsp_code = null;
    public String late_echo_data = null;
    public String server_id = null;
    public String late_auth_id_rsp = null;
    public String originating_remote_address = null;
    public boolean conceptual_timeout_rev_indicated = false;
    public boolean rev_queued_for_conceptual_timeout = false;
    public boolean track2_absent_when_removed = false;
    public Double ledger_balance = null;
    public String merchant_type = null;
    public int msg_class = 0;
    public String msg_reason_code_adv = null;
    public String msg_reason_code_req_in = null;
    public String msg_reason_code_req_out = null;
    public String msg_reason_code_rev = null;
    public int msg_type = 0;
    /**
     * Read from its own column. Returned by getOriginalNode and set by putOriginalNode, whose
     * names drop the source_node_ prefix.
     */
    public String source_node_original_node = null;
    public Timestamp out_activ_adv = null;
    public Timestamp out_activ_adv_rsp = null;
    public Timestamp out_adv = null;
    public Timestamp out_adv_rsp = null;
    public Timestamp out_cmp = null;
    public Timestamp out_cmp_rsp = null;
    public Timestamp out_recon_adv = null;
    public Timestamp out_recon_adv_rsp = null;
    public Timestamp out_req = null;
    public Timestamp out_req_rsp = null;
    public Timestamp out_rev = null;
    public Timestamp out_rev_rsp = null;
    public Timestamp out_notify_adv = null;
    /**
     * Clear card number. When the row has pan_encrypted, the constructor overwrites the plain pan
     * column's value with the decrypted one. reconstituteTrack2 builds the start of track 2 from
     * this field.
     */
    public String pan = null;
    public String pan_encrypted = null;
    public String pan_reference = null;
    public String payee = null;
    public String payee_name_and_address = null;
    public String payer_account = null;
    public String pos_condition_code = null;
    public String pos_data = null;
    public String pos_data_code = null;
    public String pos_entry_mode = null;
    public String pos_geographic_data = null;
    public String pos_pin_capture_code = null;
    public String receiving_inst = null;
    public String record_id = null;
    public String resubmit_adv_original_tran_nr = null;
    public String ret_ref_no = null;
    public String rsp_code_cmp = null;
    public String rsp_code_req_rsp = null;
    public String rsp_code_rev = null;
    public String service_restriction_code = null;
    public String service_station_data = null;
    /**
     * Sink-node fields mirror the source-node ones further down. Each is loaded from its own
     * column in the ResultSet constructor.
     */
    public String sink_node = null;
    public String sink_node_acquiring_inst = null;
    public String sink_node_adv_sys_trace = null;
    public double sink_node_amount_approved = 0.0;
    public double sink_node_amount_final = 0.0;
    public double sink_node_amount_requested = 0.0;
    public double sink_node_amount_tran_pre_auth = 0.0;
    /**
     * Keeps -1 only until loaded. The constructor reads the sink batch with getInt, which gives 0
     * for SQL NULL.
     */
    public int sink_node_batch = -1;
    /**
     * The two batch-exception flags and the two retention-data strings have no column in the
     * ResultSet constructor. They keep their defaults unless a put method sets them.
     */
    public boolean sink_node_batch_exception = false;
    public double sink_node_cash_approved = 0.0;
    public double sink_node_cash_final = 0.0;
    public double sink_node_cash_requested = 0.0;
    public String sink_node_conversion_rate = null;
    public String sink_node_currency_code = null;
    public String sink_node_date_conversion = null;
    public String sink_node_date_settlement = null;
    public String sink_node_echo_data = null;
    public double sink_node_fee_net = 0.0;
    public double sink_node_fee_original = 0.0;
    public double sink_node_fee_proc = 0.0;
    public double sink_node_fee_tran_pre_auth = 0.0;
    public String sink_node_forwarding_inst = null;
    public String sink_node_original_data = null;
    public String sink_node_req_sys_trace = null;
    public String sink_node_rev_sys_trace = null;
    public int sink_node_settlement_entity = -1;
    public String sink_node_card_acceptor_id = null;
    public String sink_node_card_acceptor_term_id = null;
    /**
     * Source-node fields: identity, key, trace, settlement data, per-node amounts, fees, currency
     * data and free-form data, loaded in that order from consecutive columns.
     */
    public String source_node = null;
    public String source_node_additional_data = null;
    public double source_node_amount_approved = 0.0;
    public double source_node_amount_final = 0.0;
    public double source_node_amount_requested = 0.0;
    public int source_node_batch = -1;
    public boolean source_node_batch_exception = false;
    public double source_node_cash_approved = 0.0;
    public double source_node_cash_final = 0.0;
    public double source_node_cash_requested = 0.0;
    public String source_node_conversion_rate = null;
    public String source_node_currency_code = null;
    public String source_node_date_conversion = null;
    public String source_node_date_settlement = null;
    public String source_node_echo_data = null;
    public double source_node_fee_net = 0.0;
    public double source_node_fee_original = 0.0;
    public double source_node_fee_proc = 0.0;
    public String source_node_key = null;
    public String source_node_original_data = null;
    public String source_node_original_key = null;
    public int source_node_settlement_entity = -1;
    public String source_node_sys_trace = null;
    public String sponsor_bank = null;
    public int stand_in = 0;
    public int state = 0;
    public String structured_data_req = null;
    public String structured_data_rsp = null;
    public String terminal_owner = null;
    public String time_local = null;
    /**
     * Nothing in this class assigns timestamp after its null initializer. getTimestamp hands back
     * the array itself.
     */
    public byte[] timestamp = null;
    public String to_account = null;
    /**
     * Starts as an empty string, but the constructor overwrites it from its column, and getString
     * gives null for SQL NULL.
     */
    public String totals_group = "";
    public String track1 = null;
    public String track2 = null;
    /**
     * The three transaction-number links start at -1 and are loaded with getLong, which gives 0
     * for SQL NULL.
     */
    public long tran_nr = -1L;
    public long tran_nr_next = -1L;
    public long tran_nr_prev = -1L;
    public String tran_type = null;
    public String tran_reference = null;
    public String user_reserved_1 = null;
    public String secure_3d_result = null;
    public double source_node_amount_impact = 0.0;
    public double sink_node_amount_impact = 0.0;
    public double amount_tran_impact = 0.0;
    public String orig_auth_date_settle_req = null;
    public String orig_auth_date_settle_rsp = null;
    public String issuer_network_id = null;
    public String ucaf_data_req = null;
    public String extended_tran_type = null;
    public String from_account_type_qualifier = null;
    public String to_account_type_qualifier = null;
    public String acquirer_network_id = null;
    public Timestamp source_node_batch_settlement_date = null;
    public Timestamp sink_node_batch_settlement_date = null;
    public String network_id_actual = null;
    public String network_id_max = null;
    public String network_id_min = null;
    public String network_program_id_actual = null;
    public String network_program_id_max = null;
    public String network_program_id_min = null;
    public double network_fee_actual = 0.0;
    public double network_fee_max = 0.0;
    public double network_fee_min = 0.0;
    /**
     * Loaded from a short column through EConversionType.constantForPersistedValue. Defaults to
     * NO_CONVERSION.
     */
    public EConversionType credit_debit_conversion = EConversionType.NO_CONVERSION;
    public String from_account_type_converted = null;
    public String to_account_type_converted = null;
    public String card_holder_auth_method_converted = null;
    public String original_card_acceptor_name_location = null;
    public String correlation_id = null;
    /**
     * Stored in the row as an integer. Only the value 1 loads as true.
     */
    public boolean suspended = false;
    public long customer_tran_nr = -1L;
    public long external_tran_nr_next = -1L;
    public String sink_node_retention_data = null;
    public String source_node_retention_data = null;
    /**
     * Parsed views of the coded string fields, package-private so classes in this package can
     * reach them. The ResultSet constructor builds the track2, POS data code, POS entry mode, POS
     * geographic data and service restriction code handles at once. The additional POS data code
     * and transaction reference handles are built only by their getters.
     */
    PosDataCode pos_data_code_handle = null;
    PosEntryMode pos_entry_mode_handle = null;
    PosGeographicData pos_geographic_data_handle = null;
    ServiceRestrictionCode service_restriction_code_handle = null;
    Track2 track2_handle = null;
    ExtendedData extended_data_handle = null;
    AdditionalPosDataCode additional_pos_data_code_handle = null;
    TransactionReference tran_reference_handle = null;
    /**
     * Two one-entry caches. The request pair remembers which icc_data_req string instance was last
     * parsed. The response pair remembers which IccData instance was last serialized. Matches
     * compare references, not content.
     */
    private String cached_icc_data_req_string = null;
    private IccData cached_icc_data_req_object = null;
    private String cached_icc_data_rsp_string = null;
    private IccData cached_icc_data_rsp_object = null;
    /**
     * One manager for every instance in the process. The two-argument constructor replaces it, and
     * getSecurityManager creates one lazily if it is still null when a pan must be decrypted.
     */
    private static SecurityManager security_manager = null;

	/**
	 * Leaves every field at its initializer, for callers that fill the instance through the
	 * protected put methods.
	 */
	protected TranProxyImpl() {
    }

	/**
	 * Passes along whatever SecurityManager is currently shared, so loading through this
	 * constructor leaves the shared manager as it was. If none exists yet, one is created only
	 * when a row needs its pan decrypted.
	 */
	TranProxyImpl(ResultSet rs) throws XExtractTranNotFound, java.lang.Exception {
        this(rs, security_manager);
    }
    
    /**
     * Reads exactly one row. It advances the cursor once, throws XExtractTranNotFound when there
     * is no row, and never looks at later rows. Any SQL, decryption or parsing failure propagates
     * out of the constructor, so no partly loaded instance reaches the caller.
     */
    TranProxyImpl(ResultSet rs, SecurityManager security_manager) throws XExtractTranNotFound, java.lang.Exception {
        // Must run before the pan is decrypted below. A non-null argument changes the shared
        // static manager for every later decryption in the process, not just for this instance.
        setSecurityManager(security_manager);
        // Holds the response ICC CLOB text until all columns are read. It is then parsed into
        // icc_data_rsp at the end.
        String icc_data_rsp_string_temp = null;  
        // A single next call positions on the first row. Any further rows in the ResultSet are
        // ignored.
        if(!rs.next()) {
            throw new XExtractTranNotFound();
        }
        
        // JDBC columns are 1-based. Every read post-increments this counter, so the statements
        // below must follow the query's select list exactly. Inserting, removing or reordering one
        // read shifts every later field onto the wrong column, usually without an error.
        int column_num = 1;

        tran_nr = rs.getLong(column_num ++);
        state = rs.getInt(column_num++);
        msg_class = rs.getInt(column_num++);
        msg_type = rs.getInt(column_num++);
        draft_capture = rs.getInt(column_num++);
        stand_in = rs.getInt(column_num++);
        // Source-node block. The sink-node block that follows uses the same order, except that it
        // has three trace columns in place of key plus trace, and no additional-data column.
        source_node = rs.getString(column_num++);
        source_node_key = rs.getString(column_num++);
        source_node_sys_trace = rs.getString(column_num++);
        source_node_settlement_entity = rs.getInt(column_num++);
        source_node_batch = rs.getInt(column_num++);
        source_node_date_settlement = rs.getString(column_num++);
        source_node_amount_requested = rs.getDouble(column_num++);
        source_node_amount_approved = rs.getDouble(column_num++);
        source_node_amount_final = rs.getDouble(column_num++);
        source_node_cash_requested = rs.getDouble(column_num++);
        source_node_cash_approved = rs.getDouble(column_num++);
        source_node_cash_final = rs.getDouble(column_num++);
        source_node_fee_net = rs.getDouble(column_num++);
        source_node_fee_proc = rs.getDouble(column_num++);
        source_node_currency_code = rs.getString(column_num++);
        source_node_conversion_rate = rs.getString(column_num++);
        source_node_date_conversion = rs.getString(column_num++);
        source_node_original_data = rs.getString(column_num++);
        source_node_echo_data = rs.getString(column_num++);
        source_node_additional_data = rs.getString(column_num++);
        // Sink-node block, read right after the source node's additional data.
        sink_node = rs.getString(column_num++);
        sink_node_req_sys_trace = rs.getString(column_num++);
        sink_node_rev_sys_trace = rs.getString(column_num++);
        sink_node_adv_sys_trace = rs.getString(column_num++);
        sink_node_settlement_entity = rs.getInt(column_num++);
        sink_node_batch = rs.getInt(column_num++);
		sink_node_date_settlement = rs.getString(column_num++); 
        sink_node_amount_requested = rs.getDouble(column_num++);
        sink_node_amount_approved = rs.getDouble(column_num++);
        sink_node_amount_final = rs.getDouble(column_num++);
        sink_node_cash_requested = rs.getDouble(column_num++);
        sink_node_cash_approved = rs.getDouble(column_num++);
        sink_node_cash_final = rs.getDouble(column_num++);
        sink_node_fee_net = rs.getDouble(column_num++);
        sink_node_fee_proc = rs.getDouble(column_num++);
        sink_node_currency_code = rs.getString(column_num++);
        sink_node_conversion_rate = rs.getString(column_num++);
        sink_node_date_conversion = rs.getString(column_num++);
        sink_node_original_data = rs.getString(column_num++);
        sink_node_echo_data = rs.getString(column_num++);
        // control_node and totals_group are read as plain strings. Either can load as null.
        control_node = rs.getString(column_num++);
        totals_group = rs.getString(column_num++);
        // Plain pan column. It is replaced further down when pan_encrypted is present.
        pan = rs.getString(column_num++);
        tran_type = rs.getString(column_num++);
        from_account = rs.getString(column_num++);
        to_account = rs.getString(column_num++);
        amount_tran_requested = rs.getDouble(column_num++);
        amount_tran_approved = rs.getDouble(column_num++);
        amount_tran_final = rs.getDouble(column_num++);
        amount_cash_requested = rs.getDouble(column_num++);
        amount_cash_approved = rs.getDouble(column_num++);
        amount_cash_final = rs.getDouble(column_num++);
        gmt_date_time = rs.getString(column_num++);
        time_local = rs.getString(column_num++);
        date_local = rs.getString(column_num++);
        expiry_date = rs.getString(column_num++);
        merchant_type = rs.getString(column_num++);
        pos_entry_mode = rs.getString(column_num++);
        pos_condition_code = rs.getString(column_num++);
        pos_pin_capture_code = rs.getString(column_num++);
        auth_id_rsp_length = rs.getString(column_num++);
        fee_tran_net = rs.getDouble(column_num++);
        fee_tran_proc = rs.getDouble(column_num++);
        acquiring_inst = rs.getString(column_num++);
        forwarding_inst = rs.getString(column_num++);
        // track2 may arrive masked. It is turned back into a full string only after pan and
        // service_restriction_code are loaded, near the end of the constructor.
        track2 = rs.getString(column_num++);
        ret_ref_no = rs.getString(column_num++);
        auth_id_rsp = rs.getString(column_num++);
        rsp_code_req_rsp = rs.getString(column_num++);
        rsp_code_cmp = rs.getString(column_num++);
        rsp_code_rev = rs.getString(column_num++);
        service_restriction_code = rs.getString(column_num++);
        card_acceptor_term_id = rs.getString(column_num++);
        card_acceptor_id_code = rs.getString(column_num++);
        card_acceptor_name_loc = rs.getString(column_num++);
        additional_rsp_data = rs.getString(column_num++);
        currency_code_tran = rs.getString(column_num++);
        auth_life_cycle = rs.getString(column_num++);
        authorizing_inst = rs.getString(column_num++);
        extended_payment_code = rs.getString(column_num++);
        payee = rs.getString(column_num++);
        receiving_inst = rs.getString(column_num++);
        account_id_1 = rs.getString(column_num++);
        account_id_2 = rs.getString(column_num++);
        pos_data_code = rs.getString(column_num++);
        pos_data = rs.getString(column_num++);
        auth_reason = rs.getString(column_num++);
        auth_type = rs.getString(column_num++);
        service_station_data = rs.getString(column_num++);
        check_data = rs.getString(column_num++);
        msg_reason_code_req_in = rs.getString(column_num++);
        msg_reason_code_req_out = rs.getString(column_num++);
        msg_reason_code_rev = rs.getString(column_num++);
        msg_reason_code_adv = rs.getString(column_num++);
        terminal_owner = rs.getString(column_num++);
        pos_geographic_data = rs.getString(column_num++);
        sponsor_bank = rs.getString(column_num++);
        address_verification_data = rs.getString(column_num++);
        address_verification_result = rs.getString(column_num++);
        // Abort details come first, then the in_ and out_ stage timestamps. getTimestamp gives
        // null for SQL NULL, but getInt gives 0, so a NULL abort_reason or abort_state loads as 0
        // and not as the -1 or 100 field defaults.
        abort_time = rs.getTimestamp(column_num++);
        abort_reason = rs.getInt(column_num++);
        abort_state = rs.getInt(column_num++);
        abort_rsp_code = rs.getString(column_num++);
        in_req = rs.getTimestamp(column_num++);
        in_req_rsp = rs.getTimestamp(column_num++);
        in_cmp = rs.getTimestamp(column_num++);
        in_cmp_rsp = rs.getTimestamp(column_num++);
        in_adv = rs.getTimestamp(column_num++);
        in_adv_rsp = rs.getTimestamp(column_num++);
        in_rev = rs.getTimestamp(column_num++);
        in_rev_rsp = rs.getTimestamp(column_num++);
        in_recon_adv = rs.getTimestamp(column_num++);
        in_recon_adv_rsp = rs.getTimestamp(column_num++);
        in_activ_adv = rs.getTimestamp(column_num++);
        in_activ_adv_rsp = rs.getTimestamp(column_num++);
        in_notify_adv_rsp = rs.getTimestamp(column_num++);
        out_req = rs.getTimestamp(column_num++);
        out_req_rsp = rs.getTimestamp(column_num++);
        out_cmp = rs.getTimestamp(column_num++);
        out_cmp_rsp = rs.getTimestamp(column_num++);
        out_adv = rs.getTimestamp(column_num++);
        out_adv_rsp = rs.getTimestamp(column_num++);
        out_rev = rs.getTimestamp(column_num++);
        out_rev_rsp = rs.getTimestamp(column_num++);
        out_recon_adv = rs.getTimestamp(column_num++);
        out_recon_adv_rsp = rs.getTimestamp(column_num++);
        out_activ_adv = rs.getTimestamp(column_num++);
        out_activ_adv_rsp = rs.getTimestamp(column_num++);
        out_notify_adv = rs.getTimestamp(column_num++);
        user_reserved_1 = rs.getString(column_num++);
        card_seq_nr = rs.getString(column_num++);
        // Links to the previous and next transaction numbers. Like tran_nr, they load as 0 when
        // the column is NULL.
        tran_nr_prev = rs.getLong(column_num++);
        tran_nr_next = rs.getLong(column_num++);
        sink_node_acquiring_inst = rs.getString(column_num++);
        sink_node_forwarding_inst = rs.getString(column_num++);
        fee_tran_original = rs.getDouble(column_num++);
        source_node_fee_original = rs.getDouble(column_num++);
        sink_node_fee_original = rs.getDouble(column_num++);
        file_update_code = rs.getString(column_num++);
        file_update_name = rs.getString(column_num++);
        record_id = rs.getString(column_num++);
        bank_details = rs.getString(column_num++);
        payee_name_and_address = rs.getString(column_num++);
        payer_account = rs.getString(column_num++);
        // The four large text columns arrive as CLOBs and are copied into Strings by
        // convertClobtoString. A NULL CLOB becomes null.
        icc_data_req = convertClobtoString(rs.getClob(column_num++));
        // Only the response ICC text goes to a local. It is turned into an object after every
        // column has been read.
        icc_data_rsp_string_temp = convertClobtoString(rs.getClob(column_num++));
        structured_data_req = convertClobtoString(rs.getClob(column_num++));
        structured_data_rsp = convertClobtoString(rs.getClob(column_num++));
        card_product = rs.getString(column_num++);
        // Original node and key columns of the source node, returned by getOriginalNode and
        // getSourceNodeOriginalKey.
        source_node_original_node = rs.getString(column_num++);
        source_node_original_key = rs.getString(column_num++);
        card_verification_result = rs.getString(column_num++);
        secure_3d_result = rs.getString(column_num++);
        track1 = rs.getString(column_num++);
        sink_node_card_acceptor_id = rs.getString(column_num++);
        extended_tran_type = rs.getString(column_num++);
        source_node_amount_impact = rs.getDouble(column_num++);
        sink_node_amount_impact = rs.getDouble(column_num++);
        amount_tran_impact = rs.getDouble(column_num++);
        orig_auth_date_settle_req = rs.getString(column_num++);
        orig_auth_date_settle_rsp = rs.getString(column_num++);
        issuer_network_id = rs.getString(column_num++);
        ucaf_data_req = rs.getString(column_num++);
        from_account_type_qualifier = rs.getString(column_num++);
        to_account_type_qualifier = rs.getString(column_num++);
        acquirer_network_id = rs.getString(column_num++);
        source_node_batch_settlement_date = rs.getTimestamp(column_num++);
        sink_node_batch_settlement_date = rs.getTimestamp(column_num++);
        // The encrypted pan and its reference are read after everything the track 2 rebuild does
        // not need. Both are kept as stored; only pan changes.
        pan_encrypted = rs.getString(column_num++);
        pan_reference = rs.getString(column_num++);
        // Decryption goes through getSecurityManager, which may build the shared manager at this
        // point and throws XSoftwareFailure if it cannot. A row without pan_encrypted keeps the
        // value of the plain pan column.
        if(pan_encrypted != null) {
        	// only decrypt pan if it is there...
        	pan = getSecurityManager().decryptPan(pan_encrypted);
        }
        customer_id = rs.getString(column_num++);
        // Read now but unpacked only after all columns, into the fields listed in the branch
        // below. It has no field of its own.
        String extended_data = rs.getString(column_num++);
        amount_tran_pre_auth = rs.getDouble(column_num++);
        sink_node_amount_tran_pre_auth = rs.getDouble(column_num++);
        fee_tran_pre_auth = rs.getDouble(column_num++);
        sink_node_fee_tran_pre_auth = rs.getDouble(column_num++);
        network_id_actual = rs.getString(column_num++);
        network_program_id_actual = rs.getString(column_num++);
        network_fee_actual = rs.getDouble(column_num++);
        // The short column is mapped to an enum constant by constantForPersistedValue. The mapping
        // itself lives in EConversionType.
        credit_debit_conversion = EConversionType.constantForPersistedValue(rs.getShort(column_num++));
        sink_node_card_acceptor_term_id = rs.getString(column_num++);
        extended_card_acceptor_term_id = rs.getString(column_num++);
        extended_card_acceptor_id = rs.getString(column_num++);
        // Only 1 gives true. A 0, any other number, or SQL NULL (which getInt reads as 0) gives
        // false.
        suspended = rs.getInt(column_num++)==1?true:false;
        customer_tran_nr = rs.getLong(column_num++);
        external_tran_nr_next = rs.getLong(column_num++);
        card_acceptor_phone_nr = rs.getString(column_num++);
        // getDouble gives 0.0 for SQL NULL, so both boxed balances load as non-null numbers after
        // autoboxing.
        amount_available = rs.getDouble(column_num++);
        ledger_balance = rs.getDouble(column_num++);
        dcc_status_code = rs.getString(column_num++);
        correlation_id = rs.getString(column_num++);
        // wasNull refers to the column read just above, so nothing may be read between the getInt
        // and this check. A NULL completion state ends up as 0.
        completion_state = rs.getInt(column_num++);
        if (rs.wasNull()) {
            completion_state = 0;
        }
        // Without extended data, every field derived from it is set to the same value its
        // initializer gives. notification_trans is not touched here and stays at its initial null.
        if (extended_data == null) {
        	extended_data_handle = null;
            extended_response_code_req_rsp = null;
            extended_response_code_rev = null;
            extended_response_code_abort = null;
            additional_pos_data_code = null;
            tran_reference = null;
            late_rsp_code = null;
            late_echo_data = null;
            late_auth_id_rsp = null;
            originating_remote_address = null;
            conceptual_timeout_rev_indicated = false;
            rev_queued_for_conceptual_timeout = false;
            track2_absent_when_removed = false;
            resubmit_adv_original_tran_nr = null;
            cvv_auth_availability = ECVVAuthAvailability.UNKNOWN_OR_NOT_APPLICABLE;
            cvv2_auth_availability = ECVVAuthAvailability.UNKNOWN_OR_NOT_APPLICABLE;
            network_id_max = null;
            network_id_min = null;
            network_program_id_max = null;
            network_program_id_min = null;
            network_fee_max = 0.0;
            network_fee_min = 0.0;
            from_account_type_converted = null;
            to_account_type_converted = null;
            card_holder_auth_method_converted = null;
            original_card_acceptor_name_location = null;
            sink_node_mapped_sd_tags = null;
            external_processing_info = null;
            server_id = null;
        } else {
	        // The whole extended-data string is parsed once, and each derived field is copied out
	        // of it. The parsed object stays in extended_data_handle.
	        extended_data_handle = new ExtendedData();
	        extended_data_handle.fromMsgString(extended_data);
	        extended_response_code_req_rsp = extended_data_handle.getExtendedResponseCodeReqRsp();
	        extended_response_code_rev = extended_data_handle.getExtendedResponseCodeRev();
	        extended_response_code_abort = extended_data_handle.getExtendedResponseCodeAbort();
	        additional_pos_data_code = extended_data_handle.getAdditionalPosDataCode();
	        // The control-node notifications inside the extended data are wrapped by
	        // NotificationTrans, and only the resulting list is kept. The local variable shadows
	        // the field, hence the explicit this.
	        NotificationTrans notification_trans = new NotificationTrans(extended_data_handle.getControlNodeNotifications());
	        this.notification_trans = notification_trans.getTransactions();
	        tran_reference = extended_data_handle.getTransactionReference();
	        late_rsp_code = extended_data_handle.getLateResponseCode();
	        late_echo_data = extended_data_handle.getLateEchoData();
	        late_auth_id_rsp = extended_data_handle.getLateAuthIDRsp();
	        originating_remote_address = extended_data_handle.getOriginatingRemoteAddress();
	        conceptual_timeout_rev_indicated = extended_data_handle.getConceptualTimeoutRevIndicated();
	        rev_queued_for_conceptual_timeout = extended_data_handle.getRevQueuedForConceptualTimeout();
	        track2_absent_when_removed = extended_data_handle.getTrack2AbsentWhenRemoved();
	        resubmit_adv_original_tran_nr = extended_data_handle.getResubmitAdvOriginalTranNr();
	        cvv_auth_availability = extended_data_handle.getCVVAuthAvailability();
	        cvv2_auth_availability = extended_data_handle.getCVV2AuthAvailability();
            // Max/min network values come from the extended data, while the matching actual values
            // were read from their own columns above.
            network_id_max = extended_data_handle.getNetworkIdMax();
            network_id_min = extended_data_handle.getNetworkIdMin();
            network_program_id_max = extended_data_handle.getNetworkProgramIdMax();
            network_program_id_min = extended_data_handle.getNetworkProgramIdMin();
            network_fee_max = extended_data_handle.getNetworkFeeMax();
            network_fee_min = extended_data_handle.getNetworkFeeMin();
            from_account_type_converted = extended_data_handle.getFromAccountTypeConverted();
            to_account_type_converted = extended_data_handle.getToAccountTypeConverted();
            card_holder_auth_method_converted = extended_data_handle.getCardHolderAuthMethodConverted();
            original_card_acceptor_name_location = extended_data_handle.getOriginalCardAcceptorNameLocation();
            sink_node_mapped_sd_tags = extended_data_handle.getSinkNodeMappedSdTags();
            external_processing_info = extended_data_handle.getExternalProcessingInfo();
            // server_id is taken last from the extended data. Like every value in this branch, it
            // is null when the extended data lacks it, as far as the getters of ExtendedData
            // return null.
            server_id = extended_data_handle.getServerID();
        }
        
        // Track 1 is never rebuilt. Any masked value becomes null.
        track1 = reconstituteTrack1(track1);
        
        // Must run after pan (possibly decrypted) and service_restriction_code are loaded, since
        // reconstituteTrack2 reads both fields.
        track2 = reconstituteTrack2(track2);
        
        // These handles are parsed eagerly here, so a malformed stored string makes the whole
        // constructor fail with the parser's exception. The lazy getters further down swallow the
        // same failures instead.
        track2_handle = track2==null ? null : new Track2(track2);
        pos_data_code_handle = pos_data_code==null ? null : new PosDataCode(pos_data_code);
        pos_entry_mode_handle = pos_entry_mode==null ? null : new PosEntryMode(pos_entry_mode);
        pos_geographic_data_handle = pos_geographic_data==null ? null : new PosGeographicData(pos_geographic_data);
        service_restriction_code_handle = service_restriction_code==null ? null : new ServiceRestrictionCode(service_restriction_code);
        
        // The response ICC text becomes an IccData object through StructuredIccData. Only the
        // object is kept; getIccDataRspAsString serializes it back when a string is asked for.
        if(icc_data_rsp_string_temp == null) {
            icc_data_rsp = null;
        } else {
            StructuredIccData struct_icc_data = new StructuredIccData();
            struct_icc_data.fromMsgString(icc_data_rsp_string_temp);
            icc_data_rsp = struct_icc_data.getIccData();
        }
    }

    /**
     * Masked track 1 data cannot be recovered, so any value containing a '*' is dropped to null.
     * Null and unmasked values pass through unchanged. For example, "AB12*9" gives null and
     * "AB129" gives "AB129".
     */
    protected String reconstituteTrack1(String desensitized_track1) {
		return (desensitized_track1 == null || desensitized_track1.indexOf('*') != -1) ? null : desensitized_track1;
    }
    
    /**
     * Rebuilds a masked track 2 string. The result always starts with the stored pan. The
     * character at index pan.length() is taken as the delimiter, the unmasked run after the
     * delimiter is kept, and when a later '*' cuts that run short, service_restriction_code is
     * appended in place of the masked tail. An unmasked value or null is returned unchanged.
     */
    protected String reconstituteTrack2(String desensitized_track2) {
        // reconstitute track 2 if we got a masked track2.
        String full_track2 = null;
        if (desensitized_track2 != null) {
            // A value with no '*' anywhere is taken to be complete and returned as is.
            int first_mask_character = desensitized_track2.indexOf('*');
            if (first_mask_character == -1) {
                full_track2 = desensitized_track2;
            } else {
                // The card-number part of the result always comes from pan, whatever the stored
                // value held in those positions.
                full_track2 = pan;
                // A leading '*' stands for the whole card number, so it is expanded to pan. After
                // this, the delimiter is expected at index pan.length(). Example: pan "12345678"
                // and "*=2512***" become "12345678=2512***".
                if (desensitized_track2.charAt(0) == '*') {
                    desensitized_track2 = pan + desensitized_track2.substring(1);
                }
                // If the value is no longer than pan, nothing after the card number survives and
                // the result is pan alone. For example, pan "12345678" and "1234****" give
                // "12345678".
                if (desensitized_track2.length() > pan.length()) {
                    int delimiter_index = pan.length();
                    // The delimiter is whatever character sits right after the card-number part,
                    // copied over unchanged.
                    char delimiter = desensitized_track2.charAt(delimiter_index);
                    full_track2 += delimiter;
                    // Continues only when characters exist past pan plus the delimiter. Otherwise
                    // the result ends with the delimiter.
                    if (desensitized_track2.length() > full_track2.length()) {
                        // The search starts at the delimiter, so a mask inside the card-number
                        // part is skipped and only a mask in the trailing data counts here.
                        int second_mask_character = desensitized_track2.indexOf('*', delimiter_index);

                        // No mask after the delimiter, so everything after it is kept. Example:
                        // pan "12345678" and "1234**78=2512101" give "12345678=2512101".
                        if (second_mask_character == -1) {
                            full_track2 += desensitized_track2.substring(delimiter_index + 1);
                        } else {
                            // Keeps the run between the delimiter and the mask, then appends the
                            // service restriction code when one is loaded. Trace: pan "12345678",
                            // value "12345678=2512***", code "101": the mask sits at 13,
                            // substring(9, 13) is "2512", and the result is "12345678=2512101".
                            // With a null code, the result is "12345678=2512".
                            full_track2 += desensitized_track2.substring(delimiter_index + 1, second_mask_character);
                            if(service_restriction_code != null) {
                                full_track2 += service_restriction_code;
                            }
                        }
                    }
                }
            }
        }
        return full_track2;
    }
    

	/**
	 * The abort getters return the loaded columns. See the constructor for how SQL NULL maps onto
	 * the two int values.
	 */
	public Timestamp getAbortTime() {
        return abort_time;
    }

	public int getAbortReason() {
        return abort_reason;
    }

    
	public int getAbortState() {
        return abort_state;
    }

    
	public String getAbortRspCode() {
        return abort_rsp_code;
    }

	public String getAccountId1() {
        return account_id_1;
    }

	public String getAccountId2() {
        return account_id_2;
    }

    
	/**
	 * Raw string form. getAdditionalPosDataCode returns the parsed AdditionalPosDataCode built
	 * from it.
	 */
	public String getAdditionalPosDataCodeAsString() {
        return additional_pos_data_code;    
    }

	public String getAdditionalRspData() {
        return additional_rsp_data;
    }

	public String getAddressVerificationData() {
        return address_verification_data;
    }

	public String getAddressVerificationResult() {
        return address_verification_result;
    }

	/**
	 * Returns the boxed field as a primitive double.
	 */
	public double getAmountAvailable() {
        return amount_available;
    }

	public double getAmountTranApproved() {
        return amount_tran_approved;
    }

	public double getAmountTranFinal() {
        return amount_tran_final;
    }

	public double getAmountTranImpact() {
		return amount_tran_impact;
	}

	public double getAmountTranRequested() {
        return amount_tran_requested;
    }

	public double getAmountCashApproved() {
        return amount_cash_approved;
    }

	public double getAmountCashFinal() {
        return amount_cash_final;
    }
    
	public double getAmountCashRequested() {
        return amount_cash_requested;
    }

	public double getAmountTranPreAuthorization() {
	    return amount_tran_pre_auth;
    }

    
	public String getAuthIdRsp() {
        return auth_id_rsp;
    }

	public String getAuthIdRspLength() {
        return auth_id_rsp_length;
    }

    
	public String getAuthLifeCycle() {
        return auth_life_cycle;
    }

	public String getAuthReason() {
        return auth_reason;
    }

	public String getAuthType() {
        return auth_type;
    }

    
	public String getAuthorizingInst() {
        return authorizing_inst;
    }

    
	public String getBankDetails() {
        return bank_details;
    }

    
	public String getCardAcceptorIdCode() {
        return card_acceptor_id_code;
    }
    
	public String getCardAcceptorNameLocation() {
        return card_acceptor_name_loc;
    }

	public String getCardAcceptorTermId() {
        return card_acceptor_term_id;
    }
    
	public String getCardProduct() {
		return card_product;
	}
	
	public String getCardSeqNr() {
        return card_seq_nr;
    }

	public String getCardVerificationResult() {
        return card_verification_result;
    }

	public String getCheckData() {
        return check_data;
    }

	@Deprecated
	public String getControlNodeName() {
        return control_node;
    }
	
	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
	 * instance. It is null when the row had no extended data.
	 */
	public ArrayList<NotificationTran> getNotificationTrans() {
        return notification_trans;
    }

	public String getCurrencyCodeTran() {
        return currency_code_tran;
    }

	public String getCustomerId() {
       return customer_id;
    }
    
	/**
	 * Builds a new DCCStatusCode from the stored string on every call. Nothing is cached, and null
	 * comes back when no code is stored.
	 */
	public DCCStatusCode getDCCStatusCode() {
		if(dcc_status_code == null) {
			return null;
		} else {
			return new DCCStatusCode(dcc_status_code);
		}
    }


	/**
	 * Raw string as loaded or as set by either putDCCStatusCode overload.
	 */
	public String getDCCStatusCodeAsString() {
		return dcc_status_code;
    }

    /**
     * Both CVV getters return values unpacked from the extended data, or UNKNOWN_OR_NOT_APPLICABLE
     * when there was none.
     */
    public ECVVAuthAvailability getCVVAuthAvailability(){
    	return cvv_auth_availability;
    }
    
    public ECVVAuthAvailability getCVV2AuthAvailability(){
    	return cvv2_auth_availability;
    }
    
	public String getDateLocal() {
        return date_local;
    }

	public int getDraftCapture() {
        return draft_capture;
    }

	public String getExpiryDate() {
        return expiry_date;
    }

	public String getExtendedCardAcceptorId() {
        return extended_card_acceptor_id;
    }
    
	public String getExtendedCardAcceptorTermId() {
        return extended_card_acceptor_term_id;
    }

	public String getExtendedPaymentCode() {
        return extended_payment_code;
    }
    
	public String getExtendedResponseCodeReqRsp() {
        return extended_response_code_req_rsp;
    }
    
	public String getExtendedResponseCodeRev() {
        return extended_response_code_rev;
    }
    
	public String getExtendedResponseCodeAbort() {
        return extended_response_code_abort;
    }

	public ExternalProcessingInfo getExternalProcessingInfo() {
		return external_processing_info;
	}
	
	/**
	 * Returns fee_tran_net. putFeeTran writes the same field, so the getter and setter names drop
	 * the net suffix.
	 */
	public double getFeeTran() {
        return fee_tran_net;
    }
    
	public double getFeeTranOriginal() {
        return fee_tran_original;
    }

	public double getFeeTranPreAuthorization() {
	    return fee_tran_pre_auth;
    }

    
	public double getFeeTranProc() {
        return fee_tran_proc;
    }

	public String getFileUpdateCode() {
        return file_update_code;
    }

    
	public String getFileUpdateName() {
        return file_update_name;
    }
    
	public String getFromAccount() {
        return from_account;
    }

	public String getGmtDateTime() {
        return gmt_date_time;
    }

	/**
	 * Raw request ICC string. isIccChipTransaction only tests that this is non-null, without
	 * parsing it.
	 */
	public String getIccDataReqAsString() {
        return icc_data_req;
    }
    
	/**
	 * Returns the held object directly. getIccDataRspAsString gives the serialized form.
	 */
	public IccData getIccDataRsp() {
        return icc_data_rsp;
    }

	/**
	 * Each in_ timestamp getter returns one stored Timestamp, or null when that stage has no
	 * value.
	 */
	public Timestamp getInReqTimestamp() {
        return in_req;
    }

	public Timestamp getInReqRspTimeStamp() {
        return in_req_rsp;
    }

	public Timestamp getInCmpTimeStamp() {
        return in_cmp;
    }

	public Timestamp getInCmpRspTimeStamp() {
        return in_cmp_rsp;
    }

	public Timestamp getInAdvTimeStamp() {
        return in_adv;
    }

	public Timestamp getInAdvRspTimeStamp() {
        return in_adv_rsp;
    }

	public Timestamp getInRevTimeStamp() {
        return in_rev;
    }

	public Timestamp getInRevRspTimeStamp() {
        return in_rev_rsp;
    }

	public Timestamp getInReconAdvTimeStamp() {
        return in_recon_adv;
    }

	public Timestamp getInReconAdvRspTimeStamp() {
        return in_recon_adv_rsp;
    }

	public Timestamp getInActivAdvTimeStamp() {
        return in_activ_adv;    
    }

	public Timestamp getInActivAdvRspTimeStamp() {
        return in_activ_adv_rsp;
    }

	public Timestamp getInNotifyAdvRspTimeStamp() {
        return in_notify_adv_rsp;
    }

	/**
	 * Late-response values come from the extended data and are null when the row had none.
	 */
	public String getLateRspCode() {
    	return late_rsp_code;
	}


	public String getLateEchoData() {
    	return late_echo_data;
	}

	/**
	 * Unpacked from the extended data, like the late-response values around it.
	 */
	public String getServerID() {
    	return server_id;
	}

	public String getLateAuthIDRsp() {
    	return late_auth_id_rsp;
	}

	public String getOriginatingRemoteAddress() {
		return originating_remote_address;
	}

	/**
	 * Both conceptual-timeout flags come from the extended data and are false when the row has
	 * none.
	 */
	public boolean getConceptualTimeoutReversalIndicated() {
		return conceptual_timeout_rev_indicated;
	}
	
	public boolean getRevQueuedForConceptualTimeout() {
		return rev_queued_for_conceptual_timeout;
	}
	
	public double getLedgerBalance() {
        return ledger_balance;
    }

	public String getMerchantType() {
        return merchant_type;
    }

	public int getMsgClass() {
        return msg_class;
    }

    
	public String getMsgReasonCodeAdv() {
        return msg_reason_code_adv;
    }

	public String getMsgReasonCodeReqIn() {
        return msg_reason_code_req_in;
    }

    
	public String getMsgReasonCodeReqOut() {
        return msg_reason_code_req_out;
    }

    
	public String getMsgReasonCodeRev() {
        return msg_reason_code_rev;
    }

	public int getMsgType() {
        return msg_type;
    }

	/**
	 * Returns source_node_original_node, the field that putOriginalNode sets.
	 */
	public String getOriginalNode() {
        return source_node_original_node;
    }

	/**
	 * Each out_ timestamp getter returns one stored Timestamp, or null when that stage has no
	 * value.
	 */
	public Timestamp getOutReqTimestamp() {
        return out_req;
    }

	public Timestamp getOutReqRspTimestamp() {
        return out_req_rsp;
    }

	public Timestamp getOutCmpTimestamp() {
        return out_cmp;
    }

	public Timestamp getOutCmpRspTimestamp() {
        return out_cmp_rsp;
    }

	public Timestamp getOutAdvTimestamp() {
        return out_adv;
    }

	public Timestamp getOutAdvRspTimestamp() {
        return out_adv_rsp;
    }

	public Timestamp getOutRevTimestamp() {
        return out_rev;
    }

	public Timestamp getOutRevRspTimestamp() {
        return out_rev_rsp;
    }

	public Timestamp getOutReconAdvTimestamp() {
        return out_recon_adv;
    }

	public Timestamp getOutReconAdvRspTimestamp() {
        return out_recon_adv_rsp;
    }

	public Timestamp getOutActivAdvTimestamp() {
        return out_activ_adv;
    }

	public Timestamp getOutActivAdvRspTimestamp() {
        return out_activ_adv_rsp;
    }

	public Timestamp getOutNotifyAdvTimestamp() {
        return out_notify_adv;
    }

	/**
	 * After loading from a row, this is the decrypted pan_encrypted value when that column was
	 * present, and the plain pan column otherwise.
	 */
	public String getPan() {
        return pan;
    }

	/**
	 * Encrypted form as stored. Loading never re-encrypts, and putPan does not touch this field.
	 */
	public String getPanEncrypted() {
		return pan_encrypted;
	}

	/**
	 * Loaded from its own column next to pan_encrypted. Nothing here derives it from pan.
	 */
	public String getPanReference() {
		return pan_reference;
	}

	public String getPayee() {
        return payee;
    }

	public String getPayeeNameAndAddress() {
        return payee_name_and_address;
    }

    
	public String getPayerAccount() {
        return payer_account;
    }

	public String getPosConditionCode() {
        return pos_condition_code;
    }

	public String getPosData() {
        return pos_data;
    }

    
	/**
	 * Raw string form. getPosDataCode parses it.
	 */
	public String getPosDataCodeAsString() {
        return pos_data_code;
    }

    
	/**
	 * Raw string form. getPosEntryMode parses it, and isIccChipTransaction reads the parsed form.
	 */
	public String getPosEntryModeAsString() {
        return pos_entry_mode;
    }

	public String getPosGeographicDataAsString() {
        return pos_geographic_data;
    }

    
	public String getPosPinCaptureCode() {
        return pos_pin_capture_code;
    }

	public String getReceivingInst() {
        return receiving_inst;
    }

    
	public String getRecordId() {
        return record_id;
    }

    
	public String getResubmitAdvOriginalTranNr() {
        return resubmit_adv_original_tran_nr;
    }

	public String getRetrievalRefNr() {
        return ret_ref_no;
    }

    
	public String getRspCodeCmp() {
        return rsp_code_cmp;
    }

	public String getRspCodeReqRsp() {
        return rsp_code_req_rsp;
    }

	public String getRspCodeRev() {
        return rsp_code_rev;
    }

	/**
	 * Raw string form. reconstituteTrack2 appends this value when the stored track 2 is masked
	 * after the delimiter.
	 */
	public String getServiceRestrictionCodeAsString() {
        return service_restriction_code;
    }

	public String getServiceStationData() {
        return service_station_data;
    }

    
	/**
	 * Sink-node getters each return the field of the same stem, loaded from the sink-node block of
	 * columns.
	 */
	public String getSinkNodeAcquiringInst() {
        return sink_node_acquiring_inst;
    }

	public String getSinkNodeAdvSysTrace() {
        return sink_node_adv_sys_trace;
    }

	public double getSinkNodeAmountApproved() {
        return sink_node_amount_approved;
    }

	public double getSinkNodeAmountFinal() {
        return sink_node_amount_final;
    }
	
	public double getSinkNodeAmountImpact() {
		return sink_node_amount_impact;
	}
	
	public double getSinkNodeAmountRequested() {
        return sink_node_amount_requested;
    }

	public double getSinkNodeAmountTranPreAuthorization() {
	    return sink_node_amount_tran_pre_auth;
	}

    
	/**
	 * Loaded straight from the sink batch column. -1 survives only on instances not built from a
	 * row.
	 */
	public int getSinkNodeBatch() {
        return sink_node_batch;
    }
    
	/**
	 * No column feeds this flag. It is false unless putSinkNodeBatchException sets it.
	 */
	public boolean getSinkNodeBatchException() {
        return sink_node_batch_exception;
    }

	public double getSinkNodeCashApproved() {
        return sink_node_cash_approved;
    }

	public double getSinkNodeCashFinal() {
        return sink_node_cash_final;
    }
    
	public double getSinkNodeCashRequested() {
        return sink_node_cash_requested;
    }

    
	public String getSinkNodeConversionRate() {
        return sink_node_conversion_rate;
    }

    
	public String getSinkNodeCurrencyCode() {
        return sink_node_currency_code;
    }

	public String getSinkNodeDateConversion() {
        return sink_node_date_conversion;
    }
    
	public String getSinkNodeDateSettlement() {
        return sink_node_date_settlement;
    }

	public String getSinkNodeEchoData() {
        return sink_node_echo_data;
    }

	/**
	 * Returns sink_node_fee_net, written by putSinkNodeFee.
	 */
	public double getSinkNodeFee() {
        return sink_node_fee_net;
    }
    
	public double getSinkNodeFeeProc() {
        return sink_node_fee_proc;
    }

	public double getSinkNodeFeeOriginal() {
        return sink_node_fee_original;
    }

	public double getSinkNodeFeeTranPreAuthorization() {
	    return sink_node_fee_tran_pre_auth;
	}

    
	public String getSinkNodeForwardingInst() {
        return sink_node_forwarding_inst;
    }

	public String getSinkNodeName() {
        return sink_node;
    }

	public String getSinkNodeOriginalData() {
        return sink_node_original_data;
    }

    
	/**
	 * Returns sink_node_settlement_entity. The getter and its put method say reconciliation
	 * entity; the field says settlement entity.
	 */
	public int getSinkNodeReconciliationEntity() {
        return sink_node_settlement_entity;
    }

    
	public String getSinkNodeReqSysTrace() {
        return sink_node_req_sys_trace;
    }

	/**
	 * No column feeds this field. It stays null until putSinkNodeRetentionData sets it.
	 */
	public String getSinkNodeRetentionData() {
        return sink_node_retention_data;
    }

    
	public String getSinkNodeRevSysTrace() {
        return sink_node_rev_sys_trace;
    }

	/**
	 * Returns the field sink_node_card_acceptor_id, which putSinkNodeCardAcceptorIdCode writes.
	 */
	public String getSinkNodeCardAcceptorIdCode() {
		return sink_node_card_acceptor_id;
	}
	
	public String getSinkNodeCardAcceptorTermId() {
	    return sink_node_card_acceptor_term_id;
	}
	
	public HashtableMessage getSinkNodeMappedSdTags() {
		return sink_node_mapped_sd_tags;
	}

	
	/**
	 * The source-node acquiring and forwarding institution getters return the unprefixed
	 * acquiring_inst and forwarding_inst fields. The sink-node versions have prefixed fields of
	 * their own.
	 */
	public String getSourceNodeAcquiringInst() {
        return acquiring_inst;
    }

	public String getSourceNodeAdditionalData() {
        return source_node_additional_data;
    }

    
	/**
	 * Source-node amount getters each return the field of the same stem, loaded from the
	 * source-node block of columns.
	 */
	public double getSourceNodeAmountApproved() {
        return source_node_amount_approved;
    }

    
	public double getSourceNodeAmountFinal() {
        return source_node_amount_final;
    }
	
	public double getSourceNodeAmountImpact() {
		return source_node_amount_impact;
	}
	
	public double getSourceNodeAmountRequested() {
        return source_node_amount_requested;
    }

    
	public int getSourceNodeBatch() {
        return source_node_batch;
    }
    
	/**
	 * No column feeds this flag. It is false unless putSourceNodeBatchException sets it.
	 */
	public boolean getSourceNodeBatchException() {
        return source_node_batch_exception;
    }

    
	public double getSourceNodeCashApproved() {
        return source_node_cash_approved;
    }
    
	public double getSourceNodeCashFinal() {
        return source_node_cash_final;
    }

    
	public double getSourceNodeCashRequested() {
        return source_node_cash_requested;
    }

    
	public String getSourceNodeConversionRate() {
        return source_node_conversion_rate;
    }

    
	public String getSourceNodeCurrencyCode() {
        return source_node_currency_code;
    }
    
	public String getSourceNodeDateConversion() {
        return source_node_date_conversion;
    }
    
	public String getSourceNodeDateSettlement() {
        return source_node_date_settlement;
    }

    
	public String getSourceNodeEchoData() {
        return source_node_echo_data;
    }

	/**
	 * Returns source_node_fee_net, written by putSourceNodeFee.
	 */
	public double getSourceNodeFee() {
        return source_node_fee_net;
    }
    
	public double getSourceNodeFeeProc() {
        return source_node_fee_proc;
    }

	public double getSourceNodeFeeOriginal() {
        return source_node_fee_original;
    }
    
	public String getSourceNodeForwardingInst() {
        return forwarding_inst;
    }

	public String getSourceNodeKey() {
        return source_node_key;
    }

	public String getSourceNodeName() {
        return source_node;
    }

    
	public String getSourceNodeOriginalData() {
        return source_node_original_data;
    }

    
	public String getSourceNodeOriginalKey() {
        return source_node_original_key;
    }

    
	/**
	 * Returns source_node_settlement_entity under the reconciliation-entity name.
	 */
	public int getSourceNodeReconciliationEntity() {
        return source_node_settlement_entity;
    }

    
	/**
	 * No column feeds this field. It stays null until putSourceNodeRetentionData sets it.
	 */
	public String getSourceNodeRetentionData() {
        return source_node_retention_data;
    }

	public String getSourceNodeSysTrace() {
        return source_node_sys_trace;
    }

	public String getSponsorBank() {
        return sponsor_bank;
    }

	public int getStandIn() {
        return stand_in;
    }

	public int getState() {
        return state;
    }

	/**
	 * Returns the stored request string unchanged. The boolean overload below can drop certain
	 * entries.
	 */
	public String getStructuredDataReq() {
        return structured_data_req;
    }

	public String getStructuredDataRsp() {
        return structured_data_rsp;
    }

	/**
	 * With true, returns the stored string untouched. With false, parses it and re-serializes it
	 * through toMsgString(false) only when it holds persist-until-authorized types. Otherwise the
	 * original string comes back, so a parse-and-rebuild round trip never alters data that had
	 * nothing to drop. Every call with false parses again; nothing is cached.
	 */
	public String getStructuredDataReq(boolean include_persist_until_auth_types){
		if (structured_data_req == null){
			return null;
		}
        // true needs no parsing, so it returns before any StructuredData object is built.
        if (include_persist_until_auth_types){
        	return structured_data_req;
        }
        StructuredData structured_data = new StructuredData();
		structured_data.fromMsgString(structured_data_req);
		// Only this branch produces a new string. Its content depends on how StructuredData
		// serializes with the flag false.
		if (structured_data.containsPersistUntilAuthorizedTypes()){
			return structured_data.toMsgString(include_persist_until_auth_types);
		}
		
		// Returns the original instance, not the parsed-and-rebuilt one.
		return structured_data_req;
    }

	/**
	 * Same rules as the request overload, applied to structured_data_rsp.
	 */
	public String getStructuredDataRsp(boolean include_persist_until_auth_types){
		if (structured_data_rsp == null){
			return null;
		}
		if (include_persist_until_auth_types){
			return structured_data_rsp;
		}
		StructuredData structured_data = new StructuredData();
		structured_data.fromMsgString(structured_data_rsp);
		if (structured_data.containsPersistUntilAuthorizedTypes()){
			return structured_data.toMsgString(include_persist_until_auth_types);
		}
		return structured_data_rsp;
    }

	public String getTerminalOwner() {
        return terminal_owner;
    }

    
	public String getTimeLocal() {
        return time_local;
    }

	/**
	 * Nothing in this class assigns this array after initialization, so it stays null unless set
	 * from elsewhere in the package.
	 */
	public byte[] getTimestamp() {
        return timestamp;
    }
    
	public String getToAccount() {
        return to_account;
    }

	/**
	 * The empty-string initializer is replaced on load by the column value, which may be null.
	 */
	public String getTotalsGroup() {
		return totals_group;
	}

    
	/**
	 * Null when the row held a masked track 1, since reconstituteTrack1 drops masked values.
	 */
	public String getTrack1() {
        return track1;
    }

    
	/**
	 * Holds the reconstituted string after loading. putTrack2(Track2) stores the handle's toString
	 * form here.
	 */
	public String getTrack2AsString() {
        return track2;
    }

	public boolean getTrack2AbsentWhenRemoved(){
		return track2_absent_when_removed;
	}
	
	public long getTranNr() {
        return tran_nr;
    }

	public long getTranNrNext() {
        return tran_nr_next;
    }
    
	public long getTranNrPrev() {
        return tran_nr_prev;
    }

	public String getTranType() {
        return tran_type;
    }
	

	/**
	 * Raw reference string from the extended data. getTranReference parses it.
	 */
	public String getTranReferenceAsString() {
		return tran_reference;
	}
	
	public String getUserReserved1() {
        return user_reserved_1;
    }
	
	public String get3dSecureResult() {
        return secure_3d_result;
    }
	
	public String getOriginatorAuthorizerSettlementDateReq() {
		return orig_auth_date_settle_req;
	}

	public String getOriginatorAuthorizerSettlementDateRsp() {
		return orig_auth_date_settle_rsp;
	}
	
	public String getIssuerNetworkId() {
		return issuer_network_id;
	}

	/**
	 * Returns ucaf_data_req. The setter is putUcafData, without the req suffix.
	 */
	public String getUcafData() {
		return ucaf_data_req;
	}

	public String getExtendedTranType() {
		return extended_tran_type;
	}

	public String getAcquirerNetworkId() {
		return acquirer_network_id;
	}

	public Timestamp getSourceNodeBatchSettlementDate() {
		return source_node_batch_settlement_date;
	}

	public Timestamp getSinkNodeBatchSettlementDate() {
		return sink_node_batch_settlement_date;
	}

	/**
	 * The actual network values are loaded from columns, while the max/min ones below come from
	 * the extended data.
	 */
	public String getNetworkIdActual() {
		return network_id_actual;
    }

    /**
     * Max/min network id, program id and fee getters return extended-data values. They are null or
     * 0.0 for rows without extended data.
     */
    public String getNetworkIdMax() {
        return network_id_max;
    }

    public String getNetworkIdMin() {
        return network_id_min;
    }

    public String getNetworkProgramIdActual() {
		return network_program_id_actual;
    }

    public String getNetworkProgramIdMax() {
    	return network_program_id_max;
    }

    public String getNetworkProgramIdMin() {
        return network_program_id_min;
    }

    public double getNetworkFeeActual() {
    	return network_fee_actual;
    }

    public double getNetworkFeeMax() {
    	return network_fee_max;
    }

    public double getNetworkFeeMin() {
    	return network_fee_min;
    }

    /**
     * Returns the enum mapped from the persisted short. It is NO_CONVERSION for instances not
     * loaded from a row.
     */
    public EConversionType getCreditDebitConversionType() {
    	return credit_debit_conversion;
    }

    public String getFromAccountTypeConverted() {
    	return from_account_type_converted;
    }

    public String getToAccountTypeConverted() {
    	return to_account_type_converted;
    }

    public String getCardHolderAuthMethodConverted() {
    	return card_holder_auth_method_converted;
    }

    public String getOriginalCardAcceptorNameLocation() {
    	return original_card_acceptor_name_location;
    }

    /**
     * True only when the loaded column was 1 or putSuspended set it.
     */
    public boolean getSuspended(){
    	return suspended;
    }
    
    public long getCustomerTranNr() {
    	return customer_tran_nr;
    }
    
    public long getExternalTranNrNext() {
    	return external_tran_nr_next;
    }

    /**
     * Loaded from its own column. It is the one field with a public put method.
     */
    public String getCorrelationId() {
        return correlation_id;
    }    

    /**
     * Copies the whole CLOB into one String by asking for length characters from position 1, since
     * CLOB positions are 1-based. A null CLOB gives null.
     */
    private String convertClobtoString(Clob clob) throws SQLException {
    	if(clob == null) {
    		return null;
    	}
        int len = (int)clob.length();
        return clob.getSubString(1, len);
    }
    
    /**
     * Turns SQL NULL into null by checking wasNull straight after the read, because getDouble
     * alone gives 0.0 for NULL. Nothing may be read between the two calls.
     */
    private Double getNullableDouble(ResultSet rs, int column_num) throws SQLException {
    	Double amount = rs.getDouble(column_num);
		if(rs.wasNull()) {
			amount = null;
		}
		return amount;
    }

	/**
	 * Builds the Track2 handle on first call and caches it. A parse failure is swallowed and the
	 * handle stays null, so a malformed string returns null on every call and is parsed again each
	 * time.
	 */
	public Track2 getTrack2() {
		if(track2_handle == null) {
			if(track2 == null) {
				return null;
			}
			try {
				track2_handle = new Track2(track2);
			} catch (XFieldUnableToConstruct ex) {
				// ignore
			}
		}
		return track2_handle;
	}

	/**
	 * Same lazy pattern as getTrack2. A failed parse yields null and is retried on the next call.
	 */
	public ServiceRestrictionCode getServiceRestrictionCode() {
		if(service_restriction_code_handle == null) {
			if(service_restriction_code == null) {
				return null;
			}
			try {
				service_restriction_code_handle = new ServiceRestrictionCode(service_restriction_code);
			} catch (XFieldUnableToConstruct ex) {
				// ignore
			}
		}
		return service_restriction_code_handle;
	}

	/**
	 * Needs all three of tran_type, from_account and to_account. If any is null, or ProcessingCode
	 * rejects them, the result is null rather than an exception.
	 */
	public ProcessingCode getProcessingCode() {
		// not cached: rebuilt from its three persisted fields on every call
		if (tran_type == null || from_account == null || to_account == null) {
			return null;
		} else {
			try {
				return new ProcessingCode(tran_type, from_account, to_account);
			} catch (XFieldUnableToConstruct ex) {
				return null;
			}

		}
	}
	
	/**
	 * Lazy parse with caching. A failed parse yields null and is retried on later calls.
	 */
	public PosDataCode getPosDataCode() {
		if(pos_data_code_handle == null){
			if(pos_data_code == null){
				return null;
			}
			try{
				pos_data_code_handle = new PosDataCode(pos_data_code);	
			} catch (XFieldUnableToConstruct ex) {
				// ignore
			}	
		}
		return pos_data_code_handle;
	}
	
	/**
	 * The ResultSet constructor never builds this handle, so the first call after loading always
	 * parses additional_pos_data_code. Failures give null.
	 */
	public AdditionalPosDataCode getAdditionalPosDataCode() {
		if(additional_pos_data_code_handle == null){
			if(additional_pos_data_code == null){
				return null;
			}
			try{
				additional_pos_data_code_handle = new AdditionalPosDataCode(additional_pos_data_code);
			} catch (XFieldUnableToConstruct ex){
				// ignore
			}
		}
		return additional_pos_data_code_handle;
	}
	
	/**
	 * TransactionReference is filled through fromMsgString after construction. If that throws
	 * XHashtableMessageDataInconsistent, the half-filled object is discarded, so callers get null
	 * and the next call parses again.
	 */
	public TransactionReference getTranReference(){
		if(tran_reference_handle == null){
			if(tran_reference == null){
				return null;
			}
			try{
				tran_reference_handle = new TransactionReference();
				tran_reference_handle.fromMsgString(tran_reference);
			} catch (XHashtableMessageDataInconsistent ex){
				tran_reference_handle = null;
			}
		}
		return tran_reference_handle;
	}

	/**
	 * Lazy parse with caching. isIccChipTransaction depends on this returning a non-null handle.
	 */
	public PosEntryMode getPosEntryMode() {
		if(pos_entry_mode_handle == null){
			if(pos_entry_mode == null){
				return null;
			}
			try{
				pos_entry_mode_handle = new PosEntryMode(pos_entry_mode);	
			} catch (XFieldUnableToConstruct ex) {
				// ignore
			}	
		}
		return pos_entry_mode_handle;

	}
	
	/**
	 * Lazy parse with caching. Failures give null and are retried.
	 */
	public PosGeographicData getPosGeographicData() {
		if(pos_geographic_data_handle == null){
			if(pos_geographic_data == null) {
				return null;
			}
			try{
				pos_geographic_data_handle = new PosGeographicData(pos_geographic_data);	
			} catch (XFieldUnableToConstruct ex) {
				// ignore
			}	
		}
		return pos_geographic_data_handle;
	}
		
	/**
	 * Parses an auth-profile string and splits it into auth_reason and auth_type through the typed
	 * overload. A null string changes nothing, so the earlier values remain. A malformed one
	 * throws from the AuthProfile constructor before either field changes.
	 */
	protected void putAuthProfile(String auth_profile) throws Exception{
		if (auth_profile != null) {
			AuthProfile profile = new AuthProfile(auth_profile);
			putAuthProfile(profile);
		}
	}
	
	/**
	 * Builds a new AuthProfile from auth_reason and auth_type on every call. If they cannot form
	 * one, null is returned in place of the exception.
	 */
	public AuthProfile getAuthProfile(){
		try {
			return new AuthProfile(auth_reason, auth_type);
		} catch (XFieldUnableToConstruct e) {
			return null;
		}		
	}

	/**
	 * Builds a new AccountTypeQualifiers from the two qualifier fields on every call. It returns
	 * null if construction fails.
	 */
	public AccountTypeQualifiers getAccountTypeQualifiers() {
		try {
			return new AccountTypeQualifiers(from_account_type_qualifier, 
											 to_account_type_qualifier);
		} catch (XFieldUnableToConstruct e) {
			return null;
		}		
	}
	
	/**
	 * Parses request ICC data only when asked. The cached object is reused only if icc_data_req is
	 * the very String instance last parsed, so putting a new String, even with equal text, causes
	 * a fresh parse on the next call.
	 */
	public IccData getIccDataReq() throws XBelvidor {
		if(icc_data_req == null) {
			// there is no data
			return null;
		} else if((cached_icc_data_req_object == null) || (cached_icc_data_req_string != this.icc_data_req)) {
			// there is data, but there are no cached records,
			// or the strings do not match, so create new object
			StructuredIccData struct_icc_data = new StructuredIccData();
			// The string is remembered only after parsing succeeds, so a parse that throws leaves
			// the earlier cache entry in place.
			struct_icc_data.fromMsgString(this.icc_data_req);
			cached_icc_data_req_object = struct_icc_data.getIccData();
			cached_icc_data_req_string = this.icc_data_req;
			return cached_icc_data_req_object;
		} else {
			// there is data, and the cache matches the current string, so return cache
			return cached_icc_data_req_object;
		}
	}
	
	/**
	 * Serializes icc_data_rsp through StructuredIccData and caches the text against that object
	 * instance. Putting another object forces a new serialization, but changes made inside the
	 * same IccData object are not noticed. Any failure is rethrown as XSoftwareFailure, which
	 * needs no throws clause, so it is unchecked.
	 */
	public String getIccDataRspAsString() {
		if(icc_data_rsp == null) {
			// there is no data
			return null;
			
		} else if((cached_icc_data_rsp_string == null) || (cached_icc_data_rsp_object != this.icc_data_rsp)) {
			// there is data, but the cache is missing or out of date, so recreate cache
			try {
				cached_icc_data_rsp_string = new StructuredIccData(icc_data_rsp).toMsgString();
				// The object is recorded only after serialization succeeds, so a failure never
				// pairs a string with the wrong object.
				cached_icc_data_rsp_object = icc_data_rsp;
			} catch (Exception ex) {
				throw new XSoftwareFailure("Error in TranProxyImpl.getIccDataRspAsString()", ex);
			}
		}
		// there is data and the cache is up to date, so return cache
		return cached_icc_data_rsp_string;
	}
	
	/**
	 * Splits a processing-code string into tran_type, from_account and to_account through the
	 * typed overload. Unlike the auth-profile and account-qualifier string overloads, null here
	 * clears all three fields. A malformed string throws before anything changes.
	 */
	protected void putProcessingCode(String processing_code) throws Exception{
		ProcessingCode code = null;
		if (processing_code != null) {
			code = new ProcessingCode(processing_code);
		}
		putProcessingCode(code);			
	}
	
	protected void putAbortReason(int abort_reason) {
        this.abort_reason = abort_reason;
    }

    
	protected void putAbortRspCode(String abort_rsp_code) {
        this.abort_rsp_code = abort_rsp_code;
    }

    
	protected void putAbortState(int abort_state) {
        this.abort_state = abort_state;
    }

    
	protected void putAbortTime(Timestamp abort_time) {
        this.abort_time = abort_time;
    }

    
	protected void putAccountId1(String account_id_1) {
        this.account_id_1 = account_id_1;
    }

    
	protected void putAccountId2(String account_id_2) {
        this.account_id_2 = account_id_2;
    }

    
	/**
	 * Stores only the typed handle and leaves the additional_pos_data_code string as it was.
	 */
	protected void putAdditionalPosDataCode(AdditionalPosDataCode additional_pos_data_code) {
		additional_pos_data_code_handle = additional_pos_data_code;
    }

    
	/**
	 * Sets the string and rebuilds the handle together. A value that cannot be parsed still sets
	 * the string and leaves the handle null, so the getter parses it again later.
	 */
	protected void putAdditionalPosDataCode(String additional_pos_data_code) {
        this.additional_pos_data_code = additional_pos_data_code;
        try{
        	if (additional_pos_data_code == null){
        		additional_pos_data_code_handle = null;
        	}
        	else{
        		additional_pos_data_code_handle = new AdditionalPosDataCode(additional_pos_data_code);
        	}
        }catch (XFieldUnableToConstruct ex){
        	additional_pos_data_code_handle = null;
        }
    }

    
	protected void putAdditionalRspData(String additional_rsp_data) {
        this.additional_rsp_data = additional_rsp_data;
    }
    
    
	protected void putAddressVerificationData(String address_verification_data) {
        this.address_verification_data = address_verification_data;
    }

    
	protected void putAddressVerificationResult(String address_verification_result) {
        this.address_verification_result = address_verification_result;
    }


	/**
	 * The primitive argument is boxed into the Double field.
	 */
	protected void putAmountAvailable(double amount_available) {
        this.amount_available = amount_available;
    }
    
    
	protected void putAmountCashApproved(double amount_cash_approved) {
        this.amount_cash_approved = amount_cash_approved;
    }
    
    
	protected void putAmountCashFinal(double amount_cash_final) {
        this.amount_cash_final = amount_cash_final;
    }
    
    
	protected void putAmountCashRequested(double amount_cash_requested) {
        this.amount_cash_requested = amount_cash_requested;
    }
    
    
	protected void putAmountTranApproved(double amount_tran_approved) {
        this.amount_tran_approved = amount_tran_approved;
    }
    
    
	protected void putAmountTranFinal(double amount_tran_final) {
        this.amount_tran_final = amount_tran_final;
    }
    

	protected void putAmountTranImpact(double amount_tran_impact) {
		this.amount_tran_impact = amount_tran_impact;
	}
	
	protected void putAmountTranPreAuthorization(double amount_tran_pre_auth) {
	    this.amount_tran_pre_auth = amount_tran_pre_auth;
	}
	
	protected void putAmountTranRequested(double amount_tran_requested) {
        this.amount_tran_requested = amount_tran_requested;
    }
    

	protected void putAuthIdRsp(String auth_id_rsp) {
        this.auth_id_rsp = auth_id_rsp;
    }

    
	protected void putAuthIdRspLength(String auth_id_rsp_length) {
        this.auth_id_rsp_length = auth_id_rsp_length;
    }
    
    
	protected void putAuthLifeCycle(String auth_life_cycle) {
        this.auth_life_cycle = auth_life_cycle;
    }

    
	protected void putAuthReason(String auth_reason) {
        this.auth_reason = auth_reason;
    }
    
    
	protected void putAuthType(String auth_type) {
        this.auth_type = auth_type;
    }

    
	protected void putAuthorizingInst(String authorizing_inst) {
        this.authorizing_inst = authorizing_inst;
    }
    

	/**
	 * Copies reason and type out of the given profile into the two string fields that
	 * getAuthProfile recombines. The profile must not be null.
	 */
	protected void putAuthProfile(AuthProfile auth_profile){
		auth_reason = auth_profile.getReason();
		auth_type = auth_profile.getType();
	}
	
	/**
	 * A null string leaves both qualifier fields as they were. Otherwise the parsed qualifiers go
	 * through the overload below, and a malformed string throws before any field changes.
	 */
	protected void putAccountTypeQualifiers(String account_type_qualifiers)throws Exception {
		if (account_type_qualifiers != null) {
			AccountTypeQualifiers qualifiers = new AccountTypeQualifiers(
													account_type_qualifiers);
			putAccountTypeQualifiers(qualifiers);
		}
	}	

	/**
	 * Sets both qualifier fields from the given object, which must not be null.
	 */
	protected void putAccountTypeQualifiers(AccountTypeQualifiers 
												account_type_qualifiers){
		to_account_type_qualifier = account_type_qualifiers.getToAccountQualifier();
		from_account_type_qualifier = account_type_qualifiers.getFromAccountQualifier();
	}
	
	protected void putBankDetails(String bank_details) {
        this.bank_details = bank_details;
    }

    
	protected void putCardAcceptorIdCode(String card_acceptor_id_code) {
        this.card_acceptor_id_code = card_acceptor_id_code;
    }
    
    
	protected void putCardAcceptorNameLocation(String card_acceptor_name_loc) {
        this.card_acceptor_name_loc = card_acceptor_name_loc;
    }

    
	protected void putCardAcceptorTermId(String card_acceptor_term_id) {
        this.card_acceptor_term_id = card_acceptor_term_id;
    }
    
	protected void putCardProduct(String card_product) {
		this.card_product = card_product;
	}
	
	protected void putCardSeqNr(String card_seq_nr) {
        this.card_seq_nr = card_seq_nr;
    }
    

	protected void putCardVerificationResult(String card_verification_result) {
        this.card_verification_result = card_verification_result;
    }
    
    
	protected void putCheckData(String check_data) {
        this.check_data = check_data;
    }
    
    

	/**
	 * Deprecated setter for control_node. It does not touch notification_trans.
	 */
	@Deprecated
	protected void putControlNodeName(String control_node) {
        this.control_node = control_node;    
    }
    
    
	/**
	 * Stores the given list itself, not a copy.
	 */
	protected void putNotificationTrans(ArrayList<NotificationTran> notification_trans) {
        this.notification_trans = notification_trans;    
    }
    

    
	protected void putCurrencyCodeTran(String currency_code_tran) {
        this.currency_code_tran = currency_code_tran;
    }

    
	protected void putCustomerId(String customer_id) {
        this.customer_id = customer_id;
    }

	protected void putCVVAuthAvailability(ECVVAuthAvailability cvv_available) {
		this.cvv_auth_availability = cvv_available;
	}

	protected void putCVV2AuthAvailability(ECVVAuthAvailability cvv2_available) {
		this.cvv2_auth_availability = cvv2_available;
	}

	protected void putDateLocal(String date_local) {
        this.date_local = date_local;
    }
    
    
	/**
	 * Stores the text as given. getDCCStatusCode parses whichever form was stored.
	 */
	protected void putDCCStatusCode(String dcc_status_code) {
		this.dcc_status_code = dcc_status_code;
    }

	/**
	 * Stores the toString form of the object, so only the text survives. Null clears the code.
	 */
	protected void putDCCStatusCode(DCCStatusCode dcc_status_code) {
		if(dcc_status_code == null) {
			this.dcc_status_code = null;
		} else {
			this.dcc_status_code = dcc_status_code.toString();
		}
    }

	protected void putDraftCapture(int draft_capture) {
        this.draft_capture = draft_capture;
    }

    
	protected void putExpiryDate(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    
	protected void putExtendedCardAcceptorId(String extended_card_acceptor_id) {
        this.extended_card_acceptor_id = extended_card_acceptor_id;
    }
    
    
	protected void putExtendedCardAcceptorTermId(String extended_card_acceptor_term_id) {
        this.extended_card_acceptor_term_id = extended_card_acceptor_term_id;
    }

    
	protected void putExtendedPaymentCode(String extended_payment_code) {
        this.extended_payment_code = extended_payment_code;
    }

    
	protected void putExtendedResponseCodeReqRsp(String extended_response_code){
        this.extended_response_code_req_rsp = extended_response_code;
    }
    
    
	protected void putExtendedResponseCodeRev(String extended_response_code){
        this.extended_response_code_rev = extended_response_code;
    }
    
    
	protected void putExtendedResponseCodeAbort(String extended_response_code){
        this.extended_response_code_abort = extended_response_code;
    }

	protected void putExternalProcessingInfo(ExternalProcessingInfo external_processing_info) {
		this.external_processing_info = external_processing_info;
	}
	
	/**
	 * Writes fee_tran_net, which getFeeTran returns.
	 */
	protected void putFeeTran(double fee_tran) {
        this.fee_tran_net = fee_tran;
    }
    
    
	protected void putFeeTranOriginal(double fee_tran_original) {
        this.fee_tran_original = fee_tran_original;
    }

	protected void putFeeTranPreAuthorization(double fee_tran_pre_auth) {
	    this.fee_tran_pre_auth = fee_tran_pre_auth;
	}

    
	protected void putFeeTranProc(double fee_tran_proc) {
        this.fee_tran_proc = fee_tran_proc;
    }

    
	protected void putFileUpdateCode(String file_update_code) {
        this.file_update_code = file_update_code;
    }

    
	protected void putFileUpdateName(String file_update_name) {
        this.file_update_name = file_update_name;
    }
    
    
	protected void putFromAccount(String from_account) {
        this.from_account = from_account;
    }

    
	protected void putGmtDateTime(String gmt_date_time) {
        this.gmt_date_time = gmt_date_time;
    }

    
	/**
	 * A String instance different from the current one makes the next getIccDataReq call parse
	 * again, because the cache compares by reference.
	 */
	protected void putIccDataReq(String icc_data_req) {
        this.icc_data_req = icc_data_req;
    }
   
   
	/**
	 * Serializes the object to its message string right away, since the request side is always
	 * held as a string. A serialization failure leaves icc_data_req as it was.
	 */
	protected void putIccDataReq(IccData icc_data_req) throws Exception {
		StructuredIccData struct_icc_data = new StructuredIccData(icc_data_req);
		this.icc_data_req = struct_icc_data.toMsgString();
    }
   
   
	/**
	 * Parses the text right away into an IccData object, since the response side is always held as
	 * an object. A failure thrown during parsing leaves icc_data_rsp as it was.
	 */
	protected void putIccDataRsp(String icc_data_rsp) throws XFieldUnableToConstruct {
	    StructuredIccData struct_icc_data = new StructuredIccData();
	    struct_icc_data.fromMsgString(icc_data_rsp);
		this.icc_data_rsp = struct_icc_data.getIccData();
    }
   
	/**
	 * Stores the reference as given. A different instance makes the next getIccDataRspAsString
	 * call serialize afresh.
	 */
	protected void putIccDataRsp(IccData icc_data_rsp) throws Exception {
		this.icc_data_rsp = icc_data_rsp;
    }

    
	/**
	 * The in_ and out_ timestamp setters each write one field and nothing else.
	 */
	protected void putInActivAdvRspTimeStamp(Timestamp in_activ_adv_rsp) {
        this.in_activ_adv_rsp = in_activ_adv_rsp;
    }

    
	protected void putInActivAdvTimeStamp(Timestamp in_activ_adv) {
        this.in_activ_adv = in_activ_adv;
    }

    
	protected void putInAdvRspTimeStamp(Timestamp in_adv_rsp) {
        this.in_adv_rsp = in_adv_rsp;
    }

    
	protected void putInAdvTimeStamp(Timestamp in_adv) {
        this.in_adv = in_adv;
    }
    
    
	protected void putInCmpRspTimeStamp(Timestamp in_cmp_rsp) {
        this.in_cmp_rsp = in_cmp_rsp;
    }
    
    
	protected void putInCmpTimeStamp(Timestamp in_cmp) {
        this.in_cmp = in_cmp;
    }

    
	protected void putInNotifyAdvRspTimeStamp(Timestamp in_notify_adv_rsp) {
        this.in_notify_adv_rsp = in_notify_adv_rsp;
    }

    
	protected void putInReconAdvRspTimeStamp(Timestamp in_recon_adv_rsp) {
        this.in_recon_adv_rsp = in_recon_adv_rsp;
    }

    
	protected void putInReconAdvTimeStamp(Timestamp in_recon_adv) {
        this.in_recon_adv = in_recon_adv;    
    }

    
	protected void putInReqRspTimeStamp(Timestamp in_req_rsp) {
        this.in_req_rsp = in_req_rsp;
    }

    
	protected void putInReqTimestamp(Timestamp in_req) {
        this.in_req = in_req;
    }
    
    
	protected void putInRevRspTimeStamp(Timestamp in_rev_rsp) {
        this.in_rev_rsp = in_rev_rsp;
    }
    
    
	protected void putInRevTimeStamp(Timestamp in_rev) {
        this.in_rev = in_rev;
    }

    
	/**
	 * The primitive argument is boxed into the Double field.
	 */
	protected void putLedgerBalance(double ledger_balance) {
        this.ledger_balance = ledger_balance;
    }

    
	protected void putMerchantType(String merchant_type) {
        this.merchant_type = merchant_type;
    }
    
    
	protected void putMsgClass(int msg_class) {
        this.msg_class = msg_class;
    }
    
    
	protected void putMsgReasonCodeAdv(String msg_reason_code_adv) {
        this.msg_reason_code_adv = msg_reason_code_adv;
    }

    
	protected void putMsgReasonCodeReqIn(String msg_reason_code_req_in) {
        this.msg_reason_code_req_in = msg_reason_code_req_in;    
    }

    
	protected void putMsgReasonCodeReqOut(String msg_reason_code_req_out) {
        this.msg_reason_code_req_out = msg_reason_code_req_out;    
    }

    
	protected void putMsgReasonCodeRev(String msg_reason_code_rev) {
        this.msg_reason_code_rev = msg_reason_code_rev;    
    }

    
	protected void putMsgType(int msg_type) {
        this.msg_type = msg_type;
    }

    
	/**
	 * Writes source_node_original_node.
	 */
	protected void putOriginalNode(String source_node_original_node) {
        this.source_node_original_node = source_node_original_node;
    }
    
    
	protected void putOutActivAdvRspTimestamp(Timestamp out_activ_adv_rsp) {
        this.out_activ_adv_rsp = out_activ_adv_rsp;
    }
    
    
	protected void putOutActivAdvTimestamp(Timestamp out_activ_adv) {
        this.out_activ_adv = out_activ_adv;
    }
    
    
	protected void putOutAdvRspTimestamp(Timestamp out_adv_rsp) {
        this.out_adv_rsp = out_adv_rsp;
    }
    
    
	protected void putOutAdvTimestamp(Timestamp out_adv) {
        this.out_adv = out_adv;
    }

    
	protected void putOutCmpRspTimestamp(Timestamp out_cmp_rsp) {
        this.out_cmp_rsp = out_cmp_rsp;
    }

    
	protected void putOutCmpTimestamp(Timestamp out_cmp) {
        this.out_cmp = out_cmp;
    }

    
	protected void putOutNotifyAdvTimestamp(Timestamp out_notify_adv) {
        this.out_notify_adv = out_notify_adv;
    }

    
	protected void putOutReconAdvRspTimestamp(Timestamp out_recon_adv_rsp) {
        this.out_recon_adv_rsp = out_recon_adv_rsp;
    }

    
	protected void putOutReconAdvTimestamp(Timestamp out_recon_adv) {
        this.out_recon_adv = out_recon_adv;
    }
    
    
	protected void putOutReqRspTimestamp(Timestamp out_req_rsp) {
        this.out_req_rsp = out_req_rsp;
    }

    
	protected void putOutReqTimestamp(Timestamp out_req) {
        this.out_req = out_req;
    }

    
	protected void putOutRevRspTimestamp(Timestamp out_rev_rsp) {
        this.out_rev_rsp = out_rev_rsp;
    }
    
    
	protected void putOutRevTimestamp(Timestamp out_rev) {
        this.out_rev = out_rev;
    }

    
    
	/**
	 * Sets only the clear pan. pan_encrypted and the stored track 2 are left as they were.
	 */
	protected void putPan(String pan) {
        this.pan = pan;
    }
	
    
	protected void putPanEncrypted(String pan_encrypted) {
        this.pan_encrypted = pan_encrypted;
    }
    
	protected void putPanReference(String pan_reference) {
        this.pan_reference = pan_reference;
    }

	protected void putPayee(String payee) {
        this.payee = payee;
    }
    
    
	protected void putPayeeNameAndAddress(String payee_name_and_address) {
        this.payee_name_and_address = payee_name_and_address;
    }
    
    
	protected void putPayerAccount(String payer_account) {
        this.payer_account = payer_account;    
    }
    
    
	protected void putPosConditionCode(String pos_condition_code) {
        this.pos_condition_code = pos_condition_code;
    }

    
	protected void putPosData(String pos_data) {
        this.pos_data = pos_data;
    }
    
    


	/**
	 * Stores only the typed handle and leaves the pos_data_code string as it was.
	 */
	protected void putPosDataCode(PosDataCode pos_data_code) {
		pos_data_code_handle = pos_data_code;
    }
    
    
	/**
	 * Sets the string and rebuilds the handle. A parse failure is swallowed and does not undo the
	 * string update.
	 */
	protected void putPosDataCode(String pos_data_code) {
		this.pos_data_code = pos_data_code;
		try {
			if (pos_data_code == null)
				pos_data_code_handle = null;
			else 
				pos_data_code_handle = new PosDataCode(pos_data_code);
		} catch (XFieldUnableToConstruct ex) {
			// ignore
		}
    }
    

    
	/**
	 * Stores only the typed handle and leaves the pos_entry_mode string as it was.
	 */
	protected void putPosEntryMode(PosEntryMode pos_entry_mode) {
		pos_entry_mode_handle = pos_entry_mode;
    }
    
    
	/**
	 * Sets only the string field.
	 */
	protected void putPosEntryMode(String pos_entry_mode) {
		this.pos_entry_mode = pos_entry_mode;
    }
    
    
	protected void putPosGeographicData(PosGeographicData pos_geographic_data) {
		pos_geographic_data_handle = pos_geographic_data;
    }
    
    
	/**
	 * Sets only the string field.
	 */
	protected void putPosGeographicData(String pos_geographic_data) {
		this.pos_geographic_data = pos_geographic_data;
    }
    

    
	protected void putPosPinCaptureCode(String pos_pin_capture_code) {
        this.pos_pin_capture_code = pos_pin_capture_code;
    }
    
    
	/**
	 * Null clears all three parts. Otherwise each part is copied from the ProcessingCode, which
	 * getProcessingCode later rebuilds from the same three fields.
	 */
	protected void putProcessingCode(ProcessingCode processing_code) {
		if (processing_code == null) {
			tran_type = null;
			from_account = null;
			to_account = null;
		} else {
			tran_type = processing_code.getTranType();
			from_account = processing_code.getFromAccount();
			to_account = processing_code.getToAccount();
		}
    }
    
    
	protected void putReceivingInst(String receiving_inst) {
        this.receiving_inst = receiving_inst;    
    }
    
    
	protected void putRecordId(String record_id) {
        this.record_id = record_id;
    }
    
    
	protected void putResubmitAdvOriginalTranNr(String resubmit_adv_original_tran_nr) {
        this.resubmit_adv_original_tran_nr = resubmit_adv_original_tran_nr;
    }

    
	protected void putRetrievalRefNr(String ret_ref_no) {
        this.ret_ref_no = ret_ref_no;
    }

    
	protected void putRspCodeCmp(String rsp_code_cmp) {
        this.rsp_code_cmp = rsp_code_cmp;
    }

    
	protected void putRspCodeReqRsp(String rsp_code_req_rsp) {
        this.rsp_code_req_rsp = rsp_code_req_rsp;
    }

    
	protected void putRspCodeRev(String rsp_code_rev) {
        this.rsp_code_rev = rsp_code_rev;
    }
    
    
	/**
	 * Stores only the typed handle and leaves the service_restriction_code string as it was.
	 */
	protected void putServiceRestrictionCode(ServiceRestrictionCode service_restriction_code) {
		this.service_restriction_code_handle = service_restriction_code;
    }
    
    
	/**
	 * Sets only the string field. A track 2 already rebuilt during loading is not rebuilt with the
	 * new code.
	 */
	protected void putServiceRestrictionCode(String service_restriction_code) {
		this.service_restriction_code = service_restriction_code;
    }
    
    
	protected void putServiceStationData(String service_station_data) {
        this.service_station_data = service_station_data;    
    }
    
    

	protected void putSinkNodeAcquiringInst(String sink_node_acquiring_inst) {
        this.sink_node_acquiring_inst = sink_node_acquiring_inst;
    }
    
    
	protected void putSinkNodeAdvSysTrace(String sink_node_adv_sys_trace) {
        this.sink_node_adv_sys_trace = sink_node_adv_sys_trace;    
    }

    
	protected void putSinkNodeAmountApproved(double sink_node_amount_approved) {
        this.sink_node_amount_approved = sink_node_amount_approved;
    }

    
	protected void putSinkNodeAmountFinal(double sink_node_amount_final) {
        this.sink_node_amount_final = sink_node_amount_final;    
    }

	protected void putSinkNodeAmountImpact(double sink_node_amount_impact) {
		this.sink_node_amount_impact = sink_node_amount_impact;
	}
	
    
	protected void putSinkNodeAmountTranPreAuthorization(double sink_node_amount_tran_pre_auth) {
        this.sink_node_amount_tran_pre_auth = sink_node_amount_tran_pre_auth;    
    }

	protected void putSinkNodeAmountRequested(double sink_node_amount_requested) {
        this.sink_node_amount_requested = sink_node_amount_requested;
    }

    
	protected void putSinkNodeBatch(int sink_node_batch) {
        this.sink_node_batch = sink_node_batch;
    }
    
    
	protected void putSinkNodeBatchException(boolean sink_node_batch_exception) {
        this.sink_node_batch_exception = sink_node_batch_exception;
    }

    
	protected void putSinkNodeCashApproved(double sink_node_cash_approved) {
        this.sink_node_cash_approved = sink_node_cash_approved;
    }
    
    
	protected void putSinkNodeCashFinal(double sink_node_cash_final) {
        this.sink_node_cash_final = sink_node_cash_final;
    }

    
	protected void putSinkNodeCashRequested(double sink_node_cash_requested) {
        this.sink_node_cash_requested = sink_node_cash_requested;
    }

    
	protected void putSinkNodeConversionRate(String sink_node_conversion_rate) {
        this.sink_node_conversion_rate = sink_node_conversion_rate;
    }

    
	protected void putSinkNodeCurrencyCode(String sink_node_currency_code) {
        this.sink_node_currency_code = sink_node_currency_code;
    }

	protected void putSinkNodeDateConversion(String sink_node_date_conversion) {
        this.sink_node_date_conversion = sink_node_date_conversion;
    }

    
	protected void putSinkNodeDateSettlement(String sink_node_date_settlement) {
        this.sink_node_date_settlement = sink_node_date_settlement;
    }
    
    
	protected void putSinkNodeEchoData(String sink_node_echo_data) {
        this.sink_node_echo_data = sink_node_echo_data;
    }

    
	/**
	 * Writes sink_node_fee_net.
	 */
	protected void putSinkNodeFee(double sink_node_fee) {
        this.sink_node_fee_net = sink_node_fee;
    }

    
	protected void putSinkNodeFeeOriginal(double sink_node_fee_original) {
        this.sink_node_fee_original = sink_node_fee_original;
    }
    
    
	protected void putSinkNodeFeeProc(double sink_node_fee_proc) {
        this.sink_node_fee_proc = sink_node_fee_proc;
    }

	protected void putSinkNodeFeeTranPreAuthorization(double sink_node_fee_tran_pre_auth) {
	    this.sink_node_fee_tran_pre_auth = sink_node_fee_tran_pre_auth;    
	}

    
	protected void putSinkNodeForwardingInst(String sink_node_forwarding_inst) {
        this.sink_node_forwarding_inst = sink_node_forwarding_inst;
    }
    
    
	protected void putSinkNodeName(String sink_node) {
        this.sink_node = sink_node;
    }

    
	protected void putSinkNodeOriginalData(String sink_node_original_data) {
        this.sink_node_original_data = sink_node_original_data;    
    }
    
    
	protected void putSinkNodeReconciliationEntity(int sink_node_settlement_entity) {
        this.sink_node_settlement_entity = sink_node_settlement_entity;    
    }
    
    
	protected void putSinkNodeReqSysTrace(String sink_node_req_sys_trace) {
        this.sink_node_req_sys_trace = sink_node_req_sys_trace;
    }
    
    
	protected void putSinkNodeRetentionData(String sink_node_retention_data) {
        this.sink_node_retention_data = sink_node_retention_data;    
    }

    
	protected void putSinkNodeRevSysTrace(String sink_node_rev_sys_trace) {
        this.sink_node_rev_sys_trace = sink_node_rev_sys_trace;    
    }
    
    
	/**
	 * Writes the field sink_node_card_acceptor_id.
	 */
	protected void putSinkNodeCardAcceptorIdCode(String sink_node_caid) {
		this.sink_node_card_acceptor_id = sink_node_caid;
    }
    
    
	protected void putSinkNodeCardAcceptorTermId(String sink_node_card_acceptor_term_id) {
        this.sink_node_card_acceptor_term_id = sink_node_card_acceptor_term_id;
    }
    
	protected void putSinkNodeMappedSdTags(HashtableMessage sink_node_mapped_sd_tags) {
		this.sink_node_mapped_sd_tags = sink_node_mapped_sd_tags;
	}
	
	/**
	 * Writes the unprefixed acquiring_inst field, which getSourceNodeAcquiringInst returns.
	 */
	protected void putSourceNodeAcquiringInst(String acquiring_inst) {
        this.acquiring_inst = acquiring_inst;
    }
    
    
	protected void putSourceNodeAdditionalData(String source_node_additional_data) {
        this.source_node_additional_data = source_node_additional_data;
    }

    
	protected void putSourceNodeAmountApproved(double source_node_amount_approved) {
        this.source_node_amount_approved = source_node_amount_approved;
    }
    
    
	protected void putSourceNodeAmountFinal(double source_node_amount_final) {
        this.source_node_amount_final = source_node_amount_final;
    }

	protected void putSourceNodeAmountImpact(double source_node_amount_impact) {
		this.source_node_amount_impact = source_node_amount_impact;
	}
	
    
	protected void putSourceNodeAmountRequested(double source_node_amount_requested) {
        this.source_node_amount_requested = source_node_amount_requested;
    }

    
	protected void putSourceNodeBatch(int source_node_batch) {
        this.source_node_batch = source_node_batch;    
    }
    
    
	protected void putSourceNodeBatchException(boolean source_node_batch_exception) {
        this.source_node_batch_exception = source_node_batch_exception;
    }

    
	protected void putSourceNodeCashApproved(double source_node_cash_approved ) {
        this.source_node_cash_approved = source_node_cash_approved;
    }

    
	protected void putSourceNodeCashFinal(double source_node_cash_final ) {
        this.source_node_cash_final = source_node_cash_final;
    }

    
	protected void putSourceNodeCashRequested(double source_node_cash_requested ) {
        this.source_node_cash_requested = source_node_cash_requested;
    }

    
	protected void putSourceNodeConversionRate(String source_node_conversion_rate) {
        this.source_node_conversion_rate = source_node_conversion_rate;
    }

    
	protected void putSourceNodeCurrencyCode(String source_node_currency_code) {
        this.source_node_currency_code = source_node_currency_code;
    }

	protected void putSourceNodeDateConversion(String source_node_date_conversion) {
        this.source_node_date_conversion = source_node_date_conversion;
    }

    
	protected void putSourceNodeDateSettlement(String source_node_date_settlement) {
        this.source_node_date_settlement = source_node_date_settlement;
    }
    
    
	protected void putSourceNodeEchoData(String source_node_echo_data) {
        this.source_node_echo_data = source_node_echo_data;
    }

    
	/**
	 * Writes source_node_fee_net.
	 */
	protected void putSourceNodeFee(double source_node_fee) {
        this.source_node_fee_net = source_node_fee;
    }

	protected void putSourceNodeFeeOriginal(double source_node_fee_original) {
        this.source_node_fee_original = source_node_fee_original;
    }
	
    
	protected void putSourceNodeFeeProc(double source_node_fee_proc) {
        this.source_node_fee_proc = source_node_fee_proc;
    }

    
	/**
	 * Writes the unprefixed forwarding_inst field.
	 */
	protected void putSourceNodeForwardingInst(String forwarding_inst) {
        this.forwarding_inst = forwarding_inst;
    }

    
	protected void putSourceNodeKey(String source_node_key) {
        this.source_node_key = source_node_key;    
    }
    
    
	protected void putSourceNodeName(String source_node) {
        this.source_node = source_node;
    }

    
	protected void putSourceNodeOriginalData(String source_node_original_data) {
        this.source_node_original_data = source_node_original_data;
    }

    
	protected void putSourceNodeOriginalKey(String source_node_original_key) {
        this.source_node_original_key = source_node_original_key;    
    }
    
    
	protected void putSourceNodeReconciliationEntity(int source_node_settlement_entity) {
        this.source_node_settlement_entity = source_node_settlement_entity;
    }

    
	protected void putSourceNodeRetentionData(String source_node_retention_data) {
        this.source_node_retention_data = source_node_retention_data;    
    }
    
    
	protected void putSourceNodeSysTrace(String source_node_sys_trace) {
        this.source_node_sys_trace = source_node_sys_trace;    
    }

    
	protected void putSponsorBank(String sponsor_bank) {
        this.sponsor_bank = sponsor_bank;    
    }

    
	protected void putStandIn(int stand_in) {
        this.stand_in = stand_in;
    }
    
    
	protected void putState(int state) {
        this.state = state;
    }
    
    
	protected void putStructuredDataReq(String structured_data_req) {
        this.structured_data_req = structured_data_req;
    }
    
    
	protected void putStructuredDataRsp(String structured_data_rsp) {
        this.structured_data_rsp = structured_data_rsp;
    }
    
    

    
	protected void putTerminalOwner(String terminal_owner) {
        this.terminal_owner = terminal_owner;
    }
    
    
	protected void putTimeLocal(String time_local) {
        this.time_local = time_local;
    }

    
    
	protected void putToAccount(String to_account) {
        this.to_account = to_account;
    }
    
    
	protected void putTotalsGroup(String totals_group) {
        this.totals_group = totals_group;
    }
    
    
	protected void putTrack1(String track1) {
        this.track1 = track1;
    }

    
	/**
	 * Keeps the handle and the string together: the string is the handle's toString, and null
	 * clears both.
	 */
	protected void putTrack2(Track2 track2) {
		this.track2_handle = track2;
		if (track2 == null)
			this.track2 = null;
		else
			this.track2 = track2.toString();
    }

	protected void putTrack2AbsentWhenRemoved(boolean track2_absent_when_removed) {
		this.track2_absent_when_removed = track2_absent_when_removed;
	}
	
    
	/**
	 * Sets the string and parses the handle again. Parse failures are swallowed without undoing
	 * the string update.
	 */
	protected void putTrack2(String track2) {
        this.track2 = track2;
		try {
			if (track2 == null)
				track2_handle = null;
			else
				track2_handle = new Track2(track2);
		} catch (XFieldUnableToConstruct ex) {
			// ignore
		}
	}
    
    
	protected void putTranNr(long tran_nr) {
        this.tran_nr = tran_nr;
    }

    
	protected void putTranNrNext(long tran_nr_next) {
        this.tran_nr_next = tran_nr_next;
    }

    
	protected void putTranNrPrev(long tran_nr_prev) {
        this.tran_nr_prev = tran_nr_prev;
    }
    
    
	protected void putTranType(String tran_type) {
        this.tran_type = tran_type;
    }
    
	protected void putUserReserved1(String user_reserved_1) {
        this.user_reserved_1 = user_reserved_1;
    }

	protected void put3dSecureResult(String secure_3d_result) {
        this.secure_3d_result = secure_3d_result;
    }
	
	protected void putOriginatorAuthorizerSettlementDateReq(String orig_auth_date_settle_req) {
		this.orig_auth_date_settle_req = orig_auth_date_settle_req;
	}

	protected void putOriginatorAuthorizerSettlementDateRsp(String orig_auth_date_settle_rsp) {
        this.orig_auth_date_settle_rsp = orig_auth_date_settle_rsp;
    }
	
	protected void putIssuerNetworkId(String issuer_network_id) {
		this.issuer_network_id = issuer_network_id;
	}

	/**
	 * Writes ucaf_data_req.
	 */
	protected void putUcafData(String ucaf_data) {
		this.ucaf_data_req = ucaf_data;
	}

	protected void putExtendedTranType(String extended_tran_type) {
		this.extended_tran_type = extended_tran_type;
	}

	protected void putAcquirerNetworkId(String acquirer_network_id) {
		this.acquirer_network_id = acquirer_network_id;
	}

	protected void putSourceNodeBatchSettlementDate(Timestamp source_node_batch_settlement_date) {
        this.source_node_batch_settlement_date = source_node_batch_settlement_date;
    }

    protected void putSinkNodeBatchSettlementDate(Timestamp sink_node_batch_settlement_date) {
        this.sink_node_batch_settlement_date = sink_node_batch_settlement_date;
    }

    protected void putConceptualTimeoutReversalIndicated(boolean conceptual_timeout_rev_indicated) {
        this.conceptual_timeout_rev_indicated = conceptual_timeout_rev_indicated;
	}
	
    protected void putRevQueuedForConceptualTimeout(boolean rev_queued_for_conceptual_timeout) {
        this.rev_queued_for_conceptual_timeout = rev_queued_for_conceptual_timeout;
    }
	
	protected void putNetworkIdActual(String network_id) {
        this.network_id_actual = network_id;
    }

    protected void putNetworkIdMax(String network_id) {
        this.network_id_max = network_id;
    }

    protected void putNetworkIdMin(String network_id) {
        this.network_id_min = network_id;
    }

    protected void putNetworkProgramIdActual(String network_program_id) {
        this.network_program_id_actual = network_program_id;
    }

    protected void putNetworkProgramIdMax(String network_program_id) {
        this.network_program_id_max = network_program_id;
    }

    protected void putNetworkProgramIdMin(String network_program_id) {
        this.network_program_id_min = network_program_id;
    }

    protected void putNetworkFeeActual(double network_fee) {
        this.network_fee_actual = network_fee;
    }

    protected void putNetworkFeeMax(double network_fee) {
        this.network_fee_max = network_fee;
    }

    protected void putNetworkFeeMin(double network_fee) {
        this.network_fee_min = network_fee;
    }

    protected void putCreditDebitConversionType(EConversionType conversionType) {
        this.credit_debit_conversion = conversionType;
    }

    protected void putFromAccountTypeConverted(String account_type_converted) {
        this.from_account_type_converted = account_type_converted;
    }

    protected void putToAccountTypeConverted(String account_type_converted) {
        this.to_account_type_converted = account_type_converted;
    }

    protected void putCardHolderAuthMethodConverted(String card_holder_auth_method_converted) {
        this.card_holder_auth_method_converted = card_holder_auth_method_converted;
    }

    protected void putOriginalCardAcceptorNameLocation(String original_card_acceptor_name_location) {
        this.original_card_acceptor_name_location = original_card_acceptor_name_location;
    }
    
    protected void putSuspended(boolean suspended) {
    	this.suspended = suspended;
    }
    
    protected void putCustomerTranNr(long customer_tran_nr) {
    	this.customer_tran_nr = customer_tran_nr;
    }
    
    protected void putExternalTranNrNext(long external_tran_nr_next) {
    	this.external_tran_nr_next = external_tran_nr_next;
    }

    /**
     * The only public put method here; every other setter is protected.
     */
    public void putCorrelationId(String correlation_id) {
        this.correlation_id = correlation_id;
    }
    
    /**
     * Lazily creates the shared SecurityManager the first time a pan must be decrypted and none
     * was supplied. Being static synchronized, it holds the class lock, so concurrent first
     * callers build only one. A construction failure is wrapped in XSoftwareFailure and the field
     * stays null, so the next call tries again.
     */
    private static synchronized SecurityManager getSecurityManager() {
    	if(security_manager == null) {
            try {
                security_manager = new SecurityManager();
            } catch(Exception ex) {
            	throw new XSoftwareFailure("Could not connect to security manager.", ex);
            }
    	}
	   	return security_manager;
    }
    
    /**
     * Replaces the shared manager under the same class lock as the getter. A null argument makes
     * the next decryption create a new one.
     */
    private static synchronized void setSecurityManager(SecurityManager security_manager) { 
    	TranProxyImpl.security_manager = security_manager;
    }
    
    /**
     * True only when the POS entry mode parses, its pan entry mode is "05", "07" or "95" (the
     * three flags below), and the request ICC string is non-null. For example, "07" with a null
     * icc_data_req gives false, and so does any entry mode when getPosEntryMode returns null.
     */
    public boolean isIccChipTransaction() {
    	PosEntryMode pos_entry_mode = getPosEntryMode();
    	if (pos_entry_mode != null) {
    		String pan_entry_mode = pos_entry_mode.getPanEntryMode();
    		boolean pan_entry_mode_was_icc = false;
    		boolean pan_entry_mode_icc_contactless = false;
    		boolean pan_entry_mode_icc_cvv_unreliable = false;
    		// A null pan entry mode leaves all three flags false.
    		if (pan_entry_mode != null) {
    			pan_entry_mode_was_icc = pan_entry_mode.equals("05");
    			pan_entry_mode_icc_contactless = pan_entry_mode.equals("07");
    			pan_entry_mode_icc_cvv_unreliable = pan_entry_mode.equals("95");
    		}
    		if ( 
    			( 
    				pan_entry_mode_was_icc
    				||
    				pan_entry_mode_icc_contactless
    				||
    				pan_entry_mode_icc_cvv_unreliable
    			)
    			&& 
    			getIccDataReqAsString() != null
    		) { 
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * && binds tighter than ||, so the test is (a POS data code whose cardholder-present value is
     * "4") or (merchant type "5968"). Either alone is enough: a null POS data code with merchant
     * type "5968" gives true, and "4" with any merchant type also gives true.
     */
    public boolean isVisaOrMasterCardRecurringTransaction() {
    	String _5968_DIRECT_MARKETING_OR_SUBSCRIPTION_MERCHANTS = "5968";
    	PosDataCode pdc = getPosDataCode();
    	if (
    		   pdc != null && "4".equals(pdc.getCardholderPresent())
    		   ||
    		   _5968_DIRECT_MARKETING_OR_SUBSCRIPTION_MERCHANTS.equals(getMerchantType())
    		) {
    		return true;
    	}
    	return false;
    }
}
