package belvidor.realtime.sdk.eventrecorder.contexts;

/**
 * Specifies a node that transports data and is dependent on another node for either resource creation or for
 * transportation.<p>
 */
public class DependentNodeContext extends NodeContext
{
   /**
    * Constructs the context.
    *<p>
    * @param node_name the name of the node involved in the application event
    *
    */
   public DependentNodeContext(String node_name)
   { super(node_name); }
}
