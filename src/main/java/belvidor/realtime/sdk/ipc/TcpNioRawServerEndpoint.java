/*
 * Wraps a socket channel accepted by the server SAP; starting it records the channel's remote
 * address, then posts a connect event.
 */
package belvidor.realtime.sdk.ipc;

import java.nio.channels.SocketChannel;

class TcpNioRawServerEndpoint
extends TcpNioRawEndpoint
implements IServerEndpoint
{
	TcpNioRawServerEndpoint(Sap sap,Class[] filter_classes,SocketChannel socket_channel,Nio nio) {
		super(sap,filter_classes,socket_channel,nio);
		return;
	}

	protected void start() {
		super.start();
		sendConnectEvent();
		return;
	}

}
