package belvidor.realtime.apps.systeminfo;

import java.sql.SQLException;

import belvidor.realtime.apps.systeminfo.infocollection.SystemInfoCollector;
import belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage;
import belvidor.realtime.apps.systeminfo.reportdistribution.ReportDistributor;
import belvidor.realtime.apps.systeminfo.reportgeneration.ReportGenerator;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.MediatingClassLoader;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.ApplicationSupportStrategy;
import belvidor.realtime.sdk.eventrecorder.ApplicationTraceStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.Completed;
import belvidor.realtime.sdk.eventrecorder.events.StartedWithParams;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.SupportFrameworkScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.TraceScribe;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * <code>SystemInfo</code> is the main application class for the Belvidor
 * realTime SystemInfo.
 *
 */
public class SystemInfo
{
	private static final String APP_NAME = "SystemInfo";

	private SystemInfoConfig config = null;
	private SystemInfoCollector system_info_collector = null;
	private ReportGenerator report_generator = null;
	private ReportDistributor report_distributor = null;

	private MediatingClassLoader mediating_classloader = null;

	/**
	 * Creates a SystemInfo application object using the default
	 * SystemInfo configuration file.
	 *
	 * @throws XSystemInfoConfigNotFound
	 * @throws XSystemInfoConfigInit
	 */
	public SystemInfo() throws XBelvidor
	{
		this(null);
	}

	/**
	 * Creates a SystemInfo application object using a specified configuration
	 * file.
	 *
	 * @param config_file_path File path to the SystemInfo configuration file.
	 *
	 * @throws XSystemInfoConfigNotFound
	 * @throws XSystemInfoConfigInit
	 */
	public SystemInfo(String config_file_path) throws XBelvidor
	{
		// Must run before the config and the collector, generator and distributor are created so
		// that their class loading goes through the mediating loader.
		setContextClassLoader();

		if (config_file_path == null)
			this.config = new SystemInfoConfig();
		else
			this.config = new SystemInfoConfig(config_file_path);

		this.system_info_collector = new SystemInfoCollector(this.config);
		this.report_generator = new ReportGenerator(this.config);
		this.report_distributor = new ReportDistributor(this.config);
	}

	/**
	 * If the default mediator cannot be created, the error is recorded and the thread keeps its
	 * original context class loader.
	 */
	private void setContextClassLoader()
	{
		//wrap the current context classloader and this class's classloader
		this.mediating_classloader =
				new MediatingClassLoader(Thread.currentThread().getContextClassLoader(), this.getClass().getClassLoader());

		//install default mediator
		try {
			this.mediating_classloader.setClassMediator(MediatingClassLoader.createDefaultRealtimeMediator());
		} catch (SQLException e)
		{
			EventRecorder.recordEvent(e);
			// TODO: The problem is that we have to decide here,
			// if we continue loading plugins using the default context
			// classloader, or bail out, or try again.
			return;
		} 
		//set the new context classloader
		Thread.currentThread().setContextClassLoader(this.mediating_classloader);

	}

	/**
	 * Retrieves the SystemInfo configuration being used.
	 *
	 * @return A SystemInfoConfig object.
	 */
	public SystemInfoConfig getConfig()
	{
		return this.config;
	}

	/**
	 * Runs the Belvidor realTime SystemInfo application logic.
	 *
	 * @throws XSystemInfoInit
	 * @throws XSystemInfoInfoCollection
	 * @throws XSystemInfoInfoReportGeneration
	 * @throws XSystemInfoInfoReportDistribution
	 */
	public void execute() throws XBelvidor
	{

		// The previous report output is cleared first so that only files from this run are
		// generated and distributed.
		ReportGenerator.clearReportDirectory();

		// Collection, generation and distribution run in this order, each consuming the previous
		// step's output. Any exception stops the rest.
		InfoPage system_info = this.system_info_collector.collect();
		this.report_generator.generate(system_info);
		this.report_distributor.distribute();
	}

	/**
	 * Retrieves the file system path of the directory containing SystemInfo
	 * generated files (e.g. reports and logs).
	 *
	 * @return The file system path of the SystemInfo directory.
	 */
	public static String getSystemInfoDirectoryPath()
	{
		return Shell.joinPaths(belvidor.realtime.sdk.env.Shell.getBelvidorDirectory(),
				"realtime",
				"systeminfo");
	}

	/**
	 * Runs the Belvidor realTime SystemInfo application.
	 *
	 * @param config_file_path File path to the SystemInfo configuration file
	 *                         (default used if null).
	 *
	 * @throws XSystemInfoInit
	 * @throws XSystemInfoInfoCollection
	 * @throws XSystemInfoInfoReportGeneration
	 * @throws XSystemInfoInfoReportDistribution
	 * @throws SQLException
	 */
	public static void execute(String config_file_path) throws Throwable
	{
		// Must run before construction so the event recorder scribes and database properties exist
		// when the config loads and errors are recorded.
		initApp();

		SystemInfo system_info = null;
		if (config_file_path == null)
			system_info = new SystemInfo();
		else
			system_info = new SystemInfo(config_file_path);

		EventRecorder.recordEvent(new StartedWithParams(new String[] {system_info.getConfig().toString()}));

		system_info.execute();

		EventRecorder.recordEvent(new Completed());
	}

	private static void initApp() throws SQLException
	{
		//Create Event Recorder scribes
		App.setName(APP_NAME);
		SystemProperties.loadFromDatabase(APP_NAME, true);
		EventRecorder.register(new EventLogScribe(APP_NAME));
		EventRecorder.register(new SupportFrameworkScribe(new ApplicationSupportStrategy()));
		EventRecorder.register(new TraceScribe(new ApplicationTraceStrategy("Application")));

	}

	/**
	 * Displays command line usage information.
	 */
	private static void printUsage()
	{
		System.out.println("Usage: belvidor.realtime.apps.systeminfo.SystemInfo" +
				" [--help | <config_file>]\n\n" +
		" where:\n" +
		"  <config_file>  is the path to a SystemInfo configuration file\n" +
		"  --help         displays this message\n\n" +
				"Note: If no configuration file is specified, the default one is used.");
	}

	/**
	 * Runs the SystemInfo as a stand-alone application.
	 *
	 * @param args Optional path to SystemInfo configuration file.
	 */
	public static void main(String[] args)
	{
		try
		{
			String config_file_path = null;
			// No argument uses the default config. One argument is either --help or a path. More
			// than one prints usage and exits with 1.
			if (args.length == 1)
			{
				String first_arg = args[0];
				if (first_arg.equals("--help"))
				{
					printUsage();
					System.exit(0);
				}

				config_file_path = args[0];
			}
			else if (args.length > 1)
			{
				printUsage();
				System.exit(1);
			}

			execute(config_file_path);
		}
		catch (Throwable t)
		{
			// Any failure, including startup errors, is recorded, printed and exits with status 1.
			EventRecorder.recordEvent(t);
			t.printStackTrace();
			System.exit(1);
		}
	}
}
