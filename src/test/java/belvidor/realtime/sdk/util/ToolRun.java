package belvidor.realtime.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * What the tests of the command-line tools share: a tool run as its user runs it
 * (its own java process with the program's classpath and -Dbelvidor.env.dir, its answers to the
 * tool's prompts on its standard input), a copy of the test home for a tool that changes the home,
 * and plain statements on the stand-in database.
 */
public final class ToolRun
{
    private ToolRun()
    {
    }

    /** Runs main[0] with the other arguments in the test home; see {@link #run(File, String, int, String...)}. */
    public static String run(int exit_value, String... main) throws Exception
    {
        return run(TestHome.use(), "", exit_value, main);
    }

    /**
     * Runs main[0] with the other arguments in the given home, with the input on its standard input
     * (then closed), asserts its exit value (unless it is -1) and answers its output (standard
     * output and error).
     */
    public static String run(File home, String input, int exit_value, String... main) throws Exception
    {
        // The output file is named after the class's simple name, e.g. KeyStoreUtils…txt. It sits
        // in the test directory, so the failure messages can point to it.
        File out = File.createTempFile(main[0].substring(main[0].lastIndexOf('.') + 1), ".txt", TestHome.dir());
        Process p = start(home, out, main);
        // The whole input is written and the stream closed, so a tool that reads further sees end
        // of input.
        try (OutputStream in = p.getOutputStream())
        {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            // the tool ended before it read its input
        }
        return end(p, out, exit_value, main);
    }

    /**
     * Runs main[0] with the other arguments in the given home as a user at its prompts does: each
     * answer is typed (a line on its standard input) once the tool has printed a new prompt (its
     * output ends with ": "), as a tool that reads each answer through a new reader of System.in
     * needs. Asserts its exit value and answers its output.
     */
    public static String converse(File home, String[] answers, int exit_value, String... main) throws Exception
    {
        File out = File.createTempFile(main[0].substring(main[0].lastIndexOf('.') + 1), ".txt", TestHome.dir());
        Process p = start(home, out, main);
        try (OutputStream in = p.getOutputStream())
        {
            long answered_at = 0;
            for (String answer : answers)
            {
                long deadline = System.currentTimeMillis() + 60000;
                // A new prompt needs the output to have grown since the last answer and to end
                // with ": ". Otherwise the prompt just answered would be answered again. For
                // example, after an answer given at length 120, output still 120 long is not a new
                // prompt.
                while (!(out.length() > answered_at && new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).endsWith(": ")))
                {
                    // Fails when the tool has ended or has asked nothing for 60 s.
                    if (!p.isAlive() || System.currentTimeMillis() > deadline)
                    {
                        throw new AssertionError(main[0] + " asked no more (answer '" + answer + "'), see " + out);
                    }
                    Thread.sleep(50);
                }
                answered_at = out.length();
                in.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                // Flushed, so the tool gets the line now and not only at close.
                in.flush();
            }
        }
        return end(p, out, exit_value, main);
    }

    /**
     * Starts main[0] with the other arguments in the given home, its output in the file and the
     * stand-ins of outside programs (stubs/bin, e.g. bcp.exe) first on its PATH.
     */
    private static Process start(File home, File out, String... main) throws IOException
    {
        // The child runs with the test's classpath and reads its home from -Dbelvidor.env.dir.
        List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp", TestHome.classpath(), "-Dbelvidor.env.dir=" + home));
        command.addAll(Arrays.asList(main));
        // The tool runs in its home, so relative paths resolve there. Standard output and error go
        // into one file, in the order they are written.
        ProcessBuilder builder = new ProcessBuilder(command).directory(home).redirectErrorStream(true).redirectOutput(out);
        // stubs/bin is resolved against the test's working directory. It comes first, so a stub
        // hides a program of the same name.
        builder.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        return builder.start();
    }

    /** Waits (up to 120 s) for the end of main[0], asserts its exit value (unless it is -1) and answers its output. */
    private static String end(Process p, File out, int exit_value, String... main) throws Exception
    {
        if (!p.waitFor(120, TimeUnit.SECONDS))
        {
            p.destroyForcibly();
            throw new AssertionError(main[0] + " still running after 120 s, see " + out);
        }
        String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // -1 skips the check for a tool whose exit value varies.
        if (exit_value != -1)
        {
            assertEquals(output, exit_value, p.exitValue());
        }
        return output;
    }

    /** A copy of the test home, in the build directory, for a tool that changes its home. */
    public static File copyHome(String name) throws Exception
    {
        Path from = TestHome.use().toPath();
        Path to = Files.createTempDirectory(TestHome.dir().toPath(), name);
        // The walk's stream holds open directory handles, so it is closed by the try.
        try (Stream<Path> files = Files.walk(from))
        {
            // Files.walk gives a directory before its contents, so each directory is created
            // before the files in it are copied. The first path, the home itself, resolves to the
            // new directory.
            for (Path file : (Iterable<Path>) files::iterator)
            {
                Path target = to.resolve(from.relativize(file));
                if (Files.isDirectory(file))
                {
                    Files.createDirectories(target);
                }
                else
                {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return to.toFile();
    }

    /** Runs an update with the given parameters. */
    public static void update(String sql, Object... parameters) throws Exception
    {
        TestHome.use();
        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        try
        {
            stmt = cn.prepareStatement(sql);
            for (int i = 0; i < parameters.length; i++)
            {
                stmt.setObject(i + 1, parameters[i]);
            }
            stmt.executeUpdate();
            // Committed, so a tool in its own process sees the rows.
            JdbcManager.commit(cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    /** The first column of the first row of a query (null without a row). */
    public static String query(String sql, Object... parameters) throws Exception
    {
        List<Object[]> rows = select(true, sql, parameters);
        // The cast holds since select(true) reads with getString. Both no row and an SQL NULL give
        // null.
        return rows.isEmpty() ? null : (String) rows.get(0)[0];
    }

    /** The rows of a query, each the list of its column values. */
    public static List<List<String>> rows(String sql, Object... parameters) throws Exception
    {
        List<List<String>> rows = new ArrayList<List<String>>();
        for (Object[] row : select(true, sql, parameters))
        {
            // The values are Strings or null, since select(true) uses getString. An ArrayList
            // makes each row modifiable and equal to an Arrays.asList of the same values.
            rows.add(new ArrayList<String>(Arrays.asList(Arrays.copyOf(row, row.length, String[].class))));
        }
        return rows;
    }

    /** The rows of a query, each the array of its column values as JDBC objects (getObject). */
    public static List<Object[]> objects(String sql, Object... parameters) throws Exception
    {
        return select(false, sql, parameters);
    }

    /** The rows of a query, their column values by getString if strings, else by getObject. */
    private static List<Object[]> select(boolean strings, String sql, Object... parameters) throws Exception
    {
        TestHome.use();
        List<Object[]> rows = new ArrayList<Object[]>();
        Connection cn = JdbcManager.getDefaultConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = cn.prepareStatement(sql);
            for (int i = 0; i < parameters.length; i++)
            {
                stmt.setObject(i + 1, parameters[i]);
            }
            rs = stmt.executeQuery();
            while (rs.next())
            {
                Object[] row = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++)
                {
                    row[i] = strings ? rs.getString(i + 1) : rs.getObject(i + 1);
                }
                rows.add(row);
            }
            // Ends the read's transaction before the connection is cleaned up.
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return rows;
    }

    /** The one row of a query (asserted to be one). */
    public static List<String> row(String sql, Object... parameters) throws Exception
    {
        List<List<String>> rows = rows(sql, parameters);
        // The SQL is the assertion message, so a failure names the query.
        assertEquals(sql, 1, rows.size());
        return rows.get(0);
    }
}
