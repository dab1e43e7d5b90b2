/*
 * Writes event records through log4j, mapping each event's category to a log level and formatting
 * it as source, event id, title and localized description. Construction sets up the output
 * destination once per instance: a console appender when the file name is "stdout" or "stderr",
 * otherwise a size-based rolling file appender. When no name is given, the file is application.log
 * under the Belvidor log directory. Any exception carried by the event is passed to log4j as a
 * throwable, so the layout's %throwable element prints its trace.
 */
package belvidor.realtime.sdk.util;

import java.io.File;
import java.util.Locale;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.layout.PatternLayout;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
* Event log for storing event records to files using the log4j framework.
*/
public class Log4jEventLog extends AEventLog
{
	
	/** To ensure configuration of the appender is only done once. */
	private boolean appender_attached = false;
	/** The pattern used to format each event message. */
	private final String OUTPUT_PATTERN = "[%d{dd-MM-yy HH:mm:ss}] %p %m %throwable %n %n";
	
	public Log4jEventLog (String source)
	{
		// A null file name makes initAppender fall back to the default application.log path.
		this (source, null);
	}
	
	/**
	 * @param filename The name of the log file. To send logs to standard
	 * output, pass in "stdout" and to send logs to standard error, pass in
	 * "stderr".
	 */
	public Log4jEventLog (String source, String filename)
	{
		super (source);
		// The appender is attached during construction, so every later reportEvent call goes
		// through the logger configured here.
		initAppender (filename);
	}
	
	@Override
	public void reportEvent (AEventRecord event) 
	{
		// Delegates to the two-argument form with sanitized set to true.
		reportEvent (event, true);
	}
	
	/** Log an event record. */
	@Override
	public void reportEvent (AEventRecord event, boolean sanitized)
	{
		// The exception comes only from an ExceptionContext attached to the event; with no such
		// context, the message is logged without a throwable.
		AContext context = event.getContext (ExceptionContext.class);
		Throwable exception = null;
		if (context != null)
		{
			exception = ((ExceptionContext) context).getException();
		}
		// If ExceptionContext appears among the parameter sources, the exception is dropped so no
		// trace is attached; the loop stops at the first match.
		Object sources[] = event.getParameterSources();
		if (sources != null)
		{
			for (int i = 0; i < sources.length; i ++)
			{
				if (sources[i] == ExceptionContext.class)
				{
					exception = null;
					break;
				}
			}
		}
		
		String event_id = String.valueOf (AEventRecord.getLowWord (event.getEventId()));
		String event_title = event.getFormattedTitle();
		String event_description = event.getFormattedMessage(Locale.getDefault());
		
		// Error is tested before Warning, so an event in both categories is logged at error level;
		// all other events go out at info.
		if (event.belongsTo(belvidor.realtime.sdk.eventrecorder.categories.Error.class)) 
		{
			LogManager.getLogger (this.getClass()).error (
					getSource() + " - " + event_id + ": " + event_title + "\n" + event_description, 
					exception);
		} 
		else if (event.belongsTo(Warning.class)) 
		{
			LogManager.getLogger (this.getClass()).warn (
					getSource() + " - " + event_id + ": " + event_title + "\n" + event_description, 
					exception);
		} 
		else 
		{
			LogManager.getLogger (this.getClass()).info (
					getSource() + " - " + event_id + ": " + event_title + "\n" + event_description, 
					exception);
		}
	}
	
	private synchronized void initAppender (String log_file)
	{
		// The guard flag is an instance field, so each new Log4jEventLog repeats this
		// configuration.
		if (! appender_attached)
		{
			String plugin_name = SupportedAppenders.ROLLING_FILE_APPENDER;
			if (log_file == null)
			{
				// With no file name given, output goes to application.log under the Belvidor log
				// directory.
				log_file = Shell.joinPaths (Shell.getBelvidorDirectory(), "log", "application.log");
			}
			else if (log_file.equals ("stdout") || log_file.equals ("stderr"))
			{
				plugin_name = SupportedAppenders.CONSOLE_APPENDER;
			}
			
			ConfigurationBuilder<BuiltConfiguration> config_builder = ConfigurationBuilderFactory.newConfigurationBuilder();
			// The root logger is set to Level.ALL, so no event is filtered by level before it
			// reaches the appender.
			config_builder.add(config_builder.newRootLogger(Level.ALL));
			LoggerContext logger_context = Configurator.initialize(config_builder.build());
			// The logger is fetched after Configurator.initialize, so it belongs to the context
			// just built; the appender is added to this class's logger rather than to the root.
			Logger logger = (Logger) LogManager.getLogger (this.getClass());
			
			// define the pattern-layout for Appender
			PatternLayout pattern_layout = PatternLayout.newBuilder()
					.withPattern (OUTPUT_PATTERN).build();
			
			// create the appender matching the requested output
			if (SupportedAppenders.CONSOLE_APPENDER.equals (plugin_name))
			{
				ConsoleAppender.Target target = ConsoleAppender.Target.SYSTEM_OUT;
				// Only "stderr" selects standard error; "stdout" keeps the SYSTEM_OUT default.
				if ("stderr".equals (log_file))
				{
					target = ConsoleAppender.Target.SYSTEM_ERR;
				}
				AbstractAppender appender = 
						ConsoleAppender.newBuilder()
							.withName (SupportedAppenders.CONSOLE_APPENDER)
							.withLayout (pattern_layout)
							.setTarget (target)
							.build();
				appender.start();
				logger.addAppender (appender);
			}
			else if (SupportedAppenders.ROLLING_FILE_APPENDER.equals (plugin_name))
			{
				// Missing directories are created first; a bare file name has no parent, and the
				// file is then resolved against the working directory.
				File parent_dir = new File(log_file).getParentFile();
				if (parent_dir != null)
				{
					parent_dir.mkdirs();
				}
				String file_name = new File(log_file).getPath();
				// Rolled files take a numeric suffix, e.g. application.log.1. The size limit is
				// the configured value with "B" appended, so 10485760 becomes "10485760B". The
				// rollover strategy keeps at most the configured number of files.
				AbstractAppender appender = RollingFileAppender.newBuilder()
						.withLayout (pattern_layout)
						.withName (log_file)
						.withFileName (log_file)
						.withFilePattern (file_name + ".%i")
						.withPolicy (SizeBasedTriggeringPolicy.createPolicy (SystemProperties.getMaxLogFileSize() + "B"))
						.withAppend (true)
						.withStrategy (
								DefaultRolloverStrategy.newBuilder()
									.withConfig (logger_context.getConfiguration())
									.withMax (String.valueOf (SystemProperties.getNumberOfLogFiles()))
									.build())
						.setConfiguration (logger_context.getConfiguration())
						.build();
				appender.start();
				logger.addAppender (appender);
			}
			
			// Set only after the appender is started and attached; if building it throws, the flag
			// stays false.
			appender_attached = true;
		}
	}
	
	private class SupportedAppenders
	{
		public static final String CONSOLE_APPENDER = "console";
		public static final String SYSLOG_APPENDER = "syslog";
		public static final String ROLLING_FILE_APPENDER = "rollingfile";
	}

}
