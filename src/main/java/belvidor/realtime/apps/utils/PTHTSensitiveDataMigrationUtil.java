/*
 * Command-line tool that migrates the encrypted data in chosen columns of one table, or, with
 * -listonly, prints the tables whose names match PTH_%. main validates the arguments, then either
 * lists tables or splits the quoted column list and calls the static doMigration. That method
 * builds an instance with the same EncryptedDataTransformer for every column, parses the
 * arguments, runs pre-migration validation and calls the instance doMigration. The instance
 * doMigration wraps the inherited migration between adding and dropping a temporary identity
 * column, which serves as the progress key.
 */
package belvidor.realtime.apps.utils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import belvidor.realtime.sdk.datamigration.CmdLineSensitiveDataMigrationUtil;
import belvidor.realtime.sdk.datamigration.XDataMigrationException;
import belvidor.realtime.sdk.datamigration.XInvalidCommandLine;
import belvidor.realtime.sdk.datamigration.transformer.ATransformer;
import belvidor.realtime.sdk.datamigration.transformer.EncryptedDataTransformer;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;

/**
 * Utility to perform the PTHT-related sensitive data migration.
 */
public class PTHTSensitiveDataMigrationUtil extends CmdLineSensitiveDataMigrationUtil {
	/**
	 * When true, candidate tables are listed and no migration happens.
	 */
	private static final String PTHT_LIST_TABLES_ARG = "listonly";
	private static final String PTHT_NAME_ARG = "table";
	private static final String PTHT_COLUMNS_ARG = "columns";
	// Identity column added to the table for the duration of the migration
	private static final String MIGRATION_PROGRESS_COLUMN_NAME = "rtfw_pth_dm_progress";

	/**
	 * Instantiates an instance of PTHTSensitiveDataMigrationUtil.
	 *
	 * @param table_name the single table to process
	 * @param key_column_name the key column used to track migration progress
	 * @param column_names columns in the table to migrate data for
	 * @param transformers transformers applied to the respective columns
	 */
	protected PTHTSensitiveDataMigrationUtil(String table_name, String key_column_name, String[] column_names, ATransformer[] transformers) {
		super(table_name, key_column_name, column_names, transformers);
	}

	/**
	 * Order matters: the identity column must exist before super.doMigration uses it as the key
	 * column, and it is dropped only after the migration returns normally. If an exception
	 * escapes, the column is left on the table.
	 */
	@Override
	public void doMigration() throws XDataMigrationException {
		try {
			// Add in 1st stage
			addMigrationIdentityColumn(getTableName());

			System.out.println();

			super.doMigration();

			System.out.println();

			// Drop in 2nd stage
			dropMigrationIdentityColumn(getTableName());
		} catch (SQLException e) {
			// An SQLException from adding or dropping the column is wrapped; an
			// XDataMigrationException passes through unchanged.
			throw new XDataMigrationException(e);
		} catch (XDataMigrationException e) {
			throw e;
		}
	}

	/**
	 * Union of the parent's accepted switches with -table and -columns.
	 */
	@Override
	protected Set<String> getSupportedCommandLineArgs() {
		Set<String> supported_args = new HashSet<String>();
		supported_args.addAll(super.getSupportedCommandLineArgs());
		supported_args.add(PTHT_NAME_ARG);
		supported_args.add(PTHT_COLUMNS_ARG);
		return supported_args;
	}

	@Override
	protected String getUsage() {
		return getCmdLineUsage();
	}

	/**
	 * A missing table or columns argument prints usage and exits.
	 */
	private static void validateCommandLineArgs(CommandLineArgs command_line_args) throws XInvalidCommandLine, XInvalidCommandlineArg {
		// -listonly:true skips the check; otherwise both -table and -columns must be present, and
		// if either is missing the process prints usage and exits with status 1 instead of
		// throwing.
		boolean list_only = false;
		if (command_line_args.containsNamedArg(PTHT_LIST_TABLES_ARG)) {
			list_only = command_line_args.getNamedArgAsBoolean(PTHT_LIST_TABLES_ARG);
		}
		if (!list_only) {
			if (!command_line_args.containsNamedArg(PTHT_NAME_ARG) || !command_line_args.containsNamedArg(PTHT_COLUMNS_ARG)) {
				System.out.println(getCmdLineUsage());
				System.exit(1);
			}
		}
	}

	/**
	 * Asks the data source's database strategy for tables matching PTH_% and prints them in the
	 * order returned, framed by a warning that the user must confirm which ones apply.
	 */
	private static void listPTHTTables(String data_source_name) throws SQLException {
		List<String> tables = getDatabaseStrategy(data_source_name).listDatabaseTables("PTH_%");
		System.out.println();
		System.out.println("===========================================================================");
		System.out.println("The following database tables for the \"" + data_source_name + "\" data source conform");
		System.out.println("to the naming schema normally used for database tables associated");
		System.out.println("with persistent timed hash tables.");
		System.out.println();
		System.out.println("Please contact your primary support provider to confirm which of these");
		System.out.println("tables (if any) are associated with persistent timed hash tables and may");
		System.out.println("contain sensitive data that can be migrated with this utility.");
		System.out.println("===========================================================================");
		System.out.println();
		for (String table : tables) {
			System.out.println(table);
		}
		System.out.println();
		System.out.println("===========================================================================");
	}

	/**
	 * If the add fails and checkForExistingMigration returns true, the process exits with status
	 * 1; any other SQL error propagates to doMigration.
	 */
	private void addMigrationIdentityColumn(String ptht_table_name) throws SQLException {
		try {
			getDatabaseStrategy(getDataSourceName()).addIdentityColumn(ptht_table_name, MIGRATION_PROGRESS_COLUMN_NAME);
		} catch(SQLException ex) {
			if (checkForExistingMigration(ex)) {
				System.exit(1);
			} else {
				throw ex;
			}
		}
	}

	private void dropMigrationIdentityColumn(String ptht_table_name) throws SQLException {
		getDatabaseStrategy(getDataSourceName()).dropIdentityColumn(ptht_table_name, MIGRATION_PROGRESS_COLUMN_NAME);
	}

	/**
	 * Every column shares one transformer instance. Example: two column names give a two-element
	 * array holding the same EncryptedDataTransformer twice. The full raw args are parsed again so
	 * that inherited switches such as batch size and data source apply.
	 */
	private static void doMigration(String ptht_table_name, String[] column_names, String[] command_line_args) throws Exception {
		ATransformer[] arr_transformers = new ATransformer[column_names.length];
		ATransformer transformer = new EncryptedDataTransformer(getSecurityManager());
		Arrays.fill(arr_transformers, transformer);
		PTHTSensitiveDataMigrationUtil ptht_data_migration_util
		= new PTHTSensitiveDataMigrationUtil(ptht_table_name, MIGRATION_PROGRESS_COLUMN_NAME, column_names, arr_transformers);
		ptht_data_migration_util.parseCommandLineArgs(command_line_args);
		ptht_data_migration_util.performPreMigrationValidation();
		ptht_data_migration_util.doMigration();
	}

	private static String getCmdLineUsage() {
		StringBuilder usage_sb = new StringBuilder();
		usage_sb.append("\n");
		usage_sb.append("\nUsage: postjava " + PTHTSensitiveDataMigrationUtil.class.getName() + " -" + PTHT_NAME_ARG + ":<database table name> -" + PTHT_COLUMNS_ARG + ":\"<encrypted columns>\""
				+ " [-batchsize:<batch size> | -datasource:<data source name> |"
				+ " -silent:(true|false) | -listonly:(true|false)]\n\n");
		usage_sb.append("where:\n");
		usage_sb.append("  <database table name> is the name of the database table for the\n  persistent timed hash table\n");
		usage_sb.append("  <encrypted columns> is a comma-separated list of names of\n  the columns of the persistent timed hash table that contain encrypted\n  data. Note that the value of this argument must be surrounded\n  by double quotation marks\n");
		usage_sb.append("  <batch size> is the size of the batch update (default to 1000)\n");
		usage_sb.append("  <data source name> is the name of the data (default to \"realtime\")\n");
		usage_sb.append("  -silent determines whether the user is prompted before migration is\n  started\n");
		usage_sb.append("  -" + PTHT_LIST_TABLES_ARG + " will only list the tables that appear to be database\n  tables for persistent timed hash tables. No migration will take\n  place\n");
		return usage_sb.toString();
	}

	public static void main(String[] args) {
		try {
			CommandLineArgs command_line_args = new CommandLineArgs(args);
			validateCommandLineArgs(command_line_args);

			// Defaults to false, so omitting -listonly runs a migration.
			boolean list_only = command_line_args.getNamedArgAsBoolean(PTHT_LIST_TABLES_ARG, false);
			if (list_only) {
				// When listing, only the data source switch is used; it falls back to
				// DEFAULT_DATA_SOURCE_NAME.
				String datasource = command_line_args.getNamedArgAsString("datasource", DEFAULT_DATA_SOURCE_NAME);
				listPTHTTables(datasource);
			} else {
				String ptht_table_name = command_line_args.getNamedArgAsString(PTHT_NAME_ARG, "").trim();
				String column_names = command_line_args.getNamedArgAsString(PTHT_COLUMNS_ARG, "");

				// Remove leading and trailing double quotation marks
				if (column_names.startsWith("\"")) {
					// Each end quote is stripped on its own, so a value quoted at only one end is
					// handled too.
					column_names = column_names.substring(1);
				}
				if (column_names.endsWith("\"")) {
					column_names = column_names.substring(0, (column_names.length() - 1));
				}
				// Example: "\"col1, col2\"" becomes "col1, col2", which splits and trims to col1
				// and col2.
				String[] arr_column_names = column_names.split(",");
				for (int i = 0 ; i < arr_column_names.length ; i++) {
					arr_column_names[i] = arr_column_names[i].trim();
				}
				doMigration(ptht_table_name, arr_column_names, args);
			}

		} catch (XInvalidCommandlineArg xicla) {
			System.out.println(xicla);
			System.exit(1);
		} catch (XInvalidCommandLine xicl) {
			System.out.println(xicl);
			System.exit(1);
		} catch (Throwable e) {
			// Any other failure prints its stack trace and exits with status 1.
			e.printStackTrace();
			System.exit(1);
		} finally {
			closeSecurityManager();
		}
	}
}
