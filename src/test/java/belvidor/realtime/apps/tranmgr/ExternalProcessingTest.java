package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysis;

/**
 * The Transaction Manager's external processing, with the run's configuration
 * (src/main/sql/91c_seed_tranmgr_extproc.sql): the transactions of source node "RA Source Node"
 * (played by the test on 127.0.0.1:47670) to "Sink Node" go to the external processing node "RA
 * Node" (played by the test on 127.0.0.1:47671) for risk analysis before they are authorised.
 * With the rows that the class adds for its run (and removes afterwards), the transactions of
 * source node "PA Source Node" (47690) to "PA Sink Node" (47692, routing group "PostAuth") go to
 * the external processing node "PA Node" (47691) for risk analysis after they are authorised.
 */
public class ExternalProcessingTest
{
    /** A 0200 for goods and services of 10.00 rand to institution 87654321, as the Source injector sends it. */
    private static Iso8583Post request(String pan, String stan) throws Exception
    {
        Iso8583Post msg = NodePlayer.request(0x200, pan, stan, "87654321");
        // The trace number keeps field 59 different for each test in the class.
        msg.putField(59, "0000" + stan);
        // a switch key of its own in each run, so that the transaction is no duplicate of an earlier run's
        msg.putPrivField(2, "SK" + stan + System.currentTimeMillis());
        return msg;
    }

    private static final String HOTCARD_PAN = "4111110000000070";

    /**
     * Each queue holds ten messages, and offer() drops any message beyond that instead of waiting.
     */
    private static final BlockingQueue<Iso8583Post> ra_source_responses = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final BlockingQueue<Iso8583Post> analysed = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final BlockingQueue<Iso8583Post> hc_source_responses = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final BlockingQueue<Iso8583Post> sent_on = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final BlockingQueue<Iso8583Post> pa_source_responses = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final BlockingQueue<Iso8583Post> pa_sink_received = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final BlockingQueue<Iso8583Post> pa_analysed = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final List<NodePlayer> nodes = new ArrayList<NodePlayer>();
    private static NodePlayer ra_source;
    private static NodePlayer hc_source;
    private static NodePlayer pa_source;
    private static TranmgrRun run;

    /**
     * One run of the Transaction Manager for the class (it runs once in a JVM), with the nodes of
     * the seeded configuration played by the test.
     */
    @BeforeClass
    public static void startRun() throws Exception
    {
        run = new TranmgrRun();
        // The rows are added before the Transaction Manager starts, so the run begins with the
        // post-authorisation route in place.
        addPostAuthorisationConfiguration();
        run.startCertificateManager();
        ra_source = new NodePlayer("RA Source Node", 47670)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                ra_source_responses.offer(msg);
            }
        };
        NodePlayer risk_analyser = new NodePlayer("RA Node", 47671)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                // A copy is kept because msg itself is made into the response below.
                analysed.offer(NodePlayer.copy(msg));
                // the risk analysis recommends that the transaction be denied
                TrnRiskAnalysis analysis = new TrnRiskAnalysis();
                analysis.setRecommendedDisposition("D");
                StructuredData structured_data = new StructuredData();
                structured_data.putTrnRiskAnalysis(analysis);
                msg.putMsgType(Iso8583Post.MsgType.getResponse(msg.getMsgType()));
                // The exchange with the analyser succeeds (00); the denial rests only on the
                // recommended disposition "D", which the source node receives as 05.
                msg.putField(39, "00");
                msg.putStructuredData(structured_data);
                endpoint.send(msg.toMsg());
            }
        };
        hc_source = new NodePlayer("HC Source Node", 47673)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                hc_source_responses.offer(msg);
            }
        };
        NodePlayer hc_sink = new NodePlayer("HC Sink Node", 47674)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                sent_on.offer(NodePlayer.copy(msg));
                msg.putMsgType(Iso8583Post.MsgType.getResponse(msg.getMsgType()));
                msg.putField(39, "00");
                endpoint.send(msg.toMsg());
            }
        };
        pa_source = new NodePlayer("PA Source Node", 47690)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                pa_source_responses.offer(msg);
            }
        };
        NodePlayer post_auth_analyser = new NodePlayer("PA Node", 47691)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                // A copy is kept because msg itself is made into the response below.
                pa_analysed.offer(NodePlayer.copy(msg));
                // the risk analysis after authorisation recommends that the transaction be denied
                TrnRiskAnalysis analysis = new TrnRiskAnalysis();
                analysis.setRecommendedDisposition("D");
                StructuredData structured_data = new StructuredData();
                structured_data.putTrnRiskAnalysis(analysis);
                msg.putMsgType(Iso8583Post.MsgType.getResponse(msg.getMsgType()));
                // Unlike the RA Node response, this one sets no field 39, so it keeps the
                // request's 00, the sink node's approval.
                msg.putStructuredData(structured_data);
                endpoint.send(msg.toMsg());
            }
        };
        NodePlayer pa_sink = new NodePlayer("PA Sink Node", 47692)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                // The message itself is kept, since the response is built separately in rsp.
                pa_sink_received.offer(msg);
                // Responses are kept but never answered.
                if (!Iso8583Post.MsgType.isResponse(msg.getMsgType()))
                {
                    Iso8583Post rsp = new Iso8583Post();
                    rsp.fromMsg(msg.toMsg());
                    rsp.putMsgType(Iso8583Post.MsgType.getResponse(msg.getMsgType()));
                    rsp.putField(39, "00");
                    endpoint.send(rsp.toMsg());
                }
            }
        };
        nodes.addAll(List.of(ra_source, risk_analyser, hc_source, hc_sink, pa_source, post_auth_analyser, pa_sink));
        for (NodePlayer node : nodes)
        {
            node.open();
        }
        run.startTransactionManager();
    }

    /** The nodes, route and external processing association of the risk analysis after authorisation. */
    private static void addPostAuthorisationConfiguration() throws Exception
    {
        // Rows left by an earlier run that never reached stopRun are removed first, so the inserts
        // below do not clash with them.
        removePostAuthorisationConfiguration();
        TranmgrRun.execute("INSERT INTO tm_nodes (node_name, ip_address, port_nr, recon_granularity, request_timeout, currency_code) VALUES"
                + " (?, '127.0.0.1', ?, 3, 30, '710'), (?, '127.0.0.1', ?, 3, 30, '710'), (?, '127.0.0.1', ?, 3, 30, '710')",
                "PA Source Node", "47690", "PA Node", "47691", "PA Sink Node", "47692");
        TranmgrRun.execute("INSERT INTO tm_source_nodes (node, routing_group, card_set) VALUES (?, ?, 'Default')", "PA Source Node", "PostAuth");
        TranmgrRun.execute("INSERT INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type, external_processing_type,"
                + " decline_referred_trans, decline_error_timeout_trans) VALUES (?, 1, 3, 1, ?, 0, 0)", "PA Node", "PostAuthRiskAnalysis");
        TranmgrRun.execute("INSERT INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type) VALUES (?, 1, 3, 0)", "PA Sink Node");
        TranmgrRun.execute("INSERT INTO tm_routes_by_inst (node, sink_node_group, routing_group, institution, draft_capture) VALUES (?, NULL, ?, ?, 0)",
                "PA Sink Node", "PostAuth", "87654321");
        TranmgrRun.execute("INSERT INTO tm_ext_proc_nodes (ext_proc_node, source_node, sink_node, processing_type, transaction_profile) VALUES (?, ?, ?, ?, NULL)",
                "PA Node", "PA Source Node", "PA Sink Node", "PostAuthRiskAnalysis");
    }

    /**
     * Rows that name a node are deleted before the node's own row in tm_nodes, the reverse of the
     * order in which they were added.
     */
    private static void removePostAuthorisationConfiguration() throws Exception
    {
        TranmgrRun.execute("DELETE FROM tm_ext_proc_nodes WHERE ext_proc_node = ?", "PA Node");
        TranmgrRun.execute("DELETE FROM tm_routes_by_inst WHERE node = ?", "PA Sink Node");
        TranmgrRun.execute("DELETE FROM tm_sink_nodes WHERE node IN (?, ?)", "PA Node", "PA Sink Node");
        TranmgrRun.execute("DELETE FROM tm_source_nodes WHERE node = ?", "PA Source Node");
        TranmgrRun.execute("DELETE FROM tm_nodes WHERE node_name IN (?, ?, ?)", "PA Source Node", "PA Node", "PA Sink Node");
    }

    @AfterClass
    public static void stopRun() throws Exception
    {
        // The configuration is removed only when run was set; if the constructor threw, nothing
        // was ever added.
        if (run != null)
        {
            removePostAuthorisationConfiguration();
            run.stop();
        }
        for (NodePlayer node : nodes)
        {
            node.shut();
        }
    }

    @Test
    public void declinesA0200ThatRiskAnalysisBeforeAuthorisationDenies() throws Exception
    {
        ra_source.send(request("4111111111111111", "000071"));

        Iso8583Post request = analysed.poll(60, TimeUnit.SECONDS);
        assertNotNull("RA Node was sent nothing to analyse within 60 s", request);
        assertEquals(0x200, request.getMsgType());

        Iso8583Post response = ra_source_responses.poll(60, TimeUnit.SECONDS);
        assertNotNull("RA Source Node had no response within 60 s", response);
        assertEquals(0x210, response.getMsgType());
        // The analyser's "D" turns the request into a decline with 05 before any authorisation
        // takes place.
        assertEquals("05", response.getField(39));

        List<Map<String, Object>> customer = run.waitForTrans(30, "source_node = ? AND sink_node = ?", "RA Source Node", "Sink Node");
        assertEquals("05", customer.get(0).get("rsp_code_req_rsp"));
        List<Map<String, Object>> ext_proc = run.waitForTrans(30, "sink_node = ?", "RA Node");
        // The numbers are compared as long values, so the Java number types of the two columns
        // need not match.
        assertEquals(((Number) customer.get(0).get("tran_nr")).longValue(), ((Number) ext_proc.get(0).get("customer_tran_nr")).longValue());
    }

    @Test
    public void declinesA0200ApprovedByTheSinkNodeThatRiskAnalysisAfterAuthorisationDenies() throws Exception
    {
        pa_source.send(request("4111111111111111", "000073"));

        Iso8583Post authorised = pa_sink_received.poll(60, TimeUnit.SECONDS);
        assertNotNull("PA Sink Node was sent nothing to authorise within 60 s", authorised);
        assertEquals(0x200, authorised.getMsgType());
        // the risk analysis comes after the authorisation: it is sent the sink node's approval
        Iso8583Post request = pa_analysed.poll(60, TimeUnit.SECONDS);
        assertNotNull("PA Node was sent nothing to analyse within 60 s", request);
        // The analyser is sent the sink node's approval, 00, and not the original request.
        assertEquals("00", request.getField(39));

        Iso8583Post response = pa_source_responses.poll(60, TimeUnit.SECONDS);
        assertNotNull("PA Source Node had no response within 60 s", response);
        assertEquals(0x210, response.getMsgType());
        // The approval from PA Sink Node is replaced by 05 once the analysis after authorisation
        // denies it.
        assertEquals("05", response.getField(39));
        List<Map<String, Object>> customer = run.waitForTrans(30, "source_node = ? AND sink_node = ?", "PA Source Node", "PA Sink Node");
        assertEquals("05", customer.get(0).get("rsp_code_req_rsp"));
    }

    @Test
    public void declinesA0200OfAHotcardBeforeItGoesToTheSinkNode() throws Exception
    {
        // the card is made hot as a file update does (its PAN protected with the data encryption key)
        new TranMgrHotcard(HOTCARD_PAN, null, "41", null, null).insert();
        try
        {
            hc_source.send(request(HOTCARD_PAN, "000072"));

            Iso8583Post response = hc_source_responses.poll(60, TimeUnit.SECONDS);
            assertNotNull("HC Source Node had no response within 60 s", response);
            assertEquals(0x210, response.getMsgType());
            assertEquals("41", response.getField(39));
            // Nothing may reach HC Sink Node within 1 s of the response.
            assertNull("a hotcard's transaction went on to HC Sink Node", sent_on.poll(1, TimeUnit.SECONDS));
            List<Map<String, Object>> trans = run.waitForTrans(30, "source_node = ?", "HC Source Node");
            assertEquals("41", trans.get(0).get("rsp_code_req_rsp"));
        }
        finally
        {
            // (TranMgrHotcard.delete deletes from the view tm_hotcards, which MariaDB cannot update)
            String protected_pan = "E" + Config.encryption_manager.encryptPan(HOTCARD_PAN);
            TranmgrRun.execute("DELETE FROM tm_hotcards_1 WHERE pan = ?", protected_pan);
            TranmgrRun.execute("DELETE FROM tm_hotcards_2 WHERE pan = ?", protected_pan);
        }
    }
}
