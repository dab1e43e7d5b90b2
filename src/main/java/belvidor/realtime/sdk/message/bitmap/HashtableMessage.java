package belvidor.realtime.sdk.message.bitmap;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * Map of type name to string image, with a flat length-prefixed serial form. Example: "abc"
 * becomes "13abc": one digit for the length's length, then the length, then the text.
 */
public class HashtableMessage
{
	public HashtableMessage()
	{
	}


	public Enumeration getTypeNames()
	{
		return msgs_raw.keys();
	}




	/**
	 * The string holds alternating name and value components. If parsing throws, the pairs read
	 * before the error stay in the table.
	 */
	public void fromMsgString(String str) throws XHashtableMessageDataInconsistent
	{
		// clear the messages data and copy in new messages data
		msgs_raw.clear();
		// A one-element array lets getComponent advance the shared read position.
		int[] offset = new int[] { 0 };
		String comp_name;
		String comp_data;
		int str_len = str.length();
		while (offset[0] < str_len)
        {
			comp_name = getComponent (str, offset);
			comp_data = getComponent (str, offset);
			msgs_raw.put (comp_name, comp_data);
		}
	}


	/**
	 * @return The whole object serialized as a single string of length-prefixed type names and values.
	 */
	public String toMsgString() throws XHashtableMessageDataInconsistent
	{
	    String key;
	    String value;

		// initialise dump
		StringBuffer s = new StringBuffer(1000);

		// go through all type names
		Enumeration enumeration = msgs_raw.keys();
		// Hashtable enumeration order is unspecified, so the component order in the output can
		// differ between runs. fromMsgString does not depend on it.
		while (enumeration.hasMoreElements())
		{
		    key = (String)enumeration.nextElement();
		    value = (String)msgs_raw.get(key);

			// add type name to dump
			s.append (putComponent(key));

			// add value to dump
			s.append (putComponent(value));
			
		}

		return s.toString();
	}



	/**
	 * @return The whole object as a single dump string using the default linefeed string and pre-string as used in toString.
	 */
	public String toString()
	{
		return toString("- ", "  ", true);
	}

	/**
	 * @return The whole object as a single dump string using the specified linefeed string and pre-string.
	 */
	public String toString(String pre_string_key, String pre_string_value, boolean format_xml)
	{
	    String key;
	    String value;
	    String value_string; // the XML to be output, this might have altered eg whitespace compared to the value.

		// initialise display string
		StringBuffer string_buffer = new StringBuffer(1000);

		// go through all type names with linefeeds
		Enumeration enumeration = getTypeNames();

		// handle no keys differently
		if (!enumeration.hasMoreElements())
		{
			// An empty table still prints a placeholder pair rather than nothing.
			string_buffer.append(pre_string_key + "<empty>" + "\n" + pre_string_value + "[" + "<empty>" + "]" + "\n");
		}

		while (enumeration.hasMoreElements())
		{
		    key = (String) enumeration.nextElement();
		    value = get(key);

			// if the value is XML, format it for the dump
			if (format_xml 
					&& !"".equals(value.trim()) //check that value is not empty and the first char is not a '<' to avoid a possible IndexOutOfBoundsException 
					&& value.trim().charAt(0) == '<') // dont attempt to display the xml if its really not and xml
			{			
				// get xml string indented appropriately
				value_string = Format.toXmlDump(value, pre_string_value);
				value_string = value_string.substring(1).trim(); // remove the newline added by toXmlDump.
			}
			else
			{
				value_string = value;
			}
	
			string_buffer.append(pre_string_key + key + "\n" + pre_string_value + "[" + value_string + "]" + "\n");
			
			
			
		}

		// remove last linefeed and return string
		String result = string_buffer.toString();
		// Drops the single trailing "\n" added after the last pair.
		if (result.length() > 0)
			result = result.substring(0, result.length() - 1);
		return result;
	}


	

	/**
	 * Get a message type image.
	 */
	public String get(String type_name)
	{
        // Returns null for an unknown type name.
        String msg_data = (String) msgs_raw.get(type_name);
        return msg_data;
	}

	/**
	 * Put a message type image or NULL to delete an image from the Hashtable_message.
	 */
	public String put(String type_name, String image)
	{
		// delete existing type image
		if (image == null)
			return (String) msgs_raw.remove(type_name);

		// put type image
        String old_msg = (String) msgs_raw.put(type_name, image);
		return old_msg;
	}

	/**
	 * Remove a message type image from the Hashtable_message.
	 */
	public Object remove(String type_name)
	{
		return msgs_raw.remove(type_name);
	}

	/**
	 * Remove all images from Hashtable_message.
	 */
	public void clear()
	{
		msgs_raw.clear();
	}

	/**
	 * @return TRUE if there are no images.
	 */
	public boolean isEmpty()
	{
		return msgs_raw.isEmpty();
	}

	/**
	 * @return the number of message types.
	 */
	public int size()
	{
		return msgs_raw.size();
	}


	// implementation specific
	private Hashtable msgs_raw = new Hashtable(); // key is String and value is String

    
    
	// helpers
    
	private static String getComponent(String str, int[] offset) throws XHashtableMessageDataInconsistent
	{
		String comp;
		
		// check lengths
		int remaining_length = str.length() - offset[0];
		if (remaining_length < 1)
		    throw getHashtableMessageDataInconsistentException(str, "Length indicator corrupt or incorrect.");
		
		// get length's length
		int len_len = getLength(str, offset, 1);
		
		// The pre-decrement accounts for the one-digit length-of-length just read. For example,
		// "3" with only 2 characters left after it fails here.
		if (len_len > --remaining_length) 
		{
		    throw getHashtableMessageDataInconsistentException(str, "Length indicator corrupt or incorrect.");
		}

		// get component's length
		int comp_len = getLength(str, offset, len_len);

		remaining_length -= len_len;
		// After the length digits are consumed, the component must fit in what remains, or the
		// substring below would overrun.
		if (comp_len > remaining_length) 
		{
		    throw getHashtableMessageDataInconsistentException(str, "Component length longer than remaining string length.");
		}
		
		// get component
		comp = str.substring(offset[0], offset[0] + comp_len);
		offset[0] += comp_len;
		return comp;
	}

	private static int getLength(String str, int[] offset, int len_len)
	{
	    // check field
		String s = str.substring (offset[0], offset[0] + len_len);
		if ( !Validator.isValidN(s))
		    throw getHashtableMessageDataInconsistentException(str, "Invalid length indicator");
		
		// get length
		int len = -1;
		try
		{
			// At most 9 digits are read, so the value is at most 999999999 and fits an int.
			len = Integer.parseInt(s);
		    offset [0] += len_len;
		    return len;
		} 
		catch (NumberFormatException e) 
		{
		    throw getHashtableMessageDataInconsistentException(str, "Invalid length indicator");
		}
		
	}


	private static String putComponent(String str)
	{
		// get value length as string
		String len = String.valueOf(str.length());
		
		// get value length's length
		int len_len = len.length();
		// The length's length is written as a single digit, so a string length may have at most 9
		// digits. A length of 1000000000 or more is rejected.
		if (len_len > 9)
			throw new XSoftwareFailure("Invalid field length"); // program or
																// data failure
		
		// return value prepended by value length's length and value length
		return String.valueOf(len_len) + len + str;
	}
	
	private static XHashtableMessageDataInconsistent getHashtableMessageDataInconsistentException(String raw_string, String problem_description)
	{
	    return new XHashtableMessageDataInconsistent(raw_string, problem_description);
	}

	
}
