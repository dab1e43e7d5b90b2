package belvidor.realtime.sdk.eventrecorder.contexts;

/**
 * Specifies a node that is used to exercise control over other nodes.
 * <p>
 */
public class ControlNodeContext extends NodeContext
{
   /**
    * Constructs the context.
    * <p>
    *
    * @param node_name the name of the node involved in an application event
    *
    */
   public ControlNodeContext(String node_name)
   {
      // Passes the name through unchanged to NodeContext.
      super(node_name);
   }
}
