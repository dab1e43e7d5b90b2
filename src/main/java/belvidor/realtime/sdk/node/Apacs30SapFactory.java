/*
 * Builds server-side APACS30 SAPs from node SAP configuration, while client SAP creation and
 * client endpoint lookup throw. createServerSap parses the "<IP address>,<port>" address into host
 * and port, then builds the SAP. allowEndpoint splits a connection address the same way and
 * registers that host and port on the server SAP, which it casts to Apacs30ServerSap.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.ipc.Apacs30ServerSap;
import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * A factory for creating APACS30 Server Saps.
 */
public class Apacs30SapFactory extends ASapFactory
{
	/**
	 * Default constructor
	 */
	public Apacs30SapFactory()
	{
	}

	// -- implementation of ASapFactory interface

	@Override
	public Sap createClientSap(NodeSapConfiguration sap_config, Queue q, Object user_ref) throws Exception
	{
		throw new XSoftwareFailure("APACS30_HOST_OVER_TCP client not supported");
	}

	@Override
	public Sap createServerSap(NodeSapConfiguration sap_config, Queue q, Object user_ref) throws Exception
	{
		if (sap_config.isClient()) // sanity check
			throw new XNodeSapInvalidConfig(sap_config.getSapName(), "Type", "Client", "Server");

		String address = sap_config.getAddress();
		String ip_address;
		int port;
		try
		{
			int split_ix = address.indexOf(',');
			// we don't strictly require an IP component to the address (=>
			// localhost); but a port element is required
			if (split_ix == -1)
				ip_address = "localhost";
			else
				ip_address = address.substring(0, split_ix).trim();

			port = Integer.parseInt(address.substring(split_ix + 1).trim());
		}
		catch (Exception e)
		{
			// Any parse failure, such as a null address or a non-numeric port, is reported as an
			// invalid address setting, keeping the original exception as cause.
			XNodeSapInvalidConfig x = new XNodeSapInvalidConfig(sap_config.getSapName(), "address", address,
					"<IP address>,<port>");
			x.initCause(e);
			throw x;
		}

		Sap sap = new Apacs30ServerSap(sap_config.getSapName(), q, user_ref, sap_config.isIPSecure(),
				sap_config.getMaxNumberOfConnectionsAllowed(), ip_address, port);
		if (sap_config.getFilterProperties() != null)
			sap.setFilterProperties(sap_config.getFilterProperties());

		return sap;
	}

	@Override
	public IClientEndpoint getEndpoint(Sap sap, NodeConnectionConfiguration conn_config)
	{
		throw new XSoftwareFailure("APACS30_HOST_OVER_TCP client not supported");
	}

	@Override
	public void allowEndpoint(Sap sap, NodeConnectionConfiguration conn_config)
	{
		((Apacs30ServerSap) sap).allowEndpoint(getHostName(conn_config.getAddress()),
				getPort(conn_config.getAddress()));
	}

	// ------------------------------------------------------------------

	protected String getHostName(String address)
	{
		// The host is the text before the first comma, taken without trimming.
		int split_ix = address.indexOf(',');

		return (address.substring(0, split_ix));
	}

	protected int getPort(String address)
	{
		int split_ix = address.indexOf(',');

		// With no comma, the whole address is parsed as the port.
		return (Integer.parseInt(address.substring(split_ix + 1)));
	}
}
