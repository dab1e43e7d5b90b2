package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.Queue;

/**
 * Server service point that APACS 30 terminals connect to; its endpoints take the host side of
 * the link through the APACS 30 host filter (ENQ on connect, STX/ETX/LRC framing, ACK/NAK).
 */
public class Apacs30ServerSap extends TcpRawServerSap {
    /**
     * Every service point of this kind shares this one array, so each of its endpoints gets only
     * the APACS 30 host filter.
     */
    private static Class[] filter_classes = { EndpointFilterApacs30Host.class };

    public Apacs30ServerSap(String description, Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints,
            int local_port_nr) {
        // The filter classes go to the superclass, which applies them to the endpoints it creates.
        super(description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, local_port_nr);
    }

    public Apacs30ServerSap(String description, Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints,
            String ip_address, int local_port_nr) {
        super(description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, ip_address, local_port_nr);
    }
}
