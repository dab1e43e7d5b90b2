package belvidor.realtime.apps.certmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.apps.certmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.env.BehindLicenceCheck;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AScribe;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.events.CmsRemoteInitiatedDisconnect;
import belvidor.realtime.sdk.ipc.KeyAndCert;
import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.util.ToolRun;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * The Certificate Manager against the stand-in database, behind the licence check, serving the
 * Belvidor key store of the test home: a client through sdk.ipc.SecurityManager gets the current
 * data encryption key and a key pair's certificate chain from it over its anonymous SSL exchange,
 * and an insecure ENCRYPT request left in pki_requests comes back decryptable with that key.
 * <p>
 * The key store is the one that scripts/setup-home.sh lays out, the data encryption key is made
 * with the Transaction Manager's SecurityUtils and the key pair with the Certificate Manager's own
 * MAKE KEYPAIR command.
 * The Certificate Manager and its clients meet at the address of pki_certmgr_config, which the
 * test points at its ports (47310 service, 47311 commands) while it runs; the clients connect from
 * the trusted ports that src/main/sql/42_certmgr.sql seeds (47320-47339).
 * <p>
 * With the Certificate Manager's perf. mon. counters up, the database total is the sum over the
 * datasources that report to it.
 */
public class CertificateManagerTest
{
    private static final String APP_NAME = "Certificate Manager";
    private static final String HOST = "127.0.0.1";
    private static final int SERVICE_PORT = 47310;
    private static final int COMMAND_PORT = 47311;

    private static BehindLicenceCheck app;
    private static boolean set_up;
    private static SecurityManager security_manager;
    private static int key_nr;
    private static int previous_key_nr = -1;
    private static String[] previous_config;
    private static String alias = "certmgr_test_" + System.currentTimeMillis();

    /** The Certificate Manager processor, set up behind the licence check on its own thread. */
    private static class CertificateManagerSetUp extends CertificateManager
    {
        protected boolean processEvent(Object event)
        {
            return BehindLicenceCheck.setUp(this, event) || super.processEvent(event);
        }
    }

    @BeforeClass
    public static void startCertificateManager() throws Exception
    {
        File home = TestHome.use();
        previous_config = pointConfigAtTest();

        // a new current data encryption key in the home's Belvidor key store
        File key_store = new File(KeyStoreManager.getBelvidorKeyStorePathAndName());
        previous_key_nr = currentKeyNr();
        Process generate = new ProcessBuilder("java", "-cp", TestHome.classpath(), "-Dbelvidor.env.dir=" + home,
                "belvidor.realtime.apps.tranmgr.SecurityUtils", "-g")
                .redirectErrorStream(true).redirectOutput(new File(TestHome.dir(), "certmgr-security-utils.txt")).start();
        assertTrue("SecurityUtils -g still running after 120 s", generate.waitFor(120, TimeUnit.SECONDS));
        assertEquals("SecurityUtils -g failed, see certmgr-security-utils.txt", 0, generate.exitValue());
        key_nr = currentKeyNr();
        assertTrue("no new current key", key_nr != previous_key_nr);

        app = new BehindLicenceCheck(APP_NAME, "1", CertificateManager.class.getName(), key_store.getPath());
        app.start(new CertificateManagerSetUp(), 60);
        set_up = true;

        waitUntilListening(COMMAND_PORT);
        String made = command("MAKE KEYPAIR|" + alias + "|RSA|2048|0");
        assertTrue(made, made.startsWith("Successfully generated"));

        security_manager = new SecurityManager();
    }

    @AfterClass
    public static void stopCertificateManager() throws Exception
    {
        try
        {
            if (security_manager != null)
            {
                security_manager.dispose();
            }
            if (set_up)
            {
                command("DELETE LOCAL CERT|" + alias + "|0");
            }
            if (app != null && app.getQueue() != null)
            {
                app.getQueue().close();
            }
        }
        finally
        {
            restore();
        }
    }

    @Test
    public void clientGetsAKeyAndACertificateChainAndAnEncryptRequestComesBackDecryptable() throws Exception
    {
        Key key = security_manager.getKey(key_nr);
        assertNotNull("no key " + key_nr, key);
        assertEquals(key_nr, security_manager.getCurrentKeyNumber());

        KeyAndCert key_and_cert = security_manager.getCertificateAndKey(alias);
        assertNotNull("no key and certificate chain for " + alias, key_and_cert);
        X509Certificate[] chain = key_and_cert.getCertificateChain();
        assertTrue("empty chain", chain != null && chain.length >= 1);
        assertEquals("RSA", key_and_cert.getPrivateKey().getAlgorithm());
        assertEquals(chain[0].getPublicKey(), security_manager.getCertificate(alias).getPublicKey());

        // an insecure ENCRYPT request: stored with its random field, then processed over the
        // service port with the data (hexadecimal), as "PROCESS <id> <random> <data>"
        String random = Long.toString(System.nanoTime());
        int request_id = addRequest("ENCRYPT " + random);
        String pan_hex = "4111111111111111";
        String encrypted = insecureRequest("PROCESS " + request_id + " " + random + " " + pan_hex);
        assertTrue("not encrypted: " + encrypted, !encrypted.equals("UNABLE TO PROCESS COMMAND"));

        assertEquals(new BigInteger(pan_hex, 16).toString(), security_manager.decryptPan(encrypted));
        // the request is used once: it is removed once processed
        long deadline = System.currentTimeMillis() + 10000;
        while (requestCount(request_id) != 0)
        {
            assertTrue("request " + request_id + " not removed", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }

    @Test
    public void deletingAnAliasThatIsNotThereIsAnswered() throws Exception
    {
        String deleted = command("DELETE LOCAL CERT|" + alias + "_absent|0");
        assertTrue(deleted, deleted.startsWith("ERR"));
    }

    @Test
    public void aClientEndingItsExchangeIsRecordedAsARemoteDisconnect() throws Exception
    {
        final LinkedBlockingQueue<AEventRecord> disconnects = new LinkedBlockingQueue<AEventRecord>();
        AScribe scribe = new AScribe()
        {
            public void recordEvent(AEventRecord er)
            {
                if (er instanceof CmsRemoteInitiatedDisconnect)
                {
                    disconnects.add(er);
                }
            }

            protected Class[] getDefaultCategories()
            {
                return new Class[] { RemoteDisconnected.class };
            }
        };
        EventRecorder.register(scribe);
        SecurityManager client = new SecurityManager(null, 100);
        try
        {
            // the client says it is done 100 ms after its last answer, and the Certificate
            // Manager records that the remote side ended the exchange
            assertNotNull(client.getKey(key_nr));
            assertNotNull("no remote disconnect recorded", disconnects.poll(30, TimeUnit.SECONDS));
        }
        finally
        {
            EventRecorder.deregister(scribe);
            client.dispose();
        }
    }

    @Test
    public void theDatabaseTotalAddsUpThePoolsOfItsDatasources() throws Exception
    {
        PerfObject jdbc = PerfDefns.getObject(PerfDefns.PRFOBJ_CERTMGR_JDBC);
        PerfMonJdbcInstance total = new PerfMonJdbcInstance(jdbc, alias + " total");
        PerfMonJdbcInstance first = new PerfMonJdbcInstance(jdbc, total, alias + " first");
        PerfMonJdbcInstance second = new PerfMonJdbcInstance(jdbc, total, alias + " second");
        try
        {
            // the first datasource's pool opens five idle connections, then the second datasource
            // is registered and its pool, empty still, reports its sizes
            for (int i = 0; i < 5; i++)
            {
                first.incrementPoolSize();
                first.incrementIdleConnections();
            }
            second.updatePoolSize(0);
            second.updateIdleConnections(0);
            second.updateActiveConnections(0);
            assertEquals(5, counterValue(total, "pool_size"));
            assertEquals(5, counterValue(total, "idle_connections"));
            assertEquals(0, counterValue(total, "active_connections"));
        }
        finally
        {
            second.close();
            first.close();
            total.close();
        }
    }

    /** The value of a counter of a perf. mon. instance. */
    private static long counterValue(PerfMonInstance instance, String counter) throws Exception
    {
        Field field = instance.getClass().getDeclaredField(counter);
        field.setAccessible(true);
        return ((ICounterNumeric)field.get(instance)).getValue();
    }

    private static void waitUntilListening(int port) throws Exception
    {
        for (int i = 0; ; i++)
        {
            try (Socket probe = new Socket(HOST, port))
            {
                return;
            }
            catch (java.io.IOException e)
            {
                if (i == 100)
                {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Sends a command to the Certificate Manager's command port and answers its result. */
    private static String command(String command) throws Exception
    {
        try (Socket socket = new Socket(HOST, COMMAND_PORT))
        {
            socket.setSoTimeout(60000);
            send(socket, command);
            String response;
            do
            {
                response = receive(socket);
            }
            while (response.startsWith("INF"));
            return response;
        }
    }

    /** Sends an insecure request to the Certificate Manager's service port and answers its response. */
    private static String insecureRequest(String request) throws Exception
    {
        try (Socket socket = new Socket(HOST, SERVICE_PORT))
        {
            socket.setSoTimeout(30000);
            send(socket, request);
            return receive(socket);
        }
    }

    /** A message framed as the Belvidor header stream frames it: a 2 byte length, then the data. */
    private static void send(Socket socket, String message) throws Exception
    {
        byte[] data = message.getBytes(StandardCharsets.ISO_8859_1);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeShort(data.length);
        out.write(data);
        out.flush();
    }

    private static String receive(Socket socket) throws Exception
    {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        int length = in.readUnsignedShort();
        if (length == 0xFFFF)
        {
            length = in.readInt();
        }
        byte[] data = new byte[length];
        in.readFully(data);
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    private static int addRequest(String request) throws Exception
    {
        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = cn.prepareStatement("INSERT INTO pki_requests (address, user_name, date_received, request) VALUES (?, ?, ?, ?)",
                    Statement.RETURN_GENERATED_KEYS);
            stmt.setString(1, HOST);
            stmt.setString(2, System.getProperty("user.name"));
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setString(4, request);
            stmt.executeUpdate();
            rs = stmt.getGeneratedKeys();
            rs.next();
            int id = rs.getInt(1);
            JdbcManager.commit(cn, stmt, rs);
            return id;
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    private static int requestCount(int request_id) throws Exception
    {
        return Integer.parseInt(ToolRun.query("SELECT COUNT(*) FROM pki_requests WHERE request_id = " + request_id));
    }

    private static int currentKeyNr() throws Exception
    {
        String key = ToolRun.query("SELECT MAX(key_nr) FROM pki_keys WHERE state = 1");
        return (key == null) ? -1 : Integer.parseInt(key);
    }

    /** Points pki_certmgr_config at the test's ports and answers the row it held. */
    private static String[] pointConfigAtTest() throws Exception
    {
        String[] previous = null;
        String host = ToolRun.query("SELECT host FROM pki_certmgr_config");
        if (host != null)
        {
            previous = new String[] { host, ToolRun.query("SELECT service_port FROM pki_certmgr_config"),
                    ToolRun.query("SELECT command_port FROM pki_certmgr_config") };
        }
        ToolRun.update("DELETE FROM pki_certmgr_config");
        ToolRun.update("INSERT INTO pki_certmgr_config (host, service_port, command_port) VALUES (?, ?, ?)", HOST,
                SERVICE_PORT, COMMAND_PORT);
        return previous;
    }

    /** Gives pki_certmgr_config and the current key back as they were before the test. */
    private static void restore() throws Exception
    {
        if (previous_config != null)
        {
            ToolRun.update("DELETE FROM pki_certmgr_config");
            ToolRun.update("INSERT INTO pki_certmgr_config (host, service_port, command_port) VALUES (?, ?, ?)",
                    previous_config[0], Integer.valueOf(previous_config[1]),
                    previous_config[2] == null ? null : Integer.valueOf(previous_config[2]));
        }
        if (previous_key_nr != -1)
        {
            ToolRun.update("UPDATE pki_keys SET state = CASE WHEN key_nr = ? THEN 1 ELSE 0 END", previous_key_nr);
        }
    }
}
