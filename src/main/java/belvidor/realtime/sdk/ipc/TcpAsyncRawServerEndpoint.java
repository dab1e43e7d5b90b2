/*
 * Takes an already connected socket and configures it in the constructor through setSocket; run()
 * then reports the connection and posts the first asynchronous read, starting the read loop.
 */
package belvidor.realtime.sdk.ipc;

import java.net.Socket;

import belvidor.realtime.sdk.env.SystemProperties;

class TcpAsyncRawServerEndpoint extends TcpAsyncRawEndpoint implements IServerEndpoint
{
	TcpAsyncRawServerEndpoint(Sap sap, Class[] filter_classes, Socket socket)
	{
		this(sap, filter_classes, socket, false);
	}

	TcpAsyncRawServerEndpoint(Sap sap, Class[] filter_classes, Socket socket,
		boolean enable_keep_alives)
	{
		super(sap, filter_classes, enable_keep_alives);
		
		setSocket(socket);
	}

	public void run()
	{
		sendConnectEvent();	
		super.read();
	}

	@Override
	protected int getSendBufferSize()
	{
		// Zero or less keeps the socket's default.
		return SystemProperties.getTcpServerSendBufferSize();
	}
}
