package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrSinkNodeGroupAuthorizerTypeInconsistency;

// ---------------------------------------------------------------------
// C l a s s e s
// ---------------------------------------------------------------------

/**
 * This exception is thrown when there is a mix of internal authorized and externally authorized sink nodes inside a sink node group.
 **/
public class XTmSinkNodeGroupAuthorizerTypeInconsistency extends XTmSinkNodeGroupConfigError
{
  /**
   * Takes a ready-built event record; the group-name constructor below chains to it.
   */
  public XTmSinkNodeGroupAuthorizerTypeInconsistency (AEventRecord event_record)
  {
    super (event_record);
  }

  // ----------------------------------------------------------------------
  // M e m b e r s
  // ----------------------------------------------------------------------

  public XTmSinkNodeGroupAuthorizerTypeInconsistency (String sink_node_group_name)
  {
    // The sink node group name is the only value; no contexts identify the individual nodes
    // involved.
    this
    (
      new TranmgrSinkNodeGroupAuthorizerTypeInconsistency
      (
        new String[] { sink_node_group_name }
      )
    );
  }
}
