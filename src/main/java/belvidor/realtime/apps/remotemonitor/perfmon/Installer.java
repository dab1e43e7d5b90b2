/*
 * Command-line tool that installs or removes the Remote Monitor counter definitions, chosen by the
 * first argument to main. Installing registers the definitions through PerfDefns, then initializes
 * PerfMapManager, then reads the map's metadata back to print the object and counter totals and
 * the base index. Both install and uninstall report failures on the console instead of throwing,
 * so main returns normally after either.
 */
package belvidor.realtime.apps.remotemonitor.perfmon;

import belvidor.realtime.sdk.util.convert.Format;
import belvidor.realtime.sdk.util.perfmon.IPerfMapMetaData;
import belvidor.realtime.sdk.util.perfmon.PerfMapManager;
import belvidor.realtime.sdk.util.perfmon.RegistryManager;

/**
 * Installer for the belvidor.realtime.apps.remotemonitor.perfmon package.
 * Responsible for registering/un-registering the counters at install/uninstall
 * time.
 * 
 */
public class Installer
{
	// ******************************************************************
	// Static Partition
	// ******************************************************************

	/**
	 * The name of the Performance Component
	 */
	private static final String COMPONENT_NAME = "Remote Monitor";

	// ******************************************************************
	// Static Methods
	// ******************************************************************
	/**
	 * Displays the Usage Statement
	 * 
	 * @param err
	 *            Error Description
	 */
	private static void showUsage(String err)
	{
		System.out.println(err);
		System.out.println();
		System.out.println("Usage: Installer <-install|-uninstall>");
	} 

	/**
	 * Uninstalls counter definitions for this component.
	 */
	public static void uninstall()
	{
		System.out.println("Uninstalling counters for '" + COMPONENT_NAME + "'...");					
		try
		{
			// Keyed by COMPONENT_NAME, the same text PerfDefns.getComponentName returns.
			RegistryManager.uninstall(COMPONENT_NAME);				
			System.out.println("Uninstallation completed without errors");						
		}
		catch (RegistryManager.RegistryError e)
		{
			System.err.println("A registry access error occurred:");
			System.err.println();
			System.err.println(Format.toStackBackTrace(e));
		}
		catch (Throwable e)
		{
			// Catching Throwable also traps Errors, so no failure propagates out to main.
			e.printStackTrace();
		}
	} 

	/**
	 * Installs counter definitions for this component.
	 */
	public static void install()
	{							
		System.out.println("Installing counters for '" + COMPONENT_NAME + "'...");					
		try
		{
			// Register the Remote Monitor Performance Categories
			PerfDefns.register();
			// Runs only after PerfDefns.register has returned; if registration throws, this call
			// and the reporting below are skipped.
			PerfMapManager.initialize();

			System.out.println("Installation completed without errors");

			IPerfMapMetaData meta_data = PerfMapManager.getMapMetaData(COMPONENT_NAME);	
			int objects  = meta_data.getPerformanceObjectsCount();
			int counters = meta_data.getPerformanceCountersCount();
			// For example, 5 objects and 31 counters print as 36 performance item(s).
			int items    = objects + counters;
			
			System.out.println("Installed " + items + " performance item(s) (" + objects + " object(s), " + counters + " counter(s))");
			System.out.println("Counters are indexed from " + meta_data.getBaseIndex());
		}
		catch (RegistryManager.RegistryError e)
		{
			System.err.println("A registry access error occurred:");
			System.err.println();
			System.err.println(Format.toStackBackTrace(e));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @param args [-install | -uninstall]
	 */
	public static void main(String[] args)
	{	
		if ((args == null) || (args.length < 1))
		{
			showUsage("Insufficient arguments");
			// Exiting here keeps args[0] below from being read when no argument was given.
			System.exit(-1);
		}						
	
		String sw = args[0];
		// The switch is matched ignoring case, so -INSTALL also works; any arguments after the
		// first are ignored.
		if (sw.equalsIgnoreCase("-install"))
		{							
			Installer.install();
		}
		else if (sw.equalsIgnoreCase("-uninstall"))
		{												
			Installer.uninstall();
		}
		else
		{
			// Unlike the missing-argument case, no System.exit call follows, so the process ends
			// normally.
			showUsage("Unknown switch '" + sw + "'");
		}					
	} // End main
} // End class Installer
