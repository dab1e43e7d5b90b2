package belvidor.realtime.sdk.ipc;

/**
 * This exception is thrown if a connection to the CMS cannot be made.
 */
public class XCannotConnectToCMS extends XEncryptionKeyError {

  /**
   * Constructor.
   */
  public XCannotConnectToCMS(String msg) {
    // The event record is built by XEncryptionKeyError from msg.
    super(msg);
  }

  /**
   * Constructor.
   */
  public XCannotConnectToCMS(String msg, Throwable cause) {
    // The cause is attached as an exception context in the recorded event.
    super(msg, cause);
  }
}
