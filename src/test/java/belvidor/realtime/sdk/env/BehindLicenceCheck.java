package belvidor.realtime.sdk.env;

import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Queue;

/**
 * An application of the tests whose processor runs behind the licence check: initialized with its
 * arguments as BelvidorApp initializes it, its queue the processor's, and the processor set up as
 * AppProcessor.initializeApp does after the licence line. start has the processor set itself up
 * on its own thread when it takes the application from its queue, so the processor is the test's
 * subclass, which hands its events here first:
 * <pre>
 * protected boolean processEvent(Object event)
 * {
 *     return BehindLicenceCheck.setUp(this, event) || super.processEvent(event);
 * }
 * </pre>
 */
public class BehindLicenceCheck extends BelvidorApp
{
    private Queue queue;
    /**
     * Counted down once when set-up ends, on success or failure, so start never waits out the
     * timeout on a failure.
     */
    private final CountDownLatch set_up = new CountDownLatch(1);
    /**
     * Written on the processor's thread before countDown and read after await, which makes the
     * write visible to start.
     */
    private Throwable failure;

    /** The application initialized with its arguments: name, number of processors, processor class and the processor's. */
    public BehindLicenceCheck(String... args) throws Exception
    {
        initialize(args);
    }

    public Queue getQueue()
    {
        return queue;
    }

    /** Takes the processor's queue as the application's. */
    public void take(AppProcessor processor)
    {
        // The application and the processor share this queue, so what start appends reaches the
        // processor.
        queue = processor.getNewProcessorQueue();
        processor.putQueue(queue);
    }

    /**
     * Starts the processor on the application's queue and waits until it has set itself up.
     *
     * @throws AssertionError if it is not set up within the seconds given, or its set-up failed.
     */
    public void start(AppProcessor processor, long seconds) throws Exception
    {
        take(processor);
        // Runs with the queue taken, before the processor's thread exists.
        starting();
        processor.start();
        // The first event the processor takes is this application, which setUp recognises.
        queue.append(this);
        if (!set_up.await(seconds, TimeUnit.SECONDS))
        {
            throw new AssertionError("not set up within " + seconds + " s");
        }
        // The latch only says that set-up ended; failure tells whether it worked.
        if (failure != null)
        {
            throw new AssertionError("set-up failed", failure);
        }
    }

    /**
     * Sets the processor up, on its own thread, if the event is the application that start put on
     * its queue.
     *
     * @return whether the event was the application's.
     */
    public static boolean setUp(AppProcessor processor, Object event)
    {
        // Any other event goes on to the processor's own processEvent.
        if (!(event instanceof BehindLicenceCheck))
        {
            return false;
        }
        BehindLicenceCheck app = (BehindLicenceCheck)event;
        try
        {
            app.setUp(processor);
        }
        catch (Throwable e)
        {
            app.failure = e;
        }
        // Counted down only after failure is set, so start reads it.
        app.set_up.countDown();
        return true;
    }

    /** Sets the processor up on this thread: its configuration registered, loaded and activated, then the processor initialized. */
    public void setUp(AppProcessor processor) throws Exception
    {
        ConfigManager config_manager = new ConfigManager();
        // The properties come first, then what register adds, then the processor's configurations.
        config_manager.getConfig(PropertiesManager.getInstance());
        register(config_manager);
        processor.registerConfigurations(config_manager);
        processor.loadConfiguration();
        // Replacing the config set returns an event for each part that could not be activated; an
        // empty bag means all were.
        EventRecordBag events = config_manager.getNewConfigSet(null, null, null).replaceConfigSet(null);
        if (!events.isEmpty())
        {
            StringBuilder described = new StringBuilder("configuration not activated:");
            for (Enumeration<AEventRecord> e = events.enumerateEventRecords(); e.hasMoreElements();)
            {
                described.append('\n').append(e.nextElement().describe());
            }
            throw new AssertionError(described.toString());
        }
        // The processor is initialized only with its configuration activated.
        processor.initialize();
    }

    /** Registers what the application has after the properties, before the processor's configurations; nothing here. */
    protected void register(ConfigManager config_manager) throws Exception
    {
    }

    /** Runs with the queue taken, before the processor's thread starts; nothing here. */
    protected void starting() throws Exception
    {
    }
}
