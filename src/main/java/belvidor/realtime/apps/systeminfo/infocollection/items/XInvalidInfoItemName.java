package belvidor.realtime.apps.systeminfo.infocollection.items;

import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;

@SuppressWarnings("serial")
public class XInvalidInfoItemName
	extends XInfoCollection
{
	/**
	 * Constructor.
	 * 
	 * @param name The supplied name.
	 * @param explanation The explanation message.
	 */
	public XInvalidInfoItemName(String name, String explanation)
	{
		//The EventRecord describes an exception in the code of the PlatformInfo Application.
		this.setEventRecord(new SoftwareFailureDescription(new String[] { "The name '" + name + "' is invalid: " + explanation }));
	}
}
