package belvidor.realtime.sdk.ipc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream of an AsyncSocket. Besides the usual blocking reads it can start a read that
 * returns at once and reports its outcome to an AsyncReadListener.
 */
public class AsyncSocketInputStream extends InputStream
{
	private InputStream			in;
	private AsyncReadListener	listener	= null;

	AsyncSocketInputStream(InputStream in)
	{
		this.in = in;
	}

	/**
	 * Sets the listener that the reads started after this call report to.
	 */
	public void setAsyncListener(AsyncReadListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Starts a read of at most len bytes into b at off and returns at once. When data arrives,
	 * dataReceived(key, count) is called; when the other side has closed the connection,
	 * disconnectDataReceived(NORMAL_DISCONNECT, ...); when the read fails,
	 * disconnectDataReceived(ABNORMAL_DISCONNECT, ...). b must be left alone until then.
	 */
	public void asyncRead(final byte[] b, final int off, final int len, final Object key)
	{
		// The listener is taken when the read starts, so a later setAsyncListener does not
		// redirect a read already under way.
		final AsyncReadListener listener = this.listener;

		AsyncSocketImplFactory.execute(new Runnable()
		{
			public void run()
			{
				int bytes_read;
				try
				{
					// Blocks a completion thread until data, end of stream or an error. It may
					// place fewer than len bytes; len 0 reports 0 bytes.
					bytes_read = in.read(b, off, len);
				}
				catch (IOException e)
				{
					listener.disconnectDataReceived(AsyncSocket.ABNORMAL_DISCONNECT, e.toString());
					return;
				}

				// -1 marks the end of the stream, which is the other side closing.
				if (bytes_read < 0)
					listener.disconnectDataReceived(AsyncSocket.NORMAL_DISCONNECT, "Connection closed by the other side");
				else
					listener.dataReceived(key, bytes_read);
			}
		});
	}

	/**
	 * The blocking reads go straight to the socket's own stream.
	 */
	public int read() throws IOException
	{
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		return in.read(b, off, len);
	}

	public int available() throws IOException
	{
		return in.available();
	}

	public void close() throws IOException
	{
		in.close();
	}
}
