/*
 * Declines a failed change-PIN crypto operation with response code 96, and reports the chained
 * cause messages as the event's first detail.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineChangePinFailed;

/**
 * Exception to signal decline due to crypto failure during a change pin request.
 *
 */
class XTmCryptoChangePinFailed extends XTmCryptoDeclineTran
{
    XTmCryptoChangePinFailed (AuthorizingTranProxy tran)
    {
        super.init (tran.getTran(), "96");
        super.setEventRecord (new TranmgrDeclineChangePinFailed());        
    }

    public AEventRecord getEventRecord ()
    {
    	AEventRecord event_rec = super.getEventRecord();
    	if (event_rec == null) return null;
    	// Slot 0 is rewritten on every call, and becomes null when no cause was attached.
    	event_rec.setDetail (0, getCausalDetail());
        return event_rec;
    }
}
