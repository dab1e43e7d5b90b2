package belvidor.realtime.sdk.ipc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Socket implementation factory of the asynchronous sockets, and owner of the completion threads
 * on which the asynchronous reads and writes of AsyncSocket streams run and report.
 * 
 * The completion threads are held while any async server service point is registered; when the
 * last one deregisters they are let go, and the next asynchronous read or write starts new ones.
 */
public class AsyncSocketImplFactory implements SocketImplFactory
{
	private static int							nr_server_saps		= 0;
	private static ExecutorService				completion_threads	= null;
	private static ScheduledThreadPoolExecutor	timeout_thread		= null;

	/**
	 * Gives the implementation for sockets and server sockets made while this factory is installed
	 * (Socket.setSocketImplFactory, ServerSocket.setSocketFactory); it runs on NIO channels.
	 */
	public SocketImpl createSocketImpl()
	{
		return new AsyncSocketImpl();
	}

	/**
	 * Called by an async server service point before it starts listening.
	 */
	static synchronized void registerServerSap()
	{
		nr_server_saps++;
	}

	/**
	 * Called by an async server service point once it has stopped listening; the last one lets the
	 * completion threads go once they finish the work they have.
	 */
	static synchronized void deregisterServerSap()
	{
		// A deregistration without a matching registration takes the count below zero. It is set
		// back to zero below and the threads are let go.
		if (--nr_server_saps > 0)
			return;

		nr_server_saps = 0;
		if (completion_threads != null)
		{
			// shutdown lets the tasks already given finish but takes no new ones. Clearing the
			// field makes the next execute or schedule start a new executor.
			completion_threads.shutdown();
			completion_threads = null;
		}
		if (timeout_thread != null)
		{
			timeout_thread.shutdown();
			timeout_thread = null;
		}
	}

	/**
	 * Runs task on a completion thread.
	 */
	static synchronized void execute(Runnable task)
	{
		if (completion_threads == null)
			completion_threads = Executors.newCachedThreadPool(new CompletionThreadFactory("AsyncSocket completion"));

		completion_threads.execute(task);
	}

	/**
	 * Runs task once delay_in_ms milliseconds have passed, unless the returned future is cancelled
	 * first.
	 */
	static synchronized ScheduledFuture schedule(Runnable task, long delay_in_ms)
	{
		if (timeout_thread == null)
		{
			// One thread serves every send timeout. Its tasks only mark the timeout and close a
			// socket.
			timeout_thread = new ScheduledThreadPoolExecutor(1, new CompletionThreadFactory("AsyncSocket send timeout"));
			// Every finished write cancels its timeout. Without this, cancelled tasks would stay
			// queued until their delay passed.
			timeout_thread.setRemoveOnCancelPolicy(true);
		}

		return timeout_thread.schedule(task, delay_in_ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Makes daemon threads, so the completion threads never hold the JVM open.
	 */
	private static class CompletionThreadFactory implements ThreadFactory
	{
		private String name;

		CompletionThreadFactory(String name)
		{
			this.name = name;
		}

		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, name);
			thread.setDaemon(true);
			return thread;
		}
	}

	/**
	 * Socket implementation on NIO channels, which do not go through the installed factory. A
	 * SocketChannel is opened on create; a local address given to bind is bound on connect, or on
	 * listen, which swaps the SocketChannel for a listening ServerSocketChannel.
	 */
	private static class AsyncSocketImpl extends SocketImpl
	{
		private SocketChannel		channel			= null;
		private ServerSocketChannel	server_channel	= null;
		private InetSocketAddress	bind_address	= null;
		/**
		 * Options set so far, so that listen can carry the ones a listening socket has over to it.
		 */
		private Hashtable			options			= new Hashtable();

		protected void create(boolean stream) throws IOException
		{
			// The stream flag is not looked at; a TCP SocketChannel is always opened.
			channel = SocketChannel.open();
		}

		protected void connect(String host, int port) throws IOException
		{
			connect(new InetSocketAddress(host, port), 0);
		}

		protected void connect(InetAddress address, int port) throws IOException
		{
			connect(new InetSocketAddress(address, port), 0);
		}

		protected void connect(SocketAddress address, int timeout) throws IOException
		{
			// The local address from bind is only applied here, and it must be bound before
			// connecting, because a connected channel cannot be bound.
			if (bind_address != null)
				channel.bind(bind_address);

			// Connecting through the socket adaptor keeps the channel blocking and honours the
			// timeout; 0 waits without limit.
			channel.socket().connect(address, timeout);
			setConnected(channel);
		}

		protected void bind(InetAddress host, int port) throws IOException
		{
			// Nothing is bound yet. localport holds the requested port, which may be 0, until
			// connect or listen replaces it with the real one.
			bind_address = new InetSocketAddress(host, port);
			localport = port;
		}

		protected void listen(int backlog) throws IOException
		{
			// A listening socket never uses the SocketChannel from create, so it is closed before
			// the server channel is opened.
			channel.close();
			channel = null;

			server_channel = ServerSocketChannel.open();
			ServerSocket server_socket = server_channel.socket();
			// Options set before listen were only recorded for the closed channel. The ones a
			// ServerSocket supports are applied again before bind, which SO_REUSEADDR needs in
			// order to take effect.
			if (options.containsKey(SO_REUSEADDR))
				server_socket.setReuseAddress(((Boolean) options.get(SO_REUSEADDR)).booleanValue());
			if (options.containsKey(SO_RCVBUF))
				server_socket.setReceiveBufferSize(((Integer) options.get(SO_RCVBUF)).intValue());
			if (options.containsKey(SO_TIMEOUT))
				server_socket.setSoTimeout(((Integer) options.get(SO_TIMEOUT)).intValue());

			server_socket.bind(bind_address, backlog);
			address = server_socket.getInetAddress();
			// After binding to port 0 this is the port actually chosen.
			localport = server_socket.getLocalPort();
		}

		/**
		 * s is the impl of the socket given to implAccept; the cast needs that socket to have been
		 * made while this factory was installed.
		 */
		protected void accept(SocketImpl s) throws IOException
		{
			// Through the adaptor, so that a timeout set with setSoTimeout applies.
			SocketChannel accepted = server_channel.socket().accept().getChannel();
			((AsyncSocketImpl) s).setConnected(accepted);
		}

		/**
		 * Sets the protected fields that Socket reads for its remote and local address and ports.
		 */
		private void setConnected(SocketChannel connected)
		{
			channel = connected;
			Socket socket = connected.socket();
			address = socket.getInetAddress();
			port = socket.getPort();
			localport = socket.getLocalPort();
		}

		protected InputStream getInputStream() throws IOException
		{
			return channel.socket().getInputStream();
		}

		protected OutputStream getOutputStream() throws IOException
		{
			return channel.socket().getOutputStream();
		}

		protected int available() throws IOException
		{
			return channel.socket().getInputStream().available();
		}

		/**
		 * After listen only the server channel is open; before it, only the SocketChannel.
		 */
		protected void close() throws IOException
		{
			if (channel != null)
				channel.close();
			if (server_channel != null)
				server_channel.close();
		}

		protected void shutdownInput() throws IOException
		{
			channel.shutdownInput();
		}

		protected void shutdownOutput() throws IOException
		{
			channel.shutdownOutput();
		}

		protected void sendUrgentData(int data) throws IOException
		{
			channel.socket().sendUrgentData(data);
		}

		public void setOption(int opt_id, Object value) throws SocketException
		{
			// Recorded first, even if applying it fails below, so that listen can carry the option
			// over.
			options.put(opt_id, value);

			// Once listening, only these three options can be set; any other is refused.
			if (server_channel != null)
			{
				ServerSocket server_socket = server_channel.socket();
				switch (opt_id)
				{
					case SO_REUSEADDR :	server_socket.setReuseAddress(((Boolean) value).booleanValue());		return;
					case SO_RCVBUF :	server_socket.setReceiveBufferSize(((Integer) value).intValue());	return;
					case SO_TIMEOUT :	server_socket.setSoTimeout(((Integer) value).intValue());			return;
				}
				throw new SocketException("Option " + opt_id + " not supported on a listening socket");
			}

			// Before listen, options go to the SocketChannel's socket.
			Socket socket = channel.socket();
			switch (opt_id)
			{
				case TCP_NODELAY :	socket.setTcpNoDelay(((Boolean) value).booleanValue());			return;
				case SO_KEEPALIVE :	socket.setKeepAlive(((Boolean) value).booleanValue());			return;
				case SO_SNDBUF :	socket.setSendBufferSize(((Integer) value).intValue());			return;
				case SO_RCVBUF :	socket.setReceiveBufferSize(((Integer) value).intValue());		return;
				case SO_TIMEOUT :	socket.setSoTimeout(((Integer) value).intValue());				return;
				case SO_REUSEADDR :	socket.setReuseAddress(((Boolean) value).booleanValue());		return;
				case SO_OOBINLINE :	socket.setOOBInline(((Boolean) value).booleanValue());			return;
				case IP_TOS :		socket.setTrafficClass(((Integer) value).intValue());			return;
				// Socket.setSoLinger passes Boolean.FALSE to switch linger off, else the time.
				case SO_LINGER :
					if (value instanceof Integer)
						socket.setSoLinger(true, ((Integer) value).intValue());
					else
						socket.setSoLinger(false, 0);
					return;
			}
			throw new SocketException("Option " + opt_id + " not supported");
		}

		public Object getOption(int opt_id) throws SocketException
		{
			if (server_channel != null)
			{
				ServerSocket server_socket = server_channel.socket();
				switch (opt_id)
				{
					case SO_BINDADDR :	return server_socket.getInetAddress();
					case SO_REUSEADDR :	return Boolean.valueOf(server_socket.getReuseAddress());
					case SO_RCVBUF :	return Integer.valueOf(server_socket.getReceiveBufferSize());
					case SO_TIMEOUT :
						try
						{
							return Integer.valueOf(server_socket.getSoTimeout());
						}
						catch (IOException e)
						{
							throw new SocketException(e.getMessage());
						}
				}
				throw new SocketException("Option " + opt_id + " not supported on a listening socket");
			}

			Socket socket = channel.socket();
			switch (opt_id)
			{
				case SO_BINDADDR :	return socket.getLocalAddress();
				case TCP_NODELAY :	return Boolean.valueOf(socket.getTcpNoDelay());
				case SO_KEEPALIVE :	return Boolean.valueOf(socket.getKeepAlive());
				case SO_SNDBUF :	return Integer.valueOf(socket.getSendBufferSize());
				case SO_RCVBUF :	return Integer.valueOf(socket.getReceiveBufferSize());
				case SO_TIMEOUT :	return Integer.valueOf(socket.getSoTimeout());
				case SO_REUSEADDR :	return Boolean.valueOf(socket.getReuseAddress());
				case SO_OOBINLINE :	return Boolean.valueOf(socket.getOOBInline());
				case IP_TOS :		return Integer.valueOf(socket.getTrafficClass());
				// Socket.getSoLinger takes anything but an Integer as linger off.
				case SO_LINGER :
					int linger = socket.getSoLinger();
					// getSoLinger gives -1 when linger is off.
					return linger < 0 ? (Object) Boolean.FALSE : (Object) Integer.valueOf(linger);
			}
			throw new SocketException("Option " + opt_id + " not supported");
		}
	}
}
