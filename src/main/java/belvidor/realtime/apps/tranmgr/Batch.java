/*
 * Loads one batch row through stored procedures and holds its entity, number, dates, codes and two
 * sets of BatchTotals, the batch's own and a remote set. Both lookup constructors run their call
 * inside a loop driven by TranMgrJdbcQueryRetryManager and pass the result set to get, which fills
 * every field. The ResultSet constructor reuses that mapping for a row the caller already has.
 * completeUpload and updateRemoteTotals store the settlement code and remote totals on the object,
 * then write them out as 22 procedure parameters, with nullValue turning unset totals into -1.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.extract.TranProxyEnumeration;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XSoftwareFailure;

// ---------------------------------------------------------------------------------------------
// CLASS Batch
// ---------------------------------------------------------------------------------------------
class Batch {
	// ------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	// ------------------------------------------------------------------------------------------
	Batch (int reconciliation_entity, int batch_nr) throws XBatchNotFound, SQLException {
		// The outer try exists only so exitMethod is recorded for every enterMethod, including
		// when an exception leaves the constructor.
		try {
			PerfMonManager.enterMethod ("Batch.Batch(entity, batch)");

			CallableStatement stmt = null;
			Connection cn = null;
			// The manager's shouldAttemptProcessing decides whether another pass of the loop runs,
			// and each SQLException goes to its handleException instead of leaving the loop
			// directly. Each pass takes a fresh connection, which is passed to cleanup in finally.
			TranMgrJdbcQueryRetryManager r_mgr = new TranMgrJdbcQueryRetryManager (SystemProperties.getOLTPQueryRetryCount ());

			while (r_mgr.shouldAttemptProcessing ()) {
				try {
					// Initialise
					cn = JdbcManager.getDefaultConnection ();

					// Execute stored procedure
					stmt = cn.prepareCall ("{call tm_batch_get(?,?)}");
					stmt.setInt (1, reconciliation_entity);
					stmt.setInt (2, batch_nr);

					// If execute returns false there is no result set, and the short-circuit skips
					// get; otherwise get reports whether a row came back. Either way the flag is
					// true when nothing was loaded.
					boolean batch_not_found = !stmt.execute () || !get (stmt.getResultSet ());
					// Committing before the not-found check ends the call's transaction even when
					// XBatchNotFound follows.
					JdbcManager.commit (cn, stmt);
					if (batch_not_found)
						throw new XBatchNotFound (reconciliation_entity, batch_nr);
				} catch (SQLException sql) {
					r_mgr.handleException (sql);
				} finally {
					JdbcManager.cleanup (cn, stmt);
				}
			}
		} finally {
			PerfMonManager.exitMethod ("Batch.Batch(entity, batch)");
		}
	}

	Batch (int reconciliation_entity, java.sql.Date recon_date) throws XBatchNotFound, SQLException {
		try {
			PerfMonManager.enterMethod ("Batch.Batch(entity, date)");

			CallableStatement stmt = null;
			Connection cn = null;
			TranMgrJdbcQueryRetryManager r_mgr = new TranMgrJdbcQueryRetryManager (SystemProperties.getOLTPQueryRetryCount ());

			while (r_mgr.shouldAttemptProcessing ()) {
				try {
					// Initialise
					cn = JdbcManager.getDefaultConnection ();

					// Execute stored procedure
					stmt = cn.prepareCall ("{call tm_batch_get_by_date(?,?)}");
					stmt.setInt (1, reconciliation_entity);
					// The Timestamp is built from the date's milliseconds, so any time of day held
					// in that value is passed on too.
					stmt.setTimestamp (2, new Timestamp (recon_date.getTime ()));

					// executeQuery is used here, so by the JDBC rule a call that yields no result
					// set raises SQLException. That exception goes to the retry manager instead of
					// counting as not found.
					boolean batch_not_found = !get (stmt.executeQuery ());
					JdbcManager.commit (cn, stmt);
					if (batch_not_found)
						throw new XBatchNotFound (reconciliation_entity, recon_date);
				} catch (SQLException sql) {
					r_mgr.handleException (sql);
				} finally {
					JdbcManager.cleanup (cn, stmt);
				}
			}
		} finally {
			PerfMonManager.exitMethod ("Batch.Batch(entity, date)");
		}
	}

	/**
	 * Reads the next row of a result set the caller owns and neither commits nor closes it; an
	 * empty set gives XBatchNotFound with no key details.
	 */
	Batch (ResultSet rs) throws XBatchNotFound, SQLException {
		if (!get (rs))
			throw new XBatchNotFound ();
	}

	/**
	 * Fields are saved before any database work, so they stay changed even if the call fails.
	 * remote_totals must not be null, because its getters are read while binding. There is no
	 * retry loop here, so a SQLException goes to the caller after cleanup.
	 */
	public void completeUpload (String settlement_code, BatchTotals remote_totals) throws SQLException {
		CallableStatement stmt = null;
		Connection cn = null;

		// Save details
		this.settlement_code = settlement_code;
		this.remote_totals = remote_totals;

		try {
			// Initialise
			cn = JdbcManager.getDefaultConnection ();
			// Placeholders are entity, batch number and settlement code, then the 19 remote totals
			// in BatchTotals constructor order, each passed through nullValue. For example, remote
			// totals built with a null inquiry count send -1 as parameter 12.
			stmt = cn.prepareCall ("{call tm_batch_complete_upload(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			// Batch params
			stmt.setInt (1, reconciliation_entity);
			stmt.setInt (2, nr);

			// Optional params
			stmt.setString (3, settlement_code);

			// Remote totals
			stmt.setDouble (4, nullValue (this.remote_totals.getNrCredits ()));
			stmt.setDouble (5, nullValue (this.remote_totals.getNrCreditsDueToReversals ()));
			stmt.setDouble (6, nullValue (this.remote_totals.getNrDebits ()));
			stmt.setDouble (7, nullValue (this.remote_totals.getNrDebitsDueToReversals ()));
			stmt.setDouble (8, nullValue (this.remote_totals.getNrTransfers ()));
			stmt.setDouble (9, nullValue (this.remote_totals.getNrTransfersReversals ()));
			stmt.setDouble (10, nullValue (this.remote_totals.getNrPayments ()));
			stmt.setDouble (11, nullValue (this.remote_totals.getNrPaymentsDueToReversals ()));
			stmt.setDouble (12, nullValue (this.remote_totals.getNrInquiries ()));
			stmt.setDouble (13, nullValue (this.remote_totals.getNrAuthorizations ()));
			stmt.setDouble (14, nullValue (this.remote_totals.getAmountOfCreditProcessingFees ()));
			stmt.setDouble (15, nullValue (this.remote_totals.getAmountOfCreditTransactionFees ()));
			stmt.setDouble (16, nullValue (this.remote_totals.getAmountOfDebitProcessingFees ()));
			stmt.setDouble (17, nullValue (this.remote_totals.getAmountOfDebitTransactionFees ()));
			stmt.setDouble (18, nullValue (this.remote_totals.getAmountOfCredits ()));
			stmt.setDouble (19, nullValue (this.remote_totals.getAmountOfCreditsDueToReversals ()));
			stmt.setDouble (20, nullValue (this.remote_totals.getAmountOfDebits ()));
			stmt.setDouble (21, nullValue (this.remote_totals.getAmountOfDebitsDueToReversals ()));
			stmt.setDouble (22, nullValue (this.remote_totals.getNetReconciliationAmount ()));

			// Execute stored procedure
			stmt.execute ();
			JdbcManager.commit (cn, stmt);
		} finally {
			JdbcManager.cleanup (cn, stmt);
		}
	}

	// ------------------------------------------------------------------------------------------
	// METHODS
	// ------------------------------------------------------------------------------------------
	public Date getBeginTime () {
		return begin_time;
	}

	public Date getEndTime () {
		return end_time;
	}

	public int getNr () {
		return nr;
	}

	public synchronized Date getSettlementDate () {
		return settlement_date;
	}

	public String getSettlementDateAsString () {
		// Formats settlement_date once with the pattern MMdd and caches the text; later calls
		// return the cached string without looking at settlement_date again.
		if (settlement_date_string == null)
			settlement_date_string = new DateTime (settlement_date).get ("MMdd");
		return settlement_date_string;
	}

	public Timestamp getSettlementDateAsTimestamp () {
		return new Timestamp (settlement_date.getTime ());
	}

	public String getResponseCode () {
		return rsp_code;
	}

	public String getSettlementCode () {
		return settlement_code;
	}

	public Enumeration getTransactions (boolean all) throws SQLException {
		// The all flag goes straight to TranProxyEnumeration; SQLException is rethrown unchanged
		// and any other exception is wrapped in XSoftwareFailure.
		try {
			return new TranProxyEnumeration (reconciliation_entity, nr, all);
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			throw new XSoftwareFailure (e);
		}
	}

	public BatchTotals getTotals () {
		return totals;
	}

	public BatchTotals getRemoteTotals () {
		return remote_totals;
	}

	public boolean isInBalance (BatchTotals remote_totals) {
		// Compares the local totals with the argument, which shadows the stored remote_totals
		// field; BatchTotals.balancesWith decides how unset values count.
		return totals.balancesWith (remote_totals);
	}

	public boolean isClosed () {
		// Closed means an end time is present, either from column 5 of the loaded row or from
		// setEndTime, which only changes this object.
		return end_time != null;
	}

	public void setEndTime (Date end_time) {
		this.end_time = end_time;
	}

	// ---------------------------------------------------------------------------------------
	// PRIVATE METHODS
	// ---------------------------------------------------------------------------------------
	private double nullValue (double x) {
		// Double.MIN_VALUE is the smallest positive double and is BatchTotals' unset marker; only
		// that exact value becomes -1, so a real 0 is sent as 0.
		if (x == Double.MIN_VALUE)
			return -1;
		else
			return x;
	}

	/**
	 * Uses the same save-then-call sequence and 22-parameter layout as completeUpload, but sends
	 * them to tm_batch_update_remote_totals.
	 */
	public void updateRemoteTotals (String settlement_code, BatchTotals remote_totals) throws SQLException {
		Connection cn = null;
		CallableStatement stmt = null;

		// Save details
		this.settlement_code = settlement_code;
		this.remote_totals = remote_totals;

		try {
			// Initialise
			cn = JdbcManager.getDefaultConnection ();
			stmt = cn.prepareCall ("{call tm_batch_update_remote_totals(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			// Batch params
			stmt.setInt (1, reconciliation_entity);
			stmt.setInt (2, nr);

			// Optional params
			stmt.setString (3, settlement_code);

			// Remote totals
			stmt.setDouble (4, nullValue (this.remote_totals.getNrCredits ()));
			stmt.setDouble (5, nullValue (this.remote_totals.getNrCreditsDueToReversals ()));
			stmt.setDouble (6, nullValue (this.remote_totals.getNrDebits ()));
			stmt.setDouble (7, nullValue (this.remote_totals.getNrDebitsDueToReversals ()));
			stmt.setDouble (8, nullValue (this.remote_totals.getNrTransfers ()));
			stmt.setDouble (9, nullValue (this.remote_totals.getNrTransfersReversals ()));
			stmt.setDouble (10, nullValue (this.remote_totals.getNrPayments ()));
			stmt.setDouble (11, nullValue (this.remote_totals.getNrPaymentsDueToReversals ()));
			stmt.setDouble (12, nullValue (this.remote_totals.getNrInquiries ()));
			stmt.setDouble (13, nullValue (this.remote_totals.getNrAuthorizations ()));
			stmt.setDouble (14, nullValue (this.remote_totals.getAmountOfCreditProcessingFees ()));
			stmt.setDouble (15, nullValue (this.remote_totals.getAmountOfCreditTransactionFees ()));
			stmt.setDouble (16, nullValue (this.remote_totals.getAmountOfDebitProcessingFees ()));
			stmt.setDouble (17, nullValue (this.remote_totals.getAmountOfDebitTransactionFees ()));
			stmt.setDouble (18, nullValue (this.remote_totals.getAmountOfCredits ()));
			stmt.setDouble (19, nullValue (this.remote_totals.getAmountOfCreditsDueToReversals ()));
			stmt.setDouble (20, nullValue (this.remote_totals.getAmountOfDebits ()));
			stmt.setDouble (21, nullValue (this.remote_totals.getAmountOfDebitsDueToReversals ()));
			stmt.setDouble (22, nullValue (this.remote_totals.getNetReconciliationAmount ()));

			// Execute stored procedure
			stmt.execute ();
			JdbcManager.commit (cn, stmt);
		} finally {
			JdbcManager.cleanup (cn, stmt);
		}
	}

	/**
	 * Returns false without touching any field on an empty set; otherwise reads columns 1 to 46 of
	 * one row and returns true.
	 */
	private boolean get (ResultSet rs) throws SQLException {
		if (rs.next ()) {
			reconciliation_entity = rs.getInt (1);
			nr = rs.getInt (2);

			settlement_date = rs.getTimestamp (3);
			// get runs only from the constructors, so the cache is still null here and is filled
			// from the date just read.
			settlement_date_string = getSettlementDateAsString ();

			begin_time = rs.getTimestamp (4);
			end_time = rs.getTimestamp (5);

			source_node_key = rs.getString (6);
			rsp_code = rs.getString (7);
			settlement_code = rs.getString (8);

			// Columns 9 to 27 hold the local totals and 28 to 46 the remote ones, 19 each in
			// constructor order. getDouble gives 0 for SQL NULL, so neither set holds the marker
			// unless that exact value is stored.
			totals = new BatchTotals (rs.getDouble (9), rs.getDouble (10), rs.getDouble (11), rs.getDouble (12), rs.getDouble (13),
					rs.getDouble (14), rs.getDouble (15), rs.getDouble (16), rs.getDouble (17), rs.getDouble (18), rs.getDouble (19),
					rs.getDouble (20), rs.getDouble (21), rs.getDouble (22), rs.getDouble (23), rs.getDouble (24), rs.getDouble (25),
					rs.getDouble (26), rs.getDouble (27));

			remote_totals = new BatchTotals (rs.getDouble (28), rs.getDouble (29), rs.getDouble (30), rs.getDouble (31), rs.getDouble (32),
					rs.getDouble (33), rs.getDouble (34), rs.getDouble (35), rs.getDouble (36), rs.getDouble (37), rs.getDouble (38),
					rs.getDouble (39), rs.getDouble (40), rs.getDouble (41), rs.getDouble (42), rs.getDouble (43), rs.getDouble (44),
					rs.getDouble (45), rs.getDouble (46));

			return true;
		}
		return false;
	}

	// ------------------------------------------------------------------------------------------
	// INSTANCE DATA
	// ------------------------------------------------------------------------------------------
	private int reconciliation_entity = 0;
	private int nr = 0;
	private Date settlement_date = null;
	private Date begin_time = null;
	private Date end_time = null;
	private String source_node_key = null;
	private String rsp_code = null;
	private String settlement_code = null;
	private String cutover_date = null;
	private String settlement_date_string = null; // Used to cache date string (see
													// getSettlementDateAsString()).
	private BatchTotals totals = null;
	private BatchTotals remote_totals = null;
}
