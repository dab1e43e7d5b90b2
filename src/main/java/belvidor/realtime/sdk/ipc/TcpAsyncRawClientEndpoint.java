/*
 * Client endpoint that opens an AsyncSocket to a remote host and port, optionally bound to a local
 * address, and then reads from it. connect starts the endpoint's thread under the communications
 * lock. run calls setupConnection, which either creates the socket and sends a connect event or
 * fails; on failure the endpoint closes itself with the cause.
 */
package belvidor.realtime.sdk.ipc;

import java.net.InetAddress;

import belvidor.realtime.sdk.env.SystemProperties;

/**
 * Client Endpoint that connects to a remote host and port.
 * The connect attempt and subsequent reading take place in the endpoint's own thread.
 */
class
TcpAsyncRawClientEndpoint
extends
TcpAsyncRawEndpoint
implements
IClientEndpoint
{
    private String local_host;
    private int local_port_nr;
    private String remote_host;
    private int remote_port_nr;
    
    TcpAsyncRawClientEndpoint( Sap sap,
                               Class[] filter_classes,
                               String local_host, 
                               int local_port_nr,
                               String remote_host,
                               int remote_port_nr,
                               boolean enable_keep_alives)
    {
        super(sap, filter_classes, enable_keep_alives);
        this.local_host = local_host;
        this.local_port_nr = local_port_nr;
        this.remote_host = remote_host;
        this.remote_port_nr = remote_port_nr;
        
        // Both remote addresses get the same "host,port" text, for example "myhost,5000".
        setRemoteAddresses( remote_host + "," + remote_port_nr,
                         remote_host + "," + remote_port_nr);
    }
    
    public void
    connect()
    {
        try
        {
            // The thread is started only when the lock is acquired; the finally releases the lock
            // on every path once start returns.
            if(acquireCommunicationsLock())
            {
                synchronized(mutex)
                {
                    start();
                }
            }
        }
        finally
        {
            releaseCommunicationsLock();
        }
    }
    
    boolean
    setupConnection() 
    throws Throwable
    {
        InetAddress local_host_inet = null;
        String address_to_bind_to = null;

        try
        {
            // Local bind choice: an explicit local_host wins, otherwise the configured wildcard
            // override if there is one. With neither, local_host_inet stays null.
            if (local_host != null)
            {
                local_host_inet = InetAddress.getByName(Inet.getIp(local_host));
            }
            else //implicitly bind this socket to the override address if one is configured.
            {
                address_to_bind_to = SystemProperties.getTCPClientLocalWildcardAddrOverride();
                if(address_to_bind_to != null)
                {
                    local_host_inet = InetAddress.getByName(address_to_bind_to);
                }
            }
            
            // A connect event is sent and true returned only when setSocket accepts the new
            // socket.
            if ( setSocket(new AsyncSocket(remote_host, remote_port_nr, local_host_inet, local_port_nr)) )
            {
                    sendConnectEvent();
                    return true;
            }

            return false;
        }
        catch(Throwable t)
        {
            String socket_local_addr = null;
            
            // Reports the best local address known when setup fails: the resolved IP, else the raw
            // local_host text (for example when its lookup threw), else the override.
            if (local_host_inet != null)
                socket_local_addr = local_host_inet.getHostAddress();
            else if (local_host != null)
                socket_local_addr = local_host;
            else if (address_to_bind_to != null)
                socket_local_addr = address_to_bind_to;
            
            throw new XSocketFailure(getSap(), t, socket_local_addr, local_port_nr, remote_host, remote_port_nr);
        }
    }

    public void 
    run()
    {      
        boolean success = false;
        Throwable ex = null;
        
        try
        {
            success = setupConnection();
        }
        catch(Throwable t)
        {   
            success = false;
            ex = t;
        }
        
        if(!success)
        {
            // ex is null when setupConnection returned false without throwing. read is reached
            // only after a successful setup.
            closeInitiatedByEndpoint(ex);
            return;            
        }
        
        super.read();
    }
}
