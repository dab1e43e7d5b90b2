package belvidor.realtime.apps.certmgr.purge;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.util.ToolRun;

/**
 * PurgePkiRequests against the stand-in database: the insecure requests received before the
 * retention period are removed, those received within it are kept.
 */
public class PurgePkiRequestsTest
{
    private static final long HOUR = 3600000L;

    @Test
    public void purgeRemovesOnlyTheRequestsPastTheRetention() throws Exception
    {
        TestHome.use();
        // The nanoTime marker keeps other rows out of the counts and the cleanup.
        String marker = "PURGE_TEST " + System.nanoTime();
        long now = System.currentTimeMillis();
        // 50 h and 47 h lie one hour either side of the 2-day (48 h) retention, so the test's own
        // run time cannot move either request across it.
        addRequest(marker + " old", new Timestamp(now - 50 * HOUR));
        addRequest(marker + " recent", new Timestamp(now - 47 * HOUR));

        PurgePkiRequests.main(new String[] { "-retention_period:2", "-retention_unit:DAYS" });

        assertEquals(0, count(marker + " old"));
        assertEquals(1, count(marker + " recent"));
        ToolRun.update("DELETE FROM pki_requests WHERE request LIKE ?", marker + "%");
    }

    private static void addRequest(String request, Timestamp received) throws Exception
    {
        ToolRun.update("INSERT INTO pki_requests (address, user_name, date_received, request) VALUES ('127.0.0.1', 'test', ?, ?)",
                received, request);
    }

    private static int count(String request) throws Exception
    {
        return Integer.parseInt(ToolRun.query("SELECT COUNT(*) FROM pki_requests WHERE request = ?", request));
    }
}
