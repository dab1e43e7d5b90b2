/*
 * Maps each sink node and institution pair to the source node named for it, read from
 * tm_routes_by_sink_inst into RoutePerSinkInstitution entries. Both loaders build a new instance
 * each time. The no-argument loader keeps only internal sink nodes, through a SQL join and filter.
 * The config-based loader reads every row and stops with XTmRouteConfigError at the first sink
 * node that the sink node config reports as external processing. Lookups take a key already built
 * by getKey, so callers must form it the same way addRoute does.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidRouteSinkTypeConfigError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;

/**
 * Caches, per sink node and institution, the source node to route to.
 */
class RoutesPerSinkInstitutions
{
    CaselessHashtable routes_per_sink_institutions = new CaselessHashtable();

    void addRoute(String sink_node, String institution, String source_node)
    {
        routes_per_sink_institutions.put(
               getKey(sink_node, institution), 
               new RoutePerSinkInstitution(sink_node, institution, source_node));
    }

    /**
     * Takes a finished key rather than the two parts. Build it with getKey, or the lookup will not
     * match what addRoute stored.
     */
    RoutePerSinkInstitution getRoute(String key)
    {
        return ((RoutePerSinkInstitution)routes_per_sink_institutions.get(key));
    }

    public static String getKey(String sink_node, String institution)
    {
        // Unlike the source-institution and DCC provider keys, a null part is not replaced here.
        // String concatenation then yields, for example, "S1:null" for sink node S1 with no
        // institution.
        return (sink_node + ":" + institution);
    }

    /**
     *    Loads only the rows whose sink node is internal (sink_node_type 0).
     */    
    protected static RoutesPerSinkInstitutions refresh()
        throws SQLException
    {
        Connection      cn = null;
        PreparedStatement    stmt = null;
        ResultSet        rs = null;
        RoutesPerSinkInstitutions routes_to_source_node = new RoutesPerSinkInstitutions();

        try 
        {
            cn = JdbcManager.getDefaultConnection();
            // The inner join drops routes whose sink node has no tm_sink_nodes row, as well as
            // routes for sink nodes of any other sink_node_type.
            stmt = cn.prepareStatement("SELECT tm_routes_by_sink_inst.sink_node, tm_routes_by_sink_inst.institution, tm_routes_by_sink_inst.source_node "+
                                       "FROM tm_routes_by_sink_inst "+
                                       "INNER JOIN tm_sink_nodes "+
                                           "ON tm_routes_by_sink_inst.sink_node = tm_sink_nodes.node "+
                                       "WHERE tm_sink_nodes.sink_node_type = 0");
            rs = stmt.executeQuery();

            while(rs.next())
            {
                String sink_node = rs.getString(1);
                String institution = rs.getString(2);
                String source_node = rs.getString(3);
    
                routes_to_source_node.addRoute(sink_node, institution, source_node);
            }
            
            JdbcManager.commit(cn, stmt, rs);
        } finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return routes_to_source_node;
    }

    /**
     *    Caters for the situation where external processing sink nodes exist;
     *    a route to such a sink node is rejected.
     */   
    protected static RoutesPerSinkInstitutions refresh(
                        SinkNodeManager.ConfigData sink_node_cfg_object, 
                        SinkNodeGroupManager.ConfigData sink_node_grp_cfg_object)    
        throws SQLException, XTmRouteConfigError
    {
        Connection      cn = null;
        PreparedStatement    stmt = null;
        ResultSet        rs = null;
        RoutesPerSinkInstitutions routes_to_source_node = new RoutesPerSinkInstitutions();

        try 
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareStatement("SELECT sink_node, institution, source_node FROM tm_routes_by_sink_inst");
            rs = stmt.executeQuery();
    
            while(rs.next())
            {
                String sink_node = rs.getString(1);
                String institution = rs.getString(2);
                String source_node = rs.getString(3);

                // The check runs before addRoute, so when it throws, the rows already read are
                // discarded along with the partly built map. The finally block still releases the
                // connection, statement and result set.
                if (sink_node_cfg_object.isExternalProcessingNode(sink_node))
                {
                    throw new XTmRouteConfigError(new TranmgrInvalidRouteSinkTypeConfigError(new String[] {sink_node}));
                }

                routes_to_source_node.addRoute(sink_node, institution, source_node);
            }
    
            JdbcManager.commit(cn, stmt, rs);
        } finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return routes_to_source_node;
    }
}
