/*
 * An exception that records an ActiveLinkMessageEncryptorNotFound event, whose only argument is
 * the active-active message number as text.
 */
package belvidor.realtime.sdk.extract;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkMessageEncryptorNotFound;
import belvidor.realtime.sdk.util.XBelvidor;

public class XExtractActiveActiveMessageEncryptorNotFound extends XBelvidor {

  static final int UNKNOWN_MSG_NR = -1;
  
  /**
   * When no number is given, UNKNOWN_MSG_NR is used, so the event carries -1.
   */
  protected XExtractActiveActiveMessageEncryptorNotFound() {
    this(UNKNOWN_MSG_NR);
  }
  
  protected XExtractActiveActiveMessageEncryptorNotFound(final long active_active_msg_nr) {
    final AEventRecord event_record = 
     new ActiveLinkMessageEncryptorNotFound(new Object[]{ String.valueOf(active_active_msg_nr) });
    super.setEventRecord(event_record);
  }

}
