package belvidor.realtime.sdk.activelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.BelvidorApp;
import belvidor.realtime.sdk.ipc.SSLCfgManager;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.node.InterchangeActiveLinkConfigManager;
import belvidor.realtime.sdk.node.XLeadershipElectionPending;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.ToolRun;

/**
 * The active/active links of the partner nodes AA_NODE_A and AA_NODE_B (92_seed_node.sql), as the
 * application "Node Active Active" that runs both gets them from its InterchangeActiveLinkConfigManager:
 * each link's client connects to the other's server, the two elect one leader, and a message sent
 * on one link reaches the partner, whose link hands it to the application.
 */
public class ActiveLinkTest
{
	private static final String APP_NAME = "Node Active Active";
	private static final String ELECTION_CONTEXT = "ActiveLinkTest";

	/** The application as BelvidorApp sets it up, whose queue (where the links hand their events) is the test's. */
	private static class NodeApp extends BelvidorApp
	{
		/**
		 * Events the links hand to the application arrive here; the drain thread moves them on to
		 * app_events.
		 */
		private final Queue queue = new Queue();

		public Queue getQueue()
		{
			return queue;
		}
	}

	private final BlockingQueue<Object> app_events = new LinkedBlockingQueue<Object>();
	private InterchangeActiveLinkConfigManager link_mgr;

	private InterchangeActiveLinkConfigManager loadLinks() throws Exception
	{
		TestHome.use();
		final NodeApp app = new NodeApp();
		app.initialize(new String[] { APP_NAME, "1", "belvidor.realtime.sdk.node.InterchangeProcessor" });
		// A blocking Queue has no timed wait, so this thread copies its events into app_events,
		// which await can poll with a deadline. It ends when next() returns null.
		Thread drain = new Thread("app queue")
		{
			public void run()
			{
				for (;;)
				{
					Object event = app.queue.next();
					if (event == null)
					{
						return;
					}
					app_events.add(event);
				}
			}
		};
		// Daemon, so a thread still blocked in next() does not keep the JVM alive after the tests.
		drain.setDaemon(true);
		drain.start();

		ConfigManager config_manager = new ConfigManager();
		config_manager.getConfig(new SSLCfgManager());
		link_mgr = (InterchangeActiveLinkConfigManager)config_manager.getConfig(new InterchangeActiveLinkConfigManager(APP_NAME));
		ConfigManager.ConfigSet config = config_manager.getNewConfigSet(null, null, null);
		// Activation is taken to have succeeded only when replaceConfigSet returns an empty
		// collection.
		assertTrue("configuration not activated", config.replaceConfigSet(null).isEmpty());
		return link_mgr;
	}

	@After
	public void closeLinks()
	{
		// Null when loadLinks failed before the link manager was read; there is then nothing to
		// remove.
		if (link_mgr != null)
		{
			link_mgr.removeActiveLink("AA_NODE_A");
			link_mgr.removeActiveLink("AA_NODE_B");
		}
	}

	/** The next link event of the given type and owner within the timeout, skipping others. */
	@SuppressWarnings("unchecked")
	private <T extends ActiveLinkEvent> T await(Class<T> type, String owner, long timeout_ms) throws InterruptedException
	{
		// The timeout covers the whole search, so skipped events use up the same budget rather
		// than restarting it.
		long deadline = System.currentTimeMillis() + timeout_ms;
		for (;;)
		{
			long left = deadline - System.currentTimeMillis();
			// With no time left, null is used instead of polling, and the assertion below fails
			// the test.
			Object event = (left > 0) ? app_events.poll(left, TimeUnit.MILLISECONDS) : null;
			assertNotNull("no " + type.getSimpleName() + " of " + owner + " within " + timeout_ms + " ms", event);
			// Events of other types or of the other link are dropped for good, not put back.
			if (type.isInstance(event) && owner.equals(((ActiveLinkEvent)event).getOwner()))
			{
				return (T)event;
			}
		}
	}

	private static ActiveActiveMessage newMessage(String entity_id) throws Exception
	{
		ActiveActiveMessage msg = new ActiveActiveMessage();
		msg.putMsgType(ActiveActiveMessage.MsgType._0001_REMOTE_MSG);
		msg.putField(ActiveActiveMessage.Bit._007_ENTITY_ID, entity_id);
		return msg;
	}

	/**
	 * Returns TRUE or FALSE once decided, or null while the election is still pending.
	 */
	private static Boolean leadership(ActiveLink link)
	{
		try
		{
			return link.isElectedLeader(ELECTION_CONTEXT);
		}
		catch (XLeadershipElectionPending e)
		{
			return null;
		}
	}

	@Test
	public void partnersElectOneLeaderAndAMessageReachesThePartner() throws Exception
	{
		loadLinks();
		ActiveLink link_a = link_mgr.getActiveLink("AA_NODE_A");
		ActiveLink link_b = link_mgr.getActiveLink("AA_NODE_B");
		// each link is connected once its client has reached the partner's server and the
		// partner's client its own (A's client retries until B's server is up)
		long deadline = System.currentTimeMillis() + 30000;
		while (!link_a.isConnected() || !link_b.isConnected())
		{
			assertTrue("partners not connected within 30 s", System.currentTimeMillis() < deadline);
			Thread.sleep(100);
		}

		link_a.registerElectionContext(ELECTION_CONTEXT);
		link_b.registerElectionContext(ELECTION_CONTEXT);
		link_a.startLeadershipElections();
		link_b.startLeadershipElections();
		deadline = System.currentTimeMillis() + 30000;
		// Each link is polled until both have decided.
		while (leadership(link_a) == null || leadership(link_b) == null)
		{
			assertTrue("no leader elected within 30 s", System.currentTimeMillis() < deadline);
			Thread.sleep(100);
		}
		// Exactly one leader means the two decisions differ: one true and one false.
		assertTrue("not exactly one leader", leadership(link_a).booleanValue() != leadership(link_b).booleanValue());

		link_a.sendOnlineRequest(newMessage("ENTITY 1"));
		ActiveLinkEvent.OnlineRequestMessage received = await(ActiveLinkEvent.OnlineRequestMessage.class, "AA_NODE_B", 30000);
		assertEquals("ENTITY 1", received.getLinkMessage().getField(ActiveActiveMessage.Bit._007_ENTITY_ID));
	}

	@Test
	public void aRequestWhileThePartnerIsNotConnectedTimesOut() throws Exception
	{
		// Set before the links are loaded and cleared in finally, so the other tests run with the
		// default period.
		System.setProperty("belvidor.activelink.online_message_timeout_period", "1");
		try
		{
			loadLinks();
			// only A's link is started, so its client has no partner to connect to
			ActiveLink link_a = link_mgr.getActiveLink("AA_NODE_A");
			assertTrue(!link_a.isClientConnected());

			link_a.sendOnlineRequest(newMessage("ENTITY 2"));
			// The request is expected back as a timeout event on A, its own link, carrying the
			// original message.
			ActiveLinkEvent.OnlineRequestTimeout timeout = await(ActiveLinkEvent.OnlineRequestTimeout.class, "AA_NODE_A", 15000);
			assertEquals("ENTITY 2", timeout.getOriginalMessage().getField(ActiveActiveMessage.Bit._007_ENTITY_ID));
		}
		finally
		{
			System.clearProperty("belvidor.activelink.online_message_timeout_period");
		}
	}
	/**
	 * A store-and-forward message for the partner while it is not connected is kept (encrypted
	 * through AMessageEncryptor under the data key that SecurityManager gets from the Certificate
	 * Manager: CertificateManagerProcess on service port 47802, command port 47803) in aa_msg_q,
	 * and forwarded once the partner connects.
	 */
	@Test
	public void aStoreAndForwardMessageWaitsInTheQueueUntilThePartnerConnects() throws Exception
	{
		File home = TestHome.use();
		// The current key number is recorded so that, if SecurityUtils -g replaces it, the finally
		// block can delete the new key and make this one current again.
		String current_key = ToolRun.query("SELECT key_nr FROM pki_keys WHERE state = 1");
		List<String[]> certmgr_config = new ArrayList<String[]>();
		Process certmgr = null;
		String key_nr = null;
		try
		{
			Process generate = java(new File(TestHome.dir(), "activelink-security-utils.txt"), home,
				"belvidor.realtime.apps.tranmgr.SecurityUtils", "-g");
			assertTrue("SecurityUtils -g still running after 120 s", generate.waitFor(120, TimeUnit.SECONDS));
			assertEquals("SecurityUtils -g failed, see activelink-security-utils.txt", 0, generate.exitValue());
			key_nr = ToolRun.query("SELECT key_nr FROM pki_keys WHERE state = 1");
			// The seed's Certificate Manager settings are saved column by column so they can be
			// restored afterwards.
			for (String column : new String[] { "host", "service_port", "command_port" })
			{
				String config_value = ToolRun.query("SELECT " + column + " FROM pki_certmgr_config");
				if (config_value != null)
				{
					certmgr_config.add(new String[] { column, config_value });
				}
			}
			ToolRun.update("DELETE FROM pki_certmgr_config");
			ToolRun.update("INSERT INTO pki_certmgr_config (host, service_port, command_port) VALUES ('127.0.0.1', 47802, 47803)");
			File certmgr_log = new File(TestHome.dir(), "activelink-certmgr.txt");
			certmgr = java(certmgr_log, home, "belvidor.realtime.apps.tranmgr.CertificateManagerProcess", KeyStoreManager.getBelvidorKeyStorePathAndName());
			long deadline = System.currentTimeMillis() + 60000;
			// The log is polled until the start message appears. ISO-8859-1 decodes any byte, so
			// mixed output cannot make the read fail.
			while (!new String(Files.readAllBytes(certmgr_log.toPath()), StandardCharsets.ISO_8859_1).contains("Certificate Manager started"))
			{
				// The wait stops early if the process has died, instead of waiting out the 60 s.
				assertTrue("Certificate Manager not started, see " + certmgr_log, certmgr.isAlive() && System.currentTimeMillis() < deadline);
				Thread.sleep(100);
			}
			// All four queues are cleared, so the count of 1 below can only come from this send.
			ToolRun.update("DELETE FROM aa_msg_q WHERE queue_id IN (47211, 47212, 47213, 47214)");

			loadLinks();
			// only A's link is started: its partner is not connected
			ActiveLink link_a = link_mgr.getActiveLink("AA_NODE_A");
			ActiveActiveMessage msg = newMessage("ENTITY 3");
			msg.putField(ActiveActiveMessage.Bit._002_SAF_INDICATOR, "1");
			link_a.sendStoreAndForwardRequest(msg);
			// The message is stored in queue 47211 as soon as it is sent, before any partner
			// exists.
			assertEquals("1", ToolRun.query("SELECT COUNT(*) FROM aa_msg_q WHERE queue_id = 47211 AND entity_id = 'ENTITY 3'"));
			// After a second A's client is still unconnected, so the message cannot have been
			// forwarded yet.
			Thread.sleep(1000);
			assertTrue(!link_a.isClientConnected());

			// Getting B's link brings up the partner, and the waiting message is then expected on
			// B.
			link_mgr.getActiveLink("AA_NODE_B");
			ActiveLinkEvent.StoreAndForwardMessage received = await(ActiveLinkEvent.StoreAndForwardMessage.class, "AA_NODE_B", 30000);
			assertEquals("ENTITY 3", received.getLinkMessage().getField(ActiveActiveMessage.Bit._007_ENTITY_ID));
		}
		finally
		{
			if (certmgr != null)
			{
				certmgr.destroyForcibly();
			}
			ToolRun.update("DELETE FROM pki_certmgr_config");
			// The saved row is restored only when all three columns were read; otherwise the table
			// is left empty.
			if (certmgr_config.size() == 3)
			{
				ToolRun.update("INSERT INTO pki_certmgr_config (host, service_port, command_port) VALUES (?, ?, ?)",
					certmgr_config.get(0)[1], certmgr_config.get(1)[1], certmgr_config.get(2)[1]);
			}
			// Only a key that differs from the recorded current one is deleted, so the seed's key
			// is never removed.
			if (key_nr != null && !key_nr.equals(current_key))
			{
				ToolRun.update("DELETE FROM pki_keys WHERE key_nr = ?", key_nr);
				ToolRun.update("UPDATE pki_keys SET state = 1 WHERE key_nr = ?", current_key);
			}
			ToolRun.update("DELETE FROM aa_msg_q WHERE queue_id IN (47211, 47212, 47213, 47214)");
		}
	}

	/** A class of the program (and its tests) run with its arguments in a JVM of its own. */
	private static Process java(File log, File home, String main_class, String... args) throws Exception
	{
		// The child reads its environment from the given home, not from this JVM's settings.
		List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp", TestHome.classpath(), "-Dbelvidor.env.dir=" + home, main_class));
		command.addAll(Arrays.asList(args));
		// Standard error is merged into the log, so one file shows the whole run.
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
	}
}
