/*
 * Wraps a callable statement, together with the connection that owns it, in the transparent proxy
 * and overrides nothing but close.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

class PooledCallableStatement extends TransparentCallableStatementProxy {

    @Deprecated
    public PooledCallableStatement( CallableStatement stmt ) {
        // Passes a null connection, so the proxy is built without an owning connection.
        this( null, stmt );
    }
    
    public PooledCallableStatement( Connection cn, CallableStatement stmt ) {
        super( cn, stmt );
    }

    // Closing is disabled; the statement stays open.
    @Override
    public void close() throws SQLException {
    }
}
