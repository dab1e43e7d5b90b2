/*
 * Adds a remote address string to the timestamped event. appendAllComponents writes it as a 4-byte
 * length followed by its bytes, and fromMsg reads it back from the same place, ahead of any
 * subclass fields.
 */
package belvidor.realtime.sdk.scope.events;

public class EndpointFilterEvent extends RealtimeViewableEvent
{

    // private member variables

    private String  remote_address  = null;


    // constructors

    public EndpointFilterEvent()
    {                
        // default constructor
    }


    public EndpointFilterEvent(String location, String remote_address)
    {
        super(location);
        this.remote_address = remote_address;
    }


    // accessor methods

    public String getRemoteAddress()
    {
        return this.remote_address;
    }    

    
    // belvidor.realtime.sdk.message.IMessage implementation

    public int fromMsg(byte[] byte_array_message)
    {
        super.fromMsg( byte_array_message );
        
        // retrieveString returns null for a zero length, so an empty address comes back as null.
        this.remote_address = retrieveString();
        // The returned offset counts bytes after the 8-byte timestamp, and subclass reads continue
        // from there.
        return getOffset();
    }

    
    // override overrideable methods

    public String toString()
    {
        return (new StringBuilder(super.toString() ))               
                .append( "Remote Address: " ).append( remote_address ).append( "\r\n" )
                .toString();                
    }


    public Object clone()
    throws CloneNotSupportedException
    {
        EndpointFilterEvent efdae = (EndpointFilterEvent)super.clone();

        if (this.remote_address != null)
        {
            // Strings are immutable, so the clone shares the same address instance.
            efdae.remote_address = this.remote_address;
        }        

        return efdae;
    }


    // protected methods
    protected void appendAllComponents()
    {
        super.appendAllComponents();
        appendStringToData(remote_address);
    }
    
}
