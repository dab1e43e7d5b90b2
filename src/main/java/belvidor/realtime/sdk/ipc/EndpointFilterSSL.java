/*
 * Wraps an endpoint's byte stream in an SSL session driven by IAIK's SSLTransport rather than a
 * socket. Bytes from the previous filter are appended to an in-memory blocking input stream that
 * the SSL engine reads. The engine's encrypted output goes through an output stream that forwards
 * each write to the send filter under the communications lock. A daemon thread started by
 * connectedEvent runs the handshake, checks the peer's leaf certificate against the SAP's trusted
 * set, then loops reading decrypted data into the receive filter. A disconnect closes the input
 * stream, which ends that loop, and the thread's finally block reports the disconnect and closes
 * the transport.
 */
package belvidor.realtime.sdk.ipc;

import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLTransport;
import iaik.security.ssl.SSLTransportSpi;
import iaik.security.ssl.Session;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.BasicConstraints;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.SslHandshakeTerminated;
import belvidor.realtime.sdk.util.convert.Pack;

/**
* SSL implementation of EndpointFilter.
*/
class EndpointFilterSSL extends EndpointFilter 
{
	// //////////////////////////////////////////////////////////////////////////
	//
	// Private attributes
	//
	// //////////////////////////////////////////////////////////////////////////

	private String										debug_file_name				= System.getProperty("belvidor.ipc.ssl.debug_file",null);
	/**
	 * Set true by the transport thread only after the certificate checks pass, and reset in its
	 * finally block; send drops data while it is false.
	 */
	private boolean										ssl_connected					= false;
	/**
	 * Set by connectedEvent and cleared by disconnectedEvent and close; send needs both this and
	 * ssl_connected to be true.
	 */
	private boolean										endpoint_connected			= false;
	/**
	 * Built afresh on each connectedEvent over a ByteArrayStreamTransport, so handshake and record
	 * bytes travel through receive_stream and send_stream.
	 */
	private SSLTransport									ssl_transport					= null;
	private SSLTransportThread							ssl_transport_thread			= null;
	/**
	 * Fetched from SSLManager for the SAP on each connect; its toString output is what
	 * debugSSLContextInfo writes to the debug stream.
	 */
	private SSLContext									ssl_context						= null;
	/**
	 * Replaced on each connectedEvent so that a stream closed by an earlier disconnect does not
	 * end the new session at once.
	 */
	private ByteArrayInputStream						receive_stream					= null;
	private ByteArrayOutputStream						send_stream						= null;
	/**
	 * Stored by disconnectedEvent and passed on from run's finally block, so the next filter sees
	 * the cause that ended the endpoint.
	 */
	private Throwable									disconnect_exception			= null;

	/** Used to detect communications lock acquisitions by the SSL stream. */
	private Thread							acquiring_thread						= null;

	// //////////////////////////////////////////////////////////////////////////
	//
	// Private nested classes
	//
	// //////////////////////////////////////////////////////////////////////////
	
	/**
	 * Thread driving the SSL transport: sets up the debug stream before the
	 * handshake, verifies the peer certificate and then passes decrypted
	 * data on to the next filter.
	 */
	private class SSLTransportThread extends Thread
	{
		// /////////////////////////////////////////////////////////////////
		//
		// Private constants
		//
		// /////////////////////////////////////////////////////////////////
		
		/** Debug string written to file. */
		private static final String	 LINE_SEP										= "--------------------------------------------------------------------------------";
		/** Debug string written to file. */
		private static final String	 INDENT_STR										= "   ";
		/** Debug string written to file. */
		private static final String	 DEBUG_HANDSHAKE_STARTING					= "Handshake starting (Application: %s; SAP: %s; Endpoint remote address: %s)";
		/** Debug string written to file. */
		private static final String	 DEBUG_SESSION_CREATED						= "Session created (Application: %s; SAP: %s; Endpoint remote address: %s)";
		
		// /////////////////////////////////////////////////////////////////
		//
		// Private attributes
		//
		// /////////////////////////////////////////////////////////////////

		private InputStream									 ssl_input								= null;
		private OutputStream									 ssl_output								= null;
		private boolean											 closed										= false;
		private boolean											 debugging									= false;

		// /////////////////////////////////////////////////////////////////
		//
		// Constructor
		//
		// /////////////////////////////////////////////////////////////////

		public SSLTransportThread() 
		{
			super("SSLTransportThread - " + EndpointFilterSSL.this.sap.getDescription() + " (" + EndpointFilterSSL.this.endpoint.getRemoteAddress() + ")");
			// As a daemon, a thread still blocked in a read does not keep the JVM from exiting.
			setDaemon(true);
		}
		
		// /////////////////////////////////////////////////////////////////
		//
		// Public methods
		//
		// /////////////////////////////////////////////////////////////////

		public void write(byte[] data) throws IOException 
		{
			// ssl_output is set only once run has obtained the transport streams; send calls this
			// only after ssl_connected is true, which run sets later than that.
			this.ssl_output.write(data);
		}
		
		public void dataEvent(byte[] data) 
		{
			try 
			{
				// The receive filter is called only if the lock was acquired, while the release in
				// finally runs whether or not acquisition succeeded.
				if (EndpointFilterSSL.this.acquireCommunicationsLock()) 
				{
					synchronized (EndpointFilterSSL.this.mutex)
					{
						EndpointFilterSSL.this.receive_filter.dataEvent(data);
					}
				}
			}
			finally
			{
				EndpointFilterSSL.this.releaseCommunicationsLock();
			}
		}

		public void connectEvent() 
		{
			try 
			{
				if (EndpointFilterSSL.this.acquireCommunicationsLock()) 
				{
					synchronized (EndpointFilterSSL.this.mutex) 
					{
						EndpointFilterSSL.this.receive_filter.connectedEvent();
					}
				}
			}
			finally 
			{
				EndpointFilterSSL.this.releaseCommunicationsLock();
			}
		}

		public void disconnectEvent(boolean must_close) 
		{
			disconnectEvent(must_close, null);
		}

		public void disconnectEvent(boolean must_close, Throwable cause) 
		{
			// The closed flag is shared with close, so whichever of the two runs first does the
			// teardown and the other returns at once.
			if (this.closed) 
			{
				return;
			}
			this.closed = true;
			SSLManager.releaseThreads(EndpointFilterSSL.this.sap);
			if (EndpointFilterSSL.this.ssl_transport_thread != null) 
			{
				// Closing the receive stream wakes a read blocked in wait() and makes it return -1
				// once drained, which ends run's read loop.
				EndpointFilterSSL.this.ssl_transport_thread.closeSSLRecieveStream();
			}
			try 
			{
				if (EndpointFilterSSL.this.acquireCommunicationsLock())
				{
					synchronized (EndpointFilterSSL.this.mutex) 
					{
						EndpointFilterSSL.this.notifyFilterStackOfDisconnectedEvent(cause);
						// must_close is true from the client-side handshake failure paths and
						// false from run's finally block after the read loop ends.
						if (must_close) 
						{
							EndpointFilterSSL.this.close();
						}
					}
				}
			}
			finally 
			{
				EndpointFilterSSL.this.releaseCommunicationsLock();
			}
		}

		protected void closeSSLRecieveStream() 
		{
			EndpointFilterSSL.this.receive_stream.close();
		}
		
		/**
		 * Unlike disconnectEvent, this closes the outer filter without notifying the filter stack;
		 * run uses it for server-side handshake failures, and cleanupConnection calls it too.
		 */
		public void close() 
		{
			if (this.closed) 
			{
				return;
			}
			// Setting closed before calling the outer close is what stops recursion: the outer
			// close runs cleanupConnection, which calls this method again and must return at once.
			this.closed = true;
			SSLManager.releaseThreads(EndpointFilterSSL.this.sap);
			closeSSLRecieveStream();
			try 
			{
				if (EndpointFilterSSL.this.acquireCommunicationsLock())
				{
					synchronized (EndpointFilterSSL.this.mutex) 
					{
						EndpointFilterSSL.this.close();
					}
				}
			}
			finally 
			{
				EndpointFilterSSL.this.releaseCommunicationsLock();
			}
		}
		
		// /////////////////////////////////////////////////////////////////
		//
		// Private methods
		//
		// /////////////////////////////////////////////////////////////////

		private void cleanUpTransport() 
		{
			try 
			{
				// Closing the transport reaches engineClose, which closes both byte-array streams;
				// a failure is recorded and not rethrown, so the finally block in run completes.
				EndpointFilterSSL.this.ssl_transport.close();
			}
			catch (IOException ioe) 
			{
				EventRecorder.recordEvent(ioe);
			}
		}
		
		// /////////////////////////////////////////////////////////////////
		//
		// Overridden methods
		//
		// /////////////////////////////////////////////////////////////////

		public void run() 
		{
			byte[] clear_data = null;
			byte[] temp = null;
			boolean eof = false;
			// Chooses how failures are handled below: a server SAP closes without notifying, a
			// client SAP reports a disconnect to the filter stack and closes.
			boolean is_server = EndpointFilterSSL.this.sap instanceof ServerSap;
			try 
			{
				try 
				{
					try
					{
						// A non-null stream for this property key turns on debugging; debugging
						// also stays off if obtaining the stream throws.
						PrintStream debug_stream = Shell.getDebugStream("belvidor.ipc.ssl.debug_file");
						if (debug_stream != null) // debugging?
						{
							DebugWriter writer    = new DebugWriter(debug_stream, EndpointFilterSSL.this.sap.getDescription(), EndpointFilterSSL.this.endpoint.getRemoteAddress());
							EndpointFilterSSL.this.ssl_transport.setDebugStream(writer);
							this.debugging									= true;
						}						
						else	// not debugging.
						{
							this.debugging = false;
						}
					}
					catch (IOException e) 
					{
						this.debugging = false;
						EventRecorder.recordEvent(e);
					}
					
					debugSSLContextInfo();
					// Any IOException from obtaining the transport streams is recorded as a
					// terminated handshake and ends the thread before any session is registered.
					this.ssl_input = EndpointFilterSSL.this.ssl_transport.getInputStream();
					this.ssl_output = EndpointFilterSSL.this.ssl_transport.getOutputStream();
				}
				catch (IOException e) 
				{
					EventRecorder.recordEvent(new SslHandshakeTerminated(
							new AContext[] {
									new SapContext(EndpointFilterSSL.this.sap),
									new EndpointContext(EndpointFilterSSL.this.endpoint) },
							new String[] { e.getMessage() }));
					if (is_server) 
					{
						close();
					}
					else 
					{
						disconnectEvent(true, e);
					}
					return;
				}

				// The session is registered with SSLManager under this SAP and endpoint;
				// cleanupConnection removes it again.
				Session ssl_session = EndpointFilterSSL.this.ssl_transport.getSession();
				SSLManager.setSSLSession(EndpointFilterSSL.this.sap, EndpointFilterSSL.this.endpoint, new SSLManager.Session(ssl_session));
				debugSessionCreatedInfo(ssl_session);
				X509Certificate[] peer_cert_chain = ssl_session.getPeerCertificateChain();
				if (peer_cert_chain != null) 
				{
					// The leaf is the first element with no BasicConstraints extension or with the
					// CA flag false, and elements whose extension cannot be parsed are skipped;
					// for a chain whose first element is a CA and second an end-entity
					// certificate, leaf_cert_index becomes 1 and the message below names Element
					// 2.
					int leaf_cert_index = -1;
					BasicConstraints cert_ba = null;
					for (int i = 0; i < peer_cert_chain.length; i++)
					{
						try {
							cert_ba = (BasicConstraints)((iaik.x509.X509Certificate)peer_cert_chain[i]).getExtension(BasicConstraints.oid);
							if ((cert_ba == null) || (cert_ba.ca() == false))
							{
								leaf_cert_index = i;
								break;
							}
						} catch (X509ExtensionInitException e) {
							continue;
						}
					}
					
					String err_msg					= null;
					// A chain made only of CA certificates, or of elements whose extensions all
					// failed to parse, leaves the index at -1 and is rejected.
					if (leaf_cert_index < 0)
					{
						err_msg						= "Unable to determine remote peer's certificate. No leaf (i.e. non-CA) certificate was provided.";
					}
					else if (SSLManager.doesSapTrustCertificate(EndpointFilterSSL.this.sap, peer_cert_chain[leaf_cert_index]) == false)
					{
						err_msg						= "The remote entity did not provide a trusted certificate. Element " + (leaf_cert_index+1) + " was determined to be the leaf certificate but it did not match the serial number and signature of any of the trusted external certificates configured for the SAP.";
					}
					
					if (err_msg != null)
					{
						// The rejection text lists every element of the chain, numbered from 1 to
						// match the element number used in the trust message.
						StringBuffer sb				= new StringBuffer(err_msg);
						sb.append("\r\n\r\n");
						sb.append("The certificate chain provided in the handshake consisted of the following certificates:\r\n");
						for (int i=0; i<peer_cert_chain.length; i++)
						{
							BasicConstraints cert_bc	= (BasicConstraints)(((iaik.x509.X509Certificate)peer_cert_chain[i]).getExtension(BasicConstraints.oid));
							sb.append("====[ Element "+(i+1)+" ]=================================\r\n");
							sb.append(peer_cert_chain[i]);
							if (cert_bc != null)
							{
								sb.append(cert_bc);
							}
							sb.append("\r\n");
						}
						err_msg					= sb.toString();
						
						
						AEventRecord	e		= new SslHandshakeTerminated(
								new AContext[] {
										new SapContext(EndpointFilterSSL.this.sap),
										new EndpointContext(EndpointFilterSSL.this.endpoint) },
										new String[] { err_msg });
						// The event goes to the SSL debug output as well as to the event recorder.
						debugEvent(e);
						EventRecorder.recordEvent(e);
						if (is_server) 
						{
							close();
						}
						else 
						{
							disconnectEvent(true);
						}
						return;
					}
				}
				else if (SSLManager.doesSapTrustCertificate(EndpointFilterSSL.this.sap, null) == false) 
				{
					// No chain at all is rejected unless SSLManager accepts a null certificate for
					// this SAP.
					AEventRecord	e		= new SslHandshakeTerminated(
							new AContext[] {
									new SapContext(EndpointFilterSSL.this.sap),
									new EndpointContext(EndpointFilterSSL.this.endpoint) },
							new String[] { "The remote entity did not provide a certificate." });
					debugEvent(e);
					EventRecorder.recordEvent(e);
					if (is_server) 
					{
						close();
					}
					else 
					{
						disconnectEvent(true);
					}
					return;
				}
				// Set before connectEvent so that send passes data as soon as the next filter
				// learns of the connection; the finally block also reads it to decide whether to
				// report a disconnect.
				EndpointFilterSSL.this.ssl_connected = true;
				connectEvent();
				// Each read yields a fresh array sized to what was read, e.g. 100 bytes read into
				// this 32768-byte buffer give a 100-byte array, so the buffer can be reused at
				// once.
				temp = new byte[32768];
				while (eof == false && this.closed == false) 
				{
					try 
					{
						int read_count = this.ssl_input.read(temp, 0, temp.length);
						if (read_count >= 0) 
						{
							clear_data = new byte[read_count];
							System.arraycopy(temp, 0, clear_data, 0, read_count);
							dataEvent(clear_data);
						}
						else	// end of stream
						{
							eof = true;
						}
					}
					catch (IOException ioe) 
					{
						// A read error is treated like end of stream and leads to the disconnect
						// handling in finally.
						eof = true;
					}
				}
			}
			catch (Throwable t)
			{
				// Errors raised after the thread has been closed are not recorded.
				if (this.closed == false)
				{
					EventRecorder.recordEvent(t);
				}
			}
			finally 
			{
				// A disconnect is reported here only if the handshake had succeeded; the failure
				// paths above have already closed or notified.
				if (EndpointFilterSSL.this.ssl_connected) 
				{
					disconnectEvent(false, EndpointFilterSSL.this.disconnect_exception);
				}
				// Runs on every exit path, so the transport is closed even after a failed
				// handshake.
				cleanUpTransport();
				EndpointFilterSSL.this.ssl_connected = false;
			}
		}
		
		private void debugEvent(AEventRecord e)
		{
			if (this.debugging == false) { return; }
			
			// The event ID shown is the low word of the full ID, sized to five characters with '0'
			// as the fill character.
			String event_id		= Pack.resize(String.valueOf(AEventRecord.getLowWord(e.getEventId())), 5, '0', false);
			String event_title	= e.getFormattedTitle();
			String event_description	= e.getFormattedMessage();
			
			debug("Belvidor event ID " + event_id + " : " + event_title + System.lineSeparator() + event_description);
		}
		
		private void debugSSLContextInfo() 
		{
			if (this.debugging == false) { return; }
			
			StringWriter	buffer = new StringWriter();
			PrintWriter		writer = new PrintWriter(buffer);
			writer.println();
			writer.println(LINE_SEP);
			writer.println(String.format(DEBUG_HANDSHAKE_STARTING, App.getName(), EndpointFilterSSL.this.sap.getDescription(), EndpointFilterSSL.this.endpoint.getRemoteAddress()));
			writer.println("SSL context:");
			String	ssl_context_str		= EndpointFilterSSL.this.ssl_context.toString();
			// The context text is split on line breaks so that each line can be indented by
			// INDENT_STR under the heading.
			String[]	ssl_context_lines	= ssl_context_str.split("\n");
			for (String line: ssl_context_lines) 
			{
				writer.println(INDENT_STR + line);
			}
			writer.println(LINE_SEP);
			debug(buffer.toString());
		}
		
		private void debugSessionCreatedInfo(Session ssl_session) 
		{
			if (this.debugging == false) { return; }
			
			StringWriter	buffer = new StringWriter();
			PrintWriter		writer = new PrintWriter(buffer);
			writer.println();
			writer.println(LINE_SEP);
			String	session_info	= String.format(DEBUG_SESSION_CREATED, App.getName(), EndpointFilterSSL.this.sap.getDescription(), EndpointFilterSSL.this.endpoint.getRemoteAddress());
			writer.println(session_info);
			writer.println("Session info:");
			String	ssl_session_str		= ssl_session.toString();
			String[]	ssl_session_lines	= ssl_session_str.split("\n");
			for (String line: ssl_session_lines) 
			{
				writer.println(INDENT_STR + line);
			}
			writer.println(LINE_SEP);
			debug(buffer.toString());
		}
		
		private void debug(String str)
		{
			if (this.debugging == false) { return; }
			
			// Goes through the transport, which writes to the DebugWriter that run installed, so
			// each line gets the timestamp prefix.
			EndpointFilterSSL.this.ssl_transport.debug(str);
		}
	}

	/**
	 * Decorated debug output stream. 
	 */
	private static class DebugWriter extends PrintWriter 
	{
		// /////////////////////////////////////////////////////////////////
		//
		// Private constants
		//
		// /////////////////////////////////////////////////////////////////
		
		/** Debug string written to file. */
		private static final String LINE_START = "[%s (%s;%s)] ";
		private String	sap_name						= null;
		private String endpoint_remote_address	= null;
		private SimpleDateFormat	timestamp_format				= null;
		
		public DebugWriter(PrintStream out, String sap_name, String endpoint_remote_address) {
			// Auto-flush is on, so each println reaches the debug stream at once.
			super(out, true);
			this.sap_name	= sap_name;
			this.endpoint_remote_address	= endpoint_remote_address;
			this.timestamp_format	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		}

		public void println(String line) {
			Date now = new Date();
			// Only println(String) is decorated: each such line gets the timestamp, the SAP name
			// and the remote address in front, and other print calls pass through unchanged.
			String decorated_line = String.format(LINE_START + line, this.timestamp_format.format(now), this.sap_name, this.endpoint_remote_address);
			super.println(decorated_line);
		}
	}
	
	private static class ByteArrayStreamTransport extends SSLTransportSpi
	{
		private ByteArrayInputStream 		in 					= null;
		private ByteArrayOutputStream 	out 					= null;
		
		public ByteArrayStreamTransport(ByteArrayInputStream in, ByteArrayOutputStream out, SSLContext context){
			// The second argument is true for any context that is not an SSLServerContext and
			// false for a server context.
			super(context,!(context instanceof SSLServerContext));
			this.in = in;
			this.out = out;
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see iaik.security.ssl.SSLTransportSpi#engineGetInputStream()
		 */
		protected InputStream engineGetInputStream() throws IOException {
			return this.in;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see iaik.security.ssl.SSLTransportSpi#engineGetOutputStream()
		 */
		protected OutputStream engineGetOutputStream() throws IOException {
			return this.out;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see iaik.security.ssl.SSLTransportSpi#engineClose()
		 */
		protected void engineClose() throws IOException {
			// Closing the input stream also wakes a reader blocked in read.
			this.in.close();
			this.out.close();
		}
	}
	
	/**
	 * A blocking in-memory pipe: dataEvent appends ciphertext and the SSL engine reads it, waiting
	 * while the buffer is empty.
	 */
	private class ByteArrayInputStream extends InputStream 
	{
		byte[]	data	= new byte[0];
		boolean	closed	= false;


		/*
		 * (non-Javadoc)
		 * @see java.io.InputStream#read()
		 */
		public synchronized int read() 
		{
			// -1 is returned only once the stream is closed and fully drained, so bytes buffered
			// before close are still delivered.
			if ((this.closed == true) && (this.data.length == 0))
				return (-1);
			else if (this.data.length == 0) 
			{
				try 
				{
					wait();
					if ((this.closed == true) && (this.data.length == 0))
						return (-1);
				}
				catch (InterruptedException ie) {
					return (-1);
				}
			}
			byte[] temp = new byte[this.data.length - 1];
			// Masking with 0xFF returns 0 to 255, so a byte of value 0xFF is not taken for end of
			// stream; the rest of the array is then copied down by one.
			int return_byte = this.data[0] & 0xFF;
			System.arraycopy(this.data, 1, temp, 0, temp.length);
			this.data = temp;
			return (return_byte);
		}


		/*
		 * (non-Javadoc)
		 * @see java.io.InputStream#read(byte[])
		 */
		public synchronized int read(byte[] buffer)
		{
			return (read(buffer, 0, buffer.length));
		}


		/*
		 * (non-Javadoc)
		 * @see java.io.InputStream#read(byte[], int, int)
		 */
		public synchronized int read(byte[] buffer, int offset, int max_length) 
		{
			if ((this.closed == true) && (this.data.length == 0))
				return (-1);
			else if (this.data.length == 0) 
			{
				try 
				{
					wait();
					if ((this.closed == true) && (this.data.length == 0))
						return (-1);
				}
				catch (InterruptedException ie) 
				{
					return (-1);
				}
			}
			// Returns at most what is buffered: with 10 bytes buffered and max_length 4, 4 are
			// copied and 6 stay for the next read.
			int ret_length = (max_length < this.data.length)
			? max_length
			: this.data.length;
			System.arraycopy(this.data, 0, buffer, offset, ret_length);
			byte[] temp = new byte[this.data.length - ret_length];
			System.arraycopy(this.data, ret_length, temp, 0, temp.length);
			this.data = temp;
			return (ret_length);
		}


		/*
		 * (non-Javadoc)
		 * @see java.io.InputStream#available()
		 */
		public synchronized int available() 
		{
			return (this.data.length);
		}


		/*
		 * (non-Javadoc)
		 * @see java.io.InputStream#close()
		 */
		public synchronized void close() 
		{
			// notifyAll wakes any reader blocked in wait so it can see the closed flag.
			this.closed = true;
			notifyAll();
		}


		public synchronized void appendBytes(byte[] newData) 
		{
			// The buffer grows by copying, e.g. 3 buffered bytes plus 5 new ones give an 8-byte
			// array, and notifyAll wakes a waiting reader.
			byte[] temp = new byte[this.data.length + newData.length];
			System.arraycopy(this.data, 0, temp, 0, this.data.length);
			System.arraycopy(newData, 0, temp, this.data.length,
					newData.length);
			this.data = temp;
			notifyAll();
		}
	}
	
	private class ByteArrayOutputStream extends OutputStream 
	{
		byte[]	data	= new byte[0];

		/*
		 * (non-Javadoc)
		 * @see java.io.OutputStream#write(int)
		 */
		public void write(int b) 
		{
			try 
			{
				if (EndpointFilterSSL.this.acquireCommunicationsLock())
				{
					synchronized (EndpointFilterSSL.this.mutex)
					{
						// A single byte is sent as a one-element array under the same lock and
						// mutex as a block write.
						EndpointFilterSSL.this.send_filter.send(new byte[] { (byte)b });
					}
				}
			}
			finally 
			{
				EndpointFilterSSL.this.releaseCommunicationsLock();
			}
		}

		/*
		 * (non-Javadoc)
		 * @see java.io.OutputStream#write(byte[])
		 */
		public void write(byte[] newData) 
		{
			write(newData, 0, newData.length);
		}

		/*
		 * (non-Javadoc)
		 * @see java.io.OutputStream#write(byte[], int, int)
		 */
		public void write(byte[] newData, int offset, int length) 
		{
			try 
			{
				if (EndpointFilterSSL.this.acquireCommunicationsLock()) 
				{
					synchronized (EndpointFilterSSL.this.mutex) 
					{
						// Only the requested slice is sent, e.g. offset 2 and length 3 send
						// elements 2 to 4 of newData.
						byte[] send_bytes = new byte[length];
						System.arraycopy(newData, offset, send_bytes, 0, length);
						EndpointFilterSSL.this.send_filter.send(send_bytes);
					}
				}
			}
			finally 
			{
				EndpointFilterSSL.this.releaseCommunicationsLock();
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	// //////////////////////////////////////////////////////////////////////////

	public EndpointFilterSSL() 
	{
		super();
		// Both streams exist from construction; connectedEvent later replaces receive_stream but
		// keeps send_stream.
		this.receive_stream = new ByteArrayInputStream();
		this.send_stream = new ByteArrayOutputStream();
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// Expected methods
	//
	// //////////////////////////////////////////////////////////////////////////

    /**
	 * Sends bytes through the filter.
	 * 
	 * Data is encrypted and the result is sent to the next filter.
	 * 
	 * @param data
	 *            data to send.
	 */
	public void send(byte[] data) 
	{
		// Data is dropped while either flag is false, and an IOException from the write is caught
		// with no further action.
		if (this.endpoint_connected && this.ssl_connected) 
		{
			try
			{
				this.ssl_transport_thread.write(data);
			}
			catch (IOException ioe)
			{
			}
		}
	}
	
	/**
	 * Receives bytes from the previous filter.
	 * 
	 * Data is sent to the input stream of the ssl transport engine and the
	 * decrypted data is sent to the next filter.
	 * 
	 * @param data
	 *            data received.
	 */
	public void dataEvent(byte[] data) 
	{
		// Only buffers the ciphertext; the transport thread decrypts it and passes the clear data
		// on from its own thread.
		this.receive_stream.appendBytes(data);
	}
	
	/**
	 * Called by the previous filter, notifying the filter that a connection has been established.
	 * Starts the SSL transport thread, which carries out negotiation with the peer and, once
	 * negotiated, notifies the next filter.
	 */

	public void connectedEvent() 
	{
		this.endpoint_connected = true;
		this.ssl_connected = false;

		try 
		{
			// A retrieval timeout or a null context ends the connect with a disconnect
			// notification and no thread is started.
			this.ssl_context = SSLManager.getSSLContext(this.sap);
		}
		catch (XSSLContextRetrievalTimeout e) 
		{
			notifyFilterStackOfDisconnectedEvent(e);
			return;
		}
		if (this.ssl_context == null) 
		{
			notifyFilterStackOfDisconnectedEvent(null);
			return;
		}
		try 
		{
			// A new stream is needed because a previous disconnect leaves the old one closed, and
			// a closed, empty stream returns -1 at once.
			this.receive_stream = new ByteArrayInputStream();
			this.ssl_transport = new SSLTransport
			(		new ByteArrayStreamTransport(this.receive_stream, this.send_stream, this.ssl_context)
			);
			// The thread is created after the transport because its run method uses ssl_transport
			// straight away.
			this.ssl_transport_thread = new SSLTransportThread();
			this.ssl_transport_thread.start();
		}
		catch (IOException ioe) 
		{
			notifyFilterStackOfDisconnectedEvent(ioe);
		}
	}

	/**
	 * Called by the previous filter, notifying the filter that a disconnect has occurred.
	 * 
	 * SSL notifies its peer and then delegates the notification to the next filter.
	 */
	public void disconnectedEvent(Throwable cause) 
	{
		this.disconnect_exception = cause;
		this.endpoint_connected	  = false;

		// SSL is wrapped around an internal "ByteArrayInputStream" (which is a pipe-like object). If
		// we close the stream then we terminate the SSL socket thread and it indirectly calls
		// the next filter's disconnectedEvent().

		if (Thread.currentThread().equals(this.acquiring_thread)) 
		{
			super.disconnectedEvent(cause);
		}
		else 
		{
			if (this.ssl_transport_thread != null) 
			{
				// Closing the stream lets the transport thread end its loop and report the
				// disconnect from its finally block.
				this.ssl_transport_thread.closeSSLRecieveStream();
				return;
			}
			// With no transport thread, for example after a failed connect, the filter stack is
			// notified directly.
			notifyFilterStackOfDisconnectedEvent(cause);
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// Protected methods
	//
	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Whenever a problem within the filter occurs, it is the filter's responsibilty to notify the next filter (if any) that a disconnect 
	 * has occurred.
	 * 
	 * 
	 * @param cause reason for disconnected event.
	 */
	protected void notifyFilterStackOfDisconnectedEvent(Throwable cause) 
	{
		// The SSL side is torn down before the base class passes the disconnect on to the next
		// filter.
		cleanupConnection();
		super.disconnectedEvent(cause);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * belvidor.realtime.sdk.ipc.EndpointFilter#close()
	 */
	public void close() 
	{
		// Tears down the SSL thread and session before the base close runs.
		cleanupConnection();
		super.close();
		this.endpoint_connected = false;
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// Private methods
	//
	// //////////////////////////////////////////////////////////////////////////

	private void cleanupConnection() 
	{
		// The null check and the reset below make repeated calls no-ops until the next
		// connectedEvent starts a new thread.
		if (this.ssl_transport_thread != null)
		{
			SSLManager.removeSSLSession(this.sap, this.endpoint);
			this.ssl_transport_thread.close();
			this.ssl_transport_thread = null;
		}
	}
    
    /**
     * Records the acquiring thread for the duration of the lock acquisition,
     * so that disconnectedEvent can tell when a disconnect is raised from
     * within the acquisition itself.
     */
    protected boolean acquireCommunicationsLock() 
    {
		try
		{
			// The current thread is recorded only for the length of the acquisition and is cleared
			// in finally even if acquisition throws.
			this.acquiring_thread	= Thread.currentThread();
			return super.acquireCommunicationsLock();
		}
    	finally
    	{
    		this.acquiring_thread	= null;
    	}
    }
}
