/*
 * Loads one institution's currency rates from a text file into the Belvidor database as a
 * command-line job. main takes a directory path, registers the event scribes, looks up the
 * institutions that have a CURRENCIES_FULL job, and builds a loader, which needs exactly one such
 * institution. The loader then takes two steps, in this order. prescanFile checks the syntax of
 * every line and fills cur_codes. updateDatabase then empties tm_currencies_shadow, inserts each
 * code that is known in tm_currencies with its file rate, and calls the stored procedure
 * tm_currency_update_rates. Database exceptions cause retries, up to max_retries attempts. Every
 * outcome is recorded as an event and ends the process with its own exit code.
 */
package belvidor.realtime.sdk.currency;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.ApplicationSupportStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.CurrencyDuplicateCodes;
import belvidor.realtime.sdk.eventrecorder.events.CurrencyInvalidRec;
import belvidor.realtime.sdk.eventrecorder.events.CurrencyUndefinedCodes;
import belvidor.realtime.sdk.eventrecorder.events.LoaderAttemptFailed;
import belvidor.realtime.sdk.eventrecorder.events.LoaderFailed;
import belvidor.realtime.sdk.eventrecorder.events.LoaderFileNotFound;
import belvidor.realtime.sdk.eventrecorder.events.LoaderStarted;
import belvidor.realtime.sdk.eventrecorder.events.LoaderSucceeded;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.SupportFrameworkScribe;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.convert.Format;

/**
 *
 * This class will load currency information into the Belvidor database.
 *
 */

public class CurrencyLoader
{
    /**
     * the full path of the loader text file that contains the currency tables
     */
    private String text_file;
    /**
     * Reader opened by prescanFile over text_file; it is reassigned on each scan.
     */
    private BufferedReader read_file;
    /**
     * contains the currencies for loading/processing
     */
    private Vector cur_codes = new Vector();
    /**
     * max. retry attempts
     */
    private final int max_retries = 5;

    /**
     * the application context for event recording
     */
    private static final AContext app_context = new ApplicationContext("Currency Loader");

    /**
     * Instantiate and initialize a CurrencyLoader object for the currency file of the configured institution.
     * @param path Complete path to the directory containing the currency files.
     * @param schedulejob_institutions Currency file identifier to be loaded
     * @exception Exception No or more than one Currency Download scheduled job is configured.
     */
    public CurrencyLoader (String path,Vector schedulejob_institutions) throws Exception
    {
        // A null vector comes from main when the job query failed; main normally exits before
        // reaching this point.
        if (schedulejob_institutions == null)
            throw new Exception("No Currency Download scheduled job is configured");
        
        // Zero or several CURRENCIES_FULL jobs are both rejected, because the loader reads the
        // file of a single institution.
        if (schedulejob_institutions.size() != 1)
            throw new Exception("Only one Currency Download scheduled job should be configured");

        // The vector holds the institution names that were read as strings from
        // tm_loaders_downloads, so the cast matches.
        String institution = (String)schedulejob_institutions.elementAt(0);

        // The file path is fixed at construction, and every later scan reads this same file.
        text_file = getTextFile (path,institution);
    }

    private String getTextFile (String path,String institution) throws Exception
    {
        // Joins the base directory, the institution subdirectory and the fixed file name
        // Currencies.txt through Shell.joinPaths.
        return Shell.joinPaths (path,institution,"Currencies.txt");
    }

    /**
     * Load the specified currency text file into memory
     * @return Returns true if the text file could be read correctly.
     * @exception Exception The currency text file could not be read.
     */
    private boolean prescanFile () throws Exception
    {
        // Kept as an int so that indexOf(int) searches for the single character ','.
        final int comma = ',';
        int current_line_number;
        String line,rate;
        Element elem = null;
        double real_rate = 0.0;
        String cur_code = null;
        int comma_pos = 0;
        boolean no_errors = true;
        // Collects one line for each bad record, so a single event can report every syntax error
        // in the file at once.
        StringBuffer bad_record_list = new StringBuffer("\n");
        boolean current_record_is_ok;
        
        //
        // open the text file
        //
        cur_codes.removeAllElements();
        
        // Line numbers count from 1 and include blank lines, so the reported numbers match the
        // file as it is seen in an editor.
        current_line_number = 0;
        try
        {
            read_file = new BufferedReader (new FileReader (text_file));
        }
        catch (FileNotFoundException e)
        {
            // A missing file is reported as a LoaderFileNotFound event and turned into a false
            // result, not an exception. Other read errors still propagate to main, which exits
            // with code 4.
            recordEvent (new LoaderFileNotFound (new String [] {text_file}),e);
            return false;
        }
        line = read_file.readLine ();
        current_line_number++;

        //
        // scan all the records in the currencies text file
        //
        // in this section of the code we do not scan for duplicates,check whether currency codes are unknown etc.
        // This single-pass thru the file brings all text-format errors to light before bothering to do any DB stuff
        //
        while (line != null)
        {
            // Trimming first makes whitespace-only lines count as empty and lets padded records
            // such as " 840,1.02 " parse.
            line = line.trim ();
            if (line.equals (""))
            {
                // just skip the empty line
            }
            else
            {
                //
                // check for valid syntax
                //
                current_record_is_ok = true;
                // Only the first comma splits the record. In "840,1.0,2" the rate text becomes
                // "1.0,2", which then fails the number parse.
                comma_pos = line.indexOf (comma);
                if (comma_pos == -1)
                {
                    // wrong syntax on this line.
                    // no comma,so we don't know how to parse out the rest
                    bad_record_list.append ("on line " + current_line_number + "... ['" + line + "']\n");
                    // A line with no comma cannot be split, so it is flagged without any further
                    // checks.
                    current_record_is_ok = false;
                }
                else
                {
                    // at least we have a comma,all is not lost ...
                    cur_code = line.substring (0,comma_pos).trim ();
                    // For "840, 1.02" this gives cur_code "840" and rate "1.02" once both sides
                    // are trimmed.
                    rate = line.substring (comma_pos + 1).trim ();
                    // The code must be exactly three characters. "84,1.02" is rejected here,
                    // before any numeric check.
                    if (cur_code.length () != 3)
                    {
                        bad_record_list.append ("on line " + current_line_number + "... ['" + line + "'] --> currency code must be 3 chars\n");
                        current_record_is_ok = false;
                    }
                    else
                    {
                        // Integer.parseInt is called only to confirm the code is numeric and its
                        // result is discarded. Double.valueOf converts the rate, and either
                        // failure marks the line bad.
                        try
                        {
                            // Check if cur_code can be converted to an integer.
                            Integer.parseInt (cur_code);
                            Double f = Double.valueOf (rate);
                            real_rate = f.doubleValue ();
                        }
                        catch (NumberFormatException nfe)
                        {
                            bad_record_list.append ("on line " + current_line_number + "... ['" + line + "']\n");
                            current_record_is_ok = false;
                        }
                    }
                }
                // After the first bad line, no_errors stays false, so later good lines are no
                // longer added. Scanning still goes on, so every bad line is reported.
                if (current_record_is_ok == false)
                {
                    no_errors = false;
                }
                else if (no_errors)
                {
                    // Only reached while every line so far has been valid. On success, cur_codes
                    // holds the records in file order, duplicates included.
                    elem = new Element ();
                    elem.cur_code = cur_code;
                    elem.rate     = real_rate;
                    cur_codes.addElement (elem);
                }
            }
            line = read_file.readLine ();
            current_line_number++;
        }
        // All syntax errors go into one CurrencyInvalidRec event, whose single detail string lists
        // them line by line.
        if (no_errors == false)
        {
            String[] detail = { bad_record_list.toString () };
            recordEvent (new CurrencyInvalidRec(detail));
        }
        // False means that at least one line was bad. main then exits with code 5 and does not
        // touch the database.
        return no_errors;
        
    }

    /**
     * Clear Belvidor currency database staging location.
     * @exception Exception Could not connect to the database and reset the staging location.
     */
    private void clearShadowTable () throws Exception
    {
        // Empties the staging table and commits this on its own, before any new rows are inserted.
        Connection          cn =null;
        PreparedStatement   stmt   =null;

        try
        {
            cn = JdbcManager.getDefaultConnection ();
            // Deletes every row, so rows left by an earlier attempt or run do not mix with this
            // load.
            stmt = cn.prepareStatement ("DELETE FROM tm_currencies_shadow");
            stmt.executeUpdate ();
            JdbcManager.commit(cn, stmt);
        }
        finally
        {
            // cleanup runs in the finally block, so the connection and statement are released even
            // when the delete throws.
            JdbcManager.cleanup(cn, stmt);
        }
        
    }

    /**
     * Updates all the tm_currencies table.
     * @exception Exception Could not connect to the Belvidor database.
     */
    private void updateCurrencyRates () throws Exception
    {
        // Runs the stored procedure in a transaction of its own. It is called only after the
        // shadow table has been filled without duplicates.
        Connection          cn =null;
        CallableStatement   stmt   =null;

        try
        {
            cn = JdbcManager.getDefaultConnection ();
            // Uses JDBC escape syntax for a call with no parameters.
            stmt = cn.prepareCall("{call tm_currency_update_rates}");
            stmt.execute();
            JdbcManager.commit(cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    /**
     * Update the shadow table in the Belvidor database.
     * @return Returns true if the staging table was updated correctly.
     * @exception Exception Could not connect to the Belvidor database or updating the table.
     */
    private boolean updateShadowTable () throws Exception
    {
        // Writes each parsed record into tm_currencies_shadow, taking alpha_code, name and
        // nr_decimals from tm_currencies by numeric code. Unknown codes produce only a warning
        // event, while duplicates make the result false.
        Connection          cn =null;
        PreparedStatement   stmt   =null;
        ResultSet           rs =null;
        Element                    elem = null;
        String              alpha_code = null;
        int                 nr_decimals = 0;
        String              name = null;
        // Sets rather than lists, so that each unknown or duplicate code appears once in its
        // report, however often it repeats.
        Set                 ignored_currency_hash = new HashSet ();
        boolean             ignored_currency = false;
        boolean             duplicate_currency = false;
        Set                 duplicate_currency_hash = new HashSet ();
        // Holds the codes already inserted in this pass, which is how later copies of the same
        // code are recognised.
        Set                 inserted_codes = new HashSet();

        boolean             no_errors = true;

        try
        {
            cn = JdbcManager.getDefaultConnection ();

            //
            // run thru the list of currencies loaded form the text file
            // and write each one into the shadow table
            // (after checking for duplicates or unknown currency codes)
            //
            for (int i=0;i<cur_codes.size ();)
            {
                boolean found = false;
                // The for header has no increment step, so the index advances here.
                elem = (Element)cur_codes.elementAt (i++);
                //
                // read out the currency info from the official currency coding table
                //
                stmt = cn.prepareStatement ("SELECT alpha_code, name, nr_decimals FROM tm_currencies WHERE currency_code = ? ");
                stmt.setString (1,elem.cur_code);
                rs = stmt.executeQuery ();
                // Only the first matching row is read. If nothing matches, found stays false and
                // the code is treated as unknown.
                if (rs.next ())
                {
                    alpha_code = rs.getString (1);
                    name = rs.getString (2);
                    nr_decimals = rs.getInt (3);
                    found = true;
                }
                rs.close ();
                // The lookup statement is closed and set to null, so stmt afterwards points only
                // to the latest insert, which the commit and cleanup below receive.
                stmt.close ();
                stmt = null;
                
                if (found)
                {
                    // Duplicates are checked only among known codes, and the first occurrence
                    // wins. For the records 840,1.0 / 978,0.9 / 840,1.1, the rows 840 at 1.0 and
                    // 978 are inserted and the second 840 is flagged.
                    if (inserted_codes.contains(elem.cur_code))
                    {
                        duplicate_currency_hash.add (elem.cur_code);
                        duplicate_currency = true;
                    }
                    else
                    {
                        //
                        //    write data into shadow table
                        //

                        stmt = cn.prepareStatement ("INSERT INTO tm_currencies_shadow " +
                                                    "(currency_code,alpha_code,name,nr_decimals,rate) " +
                                                    "VALUES (?,?,?,?,?)");

                        stmt.setString (1,elem.cur_code);
                        stmt.setString (2,alpha_code);
                        stmt.setString (3,name);
                        stmt.setInt    (4,nr_decimals);
                        stmt.setDouble (5,elem.rate);

                        stmt.executeUpdate ();
                        inserted_codes.add(elem.cur_code);
                    }
                }
                else
                {
                    // An unknown code is skipped. For example, 999 with no row in tm_currencies is
                    // reported but does not fail the load.
                    ignored_currency_hash.add (elem.cur_code);
                    ignored_currency = true;
                }
            }
            
            // Commits once, after every record has been processed. Rows already inserted are
            // committed even when duplicates make the result false.
            JdbcManager.commit(cn, stmt); 
        }
        finally
        {
            // The warnings are built in the finally block, so the codes found so far are still
            // reported when a query throws partway through.
            JdbcManager.cleanup(cn, stmt);
            if (ignored_currency)
            {
                StringBuffer ignored_currency_codes = new StringBuffer ("\n");
                Iterator iter = ignored_currency_hash.iterator ();
                while (iter.hasNext ())
                    ignored_currency_codes.append ("\t" + iter.next () + "\n");
                System.out.println ("Warning : ");
                System.out.println ("\tUnknown currencies were specified in the text file.");
                System.out.println ("\tSee the event log for more details.");
                String[] detail = {ignored_currency_codes.toString ()};
                recordEvent (new CurrencyUndefinedCodes(detail));
            }
            if (duplicate_currency)
            {
                // A duplicate is the only condition here that returns false, which makes
                // updateDatabase skip the rate update.
                no_errors = false;
                StringBuffer duplicate_currency_codes = new StringBuffer ("\n");
                Iterator iter = duplicate_currency_hash.iterator ();
                while (iter.hasNext ())
                    duplicate_currency_codes.append ("\t" + iter.next () + "\n");
                System.out.println ("Warning : ");
                System.out.println ("\tDuplicate currencies were specified in the text file.");
                System.out.println ("\tSee the support framework for more details.");
                String[] detail = {duplicate_currency_codes.toString ()};
                recordEvent (new CurrencyDuplicateCodes(detail));
            }
        }
        return no_errors;
        
    }

    /**
     * Update the Belvidor currency location.
     * @return Returns true if the Belvidor database was updated correctly.
     * @exception Exception Failed to connect to the database and update information.
     */
    private boolean updateDatabase () throws Exception
    {
        // at this point we know that the syntax of the currencies file is OK
        
        if (cur_codes.size () > 0)
        {
            // Clearing first means that an attempt retried after an exception refills the staging
            // table from scratch.
            clearShadowTable ();
            // On false, the stored procedure is not run, so tm_currencies is left as it was.
            if (updateShadowTable ()==false)
                return false;
            updateCurrencyRates ();
        }
        // An empty cur_codes, such as a file of only blank lines, counts as success and leaves the
        // database untouched.
        return true;
    }

    /**
     * Returns the institutions that have a CURRENCIES_FULL job. Null means the query failed, and
     * an empty vector means that no job is configured.
     */
    private static Vector getCurrencyLoadJobsFromBelvidorDatabase () throws SQLException
    {
        
        Connection          cn =null;
        PreparedStatement   stmt   =null;
        ResultSet rs = null;
        String institution = null;
        
        Vector vector = new Vector();
        
        try
        {
            cn = JdbcManager.getDefaultConnection ();
            stmt = cn.prepareStatement ("SELECT institution FROM tm_loaders_downloads WHERE job_type='CURRENCIES_FULL'");
            rs = stmt.executeQuery();
            
            while( rs.next() )
            {
                institution = rs.getString(1);
                vector.addElement(institution);
            }
        }
        catch (Throwable e)
        {
            // Any failure, not only SQLException, is recorded as an event and turned into a null
            // result.
            vector = null;
            
            recordEvent(EventRecorder.constructEventRecord(e));
            return vector;
        }
        finally
        {
            // Releases the connection, statement and result set on both the normal path and the
            // failure path.
            JdbcManager.cleanup(cn, stmt,rs);
        }
        
        return vector;
    }

    private static String checkCommandlineParameters(String[] args)
    {
        // Exactly one argument is needed. Otherwise the help text is printed and the process exits
        // with code 1.
        if(args.length != 1)
        {
            printCommandlineHelp();
            currencyLoaderExitProc(1,null);
        }
        
        // Only reached with a single argument, because currencyLoaderExitProc does not return.
        String currencyfiles_path = args[0];
        
        return currencyfiles_path;
    }
    
    private static void printCommandlineHelp()
    {
        // Help text that describes the expected "<code>,<factor>" record layout, with sample
        // records.
        System.out.println("CurrencyLoader <path of currency file>");
        System.out.println();
        System.out.println("Currency files are formatted as follows:");
        System.out.println("N records, each seperated by CR/LF");
        System.out.println("  Each of the N records consists of ");
        System.out.println("     <currency code>,<factor>");
        System.out.println("  <currency code> is a 3 digit numeric");
        System.out.println("  <factor> is a real number which may contain a decimal fraction part");
        System.out.println();
        System.out.println("example file:");
        System.out.println();
        System.out.println("123,7.345");
        System.out.println("840,1.02");
        System.out.println("666,7.78");
        System.out.println("111,34.8976");
        System.out.println();
    }
    private static void registerScribes()
    {
        // Both scribes must be registered before the first recordEvent call, so that every event
        // reaches the support framework and the event log.
        EventRecorder.register(new SupportFrameworkScribe(new ApplicationSupportStrategy()));
        
        EventRecorder.register(new EventLogScribe("Currency Loader"));
    }
    
    private static void recordEvent(AEventRecord event)
    {
        // Every event from this loader is tagged with the shared "Currency Loader" application
        // context.
        event.addContext(app_context);
        EventRecorder.recordEvent(event);
    }
    
    private static void recordEvent(AEventRecord event ,Throwable x)
    {
        // Adds the exception as a context and then delegates, so the event carries both the
        // exception and the application context.
        event.addContext(new ExceptionContext(x));
        recordEvent(event);
    }
    
    private static void currencyLoaderExitProc(int exitcode, String errormessage)
    {
        if(errormessage != null)
            System.out.println(errormessage);
        
        // Ends the JVM. Code that follows a call to this method in its caller never runs.
        System.exit(exitcode);
    }
    
    public static void main(String[] args) throws Exception
    {
        String currencyfiles_path = checkCommandlineParameters(args);
        
        //Registering the event recorder is only required at the start of the main() function
        registerScribes();
        
        // Recorded right after the scribes are registered, so the start event reaches both
        // scribes.
        recordEvent(new LoaderStarted());
        
        System.out.println("Belvidor Currency Loader started:");

        Vector currencyload_jobs = null;
        
        try
        {
            currencyload_jobs = getCurrencyLoadJobsFromBelvidorDatabase();
        }
        catch (SQLException sqle)
        {
            currencyLoaderExitProc(7,"SQL error. " + sqle.toString());
        }
        
        // Exit code 2 covers both a failed job query (null) and a query that found no jobs
        // (empty).
        if( (currencyload_jobs == null) || (currencyload_jobs.isEmpty() == true) )
        {
            recordEvent(new LoaderFailed());
            
            String exitmessage = "An error occurred:\n" + "\tNo institutions were found.\n" +
                "\tThe currency loader did not load any information.";
            currencyLoaderExitProc(2,exitmessage);
        }
        
        try
        {
            // The constructor throws unless there is exactly one job. That exception is caught by
            // the outer handler, which exits with code 4.
            CurrencyLoader   mgr = new CurrencyLoader(currencyfiles_path,currencyload_jobs);
            
            // Step 1. first scan the text file for errors
            //
            try
            {
                // Step 1 must come before step 2, because prescanFile fills the cur_codes list
                // that updateDatabase reads.
                if( mgr.prescanFile() == false )
                {
                    recordEvent(new LoaderFailed());
                    currencyLoaderExitProc(5,"The currencies file contains errors or could not be read. See Eventlog.");
                }
            }
            catch (Exception e)
            {
                recordEvent(new LoaderFailed(),e);
                
                String exitmessage = "An error occurred:\n"+
                    "\tThe currency loader encountered problems.\n" +
                    "\t Reason : " + e.toString();
                currencyLoaderExitProc(4,exitmessage);
            }
            
            // Step 2. now update the currency tables into the belvidor database
            //
            int retries = 0;
            boolean success = false;
            boolean want_to_update_currencies = true;
            // The loop runs until one attempt succeeds, max_retries attempts have thrown, or
            // updateDatabase returns false. The last case exits with code 5 straight away.
            while ((success == false ) &&
                (retries < mgr.max_retries) &&
                (want_to_update_currencies == true))
            {
                try
                {
                    if (mgr.updateDatabase()==false)
                    {
                        want_to_update_currencies = false;
                        
                        recordEvent(new LoaderFailed());
                        String exitmessage = "An error occurred:\n"+"The currency loader did not load any information.";
                        currencyLoaderExitProc(5,exitmessage);
                    }
                    else
                    {
                        System.out.println("Currency loader completed successfully.");
                        
                        recordEvent(new LoaderSucceeded());
                        
                        success = true;
                    }
                }
                catch (Exception e)
                {
                    // Each failed attempt records two events: the generic record built from the
                    // exception, and a LoaderAttemptFailed event with "n of max" parameters.
                    recordEvent(EventRecorder.constructEventRecord(e));
                    
                    retries++;
                    
                    System.out.println("Attempt " + retries + " of " + mgr.max_retries + " to load currencies failed.");
                    
                    String[] log_parameters = new String[] {Integer.toString(retries),Integer.toString(mgr.max_retries)};
                    
                    recordEvent(new LoaderAttemptFailed(log_parameters),e);
                }
            }
            // retries reaches max_retries only when all five attempts threw. Success or a false
            // result leaves the loop earlier.
            if (retries == mgr.max_retries)
            {
                recordEvent(new LoaderFailed());
                String exitmessage = "An error occurred:\n"+"The currency loader did not load any information.";
                currencyLoaderExitProc(6,exitmessage);
            }
        }
        catch (Throwable e)
        {
            recordEvent(new LoaderFailed(),e);
            // Any other failure, including a constructor exception, exits with code 4 and prints
            // the stack trace.
            currencyLoaderExitProc(4,Format.toStackBackTrace(e));
        }
    }
    
    /**
     * One parsed record: a three-character numeric currency code and the rate parsed from the
     * file.
     */
    private static class Element
    {
        String cur_code = null;
        double rate = 0.0;
    }
}
