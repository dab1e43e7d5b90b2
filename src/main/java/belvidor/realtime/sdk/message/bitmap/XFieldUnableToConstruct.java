package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.FieldUnableToConstruct;
import belvidor.realtime.sdk.util.XBelvidor;

/**
* The exception that should be thrown when a field is unable to construct itself using 
* some offset in the data passed to the option specific object.
*/
public class XFieldUnableToConstruct extends XBelvidor
{
	//---------------------------------------------------------------------------
	/**
	* Constructs an exception with the given parameters.
	*/
	public XFieldUnableToConstruct(String field, byte[] data)
	{ initEventRecord(field, data); }

	//---------------------------------------------------------------------------
	/**
	* Constructs an exception with the given parameters.
	*/
	XFieldUnableToConstruct(String field, byte[] data, int offset, int len)
	{ 
		// Only the len bytes from offset are kept as event data, not the whole buffer.
		byte[] buf = new byte[len];
		// offset and len must lie within data, or this throws before any event record is set.
		System.arraycopy(data, offset, buf, 0, len);
		initEventRecord(field, buf);
	}

	//===========================================================================
	// private

	//---------------------------------------------------------------------------
	/**
	* Initialises the event record passed in.
	*/
	private void initEventRecord(String field, byte[] data)
	{
		// get the Event Record
		AEventRecord event_record = new FieldUnableToConstruct
		(
			new String[]
			{
				field
			},
			data
		);
		// The field name is the only parameter; the bytes go in as event data.
		super.setEventRecord(event_record);
	}
}
