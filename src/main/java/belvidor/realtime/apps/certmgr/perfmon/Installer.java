/*
 * Command-line tool that installs or removes the performance counters for one component. main
 * reads the first argument and calls install or uninstall. install registers the definitions,
 * initializes the performance map, then reads that component's metadata to report how many items
 * were installed. uninstall removes the component's registry entries. Both methods print any error
 * instead of throwing it.
 */
package belvidor.realtime.apps.certmgr.perfmon;

import belvidor.realtime.sdk.util.convert.Format;
import belvidor.realtime.sdk.util.perfmon.IPerfMapMetaData;
import belvidor.realtime.sdk.util.perfmon.PerfMapManager;
import belvidor.realtime.sdk.util.perfmon.RegistryManager;

public class Installer
{
    /**
     * This one name is passed to both RegistryManager.uninstall and PerfMapManager.getMapMetaData,
     * so install and uninstall act on the same component.
     */
    private static final String COMPONENT_NAME = "Certificate Manager";

    private static void showUsage(String err)
    {
    	System.out.println(err);
    	System.out.println();
    	System.out.println("Usage: Installer <-install|-uninstall>");
    }
    
    public static void uninstall()
    {
    	System.out.println("Uninstalling counters for '" + COMPONENT_NAME + "'...");
    	
		try 
		{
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
			e.printStackTrace();
		}
    }

    public static void install()
    {
    	System.out.println("Installing counters for '" + COMPONENT_NAME + "'...");
		try 
		{
			// Definitions are registered before PerfMapManager.initialize, and the metadata is
			// read only after both calls have returned without error.
			PerfDefns.register();
			
			PerfMapManager.initialize();
			
			System.out.println("Installation completed without errors");
			
			IPerfMapMetaData meta_data = PerfMapManager.getMapMetaData(COMPONENT_NAME);
			int objects = meta_data.getPerformanceObjectsCount();
			int counters = meta_data.getPerformanceCountersCount();
			// For example, 2 objects and 10 counters are reported as 12 items.
			int items = objects + counters;
			System.out.println("Installed " + items + " performance item(s) (" + objects + " object(s), " + counters + " counter(s))");
			System.out.println("Counters are indexed from " + meta_data.getBaseIndex());
		} 
		catch (RegistryManager.RegistryError e) 
		{
			// The error is printed with its stack back trace and swallowed, so the process does
			// not get a failing exit status from this path.
			System.err.println("A registry access error occurred:");
			System.err.println();
			System.err.println(Format.toStackBackTrace(e));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
    }
    
    public static void main(String[] args) 
    {
    	// Only a missing switch exits with -1. An unknown switch prints usage and returns
    	// normally, and any argument after the first is ignored.
    	if (args == null || args.length < 1)
    	{
    		showUsage("Insufficient arguments");
    		System.exit(-1);
    	}

    	String sw = args[0];
    	if (sw.equalsIgnoreCase("-install"))
    	{
    		install();
    	}
    	else if (sw.equalsIgnoreCase("-uninstall"))
    	{
    		uninstall();
    	}
    	else
    	{
    		showUsage("Unknown switch '" + sw + "'");
    	}
	}
}
