/*
 * Loads one source node's settings from a stored procedure at construction, then uses them to pick
 * a transaction's card set, limits class, routing group, currency and reconciliation batch.
 * Reconciliation runs in two steps: setReconEntityInfo assigns a batch when the transaction is
 * first handled, and updateReconEntityInfo later re-derives the batch and sets the batch exception
 * flags. Under load, isQueueFull asks a lazily created queue regulator about the worker queue, and
 * takeProtectiveAction answers requests with a decline and records every other message as
 * discarded. The PIN key is shared state: close releases this node's key, and
 * copyHijackedInformation closes the key of the node being replaced.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import belvidor.realtime.sdk.card.CardsConfiguration;
import belvidor.realtime.sdk.card.PricingGroup;
import belvidor.realtime.sdk.crypto.CryptoCfg;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.env.QueueRegulator;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrMessageFromNodeDiscarded;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrMessageInjected;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Each configurable field below is set once by getSourceNodeFromDataBase during construction; the
 * booleans come from integer columns where any non-zero value means true.
 */
final class SourceNode extends Node
{
	/**
	 * Set by initPerfMon or taken over from a replaced node by copyPerfMonInstance;
	 * declineRequestMessages updates it, so one of these must have run before a request is
	 * declined.
	 */
	private PerfMonSourceNodeInstance source_perfmon = null;

	// configurable variables...
	private boolean pin_verification;
	private boolean card_acceptor_routing;
	private boolean card_acceptor_card_processing;
	private boolean no_sensitive_data_in_rsps;
	private boolean clear_surcharge;
	private boolean secure_pins;
	private boolean allow_file_updates;
	private boolean receive_hotcard_notifications;
	private boolean route_admin_as_financially_related;
	private boolean relax_declined_advice_icc_data_validation;
	/**
	 * Taken as the raw integer from column 11; a NULL column reads as 0, as JDBC getInt does.
	 */
	private int sfwd_transmit_limit;
	/**
	 * routing_group, limits_class and card_set are the node defaults that setCardInfo falls back
	 * to when the card acceptor supplies no value.
	 */
	private String routing_group;
	private String limits_class;
	private String card_set;
	/**
	 * Stays null unless getPinKeyName names a key; close closes it and sets it back to null.
	 */
	private DesKwp kwp_key = null;
	/**
	 * Null when the node row names no pricing group.
	 */
	private PricingGroup pricing_group;

	private SourceNodeContext context     = null;
	/**
	 * Fetched once when the node is built and used only by doActiveActiveOnOutgoingMsg.
	 */
	private ActiveActiveManager tm_aa_mgr = TransactionManager.getActiveActiveManager();

	public SourceNode (String name, Queue tm_worker_pool_q, CryptoCfg crypto_config, CardsConfiguration cards_config) throws Exception
	{
		super (name, tm_worker_pool_q);
		context = new SourceNodeContext (name);

		// A missing row (XSoftwareFailure) or a database error propagates out of the constructor,
		// so no node is built without its settings.
		getSourceNodeFromDataBase (cards_config);
		// if a kwp is defined, load the key
		String kwp_name = getPinKeyName();
		if (kwp_name != null)
		{
			kwp_key = crypto_config.getKwp (kwp_name);
		}

	}

	//-----------------------------------------------------------------------------------------------------
	// private methods
	//=============================================================================================
	private synchronized QueueRegulator getQueueRegulationInstance()
	{
		// Created on first use; the method is synchronized so concurrent isQueueFull calls share
		// one regulator instead of each building its own.
		if (queue_regulator == null)
		{
			queue_regulator = new TranMgrQueueRegulator();
		}

		return queue_regulator;
	}
	//=============================================================================================
	private void getSourceNodeFromDataBase (CardsConfiguration cards_configuration) throws SQLException
	{
		// Reads one row from tm_source_node_get for this node's name, with columns taken by
		// position 1 to 16, so the procedure's column order is part of this method's contract.
		Connection cn		 = null;
		CallableStatement stmt	 = null;
		ResultSet	  rs	 = null;
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall ("{call tm_source_node_get (?)}");
			stmt.setString (1, getNodeName());
			rs = stmt.executeQuery();
			// No row for this node name is a hard failure; commit is skipped, but the finally
			// block still releases the connection, statement and result set.
			if (!rs.next())
			{
				throw new XSoftwareFailure();
			}
			int value = rs.getInt (1);
			pin_verification = value != 0;
			value = rs.getInt (2);
			card_acceptor_card_processing = value != 0;
			value = rs.getInt (3);
			card_acceptor_routing = value != 0;
			routing_group = rs.getString (4);
			limits_class = rs.getString (5);
			card_set = rs.getString (6);
			// Strips space padding from the card set before it serves as the node default in
			// setCardInfo.
			card_set = Pack.strip (card_set, ' ', true, 0);
			value = rs.getInt (7);
			clear_surcharge = value != 0;
			value = rs.getInt (8);
			secure_pins = value != 0;
			value = rs.getInt (9);
			allow_file_updates = value != 0;
			value = rs.getInt (10);
			receive_hotcard_notifications = value != 0;

			sfwd_transmit_limit = rs.getInt (11);
			value = rs.getInt (12);
			no_sensitive_data_in_rsps = value != 0;
			String pricing_group_name = rs.getString (13);

			// The pricing group is looked up only when the row names one; otherwise pricing_group
			// stays null.
			if (pricing_group_name != null)
			{
				pricing_group = cards_configuration.getPricingGroup (pricing_group_name);
			}

			value = rs.getInt (14);
			route_admin_as_financially_related = value != 0;

			value = rs.getInt (15);
			relax_declined_advice_icc_data_validation = value != 0;

			value = rs.getInt (16);
            // wasNull separates a NULL column 16 from a stored 0; when it is NULL the inherited
            // participant_id keeps whatever value it already had.
            if (!rs.wasNull ())
			{
				participant_id = value;
			}

			// Commits only after every column has been read.
			JdbcManager.commit (cn, stmt, rs);
		}
		finally
		{
			JdbcManager.cleanup (cn, stmt, rs);
		}
	}

	//-----------------------------------------------------------------------------------------------------
	// accessor methods
	//=============================================================================================
	public final boolean canVerifyPins()
	{
		return pin_verification;
	}
	//=============================================================================================
	public final boolean shouldClearSurcharge()
	{
		return clear_surcharge;
	}
	//=============================================================================================
	public final boolean shouldRemoveSensitiveDataInRsps()
	{
		return no_sensitive_data_in_rsps;
	}
	//=============================================================================================
	public String getCurrencyCode (Tran tran)
	{
		// The recon granularity picks where the currency comes from: 0 and 1 use the card acceptor
		// found by acceptor id code and participant id, 2 uses the acquirer, 3 uses the node
		// itself, and any other value throws. For example, with granularity 2 and no acquirer
		// configured for the acquiring institution id, the node's own currency is returned.
		switch (getReconGranularity())
		{
			case 0: // fall through
			case 1:

				// get this from the merchant object
				CardAcceptor acceptor = Config.card_acceptor_mgr.get (tran.db.card_acceptor_id_code,
																	  tran.mem.participant_id);
				if (acceptor == null)
				{
					// if no curr is defined on the ca, use the nodes curr
					return super.getCurrencyCode (tran);
				}

				return acceptor.getCurrencyCode();

			case 2:

				String acquiring_inst_id = getAcquiringInst (tran);

				// get this from the acquirer object
				Acquirer acquirer = Config.acquirer_mgr.get (acquiring_inst_id);
				if (acquirer == null)
				{
					// if no curr is defined on the acq, use the nodes curr
					return super.getCurrencyCode (tran);
				}

				return acquirer.getCurrencyCode();

			case 3:

				// get the curr from the node
				return super.getCurrencyCode (tran);

			default:
				throw new XSoftwareFailure ("Invalid recongranularity for tran " + tran.db.tran_nr);
		}
	}
	//=============================================================================================
	public final boolean useSecurePins()
	{
		return secure_pins;
	}
	//=============================================================================================
	public final boolean allowFileUpdates()
	{
		return allow_file_updates;
	}
	//=============================================================================================
	public final boolean receiveHotCardNotifications()
	{
		return receive_hotcard_notifications;
	}
	//=============================================================================================
	public final boolean routeAdminToOriginalDestination()
	{
		// Backed by column 14 of the node row.
		return route_admin_as_financially_related;
	}
	//=============================================================================================
	public final boolean relaxDeclinedAdviceICCDataValidation()
	{
		return relax_declined_advice_icc_data_validation;
	}
	//=============================================================================================
	public int getSfwdTransmitLimit()
	{
		return sfwd_transmit_limit;
	}
	//=============================================================================================
	public final PricingGroup getPricingGroup()
	{
		return pricing_group;
	}
	//=============================================================================================
	public DesKwp getKwp()
	{
		return kwp_key;
	}
	//-----------------------------------------------------------------------------------------------------
	// Overridden methods
	//=============================================================================================
	protected void copyHijackedInformation (Node old_node, boolean reset_node_conn)
	{
		// Inherited state is copied first; only after that is the replaced node's key closed.
		super.copyHijackedInformation (old_node, reset_node_conn);

		SourceNode old_source_node = (SourceNode)old_node;

		// book keeping around resources that are used by us too
		if (old_source_node.kwp_key != null)
		{
            // This node holds its own key object loaded in its constructor, so the replaced node's
            // key is released here.
            old_source_node.kwp_key.close ();
            old_source_node = null;
        }
	}

	//=============================================================================================
	public synchronized void close()
	{
		// The key is nulled after closing so a second close call skips it; the method is
		// synchronized so this runs once even with concurrent callers.
		if (kwp_key != null)
		{
			kwp_key.close();
			kwp_key = null;
		}

		super.close();
	}
	//=============================================================================================
	protected FieldMap removeFieldsBeforeActiveActiveProcessing (Tran tran, TranmgrMsg msg)
		throws XBelvidor
	{
		// The field map from the base class is returned unchanged; this override only adds the
		// removal of sensitive data from responses when the node is configured for it.
		FieldMap restore_if_not_active_link =
			super.removeFieldsBeforeActiveActiveProcessing (tran, msg);

		{
			int msg_type = msg.getMsgType();
			if (Iso8583.MsgType.isResponse (msg_type)
				&& shouldRemoveSensitiveDataInRsps())
			{
				msg.removeSensitiveData();
			}
		}

		return restore_if_not_active_link;
	}
	//=============================================================================================
	void setReconEntityInfo (Tran tran, TranmgrMsg msg) throws Exception
	{
		// Transactions without a source node get no recon information. Otherwise sink-node message
		// types fill the sink_node_* fields and all others fill the source_node_* fields.
		if (tran.mem.source_node == null)
		{
			return;
		}

		if (Iso8583.MsgType.isSinkNodeMsgType (tran.db.msg_type))
		{
			setReconEntityInfoSinkNode (tran);
		}
		else
		{
			setReconEntityInfoSourceNode (tran, msg);
		}
	}
	//=============================================================================================
	private void setReconEntityInfoSourceNode (Tran tran, TranmgrMsg msg) throws Exception
	{
		// The source batch is chosen in one of three ways: the settlement date in the message, the
		// original transaction's batch, or the current batch.
		ReconEntity recon_entity = getReconEntity (tran, msg);

		tran.db.source_node_settlement_entity = recon_entity.getId();

		String date_settlement_in_msg = null;
		if (msg != null)
		{
			// Field 15 is the settlement date in MMdd form, the same key that the other branches
			// pass to getBatchByDateSettlement.
			date_settlement_in_msg = msg.getField (15);
		}

		Batch batch = null;

		// With an external business date, the date in the message chooses the batch. A closed
		// batch is refused because a transaction cannot be added to it.
		if (useExternalBusinessDate() && date_settlement_in_msg != null)
		{
			batch = recon_entity.getBatchByDateSettlement(date_settlement_in_msg);
			if (batch.isClosed())
			{
				throw new XSoftwareFailure ("ReconEntity.getBatchByDateSettlement(String) has returned a closed batch. "
											+ "It is not possible to assign a transaction to a closed batch.");
			}
			tran.db.source_node_date_settlement = date_settlement_in_msg;

		}
		else if (useSinkBusinessDate()
				 && Iso8583.MsgType.isRequestAdvice (tran.db.msg_type)
				 && tran.mem.getOriginalTran() != null)
		{
			// For an advice that has an original transaction under sink business dates, the
			// original's batch date is reused; for example, a 5 March timestamp becomes the key
			// "0305".
			Timestamp original_batch_settlement_date
				= tran.mem.getOriginalTran().db.source_node_batch_settlement_date;

			if (original_batch_settlement_date == null)
			{
				// no batch date on the original, use the current batch
				batch = recon_entity.getCurrentBatch();
			}
			else
			{
				batch = recon_entity.getBatchByDateSettlement (new DateTime (original_batch_settlement_date).get ("MMdd"));
			}
			if (batch.isClosed())
			{
				throw new XSoftwareFailure ("ReconEntity.getBatchByDateSettlement(String) has returned a closed batch. "
											+ "It is not possible to assign a transaction to a closed batch.");
			}
			// The date settlement is copied from the original even when the current batch was used
			// because the original had no batch date.
			tran.db.source_node_date_settlement = tran.mem.getOriginalTran().db.source_node_date_settlement;
		}
		else
		{
			// Default path: the current batch, with its own settlement date.
			batch = recon_entity.getCurrentBatch();
			tran.db.source_node_date_settlement = batch.getSettlementDateAsString();
		}

		tran.db.source_node_batch = batch.getNr();
		tran.db.source_node_batch_settlement_date = batch.getSettlementDateAsTimestamp();
		// Always set to true here; updateReconEntityInfoSourceNode later recomputes it by
		// comparing against the current batch number.
		tran.db.source_node_batch_exception = true;
	}
	//=============================================================================================
	private void setReconEntityInfoSinkNode (Tran tran) throws Exception
	{
		// Sink-side assignment always uses the current batch and leaves the exception flag to
		// updateReconEntityInfoSinkNode.
		ReconEntity recon_entity = getReconEntity (tran, null);
		Batch batch = recon_entity.getCurrentBatch();

		tran.db.sink_node_settlement_entity = recon_entity.getId();
		tran.db.sink_node_batch = batch.getNr();
		tran.db.sink_node_date_settlement = batch.getSettlementDateAsString();
		tran.db.sink_node_batch_settlement_date = batch.getSettlementDateAsTimestamp();
	}
	//=============================================================================================
	void updateReconEntityInfo (Tran tran, TranmgrMsg msg) throws Exception
	{
		// Uses the same split by message type as setReconEntityInfo, so a transaction is updated
		// on the same side it was assigned on.
		if (Iso8583.MsgType.isSinkNodeMsgType (tran.db.msg_type))
		{
			updateReconEntityInfoSinkNode (tran, msg);
		}
		else
		{
			updateReconEntityInfoSourceNode (tran);
		}
	}
	//=============================================================================================
	private void updateReconEntityInfoSourceNode (Tran tran) throws Exception
	{
		// note: set exception flag

		ReconEntity recon_entity = getReconEntity (tran, null);

		// Covers the sink-business-date cases that setReconEntityInfoSourceNode did not tie to an
		// original transaction: the source batch is re-derived from the sink batch date, so
		// sink_node_batch_settlement_date must already be set.
		if (useSinkBusinessDate()
			&& (!Iso8583.MsgType.isRequestAdvice (tran.db.msg_type) || tran.mem.getOriginalTran() == null))
		{
			// lookup the batch based on sink node values
			Batch batch = recon_entity.getBatchByDateSettlement (new DateTime (tran.db.sink_node_batch_settlement_date).get ("MMdd"));
			if (batch.isClosed())
			{
				throw new XSoftwareFailure ("ReconEntity.getBatchByDateSettlement(String) has returned a closed batch. "
											+ "It is not possible to assign a transaction to a closed batch.");
			}
			tran.db.source_node_batch = batch.getNr();
			tran.db.source_node_date_settlement = tran.db.sink_node_date_settlement;
			tran.db.source_node_batch_settlement_date = batch.getSettlementDateAsTimestamp();
		}

		// The flag is true when the assigned batch is not the current one; for example, current
		// batch 12 and source batch 11 gives true.
		tran.db.source_node_batch_exception = recon_entity.getCurrentBatchNr() != tran.db.source_node_batch;
	}
	//=============================================================================================
	private void updateReconEntityInfoSinkNode (Tran tran, TranmgrMsg msg) throws Exception
	{
		// note: set exception flag

		ReconEntity recon_entity = getReconEntity (tran, msg);

		String date_settlement_in_msg = null;
		if (msg != null)
		{
			date_settlement_in_msg = msg.getField (15);
		}

		// Re-derives the sink batch only when an external business date is in use and the message
		// carries field 15; otherwise the batch from setReconEntityInfoSinkNode stays.
		if (useExternalBusinessDate() && date_settlement_in_msg != null)
		{
			// lookup the batch based on node values
			Batch batch = recon_entity.getBatchByDateSettlement (date_settlement_in_msg);
			if (batch.isClosed())
			{
				throw new XSoftwareFailure ("ReconEntity.getBatchByDateSettlement(String) has returned a closed batch. "
											+ "It is not possible to assign a transaction to a closed batch.");
			}
			tran.db.sink_node_batch = batch.getNr();
			tran.db.sink_node_date_settlement = date_settlement_in_msg;
			tran.db.sink_node_batch_settlement_date = batch.getSettlementDateAsTimestamp();
		}

		// Computed on every update, including when the batch was not re-derived above.
		tran.db.sink_node_batch_exception = recon_entity.getCurrentBatchNr() != tran.db.sink_node_batch;
	}
	//=============================================================================================
	void validateSourceFieldsForRecon (Tran tran, TranmgrMsg msg)
		throws XTmDeclineTran
	{
		// The granularity is read from the transaction's source node rather than from this node.
		// Granularity 0 requires field 41 and falls through to also require field 42, 1 requires
		// only 42, 2 requires an acquirer id, and 3 requires nothing.
		int recon_granularity = tran.mem.source_node.getReconGranularity();
		switch (recon_granularity)
		{
			case 0:

				// terminal id should be present
				if (tran.db.card_acceptor_term_id == null)
				{
					throw new XTmRoutingFieldNotPresent (tran, 41);
				}

				// fall through!!!

			case 1:

				// acceptor id should be present
				if (tran.db.card_acceptor_id_code == null)
				{
					throw new XTmRoutingFieldNotPresent (tran, 42);
				}

				break;

			case 2:

				// acquirer id should be present
				if (tran.mem.source_node.getAcquiringInst (tran) == null)
				{
					throw new XTmReconGranularityNoAcquirerId (tran, tran.mem.source_node.getNodeName());
				}

				break;

			case 3:
				// nothing
				break;

			default:
				throw new XSoftwareFailure ("Invalid recongranularity for tran " + tran.db.tran_nr);
		}
	}
	//=============================================================================================
	final void setCardInfo (Tran tran) throws Exception
	{
		// Card acceptor values are consulted only when card_acceptor_card_processing is on and the
		// transaction has an acceptor. Each value falls back to the node default on its own: an
		// acceptor with a card set but no limits class gives the acceptor's card set and the
		// node's limits class.
		String ca_card_set = null;
		String ca_limits_class = null;

		if (card_acceptor_card_processing && tran.mem.card_acceptor != null)
		{
			ca_card_set = tran.mem.card_acceptor.getCardSet();
			ca_limits_class = tran.mem.card_acceptor.getLimitsClass();
		}

		tran.mem.card_set = ca_card_set != null ? ca_card_set : card_set;
		tran.mem.limits_class = ca_limits_class != null ? ca_limits_class : limits_class;

		// routing_group can come from either the source node or card acceptor table
		String ca_routing_group = null;

		// Routing group uses a separate switch, card_acceptor_routing, with the same per-value
		// fallback.
		if (card_acceptor_routing && tran.mem.card_acceptor != null)
		{
			ca_routing_group = tran.mem.card_acceptor.getRoutingGroup();
		}

		tran.mem.routing_group = ca_routing_group != null ? ca_routing_group : routing_group;
	}
	//-----------------------------------------------------------------------------------------------------
	// performance monitor related methods
	//=============================================================================================
	protected PerfMonNodeInstance initPerfMon()
	{
		// Registers this node with the performance monitor manager and keeps the instance for
		// decline counting.
		source_perfmon = PerfMonManager.registerSourceNode (this);
		return source_perfmon;
	}
	//=============================================================================================
	protected void copyPerfMonInstance (Node old_node)
	{
		// A replacing node reuses the old node's counters instead of registering a new instance.
		source_perfmon = ((SourceNode)old_node).source_perfmon;
	}
	//-----------------------------------------------------------------------------------------------------
	protected AContext getAsContext()
	{
		return context;
	}
	//-----------------------------------------------------------------------------------------------------

	/**
	 * Inject a message directly into the TranMgr
	 * @param msg The message to inject
	 * @param authorizer The authorizer injecting the message
	 */
	protected void inject (Iso8583Post msg, AAuthorizer authorizer)
		throws XBelvidor
	{
		// Need to record the injection with the source authorizer
		byte[] data_to_send = msg.toMsg(); // need this so can create TranmgrMsg !
		// The message is serialized and then parsed into a TranmgrMsg, so the recorded event and
		// the queued message carry the same bytes.
		TranmgrMsg tranmgr_msg = new TranmgrMsg();
		tranmgr_msg.fromMsg (data_to_send);

		String authorizer_name = authorizer.getClass().getName();
		// Keeps only the simple class name, for example "a.b.MyAuthorizer" gives "MyAuthorizer"; a
		// name with no dot is kept whole because lastIndexOf returns -1.
		authorizer_name = authorizer_name.substring (authorizer_name.lastIndexOf ('.') + 1);

		AEventRecord event = new TranmgrMessageInjected();
		event.addContext (getAsContext());
		event.addContext (new MessageContext (msg.getMsgType()));
		event.setDetail (0, authorizer_name);
		event.setDetail (1, msg);
		event.setData (data_to_send);

		// The injection is recorded before the message is queued to the transaction manager.
		EventRecorder.recordEvent (event);

		queueMessageEventToTM (tranmgr_msg, data_to_send);
	}
	//-----------------------------------------------------------------------------------------------------
	public boolean isQueueFull (Object event)
		throws Exception
	{
		// Delegates to the shared regulator with the worker queue and the event; a true result
		// means the regulator says the event should be discarded.
		return getQueueRegulationInstance().shouldDiscardEvent (getTranMgrWorkerQueue(), event);
	}
	//-----------------------------------------------------------------------------------------------------
	protected void takeProtectiveAction (TranmgrMsg msg) throws Exception
	{
		// Requests are answered with a decline and the method returns; every other message type,
		// advices included, reaches discardAdviceMessages.
		if (Iso8583.MsgType.isRequestRequest (msg.getMsgType()))
		{
			declineRequestMessages (msg);
			return;
		}
		else if (Iso8583.MsgType.isRequestAdvice (msg.getMsgType()))
		{
		}

		discardAdviceMessages (msg);
	}
	//----------------------------------------------------------------------------------------------
	private void declineRequestMessages (TranmgrMsg msg) throws Exception
	{
		// send declined responses...
		msg.putField (39, "91");
		// Field 39 has just been set to "91"; the type is then turned into the matching response
		// type so the message goes back to the source as a decline.
		msg.putMsgType (Iso8583.MsgType.getResponse (msg.getMsgType()));

		// purge sensitive numbers
		if (msg.isFieldSet (4))
		{
			// The amount is zeroed only when present, and the 12 zeros keep its fixed width.
			msg.putField (4, "000000000000");
		}

		// Private fields 22 and 25 are cleared and private field 37 is set to "9191" before the
		// response is recorded and sent.
		msg.clearPrivField (22);
		msg.clearPrivField (25);
		msg.putPrivField (37, "9191");

		// record event...
		recordDeclinedTransTrendEvent (null, msg);

		// The decline count is updated only after the send returns without throwing.
		send (null, msg, false); // null => no originating authorizer

		source_perfmon.updateDeclinedCount();
	}
	//----------------------------------------------------------------------------------------------
	private void discardAdviceMessages (TranmgrMsg msg) throws Exception
	{
		// record messages that cannot be added to the queue as discarded
		AEventRecord event_record = new TranmgrMessageFromNodeDiscarded (new AContext[]{
										new MessageContext (msg.getMsgType()),
										getAsContext(), new EndpointContext (getNodeEndpoint())},
										msg.toMsg());
		// Only an event is recorded, with message, node and endpoint contexts plus the raw bytes;
		// the message itself is neither queued nor answered.
		EventRecorder.recordEvent (event_record);
	}
    //--------------------------------------------------------------------------------------------------
	protected boolean doActiveActiveOnOutgoingMsg (Tran tran, TranmgrMsg msg)
	{
		// Passes this node to the shared active-active manager, whose result is returned to the
		// caller unchanged.
		return tm_aa_mgr.processOutgoingSourceNodeMsg (this, tran, msg);
	}
	//=========================================================================================
}
