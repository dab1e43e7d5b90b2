package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineCardProductNotFound;

/**
 * Thrown when the card product the card belongs to was not found in the database.
 */
class XTmCardProductNotFound extends XTmDeclineTran
{
   XTmCardProductNotFound(Tran tran)
   {
      // Shares code "56" with the other lookups; only the event record tells this case apart.
      super.init(tran, "56");
      super.setEventRecord(new TranmgrDeclineCardProductNotFound());
   }
}
