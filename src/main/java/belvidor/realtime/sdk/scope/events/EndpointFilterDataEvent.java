/*
 * Adds a direction and a raw byte payload to the endpoint filter event's timestamp and remote
 * address. Both travel as one length-prefixed block whose first 4 bytes hold the direction, least
 * significant byte first, followed by the payload. raw_message holds either that prefixed block,
 * when built by the four-argument constructor, or the bare payload, when filled by fromMsg or
 * setRawMsg. raw_message_prefixed records which form it holds, and appendAllComponents adds the
 * prefix only to the bare form.
 */
package belvidor.realtime.sdk.scope.events;

public class EndpointFilterDataEvent extends EndpointFilterEvent
{

    // private member variables

    private int     direction       = 0;
    private int     raw_message_length = 0; 
    private byte[] raw_message     = null;
    private boolean raw_message_prefixed = false;
    
    

    
    // data static constants
    
    public static final class Direction
    {
        /**
         * The values written into and read back from the 4-byte direction prefix.
         */
        public static final int SEND = 0;
        public static final int RECEIVE = 1;
    }
    
    
    // constructors
    
    public EndpointFilterDataEvent()
    {                
        // default constructor
    }

    public EndpointFilterDataEvent(String from_name, String remote_address, int direction, byte[] raw_message)
    {
        super(from_name, remote_address);

        // array containing direction and data
        
        this.raw_message = new byte[raw_message.length+4];
        
        // Least significant byte first: direction 1 gives 01 00 00 00, and 258 would give 02 01 00
        // 00.
        this.raw_message[0] = (byte) (direction & 0xff);
        this.raw_message[1] = (byte) ((direction >> 8) & 0xff);
        this.raw_message[2] = (byte) ((direction >> 16) & 0xff);
        this.raw_message[3] = (byte) ((direction >> 24) & 0xff);
        System.arraycopy(raw_message,0,this.raw_message,4,raw_message.length);
        // Marks the array as already prefixed, so a later toMsg sends these bytes as they are
        // instead of building a prefix from the direction field.
        this.raw_message_prefixed = true;
    }
    
    
    // belvidor.realtime.sdk.message.IMessage implementation

    public int fromMsg(byte[] byte_array_message)
    {
        super.fromMsg( byte_array_message );
        // The inherited fromMsg has already consumed the timestamp and remote address, so the next
        // length-prefixed block is the direction plus payload.
        byte[] added_data = retrieveByteArrayData();
        // Reassembles the little-endian direction; masking each byte with 0xff stops sign
        // extension, so a byte 0xFF adds 255 rather than -1.
        this.direction = added_data[0] & 0xff |
                         (added_data[1] & 0xff) << 8 |
                         (added_data[2] & 0xff) << 16 |
                         (added_data[3] & 0xff) << 24;
        
        // Keeps only the bytes after the prefix, so a 10-byte block leaves a 6-byte payload.
        raw_message = new byte[added_data.length-4];
        System.arraycopy(added_data, 4, raw_message, 0, raw_message.length);
        raw_message_length = raw_message.length;
        raw_message_prefixed = false;
        // Reports the read position within the data after the 8-byte timestamp, not from the start
        // of the message.
        return getOffset();
    }
    
    
    // accessor methods
    
    public int getDirection()
    {
        return this.direction;
    }  
    

    public void setDirection(int direction)
    {
        this.direction = direction;
    }     
    
    
    public int getRawMessageLength()
    {
        return this.raw_message_length;
    }         

 
    public byte[] getRawMessage()
    {
        return this.raw_message;
    } 
    
    
    /**
     * Keeps a copy of the caller's array and no direction prefix; a later toMsg puts the current
     * direction in front of these bytes.
     */
    public void setRawMsg(byte[] raw_message)
    {
    	this.raw_message = new byte[raw_message.length];
        System.arraycopy(raw_message,0,this.raw_message,0,raw_message.length);
        raw_message_length = raw_message.length;        
        raw_message_prefixed = false;
    }


    // override overrideable methods
    
    public String toString()
    {
        return (new StringBuilder(super.toString() ))
            .append( "Direction: " ).append( direction ).append( "\r\n" )
            .append( "Raw Message Length: " ).append( raw_message_length ).append( "\r\n" )
            .toString();                
    }
    
    public Object clone()
        throws CloneNotSupportedException
    {
        EndpointFilterDataEvent efdae = (EndpointFilterDataEvent)super.clone();
                                                                           
        if (this.raw_message == null || this.raw_message.length == 0)
        {
            efdae.raw_message = null;            
        }
        else
        {
            // Copies the array so the clone and the original never share payload bytes; an empty
            // array becomes null in the clone.
            efdae.raw_message = new byte [raw_message.length];
            System.arraycopy(this.raw_message, 0, efdae.raw_message, 0, raw_message.length);
        }

        return efdae;
    }


    // protected methods
    
    protected void appendAllComponents()
    {
        super.appendAllComponents();        
        if (raw_message_prefixed || raw_message == null)
        {
            appendByteArrayDataToData(raw_message);
        }
        else
        {
            // Builds the prefixed block in a fresh array, so raw_message stays bare and each toMsg
            // call adds exactly one prefix.
            byte[] data = new byte[raw_message.length+4];
            data[0] = (byte) (direction & 0xff);
            data[1] = (byte) ((direction >> 8) & 0xff);
            data[2] = (byte) ((direction >> 16) & 0xff);
            data[3] = (byte) ((direction >> 24) & 0xff);
            System.arraycopy(raw_message,0,data,4,raw_message.length);
            appendByteArrayDataToData(data);
        }
    }
}
