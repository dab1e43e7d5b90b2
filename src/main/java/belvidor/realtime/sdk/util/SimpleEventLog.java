package belvidor.realtime.sdk.util;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.UnhandledExceptionRaised;

/**
 * This class implements a simple event logger that writes events on disk.
 */
public class SimpleEventLog extends AEventLog
{
    // Constructors
    // ------------

    /**
     * Constructs a simple event logger for the given <code>source</code> that
     * logs events to the default file <code>log/application.log</code> under
     * the Belvidor directory.
     */
    public SimpleEventLog(String source) throws IOException
    {
        this(source, null);
    }

    /**
     * Constructs a simple event logger that logs events to a file with the
     * provided name. When the stipulated <code>filename</code> is <code>
     * null</code> events are logged to <code>log/application.log</code> under
     * the Belvidor directory. When the stipulated <code>filename</code> is
     * <i>stdout</i> the application's standard output will be used to report
     * events.
     */
    public SimpleEventLog(String source, String filename) throws IOException
    {
        // The source is set before the logger is built, and a failure to build it is printed and
        // thrown on, so no instance exists without a logger.
        super(source);

        try
        {
            initLogger(filename);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void reportEvent(AEventRecord event)
    {
        reportEvent(event, true);
    }
    
    @Override
    public void reportEvent(AEventRecord event, boolean sanitized)
    {
        Level level;

        if (event.belongsTo(Warning.class))
        {
            level = Level.WARNING;
        }
        else if (event.belongsTo(belvidor.realtime.sdk.eventrecorder.categories.Error.class))
        {
            level = Level.SEVERE;
        }
        else
        {
            level = Level.INFO;
        }

        // The id is cut to its low word, so an event id whose low word is 7 is shown as "[7]"
        // whatever its high word holds.
        String msg = new Date().toString() + ": " + getSource() + "[" + AEventRecord.getLowWord(event.getEventId()) + "]: " + event.getFormattedMessage(Locale.getDefault(), sanitized);

        // Search for an exception context.
        //
        AContext context = event.getContext(ExceptionContext.class);

        // Check that it is not referenced in the event's format string.
        //
        Object[] sources = event.getParameterSources();
        if (sources != null)
        {
            // If any parameter source is the exception context, the exception
            // is already part of the message.
            //
            for (int i = 0; i < sources.length; i++)
            {
                // Classes are compared by identity, so only ExceptionContext itself counts here
                // and a subclass listed as a source does not stop the exception being attached.
                if (sources[i] == ExceptionContext.class)
                {
                    context = null;
                    break;
                }
            }
        }

        // Depending on the existence of an exception context, log the message
        // and exception or only the message.
        //
        Throwable cause = null;
        if (context != null)
        {
            cause = ((ExceptionContext) context).getException();
            // Passing the cause makes the handler's formatter print the stack trace after the
            // message.
            log.log(level, msg, cause);
        }
        else
        {
            log.log(level, msg);
        }
    }

    @Override
    public void reportEvent(Throwable exception)
    {
        // A bare throwable is wrapped as an event with a single exception context, so it takes the
        // same path and is logged with its trace at the level its category gives.
        reportEvent(new UnhandledExceptionRaised(new AContext[] { new ExceptionContext(exception) }));
    }

    //
    // PRIVATE
    //
    private Logger log;

    private void initLogger(String log_file) throws IOException
    {
        Handler handler;

        if (log_file == null)
        {
            log_file = Shell.joinPaths(Shell.getBelvidorDirectory(), "log", "application.log");
        }
        // The name "stdout" is matched exactly and case-sensitively; any other value is taken as a
        // file path.
        if (log_file.equals("stdout"))
        {
            handler = new StreamHandler(System.out, new SimpleFormatter())
            {
                @Override
                public synchronized void publish(LogRecord record)
                {
                    super.publish(record);
                    flush();
                }
            };
        }
        else
        {
            File parent = new File(log_file).getParentFile();
            // A bare file name has no parent, so there is nothing to create and the current
            // directory is used.
            if (parent != null)
            {
                parent.mkdirs();
            }
            handler = new StatelessFileHandler(log_file, true);
        }
        // An anonymous logger is not registered by name, so each instance keeps its own handler
        // and loggers of other instances never share output.
        this.log = Logger.getAnonymousLogger();
        // Without this the record would also go to the root console handler and be printed twice.
        this.log.setUseParentHandlers(false);
        this.log.addHandler(handler);
    }
}
