/*
 * Builds a lookup from DCC provider and routing group to a Route by reading every row returned by
 * the tm_get_routes_per_dcc_provider stored procedure. Each refresh returns a fresh instance
 * instead of changing an existing one. The configuration-based refresh resolves sink node and sink
 * node group objects from the supplied config data and rejects any row that names an external
 * processing sink node. The no-argument refresh hands route building to RouteQueryRouteFactory.
 * Both share the private loader.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidRouteSinkTypeConfigError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;

/**
 * Caches routes keyed by DCC provider and routing group.
 */
class RoutesPerDCCProviders {
    private CaselessHashtable routesPerSourceDCCProvider = new CaselessHashtable();

    RoutesPerDCCProviders() {
        // nop
    }

    void addRoute(String dccProviderId, String routingGroup, Route route) {
        routesPerSourceDCCProvider.put(getKey(dccProviderId, routingGroup), route);
    }

    Route getRoute(String dccProviderId, String routingGroup) {
        return (Route) routesPerSourceDCCProvider.get(getKey(dccProviderId, routingGroup));
    }

    /**
     * A null routing group becomes NIL, so routes without a group still get a key. For example,
     * provider P1 with no group gives "P1:NIL", and with group G2 gives "P1:G2". addRoute and
     * getRoute both build keys here, so a lookup must pass the same pair.
     */
    public static String getKey(String dccProviderId, String routingGroup) {
        if (routingGroup == null) {
            routingGroup = "NIL";
        }
        return (dccProviderId + ":" + routingGroup);
    }

    static RoutesPerDCCProviders refresh(SinkNodeManager.ConfigData sinkNodeCfgObject, SinkNodeGroupManager.ConfigData sinkNodeGrpCfgObject)
        throws SQLException, XTmRouteConfigError {

        RouteFactory route_factory = new RouteFactory() {
            public void initialize() {
                // nop
            }

            public Route newRoute(String sink_node_name, String sink_node_grp_name, int draft_capture, String routing_group) throws XTmRouteConfigError {
                SinkNode sinkNode = null;
                SinkNodeGroup sinkNodeGroup = null;
                if (sink_node_name != null) {
                    sinkNode = sinkNodeCfgObject.get(sink_node_name);
                }
                // Checked after the sink node lookup and before group resolution. A single
                // external processing sink node aborts the whole refresh with XTmRouteConfigError.
                if (sink_node_name != null && sinkNodeCfgObject.isExternalProcessingNode(sink_node_name)) {
                    throw new XTmRouteConfigError(new TranmgrInvalidRouteSinkTypeConfigError(new String[] { sinkNode.getNodeName() }));
                }
                if (sink_node_grp_name != null) {
                    sinkNodeGroup = sinkNodeGrpCfgObject.getGroup(sink_node_grp_name);
                }
                return new Route(sinkNode, sinkNodeGroup, draft_capture, routing_group);
            }
        };

        return refresh(route_factory);
    }

    static RoutesPerDCCProviders refresh() throws SQLException, XTmRouteConfigError {
        return refresh(new RouteQueryRouteFactory());
    }

    private static RoutesPerDCCProviders refresh(RouteFactory routeFactory) throws SQLException, XTmRouteConfigError {

        // The factory is initialized once, before any row is read.
        routeFactory.initialize();
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        RoutesPerDCCProviders routesByDCCProviders = new RoutesPerDCCProviders();

        try {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call tm_get_routes_per_dcc_provider}");
            rs = stmt.executeQuery();
            // Columns are read by position: sink node, sink node group, routing group, provider
            // id, draft capture. rs.getInt returns 0 when draft capture is SQL NULL.
            while (rs.next()) {
                String sinkNodeName = rs.getString(1);
                String sinkNodeGroupName = rs.getString(2);
                String routingGroup = rs.getString(3);
                String dccProviderId = rs.getString(4);
                int draftCapture = rs.getInt(5);

                Route route = routeFactory.newRoute(sinkNodeName, sinkNodeGroupName, draftCapture, routingGroup);
                routesByDCCProviders.addRoute(dccProviderId, routingGroup, route);
            }

            JdbcManager.commit(cn, stmt, rs);
        } finally {
            // Cleanup runs even when a row fails. In that case the partly filled map is dropped,
            // because nothing is returned.
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return routesByDCCProviders;
    }
}
