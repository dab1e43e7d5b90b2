package belvidor.realtime.apps.certmgr.purge;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.jdbc.JdbcManager;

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
        String marker = "PURGE_TEST " + System.nanoTime();
        long now = System.currentTimeMillis();
        addRequest(marker + " old", new Timestamp(now - 50 * HOUR));
        addRequest(marker + " recent", new Timestamp(now - 47 * HOUR));

        PurgePkiRequests.main(new String[] { "-retention_period:2", "-retention_unit:DAYS" });

        assertEquals(0, count(marker + " old"));
        assertEquals(1, count(marker + " recent"));
        execute("DELETE FROM pki_requests WHERE request LIKE ?", marker + "%");
    }

    private static void addRequest(String request, Timestamp received) throws Exception
    {
        execute("INSERT INTO pki_requests (address, user_name, date_received, request) VALUES ('127.0.0.1', 'test', ?, ?)",
                received, request);
    }

    private static int count(String request) throws Exception
    {
        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = cn.prepareStatement("SELECT COUNT(*) FROM pki_requests WHERE request = ?");
            stmt.setString(1, request);
            rs = stmt.executeQuery();
            rs.next();
            int count = rs.getInt(1);
            JdbcManager.commit(cn, stmt, rs);
            return count;
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    private static void execute(String sql, Object... values) throws Exception
    {
        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        try
        {
            stmt = cn.prepareStatement(sql);
            for (int i = 0; i < values.length; i++)
            {
                stmt.setObject(i + 1, values[i]);
            }
            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt);
        }
    }
}
