package belvidor.realtime.sdk.extract;

import static belvidor.realtime.sdk.util.ToolRun.run;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import belvidor.realtime.TestHome;

/**
 * ActiveActiveSAFQExtract, run as its user runs it against the stand-in database (aa_get_msg,
 * src/main/sql/70_maintenance.sql): a message number that is not in the queue is reported as not
 * found, and the tool still waits for its key press before it ends.
 */
public class ActiveActiveSAFQExtractTest
{
    @Test
    public void reportsAMessageThatIsNotInTheQueue() throws Exception
    {
        String output = run(TestHome.use(), "\n", 0, ActiveActiveSAFQExtract.class.getName(), "2147483000");
        assertTrue(output, output.contains("Exception :"));
        assertTrue(output, output.contains(XExtractActiveActiveMessageNotFound.class.getName()));
    }
}
