package belvidor.realtime.sdk.ipc;

/**
 * All EndpointFilter classes must implement this interface.
 */
public interface IEndpointFilter extends IEndpointFilterSend, IEndpointFilterReceive
{
    /**
     * Called when the filter is created for a new endpoint.
     */
    void init(Object mutex, Sap sap);
}
