package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;

import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.sdk.env.Command;
import belvidor.realtime.sdk.util.CommandUtil;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;

/**
 * The operator command RESYNC of the Transaction Manager, in one run behind the licence check
 * (TranmgrRun), its Command server on 127.0.0.1:47695 (task "Transaction Manager resync", a row
 * that the class adds and removes). Only the answers that RESYNC gives before it re-inspects the
 * licence are tested: a RESYNC that goes on re-inspects the licence (AppProcessor
 * processApplicationResync, LicenseInspector.inspectLicense) and, with no licence, ends the
 * application (System.exit), so none is sent that would.
 */
public class TranmgrResyncTest
{
    private static final String TASK = "Transaction Manager resync";
    private static final int COMMAND_PORT = 47695;

    private static TranmgrRun run;
    private static Command command;

    @BeforeClass
    public static void startTransactionManager() throws Exception
    {
        run = new TranmgrRun();
        // The row is removed first so that a row left by an earlier run does not stand in the way.
        // CommandUtil is given only the task name; the row holds the Command server's host and
        // port.
        TranmgrRun.execute("DELETE FROM tasks WHERE task_name = ?", TASK);
        TranmgrRun.execute("INSERT INTO tasks (task_name, task_type, command_host, command_port) VALUES (?, 0, '127.0.0.1', ?)", TASK, COMMAND_PORT);
        run.startCertificateManager();
        TransactionManager tm = run.startTransactionManager();
        // as BelvidorApp.startCommandProcessor: socket protocol, secure, not audited
        java.lang.reflect.Method get_queue = Processor.class.getDeclaredMethod("getQueue");
        get_queue.setAccessible(true);
        command = new Command("127.0.0.1", COMMAND_PORT, (Queue) get_queue.invoke(tm), 3, true, false);
        command.start();
        // Up to 101 attempts 50 ms apart; the tests may only send commands once the port accepts.
        for (int i = 0; ; i++)
        {
            try (Socket probe = new Socket("127.0.0.1", COMMAND_PORT))
            {
                break;
            }
            catch (java.io.IOException e)
            {
                if (i == 100)
                {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopTransactionManager() throws Exception
    {
        if (command != null)
        {
            command.close();
        }
        if (run != null)
        {
            TranmgrRun.execute("DELETE FROM tasks WHERE task_name = ?", TASK);
            run.stop();
        }
    }

    private static String command(String cmd) throws Exception
    {
        return new CommandUtil().sendCommand(TASK, cmd, 20000);
    }

    @Test
    public void aResyncWhileResyncIsDisabledIsRefusedWithTheReason() throws Exception
    {
        // RESYNC is re-enabled in finally, so a failed assertion does not leave it disabled for
        // the rest of the JVM.
        TransactionManager.disableResync("RESYNC disabled by the test");
        try
        {
            assertEquals("RESYNC disabled by the test", command("RESYNC"));
        }
        finally
        {
            TransactionManager.reenableResync();
        }
    }

    @Test
    public void aSelectiveResyncWithInvalidParametersIsRefused() throws Exception
    {
        // Both parameter errors are answered before RESYNC reaches the licence inspection.
        assertEquals("Fail: Invalid number of parameters", command("RESYNC PART"));
        assertEquals("Unknown RESYNC command. Invalid config manager(s) specified", command("RESYNC FULL NoSuchConfiguration"));
    }
}
