package belvidor.realtime.sdk.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import belvidor.realtime.sdk.env.App;

/**
 * This is a utility class that represents a file to which a program may output debugging information.
 * <p>
 * If you would like your application to be able to support writing debugging information to a file on-the-fly
 * (ie have debugging enabled and disabled on-the-fly) use the following pattern:
 * 
 * <pre>
 * ...
 * public class MyClass
 * {
 *     private static final String PROPERTY_ENABLE_DEBUG = &quot;my.debug&quot;;
 *     
 *     private DebugOutputFile debug_output_file;
 *     ...
 *
 *     public MyClass()
 *     {
 *         // Initialize debug output file.
 *         debug_output_file = new DebugOutputFile(PROPERTY_ENABLE_DEBUG, true);
 *     }
 *
 *     
 *     public void doAction(String action)
 *     {
 *         // Check whether debugging is enabled.
 *         if (debug_output_file.isDebugEnabled())
 *         {
 *             debug_output_file.writeLine(&quot;Doing action: &quot; + action);
 *         }
 *         ...
 *     }
 *     ...
 * }
 * </pre>
 * 
 * If you want your application to support being started with debugging enabled or disabled (but not on-the-fly) use the
 * following pattern:
 * 
 * <pre>
 * ...
 * public class MyClass
 * {
 *     public static final String PROPERTY_ENABLE_DEBUG = &quot;my.debug&quot;;
 *
 *     public static void main(String[] args)
 *     {
 *         boolean debug_enabled = SystemProperties.getAsBoolean(PROPERTY_ENABLE_DEBUG, false);
 *         ...
 *         
 *         // Instantiate a MyClass object with debugging enabled or disabled.
 *         MyClass obj = new MyClass(debug_enabled);
 *         ...
 *     }
 *
 *     public MyClass(boolean debug_enabled)
 *     {
 *         // Initialize debug output file.
 *         debug_output_file = new DebugOutputFile(debug_enabled, true);
 *     }
 *
 *     
 *     public void doAction(String action)
 *     {
 *         // Check whether debugging is enabled.
 *         if (debug_output_file.isDebugEnabled())
 *         {
 *             debug_output_file.writeLine(&quot;Doing action: &quot; + action);
 *         }
 *         ...
 *     }
 *     ...
 * }
 * </pre>
 */
public class DebugOutputFile
{
    /** The name of the default output file. */
    protected static final String DEFAULT_DEBUG_OUTPUT_FILE_NAME = "debug.out";

    /** The file extension used for backup debug files. */
    protected static final String BACKUP_FILE_EXTENSION = "bak";

    /**
     * The name of the application subdirectory in which the debug output file is created by default.
     */
    protected static final String BIN_DIR = "bin";

    /** The indent level string. */
    protected static final String INDENT_STR = "  ";

    /** The formatter to use to format the time in timestamps. */
    protected static SimpleDateFormat TIME_STAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    /** True if debugging is enabled; false if it is not. */
    private boolean debug_enabled;

    /** If this is true, errors encountered while writing debug output are recorded as events. */
    private boolean log_event_if_error = false;

    /** An recorded error, or null if no errors have been encountered. */
    private Throwable error = null;

    /**
     * The name of the application that is writing to the debug output file, or null if the application name could not
     * be determined.
     */
    private String app_name = null;

    /**
     * The name of the system property that controls debug of this instance of debug output file, or null if debug for
     * this instance is controlled manually.
     */
    private String property_name = null;

    /** The path of the directory in which the debug output file is to be created. */
    private String debug_output_dir_path = null;

    /** The name of the debug output file. */
    private String debug_output_file_name = null;

    /** The debug output file. */
    private File debug_output_file = null;

    /**
     * If this is true and the debug output file exists, it will not be backed up at initialisation.
     */
    private boolean append = false;

    /**
     * Creates the debug output file. The file is not created until the first line is written to it.
     * <p>
     * This constructor is equivalent to calling:
     *
     * <pre>
     * ...
     * new DebugOutputFile(debug_enabled, log_event_if_error, null, null, null, false);
     * ...
     * </pre>
     *
     * @param debug_enabled      true if the new DebugOutputFile is to write to file
     * @param log_event_if_error true if errors are to be recorded as events
     */
    public DebugOutputFile(boolean debug_enabled, boolean log_event_if_error)
    {
         // Call the more-detailed constructor with the appropriate defaults.
        this(debug_enabled, log_event_if_error, null, null, null, false);        
    }

    /**
     * Creates the debug output file. The file is not created until the first line is written to it.
     * <p>
     * This constructor is equivalent to calling:
     *
     * <pre>
     * ...
     * new DebugOutputFile(property_name, log_event_if_error, null, null, null, false);
     * ...
     * </pre>
     *
     * @param property_name      the name of a system property that controls whether the new DebugOutputFile will write
     *                           to file
     * @param log_event_if_error true if errors are to be recorded as events
     */
    public DebugOutputFile(String property_name, boolean log_event_if_error)
    {
         // Call the more-detailed constructor with the appropriate defaults.
        this(property_name, log_event_if_error, null, null, null, false);
    }

    /**
     * Creates the debug output file. The file is not created until the first line is written to it.
     * <p>
     * The base directory into which the debug output file is placed is that of the application to which the
     * current JVM belongs.
     * <p>
     * This constructor is equivalent to calling:
     *
     * <pre>
     * ...
     * new DebugOutputFile(debug_enabled, log_event_if_error, null, null, debug_output_file_name, false);
     * ...
     * </pre>
     *
     * @param debug_enabled          true if the new DebugOutputFile is to write to file
     * @param log_event_if_error     true if errors are to be recorded as events
     * @param debug_output_file_name the name of the debug output file
     */
    public DebugOutputFile(boolean debug_enabled, boolean log_event_if_error, String debug_output_file_name)
    {
         // Call the more-detailed constructor with the appropriate defaults.
        this(debug_enabled, log_event_if_error, null, null, debug_output_file_name, false);
    }

    /**
     * Creates the debug output file. The file is not created until the first line is written to it.
     * <p>
     * The base directory into which the debug output file is placed is that of the application to which the
     * current JVM belongs.
     * <p>
     * This constructor is equivalent to calling:
     *
     * <pre>
     * ...
     * new DebugOutputFile(property_name, log_event_if_error, null, null, debug_output_file_name, false);
     * ...
     * </pre>
     *
     * @param property_name          the name of a system property that controls whether the new DebugOutputFile will
     *                               write to file
     * @param log_event_if_error     true if errors are to be recorded as events
     * @param debug_output_file_name the name of the debug output file
     */
    public DebugOutputFile(String property_name, boolean log_event_if_error, String debug_output_file_name)
    {
         // Call the more-detailed constructor with the appropriate defaults.
        this(property_name, log_event_if_error, null, null, debug_output_file_name, false);
    }

    /**
     * Creates the debug output file. The file is not created until the first line is written to it.
     *
     * @param debug_enabled    true if the new DebugOutputFile is to write to file
     * @param log_event_if_error true if errors are to be recorded as events
     * @param app_name       the name of the application, or <code>null</code> if it is to be the same as the
     *                         application of the running JVM
     * @param debug_output_dir_path the path of the directory in which the debug output file is to be created, or null,
     *                         in which case the <code>bin</code> directory of the application is used, or, if no
     *                         application name is known, the <code>realtime/bin</code> directory under the Belvidor
     *                         directory
     * @param debug_output_file_name the name of the debug output file, or <code>null</code> if the default debug output
     *                         file name "debug.out" is to be used
     * @param append           true if an existing debug output file is to be appended to rather than backed up at
     *                         initialisation
     */
    public DebugOutputFile(boolean debug_enabled, boolean log_event_if_error, String app_name, String debug_output_dir_path, String debug_output_file_name, boolean append)
    {
        // Initialise data members that have non-default values.
        this.debug_enabled = debug_enabled;
        // The flag is stored before init() can run, because init() may call raiseError, which
        // reads it to decide whether to record an event.
        this.log_event_if_error = log_event_if_error;

        // A null application name is resolved from the running JVM; it may still be null
        // afterwards, and the directory choice below depends on that.
        if (app_name == null)
        {
            app_name = App.getName();
        }

        this.app_name = app_name;

        if (debug_output_dir_path == null)
        {
            // With a known application the file goes under that application's bin directory,
            // otherwise under realtime/bin in the Belvidor directory.
            if (this.app_name != null)
            {    
                debug_output_dir_path = belvidor.realtime.sdk.env.Shell.joinPaths(
                        belvidor.realtime.sdk.env.Shell.determineApplicationDir(this.app_name), BIN_DIR);
            }
            else
            {
                debug_output_dir_path = belvidor.realtime.sdk.env.Shell.joinPaths(belvidor.realtime.sdk.env.Shell
                        .getBelvidorDirectory(), "realtime", BIN_DIR);
            }
        }

        // The directory path is never null after this point, which init() relies on when it builds
        // the File.
        this.debug_output_dir_path = debug_output_dir_path;

        if (debug_output_file_name == null)
        {
            debug_output_file_name = DEFAULT_DEBUG_OUTPUT_FILE_NAME;
        }

        // Both the file name and the append flag must be set before init(), which builds the File
        // from them and reads append to decide whether to back up.
        this.debug_output_file_name = debug_output_file_name;
        this.append = append;

         // If debug is enabled then call DebugOutputFile's initialisation method.
        if (debug_enabled)
        {
            // While debugging is disabled, debug_output_file stays null, so nothing may touch the
            // file until init() has run.
            init();
        }
    }

    /**
     * Creates the debug output file. The file is not created until the first line is written to it.
     *
     * @param property_name the name of a system property that controls whether the new DebugOutputFile will write to
     *                         file
     * @param log_event_if_error true if errors are to be recorded as events
     * @param app_name       the name of the application, or <code>null</code> if it is to be the same as the
     *                         application of the running JVM
     * @param debug_output_dir_path the path of the directory in which the debug output file is to be created, or null,
     *                         in which case the <code>bin</code> directory of the application is used, or, if no
     *                         application name is known, the <code>realtime/bin</code> directory under the Belvidor
     *                         directory
     * @param debug_output_file_name the name of the debug output file, or <code>null</code> if the default debug output
     *                         file name "debug.out" is to be used
     * @param append           true if an existing debug output file is to be appended to rather than backed up at
     *                         initialisation
     */
    public DebugOutputFile(String property_name, boolean log_event_if_error, String app_name, String debug_output_dir_path, String debug_output_file_name, boolean append)
    {
         // Do initialisation as for the previous constructor, but with debug set to false.
        this(false, log_event_if_error, app_name, debug_output_dir_path, debug_output_file_name, append);

        // The delegated constructor ran with debugging off, so init() has not run yet; the
        // property name must be set before the property is read.
        this.property_name = property_name;
        // When the property is true, this switches false to true and runs init(), so the file is
        // prepared exactly as in the boolean constructor.
        internalDebugEnabled(isDebugPropertyEnabled());
    }

    /**
     * Backs up the current debug output file so that subsequent lines are written to a new file.
     */
    public synchronized void refreshFile()
    {
         // If debug is not enabled, then exit.
        if (!isDebugEnabled())
        {
            // When debugging is off, debug_output_file may still be null, and backing up would
            // then dereference it.
            return;
        }

         // Back up the existing debug output file.
        backupDebugOutputFile();
    }

    /**
     * Sets whether debug is enabled or not enabled.
     *
     * @param debug_enabled true to enable debugging; false to disable debugging
     * @exception XSoftwareFailure
     *                thrown if debugging is controlled by a system property
     */
    public synchronized void setDebugEnabled(boolean debug_enabled) throws XSoftwareFailure
    {
        // This method may only be called if the debug property name is null.
        if (property_name != null)
        {
            // A manual setting would be overwritten by the property on the next isDebugEnabled()
            // call, so mixing the two modes is refused.
            throw new XSoftwareFailure("setDebugEnabled must not be called when debugging is controlled by a system property.");
        }
        internalDebugEnabled(debug_enabled);
    }

    /**
     * Returns whether debugging is enabled or not.
     * <p>
     * If debugging was enabled but it encountered problems during writing to the debug file, it will be disabled and
     * the exception recorded. See checkError().
     *
     * @return true if debugging is enabled; false otherwise
     */
    public synchronized boolean isDebugEnabled()
    {
        // If we have already encountered an error then debugging is automatically disabled.
        if (error != null)
        {
            // A recorded error keeps debugging off, even when the property is true, until the
            // setting is switched off and back on.
            return false;
        }

         // If debug is controlled by a property and debug_enabled no longer matches the debug property value, make sure
         // the variable matches the property.
        if (property_name != null)
        {
            // The property is read again on every call, which is what lets debugging be switched
            // on or off at runtime; turning it on runs init() again, which backs up the file
            // unless append is set.
            internalDebugEnabled(isDebugPropertyEnabled());
        }

        // This value may have been changed by the synchronisation with the property just above.
        return this.debug_enabled;
    }

    /**
     * Returns whether this instance of DebugOutputFile records errors as events.
     *
     * @return the value of the log_event_if_error constructor parameter
     */
    public boolean doLogEventIfError()
    {
        return log_event_if_error;
    }

    /**
     * Checks whether or not an error has occured while writing debug information. If debug_enabled is true, checkError
     * may be called to check whether an error has occured.
     *
     * @return null if no error has occured; a Throwable detailing the error otherwise
     */
    public synchronized Throwable checkError()
    {
        return error;
    }

    /**
     * Returns the name of the application that is writing to the debug output file (or <code>null</code> if the
     * application name could not be determined).
     *
     * @return the name of the application that is writing to the debug output file (or <code>null</code> if the
     *         application name could not be determined)
     */
    public String getAppName()
    {
        return app_name;
    }

    /**
     * Returns a reference to the debug output file.
     *
     * @return A File representing this debug output file.
     */
    public File getFile()
    {
        return debug_output_file;
    }

    /**
     * Generates a timestamped file name.
     *
     * @param prefix the prefix of the file name, not including the extension (the .txt extension will be appended)
     * @return a timestamped file name with the given prefix
     */
    public static String getTimeStampedOutputFileName(String prefix)
    {
        // Get the current time.
        java.util.Date now = new GregorianCalendar().getTime();

        // Create a date format to use to produce a string version.
        SimpleDateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS");

        // Example: prefix "trace" gives "trace_2024-01-31_13.05.09.007.txt", assuming that clock
        // reading; the name contains no colons.
        return prefix + "_" + date_formatter.format(now) + ".txt";
    }

    /**
     * Writes the given message to the debug output file if it is enabled.
     * <p>
     * The message is timestamped when written.
     * <p>
     * If the output file does not exist, it is created when the first message is written to it.
     * <p>
     * Note that this method is synchronized so that it may be called from multi-threaded code.
     *
     * @param line the message
     */
    public synchronized void writeLine(String line)
    {
        writeLine(0, line);
    }

    /**
     * Writes the given indented message to the debug output file if it is enabled.
     * <p>
     * The message is timestamped when written.
     * <p>
     * If the output file does not exist, it is created when the first message is written to it.
     * <p>
     * Note that this method is synchronized so that it may be called from multi-threaded code.
     *
     * @param indent_level the indent level (0 for no indent, 1 for one level of indent, 2 for two levels etc)
     * @param line         the message
     */
    public synchronized void writeLine(int indent_level, String line)
    {
        // If debug is not enabled return.
        if (!isDebugEnabled())
        {
            // Checking this first also keeps the method away from a null debug_output_file.
            return;
        }

         // If the line parameter is null, exit.
        if (line == null)
        {
            // A null line writes nothing, whereas an empty line still writes a timestamped row.
            return;
        }

         // If the indent level is set to less than 0, set it to 0.
        if (indent_level < 0)
        {
            // Negative levels are treated as zero, so they never shorten the indent.
            indent_level = 0;
        }

         // Create a buffer to hold the timestamped line.
        StringBuilder timestamped_line_buf = new StringBuilder();

         // Add a timestamp with following spaces as indentation.
        Date now = Calendar.getInstance().getTime();

        // TIME_STAMP_FORMAT is a shared, static SimpleDateFormat, which is not thread-safe; calls
        // reach it under this instance's lock only, not a class-wide one.
        timestamped_line_buf.append("[");
        timestamped_line_buf.append(TIME_STAMP_FORMAT.format(now));
        timestamped_line_buf.append("]");
        // A line always gets one INDENT_STR after the timestamp; for example, level 2 gives three
        // copies, which is six spaces.
        timestamped_line_buf.append(INDENT_STR);

         // Add the required amount of indentation.
        for (int i = 0; i < indent_level; i++)
        {
            timestamped_line_buf.append(INDENT_STR);
        }

         // Add the line.
        timestamped_line_buf.append(line);

		// The file is opened and closed on every line, so writes reach the disk at once and a
		// refreshFile() rename takes effect on the next line.
		BufferedWriter file_writer = null;

		// This flag makes sure only the first failure is reported; if the write failed, a later
		// failure to close is ignored.
		boolean exception_occurred = false;

		try
		{
	        // Open the file for appending. This will create the file if it does not
	         // exist.
			file_writer = new BufferedWriter(new FileWriter(debug_output_file, true));

	         // Write the timestamped line to the file.
			file_writer.write(timestamped_line_buf.toString());
			file_writer.newLine();
		}
		catch (IOException e)
		{
			exception_occurred = true;
			// raiseError disables debugging, so every later writeLine returns early until
			// debugging is switched on again.
			raiseError("An IOException occurred while writing line '" + line + "'", e);
		}
		finally
		{
			if (file_writer != null)
			{
				try
				{
					file_writer.close();
				}
				catch (IOException e)
				{
					if (!exception_occurred)
					{
						raiseError("An IOException occurred while closing the debug output file after having written line '" + line + "'", e);
					}
				}
			}
		}
    }

    /**
     * Writes a blank line to the debug output file if it is enabled.
     * <p>
     * The line is timestamped when written.
     * <p>
     * If the output file does not exist, it is created when the first line is written to it.
     * <p>
     * Note that this method is synchronized so that it may be called from multi-threaded code.
     */
    public synchronized void writeLine()
    {
        // An empty string rather than null, so that a timestamped blank row is still written.
        writeLine(0, "");
    }

    /**
     * Writes the given message header to the debug output file if it is enabled.
     * <p>
     * The header is timestamped and prefixed with a marker when written.
     * <p>
     * If the output file does not exist, it is created when the first message is written to it.
     * <p>
     * Note that this method is synchronized so that it may be called from multi-threaded code.
     *
     * @param header the header
     */
    public synchronized void writeHeader(String header)
    {
        writeHeader(0, header);
    }

    /**
     * Writes the given indented message header to the debug output file if it is enabled.
     * <p>
     * The header is timestamped and prefixed with a marker when written.
     * <p>
     * If the output file does not exist, it is created when the first message is written to it.
     * <p>
     * Note that this method is synchronized so that it may be called from multi-threaded code.
     *
     * @param indent_level the indent level (0 for no indent, 1 for one level of indent, 2 for two levels etc)
     * @param header       the header
     */
    public synchronized void writeHeader(int indent_level, String header)
    {
        // A null header is ignored here; without this check, the concatenation below would write
        // the text "null".
        if (header == null)
        {
            return;
        }

        // Level 0 or below uses the major marker; any deeper level uses the minor marker.
        if (indent_level <= 0)
        {
            writeLine(indent_level, "========== " + header);
        }
        else
        {
            writeLine(indent_level, "----- " + header);
        }
    }

    /**
     * Initialises the debug output file.
     */
    protected synchronized void init()
    {
        // Initialise the file.
        debug_output_file = new File(belvidor.realtime.sdk.env.Shell.joinPaths(debug_output_dir_path, debug_output_file_name));

         // Ensure that the directory in which the debug output file, if any, is to be stored exists.
        File debug_output_dir = new File(debug_output_dir_path);

        // A path that exists but is a regular file cannot hold the output file, so this is
        // reported as an error rather than created.
        if (debug_output_dir.exists())
        {
            if (!debug_output_dir.isDirectory())
            {
                raiseError("The directory that is to contain the debug output file is not valid: '" + debug_output_dir_path + "'.", null);
                // Returning here skips the backup; debugging is now disabled, so the file is never
                // written.
                return;
            }
        }
        else if (!debug_output_dir.mkdirs())
        {
            raiseError("The directory that is to contain the debug output file could not be created: '" + debug_output_dir_path + "'.", null);
            return;
        }

         // If we are not appending to the debug output file, backup the previous debug output file if any.
        if (!append)
        {
            // With append false, every init(), including each time debugging is switched back on,
            // moves the existing file to the .bak name.
            backupDebugOutputFile();
        }
    }

    /**
     * Sets whether debugging is enabled for this instance of DebugOutputFile.
     *
     * @param debug_enabled <code>true</code> if debugging is to be enabled.
     */
    protected synchronized void internalDebugEnabled(boolean debug_enabled)
    {
         // Only act if the setting changes.
        if (debug_enabled ^ this.debug_enabled)
        {
            // A true/false value repeated from the current state does nothing, which prevents
            // repeated backups when the property is polled.
            this.debug_enabled = debug_enabled;

             // If debug is enabled now and it was previously disabled.
            if (this.debug_enabled)
            {
                // Reset the error.
                error = null;

                 // Run initialisation code.
                init();
            }
        }
    }

    /**
     * Checks whether the system property that controls debugging is enabled.
     */
    protected synchronized boolean isDebugPropertyEnabled()
    {
        // This may only be called if debugging is controlled by a system property.
        if (property_name == null)
        {
            // isDebugPropertyEnabled() may only be called when debugging is controlled by a system
            // property; a missing property counts as false.
            throw new XSoftwareFailure("isDebugPropertyEnabled() called while property_name is null");
        }

        return belvidor.realtime.sdk.env.SystemProperties.getAsBoolean(property_name, false);
    }

    /**
     * Disables debugging, records a DebugOutputFile specific error and logs it to the Realtime SDK event recorder on
     * condition that we were constructed with the log_event_if_error parameter set to true.
     *
     * @param error_details short description of error that occurred.
     * @param cause         the Throwable that occurred this may be null.
     */
    protected synchronized void raiseError(String error_details, Throwable cause)
    {
        // Disable debug because an error occured.
        internalDebugEnabled(false);

        // The path stays null when the error happens before init() has built the File.
        String debug_output_file_path = null;

        if (debug_output_file != null)
        {
            debug_output_file_path = debug_output_file.getAbsolutePath();
        }

         // Create an XDebugOutputFileError object which describes the error condition.
        if (cause != null)
        {
            error = new XDebugOutputFileError(app_name, debug_output_file_path, error_details, cause);
        }
        else
        {
            error = new XDebugOutputFileError(app_name, debug_output_file_path, error_details);
        }

         // Log an event describing this error if we should.
        if (log_event_if_error)
        {
            // Record the event only if the instance was built with log_event_if_error set.
            belvidor.realtime.sdk.eventrecorder.EventRecorder.recordEvent(error);
        }
    }

    /**
     * Backs up the debug output file if it exists by adding the standard debug file backup extension to it.
     */
    protected void backupDebugOutputFile()
    {
         // If the debug output file does not exist, don't backup.
        if (!debug_output_file.exists())
        {
            // Calling this before init() would fail here, because debug_output_file is still null
            // until then.
            return;
        }

         // If the file is invalid, log an error.
        if (!debug_output_file.isFile())
        {
            // A directory with the output file's name is never renamed; instead debugging is
            // turned off.
            raiseError("The existing debug output file cannot be backed up because it isnot a valid file.", null);
            return;
        }

         // Backup the file by adding the backup file extension.
        File backup_file = new File(debug_output_file.getAbsolutePath() + "." + BACKUP_FILE_EXTENSION);

         // If the backup file exists, delete it.
        if (backup_file.exists())
        {
            // The old .bak is deleted first because renameTo may not replace an existing file on
            // every platform.
            if (!backup_file.delete())
            {
                raiseError("An error occurred while backing up the debug output file to file '" + backup_file + "':  The existing backup file could not " +
                        "be deleted.", null);
                return;
            }
        }

         // Now rename the existing file to the backup file name.
        if (!debug_output_file.renameTo(backup_file))
        {
            // If the rename fails, debugging is disabled, so no new output is mixed into the old
            // file.
            raiseError("An error occurred while backing up the debug output file to file '" + backup_file + "':  The debug output file could not be " +
                    "renamed to the backup file name.", null);
        }
    }
}
