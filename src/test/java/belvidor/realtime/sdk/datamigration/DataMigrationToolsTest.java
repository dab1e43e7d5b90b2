package belvidor.realtime.sdk.datamigration;

import static belvidor.realtime.sdk.util.ToolRun.query;
import static belvidor.realtime.sdk.util.ToolRun.row;
import static belvidor.realtime.sdk.util.ToolRun.rows;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.apps.activeactive.datamigration.ActiveLinkMsgQSensitiveDataMigrationUtil;
import belvidor.realtime.apps.utils.PTHTSensitiveDataMigrationUtil;

/**
 * The sensitive data migration tools on the sdk.datamigration framework, run as their users run them
 * against the stand-in database: PTHTSensitiveDataMigrationUtil lists the persistent timed hash
 * tables of its data source's database, and migrates one in batches behind an identity column that it adds and drops again, with
 * its progress in dm_progress and its steps in the audit trail (src/main/sql/70_maintenance.sql);
 * ActiveLinkMsgQSensitiveDataMigrationUtil stops when its user declines, and rejects an unknown
 * argument, and a run leaves its run, phases and details in the process log (41b_processlog.sql). The rows here hold no encrypted data, whose re-encryption takes the key from the
 * Certificate Manager; the tools need a current data encryption key (pki_keys) and the Certificate
 * Manager's address (pki_certmgr_config), which the test adds if the database has none.
 */
public class DataMigrationToolsTest
{
    /**
     * These record only what this class inserted, so the cleanup leaves rows the database already
     * had.
     */
    private static boolean added_key;
    private static boolean added_config;

    @BeforeClass
    public static void keyAndCertificateManagerAddress() throws Exception
    {
        TestHome.use();
        added_key = query("SELECT COUNT(*) FROM pki_keys WHERE state = 1").equals("0");
        if (added_key)
        {
            // The check value marks the row that the cleanup deletes.
            update("INSERT INTO pki_keys (state, creation_date, check_value) VALUES (1, NOW(3), 't14')");
        }
        added_config = query("SELECT COUNT(*) FROM pki_certmgr_config").equals("0");
        if (added_config)
        {
            // Only the presence of the address is needed, since the rows migrated here hold no
            // encrypted data; the port marks the row for the cleanup.
            update("INSERT INTO pki_certmgr_config (host, service_port) VALUES ('127.0.0.1', 47599)");
        }
    }

    @AfterClass
    public static void removeKeyAndAddress() throws Exception
    {
        if (added_key)
        {
            update("DELETE FROM pki_keys WHERE check_value = 't14'");
        }
        if (added_config)
        {
            update("DELETE FROM pki_certmgr_config WHERE service_port = 47599");
        }
    }

    @Test
    public void pthtToolListsAndMigratesAPersistentTimedHashTable() throws Exception
    {
        update("CREATE TABLE IF NOT EXISTS PTH_t14 (k VARCHAR(20) PRIMARY KEY, v VARBINARY(200) NULL)");
        // REPLACE resets the three rows on each run, and deleting the progress makes the migration
        // start from the first row.
        update("REPLACE INTO PTH_t14 VALUES ('a', NULL), ('b', NULL), ('c', NULL)");
        update("DELETE FROM dm_progress WHERE table_name = 'PTH_t14'");

        // a table of another database of the server is not the data source's
        update("CREATE DATABASE IF NOT EXISTS realtime_t21");
        update("CREATE TABLE IF NOT EXISTS realtime_t21.PTH_elsewhere (k INT)");
        String output;
        try
        {
            output = run(0, PTHTSensitiveDataMigrationUtil.class.getName(), "-listonly:true");
        }
        finally
        {
            // Dropped in finally, so the other database does not outlive a failed listing.
            update("DROP DATABASE realtime_t21");
        }
        // The newlines on both sides match a whole line, not a longer name that contains PTH_t14.
        assertTrue(output, output.contains("\nPTH_t14\n"));
        assertFalse(output, output.contains("PTH_elsewhere"));

        // A batch size of 2 over 3 rows gives two batches, the second with one row.
        output = run(0, PTHTSensitiveDataMigrationUtil.class.getName(), "-table:PTH_t14", "-columns:\"v\"", "-silent:true", "-batchsize:2");
        assertTrue(output, output.contains("Adding identity column \"rtfw_pth_dm_progress\" with index \"ix_rtdm_progress_1\" to table \"PTH_t14\""));
        assertTrue(output, output.contains("Batch finished."));
        assertTrue(output, output.contains("Migration finished."));
        assertTrue(output, output.contains("Dropping index \"ix_rtdm_progress_1\" and column \"rtfw_pth_dm_progress\" from table \"PTH_t14\""));
        // The identity column that was added must be gone from the table afterwards.
        assertEquals("0", query("SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'PTH_t14' AND COLUMN_NAME = 'rtfw_pth_dm_progress'"));
        // No progress value is left for the table once the migration has finished.
        assertNull(query("SELECT row_nr FROM dm_progress WHERE table_name = 'PTH_t14'"));
        // Takes the newest audit entry for the table, which is this run's.
        String audit = query("SELECT description FROM at_log WHERE object_name = '(data migration: PTH_t14)' ORDER BY at_nr DESC LIMIT 1");
        assertTrue(audit, audit.startsWith("Migration started for PTH_t14 (Key column: rtfw_pth_dm_progress) (Columns: v)."));
    }

    @Test
    public void activeLinkToolStopsWhenDeclinedAndRejectsAnUnknownArgument() throws Exception
    {
        // Only audit entries above this number belong to this run.
        String before = query("SELECT COALESCE(MAX(at_nr), 0) FROM at_log");
        // An answer that is neither y nor n comes first, then n declines, and no migration entry
        // may follow.
        String output = run(TestHome.use(), "maybe\nn\n", 0, ActiveLinkMsgQSensitiveDataMigrationUtil.class.getName());
        assertTrue(output, output.contains("Start data migration (y/n)?"));
        assertEquals("0", query("SELECT COUNT(*) FROM at_log WHERE at_nr > ? AND object_name LIKE '(data migration%'", Long.valueOf(before)));

        // An unknown argument ends the tool with exit code 1.
        output = run(1, ActiveLinkMsgQSensitiveDataMigrationUtil.class.getName(), "-silent:true", "-bogus:1");
        assertTrue(output, output.contains("Incorrect arguments have been supplied."));
    }

    @Test
    public void activeLinkToolRunIsKeptInTheProcessLog() throws Exception
    {
        File log = new File(TestHome.use(), "log/application.log");
        long log_length = log.length();
        String last_run = query("SELECT COALESCE(MAX(process_run_id), 0) FROM pl_run");

        run(0, ActiveLinkMsgQSensitiveDataMigrationUtil.class.getName(), "-silent:true");

        String run_id = query("SELECT MAX(process_run_id) FROM pl_run WHERE process_run_id > ?", Long.valueOf(last_run));
        // The run has ended (1 is true) with result 10, and its entity names the table, key column
        // and columns.
        assertEquals(Arrays.asList("Data Migration", "aa_msg_q (Key column: message_nr) (Columns: short_data, long_data)", "1", "10"),
                row("SELECT process, process_entity, datetime_end IS NOT NULL, result_value FROM pl_run WHERE process_run_id = ?", run_id));
        assertEquals(Arrays.asList(Arrays.asList("0", "Data Migration Started", "10"), Arrays.asList("1", "Data Migration Completed", "10")),
                rows("SELECT run_phase_nr, phase_name, result_value FROM pl_phase WHERE process_run_id = ? AND datetime_end IS NOT NULL ORDER BY run_phase_nr", run_id));
        // Event 51 of phase 0 carries the phase name as its third parameter.
        assertEquals(Arrays.asList("51", "RealtimeSDK", "Data Migration Started"),
                row("SELECT d.event_id, d.event_interface, p.param_3 FROM pl_phase_detail d JOIN pl_phase_detail_params p USING (process_run_id, run_phase_nr, process_run_detail_nr) WHERE process_run_id = ? AND run_phase_nr = 0", run_id));
        // ISO_8859_1 maps each byte to one character, so the byte length before the run is the
        // character offset of what this run appended.
        String logged = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1).substring((int) log_length) : "";
        assertEquals("", logged);
    }
}
