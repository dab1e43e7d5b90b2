package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.Timer;

/**
    Delayed Connect Filter.  Will allow you to connect to one end of an existing endpoint connection, with a configurable 
    delay in receiving the connectedEvent.
*/
public class EndpointFilterDelayedConnect extends EndpointFilter implements Timer.ICallbackUser
{
    //===========================================================================================================
    private int filter_state = 0;
    private Timer timer;
    private int connect_delay;
    
    //===========================================================================================================

    static class State
    {
        static final int DISCONNECTED = 0;
        static final int GOT_CONNECTED_EVENT = 1;
        static final int CONNECTED = 2;

        static String describeState (int state)
        {
            switch (state)
            {
               case DISCONNECTED       : return "DISCONNECTED";
               case GOT_CONNECTED_EVENT: return "GOT_CONNECTED_EVENT";
               case CONNECTED          : return "CONNECTED";
               default                 : return "UNKNOWN: "+state;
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
        super.init (mutex, sap);
        // Read from "connect_delay", optionally with the class prefix. A non-numeric value makes
        // parseInt throw out of init.
        String property = getFilterProperty ("connect_delay");
        if (property != null)
        {
            connect_delay = Integer.parseInt (property);
        }
        else
        {
            connect_delay =  DEFAULT_CONNECT_DELAY;
        }       
    }

    /**
        This method should be called when the Endpoint has been successfully connected.  Typically this is
        called straight after the <tt>initFilterSend</tt> and <tt>initFilterReceive</tt> methods have been called. Will then
        start a timer, the callback event for which will trigger connectedEvent being called.
     */
    public void connectedEvent ()
    {       
        // A first connect starts the delay and is not forwarded. A repeat during the delay is
        // dropped. Only in CONNECTED is it forwarded straight on.
        try
        {
            acquireCommunicationsLock ();
            synchronized (mutex)
            {
                if (filter_state == State.DISCONNECTED)
                {
                    setState (State.GOT_CONNECTED_EVENT);
                    timer = new Timer (this, connect_delay, null);                    
                    return;
                }
                else if (filter_state == State.GOT_CONNECTED_EVENT)
                {
                    return;
                }
            }
        }
        finally
        {
            super.releaseCommunicationsLock ();
        }
        super.connectedEvent ();        
    }
    
    /**
        This method should be called when data is received from the remote end.
        @param  data Data that was received by the remote end.
     */
    public void dataEvent (byte[] data)
    {
        try
        {
            acquireCommunicationsLock ();
            synchronized (mutex)
            {
                if (filter_state == State.GOT_CONNECTED_EVENT)
                {
                    timer.stop ();
                    // Connected is forwarded before the data, so the layer above never sees data
                    // first.
                    super.connectedEvent ();
                    setState (State.CONNECTED);
                }
            }
        }
        finally
        {
            releaseCommunicationsLock ();
        }
        // Forwarded after the lock is released. super.dataEvent takes the mutex itself.
        super.dataEvent (data);
    }
    
    /**
        This method should be called when the Endpoint has been either unsuccessfully connected, or
        unsuccessfully closed.  This differs to the connectedEvent in that is implies that the action being reported
        by this filter has been attempted and failed.
    */
    public void disconnectedEvent (Throwable exception)
    {
        try
        {
            acquireCommunicationsLock ();
            synchronized (mutex)
            {
                // The layer above never saw connected during the delay, so the disconnect is not
                // forwarded.
                if (filter_state == State.GOT_CONNECTED_EVENT)
                {
                    timer.stop ();
                    setState (State.DISCONNECTED);
                    return;
                }
                else if (filter_state == State.CONNECTED)
                {
                    super.disconnectedEvent (exception);
                    setState (State.DISCONNECTED);
                    return;
                }
            }
        }
        finally
        {
            releaseCommunicationsLock ();
        }
        // In DISCONNECTED the disconnect is forwarded as it came.
        super.disconnectedEvent (exception);
        
    }
    
    /**
        Close the endpoint.  This results in disconnectedEvent being fired at the remote end.
     */
    public void close ()
    {
        try
        {
            acquireCommunicationsLock ();
            synchronized (mutex)
            {
                if (filter_state == State.GOT_CONNECTED_EVENT)
                {
                    timer.stop ();
                }
            }
        }
        finally
        {
            releaseCommunicationsLock ();
        }
        // Set after the lock is released. setState synchronises on this object, not on mutex.
        setState (State.DISCONNECTED);      
        super.close ();
    }


    /**
     * State is re-checked because data, disconnect or close may already have acted.
     */
    public void processCallbackTimerExpired (Object user_ref )
    { 
        try
        {
            acquireCommunicationsLock ();
            synchronized (mutex)
            {
                if (filter_state == State.GOT_CONNECTED_EVENT)
                {
                    setState (State.CONNECTED);
                    super.connectedEvent ();
                }
            }
        }
        finally
        {
            releaseCommunicationsLock ();
        }
    }
    
    /**
     * Synchronised on the filter object, which is a different monitor from mutex.
     */
    protected synchronized void setState (int filter_state)
    {
        this.filter_state = filter_state;
    }
    
    /**
     * Takes effect on the next connectedEvent that starts a timer.
     */
    void setConnectDelay (int time_in_millis)
    {
        connect_delay = time_in_millis;   
    }

    /**
     * With 0, connected still arrives through the timer callback, not inline.
     */
    static public final int DEFAULT_CONNECT_DELAY = 0;
}
