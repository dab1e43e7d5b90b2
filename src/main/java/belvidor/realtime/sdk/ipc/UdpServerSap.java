package belvidor.realtime.sdk.ipc;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;

/**
 * Class representing a UDP datagram server Asynchronous sap used to listen for incoming UDP data. An endpoint is
 * created for each remote address and port from which data is received.
 */
public class UdpServerSap extends ServerSap {
    private String ip_address;
    private int local_port_nr;
    /**
     * Keyed by "ip,port" strings; each remote address and port pair maps to exactly one
     * UdpEndpoint that shares this Sap's socket.
     */
    private java.util.Hashtable dict = new java.util.Hashtable();
    private UdpEndpoint.DatagramSocketContainer socket_container;
    /**
     * Guards start() against launching the thread twice and tells close() whether it must wait for
     * run() to finish.
     */
    private boolean thread_running = false;
    /**
     * Set only by close(); run() reads it to tell a deliberate shutdown from a socket failure, so
     * a closed socket ends the loop quietly.
     */
    private boolean closing = false;

    private java.lang.Class[] filter_classes = null;

    /**
     * After 500 consecutive receive failures the thread reports an error event and stops. Any
     * successful receive resets the count.
     */
    private static int ERROR_ABORT_COUNT = 500;
    /**
     * The failure is recorded once, when the consecutive count is exactly 10. Earlier failures are
     * retried silently.
     */
    private static int ERROR_LOG_COUNT = 10;

    /**
     * Constructor.
     * 
     * @param description human-readable string displayed in error messages.
     * @param event_q the event queue.
     * @param user_ref user-defined object stored in the Sap.
     * @param secure security on ".{@link belvidor.realtime.sdk.ipc.UdpServerSap UdpServerSap}". If this is set to true,
     *        an attempt from a remote host to connect will be rejected unless it has been added to the "allowed
     *        endpoints" list for this UdpServerSap (see ".{@link belvidor.realtime.sdk.ipc.UdpServerSap#allowEndpoint(String)
     *        UdpServerSap#allowEndpoint(String)}").
     * @param max_nr_endpoints maximum number of endpoints that the Sap will allow to be connected at any time.
     * @param local_port_nr the local port number on which to listen.
     */
    public UdpServerSap(String description, belvidor.realtime.sdk.util.Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints,
            int local_port_nr) {
        super(description, event_q, user_ref, secure, max_nr_endpoints);
        this.local_port_nr = local_port_nr;
    }

    /**
     * Constructor.
     * 
     * @param description human-readable string displayed in error messages.
     * @param event_q the event queue.
     * @param user_ref user-defined object stored in the Sap.
     * @param secure security on ".{@link belvidor.realtime.sdk.ipc.UdpServerSap UdpServerSap}". If this is set to true,
     *        an attempt from a remote host to connect will be rejected unless it has been added to the "allowed
     *        endpoints" list for this UdpServerSap (see ".{@link belvidor.realtime.sdk.ipc.UdpServerSap#allowEndpoint(String)
     *        UdpServerSap#allowEndpoint(String)}").
     * @param max_nr_endpoints maximum number of endpoints that the Sap will allow to be connected at any time.
     * @param ip_address the local IP address on which to listen for incoming UDP datagrams.
     * @param local_port_nr the local port number on which to listen.
     */
    public UdpServerSap(String description, belvidor.realtime.sdk.util.Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints,
            String ip_address, int local_port_nr) {
        super(description, event_q, user_ref, secure, max_nr_endpoints);
        this.ip_address = ip_address;
        this.local_port_nr = local_port_nr;
    }

    /**
     * Constructor.
     * 
     * @param description human-readable string displayed in error messages.
     * @param event_q the event queue.
     * @param user_ref user-defined object stored in ".{@link belvidor.realtime.sdk.ipc.UdpServerSap UdpServerSap}".
     * @param secure security on ".{@link belvidor.realtime.sdk.ipc.UdpServerSap UdpServerSap}". If this is set to true,
     *        an attempt from a remote host to connect will be rejected unless it has been added to the "allowed
     *        endpoints" list for this UdpServerSap (see ".{@link belvidor.realtime.sdk.ipc.UdpServerSap#allowEndpoint(String)
     *        UdpServerSap#allowEndpoint(String)}").
     * @param max_nr_endpoints maximum number of endpoints that the Sap will allow to be connected at any time.
     * @param filter_classes an array of .{@link belvidor.realtime.sdk.ipc.IEndpointFilter IEndpointFilter}
     *        implementations that the Sap will pass to its Endpoints. Protocol-level filters come at the beginning of
     *        the list, the application-level filter last.
     * @param ip_address the local IP address on which to listen for incoming UDP datagrams.
     * @param local_port_nr the local port number on which to listen.
     */
    public UdpServerSap(String description, belvidor.realtime.sdk.util.Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints,
            java.lang.Class[] filter_classes, String ip_address, int local_port_nr) {
        this(description, event_q, user_ref, secure, max_nr_endpoints, ip_address, local_port_nr);
        this.filter_classes = filter_classes;
    }

    /**
     * Accepts data from the provided remote host on any port.
     * 
     * @param remote_host the hostname or IP address of the remote host to accept connections from.
     * @return whether the call was successful.
     */
    public synchronized boolean allowEndpoint(String remote_host) {
        try {
            // A bare IP entry, with no port, is the "any port" form that isSecureEndpoint checks
            // for.
            addSecureRemoteAddress(Inet.getIp(remote_host));
        } catch (java.io.IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Accepts connections from the provided address and port number.
     * 
     * @param ip_address the IP address of the remote host to accept address.
     * @param port_nr the port to which to accept connections.
     * @return whether the call was successful.
     */
    public boolean allowEndpoint(String ip_address, int port_nr) {
        try {
            // Entries are stored as "ip,port", the same form as the dictionary keys. Port 0 is
            // matched by isSecureEndpoint as "any port".
            addSecureRemoteAddress((belvidor.realtime.sdk.ipc.Inet.getIp(ip_address) + "," + port_nr));
        } catch (java.io.IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Starts ".{@link belvidor.realtime.sdk.ipc.UdpServerSap UdpServerSap}" thread that accepts connections.
     */
    public synchronized void start() {
        // Repeated calls are no-ops while the thread is alive, because Thread.start would throw if
        // called again.
        if (!thread_running) {
            if (getDescription() != null)
                setName(getDescription());

            super.start();

            thread_running = true;
        }
    }

    /**
     * Run method in ".{@link belvidor.realtime.sdk.ipc.UdpServerSap UdpServerSap}" thread. Datagrams of up to 2000
     * bytes are received, an endpoint is created for each new remote address and port, and the data is passed to it
     * as a data event. ".{@link belvidor.realtime.sdk.ipc.XSocketFailure XSocketFailure}"'s are sent as error events.
     */
    public void run() {
        java.net.InetAddress address = null;
        int error_count = 0;
        // Only set on the failure that reaches ERROR_LOG_COUNT, and kept until the abort limit
        // sends it. If the abort limit were at or below the log count, a null would be sent as
        // the error event.
        Throwable last_exception = null;

        try {
            // A bind failure here is caught by the outer handler, reported as XSocketFailure and
            // ends the thread.
            createNewSocket();

            // infinite loop
            while (true) {
                // create datagram packet
                DatagramPacket packet = new DatagramPacket(new byte[2000], 2000);

                try {
                    // this call blocks waiting for data
                    socket_container.receive(packet);
                } catch (java.io.IOException ioe) {
                    // if flag set => deliberate disconnection, so return
                    if (closing) {
                        return;
                    }

                    // log the failure once the error count reaches the log threshold
                    if (error_count == ERROR_LOG_COUNT) {
                        // created here to be logged
                        last_exception = new XSocketFailure(this, ioe, null, -1, address == null ? null : address.getHostName(), -1);
                        EventRecorder.recordEvent(last_exception);
                    }

                    // create new socket and increment the error count
                    createNewSocket();
                    error_count++;

                    // if we have failed too many times in a row
                    if (error_count >= ERROR_ABORT_COUNT) {
                        sendErrorEvent(last_exception);
                        return;
                    }

                    continue;
                }

                // The counter counts consecutive failures only, so one good datagram restarts the
                // 10/500 thresholds.
                if (error_count > 0) {
                    // reset the error count
                    error_count = 0;
                }

                // get the address
                address = packet.getAddress();

                // build the hashtable index
                String key = Inet.getIp(address) + "," + packet.getPort();

                // get the endpoint
                UdpEndpoint endpoint = (UdpEndpoint) dict.get(key);

                // no endpoint exists
                if (endpoint == null) {
                    // create endpoint
                    endpoint = new UdpEndpoint(this, filter_classes, socket_container, address, packet.getPort());

                    // addEndpoint can refuse the endpoint, for example because of the secure list
                    // or the endpoint limit. A refused datagram is dropped, and the next datagram
                    // from that source is checked again.
                    if (!addEndpoint(endpoint)) {
                        // if not allowed => disconnect endpoint
                        endpoint.close();

                        // and go back to waiting for some new data
                        continue;
                    }

                    // put endpoint in dictionary
                    dict.put(endpoint.getRemoteAddress(), endpoint);

                    // client has accepted and allowed this endpoint so start
                    // it
                    endpoint.run();
                }

                int len = packet.getLength();
                // Only the received length is kept. A 100-byte datagram in the 2000-byte buffer
                // yields a 100-byte array.
                byte[] temp = new byte[len];

                // note that packets need to be copied as otherwise the
                // reference in DataEvent
                // will be overwritten
                System.arraycopy(packet.getData(), 0, temp, 0, len);

                // send the data to the endpoint
                endpoint.sendDataEvent(temp);
            }
        }
   
        catch (Throwable e) {

            // Errors raised after close() began are part of shutdown and are not reported.
            if (!closing) {
                XSocketFailure ex= new XSocketFailure(this, e, null, -1,
                        address == null ? null : address.getHostName(), -1);
                
                sendErrorEvent(ex);
            }

            return;
        } finally {
            // Must run before close() below. Otherwise close() would see thread_running still true
            // and wait() forever on its own thread.
            Notify();

            if (!closing)
                // the thread is terminating so we need to close this
                // ServerSap
                close();
        }
    }

    /**
     * The first call creates the container. Later calls close the old socket and swap a fresh one
     * into the same container, so existing endpoints keep sending through it.
     */
    private void createNewSocket() throws java.lang.Exception {
        if (socket_container != null)// are we recreating socket because of
                                     // exception?
            socket_container.close();
        else
            socket_container = new UdpEndpoint.DatagramSocketContainer(null);

        // create the socket
        if (ip_address == null) {
            socket_container.changeSocket(new DatagramSocket(local_port_nr));
        } else {
            socket_container.changeSocket(new DatagramSocket(local_port_nr, java.net.InetAddress.getByName(ip_address)));
        }
    }

    /**
     * Wakes a close() blocked in wait(). It runs under the monitor so that thread_running is
     * cleared before the waiter resumes.
     */
    private synchronized void Notify() {
        // the thread is stopping
        if (!closing) {
            // disconnect and remove all endpoints
            disconnectAll();
        }

        thread_running = false;

        notify();
    }

    /**
     * Inserts the application-level filter e.g., of type ".{@link belvidor.realtime.sdk.ipc.EndpointFilterLLC EndpointFilterLLC}",
     * at the end of the existing filter list.
     * 
     * @param filter the filter class e.g., of type ".{@link belvidor.realtime.sdk.ipc.EndpointFilterLLC EndpointFilterLLC}".
     *        It must implement the ".{@link belvidor.realtime.sdk.ipc.IEndpointFilter IEndpointFilter}" interface.
     * @return always true.
     */
    public boolean insertApplicationLevelFilter(java.lang.Class filter) {
        if (filter_classes == null) {
            filter_classes = new java.lang.Class[] { filter };
            return true;
        }

        // The filter list is replaced by a new array, so endpoints already built keep the old
        // list. Only endpoints created later see the change.
        java.lang.Class[] temp = new java.lang.Class[filter_classes.length + 1];
        System.arraycopy(filter_classes, 0, temp, 0, filter_classes.length);

        temp[filter_classes.length] = filter;

        filter_classes = temp;

        return true;
    }

    /**
     * Inserts the protocol-level filter of type ".{@link belvidor.realtime.sdk.ipc.EndpointSSLFilter EndpointSSLFilter}"
     * (or .{@link belvidor.realtime.sdk.ipc.EndpointFilterATALLA EndpointFilterATALLA}) at the beginning of the
     * existing filter list.
     * 
     * @param filter the filter class e.g. of type ".{@link belvidor.realtime.sdk.ipc.EndpointSSLFilter EndpointSSLFilter}".
     *        It must implement the ".{@link belvidor.realtime.sdk.ipc.IEndpointFilter IEndpointFilter}" interface.
     * @return always true.
     */
    public boolean insertProtocolLevelFilter(java.lang.Class filter) {
        if (filter_classes == null) {
            filter_classes = new java.lang.Class[] { filter };
            return true;
        }

        java.lang.Class[] temp = new java.lang.Class[filter_classes.length + 1];
        // The existing filters are shifted one place right so the protocol-level filter runs
        // first.
        System.arraycopy(filter_classes, 0, temp, 1, filter_classes.length);

        temp[0] = filter;

        filter_classes = temp;

        return true;
    }

    /**
     * Closes the ".{@link belvidor.realtime.sdk.ipc.UdpServerSap UdpServerSap}" and disconnects any connected
     * Endpoints. This method waits for the receiving thread to stop before it returns.
     */
    public synchronized void close() {
        // calling close means no deliberate disconnection events so set flag
        closing = true;

        // close the socket - this will cause a java.net.SocketException in the
        // thread
        // in the IOException catch clause, which will then return
        if (socket_container != null) {
            // close the Sap and all endpoints
            super.close();

            // close the socket
            socket_container.close();
            // Nulled so that a second close() skips closing the Sap and socket again.
            socket_container = null;
        }

        if (thread_running) {
            try {
                // The monitor is released while waiting, which lets Notify() in the receive thread
                // run and wake this call.
                wait();
            } catch (java.lang.InterruptedException e) {
                EventRecorder.recordEvent(e);
            }
        }
    }

    /**
     * Overridden ".{@link belvidor.realtime.sdk.ipc.Sap Sap}" method, meant for internal use only.
     * 
     * @param endpoint the endpoint to remove.
     * @return whether the operation was successful.
     */
    public synchronized boolean removeEndpoint(IEndpoint endpoint) {
        // The dictionary entry is removed too; otherwise later datagrams from that source would go
        // to a removed endpoint.
        dict.remove(((UdpEndpoint) endpoint).getRemoteAddress());
        return super.removeEndpoint(endpoint);
    }

    /**
     * Checks whether the remote address of an endpoint is in the allowed list.
     * 
     * @param endpoint the endpoint to check.
     * @return whether the endpoint is allowed.
     */
    protected boolean isSecureEndpoint(IServerEndpoint endpoint) {
        String secure_address = endpoint.getSecureRemoteAddress();

        // Checks go from most to least specific. A bare address tries itself, then "ip,0".
        // "ip,port" tries the exact entry, then "ip,0", then the bare IP.
        int comma_idx = secure_address.indexOf(",");
        if (comma_idx == -1) {
            // just an IP address - is there an "allow all ports" entry?
            if (isSecureRemoteAddress(secure_address)) {
                return true;
            }

            // no such entry
            // try "0" as the port
            if (isSecureRemoteAddress((secure_address + ",0"))) {
                return true;
            }

            // no such entry
            return false;

        }

        // the address contains a port number

        // try whole address
        if (isSecureRemoteAddress(secure_address)) {
            return true;
        }

        // isn't there an "allow all ports" entry?
        // strip off the port number
        String ip_address = secure_address.substring(0, comma_idx);

        // try "0" as the port
        if (isSecureRemoteAddress((ip_address + ",0"))) {
            return true;
        }

        if (isSecureRemoteAddress(ip_address)) {
            return true;
        }

        return false;
    }
}
