package belvidor.realtime.sdk.eventrecorder;

import static belvidor.realtime.sdk.util.ToolRun.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalNameContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeConnectedToTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeDisconnectedFromTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.ScopeError;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * An event that an application records reaches the support event log (sf_supp_evt_log) and the
 * event log file through the scribes of the application's own scribe configuration: the
 * application is started as its users start it (App, in a child process), and its processor
 * records the event in initialize(), which AppProcessor.initializeApp calls once the scribe
 * configuration is active (the start then stops at the licence check that follows). The support
 * strategies of interchanges (task type 2) and POS entities (task type 3) log an event for the
 * interchange or terminal it names, close it with the event that closes it, and close all.
 */
public class EventRecorderTest
{
    /**
     * The supported_entity of the logged row and the first words of the event log file line.
     */
    private static final String APP_NAME = "Event Recorder Test";

    /** A processor that records, as a job does, an operational issue (a Scope Error). */
    public static class RecordingProcessor extends AppProcessor
    {
        /**
         * The message comes from a system property because this runs in the child JVM, not in the
         * test's.
         */
        protected void initialize()
        {
            EventRecorder.recordEvent(new ScopeError(new AContext[] { new ApplicationContext(App.getName()) },
                    new String[] { System.getProperty("eventrecordertest.message") }));
        }

        protected int getAppState()
        {
            return App.State.OK;
        }

        protected void processCommand(String cmd, String[] parm, IEndpoint response_stream)
        {
        }
    }

    @Test
    public void recordedEventReachesTheSupportEventLogAndTheEventLogFile() throws Exception
    {
        File home = TestHome.use();
        // nanoTime makes the message unique, so the query matches only this run's row.
        String message = "recorded by EventRecorderTest " + System.nanoTime();

        // The child gets the same home through belvidor.env.dir, so it writes to the database and
        // log directory the test reads afterwards.
        Process start = new ProcessBuilder("java", "-cp", TestHome.classpath(), "-Dbelvidor.env.dir=" + home,
                "-Deventrecordertest.message=" + message, App.class.getName(), APP_NAME, "1", RecordingProcessor.class.getName())
                .redirectErrorStream(true).redirectOutput(new File(TestHome.dir(), "event-recorder-test.txt")).start();
        // waitFor with a timeout answers false while the child still runs.
        assertTrue("still running after 120 s", start.waitFor(120, TimeUnit.SECONDS));
        // Status 1 is the expected end: the licence check stops the start after initialize has
        // already recorded the event.
        assertEquals("the start goes on to the licence check", 1, start.exitValue());

        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = cn.prepareStatement("SELECT interface_name, event_id FROM sf_supp_evt_log WHERE supported_entity = ? AND param_1 = ?");
            stmt.setString(1, APP_NAME);
            stmt.setString(2, message);
            rs = stmt.executeQuery();
            assertTrue("the event is not in sf_supp_evt_log", rs.next());
            assertEquals("RealtimeSDK", rs.getString(1));
            assertEquals(ScopeError.SUPPORT_ID, rs.getInt(2));
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // The file line is "<app> - <support id>: Scope Error", followed on the next line by
        // "Scope Error. <message>".
        String event_log = new String(Files.readAllBytes(new File(home, "log/application.log").toPath()), StandardCharsets.UTF_8);
        assertTrue("the event is not in the event log file",
                event_log.contains(APP_NAME + " - " + ScopeError.SUPPORT_ID + ": Scope Error\nScope Error. " + message));
    }

    @Test
    public void contextAddedAgainIsFoundUnderItsSuperclassToo()
    {
        // A second InterchangeContext is added after the first. Asking by the superclass
        // EntityContext must then answer the later one.
        AEventRecord event = new ScopeError(new AContext[] { new InterchangeContext("first") }, new String[] { "x" });
        event.addContext(new InterchangeContext("second"));
        assertEquals("second", event.getContext(EntityContext.class).getName());
    }

    @Test
    public void interchangeAndTerminalEventsAreLoggedAndClosedForTheirEntity() throws Exception
    {
        TestHome.use();
        // A unique entity name per run, so the rows of earlier runs never match.
        String name = "ERT" + System.nanoTime();
        // Strategies and contexts pair by index: interchanges with InterchangeContext, POS
        // entities with TerminalNameContext.
        ASupportStrategy[] strategies = { new InterchangeSupportStrategy(), new PosEntitySupportStrategy() };
        AContext[] contexts = { new InterchangeContext(name + "_ICHG"), new TerminalNameContext(name + "_TERM") };
        for (int i = 0; i < strategies.length; i++)
        {
            String sql = "SELECT event_id, closed IS NULL FROM sf_supp_evt_log WHERE supported_entity = ? AND interface_name = 'RealtimeSDK' ORDER BY event_nr";
            String entity = contexts[i].getName();
            strategies[i].processEvent(new NodeDisconnectedFromTranmgr(new AContext[] { contexts[i] }));
            // Each row is (event_id, closed IS NULL). The disconnect logs event -2, still open.
            assertEquals(Arrays.asList(Arrays.asList("-2", "1")), rows(sql, entity));
            strategies[i].processEvent(new NodeConnectedToTranmgr(new AContext[] { contexts[i] }));
            // The connect closes the -2 event and logs -1, open.
            assertEquals(Arrays.asList(Arrays.asList("-2", "0"), Arrays.asList("-1", "1")), rows(sql, entity));
            strategies[i].closeEvents("RealtimeSDK", contexts[i]);
            // closeEvents closes what is still open and deletes no row.
            assertEquals(Arrays.asList(Arrays.asList("-2", "0"), Arrays.asList("-1", "0")), rows(sql, entity));
        }
    }
}
