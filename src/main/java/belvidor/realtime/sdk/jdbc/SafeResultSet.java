/*
 * Wraps a ResultSet so that next() keeps returning false once the wrapped set is exhausted or the
 * wrapper is closed, and so that close() acts only once.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

class SafeResultSet extends TransparentResultSetProxy {
    private boolean closed = false;
    /**
     * Never reset, not even by close().
     */
    private boolean consumed = false;

    public SafeResultSet(ResultSet rs) {
        super(rs);
    }

    @Override
    public void close() throws SQLException {
        if (isClosed()) {
            return;
        }

        // This is set before super.close(), so the wrapper counts as closed even if the wrapped
        // close throws.
        closed = true;
        super.close();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed || super.isClosed();
    }

    @Override
    public boolean next() throws SQLException {
        if (isClosed()) {
            return false;
        }

        if (consumed) {
            return false;
        }

        boolean super_result = super.next();
        if (!super_result) {
            // Prevent calling next() again after it has already returned false.
            consumed = true;
        }

        return super_result;
    }
}
