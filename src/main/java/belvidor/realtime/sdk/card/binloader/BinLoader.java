package belvidor.realtime.sdk.card.binloader;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Loads BIN information from an implementation of {@link IBinFileParser} or
 * {@link ABinFileParser} into the Transaction Manager database.
 * <p>
 * When run from the command line, the arguments have the form
 * "-&lt;name&gt;=&lt;value&gt;" and are made available as properties named
 * belvidor.binloader.&lt;name&gt;.
 * 
 * @see ABinFileParser
 * @see IBinFileParser
 */

public class BinLoader extends ABinLoader<Bin, ABinFileParser<Bin>, BinDataStore> {

	/**
	 * Collects the BINs supplied by the parser into separate lists, one for each
	 * supplier defined by the parser. This is a hashtable where the key is the
	 * supplier name (it is caseless), where the value is hashtable of bins for
	 * that supplier.
	 */
	private CaselessHashtable supplier_bin_lists = new CaselessHashtable();

	private belvidor.realtime.sdk.ipc.SecurityManager security_manager;
	private final static int NUM_BINS_BETWEEN_PAUSES = 100;

	/**
	 * Constructs a bin loader without a security manager.
	 * 
	 * @param parser
	 *            the BIN parser.
	 * @param working_dir
	 *            working directory where the bcp file is created
	 * @param file_name
	 *            name of the bcp file.
	 * 
	 * @throws XInputParameterError
	 *             if either parser or table strategy are <b>null</b> or invalid.
	 * @throws SQLException
	 * @throws Exception
	 * 
	 * @deprecated Use the other constructor with a {@link ABinFileParser}
	 */
	@Deprecated
	public BinLoader(IBinFileParser parser, String working_dir, String file_name)
			throws XInputParameterError, SQLException, Exception {

		// The IBinFileParser is wrapped in an adapter so that all constructors funnel into the
		// ABinFileParser form.
		this(new BinFileParserAdapter(parser), new BinDataStore(working_dir, file_name), null);

	}

	/**
	 * Constructs a bin loader without a security manager.
	 * 
	 * @param parser
	 *            the BIN parser.
	 * @param working_dir
	 *            working directory where the bcp file is created
	 * @param file_name
	 *            name of the bcp file.
	 * @param native_dir
	 *            not used
	 * 
	 * @throws XInputParameterError
	 *             if either parser or table strategy are <b>null</b> or invalid.
	 * @throws SQLException
	 * @throws Exception
	 * 
	 * @deprecated Use the other constructor with a {@link ABinFileParser}
	 */
	@Deprecated
	public BinLoader(IBinFileParser parser, String working_dir, String file_name, String native_dir) 
			throws XInputParameterError, SQLException, Exception {
	
		this( new BinFileParserAdapter(parser), new BinDataStore(working_dir, file_name), null );
	
	}

	/**
	 * Constructs a bin loader without a security manager.
	 * 
	 * @param parser
	 *            the BIN parser.
	 * @param working_dir
	 *            working directory where the bcp file is created
	 * @param file_name
	 *            name of the bcp file.
	 * 
	 * @throws XInputParameterError
	 *             if either parser or table strategy are <b>null</b> or invalid.
	 * @throws SQLException
	 * @throws Exception
	 */
	public BinLoader(ABinFileParser<Bin> parser, String working_dir, String file_name)
			throws XInputParameterError, SQLException, Exception {

		this(parser, new BinDataStore(working_dir, file_name), null);

	}

	/**
	 * This package-private overload is the only constructor taking an IBinFileParser that lets a
	 * caller supply a security manager.
	 */
	BinLoader(IBinFileParser parser, String working_dir, String file_name, belvidor.realtime.sdk.ipc.SecurityManager security_manager)
			throws XInputParameterError, SQLException, Exception {

		this(new BinFileParserAdapter(parser), new BinDataStore(working_dir, file_name), security_manager);

	}

	BinLoader(ABinFileParser<Bin> parser, BinDataStore bin_datastore, 
			belvidor.realtime.sdk.ipc.SecurityManager security_manager) 
			throws XInputParameterError {

		super(parser, bin_datastore);
		this.security_manager = security_manager;

	}

	/*
	 * Get the working directory of the bin loader.
	 * 
	 * @return the working directory
	 */
	public String getWorkingDir() {

		return getBinTableStrategy().getWorkingDir();

	}

	/*
	 * Get the name of the bcp file to be used during bin loading.
	 * 
	 * @return the name of the bcp file
	 */
	public String getFileName() {

		return getBinTableStrategy().getFileName();

	}

	/**
	 * Implements abstract method from ABinLoader which checks whether the
	 * {@link Bin} is valid and then checks that it hasn't already been
	 * captured for the same supplier.
	 * <p>
	 * If the BIN was valid then captures the value by adding it into the list
	 * of BINs for its supplier.
	 * 
	 * @param bin
	 *            the Bin to be validated
	 * 
	 * @throws XInvalidBin
	 *             if the bin is an invalid value
	 * @throws XUnspecifiedBinListSupplier
	 *             if the list supplier was not found in the list of list
	 *             suppliers defined by the parser
	 * @throws XDuplicateBin
	 *             if the BIN has already been captured for the supplier. Note
	 *             this only thrown if the BIN has already been captured for the
	 *             supplier AND the two objects thus represent conflicting data,
	 *             if the data does not conflict then the bins networkProgramIds
	 *             are added to the BIN in the list.
	 */
	@Override
	public void validateBin(Bin bin) throws XInvalidBin, XUnspecifiedBinListSupplier, XDuplicateBin {

		if (!bin.isValid())
			throw new XInvalidBin(bin, "Invalid format of the BIN");

		// Each supplier list is keyed and valued by the same Bin, so a later duplicate can be
		// looked up by equality and the stored instance returned for merging. A supplier the
		// parser did not declare in its context list has no entry here and is rejected.
		Hashtable<Bin, Bin> bin_list = (Hashtable<Bin, Bin>) supplier_bin_lists.get(bin.getSupplier());

		if (bin_list == null)
			throw new XUnspecifiedBinListSupplier(bin.getSupplier());

		if (bin_list.containsKey(bin)) {

			Bin dup = bin_list.get(bin);
			/*
			 * BIN is already in the table so see if the two rows differ apart
			 * from the network program ids; if they differ only in those ids,
			 * merge the program ids.
			 */
			if (!bin.isMatchExcludingProgramIds(dup) || bin.networkProgramIdsMatch(dup))
				throw new XDuplicateBin(dup, bin);

			// add the new bin's program ids to the previously captured bin
			dup.addNetworkProgramIds(bin.getNetworkProgramIds());

		} else
			// BIN not already captured for this supplier
			bin_list.put(bin, bin);

	}

	/**
	 * Load the BIN data into the Transaction Manager database.
	 * 
	 * @throws Exception
	 */
	public void loadBins() throws Exception {

		BinDataStore bin_datastore = getBinTableStrategy();

		try {

			if (bin_datastore == null)
				throw new XSoftwareFailure("BinDataStore not configured");

			// init data store and get info from properties
			bin_datastore.initSecurityManager(security_manager);
			// The security manager is handed over before init(). The constructors used from main
			// and from the public constructors pass null here.
			bin_datastore.init();

			// The supplier lists must exist before parsing starts, otherwise every BIN would fail
			// with XUnspecifiedBinListSupplier. Calling loadBins again replaces each list with a
			// fresh empty one for the same context names.
			initSupplierLists();

			// Get bins from parser, validate them and put in list
			getBinsFromParser();

			// Write the captured BINs to the bin table.
			bin_datastore.updateBinTable(supplier_bin_lists);

			// The commit only runs once every step above has succeeded.
			bin_datastore.commit();

		} catch (Exception e) {

			if (bin_datastore != null)
				bin_datastore.rollback();
			throw e;

		} finally {

			bin_datastore = null;

		}

	}
	
	public void putFileName(String name) {
	    
	    getBinTableStrategy().putFileName(name);
	    
	}

	/**
	 * Initialises the hashtable of lists by extracting the BIN list context
	 * names from the bin file parser and setting a list for each context.
	 */
	private void initSupplierLists() {

		List<String> list = getBinFileParser().getBinContextList();

		for (String context : list)
			supplier_bin_lists.put(context, new Hashtable());

	}

	/**
	 * Pulls BINs from the parser, validating and capturing each one. Pauses
	 * after every NUM_BINS_BETWEEN_PAUSES BINs to lower the sustained impact
	 * of the processing.
	 * 
	 * @throws Exception
	 */
	private void getBinsFromParser() throws Exception {

		int i = 0;
		while (getBinFileParser().hasMoreBins()) {

			Bin bin = getBinFileParser().nextBin();
			validateBin(bin);
			
			i++;
			// The pause comes after every 100th BIN, for example after BINs 100, 200 and 300. With
			// 250 BINs there are two pauses.
			if (i % NUM_BINS_BETWEEN_PAUSES == 0)
				pause();
				

		}

	}

	/*
	 * Extract any parameterised properties and add to the system properties.
	 */
	private static void addSystemProperties(Hashtable options) throws Exception {

		Properties properties = System.getProperties();
		Enumeration keys = options.keys();
		Object key = null;

		while (keys.hasMoreElements()) {

			key = keys.nextElement();
			// Options go straight into the live system properties, so they are visible to anything
			// in the JVM that reads them afterwards, including a parser.
			properties.put(key, options.get(key));

		}

		System.setProperties(properties);

	}

	/*
	 * Searches the parameter string for the property values and their names and
	 * loads them into a hashtable ready to be added to the system properties.
	 */
	private static Properties convertArgsToProperties(String[] args) throws Exception {

		Properties options = new Properties();
		List option = null;
		String option_name = null;

		for (int i = 0; i < args.length; i++) {

			// split the name and the value into seperate strings
			option = Arrays.asList(Pack.split(args[i], '='));

			// switch but ignore "-"
			option_name = ((String) option.get(0)).substring(1);

			// if not already defined add as belvidor.binloader.property
			if (!hasBinLoaderPropertyPrefix(option_name))
				option_name = PropertyNames.PREFIX + option_name;

			options.put(option_name, option.get(1));

		}

		return options;

	}

	/**
	 * Returns true is property name starts with belvidor.binloader.
	 * 
	 * @param property_name
	 *            the name to check.
	 * 
	 * @return true if the name is valid.
	 */
	private static boolean hasBinLoaderPropertyPrefix(String property_name) {

		int prefix_len = PropertyNames.PREFIX.length();

		// A name shorter than the 20-character prefix cannot carry it, and this check stops
		// substring from throwing.
		if (property_name.length() < prefix_len)
			return false;

		return property_name.substring(0, prefix_len).equals(PropertyNames.PREFIX);

	}

	/*
	 * Gets the BinLoader Properties from the command line arguments and adds
	 * them to the System Properties.
	 */
	protected static Properties getProperties(String[] userParams) throws Exception {

		Properties config = null;

		config = convertArgsToProperties(userParams);
		addSystemProperties(config);

		// If "belvidor.binloader.systemProperties" is true, use all the
		// BinLoader properties from the system properties instead.
		String useSystemProperties = (String) config
				.get(BinLoader.PropertyNames.USE_SYSTEM_PROPERTIES);
		// When this flag is set, config is rebuilt from every prefixed system property, including
		// ones set before launch as well as the command-line ones just added.
		if (useSystemProperties != null && Boolean.valueOf(useSystemProperties)) {
			config = getBinLoaderSystemProperties();
		}

		return config;

	}

	/*
	 * Gets all the properties set in the VM properties that belong to the
	 * BinLoader and places them in a properties object for easy access.
	 */
	private static Properties getBinLoaderSystemProperties() {

		Properties bin_loader_properties = new Properties();
		Properties system_properties = System.getProperties();
		Enumeration system_property_keys = system_properties.keys();
		String key = null;

		while (system_property_keys.hasMoreElements()) {

			// System properties can hold non-String keys, and this cast would throw on one.
			key = (String) system_property_keys.nextElement();
			if (hasBinLoaderPropertyPrefix(key))
				bin_loader_properties.put(key, system_properties.get(key));

		}
		return bin_loader_properties;
	}

	/*
	 * Print usage.
	 */
	private static void printUsageMessage() {

		System.out.println();
		System.out.println("usage:");
		System.out
				.println("   <jvm> BinLoader [-work_dir=<working_directory>] [-temp_bcp_file_name=<temp_bcp_file_name>] [-delay=<delay>] -parser=<parser_class_name> [<parser_arguments>]");
		System.out.println("where:");
		System.out.println("   <jvm> is the invocation of the Java virtual machine");
		System.out.println("   <working_directory> is the working directory for the bin loader");
		System.out
				.println("   <temp_bcp_file_name> is the name to give the temporary bcp file used to load the bins");
		System.out
				.println("   <delay> the delay period used when throttling retrieving bins from the parser ");
		System.out.println("   and writing bins to the temporary bcp file");
		System.out.println("   <parser_class_name> is the class name of the implentation IBinFileParser");
		System.out
				.println("   <parser_arguments> are the arguments that must be passed to the parser once it is instantiated,");
		System.out
				.println("\t  these arguments should be of the form \"-<name>=<value>\" and will be made available to ");
		System.out.println("   to the parser as a property with the name belvidor.binloader.<name> in the Properties ");
		System.out.println("   instance passed to parser during initialzation");
		System.out.println();

	}

	/**
	 * Contains the public names of the bin loader properties and names that are
	 * retrieved from the command line.
	 */
	protected static class PropertyNames {

		protected final static String PREFIX = "belvidor.binloader.";
		protected final static String PARSER = PREFIX + "parser";
		protected final static String WORK_DIR = PREFIX + "work_dir";
		protected final static String BCP_FILE = PREFIX + "temp_bcp_file_name";
		protected final static String DELAY = PREFIX + "delay";
		protected final static String USE_SYSTEM_PROPERTIES = PREFIX + "systemProperties";

	}

	/*
	 * Main entry point.
	 */
	public static void main(String[] args) {

		// Instances
		BinLoader bl = null;
		ABinFileParser<Bin> bin_file_parser = null;
		Properties config = null;

		// Local variables.
		String parser_class_name = null;
		String work_dir = null;
		String bcp_file = null;
		long delay = 0;
		Object obj;

		// Get all the properties from the command line arguments.
		try {

			config = getProperties(args);

		} catch (Exception e) {

			printUsageMessage();
			e.printStackTrace();
			return;

		}

		// Get the required BinLoader properties.
		parser_class_name = (String) config.get(PropertyNames.PARSER);
		work_dir = (String) config.get(PropertyNames.WORK_DIR);
		bcp_file = (String) config.get(PropertyNames.BCP_FILE);

		try {

			String delay_str = (String) config.get(PropertyNames.DELAY);
			if (delay_str != null)
				delay = Long.parseLong(delay_str);

		} catch (NumberFormatException e) {

			printUsageMessage();
			e.printStackTrace();
			return;

		}

		// No parser to use.
		if (parser_class_name == null) {

			printUsageMessage();
			return;

		}

		// No working directory uses the current directory.
		if (work_dir == null)
			work_dir = "." + File.separator;

		// Instantiate the parser. Allow for either ABinFileParser or
		// IBinFileParser
		try {

			// Parser implements the IBinFileParser class.
			obj = Class.forName(parser_class_name).newInstance();
			// If the class is neither kind of parser, bin_file_parser stays null and the later
			// call to init throws a NullPointerException, which is caught and printed. The
			// ClassCastException handler is not reached from this check.
			if (obj instanceof IBinFileParser)
				bin_file_parser = new BinFileParserAdapter((IBinFileParser) obj);

			// implements the ABinFileParser class.
			else if (obj instanceof ABinFileParser)
				bin_file_parser = (ABinFileParser<Bin>) obj;

		} catch (InstantiationException ie) {

			System.out.println("[ERR] parser class \"" + parser_class_name + "\" could not be instantiated");
			ie.printStackTrace();
			System.exit(1);

		} catch (ClassNotFoundException cnf) {

			System.out.println("[ERR] parser class \"" + parser_class_name + "\" could not be found");
			cnf.printStackTrace();
			System.exit(1);

		} catch (ClassCastException cce) {

			System.out.println("[ERR] parser class \"" + parser_class_name
					+ "\" does not implement IBinFileParser or ABinFileParser");
			cce.printStackTrace();
			System.exit(1);

		} catch (Exception e) {

			System.out.println("[ERR] an unexpected failure occurred");
			e.printStackTrace();
			System.exit(1);

		}
		
		try {
			
			// The Transaction Manager system properties are loaded from the database before the
			// parser is initialised. A failure here ends main without a non-zero exit status.
			SystemProperties.loadFromDatabase( "Transaction Manager", true );
			
		}
		catch( SQLException e ) {
			
			e.printStackTrace();
			return;
			
		}

		// Initialise the parser with the BinLoader Properties.
		try {

			// A failure to initialise the parser is printed and ends the run with an error status.
			bin_file_parser.init(config);

		} catch (Exception e) {

			e.printStackTrace();
			System.exit(1);

		}

		// Create the BinLoader object.
		try {

			BinDataStore bin_datastore = new BinDataStore(work_dir, bcp_file, delay);
			bl = new BinLoader(bin_file_parser, bin_datastore,  null);
			// The delay is given both to the data store, for writing the bcp file, and to the
			// loader, for the pauses while reading from the parser.
			bl.setDelay(delay);

		} catch (XInputParameterError xipe) {

			System.out.println("[ERR] invalid inputs");
			xipe.printStackTrace();
			System.exit(1);

		} catch (SQLException xipe) {

			System.out.println("[ERR] database error");
			xipe.printStackTrace();
			System.exit(1);

		} catch (Exception x) {

			System.out.println("[ERR] Could not connect to Certificate Manager");
			x.printStackTrace();
			System.exit(1);

		}

		// Load the BINs from the parser into the database.
		try {

			bl.loadBins();

		} catch (Exception e) {

			System.out.println("[ERR] unhandled exception while loading");
			e.printStackTrace();
			System.exit(1);

		}

	}

}
