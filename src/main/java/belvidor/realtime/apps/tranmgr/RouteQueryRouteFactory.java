package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * A RouteFactory that queries issuer connectivity (by invoking the stored
 * procedure, {@code tm_get_route_query_sink_nodes}) to determine whether a
 * route exists.<br>
 * <br>
 * {@link Route}s produced by this {@code RouteFactory} can be used to determine
 * whether a card is acceptable at a  {@link belvidor.realtime.sdk.node.SinkNode}
 * or {@link belvidor.realtime.sdk.node.SinkNodeGroup}.
 */
class RouteQueryRouteFactory implements RouteFactory
{
	/**
	 * Lists sink nodes, and a few relevant attributes.
	 */
	private HashMap<String, RouteInfo> sink_node_route_infos;
	/**
	 * Lists sink node groups, and a few relevant attributes.
	 */
	private HashMap<String, RouteInfo> sink_node_group_route_infos;		

	@Override
	public void initialize() throws SQLException
	{
		// initialize must run before newRoute, because getRouteInfo reads both maps and they stay
		// null until this point.
		sink_node_route_infos = getRouteInfos("tm_get_route_query_sink_nodes");
		HashMap<String, RouteInfo> all_sink_node_group_sink_nodes = getRouteInfos("tm_get_route_qry_snk_node_grps");

		/*
		 * If any SinkNode in a SinkNodeGroup is signed on, the entire group is considered to be.
		 */
		sink_node_group_route_infos = new HashMap<String, RouteInfo>();
		// Rows for the same group are merged here, so that a group counts as signed on when any of
		// its members is signed on.
		for(Map.Entry<String, RouteInfo> entry : all_sink_node_group_sink_nodes.entrySet()) 
		{
			if(!sink_node_group_route_infos.containsKey(entry.getKey()))
			{
				/*
				 * Indicate that this group has only included this SinkNode, so far.
				 */
				RouteInfo route_info = new RouteInfo(entry.getValue());
				sink_node_group_route_infos.put(entry.getKey(), route_info);
			}
			else
			{
				/*
				 * This SinkNode is not the first member of the group to be added
				 * to the HashMap.
				 */
				RouteInfo route_info = sink_node_group_route_infos.get(entry.getKey());
				// OR-ing means one signed-on member is enough. The authorizer type kept is the one
				// from the first entry seen for the group.
				route_info.is_signed_on |= entry.getValue().is_signed_on;
			}			
		}		
	}

	/**
	 * @param stored_proc
	 *            name, identifying the stored procedure that will be invoked.
	 * @return a hashmap of stored procedure results, where the key is the 1st
	 *         column, and the associated value is an object with the remaining
	 *         column values.
	 * @throws SQLException
	 */
	private HashMap<String, RouteInfo> getRouteInfos(String stored_proc) throws SQLException
	{
		HashMap<String, RouteInfo> route_infos = new HashMap<String, RouteInfo>();

		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{call " + stored_proc + "}");
			rs = stmt.executeQuery();

			while (rs.next())
			{
				String entity = rs.getString(1);
				// getInt returns 0 for an SQL NULL, so a missing authorizer type becomes 0 rather
				// than null.
				Integer authorizer = rs.getInt(2);
				boolean is_signed_on = rs.getBoolean(3);

				// The map is keyed by the first column, so when several rows share an entity, they
				// are merged: the entity counts as signed on when any of its rows is signed on.
				RouteInfo existing = route_infos.get(entity);
				if(existing != null)
				{
					existing.is_signed_on |= is_signed_on;
				}
				else
				{
					route_infos.put(entity, new RouteInfo(entity, authorizer, is_signed_on));
				}
			}

			// Commit follows a successful read. The finally block still releases the connection,
			// statement and result set if the query or the commit throws.
			JdbcManager.commit(cn, stmt, rs);
		} 
		finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}

		return route_infos;
	}

	/**
	 * @param sink_node_name
	 *            unique identifier for a SinkNode to which the card can be
	 *            routed, or {@code null}.
	 * @param sink_node_grp_name
	 *            unique identifier for a SinkNodeGroup to which the card can
	 *            be routed, or {@code null}.
	 * @return {@code sink_node_name}'s or {@code sink_node_grp_name}'s associated RouteInfo, or
	 *         {@code null} if none exists.
	 */
	private RouteInfo getRouteInfo(String sink_node_name, String sink_node_grp_name)
	{
		// A sink node that is known to this factory wins over the group, even when both names are
		// given.
		if(sink_node_name != null && sink_node_route_infos.containsKey(sink_node_name))
		{
			return sink_node_route_infos.get(sink_node_name);
		}
		else if(sink_node_grp_name != null && sink_node_group_route_infos.containsKey(sink_node_grp_name))
		{
			return sink_node_group_route_infos.get(sink_node_grp_name);
		}

		return null;
	}

	@Override
	public Route newRoute(String sink_node_name, String sink_node_grp_name, int draft_capture, String routing_group)
	{		
		RouteInfo route_info = getRouteInfo(sink_node_name, sink_node_grp_name);
		// A null from getRouteInfo means neither name is known, and callers receive null instead
		// of a Route.
		if(route_info == null)
		{
			/*
			 * No route exists.
			 */
			return null;
		}

		
		// The signed-on flag is taken when this route is built, from the state loaded by
		// initialize, not read live. A sink node that this factory does not know is not the
		// destination: the route is the group's, whose route info was found.
		return new RouteQueryRoute(sink_node_route_infos.containsKey(sink_node_name) ? sink_node_name : null,
									sink_node_grp_name, 
									route_info.authorizer_type, 
									route_info.is_signed_on, 
									draft_capture, 
									routing_group);
	}
	
	/**
	 * Relevant {@link belvidor.realtime.sdk.node.SinkNode} attributes.
	 */
	private static class RouteInfo
	{		
		private String entity;
		private int authorizer_type;		
		private boolean is_signed_on;

		public RouteInfo(String entity, int authorizer_type, boolean is_signed_on)
		{
			this.entity = entity;
			this.authorizer_type = authorizer_type;
			this.is_signed_on = is_signed_on;
		}
		
		public RouteInfo(RouteInfo value)
		{
			this(value.entity, value.authorizer_type, value.is_signed_on);
		}
	}	
}
