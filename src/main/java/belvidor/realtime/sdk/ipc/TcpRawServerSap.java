/*
 * Runs a TCP listening service point that turns accepted connections into server endpoints, each
 * given the current chain of filter classes. The constructor picks one of four strategies from the
 * async flag, a legacy system property and the OS: blocking ServerSocket, async ServerSocket, a
 * selector-driven Nio loop, or an Apache MINA acceptor. run, on the listener thread, hands control
 * to the strategy. close sets closing, and the strategy then releases its socket, waits on this
 * object until the listener calls Notify, and ends with the base close. When a listener stops on
 * its own, cleanup disconnects endpoints and closes the service point from that thread.
 */
package belvidor.realtime.sdk.ipc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Hashtable;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.PooledByteBufferAllocator;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;
import org.apache.mina.util.NewThreadExecutor;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.SysInfo;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class TcpRawServerSap extends ServerSap implements Nio.NioSap {
    /**
     * Listening socket of the two ServerSocket strategies; assigned under this object's lock in
     * run and nulled by their close.
     */
    private ServerSocket socket;
    /**
     * Local bind address for the socket strategies; null binds the port on every local interface.
     */
    private String ip_address;
    private int port_nr;
    private boolean async = false;
    private boolean enable_keep_alives = false;
    /**
     * True from start until Notify; close waits on this object only while it is set.
     */
    private boolean thread_running = false;
    /**
     * Set once by close, so later close calls return at once; listener loops check it to stop
     * quietly instead of raising a socket failure event.
     */
    private boolean closing = false;
    /**
     * Filter chain handed to each new endpoint; may be null. The insert methods replace the array
     * instead of editing it, so arrays already handed out, including subclasses' static arrays,
     * stay unchanged.
     */
    private Class[] filter_classes = null;

    /**
     * Assigned only by the Nio strategy's constructor and passed to endpoints from createEndpoint;
     * stays null under the other strategies.
     */
    private Nio nio;

    /** Socket handling implementation chosen from the async and legacy settings. */
    private ASapStrategy sap_strategy;

    /**
     * The shorter constructors forward a null address and, where they lack them, false for async
     * and keep-alives.
     */
    public TcpRawServerSap(String description, Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints,
            Class filter_classes[], int local_port_nr) {
        this(description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, null, local_port_nr, false, false);
    }

    public TcpRawServerSap(String description, Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints,
            Class filter_classes[], int local_port_nr, boolean async, boolean enable_keep_alives) {
        this(description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, null, local_port_nr, async, enable_keep_alives);
    }

    public TcpRawServerSap(String description, Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints,
            Class filter_classes[], String ip_address, int local_port_nr) {
        this(description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, ip_address, local_port_nr, false, false);
    }

    public TcpRawServerSap(String description, Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints,
            Class filter_classes[], String ip_address, int local_port_nr, boolean async, boolean enable_keep_alives) {
        super(description, event_q, user_ref, secure, max_nr_endpoints);

        this.filter_classes = filter_classes;
        this.ip_address = ip_address;
        this.port_nr = local_port_nr;
        this.async = async;
        this.enable_keep_alives = enable_keep_alives;
        // The strategy is built here, so the Nio strategy already binds its port while this
        // constructor runs.
        sap_strategy = getSapStrategy();
    }

    /**
     * Synchronized so that setting closing and the strategy's wait on this monitor are ordered
     * against the listener's Notify.
     */
    public synchronized void close() {
        if (closing) {
            return;
        }

        closing = true;
        sap_strategy.close();
    }
    
    /**
     * async false gives the blocking socket strategy; async true gives MINA unless the legacy
     * property is set, and then Windows gets the async socket strategy and other systems the Nio
     * selector strategy. The field is assigned as well as returned.
     */
    private ASapStrategy getSapStrategy() {
        if (async) {
            if (SystemProperties.shouldLegacyAsyncImplementation()) {
                if (Shell.isWindows()) {
                    sap_strategy = new AsyncSocketStrategy(this);
                } else {
                    sap_strategy = new NioSapStrategy(this);
                }
            } else {
                sap_strategy = new MinaSapStrategy(this);
            }
        } else {
            sap_strategy = new DefaultSocketStrategy(this);
        }

        return sap_strategy;
    }
    
    /**
     * Only the host part of "host,port" is resolved and added, so the entry matches that host on
     * any port in isSecureEndpoint. An IOException from Inet.getIp yields false instead of
     * propagating.
     */
    public boolean allowEndpoint(String ip_address) {
        try {
            int split_ix = ip_address.indexOf(',');
            final String host = split_ix == -1 ? ip_address : ip_address.substring(0, split_ix);
            addSecureRemoteAddress(Inet.getIp(host));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Stores the resolved host and port as "ip,port", the same text isSecureEndpoint compares; a
     * port of 0 acts there as any port.
     */
    public boolean allowEndpoint(String ip_address, int port_nr) {
        try {
            final String secure_address = Inet.getIp(ip_address) + "," + port_nr;
            addSecureRemoteAddress(secure_address);
            return true;
        } catch (IOException e) {
            return false;
        }
    }    

    /**
     * Listener thread body: names the thread after the description, then stays in the strategy's
     * run until it returns.
     */
    public void run() {
        Thread.currentThread().setName("TcpRawServerSap server listener for SAP " + getDescription());
        sap_strategy.run();
    }

    /**
     * thread_running keeps a second start from reaching the superclass.
     */
    public synchronized void start() {
        if (!thread_running) {
            super.start();
            thread_running = true;
        }
    }

    /**
     * Reached from cleanup on the listener thread. If the listener stopped without close, its
     * endpoints are disconnected; notifyAll then wakes a close waiting in a strategy, and clearing
     * thread_running keeps later close calls from waiting.
     */
    private synchronized void Notify() {
        if (!closing) {
            disconnectAll();
        }
        notifyAll();
        thread_running = false;
    }

    /**
     * Appends after the existing chain via a one-longer copy: [A,B] plus C gives [A,B,C]. Only
     * endpoints created afterwards get the new chain; always returns true.
     */
    public boolean insertApplicationLevelFilter(Class filter) {
        if (filter_classes == null) {
            filter_classes = new Class[] { filter };
            return true;
        }

        Class temp[] = new Class[filter_classes.length + 1];
        System.arraycopy(filter_classes, 0, temp, 0, filter_classes.length);
        temp[filter_classes.length] = filter;
        filter_classes = temp;
        return true;
    }

    /**
     * Prepends instead: [A,B] plus C gives [C,A,B].
     */
    public boolean insertProtocolLevelFilter(Class filter) {
        if (filter_classes == null) {
            filter_classes = new Class[] { filter };
            return true;
        }

        Class temp[] = new Class[filter_classes.length + 1];
        System.arraycopy(filter_classes, 0, temp, 1, filter_classes.length);
        temp[0] = filter;
        filter_classes = temp;
        return true;
    }

    /**
     * Callback from Nio for an accepted channel; the endpoint shares this object's Nio instance
     * and the current filter chain.
     */
    public TcpNioRawEndpoint createEndpoint(SocketChannel socket_channel) {
        return new TcpNioRawServerEndpoint(this, filter_classes, socket_channel, nio);
    }

    /**
     * The endpoint is started only if the base class accepts it; a refused one is closed at once.
     */
    public void addEndpoint(TcpNioRawEndpoint ep) {
        if (addEndpoint((IServerEndpoint) ep)) {
            ep.start();
        } else {
            ep.close();
        }
    }

    /**
     * Matches the endpoint's "ip" or "ip,port" text against the secure list, with ",0" meaning any
     * port. For h,4000 it tries h,4000, then h,0, then h; for a bare h it tries h, then h,0.
     */
    protected boolean isSecureEndpoint(IServerEndpoint endpoint) {
        String secure_address = endpoint.getSecureRemoteAddress();
        int comma_idx = secure_address.indexOf(",");
        if (comma_idx == -1) { // no port in the address
            if (isSecureRemoteAddress(secure_address)) {
                return true;
            }

            // check for address,0
            if (isSecureRemoteAddress(secure_address + ",0")) {
                return true;
            }

            return false;
        }
        
        if (isSecureRemoteAddress(secure_address)) {
            return true;
        }
        
        // secure_address = ip,port
        String ip_address = secure_address.substring(0, comma_idx);
        
        // check whether ip,0 is in secure list
        if (isSecureRemoteAddress(ip_address + ",0")) {
            return true;
        }
        
        // check just ip in secure list
        if (isSecureRemoteAddress(ip_address)) {
            return true;
        }

        // failed
        return false;
    }

    /**
     * Base of the four strategies: run is the listener thread's work, close releases the listening
     * resource.
     */
    private abstract class ASapStrategy {
        private TcpRawServerSap sap = null;

        public ASapStrategy(TcpRawServerSap sap) {
            setSap(sap);
        }

        protected void setSap(TcpRawServerSap sap) {
            this.sap = sap;
        }

        protected TcpRawServerSap getSap() {
            return sap;
        }
        
        public abstract void run();
        public abstract void close();
        
        /**
         * Runs when a listener ends: Notify first, then a full close if nothing had begun closing,
         * so a listener that died alone still frees its resources; thread_running is already
         * false, so that close does not wait.
         */
        protected void cleanup() {

            Notify();
            if (!getSap().closing) {
                getSap().close();
            }
        }
    }

    /**
     * Shared accept loop for the blocking and async ServerSocket variants; subclasses choose the
     * socket type and endpoint class.
     */
    private abstract class ASocketStrategy extends ASapStrategy {
        public ASocketStrategy(TcpRawServerSap sap) {
            super(sap);
        }

        public abstract void handleNewSocket(Socket new_socket);

        public abstract ServerSocket createSocket() throws Exception;

        /**
         * Closing the socket makes a blocked accept throw, ending run. wait needs the service
         * point's monitor, which its synchronized close holds; wait releases it so Notify can
         * enter and wake this call.
         */
        public synchronized void close() {
            if (getSap().socket != null) {
                try {
                    getSap().socket.close();
                    getSap().socket = null;
                } catch (Throwable e) {
                    EventRecorder.recordEvent(e);
                }
            }

            if (getSap().thread_running) {
                try {
                    getSap().wait();
                } catch (InterruptedException e) {
                    EventRecorder.recordEvent(e);
                }
            }
            
            TcpRawServerSap.super.close();
        }

        public void run() {
            try {
                // Creating the socket under the same lock as close means either close ran first
                // and run returns, or close later finds the assigned socket and closes it.
                synchronized (TcpRawServerSap.this) {
                    if (getSap().closing) {
                        return;
                    }

                    getSap().socket = createSocket();
                }

                while (true) {
                    Socket new_socket = getSap().socket.accept();
                    // A connection accepted once closing has begun is not turned into an endpoint.
                    if (getSap().closing) {
                        return;
                    }

                    handleNewSocket(new_socket);
                }
            } catch (Throwable e) {
                // Failures seen after closing began are not reported; any other failure goes out
                // as a socket failure event with the bind address and port.
                if (!getSap().closing) {
                    XSocketFailure ex = new XSocketFailure(getSap(), e, getSap().ip_address, getSap().port_nr, null, -1);
                    getSap().sendErrorEvent(ex);
                }

                return;
            }
        }
    }

    private class AsyncSocketStrategy extends ASocketStrategy {
        public AsyncSocketStrategy(TcpRawServerSap sap) {
            super(sap);
        }

        /**
         * Wraps the socket in an async endpoint with the current filters and keep-alive flag; a
         * refused endpoint is closed.
         */
        public void handleNewSocket(Socket new_socket) {
            TcpAsyncRawServerEndpoint endpoint =
                    new TcpAsyncRawServerEndpoint(getSap(), getSap().filter_classes, new_socket,
                            getSap().enable_keep_alives);

            if (addEndpoint(endpoint)) {
                endpoint.start();
            } else {
                endpoint.close();
            }
        }

        /**
         * Assigns the field as well as returning it; with an address set it binds that interface
         * with a backlog of 50.
         */
        public ServerSocket createSocket() throws UnknownHostException, IOException {
            if (getSap().ip_address == null) {
                return getSap().socket = new AsyncServerSocket(getSap().port_nr);
            } 

            return getSap().socket =
                    new AsyncServerSocket(getSap().port_nr, 50, InetAddress.getByName(getSap().ip_address));
        }

        public void run() {
            EventRecorder event = null;
            // Registration is undone in finally, before cleanup, however the accept loop ends.
            AsyncSocketImplFactory.registerServerSap();
            try {
                super.run();
            } finally {
                AsyncSocketImplFactory.deregisterServerSap();
                
                cleanup();
            }
        }
    }

    private class DefaultSocketStrategy extends ASocketStrategy {
        public DefaultSocketStrategy(TcpRawServerSap sap) {
            super(sap);
        }

        /**
         * Same as the async variant but with a TcpRawServerEndpoint over the plain socket.
         */
        public void handleNewSocket(Socket new_socket) {
            TcpRawServerEndpoint endpoint =
                    new TcpRawServerEndpoint(getSap(), getSap().filter_classes, new_socket,
                            getSap().enable_keep_alives);

            if (addEndpoint(endpoint)) {
                endpoint.start();
            } else {
                endpoint.close();
            }
        }

        /**
         * No address binds the port on every interface; otherwise the given interface with a
         * backlog of 50.
         */
        public ServerSocket createSocket() throws UnknownHostException, IOException {
            if (getSap().ip_address == null) {
                return getSap().socket = new ServerSocket(getSap().port_nr);
            }

            return getSap().socket = new ServerSocket(getSap().port_nr, 50, InetAddress.getByName(getSap().ip_address));
        }
        
        public void run() {
            EventRecorder event = null;
            try {
                super.run();
            } finally {
                // cleanup runs however the loop ends, so a waiting close is always released.
                cleanup();
            }
        }
    }

    private class NioSapStrategy extends ASapStrategy {
        private java.nio.channels.Selector selector;
        private ServerSocketChannel socket_channel;

        /**
         * The channel is opened and bound here, so an IOException such as the port being in use
         * surfaces as an XSoftwareFailure from the service point's constructor. Nio then receives
         * the selector, the keep-alive flag and the configured send buffer size.
         */
        public NioSapStrategy(TcpRawServerSap sap) {
            super(sap);
    
            try {
                selector = initSelector();
            } catch (IOException e) {
                throw new XSoftwareFailure(e);
            }
        
            getSap().nio =
                    new Nio(sap, selector, TcpRawServerSap.this.enable_keep_alives,
                            SystemProperties.getTcpServerSendBufferSize());
        }

        /**
         * The channel must be non-blocking before register, which otherwise throws; it is
         * registered only for OP_ACCEPT.
         */
        private Selector initSelector() throws IOException {
            Selector socketSelector = Selector.open();
            socket_channel = ServerSocketChannel.open();
            socket_channel.configureBlocking(false);

            InetSocketAddress isa;
            if (getSap().ip_address == null) {
                isa = new InetSocketAddress(getSap().port_nr);
            } else {
                isa = new InetSocketAddress(getSap().ip_address, getSap().port_nr);
            }

            socket_channel.socket().bind(isa);
            socket_channel.register(socketSelector, SelectionKey.OP_ACCEPT);
            return socketSelector;
        }
       
        /**
         * Polls until something throws; finally closes Nio and runs cleanup so Notify always
         * fires.
         */
        public void run() {
            try {
                
                while (true) {
                    getSap().nio.poll();
                }
            } catch (Throwable e) {
                if (!getSap().closing) {
                    XSocketFailure ex = new XSocketFailure(getSap(), e, getSap().ip_address, getSap().port_nr, null, -1);
                    getSap().sendErrorEvent(ex);
                }
            } finally {
                if (getSap().nio != null) {
                    getSap().nio.close();
                }
                
                cleanup();
            }
        }

        /**
         * Closes channel and selector, waits for the listener as the socket variant does, then
         * runs the base close; Nio is disposed in finally even if those steps throw.
         */
        public synchronized void close() {
            try {
                try {
                    socket_channel.close();
                    selector.close();
                    socket_channel = null;
                } catch (Throwable e) {
                    EventRecorder.recordEvent(e);
                }

                if (getSap().thread_running) {
                    try {
                        getSap().wait();
                    } catch (InterruptedException e) {
                        EventRecorder.recordEvent(e);
                    }
                }

                TcpRawServerSap.super.close();
            } finally {
                if (getSap().nio != null) {
                    getSap().nio.dispose();
                }
            }
        }
    }
    
    /**
     * Lets MINA own accepting and worker threads: run only binds, and sessions arrive through
     * MinaServerIoHandler.
     */
    private class MinaSapStrategy extends ASapStrategy {
        private SocketAcceptor acceptor = null;
        private SocketAcceptorConfig cfg;
        MinaServerIoHandler io_handler;
        
        public MinaSapStrategy(TcpRawServerSap sap) {
            super(sap);
            MinaLog4j.initialize();
            initializeBuffers();
            initializeAcceptor();
        }
        
        /**
         * These are static MINA settings, so they hold for every MINA user in the process: pooled
         * heap buffers.
         */
        protected void initializeBuffers() {
            ByteBuffer.setUseDirectBuffers(false);
            ByteBuffer.setAllocator(new PooledByteBufferAllocator());
        }
        
        /**
         * A property value of zero or less falls back to twice the processor count; 4 processors
         * give 8 worker threads.
         */
        protected void initializeAcceptor() {
            int num_worker_threads = SystemProperties.getNumberOfTCPWorkerThreads();
            if (num_worker_threads <= 0) {
                num_worker_threads = SysInfo.getNumberOfProcessors() * 2;
            }

            acceptor = new SocketAcceptor(num_worker_threads, new NewThreadExecutor());
            setSocketAcceptorConfig(acceptor.getDefaultConfig());
        }
        
        protected SocketAcceptor getAcceptor() {
            return acceptor;
        }
        
        /**
         * ThreadModel.MANUAL keeps MINA from adding its default executor. so_linger is set only
         * when the property is 0 or more (default -1 leaves it unset), the send buffer only when
         * positive.
         */
        protected void setSocketAcceptorConfig(SocketAcceptorConfig cfg) {
            cfg.setThreadModel(ThreadModel.MANUAL);
            cfg.getSessionConfig().setKeepAlive(getSap().enable_keep_alives);
            int timeout_in_s = SystemProperties.getAsInt("belvidor.ipc.tcp.so_linger", -1);
            if (timeout_in_s >= 0){
                cfg.getSessionConfig().setSoLinger(timeout_in_s);
            }
            int send_buffer_size = SystemProperties.getTcpServerSendBufferSize();
            if (send_buffer_size > 0) {
                cfg.getSessionConfig().setSendBufferSize(send_buffer_size);
            }
            getAcceptor().setDefaultConfig(cfg);
        }
           
        /**
         * bind returns once listening, so the listener thread finishes here; a bind failure
         * becomes a socket failure event.
         */
        public void run() {
            try {
                io_handler = new MinaServerIoHandler(getSap());
                getAcceptor().bind(new InetSocketAddress(getSap().port_nr), io_handler, getAcceptor().getDefaultConfig());
            } catch (IOException e) {
                XSocketFailure ex = new XSocketFailure(getSap(), e, getSap().ip_address, getSap().port_nr, null, -1);
                getSap().sendErrorEvent(ex);
            }
        }
        
        /**
         * Unbind failures are only recorded so the base close still runs; no wait for the listener
         * happens here.
         */
        public void close() {
            try {
                getAcceptor().unbindAll();                      
            } catch (Exception e) {
                EventRecorder.recordEvent(e);
            }

            TcpRawServerSap.super.close();
        }
    }
    
    /**
     * Maps each MINA session to its endpoint: sessionCreated builds and registers it, later
     * callbacks look it up, and a session with no endpoint, such as a refused one, is closed.
     */
    private static class MinaServerIoHandler extends IoHandlerAdapter {
        
        /**
         * Shared by all handlers and set up once under the mutex.
         */
        private static IpcLog4jAppender io_handler_appender = null;
        private static Object io_handler_appender_mutex = new Object();
        private TcpRawServerSap sap;
        /**
         * Hashtable methods are synchronized, as callbacks can come from several MINA worker
         * threads.
         */
        private Hashtable<IoSession, TcpMinaRawServerEndpoint> endpoints_mapped_to_sessions = new Hashtable<IoSession, TcpMinaRawServerEndpoint>();          
            
        public MinaServerIoHandler(TcpRawServerSap sap) throws IOException {
            synchronized (io_handler_appender_mutex) {
                if (io_handler_appender == null) {
                    // The first handler installs a root logger at level ALL before attaching the
                    // appender; later handlers skip all of this.
                    ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
                    builder.add(builder.newRootLogger(Level.ALL));    
                    Configurator.initialize(builder.build());
                    Logger logger = (Logger) LogManager.getLogger(getClass().getName());
                                
                    // configure a Log4J appender to route log statements into the IPC log
                    io_handler_appender = new IpcLog4jAppender("MINA Server IO Handler");            
                    io_handler_appender.start();
                    logger.addAppender(io_handler_appender);
                }                
            }
            
            this.sap = sap;            
        }
        
        public TcpMinaRawServerEndpoint getEndpointAssociatedWithSession(IoSession session) {
            return endpoints_mapped_to_sessions.get(session);
        }
        
        public void removeEndpointAssociatedWithSession(IoSession session) {
            endpoints_mapped_to_sessions.remove(session);
        }

        public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
            TcpMinaRawServerEndpoint ep = getEndpointAssociatedWithSession(session);
            if (ep != null) {
                ep.closeInitiatedByEndpoint(cause);
            } else {
                session.close();
            }
        }

        public void messageReceived(IoSession session, Object message) throws Exception {
            ByteBuffer buf = (ByteBuffer) message;            
            
            // Copies only the unread bytes: position 3 and limit 10 give 7 bytes, and get moves
            // the position past them.
            int copied_buf_len = buf.limit() - buf.position();
            byte[] copied_data = new byte[copied_buf_len];
            buf.get(copied_data, 0, copied_buf_len);
    
            TcpMinaRawServerEndpoint ep = getEndpointAssociatedWithSession(session);
            if (ep != null) {
                ep.sendDataEvent(copied_data);
            } else {
                session.close();
            }
        }
          
        public void sessionClosed(IoSession session) throws Exception {
            TcpMinaRawServerEndpoint ep = getEndpointAssociatedWithSession(session);
            if (ep != null) {
                // A null cause is passed because no exception triggered this close; the mapping is
                // dropped afterwards.
                ep.closeInitiatedByEndpoint(null);
                removeEndpointAssociatedWithSession(session);
            }
        }

        public void sessionOpened(IoSession session) throws Exception {
            TcpMinaRawServerEndpoint ep = getEndpointAssociatedWithSession(session);
            if (ep != null) {
                ep.sendConnectEvent();
            } else {
                session.close();
            }
        }

        /**
         * The endpoint is mapped only if accepted; otherwise it is closed, and later callbacks
         * find no entry and close the session.
         */
        public void sessionCreated(IoSession session) throws Exception {        
            TcpMinaRawServerEndpoint endpoint = new TcpMinaRawServerEndpoint(sap, sap.filter_classes, sap.ip_address, sap.port_nr, sap.enable_keep_alives);
            endpoint.setIoSession(session);                
            if (sap.addEndpoint(endpoint)) {
                endpoints_mapped_to_sessions.put(session, endpoint);            
            } else {
                endpoint.close();
            }            
        }       
    }    
}
