package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.BelvidorApp;
import belvidor.realtime.sdk.env.PortPropertyValidator;
import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.remotetrace.RemoteTracePublisher;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Queue;

/**
 * The Transaction Manager against the stand-in database and the project's injectors: behind the
 * licence check, with the run's configuration (src/main/sql/91_seed_tranmgr.sql: source node
 * "Source Node" on 127.0.0.1:47610, sink node "Sink Node" on 127.0.0.1:47611, a route between
 * them), it connects out to Source and Sink, switches Source's 0200 to Sink and Sink's 0210 back,
 * and stores the transaction in tm_trans.
 */
public class TransactionManagerTest
{
    private static final String APP_NAME = "Transaction Manager";

    /** The Transaction Manager application as BelvidorApp sets it up, whose queue is the test's. */
    private static class TransactionManagerApp extends BelvidorApp
    {
        private Queue queue;

        public Queue getQueue()
        {
            return queue;
        }
    }

    private final List<Process> injectors = new ArrayList<Process>();

    @After
    public void stopInjectors()
    {
        for (Process injector : injectors)
        {
            injector.destroyForcibly();
        }
    }

    @Test
    public void switchesA0200FromSourceToSinkAndItsResponseBack() throws Exception
    {
        File home = TestHome.use();
        long last_tran_nr = lastTranNr();

        File tran_file = new File(TestHome.dir(), "tranmgr-0200.txt");
        Files.write(tran_file.toPath(), String.join("\n",
                "0200",
                "2,4111111111111111",
                "3,000000",
                "4,000000001000",
                "7,0101120000",
                "11,000001",
                "12,120000",
                "13,0101",
                "14,3012",
                "22,051",
                "25,00",
                "26,12",
                "35,4111111111111111=30121010000000000000",
                "37,000000000001",
                "40,101",
                "43,Belvidor test terminal   Pretoria     ZA",
                "49,710",
                "98,Test",
                "123,211401213144002",
                "") .getBytes(StandardCharsets.ISO_8859_1));
        File sink_log = new File(TestHome.dir(), "tranmgr-sink.txt");
        File source_log = new File(TestHome.dir(), "tranmgr-source.txt");
        injectors.add(injector(sink_log, home, "Sink", "1", "127.0.0.1", "47611", "60"));
        injectors.add(injector(source_log, home, "Source", "1", "127.0.0.1", "47610", tran_file.getPath(), "1", "1", "0"));
        waitForText(source_log, "Initialized.");

        TransactionManagerApp app = new TransactionManagerApp();
        app.initialize(new String[] { APP_NAME, "1", TransactionManager.class.getName() });
        TransactionManager tm = new TransactionManager();
        app.queue = tm.getNewProcessorQueue();
        tm.putQueue(app.queue);
        tm.start();
        long deadline = System.currentTimeMillis() + 10000;
        while (tm.getState() != Thread.State.WAITING)
        {
            assertTrue("processor thread not waiting for events", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }

        // as AppProcessor.initializeApp does after the licence check
        ConfigManager config_manager = new ConfigManager();
        config_manager.getConfig(PropertiesManager.getInstance());
        PropertiesManager.getInstance().registerResyncableProperty("belvidor.env.remote_tracing.host",
                SystemProperties.DEFAULT_REMOTE_TRACE_APP_HOST_ADDR, null, null);
        PropertiesManager.getInstance().registerResyncableProperty("belvidor.env.remote_tracing.port",
                SystemProperties.DEFAULT_REMOTE_TRACE_APP_PORT, new PortPropertyValidator(), null);
        tm.registerAppSystemProperties();
        config_manager.getConfig(RemoteTracePublisher.getInstance().getConfigManager());
        tm.registerConfigurations(config_manager);
        tm.loadConfiguration();
        ConfigManager.ConfigSet config = config_manager.getNewConfigSet(null, null, null);
        tm.activateConfiguration();
        assertTrue("configuration not activated", config.replaceConfigSet(null).isEmpty());
        tm.initialize();

        // Source reports the responses it received each second, and prints the declined ones
        waitForText(source_log, "Receiving: ");
        assertTrue(!new String(Files.readAllBytes(source_log.toPath()), StandardCharsets.ISO_8859_1).contains("Msg declined"));

        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = cn.prepareStatement("SELECT message_type, source_node_name, sink_node_name, rsp_code_rsp FROM tm_trans WHERE tran_nr > ? ORDER BY tran_nr");
            stmt.setLong(1, last_tran_nr);
            rs = stmt.executeQuery();
            assertTrue("no transaction in tm_trans", rs.next());
            assertEquals("0200", rs.getString(1));
            assertEquals("Source Node", rs.getString(2));
            assertEquals("Sink Node", rs.getString(3));
            assertEquals("00", rs.getString(4));
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        app.queue.close();
    }

    private static Process injector(File log, File home, String name, String... args) throws Exception
    {
        List<String> command = new ArrayList<String>();
        command.add("java");
        command.add("-cp");
        command.add(TestHome.classpath());
        command.add("-Dbelvidor.env.dir=" + home);
        command.add("belvidor.realtime.reserved.tools.injectors." + name);
        for (String arg : args)
        {
            command.add(arg);
        }
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
    }

    private static void waitForText(File file, String text) throws Exception
    {
        long deadline = System.currentTimeMillis() + 60000;
        while (!file.exists() || !new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains(text))
        {
            assertTrue("not in " + file + " within 60 s: " + text, System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }

    private static long lastTranNr() throws Exception
    {
        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = cn.prepareStatement("SELECT COALESCE(MAX(tran_nr), 0) FROM tm_trans");
            rs = stmt.executeQuery();
            rs.next();
            return rs.getLong(1);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }
}
