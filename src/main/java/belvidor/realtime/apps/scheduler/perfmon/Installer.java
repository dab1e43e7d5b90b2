/*
 * Command-line tool that adds or removes the Scheduler's performance counters in the registry,
 * chosen by the first argument. Installing registers the definitions from PerfDefns, initializes
 * the map manager, then reports totals read back from the component's map metadata. Uninstalling
 * removes the component's entry by name. Both paths print registry errors with a formatted back
 * trace and any other Throwable's stack trace, and neither rethrows.
 */
package belvidor.realtime.apps.scheduler.perfmon;

import belvidor.realtime.sdk.util.convert.Format;
import belvidor.realtime.sdk.util.perfmon.IPerfMapMetaData;
import belvidor.realtime.sdk.util.perfmon.PerfMapManager;
import belvidor.realtime.sdk.util.perfmon.RegistryManager;

public class Installer {
	
	/**
	 * Must equal the name PerfDefns.getComponentName returns, because install looks the metadata
	 * up under this name after registering PerfDefns.
	 */
	private static final String COMPONENT_NAME = "Scheduler";
	
	//-------------------------------------------------------------------------------------------------------------------------------
	private static void showUsage(String err) {
		System.out.println(err);
		System.out.println();
		System.out.println("Usage: Installer <-install|-uninstall>");
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	public static void uninstall() {
		System.out.println("Uninstalling counters for '" + COMPONENT_NAME + "'...");
		try {
			RegistryManager.uninstall(COMPONENT_NAME);
			System.out.println("Uninstallation completed without errors");
		}
		catch(RegistryManager.RegistryError e) {
			System.err.println("A registry access error occurred:");
			System.err.println();
			System.err.println(Format.toStackBackTrace(e));
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	public static void install() {
		System.out.println("Installing counters for '" + COMPONENT_NAME + "'...");
		try {
			// Definitions are registered before the manager is initialized and before this
			// component's metadata is queried.
			PerfDefns.register();
			PerfMapManager.initialize();
			// Printed before the metadata query, so an error raised there appears after this
			// message.
			System.out.println("Installation completed without errors");
			IPerfMapMetaData meta_data = PerfMapManager.getMapMetaData(COMPONENT_NAME);
			int objects = meta_data.getPerformanceObjectsCount();
			int counters = meta_data.getPerformanceCountersCount();
			// Total shown to the user, e.g. 2 objects and 5 counters report 7 items.
			int items = objects + counters;
			System.out.println("Installed " + items + " performance item(s) (" + objects + " object(s), " + counters + " counter(s))");
			System.out.println("Counters are indexed from " + meta_data.getBaseIndex());
		}
		catch(RegistryManager.RegistryError e) {
			System.err.println("A registry access error occurred:");
			System.err.println();
			System.err.println(Format.toStackBackTrace(e));
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	public static void main(String args[]) {
		if(args == null || args.length < 1) {
			showUsage("Insufficient arguments");
			// A missing switch ends the process with status -1, while an unknown switch only
			// prints usage and returns normally.
			System.exit(-1);
		}
		
		String sw = args[0];
		
		if(sw.equalsIgnoreCase("-install")) {
			install();
		} else if(sw.equalsIgnoreCase("-uninstall")) {
			uninstall();
		} else {
			showUsage("Unknown switch '" + sw + "'");
		}
	}
}
