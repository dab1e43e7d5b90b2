package belvidor.realtime.apps.hsm.perfmon;

import belvidor.realtime.sdk.util.convert.Format;
import belvidor.realtime.sdk.util.perfmon.IPerfMapMetaData;
import belvidor.realtime.sdk.util.perfmon.PerfMapManager;
import belvidor.realtime.sdk.util.perfmon.RegistryManager;

//––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––
/**
 * <p>
 * This class provides the Windows Performance Monitor Registry installer.
 * The class must be specified as a command line argument to the JVM and it supports following
 * switches:
 * </p>
 * <ul>
 *   <li>-install : installs the component in the Windows registry.</li>
 *   <li>-uninstall : uninstalls the component from the Windows registry.</li>
 * </ul>
 */
public class Installer
{
	//------------------------------------------------------------------------------------------
	// --- constants
	//------------------------------------------------------------------------------------------
	private static final String COMPONENT_NAME = "HsmLoadBalancer";
	//------------------------------------------------------------------------------------------
	/**
	 * Shows the usage of the installer.
	 *
	 * @param  err  an optional error message
	 */
	private static void showUsage(String err)
	{
		// A null message prints as the text "null".
		System.out.println(err);
		System.out.println();
		System.out.println("Usage: Installer <-install|-uninstall>");
	}
	//------------------------------------------------------------------------------------------
	/**
	 * Uninstalls the counters.
	 */
	public static void uninstall()
	{
		System.out.println("Uninstalling counters for '" + COMPONENT_NAME + "'...");
		try
		{
			// A registry error is reported with its stack trace on standard error; any other
			// failure is printed as a plain stack trace, and neither is rethrown.
			RegistryManager.uninstall(COMPONENT_NAME);
			System.out.println("Uninstallation completed without errors");
		}
		catch(RegistryManager.RegistryError e)
		{
			System.err.println("A registry access error occurred:");
			System.err.println();
			System.err.println(Format.toStackBackTrace(e));
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	//------------------------------------------------------------------------------------------
	/**
	 * Installs the counters.
	 */
	public static void install()
	{
		System.out.println("Installing counters for '" + COMPONENT_NAME + "'...");
		try
		{
			// --- create performance map and register it with Microsoft Windows ...
			PerfDefns.register();
			// Definitions must be registered before the manager is initialized, or the component
			// metadata read below may not exist.
			PerfMapManager.initialize();
			System.out.println("Installation completed without errors");
			// --- show information about installation ...
			IPerfMapMetaData meta_data =
				PerfMapManager.getMapMetaData(COMPONENT_NAME);
			// The total reported is objects plus counters; for example, 4 objects and 35 counters
			// gives 39 items.
			int objects = (meta_data.getPerformanceObjectsCount());
			int counters = (meta_data.getPerformanceCountersCount());
			int items = (objects + counters);
			System.out.println
			(
				"Installed " + items + " performance item(s) (" + objects + " object(s), " + counters + " counter(s))"
			);
			System.out.println
			(
				"Counters are indexed from " + meta_data.getBaseIndex()
			);
		}
		catch(RegistryManager.RegistryError e)
		{
			System.err.println("A registry access error occurred:");
			System.err.println();
			System.err.println(Format.toStackBackTrace(e));
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	//------------------------------------------------------------------------------------------
	/**
	 * Main method.
	 *
	 * @param args  the arguments
	 */
	public static void main(String[] args)
	{
		// Missing arguments exit with status -1, but an unknown switch only prints usage and
		// returns normally.
		if (args == null || args.length < 1)
		{
			showUsage("Insufficient arguments");
			System.exit(-1);
		}
		String sw = args[0];
		// Switches are matched without regard to case, so "-INSTALL" is accepted.
		if      (sw.equalsIgnoreCase("-install"  )) install();
		else if (sw.equalsIgnoreCase("-uninstall")) uninstall();
		else
		{
			showUsage("Unknown switch '" + sw + "'");
		}
	}
}
