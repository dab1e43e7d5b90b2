package belvidor.realtime.sdk.ipc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * TCP socket whose streams can read and write asynchronously: getInputStream gives an
 * AsyncSocketInputStream and getOutputStream an AsyncSocketOutputStream, whose outcomes are
 * passed to the listeners set on them.
 */
public class AsyncSocket extends Socket
{
	/**
	 * Flag given to the disconnect callbacks when the other side closed the connection.
	 */
	public static final int NORMAL_DISCONNECT	= -1;
	/**
	 * Flag given to the disconnect callbacks when a read or write failed.
	 */
	public static final int ABNORMAL_DISCONNECT	= -2;

	/**
	 * Each stream is made on the first request and then always returned again, so a listener set
	 * on it stays in effect for later callers.
	 */
	private AsyncSocketInputStream	is				= null;
	private AsyncSocketOutputStream	os				= null;
	/**
	 * Milliseconds a write may take before the connection is given up; 0 means no limit.
	 */
	private int						send_timeout	= 0;

	/**
	 * Unconnected socket, for AsyncServerSocket.accept to connect.
	 */
	AsyncSocket()
	{
		super();
	}

	/**
	 * Connects to remote_host, port from local_addr, local_port; a null local_addr binds to any
	 * local address and local_port 0 to any free port.
	 */
	public AsyncSocket(String remote_host, int port, InetAddress local_addr, int local_port) throws IOException
	{
		super(remote_host, port, local_addr, local_port);
	}

	/**
	 * Sets how long, in milliseconds, one write may take; when it takes longer the socket is closed
	 * and the write reported failed. 0 means no limit.
	 */
	public void setSendTimeout(int send_timeout)
	{
		// Read at the start of each write, so a change applies only to writes that begin after it.
		this.send_timeout = send_timeout;
	}

	int getSendTimeout()
	{
		return send_timeout;
	}

	public synchronized AsyncSocketInputStream getInputStream() throws IOException
	{
		// Synchronized so that two threads asking at the same moment get the same stream.
		if (is == null)
			is = new AsyncSocketInputStream(super.getInputStream());
		return is;
	}

	public synchronized AsyncSocketOutputStream getOutputStream() throws IOException
	{
		// The output stream gets the socket itself so that it can read the send timeout and close
		// the socket when a write overruns it.
		if (os == null)
			os = new AsyncSocketOutputStream(this, super.getOutputStream());
		return os;
	}
}
