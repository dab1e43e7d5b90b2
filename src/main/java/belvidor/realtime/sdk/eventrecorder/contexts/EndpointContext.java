package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.ipc.IEndpoint;

/**
 * Context to construct part of the parameter string for event records that can
 * be correlated with a particular IEndpoint instance.
 * <p>
 *
 * @see belvidor.realtime.sdk.ipc.IEndpoint
 */
public class EndpointContext extends AContext {

    private IEndpoint endpoint;

    /**
     * Constructs the context based on the given underlying endpoint.
     * <p>
     *
     * @param ep the (underlying) endpoint datum
     *           <p>
     * @throws NullPointerException if ep is null
     *                              <p>
     * @see belvidor.realtime.sdk.ipc.IEndpoint
     */
    public EndpointContext(IEndpoint ep) {

        // A null endpoint is rejected at construction, so later calls never need a null check.
        if (ep == null) {
            throw new NullPointerException();
        }

        endpoint = ep;

    }

    /**
     * Converts the data of the context to a parameter string suitable for
     * inclusion into an event log record.
     * <p>
     *
     * @return the remote address of the endpoint
     * @see belvidor.realtime.sdk.ipc.IEndpoint
     */
    public String toParameterString() {
        // Reads the remote address on every call, so the text follows the endpoint's current
        // state.
        return endpoint.getRemoteAddress();
    }

    public boolean equals(Object other) {

        if (!(other instanceof EndpointContext)) {
            return false;
        }

        // Equality and hashing delegate to the endpoint object itself.
        return endpoint.equals(((EndpointContext) other).endpoint);

    }

    public int hashCode() {
        return endpoint.hashCode();
    }

}
