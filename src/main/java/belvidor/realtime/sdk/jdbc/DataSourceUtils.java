/*
 * Maintains the JDBC data sources kept in a JNDI context backed by a .bindings file, from the
 * console. main creates one instance and execute runs either an interactive numbered menu (when no
 * arguments are given) or a single command chosen by a flag, after first copying the bindings file
 * to a timestamped backup. Listing, lookup and testing share one lazily created JNDI context,
 * while binding and unbinding go through DataSourceBinder. Refreshing the key has to unbind every
 * data source, store a new key and then rebind them. The nested Option and Parameter enums hand
 * their parsing and help text to FlagImpl, and parse errors travel as XInvalidArgumentException up
 * to execute.
 */
package belvidor.realtime.sdk.jdbc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * {@link DataSourceUtils} enables data source maintenance. Only database data sources, with authentication options: Database,
 * and Trusted, are supported.
 */

public class DataSourceUtils
{

	/**
	 * One buffered reader over standard input, shared by every prompt here and handed to
	 * DataSourceCreator, so all console input is read through the same buffer.
	 */
	private BufferedReader reader;
	/**
	 * Null until getInitialContext first builds it; every later lookup reuses this one context.
	 */
	private Context initial_context = null;
	
	/**
	 * Sentinel from displayOptions for the extra Cancel entry; real selections start at 1, so -1
	 * cannot collide with one.
	 */
	private final int CANCEL = -1;
	/**
	 * Returned by getDataSource(String) on cancel or on a listing failure; callers compare with
	 * equals and skip the action.
	 */
	private final String CANCEL_STRING = "";
	
	/**
	 * Default constructor
	 */
	private DataSourceUtils()
	{
		// The constructor is private, so main is the only place an instance is made.
		reader = new BufferedReader(new InputStreamReader(System.in));
	}
	
	/**
	 * Executes the utility. Each menu option spawns its own logic. At the end of each iteration,
	 * return to the main menu.
	 * @param arguments_arr
	 */
	public void execute(String[] arguments_arr)
	{
		try {
			
			CommandLineArgs arguments = new CommandLineArgs(arguments_arr);
					
			// Runs before the mode is chosen, so every invocation, even help, first copies the
			// current bindings file.
			backupBindings();
			
			// Any named or unnamed argument switches to single-command mode; only a bare
			// invocation shows the menu.
			boolean use_menu = (arguments.getNumberOfNamedArgs() + arguments.getNumberOfUnnamedArgs()) == 0;
			if (use_menu) {
				printHeader();
				// getOperation offers no Cancel entry, so it returns 1 to 5 and every value has a
				// case; the loop ends only through option 5 or an exception reaching the outer
				// catch.
				while(true) {
					int operation = getOperation();
					switch (operation) {
					case 1 : 
						listDataSource();
						break;
					case 2 :
						createDataSource();
						break;
					case 3 :
						deleteDataSource();
						break;
					case 4 :
						refreshDataSourceBindingsKey();
						break;
					case 5 :
						System.exit(0);
						break;
					}
				}
			} else {
				// Flags are tested in this fixed order and only the first match runs, so for
				// example "-l -d" lists the data sources and deletes nothing.
				if (Option.HELP.containedIn(arguments)) {
					printHeader();
					displayHelp();
					return;
				} 
				else if (Option.LIST.containedIn(arguments)) {
					Hashtable<String, DataSource> datasources = getDataSources();
					Set<String> datasource_names = datasources.keySet();
					for (String datasource_name : datasource_names) {
						printDatasourceDetails(datasource_name);
					}
					return;
				}
				else if (Option.CREATE.containedIn(arguments)) {
					// Passing the parsed arguments lets DataSourceCreator take its values from the
					// command line instead of the menu prompts.
					DataSourceCreator.create(reader, arguments);
					return;
				}
				else if (Option.DELETE.containedIn(arguments)) {
					// A missing -dsn makes the parameter code throw XInvalidArgumentException,
					// which the outer catch prints as a plain message.
					String datasource_name = getDataSource(arguments);
					try {
						unbindDataSource(datasource_name);
					} catch (NamingException e) {
						printError("Unable to delete data source \"" + datasource_name + "\"", e);
					}
					return;
				}
				else if (Option.REFRESH.containedIn(arguments)) {
					refreshDataSourceBindingsKey();
					return;
				}
				else if (Option.GENERATE.containedIn(arguments)) {
					// false asks KeyStoreManager not to overwrite an existing key; the refresh
					// path passes true.
					generateDataSourceBindingsKey(false);
					System.out.println(" Generated data source bindings key successfully.");
					return;
				}
				else if (Option.TEST.containedIn(arguments)) {
					// A failed connection ends the process with status 1, so a calling script can
					// detect it; success returns normally after the message.
					if (testDataSources()) {
					    printSeparator();
						System.out.println(" Data sources tested successfully.");
					} else {
						System.exit(1);
					}
					return;
				} else {
					System.out.println("Unrecognized option.");
					displayHelp();
				}
			}

		} catch (XInvalidArgumentException arg_ex) {
			System.out.println(arg_ex.getMessage());
		} catch (Throwable e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Displays the valid options, with separate help details for each.
	 */
	void displayHelp() {
		System.out.println();
		System.out.println("Options:");
		for (Option option : Option.values()) {
			option.printHelp();
		}
		System.out.println();
		System.out.println("Parameters:");
		for (Parameter parameter : Parameter.values()) {
			parameter.printHelp();
		}
		System.out.println();
		System.out.println("Examples:");
		final int SHORT_LEN = 10;
		final int DESC_LEN = 70;
		final String INDENT = StringUtils.repeat(" ", SHORT_LEN);
		System.out.println();
		// Sample commands go through printIndented so they wrap at 70 columns under the same
		// 10-space indent as the option help.
		printIndented("postjava belvidor.realtime.sdk.jdbc.DataSourceUtils -c -dsn:realtime -dbn:realtime -plt:sqlserver -vsql:microsoft -svr:dbserver.example -cryp:y");
		System.out.println();
		printIndented("postjava belvidor.realtime.sdk.jdbc.DataSourceUtils -d -dsn:realtime");
	}	
	
	private void printIndented(String text) {
		final int SHORT_LEN = 10;
		final int DESC_LEN = 70;
		final String INDENT = StringUtils.repeat(" ", SHORT_LEN);
		// WordUtils.wrap breaks the text at spaces near 70 characters; trimming each piece removes
		// wrap spaces and any carriage return left when the platform line separator is "\r\n" and
		// only "\n" was split on.
		String[] lines = WordUtils.wrap(text, DESC_LEN).split(Pattern.quote( "\n" )); 
		for (int i=0; i<lines.length; i++) {
			String line = INDENT + Pack.resize(lines[i].trim(), 70, ' ', true);
			System.out.println(line);
		}
	}
	
	
	/**
	 * Backup the bindings file to a backup with logged with date and time information.
	 */
	protected void backupBindings() {
		// Errors are only reported here, not thrown
        try {
	        // The bindings file sits in the directory returned by
	        // JdbcManager.getDataSourceBindings().
	        File bindings_file = new File(Shell.joinPaths(JdbcManager.getDataSourceBindings(), ".bindings"));
        	// With no existing file there is nothing to copy and the method returns quietly.
        	if (bindings_file.exists()) {
		        FileInputStream bindings = null;
		        FileOutputStream backup = null;
	        	try {
    	            bindings = new FileInputStream(bindings_file);
	                // The yyyyMMdd.HHmmss stamp gives each run its own backup name beside the
	                // original file.
	                String backup_file_name = Shell.joinPaths(JdbcManager.getDataSourceBindings(), ".bindings.backup." + new DateTime().get("yyyyMMdd.HHmmss"));
	                backup   = new FileOutputStream(backup_file_name);
	                // Copies in 1 KB chunks; read returns the count filled or -1 at end, and
	                // writing only i bytes keeps the final partial chunk from being padded.
	                byte[] buf = new byte[1024];
	                int i = 0;
	                while ((i = bindings.read(buf)) != -1) {
	                	backup.write(buf, 0, i);
	                }
	        	} finally {
	        		// Each stream is closed in its own try, so a failure closing the input still
	        		// lets the output be closed and flushed; close errors are ignored.
	        		if (bindings != null) {
	        			try { 
	        				bindings.close(); 
        				} catch (IOException ex) { 
        					// Do nothing 
        				}
	        		}
	        		if (backup != null) { 
	        			try { 
	        				backup.close(); 
        				} catch (IOException ex) { 
        					// Do nothing 
        				}
        			}
	        	}
	        }
        } catch (IOException e) {
        	// Any open, read or write failure only prints a warning; the utility carries on
        	// without a backup.
        	printError("WARNING: The .bindings file has not been backed up.");
        }
	}
	
	/**
	 * List details for a selected data source.
	 */
	protected void listDataSource() {
		// Shows the numbered list of bound data sources; the empty sentinel comes back on Cancel
		// or when listing fails.
		String datasource_name = getDataSource(" Select the data source to display:");
		if (!datasource_name.equals(CANCEL_STRING)) {
			printDatasourceDetails(datasource_name);
		}
	}
	
	protected void createDataSource() {
		
		// No arguments are passed here, so DataSourceCreator collects every value by prompting
		// through the shared reader.
		DataSourceCreator.create(reader);

	}
	
	/**
	 * Delete a selected data source.
	 */
	protected void deleteDataSource() {
		String datasource_name = getDataSource(" Select the data source to delete:");
		if (!datasource_name.equals(CANCEL_STRING)) {
			try {
				unbindDataSource(datasource_name);
			} catch (NamingException e) {
				printError("Unable to delete data source \"" + datasource_name + "\"", e);
			}
		}
	}
	
	/**
	 * Unbind the data source.
	 * @param datasource_name
	 */
	void unbindDataSource(String datasource_name) throws NamingException {
		
		DataSourceBinder datasource_binder = DataSourceBinder.getInstance();
		
		String linked_datasource;
		// Names are paired by the "_raw" suffix in both directions: "orders_raw" links to "orders"
		// and "orders" links to "orders_raw".
		if (datasource_name.endsWith("_raw")) {
			linked_datasource = datasource_name.substring(0, datasource_name.length() - "_raw".length());
		} else {
			linked_datasource = datasource_name + "_raw";
		}
		
		// The linked entry is removed only when the named one exists, and it is removed first; a
		// missing name just prints a notice.
		if (existsDataSource(datasource_name)) { 
			// If there is an associated _raw data source, delete that one too...
			if (existsDataSource(linked_datasource)) {
				datasource_binder.unbindDataSource(linked_datasource);
			}
			datasource_binder.unbindDataSource(datasource_name);
			System.out.println(" Data source deleted successfully.");
		} else {
			System.out.println(" Data source '" + datasource_name + "' does not exist.");
		}
	}
	
	/**
	 * Get the name of the data source, by showing a list of existing data sources, and prompting
	 * for a user selection.
	 * @return The data source name, or an empty string to indicate cancel.
	 */
	protected String getDataSource(String message) {
		
		Hashtable<String, DataSource> datasources = null;
		
		try {
			// Any failure, including an entry that is not a DataSource, is printed and treated as
			// a cancel.
			datasources = getDataSources();
		} catch (Exception e) {
			printError(e.getMessage());
			return CANCEL_STRING;
		}
		
		// Hashtable key order is unspecified, so the displayed numbering follows this array;
		// choice k maps back to datasource_names[k-1], e.g. entry 2 is index 1.
		String[] datasource_names = datasources.keySet().toArray(new String[datasources.size()]);
		
		int selection = displayOptions(message, datasource_names, true);
		if (selection == CANCEL) {
			return CANCEL_STRING;
		} else {
			// Cancel was handled above, so selection is between 1 and the number of names here.
			return datasource_names[selection-1];
		}
	}
	
	/**
	 * Get the name of the data source from a command line as a parameter. Selections 1 to 4 are the
	 * default data sources; selection 5 is a custom data source name.
	 * @return The data source name.
	 */
	String getDataSource(CommandLineArgs arguments) {
		// getAsSelection yields 1 to 4 for the four default names (matched case-insensitively) or
		// 5 for any other text, since DATA_SOURCE_NAME allows custom values.
		Integer datasource_selection = Parameter.DATA_SOURCE_NAME.getAsSelection(arguments);
		String datasource_name = null;
		switch (datasource_selection) {
			case 1 : datasource_name = DataSourceCreator.DefaultDataSource.REALTIME.getDataSource(); break;
			case 2 : datasource_name = DataSourceCreator.DefaultDataSource.POSTCARD.getDataSource(); break;
			case 3 : datasource_name = DataSourceCreator.DefaultDataSource.OFFICE.getDataSource(); break;
			case 4 : datasource_name = DataSourceCreator.DefaultDataSource.TOKENSERVER.getDataSource(); break;
			// For a custom name the text is taken as typed, without the upper-casing used for
			// matching.
			case 5 : datasource_name = Parameter.DATA_SOURCE_NAME.getAsString(arguments); break;
			default : break;
		}
		return datasource_name;
	}
	
	/**
	 * Check if a data source exists with the specified name.
	 * @param datasource_name
	 * @return
	 */
	protected boolean existsDataSource(String datasource_name) {
		// Existence is decided by a lookup; any NamingException, whatever its cause, is reported
		// as absent.
		Context initial_context = getInitialContext();
		try {
			initial_context.lookup(datasource_name);
		} catch (NamingException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Shows the user a list of options of operations to perform.
	 * Returns 1 = list, 2 = create, 3 = delete, 4 = refresh key, 5 = exit.
	 */
	protected int getOperation() {
		// Choices 1 to 5 here line up with the cases of the menu switch in execute.
		int selection = displayOptions(" Choose the data source operation to perform:",
			new String[] { "List data sources", "Create a new data source", "Delete a data source", "Refresh data source bindings key", "Exit" }, false);
		
		return selection;
	}
	
	/**
	 * Retrieve a set data sources, for which an instance can be retrieved from the datasources 
	 * context.
	 * @return
	 * @throws Exception
	 */
	protected Hashtable<String, DataSource> getDataSources() throws Exception {
		
		Hashtable<String, DataSource> datasources = new Hashtable<String, DataSource>();
		
		try {
			Context initial_context = getInitialContext();
			// Lists every binding at the root of the context by passing an empty name.
			NamingEnumeration<Binding> binding_list = initial_context.listBindings("");
			
			while (binding_list.hasMoreElements()) {
				// Each entry's object is cast to the project's own jndi Binding type to read its
				// name, and that name is then looked up again to obtain the bound instance.
				belvidor.realtime.sdk.xml.jndi.Binding binding = (belvidor.realtime.sdk.xml.jndi.Binding) binding_list.next().getObject();
				String datasource_name = binding.getName();
				Object o = initial_context.lookup(datasource_name);
				// One non-DataSource entry aborts the whole listing instead of being skipped, so
				// each caller then sees a failure.
				if (!(o instanceof javax.sql.DataSource)) {
					throw new Exception("\"" + datasource_name + "\" does not represent a javax.sql.DataSource object binding.");			
				}
				DataSource datasource = (DataSource)o;
				datasources.put(datasource_name, datasource);
			}
		} catch (NamingException e) {
			// Lookup failures are rethrown as a plain Exception with the NamingException kept as
			// cause.
			throw new Exception("Unable to retrieve data sources.", e);
		}
		
		return datasources;
	}
	
	/**
	 * Regenerates the bindings key, and persists this to the key store.
	 */
	protected void refreshDataSourceBindingsKey() {
		
		printSeparator();
		
		Hashtable<String, DataSource> datasources = null;
		
		try {
			try {
				// The instances are resolved before anything is unbound, so the map holds every
				// data source while its bindings are removed.
				datasources = getDataSources();
			} catch (Exception e) {
				printError(" Unable to retrieve data sources.", e);
				return;
			}
			
			// Unbind, new key, rebind: each data source is written back by bindDataSource after
			// the new key is stored, which is how the bindings file is re-encrypted under that
			// key.
			for (String datasource_name : datasources.keySet()) {
				DataSourceBinder.getInstance().unbindDataSource(datasource_name);
			}
			
			// true lets the new key replace the one already in the key store.
			generateDataSourceBindingsKey(true);
			
			for (String datasource_name : datasources.keySet()) {
				DataSourceBinder.getInstance().bindDataSource(datasource_name, datasources.get(datasource_name));
			}
			
			System.out.println(" Data source bindings key was refreshed successfully.");
			
		} catch (Exception e) {
			// A failure after the unbinding loop is only reported and the in-memory data sources
			// are not rebound here; the copy made by backupBindings at start-up holds the earlier
			// file.
			printError(" Unable to refresh data source bindings key.", e);
		}
	}
	
	/**
	 * Generate and store a new data source bindings key in the key store
	 * @param overwrite
	 * @throws Exception
	 */
	void generateDataSourceBindingsKey(boolean overwrite) throws Exception {

		// Generate a new key...
		KeyStoreManager.initialiseDefaultProvider();
		// KeyGenerator.getInstance with a provider name throws NoSuchProviderException unless that
		// provider is registered, which is why the provider is initialised first; DESede yields a
		// Triple-DES key.
		KeyGenerator keyGen = KeyGenerator.getInstance("DESede","IAIK");
		SecretKey key = keyGen.generateKey();
		KeyStoreManager.storeBindingsKey(key, overwrite);
	}
	
	/**
	 * Test each data source by attempting to create a connection to the database of the data source.
	 * @return
	 * @throws Exception
	 */
	boolean testDataSources() throws Exception {

		// Starts true and a single failed connection turns it false, but the loop keeps going so
		// every data source is tried and reported.
		boolean result = true;
		
		// Throws if any entry is not a DataSource, so in that case no connection is attempted and
		// the exception goes to the caller.
		Hashtable<String, DataSource> datasources = getDataSources();

		Set<String> datasource_names = datasources.keySet();
		for (String datasource_name : datasource_names) {
			
			// Each name is looked up again in the shared context rather than taken from the map.
			Context initial_context = getInitialContext();
			Object o = initial_context.lookup(datasource_name);

			printSeparator();

			System.out.println(String.format(" Checking datasource: %s",datasource_name));
			
			if (o instanceof javax.sql.DataSource) {
				DataSource datasource = (DataSource)o;
				Connection cn = null;
				try {
					// A connection is opened only to prove it can be made, then closed in finally;
					// an SQLException from close propagates to the caller.
					cn = datasource.getConnection();
					System.out.println(" Successfully connected.");
				} catch (Exception ex) {
					result &= false;
					ex.printStackTrace();
				} finally {
					if (cn != null) {
						cn.close();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Retrieve the local JNDI Context for the data source .bindings context environment.
	 * @return
	 */
	protected Context getInitialContext() {
		// Built once from JdbcManager's environment; if that fails the process exits with status
		// 1, so callers never receive null.
		if (initial_context == null) {
			try {
				initial_context = new InitialContext(JdbcManager.getContextEnvironment());
			} catch (NamingException e) {
				printErrorAndExit("Failed to retrieve data source .bindings file.", e);
			}
		}
		return initial_context;
	}
	
	/**
	 * Prints a legend as the program starts
	 */
	private void printHeader() {
		System.out.println();
		System.out.println("=============================================================================");
		System.out.println(" Belvidor Realtime Framework DataSource Maintenance Utility");
		System.out.println("=============================================================================");
		System.out.println();
	}
	
	/**
	 * Prints a line between each step of processing.
	 */
	private void printSeparator()
	{
		System.out.println();
		System.out.println(" ---------------------------------------------------------------------------");
		System.out.println();
	}
	
	/**
	 * Display the details of the named data source.
	 * @param datasource_name
	 */
	@SuppressWarnings("resource")
	private void printDatasourceDetails(String datasource_name) {

		// All details start null and each is filled independently, so whatever was gathered before
		// a failure is still printed below.
		printSeparator();
		
		Connection cn = null;
		
		// Reset values...
		String platform = null;
		String vendor = null;
		String schema = null;
		String server = null;
		String port = null;
		String database = null;
		String username = null;
		String password = null;
        Short security_mechanism = null;
        Short encryption_algorithm = null;
        Boolean encrypt_connections = null;
        String mac_address = null;
		
		try {

			Context initial_context = getInitialContext();
			Object o = initial_context.lookup(datasource_name);

			if (o instanceof javax.sql.DataSource) {
				
				try {
					DataSource datasource = (DataSource)o;
					
					// The container supplies the configured server, port, credentials and driver
					// options; the live connection opened next supplies vendor, platform and
					// schema.
					DataSourceContainer datasource_container = new DataSourceContainer("DataSourceUtils", datasource_name, datasource);
					
					server = datasource_container.getServer();
					port = datasource_container.getPort();
					database = datasource_container.getDatabase();
					username = datasource_container.getUsername();
					password = datasource_container.getPassword();
					security_mechanism = datasource_container.getSecurityMechanism();
					encryption_algorithm = datasource_container.getEncryptionAglorithm();
					encrypt_connections = datasource_container.shouldEncryptConnections();
					mac_address = datasource_container.getMACAddress();

					try {
						cn = new TransparentConnectionProxy(datasource.getConnection());
						DatabaseMetaDataAdapter db_meta_data = new DatabaseMetaDataAdapter(cn.getMetaData());
						vendor = db_meta_data.getDriverName();
	
						// Supported products fill platform and schema separately, each falling
						// back to its own error text; otherwise both show the same message, e.g.
						// "Error: Unsupported database product 'Unknown'" when no product name can
						// be read.
						if (db_meta_data.isDatabaseProductSupported()) {
							
							try {
								platform = db_meta_data.getDatabasePlatform().toString();
							} catch (SQLException ex) {
								platform = "Error: Could not determine platform.";
							}
							try {
								schema = db_meta_data.getCurrentSchema();
							} catch (SQLException ex) {
								schema = "Error: Could not determine schema.";
							}
						} else {
	
							String db_product_name = "Unknown"; // Default product name
							try {
								db_product_name = db_meta_data.getDatabaseProductName();
								if ( db_product_name == null )
									db_product_name = "Unknown";
							} catch ( SQLException e ) {
								// Ignore!  We don't care so much if we succeed or fail at getting the product name here
							}
	
							String unsuported_msg = String.format("Error: Unsupported database product '%s'",  db_product_name);
							platform = unsuported_msg;
							schema = unsuported_msg;
						}
					} finally {
						if (cn != null) {
							cn.close();
						}
					}
				} catch (SQLException ex) {
					printError("An error occurred while retrieving details for data source " + datasource_name + ". " 
							+ "Some of the details may not be displayed."
					        + "The cause is [" + ex.getCause() + "]", ex);
				}
				
				System.out.println(" DataSource Details ... ");
				System.out.println();
				System.out.println("   Name .................. : " + datasource_name);
				System.out.println("   Class ................. : " + o.getClass());
				if (platform != null) {
					System.out.println("   Platform .............. : " + platform);
				}
				if (vendor != null) {
					System.out.println("   Vendor ................ : " + vendor);
				}
	            System.out.println();
				System.out.println("   Server ................ : " + server);
				System.out.println("   Port .................. : " + port);
				if (schema != null) {
					System.out.println("   Schema ................ : " + schema);
				}
				System.out.println("   Database .............. : " + database);
				// A stored password means database login; no password is shown as trusted
				// authentication, the two modes the class supports.
				if (password != null) {
					System.out.println("   Authentication ........ : Database");
					System.out.println("   Username .............. : " + username);
				} else {
					System.out.println("   Authentication ........ : Trusted");
				}
				// The encryption algorithm line appears only when the mechanism equals the
				// ENCRYPTED_CREDENTIALS value and an algorithm is set.
				if (security_mechanism != null) {
			        System.out.println("   Security Mechanism .... : " + IBMDB2UniversalDriverStrategy.ESecurityMechanism.getDescriptionOf(security_mechanism));
			        if ((encryption_algorithm != null) && security_mechanism.equals(IBMDB2UniversalDriverStrategy.ESecurityMechanism.ENCRYPTED_CREDENTIALS.getShortValue())) {
				        System.out.println("   Encryption Algorithm .. : " + IBMDB2UniversalDriverStrategy.EEncryptionAlgorithm.getDescriptionOf(encryption_algorithm));
			        }
				}
                // A null setting means the container reported none, so the text names the platform
                // and vendor, which print as "null" if the connection failed.
                String encrypt_connections_str = "Not supported on " + platform + " with " + vendor;
                if (encrypt_connections != null) {
                    encrypt_connections_str = "No";
                    // Only an explicit TRUE prints Yes; FALSE prints No.
                    if (Boolean.valueOf(true).equals(encrypt_connections)) {
                    	encrypt_connections_str = "Yes";
                    }
                }
                System.out.println("   Encrypt connections ... : " + encrypt_connections_str);
                if (mac_address != null) {
                    System.out.println("   MAC Address ........... : " + mac_address);
                }
			} else {
				printError("Unable to retrieve data source " + datasource_name + ".");
			}
		} catch (NamingException e) {
			printError("Unable to retrieve data source " + datasource_name + ".", e);
		}
	}
	
	/**
	 * Get a selected option for which the user is prompted to select an option from a number of options presented.
	 * If cancel selection is allowed, return -1 if canceled. Otherwise, return 1..n according to user selection.
	 * @param message
	 * @param options
	 * @param with_cancel
	 * @return Int as stated above.
	 */
	private int displayOptions(String message, String[] options, Boolean with_cancel)
	{
		printSeparator();
		System.out.println(message);
		System.out.println();
		System.out.println(" Available options:");
		System.out.println();
		for (int i=0; i<options.length; i++) {
			// Entries are numbered from 1, and Cancel, when allowed, takes the next number.
			System.out.println("  " + (i+1) + ". " + options[i]);
		}
		int options_length = options.length;
		if (with_cancel) {
			System.out.println();
			System.out.println("  " + (options_length+1) + ". Cancel");
			options_length++;
		}
		System.out.println();
		int selection = readInputAsInt("Enter selection");
		// Re-prompts until the number is in range; e.g. three options with cancel accept 1 to 4,
		// and 4 returns CANCEL.
		while (selection < 1 || selection > options_length) {
			selection = readInputAsInt("Enter selection (1 - " + options_length + ")");
		}
		if (with_cancel && selection == options_length) {
			return CANCEL;
		}
		return selection;
	}
	
	/**
	 * Used when no JNDI context can be built; ends the process with status 1.
	 */
	private void printErrorAndExit(String msg, Exception e)
	{
		printError(msg, e);
		System.exit(1);
	}
	
	private void printError(String msg)
	{
		System.out.println(" " + msg);
	}
	
	private void printError(String msg, Exception e)
	{
		System.out.println(" " + msg);
		System.out.println("  " + e);
		// Messages go to standard output, while the stack trace goes to standard error.
		e.printStackTrace();
	}

	private String readInputAsString(String prompt) {
		System.out.print(" " + prompt + ": ");
		String value = null;
		try {
			
			// readLine returns null at end of input; an IOException also leaves null, which
			// readInputAsInt treats as no more input.
			value = reader.readLine();
		} catch (IOException e) {
			// Input could not be read; no value is returned
		}
		return value;
	}
	
	private int readInputAsInt(String prompt) {
		boolean success = false;
		int value = 0;
		while (!success) {
			try {
				String input = readInputAsString(prompt);
				// Without this the loop would spin forever once standard input closes; the
				// exception ends the menu loop in execute.
				if (input == null) {
					throw new XInvalidArgumentException(" No more input available.");
				}
				// Integer.valueOf does not trim, so input such as " 3" fails and prompts again.
				value = Integer.valueOf(input);
				success = true;
			} catch (NumberFormatException e) {
				// The hint is appended once; after the first bad entry "Enter selection" becomes
				// "Enter selection (integer required)" and stays that way.
				if (!prompt.endsWith("(integer required)")) {
					prompt+=" (integer required)";
				}
			}
		}
		return value; 
	}
	
	/**
	 * Command flags that select what execute does; each uses the three-argument FlagImpl, so it
	 * has no values or default.
	 */
	enum Option implements IFlag
	{
		HELP(				"?", 	"help",					"Displays the command line utility usage information."),
		LIST(				"l", 	"list",					"Lists the data sources."),
		CREATE(				"c", 	"create",				"Creates a data source with trusted authentication."),
		DELETE(				"d", 	"delete",				"Deletes a data source."),
		REFRESH(			"r", 	"refresh",				"Generates a new cryptographic key and re-encrypt the contents of the bindings file."),
		GENERATE(			"g",	"generate",				"Generate the data source bindings key without overwriting the existing key, if any."),
		TEST(				"t",	"test",					"Test that connections can be established with all data sources.");
		
		FlagImpl impl = null;
		
		Option(String short_name, String long_name, String description) {
			impl = new FlagImpl(short_name, long_name, description);
		}
		
		public boolean containedIn(CommandLineArgs arguments) {
			return impl.containedIn(arguments);
		}
		
		public String getAsString(CommandLineArgs arguments) {
			return impl.getAsString(arguments);
		}
		
		public Integer getAsInteger(CommandLineArgs arguments) {
			return impl.getAsInteger(arguments);
		}
		
		public Integer getAsSelection(CommandLineArgs arguments) {
			return impl.getAsSelection(arguments);
		}
		
		public void printHelp() {
			impl.printHelp();
		}

	}
	
	/**
	 * Valued arguments whose listed options are matched as 1-based selections, with an optional
	 * default and a flag allowing custom text.
	 */
	enum Parameter implements IFlag
	{
		/**
		 * Option order must match the switch in getDataSource(CommandLineArgs): positions 1 to 4,
		 * with custom text giving 5.
		 */
		DATA_SOURCE_NAME(	"dsn", 	"data_source_name",				
				"The selection for the data source name; or a custom data source name.",
				new String[] { 
						DataSourceCreator.DefaultDataSource.REALTIME.getDataSource(),
						DataSourceCreator.DefaultDataSource.POSTCARD.getDataSource(),
						DataSourceCreator.DefaultDataSource.OFFICE.getDataSource(),
						DataSourceCreator.DefaultDataSource.TOKENSERVER.getDataSource()
				}, null, true),
		PLATFORM(			"plt", 	"platform",		
				"The selection for the database platform.",
				new String[] { 
						"SQLSERVER",
						"DB2"
				}, "SQLSERVER", false),
		DATABASE_NAME(		"dbn", 	"database_name",				
				"The selection for the database name; or a custom database name.",
				new String[] { 
						DataSourceCreator.DefaultDataSource.REALTIME.getDatabase(),
						DataSourceCreator.DefaultDataSource.POSTCARD.getDatabase(),
						DataSourceCreator.DefaultDataSource.OFFICE.getDatabase(),
						DataSourceCreator.DefaultDataSource.TOKENSERVER.getDataSource()
				}, null, true),
		SCHEMA_NAME(		"sch", 	"schema_name",				
				"The selection for the schema name for DB2 data sources; or a custom schema name.",
				new String[] { 
						DataSourceCreator.DefaultDataSource.REALTIME.getSchema(),
						DataSourceCreator.DefaultDataSource.POSTCARD.getSchema(),
						DataSourceCreator.DefaultDataSource.OFFICE.getSchema(),
						DataSourceCreator.DefaultDataSource.TOKENSERVER.getSchema()
				}, null, true),
		SERVER_NAME(		"svr", 	"server_name",				
				"The selection for the server name; or a custom server name.",
				new String[] { 
						"LOCALHOST"
				}, "LOCALHOST", true),
		SERVER_PORT(		"prt", 	"server_port", 					
				"The selection for the server port; or a custom server port.",
				new String[] { 
						"DEFAULT"
				}, "DEFAULT", true),
		/**
		 * The three-argument form has no options or default, so getAsString throws when it is
		 * absent.
		 */
		DESCRIPTION(		"dsc",	"description",					
				"A description of the data source, if not a default data source."),
		VENDOR_SQL(			"vsql", "vendor_sql",					
				"The selection for SQL Server vendor.",
				new String[] { 
						"JTDS",
						"MICROSOFT" }, 
						"JTDS", false),
		VENDOR_DB2(			"vdb2", "vendor_db2",			
				"The selection for DB2 vendor.",
				new String[] { 
						"IBM" }, 
						"IBM", false),
		IBM_SECURITY(		"ibms", "ibm_security_mechanism",				
				"The selection for the IBM DB2 database login security mechanism.",
				new String[] { 
						"ENCRYPTED",
						"CLEAR" }, 
						null,
						false),
		IBM_ENCRYPTION_ALGORITHM(	"ibmea", "ibm_encryption_algorithm",				
				"The selection for the encryption algorithm used by the IBM DB2 security mechanism.",
				new String[] { "AES" }, 
				null,
				false),
		ENCRYPT_CONNECTIONS("cryp",	"encrypt_connections",			
				"Enables or disabled database connection encryption.",
				new String[] { 
						"Y",
						"N" }, 
						"N", false),
		/**
		 * Any text other than IGNORE or AUTO is accepted as a custom address and gives selection
		 * 3.
		 */
		MAC_ADDRESS(		"ma","mac_address",			
				"The hardware address of the network interface. Only applicable to the jTDS driver.",
				new String[] { 
						"IGNORE",
						"AUTO" }, 
						"IGNORE", true);
		
		FlagImpl impl = null;
		
		Parameter(String short_name, String long_name, String description, String[] selection_options, String selection_default, boolean allow_custom) {
			impl = new FlagImpl(short_name, long_name, description, selection_options, selection_default, allow_custom);
		}
		
		Parameter(String short_name, String long_name, String description) {
			impl = new FlagImpl(short_name, long_name, description);
		}
		
		public boolean containedIn(CommandLineArgs arguments) {
			return impl.containedIn(arguments);
		}
		
		public String getAsString(CommandLineArgs arguments) {
			return impl.getAsString(arguments);
		}
		
		public Integer getAsInteger(CommandLineArgs arguments) {
			return impl.getAsInteger(arguments);
		}

		
		public Integer getAsSelection(CommandLineArgs arguments) {
			return impl.getAsSelection(arguments);
		}
		
		public void printHelp() {
			impl.printHelp();
		}
		
	}
	
	interface IFlag
	{
		
		boolean containedIn(CommandLineArgs arguments);
		
		String getAsString(CommandLineArgs arguments);
		
		Integer getAsInteger(CommandLineArgs arguments);
		
		Integer getAsSelection(CommandLineArgs arguments);
		
		void printHelp();
		
	}
	
	/**
	 * Holds one flag's names, help text and allowed values; the enums delegate every IFlag call
	 * here.
	 */
	static class FlagImpl implements IFlag
	{
		
		private String short_name;
		private String long_name;
		private String description;
		private List<String> selection_options;
		private String selection_default;
		private boolean allow_custom;
		
		public FlagImpl(String short_name, String long_name, String description) {
			// The short name is stored in lower case and the long name in upper case, and every
			// argument lookup uses these forms.
			this.short_name = short_name.toLowerCase();
			this.long_name = long_name.toUpperCase();
			this.description = description;
			this.selection_options = new ArrayList<String>();
			this.selection_default = null;
			this.allow_custom = false;
		}
		
		public FlagImpl(String short_name, String long_name, String description, String[] selection_options, String default_selection, boolean allow_custom) {
			this(short_name, long_name, description);
			for (String value : selection_options) {
				// Options and the default are upper-cased and trimmed so getAsSelection can
				// compare against an upper-cased key.
				this.selection_options.add(value.toUpperCase().trim());
			}
			if (default_selection != null) {
				this.selection_default = default_selection.toUpperCase().trim();
			}
			this.allow_custom = allow_custom;
		}
		
		@Override
		public boolean containedIn(CommandLineArgs arguments) {
			if (arguments == null) {
				return false;
			}
			// True if either name appears as a named or an unnamed argument.
			return (arguments.containsNamedArg(short_name) || 
					arguments.containsNamedArg(long_name) || 
					arguments.containsUnnamedArg(short_name) ||
					arguments.containsUnnamedArg(long_name));
		}

		/**
		 * Precedence is short name, then long name, then the default; a malformed argument becomes
		 * XInvalidInput with its cause, and absence with no default throws
		 * XInvalidArgumentException.
		 */
		public String getAsString(CommandLineArgs arguments) {
			if (arguments == null) {
				return null;
			}
			
			try {
				if (arguments.containsNamedArg(short_name)) {
					return arguments.getNamedArgAsString(short_name, null);
				} else if (arguments.containsNamedArg(long_name)) {
					return arguments.getNamedArgAsString(long_name, null);
				} else if (selection_default != null) {
					return selection_default;
				}
			} catch (XInvalidCommandlineArg ex_1) {
				XInvalidInput ex_2 = new XInvalidInput("Invalid arguments");
				ex_2.initCause(ex_1);
				throw ex_2;
			}
			
			throw new XInvalidArgumentException("Missing argument: " + this.getShortDetail());
		}
		
		/**
		 * Unlike getAsString there is no default here, so an absent integer always throws.
		 */
		public Integer getAsInteger(CommandLineArgs arguments) {
			if (arguments == null) {
				return null;
			}
			
			String validation_error_str = "Invalid value: " + this.getShortDetail();
			
			try {
				if (arguments.containsNamedArg(short_name)) {
					return arguments.getNamedArgAsInt(short_name, validation_error_str);
				} else if (arguments.containsNamedArg(long_name)) {
					return arguments.getNamedArgAsInt(long_name, validation_error_str);
				}
			} catch (XInvalidCommandlineArg ex_1) {
				XInvalidInput ex_2 = new XInvalidInput("Invalid arguments");
				ex_2.initCause(ex_1);
				throw ex_2;
			}
			
			throw new XInvalidArgumentException("Missing argument: " + this.getShortDetail());
		}
		
		public Integer getAsSelection(CommandLineArgs arguments) {
			if (arguments == null) {
				return null;
			}
			// Can throw for a missing value; e.g. "-plt:db2" gives key "DB2" at index 1 and
			// returns 2, while "-plt:oracle" throws because PLATFORM allows no custom text.
			String key = getAsString(arguments).toUpperCase().trim();
			int index = selection_options.indexOf(key);
			if (index != -1) {
				return (index+1);
			} else if (allow_custom) {
				return selection_options.size()+1;
			} else {
				throw new XInvalidArgumentException("Invalid selection: " + this.getShortDetail());
			}
		}
		
		@Override
		public void printHelp() {
			final int SHORT_LEN = 10;
			final int DESC_LEN = 70;
			final String INDENT = StringUtils.repeat(" ", SHORT_LEN);
			// The short name is padded to 10 columns and the first wrapped description line sits
			// beside it; later lines get a 10-space indent.
			String short_padded = Pack.resize("   -" +  short_name, SHORT_LEN, ' ', true);
			String[] lines = WordUtils.wrap(long_name.toUpperCase() + ": " + description, DESC_LEN).split(Pattern.quote( "\n" )); 
			System.out.println();
			System.out.println(short_padded + lines[0]);
			if (lines.length > 0) {
				for (int i=1; i<lines.length; i++) {
					String line = INDENT + Pack.resize(lines[i].trim(), DESC_LEN, ' ', true);
					System.out.println(line);
				}
			}
			String valid_values = getValidValuesList();
			if (valid_values != null) {
				System.out.println(INDENT + "Valid values: " + valid_values);
			}
			if (selection_default != null) {
				System.out.println(INDENT + "Default value: " + selection_default);
			}
		}
		
		/**
		 * Used in error messages, e.g. "'plt' (PLATFORM). Valid values: SQLSERVER, DB2".
		 */
		public String getShortDetail() {
			StringBuilder values_str = new StringBuilder();
			values_str.append("'" + short_name + "' ("+ long_name + ").");
			selection_options.iterator();
			String valid_values = getValidValuesList();
			if (valid_values != null) {
				values_str.append(" Valid values: " + valid_values);
			}
			return values_str.toString();
		}
		
		/**
		 * Returns null for flags with no options so callers omit the line; SERVER_NAME, for
		 * example, gives "LOCALHOST or <CUSTOM>".
		 */
		public String getValidValuesList() {
			StringBuilder values_str = new StringBuilder();
            Iterator<String> options = selection_options.iterator();
            if (!options.hasNext()) {
            	return null;
            }
            while (options.hasNext()) {
            	String key = options.next();
            	values_str.append(key);
            	if (options.hasNext()) {
            		values_str.append(", ");
            	}
            }
            if (allow_custom) {
            	values_str.append(" or <CUSTOM>");
            }
            return values_str.toString();
		}		
	}
	
	/**
	 * Unchecked, so it passes through the IFlag methods without being declared; execute catches it
	 * and prints only the message.
	 */
	static class XInvalidArgumentException extends RuntimeException
	{
		public XInvalidArgumentException(String message)
		{
			super(message);
		}
	}
	
	// Entry point
	//-----------------------------------------------------------------------------------------------
	
	/**
	 * Main entry point.
	 * @param arguments_arr
	 */
	public static void main(String[] arguments_arr)
	{
		// The constructor opens the stdin reader; execute then backs up the bindings and runs the
		// menu or a single command.
		DataSourceUtils utility = new DataSourceUtils();
		utility.execute(arguments_arr);
		return;
	}
	
}
