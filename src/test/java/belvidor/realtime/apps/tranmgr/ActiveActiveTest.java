package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpServerSap;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.Queue;

/**
 * Two Transaction Managers in active-active: "Transaction Manager" (A, in this JVM through
 * TranmgrRun) and "Transaction Manager B" (B, TransactionManagerProcess in a JVM of its own), each
 * with an active link to the other (aa_lnk_cfg: A's server on 127.0.0.1:47701, B's on 47702, with
 * leadership election; their store-and-forward and state update queues 47701-47704), and the
 * active-active source node "AA Source Node" that both connect to (127.0.0.1:47700, played by the
 * test). A reversal that arrives at B for an original that B does not know (in its cache or the
 * database) is forwarded over the link to A (ActiveActiveLinkedMsgHandler), which processes it and
 * stores it in tm_trans, and A's response goes back over the link to B, which sends it to the node.
 * Then, with B stopped, such an advice at A is stored for B (aa_msg_q) and approved by A, and once
 * B runs again it is forwarded to B and processed there (the tests run in name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActiveActiveTest
{
    private static final String NODE = "AA Source Node";
    private static final String APP_A = "Transaction Manager";
    private static final String APP_B = "Transaction Manager B";

    private static TranmgrRun run;
    private static final Queue node_q = new Queue();
    private static TcpServerSap node_sap;
    private static Process tm_b;
    private static IEndpoint at_a;

    @BeforeClass
    public static void startRun() throws Exception
    {
        run = new TranmgrRun();
        TranmgrRun.execute("REPLACE INTO tm_nodes (node_name, ip_address, port_nr, recon_granularity, request_timeout, currency_code, is_active_active) VALUES (?, '127.0.0.1', '47700', 3, 30, '710', 1)", NODE);
        TranmgrRun.execute("REPLACE INTO tm_source_nodes (node, routing_group, card_set) VALUES (?, 'Default', 'Default')", NODE);
        link(APP_A, 1, 47702, 47701, 47701);
        link(APP_B, 2, 47701, 47702, 47703);
        node_sap = new TcpServerSap(NODE, node_q, null, false, 10, "127.0.0.1", 47700);
        node_sap.start();
        run.startCertificateManager();
    }

    /** The application's active link (client to the partner's server port, its server on its own) and its two queues from queue_id on. */
    private static void link(String app, int server_nr, int client_port, int server_port, int queue_id) throws Exception
    {
        TranmgrRun.execute("REPLACE INTO aa_lnk_cfg (application_name, server_name, server_nr, client_connection_parameters, server_connection_parameters, "
                + "leadership_election, leadership_notification_freq, leadership_vote_timeout, leadership_vote_repeat_limit, lost_leadership_timeout, "
                + "leadership_startup_delay, local_redirect_timeout) VALUES (?, '127.0.0.1', ?, ?, ?, 1, 1, 2, 3, 5, 0, 600)",
                app, server_nr, "127.0.0.1," + client_port, "127.0.0.1," + server_port);
        TranmgrRun.execute("REPLACE INTO aa_msg_q_cfg VALUES (?, ?, 'Store-and-Forward', 10, 10, 5, 1, 1, 7), (?, ?, 'State Update', 10, 10, 5, 1, 1, 7)",
                queue_id, app, queue_id + 1, app);
    }

    @AfterClass
    public static void stopRun() throws Exception
    {
        if (tm_b != null)
        {
            tm_b.destroyForcibly();
        }
        if (node_sap != null)
        {
            node_sap.stop();
        }
        if (run != null)
        {
            TranmgrRun.execute("DELETE FROM tm_source_nodes WHERE node = ?", NODE);
            TranmgrRun.execute("DELETE FROM tm_nodes WHERE node_name = ?", NODE);
            TranmgrRun.execute("DELETE FROM aa_lnk_cfg WHERE application_name IN (?, ?)", APP_A, APP_B);
            TranmgrRun.execute("DELETE FROM aa_lnk_status WHERE application_name IN (?, ?)", APP_A, APP_B);
            TranmgrRun.execute("DELETE FROM aa_msg_q WHERE queue_id BETWEEN 47701 AND 47704");
            TranmgrRun.execute("DELETE FROM aa_msg_q_cfg WHERE queue_id BETWEEN 47701 AND 47704");
            run.stop();
        }
    }

    @Test
    public void aReversalForAnOriginalUnknownAtBIsProcessedByAAndAnsweredThroughB() throws Exception
    {
        // B first, so that the node's first connection is B's
        File log = startB("tm-b.txt");
        IEndpoint at_b = connection(60);
        run.startTransactionManager();
        at_a = connection(60);
        waitForLink(true, log);

        String switch_key = String.valueOf(System.currentTimeMillis());
        at_b.send(reversal(switch_key).toMsg());

        Iso8583Post rsp = response(at_b, 0x430, switch_key, 60);
        assertNotNull("no 0430 from B within 60 s, see " + log, rsp);
        // A processed it as a message from its partner (the flag that A's handler sets), as B sent it
        // (B's originating server stamp), and B relayed A's response: neither knows the original (25)
        Map<String, Object> row = run.waitForTrans(10, "source_node = ? AND source_node_key = ? AND msg_type = ?", NODE, switch_key, 0x420).get(0);
        System.out.println("tm_trans 420: tran_nr " + row.get("tran_nr") + ", rsp_code_req_rsp " + row.get("rsp_code_req_rsp")
                + ", structured_data_req " + row.get("structured_data_req") + "; 0430 field 39 " + rsp.getField(39));
        StructuredData structured_data = new StructuredData();
        structured_data.fromMsgString((String) row.get("structured_data_req"));
        assertTrue(structured_data.isActiveActiveMessage());
        assertNotNull(structured_data.getActiveActiveData(AActiveActiveMsgHandler.TM_ORIGINATING_SERVER));
        assertEquals("25", row.get("rsp_code_req_rsp"));
        assertEquals("25", rsp.getField(39));
    }

    @Test
    public void bAnAdviceForBWhileItIsDownIsStoredApprovedAndProcessedByBOnceBack() throws Exception
    {
        tm_b.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        waitForLink(false, null);
        String switch_key = String.valueOf(System.currentTimeMillis());
        at_a.send(reversal(switch_key).toMsg());

        // A approves the advice itself and stores it for B, encrypted (its switch key not in the data), processing none
        Iso8583Post rsp = response(at_a, 0x430, switch_key, 60);
        assertNotNull("no 0430 from A within 60 s", rsp);
        assertEquals("00", rsp.getField(39));
        List<Object[]> stored = TranmgrRun.rows("SELECT message_nr, state, short_data FROM aa_msg_q WHERE queue_id = 47701 AND state < 99");
        assertEquals(1, stored.size());
        assertTrue(!new String((byte[]) stored.get(0)[2], java.nio.charset.StandardCharsets.ISO_8859_1).contains(switch_key));
        assertTrue(run.trans("source_node_key = ?", switch_key).isEmpty());

        // B back: A's queue forwards it, B processes it as its partner's (row in tm_trans) and answers, and A's row is done (deleted)
        File log = startB("tm-b-again.txt");
        Map<String, Object> row = run.waitForTrans(60, "source_node = ? AND source_node_key = ? AND msg_type = ?", NODE, switch_key, 0x420).get(0);
        System.out.println("aa_msg_q " + stored.get(0)[0] + " state " + stored.get(0)[1] + "; at B: tm_trans 420 tran_nr " + row.get("tran_nr")
                + ", rsp_code_req_rsp " + row.get("rsp_code_req_rsp") + ", structured_data_req " + row.get("structured_data_req"));
        StructuredData structured_data = new StructuredData();
        structured_data.fromMsgString((String) row.get("structured_data_req"));
        assertTrue(structured_data.isActiveActiveMessage());
        long deadline = System.currentTimeMillis() + 30000;
        while (!TranmgrRun.rows("SELECT state FROM aa_msg_q WHERE message_nr = ?", stored.get(0)[0]).isEmpty())
        {
            assertTrue("aa_msg_q row " + stored.get(0)[0] + " not delivered within 30 s, see " + log, System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }

    /** Starts B in a JVM of its own (output in the file), and waits until it runs. */
    private static File startB(String log_name) throws Exception
    {
        File log = TranmgrRun.file(log_name);
        List<String> command = new ArrayList<String>(List.of("java", "-cp", TestHome.classpath(), "-Dbelvidor.env.dir=" + run.home,
                ParentWatch.class.getName(), TransactionManagerProcess.class.getName(), APP_B));
        tm_b = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        TranmgrRun.waitForText(log, "Transaction Manager started", 120);
        return log;
    }

    /** Waits (up to 60 s) until A's active link is connected, or not. */
    private static void waitForLink(boolean connected, File log) throws Exception
    {
        long deadline = System.currentTimeMillis() + 60000;
        while (TransactionManager.getActiveLink().isConnected() != connected)
        {
            assertTrue("the active link of A and B not " + (connected ? "" : "dis") + "connected within 60 s, see " + log, System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }

    /** A reversal (advice) from the node for an original that neither knows. */
    private static Iso8583Post reversal(String switch_key) throws Exception
    {
        Iso8583Post reversal = new Iso8583Post();
        reversal.putMsgType(0x420);
        String[][] fields = { { "2", "4111111111111111" }, { "3", "000000" }, { "4", "000000001000" }, { "7", "0101120000" },
                { "11", "000001" }, { "12", "120000" }, { "13", "0101" }, { "14", "3012" }, { "22", "051" }, { "25", "00" },
                { "32", "12345678" }, { "35", "4111111111111111=30121010000000000000" }, { "37", "000000000001" }, { "39", "00" },
                { "41", "00010001" }, { "42", "000000000000001" }, { "43", "Belvidor test terminal   Pretoria     ZA" },
                { "49", "710" }, { "90", "0200" + "000001" + "0101120000" + "0000000000000000000000" }, { "100", "87654321" }, { "123", "211401213144002" } };
        for (String[] field : fields)
        {
            reversal.putField(Integer.parseInt(field[0]), field[1]);
        }
        reversal.putPrivField(2, switch_key);
        reversal.putPrivField(11, "unknown-" + switch_key);
        return reversal;
    }

    /** The next connection of a Transaction Manager to the node. */
    private static IEndpoint connection(int seconds) throws Exception
    {
        long deadline = System.currentTimeMillis() + 1000L * seconds;
        while (System.currentTimeMillis() < deadline)
        {
            Object event = nextEvent(1);
            if (event instanceof Sap.ConnectEvent)
            {
                return ((Sap.ConnectEvent) event).endpoint;
            }
        }
        throw new AssertionError("no Transaction Manager connected to the node within " + seconds + " s");
    }

    /** The response of the type for the switch key that the node receives from the endpoint within the time, or null. */
    private static Iso8583Post response(IEndpoint from, int msg_type, String switch_key, int seconds) throws Exception
    {
        long deadline = System.currentTimeMillis() + 1000L * seconds;
        while (System.currentTimeMillis() < deadline)
        {
            Object event = nextEvent(1);
            if (event instanceof Sap.DataEvent && ((Sap.DataEvent) event).endpoint == from)
            {
                Iso8583Post msg = new Iso8583Post();
                msg.fromMsg(((Sap.DataEvent) event).data);
                if (msg.getMsgType() == msg_type && switch_key.equals(msg.getPrivField(2)))
                {
                    return msg;
                }
            }
        }
        return null;
    }

    private static Object nextEvent(int seconds) throws Exception
    {
        long deadline = System.currentTimeMillis() + 1000L * seconds;
        while (node_q.isEmpty())
        {
            if (System.currentTimeMillis() > deadline)
            {
                return null;
            }
            Thread.sleep(20);
        }
        return node_q.next();
    }
}
