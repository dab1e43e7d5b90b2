/*
 * Runs the system chmod command on one file, and shouldExecute limits it to AIX or Linux. init
 * requires both file and mode, and rejects any mode that is not exactly three digits. execute
 * expands properties in the path, starts chmod, and waits for it to finish. Only a failure to
 * start the process throws InstallException; an interruption or a non-zero exit code is just
 * logged.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.IOException;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * &ltchangemode> Action definition.
 * 
 *
 */
public class ChangeMode extends AAction
{
	private String file = null;
	private String mode = null;

	//
	// Execution method implementation
	//
	public void execute(IProgressMonitor monitor)
	{
		String expanded_path = getFile();
		getProject().log(this, "Changing mode on file \"" + expanded_path + "\" to \"" + this.mode + "\".",
							3);

		// Passing an argument array rather than one command string keeps a path containing spaces
		// as a single argument.
		String[] cmd_array = new String[] { "chmod", this.mode, expanded_path };
		Process process = null;
		int result = -1;

		try
		{
			process = Runtime.getRuntime().exec(cmd_array);
		}
		catch (IOException e)
		{
			throw new InstallException(this, "Unable change the mode on file \"" + expanded_path + "\" to " + "\""
											+ this.mode + "\".", 1, e);
		}

		try
		{
			result = process.waitFor();
		}
		catch (InterruptedException e)
		{
			// Returns without reading an exit code, so the action does not fail even if chmod
			// never finished.
			getProject().log("Interrupted while waiting for process chmod to finish executing.", 2);
			return;
		}

		// A failing chmod is logged at level 2 but does not fail the install.
		if (result != 0)
		{
			getProject().log("Non-zero exit-code when changing mode on file \"" + expanded_path + "\" to " + "\""
								+ this.mode + "\".", 2);
		}
	}

	//
	// Configuration methods
	//
	/**
	 * Get the file to use.
	 * 
	 * @return The file to use
	 */
	public String getFile()
	{
		// Properties are replaced before normalizing, so the path is resolved after expansion.
		return normalizeFile(replaceProperties(file)).getPath();
	}

	/** {@inheritDoc} */
	public void init()
	{
		if (file == null)
		{
			throw new AttributeNotSetException(this, "file");
		}
		
		if (mode == null)
		{
			throw new AttributeNotSetException(this, "mode");
		}
		
		// matches must cover the whole string: "755" passes, while "0755" and "u+x" are rejected.
		if (!mode.matches("\\d{3}"))
		{
			throw new InstallException(this, "Malformed mode value \"" + this.mode + "\".", 
									   1);
		}
	}
	
	/**
	 * Set the file to use.
	 * 
	 * @param filename The file to use.
	 */
	public void setFile(String filename)
	{
		this.file = filename;
	}
	
	/**
	 * Set the mode to use.
	 * 
	 * @param mode The mode to use.
	 */
	public void setMode(String mode)
	{
		this.mode = mode;
	}
	
	/** {@inheritDoc} */
	public boolean shouldExecute()
	{
		return PlatformHelper.getInstance().isFamily("aix") || PlatformHelper.getInstance().isFamily("linux");
	}
	
}
