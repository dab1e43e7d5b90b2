package belvidor.realtime.sdk.load;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.OsPipe;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Implementation of LoadStrategy for data loading on MS SQLServer using the bcp
 * command line utility.
 */
class SqlServerLoadStrategy implements BulkLoader.LoadStrategy
{
	// /the file where BCP writes its output
	private static final String TRACE_FILE_EXT = ".trace";
	// /the file where BCP is suppose to write errors
	private static final String ERROR_FILE_EXT = ".error";

	// /the datasource used to access the database
	private String datasource;
	// /the trace files are used to detect SQL errors during the data load
	private String trace_file_name;
	// /the error files are used to detect errors in the data file
	private String error_file_name;


	/**
	 * Stores only the datasource name; server, database and credentials are looked up again on
	 * every load call.
	 */
	SqlServerLoadStrategy(String datasource)
	{
		this.datasource = datasource;
	}

	// ------------------------------------------------------------------------
	// Implements BulkLoader.LoadStrategy

	/**
	 * Loads the content of the given file into the named table using the bcp
	 * command line tool. The column delimiter used in the file to delimit data
	 * values must be specified here, but the timestamp format is ignored.
	 *
	 * If bcp reports errors in its error or trace file, an
	 * XBulkLoadFailure is thrown.
	 */
	@Override
	public void load(String file_name, String table_name, char column_delimiter,
		BulkLoader.TimestampFormat timestamp_format) throws XBulkLoadFailure
	{
		// The timestamp format is dropped because bcp in character mode takes no such option here.
		load(file_name, table_name, column_delimiter);
	}

	@Override
	public void load(String file_name, String table_name, char column_delimiter) throws XBulkLoadFailure
	{
		if (!(new File(file_name)).exists())
		{
            throw new XBulkLoadFailure("Bulk load file [" + file_name + "] not found.", new FileNotFoundException(file_name));
        }

		// Side files are named after the data file, so loading "x.dat" writes "x.dat.trace" and
		// "x.dat.error" beside it; a second load of the same file reuses those names.
		trace_file_name = file_name + TRACE_FILE_EXT;
		error_file_name = file_name + ERROR_FILE_EXT;

		// Both lookups open database access before bcp runs, so a bad datasource fails here
		// without starting any process.
		String server = getDatabaseServer();
		String database = getDatabaseName();

		// build the bcp command line
		List cmd_list = new ArrayList();
		cmd_list.add("bcp.exe"); 
		// The target is qualified with the dbo schema, so table_name must be a bare table name in
		// that schema.
		cmd_list.add(database + ".dbo." + table_name);
		cmd_list.add("in");
		cmd_list.add(file_name);
		cmd_list.add("-o"); 
		cmd_list.add(trace_file_name);
		cmd_list.add("-e"); 
		cmd_list.add(error_file_name);
		cmd_list.add("-c");
		cmd_list.add("-t" + column_delimiter);
		cmd_list.add("-S"); 
		cmd_list.add(server); 
		cmd_list.add("-h"); 

		// load hints, TABLOCK by default
		cmd_list.add("\"" + SystemProperties.getAsString("belvidor.load.sql_server_load_hints", "TABLOCK").trim() + "\"");

		String username = null;
		String password = null;

		try 
		{
			// The default and realtime datasources keep their credentials apart from the per-name
			// lookup, so they are checked first.
			if (datasource.equals(JdbcManager.getDefaultDataSourceName()))
			{
				username = JdbcManager.getDefaultUsername();
				password = JdbcManager.getDefaultPassword();
			}
			else if (datasource.equals(JdbcManager.getRealtimeDataSourceName()))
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
		catch (SQLException e)
		{
			throw new XBulkLoadFailure("Unable to retrieve username and password", e);
		}

		// A null username selects a trusted connection; the password is then ignored even if one
		// was found.
		if (username == null)
		{
			// -T Causes the bcp utility to connect to SQL Server using a trusted connection
			cmd_list.add("-T");
		}
		else
		{
			cmd_list.add("-U"); 
			cmd_list.add(username);
			cmd_list.add("-P"); 
			cmd_list.add(password);
		}

		// perform the load ..
		String cmd[] = (String[])cmd_list.toArray(new String[0]);
		OsPipe pipe;

		try
		{
			pipe = new OsPipe(cmd); 
		}
		catch (Exception e)
		{
			throw new XBulkLoadFailure("Failed to execute [" + cmd[0] + "]", e);
		}
		// Stdout must be read to the end before close, otherwise bcp can block once the pipe
		// buffer fills and the wait in close never returns.
		InputStream is = pipe.getInputStream(); 
		int ch = 0;

		// drain stdout, its content is not used
		while (ch != -1)
		{
			try
			{
				ch = is.read();
			}
			catch (IOException e)
			{
				throw new XBulkLoadFailure("Unable to read stdout", e);
			}
		}

		try
		{
			pipe.close();
		}
		catch (Exception e)
		{
			throw new XBulkLoadFailure("Error waiting for " + cmd[0] + " to terminate", e);
		}

		File error_file = new File(error_file_name);
		// An empty error file is treated as success; only content means rejected rows.
		if (error_file.exists() && error_file.length() > 0) 
		{
			String error_msg = extractMessage(null, error_file_name);
			throw new XBulkLoadFailure("The following error [" + error_msg + "] occurred during loading. " +
					"Details can be found by examining file " + error_file_name, new IOException(error_msg + ": " + error_file_name));
		}
		else
		{
			// clean up
			error_file_name = null;
		}

		File trace_file = new File(trace_file_name);
		if ((trace_file.exists() && trace_file.length() > 0)) 
		{
			//Example: Error = 515 (0x203) xtype = 15 (0xf) state = 1 class = 16 linenum = 47
			String error_msg = extractMessage(Pattern.compile("(^Error = |unknown option)"), trace_file_name);

            if (error_msg != null)
			{
                String errorMsg = error_msg.toLowerCase();

				// a bcp timeout is reported with its own SQL state
                int indexOf = errorMsg.indexOf("timeout expired");
				// The match is on lowercased text, so any casing of "Timeout expired" is caught
				// and reported with SQL state S1T00.
				if ( indexOf != -1)
				{
					throw new XBulkLoadFailure("A BCP timeout occurred. Details can be " + 
							"found by examining file " + trace_file_name, new SQLException("BCP timeout: " + trace_file_name, "S1T00"));
				}
				else
				{
					throw new XBulkLoadFailure("The following error [" + error_msg + "] occurred during loading. " +
						"Details can be found by examining file " + trace_file_name, new SQLException(error_msg + ": " + trace_file_name));
				}
			}
		}

		// clean up
		trace_file_name = null;
	}

	/**
	 * Implemntation is file-oriented, so return a stream for the trace
	 * or error file, if it can be found. The error file is prefered.
	 */
	@Override
	public InputStream getErrorStream() throws IOException
	{
		// Returns null when neither file name is set or neither file exists; the caller must close
		// the stream it gets.
		if (error_file_name != null)
		{
			File error_file = new File(error_file_name);
			if (error_file.exists())
			{
				return new FileInputStream(error_file_name);
			}
		}
		if (trace_file_name != null)
		{
			File trace_file = new File(trace_file_name);
			if (trace_file.exists())
			{
				return new FileInputStream(trace_file_name);
			}
		}

		return null;
	}

	/**
	 * Reads the first line that matches pattern. If pattern is null the
	 * first line is just returned. Returns null if no line is found.
	 */
	private String extractMessage(Pattern pattern, String filename) throws XBulkLoadFailure
	{
		try
		{
			// scan till we find match
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
			// With a null pattern the first line is returned, and an empty file gives null.
			for (String line = in.readLine(); line != null ; line = in.readLine())
			{
				if (pattern != null)
				{
					Matcher msgMatch = pattern.matcher(line);
					if (msgMatch.find())
					{
						return line;
					}
				}
				else
				{
					return line;
				}
			}
		}
		catch (FileNotFoundException e)
		{
			throw new XBulkLoadFailure("Failed to open file [" + filename + "]", e);
		}
		catch (IOException e)
		{
			throw new XBulkLoadFailure("Failed to read a line in file [" + filename + "]", e);
		}

		return null;
	}

	private String getDatabaseName() throws XBulkLoadFailure
	{
		String database_name = null;
		try
		{
			database_name = JdbcManager.getCurrentCatalog(datasource);
		}
		catch (SQLException e)
		{
			throw new XBulkLoadFailure("Unable to determine database name for datasource [" +
				datasource + "]", e);
		}
		return database_name;
	}

	/**
	 * This method executes a statement that will return the server name.
	 * The server name is needed for the bcp command.
	 * @return The name of the database server
	 * @throws XBulkLoadFailure If
	 *    1. a connection cannot be made
	 *    2. the statement cannot be executed
	 *    3. the connection cannot be cleaned up
	 * An XSoftwareFailure is thrown if the server name is null.
	 */
	private String getDatabaseServer() throws XBulkLoadFailure
	{
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String server_name = null;

		try
		{
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.createStatement();

			//SQL Server function which gets the database server name.
			rs = stmt.executeQuery("SELECT @@SERVERNAME");
			if (rs.next())
			{
				server_name = rs.getString(1);
			}

			// A missing row and a NULL value both end here, raised as an unchecked failure rather
			// than XBulkLoadFailure.
			if (server_name == null)
			{
				throw new XSoftwareFailure("Failed to determine server name for datasource: " + datasource);
			}

			JdbcManager.commit(cn, stmt);
		}
		catch (SQLException e)
		{
			throw new XBulkLoadFailure("Failed to determine  the servername for datasource [" +
				datasource + "]", e);
		}
		finally
		{
			// A cleanup failure thrown here replaces any exception already leaving the try block.
			try
			{
				JdbcManager.cleanup(cn, stmt);
			}
			catch (SQLException e)
			{
				throw new XBulkLoadFailure("Database connection cleanup failed", e);
			}
		}

		return server_name;
	}
}
