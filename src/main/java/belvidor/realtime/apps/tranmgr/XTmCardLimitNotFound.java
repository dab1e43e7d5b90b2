/*
 * Declines with response code "96" and records which limit lookup failed, taking every value from
 * the proxy.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineNoSuchLimit;

/**
 * Thrown when there is no limit for the CPLimitsProxy.
 */
public class XTmCardLimitNotFound extends XTmDeclineTran
{
   public XTmCardLimitNotFound(AuthorizingTranProxy tran)
   {
      super.init(tran.getTran(), "96");

      // Details are positional: limits class, card product, account id, account type; the
      // TransactionContext is built from the transaction's db record.
      AEventRecord event_record = new TranmgrDeclineNoSuchLimit(
            new AContext[] {
                  new TransactionContext(tran.getTran().db),
            }, new String[] {
                  tran.getLimitsClass(), tran.getCardProduct(),
                  tran.getAccountParameters().getAccountId(),
                  tran.getAccountParameters().getAccountType()
            });
      super.setEventRecord(event_record);
   }
}
