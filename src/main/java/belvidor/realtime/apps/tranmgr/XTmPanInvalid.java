/*
 * Declines with response code "14" and records an invalid-card-number event that carries no
 * details.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineInvalidCardNumber;

class XTmPanInvalid extends XTmDeclineTran
{
    XTmPanInvalid (Tran tran)
	{
        
        super.init (tran, "14");        // 'Invalid card number' response code
        super.setEventRecord (
             new TranmgrDeclineInvalidCardNumber ());
    }
}
