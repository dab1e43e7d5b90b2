/*
 * Declines when PIN tries are exceeded, using the caller's response code and recording the card
 * sequence number together with a labelled code.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclinePinTriesExceeded;

public class XTmPinTriesExceeded extends XTmDeclineTran 
{
   public XTmPinTriesExceeded(AuthorizingTranProxy tran, String pintry_exceeded_rsp_code)
   {
      String rsp_code_description = pintry_exceeded_rsp_code;

      // pintry_exceeded_rsp_code must be non-null, since equals is called on it. "75" becomes "75
      // (PIN TRIES EXCEEDED)", "38" gets the pick-up label, and any other code stays bare.
      if (pintry_exceeded_rsp_code.equals ("75"))
      {
         rsp_code_description += " (PIN TRIES EXCEEDED)";
      }
       else if (pintry_exceeded_rsp_code.equals ("38"))
      {
            rsp_code_description += " (PIN TRIES EXCEEDED, PICK UP)";
      }

      super.init(tran.getTran(), pintry_exceeded_rsp_code);

      AEventRecord event_record = 
              new TranmgrDeclinePinTriesExceeded (
                new String [] {tran.getCardSeqNr(), rsp_code_description});

      super.setEventRecord (event_record);
   }
}
