package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.ILengthFormatter;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Int;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamLogicFailure;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;

/**
 * Variable field whose length is read from a position relative to the field start, via
 * length_offset, instead of from a prefix just before the data.
 */
public class RG7000StreamFormatterFieldSeparateLengthVar extends StreamFormatterFieldVar
{
	
	// -------- Fields

	private IValidator validator;
	private String field_name;
	private ILengthFormatter length_formatter;
	private int length_offset;
	private int max_len;
	private boolean mandatory;


	// ----- Methods
	
	public RG7000StreamFormatterFieldSeparateLengthVar(
														String field_name, 
														ILengthFormatter length_formatter,
														IValidator validator, 
														int length_offset, 
														int max_len, 
														boolean mandatory, 
														char fs_char)
	{
		super(field_name, validator, max_len, mandatory, fs_char);
		this.field_name = field_name;
		this.length_formatter = length_formatter;
		this.validator = validator;
		this.length_offset = length_offset;
		this.max_len = max_len;
		this.mandatory = mandatory;		
	}

	
	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase
	{
		int in_msg_len = in_msg.length;
		int start_offset = offset;
		int pos = offset;
		int field_len = 0;

		// we have a length formatter...determine the length of this field
		if ( this.length_formatter != null )
		{
			try
			{
				Int len = new Int();

				// the length is read from a separate position relative to the start of the field
				int length_start_offset = pos + this.length_offset;
				// length_offset may be negative, but the computed position must still fall inside
				// the message.
				if ( length_start_offset < 0 || length_start_offset >= in_msg_len )
					throw new XStreamLogicFailure(this, "Invalid length offset specified at position (" + length_start_offset + ") for '" + this.field_name + "'");
				this.length_formatter.fromMsg(in_msg, length_start_offset, len);
				field_len = len.data;

				// the data must fit within max_len and within the bytes remaining in the message
				if ( field_len > this.max_len || field_len > in_msg_len - offset )
					throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));

				// pos now sits just past the data.
				pos += field_len;
			}
			catch (XFormatFailure e)
			{
				XStreamBase x = new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
				x.initCause(e);
				throw x;
			}
		}
		else
		{
			// we dont have a length so we assume the remainder of the message...
			// put this field to the end of the packet...
			pos = in_msg_len;

			// and figure out how big it should be.
			field_len = in_msg_len - offset;

			// The rest-of-message length is also bounded by max_len.
			if ( field_len > this.max_len )
				throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
		} 

		Field field = new Field();

		if ( field_len == 0 )
		{
			// a zero length field is only allowed if the field is optional
			if ( this.mandatory )
				throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
		}
		else
		{
			// allocate the data and read it.
			field.data = new byte[field_len];
			// Copies from the field start; the length bytes at length_start_offset are not
			// skipped.
			System.arraycopy(in_msg, offset, field.data, 0, field_len);
		}

		// done...was able to construct this field so add it to the hashtable of fields.
		if ( fields.put(this.field_name, field) != null )
			throw new XStreamLogicFailure(this, "Duplicate field found: '" + this.field_name + "'");

		// validate
		if (shouldValidateContent(fields))
		{
			if ( field.data != null )
				if ( this.validator != null && !this.validator.isValid(field) )
					throw new XStreamUnableToExtract(in_msg, offset, toString("", fields)); 
		}

		// save the offset of this field
		field.setStartOffset(start_offset);

		// advance one position past the field data
		pos++;							
		// The increment steps over the one separator byte assumed to follow the data, so the end
		// offset is one past the data.
		field.setEndOffset(pos);	

		field.setSensitive(this.field_sensitizer.isSensitive());
		
		return pos;
	}

}
