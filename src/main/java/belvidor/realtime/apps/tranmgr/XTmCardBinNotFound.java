package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineCardBinNotFound;

/**
 * Thrown when the card bin range was not found.
 */
class XTmCardBinNotFound extends XTmDeclineTran
{
   XTmCardBinNotFound(Tran tran)
   {
      // Uses decline code "56", the same code as the other card and card product lookup failures.
      super.init(tran, "56");
      super.setEventRecord(new TranmgrDeclineCardBinNotFound());
   }
}
