package belvidor.realtime;

import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.SDKVersion;
import belvidor.realtime.sdk.env.LicenseInspector;
import belvidor.realtime.sdk.maintenance.APatch;

/**
 * This class is used to return a String containing the version information.
 */
public class Version
{
  /**
   * Build identifier; main passes it to SDKVersion for the display form and also prints it
   * unchanged.
   */
  public static String version = "v5.6.00.654114";

  /**
   * The version of Java JDK used to build the current version of the Realtime Framework.
   */
  public static String jdk_version = "1.7.0_80";

  /**
   * Details of the Java JDK used to build the current version of the Realtime Framework.
   */
  public static String[] jdk_details = {"Java(TM) SE Runtime Environment (build 1.7.0_80-b15)", 
                                        "Java HotSpot(TM) 64-Bit Server VM (build 24.80-b11, mixed mode)"};

  /**
   * Runs once when the class loads, so getPatches() and main see the registered patches without an
   * explicit set-up call.
   */
  static
  {
    // Throwable is caught so that a patch registration failure can never stop the class from
    // loading.
    try
    {
      // Register the available patches; failures are ignored.
      APatch.registerPatches();
    }
    catch (Throwable t) { }
  }

  /**
   *  version application
   */
  public static void main(String[] args)
  {
    boolean debug = false;
    // Only the first argument is examined; any others are ignored. "-help" prints the options and
    // then continues with the normal output instead of exiting.
    if (args.length > 0)
    { 
      if (args[0].equalsIgnoreCase("-verbose"))
      {
        debug = true;
      }
      else if (args[0].equalsIgnoreCase("-help"))
      {
        System.out.println("Optional Parameters:");
        System.out.println(" -verbose: prints out verbose patch validation results");
      }
    }
    System.out.println("Realtime Framework " + new SDKVersion(Version.version).getDisplayString());
    System.out.println("(" + Version.version + ")");
    System.out.println("");
    System.out.println("   Tools used to build this version of Realtime:");
    System.out.println("");
    System.out.println("     Java JDK Version " + Version.jdk_version);

    // Iterate through JDK details
    for (int i=0; i<Version.jdk_details.length; i++)
    {
      System.out.println("     " + Version.jdk_details[i]);      
    }
    
    // License details are printed only when checking is enabled and details are present; a null
    // result prints nothing.
    if (LicenseInspector.isLicenseCheckingEnabled() == true)
    {
      String license_details = AVersion.getLicenseDetails();
      if (license_details != null)
      {
        System.out.println();
        System.out.println("   License Details:\n");
        System.out.println(license_details);
      }
    }
    // Patch validation runs last, so the version and JDK lines are always printed even when
    // validation fails.
    try
    {
      APatch.validatePackagePatches(debug);
    }
    catch (Throwable t)
    {
      System.out.println("Unable to validate installed patches (" + t + ")");
      System.out.println("Please ensure that the maintenance directory exists.");
    }
  }

  /**
   * @return the registered {@link APatch} objects.
   */
  public static APatch[] getPatches()
  {
    return APatch.getPatches();
  }
} // Version
