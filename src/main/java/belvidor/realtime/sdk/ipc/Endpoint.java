package belvidor.realtime.sdk.ipc;

/**
Class <b>Endpoint</b> is the base class of the endpoints of a Sap. Each Endpoint is assigned an application-unique
integer id when it is created, available via method getId(). Closing an Endpoint removes it from its Sap, and the
connect, data and disconnect events of an Endpoint are passed on to its Sap.
@see IEndpoint
@see IServerEndpoint
@see IClientEndpoint
*/
public abstract class Endpoint implements IEndpoint
{
    private Sap     sap;
    private int     id                  = 0;
    private String  remote_addr         = null;
    private String  secure_remote_addr  = null;

    /**
	 * Constructs and initialises an Endpoint, associating it with the given Sap, and allocating an application-unique
	 * ID.
	 * @param sap The Sap that is associated with the given Endpoint instantiation.
	 */
    public Endpoint (Sap sap)
    {
        this.sap = sap;

        synchronized (Endpoint.class)
        {
        	id      = next_id;
        	// A new Integer is stored on each allocation, so the class rather than next_id
        	// serves as the lock.
        	next_id = new Integer (id + 1);
        }
    }

    /** Closes the Endpoint by removing it from its Sap. */
    public void close ()
    {
        sap.removeEndpoint (this);
    }

    public final int getId ()
    {
        return id;
    }

    public final Sap getSap ()
    {
        return sap;
    }

    /** @see IEndpoint */
    public abstract void send (byte[] data) throws XPacketTooLarge;

    /**
	 * Sends the given <i>String</i>.
	 * @param str String to send.
	 */
    public final void send (String str) throws XPacketTooLarge
    {
        // The deprecated String.getBytes form keeps only the low 8 bits of each char, giving
        // exactly one byte per character.
        int len         = str.length ();
        byte[] temp     = new byte[len];
        str.getBytes (0, len, temp, 0);

        send (temp);
    }

    /**
	 * Returns the remote address of this Endpoint.
	 * @return The remote address.
	 */
    public String getRemoteAddress ()
    {
        return remote_addr;
    }

    /**
     * Returns the secure remote address of this Endpoint.
     * 
     * @return The secure remote address, or null if none has been set.
     */
    public String getSecureRemoteAddress()
    {
        return secure_remote_addr;
    }

    /**
	 * Returns a String representation of this Endpoint, including the Endpoint's id, its remote addresses, and the
	 * description of its Sap as returned by Sap.getDescription().
	 * @return The String representation of this Endpoint.
	 */
    public String toString()
    {
        return "Endpoint (Id: " + getId() + "; Remote Address: " + getRemoteAddress() +
        "; Secure Remote Address: " + getSecureRemoteAddress() + ") on Sap (" + sap.getDescription () + ").";
    }

    /** Closes the Endpoint when it is garbage collected. */
    protected void finalize ()
    {
        close ();
    }

    /**
	 * Calls Sap.sendConnectEvent passing this Endpoint.
	 * @see Sap#sendConnectEvent
	 */
    protected void sendConnectEvent ()
    {
    	sap.sendConnectEvent (this);
    }

    /**
	 * Calls Sap.sendDataEvent passing this Endpoint and the given data.
	 * @param data Byte array containing the data to send in the data event.
	 */
    protected void sendDataEvent (byte[] data)
    {
    	sap.sendDataEvent (this, data);
    }

    /**
     * Calls Sap.sendDisconnectEvent passing this Endpoint.
     * 
     * @see Sap#sendDisconnectEvent
     */

    protected void sendDisconnectEvent ()
    {
        sap.sendDisconnectEvent (this);
    }

    /**
     * Calls Sap.sendDisconnectEvent passing this Endpoint and the given Throwable object.
     * @see Sap#sendDisconnectEvent
     */

    protected void sendDisconnectEvent (Throwable throwable)
    {
        sap.sendDisconnectEvent (this, throwable);
    }

    /**
     * Sets the remote address and the secure remote address of this Endpoint.
     */
    protected final void setRemoteAddresses (String remote_addr, String secure_remote_addr)
    {
      this.remote_addr        = remote_addr;
      this.secure_remote_addr = secure_remote_addr;
    }

    /**
     * This overwrites the id given by the constructor. Uniqueness then depends on the caller.
     */
    final void putId (int id)
    {
        this.id = id;
    }

  private static Integer	next_id	= new Integer (0);
}
