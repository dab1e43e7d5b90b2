package belvidor.realtime.apps.servicemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.BehindLicenceCheck;

/**
 * The Service Manager, set up behind the licence check, against the seeded task "ServiceDemo" and
 * its services script in the test home (ServiceManagerService.installScript): the task's MBean
 * starts the service, which runs from App, reads its version through CommandUtil, and stops it.
 */
public class ServiceManagerTest
{
    private static final String APP_NAME = "Service Manager";
    private static final String TASK = "ServiceDemo";

    /** The Service Manager processor, set up behind the licence check on its own thread. */
    private static class ServiceManagerSetUp extends ServiceManager
    {
        protected boolean processEvent(Object event)
        {
            return BehindLicenceCheck.setUp(this, event) || super.processEvent(event);
        }
    }

    @Test
    public void mbeanStartsAndStopsAServiceRunningFromApp() throws Exception
    {
        TestHome.use(); // before the Service Manager's class reads the tasks
        ServiceManagerService.installScript(TASK);
        BehindLicenceCheck app = new BehindLicenceCheck(APP_NAME, "1", ServiceManager.class.getName());
        app.start(new ServiceManagerSetUp(), 20);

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
            app.getQueue().close();
        }
        assertEquals("STOPPED", server.getAttribute(service, "State"));
    }
}
