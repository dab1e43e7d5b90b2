package belvidor.realtime.sdk.node.perfmon;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.util.perfmon.PerfMapManager;

/** The node perfmon Installer's -install, off Windows (the map goes to the generic publisher). */
public class InstallerTest
{
    /**
     * The counters of the node application package given as &lt;pkg&gt; (here the Scheduler's, whose
     * definitions are in its perfmon package) are registered with the node's own.
     */
    @Test
    public void installRegistersTheCountersOfTheApplicationPackage()
    {
        System.setProperty("belvidor.env.dir", TestHome.dir().getPath());
        Installer.install("Installer Test Node", "Interchange", "belvidor.realtime.apps.scheduler");
        assertNotNull(PerfMapManager.getMapMetaData("Scheduler"));
    }
}
