package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidSinkNodeMappedFieldsConfiguration;
import belvidor.realtime.sdk.util.XBelvidor;

// ------------------------------------------------------------------------
// C l a s s e s 
// ------------------------------------------------------------------------

/**
* This exception is thrown when the sink node mapped fields configuration is invalid.
**/
public class XTmSinkMappedFieldsConfigError extends XBelvidor
{
  /**
   * The description is the event's only value and no contexts are attached, so it alone shows
   * which mapping failed.
   */
  public 
  XTmSinkMappedFieldsConfigError 
  (
    String description
  )
  {
    //----------------------------------------------------------------
    // Chain up
    // Create the invalid sink node mapped fields configuration event
    //----------------------------------------------------------------
    super (new TranmgrInvalidSinkNodeMappedFieldsConfiguration (new Object[] { description }));
  }
}
