package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

// ------------------------------------------------------------------------
// C l a s s e s 
// ------------------------------------------------------------------------

/**
* This exception is thrown if there is any inconsistency in the configuration of the sink nodes.
**/
public class XTmSinkNodeGroupConfigError extends XTmConfigError
{
  /**
   * Common base for sink node group configuration errors; it only passes the event record up.
   */
  public XTmSinkNodeGroupConfigError (AEventRecord event_record)
  {
    super (event_record);
  }
}
