package belvidor.realtime.sdk.ipc;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.Queue;

/**
 * Class implementing a Server Service Access Point (SAP).
 * Accepts endpoints up to a maximum number; when secure, only endpoints
 * whose remote address has been registered are accepted.
 * @see Sap
 */
public class ServerSap extends Sap
{
    private boolean secure;
    private int max_nr_endpoints;
    /**
     * Registered remote addresses, stored with each address as both key and value.
     */
    private Hashtable allowed_address = new Hashtable(50);

	/**
	 * @param description the sap description
	 * @param event_q the queue events are posted to
	 * @param user_ref a user reference
     * @param secure whether only registered remote addresses are accepted
     * @param max_nr_endpoints the maximum number of endpoints
	 */
	protected
	ServerSap(String description, Queue event_q, Object user_ref,
		      boolean secure, int max_nr_endpoints)
	{
		super(description, event_q, user_ref);
        this.secure = secure;
        this.max_nr_endpoints=max_nr_endpoints;
	}
    
    public final boolean isSecure()
    {
        return secure;
    }

    protected void addSecureRemoteAddress(String address)
    {
        if(secure) {
            // Addresses are recorded only on a secure sap; on other saps the call does nothing.
            allowed_address.put(address, address);
        }
    }
    
    protected boolean isSecureRemoteAddress(String address)
    {
        // Hashtable.contains tests values, which here are the same as the keys.
        if(allowed_address.contains(address)) {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    protected boolean isSecureEndpoint(IServerEndpoint endpoint)
    {
        String address = endpoint.getSecureRemoteAddress();
        if(isSecureRemoteAddress(address)) {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Synchronized so the count check and the add happen as one step, keeping the endpoint count
     * from going over the maximum.
     */
    protected synchronized boolean addEndpoint(IServerEndpoint endpoint)
    {
        if(nrEndpoints() >= max_nr_endpoints)
        {
            return false;
        }

        if(secure)
        {
            if( isSecureEndpoint(endpoint) )
            {
                return super.addEndpoint(endpoint);
            }
            else
            {
                return false;
            }
        }
        else
        {
            return super.addEndpoint(endpoint);
        }
    }
}
