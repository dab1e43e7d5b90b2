/*
 * Declines a transaction when manual PAN entry is not permitted, setting response code "62"
 * through the decline base class and recording an event whose only detail is the account type.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineManualPanEntryNotAllowed;

class XTmManualPanEntryNotAllowed extends XTmDeclineTran
{
    XTmManualPanEntryNotAllowed (Tran tran, String account_type)
    {
        super.init (tran, "62");
        
        AEventRecord event_record = new TranmgrDeclineManualPanEntryNotAllowed (new String []
            {
                account_type
            });

        super.setEventRecord (event_record);
    }
}
