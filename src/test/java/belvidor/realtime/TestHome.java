package belvidor.realtime;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.naming.Context;

import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * The Belvidor home of the tests that use the stand-in database (scripts/db-start.sh, which must
 * have been run): laid out once per JVM by scripts/setup-home.sh in the build directory, with the
 * "realtime" data source bound as the stand-in.
 */
public final class TestHome
{
    /**
     * Set only after the setup script succeeds, and guarded by the synchronized use().
     */
    private static File home;

    private TestHome()
    {
    }

    /**
     * Lays out the home if this JVM has not yet, and makes it the program's: belvidor.env.dir and
     * the bindings that JdbcManager reads (which another test may have pointed elsewhere).
     */
    public static synchronized File use() throws IOException, InterruptedException
    {
        if (home == null)
        {
            File dir = new File(dir(), "belvidor-home");
            ProcessBuilder setup = new ProcessBuilder("bash", "scripts/setup-home.sh", dir.getPath());
            // The script is run with the classpath of this JVM.
            setup.environment().put("CLASSPATH", classpath());
            setup.redirectErrorStream(true);
            // The script's combined output goes to a file that the error message names.
            setup.redirectOutput(new File(dir(), "belvidor-home.txt"));
            int status = setup.start().waitFor();
            // After a failure home stays null, so the next call runs the script again.
            if (status != 0)
            {
                throw new IOException("scripts/setup-home.sh failed (" + status + "), see " + new File(dir(), "belvidor-home.txt"));
            }
            home = dir;
        }
        // These are set on every call, not only the first, to undo a change another test may have
        // made.
        System.setProperty("belvidor.env.dir", home.getPath());
        System.setProperty("belvidor.jdbc.datasource.bindings", new File(home, "realtime/datasources").getPath());
        Properties environment = new Properties();
        // Points the JNDI provider URL at the datasources directory as a file URL.
        environment.put(Context.PROVIDER_URL, "file:" + new File(home, "realtime/datasources").getPath());
        JdbcManager.setContextEnvironment(environment);
        return home;
    }

    /** The build directory (target/ unless -Dbuild.dir names another), where tests leave their files. */
    public static File dir()
    {
        // Read from belvidor.test.dir, with "target" as the default. A relative path is resolved
        // against the working directory.
        return new File(System.getProperty("belvidor.test.dir", "target")).getAbsoluteFile();
    }

    /** The classpath of the program and its dependencies, as this JVM has it. */
    public static String classpath()
    {
        return System.getProperty("java.class.path");
    }
}
