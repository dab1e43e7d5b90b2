package belvidor.realtime.sdk.activelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Queue;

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
		drain.setDaemon(true);
		drain.start();

		ConfigManager config_manager = new ConfigManager();
		config_manager.getConfig(new SSLCfgManager());
		link_mgr = (InterchangeActiveLinkConfigManager)config_manager.getConfig(new InterchangeActiveLinkConfigManager(APP_NAME));
		ConfigManager.ConfigSet config = config_manager.getNewConfigSet(null, null, null);
		assertTrue("configuration not activated", config.replaceConfigSet(null).isEmpty());
		return link_mgr;
	}

	@After
	public void closeLinks()
	{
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
		long deadline = System.currentTimeMillis() + timeout_ms;
		for (;;)
		{
			long left = deadline - System.currentTimeMillis();
			Object event = (left > 0) ? app_events.poll(left, TimeUnit.MILLISECONDS) : null;
			assertNotNull("no " + type.getSimpleName() + " of " + owner + " within " + timeout_ms + " ms", event);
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
		while (leadership(link_a) == null || leadership(link_b) == null)
		{
			assertTrue("no leader elected within 30 s", System.currentTimeMillis() < deadline);
			Thread.sleep(100);
		}
		assertTrue("not exactly one leader", leadership(link_a).booleanValue() != leadership(link_b).booleanValue());

		link_a.sendOnlineRequest(newMessage("ENTITY 1"));
		ActiveLinkEvent.OnlineRequestMessage received = await(ActiveLinkEvent.OnlineRequestMessage.class, "AA_NODE_B", 30000);
		assertEquals("ENTITY 1", received.getLinkMessage().getField(ActiveActiveMessage.Bit._007_ENTITY_ID));
	}

	@Test
	public void aRequestWhileThePartnerIsNotConnectedTimesOut() throws Exception
	{
		System.setProperty("belvidor.activelink.online_message_timeout_period", "1");
		try
		{
			loadLinks();
			// only A's link is started, so its client has no partner to connect to
			ActiveLink link_a = link_mgr.getActiveLink("AA_NODE_A");
			assertTrue(!link_a.isClientConnected());

			link_a.sendOnlineRequest(newMessage("ENTITY 2"));
			ActiveLinkEvent.OnlineRequestTimeout timeout = await(ActiveLinkEvent.OnlineRequestTimeout.class, "AA_NODE_A", 15000);
			assertEquals("ENTITY 2", timeout.getOriginalMessage().getField(ActiveActiveMessage.Bit._007_ENTITY_ID));
		}
		finally
		{
			System.clearProperty("belvidor.activelink.online_message_timeout_period");
		}
	}
}
