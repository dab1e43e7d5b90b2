package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

/**
 * The Transaction Manager standing in for a sink node that does not answer, in one run behind the
 * licence check (TranmgrRun) with the rows that the class adds for it (and removes afterwards): the
 * source node "SI Source Node" (played by the test on 127.0.0.1:47693, limits class "StandIn",
 * routing group "StandIn") routes institution 87654321 to the sink node "SI Sink Node" (played by
 * the test on 127.0.0.1:47694, request timeout 3 s), whose acquirer authorizer may stand in
 * (authorization capability 1, balances stand-in). The account "Default" of the test card has
 * limits in the limits class "StandIn": no local authorization (so the transaction goes to the sink
 * node), and offline (stand-in) limits that approve 10.00; the limits are in US dollars (the
 * application's default limits currency, 840), converted at the rates of tm_currencies. Institution
 * 87654323 goes to the sink node "SI Issuer Node", which authorizes locally (authorization capability
 * 2) with the issuer authorizer DummyPosbal; the account profile "Default" allows balance inquiries
 * (31) for the run.
 */
public class StandInAuthorisationTest
{
    private static final int LOCAL_LIMIT_ID = 47693;
    private static final int OFFLINE_LIMIT_ID = 47694;

    private static TranmgrRun run;
    private static NodePlayer source;
    private static NodePlayer sink;

    @BeforeClass
    public static void startRun() throws Exception
    {
        run = new TranmgrRun();
        // The configuration is removed before it is added, so the inserts start from none of the
        // class's own rows even after a run that never reached stopRun.
        removeConfiguration();
        TranmgrRun.execute("INSERT INTO tm_nodes (node_name, ip_address, port_nr, recon_granularity, request_timeout, currency_code) VALUES"
                + " (?, '127.0.0.1', ?, 3, 30, '710'), (?, '127.0.0.1', ?, 3, 3, '710'), (?, '127.0.0.1', ?, 3, 3, '710')",
                "SI Source Node", "47693", "SI Sink Node", "47694", "SI Issuer Node", "47695");
        TranmgrRun.execute("INSERT INTO tm_source_nodes (node, routing_group, limits_class, card_set) VALUES (?, ?, ?, 'Default')",
                "SI Source Node", "StandIn", "StandIn");
        TranmgrRun.execute("INSERT INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type) VALUES (?, 1, 1, 0)", "SI Sink Node");
        TranmgrRun.execute("INSERT INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type, issuer_name) VALUES (?, 0, 2, 0, 'DummyPosbal')",
                "SI Issuer Node");
        TranmgrRun.execute("INSERT INTO tm_routes_by_inst (node, sink_node_group, routing_group, institution, draft_capture) VALUES (?, NULL, ?, ?, 0)",
                "SI Sink Node", "StandIn", "87654321");
        TranmgrRun.execute("INSERT INTO tm_routes_by_inst (node, sink_node_group, routing_group, institution, draft_capture) VALUES (?, NULL, ?, ?, 0)",
                "SI Issuer Node", "StandIn", "87654323");
        TranmgrRun.execute("INSERT INTO cp_allowed_trans (account_profile, tran_type) VALUES ('Default', '31')");
        TranmgrRun.execute("INSERT INTO cp_limits (limit_id, cash_auto, tran_auto, tran_intervention) VALUES (?, 0, 0, 1000000), (?, 0, 100000, 1000000)",
                LOCAL_LIMIT_ID, OFFLINE_LIMIT_ID);
        TranmgrRun.execute("INSERT INTO cp_limits_classes (limits_class) VALUES (?)", "StandIn");
        TranmgrRun.execute("INSERT INTO cp_limit_profiles (account_profile, limits_class, card_issuer_local_auth_limit, card_issuer_offline_limit)"
                + " VALUES (?, ?, ?, ?)", "Default", "StandIn", LOCAL_LIMIT_ID, OFFLINE_LIMIT_ID);
        // Both node players listen before the Transaction Manager starts, so it finds its peers
        // when it connects.
        source = new NodePlayer("SI Source Node", 47693);
        sink = new NodePlayer("SI Sink Node", 47694, false);
        source.open();
        sink.open();
        // The Certificate Manager comes first because the Transaction Manager gets its data
        // encryption key from it.
        run.startCertificateManager();
        run.startTransactionManager();
    }

    private static void removeConfiguration() throws Exception
    {
        TranmgrRun.execute("DELETE FROM cp_allowed_trans WHERE account_profile = 'Default' AND tran_type = '31'");
        TranmgrRun.execute("DELETE FROM cp_limit_profiles WHERE limits_class = ?", "StandIn");
        TranmgrRun.execute("DELETE FROM cp_limits_classes WHERE limits_class = ?", "StandIn");
        TranmgrRun.execute("DELETE FROM cp_limits WHERE limit_id IN (?, ?)", LOCAL_LIMIT_ID, OFFLINE_LIMIT_ID);
        TranmgrRun.execute("DELETE FROM tm_routes_by_inst WHERE node IN (?, ?)", "SI Sink Node", "SI Issuer Node");
        TranmgrRun.execute("DELETE FROM tm_sink_nodes WHERE node IN (?, ?)", "SI Sink Node", "SI Issuer Node");
        TranmgrRun.execute("DELETE FROM tm_source_nodes WHERE node = ?", "SI Source Node");
        TranmgrRun.execute("DELETE FROM tm_nodes WHERE node_name IN (?, ?, ?)", "SI Source Node", "SI Sink Node", "SI Issuer Node");
    }

    @AfterClass
    public static void stopRun() throws Exception
    {
        // Configuration is only removed when the run, and so its lock, was taken. Without the lock
        // the rows could belong to another JVM's run.
        if (run != null)
        {
            removeConfiguration();
            run.stop();
        }
        if (source != null)
        {
            source.shut();
            sink.shut();
        }
    }

    @Test
    public void a0200ThatTheSinkNodeDoesNotAnswerIsApprovedByTheStandInAuthoriser() throws Exception
    {
        Iso8583Post request = NodePlayer.request(0x200, "4111111111111111", "000081", "87654321");
        // magnetic stripe read: a chip transaction is not stood in for
        request.putField(22, "021");
        // Private field 2 becomes the source_node_key, made unique by the clock so that the query
        // below finds only this request's row.
        request.putPrivField(2, "SI" + System.currentTimeMillis());
        source.send(request);

        // The 0200 must reach the sink first. That shows it was routed to SI Sink Node and not
        // approved locally.
        Iso8583Post sent_on = sink.received.poll(60, TimeUnit.SECONDS);
        assertNotNull("SI Sink Node was sent nothing within 60 s", sent_on);
        assertEquals(0x200, sent_on.getMsgType());

        Iso8583Post response = null;
        // One deadline covers all polls. Messages other than the 0210 are skipped. The timeout is
        // never below 1 ms, so a poll after the deadline returns null and the assert fails.
        long deadline = System.currentTimeMillis() + 60000;
        while (response == null || response.getMsgType() != 0x210)
        {
            response = source.received.poll(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            assertNotNull("SI Source Node had no 0210 within 60 s", response);
        }
        assertEquals("00", response.getField(39));

        // The row is waited for because it may carry its stand_in value only after the 0210 has
        // reached the source.
        Map<String, Object> row = run.waitForTrans(30, "source_node_key = ? AND stand_in IS NOT NULL", request.getPrivField(2)).get(0);
        assertEquals("00", row.get("rsp_code_req_rsp"));
        // 3: stood in on the sink node's request timeout
        assertEquals(3, ((Number) row.get("stand_in")).intValue());
    }

    @Test
    public void balanceInquiriesAreApprovedByTheIssuerAuthoriserOfASinkNodeThatAuthorisesLocally() throws Exception
    {
        // the card and its account 1 (type 10) in the issuer authoriser's tables
        AuthorizerDummyPosbal.FakeDB issuer = new AuthorizerDummyPosbal.FakeDB();
        for (String[] value : new String[][] { { "CARD", "INSTID", "1" }, { "CARD", "PAN", "4111111111111111" },
                { "CARD", "DEFAULTACCOUNTTYPE", "10" }, { "CARDACCOUNT", "PAN", "4111111111111111" }, { "CARDACCOUNT", "ACCOUNTTYPE", "10" },
                { "CARDACCOUNT", "ACCOUNTID", "1" }, { "CARDACCOUNT", "ISDEFAULT", "1" }, { "ACCOUNT", "INSTID", "1" },
                { "ACCOUNT", "ACCOUNTID", "1" }, { "ACCOUNT", "ACCOUNTTYPE", "10" }, { "ACCOUNT", "CURRENCYCODE", "710" } })
        {
            // Each triple is table, column, value in the fake issuer database.
            issuer.setDbValue(value[0], value[1], value[2]);
        }
        for (int msg_type : new int[] { 0x100, 0x200 })
        {
            // The trace differs per message type: 0x100 >> 8 = 1 gives "000091", and 0x200 >> 8 =
            // 2 gives "000092".
            Iso8583Post request = NodePlayer.request(msg_type, "4111111111111111", "00009" + (msg_type >> 8), "87654323");
            request.putField(3, "310000");
            // A balance inquiry carries a zero amount.
            request.putField(4, "000000000000");
            request.putField(22, "021");
            request.putPrivField(2, "SI" + System.currentTimeMillis());
            source.send(request);

            // The expected response type is the request's plus 0x10: 0x100 gives 0x110, and 0x200
            // gives 0x210.
            assertEquals("balance inquiry " + Integer.toHexString(msg_type), "00", source.next(msg_type + 0x10).getField(39));
        }
    }
}
