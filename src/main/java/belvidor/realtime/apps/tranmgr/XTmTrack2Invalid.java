package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineInvalidTrack2;

// ------------------------------------------------------------------------
// C l a s s e s 
// ------------------------------------------------------------------------

/**
* This exception is thrown when the contents of track 2 are found to contain invalid characters.
* @see TranmgrDeclineInvalidTrack2
**/
public class XTmTrack2Invalid extends XTmDeclineTran
{
  // ----------------------------------------------------------------------
  // M e m b e r s
  // ----------------------------------------------------------------------

  XTmTrack2Invalid (Tran tran, String field_name, String rsp_code)
  {
    //----------------------------------------------------------------
    // Chain up
    //----------------------------------------------------------------
    super.init (tran, rsp_code);

    //----------------------------------------------------------------
    // Set the event to be thrown
    //----------------------------------------------------------------
    AEventRecord event_record = new TranmgrDeclineInvalidTrack2
    (
      new AContext [] { new MessageContext (tran.db.getMsgType()) }, 
      new String [] { field_name, rsp_code }
    );
    // Unlike the track 1 decline, no track data context is attached, only the message type. The
    // caller's response code is used both for the decline and as an event value.
    super.setEventRecord (event_record);
  }

  /**
   * Unwraps the proxy and delegates to the transaction constructor.
   */
  public XTmTrack2Invalid(AuthorizingTranProxy tran, String field_name, String rsp_code)
  {
    this(tran.getTran(), field_name, rsp_code);
  }
}
