/*
 * Declines with a caller-chosen response code for an invalid PAN entry mode, echoing that code and
 * the reason as event details.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineInvalidPanEntryMode;

class XTmPanEntryModeInvalid extends XTmDeclineTran
{
    XTmPanEntryModeInvalid (Tran tran, String rsp_code, String invalid_reason)
    {
        super.init (tran, rsp_code);

        super.setEventRecord
           (new TranmgrDeclineInvalidPanEntryMode (
             new String[] {rsp_code, invalid_reason}));        
	}
}
