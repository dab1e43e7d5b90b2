package belvidor.realtime.sdk.installfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.util.ToolRun;

/**
 * The Launcher on the install script of src/test/resources (install.xml: a location screen, a
 * fileset copy, a condition and an SQL script through the database registry of the stand-in's
 * "realtime" data source), run as a user runs it: silently and through its wizard. Scripts that the
 * framework must refuse are refused before any of their actions runs.
 */
public class LauncherTest
{
    /**
     * A silent install copies the *.txt files to the default location, and its SQL script creates
     * and fills the table (two rows, one batch) as a revision of "InstallTest" in the database
     * registry; uninstall.xml takes the table (through the registry) and the files away again.
     */
    @Test
    public void silentInstallAndUninstall() throws Exception
    {
        File home = TestHome.use();
        // What an earlier run that stopped half way may have left.
        ToolRun.update("DROP TABLE IF EXISTS installfw_test");
        ToolRun.update("DELETE FROM dbr_application_objects WHERE application = ?", "InstallTest");
        ToolRun.update("DELETE FROM dbr_application_versions WHERE application = ?", "InstallTest");
        File dir = InstallRun.copyResources(getClass(), "install.xml", "silent");
        File dest = new File(dir, "dest");

        InstallRun.Result install = InstallRun.launcher(dir, "install.txt", home, "-silent", "install.xml");
        assertEquals(install.toString(), 0, install.status);
        assertFalse(install.output, install.output.contains(" error]"));
        assertTrue(new File(dest, "readme.txt").isFile());
        assertTrue(new File(dest, "docs/guide.txt").isFile());
        assertFalse(new File(dest, "build.log").exists());
        assertEquals(Arrays.asList("1 yes", "2 yes"), query("SELECT id, files_copied FROM installfw_test ORDER BY id"));
        assertTrue(query("SELECT state FROM dbr_application_versions WHERE application = 'InstallTest'").contains("ACTIVE"));

        InstallRun.Result uninstall = InstallRun.launcher(dir, "uninstall.txt", home, "-silent", "uninstall.xml");
        assertEquals(uninstall.toString(), 0, uninstall.status);
        assertFalse(uninstall.output, uninstall.output.contains(" error]"));
        assertFalse(dest.exists());
        assertEquals(Collections.emptyList(), query("SELECT table_name FROM information_schema.tables "
                + "WHERE table_schema = DATABASE() AND table_name = 'installfw_test'"));
        assertFalse(query("SELECT state FROM dbr_application_versions WHERE application = 'InstallTest'").contains("ACTIVE"));
    }

    /**
     * Without -silent the same script opens its wizard: the welcome screen, whose Next button leads
     * to the location screen, which offers the default location.
     */
    @Test
    public void wizardStepsFromWelcomeToLocation() throws Exception
    {
        File dir = InstallRun.copyResources(getClass(), "install.xml", "wizard");
        try (XDisplay display = XDisplay.open(new File(dir, "xvfb.txt")))
        {
            InstallRun.Result run = InstallRun.java(dir, "wizard.txt", null,
                    Collections.singletonMap("DISPLAY", display.name()), WizardDriver.class.getName(), "install.xml");
            assertEquals(run.toString(), 0, run.status);

            String output = run.output;
            int first = output.indexOf("screen: Welcome to the InstallTest 1.0.00.000 Setup");
            int press = output.indexOf("press: &Next >");
            int second = output.indexOf("screen: Destination Location");
            assertTrue(output, first >= 0 && press > first && second > press);
            String first_screen = output.substring(first, press);
            assertTrue(first_screen, first_screen.contains("  Label: This wizard installs InstallTest 1.0.00.000 on your computer."));
            assertTrue(first_screen, first_screen.contains("  Button: < &Back [disabled]"));
            assertTrue(first_screen, first_screen.contains("  Button: &Next >\n"));
            String second_screen = output.substring(second);
            assertTrue(second_screen, second_screen.contains("  Text: " + new File(dir, "dest").getPath() + "\n"));
            assertTrue(second_screen, second_screen.contains("  Button: < &Back\n"));
        }
    }

    /**
     * The install type screen of install-type.xml takes the type its property presets, the second
     * of two, and Next keeps it: the location screen after it offers that type's location.
     */
    @Test
    public void wizardKeepsThePresetInstallType() throws Exception
    {
        File dir = InstallRun.copyResources(getClass(), "install-type.xml", "install-type");
        try (XDisplay display = XDisplay.open(new File(dir, "xvfb.txt")))
        {
            InstallRun.Result run = InstallRun.java(dir, "wizard.txt", null,
                    Collections.singletonMap("DISPLAY", display.name()), WizardDriver.class.getName(), "install-type.xml");
            assertEquals(run.toString(), 0, run.status);
            int second = run.output.indexOf("screen: Destination Location");
            assertTrue(run.output, second >= 0);
            String second_screen = run.output.substring(second);
            assertTrue(second_screen, second_screen.contains("  Text: " + new File(dir, "dest/custom").getPath() + "\n"));
        }
    }

    /** The HSM screen of hsm-config.xml offers the values of the configuration its element refers to. */
    @Test
    public void wizardOffersTheReferredHsmConfig() throws Exception
    {
        File dir = InstallRun.copyResources(getClass(), "hsm-config.xml", "hsm-config");
        try (XDisplay display = XDisplay.open(new File(dir, "xvfb.txt")))
        {
            InstallRun.Result run = InstallRun.java(dir, "wizard.txt", null,
                    Collections.singletonMap("DISPLAY", display.name()), WizardDriver.class.getName(), "hsm-config.xml");
            assertEquals(run.toString(), 0, run.status);
            int press = run.output.indexOf("press: ");
            assertTrue(run.output, press >= 0);
            String first_screen = run.output.substring(0, press);
            assertTrue(first_screen, first_screen.contains("  Text: HsmService\n"));
            assertTrue(first_screen, first_screen.contains("  Text: 127.0.0.1\n"));
            assertTrue(first_screen, first_screen.contains("  Text: 2001\n"));
        }
    }

    /**
     * A silent run of the application and patch screens stores the chosen application and patch
     * (application.name, patch.number) in the screens' properties, where the steps after them read it.
     */
    @Test
    public void silentScreensStoreTheChoice() throws Exception
    {
        File dir = InstallRun.copyResources(getClass(), "unattended-choice.xml", "choice");
        InstallRun.Result run = InstallRun.launcher(dir, "choice.txt", null, "-silent", "unattended-choice.xml");
        assertEquals(run.toString(), 0, run.status);
        assertTrue(run.output, new File(dir, "dest/Remote Monitor/7/readme.txt").isFile());
    }

    /**
     * actions.xml: a fileset copied by "tofile" lands beside that file, a directory moved by
     * "todir" keeps only its own name and one moved by "tofile" takes that name, a "file" that is a
     * non-empty directory is deleted, a properties file is restored as it was, versions compare by
     * number, trimmed values compare equal, a path with brackets is replaced as literal text, and
     * SQL statements that span lines run as written.
     */
    @Test
    public void actionsOnPlainInput() throws Exception
    {
        File home = TestHome.use();
        ToolRun.update("DROP TABLE IF EXISTS installfw_actions");
        File dir = InstallRun.copyResources(getClass(), "actions.xml", "actions");

        InstallRun.Result run = InstallRun.launcher(dir, "actions.txt", home, "-silent", "actions.xml");
        assertEquals(run.toString(), 0, run.status);
        assertFalse(run.output, run.output.contains(" error]"));
        assertTrue(new File(dir, "out/copy/readme.txt").isFile());
        assertTrue(new File(dir, "out/copy/docs/guide.txt").isFile());
        assertTrue(new File(dir, "moved/a/x.txt").isFile());
        assertTrue(new File(dir, "renamed/y.txt").isFile());
        assertFalse(new File(dir, "files").exists());
        assertEquals(Arrays.asList("keep=1", "same=x", "gone=old"),
                Files.readAllLines(new File(dir, "app.properties").toPath()));
        assertTrue(run.output, run.output.contains("conditions: newer older equal"));
        assertTrue(run.output, run.output.contains("replaced: /backup/core/lib"));
        assertEquals(Arrays.asList("1 one"), query("SELECT id, name FROM installfw_actions"));
        ToolRun.update("DROP TABLE installfw_actions");
    }

    /**
     * A service script that writes much to standard error as it runs (more than a pipe holds) is
     * still read: the service's state is found and the script ends.
     */
    @Test
    public void serviceScriptWritingToStandardError() throws Exception
    {
        File dir = InstallRun.copyResources(getClass(), "services.xml", "services");
        File services = new File(dir, "services");
        assertTrue(services.mkdirs());
        File script = new File(services, "demo");
        Files.write(script.toPath(), Arrays.asList(
                "#!/bin/sh",
                "i=0",
                "while [ $i -lt 5000 ]; do echo \"Demo: checking the state of the service ($i)\" >&2; i=$((i+1)); done",
                "case \"$1\" in",
                "  name) echo Demo ;;",
                "  status) echo \"Demo is running.\" ;;",
                "esac"));
        assertTrue(script.setExecutable(true));
        assertTrue(new File(services, "demo.pid").createNewFile());

        InstallRun.Result run = InstallRun.launcher(dir, "services.txt", dir, "-silent", "services.xml");
        assertEquals(run.toString(), 0, run.status);
        assertTrue(run.output, run.output.contains("service: running"));
    }

    /** A scheduled job of one schedule and one step that was stored is loaded back. */
    @Test
    public void scheduledJobStoredAndLoaded() throws Exception
    {
        File dir = InstallRun.copyResources(getClass(), "store-load.xml", "store-load");
        assertTrue(new File(dir, "jobs").mkdirs());

        InstallRun.Result run = InstallRun.launcher(dir, "store-load.txt", null, "-silent", "store-load.xml");
        assertEquals(run.toString(), 0, run.status);
        assertTrue(run.output, run.output.contains("Loading data type using the reference \"job\"."));
        assertFalse(run.output, run.output.contains(" error]"));
    }

    /**
     * A metadata tag added for patch "7", as addpatch registers it, is stored with patch 007, and
     * an application condition on patch "7" finds it.
     */
    @Test
    public void patchMetadataTagIsStoredWithThePatch() throws Exception
    {
        File dir = InstallRun.copyResources(getClass(), "patch-metadata.xml", "patch-metadata");

        InstallRun.Result run = InstallRun.launcher(dir, "patch-metadata.txt", null, "-silent", "patch-metadata.xml");
        assertEquals(run.toString(), 0, run.status);
        String registry = new String(Files.readAllBytes(new File(dir, "patch-registry.xml").toPath()), "UTF-8");
        assertTrue(registry, registry.contains("build") && registry.contains("42"));
        assertTrue(run.output, run.output.contains("patch 7 installed: yes"));
    }

    /** An element that names no action or data type fails the script before its copy runs. */
    @Test
    public void unknownElementIsRefused() throws Exception
    {
        assertRefused("unknown-element.xml", "Unable to create component \"frobnicate\".");
    }

    /** A "sql" action without a data source fails the script before its copy runs. */
    @Test
    public void sqlWithoutDataSourceIsRefused() throws Exception
    {
        assertRefused("sql-without-datasource.xml", "Either a datasource reference object or a datasource name must be specified");
    }

    private void assertRefused(String script, String message) throws Exception
    {
        File dir = InstallRun.copyResources(getClass(), script, "refused");
        try
        {
            new Launcher().launch(new String[] { "-silent", new File(dir, script).getPath() });
            fail(script + " was run");
        }
        catch (InstallException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
        assertFalse(new File(dir, "dest").exists());
    }

    /** The rows of a query, each as its columns joined by spaces. */
    private static List<String> query(String sql) throws Exception
    {
        List<String> rows = new ArrayList<String>();
        for (List<String> row : ToolRun.rows(sql))
        {
            rows.add(String.join(" ", row));
        }
        return rows;
    }
}
