package belvidor.realtime.apps.hsm;

import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.node.NodeSapConfiguration;
import belvidor.realtime.sdk.node.TcpRawSapFactory;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * TCP raw SAP factory whose setup data begins with a class name and a comma; this part is removed
 * before it reaches the base factory, and every SAP gets the Racal endpoint filter.
 */
public class RacalSapFactory extends TcpRawSapFactory
{
	/**
	 * Create a Client SAP
	 * @param sac SAP Configuration information
	 * @param q Event queue where events arrive describing interactions with this SAP
	 * @param user_ref Object reference supplied by this SAP factory's client
	 * @return ISAP The new SAP
	 */
	public Sap createClientSap(NodeSapConfiguration sac, Queue q, Object user_ref) throws Exception
	{                
		//Copy the SAP configuration without the class name in the setup data
		NodeSapConfiguration new_sap_config = new NodeSapConfiguration(sac.getSapName(),
																	   sac.isClient(),
																	   0,
                                                                       sac.getAddress(),
																	   stripClassName(sac.getSetupData()),
																	   sac.isIPSecure(),
																	   sac.getMaxNumberOfConnectionsAllowed()
                                                                        );

		// The configuration passed on carries the stripped setup data and 0 in the third argument.
		Sap sap = super.createClientSap(new_sap_config, q, user_ref);
        // The filter is added after the SAP is built, on both the client and the server side.
        sap.insertApplicationLevelFilter(EndpointFilterRacal.class);
        return sap;
	}

	/**
	 * Create a Server SAP
	 * @param sac SAP Configuration information
	 * @param q Event queue where events arrive describing interactions with this SAP
	 * @param user_ref Object reference supplied by this SAP factory's client
	 * @return ISAP The new SAP
	 */
	public Sap createServerSap(NodeSapConfiguration sac, Queue q, Object user_ref) throws Exception
    {
		//Copy the SAP configuration without the class name in the setup data
		NodeSapConfiguration new_sap_config = new NodeSapConfiguration(sac.getSapName(),
																	   sac.isClient(),
																	   0,
                                                                       sac.getAddress(),
																	   stripClassName(sac.getSetupData()),
																	   sac.isIPSecure(),
																	   sac.getMaxNumberOfConnectionsAllowed()
                                                                        );

        // Built the same way as the client SAP so both sides see the same setup data.
        Sap sap = super.createServerSap(new_sap_config, q, user_ref);
        sap.insertApplicationLevelFilter(EndpointFilterRacal.class);
        return sap;
	}

	/**
	 * Discards everything up to and including the first comma
	 */
	protected String stripClassName(String setup_data)
	{
		// The return value is discarded; only the indexOf below decides the result.
		Convert.split(setup_data, ',');
		// Only the first comma counts: with setup data "A,B,C" the result is "B,C". Setup data
		// with no comma is a configuration error.
		int idx = setup_data.indexOf(",");
		if (idx == -1)
			throw new XSoftwareFailure("HSM Load Balancer SAP Configuration error!");
		else
			return setup_data.substring(idx + 1);
	}
}
