package belvidor.realtime.sdk.eventrecorder;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.support.XSupportConfigError;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * This class supports event logging and closing in the context of a
 * realtime application and interface.
 */
public class ApplicationSupportStrategy extends ASupportStrategy {

    /*
     * Call sf_supp_log_app_evt_and_close() and get the event number on return.
     */
    @Override
    protected long logEventAndCloseSpecificEvents(AContext entity_context, String application_name, String interface_name, 
	    int event_id, String[] msgs, int[] event_ids_to_close, byte[] binary_data) 
	    throws java.sql.SQLException, XSupportConfigError {
	// validate entity context
	if (!(entity_context instanceof ApplicationContext)) {
	    throw new belvidor.realtime.sdk.util.XInvalidParameterType(
		    "ApplicationSupportStrategy.logEventAndCloseSpecificEvents()", "entity_context", entity_context.getClass(), ApplicationContext.class);
	}
	String app_name = entity_context.getName();

	// validate the number of event parameters
	int params_length = (msgs == null ? 0 : msgs.length);
	// At most 100 parameters are accepted; the first ten go to the stored procedure and the rest
	// are added later in blocks.
	if (params_length > 100)
	    throw new XInvalidParameter("ApplicationSupportStrategy.logEventAndCloseSpecificEvents", "msgs", "" + params_length);

	// process the first block of event parameters (getParamBlock() calls are used
	// to cater for a number of event parameters greater than 10)
	String[] param_block = ASupportStrategy.getParamBlock(msgs, 0);
	// A null first block means there are no parameters, so ten nulls are bound instead.
	if (param_block == null)
	    param_block = new String[10];

	// build up a CSV list of event IDs to close
	String event_ids_to_close_list = null;
	if (event_ids_to_close != null) {
	    // Every ID is followed by a comma, so {3, 7} becomes "3,7,"; an empty array gives "" while
	    // a null array passes SQL NULL.
	    event_ids_to_close_list = new String("");
	    for (int i = 0; i < event_ids_to_close.length; i++) {
		event_ids_to_close_list += (event_ids_to_close[i] + ",");
	    }
	}

	// call the sf_supp_log_app_evt_and_close sproc
	String query = "{call sf_supp_log_app_evt_and_close (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	/*
	 * Note: auto-commit is used in here; the event is logged on its own
	 * database connection.
	 */
	Connection cn = null;
	CallableStatement stmt = null;
	long event_nr = -1;
	// The loop repeats until the retry manager stops it; handleException() decides whether an
	// SQLException ends the loop or allows another attempt.
	JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
	while (r_mgr.shouldAttemptProcessing()) {
	    try {
		cn = JdbcManager.getDefaultConnection();
		// See note above.
		cn.setAutoCommit(true);
		stmt = cn.prepareCall(query);
		stmt.setString(1, app_name);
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
		stmt.setString(14, event_ids_to_close_list);
		stmt.registerOutParameter(15, java.sql.Types.BIGINT);
		if (binary_data != null) {
		    stmt.setBytes(16, binary_data);
		} else {
		    stmt.setNull(16, java.sql.Types.VARBINARY);
		}
		stmt.execute();

		// Read after execute(); -1 is kept if no attempt succeeds, and the extra parameter blocks
		// below are then skipped.
		event_nr = stmt.getLong(15);

		// See note above.
		JdbcManager.commit(cn, stmt);

		// Thrown after the commit, so the procedure's work is already committed and this is not
		// retried as an SQLException.
		if (event_nr == -2) {
		    // the sproc reports a support configuration error for this event
		    throw new XSupportConfigError(interface_name, event_id);
		}
	    } catch (SQLException e) {
		r_mgr.handleException(e);
	    } finally {
		JdbcManager.cleanup(cn, stmt);
	    }
	}

	// log any event parameters besides the first 10 that could be processed above
	if (event_nr != -1) {
	    // Block 0 was sent with the call above, so further blocks start at index 1 and continue
	    // until getParamBlock() returns null.
	    int block_index = 1;
	    for (param_block = ASupportStrategy.getParamBlock(msgs, block_index); param_block != null; param_block = ASupportStrategy
		    .getParamBlock(msgs, block_index))
		ASupportStrategy.addEventLogParameterBlock(event_nr, param_block, block_index++);
	}

	return event_nr;
    }

    // closes specific events for a given entity context and event group.
    @Override
    protected void closeSpecificEvents(AContext entity_context, String interface_name, int[] event_ids_to_close)
	    throws java.sql.SQLException {
	// validate entity context
	if (!(entity_context instanceof ApplicationContext)) {
	    throw new belvidor.realtime.sdk.util.XInvalidParameterType(
		    "ApplicationSupportStrategy.closeSpecificEvents()", "entity_context", entity_context.getClass(), ApplicationContext.class);
	}
	String app_name = entity_context.getName();

	// build up a CSV list of event IDs to close
	String event_ids_to_close_list = null;
	if (event_ids_to_close != null) {
	    event_ids_to_close_list = new String("");
	    for (int i = 0; i < event_ids_to_close.length; i++) {
		event_ids_to_close_list += (event_ids_to_close[i] + ",");
	    }
	}

	// call the sf_supp_log_app_evt_and_close sproc
	// we indicate to not log a new event by passing the NULL value to it for the event ID
	String query = "{call sf_supp_log_app_evt_and_close (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	Connection cn = null;
	CallableStatement stmt = null;
	JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
	while (r_mgr.shouldAttemptProcessing())
	    try {
		cn = JdbcManager.getDefaultConnection();
		cn.setAutoCommit(true);
		stmt = cn.prepareCall(query);
		stmt.setString(1, app_name);
		stmt.setString(2, interface_name);
		// A NULL event ID tells the procedure to close events without logging a new one.
		stmt.setNull(3, java.sql.Types.INTEGER); // don't log a new event
		stmt.setString(4, null);
		stmt.setString(5, null);
		stmt.setString(6, null);
		stmt.setString(7, null);
		stmt.setString(8, null);
		stmt.setString(9, null);
		stmt.setString(10, null);
		stmt.setString(11, null);
		stmt.setString(12, null);
		stmt.setString(13, null);
		stmt.setString(14, event_ids_to_close_list);
		stmt.registerOutParameter(15, java.sql.Types.BIGINT);
		// Binds null as bytes, whereas the logging path above uses setNull with VARBINARY.
		stmt.setBytes(16, (byte[]) null); // no binary data

		stmt.execute();

		JdbcManager.commit(cn, stmt);
	    } catch (SQLException e) {
		r_mgr.handleException(e);
	    } finally {
		JdbcManager.cleanup(cn, stmt);
	    }
    }

    /*
     * Algorithm:
     * ---------------
     * Exit if either interface_name or entity_context are null.
     *
     * Validate entity context explicitly throwing an exception if it is not an
     * ApplicationContext.
     *
     * Set the supported entity to be the source application name and the operator
     * to be the source application name as well. These are used by the stored
     * procedure called below to close the relevant support events.
     *
     * Close open events, optionally sending notifications.
     */
    @Override
    public void closeEvents(String interface_name, AContext entity_context, boolean send_notifications)
	    throws java.sql.SQLException {
	// validate the reference
	if (interface_name == null || entity_context == null)
	    return;

	// validate entity context
	if (!(entity_context instanceof ApplicationContext)) {
	    throw new belvidor.realtime.sdk.util.XInvalidParameterType(
		    "ApplicationSupportStrategy.closeEvents()", "entity_context", entity_context.getClass(), ApplicationContext.class);
	}
	String app_name = entity_context.getName();

	// set the supported entity (see notes in the method header)
	String supported_entity = app_name;
	String operator = app_name;

	Connection cn = null;
	CallableStatement stmt = null;
	// Unlike the other methods, there is no retry loop; an SQLException goes straight to the
	// caller.
	try {
	    cn = JdbcManager.getDefaultConnection();
	    cn.setAutoCommit(true);
	    String query = "{call sf_supp_close_evts_notify (?,?,?,?,?)}";
	    stmt = cn.prepareCall(query);
	    stmt.setString(1, interface_name);
	    stmt.setString(2, supported_entity);
	    stmt.setString(3, operator);
	    // The meaning of the value 3 lies in the stored procedure.
	    stmt.setInt(4, 3);
	    stmt.setInt(5, (send_notifications ? 1 : 0));
	    stmt.execute();
	    JdbcManager.commit(cn, stmt);
	} finally {
	    JdbcManager.cleanup(cn, stmt);
	}
    }
}
