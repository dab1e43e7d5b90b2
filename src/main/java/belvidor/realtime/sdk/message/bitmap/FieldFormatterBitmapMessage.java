package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IFieldFormatter;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * IFieldFormatter implementation used to pack a inner bitmap message into a specified
 * field of the outter bitmap message.
 */
public class FieldFormatterBitmapMessage implements IFieldFormatter {

	//------------------------------------------
	// Local member variables
	//------------------------------------------
	private BitmapMessage internal_msg;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// PUBLIC  --  IFieldFormatter Interface
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a new instance of the class.
	 * 
	 * @param message The inner message that is cloned to unpack field data.
	 */
	public FieldFormatterBitmapMessage(BitmapMessage message) {
		// The template is not loaded with data itself; each unpack works on a clone of it.
		internal_msg = message;
	}

	/**
	 * @see belvidor.realtime.sdk.message.IFieldFormatter#describePacking()
	 */
	public String describePacking() {
		return "BitmapMessage";
	}

	/**
	 * Returns a new message, cloned the inner message for each call.
	 * @param data The packed inner message.
	 * @return A clone of the inner message loaded with the data.
	 */
	public BitmapMessage getBitmapMessageInstance(byte[] data) {
		BitmapMessage clone = null;
		try {
			// Any failure, including a parse error in the data, is rethrown as XSoftwareFailure
			// carrying only the message text.
			clone = (BitmapMessage)internal_msg.clone();
			clone.fromMsg(data);
		} catch (Exception e) {
			throw new XSoftwareFailure("Unable to clone message instance: " + e.getMessage());
		}
		return clone;
	}
	
	/**
	 * @see belvidor.realtime.sdk.message.IFieldFormatter#toMsg(belvidor.realtime.sdk.message.Field, byte[], int)
	 */
	final public int toMsg(Field field, byte[] out_msg_buf, int offset) {
		// The data is copied without a length prefix; the length formatter writes that.
		System.arraycopy(field.data, 0, out_msg_buf, offset, field.data.length);
		return offset + field.data.length;
	}

	/**
	 * @see belvidor.realtime.sdk.message.IFieldFormatter#fromMsg(byte[], int, int, belvidor.realtime.sdk.message.Field)
	 */
	final public int fromMsg(byte[] in_msg, int offset, int len, Field field) {
		//------------------------------------------
		// Note that the length must have already been checked!
		//------------------------------------------
		field.data = new byte[len];
		// len is not checked here; if it runs past the buffer, arraycopy throws.
		System.arraycopy(in_msg, offset, field.data, 0, len);
		return offset + len;
	}

	/**
	 * Describes the subfields of the inner message packed in the data.
	 */
	public String toString(String pre_str, byte[] data, int field_nr) {
		//------------------------------------------
		// Describe the package
		//------------------------------------------
		StringBuilder out = new StringBuilder(1000);
		BitmapMessage inner_msg = getBitmapMessageInstance(data);
		// Subfields are numbered from 1 and slot 0 is skipped. Subfield 2 of field 127 is labelled
		// "127.002".
		for (int subfield_nr = 1; subfield_nr < inner_msg.fields.length; subfield_nr++) {
			if (inner_msg.fields[subfield_nr] != null) {
				out.append("   [");
				out.append(inner_msg.formatters[subfield_nr].describeType());		
				out.append(" ");
				out.append(Pack.resize(Long.toString((long)inner_msg.fields[subfield_nr].data.length), 3, '0', false));
				out.append("] ");
				out.append(pre_str);
				out.append(Pack.resize(Long.toString((long)field_nr), 3, '0', false));
				out.append(".");
				out.append(Pack.resize(Long.toString((long)subfield_nr), 3, '0', false));
				out.append(inner_msg.formatters[subfield_nr].describeData(inner_msg.fields[subfield_nr]));
				out.append("\n");
			}
		}
		return new String(out);
	}
	
	/**
	 * The packed length equals the unpacked length, since the data is copied as is.
	 */
	public int getFieldLength(int unpacked_field_length) {
		return unpacked_field_length;
	}
}
