package belvidor.realtime.sdk.env;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

import org.junit.Test;

import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CommandUtil;
import belvidor.realtime.sdk.util.Queue;

/**
 * A command sent with CommandUtil reaches the processCommand of an AppProcessor through the Command
 * server, started as BelvidorApp starts it, and the answer comes back to CommandUtil.
 * <p>
 * The three stored procedures of that path (task_commandport_get, tm_command_requests_add and
 * tm_command_requests_get) are run by an in-memory stand-in for the database, bound as the JNDI
 * datasource of JdbcManager for the rest of this JVM.
 */
public class CommandTest
{
    private static final String TASK = "Command Test";

    private static final Map<Long, String> command_requests = new ConcurrentHashMap<Long, String>();
    private static final AtomicLong last_command_id = new AtomicLong();
    private static int command_port;

    /** A processor of the program's kind, answering ECHO with its parameters. */
    public static class EchoProcessor extends AppProcessor
    {
        public EchoProcessor(Queue queue)
        {
            super(queue);
        }

        protected void initialize()
        {
        }

        protected int getAppState()
        {
            return App.State.OK;
        }

        protected void processCommand(String cmd, String[] parm, IEndpoint response_stream)
        {
            response_stream.send("ECHO".equals(cmd) ? "ECHOED " + String.join(" ", parm) : "UNKNOWN COMMAND");
        }
    }

    @Test
    public void commandReachesProcessCommandAndItsAnswerComesBack() throws Exception
    {
        Properties environment = new Properties();
        environment.put(Context.INITIAL_CONTEXT_FACTORY, StandInContextFactory.class.getName());
        JdbcManager.setContextEnvironment(environment);

        try (ServerSocket free = new ServerSocket(0))
        {
            command_port = free.getLocalPort();
        }

        Queue queue = new Queue();
        EchoProcessor processor = new EchoProcessor(queue);
        processor.start();
        // As BelvidorApp.startCommandProcessor: socket protocol, secure, not audited.
        Command command = new Command("127.0.0.1", command_port, queue, 3, true, false);
        command.start();
        try
        {
            waitUntilListening();
            assertEquals("ECHOED hello world", new CommandUtil().sendCommand(TASK, "ECHO_hello_world", 10000));
        }
        finally
        {
            command.close();
            queue.close();
        }
    }

    private static void waitUntilListening() throws Exception
    {
        for (int i = 0; ; i++)
        {
            try (Socket probe = new Socket("127.0.0.1", command_port))
            {
                return;
            }
            catch (java.io.IOException e)
            {
                if (i == 100)
                {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    // ------------------------------------------------------------------------
    // In-memory stand-in for the database.

    /** The JNDI context of JdbcManager: every datasource is the stand-in. */
    public static class StandInContextFactory implements InitialContextFactory
    {
        public Context getInitialContext(Hashtable<?, ?> environment)
        {
            return (Context) standIn(Context.class, (proxy, method, args) ->
                method.getName().equals("lookup") ? new StandInDataSource() : standInResult(proxy, method, args));
        }
    }

    /** A jTDS datasource, as JdbcManager supports it, whose connections are the stand-in's. */
    public static class StandInDataSource extends JtdsDataSource
    {
        public Connection getConnection()
        {
            return connection();
        }

        public Connection getConnection(String user, String password)
        {
            return connection();
        }
    }

    private static Connection connection()
    {
        return (Connection) standIn(Connection.class, (proxy, method, args) ->
            method.getName().equals("prepareCall") ? statement((String) args[0]) : standInResult(proxy, method, args));
    }

    private static Object statement(String sql)
    {
        Map<Integer, Object> parameters = new HashMap<Integer, Object>();
        return standIn(java.sql.CallableStatement.class, (proxy, method, args) -> {
            String name = method.getName();
            if (name.startsWith("set") && args != null && args.length == 2 && args[0] instanceof Integer)
            {
                parameters.put((Integer) args[0], args[1]);
                return null;
            }
            if (name.equals("executeQuery"))
            {
                return resultSet(call(sql, parameters));
            }
            if (name.equals("getUpdateCount"))
            {
                return -1;
            }
            return standInResult(proxy, method, args);
        });
    }

    private static List<Object[]> call(String sql, Map<Integer, Object> parameters) throws SQLException
    {
        List<Object[]> rows = new ArrayList<Object[]>();
        Matcher matcher = Pattern.compile("call\\s+(\\w+)").matcher(sql);
        String procedure = matcher.find() ? matcher.group(1) : sql;
        if (procedure.equals("task_commandport_get"))
        {
            if (TASK.equals(parameters.get(1)))
            {
                rows.add(new Object[] { "127.0.0.1", command_port });
            }
        }
        else if (procedure.equals("tm_command_requests_add"))
        {
            long command_id = last_command_id.incrementAndGet();
            command_requests.put(command_id, (String) parameters.get(3));
            rows.add(new Object[] { command_id });
        }
        else if (procedure.equals("tm_command_requests_get"))
        {
            String command_data = command_requests.get(((Number) parameters.get(1)).longValue());
            if (command_data != null)
            {
                rows.add(new Object[] { command_data, "tester", 0 });
            }
        }
        else
        {
            throw new SQLException("The stand-in database has no " + procedure);
        }
        return rows;
    }

    private static Object resultSet(List<Object[]> rows)
    {
        int[] row = { -1 };
        return standIn(java.sql.ResultSet.class, (proxy, method, args) -> {
            switch (method.getName())
            {
                case "next":
                    return ++row[0] < rows.size();
                case "getString":
                    return String.valueOf(rows.get(row[0])[(Integer) args[0] - 1]);
                case "getInt":
                    return ((Number) rows.get(row[0])[(Integer) args[0] - 1]).intValue();
                case "getLong":
                    return ((Number) rows.get(row[0])[(Integer) args[0] - 1]).longValue();
                default:
                    return standInResult(proxy, method, args);
            }
        });
    }

    private static Object standIn(Class<?> type, InvocationHandler handler)
    {
        return Proxy.newProxyInstance(CommandTest.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    /** What the stand-in answers to any other call: itself for Object's methods, else nothing. */
    private static Object standInResult(Object proxy, Method method, Object[] args)
    {
        Class<?> type = method.getReturnType();
        switch (method.getName())
        {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "stand-in " + method.getDeclaringClass().getSimpleName();
            case "getDatabaseProductName":
                return "Microsoft SQL Server";
            default:
                if (type == void.class)
                {
                    return null;
                }
                if (type.isPrimitive())
                {
                    return Array.get(Array.newInstance(type, 1), 0);
                }
                if (type.isInterface())
                {
                    return standIn(type, (p, m, a) -> standInResult(p, m, a));
                }
                return null;
        }
    }
}
