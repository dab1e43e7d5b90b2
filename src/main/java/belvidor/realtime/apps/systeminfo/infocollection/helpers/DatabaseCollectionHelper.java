/*
 * Supplies SQL for system-information reports and reshapes query results into Section and Property
 * items. getQuery maps an EQuery constant to statement text: it asks JdbcManager for the platform
 * of the default or a named data source and reads the matching static map, and only SQL Server and
 * DB2 LUW have maps. Statement text goes to getPropertyBySectionStatistics or
 * getSectionOnColumnForQuery, which open a connection, run the statement and regroup the rows.
 * getDataSourceDetailSection builds one Section from a data source's driver-strategy settings and,
 * when a connection can be made, its driver metadata. The query maps and the platform set are
 * static and filled once during class initialisation, and instances come only from the lazily
 * created singleton in getInstance.
 */
package belvidor.realtime.apps.systeminfo.infocollection.helpers;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import belvidor.realtime.apps.systeminfo.enums.EDatabasePlatform;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.InfoCollectionFailed;
import belvidor.realtime.sdk.jdbc.ADriverStrategy;
import belvidor.realtime.sdk.jdbc.DatabaseMetaDataAdapter;
import belvidor.realtime.sdk.jdbc.IBMDB2UniversalDriverStrategy;
import belvidor.realtime.sdk.jdbc.JdbcManager;

public class DatabaseCollectionHelper {
	/**
	 * Property key under which getDataSourceDetailSection stores the canonical class name of the
	 * driver strategy's DataSource.
	 */
	public static final String PROPERTY_DATA_SOURCE_CLASS = "Class";
	
	
	/**
	 * Private, so the single shared instance from getInstance is the only one; the class has no
	 * instance fields, so that instance carries no per-call state between callers.
	 */
	private DatabaseCollectionHelper() {
	}
	
	/**
	 * Resolves the query against the default data source's platform by passing a null data source
	 * name to the two-argument overload.
	 */
	public String getQuery(EQuery query) throws XInfoCollection {
		return getQuery(query, null);
	}
	
	/**
	 * Looks up the statement text for query on the platform of the named data source, or of the
	 * default one when datasource is null. It throws XInfoCollection in three cases: the platform
	 * is not in supported_db, the platform's map has no entry for the query, or the platform
	 * lookup fails with SQLException, which is wrapped as the cause.
	 */
	public String getQuery(EQuery query, String datasource) throws XInfoCollection {
		String string_query = null;
		try {
			String db_platform_str = null;
			EDatabasePlatform db_platform = null;
			
			if (datasource == null) {
				db_platform_str = JdbcManager.getDefaultDatabasePlatform().toString();
			} else {
				db_platform_str = JdbcManager.getDatabasePlatform(datasource).toString();
			}
			
			// Slashes are removed before matching, so a platform string containing '/' can still
			// match an enum constant name written without one. A string that matches no constant
			// makes valueOf throw IllegalArgumentException, which this method does not catch.
			db_platform = EDatabasePlatform.valueOf(db_platform_str.replace("/", ""));
			
			// This check runs before the switch, so any platform that reaches the switch is in the
			// supported set. A platform added to supported_db without a matching case would leave
			// string_query null and end in the 'Query not found' error.
			if (! supported_db.contains(db_platform)) {
				throw new XInfoCollection("Database platform not supported: " + db_platform.toString());
			}
			
			switch (db_platform) {
				case SQL_SERVER:
					string_query = sql_server_queries.get(query);
					break;
				case DB2LUW:
					string_query = db2luw_queries.get(query);
					break;
			}
			
			// Also reached when the platform's map lacks the requested constant, because
			// HashMap.get returns null for an absent key.
			if (string_query == null) {
				throw new XInfoCollection("Query not found for db platform: " + query);
			}
		} catch (SQLException se) {
			throw new XInfoCollection("Checking DB platform", se);
		}
		
		return string_query;
	}
	
	/**
	 * This method groups the rows returned by the query into Sections, one per distinct value of the
	 * section_column_name column. Each row adds a property to its Section, named by the value of the
	 * property_column_name column, whose value lists the remaining columns as 'value (Column name) '
	 * @param section_column_name The column name to pivot sections on
	 * @param property_column_name The column name whose values are used as the property names
	 * @param query The query to execute
	 * @param datasource_name The physical datasource name
	 * @return a list of Sections each with a set of properties
	 * @throws XInfoCollection
	 */	
	public List<Section> getPropertyBySectionStatistics(String section_column_name, String property_column_name, String query, String datasource_name) throws XInfoCollection {
		// Filled from the sections map at the end, so the order of the returned list follows
		// HashMap iteration and not the query's ORDER BY.
		List<Section> section_list = new ArrayList<Section>();
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			try {
				// A null datasource_name selects the default connection, the same convention
				// getQuery uses, so one null can be passed to both.
				if (datasource_name == null) {
					cn = JdbcManager.getDefaultConnection();
				} else {
					cn = JdbcManager.getConnection(datasource_name);
				}
				stmt = cn.createStatement();
				rs = stmt.executeQuery(query);
				ResultSetMetaData rsmd = rs.getMetaData();
				int num_columns = rsmd.getColumnCount();
				// Both indexes start at -1 and take the first matching column only. Matching
				// ignores case, so a column the driver reports as 'APPLICATION' matches
				// 'application'. If a name is never found its index stays -1, and the later
				// getString(-1) throws SQLException, which surfaces as XInfoCollection.
				int section_column = -1;
				int property_column = -1;
				
				// Sized num_columns + 1 so it can be indexed directly with JDBC's 1-based column
				// numbers; slot 0 stays unused.
				String[] column_names = new String[num_columns + 1];
				for (int i = 1; i <= num_columns; i++) {
					String orig_name = rsmd.getColumnName(i);
					// Because of the else-if, one column can fill only one role. If both
					// parameters name the same column, the first occurrence becomes the section
					// column and the property index waits for a later column with that name.
					if ((section_column < 0) && (orig_name.equalsIgnoreCase(section_column_name))) {
						section_column = i;
					} else if ((property_column < 0) && (orig_name.equalsIgnoreCase(property_column_name))) {
						property_column = i;
					}
					// Builds the label used in value strings: first letter upper-cased, and
					// underscores in the rest turned into spaces, so 'card_prof' becomes 'Card
					// prof'. A column reported with an empty name would make substring(0, 1) throw
					// StringIndexOutOfBoundsException.
					column_names[i] = orig_name.substring(0, 1).toUpperCase() + orig_name.substring(1).replace('_', ' ');
				}
				
				// Keyed by the section column's text, so rows with equal values share one Section
				// even when they are not adjacent in the result. A null value is a valid HashMap
				// key, so all rows with a NULL section value share one Section as well.
				Map<String, Section> sections = new HashMap<String, Section>();
				Section current_section = null;
				while (rs.next()) {
					// getString returns each key column as text whatever its SQL type, so numeric
					// section values group by their string form.
					String section_column_value = rs.getString(section_column);
					String property_column_value = rs.getString(property_column);
					if (sections.containsKey(section_column_value)) {
						current_section = sections.get(section_column_value);
					} else {
						current_section = new Section(section_column_value);
						sections.put(section_column_value, current_section);
					}
					// Concatenates every column except the two key columns as 'value (Label) ', in
					// column order and with a trailing space. Take the columns application and
					// property as the keys: a row whose value is 'x' and whose enabled is 1 yields
					// 'x (Value) 1 (Enabled) '. A SQL NULL is appended by StringBuilder as the
					// text 'null'.
					StringBuilder vs = new StringBuilder();
					for (int i = 1; i <= num_columns; i++) {
						if ((i != section_column) && (i != property_column)) {
							vs.append(rs.getString(i)).append(" (").append(column_names[i]).append(") ");
						}
					}
					// Each row adds exactly one property to its section, in the order the rows
					// arrive.
					current_section.addProperty(new Property(property_column_value, vs.toString()));
				}
				for (Section s : sections.values()) {
					section_list.add(s);
				}
				// Commit runs only after every row has been read; any exception goes straight to
				// the finally block without committing.
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				// Runs on both success and failure, so the connection, statement and result set
				// are released even when the query throws. Any of them may still be null here if
				// the failure came before it was created.
				JdbcManager.cleanup(cn, stmt, rs);
			}
		} catch (SQLException se) {
			// Wraps the driver error together with the query text, so the message shows which
			// statement failed.
			throw new XInfoCollection("Error while performing query: " + query, se);
		}
		
		return section_list;
	}
	
	/**
	 * This method takes a list of section column names and returns one Section per row returned by the query.
	 * The sections are named as follows: '<section column value 1> (<section column value 2>) (<section column value n>)'
	 * where the first value comes from the first entry of section_column_names; the other columns are added as properties
	 * @param section_column_names An array of columns to build the section name from
	 * @param query The query to execute
	 * @param datasource_name The physical datasource name
	 * @return a list of Sections
	 * @throws XInfoCollection 
	 */
	public List<Section> getSectionOnColumnForQuery(String[] section_column_names, String query, String datasource_name) throws XInfoCollection {
		// One Section per result row is appended here in row order, so unlike
		// getPropertyBySectionStatistics the query's ORDER BY is kept.
		List<Section> section_list = new ArrayList<Section>();
		// Maps each requested section column name to its 1-based index in the result set, with -1
		// meaning not found yet. Its key set decides which columns make up the section name, and
		// its values decide which columns are kept out of the properties.
		Map<String, Integer> section_name_column_reg = new HashMap<String, Integer>();
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String section_column_name = null;
		
		// An empty array is rejected with XInfoCollection before any connection is opened.
		if (section_column_names.length > 0) {
			section_column_name = section_column_names[0];
			
			// Duplicate names collapse into one key. Result-set names are lower-cased before
			// lookup, so only names given here in lowercase can match; 'Node' never matches a
			// column reported as 'NODE' or 'node'.
			for (String s : section_column_names) {
				section_name_column_reg.put(s, -1);
			}
			try {
				try {
					if (datasource_name == null) {
						cn = JdbcManager.getDefaultConnection();
					} else {
						cn = JdbcManager.getConnection(datasource_name);
					}
					stmt = cn.createStatement();
					rs = stmt.executeQuery(query);
					ResultSetMetaData rsmd = rs.getMetaData();
					int num_columns = rsmd.getColumnCount();
					String[] column_names = new String[num_columns + 1];
					for (int i = 1; i <= num_columns; i++) {
						// Lower-casing makes the lookup independent of the case in which the
						// driver reports names.
						String orig_name = rsmd.getColumnName(i).toLowerCase();
						if (section_name_column_reg.containsKey(orig_name)) {
							// Only the first column with a given name is registered. A later
							// column with the same name, as SELECT * over a join can produce, is
							// neither registered nor labelled, so its column_names slot stays null
							// and it is skipped when properties are built.
							if (section_name_column_reg.get(orig_name).intValue() == -1) {
								section_name_column_reg.put(orig_name, i);
							}
						} else {
							// Same label format as in getPropertyBySectionStatistics but applied
							// to the lower-cased name, so 'PARTICIPANT_NAME' becomes 'Participant
							// name'.
							column_names[i] = orig_name.substring(0, 1).toUpperCase() + orig_name.substring(1).replace('_', ' ');
						}
					}
					
					// Every row yields its own Section even when two rows produce the same name;
					// no grouping happens here.
					while (rs.next()) {
						// get section name
						StringBuilder sb = new StringBuilder();
						// The first array entry supplies the leading value. If a requested column
						// is missing from the result, its index is still -1 and getString throws
						// SQLException.
						sb.append(rs.getString(section_name_column_reg.get(section_column_name).intValue()));
						// The other section columns follow as ' (value)' in HashMap key-set order,
						// which need not match the array order. With the columns sap and address
						// holding 'S1' and '5000', the name becomes 'S1 (5000)'.
						for (String key : section_name_column_reg.keySet()) {
							if (! key.equals(section_column_name)) {
								sb.append(" (").append(rs.getString(section_name_column_reg.get(key).intValue())).append(")");
							}
						}
						Section a_section = new Section(sb.toString());
						// A live view of the registered indexes; contains(i) keeps every column
						// that went into the name out of the properties.
						Collection<Integer> col_values = section_name_column_reg.values();
						for (int i = 1; i <= num_columns; i++) {
							// The null check also drops repeated section-named columns, which
							// never received a label.
							if (! col_values.contains(i) && column_names[i] != null) {
								// A SQL NULL is shown as '<Unknown>'. Otherwise the property is
								// named by the column label and holds the column's text.
								a_section.addProperty(new Property(column_names[i], (rs.getString(i) == null) ? "<Unknown>" : rs.getString(i)));
							}
						}
						section_list.add(a_section);
					}
					
					// As in getPropertyBySectionStatistics, commit runs only after all rows are
					// read, and cleanup in the finally block releases the resources on every path.
					JdbcManager.commit(cn, stmt, rs);
				} finally {
					JdbcManager.cleanup(cn, stmt, rs);
				}
			} catch (SQLException se) {
				// The message carries the statement text and the SQLException as its cause.
				throw new XInfoCollection("Error while performing: " + query, se);
			}
		}
		else {
			throw new XInfoCollection("No section column names supplied to getSectionOnColumnForQuery");
		}
		
		return section_list;
	}
	
	/**
	 * Gather datasource detail properties and return it in a Section.
	 * Delegates to getDataSourceDetailSection(String, DataSource).
	 * 
	 * @param datasource_name This param is mandatory
	 * @param datasource This param is mandatory
	 * @param server_name This param will be ignored
	 * @param port This param will be ignored
	 * @return the section with the datasource details
	 * @throws XInfoCollection
	 */
	@Deprecated
	public Section getDataSourceDetailSection(String datasource_name, DataSource datasource, String server_name, String port) throws XInfoCollection {
		return getDataSourceDetailSection(datasource_name, datasource);
	}
	
	/**
	 * Gather datasource detail properties and return it in a Section. 
	 * The following properties will be included:
	 * 	- Type (Driver name)
	 * 	- Class (Data source's class name)
	 * 	- Server
	 * 	- Port
	 * 	- Database
	 * 	- Current Schema
	 * 	- Username
	 * 	- Trusted authentication (True, False)
	 * 	- Encrypt Connections (Yes, No, Not Supported)
	 * 
	 * For IBM DB2 data sources, the following properties will be included if they are also set:
	 * 	- Security Mechanism
	 * 	- Encryption Algorithm
	 * 
	 * @param datasource_name This param is mandatory
	 * @param datasource This param is mandatory
	 * @return the section with the datasource details
	 * @throws XInfoCollection
	 */
	public Section getDataSourceDetailSection(String datasource_name, DataSource datasource) throws XInfoCollection {
		String datasource_type;
		String datasource_class;
		String server_name;
		String port;
		String database;
		String username;
		String current_schema;
		Boolean trusted;
		String encrypt_connections_str;
		Boolean encrypt_connections;
		
		// Created before the try block so that it is returned even when a SQLException cuts the
		// gathering short, in which case it holds the error entry added by the catch.
		Section ds_section = new Section(datasource_name);
		try {
			// The strategy registered for datasource_name supplies the class, server, port,
			// database, configured username and encryption flag.
			ADriverStrategy driver_strategy = JdbcManager.getDriverStrategy(datasource_name);
			
			// getCanonicalName returns null for anonymous or local classes; the Class property
			// then holds null.
			datasource_class = driver_strategy.getDataSource().getClass().getCanonicalName();
			
			/*
			 * Set default values to be overwritten later
			 */
			datasource_type = "Unable to determine driver, connection unavailable";
			// These two defaults survive only when no metadata is available. When metadata is
			// present, every path below replaces both, either with a value or with an error text.
			current_schema = "Unable to determine schema, connection unavailable";
			server_name = driver_strategy.getServer();
			port = driver_strategy.getPort();
			database = driver_strategy.getDatabase();
			username = driver_strategy.getUsername();
			// Trusted authentication is inferred from the configured username being null. It is
			// fixed here, before the metadata may overwrite username with the live session's user,
			// so the Trusted property reflects configuration.
			trusted = (username == null);
			// Three-state Boolean: null later becomes 'Not Supported', true becomes 'Yes' and
			// false becomes 'No'.
			encrypt_connections = driver_strategy.shouldEncryptConnections();
			
			// Opens and releases a separate connection. A null result means no connection could be
			// made, and every value that needs a live connection then keeps its default.
			DatabaseMetaDataAdapter metadata = getMetadata(datasource_name);
			if (metadata != null) {
				try {
					// Each metadata read has its own try/catch. A failing read stores an error
					// text and records an InfoCollectionFailed event without stopping the other
					// reads.
					datasource_type = metadata.getDriverName();
				} catch (SQLException e) {
					datasource_type = "Error: Could not determine type.";
					EventRecorder.recordEvent(new InfoCollectionFailed(new AContext[] {new ExceptionContext(e)},
							new Object[] {String.format("An error occurred while determining the type for the data source '%s'.", datasource_name)
							}));
				}
				
				try {
					// For a trusted connection this replaces the null configured username with the
					// user the database reports for the session.
					username = metadata.getUserName();
				} catch (SQLException e) {
					username = "Error: Could not determine username.";
					EventRecorder.recordEvent(new InfoCollectionFailed(new AContext[] {new ExceptionContext(e)},
							new Object[] {String.format("An error occurred while determining the username for the data source '%s'.", datasource_name)
							}));
				}
				
				// The schema is queried only for products the adapter reports as supported.
				// Otherwise the schema property names the product, for example "Error: Unsupported
				// database product 'Unknown'" when no name can be read.
				if (metadata.isDatabaseProductSupported()) {
					try {
						current_schema = metadata.getCurrentSchema();
					} catch (SQLException e) {
						current_schema = "Error: Could not determine schema.";
						EventRecorder.recordEvent(new InfoCollectionFailed(new AContext[] {new ExceptionContext(e)},
								new Object[] {String.format("An error occurred while determining the schema for the data source '%s'.", datasource_name)
								}));
					}
				} else {
					String db_product_name = "Unknown";
					try {
						db_product_name = metadata.getDatabaseProductName();
						// A null name is handled like a failed lookup, so the formatted message
						// always has a product name to show.
						if (db_product_name == null) {
							db_product_name = "Unknown"; 
						}
					} catch (SQLException e) {
						// ignore this exception as we can't determine the db product name
					}
					current_schema = String.format("Error: Unsupported database product '%s'", db_product_name);
				}
			} else {
				// without a connection the username of a trusted connection cannot be determined
				if (trusted) {
					username = "Unable to determine username, connection unavailable";
				}
			}
			
			// Properties are added in a fixed order, Type through Encrypt Connections, only after
			// all values are settled. Configured values such as server or port may be null and are
			// stored as they are.
			ds_section.addProperty(new Property("Type", datasource_type));
			ds_section.addProperty(new Property(DatabaseCollectionHelper.PROPERTY_DATA_SOURCE_CLASS, datasource_class));
			ds_section.addProperty(new Property("Server", server_name));
			ds_section.addProperty(new Property("Port", port));
			ds_section.addProperty(new Property("Database", database));
			ds_section.addProperty(new Property("Current Schema", current_schema));
			ds_section.addProperty(new Property("Username", username));
			ds_section.addProperty(new Property("Trusted authentication", trusted ? "True" : "False"));
			
			encrypt_connections_str = "Not Supported";
			if (encrypt_connections != null) {
				encrypt_connections_str = encrypt_connections ? "Yes" : "No";
			}
			// The encryption entry is added for every data source, with 'Not Supported' when the
			// strategy returns no flag.
			ds_section.addProperty(new Property("Encrypt Connections", encrypt_connections_str));
			
			/*
			 * if we're dealing with an IBM DB2 data source
			 * and if security mechanism property is set, include it in the output
			 * if security mechanism property is set, and it's valued at 'ENCRYPTED_CREDENTIALS' 
			 * and if encryption algorithm is set, include it in the output
			 */
			if (driver_strategy instanceof IBMDB2UniversalDriverStrategy) {
				// The numeric codes are turned into readable text through the DB2 strategy's enum
				// lookups before being stored.
				Short security_mechanism = driver_strategy.getSecurityMechanism();
				if (security_mechanism != null) {
					String security_mechanism_desc = IBMDB2UniversalDriverStrategy.ESecurityMechanism.getDescriptionOf(security_mechanism);
					ds_section.addProperty(new Property("Security Mechanism", security_mechanism_desc));
					
					Short encryption_algorithm = driver_strategy.getEncryptionAlgorithm();
					// The algorithm entry depends on the security-mechanism check, so an algorithm
					// configured with any other mechanism is left out of the section.
					if (encryption_algorithm != null 
							&& security_mechanism.equals(IBMDB2UniversalDriverStrategy.ESecurityMechanism.ENCRYPTED_CREDENTIALS.getShortValue())) {
						String encryption_algorithm_desc = IBMDB2UniversalDriverStrategy.EEncryptionAlgorithm.getDescriptionOf(encryption_algorithm);
						ds_section.addProperty(new Property("Encryption Algorithm", encryption_algorithm_desc));
					}
				}
			}
		} catch (SQLException e) {
			// The error entry has an empty value. The exception is passed to EventRecorder inside
			// an XInfoCollection instead of being thrown, so a SQLException here never reaches the
			// caller, and the section is returned with whatever entries it already had.
			ds_section.addProperty(new Property("Error retrieving datasource details", ""));
			EventRecorder.recordEvent(new XInfoCollection("Database error while gathering datasource details for the " + datasource_name + " datasource", e));
		}
		return ds_section;
	}
	
	/**
	 * Gets the metadata for the given datasource. Returns null if connection could not be established.
	 * @param datasource_name
	 * @return the database metadata for the data source or null if a connection could not be established.
	 */
	private DatabaseMetaDataAdapter getMetadata(String datasource_name) {
		// Stays null unless the adapter is built; it is also returned when a later commit fails
		// after the adapter was created.
		DatabaseMetaDataAdapter metadata = null;
		
		// Passes datasource_name to getConnection as it is, with no branch to the default
		// connection. The adapter is built from the connection's metadata before the connection is
		// committed and released, and the caller guards each of its later reads separately.
		try {
			Connection cn = null;
			try {
				cn = JdbcManager.getConnection(datasource_name);
				metadata = new DatabaseMetaDataAdapter(cn.getMetaData());
				JdbcManager.commit(cn);
			} finally {
				// Runs on every path, including when getConnection itself failed and cn is still
				// null.
				JdbcManager.cleanup(cn);
			}
		} catch (SQLException e) {
			// suppress exception because a db metadata is not strictly required.
		}
		
		return metadata;
	}
	
	/**
	 * volatile makes the double-checked locking in getInstance work. Without it, another thread
	 * could see a non-null reference before the constructor's writes are visible to it.
	 */
	private static volatile DatabaseCollectionHelper instance = null;
	
	
	/**
	 * The unsynchronised first check keeps the common path lock-free. The second check inside the
	 * lock stops two threads that both saw null from each creating an instance.
	 */
	public static DatabaseCollectionHelper getInstance() {
		if (instance == null) {
			synchronized(DatabaseCollectionHelper.class) {
				if (instance == null) {
					instance = new DatabaseCollectionHelper();
				}
			}
		}
		
		return instance;
	}
	
	
	/**
	 * Names the reports whose SQL getQuery can return. The constants carry no data; the statement
	 * text comes only from the platform maps filled in the static block.
	 */
	public enum EQuery {
		AUDIT_TABLE_COUNT,
		BIN_LIST_SUPPLIERS,
		CLASS_REGISTRY,
		CUSTOM_CLASSES,
		CARDS,
		CARDS_ACCOUNT_PROFS,
		CARDS_ACCOUNT_PROFS_ALLOWED_TRANS,
		CARDS_ACCOUNT_PROFS_LIMITS_CLASSES,
		CARDS_ATTACHED_ACCOUNTS,
		CARD_PROFILES,
		CARD_SETS,
		TASKS,
		DB_PROPERTIES,
		PARTICIPANT_DB_PROPERTIES,
		HSM,
		SRC_NODES,
		SINK_NODES,
		SINK_NODE_GROUPS,
		CONTROL_NODES,
		EXTERNAL_PROCESSING_NODES,
		ROUTES_SRC_CARD,
		ROUTES_BIN_LIST_SUPPLIER_PREFS,
		ROUTES_SRC_INSTITUTION,
		ROUTES_SINK_INSTITUTION,
		ROUTES_DCC_PROVIDER,
		ROUTES_TRAN_PROFILE,
		INTERFACES,
		SAPS,
		SAPS_SSL,
		SAP_EXTERNAL_CERTIFICATES,
		EXTERNAL_CERTIFICATES,
		LOCAL_CERTIFICATES,
		ROOT_CERTIFICATES,
		CONNECTIONS,
		ATM_STATS,
		RTFW_CONNECTION_PORTS,
		TRAN_GROUPS,
		TXN_VOLUME_STATS,
		TXN_TABLE_COUNT,
		TXN_MAX_RETENTION,
		TXN_SAF_COUNT,
		PC_CARD_COUNT,
		PC_CARD_PROGRAMS,
		SUPP_FRMWK_LOGGED_EVENTS,
		SUPP_FRMWK_OPEN_EVENTS,
		SUPP_FRMWK_CLEANABLE_EVENTS,
		SUPP_FRMWK_MAX_RETENTION,
		SUPP_FRMWK_ERROR_EVENTS,
		SUPP_FRMWK_APP_HIGH_THRESHOLD,
		SCH_JOB_FAILURES,
		NIDS,
		PARTICIPANTS,
		TERM_APP_PARTICIPANT_MAPPED_CONFIG,
		INT_PARTICIPANT_MAPPED_CONFIG,
		SRC_NODES_NO_MAPPED_PARTICIPANT,
		SNK_NODES_NO_MAPPED_PARTICIPANT,
		SSL_TLS_CIPHER_SUITES,
		CA_NO_MAPPED_PARTICIPANT,
		CA_DCC_CONFIG_NO_MAPPED_PARTICIPANT,
		CA_DCC_CARD_TYPE_NO_MAPPED_PARTICIPANT,
		CA_DCC_RECEIPT_NO_MAPPED_PARTICIPANT,
		BIN_LIST_GROUPS,
		SERVER_ID
	}
	
	/**
	 * Holds the platforms getQuery accepts. Static initialisers run in textual order, so this set
	 * exists before the static block further down adds to it.
	 */
	private static Set<EDatabasePlatform> supported_db = new HashSet<EDatabasePlatform>();
	
	/**
	 * Assigned and filled only in the static block. The JVM finishes class initialisation before
	 * any thread can use the class, so reads from getQuery on any thread see the completed maps.
	 */
	private static Map<EQuery, String> sql_server_queries;
	private static Map<EQuery, String> db2luw_queries;
	
	static {
		// These two platforms match the two cases of the switch in getQuery.
		supported_db.add(EDatabasePlatform.SQL_SERVER);
		supported_db.add(EDatabasePlatform.DB2LUW);
		
		// The maps are filled once, during class initialisation. Each EQuery is looked up by
		// platform, so a new constant needs an entry in the map of every supported platform,
		// otherwise getQuery throws XInfoCollection for it.
		sql_server_queries = new HashMap<EQuery, String>();
		// The SQL Server statements put WITH (NOLOCK) on their table references. That reads
		// without shared locks and may include uncommitted rows, so counts and lists are a
		// snapshot that can contain in-flight changes.
		sql_server_queries.put(
				EQuery.AUDIT_TABLE_COUNT, 
				"SELECT COUNT(1) FROM at_log WITH (NOLOCK)"
			);
		
		sql_server_queries.put(
				EQuery.BIN_LIST_SUPPLIERS,
				"SELECT bin_list_supplier FROM cp_bin_list_suppliers WITH (NOLOCK) ORDER BY bin_list_supplier"
			);
		
		// Joined to cfg_languages so the default language appears as its description. The INNER
		// JOIN leaves out profiles whose default_lang has no language row.
		sql_server_queries.put(
				EQuery.CARD_PROFILES,
				  "SELECT "
				+ "card_prof, active, track1_format, seq_no_len, seq_no_off, track1_seq_no_offset, seq_no_reqd, pin_code_len, pin_code_offset, track1_pin_code_offset, cvv_offset, track1_cvv_offset, l.description, lang_len, lang_offset, pin_len_min, pin_len_max, ci_auth_id_rsp, ca_auth_id_rsp, pan_verify, check_exp_date, check_u_code, intervene_action, null_exp_date "
				+ "FROM cp_card_profiles cp WITH (NOLOCK) INNER JOIN cfg_languages l WITH (NOLOCK) ON cp.default_lang = l.lang ORDER BY card_prof"
			);
		
		// The LEFT OUTER JOIN keeps card sets that have no allowed cards; their rows carry a null
		// card_type.
		sql_server_queries.put(
				EQuery.CARD_SETS,
				"SELECT a.card_set, b.card_type FROM cp_card_sets a WITH (NOLOCK) LEFT OUTER JOIN cp_allowed_cards b WITH (NOLOCK) ON a.card_set = b.card_set ORDER BY a.card_set"
			);
		
		sql_server_queries.put(
				EQuery.CARDS,
				"SELECT card, card_type, card_prof, foreign_card FROM cp_cards WITH (NOLOCK) ORDER BY card"
			);
		
		// Adds the account type's name from cp_account_types. Profiles whose acct_type has no type
		// row are dropped by the INNER JOIN.
		sql_server_queries.put(
				EQuery.CARDS_ACCOUNT_PROFS,
				"SELECT ap.acct_prof, ap.acct_type, at.name, ap.intervene_processing, ap.draft_capture,ap.pin_req, ap.ca_auth, ap.signature_req, ap.manual_pan, ap.budget, ap.min_budget "
				+ "FROM cp_account_profiles ap WITH (NOLOCK) INNER JOIN cp_account_types at WITH (NOLOCK) ON ap.acct_type = at.acct_type ORDER BY ap.acct_prof"
			);
		
		// Pairs each allowed transaction code with its name, ordered by account profile so one
		// profile's codes come together.
		sql_server_queries.put(
				EQuery.CARDS_ACCOUNT_PROFS_ALLOWED_TRANS,
				"SELECT at.acct_prof, tt.trans_code, tt.trans_name FROM cp_allowed_trans at WITH (NOLOCK) INNER JOIN cfg_tran_names tt WITH (NOLOCK) ON at.trans_code = tt.trans_code ORDER BY at.acct_prof"
			);
		
		// cp_limits is joined four times under different aliases, once per limit id column of the
		// profile, so each row shows the three amounts of all four limits side by side. Because
		// these are INNER JOINs, a profile is left out when any of its four ids has no cp_limits
		// row.
		sql_server_queries.put(
				EQuery.CARDS_ACCOUNT_PROFS_LIMITS_CLASSES,
				  "SELECT "
				+ "lp.acct_prof, lp.limits_class,"
				+ "lp.ci_local_auth_lim, ci_local_auth_lim.cash_auto, ci_local_auth_lim.goods_cash_auto, ci_local_auth_lim.goods_cash_interv,"
				+ "lp.ci_offline_lim, ci_offline_lim.cash_auto, ci_offline_lim.goods_cash_auto, ci_offline_lim.goods_cash_interv,"
				+ "lp.ca_local_auth_lim, ca_local_auth_lim.cash_auto, ca_local_auth_lim.goods_cash_auto, ca_local_auth_lim.goods_cash_interv,"
				+ "lp.ca_offline_lim, ca_offline_lim.cash_auto, ca_offline_lim.goods_cash_auto, ca_offline_lim.goods_cash_interv "
				+ "FROM cp_limits_profiles lp WITH (NOLOCK)"
				+ "\tINNER JOIN cp_limits ci_local_auth_lim WITH (NOLOCK) ON lp.ci_local_auth_lim = ci_local_auth_lim.limit_id "
				+ "INNER JOIN cp_limits ci_offline_lim WITH (NOLOCK) ON lp.ci_offline_lim = ci_offline_lim.limit_id "
				+ "INNER JOIN cp_limits ca_local_auth_lim WITH (NOLOCK) ON lp.ca_local_auth_lim = ca_local_auth_lim.limit_id "
				+ "INNER JOIN cp_limits ca_offline_lim WITH (NOLOCK) ON lp.ca_offline_lim = ca_offline_lim.limit_id "
				+ "ORDER BY lp.limits_class"
			);
		
		// Chains two INNER JOINs to reach the account type name from each attached account's
		// profile.
		sql_server_queries.put(
				EQuery.CARDS_ATTACHED_ACCOUNTS,
				  "SELECT a.card, a.acct_prof, at.name, a.totals_group "
				+ "FROM cp_accounts a WITH (NOLOCK) INNER JOIN cp_account_profiles ap WITH (NOLOCK) ON a.acct_prof = ap.acct_prof "
				+ "INNER JOIN cp_account_types at WITH (NOLOCK) ON ap.acct_type = at.acct_type ORDER BY a.card, at.name, a.totals_group"
			);
		
		sql_server_queries.put(
				EQuery.CUSTOM_CLASSES,
				"SELECT unique_name, category, display_name,class_name, parameters, description FROM cfg_custom_classes WITH (NOLOCK)"
			);
		
		sql_server_queries.put(
				EQuery.CLASS_REGISTRY,
				"SELECT application, class_name FROM cfg_class_registry WITH (NOLOCK) ORDER BY application, class_name"
			);
		
		sql_server_queries.put(
				EQuery.TASKS, 
				"SELECT task_name, task_type, command_port,heartbeat, downtime_in_secs, percentage_uptime, last_start_date,last_checked, state FROM tasks WITH (NOLOCK)"
			);
		
		// Ordered by application, so a grouping by application receives all of its properties.
		sql_server_queries.put(
				EQuery.DB_PROPERTIES, 
				"SELECT application, property, value, enabled FROM cfg_system_properties WITH (NOLOCK) ORDER BY application"
			);
		
		// The LEFT OUTER JOIN keeps properties whose participant_id matches no participant;
		// participant_name is then null.
		sql_server_queries.put(
				EQuery.PARTICIPANT_DB_PROPERTIES, 
				"SELECT p.participant_name, cfg.participant_id, cfg.application, cfg.property, cfg.value, cfg.enabled FROM cfg_participant_properties AS cfg WITH (NOLOCK) LEFT OUTER JOIN participant AS p WITH (NOLOCK) ON p.participant_id = cfg.participant_id ORDER BY cfg.application, p.participant_name"
			);
		
		sql_server_queries.put(
				EQuery.HSM, 
				"SELECT hsm_type, hsm_description,hsm_ip_addr, hsm_ip_port, hsm_parameters, hsm_default FROM crypto_hsms WITH (NOLOCK)"
			);
		
		// SELECT * over both tables returns every column of each, including node twice, so the
		// column set follows the table definitions and not this code.
		sql_server_queries.put(
				EQuery.SRC_NODES, 
				"SELECT *  FROM tm_nodes a WITH (NOLOCK), tm_source_nodes b WITH (NOLOCK) WHERE a.node=b.node"
			);
		
		sql_server_queries.put(
				EQuery.SINK_NODES, 
				"SELECT *  FROM tm_nodes a WITH (NOLOCK), tm_sink_nodes b WITH (NOLOCK) WHERE a.node=b.node"
			);
		
		// The LEFT OUTER JOIN keeps groups with no member sink nodes, with a null sink_node.
		sql_server_queries.put(
				EQuery.SINK_NODE_GROUPS, 
				"SELECT a.sink_node_group, b.sink_node FROM tm_sink_node_groups a WITH (NOLOCK) LEFT OUTER JOIN tm_sink_node_groups_map b WITH (NOLOCK) ON a.sink_node_group=b.sink_node_group ORDER BY a.sink_node_group, b.sink_node"
			);
		
		sql_server_queries.put(
				EQuery.CONTROL_NODES, 
				"SELECT control_node, source_node, sink_node  FROM tm_control_nodes WITH (NOLOCK) ORDER BY control_node, source_node, sink_node"
			);
		
		sql_server_queries.put(
				EQuery.EXTERNAL_PROCESSING_NODES, 
				"SELECT ext_proc_node, source_node, sink_node, processing_type, transaction_profile FROM tm_ext_proc_nodes WITH (NOLOCK) ORDER BY ext_proc_node, source_node, sink_node, processing_type, transaction_profile"
			);
		
		sql_server_queries.put(
				EQuery.ROUTES_SRC_CARD, 
				"SELECT totals_group, routing_group, tran_group,draft_capture, node, sink_node_group FROM tm_routes WITH (NOLOCK) ORDER BY routing_group, totals_group, tran_group"
			);
		
		sql_server_queries.put(
				EQuery.ROUTES_BIN_LIST_SUPPLIER_PREFS, 
				"SELECT routing_group, bin_list_supplier, priority FROM tm_routing_priorities WITH (NOLOCK) ORDER BY routing_group, priority"
			);
		
		sql_server_queries.put(
				EQuery.ROUTES_SRC_INSTITUTION, 
				"SELECT institution, routing_group,draft_capture, node, sink_node_group FROM tm_routes_by_inst WITH (NOLOCK) ORDER BY institution"
			);
		
		sql_server_queries.put(
				EQuery.ROUTES_SINK_INSTITUTION, 
				"SELECT sink_node, institution,source_node FROM tm_routes_by_sink_inst WITH (NOLOCK) ORDER BY sink_node, institution"
			);
		
		sql_server_queries.put(
				EQuery.ROUTES_DCC_PROVIDER, 
				"SELECT dcc_routing_id, routing_group, draft_capture, sink_node, sink_node_group FROM tm_routes_by_dcc_provider WITH (NOLOCK) ORDER BY routing_group, dcc_routing_id"
			);
		
		sql_server_queries.put(
				EQuery.ROUTES_TRAN_PROFILE, 
				"SELECT profile, routing_group, draft_capture, sink_node, sink_node_group,priority FROM tm_routes_by_tran_profile WITH (NOLOCK) ORDER BY routing_group, profile"
			);
		
		sql_server_queries.put(
				EQuery.TRAN_GROUPS, 
				"SELECT a.tran_group, b.tran_type, b.extended_tran_type FROM tm_tran_groups a WITH (NOLOCK) LEFT OUTER JOIN tm_tran_group_defn b WITH (NOLOCK) ON a.tran_group = b.tran_group ORDER BY b.tran_group, b.tran_type, b.extended_tran_type"
			);
		
		// Keeps only nodes whose node_interface names a row in tasks, and adds that task's type.
		sql_server_queries.put(
				EQuery.INTERFACES,
				"SELECT n.node, n.node_interface, n.source_node,n.sink_node, n.user_parameters, n.status_cond, t.task_type FROM node n WITH (NOLOCK) INNER JOIN tasks t WITH (NOLOCK) ON n.node_interface = t.task_name"
			);
		
		sql_server_queries.put(
				EQuery.SAPS,
				"SELECT ns.node, ns.sap, ns.sap_type, ns.protocol, ns.address,ns.setup_data, ns.secure, ns.max_nr_conn,ns.msg_mode, ns.nr_active_conns, ns.participant_id, ns.destination_id FROM node_saps ns WITH (NOLOCK) LEFT OUTER JOIN node n WITH (NOLOCK) ON ns.node=n.node ORDER BY ns.node, ns.sap"
			);
		
		sql_server_queries.put(
				EQuery.SAPS_SSL,
				"SELECT sap, local_encryption_certificate, request_client_certificate,allow_null_client_certificate, trust_all_certificates FROM pki_ssl_saps WITH (NOLOCK) ORDER BY sap"
			);
		
		sql_server_queries.put(
				EQuery.SAP_EXTERNAL_CERTIFICATES,
				"SELECT sap, external_certificate FROM pki_sap_external_certs WITH (NOLOCK) ORDER BY sap, external_certificate"
			);
		
		sql_server_queries.put(
				EQuery.EXTERNAL_CERTIFICATES,
				"SELECT external_certificate, serial_number, signature, hardware_based FROM pki_external_certs WITH (NOLOCK) ORDER BY external_certificate"
			);
		
		sql_server_queries.put(
				EQuery.LOCAL_CERTIFICATES,
				"SELECT local_certificate, ca_signed, certificate_type, hardware_based FROM pki_local_certs WITH (NOLOCK) ORDER BY local_certificate"
			);
		
		sql_server_queries.put(
				EQuery.ROOT_CERTIFICATES, 
				"SELECT ca_certificate, hardware_based FROM pki_ca_root_certs WITH (NOLOCK) ORDER BY ca_certificate"
			);
		
		sql_server_queries.put(
				EQuery.CONNECTIONS, 
				"SELECT sap, address, setup_data,direction, priority, demand, connect_timeout,inactivity_timeout, connected FROM node_conns WITH (NOLOCK) ORDER BY sap, address"
			);
		
		// Counts active terminals per terminal type name. The count column has no alias, so its
		// reported column name is up to the driver.
		sql_server_queries.put(
				EQuery.ATM_STATS, 
				"SELECT tt.name, COUNT(*) FROM term t WITH (NOLOCK),term_type tt WITH (NOLOCK) WHERE t.term_type = tt.id  AND term_active=1 GROUP BY tt.name"
			);
		
		sql_server_queries.put(
				EQuery.TXN_VOLUME_STATS, 
				"SELECT date_time, delta FROM tm_tran_volumes WITH (NOLOCK) ORDER BY date_time"
			);
		
		sql_server_queries.put(
				EQuery.TXN_TABLE_COUNT, 
				"SELECT COUNT(*) FROM tm_tv_partition_info WITH (NOLOCK) WHERE state IN (1, 2)"
			);
		
		// Aggregates over all nodes into one row; MAX returns NULL when tm_nodes has no rows.
		sql_server_queries.put(
				EQuery.TXN_MAX_RETENTION, 
				"SELECT MAX(retention_period) FROM tm_nodes WITH (NOLOCK)"
			);
		
		// SUM likewise yields a single row, with NULL when there are no nodes.
		sql_server_queries.put(
				EQuery.TXN_SAF_COUNT, 
				"SELECT SUM(trans_in_sfwd) FROM tm_nodes WITH (NOLOCK)"
			);
		
		// Grouping by issuer_nr as well as issuer_name gives two issuers that share a name
		// separate rows for the same card program.
		sql_server_queries.put(
				EQuery.PC_CARD_COUNT, 
				"SELECT pi.issuer_name, pc.card_program, COUNT(*) as Count FROM pc_cards pc WITH (NOLOCK), pc_issuers pi " +
				"WITH (NOLOCK) WHERE pc.issuer_nr = pi.issuer_nr GROUP BY pi.issuer_name, pc.issuer_nr, pc.card_program " +
				"ORDER BY pi.issuer_name"
			);
		
		// pcp.* appends every column of pc_card_programs after the two named ones, so the column
		// count follows that table's definition.
		sql_server_queries.put(
				EQuery.PC_CARD_PROGRAMS, 
				"SELECT issuer_name, card_program, pcp.* FROM pc_issuers pi WITH (NOLOCK), pc_card_programs pcp " +
				"WITH (NOLOCK) WHERE pi.issuer_nr = pcp.issuer_nr ORDER BY issuer_name"
			);
		
		sql_server_queries.put(
				EQuery.SUPP_FRMWK_LOGGED_EVENTS, 
				"SELECT COUNT(event_nr) FROM support_event_log WITH (NOLOCK)"
			);
		
		sql_server_queries.put(
				EQuery.SUPP_FRMWK_OPEN_EVENTS, 
				"SELECT COUNT(event_nr) FROM support_event_log_open WITH (NOLOCK)"
			);
		
		/*
		 * {call sf_supp_get_cleanable_evt()} query to get no. of clearable support events is a stored procedure
		 */
		sql_server_queries.put(
				EQuery.SUPP_FRMWK_CLEANABLE_EVENTS, 
				"{call sf_supp_get_cleanable_evt()}"
			);
		
		sql_server_queries.put(
				EQuery.SUPP_FRMWK_MAX_RETENTION, 
				"SELECT MAX(retention_period) FROM support_event_interfaces WITH (NOLOCK)"
			);
		
		// For each entity, gives the number of logged events with the listed ids and the time of
		// the latest one.
		sql_server_queries.put(
				EQuery.SUPP_FRMWK_ERROR_EVENTS, 
				"SELECT entity, COUNT(entity), MAX(date_time) FROM support_event_log WITH (NOLOCK) WHERE event_id IN (0,1,2,3,30) GROUP BY entity"
			);
		
		/*
		 * event_id = 31 represents the application high threshold exceeded event
		 */
		sql_server_queries.put(
				EQuery.SUPP_FRMWK_APP_HIGH_THRESHOLD, 
				"SELECT entity, MAX(date_time) FROM support_event_log WITH (NOLOCK) WHERE event_id=31 GROUP BY entity"
			);
		
		// Counts, per process entity, the finished runs (datetime_end set) whose result_value
		// differs from 10, together with the latest start time among them.
		sql_server_queries.put(
				EQuery.SCH_JOB_FAILURES, 
				"SELECT process_entity, COUNT(result_value), MAX(datetime_begin) FROM pl_run WITH (NOLOCK) " +
				"WHERE datetime_end IS NOT NULL AND result_value<>10 GROUP BY process_entity"
			);
		
		// The LEFT OUTER JOIN keeps pipelines with no participant. Ordering by node and then
		// position lists each node's pipeline steps in sequence.
		sql_server_queries.put(
				EQuery.NIDS, 
				"SELECT ip.name, ip.position_in_pipeline, ip.source_pipeline, ip.node, ip.integration_driver, ip.integration_driver_parameters, p.participant_name " +
				"FROM tm_integration_pipeline ip WITH (NOLOCK) LEFT OUTER JOIN participant p WITH (NOLOCK) ON ip.participant_id=p.participant_id " +
				"ORDER BY p.participant_name, ip.node, ip.position_in_pipeline ASC"
			);
		
		sql_server_queries.put(
				EQuery.PARTICIPANTS, 
				"SELECT participant_id, participant_name, active_flag, address_1, address_2, city, region_code, postal_code, country_code, " +
				"contact_person, tel_1, tel_2, fax, email, date_signed, date_certified, date_live " +
				"FROM participant WITH (NOLOCK) ORDER BY participant_name ASC"
			);		
		
		// The LEFT OUTER JOIN keeps mappings whose participant row is missing, with a null
		// participant_name.
		sql_server_queries.put(
				EQuery.TERM_APP_PARTICIPANT_MAPPED_CONFIG, 
				"SELECT psn.node, psn.source_node, psn.user_parameters, p.participant_name FROM participants_source_nodes psn WITH (NOLOCK) " +
				"LEFT OUTER JOIN participant p WITH (NOLOCK) ON psn.participant_id = p.participant_id ORDER BY psn.source_node ASC"
		);
		
		// The inner join limits the rows to nodes whose interface task has task_type 2. Both
		// participant joins are LEFT OUTER, so nodes mapped on neither side still appear with null
		// participant columns. participant_id and participant_name each appear twice, once for the
		// source mapping and once for the sink mapping.
		sql_server_queries.put(
				EQuery.INT_PARTICIPANT_MAPPED_CONFIG, 
				"SELECT n.node, psrc.participant_id, p1.participant_name, n.source_node, psnk.participant_id, p2.participant_name, n.sink_node FROM node n " + 
				"WITH (NOLOCK) INNER JOIN tasks t WITH (NOLOCK)" + 
				"ON n.node_interface = t.task_name AND t.task_type = 2" + 
				"LEFT OUTER JOIN participants_source_nodes psrc WITH (NOLOCK) ON n.node = psrc.node " + 
				"LEFT OUTER JOIN participant p1 WITH (NOLOCK) ON psrc.participant_id = p1.participant_id " + 
				"LEFT OUTER JOIN participants_sink_nodes psnk WITH (NOLOCK)" + 
				"ON n.sink_node = psnk.sink_node LEFT OUTER JOIN participant p2 WITH (NOLOCK) ON psnk.participant_id = p2.participant_id ORDER BY n.node"
		);
		
		// Lists source nodes that have no participants_source_nodes row and that are not the
		// source_node of any node whose interface task has task_type 3.
		sql_server_queries.put(
				EQuery.SRC_NODES_NO_MAPPED_PARTICIPANT, 
				"SELECT tsrc.node FROM tm_source_nodes tsrc WITH (NOLOCK) "+
				"WHERE NOT EXISTS(SELECT * FROM participants_source_nodes psrc WITH (NOLOCK) WHERE "+
				" tsrc.node = psrc.source_node ) "+
				"AND NOT EXISTS(SELECT * FROM node n WITH (NOLOCK) "+
				"INNER JOIN tasks t WITH (NOLOCK) "+ 
				"ON n.node_interface = t.task_name "+
				"AND t.task_type = 3 "+
				"WHERE tsrc.node = n.source_node)"
		);
		
		// Lists sink nodes that have no row in participants_sink_nodes.
		sql_server_queries.put(
				EQuery.SNK_NODES_NO_MAPPED_PARTICIPANT, 
				"SELECT tsnk.node FROM tm_sink_nodes tsnk  WITH (NOLOCK) "+
				"WHERE NOT EXISTS(SELECT * FROM participants_sink_nodes psnk WITH (NOLOCK) WHERE tsnk.node = psnk.sink_node)"
		);			
		
		// The LEFT OUTER JOIN with an IS NULL filter keeps card acceptors whose participant_id is
		// null or points to no participant row.
		sql_server_queries.put(
				EQuery.CA_NO_MAPPED_PARTICIPANT, 
				"SELECT tca.card_acceptor FROM tm_card_acceptor tca WITH (NOLOCK) "+
				"LEFT OUTER JOIN participant p WITH (NOLOCK) "+
				"ON (tca.participant_id = p.participant_id) "+
				"WHERE p.participant_id IS NULL"
		);		
		
		// Counts DCC configuration rows that have no participant but are tied to a card acceptor
		// or a terminal. The parentheses keep the OR from binding to the participant condition
		// alone.
		sql_server_queries.put(
				EQuery.CA_DCC_CONFIG_NO_MAPPED_PARTICIPANT, 
				"SELECT COUNT(*) FROM tm_dcc_cfg WITH (NOLOCK) "+
				"WHERE (participant_id IS NULL) "+
				"AND (card_acceptor IS NOT NULL OR term_id IS NOT NULL)"
		);			
		
		// Counts card-type DCC rows that name a card acceptor but no participant; this is a single
		// COUNT row.
		sql_server_queries.put(
				EQuery.CA_DCC_CARD_TYPE_NO_MAPPED_PARTICIPANT, 
				"SELECT COUNT(*) FROM tm_dcc_card_type_cfg WITH (NOLOCK) "+
				"WHERE participant_id IS NULL "+
				"AND card_acceptor IS NOT NULL"
		);			
		
		sql_server_queries.put(
				EQuery.CA_DCC_RECEIPT_NO_MAPPED_PARTICIPANT, 
				"SELECT COUNT(*) FROM tm_dcc_receipt_cfg WITH (NOLOCK) "+
				"WHERE participant_id IS NULL "+
				"AND card_acceptor IS NOT NULL"
		);			
		
		sql_server_queries.put(
				EQuery.SSL_TLS_CIPHER_SUITES, 
				"SELECT cipher_suite, enabled FROM pki_ssl_cipher_suites WITH (NOLOCK) "+
				"ORDER BY cipher_suite"
		);
		
		// Both joins are LEFT OUTER, so groups with no participant or no mapped lists still appear
		// with nulls in those columns.
		sql_server_queries.put(
				EQuery.BIN_LIST_GROUPS, 
				"SELECT p.participant_name, blg.bin_list_group_name, blgmap.bin_list_name "+
				"FROM tm_dcc_bin_list_groups blg WITH (NOLOCK) "+
				"LEFT OUTER JOIN participant p WITH (NOLOCK) "+
				"ON blg.participant_id=p.participant_id "+
				"LEFT OUTER JOIN tm_dcc_bin_list_group_map blgmap WITH (NOLOCK) "+
				"ON blg.bin_list_group_name = blgmap.bin_list_group_name "+
				"ORDER BY p.participant_name, blg.bin_list_group_name, blgmap.bin_list_name ASC"
		);
		
		// Selects the value stored under one fixed name in tm_server_id.
		sql_server_queries.put(
				EQuery.SERVER_ID, 
				"SELECT value FROM tm_server_id WITH (NOLOCK) "+
				"WHERE name = 'belvidor.server_id'"
		);
		
				
		// Collects (source table, port) pairs from several tables, and UNION removes duplicate
		// pairs. For node_saps and aa_lnk_cfg the port is the text after the first comma: for
		// 'abc,1234', LEN is 8 and CHARINDEX is 4, so RIGHT keeps 4 characters, '1234'. A value
		// with no comma gives CHARINDEX 0, so the whole string is kept.
		sql_server_queries.put(
				EQuery.RTFW_CONNECTION_PORTS, 
				"SELECT 'tm_nodes',port_nr FROM tm_nodes WITH (NOLOCK) "
				+ "UNION "
				+ "SELECT 'tasks',command_port FROM tasks WITH (NOLOCK) "
				+ "UNION "
				+ "SELECT 'crypto_hsms',hsm_ip_port FROM crypto_hsms WITH (NOLOCK) "
				+ "WHERE hsm_group IS NOT NULL "
				+ "UNION "
				+ "SELECT 'crypto_hsms',hsm_secure_ip_port FROM crypto_hsms WITH (NOLOCK) "
				+ "WHERE hsm_group IS NOT NULL "
				+ "UNION "
				+ "SELECT 'pki_certmgr_config',service_port FROM pki_certmgr_config WITH (NOLOCK) "
				+ "UNION "
				+ "SELECT 'pki_certmgr_config',command_port "
				+ "FROM pki_certmgr_config WITH (NOLOCK) "
				+ "UNION "
				+ "SELECT 'node_saps',RIGHT(address, LEN(address) - CHARINDEX(',', address)) port_nr FROM node_saps WITH (NOLOCK) "
				+ "WHERE sap_type=1 "
				+ "UNION "
				+ "SELECT 'aa_lnk_cfg',RIGHT(server_connection_parameters, LEN(server_connection_parameters) - CHARINDEX(',', server_connection_parameters)) port_nr FROM aa_lnk_cfg WITH (NOLOCK)"
		);		
		
		// The DB2 statements have no NOLOCK hints. Most end with WITH UR instead, DB2's
		// uncommitted-read isolation clause, which belongs at the very end after ORDER BY.
		db2luw_queries = new HashMap<EQuery, String>();
		db2luw_queries.put(
				EQuery.AUDIT_TABLE_COUNT, 
				"SELECT COUNT(1)  FROM at_log"
			);
		
		db2luw_queries.put(
				EQuery.BIN_LIST_SUPPLIERS,
				"SELECT bin_list_supplier FROM cp_bin_list_suppliers ORDER BY bin_list_supplier WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.CARD_PROFILES,
				  "SELECT "
				+ "card_prof, active, track1_format, seq_no_len, seq_no_off, track1_seq_no_offset, seq_no_reqd, pin_code_len, pin_code_offset, track1_pin_code_offset, cvv_offset, track1_cvv_offset, l.description, lang_len, lang_offset, pin_len_min, pin_len_max, ci_auth_id_rsp, ca_auth_id_rsp, pan_verify, check_exp_date, check_u_code, intervene_action, null_exp_date "
				+ "FROM cp_card_profiles cp INNER JOIN cfg_languages l ON cp.default_lang = l.lang ORDER BY card_prof WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.CARD_SETS,
				"SELECT a.card_set, b.card_type FROM cp_card_sets a LEFT OUTER JOIN cp_allowed_cards b ON a.card_set = b.card_set ORDER BY a.card_set WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.CARDS,
				"SELECT card, card_type, card_prof, foreign_card FROM cp_cards ORDER BY card WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.CARDS_ATTACHED_ACCOUNTS,
				  "SELECT a.card, a.acct_prof, at.name, a.totals_group "
				+ "FROM cp_accounts a INNER JOIN cp_account_profiles ap ON a.acct_prof = ap.acct_prof "
				+ "INNER JOIN cp_account_types at ON ap.acct_type = at.acct_type ORDER BY a.card, at.name, a.totals_group WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.CARDS_ACCOUNT_PROFS,
				"SELECT ap.acct_prof, ap.acct_type, at.name, ap.intervene_processing, ap.draft_capture,ap.pin_req, ap.ca_auth, ap.signature_req, ap.manual_pan, ap.budget, ap.min_budget "
				+ "FROM cp_account_profiles ap INNER JOIN cp_account_types at ON ap.acct_type = at.acct_type ORDER BY ap.acct_prof WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.CARDS_ACCOUNT_PROFS_ALLOWED_TRANS,
				"SELECT at.acct_prof, tt.trans_code, tt.trans_name FROM cp_allowed_trans at INNER JOIN cfg_tran_names tt ON at.trans_code = tt.trans_code ORDER BY at.acct_prof WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.CARDS_ACCOUNT_PROFS_LIMITS_CLASSES,
				  "SELECT "
				+ "lp.acct_prof, lp.limits_class,"
				+ "lp.ci_local_auth_lim, ci_local_auth_lim.cash_auto, ci_local_auth_lim.goods_cash_auto, ci_local_auth_lim.goods_cash_interv,"
				+ "lp.ci_offline_lim, ci_offline_lim.cash_auto, ci_offline_lim.goods_cash_auto, ci_offline_lim.goods_cash_interv,"
				+ "lp.ca_local_auth_lim, ca_local_auth_lim.cash_auto, ca_local_auth_lim.goods_cash_auto, ca_local_auth_lim.goods_cash_interv,"
				+ "lp.ca_offline_lim, ca_offline_lim.cash_auto, ca_offline_lim.goods_cash_auto, ca_offline_lim.goods_cash_interv "
				+ "FROM cp_limits_profiles lp "
				+ "INNER JOIN cp_limits ci_local_auth_lim ON lp.ci_local_auth_lim = ci_local_auth_lim.limit_id "
				+ "INNER JOIN cp_limits ci_offline_lim ON lp.ci_offline_lim = ci_offline_lim.limit_id "
				+ "INNER JOIN cp_limits ca_local_auth_lim ON lp.ca_local_auth_lim = ca_local_auth_lim.limit_id "
				+ "INNER JOIN cp_limits ca_offline_lim ON lp.ca_offline_lim = ca_offline_lim.limit_id "
				+ "ORDER BY lp.limits_class WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.CUSTOM_CLASSES,
				"SELECT unique_name, category, display_name,class_name, parameters, description FROM cfg_custom_classes WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.CLASS_REGISTRY,
				"SELECT application, class_name FROM cfg_class_registry ORDER BY application, class_name WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.TASKS, 
				"SELECT task_name, task_type, command_port,heartbeat, downtime_in_secs, percentage_uptime, last_start_date,last_checked, state FROM tasks WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.DB_PROPERTIES,
				"SELECT application, property, value, enabled FROM cfg_system_properties ORDER BY application WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.PARTICIPANT_DB_PROPERTIES, 
				"SELECT p.participant_name, cfg.participant_id, cfg.application, cfg.property, cfg.value, cfg.enabled FROM cfg_participant_properties cfg LEFT OUTER JOIN participant p ON p.participant_id = cfg.participant_id ORDER BY cfg.application, p.participant_name WITH UR"
		);
		
		db2luw_queries.put(
				EQuery.HSM, 
				"SELECT hsm_type, hsm_description,hsm_ip_addr, hsm_ip_port, hsm_parameters, hsm_default FROM crypto_hsms WITH UR"
			);
		
		// The parentheses around the join condition do not change its meaning; as on SQL Server,
		// node appears once per table.
		db2luw_queries.put(
				EQuery.SRC_NODES, 
				"SELECT * FROM tm_nodes a, tm_source_nodes b WHERE (a.node = b.node) WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.SINK_NODES, 
				"SELECT * FROM tm_nodes a, tm_sink_nodes b WHERE (a.node=b.node) WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.SINK_NODE_GROUPS, 
				"SELECT a.sink_node_group, b.sink_node FROM tm_sink_node_groups a LEFT OUTER JOIN tm_sink_node_groups_map b ON a.sink_node_group=b.sink_node_group ORDER BY a.sink_node_group, b.sink_node WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.CONTROL_NODES, 
				"SELECT control_node, source_node, sink_node  FROM tm_control_nodes ORDER BY control_node, source_node, sink_node WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.EXTERNAL_PROCESSING_NODES,
				"SELECT ext_proc_node, source_node, sink_node, processing_type, transaction_profile FROM tm_ext_proc_nodes ORDER BY ext_proc_node, source_node, sink_node, processing_type, transaction_profile WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.ROUTES_BIN_LIST_SUPPLIER_PREFS, 
				"SELECT routing_group, bin_list_supplier, priority FROM tm_routing_priorities ORDER BY routing_group, priority WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.ROUTES_SRC_CARD, 
				"SELECT totals_group, routing_group, tran_group,draft_capture, node, sink_node_group FROM tm_routes ORDER BY routing_group, totals_group, tran_group WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.ROUTES_SRC_INSTITUTION,
				"SELECT institution, routing_group,draft_capture, node, sink_node_group FROM tm_routes_by_inst ORDER BY institution WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.ROUTES_SINK_INSTITUTION,
				"SELECT sink_node, institution,source_node FROM tm_routes_by_sink_inst ORDER BY sink_node, institution WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.ROUTES_DCC_PROVIDER,
				"SELECT dcc_routing_id, routing_group, draft_capture, sink_node, sink_node_group FROM tm_routes_by_dcc_provider ORDER BY routing_group, dcc_routing_id WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.ROUTES_TRAN_PROFILE,
				"SELECT profile, routing_group, draft_capture, sink_node, sink_node_group,priority FROM tm_routes_by_tran_profile ORDER BY routing_group, profile WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.TRAN_GROUPS,
				"SELECT a.tran_group, b.tran_type, b.extended_tran_type FROM tm_tran_groups a LEFT OUTER JOIN tm_tran_group_defn b ON a.tran_group = b.tran_group ORDER BY b.tran_group, b.tran_type, b.extended_tran_type WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.INTERFACES,
				"SELECT n.node, n.node_interface, n.source_node,n.sink_node, n.user_parameters, n.status_cond, t.task_type FROM node n INNER JOIN tasks t ON n.node_interface = t.task_name WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.SAPS,
				"SELECT ns.node, ns.sap, ns.sap_type, ns.protocol, ns.address,ns.setup_data, ns.secure, ns.max_nr_conn,ns.msg_mode, ns.nr_active_conns, ns.participant_id, ns.destination_id FROM node_saps ns LEFT OUTER JOIN node n ON ns.node=n.node ORDER BY ns.node, ns.sap WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.SAPS_SSL,
				"SELECT sap, local_encryption_certificate, request_client_certificate,allow_null_client_certificate, trust_all_certificates FROM pki_ssl_saps ORDER BY sap WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.SAP_EXTERNAL_CERTIFICATES,
				"SELECT sap, external_certificate FROM pki_sap_external_certs ORDER BY sap, external_certificate WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.EXTERNAL_CERTIFICATES,
				"SELECT external_certificate, serial_number, signature, hardware_based FROM pki_external_certs ORDER BY external_certificate WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.LOCAL_CERTIFICATES,
				"SELECT local_certificate, ca_signed, certificate_type, hardware_based FROM pki_local_certs ORDER BY local_certificate WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.ROOT_CERTIFICATES, 
				"SELECT ca_certificate, hardware_based FROM pki_ca_root_certs ORDER BY ca_certificate WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.CONNECTIONS, 
				"SELECT sap, address, setup_data,direction, priority, demand, connect_timeout,inactivity_timeout, connected FROM node_conns ORDER BY sap, address WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.ATM_STATS, 
				"SELECT tt.name, COUNT(*) FROM term t, term_type tt WHERE t.term_type = tt.id AND term_active=1 GROUP BY tt.name WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.TXN_VOLUME_STATS, 
				"SELECT date_time, delta FROM tm_tran_volumes ORDER BY date_time WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.TXN_TABLE_COUNT, 
				"SELECT COUNT(*) FROM tm_tv_partition_info WHERE state IN (1, 2) WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.TXN_MAX_RETENTION, 
				"SELECT MAX(retention_period) FROM tm_nodes WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.TXN_SAF_COUNT, 
				"SELECT SUM(trans_in_sfwd) FROM tm_nodes WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.PC_CARD_COUNT, 
				"SELECT pi.issuer_name, pc.card_program, COUNT(*) as Count FROM pc_cards pc, pc_issuers pi " +
				"WHERE pc.issuer_nr = pi.issuer_nr GROUP BY pi.issuer_name, pc.issuer_nr, pc.card_program " +
				"ORDER BY pi.issuer_name WITH UR"
			);
		
		// The tab at the start of the second fragment only separates tokens, like a space.
		db2luw_queries.put(
				EQuery.PC_CARD_PROGRAMS, 
				  "SELECT issuer_name, card_program, pcp.* FROM pc_issuers pi,"
				+ "\tpc_card_programs pcp WHERE pi.issuer_nr = pcp.issuer_nr ORDER BY issuer_name WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.SUPP_FRMWK_LOGGED_EVENTS, 
				"SELECT COUNT(event_nr) FROM support_event_log WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.SUPP_FRMWK_OPEN_EVENTS, 
				"SELECT COUNT(event_nr) FROM support_event_log_open WITH UR"
			);
		
		/*
		 * {call sf_supp_get_cleanable_evt()} query to get no. of clearable support events is a stored procedure
		 */
		db2luw_queries.put(
				EQuery.SUPP_FRMWK_CLEANABLE_EVENTS, 
				"{call sf_supp_get_cleanable_evt()}"
			);
		
		db2luw_queries.put(
				EQuery.SUPP_FRMWK_MAX_RETENTION, 
				"SELECT MAX(retention_period) FROM support_event_interfaces WITH UR"
			);
		
		// Uses the same event id list as the SQL Server statement, so both platforms count the
		// same events.
		db2luw_queries.put(
				EQuery.SUPP_FRMWK_ERROR_EVENTS, 
				"SELECT entity, COUNT(entity), MAX(date_time) FROM support_event_log WHERE event_id IN (0,1,2,3,30) GROUP BY entity WITH UR"
			);
		
		/*
		 * event_id = 31 represents the application high threshold exceeded event
		 */
		db2luw_queries.put(
				EQuery.SUPP_FRMWK_APP_HIGH_THRESHOLD, 
				"SELECT entity, MAX(date_time) FROM support_event_log WHERE event_id=31 GROUP BY entity WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.SCH_JOB_FAILURES, 
				"SELECT process_entity, COUNT(result_value), MAX(datetime_begin) FROM pl_run " +
				"WHERE datetime_end IS NOT NULL AND result_value<>10 GROUP BY process_entity WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.NIDS, 
				"SELECT ip.name, ip.position_in_pipeline, ip.source_pipeline, ip.node, ip.integration_driver, ip.integration_driver_parameters, p.participant_name " +
				"FROM tm_integration_pipeline ip LEFT OUTER JOIN participant p ON ip.participant_id=p.participant_id " +
				"ORDER BY p.participant_name, ip.node, ip.position_in_pipeline ASC WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.PARTICIPANTS, 
				"SELECT participant_id, participant_name, active_flag, address_1, address_2, city, region_code, postal_code, country_code, " +
				"contact_person, tel_1, tel_2, fax, email, date_signed, date_certified, date_live " +
				"FROM participant ORDER BY participant_name ASC WITH UR"
			);
		
		db2luw_queries.put(
				EQuery.TERM_APP_PARTICIPANT_MAPPED_CONFIG, 
				"SELECT psn.node, psn.source_node, psn.user_parameters, p.participant_name FROM participants_source_nodes psn " +
				"LEFT OUTER JOIN participant p ON psn.participant_id = p.participant_id ORDER BY psn.source_node WITH UR"
		);
		
		// Here each fragment ends with a space, so the joined text has a separator between the
		// join clauses.
		db2luw_queries.put(
				EQuery.INT_PARTICIPANT_MAPPED_CONFIG, 
				"SELECT n.node, psrc.participant_id, p1.participant_name, n.source_node, psnk.participant_id, p2.participant_name, n.sink_node FROM node n " + 
				"INNER JOIN tasks t " + 
				"ON n.node_interface = t.task_name AND t.task_type = 2 " + 
				"LEFT OUTER JOIN participants_source_nodes psrc ON n.node = psrc.node "+
				"LEFT OUTER JOIN participant p1 ON psrc.participant_id = p1.participant_id " +
				"LEFT OUTER JOIN participants_sink_nodes psnk " + 
				"ON n.sink_node = psnk.sink_node LEFT OUTER JOIN participant p2 ON psnk.participant_id = p2.participant_id ORDER BY n.node WITH UR"
		);
		
		// These fragments start with a space instead of ending with one, so the joined text still
		// has separators between clauses.
		db2luw_queries.put(
				EQuery.SRC_NODES_NO_MAPPED_PARTICIPANT, 
				"SELECT tsrc.node FROM tm_source_nodes tsrc "+
				"WHERE NOT EXISTS(SELECT * FROM participants_source_nodes psrc WHERE tsrc.node = psrc.source_node)"+
				" AND NOT EXISTS(SELECT * FROM node n INNER JOIN tasks t" +
				" ON n.node_interface = t.task_name"+ 
				" AND t.task_type = 3"+
				" WHERE tsrc.node = n.source_node) WITH UR"
		);	
		
		db2luw_queries.put(
				EQuery.SNK_NODES_NO_MAPPED_PARTICIPANT, 
				"SELECT tsnk.node FROM tm_sink_nodes tsnk "+
				"WHERE NOT EXISTS(SELECT * FROM participants_sink_nodes psnk WHERE tsnk.node = psnk.sink_node) WITH UR"
		);
		
		// Same anti-join as on SQL Server, without the parentheses around the join condition.
		db2luw_queries.put(
				EQuery.CA_NO_MAPPED_PARTICIPANT, 
				"SELECT tca.card_acceptor FROM tm_card_acceptor tca "+
				"LEFT OUTER JOIN participant p "+ 
				"ON tca.participant_id = p.participant_id "+
				"WHERE p.participant_id IS NULL WITH UR"
		);
		
		db2luw_queries.put(
				EQuery.CA_DCC_CONFIG_NO_MAPPED_PARTICIPANT, 
				"SELECT COUNT(*) FROM tm_dcc_cfg "+
				"WHERE (participant_id IS NULL) "+ 
				"AND (card_acceptor IS NOT NULL OR term_id IS NOT NULL) WITH UR"
		);
		
		db2luw_queries.put(
				EQuery.CA_DCC_CARD_TYPE_NO_MAPPED_PARTICIPANT, 
				"SELECT COUNT(*) FROM tm_dcc_card_type_cfg "+
				"WHERE participant_id IS NULL "+
				"AND card_acceptor IS NOT NULL WITH UR"
		);
		
		db2luw_queries.put(
				EQuery.CA_DCC_RECEIPT_NO_MAPPED_PARTICIPANT, 
				"SELECT COUNT(*) FROM tm_dcc_receipt_cfg "+
				"WHERE participant_id IS NULL "+
				"AND card_acceptor IS NOT NULL WITH UR"
		);
		
		db2luw_queries.put(
				EQuery.SSL_TLS_CIPHER_SUITES, 
				"SELECT cipher_suite, enabled FROM pki_ssl_cipher_suites "+
				"ORDER BY cipher_suite WITH UR"
		);	
		
		db2luw_queries.put(
				EQuery.BIN_LIST_GROUPS, 
				"SELECT p.participant_name, blg.bin_list_group_name, blgmap.bin_list_name "+
				"FROM tm_dcc_bin_list_groups blg "+
				"LEFT OUTER JOIN participant p "+
				"ON blg.participant_id=p.participant_id "+
				"LEFT OUTER JOIN tm_dcc_bin_list_group_map blgmap "+
				"ON blg.bin_list_group_name = blgmap.bin_list_group_name "+
				"ORDER BY p.participant_name, blg.bin_list_group_name, blgmap.bin_list_name ASC WITH UR"
		);
		
		
		// The isolation clause follows the WHERE clause, since this statement has no ORDER BY.
		db2luw_queries.put(
				EQuery.SERVER_ID, 
				"SELECT value FROM tm_server_id WHERE name = 'belvidor.server_id' WITH UR"
		);
	}
}
