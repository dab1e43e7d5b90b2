/*
 * Holds the MINA IoSession for one TCP connection and routes sends, closes and local address
 * lookups through it. socket_closed and io_session are guarded by socket_closed_mutex: closeRaw
 * sets the flag and closes any session, and setIoSession closes a session that arrives afterwards
 * instead of keeping it. closeInitiatedByEndpoint forwards to the superclass only while the flag
 * is clear, holding the communications lock and mutex.
 */
package belvidor.realtime.sdk.ipc;

import java.net.InetSocketAddress;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;

import belvidor.realtime.sdk.util.XSoftwareFailure;

public abstract class TcpMinaRawEndpoint
    extends FilterEndpoint
{
	private IoSession io_session = null;
    
    private boolean socket_closed = false;
    private Object socket_closed_mutex = new Object();

    private boolean enable_keep_alives = false;

    
    public TcpMinaRawEndpoint(Sap sap, Class[] filter_classes,
        boolean enable_keep_alives)
    {
        super(sap, filter_classes);
        
        this.enable_keep_alives = enable_keep_alives;
    }

    
    @Override
	protected void closeInitiatedByEndpoint()
    {
        closeInitiatedByEndpoint(null);
    }
    
    
    @Override
	protected void closeInitiatedByEndpoint(Throwable e)
    {
        try
        {
            if (acquireCommunicationsLock())
        	{
        	    synchronized (mutex)
        		{
                    boolean buffered_socket_closed;
                    // The flag is read under its own mutex because closeRaw and setIoSession
                    // change it under that lock, not under mutex.
                    synchronized (socket_closed_mutex)
        	        {
        	            buffered_socket_closed = socket_closed;
        	        }
                    if (! buffered_socket_closed)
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
	protected void sendRaw(byte[] data) throws XPacketTooLarge
    {
	    // Sending before setIoSession has stored a session throws XSoftwareFailure.
	    if (io_session == null)
            throw new XSoftwareFailure("TcpMinaRawEndpoint not properly initialized.");
	    
        // Copies data into a new heap buffer and flips it so the session writes bytes 0 to
        // data.length; MINA queues the write and it is not awaited.
        ByteBuffer buffer = ByteBuffer.allocate(data.length, false);
        buffer.put(data);
        buffer.flip();
        io_session.write(buffer);
    }

	
    @Override
	protected void closeRaw()
    {
        super.closeRaw();
        synchronized (socket_closed_mutex)
    	{
    		socket_closed = true;
    		if (io_session != null)
    	    	io_session.close();
    	}
    }


	String getLocalHost()
    {
        if (io_session == null)
            return null;
        else
        {
            InetSocketAddress socket_address =
                (InetSocketAddress) io_session.getLocalAddress();
            // A session with no local address gives null here and -1 in getLocalPort, the same as
            // no session.
            if (socket_address != null)
                return socket_address.getHostName();
            else
                return null;
        }
    }

	 
	int getLocalPort()
    {
        if (io_session == null)
            return -1;
        else
        {
            InetSocketAddress socket_address =
                (InetSocketAddress) io_session.getLocalAddress();
            if (socket_address != null)
                return socket_address.getPort();
            else
                return -1;
        }
    }
    
    
    protected void setIoSession(IoSession io_session)
    {
        synchronized (socket_closed_mutex)
    	{
    		// A session that arrives after the endpoint was closed is closed straight away
    		if (socket_closed)
    		{
                if (io_session != null)
    				io_session.close();
    		}
    		else
    		{
   				this.io_session = io_session;
   			}
    	}
    
        // Reads the stored field rather than the argument, so a session rejected above is never
        // used; a session that is not connected leaves the remote addresses unchanged.
        if (this.io_session != null && this.io_session.isConnected())
        {
            InetSocketAddress socket_address =
                (InetSocketAddress) this.io_session.getRemoteAddress();        
            String ip = Inet.getIp(socket_address.getAddress());
            setRemoteAddresses(ip + "," + socket_address.getPort(), 
                ip + "," + socket_address.getPort());
        }
    }
}
