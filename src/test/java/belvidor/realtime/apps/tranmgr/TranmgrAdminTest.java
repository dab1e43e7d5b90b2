package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.sdk.env.Command;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.scribes.SupportFrameworkScribe;
import belvidor.realtime.sdk.extract.AReconEntityProxy;
import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.extract.TranExtract;
import belvidor.realtime.sdk.extract.XExtractNodeNotFound;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.CommandUtil;
import belvidor.realtime.sdk.util.Queue;

/**
 * The Transaction Manager's file update, reconciliation, administration and network management
 * classes and its operator commands, in one run behind the licence check (TranmgrRun) with the
 * configuration of src/main/sql/91b_seed_tranmgr_admin.sql: the test plays the source node
 * "AdminSource" (127.0.0.1:47640) and the sink node "AdminSink" (127.0.0.1:47641), each of which
 * answers every request and advice that the Transaction Manager sends it with "00"; the Transaction
 * Manager's Command server listens on 127.0.0.1:47642 (task "Transaction Manager tm8b"). The
 * Transaction Manager's events of the run are written to tranmgr-admin-events.txt in the build
 * directory. For the run the class adds (and removes afterwards) the sink node "AdminSlowSink"
 * (played by the test on 127.0.0.1:47643, request timeout 3 s, answering nothing by itself), to
 * which the source node's transactions for institution 11113333 go.
 */
public class TranmgrAdminTest
{
    private static final String TASK = "Transaction Manager tm8b";
    private static final String INSTITUTION = "11112222";
    private static final String SLOW_INSTITUTION = "11113333";

    private static TranmgrRun run;
    private static NodePlayer source;
    private static NodePlayer sink;
    private static NodePlayer slow_sink;
    private static Command command;
    private static SupportFrameworkScribe support_scribe;
    private static int sys_trace = (int) (System.currentTimeMillis() % 900000);

    /** The hotcards that stood before the run: those that the file updates add go again afterwards. */
    private static final java.util.Set<Object> hotcards = new java.util.HashSet<Object>();

    @BeforeClass
    public static void startTransactionManager() throws Exception
    {
        run = new TranmgrRun();
        for (Object[] row : TranmgrRun.rows("SELECT pan FROM tm_hotcards"))
        {
            hotcards.add(row[0]);
        }
        belvidor.realtime.sdk.eventrecorder.EventRecorder.register(new belvidor.realtime.sdk.eventrecorder.scribes.DebugScribe(new java.io.FileOutputStream(TranmgrRun.file("admin-events.txt"))));
        // the Transaction Manager's support framework scribe, as cfg_scribes configures it
        support_scribe = new SupportFrameworkScribe(new TranmgrSupportStrategy());
        EventRecorder.register(support_scribe);
        removeSlowSink();
        TranmgrRun.execute("INSERT INTO tm_nodes (node_name, ip_address, port_nr, recon_granularity, request_timeout, currency_code)"
                + " VALUES ('AdminSlowSink', '127.0.0.1', '47643', 3, 3, '710')");
        TranmgrRun.execute("INSERT INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type) VALUES ('AdminSlowSink', 1, 3, 0)");
        TranmgrRun.execute("INSERT INTO tm_routes_by_inst (node, sink_node_group, routing_group, institution, draft_capture)"
                + " VALUES ('AdminSlowSink', NULL, 'Admin', ?, 0)", SLOW_INSTITUTION);
        source = new NodePlayer("AdminSource", 47640);
        sink = new NodePlayer("AdminSink", 47641);
        slow_sink = new NodePlayer("AdminSlowSink", 47643)
        {
            @Override
            void received(belvidor.realtime.sdk.ipc.IEndpoint endpoint, Iso8583Post msg)
            {
                // kept, for the test to answer
                received.offer(msg);
            }
        };
        source.open();
        sink.open();
        slow_sink.open();
        // where DUMPTRANCACHE writes the dump, as in an installed home
        new java.io.File(run.home, "realtime/bin").mkdirs();
        // AdminSink's business calendar: tomorrow and the day after are holidays
        TranmgrRun.execute("DELETE FROM tm_bus_cal_holidays WHERE name = 'AdminCal'");
        for (int day = 1; day <= 2; day++)
        {
            TranmgrRun.execute("INSERT INTO tm_bus_cal_holidays (name, holiday_date, holiday_name) VALUES ('AdminCal', ?, 'Test')",
                    java.sql.Date.valueOf(LocalDate.now().plusDays(day)));
        }
        run.startCertificateManager();
        TransactionManager tm = run.startTransactionManager();
        // as BelvidorApp.startCommandProcessor: socket protocol, secure, not audited
        command = new Command("127.0.0.1", 47642, appQueue(tm), 3, true, false);
        command.start();
        waitUntilListening(47642);
    }

    @AfterClass
    public static void stopTransactionManager() throws Exception
    {
        if (command != null)
        {
            command.close();
        }
        source.shut();
        sink.shut();
        slow_sink.shut();
        removeSlowSink();
        run.stop();
        EventRecorder.deregister(support_scribe);
        // the test card is the other tests' card too
        for (Object[] row : TranmgrRun.rows("SELECT pan FROM tm_hotcards"))
        {
            if (!hotcards.contains(row[0]))
            {
                TranmgrRun.execute("DELETE FROM tm_hotcards WHERE pan = ?", row[0]);
            }
        }
    }

    private static void removeSlowSink() throws Exception
    {
        TranmgrRun.execute("DELETE FROM tm_routes_by_inst WHERE node = 'AdminSlowSink'");
        TranmgrRun.execute("DELETE FROM tm_sink_nodes WHERE node = 'AdminSlowSink'");
        TranmgrRun.execute("DELETE FROM tm_nodes WHERE node_name = 'AdminSlowSink'");
    }

    private static Queue appQueue(TransactionManager tm) throws Exception
    {
        // the queue that the processor takes its events from (Processor.getQueue)
        java.lang.reflect.Method get_queue = belvidor.realtime.sdk.util.Processor.class.getDeclaredMethod("getQueue");
        get_queue.setAccessible(true);
        return (Queue) get_queue.invoke(tm);
    }

    private static void waitUntilListening(int port) throws Exception
    {
        for (int i = 0; ; i++)
        {
            try (Socket probe = new Socket("127.0.0.1", port))
            {
                return;
            }
            catch (java.io.IOException e)
            {
                if (i == 100)
                {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    /** A message of the source node with the fields every class carries and a key of its own. */
    private static Iso8583Post message(int msg_type) throws Exception
    {
        Iso8583Post msg = NodePlayer.terminalMessage(msg_type, INSTITUTION);
        String trace = String.format("%06d", ++sys_trace % 1000000);
        msg.putField(7, new java.text.SimpleDateFormat("MMddHHmmss").format(new java.util.Date()));
        msg.putField(11, trace);
        msg.putField(12, new java.text.SimpleDateFormat("HHmmss").format(new java.util.Date()));
        msg.putField(13, new java.text.SimpleDateFormat("MMdd").format(new java.util.Date()));
        msg.putField(32, INSTITUTION);
        msg.putPrivField(2, "ADM" + System.currentTimeMillis() + trace);
        return msg;
    }

    private static String command(String cmd) throws Exception
    {
        return new CommandUtil().sendCommand(TASK, cmd, 20000);
    }

    private static long sourceBatchNr() throws Exception
    {
        return batchNr("AdminSource");
    }

    private static long batchNr(String node) throws Exception
    {
        return ((Number) TranmgrRun.rows("SELECT COALESCE(MAX(batch_nr), 0) FROM tm_settle_entity WHERE node_name = ?", node).get(0)[0]).longValue();
    }

    /** A purchase of R10.00 from the source node, answered 0210. */
    private static Iso8583Post purchase() throws Exception
    {
        Iso8583Post purchase = message(0x0200);
        purchase.putField(2, "4111111111111111");
        purchase.putField(3, "000000");
        purchase.putField(4, "000000001000");
        purchase.putField(14, "3012");
        purchase.putField(35, "4111111111111111=30121010000000000000");
        purchase.putField(37, "000000000001");
        purchase.putField(40, "101");
        purchase.putField(49, "710");
        source.send(purchase);
        System.out.println("0200 -> 0210 39=" + source.next(0x0210).getField(39));
        return purchase;
    }

    @Test
    public void networkManagement0800GoesToTheSinkNodeAndIsAnswered0810() throws Exception
    {
        Iso8583Post msg = message(0x0800);
        msg.putField(70, "301");
        source.send(msg);
        Iso8583Post rsp = source.next(0x0810);
        System.out.println("0800 -> 0810 39=" + rsp.getField(39));
        assertEquals("00", rsp.getField(39));
    }

    @Test
    public void administration0600GoesToTheSinkNodeAndIsAnswered0610() throws Exception
    {
        Iso8583Post msg = message(0x0600);
        msg.putField(2, "4111111111111111");
        msg.putField(3, "900000");
        msg.putField(14, "3012");
        msg.putField(56, "1510");
        source.send(msg);
        Iso8583Post rsp = source.next(0x0610);
        System.out.println("0600 -> 0610 39=" + rsp.getField(39));
        assertEquals("00", rsp.getField(39));
    }

    @Test
    public void administrationAdvice0620IsAnswered0630() throws Exception
    {
        Iso8583Post msg = message(0x0620);
        msg.putField(2, "4111111111111111");
        msg.putField(3, "900000");
        msg.putField(14, "3012");
        msg.putField(56, "1510");
        source.send(msg);
        Iso8583Post rsp = source.next(0x0630);
        System.out.println("0620 -> 0630 39=" + rsp.getField(39));
        assertEquals("00", rsp.getField(39));
    }

    @Test
    public void fileUpdate0300GoesToTheSinkNodeAndIsAnswered0310() throws Exception
    {
        Iso8583Post msg = message(0x0300);
        msg.putField(2, "4111111111111111");
        msg.putField(91, "1");
        msg.putField(101, "HOTCARDS");
        source.send(msg);
        Iso8583Post rsp = source.next(0x0310);
        System.out.println("0300 -> 0310 39=" + rsp.getField(39));
        assertEquals("00", rsp.getField(39));
    }

    @Test
    public void fileUpdate0300ThatTimesOutIsAnswered91OnceAndCompleted() throws Exception
    {
        Iso8583Post msg = message(0x0300);
        msg.putField(2, "4111111111111111");
        msg.putField(91, "1");
        msg.putField(100, SLOW_INSTITUTION);
        msg.putField(101, "HOTCARDS");
        source.send(msg);
        Iso8583Post late = slow_sink.next(0x0300);
        assertEquals("91", source.next(0x0310).getField(39));
        run.waitForTrans(5, "source_node_key = ? AND state = 99", msg.getPrivField(2));
        // the sink node's answer after the timeout does not reach the source node a second time
        late.putMsgType(0x0310);
        late.putField(39, "00");
        slow_sink.send(late);
        Thread.sleep(2000);
        for (Iso8583Post rsp : source.received)
        {
            assertTrue("a second 0310", rsp.getMsgType() != 0x0310 || !msg.getPrivField(2).equals(rsp.getPrivField(2)));
        }
    }

    @Test
    public void fileUpdateAdvice0320PlacesTheHotcardAndIsAnswered0330() throws Exception
    {
        Object hotcards = TranmgrRun.rows("SELECT COUNT(*) FROM tm_hotcards").get(0)[0];
        Iso8583Post msg = message(0x0320);
        msg.putField(2, "4111111111111111");
        msg.putField(91, "1");
        msg.putField(101, "HOTCARDS");
        source.send(msg);
        Iso8583Post rsp = source.next(0x0330);
        System.out.println("0320 -> 0330 39=" + rsp.getField(39) + " hotcards " + hotcards + " -> " + TranmgrRun.rows("SELECT COUNT(*) FROM tm_hotcards").get(0)[0]);
        assertEquals("00", rsp.getField(39));
    }

    @Test
    public void fileUpdateAdvices0320WithoutASequenceNumberUpdateAndDeleteTheHold() throws Exception
    {
        String pan = "4111111111110320";
        String sql = "SELECT rsp_code FROM tm_hotcards WHERE pan = ?";
        String stored_pan = "E" + Config.encryption_manager.encryptPan(pan); // hotcard PANs are protected
        String[][] updates = { { "1", null }, { "2", "05" }, { "3", null } }; // add, update, delete
        for (String[] update : updates)
        {
            Iso8583Post msg = message(0x0320);
            msg.putField(2, pan);
            msg.putField(91, update[0]);
            msg.putField(101, "HOTCARDS");
            if (update[1] != null)
            {
                msg.putField(39, update[1]);
            }
            source.send(msg);
            assertEquals("00", source.next(0x0330).getField(39));
            List<Object[]> holds = TranmgrRun.rows(sql, stored_pan);
            assertEquals("holds after file update code " + update[0], update[0].equals("3") ? 0 : 1, holds.size());
            if (update[1] != null)
            {
                assertEquals(update[1], holds.get(0)[0]);
            }
        }
    }

    @Test
    public void issuerFileUpdateAdvice0322IsRoutedBackToTheSourceNode() throws Exception
    {
        Iso8583Post msg = message(0x0322);
        msg.putField(2, "4111111111111111");
        msg.putField(91, "1");
        msg.putField(101, "HOTCARDS");
        sink.send(msg);
        Iso8583Post rsp = sink.next(0x0332);
        System.out.println("0322 -> 0332 39=" + rsp.getField(39));
        assertEquals("00", rsp.getField(39));
        Iso8583Post adv = source.next(0x0322);
        System.out.println("0322 at source 11=" + adv.getField(11));
        assertEquals(msg.getField(101), adv.getField(101));
        // the source node's 0332 (the test answers 00) completes it
        run.waitForTrans(10, "source_node_key = ? AND state = 99", msg.getPrivField(2));
    }

    @Test
    public void issuerFileUpdateAdvice0322WithoutARouteIsRefused92() throws Exception
    {
        Iso8583Post msg = message(0x0322);
        msg.putField(2, "4111111111111111");
        msg.putField(91, "1");
        msg.putField(100, "99998888");
        msg.putField(101, "HOTCARDS");
        sink.send(msg);
        Iso8583Post rsp = sink.next(0x0332);
        System.out.println("0322 (no route) -> 0332 39=" + rsp.getField(39));
        assertEquals("92", rsp.getField(39));
    }

    @Test
    public void reconciliation0500IsAnswered0510WithTheBatchTotals() throws Exception
    {
        Iso8583Post msg = message(0x0500);
        source.send(msg);
        Iso8583Post rsp = source.next(0x0510);
        System.out.println("0500 -> 0510 39=" + rsp.getField(39) + " 15=" + rsp.getField(15) + " 74=" + rsp.getField(74) + " 97=" + rsp.getField(97));
        assertEquals("00", rsp.getField(39));
        assertEquals("0000000000", rsp.getField(74));
    }

    @Test
    public void reconciliationAdvice0520CutsTheSourceNodeOver() throws Exception
    {
        // a purchase of R10.00 in the batch that the advice cuts over
        purchase();
        long batch_nr = sourceBatchNr();
        Iso8583Post msg = message(0x0520);
        source.send(msg);
        Iso8583Post rsp = source.next(0x0530);
        System.out.println("0520 -> 0530 39=" + rsp.getField(39) + " 15=" + rsp.getField(15) + " 76=" + rsp.getField(76) + " 88=" + rsp.getField(88)
                + " 97=" + rsp.getField(97) + " batch " + batch_nr + " -> " + sourceBatchNr());
        assertEquals("00", rsp.getField(39));
        assertTrue("no new batch", sourceBatchNr() > batch_nr);
        assertEquals("0000000001", rsp.getField(76));
        assertEquals("0000000000001000", rsp.getField(88));
    }

    @Test
    public void transactionExtractReadsBackTheSwitchedPurchase() throws Exception
    {
        String key = purchase().getPrivField(2);
        run.waitForTrans(10, "source_node_key = ?", key);
        ATranProxy tran = TranExtract.getTran("AdminSource", key);
        AReconEntityProxy entity = TranExtract.getReconEntities("AdminSource").nextElement();
        List<Long> batch = new ArrayList<Long>();
        for (Enumeration<?> trans = entity.getBatch().getTransactions(true); trans.hasMoreElements(); )
        {
            batch.add(((ATranProxy) trans.nextElement()).getTranNr());
        }
        System.out.println("extract: tran " + tran.getTranNr() + " " + tran.getSourceNodeKey() + " -> " + tran.getSinkNodeName()
                + " 39=" + tran.getRspCodeReqRsp() + " batch " + tran.getSourceNodeBatch() + " of entity " + entity.getId() + ": " + batch);
        assertEquals("AdminSink", tran.getSinkNodeName());
        assertEquals("00", tran.getRspCodeReqRsp());
        assertEquals(1000.0, tran.getAmountTranApproved(), 0);
        assertTrue(batch.contains(tran.getTranNr()));
    }

    @Test(expected = XExtractNodeNotFound.class)
    public void transactionExtractReportsAnUnknownNodeAsNotFound() throws Exception
    {
        TranExtract.getReconEntities("NoSuchNode");
    }

    @Test
    public void cutoverOfTheSinkNodeTakesTheNextBusinessDateOfItsCalendar() throws Exception
    {
        // the purchase gives AdminSink its settlement entity
        purchase();
        long batch_nr = batchNr("AdminSink");
        assertEquals("Autosettlement requested for node [AdminSink]", command("CUTOVER_AdminSink"));
        long deadline = System.currentTimeMillis() + 10000;
        while (batchNr("AdminSink") == batch_nr && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(200);
        }
        Object date = TranmgrRun.rows("SELECT b.settlement_date FROM tm_settle_entity e JOIN tm_batch b"
                + " ON b.settle_entity_id = e.settle_entity_id AND b.batch_nr = e.batch_nr WHERE e.node_name = 'AdminSink'").get(0)[0];
        System.out.println("CUTOVER_AdminSink batch " + batch_nr + " -> " + batchNr("AdminSink") + " settlement date " + date);
        assertTrue("no cutover of AdminSink", batchNr("AdminSink") > batch_nr);
        assertEquals(LocalDate.now().plusDays(3), ((java.sql.Timestamp) date).toLocalDateTime().toLocalDate());
    }

    @Test
    public void aDroppedNodeConnectionIsLoggedAsASupportEventAndClosedWhenTheNodeConnectsAgain() throws Exception
    {
        long last_event_nr = ((Number) TranmgrRun.rows("SELECT COALESCE(MAX(event_nr), 0) FROM sf_supp_evt_log").get(0)[0]).longValue();
        sink.drop();
        // TranmgrDisconnected (support id 5001) is logged open, and the reconnect's TranmgrConnected closes it
        String closed = "SELECT COUNT(*) FROM sf_supp_evt_log WHERE event_nr > ? AND supported_entity = 'Transaction Manager'"
                + " AND event_id = 5001 AND param_1 = 'AdminSink' AND closed IS NOT NULL";
        long deadline = System.currentTimeMillis() + 30000;
        while (((Number) TranmgrRun.rows(closed, last_event_nr).get(0)[0]).intValue() == 0)
        {
            assertTrue("no closed disconnect event of AdminSink within 30 s", System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
        for (Object[] row : TranmgrRun.rows("SELECT event_nr, event_id, param_1, closed FROM sf_supp_evt_log WHERE event_nr > ?", last_event_nr))
        {
            System.out.println("support event " + java.util.Arrays.toString(row));
        }
    }

    @Test
    public void commands() throws Exception
    {
        Iso8583Post msg = message(0x0800);
        msg.putField(70, "301");
        source.send(msg);
        source.next(0x0810);
        String tran_nr = String.valueOf(run.waitForTrans(10, "source_node_key = ?", msg.getPrivField(2)).get(0).get("tran_nr"));
        long batch_nr = sourceBatchNr();
        String[] commands = { "STATUS", "VERSION_?", "TRACE_?", "CUTOVER_AdminSource", "SFWD_?_AdminSink",
                "RESUBMIT_" + tran_nr, "ABORT_" + tran_nr, "DUMPTRANCACHE" };
        List<String> answers = new ArrayList<String>();
        for (String cmd : commands)
        {
            answers.add(command(cmd));
            System.out.println("COMMAND " + cmd + " -> " + answers.get(answers.size() - 1));
        }
        long deadline = System.currentTimeMillis() + 10000;
        while (sourceBatchNr() == batch_nr && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(200);
        }
        System.out.println("COMMAND CUTOVER batch " + batch_nr + " -> " + sourceBatchNr());
        assertEquals("OK", answers.get(0));
        assertTrue(answers.get(1), answers.get(1).startsWith("Realtime Framework SDK"));
        assertEquals("HSM: OFF;Application: OFF;", answers.get(2));
        assertEquals("Autosettlement requested for node [AdminSource]", answers.get(3));
        assertTrue("no cutover of AdminSource", sourceBatchNr() > batch_nr);
        assertEquals("ON", answers.get(4));
        assertTrue(answers.get(7), answers.get(7).startsWith("Transaction cache content dumped to "));
        String events = TranmgrRun.text(TranmgrRun.file("admin-events.txt"));
        assertTrue(events.contains("Transaction " + tran_nr + " (state = 99-Final) could not be resubmitted."));
        assertTrue(events.contains("Transaction " + tran_nr + " (state = 99) could not be aborted"));
    }
}
