package belvidor.realtime.apps.servicemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.BehindLicenceCheck;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.ToolRun;

/**
 * The Service Manager, set up behind the licence check, against the seeded task "ServiceDemo" and
 * its services script in the test home (ServiceManagerService.installScript): the task's MBean
 * starts the service, which runs from App, reads its version through CommandUtil, and stops it;
 * its timer marks down the tasks that stopped reporting.
 */
public class ServiceManagerTest
{
    private static final String APP_NAME = "Service Manager";
    private static final String TASK = "ServiceDemo";

    private static BehindLicenceCheck app;

    /** The Service Manager processor, set up behind the licence check on its own thread. */
    private static class ServiceManagerSetUp extends ServiceManager
    {
        protected boolean processEvent(Object event)
        {
            return BehindLicenceCheck.setUp(this, event) || super.processEvent(event);
        }
    }

    @BeforeClass
    public static void startServiceManager() throws Exception
    {
        TestHome.use(); // before the Service Manager's class reads the tasks
        ServiceManagerService.installScript(TASK);
        app = new BehindLicenceCheck(APP_NAME, "1", ServiceManager.class.getName());
        app.start(new ServiceManagerSetUp(), 20);
    }

    @AfterClass
    public static void stopServiceManager()
    {
        if (app != null && app.getQueue() != null)
        {
            app.getQueue().close();
        }
    }

    @Test
    public void mbeanStartsAndStopsAServiceRunningFromApp() throws Exception
    {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        Hashtable<String, String> properties = new Hashtable<String, String>();
        properties.put("name", TASK);
        properties.put("type", "Process");
        properties.put("subtype", "Process");
        ObjectName service = new ObjectName(server.getDefaultDomain(), properties);
        assertTrue("no MBean for " + TASK, server.isRegistered(service));
        try
        {
            assertEquals("STOPPED", server.getAttribute(service, "State"));
            server.invoke(service, "start", null, null);
            assertEquals("RUNNING", server.getAttribute(service, "State"));
            String version = (String) server.getAttribute(service, "Version");
            assertTrue("version: " + version, version != null && version.startsWith("0"));
            assertEquals("127.0.0.1", server.getAttribute(service, "Host"));
            assertEquals("47420", server.getAttribute(service, "CommandPort"));
        }
        finally
        {
            server.invoke(service, "stop", null, null);
        }
        assertEquals("STOPPED", server.getAttribute(service, "State"));
    }

    @Test
    public void timerMarksDownATaskThatStoppedReportingAndNotALiveOne() throws Exception
    {
        String stopped = "Set Down Stopped", live = "Set Down Live";
        String insert = "INSERT INTO tasks (task_name, task_type, state, last_update) VALUES (?, 4, 4, NOW(3) - INTERVAL ? SECOND)";
        ToolRun.update(insert, stopped, 300);
        ToolRun.update(insert, live, 0);
        try
        {
            new Timer(app.getQueue(), 0, "RefreshTasksTable"); // the timer's expiry, now rather than in 30 s
            String sql = "SELECT state, downtime_in_secs, last_checked FROM tasks WHERE task_name = ?";
            long deadline = System.currentTimeMillis() + 10000;
            List<String> row;
            while ((row = ToolRun.row(sql, stopped)).get(2) == null && System.currentTimeMillis() < deadline)
            {
                Thread.sleep(200);
            }
            assertEquals("1", row.get(0));
            assertTrue("downtime " + row.get(1), Integer.parseInt(row.get(1)) >= 300);
            assertNotNull(row.get(2));
            row = ToolRun.row(sql, live);
            assertEquals("4", row.get(0));
            assertEquals("0", row.get(1));
            assertNotNull(row.get(2));
        }
        finally
        {
            ToolRun.update("DELETE FROM tasks WHERE task_name IN (?, ?)", stopped, live);
        }
    }
}
