/*
 * Sends event records to a Log4j logger through one appender chosen by the "strategy" parameter: a
 * UDP syslog sender, a console stream or a size-rolled file. init maps that parameter to a plugin
 * name, sets up a root logger configuration at INFO, builds and starts the matching appender with
 * a pattern layout, and attaches it to this class's logger. The static ACTIVE_STRATEGIES set lets
 * later instances skip a plugin that is already set up. initApplication sets the name that
 * prefixes every message, and recordEvent formats each event, may add a stack trace, and logs it
 * at error, warn or info according to its categories.
 */
package belvidor.realtime.sdk.eventrecorder.scribes;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.SyslogAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.net.Facility;
import org.apache.logging.log4j.core.net.Protocol;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AScribe;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogMechanism;
import belvidor.realtime.sdk.eventrecorder.categories.Systemic;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * Scribe for writing events through a Log4j appender (syslog, console or
 * rolling file).
 */
public class Log4jScribe extends AScribe
{
	// parameters
	private static final String STRATEGY_PARAMETER = "strategy";

	/**
	 * Standard syslog port, used for every syslog appender because no port parameter is read.
	 */
	private static final int DEFAULT_SYSLOG_PORT = 514;

	// strategies that have already been initialized, so that each appender
	// type is only set up once
	private static Set<String> ACTIVE_STRATEGIES = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Set by initApplication and put at the start of every message in recordEvent; until then it
	 * is null and prints as "null".
	 */
	private String application_name;

	/**
	 * Categories this scribe listens to unless its configuration says otherwise; returned by
	 * getDefaultCategories.
	 */
	private static final Class[] DEFAULT_CATEGORIES = new Class[] { Systemic.class, LegacyEventLogMechanism.class };

	// ==========================================================================
	// Methods

	public synchronized void init(CustomClassParameters ccp) throws Exception
	{
		// The raw value is normalised first, so a full class name such as "...RollingFileAppender"
		// and a short "RollingFile" both give "rollingfile".
		String plugin_name = getLog4jPluginName(ccp.getParameterValue(STRATEGY_PARAMETER));
		if (plugin_name == null)
			throw new XSoftwareFailure("No 'strategy' parameter specified.");

		// The set is static, so a second scribe instance with the same strategy returns here
		// without building a second appender on the shared logger. Only supported names are ever
		// added, so an unsupported name never takes this early exit.
		if (ACTIVE_STRATEGIES.contains(plugin_name))
			return;
		
		// only the console, rolling file and syslog appenders are supported
		if (!(SupportedAppenders.CONSOLE_APPENDER.equals(plugin_name)
				|| SupportedAppenders.ROLLING_FILE_APPENDER.equals(plugin_name)
				|| SupportedAppenders.SYSLOG_APPENDER.equals(plugin_name)))
		{
			// Reached for any value that does not map to one of the three names, for example
			// "jdbc", which comes back from getLog4jPluginName lowercased and unchanged.
			throw new XSoftwareFailure(plugin_name + " not supported."
					+ " The only supported appenders are: Syslog, RolligFile, and Console");
		}

		// create the logger for this scribe and add logger appender
		ConfigurationBuilder<BuiltConfiguration> config_builder = ConfigurationBuilderFactory.newConfigurationBuilder();
		// The root logger at INFO means the info, warn and error calls in recordEvent all pass the
		// level check.
		config_builder.add(config_builder.newRootLogger(Level.INFO));
		// The returned context is kept because the rolling file strategy and appender below are
		// bound to its configuration.
		LoggerContext logger_context = Configurator.initialize(config_builder.build());

		// The cast to the core Logger is needed because addAppender exists only there and not on
		// the Log4j API interface.
		Logger logger = (Logger) LogManager.getLogger(getClass());
		
		// layout to be used for all appenders - initialize now, individual
		// appender must set the pattern
		PatternLayout.Builder pattern_builder = PatternLayout.newBuilder();

		if (SupportedAppenders.SYSLOG_APPENDER.equals(plugin_name))
		{
			// The "pattern_layout" parameter, if present, replaces this default; the syslog
			// default carries no timestamp or line end.
			pattern_builder = setPatternLayout(pattern_builder, "[%p] %m %throwable", ccp);
			PatternLayout pattern_layout = pattern_builder.build();

			// A missing "host" parameter sends to the local machine.
			String host = ccp.getParameterValue("host");
			if (host == null)
				host = "localhost";

			AbstractAppender appender = SyslogAppender.newSyslogAppenderBuilder().withName(SupportedAppenders.SYSLOG_APPENDER)
					.withLayout(pattern_layout).withHost(host).withPort(DEFAULT_SYSLOG_PORT).withProtocol(Protocol.UDP)
					.setFacility(Facility.USER).build();

			// An appender must be started before it accepts events; adding it unstarted would
			// leave it unable to write.
			appender.start();
			logger.addAppender(appender);
		}

		if (SupportedAppenders.CONSOLE_APPENDER.equals(plugin_name))
		{
			// Only the exact word "stderr", in any case, selects standard error; a missing or
			// other value keeps standard output.
			String output = ccp.getParameterValue("output");

			ConsoleAppender.Target target = ConsoleAppender.Target.SYSTEM_OUT;
			if ("stderr".equalsIgnoreCase(output))
				target = ConsoleAppender.Target.SYSTEM_ERR;

			// The console and file defaults both add a day-month-year timestamp and end with %n so
			// each event is on its own line.
			pattern_builder = setPatternLayout(pattern_builder, "[%d{dd-MM-yy HH:mm:ss}] %p %m %throwable %n", ccp);
			PatternLayout pattern_layout = pattern_builder.build();

			AbstractAppender appender = ConsoleAppender.newBuilder().withName(SupportedAppenders.CONSOLE_APPENDER)
					.withLayout(pattern_layout).setTarget(target).build();
			appender.start();
			logger.addAppender(appender);
		}

		if (SupportedAppenders.ROLLING_FILE_APPENDER.equals(plugin_name))
		{
			pattern_builder = setPatternLayout(pattern_builder, "[%d{dd-MM-yy HH:mm:ss}] %p %m %throwable %n", ccp);
			PatternLayout pattern_layout = pattern_builder.build();

			// The file path is required; without it init fails before any appender is created and
			// the plugin is not marked active.
			String output = ccp.getParameterValue("log_file");
			if (output == null)
				throw new XSoftwareFailure("No output file has been specified for the Log4j scribe.");

			try
			{
				// create the directory for storing the log file if it does not
				// already exist
				File parent_dir = new File(output).getParentFile();
				// The parent is null for a bare file name such as "app.log", which is then written
				// in the working directory.
				if (parent_dir != null)
					parent_dir.mkdirs();
			}
			catch (Exception e)
			{
				// A failure here leaves ACTIVE_STRATEGIES unchanged, so a later init call tries
				// again.
				throw new XSoftwareFailure("Cannot create the output file: " + output + " for the Log4j scribe.", e);
			}

			// The rollover pattern uses the full path, so rolled files such as "app.log.1"
			// are written in the same directory as the live file.
			String file_name = new File(output).getPath();

			// Size is read as a byte count: getMaxLogFileSize() of 1048576 gives the policy string
			// "1048576B". With a max of 3 files, rolled copies are named app.log.1 to app.log.3,
			// and the appender name is the file path itself.
			AbstractAppender appender = RollingFileAppender.newBuilder()
					.withLayout(pattern_layout)
					.withName(output)
					.withFileName(output)
					.withFilePattern(file_name + ".%i")
					.withPolicy(SizeBasedTriggeringPolicy.createPolicy(SystemProperties.getMaxLogFileSize() + "B"))
					.withAppend(true)
					.withStrategy(DefaultRolloverStrategy.newBuilder().withConfig(logger_context.getConfiguration())
							.withMax(String.valueOf(SystemProperties.getNumberOfLogFiles())).build())
					.setConfiguration(logger_context.getConfiguration()).build();

			appender.start();
			logger.addAppender(appender);
		}

		// if we got to this point, the appender was successfully started so
		// that later instances of this scribe can skip initialization
		ACTIVE_STRATEGIES.add(plugin_name);
	}

	// ==========================================================================

	public void initApplication(String app_name, CustomClassParameters cc_parms) throws Exception
	{
		// A null name is replaced so every message still has a readable prefix.
		if (app_name == null)
			application_name = "<UNKNOWN>";
		else
			application_name = app_name;
	}

	// ==========================================================================

	public void recordEvent(AEventRecord event) throws Exception
	{
		// The stack trace comes from an attached exception context, if there is one.
		AContext context = event.getContext(ExceptionContext.class);

		Throwable exception = null;
		if (context != null)
			exception = ((ExceptionContext) context).getException();

		// If ExceptionContext appears among the parameter sources, the trace is not appended.
		Object[] sources = event.getParameterSources();
		if (sources != null)
			for (int i = 0; i < sources.length; i++)
				if (sources[i] == ExceptionContext.class)
				{
					exception = null;
					break;
				}

		// Only the low word of the event id is printed. For example, "billing - 42: Timeout |
		// Request took too long", where the title comes from getFormattedTitle and the description
		// is formatted for the default locale.
		String event_id = String.valueOf(AEventRecord.getLowWord(event.getEventId()));
		String event_title = event.getFormattedTitle();
		String event_description = event.getFormattedMessage(Locale.getDefault());
		String event_message = application_name + " - " + event_id + ": " + event_title + " | " + event_description;

		// The trace goes on the lines after the message, separated by the platform line separator.
		if (exception != null)
			event_message += System.getProperty("line.separator") + Format.toStackBackTrace(exception);

		// Error is checked before Warning, so an event in both categories is logged at error;
		// every other event goes to info, which the root INFO level never drops.
		if (event.belongsTo(belvidor.realtime.sdk.eventrecorder.categories.Error.class))
			LogManager.getLogger(Log4jScribe.class).error(event_message);
		else if (event.belongsTo(Warning.class))
			LogManager.getLogger(Log4jScribe.class).warn(event_message);
		else
			// default case so that events in categories other than the above
			// are always logged
			LogManager.getLogger(Log4jScribe.class).info(event_message);
	}

	// ==========================================================================

	protected Class[] getDefaultCategories()
	{
		// The same shared array is returned on every call.
		return DEFAULT_CATEGORIES;
	}

	// ==========================================================================

	private String getLog4jPluginName(String appender_name)
	{
		// A null value leads init to throw its "No 'strategy' parameter" failure.
		if (appender_name == null)
			return null;

		// Matching is case-insensitive and by substring, so
		// "org.apache.logging.log4j.core.appender.SyslogAppender" and "SYSLOGAPPENDER" both give
		// "syslog".
		if (appender_name.toLowerCase().contains("syslogappender"))
			return SupportedAppenders.SYSLOG_APPENDER;
		else if (appender_name.toLowerCase().contains("rollingfileappender"))
			return SupportedAppenders.ROLLING_FILE_APPENDER;
		else if (appender_name.toLowerCase().contains("consoleappender"))
			return SupportedAppenders.CONSOLE_APPENDER;

		// Any other value is returned lowercased, so "Console" or "SYSLOG" still match the
		// supported names in init.
		return appender_name.toLowerCase();
	}

	// ==========================================================================
	private PatternLayout.Builder setPatternLayout(PatternLayout.Builder layoutBuilder, String default_layout,
			CustomClassParameters ccp)
	{
		// A single "pattern_layout" parameter overrides the default for whichever appender is
		// being built.
		String pattern_layout = ccp.getParameterValue("pattern_layout");
		
		if (pattern_layout == null)
			pattern_layout = default_layout;
		
		// The same builder is returned with its pattern set, ready for build().
		return layoutBuilder.withPattern(pattern_layout);
	}

	// ==========================================================================

	private class SupportedAppenders
	{
		/**
		 * Short lowercase names that init compares against; the syslog and console names double as
		 * appender names.
		 */
		public static final String CONSOLE_APPENDER = "console";
		public static final String SYSLOG_APPENDER = "syslog";
		public static final String ROLLING_FILE_APPENDER = "rollingfile";
	}

	// ==========================================================================
}
