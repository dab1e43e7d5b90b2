package belvidor.realtime.apps.cbp.termcounts;

import static belvidor.realtime.sdk.util.ToolRun.row;
import static belvidor.realtime.sdk.util.ToolRun.rows;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.eventrecorder.events.InvalidTermCountError;
import belvidor.realtime.sdk.util.convert.Base64;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * The command-line tools of the terminal counts, each run as its user runs it against the stand-in
 * database: on good input and on the mistake that its code checks for.
 */
public class CbpToolsTest
{
    private static final int PARTICIPANT = 91301;
    private static final int TERM_TYPE = 91301;

    @BeforeClass
    public static void useHome() throws Exception
    {
        TestHome.use();
        // SecurityManager, which the tools hash with, reads the Certificate Manager's address and the
        // current data key at start (neither is used for these hashes).
        update("INSERT INTO pki_certmgr_config (host, service_port) SELECT '127.0.0.1', 47899 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM pki_certmgr_config)");
        // A current key (state 1) is generated only when none exists yet.
        if (rows("SELECT 1 FROM pki_keys WHERE state = 1").isEmpty())
        {
            String output = run(-1, "belvidor.realtime.apps.tranmgr.SecurityUtils", "-g");
            assertTrue(output, output.contains("was generated and set as the current key"));
        }
    }

    @Test
    public void terminalCounterStoresTheCountsWithTheirHmacAndFlagsATamperedOne() throws Exception
    {
        update("DELETE FROM term WHERE participant_id = ?", PARTICIPANT);
        update("DELETE FROM cbp_term_counts WHERE participant_id IN (?, ?)", PARTICIPANT, PARTICIPANT + 1);
        // There are two active terminals and one inactive one, so the counter is expected to store
        // 2.
        update("INSERT INTO term (id, term_type, term_active, participant_id) VALUES ('T1391301', ?, 1, ?), ('T2391301', ?, 1, ?), ('T3391301', ?, 0, ?)",
                TERM_TYPE, PARTICIPANT, TERM_TYPE, PARTICIPANT, TERM_TYPE, PARTICIPANT);
        // Counts are kept per month as yyyyMM, so the test works on the current month.
        String month = new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date());
        // a count of this month whose HMAC does not match it
        update("INSERT INTO cbp_term_counts (participant_id, count_date, term_count, term_type, secure_value) VALUES (?, ?, 5, ?, 'tampered')",
                PARTICIPANT + 1, month, TERM_TYPE);
        // Only events logged after this number belong to this run.
        long last_event_nr = lastEventNr();
        try
        {
            run(0, TerminalCounter.class.getName());

            List<String> count = row("SELECT term_count, secure_value FROM cbp_term_counts WHERE participant_id = ? AND count_date = ? AND term_type = ?",
                    PARTICIPANT, month, TERM_TYPE);
            assertEquals("2", count.get(0));
            // The stored secure_value must equal the HMAC that TerminalCount computes for the same
            // participant, type, count and month.
            assertEquals(new TerminalCount(PARTICIPANT, TERM_TYPE, 2, month).getHashedCount(), count.get(1));

            // The event's parameters are the month, the terminal type and the participant with the
            // tampered count.
            List<String> event = row("SELECT param_1, param_2, param_3 FROM sf_supp_evt_log WHERE event_nr > ? AND supported_entity = 'Terminal Counter' AND event_id = ? AND param_3 = ?",
                    last_event_nr, InvalidTermCountError.SUPPORT_ID, "" + (PARTICIPANT + 1));
            assertEquals(Arrays.asList(month, "" + TERM_TYPE, "" + (PARTICIPANT + 1)), event);
            // The participant whose count is correct must raise no such event.
            assertTrue(rows("SELECT 1 FROM sf_supp_evt_log WHERE event_nr > ? AND event_id = ? AND param_3 = ?",
                    last_event_nr, InvalidTermCountError.SUPPORT_ID, "" + PARTICIPANT).isEmpty());
        }
        finally
        {
            update("DELETE FROM term WHERE participant_id = ?", PARTICIPANT);
            update("DELETE FROM cbp_term_counts WHERE participant_id IN (?, ?)", PARTICIPANT, PARTICIPANT + 1);
        }
    }

    @Test
    public void terminalCountPurgerRemovesTheMonthsPastRetentionAndStopsWithoutADataSource() throws Exception
    {
        String month = new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date());
        update("DELETE FROM cbp_term_counts WHERE participant_id = ?", PARTICIPANT);
        // One month far past retention and the current month; only the current one may remain.
        update("INSERT INTO cbp_term_counts (participant_id, count_date, term_count, term_type, secure_value) VALUES (?, '201901', 1, ?, 'x'), (?, ?, 1, ?, 'x')",
                PARTICIPANT, TERM_TYPE, PARTICIPANT, month, TERM_TYPE);
        try
        {
            run(0, TerminalCountPurger.class.getName());
            assertEquals(Arrays.asList(month), column("SELECT count_date FROM cbp_term_counts WHERE participant_id = ?", PARTICIPANT));

            // a home without the "realtime" data source
            File empty_home = new File(TestHome.dir(), "cbp-tools-empty-home");
            empty_home.mkdirs();
            // Exit value 2 is expected when the home has no "realtime" data source.
            String output = run(empty_home, "", 2, TerminalCountPurger.class.getName());
            assertTrue(output, output.contains("An exception occurred during the purge operation"));
        }
        finally
        {
            update("DELETE FROM cbp_term_counts WHERE participant_id = ?", PARTICIPANT);
        }
    }

    @Test
    public void terminalUtilsValidatesAReportAndFindsItTampered() throws Exception
    {
        File report = new File(TestHome.dir(), "TerminalCountReport_202401.html");
        String contents = "<html>\n<head><title>Terminal Count Report - 202401</title></head>\n<body>Total 2</body>\n</html>\n";
        belvidor.realtime.sdk.ipc.SecurityManager security_manager = new belvidor.realtime.sdk.ipc.SecurityManager();
        String hash;
        try
        {
            // The HMAC-SHA256 is keyed by a PBE key made from the file name and taken over the
            // contents with line breaks removed, so a renamed report also fails to validate.
            hash = Base64.byteArrayToBase64(security_manager.hash(
                    belvidor.realtime.sdk.ipc.SecurityManager.generatePBEKey(report.getName()),
                    Transform.getData(contents.replace("\n", "")),
                    belvidor.realtime.sdk.ipc.SecurityManager.DigestAlgorithm.HMAC_SHA256));
        }
        finally
        {
            security_manager.dispose();
        }
        // The hash goes last, after META_HASH_PREFIX, and is closed by a quote and '>'.
        Files.write(report.toPath(), (contents + TerminalUtils.META_HASH_PREFIX + hash + "\">\n").getBytes(StandardCharsets.UTF_8));

        String output = run(0, TerminalUtils.class.getName(), "ValidateReport", report.getPath());
        assertTrue(output, output.contains("SUCCESS: Terminal Count Report was successfully validated."));

        // The body is changed but the hash is kept, so validation must fail.
        Files.write(report.toPath(), (contents.replace("Total 2", "Total 3") + TerminalUtils.META_HASH_PREFIX + hash + "\">\n").getBytes(StandardCharsets.UTF_8));
        // "v" is accepted in the same way as "ValidateReport".
        output = run(-1, TerminalUtils.class.getName(), "v", report.getPath());
        assertTrue(output, output.contains("ERROR: The Terminal Count Report appears to have been tampered with."));
        assertFalse(output, output.contains("SUCCESS"));
    }

    // ------------------------------------------------------------------------------------------

    static List<String> column(String sql, Object... parameters) throws Exception
    {
        List<String> column = new ArrayList<String>();
        // The first value of each row, in the order the query returns them.
        for (List<String> row : rows(sql, parameters))
        {
            column.add(row.get(0));
        }
        return column;
    }

    static long lastEventNr() throws Exception
    {
        // COALESCE gives 0 on an empty log, so every later event then counts as new.
        String last = row("SELECT COALESCE(MAX(event_nr), 0) FROM sf_supp_evt_log").get(0);
        return Long.parseLong(last);
    }
}
