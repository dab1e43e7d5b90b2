package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.UdpClientSap;
import belvidor.realtime.sdk.ipc.UdpServerSap;
import belvidor.realtime.sdk.util.Queue;

/**
 * A factory for the UDP Saps of a node. No filter is put on the endpoints.
 * The address of the Sap is the local address, in the form 
 * "&lt;IP address&gt;,&lt;port&gt;" or "&lt;port&gt;"; a client Sap may leave it empty. The 
 * address of a connection is "&lt;host&gt;,&lt;port&gt;". The setup data is not used.
 */
public class UdpSapFactory extends ASapFactory
{
	/**
	 * Default constructor
	 */
	public UdpSapFactory()
	{
	}

	// -- implementation of ASapFactory interface

	@Override
	public Sap createClientSap(NodeSapConfiguration sap_config, Queue q, Object user_ref) throws Exception
	{
		if (!sap_config.isClient()) // sanity check
			throw new XNodeSapInvalidConfig(sap_config.getSapName(), "Type", "Server", "Client");

		// These are the same local address rules as TCP: a client with no address gets a null host
		// and port 0.
		String ip_address = TcpRawSapFactory.getLocalHostName(sap_config);
		int port = TcpRawSapFactory.getLocalPort(sap_config);

		// There is a single UDP Sap class, so the configured protocol is not consulted.
		Sap sap = new UdpClientSap(sap_config.getSapName(), q, user_ref, ip_address, port);
		if (sap_config.getFilterProperties() != null)
			sap.setFilterProperties(sap_config.getFilterProperties());

		return sap;
	}

	@Override
	public Sap createServerSap(NodeSapConfiguration sap_config, Queue q, Object user_ref) throws Exception
	{
		if (sap_config.isClient()) // sanity check
			throw new XNodeSapInvalidConfig(sap_config.getSapName(), "Type", "Client", "Server");

		String ip_address = TcpRawSapFactory.getLocalHostName(sap_config);
		int port = TcpRawSapFactory.getLocalPort(sap_config);

		Sap sap = new UdpServerSap(sap_config.getSapName(), q, user_ref, sap_config.isIPSecure(),
				sap_config.getMaxNumberOfConnectionsAllowed(), ip_address, port);
		if (sap_config.getFilterProperties() != null)
			sap.setFilterProperties(sap_config.getFilterProperties());

		return sap;
	}

	@Override
	public IClientEndpoint getEndpoint(Sap sap, NodeConnectionConfiguration conn_config)
	{
		// The Sap must be a UdpClientSap as made by createClientSap. The address must hold
		// "<host>,<port>".
		return ((UdpClientSap) sap).getEndpoint(TcpRawSapFactory.getHostName(conn_config.getAddress()),
				TcpRawSapFactory.getPort(conn_config.getAddress()));
	}

	@Override
	public void allowEndpoint(Sap sap, NodeConnectionConfiguration conn_config)
	{
		((UdpServerSap) sap).allowEndpoint(TcpRawSapFactory.getHostName(conn_config.getAddress()),
				TcpRawSapFactory.getPort(conn_config.getAddress()));
	}
}
