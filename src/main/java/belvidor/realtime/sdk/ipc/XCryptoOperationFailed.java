/*
 * Signals a failed crypto operation by attaching an IpcCryptoOperationFailed event record that
 * carries the message and, when one is given, the cause.
 */
package belvidor.realtime.sdk.ipc;

/**
 * This exception is thrown if a crypto operation fails.
 */
public class XCryptoOperationFailed extends XEncryptionKeyError {

  /**
   * Constructor.
   */
  public XCryptoOperationFailed(String msg) {
    this(msg, null);
  }

  /**
   * Constructor.
   */
  public XCryptoOperationFailed(String msg, Throwable cause) {
    // Only the message goes up, so the superclass sets no cause and the initCause call below is
    // the first one; this record is set after the superclass has set its own.
    super(msg);

    belvidor.realtime.sdk.eventrecorder.AEventRecord event = new belvidor.realtime.sdk.eventrecorder.events.IpcCryptoOperationFailed(new Object[] {msg});

     if (cause != null) {
      initCause(cause);
	  event.addContext(new belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext(cause));
    }

    setEventRecord(event);
  }
}
