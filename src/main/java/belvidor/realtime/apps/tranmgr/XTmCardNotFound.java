package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineCardNotFound;

/**
 * Thrown when the card for an authorisation request could not be found.
 */
class XTmCardNotFound extends XTmDeclineTran
{
   XTmCardNotFound(Tran tran)
   {
      // Uses decline code "56", as the other card lookup failures do.
      super.init(tran, "56");
      super.setEventRecord(new TranmgrDeclineCardNotFound());
   }
}
