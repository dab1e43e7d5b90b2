package belvidor.realtime.sdk.installfw;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXParseException;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.installfw.core.IListener;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.core.ProjectHelper;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.loggers.DefaultLogger;
import belvidor.realtime.sdk.installfw.loggers.ILogger;

/**
 * The <code>Launcher</code> class is used as the entry point for the Installation Framework.
 * It facilitates the running of an installation by processing any arguments and setting up
 * an event logger to perform output.
 *<p>
 * To obtain only a text based representation of the arguments to this class, run:
 *<blockquote><pre>
 *java belvidor.realtime.sdk.installfw.Launcher -help
 *</pre></blockquote>
 *<p>
 * A {@link DefaultLogger} is used by default; another logger class can be given with
 * the <code>-logger</code> argument.
 *
 * @see belvidor.realtime.sdk.installfw.core.Project
 * @see belvidor.realtime.sdk.installfw.core.IListener
 * @see DefaultLogger
 */
public class Launcher {

    public static final String DEFAULT_INSTALL_FILENAME = "install.xml";
    public static final String DEFAULT_LOG_FILENAME = "install.log";

    /**
     * Default severity is 3; -verbose raises it to 4 and -debug to 5, with whichever comes last
     * winning.
     */
    private int priority_level = 3;
    /**
     * Install mode 1 is the default; -silent switches it to 3.
     */
    private int install_mode = 1;

    private File install_file = null;
    private File log_file = null;
    /**
     * These stay on the console unless -logfile replaces both with one file stream.
     */
    private PrintStream logger_output_stream = System.out;
    private PrintStream logger_error_stream = System.err;
    private String logger_class_name = null;

    /**
     * Holds class names only; the listeners themselves are built in addInstallListeners once a
     * Project exists.
     */
    private List listeners = new ArrayList();

    /**
     * Launches an installation. The argument list is processed and an instance of the Framework
     * is invoked to run the installation.
     *
     * @exception InstallException Thrown on installation failure
     */
    public void launch( String[] args ) throws InstallException {
        // When argument processing returns false (help or version), no install runs and the launch
        // counts as a success.
        try {
            if ( processArguments( args ) ) runInstall();
        }
        catch ( InstallException e ) {
            // The message is printed before it is rethrown, so failures show even though main only
            // turns them into exit code 1.
            printMessage( e );
            throw e;
        }
        finally {
            // This runs on every path, including failures while parsing arguments, so a log file
            // opened early is always closed.
            closeLogFile();
        }
    }

    /**
     * Processes the command line arguments and initialises these values to be used when running
     * the installation.
     *
     * @see #runInstall
     * @exception InstallException Thrown on installation failure
     */
    protected boolean processArguments( String[] args ) throws InstallException {
        String arg;
        int len = args.length;

        // Process the logfile argument if present
        for ( int i = 0; i < len; i++ ) {
            arg = args[ i ];

            if ( arg.equals( "-logfile" ) ) {
                // The log file is opened before the other arguments are processed, so that all
                // later messages go to it. Without it, printMessage() calls go to stdout.
                try {
                    // If possible, the logfile is normalized into an absolute path
                    log_file = FileHelper.getInstance().normalize( FileHelper.getInstance().getAbsolutePath( args[ ++i ] ) );
                    PrintStream log_stream = new PrintStream( new FileOutputStream( log_file ) );
                    logger_output_stream = log_stream;
                    logger_error_stream = log_stream;
                }
                catch ( IOException e ) {
                    // Cleared so closeLogFile does not try to close a stream that was never
                    // opened.
                    log_file = null;
                    throw new InstallException( "Error occurred while opening log file.", 1, e );
                }
                catch ( ArrayIndexOutOfBoundsException e ) {
                    log_file = null;
                    throw new InstallException( "No filename specified for the \"-logfile\" argument.", 1 );
                }
            }
        }

        // Iterate through the arguments and process the options
        for ( int i = 0; i < len; i++ ) {
            arg = args[ i ];

            // The filename was consumed in the first pass; skipping it keeps it from being read as
            // the install file.
            if ( arg.equals( "-logfile" ) ) // already processed - so skip the argument containing the filename
                i++;

            else if ( arg.equals( "-help" ) || arg.equals( "-?" ) ) {
                printUsage();
                return ( false );
            }

            else if ( arg.equals( "-version" ) ) {
                printVersion();
                return ( false );
            }

            else if ( arg.equals( "-silent" ) )
                install_mode = 3;

            else if ( arg.equals( "-listener" ) ) {
                try {
                    // add to list of listeners to be instantiated later
                    listeners.add( args[ ++i ] );
                }
                catch ( ArrayIndexOutOfBoundsException e ) {
                    throw new InstallException( "No classname specified for the \"-listener\" argument.", 1 );
                }
            }

            else if ( arg.equals( "-logger" ) ) {
                // A second -logger is rejected rather than overriding the first.
                if ( logger_class_name != null )
                    throw new InstallException( "Only one \"-logger\" argument may be specified.", 1 );

                try {
                    logger_class_name = args[ ++i ];
                }
                catch ( ArrayIndexOutOfBoundsException e ) {
                    throw new InstallException( "No classname specified for the \"-logger\" argument.", 1 );
                }
            }

            else if ( arg.equals( "-verbose" ) ) priority_level = 4;
            else if ( arg.equals( "-debug" ) ) priority_level = 5;

            else if ( arg.startsWith( "-" ) ) throw new InstallException( "Unknown argument: " + arg, 1 );

            else // anything else should be the filename
                install_file = new File( arg.replace( '/', File.separatorChar ) );
        }

        // If no installfile has been specified, try to use the default one
        if ( install_file == null ) {
            // The default is resolved against the current directory, as scripts/install.xml.
            install_file = new File( Shell.joinPaths( "scripts", Launcher.DEFAULT_INSTALL_FILENAME ) );
        }

        // Check that the installfile exists
        if ( !install_file.exists() ) {
            throw new InstallException( "Install file \"" + install_file.getAbsolutePath() + "\" does not exist.", 1 );
        }

        return ( true );
    }

    /**
     * Runs the installation via a Project instance. An error while parsing the installfile
     * is thrown as an InstallException; the listeners are notified of the end of the
     * installation in any case.
     *
     * @see #processArguments
     * @exception InstallException Thrown on installation failure
     */
    protected void runInstall() throws InstallException {
        // Listeners are added first so they hear the start notice and every later step.
        Project project = new Project();
        try {
            addInstallListeners( project );
            project.notifyInstallStarted();
            project.setMode( install_mode );
            project.setInstallFile( install_file );
            // Lets scripts refer to the log target; "stdout" when no -logfile was given.
            project.setUserProperty( "install.logfile", ( log_file == null ? "stdout" : log_file.getAbsolutePath() ) );
            project.init();
            ProjectHelper.getInstance().parse( project, install_file );
            project.execute();
        }
        catch ( SAXParseException e ) {
            throw new InstallException(project, "Error occurred while parsing the script file \"" + install_file.getPath() + "\".", 1, e );
        }
        finally {
            // Sent even on failure, so listeners always get a finished notice to pair with the
            // started one.
            project.notifyInstallFinished();
        }
    }

    /**
     * Adds the logger and specified listeners as installation listeners.
     *
     * @exception InstallException Thrown on installation failure
     */
    protected void addInstallListeners( Project project ) throws InstallException {
        // The logger is always the first listener registered, ahead of any -listener classes.
        project.addInstallListener( createLogger() );

        Iterator listener_iter = listeners.iterator();
        while ( listener_iter.hasNext() ) {
            String class_name = ( String ) listener_iter.next();
            try {
                // Each class needs a public no-argument constructor. The first one that fails
                // aborts the whole install.
                IListener listener = ( IListener ) Class.forName( class_name ).newInstance();
                // The project reference is set before registration, so the listener can use it
                // from its first event.
                project.setProjectReference( listener );
                project.addInstallListener( listener );
            }
            catch ( Exception e ) {
                throw new InstallException(project, "Error occurred while instantiating listener \"" + class_name + "\"", 1, e );
            }
        }
    }

    /**
     * Creates a logger to output events - either the default or user specified one.
     *
     * @exception InstallException Thrown on installation failure
     */
    protected ILogger createLogger() throws InstallException {
        ILogger logger = null;

        if ( logger_class_name != null ) {
            try {
                Class logger_class = Class.forName( logger_class_name );
                logger = ( ILogger ) logger_class.newInstance();
            }
            catch ( ClassCastException e ) {
                throw new InstallException(
                    "Unable to initialize specified logger class \"" + logger_class_name + "\" as it does not implement the " +
                    "InstallLogger interface.", 1 );
            }
            catch ( Exception e ) {
                throw new InstallException( "Unable to initialize specified logger class \"" + logger_class_name + "\": " +
                    e.getClass().getName(), 1, e );
            }
        }
        else logger = new DefaultLogger();

        // Custom and default loggers get the same severity and streams.
        logger.setSeverity( priority_level );
        logger.setOutputPrintStream( logger_output_stream );
        logger.setErrorPrintStream( logger_error_stream );
        return ( logger );
    }

    /**
     * Closes the opened log file, if any.
     */
    protected void closeLogFile() {
        // Output and error share one stream when a log file is open, so closing one closes both;
        // the console is never closed.
        if ( log_file != null ) logger_output_stream.close();
    }

    /**
     * Prints the current usage of this class.
     */
    protected void printUsage() {
        String line_separator = System.getProperty( "line.separator" );
        StringBuffer buffer = new StringBuffer();

        buffer.append( "Usage: launcher [-options] filename" + line_separator );
        buffer.append( "       (to execute the specified filename)" + line_separator );
        buffer.append( line_separator );
        buffer.append( "where options include:" + line_separator );
        buffer.append( "  -help, -?              print this message and exit" + line_separator );
        buffer.append( "  -silent                run in silent mode (default graphical mode)" + line_separator );
        buffer.append( "  -logfile < file>        use file for logging (default standard/error output)" + line_separator );
        buffer.append( "  -listener <classname>  add instance of class as project listener" + line_separator );
        buffer.append( "  -logger <classname>    add instance of class as project logger" + line_separator );
        buffer.append( "  -verbose               enable verbose output" + line_separator );
        buffer.append( "  -debug                 enable debug output" + line_separator );

        printMessage( buffer.toString() );
    }

    /**
     * Handles the -version argument; prints nothing.
     */
    @Deprecated
    protected void printVersion() {}

    /**
     * Prints a generic message to both the logger output stream and standard output. This is
     * to duplicate the way the default DefaultLogger prints messages. The logger could have
     * been created with a different output stream.
     */
    protected void printMessage( String message ) {
        if ( message != null ) {
            if ( logger_output_stream != null ) logger_output_stream.println( message );
            // Text also goes to the console when output is redirected to a file.
            if ( logger_output_stream != System.out ) System.out.println( message );
        }
    }

    /**
     * Prints an exception message to both the logger error stream and standard error. This is
     * to duplicate the way the default DefaultLogger prints messages. The logger could have
     * been created with a different error stream.
     */
    protected void printMessage( Exception e ) {
        String message = e.getMessage();
        if ( message != null ) {
            if ( logger_error_stream != null ) logger_error_stream.println( message );

            // Error text likewise reaches stderr when error output is redirected.
            if ( logger_error_stream != System.err ) System.err.println( message );
        }
    }

    /**
     * A wrapper to return the status of the installation script.
     */
    public static void main( String[] args ) {
        try {
            new Launcher().launch( args );
        }
        catch ( InstallException e ) {
            // InstallException is the only error mapped to exit code 1; other runtime errors
            // propagate out of main.
            System.exit( 1 );
        }
        System.exit( 0 );
    }
}
