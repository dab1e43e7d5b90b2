package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.Queue;

public class TcpClientSapNbsHost extends TcpRawClientSap
{
	/**
	 * Filters in the order listed; the order is kept as given.
	 */
	private static Class[]	filter_classes	= 
	{
		EndpointFilterTelnet.class, EndpointFilterNbsHost.class
	};


 	/**
     * Constructor
     * <p>
     * This constructor creates a new SAP (Service Access Point) for the TCP/IP protocol.        
     *
     * @param description   - this parameter is used by SAP to identify itself in error messages.
     *
     * @param event_q       - SAP events are passed to this event queue.  This event queue can
     *                        be retrieved using the <i>getEventQ</i> method.
     *
     * @param user_ref      - SAP stores a reference to this object for future use.  This reference
     *                        can be retrieved using the <i>getUserRef</i> method.
     */
	public TcpClientSapNbsHost(String description, Queue event_q, Object user_ref)
	{
		super(description, event_q, user_ref, filter_classes, null, 0);
	}
 	

    /**
     * Constructor
     * <p>
     * This constructor creates a new SAP (Service Access Point) for the TCP/IP protocol for use by 
     * client endpoints. The exact local socket address can be pre-defined using this method.
     * Otherwise, a random local socket address will be bound to automatically when a connection is made.
     *
     * @param description    - this parameter is used by SAP to identify itself in error messages.
     *
     * @param event_q        - SAP events are passed to this event queue.  This event queue can
     *                       be retrieved using the <i>SAP.getEventQ</i> method.
     *
     * @param user_ref       - SAP stores a reference to this object for future use.  This reference
     *                       can be retrieved using the <i>SAP.getUserRef</i> method.
     *
     * @param ip_address  	- local IP address to which client is to be bound.
     *
     * @param local_port_nr 	- local port number to which client is to be bound.
     *
     */
    public TcpClientSapNbsHost(String description, Queue event_q, Object user_ref,
	   String ip_address, int local_port_nr)
	{
		super(description, event_q, user_ref, filter_classes, ip_address, local_port_nr);
	}
};
