package belvidor.realtime.sdk.env.customclasses;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CustomClassesNotFound;

/**
 * Thrown when the class associated with CustomClass object cannot be
 * found
 */
public class XCustomClassNotFound
    extends XCustomClassException
{
	/**
	 * The associated name is unknown here, so only the class name is recorded, and an event record
	 * is attached for the event recorder.
	 */
	public XCustomClassNotFound(String class_name)
	{
		super(class_name, null);

		AEventRecord event = new CustomClassesNotFound(new String[] {class_name});
		super.setEventRecord(event);
	}
}
