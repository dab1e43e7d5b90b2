package belvidor.realtime.sdk.message.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX error handler for validating XML messages: errors and fatal errors are thrown so that an
 * invalid document fails validation, warnings are ignored. It holds no state, so one instance is
 * shared.
 */
final class XMLMessageErrorHandler implements ErrorHandler {
  private static final XMLMessageErrorHandler instance = new XMLMessageErrorHandler();

  private XMLMessageErrorHandler() {
  }

  static XMLMessageErrorHandler getInstance() {
    return instance;
  }

  /**
   * Warnings do not stop the parse.
   */
  public void warning(SAXParseException e) throws SAXException {
  }

  public void error(SAXParseException e) throws SAXException {
    // Rethrowing ends the parse at the first error instead of collecting them all.
    throw e;
  }

  public void fatalError(SAXParseException e) throws SAXException {
    throw e;
  }
}
