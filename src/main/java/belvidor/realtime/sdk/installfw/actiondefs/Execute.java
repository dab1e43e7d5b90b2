/*
 * Runs an external program as an install step and captures what it prints. The command is the
 * property-expanded image followed by each argument's value, started in the optional working
 * directory. Two StreamGobbler threads drain stderr and stdout while execute waits for the exit
 * code, then execute polls until both readers finish. Non-empty stdout is trimmed into the named
 * project property and logged. A non-zero exit is logged as a warning together with stderr rather
 * than thrown, and init must run first to reject a missing image.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.Argument;

public class Execute extends AAction
{
	/**
	 * These hold the raw attribute values; each getter passes them through replaceProperties on
	 * every read, so substitution uses property values at execution time, not at set time.
	 */
	private String image_name     = null;
	private String working_dir    = null;
	/**
	 * Arguments are kept in the order they were added, and that order carries into the command
	 * array.
	 */
	private List<Argument> parameters    = new ArrayList<Argument>();
	private String output_property = null;
	
	//=========================================================================
	public void setImage ( String image_name ) { this.image_name = image_name; }
	public String getImage () { return replaceProperties(image_name); }
	
	//=========================================================================
	public void setWorkingDir ( String working_dir ) { this.working_dir = working_dir; }
	public String getWorkingDir () { return replaceProperties(working_dir); }
	
	//=========================================================================
	public void setProperty ( String property ) { this.output_property = property; }
	public String getProperty () { return replaceProperties(this.output_property); }
	
	//=========================================================================
	public void addParameter ( Argument parameter )
	{
		this.parameters.add(parameter);
	}
	
	//=========================================================================
	public String[] getParameters ()
	{
		// Unlike getCmdArray, this leaves out the image and returns only the argument values;
		// arguments "a" and "b" give {"a", "b"}.
		String[] parameters = new String[this.parameters.size()];
		
		for (int i=0 ; i<this.parameters.size() ; i++)
		{
			parameters[i] = this.parameters.get(i).getValue();
		}
		
		return parameters;
	}
	
	//=========================================================================
	public String[] getCmdArray ()
	{
		String[] cmd_array;
		
		// Slot 0 holds the program image, so the array is one longer than the argument list; image
		// "tool" with arguments "-x" and "1" yields {"tool", "-x", "1"}.
		cmd_array = new String[1 + this.parameters.size()];
		
		cmd_array[0] = getImage();
		
		for (int i=0 ; i<this.parameters.size() ; i++)
		{
			cmd_array[i + 1] = this.parameters.get(i).getValue();
		}
		
		return cmd_array;
	}
	
	//=========================================================================
	public void init()
	{
		// Checks the raw field, so an image that expands to an empty string still passes here.
		if (this.image_name == null)
		{
			throw new AttributeNotSetException(this, "image");
		}
	}
	
	//=========================================================================
	public void execute( IProgressMonitor monitor ) throws InstallException
	{
		Process process = null;
		StreamGobbler errorGobbler;
		StreamGobbler outputGobbler;
		String std_err;
		String std_out;
		int result = -1;
		
		getProject().log(this, "Executing process \"" + getImage() + "\"...", 
				3);
		
		String[] cmd_array = getCmdArray();

		// A null directory makes exec start the child in this process's current working directory.
		File working_dir = null;
		
		if (getWorkingDir() != null)
		{
			working_dir = new File(getWorkingDir());
		}
		
		try
		{
			// A null environment makes the child inherit this process's environment, and passing
			// an array means the command is not split on spaces.
			process = Runtime.getRuntime().exec(cmd_array, null, working_dir );
		}
		catch ( IOException e )
		{
			throw new InstallException(
				this,
				"Unable to execute the process \"" + getImage() + "\".",
				1,
				e);
		}
		
		// Both streams are read from before waitFor; if either were left unread, a child that
		// fills its pipe buffer would block and waitFor would never return.
		errorGobbler = new StreamGobbler(process.getErrorStream());
		outputGobbler = new StreamGobbler(process.getInputStream());
		
		errorGobbler.start();
		outputGobbler.start();
		
		try
		{
			result = process.waitFor();
		}
		catch ( InterruptedException e )
		{
			getProject().log(
				"Interrupted while waiting for process \"" + getImage() + "\" to finish executing.",
				2);
			
			// On interrupt the method returns without an exception and without setting the output
			// property.
			return;
		}
		
		// waitFor returning does not mean the readers have consumed all output, so each loop polls
		// isComplete until its thread has reached end of stream.
		while (!errorGobbler.isComplete())
		{
		}
		
		while (!outputGobbler.isComplete())
		{
		}
		
		std_err = errorGobbler.getBuffer();
		std_out = outputGobbler.getBuffer();
		
		// Set the output property (trimmed) if there is any output.
		if (getProperty() != null && std_out.length() > 0) {
			getProject().setProperty(getProperty(), std_out.trim());
		}
		if (std_out.length() > 0)
		{
			getProject().log(
				"[" + getImage() + "] Standard Output: " + std_out,
				3);
		}
		
		// A failing exit code does not stop the install, and stderr is reported only in this case.
		if (result != 0)
		{
			getProject().log(
				"Non-zero exit-code for process \"" + getImage() + "\".",
				2);

			if (std_err.length() > 0)
			{
				getProject().log(
					"[" + getImage() + "] Standard Error: " + std_err,
					2);
			}
		}
	}
	
	//==========================================================================
	protected class StreamGobbler
	extends Thread
	{
		private InputStream is;
		private StringBuffer buffer;
		/**
		 * Appended after every line read, because readLine strips line endings; this keeps the
		 * platform's line breaks in the captured text.
		 */
		public String line_sep;
		private boolean is_complete;
		
		/**
		 * Guards is_complete so the flag written by the reader thread is seen by the polling loops
		 * in execute.
		 */
		private Object is_complete_mutex;
		
		StreamGobbler ( InputStream is )
		{
			this.is = is;
			this.buffer = new StringBuffer();
			this.line_sep = System.getProperty("line.separator");
			this.is_complete = false;
			this.is_complete_mutex = new Object();
			
			// The identity hash gives each reader instance its own thread name.
			super.setName("StreamGobbler" + System.identityHashCode(this));
		}
		
		public void run ()
		{
			BufferedReader br;
			InputStreamReader isr;
			String line;

			try
			{
				isr = new InputStreamReader(this.is);
				br = new BufferedReader(isr);
				
				line = null;
				
				// Reading ends when the child closes its side of the stream.
				while ((line = br.readLine()) != null)
				{
					this.buffer.append(line + this.line_sep);
				}
			}
			catch (IOException e)
			{
				// A read failure is not rethrown; its stack trace is appended to the captured
				// text, so it appears in the logged output or the property value.
				ByteArrayOutputStream os = new ByteArrayOutputStream(512);
				e.printStackTrace(new PrintWriter(os, true));
				this.buffer.append(os.toString());
			}
			finally
			{
				// Set in finally so the flag is raised after both normal end and error; otherwise
				// the loops in execute would spin forever.
				synchronized (this.is_complete_mutex)
				{
					this.is_complete = true;
				}
			}
		}
		
		boolean isComplete ()
		{
			synchronized (this.is_complete_mutex)
			{
				return this.is_complete;
			}
		}
		
		String getBuffer ()
		{
			// Called only after isComplete reports true, so the buffer is no longer being appended
			// to.
			return this.buffer.toString();
		}
	}
}
