/*
 * Server-side endpoint for an already accepted socket: its constructor configures the socket at
 * once, and its reader thread raises the connect event before it begins reading.
 */
package belvidor.realtime.sdk.ipc;

import java.net.Socket;

import belvidor.realtime.sdk.env.SystemProperties;

class TcpRawServerEndpoint extends TcpRawEndpoint implements IServerEndpoint {

    // ---------------------------------------------------------------------------------------------

    TcpRawServerEndpoint(Sap sap, Class filter_classes[], Socket socket) {
        this(sap, filter_classes, socket, false);
    }

    TcpRawServerEndpoint(Sap sap, Class filter_classes[], Socket socket, boolean enable_keep_alives) {
        super(sap, filter_classes, enable_keep_alives);

        // The boolean result is not checked, so a setSocket failure leaves the streams null.
        setSocket(socket);
    }


    public void run() {
        // the connect event is raised on the reader thread, before reading starts
    	sendConnectEvent();
    	super.run();
    }

    protected int  getSendBufferSize() {
    	// Takes the send buffer size from system properties instead of the base class default of
    	// -1.
    	return SystemProperties.getTcpServerSendBufferSize();
    }
}
