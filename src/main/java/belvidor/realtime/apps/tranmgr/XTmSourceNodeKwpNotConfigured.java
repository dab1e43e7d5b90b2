package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrSourceNodeKwpNotConfigured;

// ------------------------------------------------------------------------
// C l a s s e s 
// ------------------------------------------------------------------------

/**
* This exception is thrown when attempting to authorize a transaction whose source node does not specify any key word pair values for routing.  
**/
class XTmSourceNodeKwpNotConfigured extends XTmDeclineTran
{
  // ----------------------------------------------------------------------
  // M e m b e r s
  // ----------------------------------------------------------------------

  XTmSourceNodeKwpNotConfigured (Tran tran)
  {
    //----------------------------------------------------------------
    // Chain up
    //----------------------------------------------------------------
    super (tran, "96"); 

    //----------------------------------------------------------------
    // Set the event to be thrown
    //----------------------------------------------------------------
    super.setEventRecord (new TranmgrSourceNodeKwpNotConfigured());
  }
}
