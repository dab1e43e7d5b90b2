/*
 * Reads and writes the console connection string, which is stored as a registry value under
 * HKEY_LOCAL_MACHINE, either through an interactive menu or from command-line switches. The
 * constructor parses the arguments: if there are any, it validates them and records a mode;
 * otherwise it installs a two-entry main menu. main then either dispatches that mode through
 * cmdLineInput or starts the menu through display. Every action ends in listConnStr, which reads
 * through getCurrentConnectionString, or in createConnStr, which checks for an existing value and
 * for the driver key before writing a fixed template. On 64-bit Windows the Wow6432Node paths are
 * used.
 */
package belvidor.realtime.apps.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import belvidor.realtime.sdk.datamigration.XInvalidCommandLine;
import belvidor.realtime.sdk.env.AConsoleApp;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.installfw.helpers.RegistryHelper;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;
import belvidor.realtime.sdk.util.win32.RegistryException;
import belvidor.realtime.sdk.util.win32.RegistryKey;

/**
 * Console utility for listing and configuring the connection string used by
 * Realtime application consoles.
 */
public class ConnectionStringUtils extends AConsoleApp {
	/**
	 * Driver key whose presence counts as "driver installed" on 64-bit Windows; OLEDB_DRIVER_PATH
	 * is checked instead on 32-bit.
	 */
	private final static String OLEDB_DRIVER_PATH_64 = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\MSOLEDBSQL";
	/**
	 * Relative to HKEY_LOCAL_MACHINE: createConnStr opens it directly, while
	 * getCurrentConnectionString prefixes HKLM and appends the value name before reading.
	 */
	private final static String GLOBAL_PATH_64 = "SOFTWARE\\Wow6432Node\\Mosaic Software\\Belvidor\\Consoles";
	private final static String OLEDB_DRIVER_PATH = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\MSOLEDBSQL";
	private final static String GLOBAL_PATH = "SOFTWARE\\Mosaic Software\\Belvidor\\Consoles";
	private final static String HKLM = "HKEY_LOCAL_MACHINE";
	/**
	 * Name of the registry value inside the Consoles key that holds the whole connection string.
	 */
	private final static String CONN_STR_REG_KEY = "ConnectionString.SQL Server";
	// Command line parameter options.
	private static final String CREATE_CONN_COMMAND_LINE_OPTION = "create";
	private static final String DISPLAY_CONN_COMMAND_LINE_OPTION = "display";
	private static final String ENCRYPT_CONN_COMMAND_LINE_OPTION = "encrypt";
	private static final String REPLACE_CONN_COMMAND_LINE_OPTION = "replace";
	/**
	 * NONE stays in place for interactive use; validateCommandLineArgs sets CREATE or DISPLAY, or
	 * throws.
	 */
	private enum ECommandLineMode {NONE, CREATE, DISPLAY};
	// Placeholder values that are filled in from the console login dialog
	private static Set<String> RECOGNIZED_TOKENS = new HashSet<>(Arrays.asList("__DATABASE__", "__SERVER__", "__USERNAME__", "__PASSWORD__", "__CONSOLE_NAME__", "__COMPUTER_NAME__"));

	/**
	 * Written only by validateCommandLineArgs and read by cmdLineInput.
	 */
	private ECommandLineMode commandLineMode = ECommandLineMode.NONE;
	/**
	 * Kept so that cmdLineCreateConnStr can read -encrypt and -replace after validation has
	 * accepted them.
	 */
	private CommandLineArgs commandLineArgs = null;

	ConnectionStringUtils(String[] args) throws XInvalidCommandlineArg, XInvalidCommandLine {
		super("Belvidor Realtime Framework Connection String Utils");

		// Determine how the class has been invoked i.e. in interactive or command
		// line mode
		commandLineArgs = new CommandLineArgs(args);
		// Any argument at all selects command-line mode; a bad combination throws out of the
		// constructor, and main prints the exception and exits with status 1.
		if (commandLineArgs.getNumberOfNamedArgs() > 0 || commandLineArgs.getNumberOfUnnamedArgs() > 0) {
			validateCommandLineArgs(args);
		} else {
			setMainMenu(buildMenu());
		}
	}

	/**
	 * Main entry for Connection String Utils. Note that the calls to
	 * System.exit should be made from here rather than anywhere else
	 */
	public static void main(String[] args) throws RegistryException, XInvalidCommandlineArg, XInvalidCommandLine {
		// The utility works only through the Windows registry, so other platforms exit with status
		// 1 before any object is built.
		if (!Shell.isWindows()) {
			System.out.println("This utility can only be run on Microsoft Windows.");
			System.exit(1);
		}

		try {
			ConnectionStringUtils connStrUtils = new ConnectionStringUtils(args);
			// With arguments, the constructor has already validated them and chosen a mode;
			// without arguments it built the menu, which display presents.
			if (args.length > 0) {
				connStrUtils.cmdLineInput();
			} else {
				connStrUtils.display();
			}
		} catch (XInvalidCommandlineArg|XInvalidCommandLine e) {
			System.out.println(e);
			System.exit(1);
		}
	}

	protected void cmdLineInput() throws RegistryException, XInvalidCommandlineArg {
		switch (commandLineMode) {
		case CREATE:
			cmdLineCreateConnStr();
			break;
		case DISPLAY:
			cmdLineDisplayConnStr();
			break;
		// NONE means no mode was chosen, so the call returns without doing anything.
		case NONE:
		default:
			// Nothing to do.
			break;
		}
	}

	/**
	 * Builds the top-level menu: one entry lists the current string, and a sub-menu offers the
	 * encryption choices supplied by EncryptPropMenuItemBuilder.
	 */
	private Menu buildMenu() {

		ArrayList<AMenuItem> mainMenuItems = new ArrayList<>();
		mainMenuItems.add(new ListConnStrMenuItem());
		mainMenuItems.add(new Menu("Configure a new connection string", "Enable encryption for data on console database connections?", new EncryptPropMenuItemBuilder()));

		return new Menu(null, null, mainMenuItems);
	}

	/**
	 * Menu entry that creates the connection string with the chosen encryption setting, replacing
	 * any existing value, and then lists the result.
	 */
	private class EncryptPropMenuItem extends AMenuItem {

		/**
		 * Null leaves the encryption attribute out of the string; true or false appends the
		 * matching Use Encryption for Data setting.
		 */
		Boolean enableEncrypt = null;

		public EncryptPropMenuItem(String enableEncrypt) {

			super(enableEncrypt);

			// The label doubles as the setting: "Yes" gives true, "No" gives false, and
			// "Unspecified" leaves the field null.
			if (!("Unspecified".equals(enableEncrypt))) {
				this.enableEncrypt = "Yes".equals(enableEncrypt) ? true : false;
			}
		}

		@Override
		public void itemSelected() throws XConsoleAppException {

			try {
				println("---------------------------------------------------------------------------");
				// Interactive creation always passes replace=true, so an existing value is
				// overwritten rather than kept with a warning.
				createConnStr(enableEncrypt, true);
				listConnStr();
			} catch (Throwable e) {
				throw new XConsoleAppException("Exception occurred while listing the connection string", e);
			}
		}

	}

	/**
	 * Supplies the Yes, No and Unspecified choices shown under "Configure a new connection
	 * string".
	 */
	private class EncryptPropMenuItemBuilder implements IMenuItemBuilder {

		public EncryptPropMenuItemBuilder() {
		}

		@Override
		public List<AMenuItem> getMenuItems() throws XConsoleAppException {
			List<AMenuItem> menuItems = new ArrayList<>();
			menuItems.add(new EncryptPropMenuItem("Yes"));
			menuItems.add(new EncryptPropMenuItem("No"));
			menuItems.add(new EncryptPropMenuItem("Unspecified"));

			return menuItems;
		}

	}

	private class ListConnStrMenuItem extends AMenuItem {

		public ListConnStrMenuItem() {

			super("List connection string");
		}

		@Override
		public void itemSelected() throws XConsoleAppException {

			try {
				println("---------------------------------------------------------------------------");
				listConnStr();
			} catch (RegistryException e) {
				throw new XConsoleAppException("Exception occurred while listing the connection string", e);
			}
		}

	}

	/**
	 * If -encrypt is absent, encrypt stays null and no encryption attribute is written; validation
	 * has already limited any given value to true or false. -replace defaults to "true", so only
	 * an explicit false keeps an existing value.
	 */
	private void cmdLineCreateConnStr() throws XInvalidCommandlineArg, RegistryException {

		String encryptStr = commandLineArgs.getNamedArgAsString(ENCRYPT_CONN_COMMAND_LINE_OPTION, null);

		Boolean encrypt = null;
		if (encryptStr != null) {
			encrypt = Boolean.parseBoolean(encryptStr);
		}
		boolean replace = commandLineArgs.getNamedArgAsString(REPLACE_CONN_COMMAND_LINE_OPTION, "true").equalsIgnoreCase("true");

		createConnStr(encrypt, replace);
	}

	private void cmdLineDisplayConnStr() throws RegistryException, XInvalidCommandlineArg {
		listConnStr();
	}

	/**
	 * Steps, in this order: stop with a warning if a value exists and replace is false; stop with
	 * an error if the driver key is missing; append the encryption attribute when encrypt is
	 * non-null; write the result to the Consoles key for this bit width. The __TOKEN__
	 * placeholders stay in the stored text to be filled in at console login.
	 */
	private void createConnStr(Boolean encrypt, boolean replace) throws RegistryException {

		boolean isDriverInstalled = false;
		String newConStr = "Provider=MSOLEDBSQL;Persist Security Info=False;Database=__DATABASE__;Server=__SERVER__;App=__CONSOLE_NAME__;Workstation ID=__COMPUTER_NAME__;Trusted_Connection=Yes;Trust Server Certificate=True;";
		RegistryHelper regHelper = RegistryHelper.getInstance();
		String oldConStr = getCurrentConnectionString();

		if (oldConStr != null && replace == false) {
			println();
			println("WARNING: A connection string is already configured and will not be replaced.");
			return;
		}

		// Each bit width checks only its own driver key, so the key is looked for in exactly one
		// registry view.
		if ((Shell.isWindowsX64() && regHelper.exists(OLEDB_DRIVER_PATH_64)) || (!Shell.isWindowsX64() && regHelper.exists(OLEDB_DRIVER_PATH))) {
			isDriverInstalled = true;
		}

		if (!isDriverInstalled) {
			println("---------------------------------------------------------------------------");
			println("ERROR: The supported OLE DB driver (\"OLE DB Driver 18 for SQL Server\")");
			println("is not installed. The connection string cannot be configured.");
			println("---------------------------------------------------------------------------");
			return;
		}

		if (encrypt != null) {
			// Example: encrypt=true makes the string end "...Trust Server Certificate=True;Use
			// Encryption for Data=True;".
			newConStr = newConStr + (encrypt ? "Use Encryption for Data=True;" : "Use Encryption for Data=False;");
		}


		String path = GLOBAL_PATH;
		if (Shell.isWindowsX64()) {
			path = GLOBAL_PATH_64;
		}
		// Open the key under HKEY_LOCAL_MACHINE for writing
		RegistryKey key = new RegistryKey(2, path, 4);
		key.setValue(CONN_STR_REG_KEY, newConStr);

		println();
		println("New connection string configured in registry at: " + path + "\\" + CONN_STR_REG_KEY);
	}

	/**
	 * Usage text carried by XInvalidCommandLine when validation fails; -create with its optional
	 * switches and -display are alternatives.
	 */
	private String getUsage() throws XInvalidCommandLine {
		StringBuilder usageSb = new StringBuilder();
		usageSb.append("\n");
		usageSb.append("Usage: postjava " + getClass().getName() + "\n [-" + CREATE_CONN_COMMAND_LINE_OPTION + " [-" + ENCRYPT_CONN_COMMAND_LINE_OPTION + ":(true | false)] [-" + REPLACE_CONN_COMMAND_LINE_OPTION + ":(true | false)]]  |\n [-" + DISPLAY_CONN_COMMAND_LINE_OPTION + "] \n");
		usageSb.append("where:\n");
		usageSb.append("  " + ENCRYPT_CONN_COMMAND_LINE_OPTION + " - If set to 'true' then the connection string will be configured to use encryption for data on connections to the datbase. Defaults to 'false' if not specified.\n");
		usageSb.append("  " + REPLACE_CONN_COMMAND_LINE_OPTION + " - If set to 'false' and a connection string is already configured then it will not be replaced. Defaults to 'true' if not specified.\n");

		return usageSb.toString();
	}

	/**
	 * Returns the stored string, or null if none is stored. On 64-bit Windows the Wow6432Node path
	 * is tried first and the plain path is used as a fallback; on 32-bit Windows only the plain
	 * path is read.
	 */
	private String getCurrentConnectionString() throws RegistryException {

		RegistryHelper regHelper = RegistryHelper.getInstance();
		String currConnStr = null;
		String globalPath = HKLM + "\\" + GLOBAL_PATH_64 + "\\" + CONN_STR_REG_KEY;

		if (Shell.isWindowsX64() && regHelper.exists(globalPath)) {
			currConnStr = regHelper.getValue(globalPath);
		} else {
			globalPath = HKLM + "\\" + GLOBAL_PATH + "\\" + CONN_STR_REG_KEY;
			if (regHelper.exists(globalPath)) {
				currConnStr = regHelper.getValue(globalPath);
			}
		}

		return currConnStr;
	}

	/**
	 * Prints each attribute except Provider on its own line and marks values that are login-dialog
	 * tokens. Example: "Server=__SERVER__" gets the login note, while "Trusted_Connection=Yes"
	 * prints unchanged. value[1] is the text between the first and second '='.
	 */
	private void listConnStr() throws RegistryException {
		println();
		println("The connection string used by Realtime application consoles will use following attribute values:");
		println();
		String currConnStr = getCurrentConnectionString();

		if (currConnStr != null) {
			String[] connStringProperties = currConnStr.split(";");
			String[] value;
			for (String property : connStringProperties) {
				// The prefix match is case-insensitive, so "PROVIDER=..." is hidden as well.
				if (!property.toLowerCase().startsWith("provider")) {
					value = property.split("=");
					String line = property;
					if (RECOGNIZED_TOKENS.contains(value[1])) {
						line = line + " (will use the value entered on console login dialog)";
					}
					println(line);
				}
			}
		} else {
			println("---------------------------------------------------------------------------");
			println("No connection string configured.");
		}
	}

	/**
	 * Parses args again, separately from the field. Display is tried before create. Create also
	 * requires that -encrypt and -replace, when given, equal true or false in any case. Everything
	 * else, including the absence of both -create and -display, throws with the usage text.
	 */
	private void validateCommandLineArgs(String[] args) throws XInvalidCommandlineArg, XInvalidCommandLine {

		boolean isDisplay;
		boolean isCreate;
		String encryptStr;
		String replaceStr;

		CommandLineArgs cmdLine = new CommandLineArgs(args);

		isDisplay = cmdLine.containsNamedArg(DISPLAY_CONN_COMMAND_LINE_OPTION) && !cmdLine.containsUnnamedArg(CREATE_CONN_COMMAND_LINE_OPTION);
		isCreate = cmdLine.containsNamedArg(CREATE_CONN_COMMAND_LINE_OPTION) && !cmdLine.containsUnnamedArg(DISPLAY_CONN_COMMAND_LINE_OPTION);

		if (isDisplay) {
			commandLineMode = ECommandLineMode.DISPLAY;
		} else if (isCreate) {
			encryptStr = cmdLine.getNamedArgAsString(ENCRYPT_CONN_COMMAND_LINE_OPTION, "");
			replaceStr = cmdLine.getNamedArgAsString(REPLACE_CONN_COMMAND_LINE_OPTION, "");
			// The empty default fails the true/false test, so the containsNamedArg check confines
			// the error to switches that were actually given.
			if (!(encryptStr.equalsIgnoreCase("true") || encryptStr.equalsIgnoreCase("false")) && cmdLine.containsNamedArg(ENCRYPT_CONN_COMMAND_LINE_OPTION)) {
				throw new XInvalidCommandLine("Incorrect arguments have been supplied.", getUsage());
			}
			if (!(replaceStr.equalsIgnoreCase("true") || replaceStr.equalsIgnoreCase("false")) && cmdLine.containsNamedArg(REPLACE_CONN_COMMAND_LINE_OPTION)) {
				throw new XInvalidCommandLine("Incorrect arguments have been supplied.", getUsage());
			}
			commandLineMode = ECommandLineMode.CREATE;
		} else {
			throw new XInvalidCommandLine("Incorrect arguments have been supplied.", getUsage());
		}
	}
}
