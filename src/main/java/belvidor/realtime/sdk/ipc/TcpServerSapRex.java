/*
 * Gives every endpoint of a TcpRawServerSap the single EndpointFilterHeaderStreamRex filter, bound
 * by port or by address and port, with blocking sockets and no keep-alives.
 */
package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.Queue;

public class TcpServerSapRex extends TcpRawServerSap {
    /**
     * Shared static chain; the insert methods copy it instead of changing it.
     */
    private static Class[] filter_classes = { EndpointFilterHeaderStreamRex.class };

    public TcpServerSapRex(String description, Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints,
            int local_port_nr) {
        super(description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, local_port_nr);
    }

    public TcpServerSapRex(String description, Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints, 
            String ip_address, int local_port_nr) {
        super(description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, ip_address, local_port_nr);
    }

}
