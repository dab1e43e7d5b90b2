package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Structure element for use in 'case' structure which selects structures based on a 
 * subfield of another composite field.
 */
public class StreamFormatterCaseCompositeField extends StreamFormatterCase {
	private IStreamFormatter composite_field_formatter;
	/** Name of the subfield of the composite field holding the case value. */
	private String case_subfield;


	/**
	 * Creates a new CASE object which structures based on a subfield of a composite field.
     * @param field_name case field.
     * @param composite_field_formatter formatter used to parse the composite field.
     * @param case_subfield subfield of the composite field holding the case value.
     * @param streams formatters keyed by case value.
     * @param default_stream formatter used when no case value matches.
	 */
	public StreamFormatterCaseCompositeField (String field_name, IStreamFormatter composite_field_formatter, String case_subfield, Hashtable streams, IStreamFormatter default_stream) {
		super (field_name, streams, default_stream);
		this.composite_field_formatter = composite_field_formatter;
		this.case_subfield = case_subfield;
	}


	/**
	 * Gets the case field based on the case subfield of the given field in 'fields'.
	 */
	protected Field getCaseField (Hashtable fields) throws XStreamBase {
		Field sub_field = null;
		
		// The outer case_field names the composite field. The case value comes from case_subfield
		// after the composite field is parsed.
		Field composite_field = (Field) fields.get (getCaseFieldName ());
		if (composite_field == null)
			return sub_field;

		// The buffer size comes from the field's start and end offsets, not from data.length.
		int composite_field_len = composite_field.getEndOffset () - composite_field.getStartOffset ();	
		StreamMessage sm = new StreamMessage (composite_field_len, composite_field_formatter);			// subfield format included inside compositefield format
		// If the composite field has no data, nothing is parsed, the subfield is unset, and null
		// is returned.
		if (composite_field.data != null) {
			sm.fromMsg (composite_field.data);
		}
		// If the subfield is absent, null is returned. Callers then treat the case value as "".
		if (sm.isFieldSet (case_subfield)) {
			sub_field = new Field (Transform.getData (sm.getField (case_subfield)));
		} 

		return sub_field;
	}

	/**
	 * Describes the case field
     * @return case field.
	 */
	public String describeCaseField () {
		return getCaseFieldName ()+"."+case_subfield;
	}
}
