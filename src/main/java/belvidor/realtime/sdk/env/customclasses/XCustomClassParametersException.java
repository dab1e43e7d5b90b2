package belvidor.realtime.sdk.env.customclasses;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CustomClassesParameterError;

/**
 * Thrown when an error occurs while parsing the parameters of a
 * custom class.
 */
public class XCustomClassParametersException
	extends XCustomClassException
{
	/**
	 * Neither name is known at parse time; the reason text is carried only in the event record.
	 */
	public XCustomClassParametersException(String reason)
	{
		super(null, null);

		AEventRecord event = new CustomClassesParameterError(new String[] {reason});
		super.setEventRecord(event);
	}
}
