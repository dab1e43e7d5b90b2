/*
 * Base checked exception whose description comes from an attached AEventRecord: setEventRecord
 * links the record back to the exception through an ExceptionContext, getMessage formats the
 * record, and getData falls back to the record's data. Equality and hashing use only id, msgs and
 * data, never the record, so exceptions with different records but equal fields compare equal.
 */
package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureException;
import belvidor.realtime.sdk.util.convert.Compare;
import belvidor.realtime.sdk.util.convert.Format;

public class XBelvidor extends Exception
{
    // Data Members

    private AEventRecord event_record    = null;
    /**
     * Identity compared by equals and mixed into hashCode; no method in this class changes it.
     */
    private int          id              = -1073741824;
    private String []    msgs            = null;
    private byte []      data            = null;

    public XBelvidor()
    {
        setEventRecord(new SoftwareFailureException(new String[] { "XBelvidor" }));
    }

    public XBelvidor(AEventRecord event_record) {
        setEventRecord(event_record);
    }

    @Override
    public String getMessage()
    {
        if (getEventRecord() != null)
        {
            // Without a record getMessage returns null.
            return ( getEventRecord ().getFormattedMessage (XSoftwareFailure.message_formatter));
        }
        else
        {
            return null;
        }
    }

    /** Returns the exception details in human readable form. */
    @Override
    public String toString()
    {
        StringBuffer str = new StringBuffer (1000);

        str.append("Belvidor exception: [" + getClass().getName() + "]\n");
        str.append("Description: " + getMessage() + "\n");
        // Requires an event record; only the low word of its event id is shown.
        str.append("ID: [" + AEventRecord.getLowWord(getEventRecord().getEventId()) + "]\n");
        str.append("Data: ");
        // Reads the field directly, so record data appears here only after getData has copied it
        // over.
        if (this.data == null)
            str.append("[none]\n");
        else
            str.append("\n" + Format.toHexDump(this.data, "    "));

        return new String (str);
    }  

    /** Returns the ID of this exception. */
    public final int getID()
    {
        return id;
    }

    /** Returns the messages of this exception. */
    public final String [] getMsgs()
    {
        return msgs;
    }

    /** Returns raw bytes associated with this exception. */
    public final byte [] getData()
    {
        AEventRecord event_record;
        
        event_record = getEventRecord();
        
        // Copies the record's data on the first call that finds no data set; setData replaces it,
        // and setData(null) makes the next call copy again.
        if (this.data == null &&
            event_record != null &&
            event_record.getData() != null)
        {
            this.data = event_record.getData();
        }
        
        return this.data;
    }

    /** Sets the raw bytes of this exception. */
    public final void setData(byte[] data)
    {
        this.data = data;
    }
    
    @Override
    public boolean equals(Object o) 
    {
        // Non-XBelvidor objects fall back to identity equality.
        if (!(o instanceof XBelvidor)) return super.equals(o);
        XBelvidor e = (XBelvidor)o;
        if (e == null) return false;
        if (id != e.id) return false;
        // The XOR is true when exactly one side is null, so null and non-null differ while two
        // nulls pass on; elements are checked the same way.
        if (msgs == null ^ e.msgs == null) return false;
        if (msgs != null)
        {
            if (msgs.length != e.msgs.length) return false;
            for (int i=0; i<msgs.length; i++) 
            {
                if (msgs[i] == null ^ e.msgs[i] == null) return false;
                if (msgs[i] != null)
                {
                    if (!msgs[i].equals(e.msgs[i])) return false;
                }
            }
        }
        if (!Compare.isEqualData(data, e.data)) return false;
        return true;
    }
    
    @Override
    public int hashCode()
    {
        // XOR-combines id, each message hash and each byte, so order is ignored and equal pairs
        // cancel: data {5, 5} adds nothing, and a byte of -1 sign-extends to flip all 32 bits.
        int hash_code = this.id;
        
        if (msgs != null)
        {
            for (int i=0; i<msgs.length; i++) 
                hash_code ^= msgs[i].hashCode(); 
        }
        
        if (data != null)
        {
            for (int i=0; i<data.length; i++) 
                hash_code ^= data[i];
        }
        
        return hash_code;
    }
    
    // 
    // Internal Methods Not For Public Display
    //

    protected void setEventRecord(AEventRecord event_record)
    {
        // An existing ExceptionContext is kept, so a record already tied to another exception
        // still points at that one; the record must be non-null.
        if (event_record.getContext(ExceptionContext.class) == null)
        {
            event_record.addContext(new ExceptionContext(this));
        }
        
        this.event_record = event_record;        
    }

    public AEventRecord getEventRecord()
    {
        return this.event_record;
    }

}
