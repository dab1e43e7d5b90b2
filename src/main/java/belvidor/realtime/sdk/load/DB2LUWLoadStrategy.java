package belvidor.realtime.sdk.load;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.load.BulkLoader.LoadMethod;
import belvidor.realtime.sdk.load.BulkLoader.LoadStrategy;
import belvidor.realtime.sdk.load.BulkLoader.TimestampFormat;
import belvidor.realtime.sdk.util.OsPipe;

/**
 * <p>
 * DB2LUWLoadStrategy
 * </p>
 * 
 * <p>
 * Description: Implements bulk loading for DB2 LUW databases by driving the
 * DB2 command line interpreter.
 * </p>
 * 
 * <p>
 * Note: Things are kept simple by - controlling the flow of control of the
 * load process by calling functions in the correct order in a single threaded
 * fashion. - Opening and closing the interpreter on every load call for each
 * instance of this class. - Not checking whether the DB2 interpreter has told
 * us something went wrong until a load completes.
 * </p>
 */
public class DB2LUWLoadStrategy implements LoadStrategy
{
	// *************************************************************
	// Private Constants
	// *************************************************************
	// Extension appended to bulk load file names to create file to contain
	// details about the load.
	private static final String TRACE_FILE_EXT = ".trace";
	
	// Extension appended to bulk load file names to create file to contain
	// messages from the DB2 interpreter.
	private static final String ERROR_FILE_EXT = ".error";
	
	// *************************************************************
	// Private Attributes
	// *************************************************************
	
	// Name of the DataSource to be used for the load
	private String datasource;
	
	// Full path of the file containing additional details about the progress
	// of the load.
	private String trace_file_name;
	
	// Full path of the file containing additional details about errors in the
	// load.
	private String error_file_name;
	
	// Full path of file containing data to be loaded.
	private String file_name;
	
	// Table name into which data is to be loaded.
	private String table_name;
	
	// Column Delimiter expected in input file.
	private char column_delimiter;
	
	// Load method to be used.
	private LoadMethod load_method;
	
	// Stores the timestamp format expected in the bulk load file
	private TimestampFormat timestamp_format;
	
	// *************************************************************
	// Public Methods
	// *************************************************************
	
	/**
	 * <p>
	 * Creates a new instance of DB2LUWLoadStrategy. Sets the load method to
	 * LoadMethod.LOGGED
	 * </p>
	 * 
	 * @param datasource
	 *        The symbolic name of the datasource where the file will be loaded
	 */
	public DB2LUWLoadStrategy(String datasource)
	{
		this(datasource, LoadMethod.DEFAULT);
	}
	
	/**
	 * <p>
	 * Creates a new instance of DB2LUWLoadStrategy.
	 * </p>
	 * 
	 * <p>
	 * Note: The datasource and the load method are stored in the constructor,
	 * the table to be loaded is chosen at <code>load(*)</code> time.
	 * </p>
	 * 
	 * @param datasource
	 *        The symbolic name of the datasource where the file will be loaded
	 * 
	 * @param load_method
	 *        Indicates how the data is to be loaded. If LoadMethod.DEFAULT is
	 *        passed, then the LoadMethod.LOGGED will be used.
	 */
	public DB2LUWLoadStrategy(String datasource, LoadMethod load_method)
	{
		// The table, file and delimiter are stored only per load call. Only these two values are
		// fixed for the instance.
		this.datasource = datasource;
		
		// Set the load method - this will be used to determine what load
		// statement to issue.
		if(load_method == LoadMethod.DEFAULT)
		{
			this.load_method = LoadMethod.LOGGED;
		}
		else
		{
			this.load_method = load_method;
		}
	}
	
	/**
	 * <p>
	 * Loads the contents of the file identified by <code>file_name</code> into
	 * table identified by <code>table_name</code>. Unescaped occurrence of the
	 * column delimiter (specified by <code>column_delimiter</code>) must not
	 * occur within a column value. This version of the method assumes the
	 * timestamp format is TimestampFormat.DEFAULT_FORMAT - yyyymmdd. 
	 * </p>
	 * 
	 * @param file_name The full path name of the file to load
	 * 
	 * @param table_name The name of the table to load
	 * 
	 * @param column_delimiter The character separating column values.
	 * 
	 * @throws XBulkLoadFailure Thrown if the file does not exist or the load
	 *         fails
	 */
	public void load(String file_name, String table_name, char column_delimiter)
		throws XBulkLoadFailure
	{
		this.load(file_name, table_name, column_delimiter,
			TimestampFormat.DEFAULT_FORMAT);
	}
	
	/**
	 * <p>
	 * Loads the contents of the file identified by <code>file_name</code> into
	 * table identified by <code>table_name</code>. Unescaped occurrence of the
	 * column delimiter (specified by <code>column_delimiter</code>) must not
	 * occur within a column value.
	 * </p>
	 * 
	 * @param file_name The full path name of the file to load
	 * 
	 * @param table_name The name of the table to load
	 * 
	 * @param column_delimiter The character separating column values.
	 * 
	 * @param timestamp_format Identifies the format of the columns containing
	 *        timestamps: TimestampFormat.DEFAULT_FORMAT (yyyymmdd) or
	 *        TimestampFormat.ODBC_FORMAT (yyyy-mm-dd hh:mm:ss).
	 * 
	 * @throws XBulkLoadFailure Thrown if the file does not exist or the load
	 *         fails
	 */
	public void load(String file_name, String table_name, char column_delimiter,
		TimestampFormat timestamp_format) throws XBulkLoadFailure
	{

		// Determine whether the file exists at the location and filename
		// specified. If not then throw an exception.
		File in_file = new File(file_name);
		if(!in_file.exists())
		{
			throw new XBulkLoadFailure("Bulk load file [" + file_name
				+ "] not found.", new FileNotFoundException(file_name));
		}

		// These fields are read later by issueCommands, so they must be set before the interpreter
		// is started. The load is therefore not safe to run concurrently on one instance.
		this.file_name = file_name;
		this.table_name = table_name;
		this.column_delimiter = column_delimiter;
		this.timestamp_format = timestamp_format;

		// Determine names of trace and error files and attempt to delete
		// them if they already exist.
		trace_file_name = file_name + TRACE_FILE_EXT;
		// Both names are derived from the data file. For example, "/tmp/a.dat" gives
		// "/tmp/a.dat.trace" and "/tmp/a.dat.error".
		error_file_name = file_name + ERROR_FILE_EXT;
		// Old trace and error files are removed so that results from a previous run cannot be
		// mistaken for this load's results.
		deleteFile(trace_file_name);
		deleteFile(error_file_name);

		// Define the command to invoke the command interpreter
		String[] cmd = { getBulkLoadScriptName(), "-v", "+e", "+p", "-z"
			+ trace_file_name };

		OsPipe pipe = null;

		// Issue the command and set up pipes to communicate with
		// the DB2 interpreter through STDIN/STDOUT
		try
		{
			pipe = new OsPipe(cmd);
		}
		catch(Exception e)
		{
			throw new XBulkLoadFailure("Failed to execute [" + cmd[0] + "]", e);
		}

		try
		{
			BufferedReader input_buffered_reader = new BufferedReader(
				new InputStreamReader(pipe.getInputStream()));

			BufferedWriter output_buffered_writer = new BufferedWriter(
				new OutputStreamWriter(pipe.getOutputStream()));

			// Issue the commands to load the data into the table.
			issueCommands(output_buffered_writer, "INSERT");
			
			try
			{
				// Wait for the DB2 interpreter to exit and then release handles.
				pipe.close();
			}
			catch(Exception e)
			{
				throw new XBulkLoadFailure("Error waiting for " + cmd[0]
					+ " to terminate", e);
			}

			// Check for errors generated by the command interpreter
			checkForError(input_buffered_reader);

			// If zero is returned then everything went fine
			// otherwise we have a problem.
			int return_code = pipe.exitValue();
			if(return_code != 0)
			{
				throw new XBulkLoadFailure("Non-zero exit code ("
					+ return_code + ") returned by [" + cmd[0] + "]",
					new RuntimeException(Integer.toString(return_code)));
			}
		}
		finally
		{
			try
			{
				// If we loaded any data directly into the table (non-logged)
				// then set the table state to allow it to be used again.
				execSql("SET INTEGRITY FOR " + table_name + " IMMEDIATE CHECKED");
			}
			catch(SQLException se)
			{
				// Failure to set integrity is ignored.
			}
		}
		
	}

	/**
	 * Returns a stream containing the messages from the bulk load, taken from
	 * the trace file if present, otherwise from the error file.
	 * 
	 * @return InputStream containing the messages from the bulk load, or null
	 *         if neither file is available
	 */
	public InputStream getErrorStream() throws java.io.IOException
	{
		// The trace file is preferred over the error file. Both names are null after a completed
		// check, so this returns null unless a load failed before its checks ran.
		if(trace_file_name != null)
		{
			File trace_file = new File(trace_file_name);
			if(trace_file.exists())
			{
				return new FileInputStream(trace_file_name);
			}
		}

		if(error_file_name != null)
		{
			File error_file = new File(error_file_name);
			if(error_file.exists())
			{
				return new FileInputStream(error_file_name);
			}
		}

		return null;
	}

	// /////////////////////////////////////////////////////////////
	// Private methods.
	// /////////////////////////////////////////////////////////////

	private void terminate() throws XBulkLoadFailure
	{
		OsPipe pipe = null;

		String[] cmd = { getBulkLoadScriptName(), "-v", "+e", "+p" };

		try
		{
			pipe = new OsPipe(cmd);
		}
		catch(Exception e)
		{
			throw new XBulkLoadFailure("Failed to execute [" + cmd[0] + "]", e);
		}

		BufferedWriter output_buffered_writer = new BufferedWriter(
			new OutputStreamWriter(pipe.getOutputStream()));

		issueCommands(output_buffered_writer, "TERMINATE");

		try
		{
			pipe.close();
		}
		catch(Exception e)
		{
			throw new XBulkLoadFailure("Error waiting for " + cmd[0]
				+ " to terminate", e);
		}
	}

	private void issueCommands(BufferedWriter output_buffered_writer,
		String command) throws XBulkLoadFailure
	{
		String username = null;
		String password = null;

		try
		{
			// The default and realtime datasources have dedicated credential accessors, and any
			// other name is looked up by name.
			if(datasource.equals(JdbcManager.getDefaultDataSourceName()))
			{
				username = JdbcManager.getDefaultUsername();
				password = JdbcManager.getDefaultPassword();
			}
			else if(datasource.equals(JdbcManager.getRealtimeDataSourceName()))
			{
				username = JdbcManager.getRealtimeUsername();
				password = JdbcManager.getRealtimePassword();
			}
			else
			{
				username = JdbcManager.getUsername(datasource);
				password = JdbcManager.getPassword(datasource);
			}
		}
		catch(SQLException e)
		{
			throw new XBulkLoadFailure("Unable to retrieve username and password", e);
		}

		try
		{
			// Credentials go on the CONNECT line. USER and USING are omitted when the manager
			// returns null.
			output_buffered_writer.write("CONNECT TO " + getDatabaseName());

			if(username != null)
			{
				output_buffered_writer.write(" USER " + username);
			}

			if(password != null)
			{
				output_buffered_writer.write(" USING " + password);
			}

			output_buffered_writer.newLine();

			// LOGGED uses IMPORT. The NON_LOGGED variants use LOAD CLIENT, and only those get
			// NONRECOVERABLE.
			if(load_method == LoadMethod.LOGGED)
			{
				output_buffered_writer.write(" IMPORT");
			}
			else
			{
				output_buffered_writer.write(" LOAD CLIENT");
			}
			
			output_buffered_writer.write(" FROM \"" + file_name + "\"");
			// The delimiter character directly follows coldel, so ',' produces "coldel,".
			output_buffered_writer.write(" OF DEL MODIFIED BY coldel"
				+ column_delimiter);
            // Only the two known formats add a timestampformat clause. Any other value leaves
            // DB2's default format.
            if (timestamp_format == TimestampFormat.DEFAULT_FORMAT)
            {
                output_buffered_writer.write(" timestampformat=\"YYYYMMDD\"");
            }
            if (timestamp_format == TimestampFormat.ODBC_FORMAT)
            {
                output_buffered_writer.write(" timestampformat=\"YYYY-MM-DD HH:MM:SS\"");
            }
            output_buffered_writer.write(" usedefaults nochardel keepblanks");
			output_buffered_writer.write(" MESSAGES \"" + error_file_name +
			    "\"");
			output_buffered_writer.write(" " + command + " INTO ");
			output_buffered_writer.write(getSchemaName()
				+ "." + table_name);
			
			// Rows that fail constraints go to a table with the same name plus the suffix "_4exc",
			// which must already exist in the same schema.
			if (load_method == LoadMethod.NON_LOGGED_FOR_EXCEPTION)
			{
				output_buffered_writer.write(" FOR EXCEPTION ");
				output_buffered_writer.write(getSchemaName()
				+ "." + table_name + "_4exc ");
			}
			
			if(load_method == LoadMethod.NON_LOGGED
				|| load_method == LoadMethod.NON_LOGGED_FOR_EXCEPTION)
			{
				output_buffered_writer.write(" NONRECOVERABLE");
			}

			output_buffered_writer.newLine();
			output_buffered_writer.flush();

			// TERMINATE ends the command processor's back-end session, and QUIT then makes the
			// interpreter exit so that pipe.close() can return.
			output_buffered_writer.write("TERMINATE");
			output_buffered_writer.newLine();
			output_buffered_writer.write("QUIT");
			output_buffered_writer.newLine();
			output_buffered_writer.flush();
		}
		catch(IOException e)
		{
			throw new XBulkLoadFailure("Failed to issue DB2 interpreter ["
				+ command + "] command", e);
		}
	}

	private void checkForError(BufferedReader reader) throws XBulkLoadFailure
	{
		try
		{
			String line = null;
			while((line = reader.readLine()) != null)
			{
				// Matches the shell's "command not found" message on Unix-like systems and its
				// Windows equivalent, which show the interpreter could not be started.
				Pattern pattern = Pattern
					.compile("command not found|not recognised as an internal or external command");

				if(pattern != null)
				{
					Matcher matcher = pattern.matcher(line);

					// If the command failed then assume it is
					// because the db2 interpreter is missing.
					if(matcher.find())
					{
						throw new XBulkLoadFailure(new IOException(
							"db2 interpreter not found:" + line));
					}
				}
			}
		}
		catch(IOException e)
		{
			throw new XBulkLoadFailure("Unable to determine if db2 interpreter is present.",
				e);
		}

		// The trace file is checked before the error file, so SQL errors take precedence over IO
		// errors.
		checkTraceFile();
		checkErrorFile();
	}

	private void checkTraceFile() throws XBulkLoadFailure
	{
		File trace_file = new File(trace_file_name);
		if(trace_file.exists() && trace_file.length() > 0)
		{
			// The data in the trace file is unstructured; only the SQL
			// messages and the row totals are extracted.
			FileSummary file_summary = new FileSummary(trace_file_name);

			// If something went wrong then issue the TERMINATE command before
			// bailing out on the session.
			if(file_summary.getSqlMessage("SQL0668N") != null)
			{
				// Runs a second interpreter session that issues only TERMINATE against the same
				// table.
				terminate();
				file_summary.detectSqlError("SQL0668N");
			}

			// Fail on any of the SQL errors reported in the trace file.
			file_summary.detectSqlError("SQL1013N");
			file_summary.detectSqlError("SQL30082N");
			file_summary.detectSqlError("SQL3304N");
			// The bare "SQLSTATE" key catches any SQL state line not covered by the specific codes
			// above.
			file_summary.detectSqlError("SQLSTATE");

			// Totals are checked only after no listed SQL error was found, since a failed load may
			// leave the summary incomplete.
			checkTotals(file_summary);
		}

		// Cleared after each check so that getErrorStream only returns this file if a later load
		// creates it again.
		trace_file_name = null;
	}

	private void checkErrorFile() throws XBulkLoadFailure
	{
		// If any IO errors during the load operation then the load failed.
		File error_file = new File(error_file_name);
		if(error_file.exists() && error_file.length() > 0)
		{
			FileSummary file_summary = new FileSummary(error_file_name);
			// Any of these codes in the message file is reported as an IO failure.
			file_summary.detectIoError("SQL2036N");
			file_summary.detectIoError("SQL3191N");
			file_summary.detectIoError("SQL0180N");
			file_summary.detectIoError("SQLSTATE");
		}

		// Cleared in the same way as the trace file name, so a stale error file is not returned by
		// getErrorStream.
		error_file_name = null;
	}

	private void checkTotals(FileSummary file_summary) throws XBulkLoadFailure
	{
		int lines_read = file_summary.getRowsRead();
		int lines_loaded = file_summary.getRowsLoaded();
		int lines_committed = file_summary.getRowsCommitted();
		int lines_rejected = file_summary.getRowsRejected();

		// All the values should have a valid value.
		if(lines_read == -1 || lines_loaded == -1 || lines_committed == -1)
		{
			throw new XBulkLoadFailure(new SQLException(
				"Load operation did not complete as there is no load summary."));
		}

		// Lines rejected - this should never really have a value applied.
		if(lines_rejected != 0)
		{
			throw new XBulkLoadFailure(new IOException(
				"The Load operation rejected a line of input probably because it "
					+ "was badly formatted"));
		}

		// n rows should have been read from a file and should have been loaded
		if(lines_read != lines_loaded)
		{
			throw new XBulkLoadFailure(new SQLException(lines_read
				+ " lines were read but only " + lines_loaded
				+ " lines were loaded."));
		}

		// n rows should have been loaded and should have been committed
		if(lines_loaded != lines_committed)
		{
			throw new XBulkLoadFailure(new SQLException(lines_loaded
				+ " lines were loaded but only " + lines_committed
				+ " lines were committed."));
		}
	}

	private void deleteFile(String filename) throws XBulkLoadFailure
	{
		File file = new File(filename);
		if(file.exists())
		{
			if(!file.delete())
			{
				throw new XBulkLoadFailure(new IOException(
					"Unable to delete file [" + filename + "]"));
			}
		}
	}

	private String getBulkLoadScriptName() throws XBulkLoadFailure
	{
		// The script must exist under the realtime bin directory of the install, otherwise the
		// load fails before any process starts.
		String script_name = Shell.joinPaths(Shell.getBelvidorDirectory(),
			"realtime", "bin", "bulkload_db2");

		File file = new File(script_name);
		if(!file.exists())
		{
			throw new XBulkLoadFailure(new IOException("Bulk loading script ["
				+ script_name + "] does not exist."));
		}

		return script_name;
	}

	private String getDatabaseName() throws XBulkLoadFailure
	{
		String database_name = null;
		try
		{
			database_name = JdbcManager.getCurrentCatalog(datasource);
		}
		catch(SQLException e)
		{
			throw new XBulkLoadFailure(
				"Unable to determine database name for datasource ["
					+ datasource + "]", e);
		}
		return database_name;
	}

	private String getSchemaName() throws XBulkLoadFailure
	{
		String schema_name = null;
		try
		{
			schema_name = JdbcManager.getCurrentSchema(datasource);
		}
		catch(SQLException e)
		{
			throw new XBulkLoadFailure(
				"Unable to determine schema name for datasource ["
					+ datasource + "]", e);
		}
		return schema_name;
	}

	private void execSql(String query) throws SQLException
	{
		Statement stmt = null;
		Connection cn = null;

		try
		{
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.createStatement();
			stmt.execute(query);
			// Committed explicitly, and the connection is always returned through cleanup, even on
			// failure.
			JdbcManager.commit(cn, stmt);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt);
		}
	}

	/**
	 * This class is used to track and summarise the contents of a
	 * DB2LUWLoadStrategy trace or error file.
	 */
	class FileSummary
	{
		private String filename = null;

		private int rows_read = -1;

		private int rows_loaded = -1;

		private int rows_rejected = -1;

		private int rows_committed = -1;

		private boolean sql_error_detected = false;

		private Hashtable<String, String> sql_messages = new Hashtable<String,String>();

		/**
		 * Matches optional spaces, then a single quote or equals sign, then optional spaces, then
		 * captures the digits. For example, "Number of rows read = 120" gives 120 in group 1.
		 */
		private static final String NUMERIC_PATTERN = "\\s*['=']\\s*(\\d*)";

		// Patterns extracting the row totals; the number is found in group 1.
		private Pattern read_pattern = Pattern
			.compile("Number of rows read" + NUMERIC_PATTERN);

		/**
		 * Accepts both "loaded" and "inserted", because the trace wording depends on whether LOAD
		 * or IMPORT was issued.
		 */
		private Pattern loaded_pattern = Pattern
			.compile("Number of rows (?:loaded|inserted)" + NUMERIC_PATTERN);

		private Pattern committed_pattern = Pattern.
			compile("Number of rows committed" + NUMERIC_PATTERN);
		
			private Pattern rejected_pattern = Pattern
			.compile("Number of rows rejected" + NUMERIC_PATTERN);

		// Pattern for the detection and extraction of SQL error numbers.
		// The SQL code is found in group 1 and the SQL state in group 2.
		private Pattern sql_error = Pattern.compile("SQL(?:(\\d*)N|(STATE))+");

		public FileSummary(String filename) throws XBulkLoadFailure
		{
			this.filename = filename;

			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(filename))));

				String line = null;
				while((line = in.readLine()) != null)
				{
					processData(line);
				}

				in.close();
			}
			catch(FileNotFoundException e)
			{
				throw new XBulkLoadFailure("Failed to open file [" + filename
					+ "]", e);
			}
			catch(IOException e)
			{
				throw new XBulkLoadFailure(
					"Failed to read a line in file [" + filename + "]", e);
			}
		}

		public int getRowsRead()
		{
			return rows_read;
		}

		public int getRowsLoaded()
		{
			return rows_loaded;
		}

		public int getRowsRejected()
		{
			return rows_rejected;
		}

		public int getRowsCommitted()
		{
			return rows_committed;
		}

		public boolean sqlErrorDetected()
		{
			return sql_error_detected;
		}

		public String getSqlMessage(String sql_code)
		{
			return sql_messages.get(sql_code);
		}

		public void detectSqlError(String sql_code) throws XBulkLoadFailure
		{
			String error_message = sql_messages.get(sql_code);
			if(error_message != null)
			{
				throw new XBulkLoadFailure(new StringBuilder()
					.append("The following SQL error [").append(error_message)
					.append("] occurred ")
					.append("during loading. Details can be found by ")
					.append("examining file ").append(filename).toString(),
					new SQLException(error_message + ". See " + filename));
			}
		}

		public void detectIoError(String sql_code) throws XBulkLoadFailure
		{
			String error_message = sql_messages.get(sql_code);
			if(error_message != null)
			{
				throw new XBulkLoadFailure(new StringBuilder()
					.append("The following IO error [").append(error_message)
					.append("] ").append("occurred during loading. Details can be found by ")
					.append("examining file ").append(filename).toString(),
					new IOException(error_message + ". See " + filename));
			}
		}

		public String toString()
		{
			String sep = System.getProperty("line.separator");

			// Output summary information.
			String summary = "File Name: " + filename + sep
				+ "Rows Read: " + rows_read + sep + "Rows Loaded: "
				+ rows_loaded + sep + "Rows Rejected: " + rows_rejected + sep
				+ "Rows Committed: " + rows_committed + sep
				+ "Contains SQL Error: " + (sql_error_detected? "Yes":"No")
				+ sep + "SQL Messages: " + sep;

			Enumeration<String> keys = sql_messages.keys();
			String key = null;
			while (keys.hasMoreElements())
			{
				key = keys.nextElement();

				// Cache the message returned by DB2
				String message = sql_messages.get(key);

				// Append the line containing the message returned by DB2.
				summary += "\t" + message + "..." + sep;
			}

			if(sql_messages.size() == 0)
			{
				summary += "\tNo messages";
			}

			return summary;
		}

		private void processData(String data)
		{

			if(data == null)
			{
				return;
			}

			// Execute line of data against all expressions and process it
			// according to whether it contains targeted information.
			Matcher m = read_pattern.matcher(data);
			// A line can match several patterns. Every pattern is tried, and a later matching line
			// overwrites an earlier value.
			if(m.find() && m.groupCount() > 0)
			{
				rows_read = Integer.parseInt(m.group(1));
			}

			m = loaded_pattern.matcher(data);
			if(m.find() && m.groupCount() > 0)
			{
				rows_loaded = Integer.parseInt(m.group(1));
			}

			m = committed_pattern.matcher(data);
			if(m.find() && m.groupCount() > 0)
			{
				rows_committed = Integer.parseInt(m.group(1));
			}

			m = rejected_pattern.matcher(data);
			if(m.find() && m.groupCount() > 0)
			{
				rows_rejected = Integer.parseInt(m.group(1));
			}

			m = sql_error.matcher(data);
			if(m.find() && m.groupCount() > 0)
			{
				// Get the SQL code and the SQL state.
				String sql_code = m.group(1);
				String sql_state = m.group(2);

				// Cache the error message if we have either an SQL code or SQL
				// state,
				if(sql_code != null | sql_state != null)
				{
					// The key is the whole matched token, such as "SQL3304N" or "SQLSTATE", which
					// is why detectSqlError and detectIoError look codes up by their full text. A
					// later line with the same token replaces the earlier message.
					sql_messages.put(m.group(0), data);
				}

				if(sql_state != null)
				{
					sql_error_detected = true;
				}
			}
		}
	}
}
