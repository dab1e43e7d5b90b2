package belvidor.realtime.sdk.scope.events;

import java.util.Date;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.scope.RealtimeViewManager;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Base event with wire layout [8 byte little-endian timestamp | subclass fields]. One offset field
 * serves both building and reading the data, so calls must follow the order of the fields.
 */
public class RealtimeViewableEvent extends AViewableEvent implements IMessage
{

    // private member variables

    private int    offset        = 0;
    private String location      = null;
    private byte[] data          = null;


    // constructors

    public RealtimeViewableEvent()
    {                
        // default constructor
    }


    public RealtimeViewableEvent(String location)
    {
        String app_name = RealtimeViewManager.getInstance().getApplicationName();

        // the originator is the application name when one is known, otherwise the location
        if (app_name == null)
        {
            super.setOriginatorName(location);
        }
        else
        {
            super.setOriginatorName(app_name);
        }
        
        this.location = location;
        // Milliseconds since the epoch; toMsg puts this first in the message.
        this.timestamp = System.currentTimeMillis();
    }


    // private methods

    private void fromIntToData(int to_convert, byte[] data_array)
    {
        data_array[offset++] = (byte) (to_convert & 0xff);
        data_array[offset++] = (byte) ((to_convert >> 8) & 0xff);
        data_array[offset++] = (byte) ((to_convert >> 16) & 0xff);
        data_array[offset++] = (byte) ((to_convert >> 24) & 0xff);
    }
    
    
    private void fromLongToData(long to_convert, byte[] data_array)
    {
        data_array[offset++] = (byte) (to_convert & 0xffL);
        data_array[offset++] = (byte) ((to_convert >> 8) & 0xffL);
        data_array[offset++] = (byte) ((to_convert >> 16) & 0xffL);
        data_array[offset++] = (byte) ((to_convert >> 24) & 0xffL);
        data_array[offset++] = (byte) ((to_convert >> 32) & 0xffL);
        data_array[offset++] = (byte) ((to_convert >> 40) & 0xffL);
        data_array[offset++] = (byte) ((to_convert >> 48) & 0xffL);
        data_array[offset++] = (byte) ((to_convert >> 56) & 0xffL);
    }
    
    
    /**
     * Writes no length; callers must write the length themselves first.
     */
    private void fromStringToData(String to_convert, byte[] data_array)
    {
        byte[]to_convert_bytes = Transform.getData(to_convert);
        System.arraycopy(to_convert_bytes, 0, data_array, offset, to_convert_bytes.length);
        offset += to_convert_bytes.length;
    }


    /** 
     * Extract an int value from data, starting at the offset
     * @return the value of the int
     */

    private int fromDataToInt()
    {
        int int_data = data[offset++] & 0xff | (data[offset++] & 0xff) << 8 | (data[offset++] & 0xff) << 16
                | (data[offset++] & 0xff) << 24;
        return int_data;
    }
    
    
    /** 
     * Extract a long value from data, starting at the offset
     * @return the value of the long
     */

    private long fromDataToLong()
    {
        long long_data = (long)data[offset++] & 0xffL 
                | ((long)data[offset++] & 0xffL) << 8 
                | ((long)data[offset++] & 0xffL) << 16
                | ((long)data[offset++] & 0xffL) << 24
                | ((long)data[offset++] & 0xffL) << 32
                | ((long)data[offset++] & 0xffL) << 40
                | ((long)data[offset++] & 0xffL) << 48
                | ((long)data[offset++] & 0xffL) << 56; 
        
        return long_data;
    }

    
    /** 
     * Extract a string value from the data, starting at the offset
     * @param string_length
     * @return the value of the string
     */

    private String fromDataToString(int string_length)
    {
        // Uses the platform default charset, while writing uses Transform, so non-ASCII text may
        // not read back unchanged.
        String string_data = new String(data, offset, string_length);
        offset += string_length;
        return string_data;
    }


    /** 
     * Grow an existing byte array
     *
     * @param old_bytes the byte array to be grown
     * @param grow_by the number of bytes to grow by
     *
     * @return a new byte array with the elements from the old one at the beginning and grow
     * by bytes added at the end
     */

    private byte[] growByteArray(byte[] old_bytes, int grow_by)
    {
        byte[] new_bytes = null;
        
        if (old_bytes == null)
        {
            new_bytes = new byte[grow_by];
        }
        else
        {
            // allocate the larger byte array
            new_bytes = new byte[old_bytes.length + grow_by];
            
            // copy the contents of the old byte array to the new one
            System.arraycopy(old_bytes, 0, new_bytes, 0, old_bytes.length);
        }
        return new_bytes;
    }

    /**
     * The length comes from the char count, while the bytes come from Transform; the two agree
     * only when each char encodes to one byte.
     */
    private void putString(String string_element, byte[] data_array)
    {
        fromIntToData(string_element.length(), data_array);
        fromStringToData(string_element, data_array);
    }


    private void putByteArrayData(byte[] byte_array_element, byte[] data_array)
    {
        fromIntToData(byte_array_element.length, data_array);
        System.arraycopy(byte_array_element, 0, data_array, offset, byte_array_element.length);
        offset += byte_array_element.length;    
    }


    /**
     * Copies with no length prefix, so the reader has to know where this data ends.
     */
    private void putTrailingData(byte[] byte_array_element, byte[] data_array)
    {
        System.arraycopy(byte_array_element, 0, data_array, offset, byte_array_element.length);
        offset += byte_array_element.length;
    }


    // protected methods

    /**
     * Called at the start of toMsg() so that derived classes can append their own fields to the data,
     * which toMsg() then places after the 8 byte timestamp: [8_bytes_timestamp|...]
     */

    protected void appendAllComponents()
    {
    }


    // accessor methods

    public String getLocation()
    {
        return location;
    }
    
    public void setLocation(String location)
    {
        this.location = location;
    }


    public int getOffset()
    {
        return offset;
    }


    /**
     * Each append grows the array and points the offset at the new tail, so earlier bytes stay
     * where they are.
     */
    public void appendIntToData(int int_element)
    {
        data = growByteArray(data, 4);

        offset = data.length - 4;

        fromIntToData(int_element, data);
    }
 
 
    public void appendLongToData(long long_element)
    {
        data = growByteArray(data, 8);

        offset = data.length - 8;

        fromLongToData(long_element, data);
    }
  
 
    public void appendStringToData(String string_element)
    {
        // Space is sized by char count; e.g. "abc" takes 4+3 = 7 bytes.
        data = growByteArray(data, 4 + string_element.length());

        offset = data.length - 4 - string_element.length();

        putString(string_element, data);
    }


    public void appendByteArrayDataToData(byte[] byte_array_element)
    {
        data = growByteArray(data, 4 + byte_array_element.length);

        offset = data.length - 4 - byte_array_element.length;

        putByteArrayData(byte_array_element, data);
    }


    public int retrieveInt()
    {
        // Returns 0 on short or missing data rather than throwing, and the offset does not move.
        if (data == null || offset + 4 > data.length)
        {
            return 0;
        }
        else
        {
            return fromDataToInt();
        }
    }


    public long retrieveLong()
    {
        if (data == null || offset + 8 > data.length)
        {
            return 0;
        }
        else
        {
            return fromDataToLong();
        }
    }


    public String retrieveString()
    {
        // get the int that has the length of the string
        int string_length = retrieveInt();
        
        // A zero length gives null without reading further; with null data retrieveInt gives 0, so
        // this check stops before data.length is used.
        if (string_length == 0 || offset + string_length > data.length)
        {
            return null;
        }
        else
        {
            return fromDataToString(string_length);
        }
    }


    public byte[] retrieveByteArrayData()
    {
        // get the int that has the length of the byte array
        int byte_array_length = retrieveInt();
        
        // A zero-length array reads back as null, not as an empty array.
        if (byte_array_length == 0 || offset + byte_array_length > data.length)
        {
            return null;
        }
        else
        {
            byte[] byte_array = new byte[byte_array_length];
            
            System.arraycopy(data, offset, byte_array, 0, byte_array_length);

            offset += byte_array_length;
                    
            return byte_array;
        }
    }


    public byte[] retrieveRemainingData()
    {
        if (data == null || offset >= data.length)
        {
            return null;
        }
        else
        {
            byte[] remaining_byte_array = new byte[data.length - offset];
            
            System.arraycopy(data, offset, remaining_byte_array, 0, data.length - offset);

            // Reading the rest moves the offset to the end, so a later retrieve finds nothing.
            offset = data.length;
                    
            return remaining_byte_array;
        }
    }
  

    // override overrideable methods

    public String toString()
    {
        return (new StringBuilder(super.toString() ))
            .append( "Location: " ).append( location ).append( "\r\n" )
            .append( "Timestamp: " ).append( (new DateTime(new Date(timestamp))).get("MMDDhhmmss") ).append( "\r\n" )
            .toString();
    }


    // belvidor.realtime.sdk.message.IMessage implementation

    public byte[] toMsg()
    {
        // for derived classes to finalize their components, starting from empty data
        data = null;
        appendAllComponents();
        
        // reposition the offset in the data byte array
        offset = 0;

        // create a byte array containing space for the timestamp (long) and the data
        int total_byte_array_length = 8 + (data == null ? 0 : data.length);
        byte[] send_byte_array = new byte[total_byte_array_length];

        // set the timestamp into the byte array
        fromLongToData(timestamp, send_byte_array);
        
        // append the data after the timestamp
        if (data != null)
        {
            putTrailingData(data, send_byte_array);
        }            

        return send_byte_array;
    }

    
    public int fromMsg(byte[] byte_array_message)
    {
        // Reads the whole message, then keeps only the bytes after the timestamp as data for
        // subclasses to read.
        data = byte_array_message;

        // reposition the offset in the data byte array       
        offset = 0;
        
        // get the first 8 bytes (long) of the data byte array containing the timestamp
        timestamp = retrieveLong();

        // get the remaining bytes in the array, containing the subclass fields
        data = retrieveRemainingData();

        // This is the position just after the data, which is what the method returns. The offset
        // is then reset to 0 so subclasses read their fields from the start of data.
        int save_offset = offset;
        
        // reposition the offset in the data byte array       
        offset = 0;
        
        // Subclasses return getOffset() after reading, which is the offset within data, not within
        // the message.
        return save_offset;
    }


    public Object clone()
      throws CloneNotSupportedException
    {
        RealtimeViewableEvent e = (RealtimeViewableEvent)super.clone();
                 
        if (this.location != null) e.location = new String(this.location);
        
        // An empty array is cloned as null, the same as no data.
        if (this.data == null || this.data.length == 0)
        {
            e.data = null;            
        }
        else
        {
            e.data = new byte [data.length];
            System.arraycopy(this.data, 0, e.data, 0, data.length);
        }

        return e;
    }
}
