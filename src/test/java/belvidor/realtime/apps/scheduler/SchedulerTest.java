package belvidor.realtime.apps.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.BehindLicenceCheck;
import belvidor.realtime.sdk.env.Command;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CommandUtil;

/**
 * The Scheduler against the stand-in database, behind the licence check: its engine (Quartz on the
 * qrtz_ tables of src/main/sql/40_scheduler.sql) is started as the processor starts it, and XML
 * commands reach it through its command port (the XMLCommand that SchedulerApp makes, on the port
 * seeded for the "Scheduler" task) sent with CommandUtil.
 */
public class SchedulerTest
{
    private static final String APP_NAME = "Scheduler";
    /**
     * The port seeded for the Scheduler task; send reaches it through CommandUtil by the
     * application's name.
     */
    private static final int COMMAND_PORT = 47301;

    private static BehindLicenceCheck app;
    private static Command command;
    private static SchedulerSetUp processor;

    /** The Scheduler processor, set up behind the licence check on its own thread. */
    private static class SchedulerSetUp extends Scheduler
    {
        protected boolean processEvent(Object event)
        {
            return BehindLicenceCheck.setUp(this, event) || super.processEvent(event);
        }
    }

    @BeforeClass
    public static void startScheduler() throws Exception
    {
        TestHome.use();
        app = new BehindLicenceCheck(APP_NAME, "1", Scheduler.class.getName());
        SchedulerSetUp set_up = new SchedulerSetUp();
        app.start(set_up, 20);
        // Assigned only after start returns, so stopScheduler closes only a processor that
        // started.
        processor = set_up;
        // the command port as SchedulerApp opens it: XML commands, secure (PROCESS_<id>), not audited
        command = new SchedulerApp().createCommand("127.0.0.1", COMMAND_PORT, app.getQueue(), 3, true, false);
        command.start();
        // Tests send only once the port accepts connections.
        waitUntilListening();
    }

    @AfterClass
    public static void stopScheduler()
    {
        // Each null check covers a startScheduler that failed part way.
        if (command != null)
        {
            command.close();
        }
        if (processor != null)
        {
            // as the application closes its processor: the engine shuts down
            processor.close();
        }
        if (app != null && app.getQueue() != null)
        {
            app.getQueue().close();
        }
    }

    @Test
    public void jobAddedByXmlCommandRunsItsOsCommandOnTimeAndItsRunIsRecorded() throws Exception
    {
        // The current time as an id keeps the job name and touched file unique per run.
        long id = System.currentTimeMillis();
        String job_name = "/scheduler-test/" + id;
        File touched = new File(TestHome.dir(), "scheduler-test-" + id + ".touched");
        // Four seconds ahead, so the add is handled before the job is due. Due at 10:00:04.700
        // means ran no earlier than 10:00:04.000, since the schedule drops the fraction.
        long due = System.currentTimeMillis() + 4000;
        // Local time, to the second, as the fixed schedule takes it.
        String run_at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(due));

        String response = send("<add><scheduled_job>"
                + "<name>" + job_name + "</name><display_name>Scheduler test job</display_name>"
                + "<enabled>true</enabled><monitored>true</monitored>"
                + "<schedules><schedule><name>once</name><enabled>true</enabled>"
                + "<fixed><date_time>" + run_at + "</date_time></fixed></schedule></schedules>"
                + "<steps><step><name>touch</name><on_failure>ABORT</on_failure>"
                + "<os_command><command_string>touch " + touched.getPath() + "</command_string></os_command>"
                + "</step></steps></scheduled_job></add>");
        try
        {
            assertTrue(response, response.contains("<response_code>00</response_code>"));

            long deadline = System.currentTimeMillis() + 30000;
            Integer last_run_result;
            // lastRunResult stays null until the run's end is recorded.
            while ((last_run_result = lastRunResult(job_name)) == null)
            {
                assertTrue("job run not recorded within 30 s", System.currentTimeMillis() < deadline);
                Thread.sleep(200);
            }
            assertTrue("the OS command did not run: " + touched, touched.exists());
            // on time: not before it was due (to the second of the schedule), and soon after
            assertTrue("ran before it was due", touched.lastModified() >= due / 1000 * 1000);
            assertTrue("ran late", touched.lastModified() < due + 10000);
            // A result of 0 is a successful run.
            assertEquals("run recorded as failed", Integer.valueOf(0), last_run_result);
        }
        finally
        {
            // Deleted in finally, so a failed test leaves no job behind to fire later.
            send("<delete><job_name>" + job_name + "</job_name></delete>");
            touched.delete();
        }
    }

    @Test
    public void osCommandThatReadsItsInputToTheEndFinishes() throws Exception
    {
        String job_name = "/scheduler-test/cat-" + System.currentTimeMillis();
        String run_at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 3000));

        // cat reads its standard input until end of input; the step gives it none
        String response = send("<add><scheduled_job>"
                + "<name>" + job_name + "</name><display_name>Scheduler test job</display_name>"
                + "<enabled>true</enabled><monitored>true</monitored>"
                + "<schedules><schedule><name>once</name><enabled>true</enabled>"
                + "<fixed><date_time>" + run_at + "</date_time></fixed></schedule></schedules>"
                + "<steps><step><name>cat</name><on_failure>ABORT</on_failure>"
                + "<os_command><command_string>cat</command_string></os_command>"
                + "</step></steps></scheduled_job></add>");
        try
        {
            assertTrue(response, response.contains("<response_code>00</response_code>"));
            long deadline = System.currentTimeMillis() + 30000;
            Integer last_run_result;
            while ((last_run_result = lastRunResult(job_name)) == null)
            {
                assertTrue("job run not recorded within 30 s", System.currentTimeMillis() < deadline);
                Thread.sleep(200);
            }
            // If the step left cat's input open, the run would never end and the 30 s wait would
            // fail.
            assertEquals("run recorded as failed", Integer.valueOf(0), last_run_result);
        }
        finally
        {
            send("<delete><job_name>" + job_name + "</job_name></delete>");
        }
    }

    @Test
    public void malformedXmlCommandIsRefused() throws Exception
    {
        // a schedule without its name, which ScheduledJobSchema.xsd requires
        String response = send("<add><scheduled_job>"
                + "<name>/scheduler-test/malformed</name><display_name>Malformed</display_name>"
                + "<enabled>true</enabled><monitored>true</monitored>"
                + "<schedules><schedule><fixed><date_time>2030-01-01T00:00:00</date_time></fixed></schedule></schedules>"
                + "<steps><step><name>touch</name><os_command><command_string>true</command_string></os_command></step></steps>"
                + "</scheduled_job></add>");

        // 04 is a refusal, while an accepted add answers 00.
        assertTrue(response, response.contains("<response_code>04</response_code>"));
        // A refused add leaves no row for the job.
        assertEquals(0, jobCount("/scheduler-test/malformed"));
    }

    @Test
    public void hourlyScheduleFiresOnlyWithinItsWindow() throws Exception
    {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 30);
        start.set(Calendar.SECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 17);
        // Fires at minute 30 of every hour from 9 to 16. The end hour 17 is not in the list.
        assertEquals("0 30 9,10,11,12,13,14,15,16", new FrequencyTimeHourDefn(1, start, end).getCronExpression());

        // a window over midnight
        start.set(Calendar.HOUR_OF_DAY, 22);
        end.set(Calendar.HOUR_OF_DAY, 2);
        // The hours wrap past midnight: 22, 23, 0, 1, and the end hour 2 is left out.
        assertEquals("0 30 22,23,0,1", new FrequencyTimeHourDefn(1, start, end).getCronExpression());
    }

    private static String send(String command_xml) throws Exception
    {
        String response = new CommandUtil().sendCommand(APP_NAME,
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><scheduler_command><id>1</id><version>v5.0.00</version>"
                        + command_xml + "</scheduler_command>", 20000);
        assertNotNull("no response", response);
        return response;
    }

    /** The result of the job's last run, once its end is recorded. */
    private static Integer lastRunResult(String job_name) throws Exception
    {
        Object result = query("SELECT last_run_result FROM scheduled_jobs WHERE job_name = ? AND last_run_end IS NOT NULL", job_name);
        return (result == null) ? null : ((Number) result).intValue();
    }

    private static int jobCount(String job_name) throws Exception
    {
        return ((Number) query("SELECT COUNT(*) FROM scheduled_jobs WHERE job_name = ?", job_name)).intValue();
    }

    private static Object query(String sql, String job_name) throws Exception
    {
        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, job_name);
            rs = stmt.executeQuery();
            // An empty result gives null. The commit ends the read before the connection is
            // cleaned up.
            Object value = rs.next() ? rs.getObject(1) : null;
            JdbcManager.commit(cn, stmt, rs);
            return value;
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    private static void waitUntilListening() throws Exception
    {
        for (int i = 0; ; i++)
        {
            try (Socket probe = new Socket("127.0.0.1", COMMAND_PORT))
            {
                return;
            }
            catch (java.io.IOException e)
            {
                // 101 tries 50 ms apart, about 5 s in all, before the last failure is thrown.
                if (i == 100)
                {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }
}
