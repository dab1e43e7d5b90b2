/*
 * Loads routes keyed by routing group, totals group and transaction group from the
 * `tm_get_routes_per_totals_group` stored procedure into a fresh lookup table. Each result row is
 * turned into a `Route` by a `RouteFactory`, then stored under the composite key from `getKey`.
 * Callers then look routes up with a key they build through the same `getKey`. The factory is
 * either a query-based one or one that resolves sink nodes and groups from configuration objects
 * it is given.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidRouteSinkTypeConfigError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;

class RoutesPerTotalsGroups
{
	/**
	 * Holds `Route` values under keys built by `getKey`, in the form "routing:totals:tran".
	 */
	private CaselessHashtable routes_by_totals_groups = new CaselessHashtable();

	void addRoute(String routing_group, String totals_group, String tran_group, Route route)
	{
		routes_by_totals_groups.put(getKey(routing_group, totals_group, tran_group), route);
	}

	/**
	 * The key must already be in the composite form, so callers build it with `getKey` using the
	 * same three values used when adding.
	 */
	Route getRoute(String key)
	{
		return (Route)routes_by_totals_groups.get(key);
	}

	/**
	 * Null routing or transaction groups become "NIL", but a null totals group is concatenated as
	 * the text "null". For example, (null, "T1", "G2") gives "NIL:T1:G2" and (null, null, null)
	 * gives "NIL:null:NIL".
	 */
	public static String getKey(String routing_group, String totals_group, String tran_group)
	{
		if (routing_group == null)
		{
			routing_group = "NIL";
		}
		if (tran_group == null)
		{
			tran_group = "NIL";
		}
		return routing_group + ":" + totals_group + ":" + tran_group;
	}

        /**
         * Builds the table from already-loaded sink node and sink node group configuration, so no
         * extra lookup query is needed for each route.
         */
        static RoutesPerTotalsGroups refresh(
        SinkNodeManager.ConfigData sink_node_cfg_object,
        SinkNodeGroupManager.ConfigData sink_node_grp_cfg_object) 
        throws SQLException, XTmRouteConfigError
        {
		RouteFactory route_factory = new RouteFactory() {
                        // Nothing to prepare, because the configuration objects are supplied by
                        // the caller before the factory is used.
                        @Override
                        public void initialize() throws SQLException {
                        }

                        @Override
                        public Route newRoute(String sink_node_name, 
                        String sink_node_grp_name, 
                        int draft_capture, 
                        String routing_group) 
                        throws XTmRouteConfigError
                        {
                                SinkNode sink_node = null;
                                SinkNodeGroup sink_node_grp = null;
                                
                                if (sink_node_name != null)
                                {
                                        sink_node = sink_node_cfg_object.get(sink_node_name);
                                }
                                
                                // A resolved sink node that the configuration marks as an external
                                // processing node cannot be used on a route, and the whole refresh
                                // fails with a configuration error.
                                if (sink_node != null && sink_node_cfg_object.isExternalProcessingNode(sink_node_name))
                                        {
                                        throw new XTmRouteConfigError(new TranmgrInvalidRouteSinkTypeConfigError(
                                        new String[] {sink_node.getNodeName()}));
                                }
                                
                                if (sink_node_grp_name != null)
                                {
                                        sink_node_grp = sink_node_grp_cfg_object.getGroup(sink_node_grp_name);
                                }
                                // Either the node or the group may be null here, when its name was
                                // null or did not resolve.
                                return new Route(sink_node, sink_node_grp, draft_capture, routing_group);
                        }
                };
                return refresh(route_factory);
        }

        static RoutesPerTotalsGroups refresh()
        throws SQLException, XTmRouteConfigError
        {
                return refresh(new RouteQueryRouteFactory());
        }
        
        /**
         * `initialize` runs before the query so the factory is ready for the first row. The result
         * columns are read by position: sink node, sink node group, routing group, totals group,
         * draft capture, transaction group.
         */
        private static RoutesPerTotalsGroups refresh(RouteFactory route_factory)
        throws SQLException, XTmRouteConfigError
	{
                route_factory.initialize();
		Connection cn = null;
		CallableStatement			stmt	= null;
		ResultSet					rs		= null;		
		// A new table is filled and returned only after every row succeeds, so a failed refresh
		// never hands out a half-built table.
		RoutesPerTotalsGroups routes_by_totals_group_new = new RoutesPerTotalsGroups();
		try
		{						
			cn = JdbcManager.getDefaultConnection();			
			stmt = cn.prepareCall("{call tm_get_routes_per_totals_group}");
			
			rs = stmt.executeQuery();
			Route route;
			while (rs.next())
				{
				String sink_node_s			= rs.getString(1);
				String sink_node_grp_s		= rs.getString(2);
				String routing_group		= rs.getString(3);
				String totals_group			= rs.getString(4);
				int draft_capture		= rs.getInt(5);
				String tran_group			= rs.getString(6);

                                // An `XTmRouteConfigError` from the factory stops the loop and
                                // propagates, and the finally block still releases the JDBC
                                // resources.
                                route = route_factory.newRoute(sink_node_s, sink_node_grp_s, draft_capture, routing_group);
                                routes_by_totals_group_new.addRoute(routing_group, totals_group, tran_group, route);
			}

			JdbcManager.commit(cn, stmt, rs);
		}
		finally
		{
			// Runs on both success and failure, after the commit when there is one.
			JdbcManager.cleanup(cn, stmt, rs);
		}				
		return routes_by_totals_group_new;
	}
}
