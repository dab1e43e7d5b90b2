package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.BelvidorApp;
import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.eventrecorder.remotetrace.RemoteTracePublisher;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.IResource;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.ToolRun;

/**
 * One run of the Transaction Manager for the tests, with the seeded configuration
 * (src/main/sql/91_seed_tranmgr.sql): the Certificate Manager it gets its data encryption key from
 * (CertificateManagerProcess on 47622/47623, keys made by SecurityUtils -g/-s), the Sink and Source
 * injectors (or a test playing the nodes on 47610/47611), and the Transaction Manager itself,
 * started behind the licence check as AppProcessor.initializeApp sets it up. Files of the run (the
 * outputs of the JVMs and message files) are in the build directory, named "tranmgr-...".
 */
public class TranmgrRun
{
    private static final String APP_NAME = "Transaction Manager";

    /** The Transaction Manager application as BelvidorApp sets it up, whose queue is the run's. */
    static class TransactionManagerApp extends BelvidorApp
    {
        private Queue queue;

        public Queue getQueue()
        {
            return queue;
        }
    }

    public final File home;
    /** The highest tran_nr in tm_trans before the run: the run's transactions are above it. */
    public final long last_tran_nr;
    public TransactionManager tm;

    private final List<Process> processes = new ArrayList<Process>();
    private final FileLock lock;
    private TransactionManagerApp app;
    private List<Object[]> previous_certmgr_config;

    /**
     * Waits (up to 10 minutes) until no other run is on (the runs of all test JVMs on this machine
     * share the ports and rows of the seed, so they take turns by a lock on /tmp/tranmgr-run.lock).
     */
    public TranmgrRun() throws Exception
    {
        // tryLock does not block, so the lock is polled every 500 ms. The channel stays open while
        // the lock is held and is closed in stop.
        FileChannel channel = new RandomAccessFile("/tmp/tranmgr-run.lock", "rw").getChannel();
        FileLock taken = null;
        long deadline = System.currentTimeMillis() + 600000;
        while ((taken = channel.tryLock()) == null)
        {
            assertTrue("another Transaction Manager run still on after 10 minutes", System.currentTimeMillis() < deadline);
            Thread.sleep(500);
        }
        lock = taken;
        home = TestHome.use();
        // This is read only once the lock is held, so no other run's transactions can come above
        // it.
        last_tran_nr = ((Number) rows("SELECT COALESCE(MAX(tran_nr), 0) FROM tm_trans").get(0)[0]).longValue();
    }

    /** A file in the build directory named "tranmgr-" + name. */
    public static File file(String name)
    {
        return new File(TestHome.dir(), "tranmgr-" + name);
    }

    /** Writes a message file as Source reads it (message type, then "field,value" lines). */
    public static File messageFile(String name, String... lines) throws Exception
    {
        File file = file(name);
        // Every line, the last included, ends in a newline.
        Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /** Starts the Sink injector on 127.0.0.1:47611 with its output in tranmgr-sink.txt. */
    public File startSink(String... extra_args) throws Exception
    {
        return startSink(47611, "sink.txt", extra_args);
    }

    /** Starts a Sink injector on 127.0.0.1 at the port, reporting each second (arguments after the report interval as Sink takes them, e.g. the response delay in ms), its output in tranmgr- + log_name. */
    public File startSink(int port, String log_name, String... extra_args) throws Exception
    {
        List<String> args = new ArrayList<String>(List.of("1", "127.0.0.1", String.valueOf(port), "1"));
        args.addAll(List.of(extra_args));
        File log = file(log_name);
        processes.add(java(log, "belvidor.realtime.reserved.tools.injectors.Sink", args.toArray(new String[0])));
        return log;
    }

    /**
     * Starts the Source injector on 127.0.0.1:47610 sending the message file (arguments after the
     * file as Source takes them, e.g. "1", "1", "0": one in flight, report each second, no
     * cutover), and waits until it listens; its output is in tranmgr-source.txt.
     */
    public File startSource(File tran_file, String... args_after_file) throws Exception
    {
        List<String> args = new ArrayList<String>(List.of("1", "127.0.0.1", "47610", tran_file.getPath()));
        args.addAll(List.of(args_after_file));
        File log = file("source.txt");
        processes.add(java(log, "belvidor.realtime.reserved.tools.injectors.Source", args.toArray(new String[0])));
        // The injector is ready once it prints "Initialized."; sends before that could find it not
        // listening.
        waitForText(log, "Initialized.", 60);
        return log;
    }

    /**
     * Starts the Certificate Manager (with the data encryption key and hash salt that SecurityUtils
     * -g and -s make in the home's key store) and points pki_certmgr_config at it.
     */
    public void startCertificateManager() throws Exception
    {
        File key_store = new File(KeyStoreManager.getBelvidorKeyStorePathAndName());
        // The key and salt must be in the key store before the Certificate Manager starts on it.
        for (String option : new String[] { "-g", "-s" })
        {
            Process generate = java(file("security-utils" + option + ".txt"), SecurityUtils.class.getName(), option);
            assertTrue("SecurityUtils " + option + " still running after 120 s", generate.waitFor(120, TimeUnit.SECONDS));
            assertEquals("SecurityUtils " + option + " failed, see tranmgr-security-utils" + option + ".txt", 0, generate.exitValue());
        }
        // The rows are saved so that stop can put them back after this run replaces them.
        previous_certmgr_config = rows("SELECT host, service_port, command_port FROM pki_certmgr_config");
        execute("DELETE FROM pki_certmgr_config");
        execute("INSERT INTO pki_certmgr_config (host, service_port, command_port) VALUES ('127.0.0.1', 47622, 47623)");
        File log = file("certmgr.txt");
        processes.add(java(log, CertificateManagerProcess.class.getName(), key_store.getPath()));
        waitForText(log, "Certificate Manager started", 60);
    }

    /** Starts the Transaction Manager behind the licence check, as AppProcessor.initializeApp does after it. */
    public TransactionManager startTransactionManager() throws Exception
    {
        app = new TransactionManagerApp();
        tm = startBehindLicenceCheck(app, APP_NAME);
        return tm;
    }

    /**
     * Sets the Transaction Manager application of the name up in this JVM behind the licence check,
     * as AppProcessor.initializeApp does after it (also for TransactionManagerProcess).
     */
    static TransactionManager startBehindLicenceCheck(TransactionManagerApp app, String app_name) throws Exception
    {
        app.initialize(new String[] { app_name, "1", TransactionManager.class.getName() });
        TransactionManager tm = new TransactionManager();
        // The queue is made and attached before the thread starts, so the thread waits on it from
        // the start.
        app.queue = tm.getNewProcessorQueue();
        tm.putQueue(app.queue);
        tm.start();
        long deadline = System.currentTimeMillis() + 10000;
        // The thread must be waiting for events before the resources are locked below, or it could
        // take one first.
        while (tm.getState() != Thread.State.WAITING)
        {
            assertTrue("processor thread not waiting for events", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }

        // single-threaded, as initializeApp is (singleThreadApp): the processors take no event until
        // the configuration is active and the regulator set, else an event that the activation
        // queues (a node's store-and-forward start request) meets them half made and is lost, and
        // the node's queue stays stopped for the run
        Processor.registerResourceThread();
        java.lang.reflect.Field mutex = Processor.class.getDeclaredField("mutex");
        mutex.setAccessible(true);
        Processor.addResource((IResource) mutex.get(null));
        Processor.singleThread();
        ConfigManager config_manager = new ConfigManager();
        config_manager.getConfig(PropertiesManager.getInstance());
        Method register_sdk_system_properties = AppProcessor.class.getDeclaredMethod("registerSdkSystemProperties");
        register_sdk_system_properties.setAccessible(true);
        register_sdk_system_properties.invoke(tm);
        tm.registerAppSystemProperties();
        config_manager.getConfig(RemoteTracePublisher.getInstance().getConfigManager());
        tm.registerConfigurations(config_manager);
        tm.loadConfiguration();
        // The set taken before activation must have nothing left to replace afterwards; otherwise
        // activation did not take.
        ConfigManager.ConfigSet config = config_manager.getNewConfigSet(null, null, null);
        tm.activateConfiguration();
        assertTrue("configuration not activated", config.replaceConfigSet(null).isEmpty());
        tm.initialize();
        // as initializeApp does after initialize(): the regulator that every later event is offered to
        java.lang.reflect.Field queue_regulator = AppProcessor.class.getDeclaredField("queue_regulator");
        queue_regulator.setAccessible(true);
        // The regulator is set before the resources are released, so the first event after release
        // is offered to it.
        queue_regulator.set(null, tm.newQueueRegulator());
        Processor.releaseResources();
        Processor.deregisterResourceThread();
        return tm;
    }

    /** Stops the Transaction Manager's queue and the JVMs of the run, and gives pki_certmgr_config back its row. */
    public void stop() throws Exception
    {
        if (app != null)
        {
            // The queue is closed first, so the Transaction Manager takes no more events while the
            // JVMs go down.
            app.queue.close();
        }
        for (Process process : processes)
        {
            // All processes are killed first and waited for afterwards, so the row restore happens
            // while they exit.
            process.destroyForcibly();
        }
        if (previous_certmgr_config != null)
        {
            execute("DELETE FROM pki_certmgr_config");
            for (Object[] row : previous_certmgr_config)
            {
                execute("INSERT INTO pki_certmgr_config (host, service_port, command_port) VALUES (?, ?, ?)", row);
            }
        }
        for (Process process : processes)
        {
            process.waitFor(10, TimeUnit.SECONDS);
        }
        // The lock goes last, so the next run starts only after this one's JVMs and rows are
        // settled.
        lock.release();
        lock.channel().close();
    }

    /** The run's tm_trans rows (tran_nr above last_tran_nr) that the condition picks, in tran_nr order, by column name. */
    public List<Map<String, Object>> trans(String condition, Object... values) throws Exception
    {
        Object[] all = new Object[values.length + 1];
        // last_tran_nr binds the first placeholder; the caller's values follow for the
        // placeholders in the condition.
        all[0] = last_tran_nr;
        System.arraycopy(values, 0, all, 1, values.length);
        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            // The condition is bracketed, so an OR in it cannot escape the tran_nr bound.
            stmt = cn.prepareStatement("SELECT * FROM tm_trans WHERE tran_nr > ? AND (" + condition + ") ORDER BY tran_nr");
            for (int i = 0; i < all.length; i++)
            {
                stmt.setObject(i + 1, all[i]);
            }
            rs = stmt.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
            while (rs.next())
            {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (int i = 1; i <= meta.getColumnCount(); i++)
                {
                    // Labels are lower-cased, so callers can use names like "stand_in" whatever
                    // case the database answers in.
                    row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                result.add(row);
            }
            JdbcManager.commit(cn, stmt, rs);
            return result;
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    /** Waits (up to the seconds given) until the condition picks a row of the run's in tm_trans, and answers the rows. */
    public List<Map<String, Object>> waitForTrans(int seconds, String condition, Object... values) throws Exception
    {
        long deadline = System.currentTimeMillis() + 1000L * seconds;
        List<Map<String, Object>> rows;
        // The result is never empty: the loop fails on the assertion once the deadline passes.
        while ((rows = trans(condition, values)).isEmpty())
        {
            assertTrue("no row in tm_trans within " + seconds + " s: " + condition, System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
        return rows;
    }

    /** Waits (up to the seconds given) until the file holds the text. */
    public static void waitForText(File file, String text, int seconds) throws Exception
    {
        long deadline = System.currentTimeMillis() + 1000L * seconds;
        // The existence check comes first because the file appears only when the JVM starts
        // writing.
        while (!file.exists() || !text(file).contains(text))
        {
            assertTrue("not in " + file + " within " + seconds + " s: " + text, System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }

    public static String text(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** The rows that the query answers, as arrays of column values. */
    public static List<Object[]> rows(String sql, Object... values) throws Exception
    {
        return ToolRun.objects(sql, values);
    }

    public static void execute(String sql, Object... values) throws Exception
    {
        ToolRun.update(sql, values);
    }

    /** A class of the program (and its tests) run with its arguments in a JVM of its own, which ends with this one (ParentWatch). */
    private Process java(File log, String main_class, String... args) throws Exception
    {
        List<String> command = new ArrayList<String>();
        command.add("java");
        command.add("-cp");
        command.add(TestHome.classpath());
        command.add("-Dbelvidor.env.dir=" + home);
        // ParentWatch starts the class, so the child JVM ends with this one.
        command.add(ParentWatch.class.getName());
        command.add(main_class);
        command.addAll(List.of(args));
        // Standard error goes into the same log as standard output.
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
    }
}
