package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpServerSap;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysis;

/**
 * The Transaction Manager's external processing, with the run's configuration
 * (src/main/sql/91c_seed_tranmgr_extproc.sql): the transactions of source node "RA Source Node"
 * (played by the test on 127.0.0.1:47670) to "Sink Node" go to the external processing node "RA
 * Node" (played by the test on 127.0.0.1:47671) for risk analysis before they are authorised.
 */
public class ExternalProcessingTest
{
    /** An interchange that the Transaction Manager connects to, played in the test's JVM. */
    private abstract static class PlayedNode extends Processor
    {
        private final TcpServerSap sap;
        private volatile IEndpoint endpoint;

        PlayedNode(String name, int port)
        {
            setName(name);
            Queue queue = new Queue();
            putQueue(queue);
            sap = new TcpServerSap(name, queue, null, false, 10, "127.0.0.1", port);
        }

        void open()
        {
            sap.start();
            start();
        }

        void shut()
        {
            sap.close();
            getQueue().close();
        }

        @Override
        protected boolean processEvent(Object event)
        {
            try
            {
                if (event instanceof Sap.ConnectEvent)
                {
                    endpoint = ((Sap.ConnectEvent) event).endpoint;
                }
                else if (event instanceof Sap.DataEvent)
                {
                    Iso8583Post msg = new Iso8583Post();
                    msg.fromMsg(((Sap.DataEvent) event).data);
                    if (msg.getMsgType() == 0x800)
                    {
                        // sign-on and echo tests are approved
                        msg.putMsgType(0x810);
                        msg.putField(39, "00");
                        ((Sap.DataEvent) event).endpoint.send(msg.toMsg());
                    }
                    else
                    {
                        received(((Sap.DataEvent) event).endpoint, msg);
                    }
                }
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }

        /** Sends the message once the Transaction Manager has connected (within 60 s). */
        void send(Iso8583Post msg) throws Exception
        {
            long deadline = System.currentTimeMillis() + 60000;
            while (endpoint == null)
            {
                assertTrue(getName() + ": the Transaction Manager did not connect within 60 s", System.currentTimeMillis() < deadline);
                Thread.sleep(100);
            }
            endpoint.send(msg.toMsg());
        }

        abstract void received(IEndpoint endpoint, Iso8583Post msg) throws Exception;
    }

    /** A 0200 for goods and services of 10.00 rand to institution 87654321, as the Source injector sends it. */
    private static Iso8583Post request(String pan, String stan) throws Exception
    {
        Iso8583Post msg = new Iso8583Post();
        msg.putMsgType(0x200);
        msg.putField(2, pan);
        msg.putField(3, "000000");
        msg.putField(4, "000000001000");
        msg.putField(7, "0101120000");
        msg.putField(11, stan);
        msg.putField(12, "120000");
        msg.putField(13, "0101");
        msg.putField(14, "3012");
        msg.putField(22, "051");
        msg.putField(25, "00");
        msg.putField(32, "12345678");
        msg.putField(35, pan + "=30121010000000000000");
        msg.putField(37, "000000" + stan);
        msg.putField(40, "101");
        msg.putField(41, "00010001");
        msg.putField(42, "000000000000001");
        msg.putField(43, "Belvidor test terminal   Pretoria     ZA");
        msg.putField(49, "710");
        msg.putField(59, "0000" + stan);
        msg.putField(100, "87654321");
        msg.putField(123, "211401213144002");
        // a switch key of its own in each run, so that the transaction is no duplicate of an earlier run's
        msg.putPrivField(2, "SK" + stan + System.currentTimeMillis());
        return msg;
    }

    private static final String HOTCARD_PAN = "4111110000000070";

    private static final BlockingQueue<Iso8583Post> ra_source_responses = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final BlockingQueue<Iso8583Post> analysed = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final BlockingQueue<Iso8583Post> hc_source_responses = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final BlockingQueue<Iso8583Post> sent_on = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final List<PlayedNode> nodes = new ArrayList<PlayedNode>();
    private static PlayedNode ra_source;
    private static PlayedNode hc_source;
    private static TranmgrRun run;

    /**
     * One run of the Transaction Manager for the class (it runs once in a JVM), with the nodes of
     * the seeded configuration played by the test.
     */
    @BeforeClass
    public static void startRun() throws Exception
    {
        run = new TranmgrRun();
        run.startCertificateManager();
        ra_source = new PlayedNode("RA Source Node", 47670)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                ra_source_responses.offer(msg);
            }
        };
        PlayedNode risk_analyser = new PlayedNode("RA Node", 47671)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                analysed.offer(msg);
                // the risk analysis recommends that the transaction be denied
                TrnRiskAnalysis analysis = new TrnRiskAnalysis();
                analysis.setRecommendedDisposition("D");
                StructuredData structured_data = new StructuredData();
                structured_data.putTrnRiskAnalysis(analysis);
                msg.putMsgType(Iso8583Post.MsgType.getResponse(msg.getMsgType()));
                msg.putField(39, "00");
                msg.putStructuredData(structured_data);
                endpoint.send(msg.toMsg());
            }
        };
        hc_source = new PlayedNode("HC Source Node", 47673)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                hc_source_responses.offer(msg);
            }
        };
        PlayedNode hc_sink = new PlayedNode("HC Sink Node", 47674)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                sent_on.offer(msg);
                msg.putMsgType(Iso8583Post.MsgType.getResponse(msg.getMsgType()));
                msg.putField(39, "00");
                endpoint.send(msg.toMsg());
            }
        };
        nodes.addAll(List.of(ra_source, risk_analyser, hc_source, hc_sink));
        for (PlayedNode node : nodes)
        {
            node.open();
        }
        run.startTransactionManager();
    }

    @AfterClass
    public static void stopRun() throws Exception
    {
        if (run != null)
        {
            run.stop();
        }
        for (PlayedNode node : nodes)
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
        assertEquals("05", response.getField(39));

        List<Map<String, Object>> customer = run.waitForTrans(30, "source_node = ? AND sink_node = ?", "RA Source Node", "Sink Node");
        assertEquals("05", customer.get(0).get("rsp_code_req_rsp"));
        List<Map<String, Object>> ext_proc = run.waitForTrans(30, "sink_node = ?", "RA Node");
        assertEquals(((Number) customer.get(0).get("tran_nr")).longValue(), ((Number) ext_proc.get(0).get("customer_tran_nr")).longValue());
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
