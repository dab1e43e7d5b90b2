/*
 * Reads and writes one key-value field whose width depends on its first character. A leading "S"
 * or KeyScheme.VARIANT_DOUBLE marks a 33-byte field, one indicator plus 32 hex digits; anything
 * else marks 16 hex digits. fromMsg picks the width from that indicator, copies the bytes into a
 * Field under the configured name and checks them with validateField. toMsg runs the same check
 * before copying the stored bytes out unchanged, and a missing or malformed value raises an
 * extract or construct exception.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.convert.Transform;

public class RG7000RtksKeyvalStreamFormatter implements IStreamFormatter
{

	// -------- Fields

	private String field_name;
	private static final int _16_BYTES = 16;
	private static final int _33_BYTES = 33;
	private static final String _S_3DES_KEYBLOCK_LMK_ENCRYPTED = "S";	


	// ----- Methods

	// ---- constructors
	public RG7000RtksKeyvalStreamFormatter(FieldName field_name)
	{
		this.field_name = field_name.getValue();
	}


	public String describeStructure(String pre_str)
	{
		return pre_str + structureString() + "\n";
	}


	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase
	{
		// At least 16 bytes must remain before the indicator is read, so a short or empty tail
		// fails here instead of in the copy.
		if ( in_msg.length - offset < _16_BYTES )
			throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));

		String indicator = new String(in_msg, offset, 1);

		int field_length = 0;
		// Example: "S" followed by 32 hex digits takes 33 bytes, while a value starting with a hex
		// digit such as "A" takes 16.
		if ( _S_3DES_KEYBLOCK_LMK_ENCRYPTED.equals(indicator) || KeyScheme.VARIANT_DOUBLE.equals(indicator) )
			field_length = _33_BYTES;
		else
			field_length = _16_BYTES;


		// Needs a second check because a 33-byte field can still be cut short after the 16-byte
		// check has passed.
		if ( in_msg.length - offset < field_length )
			throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));

		byte[] field_bytes = new byte[field_length];
		System.arraycopy(in_msg, offset, field_bytes, 0, field_bytes.length);
		Field field = new Field(field_bytes);



		if ( !validateField(field) )
			throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));

		fields.put(field_name, field);

		// Returns the offset just past the field, so the next formatter starts reading there.
		return offset + field_length;
	}


	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names)
	{
		// Maps the name to itself rather than to this formatter.
		valid_field_names.put(field_name, field_name);
	}


	public int toMsg(Hashtable fields, byte[] out_buf, int offset) throws XStreamBase
	{
		Field field = (Field)fields.get(field_name);

		if ( !validateField(field) )
			throw new XStreamUnableToConstruct(toString("error", fields));

		// The stored value's own length decides how many bytes are written; validateField has
		// already limited it to 16 or 33.
		if ( out_buf.length - offset < field.data.length )
			throw new XStreamUnableToConstruct(toString("error", fields));

		System.arraycopy(field.data, 0, out_buf, offset, field.data.length);

		return offset + field.data.length;
	}


	public String toString(String pre_str, Hashtable fields)
	{
		Field field = (Field)fields.get(field_name);

		if ( field == null || field.data == null )
			field = new Field("<not set>".getBytes());

		return pre_str + structureString() + " = '" + new String(field.data) + "'" + "\n";
	}

	/**
	 * Returns false for a null field or null data. A 16-byte value must be entirely hex, indicator
	 * position included, and a 33-byte value needs an "S" or VARIANT_DOUBLE indicator followed by
	 * 32 hex digits; a non-empty value of any other length returns false.
	 */
	private boolean validateField(Field field) throws XStreamBase
	{
		if ( field == null || field.data == null )
			return false;

		// first extract the indicator from the field
		byte[] tmp = new byte[1];
		System.arraycopy(field.data, 0, tmp, 0, tmp.length);
		String indicator = Transform.getString(tmp);

		// now put the key value bytes in temp
		tmp = new byte[field.data.length -1];
		System.arraycopy(field.data, 1, tmp, 0, tmp.length);
		String keyval = Transform.getString(tmp);		

		if ( field.data.length == _16_BYTES ) // single length key
		{
			// must be valid hex
			if ( Validator.getHex().isValid(field) ) 
				return true;
		}
		else if (   // double-length key
				field.data.length == _33_BYTES )
		{
			if ( (_S_3DES_KEYBLOCK_LMK_ENCRYPTED.equals(indicator)
					|| KeyScheme.VARIANT_DOUBLE.equals(indicator))
					&& Validator.getHex().isValid(new Field(keyval.getBytes())) ) 
				return true;
		}

		// default result
		return false;
	}

	private String structureString()
	{
		// The text names both accepted shapes: 16 hex digits, or one indicator character plus 32
		// hex digits.
		return "[16H/1A+32H         M] : '" + field_name + "'";
	}

}
