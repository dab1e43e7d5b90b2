package belvidor.realtime.apps.tranmgr;

import java.util.concurrent.CountDownLatch;

import belvidor.realtime.apps.certmgr.CertificateManager;
import belvidor.realtime.sdk.env.BelvidorApp;
import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Queue;

/**
 * The Certificate Manager that the Transaction Manager's test gets its data encryption keys from,
 * in a JVM of its own: the processor set up as AppProcessor.initializeApp does after the licence
 * check, serving the key store named by its argument at the address of pki_certmgr_config. It
 * prints "Certificate Manager started" once it serves, and runs until it is killed. Run with
 * -Dbelvidor.env.dir=&lt;the test home&gt;:
 * java belvidor.realtime.apps.tranmgr.CertificateManagerProcess &lt;key store&gt;
 */
public class CertificateManagerProcess extends CertificateManager
{
    private final CountDownLatch set_up = new CountDownLatch(1);
    private Throwable failure;

    /** The application as BelvidorApp sets it up, whose queue is the processor's. */
    private static class CertificateManagerApp extends BelvidorApp
    {
        private Queue queue;

        public Queue getQueue()
        {
            return queue;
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
        CertificateManagerApp app = new CertificateManagerApp();
        app.initialize(new String[] { "Certificate Manager", "1", CertificateManager.class.getName(), args[0] });
        CertificateManagerProcess processor = new CertificateManagerProcess();
        app.queue = processor.getNewProcessorQueue();
        processor.putQueue(app.queue);
        processor.start();
        app.queue.append(processor);
        processor.set_up.await();
        if (processor.failure != null)
        {
            processor.failure.printStackTrace();
            System.exit(1);
        }
        System.out.println("Certificate Manager started");
    }
}
