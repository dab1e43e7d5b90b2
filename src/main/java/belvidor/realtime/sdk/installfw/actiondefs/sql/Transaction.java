package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * The Transaction class implements the transaction action that is used to
 * perform a set of SQL statements.
 */
public class Transaction extends AComponent implements ISqlAction 
{
    ///////////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    ///////////////////////////////////////////////////////////////////////////
    private String  text                		= null; ///< optional statement retrieved from the project file
    private String  script              		= null; ///< location of the optional SQL script file
    private String  start_delimiter	    		= null;	///< optional start delimiter of a block of SQL statements in a script
    private String  end_delimiter         		= null;	///< optional end delimiter of a block of SQL statements in a script
    private String	condition					= null; ///< optional condition that must be <code>true</code> in order for the task to be executed
	private String  resource             		= null; ///< optional resource file containing the SQL script

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE METHODS
    ///////////////////////////////////////////////////////////////////////////
	/**
	 * Set the conditional text used to determine whether or not the 
	 * <code>SqlAction</code> should be executed.
	 * 
	 * @param condition	the conditional text. The text is typically a 
	 *          		reference to a variable, for example: 
	 *          		<code>if="${ANT_OPTION_ENABLE_ANTIMR_SP}"</code>.
	 */
	public void setIf(
		String  condition )
	{
		this.condition = condition;
	}

	/**
	 * Indicate whether or not the action should be executed.
	 * 
	 * @return <code>true</code> if processing should proceed normally, and 
	 *         <code>false</code> if processing should be omitted. 
	 *         <code>true</code> is also returned if no "if" attribute was
	 *         set. 
	 */
	public boolean shouldExecute()
	{
		// With no "if" attribute the action always runs; otherwise it runs only when the expanded
		// text parses as "true", ignoring case, so any other value, such as "yes", skips it.
		boolean	should_execute = true;
		
		if (condition != null)
			should_execute &= new Boolean( replaceProperties(condition) );

		return( should_execute );
	}

	/**
     * Associate a SQL script file with this <code>SqlAction</code>. The SQL script
     * must contain one or more SQL statements. A single SQL statement or a number 
     * of SQL statements, stored in a file and enclosed within an optional start 
     * and end delimiter pair.
     * 
     * @param file	the SQL script.
     */
	public void setFile(String file)
    {
        script = file;
    }

    /**
     * Retrieve the location of the SQL script file.
     * 
     * @return  the SQL script file.
     */
    public String getFile()
    {
        // replace all property references in this script
        return( script == null ? null : replaceProperties(script) );
    }

    /**
     * Associate a start delimiter string with this <code>SqlAction</code>. The start
     * delimiter indicates the start of a block of SQL statements.
     * 
     * @param   start   the start delimiter string.
     */
    public void setStartTag(String start)
    {
        start_delimiter = start;
    }

    /**
     * Retrieve the start delimiter string associated with this <code>SqlAction</code>.
     * The delimiter is used to indicate the start of a block of SQL statements that
     * must be processed as a single statement.
     * 
     * @return  the start_delimiter.
     */
    public String getStartTag()
    {
        return( getProject().replaceProperties(start_delimiter) );
    }

    /**
     * Associate a end delimiter string with this <code>SqlAction</code>. The end
     * delimiter indicates the end of a block of SQL statements.
     * 
     * @param   end   the end delimiter string.
     */
    public void setEndTag(String end)
    {
        end_delimiter = end;
    }

    /**
     * Retrieve the end delimiter string associated with this <code>SqlAction</code>.
     * The delimiter is used to indicate the end of a block of SQL statements that
     * must be processed as a single statement.
     * 
     * @return  the end delimiter.
     */
    public String getEndTag()
    {
        return( getProject().replaceProperties(end_delimiter) );
    }

    /**
     * Set the resource containing the SQL statement(s) to process.
     * 
     * @param   resource    the resource to process.
     */
    public void setResource(String resource)
    {
        this.resource = resource;
    }

    /**
     * Retrieve the resource containing the SQL statement(s) to process.
     * 
     * @return  the resource to process.
     */
    public String getResource()
    {
        return( getProject().replaceProperties(resource) );
    }

    /**
     * Specify the actual SQL statement text to process.
     * 
     * @param   text    the SQL statement text.
     */
	public void addText(String text)
    {
        this.text = text;
    }

    /**
     * Retrieve the SQL statement text to process.
     * 
     * @return  the SQL statement text to process.
     */
    public String getText()
    {
        // replace any property references in the actual SQL statement
        return( replaceProperties(text) );
    }

    ///////////////////////////////////////////////////////////////////////////
    // LIFECYCLE METHODS
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Initialise the transaction action.
     */
    public void init()
    {
        // check that a file and a resource are not both specified
        if ((script != null) && (resource != null))
            throw( new InstallException(this,
                        "Values for both the \"file\" and the \"resource\" attributes cannot be specified simulatneously.",
                        1) );
        else if (    ((script != null || resource != null) && start_delimiter != null && end_delimiter == null )
                 || (start_delimiter == null && end_delimiter != null)   )
            throw( new InstallException(this,
                        "A \"starttag\"/\"endtag\" specified in a \"transaction\" action must be accompanied by a corresponding \"endtag\"/\"starttag\"",
                        1) );
    }

    /**
     * Execute the SQL statements.
     */
    public void execute(IProgressMonitor monitor, String value)
    {
        // display the task info...
        log("Starting SQL transaction", 3);

        String                  file_stmts[]  = null;   // the SQL statements in the statement file
        String                  stmts[]       = null;   // the SQL statements in the SQL statement text in the project file
        ArrayList               statements    = new ArrayList();
        File                    script_file   = null;   // file handle
        String                  start_delimiter  = getStartTag();
        String                  end_delimiter    = getEndTag();
        String                  text          = getText();

        if (text != null)
        {
            text = text.trim();

            // Delimited inline text is cut into one statement per start/end pair, e.g.
            // "<s>A</e><s>B</e>" gives "A" and "B". Text between pairs is dropped, and a missing
            // delimiter makes indexOf return -1 and substring throw.
            if ((start_delimiter != null) && (end_delimiter != null))
            {
                int ix_stmt_end     = -1;
                int ix_stmt_start   = -1;

                while (text.length() > 0)
                {
                    // retrieve the actual SQL statement located between the start and end delimiter pair
                    ix_stmt_start   = text.indexOf( start_delimiter ) + start_delimiter.length();
                    ix_stmt_end     = text.indexOf( end_delimiter );

                    String  stmt    = text.substring( ix_stmt_start, ix_stmt_end );

                    statements.add( stmt );

                    // The loop ends only when the remainder after the last end delimiter is empty,
                    // because the text was trimmed first.
                    text    = text.substring( ix_stmt_end + end_delimiter.length() );
                }

            } else
            {
                // split the SQL statements into an array of statements that are separated by semi-colons...
                stmts   = text.split("\\;");

                // extract the statements...
                for (int i= 0; i < stmts.length; i++)
                    statements.add( stmts[i] );
            }
        }

        String          filename        = null;
        InputStream     input_stream    = null;

        // A resource takes precedence over a file, and init rejects having both set. The name gets
        // a datasource-specific extension before the classpath lookup.
        if (getResource() != null)
        {
            // get the filename, as specific to the given datasource, of the SQL
            // statement(s) resource to process
            filename = DatabaseHelper.getInstance(getProject()).resolveScriptExtension( value, getResource() );

            // retrieve the SQL statement(s) resource as a stream
            input_stream = getProject().getProjectClassLoader().getResourceAsStream( filename );

            if (input_stream == null)
            	throw( new InstallException(this,
                         "The SQL script resource \"" + filename + "\" could not be found for processing.",
                         1) );
        } else if (getFile() != null)
        {
            // get the filename, as specific to the given datasource, of the SQL
            // statement(s) file
            filename = DatabaseHelper.getInstance(getProject()).resolveScriptExtension( value, getFile() );

            File    script = null;
    
            if (filename != null)
                script = resolveFile( filename );

            // If the file cannot be resolved, input_stream stays null, and reading from it below
            // fails.
            if (script != null)
            {
                // set the script file...
                script_file = script;
    
                try {
                    // create a file input stream
                    input_stream = new FileInputStream( script_file );
    
                } catch (FileNotFoundException fnfe)
                {
                    throw( new InstallException(this,
                                 "The SQL script file \"" + script + "\" could not be found for processing.",
                                 1, fnfe) );
                }            
            }
        }

        if ((getResource() != null) || (getFile() != null))
        {
            try {
                // open the SQL statement(s) resource
                StringBuffer        sb	        	= new StringBuffer();
                BufferedReader      reader      = new BufferedReader(
                                                        new InputStreamReader(input_stream), (64 * 1024) );
                String              line        = reader.readLine();

                // In delimited script mode the delimiter lines must match a whole line exactly.
                // Blank lines are skipped, kept lines end with a line separator, and anything
                // after the last end delimiter is discarded.
                if ((start_delimiter != null) && (end_delimiter != null))
                {
                    while (line != null)
                    {
                        if (!line.equals(start_delimiter))
                        {
                            // have we encountered the end delimiter?
                            if (line.equals(end_delimiter))
                            {
                                // yes, so add this SQL statement to the collection and reset the SQL statement.
                                statements.add( sb.toString() );
                                sb = new StringBuffer();

                            } else if (line.trim().length() > 0)
                                sb.append( line + System.lineSeparator() );
                        }

                        // retrieve the next input line
                        line = reader.readLine();
                    }

                } else
                {
                    // read in the contents of the SQL statement(s) file
                    while (line != null)
                    {
                        // Lines are joined with a line separator, so a statement may be spread
                        // over lines and a line comment ends at its own line.
                        sb.append( line + System.lineSeparator() );
                        line = reader.readLine();
                    }
    
                    // split the SQL statements into an array of statements that are separated by semi-colons...
                    file_stmts  = sb.toString().trim().split("\\;");

                    // extract the statements...
                    for (int i= 0; i < file_stmts.length; i++)
                        statements.add( file_stmts[i] );
                }

            } catch (IOException e)
            {
                // The message has a closing quote but no opening one before the filename.
                String  msg =   "An I/O error occurred while processing the SQL script " + filename + "\".";

                throw( new InstallException(this, msg, 1, e) );
            }
        }

    	// start the task...
		monitor.startTask( "Executing SQL statements", statements.size() );

        // create a database connection...
        Connection  cn  = null;

        // create a JDBC statement for this resource, or statement
        Statement   stmt = null;

        try {
            try {
                // All statements share one connection and are committed together only after the
                // last one succeeds. On an SQL error the commit is skipped and the error is
                // rethrown.
                cn = JdbcManager.getConnection( value );

                // execute each of the SQL statements...
                Iterator    stmt_iter = statements.iterator();

                while (stmt_iter.hasNext())
                {
                    // get the next statement
                    String   sql_stmt = ((String)stmt_iter.next()).trim();

                    // some of the SQL statements may end with a carriage return/line feed combination
                    // remove any trailing white space or carriage return/line feed combinations

                    // display the statement being executed...
                    log("Executing SQL statement: \"" + sql_stmt + "\"", 3);

                    // A new statement is created for each SQL line, but only the last one is
                    // passed to commit and cleanup.
                    stmt  = cn.createStatement();

                    // perform the statement
                    stmt.execute( sql_stmt );

				    // progress the task...
				    monitor.worked( 1 );
                }

                // commit the transaction
                JdbcManager.commit( cn, stmt );

            } finally
            {
                // Cleanup, logging and monitor.done run whether execution succeeded or failed.
                JdbcManager.cleanup(cn, stmt);
                log( "Ending SQL transaction", 3 );
                // finish the task...
                monitor.done();
            }

        } catch (SQLException e)
        {
            String  msg =   "An exception occurred while executing the previous SQL statements.";

            throw( new InstallException(this, msg, 1, e) );
        }
    }
}
