package belvidor.realtime.sdk.installfw;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The X display that the wizard test opens its wizard on: the one DISPLAY names, or else an Xvfb
 * (Debian's xvfb) of the test's own on a free display number, which close() stops.
 */
public final class XDisplay implements AutoCloseable
{
    private static final long START_TIMEOUT_MILLIS = 15000;

    private final String name;
    private final Process xvfb;

    private XDisplay(String name, Process xvfb)
    {
        this.name = name;
        this.xvfb = xvfb;
    }

    /**
     * The display of DISPLAY, or a new Xvfb that picks a free display number itself and writes it
     * (-displayfd 1) to its output, the given file, once it takes connections.
     */
    public static XDisplay open(File output) throws IOException, InterruptedException
    {
        String display = System.getenv("DISPLAY");
        // An empty DISPLAY counts as unset, and an Xvfb is started.
        if (display != null && display.length() > 0)
        {
            return new XDisplay(display, null);
        }
        // One 1024x768 screen at depth 24; -nolisten tcp keeps the server to local connections.
        ProcessBuilder builder = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1024x768x24", "-nolisten", "tcp");
        // Xvfb's messages share the file with the display number, so only a line that is all
        // digits is taken as the number.
        builder.redirectErrorStream(true);
        builder.redirectOutput(output);
        Process xvfb = builder.start();
        long deadline = System.currentTimeMillis() + START_TIMEOUT_MILLIS;
        // The file is read again from the start on each pass, and the wait ends early once Xvfb
        // has exited.
        while (System.currentTimeMillis() < deadline && xvfb.isAlive())
        {
            for (String line : Files.readAllLines(output.toPath(), StandardCharsets.UTF_8))
            {
                if (line.trim().matches("\\d+"))
                {
                    return new XDisplay(":" + line.trim(), xvfb);
                }
            }
            Thread.sleep(100);
        }
        // Killed and waited for, so a failed start leaves no Xvfb running.
        xvfb.destroyForcibly().waitFor();
        throw new IOException("Xvfb did not start within " + START_TIMEOUT_MILLIS + " ms, see " + output);
    }

    /** The display's name, as DISPLAY takes it (":99"). */
    public String name()
    {
        return name;
    }

    public void close() throws InterruptedException
    {
        if (xvfb != null)
        {
            // A plain stop first, and a forced one only after 10 s without exit.
            xvfb.destroy();
            if (!xvfb.waitFor(10, TimeUnit.SECONDS))
            {
                xvfb.destroyForcibly().waitFor();
            }
        }
    }
}
