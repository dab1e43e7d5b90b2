/*
 * Factory contract for building Route objects: initialize may throw SQLException, and newRoute may
 * throw XTmRouteConfigError.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.SQLException;

/**
 * <p>Factory to create Route objects</p>
 */

interface RouteFactory
{
    void initialize() throws SQLException;

    Route newRoute(String rg_name, 
                   String dest_name, 
                   int draft_capture, 
                   String extended_tran_type_name) throws XTmRouteConfigError;
}
