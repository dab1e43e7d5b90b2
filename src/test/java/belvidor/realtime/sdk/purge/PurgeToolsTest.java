package belvidor.realtime.sdk.purge;

import static belvidor.realtime.sdk.util.ToolRun.query;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import belvidor.realtime.apps.utils.PurgeAuditTrail;

/**
 * PurgeUtil and PurgeAuditTrail, each run as its user runs it against the stand-in database: the
 * rows older than the retention period go, in batches, and the purge is written to the audit trail
 * (at_log, src/main/sql/70_maintenance.sql); a missing parameter exits with 1, a table that is not
 * in the database with 2.
 */
public class PurgeToolsTest
{
    @Test
    public void purgeUtilDeletesTheOldRowsInBatchesAndAuditsThePurge() throws Exception
    {
        // Created if absent and then emptied, so every run starts from the same five rows.
        update("CREATE TABLE IF NOT EXISTS t14_purge (id INT PRIMARY KEY, created DATETIME NOT NULL)");
        update("DELETE FROM t14_purge");
        // Rows 1 to 3 are 8 to 10 days old, past the 5-day retention. Rows 4 and 5 are within it.
        update("INSERT INTO t14_purge VALUES (1, NOW() - INTERVAL 10 DAY), (2, NOW() - INTERVAL 9 DAY), (3, NOW() - INTERVAL 8 DAY), (4, NOW() - INTERVAL 1 DAY), (5, NOW())");

        String output = run(0, PurgeUtil.class.getName(), "-table_name:t14_purge", "-age_column:created", "-retention_period:5", "-retention_unit:DAYS", "-batch_size:2");
        // 3 old rows in batches of 2 give one batch of 2 and then one of 1, 3 rows in all.
        assertTrue(output, output.contains("Batch finished. 2 Rows purged"));
        assertTrue(output, output.contains("Purge finished. 3 Rows purged"));
        assertEquals("4,5", query("SELECT GROUP_CONCAT(id ORDER BY id) FROM t14_purge"));
        // Only the newest audit row of this table counts, since earlier runs leave their own rows.
        String audit = query("SELECT description FROM at_log WHERE object_name = '(Purge: t14_purge)' ORDER BY at_nr DESC LIMIT 1");
        assertTrue(audit, audit.contains("Records older than 5 DAYS will be purged in batches of 2."));
    }

    @Test
    public void purgeUtilExitsWithOneOnAMissingParameterAndTwoOnAnUnknownTable() throws Exception
    {
        // Without -retention_unit the tool prints its usage and exits with 1.
        String output = run(1, PurgeUtil.class.getName(), "-table_name:t14_purge", "-age_column:created", "-retention_period:5");
        assertTrue(output, output.contains("Usage:"));

        // All parameters are given, so exit value 2 comes only from the missing table.
        run(2, PurgeUtil.class.getName(), "-table_name:t14_no_such_table", "-age_column:created", "-retention_period:5", "-retention_unit:DAYS");
    }

    @Test
    public void purgeAuditTrailDeletesTheOldAuditRowsAndRejectsABadPeriod() throws Exception
    {
        // 400 days is beyond 12 months and 100 days is within them, so exactly one of the two rows
        // is purged.
        update("INSERT INTO at_log (date_time, user_name, object_name, description) VALUES (NOW() - INTERVAL 400 DAY, 't14', 't14_old', 'old')");
        update("INSERT INTO at_log (date_time, user_name, object_name, description) VALUES (NOW() - INTERVAL 100 DAY, 't14', 't14_kept', 'kept')");
        try
        {
            run(0, PurgeAuditTrail.class.getName(), "-retention_period:12", "-retention_unit:MONTHS");
            assertEquals("0", query("SELECT COUNT(*) FROM at_log WHERE object_name = 't14_old'"));
            assertEquals("1", query("SELECT COUNT(*) FROM at_log WHERE object_name = 't14_kept'"));

            // A period that is not a number is refused with the usage and exit value 1.
            String output = run(1, PurgeAuditTrail.class.getName(), "-retention_period:twelve", "-retention_unit:MONTHS");
            assertTrue(output, output.contains("Usage:"));
        }
        finally
        {
            // Removes both test rows by their user, even after a failed assertion.
            update("DELETE FROM at_log WHERE user_name = 't14'");
        }
    }
}
