package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.Queue;

/**
 * 
 * 
 *  Implementation of an Inetco TCP Server
 *  
 */
public class InetcoTcpServerSap extends TcpRawServerSap
{
    /*
     *  The filter classes used to build the endpoints of this SAP.
     */
    private static Class[] filter_classes =
    {
        EndpointFilterHeaderStreamInetco.class,
    };

    /**
     *  Constructor.
     * 
     *  @param   description     The description of this SAP.
     *  @param   event_q         The SAP event queue.
     *  @param   user_ref        An optional user reference that can be accessed from the SAP
     *                           instance.
     *  @param   local_port_nr   The port nr on which this server will listen.
     */
    public InetcoTcpServerSap (String description,
                               Queue event_q,
                               Object user_ref,
                               boolean secure,
                               int max_nr_endpoints,
                               int local_port_nr)
    {
        // The server uses only the Inetco header stream filter, with no delayed-connect filter;
        // secure and max_nr_endpoints are passed through unchanged to the base class.
        super (description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, local_port_nr);
    }


    /**
     * 
     * @param   description     The description of this SAP.
     * @param   event_q         The SAP event queue.
     * @param   user_ref        An optional user reference that can be accessed from the SAP
     *                          instance.
     * @param   ip_address      The address to bind to on this machine.
     * @param   local_port_nr   The port on which to listen for incoming connections.
     */
    public InetcoTcpServerSap (String description,
                               Queue event_q,
                               Object user_ref,
                               boolean secure,
                               int max_nr_endpoints,
                               String ip_address,
                               int local_port_nr)
    {
        // Same as the other constructor, but listens only on the given local address instead of
        // leaving the address choice to the base class.
        super (description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, ip_address, local_port_nr);
    }
}
