package belvidor.realtime.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.Command;
import belvidor.realtime.sdk.ipc.IEndpoint;

/**
 * The utility mains, run as their users run them (each in its own java process, with the home of
 * TestHome where it needs one): Version, ClassPathFile, CommandUtil against a running application,
 * and the Queue and Throttle test drivers, whose output shows the rule they drive.
 */
public class UtilityMainsTest
{
    /** The application that CommandUtil sends to, with its command port (80_tools.sql). */
    private static final String TASK = "Command Util Test";
    private static final int COMMAND_PORT = 47920;

    /** A processor that answers ECHO with its parameters at once, and SLOW after two seconds. */
    public static class AnsweringProcessor extends AppProcessor
    {
        public AnsweringProcessor(Queue queue)
        {
            super(queue);
        }

        protected void initialize()
        {
        }

        protected int getAppState()
        {
            return App.State.OK;
        }

        protected void processCommand(String cmd, String[] parm, IEndpoint response_stream)
        {
            if ("SLOW".equals(cmd))
            {
                Sleep.putCurrentThreadToSleep(2000);
            }
            response_stream.send(cmd + " " + String.join(" ", parm));
        }
    }

    @Test
    public void versionPrintsItsBuildAndThatNoLicenceIsAvailable() throws Exception
    {
        String output = run(0, "belvidor.realtime.Version", "-verbose");
        assertTrue(output, output.startsWith("Realtime Framework v5.6 (build 654114)\n(v5.6.00.654114)\n"));
        assertTrue(output, output.contains("Java JDK Version 1.7.0_80"));
        // licence checking is on, and the home holds no licence
        assertTrue(output, output.contains("License Details:\n\n     No Belvidor license available"));
        assertTrue(output, output.contains("Validating Patches"));
    }

    @Test
    public void classPathFilePrintsTheEntriesOfItsFileAndOfTheFilesItIncludes() throws Exception
    {
        File dir = Files.createTempDirectory(TestHome.dir().toPath(), "classpathfile").toFile();
        new File(dir, "sub").mkdir();
        write(new File(dir, "app.cp"), "lib/a.jar\n#include sub/more.cp\nclasses\n");
        // relative entries of an included file are taken from its own directory
        write(new File(dir, "sub/more.cp"), "b.jar\n/opt/shared/c.jar\n");

        String output = run(0, "belvidor.realtime.sdk.util.ClassPathFile", new File(dir, "app.cp").getPath());
        String base = dir.getCanonicalPath();
        assertEquals(String.join(File.pathSeparator, base + "/lib/a.jar", base + "/sub/b.jar", "/opt/shared/c.jar", base + "/classes") + "\n", output);
    }

    @Test
    public void classPathFileRefusesFilesThatIncludeEachOther() throws Exception
    {
        File dir = Files.createTempDirectory(TestHome.dir().toPath(), "classpathfile").toFile();
        write(new File(dir, "one.cp"), "a.jar\n#include two.cp\n");
        write(new File(dir, "two.cp"), "#include one.cp\nb.jar\n");

        String output = run(1, "belvidor.realtime.sdk.util.ClassPathFile", new File(dir, "one.cp").getPath());
        assertTrue(output, output.contains("Cycle detected between [" + new File(dir, "one.cp").getCanonicalPath() + "] and [" + new File(dir, "two.cp").getCanonicalPath() + "]"));
    }

    @Test
    public void commandUtilPrintsTheApplicationsAnswerAndEnds() throws Exception
    {
        try (Application app = new Application())
        {
            assertEquals("ECHO hello world\n", run(0, "belvidor.realtime.sdk.util.CommandUtil", TASK, "ECHO_hello_world"));
        }
    }

    @Test
    public void commandUtilWaitsNoLongerThanItsCommandTimeout() throws Exception
    {
        try (Application app = new Application())
        {
            assertEquals("TIMEOUT WAITING FOR RESPONSE\n", run(0, "belvidor.realtime.sdk.util.CommandUtil", "-command-timeout:500", TASK, "SLOW"));
        }
    }

    @Test
    public void queueDriverTakesTheOrderedEventsOneAfterTheOtherInTheirOrder() throws Exception
    {
        File out = new File(TestHome.dir(), "queue-driver.txt");
        // the driver's processors never end: it runs until its events are all processed
        Process driver = new ProcessBuilder("java", "-cp", TestHome.classpath(), "belvidor.realtime.sdk.util.Queue")
                .redirectErrorStream(true).redirectOutput(out).start();
        String output = "";
        try
        {
            for (int i = 0; i < 300 && output.split("-> Processed ", -1).length - 1 < 12; i++)
            {
                Thread.sleep(100);
                output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
            }
        }
        finally
        {
            driver.destroyForcibly();
        }
        // the producer's "Duration: <ms>" line may come between "Nr events: " and its count
        assertTrue(output, output.matches("(?s).*Nr events: (\\d+\\R)?10000\\R.*"));

        List<String> ordered = new ArrayList<String>();
        Matcher m = Pattern.compile("-> (Processing|Processed) Ordered   - (A\\d)").matcher(output);
        while (m.find())
        {
            ordered.add(m.group(1) + " " + m.group(2));
        }
        List<String> expected = new ArrayList<String>();
        for (int i = 1; i <= 5; i++)
        {
            expected.add("Processing A" + i);
            expected.add("Processed A" + i);
        }
        assertEquals(output, expected, ordered);
        assertEquals(output, 7, output.split("-> Processed Unordered", -1).length - 1);
    }

    @Test
    public void throttleDriverKeepsToItsRate() throws Exception
    {
        String output = run(0, "belvidor.realtime.sdk.util.Throttle");
        Matcher m = Pattern.compile("TPS rate expected = 12.5, TPS rate calculated = ([0-9.]+)").matcher(output);
        assertTrue(output, m.find());
        double rate = Double.parseDouble(m.group(1));
        assertTrue(output, rate > 11.5 && rate < 12.6);
    }

    /** The application as BelvidorApp runs it, behind its licence check: its processor and Command server. */
    private static class Application implements AutoCloseable
    {
        private final Queue queue = new Queue();
        private final Command command;

        Application() throws Exception
        {
            TestHome.use();
            new AnsweringProcessor(queue).start();
            // As BelvidorApp.startCommandProcessor: socket protocol, secure, not audited.
            command = new Command("127.0.0.1", COMMAND_PORT, queue, 3, true, false);
            command.start();
            for (int i = 0; ; i++)
            {
                try (Socket probe = new Socket("127.0.0.1", COMMAND_PORT))
                {
                    return;
                }
                catch (IOException e)
                {
                    if (i == 100)
                    {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
        }

        public void close()
        {
            command.close();
            queue.close();
        }
    }

    private static String run(int exit_value, String... main) throws Exception
    {
        List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp", TestHome.classpath(), "-Dbelvidor.env.dir=" + TestHome.use()));
        command.addAll(Arrays.asList(main));
        File out = File.createTempFile("utility-main", ".txt", TestHome.dir());
        Process p = new ProcessBuilder(command).redirectOutput(out).redirectError(new File(out.getPath() + ".err")).start();
        assertTrue(main[0] + " still running after 60 s", p.waitFor(60, TimeUnit.SECONDS));
        String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        String errors = new String(Files.readAllBytes(new File(out.getPath() + ".err").toPath()), StandardCharsets.UTF_8);
        assertEquals(output + errors, exit_value, p.exitValue());
        return exit_value == 0 ? output : output + errors;
    }

    private static void write(File file, String text) throws IOException
    {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
