package belvidor.realtime.sdk.ipc;

/**
 * Each filter in the send direction must implement this interface. A send 
 * filter may override send(), causing data to be processed before it leaves 
 * this endpoint.
 */
public interface IEndpointFilterSend
{
    /**
     * Links this filter to the next one toward the endpoint. It is called once, during
     * FilterEndpoint construction.
     */
    void initFilterSend(IEndpointFilterSend filter);
    
    // ---------------------------------------------------------------------
    // Events
    // ---------------------------------------------------------------------

    void close();
    /**
     * Passes data toward the transport. Each filter may transform it or drop it.
     */
    void send(byte[] data);
}
