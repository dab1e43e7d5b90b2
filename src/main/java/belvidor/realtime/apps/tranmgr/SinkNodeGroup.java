package belvidor.realtime.apps.tranmgr;

import java.util.ArrayList;

import belvidor.realtime.sdk.util.Parameters;

class SinkNodeGroup {

    private String name;
    private ArrayList<SinkNode> sink_nodes;
    private int authorizer_type;
    
	public SinkNodeGroup(String name, ArrayList<SinkNode> sink_nodes) throws XTmSinkNodeGroupConfigError { 
		this.name = Parameters.requireNonNull(name, "name");
		Parameters.requireNonNull(sink_nodes, "sink_nodes");
	
		// Holds a shallow copy so later changes to the caller's list do not alter the group's
		// membership.
		this.sink_nodes = (ArrayList<SinkNode>) sink_nodes.clone();
		
        // Ensure that all sink nodes of this group are of the same authorizer type.
        int group_auth_type = Integer.MIN_VALUE;
        // MIN_VALUE marks "not yet set", so the first node decides the group type; an empty list
        // leaves the type at MIN_VALUE, which matches none of the acquirer, issuer or check
        // processor checks.
        for (SinkNode sink_node : this.sink_nodes) {
        	int current_auth_type = sink_node.getAuthorizerType();
        	if (group_auth_type == Integer.MIN_VALUE) {
        		group_auth_type = current_auth_type;
        	}
        	// Any node whose type differs from the first node's type rejects the whole group.
        	if (group_auth_type != current_auth_type) {
        		throw new XTmSinkNodeGroupAuthorizerTypeInconsistency(name);
        	}
        }
        this.authorizer_type = group_auth_type;
	}
	
    public String getName() { 
        return name;
    }

    public ArrayList<SinkNode> getSinkNodes() { 
        // Returns a copy so callers cannot change the group's membership through the list.
        return (ArrayList<SinkNode>) sink_nodes.clone();
    }

    public int getAuthorizerType() { 
    	return authorizer_type; 
    }

    public final boolean isAcquirer() { 
        return getAuthorizerType() == 1;
    }

    public final boolean isIssuer() { 
        return getAuthorizerType() == 0;
    }

    public final boolean isCheckProcessor() { 
        return getAuthorizerType() == 2;
    }

    /**
     * Returns true if the sink group is signed on.
     * 
     * A sink group is considered signed on, if any of its sink nodes is 
     * signed on. If there are no sink nodes associated with this group the 
     * method always returns false.
     */
    public boolean isSignedOn() { 
        // Stops at the first signed-on node; with no nodes the loop never runs and the result
        // stays false.
        boolean is_signed_on = false;
        for (SinkNode sink_node : sink_nodes) {
        	is_signed_on = sink_node.isSignedOn(); 
        	if (is_signed_on) break;
        } 
        return is_signed_on; 
    } 
}
