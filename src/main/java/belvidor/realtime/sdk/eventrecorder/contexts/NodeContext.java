package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

/**
 * Provides a common anchor for contexts that make reference to objects that transport data (e.g.: link or node).
 * <p>
 *
 * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
 */
public class NodeContext extends ANamedContext
{
   /**
    * Constructs the context.
    *<p>
    * @param link_name the name of the node
    *
    */
   public NodeContext(String link_name)
   { super(link_name); }
}
