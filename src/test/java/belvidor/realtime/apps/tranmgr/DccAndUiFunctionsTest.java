package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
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
import belvidor.realtime.sdk.xml.currencyconvinfo.Currency;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

/**
 * The Transaction Manager's UI functions and dynamic currency conversion, with the run's
 * configuration (src/main/sql/91d_seed_tranmgr_dcc.sql): the sink node "UF Sink Node" (played by
 * the test on 127.0.0.1:47680) of the issuer "UF Issuer", and the source node "DCC Source Node"
 * (127.0.0.1:47681) whose accepted DCC offers of provider "DCCP1" go to "DCC Sink Node"
 * (127.0.0.1:47682), and whose other DCC transactions are offered conversion by the provider
 * "DCC Node" (127.0.0.1:47683).
 */
public class DccAndUiFunctionsTest
{
    /**
     * Each queue holds ten messages, and offer() drops a message rather than wait once the queue
     * is full, so a test that leaves its messages unpolled can lose later ones.
     */
    private static final BlockingQueue<Iso8583Post> file_updates = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final BlockingQueue<Iso8583Post> dcc_source_responses = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final BlockingQueue<Iso8583Post> dcc_acquired = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final BlockingQueue<Iso8583Post> rate_requests = new ArrayBlockingQueue<Iso8583Post>(10);
    private static final List<NodePlayer> nodes = new ArrayList<NodePlayer>();
    private static NodePlayer dcc_source;
    private static TranmgrRun run;

    /** One run of the Transaction Manager for the class, with the nodes of the seeded configuration played by the test. */
    @BeforeClass
    public static void startRun() throws Exception
    {
        run = new TranmgrRun();
        run.startCertificateManager();
        NodePlayer uf_sink = new NodePlayer("UF Sink Node", 47680)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                // A copy is kept because msg itself is made into the response below.
                file_updates.offer(NodePlayer.copy(msg));
                msg.putMsgType(Iso8583Post.MsgType.getResponse(msg.getMsgType()));
                msg.putField(39, "00");
                endpoint.send(msg.toMsg());
            }
        };
        dcc_source = new NodePlayer("DCC Source Node", 47681)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                // The source node answers nothing, so each response is kept as it arrived, without
                // a copy.
                dcc_source_responses.offer(msg);
            }
        };
        NodePlayer dcc_sink = new NodePlayer("DCC Sink Node", 47682)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                dcc_acquired.offer(NodePlayer.copy(msg));
                msg.putMsgType(Iso8583Post.MsgType.getResponse(msg.getMsgType()));
                msg.putField(39, "00");
                endpoint.send(msg.toMsg());
            }
        };
        NodePlayer dcc_provider = new NodePlayer("DCC Node", 47683)
        {
            @Override
            void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
            {
                // the provider's card rate: its offer added to the request's structured data
                rate_requests.offer(NodePlayer.copy(msg));
                StructuredData structured_data = msg.getNonNullStructuredData();
                // This is the same offer the accepting test sends: 10000 rand minor units at 0.055
                // give 550 dollar minor units.
                structured_data.putCurrencyConvInfo(offer(new BigDecimal("0.055"), "10000", "550"));
                msg.putStructuredData(structured_data);
                msg.putMsgType(Iso8583Post.MsgType.getResponse(msg.getMsgType()));
                msg.putField(39, "00");
                endpoint.send(msg.toMsg());
            }
        };
        // The nodes listen before the Transaction Manager starts, because it is the one that
        // connects to them.
        nodes.addAll(List.of(uf_sink, dcc_source, dcc_sink, dcc_provider));
        for (NodePlayer node : nodes)
        {
            node.open();
        }
        run.startTransactionManager();
    }

    @AfterClass
    public static void stopRun() throws Exception
    {
        // run is null only if its constructor threw; the nodes are shut in either case.
        if (run != null)
        {
            run.stop();
        }
        for (NodePlayer node : nodes)
        {
            node.shut();
        }
    }

    @Test
    public void sendsAHotcardThatTheUserInterfaceAsksForToTheIssuersSinkNode() throws Exception
    {
        // the user interface asks that the card be made hot (response code 41, lost card)
        TranmgrRun.execute("INSERT INTO tm_ui_functions_to_tm (function_type, issuer_name, pan, seq_nr, expiry_date, function_data, date_logged, user_domain, user_id, state) "
                + "VALUES (?, 'UF Issuer', '4111110000000081', NULL, '3012', '41', ?, 'Test', 'tester', 0)",
                UIFunctionContainer.UIFunctionType.HOTCARD_NOTIFICATION, new Timestamp(System.currentTimeMillis()));
        // The largest function_nr is taken as the row just inserted, which holds only while
        // nothing else inserts into the table during the test.
        Number function_nr = (Number) TranmgrRun.rows("SELECT MAX(function_nr) FROM tm_ui_functions_to_tm").get(0)[0];

        // (the Transaction Manager polls tm_ui_functions_to_tm every 30 s; the file update of the
        // function bears its number as retrieval reference number, those of earlier runs are passed by)
        String ret_ref_no = String.format("%012d", function_nr.longValue());
        Iso8583Post file_update;
        do
        {
            // Each poll waits up to 90 s afresh, so every file update that is passed by gives the
            // wanted one another three polling intervals.
            file_update = file_updates.poll(90, TimeUnit.SECONDS);
            assertNotNull("UF Sink Node was sent no file update within 90 s", file_update);
        }
        while (!ret_ref_no.equals(file_update.getField(37)));
        // the file update advice that the node's store-and-forward queue sends
        assertEquals(0x320, file_update.getMsgType());
        assertEquals("4111110000000081", file_update.getField(2));
        assertEquals("1", file_update.getField(91));

        long deadline = System.currentTimeMillis() + 30000;
        int state;
        // The state is read every 200 ms while it is still NOT_YET_PROCESSED; any other state ends
        // the loop, and only success passes the assertion after it.
        while ((state = ((Number) TranmgrRun.rows("SELECT state FROM tm_ui_functions_to_tm WHERE function_nr = ?", function_nr).get(0)[0]).intValue())
                == UIFunctionContainer.UIFunctionState.NOT_YET_PROCESSED)
        {
            assertTrue("function " + function_nr + " still not processed after 30 s", System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
        assertEquals(UIFunctionContainer.UIFunctionState.PROCESSED_BY_TM_SUCCESS, state);
    }

    private static Currency currency(String code, String alpha_code)
    {
        Currency currency = new Currency();
        currency.setCode(code);
        currency.setAlphaCode(alpha_code);
        // Both currencies have two minor units, so "10000" is 100.00 rand and "550" is 5.50
        // dollars.
        currency.setMinorUnits(2);
        return currency;
    }

    /** Provider DCCP1's offer of US dollars for rand at the rate (amounts in minor units). */
    private static CurrencyConvInfo offer(BigDecimal rate, String rand, String dollars)
    {
        CurrencyConvInfo offer = new CurrencyConvInfo();
        offer.setProviderRoutingId("DCCP1");
        offer.setRate(rate);
        offer.setSrcCurr(currency("710", "ZAR"));
        offer.setTgtCurr(currency("840", "USD"));
        offer.setSrcAmnt(rand);
        offer.setTgtAmnt(dollars);
        return offer;
    }

    /** A 0200 for goods and services to institution 87654321 at card acceptor DCC000000000001, with the DCC status code (private field 48). */
    private static Iso8583Post request(String stan, String amount, String currency_code, String dcc_status_code) throws Exception
    {
        Iso8583Post msg = NodePlayer.request(0x200, "4111111111111111", stan, "87654321");
        msg.putField(4, amount);
        msg.putField(42, "DCC000000000001");
        msg.putField(49, currency_code);
        msg.putField(59, "0000" + stan);
        // a switch key of its own in each run, so that the transaction is no duplicate of an earlier run's
        msg.putPrivField(2, "SK" + stan + System.currentTimeMillis());
        msg.putPrivField(48, dcc_status_code);
        return msg;
    }

    @Test
    public void routesAnAcceptedDCCOfferToItsProvidersSinkNode() throws Exception
    {
        // the cardholder accepted provider DCCP1's offer at the terminal: 100.00 rand at 0.055 is 5.50 US dollars
        StructuredData structured_data = new StructuredData();
        structured_data.putCurrencyConvInfo(offer(new BigDecimal("0.055"), "10000", "550"));
        // (an accepted offer goes by the provider's route, whatever the receiving institution)
        Iso8583Post msg = request("000081", "000000000550", "840", "YYY");
        msg.putStructuredData(structured_data);
        dcc_source.send(msg);

        Iso8583Post acquired = dcc_acquired.poll(60, TimeUnit.SECONDS);
        assertNotNull("DCC Sink Node was sent nothing within 60 s", acquired);
        assertEquals(0x200, acquired.getMsgType());
        assertEquals("840", acquired.getField(49));
        // The sink node is sent the converted amount unchanged, with no second conversion.
        assertEquals("000000000550", acquired.getField(4));

        Iso8583Post response = dcc_source_responses.poll(60, TimeUnit.SECONDS);
        assertNotNull("DCC Source Node had no response within 60 s", response);
        assertEquals("00", response.getField(39));
        // The transaction is found by its currency 840, which no other test in the class gives the
        // source node.
        Map<String, Object> tran = run.waitForTrans(30, "source_node = ? AND currency_code_tran = ?", "DCC Source Node", "840").get(0);
        assertEquals("DCC Sink Node", tran.get("sink_node"));
        assertEquals(550L, ((Number) tran.get("amount_tran_requested")).longValue());
    }

    @Test
    public void declinesATransactionThatDCCIsOfferedForWithTheProvidersOffer() throws Exception
    {
        // 100.00 rand with a card in US dollars (BIN 411111), DCC allowed but not yet offered
        dcc_acquired.clear();
        // The amount and currency are the offer's source, 10000 in 710, which leaves the provider
        // something to convert.
        dcc_source.send(request("000082", "000000010000", "710", "YUU"));

        Iso8583Post rate_request = rate_requests.poll(60, TimeUnit.SECONDS);
        assertNotNull("DCC Node was asked no card rate within 60 s", rate_request);
        assertEquals(0x600, rate_request.getMsgType());

        Iso8583Post response = dcc_source_responses.poll(60, TimeUnit.SECONDS);
        assertNotNull("DCC Source Node had no response within 60 s", response);
        assertEquals(0x210, response.getMsgType());
        assertEquals("70", response.getField(39));
        CurrencyConvInfo offer = response.getStructuredData().getCurrencyConvInfo();
        // compareTo is used because BigDecimal.equals also compares scale, so 0.055 and 0.0550
        // would not be equal.
        assertEquals(0, new BigDecimal("0.055").compareTo(offer.getRate()));
        assertEquals("USD", offer.getTgtCurr().getAlphaCode());
        assertEquals("550", offer.getTgtAmnt());
        // Nothing may arrive within 2 s; a message that arrives later than that goes unnoticed.
        assertNull("DCC Sink Node was sent the declined transaction", dcc_acquired.poll(2, TimeUnit.SECONDS));

        // The retrieval reference number is "000000" followed by the trace number 000082, as
        // NodePlayer.request builds it.
        Map<String, Object> customer = run.waitForTrans(30, "source_node = ? AND ret_ref_no = ?", "DCC Source Node", "000000000082").get(0);
        Map<String, Object> provider = run.waitForTrans(30, "sink_node = ?", "DCC Node").get(0);
        // The provider's transaction refers back to the customer's by its tran_nr.
        assertEquals(customer.get("tran_nr"), provider.get("customer_tran_nr"));
    }
}
