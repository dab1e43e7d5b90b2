/*
 * Wraps a Throwable from XML message validation setup: records an XMLMessageValidationInitFailed
 * event holding it in an ExceptionContext, then chains it as the cause.
 */
package belvidor.realtime.sdk.message.xml;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.XMLMessageValidationInitFailed;
import belvidor.realtime.sdk.util.XBelvidor;

public class XXMLMessageValidationInitFailed extends XBelvidor {
  /**
   * Being protected, this constructor is reachable only from this package and subclasses.
   */
  protected XXMLMessageValidationInitFailed(Throwable t) {
    final XMLMessageValidationInitFailed EVENT_RECORD = new XMLMessageValidationInitFailed(new AContext[] { new ExceptionContext(t) }, (Object[]) null);
    setEventRecord(EVENT_RECORD);
    super.initCause(t);
  }
}
