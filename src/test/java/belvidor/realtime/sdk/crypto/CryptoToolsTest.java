package belvidor.realtime.sdk.crypto;

import static belvidor.realtime.sdk.util.ToolRun.converse;
import static belvidor.realtime.sdk.util.ToolRun.query;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import belvidor.realtime.TestHome;

/**
 * CryptoUtils and GenericKeyUtils, run as their users run them at their menus against the stand-in
 * database (the crypto_* objects of src/main/sql/05_crypto.sql): CryptoUtils creates a key's
 * configuration, reports that the HSM service of the default HSM (the HSM Load Balancer, not
 * running here) cannot be reached when the key is to be generated, and deletes the key;
 * GenericKeyUtils refuses an HMAC key name that is not configured.
 */
public class CryptoToolsTest
{
    @Test
    public void cryptoUtilsCreatesAndDeletesAKeyAndReportsTheUnreachableHsm() throws Exception
    {
        // Removes a key left by an earlier run, so the create starts from no row of that name and
        // the count after the delete only reflects this run.
        update("DELETE FROM crypto_dea1_keys WHERE name = 't14_kek'");
        // create a KEK: double length, odd parity, network domain, no key storage scheme, X9.17, no parent
        String output = converse(TestHome.use(), new String[] { "1", "t14_kek", "0", "2", "0", "2", "0", "1", "", "5", "t14_kek", "0" }, 0,
                CryptoUtils.class.getName());
        assertTrue(output, output.contains("--Create a new key--"));
        assertEquals("X9.17", query("SELECT transport_format FROM crypto_dea1_keys WHERE name = 't14_kek'"));
        // The key's row is already stored when generation reports that the HSM service cannot be
        // reached, so the transport format above can be read back.
        assertTrue(output, output.contains("No connections to the HSM service are currently available."));

        output = converse(TestHome.use(), new String[] { "4", "t14_kek", "0" }, 0, CryptoUtils.class.getName());
        assertTrue(output, output.contains("--Delete a key--"));
        // A count of 0 shows the delete removed the row and did not just report it.
        assertEquals("0", query("SELECT COUNT(*) FROM crypto_dea1_keys WHERE name = 't14_kek'"));
    }

    @Test
    public void genericKeyUtilsRefusesAnUnknownHmacKey() throws Exception
    {
        // The N answers the retry prompt, so the tool is not left waiting for another key name.
        String output = converse(TestHome.use(), new String[] { "1", "1", "t14_no_hmac", "N", "0" }, 0, GenericKeyUtils.class.getName());
        assertTrue(output, output.contains("Invalid Key Name, retry? (Y)es/(N)o: "));
    }
}
