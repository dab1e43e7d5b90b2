package belvidor.realtime.sdk.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

/**
 * This writer translates XML document receiving <code>write()</code> call-backs
 * from the <code>Marshaller</code> class. The translation implements two
 * distinct filters:
 * <ol>
 * <li>Unless the prolog is excluded, it writes its own prolog and skips the
 * marshaller's prolog up to and including the first '&gt;' character.</li>
 * <li>Holds back control characters (below 0x20) at the end of each written
 * chunk; they are only written once further printable data follows, so that
 * trailing ones at the end of the XML document are dropped.</li>
 * </ol>
 * 
 */
class XmlStringWriter extends OutputStreamWriter {
	// /////////////////////////////////////////////////////////////////////////
	//
	// constants
	//
	// /////////////////////////////////////////////////////////////////////////
	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * The marshaller's prolog counts as read at the first occurrence of this character.
	 */
	private static final char XML_CLOSE_TAG = '>';

	// /////////////////////////////////////////////////////////////////////////
	//
	// member variables
	//
	// /////////////////////////////////////////////////////////////////////////

	/** Boolean indicating whether we already saw the XML header. */
	private boolean header_read = false;

	/**
	 * Boolean indicating whether we need to exclude the initial prolog (e.g.,
	 * '<?xml ...?>') from received XML document. Default is <em>not</em>
	 * to exclude it.
	 */
	private boolean exclude_header = false;

	/**
	 * Holds control characters that were at the end of the previously written
	 * data and have not been written yet.
	 */
	private char[] prev_non_printables = null;

	// /////////////////////////////////////////////////////////////////////////
	//
	// constructors
	//
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Public constructor.
	 * 
	 * @param out
	 * 
	 * @throws IOException
	 */
	public XmlStringWriter(final OutputStream out) throws IOException {
		// With no properties the prolog is never excluded, so the header is always written on
		// construction.
		this(out, null);
	}

	/**
	 * Public constructor.
	 * 
	 * @param out
	 * @param marshaller_properties
	 * 
	 * @throws IOException
	 */
	public XmlStringWriter(final OutputStream out,
			final Map<String, Object> marshaller_properties) throws IOException {
		super(out, "UTF-8");
		if (marshaller_properties != null) {
			Object property_value = marshaller_properties.get(XmlObjectFactory.MarshallerProperties.EXCLUDE_PROLOG);
			// Only an exact Boolean.TRUE excludes the prolog. A string "true" or null keeps it.
			exclude_header = Boolean.TRUE.equals(property_value);
		}
		if (!exclude_header) {
			// This goes through write(String), which ends in the overridden write(char[], int,
			// int) while header_read is still false.
			write(XML_HEADER);
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// methods
	//
	// /////////////////////////////////////////////////////////////////////////
	/**
	 * Writes characters to the underlying output stream buffer. The
	 * <code>start</code> and <code>len</code> arguments will be adjusted to
	 * skip the marshaller's XML prolog unless the prolog is excluded. In
	 * addition, trailing control characters are held back until further
	 * printable data is written.
	 * 
	 * @param data
	 *            array of characters
	 * @param start
	 *            offset within the specified <code>data</code> array
	 * @param len
	 *            number of characters to write
	 * 
	 * @throws IOException
	 */
	public void write(final char[] data, final int start, final int len)
			throws IOException {
		int i = start;
		int write_length = len;
		// This is the inclusive index of the last character in the requested range. With len 0, it
		// is start - 1.
		int last_index = start + len - 1;

		/*
		 * Exclude first header tag (e.g.,
		 * "<?xml version="1.0" encoding="UTF-8"?>")
		 */
		if (!exclude_header && !header_read) {
			// find first >
			for (; i < start + len; ++i) {
				// Characters up to and including the first '>' are dropped. If no '>' is found in
				// this chunk, the whole chunk is skipped and the search continues in the next one.
				if (data[i] == XML_CLOSE_TAG) {
					header_read = true;
					break;
				}
			}
			// skip past the >
			i++;
			// This is the number of characters left after the skipped prolog. For example, with
			// len 50 and '>' at index 37, i becomes 38 and 12 characters remain.
			write_length = start + len - i;
		}

		/*
		 * Last index can overflow array bounds, in which case it is set to
		 * the last element.
		 */
		if (last_index >= data.length) {
			// The index is clamped so that the scan below never reads past the end of the array.
			last_index = data.length - 1;
		}

		/*
		 * Hold back trailing control characters. Nb: write_length already
		 * takes a skipped header into account.
		 */
		int non_printable_count = 0;
		// Stopping at write_length 0 keeps the scan from eating into the skipped prolog. Tab, CR
		// and LF are below 0x20, so they are held back as well.
		while (last_index >= 0 && write_length > 0
				&& data[last_index] < (char) 0x20) {
			last_index--;
			non_printable_count++;
			write_length--;
		}

		/*
		 * Write characters
		 */
		if (write_length > 0) {
			/*
			 * Printable data follows, so the held back characters are written
			 * first.
			 */
			if (prev_non_printables != null && prev_non_printables.length > 0) {
				// Held-back characters are written before this chunk's printable data, which keeps
				// their original order.
				super.write(prev_non_printables, 0, prev_non_printables.length);
				prev_non_printables = null;
			}
			// Output starts at i, which is past any skipped prolog, and ends before the held-back
			// trailing characters.
			super.write(data, i, write_length);
		}

		/*
		 * Save held back control characters
		 */
		if (non_printable_count > 0) {
			// Held-back characters from earlier chunks that were entirely control characters are
			// kept and extended, so a run of whitespace split across writes is preserved in order.
			if (prev_non_printables != null && prev_non_printables.length > 0) {
				char[] new_prev_non_printables = new char[prev_non_printables.length
						+ non_printable_count];
				System
						.arraycopy(prev_non_printables, 0,
								new_prev_non_printables, 0,
								prev_non_printables.length);
				// The held-back characters start just after the last printable index found by the
				// scan.
				System.arraycopy(data, last_index + 1,
						new_prev_non_printables, prev_non_printables.length,
						non_printable_count);
				prev_non_printables = new_prev_non_printables;
			} else {
				prev_non_printables = new char[non_printable_count];
				System.arraycopy(data, last_index + 1, prev_non_printables, 0,
						non_printable_count);
			}
		}
	}
	
}
