/*
 * Wraps a Throwable from XML message initialisation: records an XMLMessageInitializationFailed
 * event holding it in an ExceptionContext, then chains it as the cause.
 */
package belvidor.realtime.sdk.message.xml;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.XMLMessageInitializationFailed;
import belvidor.realtime.sdk.util.XBelvidor;

public class XXMLMessageInitializationFailed extends XBelvidor {
  protected XXMLMessageInitializationFailed(Throwable t) {
    final XMLMessageInitializationFailed EVENT_RECORD = new XMLMessageInitializationFailed(new AContext[] { new ExceptionContext(t) }, (Object[]) null);
    setEventRecord(EVENT_RECORD);
    // Java allows initCause to succeed only once per exception.
    super.initCause(t);
  }
}
