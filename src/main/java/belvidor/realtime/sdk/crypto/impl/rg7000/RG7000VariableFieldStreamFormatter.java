/*
 * Reads and writes one variable-length field of an HSM message stream under a fixed field name. On
 * extraction the field runs from the offset until max_length bytes are taken, the buffer ends, or
 * a terminator byte is hit: 0x19, ';' or a configured delimiter. The terminator is left in the
 * buffer for the next formatter. On construction the field bytes are copied verbatim after length,
 * validator and space checks, and an absent field writes nothing. Both directions record start and
 * end offsets and the sensitivity flag on the Field, and return the offset just past the field.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.HashSet;
import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.stream.AStreamFormatter;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.convert.Pack;

public class RG7000VariableFieldStreamFormatter extends AStreamFormatter
{
	/**
	 * Key under which the field is stored in and read from the fields table.
	 */
	private String        field_name;
	private int           min_length;
	private int           max_length;
	private IValidator    validator;
	/**
	 * Extra terminator bytes; each configured char is cast to byte, which keeps only its low 8
	 * bits.
	 */
	private HashSet<Byte> delimiter_set = new HashSet<Byte> ();
	
	/**
	 * Constructor
	 * 
	 * @param field_name
	 * @param min_length
	 * @param max_length
	 * @param validator the specified validator will be used to validate the field contents during message construction and extraction. 
	 */
	public RG7000VariableFieldStreamFormatter(FieldName field_name, int min_length, int max_length, IValidator validator)
	{
		// Passing null delimiters means only 0x19 and ';' end a field early.
		this(field_name, min_length, max_length, validator, null);
	}
	
	public RG7000VariableFieldStreamFormatter(FieldName field_name, int min_length, int max_length, IValidator validator, char delimiters[])
	{
		this.field_name = field_name.getValue();
		this.min_length = min_length;
		this.max_length = max_length;
		this.validator  = validator;
		if (delimiters != null)
	    	for (char c : delimiters)
	    		delimiter_set.add((byte)c);
	}
	
	@Override
	public String describeStructure(String pre_str) 
	{
		return pre_str + structureString() + "\n";
	}

	@Override
	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase
	{
		// The check counts bytes left in the buffer, not the field itself; the scan below may
		// still stop sooner at a terminator.
		if (in_msg.length - offset < min_length)
			throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
		
		// the field ends at max_length, at 0x19, at ';' or at a configured delimiter
		int field_length = 0;
		// Example with max_length 4: the bytes "AB;C" give a 2-byte field stopped by ';', and
		// "ABCDE" give "ABCD", stopped by the length limit.
		for (int i = offset; i < in_msg.length && field_length != max_length && (in_msg[i] != (byte)0x19) && (in_msg[i] != (byte)0x3B) && !delimiter_set.contains(in_msg[i]); i++)
			field_length++;
		
		byte[] field_bytes = new byte[field_length];
		System.arraycopy(in_msg, offset, field_bytes, 0, field_bytes.length); 
		Field field = new Field(field_bytes);

		// The field is validated before it is stored, so an invalid value never reaches fields.
		if (!validator.isValid(field))
			throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
		
		fields.put(field_name, field);
		int start_offset = offset;
		// The returned offset points at the terminator, if any, not past it.
		offset += field_length; 
		
		
		field.setStartOffset(start_offset);
		field.setEndOffset(offset);
		
		field.setSensitive(this.field_sensitizer.isSensitive());
		
		return offset;
	}

	@Override
	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names)
	{
		valid_field_names.put(field_name, field_name);
	}

	@Override
	public int toMsg(Hashtable fields, byte[] out_buf, int offset) throws XStreamBase
	{
		// An absent field is optional and leaves the offset unchanged. Otherwise the length
		// bounds, the validator and the remaining buffer space are checked in that order before
		// any byte is written, so a failure leaves out_buf untouched.
		Field  field  = (Field)fields.get(field_name);

		// not specified
		if (field == null)
			return offset;
		
		// too much data
		if (field.data.length > max_length)
			throw new XStreamUnableToConstruct(toString("error", fields));
		
		// too little data
		if (field.data.length < min_length)
			throw new XStreamUnableToConstruct(toString("error", fields));

		if (!validator.isValid(field))
			throw new XStreamUnableToConstruct(toString("error", fields));
		
		if (out_buf.length - offset < field.data.length)
			throw new XStreamUnableToConstruct(toString("error", fields));
		
		// Only the field bytes are written; no terminator is appended after them.
		System.arraycopy(field.data, 0, out_buf, offset, field.data.length);
		int start_offset = offset;
		offset += field.data.length;
		
		
		field.setStartOffset(start_offset);
		field.setEndOffset(offset);
		
		field.setSensitive(this.field_sensitizer.isSensitive());
		
		return offset;
	}

	@Override
	public String toString(String pre_str, Hashtable fields)
	{
		Field  field  = (Field)fields.get(field_name);
		return pre_str + structureString() + " = " + describeData(field) + "\n";
	}
	
	@Override
	public boolean isBinary()
	{
		// A field counts as binary when its validator's description starts with "b"; without a
		// validator it never does.
		return validator != null && validator.describe().startsWith("b");
	}
	
	private String structureString()
	{
		// Builds the label used in describeStructure and toString: the min..max range resized to
		// 11 characters with spaces, then the validator description (or four spaces if there is
		// none), then max_length formatted to 3 characters, then the quoted field name.
		StringBuffer ret_str = new StringBuffer(22);
		ret_str.append("[");
		ret_str.append(Pack.resize(min_length + ".." + max_length, 11, ' ', true));
		if (validator != null)
			ret_str.append(validator.describe());
		else
			ret_str.append("    ");
		ret_str.append(Convert.toString(max_length, 3));
		ret_str.append(" M] : '");
		ret_str.append(field_name);
		ret_str.append("'");
		return ret_str.toString();
	}
}
