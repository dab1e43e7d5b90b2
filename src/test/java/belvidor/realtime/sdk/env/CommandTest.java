package belvidor.realtime.sdk.env;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CommandUtil;
import belvidor.realtime.sdk.util.Queue;

/**
 * A command sent with CommandUtil reaches the processCommand of an AppProcessor through the Command
 * server, started as BelvidorApp starts it, and the answer comes back to CommandUtil, also for a
 * second command sent through the same CommandUtil.
 * <p>
 * The path's stored procedures (task_commandport_get, tm_command_requests_add and
 * tm_command_requests_get) run in the stand-in database, reached through the home of TestHome; the
 * test's task is registered there with its command port.
 */
public class CommandTest
{
    private static final String TASK = "Command Test";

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
        TestHome.use();
        int command_port;
        try (ServerSocket free = new ServerSocket(0))
        {
            command_port = free.getLocalPort();
        }
        registerTask(command_port);

        Queue queue = new Queue();
        EchoProcessor processor = new EchoProcessor(queue);
        processor.start();
        // As BelvidorApp.startCommandProcessor: socket protocol, secure, not audited.
        Command command = new Command("127.0.0.1", command_port, queue, 3, true, false);
        command.start();
        try
        {
            waitUntilListening(command_port);
            CommandUtil command_util = new CommandUtil();
            assertEquals("ECHOED hello world", command_util.sendCommand(TASK, "ECHO_hello_world", 10000));
            // a second command through the same CommandUtil
            assertEquals("ECHOED again", command_util.sendCommand(TASK, "ECHO_again", 10000));
        }
        finally
        {
            command.close();
            queue.close();
        }
    }

    private static void registerTask(int command_port) throws Exception
    {
        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        try
        {
            stmt = cn.prepareStatement("REPLACE INTO tasks (task_name, task_type, command_host, command_port) VALUES (?, ?, ?, ?)");
            stmt.setString(1, TASK);
            stmt.setInt(2, BelvidorApp.AppTypes.OTHER);
            stmt.setString(3, "127.0.0.1");
            stmt.setInt(4, command_port);
            stmt.execute();
            JdbcManager.commit(cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    private static void waitUntilListening(int command_port) throws Exception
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
}
