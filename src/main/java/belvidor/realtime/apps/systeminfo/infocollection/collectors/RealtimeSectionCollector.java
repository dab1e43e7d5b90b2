package belvidor.realtime.apps.systeminfo.infocollection.collectors;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.apps.systeminfo.ASystemInfoPlugIn;
import belvidor.realtime.apps.systeminfo.SystemInfo;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.strategy.AOSInfoCollectionStrategy;
import belvidor.realtime.apps.systeminfo.reportgeneration.ReportGenerator;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.InfoCollectionFailed;
import belvidor.realtime.sdk.eventrecorder.events.InfoCollectionWarning;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.convert.Transform;
import belvidor.realtime.sdk.util.win32.RegistryException;
import belvidor.realtime.sdk.util.win32.RegistryKey;

/**
 * This class collects Realtime specific information.
 */
public class RealtimeSectionCollector extends ASectionCollector
{

	/**
	 * An empty string, written for null column values when saving Realtime
	 * events.
	 */
	private static String EMPTY_STR = "";

    /**
     * The separator (an ascii character) that is used to separate columns in a 
     * single row, when saving Realtime events.
     */
    private static char   RT_EVTS_COL_SEPARATOR       = 0x3;

    /**
     * The row separator (an ascii character) that is used to separate rows, 
     * when saving Realtime events.
     */
    private static char   RT_EVTS_ROW_SEPARATOR       = 0x4;

    /**
     * The date format that is used by Belvidor Events to show timestamps.
     */
    private static SimpleDateFormat RT_EVTS_VIEWR_DATE_FORMAT  = 
                                new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss:SSS");

	/**
	 * The number of rows processed from the SF_SUPP_OFFL_EVTS_BY_DATE_RNGE 
	 * stored proc at a given time.
	 */
	private static final int SUPPORT_EVENT_LOG_ROW_BATCH_SIZE = 100000;

    /**
     * Defines the fully-qualified name of the Windows services Registry key.
     */
    private static final String SERVICES_REGISTRY_KEY_PATH = "SYSTEM\\CurrentControlSet\\Services\\";

    /**
     * The size of 100 MB, for file checksum calculations.
     */
    private static final int _100_MEGABYTES = 100 * 1024 * 1024;

    /** The current OS line separator. */
    private static final String LS = System.lineSeparator ();
    
    /** A value which indicates that a configuration property  exists and that its value is <code>None</code>. */
    public static final String NONE = "<None>";
    
    /** A value which indicates that a property exists but its value cannot be determined. */
    public static final String UNABLE_TO_DETERMINE = "<Unable to determine>";

    /**
     * Collects the Realtime specific information, returned as a section of
     * the report, and saves further Realtime data to the report directory.
     * 
     * @throws XInfoCollection If info collection fails. 
     */
    @Override
    public Section collect () throws XInfoCollection
    {
        Section realtime_section = new Section ("Realtime Information");

        // Add the OS specific Realtime sub-sections.
        AOSInfoCollectionStrategy os_strategy =
                                            AOSInfoCollectionStrategy.getStrategy (getConfig ());
        List<Section> sub_sections = os_strategy.getRealtimeInformation ();
        for (Section sub_section : sub_sections)
        {
            realtime_section.addSection (sub_section);
        }

        //make system_data directory
        File system_data_dir = new File (getSystemDataPath ());
        // Created before the steps below, since several of them write into system_data without
        // creating it.
        system_data_dir.mkdirs ();

        //copy realtime application registry
        collectRealtimeApplicationRegistry ();

        //copy belvidor .stdout files
        collectBelvidorServiceStdoutFiles ();

        // copy belvidor log directory
        collectBelvidorLogDir ();

        //Export the Realtime events if enabled to do so.
        if (getConfig ().getBooleanOption (ConfigOptions.SAVE_SUPPORT_EVENTS))
        {
            // A failure here propagates and skips every later step, including the registry, Java
            // version and checksum output.
            collectRealtimeEvents ();
        }

        //Copy any 610 event database lock files if enabled to do so.
        if (getConfig ().getBooleanOption (ConfigOptions.COPY_610_LOCK_FILES))
        {
        	copyDbLockFiles ();
        }
        
        // Add the Windows registry
        if (Shell.isWindows ())
        {
            collectWindowsRegistry ();
        }

        collectJavaVersion ();
        
        // Collect file checksums
        if (getConfig ().getBooleanOption (ConfigOptions.SAVE_FILE_CHECKSUMS))
        {
            collectFileChecksums ();
        }

        return realtime_section;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ArrayList<ASystemInfoPlugIn.ConfigOption> getConfigOptions ()
    {
        ArrayList<ASystemInfoPlugIn.ConfigOption> config_options = new ArrayList<> ();
        //Whether or not to save Belvidor supplemental information.
        config_options.add (
                new ASystemInfoPlugIn.ConfigOption (ConfigOptions.SAVE_SUPPORT_EVENTS, 
                                        ASystemInfoPlugIn.EOptionValueType.BOOLEAN, 
                                        null
                                 )
                           );
        
        //Whether or not to save belvidor interface parameters.
        config_options.add (
                new ASystemInfoPlugIn.ConfigOption (ConfigOptions.SAVE_INTERFACE_PARAMETERS, 
                                        ASystemInfoPlugIn.EOptionValueType.BOOLEAN, 
                                        null
                                 )
                           );
        
        //ISO Language Code used to filter realtime events.
        config_options.add (
                new ASystemInfoPlugIn.ConfigOption (ConfigOptions.REALTIME_EVTS_ISO_LANG, 
                                        ASystemInfoPlugIn.EOptionValueType.NON_EMPTY_STRING, 
                                        "en"
                                 )
                           );
        
        //ISO Country Code used to filter realtime events.
        config_options.add (
                new ASystemInfoPlugIn.ConfigOption (ConfigOptions.REALTIME_EVTS_ISO_COUNTRY, 
                                        ASystemInfoPlugIn.EOptionValueType.NON_EMPTY_STRING, 
                                        "US"
                                 )
                           );
        
        //Whether or not to copy the 610 event database lock files, if any.
        config_options.add (
                new ASystemInfoPlugIn.ConfigOption (ConfigOptions.COPY_610_LOCK_FILES, 
                                        ASystemInfoPlugIn.EOptionValueType.BOOLEAN, 
                                        "True"
                                 )
                           );
        
        //Whether or not to generate file checksums.
        config_options.add (
                new ASystemInfoPlugIn.ConfigOption (ConfigOptions.SAVE_FILE_CHECKSUMS, 
                                        ASystemInfoPlugIn.EOptionValueType.BOOLEAN, 
                                        "True"
                                 )
                           );
        
        return config_options;
    }

    /**
     * Copies logs in the Belvidor/log directory.
     */
    protected void collectBelvidorLogDir ()
    {
		String source_dir_path =
		Shell.joinPaths (Shell.getBelvidorDirectory (), "log");

        String dest_dir_path =
			Shell.joinPaths (getSystemDataPath (), "log");

        try
        {
            // Copies all the files including in the sub directories.
            copyFileType (source_dir_path, dest_dir_path, null, true);
        }
        catch (IOException e)
        {
            EventRecorder.recordEvent (new InfoCollectionFailed (
                new AContext[]{new ExceptionContext (e)},
                new String[]{"An error occurred while copying Belvidor log " +
                    "directory from '" + source_dir_path + "' to: '" + 
                    dest_dir_path + "'."}));
        }
    }

    /**
     * Copies all .stdout files from %POSTILIONDIR%\Realtime\bin to the 
     * "/system_data" folder.
     */
    protected void collectBelvidorServiceStdoutFiles ()
    {
        // get directory of .stdout files to copy
        String source_dir_path = 
            Shell.joinPaths (Shell.getBelvidorDirectory (), "realtime", "bin");

        String dest_dir_path =
            Shell.joinPaths (getSystemDataPath (), "stdout");

        try
        {
            copyFileType (source_dir_path, dest_dir_path, ".stdout", false);
        }
        catch (IOException e)
        {
            EventRecorder.recordEvent (new InfoCollectionFailed (
                new AContext[]{new ExceptionContext (e)},
                new String[]{"An error occurred while copying Belvidor " +
                    "service .STDOUT files from '" + source_dir_path + "' to: " +
                    "'" + dest_dir_path + "'."}));
        }
    }

    /**
     * Copies the Realtime ".applications" file to the report directory.
     * 
     * @throws XInfoCollection If the file cannot be copied.
     */
    protected void collectRealtimeApplicationRegistry () 
                                                throws XInfoCollection
    {
        String app_registry_path = Shell.joinPaths (
        		Shell.getBelvidorDirectory(), ".applications");

        String destination_path = Shell.joinPaths (ReportGenerator.getReportDirectoryPath(),
        		".applications");

        try
        {
            File app_registry = new File (app_registry_path);
            File destination = new File (destination_path);
            Shell.copyFile (app_registry, destination, null);
        }
        catch (IOException e)
        {
            throw new XInfoCollection ("An I/O error occurred while " +
                "copying the application registry to: '" + destination_path +
                "'.", e);
        }
    }

    /**
     * Saves supplementals information by querying the SF_SUPP_OFFL_* Realtime
     * stored procedures and saving the results of those procedures to 
     * text files, using the Realtime events column and row separators. These
     * stored procedures query the Belvidor Realtime database.
     * 
     * @throws XInfoCollection If querying or writing the results fails.
     */
    protected void collectRealtimeEvents () throws XInfoCollection
    {
        String rt_evts_dir_path = 
                Shell.joinPaths (ReportGenerator.getReportDirectoryPath(),
                                            "Realtime events");
        
        new File (rt_evts_dir_path).mkdirs ();
        
        writeStoredProcResultToFile (
                Shell.joinPaths (rt_evts_dir_path, "applications.txt"), 
                "sf_supp_offl_applications");
        writeStoredProcResultToFile (
                Shell.joinPaths (rt_evts_dir_path, "interchanges.txt"), 
                "sf_supp_offl_interchanges");
        writeStoredProcResultToFile (
                Shell.joinPaths (rt_evts_dir_path, "terminals.txt"), 
                "sf_supp_offl_terminals");
        writeStoredProcResultToFile (
                Shell.joinPaths (rt_evts_dir_path, "network_interfaces.txt"), 
                "sf_supp_offl_netwrk_interfaces");
        writeStoredProcResultToFile (
                Shell.joinPaths (rt_evts_dir_path, "terminal_interfaces.txt"), 
                "sf_supp_offl_term_interfaces");
        writeStoredProcResultToFile (
                Shell.joinPaths (rt_evts_dir_path, "support_entity_types.txt"), 
                "sf_supp_offl_supp_entity_types");
        writeStoredProcResultToFile (
                Shell.joinPaths (rt_evts_dir_path, "support_teams.txt"), 
                "sf_supp_offl_support_teams");
        writeStoredProcResultToFile (
                Shell.joinPaths (rt_evts_dir_path, "terminal_types.txt"), 
                "sf_supp_offl_terminal_types");
        writeSupportEventLogDataToFile (rt_evts_dir_path);
    }

    /**
     * Collects the target Windows Registry data and writes the key-value pair of
     * each key to a file.
     */
    protected void collectWindowsRegistry ()
    {
        String output_dest = Shell.joinPaths (getSystemDataPath (), "registry.txt");
        File win_reg_keys_file = new File (output_dest);
        try (BufferedWriter writer = new BufferedWriter (new FileWriter (win_reg_keys_file)))
        {
            // Add Console key data - include only ConnectionString.* values
            Set<String> console_included_values = new HashSet<> (Arrays.asList (
                    "ConnectionString.SQL Server".toLowerCase (), 
                    "ConnectionString.DB2LUW".toLowerCase ()));
            if (Shell.isWindowsX64 ())
            {
                writeWindowsRegistryKey (2, 
                        "SOFTWARE\\Wow6432Node\\Mosaic Software\\Belvidor", 
                        console_included_values, writer);
            }
            else
            {
                writeWindowsRegistryKey (2, 
                        "SOFTWARE\\Mosaic Software\\Belvidor", 
                        console_included_values, writer);
            }

            // Add Realtime service key data - include only DisplayName, CommandLine,
            // WOW64, and JVMArch values
            List<String> belvidor_services = getBelvidorServiceNames ();
            Set<String> belvidor_service_included_values = new HashSet<> (Arrays.asList (
                    "DisplayName".toLowerCase (), 
                    "CommandLine".toLowerCase (), 
                    "WOW64".toLowerCase (), 
                    "JVMArch".toLowerCase ()));
            for (String belvidor_service : belvidor_services)
            {
                String registry_key = SERVICES_REGISTRY_KEY_PATH + belvidor_service;
                writeWindowsRegistryKey (2,
                        registry_key,
                        belvidor_service_included_values,
                        writer);
            }

            // Add PostRTFWPerf key data - include only ComponentName and 
            // Disable Performance Counters values
            Set<String> post_perf_included_values = new HashSet<> (Arrays.asList (
                    "ComponentName".toLowerCase(), 
                    "Disable Performance Counters".toLowerCase()));
            writeWindowsRegistryKey (2,
                    "SYSTEM\\CurrentControlSet\\Services\\PostRTFWPerf", 
                    post_perf_included_values, 
                    writer);
        }
        catch (Exception e)
        {
            EventRecorder.recordEvent (new InfoCollectionFailed (
                    new AContext[] {new ExceptionContext (e)},
                    new String[] {"Could not output the Belvidor Windows Registry " +
                    "key values to the file '" + output_dest + "'."}));
        }
    }
    
    /**
     * Collects important java system properties and writes them to a file.
     * Currently collected properties are:
     * <ul>
     * <li>java.specification.version</li>
     * <li>java.version</li>
     * <li>java.vm.version</li>
     * <li>java.runtime.version</li>
     * <li>java.home</li>
     * <li>java_home environment variable</li>
     * </ul>
     */
    protected void collectJavaVersion ()
    {
        String output_dest = Shell.joinPaths (getSystemDataPath (), "java_version.txt");
        String[] java_specs = new String[] {
                "java.specification.version=" + System.getProperty ("java.specification.version"),
                "java.version=" + System.getProperty ("java.version"),
                "java.vm.version=" + System.getProperty ("java.vm.version"),
                "java.runtime.version=" + System.getProperty ("java.runtime.version"),
                "java.home=" + System.getProperty ("java.home"),
                "java_home=" + System.getenv ("JAVA_HOME")
        };

        File java_version_file = new File (output_dest);
        try (BufferedWriter writer = new BufferedWriter (new FileWriter (java_version_file)))
        {
            for (String java_spec : java_specs)
            {
                writer.write (java_spec + LS);
            }
        }
        catch (IOException e)
        {
            EventRecorder.recordEvent (new InfoCollectionFailed (
                    new AContext[] {new ExceptionContext (e)}, 
                    new String[] {"Could not output the Java version information to the file '" + 
                    output_dest + "'."}));
        }
    }
    
    /**
     * Collects the target files fingerprint checksum and metadata which
     * includes the relative path, size, checksum and the file last modified
     * time (Java Timestamp) and write the data to a file.
     */
    protected void collectFileChecksums ()
    {
        List<String> failed_checksum_files = new ArrayList<> ();
        String checksum_dest = Shell.joinPaths (getSystemDataPath (), "filechecksums.csv");
        File checksum_file = new File (checksum_dest);
        try (BufferedWriter writer = new BufferedWriter (new FileWriter (checksum_file)))
        {
            FileChecksumFilter file_filter = new FileChecksumFilter();
            File belvidor_dir = new File (Shell.getBelvidorDirectory());
            writeFileChecksums (belvidor_dir, file_filter, failed_checksum_files, writer);
            
            // Failed files are reported together in one warning, joined with ", ".
            if (failed_checksum_files.size () > 0)
            {
                //Get a list of file names that were not able to collect checksum
                //metadata.
                String failed_files_str = failed_checksum_files.get (0);
                for (int k = 1; k < failed_checksum_files.size (); k++)
                {
                    failed_files_str += ", " + failed_checksum_files.get (k);
                }
                
                EventRecorder.recordEvent (new InfoCollectionWarning (
                                    new String[]{"Unable to collect checksum " + 
                                                 "information about files " + 
                                                 "under the Belvidor directory. " + 
                                                 "Ensure you have read access " + 
                                                 "to these files. Files: " + 
                                                 failed_files_str}));
            }
        }
        catch (Exception e)
        {
            EventRecorder.recordEvent (new InfoCollectionFailed (
                    new AContext[] {new ExceptionContext (e)},
                    new String[] {"Could not output the Belvidor file checksum " +
                    "report to the file '" + checksum_dest + "'."}));
        }
    }

    /**
     * Executes the given stored procedure, then writes the result 
     * returned by that stored procedure, to the given output file,
     * using the Realtime events column and row separators.
     * 
     * @param file_path The output path to write to.
     * @param stored_proc The name of the stored procedure to executed.
     * @param stored_proc_params Zero or more parameters that must be passed 
     * to the given stored procedure.
     * @throws XInfoCollection If any error occurs while executing the stored 
     * procedure or while writing the results to the given file.
     */
    protected void writeStoredProcResultToFile (String file_path, String stored_proc, StoredProcParam...stored_proc_params) 
                                                                throws XInfoCollection
    {
        PrintStream file_stream = getPrintStream (file_path);
            
        StringBuilder query_buf = new StringBuilder ();
        query_buf.append ("{call ").append (stored_proc).append ("(");
        
        // Builds "{call name(?,?,...)}" with one placeholder per parameter, for example "{call
        // p(?,?)}" for two parameters and "{call p()}" for none.
        if (stored_proc_params.length > 0)
        {
            query_buf.append ("?");
        }
        // Add a placeholder for each further param.
        for (int i = 1; i < stored_proc_params.length; i++)
        {
            query_buf.append (",?");
        }
        query_buf.append (")}");
        
        String query = query_buf.toString ();

        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        try
        {
            cn = JdbcManager.getRealtimeConnection ();
            stmt = cn.prepareCall (query);
            for (int i = 0; i < stored_proc_params.length; i++)
            {
                Object param_value = stored_proc_params[i].param_value;
                if (param_value == null)
                {
                    // Count must start at 1, hence the +1
                    stmt.setNull (i + 1, stored_proc_params[i].param_sql_type);
                }
                else
                {
                    // Count must start at 1, hence the +1
                    stmt.setObject (i + 1, stored_proc_params[i].param_value, 
                                           stored_proc_params[i].param_sql_type);
                }
            }
            
            rs = stmt.executeQuery ();
            ResultSetMetaData rsmd = rs.getMetaData ();
            int column_count = rsmd.getColumnCount ();
            while (rs.next ())
            {
                StringBuilder row_buf = new StringBuilder();

                for (int i = 1;i <= column_count; i++)
                {
                    Object column = rs.getObject (i);
                    row_buf.append (columnObjectToString (column, i, rsmd));
                    // Add the column separator
                    if (i < column_count)
                    {
                        row_buf.append (RT_EVTS_COL_SEPARATOR);
                    }
                    else
                    {
                        // The last column ends with the row separator instead of a column
                        // separator, so every row, including the last, ends with it.
                        row_buf.append (RT_EVTS_ROW_SEPARATOR);
                    }
                }
                
                // Each row is flushed and checked at once, since PrintStream hides I/O errors
                // until checkError is called.
                file_stream.print (row_buf);
                file_stream.flush ();
                if (file_stream.checkError ())
                {
                    throw new XInfoCollection ("An IO error occurred "      + 
                                               "while writing to the following " +
                                               "file while saving the "     + 
                                               "Realtime events: '"         + 
                                               file_path                    +
                                               "'.");
                }
            }
            // Commit runs only after all rows are written; a write error throws before this and
            // leaves cleanup to the finally block.
            JdbcManager.commit (cn, stmt, rs);
        }
        catch (SQLException e)
        {
            throw new XInfoCollection ("A SQL error occurred while executing " + 
                    "the following query in order to save the "               +
                    "Realtime events: ["+ stored_proc                         +
                    "].", e);
        }
        finally
        {
            try 
            {
                JdbcManager.cleanup (cn, stmt, rs);
            }
            catch (SQLException e)
            {
                throw new XInfoCollection ("A SQL error occurred during "   +
                        "cleanup after executing the following query "      +
                        "in order to save the Realtime events: ["           +
                        stored_proc                                         +
                        "].", e);
            }
            
            // The file is closed even when a SQL error was thrown, but a cleanup failure above
            // throws first and skips this close.
            file_stream.close ();

            // A close failure thrown from finally replaces any exception already propagating from
            // the try block.
            if (file_stream.checkError ())
            {
                throw new XInfoCollection ("An I/O error occurred while "   +
                        "flushing and closing the following file while "    + 
                        "saving the Realtime events: '" + file_path         +
                        "'.");
            }
        }
    }

    /**
     * Saves the SF_SUPP_OFFL_EVTS_BY_DATE_RNGE data to the given file and 
     * the corresponding parameters and notes of the event numbers that are
     * saved to the output stream.
     * <p>
     * The stored procedure is called repeatedly, each time with the 
     * p_to_date_tm parameter set to the date and time of the last event 
     * read, until a call returns fewer than 
     * SUPPORT_EVENT_LOG_ROW_BATCH_SIZE rows.
     * 
     * @param output_path The path that will final results will be saved to.
     * @throws XInfoCollection If any error occurs while executing the stored 
     * procedure or while writing the results to the given file.
     */
    protected void writeSupportEventLogDataToFile (String output_path)
            throws XInfoCollection
    {
        String file_path = Shell.joinPaths (output_path, "support_events.txt");

        PrintStream file_stream = getPrintStream (file_path);
        int min_event_nr = -1;
        int max_event_nr = -1;
        int nr_rows_processed = 0;
        boolean processing_complete = false;

        Calendar cal = Calendar.getInstance ();
        // Set calendar to 1 Jan 1994
        cal.set (1994, 0, 1);

        // Lower bound of the date range of events to save.
        Timestamp _1_jan_94 = new Timestamp(cal.getTimeInMillis ());
        Timestamp to_date = new Timestamp (System.currentTimeMillis ());

        String iso_lang_code = getConfig ().getOption(
                        ConfigOptions.REALTIME_EVTS_ISO_LANG);

        String iso_country_code = getConfig ().getOption(
                        ConfigOptions.REALTIME_EVTS_ISO_COUNTRY);

        // Call SF_SUPP_OFFL_EVTS_BY_DATE_RNGE in batches, moving the
        // p_to_date_tm parameter back each time, until all the records are
        // saved.
        while (!processing_complete)
        {
            nr_rows_processed = 0;
            // Parameters are rebuilt on each pass because to_date changes between batches; the
            // remaining values stay the same for every call.
            StoredProcParam[] stored_proc_params = 
            {
                new StoredProcParam (to_date, Types.TIMESTAMP),
                new StoredProcParam (_1_jan_94, Types.TIMESTAMP),
                new StoredProcParam (null, Types.VARCHAR),
                new StoredProcParam (null, Types.VARCHAR),
                new StoredProcParam (new Integer (7), Types.INTEGER),
                new StoredProcParam (null, Types.VARCHAR),
                new StoredProcParam (null, Types.INTEGER),
                new StoredProcParam (new Integer (7), Types.INTEGER),
                new StoredProcParam (iso_lang_code, Types.CHAR),
                new StoredProcParam (iso_country_code, Types.CHAR),
                new StoredProcParam (new Integer (4), Types.INTEGER),
                new StoredProcParam (new Integer (1), Types.INTEGER)
            };

            StringBuilder query_buf = new StringBuilder ();
            query_buf.append ("{call sf_supp_offl_evts_by_date_rnge(");

            if (stored_proc_params.length > 0)
            {
                query_buf.append ("?");
            }
            // Add a placeholder for each further param.
            for (int i = 1; i < stored_proc_params.length; i++)
            {
                query_buf.append (",?");
            }
            query_buf.append (")}");

            String query = query_buf.toString ();

            Connection cn = null;
            CallableStatement stmt = null;
            ResultSet rs = null;
            try
            {
                cn = JdbcManager.getRealtimeConnection ();
                stmt = cn.prepareCall (query);
                for (int i = 0; i < stored_proc_params.length; i++)
                {
                    Object param_value = stored_proc_params[i].param_value;
                    if (param_value == null)
                    {
                        // Count must start at 1, hence the +1
                        stmt.setNull (i + 1, stored_proc_params[i].param_sql_type);
                    }
                    else
                    {
                        // Count must start at 1, hence the +1
                        stmt.setObject (i + 1, stored_proc_params[i].param_value,
                                        stored_proc_params[i].param_sql_type);
                    }
                }

                rs = stmt.executeQuery ();
                ResultSetMetaData rsmd = rs.getMetaData ();
                int column_count = rsmd.getColumnCount ();
                while (rs.next ())
                {
                    nr_rows_processed++;
                    StringBuilder row_buf = new StringBuilder ();

                    for (int i = 1; i <= column_count; i++)
                    {
                        Object column = rs.getObject (i);
                        // The first column on the result set contains the
                        // event number. Track the first and last event nr so
                        // that the parameters and notes of these events can
                        // be saved afterwards.
                        if (i == 1)
                        {
                            // The first column holds the event number and must parse as an int; a
                            // non-numeric value throws NumberFormatException, which is not caught
                            // here.
                            int cur_event_nr = Integer
                                    .parseInt (column.toString ());

                            // -1 marks "no event seen yet", so the first row always sets the
                            // minimum; later rows widen the range in either direction.
                            if (min_event_nr == -1)
                            {
                                min_event_nr = cur_event_nr;
                            }

                            if (cur_event_nr > max_event_nr)
                            {
                                max_event_nr = cur_event_nr;
                            }
                            if (cur_event_nr < min_event_nr)
                            {
                                min_event_nr = cur_event_nr;
                            }

                        }

                        row_buf.append (columnObjectToString (column, i, rsmd));
                        // Add the column separator
                        if (i < column_count)
                        {
                            row_buf.append (RT_EVTS_COL_SEPARATOR);
                        }
                        else
                        {
                            row_buf.append (RT_EVTS_ROW_SEPARATOR);
                        }
                    }

                    file_stream.print (row_buf);
                    file_stream.flush ();
                    if (file_stream.checkError ())
                    {
                        throw new XInfoCollection ("An IO error occurred "
                                + "while writing to the following "
                                + "file while saving the "
                                + "Realtime events: '" + file_path + "'.");
                    }

                    // The second column on the sf_supp_offl_evts_by_date_rnge
                    // stored procedure contains the event date and time.
                    // It is used as the end of the date range of the next batch.
                    to_date = rs.getTimestamp (2);
                }
                JdbcManager.commit (cn, stmt, rs);
            }
            catch (SQLException e)
            {
                throw new XInfoCollection ("A SQL error occurred while executing " 
                        + "the following query in order to save the "             
                        + "Realtime events: ["+ "sf_supp_offl_evts_by_date_rnge"       
                        + "].", e);
            }
            finally
            {
                try
                {
                    JdbcManager.cleanup (cn, stmt, rs);
                }
                catch (SQLException e)
                {
                    throw new XInfoCollection ("A SQL error occurred during "   
                            + "cleanup after executing the following query "      
                            + "in order to save the Realtime events: ["           
                            + "sf_supp_offl_evts_by_date_rnge"                    
                            + "].", e);
                }

                // If we didn't get a full package, we have reached the end of
                // the result set, so close the stream.
                if (nr_rows_processed < SUPPORT_EVENT_LOG_ROW_BATCH_SIZE)
                {
                    processing_complete = true;
                    // The stream is closed only when the last batch ends; an exception in an
                    // earlier batch leaves it open.
                    file_stream.close ();
                    if (file_stream.checkError ())
                    {
                        throw new XInfoCollection ("An IO error occurred "
                                + "while flushing and closing the following "
                                + "file while saving the "
                                + "Realtime events: '" + file_path + "'.");
                    }
                }
            }
        }

        // When no event rows were returned, both bounds are still -1 and are passed to the
        // procedure as they are.
        writeStoredProcResultToFile(
                Shell.joinPaths(output_path, "support_event_params.txt"),
                "sf_supp_offl_support_evt_parms", 
                    new StoredProcParam (min_event_nr, Types.INTEGER),
                    new StoredProcParam (max_event_nr, Types.INTEGER));

        writeStoredProcResultToFile(
                Shell.joinPaths(output_path, "support_event_notes.txt"),
                "sf_supp_offl_support_evt_notes", 
                    new StoredProcParam (min_event_nr, Types.INTEGER),
                    new StoredProcParam (max_event_nr, Types.INTEGER));
    }

    /**
     * Returns the string form of the given column value. Timestamps are
     * formatted as shown by Belvidor Events.
     * @param column The column object.
     * @param column_index The index of the column on the JDBC result set.
     * @param rsmd - The ResultSet metadata of the given column.
     * @return The column value as a string, or an empty string if it is null.
     * @throws SQLException If any error occurs querying the ResultSet object.
     */
    protected String columnObjectToString (Object column, 
                                           int column_index,
                                           ResultSetMetaData rsmd) throws SQLException
    {
        String timestamp_str = null;
        if (column == null)
        {
            // Null columns become an empty string, so they cannot be told apart from empty text in
            // the output.
            return EMPTY_STR;
        }
        else if (rsmd.getColumnType (column_index) == Types.TIMESTAMP)
        {
            // Timestamp columns are formatted with the shared SimpleDateFormat, which is not
            // thread-safe, so concurrent callers must not share it.
            Timestamp timestamp = (Timestamp)column;
            timestamp_str = RT_EVTS_VIEWR_DATE_FORMAT.format (
                                    new Date (timestamp.getTime ()));
            return timestamp_str;
        }
        else
        {
            return column.toString ();
        }
    }

    /**
     * Returns an output stream for the file.
     * @param file_path path to the file.
     * @return A PrintStream.
     * @throws XInfoCollection If the file cannot be created.
     */
    protected PrintStream getPrintStream (String file_path) 
                                            throws XInfoCollection
    {
        try
        {
            // Creates or truncates the file; an existing file is overwritten.
            return new PrintStream (file_path);
        }
        catch (FileNotFoundException e)
        {
            throw new XInfoCollection ("An I/O error occurred while "    +
                    "creating the following file in order to save "      +
                    "the Realtime events: '" + file_path + "'.", e);
        }
    }
    
    /**
     * Copies the 610 event database lock files.
     * @throws XInfoCollection If the lock files cannot be listed or copied.
     */
    protected void copyDbLockFiles () throws XInfoCollection
    {
    	List<File> lock_files;
        try
        {
            File bin_dir = new File (Shell.joinPaths (Shell.getBelvidorDirectory (), "realtime", "bin"));
            File[] lock_files_arr = bin_dir.listFiles (new FilenameFilter ()
                                    {
                                        // Only look for database locking files with '_610_database_locking.txt' as a postfix.
                                        @Override
                                        public boolean accept (File dir, String name)
                                        {
                                            return name.endsWith ("_610_database_locking.txt");
                                        }
                                    });
            // Arrays.asList throws on a null array, so an unreadable or missing bin directory is
            // reported through the catch below.
            lock_files = Arrays.asList (lock_files_arr);
        }
        catch (Exception e)
        {
            throw new XInfoCollection ("Could not check for database lock files in the bin directory.", e);
        }

        // Copy each lock file to the SystemInfo directory.
        for (File lock_file : lock_files)
        {
            try
            {
                // Lock files are copied into the report root, not into system_data; the first
                // failed copy stops the rest.
                Shell.copyFile (lock_file, new File (Shell.joinPaths (
                        ReportGenerator.getReportDirectoryPath(), lock_file.getName())), null);
            }
            catch (IOException e)
            {
                throw new  XInfoCollection ("Failed to copy 610 event database locking " +
                    "file '" + lock_file.toString () + "' to the SystemInfo report " +
                            "directory.", e);
            }
        }
    }

    /**
     * Returns a full path to the system_data folder.
     * @return The path of the system_data folder in the report directory.
     */
    protected String getSystemDataPath ()
    {
        return Shell.joinPaths (ReportGenerator.getReportDirectoryPath (),
                                "system_data");
    }

    /**
     * This method copies files that end with the given extension from the 
     * given source directory to the given destination directory.
     * 
     * @param source_dir_path The directory to copy files from. Extension
     * type filter will be applied.
     * @param dest_dir_path The directory to copy files to.
     * @param extension The file extension that will be used to filter
     * out files. If this parameter is set to <code>null</code> all files    
     * found in the source directory will be copied.
     * @param recurse <code>true</code> to copy recursively from the given 
     * source directory.
     */
    private void copyFileType (String source_dir_path,
                              String dest_dir_path,
                              String extension,
                              boolean recurse)
           throws IOException
    {
        File source_dir = new File (source_dir_path);
        File dest_dir   = new File (dest_dir_path);

        if (!source_dir.isDirectory ())
        {
            return;
        }

        // listFiles can return null if the directory is unreadable; isDirectory above only ensures
        // the path is a directory.
        for (File file : source_dir.listFiles ())
        {
            if (file.isDirectory ())
            {
                if (recurse)
                {
                    String sub_dir_source_path =
                            Shell.joinPaths (source_dir_path, file.getName ());
                    String sub_dir_dest_path   =
                            Shell.joinPaths (dest_dir_path  , file.getName ());

                    copyFileType (sub_dir_source_path,
                                  sub_dir_dest_path,
                                  extension,
                                  recurse);
                }
            }
            else
            {
                // Extension matching ignores case, so ".STDOUT" files also match ".stdout".
                if (extension == null ||
                        file.getName ().toLowerCase ().endsWith (extension.toLowerCase ()))
                {
                    // Destination subdirectories are not created here; the copy relies on
                    // Shell.copyFile handling a missing parent.
                    Shell.copyFile (file, new File (dest_dir, file.getName ()), null);
                }
            }
        }
    }
    
    /**
     * Get the applicable Belvidor Service names.
     * @return A List of the Belvidor Service names.
     * @throws RegistryException If the services key cannot be read.
     */
    private List<String> getBelvidorServiceNames () throws RegistryException
    {
        RegistryKey service_root_key = null;
        RegistryKey service_key = null;
        List<String> belvidor_service_names = new ArrayList<> ();
        try
        {
            service_root_key = new RegistryKey (2, 
                                                SERVICES_REGISTRY_KEY_PATH, 
                                                1);
            String[] sub_keys = service_root_key.subKeys ();
            for (String service_name : sub_keys)
            {
                try
                {
                    // service_key is reassigned on every loop pass, so only the last opened key is
                    // closed in the finally block.
                    service_key = new RegistryKey (2, 
                                                   SERVICES_REGISTRY_KEY_PATH + service_name, 
                                                   1);
                    String display_name = service_key.getStringValue ("DisplayName");
                    // getStringValue may fail for services with no DisplayName; such keys are
                    // skipped by the catch below.
                    if (display_name.startsWith ("Belvidor"))
                    {
                        belvidor_service_names.add (service_name);
                    }
                }
                catch (RegistryException e)
                {
                    // Service keys that cannot be read are skipped.
                }
            }
        }
        finally
        {
            if (service_root_key != null)
            {
                service_root_key.close ();
            }
            if (service_key != null)
            {
                service_key.close ();
            }
        }
        
        return belvidor_service_names;
    }
    
    /**
     * Based on the {@link RegistryKey.Value} type, this method obtains and returns the value of the given registry key.
     * @param key The parent {@link RegistryKey}.
     * @param value The child {@link RegistryKey.Value}.
     * @return The value for the given key's registry value as a {@code String}.
     * @throws RegistryException If the value cannot be read.
     */
    private String getWindowsRegistryKeyValue (RegistryKey key, RegistryKey.Value value)
            throws RegistryException
    {
        // Binary values are written as hex
        if (value.getType () == 3)
        {
            // Type 3 values are converted to hex text before being written; type 4 values are
            // written as decimal.
            byte[] binary_value = key.getBinaryValue (value.getName ());
            byte[] hex_value = Transform.fromBinDataToHexData (binary_value);
            
            return Transform.getString (hex_value);
        }
        // DWORD values
        else if (value.getType () == 4)
        {
            int dword_value = key.getIntValue (value.getName ());
            return String.valueOf (dword_value);
        }
        else
        {
            return key.getStringValue (value.getName ());
        }
    }
    
    private void writeWindowsRegistryKey (int root, String key_path, Set<String> included_values, Writer writer) 
            throws IOException
    {
        RegistryKey key = null;
        try
        {
            // Open a handle to the Registry key
            try
            {
                key = new RegistryKey (root, key_path, 1);
            }
            // Keys that do not exist are skipped
            catch (RegistryException e)
            {
                // A missing key is recognised only by the text of the exception message; any other
                // registry error is rethrown and fails the whole registry file.
                if (e.getMessage ().contains ("The system cannot find the file specified"))
                {
                    return;
                }
                throw e;
            }
    
            // Write out the registry path
            writer.write ("[" + key_path + "]" + LS);
            
            // Write out the key parent value pairs
            RegistryKey.Value[] parent_values = key.values ();
            for (RegistryKey.Value value : parent_values)
            {
                // Value names are compared in lower case, so the included_values sets must hold
                // lower-case names.
                if (included_values.contains (value.getName ().toLowerCase ()))
                {
                    writer.write (String.format ("%s,%s,%s%n",
                                                 value.getName (),
                                                 value.getTypeString (),
                                                 getWindowsRegistryKeyValue (key, value)));
                }
            }
            
            // Add an empty line between the parent and sub key values
            writer.write (LS);
            
            // Write out the subkeys recursively
            String[] sub_keys = key.subKeys ();
            for (String sub_key : sub_keys)
            {
                // Sub keys are written recursively with the same filter, so every nested key gets
                // its own header even when none of its values match.
                writeWindowsRegistryKey (root, key_path + "\\" + sub_key, included_values, writer);
            }
        }
        finally
        {
            if (key != null)
            {
                key.close ();
            }
        }
    }
    
    /**
     * A recursive method that collects the checksum metadata (path, size,
     * checksum value and the last modified time) of each file in the given
     * directory. Stores the details of files whose metadata cannot be read
     * to a List.
     * 
     * @param dir The parent directory that we want to start processing the
     * file checksum in.
     * @param filter The {@link FileFilter} filter that will be accepted or rejected 
     * by files.
     * @param failed_file_details An empty list that is used to hold details of 
     * files that could not generate a checksum based on type and/or permission.
     * @param writer The {@link Writer} to write to
     */
    private void writeFileChecksums (File dir, 
                                     FileFilter filter, 
                                     List<String> failed_file_details,
                                     Writer writer)
    {
        // listFiles returns null if dir cannot be listed, which throws here and ends the whole
        // checksum pass rather than recording one failed file.
        File[] files = dir.listFiles (filter);
        for (File file : files)
        {
            if (file.isDirectory ())
            {
                writeFileChecksums (file, filter, failed_file_details, writer);
            }
            else
            {
                try
                {
                    String checksum = null;
                    // If we try and read a big file we will run out of memory.
                    if (file.length () > _100_MEGABYTES)
                    {
                        checksum = "<FILE TOO LARGE>";
                    }
                    else
                    {
                        checksum = calculateChecksum (file);
                    }
                    writer.write (String.format ("\"%s\",\"%s\",\"%s\",\"%d\"%n", 
                                  pathRelativeToPosilionDir (file),
                                  file.length () + "",
                                  checksum,
                                  file.lastModified ()));
                }
                catch (Exception e)
                {
                    // Files that fail are collected rather than aborting, so one unreadable file
                    // does not stop the rest of the walk.
                    failed_file_details.add (String.format (file.getAbsolutePath () + 
                                                            " (Reason: %s)", e.getMessage ()));
                }
            }
        }
    }
    
    /**
     * Returns the path of the given Belvidor file relative to the 
     * Belvidor installation directory.
     * 
     * @param belvidor_file The file which is a child of the Belvidor
     * directory.  
     * @return The path of the given Belvidor file relative to the 
     * Belvidor installation directory.
     */
    private String pathRelativeToPosilionDir (File belvidor_file)
    {
        String belvidor_dir_path = new File (Shell.getBelvidorDirectory()).getAbsolutePath (); 
        String file_path = belvidor_file.getAbsolutePath();
        // Assumes the file lies under the Belvidor directory; the result keeps the leading
        // separator, for example "\\realtime\\bin\\x.jar".
        return file_path.substring (belvidor_dir_path.length(), file_path.length());
    }
    
    /**
     * Calculate the hash value of the file based on a SHA-256 algorithm. 
     * The SHA-256 digest is returned as a hexadecimal number
     * @param file The file to hash.
     * @return  The SHA-256 digest in hexadecimal format
     * 
     * @throws IOException If the file cannot be read.
     * @throws NoSuchAlgorithmException If SHA-256 is not available.
     */
    private String calculateChecksum (File file) 
                      throws IOException, NoSuchAlgorithmException
    {
        try (FileInputStream file_input_stream = new FileInputStream (file))
        {
            MessageDigest message_digest = MessageDigest.getInstance ("SHA-256");
            // The buffer is sized from file.length() and filled by a single read call; files over
            // 100 MB never reach here, so the int cast cannot overflow for files that are hashed.
            byte[] data_bytes = new byte[ (int) file.length ()];
            file_input_stream.read (data_bytes);
            byte[] hash = message_digest.digest (data_bytes);
            return Transform.represent (Transform.getString (hash, Transform.Encoding.ASCII_8_BIT),
                                        Transform.Representation.BINARY, 
                                        Transform.Representation.HEX);
        }
    }

    
    /**
     * FileFilter implementation used to accept or reject paths.
     */
    private static class FileChecksumFilter implements FileFilter
    {
        private final String COMMENT_TOKEN = "#";
        private static final Pattern BACKUP_DIR_PATTERN = Pattern.compile ("\\$.*_Uninstall\\$", Pattern.CASE_INSENSITIVE);
        private Set<String> excluded_paths = null;
        
        /**
         * Constructs a {@link FileChecksumFilter}.
         * 
         * @throws XInfoCollection If loading the list of excluded paths to exclude 
         * from the collection fails.
         */
        public FileChecksumFilter() throws XInfoCollection
        {
            this.excluded_paths = loadExcludedPathsFromPropertiesFile ();
        }
        
        /**
         * {@inheritDoc}
         * <p>
         * This method checks:
         * <ul>
         * <li>The existence on the list of excluded files to exclude
         * from the checksum result.</li>
         * <li>Exclude belvidor .log files</li>
         * <li>Exclude belvidor .stdout files</li>
         * <li>Exclude directories with the following format "\$*_Uninstall\$"</li>
         * </ul>
         * 
         * @param file The file or directory whose path to check.
         */
        @Override
        public boolean accept (File file)
        {
            String target_path = file.getAbsolutePath();
            
            // Paths are compared in lower case, matching the lower-cased excluded set.
            if (excluded_paths.contains (target_path.toLowerCase()))
            {
                return false;
            }
            else if (target_path.toLowerCase().endsWith (".log"))
            {
                return false;
            }
            else if (target_path.toLowerCase ().endsWith (".stdout") || 
                     target_path.toLowerCase ().endsWith (".stdout.bak"))
            {
                return false;
            }
            else if (file.isDirectory() && 
                     BACKUP_DIR_PATTERN.matcher (file.getName()).matches())
            {
                return false;
            }
            
            return true;
        }
        
        /**
         * Returns the paths read from the property file {@code FileChecksumExclusions.properties}
         * under the config directory.
         * 
         * @return The paths read from the property file {@code FileChecksumExclusions.properties}
         * under the config directory. The returned paths are in lower-case.
         * @throws XInfoCollection If an exception occurs while reading or
         * closing the property file.
         */
        private Set<String> loadExcludedPathsFromPropertiesFile () throws XInfoCollection
        {
            File properties_file = new File (Shell.joinPaths (SystemInfo.getSystemInfoDirectoryPath (),
                                                              "config",
                                                              "FileChecksumExclusions.properties"));
            Set<String> excluded_paths = new HashSet<> ();
            
            try (BufferedReader reader = new BufferedReader (new FileReader (properties_file)))
            {
                // The existence check runs after FileReader opened the file, so a missing file
                // already raised FileNotFoundException and is reported through the IOException
                // catch.
                if (properties_file.exists ())
                {
                    String line = reader.readLine ();
                    while (line != null)
                    {
                        //Note that the line cannot have a trailing "\" as it will
                        //signify a multi-line property value not supported by this 
                        //class when reading the property file.
                        line = line.trim ();
                        // Lines are trimmed before the comment check, so indented comments are
                        // also skipped; blank lines fall through and resolve to an empty path.
                        if (!line.startsWith (COMMENT_TOKEN))
                        {
                            if (line.toLowerCase ().contains ("%postiliondir%"))
                            {
                                // quoteReplacement keeps backslashes and dollar signs in the
                                // directory path from being read as regex group references.
                                line = line.replaceAll ("(?i)%POSTILIONDIR%", 
                                        Matcher.quoteReplacement (Shell.getBelvidorDirectory ()));
                                line = Shell.normalizePath (line);
                            }
                            
                            File excluded_file = new File (line);
                            // Only paths that exist when the filter is built are excluded; they
                            // are stored lower-cased and absolute to match accept().
                            if (excluded_file.exists ())
                            {
                                excluded_paths.add (excluded_file.getAbsolutePath ().toLowerCase ());
                            }
                        }
                        line = reader.readLine ();
                    }
                }
            }
            catch (IOException e)
            {
                throw new XInfoCollection ("Error in reading files and files " + 
                                           "types to exclude from '" + 
                                           properties_file.getAbsolutePath () + 
                                           "'.", e);
            }
            return excluded_paths;
        }
    }
    
    /**
     * Contains the configuration options of the RealtimeSection collector.
     */
    public static class ConfigOptions
    {
        public static final String SAVE_SUPPORT_EVENTS = "SaveSupportEvents";
        public static final String SAVE_INTERFACE_PARAMETERS = "SaveBelvidorInterfaceParameters";
        public static final String REALTIME_EVTS_ISO_LANG    = "RealtimeEventsIsoLangCode";
        public static final String REALTIME_EVTS_ISO_COUNTRY = "RealtimeEventsIsoCountryCode";
        public static final String COPY_610_LOCK_FILES       = "Copy610EventDatabaseLockFiles";
        public static final String SAVE_FILE_CHECKSUMS       = "SaveFileChecksums";
    }

    /**
     * The type of objects that are used to hold parameters that are used by
     * the writeStoredProcResultToFile method.
     */
    protected static class StoredProcParam
    {
        public Object param_value;
        public int param_sql_type;
        public StoredProcParam (Object param_value, int param_sql_type)
        {
            this.param_value = param_value;
            this.param_sql_type = param_sql_type;
        }
    }
    
    /** 
     * Indicates the high level type of task.
     */
    public enum ETaskType
    {
        /** A Transaction manager process. */
        TRANSACTION_MANAGER (0, "Transaction Manager"),
        
        /** An Old Node (virtual machine). */
        OLD_NODE (1, "Old Node"),
        
        /** An Interchange. */
        INTERCHANGE (2, "Interchange"),
        
        /** A Terminal or Clerk Application. */
        TERMINAL_APPLICATION (3, "Terminal Application"),
        
        /** Any other task. */
        OTHER (4, "Other"),
        
        /** Unknown. */
        UNKNOWN (-1, "Unknown");
        
        private int num_state;
        private String string_state;
        
        private ETaskType (int num_state, String string_state)
        {
            this.num_state = num_state;
            this.string_state = string_state;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public String toString ()
        {
            return string_state;
        }
        
        /**
         * Returns int-value associated with this state.
         * 
         */
        public int intValue ()
        {
            return num_state;
        }
        
        /**
         * Unknown numbers map to UNKNOWN rather than throwing.
         */
        public static ETaskType valueOf (int num_value)
        {
            for (ETaskType task_type: values ())
            {
                if (task_type.num_state == num_value)
                {
                    return task_type;
                }
            }
            
            return UNKNOWN;
        }
    }
}
