/*
 * Signals a refused child addition, recording one event message that names the child, the parent
 * and the reason.
 */
package belvidor.realtime.apps.systeminfo.infocollection.items;

import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;

@SuppressWarnings("serial")
public class XInvalidChildItemAddition
	extends XInfoCollection
{
	/**
	 * Thrown by the Section, Table and SectionPageLink validation, and extended by
	 * XDuplicateChildItem.
	 */
	public XInvalidChildItemAddition(String parent_name, String child_name, String explanation)
	{
		//The EventRecord describes an exception in the code of the PlatformInfo Application.
		this.setEventRecord(new SoftwareFailureDescription(new String[] { "An attempt to add child item '" + child_name + "' to parent '" + parent_name + "' failed: " + explanation }));
	}
}
