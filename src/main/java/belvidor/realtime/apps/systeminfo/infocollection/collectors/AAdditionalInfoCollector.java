package belvidor.realtime.apps.systeminfo.infocollection.collectors;

import belvidor.realtime.apps.systeminfo.ASystemInfoPlugIn;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.items.AInfoItem;

/**
 * Extension point for plug-ins to insert child items into the specified section
 * or property.
 * 
 */
public abstract class AAdditionalInfoCollector extends ASystemInfoPlugIn {

	/**
	 * allows the plug-in to append items to the given info entry or section.
	 * 
	 * @param p_parent
	 *            The parent InfoEntry under which to append items.
	 * @throws XInfoCollection
	 */
	public abstract void collect(AInfoItem p_parent) throws XInfoCollection;

}
