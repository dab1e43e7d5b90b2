package belvidor.realtime.sdk.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.io.PrintStream;

import org.junit.Test;

/** SimpleEventLog writing to standard output, and without a Belvidor directory for its log. */
public class SimpleEventLogTest
{
    /** An event reported to "stdout" is on standard output once reportEvent returns. */
    @Test
    public void eventReportedToStdoutIsWrittenAtOnce() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try
        {
            new SimpleEventLog("SimpleEventLogTest", "stdout").reportEvent(new Exception("reported at once"));
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(bytes.toString(), bytes.toString().contains("reported at once"));
    }

    /**
     * Without a Belvidor directory (no belvidor.env.dir, no ~/.belvidor/realtime/postiliondir) the
     * default log file cannot be named, and the log is not made.
     */
    @Test
    public void noLogIsMadeWithoutABelvidorDirectory() throws Exception
    {
        String dir = System.clearProperty("belvidor.env.dir");
        String user_home = System.setProperty("user.home", Files.createTempDirectory("no-belvidor").toString());
        try
        {
            new SimpleEventLog("SimpleEventLogTest");
            fail("a log was made with no file to write to");
        }
        catch (Exception expected)
        {
        }
        finally
        {
            System.setProperty("user.home", user_home);
            if (dir != null)
            {
                System.setProperty("belvidor.env.dir", dir);
            }
        }
    }
}
