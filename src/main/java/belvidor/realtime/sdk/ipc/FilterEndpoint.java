/*
 * Wraps an endpoint in a chain of filters, built anew for each instance from the given classes and
 * framed by EndpointFilterProbeProtocol at the bottom and EndpointFilterProbeApplication at the
 * top. Outgoing send and close calls enter the top filter and work down to EndpointFilterSend,
 * which calls the subclass's sendRaw or closeRaw. Incoming connect, data and disconnect events
 * from the subclass enter the bottom filter and work up to EndpointFilterReceive, which hands them
 * to Endpoint. Each entry point first acquires the communications lock from init_mutex, then
 * synchronizes on mutex, and skips the work once endpoint_closed is set.
 */
package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Endpoint that passes its data and events through a chain of filters.
 * 
 * The chain always starts with EndpointFilterProbeProtocol and ends with
 * EndpointFilterProbeApplication; the given filter classes are placed in between.
 */
public abstract class FilterEndpoint extends Endpoint
{
    /**
     * Same object as init_mutex; it is handed to each filter's init, so the filters and this
     * endpoint synchronize on one monitor.
     */
    protected Object mutex = null;
    private EndpointFilter.InitMutex init_mutex = null;
        
    /**
     * Top of the send chain (the application probe); send() and close() enter the chain here.
     */
    private IEndpointFilterSend send_filter = null;
    /**
     * Bottom of the receive chain (the protocol probe); events from the subclass enter the chain
     * here.
     */
    private IEndpointFilterReceive receive_filter = null;
    /**
     * Set by close() or once a disconnect has reached Endpoint; after that, sends, closes and
     * events are skipped.
     */
    private boolean endpoint_closed = false;
    
    //------------------------------------------------------------------------
    // FilterEndpoint
    //------------------------------------------------------------------------

    public FilterEndpoint(Sap sap, Class[] filter_classes)
    {
        super(sap);

        init_mutex = new EndpointFilter.InitMutex(sap, this, sap.getFilterProperties());
        // init_mutex serves both as the communications lock and as the monitor that every filter
        // is given.
        mutex = init_mutex;

        // endpoint (bottom) interface
        IEndpointFilterSend endpoint_send_filter = new EndpointFilterSend();
        IEndpointFilterReceive endpoint_receive_filter = new EndpointFilterReceive();

        // stick the probes on both ends
        if (filter_classes == null)
        {
            // With no filter classes given, the chain holds only the two probes.
            filter_classes = new Class[] 
            {
                EndpointFilterProbeProtocol.class, EndpointFilterProbeApplication.class
            };
        }
        else
        {
            Class[] temp_filter_classes = filter_classes;
            // Two extra slots: index 0 gets the protocol probe and the last index the application
            // probe, e.g. one EtherPad filter gives [ProbeProtocol, EtherPad, ProbeApplication].
            filter_classes = new Class[temp_filter_classes.length + 2];

            filter_classes[0] = EndpointFilterProbeProtocol.class;
            System.arraycopy(temp_filter_classes, 0, filter_classes, 1, temp_filter_classes.length);
            filter_classes[filter_classes.length - 1] = EndpointFilterProbeApplication.class;
        }

        if ((filter_classes != null) && (filter_classes.length > 0))
        {
            try
            {
                // Create an instance of each filter class and chain them together.
                int len = filter_classes.length;
                IEndpointFilter[] filters = new IEndpointFilter[len];
                for(int i = 0; i != len; i++)
                {
                    // Each class needs an accessible no-argument constructor; any failure while
                    // creating or initializing a filter is recorded and rethrown as
                    // XSoftwareFailure.
                    filters[i] = (IEndpointFilter) filter_classes[i].newInstance();
                    filters[i].init(mutex, sap);
                }

                // Send links point downward: each filter forwards to the one below it, and filter
                // 0 forwards to EndpointFilterSend, which calls sendRaw.
                filters[0].initFilterSend(endpoint_send_filter);
                for(int i = 1; i < len; i++)
                {
                    filters[i].initFilterSend(filters[i - 1]);
                }
                send_filter = filters[len - 1];

                // Receive links point upward: each filter forwards to the one above it, and the
                // last forwards to EndpointFilterReceive, which passes events on to Endpoint.
                for(int i = 0; i < len - 1; i++)
                {
                    filters[i].initFilterReceive(filters[i + 1]);
                }
                filters[len - 1].initFilterReceive(endpoint_receive_filter);
                receive_filter = filters[0];
            }
            catch (Throwable e)
            {
                EventRecorder.recordEvent(e);
                throw new XSoftwareFailure();
            }
        }
        else
        {
            send_filter = endpoint_send_filter;
            receive_filter = endpoint_receive_filter;
        }
    }

    //------------------------------------------------------------------------
    // Override Endpoint
    //------------------------------------------------------------------------

    public boolean isClosed()
    {
        try 
        {
            boolean is_closed = true;
            // If the lock cannot be acquired, the endpoint is reported as closed.
            if(acquireCommunicationsLock())
            {
                synchronized(mutex)
                {
                    is_closed = endpoint_closed;
                }
            }
            
            return is_closed;
        }
        finally 
        {
            releaseCommunicationsLock();
        } 
    }

    public final void send(byte[] data) throws XPacketTooLarge
    {
        // Null data is ignored without taking the lock.
        if (data == null)
        {
            return;
        }
        
        try
        {
            if(!acquireCommunicationsLock())
            {
                return;
            }
            
            synchronized (mutex)
            {
                if (!endpoint_closed)
                {
                    // The data passes through each filter's send before reaching sendRaw, and a
                    // filter may reframe it or hold it back on the way.
                    send_filter.send(data);
                }
            }
        }
        finally
        {
            releaseCommunicationsLock();
        }
    }
    
    public final void close()
    {
        try
        {
            if(!acquireCommunicationsLock())
            {
                return;
            }

            synchronized (mutex)
            {
                if (!endpoint_closed)
                {
                    // The chain is closed before the flag is set; once the flag is set, any later
                    // close() does nothing.
                    send_filter.close();

                    endpoint_closed = true;
                }
            }
        }
        finally 
        {
            releaseCommunicationsLock();
        } 
    }
    
    protected final void sendConnectEvent()
    {
        try
        {
            if(!acquireCommunicationsLock())
            {
                return;
            }
        
            synchronized (mutex)
            {
                if (!endpoint_closed)
                {
                    // This reaches Endpoint only if every filter passes it up to
                    // EndpointFilterReceive.
                    receive_filter.connectedEvent();
                }
            }
        }
        finally
        {
            releaseCommunicationsLock();
        }
    }
    
    protected final void sendDataEvent(byte[] data)
    {
        try
        {
            if(!acquireCommunicationsLock())
            {
                return;
            }
        
            synchronized (mutex)
            {
                if (!endpoint_closed)
                {
                    // Raw bytes from the transport; filters may buffer or reframe them, so
                    // Endpoint can receive fewer, more or differently sized events.
                    receive_filter.dataEvent(data);
                }
            }
        }
        finally
        {
            releaseCommunicationsLock();
        }
    }

    protected final void sendDisconnectEvent()
    {        
        sendDisconnectEvent(null);
    }

    protected final void sendDisconnectEvent(Throwable e)
    {
        try
        {
            if(acquireCommunicationsLock())
            {
                synchronized (mutex)
                {
                    handleDisconnectEvent(e);
                }
            }
        }
        finally
        {
            releaseCommunicationsLock();
        }
    }
    
    private void handleDisconnectEvent(Throwable e)
    {
        // The flag is left unset here; sendDisconnectEventRaw sets it only if the disconnect
        // reaches the top of the chain, so a filter that does not pass it on leaves the endpoint
        // open.
        if (!endpoint_closed)
        {
            // endpoint_closed is not set here
            receive_filter.disconnectedEvent(e);
        }
    }
    //------------------------------------------------------------------------
    // Helper
    //------------------------------------------------------------------------
    
    protected abstract void sendRaw(byte[] data) throws XPacketTooLarge;
    
    /** Lock endpoint for communications. */
    protected boolean acquireCommunicationsLock()
    {
        // Same as the three-argument form with should_cleanup true and is_long_acquisition false.
        return init_mutex.acquire(true, false);
    }

    protected boolean acquireCommunicationsLock(boolean should_cleanup)
    {
        return init_mutex.acquire(should_cleanup, false);
    }

    /**
     * Lock endpoint for communications. If communications cannot be acquired, return false. 
     */
    protected boolean acquireCommunicationsLock(boolean should_cleanup, boolean is_long_acquisition)
    {
        return init_mutex.acquire(should_cleanup, is_long_acquisition);
    }
    
    protected void releaseCommunicationsLock()
    {
        init_mutex.release();
    }
    
    //------------------------------------------------------------------------
    // Events passed up from the bottom of the filter chain
    //------------------------------------------------------------------------
    
    private final void sendConnectEventRaw()
    {
        // Reached through the receive chain from an entry point that already holds the lock and
        // mutex, so only the flag is checked again.
        if (endpoint_closed)
        {
            return;
        }
        super.sendConnectEvent();
    }

    private final void sendDataEventRaw(byte[] data)
    {
        if (endpoint_closed)
        {
            return;
        }
        super.sendDataEvent(data);
    }
    
    private final void sendDisconnectEventRaw(Throwable exception)
    {
        if (endpoint_closed)
        {
            return;
        }
        super.sendDisconnectEvent(exception);
        // Set after Endpoint has been told, so any later event or send coming from the chain is
        // dropped.
        endpoint_closed = true;
    }
    
    /**
     * Must lock 'mutex' before call. This is an internal close() that will be called when we want to close.
     */
    protected void closeRaw()
    {
        // Delegates to Endpoint.close; it is reached from the bottom of the send chain and from
        // closeInitiatedByEndpoint.
        super.close();
    }
    
    /**
     * Called from subclass when it shuts itself down using its internal methods.
     *
     */
    protected void closeInitiatedByEndpoint()
    {
        closeInitiatedByEndpoint(null);
    }
    
    /**
     * Called from subclass when it shuts itself down using its internal methods.
     *
     */
    protected void closeInitiatedByEndpoint(Throwable e)
    {
        try
        {
            if(acquireCommunicationsLock())
            {
                synchronized (mutex)
                {
                    // The transport is closed first, then the disconnect is passed up the chain;
                    // endpoint_closed becomes true only if the disconnect reaches the top.
                    closeRaw();
                    handleDisconnectEvent(e);
                }
            }
        }
        finally 
        {
            releaseCommunicationsLock();
        } 
    }
    
    //------------------------------------------------------------------------
    // Base filters
    //------------------------------------------------------------------------
    
    private class EndpointFilterSend implements IEndpointFilterSend
    {
        public void initFilterSend(IEndpointFilterSend send_filter)
        {
            // The bottom send link has nothing below it, so wiring it to another filter is an
            // error.
            throw new XSoftwareFailure();        
        }

        public void close()
        {
            // close() and send() calls travelling down the chain end here, in the subclass.
            FilterEndpoint.this.closeRaw();
        }
        
        public void send(byte[] data)
        {
            FilterEndpoint.this.sendRaw(data);
        }
    }
    
    private class EndpointFilterReceive implements IEndpointFilterReceive
    {
        public void initFilterReceive(IEndpointFilterReceive receive_filter)
        {
            // The top receive link has nothing above it, so wiring it to another filter is an
            // error.
            throw new XSoftwareFailure();
        }
        
        public void connectedEvent()
        {
            FilterEndpoint.this.sendConnectEventRaw();
        }

        public void disconnectedEvent()
        {
            // Extra overload that is not part of IEndpointFilterReceive; it behaves like a
            // disconnect with a null cause.
            disconnectedEvent(null);
        }
        
        public void disconnectedEvent(Throwable exception)
        {
            FilterEndpoint.this.sendDisconnectEventRaw(exception);
        }

        public void dataEvent(byte[] data)
        {
            FilterEndpoint.this.sendDataEventRaw(data);
        }
    }
}
