package belvidor.realtime.apps.systeminfo.infocollection.strategy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.naming.Binding;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

import belvidor.realtime.apps.systeminfo.SystemInfoConfig;
import belvidor.realtime.apps.systeminfo.enums.EDraftCapture;
import belvidor.realtime.apps.systeminfo.enums.EInterchangeType;
import belvidor.realtime.apps.systeminfo.enums.EOSPlatform;
import belvidor.realtime.apps.systeminfo.enums.EProtocol;
import belvidor.realtime.apps.systeminfo.enums.EState;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.collectors.RealtimeSectionCollector;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.DatabaseCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.env.LicenseInspector;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * The strategy for retrieving system information on the operating system where
 * Realtime is installed.
 * <p>
 * This strategy uses previously defined info items and the various "get"
 * methods to gather the required info on the specific OS/database. It will then
 * populate the item in the proper section and section format for
 * display/storage.
 * </p>
 * <p>
 * Implementing subclasses of this strategy must fill out functionality for all
 * abstract or un-overridden methods. This strategy is based on the Strategy
 * pattern and XInfoCollection is the context.
 * </p>
 * 
 * @see belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection
 */
public abstract class AOSInfoCollectionStrategy {
	/**
	 * The processing type of external processing nodes that perform Dynamic
	 * Currency Conversion.
	 */
	private static final String DYNAMIC_CURRENCY_CONVERSION = "DynamicCurrencyConversion";

	// Section names.
	public static final String SECTION_MEMORY = "Memory Status";
	public static final String SECTION_STORAGE = "Fixed Storage";
	public static final String SECTION_TCP_IP = "TCP/IP Settings";
	public static final String SECTION_MISC = "Miscellaneous";
	public static final String SECTION_SAP_INFO = "SAP Information";
	public static final String SECTION_STATISTICS = "Statistics";
	public static final String SECTION_SUPPORT_FRAMEWORK = "Support Framework";
	public static final String SECTION_TXN_VOLUME = "Transaction volume history";
	public static final String SECTION_PROPERTIES = "Properties";
	public static final String SECTION_PROPERTIES_SYSTEM = "System Properties";
	public static final String SECTION_PROPERTIES_DB = "Database Properties";
	public static final String SECTION_PART_PROPERTIES_DB = "Database Participant Properties";
	public static final String SERVER_PROPERTIES = "Server Properties";
	public static final String SECTION_SW_FAIL_EVENTS = "Software Failure Events";
	public static final String SECTION_APPQ_HIGH_EVENTS = "Event 31's (App Queue High Threshold)";
	public static final String SECTION_DATA_SOURCES = "Data sources";
	public static final String SECTION_INTERFACES = "Interfaces";
	public static final String SECTION_AUDIT_TRAIL = "Audit Trail";
	public static final String SECTION_RT_SOFTWARE = "Realtime Software";
	public static final String SECTION_LICENSE = "License Details";
	public static final String SECTION_BIN_LIST_GROUPS = "BIN List Groups";

	// Common property names (used in multiple sections).
	public static final String PROPERTY_AUDIT_TABLE_SIZE = "Audit Trail Records - Number of Records";
	public static final String PROPERTY_PARTICIPANT = "Participant";
	public static final String PROPERTY_SAP_PROTOCOL = "Protocol";
	public static final String PROPERTY_SAP_SETUP_DATA = "Setup Data";
	public static final String PROPERTY_INTERFACE_APPLICATION_TYPE = "Type";
	public static final String PROPERTY_LOGGED_SUPPORT_EVENTS = "Logged Support Events";
	public static final String PROPERTY_SUPPORT_EVENT_RETEN = "Support Event Retention Period";
	public static final String PROPERTY_TXN_TABLES_ACTIVE = "Active Transaction Tables";
	public static final String PROPERTY_TXN_TABLES_RETEN = "Transaction Table Retention Period";
	public static final String PROPERTY_TXN_SAF = "Transactions in Store-and-forward";
	public static final String PROPERTY_LICENSE_EXP_DATE = "Expiration Date";

	// Common property values.
	private static final String NIL = "NIL";
	private static final String ALL = "<All>";
	private static final String UNSPECIFIED = "Unspecified";
	private static final String YES = "Yes";
	private static final String NO = "No";
	private static final String UNKNOWN = "Unknown";

	private SystemInfoConfig config;

	/**
	 * Subclasses must call this constructor.
	 * 
	 * @param systeminfo_config
	 *            The application configuration object used to configure this
	 *            application.
	 */
	protected AOSInfoCollectionStrategy(SystemInfoConfig systeminfo_config) {
		// The stored config is read later, for example for the interface parameter option in
		// getRealtimeInterfaces.
		this.config = systeminfo_config;

	}

	/**
	 * @return The SystemInfoConfig object that controls all configuration for
	 *         the utility.
	 */
	public SystemInfoConfig getConfig() {
		return this.config;
	}

	/**
	 * Get the system information for the OS where Realtime is installed. This
	 * should include non-realtime information as defined by
	 * {@link AOSInfoCollectionStrategy#getStorageInformation()},
	 * {@link AOSInfoCollectionStrategy#getTcpIpInformation()}, and
	 * {@link AOSInfoCollectionStrategy#getMemoryStatus(long)}. Note that this
	 * should NOT override
	 * {@link AOSInfoCollectionStrategy#getMiscellaneousInformation()}, that
	 * should be a direct call to the super.
	 * 
	 * @return The system information section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting all system info.
	 */
	public abstract Section getSystemInformation() throws XInfoCollection;

	/**
	 * <p>
	 * Get the realtime information for the OS where Realtime is installed. This
	 * should include all vital non-Realtime information (including but not
	 * limited to the software installed, filesystem properties, etc...).
	 * </p>
	 * 
	 * <p>
	 * <b>This section can be called externally</b>. Make sure that all required
	 * connections are obtained before making external calls if that is the
	 * preferred option.
	 * </p>
	 * 
	 * @return An array of realtime information.
	 * @throws XInfoCollection
	 *             If any errors occur while getting all realtime info.
	 */
	public List<Section> getRealtimeInformation() throws XInfoCollection {
		// The list order is the display order; new sections must be inserted where they should
		// appear.
		List<Section> sections = new ArrayList<Section>();
		/*
		 * The order that these appear in the GUI display must be kept in mind
		 * when adding additional sections.
		 */
		sections.add(this.getRealtimeBindings());
		sections.add(this.getRealtimeSoftware());
		sections.add(this.getRealtimeBillableFeatures());
		sections.add(this.getRealtimeServices());
		sections.add(this.getRealtimeTasks());
		sections.add(this.getRealtimeProperties());
		sections.add(this.getRealtimeHSM());
		sections.add(this.getRealtimeSourceNodes());
		sections.add(this.getRealtimeSinkNodes());
		sections.add(this.getRealtimeSinkNodeGroups());
		sections.add(this.getRealtimeControlNodes());
		sections.add(this.getRealtimeExternalProcessingNodes());
		sections.add(this.getRealtimeDCCBinListGroups());
		sections.add(this.getRealtimeCards());
		sections.add(this.getRealtimeRouting());
		sections.add(this.getRealtimeTransactionGroups());
		sections.add(this.getRealtimeParticipants());
		sections.add(this.getRealtimeInterfaces());
		sections.add(this.getRealtimeCertificates());
		sections.add(this.getRealtimeCipherSuites());
		sections.add(this.getRealtimeJavaPlugInClasses());
		sections.add(this.getRealtimeStatistics());
		return sections;
	}

	/**
	 * Get all event logs for the OS where Realtime is installed. All filtering
	 * is handled inside the strategy.
	 * 
	 * @return The list of event logs.
	 * @throws XInfoCollection
	 *             If any errors occur while gathering event log info.
	 */
	public abstract List<Section> getEventLogs() throws XInfoCollection;

	/**
	 * Get memory status info for the OS where Realtime is installed.
	 * 
	 * @param process_memory_threshold
	 *            A defined memory threshold for processes. 'Large' processes
	 *            are specified as those processes which have a working set
	 *            greater than this amount.
	 * @return The memory status section.
	 * @throws XInfoCollection
	 *             If any errors occur while attempting to gather memory info.
	 */
	public Section getMemoryStatus(long process_memory_threshold)
			throws XInfoCollection {
		return null;
	}

	/**
	 * Get storage information for the OS where Realtime is installed.
	 * 
	 * @return The storage information section.
	 * @throws XInfoCollection
	 *             If any errors occur while attempting to gather storage info.
	 */
	public Section getStorageInformation() throws XInfoCollection {
		return null;
	}

	/**
	 * Get TCP/IP information for the OS where Realtime is installed.
	 * 
	 * @return The TCP/IP information section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting TCP/IP info.
	 */
	public Section getTcpIpInformation() throws XInfoCollection {
		return null;
	}

	/**
	 * Get miscellaneous information for the OS where Realtime is installed.
	 * 
	 * @return The miscellaneous section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get additional service
	 *             info.
	 */
	public Section getMiscellaneousInformation() throws XInfoCollection {
		return null;
	}

	/**
	 * <p>
	 * Get additional service information for the OS where Realtime is
	 * installed.
	 * </p>
	 * 
	 * <p>
	 * <b>This section can be called externally</b>. Make sure that all required
	 * connections are obtained before making external calls if that is the
	 * preferred option.
	 * </p>
	 * 
	 * @return The services section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get additional service
	 *             info.
	 */
	protected abstract Section getRealtimeServices() throws XInfoCollection;

	/**
	 * Get information about the Realtime Framework software installed on this
	 * system.
	 * 
	 * @return The software section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get realtime software
	 *             info.
	 */
	protected Section getRealtimeSoftware() throws XInfoCollection {
		Section sw_section = new Section(SECTION_RT_SOFTWARE);

		// Audit state is shown as the strings True or False rather than Yes or No.
		sw_section.addProperty(new Property("Audit Trail Enabled?",
				isAuditTrailEnabled() ? "True" : "False"));
		sw_section.addSection(getRealtimeLicense());

		ApplicationRegistry registry = belvidor.realtime.sdk.env.Shell
				.getApplicationRegistry();
		// Add all information about the applications.
		Map<String, ApplicationRegistry.ApplicationDefn> applications = new TreeMap<String, ApplicationRegistry.ApplicationDefn>(
				registry.getApplications());
		// Copying into a TreeMap lists the applications sorted by their registry key.
		for (String application : applications.keySet()) {
			Section app_section = new Section(application);
			ApplicationRegistry.ApplicationDefn app_definition = applications.get(application);
			if (app_definition != null) {
				app_section
						.addProperty(new Property("Name", app_definition
								.getName()));
				app_section.addProperty(new Property("Description",
						app_definition.getDescription()));
				app_section.addProperty(new Property("Version", app_definition
						.getVersion()));
				String previous_version = app_definition.getPreviousVersion();
				app_section
						.addProperty(new Property(
								"Previous installed version",
								previous_version == null ? "<Unknown>"
										: previous_version));
				app_section.addProperty(new Property("Edition", app_definition
						.getEdition()));
				app_section.addProperty(new Property("Install Type",
						app_definition.getInstallType()));
				if (app_definition.getDatabaseServerType() != null) {
					app_section.addProperty(new Property(
							"Database Server Type", app_definition
									.getDatabaseServerType().toString()));
				}
				String directory = app_definition.getLocation();
				app_section.addProperty(new Property("Directory",
						directory == null ? "<Unknown>" : directory));

				// Get the patches for this application.
				Map<String, ApplicationRegistry.PatchDefn> patches = new TreeMap<String, ApplicationRegistry.PatchDefn>(
						app_definition.getPatches());
				if (patches.isEmpty()) {
					app_section.addProperty(new Property("Patches",
							"No registered patches found"));
				} else {
					for (ApplicationRegistry.PatchDefn patch : patches.values()) {
						app_section.addProperty(new Property("Patch "
								+ patch.getNumber(), patch.getDescription()));
					}
				}

				// Loop through application dependencies and add to section.
				Map<String, ApplicationRegistry.ApplicationDependencyDefn> dependencies = new TreeMap<String, ApplicationRegistry.ApplicationDependencyDefn>(
						app_definition.getDependencies());
				if (dependencies.isEmpty()) {
					app_section.addProperty(new Property("Dependencies",
							"No registered dependencies found"));
				} else {
					for (ApplicationRegistry.ApplicationDependencyDefn dep : dependencies.values()) {
						app_section.addProperty(new Property("Dependency", dep
								.getName()
								+ " (" + dep.getMinimumVersion() + ")"));
					}
				}
				sw_section.addSection(app_section);
			}
		}
		return sw_section;
	}

	/**
	 * Get information about the Realtime License section.
	 * 
	 * @return The license details section.
	 * @throws XInfoCollection
	 *             If any errors occur while gathering the license details info.
	 */
	protected Section getRealtimeLicense() throws XInfoCollection {
		Section subsection = new Section(SECTION_LICENSE);

		LicenseInspector.LicenseDetails details = LicenseInspector.getLicenseDetails();
		// The month is written out in full using the default locale, so the text of the expiry
		// date depends on the JVM's locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
		Date exp_date = details.getExpiryDate();
		subsection.addProperty(new Property(PROPERTY_LICENSE_EXP_DATE, sdf
				.format(exp_date)));
		subsection.addProperty(new Property("PCI DSS Compliance Enforced?",
				String.valueOf(details.isPCIDSSComplianceEnforced())));
		subsection.addProperty(new Property("Registered Hosts", details
				.getRegisteredHosts()));
		subsection.addProperty(new Property("Relaxed?", String.valueOf(details
				.isLicenseRelaxed())));

		return subsection;
	}

	/**
	 * Get information about the Realtime Framework billable features enabled on
	 * this system.
	 * 
	 * @return The billable feature section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get realtime property
	 *             info.
	 */
	protected Section getRealtimeBillableFeatures() throws XInfoCollection {
		Section billable_feature_section = new Section("Billable Features");
		billable_feature_section
				.addProperty(new Property(
						"This section lists Realtime Framework features that may be billed for if they are used.",
						""));
		// Add any subsections for the billable features here.
		billable_feature_section.addSection(this.getRealtimeFeatureDCC());
		return billable_feature_section;
	}

	protected Section getRealtimeFeatureDCC() throws XInfoCollection {
		Section dcc_feature_section = new Section(
				"Dynamic Currency Conversion (DCC)");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		// Used for storing a set of DCC external processing nodes here.
		Set<String> ext_proc_DCC_nodes = new HashSet<String>();
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();

				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.EXTERNAL_PROCESSING_NODES));
				// Loop through external processing nodes and add any with DCC
				// enabled to the set.
				while (rs.next()) {
					// Get the name of the external processing node and add to
					// set if the processing type is DCC.
					String ext_proc_node = rs.getString(1);
					// Column 4 holds the processing type, and the match against the DCC type
					// ignores case.
					String processing_type = rs.getString(4);
					if (processing_type
							.equalsIgnoreCase(DYNAMIC_CURRENCY_CONVERSION)) {
						ext_proc_DCC_nodes.add(ext_proc_node);
					}
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading External Processing Nodes from Database", se);
		}

		// Add all DCC external processing sink nodes to the feature section.
		if (!ext_proc_DCC_nodes.isEmpty()) {
			dcc_feature_section
					.addProperty(new Property(
							"The following External Processing Sink Nodes are configured for DCC:",
							""));
			// HashSet iteration order is not defined, so the DCC node list can appear in any
			// order. Names appearing on several rows are listed once.
			for (String ext_proc_dcc_node : ext_proc_DCC_nodes) {
				dcc_feature_section.addProperty(new Property("- "
						+ ext_proc_dcc_node, null));
			}
		} else {
			dcc_feature_section.addProperty(new Property(
					"No External Processing Sink Nodes configured for DCC.",
					""));
		}

		return dcc_feature_section;
	}

	/**
	 * Get information about the Realtime Framework Java plug-in classes.
	 * 
	 * @return The Java plug-in classes section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get the Java plug-in
	 *             class info.
	 */
	protected Section getRealtimeJavaPlugInClasses() throws XInfoCollection {
		Section java_plug_in_classes = new Section("Java Plug-in Classes");
		java_plug_in_classes.addSection(this.getRealtimeCustomClasses());
		java_plug_in_classes.addSection(this.getRealtimeClassRegistry());
		return java_plug_in_classes;
	}

	/**
	 * Get custom class information for this OS where realtime is installed.
	 * 
	 * @return The custom classes section.
	 * @throws XInfoCollection
	 */
	protected Section getRealtimeCustomClasses() throws XInfoCollection {
		Section custom_classes_section = new Section("Custom Classes");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.CUSTOM_CLASSES));
				boolean rs_empty = true;
				while (rs.next()) {
					rs_empty = false;
					String unique_name = rs.getString(1);
					String category = rs.getString(2);
					String display_name = rs.getString(3);
					String class_name = rs.getString(4);
					String parameters = rs.getString(5);
					String description = rs.getString(6);

					Section class_section = new Section(unique_name);
					class_section.addProperty(new Property("Category", category));
					class_section.addProperty(new Property("Display Name",
							display_name));
					class_section.addProperty(new Property("Class Name",
							class_name));
					class_section.addProperty(new Property("Parameters",
							parameters));
					class_section.addProperty(new Property("Description",
							description));

					custom_classes_section.addSection(class_section);
				}
				if (rs_empty) {
					custom_classes_section.addProperty(new Property(
							"No Custom Classes found", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return custom_classes_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error while reading Realtime Custom Classes", se);
		}
	}

	/**
	 * Get class registry information for this OS where realtime is installed.
	 * 
	 * @return The application class registry section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting application class registry
	 *             info.
	 */
	protected Section getRealtimeClassRegistry() throws XInfoCollection {
		Section class_registry_section = new Section("Registered Classes");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				// A HashMap groups class names by application, so the application sections are
				// listed in no defined order. Within one application, the classes keep the query's
				// row order.
				Map<String, List<String>> app_registered_classes = new HashMap<String, List<String>>();
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.CLASS_REGISTRY));
				boolean rs_empty = true;
				while (rs.next()) {
					rs_empty = false;
					String application = rs.getString(1);
					String class_name = rs.getString(2);
					List<String> class_list = app_registered_classes
							.get(application);
					if (class_list == null) {
						class_list = new ArrayList<String>();
						app_registered_classes.put(application, class_list);
					}
					class_list.add(class_name);
				}

				for (String app : app_registered_classes.keySet()) {
					Section app_section = new Section(app);
					List<String> class_names = app_registered_classes.get(app);
					for (String class_name : class_names) {
						app_section.addProperty(new Property(class_name, ""));
					}
					class_registry_section.addSection(app_section);
				}
				if (rs_empty) {
					class_registry_section.addProperty(new Property(
							"No Registered Classes found", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return class_registry_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error while reading class registry ", se);
		}
	}

	/**
	 * Get database information about what realtime tasks are configured and
	 * running in the current realtime environment. This would include
	 * interchanges, terminal applications, and other tasks configured in the
	 * database.
	 * 
	 * @return The tasks section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get task info.
	 */
	protected Section getRealtimeTasks() throws XInfoCollection {
		Section tasks_section = new Section("Tasks");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.TASKS));

				boolean rs_empty = true;
				while (rs.next()) {
					rs_empty = false;
					String task_name = rs.getString(1);
					int task_type = rs.getInt(2);
					String command_port = rs.getString(3);
					String heartbeat = rs.getString(4);
					String downtime = rs.getString(5);
					String uptime = rs.getString(6);
					String start_date = rs.getString(7);
					String last_checked = rs.getString(8);
					int state = rs.getInt(9);

					Section task_section = new Section(task_name);
					task_section.addProperty(new Property("Type",
							RealtimeSectionCollector.ETaskType.valueOf(task_type).toString()));
					task_section.addProperty(new Property("Command Port",
							command_port));

					// EState.valueOf is expected to return null for a code it does not recognise,
					// and that case is shown as <Unknown>.
					EState e_state = EState.valueOf(state);
					if (e_state != null) {
						task_section.addProperty(new Property("State", e_state
								.toString()));
					} else {
						task_section.addProperty(new Property("State",
								"<Unknown>"));
					}

					task_section
							.addProperty(new Property("Last Updated",
									heartbeat == null ? "<Unknown>"
											: heartbeat));
					task_section.addProperty(new Property("Downtime (sec)",
							downtime == null ? "<Unknown>"
									: downtime));
					// The uptime text is parsed as a float and shown with three decimals, so
					// "99.5" is displayed as "99.500 %".
					if (uptime != null) {
						task_section.addProperty(new Property("Uptime (%)",
								String.format("%.3f", Float.valueOf(uptime))
										+ " %"));
					} else {
						task_section.addProperty(new Property("Uptime (%)",
								"<Unknown>"));

					}
					task_section
							.addProperty(new Property("Start Date",
									start_date == null ? "<Unknown>"
											: start_date));
					task_section.addProperty(new Property("Last Checked",
							last_checked == null ? "<Unknown>"
									: last_checked));

					tasks_section.addSection(task_section);
				}
				if (rs_empty) {
					tasks_section.addProperty(new Property("No tasks found", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return tasks_section;
		} catch (SQLException se) {
			throw new XInfoCollection("Error while reading Realtime Tasks", se);
		}
	}

	/**
	 * Get system properties information for the OS where realtime is installed.
	 * This should return the section associated with System.getProperties().
	 * 
	 * @return The system properties section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get realtime system
	 *             properties.
	 */
	protected Section getRealtimeSystemProperties() throws XInfoCollection {
		Section sys_prop_section = new Section(SECTION_PROPERTIES_SYSTEM);
		Properties props = System.getProperties();

		// Every key and value is cast to String. System properties set through
		// System.getProperties with non-String objects would make the cast fail.
		for (Map.Entry<?, ?> entry : props.entrySet()) {
			sys_prop_section.addProperty(new Property((String) entry.getKey(),
					(String) entry.getValue()));
		}
		return sys_prop_section;
	}

	/**
	 * Get information about what realtime database properties exist.
	 * 
	 * @return The database properties section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get realtime database
	 *             properties. This will also notify if any errors occur while
	 *             creating the actual property component.
	 */
	protected Section getRealtimePropertiesFromDatabase()
			throws XInfoCollection {
		Section db_prop_section = new Section(SECTION_PROPERTIES_DB);
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.DB_PROPERTIES));

				boolean rs_empty = true;
				while (rs.next()) {
					rs_empty = false;
					String application = rs.getString(1);
					String property = rs.getString(2);
					String value = rs.getString(3);
					// Only 1 is treated as enabled; any other value, including 0 for SQL NULL,
					// shows Disabled. A null application means the property applies to all
					// applications.
					int enabled = rs.getInt(4);

					// Add the property to the section.
					db_prop_section.addProperty(new Property(property, value
							+ " "
							+ (enabled == 1 ? "(Enabled)" : "(Disabled)")
							+ " ("
							+ (application == null ? "All Applications"
									: application) + ")"));
				}
				if (rs_empty) {
					db_prop_section.addProperty(new Property(
							"No database properties found", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return db_prop_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading Realtime Database Properties", se);
		}
	}

	/**
	 * Get information about what realtime database participant specific
	 * properties exist.
	 * 
	 * @return The database properties section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get realtime database
	 *             participant properties.
	 */
	protected Section getRealtimeParticipantPropertiesFromDatabase()
			throws XInfoCollection {
		Section db_participant_prop_section = new Section(
				SECTION_PART_PROPERTIES_DB);
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.PARTICIPANT_DB_PROPERTIES));

				boolean rs_empty = true;
				/*
				 * Fields in the result set include participant_name,
				 * participant_id, application, property, value, and enabled
				 * (corresponding to columns 1-6 in the result set).
				 */
				while (rs.next()) {
					rs_empty = false;
					String participant_name = rs.getString(1);
					if (participant_name == null) {
						participant_name = "Unknown participant";
					}
					// getInt returns 0 for SQL NULL, so a missing ID is shown as "[ID: 0]" in the
					// value text.
					Integer participant_id = rs.getInt(2);
					String application = rs.getString(3);
					String property = rs.getString(4);
					String value = rs.getString(5);
					int enabled = rs.getInt(6);
					// Set the property value and meta data.
					String prop_value = value
							+ " "
							+ (enabled == 1 ? "(Enabled)" : "(Disabled)")
							+ " ("
							+ (application == null ? "All Applications"
									: application) + ") (" + participant_name
							+ " [ID: " + participant_id + "])";

					// Create the property.
					Property prop = new Property(property, prop_value);
					// The metadata is keyed by the full display string built above, with the
					// participant name as its value.
					prop.putMetaData(prop_value, participant_name);

					db_participant_prop_section.addProperty(prop);
				}
				if (rs_empty) {
					db_participant_prop_section.addProperty(new Property(
							"No database participant properties found", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return db_participant_prop_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading Realtime database participant properties",
					se);
		}
	}

	/**
	 * Get information about what realtime server properties exist.
	 * 
	 * @return The server properties section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get realtime server
	 *             properties.
	 */
	protected Section getRealtimeServerProperties() throws XInfoCollection {
		Section server_prop_section = new Section("Server Properties");
		server_prop_section.addProperty(new Property("Server Identifier",
				convertNullToNone(this.getRealtimeServerID())));
		return server_prop_section;
	}

	/**
	 * Get the server identifier.
	 * 
	 * @return The server identifier for this realtime instance, or null if it
	 *         could not be found.
	 * @throws XInfoCollection
	 *             If any errors occur while looking up the server identifier.
	 */
	private String getRealtimeServerID() throws XInfoCollection {
		String serverId = null;
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.SERVER_ID));

				// Should only be one result.
				while (rs.next()) {
					serverId = rs.getString(1);
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return serverId;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading Realtime Server Identifier from the database",
					se);
		}
	}

	/**
	 * Get all information about what realtime properties exist.
	 * 
	 * @return The properties section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get realtime property
	 *             info. This will also notify if any errors occur while
	 *             creating the actual property component.
	 */
	protected Section getRealtimeProperties() throws XInfoCollection {
		Section prop_section = new Section(SECTION_PROPERTIES);

		prop_section.addSection(getRealtimeSystemProperties());
		prop_section.addSection(getRealtimePropertiesFromDatabase());
		prop_section.addSection(getRealtimeParticipantPropertiesFromDatabase());
		prop_section.addSection(getRealtimeServerProperties());

		List<Section> file_prop_sections = getRealtimePropertyFiles();
		for (Section s : file_prop_sections) {
			prop_section.addSection(s);
		}
		return prop_section;
	}

	/**
	 * Get information about what realtime property files exist in the Belvidor
	 * Framework.
	 * 
	 * @return The list of property file sections.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get realtime property
	 *             files.
	 */
	protected List<Section> getRealtimePropertyFiles() throws XInfoCollection {
		List<Section> sections = new ArrayList<Section>();
		try {

			List<File> property_files = getApplicationPropertyFiles();
			for (File f : property_files) {
				String line = null;
				BufferedReader br = new BufferedReader(new FileReader(f));
				HashMap<String, String> props = new HashMap<String, String>();
				while ((line = br.readLine()) != null) {
					// The limit of 2 splits only at the first '='. "a=b=c" gives key "a" and value
					// "b=c". Lines with no '=' at all, such as comments or blank lines, yield one
					// element and are skipped.
					String[] split_line = line.split("=", 2);
					if (split_line.length < 2) {
						// Skip lines that are not key/value pairs.
						continue;
					}
					String prop_key = split_line[0];
					String prop_value = split_line[1];
					// If a key repeats in a file, the later line wins. Because the map is a
					// HashMap, the properties are added below in no particular order.
					props.put(prop_key, prop_value);
				}
				Section prop_file_section = new Section(f.getName());
				for (Map.Entry<?, ?> e : props.entrySet()) {
					prop_file_section.addProperty(new Property((String) e
							.getKey(), (String) e.getValue()));
				}
				sections.add(prop_file_section);
				br.close();
			}
			return sections;
		} catch (Exception e) {
			throw new XInfoCollection("Error while gathering list of "
					+ "filesystem property files", e);
		}
	}

	/**
	 * Get information about the security devices configured for Realtime.
	 * 
	 * @return The security devices section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get the HSM info.
	 */
	protected Section getRealtimeHSM() throws XInfoCollection {
		Section hsm_section = new Section("Security");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.HSM));

				boolean rs_empty = true;
				while (rs.next()) {
					rs_empty = false;
					String hsm_type = rs.getString(1);
					String desc = rs.getString(2);
					String ip = rs.getString(3);
					String port = rs.getString(4);
					String params = rs.getString(5);
					String active = rs.getString(6);

					Section a_hsm_section = new Section(hsm_type);
					a_hsm_section.addProperty(new Property("Description", desc));
					a_hsm_section.addProperty(new Property("IP Address", ip));
					a_hsm_section.addProperty(new Property("Port", port));
					a_hsm_section.addProperty(new Property("Parameters",
							params));
					a_hsm_section.addProperty(new Property("Active", active));

					hsm_section.addSection(a_hsm_section);
				}
				if (rs_empty) {
					hsm_section.addProperty(new Property(
							"No security devices found", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return hsm_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading HSM information from Database", se);
		}
	}

	/**
	 * Get the source node information configured on this system.
	 * 
	 * @return The source nodes section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the source node section.
	 */
	protected Section getRealtimeSourceNodes() throws XInfoCollection {
		Section source_section = new Section("Source Nodes");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.SRC_NODES));

				ResultSetMetaData rsmd = rs.getMetaData();
				int num_columns = rsmd.getColumnCount();
				// Marks which column, if any, is named "node" in any case. That column's value
				// becomes each child section's title and is left out of the property list.
				int section_column = -1;
				// Sized one larger than the column count so that the 1-based JDBC column indexes
				// can be used directly. Index 0 stays unused.
				String[] column_names = new String[num_columns + 1];
				for (int i = 1; i <= num_columns; i++) {
					String orig_name = rsmd.getColumnName(i);
					if (orig_name.equalsIgnoreCase("node")) {
						section_column = i;
					}
					// Turns a column name into a label by upper-casing only its first character
					// and replacing underscores with spaces. For example, "sink_node_group"
					// becomes "Sink node group".
					column_names[i] = orig_name.substring(0, 1).toUpperCase()
							+ orig_name.substring(1).replace('_', ' ');
				}

				boolean rs_empty = true;
				while (rs.next()) {
					rs_empty = false;
					Section a_source_section = new Section(rs
							.getString(section_column));
					for (int i = 1; i <= num_columns; i++) {
						if (i != section_column) {
							a_source_section.addProperty(new Property(
									column_names[i],
									rs.getString(i) == null ? "<Unknown>"
											: rs.getString(i)));
						}
					}
					source_section.addSection(a_source_section);
				}
				if (rs_empty) {
					source_section.addProperty(new Property(
							"No source nodes found", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return source_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading Source Nodes from Database", se);
		}
	}

	/**
	 * Get the sink node information configured on this system.
	 * 
	 * @return The sink nodes section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the sink nodes section.
	 */
	protected Section getRealtimeSinkNodes() throws XInfoCollection {
		Section sink_section = new Section("Sink Nodes");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.SINK_NODES));

				ResultSetMetaData rsmd = rs.getMetaData();
				int num_columns = rsmd.getColumnCount();
				int section_column = -1;
				// One extra slot so that 1-based JDBC indexes map straight into the array; slot 0
				// is unused.
				String[] column_names = new String[num_columns + 1];
				for (int i = 1; i <= num_columns; i++) {
					String orig_name = rsmd.getColumnName(i);
					if (orig_name.equalsIgnoreCase("node")) {
						section_column = i;
					}
					// Label rule as for source nodes: "max_connections" becomes "Max connections".
					column_names[i] = orig_name.substring(0, 1).toUpperCase()
							+ orig_name.substring(1).replace('_', ' ');
				}

				boolean rs_empty = true;
				while (rs.next()) {
					rs_empty = false;
					Section a_sink_section = new Section(rs
							.getString(section_column));
					for (int i = 1; i <= num_columns; i++) {
						if (i != section_column) {
							a_sink_section.addProperty(new Property(
									column_names[i],
									rs.getString(i) == null ? "<Unknown>"
											: rs.getString(i)));
						}
					}
					sink_section.addSection(a_sink_section);
				}
				if (rs_empty) {
					sink_section.addProperty(new Property("No sink nodes found",
							""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return sink_section;
		} catch (SQLException se) {
			throw new XInfoCollection("Error reading Sink Nodes from Database",
					se);
		}
	}

	/**
	 * Get the sink node group information configured on this system.
	 * 
	 * @return The sink node group section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the sink node groups
	 *             section.
	 */
	protected Section getRealtimeSinkNodeGroups() throws XInfoCollection {
		Section section = new Section("Sink Node Groups");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();
		try {
			try {
				// Store results in a sorted table.
				Map<String, List<Property>> sink_group_map = new TreeMap<String, List<Property>>();

				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.SINK_NODE_GROUPS));

				while (rs.next()) {
					String sink_node_group = rs.getString(1);
					String sink_node = rs.getString(2);

					// Add this sink node to the group map.
					List<Property> group_nodes = sink_group_map
							.get(sink_node_group);
					if (group_nodes == null) {
						group_nodes = new ArrayList<Property>();
						sink_group_map.put(sink_node_group, group_nodes);
					}
					// The group entry is created even when the sink node is null, so a group with
					// no members is still listed, marked "No sink nodes found".
					if (sink_node != null) {
						group_nodes.add(new Property(sink_node, ""));
					}
				}

				if (sink_group_map.isEmpty()) {
					section.addProperty(new Property("No sink node groups found",
							""));
				} else {
					for (String sink_group : sink_group_map.keySet()) {
						Section sink_group_section = new Section(sink_group);
						List<Property> group_nodes = sink_group_map
								.get(sink_group);

						if (group_nodes.isEmpty()) {
							sink_group_section.addProperty(new Property(
									"No sink nodes found", ""));
						} else {
							for (Property group_node : group_nodes) {
								sink_group_section.addProperty(group_node);
							}
						}

						section.addSection(sink_group_section);
					}
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading sink node groups from Database", se);
		}
	}

	/**
	 * Get the control node information configured on this system.
	 * 
	 * @return The control nodes section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the control node section.
	 */
	protected Section getRealtimeControlNodes() throws XInfoCollection {
		Section control_nodes_section = new Section("Control Nodes");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.CONTROL_NODES));

				/*
				 * It is possible to have control nodes with the same name, so
				 * we need a way to uniquely identify control nodes of the same
				 * name. These nodes are returned in alphabetical order so we do
				 * the following.
				 */
				String current_control_node = null;
				// Numbers rows that share a control node name so each gets a distinct section
				// title. Rows A, A, B give "A - 1", "A - 2", "B - 1". This relies on the query
				// returning equal names next to each other; a name that reappears after a
				// different one starts again at 1.
				int current_control_node_count = 0;
				boolean rs_empty = true;

				while (rs.next()) {
					rs_empty = false;
					String control_node = rs.getString(1);
					String source_node = rs.getString(2);
					String sink_node = rs.getString(3);

					// Is this control node the same as the last? If so, then
					// increment the node count.
					if (control_node
							.equalsIgnoreCase(current_control_node)) {
						current_control_node_count++;
					} else {
						// The count gets reset and a new control node is set.
						current_control_node_count = 1;
						current_control_node = control_node;
					}

					// Associate this control node name with a number.
					Section a_control_node_section = new Section(control_node
							+ " - " + current_control_node_count);
					a_control_node_section.addProperty(new Property(
							"Source Node", source_node));
					a_control_node_section.addProperty(new Property("Sink Node",
							sink_node));
					control_nodes_section.addSection(a_control_node_section);
				}
				if (rs_empty) {
					control_nodes_section.addProperty(new Property(
							"No control nodes found", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return control_nodes_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading Control Nodes from Database", se);
		}
	}

	/**
	 * Get the external processing node information configured on this system.
	 * 
	 * @return The external processing nodes section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the external processing node
	 *             section.
	 */
	protected Section getRealtimeExternalProcessingNodes()
			throws XInfoCollection {
		Section ext_proc_nodes_section = new Section(
				"External Processing Nodes");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.EXTERNAL_PROCESSING_NODES));

				/*
				 * It is possible to have external processing nodes with the
				 * same name, so we need a way to uniquely identify external
				 * processing nodes of the same name. These nodes are returned
				 * in alphabetical order so we do the following.
				 */
				String current_ext_proc_node = null;
				// Same numbering scheme as for control nodes. Adjacent equal names, compared
				// case-insensitively, get 1, 2, 3 and so on, and each new name resets the count to
				// 1.
				int current_ext_proc_node_count = 0;
				boolean rs_empty = true;
				while (rs.next()) {
					rs_empty = false;
					String ext_proc_node = rs.getString(1);
					String source_node = rs.getString(2);
					String sink_node = rs.getString(3);
					String processing_type = rs.getString(4);
					String transaction_profile = rs.getString(5);

					// Is this external processing node the same as the last? If
					// so, then increment the node count.
					if (ext_proc_node
							.equalsIgnoreCase(current_ext_proc_node)) {
						current_ext_proc_node_count++;
					} else {
						// The count gets reset and a new external processing
						// node is set.
						current_ext_proc_node_count = 1;
						current_ext_proc_node = ext_proc_node;
					}

					if (transaction_profile == null) {
						transaction_profile = "<None>";
					}

					// Associate this external processing node name with a
					// number.
					Section a_ext_proc_node_section = new Section(ext_proc_node
							+ " - " + current_ext_proc_node_count);
					a_ext_proc_node_section.addProperty(new Property(
							"Source Node", source_node));
					a_ext_proc_node_section.addProperty(new Property(
							"Sink Node", sink_node));
					a_ext_proc_node_section.addProperty(new Property(
							"Processing Type", processing_type));
					a_ext_proc_node_section.addProperty(new Property(
							"Transaction Profile", transaction_profile));
					ext_proc_nodes_section.addSection(a_ext_proc_node_section);
				}

				if (rs_empty) {
					ext_proc_nodes_section.addProperty(new Property(
							"No external processing nodes found", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return ext_proc_nodes_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading External Processing Nodes from Database", se);
		}
	}

	/**
	 * Get the card information configured on this system.
	 * 
	 * @return The card section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the cards section.
	 */
	protected Section getRealtimeCards() throws XInfoCollection {
		// The top level section.
		Section section = new Section("Cards");

		// The child sections.
		section.addSection(this.getRealtimeCardProducts());
		section.addSection(this.getRealtimeCardProfiles());
		section.addSection(this.getRealtimeCardSets());
		section.addSection(this.getRealtimeCardAccountProfiles());
		section.addSection(this.getRealtimeBINListSuppliers());
		return section;
	}

	/**
	 * Get the BIN list supplier information configured on this system.
	 * 
	 * @return The BIN list suppliers section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the BIN list supplier
	 *             section.
	 */
	protected Section getRealtimeBINListSuppliers() throws XInfoCollection {
		Section section = new Section("BIN List Suppliers");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.BIN_LIST_SUPPLIERS));

				boolean rs_empty = true;
				while (rs.next()) {
					rs_empty = false;
					String bin_list_supplier = rs.getString(1);
					section.addProperty(new Property(bin_list_supplier, ""));
				}
				if (rs_empty) {
					section.addProperty(new Property("No BIN list suppliers found",
							""));
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading BIN list supplier data from database", se);
		}
	}

	/**
	 * Get the account profile information configured on this system.
	 * 
	 * @return The account profiles section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the account profiles
	 *             section.
	 */
	protected Section getRealtimeCardAccountProfiles() throws XInfoCollection {
		Section section = new Section("Account Profiles");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		// The same connection, statement and result-set variables are reused across three queries
		// in a row. Each inner finally releases them before the next block opens new ones.
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();

		// Used for storing each account profile's allowed transactions, and
		// limits classes (this is stored as a limits section).
		Map<String, List<Property>> acct_prof_allowed_trans = new HashMap<String, List<Property>>();
		Map<String, List<Section>> acct_prof_limits_classes = new HashMap<String, List<Section>>();

		// Get the allowed transactions for this account profile.
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.CARDS_ACCOUNT_PROFS_ALLOWED_TRANS));

				// Loop through each allowed transaction and map to the correct
				// account profile.
				while (rs.next()) {
					String account_profile = rs.getString(1);
					String tran_type = rs.getString(2);
					String tran_type_name = rs.getString(3);
					// The list for this account profile.
					List<Property> allowed_trans = acct_prof_allowed_trans
							.get(account_profile);
					// Does an allowed transaction list exist for this account
					// profile? If not, then create one and map it to the
					// account profile.
					if (allowed_trans == null) {
						allowed_trans = new ArrayList<Property>();
						acct_prof_allowed_trans.put(account_profile,
								allowed_trans);
					}

					// Associate this transaction type property with the account
					// profile
					allowed_trans.add(new Property(tran_type + " - "
							+ tran_type_name, ""));
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading account profile allowed transaction data from database",
					se);
		}

		// Get all limits classes for every account profile (note that an
		// account profile may have 0 or more limits classes). This is
		// represented as an array of Sections, where each section is a limits
		// class.
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.CARDS_ACCOUNT_PROFS_LIMITS_CLASSES));

				// Loop through each limits class and map to the correct account
				// profile.
				while (rs.next()) {
					String account_profile = rs.getString(1);

					String limits_class = rs.getString(2);
					Section limits_section = new Section(limits_class);

					// Store the issuer local limits for this account profile.
					Section iss_local_section = new Section("Issuer Local Limits");
					String iss_local_limit_id = rs.getString(3);
					double iss_local_cash = rs.getDouble(4);
					double iss_local_goods_cash = rs.getDouble(5);
					double iss_local_goods_cash_intervene = rs.getDouble(6);
					iss_local_section
							.addProperty(new Property("Limit ID", iss_local_limit_id));
					iss_local_section.addProperty(new Property("Cash",
							formatMinorAmount(iss_local_cash)));
					iss_local_section.addProperty(new Property(
							"Goods and Cash", formatMinorAmount(iss_local_goods_cash)));
					iss_local_section
							.addProperty(new Property("Goods and Cash Intervention",
									formatMinorAmount(iss_local_goods_cash_intervene)));
					limits_section.addSection(iss_local_section);

					// Store the issuer offline limits for this account profile.
					Section iss_offl_section = new Section("Issuer Offline Limits");
					String iss_offl_limit_id = rs.getString(7);
					double iss_offl_cash = rs.getDouble(8);
					double iss_offl_goods_cash = rs.getDouble(9);
					double iss_offl_goods_cash_intervene = rs.getDouble(10);
					iss_offl_section
							.addProperty(new Property("Limit ID", iss_offl_limit_id));
					iss_offl_section.addProperty(new Property("Cash",
							formatMinorAmount(iss_offl_cash)));
					iss_offl_section.addProperty(new Property("Goods and Cash",
							formatMinorAmount(iss_offl_goods_cash)));
					iss_offl_section
							.addProperty(new Property("Goods and Cash Intervention",
									formatMinorAmount(iss_offl_goods_cash_intervene)));
					limits_section.addSection(iss_offl_section);

					// Store the card acceptor local limits for this account
					// profile.
					Section ca_local_section = new Section("Card Acceptor Local Limits");
					String ca_local_limit_id = rs.getString(11);
					double ca_local_cash = rs.getDouble(12);
					double ca_local_goods_cash = rs.getDouble(13);
					double ca_local_goods_cash_intervene = rs.getDouble(14);
					ca_local_section.addProperty(new Property("Limit ID",
							ca_local_limit_id));
					ca_local_section.addProperty(new Property("Cash",
							formatMinorAmount(ca_local_cash)));
					ca_local_section.addProperty(new Property("Goods and Cash",
							formatMinorAmount(ca_local_goods_cash)));
					ca_local_section
							.addProperty(new Property("Goods and Cash Intervention",
									formatMinorAmount(ca_local_goods_cash_intervene)));
					limits_section.addSection(ca_local_section);

					// Store the card acceptor offline limits for this account
					// profile.
					Section ca_offl_section = new Section("Card Acceptor Offline Limits");
					String ca_offl_limit_id = rs.getString(15);
					double ca_offl_cash = rs.getDouble(16);
					double ca_offl_goods_cash = rs.getDouble(17);
					double ca_offl_goods_cash_intervene = rs.getDouble(18);
					ca_offl_section.addProperty(new Property("Limit ID",
							ca_offl_limit_id));
					ca_offl_section.addProperty(new Property("Cash",
							formatMinorAmount(ca_offl_cash)));
					ca_offl_section.addProperty(new Property("Goods and Cash",
							formatMinorAmount(ca_offl_goods_cash)));
					ca_offl_section.addProperty(new Property(
							"Goods and Cash Intervention",
							formatMinorAmount(ca_offl_goods_cash_intervene)));
					limits_section.addSection(ca_offl_section);

					// The list for this account profile.
					List<Section> limits_classes = acct_prof_limits_classes
							.get(account_profile);

					// Does a limits class array exist for this account profile?
					// If
					// not, then create one and map it to the account profile.
					if (limits_classes == null) {
						limits_classes = new ArrayList<Section>();
						acct_prof_limits_classes.put(account_profile,
								limits_classes);
					}

					// Associate this limits class with the account profile.
					limits_classes.add(limits_section);
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading account profile limits data from database",
					se);
		}

		// Get all account profile data.
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.CARDS_ACCOUNT_PROFS));

				boolean rs_empty = true;
				while (rs.next()) {
					rs_empty = false;
					String acct_prof = rs.getString(1);
					String acct_type_code = rs.getString(2);
					String acct_type_desc = rs.getString(3);
					int intervene_proc = rs.getInt(4);
					int draft_capture = rs.getInt(5);
					int pin_entry_req = rs.getInt(6);
					String use_ca_limits = rs.getString(7);
					String signature_req = rs.getString(8);
					int manual_pan_entry_allowed = rs.getInt(9);
					String budget_trans_allowed = rs.getString(10);
					double min_budget_amount = rs.getDouble(11);

					// Note that the booleans here are either 1 or 0.

					String intervene_proc_str = UNKNOWN;
					// 0 = <blank> for intervention action
					// 1 = voice call
					if (intervene_proc == 0) {
						intervene_proc_str = "<None>";
					} else if (intervene_proc == 1) {
						intervene_proc_str = "Voice Call";
					}

					String pin_entry_req_str = UNKNOWN;
					// 0 = never
					// 1 = always
					// 2 = cash transactions only
					if (pin_entry_req == 0) {
						pin_entry_req_str = "Never";
					} else if (pin_entry_req == 1) {
						pin_entry_req_str = "Always";
					} else if (pin_entry_req == 2) {
						pin_entry_req_str = "Cash Transactions Only";
					}

					String manual_pan_entry_str = UNKNOWN;
					// 0 = No
					// 1 = Yes (no stand in)
					// 2 = Yes (stand in allowed)
					if (manual_pan_entry_allowed == 0) {
						manual_pan_entry_str = "No";
					} else if (manual_pan_entry_allowed == 1) {
						manual_pan_entry_str = "Yes (stand-in not allowed)";
					} else if (manual_pan_entry_allowed == 2) {
						manual_pan_entry_str = "Yes (stand-in allowed)";
					}

					Section acct_prof_section = new Section(acct_prof);
					acct_prof_section.addProperty(new Property("Account Type",
							acct_type_code + " - " + acct_type_desc));
					acct_prof_section.addProperty(new Property(
							"Intervene Processing", intervene_proc_str));
					acct_prof_section.addProperty(new Property("Draft Capture",
							EDraftCapture.valueOf(draft_capture).toString()));
					acct_prof_section.addProperty(new Property(
							"PIN Entry Required ?", pin_entry_req_str));
					acct_prof_section.addProperty(new Property(
							"Use Card Acceptor Limits ?",
							convertBooleanStringToYesNo(use_ca_limits)));
					acct_prof_section.addProperty(new Property(
							"Signature Required ?",
							convertBooleanStringToYesNo(signature_req)));
					acct_prof_section.addProperty(new Property(
							"Manual PAN Entry Allowed ?", manual_pan_entry_str));
					acct_prof_section.addProperty(new Property(
							"Budget Transactions Allowed ?",
							convertBooleanStringToYesNo(budget_trans_allowed)));
					acct_prof_section.addProperty(new Property(
							"Minimum Budget Amount ?",
							formatMinorAmount(min_budget_amount)));

					Section allowed_trans_section = new Section(
							"Allowed Transactions");
					// Get the list of allowed transactions for this account
					// profile.
					List<Property> allowed_trans = acct_prof_allowed_trans
							.get(acct_prof);
					// Profiles with no allowed-transaction rows get an explanatory line instead of
					// an empty section.
					if (allowed_trans != null && !allowed_trans.isEmpty()) {
						allowed_trans_section.addProperty(new Property(
								"Transaction Types", ""));

						for (Property allowed_tran : allowed_trans) {
							allowed_trans_section.addProperty(allowed_tran);
						}
					} else {
						allowed_trans_section.addProperty(new Property(
								"No allowed transactions associated with account profile",
								""));
					}

					// Add the allowed transactions section for this account
					// profile.
					acct_prof_section.addSection(allowed_trans_section);

					Section limits_classes_section = new Section(
							"Limits Classes");
					// Get the list of limits class arrays for this account
					// profile.
					List<Section> limits_classes = acct_prof_limits_classes
							.get(acct_prof);
					// A profile with no limits classes, or one whose name differs from the key in
					// the limits query, shows the placeholder text instead.
					if (limits_classes != null && !limits_classes.isEmpty()) {
						for (Section limits_class : limits_classes) {
							limits_classes_section.addSection(limits_class);
						}

					} else {
						limits_classes_section
								.addProperty(new Property(
										"No limits classes associated with account profile",
										""));
					}

					// Add the limits classes section for this account profile.
					acct_prof_section.addSection(limits_classes_section);

					// Add this account profile section to the main cards
					// account profile section.
					section.addSection(acct_prof_section);
				}
				if (rs_empty) {
					section.addProperty(new Property("No account profiles found",
							""));
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading account profile data from database", se);
		}
	}

	/**
	 * Get the card product information configured on this system.
	 * 
	 * @return The card products section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the card products section.
	 */
	protected Section getRealtimeCardProducts() throws XInfoCollection {
		Section section = new Section("Cards");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();

		// Used for storing each card's attached accounts.
		Map<String, List<Section>> card_attached_accounts = new HashMap<String, List<Section>>();

		// Get the attached accounts for each card.
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.CARDS_ATTACHED_ACCOUNTS));

				// Loop through each attached account and map to the correct
				// card.
				while (rs.next()) {
					String card = rs.getString(1);
					String account_profile = rs.getString(2);
					String account_type = rs.getString(3);
					String totals_group = rs.getString(4);

					// Create an attached accounts section and add as properties
					// the account profile, account type, and totals group.
					Section account_section = new Section(account_type);
					account_section.addProperty(new Property("Account Profile",
							account_profile));
					account_section.addProperty(new Property("Account Type",
							account_type));
					account_section.addProperty(new Property("Totals Group",
							totals_group));

					// The list for this card.
					List<Section> attached_accounts = card_attached_accounts
							.get(card);

					// Does an attached accounts list exist for this card? If
					// not, then create one and map it to the card.
					if (attached_accounts == null) {
						attached_accounts = new ArrayList<Section>();
						card_attached_accounts.put(card, attached_accounts);
					}

					// Associate this attached accounts with the card.
					attached_accounts.add(account_section);
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading card attached account data from database", se);
		}

		// Create the main cards section.
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.CARDS));

				boolean rs_empty = true;
				while (rs.next()) {
					rs_empty = false;
					String card = rs.getString(1);
					String card_type = rs.getString(2);
					String card_profile = rs.getString(3);
					String is_foreign_card = rs.getString(4);

					// Create a new section for the card and add what we know
					// (card type, card profile, and is foreign card property).
					Section card_section = new Section(card);
					card_section.addProperty(new Property("Card Type",
							card_type));
					card_section.addProperty(new Property("Card Profile",
							card_profile));
					card_section.addProperty(new Property("Is Foreign Card?",
							convertBooleanStringToYesNo(is_foreign_card)));

					// Associate the attached accounts in the card section.
					// First get the attached accounts for this card from the
					// map.
					Section attached_accounts_section = new Section(
							"Attached Accounts");
					List<Section> attached_accounts = card_attached_accounts
							.get(card);

					// If the list exists, then create a section for each
					// attached account section, otherwise indicate to the user
					// that
					// there are no attached accounts for this card.
					if (attached_accounts != null
							&& !attached_accounts.isEmpty()) {
						// Loop through each attached account section and add
						// this section to the attached accounts section.
						for (Section attached_account : attached_accounts) {
							attached_accounts_section
									.addSection(attached_account);
						}
					} else {
						attached_accounts_section.addProperty(new Property(
								"No accounts attached to card", ""));
					}

					// Add the attached accounts section to the card section.
					card_section.addSection(attached_accounts_section);

					// Add the card section to the main card section.
					section.addSection(card_section);
				}

				if (rs_empty) {
					section.addProperty(new Property("No cards found", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return section;
		} catch (SQLException se) {
			throw new XInfoCollection("Error reading card data from database",
					se);
		}
	}

	/**
	 * Get the card profile information configured on this system.
	 * 
	 * @return The card profile section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the card profile section.
	 */
	protected Section getRealtimeCardProfiles() throws XInfoCollection {
		Section section = new Section("Card Profiles");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.CARD_PROFILES));

				boolean rs_empty = true;
				while (rs.next()) {
					rs_empty = false;
					String card_prof = rs.getString(1);
					String is_active = rs.getString(2);
					String track1_format = rs.getString(3);
					String seq_nr_len = rs.getString(4);
					String seq_nr_offset_track2 = rs.getString(5);
					String seq_nr_offset_track1 = rs.getString(6);
					String seq_nr_req = rs.getString(7);
					String pin_code_len = rs.getString(8);
					String pin_code_offset_track2 = rs.getString(9);
					String pin_code_offset_track1 = rs.getString(10);
					String cvv_offset_track2 = rs.getString(11);
					String cvv_offset_track1 = rs.getString(12);
					String default_lang = rs.getString(13);
					String lang_code_len = rs.getString(14);
					String lang_code_offset_track2 = rs.getString(15);
					String min_pin_length = rs.getString(16);
					String max_pin_length = rs.getString(17);
					String issuer_auth_id_rsp_code = rs.getString(18);
					String ca_auth_id_rsp_code = rs.getString(19);
					String verify_pan = rs.getString(20);
					int check_expiry_date = rs.getInt(21);
					String check_service_code = rs.getString(22);
					String intervention_code = rs.getString(23);
					String null_expiry_date = rs.getString(24);

					Section card_prof_section = new Section(card_prof);
					card_prof_section.addProperty(new Property("Active?",
							convertBooleanStringToYesNo(is_active)));
					card_prof_section.addProperty(new Property(
							"Track 1 Format", track1_format));
					card_prof_section.addProperty(new Property(
							"Sequence Number Length", seq_nr_len));
					card_prof_section.addProperty(new Property(
							"Sequence Number Offset (Track 2)",
							seq_nr_offset_track2));
					card_prof_section.addProperty(new Property(
							"Sequence Number Offset (Track 1)",
							seq_nr_offset_track1));
					card_prof_section.addProperty(new Property(
							"Sequence Number Required?",
							convertBooleanStringToYesNo(seq_nr_req)));
					card_prof_section.addProperty(new Property("PIN Code Length",
							pin_code_len));
					card_prof_section.addProperty(new Property(
							"PIN Code Offset (Track 2)", pin_code_offset_track2));
					card_prof_section.addProperty(new Property(
							"PIN Code Offset (Track 1)", pin_code_offset_track1));
					card_prof_section.addProperty(new Property(
							"CVV Offset (Track 2)", cvv_offset_track2));
					card_prof_section.addProperty(new Property(
							"CVV Offset (Track 1)", cvv_offset_track1));
					card_prof_section.addProperty(new Property("Default Language",
							default_lang));
					card_prof_section.addProperty(new Property(
							"Language Code Length", lang_code_len));
					card_prof_section.addProperty(new Property(
							"Language Code Offset (Track 2)",
							lang_code_offset_track2));
					card_prof_section.addProperty(new Property("Minimum PIN Length",
							min_pin_length));
					card_prof_section.addProperty(new Property("Maximum PIN Length",
							max_pin_length));
					card_prof_section.addProperty(new Property(
							"Issuer Authorization ID Response Code",
							issuer_auth_id_rsp_code));
					card_prof_section.addProperty(new Property(
							"Card Acceptor Authorization ID Response Code",
							ca_auth_id_rsp_code));
					card_prof_section.addProperty(new Property("PAN Verification?",
							convertBooleanStringToYesNo(verify_pan)));
					card_prof_section.addProperty(new Property(
							"Check Expiry Date?",
							check_expiry_date == 1 ? "Yes" : "No"));
					card_prof_section
							.addProperty(new Property(
									"Check Expiry Date For Offline Stand-in?",
									check_expiry_date == 2 ? "Yes" : "No"));
					card_prof_section.addProperty(new Property(
							"Check Service Code?",
							convertBooleanStringToYesNo(check_service_code)));
					card_prof_section.addProperty(new Property(
							"Intervention Action", intervention_code));
					card_prof_section.addProperty(new Property(
							"Null Expiry Date", null_expiry_date));

					section.addSection(card_prof_section);
				}

				if (rs_empty) {
					section.addProperty(new Property("No card profiles found", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading card profile data from database", se);
		}
	}

	/**
	 * Get the card set information configured on this system.
	 * 
	 * @return The card set section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the card set section.
	 */
	protected Section getRealtimeCardSets() throws XInfoCollection {
		Section section = new Section("Card Sets");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();

		try {
			try {
				// Store results in a sorted table.
				Map<String, List<Property>> card_set_allowed_types = new TreeMap<String, List<Property>>();

				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.CARD_SETS));

				while (rs.next()) {
					String card_set = rs.getString(1);
					String allowed_type = rs.getString(2);

					// Add this card type to the card set map.
					List<Property> allowed_types = card_set_allowed_types
							.get(card_set);
					if (allowed_types == null) {
						allowed_types = new ArrayList<Property>();
						card_set_allowed_types.put(card_set, allowed_types);
					}
					// A card set with only null types is kept in the map and later shown as "No
					// card types found".
					if (allowed_type != null) {
						allowed_types.add(new Property(allowed_type, ""));
					}
				}

				// The empty check is on the map because this loop uses no row flag; any row, even
				// one with a null type, counts as a set.
				if (card_set_allowed_types.isEmpty()) {
					section.addProperty(new Property("No card sets found", ""));
				} else {
					for (String card_set : card_set_allowed_types.keySet()) {
						Section card_set_section = new Section(card_set);
						List<Property> allowed_types = card_set_allowed_types
								.get(card_set);

						if (allowed_types.isEmpty()) {
							card_set_section.addProperty(new Property(
									"No card types found", ""));
						} else {
							for (Property allowed_type : allowed_types) {
								card_set_section.addProperty(allowed_type);
							}
						}

						section.addSection(card_set_section);
					}
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading card set data from database", se);
		}
	}

	/**
	 * Get the route information configured on this system.
	 * 
	 * @return The routes section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the routes section.
	 */
	protected Section getRealtimeRouting() throws XInfoCollection {
		// The top level section.
		Section routes_section = new Section("Routing");

		// The child sections.
		routes_section.addSection(this.getRealtimeRoutingBINListSupplierPreferences());
		routes_section.addSection(this.getRealtimeRoutingSourceNodeCard());
		routes_section.addSection(this.getRealtimeRoutingSourceNodeInstitution());
		routes_section.addSection(this.getRealtimeRoutingSourceNodeDCCProvider());
		routes_section.addSection(this.getRealtimeRoutingSourceNodeTranProfile());
		routes_section.addSection(this.getRealtimeRoutingSinkNodeInstitution());

		return routes_section;
	}

	/**
	 * Get the BIN list supplier preferences used for routing configured on this
	 * system.
	 * 
	 * @return The BIN list supplier preferences routing section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the section.
	 */
	protected Section getRealtimeRoutingBINListSupplierPreferences()
			throws XInfoCollection {
		Section section = new Section("BIN List Supplier Preference");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();

		try {
			try {
				// Store results in a sorted table. The sorting must ensure that
				// any record for NIL comes first, followed by all other values
				// ordered alphabetically by name.
				Map<String, List<Property>> routing_group_bls_priorities = new TreeMap<String, List<Property>>(
						new Comparator<String>() {
							@Override
							public int compare(String o1, String o2) {
								// The equality test comes first so that NIL against NIL returns 0,
								// which TreeMap needs to find an existing key. After that, the
								// exact string "NIL" sorts before everything else and other names
								// sort by ordinary case-sensitive order. For example, {"B", "NIL",
								// "A"} iterate as NIL, A, B.
								if (o1.equals(o2)) {
									return 0;
								} else if (NIL.equals(o1)) {
									return -1;
								} else if (NIL.equals(o2)) {
									return 1;
								} else {
									return o1.compareTo(o2);
								}
							}
						});

				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.ROUTES_BIN_LIST_SUPPLIER_PREFS));

				while (rs.next()) {
					String routing_group = rs.getString(1);

					// Add this BIN list supplier to the routing group map
					List<Property> bls_priorities = routing_group_bls_priorities
							.get(routing_group);
					if (bls_priorities == null) {
						bls_priorities = new ArrayList<Property>();
						routing_group_bls_priorities.put(routing_group,
								bls_priorities);
					}
					// The supplier name becomes the property key, with NIL shown as Unspecified,
					// and the third column holds the priority. The header property above labels
					// these two columns.
					bls_priorities.add(new Property(convertNILToUnspecified(rs
							.getString(2)), rs.getString(3)));
				}

				if (routing_group_bls_priorities.isEmpty()) {
					section.addProperty(new Property("No BIN list supplier preferences found", ""));
				} else {
					for (String routing_group : routing_group_bls_priorities
							.keySet()) {
						// The display label is chosen without regard to case, whereas the
						// comparator above places only the exact string "NIL" first.
						Section routing_group_section = new Section(
								NIL.equalsIgnoreCase(routing_group) ? "All"
										: routing_group);

						// Add the BIN list supplier and their priority.
						routing_group_section
								.addProperty(new Property("BIN List Supplier", "Priority"));
						for (Property bls_priority : routing_group_bls_priorities
								.get(routing_group)) {
							routing_group_section.addProperty(bls_priority);
						}

						section.addSection(routing_group_section);
					}
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading BIN list supplier preference data from database",
					se);
		}
	}

	/**
	 * Get the source node/card routing configured on this system.
	 * 
	 * @return The source node/card routes section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the section.
	 */
	protected Section getRealtimeRoutingSourceNodeCard() throws XInfoCollection {
		Section route_by_card_section = new Section("Routing per Source Node/Card");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.ROUTES_SRC_CARD));

				/*
				 * There is no unique identifier for a route entry, so the
				 * routes are counted in order and given a route number.
				 */
				int route_count = 1;
				boolean no_children = true;

				while (rs.next()) {
					no_children = false;
					// Associate this route with a number.
					Section route_section = new Section("Route "
							+ route_count++);
					route_section.addProperty(new Property("Totals Group", rs
							.getString(1)));
					route_section.addProperty(new Property("Routing Group",
							convertNILToAll(rs.getString(2))));
					route_section.addProperty(new Property(
							"Transaction Group", convertNILToAll(rs.getString(3))));
					route_section.addProperty(new Property("Draft Capture",
							EDraftCapture.valueOf(rs.getInt(4)).toString()));
					route_section.addProperty(new Property("Sink Node",
							convertNullToNone(rs.getString(5))));
					route_section.addProperty(new Property("Sink Node Group",
							convertNullToNone(rs.getString(6))));
					route_by_card_section.addSection(route_section);
				}

				if (no_children) {
					route_by_card_section.addProperty(new Property("No routes found", ""));
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return route_by_card_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading source node/card route data from database",
					se);
		}
	}

	/**
	 * Get the source node/institution routing configured on this system.
	 * 
	 * @return The source node/institution routes section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the section.
	 */
	protected Section getRealtimeRoutingSourceNodeInstitution()
			throws XInfoCollection {
		Section route_by_src_inst_section = new Section("Routing per Source Node/Institution");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.ROUTES_SRC_INSTITUTION));

				/*
				 * There is no unique identifier for a route entry, so the
				 * routes are counted in order and given a route number.
				 */
				int route_count = 1;
				boolean no_children = true;

				while (rs.next()) {
					no_children = false;
					// Associate this route with a number.
					Section route_section = new Section("Route "
							+ route_count++);
					route_section.addProperty(new Property("Institution ID", rs
							.getString(1)));
					route_section.addProperty(new Property("Routing Group",
							convertNILToAll(rs.getString(2))));
					route_section.addProperty(new Property("Draft Capture",
							EDraftCapture.valueOf(rs.getInt(3)).toString()));
					route_section.addProperty(new Property("Sink Node",
							convertNullToNone(rs.getString(4))));
					route_section.addProperty(new Property("Sink Node Group",
							convertNullToNone(rs.getString(5))));
					route_by_src_inst_section.addSection(route_section);
				}

				if (no_children) {
					route_by_src_inst_section.addProperty(new Property("No routes found", ""));
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return route_by_src_inst_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading source node/institution route data from database",
					se);
		}
	}

	/**
	 * Get the sink node/institution routing configured on this system.
	 * 
	 * @return The sink node/institution routes section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the section.
	 */
	protected Section getRealtimeRoutingSinkNodeInstitution()
			throws XInfoCollection {
		Section route_by_snk_inst_section = new Section("Routing per Sink Node/Institution");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.ROUTES_SINK_INSTITUTION));

				/*
				 * There is no unique identifier for a route entry, so the
				 * routes are counted in order and given a route number.
				 */
				int route_count = 1;
				boolean no_children = true;

				while (rs.next()) {
					no_children = false;
					// Associate this route with a number.
					Section route_section = new Section("Route "
							+ route_count++);
					route_section
							.addProperty(new Property("Sink Node", rs.getString(1)));
					route_section.addProperty(new Property("Institution ID", rs
							.getString(2)));
					route_section.addProperty(new Property("Source Node", rs
							.getString(3)));
					route_by_snk_inst_section.addSection(route_section);
				}

				if (no_children) {
					route_by_snk_inst_section.addProperty(new Property("No routes found", ""));
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return route_by_snk_inst_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading sink node/institution route data from database",
					se);
		}
	}

	/**
	 * Get the source node/DCC provider routing configured on this system.
	 * 
	 * @return The source node/DCC provider routes section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the section.
	 */
	protected Section getRealtimeRoutingSourceNodeDCCProvider()
			throws XInfoCollection {
		Section route_by_dcc_provider_section = new Section("Routing per Source Node/DCC Provider");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.ROUTES_DCC_PROVIDER));

				/*
				 * There is no unique identifier for a route entry, so the
				 * routes are counted in order and given a route number.
				 */
				boolean no_children = true;
				int route_count = 1;

				while (rs.next()) {
					no_children = false;

					// Associate this route with a number.
					Section route_section = new Section("Route "
							+ route_count++);
					route_section.addProperty(new Property(
							"DCC Provider Routing ID", rs.getString(1)));
					route_section.addProperty(new Property("Routing Group",
							convertNILToAll(rs.getString(2))));
					route_section.addProperty(new Property("Draft Capture",
							EDraftCapture.valueOf(rs.getInt(3)).toString()));
					route_section.addProperty(new Property("Sink Node",
							convertNullToNone(rs.getString(4))));
					route_section.addProperty(new Property("Sink Node Group",
							convertNullToNone(rs.getString(5))));
					route_by_dcc_provider_section.addSection(route_section);
				}

				if (no_children) {
					route_by_dcc_provider_section.addProperty(new Property("No routes found", ""));
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return route_by_dcc_provider_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading source node/DCC provider route data from database",
					se);
		}
	}

	/**
	 * Get the source node/transaction profile routing configured on this
	 * system.
	 * 
	 * @return The source node/transaction profile routes section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the section.
	 */
	protected Section getRealtimeRoutingSourceNodeTranProfile()
			throws XInfoCollection {
		Section route_by_tran_profile_section = new Section(
				"Routing per Source Node/Transaction Profile");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.ROUTES_TRAN_PROFILE));

				/*
				 * There is no unique identifier for a route entry, so the
				 * routes are counted in order and given a route number.
				 */
				int route_count = 1;
				boolean no_children = true;

				while (rs.next()) {
					no_children = false;

					// Associate this route with a number.
					Section route_section = new Section("Route "
							+ route_count++);
					route_section.addProperty(new Property(
							"Transaction Profile", rs.getString(1)));
					route_section.addProperty(new Property("Routing Group",
							convertNILToAll(rs.getString(2))));
					route_section.addProperty(new Property("Draft Capture",
							EDraftCapture.valueOf(rs.getInt(3)).toString()));
					route_section.addProperty(new Property("Sink Node",
							convertNullToNone(rs.getString(4))));
					route_section.addProperty(new Property("Sink Node Group",
							convertNullToNone(rs.getString(5))));
					route_section.addProperty(new Property("Priority", rs
							.getString(6)));
					route_by_tran_profile_section.addSection(route_section);
				}

				if (no_children) {
					route_by_tran_profile_section.addProperty(new Property("No routes found", ""));
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return route_by_tran_profile_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading source node/transaction profile route data from database",
					se);
		}
	}

	/**
	 * Get the transaction groups configured on this system.
	 * 
	 * @return The transaction groups section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the section.
	 */
	protected Section getRealtimeTransactionGroups() throws XInfoCollection {
		Section section = new Section("Transaction Groups");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();

		try {
			try {
				// Store results in a sorted table.
				Map<String, List<Property>> tran_group_map = new TreeMap<String, List<Property>>();

				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.TRAN_GROUPS));

				while (rs.next()) {
					String tran_group = rs.getString(1);
					String tran_type = rs.getString(2);
					String extended_tran_type = rs.getString(3);

					// Add this tran type to the tran group map.
					List<Property> group_trans = tran_group_map.get(tran_group);
					if (group_trans == null) {
						group_trans = new ArrayList<Property>();
						tran_group_map.put(tran_group, group_trans);
					}
					// Transaction groups whose rows all have a null type still appear, with "No
					// transaction types found". The extended type is trimmed before the NIL test,
					// so padded values such as "NIL  " also become <All>.
					if (tran_type != null) {
						group_trans.add(new Property(tran_type,
								convertNILToAll(extended_tran_type.trim())));
					}
				}

				if (tran_group_map.isEmpty()) {
					section.addProperty(new Property("No transaction groups found", ""));
				} else {
					for (String tran_group : tran_group_map.keySet()) {
						Section tran_group_section = new Section(tran_group);
						List<Property> group_trans = tran_group_map
								.get(tran_group);

						if (group_trans.isEmpty()) {
							tran_group_section.addProperty(new Property(
									"No transaction types found", ""));
						} else {
							// Header row labelling the pairs that follow, transaction type against
							// extended transaction type.
							tran_group_section
									.addProperty(new Property(
											"Transaction Type", "Extended Transaction Type"));
							for (Property group_tran : group_trans) {
								tran_group_section.addProperty(group_tran);
							}
						}

						section.addSection(tran_group_section);
					}
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading transaction group data from database", se);
		}
	}

	/**
	 * Get information about the interfaces defined on this system.
	 * 
	 * @return The interface section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get interface info.
	 */
	protected Section getRealtimeInterfaces() throws XInfoCollection {
		Section iface_section = new Section("Interfaces");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean no_children = true;

		// Get the various information for the interfaces. All information is
		// mapped based on a key, and is used when building the interface
		// hierarchy.
		TreeMap<String, HashMap<String, List<Section>>> nids = getRealtimeNIDInfo();
		TreeMap<String, HashMap<String, Section>> participant_mappings = this
				.getRealtimeTermAppPartcpntMappings();
		HashMap<String, Property> interchange_participant_mappings = this
				.getRealtimeInterchangePartcpntMappings();
		TreeMap<String, Section> node_sap_info_map = this
				.getRealtimeSAPInfoMap();

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.INTERFACES));

				while (rs.next()) {
					no_children = false;
					String node_name = rs.getString(1);
					String interface_name = rs.getString(2);
					String source_node = rs.getString(3);
					String sink_node = rs.getString(4);
					String parameters = rs.getString(5);
					String condition = rs.getString(6);
					int task_type = rs.getInt(7);

					// Create the node in the tree with basic information and
					// sub-sections.
					Section node = new Section(node_name);
					node.addProperty(new Property("Interface", interface_name));
					node.addProperty(new Property("Source Node", source_node));
					node.addProperty(new Property("Sink Node", sink_node));
					/*
					 * Check operational parameter SaveBelvidorInterfaceParameters.     
					 * If param absent, do not retrieve User Parameters
					 */
					if (config.isOptionSet("SaveBelvidorInterfaceParameters")) {
						//  If set, only then check parameter
						if (config.getBooleanOption("SaveBelvidorInterfaceParameters")) { 
							node.addProperty(new Property("User Parameters",
								parameters));
						}
					} else {
						node.addProperty(new Property("User Parameters",
								"Configuration does not allow saving of this information"));
					}
					node.addProperty(new Property("Condition", condition));
					node.addProperty(new Property("Type", RealtimeSectionCollector.ETaskType.valueOf(
							task_type).toString()));

					// Does this node have a participant mapped to it (at the
					// interchange level)? If so, then add it.
					if (interchange_participant_mappings.containsKey(node_name)) {
						node
								.addProperty(interchange_participant_mappings
										.get(node_name));
					}

					// Does this interface have a SAP or connection information
					// available? Then we need to map this to the correct
					// node/interface.
					if (node_sap_info_map.containsKey(node_name)) {
						node.addSection(node_sap_info_map.get(node_name));
					} else {
						Section section_no_sap = new Section(SECTION_SAP_INFO);
						section_no_sap.addProperty(new Property(
								"No SAP information found", ""));
						node.addSection(section_no_sap);
					}

					// We use the node name and the pipeline position to
					// uniquely identify where the NID installed will be placed.
					// Get the source node and sink node integration drivers
					HashMap<String, List<Section>> source_nids = nids
							.get(node.getName() + "SOURCE");
					HashMap<String, List<Section>> sink_nids = nids.get(node
							.getName()
							+ "SINK");
					// Lookup any participant mapped configuration for this node
					HashMap<String, Section> participant_mapped_cfg = participant_mappings
							.get(node.getName());

					// A TreeSet merges participants found in source drivers, sink drivers and
					// mapped configurations, removing duplicates and sorting them by name.
					TreeSet<String> participants = new TreeSet<String>();
					/*
					 * Loop through each map and get all participants mapped for
					 * this source node, this sink node, and the participant
					 * configured source node mappings. We need to get a full
					 * list of participants, so add to a set which removes
					 * duplicates.
					 */
					if (source_nids != null) {
						// The source map is a HashMap, so it can hold a null participant key for
						// integration drivers that have no participant. That null entry is moved
						// to a readable label before its keys are copied into the TreeSet below. A
						// naturally ordered TreeSet cannot take a null element and would throw a
						// NullPointerException.
						if (source_nids.containsKey(null)) {
							source_nids.put("Default Integration Driver Pipeline",
									source_nids.remove(null));
						}
						participants.addAll(source_nids.keySet());
					}
					if (sink_nids != null) {
						// Same renaming as for the source drivers. The null participant key is
						// moved under the default pipeline label before the keys reach the
						// TreeSet, which cannot hold null.
						if (sink_nids.containsKey(null)) {
							sink_nids.put("Default Integration Driver Pipeline",
									sink_nids.remove(null));
						}
						participants.addAll(sink_nids.keySet());
					}

					if (participant_mapped_cfg != null) {
						// Add the participants of any mapped configurations.
						participants.addAll(participant_mapped_cfg.keySet());
					}

					// Used to store all mapped configurations, NIDs, etc per
					// participant in a map (even non-mapped configurations).
					TreeMap<String, TreeMap<String, Section>> participant_sections = new TreeMap<String, TreeMap<String, Section>>();

					// Now loop through each unique participant and add any
					// source
					// integration drivers, sink integration drivers, and mapped
					// configurations (depending on the task).
					for (String participant : participants) {
						TreeMap<String, Section> section_types = new TreeMap<String, Section>();

						// Mapped configurations are attached only for terminal-application tasks.
						// For any other task type, a participant can still appear in the
						// participant set through the mapping and yet get no "Mapped
						// Configuration" child.
						if (participant_mapped_cfg != null
								&& task_type == RealtimeSectionCollector.ETaskType.TERMINAL_APPLICATION
										.intValue()
								&& participant_mapped_cfg
										.containsKey(participant)) {
							section_types.put("Mapped Configuration",
									participant_mapped_cfg.get(participant));
						}

						if (source_nids != null
								&& source_nids.containsKey(participant)) {
							Section source_integration_drivers = new Section(
									"Source Integration Drivers");
							for (Section source_nid : source_nids
									.get(participant)) {
								source_integration_drivers.addSection(source_nid);
							}

							// Only create a NID section if there are more than
							// one unique participants associated, otherwise,
							// just display these directly under the node with no
							// intermediate participant section.
							if (source_nids.size() > 1) {
								section_types
										.put("Source Integration Drivers",
												source_integration_drivers);
							} else {
								node.addSection(source_integration_drivers);
							}
						}

						if (sink_nids != null
								&& sink_nids.containsKey(participant)) {
							Section sink_integration_drivers = new Section(
									"Sink Integration Drivers");
							for (Section sink_nid : sink_nids.get(participant)) {
								sink_integration_drivers.addSection(sink_nid);
							}

							// Only create a NID section if there are more than
							// one unique participants associated, otherwise,
							// just display these directly under the node with no
							// intermediate participant section.
							if (sink_nids.size() > 1) {
								section_types.put("Sink Integration Drivers",
										sink_integration_drivers);
							} else {
								node.addSection(sink_integration_drivers);
							}
						}

						// Add all information found for this participant in the
						// hierarchy map.
						if (!section_types.isEmpty()) {
							participant_sections.put(participant, section_types);
						}
					}

					// Now create the tree hierarchy based on the hierarchy map.
					if (!participant_sections.isEmpty()) {
						for (String participant_name : participant_sections
								.keySet()) {
							TreeMap<String, Section> section_types = participant_sections
									.get(participant_name);
							Section participant_section = new Section(
									participant_name);
							for (String section_type : section_types.keySet()) {
								participant_section.addSection(section_types
										.get(section_type));
							}
							node.addSection(participant_section);
						}

						// Add the information associated with this node.
						iface_section.addSection(node);
					} else {
						// Add the node directly to the interfaces information
						// section.
						iface_section.addSection(node);
					}
				}
				if (no_children) {
					iface_section.addProperty(new Property("No interfaces found", ""));
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return iface_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading interface data from database", se);
		}

	}

	/**
	 * Returns a map of all existing interchanges with a SAP configured.
	 * 
	 * @return The interchange SAP info map, empty if no interchanges with SAP
	 *         configurations exist.
	 * @throws XInfoCollection
	 *             An error occured while getting the interchange SAP info map.
	 */
	protected TreeMap<String, Section> getRealtimeSAPInfoMap()
			throws XInfoCollection {
		// Sort by node name
		TreeMap<String, Section> node_sap_section_map = new TreeMap<String, Section>();

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;

		// Get any mapped SSL configuration for this node, these are completely
		// mapped and so can be directly added.
		TreeMap<String, Section> ssl_config = this.getRealtimeSAPSSLMappings();

		// Now get all connection information for all SAPs. This needs to be
		// associated with the SAP name, and the SAP name associated with a node
		// (i.e there can be multiple SAPs per node, and multiple connections
		// per SAP).
		TreeMap<String, Section> connection_info = this.getRealtimeConnections();

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.SAPS));

				while (rs.next()) {
					String node_name = rs.getString(1);
					String sap_name = rs.getString(2);
					Integer type = rs.getInt(3);
					Integer sap_protocol = rs.getInt(4);
					String address = rs.getString(5);
					String setup_data = rs.getString(6);
					String secure = rs.getString(7);
					String max_connections = rs.getString(8);
					// Columns 9 and 11 of the SAP query are not read here.
					String active_connections = rs.getString(10);
					String destination_id = rs.getString(12);

					// Create the SAP section.
					Section sap = new Section(sap_name);
					sap.addProperty(new Property("Type", EInterchangeType
							.valueOf(type.intValue()).toString()));
					sap.addProperty(new Property("Protocol", EProtocol.valueOf(
							sap_protocol.intValue()).toString()));
					sap.addProperty(new Property("Address", convertNullToNone(address)));
					sap.addProperty(new Property("Destination Identifier",
							convertNullToNone(destination_id)));
					sap.addProperty(new Property("Setup Data",
							convertNullToNone(setup_data)));
					sap.addProperty(new Property("Secure", convertBooleanStringToYesNo(secure)));
					sap.addProperty(new Property("Max Number Connections",
							max_connections));
					sap
							.addProperty(new Property("Number Active Connections",
									convertNullToNone(active_connections)));

					// Now add all connection information as a section.
					if (connection_info.containsKey(sap_name)) {
						sap.addSection(connection_info.get(sap_name));
					} else {
						Section no_connections = new Section("Connections");
						no_connections.addProperty(new Property(
								"No connections found", ""));
						sap.addSection(no_connections);
					}

					// Now add all SSL information as a section.
					if (ssl_config.containsKey(sap_name)) {
						sap.addSection(ssl_config.get(sap_name));
					}

					// Map the SAP with this node.
					Section node_saps = node_sap_section_map.get(node_name);
					if (node_saps == null) {
						node_saps = new Section(SECTION_SAP_INFO);
						node_sap_section_map.put(node_name, node_saps);
					}

					// Add the SAP section as a child to the node.
					node_saps.addSection(sap);
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return node_sap_section_map;
		} catch (SQLException se) {
			throw new XInfoCollection("Error reading SAP data from database",
					se);
		}
	}

	/**
	 * Gets connection information for all SAPs. This needs to be associated
	 * with the SAP name, and the SAP name associated with a node (i.e there can
	 * be multiple SAPs per node, and multiple connections per SAP).
	 * 
	 * @return All connect information for SAPs in a map.
	 * @throws XInfoCollection
	 *             If any errors occur while getting connection info.
	 */
	protected TreeMap<String, Section> getRealtimeConnections()
			throws XInfoCollection {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		// Keyed by SAP name in a TreeMap. Each value is one "Connections" section holding a child
		// per connection address.
		TreeMap<String, Section> sap_connections = new TreeMap<String, Section>();

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.CONNECTIONS));

				while (rs.next()) {
					String sap = rs.getString(1);
					String address = rs.getString(2);
					String setup_data = rs.getString(3);
					int direction = rs.getInt(4);
					int priority = rs.getInt(5);
					String demand = rs.getString(6);
					String connect_timeout = rs.getString(7);
					String inactivity_timeout = rs.getString(8);
					String connected = rs.getString(9);

					// Get the section associated with this SAPs connection. If
					// it doesn't
					// exist,
					// then we need to create one and map it to this SAP
					Section sap_con_section = sap_connections.get(sap);
					if (sap_con_section == null) {
						sap_con_section = new Section("Connections");
						sap_connections.put(sap, sap_con_section);
					}

					// 0 indicates incoming, 1 indicates out, 2 indicates dual.
					String conn_direction_str = UNKNOWN;
					if (direction == 0) {
						conn_direction_str = "Incoming";
					} else if (direction == 1) {
						conn_direction_str = "Outgoing";
					} else if (direction == 2) {
						conn_direction_str = "Dual";
					}

					// 0 indicates low, 1 indicate medium, 2 indicates high.
					String conn_priority_str = UNKNOWN;
					if (priority == 0) {
						conn_priority_str = "Low";
					} else if (priority == 1) {
						conn_priority_str = "Medium";
					} else if (priority == 2) {
						conn_priority_str = "High";
					}

					// Create the connection section.
					Section conn_section = new Section("Address: " + address);
					// Connection sections are titled by address, so two connections with the same
					// address under one SAP get the same title.
					conn_section.addProperty(new Property("Setup Data",
							convertNullToNone(setup_data)));
					conn_section.addProperty(new Property("Direction", conn_direction_str));
					conn_section.addProperty(new Property("Priority", conn_priority_str));
					conn_section.addProperty(new Property("Connect On Demand",
							convertBooleanStringToYesNo(demand)));
					conn_section.addProperty(new Property("Connect Timeout", connect_timeout));
					conn_section.addProperty(new Property("Inactivity Timeout",
							inactivity_timeout));
					conn_section.addProperty(new Property("Connected", convertBooleanStringToYesNo(connected)));

					// Add this connection section to the other connections map
					// to this SAP.
					sap_con_section.addSection(conn_section);
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return sap_connections;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading SAP connection data from database", se);
		}
	}

	/**
	 * Get several statistics about this realtime environment using queries or
	 * any other effective means (statistics subsection).
	 * 
	 * @return The statistics section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to view stats.
	 */
	protected Section getRealtimeStatistics() throws XInfoCollection {
		Section stats_section = new Section(SECTION_STATISTICS);

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();

				// Get active terminals:
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.ATM_STATS));

				Section term_section = new Section("Active Terminals");
				stats_section.addSection(term_section);
				boolean no_terminals = true;
				while (rs.next()) {
					no_terminals = false;
					term_section.addProperty(new Property(rs.getString(1), rs
							.getString(2)));
				}
				if (no_terminals) {
					term_section.addProperty(new Property("No terminals found", ""));
				}
				// Each result set is closed before the same Statement runs the next query. The
				// last one stays open and is handed to commit and cleanup at the end.
				if (rs != null) {
					rs.close();
				}

				// Get Audit Trail Statistics:
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.AUDIT_TABLE_COUNT));
				Section audit_section = new Section(SECTION_AUDIT_TRAIL);
				stats_section.addSection(audit_section);
				while (rs.next()) {
					String max_id = rs.getString(1);
					// A null from the first column is taken to mean there are no audit records,
					// and any value is shown as the record count. If the query returns no row at
					// all, the audit section is left empty.
					if (max_id == null) {
						audit_section.addProperty(new Property(
								"No audit records found.", ""));
					} else {
						audit_section.addProperty(new Property(
								PROPERTY_AUDIT_TABLE_SIZE, max_id));
					}
				}
				if (rs != null) {
					rs.close();
				}

				// Get transaction volumes:
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.TXN_VOLUME_STATS));

				Section txn_section = new Section(SECTION_TXN_VOLUME);
				stats_section.addSection(txn_section);
				final SimpleDateFormat txn_date_format = new SimpleDateFormat(
						"yyyy-MM");
				// Store the volumes here.
				Map<String, Integer> volumes = new TreeMap<String, Integer>();
				boolean no_txn_volumes = true;
				while (rs.next()) {
					no_txn_volumes = false;
					java.sql.Date txn_date = rs.getDate(1);
					// Rows are folded into calendar months. Two rows in the same month with deltas
					// 10 and 5 produce a single entry of 15.
					int delta = rs.getInt(2);

					String txn_month = txn_date_format.format(txn_date);
					if (volumes.containsKey(txn_month)) {
						int sum_delta = volumes.get(txn_month);
						// Add the deltas for volumes in the same month.
						sum_delta = sum_delta + delta;
						volumes.put(txn_month, sum_delta);
					} else {
						volumes.put(txn_month, delta);
					}
				}

				// The flag checks for rows, not for non-zero totals, so a month summing to 0 is
				// still listed.
				if (no_txn_volumes) {
					txn_section.addProperty(new Property("No Transactions found", ""));
				} else {
					for (Map.Entry<String, Integer> ve : volumes.entrySet()) {
						txn_section.addProperty(new Property(ve.getKey(),
								String.valueOf(ve.getValue())));
					}
				}

				if (rs != null) {
					rs.close();
				}

				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.TXN_TABLE_COUNT));
				while (rs.next()) {
					txn_section.addProperty(new Property(PROPERTY_TXN_TABLES_ACTIVE,
							rs.getString(1)));
				}
				if (rs != null) {
					rs.close();
				}
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.TXN_MAX_RETENTION));
				while (rs.next()) {
					// A null aggregate is reported as "0" rather than left blank. One property is
					// added per returned row.
					String txn_tables_reten = "0";
					if (rs.getString(1) != null) {
						txn_tables_reten = rs.getString(1);
					}
					txn_section.addProperty(new Property(
							PROPERTY_TXN_TABLES_RETEN, txn_tables_reten));
				}
				if (rs != null) {
					rs.close();
				}
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.TXN_SAF_COUNT));
				while (rs.next()) {
					// As with retention, a null count is shown as "0".
					String txn_saf = "0";
					if (rs.getString(1) != null) {
						txn_saf = rs.getString(1);
					}
					txn_section.addProperty(new Property(PROPERTY_TXN_SAF, txn_saf));
				}
				if (rs != null) {
					rs.close();
				}

				// Get Support Framework statistics:
				Section supp_frmwk_section = new Section(SECTION_SUPPORT_FRAMEWORK);
				stats_section.addSection(supp_frmwk_section);
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.SUPP_FRMWK_LOGGED_EVENTS));
				while (rs.next()) {
					supp_frmwk_section.addProperty(new Property(PROPERTY_LOGGED_SUPPORT_EVENTS,
							rs.getString(1)));
				}
				if (rs != null) {
					rs.close();
				}
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.SUPP_FRMWK_OPEN_EVENTS));
				while (rs.next()) {
					supp_frmwk_section.addProperty(new Property("Open Support Events",
							rs.getString(1)));
				}
				if (rs != null) {
					rs.close();
				}

				// This query goes through prepareCall instead of the shared Statement, so it gets
				// its own CallableStatement on the same connection.
				CallableStatement callable_stmt = null;
				callable_stmt = cn
						.prepareCall(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.SUPP_FRMWK_CLEANABLE_EVENTS));
				rs = callable_stmt.executeQuery();
				while (rs.next()) {
					supp_frmwk_section.addProperty(new Property(
							"Support Events Eligible for Cleaning", rs
									.getString(1)));
				}
				if (rs != null) {
					rs.close();
				}

				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.SUPP_FRMWK_MAX_RETENTION));
				while (rs.next()) {
					supp_frmwk_section.addProperty(new Property(
							PROPERTY_SUPPORT_EVENT_RETEN, rs.getString(1)));
				}
				if (rs != null) {
					rs.close();
				}

				// Software Failure Events
				Section software_failues_section = new Section(
						SECTION_SW_FAIL_EVENTS);
				supp_frmwk_section.addSection(software_failues_section);
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.SUPP_FRMWK_ERROR_EVENTS));
				while (rs.next()) {
					software_failues_section.addProperty(new Property(rs
							.getString(1), rs.getString(2) + ", last was "
							+ rs.getString(3)));
				}
				// Emptiness is judged by the section's child count instead of a flag, because the
				// section was already attached to its parent before the rows were read.
				if (software_failues_section.numberOfChildItems() == 0) {
					software_failues_section.addProperty(new Property(
							"No software failures", ""));
				}
				if (rs != null) {
					rs.close();
				}

				// Event 31's (App Queue High Threshold)
				Section app_queue_section = new Section(
						SECTION_APPQ_HIGH_EVENTS);
				supp_frmwk_section.addSection(app_queue_section);
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.SUPP_FRMWK_APP_HIGH_THRESHOLD));
				while (rs.next()) {
					app_queue_section.addProperty(new Property(rs
							.getString(1), "last: " + rs.getString(2)));
				}
				// Same child-count test as for software failures; the section is attached before
				// it is filled.
				if (app_queue_section.numberOfChildItems() == 0) {
					app_queue_section.addProperty(new Property(
							"No applications exceeded their thresholds",
							""));
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}

		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading statistics data from database", se);
		}

		return stats_section;
	}

	/**
	 * Get information about the Realtime data source bindings.
	 * 
	 * @return The data sources section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get realtime data source
	 *             info.
	 */
	protected Section getRealtimeBindings() throws XInfoCollection {
		Section bindings_section = new Section(SECTION_DATA_SOURCES);
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
				.getInstance();
		try {
			// First we get a list of bindings.
			InitialContext ctx = new InitialContext(JdbcManager.getContextEnvironment());
			NamingEnumeration<Binding> binding_list = ctx.listBindings("");
			while (binding_list.hasMoreElements()) {
				// Each binding's object is cast to the SDK's own Binding type to get its name.
				// That name is then looked up again, and only objects that are DataSources are
				// reported.
				belvidor.realtime.sdk.xml.jndi.Binding binding = (belvidor.realtime.sdk.xml.jndi.Binding) binding_list
						.next().getObject();
				String datasource_name = binding.getName();
				Object o = ctx.lookup(datasource_name);
				if (o instanceof DataSource) {
					Section sub_section = db_helper.getDataSourceDetailSection(
							datasource_name, (DataSource) o);
					bindings_section.addSection(sub_section);
				}
			}
			return bindings_section;
		} catch (NamingException e) {
			throw new XInfoCollection(
					"Could not access binding information from JNDI", e);
		}
	}

	/**
	 * Get information about the NS_NID's provisioned on this system mapped by
	 * node. Note that individual NIDs also have a node association.
	 * 
	 * @return A tree map mapping the node name and pipeline position to mapping
	 *         participants to integration drivers.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get the integration
	 *             driver info.
	 */
	protected TreeMap<String, HashMap<String, List<Section>>> getRealtimeNIDInfo()
			throws XInfoCollection {
		/*
		 * Integration driver sections keyed by node name plus pipeline
		 * ("SOURCE" or "SINK"), and then by participant name, so that the
		 * correct NIDs can be associated with the correct interfaces.
		 */
		TreeMap<String, HashMap<String, List<Section>>> nids = new TreeMap<String, HashMap<String, List<Section>>>();

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.NIDS));
				while (rs.next()) {
					String nid_name = rs.getString(1);
					int position_in_pipeline = rs.getInt(2);
					int source_pipeline = rs.getInt(3);
					String node = rs.getString(4);
					String integration_driver = rs.getString(5);
					String integration_driver_parameters = rs.getString(6);
					String participant_name = rs.getString(7);

					Section nid_section = new Section(nid_name);
					nid_section.addProperty(new Property(
							"Position in Pipeline", String
									.valueOf(position_in_pipeline)));
					nid_section.addProperty(new Property("Integration Driver",
							integration_driver));
					nid_section
							.addProperty(new Property(
									"Integration Driver Parameters",
									integration_driver_parameters));

					/*
					 * Key establishes hierarchy between node,
					 * source/sink(pipeline position), and source/sink NIDs per
					 * participant.
					 */
					String key = node
							+ (source_pipeline == 1 ? "SOURCE" : "SINK");

					// Get the participant NIDs for this source or sink node.
					HashMap<String, List<Section>> int_drivers = nids.get(key);
					if (int_drivers == null) {
						int_drivers = new HashMap<String, List<Section>>();
						nids.put(key, int_drivers);
					}

					// Get all source/sink NIDs for this participant.
					List<Section> nid_sections = int_drivers
							.get(participant_name);
					if (nid_sections == null) {
						nid_sections = new ArrayList<Section>();
						// The participant name may be null here. HashMap accepts a null key, and
						// getRealtimeInterfaces later renames that key to the default pipeline
						// label.
						int_drivers.put(participant_name, nid_sections);
					}

					nid_sections.add(nid_section);
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return nids;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading Node Intergration Driver data from database",
					se);
		}
	}

	/**
	 * Get information about the Participants defined on this system.
	 * 
	 * @return The participant section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get realtime participants
	 *             info.
	 */
	protected Section getRealtimeParticipants() throws XInfoCollection {
		Section participant_section = new Section("Participants");

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean no_participants = true;

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.PARTICIPANTS));

				while (rs.next()) {
					no_participants = false;
					String paritipant_name = rs.getString(2);

					// Participant section for a single participant.
					Section participant_section_info = new Section(
							paritipant_name);
					participant_section_info.addProperty(new Property(
							"Participant ID", rs.getString(1)));
					participant_section_info.addProperty(new Property(
							"Participant Name", paritipant_name));
					participant_section_info.addProperty(new Property("Active",
							rs.getString(3)));
					participant_section_info.addProperty(new Property(
							"Address 1", rs.getString(4)));
					participant_section_info.addProperty(new Property(
							"Address 2", rs.getString(5)));
					participant_section_info.addProperty(new Property("City",
							rs.getString(6)));
					participant_section_info.addProperty(new Property(
							"Region Code", rs.getString(7)));
					participant_section_info.addProperty(new Property(
							"Postal Code", rs.getString(8)));
					participant_section_info.addProperty(new Property(
							"Country Code", rs.getString(9)));
					participant_section_info.addProperty(new Property(
							"Contact Person", rs.getString(10)));
					participant_section_info.addProperty(new Property(
							"Telephone 1", rs.getString(11)));
					participant_section_info.addProperty(new Property(
							"Telephone 2", rs.getString(12)));
					participant_section_info.addProperty(new Property("Fax", rs
							.getString(13)));
					participant_section_info.addProperty(new Property("Email",
							rs.getString(14)));
					participant_section_info.addProperty(new Property(
							"Date Signed", rs.getString(15)));
					participant_section_info.addProperty(new Property(
							"Date Certified", rs.getString(16)));
					participant_section_info.addProperty(new Property("Data Live",
							rs.getString(17)));

					participant_section.addSection(participant_section_info);
				}
				if (no_participants) {
					participant_section.addProperty(new Property(
							"No Participants configured", ""));
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return participant_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading connection data from database", se);
		}
	}

	/**
	 * Get certificate information for Realtime in the following sections:
	 * External Certificates, Local Certificates, and Root Certificates.
	 * 
	 * @return The certificates section with
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get realtime certificate
	 *             info.
	 */
	protected Section getRealtimeCertificates() throws XInfoCollection {
		Section certificate_section = new Section("Certificates");

		Section external_certificate_section = this
				.getRealtimeExternalCertificates();
		certificate_section.addSection(external_certificate_section);

		Section local_certificate_section = this.getRealtimeLocalCertificates();
		certificate_section.addSection(local_certificate_section);

		Section root_certificate_section = this.getRealtimeRootCertificates();
		certificate_section.addSection(root_certificate_section);

		return certificate_section;
	}

	/**
	 * Create the external certificates section.
	 * 
	 * @return The external certificates section.
	 * @throws XInfoCollection
	 *             If any errors occur while reading external certificate data.
	 */
	protected Section getRealtimeExternalCertificates() throws XInfoCollection {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean no_children = true;
		Section external_certificate_section = new Section("External Certificates");

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.EXTERNAL_CERTIFICATES));
				while (rs.next()) {
					no_children = false;
					String external_certificate_name = rs.getString(1);
					String serial_number = rs.getString(2);
					String signature = rs.getString(3);
					String hardware_based = rs.getString(4);

					Section certificate_info_section = new Section(
							external_certificate_name);
					certificate_info_section.addProperty(new Property(
							"Serial Number", serial_number));
					certificate_info_section.addProperty(new Property(
							"Signature", convertEmptyStringToNone(signature)));
					certificate_info_section.addProperty(new Property(
							"Hardware Based", convertBooleanStringToYesNo(hardware_based)));
					external_certificate_section
							.addSection(certificate_info_section);
				}
				if (no_children) {
					external_certificate_section.addProperty(new Property(
							"No external certificates configured", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return external_certificate_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading external certificate data from database", se);
		}
	}

	/**
	 * Create the local certificates section.
	 * 
	 * @return The local certificates section.
	 * @throws XInfoCollection
	 *             If any errors occur while reading local certificate data.
	 */
	protected Section getRealtimeLocalCertificates() throws XInfoCollection {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean no_children = true;
		Section local_certificate_section = new Section("Local Certificates");

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.LOCAL_CERTIFICATES));
				while (rs.next()) {
					no_children = false;
					String local_certificate_name = rs.getString(1);
					String ca_signed = rs.getString(2);
					int certificate_type = rs.getInt(3);
					String hardware_based = rs.getString(4);

					Section certificate_info_section = new Section(
							local_certificate_name);
					// Certificate type codes: 1 is signing, 2 is encryption, 3 is both, and any
					// other value, including 0 for SQL NULL, stays Unknown.
					String certificate_type_str = UNKNOWN;
					if (certificate_type == 1) {
						certificate_type_str = "Signing";
					} else if (certificate_type == 2) {
						certificate_type_str = "Encryption";
					} else if (certificate_type == 3) {
						certificate_type_str = "Encryption and Signing";
					}

					certificate_info_section.addProperty(new Property(
							"CA Signed", convertBooleanStringToYesNo(ca_signed)));
					certificate_info_section.addProperty(new Property(
							"Certificate Type", certificate_type_str));
					certificate_info_section.addProperty(new Property(
							"Hardware Based", convertBooleanStringToYesNo(hardware_based)));
					local_certificate_section
							.addSection(certificate_info_section);
				}
				if (no_children) {
					local_certificate_section.addProperty(new Property(
							"No local certificates configured", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return local_certificate_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading local certificate data from database", se);
		}
	}

	/**
	 * Create the root certificates section.
	 * 
	 * @return The root certificates section.
	 * @throws XInfoCollection
	 *             If any errors occur while reading root certificate data.
	 */
	protected Section getRealtimeRootCertificates() throws XInfoCollection {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean no_children = true;
		Section root_certificate_section = new Section("Root Certificates");

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt.executeQuery(db_helper
						.getQuery(DatabaseCollectionHelper.EQuery.ROOT_CERTIFICATES));
				while (rs.next()) {
					no_children = false;
					String root_certificate_name = rs.getString(1);
					String hardware_based = rs.getString(2);

					Section certificate_info_section = new Section(
							root_certificate_name);
					certificate_info_section.addProperty(new Property(
							"Hardware Based", convertBooleanStringToYesNo(hardware_based)));
					root_certificate_section.addSection(certificate_info_section);
				}
				if (no_children) {
					root_certificate_section.addProperty(new Property(
							"No root certificates configured", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return root_certificate_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading root certificate data from database", se);
		}
	}

	/**
	 * Get all participant configurations on this system where a configuration
	 * is mapped to a participant.
	 * 
	 * @return A tree map of node name to participant and the associated mapped
	 *         configuration.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get the participant
	 *             mapped configuration.
	 */
	protected TreeMap<String, HashMap<String, Section>> getRealtimeTermAppPartcpntMappings()
			throws XInfoCollection {
		Section mapped_config = null;
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		TreeMap<String, HashMap<String, Section>> participant_mapped_config = new TreeMap<String, HashMap<String, Section>>();

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.TERM_APP_PARTICIPANT_MAPPED_CONFIG));
				while (rs.next()) {
					String node = rs.getString(1);

					// Section for a single mapped configuration
					mapped_config = new Section("Mapped Configuration");
					mapped_config.addProperty(new Property("Source Node", rs
							.getString(2)));
					mapped_config.addProperty(new Property("User Parameters", rs
							.getString(3)));
					// Add the information we got for this participant mapped
					// configuration.
					String participant_name = rs.getString(4);

					HashMap<String, Section> participant_source_node_map = participant_mapped_config
							.get(node);
					if (participant_source_node_map == null) {
						participant_source_node_map = new HashMap<String, Section>();
						participant_mapped_config.put(node,
								participant_source_node_map);
					}
					// One configuration per participant per node is kept; a later row for the same
					// pair replaces the earlier one.
					participant_source_node_map
							.put(participant_name, mapped_config);
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return participant_mapped_config;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading participant source node mappings data from database",
					se);
		}
	}

	/**
	 * Get all participant mapping for non-loopback LMS installations/tasks. A
	 * task can only have a single source node and sink node mapping to it and
	 * therefore a single participant (ensured by the database). This method
	 * returns a map of node name to participant name.
	 * 
	 * @return A map of node name to participant name (and some additional
	 *         properties) mapped by a node name.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get the participant
	 *             source node mappings for interchanges.
	 */
	protected HashMap<String, Property> getRealtimeInterchangePartcpntMappings()
			throws XInfoCollection {
		Property participant_config = null;
		String participant_name = null;
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		HashMap<String, Property> participant_mapped_config = new HashMap<String, Property>();

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.INT_PARTICIPANT_MAPPED_CONFIG));
				while (rs.next()) {
					String node = rs.getString(1);
					int source_part_id = rs.getInt(2);
					String source_part_name = rs.getString(3);
					String source_node = rs.getString(4);
					int sink_part_id = rs.getInt(5);
					String sink_part_name = rs.getString(6);
					String sink_node = rs.getString(7);

					if (source_node != null && sink_node != null) {
						// A participant id of 0 is treated as no participant; getInt also returns
						// 0 for SQL NULL. With both nodes present, the name is taken only when
						// both ids are the same positive id. Mismatched ids give "<Unable to
						// determine>".
						if (source_part_id == 0 && sink_part_id == 0) {
							participant_name = "<None>";
						} else if (source_part_id > 0
								&& source_part_id == sink_part_id) {
							participant_name = source_part_name;
						} else {
							participant_name = "<Unable to determine>";
						}
					} else if (source_node != null && source_part_id > 0) {
						participant_name = source_part_name;
					} else if (sink_node != null && sink_part_id > 0) {
						participant_name = sink_part_name;
					} else {
						participant_name = "<None>";
					}
					// Property for the interchange participant.
					participant_config = new Property(
							PROPERTY_PARTICIPANT, participant_name);
					// Add the information we got for participants per interface.
					participant_mapped_config.put(node, participant_config);
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return participant_mapped_config;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading participant source and sink node mappings data for interchanges from database",
					se);
		}
	}

	/**
	 * Get all SSL configuration information for all SAPs.
	 * 
	 * @return A tree map of SAP name to SSL configuration.
	 * @throws XInfoCollection
	 *             If any errors occur while getting mappings for SAP SSL
	 *             configurations.
	 */
	protected TreeMap<String, Section> getRealtimeSAPSSLMappings()
			throws XInfoCollection {
		Section ssl_config_section = null;
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		// Maps each SAP name to its SSL section. A repeated SAP name in the results replaces the
		// earlier entry.
		TreeMap<String, Section> sap_ssl_config_map = new TreeMap<String, Section>();

		/*
		 * External certificates are dealt with differently as a SAP can have
		 * any number of external certificates mapped. If we store the
		 * certificate information in the SSL section that means we will lose
		 * information as the SAP may have multiple certificates mapped.
		 */
		TreeMap<String, Section> sap_external_certificates = this
				.getRealtimeSAPExternalCertificatesMappings();

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.SAPS_SSL));
				while (rs.next()) {
					ssl_config_section = new Section("SSL Configuration");
					String sap_name = rs.getString(1);
					String local_encryption_certificate = rs.getString(2);
					String request_client_certificate = rs.getString(3);
					String allow_null_client_certificate = rs.getString(4);
					String trust_all_certificates = rs.getString(5);

					// Add properties for the SSL config associated with this
					// SAP (some of these are converted values)
					ssl_config_section.addProperty(new Property(
							"Local Encryption Certificate",
							convertNullToNone(local_encryption_certificate)));
					ssl_config_section.addProperty(new Property(
							"Request Client Certificate",
							convertBooleanStringToYesNo(request_client_certificate)));
					ssl_config_section.addProperty(new Property(
							"Allow Null Client Certificate",
							convertBooleanStringToYesNo(allow_null_client_certificate)));
					ssl_config_section.addProperty(new Property(
							"Trust All Certificates",
							convertBooleanStringToYesNo(trust_all_certificates)));

					// If a certificate is mapped to a SAP, then add it to the
					// SSL config section. If not, then continue.
					if (sap_external_certificates.containsKey(sap_name)) {
						Section sap_certificate = sap_external_certificates
								.get(sap_name);
						ssl_config_section.addSection(sap_certificate);
					}

					// Now map the SAP name to the SSL information.
					sap_ssl_config_map.put(sap_name, ssl_config_section);
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return sap_ssl_config_map;
		} catch (SQLException se) {
			throw new XInfoCollection("Error reading SAP SSL data from database",
					se);
		}
	}

	/**
	 * Get all external certificates mapped to each SAP. Return a map of the SAP
	 * name to an external certificates section(s) which may have multiple
	 * external certificates as children.
	 * 
	 * @return A map of SAP name to external certificates section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get SAP SSL external
	 *             certificates mapped for this SAP.
	 */
	protected TreeMap<String, Section> getRealtimeSAPExternalCertificatesMappings()
			throws XInfoCollection {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		// One "External Certificates" section per SAP. Each mapped certificate becomes a name-only
		// property under it.
		TreeMap<String, Section> sap_external_certificate_section_map = new TreeMap<String, Section>();

		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.SAP_EXTERNAL_CERTIFICATES));
				while (rs.next()) {
					String sap_name = rs.getString(1);
					String external_certificate_name = rs.getString(2);

					Section sap_certificate_section = sap_external_certificate_section_map
							.get(sap_name);

					// If the external certificates section for this SAP does
					// not exist, then create it, and then map it.
					if (sap_certificate_section == null) {
						sap_certificate_section = new Section("External Certificates");
						sap_external_certificate_section_map.put(sap_name,
								sap_certificate_section);
					}

					// Add the certificate name found. We do not care about
					// other values.
					sap_certificate_section.addProperty(new Property(
							external_certificate_name, ""));
				}

				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return sap_external_certificate_section_map;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading SAP SSL external certificate data from database",
					se);
		}
	}

	/**
	 * Get the SSL and TLS version cipher suites installed.
	 * 
	 * @return The SSL and TLS version cipher suites section.
	 * @throws XInfoCollection
	 *             If any errors occur while getting the SSL and TLS version
	 *             cipher suites.
	 */
	protected Section getRealtimeCipherSuites() throws XInfoCollection {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean rs_empty = true;
		Section cipher_suite_section = new Section("SSL/TLS Cipher Suites");
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.SSL_TLS_CIPHER_SUITES));
				while (rs.next()) {
					rs_empty = false;
					String cipher_suite = rs.getString(1);
					// Only 1 is shown as Enabled; every other value, including SQL NULL read as 0,
					// is shown as Disabled.
					int enabled = rs.getInt(2);
					cipher_suite_section.addProperty(new Property(cipher_suite,
							enabled == 1 ? "Enabled" : "Disabled"));
				}
				if (rs_empty) {
					cipher_suite_section.addProperty(new Property(
							"No SSL/TLS cipher suites configured", ""));
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return cipher_suite_section;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading SSL/TLS cipher suite data from database", se);
		}
	}

	/**
	 * Creates all DCC BIN list group information for this system.
	 * 
	 * @return The DCC BIN list group information section.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to build the DCC BIN list
	 *             group information.
	 */
	protected Section getRealtimeDCCBinListGroups() throws XInfoCollection {
		Section bin_list_groups_section = new Section(SECTION_BIN_LIST_GROUPS);
		// Both levels are TreeMaps, so participants and their BIN list groups appear sorted by
		// name.
		TreeMap<String, TreeMap<String, List<String>>> participants_bin_list_groups_map = this
				.getRealtimeDCCBinListGroupInfo();

		// Are any BIN List Groups configured? If so, then add them.
		if (participants_bin_list_groups_map.isEmpty()) {
			bin_list_groups_section.addProperty(new Property(
					"No BIN List Groups configured", ""));
		} else {
			for (String participant_name : participants_bin_list_groups_map
					.keySet()) {
				Section participant_section = new Section(participant_name);
				TreeMap<String, List<String>> bin_list_groups_map = participants_bin_list_groups_map
						.get(participant_name);

				// Loop through each card BIN list group and add it.
				for (String bin_list_group_name : bin_list_groups_map.keySet()) {
					Section bin_list_group_section = new Section(
							bin_list_group_name);
					List<String> associated_bin_lists = bin_list_groups_map
							.get(bin_list_group_name);
					// Empty only when every row for the group had a null BIN list name.
					if (associated_bin_lists.isEmpty()) {
						bin_list_group_section.addProperty(new Property(
								"No BIN Lists configured for this group", ""));
					} else {
						// Then we add each card BIN list associated with this
						// group.
						for (String bin_list : associated_bin_lists) {
							bin_list_group_section.addProperty(new Property(
									bin_list, ""));
						}
					}

					participant_section.addSection(bin_list_group_section);
				}
				bin_list_groups_section.addSection(participant_section);
			}
		}
		return bin_list_groups_section;
	}

	/**
	 * Get information about the DCC BIN list groups defined for this system.
	 * 
	 * @return A list of BIN list group information.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to get DCC BIN list group
	 *             info.
	 */
	protected TreeMap<String, TreeMap<String, List<String>>> getRealtimeDCCBinListGroupInfo()
			throws XInfoCollection {
		// Participant, card BIN list groups sorted by participant name, and for
		// a single BIN list group, all associated BIN lists.
		TreeMap<String, TreeMap<String, List<String>>> participants_bin_list_groups = new TreeMap<String, TreeMap<String, List<String>>>();
		// Used as the grouping key whenever the participant column is SQL NULL. It therefore sorts
		// among real participant names in the TreeMap.
		String default_participant = "No Participant";
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.createStatement();
				DatabaseCollectionHelper db_helper = DatabaseCollectionHelper
						.getInstance();
				rs = stmt
						.executeQuery(db_helper
								.getQuery(DatabaseCollectionHelper.EQuery.BIN_LIST_GROUPS));
				while (rs.next()) {

					/*
					 * Check if the participant name was null and map to
					 * default_participant if so.
					 */
					String participant_name = rs.getString(1);
					// wasNull reports on the most recent column read, so it must come directly
					// after getString(1) and before columns 2 and 3 are read.
					if (rs.wasNull()) {
						participant_name = default_participant;
					}
					String bin_list_group_name = rs.getString(2);
					String bin_list_name = rs.getString(3);

					// Get the BIN list groups map.
					TreeMap<String, List<String>> bin_list_groups = participants_bin_list_groups
							.get(participant_name);
					if (bin_list_groups == null) {
						bin_list_groups = new TreeMap<String, List<String>>();
						participants_bin_list_groups.put(participant_name,
								bin_list_groups);
					}

					// Get the BIN list names for this group.
					List<String> bin_lists = bin_list_groups
							.get(bin_list_group_name);
					if (bin_lists == null) {
						bin_lists = new ArrayList<String>();
						bin_list_groups.put(bin_list_group_name, bin_lists);
					}

					/*
					 * If a bin list is null, then don't add anything. If the
					 * list is not null, then add it.
					 */
					if (bin_list_name != null) {
						bin_lists.add(bin_list_name);
					}
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
			return participants_bin_list_groups;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error reading BIN List Group information from database",
					se);
		}
	}

	/**
	 * Is audit trail enabled on this system?
	 * 
	 * @return true if audit trail is enabled, otherwise false.
	 * @throws XInfoCollection
	 *             If any errors occur while trying to determine if audit trail
	 *             is enabled.
	 */
	protected boolean isAuditTrailEnabled() throws XInfoCollection {
		boolean audit_enabled = false;
		Connection cn = null;
		CallableStatement stmt = null;
		try {
			try {
				cn = JdbcManager.getRealtimeConnection();
				// The function's return value is bound to parameter 1 through the JDBC escape
				// syntax.
				stmt = cn.prepareCall("{?= call at_is_monitoring_enabled(?)}");
				stmt.registerOutParameter(1, Types.INTEGER);
				// The function's second argument is passed as SQL NULL.
				stmt.setNull(2, Types.VARCHAR);
				stmt.execute();
				// The out parameter is registered as INTEGER and read back as a byte. Only the
				// value 1 counts as enabled.
				audit_enabled = stmt.getByte(1) == 1;

				JdbcManager.commit(cn, stmt);
			} finally {
				JdbcManager.cleanup(cn, stmt);
			}
			return audit_enabled;
		} catch (SQLException se) {
			throw new XInfoCollection(
					"Error checking if audit trail enabled", se);
		}
	}

	/**
	 * Determine which OS platform we're on (currently supported platforms are
	 * Windows and AIX), and return the correct strategy instance.
	 * 
	 * @param systeminfo_config
	 *            The application configuration object used to configure this
	 *            application.
	 * @return The instantiated correct child class of
	 *         AOSInfoCollectionStrategy.
	 * @throws XInfoCollection
	 *             If any errors occur while determining the OS platform or
	 *             instantiating the proper info strategy class.
	 */
	public static AOSInfoCollectionStrategy getStrategy(
			SystemInfoConfig systeminfo_config) throws XInfoCollection {
		AOSInfoCollectionStrategy strategy = null;

		// The platform name from Shell is mapped onto EOSPlatform by its string form. Both Windows
		// variants share one strategy, and any other platform is rejected with XInfoCollection.
		switch (EOSPlatform.valueOf(Shell.getOSPlatform().toString())) {
		case AIX:
			strategy = new AIXInfoCollectionStrategy(systeminfo_config);
			break;
		case WINDOWS_9X:
		case WINDOWS_NT:
			strategy = new WindowsInfoCollectionStrategy(systeminfo_config);
			break;
		default:
			throw new XInfoCollection("Could not determine OS platform");
		}
		return strategy;
	}

	/**
	 * Return a list of Files, the property files reachable within the
	 * BELVIDOR_HOME directory.
	 * 
	 * @return A list of files.
	 */
	private List<File> getApplicationPropertyFiles() {
		File belvidor_dir = new File(Shell.getBelvidorDirectory());
		List<File> property_files = new ArrayList<File>();

		FilenameFilter properties_file_name_filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The match is case-sensitive, so a file ending in ".PROPERTIES" is not picked up.
				return name.endsWith(".properties");
			}
		};

		File[] app_dirs = belvidor_dir.listFiles();
		// Scans one level deep only: each direct subdirectory of the Belvidor directory, then its
		// "properties" subfolder, then the files ending in ".properties" there. Deeper folders are
		// not visited.
		for (int i = 0; i < app_dirs.length; i++) {
			if (app_dirs[i].isDirectory()) {
				File app_property_dir = new File(Shell.joinPaths(app_dirs[i]
						.getAbsolutePath(), "properties"));
				if (app_property_dir.isDirectory()) {
					File[] app_properties_files = app_property_dir
							.listFiles(properties_file_name_filter);
					property_files.addAll(Arrays.asList(app_properties_files));
				}
			}
		}

		return property_files;
	}

	/**
	 * Converts a NIL string to an <All> string. All other values remain the
	 * same.
	 * 
	 * @param value
	 *            The value to check.
	 * @return The converted value.
	 */
	private static String convertNILToAll(String value) {
		// A null value passes through as null, not as <All>. NIL is matched without regard to
		// case.
		if (value == null) {
			return null;
		} else if (NIL.equalsIgnoreCase(value)) {
			return ALL;
		} else {
			return value;
		}
	}

	/**
	 * Converts a NIL string to an Unspecified string. All other values remain
	 * the same.
	 * 
	 * @param value
	 *            The value to check.
	 * @return The converted value.
	 */
	private static String convertNILToUnspecified(String value) {
		// Null passes through unchanged, and NIL in any case becomes "Unspecified".
		if (value == null) {
			return null;
		} else if (NIL.equalsIgnoreCase(value)) {
			return UNSPECIFIED;
		} else {
			return value;
		}
	}

	/**
	 * Converts null to <None>.
	 * 
	 * @param value
	 *            The value to check.
	 * @return The converted value.
	 */
	private static String convertNullToNone(String value) {
		// Only null is replaced. An empty string is returned as it is.
		if (value == null) {
			return "<None>";
		} else {
			return value;
		}
	}

	/**
	 * Converts an empty string to <None>.
	 * 
	 * @param value
	 *            The value to check.
	 * @return The converted value.
	 */
	private static String convertEmptyStringToNone(String value) {
		// Whitespace-only text counts as empty and is shown as <None>, as is null.
		if (value == null || value.trim().equals("")) {
			return "<None>";
		} else {
			return value;
		}
	}

	/**
	 * Handles conversions where a value is either Null or 1/0.
	 * 
	 * @param value
	 *            The value to convert.
	 * @return A converted value from 1 or 0 to Yes or No, or Unspecified if
	 *         null.
	 */
	private static String convertBooleanStringToYesNo(String value) {
		if (value == null) {
			return UNSPECIFIED;
		} else if ("1".equals(value)) {
			return YES;
		} else if ("0".equals(value)) {
			return NO;
		} else {
			// Any value other than null, "1" or "0" is shown verbatim inside the message, so "Y"
			// becomes "Invalid value (Y)". Comparison is exact, so " 1" is treated as invalid too.
			return "Invalid value (" + value + ")";
		}
	}

	/**
	 * Formats an amount in minor units (for example, cents, pence, etc...) as a
	 * whole number without decimal places.
	 * 
	 * @param amount
	 *            The amount to format.
	 * @return The formatted amount.
	 */
	private static String formatMinorAmount(double amount) {
		// The "0" pattern prints no decimals and rounds half-even. For example, 1234.4 becomes
		// "1234", 1234.5 becomes "1234" and 1235.5 becomes "1236". Values are shown in minor units
		// as they are, with no scaling.
		DecimalFormat df = new DecimalFormat("0");
		return df.format(amount);
	}
}
