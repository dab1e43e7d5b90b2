package belvidor.realtime.sdk.env;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import belvidor.realtime.TestHome;

public class BelvidorAppTest
{
    @Test
    public void fewerThanThreeArgumentsPrintsTheUsageLine() throws Exception
    {
        // BelvidorApp reads its class registry from the database as it is made.
        TestHome.use();
        // System.out is swapped for a buffer so the usage line can be read back; the finally block
        // restores it even when main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try
        {
            App.main(new String[] { "Some App", "1" });
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(buffer.toString(), buffer.toString().contains("BelvidorApp <app name> <nr of processors> <Processor sub-class name>"));
    }
}
