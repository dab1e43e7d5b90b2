package belvidor.realtime.sdk.ipc;

/**
 * Exception relating to a serial device.
 */
public class XSerialDeviceException extends RuntimeException {

/**
 * Creates a new Exception with the given description
 */
  XSerialDeviceException(String str) {
	  // The constructor is package-private, so only code in this package can throw this exception.
	  super(str);
  }

}
