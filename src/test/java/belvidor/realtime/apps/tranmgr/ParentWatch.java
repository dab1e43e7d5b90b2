package belvidor.realtime.apps.tranmgr;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Runs a program's main class (first argument, the rest its arguments) in a JVM that ends when
 * the test JVM that started it does (its standard input, a pipe from that JVM, closes), so that
 * no node or Certificate Manager of a killed test run is left holding the run's ports.
 */
public class ParentWatch
{
    public static void main(String[] args) throws Exception
    {
        Thread watch = new Thread(() -> {
            try
            {
                // This reads until end of input, which comes when the parent closes the pipe; an
                // IOException also ends the wait.
                while (System.in.read() != -1)
                {
                }
            }
            catch (Exception e)
            {
            }
            // halt rather than exit, so no shutdown hook can keep this JVM running.
            Runtime.getRuntime().halt(0);
        });
        // As a daemon thread, it does not keep the JVM alive once main returns.
        watch.setDaemon(true);
        watch.start();
        Method main = Class.forName(args[0]).getDeclaredMethod("main", String[].class);
        // getDeclaredMethod also finds a main that is not public, and setAccessible lets it be
        // called.
        main.setAccessible(true);
        // The cast passes the array as the single argument instead of spreading it as varargs.
        main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }
}
