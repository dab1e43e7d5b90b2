package belvidor.realtime.sdk.env.customclasses;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CustomClassesRetrievalError;

/**
 * Thrown when there is an error retrieving a CustomClass from the sql
 * database
 */
public class XCustomClassRetrievalError
	extends XCustomClassException
{
	/**
	 * The reason goes only into the event record and is not kept as a field of the exception.
	 */
	public XCustomClassRetrievalError(String associated_name, String reason)
	{
		super(null, associated_name);
		
		AEventRecord event = new CustomClassesRetrievalError(new String[] {associated_name, reason});
		super.setEventRecord(event);
	}
}
