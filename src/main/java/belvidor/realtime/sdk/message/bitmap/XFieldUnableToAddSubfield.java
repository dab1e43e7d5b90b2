package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.FieldUnableToAddSubfield;
import belvidor.realtime.sdk.util.XBelvidor;

/**
* An exception that should be thrown when a bitmap field does not want to
* accept another subfield.
*/
public class XFieldUnableToAddSubfield extends XBelvidor
{
	//---------------------------------------------------------------------------
	/**
	* Constructs an exception with the given parameters.
	*/
	XFieldUnableToAddSubfield(Object field, Object subfield, int max_nr_subfields)
	{
		// the parameter strings
		String field_type	 = field.getClass().getName();
		// Both objects must not be null; only their class names are recorded.
		String subfield_type = subfield.getClass().getName();
		// The subfield limit is recorded as text, the third event parameter.
		String maximum		 = String.valueOf(max_nr_subfields);

		// get the Event Record
		AEventRecord event_record = new FieldUnableToAddSubfield
		(
			new String[]
			{
				field_type,
				subfield_type,
				maximum
			}
		);
		super.setEventRecord(event_record);
	}

}
