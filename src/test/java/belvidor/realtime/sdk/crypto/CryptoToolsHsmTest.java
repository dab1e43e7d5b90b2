package belvidor.realtime.sdk.crypto;

import static belvidor.realtime.sdk.util.ToolRun.converse;
import static belvidor.realtime.sdk.util.ToolRun.query;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.apps.nanoteq.NanoteqMcmServer;
import belvidor.realtime.apps.tranmgr.TranmgrRun;
import belvidor.realtime.sdk.env.BehindLicenceCheck;
import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import standin.hsm.StandInHsm;

/**
 * CryptoUtils and GenericKeyUtils, run as their users run them, with the default HSM service of
 * the crypto configuration (crypto_hsms, src/main/sql/05_crypto.sql: the row with hsm_default set,
 * whose address CryptoCfg's connection pool connects to) pointed at a device on this machine:
 * <ul>
 * <li>a stand-in Thales RG7000 (stubs/standin/hsm, on 127.0.0.1:47720), which refuses every
 * key command with error 68: CryptoUtils' key generation (A0) and GenericKeyUtils' HMAC key
 * generation (L0) report the refusal as their code does;</li>
 * <li>an Incognito TSM served by the Nanoteq MCM server (apps.nanoteq, set up behind the licence
 * check, on 127.0.0.1:47721) over the stand-in MCM card (stubs/native/post_mcm.c): CryptoUtils
 * reloads the key spaces (messages 135 and 001 of each crypto_keyspaces row) into the card.</li>
 * </ul>
 * The rows are the test's own and removed after it; the default HSM of the seed is given back.
 * Transaction Manager runs read the default HSM, so the test takes their turn meanwhile.
 */
public class CryptoToolsHsmTest
{
    private static final String RG7000 = "t14 Stand-in RG7000";
    private static final String MCM_SERVER = "t14 Nanoteq MCM Server";
    private static final int RG7000_PORT = 47720;
    private static final int MCM_PORT = 47721;
    private static final int MCM_COMMAND_PORT = 47722;

    /**
     * Held from the first test until after the last, so no Transaction Manager run reads the
     * test's default HSM.
     */
    private static TranmgrRun turn;
    private static final List<String> seed_defaults = new ArrayList<String>();

    /** The MCM server processor, set up behind the licence check on its own thread. */
    private static class McmServerSetUp extends NanoteqMcmServer
    {
        protected boolean processEvent(Object event)
        {
            return BehindLicenceCheck.setUp(this, event) || super.processEvent(event);
        }
    }

    @BeforeClass
    public static void takeTheDefaultHsm() throws Exception
    {
        turn = new TranmgrRun();
        String description;
        // Clearing one default per pass until none is left also records every seed default when
        // there are several.
        while ((description = query("SELECT hsm_description FROM crypto_hsms WHERE hsm_default <> 0")) != null)
        {
            seed_defaults.add(description);
            update("UPDATE crypto_hsms SET hsm_default = 0 WHERE hsm_description = ?", description);
        }
    }

    @AfterClass
    public static void giveTheDefaultHsmBack() throws Exception
    {
        try
        {
            // The test's rows go first, so only the seed's rows are made default again.
            update("DELETE FROM crypto_hsms WHERE hsm_description IN (?, ?)", RG7000, MCM_SERVER);
            for (String description : seed_defaults)
            {
                update("UPDATE crypto_hsms SET hsm_default = 1 WHERE hsm_description = ?", description);
            }
        }
        finally
        {
            // The turn is given up even if restoring the defaults fails.
            turn.stop();
        }
    }

    /** Makes the HSM service of the type at the port the default one. */
    private static void defaultHsm(String type, String description, int port) throws Exception
    {
        // Every HSM service the test adds is on the loopback address and is the default.
        update("INSERT INTO crypto_hsms (hsm_type, hsm_description, hsm_ip_addr, hsm_ip_port, hsm_default, device_timeout_short, "
                + "device_timeout_long, device_timeout_manual) VALUES (?, ?, '127.0.0.1', ?, 1, 2000, 5000, 10000)", type, description, port);
    }

    @Test
    public void keyGenerationsReachTheRg7000AndReportItsRefusal() throws Exception
    {
        StandInHsm hsm = new StandInHsm("t14", RG7000_PORT);
        hsm.start();
        // Leftovers of an earlier run are removed, so the key can be created afresh.
        update("DELETE FROM crypto_dea1_keys WHERE name = 't14_hsm_kek'");
        update("CALL crypto_generic_key_delete('t14_hmack')");
        try
        {
            defaultHsm(HsmType.RACAL.getValue(), RG7000, RG7000_PORT);
            // create a KEK (double length, odd parity, network domain, no key storage scheme, X9.17, no parent), then generate it
            String output = converse(TestHome.use(), new String[] { "1", "t14_hsm_kek", "0", "2", "0", "2", "0", "1", "", "5", "t14_hsm_kek", "0" }, 0,
                    CryptoUtils.class.getName());
            assertTrue(output, output.contains("--Generate a key--"));
            assertTrue(output, output.contains("XCryptoHsmFailure]\nDescription: Crypto Module Failure. [unknown]. A0. 68. The command has been disabled"));
            // The refused generation leaves the key row marked empty.
            assertEquals("the key stays empty", "1", query("SELECT empty FROM crypto_dea1_keys WHERE name = 't14_hsm_kek'"));

            HashtableMessage config = new HashtableMessage();
            config.put(HmackExtendedDataField.HMACK_HASH_ALGORITHM.value, HmackHashAlgorithm.SHA_256.value);
            config.put(HmackExtendedDataField.HMACK_KEY_USAGE.value, HmackUsage.GENERATE_AND_VERIFY.value);
            config.put(HmackExtendedDataField.HMACK_KEY_LENGTH.value, "32");
            update("CALL crypto_generic_key_save('t14_hmack', NULL, ?, ?, ?, NULL, NULL, NULL)", GenericKeyType.HMACK.value,
                    HsmType.RACAL.getValue(), config.toMsgString());
            output = converse(TestHome.use(), new String[] { "1", "2", "t14_hmack", "0" }, 0, GenericKeyUtils.class.getName());
            assertTrue(output, output.contains("ERROR: Generation of HMAC key failed!"));
            assertTrue(output, output.contains("XCryptoHsmFailure]\nDescription: Crypto Module Failure. [unknown]. L0. 68. The command has been disabled"));
        }
        finally
        {
            update("DELETE FROM crypto_hsms WHERE hsm_description = ?", RG7000);
            update("DELETE FROM crypto_dea1_keys WHERE name = 't14_hsm_kek'");
            update("CALL crypto_generic_key_delete('t14_hmack')");
            hsm.close();
        }
    }

    @Test
    public void keySpacesAreReloadedIntoTheMcmCard() throws Exception
    {
        File cards = new File(TestHome.dir(), "post_mcm");
        // The device directory is made when it does not exist, and the test fails if that is
        // impossible.
        assertTrue(new File(cards, "MCMDev0").isDirectory() || new File(cards, "MCMDev0").mkdirs());
        new File(cards, "MCMDev0/line_fault").delete();
        // Set in this JVM, where the MCM server is started below.
        System.setProperty("standin.post_mcm.dir", cards.getPath());
        update("REPLACE INTO tasks (task_name, task_type, command_host, command_port) VALUES (?, 4, '127.0.0.1', ?)", MCM_SERVER, MCM_COMMAND_PORT);
        // key space 7: the KEK, KWA, KWP, KVP and type 4 to 9 variants, 8 bytes each
        update("REPLACE INTO crypto_keyspaces VALUES ('t14 key space', 7, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", "0101010101010101", "0202020202020202",
                "0303030303030303", "0404040404040404", "0505050505050505", "0606060606060606", "0707070707070707", "0808080808080808",
                "0909090909090909", "0A0A0A0A0A0A0A0A");
        BehindLicenceCheck app = null;
        try
        {
            app = new BehindLicenceCheck(MCM_SERVER, "1", NanoteqMcmServer.class.getName(), Integer.toString(MCM_PORT), "1");
            // The server processor is wrapped so it is set up behind the licence check before
            // handling its other events.
            app.start(new McmServerSetUp(), 20);
            // The service is made default only after the server has started.
            defaultHsm(HsmType.MCM.getValue(), MCM_SERVER, MCM_PORT);

            String output = converse(TestHome.use(), new String[] { "50", "0" }, 0, CryptoUtils.class.getName());
            assertTrue(output, output.contains("  50. Reload key spaces"));
            assertTrue(output, output.contains("--Reload key spaces--"));
            // reloadKeySpaces ends the tool with "Exception: ..." unless each key space's 001 answer came back from the card and parsed
            assertFalse(output, output.contains("Exception"));
            // A split with -1 keeps a trailing empty part, so n prompts give n + 1 parts. Two
            // prompts mean the menu came back once after option 50 and again before 0 ended the
            // tool.
            assertEquals(output, 2, output.split("Please select an item by entering a number: ", -1).length - 1);
        }
        finally
        {
            // The queue may be null when start failed; closing it ends the server.
            if (app != null && app.getQueue() != null)
            {
                app.getQueue().close();
            }
            update("DELETE FROM crypto_hsms WHERE hsm_description = ?", MCM_SERVER);
            update("DELETE FROM crypto_keyspaces WHERE keyspace_name = 't14 key space'");
            update("DELETE FROM tasks WHERE task_name = ?", MCM_SERVER);
        }
    }
}
