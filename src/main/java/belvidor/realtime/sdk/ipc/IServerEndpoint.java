package belvidor.realtime.sdk.ipc;

/**
 * The IServerEndpoint interface defines the ServerEndpoints API. It inherits part of its functional
 * behaviour from the IEndpoint interface
 * and is extended with {@link #getSecureRemoteAddress()} to get the remote address.
 */
public interface IServerEndpoint extends IEndpoint
{
    /**
     * Get the secure remote address. ONLY ServerEndpoint has this.
     * 
     * @return A string identifying the remote endpoint.
     */
    public String getSecureRemoteAddress();
}
