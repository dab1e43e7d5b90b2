/*
 * Connects the transaction manager to one configured remote link and tracks its settlement state
 * and per-transaction timers. The constructor reads the link's settings through the tm_node_get
 * procedure and then builds a store-and-forward queue sized from those settings. start() connects
 * and queues a store-and-forward start event. Socket, data and reconnect-timer events go through
 * one queue shared by all nodes. NodeProcessor threads take them from that queue and route each to
 * its node, using a static endpoint-to-name map or the name held in a TimerUser. Parsed inbound
 * messages go onto the worker pool queue as MsgEvent objects, and outbound messages pass through
 * send(). Settlement entities are cached in a map whose key depends on the configured granularity.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.QueueRegulator;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.AuthorizationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrConnected;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclinedTransTrendReqRspAuth;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDisconnected;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrMessageFromNode;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrMessageToNode;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTransactionApproved;
import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpClientSapTranmgr;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.IRawDataContainer;
import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.QueueOrderingGateway;
import belvidor.realtime.sdk.util.SnapshotEnumerator;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.WorkloadGovernor;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Abstract base for one link. Subclasses supply the performance counters, the event context and
 * the settlement-entity updates. They may override the hooks shouldConnectToRemote,
 * shouldDeadEndMessage, doActiveActiveOnOutgoingMsg, isQueueFull, takeProtectiveAction and
 * removeFieldsBeforeSending, whose base versions do nothing special.
 */
abstract class Node
{
	
	//----- Constants -----
	
	private static final String NODE_RECONNECT_TIMER = "TmNodeReconnectTimer";
	
	//----- Static Fields -----
	
	private static Hashtable<IEndpoint, String>    endpoints_to_node_names    = new Hashtable<IEndpoint, String>(20);
	
	//----- Instance Fields -----
	
	private PerfMonNodeInstance     perfmon                                = null;
	/**
	 * Worker pool queue that receives MsgEvent, CutoverEvent and store-and-forward events, and
	 * also transaction timer expiries. The constructor rejects null.
	 */
	private Queue                   tm_worker_pool_q                       = null;
	
	private String                  name;
	protected String                ip_address; // Initialised in getNodeFromDataBase()
	protected String                port_nr;    // Initialised in getNodeFromDataBase()
	/**
	 * Stays null unless a subclass sets it. It is passed to the participant and card acceptor
	 * lookups used when building event contexts.
	 */
	protected Integer               participant_id                         = null;
	
	/**
	 * One of the ReconGranularity codes. It decides which key getReconEntity and loadReconEntities
	 * use in the entities map.
	 */
	private int                     recon_granularity;
	private int                     cmp_ind;
	private int                     timeout_period_request;                // Converted to ms
	/**
	 * When the stored advice timeout is zero or negative, the request timeout is used instead.
	 * Both are converted in the same unit.
	 */
	private int                     timeout_period_advice;                 // Converted to ms
	private String                  pin_key_name;
	private boolean                 respond_to_duplicates;
	private boolean                 respond_to_invalid_duplicates;
	private boolean                 auto_cutover;
	private boolean                 notify_on_cutover;
	private int                     batch_management;
	/**
	 * Number of minutes after last_settled during which withinBlackoutPeriod reports true.
	 */
	private int                     blackout_period;
	private String                  business_date_name                     = null;
	private Date                    cutover_time                           = null;
	private boolean                 send_consolidated_notifications;
	/**
	 * Kept in step with the database by setLastSettledTime.
	 */
	private Date                    last_settled                           = null;
	private Date                    batch_processing_deadline              = null;
	private boolean                 external_cutover_prev_day              = false;
	
	private boolean                 convert_currency;
	private String                  currency_code;
	
	/**
	 * Settlement entities, keyed by acquirer id for ACQUIRER, by card acceptor id for
	 * CARD_ACCEPTOR, by "cardAcceptor:termId" for TERMINAL and by this node's name for SWITCH.
	 * Writers lock on the map itself.
	 */
	private CaselessHashtable       entities                               = new CaselessHashtable();
	
	private IClientEndpoint         endpoint                               = null;
	/**
	 * Set true by the connect event, or straight away for a node with no remote link. It is
	 * cleared on disconnect. send() records and writes messages only while it is true.
	 */
	private boolean                 connected                              = false;
	protected boolean               signed_on                              = false;
	/**
	 * Reconnect timer armed by processEndpointDisconnected. It is cleared when it fires or when
	 * the connection is closed.
	 */
	protected Timer                 disconnected_timer                     = null;
	
	private boolean                 closed                                 = false;
	/**
	 * True from the first connect in initConnection until the first reconnect attempt. It lets a
	 * failed startup connect still be recorded as a disconnect.
	 */
	private boolean                 initial_connect_attempt                = false;
	/**
	 * recon_entity_load_mutex guards the two flags below it. Together they let
	 * cancelReconEntityLoad stop a running loadReconEntities and wait for it to notice.
	 */
	private Object                  recon_entity_load_mutex                = new Object();
	private boolean                 recon_entity_load_in_progress;
	private boolean                 recon_entity_load_cancelled;
	
	/**
	 * Created anew on each load. Its timeCheck runs once for each row read, through
	 * wasReconEntityLoadCancelled.
	 */
	private WorkloadGovernor        workload_governor;
	
	private StoreAndForwardQueue    store_and_forward_q                    = null;
	
	/**
	 * Filled from column 19 before the store-and-forward queue is built, so the constructor must
	 * load the settings first.
	 */
	private int                     max_inflight_advices                   = 0;
	
	private boolean                 is_active_active = false;
	
	/**
	 * Maps TranTimerReference to Timer. Every read-modify-write of it synchronizes on the map.
	 */
	private Hashtable               timers                                 = new Hashtable();
	/**
	 * Source of the random reconnect delay.
	 */
	public static Random            random_gen                             = new Random();
	
	protected static QueueRegulator queue_regulator                        = null;
	
	//----- Constructors -----
	
	Node(String name, final Queue tm_worker_pool_q)
	throws Exception
	{
		this.name                 = name;
		this.tm_worker_pool_q     = Parameters.requireNonNull(tm_worker_pool_q, "tm_worker_pool_q");
		
		getNodeFromDataBase();
		
		this.store_and_forward_q  = new StoreAndForwardQueue(this, max_inflight_advices, tm_worker_pool_q);
	}
	
	//----- Public methods -----
	
	protected void init()
	{
		try 
		{
			// Counts this node, and may add and start processor threads, before connecting. The
			// reconnect delay range reads that count.
			NodeProcessorManager.getInstance().startNode();
			perfmon = initPerfMon();
			initConnection();
		}
		catch (Throwable e)
		{
			// Any failure is only recorded and the node stays in place. If initPerfMon failed,
			// perfmon can then be null.
			EventRecorder.recordEvent(e);
		}
	}
	
	final void start()
	{
		init();
		appendStoreAndForwardStartRequest();
	}
	
	/**
	 * The event runs on the worker queue, where the queue decides its own state.
	 */
	private final void appendStoreAndForwardStartRequest()
	{
		// We don't know yet which state the queue would be in, so just start the processing 
		// thread and let that determine the state...
		getTranMgrWorkerQueue().append(new StoreAndForwardQueue.StoreAndForwardEvent(this, getStoreAndForwardQueue(), false));
	}
	
	/**
	 * old_node must be this node's class or a subclass, or XSoftwareFailure is thrown. The old
	 * node stops forwarding and releases its entities before this node takes over its timers and
	 * counters.
	 */
	protected void copyHijackedInformation(Node old_node, boolean reset_node_conn)
	{
		if (!getClass().isInstance(old_node) )
			throw new XSoftwareFailure("Cannot copy state information between different node object types");
		
		//Copy state information.
		old_node.closeStoreAndForwardQueue(); //Stop the old node from fowarding.
		// Runs while perfmon is still the old node's object, which is the same object this node
		// takes over on the next lines.
		old_node.closeReconEntities();        // Release the settlement entities of the old node
		timers                 = old_node.timers;
		perfmon                = old_node.perfmon;			
		copyPerfMonInstance(old_node);
		
		if (!reset_node_conn)
		{
			// Without a reset, the live endpoint and its flags move across as they are.
			endpoint               = old_node.endpoint;
			connected              = old_node.connected;
			signed_on              = old_node.signed_on;
			
			if(old_node.disconnected_timer != null)
			{
				disconnected_timer     = old_node.disconnected_timer;   
				// Clearing the old reference means a later closeConnection on the old node cannot
				// stop the timer this node now owns.
				old_node.disconnected_timer = null;
			}
		}
		else
		{
			// With a reset, the old socket is closed and unregistered before this node opens its
			// own.
			old_node.closeConnection();
			initConnection();
		}
		
		// Marks the old node closed directly, without running its close().
		old_node.closed = true;
	}
	
	public final void hijack(Node old_node, boolean reset_node_conn)
	{
		// Copy over state from old node to new node and start up.
		copyHijackedInformation(old_node, reset_node_conn);
		// Queue up the sf queue start up command on the sf queue.
		appendStoreAndForwardStartRequest();
	}
	
	public synchronized boolean isClosed()
	{
		return closed;
	}
	
	/**
	 * Steps run in a fixed order. Entities are released while perfmon is still set, because
	 * closeReconEntities decrements it. perfmon is closed and nulled last. After that, callers
	 * that use perfmon without a null check, such as incrementStoreAndForwardCount, throw.
	 */
	public synchronized void close()
	{
		closeStoreAndForwardQueue();
		closeReconEntities();
		stopAllRemainingTimers();
		NodeProcessorManager.getInstance().closeNode();
		closeConnection();
		perfmon.close();
		perfmon                = null;
		closed                 = true;
	}
	
	private synchronized void closeConnection()
	{
		if (disconnected_timer != null)
		{
			disconnected_timer.stop();
			disconnected_timer = null;
		}
		
		if (endpoint != null)
		{
			// Removing the endpoint from the map first means events that arrive for it later map
			// to no name, and NodeProcessor drops them.
			endpoints_to_node_names.remove(endpoint);
			endpoint.close();
			endpoint = null;
		}
	}
	
	private synchronized void initConnection()
	{
		if (shouldConnectToRemote())
		{
			// The endpoint is registered under this node's name before connect(), so the connect
			// event it raises can be routed back here.
			endpoint = getNodeSap().getEndpoint(ip_address, Integer.parseInt(port_nr));
			endpoints_to_node_names.put(endpoint, getNodeName());
			endpoint.connect();
			initial_connect_attempt = true;
		}
		else
		{
			// getNodeEndpoint then returns null for such nodes.
			endpoint = null;
			// A node with no remote link counts as connected from the start, so send() still
			// records the message. endpoint stays null in that case.
			connected = true;
		}
	}
	
	protected void stopAllRemainingTimers()
	{
		// Each timer is stopped and the global count lowered. The entries stay in the map.
		Enumeration enumeration = timers.elements();
		while (enumeration.hasMoreElements())
		{
			Timer timer = (Timer) enumeration.nextElement();
			timer.stop();
			PerfMonManager.decrementTimerCount();
		}
	}
	
	void validateConfiguration()
	throws Exception
	{
		// Only nodes with a remote link are checked. A null address, a port below 1 (for example
		// "0") and an unparseable port (for example "abc", or null) all give
		// XTmNodeInvalidIPConfig. Only the unparseable case carries the NumberFormatException as
		// its cause.
		if (shouldConnectToRemote())
		{
			boolean invalid_config = (ip_address == null);
			
			try
			{
				int port = Integer.parseInt(port_nr);
				if (port < 1) { invalid_config = true; }
			}
			catch (NumberFormatException e)
			{
				throw (XTmNodeInvalidIPConfig) (new XTmNodeInvalidIPConfig(this)).initCause(e);
			}
			
			if (invalid_config)
			{
				throw new XTmNodeInvalidIPConfig(this);
			}
		}		
	}
	
	public void processStoreAndForwardQueueStopCommand()
	throws Exception
	{
		store_and_forward_q.processStopCommand();
	}
	
	public void closeStoreAndForwardQueue()
	{
		store_and_forward_q.close();
	}
	
	public void processStartStoreAndForwardQueueCommand()
	throws Exception
	{
		store_and_forward_q.processStartCommand();
	}
	
	/**
	 * Notify node instance that the SF count needs to be updated.
	 */
	
	public void updateStoreAndForwardCount(int value)
	{
		// This variant checks for null, so it can still be called after close().
		if (perfmon != null)
			perfmon.incrementStoreAndForwardCount(value);
	}
	
	public void incrementStoreAndForwardCount()
	{
		perfmon.incrementStoreAndForwardCount(1);
	}
	
	public void decrementStoreAndForwardCount()
	{
		perfmon.decrementStoreAndForwardCount(1);
	}
	
	void updateEventProcessingTime(long elapsed)
	{
		// The elapsed milliseconds are narrowed to int.
		perfmon.updateAverageEventProcessingTime((int) elapsed);
	}
	
	public final String getNodeName()
	{
		return name;
	}
	
	public final Integer getParticipantId()
	{
		return participant_id;
	}
	
	/**
	 * Returns an enumeration over a snapshot of the settlement entities of
	 * this node. The snapshot holds the actual entity objects.
	 */
	
	public final Enumeration getReconEntities()
	{
		return new SnapshotEnumerator(entities, false);
	}
	
	public final int getNrReconEntities()
	{
		return entities.size();
	}
	
	// Attribute get methods 
	////////////////////////
	
	final int getCompletionIndicator()
	{
		return cmp_ind;
	}
	
	final String getCompletionIndicatorString()
	{
		// Any value other than the three CmpInd codes throws XSoftwareFailure.
		switch (cmp_ind)
		{
		case CmpInd.ALL:          return "ALL";
		case CmpInd.APPROVED:     return "APPROVED";
		case CmpInd.NEGATIVE:     return "NEGATIVE";
		default:                     throw new XSoftwareFailure();
		}
	}
	
	private String getCurrencyCodeNode()
	{
		return currency_code;
	}
	
	/**
	 * Returns the currency code for the transaction. Currently this is
	 * always the currency code configured for the node.
	 */
	public String getCurrencyCode(Tran tran)
	{
		// The tran argument does not affect the result here.
		return getCurrencyCodeNode();
	}
	
	final void setCurrencyCode(String new_value)
	{
		currency_code = new_value;
	}
	
	final String getPinKeyName()
	{
		return pin_key_name;
	}
	
	PerfMonNodeInstance getPerfMonNodeInstance()
	{
		return perfmon;
	}

	protected String getAcquiringInst(final Tran tran)
	{
		return tran.db.acquiring_inst;
	}

	protected String getCardAcceptor(final Tran tran)
	{
		return tran.db.card_acceptor_id_code;		
	}

	protected String getTerminalId(final Tran tran)
	{
		return tran.db.card_acceptor_term_id;		
	}
	
	final ReconEntity getReconEntity(final Tran tran, final TranmgrMsg msg)
	throws Exception
	{
		// Acquirer, card acceptor and terminal come from overridable getters, so subclasses can
		// take them from elsewhere than tran.db.
		final String acquirer = getAcquiringInst(tran);
		
		// ACQUIRER granularity cannot key an entity without an acquirer. The transaction is tagged
		// with this node as its sink before the exception is thrown.
		if (acquirer == null && getReconGranularity() == ReconGranularity.ACQUIRER)
		{
			tran.mem.sink_node = (SinkNode)this;
			throw new XTmReconGranularityNoAcquirerId(tran, this.name);
		}
		
		final String card_acceptor = getCardAcceptor(tran);
		final String term_id       = getTerminalId(tran);
		
		String str_date_settle_in_msg = null;
		// The settlement date comes from the source node's date when source business dates are
		// used. Otherwise it comes from field 15 of msg. It stays null when there is no msg.
		if (useSourceBusinessDate())
		{
			str_date_settle_in_msg = tran.db.source_node_date_settlement;
		}
		else if (msg != null)
		{
			str_date_settle_in_msg = msg.getField(Iso8583.Bit._015_DATE_SETTLE);
		}
		
		return getReconEntity(acquirer, card_acceptor, term_id, str_date_settle_in_msg);
	}
	
	/**
	 * Get the recon_entity that would have been returned, had the specified
	 * property values been presented to {@link #getReconEntity(Tran, TranmgrMsg)}
	 * with the recon-granularity of this node.
	 * @param acquirer         the property acquirer which would have been extracted from the tran/msg. 
	 * @param card_acceptor    the property card_acceptor which would have been used to extract the recon_entity from the recon_hashtable.
	 * @param term_id          the value of the term_id that would have been extracted from the tran/msg.
	 * @param date_settle      the value of date_settle which may have extracted from the tran/msg.
	 * @return                 the ReconEntity object matching the criteria.
	 */
	
	ReconEntity getReconEntity(final String acquirer, final String card_acceptor, final String term_id, final String date_settle)
	throws Exception
	{
		ReconEntity entity = null;
		
		String str_date_settle_in_msg = date_settle;
		Timestamp date_settle_in_msg = null;
		// The date is parsed only in the external, source and sink business-date modes. A null
		// string means now. A string goes through getYYYYMMDD and yyyyMMdd parsing. In other
		// modes, a null date reaches the ReconEntity constructors.
		if (useExternalBusinessDate() || useSourceBusinessDate() || useSinkBusinessDate())
		{
			if (str_date_settle_in_msg == null)
			{
				date_settle_in_msg = new DateTime().toSqlTimestamp();			
			}
			else
			{
				date_settle_in_msg = new DateTime("yyyyMMdd", DateTime.getYYYYMMDD(str_date_settle_in_msg)).toSqlTimestamp();
			}
		}
		
		switch (getReconGranularity())
		{
		
		case ReconGranularity.ACQUIRER:
			// Get-then-create happens under the map lock, so concurrent callers for one acquirer
			// share one entity. The date is used only when an entity is created. An existing
			// entity is returned as it is.
			synchronized (entities)
			{
				// First, see if we already have one
				entity = (ReconEntity) entities.get(acquirer); 
				
				// not found? then this is a new one
				if (entity == null)
				{
					entity = new ReconEntity(this, true, acquirer, date_settle_in_msg);
					addReconEntity(acquirer, entity);
				}
			}
			break;
			
		case ReconGranularity.CARD_ACCEPTOR:
			synchronized (entities)
			{
				entity = (ReconEntity) entities.get(card_acceptor);
				if (entity == null)
				{
					entity = new ReconEntity(this, false, card_acceptor, date_settle_in_msg);
					addReconEntity(card_acceptor, entity);
				}
			}
			break;
			
		case ReconGranularity.TERMINAL:
			// Card acceptor "CA1" with terminal "T1" gives key "CA1:T1". A null terminal id gives
			// "CA1:null" through string concatenation.
			String key = card_acceptor + ":" + term_id;
			synchronized (entities)
			{
				entity = (ReconEntity) entities.get(key);
				if (entity == null)
				{
					entity = new ReconEntity(this, card_acceptor, term_id, date_settle_in_msg);
					addReconEntity(key, entity);	
				}
			}
			break;
			
		case ReconGranularity.SWITCH:
			synchronized (entities)
			{
				// SWITCH granularity keeps one entity for the whole node, keyed by the node name.
				entity = (ReconEntity) entities.get(name);
				if (entity == null)
				{
					entity = new ReconEntity(this, date_settle_in_msg);
					addReconEntity(this.name, entity);
				}
			}
			break;
			
		default:
			throw new XSoftwareFailure("Unknown settlement granularity: " + getReconGranularity());
		}
		
		// The cutover manager sees every returned entity, whether it already existed or was just
		// created.
		Config.cutover_manager.handlePendingReconEntityCutover(this, entity);
		
		return entity;				
	}
	
	final int getReconGranularity()
	{
		return recon_granularity;
	}
	
	final int getTimeoutPeriodRequest()
	{
		return timeout_period_request;
	}
	
	final int getTimeoutPeriodAdvice()
	{
		return timeout_period_advice;
	}
	
	final boolean isConnected()
	{
		return connected;
	}
	
	final boolean isSignedOn()
	{
		// Signed on counts only while connected.
		return connected && signed_on;
	}
	
	/**
	 * Determines if the node queue is full and the message should be rejected.
	 * Running queue full does not have an implementation yet.
	 * @param event
	 * @return true if the message should be rejected, else false.
	 */
	
	public boolean isQueueFull(final Object event)
	throws Exception
	{
		// The base node never reports a full queue, so processEndpointData always queues the
		// message.
		return false;
	}
	
	Date getLastSettledTime()
	{
		return last_settled;
	}
	
	void setLastSettledTime(Date last_settled)
	throws SQLException
	{
		// The field changes before the database call. If the procedure fails, memory holds the new
		// time while the SQLException propagates. A null argument is stored and then fails at
		// getTime().
		this.last_settled = last_settled;
		
		Connection conn = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		try
		{
			conn = JdbcManager.getDefaultConnection();
			cs = conn.prepareCall("{call tm_node_update_last_settled(?,?)}");
			cs.setString(1, getNodeName());
			
			cs.setTimestamp(2, new Timestamp(last_settled.getTime()));
			cs.executeUpdate();
			
			JdbcManager.commit(conn, cs, rs);
		}
		finally
		{
			JdbcManager.cleanup(conn, cs, rs);
		}
	}
	
	// Message send methods
	// Sends the message to the EndPoint, and then calls MessageEventRecord
	///////////////////////////////////////////////////////////////////////							
	
	void send(Tran tran, final TranmgrMsg msg)
	throws Exception
	{
		// Sends the message to the EndPoint, and then calls MessageEventRecord
		send(tran, msg, true);
	}
	
	/**
	 * Removes and saves fields from msg as necessary so that the msg can be
	 * prepared for active-active processing.
	 * 
	 * @param msg The message being processed for active-active.
	 * 
	 * @return FieldMap containing the removed fields.
	 * 
	 * @throws XBelvidor
	 */
	protected FieldMap removeFieldsBeforeActiveActiveProcessing(Tran tran, final TranmgrMsg msg)
	throws XBelvidor
	{
		// The originating-server marker is cleared and not saved, so it is gone even if the
		// message is sent normally.
		FieldMap restore_if_not_active_link = new FieldMap();
		
		AActiveActiveMsgHandler.clearTranmgrMsgTMOriginatingServer(msg);
		
		// Remove private field 42 from responses; it is restored if the
		// message is not handled by active-active processing.
		if (Iso8583.MsgType.isResponse(msg.getMsgType()) && msg.isPrivFieldSet(42))
		{
			restore_if_not_active_link.getPrivFields().put(42, msg.getPrivField(42));
			msg.clearPrivField(42);
		}
		
		return restore_if_not_active_link;
	}
	
	protected void removeFieldsBeforeSending(Tran tran, final TranmgrMsg msg)
	throws XBelvidor
	{
		// Subclasses can override this to strip more fields just before serialisation.
		clearLocalRedirectTag(msg);
	}
	
	protected void clearLocalRedirectTag(TranmgrMsg msg)
	throws XBelvidor
	{
		try
		{
			StructuredData structured_data = msg.getStructuredData();
			
			if (structured_data == null) { return; }
			
			// Only active-active local redirect messages are changed.
			if (!structured_data.isActiveActiveLocalRedirectMessage()) { return; } // Do nothing if it's not an Active Active Redirect Msg
			
			structured_data.remove("Belvidor:ActiveActiveLocalRedirect");
			
			// If the redirect tag was the only entry, private field 22 is dropped instead of being
			// written back empty.
			if (structured_data.isEmpty())
			{
				msg.clearPrivField(22);
			}
			else
			{
				msg.putStructuredData(structured_data);
			}
		}
		catch (Exception e) {}
	}
	
	void send(Tran tran, final TranmgrMsg msg, final boolean do_active_active)
	throws Exception
	{
		// The trend event is recorded only on the active-active path, which includes the
		// two-argument send.
		if (do_active_active) 
		{
			recordDeclinedTransTrendEvent(tran, msg);
		}
		
		final int msg_type = msg.getMsgType();
		
		// participant_id may be null here. The name is used only for terminal and card acceptor
		// contexts.
		String participant_name = Config.participant_config_manager.getParticipantName(participant_id);
		
		if (Iso8583.MsgType.isResponse(msg_type))
		{
			String rsp_code = msg.getField(Iso8583.Bit._039_RSP_CODE);
			// Approved responses, other than advice responses, raise a TranmgrTransactionApproved
			// event keyed by the switch key in private field 2.
			if (rsp_code != null && Iso8583.RspCode.isApprove(rsp_code) && !Iso8583Post.MsgType.isAdviceResponse(msg_type))
			{
				String switch_key = msg.getPrivField(2);
				
				AEventRecord event = new TranmgrTransactionApproved(
					new AContext[] {
						new MessageContext(msg_type),
						getAsContext()
					},
					new String[] { switch_key }
				);
				
				if (tran != null)
				{
					// A configured card acceptor supplies its own context. Otherwise one is built
					// from the id and the participant name.
					CardAcceptor card_acceptor = Config.card_acceptor_mgr.get(tran.db.card_acceptor_id_code, participant_id);
					if (card_acceptor != null)
					{
						event.addContext(card_acceptor.getAsContext(tran.db.card_acceptor_id_code));
					}
					else
					{
						CardAcceptorContext.initEventRecordContext(event, tran.db.card_acceptor_id_code, participant_name);
					}
					
					TerminalIdContext.initEventRecordContext(event, tran.db.card_acceptor_term_id, participant_name);
					
					// Source and sink contexts are added only if the event does not already hold
					// one.
					if (tran.mem.source_node != null && event.getContext(SourceNodeContext.class) == null)
						event.addContext(tran.mem.source_node.getAsContext());
					
					if (tran.mem.sink_node != null && event.getContext(SinkNodeContext.class) == null)
						event.addContext(tran.mem.sink_node.getAsContext());
					
					if (tran.getTranProxy() != null) event.addContext(new TransactionContext(tran.getTranProxy()));
				}
				
				EventRecorder.recordEvent(event);
			}
		}
		
		switch (msg_type)
		{
		// These message types must carry their mandatory fields before serialisation.
		case 0x0110:
		case 0x0130:
		case 0x0210:
		case 0x0212:
		case 0x0230:
		case 0x0410:
		case 0x0430:
		case 0x0610:
		case 0x0630:
			msg.ensureMandatoryFieldsPresent();
			break;
		// These 05xx types get field 66 set to "0" and field 50 set to "000" when the caller left
		// them unset.
		case 0x0510:
		case 0x0512:
		case 0x0530:
		case 0x0532:
			if (!msg.isFieldSet(Iso8583.Bit._066_SETTLE_CODE))
				msg.putField(Iso8583.Bit._066_SETTLE_CODE, "0");
			if (!msg.isFieldSet(Iso8583.Bit._050_CODE_CURRENCY_RECON))
				msg.putField(Iso8583.Bit._050_CODE_CURRENCY_RECON, "000");
			break;
		} //switch
		
		// The removed fields are saved so they can be put back if active-active processing does
		// not take the message.
		FieldMap restore_if_not_active_link = removeFieldsBeforeActiveActiveProcessing(tran, msg);
		
		if (do_active_active)
		{
			// When the hook consumes the message, nothing is recorded or written here.
			if (doActiveActiveOnOutgoingMsg(tran, msg))
			{
				return;
			}
			// Otherwise, continue as normal...
		}
		
		// Saved public fields, then saved private fields, are restored before the final strip and
		// serialisation.
		for (Map.Entry<Integer, String> field_value_pair : restore_if_not_active_link.getFields().entrySet())
		{
			msg.putField(field_value_pair.getKey(), field_value_pair.getValue());
		}
		for (Map.Entry<Integer, String> field_value_pair : restore_if_not_active_link.getPrivFields().entrySet())
		{
			msg.putPrivField(field_value_pair.getKey(), field_value_pair.getValue());
		}
		
		removeFieldsBeforeSending(tran, msg);
		
		byte[] data = msg.toMsg(this);
		
		// When a subclass dead-ends a message, an approved response with code "00" is built and
		// sent back through the node SAP to this node's own endpoint. It is not recorded and the
		// connected flag is not checked.
		if (shouldDeadEndMessage(tran, msg)) 
		{
			// respond with a 00
			// synthesize a response message
			// send it on back, without recording it.
			
			msg.putField(Iso8583.Bit._039_RSP_CODE, "00");
			msg.putMsgType(Iso8583.MsgType.getResponse(msg.getMsgType()));
			// The message must be serialised again because its type and response code changed.
			data = msg.toMsg(this);
			getNodeSap().sendDataEvent(getNodeEndpoint(), data);
			return;
		}
		
		// The lock on this node is the same one the connect and disconnect handlers hold, so
		// connected and endpoint cannot change during the send. A message sent while disconnected
		// is dropped without an event.
		synchronized(this)
		{
			if (connected)
			{
				AEventRecord event_record =
					new TranmgrMessageToNode(
						new AContext[] {
							new ApplicationContext(App.getName()),
							new MessageContext(msg_type),
							getAsContext(),
							new EndpointContext(endpoint),
							new SapContext(getNodeSap())
						},
						new Object[] {
							msg
						}
					);
				
				event_record.setData(msg.getBinaryEventData());
				
				String term_id = msg.getField(Iso8583.Bit._041_CARD_ACCEPTOR_TERM_ID);
				TerminalIdContext.initEventRecordContext(event_record, term_id, participant_name);
				
				String card_acceptor_id = msg.getField(Iso8583.Bit._042_CARD_ACCEPTOR_ID_CODE);
				CardAcceptorContext.initEventRecordContext(event_record, card_acceptor_id, participant_name);
				
				if (tran != null && tran.db != null) event_record.addContext(new TransactionContext(tran.db));
				
				EventRecorder.recordEvent(event_record);
				
				// A node with no remote link has a null endpoint, so the message is only recorded.
				if (endpoint != null) endpoint.send(data);
				
				// Counters move only when there is a transaction. Format-error replies pass null.
				if (tran != null)
				{
					perfmon.updateMessageSent(tran, msg);
					perfmon.updateDispatchRate();
				}
			}
		}
	} // send
	
	/**
	 * Performs active-active logic on an outgoing message.  This method will only take 
	 * action if the node is configured as active-active.
	 * @param tran The transaction the message belongs to.
	 * @param msg Message being sent.
	 * @return True if active-active logic was applied to the message.
	 * @throws XBelvidor
	 */
	protected boolean doActiveActiveOnOutgoingMsg(Tran tran, final TranmgrMsg msg)
	throws XBelvidor
	{
		// The base node never applies active-active, so send() continues normally.
		return false;
	}
	
	boolean shouldConvertCurrency() 
	{ 
		return convert_currency; 
	}
	
	final Date getAutoCutoverTime()
	{
		return cutover_time;
	}

	final Date getPreviousAutoCutoverTime()
	{
		// This is allowed only for legacy batch management with auto cutover configured. Either
		// missing condition throws XSoftwareFailure.
		if ( !useLegacyBatchManagement() )
		{
			throw new XSoftwareFailure(
				  "Node.getNextAutoCutoverTime() called for node [" + getNodeName() + "], but the node is not configured for\t" +
				  "Legacy Batch Management."
			);
		}
		
		if ( !shouldAutoCutover() )
		{
			throw new XSoftwareFailure(
				  "Node.getNextAutoCutoverTime() called for node [" + getNodeName() + "], but Auto Cutover is not configured"
			);
		}
		
		Date now = new Date();
		
		// Builds today's date at the configured cutover clock time in local time. If that time is
		// still ahead, it moves back one day. At 10:00 with cutover 22:00 the result is yesterday
		// at 22:00. With cutover 06:00 it is today at 06:00. On the first of a month, the day-0
		// date rolls back into the previous month.
		Date prev_cutover_time = new Date(
			  now.getYear(),
			  now.getMonth(),
			  now.getDate(),
			  cutover_time.getHours(),
			  cutover_time.getMinutes(),
			  cutover_time.getSeconds()
		);
		
		if ( prev_cutover_time.after( now ))
		{
			prev_cutover_time.setDate( now.getDate() - 1 );
		}
		
		return prev_cutover_time;
	}
	
	final boolean shouldAutoCutover()
	{
		return auto_cutover;
	}
	
	final boolean shouldNotifyAutoSettle()
	{
		return notify_on_cutover;
	}
	
	/**
	 * Queues a cutover event for this node on the transaction manager
	 * worker queue.
	 * 
	 * @param cause  the cutover event cause
	 */
	
	public void queueNodeCutoverEvent(final int cause)
	{
		// CutoverEvent checks the cause, so an invalid cause throws in the caller's thread and
		// nothing is queued.
		tm_worker_pool_q.append(new CutoverEvent(this, cause));
	}
	
	/**
	 * Queues a message received from the node on the transaction manager
	 * worker queue.
	 * 
	 * @param msg   the received message
	 * @param data  the data buffer
	 */
	
	void queueMessageEventToTM(TranmgrMsg msg, byte[] data)
	{
		tm_worker_pool_q.append(new MsgEvent(this, msg, data));
	}
	
	private int getTimeoutPeriodForTran(Tran tran)
	{
		// Control-node transactions, and those in a store-and-forward or
		// awaiting-notification-response state, use the advice timeout. All others use the request
		// timeout.
		if (tran.isControlNode(name))
		{
			return timeout_period_advice;
		}
		else if ((Tran.State.isSfwdState(tran.db.state))
				||
				(Tran.State.isAwaitingNotificationRsp(tran.db.state)))
		{
			// Store-and-forward and notification states use the advice timeout
			return timeout_period_advice;
		}
		else
		{
			return timeout_period_request;
		}
	}
	
	public final void startTimer(Tran tran)
	{
		// The key is the node name, transaction number and control-node flag. One transaction can
		// therefore hold separate normal and control timers on the same node.
		TranTimerReference tran_timer_ref = createTranTimerReference(tran);
		int timeout_period = getTimeoutPeriodForTran(tran);
		
		synchronized (timers)
		{
			// Restarting replaces any running timer for the same key. The old one is stopped and
			// the global timer count lowered before the new one is counted.
			Timer timer = (Timer) timers.remove(tran_timer_ref);
			if (timer != null)
			{
				// Timer is still active but we want to refresh it.
				timer.stop();
				PerfMonManager.decrementTimerCount();
			} // if
			// On expiry the timer posts an event carrying tran_timer_ref to the worker queue.
			timer = new Timer(getTranMgrWorkerQueue(), timeout_period, tran_timer_ref);
			timers.put(tran_timer_ref, timer);
			PerfMonManager.incrementTimerCount();
			
			// Control-node in-flight counts need the sink-node counter type, so perfmon is cast.
			if (tran.isControlNode(name))
			{
				((PerfMonSinkNodeInstance) perfmon).incrementControlNodeInFlightCount(tran, name);
			}
			else
			{
				perfmon.incrementInFlightCount(tran);
			}
		} // synchronized
	}
	
	private TranTimerReference createTranTimerReference(Tran tran)
	{
		boolean is_control = tran.isControlNode(name);
		return new TranTimerReference(name, tran.db.tran_nr, is_control);
	}
	
	public final void stopTimer(Tran tran)
	{
		TranTimerReference tran_timer_ref = createTranTimerReference(tran);
		synchronized (timers)
		{
			// Stopping an absent timer does nothing, so repeated calls are harmless to the
			// counters.
			Timer timer = (Timer) timers.remove(tran_timer_ref);
			if (timer != null)
			{
				timer.stop();
				PerfMonManager.decrementTimerCount();
				if (tran.isControlNode(name))
				{
					((PerfMonSinkNodeInstance) perfmon).decrementControlNodeInFlightCount(tran, true, name);
				}
				else
				{
					perfmon.decrementInFlightCount(tran, true);
				}
			} // if
		} // synchronized		
	}
	
	public final void notifyTimerExpired(Tran tran)
	{
		TranTimerReference tran_timer_ref = createTranTimerReference(tran);
		synchronized (timers)
		{
			// The timer has already fired, so it is removed and counted as timed out without
			// calling stop(). An expiry that raced with a response finds no entry and changes
			// nothing.
			Timer timer = (Timer) timers.remove(tran_timer_ref);
			if (timer != null)
			{
				PerfMonManager.decrementTimerCount();
				perfmon.updateTranTimedOut(tran);
				if (tran.isControlNode(name))
				{
					((PerfMonSinkNodeInstance) perfmon).decrementControlNodeInFlightCount(tran, true, name);
				}
				else
				{
					perfmon.decrementInFlightCount(tran, true);
				}
			} // if
		} // synchronized
	}
	
	public final void notifyResponseReceived(Tran tran)
	{
		TranTimerReference tran_timer_ref = createTranTimerReference(tran);
		synchronized (timers)
		{
			Timer timer = (Timer) timers.remove(tran_timer_ref);
			if (timer != null)
			{
				// Elapsed time is the period minus what remains. A 30000 ms timer with 12500 ms
				// left gives 17500 ms.
				int elapsed_time = (int) (timer.getTimeoutPeriod() - timer.getTimeRemaining());
				timer.stop();
				PerfMonManager.decrementTimerCount();
				if (tran.isControlNode(name))
				{
					PerfMonSinkNodeInstance perfmon_sink = (PerfMonSinkNodeInstance) perfmon;
					perfmon_sink.updateControlNodeResponseReceived(tran, elapsed_time, name);
					perfmon_sink.decrementControlNodeInFlightCount(tran, false, name);
				}
				else
				{
					perfmon.updateResponseReceived(tran, elapsed_time);
					perfmon.decrementInFlightCount(tran, false);
				}
			}
		} // synchronized
	}
	
	public int getSfwdTransmitLimit()
	{
		return 0; 
	}
	
	public boolean shouldReverseInflightTrans()
	{
		return true;
	}
	
	public boolean shouldReverseDeclinedTrans()
	{
		return true;
	}
	
	public boolean respondToDuplicateMessages()
	{
		return respond_to_duplicates;
	}
	
	public boolean respondToInvalidDuplicateMessages()
	{
		return respond_to_invalid_duplicates;
	}
	
	/**
	 * Indicates whether the node is configured as active-active.
	 */
	
	public boolean isActiveActive()
	{
		return is_active_active;
	}
	
	public boolean sendConsolidatedNotifications()
	{
		return send_consolidated_notifications;
	}
	
	// Node Sap/Endpoint methods
	/////////////////////////////
	
	String getIpAddress()                          { return ip_address; }
	String getPortString()                         { return port_nr; }
	IEndpoint getNodeEndpoint()                    { return endpoint; }
	
	// Loading methods
	///////////////////////////////////////////////////////////////////
	
	protected final void getNodeFromDataBase()
	throws Exception
	{
		Connection conn = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		try {
			conn = JdbcManager.getDefaultConnection();
			cs = conn.prepareCall("{call tm_node_get(?)}");
			cs.setString(1, name);
			rs = cs.executeQuery();
			if (rs.next())
			{
				ip_address                         = rs.getString(1);
				port_nr                            = rs.getString(2);
				recon_granularity                  = rs.getInt(3);
				cmp_ind                            = rs.getInt(4);
				final int request_timeout_db       = rs.getInt(5);
				pin_key_name                       = rs.getString(6);
				// A blank or whitespace-only PIN key name is treated as none.
				if (pin_key_name != null && pin_key_name.trim().length() == 0) pin_key_name = null;
				final int auto_settle_i            = rs.getInt(7);
				final int notify_auto_settle_i     = rs.getInt(8);
				cutover_time                       = rs.getTimestamp(9);
				final int convert_currency_i       = rs.getInt(10);
				currency_code                      = rs.getString(11);
				// A node without a currency code cannot be loaded.
				if (currency_code == null)
				{
					throw new XTmNodeCurrencyNull(name);
				}
				last_settled                       = rs.getTimestamp(12);
				int is_signed_on_i                 = rs.getInt(13);
				
				// A missing signed-on value is treated as signed on.
				if (rs.wasNull())
				{
					is_signed_on_i                 = 1;
				}
				
				// A missing batch management value is treated as legacy.
				batch_management                   = rs.getInt(14);
				// A null column 14 keeps batch management at 0, the LEGACY code.
				if (rs.wasNull())
					batch_management = 0;
				
				business_date_name                 = rs.getString(15);
				blackout_period                    = rs.getInt(16);
				batch_processing_deadline          = rs.getTimestamp(17);
				// Any non-zero value means true. The same rule applies to the flag columns below.
				external_cutover_prev_day          = (rs.getInt(18) != 0);
				
				int inflight_advices               = rs.getInt(19);
				// A value below 1 is replaced by getDefaultMaxInflightAdvices.
				if (inflight_advices < 1)          // Can't be < 1
					inflight_advices               = getDefaultMaxInflightAdvices(recon_granularity);
				
				max_inflight_advices = inflight_advices;
				
				int advice_timeout_db = rs.getInt(20);
				// The fallback copies the request value before either value is converted, so both
				// end up in the same unit.
				if (advice_timeout_db <= 0) // If set, this must be at least 1, otherwise should not be used.
				{
					advice_timeout_db = request_timeout_db;
				}
				
				respond_to_duplicates         = rs.getInt(21) != 0;
				is_active_active              = rs.getInt(22) != 0;
				send_consolidated_notifications = rs.getInt(23) != 0;
				respond_to_invalid_duplicates = rs.getInt(24) != 0;
				
				// 0 = sec, 1 = millisec
				final int timeout_period_unit_indicator = rs.getInt(25);
				
				// Convert the timeouts to ms according to the configured unit
				timeout_period_request = convertTimeoutValueInDbToMs(request_timeout_db, timeout_period_unit_indicator);
				timeout_period_advice = convertTimeoutValueInDbToMs(advice_timeout_db,  timeout_period_unit_indicator);
				
				auto_cutover                       = (auto_settle_i != 0);
				notify_on_cutover                  = (notify_auto_settle_i != 0);
				
				convert_currency                   = (convert_currency_i != 0);
				signed_on                          = (is_signed_on_i != 0);
			}
			else
			{
				// A name with no row fails construction.
				throw new XNodeNotFound();
			}
			
			// The commit runs even though the procedure only reads.
			JdbcManager.commit(conn, cs, rs);
		}
		finally
		{
			JdbcManager.cleanup(conn, cs, rs);
		}
	}

	/**
	 * The maximum number of in-flight advices can be configured. If it is not configured, this method
	 * will give a default value.
	 *
	 * @param recon_granularity The recon granularity for this node, which affects the default value.
	 * @return the default maximum number of in-flight advices.
	 */
	protected int getDefaultMaxInflightAdvices(int recon_granularity)
	{
		int max_inflight_advices = 0;
		// Used only when column 19 holds no positive value.
		if ( recon_granularity == ReconGranularity.SWITCH  )
			max_inflight_advices = 1; // Send only 1 at a time.
		else
			max_inflight_advices = 100; // Send 100 at a time.
		return max_inflight_advices;
	}
	
	private int convertTimeoutValueInDbToMs(int timeout_period, int unit_indicator)
	{
		//If the unit_indicator is not configured we assume seconds
		if (unit_indicator == TimeoutPeriodUnit.SECONDS)
			return timeout_period * 1000;
		else if (unit_indicator == TimeoutPeriodUnit.MILLISECONDS)
			return timeout_period;
		// not defined
		return timeout_period * 1000;
	}
	
	protected boolean shouldConnectToRemote()
	{
		// Subclasses returning false get no endpoint. They count as connected from the start and
		// skip address validation.
		return true;
	}
	
	/**
	 * Called during settlement entity load processing.
	 * 
	 * @return        whether the reconEntity load was cancelled
	 */
	
	boolean wasReconEntityLoadCancelled()
	{
		synchronized (recon_entity_load_mutex)
		{
			// When cancelled, it wakes one thread waiting in cancelReconEntityLoad and clears the
			// in-progress flag before reporting true.
			if (recon_entity_load_cancelled)
			{
				recon_entity_load_mutex.notify();
				recon_entity_load_in_progress = false;
				return true;
			}
		}
		
		// Throttling runs after the mutex is released, so a canceller is not kept waiting on the
		// lock during it.
		workload_governor.timeCheck();
		
		return false;
	}
	
	/**
	 * Cancels the reconEntity load and waits for a load in progress to stop.
	 */
	
	void cancelReconEntityLoad()
	{
		synchronized (recon_entity_load_mutex)
		{
			// Nothing here clears this flag once set. Later loadReconEntities calls return
			// straight away.
			recon_entity_load_cancelled = true;
			
			if (recon_entity_load_in_progress)
			{
				// ok, we'll wait for loading to stop...
				try
				{
					// Woken by the loader's cancellation check, its failure path or its end. An
					// interrupt ends the wait silently.
					recon_entity_load_mutex.wait();
				}
				catch (Throwable e)
				{
				}
			}
		}
	}
	
	void closeReconEntities()
	{
		// perfmon must still be set. The entity count falls by the number of cached entities
		// before the map is emptied.
		perfmon.decrementSettlementEntityCount(entities.size());
		entities.clear();
	}
	
	void loadReconEntities()
	throws Exception
	{
		synchronized (recon_entity_load_mutex)
		{
			// A load that starts after a cancellation does nothing.
			if (recon_entity_load_cancelled) return;
			
			recon_entity_load_in_progress = true;
			recon_entity_load_cancelled   = false;
		}
		
		// The throttle comes from the background-processing system property.
		workload_governor = new WorkloadGovernor(SystemProperties.getAppBackgrProcessingThrottle());
		try
		{
		
		// Each granularity has its own load procedure and map key, matching the keys
		// getReconEntity builds.
		switch (recon_granularity)
		{
		case ReconGranularity.TERMINAL:
			loadTerminalReconEntities();
			break;
			
		case ReconGranularity.CARD_ACCEPTOR:
			loadCardAcceptorReconEntities();
			break;
			
		case ReconGranularity.ACQUIRER:
			loadAcquirerReconEntities();
			break;
			
		case ReconGranularity.SWITCH:
			loadSwitchReconEntities();
			break;
			
		default:
			throw new XSoftwareFailure("Unknown Settlement Granularity [" + recon_granularity + "] configured for node [" + name + "]");
		}
		}
		catch (Exception e)
		{
			// On failure, the flag is cleared and any waiting canceller is woken before the
			// exception is rethrown.
			synchronized (recon_entity_load_mutex)
			{
				recon_entity_load_in_progress = false;
				recon_entity_load_mutex.notify();
			}
			throw e;
		}
		
		// Checked again after the merge, so a cancellation that arrived meanwhile is answered.
		if (wasReconEntityLoadCancelled()) return;
		
		synchronized (recon_entity_load_mutex)
		{
			if (recon_entity_load_cancelled)
			{
				// Wakes a canceller that began waiting after the last check.
				recon_entity_load_mutex.notify();
			}
			
			recon_entity_load_in_progress = false;
		}
	}
	
	void loadSwitchReconEntities()
	throws Exception
	{
		
		// OK, then let's try to construct them...
		java.util.List<ReconEntity> created_entities = new java.util.ArrayList<ReconEntity>();
		
		Connection conn = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		try {
			conn = JdbcManager.getDefaultConnection();
			cs = conn.prepareCall("{call tm_settle_entity_load_switch(?)}");
			cs.setString(1, this.name);
			rs = cs.executeQuery();
			
			while (rs.next())
			{
				// A cancelled load returns without committing. The finally block still releases
				// the connection.
				if (wasReconEntityLoadCancelled()) return;
				
				int settlement_entity          = rs.getInt(1);
				int batch                      = rs.getInt(2);
				Date date                      = rs.getTimestamp(3);
				
				ReconEntity entity = new ReconEntity(this, settlement_entity, null, null, null, batch, date);
				created_entities.add(entity);
			}
			JdbcManager.commit(conn, cs, rs);
		}
		finally
		{
			JdbcManager.cleanup(conn, cs, rs);
		}
		
		for (ReconEntity entity : created_entities)
		{
			synchronized (entities)
			{
				// Every row maps to the node name, so only the first one loaded is kept. An entity
				// that getReconEntity already created is kept instead of the loaded one.
				if (!entities.containsKey(this.name))
				{
					addReconEntity(this.name, entity);
				}
			}
		}
	}
	
	void loadAcquirerReconEntities()
	throws Exception
	{
		// OK, then let's try to construct them...
		java.util.List<ReconEntity> created_entities = new java.util.ArrayList<ReconEntity>();
		
		Connection conn = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		try {
			conn = JdbcManager.getDefaultConnection();
			cs = conn.prepareCall("{call tm_settle_entity_load_acq(?)}");
			cs.setString(1, this.name);
			rs = cs.executeQuery();
			
			while (rs.next())
			{
				if (wasReconEntityLoadCancelled()) return;
				
				int settlement_entity          = rs.getInt(1);
				String acquirer                = rs.getString(2);
				int batch                      = rs.getInt(3);
				Date date                      = rs.getTimestamp(4);
				
				ReconEntity entity = new ReconEntity(this, settlement_entity, acquirer, null, null, batch, date);
				created_entities.add(entity);
			}
			JdbcManager.commit(conn, cs, rs);
		}
		finally
		{
			JdbcManager.cleanup(conn, cs, rs);
		}
		
		for (ReconEntity entity : created_entities)
		{
			synchronized (entities)
			{
				// An existing entry for the same acquirer wins over a loaded row. Duplicate
				// acquirers keep the first row.
				if (!entities.containsKey(entity.getAcquirer()))
				{
					addReconEntity(entity.getAcquirer(), entity);
				}
			}
		}
	}
	
	void loadCardAcceptorReconEntities()
	throws Exception
	{
		// OK, then let's try to construct them...
		java.util.List<ReconEntity> created_entities = new java.util.ArrayList<ReconEntity>();
		
		Connection conn = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		try {
			conn = JdbcManager.getDefaultConnection();
			cs = conn.prepareCall("{call tm_settle_entity_load_ca(?)}");
			cs.setString(1, this.name);
			rs = cs.executeQuery();
			
			while (rs.next())
			{
				if (wasReconEntityLoadCancelled()) return;
				
				int settlement_entity          = rs.getInt(1);
				String card_acceptor           = rs.getString(2);
				int batch                      = rs.getInt(3);
				Date date                      = rs.getTimestamp(4);
				
				ReconEntity entity = new ReconEntity(this, settlement_entity, null, card_acceptor, null, batch, date);
				created_entities.add(entity);
			}
			JdbcManager.commit(conn, cs, rs);
		}
		finally
		{
			JdbcManager.cleanup(conn, cs, rs);
		}
		
		for (ReconEntity entity : created_entities)
		{
			synchronized (entities)
			{
				// An existing entry for the same card acceptor wins. Duplicates keep the first
				// row.
				if (!entities.containsKey(entity.getCardAcceptor()))
				{
					addReconEntity(entity.getCardAcceptor(), entity);
				}
			}
		}
	}
	
	void loadTerminalReconEntities()
	throws Exception
	{
		// OK, then let's try to construct them...
		java.util.List<ReconEntity> created_entities = new java.util.ArrayList<ReconEntity>();
		
		Connection conn = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		try {
			conn = JdbcManager.getDefaultConnection();
			cs = conn.prepareCall("{call tm_settle_entity_load_term(?)}");
			cs.setString(1, this.name);
			rs = cs.executeQuery();
			
			while (rs.next())
			{
				if (wasReconEntityLoadCancelled()) return;
				
				int settlement_entity          = rs.getInt(1);
				String card_acceptor           = rs.getString(2);
				String term_id                 = rs.getString(3);
				int batch                      = rs.getInt(4);
				Date date                      = rs.getTimestamp(5);
				
				ReconEntity entity = new ReconEntity(this, settlement_entity, null, card_acceptor, term_id, batch, date);
				created_entities.add(entity);
			}
			JdbcManager.commit(conn, cs, rs);
		}
		finally
		{
			JdbcManager.cleanup(conn, cs, rs);
		}
		
		for (ReconEntity entity : created_entities)
		{
			// Builds the same "cardAcceptor:termId" key as getReconEntity, so loaded and on-demand
			// entities share one slot.
			String key = entity.getCardAcceptor() + ":" + entity.getTermId();
			
			synchronized (entities)
			{
				if (!entities.containsKey(key))
				{
					addReconEntity(key, entity);
				}
			}
		}
	}
	
	/**
	 * Gets the name of the business calendar used by this node.
	 * 
	 * @return    the business calendar name
	 */
	
	String getBusinessCalendarName() 
	{ 
		return business_date_name; 
	}
	
	Date getCurrentSettlementDate()
	{
		// Legacy mode returns now plus one day or now plus 12 hours, depending on a system
		// property. At 15:00 the 12-hour choice gives 03:00 the next day. Internal business dates
		// come from the named calendar. The external, source and sink modes return now.
		if (useLegacyBatchManagement())
		{
			GregorianCalendar calendar = new GregorianCalendar();
			if ( SystemProperties.isLegacyNewSettleDateAlwaysTomorrow() )
			{
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			else
			{
				calendar.add(Calendar.HOUR, 12);
			}
			return calendar.getTime();
		}
		else if (useInternalBusinessDate())
		{
			return Config.cutover_manager.getBusinessCalendar(getBusinessCalendarName()).getCurrentBusinessDate();
		}
		
		return new Date();
	}
	
	Date getNextSettlementDate()
	{
		// The legacy branch gives the same value as getCurrentSettlementDate. Only the internal
		// branch asks the calendar for the next business date.
		if (useLegacyBatchManagement())
		{
			GregorianCalendar calendar = new GregorianCalendar();
			if ( SystemProperties.isLegacyNewSettleDateAlwaysTomorrow() )
			{
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			else
			{
				calendar.add(Calendar.HOUR, 12);
			}
			return calendar.getTime();
		}
		else if (useInternalBusinessDate())
		{
			return Config.cutover_manager.getBusinessCalendar(getBusinessCalendarName()).getNextBusinessDate();
		}
		
		return new Date();
	}
	
	boolean useLegacyBatchManagement()
	{
		// These five checks compare batch_management with the BatchManagement codes. Legacy is the
		// value used when the column is null.
		return (batch_management == BatchManagement.LEGACY);
	}
	
	boolean useExternalBusinessDate()
	{
		return (batch_management == BatchManagement.EXTERNAL_BUSINESS_DATE);
	}
	
	boolean useInternalBusinessDate()
	{
		return (batch_management == BatchManagement.INTERNAL_BUSINESS_DATE);
	}
	
	boolean useSourceBusinessDate()
	{
		return (batch_management == BatchManagement.SOURCE_BUSINESS_DATE);
	}
	
	boolean useSinkBusinessDate()
	{
		return (batch_management == BatchManagement.SINK_BUSINESS_DATE);
	}

	boolean shouldDeadEndMessage(Tran tran, final TranmgrMsg msg)
	throws XBelvidor
	{
		// The base node never dead-ends, so send() always takes the normal path.
		return false; // right now it's up to subclasses to implement if they want it.
	}
	//
	// Socket event handling
	////////////////////////
	
	protected synchronized void processEndpointConnected(Sap.ConnectEvent event)
	{
		// The connection is recorded before the flag is set, under the same lock that send() uses.
		EventRecorder.recordEvent(
			new TranmgrConnected(
				new AContext[] {
					new ApplicationContext(App.getName()),
					getAsContext(),
					new SapContext(event.sap),
					new EndpointContext(event.endpoint)
				}
			)
		);
		
		connected = true;
	}
	
	protected void processEndpointData(Sap.DataEvent event)
	{
		// Counted before parsing, so messages that fail to parse are counted too.
		perfmon.updateArrivalRate();
		
		try
		{
			TranmgrMsg msg = new TranmgrMsg();
			try 
			{
				msg.fromMsg(event.data, this);
			}
			catch (XValidationFailure failure)
			{
				// A format error is answered only when all three conditions hold: this is a source
				// node, the message is a source-node type, and the respond_to_format_error
				// property is on. The reply is a response with code "30", sent without a
				// transaction. Otherwise the original exception reaches the outer catch and is
				// reported with the raw bytes.
				boolean is_source_node = this instanceof SourceNode;
				boolean is_source_node_msg = Iso8583.MsgType.isSourceNodeMsgType(msg.getMsgType());
				boolean create_response_to_format_error = SystemProperties.getAsBoolean("belvidor.tranmgr.respond_to_format_error",  false);
				if (is_source_node && is_source_node_msg && create_response_to_format_error)
				{
					msg.putField(Iso8583.Bit._039_RSP_CODE, "30");
					msg.putMsgType(Iso8583.MsgType.getResponse(msg.getMsgType()));
					reportException(failure.getOriginalException(), event.data);
					send(null, msg);
					return;
				}
				else
				{
					throw failure.getOriginalException();
				}
			}
			
			AEventRecord event_record = new TranmgrMessageFromNode(
				new AContext[] {
					new ApplicationContext(App.getName()),
					new MessageContext(msg.getMsgType()),
					this.getAsContext(),
					new EndpointContext(event.endpoint),
					new SapContext(event.sap)
				},
				new Object[] {
					msg
				}
			);
			
			event_record.setData(msg.getBinaryEventData());
			
			String participant_name = Config.participant_config_manager.getParticipantName(participant_id);
			String term_id = msg.getField(Iso8583.Bit._041_CARD_ACCEPTOR_TERM_ID);
			TerminalIdContext.initEventRecordContext(event_record, term_id, participant_name);
			String card_acceptor_id = msg.getField(Iso8583.Bit._042_CARD_ACCEPTOR_ID_CODE);
			CardAcceptorContext.initEventRecordContext(event_record, card_acceptor_id, participant_name);
			
			EventRecorder.recordEvent(event_record);

			// Overload handling is left to the Node classes.
			
			if ( isQueueFull(msg) )
			{
				takeProtectiveAction(msg);
			}
			else
			{
				queueMessageEventToTM(msg, event.data);
				perfmon.updateMessageAccepted(msg);
			}
		}
		catch ( Throwable e)
		{
			// Any failure, including one from queuing or recording, is reported with the raw data.
			// Nothing is rethrown to the processor thread.
			reportException(e, event.data);
		}
	}
	
	protected synchronized void processEndpointDisconnected(Sap.DisconnectEvent event)
	{
		// only record a disconnect event if we were connected,
		// or if this is the first connect attempt at startup
		
		if (connected || initial_connect_attempt)
		{
			String[] detail = new String[1];
			if (initial_connect_attempt && !connected)
			{
				detail[0]  = "Application startup";
			}
			else
			{
				detail[0] = "Initiated by the Node application";
			}
			
			AEventRecord event_record =
				new TranmgrDisconnected(
					new AContext[] {
						new ApplicationContext(App.getName()),
						getAsContext(),
						new SapContext(event.sap),
						new EndpointContext(event.endpoint)
					},
					detail
				);
			
			if (event.exception != null)
			{
				event_record.addContext(new ExceptionContext(event.exception));
			}
			
			EventRecorder.recordEvent(event_record);
		}
		
		connected = false;
		// The stored endpoint is unregistered, not event.endpoint, so it is assumed to be the one
		// that disconnected.
		endpoints_to_node_names.remove(endpoint);
		endpoint = null;
		
		// Start the reconnect timer with a randomised timeout
		
		long lower_bound = SystemProperties.getTranMgrNodeMinimumReconnectTimeout();
		long upper_bound = SystemProperties.getTranMgrNodeReconnectTimeoutMaximum();
		// The delay range grows by 1000 for each full block of started nodes and is capped at
		// upper minus lower. For example, lower 5000, upper 60000, 120 nodes and blocks of 50 give
		// a range of 2000, so the delay falls in 5000 to 6999. With no full block the delay is
		// exactly the lower bound.
		long range = 1000 * (NodeProcessorManager.getInstance().getNumNodesStarted() / SystemProperties.getTranMgrNodeReconnectIncrementNumNodes());
		long timeout = lower_bound;
		if (lower_bound+range > upper_bound) { range = upper_bound - lower_bound; }
		if (range > 0) { timeout = lower_bound + Math.abs(random_gen.nextInt()) % range; }
		
		// The timer posts to the shared node queue with a TimerUser, so NodeProcessor routes it
		// back to processTimerExpired.
		disconnected_timer = new Timer(getQueue(), timeout, new TimerUser(getNodeName(), NODE_RECONNECT_TIMER));
	}
	
	protected synchronized void processTimerExpired(Timer.Event timer_event)
	{
		// A timer stopped before its event was handled is ignored.
		if (timer_event.checkTimerCanceled()) return;
		
		Object user_ref = timer_event.user_ref;
		if (user_ref instanceof TimerUser)
		{
			TimerUser user = (TimerUser) user_ref;
			String timer_name = user.getTimerName();
			if (NODE_RECONNECT_TIMER.equals(timer_name))
			{
				// let's try and do the connect again...
				endpoint = getNodeSap().getEndpoint(ip_address, Integer.parseInt(port_nr));
				endpoints_to_node_names.put(endpoint, getNodeName());
				endpoint.connect();
				disconnected_timer = null;
				// After the first reconnect, a failed connect is recorded only if the link had
				// come up.
				initial_connect_attempt = false;
				return;
			}
			else
			{
				// Only the reconnect timer is expected here. Any other name or reference type
				// throws.
				throw new XSoftwareFailure("Unknown timer");
			}
		}
		
		throw new XSoftwareFailure("Unknown timer");
	}
	
	//
	// Miscellaneous
	////////////////
	protected Queue getTranMgrWorkerQueue()
	{
		return this.tm_worker_pool_q;
	}
	
	void setSignedOn(boolean signed_on)
	{
		this.signed_on = signed_on;
	}
	
	public void updateStatus()
	{
		Connection conn = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		int is_signed_on = 0;
		try
		{
			conn = JdbcManager.getDefaultConnection();
			cs = conn.prepareCall("{call tm_nodes_update_and_refresh(?,?)}");
			cs.setString(1, name);
			// Sends the current connected state and reads back the signed-on flag. No row gives 0,
			// which means not signed on. A null value means signed on.
			cs.setInt(2, connected ? 1 : 0);
			rs = cs.executeQuery();
			if (rs.next())
			{
				is_signed_on = rs.getInt(1);
				
				// see comment in getNodeFromDataBase() for details on this
				if (rs.wasNull())
				{
					is_signed_on = 1;
				}
			}
			// If the procedure fails before this line, signed_on keeps its previous value and the
			// error is only reported.
			signed_on = (is_signed_on == 1);
			JdbcManager.commit(conn, cs, rs);
		}
		catch (Exception e)
		{
			// log an error event
			reportException(e, null);
		}
		finally
		{
			try
			{
				JdbcManager.cleanup(conn, cs, rs);
			}
			catch (Exception e)
			{
				// log an error event
				reportException(e, null);
			}
		}
	}
	
	public StoreAndForwardQueue getStoreAndForwardQueue()
	{
		return store_and_forward_q;
	}
	
	private void addReconEntity(final String key, final ReconEntity entity)
	{
		// Callers hold the entities lock. Each insert raises the entity count by one, and nothing
		// checks whether it replaced an entry.
		entities.put(key, entity);
		perfmon.incrementSettlementEntityCount(1);
	}
	
	private void reportException(final Throwable e, final byte[] data)
	{
		AEventRecord event = EventRecorder.constructEventRecord(e);
		// Node context and raw data are added only when the event lacks them.
		if (event.getContext(NodeContext.class) == null)
		{
			event.addContext(getAsContext());
		}
		
		if (data != null && event.getData() == null)
		{
			event.setData(data);
		}
		
		EventRecorder.recordEvent(event);		
	}
	
	/**
	 * Returns whether the current time is within the configured blackout
	 * period after the last settlement.
	 * 
	 * @return true if within the settlement blackout period.
	 */
	boolean withinBlackoutPeriod()
	{
		// never within blackout if external cutover or not auto cutover.
		if (useInternalBusinessDate() && shouldAutoCutover())
		{
			Date system_time = new Date();
			Date last_settled_time = getLastSettledTime();
			if (last_settled_time == null) return false;
			
			// Add blackout period to last settlement time
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(last_settled_time);
			calendar.add(Calendar.MINUTE, blackout_period);
			
			// (last_settled, last_settled+blackout)
			if (system_time.after(last_settled_time) && system_time.before(calendar.getTime()))
				return true;
		}
		
		return false;
	}
	
	 /**
	 * Gets the Batch Processing Deadline time when the node must cutover for this deadline to have been met.
	 * @return The latest time at which all in-flight batches must be cutover. 
	 */
	Date getBatchProcessingDeadline()
	{
		return this.batch_processing_deadline;
	}
	
	/**
	 * Gets the indicator that the deadline used for the external cutover was the previous business day.
	 * @return
	 */
	boolean isExternalCutoverPrevDay()
	{
		return this.external_cutover_prev_day;
	}
	
	/**
	 * Indicates that a Batch Processing Deadline must be
	 * considered for external cutover nodes.
	 * @return true if a Batch Processing Deadline should be used for cutover.
	 */
	boolean hasBatchProcessingDeadline()
	{
		return (this.batch_processing_deadline != null);
	}
	
	//
	// Template methods, resolution deferred to subclasses
	//////////////////////////////////////////////////////
	
	/**
	 * Take protective action when the queue is full.
	 * 
	 * @param msg                the message received from the node
	 */
	
	protected void takeProtectiveAction(final TranmgrMsg msg)
	throws Exception
	{
		// Not implemented.
	}
	
	//
	// Abstract methods
	///////////////////
	protected abstract PerfMonNodeInstance initPerfMon();
	
	protected abstract void copyPerfMonInstance(Node old_node);
	
	//
	// Event-related
	////////////////
	
	protected abstract AContext getAsContext();

	abstract void setReconEntityInfo(final Tran tran, final TranmgrMsg msg)
	throws Exception;
	
	abstract void updateReconEntityInfo(final Tran tran, final TranmgrMsg msg)
	throws Exception;
	
	/**
	 * Returns the number of timers currently registered by the node.
	 * @return    number of registered timers
	 */
	
	int getNrTimers()
	{
		return timers.size();
	}
	
	void recordDeclinedTransTrendEvent(final Tran tran, final TranmgrMsg msg)
	throws Exception
	{
		int msg_type = msg.getMsgType();
		if (Iso8583.MsgType.isResponse(msg_type))
		{
			String rsp_code = msg.getField(Iso8583.Bit._039_RSP_CODE);
			// Every non-advice response with a response code is recorded, whatever the code's
			// value. Private fields 37 and 39 go into the authorisation context.
			if (rsp_code != null && !Iso8583Post.MsgType.isAdviceResponse(msg_type))
			{
				AEventRecord event = new TranmgrDeclinedTransTrendReqRspAuth();
				event.addContext(new AuthorizationContext(rsp_code, msg.getPrivField(37), msg.getPrivField(39)));
				event.addContext(new MessageContext(msg_type));
				event.addContext(this.getAsContext());
				if (tran != null)
				{
					if (tran.mem.source_node != null && event.getContext(SourceNodeContext.class) == null)
						event.addContext(tran.mem.source_node.getAsContext());
					
					if (tran.mem.sink_node != null && event.getContext(SinkNodeContext.class) == null)
						event.addContext(tran.mem.sink_node.getAsContext());
				}
				
				EventRecorder.recordEvent(event);
			}
		}
	}
	
	//
	// Static helper methods
	////////////////////////
	
	static Queue getQueue()
	{
		return NodeProcessorManager.getInstance().getQueue();
	}
	
	static TcpClientSapTranmgr getNodeSap()
	{
		// The shared SAP from the configured SAP manager, used to create endpoints and to send
		// dead-end replies.
		return Config.node_sap_manager.getSap();
	}
	
	static String getNodeNameForEndpoint(IEndpoint endpoint)
	{
		// Returns null for endpoints that were never registered or have already been removed.
		return endpoints_to_node_names.get(endpoint);
	}
	
	// ----- Inner classes -----
	
	/**
	 * Manages how many node processor threads are started up. All node
	 * processors share a single queue.
	 */
	
	private static class NodeProcessorManager
	{

		// ----- Instance Fields -----

		private List<NodeProcessor> processors = null;
		/**
		 * Incremented by startNode and decremented by closeNode, never below zero. It also scales
		 * the reconnect delay range.
		 */
		private int num_nodes_started = 0;
		/**
		 * The thread count created at construction. Threads added later are counted on top of it.
		 */
		private int initial_num_processors = -1;
		private Queue queue = null;
		/**
		 * A positive value fixes the thread count and turns off growth in startNode. The field is
		 * static but set by the constructor.
		 */
		private static int abs_num_processors = -1;
		private static NodeProcessorManager processor_manager = null;

		// ----- Constructors -----

		private NodeProcessorManager()
		{
			int num_processors = SystemProperties.getInitialNumberOfTranMgrNodeWorkerThreads();
			// The initial count defaults to 2 when the property is not positive. A positive fixed
			// count replaces it.
			if (num_processors <= 0) { num_processors = 2; }
			abs_num_processors = SystemProperties.getNumberOfTranMgrNodeWorkerThreads();
			if (abs_num_processors > 0) { num_processors = abs_num_processors; }

			Queue node_queue = null;
			processors = new ArrayList<NodeProcessor>();
			for (int i = 0; i < num_processors; i++)
			{
				NodeProcessor processor = new NodeProcessor();
				processor.setName("Transaction Manager node thread - " + i);
				if (node_queue == null)
				{
					// The first thread's queue becomes the single queue shared by every thread.
					node_queue = processor.getNewProcessorQueue();
					queue = node_queue;
				}
				processor.putQueue(node_queue);
				processors.add(processor);
				// not started (yet)
			}
			initial_num_processors = num_processors;
		}

		// ----- Public methods -----

		public synchronized static NodeProcessorManager getInstance()
		{
			// The single instance is created on first use under the class lock.
			if (processor_manager == null)
			{
				processor_manager = new NodeProcessorManager();
			}

			return processor_manager;
		}

		public Queue getQueue()
		{
			return queue;
		}

		public int getNumNodesStarted()
		{
			return num_nodes_started;
		}

		public synchronized void startNode()
		{
			// start up a new node processor, if warranted.
			num_nodes_started++;

			if (abs_num_processors <= 0) // no fixed number of processors configured
			{
				int num_nodes_per_processor = SystemProperties.getNumberOfTranMgrNodesPerWorkerThread();
				// Nodes per thread default to 50.
				if (num_nodes_per_processor <= 0) { num_nodes_per_processor = 50; }

				int node_divisions = num_nodes_started / num_nodes_per_processor;
				// if number of nodes per processor threshhold is exceeded,
				// then bring up an extra thread to balance the load.
				int num_processors = processors.size();
				// Adds at most one thread per call, whenever the number of full blocks exceeds the
				// threads added so far. With 2 initial threads and 50 per thread, the 50th node
				// adds a third and the 100th adds a fourth. Nothing here removes threads.
				if (node_divisions > (num_processors - initial_num_processors))
				{
					NodeProcessor processor = new NodeProcessor();
					processor.setName("Transaction Manager node thread - " + num_processors);
					processor.putQueue(queue);
					processors.add(processor);
					// not started yet
				}
			}

			// start up any stragglers
			for (NodeProcessor processor: processors)
			{
				// Starts every thread not yet started, so the first call also starts the initial
				// ones.
				if (processor.getState() == Thread.State.NEW)
				{
					processor.start();
				}
			}
		}

		public synchronized void closeNode()
		{
			// Only lowers the count. Threads keep running.
			if (num_nodes_started > 0) { num_nodes_started--; }
		}

	} // NodeProcessorManager

	/**
	 * Dispatches socket connect / disconnect, data and timer events
	 * to the nodes they belong to.
	 */

	private static class NodeProcessor extends Processor
	{
		/**
		 * Shared by all processor threads and built from the first queue they are given.
		 */
		private static QueueOrderingGateway gateway = null;

		@Override
		public void putQueue(final Queue queue)
		{
			super.putQueue(queue);

			if (gateway == null)
			{
				gateway = new QueueOrderingGateway(queue);
			}
		}

		public Queue getNewProcessorQueue()
		{
			return new NodeQueue();
		}

		protected Node getNode(String name)
		{
			return Config.getNodeByName(name);
		}

		protected boolean processEvent(final Object event)
		{
			long enter = System.currentTimeMillis();
			Node node = null;
			String node_name = null;
			if (gateway != null)
			{
				// The gateway is entered with null before the node is known, and again with the
				// node name once it is found. The finally block exits in every case.
				gateway.enter(null);
			}
			try
			{
				// Data, connect and disconnect events find their node through the endpoint-to-name
				// map. Timer events use the name in their TimerUser. An unknown endpoint or a node
				// that no longer exists makes the method return false.
				if (event instanceof Sap.DataEvent)
				{
					node_name = getNodeNameForEndpoint(((Sap.DataEvent)event).endpoint);
					if (node_name == null) { return false; }
					node = getNode(node_name);
					if (node == null)
					{
						// No node object exists any more
						return false;
					}
					gateway.enter(node_name);
					node.processEndpointData((Sap.DataEvent) event);
					return true;
				}
				else if (event instanceof Timer.Event)
				{
					Object user_ref = ((Timer.Event)event).user_ref;
					if (user_ref instanceof TimerUser)
					{
						TimerUser user = (TimerUser) user_ref;
						node_name = user.getNodeName();
						node = getNode(node_name);
						if (node == null)
						{
							// No node object exists any more
							return false;
						}
						gateway.enter(node_name);
						node.processTimerExpired((Timer.Event) event);
						return true;
					}
					// Timer events without a TimerUser reference throw instead of being skipped.
					throw new XSoftwareFailure("Unknown timer");
				}
				else if (event instanceof Sap.ConnectEvent)
				{
					node_name = getNodeNameForEndpoint(((Sap.ConnectEvent)event).endpoint);
					if (node_name == null) { return false; }
					node = getNode(node_name);
					if (node == null)
					{
						// No node object exists any more
						return false;
					}
					gateway.enter(node_name);
					node.processEndpointConnected((Sap.ConnectEvent) event);
					return true;
				}
				else if (event instanceof Sap.DisconnectEvent)
				{
					node_name = getNodeNameForEndpoint(((Sap.DisconnectEvent)event).endpoint);
					if (node_name == null) { return false; }
					node = getNode(node_name);
					if (node != null)
					{
						gateway.enter(node_name);
						node.processEndpointDisconnected((Sap.DisconnectEvent) event);
						return true;
					}
					// No node object exists any more
					return false;
				}

				return false;
			}
			finally
			{
				gateway.exit();
				if (node != null)
				{
					// Processing time is recorded only when a node was found.
					node.updateEventProcessingTime(System.currentTimeMillis() - enter);
				}
			}
		}

	} // NodeProcessor

	private static class NodeQueue extends Queue
	{
		@Override
		protected boolean mustHonourObjectOrdering(final Object obj)
		{
			// Connect and disconnect events are exempt from the queue's ordering rule. All other
			// events keep it.
			if (obj instanceof Sap.ConnectEvent || obj instanceof Sap.DisconnectEvent)
			{
				return false;
			}
			return true;
		}
	} // NodeQueue

	/**
	 * Identifies the transaction timer of a node.
	 */

	protected static class TranTimerReference
	{

		private String node_name;
		private long tran_nr;
		private boolean is_control;

		public TranTimerReference(String node_name, long tran_nr, boolean is_control)
		{
			this.node_name = node_name;
			this.tran_nr = tran_nr;
			this.is_control = is_control;
		}

		public String getNodeName()
		{
			return node_name;
		}

		public long getTranNr()
		{
			return tran_nr;
		}

		public boolean isControl()
		{
			return is_control;
		}

		public boolean equals(Object obj)
		{
			// Equal when the node names are equal or both null, and the transaction numbers and
			// control flags match. hashCode uses the same three parts.
			if (obj instanceof TranTimerReference && obj != null)
			{
				TranTimerReference other = (TranTimerReference) obj;
				if ((node_name != null && !node_name.equals(other.node_name)) ||
						(node_name == null && other.node_name != null))
				{
					return false;
				}
				else if (tran_nr != other.tran_nr)
				{
					return false;
				}
				else if (is_control != other.is_control)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			System.out.println(this.hashCode() + " not " + obj.hashCode() + " class");
			return false;
		}

		public int hashCode()
		{
			int code = 0;
			if (node_name != null)
			{
				code ^= node_name.hashCode();
			}
			// Folds the long into an int. Node name null, transaction 5, control true gives 5.
			// With control false it gives 4.
			code ^= (tran_nr^(tran_nr >>> 32));
			code ^= is_control ? 0 : 1;
			return code;
		}

	}

	/**
	 * Carries the node name that NodeProcessor uses for routing, and the timer name that
	 * processTimerExpired checks.
	 */
	protected class TimerUser
	{
		private String node_name;
		private String timer_name;

		public TimerUser(String node_name, String timer_name)
		{
			this.node_name  = node_name;
			this.timer_name = timer_name;
		}

		public String getNodeName()
		{
			return node_name;
		}

		public String getTimerName()
		{
			return timer_name;
		}

		public void setNodeName(String node_name)
		{
			this.node_name = node_name;
		}

		public void setTimerName(String timer_name)
		{
			this.timer_name = timer_name;
		}
	}

	/**
	 * Carries a received message, its raw bytes and the node it came from to the worker pool.
	 */
	public static class MsgEvent
	implements IRawDataContainer
	{

		public Node	node;
		public TranmgrMsg msg;
		public byte[] data;

		MsgEvent(final Node node,  final TranmgrMsg msg, final byte[] data)
		{
			this.node = node;
			this.msg = msg;
			this.data = data;
		}

		private MsgEvent()
		{

		}

		@Override
		public String toString()
		{
			String node_name = (this.node == null) ? "[unknown]" : this.node.getNodeName();

			if (msg == null) { return "Node.MsgEvent on Node (" + node_name + ")."; }

			return "Node.MsgEvent on Node (" + node_name + ") contains message (Msg Type: " + Convert.fromIntToMsgType(msg.getMsgType()) + ", Switch Key: " + msg.getPrivField(2) + ").";
		}

		/**
		 * Returns the raw data from this event (in byte[] format).
		 *
		 * @return the raw data within this event.
		 */

		public byte[] getRawData() { byte[] dest = new byte[data.length]; System.arraycopy(data, 0, dest, 0, data.length); return dest; }

	}

	public static class CutoverEvent
	{
		public Node	node;
		public int cause;

		public CutoverEvent(final Node node, final int cause)
		{
			// Only causes 0, 1, 2, 3 and 6 are accepted. Any other value throws XSoftwareFailure.
			if (cause != 1 &&
					cause != 2 &&
					cause != 0 &&
					cause != 3 &&
					cause != 6)
			{
				throw new XSoftwareFailure("Invalid cutover event cause: " + cause);
			}

			this.node = node;
			this.cause = cause;
		}

		@Override
		public String toString()
		{
			String node_name = (this.node == null) ? "[unknown]" : this.node.getNodeName();
			return "Node.CutoverEvent on Node (" + node_name + ") initiated by cutover event cause (" + CutoverManager.CutoverEventCause.valueOf(cause) + ").";
		}
	}
	
	public static class BatchManagement
	{
		public static final int LEGACY                        = 0;
		public static final int EXTERNAL_BUSINESS_DATE        = 1;
		public static final int INTERNAL_BUSINESS_DATE        = 2;
		public static final int SOURCE_BUSINESS_DATE          = 3;
		public static final int SINK_BUSINESS_DATE            = 4;
	}
	
	public static class ReconGranularity
	{
		public static final int TERMINAL                      = 0;
		public static final int CARD_ACCEPTOR                 = 1;
		public static final int ACQUIRER                      = 2;
		public static final int SWITCH                        = 3;
		
		public static String getString(final int recon_granularity)
		{
			switch (recon_granularity)
			{
			case TERMINAL:                 return "TERMINAL";
			case CARD_ACCEPTOR:            return "CARD_ACCEPTOR";
			case ACQUIRER:                 return "ACQUIRER";
			// The SWITCH code is shown as "NODE".
			case SWITCH:                   return "NODE";
			default:                       throw new XSoftwareFailure();
			}
		}
	}

	public static class CmpInd
	{
		public static final int ALL                           = 0;
		public static final int APPROVED                      = 1;
		public static final int NEGATIVE                      = 2;
		
		public static String getString(final int indicator)
		{
			switch (indicator)
			{
			case ALL:                      return "ALL";
			case APPROVED:                 return "APPROVED";
			case NEGATIVE:                 return "NEGATIVE";
			default:                       throw new XSoftwareFailure();
			}
		}
	}
	
	/**
	 * Unit codes read from column 25 of tm_node_get.
	 */
	private static class TimeoutPeriodUnit
	{
		public static final int SECONDS               = 0;
		public static final int MILLISECONDS          = 1;
	}

	/**
	 * Holds public and private field values removed before active-active processing, so send() can
	 * put them back.
	 */
	protected static class FieldMap
	{
		private HashMap<Integer, String> fields = new HashMap<Integer, String>();
		private HashMap<Integer, String> priv_fields = new HashMap<Integer, String>();

		public FieldMap() {}

		public HashMap<Integer, String> getFields()
		{
			return this.fields;
		}

		public HashMap<Integer, String> getPrivFields()
		{
			return this.priv_fields;
		}
	}
}
