package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineCardProductNotActive;

/**
 * Thrown when the bin range the card belongs to was inactive.
 */
class XTmCardProductNotActive extends XTmDeclineTran
{
   XTmCardProductNotActive(Tran tran)
   {
      // Shares code "56" with the other lookups; only the event record tells this case apart.
      super.init(tran, "56");
      super.setEventRecord(new TranmgrDeclineCardProductNotActive());
   }
}
