package belvidor.realtime.sdk.node;

import static belvidor.realtime.sdk.node.InterchangeTest.await;
import static belvidor.realtime.sdk.node.InterchangeTest.drain;
import static belvidor.realtime.sdk.node.InterchangeTest.startProcessor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ConnectException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpClientSap;
import belvidor.realtime.sdk.ipc.TcpClientSapTranmgr;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.Queue;

/**
 * The POS entity POS_ENTITY (92_seed_node.sql) run by the PosEntityProcessor with the README's
 * example POS entity, behind the licence check: the test plays the Transaction Manager, connected
 * to the source node's SAP with the Transaction Manager's own client SAP, and a terminal, connected
 * to the terminals' SAP (TCP, Belvidor header), which opens once the Transaction Manager is there.
 */
public class PosEntityTest
{
	/** The port of POS_ENTITY_SRC's SAP for the Transaction Manager. */
	static final int TM_PORT = 47221;
	/** The port of the terminals' SAP. */
	static final int TERMINAL_PORT = 47222;

	/**
	 * A minimal 0200. Field 41 picks the terminal, and so whether init accepts it. Field 11 is the
	 * stan that the test looks for again in the 0210.
	 */
	static byte[] request(String terminal_id, String stan) throws Exception
	{
		Iso8583Post msg = new Iso8583Post();
		msg.putMsgType(0x200);
		msg.putField(3, "001000");
		msg.putField(4, "000000001000");
		msg.putField(7, "0101120000");
		msg.putField(11, stan);
		msg.putField(41, terminal_id);
		msg.putField(49, "710");
		return msg.toMsg();
	}

	@Test
	public void passesATerminals0200InAndIts0210BackAndRefusesAnUnknownTerminal() throws Exception
	{
		TestHome.use();
		PosEntityProcessor processor = null;
		TcpClientSapTranmgr tm_sap = null;
		TcpClientSap terminal_sap = null;
		try
		{
			processor = startProcessor(PosEntityProcessor.class, "POS Entity", "1", PosEntityProcessor.class.getName(),
					PassOnPosEntity.class.getName());

			Queue tm_q = new Queue();
			BlockingQueue<Object> tm_events = drain(tm_q);
			tm_sap = new TcpClientSapTranmgr("Transaction Manager", tm_q, null);
			tm_sap.start();
			IClientEndpoint tm_ep = tm_sap.getEndpoint("127.0.0.1", TM_PORT);
			tm_ep.connect();
			// The Transaction Manager must be connected before the probe, since the terminals' SAP
			// opens only then.
			await(tm_events, Sap.ConnectEvent.class);

			// the terminals' SAP opens once the Transaction Manager is connected
			long deadline = System.currentTimeMillis() + 30000;
			// A refused connection means the SAP is not open yet, so try again every 100 ms for up
			// to 30 s. Any other IOException fails the test. The probe socket is closed at once by
			// the try.
			for (;;)
			{
				try (Socket probe = new Socket("127.0.0.1", TERMINAL_PORT))
				{
					break;
				}
				catch (ConnectException e)
				{
					assertTrue("the terminals' SAP not open within 30 s", System.currentTimeMillis() < deadline);
					Thread.sleep(100);
				}
			}
			Queue terminal_q = new Queue();
			BlockingQueue<Object> terminal_events = drain(terminal_q);
			terminal_sap = new TcpClientSap("Terminal", terminal_q, null);
			terminal_sap.start();
			IClientEndpoint terminal_ep = terminal_sap.getEndpoint("127.0.0.1", TERMINAL_PORT);
			terminal_ep.connect();
			await(terminal_events, Sap.ConnectEvent.class);

			// a terminal that the term table does not hold is refused; POS00001's 0200 goes on
			terminal_ep.send(request("POS99999", "000001"));
			terminal_ep.send(request("POS00001", "000002"));
			Iso8583Post request = new Iso8583Post();
			request.fromMsg(await(tm_events, Sap.DataEvent.class).data, 0);
			assertEquals(0x200, request.getMsgType());
			assertEquals("POS00001", request.getField(41));
			assertEquals("000002", request.getField(11));

			Iso8583Post response = new Iso8583Post();
			// The 0210 is a copy of the 0200, so it keeps field 41, which routes it back to
			// POS00001, and field 11, which the terminal's answer is checked by.
			response.fromMsg(request.toMsg(), 0);
			response.putMsgType(0x210);
			response.putField(39, "00");
			tm_ep.send(response.toMsg());

			Iso8583Post answer = new Iso8583Post();
			answer.fromMsg(await(terminal_events, Sap.DataEvent.class).data, 0);
			assertEquals(0x210, answer.getMsgType());
			assertEquals("000002", answer.getField(11));
			assertEquals("00", answer.getField(39));
		}
		finally
		{
			// Closed in the reverse order of opening. Each close is null-checked, since a failure
			// can come before its SAP or processor is assigned.
			if (terminal_sap != null)
			{
				terminal_sap.close();
			}
			if (tm_sap != null)
			{
				tm_sap.close();
			}
			if (processor != null)
			{
				processor.close();
			}
		}
	}
}
