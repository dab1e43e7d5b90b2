package belvidor.realtime.sdk.installfw.typedefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import belvidor.realtime.sdk.installfw.core.AComponent;

/**
 * Command-line argument processing.
 */
public class CommandLine 
{
	private String executable;      // The path to the script or executable program.

	/**
	 * Return the path to the executable.
	 * This may be a relative path.
	 */
	public String  getExecutable()
	{
		return ( this.executable );
	}

	public static String[] parseCommandLine(String to_process)
	{ 
		if ( to_process == null || to_process.length() == 0 ) 
		{
			return ( new String[0] );
		}
		else
		{
			final int        normal        	  = 0;
			final int        in_quote     	  = 1;
			final int        in_double_quote  = 2;
			int              state           = normal;
			StringTokenizer  tokens;
			List             arg_list         = new ArrayList();
			StringBuffer     token_buffer     = new StringBuffer();
			boolean          last_token_quoted = false;

			// The quotes and the space are returned as tokens of their own, so the switch below
			// can change state on them.
			tokens = new StringTokenizer(to_process, "\"' ", true);

			while (tokens.hasMoreTokens())
			{
				String nextToken = tokens.nextToken();
				switch (state)
				{
				case in_quote:
					if ("'".equals(nextToken))
					{
						state = normal;
						last_token_quoted = true;
					}
					else 
					{
						token_buffer.append(nextToken);
					}
					break;

				case in_double_quote:
					if ("\"".equals(nextToken))
					{
						state = normal;
						last_token_quoted = true;
					}
					else 
					{
						token_buffer.append(nextToken);
					}
					break;

				default:
					if ("'".equals(nextToken)) state = in_quote;
					else if ("\"".equals(nextToken)) state = in_double_quote;
					else if (" ".equals(nextToken))
					{
						// Runs of spaces give no empty arguments, but an empty quoted string such
						// as '' gives one empty argument.
						if (last_token_quoted || token_buffer.length() != 0) 
						{
							arg_list.add(token_buffer.toString());
							token_buffer = new StringBuffer();
						}
					}
					else
						token_buffer.append(nextToken);

					// Reached after every token in the normal state, including an opening quote,
					// so a quoted flag lasts only up to the next token.
					last_token_quoted = false;
					break;
				}
			}

			// An unclosed quote still keeps the text gathered after it; for "a 'b c" the result is
			// a, "b c".
			if (last_token_quoted || token_buffer.length() != 0) 
			{
				arg_list.add(token_buffer.toString());
			}

			return (String[]) arg_list.toArray(new String[arg_list.size()]);
		}	
		
		
	}

	/**
	 * Set the path to the script or executable program.
	 * Path separators are converted to the platform's separator.
	 */
    public void setExecutable(String executable)
    {
    	if ( executable == null || executable.length() == 0 ) return;
		// Both kinds of slash are mapped to the platform separator, so "bin/run" becomes "bin\run"
		// on Windows.
		this.executable = executable.replace( '/' , File.separatorChar ).replace( '\\' , File.separatorChar );
    }
	
    //---------------------------------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------------------------------
	/**
	  * Create a new Commandline with the executable already set from the
	  * commandLine String argument. This is for convenience, to make it easier
	  * to parse a commandline into tokens.
	  */
	public CommandLine(String commandLine) 
	{
		this.executable = null;
		
		String[] arguments = parseCommandLine(commandLine);
		// Only the first token becomes the executable; the other tokens are dropped.
		if ( arguments != null && arguments.length > 0 ) 
		{
			this.setExecutable( arguments[0] );
		}
	}

	//--------------------------------------------------------------------------------------------
	// Argument
	//--------------------------------------------------------------------------------------------	
	public static class Argument extends AComponent
	{
		private String[] parts;

		/**
	     * Set a single value.
	     */
	    public void setValue(String value)
	    {
	    	this.parts = new String[] { value };
	    }
		/**
	     * Set the value after splitting and unquoting the one string.
	     */
	    public void setCommandLine( String command_line )
	    {
	    	// A null command line keeps the previous parts; an empty one gives an empty array.
	    	if ( command_line == null ) return;	
	    	this.parts = parseCommandLine( command_line );
	    }
	
	    //---------------------------------------------------------------------------------------
	    // Constructor
	    //---------------------------------------------------------------------------------------
	    public Argument() { super(); this.parts = null; }
	}
}
