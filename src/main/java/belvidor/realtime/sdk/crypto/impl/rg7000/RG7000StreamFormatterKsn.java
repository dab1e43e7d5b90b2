package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.IFieldFormatter;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamLogicFailure;
import belvidor.realtime.sdk.message.stream.XStreamUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Key serial number field whose fixed length is not configured but computed from the KSN
 * descriptor field.
 */
public class RG7000StreamFormatterKsn implements IStreamFormatter
{

	// Fields
	private String field_name;
	private IFieldFormatter field_formatter = FieldFormatter.getNone();
	private IValidator validator = null;
	private int field_len = 0;


	// Methods
	// constructors
	public RG7000StreamFormatterKsn(String field_name, IValidator validator)
	{
		this.field_name = field_name;
		this.validator = validator;
	}

	public String describeStructure(String pre_str)
	{
		return pre_str + structString() + "\n";
	}

	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase
	{
		// The KSN descriptor must already have been parsed, so it has to precede this field in the
		// message layout.
		field_len = getKsnLength(fields);

		Field field = new Field(field_len);

		// verify that the bytes are available
		if ( offset + field_formatter.getFieldLength(field_len) > in_msg.length )
			throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));

		try
		{
			// Without packing, the field takes exactly field_len bytes.
			offset = field_formatter.fromMsg(in_msg, offset, field_len, field);
		}
		catch ( XFormatFailure x)
		{
			throw new XStreamUnableToExtract(in_msg, offset, structString());
		}

		// done...create the field in the message.
		if ( fields.put(field_name, field) != null )
			throw new XStreamLogicFailure(this, "Duplicate field found: '" + field_name + "'");

		// validate
		if ( field.data != null )
			if ( validator != null && !validator.isValid(field) )
				throw new XStreamUnableToExtract(in_msg, offset, toString("", fields));

		return offset;

	}

	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names)
	{
		valid_field_names.put(field_name, this);
	}

	public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase
	{

		// The length is recomputed on every build because it changes with the descriptor in each
		// message.
		field_len = getKsnLength(fields);

		Field field = (Field)fields.get(field_name);

		// must be there...
		if ( field == null || field.data == null )
			throw new XStreamLogicFailure(this, "Fixed field not set: '" + field_name + "'");

		// and valid
		if ( validator != null && !validator.isValid(field) )
			throw new XStreamUnableToConstruct(toString("", fields));

		// do some sanity checking for fixed length fields
		if ( field_formatter.getFieldLength(field.data.length) != field_formatter.getFieldLength(field_len) )
			throw new XStreamLogicFailure(this, "Fixed field '" + field_name + "' has an invalid data length.  " +
					"The specified length of this field is " + field_len + ", " +
			"but the actual length of the data is " + field.data.length);

		try
		{
			offset = field_formatter.toMsg(field, out_msg_buf, offset);
		}
		catch ( XFormatFailure x)
		{
			throw new XStreamUnableToConstruct(toString("", fields));
		}

		return offset;

	}

	public String toString(String pre_str, Hashtable fields)
	{
		String descr = structString();

		Field field = (Field)fields.get(field_name);

		String temp;
		temp = pre_str + descr + " = ";
		if ( field == null || field.data == null )
			temp += "<not set>";
		else
		{
			// Validators whose description starts with "b" mark binary data, shown in hex so it
			// stays readable.
			if (validator != null && validator.describe().startsWith("b")) // this is a binary field so print the hex-representation
			{
				temp += "*[" + Transform.fromBinToHex(Transform.getString(field.data)) + "]";
			}
			else
			{
				temp += "'" + Transform.getString(field.data) + "'";
			}
		}

		return temp + "\n";
	}


	// -------------------------- Private methods

	/**
	 * The method calculates the ksn length based 
	 * on the KSN descriptor
	 * @param fields
	 * @return KSN length
	 * @throws XStreamLogicFailure
	 */
	private int getKsnLength(Hashtable fields) throws XStreamLogicFailure
	{
		// A missing descriptor is a layout error rather than bad input, hence a logic failure.
		Field ksn_descriptor_fld = (Field)fields.get(FieldName.KSN_DESCRIPTOR.getValue());
		if ( ksn_descriptor_fld == null )
			throw new XStreamLogicFailure(this, FieldName.KSN_DESCRIPTOR.getValue() + " not set.");

		// the first three hex digits of the KSN descriptor give the identifier lengths
		String ksn_descriptor = Transform.getString(ksn_descriptor_fld.data);

		// Each of the first three descriptor characters is one hex digit; a descriptor shorter
		// than 3 characters or with non-hex digits throws an unchecked exception.
		int identifiers_length = 0, ksn_length = 0;
		// base derivation key, sub-key and device identifier length
		for (int i = 0; i < 3; i++)
			identifiers_length += Integer.parseInt(String.valueOf(ksn_descriptor.charAt(i)), 16);

		// 5 numeric digit Transaction counter (part of KSN)
		ksn_length = identifiers_length + 5; 
		// KSN descriptor check

		if(ksn_length < 12 || ksn_length > 20) // valid KSN lengths are 12 to 20 digits
		{
			// error in KSN descriptor
			throw new XStreamLogicFailure(this, "The key serial number descriptor (" + ksn_descriptor + ") "
					+ "describes a key serial number of length " + ksn_length + " (" + identifiers_length + " base derivation key, sub-key and "
					+ "device identifier characters + 5 transaction counter digits)." 
					+ " Valid key serial number lengths are between 12 to 20 hex "
					+ "characters.");
		}	

		return ksn_length;
	}

	private String structString()
	{
		// field_len is whatever the last fromMsg or toMsg computed, 0 before either runs.
		String ret_str = "[";

		// describe the packing
		if ( field_formatter != null )
			ret_str += Pack.resize(field_formatter.describePacking(), 11, ' ', true);
		else
			ret_str += "Fixed      ";

		// describe the validation
		if ( validator != null )
			ret_str += validator.describe();
		else
			ret_str += "    ";

		// describe the length
		ret_str += Pack.resize("" + field_len, 3, '0', true) + " ";

		// describe the mandatory state
		ret_str += "M";
		ret_str += "] : '" + field_name + "'";
		return ret_str;
	}
}
