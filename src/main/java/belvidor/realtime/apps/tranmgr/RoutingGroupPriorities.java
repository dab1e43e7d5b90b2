/*
 * Loads, for each routing group, the bin list suppliers and their priorities from the
 * `tm_routing_priorities_get` stored procedure. `refresh` groups the rows into one
 * `RoutingGroupPriorities` per routing group key and returns that map. Each instance keeps its
 * suppliers in arrival order for choosing a supplier, and by name for looking up a priority. The
 * "highest priority" supplier is simply the earliest row, so that choice depends on the order in
 * which the procedure returns rows.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.card.CardResult;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;

class RoutingGroupPriorities
{
	/**
	 * Returned both for a supplier with a SQL NULL priority and for a supplier that is not
	 * configured at all, so callers cannot tell those two cases apart.
	 */
	static final int NULL_PRIORITY = -1;
	private String routing_group;
	/**
	 * Kept in the order `addElement` is called; no sorting happens in this class.
	 */
	private Vector sorted_priorities = new Vector();
	private CaselessHashtable priorities_acc_bin_list_supplier = new CaselessHashtable();

	RoutingGroupPriorities( String routing_group )
	{
		this.routing_group = routing_group;
	}

	/**
	 * A null supplier is stored as "<UNKNOWN>". Because `refresh` turns a "NIL" row into null, a
	 * database value "NIL" ends up stored and looked up as "<UNKNOWN>".
	 */
	void addElement( String routing_group, String bin_list_supplier, int priority )
	{		
		if ( bin_list_supplier == null )
		{
			bin_list_supplier = "<UNKNOWN>";
		}

		RoutingGroupPriority priority_val = 
			new RoutingGroupPriority( routing_group, bin_list_supplier, priority );
		sorted_priorities.addElement( priority_val );
		priorities_acc_bin_list_supplier.put( bin_list_supplier, priority_val );
	}
	
	/**
	 * Returns the highest priority bin list supplier or null if no eligible
	 * bin list supplier could be found. A eligible bin list supplier is one that is configured with a
	 * priority or one that is contained in given card_result.
	 * @param card_result optional parameter. The bin list suppliers in card result can also 
	 * be used to determine eligibility
	 * @return String
	 */
	String getHighestPriorityBinListSupplier( CardResult card_result )
	{
		if (sorted_priorities.isEmpty())
		{
			return null;
		}

		// Without a card result, the first stored supplier is returned, without any check of
		// eligibility.
		if ( card_result == null )
		{
			return ((RoutingGroupPriority)sorted_priorities.
					   firstElement()).getBinListSupplierName();
		}
		else
		{
			// With a card result, returns the earliest supplier that the card result contains. If
			// none of them match, this falls through and returns null.
			for ( Enumeration enumeration = 
				sorted_priorities.elements(); enumeration.hasMoreElements(); )
			{
				String current = ((RoutingGroupPriority)enumeration.
							nextElement()).getBinListSupplierName();
				if ( card_result.containsBinListSupplier( current ) )
				{
					return current;
				}
			}
		}
		return null;
	}

	/**
	 * Looks up by name, so the answer does not depend on list order; an unknown supplier yields
	 * `NULL_PRIORITY`.
	 */
	int getBinListSupplierPriority( String bin_list_supplier )
	{		
		RoutingGroupPriority priority
			= (RoutingGroupPriority)priorities_acc_bin_list_supplier.get( bin_list_supplier );
		if ( priority == null )
		{
			return NULL_PRIORITY;
		}
		return priority.getPriority();		
	}

	static String getKey( String routing_group )
	{
		if ( routing_group == null )
		{
			return "NIL";		
		}
		return routing_group;
	}
	
	private class RoutingGroupPriority
	{
		private String routing_group = null;
		private String bin_list_supplier = null;
		private int priority = 0;

		RoutingGroupPriority( String routing_group,
							  String bin_list_supplier,
							  int priority )
		{
			this.routing_group = routing_group;
			this.bin_list_supplier = bin_list_supplier;
			this.priority = priority;
		}
	
		int getPriority()
		{
			return priority;
		}
		
		String getBinListSupplierName()
		{
			return bin_list_supplier;
		}
	}
	
	/**
	 * Builds a new map on each call, from routing group key to that group's priorities, using the
	 * same "NIL" rule for null routing groups as `getKey`.
	 */
	protected static CaselessHashtable refresh()
	throws SQLException
	{
		Connection cn = null;
		CallableStatement			stmt	= null;
		ResultSet					rs		= null;

		CaselessHashtable priorities_by_routing_group = new CaselessHashtable();
		try
		{						
			cn = JdbcManager.getDefaultConnection();			
			stmt = cn.prepareCall("{call tm_routing_priorities_get}");
			
			rs = stmt.executeQuery();
			while (rs.next())
			{
				String routing_group	 = rs.getString( 1 );
				String bin_list_supplier = rs.getString( 2 );
				if ( "NIL".equals(bin_list_supplier) )
				{
					bin_list_supplier = null;
				}
				int priority	= rs.getInt( 3 );
				// `wasNull` must follow `getInt`, because `getInt` reports SQL NULL as 0; without
				// this check a missing priority would look like priority 0.
				if ( rs.wasNull() )
				{
					priority = NULL_PRIORITY;
				}

				String key = getKey( routing_group );

				RoutingGroupPriorities priorities = (RoutingGroupPriorities) priorities_by_routing_group.get( key );
				if ( priorities == null )
				{
					priorities = new RoutingGroupPriorities( routing_group );
					priorities_by_routing_group.put( key, priorities );
				}
				priorities.addElement( routing_group, bin_list_supplier, priority );

			}

			JdbcManager.commit(cn, stmt, rs);
			// Returning inside the try still runs the finally block, so cleanup happens after the
			// commit.
			return priorities_by_routing_group;			
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}
	}
};
