package belvidor.realtime.apps.systeminfo.infocollection.collectors;

import belvidor.realtime.apps.systeminfo.ASystemInfoPlugIn;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;

/**
 * The base class for all data miners which collect and return a section to be
 * inserted into the SystemInfo report at or close to the root of the report tree.
 * 
 */
public abstract class ASectionCollector extends
        ASystemInfoPlugIn
{
    /**
     * Must be overridden by data miners that do not require early access to the
     * contents of the SystemInfo report.
     * 
     * @return The gathered SystemInfo data items, packed in a Section.
     * @throws XInfoCollection
     */
    public Section collect()
            throws XInfoCollection
    {
        // Returns null by default, which callers take as no section to add; subclasses override
        // one of the two collect methods.
        return null;
    }

    /**
     * Must be overridden by data miners that might require access to (already
     * gathered) data in the report prior to beginning their data collection.
     * 
     * @param system_info
     *            The information collected by any previously-executed data
     *            miners.
     * @return The gathered SystemInfo data items, packed in a Section.
     * @throws XInfoCollection
     */
    public Section collect( InfoPage system_info )
            throws XInfoCollection
    {
        // By default the report is ignored and the no-argument collect is used, so a subclass
        // needs to override only one variant.
        return collect();
    }
}
