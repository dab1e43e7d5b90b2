package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.Track1Context;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineInvalidTrack1;

// ------------------------------------------------------------------------
// C l a s s e s 
// ------------------------------------------------------------------------

/**
* This exception is thrown when the contents of track 1 are found to be invalid.
**/
public class XTmTrack1Invalid extends XTmDeclineTran
{
  // ----------------------------------------------------------------------
  // M e m b e r s
  // ----------------------------------------------------------------------

  XTmTrack1Invalid (Tran tran, String field_name, String rsp_code)
  {
    //----------------------------------------------------------------
    // Chain up
    //----------------------------------------------------------------
    super.init (tran, rsp_code);

    //----------------------------------------------------------------
    // Set the event to be thrown
    //----------------------------------------------------------------
    AEventRecord event_record = new TranmgrDeclineInvalidTrack1 
    (
      new AContext [] 
      { 
        new MessageContext (tran.db.getMsgType()),
        new Track1Context (tran.mem.track1.toString()) 
      }, 
      new String [] { field_name, rsp_code }
    );
    // The event carries the message type and the raw track 1 contents as contexts, so
    // tran.mem.track1 must be non-null or building it throws. The caller's response code is both
    // the decline code and an event value.
    super.setEventRecord (event_record);
  }

  /**
   * Convenience overload that unwraps the proxy to its transaction.
   */
  public XTmTrack1Invalid(AuthorizingTranProxy tran, String field_name, String rsp_code)
  {
    this(tran.getTran(), field_name, rsp_code);
  }
}
