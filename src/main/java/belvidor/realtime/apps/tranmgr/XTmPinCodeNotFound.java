/*
 * Declines with response code "96" and records a PIN-code-not-found event with no details.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclinePinCodeNotFound;

class XTmPinCodeNotFound extends XTmDeclineTran
{
    XTmPinCodeNotFound (Tran tran)
    {
        super.init (tran, "96");
        super.setEventRecord (
              new TranmgrDeclinePinCodeNotFound ());
     }
}
