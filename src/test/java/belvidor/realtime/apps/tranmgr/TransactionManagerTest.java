package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.BelvidorApp;
import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.eventrecorder.remotetrace.RemoteTracePublisher;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.security.AuditKeyStore;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Queue;

/**
 * The Transaction Manager against the stand-in database and the project's injectors: behind the
 * licence check, with the run's configuration (src/main/sql/91_seed_tranmgr.sql: source node
 * "Source Node" on 127.0.0.1:47610, sink node "Sink Node" on 127.0.0.1:47611, a route between
 * them), it connects out to Source and Sink, switches Source's 0200 to Sink and Sink's 0210 back,
 * and stores the transaction in tm_trans. Source, Sink and the Certificate Manager that it gets
 * its data encryption keys from (CertificateManagerProcess, service port 47620, command port 47621
 * while the test runs) run in JVMs of their own.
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

    private final List<Process> processes = new ArrayList<Process>();
    private String[] previous_certmgr_config;

    @After
    public void stopProcesses() throws Exception
    {
        for (Process process : processes)
        {
            process.destroyForcibly();
        }
        if (previous_certmgr_config != null)
        {
            execute("DELETE FROM pki_certmgr_config");
            if (previous_certmgr_config.length > 0)
            {
                execute("INSERT INTO pki_certmgr_config (host, service_port, command_port) VALUES (?, ?, ?)",
                        previous_certmgr_config[0], previous_certmgr_config[1], previous_certmgr_config[2]);
            }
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
                "35,4111111111111111=30121010000000000000",
                "37,000000000001",
                "40,101",
                "43,Belvidor test terminal   Pretoria     ZA",
                "49,710",
                "100,87654321",
                "123,211401213144002",
                "") .getBytes(StandardCharsets.ISO_8859_1));
        File sink_log = new File(TestHome.dir(), "tranmgr-sink.txt");
        File source_log = new File(TestHome.dir(), "tranmgr-source.txt");
        processes.add(java(sink_log, home, "belvidor.realtime.reserved.tools.injectors.Sink", "1", "127.0.0.1", "47611", "60"));
        processes.add(java(source_log, home, "belvidor.realtime.reserved.tools.injectors.Source", "1", "127.0.0.1", "47610", tran_file.getPath(), "1", "1", "0"));
        waitForText(source_log, "Initialized.");

        // the Certificate Manager that the Transaction Manager gets its data encryption key and
        // hash salt from (SecurityUtils -g and -s make them, in a key store made if the home has none)
        File key_store = new File(KeyStoreManager.getBelvidorKeyStorePathAndName());
        if (!key_store.exists())
        {
            KeyStoreManager.initialiseDefaultProvider();
            AuditKeyStore empty = KeyStoreManager.createEmptyKeyStore(key_store.getPath());
            KeyStoreManager.storeKeyStore(KeyStoreManager.getMainKeyStorePassword(), empty, key_store);
        }
        for (String option : new String[] { "-g", "-s" })
        {
            Process generate = java(new File(TestHome.dir(), "tranmgr-security-utils" + option + ".txt"), home, SecurityUtils.class.getName(), option);
            assertTrue("SecurityUtils " + option + " still running after 120 s", generate.waitFor(120, TimeUnit.SECONDS));
            assertEquals("SecurityUtils " + option + " failed, see tranmgr-security-utils" + option + ".txt", 0, generate.exitValue());
        }
        previous_certmgr_config = pointCertificateManagerConfig();
        File certmgr_log = new File(TestHome.dir(), "tranmgr-certmgr.txt");
        processes.add(java(certmgr_log, home, CertificateManagerProcess.class.getName(), key_store.getPath()));
        waitForText(certmgr_log, "Certificate Manager started");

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
        Method register_sdk_system_properties = AppProcessor.class.getDeclaredMethod("registerSdkSystemProperties");
        register_sdk_system_properties.setAccessible(true);
        register_sdk_system_properties.invoke(tm);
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
        assertTrue("a response declined, see " + source_log,
                !new String(Files.readAllBytes(source_log.toPath()), StandardCharsets.ISO_8859_1).contains("Msg declined"));

        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = cn.prepareStatement("SELECT msg_type, source_node, sink_node, rsp_code_req_rsp FROM tm_trans WHERE tran_nr > ? ORDER BY tran_nr");
            stmt.setLong(1, last_tran_nr);
            rs = stmt.executeQuery();
            assertTrue("no transaction in tm_trans", rs.next());
            assertEquals(0x200, rs.getInt(1));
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

    /** A class of the program (and its tests) run with its arguments in a JVM of its own. */
    private static Process java(File log, File home, String main_class, String... args) throws Exception
    {
        List<String> command = new ArrayList<String>();
        command.add("java");
        command.add("-cp");
        command.add(TestHome.classpath());
        command.add("-Dbelvidor.env.dir=" + home);
        command.add(main_class);
        for (String arg : args)
        {
            command.add(arg);
        }
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
    }

    /**
     * Points pki_certmgr_config at the test's Certificate Manager and answers the row it held (none
     * if it held none).
     */
    private static String[] pointCertificateManagerConfig() throws Exception
    {
        String[] previous = new String[0];
        Connection cn = JdbcManager.getDefaultConnection();
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = cn.createStatement();
            rs = stmt.executeQuery("SELECT host, service_port, command_port FROM pki_certmgr_config");
            if (rs.next())
            {
                previous = new String[] { rs.getString(1), rs.getString(2), rs.getString(3) };
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        execute("DELETE FROM pki_certmgr_config");
        execute("INSERT INTO pki_certmgr_config (host, service_port, command_port) VALUES ('127.0.0.1', 47620, 47621)");
        return previous;
    }

    private static void execute(String sql, Object... values) throws Exception
    {
        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        try
        {
            stmt = cn.prepareStatement(sql);
            for (int i = 0; i < values.length; i++)
            {
                stmt.setObject(i + 1, values[i]);
            }
            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt);
        }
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
