package belvidor.realtime.sdk.node;

/**
 * Connection configuration for a node.
 */
public class NodeConnectionConfiguration
{
	public NodeConnectionConfiguration(String address, String setup_data)
	{
		// Both values are stored as given; null is not rejected.
		this.address = address;
		this.setup_data = setup_data;
	}
	
	/**
	 * Retrieve the transmission address to be used to talk to this node. This address might 
	 * be in different formats depending on the transport used.
	 * @return the transmission address.
	 */
	public final String getAddress()
	{
		return address;
	}
	
	/**
	 * Retrieve extra transport specific data stored in the configuration. Specific transports
	 * may or may not use this data.
	 * @return the transport specific setup data.
	 */
	public final String getSetupData()
	{
		return setup_data;
	}

	// private data.
	private String address;
	private String setup_data;
}
