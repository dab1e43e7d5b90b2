/*
 * Declines with response code "30" when per-acquirer reconciliation has no acquirer id, naming the
 * node in the event.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineReconcilePerAcquirerNoAcquirer;

class XTmReconGranularityNoAcquirerId extends XTmDeclineTran
{
    XTmReconGranularityNoAcquirerId (Tran tran, String node_name)
    {
        super (tran, "30");        // 'Format error' response code

        super.setEventRecord (
               new TranmgrDeclineReconcilePerAcquirerNoAcquirer (
                 new String[] {node_name})); 
	}
}
