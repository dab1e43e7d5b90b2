/*
 * Reports that no handler exists for a function type by attaching an event whose only detail is
 * that type as text.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.UIFunctionHandlerNotFound;
import belvidor.realtime.sdk.util.XBelvidor;

public class XUIFunctionHandlerNotFound extends XBelvidor
{
  XUIFunctionHandlerNotFound (int function_type)
  {
    AEventRecord event_record = new UIFunctionHandlerNotFound();
    // Detail slot 0 holds the decimal text of function_type, so 7 becomes "7".
    event_record.setDetail (0, String.valueOf(function_type));
    super.setEventRecord (event_record);
  }
}
