package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpServerSap;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.Queue;

/**
 * The Transaction Manager standing in for a sink node that does not answer, in one run behind the
 * licence check (TranmgrRun) with the rows that the class adds for it (and removes afterwards): the
 * source node "SI Source Node" (played by the test on 127.0.0.1:47693, limits class "StandIn",
 * routing group "StandIn") routes institution 87654321 to the sink node "SI Sink Node" (played by
 * the test on 127.0.0.1:47694, request timeout 3 s), whose acquirer authorizer may stand in
 * (authorization capability 1, balances stand-in). The account "Default" of the test card has
 * limits in the limits class "StandIn": no local authorization (so the transaction goes to the sink
 * node), and offline (stand-in) limits that approve 10.00; the limits are in US dollars (the
 * application's default limits currency, 840), converted at the rates of tm_currencies.
 */
public class StandInAuthorisationTest
{
    private static final int LOCAL_LIMIT_ID = 47693;
    private static final int OFFLINE_LIMIT_ID = 47694;

    /** A node's interchange played by the test: it keeps what it is sent, answers the requests and advices with 00, and the 0200s only if told to. */
    private static class NodePlayer extends Thread
    {
        final Queue queue = new Queue();
        final BlockingQueue<Iso8583Post> received = new ArrayBlockingQueue<Iso8583Post>(20);
        volatile IEndpoint endpoint;
        private final boolean answer_0200;

        NodePlayer(int port, boolean answer_0200)
        {
            this.answer_0200 = answer_0200;
            new TcpServerSap("Node " + port, queue, null, false, 10, "127.0.0.1", port).start();
            setDaemon(true);
            start();
        }

        public void run()
        {
            try
            {
                for (;;)
                {
                    Object event = queue.next();
                    if (event instanceof Sap.ConnectEvent)
                    {
                        endpoint = ((Sap.ConnectEvent) event).endpoint;
                    }
                    else if (event instanceof Sap.DataEvent)
                    {
                        Iso8583Post msg = new Iso8583Post();
                        msg.fromMsg(((Sap.DataEvent) event).data);
                        int msg_type = msg.getMsgType();
                        if (!Iso8583Post.MsgType.isResponse(msg_type) && (answer_0200 || msg_type != 0x200))
                        {
                            Iso8583Post rsp = new Iso8583Post();
                            rsp.fromMsg(((Sap.DataEvent) event).data);
                            rsp.putMsgType(Iso8583Post.MsgType.getResponse(msg_type));
                            rsp.putField(39, "00");
                            ((Sap.DataEvent) event).endpoint.send(rsp.toMsg());
                        }
                        if (msg_type != 0x800 && msg_type != 0x810)
                        {
                            received.offer(msg);
                        }
                    }
                }
            }
            catch (Throwable e)
            {
                // the queue closed at the end of the run
            }
        }

        /** Sends a message as the node once the Transaction Manager has connected (within 60 s). */
        void send(Iso8583Post msg) throws Exception
        {
            long deadline = System.currentTimeMillis() + 60000;
            while (endpoint == null)
            {
                assertTrue("the Transaction Manager did not connect within 60 s", System.currentTimeMillis() < deadline);
                Thread.sleep(100);
            }
            endpoint.send(msg.toMsg());
        }
    }

    private static TranmgrRun run;
    private static NodePlayer source;
    private static NodePlayer sink;

    @BeforeClass
    public static void startRun() throws Exception
    {
        run = new TranmgrRun();
        removeConfiguration();
        TranmgrRun.execute("INSERT INTO tm_nodes (node_name, ip_address, port_nr, recon_granularity, request_timeout, currency_code) VALUES"
                + " (?, '127.0.0.1', ?, 3, 30, '710'), (?, '127.0.0.1', ?, 3, 3, '710')", "SI Source Node", "47693", "SI Sink Node", "47694");
        TranmgrRun.execute("INSERT INTO tm_source_nodes (node, routing_group, limits_class, card_set) VALUES (?, ?, ?, 'Default')",
                "SI Source Node", "StandIn", "StandIn");
        TranmgrRun.execute("INSERT INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type) VALUES (?, 1, 1, 0)", "SI Sink Node");
        TranmgrRun.execute("INSERT INTO tm_routes_by_inst (node, sink_node_group, routing_group, institution, draft_capture) VALUES (?, NULL, ?, ?, 0)",
                "SI Sink Node", "StandIn", "87654321");
        TranmgrRun.execute("INSERT INTO cp_limits (limit_id, cash_auto, tran_auto, tran_intervention) VALUES (?, 0, 0, 1000000), (?, 0, 100000, 1000000)",
                LOCAL_LIMIT_ID, OFFLINE_LIMIT_ID);
        TranmgrRun.execute("INSERT INTO cp_limits_classes (limits_class) VALUES (?)", "StandIn");
        TranmgrRun.execute("INSERT INTO cp_limit_profiles (account_profile, limits_class, card_issuer_local_auth_limit, card_issuer_offline_limit)"
                + " VALUES (?, ?, ?, ?)", "Default", "StandIn", LOCAL_LIMIT_ID, OFFLINE_LIMIT_ID);
        source = new NodePlayer(47693, true);
        sink = new NodePlayer(47694, false);
        run.startCertificateManager();
        run.startTransactionManager();
    }

    private static void removeConfiguration() throws Exception
    {
        TranmgrRun.execute("DELETE FROM cp_limit_profiles WHERE limits_class = ?", "StandIn");
        TranmgrRun.execute("DELETE FROM cp_limits_classes WHERE limits_class = ?", "StandIn");
        TranmgrRun.execute("DELETE FROM cp_limits WHERE limit_id IN (?, ?)", LOCAL_LIMIT_ID, OFFLINE_LIMIT_ID);
        TranmgrRun.execute("DELETE FROM tm_routes_by_inst WHERE node = ?", "SI Sink Node");
        TranmgrRun.execute("DELETE FROM tm_sink_nodes WHERE node = ?", "SI Sink Node");
        TranmgrRun.execute("DELETE FROM tm_source_nodes WHERE node = ?", "SI Source Node");
        TranmgrRun.execute("DELETE FROM tm_nodes WHERE node_name IN (?, ?)", "SI Source Node", "SI Sink Node");
    }

    @AfterClass
    public static void stopRun() throws Exception
    {
        if (run != null)
        {
            removeConfiguration();
            run.stop();
        }
        if (source != null)
        {
            source.queue.close();
            sink.queue.close();
        }
    }

    @Test
    public void a0200ThatTheSinkNodeDoesNotAnswerIsApprovedByTheStandInAuthoriser() throws Exception
    {
        Iso8583Post request = new Iso8583Post();
        request.putMsgType(0x200);
        request.putField(2, "4111111111111111");
        request.putField(3, "000000");
        request.putField(4, "000000001000");
        request.putField(7, "0101120000");
        request.putField(11, "000081");
        request.putField(12, "120000");
        request.putField(13, "0101");
        request.putField(14, "3012");
        // magnetic stripe read: a chip transaction is not stood in for
        request.putField(22, "021");
        request.putField(25, "00");
        request.putField(32, "12345678");
        request.putField(35, "4111111111111111=30121010000000000000");
        request.putField(37, "000000000081");
        request.putField(40, "101");
        request.putField(41, "00010001");
        request.putField(42, "000000000000001");
        request.putField(43, "Belvidor test terminal   Pretoria     ZA");
        request.putField(49, "710");
        request.putField(100, "87654321");
        request.putField(123, "211401213144002");
        request.putPrivField(2, "SI" + System.currentTimeMillis());
        source.send(request);

        Iso8583Post sent_on = sink.received.poll(60, TimeUnit.SECONDS);
        assertNotNull("SI Sink Node was sent nothing within 60 s", sent_on);
        assertEquals(0x200, sent_on.getMsgType());

        Iso8583Post response = null;
        long deadline = System.currentTimeMillis() + 60000;
        while (response == null || response.getMsgType() != 0x210)
        {
            response = source.received.poll(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            assertNotNull("SI Source Node had no 0210 within 60 s", response);
        }
        assertEquals("00", response.getField(39));

        Map<String, Object> row = run.waitForTrans(30, "source_node_key = ? AND stand_in IS NOT NULL", request.getPrivField(2)).get(0);
        assertEquals("00", row.get("rsp_code_req_rsp"));
        // 3: stood in on the sink node's request timeout
        assertEquals(3, ((Number) row.get("stand_in")).intValue());
    }
}
