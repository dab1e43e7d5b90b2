package belvidor.realtime.apps.tranmgr;

/**
 * A second Transaction Manager in a JVM of its own (the program's singletons live per JVM), for
 * the active-active test: the application named by the argument, set up behind the licence check
 * as TranmgrRun.startTransactionManager does. It prints "Transaction Manager started" once it
 * runs, and runs until it is killed. Run with -Dbelvidor.env.dir=&lt;the test home&gt;:
 * java belvidor.realtime.apps.tranmgr.TransactionManagerProcess &lt;application name&gt;
 */
public class TransactionManagerProcess
{
    public static void main(String[] args) throws Exception
    {
        // Takes exactly one argument; with none, args[0] throws before anything starts.
        TranmgrRun.startBehindLicenceCheck(new TranmgrRun.TransactionManagerApp(), args[0]);
        // Printed only after startBehindLicenceCheck has returned.
        System.out.println("Transaction Manager started");
    }
}
