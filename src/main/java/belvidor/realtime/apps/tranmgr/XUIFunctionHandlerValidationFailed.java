/*
 * Reports a failed function validation with two details: slot 0 holds the function number as text
 * and slot 1 holds the validation result string as given.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.UIFunctionFormatFailure;
import belvidor.realtime.sdk.util.XBelvidor;

public class XUIFunctionHandlerValidationFailed extends XBelvidor
{
  XUIFunctionHandlerValidationFailed (int function_number, String validation_result)
  {
    AEventRecord event_record = new UIFunctionFormatFailure();
    event_record.setDetail (0, String.valueOf(function_number));
    event_record.setDetail (1, validation_result);
    super.setEventRecord (event_record);
  }
}
