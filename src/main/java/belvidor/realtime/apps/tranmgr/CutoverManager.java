package belvidor.realtime.apps.tranmgr;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.calendar.BusinessCalendar;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.DependentNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TrusteeNodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrAutoSettled;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrAutoSettlementNoTrans;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrCutoverNotAllowed;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidCutoverDependency;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrManualAutoSettlementIgnored;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrNodeCutoverIgnored;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Cuts the batches of the nodes over: it holds the business calendars used by the nodes with an
 * internal business date, advances the batches of a node's reconciliation entities when the node
 * cuts over, notifies the node of the cut-over batches when it is set up for it, and cuts over the
 * nodes that depend on it. It also schedules the daily automatic cutovers of the legacy nodes and
 * the batch processing deadlines of the nodes that have one.
 */
class CutoverManager extends ConfigManager.AConfig implements Timer.ICallbackUser
{
	/**
	 * The causes of a cutover event.
	 */
	public static class CutoverEventCause
	{
		/** The business date advanced or the automatic cutover time was reached. */
		public static final int TIMEOUT                           = 0;
		/** Cutovers missed while the application was down are caught up. */
		public static final int APPLICATION_STARTUP               = 1;
		/** The operator asked for the cutover. */
		public static final int COMMAND                           = 2;
		/** A node on which this node depends has cut over. */
		public static final int TRUSTEE_NODE_CUTOVER              = 3;
		/** The node sent a reconciliation advice. */
		public static final int RECONCILIATION_ADVICE             = 4;
		/** The active/active partner sent a consolidated cutover notification. */
		public static final int CONSOLIDATED_CUTOVER_NOTIFICATION = 5;
		/** The batch processing deadline of the node was reached. */
		public static final int BATCH_PROCESSING_DEADLINE         = 6;

		/**
		 * Used in event and error text; an unknown value shows its number, for example "UNKNOWN
		 * (9)".
		 */
		public static String valueOf(int cause)
		{
			switch (cause)
			{
			case TIMEOUT:                           return "TIMEOUT";
			case APPLICATION_STARTUP:               return "APPLICATION_STARTUP";
			case COMMAND:                           return "COMMAND";
			case TRUSTEE_NODE_CUTOVER:              return "TRUSTEE_NODE_CUTOVER";
			case RECONCILIATION_ADVICE:             return "RECONCILIATION_ADVICE";
			case CONSOLIDATED_CUTOVER_NOTIFICATION: return "CONSOLIDATED_CUTOVER_NOTIFICATION";
			case BATCH_PROCESSING_DEADLINE:         return "BATCH_PROCESSING_DEADLINE";
			default:                                return "UNKNOWN (" + cause + ")";
			}
		}
	}

	/**
	 * Null until the first activate; advanceDependantBusinessCalendars returns early while it is
	 * null.
	 */
	private ConfigData config_data = null;

	/** The timers of the scheduled cutovers, keyed on node name and cause. */
	private Hashtable<String, Timer> timers = new Hashtable<String, Timer>();

	public CutoverManager()
	{
		super(ConfigData.class);
	}

	/**
	 * The business calendars are built from the nodes, so the node configurations load first.
	 */
	protected void registerDependencies(ConfigManager manager)
	{
		manager.register(new SinkNodeManager());
		manager.register(new SourceNodeManager());
	}

	protected void activate(ConfigManager.AConfigData new_config_data)
	{
		config_data = (ConfigData)new_config_data;

		// The nodes are new objects after a reload; the startup cutover events that follow the
		// reload schedule the timers again.
		synchronized (timers)
		{
			Enumeration<Timer> e = timers.elements();
			while (e.hasMoreElements())
			{
				// Each old timer is stopped, not only forgotten, because a timer that is merely
				// removed would still call back.
				e.nextElement().stop();
			}
			timers.clear();
		}
	}

	protected ConfigManager.AConfigData createNewConfigData() throws Exception
	{
		return new ConfigData();
	}

	/**
	 * Returns the business calendar with the given name.
	 */
	public TranmgrBusinessCalendar getBusinessCalendar(String name)
	{
		// A null name is answered as not found, so it fails the same way as an unknown name.
		TranmgrBusinessCalendar calendar = config_data.getBusinessCalendar(name);
		if (calendar == null)
		{
			throw new XSoftwareFailure("Business calendar [" + name + "] is not configured for any node.");
		}
		return calendar;
	}

	/**
	 * Advances the business calendars for which the node is the trustee (source or sink) node to
	 * the first business date on or after the settlement date. A calendar that is already there
	 * is left as it is.
	 */
	public void advanceDependantBusinessCalendars(Node node, Date settlement_date) throws Exception
	{
		if (config_data == null || settlement_date == null)
		{
			// Nothing is advanced before the first configuration or without a settlement date.
			return;
		}

		Enumeration<TranmgrBusinessCalendar> calendars = config_data.getBusinessCalendars();
		while (calendars.hasMoreElements())
		{
			TranmgrBusinessCalendar calendar = calendars.nextElement();
			// Names match case-insensitively. A node that is both trustee source and trustee sink
			// of one calendar advances it only once.
			if (node.getNodeName().equalsIgnoreCase(calendar.getTrusteeSourceNodeName())
				|| node.getNodeName().equalsIgnoreCase(calendar.getTrusteeSinkNodeName()))
			{
				calendar.advanceBusinessDate(BusinessCalendar.AdvanceBusinessDateCause.TRUSTEE_NODE_CUTOVER, settlement_date);
			}
		}
	}

	/**
	 * Cuts over a reconciliation entity that was not cut over with its node: for a node with an
	 * internal business date, an entity whose current batch lies before the current business
	 * date is advanced to it.
	 */
	public void handlePendingReconEntityCutover(Node node, ReconEntity entity) throws Exception
	{
		if (!node.useInternalBusinessDate())
		{
			return;
		}

		synchronized (entity)
		{
			// These are read under the entity lock, so the check and the cutover see the same
			// current batch.
			Date current_business_date = node.getCurrentSettlementDate();
			Date batch_date = entity.getCurrentBatchDate();
			if (batch_date != null && batch_date.before(current_business_date))
			{
				// processReconEntityCutoverEvent locks the entity again; Java monitors are
				// reentrant.
				processReconEntityCutoverEvent(null, null, CutoverEventCause.TIMEOUT, node, entity, "00", null,
											   current_business_date, new Date(), null, false);
			}
		}
	}

	/**
	 * Cuts the current batch of a reconciliation entity over and returns the batch that was cut
	 * over. When the Transaction Manager initiated the cutover and the node is to be notified, a
	 * reconciliation advice for the batch is queued to the node.
	 *
	 * @param tran the reconciliation advice that caused the cutover, or null.
	 * @param msg the message of the reconciliation advice, or null.
	 * @param cause the cutover event cause.
	 * @param node the node of the reconciliation entity.
	 * @param recon_entity the reconciliation entity to cut over.
	 * @param rsp_code the response code for the batch.
	 * @param settlement_code the settlement code for the batch, or null.
	 * @param new_batch_settlement_date the settlement date of the new batch; when null the node's
	 *        next settlement date is used.
	 * @param cutover_time the time of the cutover.
	 * @param remote_totals the totals of the remote host for the batch, or null.
	 * @param initiated_by_node true when the node itself initiated the cutover.
	 */
	public Batch processReconEntityCutoverEvent(Tran tran, TranmgrMsg msg, int cause, Node node, ReconEntity recon_entity,
			String rsp_code, String settlement_code, Date new_batch_settlement_date, Date cutover_time,
			BatchTotals remote_totals, boolean initiated_by_node) throws Exception
	{
		if (cutover_time == null)
		{
			// A null cutover time means now.
			cutover_time = new Date();
		}
		Date settlement_date = new_batch_settlement_date;
		if (settlement_date == null)
		{
			settlement_date = node.getNextSettlementDate();
		}

		String source_node_key = null;
		if (tran != null)
		{
			// An advice's own key is used when there is one. Otherwise the key is the entity id, a
			// colon and the cutover time as MMddHHmmss, so two cutovers of one entity in the same
			// second get the same key.
			source_node_key = tran.db.source_node_key;
		}
		else
		{
			source_node_key = recon_entity.getId() + ":" + new DateTime(cutover_time).get("MMddHHmmss");
		}

		Batch batch = null;
		synchronized (recon_entity)
		{
			// The number is read before advanceBatch makes a new current batch; that old number
			// then fetches the batch that was cut over.
			int cut_batch_nr = recon_entity.getCurrentBatchNr();
			recon_entity.advanceBatch(node, source_node_key, rsp_code, settlement_code, remote_totals, settlement_date, cutover_time);
			batch = recon_entity.getBatchByBatchNr(cut_batch_nr);
		}

		// A node that started the cutover itself is not sent an advice; other nodes get one only
		// when set up for it. The advice is sent outside the entity lock.
		if (!initiated_by_node && node.shouldNotifyAutoSettle())
		{
			sendReconciliationAdvice(node, recon_entity, batch);
		}

		return batch;
	}

	/**
	 * Processes a cutover event of a node.
	 */
	public void processNodeCutoverEvent(Node node, int cause) throws Exception
	{
		// When the reconciliation entity manager asks for a delay, this event does nothing further
		// here.
		if (Config.recon_entity_mgr.shouldDelayCutoverNotification(node, cause))
		{
			return;
		}

		switch (cause)
		{
		case CutoverEventCause.TIMEOUT:
		case CutoverEventCause.APPLICATION_STARTUP:
			processAutoCutover(node, cause);
			// Rescheduling after every automatic or startup cutover keeps the daily timer going;
			// scheduleCutover does nothing for nodes without an automatic cutover time.
			scheduleCutover(node, CutoverEventCause.TIMEOUT);
			break;

		case CutoverEventCause.COMMAND:
			processManualCutover(node);
			break;

		case CutoverEventCause.TRUSTEE_NODE_CUTOVER:
			processTrusteeNodeCutover(node);
			break;

		case CutoverEventCause.BATCH_PROCESSING_DEADLINE:
			processBatchProcessingDeadline(node);
			// The deadline timer is set again for the next day after each deadline.
			scheduleCutover(node, CutoverEventCause.BATCH_PROCESSING_DEADLINE);
			break;

		default:
			// RECONCILIATION_ADVICE and CONSOLIDATED_CUTOVER_NOTIFICATION are not handled as node
			// events and end up here.
			throw new XSoftwareFailure("Invalid node cutover event cause: " + CutoverEventCause.valueOf(cause));
		}
	}

	/**
	 * Queues the scheduled cutover event of the node.
	 */
	public void processCallbackTimerExpired(Object user_ref)
	{
		// The cast holds because scheduleCutover passes a Node.CutoverEvent as the timer's user
		// reference.
		Node.CutoverEvent event = (Node.CutoverEvent)user_ref;
		synchronized (timers)
		{
			// The fired timer is removed first, so the table holds only pending timers.
			timers.remove(getTimerKey(event.node, event.cause));
		}

		// The node may have been replaced by a reload since the timer was set.
		Node node = Config.getNodeByName(event.node.getNodeName());
		if (node != null)
		{
			// The event keeps its cause, so processing it sets the same kind of timer again.
			node.queueNodeCutoverEvent(event.cause);
		}
	}

	//-------------------------------------------------------------------------

	/**
	 * An automatic cutover: the business date of an internal business date node advanced, or the
	 * cutover time of a legacy node was reached. At startup only the cutovers missed while the
	 * application was down are done.
	 */
	private void processAutoCutover(Node node, int cause) throws Exception
	{
		if (node.useInternalBusinessDate())
		{
			cutoverOutdatedReconEntities(node, cause);
		}
		else if (node.useLegacyBatchManagement() && node.shouldAutoCutover())
		{
			// At startup, a legacy node that settled at or after its most recent automatic cutover
			// time missed nothing.
			if (cause == CutoverEventCause.APPLICATION_STARTUP
				&& node.getLastSettledTime() != null
				&& !node.getLastSettledTime().before(node.getPreviousAutoCutoverTime()))
			{
				recordCutoverIgnored(node, cause, "The node has already cut over since its last automatic cutover time.");
				return;
			}
			// With a null settlement date, every entity moves to the node's next settlement date.
			cutoverNode(node, cause, null);
		}
		else
		{
			recordCutoverIgnored(node, cause, "The batches of the node follow the settlement dates of its messages.");
		}
	}

	/**
	 * An operator cutover. It is not allowed for nodes whose batches follow the settlement dates
	 * of their messages, and it is ignored for an automatically cut over node that has just cut
	 * over.
	 */
	private void processManualCutover(Node node) throws Exception
	{
		// Nodes whose batches follow the settlement dates of their messages cannot be cut over by
		// command.
		if (!node.useLegacyBatchManagement() && !node.useInternalBusinessDate())
		{
			EventRecorder.recordEvent(new TranmgrCutoverNotAllowed(new AContext[] { node.getAsContext() }));
			return;
		}

		// The blackout check is skipped for a node that has never settled.
		if (node.getLastSettledTime() != null && node.withinBlackoutPeriod())
		{
			EventRecorder.recordEvent(new TranmgrManualAutoSettlementIgnored(
				new AContext[] { node.getAsContext() },
				new String[] { new DateTime(node.getLastSettledTime()).get("yyyy-MM-dd HH:mm:ss") }));
			return;
		}

		cutoverNode(node, CutoverEventCause.COMMAND, null);
	}

	/**
	 * A node on which this node depends has cut over.
	 */
	private void processTrusteeNodeCutover(Node node) throws Exception
	{
		// This is the same split as the automatic cutover, except that a legacy node cuts over
		// whether or not it cuts over automatically.
		if (node.useInternalBusinessDate())
		{
			cutoverOutdatedReconEntities(node, CutoverEventCause.TRUSTEE_NODE_CUTOVER);
		}
		else if (node.useLegacyBatchManagement())
		{
			cutoverNode(node, CutoverEventCause.TRUSTEE_NODE_CUTOVER, null);
		}
		else
		{
			recordCutoverIgnored(node, CutoverEventCause.TRUSTEE_NODE_CUTOVER,
				"The batches of the node follow the settlement dates of its messages.");
		}
	}

	/**
	 * At the batch processing deadline of a node with an external business date, every batch of
	 * the business day (or of the previous business day) that is still open is closed; a current
	 * batch of that day is first advanced to the following day.
	 */
	private void processBatchProcessingDeadline(Node node) throws Exception
	{
		if (!node.useExternalBusinessDate() || !node.hasBatchProcessingDeadline())
		{
			recordCutoverIgnored(node, CutoverEventCause.BATCH_PROCESSING_DEADLINE,
				"Batch processing deadlines only apply to nodes using an external business date.");
			return;
		}

		Date cutover_time = new Date();
		GregorianCalendar calendar = new GregorianCalendar();
		// The count starts from the date of the cutover time. At a deadline on day D,
		// last_date_to_close is D, or D-1 when the node cuts over for the previous day, and
		// next_date is the day after it.
		calendar.setTime(new DateTime(cutover_time).toSqlDate());
		if (node.isExternalCutoverPrevDay())
		{
			calendar.add(Calendar.DATE, -1);
		}
		Date last_date_to_close = calendar.getTime();
		calendar.add(Calendar.DATE, 1);
		Date next_date = calendar.getTime();

		Enumeration entities = node.getReconEntities();
		while (entities.hasMoreElements())
		{
			ReconEntity entity = (ReconEntity)entities.nextElement();
			synchronized (entity)
			{
				Batch current_batch = entity.getCurrentBatch();
				// A current batch dated on or before the last day to close is replaced by a new
				// batch on next_date; the old current batch then falls to the close loop below.
				if (!current_batch.getSettlementDate().after(last_date_to_close))
				{
					entity.advanceBatch(node, null, "00", null, null, next_date, cutover_time);
				}

				Enumeration batches = entity.getBatches(null);
				while (batches.hasMoreElements())
				{
					Batch batch = (Batch)batches.nextElement();
					// The current batch is never closed here, and null entries in the batch list
					// are skipped.
					if (batch != null
						&& !batch.isClosed()
						&& batch.getNr() != entity.getCurrentBatchNr()
						&& !batch.getSettlementDate().after(last_date_to_close))
					{
						entity.closeBatch(batch, cutover_time);
					}
				}
			}
		}
	}

	/**
	 * Advances every reconciliation entity of an internal business date node whose current batch
	 * lies before the current business date.
	 */
	private void cutoverOutdatedReconEntities(Node node, int cause) throws Exception
	{
		// One business date and one cutover time are used for the whole pass.
		Date current_business_date = node.getCurrentSettlementDate();
		Date cutover_time = new Date();
		int nr_cut_over = 0;

		Enumeration entities = node.getReconEntities();
		while (entities.hasMoreElements())
		{
			ReconEntity entity = (ReconEntity)entities.nextElement();
			synchronized (entity)
			{
				Date batch_date = entity.getCurrentBatchDate();
				// Entities without a current batch date are left alone.
				if (batch_date != null && batch_date.before(current_business_date))
				{
					processReconEntityCutoverEvent(null, null, cause, node, entity, "00", null,
												   current_business_date, cutover_time, null, false);
					nr_cut_over++;
				}
			}
		}

		// If nothing was cut while the node has entities, it is already up to date and its
		// dependents are not cut again. A node with no entities still completes, recording that it
		// had no transactions.
		if (nr_cut_over == 0 && node.getNrReconEntities() > 0)
		{
			recordCutoverIgnored(node, cause, "The batches of the node are already on the current business date.");
			return;
		}

		completeNodeCutover(node, cutover_time);
	}

	/**
	 * Advances every reconciliation entity of the node to the given settlement date, or to the
	 * node's next settlement date when it is null.
	 */
	private void cutoverNode(Node node, int cause, Date settlement_date) throws Exception
	{
		Date cutover_time = new Date();

		Enumeration entities = node.getReconEntities();
		while (entities.hasMoreElements())
		{
			ReconEntity entity = (ReconEntity)entities.nextElement();
			// processReconEntityCutoverEvent takes the entity lock itself around the advance.
			processReconEntityCutoverEvent(null, null, cause, node, entity, "00", null, settlement_date, cutover_time, null, false);
		}

		// The same cutover time is used for every entity and for the node's last settled time.
		completeNodeCutover(node, cutover_time);
	}

	/**
	 * Records the cutover of the node and its time, and cuts over the nodes that depend on it.
	 */
	private void completeNodeCutover(Node node, Date cutover_time) throws Exception
	{
		if (node.getNrReconEntities() == 0)
		{
			EventRecorder.recordEvent(new TranmgrAutoSettlementNoTrans(new AContext[] { node.getAsContext() }));
		}
		else
		{
			EventRecorder.recordEvent(new TranmgrAutoSettled(new AContext[] { node.getAsContext() }));
		}

		// This is set before the dependents are queued. The startup check in processAutoCutover
		// compares against it.
		node.setLastSettledTime(cutover_time);

		Enumeration dependents = Config.recon_entity_mgr.getDependents(node.getNodeName());
		if (dependents == null)
		{
			// A node on which no other node depends has nothing more to do.
			return;
		}
		while (dependents.hasMoreElements())
		{
			String dependent_name = (String)dependents.nextElement();
			Node dependent = Config.getNodeByName(dependent_name);
			// A dependent that is not configured, or whose batches follow message settlement
			// dates, is recorded and skipped; the remaining dependents are still cut over.
			if (dependent == null
				|| (!dependent.useLegacyBatchManagement() && !dependent.useInternalBusinessDate()))
			{
				EventRecorder.recordEvent(new TranmgrInvalidCutoverDependency(
					new AContext[] { new TrusteeNodeContext(node.getNodeName()), new DependentNodeContext(dependent_name) },
					new String[] { getBatchManagementDescription(node), getBatchManagementDescription(dependent) }));
				continue;
			}
			// The cutover is queued rather than run here, so each dependent runs its own cutover
			// and passes it on to its own dependents.
			dependent.queueNodeCutoverEvent(CutoverEventCause.TRUSTEE_NODE_CUTOVER);
		}
	}

	/**
	 * Queues a reconciliation advice for a cut over batch to the node, through its
	 * store-and-forward queue.
	 */
	private void sendReconciliationAdvice(Node node, ReconEntity recon_entity, Batch batch) throws Exception
	{
		// For example, entity 12 and batch 7 give "12:7".
		String source_node_key = recon_entity.getId() + ":" + batch.getNr();
		Tran tran = Config.tran_cache.createNewTran(node.getNodeName(), source_node_key, node.getParticipantId());

		// An advice to a source node goes out as an issuer reconciliation advice (0522), one to a
		// sink node as an acquirer reconciliation advice (0520).
		tran.db.msg_class = 5;
		tran.db.msg_type = (node instanceof SourceNode) ? 1314 : 1312;
		tran.db.sink_node = node.getNodeName();

		DateTime now = new DateTime();
		tran.db.gmt_date_time = new DateTime(0).get("MMddHHmmss");
		tran.db.time_local = now.get("HHmmss");
		tran.db.date_local = now.get("MMdd");

		tran.db.acquiring_inst = recon_entity.getAcquirer();
		tran.db.card_acceptor_id_code = recon_entity.getCardAcceptor();
		tran.db.card_acceptor_term_id = recon_entity.getTermId();
		tran.db.sink_node_acquiring_inst = tran.db.acquiring_inst;
		tran.db.sink_node_card_acceptor_id = tran.db.card_acceptor_id_code;
		tran.db.sink_node_card_acceptor_term_id = tran.db.card_acceptor_term_id;

		tran.db.source_node_currency_code = node.getCurrencyCode(tran);
		tran.db.sink_node_currency_code = tran.db.source_node_currency_code;

		tran.db.source_node_settlement_entity = recon_entity.getId();
		tran.db.sink_node_settlement_entity = recon_entity.getId();
		tran.db.source_node_batch = batch.getNr();
		tran.db.sink_node_batch = batch.getNr();
		tran.db.source_node_date_settlement = batch.getSettlementDateAsString();
		tran.db.sink_node_date_settlement = batch.getSettlementDateAsString();
		tran.db.source_node_batch_settlement_date = batch.getSettlementDateAsTimestamp();
		tran.db.sink_node_batch_settlement_date = batch.getSettlementDateAsTimestamp();

		tran.db.sink_node_adv_sys_trace = recon_entity.getNextSysTraceNumber();
		// One trace number is taken from the entity per advice and used on both sides.
		tran.db.source_node_sys_trace = tran.db.sink_node_adv_sys_trace;

		if (node instanceof SinkNode && ((SinkNode)node).shouldSendServerIDInSwitchKey())
		{
			tran.db.server_id = Config.server_id_manager.getServerID();
		}

		// State 6: a reconciliation advice waiting in the store-and-forward queue.
		tran.db.state = 6;

		tran.mem.init(true);
		tran.mem.sfwd_queue = node.getStoreAndForwardQueue();
		// The tran is appended last, after every field and its queue are set.
		tran.mem.sfwd_queue.append(tran);
	}

	/**
	 * Sets a timer for the next automatic cutover (legacy nodes with automatic cutover) or the
	 * next batch processing deadline of the node.
	 */
	private void scheduleCutover(Node node, int cause) throws Exception
	{
		Date time_of_day = null;
		if (cause == CutoverEventCause.TIMEOUT)
		{
			// A TIMEOUT timer exists only for legacy nodes with automatic cutover. Every other
			// cause is handled as the batch processing deadline.
			if (node.useLegacyBatchManagement() && node.shouldAutoCutover())
			{
				time_of_day = node.getAutoCutoverTime();
			}
		}
		else if (node.useExternalBusinessDate() && node.hasBatchProcessingDeadline())
		{
			time_of_day = node.getBatchProcessingDeadline();
		}

		if (time_of_day == null)
		{
			return;
		}

		Calendar calendar = new GregorianCalendar();
		// Only the time of day of the configured value is used; its date is ignored.
		calendar.setTime(time_of_day);
		// This counts to the next occurrence of that time of day, so a time already past today
		// gives tomorrow's.
		long ms_until_cutover = DateTime.getNumMillisUntilNextOccurance(
			calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

		String key = getTimerKey(node, cause);
		synchronized (timers)
		{
			// A pending timer of the same node and cause is stopped, so a node never has two
			// timers of one kind.
			Timer old_timer = timers.remove(key);
			if (old_timer != null)
			{
				old_timer.stop();
			}
			timers.put(key, new Timer(this, ms_until_cutover, new Node.CutoverEvent(node, cause)));
		}
	}

	private String getTimerKey(Node node, int cause)
	{
		// For example, node "NodeA" and cause 6 give "NodeA:6".
		return node.getNodeName() + ":" + cause;
	}

	private void recordCutoverIgnored(Node node, int cause, String reason)
	{
		EventRecorder.recordEvent(new TranmgrNodeCutoverIgnored(
			new AContext[] { node.getAsContext() },
			new String[] { CutoverEventCause.valueOf(cause) + ": " + reason }));
	}

	private String getBatchManagementDescription(Node node)
	{
		// The checks run in order, so a node reporting several modes is described by the first one
		// that matches.
		if (node == null)                        return "not configured";
		if (node.useLegacyBatchManagement())     return "Legacy";
		if (node.useInternalBusinessDate())      return "Internal Business Date";
		if (node.useExternalBusinessDate())      return "External Business Date";
		if (node.useSourceBusinessDate())        return "Source Business Date";
		if (node.useSinkBusinessDate())          return "Sink Business Date";
		return "unknown";
	}

	//-------------------------------------------------------------------------

	/**
	 * The business calendars used by the nodes with an internal business date, keyed on name.
	 */
	public static class ConfigData extends ConfigManager.AConfigData
	{
		private Hashtable<String, TranmgrBusinessCalendar> business_calendars = new Hashtable<String, TranmgrBusinessCalendar>();

		public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception
		{
			// The nodes come from the new configuration set, so the calendars follow the nodes
			// being loaded, not the active ones.
			SinkNodeManager.ConfigData sink_nodes = (SinkNodeManager.ConfigData)new_config.getConfig(Config.sink_node_mgr.getKey());
			SourceNodeManager.ConfigData source_nodes = (SourceNodeManager.ConfigData)new_config.getConfig(Config.source_node_mgr.getKey());

			addNodes(sink_nodes.getNodes());
			addNodes(source_nodes.getNodes());
		}

		/**
		 * Stops the calendars of the old configuration and starts the new ones.
		 */
		public EventRecordBag activateConfiguration(ConfigManager.ConfigSet old_config, ConfigManager.ConfigSet new_config)
		{
			if (old_config != null)
			{
				ConfigData old_data = (ConfigData)old_config.getConfig(Config.cutover_manager.getKey());
				// The old and new sets can share this data object; in that case its calendars are
				// not deactivated.
				if (old_data != this)
				{
					Enumeration<TranmgrBusinessCalendar> old_calendars = old_data.getBusinessCalendars();
					while (old_calendars.hasMoreElements())
					{
						old_calendars.nextElement().deactivate();
					}
				}
			}

			Enumeration<TranmgrBusinessCalendar> calendars = getBusinessCalendars();
			while (calendars.hasMoreElements())
			{
				try
				{
					// A calendar that fails to activate is recorded, and the other calendars still
					// start.
					calendars.nextElement().activate();
				}
				catch (Exception e)
				{
					EventRecorder.recordEvent(e);
				}
			}
			return null;
		}

		TranmgrBusinessCalendar getBusinessCalendar(String name)
		{
			// Hashtable.get throws on a null key, so a null name is answered as not found.
			if (name == null)
			{
				return null;
			}
			return business_calendars.get(name);
		}

		Enumeration<TranmgrBusinessCalendar> getBusinessCalendars()
		{
			return business_calendars.elements();
		}

		/**
		 * Creates the calendar of every node with an internal business date, and registers the
		 * nodes that cut over automatically to be told when the business date advances.
		 */
		private void addNodes(Enumeration nodes) throws Exception
		{
			while (nodes.hasMoreElements())
			{
				Node node = (Node)nodes.nextElement();
				if (!node.useInternalBusinessDate())
				{
					continue;
				}

				String name = node.getBusinessCalendarName();
				TranmgrBusinessCalendar calendar = business_calendars.get(name);
				// Nodes that name the same calendar share one instance.
				if (calendar == null)
				{
					calendar = new TranmgrBusinessCalendar(name);
					business_calendars.put(name, calendar);
				}

				// Every internal business date node gets a calendar, but only nodes that cut over
				// automatically are registered with it.
				if (node.shouldAutoCutover())
				{
					calendar.registerNode(node);
				}
			}
		}
	}
}
