package belvidor.realtime.apps.servicemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.BelvidorApp;
import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Queue;

/**
 * The Service Manager, set up behind the licence check, against the seeded task "ServiceDemo" and
 * its services script in the test home (ServiceManagerService.installScript): the task's MBean
 * starts the service, which runs from App, reads its version through CommandUtil, and stops it.
 */
public class ServiceManagerTest
{
    private static final String APP_NAME = "Service Manager";
    private static final String TASK = "ServiceDemo";

    /** The Service Manager application as BelvidorApp sets it up, whose queue is the test's. */
    private static class ServiceManagerApp extends BelvidorApp
    {
        private Queue queue;

        public Queue getQueue()
        {
            return queue;
        }
    }

    /**
     * The Service Manager processor, which sets itself up as AppProcessor.initializeApp does, past
     * the licence check, on its own thread when it takes itself from its queue.
     */
    private static class ServiceManagerSetUp extends ServiceManager
    {
        private final CountDownLatch set_up = new CountDownLatch(1);
        private Throwable failure;

        protected boolean processEvent(Object event)
        {
            if (event != this)
            {
                return super.processEvent(event);
            }
            try
            {
                ConfigManager config_manager = new ConfigManager();
                config_manager.getConfig(PropertiesManager.getInstance());
                registerConfigurations(config_manager);
                ConfigManager.ConfigSet config = config_manager.getNewConfigSet(null, null, null);
                if (!config.replaceConfigSet(null).isEmpty())
                {
                    throw new AssertionError("configuration not activated");
                }
                initialize();
            }
            catch (Throwable e)
            {
                failure = e;
            }
            set_up.countDown();
            return true;
        }
    }

    @Test
    public void mbeanStartsAndStopsAServiceRunningFromApp() throws Exception
    {
        TestHome.use(); // before the Service Manager's class reads the tasks
        ServiceManagerService.installScript(TASK);
        ServiceManagerApp app = new ServiceManagerApp();
        app.initialize(new String[] { APP_NAME, "1", ServiceManager.class.getName() });
        ServiceManagerSetUp processor = new ServiceManagerSetUp();
        app.queue = processor.getNewProcessorQueue();
        processor.putQueue(app.queue);
        processor.start();
        app.queue.append(processor);
        assertTrue("not set up within 20 s", processor.set_up.await(20, TimeUnit.SECONDS));
        if (processor.failure != null)
        {
            throw new AssertionError("set-up failed", processor.failure);
        }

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
            app.queue.close();
        }
        assertEquals("STOPPED", server.getAttribute(service, "State"));
    }
}
