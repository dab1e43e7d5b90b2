/*
 * Makes an outgoing TCP connection with a MINA SocketConnector and feeds the resulting session
 * into the shared MINA endpoint logic. connect() takes the communications lock and mutex, then
 * initiateConnection resolves the local bind address, starts the asynchronous connect and attaches
 * a listener that turns a failed connect into an endpoint close carrying an XSocketFailure. Once
 * the session opens, the inner handler stores it, reports the connect event, and closes the
 * endpoint on exceptions or session close. Two static log appenders are each created once, under
 * their own mutex.
 */
package belvidor.realtime.sdk.ipc;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoFuture;
import org.apache.mina.common.IoFutureListener;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.RuntimeIOException;
import org.apache.mina.transport.socket.nio.SocketConnector;

import belvidor.realtime.sdk.env.SystemProperties;

/**
 * Client end of a TCP connection built on a MINA socket connector.
 * <p>
 * Data received on the session is passed on as data events of this endpoint.
 */
public class TcpMinaRawClientEndpoint
    extends TcpMinaRawEndpoint
    implements IClientEndpoint
{
    /**
     * Local bind settings; a null local_host or a negative local_port_nr is resolved in
     * initiateConnection.
     */
    private SocketConnector connector = null;
    private String local_host;
    private int local_port_nr;
    private String remote_host;
    private int remote_port_nr;
    
    /**
     * Created at most once, guarded by appender_mutex, and never replaced.
     */
    private static IpcLog4jAppender appender = null;
    private static Object appender_mutex = new Object();
    
    private static IpcLog4jAppender io_handler_appender = null;
    private static Object io_handler_appender_mutex = new Object();


    public TcpMinaRawClientEndpoint(Sap sap, SocketConnector connector,
        Class[] filter_classes, String local_host, int local_port_nr,
        String remote_host, int remote_port_nr)
    {
        this(sap, connector, filter_classes, local_host, local_port_nr,
            remote_host, remote_port_nr, false);
    }
    
    
    public TcpMinaRawClientEndpoint(Sap sap, SocketConnector connector, 
    	Class[] filter_classes, String local_host, int local_port_nr, 
    	String remote_host, int remote_port_nr, boolean enable_keep_alives) 
    {
    	super(sap, filter_classes, enable_keep_alives);
        
        this.local_host=local_host;
        this.local_port_nr=local_port_nr;
        this.remote_host=remote_host;
        this.remote_port_nr=remote_port_nr;
        this.connector=connector;
        // Remote addresses start as the configured host and port; setIoSession replaces them with
        // the resolved IP once a connected session is stored.
        setRemoteAddresses(remote_host + "," + remote_port_nr, 
            remote_host + "," + remote_port_nr);

	    synchronized (appender_mutex)
	    {
	    	// Only the first endpoint constructed configures log4j: it installs a root logger at
	    	// level ALL and attaches an IpcLog4jAppender to the logger named after the runtime
	    	// class; later endpoints skip this.
	    	if (appender == null)
	    	{
			    ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
			    builder.add(builder.newRootLogger(Level.ALL));
			    Configurator.initialize(builder.build());
			    Logger logger = (Logger) LogManager.getLogger(getClass().getName());
			    
			    appender = new IpcLog4jAppender("MINA Client IO Future Listener");
			    appender.start();
			    logger.addAppender(appender);
			}
	    }
    }
        
    
    public void connect()
    {
        try
        {
            if (acquireCommunicationsLock())
        	{
        	    synchronized (mutex)
        		{
                    try
                    {
                        // Failures while starting the connect close the endpoint here; failures
                        // found later are reported by the future listener instead.
                        initiateConnection();
                    }
                    catch (Throwable e)
                    {
                        closeInitiatedByEndpoint(e); 
                    }
                }
            }
        }
        finally
        {
            releaseCommunicationsLock();
        }
    }
    
    
    protected void initiateConnection() throws XSocketFailure
    {
	    String bind_local_host = local_host;
        String address_to_bind_to = null;
    	try
    	{
            // Only a null local_host is resolved: the wildcard override from system properties is
            // converted to an IP when present, otherwise Inet.getIp is given the null local_host.
            // A non-null local_host is used as given.
            if (bind_local_host == null)
    		{
                address_to_bind_to = SystemProperties.getTCPClientLocalWildcardAddrOverride();
                if (address_to_bind_to != null)
                {
                	bind_local_host 
                        = Inet.getIp(address_to_bind_to);
    	    	}
                else
                	bind_local_host = Inet.getIp(local_host);
    	    }
    	    	
    	        	    
    		// Final copy so the anonymous listener can report the local host that was bound to.
    		final String socket_local_host = bind_local_host;
    	    	
            int bind_local_port = local_port_nr;
            // A negative port becomes 0 so the system chooses one; for example -1 binds port 0.
            if (bind_local_port < 0)
                bind_local_port = 0;
                    	    	
    	    SocketAddress addr = new InetSocketAddress(remote_host, remote_port_nr);
            SocketAddress local_addr = new InetSocketAddress(bind_local_host, bind_local_port);
            
            // Returns at once; the outcome reaches the listener, and a new MinaClientIoHandler
            // receives the session's events.
            ConnectFuture connected_future = connector.connect(addr, local_addr,
                new MinaClientIoHandler(), connector.getDefaultConfig());
            connected_future.addListener(new IoFutureListener()
                {
                    @Override
					public void operationComplete(IoFuture future)
                	{
                        ConnectFuture connect_future = (ConnectFuture) future;
                        // Only failed connects are handled here; a successful one is reported
                        // through sessionOpened.
                        if (! connect_future.isConnected())
                        {
                            try
                            {
                            	// Raises the failure that prevented the connection
                            	connect_future.getSession();
                            }
                            catch (RuntimeIOException e)
                            {
                                // Unwraps the underlying failure when there is one, so the
                                // XSocketFailure carries the real cause.
                                Throwable cause = e.getCause();
                                if (cause == null)
                                    cause = e;
                                closeInitiatedByEndpoint(new XSocketFailure(
                                    getSap(), cause, socket_local_host, local_port_nr, remote_host, 
                                    remote_port_nr));                                	
                        	}
                    	}
                	}
            	});
        	}
        	catch (Throwable t)
    	    {
                // Reports the resolved local host if resolution got that far, else the raw
                // override string, else null.
                String socket_local_addr = null;
                if (bind_local_host != null)
                    socket_local_addr = bind_local_host;
                else
                    if (address_to_bind_to != null)
                        socket_local_addr = address_to_bind_to;
                throw new XSocketFailure(getSap(), t, socket_local_addr, local_port_nr,
                    remote_host, remote_port_nr);        	
    	    }
        }
    

    private class MinaClientIoHandler
        extends IoHandlerAdapter
    {
        public MinaClientIoHandler()
        {
    	    // Same once-only log4j setup as the endpoint constructor, with its own appender, mutex
    	    // and logger name.
    	    synchronized (io_handler_appender_mutex)
    	    {
    	    	if (io_handler_appender == null)
    	    	{
    			    ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
    			    builder.add(builder.newRootLogger(Level.ALL));
    			    Configurator.initialize(builder.build());
    			    Logger logger = (Logger) LogManager.getLogger(getClass().getName());
    			    
    			    io_handler_appender = new IpcLog4jAppender("MINA Client IO Handler");
    			    io_handler_appender.start();
    			    logger.addAppender(io_handler_appender);
    			}
    	    }
        }

        @Override
		public void exceptionCaught(IoSession session, Throwable cause) throws Exception 
        {
            closeInitiatedByEndpoint(cause); 
        } 
            
        
        @Override
		public void messageReceived(IoSession session, Object message ) throws Exception 
        {
            ByteBuffer  buf = (ByteBuffer) message;
            // Copies only the unread bytes between position and limit; for example position 4 and
            // limit 20 give a 16-byte array.
            int copied_buf_len = buf.limit() - buf.position();
            byte copied_data[] = new byte[copied_buf_len];
            buf.get(copied_data, 0, copied_buf_len);
            sendDataEvent(copied_data);
        } 

        
        @Override
		public void sessionClosed( IoSession session ) throws Exception 
        { 
            // A session closing closes the endpoint with no cause.
            closeInitiatedByEndpoint(null);    
        }

        
        @Override
		public void sessionOpened(IoSession session)
            throws Exception
        {
            // The session is stored before the connect event so sends made in response to that
            // event find io_session set.
            setIoSession(session);
            sendConnectEvent();
        }
    }
}
