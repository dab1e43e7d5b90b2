package belvidor.realtime.apps.servicemgr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.BelvidorApp;
import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.eventrecorder.ApplicationSupportStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.ApplicationStarted;
import belvidor.realtime.sdk.eventrecorder.scribes.SupportFrameworkScribe;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Queue;

/**
 * A service for the services scripts of the tests: the application named by its argument runs
 * from App as the Service Manager processor, set up as AppProcessor.initializeApp does past the
 * licence check: its command port open (BelvidorApp's start), its events recorded in the support
 * framework's log, and its Application Started event (608) recorded once it is initialized. It
 * runs until it is killed. Run with -Dbelvidor.env.dir=&lt;the test home&gt;:
 * java belvidor.realtime.apps.servicemgr.ServiceManagerService &lt;task name&gt;
 */
public class ServiceManagerService extends ServiceManager
{
    private final CountDownLatch set_up = new CountDownLatch(1);
    private Throwable failure;

    /** The application as BelvidorApp starts it, whose queue is the service's. */
    private static class ServiceDemoApp extends BelvidorApp
    {
        private Queue queue;

        public Queue getQueue()
        {
            return queue;
        }

        void startCommandPort() throws Exception
        {
            processStart();
        }
    }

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
                throw new IllegalStateException("configuration not activated");
            }
            initialize();
            EventRecorder.recordEvent(new ApplicationStarted(new String[] { App.getName() }));
        }
        catch (Throwable e)
        {
            failure = e;
        }
        set_up.countDown();
        return true;
    }

    public static void main(String[] args) throws Exception
    {
        EventRecorder.register(new SupportFrameworkScribe(new ApplicationSupportStrategy()));
        ServiceDemoApp app = new ServiceDemoApp();
        app.initialize(new String[] { args[0], "1", ServiceManager.class.getName() });
        ServiceManagerService processor = new ServiceManagerService();
        app.queue = processor.getNewProcessorQueue();
        processor.putQueue(app.queue);
        app.startCommandPort();
        processor.start();
        app.queue.append(processor);
        processor.set_up.await();
        if (processor.failure != null)
        {
            processor.failure.printStackTrace();
            System.exit(1);
        }
        System.out.println(args[0] + " started");
    }

    /**
     * Lays out the services script of the task in the services directory of the test home
     * (<home>/services/<task in lower case>): START runs the task as this service in the
     * background and keeps its process id in <script>.pid, STOP ends that process and removes the
     * file, STATUS tells whether it is running.
     */
    public static File installScript(String task_name) throws Exception
    {
        File home = TestHome.use();
        String script_name = task_name.toLowerCase();
        File services = new File(home, "services");
        services.mkdirs();
        File script = new File(services, script_name);
        String java = "java -cp '" + TestHome.classpath() + "' -Dbelvidor.env.dir='" + home + "' "
                + ServiceManagerService.class.getName() + " '" + task_name + "'";
        String text = "#!/bin/bash\n"
                + "# Services script of " + task_name + " for the tests (ServiceManagerService.installScript).\n"
                + "dir=$(cd \"$(dirname \"$0\")\" && pwd)\n"
                + "pid_file=\"$dir/" + script_name + ".pid\"\n"
                + "case \"$1\" in\n"
                + "  START)\n"
                + "    " + java + " </dev/null >\"$dir/" + script_name + ".log\" 2>&1 &\n"
                + "    echo $! >\"$pid_file\"\n"
                + "    echo \"" + script_name + " started.\" ;;\n"
                + "  STOP)\n"
                + "    if [ -f \"$pid_file\" ]; then\n"
                + "      pid=$(cat \"$pid_file\")\n"
                + "      kill \"$pid\" 2>/dev/null\n"
                + "      for i in $(seq 50); do kill -0 \"$pid\" 2>/dev/null || break; sleep 0.2; done\n"
                + "      kill -9 \"$pid\" 2>/dev/null\n"
                + "      rm -f \"$pid_file\"\n"
                + "    fi\n"
                + "    echo \"" + script_name + " stopped.\" ;;\n"
                + "  STATUS)\n"
                + "    if [ -f \"$pid_file\" ] && kill -0 \"$(cat \"$pid_file\")\" 2>/dev/null; then\n"
                + "      echo \"" + script_name + " is running.\"\n"
                + "    else\n"
                + "      echo \"" + script_name + " is stopped.\"\n"
                + "    fi ;;\n"
                + "esac\n";
        Files.write(script.toPath(), text.getBytes(StandardCharsets.UTF_8));
        script.setExecutable(true);
        return script;
    }
}
