package belvidor.realtime.sdk.ipc;

/**
 * This exception is thrown when a Sap couldn't be created in code.
 */
public class XFailedToCreateSap extends belvidor.realtime.sdk.util.XBelvidor {

  public XFailedToCreateSap(String sap_type, String sap_description) 
  {
	  // Only a description is available here, so the Sap context is built from that string, not
	  // from a Sap object.
	  belvidor.realtime.sdk.eventrecorder.AEventRecord event = new belvidor.realtime.sdk.eventrecorder.events.IpcFailedToCreateSap(new belvidor.realtime.sdk.eventrecorder.AContext[] {new belvidor.realtime.sdk.eventrecorder.contexts.SapContext(sap_description)}, new String[] {sap_type});
    super.setEventRecord(event);
  }
}
