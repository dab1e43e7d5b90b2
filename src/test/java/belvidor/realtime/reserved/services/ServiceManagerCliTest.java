package belvidor.realtime.reserved.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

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
            String output = serviceManager(0, TASK, "start", "-debug");
            assertTrue(output, output.contains("Support event '608' detected for " + TASK + "."));
            assertTrue(output, output.contains("Response: 0"));
            assertTrue(new File(script.getParentFile(), "servicedemo.pid").exists());
        }
        finally
        {
            serviceManager(0, TASK, "stop");
        }
        assertFalse(new File(script.getParentFile(), "servicedemo.pid").exists());
    }

    @Test
    public void unknownOperationIsRefusedWithTheUsage() throws Exception
    {
        TestHome.use();
        String output = serviceManager(1, TASK, "pause");
        assertTrue(output, output.startsWith("Usage: "));
    }

    /** Runs the tool and answers its output, checking its exit status. */
    private static String serviceManager(int exit_status, String... args) throws Exception
    {
        File output = new File(TestHome.dir(), "service-manager-cli.txt");
        String[] command = new String[5 + args.length];
        command[0] = "java";
        command[1] = "-cp";
        command[2] = TestHome.classpath();
        command[3] = "-Dbelvidor.env.dir=" + System.getProperty("belvidor.env.dir");
        command[4] = ServiceManager.class.getName();
        System.arraycopy(args, 0, command, 5, args.length);
        Process tool = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
        assertTrue("still running after 120 s", tool.waitFor(120, TimeUnit.SECONDS));
        String text = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        assertEquals(text, exit_status, tool.exitValue());
        return text;
    }
}
