package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.Queue;

/**
 * 
 * 
 *  Implementation of an Inetco TCP client
 *  
 */
public class InetcoTcpClientSap extends TcpRawClientSap
{
    /*
     *  The filter classes used to build the endpoints of this SAP.
     */
    private static Class[] filter_classes =
    {
        EndpointFilterHeaderStreamInetco.class,
        EndpointFilterDelayedConnect.class
    };

    /**
     *  Constructor.
     * 
     *@param   description   the description of this SAP.
     *@param   event_q       the SAP event queue.
     *@param  user_ref   An optional user reference that can be accessed from the SAP
     *          instance.
     */
    public InetcoTcpClientSap (String description,
                               Queue event_q,
                               Object user_ref)
    {
        // The client filter chain is the Inetco header stream filter followed by the
        // delayed-connect filter; a null address and port 0 leave the local bind choice to the
        // base class.
        super (description, event_q, user_ref, filter_classes, null, 0);
    }


    /**
     *  Constructor.
     * 
     * @param   description     The description of this SAP.
     * @param   event_q         The SAP event queue.
     * @param   user_ref        An optional user reference that can be accessed from the SAP
     *                          instance.
     * @param   ip_address      The local address to bind to
     * @param   local_port_nr   The port to bind to.
     */
    public InetcoTcpClientSap (String description,
                               Queue event_q,
                               Object user_ref,
                               String ip_address,
                               int local_port_nr)
    {
        // Same filter chain as the other constructor, but the socket is bound to the given local
        // address and port before connecting.
        super (description, event_q, user_ref, filter_classes, ip_address, local_port_nr);
    }
}
