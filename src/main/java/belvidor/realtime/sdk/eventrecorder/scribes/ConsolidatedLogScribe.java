package belvidor.realtime.sdk.eventrecorder.scribes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.AppenderRefComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.LoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AScribe;
import belvidor.realtime.sdk.eventrecorder.categories.Activity;
import belvidor.realtime.sdk.eventrecorder.categories.Authorization;
import belvidor.realtime.sdk.eventrecorder.categories.Operational;
import belvidor.realtime.sdk.eventrecorder.categories.Severity;
import belvidor.realtime.sdk.eventrecorder.categories.Systemic;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * This scribe records an application's events in a single consolidated log file,
 * written through an asynchronous rolling file appender.
 * All events will be recorded based on their category.
 * If the category is Error, the event is logged at level ERROR.
 * If the category is Warning, the event is logged at level WARN.
 * Else the event is logged at level INFO.
 * 
 * The following format will be used to record the events:
 * [dd-MM-yy HH:mm:ss] LEVEL app_name - event_id: title | description
 * 
 * <br><br>
 * Custom Parameters:<br>
 * 	<code>log_file</code> - (Optional) The output path for the consolidated log file. If none is specified the default is <i>log/app_name.log</i> in the Belvidor directory.<br>
 * 	<code>exclude</code> - (Optional) A comma separated list of event category class names which should not be consolidated in the log.
 * @see belvidor.realtime.sdk.eventrecorder.categories.Activity
 * @see belvidor.realtime.sdk.eventrecorder.categories.Operational
 * @see belvidor.realtime.sdk.eventrecorder.categories.Systemic
 * @see belvidor.realtime.sdk.eventrecorder.categories.Authorization
 * @see belvidor.realtime.sdk.eventrecorder.categories.Severity
 *
 */
public class ConsolidatedLogScribe extends AScribe {

    private String applicationName;

    private String logFile = null;

    private final String asyncAppenderName = "ConsolidatedLogScribe_AsyncAppender";

    private final String rollingAppenderName = "ConsolidatedLogScribe_RollingAppender";

    private Class[] categories;

    /**
     * Sets up the categories to record and configures log4j2 with an asynchronous rolling file appender.
     */
    @Override
    public void initApplication(String app_name, CustomClassParameters ccp) throws Exception {
        // A null name becomes "<UNKNOWN>" so the default log path and every message prefix always
        // have a name to use.
        if (app_name == null) {
            applicationName = "<UNKNOWN>";
        } else {
            applicationName = app_name;
        }
        
        // All five categories start included and exclusions are removed from this list. Naming a
        // category that is not in it, or naming one twice, leaves the list unchanged.
        List<Class> defaultCategoryList = new ArrayList<>();
        defaultCategoryList.add(Activity.class);
        defaultCategoryList.add(Operational.class);
        defaultCategoryList.add(Systemic.class);
        defaultCategoryList.add(Authorization.class);
        defaultCategoryList.add(Severity.class);

        if (ccp != null) {
            logFile = ccp.getParameterValue("log_file");
            String exclusionList = ccp.getParameterValue("exclude");
            if (exclusionList != null) {
                // Each entry is trimmed and looked up in the categories package. A name that does
                // not resolve to a class stops initialisation with XSoftwareFailure.
                String[] excludedClasses = exclusionList.split(",");
                for (String className : excludedClasses) {
                    Class excludedClass;
                    try {
                        excludedClass = Class
                                .forName("belvidor.realtime.sdk.eventrecorder.categories." + className.trim());
                        defaultCategoryList.remove(excludedClass);
                    } catch (ClassNotFoundException e) {
                        throw new XSoftwareFailure(
                                "Invalid event category specified for exclusion from consolidated logging: " + className,
                                e);
                    }
                }
            }
        }
        
        // This snapshot is what getDefaultCategories returns, so it is null until initApplication
        // has run.
        categories = new Class[defaultCategoryList.size()];
        defaultCategoryList.toArray(categories);

        if (logFile == null) {
            // if no log file location has been explicitly specified, then use this default location
            logFile = Shell.joinPaths(Shell.getBelvidorDirectory(), "log", applicationName + ".log");
        }

        // The path is made absolute so a bare file name such as "app.log" still has a parent
        // directory to create.
        File logFileContainer = new File(logFile).getAbsoluteFile();
        try {
            logFileContainer.getParentFile().mkdirs();
        } catch (Exception e) {
            throw new XSoftwareFailure("Cannot create the output file '" + logFile
                    + "' for the Consolidated Log scribe.", e);
        }

        // Rolled files sit beside the live file with an index prefix, e.g. /x/log/app.log rolls to
        // /x/log/1-app.log, /x/log/2-app.log and so on.
        String filePath = logFileContainer.getParent();
        String fileName = logFileContainer.getName();
        ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
        // Silences log4j's own status output while this configuration is built.
        builder.setStatusLevel(Level.OFF);
        builder.setConfigurationName("AsyncRollingBuilder");

        // create a rolling file appender
        LayoutComponentBuilder layoutBuilder = builder.newLayout("PatternLayout")
                .addAttribute("pattern", "[%d{dd-MM-yy HH:mm:ss}] %p %m %throwable %n");
        // The maximum size is given in bytes, e.g. 10485760 becomes "10485760B".
        ComponentBuilder triggeringPolicy = builder.newComponent("Policies").addComponent(builder
                .newComponent("SizeBasedTriggeringPolicy").addAttribute("size", SystemProperties.getMaxConsolidatedLogFileSize() + "B"));
        // Caps how many indexed %i files are kept.
        ComponentBuilder rolloverStrategy = builder.newComponent("DefaultRolloverStrategy")
                .addAttribute("max", SystemProperties.getNumberOfConsolidatedLogFiles());
        AppenderComponentBuilder rollingFileBuilder = builder.newAppender(rollingAppenderName, "RollingFile")
                .addAttribute("fileName", logFile)
                .addAttribute("filePattern", filePath + File.separator + "%i-" + fileName).add(layoutBuilder)
                .addComponent(triggeringPolicy).addComponent(rolloverStrategy);
        builder.add(rollingFileBuilder);

        // attach the rolling file appender to an async appender
        AppenderRefComponentBuilder appenderRefBuilder = builder.newAppenderRef(rollingAppenderName);
        // With blocking off, a full async queue does not hold up the recording thread, so events
        // may be lost under load rather than delaying the caller.
        AppenderComponentBuilder asyncAppenderBuilder = builder.newAppender(asyncAppenderName, "Async")
                .addAttribute("blocking", false).addComponent(appenderRefBuilder);
        builder.add(asyncAppenderBuilder);
        asyncAppenderBuilder.build();

        // enable our class to use log4j2 with the async appender
        builder.add(builder.newLogger(this.getClass().getCanonicalName(), Level.ALL).add(builder.newAppenderRef(asyncAppenderName))
                .addAttribute("additivity", false));
        // The root is OFF so other loggers under this configuration write nothing.
        builder.add(builder.newRootLogger(Level.OFF));
        Configurator.initialize(builder.build());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class[] getDefaultCategories() {
        return categories;
    }

    /**
     * @see belvidor.realtime.sdk.eventrecorder.AScribe#recordEvent(belvidor.realtime.sdk.eventrecorder.AEventRecord)
     */

    @Override
    public void recordEvent(AEventRecord event) throws Exception {
        Throwable exception = null;

        AContext context = event.getContext(ExceptionContext.class);
        if (context != null) {
            exception = ((ExceptionContext) context).getException();
        }

        // Setting exception to null when the parameter sources contain 'ExceptionContext.class'.
        Object[] sources = event.getParameterSources();
        // When ExceptionContext is one of the parameter sources, the exception already feeds the
        // formatted message, so its stack trace is not appended a second time.
        if (sources != null) {
            for (int i = 0; i < sources.length; i++) {
                if (sources[i] == ExceptionContext.class) {
                    exception = null;
                    break;
                }
            }
        }
        // get the event id, title and message
        String eventId = String.valueOf(AEventRecord.getLowWord(event.getEventId()));
        String eventTitle = event.getFormattedTitle();
        String eventDescription = event.getFormattedMessage(Locale.getDefault());

        // instantiate the string for storing the event full description
        String eventMessage = applicationName + " - " + Format.unescapeHTMLEntities(eventId) + ": "
                + Format.unescapeHTMLEntities(eventTitle) + " | " + Format.unescapeHTMLEntities(eventDescription);

        // append the stack trace of the exception retrieved above, if any
        if (exception != null) {
            eventMessage += Shell.getLineSeparator() + Format.toStackBackTrace(exception);
        }
        // Error is fully qualified because the bare name would resolve to java.lang.Error. It is
        // tested first, so an event that is both Error and Warning logs at ERROR.
        if (event.belongsTo(belvidor.realtime.sdk.eventrecorder.categories.Error.class)) {
            LogManager.getLogger(getClass()).error(eventMessage);
        } else if (event.belongsTo(Warning.class)) {
            LogManager.getLogger(getClass()).warn(eventMessage);
        } else {
            LogManager.getLogger(getClass()).info(eventMessage);
        }
    }
}
