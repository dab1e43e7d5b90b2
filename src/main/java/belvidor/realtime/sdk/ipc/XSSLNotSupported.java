package belvidor.realtime.sdk.ipc;

/**
 * This exception occurs if SSL security is not supported. It is reported as a failure to register the Sap.
 */
public class XSSLNotSupported extends belvidor.realtime.sdk.util.XSoftwareFailure {

  /**
   * Constructor.
   */
  public XSSLNotSupported(String sap_description) {
	  // The event is recorded as an SSL failure to register the Sap, not as a generic software
	  // failure.
	  belvidor.realtime.sdk.eventrecorder.AEventRecord event = new belvidor.realtime.sdk.eventrecorder.events.SslFailedToRegisterSap(new belvidor.realtime.sdk.eventrecorder.AContext[] {new belvidor.realtime.sdk.eventrecorder.contexts.SapContext(sap_description)});
	super.setEventRecord(event);
  }
	
}
