package belvidor.realtime.sdk.ipc;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Output stream of an AsyncSocket. A write queues a copy of the bytes and returns at once; the
 * queued writes go out in order on a completion thread and each outcome is reported to the
 * AsyncWriteListener.
 */
public class AsyncSocketOutputStream extends OutputStream
{
	private AsyncSocket			socket;
	private OutputStream		out;
	private AsyncWriteListener	listener	= null;

	/**
	 * Writes waiting to go out. writing is true while a completion thread is emptying it, so only
	 * one thread writes at a time and the order is kept.
	 */
	private LinkedList			pending		= new LinkedList();
	private boolean				writing		= false;
	private boolean				closing		= false;

	AsyncSocketOutputStream(AsyncSocket socket, OutputStream out)
	{
		this.socket = socket;
		this.out = out;
	}

	/**
	 * Sets the listener that the writes report to.
	 */
	public void setAsyncListener(AsyncWriteListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Queues len bytes of b from off and returns at once; b may be reused straight away.
	 */
	public void write(byte[] b, int off, int len) throws IOException
	{
		// Copied before queuing so the caller may reuse b at once. len 0 queues an empty write
		// that is still reported.
		byte[] data = new byte[len];
		System.arraycopy(b, off, data, 0, len);

		synchronized (pending)
		{
			pending.addLast(data);
			// A running writer will pick this data up. Only the caller that sets writing starts a
			// new one.
			if (writing)
				return;
			writing = true;
		}

		// Started outside the lock; the writer takes the lock only to take data from the queue.
		AsyncSocketImplFactory.execute(new Runnable()
		{
			public void run()
			{
				writePending();
			}
		});
	}

	public void write(int b) throws IOException
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	/**
	 * Writes the queued data until the queue is empty. After a failed write the rest of the queue
	 * is dropped, since the connection is no longer usable.
	 */
	private void writePending()
	{
		while (true)
		{
			byte[] data;
			synchronized (pending)
			{
				// writing is cleared under the same lock that write checks. Data queued after the
				// last removal is therefore either seen here or starts a new writer.
				if (pending.isEmpty())
				{
					writing = false;
					// A close that came while writing waited for the queue to drain.
					if (closing)
						closeQuietly();
					return;
				}
				data = (byte[]) pending.removeFirst();
			}

			// Written outside the lock so that more writes can be queued meanwhile.
			if (! writeOne(data))
			{
				synchronized (pending)
				{
					// Dropped pieces are not reported one by one; the single failure report stands
					// for them.
					pending.clear();
					writing = false;
					if (closing)
						closeQuietly();
				}
				return;
			}
		}
	}

	/**
	 * Writes one queued piece of data and reports it. With a send timeout set, the socket is closed
	 * when the write has not finished in time, which makes the blocked write fail.
	 */
	private boolean writeOne(byte[] data)
	{
		final AtomicBoolean timed_out = new AtomicBoolean(false);
		ScheduledFuture timeout = null;

		final int send_timeout = socket.getSendTimeout();
		if (send_timeout > 0)
		{
			timeout = AsyncSocketImplFactory.schedule(new Runnable()
			{
				public void run()
				{
					// Set before closing, so the write that then fails reports the timeout rather
					// than the socket error.
					timed_out.set(true);
					try
					{
						socket.close();
					}
					catch (IOException e)
					{
					}
				}
			}, send_timeout);
		}

		try
		{
			out.write(data, 0, data.length);
		}
		catch (IOException e)
		{
			listener.disconnectDataWritten(AsyncSocket.ABNORMAL_DISCONNECT,
				timed_out.get() ? "Send timed out after " + send_timeout + " ms" : e.toString());
			return false;
		}
		finally
		{
			// Does not interrupt. If the timeout task has already run, the socket is closed
			// anyway.
			if (timeout != null)
				timeout.cancel(false);
		}

		listener.dataWritten(null, data.length);
		return true;
	}

	public void close() throws IOException
	{
		synchronized (pending)
		{
			// While a writer runs, close only marks the stream; the writer closes it when the
			// queue is empty or a write fails.
			if (writing)
			{
				closing = true;
				return;
			}
		}
		out.close();
	}

	private void closeQuietly()
	{
		try
		{
			out.close();
		}
		catch (IOException e)
		{
		}
	}
}
