package belvidor.realtime.sdk.ipc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listening TCP socket whose accepted connections are AsyncSockets.
 */
public class AsyncServerSocket extends ServerSocket
{
	/**
	 * Listens on port_nr on all local addresses.
	 */
	public AsyncServerSocket(int port_nr) throws IOException
	{
		// As with any ServerSocket, port 0 listens on any free port.
		super(port_nr);
	}

	/**
	 * Listens on port_nr on bind_addr, queueing at most backlog connections not yet accepted.
	 */
	public AsyncServerSocket(int port_nr, int backlog, InetAddress bind_addr) throws IOException
	{
		super(port_nr, backlog, bind_addr);
	}

	/**
	 * Waits for a connection and returns it as an AsyncSocket.
	 */
	public Socket accept() throws IOException
	{
		// An unconnected AsyncSocket is handed to implAccept. The returned connection is then an
		// AsyncSocket whose streams are the asynchronous ones; callers cast the plain Socket
		// return type to reach them.
		AsyncSocket socket = new AsyncSocket();
		implAccept(socket);
		return socket;
	}
}
