package belvidor.realtime.apps.activeactivesafqextracttool;

import static belvidor.realtime.sdk.util.ToolRun.query;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Test;

import belvidor.realtime.TestHome;

/**
 * ActiveActiveSAFQExtractTool, run as its user runs it against the stand-in database (aa_get_q_id,
 * aa_get_msg_nrs, aa_get_msg and aa_update_msg, src/main/sql/70_maintenance.sql and 20_node.sql): it
 * writes an entity's pending queue messages to the extract file, one line each, and marks them as
 * processed externally, but none when the file cannot be written, nor one queued after the extract
 * read the message numbers; an unknown mode, or an entity without the queue, is refused with exit
 * value 1.
 */
public class ActiveActiveSAFQExtractToolTest
{
    private static final int QUEUE_ID = 47515;

    @Test
    public void extractsThePendingMessagesAndMarksThemProcessed() throws Exception
    {
        update("REPLACE INTO aa_msg_q_cfg VALUES (?, 't14', 'Store-and-Forward', 10, 30, 5, 7, 14, 2)", QUEUE_ID);
        update("DELETE FROM aa_msg_q WHERE queue_id = ?", QUEUE_ID);
        String insert = "INSERT INTO aa_msg_q (queue_id, state, entity_id, msg_type, ext_msg_type, last_updated, retry_count) VALUES (?, ?, ?, ?, 0, '2026-03-04 05:06:07', 1)";
        update(insert, QUEUE_ID, 0, "card-1", 200);
        update(insert, QUEUE_ID, 100, "card-2", 200);
        update(insert, QUEUE_ID, 50, "card-3", 420);
        File extract = new File(TestHome.dir(), "t14-safq-extract.txt");
        try
        {
            String output = run(0, ActiveActiveSAFQExtractTool.class.getName(), "-mode", "extract_and_process_pending", "-entity", "t14", "-filename", extract.getPath());
            assertTrue(output, output.contains("Extract completed."));
            String first = query("SELECT MIN(message_nr) FROM aa_msg_q WHERE queue_id = ?", QUEUE_ID);
            long nr = Long.parseLong(first);
            assertEquals(nr + "," + QUEUE_ID + ",0,card-1,200,0,0304050607,1,10\n" + (nr + 2) + "," + QUEUE_ID + ",50,card-3,420,0,0304050607,1,10\n",
                    new String(Files.readAllBytes(extract.toPath()), StandardCharsets.UTF_8));
            assertEquals("card-1:102,card-2:100,card-3:102",
                    query("SELECT GROUP_CONCAT(entity_id, ':', state ORDER BY entity_id) FROM aa_msg_q WHERE queue_id = ?", QUEUE_ID));

            // an extract file that cannot be written (a full disk): the message stays pending
            update("UPDATE aa_msg_q SET state = 0 WHERE queue_id = ? AND entity_id = 'card-1'", QUEUE_ID);
            run(1, ActiveActiveSAFQExtractTool.class.getName(), "-mode", "extract_and_process_pending", "-entity", "t14", "-filename", "/dev/full");
            assertEquals("0", query("SELECT state FROM aa_msg_q WHERE queue_id = ? AND entity_id = 'card-1'", QUEUE_ID));

            output = run(1, ActiveActiveSAFQExtractTool.class.getName(), "-mode", "extract_all", "-entity", "t14", "-filename", extract.getPath());
            assertTrue(output, output.contains("Invalid mode 'extract_all' specified."));
            output = run(1, ActiveActiveSAFQExtractTool.class.getName(), "-mode", "extract_pending", "-entity", "t14_nobody", "-filename", extract.getPath());
            assertTrue(output, output.contains("The entity t14_nobody does not have a SAFQ queue."));
        }
        finally
        {
            update("DELETE FROM aa_msg_q WHERE queue_id = ?", QUEUE_ID);
            update("DELETE FROM aa_msg_q_cfg WHERE queue_id = ?", QUEUE_ID);
        }
    }

    @Test
    public void aMessageQueuedDuringTheExtractStaysPending() throws Exception
    {
        update("REPLACE INTO aa_msg_q_cfg VALUES (?, 't14', 'Store-and-Forward', 10, 30, 5, 7, 14, 2)", QUEUE_ID);
        update("DELETE FROM aa_msg_q WHERE queue_id = ?", QUEUE_ID);
        final String insert = "INSERT INTO aa_msg_q (queue_id, state, entity_id, msg_type, ext_msg_type, last_updated, retry_count) VALUES (?, 0, ?, 200, 0, NOW(3), 0)";
        update(insert, QUEUE_ID, "card-1");
        File extract = new File(TestHome.dir(), "t14-safq-extract-live.txt");
        try
        {
            new ActiveActiveSAFQExtractTool()
            {
                protected Enumeration<Long> getMessageNumbers() throws Exception
                {
                    Enumeration<Long> message_nrs = super.getMessageNumbers();
                    update(insert, QUEUE_ID, "card-2");
                    return message_nrs;
                }
            }.run(new String[] { "-mode", "extract_and_process_pending", "-entity", "t14", "-filename", extract.getPath() });
            assertEquals("card-1:102,card-2:0",
                    query("SELECT GROUP_CONCAT(entity_id, ':', state ORDER BY entity_id) FROM aa_msg_q WHERE queue_id = ?", QUEUE_ID));
        }
        finally
        {
            update("DELETE FROM aa_msg_q WHERE queue_id = ?", QUEUE_ID);
            update("DELETE FROM aa_msg_q_cfg WHERE queue_id = ?", QUEUE_ID);
        }
    }
}
