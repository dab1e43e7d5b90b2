package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeDataContext;
import belvidor.realtime.sdk.eventrecorder.events.StructDataFormatError;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
* An exception that should be thrown when the data of a hashtable message is
* found to be inconsistent.
*/
public class XHashtableMessageDataInconsistent extends XSoftwareFailure
{
	//---------------------------------------------------------------------------
	/**
	* Constructs an exception with the given parameters.
	*/
	public XHashtableMessageDataInconsistent
	(
		String raw_string_p, 							// the raw data
		String problem_description_p		 		// description of the inconsistency being reported
	)
	{
		// the problem 
		String problem = "\n" + problem_description_p + "\n";

		// event
		AEventRecord event_record = new StructDataFormatError
		(
			new AContext[] { new NodeDataContext(raw_string_p) },
			new String[] { problem }
		);

		// Newlines around the description set it apart on its own lines in the event detail; the
		// raw data goes in the node data context.
		super.setEventRecord(event_record);
	}
}
