package belvidor.realtime.sdk.util;

import java.sql.Connection;
import java.sql.SQLException;

/**
 An interface that must be implemented by objects that create new connection objects on behalf of the connection pool.
 */
public interface IConnectionProxyFactory {
    /**
     Returns a new connection object.
     @param connection the connection to be used by the ConnectionPool connection for database operations.<br>
     @exception SQLException
     */
    Connection newProxy(Connection connection) throws java.sql.SQLException;
}
