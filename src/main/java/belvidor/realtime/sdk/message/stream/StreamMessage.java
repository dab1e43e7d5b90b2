package belvidor.realtime.sdk.message.stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.BinaryEventData;
import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IAdvancedTraceableMessage;
import belvidor.realtime.sdk.message.IStorableMessage;
import belvidor.realtime.sdk.message.IUpdatableMessage;
import belvidor.realtime.sdk.message.bitmap.BitmapMessage;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * The StreamMessage class is a simple wrapper around an IStreamFormatter.
 *
 *
 */
public class StreamMessage implements IAdvancedTraceableMessage, IUpdatableMessage, IStorableMessage, Cloneable
{
    /**
     * Root formatter that every fromMsg, toMsg, toString and describeStructure call delegates to;
     * it is set once in the constructor and never replaced.
     */
    private IStreamFormatter              stream_start;
    /**
     * Shared by reference with the valid_names cache and every other message built on the same
     * formatter within the cache lifetime; clone copies the table.
     */
    private Hashtable valid_field_names = null;
    private Hashtable valid_repeat_names = null;

    /**
     * Holds Field values under field names and StreamMessage[] values under repeat names, keyed in
     * the same table.
     */
    FieldData            fields       = new FieldData();
    private int                           max_len;
    /**
     * True only when the constructor was given max_len 0; it lets toMsg grow the buffer and retry
     * instead of rethrowing.
     */
    private boolean                       is_dynamic;
    
    /**
     * The binary_data object contains the binary image of the <code>StreamMessage</code> which can be 
     * de-sensitized (internal), in cases where {@link SystemProperties#shouldDesensitizeEventData()}
     * returns <code>true</code>.
     * The <code>clear_binary_data</code> object always holds only the binary image of the message.
     */
	private byte[] 						  binary_data;
	/**
	 * <code>clear_binary_data</code> object always holds the binary image of the message
	 */
	private byte[]						  clear_binary_data;

    /**
     * Pushed into fields at the start of each fromMsg and toMsg, so a later setValidateContent
     * takes effect on the next conversion.
     */
    private boolean validate_content = true;

    /**
     * Constructor. Use this to create your message objects.
     * 
     * @param max_len
     *            the size that the outgoing message could be after toMsg has been called if you do not want the class
     *            to automatically size the message. To make the class automatically size the outgoing message set this
     *            value to 0.
     * @param stream
     *            the format which this message will follow.
     */
    public StreamMessage(int max_len, IStreamFormatter stream)
    {
        // Content validation is on unless the three-argument constructor turns it off.
        this(max_len, stream, true);
    }

    /**
     * Constructor, with control over the <code>validate_content</code> facility.
     * 
     * @param max_len
     *            the size that the outgoing message could be after toMsg has been called if you do not want the class
     *            to automatically size the message. To make the class automatically size the outgoing message set this
     *            value to 0.
     * @param stream
     *            the format which this message will follow.
     * @param validate_content
     *            whether to enable or disable the validation of field contents.
     */
    public StreamMessage(int max_len, IStreamFormatter stream, boolean validate_content)
    {
        this.stream_start = stream;

        // A max_len of 0 starts from the shared estimate, 8192 or whatever larger value an earlier
        // growth raised it to.
        if (max_len == 0)
        {
            this.max_len = getCurrentMaximumLengthEstimate();
            is_dynamic = true;
        }
        else
            this.max_len = max_len;

        //
        // getValidNames is only called when the names are not yet cached
        // for this formatter
        //
        ValidNames cached = (ValidNames) valid_names.get(stream);
        // On a cache miss the formatter fills fresh tables, and those tables are then shared with
        // later messages on the same formatter.
        if (cached == null)
        {
            valid_field_names = new Hashtable();
            valid_repeat_names = new Hashtable();
            stream.getValidNames(valid_field_names, valid_repeat_names);
            valid_names.put(stream, new ValidNames(valid_field_names, valid_repeat_names));
        }
        else
        {
            this.valid_field_names = cached.valid_field_names;
            this.valid_repeat_names = cached.valid_repeat_names;
            // Putting the entry back on a hit presumably renews it in the timed cache, so
            // formatters in steady use are not rebuilt every minute.
            valid_names.put(stream, cached);
        }

        this.validate_content = validate_content;
    }

    /**
     * This copies the field data/pointer from another message into this message. The field names must both be valid for
     * the respective messages.
     * 
     * @param field_name
     *            the field name of the field to be copied into.
     * @param from_msg
     *            the message which the data is to come from.
     * @param from_field_name
     *            the field name (in the from_msg) from which the data is to be obtained.
     * @exception XInvalidName
     *                will be thrown if you use an invalid field name for either messages.
     */
    public void copyFieldFrom(String field_name, StreamMessage from_msg, String from_field_name)
    {
        // Both names are checked, but the exception carries only the destination name, even when
        // the source name is the invalid one.
        if (!valid_field_names.containsKey(field_name) || !from_msg.valid_field_names.containsKey(from_field_name))
            throw new XInvalidName(field_name);

        // The stored object is shared rather than copied, so both messages afterwards point at the
        // same Field or repeat array.
        Object temp = from_msg.fields.get(from_field_name);

        if (temp == null)
            fields.remove(field_name);
        else
            fields.put(field_name, temp);
    }

    /**
     * 
     * This copies the field data from a BitmapMessage object field into this message. Please note that this method
     * only allows for the copying and data conversion of String data.
     * 
     * e.g. the following fragment would copy the Field 2 data from the from_msg object into the primary account number
     * field of the clearing_msg object
     * 
     * <code>clearing_msg.copyFieldFrom("primary_account_number", from_msg, 2);</code>
     * 
     * @param field_name
     *            the field name of the field to be copied into.
     * @param from_msg
     *            the message which the data is to come from.
     * @param from_field_nr
     *            the field number (in the from_msg) from which the data is to be obtained.
     * @exception belvidor.realtime.sdk.util.XBelvidor
     *                will be thrown if the field cannot be read from the from_msg.
     */
    public void copyFieldFrom(String field_name, BitmapMessage from_msg, int from_field_nr) throws XBelvidor
    {
        if (!valid_field_names.containsKey(field_name))
            throw new XInvalidName(field_name);

        // A null field in the bitmap clears this field, so a stale value is not kept.
        String temp = from_msg.getField(from_field_nr);

        if (temp == null)
            fields.remove(field_name);
        else
            fields.put(field_name, new Field(Transform.getData(temp)));
    }

    /**
     * 
     * Copies the data found in a specific field contained within the <code>StreamMessage</code> to the specified field
     * of a <code>BitmapMessage</code>.
     * e.g. the following fragment would copy the primary account number field data from the clearing_msg object into
     * the Field 2 of the desc_msg object
     * 
     * <code>clearing_msg.copyFieldTo("primary_account_number", desc_msg, 2);</code>
     * 
     * @param field_name
     *            the field name (in the from_msg) from which the data is to be obtained.
     * @param to_msg
     *            the message which the data is to be copied into.
     * @param to_field_nr
     *            the field number of the to_msg into which the data is to be copied.
     * @exception belvidor.realtime.sdk.util.XBelvidor
     *                will be thrown if the field cannot be set or cleared in the to_msg.
     */
    public void copyFieldTo(String field_name, BitmapMessage to_msg, int to_field_nr) throws XBelvidor
    {
        if (!valid_field_names.containsKey(field_name))
            throw new XInvalidName(field_name);

        Field temp = (Field) fields.get(field_name);

        // A Field holding null data counts as unset and clears the bitmap field instead of writing
        // an empty value.
        if (temp == null || temp.data == null)
            to_msg.clearField(to_field_nr);
        else
            to_msg.putField(to_field_nr, Transform.getString(temp.data));
    }

    /**
     * Clear the field's data.
     * 
     * @exception XInvalidName
     *                will be thrown if you use a invalid field name.
     */
    public void clearField(String field_name)
    {
        if (!valid_field_names.containsKey(field_name))
            throw new XInvalidName(field_name);

        fields.remove(field_name);
    }

    /**
     * Clear out the repeated field.
     * 
     * @exception XInvalidName
     *                will be thrown if you use a invalid field name.
     */
    public void clearRepeatField(String repeat_name)
    {
        if (!valid_repeat_names.containsKey(repeat_name))
            throw new XInvalidName(repeat_name);

        fields.remove(repeat_name);
    }

    /**
     * Clear out the message.
     */
    public void clearMessage()
    {
        fields.clear();
    }

    /**
     * Create a new element for a field that is repeated within the current sub-section of the message.
     * 
     * @param repeat_name
     *            the name of the repeating field for the last section.
     * @return a StreamMessage object that can be appended to the repeating element. (use putRepeatField to save it).
     * @exception XInvalidName
     *                will be thrown if you use a invalid field name.
     */
    public StreamMessage createRepeatField(String repeat_name)
    {
        if (!valid_repeat_names.containsKey(repeat_name))
            throw new XInvalidName(repeat_name);

        // The repeat table maps each repeat name to the formatter for one element, and the element
        // is built with auto-sizing (max_len 0).
        IStreamFormatter repeat_stream = (IStreamFormatter) valid_repeat_names.get(repeat_name);
        return new StreamMessage(0, repeat_stream);
    }

    /**
     * Used to describe the structure of this message.
     * 
     * @return the structure of this message.
     */
    public String describeStructure()
    {
        return describeStructure("");
    }

    /**
     * An internal function which is called recursively to produce the structure of the message. The pre_str is the str
     * that should be added to the beginning of every line of the structure tree.
     * 
     * @param pre_str
     *            the string to add and pre-fix the log with.
     * @return the structure of the stream.
     */
    public String describeStructure(String pre_str)
    {
        return stream_start.describeStructure(pre_str);
    }

    /**
     * This takes a String message, transforms it into binary data and then calls <code>fromMsg( byte [] , int)</code>.
     * Subsequent calls to <code>getBinaryData</code> will de-sensitize any sensitive fields, in cases where
     * {@link SystemProperties#shouldDesensitizeEventData()} returns <code>true</code>.
     * 
     * @param msg
     *            the message to be converted and then calls <code>fromMsg( byte [] , int)</code>.
     * @return the index position in the message of the last byte handled.
     * @exception XStreamBase
     *                will be thrown if there is a problem pulling out the data from the stream.
     */
    public final int fromMsg(String msg) throws XStreamBase
    {
        return fromMsg(Transform.getData(msg), 0);
    }

    /**
     * Updates the various fields from a specific message image.
     * 
     * @param msg
     *            the message.
     * @return the index position in the message of the last byte handled.
     * @exception XStreamBase
     *                will be thrown if there is a problem pulling out the data from the stream.
     */
    @Override
    public final int fromMsg(byte[] msg) throws XStreamBase
    {
        return fromMsg(msg, 0);
    }

    /**
     * Updates the various fields from a specific message image, starting from the offset at which the data starts.
     * 
     * @param msg
     *            the message.
     * @param offset
     *            the offset within the msg to start pulling out the data.
     * @return the index position in the message of the last byte handled.
     * @exception XStreamBase
     *                will be thrown if there is a problem pulling out the data from the stream.
     */
    public int fromMsg(byte[] msg, int offset) throws XStreamBase
    {
        // Fields from any earlier parse are dropped first, so a failed parse leaves the message
        // partly filled and not mixed with older data.
        fields.clear();
        fields.setValidateContent( validate_content );

        try
        {
            int start_offset = offset;
            offset = stream_start.fromMsg(msg, offset, fields);
            
            // A formatter may report an end past the array; the copy is clamped to the bytes
            // present. Example: a 100-byte msg, start 10 and end 120 give 90 bytes, not 110.
            int msg_length = (offset - start_offset);
            if(offset > msg.length)
            	msg_length = msg.length - start_offset;
            
            // Two separate copies are kept because maskFields later overwrites binary_data in
            // place while clear_binary_data stays unmasked.
            binary_data = new byte[msg_length];
            System.arraycopy(msg, start_offset, binary_data, 0, msg_length);
            clear_binary_data = new byte[msg_length];
            System.arraycopy(msg, start_offset, clear_binary_data, 0, msg_length);
            
        }
        catch (XStreamBase e)
        {
            // Details are recorded as this message's class name before rethrowing.
            e.setStreamMessage(this);
            throw e;
        }

        return offset;
    }

    /**
     * Returns the raw data for a field.
     * 
     * @param field_name
     *            the field name to get the field data for.
     * @exception XInvalidName
     *                will be thrown if you use a invalid field name.
     */
    @Override
    public String getField(String field_name)
    {
        if (!valid_field_names.containsKey(field_name))
            throw new XInvalidName(field_name);

        Field temp = (Field) fields.get(field_name);

        if (temp == null || temp.data == null)
            return null;

        return Transform.getString(temp.data);
    }

    /**
     * <p>
     * Retrieves the field names of all the fields in the message that have been set.
     * </p>
     * 
     * @return
     *      a list of strings representing field names in the message
     */
    @Override
    public List<String> getFieldnames()
    {
        Enumeration set_fields = enumerateSetFields();
        List<String> field_list = new ArrayList<String>();
        while (set_fields.hasMoreElements())
        {
            field_list.add(set_fields.nextElement().toString());
        }
        return field_list;
    }

    /**
     * Get the message type of the message.
     * 
     * @return the message type of the message.
     */
    @Override
    public String getMessageType()
    {
        return null;
    }

    /**
     * Get the repeat field value for a specific repeated field.
     * 
     * @param repeat_name
     *            the name of the repeated field within the current section.
     * @return an array of StreamMessage objects for that specific repeated object. If there are no repeated elements
     *         this will be of zero length. (you may be returned null if you have not first set the repeated field).
     * @exception XInvalidName
     *                will be thrown if you use a invalid field name.
     */
    public StreamMessage[] getRepeatField(String repeat_name)
    {
        if (!valid_repeat_names.containsKey(repeat_name))
            throw new XInvalidName(repeat_name);

        // Returns null, not an empty array, when the repeat was never set.
        return (StreamMessage[]) fields.get(repeat_name);
    }

    /**
     * Determine if the field has been set.
     * 
     * @param field_name
     *            the name of the field to check.
     * @return true if set otherwise false.
     * @exception XInvalidName
     *                will be thrown if you use a invalid field name.
     */
    public boolean isFieldSet(String field_name)
    {
        if (!valid_field_names.containsKey(field_name))
            throw new XInvalidName(field_name);

        Field field = (Field) fields.get(field_name);
        return (field != null && field.data != null);
    }

    /**
     * Determine if the repeat field has been set. Note that the corresponding count field does not need to be set.
     * 
     * @param repeat_name
     *            the name of the repeat field to check.
     * @return true if set otherwise false.
     * @exception XInvalidName
     *                will be thrown if you use a invalid field name.
     */
    public boolean isRepeatFieldSet(String repeat_name)
    {
        if (!valid_repeat_names.containsKey(repeat_name))
            throw new XInvalidName(repeat_name);

        return (fields.get(repeat_name) != null);
    }

    /**
     * Set the raw field data.
     * 
     * @param field_name
     *            the field name to set the data for.
     * @exception XInvalidName
     *            will be thrown if you use an invalid field name.
     */
    public void putField(String field_name, String value)
    {
        if (!valid_field_names.containsKey(field_name))
            throw new XInvalidName(field_name);

        Field temp;

        // A null value stores an empty Field, which isFieldSet and getField then report as unset.
        if (value == null)
            temp = new Field();
        else
        {
            int len = value.length();
            temp = new Field(len);

            // This deprecated String.getBytes keeps only the low 8 bits of each char, so the data
            // length always equals the character count.
            value.getBytes(0, len, temp.data, 0);
        }

        fields.put(field_name, temp);
    }

    /**
     * Set the raw field data.
     * 
     * @param field_name
     *            the field name to set the data for.
     * @exception XInvalidName
     *            will be thrown if you use an invalid field name.
     */
    @Override
    public void setField(String field_name, String value)
    {
        putField(field_name, value);
    }
    /**
     * Set the message type of the message. Stream messages have no message type, so this does nothing.
     */
    @Override
    public void setMessageType(String msg_type)
    {
    }

    /**
     * Set the repeat field data. The values set can be retrieved by a subsequent getRepeatField call.
     * 
     * @param repeat_name
     *            the repeat element of the repeat field to set the data for.
     * @param value
     *            an array containing the data for the repeated field.
     * @exception XInvalidName
     *                will be thrown if you use a invalid repeat field name.
     */
    public void putRepeatField(String repeat_name, StreamMessage[] value)
    {
        if (!valid_repeat_names.containsKey(repeat_name))
            throw new XInvalidName(repeat_name);

        fields.put(repeat_name, value);
    }

    /**
     * Creates a binary image based on the settings in the message. If the number associated with max_len was left as 0,
     * this the requested max_len will be dynamically adjusted upwards to ensure no overflow occurs.
     * 
     * @exception XStreamBase
     *                will be thrown if there is a problem pulling out the data from the stream.
     * @return the message.
     */
    @Override
    public byte[] toMsg() throws XStreamBase
    {
        // Formatting goes into a buffer of max_len bytes and is trimmed to the bytes written
        // afterwards.
        byte[] out_msg = new byte[max_len];

        int offset = 0;

        try
        {
            offset = toMsg(0, out_msg);
        }
        catch (XStreamInsufficientSpace xis)
        {
            // Only auto-sized messages retry. Each retry asks for at least double the size, for
            // example 8192 becomes 16384, and also raises the shared estimate for later messages.
            if (is_dynamic)
            {
                // ... increase the setting ...
                max_len = getNextMaximumLengthEstimate(max_len * 2);

                // ... and try again, hopefully it will be successful this time
                return toMsg();
            }

            // A fixed max_len that turns out too small is passed straight to the caller.
            throw xis;
        }

        // A message that produced no bytes is returned as null, not as an empty array.
        if (offset == 0)
            return null;

        if (offset != max_len)
        {
            byte[] temp = new byte[offset];
            System.arraycopy(out_msg, 0, temp, 0, offset);
            out_msg = temp;
        }

        return out_msg;
    }

    /**
     * This takes the current settings and creates a binary image based on the current field's values.
     * 
     * @param offset
     *            the offset where the message is to be appended.
     * @param out_msg
     *            the buffer that the message is to be created in.
     * @exception XStreamBase
     *                will be thrown if there is a problem pulling out the data from the stream.
     * @return the index in the out_msg pointing to the byte that is immediately after the last byte appended to the
     *         output message.
     */
    public int toMsg(int offset, byte[] out_msg) throws XStreamBase
    {
        try
        {
        	int start_offset = offset;
        	
            // When formatting succeeds, the bytes written into out_msg also replace both stored
            // binary images.
            fields.setValidateContent( validate_content );
            offset = stream_start.toMsg(fields, out_msg, offset);
            
            int msg_length = (offset - start_offset);
            binary_data = new byte[msg_length];
            System.arraycopy(out_msg, start_offset, binary_data, 0, msg_length);
            
            clear_binary_data = new byte[msg_length];
            System.arraycopy(out_msg, start_offset, clear_binary_data, 0, msg_length);
           
        }
        catch (XStreamBase e)
        {
            e.setStreamMessage(this);
            throw e;
        }

        return offset;
    }

    /**
     * A "flat" representation of the entire message for displaying as well as for logging purposes.
     * 
     * @return a flat representation of the message.
     */
    @Override
    public String toString()
    {
        return toString("");
    }

    /**
     * @param pre_str
     *            the string to add and pre-fix the log with.
     * @return a flat representation of the message.
     * @see #toString()
     */
    public String toString(String pre_str)
    {
        return stream_start.toString(pre_str, fields);
    }

    /**
     * This enumerates the valid field names for this particular message.
     */
    public Enumeration enumerateValidFieldNames()
    {
        return valid_field_names.keys();
    }

    /**
     * This enumerates the valid repeat field names for this particular message.
     */
    public Enumeration enumerateValidRepeatFieldNames()
    {
        return valid_repeat_names.keys();
    }

    /**
     * Returns the sensitive content of a message in a binary image form, only after applying the configured
     * de-sensitization rules (which mask sensitive fields).
     * 
     * @return The binary image of the <code>StreamMessage</code> with de-sensitized data (where applicable).
     */
	@Override
	public byte[] getBinaryData()
	{
		// Masking is applied each time it is needed, and it writes '*' into binary_data itself, so
		// after the first masked call the stored image stays masked.
		if( ! shouldDesensitizeTranData() )
		{
			return binary_data; // no de-sensitization required
		}
		
		try
		{
			// If masking fails, the whole image is masked so no sensitive data is returned.
			maskFields(fields);
		}
		catch(Exception e)
		{
			if( binary_data != null )
				Arrays.fill( binary_data, (byte) '*' );
		}
		return binary_data;
	}

	/**
	 * Returns the <code>BinaryEventData</code> containing both clear and eventually de-sensitized 
	 * (sensitive fields replaced with '*' characters) binary images of the <code>StreamMessage</code>.
	 * The masked, de-sensitized, version of the message will be returned if the following conditions are met:
	 * <ul>
	 * <li>{@link SystemProperties#shouldDesensitizeEventData()} returns <code>true</code>.
	 * <li>the fields in the message are flagged as sensitive.
	 * </ul>
	 * 
	 * @return - The binary image of the <code>StreamMessage</code> with de-sensitized data (where applicable) wrapped in <code>BinaryEventData</code>.
	 */
	@Override
	public BinaryEventData getBinaryEventData()
	{
		// Both arrays are returned as fresh copies, so a caller changing the event bytes cannot
		// alter this message.
		if( ( clear_binary_data != null ) && ( binary_data != null ) )
		{
    		// this is to ensure none of the binary data is shared by reference
    		// this is done to ensure the owner of this message cannot alter the
    		// event binary data
    		byte[] clear_data = new byte[ clear_binary_data.length ];
    	  	System.arraycopy( clear_binary_data, 0, clear_data, 0, clear_binary_data.length );

    		byte[] internal_desensitized_data = getBinaryData();
    		byte[] desensitized_data = new byte[ internal_desensitized_data.length ];
        	System.arraycopy( internal_desensitized_data, 0, desensitized_data, 0, internal_desensitized_data.length );
    		    				
    		return new BinaryEventData( clear_data , desensitized_data );
		}
		else // neither toMsg nor fromMsg has produced a binary image
		{
			// This branch is reached only before any fromMsg or toMsg has produced an image, so
			// getBinaryData gives null and the method returns null.
			byte [] binary_data = getBinaryData();
			if( binary_data == null )
			{
				return null;
			}
			return new BinaryEventData( binary_data, binary_data );
		}    					
	}

	/**
	 * Controls the content validation facility.
	 * 
	 * @param validate_content
	 *            whether to enable or disable the validation of field contents.
	 */
    public void setValidateContent(boolean validate_content)
    {
        this.validate_content = validate_content;
    }

    /**
     * Clones a StreamMessage. This is a deep copy, as opposed to a shallow copy.
     * 
     * @return An object, which should be cast to StreamMessage.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // obtain a shallow-copy clone:
        // .. this will clone all primitive fields including references to
        // .. Hashtables
        StreamMessage clone = (StreamMessage) super.clone();

        // clone the Hashtables referenced:
        // .. valid_field_names and valid_repeat_names
        clone.valid_field_names = (Hashtable) valid_field_names.clone();
        // The copied name tables are the same size as the originals, so cloning leaves the shared
        // cache entry untouched.
        clone.valid_repeat_names = (Hashtable) valid_repeat_names.clone();

        // clone the Hashtable "fields":
        // .. this will have to be deep-cloned
        clone.fields = (FieldData)fields.clone();

        // the repeat fields will have to be copied manually since Hashtable
        // doesn't copy elements
        Enumeration enumeration = valid_repeat_names.keys();
        // Repeat arrays are rebuilt with cloned elements so that sensitizing or editing the clone
        // does not reach into the original's sub-messages.
        while (enumeration.hasMoreElements())
        {
            String key = (String) enumeration.nextElement();

            // retrieve original message[] and set equal size for clone
            StreamMessage[] original_repeat = getRepeatField(key);
            if (original_repeat != null)
            {
                StreamMessage[] cloned_repeat = new StreamMessage[original_repeat.length];

                // now clone every SubMessage inside the SubMessage[]
                for (int i = 0; i < original_repeat.length; i++)
                {
                    // don't bother cloning null SubMessages
                    if (original_repeat[i] != null)
                        cloned_repeat[i] = (StreamMessage) original_repeat[i].clone();
                }

                clone.putRepeatField(key, cloned_repeat);
            }
        }

        return clone;
    }

    /**
     * Creates a message in storage representation. The returned message is sensitized in readiness for storage. Any
     * fields that are sensitive as per 'isSensitiveForStorage()' are sensitized as per their
     * 'getFieldStorageSensitizer()' method.
     */
    @Override
    public byte[] toStorageMsg() throws Exception
    {
        StreamMessage copy = null;

        //
        // Any failure while building the storage format is thrown to the
        // caller, which has to deal with it.
        //

        //
        // We make a deep-clone so that sensitizing the fields does not alter
        // the original message.
        //
        copy = (StreamMessage) this.clone();

        // The first toMsg is done before sensitizing the fields. Its result is thrown away, but it
        // fills the copy's fields from the unchanged data first.
        copy.toMsg();

        sensitizeFieldsForStorage(copy.fields);

        // The second toMsg formats the copy with the sensitized fields, so the original message is
        // never altered.
        return copy.toMsg();
    }

    /**
     * For fiddling directly with the child message's field data.
     */
    byte[] getRawField(String field_name)
    {
        if (!valid_field_names.containsKey(field_name))
            throw new XInvalidName(field_name);

        Field temp = (Field) fields.get(field_name);

        if (temp == null || temp.data == null)
            return null;

        return temp.data;
    }

    /**
     * Enumerate all of the set fields within the message.
     * 
     * @return an enumerator of the set fields within the message.
     */
    public Enumeration enumerateSetFields()
    {
        Vector set_fields = new Vector();
        Enumeration fields_enum = fields.keys();
        while (fields_enum.hasMoreElements())
        {
            String field_name = (String) fields_enum.nextElement();
            Object field_obj = fields.get(field_name);
            // Repeat values are listed without checking their contents, so an empty repeat array
            // still counts as a set field.
            if (field_obj instanceof Field)
            {
                Field field = (Field) field_obj;
                if (field != null && field.data != null)
                    set_fields.addElement(field_name);
            }
            else
            {
                // If not instance of Field its either
                // a StreamMessage or a StreamMessage[].
                // In this case the field is deemed to be set
                // allowing the caller to handle them as well.
                //
                set_fields.addElement(field_name);
            }
        }

        return set_fields.elements();
    }

    /**
     * Determines whether the binary image of the <code>StreamMessage</code> should be returned de-sensitized
     * or not.
     * 
     * @return <code>true</code> if the method <code>getBinaryData()</code> should return the sensitive fields masked, otherwise <code>false</code>.
     */
    protected boolean shouldDesensitizeTranData()
    {
    	return SystemProperties.shouldDesensitizeEventData();
    }
        
    /**
     * This method iterate recursively over nested fields searching for sensitive fields.
     * For each binary field found as sensitive it overwrites its bytes in the binary image with '*'.
     * If it is a composite field (either a StreamMessage or a StreamMessage[]) it iterates recursively on these.
     * 
     * @param fields - list of fields present in the current StreamMessage.
     */
    private void maskFields( Hashtable fields )
    {
    	// Offsets from nested messages are used to index into this message's binary_data, so they
    	// must be positions in the outer image.
    	for( Enumeration e = fields.elements(); e.hasMoreElements(); )
    	{
    		Object next = e.nextElement();
    		
    		if( next instanceof Field )
    		{
    			Field field = (Field) next;    			
    			if( ( field != null ) && field.isSensitive() )
        		{
    				for (int x = field.getStartOffset();
    						x < field.getEndOffset(); x++)
    				{
    					binary_data[x] = '*';
    				}
        		}
    		}
    		else if( next instanceof StreamMessage )
    		{
    			maskFields( ( (StreamMessage) next ).fields );
    		}
    		else if( next instanceof StreamMessage[] )
    		{
    			StreamMessage[] messages = (StreamMessage[]) next;
    			
    			for( int i = 0; i < messages.length; i++ )
    			{
    				if( messages[ i ] != null )
        			{
    					maskFields( messages[i].fields );
        			}
    			}
    		}
    	} 	    		    		
    }

    /**
     * Recursively sensitizes all fields for which {@link Field#isSensitiveForStorage()} returns true.
     */
    private void sensitizeFieldsForStorage(Hashtable curr_fields) throws Exception
    {
        Enumeration e = curr_fields.keys();
        Vector enumeration = new Vector();        

        while (e.hasMoreElements())
        {
            String curr_key = (String) e.nextElement();

            Object curr_element = curr_fields.get(curr_key);

            if (curr_element instanceof Field)
            {
                Field field = (Field) curr_element;

                if ((field != null) && (field.isSensitiveForStorage()))
                {                    
                    //sensitize the field 
                    field = field.getFieldStorageSensitizer().sensitize(field);
                    
                    // The sensitized Field replaces the old one under the same key while the keys
                    // are being enumerated; no keys are added or removed.
                    curr_fields.put(curr_key, field);
                }                
            }
            else if (curr_element instanceof StreamMessage)
            {
                // sub-message .. recurse for sensitizing fields
                sensitizeFieldsForStorage(((StreamMessage) curr_element).fields);
            }
            else if (curr_element instanceof StreamMessage[])
            {
                // recurse for sensitizing fields into every element
                StreamMessage[] messages = (StreamMessage[]) curr_element;

                for (int i = 0; i < messages.length; i++)
                    if (messages[i] != null)
                        sensitizeFieldsForStorage(messages[i].fields);
            }
        }        
    }
            
    /**
     * Shared across all messages and only ever raised, under bound_mutex, by
     * getNextMaximumLengthEstimate.
     */
    private static int max_len_estimate = 8 * 1024;
    private static final Object bound_mutex = new Object();
    /**
     * Name tables are cached per formatter, and each entry times out 60 seconds after it was last
     * put.
     */
    private static final TimedHashtable valid_names = new TimedHashtable(60 * 1000);

    //
    //  Calling fromMsg or toMsg will result in a StreamLogicFailure being thrown.
    //  If you prepend additional data into the existing stream logic failure, you
    //  are able to skip past these layers. You don't want to create a new StreamLogic
    //  Failure, as this then loses any details that may have already been prepended.
    //  Thus these wrappers being here, which catch the StreamLogicFailure, and then
    //  prepends the required information to the StreamLogicFailure before rethrowing.
    //
    //  So for example instead of:
    //      actual_bit_map_stream.toMsg(...);
    //  one can do
    //      StreamMessage.toMsg("Unable to assemble bitmap", actual_bit_map_stream,...);
    //
    static final int toMsg(String prepend_str, IStreamFormatter stream, Hashtable fields, byte[] out_msg_buf,
        int offset) throws XStreamBase
    {
        try
        {
            return stream.toMsg(fields, out_msg_buf, offset);
        }
        catch (XStreamLogicFailure e)
        {
            // The step name is wrapped around the existing second detail, so outer layers nest
            // around inner ones, for example "outer {inner {...}}".
            e.prependParam2(prepend_str + " {", "}");
            throw e;
        }
    }

    //
    //  The same wrapper as above, for extracting data from a stream.
    //
    static final int fromMsg(String prepend_str, IStreamFormatter stream, byte[] in_msg, int offset, Hashtable fields)
        throws XStreamBase
    {
        try
        {
            return stream.fromMsg(in_msg, offset, fields);
        }
        catch (XStreamLogicFailure e)
        {
            e.prependParam2(prepend_str + " {", "}");
            throw e;
        }
    }

    private static int getCurrentMaximumLengthEstimate()
    {
        synchronized (bound_mutex)
        {
            return max_len_estimate;
        }
    }

    private static int getNextMaximumLengthEstimate(int max_len_hint)
    {
        int max_len_estimate;

        synchronized (bound_mutex)
        {
            // The estimate never shrinks; a smaller hint returns the current larger value.
            if (max_len_hint > StreamMessage.max_len_estimate)
                StreamMessage.max_len_estimate = max_len_hint;

            max_len_estimate = StreamMessage.max_len_estimate;
        }

        return max_len_estimate;
    }
}
