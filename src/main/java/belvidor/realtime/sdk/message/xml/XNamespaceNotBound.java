package belvidor.realtime.sdk.message.xml;

import belvidor.realtime.sdk.eventrecorder.events.XMLMessageInvalidFieldName;

/**
 * Thrown when an element or attribute name carries a namespace prefix that no namespace URI is
 * bound to; the event record holds the name of the prefix.
 */
public class XNamespaceNotBound extends XXMLMessageUnableToConstruct {
  public XNamespaceNotBound(String prefix) {
    // The prefix is the first event parameter and is repeated in the text. A name starting with a
    // colon gives ''.
    super(new XMLMessageInvalidFieldName(new String[] { prefix, "namespace prefix '" + prefix + "' is not bound to a namespace URI." }));
  }
}
