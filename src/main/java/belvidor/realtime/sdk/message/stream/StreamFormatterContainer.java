package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Formats a sequence of stream formatters in the order they were added.
 */
public class StreamFormatterContainer implements IStreamFormatter {

	/**
	 * This count is kept in step with elements by add() and bounds every loop below.
	 */
	private int len = 0;

	private Vector elements = new Vector ();

	/**
	 * Adds the given formatter to the container; null is ignored.
	 */
	public void add (IStreamFormatter element) {
		// Null elements are skipped, so the loops never meet a null formatter.
		if (element != null) {
			len++;
			elements.addElement (element);
		}
	}

	/**
	 * Returns a string describing the structure.
     * @param pre_str the description text that goes before the description of the current stream.
     * @return string describing structure.
	 */
	public String describeStructure (String pre_str) {
		String temp = "";

		for (int i = 0; i < len; i++) {
			IStreamFormatter elem = (IStreamFormatter) elements.elementAt (i); 
			temp += elem.describeStructure (pre_str);
		}

		return temp;
	}


	/**
	 * Gets the structure from the buffer at the given offset, putting any retrieved data
	 * into fields.
     * @param target the message to parse.
     * @param offset_i where to parse message from.
     * @param fields to fillin with the parsed data.
     * @return offset of next data from the buffer.
	 */
	public int fromMsg (byte target[], int offset_i, Hashtable fields) throws XStreamBase {
		for (int i = 0; i < len; i++) {
			IStreamFormatter elem = (IStreamFormatter) elements.elementAt (i); 
			// The offset returned by each element is threaded into the next. Elements therefore
			// parse back to back in insertion order, and reordering add() calls changes the wire
			// layout.
			offset_i = elem.fromMsg (target, offset_i, fields);
		}

		return offset_i;
	}

	/**
	 * Puts a list of fields with the names as keys as well as all the repeats field iterations.
	 * The value of the fields is irrelevant.
	 * @param valid_field_names A list of field names to put keys in.
	 * @param valid_repeat_names A list of repeat field names to put keys in.
	 */
	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names) {
		for (int i = 0; i < len; i++) {
			IStreamFormatter elem = (IStreamFormatter) elements.elementAt (i); 
			elem.getValidNames (valid_field_names, valid_repeat_names);
		}
	}

	/**
	 * Sets the field from fields into the buffer at the given offset.
     * @param fields to get data to pack.
     * @param out_msg_buf to put packed message into.
     * @param offset_i to start placing data in out_msg_buf.
     * @return offset of next data.
	 */
	public int toMsg (Hashtable fields, byte out_msg_buf[], int offset_i) throws XStreamBase {
		for (int i = 0; i < len; i++) {
			IStreamFormatter elem = (IStreamFormatter) elements.elementAt (i); 
			// Elements are written sequentially in insertion order, each starting where the
			// previous one ended.
			offset_i = elem.toMsg (fields, out_msg_buf, offset_i);
		}

		return offset_i;
	}

	/**
	 * Dumps the structure in a textual format.
     * @param pre_str text to put before any parsed data.
     * @param fields to obtain data to put in string.
     * @return String format description of StreamFormatterContainer.
	 */
	public String toString (String pre_str, Hashtable fields) {
		String temp = "";

		for (int i = 0; i < len; i++) {
			IStreamFormatter elem = (IStreamFormatter) elements.elementAt (i); 
			temp += elem.toString (pre_str, fields);
		}

		return temp;
	}

}
