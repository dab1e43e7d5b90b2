package belvidor.realtime.sdk.ipc;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

import belvidor.realtime.sdk.util.Queue;

/**
 * Implementation of an RS232 SAP.
 */
public class RS232ServerSap extends ServerSap
{

    /*
     *  The device instance associated with the SAP.
     */
    private SerialDevice serial_device;

    /*
     *  connection state indicator.
     */
    private boolean listening = false;

    /*
     *  Endpoint state indicator.
     */
    private EndpointFilterRS232 endpoint;

    /*
     *  Protocol level filter class instances.
     */
    private Class[] filter_classes = null;

    /**
     * Constructor.
     * @param  description The description of this SAP.
     * @param  event_q     The SAP event queue.
     * @param  user_ref    An optional references for user purposes.
     * @param  device_name  The name of the Com port device to open (eg "COM1").
     * @param  port_setup   See notes for SerialParameters().
     * @throws XFailedToCreateSap When the device fails to open.
     */
    public RS232ServerSap (String description, Queue event_q, Object user_ref,
                                String device_name, String port_setup) throws
                                XFailedToCreateSap
    {
        // The false and 1 arguments are passed to ServerSap, so at most one endpoint is allowed.
        super (description, event_q, user_ref, false, 1);
        try
        {
            this.serial_device = new SerialDevice (device_name, 
                                        new SerialParameters (port_setup));
        }
        catch (Throwable e)
        {
            throw new XFailedToCreateSap ("RS232ServerSap", 
                                            description);
        }
    }

    /**
     * Start the serial port listener.
     */
    public synchronized void start ()
    {
        if (!this.listening)
        {
            // Set before the device calls, so a failure reports an error event but still counts as
            // listening.
            this.listening = true;
            try
            {
                // The listener creates the endpoint on the first serial activity, and DTR is
                // raised so the device can see that the port is ready.
                this.serial_device.setListener (new SapSerialPortEventListener ());
                this.serial_device.setDTR (true);
            }
            catch (XSerialDeviceException e)
            {
                sendErrorEvent (e);
            }
        }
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

        Class[] temp = new Class[this.filter_classes.length + 1];
        System.arraycopy (this.filter_classes, 0,
                            temp, 1, this.filter_classes.length);

        temp[0] = filter_class;
        this.filter_classes = temp;
        return true;
    }

    /**
     * Closes the serial device and no new connection accepted.
     */
    public synchronized void close ()
    {
        try
        {
            if (this.listening)
            {
                // The listener is removed before DTR is dropped, so that dropping DTR creates no
                // new endpoint.
                this.serial_device.setListener (null);
                this.serial_device.setDTR (false);
                this.listening = false;
            }

            // The device is closed even when not listening; device errors are ignored so
            // super.close() always runs.
            this.serial_device.close ();
        }
        catch (XSerialDeviceException ignore)
        {
            ; // NOP
        }
        super.close ();
    }

    /**
     * Called by the parent class upon receiving a disconnect indication.
     * @param  endpoint The disconnected endpoint.
     */
     protected boolean removeEndpoint (IEndpoint endpoint)
     {
        if (endpoint == this.endpoint)
        {
            try
            {
                // The listener is reinstalled so the next serial activity creates a fresh
                // endpoint.
                this.serial_device.setListener (new SapSerialPortEventListener ());
            }
            catch (XSerialDeviceException ignore)
            {
                ; // NOP
            }
            this.endpoint = null;
            return super.removeEndpoint (endpoint);
        }

        // Ignore other endpoints that may have failed to be discarded.
        return true;
     }


    /**
     * Listener class that creates the endpoint on the first serial port
     * activity.
     */
    private class SapSerialPortEventListener implements SerialPortEventListener
    {

        /**
         * Handles the received event by creating the endpoint. Fails if an
         * endpoint already exists.
         * @param   se  the serial port event that occurred.
         */
        public void serialEvent (SerialPortEvent se)
        {
            // Events arriving while an endpoint exists throw, so the endpoint should replace this
            // listener while it is active.
            if (RS232ServerSap.this.endpoint == null)
            {
                // Hand the triggering event on to the new endpoint if it
                // signals available data.
                SerialPortEvent last_event = null;

                switch (se.getEventType ())
                {
                    // Only DATA_AVAILABLE events are handed to the endpoint; other events just
                    // trigger its creation with no initial event.
                    case SerialPortEvent.DATA_AVAILABLE:
                        last_event = se;
                        break;
                }

                try
                {
                    RS232ServerSap.this.endpoint = new EndpointFilterRS232 (RS232ServerSap.this, 
                                                RS232ServerSap.this.serial_device, RS232ServerSap.this.filter_classes, 
                                                last_event);
                    sendConnectEvent (RS232ServerSap.this.endpoint);
                }
                catch (XSerialDeviceException e)
                {
                    // If construction failed, the endpoint field is still null here, so the
                    // disconnect is sent with no endpoint.
                    sendDisconnectEvent (RS232ServerSap.this.endpoint);
                }
            }
            else
            {
                throw new RuntimeException("Activity detection while endpoint available");
            }
        }
    }
}
