/*
 * Creates client service access points that hand one header-stream filter class to the raw TCP
 * client; one constructor fixes the local address and port, the other passes null and 0.
 */
package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.Queue;

public class TcpClientSapGE extends TcpRawClientSap
{
	private static Class[]	filter_classes	= { EndpointFilterHeaderStreamGE.class };


 	public TcpClientSapGE(String description, Queue event_q, Object user_ref)
	{
		super(description, event_q, user_ref, filter_classes, null, 0);
	}
 	

   	public TcpClientSapGE(String description, Queue event_q, Object user_ref,
	   String ip_address, int local_port_nr)
	{
		super(description, event_q, user_ref, filter_classes, ip_address, local_port_nr);
	}	
};
