/*
 * Declines a transaction over its PIN. One constructor handles a missing PIN with code "63", and
 * the other handles a PIN of the wrong security type with code "55".
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclinePinNotPresent;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclinePinTypeIncorrect;

class XTmPinNotPresent extends XTmDeclineTran
{
    XTmPinNotPresent (Tran tran)
    {
        super.init (tran, "63");        // 'Security violation' response code
        super.setEventRecord (
              new TranmgrDeclinePinNotPresent ());
    }
    
    XTmPinNotPresent (Tran tran, boolean expected_secure_pin)
    {
        super.init (tran, "55");        // 'PIN incorrect' response code

        // With expected_secure_pin true the details are ["secure", "insecure"]; with false they
        // swap to ["insecure", "secure"].
        AEventRecord event_record = 
                   new TranmgrDeclinePinTypeIncorrect (
                     new String [] {expected_secure_pin ? "secure" : "insecure", 
                                    expected_secure_pin ? "insecure" : "secure"});
        super.setEventRecord (event_record);
    }
}
