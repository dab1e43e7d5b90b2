/*
 * Declines a transaction with response code "54" and an expired-card event record.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineExpiredCard;

/**
 * Thrown when a Card had Expired
 */
public class XTmCardExpired extends XTmDeclineTran
{
   XTmCardExpired(Tran tran)
   {
      super.init(tran, "54");
      super.setEventRecord(new TranmgrDeclineExpiredCard());
   }

   /**
    * Unwraps the proxy's Tran, then runs the same setup.
    */
   public XTmCardExpired(AuthorizingTranProxy tran)
   {
      this(tran.getTran());
   }
}
