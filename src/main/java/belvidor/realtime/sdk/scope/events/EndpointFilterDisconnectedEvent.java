/*
 * Adds a disconnect type to the endpoint filter event, written as a 4-byte little-endian int after
 * the remote address.
 */
package belvidor.realtime.sdk.scope.events;

public class EndpointFilterDisconnectedEvent extends EndpointFilterEvent
{

    // private member variables

    private int type = 0;
    
    
    
    // data static constants
    
    public static final class Type
    {
        public static final int REMOTE_INITIATED = 0;
        public static final int LOCAL_INITIATED = 1;            
    }    


    
    
    
    // constructors
    
    public EndpointFilterDisconnectedEvent()
    {                
        // default constructor
    }

    public EndpointFilterDisconnectedEvent(String from_name, String remote_address, int type)
    {
        super(from_name, remote_address);
        
        this.type = type;
    }

    // belvidor.realtime.sdk.message.IMessage implementation

    public int fromMsg(byte[] byte_array_message)
    {
        super.fromMsg( byte_array_message );
        // retrieveInt returns 0 when fewer than 4 bytes remain, so a message without a type reads
        // as REMOTE_INITIATED.
        this.type = retrieveInt();
        return getOffset();
    }
    
    
    // accessor methods
    
    public int getType()
    {
        return this.type;
    }              
    
    
    // protected methods
    
    protected void appendAllComponents()
    {
        super.appendAllComponents();  
        
        // Written after the superclass fields, in the same order that fromMsg reads them back.
        appendIntToData(type);
    }
}
