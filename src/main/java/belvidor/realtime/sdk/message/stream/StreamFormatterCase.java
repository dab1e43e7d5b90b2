package belvidor.realtime.sdk.message.stream;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.util.convert.Transform;

public class StreamFormatterCase extends AStreamFormatter {

	private String case_field;
	private Hashtable select_cases;
	private IStreamFormatter default_case;

	/**
	 * Constructs a CASE formatter.
	 */
	public StreamFormatterCase (String case_field, Hashtable select_cases, IStreamFormatter default_case) {
		this.case_field = case_field;
		this.select_cases = select_cases;
		this.default_case = default_case;
	}

	/**
	 * Returns a string describing the structure.
	 */
	public String describeStructure (String pre_str) {
		// The map is keyed by formatter, so case values that share one formatter are listed
		// together before a single structure dump.
		Hashtable streams = new Hashtable ();
	
		Enumeration enumeration = select_cases.keys ();
		String key;
		while (enumeration.hasMoreElements ()) {
			key = (String) enumeration.nextElement ();

			// print all case_field values which map to the same stream once
			IStreamFormatter stream = (IStreamFormatter) select_cases.get (key);
			String keys = (String) streams.get (stream);
			if (keys == null) { 
				keys = pre_str + "  '"+ key+"':\n";
			}
			else {
				// Later keys are prepended, so the output order follows neither the key order nor
				// Hashtable order.
				keys = pre_str + "  '"+key+"',\n " + keys;
			}
			streams.put (stream, keys);
		}

		String ret = pre_str + "CASE: (field '"+describeCaseField ()+"')\n";
		enumeration = streams.keys ();
		while (enumeration.hasMoreElements ()) {
			IStreamFormatter stream = (IStreamFormatter) enumeration.nextElement ();
			String keys = (String) streams.get (stream);
			ret += keys;
			ret += stream.describeStructure (pre_str + "    ");
		}

		if (default_case != null) {
			ret += pre_str + "  default:\n";
			ret += default_case.describeStructure (pre_str+"    ");
		}
		
		ret += pre_str + "END\n";
		return ret;
	}

	/**
	 * Parses the message pointed to by offset.
	 */
	public int fromMsg(byte in_msg[], int offset_i, Hashtable fields) throws XStreamBase {
		// A missing case field or null data gives the value "". The "" key can therefore be used
		// as an explicit case for an absent field.
		Field field = getCaseField (fields);
		String value = "";
		if ((field != null) && (field.data != null)) {
			value = Transform.getString (field.data);
		}

		IStreamFormatter stream = (IStreamFormatter) select_cases.get (value);

		// If nothing matches and there is no default, nothing is parsed and the offset is returned
		// unchanged.
		if (stream == null) {
			if (default_case != null) {
				offset_i = StreamMessage.fromMsg ("CASE: field '"+describeCaseField ()+"' = '"+value+"'", default_case, in_msg, offset_i, fields);
			}
		}
		else {
			offset_i = StreamMessage.fromMsg ("CASE: field '"+describeCaseField ()+"' = '"+value+"'", stream, in_msg, offset_i, fields);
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
		Enumeration enumeration = select_cases.elements ();

		while (enumeration.hasMoreElements ()) {
			IStreamFormatter temp = (IStreamFormatter) enumeration.nextElement ();
			temp.getValidNames (valid_field_names, valid_repeat_names);
		}	

		if (default_case != null) default_case.getValidNames (valid_field_names, valid_repeat_names);		
	}

	/**
	 * Gets the case field name.
     * @return Name of case field.
	 */
	protected String getCaseFieldName () {
		return case_field;
	}

	/**
	 * Gets the case field.
	 */
	protected Field getCaseField (Hashtable fields) throws XStreamBase {
		return (Field) fields.get (case_field);
	}

	/**
	 * Allows subclasses to change the case field name.
	 */
	protected void setCaseFieldName (String case_field_name) {
		case_field = case_field_name;
	}

	/**
	 * Describes the case field
	 */
	protected String describeCaseField () {
		return case_field;
	}

	/**
	 * Formats the message.
	 */
	public int toMsg(Hashtable fields, byte out_msg_buf[], int offset_i) throws XStreamBase {
		Field field = getCaseField (fields);
		String value = "";
		if ((field != null) && (field.data != null)) {
			value = Transform.getString (field.data);
		}

		IStreamFormatter stream = (IStreamFormatter) select_cases.get (value);

		// As in fromMsg, an unmatched value with no default writes nothing and leaves the offset
		// unchanged.
		if (stream == null) {
			if (default_case != null) {
				offset_i = StreamMessage.toMsg ("CASE: field '"+describeCaseField ()+"' = '"+value+"'", default_case, fields, out_msg_buf, offset_i);
			}
		}
		else {
			offset_i = StreamMessage.toMsg ("CASE: field '"+describeCaseField ()+"' = '"+value+"'", stream, fields, out_msg_buf, offset_i);
		}

		return offset_i;
	}


	/**
	 * Dumps the structure in a textual format.
     * @return StreamFormatterCase in textual form.
	 */
	public String toString (String pre_str, Hashtable fields) {
		IStreamFormatter stream;
		Field field;
		// toString must not throw, so a failed case-field lookup is treated as absent and routes
		// to the default case.
		try {
			field = getCaseField (fields);
		}
		catch (XStreamBase xx) {
			field = null;
		}

		String value = "";
		if ((field != null) && (field.data != null)) {
			value = Transform.getString (field.data);
		}

		stream = (IStreamFormatter) select_cases.get (value);

		String ret = "";
		if (stream == null) {
			if (default_case != null) {
				ret += default_case.toString (pre_str, fields);
			}
		}
		else {
			ret += stream.toString (pre_str, fields);
		}

		return ret;
	}

}
