package belvidor.realtime.sdk.installfw;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import belvidor.realtime.TestHome;

/**
 * The installer tests' runs of the Launcher as a user runs it: a JVM of its own, started in the
 * directory of the install script, on a copy of the test's scripts and files.
 */
public final class InstallRun
{
    /**
     * Each child JVM gets this long before it is killed and the test fails.
     */
    private static final long TIMEOUT_SECONDS = 120;

    private InstallRun()
    {
    }

    /**
     * A fresh copy, in the build directory's installfw/&lt;name&gt;, of the test resources beside the
     * given script of the test class's package (the scripts and the files they install).
     */
    public static File copyResources(Class<?> test_class, String script, String name) throws IOException, URISyntaxException
    {
        URL resource = test_class.getResource(script);
        File work_dir = new File(TestHome.dir(), "installfw/" + name);
        // A copy left by an earlier run is removed first, so its files cannot satisfy a later
        // assertion.
        delete(work_dir.toPath());
        // The script's own directory is the source. File(URI) accepts only file: URLs, so the
        // resources must lie on disk, not in a jar.
        Path source = new File(resource.toURI()).toPath().getParent();
        try (Stream<Path> paths = Files.walk(source))
        {
            for (Path path : (Iterable<Path>) paths::iterator)
            {
                // Compiled classes share the directory with the scripts and are not copied.
                if (path.toString().endsWith(".class"))
                {
                    continue;
                }
                Path target = work_dir.toPath().resolve(source.relativize(path).toString());
                // Files.walk yields a directory before what it holds, so each target directory
                // exists before files are copied into it.
                if (Files.isDirectory(path))
                {
                    Files.createDirectories(target);
                }
                else
                {
                    Files.copy(path, target);
                }
            }
        }
        return work_dir;
    }

    /** Deletes a directory and all it holds, if it exists. */
    public static void delete(Path dir) throws IOException
    {
        if (Files.exists(dir))
        {
            try (Stream<Path> paths = Files.walk(dir))
            {
                // In reverse order a path's contents come before the path itself, so every
                // directory is empty when it is deleted.
                for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
                {
                    Files.delete(path);
                }
            }
        }
    }

    /**
     * Runs a main class in a JVM of its own with the program's classpath, in the given directory,
     * and answers its exit status and output (also left in the directory as &lt;log&gt;).
     *
     * @param home the Belvidor home (belvidor.env.dir), or null for none
     * @param environment variables added to the JVM's environment, or null
     */
    public static Result java(File dir, String log, File home, Map<String, String> environment, String main_class,
            String... args) throws IOException, InterruptedException
    {
        List<String> command = new ArrayList<String>();
        // The java of the running JVM is used, not whichever one is first on the PATH.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(TestHome.classpath());
        if (home != null)
        {
            command.add("-Dbelvidor.env.dir=" + home.getPath());
        }
        command.add(main_class);
        for (String arg : args)
        {
            command.add(arg);
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(dir);
        if (environment != null)
        {
            builder.environment().putAll(environment);
        }
        File output = new File(dir, log);
        builder.redirectErrorStream(true);
        builder.redirectOutput(output);
        Process process = builder.start();
        // On timeout the process is killed and awaited, so it has ended before the test fails with
        // the log's path.
        if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS))
        {
            process.destroyForcibly().waitFor();
            fail(main_class + " did not end within " + TIMEOUT_SECONDS + " s, see " + output);
        }
        // Standard error is merged into the log, so the output holds both streams in the order
        // written.
        return new Result(process.exitValue(), new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8));
    }

    /** Runs the Launcher on a script: {@link #java} with belvidor.realtime.sdk.installfw.Launcher. */
    public static Result launcher(File dir, String log, File home, String... args) throws IOException, InterruptedException
    {
        return java(dir, log, home, null, Launcher.class.getName(), args);
    }

    /** The exit status and output of a run. */
    public static final class Result
    {
        public final int status;
        public final String output;

        Result(int status, String output)
        {
            this.status = status;
            this.output = output;
        }

        public String toString()
        {
            return "exit status " + status + ":\n" + output;
        }
    }
}
