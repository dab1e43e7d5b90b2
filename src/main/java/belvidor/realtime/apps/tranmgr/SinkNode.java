/*
 * Models one sink node of the transaction manager, with its settings loaded from the database at
 * construction. The constructor reads one row from tm_sink_node_get, builds an authorizer
 * according to the authorizer type, and checks draft capture across the node's tm_routes rows. It
 * then loads PIN and CVV keys; a key-loading error is kept and rethrown later, when a key getter
 * is called. During processing the node sets sink-side trace numbers, institution and card
 * acceptor codes, and settlement batch data on each transaction. A daily timer resets the PIN-try
 * counters, and the PinVelocity object holding them is passed on when a replacement node takes
 * over.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import belvidor.realtime.apps.tranmgr.authorizers.AAuthorizerIssuer;
import belvidor.realtime.apps.tranmgr.authorizers.AuthorizerAcquirer;
import belvidor.realtime.apps.tranmgr.authorizers.AuthorizerConfiguration;
import belvidor.realtime.apps.tranmgr.authorizers.IssuerAuthorizersFactory;
import belvidor.realtime.apps.tranmgr.emv.AEmvScheme;
import belvidor.realtime.apps.tranmgr.emv.EmvSchemeFactory;
import belvidor.realtime.sdk.crypto.CryptoCfg;
import belvidor.realtime.sdk.crypto.DesKvc;
import belvidor.realtime.sdk.crypto.DesKvpIbm;
import belvidor.realtime.sdk.crypto.DesKvpVisaGroup;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.env.LicenseInspector;
import belvidor.realtime.sdk.env.ParticipantProperties;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrBatchuploadConfigurationError;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidRoute;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidRouteConfiguration;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

public final class SinkNode extends Node
{
	/**
	 * Set by initPerfMon, or copied from the replaced node by copyPerfMonInstance;
	 * updateLateResponseReceived dereferences it without a null check.
	 */
	private PerfMonSinkNodeInstance     sink_perfmon = null;
	private ESinkNodeType               sink_node_type;
	/**
	 * Only resolved when sink_node_type is EXTERNAL_PROCESSING; stays null for authorization sink
	 * nodes.
	 */
	private EExternalProcessingType     external_processing_type;

	private String                      default_acquiring_inst_id_code;
	private String                      forwarding_inst_id_code;
	private String                      authorizing_inst_id_code;
	/**
	 * Loaded from the database, but for issuer nodes configureAsIssuer overwrites it with the
	 * capability the chosen authorizer reports, before any authorizer configuration is built.
	 */
	protected int                       authorization_capability;
	private int                         card_info_processing;
	private int                         pin_processing;
	private int                         pin_verify_method;
	private int                         sfwd_transmit_limit;
	private int                         transmit_limit;
	/**
	 * Draft capture mode of the first tm_routes row for this node; stays -1 when the node has no
	 * routes, so hasBatchUploadDraftCapture is then false.
	 */
	private int                         main_draft_capture = -1;
	/**
	 * One of the AuthorizerType constants; a NULL database value becomes ACQUIRER.
	 */
	private int                         authorizer_type;
	private boolean                     allocate_sys_trace_audit_no;
	private boolean                     decline_hotcards;
	private boolean                     flush_store_forward;
	private boolean                     notify_pin_failure;
	private boolean                     pin_code_on_file;
	/**
	 * Created once during database loading by configureAsAcquirer, configureAsIssuer or
	 * configureAsCheckProcessor, and handed to each transaction by setAuthorizer.
	 */
	private AAuthorizer                 authorizer;
	private boolean                     is_default_iss_node;
	private boolean                     should_route_to_source;
	private boolean                     should_map_icc_to_magstripe = false;
	private AEmvScheme                  emv_scheme = null;
	private String                      issuer_name = null;
	/**
	 * True whenever the database row has a non-null IP address column; used both for
	 * full-authorization notification and for issuer connection decisions.
	 */
	private boolean                     can_connect_to_issuer = false;
	private boolean                     should_decline_invalid_AVS = false;
	private boolean                     should_decline_invalid_CVV2 = false;
	private boolean                     dont_reverse_inflight_trans = false;
	private boolean                     dont_reverse_declined_trans = false;
	private boolean                     reverse_late_online_responses = false;
	private boolean                     desensitize_data = false;
	private boolean                     advice_track1_required = true;
	private boolean                     advice_orig_track2_required = true;
	private boolean                     advise_declined_or_zero_value_trans;
	private boolean                     advise_declined_or_zero_value_emv_trans;
	private boolean                     advise_inquiry_trans;
	private boolean                     notify_acq_file_update = false;
	private boolean                     notify_early_for_advices = false;
	private boolean                     allow_orphaned_reversals = false;
	private boolean                     allow_standin_for_budget_transactions = false;
	private boolean                     auto_rev_auth_overage = false;
	private boolean                     reuse_mapping_on_linked_trans = false;
	/**
	 * Time of day read from the database at which PIN tries are reset; when null the reset happens
	 * at 00:00:00.
	 */
	private Date                        pin_clear_timestamp = null;
	private Timer                       pin_clear_timer = null;
	/**
	 * Timer name matched in processTimerExpired to tell the PIN reset timer apart from timers
	 * handled by the base class.
	 */
	private String                      pin_clear_timer_ref = "TmEndOfDayTimer";
	private int                         max_pin_tries = -1;
	private int                         pickup_if_pin_exceeded = -1;
	/**
	 * Shared PIN-try counters; created in init, or taken over from the replaced node in
	 * copyHijackedInformation, and also handed to a DummyPosbal authorizer.
	 */
	private PinVelocity                 pinvelocity = null;
	private DesKvpIbm                   kvp_ibm_key = null;
	private DesKvpVisaGroup             kvp_visa_key = null;
	/**
	 * Holds the exception thrown while loading crypto keys, so each key getter can rethrow it
	 * instead of silently returning a null key.
	 */
	private Exception                   crypto_config_error_exception = null;
	private String                      cvv_key_name = null;
	private DesKvc                      cvv_key = null;
	private SinkNodeFieldMapper         sink_node_field_mapper = null;
	private SinkNodeContext             context = null;
	/**
	 * Fetched once when the instance is created and used for every outgoing message in
	 * doActiveActiveOnOutgoingMsg.
	 */
	private ActiveActiveManager         tm_aa_mgr = TransactionManager.getActiveActiveManager();

	private boolean                     decline_referred_trans;
	private boolean                     decline_error_timeout_trans;
	private String                      dcc_bin_list_group = null;

	private boolean				    	send_server_id_in_switch_key;
	
	private boolean						always_send_fail_decl_rev_msg;
	private boolean						update_ca_name_loc_from_rsps;
	private boolean						disable_track2_cross_validation;

	/**
	 * Constructs new sink node instance.  This will retrieve the Sink Node information from the Transaction Manager configuration in the database.
	 * 
	 * @param name Name of the Sink Node.
	 * @param tm_worker_pool_q Transaction Manager worker threads pool
	 * @throws Exception
	 */
	public SinkNode(String name, Queue tm_worker_pool_q,
			            EmvSchemeFactory.ConfigData emv_scheme_factory,
			            IssuerAuthorizersFactory.ConfigData issuer_authorizers_factory,
			            CryptoCfg crypto_config
	               ) throws Exception
	{
		// The database load must finish before setupCryptoKeys, because key loading depends on
		// pin_processing, pin_verify_method and cvv_key_name read from the row.
		super(name, tm_worker_pool_q);
		context = new SinkNodeContext(name);


		getSinkNodeFromDataBase(emv_scheme_factory,
		                        issuer_authorizers_factory,
		                        crypto_config);
		// Key setup errors do not abort construction: the failure is recorded as an event and
		// stored, and the node is still created; getKvpIbm, getKvpVisa and getCvvKey then throw
		// the stored exception.
		crypto_config_error_exception = null;
		try
		{
			setupCryptoKeys(crypto_config);
		}
		catch (Exception e)
		{
			AEventRecord event_record = EventRecorder.constructEventRecord(e);
			event_record.addContext(getAsContext());
			EventRecorder.recordEvent(event_record);
			crypto_config_error_exception = e;
		}
	}

	/**
	 * Loads at most one PIN verification key, and only when a PIN key name exists and processing
	 * is VERIFY. Verification method IBM loads the IBM key and VISA the Visa group key; any other
	 * method or processing value throws. NONE and TRANSLATE load no PIN key. The CVV key is loaded
	 * independently of PIN settings whenever a CVV key name is configured.
	 */
	private void setupCryptoKeys(CryptoCfg crypto_cfg)
	throws XCrypto
	{
		String pin_key_name = getPinKeyName();
		if (pin_key_name != null)
		{
			switch (getPinProcessingType())
			{
				case PinProcessing.NONE:
					break;

				case PinProcessing.TRANSLATE:
					//nothing to do
					break;

				case PinProcessing.VERIFY:
					switch(getPinVerificationMethod())
					{
						case PinVerifyMethod.IBM:
							this.kvp_ibm_key = crypto_cfg.getKvpIbm(pin_key_name);
							break;

						case PinVerifyMethod.VISA:
							this.kvp_visa_key = crypto_cfg.getKvpVisaGroup(pin_key_name);
							break;

						default: throw new XSoftwareFailure("PIN verification method was not set to either IBM or Visa for Sink Node '"
						                + getNodeName() + "'. Value: " + getPinVerificationMethod());
					}
					break;

				default: throw new XSoftwareFailure("PIN processing type was not set to TRANSLATE or VERIFY for Sink Node '" + getNodeName()
				        + "'. Value: " + getPinProcessingType());
			}
		}
		// cvv_key_name was already turned from blank to null during database loading, so only a
		// real name reaches the crypto configuration.
		if (this.cvv_key_name != null) this.cvv_key = crypto_cfg.getKvc(this.cvv_key_name);
	}

	@Override
	public void init()
	{
		// PIN velocity starts empty here; a node taking over from an old one gets the old counters
		// through copyHijackedInformation instead.
		super.init();
		setPinVelocity(new PinVelocity());
		startPinVelocityClearTimer();
	}

	/**
	 * Takes over live state from the node being replaced. The old node's timer is stopped before
	 * this node starts its own, so the PIN reset timer runs on only one node. The old counters are
	 * reused, but with this node's configured limits. The old node's keys are closed because this
	 * node loaded its own in the constructor.
	 */
	@Override
	protected void copyHijackedInformation(Node old_node, boolean reset_node_conn)
	{
		super.copyHijackedInformation(old_node, reset_node_conn);

		SinkNode old_sink = (SinkNode)old_node;
		old_sink.stopPinVelocityClearTimer();
		this.setPinVelocity(old_sink.pinvelocity);
		this.startPinVelocityClearTimer();
		((SinkNode)old_node).closeCryptoKeys();
	}

	/**
	 * Pushes this node's max_pin_tries and pickup_if_pin_exceeded into the velocity object, so
	 * counters inherited from an old node follow the new configuration. A DummyPosbal authorizer
	 * receives the same instance, so it and the node count against one set of tries.
	 */
	private void setPinVelocity(PinVelocity pinvelocity)
	{
		this.pinvelocity = pinvelocity;
		this.pinvelocity.updateParameters(this.max_pin_tries, this.pickup_if_pin_exceeded);
		if (this.authorizer instanceof AuthorizerDummyPosbal)
		{
			((AuthorizerDummyPosbal)this.authorizer).setPinVelocity(pinvelocity);
		}
	}

	public DesKvpIbm getKvpIbm() throws Exception
	{
		// A null key alone is not an error, since a node that does not verify PINs has no key; the
		// stored exception is thrown only when key setup failed.
		if (this.kvp_ibm_key == null && this.crypto_config_error_exception != null)
			throw this.crypto_config_error_exception;
		return this.kvp_ibm_key;
	}

	public DesKvpVisaGroup getKvpVisa() throws Exception
	{
		if (this.kvp_visa_key == null && this.crypto_config_error_exception != null)
			throw this.crypto_config_error_exception;
		return this.kvp_visa_key;
	}

	@Override
	public synchronized void close()
	{
		// Stops the timer first, so a reset cannot fire against a velocity object that is being
		// closed.
		this.stopPinVelocityClearTimer();
		if (this.pinvelocity != null) this.pinvelocity.close();
		this.closeCryptoKeys();
		super.close();
	}

	/**
	 * Each key is nulled after closing, so repeated calls do nothing more and later getters return
	 * null or the stored setup exception.
	 */
	private void closeCryptoKeys()
	{
		if (this.kvp_ibm_key != null)
		{
			this.kvp_ibm_key.close();
			this.kvp_ibm_key = null;
		}
		if (this.kvp_visa_key != null)
		{
			this.kvp_visa_key.close();
			this.kvp_visa_key = null;
		}
		if (this.cvv_key != null)
		{
			this.cvv_key.close();
			this.cvv_key = null;
		}
	}

	/**
	 * Sets EMV authentication state for the node. For acquirers both the ICC-to-magstripe flag and
	 * the EMV scheme are cleared. For DummyPosbal issuers an EMV scheme is built when a scheme
	 * name is given. For other issuers only the mapping flag is copied and emv_scheme stays null,
	 * so isEmvAuthConfigured returns false for them.
	 */
	private void configureEmvAuthentication(EmvSchemeFactory.ConfigData emv_scheme_factory,
			                                boolean is_acquirer,
			                                boolean should_map_icc_to_magstripe,
			                                String emv_scheme_name,
			                                String emv_cak,
			                                CryptoCfg crypto_config)
	 throws Exception
	{
		if (is_acquirer) //acquirer
		{
			//acquirers SinkNodes are not allowed to be set up for emv authentication
			this.should_map_icc_to_magstripe = false;
			this.emv_scheme = null;
		}
		else //issuer
		{
			if (this.issuer_name.equals("DummyPosbal"))
			{
				// A null or whitespace-only scheme name means no EMV authentication for this node,
				// rather than an error.
				if (emv_scheme_name == null || emv_scheme_name.trim().length() == 0)
				{
					this.should_map_icc_to_magstripe = false;
					this.emv_scheme = null;
				}
				else
				{
					try
					{
						this.emv_scheme = emv_scheme_factory.getNewEmvScheme(emv_scheme_name, emv_cak, crypto_config);
						this.should_map_icc_to_magstripe = should_map_icc_to_magstripe;
					}
					catch (Exception e)
					{
						// Both fields are cleared before rethrowing, so a failed scheme build
						// never leaves the mapping flag on without a scheme.
						this.emv_scheme = null;
						this.should_map_icc_to_magstripe = false;
						throw e;
					}
				}
			}
			else
			{
				this.should_map_icc_to_magstripe = should_map_icc_to_magstripe;
			}
		}
	}

	/**
	 * Reads this node's single configuration row by position, so the column order of
	 * tm_sink_node_get must match these indexes. Raw integers are turned into boolean flags after
	 * all columns are read. The authorizer is then built by type and the field mapper created, all
	 * inside the try so one commit covers the work. initDraftCapture runs only after cleanup, on
	 * its own connection.
	 */
	private void getSinkNodeFromDataBase(EmvSchemeFactory.ConfigData emv_scheme_factory_config,
			                             IssuerAuthorizersFactory.ConfigData issuer_authorizers_factory_config,
			                             CryptoCfg crypto_config
				                         ) throws Exception
	{
		Connection cn     = null;
		CallableStatement stmt   = null;
		ResultSet rs     = null;

		try
		{
			cn = JdbcManager.getDefaultConnection();

			stmt = cn.prepareCall("{call tm_sink_node_get (?)}");
			stmt.setString(1, getNodeName());
			rs = stmt.executeQuery();

			// A node name with no configuration row is fatal for construction.
			if (!rs.next())
				throw new XSoftwareFailure("Could not read information for sink node " + getNodeName() + " from database.");
			this.transmit_limit = rs.getInt(1);
			this.default_acquiring_inst_id_code = rs.getString(2);
			this.forwarding_inst_id_code = rs.getString(3);
			this.authorizing_inst_id_code = rs.getString(4);
			this.pin_processing = rs.getInt(5);
			this.pin_verify_method = rs.getInt(6);
			int notify_pin_failure_i = rs.getInt(7);
			int advise_zero_values_i = rs.getInt(8);
			int allocate_sys_trace_audit_no_i = rs.getInt(9);
			int flush_store_forward_i = rs.getInt(10);
			this.authorization_capability = rs.getInt(11);
			int decline_hotcards_i = rs.getInt(12);
			int pin_code_on_file_i = rs.getInt(13);
			this.cvv_key_name = rs.getString(14);
			if (this.cvv_key_name != null && this.cvv_key_name.trim().length() == 0)
				this.cvv_key_name = null; //convert blank to null.
			this.card_info_processing = rs.getInt(15);
			this.authorizer_type = rs.getInt(16);
			// wasNull must be checked right after getInt, since getInt returns 0 for SQL NULL and
			// 0 is the ISSUER value.
			if (rs.wasNull()) this.authorizer_type = AuthorizerType.ACQUIRER;
			this.sfwd_transmit_limit = rs.getInt(17);
			int default_iss_i = rs.getInt(18);
			int should_route_to_source_i = rs.getInt(19);
			this.max_pin_tries = rs.getInt(20);
			this.pickup_if_pin_exceeded = rs.getInt(21);
			// A NULL pickup setting becomes -1, which is also the field's initial value.
			if (rs.wasNull()) this.pickup_if_pin_exceeded = -1;
			this.pin_clear_timestamp = rs.getTimestamp(22);
			boolean db_should_map_icc_to_magstripe = rs.getInt(23) != 0;
			String emv_scheme_name = rs.getString(24);
			String emv_cak = rs.getString(25);
			this.issuer_name = rs.getString(26);
			int should_decline_invalid_CVV2_i = rs.getInt(27);
			int should_decline_invalid_AVS_i = rs.getInt(28);
			String ip_address = rs.getString(29);
			this.can_connect_to_issuer = (ip_address != null);
			int dont_rev_inflight_trans_int = rs.getInt(30);
			// The bitmask is decoded into three flags here; see
			// setReverseInflightTranOptionsFromBitmask for the bit values.
			setReverseInflightTranOptionsFromBitmask(dont_rev_inflight_trans_int);
			this.desensitize_data = (rs.getInt(31) != 0);
			this.advice_track1_required = (rs.getInt(32) != 0);
			this.advice_orig_track2_required = (rs.getInt(33) != 0);
			this.notify_acq_file_update = (rs.getInt(34) != 0);
			this.notify_early_for_advices = (rs.getInt(35) != 0);
			this.allow_orphaned_reversals = (rs.getInt(36) != 0);
			this.advise_declined_or_zero_value_emv_trans = (rs.getInt(37) != 0);
			int allow_standin_for_budget_transactions_i = rs.getInt(38);
			int auto_rev_auth_overage_i = rs.getInt(39);
			int reuse_mapping_on_linked_trans_i = rs.getInt(40);
			this.sink_node_type = ESinkNodeType.getFromDbValue(rs.getInt(41));
			external_processing_type = null;

			// Columns 42 to 44 and 46 are only read for external processing nodes; other nodes
			// keep external_processing_type null, both decline flags false and no DCC BIN list
			// group.
			if (sink_node_type == ESinkNodeType.EXTERNAL_PROCESSING)
			{
				external_processing_type = EExternalProcessingType.getFromUniqueName(rs.getString(42));
				decline_referred_trans = rs.getBoolean(43);
				decline_error_timeout_trans = rs.getBoolean(44);
				this.dcc_bin_list_group = rs.getString(46);
			}

            // The inherited participant id is replaced only when the column is not NULL; otherwise
            // the value set earlier is kept.
            int participant_id = rs.getInt(45);
            if (!rs.wasNull()) 
            {
                this.participant_id = participant_id;
            }
            
            this.send_server_id_in_switch_key = rs.getBoolean(47);
            
            this.always_send_fail_decl_rev_msg = rs.getBoolean(48);
            this.update_ca_name_loc_from_rsps = rs.getInt(49) != 0;
            this.disable_track2_cross_validation = rs.getBoolean(50);
            
			this.notify_pin_failure = notify_pin_failure_i != 0;
			// Column 8 holds two flags: bit 1 for advising declined or zero-value transactions and
			// bit 2 for advising inquiries. For example, 3 turns both on and 2 only the inquiry
			// flag.
			this.advise_declined_or_zero_value_trans = ((advise_zero_values_i & 1) != 0);
			this.advise_inquiry_trans = ((advise_zero_values_i & 2) != 0);
			this.allocate_sys_trace_audit_no = allocate_sys_trace_audit_no_i != 0;
			this.flush_store_forward = flush_store_forward_i != 0;
			this.decline_hotcards = decline_hotcards_i != 0;
			this.pin_code_on_file = pin_code_on_file_i != 0;
			this.is_default_iss_node = default_iss_i != 0;
			this.should_route_to_source = should_route_to_source_i != 0;
			this.should_decline_invalid_AVS = should_decline_invalid_AVS_i != 0;
			this.should_decline_invalid_CVV2 = should_decline_invalid_CVV2_i != 0;
			this.allow_standin_for_budget_transactions = allow_standin_for_budget_transactions_i != 0;
			this.auto_rev_auth_overage = auto_rev_auth_overage_i != 0;
			this.reuse_mapping_on_linked_trans = reuse_mapping_on_linked_trans_i != 0;

			// Authorizer type is checked in the order acquirer, issuer, check processor; any other
			// database value throws and the node is not created.
			if (isAcquirer())
			{
				configureAsAcquirer();
			}
			else if (isIssuer())
			{
				configureAsIssuer(issuer_authorizers_factory_config, emv_scheme_factory_config, db_should_map_icc_to_magstripe, emv_scheme_name, emv_cak, crypto_config);
			}
			else if (isCheckProcessor())
			{
				configureAsCheckProcessor();
			}
			else
			{
				throw new XSoftwareFailure("Unrecognized authorizer type [" + this.authorizer_type + "]");
			}

			//load up DB based field mappings for this sink node
			this.sink_node_field_mapper = new SinkNodeFieldMapper(getNodeName(), default_acquiring_inst_id_code);

			// Commit is reached only when every step above succeeded; on an exception the finally
			// block still runs cleanup with the same three resources.
			JdbcManager.commit(cn, stmt, rs);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}

		// Needs the node name and the loaded settings, and uses shouldNotifyAutoSettle for its
		// batch upload check.
		initDraftCapture();
	}

	/**
	 * Each flag tests its own bits with a full mask comparison. Bit 2 turns on both "don't
	 * reverse" flags at once. For example, 5 (bits 1 and 4) sets in-flight and declined, 2 sets
	 * the same two, and 8 sets only reversal of late online responses.
	 */
	private void setReverseInflightTranOptionsFromBitmask(int rev_inflight_trans_bitmask)
	{
		this.dont_reverse_inflight_trans =
			((rev_inflight_trans_bitmask & TranReversalOptions.DONT_REVERSE_IN_FLIGHT) == TranReversalOptions.DONT_REVERSE_IN_FLIGHT) ||
			((rev_inflight_trans_bitmask & TranReversalOptions.DONT_REVERSE_IN_FLIGHT_AND_DECLINED) == TranReversalOptions.DONT_REVERSE_IN_FLIGHT_AND_DECLINED);

		this.dont_reverse_declined_trans =
			((rev_inflight_trans_bitmask & TranReversalOptions.DONT_REVERSE_DECLINED) == TranReversalOptions.DONT_REVERSE_DECLINED) ||
			((rev_inflight_trans_bitmask & TranReversalOptions.DONT_REVERSE_IN_FLIGHT_AND_DECLINED) == TranReversalOptions.DONT_REVERSE_IN_FLIGHT_AND_DECLINED);

		this.reverse_late_online_responses = ((rev_inflight_trans_bitmask & TranReversalOptions.REVERSE_LATE_ONLINE_RSP) == TranReversalOptions.REVERSE_LATE_ONLINE_RSP);
	}

	//configures the sink node as an acquirer
	private void configureAsAcquirer() throws Exception
	{
		// The acquirer authorizer gets the database capability, and its init receives no parameter
		// string.
		this.authorizer = new AuthorizerAcquirer(this.authorization_capability);
		this.authorizer.init(null, getAuthorizerConfiguration());
	}

	//configures the sink node as a check processor using the single CHECK AUTHORIZER custom class
	private void configureAsCheckProcessor() throws Exception
	{
		// Check authorization is fully set up through custom classes: exactly one class must exist
		// in the CHECK AUTHORIZER category, else construction fails and reports the count found.
		ACustomClassSource custom_class_source = CustomClassSourceFactory.getCustomClassSource("CHECK AUTHORIZER");
		Hashtable check_processors = custom_class_source.getAllCustomClassesByUniqueName();
		if (check_processors.size() != 1)
			throw new XSoftwareFailure("Error: there should be exactly one custom class with category CHECK AUTHORIZER.  [" + check_processors.size() + "] were found.");
		// With the size proven to be one, the first key of the enumeration is the only entry.
		CustomClass c = (CustomClass)check_processors.get(check_processors.keys().nextElement());
		Class clazz = c.getClassDefinition();
		String params = c.getParameters();
		// The class is created through its no-argument constructor, and unlike the other
		// authorizer types its init receives the custom class parameter string.
		AAuthorizer auth = (AAuthorizer)clazz.newInstance();
		this.authorizer = auth;
		this.authorizer.init(params, getAuthorizerConfiguration());
	}

	private void configureAsIssuer(IssuerAuthorizersFactory.ConfigData issuer_authorizers_factory_config,
			                       EmvSchemeFactory.ConfigData emv_scheme_factory_config,
			                       boolean db_should_map_icc_to_magstripe,
			                       String emv_scheme_name,
			                       String emv_cak,
			                       CryptoCfg crypto_cfg
				                   ) throws Exception
	{
		// An issuer node without an issuer name cannot pick an authorizer, so construction fails.
		if (this.issuer_name == null)
			throw new XSoftwareFailure("Issuer services sink node " + getNodeName() + " has no configured issuer");

		if (this.issuer_name.equals("DummyPosbal"))
		{
			this.authorizer = new AuthorizerDummyPosbal(this.authorization_capability);
		}
		else
		{
			// Non-DummyPosbal issuers get their authorizer from the issuer authorizers factory,
			// looked up by issuer name.
			AAuthorizerIssuer acm = issuer_authorizers_factory_config.getAuthorizer(this.issuer_name);
            this.authorizer = acm;
		}

		// force the authorization capability to the one reported by the authorizer
		this.authorization_capability = getAuthCapability();

		// is_acquirer comes from the authorizer type; for nodes reaching this method through
		// getSinkNodeFromDataBase the type is ISSUER, so the issuer branch runs.
		configureEmvAuthentication(emv_scheme_factory_config,
				                   this.authorizer_type == AuthorizerType.ACQUIRER,
				                   db_should_map_icc_to_magstripe,
				                   emv_scheme_name,
				                   emv_cak,
				                   crypto_cfg);

		// init comes last so the configuration it gets carries the capability forced above.
		this.authorizer.init(null, getAuthorizerConfiguration());
	}

	/**
	 * Builds a new snapshot of the current fields on each call, so later changes to these fields
	 * are not seen by an authorizer already set up.
	 */
	private AuthorizerConfiguration getAuthorizerConfiguration()
	{
		return new AuthorizerConfiguration(this.authorizer_type,
				                           this.authorization_capability,
				                           this.getNodeName(),
				                           this.issuer_name,
				                           this.card_info_processing,
				                           this.pin_processing,
				                           this.pin_verify_method,
				                           getPinKeyName());
	}

	/**
	 * The first route row sets the node's main draft capture mode; each later row is checked
	 * against it with Route.DraftCapture.validCombination. Bad combinations are only recorded as
	 * TranmgrInvalidRoute events and do not stop the node. For example, rows with modes 1, 1 and 2
	 * give a main mode of 1, and then pairs (1,1) and (2,1) are checked.
	 */
	private void initDraftCapture() throws Exception
	{
		Connection cn = null;
		PreparedStatement stmt      = null;
		ResultSet rs          = null;
		String totals_group = null;
		String routing_group = null;
		int draft_check = -1;

		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareStatement("SELECT totals_group, routing_group, draft_capture FROM tm_routes WHERE node = ?");
			stmt.setString(1, getNodeName());
			rs = stmt.executeQuery();

			/* determine the main draft capture for this group */
			if (rs.next())
			{
				totals_group = rs.getString(1);
				routing_group = rs.getString(2);
				this.main_draft_capture = rs.getInt(3);

				while (rs.next())
				{
					totals_group = rs.getString(1);
					routing_group = rs.getString(2);
					draft_check = rs.getInt(3);

					if (!Route.DraftCapture.validCombination(draft_check, this.main_draft_capture))
					{
						String[] detail = { totals_group,
								routing_group,
								Route.DraftCapture.getString(draft_check),
								Route.DraftCapture.getString(this.main_draft_capture)
						};
						AEventRecord event_record = new TranmgrInvalidRoute(new AContext[] { getAsContext() }, detail);
						EventRecorder.recordEvent(event_record);
					}
				}
			}
			JdbcManager.commit(cn, stmt, rs);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}

		// A batch upload main mode without auto-settle notification is reported as a configuration
		// error event, but the node is still created.
		if (hasBatchUploadDraftCapture() && this.shouldNotifyAutoSettle() == false)
		{
			AEventRecord event_record = new TranmgrBatchuploadConfigurationError(new AContext[] { getAsContext() });
			EventRecorder.recordEvent(event_record);
		}
	}

	/**
	 * With allocation on, every call asks the recon entity for a new trace number; with it off,
	 * the sink reuses the source node's system trace number.
	 */
	private String getNextSysTrace(Tran tran) throws Exception
	{
		if (this.allocate_sys_trace_audit_no == true)
		{
			return getReconEntity(tran, null).getNextSysTraceNumber();
		}
		else
		{
			return tran.db.source_node_sys_trace;
		}
	}

	/**
	 * Request, reversal and advice each get their own getNextSysTrace call, so with allocation on
	 * each message type draws from the recon entity separately.
	 */
	public void setReqSysTrace(Tran tran) throws Exception
	{
		tran.db.sink_node_req_sys_trace = getNextSysTrace(tran);
	}

	public void setRevSysTrace(Tran tran) throws Exception
	{
		tran.db.sink_node_rev_sys_trace = getNextSysTrace(tran);
	}

	public void setAdvSysTrace(Tran tran) throws Exception
	{
		tran.db.sink_node_adv_sys_trace = getNextSysTrace(tran);
	}

	public boolean hasBatchUploadDraftCapture()
	{
		// 3 is the batch upload draft capture mode
		return (this.main_draft_capture == 3);
	}

	/**
	 * Delegates to the authorizer, so it can only be used after the authorizer has been set;
	 * configureAsIssuer calls it before the authorizer's init.
	 */
	public final int getAuthCapability() throws Exception
	{
		return this.authorizer.getAuthCapability();
	}

	public final String getAuthorizingInst()
	{
		return this.authorizing_inst_id_code;
	}

	public final String getIssuerName()
	{
		return this.issuer_name;
	}

	public boolean shouldMapIccToMagstripe()
	{
		return this.should_map_icc_to_magstripe;
	}

	public AEmvScheme getEmvScheme()
	{
		return this.emv_scheme;
	}

	public boolean isEmvAuthConfigured()
	{
		return emv_scheme != null;
	}

	/**
	 * Sets the forwarding, acquiring, card acceptor and terminal id codes used towards this sink node,
	 * from DCC conversion info, the original transaction or the configured field mappings.
	 * @param tran   transaction
	 */
	public void setTranInstIdCodes(Tran tran)
	{
		// A configured forwarding institution takes precedence; otherwise the transaction's own
		// forwarding institution is passed on.
		if (this.forwarding_inst_id_code != null)
		{
			tran.db.sink_node_forwarding_inst = this.forwarding_inst_id_code;
		}
		else
		{
			tran.db.sink_node_forwarding_inst = tran.db.forwarding_inst;
		}
		//Use the transactions participant id when possible
		Integer participant_id = tran.mem.participant_id;
		
		//If the participant is not resolved use -1
		if(participant_id == null)
		{
			participant_id = -1;
		}
		
		// The participant-level property falls back to the system-wide setting, with -1 standing
		// for an unresolved participant.
		boolean shouldUseDCCSpecificMappedIds = ParticipantProperties.getAsBoolean("belvidor.tranmgr.use_dcc_specific_mapped_ids", SystemProperties.shouldUseDCCSpecificMappedIds(), participant_id);
		
		// Three sources are chosen in order: DCC conversion info for accepted DCC offers when the
		// DCC-specific setting is on, then the original transaction's mapped values for linked
		// transactions when reuse is configured, and otherwise the database field mappings.
		if (shouldUseDCCSpecificMappedIds && tran.isAcceptedDCCOffer())
		{
			try
			{
				// With no request structured data, nothing below is set and the sink acquiring
				// institution stays null; getAcquiringInst then fills it from the field mapper
				// later.
				if (tran.db.structured_data_req == null)
				{
					return;
				}

				StructuredData structured_data = tran.db.getStructuredDataReqInstance();
				CurrencyConvInfo currency_conv_info = structured_data.getCurrencyConvInfo();

				// Without currency conversion info, none of the sink-side acquirer, terminal or
				// card acceptor codes are set here.
				if (currency_conv_info != null)
				{
					String dcc_acquirer_id = currency_conv_info.getDccAcqId();
					String dcc_terminal_id = currency_conv_info.getDccTermId();
					String dcc_card_acceptor_id = currency_conv_info.getDccCardAccptrId();

					if (dcc_acquirer_id != null)
					{
						tran.db.sink_node_acquiring_inst = dcc_acquirer_id;
					}
					else
					{
						tran.db.sink_node_acquiring_inst = tran.db.acquiring_inst;
					}

					if (dcc_terminal_id != null)
					{
						// The terminal id is sized to 8 characters for the standard field; for
						// example, a 10-character DCC terminal id is resized to 8 here, and all 10
						// characters are kept in the extended terminal id field below.
						tran.db.sink_node_card_acceptor_term_id = Pack.resize(dcc_terminal_id, 8, ' ', true);
						
						//Keep the full terminal id when it does not fit the field
						if(dcc_terminal_id.length() > 8)
						{
							tran.db.extended_card_acceptor_term_id = dcc_terminal_id;
						}
					}
					else
					{
						tran.db.sink_node_card_acceptor_term_id = tran.db.card_acceptor_term_id;
					}

					if (dcc_card_acceptor_id != null)
					{
						// The same split as the terminal id, with a 15-character limit: a longer
						// card acceptor id is resized for the standard field and kept in full as
						// the extended card acceptor id.
						tran.db.sink_node_card_acceptor_id = Pack.resize(dcc_card_acceptor_id, 15, ' ', true);
						
						//Keep the full card acceptor ID when it does not fit the field
						if(dcc_card_acceptor_id.length() > 15)
						{
							tran.db.extended_card_acceptor_id = dcc_card_acceptor_id;
						}
					}
					else
					{
						tran.db.sink_node_card_acceptor_id = tran.db.card_acceptor_id_code;
					}
				}			
			}
			catch (XFormatFailure e)
			{
				// Parsing failures of structured data surface as software failures rather than
				// format failures.
				throw new XSoftwareFailure(e);
			}
		}
		else
		{
			// For a linked transaction reuse the mapped card acceptor id and terminal id as well as
			// mapped structured data that was present on the original transaction
			
			Tran original_tran = tran.mem.getOriginalTran();
			
			// Reuse needs both an original transaction and the reuse_mapping_on_linked_trans
			// setting; otherwise the database mapping branch runs.
			if(original_tran != null && reuse_mapping_on_linked_trans)
			{
				tran.db.sink_node_acquiring_inst        = original_tran.db.sink_node_acquiring_inst;
				tran.db.sink_node_card_acceptor_id      = original_tran.db.sink_node_card_acceptor_id;
				tran.db.sink_node_card_acceptor_term_id = original_tran.db.sink_node_card_acceptor_term_id;
	
				tran.db.extended_card_acceptor_id 		= original_tran.db.extended_card_acceptor_id;
				tran.db.extended_card_acceptor_term_id 	= original_tran.db.extended_card_acceptor_term_id;
				
				// These are the tag names recorded by setMappedSdTags when the original
				// transaction was mapped; only those tags are copied, with their values taken from
				// the original's structured data.
				HashtableMessage mapped_tags = original_tran.db.sink_node_mapped_sd_tags;
				
				StructuredData original_struct_data = original_tran.db.getStructuredDataReqInstance();
				
				if(original_struct_data != null && mapped_tags != null)
				{
					StructuredData struct_data = tran.db.getStructuredDataReqInstance();
					
					// A linked transaction without its own request structured data gets a new,
					// empty one to receive the copied tags.
					if(struct_data == null)
					{
						struct_data = new StructuredData();
					}
					
					Enumeration en_mapped_tags = mapped_tags.getTypeNames();
					while(en_mapped_tags.hasMoreElements())
					{
						String key = (String) en_mapped_tags.nextElement();
						
						// A tag already present on this transaction is kept unless the system
						// property allows overwriting sink mapping tags.
						if(struct_data.get(key) == null || SystemProperties.shouldOverwriteSinkMappingSdTags())
						{
							struct_data.put(key, original_struct_data.get(key));
						}
					}
					
					tran.db.structured_data_req = struct_data.toMsgString();
				}
			}
			else
			{
				// mapped fields are taken from the database mapping
				
				SinkNodeFieldMapperManager.ConfigData.MappedFields mapped_fields = sink_node_field_mapper.getMappedFields(tran.db.card_acceptor_id_code, tran.db.network_id_actual, tran.db.card_acceptor_term_id, tran.db.merchant_type, getPanEntryModeFromTran(tran));
	
				setAcquiringInstIdCode(tran, mapped_fields);
				
				setCardAcceptorTermId(tran, mapped_fields);
				
				setCardAcceptorIdCode(tran, mapped_fields);
	
				//Set extended 
				setExtendedCardAcceptorTermId(tran, mapped_fields);
				
				setExtendedCardAcceptorIdCode(tran, mapped_fields);
				
				setMappedSdTags(tran, mapped_fields);
			}
		}
	}
	
	/**
	 * Uses the mapped acquiring institution when the mapping has one; otherwise the transaction's
	 * own acquiring institution is carried over.
	 */
	private void setAcquiringInstIdCode(Tran tran, SinkNodeFieldMapperManager.ConfigData.MappedFields mapped_fields)
	{
		// Assign acquiring inst id code
		if(mapped_fields.getAcquiringInstitutionIdCode() != null)
		{
			tran.db.sink_node_acquiring_inst = mapped_fields.getAcquiringInstitutionIdCode();
		}
		else
		{
			tran.db.sink_node_acquiring_inst = tran.db.acquiring_inst;
		}
	}
	
	/**
	 * Does its own mapper lookup, for use by getAcquiringInst when setTranInstIdCodes has not set
	 * a sink acquiring institution.
	 */
	private void setAcquiringInstIdCode(Tran tran)
	{
		String acquiring_inst_id_code = this.sink_node_field_mapper.getAcquiringInstitutionIdCode(tran.db.card_acceptor_id_code, tran.db.network_id_actual, tran.db.card_acceptor_term_id, tran.db.merchant_type, getPanEntryModeFromTran(tran));

		if(acquiring_inst_id_code == null)
		{
			acquiring_inst_id_code = tran.db.acquiring_inst;
		}
		
		tran.db.sink_node_acquiring_inst = acquiring_inst_id_code;
	}
	
	/**
	 * A mapped card acceptor id is resized to 15 characters; without a mapping the inbound card
	 * acceptor id is used unchanged.
	 */
	protected void setCardAcceptorIdCode(Tran tran, SinkNodeFieldMapperManager.ConfigData.MappedFields mapped_fields)
	{
		// Assign card acceptor id code
		if(mapped_fields.getMappedCardAcceptorIdCode() != null)
		{
			tran.db.sink_node_card_acceptor_id = Pack.resize(mapped_fields.getMappedCardAcceptorIdCode(), 15, ' ', true);
		}
		else
		{
			tran.db.sink_node_card_acceptor_id = tran.db.card_acceptor_id_code;
		}
	}
	
	/**
	 * A mapped terminal id is resized to 8 characters; without a mapping the inbound terminal id
	 * is used unchanged.
	 */
	protected void setCardAcceptorTermId(Tran tran, SinkNodeFieldMapperManager.ConfigData.MappedFields mapped_fields)
	{
		// Assign card acceptor terminal id
		if(mapped_fields.getMappedTerminalId() != null)
		{
			tran.db.sink_node_card_acceptor_term_id = Pack.resize(mapped_fields.getMappedTerminalId(), 8, ' ', true);
		}
		else
		{
			tran.db.sink_node_card_acceptor_term_id = tran.db.card_acceptor_term_id;
		}
	}
	
	/**
	 * Keeps the full mapped card acceptor id only when it is longer than 15 characters and so did
	 * not fit setCardAcceptorIdCode's field.
	 */
	protected void setExtendedCardAcceptorIdCode(Tran tran, SinkNodeFieldMapperManager.ConfigData.MappedFields mapped_fields)
	{
		//Set card acceptor id
		String mapped_card_acceptor_id = mapped_fields.getMappedCardAcceptorIdCode();
		
		if(mapped_card_acceptor_id != null && mapped_card_acceptor_id.length() > 15)
		{
			tran.db.extended_card_acceptor_id = mapped_card_acceptor_id;
		}	
	}
	
	/**
	 * Keeps the full mapped terminal id only when it is longer than 8 characters.
	 */
	protected void setExtendedCardAcceptorTermId(Tran tran, SinkNodeFieldMapperManager.ConfigData.MappedFields mapped_fields)
	{
		//Set card acceptor terminal id
		String mapped_terminal_id = mapped_fields.getMappedTerminalId();

		
		if(mapped_terminal_id != null && mapped_terminal_id.length() > 8)
		{
			tran.db.extended_card_acceptor_term_id = mapped_terminal_id;
		}
	}
	
	public final void setAuthorizingInstIdCode(Tran tran)
	{
		tran.db.authorizing_inst = this.authorizing_inst_id_code;
	}

	/**
	 * Set the mapped Structured Data tags
	 * @param tran The transaction.
	 * @param mapped_fields The mapped fields for the transaction.
	 */
	protected void setMappedSdTags(Tran tran, SinkNodeFieldMapperManager.ConfigData.MappedFields mapped_fields)
	{
		// Adds the mapped tags to the request structured data and records, for each tag, whether
		// it was written (OVERWRITTEN) or kept because it was already there (NOT_OVERWRITTEN).
		// When the mapping has no tags, neither the structured data nor the record changes. The
		// recorded tag names are what setTranInstIdCodes copies for linked transactions.
		Map<String, String> mapped_structured_data = null;
		
		mapped_structured_data = mapped_fields.getMappedSdTags();
		
		if(mapped_structured_data != null)
		{
			StructuredData struct_data = tran.db.getStructuredDataReqInstance();
			
			// Will need to create the Structured Data if one is not found in db
			if(struct_data == null)
			{
				struct_data = new StructuredData();
			}
			
			HashtableMessage mapped_tags = tran.db.sink_node_mapped_sd_tags;
			
			//Will need to create on first time
			if (mapped_tags == null)
			{
				mapped_tags = new HashtableMessage();
			}
			
			// Will need to make or add to mapped structured data tags in db
			Iterator<String> i = mapped_structured_data.keySet().iterator();
			while(i.hasNext())
			{
				String key = i.next();
				
				//Will not overwrite structured data tag with same name if configured
				if (struct_data.get(key) == null || SystemProperties.shouldOverwriteSinkMappingSdTags())
				{
					struct_data.put(key, mapped_structured_data.get(key));
					
					mapped_tags.put(key, SinkMappingSdTags.OVERWRITTEN);
				}
				else
				{
					mapped_tags.put(key, SinkMappingSdTags.NOT_OVERWRITTEN);
				}
			}
			
			// The structured data is serialized back into the transaction only after all tags are
			// applied.
			tran.db.structured_data_req = struct_data.toMsgString();
			tran.db.sink_node_mapped_sd_tags = mapped_tags;
		}
	}
	
	public final void setAuthorizer(Tran tran)
	{
		tran.mem.authorizer = this.authorizer;
	}

	final AAuthorizer getAuthorizer()
	{
		return this.authorizer;
	}

	public final String getCvvKeyName()
	{
		return this.cvv_key_name;
	}

	/**
	 * Same lazy error rule as the PIN key getters: a stored key setup exception is thrown only
	 * when the key is null.
	 */
	public final DesKvc getCvvKey() throws Exception
	{
		if (this.cvv_key == null && this.crypto_config_error_exception != null)
			throw this.crypto_config_error_exception;
		return this.cvv_key;
	}

	public final int getPinProcessingType()
	{
		return this.pin_processing;
	}

	public final int getPinVerificationMethod()
	{
		return this.pin_verify_method;
	}

	@Override
	public int getSfwdTransmitLimit()
	{
		return this.sfwd_transmit_limit;
	}

	public final int getTransmitLimit()
	{
		return this.transmit_limit;
	}

	public final int getCardProcessing()
	{
		return this.card_info_processing;
	}

	public final ESinkNodeType getType()
	{
		return this.sink_node_type;
	}

	public final String getDCCBinListGroup()
	{
		return this.dcc_bin_list_group;
	}

	public final EExternalProcessingType getExternalProcessingType()
	{
		return this.external_processing_type;
	}

	public final boolean isAcquirer()
	{
		return this.authorizer_type == AuthorizerType.ACQUIRER;
	}

	public final boolean isIssuer()
	{
		return this.authorizer_type == AuthorizerType.ISSUER;
	}

	public final boolean isCheckProcessor()
	{
		return this.authorizer_type == AuthorizerType.CHECK_PROCESSOR;
	}

	public final int getAuthorizerType()
	{
		return this.authorizer_type;
	}

	/**
	 * Decides whether a transaction may be sent now. A disconnected node is never available.
	 * Without store-and-forward flushing, or with an empty queue, it is available. With queued
	 * items and recon granularity 3 it is unavailable. Otherwise it is unavailable only when this
	 * transaction has a reserved entry or its terminal has a slot in the queue.
	 */
	public final boolean isAvailable(Tran tran) throws Exception
	{
		if (!isConnected())
		{
			return false;
		}
		else if (!this.flush_store_forward)
		{
			return true;
		}
		else if (tran.mem.sfwd_queue.isEmpty())
		{
			return true;
		}
		else if (getReconGranularity() == 3)
		{
			return false;
		}
		else if (tran.mem.sfwd_queue.isTranReserved(tran) || tran.mem.sfwd_queue.hasTerminalSlot(tran))
		{
			return false;
		}
		return true;
	}

	public final boolean isDefaultIssuer()
	{
		return this.is_default_iss_node;
	}

	public final boolean isPinCodeOnFile()
	{
		return this.pin_code_on_file;
	}

	public final boolean shouldAdviseDeclinedOrZeroValueTrans()
	{
		return this.advise_declined_or_zero_value_trans;
	}

	public final boolean shouldAdviseDeclinedOrZeroValueEMVTrans()
	{
		return this.advise_declined_or_zero_value_emv_trans;
	}


	public final boolean shouldAdviseInquiryTrans()
	{
		return this.advise_inquiry_trans;
	}

	public final boolean shouldAllocSysTrace()
	{
		return this.allocate_sys_trace_audit_no;
	}

	/**
	 * Determines whether a reversal should always be sent when a message with a fail
	 * or decline response code is cancelled and a response is generated to the source node.
	 *  
	 * @return true if such messages should be reversed, otherwise false.
	 */
	public final boolean alwaysSendFailureAndDeclineReversalMsgs()
	{
		return this.always_send_fail_decl_rev_msg;
	}
	
	public boolean shouldRouteToSource()
	{
		return this.should_route_to_source;
	}

	public boolean disableTrack2CrossValidation()
	{
		return this.disable_track2_cross_validation;
	}
	
	@Override
	boolean shouldConvertCurrency()
	{
		// Issuer and check processor nodes with full capability convert currency themselves. An
		// issuer with full capability that can reach the real issuer (shouldNotifyForFullAuth
		// true) falls back to the base class rule, as do all other nodes.
		if (isIssuer()
			&& this.authorization_capability == AuthCapability.FULL
			&& !shouldNotifyForFullAuth())
		{
			return true;
		}
		else if (isCheckProcessor() && this.authorization_capability == AuthCapability.FULL)
		{
			return true;
		}
		else
		{
			return super.shouldConvertCurrency();
		}
	}

	public final boolean shouldDeclineHotcards()
	{
		return this.decline_hotcards;
	}

	public final boolean shouldDeclineReferredTrans()
	{
		return this.decline_referred_trans;
	}

	public final boolean shouldDeclineOnAbsentRiskAnalysisResults()
	{
		return this.decline_error_timeout_trans;
	}

	public final boolean shouldDeclineInvalidAVS()
	{
		return this.should_decline_invalid_AVS;
	}

	public final boolean shouldDeclineInvalidCVV2()
	{
		return this.should_decline_invalid_CVV2;
	}

	public final boolean shouldFlushStoreAndForward()
	{
		return this.flush_store_forward;
	}

	/**
	 * Processing needs full card processing or full authorization; acquirers never process, and
	 * check processors and unknown types throw.
	 */
	public boolean shouldProcessIssuerAccountInfo()
	{
		if (isAcquirer())
			return false;
		else if (isIssuer())
			return this.card_info_processing == CardProcessing.FULL || this.authorization_capability == AuthCapability.FULL;
		else if (isCheckProcessor())
			throw new XSoftwareFailure("Method not supported for a Check Processor sink node");
		else
			throw new XSoftwareFailure("Unrecognised acquirer [" + this.authorizer_type + "]");
	}

	/**
	 * Unlike shouldProcessIssuerAccountInfo, validation also accepts VALIDATION_ONLY card
	 * processing.
	 */
	public boolean shouldValidateIssuerAccountInfo()
	{
		if (isAcquirer())
			return false;
		else if (isIssuer())
			return this.card_info_processing == CardProcessing.VALIDATION_ONLY
			|| this.card_info_processing == CardProcessing.FULL
			|| this.authorization_capability == AuthCapability.FULL;
		else if (isCheckProcessor())
			throw new XSoftwareFailure("Method not supported for a Check Processor sink node");
		else
			throw new XSoftwareFailure("Unrecognised acquirer [" + this.authorizer_type + "]");
	}

	public final boolean shouldNotifyAcquirerFileUpdate()
	{
		return this.notify_acq_file_update;
	}

	public final boolean shouldNotifyEarlyForAdvices()
	{
		return this.notify_early_for_advices;
	}

	public final boolean shouldNotifyPinFailure()
	{
		return this.notify_pin_failure;
	}

	public boolean shouldNotifyForFullAuth()
	{
		// True only when the node both has full capability and has an issuer address configured.
		return this.authorization_capability == AuthCapability.FULL && this.can_connect_to_issuer;
	}

	@Override
	public boolean shouldReverseInflightTrans()
	{
		return !this.dont_reverse_inflight_trans;
	}

	@Override
	public boolean shouldReverseDeclinedTrans()
	{
		return !this.dont_reverse_declined_trans;
	}

	public boolean shouldReverseLateOnlineResponses()
	{
		return this.reverse_late_online_responses;
	}

	public boolean shouldDesensitizeData()
	{
		// The license can force desensitization even when the node setting is off.
		return this.desensitize_data || LicenseInspector.doesLicenseEnforcePCICompliance();
	}

    /**
     * Has the same rule as shouldValidateIssuerAccountInfo: validation-only or full card
     * processing, or full authorization capability, for issuers.
     */
    public boolean shouldValidateIssuerCardInfo()
    {
        if (isAcquirer())
        {
            return false;
        }
		else if (isIssuer())
		{
			return this.card_info_processing == CardProcessing.VALIDATION_ONLY
			|| this.card_info_processing == CardProcessing.FULL
			|| this.authorization_capability == AuthCapability.FULL;
		}
		else if (isCheckProcessor())
		{
			throw new XSoftwareFailure("Method not supported for a Check Processor sink node");
		}
		else
		{
			throw new XSoftwareFailure("Unrecognised acquirer [" + this.authorizer_type + "]");
		}
	}
	
	
	@Override
	boolean shouldDeadEndMessage(Tran tran, TranmgrMsg msg) throws XBelvidor
	{
		// Only a node that is not the transaction's control node checks the dead-end marker in the
		// message's structured data.
		if (tran != null && tran.isControlNode(this.getNodeName()) == false)
		{
			try
			{
				StructuredData structured_data = msg.getStructuredData();
				if (structured_data == null) return false;
				return structured_data.isDeadEndMessage();
			}
			catch (Exception ex)
			{
				// Any failure reading the structured data treats the message as not dead-ended, so
				// it is processed normally.
				return false;
			}
		}
		return false;
	}

	@Override
	protected boolean shouldConnectToRemote()
	{
		// Issuer nodes with a named issuer other than DummyPosbal connect only when an issuer
		// address is configured; DummyPosbal and check processors connect unless they authorize
		// fully themselves; other types use the base class rule.
		if (isIssuer())
		{
			//if the tranmgr talks directly to an issuer we use the can_connect_to_issuer variable
			if (this.issuer_name != null && !this.issuer_name.equals("DummyPosbal"))
				return this.can_connect_to_issuer;

			//otherwise we use the authorization capabilities
			return this.authorization_capability != AuthCapability.FULL;
		}
		else if (isCheckProcessor())
		{
			return this.authorization_capability != AuthCapability.FULL;
		}
		return super.shouldConnectToRemote();
	}

	/**
	 * Returns TRUE if the sink node allows orphaned reversals (to be sent out), otherwise FALSE.
	 * @return TRUE if orphaned reversals are allowed otherwise FALSE.
	 */
	public boolean shouldAllowOrphanedReversals()
	{
		return this.allow_orphaned_reversals;
	}

	public boolean shouldAllowStandinForBudgetTransactions()
	{
		return this.allow_standin_for_budget_transactions;
	}

	public boolean shouldAutoReverseAuthorizationOverage()
	{
		return this.auto_rev_auth_overage;
	}

	public final boolean shouldSendServerIDInSwitchKey()
	{
		return this.send_server_id_in_switch_key;
	}
	
	public final boolean shouldUpdateCardAcceptorNameLocFromResponses()
	{
		return this.update_ca_name_loc_from_rsps;
	}
	
	/**
	 * Helper method that looks up the mapped acquiring institution id for the transaction.
	 * 
	 * @param tran The transaction.
	 * @return Mapped Acquiring Inst Id
	 */
	String getMappedAquiringInstId(Tran tran)
	{
		// Returns null when no mapping matches; unlike the two helpers below there is no fallback.
		String acquiring_inst_id = this.sink_node_field_mapper.getAcquiringInstitutionIdCode(tran.db.card_acceptor_id_code, tran.db.network_id_actual, tran.db.card_acceptor_term_id, tran.db.merchant_type, getPanEntryModeFromTran(tran));
		return acquiring_inst_id;
	}
	
	/**
	 * Helper method that looks up the mapped card acceptor id for the transaction.
	 * 
	 * @param tran The transaction.
	 * @return Mapped Card Acceptor Id
	 */
	String getMappedCardAcceptorId(Tran tran)
	{
		// Falls back through getCardAcceptor, which prefers a sink value already set on the
		// transaction over the inbound card acceptor id.
		String card_acceptor_id_code = this.sink_node_field_mapper.getMappedCardAcceptorIdCode(tran.db.card_acceptor_id_code, tran.db.network_id_actual, tran.db.card_acceptor_term_id,tran.db.merchant_type, getPanEntryModeFromTran(tran));

		//if not found in the DB then simply apply the default find field 42 (i.e the inbound CA)
		if (card_acceptor_id_code == null)
			return getCardAcceptor(tran);
		
		return card_acceptor_id_code;
	}
	
	/**
	 * Helper method that looks up the mapped card acceptor terminal id for the transaction.
	 * 
	 * @param tran The transaction.
	 * @return Mapped Card Acceptor Terminal Id
	 */
	String getMappedTerminalId(Tran tran)
	{
		// Falls back through getTerminalId, which prefers a sink value already set over the
		// inbound terminal id.
		String card_acceptor_terminal_id_code = this.sink_node_field_mapper.getMappedTerminalId(tran.db.card_acceptor_id_code,tran.db.network_id_actual, tran.db.card_acceptor_term_id, tran.db.merchant_type, getPanEntryModeFromTran(tran));

		//if not found in the DB then simply apply the default find field 41 (i.e the inbound CAT)
		if (card_acceptor_terminal_id_code == null)
			return getTerminalId(tran);

		return card_acceptor_terminal_id_code;
	}

	/**
	 * Fills the sink acquiring institution from the mapper on first use, so later calls return the
	 * stored value without another lookup.
	 */
	@Override
	protected String getAcquiringInst(Tran tran)
	{
		//the acquiring_inst may not have been set yet
		if (tran.db.sink_node_acquiring_inst == null)
		{
			//not set yet, so go to mapper
			setAcquiringInstIdCode(tran);
		}
		return tran.db.sink_node_acquiring_inst;
	}

	@Override
	protected String getCardAcceptor(Tran tran)
	{
		if (tran.db.sink_node_card_acceptor_id != null) return tran.db.sink_node_card_acceptor_id;
		return tran.db.card_acceptor_id_code;
	}

	@Override
	protected String getTerminalId(Tran tran)
	{
		if (tran.db.sink_node_card_acceptor_term_id != null) return tran.db.sink_node_card_acceptor_term_id;
		return tran.db.card_acceptor_term_id;
	}

	@Override
	void setReconEntityInfo(Tran tran, TranmgrMsg msg) throws Exception
	{
		// Without a sink node on the transaction there is nothing to fill in.
		if (tran.mem.sink_node == null)
		{
			return;
		}
		
		// Message types accepted by isSinkNodeMsgType fill in the source-side batch fields; all
		// other types fill in the sink-side fields.
		if (Iso8583.MsgType.isSinkNodeMsgType(tran.db.msg_type))
		{
			setReconEntityInfoSourceNode(tran, msg);
		}
		else
		{
			setReconEntityInfoSinkNode(tran);
		}
	}

	/**
	 * Assigns the sink recon entity and batch. When source business date is used, the batch
	 * follows the source's settlement date, read from the source's current batch for timeout
	 * reversals and from the transaction otherwise. Without a source node, or without that option,
	 * the current batch is used. The exception flag is always set to true here, and
	 * updateReconEntityInfo recomputes it later.
	 */
	private void setReconEntityInfoSinkNode(Tran tran)
	throws Exception
	{
		ReconEntity recon_entity = getReconEntity(tran, null);
		tran.db.sink_node_settlement_entity = recon_entity.getId();

		Batch batch = null;
		if (useSourceBusinessDate())
		{
			if (tran.mem.source_node == null)
			{
				batch = recon_entity.getCurrentBatch();
				tran.db.sink_node_date_settlement = batch.getSettlementDateAsString();
			}
			else
			{
				Timestamp source_node_batch_settlement_date;
				String source_node_date_settlement;
				
				StructuredData struct_data = tran.db.getStructuredDataReqInstance();
				if(struct_data != null && struct_data.isTmTimeoutRev() == true)
				{
					//In case of inbound timeout reversal use the source node's current batch.
					ReconEntity src_recon_entity = tran.mem.source_node.getReconEntity(tran, null);
					source_node_batch_settlement_date = src_recon_entity.getCurrentBatch().getSettlementDateAsTimestamp();
					source_node_date_settlement = src_recon_entity.getCurrentBatch().getSettlementDateAsString();
				}
				else
				{
					source_node_batch_settlement_date = tran.db.source_node_batch_settlement_date;
					source_node_date_settlement = tran.db.source_node_date_settlement;
				}
				
				// The source settlement timestamp is formatted as month then day, four digits, to
				// select the batch with that settlement date.
				batch = recon_entity.getBatchByDateSettlement(
						new DateTime(source_node_batch_settlement_date).get("MMdd"));
				// A closed batch cannot take new transactions, so assignment fails instead of
				// falling back to the current batch.
				if (batch.isClosed())
				{
					throw new XSoftwareFailure("ReconEntity.getBatchByDateSettlement(String) has returned a closed batch. It is not possible to assign a transaction to a closed batch.");
				}
				tran.db.sink_node_date_settlement = source_node_date_settlement;
			}
		}
		else
		{
			batch = recon_entity.getCurrentBatch();
			tran.db.sink_node_date_settlement = batch.getSettlementDateAsString();
		}

		tran.db.sink_node_batch = batch.getNr();
		tran.db.sink_node_batch_settlement_date = batch.getSettlementDateAsTimestamp();
		tran.db.sink_node_batch_exception = true;
		// The currency code comes from the transaction's sink node, which may differ from this
		// node.
		tran.db.sink_node_currency_code = tran.mem.sink_node.getCurrencyCode(tran);
	}

	/**
	 * With external business date enabled and field 15 present in the message, the batch is the
	 * one for that settlement date and the field value is stored; otherwise the current batch and
	 * its date are used.
	 */
	private void setReconEntityInfoSourceNode(Tran tran, TranmgrMsg msg)
	throws Exception
	{
		ReconEntity recon_entity = getReconEntity(tran, msg);
		String date_settlement_in_msg = null;
		if (msg != null)
		{
			date_settlement_in_msg = msg.getField(Iso8583.Bit._015_DATE_SETTLEMENT);
		}

		Batch batch = null;
		if (useExternalBusinessDate() && date_settlement_in_msg != null)
		{
			batch = recon_entity.getBatchByDateSettlement(date_settlement_in_msg);
			if (batch.isClosed())
			{
				throw new XSoftwareFailure("ReconEntity.getBatchByDateSettlement(String) has returned a closed batch. It is not possible to assign a transaction to a closed batch.");
			}
			tran.db.source_node_date_settlement = date_settlement_in_msg;
		}
		else
		{
			batch = recon_entity.getCurrentBatch();
			tran.db.source_node_date_settlement = batch.getSettlementDateAsString();
		}

		tran.db.source_node_settlement_entity = recon_entity.getId();
		tran.db.source_node_batch = batch.getNr();
		tran.db.source_node_batch_settlement_date = batch.getSettlementDateAsTimestamp();
		tran.db.source_node_batch_exception = true;
	}

	@Override
	void updateReconEntityInfo(Tran tran, TranmgrMsg msg) throws Exception
	{
		if (Iso8583.MsgType.isSinkNodeMsgType(tran.db.msg_type))
		{
			updateReconEntityInfoSourceNode(tran);
		}
		else
		{
			updateReconEntityInfoSinkNode(tran, msg);
		}
	}

	/**
	 * Moves the sink batch to the one named by field 15 when external business date applies. The
	 * exception flag then records whether the assigned batch differs from the current one; for
	 * example, current batch 12 and assigned batch 11 give true.
	 */
	private void updateReconEntityInfoSinkNode(Tran tran, TranmgrMsg msg) throws Exception
	{
		ReconEntity recon_entity = getReconEntity(tran, msg);
		String date_settlement_in_msg = null;
		if (msg != null)
		{
			date_settlement_in_msg = msg.getField(Iso8583.Bit._015_DATE_SETTLEMENT);
		}

		if (useExternalBusinessDate() && date_settlement_in_msg != null)
		{
			Batch batch = recon_entity.getBatchByDateSettlement(date_settlement_in_msg);
			if (batch.isClosed())
			{
				throw new XSoftwareFailure("ReconEntity.getBatchByDateSettlement(String) has returned a closed batch. It is not possible to assign a transaction to a closed batch.");
			}
			tran.db.sink_node_batch = batch.getNr();
			tran.db.sink_node_date_settlement = date_settlement_in_msg;
			tran.db.sink_node_batch_settlement_date = batch.getSettlementDateAsTimestamp();
		}

		tran.db.sink_node_batch_exception = recon_entity.getCurrentBatchNr() != tran.db.sink_node_batch;
	}

	/**
	 * Only the exception flag is refreshed for the source side; the batch itself is not
	 * reassigned.
	 */
	private void updateReconEntityInfoSourceNode(Tran tran)
	throws Exception
	{
		ReconEntity recon_entity = getReconEntity(tran, null);
		tran.db.source_node_batch_exception = recon_entity.getCurrentBatchNr() != tran.db.source_node_batch;
	}

	/**
	 * With draft capture 0, the source and sink completion indicators must be compatible: source 2
	 * needs sink 2, and sink 0 needs source 0. For example, source 2 with sink 1 declines with
	 * response code 92 and route configuration details. The sink's recon granularity then decides
	 * which identifiers must be present.
	 */
	void validateSinkFieldsForRecon(Tran tran, TranmgrMsg msg) throws XTmDeclineTran
	{
		if (tran.db.draft_capture == 0)
		{
			if ((tran.mem.source_node.getCompletionIndicator() == 2 && tran.mem.sink_node.getCompletionIndicator() != 2)
					|| (tran.mem.sink_node.getCompletionIndicator() == 0 && tran.mem.source_node.getCompletionIndicator() != 0))
			{
				String[] detail = { Node.ReconGranularity.getString(tran.mem.source_node.getReconGranularity()),
						Node.CmpInd.getString(tran.mem.source_node.getCompletionIndicator()),
						Node.ReconGranularity.getString(tran.mem.sink_node.getReconGranularity()),
						Node.CmpInd.getString(tran.mem.sink_node.getCompletionIndicator())
				};

				throw new XTmDeclineTran(tran, "92", TranmgrInvalidRouteConfiguration.class, detail);
			}
		}

		int g = tran.mem.sink_node.getReconGranularity();
		switch (g)
		{
			case 0:
				{
					// Granularity 0 needs both terminal id (field 41) and card acceptor id (field
					// 42).
					if (tran.db.card_acceptor_term_id == null)
					{
						throw new XTmRoutingFieldNotPresent(tran, Iso8583.Bit._041_CARD_ACCEPT_TERMINAL_ID);
					}
					if (tran.db.card_acceptor_id_code == null)
					{
						throw new XTmRoutingFieldNotPresent(tran, Iso8583.Bit._042_CARD_ACCEPT_ID_CODE);
					}
					break;
				}
			case 1:
				{
					if (tran.db.card_acceptor_id_code == null)
					{
						throw new XTmRoutingFieldNotPresent(tran, Iso8583.Bit._042_CARD_ACCEPT_ID_CODE);
					}
					break;
				}
			case 2:
				{
					//acquiring_inst can be set by routing db
					if (tran.mem.sink_node.getAcquiringInst(tran) == null)
					{
						throw new XTmReconGranularityNoAcquirerId(tran, tran.mem.sink_node.getNodeName());
					}
					break;
				}
			case 3:
				{
					break;
				}
			// Any granularity outside 0 to 3 is treated as a software failure, not a decline.
			default:
			{
				throw new XSoftwareFailure("Invalid recongranularity for tran " + tran.db.tran_nr);
			}
		}
	}

	/* pin velocity clear time methods */
	private synchronized void stopPinVelocityClearTimer()
	{
		if (this.pin_clear_timer != null)
		{
			this.pin_clear_timer.stop();
			this.pin_clear_timer = null;
		}
	}

	/**
	 * Schedules the next PIN-try reset for the configured time of day, stopping any running timer
	 * first so only one is pending. Timer events go to this node's queue and are matched by name
	 * in processTimerExpired. Acquirer nodes never schedule it.
	 */
	private synchronized void startPinVelocityClearTimer()
	{
		// belt n braces as this method should only be called for issuer nodes
		if (isAcquirer())
		{
			return;
		}

		stopPinVelocityClearTimer();

		int hour_of_expire, minute_of_expire, second_of_expire;

		if (this.pin_clear_timestamp == null)
		{
			hour_of_expire = minute_of_expire = second_of_expire = 0;
		}
		else
		{
			hour_of_expire = this.pin_clear_timestamp.getHours();
			minute_of_expire = this.pin_clear_timestamp.getMinutes();
			second_of_expire = this.pin_clear_timestamp.getSeconds();
		}

		long millis_till_timer_expires;
		try
		{
			// The wait is measured to the next occurrence of the configured time; a bad time input
			// becomes a software failure.
			millis_till_timer_expires = DateTime.getNumMillisUntilNextOccurance(hour_of_expire, minute_of_expire, second_of_expire);
		}
		catch (XInputParameterError e)
		{
			throw new XSoftwareFailure();
		}

		this.pin_clear_timer = new Timer(getQueue(), millis_till_timer_expires, new TimerUser(this.getNodeName(), this.pin_clear_timer_ref));
	}

	@Override
	protected void processTimerExpired(Timer.Event timer_event)
	{
		Object user_ref = timer_event.user_ref;

		if (user_ref instanceof TimerUser)
		{
			TimerUser user = (TimerUser)user_ref;

			// After a reset the timer is scheduled again, so counters are cleared once every day.
			if (this.pin_clear_timer_ref.equals(user.getTimerName()))
			{
				this.pinvelocity.resetPinTries();
				startPinVelocityClearTimer();
			}
			else
			{
				// Timers with other names, and events without a TimerUser, are left to the base
				// class.
				super.processTimerExpired(timer_event);
			}
		}
		else
		{
			super.processTimerExpired(timer_event);
		}
	}

	public void updateLateResponseReceived(Tran tran, TranmgrMsg msg)
	{
		sink_perfmon.updateLateResponseReceived(tran, msg);
	}

	/**
	 * Register sink node with Performance Monitor.
	 * 
	 * @return         the sink node performance monitor object.
	 * 
	 */
	@Override
	protected PerfMonNodeInstance initPerfMon()
	{
		// Registering here keeps a sink-specific reference, used for late-response updates, along
		// with the base instance returned.
		this.sink_perfmon = PerfMonManager.registerSinkNode(this);
		return this.sink_perfmon;
	}

	@Override
	protected void copyPerfMonInstance(Node old_node)
	{
		// A replacement node reuses the old node's performance monitor entry instead of
		// registering a new one.
		this.sink_perfmon = ((SinkNode)old_node).sink_perfmon;
	}

	@Override
	protected AContext getAsContext()
	{
		return this.context;
	}

	/**
	 * Both track storage checks return false under a PCI-enforcing license, whatever the node
	 * setting.
	 */
	public boolean shouldTrack1BeStored()
	{
		// Determine if Track 1 data should be stored
		//but not if the license is PCI compliant
		return this.advice_track1_required
				&& !LicenseInspector.doesLicenseEnforcePCICompliance();
	}

	public boolean shouldOriginalTrack2BeStored()
	{
		// Determine if Track 2 data for Advice Transactions should be stored
		// but not if the license is PCI compliant
		return this.advice_orig_track2_required
				&& !LicenseInspector.doesLicenseEnforcePCICompliance();
	}

	@Override
	protected boolean doActiveActiveOnOutgoingMsg(Tran tran, TranmgrMsg msg) throws XBelvidor
	{
		return this.tm_aa_mgr.processOutgoingSinkNodeMsg(this, tran, msg);
	}

	private String getPanEntryModeFromTran(Tran tran)
	{
		// Null-safe so mapper lookups still run when the transaction has no memory data or POS
		// entry mode.
		if (tran.mem == null) return null;
		if (tran.mem.pos_entry_mode == null) return null;
		return tran.mem.pos_entry_mode.getPanEntryMode();
	}

	/**
	 * Enum describing the possible external processing types of a Sink Node of type external processing.
	 */
	public enum EExternalProcessingType
	{
		RISK_ANALYSIS("RiskAnalysis", "RA"),
		POST_AUTH_RISK_ANALYSIS("PostAuthRiskAnalysis", "PARA"),
		DYNAMIC_CURRENCY_CONVERSION("DynamicCurrencyConversion", "DCC");

		private String unique_name = null;
		private String unique_code = null;

		EExternalProcessingType(String unique_name, String unique_code)
		{
			this.unique_name = unique_name;
			this.unique_code = unique_code;
		}

		public String getUniqueName()
		{
			return this.unique_name;
		}

		public String getUniqueCode()
		{
			return this.unique_code;
		}

		/**
		 * Get a <code>EExternalProcessingType</code> based on the unique name.
		 * 
		 * @param unique_name The unique name of an external processing type.
		 * @return The <code>EExternalProcessingType</code> matching the unique name.
		 */
		static EExternalProcessingType getFromUniqueName(String unique_name)
		{
			// Matching is exact and case-sensitive on the unique name; no match, including a null
			// name, throws.
			for (EExternalProcessingType t : values())
			{
				if (t.getUniqueName().equals(unique_name)) return t;
			}

			throw new XSoftwareFailure("Unrecognized external processing type with unique name '" + unique_name + "'.");
		}
	}

	/**
	 * Enum describing all valid SinkNode types.
	 */
	public enum ESinkNodeType
	{
		AUTHORIZATION("Transaction authorization"),
		EXTERNAL_PROCESSING("External processing");

		// The description of this type.
		private String description = null;

		/**
		 * Create a SinkNodeType enumeration item.
		 * @param description The description of the type.
		 */
		ESinkNodeType(String description)
		{
			this.description = description;
		}

		/**
		 * @return The description of the type.
		 */
		public String getDescription()
		{
			return this.description;
		}

		/**
		 * @param sink_node_type_db The database value of the SinkNode type.
		 * @return The enum for the given database value.
		 */
		private static ESinkNodeType getFromDbValue(int sink_node_type_db)
		{
			// Database value 0 is AUTHORIZATION and 1 is EXTERNAL_PROCESSING; any other value
			// stops node construction.
			switch (sink_node_type_db)
			{
				case (0): return AUTHORIZATION;
				case (1): return EXTERNAL_PROCESSING;
			}

			throw new XSoftwareFailure("Unrecognized sink node type ("+sink_node_type_db+")");
		}
	}

	public static class AuthorizerType
	{
		/**
		 * Values stored in the database authorizer type column; a NULL column is read as ACQUIRER.
		 */
		public static final int ISSUER=0;
		public static final int ACQUIRER=1;
		public static final int CHECK_PROCESSOR=2;
	}

	public static class AuthCapability
	{
		/**
		 * Values of authorization_capability; only FULL is tested in this class.
		 */
		public static final int BALANCES_STAND_IN = 1;
		public static final int FULL = 2;
		public static final int NONE = 3;
		public static final int VELOCITIES_STAND_IN = 4;
	}

	public static class CardProcessing
	{
		/**
		 * Values of card_info_processing used by the issuer validation and processing checks.
		 */
		public static final int NONE=0;
		public static final int VALIDATION_ONLY=1;
		public static final int FULL=2;
	}

	public static class PinProcessing
	{
		/**
		 * Only VERIFY causes a PIN key to be loaded in setupCryptoKeys.
		 */
		public static final int NONE=0;
		public static final int TRANSLATE=1;
		public static final int VERIFY=2;
	}


	public static class PinVerifyMethod
	{
		/**
		 * Chooses which PIN verification key setupCryptoKeys loads for VERIFY processing.
		 */
		public static final int IBM=0;
		public static final int VISA=1;
	}

	public static class TranReversalOptions
	{
		/**
		 * Bit values combined in the database reversal options column; bit 2 covers both in-flight
		 * and declined.
		 */
		public static final int DONT_REVERSE_IN_FLIGHT = 1;
		public static final int DONT_REVERSE_IN_FLIGHT_AND_DECLINED = 2;
		public static final int DONT_REVERSE_DECLINED = 4;
		public static final int REVERSE_LATE_ONLINE_RSP = 8;
	}

	public static class SinkMappingSdTags
	{
		/**
		 * Values recorded per tag in sink_node_mapped_sd_tags by setMappedSdTags.
		 */
		public static final String NOT_OVERWRITTEN = "0";
		public static final String OVERWRITTEN = "1";
	}
}
