package belvidor.realtime.sdk.card.binloader;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * An implementation of the {@code ABinLoader} API that can be used to load a set of DCC BINs into the Belvidor
 * Realtime Framework database for online processing.  
 * 
 * This loader uses the {@link CurrencyBinDataStore} as the table strategy and 
 * {@link CurrencyBin} as the BIN type.
 */
public class CurrencyBinLoader extends ABinLoader<CurrencyBin, ABinFileParser<CurrencyBin>, CurrencyBinDataStore> {

	/**
	 * Every name here starts with PREFIX, because convertArgsToProperties adds PREFIX to each
	 * command-line option before it is looked up.
	 */
	public static class PropertyNames
	{
		/** The prefix applied to all property names */
		public static final String PREFIX = "belvidor.currency.binloader.";

		/** 
		 * The name of the property that specifies the parser class name.  This 
		 * must be set via the command line.
		 */
		public static final String PARSER = PREFIX + "parser";

		/** 
		 * The name of the property that specifies the bin load type.  It is an error to leave this null.
		 * 
		 * @see CurrencyBinLoader#convertArgsToProperties(String[])
		 */
		public static final String LOAD_TYPE = PREFIX + "load_type";

		/** 
		 * The name of the property that specifies the working directory for the BIN loader.  If not set, the
		 * current directory is used.
		 * @see CurrencyBinLoader#convertArgsToProperties(String[])
		 */
		public static final String WORK_DIR = PREFIX + "work_dir";

		/** 
		 * The name of the property that specifies the temporary BCP file for the BIN loader.  If not set, the
		 * default file name is used.
		 * @see CurrencyBinLoader#convertArgsToProperties(String[])
		 */
		public static final String BCP_FILE = PREFIX + "temp_bcp_file";

		/** 
		 * The name of the property that specifies the delay throttle for the BIN loader.  If not set, no
		 * delay is used.
		 * @see CurrencyBinLoader#convertArgsToProperties(String[])
		 */
		public static final String DELAY = PREFIX + "delay";
	}

	/**
	 * Constructs a {@code CurrencyBinLoader} that will load DCC BINs into the Belvidor
	 * Realtime database.  
	 * 
	 * @param binFileParser the parser implementation for parsing the DCC BIN file.  This parameter cannot be {@code null}.
	 * @param workDir the work directory to use when loading the DCC BIN file.  This value cannot be null.
	 * @param tempBcpFile the temporary BCP file used to load the DCC BINs into the database.
	 * 
	 * @throws XInputParameterError if the working directory is not valid.
	 * 
	 * @see ABinFileParser
	 */
	public CurrencyBinLoader(ABinFileParser<CurrencyBin> binFileParser, String workDir, String tempBcpFile) throws XInputParameterError {
		// This constructor passes a delay of zero to the data store and does not set a delay on
		// the loader, so loading is not throttled.
		this(binFileParser, new CurrencyBinDataStore(workDir, tempBcpFile, 0));
	}
	
	/**
	 * Constructs a {@code CurrencyBinLoader} that will load DCC BINs into the Belvidor
	 * Realtime database.  
	 * 
	 * @param binFileParser the parser implementation for parsing the DCC BIN file.  This parameter cannot be {@code null}.
	 * @param workDir the work directory to use when loading the DCC BIN file.  This value cannot be null.
	 * @param tempBcpFile the temporary BCP file used to load the DCC BINs into the database.
	 * @param delay the delay period in milliseconds to pause in between loading BINs.
	 * 
	 * @throws XInputParameterError if the working directory or the delay is not valid.
	 * 
	 * @see ABinFileParser
	 */
	public CurrencyBinLoader(ABinFileParser<CurrencyBin> binFileParser, String workDir, String tempBcpFile, long delay) throws XInputParameterError {
		// The same delay is given to both the data store, which throttles writes to the BCP file,
		// and the loader.
		this(binFileParser, new CurrencyBinDataStore(workDir, tempBcpFile, delay), delay);
	}
	
	/**
	 * Constructs a {@code CurrencyBinLoader} that will load DCC BINs into the Belvidor
	 * Realtime database.  
	 * 
	 * @param binFileParser the parser implementation for parsing the DCC BIN file.  This parameter cannot be {@code null}.
	 * @param tableStrategy the strategy to use to load the BINs into the database tables.
	 * @param delay the delay period in milliseconds to pause in between loading BINs.
	 * 
	 * @throws XInputParameterError if the inputs are not valid.
	 * 
	 * @see ABinFileParser
	 */
	CurrencyBinLoader(ABinFileParser<CurrencyBin> binFileParser, CurrencyBinDataStore tableStrategy, long delay) throws XInputParameterError {
		this(binFileParser, tableStrategy);
		// The base constructor runs first, so the delay is validated and set only after the parser
		// and strategy are stored.
		setDelay(delay);
	}
	
	/**
	 * Constructs a {@code CurrencyBinLoader} that will load DCC BINs into the Belvidor
	 * Realtime database.  
	 * 
	 * @param binFileParser the parser implementation for parsing the DCC BIN file.  This parameter cannot be {@code null}.
	 * @param tableStrategy the strategy to use to load the BINs into the database tables.
	 * 
	 * @throws XInputParameterError if the inputs are not valid.
	 * 
	 * @see ABinFileParser
	 */
	CurrencyBinLoader(ABinFileParser<CurrencyBin> binFileParser, CurrencyBinDataStore tableStrategy) throws XInputParameterError {
		super(binFileParser, tableStrategy);
	}
	
	/**
	 * Validates that all of the requirements for a successful BIN load have been met.  These requirements include the following:
	 * <br>
	 * <br>
	 * a)  The string representing the BIN is a valid BIN. 
	 * <br>
	 * b)  The BIN List name exists in the tm_dcc_bin_lists table.
	 *  
	 * @param bin the BIN to validate
	 * 
	 * @throws Exception
	 */
	@Override
	public void validateBin(CurrencyBin bin) throws Exception {
		
		// Retrieve the BIN list
		String binList = bin.getContext();
		
		// Ensure it is valid
		if( ( binList != null ) && ( getBinTableStrategy().isBinListConfigured( binList ) ) ) {
			
			// Determine if the BIN is valid
			if(!bin.isValid()) {
				// Bin format is checked only after the list name passes, so an unknown list is
				// reported before a bad bin.
				throw new XInvalidBin(bin, "Invalid format of the BIN.");
			}
		}
		
		// If we get here the BIN List is invalid
		else {
			
			// Build the message
			String error = "The DCC BIN list name must be configured before loading the BIN file.";

			// If the list was not supplied
			if ( binList == null) {
				
				/* Use a specific message and use binList as a default */
				error = "A DCC BIN list name must be supplied.";
				binList = "<not specified>";
			}
			
			// Throw the exception
			throw new XInvalidBinList(binList, error);
		}
	}

	/**
	 * Only CONTEXTUAL needs extra checks. Other supported types are returned as soon as they are
	 * looked up. A null or unknown type fails the lookup and throws.
	 */
	public ELoadType validateLoadType(String loadType) throws XInputParameterError, XInvalidBinFileParser, XSoftwareFailure {
		
		// Look up the load type
		ELoadType loadTypeEnum = ELoadType.get(loadType);
		
		// Check for null, indicating an unsupported option
		if (loadTypeEnum == null) {
			throw new XInputParameterError("belvidor.realtime.sdk.card.binloader.CurrencyBinLoader#validateLoadType(String)", "loadType", "Unsupported load type: " + loadType);
		}
		
		// Handle the type
		switch (loadTypeEnum) {

			// A contextual load removes bins per list, so the parser must say which lists it
			// supplies.
			case CONTEXTUAL:
				
				// The parser is expected to have been initialised and non-null.
				// Throw an exception indicating a software failure if the parser is null.
				if( getBinFileParser() == null ) {
					throw new XSoftwareFailure("BIN file parser not configured.");
				}

				List<String> binLists = getBinFileParser().getBinContextList();
				if( (binLists == null) || (binLists.isEmpty()) ) {
					throw new XInvalidBinFileParser(getBinFileParser().getClass().getCanonicalName(), "The BIN file parser returned a null or empty BIN lists for a contextual load type.");
				}
		}

		// Return the enum - there were no errors with the type
		return loadTypeEnum;
	}

	/**
	 * Converts the string[] arguments to a Properties instance.  This method will flatten a string[] into a Properties
	 * instance in which each option (prefixed with the '-' character) is converted into a properties item and each element
	 * defining the option name is separated by '='. Thus in the string "-option=value", the "option" portion becomes the
	 * key value and the "value" portion becomes the value for the key.  Example: "-load_type=incremental" results in the key
	 * "belvidor.currency.binloader.load_type" with the value "incremental" being stored in a Properties instance.  As long as
	 * each item contains a key/value pair the instance it will be stored in the instance.  If an item does not contain a proper
	 * pair (e.g. "-load_type" does not contain a key value pair) then it is not added to the instance.  If the item does not start
	 * with a '-' then it is not added to the instance.
	 * 
	 * Note: the following properties should be defined via the console: belvidor.currency.binloader.parser, belvidor.currency.binloader.load_type, 
	 * belvidor.currency.binloader.work_dir, belvidor.currency.binloader.temp_bcp_file, and belvidor.currency.binloader.delay.
	 * 
	 * @param args The array of arguments to convert.
	 * 
	 * @return Properties instance containing the key valued arguments.
	 */
	static Properties convertArgsToProperties(String[] args) {
		
		Properties options = new Properties();
		String optionName = null;

		for(int i=0; i < args.length; i++) {
			
			// Split the option on ('='), allowing for up to one
			List<String> option = Arrays.asList(args[i].split("=", 2));
			
			// Ensure there are at least two elements in the list
			if( option.size() >= 2 ) {

				// Store the optionName
				optionName = option.get(0);
				
				// Check for a match for an option prefix and then extract the option name (i.e. skip the prefix)
				if(optionName.startsWith("-")) {
					// Only a single leading dash is removed. "--x=1" is stored under the key with
					// the prefix followed by "-x".
					optionName = optionName.substring(1);
					
					// If the option name does not contain the bin loader property prefix 
					if( !hasBinLoaderPropertyPrefix(optionName) ) {
						// Add the prefix
						optionName = PropertyNames.PREFIX + optionName;
					}
					
					// Store the option
					options.put(optionName, option.get(1));
				}
			}
		}		

		return options;
	}
	
	/**
	 * Checks whether a given property name contains a prefix that matches the BIN
	 * loader property prefix.
	 * 
	 * @param propertyName the name of the property name.  It is the responsibility of the calling code
	 * to ensure that this value is not null.
	 * 
	 * @return true if the given value contains a prefix that matches the one used to identify BIN loader
	 * properties.  False is returned otherwise.
	 */
	private static boolean hasBinLoaderPropertyPrefix(String propertyName) {
		return propertyName.startsWith(PropertyNames.PREFIX);
	}
	
	/**
	 * Prints the usage message for the {@code CurrencyBinLoader}.
	 */
	private static void printUsageMessage() {

		System.out.println(
				"\nUsage: <jvm> CurrencyBinLoader " +
						"[-load_type=<bin_load_type>] " +
						"[-work_dir=<working_directory>] " +
						"[-temp_bcp_file=<temp_bcp_file>] " +
						"[-delay=<delay>] " +
						"[-parser=<parser_class_name>] [<parser_arguments>]\n" +
						"\n" +
						"where:\n" +
						"   <jvm> is the invocation of the Java virtual machine\n" +
						"   <bin_load_type> is the type of BIN load to execute. Supported loads: [full|contextual|incremental]\n" + 
						"   Each load is defined as the following: \n" +
						"   \t<contextual> - removes the existing BINs for a certain BIN list before loading \n" +
						"   \t<incremental> - loads the new BINs without removing any existing BINs from the database \n" +
						"   \t<full> - removes all the existing BINs from the database before loading the new BINs \n" +
						"   (BIN data is the same but the currrency data differs) by replacing an existing BIN with the new \n" + 
						"   BIN from the BIN file, if the BIN is both present in the database and the BIN file \n" +
						"   <working_directory> is the working directory for the BIN loader \n" + 
						"   <temp_bcp_file> is the name to give the temporary bcp file used to load the BINs \n" +
						"   <delay> the delay period used when throttling retrieving BINs from the parser \n" +
						"   and writing BINs to the temporary bcp file \n" +
						"   <parser_class_name> is the class name of the implementation ABinFileParser<CurrencyBin> \n" +
						"   <parser_arguments> are the arguments that must be passed to the parser once it is instantiated,\n" +
						"   these arguments should be of the form \"-<name>=<value>\" and will be made available to \n" + 
						"   the parser as a property with the name belvidor.currency.binloader.<name> in the Properties \n" +
						"   instance passed to parser during initialization");
	}
	
	/**
	 * Prints a message and the exception raised if an error has occurred.
	 * 
	 * @param exception the exception to print
	 * @param errorMsg the message about the type of error.  This value can be null to specify that no error
	 * message be printed.
	 * @param printUsage if {@code true} then the usage message is printed; then {@code false} otherwise.
	 */
	private static void logError(Throwable exception, String errorMsg, boolean printUsage) {
		
		if( (errorMsg != null) && (!errorMsg.equals("")) ) {
			System.out.println(errorMsg);	
		}

		System.out.println();
		
		if(printUsage) {
			printUsageMessage();
			System.out.println();
		}

		if(exception != null) {
		  exception.printStackTrace();
		}
	}
	
	/**
	 * Loads the contents of BIN file as described in the supplied configuration.  The returned 
	 * values indicate whether the BIN load completed successfully and if it did not then why it
	 * failed:
	 * <br>
	 * -1: An unexpected or non-BIN loader related failure occurred during the load.
	 *  1: An invalid input was detected in the supplied configuration.
	 * 
	 * @param args the configuration arguments described by {@link #convertArgsToProperties(String[])}.
	 * 
	 * @return the value 0 if the BIN load performed successfully; any other failure returns a non-zero
	 * value to signify that the load process did not complete successfully: 
	 * <br>
	 * <br>
	 * -1: An unexpected or non-BIN loader related failure occurred during the load.
	 *  1: An invalid input was detected in the supplied configuration.
	 */
	protected static int load(String[] args) {

		// Stores the bin loader
		CurrencyBinLoader binLoader = null;
		// The working directory and BCP file may be null here. A null working directory is
		// replaced below, and a null file name falls back to the default in the data store.
		CurrencyBinDataStore binTable = null;
		ABinFileParser<CurrencyBin> binFileParser = null;
		
		// Create the properties
		Properties config = convertArgsToProperties(args);
		
		// Get the parser class name, the load type, working directory, and temp BCP file 
		// from the configuration.  Note values may be null if they were not defined in 
		// the input.
		String parserClassName = (String)config.get(PropertyNames.PARSER);
		String loadType = (String)config.get(PropertyNames.LOAD_TYPE);
		String workDir = (String)config.get(PropertyNames.WORK_DIR);
		String bcpFile = (String)config.get(PropertyNames.BCP_FILE);
		
		// Default delay used when throttling BIN reads from parser and writes to BCP file.
		long delay = 0;
		
		try {
			String delayStr = (String)config.get(PropertyNames.DELAY);
			if(delayStr != null) {
				// A non-numeric delay returns 1, for invalid input. A negative delay passes this
				// step and is rejected later by the data store.
				delay = Long.parseLong(delayStr);
			}
		}
		catch (NumberFormatException e) {
			logError(e, null, true);
			return 1;
		}

		// Check that there was a parser defined
		if (parserClassName == null) {
			// Without a parser nothing can be loaded, so only the usage message is printed.
			logError(null, null, true);
			return 1;
		}
		
		// Set the working directory to the default 
		// working directory if it was not supplied
		if(workDir == null) {
			// The default is set here because the data store rejects a null working directory.
			workDir = "." + File.separator;
		}

		// Create an instance of the parser
		try {

			Object obj = Class.forName(parserClassName).newInstance();
			
			if (obj instanceof ABinFileParser<?>) {
				// Only the raw type is checked, so the generic cast is unchecked. A parser that
				// yields another bin type is not caught here.
				binFileParser = (ABinFileParser<CurrencyBin>)obj;
			}
			else {
				throw new ClassCastException(parserClassName);
			}

		} catch (InstantiationException ie) {
			logError(ie, "[ERR] parser class \"" + parserClassName + "\" could not be instantiated", false);
			return -1;
		} catch (ClassNotFoundException cnf) {
			logError(cnf, "[ERR] parser class \"" + parserClassName + "\" could not be found", false);
			return -1;
		} catch (ClassCastException cce) {
			logError(cce, "[ERR] parser class \"" + parserClassName + "\" does not implement ABinFileParser<? extends ABin>", false);
			return -1;
		} catch (Exception e) {
			logError(e, "[ERR] an unexpected failure occurred", false);
			return -1;
		}

		// Load the configuration from the database
		try {
			// The configuration is loaded before the parser is initialised and before the data
			// store is built, so both can rely on it.
			SystemProperties.loadFromDatabase( "Transaction Manager", true);
		} catch (SQLException e1) {
			logError(e1, null, false);
			return -1;
		}

		// Configure the parser
		try {
			binFileParser.init(config);
		} catch (Exception e) {
			logError(e, null, false);
			return -1;
		}
		
		// Create the BIN loader instance for Currency
		try {
			binTable = new CurrencyBinDataStore(workDir, bcpFile, delay);
			// Constructor failures, such as a bad directory or a negative delay, return 1 for
			// invalid input, not -1.
			binLoader = new CurrencyBinLoader(binFileParser, binTable, delay);
		} catch (XInputParameterError xipe) {
			// This is an invalid input
			logError(xipe, "[ERR] invalid inputs", true);
			return 1;
		}

		// Perform the load
		try {
			ELoadType loadTypeEnum = binLoader.validateLoadType(loadType);
			// Parser or list errors raised during the load are reported as invalid input with code
			// 1. Any other exception gives -1.
			binLoader.loadBins(loadTypeEnum);
		} catch ( XInputParameterError xipe ) {
			// This is an invalid input
			logError(xipe, "[ERR] invalid inputs", true);
			return 1;
		} catch( XInvalidBinFileParser e ) {
			// This is an invalid parser
			logError(e, "[ERR] invalid BIN file parser implementation", false);
			return 1;
		} catch ( XInvalidBinList e ) {
			// This is an invalid context
			logError(e, "[ERR] invalid BIN List name", false);
			return 1;
		} catch (Exception e) {
			// Did not expect this 
			logError(e, "[ERR] unhandled exception while loading", false);
			return -1;
		}
		
		// Report success
		return 0;
	}

	/**
	 * Loads the contents of DCC BIN file as described in the supplied configuration.
	 * 
	 * @param args the configuration arguments described by {@link #convertArgsToProperties(String[])}.
	 * 
	 * @see #convertArgsToProperties(String[])
	 */
	public static void main(String[] args) {
		
		// Enable logging to the event log
		EventRecorder.register(new EventLogScribe("DCC BIN Loader"));
		
		int exitCode = load(args);
		
		if (exitCode != 0) {
			// On failure the process exits with the code. On success it falls through, so the
			// success message is printed only when the load returned 0.
			System.exit(exitCode);
		}
		
		System.out.println("The BIN load completed.");
	}
}
