package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.ASupportStrategy;
import belvidor.realtime.sdk.eventrecorder.AggregateContext;
import belvidor.realtime.sdk.eventrecorder.AppSupportEventAggregConfig;
import belvidor.realtime.sdk.eventrecorder.ApplicationSupportStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TrendContext;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.support.XSupportConfigError;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Support strategy for the Transaction Manager. Trend events on nodes and the two connection
 * events are logged against a node, interchange or terminal application here. Everything else is
 * passed to an inner ApplicationSupportStrategy.
 */
public class TranmgrSupportStrategy extends ASupportStrategy {
	private ASupportStrategy app_sup;

	/**
	 * Maps each open event's key to the event_nr returned when it was logged, so the later closing
	 * event can name the row it closes. It is carried across strategy reloads by
	 * copyStateInformationFrom.
	 */
	SupportEventNrCache event_nrs = new SupportEventNrCache();
	Hashtable terminal_nodes = new Hashtable();
	Hashtable interchange_nodes = new Hashtable();
	Hashtable node_interfaces = new Hashtable();

	private static final String TRANSACTION_MANAGER = "Transaction Manager";
	private static final int TASK_TYPE_NODE_INTERCHANGE_DRIVER = 2;
	private static final int TASK_TYPE_NODE_TERMINAL_DRIVER = 3;

	/**
	 * Registers the cache for inspection and loads the node maps once. Nodes added to the database
	 * afterwards are not seen until a new strategy is built.
	 */
	public TranmgrSupportStrategy() throws Exception {
		CollectionRegistry.getInstance().registerDictionary(TranmgrSupportStrategy.class.getSimpleName() + ".event_nrs",
				event_nrs.cache);
		app_sup = new ApplicationSupportStrategy();
		cacheInterchangeNodes();
	}

	public void initEventAggregation(AppSupportEventAggregConfig app_aggreg_config) {
		this.app_sup.initEventAggregation(app_aggreg_config);
	}

	protected long logEventAndCloseSpecificEvents(AContext entity_context, String application_name,
			String interface_name, int event_id, String msgs[], int events_to_close_ids[], byte binary_data[])
			throws Exception {
		throw new XSoftwareFailure("logEventAndCloseSpecificEvents has not been implemented");
	}

	protected void closeSpecificEvents(AContext entity_context, String interface_name, int event_ids_to_close[])
			throws Exception {
		throw new XSoftwareFailure("closeSpecificEvents has not been implemented");
	}

	/**
	 * Trend events are checked first, so a connection event that also carries a TrendContext is
	 * handled as a trend.
	 */
	public void processEvent(AEventRecord event) throws Exception {
		// get the right kind of info depending on the type of event
		if (this.isTrendEvent(event)) {
			processTrendEvent(event);
		} else if (isSpecialEvent(event)) {
			processSpecialTmEvent(event);
		} else {
			app_sup.processEvent(event);
		}

	}

	boolean isTrendEvent(AEventRecord event) {
		return (event.getContext(TrendContext.class) != null);
	}

	boolean isSpecialEvent(AEventRecord event) {
		switch (event.getEventId()) {
		// These two ids are the only ones routed to processSpecialTmEvent. getSource must list the
		// same ids so that both the opening and the closing event build the same cache key.
		case -1073736823:
		case 1073746824:
			return true;
		default:
			return false;
		}
	}

	void processTrendEvent(AEventRecord event) throws Exception {
		AContext c = event.getContext(TrendContext.class);

		// If we receive a non-trend event then send off to default behaviour
		if (c == null) {
			app_sup.processEvent(event);
			return;
		}

		TrendContext context = (TrendContext) c;

		// see what sort of trend it is; 1 means trends monitored on nodes
		switch (context.getTrend().getMonitoredEntities()) {
		case 1:
			processNodeTrendEvent(event, context.getName());
			break;
		default:
			app_sup.processEvent(event);
			break;
		}
	}

	public void copyStateInformationFrom(ASupportStrategy old_strat) {
		// State is copied only from a strategy of exactly this class. The node maps are not
		// copied; they were already loaded by this instance's constructor.
		if (old_strat.getClass() != this.getClass())
			return;
		TranmgrSupportStrategy old_tm_strat = (TranmgrSupportStrategy) old_strat;
		this.event_nrs = old_tm_strat.event_nrs;
		this.app_sup.copyStateInformationFrom(old_tm_strat.app_sup);
		super.copyStateInformationFrom(old_strat);
	}

	void processNodeTrendEvent(AEventRecord event, String trend_name) throws SQLException {
		AContext context = event.getContext(NodeContext.class);
		// Aggregate node contexts are dropped without being logged, since they name no single
		// node.
		if (context == null || (context instanceof AggregateContext)) {
			return;
		}

		String node_name = context.getName();
		// determine if node is a TM node
		boolean is_interchange_node = interchange_nodes.containsKey(node_name);
		boolean is_terminal_node = terminal_nodes.containsKey(node_name);

		if (is_interchange_node) {
			processInterchangeNodeTrendEvent(event, node_name, trend_name);
		} else if (is_terminal_node) {
			processTerminalNodeTrendEvent(event, node_name, trend_name);
		} else {
			processTmNodeTrendEvent(event, node_name, trend_name);
		}

	}

	void processSpecialTmEvent(AEventRecord event) throws SQLException {
		// check for special tm events...
		// these include: STAND_IN_INITIATED_ (acq and iss)
		String entity = getEntity(event);
		String source = getSource(event);
		// No node entity means nothing is logged, and the event is not passed on either.
		if (entity == null) {
			return;
		}

		// An event with no ids to close opens a new event. Otherwise it closes the event cached
		// under the same key.
		if (event.getClosesSupportEventIds() == null) {
			// 1. record the event
			// 2. store the event_nr in cache: keyed from AEventRecord
			// 3. done

			// log the app event
			long event_nr = logApplicationEventAndCloseByEventNr(TRANSACTION_MANAGER, event.getSupportInterface(),
					event.getSupportEventId(), event.getParameters(shouldDesensitizeEvents()), -1);
			// Cache index 0 keeps these connection events apart from trend events, which use index
			// 1 even when entity and application match.
			if (event_nr != -1)
				this.event_nrs.add(0, entity, TRANSACTION_MANAGER, source, event_nr);

		} else {
			// 1. Obtain closed event number from cache
			// 2. record the trend event, closing the event_nr
			// 3. Remove cache entry

			// read the supportEventNr from the cache
			long event_nr_to_close = this.event_nrs.get(0, entity, TRANSACTION_MANAGER, source);

			// close the application event
			long new_event_nr = -1;

			new_event_nr = logApplicationEventAndCloseByEventNr(TRANSACTION_MANAGER, event.getSupportInterface(),
					event.getSupportEventId(), event.getParameters(shouldDesensitizeEvents()), event_nr_to_close);

			// The cache entry is kept if logging failed, so a later closing event can still find
			// it.
			if (new_event_nr != -1)
				this.event_nrs.remove(0, entity, TRANSACTION_MANAGER, source);

		}

	}

	public synchronized void registerListener(ISupportFrameworkScribeListener listener) {
		this.app_sup.registerListener(listener);
		super.registerListener(listener);
	}

	private String getEntity(AEventRecord event) {
		AContext context = event.getContext(NodeContext.class);
		if (context == null || context instanceof AggregateContext) {
			return null;
		} else {
			return context.getName();
		}

	}

	private String getSource(AEventRecord event) {
		switch (event.getEventId()) {
		case -1073736823:
		case 1073746824:
			return "TM-Node-Connections";
		}

		return "~undefined~";
	}

	void processInterchangeNodeTrendEvent(AEventRecord event, String node_name, String trend_name) throws SQLException {
		AContext context = event.getContext(InterchangeContext.class);
		String interchange_name;
		if (context == null || (context instanceof AggregateContext)) {
			// With no usable interchange context, the interchange is looked up from the node name.
			// It is null if the node was never cached.
			interchange_name = (String) interchange_nodes.get(node_name);
		} else {
			interchange_name = context.getName();
		}

		String node_interface_name = (String) node_interfaces.get(interchange_name);

		if (node_interface_name == null) {
			node_interface_name = "UNKNOWN_NODE_INTERFACE";
		}

		// add the event
		if (event.getClosesSupportEventIds() == null) {
			// 1. record the event
			// 2. store the event_nr in cache: keyed from AEventRecord
			// 3. done

			// log the app event
			long event_nr = logInterchangeEventAndCloseByEventNr(interchange_name, node_interface_name,
					event.getSupportInterface(), event.getSupportEventId(),
					event.getParameters(shouldDesensitizeEvents()), -1);
			if (event_nr != -1)
				this.event_nrs.add(1, interchange_name + "." + node_name, node_interface_name, trend_name,
						event_nr);

		} else {
			// 1. Obtain closed event number from cache
			// 2. record the trend event, closing the event_nr
			// 3. Remove cache entry

			// read the supportEventNr from the cache
			long event_nr_to_close = this.event_nrs.get(1, interchange_name + "." + node_name,
					node_interface_name, trend_name);

			// close the application event
			long new_event_nr = -1;

			new_event_nr = logInterchangeEventAndCloseByEventNr(interchange_name, node_interface_name,
					event.getSupportInterface(), event.getSupportEventId(),
					event.getParameters(shouldDesensitizeEvents()), event_nr_to_close);

			if (new_event_nr != -1)
				this.event_nrs.remove(1, interchange_name + "." + node_name, node_interface_name,
						trend_name);

		}

	}

	void processTmNodeTrendEvent(AEventRecord event, String node_name, String trend_name) throws SQLException {
		AContext context = event.getContext(NodeContext.class);
		if (context == null || (context instanceof AggregateContext)) {
			return;
		}

		// add the event
		if (event.getClosesSupportEventIds() == null) {
			// 1. record the event
			// 2. store the event_nr in cache: keyed from AEventRecord
			// 3. done

			// log the app event
			long event_nr = logApplicationEventAndCloseByEventNr(TRANSACTION_MANAGER, event.getSupportInterface(),
					event.getSupportEventId(), event.getParameters(shouldDesensitizeEvents()), -1);
			if (event_nr != -1)
				this.event_nrs.add(1, context.getName(), TRANSACTION_MANAGER, trend_name, event_nr);

		} else {
			// 1. Obtain closed event number from cache
			// 2. record the trend event, closing the event_nr
			// 3. Remove cache entry

			// read the supportEventNr from the cache
			long event_nr_to_close = this.event_nrs.get(1, context.getName(), TRANSACTION_MANAGER,
					trend_name);

			// close the application event
			long new_event_nr = -1;

			new_event_nr = logApplicationEventAndCloseByEventNr(TRANSACTION_MANAGER, event.getSupportInterface(),
					event.getSupportEventId(), event.getParameters(shouldDesensitizeEvents()), event_nr_to_close);

			if (new_event_nr != -1)
				this.event_nrs.remove(1, context.getName(), TRANSACTION_MANAGER, trend_name);

		}

	}

	void processTerminalNodeTrendEvent(AEventRecord event, String node_name, String trend_name) throws SQLException {
		AContext context = event.getContext(NodeContext.class);

		// Null if the node is not in terminal_nodes. This method is only reached after that key
		// was found.
		String terminal_application_name = (String) terminal_nodes.get(node_name);

		// add the event
		if (event.getClosesSupportEventIds() == null) {
			// 1. record the event
			// 2. store the event_nr in cache: keyed from AEventRecord
			// 3. done

			// log the app event
			long event_nr = logApplicationEventAndCloseByEventNr(terminal_application_name,
					event.getSupportInterface(), event.getSupportEventId(),
					event.getParameters(shouldDesensitizeEvents()), -1);
			if (event_nr != -1)
				this.event_nrs.add(1, context.getName(), terminal_application_name, trend_name,
						event_nr);

		} else {
			// 1. Obtain closed event number from cache
			// 2. record the trend event, closing the event_nr
			// 3. Remove cache entry

			// read the supportEventNr from the cache
			long event_nr_to_close = this.event_nrs.get(1, context.getName(),
					terminal_application_name, trend_name);

			// close the application event
			long new_event_nr = -1;

			new_event_nr = logApplicationEventAndCloseByEventNr(terminal_application_name,
					event.getSupportInterface(), event.getSupportEventId(),
					event.getParameters(shouldDesensitizeEvents()), event_nr_to_close);

			if (new_event_nr != -1)
				this.event_nrs.remove(1, context.getName(), terminal_application_name, trend_name);

		}

	}

	/**
	 * Logs an application event and optionally closes event_nr_to_close (-1 closes nothing).
	 * Returns the new event_nr, or -1 if no attempt succeeded. At most 100 parameters are
	 * accepted, i.e. 10 blocks of 10. For example, 23 parameters go as block 0 with the call, then
	 * blocks 1 and 2.
	 */
	long logApplicationEventAndCloseByEventNr(String application_name, String interface_name, int event_id,
			String msgs[], long event_nr_to_close) throws SQLException {
		// Parameters are sent in blocks of 10; the first block goes with the
		// stored procedure call, the rest are added afterwards.

		int params_length = msgs == null ? 0 : msgs.length;
		if (params_length > 100) {
			// The reported method name is the inherited one, not this method's name.
			throw new XInvalidParameter(ApplicationSupportStrategy.class.getSimpleName() + "."
					+ "logEventAndCloseSpecificEvents", "msgs", "" + params_length);
		}
		// obtain the first parameter block

		String[] param_block = getParamBlock(msgs, 0);
		if (param_block == null)
			param_block = new String[10];

		String query1 = "{call sf_supp_logappevtclosebyevtnr (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		Connection cn = null;
		CallableStatement stmt = null;
		long event_nr = -1;
		int severity = -1;

		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		// The call is retried up to the OLTP retry count, on a fresh connection each time. The
		// cleanup in finally closes every attempt, including a failed one.
		while (r_mgr.shouldAttemptProcessing()) {
			try {
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareCall(query1);
				stmt.setString(1, application_name);
				stmt.setString(2, interface_name);
				stmt.setInt(3, event_id);
				stmt.setString(4, param_block[0]);
				stmt.setString(5, param_block[1]);
				stmt.setString(6, param_block[2]);
				stmt.setString(7, param_block[3]);
				stmt.setString(8, param_block[4]);
				stmt.setString(9, param_block[5]);
				stmt.setString(10, param_block[6]);
				stmt.setString(11, param_block[7]);
				stmt.setString(12, param_block[8]);
				stmt.setString(13, param_block[9]);
				stmt.setLong(14, event_nr_to_close);
				stmt.setString(15, App.getName());
				stmt.registerOutParameter(16, java.sql.Types.INTEGER);
				stmt.registerOutParameter(17, java.sql.Types.BIGINT);
				stmt.execute();
				severity = stmt.getInt(16);
				event_nr = stmt.getLong(17);
				JdbcManager.commit(cn, stmt);
				// Error if support Interface/id are not known
				if (severity < 0) {
					// The severity is based on how we have it configured in the event_severity
					// table. We record a support framework error as a result of this error...
					EventRecorder.recordEvent(new XSupportConfigError(interface_name, event_id));
				}
			} catch (SQLException e) {
				r_mgr.handleException(e);
			} finally {
				JdbcManager.cleanup(cn, stmt);
			}
		}
		// Extra parameter blocks are only sent once an event row exists to attach them to.
		if (event_nr != -1) {
			// Now we have to send all the remaining parameter blocks...
			// The original block (if any) already went down with the statement above.
			// The next blocks are numbered 1,2,3,etc.

			int block_index = 1;
			param_block = getParamBlock(msgs, block_index);
			while (param_block != null) {
				ASupportStrategy.addEventLogParameterBlock(event_nr, param_block, block_index++);
				param_block = getParamBlock(msgs, block_index);
			}
		}
		return event_nr;
	}

	/**
	 * Same as logApplicationEventAndCloseByEventNr, but the event is logged against an
	 * interchange. Here application_name is the node interface name, and the call takes one extra
	 * leading argument.
	 */
	long logInterchangeEventAndCloseByEventNr(String interchange_name, String application_name, String interface_name,
			int event_id, String msgs[], long event_nr_to_close) throws SQLException {
		// Parameters are sent in blocks of 10; the first block goes with the
		// stored procedure call, the rest are added afterwards.

		int params_length = msgs == null ? 0 : msgs.length;
		if (params_length > 100) {
			throw new XInvalidParameter("logInterchangeEventAndCloseByEventNr", "msgs", "" + params_length);
		}
		// obtain the first parameter block

		String[] param_block = getParamBlock(msgs, 0);
		if (param_block == null)
			param_block = new String[10];

		String query1 = "{call node_supp_logintevt_closeevtnr (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		Connection cn = null;
		CallableStatement stmt = null;
		long event_nr = -1;
		int severity = -1;

		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		while (r_mgr.shouldAttemptProcessing()) {
			try {
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareCall(query1);
				stmt.setString(1, interchange_name);
				stmt.setString(2, application_name);
				stmt.setString(3, interface_name);
				stmt.setInt(4, event_id);
				stmt.setString(5, param_block[0]);
				stmt.setString(6, param_block[1]);
				stmt.setString(7, param_block[2]);
				stmt.setString(8, param_block[3]);
				stmt.setString(9, param_block[4]);
				stmt.setString(10, param_block[5]);
				stmt.setString(11, param_block[6]);
				stmt.setString(12, param_block[7]);
				stmt.setString(13, param_block[8]);
				stmt.setString(14, param_block[9]);
				stmt.setLong(15, event_nr_to_close);
				stmt.setString(16, App.getName());
				stmt.registerOutParameter(17, java.sql.Types.INTEGER);
				stmt.registerOutParameter(18, java.sql.Types.BIGINT);

				stmt.execute();
				severity = stmt.getInt(17);
				event_nr = stmt.getLong(18);
				JdbcManager.commit(cn, stmt);
				// Error if support Interface/id are not known
				if (severity < 0) {
					// The severity is based on how we have it configured in the event_severity
					// table.
					// We record a support framework error as a result of this error...
					EventRecorder.recordEvent(new XSupportConfigError(interface_name, event_id));
				}
			} catch (SQLException e) {
				r_mgr.handleException(e);
			} finally {
				JdbcManager.cleanup(cn, stmt);
			}
		}
		if (event_nr != -1) {
			// Now we have to send all the remaining parameter blocks...
			// The original block (if any) already went down with the statement above.
			// The next blocks are numbered 1,2,3,etc.

			int block_index = 1;
			param_block = getParamBlock(msgs, block_index);
			while (param_block != null) {
				ASupportStrategy.addEventLogParameterBlock(event_nr, param_block, block_index++);
				param_block = getParamBlock(msgs, block_index);
			}
		}
		return event_nr;
	}

	public void closeEvents(String interface_name, AContext entity_context) throws SQLException {
		this.app_sup.closeEvents(interface_name, entity_context);
	}

	public void closeEvents(String interface_name, AContext entity_context, boolean send_notifications)
			throws SQLException {
		this.app_sup.closeEvents(interface_name, entity_context, send_notifications);
	}

	/**
	 * Fills the three node maps from every node joined to its interface task. Interchange drivers
	 * map both their source and sink nodes to the interchange. Terminal drivers map only their
	 * source node, and to the interface name. Rows are added, never cleared, so a retry after a
	 * partial read adds the same entries again.
	 */
	void cacheInterchangeNodes() throws SQLException {
		String query1 = "SELECT node.node, node.source_node, node.sink_node, node.node_interface, tasks.task_type FROM node INNER JOIN tasks ON node.node_interface = tasks.task_name";
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		while (r_mgr.shouldAttemptProcessing()) {
			try {
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareStatement(query1);
				rs = stmt.executeQuery();

				while (rs.next()) {
					String interchange_name = rs.getString(1);
					String source_node_name = rs.getString(2);
					String sink_node_name = rs.getString(3);
					String node_interface_name = rs.getString(4);
					int node_interface_type = rs.getInt(5);

					if (node_interface_type == TASK_TYPE_NODE_INTERCHANGE_DRIVER) {
						if (source_node_name != null) {
							interchange_nodes.put(source_node_name, interchange_name);
						}
						if (sink_node_name != null) {
							interchange_nodes.put(sink_node_name, interchange_name);
						}

					} else if (node_interface_type == TASK_TYPE_NODE_TERMINAL_DRIVER) {
						if (source_node_name != null) {
							terminal_nodes.put(source_node_name, node_interface_name);
						}
					}

					// always add the nodes interfaces
					node_interfaces.put(interchange_name, node_interface_name);
				}
				JdbcManager.commit(cn, stmt);
			} catch (SQLException e) {
				r_mgr.handleException(e);
			} finally {
				JdbcManager.cleanup(cn, stmt);
			}
		}
	}

	// Cache of open support event numbers, keyed by index, entity, application and source.

	static class SupportEventNrCache {
		private Hashtable cache = new Hashtable();

		synchronized void add(int index, String entity, String application, String source, long event_nr) {
			cache.put(getKey(index, entity, application, source), new Long(event_nr));
		}

		synchronized long get(int index, String entity, String application, String source) {
			String key = getKey(index, entity, application, source);
			Object temp = cache.get(key);
			return temp == null ? -1 : ((Long) temp).longValue();
		}

		synchronized void remove(int index, String entity, String application, String source) {
			cache.remove(getKey(index, entity, application, source));
		}

		private synchronized String getKey(int index, String entity, String application, String source) {
			return index + ":" + entity + ":" + application + ":" + source;
		}

		@Override
		public String toString() {
			// This is not synchronized, so it can show entries that are changing while it runs.
			StringBuffer str = new StringBuffer();
			Enumeration enumeration = cache.keys();
			while (enumeration.hasMoreElements()) {
				Object o = enumeration.nextElement();
				str.append(o + "\t: " + cache.get(o) + "\n");
			}
			return str.toString();

		}

	}

}
