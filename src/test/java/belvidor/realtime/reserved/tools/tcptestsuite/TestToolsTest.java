package belvidor.realtime.reserved.tools.tcptestsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * The test tools, run as their users run them (each in its own java process): the TCP test suite,
 * the dummy client and server saps, and the terminal classes' TermTest against the stand-in
 * database.
 */
public class TestToolsTest
{
    private static final String TERMINAL = "12345678";

    @Test
    public void testSuitePrintsOkForEachOfItsSixLoopbackTests() throws Exception
    {
        File out = new File(TestHome.dir(), "tcptestsuite.txt");
        // The suite's six loopback tests use ports counted from base 47900.
        Process suite = start(out, "belvidor.realtime.reserved.tools.tcptestsuite.TestSuite", "-server_ip:127.0.0.1", "-server_base_port:47900");
        // A suite still running after 300 s fails here and is not destroyed.
        assertTrue("still running after 300 s", suite.waitFor(300, TimeUnit.SECONDS));
        String output = read(out);
        // The limit of -1 keeps trailing empty pieces, so an [OK] at the very end still counts.
        // For example, "a[OK]b[OK]" splits into 3 pieces, giving 2.
        assertEquals(output, 6, output.split("\\[OK\\]", -1).length - 1);
        assertFalse(output, output.contains("[FAIL]"));
    }

    @Test
    public void dummyClientPingPongsItsPacketsWithTheDummyServer() throws Exception
    {
        File server_out = new File(TestHome.dir(), "dummy-server.txt");
        File client_out = new File(TestHome.dir(), "dummy-client.txt");
        // a secure server that lets in 127.0.0.1 only, and a client that sends 50 packets and checks each echo
        Process server = start(server_out, "belvidor.realtime.sdk.ipc.DummyServerSap", "stable", "Server", "10", "Tcp", "47910", "127.0.0.1");
        Process client = null;
        try
        {
            // The client is started only once the server accepts connections; otherwise its
            // connect could come too early.
            waitUntilListening(47910);
            client = start(client_out, "belvidor.realtime.sdk.ipc.DummyClientSap", "pingpong", "50", "Client", "Tcp", "127.0.0.1", "47910");
            assertTrue(read(client_out), waitForText(client_out, "0:50Closed connection(done): 0-127.0.0.1:47910", 60));
            assertTrue(read(server_out), waitForText(server_out, "0:50Disconnected(0;0)127.0.0.1", 20));
            // both shut down on Enter
            for (Process p : new Process[] { client, server })
            {
                // A newline on stdin is the shutdown signal. The client is stopped before the
                // server, and each must exit with 0.
                p.getOutputStream().write('\n');
                p.getOutputStream().flush();
                assertTrue("no shut down within 20 s", p.waitFor(20, TimeUnit.SECONDS));
                assertEquals(0, p.exitValue());
            }
        }
        finally
        {
            // Runs on every path, so a failed wait does not leave either process behind.
            server.destroyForcibly();
            if (client != null)
            {
                client.destroyForcibly();
            }
        }
        String client_output = read(client_out);
        assertTrue(client_output, client_output.contains("Connected(1;1)0-127.0.0.1:47910"));
        assertFalse(client_output, client_output.contains("incorrect"));
        assertTrue(read(server_out), read(server_out).contains("secure = true"));
    }

    @Test
    public void termTestUpdatesItsTritonTerminal() throws Exception
    {
        TestHome.use();
        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            // Sets the terminal to known values first, so the values TermTest writes can be
            // checked exactly.
            stmt = cn.prepareStatement("UPDATE term SET status = ?, hardware_config = ?, value_bars = ?, miscellaneous = ? WHERE id = ?");
            stmt.setString(1, "0000");
            stmt.setString(2, "0101");
            stmt.setString(3, "ZAR 200.00~10~55|");
            stmt.setString(4, "0|");
            stmt.setString(5, TERMINAL);
            // Exactly one row must change; zero means the seeded terminal is absent.
            assertEquals("terminal " + TERMINAL + " (80_tools.sql)", 1, stmt.executeUpdate());
            JdbcManager.commit(cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt);
        }

        File out = new File(TestHome.dir(), "termtest.txt");
        Process term_test = start(out, "belvidor.realtime.sdk.terminal.TermTest");
        // TermTest gets end of input on stdin at once instead of a pipe that stays open.
        term_test.getOutputStream().close();
        assertTrue("still running after 60 s", term_test.waitFor(60, TimeUnit.SECONDS));
        String output = read(out);
        assertEquals(output, 0, term_test.exitValue());
        assertTrue(output, output.contains("Update database value with string: [0f00]"));
        assertTrue(output, output.contains("Misc:       0||"));
        assertTrue(output, output.contains("1 rows updated for misc"));

        // A new connection, because the first was released in cleanup. stmt is reassigned, and the
        // finally block below closes it together with rs.
        cn = JdbcManager.getDefaultConnection();
        try
        {
            stmt = cn.prepareStatement("SELECT status, hardware_config, value_bars, miscellaneous FROM term WHERE id = ?");
            stmt.setString(1, TERMINAL);
            rs = stmt.executeQuery();
            assertTrue(rs.next());
            // the Dispenser is the second component of the Triton's status and hardware strings
            assertEquals("0002", rs.getString(1));
            assertEquals("0100", rs.getString(2));
            assertEquals("ZAR 10~100~200|", rs.getString(3));
            assertEquals("5||", rs.getString(4));
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    private static Process start(File out, String... main) throws Exception
    {
        // Four fixed slots precede the main class and its arguments. For example, 3 entries in
        // main give a command of 7.
        String[] command = new String[main.length + 4];
        command[0] = "java";
        command[1] = "-cp";
        command[2] = TestHome.classpath();
        // The child gets the same test home as this JVM.
        command[3] = "-Dbelvidor.env.dir=" + TestHome.use();
        System.arraycopy(main, 0, command, 4, main.length);
        // stderr is merged into the same file, and any earlier content of the file is replaced.
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
    }

    private static String read(File out) throws IOException
    {
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    private static boolean waitForText(File out, String text, int seconds) throws Exception
    {
        // seconds × 10 polls, 100 ms apart; for example, 60 s gives 600 polls.
        for (int i = 0; i < seconds * 10; i++)
        {
            // the saps count their packets on one line, ending each count with a carriage return
            if (read(out).replace('\r', '\n').contains(text))
            {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static void waitUntilListening(int port) throws Exception
    {
        // At most 201 attempts, 50 ms apart (about 10 s). After that the last connect failure is
        // rethrown.
        for (int i = 0; ; i++)
        {
            try (Socket probe = new Socket("127.0.0.1", port))
            {
                return;
            }
            catch (IOException e)
            {
                if (i == 200)
                {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }
}
