/*
 * Exception that stores the given event record, and in its second constructor also records the
 * supplied Throwable as its cause.
 */
package belvidor.realtime.sdk.message.xml;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.util.XBelvidor;

public class XXMLMessageUnableToExtract extends XBelvidor {
  public XXMLMessageUnableToExtract(AEventRecord event) {
    super(event);
  }
  
  public XXMLMessageUnableToExtract(AEventRecord event, Throwable t) {
    this(event);
    super.initCause(t);
  }
}
