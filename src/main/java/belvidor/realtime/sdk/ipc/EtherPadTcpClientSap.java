/*
 * Builds a raw TCP client SAP whose endpoints use the single filter class
 * EndpointFilterHeaderStreamEtherPad. Each constructor hands that list to TcpRawClientSap together
 * with the caller's description, event queue and user reference.
 */
package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.Queue;

/**
 * Raw TCP client with an EtherPad header stream.
 * 
 * Filters in use: EndpointFilterHeaderStreamEtherPad
 * 
 * @see EndpointFilterHeaderStreamEtherPad
 */
public class EtherPadTcpClientSap extends TcpRawClientSap
{
    private static Class[] filter_classes =
    {
        EndpointFilterHeaderStreamEtherPad.class
    };
    
    public EtherPadTcpClientSap(String description, Queue event_q, Object user_ref)
    {
        // No address or local port is given here: null and 0 are passed on to TcpRawClientSap as
        // they are.
        super(description, event_q, user_ref, filter_classes, null, 0);
    }

    public EtherPadTcpClientSap(String description, Queue event_q, Object user_ref, String ip_address, int local_port_nr)
    {
        super(description, event_q, user_ref, filter_classes, ip_address, local_port_nr);
    }
}
