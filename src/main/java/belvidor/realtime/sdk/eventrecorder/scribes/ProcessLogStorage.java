package belvidor.realtime.sdk.eventrecorder.scribes;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseContext;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This class is a helper class encapsulating tool for stored proc access to the
 * ProcessLogDb.
 */
public class ProcessLogStorage {
	private static Object lock = new Object();

	/**
	 * Fill the ProcessLog with a new record which represents the starting of
	 * the particular process.
	 * 
	 * @return process_run_id the unique Id of this particular run
	 */
	public static long recordProcessLogRunStart(ProcessContext process_ctx,
			ProcessEntityContext entity_ctx) throws SQLException {
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		// -1 is never returned. Every path that does not read an id ends in an exception.
		long process_run_id = -1L; // cannot be valid
		// Only the run-start call takes this lock. The other stored proc calls in this class run
		// unsynchronised.
		synchronized (lock) {
			// all synched stored proc calls are synched on this Object. This is
			// done to better facilitate store procs that populate/update
			// temporary tables.
			try {
				cn = getConnection();
				String storedproc_name = "pl_run_start";
				stmt = prepareStoredProc(cn, storedproc_name, 4);
				// 4 params are required by this stored procedure
				int i = 1;
				stmt.setString(i++, process_ctx.toParameterString());
				stmt.setString(i++, entity_ctx.toParameterString());
				stmt.setString(i++, null); // params
				stmt.setInt(i++, 0); 
				rs = stmt.executeQuery();
				if (!rs.next()) {
					throw new XSoftwareFailure("A call to stored proc '"
							+ storedproc_name
							+ "' unexpectedly did not return any rows.");
				}
				process_run_id = rs.getLong(1);
				// A SQL NULL id is read as 0 by getLong. wasNull is the only way to tell it apart
				// from a real id.
				if (rs.wasNull()) {
					throw new XSoftwareFailure("A call to stored proc '"
							+ storedproc_name
							+ "' unexpectedly did not return a resultset.");
				}
				// Each method opens its own connection and commits on it. Every call is therefore
				// its own transaction.
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				// Cleanup runs whether or not the commit was reached, so the connection is
				// released after any exception too.
				JdbcManager.cleanup(cn, stmt, rs);
			}
		}
		return process_run_id;
	}

	/**
	 * Record that this run has reached it's end.
	 * 
	 * @param process_run_id
	 *            the id of this particular run
	 */
	public static void recordProcessLogRunEnd(long process_run_id)
			throws SQLException {
		Connection cn = null;
		CallableStatement stmt = null;
		try {
			cn = getConnection();
			String storedproc_name = "pl_run_end";
			stmt = prepareStoredProc(cn, storedproc_name, 1);
			// 1 param is required by this stored procedure
			int i = 1;
			stmt.setLong(i++, process_run_id);
			stmt.executeUpdate();
			JdbcManager.commit(cn, stmt);
		} finally {
			JdbcManager.cleanup(cn, stmt);
		}
	}

	/**
	 * Update the ProcessLog with the starting of a particular Phase within the
	 * process run.
	 */
	public static void recordProcessLogPhaseStart(long process_run_id,
			ProcessPhaseContext phase_ctx, int run_phase_nr)
			throws SQLException {
		Connection cn = null;
		CallableStatement stmt = null;
		try {
			cn = getConnection();
			String storedproc_name = "pl_phase_start";
			stmt = prepareStoredProc(cn, storedproc_name, 5);
			// 5 params are required by this stored procedure
			String phase_name = phase_ctx.getName();
			String phase_description = phase_ctx.getDescription();
			int i = 1;
			stmt.setLong(i++, process_run_id);
			stmt.setInt(i++, run_phase_nr);
			stmt.setString(i++, phase_name);
			stmt.setString(i++, phase_description);
			stmt.setInt(i++, 0);
			stmt.executeUpdate();
			JdbcManager.commit(cn, stmt);
		} finally {
			JdbcManager.cleanup(cn, stmt);
		}
	}

	/**
	 * Update the ProcessLog with the ending of a particular Phase within a
	 * process run.
	 */
	public static void recordProcessLogPhaseEnd(long process_run_id,
			int run_phase_nr) throws SQLException {
		Connection cn = null;
		CallableStatement stmt = null;
		try {
			cn = getConnection();
			String storedproc_name = "pl_phase_end";
			stmt = prepareStoredProc(cn, storedproc_name, 2);
			// 2 params are required by this stored procedure
			int i = 1;
			stmt.setLong(i++, process_run_id);
			stmt.setInt(i++, run_phase_nr);
			stmt.executeUpdate();
			JdbcManager.commit(cn, stmt);
		} finally {
			JdbcManager.cleanup(cn, stmt);
		}
	}

	/**
	 * This method should be called only ONE TIME for reporting that an Event
	 * has occurred! It stores the result_value, event_id and event_interface
	 * of the event, followed by its params in rows of ten.
	 * 
	 * @param process_run_detail_nr
	 *            - the Id of this particular Event that we want to insert params
	 *            into.
	 */
	public static void recordProcessLogPhaseDetail(long process_run_id,
			int run_phase_nr, int process_run_detail_nr, int result_value,
			int event_id, String event_interface, String[] params)
			throws SQLException {
		// The detail row is inserted and committed before any param rows. The param rows are keyed
		// by the same run id, phase number and detail number. A failure part way through leaves
		// the rows already committed in place.
		insertIntoProcessLogPhaseDetail(process_run_id, run_phase_nr,
				process_run_detail_nr, result_value, event_id, event_interface);
		// now store the params where there are ten params to a row
		int blocks_of_10 = params.length / 10;
		// Rows always hold exactly ten params. For 23 params this loop writes rows for indices 0-9
		// and 10-19, and the final call below writes 20-22 plus seven nulls.
		int offset = 0;
		for (int k = 0; k < blocks_of_10; k++) {
			insertIntoProcessLogPhaseDetailParams(process_run_id, run_phase_nr,
					process_run_detail_nr, params, offset);
			offset += 10;
		}
		// get the remainder params
		insertIntoProcessLogPhaseDetailParams(process_run_id, run_phase_nr,
				process_run_detail_nr, params, offset);
	}

	/**
	 * This method inserts a single row in table ProcessLogPhaseDetail with the
	 * information specified. It should be called before the params(if any) of
	 * the event are inserted.
	 * 
	 * @param event_id
	 *            the id of the event
	 * @param event_interface
	 *            the interface associated with this particular event
	 * @param result_value
	 *            the result associated with this particular event
	 */
	private static void insertIntoProcessLogPhaseDetail(long process_run_id,
			int run_phase_nr, int process_run_detail_nr, int result_value,
			int event_id, String event_interface) throws SQLException {
		Connection cn = null;
		CallableStatement stmt = null;
		try {
			cn = getConnection();
			String storedproc_name = "pl_phase_detail_add";
			stmt = prepareStoredProc(cn, storedproc_name, 6);
			// 6 params are required by this stored procedure
			int i = 1;
			stmt.setLong(i++, process_run_id);
			stmt.setInt(i++, run_phase_nr);
			stmt.setInt(i++, process_run_detail_nr);
			stmt.setInt(i++, event_id);
			stmt.setString(i++, event_interface);
			stmt.setInt(i++, result_value);
			stmt.executeUpdate();
			JdbcManager.commit(cn, stmt);
		} finally {
			JdbcManager.cleanup(cn, stmt);
		}
	}

	/**
	 * Helper method to do insert the parameters of an event into the
	 * ProcessLog.
	 * 
	 * @param params
	 *            an array of the parameters (one dimension)
	 * @param params_offset
	 *            the offset within the one dimensional params array that this
	 *            call should start reading from.
	 */
	private static void insertIntoProcessLogPhaseDetailParams(
			long process_run_id, int run_phase_nr, int process_run_detail_nr,
			String[] params, int params_offset) throws SQLException {
		Connection cn = null;
		CallableStatement stmt = null;

		try {
			cn = getConnection();
			String storedproc_name = "pl_phase_detail_params_add";
			stmt = prepareStoredProc(cn, storedproc_name, 13);
			// 13 params are required by this stored procedure
			// 3 for the key, 10 for the actual params
			int i = 1;
			stmt.setLong(i++, process_run_id);
			stmt.setInt(i++, run_phase_nr);
			stmt.setInt(i++, process_run_detail_nr);
			// the next 10 params are the actual params (some optional)
			for (int k = 0; k < 10; k++) {
				int params_idx = k + params_offset;
				if (params_idx < params.length) {
					stmt.setString(i++, params[params_idx]);
				} else {
					stmt.setNull(i++, Types.VARCHAR);
				}
			}
			stmt.executeUpdate();
			JdbcManager.commit(cn, stmt);
		} finally {
			JdbcManager.cleanup(cn, stmt);
		}
	}

	/**
	 * Helper method to prepare the stored procedure call.
	 * 
	 * @param cn
	 *            The connection that will be used to prepare the callable
	 *            statement.
	 * @param procname
	 *            The name of the stored proc (deprived of any owner names)
	 * @param nparams
	 *            The number of expected parameters to this stored procedure.
	 * @return The prepared callable statement of the call.
	 */
	public static CallableStatement prepareStoredProc(Connection cn,
			String procname, int nparams) throws SQLException {
		final String PREFIX = "{call ";
		final String SUFFIX = ")}";
		final String PROCNAME_SUFFIX = "(";

		// The capacity counts one '?' or ',?' per parameter. For "pl_run_end" with one parameter
		// it is 6 + 10 + 1 + 2 + 2 = 21, and the statement built is "{call pl_run_end(?)}".
		StringBuffer stmt = new StringBuffer(PREFIX.length() + procname.length()
				+ PROCNAME_SUFFIX.length() + 2 * nparams + SUFFIX.length());
		stmt.append(PREFIX);
		stmt.append(procname);
		stmt.append(PROCNAME_SUFFIX);
		// One '?' is always written, so nparams of zero or less still yields a single placeholder.
		stmt.append("?");
		for (int j = 1; j < nparams; j++)
			stmt.append(",?");
		stmt.append(SUFFIX);

		return cn.prepareCall(stmt.toString());
	}

	/**
	 * Return the default database connection.
	 */
	private static Connection getConnection() throws SQLException {
		return JdbcManager.getDefaultConnection();
	}

}
