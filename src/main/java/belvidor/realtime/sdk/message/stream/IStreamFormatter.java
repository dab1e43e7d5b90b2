package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

/**
 * StreamMessage structure classes for different message formats.
 */
public interface IStreamFormatter {
	/**
	 * Describes this container, calling children's describe's
	 */
	public String describeStructure(String indent_str);

	/**
	 * Interprets the given buffer from the given offset, putting the
	 * parsed data into fields.  Throws an exception if the buffer does
	 * not parse at the given offset.
	 * @exception <code>XStreamBase</code> if error occured during the decoding
	 */
	public int fromMsg(byte buf[], int offset, Hashtable fields) throws XStreamBase;

	/**
	 * Puts a list of fields with the names as keys as well as all the repeats field iterations.
	 * The value of the fields is irrelevant.
	 * @param valid_field_names A list of field names to put keys in.
	 * @param valid_repeat_names A list of repeat field names to put keys in.
	 */
	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names);

	/**
	 * Writes the given fields into the buffer from the given offset.
	 * @exception <code>XStreamBase</code> if error occured during encoding
	 */
	public int toMsg(Hashtable fields,	byte out_msg_buf[], int offset)	throws XStreamBase;

	/**
	 * Returns a string representation of the given fields.
     * @param indent_str to indent the returned string.
     * @param fields to textually represent.
	 */
	public String toString(String indent_str, Hashtable fields);

}
