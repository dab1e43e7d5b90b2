package belvidor.realtime.apps.tranmgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;

/**
 * Transaction database stubs. For debugging use only.
 * 
 * <P>
 * 
 * The operations that are passed on to TranDb are selected by the
 * belvidor.tranmgr.debug.dbops system property, a comma separated list of
 * "select", "insert" and "update". Operations that are not enabled do not
 * access the database.
 */
@SuppressWarnings("rawtypes")
class TranDbStub extends TranDb {
	/**
	 * The next tran_nr to be assigned when inserts are not passed on to the
	 * database.
	 */
	private long current_max_tran_nr = initTranNr();

	/**
	 * True if can use db.select() operations.
	 */
	private boolean select;

	/**
	 * True if can use db.insert() operations.
	 */
	private boolean insert;

	/**
	 * True if can use db.update() operations.
	 */
	private boolean update;

	TranDbStub() throws Exception {
		// The property defaults to an empty string, so with it unset no operation is enabled and
		// nothing reaches the database.
		String cfg = SystemProperties.getAsString("belvidor.tranmgr.debug.dbops", "");
		Vector parts = Convert.split(cfg, ',');
		Enumeration e = parts.elements();
		while (e.hasMoreElements()) {
			String item = (String) e.nextElement();
			// Matching is case-insensitive and unknown items are ignored; no trimming is done
			// here, so an item with a space around it does not match.
			if (item.equalsIgnoreCase("select"))
				select = true;
			if (item.equalsIgnoreCase("insert"))
				insert = true;
			if (item.equalsIgnoreCase("update"))
				update = true;
		}
		// Updates would target rows that were never inserted, so this combination is rejected at
		// construction.
		if (!insert && update)
			throw new XSoftwareFailure("Inserts must be enabled if updates are enabled");
	}

	/**
	 * Returns a starting tran_nr above the highest one in tm_trans, or 0 if it
	 * cannot be read.
	 */
	private static long initTranNr() {
		long tn = 0;
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareStatement("select MAX(tran_nr) from tm_trans");
			rs = stmt.executeQuery();
			if (rs.next())
				tn = rs.getLong(1) + 13;
			JdbcManager.commit(cn, stmt, rs);
		} catch (Throwable e) {
			EventRecorder.recordEvent(e);
		} finally {
			try {
				JdbcManager.cleanup(cn, stmt, rs);
			} catch (SQLException e) {
				EventRecorder.recordEvent(e);
			}
		}
		return tn;
	}

	public synchronized long getNextTranNr() throws SQLException {
		// Numbers are handed out locally and the field is advanced under this method's lock; they
		// are not reserved in the database.
		if (!insert)
			return current_max_tran_nr++;
		return super.getNextTranNr();
	}

	public Tran getWithSourceNodeKey(String source_node_name, String source_node_switch_key)
		throws XTmTranNotFound, SQLException, Exception {
		// Without inserts nothing was stored, so a lookup could never find the transaction.
		if (!insert)
			throw new XSoftwareFailure("Oops, remember ... we're not saving these things to the database");
		return super.getWithSourceNodeKey(source_node_name, source_node_switch_key);
	}

	public Tran getWithSinkNodeKey(long tran_nr) throws XTmTranNotFound, SQLException, Exception {
		if (!insert)
			throw new XSoftwareFailure("Oops, remember ... we're not saving these things to the database");
		return super.getWithSinkNodeKey(tran_nr);
	}

	public void reloadTran(Tran tran) throws XTmTranNotFound, SQLException, Exception {
		if (!insert)
			throw new XSoftwareFailure("Oops, remember ... we're not saving these things to the database");
		super.reloadTran(tran);
	}

	public void insert(Tran tran) throws SQLException, XTmPanEncryptionError, XTmTranDataCryptographicError,
		XXmlValidationFailed {
		if (insert)
			super.insert(tran);
		else {
			// Fills the fields a real insert would set, so later processing sees batch 1,
			// settlement date "0000" and a locally numbered tran_nr.
			tran.db.source_node_batch = 1;
			tran.db.sink_node_batch = 1;
			tran.db.source_node_date_settlement = "0000";
			tran.db.sink_node_date_settlement = "0000";
			tran.db.tran_nr = getNextTranNr();
		}
	}

	public void update(Tran tran) throws SQLException, XTmPanEncryptionError, XTmTranDataCryptographicError,
		XXmlValidationFailed {
		// Updates that are not enabled are silently dropped.
		if (update)
			super.update(tran);
	}

	public boolean isPresent(Tran tran) throws Exception {
		if (select)
			return super.isPresent(tran);
		// With selects disabled every transaction is reported as not present.
		return false;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		// Builds the enabled list in fixed order, e.g. "[select,update]", or "[none]" when nothing
		// is enabled.
		if (select)
			sb.append("select");
		if (insert) {
			if (select)
				sb.append(",");
			sb.append("insert");
		}
		if (update) {
			if (select || insert)
				sb.append(",");
			sb.append("update");
		}
		if (!select && !insert && !update)
			sb.append("none");
		sb.append("]");
		return sb.toString();
	}
}
