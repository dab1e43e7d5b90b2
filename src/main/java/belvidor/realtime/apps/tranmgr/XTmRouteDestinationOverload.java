package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeGroupContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidRouteDestinationOverload;

// ------------------------------------------------------------------------
// C l a s s e s 
// ------------------------------------------------------------------------

/**
* Check that a sink node group doesn't contain too many destination sink nodes.
**/
public class XTmRouteDestinationOverload extends XTmRouteConfigError
{
  /**
   * Takes a ready-built event record; the context-and-string constructor below chains to it.
   */
  public XTmRouteDestinationOverload (AEventRecord event_record)
  {
    super (event_record);
  }

  // -----------------------------------------------------------------------
  // M e m b e r s 
  // -----------------------------------------------------------------------

  public XTmRouteDestinationOverload (SinkNodeContext sink_node, SinkNodeGroupContext sink_node_grp, String routing_group, String draft_capture_mode)
  {
    // The sink node and its group go in as contexts. The routing group, then the draft capture
    // mode, are positional event values.
    this (new TranmgrInvalidRouteDestinationOverload 
      (
        new AContext [] { sink_node, sink_node_grp }, 
        new String [] { routing_group, draft_capture_mode }  
      ));
  }
}
