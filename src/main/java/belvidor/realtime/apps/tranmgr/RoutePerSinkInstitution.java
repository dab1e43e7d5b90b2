/*
 * Holds a sink node, institution and source node name, each set only by the constructor;
 * getSinkNode exposes one of them, while institution is only stored.
 */
package belvidor.realtime.apps.tranmgr;

class RoutePerSinkInstitution 
{
	private String institution = null;
	private String source_node = null;
	private String sink_node = null;
	
	/**
	 * Arguments arrive in sink node, institution, source node order, which differs from the field
	 * declaration order.
	 */
	RoutePerSinkInstitution(String sink_node, String institution, String source_node) 
	{ 
	    this.sink_node          = sink_node; 
		this.institution      	= institution; 
		this.source_node      	= source_node; 
	}

	public String getSinkNode()
	{ 
		return source_node;
	}
}

//------------------------------------------------------------------------------------------------------------------------
