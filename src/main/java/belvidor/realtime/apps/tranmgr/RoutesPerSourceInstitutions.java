/*
 * Maps a source institution and routing group to a Route, loaded from the
 * tm_get_routes_per_source_inst stored procedure. Each refresh builds a new instance through the
 * private loader, which asks a RouteFactory for one Route per row. The config-based refresh
 * resolves sink node and group objects from the supplied config and rejects external processing
 * sink nodes. The no-argument refresh uses RouteQueryRouteFactory. As in the sink-institution
 * cache, getRoute takes a key that getKey has already built.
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
 * Caches routes keyed by source institution and routing group.
 */
class RoutesPerSourceInstitutions
{
    private CaselessHashtable routes_per_source_institutions = new CaselessHashtable();

    void addRoute(String routing_group, String institution, Route route)
    {
        // The parameters arrive in routing group, institution order, but getKey takes the
        // institution first. For example, addRoute("G1", "I1", r) stores r under "I1:G1".
        routes_per_source_institutions.put(getKey(institution, routing_group), route);
    }

    Route getRoute(String key)
    {
        return ((Route)routes_per_source_institutions.get(key));
    }

    public static String getKey(String institution, String routing_group)
    {
        // A null routing group is stored as NIL, so institution I1 with no group gives "I1:NIL".
        // The institution is not replaced, so a null one yields a key starting with "null:".
        if (routing_group == null) { routing_group = "NIL"; }
        return (institution + ":" + routing_group);
    }

    /**
     *    Caters for the situation where external processing sink nodes exist;
     *    a route to such a sink node is rejected.
     */   
    static RoutesPerSourceInstitutions refresh(
                        SinkNodeManager.ConfigData sink_node_cfg_object,
                        SinkNodeGroupManager.ConfigData sink_node_grp_cfg_object)
        throws SQLException, XTmRouteConfigError
    {
        RouteFactory route_factory = new RouteFactory()
        {
            public void initialize() { }

            public Route newRoute(
                String sink_node_name, 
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
                // Evaluated only for a named sink node. Any external processing node aborts the
                // refresh before a Route is built.
                if (   sink_node_name != null
                    && sink_node_cfg_object.isExternalProcessingNode(sink_node_name))
                {
                    throw new XTmRouteConfigError(new TranmgrInvalidRouteSinkTypeConfigError(new String[] {sink_node.getNodeName()}));
                }
                if (sink_node_grp_name != null)
                {
                    sink_node_grp = sink_node_grp_cfg_object.getGroup(sink_node_grp_name);
                }

                return new Route(
                               sink_node, 
                               sink_node_grp, 
                               draft_capture, 
                               routing_group);
            }
        };

        return refresh(route_factory);
    }

    static RoutesPerSourceInstitutions refresh()
        throws SQLException, XTmRouteConfigError
    {
        return refresh(new RouteQueryRouteFactory());
    }

    private static RoutesPerSourceInstitutions refresh(RouteFactory route_factory)
        throws SQLException, XTmRouteConfigError
    {
        // The factory is initialized before the first newRoute call of this refresh.
        route_factory.initialize();
     
        Connection      cn = null;
        CallableStatement    stmt = null;
        ResultSet        rs = null;
        RoutesPerSourceInstitutions routes_by_institution = new RoutesPerSourceInstitutions();

        try 
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call tm_get_routes_per_source_inst}");
            rs = stmt.executeQuery();
    
            while(rs.next())
            {
                // Columns are positional: sink node, sink node group, routing group, institution,
                // draft capture. A NULL draft capture reads as 0.
                String sink_node_s = rs.getString(1);
                String sink_node_grp_s = rs.getString(2);
                String routing_group = rs.getString(3);
                String institution = rs.getString(4);
                int draft_capture = rs.getInt(5);
    
                Route route = route_factory.newRoute(
                                sink_node_s, 
                                sink_node_grp_s, 
                                draft_capture, 
                                routing_group);
    
                // The arguments are passed in addRoute's routing-group-first order, which differs
                // from the institution-first order of getKey.
                routes_by_institution.addRoute(routing_group, institution, route);
            }

            JdbcManager.commit(cn, stmt, rs);
        } finally
        {
            // Releases the JDBC resources on success and on failure alike. After an exception the
            // partly built map is never returned.
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return routes_by_institution;
    }
}
