/*
 * Writes a snapshot of database locking information to a text file. recordLockingInfo first opens
 * the output file through init and stops if that reports an error. recordData then calls
 * util_get_locking_info on the default connection and writes its result sets in order as three
 * comma-separated sections, each with a title, underline and header line. SQLExceptions are
 * written into the same file with message and stack trace and passed to EventRecorder. main runs
 * this with the default file location.
 */
package belvidor.realtime.sdk.database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.DebugOutputFile;

/**
 * This class provides methods for getting locking information from the database.
 * 
 */
public class DatabaseLockingInfo {

    /**
     * Stays null until init runs; writeData silently drops lines while it is null.
     */
    private DebugOutputFile file = null;
    private String directory = null;
    private String filename = null;

    /**
     * Appended only by the no-argument constructor.
     */
    private static String DATABASE_LOCKING_FILENAME_POSTFIX =
            "_610_database_locking.txt";

    /**
     * Constructor
     */
    public DatabaseLockingInfo() {

        // The default output goes to the realtime bin folder under the Belvidor directory, in a
        // file named after the application.
        this.directory =
                Shell.joinPaths(Shell.getBelvidorDirectory(), "realtime",
                                "bin");

        // Fallback base name used when App.getName() returns null; for a real name, spaces become
        // underscores, so "My App" gives "My_App_610_database_locking.txt".
        this.filename = "App";

        if (App.getName() != null) {
            this.filename = App.getName().replace(' ', '_');
        }

        this.filename += DATABASE_LOCKING_FILENAME_POSTFIX;
    }

    /**
     * Constructor
     * 
     * @param directory
     * @param filename
     */
    public DatabaseLockingInfo(String directory, String filename) {
        // Both values are used as given; no postfix is appended here, so filename must already be
        // the complete file name.
        this.directory = directory;
        this.filename = filename;
    }

    /**
     * Initialise DatabaseLockingInfo.
     * 
     * @return true if successful.
     */
    private boolean init() {
        // A new DebugOutputFile is assigned on every call, and success is judged only by
        // checkError returning null.
        file =
                new DebugOutputFile(true, true, App.getName(), this.directory,
                        this.filename, false);

        if (file.checkError() == null) {
            return true;
        }

        return false;
    }

    /**
     * Record locking information from the database.
     * 
     */
    public void recordLockingInfo() {
        // Stops before any database access when the output file could not be opened.
        if (!init()) {
            return;
        }

        recordData();
    }

    /**
     * Create error messages in the output file
     * 
     * @param desc
     * @param e
     */
    private void handleError(String desc, Exception e) {
        // The description is always written; with a null exception, as in the no-result-set case,
        // nothing else is written and nothing is sent to EventRecorder.
        writeData(desc);

        if (e != null) {
            writeData(e.getMessage());

            StackTraceElement[] elements =
                    e.getStackTrace();

            // Each frame goes on its own line, indented by one space, below a blank gap and a
            // title.
            if (elements != null && elements.length > 0) {
                writeData("\n\n");
                writeData("Stack back trace:");

                for (int j = 0; j < elements.length; j++) {
                    StackTraceElement ste = elements[j];
                    writeData(" " + ste.toString());
                }
            }

            EventRecorder.recordEvent(e);
        }
    }

    /**
     * Retrieve information from the database.
     * 
     */
    private void recordData() {

        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        String query = "{CALL util_get_locking_info}";
        boolean has_result = false;
        StringBuilder sb = new StringBuilder();

        try {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall(query);
            // JDBC query timeouts are in seconds, so the call is given up to one minute.
            stmt.setQueryTimeout(60);

            // execute returns false when the first result is an update count or there is none;
            // then only an error line is written, the transaction is still committed with rs still
            // null, and the finally block releases the resources.
            has_result = stmt.execute();

            if (!has_result) {
                handleError("No resultset was returned while attempting to retrieve the locking information. ", null);
                JdbcManager.commit(cn, stmt, rs);
                return;
            }

            /* sp_who2 output */
            writeData("sp_who2");
            writeData("=======");
            writeData("SPID, Status, Login, HostName, BlkBy, DBName, Command, CPUTime, DiskIO, LastBatch, ProgramName, SPID, RequestID");

            // Each row becomes one line of the first twelve columns, trimmed, with SQL NULL
            // written as the text "null".
            rs = stmt.getResultSet();

            while (rs.next()) {
                sb = new StringBuilder();
                sb.append(formatS(rs.getString(1)));
                sb.append(", ");
                sb.append(formatS(rs.getString(2)));
                sb.append(", ");
                sb.append(formatS(rs.getString(3)));
                sb.append(", ");
                sb.append(formatS(rs.getString(4)));
                sb.append(", ");
                sb.append(formatS(rs.getString(5)));
                sb.append(", ");
                sb.append(formatS(rs.getString(6)));
                sb.append(", ");
                sb.append(formatS(rs.getString(7)));
                sb.append(", ");
                sb.append(formatS(rs.getString(8)));
                sb.append(", ");
                sb.append(formatS(rs.getString(9)));
                sb.append(", ");
                sb.append(formatS(rs.getString(10)));
                sb.append(", ");
                sb.append(formatS(rs.getString(11)));
                sb.append(", ");
                sb.append(formatS(rs.getString(12)));

                writeData(sb.toString());
            }

            /* sp_lock2 output */
            if (stmt.getMoreResults()) {
                writeData("");
                writeData("sp_lock2");
                writeData("========");
                writeData("SPID, LoginName, HostName, DBID, DbName, Object ID, Object Name, IndId, Object Type, Resource, Lock Type, Status");

                rs = stmt.getResultSet();

                while (rs.next()) {
                    sb = new StringBuilder();
                    sb.append(formatS(rs.getString(1)));
                    sb.append(", ");
                    sb.append(formatS(rs.getString(2)));
                    sb.append(", ");
                    sb.append(formatS(rs.getString(3)));
                    sb.append(", ");
                    // the 4th column is skipped
                    sb.append(formatS(rs.getString(5)));
                    sb.append(", ");
                    sb.append(formatS(rs.getString(6)));
                    sb.append(", ");
                    sb.append(formatS(rs.getString(7)));
                    sb.append(", ");
                    sb.append(formatS(rs.getString(8)));
                    sb.append(", ");
                    sb.append(formatS(rs.getString(9)));
                    sb.append(", ");
                    sb.append(formatS(rs.getString(10)));
                    sb.append(", ");
                    sb.append(formatS(rs.getString(11)));
                    sb.append(", ");
                    sb.append(formatS(rs.getString(12)));

                    writeData(sb.toString());
                }
            }

            /* util_get_sql_text output */
            writeData("");
            writeData("util_get_sql_text");
            writeData("=================");
            writeData("SPID, objectid, text");

            while (stmt.getMoreResults()) {
                rs = stmt.getResultSet();
                while (rs.next()) {
                    sb = new StringBuilder();
                    sb.append(formatS(rs.getString(1)));
                    sb.append(", ");
                    sb.append(formatS(rs.getString(2)));
                    sb.append(", ");
                    sb.append(formatS(rs.getString(3)));

                    writeData(sb.toString());
                    // Each SQL text row is followed by a blank line.
                    writeData("");
                }
            }

            // Commits only after all result sets were read; rs here is the last one fetched.
            JdbcManager.commit(cn, stmt, rs);

        } catch (SQLException e) {
            handleError("An error has occurred while attempting to record the locking information. ", e);

        } finally {
            try {
                // A failure while releasing resources is also recorded in the file instead of
                // propagating, so it never replaces an error written earlier.
                JdbcManager.cleanup(cn, stmt, rs);
            } catch (SQLException e) {
                handleError("An error occurred while freeing up database resources. ", e);
            }
        }
    }

    /**
     * Maps null to the literal "null" and trims other values, e.g. "  52 " becomes "52".
     */
    private String formatS(String s) {
        if (s == null) {
            return "null";
        } else {
            return s.trim();
        }
    }

    /**
     * Writes data to the output file
     * 
     * @param data
     */
    private void writeData(String data) {
        // Ignores output while no file has been opened.
        if (file != null) {
            file.writeLine(data);
        }
    }

    /**
     * Uses the default directory and file name; any exception caught here is printed to the
     * console, and the process exits with status 0 either way.
     */
    public static void main(String[] args) {
        DatabaseLockingInfo info =
                new DatabaseLockingInfo();

        try {
            info.recordLockingInfo();
        } catch (Exception ex) {
            System.out.println("exception");
            System.out.println(ex.getMessage());
            ex.printStackTrace();
        }

        System.exit(0);
    }
}
