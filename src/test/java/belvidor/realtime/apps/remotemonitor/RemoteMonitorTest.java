package belvidor.realtime.apps.remotemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.BehindLicenceCheck;
import belvidor.realtime.sdk.env.PortPropertyValidator;
import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.events.UnableToValidateLicense;
import belvidor.realtime.sdk.eventrecorder.remotetrace.RemoteTracePublisher;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.DateTime;

/**
 * The Remote Monitor against the stand-in database: its start stops at the licence check, and behind
 * the check its server writes the trace events that an application's RemoteTracePublisher sends it
 * to its trace file.
 */
public class RemoteMonitorTest
{
    private static final String APP_NAME = "Remote Monitor";

    /** The Remote Monitor processor, set up behind the licence check on its own thread. */
    private static class RemoteMonitorSetUp extends RemoteMonitor
    {
        protected boolean processEvent(Object event)
        {
            return BehindLicenceCheck.setUp(this, event) || super.processEvent(event);
        }
    }

    @Test
    public void startStopsAtTheLicenceCheckAndExitsWithOne() throws Exception
    {
        File home = TestHome.use();
        // Taken before the start, so only events recorded from this run on are matched.
        long last_event_nr = lastEventNr();

        // Run in its own JVM because the refused licence ends that process with exit status 1.
        Process start = new ProcessBuilder("java", "-cp", TestHome.classpath(), "-Dbelvidor.env.dir=" + home,
                App.class.getName(), APP_NAME, "1", RemoteMonitor.class.getName())
                .redirectErrorStream(true).redirectOutput(new File(TestHome.dir(), "remote-monitor-start.txt")).start();
        assertTrue("still running after 120 s", start.waitFor(120, TimeUnit.SECONDS));
        assertEquals(1, start.exitValue());

        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            // Only events after the mark, for this application and the Unable To Validate License
            // id. The first matching row is enough.
            stmt = cn.prepareStatement("SELECT param_1 FROM sf_supp_evt_log WHERE event_nr > ? AND supported_entity = ? AND event_id = ?");
            stmt.setLong(1, last_event_nr);
            stmt.setString(2, APP_NAME);
            stmt.setInt(3, UnableToValidateLicense.SUPPORT_ID);
            rs = stmt.executeQuery();
            assertTrue("no Unable To Validate License event recorded", rs.next());
            assertTrue(rs.getString(1), rs.getString(1).contains("license"));
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    @Test
    public void serverWritesAPublishedTraceEventToItsTraceFile() throws Exception
    {
        File home = TestHome.use();
        BehindLicenceCheck app = new BehindLicenceCheck(APP_NAME, "1", RemoteMonitor.class.getName())
        {
            // Registers the host and port properties the publisher reads, then loads the
            // publisher's configuration.
            protected void register(ConfigManager config_manager) throws Exception
            {
                PropertiesManager.getInstance().registerResyncableProperty("belvidor.env.remote_tracing.host",
                        SystemProperties.DEFAULT_REMOTE_TRACE_APP_HOST_ADDR, null, null);
                PropertiesManager.getInstance().registerResyncableProperty("belvidor.env.remote_tracing.port",
                        SystemProperties.DEFAULT_REMOTE_TRACE_APP_PORT, new PortPropertyValidator(), null);
                config_manager.getConfig(RemoteTracePublisher.getInstance().getConfigManager());
            }
        };
        // the server on a free port rather than the seeded one, which a running Remote Monitor holds
        try (ServerSocket free = new ServerSocket(0))
        {
            // Set before the start, so the server and the publisher read this port.
            System.setProperty("belvidor.env.remote_tracing.port", Integer.toString(free.getLocalPort()));
        }
        app.start(new RemoteMonitorSetUp(), 20);
        RemoteTracePublisher publisher = RemoteTracePublisher.getInstance();

        // nanoTime makes the message unique, so a trace file from an earlier run cannot match it.
        String message = "Trace event from RemoteMonitorTest " + System.nanoTime();
        publisher.enqueueStartEvent("remote_monitor_test", new DateTime());
        publisher.enqueueInfoEvent("remote_monitor_test", message);

        Path trace_dir = new File(SystemProperties.getTraceFileDirectory()).toPath();
        // The trace directory must lie in the test home, so only files written there are searched.
        assertTrue(trace_dir.startsWith(home.toPath()));
        long deadline = System.currentTimeMillis() + 20000;
        while (!traceFilesContain(trace_dir, message))
        {
            assertTrue("not in a trace file under " + trace_dir + ": " + message, System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        publisher.enqueueStopEvent("remote_monitor_test", new DateTime());
        app.getQueue().close();
    }

    private static boolean traceFilesContain(Path dir, String text) throws Exception
    {
        // No directory yet means the server has written nothing, and the wait goes on.
        if (!Files.isDirectory(dir))
        {
            return false;
        }
        try (Stream<Path> files = Files.walk(dir))
        {
            return files.filter(Files::isRegularFile).anyMatch(file -> {
                try
                {
                    // ISO-8859-1 decodes any byte. A file that cannot be read counts as not
                    // containing the text, and the wait goes on.
                    return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(text);
                }
                catch (java.io.IOException e)
                {
                    return false;
                }
            });
        }
    }

    private static long lastEventNr() throws Exception
    {
        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            // COALESCE gives 0 on an empty log, so every event recorded later counts.
            stmt = cn.prepareStatement("SELECT COALESCE(MAX(event_nr), 0) FROM sf_supp_evt_log");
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
