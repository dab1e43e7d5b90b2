package belvidor.realtime.apps.servicemgr;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.OsPipe;

/**
 * Utility class to execute commands on a command line.
 *
 */
public class ExecuteCommandLine
{

	/**
	 * Executes the supplied <code>command</code> on the command line.
	 *
	 * @param command the command line command to execute.
	 * @return the trimmed standard out followed by a space and the trimmed standard error.
	 * @throws Exception if the command could not be executed.
	 */
	public static String executeCommand (String command) throws Exception 
	{
		// Stays null if the shell branch throws before a pipe exists, so the finally block closes
		// only a pipe that was opened.
		OsPipe osPipe = null;

		try 
		{
			//execute the platform specific command
			if (Shell.isWindows())
			{
				//run command in shell 
				osPipe = new OsPipe ("cmd.exe", "/C", "\"" + command + "\"");
			}
			else
			{
				//run command in native bash shell
				osPipe = new OsPipe ("bash", "-c", command);
			}

			//read command results (stdout and stderr)
			OsPipe.StreamGobbler stdoutStreamGobbler = new OsPipe.StreamGobbler (osPipe.getInputStream());
			OsPipe.StreamGobbler stderrStreamGobbler = new OsPipe.StreamGobbler (osPipe.getErrorStream());
			// Both streams are drained on their own threads before the wait, so a command that
			// fills one pipe buffer cannot stall the other.
			stdoutStreamGobbler.start();
			stderrStreamGobbler.start();
			// Closing stdin gives the command end-of-input, so it does not wait for input that
			// never comes.
			osPipe.getOutputStream().close();

			//ensure all command results have been read
			osPipe.close();
			stdoutStreamGobbler.join();
			stderrStreamGobbler.join();

			//trim results buffers
			String stdOut = stdoutStreamGobbler.getBuffer().trim();
			String stdErr = stderrStreamGobbler.getBuffer().trim();
			// When stderr is empty the result ends with the space that separates the two parts.
			return (stdOut + " " + stdErr);
		}
		finally
		{
			// Reached after a normal return as well, so a pipe is closed a second time on success.
			if (osPipe != null)
				osPipe.close();
		}
	}
}
