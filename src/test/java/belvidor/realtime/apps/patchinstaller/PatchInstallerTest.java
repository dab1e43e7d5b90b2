package belvidor.realtime.apps.patchinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.installfw.InstallRun;

/**
 * The patch installer's silent preview (preview.xml, run by the Launcher): of the files in
 * patches.dir it lists those named as patches of an installed application's version that is not
 * yet installed, in the patch list file.
 */
public class PatchInstallerTest
{
    @Test
    public void silentPreviewListsApplicablePatch() throws Exception
    {
        File home = TestHome.use();
        File dir = InstallRun.copyResources(getClass(), "preview.xml", "patchinstaller");
        File patches = new File(dir, "patches");
        patches.mkdirs();
        // The home's applications are Realtime Framework 1.0 and Remote Monitor 1.0.
        File applicable = new File(patches, "RealtimeFramework_v1.0_patch1_build7.tar.gz");
        applicable.createNewFile();
        new File(patches, "RemoteMonitor_v2.0_patch3_build1.tar.gz").createNewFile();
        new File(patches, "RealtimeFramework_v1.0_readme.txt").createNewFile();
        File patch_list = new File(new PatchInstaller().getPatchesFile());
        patch_list.delete();

        InstallRun.Result run = InstallRun.launcher(dir, "preview.txt", home, "-silent", "preview.xml");
        assertEquals(run.toString(), 0, run.status);
        assertTrue(run.output, run.output.contains("Patch 1 is a new patch"));
        assertEquals(Collections.singletonList(applicable.getPath()),
                Files.readAllLines(patch_list.toPath(), StandardCharsets.UTF_8));
    }

    /**
     * Patches 9 and 10 of an installed version are listed in the order of their numbers, also when
     * the available patches are loaded first, and none are listed once the patches directory is
     * one that is missing.
     */
    @Test
    public void patchesListedInNumberOrder() throws Exception
    {
        TestHome.use();
        File patches = new File(TestHome.dir(), "patchinstaller/numbered");
        patches.mkdirs();
        File ninth = new File(patches, "RealtimeFramework_v1.0_patch9_build1.tar.gz");
        File tenth = new File(patches, "RealtimeFramework_v1.0_patch10_build1.tar.gz");
        ninth.createNewFile();
        tenth.createNewFile();
        PatchInstaller installer = new PatchInstaller();
        installer.loadAvailablePatches(patches.getPath());
        List<String> listed = new ArrayList<String>();
        for (PatchInstaller.AvailablePatch patch : installer.getPatchesToInstall())
        {
            listed.add(patch.getPath().getName());
        }
        assertEquals(Arrays.asList(ninth.getName(), tenth.getName()), listed);
        installer.loadAvailablePatches(new File(patches, "missing").getPath());
        assertEquals(Collections.emptyList(), installer.getPatchesToInstall());
    }

    /** An applypatches that writes more than a pipe holds before it fails is still waited for. */
    @Test(timeout = 30000)
    public void installReportsFailureOfVerboseApplyPatches() throws Exception
    {
        File home = TestHome.use();
        File bin = new File(home, "realtime/bin");
        bin.mkdirs();
        File apply = new File(bin, "applypatches.py");
        Files.write(apply.toPath(), Arrays.asList("#!/bin/sh",
                "i=0",
                "while [ $i -lt 5000 ]; do echo \"applying the patches in $1 ($i)\" >&2; i=$((i+1)); done",
                "exit 3"));
        assertTrue(apply.setExecutable(true));
        PatchInstaller installer = new PatchInstaller();
        installer.loadInstalledApplications();
        try
        {
            installer.install();
            fail("the failed run was taken as an install");
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage(), e.getMessage().endsWith("Exit value: 3"));
            assertTrue(e.getMessage(), e.getMessage().contains("(4999)"));
        }
        finally
        {
            apply.delete();
        }
    }

    /** Two applications that depend on each other are refused as a circular reference. */
    @Test
    public void circularDependencyIsRefused() throws Exception
    {
        final ApplicationRegistry registry = new ApplicationRegistry();
        registry.load(new ByteArrayInputStream(("<applications>"
                + "<application><name>A</name><version>1.0</version></application>"
                + "<application><name>B</name><version>1.0</version></application>"
                + "</applications>").getBytes(StandardCharsets.UTF_8)));
        registry.addApplicationDependency("A", "B", "1.0");
        registry.addApplicationDependency("B", "A", "1.0");
        PatchInstaller installer = new PatchInstaller()
        {
            protected ApplicationRegistry getApplicationRegistry()
            {
                return registry;
            }
        };
        try
        {
            installer.sortApplicationsByDependencies(Arrays.asList("A", "B"));
            fail("the cycle was sorted");
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("circular reference"));
        }
    }
}
