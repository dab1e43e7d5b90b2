package belvidor.realtime.sdk.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.BehindLicenceCheck;
import belvidor.realtime.sdk.env.PortPropertyValidator;
import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.remotetrace.RemoteTracePublisher;
import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpClientSapTranmgr;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Queue;

/**
 * The interchange NODE_ICHG (92_seed_node.sql) run by the InterchangeProcessor with the README's
 * example driver, behind the licence check: reserved.tools.injectors.Source, run as its users run
 * it, is its remote party, and the test plays the Transaction Manager, connecting to the node's
 * source SAP with the Transaction Manager's own client SAP (TcpClientSapTranmgr, Belvidor header).
 */
public class InterchangeTest
{
	static final String APP_NAME = "Node Interchange";
	/** The port of NODE_ICHG.source. */
	static final int TM_PORT = 47201;
	/** The port on which Source listens for the interchange. */
	static final int REMOTE_PORT = 47202;

	/**
	 * Sets the processor up as AppProcessor.initializeApp does after the licence line: its thread
	 * started on the application's queue (which numbers the thread), then, while the thread waits
	 * for its first event, its configuration loaded and activated (BehindLicenceCheck.setUp, on
	 * this thread, since a final processor such as the InterchangeProcessor cannot hand it its
	 * events), which starts the configured nodes. The arguments are the application's: name,
	 * number of processors, processor class and its own.
	 */
	static <P extends AppProcessor> P startProcessor(Class<P> type, String... args) throws Exception
	{
		// register adds the two remote tracing properties and loads the trace publisher's
		// configuration through the given ConfigManager.
		BehindLicenceCheck app = new BehindLicenceCheck(args)
		{
			protected void register(ConfigManager config_manager) throws Exception
			{
				PropertiesManager.getInstance().registerResyncableProperty("belvidor.env.remote_tracing.host",
						SystemProperties.DEFAULT_REMOTE_TRACE_APP_HOST_ADDR, null, null);
				PropertiesManager.getInstance().registerResyncableProperty("belvidor.env.remote_tracing.port",
						SystemProperties.DEFAULT_REMOTE_TRACE_APP_PORT, new PortPropertyValidator(), null);
				config_manager.getConfig(RemoteTracePublisher.getInstance().getConfigManager());
			}
		};
		P processor = type.getDeclaredConstructor().newInstance();
		// Handed over before the thread starts.
		app.take(processor);

		processor.start();
		long deadline = System.currentTimeMillis() + 10000;
		// Waits until the thread blocks for its first event, polling every 10 ms, so that setUp
		// runs while the thread idles.
		while (processor.getState() != Thread.State.WAITING)
		{
			assertTrue("processor thread not waiting for events within 10 s", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
		app.setUp(processor);
		return processor;
	}

	/** Hands the events of a SAP's queue to a blocking queue that can be polled with a timeout. */
	static BlockingQueue<Object> drain(final Queue q)
	{
		final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		Thread t = new Thread("drain")
		{
			public void run()
			{
				for (;;)
				{
					// next blocks; a null event ends the drain thread.
					Object event = q.next();
					if (event == null)
					{
						return;
					}
					events.add(event);
				}
			}
		};
		// Daemon, so a drain still blocked on its queue does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		return events;
	}

	/** The next event of the given type within 30 s, skipping others. */
	@SuppressWarnings("unchecked")
	static <T> T await(BlockingQueue<Object> events, Class<T> type) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 30000;
		for (;;)
		{
			long left = deadline - System.currentTimeMillis();
			// Once the 30 s are spent, no further poll is made and the assertion fails; events of
			// other types are dropped.
			Object event = (left > 0) ? events.poll(left, TimeUnit.MILLISECONDS) : null;
			assertNotNull("no " + type.getSimpleName() + " within 30 s", event);
			if (type.isInstance(event))
			{
				return (T)event;
			}
		}
	}

	static void awaitFileContains(File file, String text, Process process) throws Exception
	{
		long deadline = System.currentTimeMillis() + 30000;
		// The file may not exist yet; ISO-8859-1 decodes any bytes.
		while (!file.exists() || !new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains(text))
		{
			// Fails early too when the process has exited, as the text can then never appear.
			assertTrue("not in " + file + " within 30 s: " + text, System.currentTimeMillis() < deadline && process.isAlive());
			Thread.sleep(100);
		}
	}

	@Test
	public void passesA0200InAndIts0210BackOut() throws Exception
	{
		File home = TestHome.use();
		File dir = TestHome.dir();

		// Source's message file: the message type, then "field,value" lines
		File msg_file = new File(dir, "node-source-0200.txt");
		// The amount is 000000001000 and the currency code 710.
		Files.write(msg_file.toPath(), "200\n3,001000\n4,000000001000\n7,0101120000\n11,000001\n12,120000\n13,0101\n49,710\n".getBytes(StandardCharsets.ISO_8859_1));
		File results = new File(dir, "node-source-results.csv");
		// Old outputs are deleted so that a previous run's text cannot satisfy the waits below.
		results.delete();
		File source_out = new File(dir, "node-source.txt");
		source_out.delete();
		Process source = new ProcessBuilder("java", "-cp", TestHome.classpath(), "-Dbelvidor.env.dir=" + home,
				"belvidor.realtime.reserved.tools.injectors.Source", "1", "127.0.0.1", String.valueOf(REMOTE_PORT),
				msg_file.getPath(), "1", "60", "0", results.getPath())
				.redirectErrorStream(true).redirectOutput(source_out).start();
		InterchangeProcessor processor = null;
		TcpClientSapTranmgr tm_sap = null;
		try
		{
			// The processor starts only once Source reports it is initialized.
			awaitFileContains(source_out, "Initialized.", source);
			processor = startProcessor(InterchangeProcessor.class, APP_NAME, "1", InterchangeProcessor.class.getName(),
					Interchange.class.getName(), PassOnDriver.class.getName());

			Queue tm_q = new Queue();
			BlockingQueue<Object> tm_events = drain(tm_q);
			tm_sap = new TcpClientSapTranmgr("Transaction Manager", tm_q, null);
			tm_sap.start();
			IClientEndpoint tm_ep = tm_sap.getEndpoint("127.0.0.1", TM_PORT);
			tm_ep.connect();
			// The connect event comes before any data.
			await(tm_events, Sap.ConnectEvent.class);

			// the interchange connects to Source once the Transaction Manager is there, and Source
			// sends its 0200, which the driver passes on
			Iso8583Post request = new Iso8583Post();
			request.fromMsg(await(tm_events, Sap.DataEvent.class).data, 0);
			assertEquals(0x200, request.getMsgType());
			String switch_key = request.getPrivField(2);
			assertNotNull(switch_key);

			Iso8583Post response = new Iso8583Post();
			// The response is the request packed and unpacked, so it keeps every request field,
			// the switch key in private field 2 among them.
			response.fromMsg(request.toMsg(), 0);
			response.putMsgType(0x210);
			response.putField(39, "00");
			// Field 44 marks the response with "SINK" and the switch key, so Source's results line
			// for this transaction can be found.
			response.putField(44, "SINK" + switch_key);
			tm_ep.send(response.toMsg());

			// Source takes an approved 0210 and sends its next 0200
			Iso8583Post next = new Iso8583Post();
			next.fromMsg(await(tm_events, Sap.DataEvent.class).data, 0);
			assertEquals(0x200, next.getMsgType());
			// Source numbers its switch keys one up for each message.
			assertEquals(Long.parseLong(switch_key) + 1, Long.parseLong(next.getPrivField(2)));

			// closing the interchange disconnects Source, which then writes out its results
			processor.close();
			// Cleared so that the finally block does not close the processor again.
			processor = null;
			awaitFileContains(source_out, "Disconnected", source);
			awaitFileContains(results, "SINK" + switch_key + ",", source);
		}
		finally
		{
			if (tm_sap != null)
			{
				tm_sap.close();
			}
			if (processor != null)
			{
				processor.close();
			}
			// Source is stopped in every case, with a wait of at most 10 s.
			source.destroy();
			source.waitFor(10, TimeUnit.SECONDS);
		}
	}
}
