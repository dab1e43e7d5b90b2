package belvidor.realtime.apps.hsm;

import belvidor.realtime.sdk.ipc.IEndpoint;

/** 
 * A client connection
 */
class ClientConnection {

	// ================
	// private fields
	// ================

	/** the endpoint underlying the connection **/
	private IEndpoint endpoint = null;

	// ================
	// public methods
	// ================

	/**
	 * Creates a new ClientConnection on the given endpoint
	 */
	public ClientConnection(IEndpoint ep) {
		super();
		endpoint = ep;
	}

	/** returns the id of the underlying endpoint, or -1 if not applicable */
	public int id() {
		// A disconnected connection has no endpoint, so -1 stands in for its id.
		if (endpoint == null) {
			return -1;
		}
		return endpoint.getId();
	}

	/** disconnects this connection */
	public synchronized void disconnect() {
		// Disconnecting only drops the reference; the endpoint itself is not closed here.
		endpoint = null;
	}

	/** true when currently connected */
	public synchronized boolean isConnected() {
		return endpoint != null ? true : false;
	}

	/** returns the underlying endpoint */
	public IEndpoint getEndpoint() {
		return endpoint;
	}
}
