/*
 * Finds the reconciliation entities of a node in two database steps. First,
 * tm_get_settle_granularity gives the node's granularity, and that value, 0 to 3, picks which of
 * four stored procedures lists the entities. Each returned id is wrapped in a
 * ReconEntityProxyImpl, and the collection is returned as an Enumeration. getReconEntity wraps a
 * single id the same way, without any query in this class.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.extract.AReconEntityProxy;
import belvidor.realtime.sdk.extract.ReconEntityProxyImpl;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public final class BatchUpload {
	public static Enumeration getReconEntities (String node) throws SQLException, XNodeNotFound, XBatchNotFound, XSoftwareFailure {
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		Vector entities = new Vector ();
		String query = "";
		int settlement_entity_id = -1;
		int recon_granularity;

		try {
			cn = JdbcManager.getDefaultConnection ();

			stmt = cn.prepareCall ("{call tm_get_settle_granularity(?)}");
			stmt.setString (1, node);
			rs = stmt.executeQuery ();

			// No row means the node is unknown. XNodeNotFound is thrown without a commit, and the
			// finally block still cleans up.
			if (rs.next ()) {
				recon_granularity = rs.getInt (1);
				JdbcManager.commit (cn, stmt, rs);
			} else
				throw new XNodeNotFound ();

		} finally {
			JdbcManager.cleanup (cn, stmt, rs);
		}

		// Cleared so that if getting the new connection fails, the second cleanup receives nulls
		// instead of the objects already handed to cleanup above.
		cn = null;
		stmt = null;
		rs = null;

		try {
			cn = JdbcManager.getDefaultConnection ();
			switch (recon_granularity) {
			case 0:
				query = "{call tm_get_term_settle_entities(?)}";
				break;
			case 1:
				query = "{call tm_get_cardacc_settle_entities(?)}";
				break;
			case 2:
				query = "{call tm_get_acqr_settle_entities(?)}";
				break;
			case 3:
				query = "{call tm_get_switch_settle_entities(?)}";
				break;
			default:
				break;
			}

			stmt = cn.prepareCall (query);
			stmt.setString (1, node);

			rs = stmt.executeQuery ();

			while (rs.next ()) {
				settlement_entity_id = rs.getInt (1);
				entities.addElement (new ReconEntityProxyImpl (settlement_entity_id));
			}

			JdbcManager.commit (cn, stmt, rs);

		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			throw new XSoftwareFailure (e);
		} finally {
			JdbcManager.cleanup (cn, stmt, rs);
		}

		return entities.elements ();
	}

	public static AReconEntityProxy getReconEntity (int id) throws SQLException, XReconEntityNotFound, XBatchNotFound, Exception {
		return new ReconEntityProxyImpl (id);
	}
}
