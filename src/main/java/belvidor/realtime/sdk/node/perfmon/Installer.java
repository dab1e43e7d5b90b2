/*
 * Command-line tool that installs or uninstalls performance counter registrations for a named node
 * application. main dispatches on the first argument to the array-taking install or uninstall,
 * which check the argument count and pass the values on. install maps the node type to one of two
 * built-in definitions classes, sets the component name, then calls by reflection the static
 * register method of that class and of the application's own definitions class. It finally
 * initializes PerfMapManager and prints how many objects and counters were installed.
 */
package belvidor.realtime.sdk.node.perfmon;

import java.lang.reflect.Method;

import belvidor.realtime.sdk.util.convert.Format;
import belvidor.realtime.sdk.util.perfmon.IPerfMapMetaData;
import belvidor.realtime.sdk.util.perfmon.PerfMapManager;
import belvidor.realtime.sdk.util.perfmon.RegistryManager;

public class Installer {

	/**
	 * Loaded by name in install: the type Interchange selects this class, and Terminal selects the
	 * next one.
	 */
	private static final String INTERCHANGE = "belvidor.realtime.sdk.node.perfmon.InterchangePerfDefns";
	private static final String TERMDRIVER = "belvidor.realtime.sdk.node.perfmon.PosEntityProcessorPerfDefns";

	private static void showUsage(String err) {
		System.out.println(err);
		System.out.println();
		System.out.println("Usage: Installer <switch> [...]");
		System.out.println();
		System.out.println("Switches...");
		System.out.println("  -install <name> <type> <pkg>        (re)install performance counters");
		System.out.println("  -uninstall <app_name>               uninstall performance counters");
		System.out.println();
		System.out.println("<name>     The Belvidor task name for the application");
		System.out.println("<type>     The node application type. This must be one of:");
		System.out.println("                  Interchange");
		System.out.println("                  Terminal");
		System.out.println("<pkg>     The fully qualified node application package");
	}

	public static void uninstall(String component) {
		System.out.println("Uninstalling counters for '" + component + "'...");
		try {
			RegistryManager.uninstall(component);
			System.out.println("Uninstallation completed without errors");
		} catch (RegistryManager.RegistryError e) {
			System.err.println("A registry access error occurred:");
			System.err.println();
			System.err.println(Format.toStackBackTrace(e));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void install(String component, String type, String driver_perfdefns) {
		String perfdefns_class_name = null;

		// The type match ignores case, so 'terminal' selects TERMDRIVER. Any other value exits the
		// process with status -1 before anything is registered.
		if (type.equalsIgnoreCase("Interchange")) {
			perfdefns_class_name = INTERCHANGE;
		} else if (type.equalsIgnoreCase("Terminal")) {
			perfdefns_class_name = TERMDRIVER;
		} else {
			System.err.println("Unknown node type: '" + type + "'");
			System.exit(-1);
		}

		System.out.println("Installing counters for '" + component + "'...");
		try {
			// Set before any definitions class is loaded. InterchangeENGLISH reads
			// Component.getName in its static initializer, so a name set after that class is
			// initialized would not reach the object names it has built.
			Component.setName(component);

			Class.forName(perfdefns_class_name);

			Class<?> clazz = Class.forName(perfdefns_class_name);
			Method m_register = clazz.getDeclaredMethod("register", (Class[]) null);
			// register is looked up as a declared no-argument method and invoked with a null
			// target, so it must be static. If the method is missing, NoSuchMethodException
			// reaches the Throwable handler below and no counters are initialized.
			m_register.invoke(null, (Object[]) null);

			// The driver's definitions are the PerfDefns class of the package's perfmon package, where
			// the node loads them from; a missing class is skipped, but a missing register method is
			// not.
			if (driver_perfdefns != null) {
				try {
					// For the package a.b the class tried is a.b.perfmon.PerfDefns.
					clazz = Class.forName(driver_perfdefns + ".perfmon.PerfDefns");
					m_register = clazz.getDeclaredMethod("register", (Class[]) null);
					m_register.invoke(null, (Object[]) null);
				} catch (ClassNotFoundException e) {
					// this app does not expose any performance counters
				}
			}

			// Called only after every register call above has returned.
			PerfMapManager.initialize();

			System.out.println("Installation completed without errors");

			IPerfMapMetaData meta_data = PerfMapManager.getMapMetaData(component);
			int objects = meta_data.getPerformanceObjectsCount();
			int counters = meta_data.getPerformanceCountersCount();
			// For example, 7 objects and 60 counters are reported as 67 performance items.
			int items = objects + counters;
			System.out.println("Installed " + items + " performance item(s) (" + objects + " object(s), " + counters + " counter(s))");
			System.out.println("Counters are indexed from " + meta_data.getBaseIndex());
		} catch (RegistryManager.RegistryError e) {
			System.err.println("A registry access error occurred:");
			System.err.println();
			System.err.println(Format.toStackBackTrace(e));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static void uninstall(String[] args) {
		// args[0] is the switch itself, so the name is args[1]; any extra arguments are ignored.
		if (args.length < 2) {
			showUsage("Insufficient arguments: expected <name>");
			System.exit(-1);
		}

		uninstall(args[1]);
	}

	private static void install(String[] args) {
		// Needs the switch plus name, type and package; a fifth or later argument is ignored.
		if (args.length < 4) {
			showUsage("Insufficient arguments: expected <name> <type> <pkg>");
			System.exit(-1);
		}

		install(args[1], args[2], args[3]);
	}

	public static void main(String[] args) {
		try {
			// System.exit ends the process here, so args[0] is never read from an empty array.
			if (args == null || args.length < 1) {
				showUsage("Insufficient arguments");
				System.exit(-1);
			}

			String sw = args[0];
			if (sw.equalsIgnoreCase("-install")) {
				install(args);
			} else if (sw.equalsIgnoreCase("-uninstall")) {
				uninstall(args);
			} else {
				// Unlike a missing argument, an unknown switch prints usage without calling
				// System.exit, so the process ends with a normal status.
				showUsage("Unknown switch '" + sw + "'");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
