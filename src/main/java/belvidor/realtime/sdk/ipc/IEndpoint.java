package belvidor.realtime.sdk.ipc;

/**
 * The IEndpoint interface defines the APIs that are common to ClientEndpoints and ServerEndpoints.
 */
public interface IEndpoint
{
    /**
     * Send message.
     * 
     * @param data The message data
     */
    public void send(byte[] data) throws XPacketTooLarge;
    
    /** Send string. See send(byte[] data) */
    public void send(String data) throws XPacketTooLarge;        // covers a very common case
    
    /**
     * Disconnect and close the endpoint.
     */
    public void close();
    
    /**
     * Get numeric id of Endpoint.
     * @return A int identifying the endpoint.
     */
    public int getId();
    
    /**
     * @return The ip address of the remote side of the endpoint.
     */
    public String getRemoteAddress();
}
