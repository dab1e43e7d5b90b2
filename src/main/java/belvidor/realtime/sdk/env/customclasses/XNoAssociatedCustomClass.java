package belvidor.realtime.sdk.env.customclasses;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CustomClassesNoClassAssociated;

/**
 * Thrown when a CustomClass associated with a given name is not
 * found
 */
public class XNoAssociatedCustomClass
	extends XCustomClassException
{
	/**
	 * The looked-up name is passed as the class-name argument of the parent constructor, so it
	 * comes back from getCustomClassName and getAssociatedName returns null.
	 */
	public XNoAssociatedCustomClass(String associated_name)
	{
		super(associated_name, null);

		AEventRecord event = new CustomClassesNoClassAssociated(new String[] {associated_name});
		super.setEventRecord(event);
	}
}
