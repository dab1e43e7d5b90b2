package belvidor.realtime.sdk.message.stream;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.StreamUnableToExtract;

/**
 * 
 * This class is used to inform the developer that the particular data was unable
 * to be extracted.
 * 
 * 
 */
public class XStreamUnableToExtract extends XStreamBase
{
	public XStreamUnableToExtract(byte[] in_msg, int offset, String field_struct)
	{
		// The failing offset is stored as text in slot 2, and the full input bytes are attached to
		// the event record.
		AEventRecord event_record = new StreamUnableToExtract(new String[] { null, field_struct,
		    String.valueOf(offset) }, in_msg);
		super.setEventRecord(event_record);
	}
}
