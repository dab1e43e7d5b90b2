package belvidor.realtime.apps.tranmgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseDetailContext;
import belvidor.realtime.sdk.eventrecorder.events.DataMigrationError;
import belvidor.realtime.sdk.eventrecorder.events.DataMigrationSuccess;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogPhaseCompleted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogPhaseStarted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogProcessCompleted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogProcessStarted;
import belvidor.realtime.sdk.eventrecorder.scribes.ProcessLogScribe;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * Utility to retrieve, re-encrypt and re-insert hotcard PANs, such that they're PCI DSS compliant.
 * 
 */
public class HotcardMigration 
{
    private static belvidor.realtime.sdk.ipc.SecurityManager security_manager = null;
    private static ProcessEntityContext                       entity_context   = null;

    private static ProcessContext         process_context;
    private static ProcessPhaseContext    phase_context;
    private static int                    num_hotcards_processed  = 0;
    private static int                    current_key_nr          = -1;
    private static Timestamp              current_key_timestamp   = null;
    private static boolean                silent                  = false;

    private static final String PROCESS_NAME = "Data Migration";
    private static final String PROCESS_DESCRIPTION = "%s (Columns: %s)";
    private static final String PHASE_NAME = "Data Migration Batch";
    private static final String PHASE_DETAIL_NEW_MIGRATION = "A new data migration was started.";
    private static final String PHASE_DETAIL_BATCH = "Migrating batch of rows.";
    private static final String MIGRATION_SUCCESS = "Migration completed successfully. Processed %s rows.";
    private static final int COMMIT_COUNT = 10000;

    /**
     * <i>(Internal)</i> - Gets a connection to the security manager.
     * 
     * @return - Returns a security manager.
     * @exception throws
     *                an exception if a connection to the security manager could not be established.
     * @see belvidor.realtime.sdk.ipc.SecurityManager
     */
    private static synchronized belvidor.realtime.sdk.ipc.SecurityManager getSecurityManager() throws Exception 
    {
        // The manager is created on first use and then reused. The method is synchronized so only
        // one instance is created.
        if (security_manager == null) 
        {
            try 
            {
                security_manager = new belvidor.realtime.sdk.ipc.SecurityManager();
            } 
            catch (Exception e) 
            {
                throw e;
            }
        }
        return security_manager;
    }

    /**
     * <i>(Internal)</i> - Logs the specified data migration message to the database.
     * 
     * @param message
     *            - the data migration message to log.
     */
    private static void recordAuditEntry(String message) 
    {
        Connection cn = null;
        CallableStatement stmt = null;
        try 
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call dm_at_log (?,?)}");
            stmt.setString(1, String.format("(data migration: %s)", "tm_hotcards"));
            stmt.setString(2, message);
            stmt.execute();
            // The audit row is committed right away. SQL failures are only recorded as events and
            // never stop the migration.
            JdbcManager.commit(cn, stmt);
        } 
        catch (SQLException e) 
        {
            EventRecorder.recordEvent(e);
        } 
        finally 
        {
            try 
            {
                JdbcManager.cleanup(cn, stmt);
            } 
            catch (SQLException e) 
            {
                EventRecorder.recordEvent(e);
            }
        }
    }
    
    
    private static void recordMigrationStarted() 
    {
        process_context = new ProcessContext(PROCESS_NAME);
        entity_context = new ProcessEntityContext( String.format( PROCESS_DESCRIPTION, "tm_hotcards", "pan" ) );
        EventRecorder.recordEvent(new ProcessLogProcessStarted(new AContext[] { process_context, entity_context }));

        String description = PHASE_DETAIL_NEW_MIGRATION;
        phase_context = new ProcessPhaseContext("Data Migration Started", description );
        EventRecorder.recordEvent(new ProcessLogPhaseStarted(new AContext[] { process_context, entity_context, phase_context }));
        ProcessPhaseDetailContext process_ph_det_ctx = new ProcessPhaseDetailContext(description, null);
        EventRecorder.recordEvent(new DataMigrationSuccess(new AContext[] { process_context, entity_context, phase_context, process_ph_det_ctx }));
        EventRecorder.recordEvent(new ProcessLogPhaseCompleted(new AContext[] { process_context, entity_context }));
   }


    private static void recordMigrationFinished() {
        // A zero total produces the "no rows" wording.
        String description = ( num_hotcards_processed > 0 ? "Migration of " + num_hotcards_processed + " rows completed." : "No rows were migrated." );
        phase_context = new ProcessPhaseContext("Data Migration Completed", description );
        EventRecorder.recordEvent(new ProcessLogPhaseStarted(new AContext[] { process_context, entity_context, phase_context }));
        ProcessPhaseDetailContext process_ph_det_ctx = new ProcessPhaseDetailContext(description, null);
        EventRecorder.recordEvent(new DataMigrationSuccess(new AContext[] { process_context, entity_context, phase_context, process_ph_det_ctx }));
        EventRecorder.recordEvent(new ProcessLogPhaseCompleted(new AContext[] { process_context, entity_context }));
        EventRecorder.recordEvent(new ProcessLogProcessCompleted(new AContext[] { process_context, entity_context }));
        
        System.out.println( String.format("Migration finished. Migrated %s rows.", num_hotcards_processed));
    }
    
    
    private static void recordBatchStarted() {
        phase_context = new ProcessPhaseContext( PHASE_NAME, PHASE_DETAIL_BATCH );
        EventRecorder.recordEvent(new ProcessLogPhaseStarted(new AContext[] { process_context, entity_context, phase_context }));
    }
    
    
    private static void recordBatchFinished( int count ) {
        // count is added to the run total before logging, so recordMigrationFinished and the
        // switch decision see the total of all batches.
        num_hotcards_processed += count;
        ProcessPhaseDetailContext process_ph_det_ctx = new ProcessPhaseDetailContext( String.format( MIGRATION_SUCCESS, count), null );
        EventRecorder.recordEvent(new DataMigrationSuccess(new AContext[] { process_context, entity_context, phase_context, process_ph_det_ctx }));
        EventRecorder.recordEvent(new ProcessLogPhaseCompleted(new AContext[] { process_context, entity_context }));
    }

    
    private static void recordException(Throwable throwable) {
        // The message and the full stack trace are stored together in the error detail.
        String exception_detail = String.format( "Exception: %s\n%s", throwable.getMessage(), Format.toStackBackTrace( throwable ) );
        ProcessPhaseDetailContext process_ph_det_ctx = new ProcessPhaseDetailContext(null, exception_detail);
        EventRecorder.recordEvent(new DataMigrationError(new AContext[] { process_context, entity_context, process_ph_det_ctx }));
        EventRecorder.recordEvent(new ProcessLogPhaseCompleted(new AContext[] { process_context, entity_context }));
        EventRecorder.recordEvent(new ProcessLogProcessCompleted(new AContext[] { process_context, entity_context }));
    }
    

    /**
     * <i>(Internal)</i> - Prints General Information to the system out.
     * 
     * @param err
     *            - the error message to display.
     */
    private static void printUsage(String err) 
    {
        System.out.println(err);
        System.out.println();
        System.out.println("Usage: "
            + "postjava belvidor.realtime.apps.tranmgr.HotcardMigration [-migrate | -rotatekey]\n\n");
        System.out.println("where:\n");
        System.out.println("  -migrate      The current, clear hotcard PANs in the database will be encrypted.");
        System.out.println("  -rotatekey    The current, encrypted hotcard PANs in the database will be re-encrypted under the new PAN encryption key.");
    }


    /**
     * <i>(Internal)</i> - Prints out a header for the migrate option
     * 
     */
    private static void printMigrateHeader() {
        System.out.println("=============================================================================");
        System.out.println("Hotcard PAN Migration");
        System.out.println("=============================================================================");
    }


    /**
     * <i>(Internal)</i> - Prints out a header for the rotate key option
     * 
     */
    private static void printRotateKeyHeader() {
        System.out.println("=============================================================================");
        System.out.println("Hotcard Key Rotation");
        System.out.println("=============================================================================");
    }


    /**
     * <i>(Internal)</i> - Prints out a footer
     * 
     */
    private static void printFooter() {
        System.out.println("=============================================================================");
    }


    /**
     * <i>(Internal)</i> - Encrypts a clear PAN with the current encryption key.
     * 
     * @return - The PAN format "E{xxx}" where "xxx" is the encrypted value of the PAN.
     */
    private static String getEncryptedPan( String clear_pan ) throws Exception 
    {
        // security_manager is read directly. getSecurityManager() must have run first, as main
        // does before any migration, or this call fails with a NullPointerException.
        return ( "E" + security_manager.encryptPan( clear_pan ) );
    }


    /**
     * <i>(Internal)</i> - In input, encrypted PAN is first decrypted, then re-encrypted with the current encryption key.
     * 
     * @return - The PAN format "E{xxx}" where "xxx" is the encrypted value of the PAN.
     */
    private static String reEncryptPan( String encrypted_pan ) throws Exception 
    {
        // The first character of the stored value is dropped before decrypting. It is taken to be
        // the "E" prefix written by getEncryptedPan, so the value must not be empty.
        String clear_pan = security_manager.decryptPan( encrypted_pan.substring( 1 ) );
        return getEncryptedPan( clear_pan );
    }


    /**
     * <i>(Internal)</i> - Gets the current hotcard table locked in the tm_hotcards_lock table.
     * 
     * @return - Returns the lock value from tm_hotcards_lock, or -1 if no row was found.
     */
    private static int getCurrentHotcardsTable() throws Exception 
    {
        int current_tm_hotcards_table = 0;
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try 
        {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareStatement("SELECT x_lock FROM tm_hotcards_lock");
            rs = stmt.executeQuery();
            // With no lock row, this returns -1 from inside the try, and the finally block still
            // releases the connection.
            if ( !rs.next() ) 
            {
                return -1;
            }
            current_tm_hotcards_table = rs.getInt(1);
            JdbcManager.commit(cn, stmt, rs);
        } 
        finally 
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return current_tm_hotcards_table;
    }


    /**
     * <i>(Internal)</i> - Switches hotcard tables by calling tm_hotcards_switch.
     * 
     */
    private static void switchHotcardTables() throws Exception
    {
        Connection cn = null;
        CallableStatement stmt = null;
        try 
        {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareCall("{call tm_hotcards_switch}");
            stmt.execute();
            JdbcManager.commit(cn, stmt);
        } 
        finally 
        {
            JdbcManager.cleanup(cn, stmt);
        }
    }


    /**
     * <i>(Internal)</i> - Cleans the shadow table to get it ready to process hotcards.
     * 
     */
    private static void cleanHotcardsShadowTable() throws Exception 
    {
        Connection cn = null;
        CallableStatement stmt = null;
        try 
        {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareCall("{call tm_hotcards_clean_shadow_table}");
            stmt.execute();
            JdbcManager.commit(cn, stmt);
        } 
        finally 
        {
            JdbcManager.cleanup(cn, stmt);
        }
    }

 
    /**
     * <i>(Internal)</i> - Runs through the list of hotcard PANs, encrypting each one
     * and writing to a new hotcard PAN table.
     * 
     */    
    private static void processHotcards(PCIMigrationOption pci_migration_option, String target_table) throws Exception 
    {
        String  pan = null, rsp_code = null, auth_id_rsp = null, card_seq_nr = null, tel_nr = null;
        Timestamp last_used = null;
        int     batch_size = 0;
        int     commit_count = 0;
        boolean migration_committed = true;

        Connection      select_cn = null;
        Connection      insert_cn = null;
        PreparedStatement   select_stmt = null;
        PreparedStatement   insert_stmt = null;
        ResultSet       rs = null;
        try 
        {
            String column_name = "pan";
            recordAuditEntry( String.format( "Migration started for %s (Columns: %s).", "tm_hotcards", column_name ) );
            recordMigrationStarted();

            // The select and insert run on separate connections. Committing inserts every
            // COMMIT_COUNT rows therefore does not commit or close the open result set on
            // select_cn.
            select_cn = JdbcManager.getRealtimeConnection();    // Separate connections for the select
            insert_cn = JdbcManager.getRealtimeConnection();    // and insert statements
            
            System.out.print( "Retrieving records from tm_hotcards..." ); 
            // Prepare the select and insert statements.
            select_stmt = select_cn.prepareStatement( "SELECT * FROM tm_hotcards" );
            // target_table is joined into the SQL text, so only the fixed names chosen by the
            // callers may be passed. column_name is always "pan".
            insert_stmt = insert_cn.prepareStatement(
                  "INSERT INTO " + target_table + "("  +
                  column_name + "," + 
                  "rsp_code," + 
                  "auth_id_rsp," + 
                  "seq_nr," + 
                  "tel_nr," + 
                  "last_used) " + 
                  "VALUES (?,?,?,?,?,?)"
            );
            rs = select_stmt.executeQuery();
            System.out.println( "OK" );

            System.out.print( "Processing hotcards..." ); 
            while( rs.next() ) 
            {
                // A batch phase opens on the first row and again on the first row after each
                // commit. If the result set is empty, no batch phase is ever started.
                if ( migration_committed ) 
                {
                    recordBatchStarted();
                    batch_size = 0;
                }
                migration_committed = false;
                
                // The columns are read by position from SELECT *. The table's column order must
                // stay pan, rsp_code, auth_id_rsp, seq_nr, tel_nr, last_used, matching the insert
                // list.
                pan = rs.getString(1);
                rsp_code = rs.getString(2);
                auth_id_rsp = rs.getString(3);
                card_seq_nr = rs.getString(4);
                tel_nr = rs.getString(5);
                last_used = rs.getTimestamp(6);

                String encrypted_pan = null;
                // encrypted_pan stays null for any other option. The insert and the trim
                // comparison below then fail, so only MIGRATE and ROTATE_KEY can be passed here.
                switch( pci_migration_option ) 
                {
                case MIGRATE:
                    encrypted_pan = getEncryptedPan( pan );
                    break;
                case ROTATE_KEY:
                    encrypted_pan = reEncryptPan( pan );
                    break;
                default:
                    break;
                }

                insert_stmt.setString(1, encrypted_pan);
                insert_stmt.setString(2, rsp_code);
                insert_stmt.setString(3, auth_id_rsp);
                insert_stmt.setString(4, card_seq_nr);
                insert_stmt.setString(5, tel_nr);
                insert_stmt.setTimestamp(6, last_used );
                insert_stmt.execute();  // Insert the row into the target table
                // Only rows whose stored PAN changes count toward the batch total. Copied rows
                // still go in the target table, but if no row in the whole run changes,
                // num_hotcards_processed stays 0 and the tables are not switched.
                if ( !encrypted_pan.trim().equals( pan.trim() ) ) 
                {
                    batch_size++;
                }
                
                // Inserts commit every COMMIT_COUNT rows, for example after rows 10000, 20000 and
                // so on. Each commit closes the current batch phase and sets migration_committed,
                // so the next row opens a new batch. Rows already committed stay in the target
                // table if a later row throws.
                if ( ++commit_count == COMMIT_COUNT ) 
                {
                    System.out.print( "." );
                    JdbcManager.commit( insert_cn, insert_stmt );
                    recordBatchFinished( batch_size );
                    commit_count = 0;
                    migration_committed = true;
                }
            }
            System.out.println( "OK" );

            // The select connection is committed only after the loop has read every row.
            JdbcManager.commit( select_cn, select_stmt, rs );
            JdbcManager.commit( insert_cn, insert_stmt );  
            // Closes the last partial batch only if it holds uncommitted rows. When the row count
            // is an exact multiple of COMMIT_COUNT, the last batch was already closed inside the
            // loop and is not closed again.
            if ( !migration_committed ) 
            {
                recordBatchFinished( batch_size );
            }
            recordMigrationFinished();
        } 
        catch (Exception e) 
        {
            // The failure is logged as a process error and the process is closed, then rethrown.
            // The caller then skips the table switch and the second shadow clean.
            recordException( e );
            throw e;
        } 
        finally 
        {
            JdbcManager.cleanup( select_cn, select_stmt, rs );
            JdbcManager.cleanup( insert_cn, insert_stmt );
        }
    }
 
    
    /**
     * <i>(Internal)</i> - Runs through the list of hotcard PANs, encrypting each one
     * and writing to a new hotcard PAN table.
     * 
     */   
    private static void migrateHotcardPans() throws Exception 
    {
        String current_table = "";
        String target_table = "";

        printMigrateHeader();

        System.out.print( "\nCleaning shadow table ..." );
        // The shadow table is emptied before processing so the target holds only rows from this
        // run. It is emptied again after the switch.
        cleanHotcardsShadowTable();
        System.out.println( " OK" );

        System.out.println();
        // Lookup the hotcard table in use
        int current_table_nr = getCurrentHotcardsTable();
        // Lock values 1 and 0 both mean tm_hotcards_1 is live, and any other value means
        // tm_hotcards_2 is live. A missing lock row gives -1, which selects tm_hotcards_1 as the
        // target.
        if ( ( current_table_nr == 1) || ( current_table_nr == 0 ) ) 
        {
            target_table = "tm_hotcards_2";
            current_table = "tm_hotcards_1";
        }
        else
        {
            target_table = "tm_hotcards_1";
            current_table = "tm_hotcards_2";
        }
        System.out.println( "Current hotcards database table : " + current_table );
        System.out.println( "Target hotcards database table : " + target_table );
        System.out.println();

        // Encrypt pans in current table and write to shadow table. 
        processHotcards( PCIMigrationOption.MIGRATE, target_table );

        // If anything was migrated, then switch hotcard tables
        if ( num_hotcards_processed > 0 ) 
        {
            System.out.print( "\nSwitching tables..." );
            // The switch runs only after processHotcards returns normally. By then every row has
            // been inserted and committed into the target table.
            switchHotcardTables();
            System.out.println( " OK" );
        } 
        else 
        {
            System.out.println( "\nNo hotcard data was affected. Tables will not be switched.");
        }

        System.out.print( "\nCleaning shadow table ..." );
        cleanHotcardsShadowTable();
        System.out.println( " OK" );
        printFooter();
    } 
    
    
    /**
     * <i>(Internal)</i> - Runs through the list of hotcard PANs, re-encrypting each one
     * and writing to a new hotcard PAN table.
     * 
     */   
    private static void rotatePanEncryptionKey() throws Exception 
    {
        String current_table = "";
        String target_table = "";
        
        printRotateKeyHeader();
        
        // Empty the shadow table
        System.out.print( "\nCleaning shadow table ..." );
        cleanHotcardsShadowTable();
        System.out.println( " OK" );

        System.out.println();
        // Lookup the hotcard table in use
        int current_table_nr = getCurrentHotcardsTable();
        // Same table choice as in migrateHotcardPans: lock 0 or 1 makes tm_hotcards_2 the target.
        if ( ( current_table_nr == 1) ||( current_table_nr == 0 ) ) 
        {
            target_table = "tm_hotcards_2";
            current_table = "tm_hotcards_1";
        }
        else
        {
            target_table = "tm_hotcards_1";
            current_table = "tm_hotcards_2";
        }
        System.out.println("Current hotcards database table : " + current_table);
        System.out.println("Target hotcards database table : " + target_table);
        System.out.println();
        
        // Re-encrypt pans in current table and write to shadow table. 
        processHotcards( PCIMigrationOption.ROTATE_KEY, target_table );
        
        // If anything was migrated, then switch hotcard tables
        if ( num_hotcards_processed > 0 ) 
        {
            System.out.print( "\nSwitching tables..." );
            switchHotcardTables();
            System.out.println( " OK" );
        } 
        else 
        {
            System.out.println( "\nNo hotcard data was affected. Tables will not be switched.");
        }
        System.out.print( "\nCleaning shadow table ..." );
        cleanHotcardsShadowTable();
        System.out.println( " OK" );
        printFooter();
    }
    
    
    
    /**
     * Retrieves details of the currently active data/PAN encryption key from the Realtime database.
     * Returns true if a key was found.
     */
    private static boolean retrieveCurrentKeyDetails() throws SQLException {
        
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        
        boolean found_key = false;
        
        try 
        {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareCall("{call pki_keys_get(?)}");
            stmt.setNull(1, java.sql.Types.INTEGER);
            stmt.execute();
            rs = stmt.getResultSet();
            // Only the first row is used. Column 1 gives the key number and column 3 its creation
            // time. The null argument is passed as a SQL INTEGER.
            if( rs.next() ) {
                current_key_nr = rs.getInt(1);
                current_key_timestamp = rs.getTimestamp(3);
                found_key = true;
            }
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        
        return found_key;
        
    }
    
    
    private static void closeSecurityManager() {
        
        // The field is set to null after dispose, so repeated calls, such as the call in main's
        // finally block, do nothing.
        if( security_manager != null ) {
            security_manager.dispose();
            security_manager = null;
        }
    }
    
        
    /**
     * The pre-operation validation includes:
     * - Check that the Realtime database has a valid data/PAN encryption key.
     * - Inform the user which encryption key the operation will be performed with, and get confirmation.
     * - Ensure that the data/PAN encryption key in the Certificate Manager is in sync with
     *   the Realtime database version.
     */
    private static void performPreOperationValidation( String note ) throws Exception {
        
        // Check that a data/PAN key exists in the Realtime database
        if( !retrieveCurrentKeyDetails() ) {
            System.err.println(
                    "ERROR: According to the Realtime database the Certificate Manager key store\n" +
                    "       does not contain any data/PAN encryption keys.  Either the database is\n" +
                    "       out of sync with the keystore, or data migration is not applicable.\n");
            closeSecurityManager();
            // System.exit does not reach main's finally block, so the security manager is closed
            // explicitly before each exit.
            System.exit(1);
        }

        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        String creation_date_str = date_format.format(current_key_timestamp);
        
        // Inform the user about which key will be used, and get confirmation from them.
        // This does not apply when running in silent mode.
        if( !silent ) {
            System.out.print(
                "Current data/PAN encryption key details:\n" +
                "   Key number:     " + current_key_nr + "\n" +
                "   Creation date:  " + creation_date_str + "\n" +
                "\n" +
                "IMPORTANT:\n" +
                note + "\n" +
                "Start data migration (y/n)? ");
            
            BufferedReader input_reader = new BufferedReader(new InputStreamReader(System.in));
            String input = null;
            // The prompt repeats until the answer is "y" or "n", in any case. At end of input,
            // readLine returns null, which matches neither answer, so the loop keeps asking.
            do {
                try {
                    input = input_reader.readLine();
                    if( input != null )
                        input = input.toLowerCase();
                } 
                catch (IOException e) 
                { 
                    /* Ignored; the user is prompted again */ 
                }
            } while( !"y".equals(input) && !"n".equals(input) );
            System.out.println();
    
            // The user declined, so the process exits with status 0 before contacting the
            // Certificate Manager.
            if( "n".equals(input) ) {
                closeSecurityManager();
                System.exit(0);
            }
        }

        // Check that CMS is loaded with the same encryption key as the Realtime database
        int current_cms_key_nr = getSecurityManager().getCurrentKeyNumber();

        // Encryption goes through the Certificate Manager. Its loaded key must be the database's
        // active key, or rows would be written under a key the database does not report.
        if( current_cms_key_nr != current_key_nr ) {
            System.err.println(
                    "ERROR: The data/PAN encryption key currently loaded by the Certificate Manager\n" +
                    "       service (key nr: " + current_cms_key_nr + ") does not equal the currently\n" +
                    "       active key stored in the Realtime database (key nr: " + current_key_nr + ").\n" +
                    "       Please resync or restart Certificate Manager, then rerun this utility.\n");
            closeSecurityManager();
            System.exit(1);
        }
        
        recordAuditEntry( "Data/PAN encryption key (key nr: " + current_key_nr + ", " +
                "creation date: " + creation_date_str + ") will be used for current " +
                "data migration process.");
        
    }
    
    
    /**
     * The pre-migration validation includes:
     * - Check that the Realtime database has a valid data/PAN encryption key.
     * - Inform the user which encryption key the migration will be performed with, and get confirmation.
     * - Ensure that the data/PAN encryption key in the Certificate Manager is in sync with
     *   the Realtime database version.
     */
    private static void performPreMigrationValidation() throws Exception 
    {
        String note = 
            "Before data migration can commence, stop all payments services except for Certificate Manager.\n" +
            "All services must remain stopped for the entire duration of the migration process.\n";
        
        performPreOperationValidation( note );
    }
    
    
    /**
     * The pre-rotation validation includes:
     * - Check that the Realtime database has a valid data/PAN encryption key.
     * - Inform the user which encryption key the rotation will be performed with, and get confirmation.
     * - Ensure that the data/PAN encryption key in the Certificate Manager is in sync with
     *   the Realtime database version.
     */
    private static void performPreRotationValidation() throws Exception 
    {
        String note = 
            "Before data migration can commence, the following steps must have been taken:\n" +
            "   (1) Stop all payments services except for Certificate Manager.  All services\n" +
            "       must remain stopped for the entire duration of the migration process.\n" +
            "   (2) Generate a new data/PAN encryption key via the SecurityUtils\n" +
            "       command-line utility.  All data encrypted under the old/compromised key\n" +
            "       will be re-encrypted under this new key.\n" +
            "   (3) Resync or restart the Certificate Manager service, which will cause it\n" +
            "       to load the new key.\n\n" +
            "If any of these steps have not been performed yet, please perform them now before\n" +
            "continuing.\n";
        
        performPreOperationValidation( note );
    }
    
    
    private static boolean validArguments( CommandLineArgs args ) 
    {
        // Exactly one of -migrate or -rotatekey is required. Neither one, or both together, prints
        // usage and fails validation.
        if ( !args.containsNamedArg( PCIMigrationOption.MIGRATE.getCmdLineArg() ) && !args.containsNamedArg( PCIMigrationOption.ROTATE_KEY.getCmdLineArg() ) )
        {
            printUsage( "No migration option specified." );
            return false;
        }
        else if ( args.containsNamedArg( PCIMigrationOption.MIGRATE.getCmdLineArg() ) && args.containsNamedArg( PCIMigrationOption.ROTATE_KEY.getCmdLineArg() ) )
        {
            printUsage( "Only one migration option may be specified." );
            return false;
        }
        
        // silent defaults to false, so the confirmation prompt is shown unless it is asked for.
        silent = args.getNamedArgAsBoolean( "silent", false );
        
        return true;
    }



    private static enum PCIMigrationOption 
    {
        MIGRATE ( "migrate" ),
        ROTATE_KEY ( "rotatekey" );
        
        private String cmdline_arg;
        PCIMigrationOption( String cmdline_arg) 
        {
            this.cmdline_arg = cmdline_arg;
        } 
        public String getCmdLineArg() 
        {
            return cmdline_arg;
        }
    }
    
    
    
    /**
     * <i>(Program Entry Point)</i> - The entry point to the <code>HotcardMigration</code> command line application.
     * 
     * <pre>
     * Usage: postjava belvidor.realtime.apps.tranmgr.HotcardMigration [-migrate | -rotatekey] [/silent]
     * 
     * Arguments: [/silent]
     *        /silent - Do not prompt the user.
     * </pre>
     * 
     * @param args
     *            - The command line arguments.
     */
    public static void main(String[] args) 
    {
        try 
        {
            // Check whether arguments are valid
            CommandLineArgs commandline_args = new CommandLineArgs(args);           
            if ( !validArguments( commandline_args ) ) 
            {
                System.exit(1);
            }
            boolean is_migration = commandline_args.containsNamedArg( PCIMigrationOption.MIGRATE.getCmdLineArg() );
            boolean is_rotation = commandline_args.containsNamedArg( PCIMigrationOption.ROTATE_KEY.getCmdLineArg() );
            
            // Perform any checks required before the operation commences
            if ( is_migration )
            {
                performPreMigrationValidation();
            }
            else if ( is_rotation ) 
            {
                performPreRotationValidation();
            }
                
            // Initialise the objects required
            EventRecorder.register( new ProcessLogScribe() );
            getSecurityManager();
            // Properties are loaded after the key checks, and the protect setting is checked only
            // after the user has confirmed.
            SystemProperties.loadFromDatabase( "Transaction Manager", true );
            boolean should_protect_hotcard_pans = SystemProperties.shouldProtectHotcardPans();

            if ( is_migration ) 
            {
                 // If protection is off, nothing is written. A message is printed and the process
                 // exits normally.
                 if ( should_protect_hotcard_pans ) 
                 {
                      migrateHotcardPans();
                 } 
                 else 
                 {
                      System.out.println( "In order to migrate hotcards to a PCI DSS compliant state, the\n" + 
                                "belvidor.tranmgr.protect_hotcard_pans system property must be set to true or\n" + 
                                "a PCI DSS enforcing license must be present.");
                 }
            } 
            else if ( is_rotation ) 
            {
                 if ( should_protect_hotcard_pans )
                 {
                    rotatePanEncryptionKey();
                 } 
                 else 
                 {
                    System.out.println("In order to rotate the pan encryption key for the current hotcards,\n" +
                            "the belvidor.tranmgr.protect_hotcard_pans system property must be set to true\n" +
                            "or a PCI DSS enforcing license must be present.");
                 }
            }
        } 
        catch (Exception e) 
        {
            // Any failure is printed instead of being passed on. The finally block still closes
            // the security manager.
            System.out.println(e.getMessage());
            e.printStackTrace();
        } 
        finally 
        {
            closeSecurityManager();
        }
    }

}
