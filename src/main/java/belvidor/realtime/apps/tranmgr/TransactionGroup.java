/*
 * Loads named transaction groups through the tm_tran_groups_get stored procedure and answers
 * whether a tran type and extended tran type pair belongs to a group. refresh reads one row per
 * pair and builds a table of groups keyed by group name. A group is created the first time its
 * name appears, and each row adds one TransactionGroupDefn to it. contains then looks for an equal
 * defn.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;

public class TransactionGroup
{
	//- Private member variables ------------------------------------------------------------

	private String							tran_group_name;
	private Hashtable						tran_group_defns = new Hashtable();


	//- Constructors ------------------------------------------------------------------------

	private TransactionGroup (String p_tran_group_name)
	{
		this.tran_group_name = p_tran_group_name;
	}

	//- Protected and private methods -------------------------------------------------------

	private void addTransactionGroupDefn (TransactionGroupDefn p_tran_group_defn)
	{
		// The defn is used as both key and value, so a repeated pair from the database collapses
		// into one entry.
		tran_group_defns.put (p_tran_group_defn, p_tran_group_defn);
	}

	//- Public methods ---------------------------------------------------------------------

	/**
	* Gets the name of this transaction group
	*/

	public String getName ()
	{
		return tran_group_name;
	}

	/**
	* Checks whether the a specific TranType and ExtTranType is included in this TransactionGroup
	*/
	public boolean contains (String p_tran_type, String p_extended_tran_type)
	{
		TransactionGroupDefn  tran_group_defn = new TransactionGroupDefn (p_tran_type, p_extended_tran_type);
		return contains (tran_group_defn);
	}

	/**
	* Checks whether the a specific TransactionGroupDefn is included in this TransactionGroup
	*/
	public boolean contains (TransactionGroupDefn p_tran_group_defn)
	{
		// Hashtable.contains searches the values by equals, which for TransactionGroupDefn
		// compares both tran type and extended tran type.
		return tran_group_defns.contains (p_tran_group_defn);
	}

	//- Static methods -----------------------------------------------------------------------

	static CaselessHashtable refresh () throws SQLException
	{
		Connection 		cn = null;
		CallableStatement 	stmt = null;
		ResultSet 		rs = null;
		CaselessHashtable 	tran_group_table = new CaselessHashtable();

		String tran_group_name = null;
		String tran_type = null;
		String extended_tran_type = null;

		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall ("{call tm_tran_groups_get}");
			rs = stmt.executeQuery();

			while (rs.next())
			{
				tran_group_name = rs.getString(1);
				tran_type = rs.getString(2);
				// Only the extended tran type is trimmed, so a caller passing an untrimmed
				// extended value will not match in contains.
				extended_tran_type = rs.getString(3).trim();

				TransactionGroup tran_group = (TransactionGroup) tran_group_table.get(tran_group_name);
				if (tran_group == null)
				{
					tran_group = new TransactionGroup (tran_group_name);
					tran_group_table.put (tran_group_name, tran_group);
				}
				tran_group.addTransactionGroupDefn (new TransactionGroupDefn(tran_type, extended_tran_type));
			}
			JdbcManager.commit (cn, stmt, rs);
		}
		finally
		{
			// Cleanup runs even on failure. An SQLException is not retried and propagates, so no
			// partially built table is returned.
			JdbcManager.cleanup (cn, stmt, rs);
		}

		return tran_group_table;
	}
}
