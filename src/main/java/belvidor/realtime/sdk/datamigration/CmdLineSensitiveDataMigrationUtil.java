package belvidor.realtime.sdk.datamigration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import belvidor.realtime.sdk.datamigration.transformer.ATransformer;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;

/**
 * A command-line data migration utility for sensitive data. 
 * <p>
 * Before migrating, the utility checks that the current data/PAN encryption key stored in the
 * Realtime database is the one loaded by Certificate Manager, optionally asks the user to
 * confirm, and logs the key that will be used to the audit trail. An
 * {@link AuditTrailMigrationListener} is added to the created data migrator.
 */
public class CmdLineSensitiveDataMigrationUtil extends CmdLineDataMigrationUtil {

	public static final String ENSURE_SILENT_ARG_NAME = "silent";

	public static final boolean DEFAULT_SILENT = false;

	/**
	 * 
	 * 
	 * @param table_name
	 *            the name of the table that needs to be migrated
	 * @param key_column_name
	 *            the name of the table's key column
	 * @param column_names
	 *            the columns that will be read from the table. At least the
	 *            Key column should be included
	 * @param transformers
	 *            the {@link belvidor.realtime.sdk.datamigration.transformer.ATransformer transformers} 
	 *            to be used on the read columns data before they are written back to the
	 *            table
	 */
	public CmdLineSensitiveDataMigrationUtil(String table_name,
			String key_column_name, String[] column_names, ATransformer[] transformers) {
		super(table_name, key_column_name, column_names, transformers);
	}

	/**
	 * This validates if the data migration can go ahead by performing these
	 * steps: 
	 * <li>Check if key details were retrieved successfully. If not, exit.
	 * <li>Get the key details and present them 
	 * to the user to confirm the next step
	 * <li>Get the current CM key and check that it is the same as above
	 * <li>Log details of the key that will be used
	 */

	public void performPreMigrationValidation() throws XDataMigrationException {

		try {

			// Exits the JVM with status 1 when pki_keys_get returns no row, so no key number or
			// timestamp is ever formatted or compared; the security manager is closed first
			// because System.exit skips any later cleanup.
			if (retrieveCurrentKeyDetails() == false) {
				String message = "ERROR: According to the Realtime database the Certificate Manager key store\n"
						+ "       does not contain any data/PAN encryption keys.  Either the database is\n"
						+ "       out of sync with the keystore, or data migration is not applicable.\n";
				System.err.println(message);
				closeSecurityManager(); 
				System.exit(1); 
			}

			// The pattern gives milliseconds after a colon, e.g. 2 ms past 10:15:30 prints as
			// "10:15:30:002"; the same string goes to the prompt and to the audit trail.
			SimpleDateFormat date_format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss:SSS");

			String creation_date_str = date_format
					.format(current_key_timestamp);

			// Ask the user to confirm unless running in silent mode.
			if (!silent) {
				System.out.print("Current data/PAN encryption key details:\n" + "   Key number:     " + current_key_nr + "\n" + "   Creation date:  "
						+ creation_date_str + "\n" + "\n" + getWarningMessage() + "\nStart data migration (y/n)? ");
				BufferedReader input_reader = new BufferedReader(
						new InputStreamReader(System.in));
				String input = null;
				// Loops until the lowercased input is exactly "y" or "n"; "Y" passes, "yes" does
				// not. An IOException leaves input unchanged and the loop asks again.
				do {
					try {
						input = input_reader.readLine();
						// readLine returns null at end of input, which never equals "y" or "n", so
						// a closed standard input keeps this loop running; use silent mode for
						// unattended runs.
						if (input != null) { 
							input = input.toLowerCase(); 
						} 
					} catch (IOException e) { 
						// ignored
					} 
				} while (!("y".equals(input) || "n".equals(input)));
				System.out.println(); 
				// Declining exits with status 0, as a normal run that chose not to migrate, not as
				// a failure.
				if ("n".equals(input)) {
					closeSecurityManager();
					System.exit(0); 
				}
			}

			// This check runs even in silent mode and after the user has confirmed, so a
			// Certificate Manager holding a different key number from the database always stops
			// the run before anything is written.
			int current_cms_key_nr = getSecurityManager().getCurrentKeyNumber();
			if (current_cms_key_nr != current_key_nr) {
				System.err.println("ERROR: The data/PAN encryption key currently loaded by the Certificate Manager\n"
								+ "       service (key nr: "
								+ current_cms_key_nr
								+ ") does not equal the currently\n"
								+ "       active key stored in the Realtime database (key nr: " + current_key_nr + ").\n"
								+ "       Please resync or restart Certificate Manager, then rerun this utility.\n");
				closeSecurityManager();
				System.exit(1);
			}

			// Written only after both checks pass, so the audit trail records a key that is both
			// the newest in the database and the one loaded by Certificate Manager.
			logToAuditTrail("Data/PAN encryption key (key nr: " + current_key_nr + ", " + "creation date: " + creation_date_str + ") will be used for current "
					+ "data migration process.");
		} catch (Exception e) {
			throw new XDataMigrationException(e);
		}
	}

	/**
	 * Provide an explanatory warning message for this data migration. Developers may
	 * override this method as required. 
	 * 
	 * @return a string representation of the warning message
	 */
	protected String getWarningMessage() { 
		String message = "IMPORTANT:\n" + "Before data migration can commence, the following steps must have been taken:\n"
				+ "   (1) Stop all payments services except for Certificate Manager.  All services\n"
				+ "       must remain stopped for the entire duration of the migration process.\n" 
				+ "   (2) Generate a new data/PAN encryption key via the SecurityUtils\n"
				+ "       command-line utility.  All data encrypted under the old/compromised key\n" 
				+ "       will be re-encrypted under this new key.\n" 
				+ "   (3) Resync or restart the Certificate Manager service, which will cause it\n"
				+ "       to load the new key.\n"
				+ "\nIf any of these steps have not been performed yet, please perform them now before\ncontinuing.\n";

		return message;
	} 


	/**
	 * Parses the command line arguments for the utility.  Will retrieve information for the silent mode argument
	 * and delegate the base command line arguments up to {@link CmdLineDataMigrationUtil}. 
	 * 
	 * @param command_line_args the command line arguments provided to the utility on startup.
	 * 
	 * @throws XInvalidCommandlineArg if a command line argument is invalid.
	 * @throws XInvalidCommandLine if any problems are encountered while parsing the command line arguments.
	 */
	@Override
	protected void parseCommandLineArgs(String[] command_line_args) throws XInvalidCommandlineArg, XInvalidCommandLine {
		// The base class parses the shared arguments first; a fresh CommandLineArgs is then built
		// from the same array to read the silent argument.
		super.parseCommandLineArgs(command_line_args);
		
		CommandLineArgs commandline_args = new CommandLineArgs(command_line_args);
		
		// Silent mode changes only when the argument is present; without it the field keeps its
		// value, false unless setSilent was called.
		if (commandline_args.containsNamedArg(ENSURE_SILENT_ARG_NAME)) { 
			setSilent(commandline_args.getNamedArgAsBoolean(ENSURE_SILENT_ARG_NAME, DEFAULT_SILENT));
		} 
	} 

	/**
	 * Checks for any supported command line arguments. For this utility, the 
	 * command line arguments are: 
	 * <ul>
	 * <li> A key to set if the utility will require user input. 
	 * <li> The base command line arguments provided by {@link CmdLineDataMigrationUtil}. 
	 * </ul>
	 * 
	 * @return the supported command line arguments. 
	 */
	@Override
	protected Set<String> getSupportedCommandLineArgs() { 
		Set<String> supported_args = new HashSet<String>();
		// Adds to the base set instead of replacing it, so every base argument stays accepted.
		supported_args.addAll(super.getSupportedCommandLineArgs());
		supported_args.add(ENSURE_SILENT_ARG_NAME);
		return supported_args;
	} 

	/**
	 * Retrieves the usage information for this utility, including the
	 * silent mode argument. 
	 * 
	 * @return the usage message. 
	 */
	@Override
	protected String getUsage() {
		StringBuilder usage_sb = new StringBuilder();
		usage_sb.append("\n");
		usage_sb.append("\nUsage: postjava " + this.getClass().getName()
				+ " [-batchsize:<batch size> |" + " -datasource:<data source name> | -silent:(true|false)]\n\n");
		usage_sb.append("where:\n");
		usage_sb.append("  <batch size> is the size of the batch update (default to 1000)\n");
		usage_sb.append("  <data source name> is the name of the data (default to \"realtime\")\n");
		usage_sb.append("  -silent determines whether the user is prompted before migration is\n  started\n");	
		return usage_sb.toString();
	} 

	/**
	 * Creates the data migrator for this command line tool.
	 * 
	 * @return the new {@link ADataMigrator}. 
	 */
	@Override
	protected ADataMigrator createDataMigrator() {
		ADataMigrator migrator = super.createDataMigrator();
		migrator.addListener(new AuditTrailMigrationListener());
		return migrator;
	}

	/**
	 * Sets the silent mode value. 
	 * @param silent
	 *            whether to run the utility in silent mode: if so, no user
	 *            input will expected or required.
	 */
	protected void setSilent(boolean silent) { 
		this.silent = silent; 
	} 

	/**
	 * Checks whether the exception was caused by the progress table index
	 * (ix_rtdm_progress_1) already existing on the identity column, which
	 * indicates that a data migration on another table may be incomplete.
	 * If so, an error message and the stack trace are printed.
	 * 
	 * @param ex
	 *            the exception to check
	 * @return true if the exception is likely to have been caused by an index on the
	 *         identity column, false otherwise.
	 */
	protected boolean checkForExistingMigration(SQLException ex) {
		// All three parts must appear in the message; the index name is upper-cased because the
		// database reports names that way. Any other SQLException returns false and prints
		// nothing.
		if (ex.getMessage().contains("SQLCODE=-601") 
				&& ex.getMessage().contains("SQLSTATE=42710") 
				&& ex.getMessage() 
						.contains("ix_rtdm_progress_1".toUpperCase())) {
			// assume that error is likely to have been caused by
			// progress table migration
			System.out
					.println("ERROR: An index could not be added to the identity column. A data migration on another table may be incomplete. Please complete that migration before proceeding.");
			System.out.println();
			System.out.println("The exception that was thrown:");
			ex.printStackTrace();
			return true;
		}
		return false;
	}

	/**
	 * Retrieves the current key via pki_keys_get and stores the retrieved information. 
	 * 
	 * @return
	 * 		<code>true</code> if a key exists; otherwise, <code>false</code>. 
	 * 
	 * @throws SQLException
	 *             if there is an error in connecting to the database.
	 */
	private boolean retrieveCurrentKeyDetails() throws SQLException {

		Connection cn = null; 
		CallableStatement stmt = null; 
		ResultSet rs = null; 
		boolean found_key = false;

		try { 
			cn = JdbcManager.getRealtimeConnection(); 
			stmt = cn.prepareCall("{call pki_keys_get(?)}"); 
			// A null key number asks the procedure for the most recent key.
			stmt.setNull(1, Types.INTEGER); // get most recent key 
			stmt.execute(); 
			rs = stmt.getResultSet();

			// Only the first row is read; column 1 is the key number and column 3 the creation
			// timestamp.
			if (rs.next() == true) { 

				current_key_nr = rs.getInt(1); 
				current_key_timestamp = rs.getTimestamp(3);
				found_key = true; 
			} 

			// Commits before cleanup so the read does not leave an open transaction on the
			// connection.
			JdbcManager.commit(cn, stmt, rs); 
		} finally { 
			JdbcManager.cleanup(cn, stmt, rs); 
		}

		return found_key;
	}


	/**
	 * This adds the specified message to the audit trail.
	 * 
	 * @param message
	 *            The message to be added to the audit trail.
	 * @throws SQLException
	 *             if an error occurs during database access.
	 */
	private void logToAuditTrail(String message) throws SQLException { 
		Connection cn = null; 
		CallableStatement stmt = null; 
		try { 
			// Uses the default connection, not the realtime one used to read the key.
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{call dm_at_log (?,?)}"); 
			stmt.setString(1, "(data migration)"); 
			stmt.setString(2, message); 
			stmt.execute(); 
			JdbcManager.commit(cn, stmt); 
		} finally { 
			JdbcManager.cleanup(cn, stmt); 
		} 
	}


	/** 
	 * Returns the active security manager to be used for this data migration. 
	 * Note that this method will either return the current 
	 * security manager (established by a previous call) or create a new one if one does
	 * not exist. 
	 * 
	 * @return the active {@link belvidor.realtime.sdk.ipc.SecurityManager SecurityManager} to be used
	 * 	for the data migration. 
	 * 
	 * @throws Exception if an error occurs while retrieving the security manager 
	 * 
	 * @see #closeSecurityManager()
	 */
	public static belvidor.realtime.sdk.ipc.SecurityManager getSecurityManager()
	throws Exception {
		// Lazily created and shared through a static field, so every instance in the JVM uses one
		// channel until closeSecurityManager is called. Not synchronized.
		if (security_mgr == null) { 
			security_mgr = new belvidor.realtime.sdk.ipc.SecurityManager();
		} 
		return security_mgr; 
	} 


	/**
	 * Closes the underlying Certificate Manager communication channel and
	 * releases any resources it used. Note that that you should only perform
	 * this method once and when the current Certificate Manager is no longer
	 * needed.
	 */
	public static void closeSecurityManager() {
		if (security_mgr != null) { 
			security_mgr.dispose(); 
			// Nulled after dispose so a second close does nothing and a later get builds a new
			// manager.
			security_mgr = null; 
		} 
	}

	/** 
	 * The current key number.
	 */
	private int current_key_nr; 
	
	/**
	 * The timestamp of the current key.
	 */
	private Timestamp current_key_timestamp; 

	/**
	 * Silent mode: no user input will be requested or expected.
	 */
	private boolean silent = false; 
	/**
	 * The security manager used for communicating with Certificate Manager. 
	 */
	private static belvidor.realtime.sdk.ipc.SecurityManager security_mgr; 

}
