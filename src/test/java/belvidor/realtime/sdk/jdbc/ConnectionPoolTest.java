package belvidor.realtime.sdk.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.Test;

/**
 * ConnectionPool over a data source whose database knows the user "sam" with the password
 * "right" only: a connection is handed out only to a caller whose credentials the database takes,
 * and the idle connections counted for the pool's perf. mon. instance are the pool's own. A flush
 * closes idle connections that hold pooled statements. A connection returned by one user goes to a
 * caller of that user waiting for one, also while a caller of another user waits. A new user's
 * caller who comes while the pool's connections are managed doesn't stop that pass.
 */
public class ConnectionPoolTest
{
    /** A data source that logs "sam" on with "right" and refuses every other password. */
    private static DataSource database()
    {
        return (DataSource)Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class[] { DataSource.class },
                (proxy, method, args) ->
                {
                    if (!method.getName().equals("getConnection") || args == null)
                    {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    if (!"sam".equals(args[0]) || !"right".equals(args[1]))
                    {
                        throw new SQLException("Login failed for user '" + args[0] + "'.", "28000");
                    }
                    return Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
                            (cn, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null);
                });
    }

    /** Counters that count nothing. */
    private static IJdbcPerfMonInstance counters()
    {
        return (IJdbcPerfMonInstance)Proxy.newProxyInstance(IJdbcPerfMonInstance.class.getClassLoader(),
                new Class[] { IJdbcPerfMonInstance.class }, (proxy, method, args) -> null);
    }

    @Test
    public void aConnectionThatIsNotReusedLeavesTheIdleConnectionsCounted() throws Exception
    {
        int[] idle = new int[1];
        ConnectionPool pool = new ConnectionPool(database(), -1, 1, 0, 10, 10000, null);
        pool.setJdbcPerfMonInstance((IJdbcPerfMonInstance)Proxy.newProxyInstance(IJdbcPerfMonInstance.class.getClassLoader(),
                new Class[] { IJdbcPerfMonInstance.class }, (proxy, method, args) ->
                {
                    if (method.getName().equals("updateIdleConnections"))
                    {
                        idle[0] = (Integer)args[0];
                    }
                    idle[0] += method.getName().equals("incrementIdleConnections") ? 1 : method.getName().equals("decrementIdleConnections") ? -1 : 0;
                    return null;
                }));
        Connection cn = pool.getConnection("sam", "right");
        pool.returnConnection(cn, false);
        assertEquals(pool.getNrIdleConnections(), idle[0]);
    }

    @Test
    public void aPoolWhoseConnectionsHoldPooledStatementsIsFlushed() throws Exception
    {
        // the driver refuses to close a statement of a connection that is closed already
        boolean[] closed = new boolean[1];
        DataSource database = (DataSource)Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class[] { DataSource.class },
                (proxy, method, args) -> Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
                        (cn, m, a) ->
                        {
                            if (m.getName().equals("prepareStatement"))
                            {
                                return Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(), new Class[] { PreparedStatement.class },
                                        (stmt, sm, sa) ->
                                        {
                                            if (sm.getName().equals("close") && closed[0])
                                            {
                                                throw new SQLException("Connection is closed");
                                            }
                                            return null;
                                        });
                            }
                            closed[0] |= m.getName().equals("close");
                            return m.getName().equals("isClosed") ? (Object)closed[0] : m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                        }));
        ConnectionPool pool = new ConnectionPool(database, -1, 1, 0, 10, 10000, null);
        pool.setJdbcPerfMonInstance(counters());
        Connection cn = pool.getConnection(null, null);
        cn.prepareStatement("SELECT 1").close();
        pool.returnConnection(cn, true);
        pool.flush();
        assertEquals(0, pool.getNrIdleConnections());
    }

    @Test
    public void aCallerWithAWrongPasswordGetsNoConnectionOnceTheUsersConnectionsArePooled() throws Exception
    {
        ConnectionPool pool = new ConnectionPool(database(), -1, 1, 0, 10, 10000, null);
        pool.setJdbcPerfMonInstance(counters());
        assertNotNull(pool.getConnection("sam", "right"));
        try
        {
            pool.getConnection("sam", "wrong");
            fail("a connection for the wrong password");
        }
        catch (SQLException e)
        {
            // refused by the database
        }
        assertNotNull(pool.getConnection("Sam", "right"));
    }

    @Test
    public void aConnectionReturnedByAUserGoesToThatUsersWaiterWhileAnotherUsersCallerWaits() throws Exception
    {
        DataSource database = (DataSource)Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class[] { DataSource.class },
                (proxy, method, args) -> Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
                        (cn, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null));
        ConnectionPool pool = new ConnectionPool(database, -1, 1, 0, 1, 10000, null);
        pool.setJdbcPerfMonInstance(counters());
        pool.getConnection("ann", "secret");
        Connection bobs = pool.getConnection("bob", "secret");
        waiter(pool, "ann");
        Thread bob = waiter(pool, "bob");
        pool.returnConnection(bobs, true);
        bob.join(5000);
        assertFalse("bob still waits for his connection", bob.isAlive());
    }

    @Test
    public void aNewUsersCallerWhileTheConnectionsAreManagedLeavesThePassToGoOn() throws Exception
    {
        ConnectionPool[] pool = new ConnectionPool[1];
        boolean[] carl_comes = new boolean[1];
        DataSource database = (DataSource)Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class[] { DataSource.class },
                (proxy, method, args) ->
                {
                    if (carl_comes[0])
                    {
                        carl_comes[0] = false;
                        Thread carl = new Thread(() ->
                                {
                                    try
                                    {
                                        pool[0].getConnection("carl", "secret");
                                    }
                                    catch (SQLException e)
                                    {
                                        throw new RuntimeException(e);
                                    }
                                });
                        carl.start();
                        carl.join(5000);
                    }
                    return Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
                            (cn, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null);
                });
        pool[0] = new ConnectionPool(database, -1, 0, 2, 10, 1000000, null);
        pool[0].setJdbcPerfMonInstance(counters());
        pool[0].getConnection("ann", "secret");
        pool[0].getConnection("bob", "secret");
        carl_comes[0] = true;
        pool[0].manageConnections();
        assertEquals(5, pool[0].getSize());
    }

    /** Starts a caller for a connection of the user and returns once the caller waits for one. */
    private static Thread waiter(ConnectionPool pool, String username) throws InterruptedException
    {
        Thread waiter = new Thread(() ->
                {
                    try
                    {
                        pool.getConnection(username, "secret");
                    }
                    catch (SQLException e)
                    {
                        throw new RuntimeException(e);
                    }
                });
        waiter.setDaemon(true);
        waiter.start();
        while (waiter.getState() != Thread.State.WAITING)
        {
            Thread.sleep(10);
        }
        return waiter;
    }
}
