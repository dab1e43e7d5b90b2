package belvidor.realtime.apps.hsm;

import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.node.NodeSapConfiguration;
import belvidor.realtime.sdk.node.TcpRawSapFactory;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * The ATALLA SAP factory: it makes sure that EndpointFilterAtalla is inserted
 * as application level filter on every SAP it creates.
 */
public class AtallaSapFactory extends TcpRawSapFactory {
	public AtallaSapFactory() {
	}

	/**
	 * Creates a client sap (e.g. if sap_config.isClient() is true).
	 */
	public Sap createClientSap(NodeSapConfiguration sap_config, Queue q, Object user_ref) throws Exception {
		// The protocol value 15 replaces whatever the incoming config carried; only the sap name,
		// client flag, address, stripped setup data, IP-secure flag and connection limit are
		// copied over.
		NodeSapConfiguration new_config = new NodeSapConfiguration(sap_config.getSapName(), sap_config.isClient(),
				15, // TCP filter properties
				sap_config.getAddress(), stripClassName(sap_config.getSetupData()), sap_config.isIPSecure(),
				sap_config.getMaxNumberOfConnectionsAllowed());
		Sap sap = super.createClientSap(new_config, q, user_ref);
		// The filter is inserted after the base factory has built the sap, so every sap returned
		// from here carries it.
		sap.insertApplicationLevelFilter(EndpointFilterAtalla.class);
		return sap;
	}

	/**
	 * Creates a server sap (e.g. if sap_config.isClient() is false)
	 */
	public Sap createServerSap(NodeSapConfiguration sap_config, Queue q, Object user_ref) throws Exception {
		NodeSapConfiguration new_config = new NodeSapConfiguration(sap_config.getSapName(), sap_config.isClient(),
				15, // TCP filter properties
				sap_config.getAddress(), stripClassName(sap_config.getSetupData()), sap_config.isIPSecure(),
				sap_config.getMaxNumberOfConnectionsAllowed());
		Sap sap = super.createServerSap(new_config, q, user_ref);
		sap.insertApplicationLevelFilter(EndpointFilterAtalla.class);
		return sap;
	}

	/**
	 * Drops everything up to and including the first comma, e.g. "Cls,host 1500" becomes "host
	 * 1500"; setup data without a comma is a configuration error and throws.
	 */
	protected String stripClassName(String setup_data) {
		// The result of this split is discarded; only the indexOf below decides the outcome.
		Convert.split(setup_data, ',');
		int idx = setup_data.indexOf(",");
		if (idx == -1) {
			throw new XSoftwareFailure("HSM Load Balancer SAP Configuration error!");
		}
		return setup_data.substring(idx + 1);
	}
}
