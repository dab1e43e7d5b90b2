package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineCsnNotPresent;

/**
 * Thrown when a card sequence number has not been received but the tran mgr is configured to expect one.
 */
class XTmCardSequenceNumberNotPresent extends XTmDeclineTran
{
   XTmCardSequenceNumberNotPresent(Tran tran)
   {
      // Declines with code "14" when no card sequence number was received but one is expected.
      super.init(tran, "14");
      super.setEventRecord(new TranmgrDeclineCsnNotPresent());
   }
}
