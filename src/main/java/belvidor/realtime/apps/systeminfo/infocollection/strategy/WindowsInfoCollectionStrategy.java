/*
 * Gathers facts about a Windows host into a tree of Section and Property items for a system
 * report. It reads them from three kinds of source: registry keys opened through RegistryKey,
 * PowerShell commands whose object output PowerShellCollectionHelper parses into lists of
 * name-to-value maps, and an optional winmsd.exe resources report that is written to disk and then
 * parsed. Each public getter builds one top-level section on its own and returns it.
 * getSystemInformation must read the OS version from the registry first, because that version
 * decides whether the winmsd report is produced. The memory, storage, TCP/IP and miscellaneous
 * getters add content only when Shell.getOSVariant() is at least WINDOWS_2003. The two converter
 * fields are shared by every String and Integer ValueProperty this instance creates.
 */
package belvidor.realtime.apps.systeminfo.infocollection.strategy;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import belvidor.realtime.apps.systeminfo.SystemInfo;
import belvidor.realtime.apps.systeminfo.SystemInfoConfig;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.collectors.OsSectionCollector;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.InfoCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.PowerShellCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.WinmsdReportHelper;
import belvidor.realtime.apps.systeminfo.infocollection.items.EventLogEntryIterator;
import belvidor.realtime.apps.systeminfo.infocollection.items.EventLogInfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.Heading;
import belvidor.realtime.apps.systeminfo.infocollection.items.MegabyteValueProperty;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.items.SectionPageLink;
import belvidor.realtime.apps.systeminfo.infocollection.items.ValueProperty;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.win32.EventLog;
import belvidor.realtime.sdk.util.win32.RegistryException;
import belvidor.realtime.sdk.util.win32.RegistryKey;

/**
 * OS Info Collection Strategy for all Windows platforms 
 */
public class WindowsInfoCollectionStrategy extends AOSInfoCollectionStrategy {
	
	/**
	 * Ends in a backslash so that a service name can be appended directly, giving the per-service
	 * key path that getRealtimeServices opens.
	 */
	private final String SVC_KEY_NAME = "SYSTEM\\CurrentControlSet\\Services\\";
	/**
	 * Ends in a backslash so that collectSchannelProtocolsInfo can append a protocol sub-key name
	 * and then "\\Client" or "\\Server" to reach each protocol-type key.
	 */
	private static final String SCHANNEL_PROTOCOLS_REGISTRY_PATH = "SYSTEM\\CurrentControlSet\\Control\\SecurityProviders\\SCHANNEL\\Protocols\\";
	/**
	 * These public strings are the visible section titles and property labels of the report, and
	 * the getters below pass them to Section and ValueProperty; changing one changes the rendered
	 * text.
	 */
	public static final String SECTION_PROCESSES = "Significant Process Memory Usage";
	public static final String PROPERTY_PHYSICAL_MEMORY_INSTALLED = "Number of Installed Memory Modules";
	public static final String PROPERTY_PHYSICAL_MEMORY_CAPACITY = "Total Capacity of Memory Modules";
	/**
	 * This label is attached to the TotalPhysicalMemory value from Win32_ComputerSystem in
	 * getMemoryStatus, after that value has been converted to megabytes.
	 */
	public static final String PROPERTY_PHYSICAL_MEMORY_TOTAL = "Available Physical Memory";
	public static final String PROPERTY_PHYSICAL_MEMORY_FREE = "Free Physical Memory";
	public static final String PROPERTY_PAGE_FILE = "Page File Location";
	public static final String SECTION_PHYSICAL_DRIVES = "Physical Drives";
	public static final String SECTION_LOGICAL_DRIVES = "Logical Drives";
	public static final String SECTION_TCP = "Transmission Control Protocol (TCP)";
	public static final String SECTION_AFD = "Ancillary Function Driver (AFD)";
	public static final String SECTION_DYNAMIC_PORT_RANGE = "Dynamic/Ephemeral Port Range";
	public static final String SECTION_REGIONAL_SYSTEM = "Regional Settings (system)";
	public static final String SECTION_REGIONAL_USER = "Regional Settings (user)";
	public static final String PROPERTY_PDRIVE_INTERFACE = "Interface";
	public static final String PROPERTY_PDRIVE_MODEL = "Model";
	public static final String PROPERTY_PDRIVE_SIZE = "Capacity";
	public static final String PROPERTY_PDRIVE_FIRMWARE = "Firmware Version";
	public static final String PROPERTY_PARTITION_START = "Starting Offset";
	public static final String PROPERTY_PARTITION_SIZE = "Size";
	public static final String PROPERTY_LDRIVE_NAME = "Drive Name";
	public static final String PROPERTY_LDRIVE_LABEL = "Drive Label";
	public static final String PROPERTY_LDRIVE_FILE_SYSTEM = "File System";
	public static final String PROPERTY_LDRIVE_FREE_SPACE = "Free Space";
	public static final String PROPERTY_TIMED_WAIT_DELAY = "Timed Wait Delay";
	public static final String PROPERTY_MAX_USER_PORT = "Highest User Defined Port Number";
	public static final String PROPERTY_MAX_DATA_RETRANS = "Maximum Number of Data Retransmissions";
	public static final String PROPERTY_MAX_HASH_TABLE_SIZE = "Maximum Hash Table Size";
	public static final String PROPERTY_MAX_FREE_TCBS = "Maximum Number of Free TCB's";
	public static final String PROPERTY_MAX_TCP_CONNECTIONS = "Maximum Number of Connections";
	public static final String PROPERTY_TCP_ACK_FREQ = "Acknowledgement Frequency";
	public static final String PROPERTY_KEEP_ALIVE_TIME = "Keep Alive Time";
	public static final String PROPERTY_KEEP_ALIVE_INTERVAL = "Keep Alive Interval";
	public static final String PROPERTY_ENABLE_DYNAMIC_BACKLOG = "Enable Dynamic Backlog";
	public static final String PROPERTY_MIN_DYNAMIC_BACKLOG = "Minimum Dynamic Backlog";
	public static final String PROPERTY_MAX_DYNAMIC_BACKLOG = "Maximum Dynamic Backlog";
	public static final String PROPERTY_DYNAMIC_BACKLOG_GROWTH = "Dynamic Backlog Growth Size";
	public static final String PROPERTY_INDEX_SERVICE = "Indexing Service";
	public static final String PROPERTY_DATE_FORMAT_LONG = "Long Date Format";
	public static final String PROPERTY_DATE_FORMAT_SHORT = "Short Date Format";
	public static final String PROPERTY_TIME_FORMAT_LONG = "Long Time Format";
	public static final String PROPERTY_TIME_FORMAT_SHORT = "Short Time Format";
	public static final String PROPERTY_PORT_IN_IPV4_TCP_DYNAMIC_RANGE = "Found server ports in ephemeral range?";
	public static final String PROPERTY_IPV4_TCP_START_PORT = "IPv4 TCP Start Port";
	public static final String PROPERTY_IPV4_TCP_STOP_PORT = "IPv4 TCP Stop Port";
	public static final String PROPERTY_IPV4_UDP_START_PORT = "IPv4 UDP Start Port";
	public static final String PROPERTY_IPV4_UDP_STOP_PORT = "IPv4 UDP Stop Port";
	public static final String PROPERTY_IPV6_TCP_START_PORT = "IPv6 TCP Start Port";
	public static final String PROPERTY_IPV6_TCP_STOP_PORT = "IPv6 TCP Stop Port";
	public static final String PROPERTY_IPV6_UDP_START_PORT = "IPv6 UDP Start Port";
	public static final String PROPERTY_IPV6_UDP_STOP_PORT = "IPv6 UDP Stop Port";

	// Use PowerShell to get a list of active page files	
	private static final String PSCMD_PAGE_FILE = 
		"Get-WmiObject -Class Win32_PageFileUsage | Select-Object Name";	
	
	// Use PowerShell to get a list of installed physical memory modules
	private static final String PSCMD_INSTALLED_PHYSICAL_MEMORY =
		"Get-WmiObject -Class Win32_PhysicalMemory | Select-Object Capacity";
	
	// Use PowerShell to get the total physical memory detected by the OS
	private static final String PSCMD_TOTAL_PHYSICAL_MEMORY =
		"Get-WmiObject -Class Win32_ComputerSystem | Select-Object TotalPhysicalMemory";
		
	// Use PowerShell to get the amount of free physical memory detected by the OS
	private static final String PSCMD_FREE_PHYSICAL_MEMORY =
		"Get-WmiObject -Class Win32_OperatingSystem | Select-Object FreePhysicalMemory";
	
	// Use PowerShell to list the memory footprint of all running processes
	private static final String PSCMD_PROCESS_MEMORY = 
		"Get-WmiObject -Class Win32_Process | Select-Object Handle,Name,WorkingSetSize";
	
	// Use PowerShell to list all known physical drives, including interface, model, capacity and firmware information
	private static final String PSCMD_PHYSICAL_DRIVES = 
		"Get-WmiObject -Class Win32_DiskDrive | Select-Object Path,DeviceID,InterfaceType,Model,Size,FirmwareRevision";

	// Use PowerShell to list all local fixed logical drives, including name, label, filesystem and free space information
	private static final String PSCMD_LOGICAL_DRIVES = 
		"Get-WmiObject -Class Win32_LogicalDisk -filter \\\"DriveType=3\\\" | Select-Object Path,Name,VolumeName,FileSystem,FreeSpace";
	
	// Use PowerShell to list physical drive to partition mappings
	private static final String PSCMD_PHYSICAL_PARTITIONS = "Get-WmiObject -Class Win32_DiskDriveToDiskPartition | Select-Object Antecedent,Dependent";
	
	// Use PowerShell to list logical drive to partition mappings
	private static final String PSCMD_LOGICAL_PARTITIONS = "Get-WmiObject -Class Win32_LogicalDiskToPartition | Select-Object Antecedent,Dependent";
		
	// Use PowerShell to list all known disk partitions, including device id, offset and provisioned size.
	private static final String PSCMD_PARTITIONS = 
		"Get-WmiObject -Class Win32_DiskPartition | Select-Object Path,DeviceID,StartingOffset,Size";

	// Use PowerShell to check for the presence and status of the Indexing Service
	private static final String PSCMD_INDEX_SERVICE = 
		"Get-Service -Name \\\"indexing service\\\" | Select-Object Status";
	
	// Use PowerShell to get the system's regional settings
	private static final String PSCMD_REGIONAL_SYSTEM = 
		"(Get-Culture).DateTimeFormat | Select-Object LongDatePattern,ShortDatePattern,LongTimePattern,ShortTimePattern";
	
	// Use PowerShell to get the current user's regional settings
	private static final String PSCMD_REGIONAL_USER = 
		"(Get-UICulture).DateTimeFormat | Select-Object LongDatePattern,ShortDatePattern,LongTimePattern,ShortTimePattern";

	// Use PowerShell to get the dynamic port range of TCP ports in IPv4
	private static final String PSCMD_IPV4_DYNMAMIC_PORT_TCP = 
		"netsh int ipv4 show dynamicport tcp | Select-Object -skip 3 | ConvertFrom-Csv -Delimiter : -Header Property,Value | Select-Object Value";

	// Use PowerShell to get the dynamic port range of UDP ports in IPv4
	private static final String PSCMD_IPV4_DYNMAMIC_PORT_UDP = 
			"netsh int ipv4 show dynamicport udp | Select-Object -skip 3 | ConvertFrom-Csv -Delimiter : -Header Property,Value | Select-Object Value";
	
	// Use PowerShell to get the dynamic port range of TCP ports in IPv6
	private static final String PSCMD_IPV6_DYNMAMIC_PORT_TCP = 
			"netsh int ipv6 show dynamicport tcp | Select-Object -skip 3 | ConvertFrom-Csv -Delimiter : -Header Property,Value | Select-Object Value";

	// Use PowerShell to get the dynamic port range of UDP ports in IPv6
	private static final String PSCMD_IPV6_DYNMAMIC_PORT_UDP = 
			"netsh int ipv6 show dynamicport udp | Select-Object -skip 3 | ConvertFrom-Csv -Delimiter : -Header Property,Value | Select-Object Value";
		
	
	/**
	 * A single converter instance is reused for every Integer-valued property built by this
	 * object, instead of creating one per property.
	 */
	ValueProperty.NullIntegerStringConverter integer_converter = new ValueProperty.NullIntegerStringConverter();
	/**
	 * A single converter instance is reused for every String-valued property built by this object,
	 * including values that may be null because a key was missing from a parsed PowerShell map.
	 */
	ValueProperty.NullStringStringConverter string_converter = new ValueProperty.NullStringStringConverter();

    /**
     * Hands the configuration to the base class; option lookups such as FullSystemInformation and
     * the Save*Log flags later go through getConfig().
     */
    public WindowsInfoCollectionStrategy(SystemInfoConfig systeminfo_config) {
        super(systeminfo_config);
    }

	/**
	 * Builds the title from the enum's toString(); for a constant whose toString() is "System",
	 * the result is "Windows System Event Log". collectWindowsEventLogSubSection uses this one
	 * string both as the page heading and as the link label.
	 */
	public static String getEventLogSectionName(EventLog.EEventLogType event_log_type) {
		return "Windows " + event_log_type.toString() + " Event Log";
	}
	
	/**
	 * Lower-cases the enum's toString() with the default locale to name the event log page, so a
	 * constant printing "Application" gives the page name "application".
	 */
	public static String getEventLogInfoPageName(EventLog.EEventLogType event_log_type) {
		return event_log_type.toString().toLowerCase();
	}
  
	 /*
     * OS Specific System Information
     */
    public Section getSystemInformation() throws XInfoCollection {

        // Root of the returned tree; the general properties are attached first, then any winmsd
        // sections, then the SCHANNEL section last.
        Section system_information_section = new Section("Microsoft Windows System Information");

        // General Properties
        Section general_properties = collectGeneralProperties();
        // general_properties stays referenced after it is attached, so the else branch below can
        // still append an OS Version property to it.
        system_information_section.addSection(general_properties);

        // The helper is fetched as a shared instance and is used only when the full winmsd report
        // is requested.
        WinmsdReportHelper winmsd_helper = WinmsdReportHelper.getInstance();

        // Get the OS version from the registry
        float os_version = 0;
        try {
            // The CurrentVersion string is parsed as a float; "6.1" becomes 6.1f and "5.0" becomes
            // 5.0f. Any failure, such as a missing value or a non-numeric string, is wrapped in
            // XInfoCollection and aborts the whole method.
            RegistryKey reg_key = new RegistryKey(2,
                    "Software\\Microsoft\\Windows NT\\CurrentVersion\\", 1);
            String string_os_version = reg_key.getStringValue("CurrentVersion");
            reg_key.close();
            // Float.valueOf throws NumberFormatException on a value like "6.1a"; the catch below
            // turns it into XInfoCollection, the same as a registry error.
            os_version = Float.valueOf(string_os_version).floatValue();
        } catch (Exception e) {
            throw new XInfoCollection(
                    "Exception while getting OS version from registry", e);
        }

        // Only add local info from winmsd.exe if FullSystemInfo option is
        // TRUE and OS is Windows 2000 or newer
        if (getConfig().isOptionSet("FullSystemInformation") && getConfig().getBooleanOption("FullSystemInformation") && os_version > 4.0) {
        	// Create the winmsd.exe report output file
                String winmsd_output_file_path = SystemInfo.getSystemInfoDirectoryPath() + "\\winmsd.txt";
            // The winmsd path is taken only when FullSystemInformation is both present and true
            // and the version is above 4.0. The loop that follows waits for the output file to
            // appear, so it allows for the file being produced after this call returns.
            winmsd_helper.writeResourcesReport(winmsd_output_file_path, os_version);
            // Stays null until processReport succeeds; every collectWinmsdData call below
            // dereferences it, so that code must stay after the successful parse.
            Map<String, List<Property>> winmsd_properties = null;
            // Need to wait for output file (up to the configured polling period)
            boolean winmsd_output_file_exists = false;
            // Only the file's existence is polled, so a file that exists but is still being
            // written can reach processReport, and any parse failure there is reported by the
            // catch below.
            File winmsd_output_file = new File(winmsd_output_file_path);
            // Timestamp that marks the start of the wait; elapsed time is measured against it in
            // milliseconds.
            long start_polling_time = System.currentTimeMillis();   // start of polling period
            // The polling period is read as milliseconds: it is compared with currentTimeMillis
            // differences and divided by 1000 for the error message. A missing or non-numeric
            // option makes Long.parseLong throw NumberFormatException, which is not caught here.
            long polling_period = Long.parseLong(getConfig().getOption(OsSectionCollector.CFG_REPORT_FILE_POLLING_PERIOD.getName()));
            // The file is checked about once a second until it exists or the elapsed time exceeds
            // the period. With a period of 3000, the checks fall near 0, 1, 2 and 3 seconds, and
            // the last sleep can carry the elapsed time slightly past the period.
            while (winmsd_output_file_exists == false && (System.currentTimeMillis()-start_polling_time) <= polling_period) {
                if (winmsd_output_file.exists() == false) {
                    // Wait a second and then try again until the polling period has elapsed
                    try {
						// Sleeping one second between checks keeps the wait from spinning the CPU.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt does not stop the wait: control returns to the loop
						// condition, and polling goes on until the period ends.
						continue;
					}
                } else {
                    // Setting the flag matters after the loop, because the check below relies on
                    // it; the break only ends the loop early.
                    winmsd_output_file_exists = true;
                    break;
                }
            }
            // Report file did not appear within the polling period
            if (winmsd_output_file_exists == false) {
                // Integer division shapes the message: a period of 30000 reads "30 seconds", and
                // 1500 reads "1 seconds".
                throw new XInfoCollection("winmsd.exe report file does not exist after " + (polling_period/1000) + " seconds.");
            }
            try {
                // Any failure while parsing the report, checked or not, becomes XInfoCollection so
                // that callers see a single exception type.
                winmsd_properties = winmsd_helper.processReport(winmsd_output_file_path);
            } catch (Exception e) {
                throw new XInfoCollection("Error loading winmsd.exe report file", e);
            }
            // Insert the top level sections here
            system_information_section.addSection(collectWinmsdData( winmsd_properties, "System Summary", null));
            // Each call adds a section even when its key is absent from the parsed report;
            // collectWinmsdData then returns an empty section titled with the second name.
            system_information_section.addSection(collectWinmsdData( winmsd_properties, "Drives", "Hardware Resources - Drives"));
            system_information_section.addSection(collectWinmsdData( winmsd_properties, "Display", "Hardware Resources - Display"));
            system_information_section.addSection(collectWinmsdData( winmsd_properties, "Adapter", "Hardware Resources - Network Adapters"));
            system_information_section.addSection(collectWinmsdData( winmsd_properties, "SCSI", "Hardware Resources - SCSI"));
            system_information_section.addSection(collectWinmsdData( winmsd_properties, "IRQs", "Hardware Resources - IRQ's"));
            system_information_section.addSection(collectWinmsdData( winmsd_properties, "Printing", "Hardware Resources - Printing"));
            system_information_section.addSection(collectWinmsdData( winmsd_properties, "Problem Devices", "Hardware Resources - Problem Devices"));
        }
        else {
            // report the version if the full system info can't be included
            String property_help = "Information read from the Registry";
            // This branch is reached when the option is off or the version is 4.0 or lower. "4.0"
            // parses to exactly 4.0F, so the equality test holds. A version of 6.1 with the option
            // off reports "Windows 2000 or newer", while 3.51, or anything between 4.0 and 5.0
            // such as 4.5, reports "Unknown".
            if (os_version == 4.0F) {
                general_properties.addProperty(new Property("OS Version", "Windows NT", property_help));
            } else if (os_version >= 5.0F) {
                general_properties.addProperty(new Property("OS Version", "Windows 2000 or newer", property_help));
            } else {
                general_properties.addProperty(new Property("OS Version", "Unknown", property_help));
            }
        }

        // Get the enabled/disabled protocols information from the registry
        try {
            // The return sits inside the try, so the root section comes back only if the SCHANNEL
            // step succeeds. collectSchannelProtocolsInfo turns registry errors into an error
            // property itself, so this catch sees only an XInfoCollection thrown from it.
            system_information_section.addSection(collectSchannelProtocolsInfo());
            return system_information_section;
        } catch (XInfoCollection xe) {
            throw new XInfoCollection("Error collecting SCHANNEL Protocol Information from the Registry", xe);
        }

    }
    
	/**
	 * Returns one linked section per selected log, always in the order Application, System,
	 * Security; the list is empty when no Save*Log option is true.
	 */
	public List<Section> getEventLogs() throws XInfoCollection {
		
		// Concrete ArrayList of Section; each entry is the SectionPageLink built by
		// collectWindowsEventLogSubSection.
		ArrayList<Section> evt_log_sections = new ArrayList<Section>();
		
		// Add only the selected logs...
		SystemInfoConfig config = getConfig();
		
		// Application Log
		if( config.getBooleanOption("SaveApplicationLog") ) {
			// The log entries are not read here: the section only carries a page with an iterator
			// that fetches entries when it is used.
			evt_log_sections.add(collectWindowsEventLogSubSection(EventLog.EEventLogType.APPLICATION));
		}

		// System Log
		if( config.getBooleanOption("SaveSystemLog") ) {
			evt_log_sections.add(collectWindowsEventLogSubSection(EventLog.EEventLogType.SYSTEM));
		}

		// Security Log
		if( config.getBooleanOption("SaveSecurityLog") ) {
			evt_log_sections.add(collectWindowsEventLogSubSection(EventLog.EEventLogType.SECURITY));
		}
		
		return evt_log_sections;
	}

	/**
	 * The threshold is in megabytes, because each working set is divided by 1048576 before the
	 * comparison; only processes strictly above it are listed. Below WINDOWS_2003 the method
	 * returns an empty "Memory Status" section.
	 */
	public Section getMemoryStatus(long process_memory_threshold) throws XInfoCollection {
			
			// Created before the OS check so that the method always returns a non-null section.
			Section memory_section = new Section("Memory Status");
				Shell.OSVariant os_variant = Shell.getOSVariant();

				if (os_variant.atLeast(Shell.OSVariant.WINDOWS_2003)) {							
					
					// Get the (first) page file usage information
					List<Map<String, String>> obj_param_maps = null;
					// Only the first page file object is reported, even if several exist; empty
					// output gives "<unknown>".
					obj_param_maps = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_PAGE_FILE));
					String page_file_path;
					if (obj_param_maps.size() > 0) {
						Map<String, String> page_file = obj_param_maps.get(0);
						page_file_path = page_file.get("Name");
					} else {
						page_file_path = "<unknown>";				
					}
					memory_section.addProperty(new ValueProperty<String>(PROPERTY_PAGE_FILE, page_file_path, string_converter, "Specifies the location of the paging file."));

					// Get installed physical memory modules
					List<Map<String, String>> installed_memory = null;
					// Each installed module contributes one map, so the module count below is the
					// size of this list.
					installed_memory = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_INSTALLED_PHYSICAL_MEMORY));
					// A boxed Long is used; the += below unboxes it and re-boxes the result.
					Long mem_capacity = 0L;
					for (Map<String, String> memory_module: installed_memory) {
						// Bytes are converted to megabytes per module before summing, so each
						// module's remainder is dropped separately. Two modules of 8589934592
						// bytes give 8192 + 8192 = 16384. A map without Capacity makes
						// Long.valueOf(null) throw NumberFormatException.
						mem_capacity += Long.valueOf(memory_module.get("Capacity")) / 1048576L;
					}
					// The count is simply the number of parsed module objects.
					memory_section.addProperty(new ValueProperty<Integer>(PROPERTY_PHYSICAL_MEMORY_INSTALLED,  Integer.valueOf(installed_memory.size()), integer_converter,  "Specifies the number of installed memory (RAM) modules detected by the operating system."));
					// The summed megabyte figure from the loop above, with 0 when no modules were
					// parsed.
					memory_section.addProperty(new MegabyteValueProperty(PROPERTY_PHYSICAL_MEMORY_CAPACITY, mem_capacity, "Specifies the total capacity of installed memory (RAM) modules detected by the operating system."));

					// Get the total physical memory detected by the OS
					obj_param_maps = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_TOTAL_PHYSICAL_MEMORY));
					Number total_physical_mem_num;
					if (obj_param_maps.size() > 0) {
						Map<String, String> total_physical_memory = obj_param_maps.get(0);
						// TotalPhysicalMemory is in bytes, so dividing by 1048576 gives megabytes:
						// 17179869184 becomes 16384.
						total_physical_mem_num = Long.valueOf(total_physical_memory.get("TotalPhysicalMemory")) / 1048576L;
					} else {
						// Empty PowerShell output is reported as 0 MB rather than being omitted.
						total_physical_mem_num = 0L;	
					}
					memory_section.addProperty(new MegabyteValueProperty(PROPERTY_PHYSICAL_MEMORY_TOTAL, total_physical_mem_num, "Specifies the total amount of available physical memory."));

					// Get the amount of free physical memory detected by the OS
					obj_param_maps = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_FREE_PHYSICAL_MEMORY));
					Number free_physical_mem_num;
					if (obj_param_maps.size() > 0) {
						Map<String, String> free_physical_memory = obj_param_maps.get(0);
						// FreePhysicalMemory from Win32_OperatingSystem is in kilobytes, so this
						// divisor is 1024 instead of 1048576; 4194304 KB becomes 4096 MB.
						free_physical_mem_num = Long.valueOf(free_physical_memory.get("FreePhysicalMemory")) / 1024L;
					} else {
						// Empty output is reported as 0 MB, the same as for the total above.
						free_physical_mem_num = 0L;
					}
					memory_section.addProperty(new MegabyteValueProperty(PROPERTY_PHYSICAL_MEMORY_FREE,free_physical_mem_num, "Specifies the amount of currently unused physical memory."));			

					/* Get the running processes and list each process above the set threshold
					 * as "Process Name (PID: nnn)" with its memory usage
					 */
					List<Map<String, String>> process_memory = null;
					// WorkingSetSize comes back as bytes for each process, with Handle holding the
					// process id that is used in the label.
					process_memory = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_PROCESS_MEMORY));
					Section process_section = new Section(SECTION_PROCESSES);
					for (Map<String, String> process: process_memory) {
						// Integer division truncates: 104857599 bytes gives 99 MB. With a
						// threshold of 100, a 150 MB process is listed and one of exactly 100 MB
						// is not.
						long memory_use = Long.valueOf(process.get("WorkingSetSize")) / 1048576L;
						if (memory_use > process_memory_threshold) {
							// The label has the form "name (PID: handle)"; two processes with the
							// same name stay distinct because of the id.
							process_section.addProperty(new MegabyteValueProperty(process.get("Name") + " (PID: " + process.get("Handle") + ")", Long.valueOf(memory_use)));
						}
					}
					// The process sub-section is attached only when at least one process passed
					// the threshold, so a quiet system shows no empty section.
					if (process_section.numberOfChildItems() > 0) {
						memory_section.addSection(process_section);
					}
			}
			return memory_section;
		
    }

	/**
	 * Below WINDOWS_2003 the method returns an empty "Fixed Storage" section.
	 */
	public Section getStorageInformation() throws XInfoCollection {		
			// Created before the OS check so that the method always returns a non-null section.
			Section storage_section = new Section("Fixed Storage");
			Shell.OSVariant os_variant = Shell.getOSVariant();
			if (os_variant.atLeast(Shell.OSVariant.WINDOWS_2003)) {				
				// Get the partition and the physical / logical drive information from PowerShell
				List<Map<String, String>> partitions = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_PARTITIONS));
				List<Map<String, String>> physical_drives = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_PHYSICAL_DRIVES));
				List<Map<String, String>> physical_partitions = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_PHYSICAL_PARTITIONS));
				// The logical drive query is filtered to DriveType=3. A partition whose logical
				// disk is not in this list gets only its start and size properties.
				List<Map<String, String>> logical_drives = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_LOGICAL_DRIVES));
				List<Map<String, String>> logical_partitions = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_LOGICAL_PARTITIONS));
				// Each physical drive becomes one section titled with its DeviceID, even when no
				// partition matches it.
				for (Map<String, String> drive_info: physical_drives) {
					// Create a section for each physical drive found
					Section drive_section = new Section(drive_info.get("DeviceID"));
					// Add its physical properties
					drive_section.addProperty(new ValueProperty<String>(PROPERTY_PDRIVE_INTERFACE, drive_info.get("InterfaceType"), string_converter));		
					// Missing map entries come through as null and are left to string_converter.
					drive_section.addProperty(new ValueProperty<String>(PROPERTY_PDRIVE_MODEL, drive_info.get("Model"), string_converter));					
					drive_section.addProperty(new ValueProperty<String>(PROPERTY_PDRIVE_FIRMWARE, drive_info.get("FirmwareRevision"), string_converter));
					// Size is the only drive figure checked for null before conversion; when it is
					// present, bytes become megabytes, so 500107862016 gives 476940. When it is
					// absent, null is passed through.
					drive_section.addProperty(new MegabyteValueProperty(PROPERTY_PDRIVE_SIZE, drive_info.get("Size")!=null?Long.valueOf(Long.valueOf(drive_info.get("Size"))/1048576):null));
					// Search through the physical partitions for those that match this drive
					for (Map<String, String> physical_partition: physical_partitions) {
						// A drive can have several mapping rows, one per partition, so the loop
						// goes on after a match instead of breaking.
						if (drive_info.get("Path").equals(physical_partition.get("Antecedent"))) {
							// Find the matching partition information and add it as a sub-section
							for (Map<String, String> partition: partitions) {
								// The break at the end of this block keeps only the first
								// partition whose Path equals the mapping's Dependent.
								if (physical_partition.get("Dependent").equals(partition.get("Path"))) {
									Section partition_section = new Section(partition.get("DeviceID"));
									// Add the partition properties
									partition_section.addProperty(new MegabyteValueProperty(PROPERTY_PARTITION_START, Long.valueOf(Long.valueOf(partition.get("StartingOffset"))/1048576L)));
									partition_section.addProperty(new MegabyteValueProperty(PROPERTY_PARTITION_SIZE, Long.valueOf(Long.valueOf(partition.get("Size"))/1048576L)));
									// Search through the logical partitions for the first one that matches this partition
									logical_search:
									for (Map<String, String> logical_partition: logical_partitions) {
										// Only the first logical mapping for this partition is
										// used: a found drive exits through the labelled break,
										// and a match without a drive exits through the plain
										// break below.
										if (logical_partition.get("Antecedent").equals(partition.get("Path"))) {
											// Find the matching logical drive information and add its properties
											for (Map<String, String> logical_drive: logical_drives) {
												// When a drive is found, its four properties follow
												// the partition's start and size in the same
												// section.
												if (logical_partition.get("Dependent").equals(logical_drive.get("Path"))) {
													// Add the logical drive properties
													partition_section.addProperty(new MegabyteValueProperty(PROPERTY_LDRIVE_FREE_SPACE, Long.valueOf(Long.valueOf(logical_drive.get("FreeSpace"))/1048576L)));
													// File system, drive name and volume label are plain
													// strings, and any that is missing is passed on as
													// null.
													partition_section.addProperty(new ValueProperty<String>(PROPERTY_LDRIVE_FILE_SYSTEM, logical_drive.get("FileSystem"), string_converter));
													partition_section.addProperty(new ValueProperty<String>(PROPERTY_LDRIVE_NAME, logical_drive.get("Name"), string_converter));
													partition_section.addProperty(new ValueProperty<String>(PROPERTY_LDRIVE_LABEL, logical_drive.get("VolumeName"), string_converter));
													// No need to search any further
													break logical_search;
												}
											}
											// Only the first matching logical partition is considered
											break;
										}
									}
									// The partition section is attached whether or not logical
									// drive details were found.
									drive_section.addSection(partition_section);
									// Stops scanning partitions for this mapping row after the
									// first match.
									break;
								}
							}
						}					
					}
					// Added after all its partitions, so the drive section is complete when it is
					// attached.
					storage_section.addSection(drive_section);				
				}
			}
			return storage_section;
		
    }
	
	/**
	 * Unlike the other getters, this one returns null below WINDOWS_2003 because the section is
	 * created only inside the OS check, so callers must handle null.
	 */
	public Section getTcpIpInformation() throws XInfoCollection {		
			Section tcp_ip_section = null;
			Shell.OSVariant os_variant = Shell.getOSVariant();
			if (os_variant.atLeast(Shell.OSVariant.WINDOWS_2003)) {
				tcp_ip_section = new Section("TCP/IP Settings");
				Section tcp_subsection = new Section(SECTION_TCP);
				Section afd_subsection = new Section(SECTION_AFD);
				Section dpr_subsection = new Section(SECTION_DYNAMIC_PORT_RANGE);
				
				// Fetch and add TCP values
				for (ValueProperty<Byte[]> vp: fetchTcpValueProperties(os_variant)) {
					tcp_subsection.addProperty(vp);
				} 
				// The TCP and AFD sub-sections are attached only when non-empty.
				// fetchAfdValueProperties returns an empty list for variants other than
				// WINDOWS_2003 and WINDOWS_2008, so the AFD section is then left out.
				if (tcp_subsection.numberOfChildItems() > 0) {
					tcp_ip_section.addSection(tcp_subsection);
				}
				// Fetch and add AFD values
				for (ValueProperty<Byte[]> vp: fetchAfdValueProperties(os_variant)) {
					afd_subsection.addProperty(vp);
				} 
				if (afd_subsection.numberOfChildItems() > 0) {
					tcp_ip_section.addSection(afd_subsection);
				}
			
				// Configured TCP/UDP dynamic port range
				List<Map<String, String>> dynamic_port_range_maps = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_IPV4_DYNMAMIC_PORT_TCP));
				// The four netsh outputs are concatenated in a fixed order: IPv4 TCP, IPv4 UDP,
				// IPv6 TCP, IPv6 UDP. Each command contributes rows after its first three lines
				// are skipped and the rest is split on ':' into Property and Value columns.
				dynamic_port_range_maps.addAll(PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_IPV4_DYNMAMIC_PORT_UDP)));
				dynamic_port_range_maps.addAll(PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_IPV6_DYNMAMIC_PORT_TCP)));
				dynamic_port_range_maps.addAll(PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_IPV6_DYNMAMIC_PORT_UDP)));
				Integer ipv4_tcp_dynamic_port_start;
				Integer ipv4_tcp_dynamic_port_count;
				Integer ipv4_udp_dynamic_port_start;
				Integer ipv4_udp_dynamic_port_count;
				Integer ipv6_tcp_dynamic_port_start;
				Integer ipv6_tcp_dynamic_port_count;
				Integer ipv6_udp_dynamic_port_start;
				Integer ipv6_udp_dynamic_port_count;
				// The indexes below assume exactly two rows per command, a start port followed by
				// a port count. Any non-empty list is read at positions 0 through 7, so a list
				// with fewer than eight entries makes get throw IndexOutOfBoundsException, and a
				// non-numeric Value makes Integer.valueOf throw NumberFormatException.
				if (dynamic_port_range_maps.size() > 0) {
					// Positions 0 and 1 are the IPv4 TCP start and count, 2 and 3 are IPv4 UDP, 4
					// and 5 are IPv6 TCP, and 6 and 7 are IPv6 UDP.
					ipv4_tcp_dynamic_port_start = Integer.valueOf(dynamic_port_range_maps.get(0).get("Value"));
					ipv4_tcp_dynamic_port_count = Integer.valueOf(dynamic_port_range_maps.get(1).get("Value"));
					ipv4_udp_dynamic_port_start = Integer.valueOf(dynamic_port_range_maps.get(2).get("Value"));
					ipv4_udp_dynamic_port_count = Integer.valueOf(dynamic_port_range_maps.get(3).get("Value"));
					ipv6_tcp_dynamic_port_start = Integer.valueOf(dynamic_port_range_maps.get(4).get("Value"));
					ipv6_tcp_dynamic_port_count = Integer.valueOf(dynamic_port_range_maps.get(5).get("Value"));
					ipv6_udp_dynamic_port_start = Integer.valueOf(dynamic_port_range_maps.get(6).get("Value"));
					ipv6_udp_dynamic_port_count = Integer.valueOf(dynamic_port_range_maps.get(7).get("Value"));
				}
				else {
					// The chained assignment autoboxes 0 into every Integer, so the stop values
					// below compute as 0 + 0 = 0.
					ipv4_tcp_dynamic_port_start = ipv4_tcp_dynamic_port_count = ipv4_udp_dynamic_port_start = ipv4_udp_dynamic_port_count = 0;
					ipv6_tcp_dynamic_port_start = ipv6_tcp_dynamic_port_count = ipv6_udp_dynamic_port_start = ipv6_udp_dynamic_port_count = 0;
				}
				
				// Indicator if a configured port/ports is within the IPv4 TCP dynamic range
				//	TODO - not yet implemented. 
				dpr_subsection.addProperty(new ValueProperty<String>(PROPERTY_PORT_IN_IPV4_TCP_DYNAMIC_RANGE, "false", string_converter, "Indicates that a configured port/ports is within the IPv4 TCP dynamic range"));

				// IPv4 TCP dynamic port range
				dpr_subsection.addProperty(new ValueProperty<Integer>(PROPERTY_IPV4_TCP_START_PORT, ipv4_tcp_dynamic_port_start, integer_converter, "Specifies the port where IPv4 TCP dynamic range starts"));
				// The stop value is start plus count, so a start of 49152 with a count of 16384
				// gives 65536. The sum unboxes both Integers and then re-boxes the result.
				dpr_subsection.addProperty(new ValueProperty<Integer>(PROPERTY_IPV4_TCP_STOP_PORT, (ipv4_tcp_dynamic_port_start+ipv4_tcp_dynamic_port_count), integer_converter, "Specifies the port where IPv4 TCP dynamic range ends"));
				
				// IPv4 UDP dynamic port range
				dpr_subsection.addProperty(new ValueProperty<Integer>(PROPERTY_IPV4_UDP_START_PORT, ipv4_udp_dynamic_port_start, integer_converter, "Specifies the port where IPv4 UDP dynamic range starts"));
				// The UDP stop value follows the same start-plus-count rule as TCP.
				dpr_subsection.addProperty(new ValueProperty<Integer>(PROPERTY_IPV4_UDP_STOP_PORT, (ipv4_udp_dynamic_port_start+ipv4_udp_dynamic_port_count), integer_converter, "Specifies the port where IPv4 UDP dynamic range ends"));
				
				// IPv6 TCP dynamic port range
				dpr_subsection.addProperty(new ValueProperty<Integer>(PROPERTY_IPV6_TCP_START_PORT, ipv6_tcp_dynamic_port_start, integer_converter, "Specifies the port where IPv6 TCP dynamic range starts"));
				// The IPv6 TCP stop value uses positions 4 and 5 in the same way.
				dpr_subsection.addProperty(new ValueProperty<Integer>(PROPERTY_IPV6_TCP_STOP_PORT, (ipv6_tcp_dynamic_port_start+ipv6_tcp_dynamic_port_count), integer_converter, "Specifies the port where IPv6 TCP dynamic range ends"));
				
				// IPv6 UDP dynamic port range
				dpr_subsection.addProperty(new ValueProperty<Integer>(PROPERTY_IPV6_UDP_START_PORT, ipv6_udp_dynamic_port_start, integer_converter, "Specifies the port where IPv6 UDP dynamic range starts"));
				// The IPv6 UDP stop value uses positions 6 and 7 in the same way.
				dpr_subsection.addProperty(new ValueProperty<Integer>(PROPERTY_IPV6_UDP_STOP_PORT, (ipv6_udp_dynamic_port_start+ipv6_udp_dynamic_port_count), integer_converter, "Specifies the port where IPv6 UDP dynamic range ends"));
				
				// Add the dynamic port range subsection
				tcp_ip_section.addSection(dpr_subsection);
			}
			// Null when the OS check failed; otherwise a section with the dynamic port range
			// sub-section always attached.
			return tcp_ip_section;
		
  }
    

	/**
	 * Both blocks are guarded by the same WINDOWS_2003 check; below it, an empty "Miscellaneous"
	 * section is returned.
	 */
	@Override
	public Section getMiscellaneousInformation() throws XInfoCollection {
		
		// Created before the OS checks so that the method always returns a non-null section.
		Section misc_section = new Section("Miscellaneous");		
		Shell.OSVariant os_variant = Shell.getOSVariant();
		
		// Check to see if Microsoft Indexing Service is started
		if (os_variant.atLeast(Shell.OSVariant.WINDOWS_2003)) {
			
			// There are three outcomes: a status read from the first object, "<unknown>" for empty
			// output, or null when the PowerShell step throws XInfoCollection, in which case the
			// property is left out.
			String index_service_status = null;
			try {				
				List<Map<String, String>> obj_param_maps = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_INDEX_SERVICE));
				if (obj_param_maps.size()>0) {
					index_service_status = obj_param_maps.get(0).get("Status");
				} else {
					index_service_status = "<unknown>";
				}	
			} catch (XInfoCollection x) {
				// Only this query swallows XInfoCollection; the regional queries below let it
				// propagate out of the method.
				index_service_status = null;
			}
			if (index_service_status != null) {
				misc_section.addProperty(new ValueProperty<String>(PROPERTY_INDEX_SERVICE, index_service_status, string_converter ));
			}
		}
		
		// Add the system and user regional settings
		if (os_variant.atLeast(Shell.OSVariant.WINDOWS_2003)) {
			// These four pattern variables are reused for the user settings after the system
			// section has been built.
			String long_date_pattern;
			String short_date_pattern;
			String long_time_pattern;
			String short_time_pattern;
			// System regional settings
			Section system_regional_section = new Section(SECTION_REGIONAL_SYSTEM);
			// Get-Culture supplies the system section and Get-UICulture the user section; only the
			// first returned object of each is used.
			List<Map<String, String>> obj_param_maps = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_REGIONAL_SYSTEM));
			if (obj_param_maps.size()>0) {
				Map<String, String> system_regional_settings = obj_param_maps.get(0);
				// A pattern missing from the map comes back as null and is passed to
				// string_converter as is.
				long_date_pattern = system_regional_settings.get("LongDatePattern");
				short_date_pattern = system_regional_settings.get("ShortDatePattern");
				long_time_pattern = system_regional_settings.get("LongTimePattern");
				short_time_pattern = system_regional_settings.get("ShortTimePattern");
			}
			else {
				// Empty PowerShell output fills all four patterns with "<unknown>" rather than
				// leaving the section out.
				long_date_pattern = "<unknown>";
				short_date_pattern = "<unknown>";
				long_time_pattern = "<unknown>";				
				short_time_pattern = "<unknown>";
			}
			// The same four property labels are used in both regional sections, which are told
			// apart by their section titles.
			system_regional_section.addProperty(new ValueProperty<String>(PROPERTY_DATE_FORMAT_LONG, long_date_pattern, string_converter));
			system_regional_section.addProperty(new ValueProperty<String>(PROPERTY_DATE_FORMAT_SHORT, short_date_pattern, string_converter));
			system_regional_section.addProperty(new ValueProperty<String>(PROPERTY_TIME_FORMAT_LONG, long_time_pattern, string_converter));
			system_regional_section.addProperty(new ValueProperty<String>(PROPERTY_TIME_FORMAT_SHORT, short_time_pattern, string_converter));	
			misc_section.addSection(system_regional_section);
			
			// User regional settings
			Section user_regional_section = new Section(SECTION_REGIONAL_USER);
			// The list variable is reused; all four patterns are reassigned on both branches, so
			// nothing carries over from the system section.
			obj_param_maps = PowerShellCollectionHelper.parseObjectOutput(PowerShellCollectionHelper.runCommand(PSCMD_REGIONAL_USER));
			if (obj_param_maps.size()>0) {
				Map<String, String> user_regional_settings = obj_param_maps.get(0);
				long_date_pattern = user_regional_settings.get("LongDatePattern");
				short_date_pattern = user_regional_settings.get("ShortDatePattern");
				long_time_pattern = user_regional_settings.get("LongTimePattern");				
				short_time_pattern = user_regional_settings.get("ShortTimePattern");				
			}
			else {
				// Empty output for the user culture also fills all four patterns with "<unknown>".
				long_date_pattern = "<unknown>";
				short_date_pattern = "<unknown>";
				long_time_pattern = "<unknown>";
				short_time_pattern = "<unknown>";
			}
			user_regional_section.addProperty(new ValueProperty<String>(PROPERTY_DATE_FORMAT_LONG, long_date_pattern, string_converter));
			user_regional_section.addProperty(new ValueProperty<String>(PROPERTY_DATE_FORMAT_SHORT, short_date_pattern, string_converter));
			user_regional_section.addProperty(new ValueProperty<String>(PROPERTY_TIME_FORMAT_LONG, long_time_pattern, string_converter));
			user_regional_section.addProperty(new ValueProperty<String>(PROPERTY_TIME_FORMAT_SHORT, short_time_pattern, string_converter));
			// The user section is attached after the system section, so it appears second.
			misc_section.addSection(user_regional_section);
		}
		
		return misc_section;
		
    }


	/**
	 * Builds one sub-section per service under the Services key whose DisplayName starts with
	 * svc_match. The match is case-sensitive: "Belvidor Server" matches, while "belvidor server"
	 * does not, and neither does any name shorter than the prefix.
	 */
	protected Section getRealtimeServices() throws XInfoCollection {
        // Returned even when no service matches, in which case it has no sub-sections.
        Section svcs_section = new Section("Services");
        // Help text attached to every property built in this method.
        String property_help = "Information read from the Services Registry key";

        // Open the service root key
        String svc_match = "Belvidor";
        // Holds the last key attempted so that the outer error message can name it.
        String current_registry_key = "HKLM\\" + SVC_KEY_NAME; // for errors reporting
        try {

            // The root key is closed as soon as its sub-key names are listed; each service key is
            // then opened separately.
            RegistryKey svc_root = new RegistryKey(2, SVC_KEY_NAME, 1);
            // The prefix length is computed once and reused in every regionMatches call.
            int svc_match_len = svc_match.length();

            // Get the list of services and match each realtime related servicename
            String[] keys = svc_root.subKeys();
            svc_root.close();
            for (String service : keys) {

                // Updated before each open so that an error report refers to the current service
                // key.
                current_registry_key = "HKLM\\" + SVC_KEY_NAME + service;

                RegistryKey svc_key;
                try {
                    // A service key that can't be opened is skipped, and the loop moves on to the
                    // next name.
                    svc_key = new RegistryKey(2, SVC_KEY_NAME + service, 1);
                } catch (RegistryException e) {
                    continue;
                }
                try {
                    // A missing DisplayName throws RegistryException, which the empty catch below
                    // absorbs, so that service is skipped without a section.
                    String svc_display_name = svc_key.getStringValue("DisplayName");

                    // regionMatches compares the first svc_match_len characters of the display
                    // name with the prefix, and returns false when the name is shorter.
                    if (svc_display_name.regionMatches(0, svc_match, 0, svc_match_len)) {

                        // Add a new subsection for the realtime service
                        Section svc_section = new Section(svc_display_name);

                        // Add some of the standard service information

                        svc_section.addProperty(new Property("Description", svc_key.getStringValue("Description", "<Unknown>"), property_help));
                        
                        // Check for disabled/manual start -- display properly
                        int start = svc_key.getIntValue("Start");
                        // Only Start values 2, 3 and 4 get names; any other value, including 0 and
                        // 1, is shown as "Unknown". A missing Start value throws
                        // RegistryException, and the service is dropped by the catch below.
                        switch (start) {
                            case 2: svc_section.addProperty(new Property("Startup", "Automatic", property_help));
                                    break;
                            case 3: svc_section.addProperty(new Property("Startup", "Manual", property_help));
                                    break;
                            case 4: svc_section.addProperty(new Property("Startup", "Disabled", property_help));
                                    break;
                            default:svc_section.addProperty(new Property("Startup", "Unknown", property_help));
                                    break;
                        }
                        
                        // Startup account and executable path are read without defaults, so if
                        // either is missing the whole service section is dropped.
                        svc_section.addProperty(new Property("Startup Account", svc_key.getStringValue("ObjectName"), property_help));
                        svc_section.addProperty(new Property("Executable", svc_key.getStringValue("ImagePath"), property_help));

                        // Get the service startup parameters
                        try {
                            // The Parameters sub-key is optional; if it is missing, or CommandLine
                            // can't be read, the section gets "Parameters: None" instead.
                            RegistryKey parm_key = new RegistryKey(2, SVC_KEY_NAME + service + "\\Parameters", 1);
                            svc_section.addProperty(new Property("Parameters", parm_key.getStringValue("CommandLine"), property_help));
                            // See if we have any special parameters for postal
                            int postal_service = parm_key.getIntValue("PostalService", -1);
                            if ( postal_service == 1 ) {
                                // JVMArch defaults to "x86" when only PostalService is set.
                                svc_section.addProperty(new Property("JVM Architecture", parm_key.getStringValue("JVMArch", "x86"), property_help));
                            }
                            parm_key.close();
                        } catch (RegistryException reii) {
                            svc_section.addProperty(new Property("Parameters", "None", property_help));
                        }
                        // The service section is attached only after all its properties have been
                        // added.
                        svcs_section.addSection(svc_section);
                    }
                    // Reached only for services whose display name was read without error; keys
                    // that don't match the prefix are closed here too.
                    svc_key.close();
                } catch (RegistryException re) {

                }
            }
            // Errors for a single service are handled inside the loop, so this handler is reached
            // by failures while opening the root key or listing its sub-keys.
            return svcs_section;
        } catch (RegistryException re) {
            throw new XInfoCollection(
                    "Error accessing registry key for service info ("
                            + current_registry_key + ")", re);
        }

    }
	
	/**
	 * Turns one named list from the parsed winmsd report into a section, titled section_name when
	 * one is given or msd_section_name otherwise. An absent key gives an empty section. An empty
	 * list gives a single placeholder property, for example "No SCSI Information" with an empty
	 * value.
	 */
	private Section collectWinmsdData(Map<String, List<Property>> data, String msd_section_name, String section_name) throws XInfoCollection {
        // A null section_name means the report's own section name is used as the title.
        String report_section_name = (section_name == null) ? msd_section_name
                : section_name;
        // Every call creates and returns a section, whatever the data holds.
        Section section = new Section(report_section_name, true);
        if (data.containsKey(msd_section_name)) {
            List<Property> properties = data.get(msd_section_name);
            if (properties.isEmpty()) {
                section.addProperty(new Property("No " + msd_section_name
                        + " Information", ""));
            } else {
                // Looks the list up in the map again; it is the same list checked above, and its
                // properties are added in report order.
                for (Property prop : data.get(msd_section_name)) {
                    section.addProperty(prop);
                }
            }
        }
        return section;
    }
	
	/**
	 * Builds the "General" section from the ComputerName and CurrentVersion registry keys, the
	 * current time and the running JVM. Any RegistryException is rethrown as XInfoCollection,
	 * which aborts getSystemInformation.
	 */
	private Section collectGeneralProperties() throws XInfoCollection {
        // Title of the section that getSystemInformation attaches first and may later extend with
        // an OS Version property.
        Section section = new Section("General");
        try {
            RegistryKey reg_key = new RegistryKey(2,
                    "System\\CurrentControlSet\\Control\\ComputerName\\ComputerName\\", 1);
            
            // Getting a value with a default yields "<Unknown>" when the value is missing, rather
            // than an exception.
            section.addProperty(new Property("Computer Name", reg_key.getStringValue("ComputerName", "<Unknown>")));
            
            // Captures the collection time when this section is built.
            DateTime dt = new DateTime();
            // In the pattern, the quoted 'h' is a literal letter between hours and minutes, giving
            // text such as "14h05:09" followed by month, day and year.
            section.addProperty(new Property("Report Last Updated", dt.get("HH'h'mm:ss MMM dd yyyy")));
            
            reg_key.close();
            // Reopens the same CurrentVersion key that getSystemInformation reads, this time for
            // the registered organization and owner.
            reg_key = new RegistryKey(2, "Software\\Microsoft\\Windows NT\\CurrentVersion\\", 1);
            
            // Organization and owner fall back to "<Unknown>" when their values are missing.
            section.addProperty(new Property("Organization", reg_key.getStringValue("RegisteredOrganization", "<Unknown>")));
            section.addProperty(new Property("Owner", reg_key.getStringValue("RegisteredOwner", "<Unknown>")));
            reg_key.close();
            
            RuntimeMXBean mx = ManagementFactory.getRuntimeMXBean();
            // The VM name, version and vendor are joined with single spaces.
            section.addProperty(new Property("Java VM Version", mx.getVmName()+" "+mx.getVmVersion()+" "+mx.getVmVendor() ));
            
        } catch (RegistryException e) {
            throw new XInfoCollection("Registry exception while reading General Properties", e);
        }
        return section;
    }
	
    /**
     * Lists each sub-key of the SCHANNEL Protocols key and, for each, a Client and a Server
     * section. A missing protocol-type key shows "Not Set", and each of its two values shows Yes,
     * No or Not Set. A failure opening or listing the Protocols key becomes an error property, not
     * an exception.
     */
    private Section collectSchannelProtocolsInfo() throws XInfoCollection {

        // Returned even on error, holding either the protocol sub-sections or a single error
        // property.
        Section schannel_section = new Section("Secure Channel (SCHANNEL) Protocols");
        // Declared outside the try so that the finally block can reach whichever key was assigned
        // last.
        RegistryKey reg_key = null;

        try {
            reg_key = new RegistryKey(2, SCHANNEL_PROTOCOLS_REGISTRY_PATH, 1);
            // Only the sub-key names are needed here, so the Protocols key is closed right after
            // listing them.
            String[] protocols = reg_key.subKeys();
            reg_key.close();
            
            // Both locals are reassigned on every pass; each protocol gets new Client and Server
            // sections.
            Section protocol_section = null, protocol_type_section = null;
            for (String protocol: protocols) {
                protocol_section = new Section(protocol);
                
                // The fixed order puts Client before Server under every protocol.
                for (String protocol_type: new String[]{"Client", "Server"}) {
                    protocol_type_section = new Section(protocol_type);
                    // Returns null instead of throwing when the key is absent, which selects the
                    // "Not Set" branch.
                    reg_key = openProtocolTypeKey(SCHANNEL_PROTOCOLS_REGISTRY_PATH + protocol + "\\" + protocol_type);
                    if (reg_key == null) {
                        protocol_type_section.addProperty(new Property("Not Set", ""));
                    } else {
                        // Each value is read on its own, so a missing Enabled value does not hide
                        // DisabledByDefault.
                        protocol_type_section.addProperty(createProtocolTypeProperty("Enabled", reg_key));
                        protocol_type_section.addProperty(createProtocolTypeProperty("DisabledByDefault", reg_key));
                        reg_key.close();
                    }
                    protocol_section.addSection(protocol_type_section);
                }
                
                schannel_section.addSection(protocol_section);
            }
        } catch (RegistryException e) {
            // The RegistryException message becomes the property value, so the report shows why
            // collection stopped.
            schannel_section.addProperty(new Property("Error retrieving SCHANNEL Protocols Information", e.getMessage()));

        } finally {
            // Closes the last key assigned when it is not null, including the Protocols key if
            // listing its sub-keys failed.
            if (reg_key != null) reg_key.close();
        }

        return schannel_section;
    }
    
    /**
     * Maps a DWORD to text: 0 gives "No" and any other value gives "Yes", so Enabled=1 shows "Yes"
     * and DisabledByDefault=0 shows "No". A value that can't be read gives "Not Set" instead of an
     * exception.
     */
    private Property createProtocolTypeProperty(String value_name, RegistryKey key) {
        try {
            int value = key.getIntValue(value_name);
            return new Property(value_name, value != 0 ? "Yes" : "No" );
        } catch (RegistryException e) {
            return new Property(value_name, "Not Set");
        }
    }
    
    /**
     * Opens a key, or returns null when it can't be opened, so the caller can tell an absent
     * Client or Server key apart without a try block.
     */
    private RegistryKey openProtocolTypeKey(String key_name) {
        RegistryKey registry = null;

        try {
            registry = new RegistryKey(2, key_name, 1);
        } catch (RegistryException e) {
            return null;
        }

        return registry;
    }

    /**
     * Builds an event log page whose heading carries the log title, host name and date string. Its
     * single child is an EventLogEntryIterator for that log, so entries are pulled when the page
     * is processed. The page is returned wrapped in a SectionPageLink labelled with the same
     * title.
     */
    private Section collectWindowsEventLogSubSection(EventLog.EEventLogType event_log_type) throws XInfoCollection {
        // Add a section to write the information for the current event log , 'application', 'system' etc
        String event_log_desc = getEventLogSectionName(event_log_type);

        // Uses the helper classes for event logs and html formatting/pagination
        InfoCollectionHelper helper = InfoCollectionHelper.getInstance();

        // Section page and child items
        EventLogInfoPage event_log_page = new EventLogInfoPage(getEventLogInfoPageName(event_log_type));
        event_log_page.addHeading(new Heading(event_log_desc, helper.getHostName(), helper.getDateString()));

        // Add the event log entries.
        event_log_page.addChildItem(new EventLogEntryIterator(helper.getHostName(), event_log_type));

        // Add a link to this page as a subsection in the event logs section
        SectionPageLink subsection_page_link = new SectionPageLink(event_log_desc, event_log_page);
        return subsection_page_link;
    }

    /**
     * Only the exact variants WINDOWS_2003 and WINDOWS_2008 get the four AFD backlog values;
     * equality is used here, not atLeast, so any other variant gets an empty list.
     */
    private static ArrayList<ValueProperty<Byte[]>> fetchAfdValueProperties(Shell.OSVariant os_variant) {
        // A new converter per call turns each raw registry byte array into a decimal string.
        ByteArrayStringConverter byte_converter = new ByteArrayStringConverter();
        ArrayList<ValueProperty<Byte[]>> registry_properties = new ArrayList<ValueProperty<Byte[]>>();
        // The four values are read from the AFD Parameters key in a fixed order: enable, minimum,
        // maximum and growth delta.
        if ((os_variant == Shell.OSVariant.WINDOWS_2003) || (os_variant == Shell.OSVariant.WINDOWS_2008)) {
            String afd_registry_key = "SYSTEM\\CurrentControlSet\\Services\\AFD\\Parameters";
            // Enable Dynamic Backlog
            registry_properties.add(new ValueProperty<Byte[]>(PROPERTY_ENABLE_DYNAMIC_BACKLOG, fetchRegistryDword(2, afd_registry_key, "EnableDynamicBacklog"), byte_converter, "A global switch that enables AFD.SYS functionality to withstand large numbers of SYN_RCVD connections efficiently."));
            // Minimum Dynamic Backlog
            registry_properties.add(new ValueProperty<Byte[]>(PROPERTY_MIN_DYNAMIC_BACKLOG, fetchRegistryDword(2, afd_registry_key, "MinimumDynamicBacklog"), byte_converter, "Specifies the minimum number of free connections allowed on a listening endpoint. If the number of free connections drops below this value, a thread is queued to create additional free connections."));
            // Maximum Dynamic Backlog
            registry_properties.add(new ValueProperty<Byte[]>(PROPERTY_MAX_DYNAMIC_BACKLOG, fetchRegistryDword(2, afd_registry_key, "MaximumDynamicBacklog"), byte_converter, "Controls the maximum number of \"quasi-free\" connections allowed on a listening endpoint. \"Quasi-free\" connections include the number of free connections plus those connections in a half-connected (SYN_RECEIVED) state."));
            // Dynamic Backlog Growth Size
            registry_properties.add(new ValueProperty<Byte[]>(PROPERTY_DYNAMIC_BACKLOG_GROWTH, fetchRegistryDword(2, afd_registry_key, "DynamicBacklogGrowthDelta"), byte_converter, "Controls the number of free connections to create when additional connections are necessary."));
        }
        return registry_properties;
    }

    /**
     * WINDOWS_2003 and WINDOWS_2008 get seven extra Tcpip values. Every variant at least
     * WINDOWS_2003 gets KeepAliveTime and KeepAliveInterval, so that is two entries on newer
     * variants and nine on those two. Older variants get an empty list.
     */
    private static ArrayList<ValueProperty<Byte[]>> fetchTcpValueProperties(Shell.OSVariant os_variant) {
        // A new converter per call, the same as in fetchAfdValueProperties.
        ByteArrayStringConverter byte_converter = new ByteArrayStringConverter();
        ArrayList<ValueProperty<Byte[]>> registry_properties = new ArrayList<ValueProperty<Byte[]>>();
        // Repeats the caller's OS check, so the method also gives an empty list when called for an
        // older variant.
        if (os_variant.atLeast(Shell.OSVariant.WINDOWS_2003)) {
            String tcp_registry_key = "SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters";
            // Equality checks here limit the seven older Tcpip values to those two variants
            // exactly.
            if ((os_variant == Shell.OSVariant.WINDOWS_2003) || (os_variant == Shell.OSVariant.WINDOWS_2008)) {
                // TcpTimedWaitDelay
					registry_properties.add(new ValueProperty<Byte[]>(PROPERTY_TIMED_WAIT_DELAY, fetchRegistryDword(2, tcp_registry_key, "TcpTimedWaitDelay"), byte_converter, "Determines the time that must elapse before TCP can release a closed connection and reuse its resources. This interval between closure and release is known as the TIME_WAIT state or 2MSL state. During this time, the connection can be reopened at much less cost to the client and server than establishing a new connection."));
                // MaxUserPort
                registry_properties.add(new ValueProperty<Byte[]>(PROPERTY_MAX_USER_PORT, fetchRegistryDword(2, tcp_registry_key, "MaxUserPort"), byte_converter, "Determines the highest port number TCP can assign when an application requests an available user port from the system. Typically, ephemeral ports (those used briefly) are allocated to port numbers 1024 through 5000."));
                // TcpMaxDataRetransmissions
                registry_properties.add(new ValueProperty<Byte[]>(PROPERTY_MAX_DATA_RETRANS, fetchRegistryDword(2, tcp_registry_key, "TcpMaxDataRetransmissions"), byte_converter, "Determines how many times TCP retransmits an unacknowledged data segment on an existing connection. TCP retransmits data segments until they are acknowledged or until this value expires."));
                // MaxHashTableSize
                registry_properties.add(new ValueProperty<Byte[]>(PROPERTY_MAX_HASH_TABLE_SIZE, fetchRegistryDword(2, tcp_registry_key, "MaxHashTableSize"), byte_converter, "Determines the size of the hash table in which TCP control blocks (TCBs) are stored."));
                // MaxFreeTcbs
                registry_properties.add(new ValueProperty<Byte[]>(PROPERTY_MAX_FREE_TCBS, fetchRegistryDword(2, tcp_registry_key, "MaxFreeTcbs"), byte_converter, "Determines the number of TCP control blocks (TCBs) the system creates to support active connections. Because each connection requires a control block, this value determines how many active connections TCP can support simultaneously. If all control blocks are used and more connection requests arrive, TCP can prematurely release connections in the TIME_WAIT state in order to free a control block for a new connection."));
                // TcpNumConnections
                registry_properties.add(new ValueProperty<Byte[]>(PROPERTY_MAX_TCP_CONNECTIONS, fetchRegistryDword(2, tcp_registry_key, "TcpNumConnections"), byte_converter, "Determines the maximum number of connections that TCP can have open simultaneously."));
                // TcpAckFrequency
                registry_properties.add(new ValueProperty<Byte[]>(PROPERTY_TCP_ACK_FREQ, fetchRegistryDword(2, tcp_registry_key, "TcpAckFrequency"), byte_converter, "Determines the number of TCP acknowledgments (ACKs) that will be outstanding before the delayed ACK timer is ignored."));
            }
            // KeepAliveTime
            registry_properties.add(new ValueProperty<Byte[]>(PROPERTY_KEEP_ALIVE_TIME, fetchRegistryDword(2, tcp_registry_key, "KeepAliveTime"), byte_converter, "Determines how often TCP sends keep-alive transmissions. TCP sends keep-alive transmissions to verify that an idle connection is still active. This entry is used when the remote system is responding to TCP. Otherwise, the interval between transmissions is determined by the value of the KeepAliveInterval entry."));
            // KeepAliveInterval
            registry_properties.add(new ValueProperty<Byte[]>(PROPERTY_KEEP_ALIVE_INTERVAL, fetchRegistryDword(2, tcp_registry_key, "KeepAliveInterval"), byte_converter, "Determines how often TCP repeats keep-alive transmissions when no response is received. TCP sends keep-alive transmissions to verify that idle connections are still active. This prevents TCP from inadvertently disconnecting active connections."));
        }
        // Values that can't be read are still listed with empty arrays, so each property appears
        // in the report as "<Undefined>".
        return registry_properties;
    }

        /*
         * Method to fetch the registry representation of an unsigned decimal number into a Byte array
         * (an empty array if the value can't be read)
         */
        private static Byte[] fetchRegistryDword(int root, String key, String name) {
            // An empty array is the result whenever the key or value can't be read, and the
            // converter shows it as "<Undefined>". Otherwise each primitive byte is boxed into a
            // Byte[] element in the same order.
            Byte[] value = new Byte[0];
            try {
                RegistryKey registry_key = new RegistryKey(root, key, 1);
                byte[] bytes = registry_key.getBinaryValue(name);
                value = new Byte[bytes.length];
                for (int i=0; i<bytes.length; i++) {
                    value[i] = bytes[i];
                }
            }
            catch (RegistryException e){}
            return value;
        }

        /*
         * String converter that displays the contents of a byte array as an unsigned little-endian integer
         *  
         */
        private static class ByteArrayStringConverter implements ValueProperty.IStringConverter<Byte[]> {
            
            /**
             * Reads the bytes as an unsigned little-endian integer, with byte i weighted by 256 to
             * the power i. The bytes {44, 1, 0, 0} give 44 + 1*256 = 300. An empty array gives
             * "<Undefined>".
             */
            public String convert(Byte[] raw_value) {
                
                String string_value = "";
                if (raw_value.length == 0) {
                    string_value = "<Undefined>";
                }
                else {
                    long long_value = 0L;
                    for (int i=0; i<raw_value.length; i++) {
                        long unsigned_byte = raw_value[i].longValue();
                        // Java bytes are signed, so adding 256 restores the unsigned value: -1
                        // becomes 255, and -128 becomes 128.
                        if (unsigned_byte < 0) unsigned_byte += 256;
                        // Math.pow makes the product a double, and the compound += narrows it back
                        // to long. For the 4-byte DWORD values read here every term is exact, so
                        // at most 4294967295 is produced.
                        long_value += (unsigned_byte * Math.pow(256, i));
                    }
                    // The sum is printed in plain decimal, without separators or a hex prefix.
                    string_value = Long.toString(long_value);
                }
                return string_value;
            }
        }
}
