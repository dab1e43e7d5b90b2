/*
 * Loads totals group names from the stored procedure cp_get_totals_groups into a
 * CaselessHashtable, keyed by each name and mapped to a TotalsGroup that wraps it. Instances are
 * built only by refresh, since the constructor is private, and they sort by name.
 */
package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.util.CaselessHashtable;

public class TotalsGroup implements Comparable<TotalsGroup>
{
	///
	/// Member variables
	///
	private String totals_group_name;

	///
	/// Constructor
	///
	private TotalsGroup(String totals_group)
	{
		totals_group_name = totals_group;
	}

	///
	/// Package visible refresh method
	///
	static CaselessHashtable refresh(Connection cn) throws SQLException
	{
		CallableStatement stmt = null;
		ResultSet rs = null;
		// An empty result or no result set returns this table empty, never null.
		CaselessHashtable totals_group_table = new CaselessHashtable();
		String totals_group_name = null;

		try
		{
			stmt = cn.prepareCall("{call cp_get_totals_groups}");

			if (stmt.execute())
			{
				rs = stmt.getResultSet();

				while (rs.next())
				{
					totals_group_name = rs.getString(1);
					totals_group_table.put(totals_group_name, new TotalsGroup(totals_group_name));
				}
			}

			return totals_group_table;
		} finally
		{
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
	}
	
	///
	/// Implementation of getters for public attributes
	///
	public String getTotalsGroupName()
	{
		return totals_group_name;
	}

	///
	/// Implementation of the Comparable interface
	///
	@Override
	public int compareTo(TotalsGroup other_totals_group)
	{
		// Case-sensitive String ordering, which needs both names to be non-null.
		return totals_group_name.compareTo(other_totals_group.totals_group_name);
	}
}
