package belvidor.realtime.sdk.ipc;

import java.util.Hashtable;
import java.util.Properties;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.IpcNetworkCommunicationsError;
import belvidor.realtime.sdk.eventrecorder.events.IpcNetworkCommunicationsLockTimeoutDetected;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.SnapshotEnumerator;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
    Basic Filter.  Will allow you to connect to one end of an existing endpoint connection.
*/
public class EndpointFilter implements IEndpointFilter
{
    //===========================================================================================================
    private static CommsLockMonitor comms_lock_monitor = new CommsLockMonitor();
    //===========================================================================================================
    protected Object mutex = null;
    //===========================================================================================================
    private InitMutex init_mutex = null;

    //===========================================================================================================
    protected Sap sap = null;
    //===========================================================================================================
    protected IEndpoint endpoint = null;
    //===========================================================================================================
    protected IEndpointFilterSend send_filter = null;
    protected IEndpointFilterReceive receive_filter = null;
    //===========================================================================================================

    private Properties filter_properties = null;
    /**
     * Set in init to the runtime class name plus a dot, so each subclass looks up its own prefixed
     * properties first.
     */
    private String filter_property_prefix;

    //===========================================================================================================
    public static class InitMutex
    {
        /**
         * Read once per InitMutex, in milliseconds, through SystemProperties.getAsInt.
         */
        private static String ACQUISITION_STALE_TIMEOUT_PROPERTY = "belvidor.ipc.endpoint_mutex_timeout";
        private static int ACQUISITION_STALE_TIMEOUT_DEFAULT = 6000; // 6 seconds
        /**
         * Interval between re-checks of the stale timeout while another thread holds the lock.
         */
        private static long ACQUISITION_POLLING_TIME = 100; // 100 milliseconds

        private long acquisition_stale_timeout;
        private Sap sap;
        private FilterEndpoint filter_endpoint;
        private Properties filter_properties;

        private Object internal_lock = new Object();
        private Thread acquirer = null;
        /**
         * Thread that held the lock when it was declared stale. checkStaleThread records one error
         * event for it, then clears it.
         */
        private Thread stale_acquirer = null;
        private long stale_millis_since_last_acquisition = 0;
        /**
         * Reentrancy count for acquirer. Zero means the lock is free.
         */
        private int acquired = 0;
        /**
         * Long.MAX_VALUE while free. It is only read while acquired > 0, and setupAcquirer has
         * always set it by then.
         */
        private long acquired_time_in_nanos =  Long.MAX_VALUE;
        /**
         * A long acquisition is never treated as stale, however long it is held.
         */
        private boolean current_acquisition_is_long = false;
        /**
         * Nothing here sets this back to false. After a stale cleanup, any thread other than the
         * current holder gets false from acquire.
         */
        private boolean is_stale = false;

        protected InitMutex (Sap sap, FilterEndpoint filter_endpoint, Properties filter_properties)
        {
            this.sap = sap;
            this.filter_endpoint = filter_endpoint;
            this.filter_properties = filter_properties;
            acquisition_stale_timeout = SystemProperties.getAsInt (
                    ACQUISITION_STALE_TIMEOUT_PROPERTY, ACQUISITION_STALE_TIMEOUT_DEFAULT);
        }

        boolean acquire ()
        {
            return acquire (true, false);
        }

        boolean acquire (boolean should_cleanup)
        {
            return acquire (should_cleanup, false);
        }

        /**
         * Reentrant lock with a stale-holder timeout. Returns true only when the caller now holds
         * the lock. A false return means the caller does not hold it, and that includes the path
         * that cleaned up a stale holder.
         */
        boolean acquire (boolean should_cleanup, boolean is_long_acquisition)
        {
            Thread current_thread = Thread.currentThread ();
            boolean should_take_connection_down = false;
            long millis_since_last_acquisition = 0;

            // Registered on every attempt and deregistered only when the count drops to zero. The
            // Hashtable keys on the endpoint, so repeated registrations collapse into one entry.
            comms_lock_monitor.register (filter_endpoint);

            synchronized (internal_lock)
            {
                // Lets a thread that was declared stale record its error event before it takes the
                // lock again.
                checkStaleThread ();
                if (acquirer == current_thread)
                {
                    acquired++;
                    // A nested long acquisition marks the whole hold as long until the count
                    // returns to zero.
                    if (is_long_acquisition) current_acquisition_is_long = true;
                    return true;
                }
                // The loop ends when the holder fully releases or when some thread has declared it
                // stale.
                while ((acquired > 0) && (!is_stale))
                {
                    // Example: acquired at t and checked at t + 7,000,000,000 ns gives 7000 ms,
                    // which exceeds the 6000 ms default.
                    millis_since_last_acquisition = (System.nanoTime()-acquired_time_in_nanos) / 1000000;
                    if ((!current_acquisition_is_long) && (millis_since_last_acquisition > acquisition_stale_timeout))
                    {
                        if (should_cleanup)
                        {
                            is_stale = true;
                            should_take_connection_down = true;
                        }
                        else
                        {
                            // A caller that does not clean up just gives up once the holder is
                            // past the timeout.
                            return false;
                        }
                    }
                    else
                    {
                        // wait gives up internal_lock, so release can run and its notifyAll cuts
                        // the 100 ms poll short.
                        waitForAcquisitionPollingTime ();
                    }
                }
                // If another thread declared the holder stale while this one waited, this thread
                // falls through and returns false without cleaning up.
                if (!is_stale)
                {
                    setupAcquirer (current_thread, is_long_acquisition);
                    return true;
                }
            }

            // Only the thread that set is_stale gets here. It records the event and calls closeRaw
            // outside internal_lock.
            if (should_take_connection_down)
            {
                // Kept so the stuck thread records an error event when it next calls acquire or
                // release.
                stale_acquirer = acquirer;
                stale_millis_since_last_acquisition = millis_since_last_acquisition;
                final AEventRecord event = new IpcNetworkCommunicationsLockTimeoutDetected
                        (
                                new AContext[] { new SapContext (sap) },
                                new String[] {
                                        String.valueOf (millis_since_last_acquisition),
                                        String.valueOf (acquisition_stale_timeout),
                                        getThreadDetails (stale_acquirer),
                                        getThreadDetails (Thread.currentThread ()) }
                        );

                EventRecorder.recordEvent (event);

                XBelvidor stale_acquisition_exception = new XBelvidor ()
                {
                    {
                        super.setEventRecord (event);
                    }
                };

                filter_endpoint.closeRaw ();

                try
                {
                    synchronized (internal_lock)
                    {
                        // No timeout here. The wait ends only when the stale holder has released
                        // every level.
                        while (acquired > 0)
                        {
                            waitForAcquisitionPollingTime ();
                        }
                        // The cleanup thread holds the lock itself while it reports the
                        // disconnect.
                        setupAcquirer (current_thread, is_long_acquisition);
                    }

                    filter_endpoint.sendDisconnectEvent (stale_acquisition_exception);
                }
                finally
                {
                    // Released even if sendDisconnectEvent throws. The method still returns false
                    // afterwards.
                    release ();
                }
            }

            return false;
        }

        /**
         * Does nothing for a thread that is not the holder. Callers can therefore release in a
         * finally block even after acquire returned false.
         */
        void release ()
        {
            checkStaleThread ();
            synchronized (internal_lock)
            {
                if (acquirer == Thread.currentThread ())
                {
                    acquired--;
                    if (acquired == 0)
                    {
                        acquirer = null;
                        current_acquisition_is_long = false;
                        acquired_time_in_nanos = Long.MAX_VALUE;
                        // Wakes pollers at once instead of leaving them to the 100 ms timeout.
                        internal_lock.notifyAll ();
                        comms_lock_monitor.deregister (filter_endpoint);
                    }
                }
            }
        }

        void checkStaleThread ()
        {
            if (stale_acquirer == Thread.currentThread ())
            {
                final AEventRecord event = new IpcNetworkCommunicationsError
                        (
                                new AContext[] { new SapContext (sap) },
                                new String[] {
                                        String.valueOf (stale_millis_since_last_acquisition),
                                        String.valueOf (acquisition_stale_timeout),
                                        getThreadDetails (Thread.currentThread ()) }
                        );
                EventRecorder.recordEvent (event);

                stale_acquirer = null;
            }
        }

        private void setupAcquirer (Thread current_thread, boolean is_long_acquisition)
        {
            synchronized (internal_lock)
            {
                acquired_time_in_nanos = System.nanoTime ();
                acquired = 1;
                acquirer = current_thread;
                current_acquisition_is_long = is_long_acquisition;
            }
        }

        private void waitForAcquisitionPollingTime ()
        {
            synchronized (internal_lock)
            {
                try
                {
                    // Interruption is swallowed, and the calling loop keeps waiting.
                    internal_lock.wait (ACQUISITION_POLLING_TIME);
                }
                catch (InterruptedException e)
                {
                    // do nothing here
                }
            }
        }

        public FilterEndpoint getEndpoint ()
        {
            return filter_endpoint;
        }

        public Properties getFilterProperties ()
        {
            return filter_properties;
        }

        /**
         * The thread name, then one stack frame per line. A null thread gives "[unknown]". trim
         * removes the trailing newline.
         */
        private String getThreadDetails (Thread thread)
        {
            if (thread == null)
            {
                return "[unknown]";
            }
            else
            {
                String detail = "Thread name: " + thread.getName ();
                StackTraceElement[] elements = thread.getStackTrace ();

                if (elements != null && elements.length > 0)
                {
                    detail = detail + "\n\nStack back trace:\n";

                    for (int j=0; j<elements.length; j++)
                    {
                        detail = detail + " " + elements[j].toString ()+"\n";
                    }
                }

                return detail.trim ();
            }
        }
    };

    /**
     * One daemon thread shared by all filters. It starts when this class is initialised and does
     * not keep the JVM alive.
     */
    private static class CommsLockMonitor extends Thread
    {
        private Hashtable endpoints = new Hashtable ();

        public CommsLockMonitor ()
        {
            super.setName ("CommsLockMonitor");
            super.setDaemon (true);
            super.start ();

            CollectionRegistry.getInstance ().registerDictionary (
                    "CommsLockMonitor.endpoints", endpoints);
        }

        public void register (FilterEndpoint ep)
        {
            endpoints.put (ep, ep);
        }

        public void deregister (FilterEndpoint ep)
        {
            endpoints.remove (ep);
        }

        public void run ()
        {
            while (true)
            {
                try
                {
                    // Checks every 60,000 ms.
                    Thread.sleep (1000 * 60);
                }
                catch (InterruptedException e)
                {
                }
                SnapshotEnumerator enumeration = new SnapshotEnumerator (endpoints, true);

                while (enumeration.hasMoreElements ())
                {
                    FilterEndpoint fep = (FilterEndpoint) enumeration.nextElement ();

                    // An endpoint may be deregistered after enumeration starts, so membership is
                    // checked again before locking.
                    if (endpoints.containsKey (fep))
                    {
                        try
                        {
                            /* We acquire communications lock here in order to
                             * make sure getting the lock would never cause timeout
                             * block thread.
                             */
                            fep.acquireCommunicationsLock ();
                        }
                        finally
                        {
                            fep.releaseCommunicationsLock ();
                        }
                    }
                }
            }
        }
    }

    /**
        Initialises the filter.  This method is called automatically by the Sap framework.  If you were to write
        your own Sap then you should call this method before instantiating or accessing the filter.
        @param mutex     The SAP instances synchronization object.
        @param sap       The SAP that this filter will be assigned to.
     */
    public void init (Object mutex, Sap sap)
    {
        // The SAP must pass an InitMutex. It serves both as the monitor for synchronized
        // forwarding and as the communications lock.
        if (!(mutex instanceof InitMutex))
        {
            throw (new XSoftwareFailure ("Unexpected mutex : "+mutex.getClass ().getName ()));
        }
        this.mutex = mutex;
        this.init_mutex = (InitMutex) mutex;
        this.sap = sap;
        endpoint = init_mutex.getEndpoint ();
        filter_properties = init_mutex.getFilterProperties ();
        // Example: an EndpointFilterDelayedConnect gets the prefix
        // "belvidor.realtime.sdk.ipc.EndpointFilterDelayedConnect.".
        filter_property_prefix = getClass ().getName () + ".";
    }

    protected boolean acquireCommunicationsLock ()
    {
        // The default form cleans up a stale holder and is never long.
        return init_mutex.acquire (true, false);
    }

    protected boolean acquireCommunicationsLock (boolean should_cleanup)
    {
        return init_mutex.acquire (should_cleanup, false);
    }

    protected boolean acquireCommunicationsLock (boolean should_cleanup, boolean is_long_acquisition)
    {
        return init_mutex.acquire (should_cleanup, is_long_acquisition);
    }

    protected void releaseCommunicationsLock ()
    {
        init_mutex.release ();
    }

    /**
        Initializes the send filter functionality.  This method is called automatically by the Sap framework.  If
        you were to write your own Sap then you should call this method before calling the <tt>close</tt> or
        <tt>send</tt> methods.
        @param  send_filter     The preceding filter in the chain that data to be sent should be routed to.
     */
    public void initFilterSend (IEndpointFilterSend send_filter)
    {
        this.send_filter = send_filter;
    }

    /**
        Close the endpoint.  This results in disconnectedEvent being fired at the remote end.
     */
    public void close ()
    {
        // Every forwarding call holds the SAP mutex, which serialises it with the other entry
        // points that share that mutex.
        synchronized (mutex)
        {
            send_filter.close ();
        }
    }

    /**
        Send data to the remote end.
        @param  data     The data to be sent to the remote end.
     */
    public void send (byte[] data)
    {
        synchronized (mutex)
        {
            send_filter.send (data);
        }
    }

    /**
        Initializes the receive filter functionality.  This method is called automatically by the Sap framework.
        If you were to write your own Sap then you should call this method before calling the <tt>connectedEvent</tt>,
        <tt>disconnectedEvent</tt> or <tt>dataEvent</tt> methods.
        @param  receive_filter    The preceding filter in the chain that data to be received should be routed
                                  to.
     */
    public void initFilterReceive (IEndpointFilterReceive receive_filter)
    {
        this.receive_filter = receive_filter;
    }


    /**
        This method should be called back when the Endpoint has been successfully connected.  Typically this is
        called straight after the <tt>initFilterSend</tt> and <tt>initFilterReceive</tt> methods have been called.
     */
    public void connectedEvent ()
    {
        synchronized (mutex)
        {
            receive_filter.connectedEvent ();
        }
    }

    /**
        Deprecated.  You should call <tt>disconnectedEvent (Throwable)</tt> instead.  This method does nothing
        and will always raise a Software Failure.
    */
    @Deprecated
    public final void disconnectedEvent ()
    {
        // final, so a subclass cannot bring back the no-argument form.
        throw (new XSoftwareFailure ("Call to EndpointFilter.disconnectEvent()"));
    }

    /**
        This method should be called back when the Endpoint has been either unsuccessfully connected, or
        unsuccessfully closed.  This differs to the connectedEvent in that is implies that the action being reported
        by this filter has been attempted and failed.
        @param  exception Information as to why the disconnect occurred.  This may be null if the disconnect was
                             as a result of a non-error condition (eg. closed).
    */
    public void disconnectedEvent (Throwable exception)
    {
        synchronized (mutex)
        {
            receive_filter.disconnectedEvent (exception);
        }
    }

    /**
        This method should be called back when data is received from the remote end.
        @param  data Data that was received by the remote end.
     */
    public void dataEvent (byte[] data)
    {
        synchronized (mutex)
        {
            receive_filter.dataEvent (data);
        }
    }

    /**
        Returns the value of a property associated with overall communications over an endpoint.
        Properties can optionally be prefixed with the name of this class. eg "A.B" is retrieved using the
        property "A.B" or just "B". Using "simpleframing.receive_confirmation_fail_action" as an example, it
        is retrieved via a request of the same name but can optionally be prefixed with 
        "belvidor.realtime.sdk.ipc.EndpointFilterSimpleFraming.".
        @param  property   The name of the property.
        @return the value of the property.
     */
    protected String getFilterProperty (String property)
    {
        if (property == null)
        {
            throw (new XInvalidParameter ("getFilterProperty", "property", "null"));
        }
        if (filter_properties == null)
        {
            return null;
        }
        // The prefixed name wins. The bare name is only a fallback, and null means neither is set.
        String value = filter_properties.getProperty (filter_property_prefix + property);
        if (value == null)
        {
            value = filter_properties.getProperty (property);
        }
        return value;
    }
}
