package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * A streamformatter that looks for a PIN value inside a message cursor.
 * It should be right at the end of the message.
 */
public class PinFieldStreamFormatter implements IStreamFormatter {

	/**
	 * The key under which the extracted PIN is stored in, and read back from, the fields table.
	 */
	private String field_name = null;
	
	/** 
	 * the minumum number of bytes between the 
	 * start of the tag and the end of the message
	 */
	private int eom_offset = 0;

	/**
	 * The bounds 4 and 13 must match the "4..13" text built in structureString.
	 */
	private static final int MIN_LENGTH = 4;
	private static final int MAX_LENGTH = 13;
	private static final IValidator validator = Validator.getHex();

	/**
	 * Construct with a fixed field value and an eom offset.
	 * @param field_name the field name
	 * @param eom_offset the offset between the field TAG and the end of msg
	 */
	public PinFieldStreamFormatter(FieldName field_name, int eom_offset) {

		this.field_name = field_name.getValue();
		this.eom_offset = eom_offset;
	}

	/*
	 * Implentation of IStreamFormatter 
	 */

	/** @see IStreamFormatter#describeStructure(String) */
	public String describeStructure(String pre_str) {
		return pre_str + structureString() + "\n";
	}

	/** @see IStreamFormatter#fromMsg(byte[], int, Hashtable) */
	public int fromMsg(
			byte[] in_msg, int offset, Hashtable fields
	) throws XStreamBase {

		//
		// Guard against overflow on offset
		//
		if (in_msg.length - offset - eom_offset < MIN_LENGTH) {
			// At least MIN_LENGTH bytes must remain after skipping eom_offset, otherwise nothing
			// can be extracted.
			throw new XStreamUnableToExtract(
					in_msg,
					offset,
					describeStructure(""));
		}

		//
		// Move forward - look for the end of msg delimiter
		//
		int i;
		// The scan stops at the end of the buffer, after MAX_LENGTH bytes, or at a byte of value
		// 25, whichever comes first.
		int field_length = 0;
		// Counting starts at offset+eom_offset, but the copy below starts at offset, so
		// field_length bytes are taken from offset. With eom_offset 0 and the byte 25 at offset+6,
		// six bytes are taken.
		for (i=offset+eom_offset; 
				(i<in_msg.length) 
				&& (field_length != MAX_LENGTH) 
				&& (in_msg[i] != (byte) 25);
				i++, field_length++) {	
		}

		//
		// Create the data vector
		//
		byte[] field_bytes = new byte[field_length];
		// Copying starts at offset, not at the scan start, so the field begins at the current
		// cursor.
		System.arraycopy(in_msg, offset, field_bytes, 0, field_bytes.length);

		//
		// Create a field
		//
		Field field = new Field(field_bytes);

		//
		// Validate the field
		//
		if (!validator.isValid(field)) {
			// Anything other than hex digits in the extracted bytes fails the whole extraction.
			throw new XStreamUnableToExtract(
					in_msg,
					offset,
					describeStructure(""));
		} else {
			// An existing entry under the same name is replaced.
			fields.put(field_name, field);
		}
		

		// The cursor advances past the PIN only; a terminating byte of value 25 is not consumed.
		return offset + field_length;
	}

	/** @see IStreamFormatter#getValidNames(Hashtable, Hashtable) */
	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names) {
		valid_field_names.put(field_name, field_name);
	}

	/** @see IStreamFormatter#toMsg(Hashtable, byte[], int) */
	public int toMsg(Hashtable fields, byte[] out_buf, int offset) throws XStreamBase {
		//
		// Get the field
		//
		Field field = (Field) fields.get(field_name);

		//
		// Skip if it is null
		//
		if (field == null) {
			// A missing field is optional: nothing is written and the cursor stays where it was.
			return offset;
		}

		//
		// Validate the field obtained
		//
		if (field.data.length > MAX_LENGTH) {
			// The same 4..13 bounds and hex check as on extraction apply, so what is written can
			// be read back.
			throw new XStreamUnableToConstruct(toString("error", fields));
		}
		if (field.data.length < MIN_LENGTH) {
			throw new XStreamUnableToConstruct(toString("error", fields));
		}
		if (!validator.isValid(field)) {
			throw new XStreamUnableToConstruct(toString("error", fields));
		}

		// Check the size
		if (out_buf.length - offset < field.data.length) {
			// The output buffer must hold the whole value; nothing is written on overflow.
			throw new XStreamUnableToConstruct(toString("error", fields));
		}
		
		// Set the value
		System.arraycopy(field.data, 0, out_buf, offset, field.data.length);

		return offset + field.data.length;
	}

	/** @see IStreamFormatter#toString(String, Hashtable) */

	public String toString(String pre_str, Hashtable fields) {
		//
		// Get the field
		//
		Field field = (Field) fields.get(field_name);

		//
		// Generate a dummy field
		//
		if (field == null) {
			// The placeholder is for display only and is never put back into the fields table.
			field = new Field("<not set>".getBytes());
		}

		// The field bytes are shown as text using the platform default charset.
		return pre_str + structureString() + " = '" + new String(field.data) + "'\n";
	}

	/**
	 * Generate the structure string
	 * @return the structure string
	 */
	private String structureString() {
		// allocate the buffer
		StringBuffer ret_str = new StringBuffer(22);
		
		// Tag start mark
		ret_str.append("[");

		// Size of the field min..max
		String size_str = 
			Pack.resize("4..13", 11, ' ', true);

		// The range text is padded to 11 characters so the descriptions line up in columns.
		ret_str.append(size_str);

		// The validator
		if (validator != null) {
			ret_str.append(validator.describe());
		} else {
			ret_str.append("    ");
		}

		// This padded size string is built but not appended to the output.
		String fixed_size_str = Long.toString(13);
		fixed_size_str = Pack.resize(fixed_size_str, 3, '0', false);
		// Add the fixed field flag and the end of tag mark
		ret_str.append(" M] : ");

		// The value associated with this field
		ret_str.append("'");
		ret_str.append(field_name);
		ret_str.append("'");

		return ret_str.toString();
	}
}
