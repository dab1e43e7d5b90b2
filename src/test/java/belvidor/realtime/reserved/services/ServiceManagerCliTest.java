package belvidor.realtime.reserved.services;

import static belvidor.realtime.sdk.util.ToolRun.run;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.apps.servicemgr.ServiceManagerService;

/**
 * reserved.services.ServiceManager, the command line tool, with the Posix strategy against the
 * seeded task "ServiceDemo" and its services script in the test home: start runs the script and
 * reports the service started once its Application Started event is in support_event_log and it
 * answers VERSION_?; stop ends it; an unknown operation is refused with the usage.
 */
public class ServiceManagerCliTest
{
    private static final String TASK = "ServiceDemo";

    @Test
    public void startReportsTheServiceStartedAndStopEndsIt() throws Exception
    {
        TestHome.use(); // before the Service Manager's class reads the tasks
        File script = ServiceManagerService.installScript(TASK);
        try
        {
            // Expects exit code 0; the pid file next to the script marks the running service.
            String output = run(0, ServiceManager.class.getName(), TASK, "start", "-debug");
            assertTrue(output, output.contains("Support event '608' detected for " + TASK + "."));
            assertTrue(output, output.contains("Response: 0"));
            assertTrue(new File(script.getParentFile(), "servicedemo.pid").exists());
        }
        finally
        {
            // Stop runs even when an assertion fails, so the service is not left running for later
            // tests.
            run(0, ServiceManager.class.getName(), TASK, "stop");
        }
        // Stop must remove the pid file.
        assertFalse(new File(script.getParentFile(), "servicedemo.pid").exists());
    }

    @Test
    public void unknownOperationIsRefusedWithTheUsage() throws Exception
    {
        // Needed before the Service Manager's class reads the tasks, as in the test above.
        TestHome.use();
        String output = run(1, ServiceManager.class.getName(), TASK, "pause");
        assertTrue(output, output.startsWith("Usage: "));
    }
}
