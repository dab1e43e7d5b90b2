package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidRouteNoDestination;

// ------------------------------------------------------------------------
// C l a s s e s 
// ------------------------------------------------------------------------

/**
* Check that a sink node group includes at least one destination sink node.
**/
public class XTmRouteNoDestination extends XTmRouteConfigError
{
  /**
   * Takes a ready-built event record; the string constructor below chains to it.
   */
  public XTmRouteNoDestination (AEventRecord event_record)
  {
    super (event_record);
  }

  // -----------------------------------------------------------------------
  // M e m b e r s 
  // -----------------------------------------------------------------------

  public XTmRouteNoDestination (String routing_group, String draft_capture_mode)
  {
    // No contexts are attached; only the routing group and draft capture mode are recorded, in
    // that order.
    this (new TranmgrInvalidRouteNoDestination (new String [] { routing_group, draft_capture_mode }));
  }
}
