package belvidor.realtime.apps.systeminfo.infocollection.collectors;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.apps.systeminfo.ASystemInfoPlugIn;
import belvidor.realtime.apps.systeminfo.ASystemInfoPlugIn.ConfigOption;
import belvidor.realtime.apps.systeminfo.ASystemInfoPlugIn.EOptionValueType;
import belvidor.realtime.apps.systeminfo.XPlugInInit;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.collectors.DatabaseSectionCollector.EDataSource;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.DatabaseCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.DatabaseCollectionHelper.EQuery;
import belvidor.realtime.apps.systeminfo.infocollection.items.AInfoItem;
import belvidor.realtime.apps.systeminfo.infocollection.items.EventLogEntry;
import belvidor.realtime.apps.systeminfo.infocollection.items.EventLogEntryIterator;
import belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.MappedValueProperty;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.items.ValueProperty;
import belvidor.realtime.apps.systeminfo.infocollection.proactivemonitoring.ProactiveMonitoringFlag;
import belvidor.realtime.apps.systeminfo.infocollection.proactivemonitoring.ProactiveMonitoringFlag.ESeverity;
import belvidor.realtime.apps.systeminfo.infocollection.strategy.SQLServerInfoCollectionStrategy.EMSSQLVersion;
import belvidor.realtime.apps.systeminfo.infocollection.strategy.SQLServerInfoCollectionStrategy.GrowthPolicy;
import belvidor.realtime.apps.systeminfo.infocollection.strategy.WindowsInfoCollectionStrategy;
import belvidor.realtime.apps.systeminfo.reportgeneration.ReportGenerator;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.Shell.OSPlatform;
import belvidor.realtime.sdk.env.Shell.OSVariant;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.win32.EventLog.EEventLogType;
import belvidor.realtime.sdk.util.win32.EventLog.EEventType;
import belvidor.realtime.sdk.util.win32.EventLog.EventRecord;

// ---------------------------------------------------------------------

/**
 * Implements health check rules in the form of flags. In order to add a new
 * rule, write a new class that extends ASystemHealthCheckMonitor and add an 
 * instance of it to the MONITORS array.
 * 
 */
public class SystemHealthCheckProactiveMonitor extends AProactiveMonitor {

	// reported flag type values
	private static final String FLAG_TYPE_MONITOR = "Missing Information";
	private static final String FLAG_TYPE_CONFIG = "Incorrect Configuration";
	private static final String FLAG_TYPE_VERSION = "Incorrect Software Version";
	private static final String FLAG_TYPE_UNCONF = "Unconfigured Setting";
	private static final String FLAG_TYPE_STABILITY = "System Stability Threat";
	private static final String FLAG_TYPE_HARDWARE = "Incorrect Hardware Setup";
	private static final String FLAG_TYPE_MAINT = "Maintenance Required";
	private static final String FLAG_TYPE_FAILURE = "Software Failure";
	private static final String FLAG_TYPE_LICENSE = "License Notice";

	/** Array of health check monitors */
	private final ASystemHealthCheckMonitor[] MONITORS = new ASystemHealthCheckMonitor[]{
	// monitors in order of report section appearance:
	new WindowsMonitor(), new SqlServerMonitor(), new RealtimeMonitor(), new ScheduledJobsMonitor(), new ApplicationEventLogMonitor()
	};

	// //////////////////////////////////////////////////////////////////////////////

	/**
	 * Verify that configuration is valid
	 */
	@Override
	protected void validateConfig() throws XPlugInInit {
		super.validateConfig();
		// Each monitor's own validation runs after the base checks. The first invalid option
		// throws and stops startup.
		for (int i = 0; i < MONITORS.length; i++) {
			MONITORS[i].validateConfig();
		}
	}

	/**
	 * Override of
	 * {@link belvidor.realtime.apps.systeminfo.ASystemInfoPlugIn#getConfigOptions()}
	 * to supply additional configuration options.
	 */
	@Override
	protected ArrayList<ConfigOption> getConfigOptions() {
		ArrayList<ConfigOption> config_options = new ArrayList<ConfigOption>();

		// Every check option is registered as a boolean defaulting to True, so all checks are on
		// unless switched off. Value options such as thresholds come from each monitor on the next
		// line.
		for (int i = 0; i < MONITORS.length; i++) {
			for (String option_name : MONITORS[i].getCheckOptionNames()) {
				config_options.add(new ConfigOption(option_name, EOptionValueType.BOOLEAN, "True"));
			}
			config_options.addAll(MONITORS[i].getConfigurableOptions());
		}

		return config_options;
	}

	/**
	 * Mine System Info for issues by performing each health check
	 * 
	 * @param system_info
	 *            the fully-collected InfoPage representing a report
	 * @throws XInfoCollection
	 */
	@Override
	protected void mine(InfoPage system_info) throws XInfoCollection {
		// check that information required by monitors has been collected by the
		// strategy in use
		for (int i = 0; i < MONITORS.length; i++) {
			// Each monitor's section is looked up under the page root. A missing section is
			// skipped silently, because the strategy in use may not collect it.
			AInfoItem item = system_info.lookUpItem(system_info.getInfoItemPath() + "\\" + MONITORS[i].getMonitoredSectionName());

			if (item != null) {
				// A monitor must name a whole Section, not a single property. A mismatch is a
				// programming error and aborts mining.
				if (!(item instanceof Section)) {
					throw new XInfoCollection("System Health Check monitor " + i + " (monitoring '" + item.getName() + "') does not refer to a Section.");
				}

				// Any collection error on a section replaces all of that monitor's checks with one
				// ERROR flag. This avoids raising flags from partial data.
				if (item.getMetaData("x_info_collection") != null) {
					// one or more errors occurred whilst collecting info for
					// this section; potential for inaccurate system health
					// checks since we can't accurately determine potential
					// issues in the event of missing information
					raiseFlag(item, new ProactiveMonitoringFlag(ESeverity.ERROR, FLAG_TYPE_MONITOR, "The '" + MONITORS[i].getMonitoredSectionName()
							+ "' section could not be monitored due to collection errors"));
				} else {
					MONITORS[i].mine((Section) item);
				}
			}
		}
	}

	/**
	 * @return "Health Check Results"
	 */
	@Override
	public String getSectionName() {
		return "Health Check Results";
	}

	// ///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Base class that provides conditional flag raise methods for subclasses.
	 * This solves the problem of needing to maintain code that tests for
	 * issues and raises flags based on the test outcome.
	 * 
	 * Each subclass should provide configuration options that allow the user to
	 * specifically enable/disable checks for that configured instance. All
	 * monitors are enabled by default, so it is only necessary to declare
	 * options that exist for explicitly disabling a check (to lessen clutter in
	 * the Belvidor Friend options view).
	 * 
	 * Each option should have a unique name across all monitors.
	 */
	private abstract class ASystemHealthCheckMonitor {
		/**
		 * Return the name of the System Info section that this monitor will be
		 * checking
		 * 
		 * @return the name of the System Info section monitored
		 */
		public abstract String getMonitoredSectionName();

		/**
		 * Return an ArrayList of ConfigOption to provide additional
		 * user-configurable options that affect checks.
		 * 
		 * @return ArrayList of ConfigOption to provide specific configuration
		 *         options (including those for specifying default values, etc.)
		 */
		public ArrayList<ConfigOption> getConfigurableOptions() {
			return new ArrayList<ConfigOption>();
		}

		/**
		 * Override this method to provide specific validation of configuration
		 * options at startup.
		 * 
		 * @throws XPlugInInit
		 */
		public void validateConfig() throws XPlugInInit {
		}

		/**
		 * Return array of String containing the names of config options
		 * specifying whether or not individual checks are enabled.
		 * 
		 * @return String[]
		 */
		public abstract String[] getCheckOptionNames();

		/**
		 * Override this method with an implementation that mines the
		 * monitored section using one or more conditionalRaiseFlag calls.
		 * 
		 * To map instances of a specific collapsible section to a monitor,
		 * specify the name of the section generally so that monitor's mine
		 * method can iterate through child objects. DO NOT SPECIFY THE NAME OF
		 * AN INSTANCE OF A COLLAPSIBLE SECTION (RATHER THAN THE ENTIRE SECTION)
		 * TO THIS BASE CLASS.
		 * 
		 * @param monitored_section
		 *            the Section that is to be monitored
		 * @throws XInfoCollection
		 */
		public abstract void mine(Section monitored_section) throws XInfoCollection;

		/**
		 * Shortcut method that invokes the conditionalRaiseFlag method with a
		 * null context
		 * 
		 * @see #conditionalRaiseFlag(String, String, boolean, AInfoItem,
		 *      ESeverity, String, String, String)
		 */
		protected boolean conditionalRaiseFlag(String option_name, boolean condition, AInfoItem info_item, ESeverity severity, String type, String message, String description) {
			return conditionalRaiseFlag(option_name, null, condition, info_item, severity, type, message, description, null);
		}

		/**
		 * Shortcut method that invokes the conditionalRaiseFlag method
		 * 
		 * @see #conditionalRaiseFlag(String, String, boolean, AInfoItem,
		 *      ESeverity, String, String, String)
		 */
		protected boolean conditionalRaiseFlag(String option_name, boolean condition, AInfoItem info_item, ESeverity severity, String type, String message, String description,
				Object[] contexts) {
			return conditionalRaiseFlag(option_name, null, condition, info_item, severity, type, message, description, contexts);
		}

		/**
		 * Shortcut method that invokes the conditionalRaiseFlag method with a
		 * null context
		 * 
		 * @see #conditionalRaiseFlag(String, String, boolean, AInfoItem,
		 *      ESeverity, String, String, String)
		 */
		protected boolean conditionalRaiseFlag(String option_name, String option_name_suffix, boolean condition, AInfoItem info_item, ESeverity severity, String type, String message,
				String description) {
			return conditionalRaiseFlag(option_name, option_name_suffix, condition, info_item, severity, type, message, description, null);
		}

		/**
		 * Convenience method for initiating monitoring of a specific condition,
		 * with or without a context suffix.
		 * 
		 * conditionalRaiseFlag applies the proactive monitoring flagging logic
		 * to a given flagging context. Just as a caller typically raises a flag
		 * when a specific condition is met, the
		 * <code>conditionalRaiseFlag</code> method raises a flag when the given
		 * condition is met and the option specified in
		 * <code>option_name</code> is set to True.
		 * 
		 * The context argument exists to aid the callee in determining what
		 * causes a particular report instance to have a raised flag. This
		 * becomes particularly useful if a report is generated from multiple
		 * sources, in which case more than one report instance of the same
		 * report may exhibit a raised flag.
		 * 
		 * The <code>option_name_suffix</code> serves the same purpose,
		 * appended as a string suffix in parenthesis to the raised flag type
		 * derived from the <code>option_name</code> argument.
		 * 
		 * @param option_name
		 *            the name of the <code>ConfigOption</code> that controls
		 *            the condition on which the flag is raised
		 * @param condition
		 *            the target condition that needs to be satisfied in order
		 *            for a flag to be raised
		 * @param info_item
		 *            the <code>AInfoItem</code> implementation for which the
		 *            flag should be raised, if applicable
		 * @param severity
		 *            the <code>ESeverity</code> level to apply to the flag if
		 *            it will be raised
		 * @param type
		 *            the type to apply to the flag if it will be raised
		 * @param message
		 *            the message to apply to the flag if it will be raised
		 * @param description
		 *            the description to apply to the flag if it will be raised
		 * @param contexts
		 *            report instance contexts to aid the callee in determining
		 *            which report instance exhibited raised flags.
		 * @return true if the flag was raised
		 */
		protected boolean conditionalRaiseFlag(String option_name, String option_name_suffix, boolean condition, AInfoItem info_item, ESeverity severity, String type, String message,
				String description, Object[] contexts) {
			// Both parts must hold: the caller's condition and the per-check boolean option. A
			// disabled option makes this return false, which callers use to decide whether to try
			// a follow-up or lower-severity check.
			boolean flagged = condition && getConfig().getBooleanOption(option_name);

			if (flagged) {
				String type_prefix = null;

				if (option_name_suffix != null) {
					// The option name is placed in brackets at the front of the flag type so users
					// can see which option switches the flag off. For example, "[ChkOsDiskSpace]
					// System Stability Threat". A suffix is added in parentheses, such as
					// "[ChkRtfwTracingAtStartup(System Properties)] ...".
					type_prefix = "[" + option_name + "(" + option_name_suffix + ")] ";
				} else {
					type_prefix = "[" + option_name + "] ";
				}

				ProactiveMonitoringFlag flag = new ProactiveMonitoringFlag(severity, type_prefix + type, message, description, contexts);
				raiseFlag(info_item, flag);
			}

			return flagged;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Monitors SQL Server database configuration.
	 */
	private class SqlServerMonitor extends ASystemHealthCheckMonitor {
		private static final String _PREFIX = "Db";
		private static final String _CHECK_PREFIX = "ChkDb";
		private static final String _CHECK_PLATFORM = _CHECK_PREFIX + "Platform";
		private static final String _CHECK_COLLATION = _CHECK_PREFIX + "Collation";

		// Statistics update and creation
		private static final String _CHECK_AUTO_UPDATE = _CHECK_PREFIX + "AutoUpdateStats";
		private static final String _CHECK_AUTO_UPDATE_ASYNC = _CHECK_PREFIX + "AutoUpdateStatsAsync";
		private static final String _CHECK_AUTO_CREATE = _CHECK_PREFIX + "AutoCreateStats";

		// Storage
		private static final String _CHECK_RECOVERY_MODEL = _CHECK_PREFIX + "RecoveryModel";
		private static final String _CHECK_AUTO_SHRINK = _CHECK_PREFIX + "AutoShrink";
		private static final String _CHECK_PAGE_VERIFY_OPTION = _CHECK_PREFIX + "PageVerifyOption";

		// Sizing
		private static final String _CHECK_DBFILE_GROWTH_MAX = _CHECK_PREFIX + "FileMaxSize";
		private static final String _CHECK_DBFILE_GROWTH_INVALID = _CHECK_PREFIX + "FileGrowth";
		private static final String _CHECK_LOGFILE_GROWTH_MAX = _CHECK_PREFIX + "LogMaxSize";
		private static final String _CHECK_LOGFILE_GROWTH_INVALID = _CHECK_PREFIX + "LogGrowth";

		// Locality
		private static final String _CHECK_FILES_SAME_DRIVE = _CHECK_PREFIX + "FilesSameDrive";
		private static final String _CHECK_TEMPDB_FILES_SAME_DRIVE_AS_DB = _CHECK_PREFIX + "TempDBFilesSameDriveAsDB";
		private static final String _CHECK_TEMPDB_FILES_SAME_DRIVE_AS_LOG = _CHECK_PREFIX + "TempDBFilesSameDriveAsLog";

		Hashtable<EDataSource, String> DATA_SOURCE_CHECK_NAMES = initCfgDataSourceNames();
		private final String _VALUE_DBFILE_GROWTH_MIN = "DbFileGrowth";
		private final String _VALUE_LOGFILE_GROWTH_MIN = "DbLogGrowth";
		private final String[] HARD_VALUE_COLLATIONS = {"SQL_Latin1_General_CP1_CI_AS", "Latin1_General_CI_AS"};

		Hashtable<EDataSource, String> initCfgDataSourceNames() {
			Hashtable<EDataSource, String> ds_names = new Hashtable<EDataSource, String>();
			ds_names.put(EDataSource.REALTIME, "Realtime");
			ds_names.put(EDataSource.POSTCARD, "PostCard");
			ds_names.put(EDataSource.OFFICE, "Office");
			// Both Office data sources map to the same name, so they share one set of check
			// options. removeDuplicates is needed to avoid registering "Office" options twice.
			ds_names.put(EDataSource.BELVIDOR_OFFICE, "Office"); // maps to Office too

			return ds_names;
		}

		@Override
		public String[] getCheckOptionNames() {
			ArrayList<String> option_names = new ArrayList<String>();
			// The values are made unique because two data sources share "Office". Registering the
			// same option name twice would duplicate the configuration entries.
			Set<String> ds_check_names = removeDuplicates(DATA_SOURCE_CHECK_NAMES.values());

			for (String data_source_name : ds_check_names) {
				option_names.add(_CHECK_PLATFORM + data_source_name);
				option_names.add(_CHECK_COLLATION + data_source_name);

				option_names.add(_CHECK_AUTO_UPDATE + data_source_name);
				option_names.add(_CHECK_AUTO_UPDATE_ASYNC + data_source_name);
				option_names.add(_CHECK_AUTO_CREATE + data_source_name);

				option_names.add(_CHECK_RECOVERY_MODEL + data_source_name);
				option_names.add(_CHECK_AUTO_SHRINK + data_source_name);
				option_names.add(_CHECK_PAGE_VERIFY_OPTION + data_source_name);

				option_names.add(_CHECK_DBFILE_GROWTH_MAX + data_source_name);
				option_names.add(_CHECK_DBFILE_GROWTH_INVALID + data_source_name);
				option_names.add(_CHECK_LOGFILE_GROWTH_MAX + data_source_name);
				option_names.add(_CHECK_LOGFILE_GROWTH_INVALID + data_source_name);

				option_names.add(_CHECK_FILES_SAME_DRIVE + data_source_name);
				option_names.add(_CHECK_TEMPDB_FILES_SAME_DRIVE_AS_DB + data_source_name);
				option_names.add(_CHECK_TEMPDB_FILES_SAME_DRIVE_AS_LOG + data_source_name);
			}

			return option_names.toArray(new String[option_names.size()]);
		}

		@Override
		public String getMonitoredSectionName() {
			return "Database Information";
		}

		/**
		 * Returns configuration options for minimum database and log file
		 * growth.
		 */
		@Override
		public ArrayList<ASystemInfoPlugIn.ConfigOption> getConfigurableOptions() {
			ArrayList<ASystemInfoPlugIn.ConfigOption> config_options = new ArrayList<ASystemInfoPlugIn.ConfigOption>();
			// These are deduplicated for the same reason as the check names. One growth minimum
			// pair is registered per distinct name, and each defaults to 1000.
			Set<String> ds_check_names = removeDuplicates(DATA_SOURCE_CHECK_NAMES.values());

			for (String data_source_name : ds_check_names) {
				config_options.add(new ASystemInfoPlugIn.ConfigOption(_VALUE_DBFILE_GROWTH_MIN + data_source_name, ASystemInfoPlugIn.EOptionValueType.INT, "1000"));
				config_options.add(new ASystemInfoPlugIn.ConfigOption(_VALUE_LOGFILE_GROWTH_MIN + data_source_name, ASystemInfoPlugIn.EOptionValueType.INT, "1000"));
			}

			return config_options;
		}

		/**
		 * Performs ACT recommended checks for SQL Server databases
		 */
		@Override
		public void mine(Section db_section) throws XInfoCollection {
			// Loop through the configured data sources and check schema
			// information. SQL Server 2000 schemas are not monitored.

			Section schemas_section = (Section) db_section.lookUpItem(db_section.getName() + "\\" + "Schemas");

			if (schemas_section != null) // else no schemas collected
			{
				ListIterator<AInfoItem> schema_iterator = schemas_section.childItemIterator();

				while (schema_iterator.hasNext()) {
					Object next_info_item = schema_iterator.next();
					if (!(next_info_item instanceof Section)) {
						continue;
					}

					Section schema_section = (Section) next_info_item;
					// a schema_section will have exactly one data source name
					String data_source_name = ((Property) schema_section.lookUpItem(schema_section.getName() + "\\" + "Data Source Name")).getValue();
					// A data source that lookupDataSource does not recognise produces a null
					// config name. The option names built from it would then end in "null".
					EDataSource data_source = DatabaseSectionCollector.lookupDataSource(data_source_name);
					String data_source_cfg_name = DATA_SOURCE_CHECK_NAMES.get(data_source);

					ValueProperty<String> sql_version_vp = (ValueProperty<String>) schema_section.lookUpItem(schema_section.getName() + "\\" + "DBMS Server Version");
					EMSSQLVersion sql_version = EMSSQLVersion.find(sql_version_vp.getRawValue());
					
					// A version string not known to EMSSQLVersion cannot be compared against the
					// rules, so the schema is skipped without a flag.
					if(sql_version == null){
						// unrecognised version; skip this schema
						continue;
					}

					// check on SQL Server version
					if (sql_version == EMSSQLVersion.SQL_SERVER_2000) {
						// The first flag is a WARNING saying the platform cannot be monitored. If
						// that option is disabled, the call returns false and the ERROR fallback
						// is attempted. That fallback uses the same option, so it is also
						// suppressed. Either way, SQL Server 2000 schemas get no further checks.
						if (!conditionalRaiseFlag(_CHECK_PLATFORM + data_source_cfg_name, sql_version == EMSSQLVersion.SQL_SERVER_2000, sql_version_vp, ESeverity.WARNING,
								FLAG_TYPE_VERSION, "Unmonitored database platform (" + sql_version_vp.getRawValue() + ") for '" + data_source_name + "' data source", "The data source '" + data_source_name
										+ "' cannot be monitored for configuration problems as it is currently unsupported for monitoring.", new Object[]{data_source_name})) {
							// no flag was raised above - try flagging the
							// platform as unsupported instead
							conditionalRaiseFlag(_CHECK_PLATFORM + data_source_cfg_name, true, sql_version_vp, ESeverity.ERROR, FLAG_TYPE_VERSION, "Unsupported database platform ("
									+ sql_version_vp.getRawValue() + ") for '" + data_source_name + "' data source",
									"The data source '" + data_source_name + "' uses " + sql_version_vp.getRawValue() + ", which is not supported in this release of Realtime Framework.",
									new Object[]{data_source_name});
						}

						// The remaining checks read option properties that this version does not
						// provide in the same form, so they are skipped.
						continue;
					}

					Section options_section = (Section) schema_section.lookUpItem(schema_section.getName() + "\\" + "Options");

					// ==== Collation settings

					// check for valid collation
					ValueProperty<String> collation = (ValueProperty<String>) options_section.lookUpItem(options_section.getName() + "\\" + "Collation");

					// Belvidor's recommended collation depends on
					// installation media and default language used to install
					// the DBMS; handle both
					boolean valid_collation = false;

					// The collation must equal one of the accepted names exactly, with
					// case-sensitive comparison.
					for (int i = 0; i < HARD_VALUE_COLLATIONS.length; i++) {
						if (collation.getRawValue().equals(HARD_VALUE_COLLATIONS[i])) {
							valid_collation = true;
							break;
						}
					}

					conditionalRaiseFlag(_CHECK_COLLATION + data_source_cfg_name, !valid_collation, collation, ESeverity.ERROR, FLAG_TYPE_CONFIG, "Invalid collation setting '"
							+ collation.getRawValue() + "' on '" + schema_section.getName() + "' database", null, new Object[]{data_source_cfg_name, schema_section.getName()});

					// ==== Statistics settings

					ValueProperty<Boolean> auto_update = (ValueProperty<Boolean>) options_section.lookUpItem(options_section.getName() + "\\" + "Auto Update Statistics");
					ValueProperty<Boolean> async = (ValueProperty<Boolean>) options_section.lookUpItem(options_section.getName() + "\\" + "Auto Update Statistics Asynchronously");
					ValueProperty<Boolean> auto_create = (ValueProperty<Boolean>) options_section.lookUpItem(options_section.getName() + "\\" + "Auto Create Statistics");

					switch (data_source) {
					case REALTIME:
						// For Realtime, async update is required only when auto update is on. A
						// disabled auto update raises its own error and the async check is not
						// performed.
						if (!conditionalRaiseFlag(_CHECK_AUTO_UPDATE + data_source_cfg_name, auto_update.getRawValue() == false, auto_update, ESeverity.ERROR, FLAG_TYPE_CONFIG,
								"Auto Update Statistics is disabled on the Realtime database", null)) {
							// Auto Update Statistics Async cannot be 'ON' when
							// Auto Update Statistics is 'OFF'
							conditionalRaiseFlag(_CHECK_AUTO_UPDATE_ASYNC + data_source_cfg_name, async.getRawValue() == false, async, ESeverity.ERROR, FLAG_TYPE_CONFIG,
									"Auto Update Statistics Asynchronously is disabled on the Realtime database", null);
						}
						conditionalRaiseFlag(_CHECK_AUTO_CREATE + data_source_cfg_name, auto_create.getRawValue() == true, auto_create, ESeverity.ERROR, FLAG_TYPE_CONFIG,
								"Auto Create Statistics is enabled on the Realtime database", null);
						break;
					case POSTCARD:
						if (!conditionalRaiseFlag(_CHECK_AUTO_UPDATE + data_source_cfg_name, auto_update.getRawValue() == false, auto_update, ESeverity.ERROR, FLAG_TYPE_CONFIG,
								"Auto Update Statistics is disabled on the PostCard database", null)) {
							// Auto Update Statistics Async cannot be 'ON' when
							// Auto Update Statistics is 'OFF'
							conditionalRaiseFlag(_CHECK_AUTO_UPDATE_ASYNC + data_source_cfg_name, async.getRawValue() == false, async, ESeverity.ERROR, FLAG_TYPE_CONFIG,
									"Auto Update Statistics Asynchronously is disabled on the PostCard database", null);
						}
						conditionalRaiseFlag(_CHECK_AUTO_CREATE + data_source_cfg_name, auto_create.getRawValue() == true, auto_create, ESeverity.ERROR, FLAG_TYPE_CONFIG,
								"Auto Create Statistics is enabled on the PostCard database", null);
						break;
					case BELVIDOR_OFFICE:
					case OFFICE:
						// Office expects the opposite settings from Realtime: async update off and
						// auto create on. The flag directions are reversed for that reason.
						if (!conditionalRaiseFlag(_CHECK_AUTO_UPDATE + data_source_cfg_name, auto_update.getRawValue() == false, auto_update, ESeverity.ERROR, FLAG_TYPE_CONFIG,
								"Auto Update Statistics is disabled on the Office database", null)) {
							// Auto Update Statistics Async should be 'OFF' for
							// the Office database
							conditionalRaiseFlag(_CHECK_AUTO_UPDATE_ASYNC + data_source_cfg_name, async.getRawValue() == true, async, ESeverity.ERROR, FLAG_TYPE_CONFIG,
									"Auto Update Statistics Asynchronously is enabled on the Office database", null);
						}
						conditionalRaiseFlag(_CHECK_AUTO_CREATE + data_source_cfg_name, auto_create.getRawValue() == false, auto_create, ESeverity.ERROR, FLAG_TYPE_CONFIG,
								"Auto Create Statistics is disabled on the Office database", null);
						break;
					default:
						break;
					}

					// ==== Storage settings

					MappedValueProperty<Integer> recovery_model = (MappedValueProperty<Integer>) options_section.lookUpItem(options_section.getName() + "\\" + "Recovery Model");
					// Per the flag message, a raw value of 3 stands for the Simple recovery model.
					// Any other value raises a warning.
					conditionalRaiseFlag(_CHECK_RECOVERY_MODEL + data_source_cfg_name, !recovery_model.getRawValue().equals(Integer.valueOf(3)), recovery_model, ESeverity.WARNING,
							FLAG_TYPE_CONFIG, "Recovery Mode is not 'Simple' on the '" + schema_section.getName() + "' database", null, new Object[]{data_source_cfg_name,
									schema_section.getName()});

					MappedValueProperty<Integer> page_verify_option = (MappedValueProperty<Integer>) options_section.lookUpItem(options_section.getName() + "\\" + "Page Verify");
					// Per the flag message, a raw value of 2 stands for Checksum page
					// verification.
					conditionalRaiseFlag(_CHECK_PAGE_VERIFY_OPTION + data_source_cfg_name, !page_verify_option.getRawValue().equals(Integer.valueOf(2)), page_verify_option,
							ESeverity.WARNING, FLAG_TYPE_CONFIG, "Page verify is not 'Checksum' on the '" + schema_section.getName() + "' database", null, new Object[]{data_source_cfg_name,
									schema_section.getName()});

					ValueProperty<Boolean> auto_shrink = (ValueProperty<Boolean>) options_section.lookUpItem(options_section.getName() + "\\" + "Auto Shrink");
					conditionalRaiseFlag(_CHECK_AUTO_SHRINK + data_source_cfg_name, auto_shrink.getRawValue() == true, auto_shrink, ESeverity.ERROR, FLAG_TYPE_CONFIG,
							"Auto Shrink is enabled on the '" + schema_section.getName() + "' database", null, new Object[]{data_source_cfg_name, schema_section.getName()});

					ValueProperty<GrowthPolicy> dbfile_growth_policy = (ValueProperty<GrowthPolicy>) schema_section.lookUpItem(schema_section.getName() + "\\" + "Database File" + "\\"
							+ "Growth Policy");
					ValueProperty<GrowthPolicy> logfile_growth_policy = (ValueProperty<GrowthPolicy>) schema_section.lookUpItem(schema_section.getName() + "\\" + "Log File" + "\\"
							+ "Growth Policy");

					// first ensure the growth for both files is not fixed at a
					// max size
					if (!conditionalRaiseFlag(_CHECK_DBFILE_GROWTH_MAX + data_source_cfg_name, dbfile_growth_policy.getRawValue().isFixed(), dbfile_growth_policy, ESeverity.ERROR,
							FLAG_TYPE_CONFIG, "Database file size is fixed on the '" + schema_section.getName() + "' database", null, new Object[]{data_source_cfg_name,
									schema_section.getName()})) {
						// if not then ensure it's not growing by a percentage
						// or by an unreasonably low size
						conditionalRaiseFlag(
								_CHECK_DBFILE_GROWTH_INVALID + data_source_cfg_name,
								(dbfile_growth_policy.getRawValue().isPercentage() || dbfile_growth_policy.getRawValue().getGrowth() < getConfig().getIntOption(_VALUE_DBFILE_GROWTH_MIN
										+ data_source_cfg_name)), dbfile_growth_policy, ESeverity.WARNING, FLAG_TYPE_CONFIG, "[" + _VALUE_DBFILE_GROWTH_MIN + data_source_cfg_name
										+ "] Database file growth policy is not configured correctly for '" + schema_section.getName() + "' database", null, new Object[]{
										data_source_cfg_name, schema_section.getName()});
					}
					// ... the log file
					if (!conditionalRaiseFlag(_CHECK_LOGFILE_GROWTH_MAX + data_source_cfg_name, logfile_growth_policy.getRawValue().isFixed(), logfile_growth_policy, ESeverity.ERROR,
							FLAG_TYPE_CONFIG, "Log file size is fixed on the '" + schema_section.getName() + "' database", null, new Object[]{data_source_cfg_name,
									schema_section.getName()})) {
						conditionalRaiseFlag(
								_CHECK_LOGFILE_GROWTH_INVALID + data_source_cfg_name,
								(logfile_growth_policy.getRawValue().isPercentage() || logfile_growth_policy.getRawValue().getGrowth() < getConfig().getIntOption(_VALUE_LOGFILE_GROWTH_MIN
										+ data_source_cfg_name)), logfile_growth_policy, ESeverity.WARNING, FLAG_TYPE_CONFIG, "[" + _VALUE_LOGFILE_GROWTH_MIN + data_source_cfg_name
										+ "] Log file growth policy is not configured correctly for '" + schema_section.getName() + "' database", null, new Object[]{
										data_source_cfg_name, schema_section.getName()});
					}

					// ==== Locality constraints

					ValueProperty<String> dbfile_loc = (ValueProperty<String>) schema_section.lookUpItem(schema_section.getName() + "\\" + "Database File" + "\\" + "Full Path");
					ValueProperty<String> logfile_loc = (ValueProperty<String>) schema_section.lookUpItem(schema_section.getName() + "\\" + "Log File" + "\\" + "Full Path");
					// Only the first character of each path is compared as the drive letter,
					// upper-cased so that c: and C: match. An empty path would throw here.
					char dbfile_drive = dbfile_loc.getRawValue().toUpperCase().charAt(0);
					char logfile_drive = logfile_loc.getRawValue().toUpperCase().charAt(0);

					// make sure the log and db files are located on separate
					// logical drives
					conditionalRaiseFlag(_CHECK_FILES_SAME_DRIVE + data_source_cfg_name, (dbfile_drive == logfile_drive), logfile_loc, ESeverity.WARNING, FLAG_TYPE_CONFIG,
							"Log file for database '" + schema_section.getName() + "' is on the same logical drive (" + dbfile_drive + ":) as the database file",
							"When these files are located on the same drive, hard drive read and write times can be impacted significantly, resulting in slow database operations.", new Object[]{
									data_source_cfg_name, schema_section.getName()});

					// log and db files for tempdb should be located on a
					// separate drive from the db being monitored
					ValueProperty<String> tempdb_dbfile_loc = (ValueProperty<String>) schema_section.lookUpItem(schema_section.getName() + "\\" + "tempdb Database File" + "\\"
							+ "Full Path");
					ValueProperty<String> tempdb_logfile_loc = (ValueProperty<String>) schema_section.lookUpItem(schema_section.getName() + "\\" + "tempdb Log File" + "\\" + "Full Path");
					char tempdb_dbfile_drive = tempdb_dbfile_loc.getRawValue().toUpperCase().charAt(0);
					char tempdb_logfile_drive = tempdb_logfile_loc.getRawValue().toUpperCase().charAt(0);

					// The database file is flagged if its drive matches either tempdb file. Each
					// tempdb file is compared separately.
					boolean dbfile_same_drive_as_tempdb = ((dbfile_drive == tempdb_dbfile_drive) || (dbfile_drive == tempdb_logfile_drive));
					conditionalRaiseFlag(_CHECK_TEMPDB_FILES_SAME_DRIVE_AS_DB + data_source_cfg_name, dbfile_same_drive_as_tempdb, dbfile_loc, ESeverity.WARNING, FLAG_TYPE_CONFIG,
							"Database file for database '" + schema_section.getName() + "' is on the same logical drive (" + dbfile_drive + ":) as the 'tempdb' database/log file",
							"When these files are located on the same drive, hard drive read and write times can be impacted significantly, resulting in slow database operations.", new Object[]{
									data_source_cfg_name, schema_section.getName()});

					boolean logfile_same_drive_as_tempdb = ((logfile_drive == tempdb_dbfile_drive) || (logfile_drive == tempdb_logfile_drive));
					conditionalRaiseFlag(_CHECK_TEMPDB_FILES_SAME_DRIVE_AS_LOG + data_source_cfg_name, logfile_same_drive_as_tempdb, logfile_loc, ESeverity.WARNING, FLAG_TYPE_CONFIG,
							"Log file for database '" + schema_section.getName() + "' is on the same logical drive (" + logfile_drive + ":) as the 'tempdb' database/log file",
							"When these files are located on the same drive, hard drive read and write times can be impacted significantly, resulting in slow database operations.", new Object[]{
									data_source_cfg_name, schema_section.getName()});
				}
			}
		}

		/**
		 * Removes duplicates from a list of collection values
		 * 
		 * @param items
		 *            a Collection of items
		 * @return a non-duplicated Set
		 */
		@SuppressWarnings("unchecked")
		private Set<String> removeDuplicates(Collection<String> items) {
			// Building a HashSet drops the repeated names. Iteration order is unspecified, so the
			// order of registered options is not fixed.
			Set non_duplicates = new HashSet(items);
			return non_duplicates;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Windows System Info Monitor
	 */
	private class WindowsMonitor extends ASystemHealthCheckMonitor {
		private static final String _PREFIX = "Os";
		private static final String _CHECK_PREFIX = "ChkOs";

		// TCPIP
		private static final String CHECK_TIMED_WAIT_DELAY = "ChkOsTcpTimedWaitDelay";
		private static final String CHECK_MAX_USER_PORT = "ChkOsTcpMaxUserPort";
		private static final String CHECK_MAX_DATA_RETRANS = "ChkOsTcpMaxDataRetrans";
		private static final String CHECK_MAX_HASH_TABLE_SIZE = "ChkOsTcpMaxHashTableSize";
		private static final String CHECK_MAX_FREE_TCBS = "ChkOsTcpMaxFreeTcbs";
		private static final String CHECK_MAX_TCP_CONNECTIONS = "ChkOsTcpMaxConnections";
		private static final String CHECK_TCP_ACK_FREQ = "ChkOsTcpAckFreq";
		private static final String CHECK_KEEP_ALIVE_TIME = "ChkOsTcpKeepAliveTime";
		private static final String CHECK_KEEP_ALIVE_INTERVAL = "ChkOsTcpKeepAliveInterval";

		// AFD -- Windows 2003/2008 only
		private static final String CHECK_ENABLE_DYNAMIC_BACKLOG = "ChkOsAfdDynBacklog";
		private static final String CHECK_MIN_DYNAMIC_BACKLOG = "ChkOsAfdMinDynBacklog";
		private static final String CHECK_MAX_DYNAMIC_BACKLOG = "ChkOsAfdMaxDynBacklog";
		private static final String CHECK_DYNAMIC_BACKLOG_GROWTH = "ChkOsAfdDynBacklogGrowth";

		// Memory
		private static final String CHECK_PAGE_FILE_PATH = "ChkOsPageFilePath";
		private static final String CHECK_PHYSICAL_MEMORY_AVAILABLE = "ChkOsPhysMemAvail";
		private static final String CHECK_PHYSICAL_MEMORY_FREE = "ChkOsPhysMemFree";
		private static final String CHECK_PROCESS_MEMORY = "ChkOsProcessMemory";

		// Storage
		private static final String CHECK_DRIVE_FREE_SPACE = "ChkOsDiskSpace";
		private static final String CHECK_NO_LOGICAL_DRIVES = "ChkOsNoLogicalDrives";
		private static final String CHECK_LOGICAL_DRIVE_COUNT = "ChkOsLogicalDriveCount";

		// Misc
		private static final String CHECK_INDEX_SERVICE = "ChkOsIndexService";
		private static final String _CHECK_DATE_FORMAT = "ChkOsDateFormat";
		private static final String _CHECK_TIME_FORMAT = "ChkOsTimeFormat";
		private static final String CHECK_DYNAMIC_PORT_RANGE_CFG = "ChkOsDynamicPortRangeCfg";

		// for use in values
		private final String VALUE_TIMED_WAIT_DELAY = "OsTcpTimedWaitDelay"; // seconds
		private final String VALUE_MAX_USER_PORT = "OsTcpMaxUserPort";
		private final String VALUE_MAX_DATA_RETRANS = "OsTcpMaxDataRetrans";
		private final String VALUE_MAX_HASH_TABLE_SIZE = "OsTcpMaxHashTableSize";
		private final String VALUE_MAX_FREE_TCBS = "OsTcpMaxFreeTcbs";
		private final String VALUE_MAX_TCP_CONNECTIONS = "OsTcpMaxConnections";
		private final String VALUE_TCP_ACK_FREQ = "OsTcpAckFreq";
		private final String VALUE_KEEP_ALIVE_TIME = "OsTcpKeepAliveTime"; // milliseconds
		private final String VALUE_KEEP_ALIVE_INTERVAL = "OsTcpKeepAliveInterval"; // milliseconds

		private final String VALUE_ENABLE_DYNAMIC_BACKLOG = "OsAfdDynBacklog";
		private final String VALUE_MIN_DYNAMIC_BACKLOG = "OsAfdMinDynBacklog";
		private final String VALUE_MAX_DYNAMIC_BACKLOG = "OsAfdMaxDynBacklog";
		private final String VALUE_DYNAMIC_BACKLOG_GROWTH = "OsAfdDynBacklogGrowth";

		// memory
		private final String VALUE_MAX_PROCESS_MEMORY = "OsMaxProcessMemory"; // MB
		private final String VALUE_DRIVE_FREE_SPACE_LIMIT = "OsMinDiskSpace"; // MB
		private final String VALUE_DRIVE_FREE_SPACE_RATIO = "OsDiskSpacePercent";
		private final String VALUE_PHYSICAL_MEMORY_RATIO = "OsPhysMemAvail"; // %
		// free physical memory should not fall below these values
		private final String VALUE_FREE_MEMORY_HIGH = "OsPhysMemFreeHigh"; // MB
		private final String VALUE_FREE_MEMORY_LOW = "OsPhysMemFreeLow"; // MB

		private static final String HARD_VALUE_DATE_FORMAT = "yyyy";
		private static final String HARD_VALUE_TIME_FORMAT = "HH:mm:ss";

		Hashtable<String, String> REGION_SETTINGS = initRegionSettings();

		Hashtable<String, String> initRegionSettings() {
			Hashtable<String, String> regions = new Hashtable<String, String>();
			regions.put("Regional Settings (system)", "System");
			regions.put("Regional Settings (user)", "User");

			return regions;
		}

		@Override
		public String[] getCheckOptionNames() {
			ArrayList<String> option_names = new ArrayList<String>();

			// TCPIP
			option_names.add(CHECK_TIMED_WAIT_DELAY);
			option_names.add(CHECK_MAX_USER_PORT);
			option_names.add(CHECK_MAX_DATA_RETRANS);
			option_names.add(CHECK_MAX_HASH_TABLE_SIZE);
			option_names.add(CHECK_MAX_FREE_TCBS);
			option_names.add(CHECK_MAX_TCP_CONNECTIONS);
			option_names.add(CHECK_TCP_ACK_FREQ);
			option_names.add(CHECK_KEEP_ALIVE_TIME);
			option_names.add(CHECK_KEEP_ALIVE_INTERVAL);
			option_names.add(CHECK_DYNAMIC_PORT_RANGE_CFG);

			// AFD -- Windows 2003/2008 only
			option_names.add(CHECK_ENABLE_DYNAMIC_BACKLOG);
			option_names.add(CHECK_MIN_DYNAMIC_BACKLOG);
			option_names.add(CHECK_MAX_DYNAMIC_BACKLOG);
			option_names.add(CHECK_DYNAMIC_BACKLOG_GROWTH);

			// Memory
			option_names.add(CHECK_PAGE_FILE_PATH);
			option_names.add(CHECK_PHYSICAL_MEMORY_AVAILABLE);
			option_names.add(CHECK_PHYSICAL_MEMORY_FREE);
			option_names.add(CHECK_PROCESS_MEMORY);

			// Storage
			option_names.add(CHECK_DRIVE_FREE_SPACE);
			option_names.add(CHECK_NO_LOGICAL_DRIVES);
			option_names.add(CHECK_LOGICAL_DRIVE_COUNT);

			// Misc
			option_names.add(CHECK_INDEX_SERVICE);

			for (String region_setting_name : REGION_SETTINGS.values()) {
				option_names.add(_CHECK_DATE_FORMAT + region_setting_name);
				option_names.add(_CHECK_TIME_FORMAT + region_setting_name);
			}

			return option_names.toArray(new String[option_names.size()]);
		}

		/**
		 * Ensure that any Operating System settings are valid
		 */
		@Override
		public void validateConfig() throws XPlugInInit {
			// OsPhysMemAvail
			if (getConfig().getIntOption(VALUE_PHYSICAL_MEMORY_RATIO) > 100) {
				throw new XPlugInInit("SystemInfo configuration option '" + VALUE_PHYSICAL_MEMORY_RATIO + "' is not a valid percentage.");
			}

			// OsPhysMemFreeLow, OsPhysMemFreeHigh
			if (getConfig().getLongOption(VALUE_FREE_MEMORY_HIGH) <= getConfig().getLongOption(VALUE_FREE_MEMORY_LOW)) {
				throw new XPlugInInit("SystemInfo configuration option '" + VALUE_FREE_MEMORY_HIGH + "' must be greater than '" + VALUE_FREE_MEMORY_LOW + "'.");
			}

			// OsMaxProcessMemory
			String free_memory_threshold_name = OsSectionCollector.CFG_PROCESS_MEMORY_THRESHOLD.getName();
			// The maximum cannot be below the collector's own threshold. Processes are listed only
			// above that threshold, so a lower maximum would be meaningless.
			if (getConfig().getLongOption(VALUE_MAX_PROCESS_MEMORY) < getConfig().getLongOption(free_memory_threshold_name)) {
				throw new XPlugInInit("SystemInfo configuration option '" + VALUE_MAX_PROCESS_MEMORY + "' must be greater than '" + free_memory_threshold_name + "'.");
			}

			// OsDiskSpacePercent
			if (getConfig().getIntOption(VALUE_DRIVE_FREE_SPACE_RATIO) > 100) {
				throw new XPlugInInit("SystemInfo configuration option '" + VALUE_DRIVE_FREE_SPACE_RATIO + "' is not a valid percentage.");
			}
		}

		@Override
		public String getMonitoredSectionName() {
			return "Operating System Information";
		}

		/**
		 * Returns configuration options for TCPIP, memory and storage
		 * thresholds
		 */
		@Override
		public ArrayList<ASystemInfoPlugIn.ConfigOption> getConfigurableOptions() {
			ArrayList<ASystemInfoPlugIn.ConfigOption> config_options = new ArrayList<ASystemInfoPlugIn.ConfigOption>();
			// ranges are preset by TCPIP and hence not futher restricted here
			// via restricted data-types

			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_TIMED_WAIT_DELAY, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "30")); // seconds
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_MAX_USER_PORT, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "65534"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_MAX_DATA_RETRANS, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "5"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_MAX_HASH_TABLE_SIZE, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "32768"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_MAX_FREE_TCBS, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "32768"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_MAX_TCP_CONNECTIONS, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "32768"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_TCP_ACK_FREQ, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "1"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_KEEP_ALIVE_TIME, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "30000"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_KEEP_ALIVE_INTERVAL, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "1000"));

			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_ENABLE_DYNAMIC_BACKLOG, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "1"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_MIN_DYNAMIC_BACKLOG, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "32"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_MAX_DYNAMIC_BACKLOG, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "4096"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_DYNAMIC_BACKLOG_GROWTH, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "16"));

			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_PHYSICAL_MEMORY_RATIO, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_INT, "75")); // %
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_FREE_MEMORY_HIGH, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "1000")); // MB
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_FREE_MEMORY_LOW, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "500"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_MAX_PROCESS_MEMORY, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "500")); // MB
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_DRIVE_FREE_SPACE_RATIO, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_INT, "20")); // %
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_DRIVE_FREE_SPACE_LIMIT, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "2048")); // MB

			return config_options;
		}

		/**
		 * Converts a little-endian byte array to a non-negative long
		 */
		private long byteArrayToLong(Byte[] bytes) {
			long long_value = 0;

			for (int i = 0; i < bytes.length; i++) {
				long l = bytes[i];

				// account for signed data
				if (l < 0) {
					// Java bytes are signed, so values 0x80 to 0xFF arrive as -128 to -1. Adding
					// 256 restores the unsigned 128 to 255 before weighting. For example,
					// (byte)0xFE is -2 and becomes 254.
					l += 256;
				}

				// Byte i has weight 256^i, so the lowest index is the least significant. For
				// example, {0x30, 0x75} gives 0x30 + 0x75*256 = 30000. Math.pow returns a double
				// and the sum is narrowed back to long. This is exact only while the value stays
				// within double precision, which holds for the few bytes of a registry value.
				long_value += l * Math.pow(256, i);
			}

			return long_value;
		}

		/**
		 * Parses an array of bytes into a long and compares it against a long
		 * value.
		 * 
		 * This method is used to compare TCP/IP settings, which are split into
		 * byte arrays and hence need to be converted to long for comparison.
		 * 
		 * @see #byteArrayToLong(Byte[])
		 */
		private void compareBytes(ValueProperty<Byte[]> vp, String value_option, String check_option) throws XInfoCollection {
			if (!conditionalRaiseFlag(check_option, vp.getRawValue().length == 0, vp, ESeverity.WARNING, FLAG_TYPE_UNCONF, "Missing registry value for TCP/IP setting '" + vp.getName() + "'",
					null, new Object[]{value_option, vp.getName()})) {
				// An empty byte array means the registry value is missing. That case gets an
				// unconfigured flag instead, so the comparison only runs on present values.
				long val_long = byteArrayToLong(vp.getRawValue());
				long reference = getConfig().getLongOption(value_option);

				// The check is an exact match against the configured value, not a minimum. Both
				// higher and lower values are flagged.
				conditionalRaiseFlag(check_option, (val_long != reference), vp, ESeverity.WARNING, FLAG_TYPE_CONFIG, "[" + value_option
						+ "] Invalid registry value (" + val_long + ") for TCP/IP setting '" + vp.getName() + "'", null, new Object[]{value_option, vp.getName()});
			}
		}

		/**
		 * Loads all of the ports that are currently configured in the Realtime
		 * Framework database. The main purpose of loading all the information
		 * from the database is to load it into memory and with that deliver
		 * better performance when we are doing port checks.
		 * 
		 * 
		 * @return Map containing a List of ports for each table of the database
		 * @throws XInfoCollection
		 */
		private Map<String, List<Integer>> getAllRealtimeFrameworkPorts() throws XInfoCollection {
			Map<String, List<Integer>> rtfw_ports_configured = new HashMap<String, List<Integer>>();

			Connection cn = null;
			Statement stmt = null;
			ResultSet rs = null;

			try {
				try {
					cn = JdbcManager.getRealtimeConnection();
					stmt = cn.createStatement();

					DatabaseCollectionHelper db_helper = DatabaseCollectionHelper.getInstance();
					rs = stmt.executeQuery(db_helper.getQuery(EQuery.RTFW_CONNECTION_PORTS));

					while (rs.next()) {
						String table_name = rs.getString(1);
						Integer port_number = rs.getInt(2);

						// add each one to the map if it is there else add a new
						// entry and then add the port number
						List<Integer> port_list = rtfw_ports_configured.get(table_name);
						if (port_list == null) {
							port_list = new ArrayList<Integer>();
							rtfw_ports_configured.put(table_name, port_list);
						}
						port_list.add(port_number);
					}

					// The read is committed before cleanup. Cleanup runs in finally, so the
					// connection is released even when the query throws.
					JdbcManager.commit(cn, stmt, rs);
				} finally {
					JdbcManager.cleanup(cn, stmt, rs);
				}

			} catch (SQLException se) {
				throw new XInfoCollection("Error reading port infomation from the database", se);
			}

			return rtfw_ports_configured;
		}

		/**
		 * Mines the Windows System Info report
		 */
		@Override
		public void mine(Section os_section) throws XInfoCollection {
			// determine if we're running on a supported OS
			OSVariant os_variant = Shell.getOSVariant();

			// ignore all operating systems older than W2003
			if (!os_variant.atLeast(OSVariant.WINDOWS_2003)) {
				return;
			}

			// TCPIP
			Hashtable<String, Hashtable<String, String[]>> tcp_ip_sections = new Hashtable<String, Hashtable<String, String[]>>();

			Hashtable<String, String[]> tcp_properties = new Hashtable<String, String[]>();

			tcp_properties.put("Keep Alive Time", new String[]{VALUE_KEEP_ALIVE_TIME, CHECK_KEEP_ALIVE_TIME});
			tcp_properties.put("Keep Alive Interval", new String[]{VALUE_KEEP_ALIVE_INTERVAL, CHECK_KEEP_ALIVE_INTERVAL});
			tcp_ip_sections.put("Transmission Control Protocol (TCP)", tcp_properties);

			// Only these two variants expose the extra TCP and AFD registry values. Newer systems
			// are checked for the two keep-alive settings only.
			if (os_variant == OSVariant.WINDOWS_2003 || os_variant == OSVariant.WINDOWS_2008) {
				// W2003 or W2008 have all of these
				tcp_properties.put("Timed Wait Delay", new String[]{VALUE_TIMED_WAIT_DELAY, CHECK_TIMED_WAIT_DELAY});
				tcp_properties.put("Highest User Defined Port Number", new String[]{VALUE_MAX_USER_PORT, CHECK_MAX_USER_PORT});
				tcp_properties.put("Maximum Number of Data Retransmissions", new String[]{VALUE_MAX_DATA_RETRANS, CHECK_MAX_DATA_RETRANS});
				tcp_properties.put("Maximum Hash Table Size", new String[]{VALUE_MAX_HASH_TABLE_SIZE, CHECK_MAX_HASH_TABLE_SIZE});
				tcp_properties.put("Maximum Number of Free TCB's", new String[]{VALUE_MAX_FREE_TCBS, CHECK_MAX_FREE_TCBS});
				tcp_properties.put("Maximum Number of Connections", new String[]{VALUE_MAX_TCP_CONNECTIONS, CHECK_MAX_TCP_CONNECTIONS});
				tcp_properties.put("Acknowledgement Frequency", new String[]{VALUE_TCP_ACK_FREQ, CHECK_TCP_ACK_FREQ});

				// AFD
				Hashtable<String, String[]> afd_properties = new Hashtable<String, String[]>();
				afd_properties.put("Enable Dynamic Backlog", new String[]{VALUE_ENABLE_DYNAMIC_BACKLOG, CHECK_ENABLE_DYNAMIC_BACKLOG});
				afd_properties.put("Minimum Dynamic Backlog", new String[]{VALUE_MIN_DYNAMIC_BACKLOG, CHECK_MIN_DYNAMIC_BACKLOG});
				afd_properties.put("Maximum Dynamic Backlog", new String[]{VALUE_MAX_DYNAMIC_BACKLOG, CHECK_MAX_DYNAMIC_BACKLOG});
				afd_properties.put("Dynamic Backlog Growth Size", new String[]{VALUE_DYNAMIC_BACKLOG_GROWTH, CHECK_DYNAMIC_BACKLOG_GROWTH});

				tcp_ip_sections.put("Ancillary Function Driver (AFD)", afd_properties);
			}

			for (String section_name : tcp_ip_sections.keySet()) {
				Hashtable<String, String[]> section_properties = tcp_ip_sections.get(section_name);

				for (String property_name : section_properties.keySet()) {
					@SuppressWarnings("unchecked")
					ValueProperty<Byte[]> vp_bytes = (ValueProperty<Byte[]>) os_section.lookUpItem("Operating System Information\\TCP/IP Settings\\"
							+ section_name + "\\" + property_name);

					compareBytes(vp_bytes, section_properties.get(property_name)[0], section_properties.get(property_name)[1]);
				}
			}

			// Dynamic/Ephemeral port range
			// Make sure that no ports that are configured in Realtime Framework
			// fall within the Dynamic port range
			Section dynamic_port_range_section = (Section) os_section.lookUpItem("Operating System Information\\TCP/IP Settings\\Dynamic/Ephemeral Port Range");

			// the section is only present where the dynamic port range was
			// collected
			if (dynamic_port_range_section != null) {
				// in this map we store the information about the Realtime
				// Framework ports configured in the range
				Map<String, List<Integer>> realtime_ports_map = getAllRealtimeFrameworkPorts();
				// in this map we store the information about the bad Realtime
				// Framework ports configured in the range
				Map<String, List<Integer>> bad_realtime_ports_map = new HashMap<String, List<Integer>>();

				@SuppressWarnings("unchecked")
				ValueProperty<Integer> bad_port_start = (ValueProperty<Integer>) dynamic_port_range_section.lookUpItem(dynamic_port_range_section.getName() + "\\" + "IPv4 TCP Start Port");

				@SuppressWarnings("unchecked")
				ValueProperty<Integer> bad_port_stop = (ValueProperty<Integer>) dynamic_port_range_section.lookUpItem(dynamic_port_range_section.getName() + "\\" + "IPv4 TCP Stop Port");

				@SuppressWarnings("unchecked")
				ValueProperty<String> bad_port_found = (ValueProperty<String>) dynamic_port_range_section.lookUpItem(dynamic_port_range_section.getName() + "\\"
						+ "Found server ports in ephemeral range?");

				// for each table in the hashmap
				for (String table_name : realtime_ports_map.keySet()) {
					// for each port in the hashmap
					for (Integer port : realtime_ports_map.get(table_name)) {
						// a port within the range is a BAD port
						if ((port >= bad_port_start.getRawValue()) && (port <= bad_port_stop.getRawValue())) {
							// add it to the list of bad ports for this table
							List<Integer> bad_ports_in_table = bad_realtime_ports_map.get(table_name);
							if (bad_ports_in_table == null) {
								bad_ports_in_table = new ArrayList<Integer>();
								bad_realtime_ports_map.put(table_name, bad_ports_in_table);
							}
							// add the port to the list
							bad_ports_in_table.add(port);
						}
					}
				}

				// if there are bad ports inside the ephemeral range
				bad_port_found.setRawValue(Boolean.toString(bad_realtime_ports_map.size() > 0));

				// print the flags for the bad ports
				for (String table_name : bad_realtime_ports_map.keySet()) {
					for (Integer bad_port : bad_realtime_ports_map.get(table_name)) {
						conditionalRaiseFlag(
								CHECK_DYNAMIC_PORT_RANGE_CFG,
								true,
								bad_port_found,
								ESeverity.WARNING,
								FLAG_TYPE_CONFIG,
								"The configured port [" + bad_port + "] in [" + table_name + "] is within the IPv4 TCP dynamic/ephemeral port range.",
								"Port numbers in this range should not be used for server SAPs.",
								new Object[]{
								// let the port be displayed
								"realtime", table_name, bad_port});
					}
				}
			}

			// Memory

			ValueProperty<String> page_file_path = (ValueProperty<String>) os_section.lookUpItem("Operating System Information\\Memory Status\\Page File Location");

			// ensure page file is located on the system drive
			String system_drive = System.getenv("SystemDrive");

			// The drive letter comparison ignores case. This needs the SystemDrive environment
			// variable to be set, otherwise the call on system_drive throws.
			conditionalRaiseFlag(CHECK_PAGE_FILE_PATH, page_file_path.getRawValue().toLowerCase().charAt(0) != system_drive.toLowerCase().charAt(0), page_file_path, ESeverity.WARNING,
					FLAG_TYPE_CONFIG, "Page file (" + page_file_path.getValue() + ") is not located on system drive (" + system_drive + ")", null);

			// ensure at least most of the installed memory is available as
			// physical memory
			ValueProperty<Long> memory_capacity = (ValueProperty<Long>) os_section.lookUpItem("Operating System Information\\Memory Status\\Total Capacity of Memory Modules");
			ValueProperty<Long> memory_available = (ValueProperty<Long>) os_section.lookUpItem("Operating System Information\\Memory Status\\Available Physical Memory");

			// The ratio option is a whole percentage, so it is divided by 100F to get a float
			// fraction before multiplying. With the default 75 and 8192 installed, the flag is
			// raised when less than 6144 is available. Dividing by the int 100 would truncate
			// every value below 100 to zero and the check would never fire.
			conditionalRaiseFlag(CHECK_PHYSICAL_MEMORY_AVAILABLE, (memory_available.getRawValue() < memory_capacity.getRawValue() * (getConfig()
					.getIntOption(VALUE_PHYSICAL_MEMORY_RATIO) / 100F)), memory_available, ESeverity.WARNING, FLAG_TYPE_HARDWARE, "["
					+ VALUE_PHYSICAL_MEMORY_RATIO + "] Large amount of installed memory not available as physical memory", null);

			// verify RAM isn't exhausted
			// Low
			ValueProperty<Long> memory_free = (ValueProperty<Long>) os_section.lookUpItem("Operating System Information\\Memory Status\\Free Physical Memory");

			// The low threshold is checked first and raises an ERROR. The higher threshold is
			// tried only when that did not fire. validateConfig keeps HIGH above LOW so the two
			// levels stay ordered.
			if (!conditionalRaiseFlag(CHECK_PHYSICAL_MEMORY_FREE, (memory_free.getRawValue() < getConfig().getLongOption(VALUE_FREE_MEMORY_LOW)), memory_free, ESeverity.ERROR,
					FLAG_TYPE_STABILITY, "[" + VALUE_FREE_MEMORY_LOW + "] Free physical memory is very low.", null)) {
				// evaluate 'High' only if Low was False
				conditionalRaiseFlag(CHECK_PHYSICAL_MEMORY_FREE, (memory_free.getRawValue() < getConfig().getLongOption(VALUE_FREE_MEMORY_HIGH)), memory_free, ESeverity.WARNING,
						FLAG_TYPE_STABILITY, "[" + VALUE_FREE_MEMORY_HIGH + "] Free physical memory is low.", null);
			}

			// discover processes using aberrant amounts of memory
			Section process_section = (Section) os_section.lookUpItem("Operating System Information\\Memory Status\\Significant Process Memory Usage");

			if (process_section != null) {
				ListIterator<AInfoItem> process_iterator = process_section.childItemIterator();

				while (process_iterator.hasNext()) {
					ValueProperty<Long> process_info = (ValueProperty<Long>) process_iterator.next();
					// The threshold is in MB, and validateConfig keeps it no lower than the
					// collector's process memory threshold.
					long process_memory_threshold = getConfig().getLongOption(VALUE_MAX_PROCESS_MEMORY);
					// The database server process is exempt by name prefix, so its usual large
					// footprint does not raise flags.
					conditionalRaiseFlag(CHECK_PROCESS_MEMORY, process_info.getRawValue() > process_memory_threshold
							&& !process_info.getName().startsWith("sqlservr.exe"), process_info, ESeverity.WARNING, FLAG_TYPE_STABILITY,
							"[" + VALUE_MAX_PROCESS_MEMORY + "] The process " + process_info.getName() + " is using more than " + process_memory_threshold + " MB of memory",
							"A very large memory footprint could mean that this process has memory leaks or is poorly optimized.  This represents a potential threat to system stability may need to be addressed urgently.",
							new Object[]{process_info.getName()});
				}
			}

			// Storage
			Section storage_section = (Section) os_section.lookUpItem("Operating System Information\\Fixed Storage");

			// for each device section (which contains a drive section in the
			// case of vector devices)...
			ListIterator<AInfoItem> drive_iterator = storage_section.childItemIterator();

			while (drive_iterator.hasNext()) {
				Section drive_section = (Section) drive_iterator.next();

				int logical_drive_count = 0;

				// ... for each drive in the device
				ListIterator<AInfoItem> drive_info_iterator = drive_section.childItemIterator();

				while (drive_info_iterator.hasNext()) {
					// determine if this child Section is a full drive Section
					AInfoItem item = drive_info_iterator.next();

					if (item instanceof Section) {
						ValueProperty<String> drive_name = (ValueProperty<String>) item.lookUpItem(item.getName() + "\\" + "Drive Name");

						// Only child sections with a "Drive Name" count as logical drives. Other
						// child sections are ignored in both the count and the space checks.
						if (drive_name != null) {
							logical_drive_count++;

							// prohibit drives with low disk space
							ValueProperty<Long> drive_size = (ValueProperty<Long>) item.lookUpItem(item.getName() + "\\" + "Size");
							ValueProperty<Long> drive_free = (ValueProperty<Long>) item.lookUpItem(item.getName() + "\\" + "Free Space");

							// low disk space, LOW
							long drive_space_limit = getConfig().getLongOption(VALUE_DRIVE_FREE_SPACE_LIMIT);
							// The absolute MB limit is checked first and raises an ERROR. The
							// percentage warning is tried only when this did not fire.
							if (!conditionalRaiseFlag(CHECK_DRIVE_FREE_SPACE, drive_free.getRawValue() < drive_space_limit, drive_free, ESeverity.ERROR, FLAG_TYPE_STABILITY, "["
									+ VALUE_DRIVE_FREE_SPACE_LIMIT + "] The logical drive " + drive_name.getRawValue() + " has less than " + drive_space_limit + " MB free", null,
									new Object[]{drive_name.getRawValue()})) {

								// low disk space, minimum percentage; evaluate
								// only if Low was False
								int drive_space_ratio = getConfig().getIntOption(VALUE_DRIVE_FREE_SPACE_RATIO);
								// The same float division as the memory check applies here. With
								// the default 20% and a 100000 MB drive, a warning is raised below
								// 20000 MB free. This runs only when the absolute-limit error
								// above was not raised, so one drive never gets both flags.
								conditionalRaiseFlag(CHECK_DRIVE_FREE_SPACE, drive_free.getRawValue() < drive_size.getRawValue() * (drive_space_ratio / 100F), drive_free,
										ESeverity.WARNING, FLAG_TYPE_STABILITY, "[" + VALUE_DRIVE_FREE_SPACE_RATIO + "] The logical drive " + drive_name.getRawValue()
												+ " has less than " + drive_space_ratio + "% free space", null, new Object[]{drive_name.getRawValue()});
							}
						}
					}
				}

				// verify that there is at least one drive
				if (!conditionalRaiseFlag(CHECK_NO_LOGICAL_DRIVES, (logical_drive_count == 0), drive_section, ESeverity.WARNING, FLAG_TYPE_HARDWARE,
						"The physical drive " + drive_section.getName() + " contains no logical drives",
						"This issue could imply that the drive is not partitioned correctly or its partitions are not formatted correctly.", new Object[]{drive_section.getName()})) {
					// check for too many drives only if no flag was raised
					// above, so as not to raise two flags for the same drive
					conditionalRaiseFlag(
							CHECK_LOGICAL_DRIVE_COUNT,
							(logical_drive_count > 1),
							drive_section,
							ESeverity.WARNING,
							FLAG_TYPE_HARDWARE,
							"The physical drive " + drive_section.getName() + " contains more than one logical drive",
							"This configuration could cause other system health checks related to file locations to pass under the assumption that certain files appear to be on different drives.  However, configuring more than one logical drive on a physical drive could negate the performance advantage of distributing files across the various logical drives.",
							new Object[]{drive_section.getName()});
				}
			}

			// Misc
			if (os_variant.atLeast(OSVariant.WINDOWS_2003)) {
				// the indexing service is only collected for W2003 or later
				ValueProperty<String> indexing_service = (ValueProperty<String>) os_section.lookUpItem("Operating System Information\\Miscellaneous\\Indexing Service");

				// A missing indexing service item raises nothing, because the null test comes
				// before the value is read. The value is compared after trimming and ignoring
				// case.
				conditionalRaiseFlag(CHECK_INDEX_SERVICE, (indexing_service != null && !indexing_service.getRawValue().trim().toLowerCase().equals("stopped")), indexing_service, ESeverity.WARNING,
						FLAG_TYPE_STABILITY, "Windows Indexing Service is not stopped",
						"Windows Indexing Service is known to adversely affect general system performance.");
			}

			// verify the settings for the regions used by the OS
			for (String region_setting : REGION_SETTINGS.keySet()) {
				Section regional_section = (Section) os_section.lookUpItem("Operating System Information\\Miscellaneous\\" + region_setting);

				String region_category = REGION_SETTINGS.get(region_setting);

				ArrayList<ValueProperty<String>> date_settings = new ArrayList<ValueProperty<String>>();

				// Date
				ValueProperty<String> long_date = (ValueProperty<String>) regional_section.lookUpItem(regional_section.getName() + "\\" + "Long Date Format");
				date_settings.add(long_date);

				ValueProperty<String> short_date = (ValueProperty<String>) regional_section.lookUpItem(regional_section.getName() + "\\"
						+ "Short Date Format");
				date_settings.add(short_date);

				for (ValueProperty<String> date_format : date_settings) {
					// generate proper date format naming for reported flag
					String format_name = "date";
					if ("Long Date Format".equals(date_format.getName())) {
						format_name = "long date";
					} else if ("Short Date Format".equals(date_format.getName())) {
						format_name = "short date";
					}

					// This passes when "yyyy" appears anywhere in the format, so a four-digit year
					// in any position is accepted.
					conditionalRaiseFlag(_CHECK_DATE_FORMAT + region_category, !(date_format.getRawValue().contains(HARD_VALUE_DATE_FORMAT)), date_format, ESeverity.WARNING, FLAG_TYPE_CONFIG,
							region_category + " " + format_name + " format does not use 4-digit year (\"" + HARD_VALUE_DATE_FORMAT + "\")", null);
				}

				// Time
				ValueProperty<String> time_format = (ValueProperty<String>) regional_section.lookUpItem(regional_section.getName() + "\\" + "Long Time Format");
				// The long time format must equal "HH:mm:ss" exactly. Any other text, even a
				// 24-hour one, is flagged.
				conditionalRaiseFlag(_CHECK_TIME_FORMAT + region_category, !(time_format.getRawValue().equals(HARD_VALUE_TIME_FORMAT)), time_format, ESeverity.WARNING, FLAG_TYPE_CONFIG,
						region_category + " long time format does not use 24-hour clock cycle (\"" + HARD_VALUE_TIME_FORMAT + "\")", null);
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////

	/**
	 * Realtime Framework Monitor. This monitor finds issues with the Realtime
	 * Framework environment only. Sources that affect the Realtime Framework
	 * environment but may not be obviously related are real-time behavior,
	 * Realtime database, and configuration.
	 */
	private class RealtimeMonitor extends ASystemHealthCheckMonitor {
		private static final String _PREFIX = "Rtfw";
		private static final String _CHECK_PREFIX = "Chk" + _PREFIX;

		private static final String CHECK_DATA_SOURCE_DRIVERS = _CHECK_PREFIX + "DataSourceDrivers";
		private static final String CHECK_JDBC_POOLING = _CHECK_PREFIX + "JDBCPooling";
		private static final String CHECK_SERVER_SAP_ASYNC = _CHECK_PREFIX + "ServerSapAsync";
		private static final String CHECK_SUPPORT_EVENT_COUNT = _CHECK_PREFIX + "SupportEventCount";
		private static final String CHECK_SUPPORT_EVENT_RETENTION = _CHECK_PREFIX + "SupportEventRetention";
		private static final String CHECK_TRANS_TABLE_COUNT = _CHECK_PREFIX + "TransTableCount";
		private static final String CHECK_TRANS_RETENTION = _CHECK_PREFIX + "TransRetention";
		private static final String CHECK_TRANS_SAF_COUNT = _CHECK_PREFIX + "TransSafCount";
		private static final String CHECK_TRACING_AT_STARTUP = _CHECK_PREFIX + "TracingAtStartup";
		private static final String CHECK_SOFTWARE_FAILURE_EVENTS = _CHECK_PREFIX + "SoftwareFailureEvents";
		private static final String CHECK_APP_EVENT_QUEUE_EXCEEDED = _CHECK_PREFIX + "AppEventQueueExceeded";
		private static final String CHECK_AUDIT_TABLE_MAX_ID = _CHECK_PREFIX + "AuditTableMaxID";
		private static final String CHECK_MULTI_TENANT_CFG = _CHECK_PREFIX + "MultiTenantCfg";
		public static final String CHECK_LICENSE_EXPIRES = _CHECK_PREFIX + "LicenseExp";
		private static final String CHECK_CFG_SYS_PROP_WHITESPACES = _CHECK_PREFIX + "CfgSysPropWhitespaces";
		private static final String CHECK_OS_DYNAMIC_PORT_RANGE_CFG = _CHECK_PREFIX + "DynamicRangePorts";

		// for use in values
		private final String VALUE_SUPPORT_EVENT_COUNT_LOW = "RtfwSupportEventCountLow";
		private final String VALUE_SUPPORT_EVENT_COUNT_HIGH = "RtfwSupportEventCountHigh";
		private final String VALUE_SUPPORT_EVENT_RETENTION_LOW = "RtfwSupportEventRetentionLow";
		private final String VALUE_SUPPORT_EVENT_RETENTION_HIGH = "RtfwSupportEventRetentionHigh";

		private final String VALUE_TRANS_TABLE_COUNT_LOW = "RtfwTransTableCountLow";
		private final String VALUE_TRANS_TABLE_COUNT_HIGH = "RtfwTransTableCountHigh";
		private final String VALUE_TRANS_RETENTION_LOW = "RtfwTransRetentionLow";
		private final String VALUE_TRANS_RETENTION_HIGH = "RtfwTransRetentionHigh";
		private final String VALUE_TRANS_SAF_COUNT_LOW = "RtfwTransSafCountLow";
		private final String VALUE_TRANS_SAF_COUNT_HIGH = "RtfwTransSafCountHigh";
		
		public final String VALUE_LICENSE_EXPIRES_WARN = "RtfwLicenseExpWarn";
		public final String VALUE_LICENSE_EXPIRES_ERROR = "RtfwLicenseExpError";

		private final String[] HARD_VALUE_DATA_SOURCE_DRIVERS = {"net.sourceforge.jtds.jdbcx.JtdsDataSource", // SQL Server and Sybase
				"com.ibm.db2.jcc.DB2SimpleDataSource", // DB2
				"com.microsoft.sqlserver.jdbc.SQLServerDataSource"}; // Microsoft SQL Server driver

		private final String[] HARD_VALUE_LOCAL_TRACING_VARS = {"belvidor.support.enable_tracing_at_startup", "belvidor.env.enable_tracing_at_startup"};
		private final String[] HARD_VALUE_REMOTE_TRACING_VARS = {"belvidor.env.remote_tracing"};
		
		private final String HARD_VALUE_JDBC_POOLING_VARS [] = {"belvidor.jdbc.pooling.connections.enabled", "belvidor.jdbc.pooling.statements.enabled"};

		@Override
		public String getMonitoredSectionName() {
			return "Realtime Information";
		}

		/**
		 * Return list of options that enable/disable checks
		 */
		@Override
		public String[] getCheckOptionNames() {
			return new String[]{CHECK_DATA_SOURCE_DRIVERS, CHECK_SERVER_SAP_ASYNC, CHECK_SUPPORT_EVENT_COUNT, CHECK_SUPPORT_EVENT_RETENTION, CHECK_TRANS_TABLE_COUNT, CHECK_TRANS_RETENTION,
					CHECK_TRANS_SAF_COUNT, CHECK_TRACING_AT_STARTUP, CHECK_SOFTWARE_FAILURE_EVENTS, CHECK_APP_EVENT_QUEUE_EXCEEDED, CHECK_AUDIT_TABLE_MAX_ID, CHECK_LICENSE_EXPIRES,
					CHECK_CFG_SYS_PROP_WHITESPACES, CHECK_JDBC_POOLING, CHECK_OS_DYNAMIC_PORT_RANGE_CFG, CHECK_MULTI_TENANT_CFG};
		}

		/**
		 * Override this method to provide additional configuration options.
		 * 
		 * @return ArrayList of ConfigOption, one for each option that you wish
		 *         to override with default values or attempt to collect from
		 *         the configuration file
		 */
		@Override
		public ArrayList<ASystemInfoPlugIn.ConfigOption> getConfigurableOptions() {
			ArrayList<ASystemInfoPlugIn.ConfigOption> config_options = new ArrayList<ASystemInfoPlugIn.ConfigOption>();

			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_SUPPORT_EVENT_COUNT_LOW, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "500000"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_SUPPORT_EVENT_COUNT_HIGH, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "1000000"));

			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_SUPPORT_EVENT_RETENTION_LOW, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "8"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_SUPPORT_EVENT_RETENTION_HIGH, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "14"));

			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_TRANS_TABLE_COUNT_LOW, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "15"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_TRANS_TABLE_COUNT_HIGH, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "20"));

			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_TRANS_RETENTION_LOW, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "8"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_TRANS_RETENTION_HIGH, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "14"));

			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_TRANS_SAF_COUNT_LOW, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "10000"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_TRANS_SAF_COUNT_HIGH, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG, "100000"));
			
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_LICENSE_EXPIRES_WARN, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_INT, "60"));
			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_LICENSE_EXPIRES_ERROR, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_INT, "30"));

			return config_options;
		}

		/**
		 * Override to ensure configured option values are within acceptable
		 * ranges.
		 */
		@Override
		public void validateConfig() throws XPlugInInit {
			// RtfwSupportEventCountLow, RtfwSupportEventCountHigh
			if (getConfig().getLongOption(VALUE_SUPPORT_EVENT_COUNT_HIGH) <= getConfig().getLongOption(VALUE_SUPPORT_EVENT_COUNT_LOW)) {
				throw new XPlugInInit("SystemInfo configuration option '" + VALUE_SUPPORT_EVENT_COUNT_HIGH + "' must be greater than '" + VALUE_SUPPORT_EVENT_COUNT_LOW + "'.");
			}

			// RtfwSupportEventRetentionLow, RtfwSupportEventRetentionHigh
			if (getConfig().getLongOption(VALUE_SUPPORT_EVENT_RETENTION_HIGH) <= getConfig().getLongOption(VALUE_SUPPORT_EVENT_RETENTION_LOW)) {
				throw new XPlugInInit("SystemInfo configuration option '" + VALUE_SUPPORT_EVENT_RETENTION_HIGH + "' must be greater than '" + VALUE_SUPPORT_EVENT_RETENTION_LOW + "'.");
			}

			// RtfwTransTableCountLow, RtfwTransTableCountHigh
			if (getConfig().getLongOption(VALUE_TRANS_TABLE_COUNT_HIGH) <= getConfig().getLongOption(VALUE_TRANS_TABLE_COUNT_LOW)) {
				throw new XPlugInInit("SystemInfo configuration option '" + VALUE_TRANS_TABLE_COUNT_HIGH + "' must be greater than '" + VALUE_TRANS_TABLE_COUNT_LOW + "'.");
			}

			// RtfwTransRetentionLow, RtfwTransRetentionHigh
			if (getConfig().getLongOption(VALUE_TRANS_RETENTION_HIGH) <= getConfig().getLongOption(VALUE_TRANS_RETENTION_LOW)) {
				throw new XPlugInInit("SystemInfo configuration option '" + VALUE_TRANS_RETENTION_HIGH + "' must be greater than '" + VALUE_TRANS_RETENTION_LOW + "'.");
			}

			// RtfwTransSafCountLow, RtfwTransSafCountHigh
			if (getConfig().getLongOption(VALUE_TRANS_SAF_COUNT_HIGH) <= getConfig().getLongOption(VALUE_TRANS_SAF_COUNT_LOW)) {
				throw new XPlugInInit("SystemInfo configuration option '" + VALUE_TRANS_SAF_COUNT_HIGH + "' must be greater than '" + VALUE_TRANS_SAF_COUNT_LOW + "'.");
			}

			// RtfwLicenseExpWarn, RtfwLicenseExpError
			// require no additional logic as they are already typed and enforced
		}

		@Override
		public void mine(Section realtime_section) throws XInfoCollection {
			// preset pattern for finding enabled database properties
			Pattern pattern_enabled = Pattern.compile("^" + Boolean.toString(true) + " \\(enabled\\) \\((.+)\\)$", Pattern.CASE_INSENSITIVE);

			// check our data source driver
			Section rt_data_source_section = (Section) realtime_section.lookUpItem(realtime_section.getName() + "\\" + "Data sources");
			ListIterator<AInfoItem> ds_iterator = rt_data_source_section.childItemIterator();

			while (ds_iterator.hasNext()) {
				Section ds_section = (Section) ds_iterator.next();

				// check each data source using unsupported driver
				Property driver_class = (Property) ds_section.lookUpItem(ds_section.getName() + "\\" + "Class");
				conditionalRaiseFlag(CHECK_DATA_SOURCE_DRIVERS, !isSupportedDbDriver(driver_class.getValue()), driver_class, ESeverity.ERROR, FLAG_TYPE_CONFIG, "The '" + ds_section.getName()
						+ "' data source uses an unsupported driver: '" + driver_class.getValue() + "'", null, new Object[]{ds_section.getName()});
			}

			// check interfaces for ACT recommended settings
			Section interface_section = (Section) realtime_section.lookUpItem(realtime_section.getName() + "\\" + "Interfaces");

			// apply participant configuration checks in a multi-tenant environment
			if (SystemProperties.isMultiTenantEnvironment()) {
				List<String> source_nodes_not_mapped = getSourceNodesNotMappedToParticipants();
				List<String> sink_nodes_not_mapped = getSinkNodesNotMappedToParticipants();
				List<String> node_saps_not_mapped = getSAPsNotMappedToParticipants();
				List<String> card_acceptors_not_mapped = getCardAcceptorsNotMappedToParticipants();
				int ca_dcc_config_not_mapped_count = getCountOfCADCCConfigNotMappedToParticipants();
				int ca_dcc_card_type_config_not_mapped_count = getCountOfCADCCCardTypeNotMappedToParticipants();
				int ca_dcc_receipt_config_not_mapped_count = getCountOfCADCCReceiptNotMappedToParticipants();
				String ca_dcc_not_mapped_str = "";
				//Create the message string using the counts
				ca_dcc_not_mapped_str += ((ca_dcc_config_not_mapped_count != 0) ? (ca_dcc_config_not_mapped_count + " DCC card acceptor configuration options. ") : "");
				ca_dcc_not_mapped_str += ((ca_dcc_card_type_config_not_mapped_count != 0) ? (ca_dcc_card_type_config_not_mapped_count + " DCC card type configuration options. ") : "");
				ca_dcc_not_mapped_str += ((ca_dcc_receipt_config_not_mapped_count != 0) ? (ca_dcc_receipt_config_not_mapped_count + " DCC receipt text configuration options. ") : "");
				
				conditionalRaiseFlag(CHECK_MULTI_TENANT_CFG, !source_nodes_not_mapped.isEmpty(), interface_section, ESeverity.ERROR, FLAG_TYPE_CONFIG,
										"The following source nodes are not mapped to a participant: " + source_nodes_not_mapped.toString() + ". " +
										"In a multi-tenant deployment all source nodes must be mapped to a participant. One exception is a source node configured for the default instance of a terminal driving application.", "",
										new Object[]{"SourceNodesNotMapped"});

				conditionalRaiseFlag(CHECK_MULTI_TENANT_CFG, !sink_nodes_not_mapped.isEmpty(), interface_section, ESeverity.ERROR, FLAG_TYPE_CONFIG,
										"The following sink nodes are not mapped to a participant: " + sink_nodes_not_mapped.toString() + ". " +
										"In a multi-tenant deployment all sink nodes must be mapped to a participant.", "",
										new Object[]{"SinkNodesNotMapped"});

				conditionalRaiseFlag(CHECK_MULTI_TENANT_CFG, !node_saps_not_mapped.isEmpty(), interface_section, ESeverity.ERROR, FLAG_TYPE_CONFIG,
										"The following node interface SAPs are not mapped to a participant: " + node_saps_not_mapped.toString() + ". " +
										"In a multi-tenant deployment all node interface SAPs must be mapped to a participant.", "",
										new Object[]{"NodeSapsNotMapped"});

				conditionalRaiseFlag(CHECK_MULTI_TENANT_CFG, !card_acceptors_not_mapped.isEmpty(), null, ESeverity.ERROR, FLAG_TYPE_CONFIG,
										"The following card acceptors are not mapped to a participant: " + card_acceptors_not_mapped.toString() + ". " +
										"In a multi-tenant deployment all card acceptors must be mapped to a participant.", "",
										new Object[]{"CardAcceptorsNotMapped"});
				
				conditionalRaiseFlag(CHECK_MULTI_TENANT_CFG, !ca_dcc_not_mapped_str.isEmpty(), null, ESeverity.ERROR, FLAG_TYPE_CONFIG,
						"DCC configuration found for specific card acceptors, or specific terminals for a card acceptor that are not mapped to a participant. "
						+ "Invalid configuration options were found for the following: " + ca_dcc_not_mapped_str + "In a multi-tenant deployment all DCC configuration for specific card acceptors, "
						+ "or specific terminals for a card acceptor must be mapped to a participant. The Portal Realtime Plug-in can be used to update the configuration.", "",
						new Object[]{"CardAcceptorDccNotMapped"});				
			}

			ListIterator<AInfoItem> interface_iterator = interface_section.childItemIterator();

			while (interface_iterator.hasNext()) {
				AInfoItem interface_item = interface_iterator.next();

				if (interface_item instanceof Section) {
					// raise a flag if the interchange's participant is mismatched or missing
					if (SystemProperties.isMultiTenantEnvironment()) {
						Property participant_prop = (Property) interface_item.lookUpItem(interface_item.getName() + "\\" + "Participant");
						// The placeholder text "<Unable to determine>" marks a source and sink
						// with different participants, and "<None>" marks no participant. A
						// missing Participant property raises neither flag.
						conditionalRaiseFlag(CHECK_MULTI_TENANT_CFG, ((participant_prop != null) && participant_prop.getValue().equals("<Unable to determine>")), 
								participant_prop, ESeverity.ERROR, FLAG_TYPE_CONFIG, "The interchange '" + interface_item.getName() + 
								"' has a source node and sink node configured which do not map to the same participant.",
								"The source node and sink node associated with the interchange must have the same participant ID configured in the 'participants_source_node' and 'participants_sink_node' database tables.",
								new Object[]{interface_item.getName(), "SourceSinkMismatchedParticipant"});
						
						conditionalRaiseFlag(CHECK_MULTI_TENANT_CFG, ((participant_prop != null) && participant_prop.getValue().equals("<None>")), 
								participant_prop, ESeverity.ERROR, FLAG_TYPE_CONFIG, "The interchange '" + interface_item.getName() +
								"' does not have a participant configured.",
								"In a multi-tenant deployment all interchanges must have a participant configured.",
								new Object[]{interface_item.getName(), "InterchangeMissingParticipant"});
					}
					
					// check interfaces' SAP settings
					AInfoItem rt_sap_section = interface_item.lookUpItem(interface_item.getName() + "\\" + "SAP Information");

					ListIterator<AInfoItem> sap_iterator = rt_sap_section.childItemIterator();

					while (sap_iterator.hasNext()) {
						AInfoItem sap_info_item = sap_iterator.next();

						if (sap_info_item instanceof Section) {
							Section sap_section = (Section) sap_info_item;
							String app_type = ((Property) interface_item.lookUpItem(interface_item.getName() + "\\" + "Type")).getValue();

							String protocol = ((Property) sap_section.lookUpItem(sap_section.getName() + "\\" + "Protocol")).getValue();
							Property setup_data = (Property) sap_section.lookUpItem(sap_section.getName() + "\\" + "Setup Data");

							// ensure that a terminal driving app's TCP/IP
							// server SAPs use asynchronous TCP
							conditionalRaiseFlag(CHECK_SERVER_SAP_ASYNC, (app_type.equals(RealtimeSectionCollector.ETaskType.TERMINAL_APPLICATION.toString()) && protocol.contains("TCP")
									&& !setup_data.getValue().startsWith("1,")), setup_data, ESeverity.ERROR, FLAG_TYPE_CONFIG, "The server SAP '" + sap_section.getName() + "' for the interface '"
									+ interface_item.getName() + "' is not configured to use asynchronous TCP",
									"Asynchronous TCP is recommended for terminal driving application server SAPs due to the ineffeciency of a threaded connection model when handling a large number of connections.",
									new Object[]{interface_item.getName(), sap_section.getName()});
						}
					}
				}
			}

			// check statistics for high monitor/cleaner entries (i.e. not being
			// used)
			Section section_support = (Section) realtime_section.lookUpItem(realtime_section.getName() + "\\" + "Statistics" + "\\" + "Support Framework");

			Property property_events = (Property) section_support.lookUpItem(section_support.getName() + "\\" + "Logged Support Events");
			long events = Long.parseLong(property_events.getValue());
			long events_low = getConfig().getLongOption(VALUE_SUPPORT_EVENT_COUNT_LOW);
			long events_high = getConfig().getLongOption(VALUE_SUPPORT_EVENT_COUNT_HIGH);

			// check for LOW only if HIGH was False
			conditionalRaiseFlag(
					CHECK_SUPPORT_EVENT_COUNT,
					!conditionalRaiseFlag(CHECK_SUPPORT_EVENT_COUNT, events > events_high, property_events, ESeverity.ERROR, FLAG_TYPE_MAINT, "[" + VALUE_SUPPORT_EVENT_COUNT_HIGH
							+ "] The support event log table contains more than " + events_high + " events", null)
							&& events > events_low, property_events, ESeverity.WARNING, FLAG_TYPE_MAINT, "[" + VALUE_SUPPORT_EVENT_COUNT_LOW + "] The support event log table contains more than "
							+ events_low + " events", null);

			Property support_event_retention_period = (Property) section_support.lookUpItem(section_support.getName() + "\\" + "Support Event Retention Period");
			long event_retention_period = Long.parseLong(support_event_retention_period.getValue());
			long event_retention_low = getConfig().getLongOption(VALUE_SUPPORT_EVENT_RETENTION_LOW);
			long event_retention_high = getConfig().getLongOption(VALUE_SUPPORT_EVENT_RETENTION_HIGH);
			String event_retention_descr = "A high retention period can cause the event log table to grow to a very large number of events, in turn reducing database application performance.  "
					+ "Note that the actual retention period is taken as the highest retention period among configured interfaces.";

			// check for LOW only if HIGH was False
			conditionalRaiseFlag(
					CHECK_SUPPORT_EVENT_RETENTION,
					!conditionalRaiseFlag(CHECK_SUPPORT_EVENT_RETENTION, event_retention_period > event_retention_high, support_event_retention_period, ESeverity.ERROR, FLAG_TYPE_CONFIG,
							"[" + VALUE_SUPPORT_EVENT_RETENTION_HIGH + "] The support event retention period is greater than " + event_retention_high + " reconciliation periods", event_retention_descr)
							&& event_retention_period > event_retention_low, support_event_retention_period, ESeverity.WARNING, FLAG_TYPE_CONFIG, "[" + VALUE_SUPPORT_EVENT_RETENTION_LOW
							+ "] The support event retention period is greater than " + event_retention_low + " reconciliation periods", event_retention_descr);

			Section section_trans = (Section) realtime_section.lookUpItem(realtime_section.getName() + "\\" + "Statistics" + "\\" + "Transaction volume history");

			Property trans_table_count = (Property) section_trans.lookUpItem(section_trans.getName() + "\\" + "Active Transaction Tables");
			long trans_tables = Long.parseLong(trans_table_count.getValue());
			long trans_tables_low = getConfig().getLongOption(VALUE_TRANS_TABLE_COUNT_LOW);
			long trans_tables_high = getConfig().getLongOption(VALUE_TRANS_TABLE_COUNT_HIGH);

			// check for LOW only if HIGH was False
			conditionalRaiseFlag(
					CHECK_TRANS_TABLE_COUNT,
					!conditionalRaiseFlag(CHECK_TRANS_TABLE_COUNT, trans_tables > trans_tables_high, trans_table_count, ESeverity.ERROR, FLAG_TYPE_MAINT, "[" + VALUE_TRANS_TABLE_COUNT_HIGH
							+ "] The number of active transaction tables is greater than " + trans_tables_high, null)
							&& trans_tables > trans_tables_low, trans_table_count, ESeverity.WARNING, FLAG_TYPE_MAINT, "[" + VALUE_TRANS_TABLE_COUNT_LOW
							+ "] The number of active transaction tables is greater than " + trans_tables_low, null);

			Property trans_table_rp = (Property) section_trans.lookUpItem(section_trans.getName() + "\\" + "Transaction Table Retention Period");
			long trans_retention_period = Long.parseLong(trans_table_rp.getValue());
			long trans_retention_low = getConfig().getLongOption(VALUE_TRANS_RETENTION_LOW);
			long trans_retention_high = getConfig().getLongOption(VALUE_TRANS_RETENTION_HIGH);
			String trans_retention_descr = "A high retention period can cause transaction tables to grow to very large numbers of transactions, in turn reducing database application performance.  "
					+ "Note that the actual retention period is taken as the highest retention period among configured node interfaces.";

			// check for LOW only if HIGH was False
			conditionalRaiseFlag(
					CHECK_TRANS_RETENTION,
					!conditionalRaiseFlag(CHECK_TRANS_RETENTION, trans_retention_period > trans_retention_high, trans_table_rp, ESeverity.ERROR, FLAG_TYPE_CONFIG, "["
							+ VALUE_TRANS_RETENTION_HIGH + "] The transaction retention period is greater than " + trans_retention_high + " reconciliation periods", trans_retention_descr)
							&& trans_retention_period > trans_retention_low, trans_table_rp, ESeverity.WARNING, FLAG_TYPE_CONFIG, "[" + VALUE_TRANS_RETENTION_LOW
							+ "] The transaction retention period is greater than " + trans_retention_low + " reconciliation periods", trans_retention_descr);

			Property saf_transactions = (Property) section_trans.lookUpItem(section_trans.getName() + "\\" + "Transactions in Store-and-forward");
			long saf_count = Long.parseLong(saf_transactions.getValue());
			long saf_count_low = getConfig().getLongOption(VALUE_TRANS_SAF_COUNT_LOW);
			long saf_count_high = getConfig().getLongOption(VALUE_TRANS_SAF_COUNT_HIGH);

			// check for LOW only if HIGH was False
			conditionalRaiseFlag(
					CHECK_TRANS_SAF_COUNT,
					!conditionalRaiseFlag(CHECK_TRANS_SAF_COUNT, saf_count > saf_count_high, saf_transactions, ESeverity.ERROR, FLAG_TYPE_STABILITY, "[" + VALUE_TRANS_SAF_COUNT_HIGH
							+ "] The number of transactions in store-and-forward queues is greater than " + saf_count_high, null)
							&& saf_count > saf_count_low, saf_transactions, ESeverity.WARNING, FLAG_TYPE_STABILITY, "[" + VALUE_TRANS_SAF_COUNT_LOW
							+ "] The number of transactions in store-and-forward queues is greater than " + saf_count_low, null);

			Section properties_section = (Section) realtime_section.lookUpItem(realtime_section.getName() + "\\" + "Properties");
			ListIterator<AInfoItem> ps_iterator = properties_section.childItemIterator();

			while (ps_iterator.hasNext()) {
				Section props_section = (Section) ps_iterator.next();

				ListIterator<AInfoItem> p_iterator = props_section.childItemIterator();
				String option_suffix = props_section.getName();

				// check tracing at startup and JDBC pooling in any property
				// sections
				while (p_iterator.hasNext()) {
					Property property = (Property) p_iterator.next();
					boolean is_local_trace_property = false;
					boolean is_remote_trace_property = false;

					for (String local_trace_var : HARD_VALUE_LOCAL_TRACING_VARS) {
						// Exact, case-sensitive name matching is used. A property whose name has
						// extra spaces is not treated as a tracing property, but the whitespace
						// check below still reports it.
						is_local_trace_property |= property.getName().equals(local_trace_var);
					}

					for (String remote_trace_var : HARD_VALUE_REMOTE_TRACING_VARS) {
						is_remote_trace_property |= property.getName().equals(remote_trace_var);
					}

					// local tracing code cannot be run in a production
					// environment
					if (is_local_trace_property) {
						String error = null;

						// check if local tracing has been enabled at startup
						if (props_section.getName().equals("System Properties")) {
							if (property.getValue().equalsIgnoreCase(Boolean.TRUE.toString())) {
								error = "Local tracing at startup is enabled in the system properties.";
							}
						} else if (props_section.getName().equals("Database Properties")) {
							Pattern pattern = Pattern.compile("^" + Boolean.toString(true) + " \\(enabled\\) \\((.+)\\)$", Pattern.CASE_INSENSITIVE);
							Matcher matcher = pattern.matcher(property.getValue());

							if (matcher.matches()) {
								error = "Local tracing at startup is enabled in the database for '" + matcher.group(1) + "'";
							}
						} else {
							// assume .properties file; the property section
							// name is the name of the file
							if (property.getValue().equalsIgnoreCase(Boolean.TRUE.toString())) {
								error = "Local tracing at startup is enabled in the file '" + props_section.getName() + "'";
							}
						}

						conditionalRaiseFlag(CHECK_TRACING_AT_STARTUP, option_suffix, (error != null), property, ESeverity.ERROR, FLAG_TYPE_CONFIG, error,
								"Local tracing has a major impact on system performance and should only be used for debugging.", new Object[]{props_section.getName()});
					}

					// check if remote tracing is enabled
					if (is_remote_trace_property) {
						String warning = null;

						// check if remote tracing has been enabled at startup
						if (props_section.getName().equals("System Properties")) {
							if (property.getValue().equalsIgnoreCase(Boolean.TRUE.toString())) {
								warning = "Remote tracing at startup is enabled in the system properties.";
							}
						} else if (props_section.getName().equals("Database Properties")) {

							Matcher matcher = pattern_enabled.matcher(property.getValue());

							if (matcher.matches()) {
								warning = "Remote tracing at startup is enabled in the database for '" + matcher.group(1) + "'";
							}
						} else {
							// assume .properties file; the property section
							// name is the name of the file
							if (property.getValue().equalsIgnoreCase(Boolean.TRUE.toString())) {
								warning = "Remote tracing at startup is enabled in the file '" + props_section.getName() + "'";
							}
						}

						conditionalRaiseFlag(CHECK_TRACING_AT_STARTUP, option_suffix, (warning != null), property, ESeverity.WARNING, FLAG_TYPE_CONFIG, warning,
								"Remote tracing has a minor impact on system performance and should only be used for debugging.", new Object[]{props_section.getName()});
					}

					// check if JDBC connection pooling/statement pooling has
					// been disabled
					if (props_section.getName().equals("Database Properties")) {
						String error = "";
						if (property.getName().equals(HARD_VALUE_JDBC_POOLING_VARS[0])) {
							error = "JDBC connection pooling ";
						} else if (property.getName().equals(HARD_VALUE_JDBC_POOLING_VARS[1])) {
							error = "JDBC statement pooling ";
						} else {
							// Database properties other than the two pooling switches skip the
							// rest of this iteration. This is safe only because the pooling check
							// is the last step in the loop body.
							continue;
						}

						// This is the same shape as the enabled pattern but with "false". Only
						// properties whose stored value is explicitly false produce a pooling
						// flag. Any other value, including a missing app suffix, is left
						// unflagged.
						Pattern pattern_pooling_disabled = Pattern.compile("^" + Boolean.toString(false) + " \\(enabled\\) \\((.+)\\)$", Pattern.CASE_INSENSITIVE);
						Matcher matcher = pattern_pooling_disabled.matcher(property.getValue());
						if (matcher.matches()) {
							String app_name = matcher.group(1);
							error = String.format("%s is disabled in the database for '%s'", error, app_name);
							conditionalRaiseFlag(CHECK_JDBC_POOLING, option_suffix, (error != null), property, ESeverity.ERROR, FLAG_TYPE_CONFIG, error,
									"JDBC pooling is disabled which threatens the performance of the system.", new Object[]{app_name, property.getName()});
						}
					}
				}
			}

			// check for leading and trailing whitespaces in property names
			properties_section = (Section) realtime_section.lookUpItem(realtime_section.getName() + "\\" + "Properties");
			ps_iterator = properties_section.childItemIterator();
			while (ps_iterator.hasNext()) {
				Section props_section = (Section) ps_iterator.next();

				ListIterator<AInfoItem> p_iterator = props_section.childItemIterator();
				String option_suffix = props_section.getName();

				while (p_iterator.hasNext()) {
					Property property = (Property) p_iterator.next();
					String prop_name = property.getName();

					String error_message = "Property ";
					String error_message_suffix = " has trailing or leading whitespaces.";
					// A name that differs in length after trim has leading or trailing whitespace.
					// Sections of an unknown kind are passed a false condition, so they raise
					// nothing.
					if (prop_name.trim().length() != prop_name.length()) {
						boolean flag_whitespaces = true;

						if (props_section.getName().equals("System Properties")) {
							error_message = String.format("%s %s configured in the %s %s", error_message, getTrimmedPropName(prop_name), "System Properties",
									error_message_suffix);
						} else if (props_section.getName().equals("Database Properties")) {
							error_message = String.format("%s %s configured in the %s %s", error_message, getTrimmedPropName(prop_name), "Database Properties",
									error_message_suffix);
						} else if (props_section.getName().equals("Database Participant Properties")) {
							error_message = String.format("%s %s configured in the %s for %s %s", error_message, getTrimmedPropName(prop_name),
									"Database Participant Properties",
									getTrimmedPropName((String) property.getMetaData(property.getValue())), error_message_suffix);
						} else if (props_section.getName().endsWith(".properties")) {
							error_message = String.format("%s %s configured in the %s %s", error_message, getTrimmedPropName(prop_name), ".properties file ", error_message_suffix);
						} else {
							flag_whitespaces = false;
						}

						conditionalRaiseFlag(CHECK_CFG_SYS_PROP_WHITESPACES, option_suffix, flag_whitespaces, property, ESeverity.ERROR, FLAG_TYPE_CONFIG, error_message,
								"Trailing or leading white spaces in the configured property.", new Object[]{props_section.getName(), prop_name.trim()});
					}
				}
			}

			// check for logged software failure events
			Section app_failures = (Section) section_support.lookUpItem(section_support.getName() + "\\" + "Software Failure Events");
			ListIterator<AInfoItem> sf_iterator = app_failures.childItemIterator();

			while (sf_iterator.hasNext()) {
				Property failed_app = (Property) sf_iterator.next();

				// An empty value means the application logged no failures. Any text is shown as
				// the failure detail.
				conditionalRaiseFlag(CHECK_SOFTWARE_FAILURE_EVENTS, !failed_app.getValue().equals(""), failed_app, ESeverity.ERROR, FLAG_TYPE_FAILURE, "Software failure(s) logged by '"
						+ failed_app.getName() + "': " + failed_app.getValue(), null, new Object[]{failed_app.getName()});
			}

			// check for applications that logged the
			// "High threshold" event 31's
			Section app_high_threshold = (Section) section_support.lookUpItem(section_support.getName() + "\\" + "Event 31's (App Queue High Threshold)");
			ListIterator<AInfoItem> aht_iterator = app_high_threshold.childItemIterator();

			while (aht_iterator.hasNext()) {
				Property failed_app = (Property) aht_iterator.next();

				conditionalRaiseFlag(CHECK_APP_EVENT_QUEUE_EXCEEDED, !failed_app.getValue().equals(""), failed_app, ESeverity.ERROR, FLAG_TYPE_STABILITY, "The application '" + failed_app.getName()
						+ "' exceeded its input queue high threshold (event ID 31), " + failed_app.getValue(),
						"This event indicates an unresponsive or overloaded application for which selective queue filtering was applied, possibly resulting in data loss.",
						new Object[]{failed_app.getName()});
			}

			// check the size of the audit trail
			Section section_audit_trail = (Section) realtime_section.lookUpItem(realtime_section.getName() + "\\" + "Statistics" + "\\" + "Audit Trail");

			Property audit_trail_size = (Property) section_audit_trail.lookUpItem(section_audit_trail.getName() + "\\" + "Audit Trail Records - Number of Records");
			if (audit_trail_size != null) {
				Integer audit_max_id = Integer.parseInt(audit_trail_size.getValue());

				// The critical limit is checked first. Its result suppresses the 100 million
				// warning, so a value of 2,100,000,000 reports only the error. Integer.parseInt
				// throws if the collected value exceeds int range or is not numeric.
				boolean check_audit_table_critical = conditionalRaiseFlag(CHECK_AUDIT_TABLE_MAX_ID, audit_max_id >= 2000000000, audit_trail_size, ESeverity.ERROR, FLAG_TYPE_STABILITY,
						"The maximum Audit Trail record ID is currently '" + audit_trail_size.getValue() + "' exceeding the error limit of 2 billion.",
						"The Audit Trail contains too many records and a critical system failure is immanent. Please contact your primary support provider.", new Object[]{"RealtimeAuditTrail"});

				conditionalRaiseFlag(CHECK_AUDIT_TABLE_MAX_ID, !check_audit_table_critical && (audit_max_id >= 100000000), audit_trail_size, ESeverity.WARNING, FLAG_TYPE_STABILITY,
						"The maximum Audit Trail record ID is currently '" + audit_trail_size.getValue() + "' exceeding the warning limit of 100 million.",
						"The Audit Trail contains an unsually large number of records and threatens the stability of the system. Please contact your primary support provider.", new Object[]{
								"RealtimeAuditTrail"});
			}

			Section section_license = (Section) realtime_section.lookUpItem(realtime_section.getName() + '\\' + "Realtime Software" + '\\' + "License Details");

			Property expires_on = (Property) section_license.lookUpItem(section_license.getName() + "\\" + "Expiration Date");
			if (expires_on != null) {
				try {
					/* Determine the number of days until expiration */
					int error = getConfig().getIntOption(VALUE_LICENSE_EXPIRES_ERROR);
					int warn = getConfig().getIntOption(VALUE_LICENSE_EXPIRES_WARN);
	
					// The expiration date text must be in "dd MMMM yyyy" form in the default
					// locale. Any other text throws ParseException, which aborts this monitor with
					// XInfoCollection.
					SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
					Date exp_date = sdf.parse(expires_on.getValue());
	
					// Each threshold is computed from a fresh "now" plus N days. The flag fires
					// when that future date is after the expiry, which means the expiry falls
					// within N days. For example, with error=30 and an expiry 20 days away,
					// today+30 is after the expiry, so an ERROR is raised.
					Calendar today = Calendar.getInstance();
					today.add(Calendar.DATE, error);
					Date today_plus_error = today.getTime();
					// Calendar.add mutates the instance, so a new instance is taken. Adding the
					// warn days to the already-shifted calendar would give now+error+warn.
					today = Calendar.getInstance();
					today.add(Calendar.DATE, warn);
					Date today_plus_warn = today.getTime();
	
	
					boolean license_error_raised = conditionalRaiseFlag(CHECK_LICENSE_EXPIRES, today_plus_error.after(exp_date), expires_on, ESeverity.ERROR, FLAG_TYPE_LICENSE,
							"Your Belvidor license will expire within " + error + " days, on " + sdf.format(exp_date) + ".",
							"The Belvidor license will expire soon. Please contact your primary support provider");
					// The warning fires only when the error flag was not raised. With the defaults
					// of 60 and 30, an expiry 45 days away gets a WARNING, and one 10 days away
					// gets only the ERROR.
					conditionalRaiseFlag(CHECK_LICENSE_EXPIRES, !license_error_raised && today_plus_warn.after(exp_date), expires_on, ESeverity.WARNING, FLAG_TYPE_LICENSE,
							"Your Belvidor license will expire within " + warn + " days, on " + sdf.format(exp_date) + ".",
							"The Belvidor license will expire soon. Please contact your primary support provider");
				} catch (ParseException e ) {
					throw new XInfoCollection("There was an error with the Proactive Monitor License Inspection", e);
				}
			}
		}

		/**
		 * Returns true if Realtime Framework supports the specified driver
		 */
		private boolean isSupportedDbDriver(String driver) {
			boolean supported = false;

			for (int i = 0; i < HARD_VALUE_DATA_SOURCE_DRIVERS.length; i++) {
				if (driver.equals(HARD_VALUE_DATA_SOURCE_DRIVERS[i])) {
					supported = true;
					break;
				}
			}

			return supported;
		}

		/**
		 * @return the list of source nodes not mapped to participants
		 * @throws XInfoCollection
		 */
		private List<String> getSourceNodesNotMappedToParticipants() throws XInfoCollection {
			List<String> source_nodes_not_mapped = new ArrayList<String>();

			Connection cn = null;
			Statement stmt = null;
			ResultSet rs = null;

			try {
				try {
					cn = JdbcManager.getRealtimeConnection();
					stmt = cn.createStatement();

					DatabaseCollectionHelper db_helper = DatabaseCollectionHelper.getInstance();
					rs = stmt.executeQuery(db_helper.getQuery(EQuery.SRC_NODES_NO_MAPPED_PARTICIPANT));

					while (rs.next()) {
						source_nodes_not_mapped.add(rs.getString(1));
					}

					JdbcManager.commit(cn, stmt, rs);
				} finally {
					JdbcManager.cleanup(cn, stmt, rs);
				}

			} catch (SQLException se) {
				throw new XInfoCollection("Error reading source nodes not mapped to participants data from database", se);
			}

			return source_nodes_not_mapped;
		}

		/**
		 * @return the list of sink nodes not mapped to participants
		 * @throws XInfoCollection
		 */
		private List<String> getSinkNodesNotMappedToParticipants() throws XInfoCollection {
			List<String> sink_nodes_not_mapped = new ArrayList<String>();

			Connection cn = null;
			Statement stmt = null;
			ResultSet rs = null;

			try {
				try {
					cn = JdbcManager.getRealtimeConnection();
					stmt = cn.createStatement();

					DatabaseCollectionHelper db_helper = DatabaseCollectionHelper.getInstance();
					rs = stmt.executeQuery(db_helper.getQuery(EQuery.SNK_NODES_NO_MAPPED_PARTICIPANT));

					while (rs.next()) {
						sink_nodes_not_mapped.add(rs.getString(1));
					}

					JdbcManager.commit(cn, stmt, rs);
				} finally {
					JdbcManager.cleanup(cn, stmt, rs);
				}

			} catch (SQLException se) {
				throw new XInfoCollection("Error reading sink nodes not mapped to participants data from database", se);
			}

			return sink_nodes_not_mapped;
		}

		private List<String> getSAPsNotMappedToParticipants() throws XInfoCollection {
			List<String> node_saps_not_mapped = new ArrayList<String>();

			Connection cn = null;
			Statement stmt = null;
			ResultSet rs = null;

			try {
				try {
					cn = JdbcManager.getRealtimeConnection();
					stmt = cn.createStatement();

					DatabaseCollectionHelper db_helper = DatabaseCollectionHelper.getInstance();
					rs = stmt.executeQuery(db_helper.getQuery(EQuery.SAPS));

					while (rs.next()) {
						//Check if there is a participant ID, if it is null then we need to log the node SAP
						String participant_id = rs.getString(11);
						// Column 11 of the SAP query holds the participant ID, and column 2 holds
						// the SAP name. A SQL NULL participant means the SAP is unmapped.
						if (participant_id == null) {
							String sap_name = rs.getString(2);
							node_saps_not_mapped.add(sap_name);
						}
					}

					JdbcManager.commit(cn, stmt, rs);
				} finally {
					JdbcManager.cleanup(cn, stmt, rs);
				}

			} catch (SQLException se) {
				throw new XInfoCollection("Error reading node SAPs not mapped to participants data from database", se);
			}

			return node_saps_not_mapped;
		}

		/**
		 * @return the list of card acceptors not mapped to participants
		 * @throws XInfoCollection
		 */
		private List<String> getCardAcceptorsNotMappedToParticipants() throws XInfoCollection {
			List<String> card_acceptors_not_mapped = new ArrayList<String>();

			Connection cn = null;
			Statement stmt = null;
			ResultSet rs = null;

			try {
				try {
					cn = JdbcManager.getRealtimeConnection();
					stmt = cn.createStatement();

					DatabaseCollectionHelper db_helper = DatabaseCollectionHelper.getInstance();
					rs = stmt.executeQuery(db_helper.getQuery(EQuery.CA_NO_MAPPED_PARTICIPANT));

					while (rs.next()) {
						String ca_name = rs.getString(1);
						card_acceptors_not_mapped.add(ca_name);
					}

					JdbcManager.commit(cn, stmt, rs);
				} finally {
					JdbcManager.cleanup(cn, stmt, rs);
				}

			} catch (SQLException se) {
				throw new XInfoCollection("Error reading card acceptors not mapped to participants data from database", se);
			}

			return card_acceptors_not_mapped;
		}
		
		private int getCountOfCADCCConfigNotMappedToParticipants() throws XInfoCollection {
			int count = 0;

			Connection cn = null;
			Statement stmt = null;
			ResultSet rs = null;

			try {
				try {
					cn = JdbcManager.getRealtimeConnection();
					stmt = cn.createStatement();

					DatabaseCollectionHelper db_helper = DatabaseCollectionHelper.getInstance();
					rs = stmt.executeQuery(db_helper.getQuery(EQuery.CA_DCC_CONFIG_NO_MAPPED_PARTICIPANT));

					// The count query is expected to return a single row. No row leaves the count
					// at zero.
					if (rs.next()) {
						count = rs.getInt(1);
					}

					JdbcManager.commit(cn, stmt, rs);
				} finally {
					JdbcManager.cleanup(cn, stmt, rs);
				}

			} catch (SQLException se) {
				throw new XInfoCollection("Error reading card acceptor DCC configuration options not mapped to participant", se);
			}

			return count;
		}
		
		private int getCountOfCADCCCardTypeNotMappedToParticipants() throws XInfoCollection {
			int count = 0;

			Connection cn = null;
			Statement stmt = null;
			ResultSet rs = null;

			try {
				try {
					cn = JdbcManager.getRealtimeConnection();
					stmt = cn.createStatement();

					DatabaseCollectionHelper db_helper = DatabaseCollectionHelper.getInstance();
					rs = stmt.executeQuery(db_helper.getQuery(EQuery.CA_DCC_CARD_TYPE_NO_MAPPED_PARTICIPANT));

					if (rs.next()) {
						count = rs.getInt(1);
					}

					JdbcManager.commit(cn, stmt, rs);
				} finally {
					JdbcManager.cleanup(cn, stmt, rs);
				}

			} catch (SQLException se) {
				throw new XInfoCollection("Error reading DCC card type configuration options not mapped to participant", se);
			}

			return count;
		}
		
		private int getCountOfCADCCReceiptNotMappedToParticipants() throws XInfoCollection {
			int count = 0;

			Connection cn = null;
			Statement stmt = null;
			ResultSet rs = null;

			try {
				try {
					cn = JdbcManager.getRealtimeConnection();
					stmt = cn.createStatement();

					DatabaseCollectionHelper db_helper = DatabaseCollectionHelper.getInstance();
					rs = stmt.executeQuery(db_helper.getQuery(EQuery.CA_DCC_RECEIPT_NO_MAPPED_PARTICIPANT));

					if (rs.next()) {
						count = rs.getInt(1);
					}

					JdbcManager.commit(cn, stmt, rs);
				} finally {
					JdbcManager.cleanup(cn, stmt, rs);
				}

			} catch (SQLException se) {
				throw new XInfoCollection("Error reading DCC receipt text configuration options not mapped to participant", se);
			}

			return count;
		}

		/**
		 * Returns a formatted name in the format: " 'prop_name' ".
		 * Used for displaying property names in flag description.
		 */
		private String getTrimmedPropName(String prop_name) {
			// The name is wrapped in spaces and quotes for inline use in messages, for example "
			// 'foo' ".
			return " '" + prop_name.trim() + "' ";
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////

	/**
	 * Scheduled Job Monitor
	 */
	private class ScheduledJobsMonitor extends ASystemHealthCheckMonitor {
		private static final String _PREFIX = "SchJobs";
		private static final String _CHECK_PREFIX = "Chk" + _PREFIX;

		// periodic jobs
		private static final String CHECK_CLEANERS_ENABLED = _CHECK_PREFIX + "CleanersEnabled";
		private static final String CHECK_CLEANERS_PROCESS_LOG = _CHECK_PREFIX + "CleanersProcessLog";
		private static final String CHECK_RTFW_JOBS_AUTOCOMMIT_MODE_ENABLED = _CHECK_PREFIX + "RtfwAutoCommitEnabled";

		// used in finding specific stored procedures
		// Rtfw stored procedures that need auto-commit mode enabled
		private static final String RTFW_PROCESS_MONITOR_CLEANER = "/belvidor/realtime/cleaner/ProcessMonitor";
		private static final String RTFW_PROCESS_MONITOR_CLEANER_PROC = "pl_delete_old_logs";
		private static final String RTFW_SUPPORT_TABLES_CLEANER = "/belvidor/realtime/cleaner/SupportTables";
		private static final String RTFW_SUPPORT_TABLES_CLEANER_PROC = "sf_supp_delete_clsd_evts";
		private static final String RTFW_SUPPORT_EVENTS_MONITOR = "/belvidor/realtime/monitor/SupportEvents";
		private static final String RTFW_SUPPORT_EVENTS_MONITOR_PROC = "sf_supp_escalate_evts";
		private static final String RTFW_TRAN_VOLUMES_REPORTER = "/belvidor/realtime/reporter/TransactionVolumes";
		private static final String RTFW_TRAN_VOLUMES_REPORTER_PROC = "tm_tran_volumes_update";
		private static final String RTFW_DB2_REFRESH_PROCEDURE_PLANS = "/belvidor/realtime/maintenance/RefreshProcPlans";
		private static final String RTFW_DB2_REFRESH_PROCEDURE_PLANS_PROC = "mnt_refresh_proc_plans_job";

		/**
		 * Return the name of the System Info section that will be inspected
		 * 
		 */
		@Override
		public String getMonitoredSectionName() {
			return "General Information";
		}

		@Override
		public String[] getCheckOptionNames() {
			return new String[]{CHECK_CLEANERS_ENABLED, CHECK_CLEANERS_PROCESS_LOG, CHECK_RTFW_JOBS_AUTOCOMMIT_MODE_ENABLED};
		}

		/**
		 * Checks the configuration and failure counts of scheduled jobs
		 */
		@Override
		public void mine(Section general_section) throws XInfoCollection {
			Section jobs_section = (Section) general_section.lookUpItem(general_section.getName() + "\\" + "Scheduled Jobs");

			// scheduled jobs constraints with name of stored procedure to look
			// for in each enabled scheduled job;
			// when more than one stored procedure is required for a scheduled
			// job, add the corresponding canonical job names to this data
			// structure (case insensitive)
			Map<String, String> rtfw_jobs_autocommit_enabled = new TreeMap<String, String>();
			// Keys and values are lower-cased so that lookups by job name and procedure matching
			// ignore case.
			rtfw_jobs_autocommit_enabled.put(RTFW_PROCESS_MONITOR_CLEANER.toLowerCase(), RTFW_PROCESS_MONITOR_CLEANER_PROC.toLowerCase());
			rtfw_jobs_autocommit_enabled.put(RTFW_SUPPORT_TABLES_CLEANER.toLowerCase(), RTFW_SUPPORT_TABLES_CLEANER_PROC.toLowerCase());
			rtfw_jobs_autocommit_enabled.put(RTFW_SUPPORT_EVENTS_MONITOR.toLowerCase(), RTFW_SUPPORT_EVENTS_MONITOR_PROC.toLowerCase());
			rtfw_jobs_autocommit_enabled.put(RTFW_TRAN_VOLUMES_REPORTER.toLowerCase(), RTFW_TRAN_VOLUMES_REPORTER_PROC.toLowerCase());
			rtfw_jobs_autocommit_enabled.put(RTFW_DB2_REFRESH_PROCEDURE_PLANS.toLowerCase(), RTFW_DB2_REFRESH_PROCEDURE_PLANS_PROC.toLowerCase());

			ListIterator<AInfoItem> job_iterator = jobs_section.childItemIterator();

			while (job_iterator.hasNext()) {
				Section job_section = (Section) job_iterator.next();

				// housekeeping jobs with constraints on steps
				Property job_name = (Property) job_section.lookUpItem(job_section.getName() + "\\" + "Name");
				Property job_enabled = (Property) job_section.lookUpItem(job_section.getName() + "\\" + "Enabled?");
				Property total_failures = (Property) job_section.lookUpItem(job_section.getName() + "\\" + "Total Failures");

				// Only the exact text "true", ignoring case, counts as enabled. Any other value is
				// treated as disabled.
				boolean job_enabled_bool = job_enabled.getValue().equalsIgnoreCase(Boolean.toString(true));

				// check enabled housekeeping jobs requiring auto-commit
				// connection settings
				if (rtfw_jobs_autocommit_enabled.containsKey(job_name.getValue().toLowerCase())) {
					// identify all related scheduled jobs and cross-check
					// their connection's auto-commit property
					// for any relevant job steps
					if (job_enabled_bool) {
						Section steps = (Section) job_section.lookUpItem(job_section.getName() + "\\" + "Steps");
						ListIterator<AInfoItem> step_iterator = steps.childItemIterator();
						while (step_iterator.hasNext()) {
							Section step_section = (Section) step_iterator.next();
							Property step_type = (Property) step_section.lookUpItem(step_section.getName() + "\\" + "Type");

							if (step_type.getValue().equalsIgnoreCase("SQL Statement")) {
								// connection's auto-commit property
								Property step_command = (Property) step_section.lookUpItem(step_section.getName() + "\\" + "Command");
								Property step_autocommit = (Property) step_section.lookUpItem(step_section.getName() + "\\" + "Use Auto-commit Connection Mode?");

								// find canonical proc related to this job
								String command_str = step_command.getValue();
								String stored_proc_name = rtfw_jobs_autocommit_enabled.get(job_name.getValue().toLowerCase());
								// The step is checked only if its command contains the job's
								// stored procedure name. Both sides are lower-cased, so the match
								// ignores case.
								if (command_str != null && command_str.toLowerCase().contains(stored_proc_name)) {
									boolean autocommit_enabled_bool = step_autocommit.getValue().equalsIgnoreCase(Boolean.toString(true));
									ESeverity severity = ESeverity.WARNING;
									// Cleaner jobs without auto-commit are ERRORs. The other
									// listed jobs are WARNINGs.
									if (job_name.getValue().toLowerCase().contains("cleaner")) {
										severity = ESeverity.ERROR;
									}
									conditionalRaiseFlag(CHECK_RTFW_JOBS_AUTOCOMMIT_MODE_ENABLED, !autocommit_enabled_bool, step_autocommit, severity, FLAG_TYPE_CONFIG,
											"The 'SQL Statement' type step on the scheduled job '" + job_section.getName() + "' that executes the '" + stored_proc_name
													+ "' stored procedure is not configured to use auto-commit mode on the database connection.", null, new Object[]{job_section.getName()});
								}
							}
						}
					}
				}

				// cleaner jobs are required to be enabled
				if (job_section.getName().toLowerCase().contains("cleaner") || job_name.getValue().toLowerCase().contains("cleaner")) {
					// first check that job is enabled, so that error counts
					// stand a chance of updating for periodic RTFW cleaner jobs
					conditionalRaiseFlag(
							CHECK_CLEANERS_PROCESS_LOG,
							!conditionalRaiseFlag(CHECK_CLEANERS_ENABLED, !job_enabled_bool, job_enabled, ESeverity.ERROR, FLAG_TYPE_CONFIG, "The scheduled job '" + job_section.getName()
									+ "' is not enabled.", null, new Object[]{job_section.getName()})
									&& Integer.parseInt(total_failures.getValue()) >= 3, total_failures, ESeverity.ERROR, FLAG_TYPE_FAILURE, "The scheduled job '" + job_section.getName()
									+ "' has failed " + total_failures.getValue() + " times.", null, new Object[]{job_section.getName()});
				}
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////

	/**
	 * Application Event Log monitor
	 */
	private class ApplicationEventLogMonitor extends ASystemHealthCheckMonitor {
		private static final String _PREFIX = "AppLog";
		private static final String _CHECK_PREFIX = "Chk" + _PREFIX;

		private static final String CHECK_610_EVENTS = _CHECK_PREFIX + "610Events";

		// for use in values
		private final String VALUE_610_EVENTS_WINDOW = _PREFIX + "610EventsWindow"; // days

		/**
		 * @see ASystemHealthCheckMonitor#getMonitoredSectionName
		 */
		@Override
		public String getMonitoredSectionName() {
			// the section the application log is collected under depends on
			// the legacy general section option
			if (getConfig().getBooleanOption("LegacyGeneralSection")) {
				return "General Information";
			} else {
				return "Operating System Information";
			}
		}

		/**
		 * Returns the canonical path to the item referring to the application
		 * event log of the scheduler.
		 * 
		 * @return canonical path to the scheduler's app log item referring to
		 *         an EventLogEntryIterator, or null if not on Windows
		 */
		private String getApplicationLogItemPath() {
			StringBuffer event_log_path = new StringBuffer();
			event_log_path.append(getMonitoredSectionName());

			// The path has the form "section\event log section\info page\EventLogEntryIterator".
			// It must match the names WindowsInfoCollectionStrategy uses when building the report.
			if (Shell.isWindows()) {
				event_log_path.append("\\" + WindowsInfoCollectionStrategy.getEventLogSectionName(EEventLogType.APPLICATION));
				event_log_path.append("\\" + WindowsInfoCollectionStrategy.getEventLogInfoPageName(EEventLogType.APPLICATION) + "\\" + "EventLogEntryIterator");

				return event_log_path.toString();
			} else {
				OSPlatform os_platform = Shell.getOSPlatform();

				if (os_platform == OSPlatform.AIX) {
					// the AIX application log is read from a file instead
					return null;
				} else {
					// not collected on this platform
					return null;
				}
			}
		}

		/**
		 * @see ASystemHealthCheckMonitor#getCheckOptionNames
		 */
		@Override
		public String[] getCheckOptionNames() {
			return new String[]{CHECK_610_EVENTS};
		}

		@Override
		public ArrayList<ASystemInfoPlugIn.ConfigOption> getConfigurableOptions() {
			ArrayList<ASystemInfoPlugIn.ConfigOption> config_options = new ArrayList<ASystemInfoPlugIn.ConfigOption>();

			config_options.add(new ASystemInfoPlugIn.ConfigOption(VALUE_610_EVENTS_WINDOW, ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_INT, "14"));

			return config_options;
		}

		/**
		 * @param general_section
		 *            the Section that is to be monitored
		 * @see ASystemHealthCheckMonitor#mine
		 */
		@Override
		public void mine(Section general_section) throws XInfoCollection {
			String app_log_path = getApplicationLogItemPath();
			Map<String, String> apps_610;

			// A null path means the Windows event log item is unavailable. Only AIX has an
			// alternative file-based source; every other platform leaves this monitor without
			// checks.
			if (app_log_path == null) {
				// try AIX
				if (Shell.getOSPlatform() != OSPlatform.AIX) {
					return;
				}

				try {
					// A missing or unreadable AIX log raises no flag and is not reported.
					apps_610 = readAixApplicationLog610s(Shell.joinPaths(ReportGenerator.getReportDirectoryPath(), "application.log"));
				} catch (XInfoCollection e) {
					// application log could not be read
					return;
				}
			} else {
				// The Windows event log page exists only when the SaveApplicationLog option is on.
				// Without it, the lookup below would find nothing to iterate.
				if (!getConfig().getBooleanOption("SaveApplicationLog")) {
					// Windows logs are disabled
					return;
				}

				AInfoItem app_log_page = general_section.lookUpItem(app_log_path);
				apps_610 = readWindowsApplicationLog610s((EventLogEntryIterator) app_log_page);
			}

			// conditionally raise flag for apps with 610 events
			for (String app_name : apps_610.keySet()) {
				// The condition is always true here because filtering already happened while
				// reading the log. The option still decides whether each app gets a flag.
				conditionalRaiseFlag(CHECK_610_EVENTS, true, null, ESeverity.WARNING, FLAG_TYPE_FAILURE, "One or more 610 (delayed status update) events were logged for the application '" + app_name
						+ "', last occurrence was " + apps_610.get(app_name) + ".", null, new Object[]{app_name});
			}
		}

		/**
		 * Returns the date the monitoring window should start from.
		 * 
		 * @return lowest timestamp from which to monitor the log
		 */
		private Date getCutoffDate() {
			Date date = Calendar.getInstance().getTime();
			// The window in days is converted to milliseconds using long literals, so the
			// multiplication does not overflow int. For example, the default of 14 days gives
			// 14*86400000 = 1,209,600,000 ms before now.
			date.setTime(date.getTime() - ((getConfig().getIntOption(VALUE_610_EVENTS_WINDOW) * 24L * 60L * 60L * 1000L)));
			return date;
		}

		/**
		 * Monitors the Windows event log for 610 events in a recent relevant
		 * time window.
		 * 
		 * @param event_log_page
		 *            an iterator over Windows event log event records
		 */
		private Map<String, String> readWindowsApplicationLog610s(EventLogEntryIterator event_log_page) {
			Hashtable<String, String> apps_610 = new Hashtable<String, String>();
			// get the number of seconds since the epoch to compare to least
			// timestamp of the monitoring window
			long cutoff_epoch_seconds = getCutoffDate().getTime() / 1000;

			while (event_log_page.hasNext()) {
				EventLogEntry log_entry = (EventLogEntry) event_log_page.next();
				EventRecord event_record = log_entry.getEventRecord();

				// The iterator is assumed to return newest entries first. Once one entry is older
				// than the cutoff, every later entry is older too, so the scan stops instead of
				// reading the whole log.
				if (event_record.getTimeGenerated() < cutoff_epoch_seconds) {
					// stop at the first entry older than the cutoff
					break;
				}

				if ((event_record.getEventType() == EEventType.ERROR) && (event_record.getEventIdString().equals("610"))) {
					// keep only the first 610 seen for this app
					if (!apps_610.containsKey(event_record.getEventSource())) {
						apps_610.put(event_record.getEventSource(), event_record.getTimeGeneratedString("dd-MM-yy HH:mm:ss"));
					}
				}
			}

			// The iterator is shared with report generation, so it is rewound after the scan.
			// Other readers will then start from the first entry again.
			event_log_page.reset();

			return apps_610;
		}

		/**
		 * Monitors the AIX application log flat file for 610 events in a
		 * recent relevant time window.
		 * 
		 * @param log_file_path
		 *            canonical path to the application log file in the
		 *            report directory
		 */
		private Map<String, String> readAixApplicationLog610s(String log_file_path) throws XInfoCollection {
			Hashtable<String, String> apps_610 = new Hashtable<String, String>();

			try {
				BufferedReader log_file = new BufferedReader(new FileReader(log_file_path));

				try {
					String line = null;
					// This matches lines like "[dd-MM-yy HH:mm:ss] INFO app - 610: text". Group 1
					// is the timestamp and group 2 is the application name used as the map key.
					Pattern pattern = Pattern.compile("^\\[(\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d)\\] INFO (.+) - 610: .+$");
					Date cutoff = getCutoffDate();
					SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy HH:mm:ss");

					while ((line = log_file.readLine()) != null) {
						Matcher matcher = pattern.matcher(line);

						if (matcher.matches()) {
							// keep the last occurrence within the monitoring
							// window
							try {
								// Lines are read oldest first, so a later put overwrites an
								// earlier one. The map ends up holding each app's last 610 after
								// the cutoff. Lines whose timestamp fails to parse are skipped.
								if (format.parse(matcher.group(1)).after(cutoff)) {
									apps_610.put(matcher.group(2), matcher.group(1));
								}
							} catch (ParseException pe) {
								// next line
							}
						}
					}
				} finally {
					// Closing in finally releases the file handle even when parsing or reading
					// throws midway.
					log_file.close();
				}

				return apps_610;
			} catch (IOException ex) {
				throw new XInfoCollection("Failed to read AIX application log '" + log_file_path + "'.", ex);
			}
		}
	}
}
