package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext;

/**
 * Represents a Control node.
 */
final class ControlNode {

    /** The node name. */
    private String name = null;  
    /** The context for this Node instance. */
    private ControlNodeContext context = null;     
    

    /**
     * Constructs a ControlNode instance.
     * @param node_name
     *            the node name.
     */
    public ControlNode(String node_name) {
        
        name = node_name;
        // One context is created per node, and getAsContext always returns that same instance.
        context = new ControlNodeContext(node_name);
    }
    
    
    /** Get the node name. */
    public String getName() {
        
        return name;
    }

    
    AContext getAsContext() {
        
        return context;
    }

}
