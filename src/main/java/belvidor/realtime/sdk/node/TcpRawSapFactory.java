package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.ipc.EndpointFilterDialupATMHost;
import belvidor.realtime.sdk.ipc.EndpointFilterEchoClient;
import belvidor.realtime.sdk.ipc.EndpointFilterEchoServer;
import belvidor.realtime.sdk.ipc.EndpointFilterHeaderStreamBelvidor;
import belvidor.realtime.sdk.ipc.EndpointFilterHeaderStreamInetco;
import belvidor.realtime.sdk.ipc.EndpointFilterRss;
import belvidor.realtime.sdk.ipc.EtherPadTcpClientSap;
import belvidor.realtime.sdk.ipc.EtherPadTcpServerSap;
import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.InetcoTcpClientSap;
import belvidor.realtime.sdk.ipc.InetcoTcpServerSap;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpClientSap;
import belvidor.realtime.sdk.ipc.TcpClientSapBelvidor2;
import belvidor.realtime.sdk.ipc.TcpClientSapGE;
import belvidor.realtime.sdk.ipc.TcpClientSapNbsHost;
import belvidor.realtime.sdk.ipc.TcpClientSapRex;
import belvidor.realtime.sdk.ipc.TcpClientSapRssHost;
import belvidor.realtime.sdk.ipc.TcpRawClientSap;
import belvidor.realtime.sdk.ipc.TcpRawServerSap;
import belvidor.realtime.sdk.ipc.TcpServerSap;
import belvidor.realtime.sdk.ipc.TcpServerSapBelvidor2;
import belvidor.realtime.sdk.ipc.TcpServerSapDialupATMHost;
import belvidor.realtime.sdk.ipc.TcpServerSapGE;
import belvidor.realtime.sdk.ipc.TcpServerSapRex;
import belvidor.realtime.sdk.ipc.TcpServerSapTNS;
import belvidor.realtime.sdk.ipc.VisaNetTcpClientSap;
import belvidor.realtime.sdk.ipc.VisaNetTcpServerSap;
import belvidor.realtime.sdk.util.Queue;

/**
 * A factory for the TCP Saps of a node. The protocol of the Sap configuration 
 * selects the Sap class, and so the stream filters used on its endpoints:
 * <ul>
 * <li>TCP: the Belvidor header stream;</li>
 * <li>RAW_TCP: no filter at all;</li>
 * <li>INETCO_TCP, VISANET_TCP, ETHERPAD_TCP, BELVIDOR_2_TCP, REX_TCP, GE_TCP: the header stream of
 * that name;</li>
 * <li>ISO8583_93_OVER_TCP: no header, messages are delimited by parsing the ISO 8583-93 message;</li>
 * <li>TELNET_TCP_NBS: telnet to an NBS host (client only);</li>
 * <li>DIALUP_TCP, TNS_TCP: dial-up ATM host (server only);</li>
 * <li>VISA2_INETCO_TCP: dial-up ATM host behind the Inetco header stream;</li>
 * <li>BELVIDOR_ECHO_TCP: the Belvidor header stream with echo polling.</li>
 * </ul>
 * The address of the Sap is the local address, in the form "&lt;IP address&gt;,&lt;port&gt;" or
 * "&lt;port&gt;"; a client Sap may leave it empty. The address of a connection is
 * "&lt;host&gt;,&lt;port&gt;". The setup data is not used.
 */
public class TcpRawSapFactory extends ASapFactory
{
	/**
	 * Default constructor
	 */
	public TcpRawSapFactory()
	{
	}

	// -- implementation of ASapFactory interface

	@Override
	public Sap createClientSap(NodeSapConfiguration sap_config, Queue q, Object user_ref) throws Exception
	{
		if (!sap_config.isClient()) // sanity check
			throw new XNodeSapInvalidConfig(sap_config.getSapName(), "Type", "Server", "Client");

		// Address parsing comes before the protocol switch, so a bad address is reported even for
		// a protocol this side rejects.
		String ip_address = getLocalHostName(sap_config);
		int port = getLocalPort(sap_config);

		String name = sap_config.getSapName();
		Sap sap;
		switch (sap_config.getProtocol())
		{
			case Protocol.TCP:
				sap = new TcpClientSap(name, q, user_ref, ip_address, port);
				break;
			case Protocol.INETCO_TCP:
				sap = new InetcoTcpClientSap(name, q, user_ref, ip_address, port);
				break;
			case Protocol.VISANET_TCP:
				sap = new VisaNetTcpClientSap(name, q, user_ref, ip_address, port);
				break;
			case Protocol.ETHERPAD_TCP:
				sap = new EtherPadTcpClientSap(name, q, user_ref, ip_address, port);
				break;
			case Protocol.RAW_TCP:
				sap = new TcpRawClientSap(name, q, user_ref, null, ip_address, port);
				break;
			case Protocol.TELNET_TCP_NBS:
				sap = new TcpClientSapNbsHost(name, q, user_ref, ip_address, port);
				break;
			case Protocol.ISO8583_93_OVER_TCP:
				sap = new TcpClientSapRssHost(name, q, user_ref, ip_address, port);
				break;
			case Protocol.BELVIDOR_2_TCP:
				sap = new TcpClientSapBelvidor2(name, q, user_ref, ip_address, port);
				break;
			case Protocol.REX_TCP:
				sap = new TcpClientSapRex(name, q, user_ref, ip_address, port);
				break;
			case Protocol.GE_TCP:
				sap = new TcpClientSapGE(name, q, user_ref, ip_address, port);
				break;
			case Protocol.VISA2_INETCO_TCP:
				sap = new TcpRawClientSap(name, q, user_ref, 
					new Class[] { EndpointFilterHeaderStreamInetco.class, EndpointFilterDialupATMHost.class }, 
					ip_address, port);
				break;
			case Protocol.BELVIDOR_ECHO_TCP:
				// The side that connects answers the echo requests of the side that listens.
				sap = new TcpRawClientSap(name, q, user_ref, 
					new Class[] { EndpointFilterHeaderStreamBelvidor.class, EndpointFilterEchoServer.class }, 
					ip_address, port);
				break;
			// Protocols this factory does not know also land here and are reported as server-only.
			default:
				// Dial-up ATM and TNS hosts only accept connections.
				throw new XNodeSapInvalidConfig(sap_config.getSapName(), "Type", "Client", "Server");
		}

		// Filter properties are applied only when configured. A null set leaves the Sap as
		// constructed.
		if (sap_config.getFilterProperties() != null)
			sap.setFilterProperties(sap_config.getFilterProperties());

		return sap;
	}

	@Override
	public Sap createServerSap(NodeSapConfiguration sap_config, Queue q, Object user_ref) throws Exception
	{
		if (sap_config.isClient()) // sanity check
			throw new XNodeSapInvalidConfig(sap_config.getSapName(), "Type", "Client", "Server");

		String ip_address = getLocalHostName(sap_config);
		int port = getLocalPort(sap_config);

		String name = sap_config.getSapName();
		// Security and the connection limit are read only for listening Saps.
		boolean secure = sap_config.isIPSecure();
		int max_nr_conn = sap_config.getMaxNumberOfConnectionsAllowed();
		Sap sap;
		switch (sap_config.getProtocol())
		{
			case Protocol.TCP:
				sap = new TcpServerSap(name, q, user_ref, secure, max_nr_conn, ip_address, port);
				break;
			case Protocol.INETCO_TCP:
				sap = new InetcoTcpServerSap(name, q, user_ref, secure, max_nr_conn, ip_address, port);
				break;
			case Protocol.VISANET_TCP:
				sap = new VisaNetTcpServerSap(name, q, user_ref, secure, max_nr_conn, ip_address, port);
				break;
			case Protocol.ETHERPAD_TCP:
				sap = new EtherPadTcpServerSap(name, q, user_ref, secure, max_nr_conn, ip_address, port);
				break;
			case Protocol.RAW_TCP:
				sap = new TcpRawServerSap(name, q, user_ref, secure, max_nr_conn, null, ip_address, port);
				break;
			case Protocol.ISO8583_93_OVER_TCP:
				// No dedicated server class is used here: the raw Sap with the RSS filter delimits
				// messages, while the client side uses TcpClientSapRssHost.
				sap = new TcpRawServerSap(name, q, user_ref, secure, max_nr_conn, 
					new Class[] { EndpointFilterRss.class }, ip_address, port);
				break;
			case Protocol.BELVIDOR_2_TCP:
				sap = new TcpServerSapBelvidor2(name, q, user_ref, secure, max_nr_conn, ip_address, port);
				break;
			case Protocol.DIALUP_TCP:
				sap = new TcpServerSapDialupATMHost(name, q, user_ref, secure, max_nr_conn, ip_address, port);
				break;
			case Protocol.TNS_TCP:
				sap = new TcpServerSapTNS(name, q, user_ref, secure, max_nr_conn, ip_address, port);
				break;
			case Protocol.REX_TCP:
				sap = new TcpServerSapRex(name, q, user_ref, secure, max_nr_conn, ip_address, port);
				break;
			case Protocol.GE_TCP:
				sap = new TcpServerSapGE(name, q, user_ref, secure, max_nr_conn, ip_address, port);
				break;
			case Protocol.VISA2_INETCO_TCP:
				sap = new TcpRawServerSap(name, q, user_ref, secure, max_nr_conn, 
					new Class[] { EndpointFilterHeaderStreamInetco.class, EndpointFilterDialupATMHost.class }, 
					ip_address, port);
				break;
			case Protocol.BELVIDOR_ECHO_TCP:
				// The side that listens sends the echo requests.
				sap = new TcpRawServerSap(name, q, user_ref, secure, max_nr_conn, 
					new Class[] { EndpointFilterHeaderStreamBelvidor.class, EndpointFilterEchoClient.class }, 
					ip_address, port);
				break;
			// Unknown protocols also land here and are reported as client-only.
			default:
				// The NBS host is only ever connected to.
				throw new XNodeSapInvalidConfig(sap_config.getSapName(), "Type", "Server", "Client");
		}

		if (sap_config.getFilterProperties() != null)
			sap.setFilterProperties(sap_config.getFilterProperties());

		return sap;
	}

	@Override
	public IClientEndpoint getEndpoint(Sap sap, NodeConnectionConfiguration conn_config)
	{
		// The Sap must be a TcpRawClientSap, or the cast throws ClassCastException.
		return ((TcpRawClientSap) sap).getEndpoint(getHostName(conn_config.getAddress()),
				getPort(conn_config.getAddress()));
	}

	/**
	 * The connection address is passed as configured, without splitting it into host and port as
	 * UdpSapFactory does.
	 */
	@Override
	public void allowEndpoint(Sap sap, NodeConnectionConfiguration conn_config)
	{
		// Only the host is registered, so the remote side may connect from any port.
		((TcpRawServerSap) sap).allowEndpoint(conn_config.getAddress());
	}

	// ------------------------------------------------------------------

	/**
	 * The host part of a connection address ("&lt;host&gt;,&lt;port&gt;"). Also used by
	 * {@link UdpSapFactory}.
	 */
	static String getHostName(String address)
	{
		// The address must contain a comma. With none, split_ix is -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int split_ix = address.indexOf(',');

		// For example, "hostA , 7000" gives "hostA".
		return (address.substring(0, split_ix).trim());
	}

	/**
	 * The port part of a connection address ("&lt;host&gt;,&lt;port&gt;"). Also used by
	 * {@link UdpSapFactory}.
	 */
	static int getPort(String address)
	{
		// A missing comma here parses the whole string as the port. A bad port throws
		// NumberFormatException unwrapped.
		int split_ix = address.indexOf(',');

		return (Integer.parseInt(address.substring(split_ix + 1).trim()));
	}

	/**
	 * The IP address part of the Sap address, or null (all local addresses) when the address holds
	 * only a port, or when a client Sap has no address. Also used by {@link UdpSapFactory}.
	 */
	static String getLocalHostName(NodeSapConfiguration sap_config)
	{
		// A missing server address is reported by getLocalPort.
		String address = sap_config.getAddress();
		// "7000" gives null, while ",7000" gives the empty string rather than null.
		int split_ix = (address == null) ? -1 : address.indexOf(',');
		if (split_ix == -1)
			return null;
		return address.substring(0, split_ix).trim();
	}

	/**
	 * The port part of the Sap address; 0 (any local port) when a client Sap has no address. Also
	 * used by {@link UdpSapFactory}.
	 */
	static int getLocalPort(NodeSapConfiguration sap_config) throws XNodeSapInvalidConfig
	{
		String address = sap_config.getAddress();
		// A client Sap binds to a local address only when one is configured.
		if (sap_config.isClient() && (address == null || address.trim().length() == 0))
			return 0;
		// A null or empty server address fails inside the try, so it is reported as an invalid
		// address too.
		try
		{
			// When there is no comma, split_ix + 1 is 0, so the whole string is parsed as the
			// port.
			int split_ix = address.indexOf(',');
			// For example, "hostA, 7000" and "7000" both give 7000.
			return Integer.parseInt(address.substring(split_ix + 1).trim());
		}
		catch (Exception e)
		{
			XNodeSapInvalidConfig x = new XNodeSapInvalidConfig(sap_config.getSapName(), "address", address,
					"<IP address>,<port>");
			// The parse failure is kept as the cause of the configuration error.
			x.initCause(e);
			throw x;
		}
	}
}
