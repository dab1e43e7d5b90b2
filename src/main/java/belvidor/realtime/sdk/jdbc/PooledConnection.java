/*
 * Passes each call to the wrapped connection through TransparentConnectionProxy and overrides only
 * close.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

//Wraps a connection with close() disabled.

public class PooledConnection extends TransparentConnectionProxy {
    
    public PooledConnection( Connection cn ) {
        super( cn );
    }

    /**
     * Empty, so closing this wrapper leaves the wrapped connection open.
     */
    @Override
    public void close() throws SQLException {
    }
}
