package belvidor.realtime.sdk.ipc;

/**
 * This exception occurs if there is a problem with the connection of a ".{@link belvidor.realtime.sdk.ipc.Sap Sap}" to a peer.
 */
public class XFailedToConnect extends belvidor.realtime.sdk.util.XBelvidor {

  public XFailedToConnect(belvidor.realtime.sdk.ipc.Sap sap, String protocol, belvidor.realtime.sdk.ipc.IEndpoint endpoint, String error_msg) 
  {
	  // The Sap and the endpoint become contexts. The protocol and error text are the event
	  // arguments, in that order.
	  belvidor.realtime.sdk.eventrecorder.AEventRecord event = new belvidor.realtime.sdk.eventrecorder.events.IpcFailedToConnect(new belvidor.realtime.sdk.eventrecorder.AContext[] {new belvidor.realtime.sdk.eventrecorder.contexts.SapContext(sap), new belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext(endpoint)}, new String[] {protocol, error_msg});
    super.setEventRecord(event);
  }
}
