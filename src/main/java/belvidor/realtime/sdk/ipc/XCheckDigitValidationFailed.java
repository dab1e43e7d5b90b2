package belvidor.realtime.sdk.ipc;

/**
 *This exception is thrown when crypto check digit validation fails.
 */
public class XCheckDigitValidationFailed extends XEncryptionKeyError {

  /**
   * Constructor.
   */
  public XCheckDigitValidationFailed(String msg) {
    // The recorded event is IpcEncryptionKeyError, built by the superclass.
    super(msg);
  }

  /**
   * Constructor.
   */
  public XCheckDigitValidationFailed(String msg, Throwable cause) {
    super(msg, cause);
  }
}
