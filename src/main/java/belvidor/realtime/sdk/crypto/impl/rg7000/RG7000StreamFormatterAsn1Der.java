/*
 * Carries one binary field holding a single DER-encoded ASN.1 element, and uses the IAIK ASN1
 * class to find where that element ends. fromMsg parses one element at the offset, stores its
 * re-encoded bytes under the field name and advances by the length of that encoding. toMsg checks
 * the stored bytes against max_len, re-encodes them and copies them out. Both directions record
 * start and end offsets and the sensitivity flag on the Field, and a read that finds the name
 * already present raises a logic failure.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import iaik.asn1.ASN1;
import iaik.asn1.CodingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.stream.AStreamFormatter;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamLogicFailure;
import belvidor.realtime.sdk.message.stream.XStreamUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.Convert;

public class RG7000StreamFormatterAsn1Der extends AStreamFormatter
{

	// ---- Fields

	private static final String STRUCTURE_PRE = "[ASN.1 DER  b   ";
	private static final String STRUCTURE_POST = " M]";

	private String field_name;
	/**
	 * The upper bound on stored data length; it is checked when writing and shown in the structure
	 * text.
	 */
	private int max_len = 0;


	// ---- Methods

	// ---- constructors
	public RG7000StreamFormatterAsn1Der(String field_name, int max_len)
	{
		this.field_name = field_name;
		this.max_len = max_len;
	}


	public String describeStructure(String pre_str)
	{
		return pre_str + STRUCTURE_PRE + Convert.toString(max_len, 3) + STRUCTURE_POST + " : '" + field_name + "'";
	}


	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase
	{
		int start_offset = offset;
		int remainder_len = in_msg.length - offset;

		// determine ASN.1 length
		ByteArrayInputStream bais = new ByteArrayInputStream(in_msg, offset, remainder_len);
		ASN1 asn1;		
		try
		{
			// Parsing from the stream is what determines the element's length; an IOException or
			// CodingException on truncated or malformed input becomes an extract failure.
			asn1 = new ASN1(bais);
		}
		catch (IOException i)
		{
			throw new XStreamUnableToExtract(in_msg, offset, toString("", fields));
		}
		catch (CodingException c)
		{
			throw new XStreamUnableToExtract(in_msg, offset, toString("", fields));
		}

		// The field holds the toByteArray encoding, and the offset advances by that length;
		// fromMsg does not check it against max_len.
		byte[] asn1_data = asn1.toByteArray();
		Field field = new Field(asn1_data.length);

		// verify that the bytes are available
		if ( offset+asn1_data.length > in_msg.length )
			throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));

		// read in bytes
		offset += asn1_data.length;
		field.data = asn1_data;

		// done...create the field in the message.
		if ( fields.put(field_name, field) != null )
			throw new XStreamLogicFailure(this, "Duplicate field found: '" + field_name + "'");

		// save the offset of this field
		field.setStartOffset(start_offset);
		// The end offset is one past the element's last byte and matches the returned offset.
		field.setEndOffset(offset);

		// and the sensitizer
		field.setSensitive(field_sensitizer.isSensitive());
		return offset;
	}


	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names)
	{
		// Registers the formatter itself as the value for its name.
		valid_field_names.put(field_name, this);
	}


	public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase
	{
		int start_offset = offset;

		Field field = (Field)fields.get(field_name);

		if ( field == null || field.data == null )
			throw new XStreamLogicFailure(this, "ASN.1 DER field not set: '" + field_name + "'");

		// The limit applies to the stored bytes before re-encoding; for example, max_len 256
		// rejects a 300-byte value.
		if ( field.data.length > max_len )
			throw new XStreamUnableToConstruct(toString("", fields));

		try
		{
			// Parsing the stored bytes rejects a value that is not a DER element and turns the
			// CodingException into a construct failure.
			ASN1 asn1 = new ASN1(field.data);
			byte[] asn1_data = asn1.toByteArray();
			System.arraycopy(asn1_data, 0, out_msg_buf, offset, asn1_data.length);
			// The offset moves by the re-encoded length, not by field.data.length.
			offset += asn1_data.length;
		}
		catch (CodingException c)
		{
			throw new XStreamUnableToConstruct(toString("", fields));
		}


		// save the offset of this field
		field.setStartOffset(start_offset);
		field.setEndOffset(offset);

		// and the sensitizer
		field.setSensitive(field_sensitizer.isSensitive());
		// Only the write path also hands the storage sensitizer to the field.
		field.setFieldStorageSensitizer(field_storage_sensitizer);

		return offset;

	}


	public String toString(String pre_str, Hashtable fields)
	{
		String descr = describeStructure("");
		Field field = (Field)fields.get(field_name);
		return pre_str + descr + " = " + describeData(field) + "\n";
	}

	public boolean isBinary()
	{
		// Returns true because the field holds raw DER bytes rather than text.
		return true;
	}

}
