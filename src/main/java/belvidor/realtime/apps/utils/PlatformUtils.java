/*
 * Console utility for 64-bit Windows that finds marked Windows services and launcher executables
 * and moves each one between a 32-bit and a 64-bit Java Virtual Machine. With no arguments, the
 * constructor builds a nested menu. Its builders query the registry through getBelvidorServices,
 * or the bin directory through getJavaLaunchers, each time a submenu is opened. With arguments,
 * validateCommandLineArgs sets command_line_mode and main runs one batch action. Switching a
 * launcher rewrites its .options file and copies postjava.exe and postjava.zip over its own files.
 * Switching a service copies a go_postal.exe build over the service image and writes registry
 * values. The fields verbose, force_switch and interactive are read by the inner menu items, so
 * batch methods set them before creating items.
 */
package belvidor.realtime.apps.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import belvidor.realtime.sdk.datamigration.XInvalidCommandLine;
import belvidor.realtime.sdk.env.AConsoleApp;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.win32.RegistryException;
import belvidor.realtime.sdk.util.win32.RegistryKey;
import belvidor.realtime.sdk.util.win32.Win32ServiceException;
import belvidor.realtime.sdk.util.win32.Win32ServiceManager;

/**
 * Using this class allows one to list all Belvidor Services and Java launchers on a system. Along with that, launchers and services can be switched between 32-bit and 64-bit Java Virtual Machines using this 
 * utility. 
 *  
 */
public class PlatformUtils extends AConsoleApp
{
	
	/**
	 * Prefix of the .options line that names a launcher's JVM. The architecture follows it, for
	 * example "-postjava:arch=X64" as updateOptionFileContents writes it. getJavaLaunchers
	 * compares the whole line ignoring case.
	 */
	private final static String POSTJAVA_JVM_ARCHITECTURE_OPTION = "-postjava:arch=";
	/**
	 * String value under a service's Parameters key. getBelvidorServices treats "x64" (any case)
	 * as 64-bit, and any other value or a missing value as 32-bit.
	 */
	private final static String SERVICE_JVM_ARCHITECTURE_FLAG = "JVMArch";
	/**
	 * Integer value under Parameters. A value of 1 puts the service in the postal group, whose
	 * items switch without a prompt. Any other value, or none, puts it in the unknown group.
	 */
	private final static String POSTAL_SERVICE_FLAG = "PostalService";

	/**
	 * These lower-case names are compared ignoring case against the -switch value and the JVMArch
	 * registry value.
	 */
	private final static String X86 = "x86";
	private final static String X64 = "x64";
	/**
	 * Named argument whose value is the target, for example -switch:x64.
	 */
	private final static String SWITCH_ALL_COMMAND_LINE_OPTION = "switch";
	/**
	 * Given as an unnamed argument, unlike switch and verbose.
	 */
	private final static String REFRESH_POSTJAVA_COMMAND_LINE_OPTION = "refresh-postjava";
	private final static String VERBOSITY_COMMAND_LINE_OPTION = "verbose";
	private final static String REFRESH_SERVICES_COMMAND_LINE_OPTION = "refresh-services";
	/**
	 * Read by printVerboseLine. validateCommandLineArgs resets it on every command-line run, and
	 * the menu path keeps true.
	 */
	private boolean verbose = true;
	/**
	 * When true, service items switch unknown services without asking. Only performSwitch sets it.
	 */
	private boolean force_switch = false;
	/**
	 * When false, no prompt is shown for unknown services. Together with force_switch false, as in
	 * performServicesRefresh, those services are left unchanged.
	 */
	private boolean interactive = true;
	/**
	 * Set only when -switch is parsed. Holds the architecture services and launchers are moved to.
	 */
	private EPlatformArchitecture target_switch_arch = null;
	/**
	 * Stays NONE unless validateCommandLineArgs picks a mode, and main sends NONE to displayUsage.
	 */
	private ECommandLineMode command_line_mode = ECommandLineMode.NONE;

	/**
	 * Constructor responsible for generating the menu used in console mode 
	 */
	private PlatformUtils(String[] args) throws XInvalidCommandlineArg, XInvalidCommandLine {
		super("Belvidor Realtime Framework Platform Utils");

		// This test runs before any argument is read, so every mode, including the menu, ends with
		// exit status 0 on other systems.
		if (!Shell.isWindows()) {
			println("This utility can only be run on Microsoft Windows Operating Systems.");
			System.exit(0);
		}
		
		CommandLineArgs command_line_args = new CommandLineArgs(args);
		
		// The 64-bit check happens here only for the menu path. With arguments, only -switch calls
		// checkArchitecture, so both refresh modes also run on 32-bit Windows.
		if (command_line_args.getNumberOfNamedArgs() <= 0 && command_line_args.getNumberOfUnnamedArgs() <=0) {
			checkArchitecture();
			setMainMenu(buildMenu());
		}
		else {
			// Either sets command_line_mode and verbose or throws XInvalidCommandLine through
			// displayUsage, which ends construction.
			validateCommandLineArgs(args);
		}
	}

	/**
	 * Ends the process with status 0 instead of throwing, so callers never see a return on a
	 * 32-bit system.
	 */
	private void checkArchitecture() {
		if (!Shell.isWindowsX64()) {
			println("This utility can only be run on 64-bit releases of the Microsoft Windows Operating System.");
			System.exit(0);
		}
	}

	/**
	 * Builds two submenus of three entries each. Each builder receives the source architecture,
	 * not the target: passing X86 lists the services or launchers now on X86 and offers to move
	 * them to X64. The lists are produced when the submenu is opened, so they reflect the system
	 * at that moment.
	 */
	private Menu buildMenu() {

		ArrayList<AMenuItem> main_menu_items = new ArrayList<AMenuItem>();

		ArrayList<AMenuItem> services_menu_items = new ArrayList<AMenuItem>();
		services_menu_items.add (new ListAllServicesMenuItem( 
				"List all services"));
		services_menu_items.add (new Menu ( "Switch a service from 32-bit to 64-bit Java Virtual Machine", "Choose a service to switch from a 32-bit to a 64-bit JVM:" , 
				new SwitchServicesMenuItemBuilder(EPlatformArchitecture.X86)));
		services_menu_items.add (new Menu ("Switch a service from 64-bit to 32-bit Java Virtual Machine",   "Choose a service to switch from a 64-bit to a 32-bit JVM:", 
				new SwitchServicesMenuItemBuilder(EPlatformArchitecture.X64)));
		
		ArrayList<AMenuItem> java_launchers_menu_items = new ArrayList<AMenuItem>();
		java_launchers_menu_items.add (new ListAllLaunchersMenuItem("List all Java launchers"));
		java_launchers_menu_items.add (new Menu ("Switch a Java launcher from 32-bit to 64-bit Java Virtual Machine", "Choose a Java launcher to switch from a 32-bit to a 64-bit JVM:",
				new SwitchLauncherMenuItemBuilder(EPlatformArchitecture.X86)));
		java_launchers_menu_items.add (new Menu ("Switch a Java launcher from 64-bit to 32-bit Java Virtual Machine", "Choose a Java launcher to switch from a 64-bit to a 32-bit JVM:" ,
				new SwitchLauncherMenuItemBuilder(EPlatformArchitecture.X64)));

		main_menu_items.add (new Menu ("Configure payments application services", null, services_menu_items));
		main_menu_items.add (new Menu ("Configure payments application Java launchers", null, java_launchers_menu_items));

		return new Menu (null, null, main_menu_items);

	}
	
	/**
	 * Batch -switch mode. force_switch is set and interactive cleared, so unknown services are
	 * switched without a prompt. Every service and launcher on the opposite architecture is then
	 * moved to target_switch_arch. Example: -switch:x64 gives source X86, so services whose
	 * JVMArch is missing or x86, and launchers with no x64 option line, are moved to X64. A
	 * failing item prints its stack trace, is not counted, and the loops carry on.
	 */
	private void performSwitch() throws XInvalidCommandlineArg, XConsoleAppException, FileNotFoundException, IOException {
	
		force_switch = true;
		interactive = false;
		int successful_launchers_count = 0;
		int successful_services_count = 0;

		// We need to know which are the postal services to be able to execute the update of PostalService regkey
		Map<EBelvidorServiceType, Map<EPlatformArchitecture,Set<String>>> services_type_map = getBelvidorServices();
		// Both groups and both architecture keys always exist, because getBelvidorServices fills
		// all four sets before scanning, so these lookups do not return null.
		Map<EPlatformArchitecture, Set<String>> postal_services = services_type_map.get(EBelvidorServiceType.POSTAL_SERVICE);
		Map<EPlatformArchitecture, Set<String>> unknown_services = services_type_map.get(EBelvidorServiceType.UNKNOWN_SERVICE);
 		Map<EPlatformArchitecture, Set<String>> arch_to_services = this.combineMaps(postal_services, unknown_services);
 		
		Map<EPlatformArchitecture, List<String>> launchers = getJavaLaunchers();
		EPlatformArchitecture source_switch_arch;
		
		if (target_switch_arch == EPlatformArchitecture.X64) {
			source_switch_arch = EPlatformArchitecture.X86;
		}
		else {
			source_switch_arch = EPlatformArchitecture.X64;
		}
		
		// The combined set is sorted by name. Postal membership is checked in the source
		// architecture's set, which is where the name was found.
		for (String service_name : arch_to_services.get(source_switch_arch)) {
			boolean is_postal_service = postal_services.get(source_switch_arch).contains(service_name);

			try {
				new PlatformUtils.SwitchBelvidorServiceMenuItem(service_name,target_switch_arch, is_postal_service).itemSelected();
				successful_services_count++;
			} catch (XConsoleAppException e) {
				e.printStackTrace();
			}
		}
		
		// Launcher names come back lower-cased from getJavaLaunchers, so the .options, .exe and
		// .zip paths built by the item use lower-case names.
		for (String launcher_name : launchers.get(source_switch_arch)) {
			try {
				new PlatformUtils.SwitchLauncherMenuItem(launcher_name, target_switch_arch).itemSelected();
				successful_launchers_count++;
			} catch (XConsoleAppException e) {
				e.printStackTrace();
			}
		}

		println(successful_services_count + " services switched from a " + source_switch_arch + " platform to a " + target_switch_arch + " platform");
		println(successful_launchers_count + " launchers switched from a " + source_switch_arch + " platform to a " + target_switch_arch + " platform");

		// A run that finds items but fails on every one also prints this line, because only
		// successful items are counted.
		if (successful_services_count == 0 && successful_launchers_count == 0) {
			println("There were no services or launchers found on the " + source_switch_arch + " platform architecture");
		}
	}
	
	/**
	 * Replaces each launcher's .exe with a fresh copy of postjava.exe and leaves its .options and
	 * .zip files as they are. postjava itself is skipped, and a launcher whose .exe is missing is
	 * skipped without a message. If postjava.exe is missing, the whole process exits. A launcher
	 * whose delete fails is reported and left in place.
	 */
	private void performRefresh() throws FileNotFoundException, IOException {
		
		// the names of all the launchers are found and stored in a hashmap grouped by platform
		int successful_refreshes_count = 0;
		Map<EPlatformArchitecture, List<String>> launchers = getJavaLaunchers();

		for (EPlatformArchitecture architecture : launchers.keySet()) {
			for (String launcher_name : launchers.get(architecture)) {

				// deleting the .exe file of each launcher and creating a fresh copy from postjava executable
				if (!launcher_name.equalsIgnoreCase("postjava")) {
					// Builds bin\<name>.exe under the directory Shell.getBelvidorDirectory
					// returns.
					File launcher = getPostJavaFile(launcher_name);
					if (launcher.isFile()) {
						// Checked only after an existing launcher is found. With no other launcher
						// present, a missing postjava.exe is never reported.
						File postjava = getPostJavaFile("postjava");
						if (!postjava.isFile()) {
							println("Could not remove Java launcher '" + launcher_name + "' as the default postjava launcher does not exist. \nNo further attempts would be made to replace postjava launchers.");
							System.exit(0); 
						}
						println("Refreshing Java launcher: " + launcher_name + " (" + architecture + ")");
					    // The old file must be deleted first. If deletion fails, nothing is copied
					    // and the count is not raised. The copy uses Shell.copyFile, not this
					    // class's copyFile.
					    if (launcher.delete()) {
							printVerboseLine("   Deleting Java launcher: " + launcher_name + " (" + architecture + ")");
							printVerboseLine("   Copying Java launcher from postjava: " + launcher_name + " (" + architecture + ")");
					    	Shell.copyFile(postjava, launcher, null);
					    	successful_refreshes_count++;
					    }
						else {
					    	println("Could not refresh Java launcher: " + launcher_name + "\nPlease check that no tasks for this Java launcher are currently running.");
					    }
					}
				}

			}
		}
		
		println(successful_refreshes_count + " Java launcher(s) refreshed using the current postjava launcher");
	
	}

	/**
	 * Runs each service through the switch item with its own current architecture as the target,
	 * so the executable is replaced and JVMArch is rewritten with the same value. force_switch and
	 * interactive are both false, so unknown services only print the warning and return unchanged.
	 * Only postal services are rewritten. An item that throws prints its stack trace, and the
	 * per-service message below is printed either way.
	 */
	private void performServicesRefresh() throws FileNotFoundException, IOException {
		int successful_services_count = 0;
		this.interactive = false;
		this.force_switch = false;


		// We need to know which are the postal services to be able to execute the update of PostalService regkey
		Map<EBelvidorServiceType, Map<EPlatformArchitecture,Set<String>>> services_type_map = getBelvidorServices();
		Map<EPlatformArchitecture, Set<String>> postal_services = services_type_map.get(EBelvidorServiceType.POSTAL_SERVICE);
		Map<EPlatformArchitecture, Set<String>> unknown_services = services_type_map.get(EBelvidorServiceType.UNKNOWN_SERVICE);
		Map<EPlatformArchitecture, Set<String>> arch_to_services = this.combineMaps(postal_services, unknown_services);

		// The outer loop takes architectures in HashMap order. Names within each architecture are
		// sorted.
		for (EPlatformArchitecture arch : arch_to_services.keySet()) {
			for (String service_name : arch_to_services.get(arch)) {
				boolean is_postal_service = postal_services.get(arch).contains(service_name);

				try {
					new SwitchBelvidorServiceMenuItem(service_name,arch, is_postal_service).itemSelected();
					successful_services_count++;
				} catch (XConsoleAppException e) {
					e.printStackTrace();
				}
				println(service_name + " service was refreshed from " + arch + " to " + arch + " successfully.");
			}
		}

		println(successful_services_count + " services was refreshed successfully.");
		if (successful_services_count == 0) {
			println("There were no services to be refershed.");
		}
	}
	
	/**
	 * Exactly one of the three modes must be present. Each flag requires the other two to be
	 * absent, so combining options selects no mode. Example: "-switch:x64 refresh-postjava" makes
	 * all three flags false and displayUsage throws.
	 */
	private void validateCommandLineArgs(String[] args) throws XInvalidCommandlineArg, XInvalidCommandLine {
		
		CommandLineArgs cmd_line = new CommandLineArgs(args);
		
		boolean is_switch = cmd_line.containsNamedArg(SWITCH_ALL_COMMAND_LINE_OPTION) && !cmd_line.containsUnnamedArg(REFRESH_POSTJAVA_COMMAND_LINE_OPTION) && !cmd_line.containsUnnamedArg(REFRESH_SERVICES_COMMAND_LINE_OPTION);
		boolean is_refresh_postjava = !cmd_line.containsNamedArg(SWITCH_ALL_COMMAND_LINE_OPTION) && cmd_line.containsUnnamedArg(REFRESH_POSTJAVA_COMMAND_LINE_OPTION) && !cmd_line.containsUnnamedArg(REFRESH_SERVICES_COMMAND_LINE_OPTION);
		boolean is_refresh_services = !cmd_line.containsNamedArg(SWITCH_ALL_COMMAND_LINE_OPTION) && !cmd_line.containsUnnamedArg(REFRESH_POSTJAVA_COMMAND_LINE_OPTION) && cmd_line.containsUnnamedArg(REFRESH_SERVICES_COMMAND_LINE_OPTION);

		// displayUsage always throws, so the code below runs only when exactly one mode is set.
		if (!is_switch && !is_refresh_postjava && !is_refresh_services) {
			displayUsage();
		}

		if (is_switch) {

			// The switch all option can only be performed on 64-bit Windows systems, so must check the architecture
			checkArchitecture();

			// The empty default fails the check below, so "-switch" with no value shows usage.
			String switch_str = cmd_line.getNamedArgAsString(SWITCH_ALL_COMMAND_LINE_OPTION, "");
			if (!switch_str.equalsIgnoreCase(X86) && !switch_str.equalsIgnoreCase(X64)) {
				displayUsage();
			}
			// Upper-casing turns "x64" into "X64", the enum constant's name, so valueOf finds it.
			target_switch_arch  = EPlatformArchitecture.valueOf(switch_str.toUpperCase());
			command_line_mode = ECommandLineMode.SWITCH;

		}
		
		if (is_refresh_postjava) {
			command_line_mode = ECommandLineMode.REFRESH;
		}
		if (is_refresh_services) {
			command_line_mode = ECommandLineMode.REFRESH_SERVICES;
		}

		// The value must be "true" or "false" ignoring case. Anything else, including a missing
		// value, shows usage.
		if (cmd_line.containsNamedArg(VERBOSITY_COMMAND_LINE_OPTION)) {
			String verbose_str = cmd_line.getNamedArgAsString(VERBOSITY_COMMAND_LINE_OPTION, "");
			if (!verbose_str.equalsIgnoreCase("true") && !verbose_str.equalsIgnoreCase("false")) {
				displayUsage();
			}
			verbose = Boolean.parseBoolean(verbose_str);
		}
		else {
			verbose = true;
		}
		
		
	}

	/**
	 * Lists the postjava*.exe files in the given directory
	 * @param path directory to search
	 * @return the matching files
	 */
	private File[] getPostJavaFiles(String path) {
		// Matches on name only, ignoring case, through PostjavaFilenameFilter, so postjava.exe
		// itself is included.
		File folder = new File(path);
		File[] postjava_files = folder.listFiles(new PostjavaFilenameFilter());

		return postjava_files;
	}
	
	private File getPostJavaFile(String launcher_name) {

		// The result may not exist; callers test isFile before using it.
		String path = Shell.joinPaths(Shell.getBelvidorDirectory(), "realtime", "bin", launcher_name + ".exe");
		File postjava_file = new File(path);
		
		return postjava_file;
	}
	
	/**
	 * Finds all Java launchers and their architecture from options file and returns a hash table with two arrays (one for 32-bit and the another for 64-bit launchers)
	 * @return hash table with launchers
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	private Map<EPlatformArchitecture, List<String>> getJavaLaunchers() throws FileNotFoundException, IOException {
		// Both lists are created up front, so callers can get either key without a null check,
		// even when the directory has no launchers.
		Map<EPlatformArchitecture, List<String>> launchers = new HashMap<EPlatformArchitecture, List<String>>();
		launchers.put(EPlatformArchitecture.X86, new ArrayList<String>());
		launchers.put(EPlatformArchitecture.X64, new ArrayList<String>());
				
		String line = null;
		String path = (Shell.joinPaths(Shell.getBelvidorDirectory(), "realtime", "bin"));
		// One entry per postjava*.exe file, whether or not it has an .options file.
		File[] postjava_files = getPostJavaFiles(path);
		
		for (int i = 0; i < postjava_files.length; i++) {
			boolean found_arch_option = false;
			String filename = postjava_files[i].getName();
			// Removes the four characters of ".exe", which the filter guarantees. Example:
			// "PostJavaSvc.exe" gives "PostJavaSvc", stored as "postjavasvc".
			String filename_without_exe = filename.substring(0, filename.length() - 4);
			
			// The .options name keeps the original case of the executable's name.
			File options_file = new File(Shell.joinPaths(path, filename_without_exe + ".options"));
			if (options_file.exists()) {
				FileInputStream input_stream = new FileInputStream(options_file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(input_stream));

				// The first matching architecture line wins. Lines are trimmed and compared
				// ignoring case against the prefix plus the constant name, so "-POSTJAVA:ARCH=x64"
				// counts as X64.
				while ((line = reader.readLine()) != null) {

					line = line.trim();

					if (line.equalsIgnoreCase(POSTJAVA_JVM_ARCHITECTURE_OPTION + EPlatformArchitecture.X86)) {
						launchers.get(EPlatformArchitecture.X86).add(filename_without_exe.toLowerCase());
						found_arch_option = true;
						break;
					}
					else if (line.equalsIgnoreCase(POSTJAVA_JVM_ARCHITECTURE_OPTION + EPlatformArchitecture.X64)) {
						launchers.get(EPlatformArchitecture.X64).add(filename_without_exe.toLowerCase());
						found_arch_option = true;
						break;
					}
				}
				
				input_stream.close();
			}
			
			// We have no architecture listed for this launcher, so implicitly it must be 32-bit (x86)
			if (!found_arch_option) {
				// Covers three cases: no .options file, no architecture line, and an architecture
				// value other than x86 or x64.
				launchers.get(EPlatformArchitecture.X86).add(filename_without_exe.toLowerCase());
			}

		}
		
		return launchers;
		
	}
	
	
	/**
	 * Returns service group, then architecture, mapped to sorted service names. All four sets
	 * always exist, possibly empty. Each Windows service whose display name has the prefix checked
	 * below is read from its registry key. Its Parameters values decide its group and its
	 * architecture, and each service lands in exactly one set.
	 */
	private Map<EBelvidorServiceType, Map<EPlatformArchitecture, Set<String>>>  getBelvidorServices() throws Win32ServiceException, RegistryException   {

		Map<EBelvidorServiceType, Map<EPlatformArchitecture, Set<String>>> service_type_map = new HashMap<EBelvidorServiceType, Map<EPlatformArchitecture, Set<String>>>();
		Map<EPlatformArchitecture, Set<String>> postal_services_map =  new HashMap<EPlatformArchitecture, Set<String>>();
		Map<EPlatformArchitecture, Set<String>> unknown_services_map =  new HashMap<EPlatformArchitecture, Set<String>>();
 
		postal_services_map.put(EPlatformArchitecture.X86, new TreeSet<String>());
		postal_services_map.put(EPlatformArchitecture.X64, new TreeSet<String>());
		unknown_services_map.put(EPlatformArchitecture.X86, new TreeSet<String>());
		unknown_services_map.put(EPlatformArchitecture.X64, new TreeSet<String>());

		// Initialising the platform type (32 or 64-bit) with the relevant lists of postal and unknown services
		service_type_map.put(EBelvidorServiceType.POSTAL_SERVICE, postal_services_map);
		service_type_map.put(EBelvidorServiceType.UNKNOWN_SERVICE, unknown_services_map);

		// Loop through all services and find those that are Belvidor and their relevant attributes from the registry
		ArrayList all_services = Win32ServiceManager.getInstance().getAllServices();
		for (Iterator services_iter = all_services.iterator(); services_iter.hasNext();) {

			String service_name = (String) services_iter.next();
			String display_name = Win32ServiceManager.getInstance().getDisplayName(service_name);

			// Only services whose display name begins with "Belvidor" are considered.
			if (display_name.startsWith("Belvidor")) {

				// Kept only as the default. The value actually used comes from Parameters below.
				String jvm_arch = X86; // set X86 as default
				// The integer arguments are passed as they stand. updateJVMArchitecture opens the
				// same path with the same first argument but a different last one.
				RegistryKey service_key = new RegistryKey(2, "System\\CurrentControlSet\\Services\\" + service_name, 1);

				// A Belvidor service with no Parameters subkey is added to neither map, so it is
				// never listed or switched.
				for (String subkey : service_key.subKeys()) {

					// Loop through subkeys to search for the architecture value which will be located under Parameters
					if (subkey.equalsIgnoreCase("Parameters")) {
						RegistryKey service_params_key = new RegistryKey(2, "System\\CurrentControlSet\\Services\\" + service_name + "\\Parameters", 1);
						
						// A missing PostalService value reads as 0, which places the service in
						// the unknown group.
						int postal_service_key_value = service_params_key.getIntValue(POSTAL_SERVICE_FLAG, 0);
					
						jvm_arch = service_params_key.getStringValue(SERVICE_JVM_ARCHITECTURE_FLAG, X86);

						Map<EPlatformArchitecture, Set<String>> services_arch_map = null;

						if (postal_service_key_value == 1) {
							services_arch_map = service_type_map.get(EBelvidorServiceType.POSTAL_SERVICE);
						}
						else {
							services_arch_map = service_type_map.get(EBelvidorServiceType.UNKNOWN_SERVICE);
						}
						// Only "x64", ignoring case, selects X64. Any other string falls to X86.
						if (jvm_arch.equalsIgnoreCase(X64)) {
							services_arch_map.get(EPlatformArchitecture.X64).add(service_name);
						}
						else {
							services_arch_map.get(EPlatformArchitecture.X86).add(service_name);
						}
						
						// Parameters is handled once. The remaining subkeys are not examined.
						break;
					}

				}

			}
		}
		
		return service_type_map;

	}
	
	
	/**
	 * Copies a file from one path to another 
	 * @param source_path
	 * @param destination_path
	 * @throws IOException 
	 */
	private void copyFile(String source_path, String destination_path) throws IOException {
		// Opening the destination stream truncates an existing file before the copy starts. The
		// target must therefore be free to write, for example a stopped service's image.
		FileInputStream file_input_stream = new FileInputStream(source_path);
		FileOutputStream file_output_stream = new FileOutputStream(destination_path);

		try {
			int bytes_read = 0;
			byte[] block = new byte[64 * 1024];
			// Copies in 64 KiB blocks until read returns -1 at end of file. A zero-byte source
			// writes nothing and leaves an empty destination.
			for (bytes_read = file_input_stream.read(block); bytes_read > 0; bytes_read = file_input_stream.read(block)) {
				file_output_stream.write(block, 0, bytes_read);
			}
		} finally {
			// Errors on close are ignored, so an exception thrown during the copy is the one that
			// reaches the caller.
			try {
				file_input_stream.close();
			} catch (IOException ex) {
			}
			try {
				file_output_stream.close();
			} catch (IOException ex) {
			}
		}

	}
	
	/**
	 * Returns, for each architecture, the sorted union of postal and unknown names. Both inputs
	 * must contain X86 and X64 keys, as getBelvidorServices guarantees. A name sits in only one
	 * group, so the union has no overlap to resolve.
	 */
	private Map<EPlatformArchitecture, Set<String>> combineMaps (Map<EPlatformArchitecture, Set<String>> postal_services, Map<EPlatformArchitecture, Set<String>> unknown_services) {
		Map<EPlatformArchitecture, Set<String>> combined_map = new HashMap<EPlatformArchitecture, Set<String>>();

		// combining the postal and unknown services per platform
		Set<String> x86_combined_set = new TreeSet<String>();
		x86_combined_set.addAll(postal_services.get(EPlatformArchitecture.X86));
		x86_combined_set.addAll(unknown_services.get(EPlatformArchitecture.X86));
		
		Set<String> x64_combined_set = new TreeSet<String>();
		x64_combined_set.addAll(postal_services.get(EPlatformArchitecture.X64));
		x64_combined_set.addAll(unknown_services.get(EPlatformArchitecture.X64));
		
		combined_map.put(EPlatformArchitecture.X86, x86_combined_set);
		combined_map.put(EPlatformArchitecture.X64, x64_combined_set);

		return combined_map;
		
	}

	
	/**
	 * Pads str on the left so that line followed by the result spans 75 columns
	 * @param line text already printed before str
	 * @param str text to right justify
	 * @return the padded str
	 */
	private static String rightJustify(String line, String str) {
		// Pads to 75 columns. Example: line "Launcher name" (13 characters) and str "Architecture"
		// (12 characters) ask Pack.resize for 75 - 25 = 50 spaces before str.
		return Pack.resize("", 75 - (line.length() + str.length()),
					' ', false)
				+ str;
	}
	
	/**
	 * Never returns normally. The usage text travels inside the thrown XInvalidCommandLine, and
	 * callers rely on that to stop after a bad argument.
	 */
	private void displayUsage() throws XInvalidCommandLine {
		StringBuilder usage_sb = new StringBuilder();
		usage_sb.append("\n");
		usage_sb.append("Usage: postjava " + getClass().getName() + " [-switch:<target platform architecture> | refresh-postjava | refresh-services [-verbose:(true|false)]]\n\n");
		usage_sb.append("where:\n");
		usage_sb.append("  <target platform architecture> determines the platform architecture " + "  that will be switched to. The value should be either 'x64' or 'x86'\n");
		usage_sb.append("  -verbose determines the amount of output to the console during\n  " + "execution\n");
		throw new XInvalidCommandLine("Incorrect arguments have been supplied.", usage_sb.toString());
	}
	

	private void printVerboseLine(String str) {
		if (verbose) {
			println(str);
		}
	}
	
	/**
	 * Main method. 
	 * @throws XInvalidCommandLine 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 * @throws XConsoleAppException 
	 * @throws XInvalidCommandlineArg 
	 */
	public static void main(String[] args) throws XInvalidCommandlineArg, XConsoleAppException, FileNotFoundException, IOException, XInvalidCommandLine {
	
		// The constructor either exits, throws on bad arguments, or leaves the object ready for
		// one of the two paths below.
		PlatformUtils platform_utils = new PlatformUtils(args);
		
		// The test is on the raw array length, matching the constructor's split between menu and
		// command line.
		if (args.length > 0) {
			switch (platform_utils.command_line_mode) {
			case REFRESH:
				platform_utils.performRefresh();
				break;
			case SWITCH:
				platform_utils.performSwitch();
				break;
			case REFRESH_SERVICES:
				platform_utils.performServicesRefresh();
				break;
			// Reached for NONE. displayUsage throws, so main ends with XInvalidCommandLine.
			default:
				platform_utils.displayUsage();
			}
		}
		else {
			// Runs the menu built in the constructor through AConsoleApp.
			platform_utils.display();
		}
	}

	/**
	 * The description is used in listings and messages. The constant name goes into .options lines
	 * as is, and into the registry in lower case.
	 */
	private enum EPlatformArchitecture {
		X86("32-bit"), X64("64-bit");
		
		private String description = null;
		private EPlatformArchitecture(String description) {
			this.description = description;
		}
		
		public String getDescription() {
			return description;
		}
	}
	
	private enum ECommandLineMode {
		NONE, SWITCH, REFRESH, REFRESH_SERVICES
	}
	
	private enum EBelvidorServiceType {
		POSTAL_SERVICE, UNKNOWN_SERVICE
	}
	
	/**
	 * Produces one switch item for each service now on current_platform_arch, each targeting the
	 * other architecture. The registry is read again each time the submenu opens. Any failure,
	 * including a registry error, is wrapped in XConsoleAppException.
	 */
	private class SwitchServicesMenuItemBuilder implements IMenuItemBuilder {
		private EPlatformArchitecture current_platform_arch = null;

		public SwitchServicesMenuItemBuilder (EPlatformArchitecture current_platform_arch) {
			this.current_platform_arch = current_platform_arch;
		}

		public  List<AMenuItem> getMenuItems () throws belvidor.realtime.sdk.env.AConsoleApp.XConsoleAppException {

			List<AMenuItem> menu_items = new ArrayList<AMenuItem>();
			EPlatformArchitecture switch_platform_arch = null;
			try {

				Map<EBelvidorServiceType, Map<EPlatformArchitecture, Set<String>>> services_type_map = getBelvidorServices();

				if (current_platform_arch == EPlatformArchitecture.X86) {
					switch_platform_arch = EPlatformArchitecture.X64;
				}
				else {
					switch_platform_arch = EPlatformArchitecture.X86;
				}

				Map<EPlatformArchitecture, Set<String>> postal_services = services_type_map.get(EBelvidorServiceType.POSTAL_SERVICE);
				Map<EPlatformArchitecture, Set<String>> unknown_services = services_type_map.get(EBelvidorServiceType.UNKNOWN_SERVICE);
				Map<EPlatformArchitecture, Set<String>> arch_to_services = combineMaps(postal_services, unknown_services);
				Set<String> services = arch_to_services.get(current_platform_arch);

				for (String service_name : services) {
					// Postal services switch at once when chosen. The others carry the warning and
					// y/n prompt, since the menu path leaves interactive true.
					boolean is_postal_service = postal_services.get(current_platform_arch).contains(service_name);

					menu_items.add(new PlatformUtils.SwitchBelvidorServiceMenuItem(service_name, switch_platform_arch, is_postal_service));
				}

				return menu_items;
			} catch (Throwable e) {
				throw new XConsoleAppException ("Exception occurred while creating services menu.", e);
			}
		}
	}

	/**
	 * Produces one switch item for each launcher now on current_platform_arch, each targeting the
	 * other architecture. The bin directory is scanned again each time the submenu opens.
	 */
	private class SwitchLauncherMenuItemBuilder implements IMenuItemBuilder {
		
		private EPlatformArchitecture current_platform_arch = null;


		public SwitchLauncherMenuItemBuilder(EPlatformArchitecture current_platform_arch) {
			this.current_platform_arch = current_platform_arch;
		}

		public List<AMenuItem> getMenuItems() throws XConsoleAppException {
			List<AMenuItem> menu_items = new ArrayList<AMenuItem>();
			EPlatformArchitecture switch_platform_arch = null;
			try {

				Map<EPlatformArchitecture, List<String>> launchers = getJavaLaunchers();
				
				if (current_platform_arch == EPlatformArchitecture.X86) {
					switch_platform_arch = EPlatformArchitecture.X64;
				}
				else {
					switch_platform_arch = EPlatformArchitecture.X86;
				}

				for (String launcher_name : launchers.get(current_platform_arch)) {
					menu_items.add (new PlatformUtils.SwitchLauncherMenuItem(launcher_name, switch_platform_arch));
				}
			}
			catch (Throwable e) {
				throw new XConsoleAppException ("Exception occurred while creating launchers menu.", e);
			}

			return menu_items;
		}
	}

	/**
	 * Menu item that display all the Java launchers either x64 or x86
	 *
	 */
	private class ListAllLaunchersMenuItem extends AMenuItem {

		public ListAllLaunchersMenuItem (String title) {
			super(title);
		}

		/**
		 * Prints a table: a header and rules, then X86 launchers, then X64, in enum order. A blank
		 * line separates each non-empty group. The architecture column is right-aligned through
		 * rightJustify.
		 */
		public void itemSelected () throws XConsoleAppException {

			String header = "Launcher name";
			header += rightJustify (header, "Architecture");

			println();
			println ("===========================================================================");
			println(header);
			println ("===========================================================================");
			try {
				Map<EPlatformArchitecture, List<String>> launchers = getJavaLaunchers();

				for (EPlatformArchitecture arch : EPlatformArchitecture.values()) {
					if (launchers.get(arch).size() > 0) {
						println();
					}
					for (String launcher_name : launchers.get(arch)) {
						String line = " " + launcher_name;
						println (line + rightJustify (line, arch.getDescription()));
					}

				}
			}
			catch (Throwable e) {
				throw new XConsoleAppException ("Exception occurred while listing launchers.", e);
			}
			println();
			println ("===========================================================================");
		}
	}

	/**
	 * Menu item that display Belvidor Services (either x64 or x86)
	 *
	 */
	private class ListAllServicesMenuItem extends AMenuItem {

		public ListAllServicesMenuItem (String title) {
			super(title);
		}

		/**
		 * Same layout as the launcher listing, over the union of postal and unknown services for
		 * each architecture. The listing does not show which group a service belongs to.
		 */
		public void itemSelected () throws XConsoleAppException {

			String header = "Service name";
			header += rightJustify (header, "Architecture");

			println();
			println ("===========================================================================");
			println(header);
			println ("===========================================================================");

			try {
				Map<EBelvidorServiceType, Map<EPlatformArchitecture, Set<String>>>  services_type_map = getBelvidorServices();
				Map<EPlatformArchitecture, Set<String>> postal_services = services_type_map.get(EBelvidorServiceType.POSTAL_SERVICE);
				Map<EPlatformArchitecture, Set<String>> unknown_services = services_type_map.get(EBelvidorServiceType.UNKNOWN_SERVICE);

				Map<EPlatformArchitecture, Set<String>> arch_to_services = combineMaps(postal_services, unknown_services);

				for (EPlatformArchitecture arch : EPlatformArchitecture.values()) {

					if (arch_to_services.get(arch).size() > 0) {
						println();
					}

					for (String service_name : arch_to_services.get(arch)) {
						String line = " " + service_name;
						println (line + rightJustify (line, arch.getDescription()));
					}

				}
			}
			catch (Throwable e) {
				throw new XConsoleAppException ("Exception occurred while listing services.", e);
			}

			println();
			println ("===========================================================================");
		}
	}


	/**
	 * Menu item that can be used to update the architecture of a launcher 
	 */
	private class SwitchLauncherMenuItem extends AMenuItem {

		private String launcher_name = null;

		private EPlatformArchitecture target_platform_arch = null;
		public SwitchLauncherMenuItem (String launcher_name, EPlatformArchitecture target_platform_arch) {
			super (launcher_name);
			this.launcher_name = launcher_name;
			this.target_platform_arch = target_platform_arch;

		}

		/**
		 * Updates the .options file first, then copies the base executable and zip over the
		 * launcher's own. postjava itself only gets the options change. If the copy fails, the
		 * options file has already been rewritten, and the exception reports the whole step as
		 * failed.
		 */
		public void itemSelected () throws XConsoleAppException {

			printVerboseLine("");
			printVerboseLine("Updating launcher \"" + launcher_name
					+ "\" to use a " + target_platform_arch.getDescription() + " Java Virtual Machine:" );
			String path = Shell.joinPaths(Shell.getBelvidorDirectory(), "realtime", "bin", launcher_name + ".options");
			try {

				printVerboseLine(" Updating JRE architecture options file flag for postjava launchers ...");
				updateOptionFileContents(path);
				// This launcher is postjava which does not require the replace executable step to be executed 
				if (!launcher_name.equalsIgnoreCase("postjava")) {
					printVerboseLine(" Replacing launcher executable ...");
					replaceLauncherExecutable(launcher_name);
				}
			}
			catch (Throwable e) {
				throw new XConsoleAppException ("Exception occurred while updating launcher \"" + launcher_name
						+ "\" to use a " + target_platform_arch.getDescription() + " Java Virtual Machine.", e);
			}

		}


		/**
		 * This method edits the options file so that it comprises of the new architecture 
		 * @param path
		 * @throws IOException 
		 * @throws FileNotFoundException 
		 */
		private void updateOptionFileContents(String path) throws FileNotFoundException, IOException {

			// Writes the new architecture line first, then keeps every other line trimmed,
			// dropping lines that start with the lower-case prefix. Example: a file holding
			// "-Xmx512m" and "-postjava:arch=X86", switched to X64, becomes "-postjava:arch=X64"
			// then "-Xmx512m". A missing file is created holding only the architecture line.
			String line = null;

			ArrayList<String> contents = new ArrayList<String>();
		
			File launcher_file = new File(path);
			if (launcher_file.exists()) {
		
				FileInputStream input_stream = new FileInputStream(path);
				BufferedReader reader = new BufferedReader(new InputStreamReader(input_stream));

				// need to place this at the start of the file
				contents.add(POSTJAVA_JVM_ARCHITECTURE_OPTION + target_platform_arch);

				while ((line = reader.readLine()) != null) {
					line = line.trim();
					// This check is case-sensitive, while getJavaLaunchers reads ignoring case.
					if (!line.startsWith(POSTJAVA_JVM_ARCHITECTURE_OPTION.toLowerCase())) {
						contents.add(line);
					}
				}
				reader.close();
				// The file is deleted and created again rather than truncated. The new contents
				// exist only in memory between these steps.
				launcher_file.delete();
			}
			else {
				contents.add(POSTJAVA_JVM_ARCHITECTURE_OPTION + target_platform_arch);
			}
			
			launcher_file.createNewFile();
			FileWriter output = new FileWriter(launcher_file, false);
			PrintWriter writer = new PrintWriter (output);

			Iterator<String> iter = contents.iterator();
			while (iter.hasNext()) {
				writer.println(iter.next());
			}

			output.close();

		}

		/**
		 * Overwrites both <name>.exe and <name>.zip in bin with the postjava copies. The path
		 * comes from the launcher_name field, not the parameter.
		 */
		private void replaceLauncherExecutable(String launcher_name) throws IOException{

			String path_for_copy = Shell.joinPaths(Shell.getBelvidorDirectory(), "realtime", "bin");

			printVerboseLine("   Copying \"" + Shell.joinPaths(path_for_copy, "postjava.exe") + "\" to \"" + Shell.joinPaths(path_for_copy, this.launcher_name + ".exe") + "\" ...");
			copyFile(Shell.joinPaths(path_for_copy, "postjava.exe"), Shell.joinPaths(path_for_copy, this.launcher_name + ".exe"));

			printVerboseLine("   Copying \"" + Shell.joinPaths(path_for_copy, "postjava.zip") + "\" to \"" + Shell.joinPaths(path_for_copy, this.launcher_name + ".zip") + "\" ...");
			copyFile(Shell.joinPaths(path_for_copy, "postjava.zip"), Shell.joinPaths(path_for_copy, this.launcher_name + ".zip"));


		}

	}

	/**
	 * Menu item that can be used to update the service to switch from one architecture (32/64 bit) to another
	 */
	private class SwitchBelvidorServiceMenuItem extends AMenuItem {

		private String service_name = null;

		private EPlatformArchitecture target_platform_arch = null;
		private boolean is_postal_service = false;


		public SwitchBelvidorServiceMenuItem (String service_name, EPlatformArchitecture target_platform_arch, boolean is_postal_service) {
			super (service_name);
			this.service_name = service_name;
			this.target_platform_arch = target_platform_arch;
			this.is_postal_service = is_postal_service;

		}

		/**
		 * Decides whether to switch. Postal services always proceed. Unknown ones proceed only
		 * when force_switch is set or the user answers "y". A non-interactive run that is not
		 * forced leaves user_response null, so it declines. When the service is not stopped, only
		 * a message is printed and no exception is thrown.
		 */
		public void itemSelected () throws XConsoleAppException {

			String user_response = null;
			if (!this.is_postal_service) {
				printVerboseLine("");
				printVerboseLine("This service appears to be a Belvidor service but it cannot be confirmed\n"
						+ "whether or not it makes use of the Belvidor Application Launcher.\n"
						+ "Services which do not make use of this launcher *must not* be switched by\n"
						+ "this utility. Please contact your primary support provider for confirmation\n"
						+ "of whether or not the service makes use of the Belvidor Application\n"
						+ "Launcher.");

				// readLine is reached only for unknown services in interactive mode, so batch
				// modes never block on input.
				if (PlatformUtils.this.interactive) {
					user_response = readLine ("Are you sure you want to continue (y/n)? ");
				}
			}
			if (PlatformUtils.this.force_switch || this.is_postal_service || "y".equalsIgnoreCase(user_response)) {
				printVerboseLine("");
				printVerboseLine("Updating service \"" + service_name
						+ "\" to use a " + target_platform_arch.getDescription() + " Java Virtual Machine:" );
				try {
					// The executable can only be overwritten when the service is not running or
					// paused. This check guards all three updates below.
					if (isServiceStopped()) {

						printVerboseLine(" Replacing service executable ...");
						replaceServiceExecutable();

						printVerboseLine(" Updating JRE architecture flag for service registry key ...");
						updateJVMArchitecture();

						// Once switched, an unknown service gets PostalService set to 1. A later
						// scan then puts it in the postal group, and it is no longer prompted.
						if (!this.is_postal_service) {
							printVerboseLine(" Updating postal service indicator for service registry key ...");
							updatePostalServiceIndicator();
						}
					}
					else {
						printVerboseLine(" Service \"" + service_name
								+ "\" has not been stopped. Services cannot be switched while they are running or paused.");
					}

				}
				catch (Throwable e) {
					throw new XConsoleAppException ("Exception occurred while updating service \"" + service_name
							+ "\" to use a " + target_platform_arch.getDescription() + " Java Virtual Machine.", e);
				}
			}
		}

		private boolean isServiceStopped() throws Win32ServiceException {
			return Win32ServiceManager.getInstance().isServiceStopped(service_name);
		}


		private void updateJVMArchitecture() throws RegistryException{
			// Opened with a different last argument than the reads in getBelvidorServices, for
			// writing. The value is written in lower case, for example "x64", which the scan
			// compares ignoring case.
			RegistryKey service_key = new RegistryKey(2, "System\\CurrentControlSet\\Services\\" + service_name + "\\Parameters" , 4);
			// Written as lower case, for example "x64". getBelvidorServices compares ignoring
			// case.
			service_key.setValue(SERVICE_JVM_ARCHITECTURE_FLAG, target_platform_arch.toString().toLowerCase());
		}

		private void updatePostalServiceIndicator() throws RegistryException {
			RegistryKey service_key = new RegistryKey(2, "System\\CurrentControlSet\\Services\\" + service_name + "\\Parameters" , 4);
			service_key.setValue(POSTAL_SERVICE_FLAG, 1);
		}

		/**
		 * Copies the go_postal.exe build that matches the target over the service's registered
		 * image file. The 64-bit build comes from bin\x64 and the 32-bit one from bin. Relative
		 * image paths are rejected before anything is copied.
		 */
		private void replaceServiceExecutable() throws Win32ServiceException, IOException {

			File service_executable = new File(getServiceImagePath());
			// A relative path would resolve against the working directory, not the service's
			// folder, so it is refused.
			if (!service_executable.isAbsolute()) {
				throw new IOException("Image path for service \"" + service_name
				                        + "\" (" + service_executable + ") is not an absolute path. Only services with absolute image paths can be updated by this utility.");
			}

			String go_postal_path = null;
			
			if (target_platform_arch.equals(EPlatformArchitecture.X64)) {
				go_postal_path = Shell.joinPaths(Shell.getBelvidorDirectory(), "realtime", "bin", X64, "go_postal.exe");
			}
			else {
				go_postal_path = Shell.joinPaths(Shell.getBelvidorDirectory(), "realtime", "bin", "go_postal.exe");
			}

			String source_path = go_postal_path;
			String destination_path = service_executable.getPath();

			printVerboseLine("   Copying \"" + source_path + "\" to \"" + destination_path +  "\" ...");
			copyFile(source_path, destination_path);

		}
		private String getServiceImagePath() throws Win32ServiceException {
			return Win32ServiceManager.getInstance().getImagePath(service_name);
		}
	}

	/**
	 * To filter the contents of the bin directory to only list postjava*.exe files
	 */
	private class PostjavaFilenameFilter implements FilenameFilter {

		public PostjavaFilenameFilter() {
		}
	
		/**
		 * Compares lower-cased, so "PostJava.EXE" and "postjavasvc.exe" are accepted and
		 * "mypostjava.exe" is not. A null name is rejected.
		 */
		public boolean accept (File dir, String name) {
			if (name != null) {
				name = name.toLowerCase();
				return name.startsWith("postjava")  && name.endsWith(".exe") ;
			}
			else {
				return false;
			}
		}
	}

}
