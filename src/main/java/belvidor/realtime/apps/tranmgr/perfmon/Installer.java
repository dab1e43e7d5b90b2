/*
 * Command-line tool that installs or removes this component's performance counters, depending on
 * whether the first argument is "-install" or "-uninstall". For install, PerfDefns.register() and
 * PerfMapManager.initialize() run first, and then the map metadata for COMPONENT_NAME is read back
 * to print object and counter counts. Registry errors are printed with a stack back-trace and
 * other errors are printed directly, so neither action ever throws to its caller.
 */
package belvidor.realtime.apps.tranmgr.perfmon;

import belvidor.realtime.sdk.util.convert.Format;
import belvidor.realtime.sdk.util.perfmon.IPerfMapMetaData;
import belvidor.realtime.sdk.util.perfmon.PerfMapManager;
import belvidor.realtime.sdk.util.perfmon.RegistryManager;

/**
 * Register our performance counters with the operating system.
 */
public class Installer
{

  /**
   * This one name is used both to uninstall and to look up the installed metadata, so changing it
   * affects both paths.
   */
  private static final String COMPONENT_NAME = "Transaction Manager-nodes";

  /** Display usage */
  private static void showUsage(String err)
  {
    System.out.println(err);
    System.out.println();
    System.out.println("Usage: Installer <switch>");
    System.out.println();
    System.out.println("Switches...");
    System.out.println("  -install                             (re)install performance counters");
    System.out.println("  -uninstall                           uninstall performance counters");
  }

  /** Uninstall counters for component */
  public static void uninstall()
  {
    System.out.println("Uninstalling counters for '" + COMPONENT_NAME + "'...");
    try {
      RegistryManager.uninstall(COMPONENT_NAME);
      System.out.println("Uninstallation completed without errors");
    }
    catch (RegistryManager.RegistryError e) {
      System.err.println("A registry access error occurred:");
      System.err.println();
      System.err.println(Format.toStackBackTrace(e));
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /** Install counters for component */
  public static void install()
  {
    System.out.println("Installing counters for '" + COMPONENT_NAME + "'...");
    try {
      // If either call throws, the success message and the counts below are skipped and only the
      // error is printed.
      PerfDefns.register();
      PerfMapManager.initialize();
      System.out.println("Installation completed without errors");

      // report what was installed
      IPerfMapMetaData meta_data = PerfMapManager.getMapMetaData(COMPONENT_NAME);
      int objects = meta_data.getPerformanceObjectsCount();
      int counters = meta_data.getPerformanceCountersCount();
      // Worked example: 2 objects and 10 counters print "Installed 12 performance item(s) (2
      // object(s), 10 counter(s))".
      int items = objects + counters;
      System.out.println("Installed " + items + " performance item(s) (" + objects + " object(s), " + counters + " counter(s))");
      System.out.println("Counters are indexed from " + meta_data.getBaseIndex());
    }
    catch (RegistryManager.RegistryError e) {
      System.err.println("A registry access error occurred:");
      System.err.println();
      System.err.println(Format.toStackBackTrace(e));
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Main entry point...
   * <p>See showUsage() for command line parameters.
   * @param args command line parameters
   */
  public static void main(String[] args)
  {
    try {
      // verify arguments
      if (args == null || args.length < 1) {
        showUsage("Insufficient arguments");
        // Exiting here keeps args[0] from being read when no argument was given.
        System.exit(-1);
      }

      // get switch
      String sw = args[0];
      // The match ignores case, so "-INSTALL" also works; an unknown switch only prints usage and
      // does not set an exit code.
      if (sw.equalsIgnoreCase("-install")) {
        install();
      }
      else if (sw.equalsIgnoreCase("-uninstall")) {
        uninstall();
      }
      else {
        showUsage("Unknown switch '" + sw + "'");
      }
    }
    catch (Exception e) {
      // Anything thrown is printed and main returns normally.
      e.printStackTrace();
    }
  }

}
