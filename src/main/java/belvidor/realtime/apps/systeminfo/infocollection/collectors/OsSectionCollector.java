/*
 * Builds the operating-system section of the report from an OS strategy obtained for this
 * plug-in's configuration. Unless the legacy general section option is set, system information and
 * each event log section come first. The memory (given the process memory threshold), storage,
 * TCP/IP and miscellaneous subsections are then added only when non-empty, and null is returned if
 * nothing was added.
 */
package belvidor.realtime.apps.systeminfo.infocollection.collectors;

import java.util.ArrayList;

import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.strategy.AOSInfoCollectionStrategy;

/**
 * Data Miner for Operating Systems Information
 * 
 */
public class OsSectionCollector extends ASectionCollector
{

    public static final String SECTION_OS = "Operating System Information";
    /**
     * Config option for the report file polling period.
     */
    public static final ConfigOption CFG_REPORT_FILE_POLLING_PERIOD = new ConfigOption( "ReportFilePollingPeriod", EOptionValueType.NON_EMPTY_STRING, "30000" );
    /**
     * Read as a long and passed unchanged to the strategy's memory status query; the default is
     * "100".
     */
    public static final ConfigOption CFG_PROCESS_MEMORY_THRESHOLD = new ConfigOption( "ProcessMemoryThreshold", EOptionValueType.NON_NEGATIVE_LONG, "100" );

    /**
     * The legacy general section option is shared with GeneralSectionCollector and decides whether
     * system information and event logs are added here.
     */
    @Override
    protected ArrayList<ConfigOption> getConfigOptions()
    {
        ArrayList<ConfigOption> config_options = new ArrayList<ConfigOption>();
        config_options.add( GeneralSectionCollector.CFG_LEGACY_GENERAL_SECTION );
        config_options.add( CFG_REPORT_FILE_POLLING_PERIOD );
        config_options.add( CFG_PROCESS_MEMORY_THRESHOLD );
        return config_options;
    }

    /**
     * The null check must come first so numberOfChildItems is never called on null; childless
     * subsections are dropped to avoid empty headings.
     */
    private static void addNonEmptySubsection( Section section, Section subsection ) throws XInfoCollection
    {
        if ( subsection != null && subsection.numberOfChildItems() > 0 ) 
        {
             section.addSection( subsection );
        }
    }

    @Override
    public Section collect( InfoPage system_info ) throws XInfoCollection
    {
        // OS Information section
        Section os_section = new Section( SECTION_OS );
        // Fetched before the option check because the specific items below need it whatever the
        // option says.
        AOSInfoCollectionStrategy os_strategy = AOSInfoCollectionStrategy.getStrategy( getConfig() );

        // handle the general OS items
        if ( !getConfig().getBooleanOption(GeneralSectionCollector.CFG_LEGACY_GENERAL_SECTION.getName()) )
        {
            os_section.addSection(os_strategy.getSystemInformation());

            for (Section sub_section : os_strategy.getEventLogs()) {
                os_section.addSection(sub_section);
            }
        }

        // handle specific OS items
       
        addNonEmptySubsection(os_section, os_strategy.getMemoryStatus(getConfig().getLongOption(CFG_PROCESS_MEMORY_THRESHOLD.getName())));
        addNonEmptySubsection(os_section, os_strategy.getStorageInformation());
        addNonEmptySubsection(os_section, os_strategy.getTcpIpInformation());
        addNonEmptySubsection(os_section, os_strategy.getMiscellaneousInformation());

        // Returns null rather than an empty section, as DatabaseSectionCollector also does.
        return os_section.numberOfChildItems() > 0 ? os_section : null;
    }
}
