package belvidor.realtime.apps.tranmgr;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belvidor.realtime.apps.tranmgr.tranprofile.TranMatchResult;
import belvidor.realtime.sdk.card.AccountParameters;
import belvidor.realtime.sdk.card.CardScheme;
import belvidor.realtime.sdk.card.TotalsGroup;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrLoadingTranControlNodeNotFound;
import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.message.bitmap.ATrack1;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.NotificationTran;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.PosGeographicData;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToAddSubfield;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.IResource;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

/**
 * In-memory copy of a transaction.
 */
class Tran implements IResource
{
	/**
	 * Our memory image
	 */
	MemoryImage mem = new MemoryImage();

	/**
	 * Our database image
	 */
	DatabaseImage db = new DatabaseImage();

	/**
	 * Member object containing mem attributes
	 */
	final class MemoryImage
	{

		/**
		 * Store and forward queue
		 */
		public StoreAndForwardQueue sfwd_queue;

		/**
		 * Store Authorizer
		 */
		public AAuthorizer authorizer;

		/**
		 * Participant id
		 */
		public Integer participant_id;

		/**
		 * Acquiring
		 */
		public CardScheme acq_card;

		/**
		 * Account Parms
		 */
		public AccountParameters account_params;

		/**
		 * Card Set
		 */
		public String card_set;

		/**
		 * Card Type
		 */
		public String card_type;

		/**
		 * Limits Class
		 */
		public String limits_class;

		/**
		 * Routing Group
		 */
		public String routing_group;

		/**
		 * currency code of Account
		 */
		public String currency_code_account;

		/**
		 * Card Acceptor
		 */
		public CardAcceptor card_acceptor;

		/**
		 * Source MetaNode
		 */
		public SourceNode source_node;

		/**
		 * Sink MetaNode
		 */
		public SinkNode sink_node;

		/**
		 * Control node of the trans, looked up from the control node name stored
		 * with the trans.
		 */
		public SinkNode control_node;

		public List<SinkNode> control_nodes;

		/**
		 * Customer Service Sink Node.
		 */
		public SinkNode customer_sink_node;

		/**
		 * Totals Group
		 */
		public TotalsGroup totals_group;

		/**
		 * Track2
		 */
		public Track2 track2;

		/**
		 * Track1.
		 */
		public ATrack1 track1;

		/**
		 * ServiceRestrictionCode
		 */
		public ServiceRestrictionCode service_restriction_code;

		/**
		 * pos_geographic_data object
		 */
		public PosGeographicData pos_geographic_data;

		/**
		 * pos_entry_mode object
		 */
		public PosEntryMode pos_entry_mode;

		/**
		 * pos_data_code object
		 */
		public PosDataCode pos_data_code;

		/**
		 * Our Additional Amounts
		 */
		public AdditionalAmounts additional_amounts;

		/**
		 * Our balances
		 */
		public AdditionalAmounts balances;

		/**
		 * PIN
		 */
		public String pin_code;

		/**
		 * Source node PIN Verification Data, e.g. pvki, pvv, etc
		 */
		public String source_node_pin_data;

		/**
		 * Sink node PIN Verification Data, e.g. pvki, pvv, etc
		 */
		public String sink_node_pin_data;

		/**
		 * Card Validation Data
		 */
		public String validation_data;

		/**
		 * Cardholder information
		 */
		public String cardholder_info;

		/**
		 * Source node security information
		 */
		public String source_node_security_info;

		/**
		 * Sink node security information
		 */
		public String sink_node_security_info;

		/**
		 * Additional Data
		 */
		public String additional_data;

		/**
		 * Sink node additional data
		 */
		public String sink_node_additional_data;

		/**
		 * American Express CID for the transaction.
		 */
		public String american_express_cid;
		
		/**
		 * 3-D Secure data
		 */
		public String secure_3d_data;
		
		/**
		 * UCAF data
		 */
		public String ucaf_data_rsp;
		
		public String masked_pan;

		/**
		 * Status of tran when loaded from db
		 */
		public int original_state;

		/**
		 * Type of local authorization attempted
		 */
		public int type_of_local_auth_attempted = 0;

		/**
		 * Type of offline authorization performed
		 */
		public int type_of_offline_auth_performed = 0;

		/**
		 * is set when a trans is processed by an external node
		 */
		public String external_processing_node_name = null;

		/**
		 * is set when a trans is processed by an external node
		 */
		public SinkNode.EExternalProcessingType external_processing_type = null;

		/**
		 * Auto-acquirer retransmit count
		 */
		public int retransmit_count = 0;

		/**
		 * Auto-acquirer maximum number of times to retransmit, negative is default value
		 */
		public int retransmit_max = -1;

		public Integer original_tran_completion_state = null;

		private int trace_msg_type_in = -1;

		private int trace_msg_type_source = -1;

		private int trace_msg_type_sink = -1;

		/**
		 * -1 means the original tran number is unknown. getOriginalTran tests for it.
		 */
		public long source_node_original_tran_nr = -1;

		public boolean standin_allowed = true;

		public int msg_type_original = -1;

		public String sink_node_date_settlement_original = null;

		public String node_to_inject_at;

		/**
		 * Local transaction date-time, built from the local date and time.
		 */
		public DateTime datetime_local = null;

		public int in_flight_counter = 0;

		/**
		 * This is used to hold the value of the variant provided not stored in
		 * the database.
		 */
		private String cvv = null;

		private boolean cvv_originated_from_track1 = false;

		/**
		 * This is used to hold the value of the variant provided not stored in
		 * the database.
		 */
		private String cvv2 = null;

		/**
		 * The Dynamic Currency Conversion provider routing id if applicable,
		 * taken from the currency conversion info of the request.
		 */
		public String dcc_provider_routing_id;

		/**
		 * Set if an attempt was made to match a tran to a tran-profile
		 */
		public TranMatchResult tran_profile_routing_result;

		public String related_tran_type;

		/**
		 * Server id of the original transaction.
		 */
		public String orig_tran_server_id;

		/**
		 * If this transaction is linked to another transaction in some way
		 * (e.g. a completion advice linked to the original transaction), this is
		 * the linked transaction.
		 */
		private Tran orig_tran = null;

		/** Application extension cache. */
		private Map<String, Object> volatile_cache;

		/**
		 * Checks if a node can be a dualnode
		 * 
		 * @return
		 */
		private boolean canBeDualNode()
		{
			// Only these four original message types may have their source or sink name resolved
			// through the opposite node manager. Any other type whose node is missing fails to
			// load.
			if (Iso8583.MsgType.getOriginalMsgType(db.msg_type) == 800
			|| Iso8583.MsgType.getOriginalMsgType(db.msg_type) == 802
			|| Iso8583.MsgType.getOriginalMsgType(db.msg_type) == 1312
			|| Iso8583.MsgType.getOriginalMsgType(db.msg_type) == 1314)
			{
				return true;
			}
			return false;
		}

		/**
		 * Constructor
		 */
		public MemoryImage()
		{
			this.sfwd_queue = null;
			this.authorizer = null;
			this.participant_id = null;
			this.acq_card = null;
			this.account_params = null;
			this.card_set = null;
			this.card_type = null;
			this.limits_class = null;
			this.routing_group = null;
			this.currency_code_account = null;
			this.card_acceptor = null;
			this.source_node = null;
			this.sink_node = null;
			this.control_node = null;
			this.control_nodes = null;
			this.customer_sink_node = null;
			this.totals_group = null;
			this.track2 = null;
			this.track1 = null;
			this.service_restriction_code = null;
			this.pos_geographic_data = null;
			this.pos_entry_mode = null;
			this.pos_data_code = null;
			this.additional_amounts = null;
			this.balances = null;
			this.pin_code = null;
			this.source_node_pin_data = null;
			this.sink_node_pin_data = null;
			this.validation_data = null;
			this.cardholder_info = null;
			this.source_node_security_info = null;
			this.sink_node_security_info = null;
			this.additional_data = null;
			this.sink_node_additional_data = null;
			this.american_express_cid = null;
			this.secure_3d_data = null;
			this.ucaf_data_rsp = null;

			this.type_of_local_auth_attempted = 0;
			this.type_of_offline_auth_performed = 0;
			this.external_processing_node_name = null;
			this.external_processing_type = null;
			this.retransmit_count = 0;
			this.retransmit_max = -1;

			this.original_tran_completion_state = null;

			trace_msg_type_in = -1;
			trace_msg_type_source = -1;
			trace_msg_type_sink = -1;

			source_node_original_tran_nr = -1;

			this.standin_allowed = true;
			this.msg_type_original = -1;
			this.sink_node_date_settlement_original = null;

			this.node_to_inject_at = null;

			datetime_local = null;

			this.in_flight_counter = 0;

			cvv = null;
			cvv_originated_from_track1 = false;
			cvv2 = null;

			this.dcc_provider_routing_id = null;
			this.tran_profile_routing_result = null;

			this.related_tran_type = null;
			this.orig_tran_server_id = null;
			this.orig_tran = null;

			// The volatile cache is the only member created non-null, so the volatile data methods
			// can use it without a null check.
			this.volatile_cache = new HashMap<String, Object>();
		}

		public void init() throws Exception
		{
			init(true);
		}

		/**
		 * Initialises the memory image from the database image.
		 */
		void init(boolean is_new_tran) throws Exception
		{
			try
			{
				PerfMonManager.enterMethod("Tran.MemoryImage.init");

				// Remember the state the tran had when it was loaded.
				original_state = db.state;
				/*
				 * Determine backup-copy of sink_node_security_info.
				 */
				if (sink_node_security_info == null)
				{
					// The sink security info falls back to the source node's copy when no sink
					// value has been set.
					sink_node_security_info = source_node_security_info;
				}

				if (db.track2 != null)
				{
					this.track2 = new Track2(db.track2);
				}

				if (db.pos_geographic_data != null)
				{
					this.pos_geographic_data = new PosGeographicData(db.pos_geographic_data);
				}

				if (db.pos_entry_mode != null)
				{
					this.pos_entry_mode = new PosEntryMode(db.pos_entry_mode);
				}

				if (db.service_restriction_code != null)
				{
					this.service_restriction_code = new ServiceRestrictionCode(db.service_restriction_code);
					// A "000" service restriction code on a manually keyed PAN is dropped, so the
					// tran carries none. This relies on pos_entry_mode being parsed just above.
					// Any other code or entry mode keeps the parsed value.
					if (db.service_restriction_code.equals("000"))
					{
						if ((pos_entry_mode != null) && pos_entry_mode.getPanEntryMode().equals("01")) //01 Manual entry
						{
							this.service_restriction_code = null;
						}
					}
				}

				if (db.pos_data_code != null)
				{
					this.pos_data_code = new PosDataCode(db.pos_data_code);
				}

				// Initialise the balances array
				if (additional_amounts != null)
				{
					// A subfield failure here is ignored, so balances may hold only the amounts
					// added before the failure.
					try
					{
						initBalances();
					}
					catch (XFieldUnableToAddSubfield e)
					{
					}
				}

				// source_node
				if (db.source_node != null)
				{
					// When the source name is not a source node, source_node stays null. For
					// dual-node types the participant id is then taken from a sink node of that
					// name, if one exists.
					this.source_node = Config.source_node_mgr.get(db.source_node);
					if (this.source_node == null)
					{
						// For dual-node message types the node may be configured as a sink node
						if (!canBeDualNode())
						{
							throw new XTmOriginalTranNodeNotFound(Tran.this,
									db.source_node_key, true);
						}

						final Node node = Config.sink_node_mgr.get(db.source_node);
						if (node != null)
						{
							participant_id = node.getParticipantId();
						}
					}
					else
					{
						this.participant_id = this.source_node.getParticipantId();
					}
				}

				// sink_node
				if (db.sink_node != null)
				{
					// The participant id found from the source side wins. The sink side only fills
					// it while it is still null.
					this.sink_node = Config.sink_node_mgr.get(db.sink_node);
					if (this.sink_node == null)
					{
						// For dual-node message types the node may be configured as a source node
						if (!canBeDualNode())
						{

							// Unlike the source-side failure, this exception is keyed by the tran
							// number rather than a node key.
							throw new XTmOriginalTranNodeNotFound(Tran.this,
									String.valueOf(db.tran_nr), false);
						}

						final Node node = Config.source_node_mgr.get(db.sink_node);
						if ((participant_id == null) && (node != null))
						{
							participant_id = node.getParticipantId();
						}

						if (node != null)
						{
							this.sfwd_queue = node.getStoreAndForwardQueue();
						}
					}
					else
					{
						this.sfwd_queue = this.sink_node.getStoreAndForwardQueue();
						// The sink node is told to authorize against this tran as part of loading
						// it.
						this.sink_node.setAuthorizer(Tran.this);
						if (participant_id == null)
						{
							this.participant_id = this.sink_node.getParticipantId();
						}
					}
				}

				if (db.notification_trans != null)
				{
					// control_nodes holds only the names that resolved. Unresolved names are
					// reported, not stored, so the list can be shorter than notification_trans.
					this.control_nodes = new ArrayList<SinkNode>();
					final ArrayList<String> control_nodes_missing = new ArrayList<String>();
					
					for (NotificationTran notification_tran : db.notification_trans)
					{
						SinkNode control_node = Config.sink_node_mgr.get(notification_tran.getControlNodeName());
						if (control_node == null)
						{
							// Each missing name is reported once. Names already marked as logged
							// are skipped, and the new ones are marked before the event is raised.
							if (!Config.control_node_mgr
									.isMissingControlNodeEventLogged(notification_tran.getControlNodeName()))
							{
								control_nodes_missing.add(notification_tran.getControlNodeName());
								Config.control_node_mgr.missingControlNodeEventLogged(notification_tran
										.getControlNodeName());
							}
						}
						else
						{
							this.control_nodes.add(control_node);
						}
					}
					// All newly missing names go into one event, joined by ", ". For example,
					// missing A and B give "A, B". The separator test uses indexOf, so it assumes
					// each name appears once in the list.
					if (control_nodes_missing.size() > 0)
					{
						String control_node_str = "";
						for (String control_node : control_nodes_missing)
						{
							control_node_str += control_node;
							if (control_nodes_missing.indexOf(control_node) != control_nodes_missing.size() - 1)
							{
								control_node_str += ", ";
							}
						}
						EventRecorder.recordEvent(new TranmgrLoadingTranControlNodeNotFound(
								new Object[] { control_node_str }));
					}
				}

				if (db.control_node != null)
				{
					this.control_node = Config.sink_node_mgr.get(db.control_node);
					if (this.control_node == null)
					{
						// A missing control node is only reported once per name. The tran still
						// loads with control_node null.
						if (!Config.control_node_mgr.isMissingControlNodeEventLogged(db.control_node))
						{
							EventRecorder
									.recordEvent(new TranmgrLoadingTranControlNodeNotFound(new Object[] { db.control_node }));
							Config.control_node_mgr.missingControlNodeEventLogged(db.control_node);
						}
					}
				}

				// totals_group
				if (db.totals_group != null && !db.totals_group.equals(""))
				{
					totals_group = Config.cards_config_mgr.getCardsConfiguration().getTotalsGroup(db.totals_group);
					if (totals_group == null)
					{
						throw new XSoftwareFailure("Totals Group '" + db.totals_group
								+ "' does not exist");
					}
				}

				// This must run after the node lookups because it needs participant_id, which may
				// still be null here.
				this.card_acceptor = Config.card_acceptor_mgr.get(db.card_acceptor_id_code, participant_id);

				if (db.date_local != null)
				{
					// The year comes from the first two characters of date_local via the DateTime
					// helpers. It is prefixed to date_local and time_local to fill the
					// 14-character pattern, so those two must supply the remaining 10 characters.
					String year = DateTime.getYYYY(DateTime.getYY(db.date_local.substring(0, 2)));
					datetime_local = new DateTime("yyyyMMddhhmmss", year + db.date_local + db.time_local);
				}

				// The DCC routing id is only taken from the request's structured data for an
				// accepted offer and when not already set. Any failure leaves it null.
				if (isAcceptedDCCOffer() && (dcc_provider_routing_id == null))
				{
					try
					{
						StructuredData structured_data_req = db.getStructuredDataReqInstance();
						if (structured_data_req != null)
						{
							CurrencyConvInfo currency_conv_info;
							if ((currency_conv_info = structured_data_req.getCurrencyConvInfo()) != null)
							{
								dcc_provider_routing_id = currency_conv_info.getProviderRoutingId();
							}
						}
					}
					catch (Throwable t)
					{
					}
				}

				// Only for a tran loaded from storage is card and account info re-derived.
				// Failures in either step are ignored and leave those fields as they were.
				if (!is_new_tran)
				{
					if (source_node != null)
					{
						try
						{
							source_node.setCardInfo(Tran.this);
						}
						catch (Exception e)
						{
						}
					}
					if ((db.pan != null) && (db.card_product != null))
					{
						try
						{
							CardParms.setCardAndAccountUsingCardProduct(Tran.this);
						}
						catch (Exception e)
						{
						}
					}
				}

			}
			finally
			{
				PerfMonManager.exitMethod("Tran.MemoryImage.init");
			}
		}

		/**
		 * -1 marks each trace message type as not set, matching the constructor.
		 */
		public void clearTraceFlags()
		{
			trace_msg_type_in = -1;
			trace_msg_type_sink = -1;
			trace_msg_type_source = -1;
		}

		/**
		 * Initialize balances
		 */
		void initBalances() throws Exception
		{
			// Initialise balances array from original additional amounts
			if (additional_amounts != null)
			{
				for (int i = 0, n = additional_amounts.getNrAdditionalAmounts(); i < n; i++)
				{
					AdditionalAmount amount = additional_amounts.getAdditionalAmount(i);
					String amount_type = amount.getAmountType();
					// Amount types "40" and "53" are never copied into balances. The balances
					// object is created lazily, so it stays null when there is nothing to copy.
					if (!amount_type.equals("40") && !amount_type.equals("53"))
					{
						if (balances == null)
						{
							balances = new AdditionalAmounts();
						}
						// Whether a repeated amount is appended or replaces the earlier one
						// depends on the system property.
						if (SystemProperties.allowDuplicateAdditionalAmounts())
						{
							balances.addAdditionalAmount(amount);
						}
						else
						{
							balances.addOrReplaceAdditionalAmount(amount);
						}
					}
				}
			}
		}

		/**
		 * Returns whether this transaction contains an additional amount with the
		 * given account type, amount type and currency.
		 */
		boolean containsAdditionalAmount(String account_type, String amount_type, String currency_code) throws Exception
		{
			if (additional_amounts != null)
			{
				AdditionalAmount amount = additional_amounts.searchAdditionalAmount(account_type, amount_type,
						currency_code);
				if (amount != null)
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * Get the additional amount for a given set of params. Note that
		 * Double.MIN_VALUE is returned if no additional amount with the given params
		 * could be found.
		 */
		double getAdditionalAmount(String account_type, String amount_type, String currency_code) throws Exception
		{
			if (additional_amounts == null)
			{
				// Double.MIN_VALUE is the smallest positive double, not a negative number. It is
				// the not-found sentinel that getNullableAdditionalAmount maps to null.
				return Double.MIN_VALUE;
			}

			AdditionalAmount amount = additional_amounts.searchAdditionalAmount(account_type, amount_type, currency_code);
			if (amount == null)
			{
				return Double.MIN_VALUE;
			}
			else
			{
				return Double.valueOf(amount.getAmount());
			}
		}

		/**
		 * Get the additional amount for a given set of params. Note that NULL is
		 * returned if no additional amount with the given params could be found.
		 */
		Double getNullableAdditionalAmount(String account_type, String amount_type, String currency_code)
				throws Exception
		{
			double amount = getAdditionalAmount(account_type, amount_type, currency_code);
			if (amount == Double.MIN_VALUE)
			{
				return null;
			}
			else
			{
				return amount;
			}
		}

		/**
		 * Stores the given CVV for this transaction and records whether a CVV is
		 * available during authorization.
		 */
		void setCVV(String cvv)
		{
			this.cvv = cvv;

			if (this.cvv != null)
			{
				// Setting the CVV also records on the database image whether a CVV was available
				// during authorization.
				db.cvv_auth_availability = ATranProxy.ECVVAuthAvailability.AVAILABLE_DURING_AUTH;
			}
			else
			{
				db.cvv_auth_availability = ATranProxy.ECVVAuthAvailability.NOT_AVAILABLE_DURING_AUTH;
			}
		}

		/**
		 * Returns the CVV stored for this transaction.
		 */
		String getCVV()
		{
			return cvv;
		}

		/**
		 * Sets that indicates if this cvv1 originated from a track1 de-sensitization
		 * 
		 * @param originated_from_track1
		 */
		void setCVVOriginatedFromTrack1(boolean originated_from_track1)
		{
			this.cvv_originated_from_track1 = originated_from_track1;
		}

		/**
		 * Gets that indicates if this cvv1 originated from a track1 de-sensitization
		 * 
		 * @return
		 */
		boolean isCVVOriginatedFromTrack1()
		{
			return this.cvv_originated_from_track1;
		}

		/**
		 * Stores the given CVV2 for this transaction and records whether a CVV2 is
		 * available during authorization.
		 */
		void setCVV2(String cvv2)
		{
			this.cvv2 = cvv2;
			if (this.cvv2 != null)
			{
				// Same rule as setCVV, applied to the CVV2 availability flag.
				db.cvv2_auth_availability = ATranProxy.ECVVAuthAvailability.AVAILABLE_DURING_AUTH;
			}
			else
			{
				db.cvv2_auth_availability = ATranProxy.ECVVAuthAvailability.NOT_AVAILABLE_DURING_AUTH;
			}
		}

		/**
		 * Returns the CVV2 stored for this transaction.
		 */
		String getCVV2()
		{
			return cvv2;
		}

		/**
		 * Attempt to find the original transaction for this transaction's message
		 * and copy its identifying data into this transaction.
		 * 
		 * @throws Exception 
		 */
		private Tran initOriginalTran(String source_node_name, String source_node_original_key) throws Exception
		{
			// for the search related to reference number we need a TransactionReference
			// instance
			String tran_reference_string = null;
			boolean should_prioritize_tran_references = true;

			TransactionReference tr = db.getTranReference();
			if (tr != null)
			{
				tran_reference_string = tr.getOriginalReferences();
				should_prioritize_tran_references = tr.areOriginalReferencesPrioritized();
			}

			// The transaction reference, when present, lets the cache search by original
			// references and choose whether they take priority over the node key.
			orig_tran = Config.tran_cache.getWithSourceNodeKey(source_node_name, source_node_original_key,
					tran_reference_string, should_prioritize_tran_references);

			// Original key and node already on this tran are kept. Only missing ones are copied
			// from the found original.
			if (db.source_node_original_key == null)
			{
				db.source_node_original_key = orig_tran.db.source_node_key;
			}
			if (db.source_node_original_node == null)
			{
				db.source_node_original_node = orig_tran.db.source_node;
			}

			// A tran number other than -1 lets later getOriginalTran calls use the sink-node-key
			// lookup.
			source_node_original_tran_nr = orig_tran.db.tran_nr;
			msg_type_original = orig_tran.db.msg_type;
			sink_node_date_settlement_original = orig_tran.db.sink_node_date_settlement;
			mem.orig_tran_server_id = orig_tran.db.server_id;

			return orig_tran;
		}

		/**
		 * Lookup the original transaction parent and return it
		 * 
		 * @return the parent transaction or null if none could be found
		 */
		public Tran getOriginalTran()
		{
			// Once found, the original tran is cached in this image and never looked up again.
			if (orig_tran != null)
			{
				return orig_tran;
			}

			try
			{
				// The original tran number is preferred. The source key search is used only when
				// no number is known.
				if (source_node_original_tran_nr != -1)
				{
					orig_tran = Config.tran_cache.getWithSinkNodeKey(String.valueOf(source_node_original_tran_nr));
				}
				else if (db.source_node_original_key != null)
				{
					// we want to search using a specific key and node
					String source_node_name;
					// The recorded original node is used only if it is still a configured source
					// node. Otherwise this tran's own source node is searched.
					if (null != db.source_node_original_node
							&& null != Config.source_node_mgr.get(db.source_node_original_node))
					{
						source_node_name = db.source_node_original_node;
					}
					else
					{
						source_node_name = db.source_node;
					}
					initOriginalTran(source_node_name, db.source_node_original_key);
				}
			}
			catch (Exception e)
			{
				// Any lookup failure clears the original tran number, so the next call falls back
				// to the key search and null is returned now.
				source_node_original_tran_nr = -1;
			}

			return orig_tran;
		}

		/**
		 * Fetch a volatile image data attribute with the given key
		 * 
		 * @param key String containing key of the attribute to be fetched
		 */
		public Object getVolatileData(String key)
		{
			// Null keys are rejected explicitly, although the HashMap itself would accept them.
			if (key == null)
			{
				throw new NullPointerException("Null is an invalid volatile data key");
			}

			return volatile_cache.get(key);
		}

		/**
		 * Add or replace a volatile image data attribute with the given key
		 * 
		 * @param key String containing key of the attribute to be added or replaced
		 * @param value Object containing volatile data
		 */
		public Object putVolatileData(String key, Object value)
		{
			if (key == null)
			{
				throw new NullPointerException("Null is an invalid volatile data key");
			}

			return volatile_cache.put(key, value);
		}

		/**
		 * Remove a volatile image data attribute with the given key
		 * 
		 * @param key String containing key of the attribute to be removed
		 */
		public Object removeVolatileData(String key)
		{
			if (key == null)
			{
				throw new NullPointerException("Null is an invalid volatile data key");
			}

			return volatile_cache.remove(key);
		}
	}

	/**
	 * Sensitive data handler whose data is never desensitized; the track2 is
	 * restored from the desensitized track2 where it should be stored.
	 */
	class NoTrackReconSensitiveDataHandler extends SensitiveDataHandler
	{
		NoTrackReconSensitiveDataHandler()
		{
			super();
		}

		@Override
		protected void processTrack2AfterRetrieval(boolean is_pci, boolean tran_is_complete)
		{
			///	Clear the existing track2 in memory
			final boolean should_original_track2_be_stored = shouldOriginalTrack2BeStored();
			db.track2 = null;

			// The desensitized track2 is restored only for a non-PCI or incomplete tran, when the
			// original may be stored and the aborted-advice rule does not ask for clearing.
			// Otherwise track2 stays null.
			if (!is_pci || !tran_is_complete)
			{
				if (should_original_track2_be_stored
						&& (!tranIsAbortedAndShouldClearTrack2ForAbortedAdvices()))
				{
					db.track2 = db.desensitized_track2;
				}
			}
		}

		@Override
		public boolean isDataDesensitized()
		{
			// This handler always reports its data as not desensitized.
			return false;
		}

	}

}
