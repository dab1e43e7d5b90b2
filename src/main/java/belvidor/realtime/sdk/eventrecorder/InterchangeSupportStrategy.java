package belvidor.realtime.sdk.eventrecorder;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.support.XSupportConfigError;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XInvalidParameterType;

/**
 * Strategy for logging application specific events with interchange
 * association.
 *
 */
public class InterchangeSupportStrategy extends ASupportStrategy {
	
	//================================================================================
	// privates
	//================================================================================
	
	private ASupportStrategy						default_strategy;
	
	//================================================================================
	// public methods
	//================================================================================
	
	/**
	 * Class constructor
	 */
	public InterchangeSupportStrategy() {
		// Events without an interchange tag fall back to plain application-level logging unless
		// another default strategy is supplied.
		this(new ApplicationSupportStrategy());
	}
	
	/**
	 * Class constructor
	 * 
	 * @param default_strategy default strategy to be used for events not tagged with the appropriate <code>InterchangeContext</code>
	 */
	public InterchangeSupportStrategy(ASupportStrategy default_strategy) {
		// The default strategy receives every event that has no InterchangeContext, so it must not
		// be null; several overrides call it unconditionally.
		this.default_strategy = default_strategy;
	}

	//================================================================================
	// overriddens
	//================================================================================
	
	/**
	 * Override the default implementation to set the event aggregation 
	 * parameters on the default strategy as well.
	 */
	public void initEventAggregation(AppSupportEventAggregConfig app_aggreg_config) {
		super.initEventAggregation(app_aggreg_config);
		// Both strategies must aggregate with the same settings, because any given event may end
		// up being handled by either one.
		default_strategy.initEventAggregation(app_aggreg_config);
	}

	public void copyStateInformationFrom(ASupportStrategy old_strat) {
		// State is copied only between strategies of exactly the same class; a subclass or a
		// different strategy is ignored, and this strategy then keeps its own fresh state.
		if (old_strat.getClass() != this.getClass()) {
			return;
		}
		
		super.copyStateInformationFrom(old_strat);
		InterchangeSupportStrategy old_strategy = (InterchangeSupportStrategy)old_strat;
		// The wrapped default strategy carries its own state, so it is copied across separately
		// from the state this class inherits.
		default_strategy.copyStateInformationFrom(old_strategy.default_strategy);
	}

	/**
	 * Overrridden to register the listener with the default strategy as well.
	 */
	public void registerListener(ISupportFrameworkScribeListener listener) {
		super.registerListener(listener);
		// Listeners must see events whichever strategy logs them, so they are registered on both.
		default_strategy.registerListener(listener);
	}

	/**
	 * Overridden to delegate event processing to the default strategy if there is
	 * no interchange tag. 
	 */
	public void processEvent(AEventRecord event) throws Exception {
		AContext entity_context = getEntityContext(event);
		// This runs only when the event carries an InterchangeContext itself; a context returned
		// by the default strategy's lookup is of another type and goes to the default strategy.
		if (entity_context instanceof InterchangeContext) {
			super.processEvent(event);
		} else {
			default_strategy.processEvent(event);
		}
	}
	
	/**
	 * Retrieves the entity context listed with the <code>InterchangeContext</code> tag.
	 * 
	 * @return the entity context corresponding to the given event
	 */
	protected AContext getEntityContext(AEventRecord event) {
		AContext context = event.getContext(InterchangeContext.class);
		if (context != null) return context;
		// With no InterchangeContext on the event, the default strategy chooses the context, so
		// callers can get a context of a different type.
		return default_strategy.getEntityContext(event);
	}
	
	protected long logEventAndCloseSpecificEvents(
			AContext entity_context,
			String application_name,
			String interface_name,
			int event_id,
			String[] msgs, 
			int [] event_ids_to_close,
			byte [] binary_data) throws Exception {
		
		//---------------------------------------
		// Check type of entity_context
		if (!(entity_context instanceof InterchangeContext)) {
			// Only interchange contexts can be logged here; a null context fails with a
			// NullPointerException on getClass() instead of this exception.
			throw new XInvalidParameterType("InterchangeSupportStrategy." +
					"logEventAndCloseSpecificEvents()", "entity_context", entity_context.getClass(), InterchangeContext.class);  	
		}
	
		//---------------------------------------
		// Get name of entity context	
		String int_name = entity_context.getName();
		
		// A null msgs is treated as zero parameters; more than 100 messages are rejected before
		// any database work is done.
		int params_length = (msgs == null) ? 0 : msgs.length;
		if (params_length > 100) {
			throw new XInvalidParameter(
					"InterchangeSupportStrategy.logEventAndCloseSpecificEvents",
					"msgs",
					"" + params_length);
		}

		// The first block fills the ten text parameters, 5 to 14, of the procedure call; if there
		// are no messages, ten nulls are passed.
		String[] param_block = getParamBlock(msgs, 0);
		if (param_block == null) {
			param_block = new String[10]; 
		}
		
		//---------------------------------------
		// Convert event_ids_to_close to a string
		String event_ids_to_close_list = null;
		if (event_ids_to_close != null) {
			event_ids_to_close_list =  "";
			for (int i = 0; i < event_ids_to_close.length; i++) {
				// Each ID is followed by a comma, trailing comma included, so {3,7} becomes "3,7,"
				// and an empty array becomes "". A null array stays null, which is a different
				// thing from an empty list.
				event_ids_to_close_list = event_ids_to_close_list + event_ids_to_close[i] + ",";
			}
		}
		
		//---------------------------------------
		// Compose query
		String query1 = "{call node_supp_log_intevt_and_close (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		//---------------------------------------
		// Declarations
		Connection cn = null;
		CallableStatement stmt = null;
		// -1 means no event was logged; it remains -1 if every retry attempt fails.
		long event_nr = -1;
		
		//---------------------------------------
		// Execute SQL
		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		// The whole call, including getting a connection, is repeated until the retry manager
		// stops it; SQLExceptions go to the retry manager, and any other exception propagates at
		// once.
		while (r_mgr.shouldAttemptProcessing()) {

			try {
				cn = JdbcManager.getDefaultConnection();
				cn.setAutoCommit(true);

				stmt = cn.prepareCall(query1);
				stmt.setString(1, int_name);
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
				
				stmt.setString(15, event_ids_to_close_list);
				stmt.registerOutParameter(16, Types.BIGINT);
				stmt.setBytes(17, binary_data);

				stmt.execute();
				// The procedure reports the new event number through output parameter 16; -2 means
				// the interface/event ID pair is not configured.
				event_nr = stmt.getLong(16);

				JdbcManager.commit(cn, stmt);

				// This check runs after the commit, so the procedure call has already committed
				// when the config error is thrown.
				if (event_nr == -2) {
					throw new XSupportConfigError(interface_name, event_id);
				}
			}
			catch (SQLException e) {
				r_mgr.handleException(e);
			}
			finally {
				JdbcManager.cleanup(cn, stmt);
			}
		}
		
		// Blocks from index 1 onward go in as extra parameter rows linked to the event number,
		// which is why they are written only after the event row exists.
		if (event_nr != -1) {
			// Reporting support event additional text parameters
			int block_index = 1;
			param_block = getParamBlock(msgs, block_index);
			while (param_block != null) {
				addEventLogParameterBlock(event_nr, param_block, block_index++);
				param_block = getParamBlock(msgs, block_index);
			}
		}
		return event_nr;
	}

	/**
	 * Delegates to the variant taking an application name.
	 */
	@Deprecated
	protected void closeSpecificEvents(
			AContext entity_context,
			String interface_name,
			int[] event_ids_to_close) throws Exception {
		
		/**
		 * Delegate to new closeSpecificEvents() method and pass in null for application name.
		 */
		closeSpecificEvents(entity_context, null, interface_name, event_ids_to_close);
	}

	/**
	 * Calls a stored procedure to close specific events in the database for the
	 * specified context.
	 * 
	 * @param entity_context entity_context corresponding to the events being closed
	 * @param application_name application name used for closing the events
	 * @param interface_name interface name of application closing events 
	 * @param event_ids_to_close list of event IDs to close
	 * @throws Exception 
	 */
	protected void closeSpecificEvents(
			AContext entity_context,
			String application_name,
			String interface_name,
			int[] event_ids_to_close) throws Exception {
		
		//---------------------------------------
		// Check type of entity_context
		if (!(entity_context instanceof InterchangeContext)) {
			// Only interchange contexts are accepted; a null context fails with a
			// NullPointerException on getClass().
			throw new XInvalidParameterType("InterchangeSupportStrategy." +
					"closeSpecificEvents()", "entity_context", entity_context.getClass(), InterchangeContext.class);  	
		}
		
		//---------------------------------------
		// Get name of entity context
		String int_name = entity_context.getName();

		//---------------------------------------
		// Convert event_ids_to_close to a string
		String event_ids_to_close_list = null;
		if (event_ids_to_close != null) {
			event_ids_to_close_list =  "";
			for (int i = 0; i < event_ids_to_close.length; i++) {
				event_ids_to_close_list = event_ids_to_close_list + event_ids_to_close[i] + ",";
			}
		}

		//---------------------------------------
		// Compose query
		String query1 = "{call node_supp_log_intevt_and_close (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		
		//---------------------------------------
		// Declarations
		Connection cn = null;
		CallableStatement stmt = null;
	
		//---------------------------------------
		// Execute SQL
		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		while (r_mgr.shouldAttemptProcessing()) {
			try {
				cn = JdbcManager.getDefaultConnection();
				cn.setAutoCommit(true);

				stmt = cn.prepareCall(query1);
				stmt.setString(1, int_name);
				stmt.setString(2, application_name);
				stmt.setString(3, interface_name);
				// This reuses the log-and-close procedure with a null event ID and null texts, so
				// that the procedure only closes the listed events.
				stmt.setNull(4, Types.INTEGER);
				stmt.setString(5, null);
				stmt.setString(6, null);
				stmt.setString(7, null);
				stmt.setString(8, null);
				stmt.setString(9, null);
				stmt.setString(10, null);	
				stmt.setString(11, null);
				stmt.setString(12, null);
				stmt.setString(13, null);
				stmt.setString(14, null);
				stmt.setString(15, event_ids_to_close_list);
				stmt.registerOutParameter(16, Types.BIGINT);
				stmt.setBytes(17, null);

				stmt.execute();
				JdbcManager.commit(cn, stmt);
			}
			catch (SQLException e) {
				r_mgr.handleException(e);
			}
			finally {
				JdbcManager.cleanup(cn, stmt);
			}
		}
	}

	/**
	 * Strategy-specific implementation of the <code>closeEvents</code> method.
	 * 
	 * @param interface_name interface name prefix of events to close
	 * @param entity_context entity_context corresponding to the events being logged
	 * @param send_notifications flag indicating whether notifications should 
	 *        be sent by the database upon closing of any events
	 */
	public void closeEvents(
			String interface_name,
			AContext entity_context,
			boolean send_notifications) throws SQLException {

		// A close request with no context or interface is silently ignored.
		if (interface_name == null || entity_context == null) {
			return;  // got support event closed message from application with no associated context
		}

		//---------------------------------------
		// Check type of entity_context
		if (!(entity_context instanceof InterchangeContext)) {
			throw new XInvalidParameterType("InterchangeSupportStrategy." +
					"closeEvents()", "entity_context", entity_context.getClass(), InterchangeContext.class);  	
		}

		//---------------------------------------
		// Get name of entity context
		String int_name = entity_context.getName();
		
		//---------------------------------------
		// Determine operator = the user for auditing purposes
		String operator = int_name;  // Always closing interchange related events

		//---------------------------------------
		// Declarations
		Connection cn = null;
		CallableStatement stmt = null;

		//---------------------------------------
		// Execute
		try {
			cn = JdbcManager.getDefaultConnection();
			cn.setAutoCommit(true);

			String query = "{call node_supp_close_all_int_evts (?,?,?,?)}";
			stmt = cn.prepareCall(query);
			stmt.setString(1, int_name);
			stmt.setString(2, interface_name);
			stmt.setString(3, operator);
			// The procedure expects the flag as an integer, 1 or 0.
			stmt.setInt(4, (send_notifications) ? 1 : 0);
			stmt.execute();

			JdbcManager.commit(cn, stmt);
		}
		finally {
			JdbcManager.cleanup(cn, stmt);
		}
	}
}
