package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrRoutingFieldNotPresent;

// ------------------------------------------------------------------------
// C l a s s e s 
// ------------------------------------------------------------------------

/**
* This exception is thrown when a field needed for routing is not present.
**/
class XTmRoutingFieldNotPresent extends XTmDeclineTran
{
  // ----------------------------------------------------------------------
  // M e m b e r s
  // ----------------------------------------------------------------------

  XTmRoutingFieldNotPresent (Tran tran, int bit)
  {
    // Uses the chaining constructor instead of init, with response code "30".
    super (tran, "30");

    // The missing bit number is recorded as a decimal string.
    super.setEventRecord (new TranmgrRoutingFieldNotPresent (new String [] { String.valueOf (bit) }));
  }
}
