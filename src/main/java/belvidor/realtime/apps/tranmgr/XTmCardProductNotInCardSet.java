package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineNotInCardSet;

/**
 * Thrown when the bin range the card belongs to was not found in the appropriate card set.
 */
class XTmCardProductNotInCardSet extends XTmDeclineTran
{
   XTmCardProductNotInCardSet(Tran tran, String card_set)
   {
      // Declines with code "62". The event detail names the card set that was searched.
      super.init(tran, "62");
      AEventRecord event_record = new TranmgrDeclineNotInCardSet(new String[] {
         card_set
      });
      super.setEventRecord(event_record);
   }
}
