/*
 * Wraps a prepared statement, together with the connection that owns it, in the transparent proxy
 * and overrides nothing but close.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class PooledPreparedStatement extends TransparentPreparedStatementProxy {

    @Deprecated
    public PooledPreparedStatement( PreparedStatement stmt ) {
        // Passes a null connection, so the proxy is built without an owning connection.
        this( null, stmt );
    }
    
    public PooledPreparedStatement( Connection cn, PreparedStatement stmt ) {
        super( cn, stmt );
    }

    // Closing is disabled; the statement stays open.
    @Override
    public void close() throws SQLException {
    }
}
