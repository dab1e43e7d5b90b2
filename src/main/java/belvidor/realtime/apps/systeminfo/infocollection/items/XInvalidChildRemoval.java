/*
 * Signals a refused child removal, recording one event message that names the child, the parent
 * and the reason given.
 */
package belvidor.realtime.apps.systeminfo.infocollection.items;

import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;

@SuppressWarnings("serial")
public class XInvalidChildRemoval
	extends XInfoCollection
{
	/**
	 * For parent "Disks" and child "hd0" the message begins: An attempt to remove child item 'hd0'
	 * from parent 'Disks' failed:
	 */
	public XInvalidChildRemoval(String parent_name, String child_name, String explanation)
	{
		//The EventRecord describes an exception in the code of the Systeminfo Application.
		this.setEventRecord(new SoftwareFailureDescription(new String[] { "An attempt to remove child item '" + child_name + "' from " + "parent '" + parent_name + "' failed: " + explanation }));
	}
}
