package belvidor.realtime.sdk.ipc;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XSoftwareFailure;

@Deprecated
class Nio
{
    /**
     * Selector changes are queued here and applied only by the thread running poll, so the
     * selector keys are changed on the selecting thread alone.
     */
    private List pending_changes = new LinkedList();

    /**
     * Maps each channel to its list of outgoing buffers, guarded by its own lock; send takes this
     * lock while holding the pending_changes lock.
     */
    private Map pending_data = new HashMap();

    /**
     * One shared buffer is reused for every read, so each read copies its bytes out before handing
     * them to the worker.
     */
    private ByteBuffer read_buffer = ByteBuffer.allocate(8192);

    private Selector selector;

    private NioProcessor worker;

    private boolean enable_keep_alives;

    private int send_buffer_size;

    private boolean closed = false;

    private NioSap sap;

    public Nio(NioSap sap, Selector selector, boolean enable_keep_alives)
    {
        this(sap, selector, enable_keep_alives, -1);
    }

    public Nio(NioSap sap, Selector selector, boolean enable_keep_alives, int send_buffer_size)
    {
        this.sap = sap;
        this.selector = selector;
        this.enable_keep_alives = enable_keep_alives;
        this.send_buffer_size = send_buffer_size;

        this.worker = new NioProcessor();
        this.worker.start();

        // The map is registered under a fixed name, so each instance registers under the same key.
        CollectionRegistry.getInstance().registerMap("Nio.pending_data", this.pending_data);
    }

    static Selector initClientSelector() throws IOException
    {
        return SelectorProvider.provider().openSelector();
    }

    public void poll() throws Exception
    {
        if (this.closed)
        {
            throw new XSoftwareFailure("poll() called on a closed Nio instance.");
        }

        // All queued changes are applied before select(), because wakeup() only makes select
        // return and the new interest ops take effect on the next call.
        synchronized (this.pending_changes)
        {
            Iterator changes = this.pending_changes.iterator();

            while (changes.hasNext())
            {
                ChangeRequest change = (ChangeRequest) changes.next();

                SelectionKey key = change.socket_channel.keyFor(this.selector);

                switch (change.type)
                {
                    case ChangeRequest.CHANGEOPS:
                        try
                        {
                            // A key cancelled by a close in the meantime throws here; the change
                            // is simply dropped.
                            key.interestOps(change.ops);
                        }
                        catch (CancelledKeyException e)
                        {
                            // NOP
                        }
                        break;

                    case ChangeRequest.REGISTER:
                        change.socket_channel.register(this.selector, change.ops);
                        break;

                    case ChangeRequest.CLOSE:
                        // A channel that was never registered has no key, so the channel is closed
                        // directly.
                        if (key != null)
                        {
                            key.channel().close();
                            key.cancel();
                        }
                        else
                        {
                            change.socket_channel.close();
                        }
                        break;
                }
            }

            this.pending_changes.clear();
        }

        this.selector.select();

        Iterator selectedKeys = this.selector.selectedKeys().iterator();

        while (selectedKeys.hasNext())
        {
            SelectionKey key = (SelectionKey) selectedKeys.next();
            // Selected keys must be removed by hand; otherwise the selector reports them again on
            // the next select.
            selectedKeys.remove();

            if (!key.isValid())
            {
                continue;
            }

            // Only one readiness kind is handled per key on each pass; the else-if chain gives
            // connect priority over accept, read and write.
            if (key.isConnectable())
            {
                this.finishConnection(key);
            }

            else if (key.isAcceptable())
            {
                this.accept(key);
            }

            else if (key.isReadable())
            {
                this.read(key);
            }

            else if (key.isWritable())
            {
                this.write(key);
            }
        }
    }

    public void close()
    {
        // This only sets the flag; later calls to poll fail, and close(SocketChannel) closes the
        // socket at once instead of queueing the close.
        this.closed = true;
    }

    public void dispose()
    {
        if (!this.closed)
        {
            // The worker is shut down only after close, so no new events can be queued for a
            // worker that has stopped.
            throw new XSoftwareFailure(
                    "dispose() called on Nio instance before it has been closed");
        }

        this.worker.enqueue(new ShutdownEvent());
    }

    // ============================================================================================
    // Client socket functions
    // ============================================================================================

    private void finishConnection(SelectionKey key)
    {
        SocketChannel socket_channel = (SocketChannel) key.channel();

        // Finish the connection. If the connection operation failed we will
        // get an
        // exception, in which case we will cancel the key.
        try
        {
            socket_channel.finishConnect();
        }
        catch (IOException e)
        {
            // On a failed connect the channel is closed and a disconnect event is queued, so the
            // worker removes the endpoint added by ConnectionInitiatedEvent.
            this.worker.enqueue(new DisconnectedEvent(socket_channel));
            try
            {
                socket_channel.close();
            }
            catch (IOException ce)
            {
                EventRecorder.recordEvent(ce);
            }
            key.cancel();
            return;
        }

        // After connecting, the key switches to write interest so any data queued by send before
        // the connect finished gets flushed.
        key.interestOps(SelectionKey.OP_WRITE);

        this.worker.enqueue(new ConnectedEvent(socket_channel));
    }

    /**
     * Opens a non-blocking socket channel for the endpoint, binds it to the endpoint's local
     * address and port (or to the address given by the TCP client local wildcard override) and
     * starts connecting to the remote host.
     * 
     * @param endpoint The client endpoint to connect.
     */
    SocketChannel initiateConnection(TcpNioRawClientEndpoint endpoint) throws XSocketFailure
    {
        // Get the attributes of the endpoint
        String local_host = endpoint.getLocalHost();
        int local_port = endpoint.getLocalPort();
        String remote_host = endpoint.getRemoteHost();
        int remote_port = endpoint.getRemotePortNr();

        // The interface to which we are going to bind ourselves
        String bind_local_host = local_host;
        int bind_local_port = local_port;

        String socket_local_addr = null;

        // Create a non-blocking socket channel
        String address_to_bind_to = null;
        SocketChannel socket_channel = null;
        try
        {
            // If the user did not specify a local host make sure we accept a
            // system property override or use the host name as an ip address
            if (bind_local_host == null)
            {
                // Only when no local host is given, the wildcard override takes precedence over
                // resolving local_host.
                address_to_bind_to = SystemProperties.getTCPClientLocalWildcardAddrOverride();
                if (address_to_bind_to != null)
                {
                    bind_local_host = Inet.getIp(address_to_bind_to);
                }
                else
                {
                    bind_local_host = Inet.getIp(local_host);
                }
            }

            // If the user did not specify a local port set it to 0 to indicate
            // that a random available local port should be used for this
            // endpoint
            if (bind_local_port < 0)
            {
                // A negative port means unspecified; port 0 lets the operating system pick a free
                // ephemeral port.
                bind_local_port = 0;
            }

            socket_channel = SocketChannel.open();
            socket_channel.configureBlocking(false);

            // Bind to the local address and port
            socket_channel.socket().bind(new InetSocketAddress(bind_local_host, bind_local_port));

            // Actually connect to the remote host
            if (remote_host == null)
            {
                // With no remote host, InetSocketAddress(port) gives the wildcard address.
                socket_channel.connect(new InetSocketAddress(remote_port));
            }
            else
            {
                socket_channel.connect(new InetSocketAddress(remote_host, remote_port));
            }

            // Worker
            this.worker.enqueue(new ConnectionInitiatedEvent(socket_channel, endpoint));

            // Finally store a ChangeRequest on this Nio instance so the
            // selecting thread will register the connecting socket for
            // OP_CONNECT
            synchronized (this.pending_changes)
            {
                // Registration is queued rather than done here, because register() can block while
                // another thread is inside select().
                this.pending_changes.add(new ChangeRequest(socket_channel,
                        ChangeRequest.REGISTER,
                        SelectionKey.OP_CONNECT));
            }

            this.selector.wakeup();

            return socket_channel;
        }
        catch (Throwable e)
        {
            if (socket_channel != null)
            {
                try
                {
                    socket_channel.close();
                }
                catch (IOException ce)
                {
                    EventRecorder.recordEvent(ce);
                }
            }

            // The error reports the resolved bind host if there is one, otherwise the override
            // address.
            if (bind_local_host != null)
            {
                socket_local_addr = bind_local_host;
            }
            else if (address_to_bind_to != null)
            {
                socket_local_addr = address_to_bind_to;
            }
            throw new XSocketFailure(endpoint.getSap(),
                                     e,
                                     socket_local_addr,
                                     bind_local_port,
                                     remote_host,
                                     remote_port);

        }

    }

    // ============================================================================================
    // Client and Server socket functions
    // ============================================================================================

    private void accept(SelectionKey key) throws IOException
    {
        // Retrieve the socket channel thats pending acceptance
        ServerSocketChannel server_socket_channel = (ServerSocketChannel) key.channel();

        // Accept the connection and register the newly accepted socket
        SocketChannel socket_channel = server_socket_channel.accept();
        socket_channel.configureBlocking(false);

        socket_channel.socket().setKeepAlive(this.enable_keep_alives);
        if (this.send_buffer_size > 0)
        {
            socket_channel.socket().setSendBufferSize(this.send_buffer_size);
        }

        // Accepted channels are registered directly because accept runs on the selecting thread
        // itself.
        socket_channel.register(this.selector, SelectionKey.OP_READ);

        this.worker.enqueue(new ConnectedEvent(socket_channel));
    }

    private void read(SelectionKey key) throws IOException
    {
        SocketChannel socket_channel = (SocketChannel) key.channel();

        this.read_buffer.clear();

        // Attempt to read off the channel
        int num_read;
        try
        {
            num_read = socket_channel.read(this.read_buffer);
        }
        catch (IOException e)
        {
            // The disconnect is queued first so the worker cleans up the endpoint even if closing
            // the channel then throws.
            this.worker.enqueue(new DisconnectedEvent(socket_channel));

            // The remote forcibly closed the connection, cancel the selection
            // key and close the channel.
            key.channel().close();
            key.cancel();
            return;
        }

        // A value of -1 signals end of stream, meaning an orderly shutdown by the peer.
        if (num_read == -1)
        {
            this.worker.enqueue(new DisconnectedEvent(socket_channel));

            // Remote entity shut the socket down cleanly. Do the same from our
            // end and cancel the channel.
            key.channel().close();
            key.cancel();
            return;
        }

        // Handle the response
        byte[] data_copy = new byte[num_read];
        // The copy is needed because read_buffer is overwritten by the next read. For example, if
        // 100 bytes arrive, bytes 0 to 99 are copied into a new 100-byte array.
        System.arraycopy(this.read_buffer.array(), 0, data_copy, 0, num_read);
        this.worker.enqueue(new DataEvent(socket_channel, data_copy));
    }

    private void write(SelectionKey key) throws IOException
    {
        SocketChannel socket_channel = (SocketChannel) key.channel();

        synchronized (this.pending_data)
        {
            // The list stays in the map while writing; if a partial write leaves data behind,
            // that data remains in pending_data for a later write.
            List list = (List) this.pending_data.get(socket_channel);

            if (list == null)
            {
                list = new ArrayList();
            }

            // Write until there's not more data ...
            while (!list.isEmpty())
            {
                ByteBuffer buf = (ByteBuffer) list.get(0);
                socket_channel.write(buf);

                // A partial write means the socket send buffer is full; the remaining bytes stay
                // in this buffer's position for a later write.
                if (buf.remaining() > 0)
                {
                    // ... or the socket's buffer fills up
                    break;
                }

                list.remove(0);
            }

            if (list.isEmpty())
            {
                // We wrote away all data, so we're no longer interested
                // in writing on this socket. Switch back to waiting for
                // data.
                this.pending_data.remove(socket_channel);
                key.interestOps(SelectionKey.OP_READ);
            }
        }
    }

    void close(SocketChannel socket)
    {
        if (!this.closed)
        {
            synchronized (this.pending_changes)
            {
                // The CLOSE request carries no ops, so -1 is a placeholder there.
                this.pending_changes.add(new ChangeRequest(socket, ChangeRequest.CLOSE, -1));
            }
            this.selector.wakeup();
        }
        else
        {
            try
            {
                socket.close();
            }
            catch (Throwable e)
            {
                EventRecorder.recordEvent(e);
            }
        }

        // The disconnect is queued in both branches so the worker always removes the endpoint.
        this.worker.enqueue(new DisconnectedEvent(socket));
    }

    void send(SocketChannel socket_channel, byte[] data)
    {
        // The op change and the data are queued under the same lock, so poll cannot apply the
        // change before the data has been queued.
        synchronized (this.pending_changes)
        {
            // Indicate we want the interest ops set changed
            this.pending_changes.add(new ChangeRequest(socket_channel,
                    ChangeRequest.CHANGEOPS,
                    SelectionKey.OP_WRITE));

            // And queue the data we want written
            synchronized (this.pending_data)
            {
                List list = (List) this.pending_data.get(socket_channel);
                if (list == null)
                {
                    list = new ArrayList();
                    this.pending_data.put(socket_channel, list);
                }
                // The array is wrapped, not copied, so the caller must not modify data after
                // calling send.
                list.add(ByteBuffer.wrap(data));
            }
        }

        // Finally, wake up our selecting thread so it can make the
        // required changes
        this.selector.wakeup();
    }

    // ============================================================================================
    // private classes
    // ============================================================================================

    interface NioSap
    {
        void addEndpoint(TcpNioRawEndpoint endpoint);

        TcpNioRawEndpoint createEndpoint(SocketChannel socket_channel);

        String getName();
    }

    class NioProcessor extends Processor
    {
        private Map<SocketChannel, TcpNioRawEndpoint> endpoints = new HashMap<SocketChannel, TcpNioRawEndpoint>();

        public NioProcessor()
        {
            super(new Queue());
            setName("NIO Processor for SAP [" + Nio.this.sap.getName() + "]");
            setDaemon(true);

            CollectionRegistry.getInstance().registerMap("NioProcessor.endpoints", this.endpoints);
        }

        public void enqueue(Object event)
        {
            getQueue().append(event);
        }

        @Override
        protected boolean processEvent(Object event)
        {
            if (event instanceof ShutdownEvent)
            {
                getQueue().close();

                return true;
            }

            if (event instanceof DataEvent)
            {
                DataEvent e = (DataEvent) event;

                // Delegate the bytes received on this SAP as an event through
                // the endpoint
                this.endpoints.get(e.socket_channel).sendDataEvent(e.data);
                return true;
            }

            if (event instanceof ConnectionInitiatedEvent)
            {
                ConnectionInitiatedEvent e = (ConnectionInitiatedEvent) event;
                this.endpoints.put(e.socket_channel, e.endpoint);
                return true;
            }

            if (event instanceof ConnectedEvent)
            {
                ConnectedEvent e = (ConnectedEvent) event;

                // Manage an endpoint for this SAP - The SocketChannel key
                // allows comms with the endpoint via the SAP for events sent on
                // this particular endpoint
                TcpNioRawEndpoint endpoint;

                // When clients make an outgoing connection we have to store the
                // endpoint in ConnectionInitiatedEvent
                // Otherwise we just create a new endpoint here to handle the
                // incoming connection
                if (null == (endpoint = this.endpoints.get(e.socket_channel)))
                {
                    endpoint = Nio.this.sap.createEndpoint(e.socket_channel);
                    this.endpoints.put(e.socket_channel, endpoint);
                }

                // Add the endpoint as being managed by this SAP
                Nio.this.sap.addEndpoint(endpoint);
                return true;
            }

            if (event instanceof DisconnectedEvent)
            {
                DisconnectedEvent e = (DisconnectedEvent) event;

                // A second disconnect for the same channel finds no endpoint and is ignored.
                TcpNioRawEndpoint ep = this.endpoints.remove(e.socket_channel);

                // Discard any data still queued for sending on this channel
                synchronized (Nio.this.pending_data)
                {
                    Nio.this.pending_data.remove(e.socket_channel);
                }

                if (ep == null)
                {
                    return true;
                }

                // Send the disconnect infrastructure events via the endpoint
                ((Sap) Nio.this.sap).removeEndpoint(ep);

                ep.sendDisconnectEvent();

                return true;
            }

            return false;
        }
    }

    class ConnectedEvent
    {
        public SocketChannel socket_channel;

        public ConnectedEvent(SocketChannel socket_channel)
        {
            this.socket_channel = socket_channel;
        }

    }

    class ConnectionInitiatedEvent
    {
        TcpNioRawEndpoint endpoint;

        SocketChannel socket_channel;

        public ConnectionInitiatedEvent(SocketChannel socket_channel, TcpNioRawEndpoint endpoint)
        {
            this.endpoint = endpoint;
            this.socket_channel = socket_channel;
        }
    }

    class DataEvent
    {
        SocketChannel socket_channel;

        byte[] data;

        public DataEvent(SocketChannel socket_channel, byte[] data)
        {
            this.socket_channel = socket_channel;
            this.data = data;
        }
    }

    class DisconnectedEvent
    {
        public SocketChannel socket_channel;

        public DisconnectedEvent(SocketChannel socket_channel)
        {
            this.socket_channel = socket_channel;
        }

    }

    class ShutdownEvent
    {
    }

    /**
     * REGISTER and CHANGEOPS carry SelectionKey ops; CLOSE ignores ops.
     */
    class ChangeRequest
    {
        public static final int REGISTER = 1;

        public static final int CHANGEOPS = 2;

        public static final int CLOSE = 3;

        public SocketChannel socket_channel;

        public int type;

        public int ops;

        public ChangeRequest(SocketChannel socket, int type, int ops)
        {
            this.socket_channel = socket;
            this.type = type;
            this.ops = ops;
        }
    }
}
