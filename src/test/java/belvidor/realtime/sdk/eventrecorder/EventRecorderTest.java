package belvidor.realtime.sdk.eventrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.ScopeError;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * An event that an application records reaches the support event log (sf_supp_evt_log) and the
 * event log file through the scribes of the application's own scribe configuration: the
 * application is started as its users start it (App, in a child process), and its processor
 * records the event in initialize(), which AppProcessor.initializeApp calls once the scribe
 * configuration is active (the start then stops at the licence check that follows).
 */
public class EventRecorderTest
{
    private static final String APP_NAME = "Event Recorder Test";

    /** A processor that records, as a job does, an operational issue (a Scope Error). */
    public static class RecordingProcessor extends AppProcessor
    {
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
        String message = "recorded by EventRecorderTest " + System.nanoTime();

        Process start = new ProcessBuilder("java", "-cp", TestHome.classpath(), "-Dbelvidor.env.dir=" + home,
                "-Deventrecordertest.message=" + message, App.class.getName(), APP_NAME, "1", RecordingProcessor.class.getName())
                .redirectErrorStream(true).redirectOutput(new File(TestHome.dir(), "event-recorder-test.txt")).start();
        assertTrue("still running after 120 s", start.waitFor(120, TimeUnit.SECONDS));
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

        String event_log = new String(Files.readAllBytes(new File(home, "log/application.log").toPath()), StandardCharsets.UTF_8);
        assertTrue("the event is not in the event log file",
                event_log.contains(APP_NAME + " - " + ScopeError.SUPPORT_ID + ": Scope Error\nScope Error. " + message));
    }
}
