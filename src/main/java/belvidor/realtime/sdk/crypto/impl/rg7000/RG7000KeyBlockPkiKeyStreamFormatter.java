package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;

/**
*	StreamFormatter for a PKI key block field.
*
*/
public class RG7000KeyBlockPkiKeyStreamFormatter
	implements IStreamFormatter
{
	private String  field_name;

	/* **************************************************************************
	*		CONSTRUCTOR
	* **************************************************************************/
	/**
	*	@param	field_name		Name of the field to get the value of from the Hashtable
	*							when performing toMsg, and name of the field to
	*							which to assign the extracted value when performing
	*							fromMsg.
	*
	*/
	public RG7000KeyBlockPkiKeyStreamFormatter(	FieldName field_name )
	{
		this.field_name = field_name.getValue();
	}

	/* **************************************************************************
	*		METHODS
	* **************************************************************************/
	/**
	*	@return			A string describing the structure of this stream component.
	*
	*/
	public String describeStructure(	String pre_str )
	{
		return pre_str + structureString() + "\n";
	}

	/**
	*	Populates field_name in fields with the next key block in the message.
	*
	*	@throws XStreamUnableToExtract		If an error occurs
	*
	*/
	public int fromMsg(	byte[] in_msg, int offset, Hashtable fields	)
										throws XStreamBase
	{
		// Six bytes is the least needed for the scheme byte, one more byte and the four-digit
		// length.
		if (in_msg.length - offset < 6)
		{
			throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
		}

		String key_scheme = new String(in_msg, offset, 1);
		if (!KeyScheme.THALES_KEY_BLOCK.equals(key_scheme))
		{
			throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
		}

		// Bytes offset+2 to offset+5 hold the decimal key block length; the byte at offset+1 is
		// skipped.
		String kb_length = new String(in_msg, offset+2, 4);
		if (!Validator.isValidN(kb_length))
		{
			throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
		}

		// One is added for the leading scheme byte not counted in the length, e.g. "0120" gives a
		// 121-byte field.
		int field_length = Integer.parseInt( kb_length ) + 1;
		if (in_msg.length - offset < field_length)
		{
			throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
		}
		byte[] field_bytes = new byte[field_length];
		System.arraycopy(in_msg, offset, field_bytes, 0, field_bytes.length);

		Field field = new Field(field_bytes);
		fields.put(field_name, field);
		return offset + field_length;
	}

	/**
	*	Adds field_name to the valid field names.
	*
	*/
	public void getValidNames(	 Hashtable valid_field_names,
								 Hashtable valid_repeat_names
							)
	{
		valid_field_names.put(field_name, field_name);
	}

	/**
	*	@param	out_buf				Where to place the value
	*	@param	offset				Position in out_buf at which to place the value
	*
	*	@throws XStreamUnableToConstruct		If an error occurs
	*
	*/
	public int toMsg(	Hashtable fields, byte[] out_buf, int offset	)
										throws XStreamBase
	{
		Field field = (Field)fields.get(field_name);

		if (!validateField(field))
		{
			throw new XStreamUnableToConstruct(toString("error", fields));
		}
		// The key block is copied as given; its inner length digits are not checked against the
		// data size here.
		if (out_buf.length - offset < field.data.length)
		{
			throw new XStreamUnableToConstruct(toString("error", fields));
		}
		System.arraycopy(field.data, 0, out_buf, offset, field.data.length);
		return offset + field.data.length;
	}

	/**
	 *	@return		A string representation of the associated field.
	 *
	 */
	public String toString(	String pre_str, Hashtable fields	)
	{
		Field field = (Field)fields.get(field_name);
		if (field == null || field.data == null)
		{
			field = new Field("<not set>".getBytes());
		}
		return pre_str + structureString() + " = '" + new String(field.data) + "'\n";
	}

	/* **************************************************************************
	*		PRIVATE METHODS
	* **************************************************************************/
	/**
	*	Validates the field to be placed in the HSM message.
	*
	*	@param	field			Contents of the field to validate
	*
	*/
	private boolean validateField(	 Field field		)
	{
		if (field == null || field.data == null )
		{
			return false;
		}

		// Same six-byte minimum as fromMsg, so a value that cannot be parsed back is rejected.
		if (field.data.length < 6) return false;

		String key_scheme = new String(field.data, 0, 1);
		if (KeyScheme.THALES_KEY_BLOCK.equals(key_scheme))
		{
			return true;
		}
		return false;
	}

	/**
	*	@return		A string describing the structure of this stream component
	*
	*/
	private String structureString()
	{
		return "['S'+b..9999  M] : '" + field_name+"'";
	}
}
