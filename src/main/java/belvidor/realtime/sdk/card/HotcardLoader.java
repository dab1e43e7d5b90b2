/*
 * Runs as a command-line job that loads hotcards into tm_hotcards, with the job name given as the
 * only argument. main builds the loader, then calls init to read the job's working and native
 * directories from tm_loaders_loads. It first tries an incremental load for every institution
 * whose tm_loaders_downloads row carries the partial tag. Only when that finds nothing, or its
 * lookup query fails, does it fall back to a full load from the rows with the complete tag. That
 * full load bulk-loads through FullHotcardLoader, then calls stored procedures to switch and clean
 * the shadow table. Per-institution statistics are buffered in stats and recorded as events before
 * the final success or failure event, and most fatal errors end the process through
 * System.exit(1).
 */
package belvidor.realtime.sdk.card;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.Version;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.ApplicationSupportStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.LoaderFailed;
import belvidor.realtime.sdk.eventrecorder.events.LoaderStatisticsIncrementalFiles;
import belvidor.realtime.sdk.eventrecorder.events.LoaderSucceeded;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.SupportFrameworkScribe;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.PropertyExpander;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class HotcardLoader
{
    /*---------------------------------------------------------------------------------
     *  instance declarations
     *---------------------------------------------------------------------------------*/
    private String job_name;                                           // download name from the von
    /**
     * Holds LoaderStatisticsIncrementalFiles events added by retrieveStatistics after each
     * institution succeeds; logStatistics drains it in the order the events were added.
     */
    private Vector stats = new Vector();
    /**
     * Left null when no tm_loaders_loads row matches the job; loadCompleteFiles then falls back to
     * the canonical download directory.
     */
    private String working_dir;                                        // dir for unzipping of files
    private String native_dir;                                         // bcp dir
    /**
     * Attached by recordEvent to every event this class records, so each one carries the loader's
     * context.
     */
    private static final AContext app_context = new ApplicationContext("Hotcard Loader");
    /**
     * Used as the job_type value when querying tm_loaders_downloads, so the rows for full and
     * incremental downloads are picked out separately.
     */
    public static final String COMPLETE_FILE_TAG = "HOTCARDS_FULL";
    public static final String PARTIAL_FILE_TAG = "HOTCARDS_PARTIAL";

    /*---------------------------------------------------------------------------------
     *  constructors & finalizers
     *---------------------------------------------------------------------------------*/

    HotcardLoader(String job_name) throws SQLException
    {
        // Throws SQLException if the database name or server lookup fails, which main treats as
        // fatal before any load is tried.
        this.job_name = job_name;

        System.out.println("");
        System.out.println("Hotcard Loader " + Version.version);
        System.out.println("");

        System.out.println("   Database : " + getDatabaseName());
        System.out.println("   Server   : " + getDatabaseServer());
    }

    /*---------------------------------------------------------------------------------
     *  methods
     *---------------------------------------------------------------------------------*/

    /**
      * Reads the working and native directories for this job.
      */
    private void init() throws SQLException
    {
        //------------------------------------------------------
        // retrieve additional fields from tm_loaders_loads
        //------------------------------------------------------
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // get opened connection
            cn = JdbcManager.getDefaultConnection();

            // The job_name from the command line selects which tm_loaders_loads row supplies the
            // directories.
            stmt = cn.prepareStatement("SELECT working_dir, native_dir FROM tm_loaders_loads WHERE job_name = ?");
            stmt.setString(1, job_name);

            rs = stmt.executeQuery();
            // Only the first matching row is read; any further rows for the same job are ignored.
            if (rs.next())
            {
                working_dir = rs.getString(1);
                native_dir  = rs.getString(2);
            }
            else
            {
                // No configuration row: a null working_dir makes the full load use its destination
                // directory instead, and native_dir becomes an empty string.
                working_dir = null;
                native_dir  = "";
            }

            // The commit happens before cleanup; cleanup runs in the finally block even when the
            // query throws, and its own failure is only recorded, so it cannot replace the
            // original exception.
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt, rs);
            }
            catch (SQLException e)
            {
                recordEvent(EventRecorder.constructEventRecord(e));
            }
        }
    }

    private void logStatistics()
    {
        // Removes from the front on each pass, so events are recorded oldest first and stats ends
        // up empty.
        while (stats.size() != 0)
        {
            recordEvent((AEventRecord)stats.elementAt(0));
            stats.removeElementAt(0);
        }
    }

    private void retrieveStatistics(IncrementalLoader ldr)
    {
        // Each entry of the loader's statistics is a String[] that becomes one event, and it is
        // removed from the returned vector as it is moved.
        Vector tmp = ldr.getStats();

        while (tmp.size() != 0)
        {
            stats.addElement(
                    new LoaderStatisticsIncrementalFiles((String[])tmp.elementAt(0)));
            tmp.removeElementAt(0);
        }
    }

    /** Attempts to load incremental files for ALL institutions specified in the table.
     * @return false if no institutions were specified (therefore no hotcards were loaded).
     */
    private boolean loadIncrementalFiles() throws Exception
    {
        //------------------------------------------------------
        // get relevant data from tm_loaders_downloads
        //------------------------------------------------------
        Vector vector = new Vector();
        // Set from the first row; every later row must resolve to the same path, because all
        // institutions are read from subdirectories of one shared directory.
        File destination = null;

        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String institution = null;

        try
        {
            // get opened connection
            cn = JdbcManager.getDefaultConnection();

            stmt = cn.prepareStatement("SELECT institution, local_dir FROM tm_loaders_downloads WHERE job_type='"+ PARTIAL_FILE_TAG +"'");

            rs = stmt.executeQuery();
            while (rs.next())
            {
                String inst = rs.getString(1);
                String local_dir = rs.getString(2);
                // Property references in local_dir are expanded before the paths are compared, so
                // two rows written differently but expanding to the same path are accepted.
                local_dir = expandString(local_dir);

                vector.addElement(inst);
                if (destination == null)
                {
                    destination = new File(local_dir);
                }
                else
                {
                    // The comparison ignores case, so C:\dl and c:\DL count as the same directory,
                    // while C:\dl and C:\dl2 cause the exception below.
                    if (!destination.getPath().equalsIgnoreCase(new File(local_dir).getPath()))
                    {
                        throw new RuntimeException("Found a different local_dir ["+ local_dir +"] for download job from institution ["+ inst +"].  All download jobs of type ["+ PARTIAL_FILE_TAG +"] must have the same local_dir");
                    }
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        catch (Throwable e)
        {
            recordEvent(EventRecorder.constructEventRecord(e));
            // Any failure in reading the rows, including the mismatch exception, is recorded and
            // turns into a false return, which sends main on to the full load.
            vector = null;
        }
        finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt, rs);
            }
            catch (SQLException e)
            {
                recordEvent(EventRecorder.constructEventRecord(e));
            }
        }

        if ((vector != null) && (vector.size() > 0))
        {
            HotcardLoaderIncremental update = null;

            try
            {
                update = new HotcardLoaderIncremental(SystemProperties.shouldProtectHotcardPans());

                Enumeration e = vector.elements();
                if (!e.hasMoreElements())
                {
                    System.out.println("Nothing done ... ");
                }

                while (e.hasMoreElements())
                {
                    institution = (String) e.nextElement();
                    System.out.println("\nProcessing incremental data for institution --> " + institution + "\n");

                    // Each institution's files are read from a subdirectory named after the
                    // institution under the shared destination.
                    String dir = Shell.joinPaths(destination.getCanonicalPath(), institution, "");
                    // One HotcardLoaderIncremental instance is reused for every institution; its
                    // location and institution must be reset before each handleHotcards call.
                    update.setLocation(dir);
                    update.setInstitution(institution);

                    System.out.println(institution);
                    // A failure for any institution exits with status 1 at once, so later
                    // institutions are skipped and no statistics are logged.
                    if (!update.handleHotcards())
                    {
                        System.out.println("\nFailed!!\n");
                        System.exit(1);
                    }

                    // Statistics are collected after each institution, so stats grows in the order
                    // the institutions were processed.
                    retrieveStatistics(update);
                }
            }
            catch (Throwable e)
            {
                // Any error while processing institutions is fatal: it is printed and the process
                // exits, rather than falling back to a full load.
                System.out.println("Error occurred, unable to continue!");
                e.printStackTrace();
                System.exit(1);
            }
            finally
            {
                update.close();
            }
        }
        else
        {
            System.out.println("Nothing done ... ");
            return false;
        }
        return true;    // Incremental files successfully loaded.
    }

    /** Loads full hotcard files from the directories defined in the table.
     * @return false if no directories were specified (therefore no hotcards were loaded).
     */
    private boolean loadCompleteFiles()
    {
        // Only reached when the incremental load returned false.
        System.out.println("\nProcessing full data.");
        System.out.println("");

        //------------------------------------------------------
        // get relevant data from tm_loaders_downloads
        //------------------------------------------------------
        Vector vector = new Vector();
        File destination = null;

        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // get opened connection
            cn = JdbcManager.getDefaultConnection();

            stmt = cn.prepareStatement("SELECT institution, local_dir FROM tm_loaders_downloads WHERE job_type='"+ COMPLETE_FILE_TAG +"'");

            rs = stmt.executeQuery();
            while (rs.next())
            {
                String institution = rs.getString(1);
                String local_dir  = rs.getString(2);
                local_dir = expandString(local_dir);

                vector.addElement(institution);
                if (destination == null)
                {
                    destination = new File(local_dir);
                }
                else
                {
                    if (!destination.getPath().equalsIgnoreCase(new File(local_dir).getPath()))
                    {
                        throw new RuntimeException("Found a different local_dir ["+ local_dir +"] for download job from institution ["+ institution +"].  All download jobs of type ["+ COMPLETE_FILE_TAG +"] must have the same local_dir");
                    }
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        catch (Throwable e)
        {
            recordEvent(EventRecorder.constructEventRecord(e));
            // On a query failure the vector is set to null, so the method returns false and main
            // reports failure.
            vector = null;
        }
        finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt, rs);
            }
            catch (SQLException e)
            {
                recordEvent(EventRecorder.constructEventRecord(e));
            }
        }

        if ((vector != null) && (vector.size() > 0))
        {
            FileLoader loader = null;
            Vector new_vector = new Vector();
            try
            {
                // A working directory configured in tm_loaders_loads takes precedence; otherwise
                // the canonical download directory is used.
                if (working_dir == null)
                {
                    working_dir = destination.getCanonicalPath();
                }

                loader = new FullHotcardLoader(destination.getCanonicalPath(),
                        vector,
                        "Hotcards",
                        "Hotcards",
                        "tm_hotcards",
                        true,
                        working_dir,
                        native_dir);
                // An empty result from loadData is treated as a failed load, and the process exits
                // before the tables are switched.
                new_vector = loader.loadData(false);
                if (new_vector.size() == 0)
                {
                    System.out.println("Unable to continue ... aborting execution!!");
                    System.exit(1);
                }

                System.out.println("\nSwitching tables ...");
                // The switch must succeed, or the process exits with status 1, before the shadow
                // table is cleaned.
                if (!loader.execSql("{call tm_hotcards_switch}", true))
                {
                    System.out.println("Unable to switch tables ... aborting execution!!");
                    System.exit(1);
                }

                System.out.println("\nCleaning shadow table ...");
                // A failure to clean the shadow table is only printed; the load still counts as
                // successful.
                if (!loader.execSql("{call tm_hotcards_clean_shadow_table}", true))
                {
                    System.out.println("Unable to clean shadow table ... this should be resolved during the next full load.");
                }
            }
            catch (Throwable e)
            {
                System.out.println("Error occurred, unable to continue!");
                e.printStackTrace();
                System.exit(1);
            }
            finally
            {
                loader.close();
            }
        }
        else
        {
            System.out.println("Nothing done ... ");
            return false;
        }
        return true;    // Complete files successfully loaded.
    }

    private String expandString(String input)
    {
        // An empty local_dir is returned unchanged without touching the expander; a null value
        // makes equals throw, and the calling Throwable handler then records it.
        if (input.equals(""))
        {
            return input;
        }

        // expand any environment variables
        PropertyExpander expander = PropertyExpander.getInstance();
        // Sets belvidor.dir on the shared expander each time, so that property can be used in
        // local_dir values.
        expander.setProperty("belvidor.dir", Shell.getBelvidorDirectory());
        // For example, a local_dir that references belvidor.dir expands to a path under the
        // directory returned by Shell.getBelvidorDirectory().
        return expander.expandString(input);
    }

    private String getDatabaseName() throws SQLException
    {
        return JdbcManager.getDefaultCurrentCatalog();
    }

    // Gets the server name
    // Returns "N/A" on platforms other than SQL Server
    private String getDatabaseServer() throws SQLException
    {
        // Only SQL Server is queried for its server name; every other platform shows N/A in the
        // banner.
        if (JdbcManager.getDefaultDatabasePlatform() != JdbcManager.DatabasePlatform.SQL_SERVER)
            return "N/A";

        // SQLServer only

        ResultSet rs = null;
        Connection cn = null;
        Statement stmt = null;

        try
        {
            // get opened connection
            cn = JdbcManager.getDefaultConnection();

            stmt = cn.createStatement();

            rs = stmt.executeQuery("SELECT @@SERVERNAME");

            // An empty result set is turned into an XSoftwareFailure instead of returning null.
            if (!rs.next())
            {
                throw new XSoftwareFailure("Failed to determine server name for datasource: " + JdbcManager.getDefaultDataSourceName());
            }

            String server_name = rs.getString(1);

            // The commit happens before the return, and the finally block then cleans up both the
            // statement and the connection.
            JdbcManager.commit(cn, stmt);

            return server_name;
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    //---------------------------------------------------------------------------------
    // static methods
    //---------------------------------------------------------------------------------
    private static void recordEvent(AEventRecord event)
    {
        // The application context is added before the event reaches the registered scribes.
        event.addContext(app_context);
        EventRecorder.recordEvent(event);
    }

    //---------------------------------------------------------------------------------

    public static void main(String[] args)
    {
        //-------------------------------------------------
        // check the number of arguments
        //-------------------------------------------------
        if (args.length != 1)
        {
            // Any argument count other than exactly one prints this usage line and exits with
            // status 1.
            System.out.println("Usage : HotcardLoader <job_name>");
            System.exit(1);
        }

        // The scribes are registered before anything is recorded, so that every later event
        // reaches the event log and the support framework.
        EventRecorder.register(new EventLogScribe("Hotcard Loader"));
        EventRecorder.register(new SupportFrameworkScribe(new ApplicationSupportStrategy()));
        try
        {
            // A failure to load system properties is only printed and recorded; the run continues
            // with whatever values are in effect.
            SystemProperties.loadFromDatabase("Transaction Manager", true);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            EventRecorder.recordEvent(e);
        }

        HotcardLoader tmp = null;

        try
        {
            tmp = new HotcardLoader(args[0]);
            tmp.init();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            // A failure in the constructor or in init ends the run before any load is tried.
            recordEvent(new LoaderFailed());
            System.exit(1);
        }

        boolean success = false;
        try
        {
            // The full load is tried only when the incremental load reports that it did nothing.
            success = tmp.loadIncrementalFiles();
            if (!success)
            {
                success = tmp.loadCompleteFiles();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            recordEvent(new LoaderFailed());
            System.exit(1);
        }

        // Buffered statistics are recorded before the final success or failure event, so they
        // appear ahead of it.
        tmp.logStatistics();

        if (success)
        {
            System.out.println("Success !");
            recordEvent(new LoaderSucceeded());
            System.exit(0);
        }
        else
        {
            System.out.println("Failure !");
            recordEvent(new LoaderFailed());
            System.exit(1);
        }
    }

}
