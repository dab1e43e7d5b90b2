package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.IConnectionProxyFactory;

/**
 * A node's store-and-forward queue without a Transaction Manager run: loading more tran numbers
 * (tm_tran_get_sf_trans, src/main/sql/10_tranmgr.sql) from the stand-in database into a queue that
 * already holds trans, one of them in flight.
 */
public class StoreAndForwardQueueTest
{
    /**
     * A load whose first attempt meets a deadlock (SQLState 40001) is tried again, and the trans
     * the queue held before it stay queued, with the send slot of the one in flight.
     */
    @Test
    public void aLoadTriedAgainAfterADeadlockKeepsTheQueuedTransAndTheirSendSlot() throws Exception
    {
        TestHome.use();
        StoreAndForwardQueue safq = new StoreAndForwardQueue();
        set(safq, "stopped", false);
        set(safq, "node_name", "SAFQ Test Node");    // a node with no trans in tm_trans
        Class<?> map_class = Class.forName(StoreAndForwardQueue.class.getName() + "$TranTerminalMap");
        Constructor<?> map = map_class.getDeclaredConstructors()[0];
        map.setAccessible(true);
        Vector<Object> queued = new Vector<>();
        queued.add(map.newInstance(safq, 101L, "T1", "C1", "A1", 220, 3));
        queued.add(map.newInstance(safq, 102L, "T2", "C1", "A1", 220, 3));
        call(safq, "insertIntoTranQueue", Vector.class, queued);
        call(get(safq, "tran_numbers"), "reserveTerminalSlot", map_class, queued.get(0));    // 101 is in flight

        int[] loads = { 0 };
        IConnectionProxyFactory deadlock_once = cn -> (Connection)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, method, args) -> {
                    if (method.getName().equals("equals"))
                        return proxy == args[0];
                    if (method.getName().equals("hashCode"))
                        return System.identityHashCode(proxy);
                    if (method.getName().equals("prepareCall") && ((String)args[0]).contains("tm_tran_get_sf_trans") && loads[0]++ == 0)
                        throw new SQLException("Deadlock found when trying to get lock", "40001", 1213);
                    try
                    {
                        return method.invoke(cn, args);
                    }
                    catch (InvocationTargetException e)
                    {
                        throw e.getCause();
                    }
                });
        // Stays registered: this class's JVM ends with it (surefire reuseForks false), and after
        // its first load the proxy only passes calls on.
        JdbcManager.registerConnectionProxyFactory(deadlock_once);
        call(safq, "getTranNumbersFromDB", long.class, 102L);
        assertEquals("loads", 2, loads[0]);
        assertEquals("trans queued", 2, safq.getTranMapsSize());
        assertEquals("send slots in use", 1, safq.getAllocatedSendSlotsSize());
    }

    private static Object get(Object target, String name) throws Exception
    {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception
    {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object call(Object target, String name, Class<?> type, Object arg) throws Exception
    {
        Method method = target.getClass().getDeclaredMethod(name, type);
        method.setAccessible(true);
        return method.invoke(target, arg);
    }
}
