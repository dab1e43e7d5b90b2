package belvidor.realtime.apps.systeminfo.infocollection.items;

import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;

@SuppressWarnings("serial")
public class XInvalidChildItemPath
	extends XInfoCollection
{
	/**
	 * Constructor.
	 * 
	 * @param item_path The supplied item path.
	 * @param explanation The explanation message.
	 */
	public XInvalidChildItemPath(String item_path, String explanation)
	{
		//The EventRecord describes an exception in the code of the PlatformInfo Application.
		this.setEventRecord(new SoftwareFailureDescription(new String[] { "The child item path '" + item_path + "' is invalid: " + explanation }));
	}
}
