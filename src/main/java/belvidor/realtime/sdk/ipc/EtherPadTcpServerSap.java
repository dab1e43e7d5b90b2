/*
 * Builds a raw TCP server SAP whose endpoints use the single filter class
 * EndpointFilterHeaderStreamEtherPad. Both constructors hand that list to TcpRawServerSap with the
 * caller's security flag, endpoint limit and local port.
 */
package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.Queue;

/**
 * Raw TCP server with an EtherPad header stream.
 * 
 * Filters in use: EndpointFilterHeaderStreamEtherPad
 * 
 * @see EndpointFilterHeaderStreamEtherPad
 */
public class EtherPadTcpServerSap extends TcpRawServerSap
{
    private static Class[] filter_classes =
    {
        EndpointFilterHeaderStreamEtherPad.class
    };
    
    public EtherPadTcpServerSap(String description, Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints, int local_port_nr)
    {
        super(description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, local_port_nr);
    }

    /**
     * Same as the constructor above, plus a bind address that is forwarded unchanged to
     * TcpRawServerSap.
     */
    public EtherPadTcpServerSap(String description, Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints, String ip_address, int local_port_nr)
    {
        super(description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, ip_address, local_port_nr);
    }
}
