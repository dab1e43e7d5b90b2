package belvidor.realtime.sdk.activelink;

import static belvidor.realtime.sdk.util.ToolRun.copyHome;
import static belvidor.realtime.sdk.util.ToolRun.query;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * ActiveLinkCleaner, run as its user runs it against the stand-in database (aa_msg_q_cfg, aa_msg_q
 * and aa_clean_msg_q, src/main/sql/70_maintenance.sql): for each queue, completed and aborted
 * messages past their retention periods go, and undelivered ones past the drop dead age are aborted;
 * without the data source it exits with 1.
 */
public class ActiveLinkCleanerTest
{
    private static final int QUEUE_ID = 47514;

    @Test
    public void cleansEachQueueByItsRetentionPeriods() throws Exception
    {
        // completed messages kept 7 days, aborted 14, undelivered dropped after 2
        update("REPLACE INTO aa_msg_q_cfg VALUES (?, 't14', 'Store-and-Forward', 10, 30, 5, 7, 14, 2)", QUEUE_ID);
        // Rows left by an earlier run are removed first, so the grouped result below holds only
        // this test's six rows.
        update("DELETE FROM aa_msg_q WHERE queue_id = ?", QUEUE_ID);
        String insert = "INSERT INTO aa_msg_q (queue_id, state, entity_id, msg_type, ext_msg_type, last_updated) VALUES (?, ?, ?, 1, 0, NOW() - INTERVAL ? DAY)";
        // Each row's entity_id names its case and its age is given in days. A row is past its
        // period when its age exceeds the configured days, so 8 is past the 7 kept for completed
        // rows and 6 is not.
        update(insert, QUEUE_ID, 99, "delivered-old", 8);
        update(insert, QUEUE_ID, 102, "delivered-new", 6);
        update(insert, QUEUE_ID, 100, "aborted-old", 15);
        update(insert, QUEUE_ID, 100, "aborted-new", 8);
        // At 3 days this row is past the 2-day drop dead age. It is expected back with state 100,
        // the state of the aborted rows, rather than deleted.
        update(insert, QUEUE_ID, 1, "undelivered-old", 3);
        update(insert, QUEUE_ID, 50, "undelivered-new", 0);
        try
        {
            run(0, ActiveLinkCleaner.class.getName());

            // Ordering by entity_id makes the concatenation deterministic. The old completed (8 >
            // 7) and old aborted (15 > 14) rows are gone, and the rest keep their state apart from
            // undelivered-old.
            assertEquals("aborted-new:100,delivered-new:102,undelivered-new:50,undelivered-old:100",
                    query("SELECT GROUP_CONCAT(entity_id, ':', state ORDER BY entity_id) FROM aa_msg_q WHERE queue_id = ?", QUEUE_ID));
        }
        finally
        {
            // Both queue rows and the queue's configuration are removed even when the run or the
            // assertion fails.
            update("DELETE FROM aa_msg_q WHERE queue_id = ?", QUEUE_ID);
            update("DELETE FROM aa_msg_q_cfg WHERE queue_id = ?", QUEUE_ID);
        }
    }

    @Test
    public void exitsWithOneWithoutTheDataSource() throws Exception
    {
        File home = copyHome("cleaner-no-datasource");
        Files.delete(new File(home, "realtime/datasources/.bindings").toPath());
        String output = run(home, "", 1, ActiveLinkCleaner.class.getName());
        assertTrue(output, output.contains("An error occurred while retrieving datasource \"realtime\""));
    }
}
