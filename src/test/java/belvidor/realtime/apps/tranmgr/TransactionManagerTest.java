package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import belvidor.realtime.sdk.util.ToolRun;

/**
 * The Transaction Manager against the stand-in database and the project's injectors: behind the
 * licence check, with the run's configuration (src/main/sql/91_seed_tranmgr.sql: source node
 * "Source Node" on 127.0.0.1:47610, sink node "Sink Node" on 127.0.0.1:47611, a route between
 * them), it connects out to Source and Sink, switches Source's 0200 to Sink and Sink's 0210 back,
 * and stores the transaction in tm_trans (TranmgrRun starts the run).
 */
public class TransactionManagerTest
{
    private TranmgrRun run;

    @After
    public void stopRun() throws Exception
    {
        if (run != null)
        {
            run.stop();
        }
    }

    @Test
    public void switchesA0200FromSourceToSinkAndItsResponseBack() throws Exception
    {
        run = new TranmgrRun();
        // Field 100 holds 87654321, the institution that routes to "Sink Node".
        File tran_file = TranmgrRun.messageFile("0200.txt",
                "0200",
                "2,4111111111111111",
                "3,000000",
                "4,000000001000",
                "7,0101120000",
                "11,000001",
                "12,120000",
                "13,0101",
                "14,3012",
                "22,051",
                "25,00",
                "35,4111111111111111=30121010000000000000",
                "37,000000000001",
                "40,101",
                "43,Belvidor test terminal   Pretoria     ZA",
                "49,710",
                "100,87654321",
                "123,211401213144002");
        // Both injectors start before the Transaction Manager, which connects out to them.
        File sink_log = run.startSink();
        File source_log = run.startSource(tran_file, "1", "1", "0");
        run.startCertificateManager();
        run.startTransactionManager();

        // Source reports the responses it received each second, and prints the declined ones
        TranmgrRun.waitForText(source_log, "Receiving: ", 60);
        // This is checked only once a first "Receiving: " line shows, so at least one response has
        // been counted.
        assertFalse("a response declined, see " + source_log, TranmgrRun.text(source_log).contains("Msg declined"));
        // and Sink reports the transactions it answered
        TranmgrRun.waitForText(sink_log, "Answered: ", 60);

        // Matches on message type only, so the first 0200 row in tm_trans is the one checked.
        List<Map<String, Object>> rows = run.waitForTrans(10, "msg_type = ?", 0x200);
        Map<String, Object> row = rows.get(0);
        assertEquals("Source Node", row.get("source_node"));
        assertEquals("Sink Node", row.get("sink_node"));
        assertEquals("00", row.get("rsp_code_req_rsp"));
    }

    @Test
    public void sourceWithoutItsCutoverArgumentPrintsItsUsage() throws Exception
    {
        // One argument short of what the run above passes, so an exit code of 1 is expected.
        String output = ToolRun.run(1, "belvidor.realtime.reserved.tools.injectors.Source", "1", "127.0.0.1", "47610", "0200.txt", "1", "2");
        assertTrue(output, output.contains("Usage:"));
    }
}
