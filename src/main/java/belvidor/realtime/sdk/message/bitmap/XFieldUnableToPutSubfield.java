package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.FieldUnableToPutSubfield;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XBelvidor;

/**
* An exception that should be thrown when a field is unable to put another subfield
* to itself.
*/
public class XFieldUnableToPutSubfield extends XBelvidor
{
	//---------------------------------------------------------------------------
	/**
	* Constructs an exception with the given parameters.
	*/
	public XFieldUnableToPutSubfield(Object field, String subfield_name, String subfield_data)
	{ 
		// get the Event Record
		AEventRecord event_record = new FieldUnableToPutSubfield
		(
			new String[]
			{
				field.getClass().getName(),
				subfield_name
			},
			Convert.toData(subfield_data)
		);
		// The subfield data is converted to bytes and recorded as the event data; the field class
		// name and subfield name are the parameters.
		super.setEventRecord(event_record);
	}

}
