package belvidor.realtime.sdk.ipc;

/**
 * This exception is thrown when a packet to be sent is too large.
 */
public class XPacketTooLarge extends java.lang.RuntimeException {

  /**
   * Constructor.
   * @param protocol the protocol whose packets are too large
   */
  public XPacketTooLarge(String protocol) {
    // The protocol name becomes the exception message. As a RuntimeException, callers need not
    // declare it.
    super(protocol);
  }
}
