package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.RS232ClientSap;
import belvidor.realtime.sdk.ipc.RS232ServerSap;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.Queue;

/**
 * This builds RS232 serial SAPs from node SAP configuration. The configured address is used as the
 * port name.
 */
public class RS232SapFactory extends ASapFactory
{
	public RS232SapFactory()
	{			
	}

	/*--------------------------------------------------------------------------
	 * ASapFactory methods implementation
	 *-------------------------------------------------------------------------*/
	/**
	 * (override)
	 */
	public Sap createClientSap(NodeSapConfiguration sap_config,
			Queue q, Object user_ref) throws Exception
	{
		// A server-type configuration is rejected here with an exception that names the expected
		// and actual types.
		if ( !sap_config.isClient() )
		{
			throw new XNodeSapInvalidConfig(sap_config.getSapName(), "Type", "Server", "Client");
		}
		
		String port_name  = sap_config.getAddress();
		String setup_data = sap_config.getSetupData();
		// If the setup data contains no comma, the whole string is used as the port setup. A null
		// setup data string throws NullPointerException. Otherwise only the text before the first
		// comma is used; for "a,b" the port setup is "a".
		int split_ix = setup_data.indexOf(',');
		String port_setup = split_ix < 0 ? setup_data : setup_data.substring(0, split_ix);
		Sap sap = new RS232ClientSap(
			sap_config.getSapName(),
			q, user_ref,
			port_name,
			port_setup);
		// filter properties
		if (sap_config.getFilterProperties() != null)
		{
			// Filter properties are applied only when they are configured; otherwise the SAP keeps
			// its own defaults.
			sap.setFilterProperties(sap_config.getFilterProperties());
		}
		return sap;
	}
	
	/**
	 * (override)
	 */
	public Sap createServerSap(NodeSapConfiguration sap_config,
			Queue q, Object user_ref) throws Exception
	{
		// A client-type configuration is rejected here; the exception arguments are in the reverse
		// order from createClientSap.
		if ( sap_config.isClient() )
		{
			throw new XNodeSapInvalidConfig(sap_config.getSapName(), "Type", "Client", "Server");
		}
		
		// the port setup is the part of the setup data before the first comma
		String port_name  = sap_config.getAddress();
		String setup_data = sap_config.getSetupData();
		// The setup data is split the same way as in createClientSap.
		int split_ix = setup_data.indexOf(',');
		String port_setup = split_ix < 0 ? setup_data : setup_data.substring(0, split_ix);

		// A server SAP is built here, but getEndpoint casts to RS232ClientSap. Endpoints are
		// therefore only obtainable for SAPs created by createClientSap; any other SAP causes a
		// ClassCastException.
		Sap sap = new RS232ServerSap(
			sap_config.getSapName(),
			q, user_ref,
			port_name,
			port_setup);
		// filter properties
		if (sap_config.getFilterProperties() != null)
		{
			sap.setFilterProperties(sap_config.getFilterProperties());
		}
		return sap;
	}
	
	/**
	 * (override)
	 */
	public IClientEndpoint getEndpoint(Sap sap,
									   NodeConnectionConfiguration conn_config)
	{
		/**
		 * For serial connectivity, we return the Endpoint held by the sap itself;
		 * the connection configuration is ignored
		 */
		return ((RS232ClientSap)sap).getEndpoint();
	}

	/**
	 * (override)
	 */
	public void allowEndpoint(Sap sap,
							  NodeConnectionConfiguration conn_config)
	{
		
	}
}
