/*
 * Describes a queried route by destination names and flags rather than a resolved SinkNode object,
 * filling the inherited draft capture and routing group and answering each destination override
 * from its own stored fields.
 */
package belvidor.realtime.apps.tranmgr;

class RouteQueryRoute extends Route
{
	/* ATTRIBUTES */
	private String sink_node_name = null;
	private String sink_node_group_name = null;
	private int authorizer_type;
	private boolean is_signed_on;
	
	RouteQueryRoute( 
		String sink_node_name, 
		String sink_node_group_name, 
		int authorizer_type, 
		boolean is_signed_on, 
		int draft_capture, 
		String routing_group )
	{
		// No SinkNode object is held, so destination details come only from the name fields below.
		this.sink_node = null;
		this.draft_capture = draft_capture;
		this.routing_group = routing_group;
		this.sink_node_name = sink_node_name;
		this.sink_node_group_name = sink_node_group_name;
		this.authorizer_type = authorizer_type;
		this.is_signed_on = is_signed_on;
	}
	
	// Name of the sink node, else of the sink node group.
	@Override
	public String getDestinationName()
	{
		if ( sink_node_name != null )
			return sink_node_name;

		if ( sink_node_group_name != null )
			return sink_node_group_name;
		
		// Reached only when neither name was supplied.
		return null;
	}

	// Authorizer type 1 denotes the acquirer.
	@Override
	public boolean destinationIsAcquirer()
	{
		return authorizer_type == 1;
	}

	@Override
	public boolean destinationIsSignedOn()
	{
		return is_signed_on;
	}
	
	@Override
	public boolean destinationIsSinkNode()
	{
		return sink_node_name != null;
	}
	
	/**
	 * If both names are set, this and destinationIsSinkNode both return true, while
	 * getDestinationName reports the sink node name.
	 */
	@Override
	public boolean destinationIsSinkNodeGroup()
	{
		return sink_node_group_name != null;
	}
}
