/*
 * Connects a socket that reports completion through callbacks to the filter endpoint machinery.
 * setSocket casts the given Socket to AsyncSocket, applies keep-alive, send timeout and send
 * buffer size, and registers this object as read and write listener on its streams. Reading is a
 * chain of single asynchronous reads into one shared buffer: each dataReceived copies out the
 * bytes, posts the next read, then passes the copy on as a data event. Negative counts and
 * disconnect callbacks end in closeInitiatedByEndpoint, which does nothing once closeRaw has set
 * socket_closed. Subclasses supply run(), which start() executes on a new daemon thread.
 */
package belvidor.realtime.sdk.ipc;

import java.io.IOException;
import java.net.Socket;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;

public abstract class TcpAsyncRawEndpoint extends FilterEndpoint implements AsyncReadListener, AsyncWriteListener
{
	/**
	 * Size of in_buf, and so the largest byte count one asynchronous read can deliver.
	 */
	public static final int BUFFER_SIZE = 1024;

	/**
	 * Flags the disconnect callbacks treat as a clean close and as a failure; any other flag is
	 * closed as unrecognized.
	 */
	protected static final int	NORMAL_DISCONNECT	= -1;
	protected static final int	ABNORMAL_DISCONNECT	= -2;
		
	private AsyncSocket					socket 					= null;
	private AsyncSocketInputStream		is 						= null;
	private AsyncSocketOutputStream		os 						= null;
	/**
	 * Shared by every read, so dataReceived must copy out of it before read() posts the next
	 * request into the same array.
	 */
	private byte[]						in_buf					= new byte[BUFFER_SIZE];

	/**
	 * Set by closeRaw; once true, closeInitiatedByEndpoint stops forwarding to the superclass, so
	 * later close events do nothing.
	 */
	protected boolean 					socket_closed			= false;

	protected boolean					enable_keep_alives		= false;
		
	TcpAsyncRawEndpoint(Sap sap, Class[] filter_classes)
	{
		this(sap, filter_classes, false);
	}

	TcpAsyncRawEndpoint(Sap sap, Class[] filter_classes, boolean enable_keep_alives)
	{
		super(sap, filter_classes);
		this.enable_keep_alives = enable_keep_alives;
	}


	protected void closeInitiatedByEndpoint()
	{
		closeInitiatedByEndpoint(null);
	}

	protected void closeInitiatedByEndpoint(Throwable e)
	{
		try
		{
			// The superclass close runs only with the lock obtained and socket_closed still false,
			// checked under mutex; the release sits in finally so an exception inside the close
			// still frees the lock.
			if (acquireCommunicationsLock())
			{
				synchronized (mutex)
				{
					if (! socket_closed)
						super.closeInitiatedByEndpoint(e);
				}
			}
		}
		finally
		{
			releaseCommunicationsLock();
		}
	}


	@Override
	public void dataReceived(Object key, int bytes_read)
	{
		if (bytes_read < 0 )
		{
			closeInitiatedByEndpoint(new Exception("Data received less than zero bytes"));
			return;
		}

		// Example: bytes_read 200 copies in_buf[0..199] into a new 200-byte array, and 0 gives an
		// empty array that is still sent. The copy must come before read(), which reuses in_buf.
		byte[] data = new byte[bytes_read];
		System.arraycopy(in_buf, 0, data, 0, data.length);
		read();
		sendDataEvent(data);
	}

	@Override
	public void disconnectDataReceived(int flag, String result_message)
	{
		// NORMAL_DISCONNECT (-1) closes without a cause; ABNORMAL_DISCONNECT (-2) and any other
		// flag close with an exception carrying the native result message.
		switch ( flag )
		{
			case ABNORMAL_DISCONNECT :
				closeInitiatedByEndpoint(new Exception("Response code returned by native code ["+ result_message + "]"));
				return;

			case NORMAL_DISCONNECT :
				closeInitiatedByEndpoint();
				return;

			default :
				closeInitiatedByEndpoint(new Exception("Response code returned by native code ["+ result_message + "] with an unrecognized flag ["+ flag + "]"));
				return;
		}
	}

	@Override
	public void dataWritten(Object key, int bytes_written)
	{
		// Non-negative counts need no action; only a negative count closes the endpoint.
		if (bytes_written < 0)
		{
			closeInitiatedByEndpoint(new Exception("dataWritten less than zero bytes"));
			return;
		}
	}

	@Override
	public void disconnectDataWritten(int flag, String result_message)
	{
		// Same flag mapping as disconnectDataReceived, for the write side.
		switch (flag)
		{
			case ABNORMAL_DISCONNECT :
				closeInitiatedByEndpoint(new Exception("Response returned by native code ["+ result_message + "]"));
				return;

			case NORMAL_DISCONNECT :
				closeInitiatedByEndpoint();
				return;

			default :
				closeInitiatedByEndpoint(new Exception("Response code returned by native code ["+ result_message + "] with an unrecognized flag ["+ flag + "]"));
				return;
		}
	}

	protected void read()
	{
		try
		{
			// Asks for up to BUFFER_SIZE bytes; the result arrives later in dataReceived or
			// disconnectDataReceived. Any throw, including one because setSocket never set is,
			// closes the endpoint.
			is.asyncRead(in_buf, 0, in_buf.length, null);
		}
		catch (Throwable e)
		{
			closeInitiatedByEndpoint(e);
		}
	}

	/**
	 * Runs the subclass's run() on the endpoint's own thread, so the caller does not wait for it.
	 */
	public void start()
	{
		// Daemon thread, so a running endpoint does not keep the JVM alive.
		Thread thread = new Thread(this::run);
		thread.setDaemon(true);
		thread.start();
	}
	
	public abstract void run();

	/**
	 * Returns false only after recording an exception, for example when the socket is not an
	 * AsyncSocket and the cast fails. The work runs under the communications lock and mutex so it
	 * cannot interleave with a close.
	 */
	protected boolean setSocket(Socket socket)
	{
		try
		{
			try
			{
				if (acquireCommunicationsLock())
				{
					synchronized (mutex)
					{
						this.socket = (AsyncSocket) socket;
						
						if (enable_keep_alives)
							this.socket.setKeepAlive(true);

						// A timeout or buffer size of zero or less leaves the socket default in
						// place.
						int tcp_send_timeout = SystemProperties.getTCPSendTimeout();
						if (tcp_send_timeout > 0)
							this.socket.setSendTimeout(tcp_send_timeout);

						int send_buffer_size = getSendBufferSize();
						if (send_buffer_size > 0)
							socket.setSendBufferSize(send_buffer_size);

						is = this.socket.getInputStream();
						os = this.socket.getOutputStream();

						is.setAsyncListener(this);
						os.setAsyncListener(this);

						// Both remote address strings take the form "<ip>,<port>".
						String ip = Inet.getIp(socket.getInetAddress());
						setRemoteAddresses(ip + "," + socket.getPort(), ip + "," + socket.getPort());
					}
				}
			}
			finally
			{
				releaseCommunicationsLock();
			}
			return true;
		}
		catch (Throwable e)
		{
			EventRecorder.recordEvent(e);
			return false;
		}
	}
	
	/**
	 * Subclasses override this; -1 tells setSocket to keep the socket's default send buffer size.
	 */
	protected int getSendBufferSize()
	{
		return -1;
	}

	/**
	 * Writes through the output stream without a lock; an IOException closes the endpoint with it
	 * as the cause.
	 */
	public void sendRaw(byte[] data)
	{
		try
		{
			os.write(data, 0, data.length);
		}
		catch (IOException e)
		{
			closeInitiatedByEndpoint(e);
		}
	}
	
	/**
	 * null here and -1 in getLocalPort mean no socket has been set yet.
	 */
	String getLocalHost()
	{
		if (socket == null)
			return null;
		else
			return socket.getLocalAddress().getHostName();
	}

	int getLocalPort()
	{
		if (socket == null)
			return -1;
		else
			return socket.getLocalPort();
	}

	public void closeRaw()
	{
		super.closeRaw();

		// Set after the superclass close so later close requests are ignored; errors from closing
		// the socket are recorded, not thrown.
		socket_closed = true;

		try
		{
			if (socket != null)
				socket.close();
		}
		catch (Throwable e)
		{
			EventRecorder.recordEvent(e);
		}
	}
}
