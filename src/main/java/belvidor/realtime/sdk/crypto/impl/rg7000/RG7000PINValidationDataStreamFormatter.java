package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.AStreamFormatter;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.convert.Transform;

/**
* Extracts/constructs a field that represents PIN Validation Data, present in some message formats for RG7000 commands.
*/
public class RG7000PINValidationDataStreamFormatter extends AStreamFormatter
{
	/**
	* Constructor.
	*
	* @param field_name
	*        Name of the field to refer to when extracting/constructing.
	*/
	public RG7000PINValidationDataStreamFormatter (FieldName field_name)
	{
		this.field_name = field_name.getValue();		
	}

	/**
	* Returns a human-readable description of the structure.
	*
	* @param pre_str
	*        The string to prepend to each line, e.g. "  "
	*
	* @return The prepended string.
	*/
	public String describeStructure (String pre_str)
	{
		return pre_str + structureString() + "\n";
	}

	/**
	* Extracts the structure from the source message and store it in the hashtable.
	*
	* @param in_msg
	*       The source message
	* @param offset
	*        The position in the message to start extracting.
	* @param fields
	*        The field hashtable to store the field in.
	*
	* @return The offset in in_msg immediately after any read data.
	*
	* @exception belvidor.realtime.sdk.message.stream.XStreamBase
	*            if there is a problem extracting the structure.
	*/
	public int fromMsg (byte[] in_msg, int offset, Hashtable fields) throws XStreamBase
	{
		// Even the alternate format needs at least the standard 12 bytes before its format
		// character is inspected.
		if (in_msg.length - offset < STD_FIELD_LENGTH)
		{
			throw new XStreamUnableToExtract (in_msg, offset, describeStructure (""));
		}

		// Find out what PIN Validation Data format is being used...
		int field_length;
		String format = new String (in_msg, offset, 1);
		// A leading "P" selects the 17-byte form. Any other first character means the 12-byte
		// standard form.
		if (P_ALT_FORMAT.equals (format))
		{
			field_length = ALT_FIELD_LENGTH;	
		}	
		else
		{
			field_length = STD_FIELD_LENGTH;	
		}

		if (in_msg.length - offset < field_length)
		{
			throw new XStreamUnableToExtract (in_msg,offset, describeStructure (""));
		}

		// Construct field based on correct length...
		byte[] field_bytes = new byte[field_length];
		System.arraycopy (in_msg, offset, field_bytes, 0, field_bytes.length);
		Field field = new Field (field_bytes);

		// The extracted bytes must pass the same checks as on output: 12 alphanumeric characters,
		// or "P" followed by 16 hex digits.
		if (!validateField (field))
		{
			throw new XStreamUnableToExtract (in_msg,offset, describeStructure (""));
		}
	
		// Save to fields hashtable...
		fields.put (field_name, field);
		int start_offset = offset;
		offset += field_bytes.length;
		field.setStartOffset (start_offset);
		field.setEndOffset (offset);
		// The field is marked sensitive according to the sensitizer on every extract and on every
		// construct.
		field.setSensitive (field_sensitizer.isSensitive());

		return offset;
	}

	/**
	* Adds the names of all possible fields and repeats contained
	* in this stream formatter to the specified Hashtables.
	*
	* @param valid_field_names
	*        Hashtable containing valid field names.
	* @param valid_repeat_names
	*        Hashtable containing valid repeat names.
	*/
	public void getValidNames (Hashtable valid_field_names, Hashtable valid_repeat_names)
	{
		valid_field_names.put (field_name, field_name);
	}

	/**
	* Constructs the structure in the destination message.
	*
	* @param fields
	*        The field Hashtable that contains the data to encode.
	* @param out_buf
	*        The destination message.
	* @param offset
	*        The position in the destination message to start constructing.
	*
	* @return The offset in out_buf immediately after any written data.
	*
	* @exception belvidor.realtime.sdk.message.stream.XStreamBase
	*            if there is a problem creating the destination structure.
	*/
	public int toMsg (Hashtable fields, byte[] out_buf, int offset) throws XStreamBase
	{
		Field field = (Field)fields.get (field_name);
		if (!validateField (field))
		{
			throw new XStreamUnableToConstruct (toString ("error", fields));
		}

		// The field's own length (12 or 17) determines how much is written. The buffer must have
		// that much room left after the offset.
		if (out_buf.length - offset < field.data.length)
		{
			throw new XStreamUnableToConstruct (toString ("error", fields));
		}

		System.arraycopy (field.data, 0, out_buf, offset, field.data.length);
		int start_offset = offset;
		offset += field.data.length;
		field.setStartOffset (start_offset);
		field.setEndOffset (offset);
		field.setSensitive (field_sensitizer.isSensitive());
		return offset;
	}

	/**
	* Returns a friendly textual interpretation of the structure.
	*
	* @param pre_str
	*        Prepended to each line in the output string.
	* @param fields
	*        Field hashtable.
	*
	* @return A friendly textual interpretation of the structure.
	*/
	public String toString (String pre_str, Hashtable fields)
	{
		Field field = (Field)fields.get (field_name);
		String temp = pre_str + structureString();
		temp += " = " + describeData (field);
		temp += "\n";
		return temp;
	}

	private boolean validateField (Field field) throws XStreamBase
	{
		if (field == null || field.data == null)
		{
			return false;
		}

		// A standard-length field is accepted whatever its first character is, as long as all 12
		// characters are alphanumeric.
		if (field.data.length == STD_FIELD_LENGTH)
		{
			if (Validator.getAn().isValid (field))
			{
				return true;
			}
		}
		
		else
		{
			// Only the ALT format is supported										
			byte[] tmp = new byte[1]; 
			System.arraycopy (field.data, 0, tmp, 0, tmp.length);
			String format = Transform.getString (tmp);

			tmp = new byte[field.data.length - 1]; 
			System.arraycopy (field.data, 1, tmp, 0, tmp.length);
			String user_def_data = Transform.getString (tmp);
			
			// Any length other than 12 or 17 is rejected, as is a 17-byte field that does not
			// begin with "P".
			if (field.data.length == ALT_FIELD_LENGTH)
			{
				if (P_ALT_FORMAT.equals (format))
				{
					if (Validator.getHex().isValid (new Field (user_def_data.getBytes())))
					{
						return true;
					}
				}	
			}
		}
				
		return false;
	}

	private String structureString()
	{
		// This gives "[12A/1A+16H  M]" followed by the field name.
		return "[" + STD_FIELD_LENGTH + "A/" + "1A+" + (ALT_FIELD_LENGTH-1) + "H  M] : '" + field_name + "'";
	}

	private String field_name;

	private static final int STD_FIELD_LENGTH = 12;
	private static final int ALT_FIELD_LENGTH = 17;
	private static final String P_ALT_FORMAT = "P";

}
