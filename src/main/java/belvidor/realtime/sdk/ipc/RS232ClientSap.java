package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.Queue;

/**
 * Implementation of an RS232 client SAP
 */
public class RS232ClientSap extends Sap
{
    /*
     *  The name of the Com port device to open (eg "COM1")
     */
    private String device_name;

    /*
     *  The settings for the com port.
     */
    private SerialParameters device_settings;

    /*
     *  connection state indicator.
     */
    private boolean connected = false;

    /*
     *  Endpoint state indicator.
     */
    private EndpointFilterRS232Client  endpoint;

    /*
     *  Protocol level filter class instances.
     */
    private Class[] filter_classes = null;

    /**
     * Constructor.
     * @param  description  The description of this SAP.
     * @param  event_q      The SAP event queue.
     * @param  user_ref     An optional references for user purposes.
     * @param  device_name  The name of the Com port device to open (eg "COM1").
     * @param  device_setup See notes for SerialParameters().
     * @throws XFailedToCreateSap When the device settings cannot be parsed.
     */
    public RS232ClientSap (String description, Queue event_q, Object user_ref,
                String device_name, String device_setup) throws XFailedToCreateSap
    {
        super (description, event_q, user_ref);

        try
        {
            this.device_name = device_name;
            // The parse of device_setup is the only step that can fail here; any failure becomes
            // XFailedToCreateSap.
            this.device_settings = new SerialParameters (device_setup);
        }
        catch (Throwable e)
        {
            throw new XFailedToCreateSap ("RS232ClientSap", description);
        }
    }

    /**
     * Causes the serial port to be opened.  Only 1 client endpoint can be created per SAP;
     * do not call getEndpoint () repeatedly without closing the previously returned endpoint.
     * @return the resulting endpoint object on success or null on failure.
     */
    public synchronized IClientEndpoint getEndpoint ()
    {
        // Only one endpoint exists per SAP; calls made while one is connected return null.
        if (!this.connected)
        {
            try
            {
                this.endpoint = new EndpointFilterRS232Client (this, this.device_name, 
                                    this.device_settings, this.filter_classes);

                // If the endpoint is rejected, connected stays false, so a later call may try
                // again.
                if (!addEndpoint (this.endpoint))
                {
                    return null;
                }

                this.connected = true;
                return this.endpoint;
            }
            catch (Throwable e)
            {
                return null;
            }
        }

        return null;
    }

    /**
     * Appends a filter class to the end of the filter class list used to build
     * the endpoint filter chain.
     * @param   filter_class   The class to be added.
     * @return  always true.
     */
    public boolean insertApplicationLevelFilter (Class filter_class)
    {
        if (this.filter_classes == null)
        {
            this.filter_classes = new Class[] { filter_class };
            return true;
        }

        // The list is copied on each change rather than resized in place; endpoints created
        // earlier keep the chain they were built with.
        Class[] temp = new Class[this.filter_classes.length + 1];
        System.arraycopy (this.filter_classes, 0,
                            temp, 0, this.filter_classes.length);

        temp[this.filter_classes.length] = filter_class;
        this.filter_classes = temp;
        return true;
    }

    /**
     * Inserts a filter class at the head of the filter class list used to build
     * the endpoint filter chain.
     * @param   filter_class   The class to be added.
     * @return  always true.
     */
    public boolean insertProtocolLevelFilter (Class filter_class)
    {
        if (this.filter_classes == null)
        {
            this.filter_classes = new Class[] { filter_class };
            return true;
        }

        // Existing entries shift right by one so the new filter ends up first. For example, [A,B]
        // becomes [X,A,B].
        Class[] temp = new Class[this.filter_classes.length + 1];
        System.arraycopy (this.filter_classes, 0,
                            temp, 1, this.filter_classes.length);

        temp[0] = filter_class;
        this.filter_classes = temp;
        return true;
    }

    /**
     * Called by the parent class upon receiving a disconnect indication.
     * @param  endpoint The disconnected endpoint.
     */
     protected synchronized boolean removeEndpoint (IEndpoint endpoint)
     {
        // Only the current endpoint resets the connection state; other endpoints return true
        // without changes.
        if (endpoint == this.endpoint)
        {
            this.endpoint = null;
            this.connected = false;
            return super.removeEndpoint (endpoint);
        }

        // Ignore other endpoints that may have failed to be discarded.
        return true;
     }
     
}
