package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpServerSap;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.Queue;

/**
 * Each message class through one run of the Transaction Manager (TranmgrRun, behind the licence
 * check): the test plays the source node "Source Node" (listening on 127.0.0.1:47610, where the
 * Transaction Manager connects to it), the Sink injector answers as the sink node "Sink Node"
 * (127.0.0.1:47611) with 00 to every request, and a Sink that waits longer than the node's
 * request timeout plays "Slow Sink Node" (127.0.0.1:47612, institution 87654322).
 */
public class TransactionManagerMessageClassesTest
{
    private static TranmgrRun run;
    private static final Queue source_q = new Queue();
    private static TcpServerSap source_sap;
    private static IEndpoint source;
    /**
     * Seeded from the clock so that runs started at different milliseconds use different switch
     * keys; each request takes the next one.
     */
    private static long switch_key = System.currentTimeMillis() % 1000000000L;
    /**
     * Pre-incremented in request, so the first STAN is "000001".
     */
    private static int stan = 0;

    @BeforeClass
    public static void startRun() throws Exception
    {
        run = new TranmgrRun();
        // The source sap must be listening before the Transaction Manager starts, because the
        // Transaction Manager connects out to it.
        source_sap = new TcpServerSap("Source Node", source_q, null, false, 10, "127.0.0.1", 47610);
        source_sap.start();
        run.startSink();
        // This sink listens on 47612 and answers after longer than the node's request timeout.
        // Requests for institution 87654322 reach it and time out.
        run.startSink(47612, "slow-sink.txt", "60000");
        run.startCertificateManager();
        run.startTransactionManager();
        // A null return (nothing within 60 s) or any event other than a connect fails the whole
        // class here.
        Object event = nextEvent(60);
        assertTrue("the Transaction Manager did not connect to the source node: " + event, event instanceof Sap.ConnectEvent);
        source = ((Sap.ConnectEvent) event).endpoint;
    }

    @AfterClass
    public static void stopRun() throws Exception
    {
        // Either field may still be null if startRun failed part way.
        if (run != null)
        {
            run.stop();
        }
        if (source_sap != null)
        {
            source_sap.stop();
        }
    }

    @Test
    public void authorisation0100GetsA0110() throws Exception
    {
        Iso8583Post rsp = exchange(request(0x100, "87654321"), 0x110, 30);
        assertEquals("00", rsp.getField(39));
        assertRow(rsp, 0x100, "00");
    }

    @Test
    public void authorisationAdvice0120GetsA0130AndGoesToTheSink() throws Exception
    {
        Iso8583Post rsp = exchange(request(0x120, "87654321"), 0x130, 30);
        assertEquals("00", rsp.getField(39));
        assertRow(rsp, 0x120, "00");
        // the advice goes on to the sink from the store-and-forward queue, and the time of the sink's 0130 is recorded
        run.waitForTrans(10, "source_node_key = ? AND out_adv IS NOT NULL AND in_adv_rsp >= out_adv", rsp.getPrivField(2));
    }

    @Test
    public void financial0200GetsA0210() throws Exception
    {
        Iso8583Post rsp = exchange(request(0x200, "87654321"), 0x210, 30);
        assertEquals("00", rsp.getField(39));
        assertRow(rsp, 0x200, "00");
    }

    @Test
    public void completion0202OfA0200GetsA0212() throws Exception
    {
        Iso8583Post tran = request(0x200, "87654321");
        exchange(tran, 0x210, 30);
        // the completion is of the same transaction: it carries the 0200's switch key
        Iso8583Post completion = request(0x202, "87654321");
        completion.putField(39, "00");
        // Field 127.2 carries the original's key, so the completion's row is the 0200's row, found
        // by that key at 102.
        completion.putPrivField(2, tran.getPrivField(2));
        Iso8583Post rsp = exchange(completion, 0x212, 30);
        assertEquals("00", rsp.getField(39));
        Map<String, Object> row = run.waitForTrans(10, "source_node_key = ? AND rsp_code_cmp IS NOT NULL", tran.getPrivField(2)).get(0);
        System.out.println("tm_trans 202: tran_nr " + row.get("tran_nr") + ", msg_type " + Integer.toHexString(((Number) row.get("msg_type")).intValue())
                + ", rsp_code_req_rsp " + row.get("rsp_code_req_rsp") + ", rsp_code_cmp " + row.get("rsp_code_cmp") + ", state " + row.get("state"));
        assertEquals("00", row.get("rsp_code_cmp"));
    }

    @Test
    public void financialAdvice0220GetsA0230() throws Exception
    {
        Iso8583Post rsp = exchange(request(0x220, "87654321"), 0x230, 30);
        assertEquals("00", rsp.getField(39));
        assertRow(rsp, 0x220, "00");
    }

    @Test
    public void reversal0400OfAn0100GetsA0410() throws Exception
    {
        Iso8583Post tran = request(0x100, "87654321");
        exchange(tran, 0x110, 30);
        Iso8583Post rsp = exchange(linked(0x400, tran), 0x410, 30);
        assertEquals("00", rsp.getField(39));
        assertRow(rsp, 0x400, "00");
        // matched to its original, and sent on to the sink, which answered
        run.waitForTrans(10, "source_node_key = ? AND source_node_original_key = ? AND rsp_code_rev = '00' AND out_req_rsp IS NOT NULL",
                rsp.getPrivField(2), tran.getPrivField(2));
    }

    @Test
    public void reversalAdvice0420OfAn0100GetsA0430() throws Exception
    {
        Iso8583Post tran = request(0x100, "87654321");
        exchange(tran, 0x110, 30);
        Iso8583Post rsp = exchange(linked(0x420, tran), 0x430, 30);
        assertEquals("00", rsp.getField(39));
        assertRow(rsp, 0x420, "00");
        // the reversal advice goes on to the sink, whose 0430 EventHandlerRevAdvRsp records
        run.waitForTrans(10, "source_node_key = ? AND source_node_original_key = ? AND rsp_code_rev = '00' AND out_rev_rsp IS NOT NULL",
                rsp.getPrivField(2), tran.getPrivField(2));
    }

    @Test
    public void a0200ThatTheSinkDoesNotAnswerTimesOutWith91() throws Exception
    {
        // Routed to the slow sink, so the 0210 comes from the timeout and not from a sink answer.
        Iso8583Post rsp = exchange(request(0x200, "87654322"), 0x210, 30);
        assertEquals("91", rsp.getField(39));
        assertRow(rsp, 0x200, "91");
    }

    /** A request of the type for the card of the seed, for the receiving institution (field 100). */
    private static Iso8583Post request(int msg_type, String institution) throws Exception
    {
        Iso8583Post msg = NodePlayer.request(msg_type, "4111111111111111", String.format("%06d", ++stan), institution);
        msg.putField(37, "000000000001");
        // Every request gets a fresh switch key. exchange and assertRow find its response and row
        // by this key alone.
        msg.putPrivField(2, String.valueOf(++switch_key));
        return msg;
    }

    /** A message of the type linked to the original (its switch key in 127.11, its data elements in 90), as approved (39 00). */
    private static Iso8583Post linked(int msg_type, Iso8583Post original) throws Exception
    {
        // The reversal keeps the original's institution but gets its own STAN and switch key. The
        // original's key goes in 127.11.
        Iso8583Post msg = request(msg_type, original.getField(100));
        // The result is 4 hex digits of type, then 11, then 7, then 22 zeros. With a 10-digit
        // field 7 that is 4 + 6 + 10 + 22 = 42 digits.
        msg.putField(90, String.format("%04x", original.getMsgType()) + original.getField(11) + original.getField(7)
                + "0000000000000000000000");
        msg.putField(39, "00");
        msg.putPrivField(11, original.getPrivField(2));
        return msg;
    }

    /** Sends the request as the source node and answers the response of the type that comes back. */
    private static Iso8583Post exchange(Iso8583Post request, int rsp_type, int seconds) throws Exception
    {
        source.send(request.toMsg());
        long deadline = System.currentTimeMillis() + 1000L * seconds;
        while (System.currentTimeMillis() < deadline)
        {
            // The remaining time is rounded down to whole seconds, but never below 1. With 400 ms
            // left the call waits 1 s, so exchange can overrun its deadline by up to a second.
            Object event = nextEvent((int) Math.max(1, (deadline - System.currentTimeMillis()) / 1000));
            // Events taken off the queue that are not the awaited response are dropped. This
            // includes late responses to earlier requests.
            if (event instanceof Sap.DataEvent)
            {
                Iso8583Post rsp = new Iso8583Post();
                rsp.fromMsg(((Sap.DataEvent) event).data);
                if (rsp.getMsgType() == rsp_type && request.getPrivField(2).equals(rsp.getPrivField(2)))
                {
                    return rsp;
                }
            }
        }
        throw new AssertionError("no " + Integer.toHexString(rsp_type) + " within " + seconds + " s");
    }

    private static Object nextEvent(int seconds) throws Exception
    {
        long deadline = System.currentTimeMillis() + 1000L * seconds;
        // Polls every 20 ms and returns null on timeout instead of throwing.
        while (source_q.isEmpty())
        {
            if (System.currentTimeMillis() > deadline)
            {
                return null;
            }
            Thread.sleep(20);
        }
        return source_q.next();
    }

    /** The tm_trans row of the source's message (by its switch key) holds the type and response code. */
    private static void assertRow(Iso8583Post rsp, int msg_type, String rsp_code) throws Exception
    {
        // Of several matching rows only the first is checked.
        List<Map<String, Object>> rows = run.waitForTrans(10, "source_node_key = ? AND msg_type = ?", rsp.getPrivField(2), msg_type);
        Map<String, Object> row = rows.get(0);
        System.out.println("tm_trans " + Integer.toHexString(msg_type) + ": tran_nr " + row.get("tran_nr") + ", rsp_code_req_rsp " + row.get("rsp_code_req_rsp") + ", state " + row.get("state"));
        assertNotNull(row.get("tran_nr"));
        assertEquals(rsp_code, row.get("rsp_code_req_rsp"));
    }
}
