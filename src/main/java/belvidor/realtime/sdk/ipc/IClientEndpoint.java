package belvidor.realtime.sdk.ipc;

/**
 * The IClientEndpoint interface provides the API of a client endpoint.
 */
public interface IClientEndpoint extends IEndpoint
{
    /**
     * Connect an endpoint to the server if it is not already connected.
     */
    public void connect();
}
