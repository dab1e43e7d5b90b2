package belvidor.realtime.sdk.jdbc;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;
import javax.sql.DataSource;

import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * This class contains all the logic required for generating a data source
 */
class DataSourceCreator 
{	
	/*
	 * Platform constants
	 */
	private static class Platform
	{
		private static final String SQL_SERVER = "sqlserver";		
		private static final String DB2_LUW		  = "db2luw";
	}
	
	/*
	 * Vendor constants
	 */
	private static class Vendor
	{
		private static final String MICROSOFT = "Microsoft";
		private static final String JTDS	  = "jtds";
		private static final String IBM		  = "ibm";
	}
	
	/*
	 * Standard Belvidor data sources
	 */
	enum DefaultDataSource
	{
		REALTIME("realtime", "realtime", "REALTIME", "Realtime"),
		POSTCARD("postcard", "postcard", "POSTCARD", "PostCard"),
		OFFICE("belvidor_office", "belvidor_office", "OFFICE", "Office"),
		TOKENSERVER("tokenserver", "tokenserver", "TOKENSERVER", "Token Server");
		
		private String datasource_name;
		private String datasbase_name;
		private String schema_name;
		private String description;
		
		private DefaultDataSource(String datasource_name, String database_name, String schema_name, String description) 
		{
			this.datasource_name = datasource_name;
			this.datasbase_name = database_name;
			this.schema_name = schema_name;
			this.description = description;
		}
		
		public String getDataSource()
		{
			return datasource_name;
		}
		
		public String getDatabase()
		{
			return datasbase_name;
		}
		
		public String getSchema()
		{
			return schema_name;
		}
		
		public String getDescription()
		{
			return description;
		}
	}
	
	
	/*
	 * Class variables
	 */
	private BufferedReader reader = null;
	private CommandLineArgs arguments = null;
	
	/*
	 * Parameter variables
	 */
	private String	platform 		   = null;
	private String	vendor             = null;
	private String	name               = null;
	private	String 	description        = null;
	private String 	server             = null;
	private	int 	port        	   = 0;
	private	String 	database           = null;
	private String 	schema   		   = null;
	private String 	username 		   = null;
	private	String 	password 		   = null;
	private	boolean trusted_auth 	   = false;
	private Short	security_mechanism = null;
	private Short   encryption_algorithm = null;
	private boolean encrypt_connections = false;
	private String  mac_address		   = null;
		
	
	/**
	 * Constructor.
	 */
	// To facilitate static invocation
	private DataSourceCreator()
	{	
		reader = new BufferedReader(new InputStreamReader(System.in));
	}
	
	/**
	 * Constructor
	 *  
	 * @param arguments - optional command line arguments. Can be null
	 */
	private DataSourceCreator(CommandLineArgs arguments)
	{	
		this();
		this.arguments = arguments;
	}
	
	/**
	 * Executes the DataSourceCreator utility
	 * 
	 * @param reader - A buffered reader that will read the required data source creation parameters.
	 */
	public static void create(BufferedReader reader)
	{
		create(reader, null);
	}

	/**
	 * Executes the DataSourceCreator utility
	 * 
	 * @param reader - A buffered reader that will read the required data source creation parameters.
	 * @param arguments - command line arguments. Can be null
	 */
	static void create(BufferedReader reader, CommandLineArgs arguments)
	{
		try
		{
			DataSourceCreator data_source_creator = new DataSourceCreator(arguments);
			data_source_creator.reader = reader;
			
			// Parameters are gathered before anything is bound, so a failed prompt leaves no
			// partial data source behind.
			data_source_creator.getParameters();
			data_source_creator.createDataSource();
			data_source_creator.printFooter();
		}
		catch(DataSourceUtils.XInvalidArgumentException arg_ex)
		{
			throw arg_ex;
		}
		catch(Exception e)
		{
			// Big catch all.
			e.printStackTrace();
		}
	}
	
	/**
	 * Method used for a static invocation of this class
	 */
	public static void create()
	{		create(new BufferedReader(new InputStreamReader(System.in)));
	}
	

	/*
	 * *********************************************************************************
	 * Class Methods
	 * *********************************************************************************
	 */	
	
	/**
	 * This method is invoked to execute this utility.
	 */
	public void execute(String[] args)
	{
		try
		{
			this.printHeader();
			this.getParameters();
			this.createDataSource();
			this.printFooter();
		}
		catch(Exception e)
		{
			// Big catch all.
			e.printStackTrace();
		}
	}
	
	/**
	 * Retrieve the parameters required to create a data source.
	 * 
	 * @throws Exception An Exception if an error occurred.
	 */
	protected void getParameters() throws Exception
	{
		// The order of these calls matters: later prompts read fields set by earlier ones.
		// Platform must be known before schema, port and vendor. Name must be known before
		// description. Vendor must be known before security mechanism, encrypt connections and MAC
		// address. Security mechanism must be known before encryption algorithm, and server before
		// the MAC lookup.
		name				= this.getDataSourceName();			
		platform 			= this.getPlatform();
		database			= this.getDatabaseName();	
		schema				= this.getSchemaName();
		server				= this.getServerName();
		port 				= this.getServerPort();
		description 		= this.getDataSourceDescription();
		vendor 				= this.getVendor();
		security_mechanism  = this.getSecurityMechanism();
		encryption_algorithm= this.getEncryptionAlgorithm();
		encrypt_connections = this.getEncryptConnections();
		mac_address         = this.getMACAddress();
		
		// determine whether we can go with DB auth
		if( vendorCanBeUsedWithDatabaseAuth(platform, vendor) ) 
		{
			username	= this.getDatabaseUserName();
			
			if( username != null )
		    	password = this.getDatabasePassword();
			else
				trusted_auth = true;		
		}
		else
			trusted_auth = true;
	}
	
	
	/*
	 * *********************************************************************************
	 * Parameter Supply Methods
	 * *********************************************************************************
	 */	
	
	/**
	 * Method used for retrieving the SQL platform parameter.
	 * 
	 * @return The platform selected as a String.
	 */
	protected String getPlatform()
	{
		Integer selection = DataSourceUtils.Parameter.PLATFORM.getAsSelection(this.arguments);
		
		// retrieval of the selection via the command line failed or was not specified
		if( selection == null )
		{
			selection = displayOptions(
					" Select the database platform." ,
					new String[] {"Microsoft SQL Server", "IBM DB2 LUW (Linux/Unix/Windows)"});
		}
		
		// The switch unboxes the Integer. From the menu it is always 1 or 2, because
		// displayOptions loops until the value is in range.
		switch(selection)
		{
			case 1:	return Platform.SQL_SERVER;
			// DB2 LUW needs a password, and that can only be typed at the console, so a command
			// line run stops the process here with exit code 1.
			case 2:	
				if( this.arguments != null )
					printErrorAndExit("Create operation for IBM DB2 LUW data source is not supported via the command line interface.");
			
				return Platform.DB2_LUW;
			default: return null;
		}
	}
	
	/**
	 * Method used for retrieving the driver vendor parameter.
	 * 
	 * @return The vendor selected as a String.
	 */
	protected String getVendor()
	{
		String vendor = null;
		boolean vendor_selected = false;
		
		// Loops until a vendor is accepted. An interactive user who answers N to the trusted-only
		// warning is asked for the vendor again. A command line run always accepts the first
		// choice.
		while( !vendor_selected ) 
		{
			if( this.platform.equals(Platform.SQL_SERVER) )
				vendor = getSqlServerVendor();
			else if( this.platform.equals(Platform.DB2_LUW) )
				vendor = getDb2LUWVendor();
			else
				return null;
			
			// Only the SQL Server plus Microsoft combination reaches the else branch, because
			// vendorCanBeUsedWithDatabaseAuth returns false for nothing else.
			if( this.vendorCanBeUsedWithDatabaseAuth(this.platform, vendor) )
				vendor_selected = true;
			else
			{
				String warning_str = "The selected database driver vendor (" + vendor.toUpperCase() + ") can only be used with trusted authentication.";
				
				// ask the interactive user to confirm a vendor that only supports trusted authentication
				if( this.arguments == null )
					vendor_selected = readInputAsYesNo( warning_str +  " Continue ?");
				else
					vendor_selected = true;
			}
		}
		
		return vendor;
	}
	
	/**
	 * Method used to get the SQL Server variant of the database driver vendor parameter.
	 * 
	 * @return The vendor selected as a String.
	 */
	protected String getSqlServerVendor()
	{
		Integer selection = DataSourceUtils.Parameter.VENDOR_SQL.getAsSelection(this.arguments);
		// retrieval of the selection via the command line failed or was not specified
		
		if( selection == null )		
		{
			selection = displayOptions(
					" Select a database driver vendor.",
					new String[] {"jTDS", "Microsoft"});
		}
		
		switch(selection)
		{
			case 1:	return Vendor.JTDS;
			case 2:	return Vendor.MICROSOFT;
			default: return null;
		}		
	}
	
	/**
	 * Method used to get the DB2 LUW variant of the database driver vendor parameter.
	 * 
	 * @return The vendor selected as a String.
	 */
	protected String getDb2LUWVendor()
	{
		Integer selection = DataSourceUtils.Parameter.VENDOR_DB2.getAsSelection(this.arguments);
		
		// retrieval of the selection via the command line failed or was not specified
		if( selection == null )
		{
			selection = displayOptions(
					" Select a database driver vendor.",
					new String[] {"IBM"});
		}
		
		switch(selection)
		{
			case 1:	return Vendor.IBM;
			default: return null;
		}		
	}
	
	/**
	 * Method used for retrieving the data source name parameter.
	 * 
	 * @return The data source name selected as a String.
	 */
	protected String getDataSourceName()
	{
		Integer selection = DataSourceUtils.Parameter.DATA_SOURCE_NAME.getAsSelection(this.arguments);
		// retrieval of the selection via the command line failed or was not specified
		if( selection == null )
		{
			selection = displayOptions(
				" Select a data source name to uniquely identify the data source.",
				new String[] 
					{
						DefaultDataSource.REALTIME.getDescription()   + " (" + DefaultDataSource.REALTIME.getDataSource()   + ")",
						DefaultDataSource.POSTCARD.getDescription()   + " (" + DefaultDataSource.POSTCARD.getDataSource()   + ")",
						DefaultDataSource.OFFICE.getDescription()     + " (" + DefaultDataSource.OFFICE.getDataSource()     + ")",
						DefaultDataSource.TOKENSERVER.getDescription() + " (" + DefaultDataSource.TOKENSERVER.getDataSource() + ")",
						"Custom"
					});
		}
				
		switch(selection)
		{
			case 1:	return DefaultDataSource.REALTIME.getDataSource();
			case 2: return DefaultDataSource.POSTCARD.getDataSource();
			case 3: return DefaultDataSource.OFFICE.getDataSource();
			case 4:	return DefaultDataSource.TOKENSERVER.getDataSource();
			case 5:	return this.getCustomDataSourceName();
			default: return null;
		}
	}
	
	/**
	 * Method used for retrieving a non-standard data source name.
	 * 
	 * @return The data source name selected as a String.
	 */
	protected String getCustomDataSourceName()
	{
		// With command line arguments, the custom name is taken from the same DATA_SOURCE_NAME
		// parameter that chose the menu entry.
		String datasource = DataSourceUtils.Parameter.DATA_SOURCE_NAME.getAsString(this.arguments);
		// retrieval of the selection via the command line failed or was not specified
		if( datasource == null )
		{
			printSeparator();
			datasource = readInputAsString("Enter the data source name");
			// An interactive user is asked again until the name has no space. A command line value
			// with a space fails at once instead.
			while(datasource.indexOf(' ') != -1 )
			{				
				datasource = readInputAsString("Enter the data source name (no spaces)");
			}
		}
		else if( datasource.indexOf(' ') != -1 )
			throw new XInvalidInput("Data source name cannot contain spaces.");
		
		return datasource;
	}
	
	/**
	 * Method used for retrieving the data source description.
	 * 
	 * @return The description selected as a String.
	 */
	protected String getDataSourceDescription()
	{
		// The four standard names get their fixed descriptions. For example, "postcard" gives
		// "PostCard" without asking. Any other name asks for a description.
		if( this.name.equals( DefaultDataSource.REALTIME.getDataSource() ) )
			return DefaultDataSource.REALTIME.getDescription();
		else if( this.name.equals( DefaultDataSource.POSTCARD.getDataSource() ) )
			return DefaultDataSource.POSTCARD.getDescription();
		else if( this.name.equals( DefaultDataSource.OFFICE.getDataSource() ) )
			return DefaultDataSource.OFFICE.getDescription();
		else if( this.name.equals( DefaultDataSource.TOKENSERVER.getDataSource() ) )
			return DefaultDataSource.TOKENSERVER.getDescription();		
		else
		{
			String description = DataSourceUtils.Parameter.DESCRIPTION.getAsString(this.arguments);
			
			if( description == null )
			{
				printSeparator();
				description = readInputAsString("Enter the data source description");
			}
			
			return description;
		}
	}
	
	/**
	 * Method used for retrieving the database server name parameter.
	 * 
	 * @return The server entered as a String.
	 */
	protected String getServerName()
	{
		Integer selection = DataSourceUtils.Parameter.SERVER_NAME.getAsSelection(this.arguments);
		// retrieval of the selection via the command line failed or was not specified
		if( selection == null )
		{
			selection = displayOptions(
					" Select the database server name.",
					new String[] {"localhost", "Custom"});
		}
		
		switch(selection)
		{
			case 1:	return "localhost"; 
			case 2: return getCustomServerName(); 
			default: return null;
		}
	}
	
	/**
	 * Method used for retrieving a custom server name.
	 * 
	 * @return The custom server entered as a String.
	 */
	protected String getCustomServerName()
	{
		String server = DataSourceUtils.Parameter.SERVER_NAME.getAsString(this.arguments);
		// retrieval of the selection via the command line failed or was not specified
		if( server == null )
		{
			printSeparator();
			server = readInputAsString("Enter server name");
		}
		
		return server;
	}
	
	/**
	 * Method used for retrieving the database server port parameter.
	 * 
	 * @return The server port entered as an integer.
	 */
	protected int getServerPort()
	{
		// Default ports depend on the platform: 1433 for SQL Server and 50001 for DB2 LUW. The
		// default option label shows the same number.
		String default_option 	= null;  
		int    default_port   	= 0;
		
		if( this.platform.equals(Platform.SQL_SERVER) )
		{
			default_option = "Microsoft SQL Server (1433)";
			default_port   = 1433;
		}
		else if( this.platform.equals(Platform.DB2_LUW) )
		{
			default_option = "IBM DB2 LUW (50001)";
			default_port   = 50001;
		}
		
		Integer selection = DataSourceUtils.Parameter.SERVER_PORT.getAsSelection(this.arguments);
		// retrieval of the selection via the command line failed or was not specified
		if( selection == null )
		{
			selection = displayOptions(
					" Select the database server port.",
					new String[] {default_option, "Custom"});
		}
		
		switch(selection)
		{
			case 1:	return default_port;
			case 2: return getCustomServerPort();
			default: return 0;
		}
	}
	
	/**
	 * Method used for retrieving the custom server port parameter.
	 * 
	 * @return The custom server port entered as an integer.
	 */
	protected int getCustomServerPort()
	{
		Integer port = DataSourceUtils.Parameter.SERVER_PORT.getAsInteger(this.arguments);
		// retrieval of the selection via the command line failed or was not specified
		if( port == null )
		{
			printSeparator();
			port = readInputAsInt("Enter server port");
		}
		
		return port;
	}
	
	/**
	 * Method used for retrieving the database name parameter.
	 * 
	 * @return The database name entered as a String.
	 */
	protected String getDatabaseName()
	{
		Integer selection = DataSourceUtils.Parameter.DATABASE_NAME.getAsSelection(this.arguments);
		// retrieval of the selection via the command line failed or was not specified
		if( selection == null )
		{
			selection = displayOptions(
					" Select a database name.",
					new String[] 
						{
							DefaultDataSource.REALTIME.getDescription()   + " (" + DefaultDataSource.REALTIME.getDatabase()   + ")",
							DefaultDataSource.POSTCARD.getDescription()   + " (" + DefaultDataSource.POSTCARD.getDatabase()   + ")",
							DefaultDataSource.OFFICE.getDescription()     + " (" + DefaultDataSource.OFFICE.getDatabase()     + ")",
							DefaultDataSource.TOKENSERVER.getDescription() + " (" + DefaultDataSource.TOKENSERVER.getDatabase() + ")",
							"Custom"
						});
		}
		
		switch(selection)
		{
			case 1:	return DefaultDataSource.REALTIME.getDatabase();
			case 2: return DefaultDataSource.POSTCARD.getDatabase();
			case 3: return DefaultDataSource.OFFICE.getDatabase();
			case 4: return DefaultDataSource.TOKENSERVER.getDatabase();
			case 5: return getCustomDatabaseName();
			default: return null;
		}
	}
	
	/**
	 * Method used for retrieving the credentials encryption algorithm.
	 * 
	 * @return The encryption algorithm as a short.
	 */
	protected Short getEncryptionAlgorithm()
	{
		// An encryption algorithm is asked for only when the encrypted-credentials mechanism was
		// chosen, so this must run after getSecurityMechanism. AES-256 is the only choice offered.
		if( IBMDB2UniversalDriverStrategy.ESecurityMechanism.ENCRYPTED_CREDENTIALS.getShortValue().equals(this.security_mechanism))
		{
			// only certain database vendors support encryption algorithm
			
			Integer selection = DataSourceUtils.Parameter.IBM_ENCRYPTION_ALGORITHM.getAsSelection(this.arguments);
			if( selection == null )
			{
				selection = displayOptions(
						" Select a credentials encryption algorithm.",
						new String[] {IBMDB2UniversalDriverStrategy.EEncryptionAlgorithm.AES_256.getDescription()});
			}
			
			switch(selection)
			{
				case 1:	return IBMDB2UniversalDriverStrategy.EEncryptionAlgorithm.AES_256.getShortValue();
			}		
		}
		
		return null; 
	}
	
	/**
	 * Method used for retrieving the credentials security mechanism.
	 * 
	 * @return The security mechanism as a short.
	 */
	protected Short getSecurityMechanism()
	{
		Integer selection = null;
				
		// Security mechanisms are offered only for the IBM vendor. For every other vendor this
		// returns null, and createDataSource then prints no security line.
		if( Vendor.IBM.equals(this.vendor))
		{
			// only certain database vendors support security mechanisms
			
			selection = DataSourceUtils.Parameter.IBM_SECURITY.getAsSelection(this.arguments);
			if( selection == null )
			{
				selection = displayOptions(
						" Select a credentials security mechanism.",
						new String[] 
						{
							IBMDB2UniversalDriverStrategy.ESecurityMechanism.ENCRYPTED_CREDENTIALS.getDescription(),
							IBMDB2UniversalDriverStrategy.ESecurityMechanism.CLEAR_CREDENTIALS.getDescription() });
			}
			
			switch(selection)
			{
				case 1:	return IBMDB2UniversalDriverStrategy.ESecurityMechanism.ENCRYPTED_CREDENTIALS.getShortValue();
				case 2:	return IBMDB2UniversalDriverStrategy.ESecurityMechanism.CLEAR_CREDENTIALS.getShortValue();
			}		
		}
		
		return null; 
	}
	
	/**
	 * Method used for retrieving the database schema name parameter.
	 * 
	 * @return The schema name entered as a String.
	 */
	protected String getSchemaName()
	{
		// A schema is asked for only on DB2 LUW. On SQL Server it stays null.
		if( this.platform.equals(Platform.DB2_LUW))
		{
			Integer selection = DataSourceUtils.Parameter.SCHEMA_NAME.getAsSelection(this.arguments);
			// retrieval of the selection via the command line failed or was not specified
			if( selection == null )
			{
				selection = displayOptions(
						" Select a schema name.",
						new String[] 
							{
								DefaultDataSource.REALTIME.getDescription()   + " (" + DefaultDataSource.REALTIME.getSchema()   + ")",
								DefaultDataSource.POSTCARD.getDescription()   + " (" + DefaultDataSource.POSTCARD.getSchema()   + ")",
								DefaultDataSource.OFFICE.getDescription()     + " (" + DefaultDataSource.OFFICE.getSchema()     + ")",
								DefaultDataSource.TOKENSERVER.getDescription() + " (" + DefaultDataSource.TOKENSERVER.getSchema() + ")",
								"Custom"
							});
			}
			
			switch(selection)
			{
				case 1:	return DefaultDataSource.REALTIME.getSchema();
				case 2: return DefaultDataSource.POSTCARD.getSchema();
				case 3: return DefaultDataSource.OFFICE.getSchema();
				case 4: return DefaultDataSource.TOKENSERVER.getSchema();
				case 5: return getCustomSchemaName();
			}		
		}
		
		return null; 
	}
	
	/**
	 * Method used for retrieving a non-standard database name.
	 * 
	 * @return The database name entered as a String.
	 */
	protected String getCustomDatabaseName()
	{
		String database = DataSourceUtils.Parameter.DATABASE_NAME.getAsString(this.arguments);
		// retrieval of the selection via the command line failed or was not specified
		if( database == null )
		{
			printSeparator();
			database = readInputAsString("Enter database name");
		}
		
		return database;
	}
	
	/**
	 * Method used for retrieving a non-standard database schema name.
	 * 
	 * @return The schema name entered as a String.
	 */
	protected String getCustomSchemaName()
	{
		String schema = DataSourceUtils.Parameter.SCHEMA_NAME.getAsString(this.arguments);
		// retrieval of the selection via the command line failed or was not specified
		if( schema == null )
		{
			printSeparator();
			schema = readInputAsString("Enter schema name");
		}
		
		return schema;
	}
	
	/**
	 * Method used for retrieving the database user name that will be used for database authentication.
	 * 
	 * @return The database user name selected as a String; null if trusted authentication is used.
	 */
	protected String getDatabaseUserName()
	{
		// cannot use the command line for this
		printSeparator();
		
		// A username is never taken from the command line. Returning null here makes a command
		// line run use trusted authentication.
		if( this.arguments != null)
			return null;
		
		String trusted_auth_msg = "";
		if( this.platform.equals(Platform.SQL_SERVER) )
			trusted_auth_msg = " (enter for trusted authentication)";
		
		String username = readInputAsString("Enter database username" + trusted_auth_msg);
		
		// An empty entry means trusted authentication. The prompt says so only for SQL Server.
		return username.equals("") ? null : username;
	}
	
	/**
	 * Method used for retrieving the database password.
	 * 
	 * @return The database password selected as a String.
	 */
	protected String getDatabasePassword() throws Exception
	{
		// cannot use the command line for this
		printSeparator();
		
		this.password = getSecurePassword("Enter database password");
		
		return password;
	}
	
	
	/**
	 * Method used for indiciating whether the driver should attempt to encrypt 
	 *  
	 * @return The value encrypt connections indictor.
	 */
	protected boolean getEncryptConnections()
	{
		// Only the Microsoft driver on SQL Server offers connection encryption. From the command
		// line, selection 1 means yes and any other value means no.
		if( this.platform.equals(Platform.SQL_SERVER) && this.vendor.equals(Vendor.MICROSOFT))
		{
			Integer selection = DataSourceUtils.Parameter.ENCRYPT_CONNECTIONS.getAsSelection(this.arguments);
			if( selection == null ) 
			{
				printSeparator();
				return readInputAsYesNo("Encrypt Connections?");
			}
			else
			{
				return Integer.valueOf(1).equals(selection);
			}
		}
	
		// this option is only supported by Microsoft driver on SQL Server
		return false;
	}

	/**
	 * Method used for retrieving the System MAC address of the database server.
	 * 
	 * @return The MAC address as a String or null if not applicable.
	 */
	protected String getMACAddress()
	{
		// A MAC address is asked for only with the jTDS driver and is passed only to
		// createJtdsDataSource.
		if( this.vendor.equals(Vendor.JTDS) )
		{
			String auto_populate_option = "Dynamically obtain MAC address";
			
			Integer selection = DataSourceUtils.Parameter.MAC_ADDRESS.getAsSelection(this.arguments);
			// retrieval of the selection via the command line failed or was not specified
			if( selection == null )
			{
				selection = displayOptions(
						" Select the MAC address.",
						new String[] {"Ignore", 
									  auto_populate_option,
									  "Custom [Format: MMMMMMSSSSSS / MM-MM-MM-SS-SS-SS / MM:MM:MM:SS:SS:SS]"});
			}
			
			switch(selection)
			{
				case 1:	return null;
				case 2: return getActualMACAddress();
				case 3: return getCustomMACAddress();
			}
		}
		
		return null; 
	}
	
	/**
	 * Method used for retrieving the System MAC address of the database server.
	 * 
	 * @return The MAC address as a String or null if not applicable.
	 */
	protected String getActualMACAddress()
	{
		try
		{
			InetAddress server_ip = null;
			
			// "localhost" is resolved with getLocalHost rather than by name, so the lookup finds
			// the machine's real interface address instead of loopback.
			if( this.server.equalsIgnoreCase("localhost"))
				server_ip = InetAddress.getLocalHost();
			else
				server_ip = InetAddress.getByName(this.server);
			
			NetworkInterface nic = NetworkInterface.getByInetAddress(server_ip);
			// No interface owns the address when the server is remote, and some interfaces have no
			// hardware address. Either way the code falls through to the manual menu below.
			byte[] actual_mac_address = nic == null ? null : nic.getHardwareAddress(); 
			
			if( actual_mac_address != null)
			{
				StringBuilder mac_address = new StringBuilder();
				
				for (int i = 0; i < actual_mac_address.length; i++) 
				{
					// Each byte becomes two uppercase hex digits with no separator. For example,
					// bytes 00 1A 2B 3C 4D 5E give "001A2B3C4D5E", the same 12-character form a
					// custom entry is reduced to.
					String mac_value = String.format("%02X", actual_mac_address[i]);
					mac_address.append(mac_value);
				}
				
				return mac_address.toString();
			}			
		}
		catch( UnknownHostException ignore) {}
		catch( SocketException ignore ) {}
		
		Integer selection = DataSourceUtils.Parameter.MAC_ADDRESS.getAsSelection(this.arguments);
		// retrieval of the selection via the command line failed or was not specified
		if( selection == null )
		{
			selection = displayOptions(
					" Unable to dynamically obtain MAC address. Select the MAC address.",
					new String[] {"Ignore",
								  "Custom [Format: MMMMMMSSSSSS / MM-MM-MM-SS-SS-SS / MM:MM:MM:SS:SS:SS]"});
		}
		
		switch(selection)
		{
			case 1:	return null;
			case 2: return getCustomMACAddress();
		}
		
		return null; 
	}	
	
	/**
	 * Method used for retrieving the a Custom MAC address.
	 * 
	 * @return The MAC address as a String.
	 */
	protected String getCustomMACAddress()
	{
		String mac_address = DataSourceUtils.Parameter.MAC_ADDRESS.getAsString(this.arguments);
		// retrieval of the selection via the command line failed or was not specified
		if( mac_address == null )
		{
			printSeparator();
			mac_address = readInputAsString("Enter MAC address");
			
			// A separated form such as "00-1A-2B-3C-4D-5E" or "00:1a:2b:3c:4d:5e" has its
			// separators removed, giving "001A2B3C4D5E". Any other 12-character entry is kept
			// exactly as typed.
			if (validateMAC(mac_address) ) 
			{
				// Removing everything except letters and digits also drops the ':' and '-'
				// separators.
				mac_address = mac_address.replaceAll("[^A-Za-z0-9]", ""); //remove : and - characters
			}
			else if( mac_address.length() != 12 )
			{
				printSeparator();
				System.out.println(" Invalid MAC specified. Use correct format.");
				mac_address = getMACAddress();
			}
		}
		
		return mac_address;
	}

	private boolean validateMAC(String mac_address) 
	{
		// Requires exactly six hex pairs joined by ':' or '-', anchored at both ends. The bare
		// 12-digit form does not match here.
		Pattern p = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$");
		Matcher m = p.matcher(mac_address);
		return m.find();	
	}

	/*
	 * *********************************************************************************
	 * Create DataSource Method
	 * *********************************************************************************
	 */	
	
	/**
	 * Creates the data source using the parameters supplied
	 */
	protected void createDataSource()
	{
		printSeparator();
		System.out.println(" Creating DataSource ... ");
		System.out.println();
		System.out.println("   Platform .............. : " + this.platform);
		System.out.println("   Vendor ................ : " + this.vendor);
		System.out.println("   DataSource ............ : " + this.name);
		System.out.println("   Description ........... : " + this.description);
		System.out.println("   Server Name ........... : " + this.server);
		System.out.println("   Server Port ........... : " + this.port);
		System.out.println("   Database .............. : " + this.database);
		if( this.trusted_auth )
			System.out.println("   Authentication ........ : Trusted");
		else
		{
			System.out.println("   Authentication ........ : Database");
			System.out.println("   Username .............. : " + this.username);
		}
		if( this.security_mechanism != null )
			System.out.println("   Security Mechanism .... : " + IBMDB2UniversalDriverStrategy.ESecurityMechanism.getDescriptionOf(this.security_mechanism));
		if( this.encryption_algorithm != null )
			System.out.println("   Encryption Algorithm .. : " + IBMDB2UniversalDriverStrategy.EEncryptionAlgorithm.getDescriptionOf(this.encryption_algorithm));
		
		// The values are printed before binding, so the summary appears even if the binding then
		// fails.
		String encrypt_connections_str = "Not supported on " + this.platform + " with " + this.vendor;
		if( this.encrypt_connections )
			encrypt_connections_str = "Yes";
		else
			encrypt_connections_str = "No";
		System.out.println("   Encrypt Connections ... : " + encrypt_connections_str);
		
		if( this.mac_address != null )
			System.out.println("   MAC Address ........... : " + this.mac_address);		
		System.out.println();
	
		try
		{
			// Each vendor string is handled by exactly one creator. A null vendor would fail here,
			// since every vendor prompt returns a value from a validated menu.
			if( this.vendor.equals(Vendor.JTDS) )
				this.createJtdsDataSource();			
			else if(this.vendor.equals(Vendor.IBM) )
			    this.createIBMDataSource();
			// Microsoft driver
			else if(this.vendor.equals(Vendor.MICROSOFT) )
				this.createMicrosoftDataSource();
		}
		catch( NamingException e )
		{
			// A naming failure prints the full stack trace and ends the process with exit code 1.
			// It is not passed on to the caller.
			printErrorAndExit("An error occurred while working with the datasource or bindings file. Details of the exception: " + Format.toStackBackTrace(e));
		}
	}
	
	/**
	 * Creates a JSQL Connect Data Source.
	 * @throws NamingException 
	 * 
	 * @deprecated
	 */
	@Deprecated
	protected void createJSQLConnectDataSource(boolean trusted_auth) throws NamingException
	{
		DataSource datasource;
				
		if( trusted_auth )
			datasource = DataSourceFactory.getJSQLConnectSQLServerDataSource(this.description, this.server, this.port, this.database);
		else
			datasource = DataSourceFactory.getJSQLConnectSQLServerDataSource(this.description, this.server, this.port, this.database, this.username, this.password);
		
		DataSourceBinder.getInstance().rebindDataSource(this.name, datasource);
	}
	
	/**
	 * Creates a jTDS Data Source.
	 * @throws NamingException 
	 */
	protected void createJtdsDataSource() throws NamingException
	{
		DataSource datasource;
				
		if( trusted_auth )
			datasource = DataSourceFactory.getJtdsSQLServerDataSource(this.description, this.server, this.port, this.database, this.mac_address);
		else
			datasource = DataSourceFactory.getJtdsSQLServerDataSource(this.description, this.server, this.port, this.database, this.username, this.password, this.mac_address);
		
		DataSourceBinder.getInstance().rebindDataSource(this.name, datasource);
	}
	
	/**
	 * Creates a Microsoft Data Source.
	 * @throws NamingException 
	 */
	protected void createMicrosoftDataSource() throws NamingException
	{
		// The Microsoft source gets no username or password, which matches
		// vendorCanBeUsedWithDatabaseAuth allowing only trusted authentication for it.
		DataSource datasource = DataSourceFactory.getMicrosoftSQLServerDataSource(this.description, this.server, this.port, this.database, this.encrypt_connections);
				
		DataSourceBinder.getInstance().rebindDataSource(this.name, datasource);
	}		
	
	/**
	 * Creates the IBM data source 
	 * @throws NamingException 
	 */
	protected void createIBMDataSource() throws NamingException
	{
		DataSource datasource = null;
		
		// Username and password are null when trusted authentication was chosen, and so is any
		// mechanism or algorithm that was never asked for.
		datasource = DataSourceFactory.getDB2UniversalDataSource(this.description, this.server, this.port, this.database, this.schema, this.username, this.password, this.security_mechanism, this.encryption_algorithm);
		
		DataSourceBinder.getInstance().rebindDataSource(this.name, datasource);
	}
	
	/**
	 * Checks whether the a combination of database platform, driver vendor can be supported with the alternative database authentication mechanism.
	 * 
	 * @param The SQL/DB2 platform
	 * @param The database vendor
	 * 
	 * @return A boolean indicator set to true when database authentication can be used with the supplied platform and vendor.
	 */
	protected boolean vendorCanBeUsedWithDatabaseAuth(String platform, String vendor)
	{
		// Returns false only for SQL Server with the Microsoft driver. Every other platform and
		// vendor pair, including unknown ones, allows database authentication.
		if( platform.equals(Platform.SQL_SERVER) )
		{
			if( vendor.equals(Vendor.MICROSOFT))
				return false;
			else
				return true;
		}
		else if( platform.equals(Platform.DB2_LUW))
		{
			return true;
		}
		else
			return true;
	}
	
	
	
	/*
	 * *********************************************************************************
	 * Heading / Footer 
	 * *********************************************************************************
	 */		
	/**
	 * Prints the program header
	 */
	private void printHeader() 
	{
		System.out.println();
		System.out.println("=============================================================================");
		System.out.println(" Belvidor Realtime Framework DataSource Creator");
		System.out.println("=============================================================================");
		System.out.println();
		System.out.println(" NOTE: This tool requires the database password to be entered in the clear!");
	}
	
	/**
	 * Print a seperating line.
	 */
	private void printSeparator()
	{
		System.out.println();
		System.out.println(" ---------------------------------------------------------------------------");
		System.out.println();
	}
	
	/**
	 * Prints the program footer.
	 */
	private void printFooter()
	{
		System.out.println(" Data source created successfully.");
		System.out.println();
		System.out.println("=============================================================================");
		System.out.println();
	}

	/*
	 * *********************************************************************************
	 * Screen I/O 
	 * *********************************************************************************
	 */		
	/**
	 * Display an option list to the screen
	 * 
	 * @param msg An informative header
	 * @param options The list of options to choose from
	 * 
	 * @return The selected option.
	 */
	private int displayOptions(String msg, String[] options)
	{
		printSeparator();
		System.out.println(msg);
		System.out.println();
		
		System.out.println(" Available options:");
		System.out.println();
		// Options are shown numbered from 1, which matches the case labels used by every caller.
		for(int i=0; i<options.length; ++i)
			System.out.println("  " + (i+1) + ". " + options[i]);

		System.out.println();
		
		int selection = readInputAsInt("Enter selection");
		// Asks again until the value is from 1 to the number of options, so callers only ever
		// switch on a listed choice.
		while( selection < 1 || selection > options.length )
		{
			selection = readInputAsInt("Enter selection (1 - " + options.length + ")");
		}

		return selection;
	}
	
	/**
	 * Prints an error message and exits
	 * 
	 * @param msg The error message to print out
	 */
	private void printErrorAndExit(String msg)
	{
		System.out.println(" " + msg);
		// Ends the whole JVM with status 1. Code after this call does not run.
		System.exit(1);
	}
	

	/*
	 * *********************************************************************************
	 * Input Methods
	 * *********************************************************************************
	 */	
	
	/**
	 * Read an input parameter from the command line
	 * 
	 * @param prompt The prompt shown on the console.
	 * 
	 * @return The entered parameter as a String
	 */
	private String readInputAsString(String prompt) 
	{
		System.out.print(" " + prompt + ": ");
		
		try
		{
			// Returns null at end of input. The read error is discarded and also gives null.
			return reader.readLine();
		}
		catch(IOException e)
		{
			// ignore this
		}
		
		return null;
	}
	
	/**
	 * Read an input parameter from the command line
	 * 
	 * @param prompt The prompt shown on the console.
	 * 
	 * @return The entered parameter as an int
	 */
	private int readInputAsInt(String prompt) 
	{
		boolean success = false;
		int value = 0;
		
		while( !success )
		{
			try
			{
				String input = readInputAsString(prompt);
				if( input == null )
					throw new XInvalidInput("No input available for: " + prompt);
				value = Integer.valueOf(input);
				success = true;
			}
			catch(NumberFormatException e)
			{
				// The "(integer required)" hint is added only once, however many bad entries
				// follow.
				if( !prompt.endsWith("(integer required)"))
					prompt += (" (integer required)");
			}
		}
		
		return value;
	}

	/**
	 * Read an input option from the command line
	 * 
	 * @param prompt The prompt shown on the console.
	 * 
	 * @return true when the entered parameter is yes; false when the value is no
	 */
	private boolean readInputAsYesNo(String prompt) 
	{
		String  value;
		
		while( true )
		{
			// Surrounding blanks are ignored and case does not matter. Anything other than Y or N
			// asks again.
			value = readInputAsString(prompt + " (Y/N)").trim();
			
			if( value.equalsIgnoreCase("Y") )
				return true;
			if( value.equalsIgnoreCase("N") )
				return false;
		}
	}	
	
	/**
	 * Read a password input parameter from the command line.
	 * 
	 * @param msg - The prompt shown on the console.
	 * 
	 * @return The password entered as a String
	 */
	private String getSecurePassword(String msg) throws Exception
	{
        Console console = System.console();
        
        if (console == null) 
        {
        	System.out.println(" Please run this utility from a console.");
        	throw new IOException("No console is available to read the password.");
        }
        
        while(true)
        {
        	System.out.println(" " + msg + ": ");
            char[] password_1 = console.readPassword();
        	System.out.println(" Re-enter the password to confirm: ");
            char[] password_2 = console.readPassword();

            // The two entries are compared as strings. A mismatch prints a separator and asks for
            // both again, and the loop ends only when they match.
            if( String.valueOf(password_1).equals(String.valueOf(password_2)) )
            {
            	System.out.println(" The passwords match.");
            	return String.valueOf(password_2);
            }
            else
            {
            	System.out.println(" The passwords DO NOT match.");
            	printSeparator();
            }
        }
	}	
}
