// Stand-in for the IAIK iaik.security.ssl.SSLTransport class: runs the SSL/TLS protocol over the raw
// streams of an SSLTransportSpi and offers the plain application data as streams. The protocol is
// handed on to a JSSE javax.net.ssl.SSLEngine made by the transport's SSLContext. The handshake runs
// when a stream is first asked for; reading and writing may then go on in different threads.
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;

public class SSLTransport
{
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    private final SSLTransportSpi spi;
    private final SSLEngine engine;
    private final Object read_lock = new Object();
    private final Object write_lock = new Object();
    private InputStream net_in;
    private OutputStream net_out;
    private ByteBuffer net_in_buffer;   // received records not yet unwrapped (ready to be read)
    private ByteBuffer app_in_buffer;   // unwrapped application data not yet read (ready to be read)
    private boolean handshake_done = false;
    private boolean inbound_closed = false;
    private boolean network_ended = false;  // the network stream has ended: nothing can be sent to the peer
    private Session session;
    private PrintWriter debug_writer;

    private final InputStream app_in = new InputStream()
    {
        public int read() throws IOException
        {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
        }

        public int read(byte[] b, int off, int len) throws IOException
        {
            return readApplicationData(b, off, len);
        }
    };

    private final OutputStream app_out = new OutputStream()
    {
        public void write(int b) throws IOException
        {
            write(new byte[] { (byte) b }, 0, 1);
        }

        public void write(byte[] b, int off, int len) throws IOException
        {
            synchronized (write_lock)
            {
                wrap(ByteBuffer.wrap(b, off, len));
            }
        }
    };

    public SSLTransport(SSLTransportSpi spi) throws IOException
    {
        this.spi = spi;
        engine = spi.getContext().createEngine(spi.getUseClientMode());
        net_in_buffer = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        net_in_buffer.flip();
        app_in_buffer = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
        app_in_buffer.flip();
    }

    /** Sets the writer that receives the debug output of this transport. */
    public void setDebugStream(PrintWriter debug_writer)
    {
        this.debug_writer = debug_writer;
    }

    /** Writes a line to the debug output, if one is set. */
    public void debug(String message)
    {
        if (debug_writer != null)
            debug_writer.println(message);
    }

    /** Returns the stream of received application data, running the handshake first if it has not run yet. */
    public InputStream getInputStream() throws IOException
    {
        handshake();
        return app_in;
    }

    /** Returns the stream for application data to send, running the handshake first if it has not run yet. */
    public OutputStream getOutputStream() throws IOException
    {
        handshake();
        return app_out;
    }

    /** Returns the session of the connection, or null before the handshake. */
    public Session getSession()
    {
        return session;
    }

    /** Sends close_notify (if the connection was set up and the network stream has not ended) and closes the transport. */
    public void close() throws IOException
    {
        try
        {
            synchronized (write_lock)
            {
                engine.closeOutbound();
                if (net_out != null && !network_ended)
                    sendClose();
            }
        }
        finally
        {
            spi.engineClose();
        }
    }

    private void handshake() throws IOException
    {
        synchronized (read_lock)
        {
            synchronized (write_lock)
            {
                if (handshake_done)
                    return;
                net_in = spi.engineGetInputStream();
                net_out = spi.engineGetOutputStream();
                debug("Handshake starting (" + (engine.getUseClientMode() ? "client" : "server") + ")");
                try
                {
                    engine.beginHandshake();
                    HandshakeStatus status = engine.getHandshakeStatus();
                    while (status != HandshakeStatus.FINISHED && status != HandshakeStatus.NOT_HANDSHAKING)
                    {
                        if (status == HandshakeStatus.NEED_WRAP)
                            status = wrap(EMPTY).getHandshakeStatus();
                        else if (status == HandshakeStatus.NEED_TASK)
                        {
                            runDelegatedTasks();
                            status = engine.getHandshakeStatus();
                        }
                        else
                        {
                            SSLEngineResult result = unwrap();
                            if (result == null || result.getStatus() == SSLEngineResult.Status.CLOSED)
                                throw new SSLException("The connection was closed during the handshake");
                            status = result.getHandshakeStatus();
                        }
                    }
                }
                catch (SSLException e)
                {
                    debug("Handshake failed: " + e.getMessage());
                    // send the alert JSSE prepared, if the connection still takes it
                    try
                    {
                        engine.closeOutbound();
                        sendClose();
                    }
                    catch (IOException ignored)
                    {
                    }
                    throw e;
                }
                session = new Session(engine.getSession());
                handshake_done = true;
                debug("Handshake finished: " + engine.getSession().getProtocol() + ", " + engine.getSession().getCipherSuite());
            }
        }
    }

    private int readApplicationData(byte[] b, int off, int len) throws IOException
    {
        synchronized (read_lock)
        {
            while (!app_in_buffer.hasRemaining())
            {
                if (inbound_closed)
                    return -1;
                SSLEngineResult result = unwrap();
                if (result == null || result.getStatus() == SSLEngineResult.Status.CLOSED)
                    inbound_closed = true;
                continueHandshake();
            }
            int count = Math.min(len, app_in_buffer.remaining());
            app_in_buffer.get(b, off, count);
            return count;
        }
    }

    // Answers handshake messages that arrive after the initial handshake (renegotiation, close_notify).
    private void continueHandshake() throws IOException
    {
        while (true)
        {
            HandshakeStatus status = engine.getHandshakeStatus();
            if (status == HandshakeStatus.NEED_TASK)
                runDelegatedTasks();
            else if (status == HandshakeStatus.NEED_WRAP)
            {
                synchronized (write_lock)
                {
                    wrap(EMPTY);
                }
            }
            else
                return;
        }
    }

    /** Unwraps received records into app_in_buffer, reading from the network as needed; returns null at the end of the network stream. */
    private SSLEngineResult unwrap() throws IOException
    {
        while (true)
        {
            app_in_buffer.compact();
            SSLEngineResult result;
            try
            {
                result = engine.unwrap(net_in_buffer, app_in_buffer);
            }
            finally
            {
                app_in_buffer.flip();
            }
            switch (result.getStatus())
            {
                case BUFFER_UNDERFLOW:
                    if (!readNetwork())
                    {
                        network_ended = true;
                        try
                        {
                            engine.closeInbound();
                        }
                        catch (SSLException e)
                        {
                            debug("Connection closed without close_notify");
                        }
                        return null;
                    }
                    break;
                case BUFFER_OVERFLOW:
                    ByteBuffer larger = ByteBuffer.allocate(app_in_buffer.remaining() + engine.getSession().getApplicationBufferSize());
                    larger.put(app_in_buffer).flip();
                    app_in_buffer = larger;
                    break;
                default:
                    if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK)
                        runDelegatedTasks();
                    return result;
            }
        }
    }

    // Reads more received bytes into net_in_buffer; returns false at the end of the stream.
    private boolean readNetwork() throws IOException
    {
        int packet_size = engine.getSession().getPacketBufferSize();
        if (net_in_buffer.capacity() - net_in_buffer.remaining() < packet_size)
        {
            ByteBuffer larger = ByteBuffer.allocate(net_in_buffer.remaining() + packet_size);
            larger.put(net_in_buffer).flip();
            net_in_buffer = larger;
        }
        net_in_buffer.compact();
        int count = net_in.read(net_in_buffer.array(), net_in_buffer.position(), net_in_buffer.remaining());
        if (count > 0)
            net_in_buffer.position(net_in_buffer.position() + count);
        net_in_buffer.flip();
        return count >= 0;
    }

    /** Wraps all of src (or one handshake step if src is empty) and sends the records; call holding write_lock. */
    private SSLEngineResult wrap(ByteBuffer src) throws IOException
    {
        ByteBuffer net_out_buffer = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        while (true)
        {
            net_out_buffer.clear();
            SSLEngineResult result = engine.wrap(src, net_out_buffer);
            if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW)
            {
                net_out_buffer = ByteBuffer.allocate(net_out_buffer.capacity() * 2);
                continue;
            }
            if (result.bytesProduced() > 0)
            {
                net_out.write(net_out_buffer.array(), 0, result.bytesProduced());
                net_out.flush();
            }
            if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK)
                runDelegatedTasks();
            if (result.getStatus() == SSLEngineResult.Status.CLOSED && src.hasRemaining())
                throw new SSLException("The SSL connection is closed");
            if (!src.hasRemaining())
                return result;
            if (result.bytesConsumed() == 0 && result.bytesProduced() == 0)
            {
                // the engine waits for the peer (renegotiation); the reading thread moves it on
                try
                {
                    write_lock.wait(10);
                }
                catch (InterruptedException e)
                {
                    throw new IOException("Interrupted while sending", e);
                }
            }
        }
    }

    // Sends what the engine has left to send after closeOutbound (close_notify or an alert); call holding write_lock.
    private void sendClose() throws IOException
    {
        while (!engine.isOutboundDone() && wrap(EMPTY).bytesProduced() > 0);
    }

    private void runDelegatedTasks()
    {
        Runnable task;
        while ((task = engine.getDelegatedTask()) != null)
            task.run();
    }
}
