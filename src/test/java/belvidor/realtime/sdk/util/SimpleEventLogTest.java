package belvidor.realtime.sdk.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** SimpleEventLog writing to standard output. */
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
}
