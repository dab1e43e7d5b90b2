/*
 * Wraps a connected TCP socket as a filter endpoint that turns incoming bytes into data events and
 * writes outgoing bytes directly. setSocket must run first: under the communications lock and
 * mutex it applies socket options and captures the input and output streams that run() and sendRaw
 * use. start then launches one daemon reader thread, whose loop copies each chunk into its own
 * array for sendDataEvent. When the stream ends or fails, the reader closes the endpoint and
 * clears its fields. closeRaw sets socket_closed and closes the socket, which stops the loop and
 * blocks later closes.
 */
package belvidor.realtime.sdk.ipc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.XSoftwareFailure;

//------------------------------------------------------------------------------------------------

class TcpRawEndpoint extends FilterEndpoint implements Runnable {

    // streams for reading and writing
    private Socket          socket               = null;
    private InputStream     is                   = null;  // use in run method
    private OutputStream    os                   = null;

    private Thread          read_thread;    // started when Endpoint started
    /**
     * Set only by closeRaw; the reader loop and every locked method check it so none of them act
     * after a close.
     */
    private boolean         socket_closed        = false;
    private boolean         enable_keep_alives   = false;

    /**
     * Time the reader thread was started, compared by checkErrorExit against the time of an error
     * exit.
     */
    private long            enter_time           = 0;
    private static boolean  should_pause_on_disconnect
                                                 = false;

    static {
        // Read once at class load, defaulting to false when the property is absent.
        should_pause_on_disconnect =
            SystemProperties.getAsBoolean(
                "belvidor.realtime.sdk.ipc.pause_on_disconnect", false);
    }

    // ---------------------------------------------------------------------------------------------


    TcpRawEndpoint(Sap sap, Class filter_classes[]) {
        this(sap, filter_classes, false);
    }

    TcpRawEndpoint(Sap sap, Class filter_classes[], boolean enable_keep_alives) {
        super(sap, filter_classes);
        this.enable_keep_alives = enable_keep_alives;
    }


    public void run() {                             // runs on the read thread
        Thread.currentThread().setName("TcpRawEndpoint reader thread for SAP " + getSap().getDescription());

        final int   SIZE            = 4096;
        byte[]      data_buf        = new byte [ SIZE ];

        Throwable   exception       = null;
        try {
            while (! socket_closed) {
                // The array length is positive, so a non-positive count here can only be -1,
                // meaning the peer closed the stream.
                int bytes_read = is.read(data_buf, 0, SIZE);
                if (bytes_read <= 0) {
                    break;  // end of stream
                }

                // data_buf is reused on the next read, so each event gets its own array of exactly
                // the bytes read; a 100-byte read yields a 100-byte array.
                byte data[] = new byte [ bytes_read ];
                System.arraycopy(data_buf, 0, data, 0, bytes_read);

                sendDataEvent(data);
            }
        }
        catch (Throwable e) {
            exception = e;
            // Runs only on the exception path and may sleep before the close below when a pause is
            // configured.
            checkErrorExit();
        } finally {
            // Runs for both end of stream (exception stays null) and failure.
            closeInitiatedByEndpoint(exception);
            // After this, getLocalHost returns null, getLocalPort returns -1 and sendRaw throws.
            socket      = null;
            is          = null;
            os          = null;
            read_thread = null;
        }
    }


    protected void closeInitiatedByEndpoint() {
        closeInitiatedByEndpoint(null);
    }


    protected void closeInitiatedByEndpoint(Throwable exception) {
        try {
            if (acquireCommunicationsLock()) {
                synchronized (mutex) {
                    // Skips the superclass close once closeRaw has marked the socket closed, so a
                    // reader exit and a failed write do not close it twice.
                    if (! socket_closed) {
                        super.closeInitiatedByEndpoint(exception);
                    }
                }
            }
        } finally {
            releaseCommunicationsLock();
        }
    }


    /**
     * Returns false, after recording the event, when setting an option or opening a stream throws
     * IOException; a failed lock throws XSoftwareFailure instead.
     */
    protected boolean setSocket(Socket socket) {
        try {
            try {
                if (acquireCommunicationsLock() == false) {
                    throw new XSoftwareFailure("A communications lock could not be acquired during a call to the TcpRawEndpoint initialization routines. A connection attempt has been aborted.");
                        //
                        // Without a communications lock we cannot initialize the socket streams without
                        // locking the mutex resource. Failing to initialize the sockets streams can cause
                        // other functions to fail through subsequent calls to them. This will happen without
                        // any typical appearance of an exception. Therefore throwing an exception here is
                        // the best option.
                }

                synchronized (mutex) {      // to set socket

                    this.socket = socket; // the socket we use in this run() thread
                    if (enable_keep_alives) {
                        socket.setKeepAlive(true);
                    }
                    // Value in seconds; the default -1 or any negative value leaves linger
                    // unchanged, while 0 or more enables it with that timeout.
                    final int timeout_in_s =
                        SystemProperties.getAsInt("belvidor.ipc.tcp.so_linger", -1);
                    if (timeout_in_s >= 0) {
                        socket.setSoLinger(true, timeout_in_s);
                    }


                    // The default -1 leaves the system buffer size alone; subclasses override
                    // getSendBufferSize to supply one.
                    final int send_buffer_size = getSendBufferSize();
                    if (send_buffer_size > 0) {
                        socket.setSendBufferSize(send_buffer_size);
                    }

                    this.is = socket.getInputStream();      // use in run() loop, one of the streams now not null
                    this.os = socket.getOutputStream();     // until Endpoint closed

                    final String ip =
                        Inet.getIp(socket.getInetAddress());

                    setRemoteAddresses(
                        (ip + "," + socket.getPort()) ,
                        (ip + "," + socket.getPort()));
                }
            } finally {
                releaseCommunicationsLock();
            }
        } catch (IOException e) {
            EventRecorder.recordEvent(e);
            return false;
        }
        return true;
    }

    protected int  getSendBufferSize() {
    	return -1;
    }


    protected boolean isKeepAlivesEnabled() {
        return enable_keep_alives;
    }


    protected void start() {
        try {
            if (!acquireCommunicationsLock()) {
                return;
            }
            synchronized (mutex) {
                if (socket_closed) {
                    return;
                }
                // The null check makes repeated start calls start only one reader.
                if (read_thread == null) {  // ----- start it only when Endpoint started
                    enter_time = System.currentTimeMillis();

                    read_thread = new Thread(this);
                    // A daemon thread does not keep the JVM alive on its own.
                    read_thread.setDaemon(true);
                    read_thread.start();
                    return;
                }
            }
        } finally {
            releaseCommunicationsLock();
        }
    }


    public void sendRaw(byte data[]) {
        try {
            // os is null before setSocket and after the reader has exited.
            if (os == null)
                throw new XSoftwareFailure(
                    "TcpRawEndpoint not properly initialised.  This is most likely because the use of this endpoint has not properly been synchronized.");
            os.write(data);
        } catch (IOException e) {
            // A write failure closes the endpoint with the exception instead of passing it to the
            // caller.
            closeInitiatedByEndpoint(e);
        }
    }


    private void checkErrorExit() {
        try {
            if (!acquireCommunicationsLock()) {
                return;
            }
            synchronized (mutex) {
                if (socket_closed) {
                    return;
                }

                if ( should_pause_on_disconnect ) {
                    // ... and if for some reason the exit was less than 2 seconds after the enter,
                    // then sleep for 5 seconds, this is so that if a filter starts and then stops,
                    // we pause 5 seconds before trying to start it again.
                    long exit_time = System.currentTimeMillis();
                    // Example: with enter_time 0 and an error at 1500 ms, the thread sleeps 5000
                    // ms while still holding the mutex; an error at 2500 ms causes no pause.
                    if ((exit_time - enter_time) < 2000) {  // stayed alive less than 2 seconds
                        try {
                            Thread.sleep(5000);
                        } catch (Throwable e) {}
                    }
                }
            }
        } finally {
            releaseCommunicationsLock();
        }
    }


    String getLocalHost() {
        if (socket == null)
            return null;
        else
            return socket.getLocalAddress().getHostName();
    }


    int getLocalPort() {
        if (socket == null)
            return -1;
        else
            return socket.getLocalPort();
    }


	//--- Internal Methods ------------------------------------------------------------------------


	protected void closeRaw() {
		super.closeRaw();

		// Set after the superclass close so the reader loop stops and closeInitiatedByEndpoint
		// does nothing further.
		socket_closed = true;

		try {
            // Closing the socket makes a read blocked on the reader thread fail, which ends that
            // thread; errors from close are recorded, not thrown.
            if (socket != null) socket.close();
        } catch (Throwable e) {
            EventRecorder.recordEvent(e);
        }
	}
}
