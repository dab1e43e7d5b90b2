package belvidor.realtime.sdk.env;

import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.eventrecorder.AScribe;
import belvidor.realtime.sdk.eventrecorder.ASupportStrategy;
import belvidor.realtime.sdk.eventrecorder.ATraceStrategy;
import belvidor.realtime.sdk.eventrecorder.AppSupportEventAggregConfig;
import belvidor.realtime.sdk.eventrecorder.ApplicationSupportStrategy;
import belvidor.realtime.sdk.eventrecorder.ApplicationTraceStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.InterchangeSupportStrategy;
import belvidor.realtime.sdk.eventrecorder.InterchangeTraceStrategy;
import belvidor.realtime.sdk.eventrecorder.PosEntitySupportStrategy;
import belvidor.realtime.sdk.eventrecorder.PosEntityTraceStrategy;
import belvidor.realtime.sdk.eventrecorder.scribes.DebugScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.eventrecorder.scribes.ProcessLogScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.SupportFrameworkScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.TraceScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.TrendMonitor;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

class ScribeConfigManager extends ConfigManager.AConfig
{
	
	private static final String SCRIBE_CUSTOM_CLASS_CATEGORY = "EVENTRECORDER SCRIBES";

	private String application_name = null;

	private ConfigData config_data = null;

	private ISupportFrameworkScribeListener sup_frmwrk_scribe_listener = null;

	public static class ScribeTypes
	{
		public static final String TRACING = "tracing";
		public static final String EVENT_LOG = "event log";
		public static final String SUPPORT_FRAMEWORK = "support framework";
		public static final String PROCESS_LOG = "process log";
	}

	/**
	 * Constructor
	 * 
	 * @param application_name
	 *            Name of the application. Used for name of event log scribe
	 *            source and used to retrieve scribe configuration for the
	 *            application from the database.
	 */
	public ScribeConfigManager(String application_name)
	{
		super(ConfigData.class);

		this.application_name = application_name;
	}

	/**
	 * See superclass.
	 */
	public void activate(ConfigManager.AConfigData new_config_data)
	{
		// Safe mode scribes are registered outside the normal configuration cycle, so they must be
		// deregistered here. Otherwise they would keep recording alongside the new configuration.
		if (config_data instanceof SafeModeConfigData)
		{
			deactivateSafeMode();
		}

		this.config_data = (ConfigData) new_config_data;
	}

	/**
	 * Returns true if event recorder has been activated.
	 */
	public boolean isEventRecorderActive()
	{
		return config_data != null;
	}

	public ConfigManager.AConfigData createNewConfigData() throws Exception
	{
		return new ConfigData(application_name, sup_frmwrk_scribe_listener);
	}

	public void registerSupportFrameworkScribeListener(ISupportFrameworkScribeListener supp_frmwrk_scribe_lis)
	{
		sup_frmwrk_scribe_listener = supp_frmwrk_scribe_lis;
	}

	/**
	 * Activate safe mode of the application.
	 * 
	 * @throws Exception
	 */
	void activateSafeMode() throws Exception
	{
		SafeModeConfigData safe_mode = new SafeModeConfigData(application_name);
		safe_mode.loadConfiguration();
		safe_mode.activateConfiguration();

		activate(safe_mode);
	}

	/**
	 * Deactivate safe mode of the application.
	 */
	void deactivateSafeMode()
	{
		if (!(config_data instanceof SafeModeConfigData))
		{
			throw new XSoftwareFailure("Attempt to call 'deactivateSafeMode' when ScribeConfigManager is not in safe mode.");
		}

		((SafeModeConfigData) config_data).deactivateConfiguration();

		// Clearing the config makes isEventRecorderActive report false until activate stores new
		// data.
		config_data = null;
	}

	static class ConfigData extends ConfigManager.AConfigData
	{
		protected String application_name = null;

		protected Hashtable scribes = new Hashtable();

		protected ISupportFrameworkScribeListener sup_frmwrk_scribe_listener = null;

		protected AppSupportEventAggregConfig app_support_event_aggreg_config = null;

		/**
		 * Constructor
		 * 
		 * @param application_name
		 *            Name of the application. Used to retrieve scribe
		 *            configuration for the application from the database.
		 */
		public ConfigData(String application_name)
		{
			this.application_name = application_name;
		}

		private ConfigData(String application_name, ISupportFrameworkScribeListener sup_frmwrk_scribe_listener)
		{
			this.application_name = application_name;
			this.sup_frmwrk_scribe_listener = sup_frmwrk_scribe_listener;
		}

		/**
		 * See superclass.
		 */
		public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config)
				throws Exception
		{
			// Default scribes. Try to load for each of the scribe types listed.
			// When a configured scribe of a certain core type is successfully
			// loaded the core type is removed from this list. A default scribe
			// will therefore be created only for those core types for which no
			// scribe could be configured. scribe types that will be configured
			// i.e. those that hold any potential as a default scribe.
			Hashtable scribe_types = new Hashtable();

			scribe_types.put(ScribeTypes.TRACING, ScribeTypes.TRACING);
			scribe_types.put(ScribeTypes.EVENT_LOG, ScribeTypes.EVENT_LOG);
			scribe_types.put(ScribeTypes.SUPPORT_FRAMEWORK, ScribeTypes.SUPPORT_FRAMEWORK);
			scribe_types.put(ScribeTypes.PROCESS_LOG, ScribeTypes.PROCESS_LOG);

			// retrieve scribe info from the database
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;

			List scribes_info = new ArrayList();

			try
			{
				// get the default connection
				cn = JdbcManager.getDefaultConnection();

				// Every row found for the application counts, so its type is struck from the
				// defaults list whether or not it is enabled. A disabled configured scribe
				// therefore suppresses the default scribe of that type too, leaving that type
				// unrecorded.
				stmt = cn.prepareCall("{call cfg_load_scribe_config (?)}");
				stmt.setString(1, application_name);
				rs = stmt.executeQuery();

				while (rs.next())
				{
					String unique_name = rs.getString(1);
					String type = rs.getString(2);
					boolean enabled = rs.getInt(3) == 1;
					String parameters = rs.getString(4);

					// Types are compared in lower case against the ScribeTypes constants, so
					// "Tracing" or "EVENT LOG" in the database also suppress the default. A null
					// type here throws NullPointerException and aborts the whole load.
					scribe_types.remove(type.toLowerCase());

					if (enabled)
					{
						scribes_info.add(new String[] { unique_name, parameters });
					}
				}

				// commit connections
				JdbcManager.commit(cn, stmt, rs);
			}
			finally
			{
				// close the connection
				JdbcManager.cleanup(cn, stmt, rs);
			}

			// Load support event aggregation configuration for application
			app_support_event_aggreg_config = loadSupportEventAggregConfig();

			// create scribes for those that are enabled
			for (Iterator iter = scribes_info.iterator(); iter.hasNext();)
			{
				String[] element = (String[]) iter.next();

				String unique_name = element[0];
				String parameters = element[1];

				AScribe scribe = createScribe(unique_name, parameters);

				// Scribes are keyed by unique name, and activateConfiguration matches old and new
				// scribes by this key to carry state across, so renaming a scribe loses its
				// previous state.
				scribes.put(unique_name, scribe);
			}

			// Create any default scribes required i.e. those for scribe types
			// not present/enabled.
			for (Enumeration e = scribe_types.keys(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();

				// The application type is queried once per remaining default type, so up to four
				// database calls happen here. It throws when the application has no type row, even
				// if every default would ignore it.
				AScribe scribe = createDefaultScribe(key, getApplicationType());

				// may 'return null', this is our definition of ignoring that
				// scribe type
				if (scribe != null)
				{
					// The key is fixed per type, for example "DefaultScribe[tracing]", so a
					// default scribe of the same type keeps its state across reloads.
					scribes.put("DefaultScribe[" + key + "]", scribe);
				}
			}

			// check if debug scribe must be enabled
			PrintStream debug_ps = Shell.getDebugStream("belvidor.env.debug_scribe");
			if (debug_ps != null)
			{
				scribes.put("DebugScribe[UserConfigured]", new DebugScribe(debug_ps));
			}
		}

		/**
		 * See superclass.
		 */
		public EventRecordBag activateConfiguration(ConfigManager.ConfigSet old_config,
				ConfigManager.ConfigSet new_config)
		{
			// old scribes
			Hashtable old_scribes = null;
			// A null old configuration means first activation. Only then are open trend events
			// closed below, because on a reload the new scribe inherits them via
			// copyStateInformationFrom instead.
			if (old_config != null)
			{
				ConfigData old_mgr = (ConfigData) old_config.getConfig(ConfigData.class);
				old_scribes = old_mgr.getScribes();

				for (Enumeration e = old_scribes.elements(); e.hasMoreElements();)
				{
					AScribe scribe = (AScribe) e.nextElement();

					// All old scribes are deregistered before any new one is registered, so events
					// recorded in between reach no scribe.
					EventRecorder.deregister(scribe);
				}
			}

			// get our scribes
			ConfigData new_mgr = (ConfigData) new_config.getConfig(ConfigData.class);
			Hashtable new_scribes = new_mgr.getScribes();

			for (Enumeration e = new_scribes.keys(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				AScribe scribe = (AScribe) new_scribes.get(key);

				if (old_scribes != null)
				{
					// allow scribe to copy information from the one previously
					// registered
					AScribe old_scribe = (AScribe) old_scribes.get(key);
					if (old_scribe != null)
					{
						scribe.copyStateInformationFrom(old_scribe);
					}
				}
				else if (scribe instanceof TrendMonitor)
				{
					// No previous configuration: close any trend events that
					// are still open.
					((TrendMonitor)scribe).closeAllOpenTrendEvents();
				}

				// register scribe to the event recorder
				EventRecorder.register(scribe);
			}

			// Failures are not collected here; any exception from register or
			// copyStateInformationFrom propagates to the caller.
			return null;
		}

		private int getApplicationType() throws SQLException
		{
			// retrieve the application type from the database
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;

			int type;

			try
			{
				// get the default connection
				cn = JdbcManager.getDefaultConnection();

				stmt = cn.prepareCall("{call task_get_type (?)}");
				stmt.setString(1, application_name);
				rs = stmt.executeQuery();

				// read result set
				if (rs.next())
				{
					type = rs.getInt(1);
				}
				else
				{
					throw new XSoftwareFailure("ScribeConfigManager can't determine app type for " + application_name);
				}

				// commit connections
				JdbcManager.commit(cn, stmt, rs);
			}
			finally
			{
				// close the connection
				JdbcManager.cleanup(cn, stmt, rs);
			}

			return type;
		}

		private Hashtable getScribes()
		{
			return scribes;
		}

		private AScribe createScribe(String unique_name, String app_parameters) throws Exception
		{
			ACustomClassSource class_source = CustomClassSourceFactory.getCustomClassSource(SCRIBE_CUSTOM_CLASS_CATEGORY);

			// get the custom class based on the unique name
			CustomClass cc = class_source.getCustomClassByUniqueName(unique_name);

			// get the class definition
			Class scribe_class = cc.getClassDefinition();

			// instantiate scribe class
			AScribe scribe = (AScribe) scribe_class.newInstance();

			// initialise base parameters
			CustomClassParameters ccp = new CustomClassParameters(cc.getParameters());
			// Base parameters come from the custom class definition and application parameters
			// from the scribe row. The support framework listener and aggregation setup run
			// between the two init calls.
			scribe.init(ccp);
			if (scribe instanceof SupportFrameworkScribe)
			{
				// Register any supp framework scribe listener
				if (sup_frmwrk_scribe_listener != null)
				{
					((SupportFrameworkScribe) scribe).registerListener(sup_frmwrk_scribe_listener);
				}

				// Initialise support framework scribe for event aggregation
				((SupportFrameworkScribe) scribe).initEventAggregation(app_support_event_aggreg_config);
			}

			// initialise application specific parameters
			CustomClassParameters app_ccp = new CustomClassParameters(app_parameters);
			scribe.initApplication(application_name, app_ccp);

			// return scribe instance
			return scribe;
		}

		private AScribe createDefaultScribe(String scribe_type, int app_type) throws Exception
		{
			if (scribe_type.equals(ScribeTypes.TRACING))
			{
				// get the trace strategy
				ATraceStrategy strategy;
				switch (app_type)
				{
				// Application type 3 selects the POS entity strategy and 2 the interchange
				// strategy. Any other value, including an unknown type, falls back to the generic
				// application strategy. The support framework switch below uses the same mapping.
				case 3:
					strategy = new PosEntityTraceStrategy();
					break;
				case 2:
					strategy = new InterchangeTraceStrategy();
					break;
				default:
					strategy = new ApplicationTraceStrategy();
				}

				// create default trace scribe
				return new TraceScribe(strategy);
			}

			else if (scribe_type.equals(ScribeTypes.EVENT_LOG))
			{
				// create default event log scribe
				return new EventLogScribe(App.getName());
			}

			else if (scribe_type.equals(ScribeTypes.SUPPORT_FRAMEWORK))
			{
				// get the support strategy
				ASupportStrategy strategy;
				switch (app_type)
				{
				case 3:
					strategy = new PosEntitySupportStrategy();
					break;
				case 2:
					strategy = new InterchangeSupportStrategy();
					break;
				default:
					strategy = new ApplicationSupportStrategy();
				}

				// create default support scribe
				SupportFrameworkScribe support_scribe = new SupportFrameworkScribe(strategy);

				// register any scribe listener
				if (sup_frmwrk_scribe_listener != null)
				{
					support_scribe.registerListener(sup_frmwrk_scribe_listener);
				}

				// Initialise support framework scribe for event aggregation
				support_scribe.initEventAggregation(app_support_event_aggreg_config);

				// return support scribe
				return support_scribe;
			}

			else if (scribe_type.equals(ScribeTypes.PROCESS_LOG))
			{
				// create default process log scribe
				return new ProcessLogScribe();
			}
			else
			{
				// no default scribe for any other scribe type
				return null;
			}
		}

		private AppSupportEventAggregConfig loadSupportEventAggregConfig() throws Exception
		{

			AppSupportEventAggregConfig app_support_event_aggreg_config = null;

			// retrieve aggregation config from the database
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;

			try
			{
				// get the default connection
				cn = JdbcManager.getDefaultConnection();

				stmt = cn.prepareCall("{call app_aggreg_cfg_get(?)}");
				stmt.setString(1, application_name);
				rs = stmt.executeQuery();

				// If several rows come back, each overwrites the previous one, so only the last
				// row is used.
				while (rs.next())
				{
					int aggregation_criteria = rs.getInt(1);
					int aggreg_high_volume = rs.getInt(2);
					String aggreg_period_lens = rs.getString(3);
					String no_aggreg_evt_ids = rs.getString(4);
					boolean enable_aggregation = rs.getInt(5) == 1;
					int aggreg_time_unit = rs.getInt(6);

					app_support_event_aggreg_config = new AppSupportEventAggregConfig(application_name,
							enable_aggregation, aggregation_criteria, aggreg_high_volume, aggreg_period_lens,
							no_aggreg_evt_ids, aggreg_time_unit);
				}

				// commit connections
				JdbcManager.commit(cn, stmt, rs);
			}
			finally
			{
				// close the connection
				JdbcManager.cleanup(cn, stmt, rs);
			}

			return app_support_event_aggreg_config;
		}

	} // end ConfigData

	/**
	 * Holds a fixed set of scribes that needs no database access, for use when the normal
	 * configuration cannot be loaded. It is loaded and activated directly by activateSafeMode
	 * rather than through a ConfigSet.
	 */
	private static class SafeModeConfigData extends ConfigData
	{
		public SafeModeConfigData(String application_name)
		{
			super(application_name);
		}

		/**
		 * Loads the safe mode scribes.
		 */
		public void loadConfiguration() throws Exception
		{
			loadConfiguration(null, null);
		}

		/**
		 * See superclass.
		 */
		public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config)
				throws Exception
		{
			// Create safe mode scribes.
			scribes = new Hashtable();
			scribes.put("Safe Mode Event Log Scribe", new EventLogScribe(application_name));
			scribes.put("Safe Mode Tracing Scribe", new TraceScribe(new ApplicationTraceStrategy()));
			// These support framework scribes get no listener and no event aggregation
			// configuration, unlike those built by ConfigData.
			scribes.put("Safe Mode Support Framework Scribe", new SupportFrameworkScribe(new ApplicationSupportStrategy()));
		}

		/**
		 * Registers the safe mode scribes.
		 */
		public EventRecordBag activateConfiguration()
		{
			return activateConfiguration(null, null);
		}

		/**
		 * See superclass.
		 */
		public EventRecordBag activateConfiguration(ConfigManager.ConfigSet old_config,
				ConfigManager.ConfigSet new_config)
		{
			EventRecordBag events = new EventRecordBag();

			try
			{
				for (Enumeration enumeration = scribes.keys(); enumeration.hasMoreElements();)
				{
					try
					{
						AScribe scribe = (AScribe) scribes.get(enumeration.nextElement());
						EventRecorder.register(scribe);
					}
					catch (Throwable x)
					{
						events.addEventRecord(EventRecorder.constructEventRecord(x));
					}
				}
			}
			catch (Throwable x)
			{
				events.addEventRecord(EventRecorder.constructEventRecord(x));
			}

			return events;
		}

		/**
		 * Deregisters the safe mode scribes.
		 */
		public void deactivateConfiguration()
		{
			for (Enumeration enumeration = scribes.keys(); enumeration.hasMoreElements();)
			{
				AScribe scribe = (AScribe) scribes.get(enumeration.nextElement());
				EventRecorder.deregister(scribe);
			}
		}

	} // end SafeModeConfigData

}
