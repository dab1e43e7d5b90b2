package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Maintains a single connection in a ConnectionPool.
 */
class CryptoConnection
{
    /** Reference to the connection pool. */
    private ConnectionPool pool;
    /** Reference to the underlying client endpoint. */
    private IClientEndpoint endpoint;
    /** The connection status of the underlying endpoint. */
    private boolean is_endpoint_connected;
    /** Is this a free standing connection as opposed to one in a connection pool. */
    private boolean is_free_connection;
    /** True if this connection has been closed. */
    private boolean closed;
    /** The latest response received from the Crypto service which originated from a request we sent down. */
    private byte[] response;
    /** Echo data of the current request; not used by this class. */
    private byte[] current_echo_data;
    
    /** 
     * Create a CryptoConnection object. 
     * 
     * The caller should then use this reference to make the connection if it
     * is a connection in a connection pool or use the connect(), waitForConnection()
     * and close() as required. If it is a free standing connection, the underlying endpoint 
     * has already made its connection and you need only use waitForConnection() and close().
     * 
     * @param pool The ConnectionPool this connection is part of.
     * @param endpoint The client endpoint instance. In the case of this connection being part of
     *        a connection pool, the endpoint will not be connected and will perform the     
     *        connection event. In the case of this being a free standing connection, the endpoint
     *        will be in a connected state and needs only to be attached to handle this connection.
     * @param is_free_connection Is this a free standing connection as opposed to one in a connection pool.
     */
    CryptoConnection( ConnectionPool pool, IClientEndpoint endpoint, boolean is_free_connection )
    {
        // The pool must be present because sendAndReceive() reads its address when it reports a
        // timeout. The endpoint is not checked here.
        if( pool == null )
            throw new XInvalidParameter( "CryptoConnection", "pool", "null" );
        
        this.pool = pool;
        this.endpoint = endpoint;
        
        this.is_endpoint_connected = false;
        this.closed = false;
        this.response = null;
        
        this.is_free_connection = is_free_connection;
    }
    
    /** 
     * Initiate a connection to the Crypto service.
     */
    void connect()
    {
        // This method is not synchronized, so the flag may be read while another thread is
        // changing it.
        if( this.is_endpoint_connected ) throw new XSoftwareFailure( "Notified of connection of already connected endpoint" );
        
        this.endpoint.connect();
    }
    
    /** 
     * Wait for the connection to the HSM to complete.
     * 
     * @throws XCryptoCommsFailure If the connection attempt failed.
     */
    synchronized void waitForConnection() throws XCryptoCommsFailure
    {
        // A connection that completed before this call has already sent its notify, so waiting
        // here would block for a notify that never comes.
        if( this.is_endpoint_connected ) return;
        
        if( !this.closed )
        {
            try
            {
                // Returns on notifyConnectionEstablished(), on close(), or on an interrupt. An
                // interrupt is swallowed, so the closed check below decides the outcome.
                this.wait();
            }
            catch( InterruptedException e )
            {
                // Ignore
            }
        }
        
        // Only closed is checked here; if the wait ended and the connection is not closed, the
        // caller continues as if connected.
        if( this.closed )
        {
            throw new XCryptoCommsFailure( "A connection to the HSM service could not be established" );
        } // else, we have a valid and open connection
    }
    
    /** 
     * Inform us that a connection has been successfully established.
     */
    synchronized void notifyConnectionEstablished()
    {
        // Each endpoint may report its connection only once.
        if( this.is_endpoint_connected ) throw new XSoftwareFailure( "Notified of connection of already connected endpoint" );
        
        this.is_endpoint_connected = true;
        // Wakes the thread blocked in waitForConnection(). The flag is set first, so that thread
        // and any later caller see the connected state.
        this.notify();
    }
    
    /** 
     * Send a message to the Crypto service and wait for a response.
     * 
     * @param msg The message to send to the Crypto service.
     * @param timeout_millis The time to wait for a response before timing out.
     * @return The response we received from the Crypto service.
     */
    synchronized byte []sendAndReceive( byte[] msg, long timeout_millis ) throws XCryptoCommsFailure
    {
        this.endpoint.send( msg );
        
        // Cleared after the send while still holding this monitor; notifyResponseReceived is
        // synchronized too, so a reply cannot be stored until wait() below releases the lock, and
        // a null afterwards means no reply arrived.
        this.response = null;
        
        if( !this.closed )
        {
            try
            {
                // wait() releases this monitor so notifyResponseReceived() or close() can run. In
                // Java a timeout of 0 waits without limit, and a timeout returns with no signal of
                // its own.
                this.wait( timeout_millis );
            }
            catch( InterruptedException e )
            {
                // Ignore
            }
        }

        // After wait() returns, these two fields are the only way to tell why it returned. A close
        // and a timeout both end up here with the same timeout message.
        if( this.closed || this.response == null ) 
        {
            throw new XCryptoCommsFailure( "A timeout occurred waiting for a response from the HSM service at: " + this.pool.getAddress() );
        } 
        // else, we have a valid and open connection, so we have a valid response 

        return this.response;
    }
    
    /** 
     * Provide a response received over the underlying network connection to the 
     * instance waiting for it in sendAndReceive().
     */
    synchronized void notifyResponseReceived( byte[] response )
    {
        this.response = response;
        // Wakes the thread blocked in sendAndReceive() that is waiting for this response.
        this.notify();
    }
    
    /** 
     * Close the connection and release any blocked sendAndReceive() calls 
     * so they may complete and inform their caller that the connection
     * has been closed. This method is also called when the network connection
     * is dropped, so as to make the connection unusable and to allow for 
     * an appropriate exception to be thrown.
     */
    synchronized void close()
    {
        this.closed = true;
        this.endpoint.close();
        // closed is set before this notify, so a thread woken in waitForConnection() or
        // sendAndReceive() sees the closed state and throws. Only one waiting thread is woken.
        this.notify();
    }
    
    /** 
     * Has this connection object been closed.
     * @return True if the connection has been closed.
     */
    boolean isClosed()
    {
        return this.closed;
    }
    
    /** 
     * Get the underlying client endpoint.
     * @return The underlying client endpoint.
     */
    IClientEndpoint getEndpoint()
    {
        return this.endpoint;
    }
    
    /** 
     * Was the connection to the Crypto service successfully 
     * established on this connection?
     * @return True if the connection was successfully established.
     */
    boolean wasConnected()
    {
        return this.is_endpoint_connected;
    }
    
    /** 
     * Did this connection originate from its own instance of the 
     * IClientEndpoint class, as opposed to one from a connection
     * pool.
     * @return True if this connection originated from a free standing 
     *  connection as opposed to one in a connection pool.
     */
    boolean wasFreeConnection()
    {
        // Return the free connection flag on the first call to this method
        // but set the flag to false. Essentially, only the first caller knows
        // that this was a free standing connection
        if( !this.is_free_connection ) return false;
        // Clearing the flag makes later calls return false, so only one caller handles the
        // free-standing case.
        this.is_free_connection = false;
        return true;
    }
}
