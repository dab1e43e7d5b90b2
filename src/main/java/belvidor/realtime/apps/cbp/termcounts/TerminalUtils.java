/*
 * Command-line checker for an HTML report that carries its own hash in a meta line. The arguments
 * give an operation, which must be ValidateReport or its first letter, and the file path. The tool
 * recomputes an HMAC over every line except the hash line, keyed from the file's name, and
 * compares it with the hash read back from that line. The outcome is printed as an error or
 * success message, and the SecurityManager is disposed once processing ends.
 */
package belvidor.realtime.apps.cbp.termcounts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.Key;

import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;
import belvidor.realtime.sdk.util.convert.Base64;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Command line tool that checks the embedded hash of a Terminal Count Report file.
 */
public class TerminalUtils
{
	/**
	 * Marks the line that holds the embedded hash. A line matches only if it starts with exactly
	 * this text, with no leading whitespace.
	 */
	static final String META_HASH_PREFIX = "<meta name=\"hash\" content=\"";
    private belvidor.realtime.sdk.ipc.SecurityManager securityManager;
	private String operation;

	// Currently this is restricted to HTML
	private String filename;

	public TerminalUtils(String[] arguments) throws Exception
	{
		processCommandLineArguments(arguments);
        securityManager = new belvidor.realtime.sdk.ipc.SecurityManager();
	}

	public static void main(String[] arguments)
	{
		try
		{
			TerminalUtils termUtils = new TerminalUtils(arguments);
			termUtils.doProcessing();
		}
		catch (XInvalidCommandlineArg x)
		{
			printCommandLineHelp(x.getMessage());
			System.exit(1);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}

	public static class Operation
	{
		public static final String VALIDATE_REPORT_FILE = "ValidateReport";
	}

	public void doProcessing() throws Exception
	{
		File file = new File(filename);
		if (!file.exists())
		{
			throw new XInvalidCommandlineArg("The file '" + filename + "' could not be found");
		}

		try
		{
			if (!isValidateReportFileOperation(operation))
			{
				throw new XInvalidCommandlineArg(
						"'" + operation + "' is not a valid operation");
			}
			System.out.println("INFO: Validating Terminal Count Report file: " + file.getAbsolutePath());
			validateReport(file);
		}
		finally
		{
			cleanupSecurityManager();
		}
		
	}

	private boolean isValidateReportFileOperation(String operation)
	{
		if (operation == null)
		{
			return false;
		}

		// Accepts the full name in any case or its first letter alone, so ValidateReport,
		// validatereport, v and V all pass.
		if (!Operation.VALIDATE_REPORT_FILE.equalsIgnoreCase(operation) &&
				!(Operation.VALIDATE_REPORT_FILE.substring(0, 1).equalsIgnoreCase(operation)))
		{
			return false;
		}

		return true;

	}

	//===============================================================================================================
	//	P R I V A T E   M E T H O D S

	private static void printCommandLineHelp(String errorMessage)
	{
		if (null != errorMessage)
		{
			System.out.println("Error: " + errorMessage);
			System.out.println();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("  postjava belvidor.realtime.apps.cbp.termcounts.TerminalUtils");
		builder.append(" <operation>");
		builder.append(" <report_file>");
		System.out.println("Usage:");
		System.out.println(builder.toString());
		System.out.println();
		System.out.println("Parameters:");
		System.out.println("  <operation> - " + Operation.VALIDATE_REPORT_FILE + " or '" +
				Operation.VALIDATE_REPORT_FILE.substring(0, 1).toLowerCase() + "'");

		System.out.println("  <report_file> - The full path and filename to a report file that this tool accepts as input.");
		
	}

    private void processCommandLineArguments(String[] arguments) throws XInvalidCommandlineArg
    {
        CommandLineArgs cmdlineArgs = new CommandLineArgs(arguments);

        int unnamedArgumentCount = cmdlineArgs.getNumberOfUnnamedArgs();

        if (unnamedArgumentCount < 1)
        {
            throw new XInvalidCommandlineArg("Expected operation to perform to be supplied");
        }
        // The operation is stored before the filename is checked, and it is only validated later,
        // in doProcessing.
        operation = cmdlineArgs.getUnnamedArgAsString(0);

        if (unnamedArgumentCount < 2)
        {
            throw new XInvalidCommandlineArg("Expected filename as an argument");
        }
        String filename = cmdlineArgs.getUnnamedArgAsString(1);
        
        // Currently this is restricted to HTML
        if (!filename.endsWith(".html"))
        {
            // The suffix check is case-sensitive, so a name ending in .HTML is rejected here.
            throw new XInvalidCommandlineArg("Expected HTML file as an argument");
        }
        this.filename = filename;
        
    }
	private void cleanupSecurityManager()
	{
		if (securityManager != null)
		{
			securityManager.dispose();
			securityManager = null;
		}
	}

	private void validateReport(File file) throws Exception
	{
		String calculatedFileHash = computeReportFileHash(file);
		String extractedFileHash = getExistingFileHash(file);

		// A missing hash line means the file is not such a report. Otherwise the two Base64
		// strings must match exactly.
		if (extractedFileHash == null)
		{
			System.out.println("ERROR: The file specified is not a valid Terminal Count Report file.");
		}
		else if (!calculatedFileHash.equals(extractedFileHash))
		{
			System.out.println("ERROR: The Terminal Count Report appears to have been tampered with.");
		}
		else
		{
			System.out.println("SUCCESS: Terminal Count Report was successfully validated.");
		}
	}

	private String computeReportFileHash(File file) throws Exception
	{
		BufferedReader fileReader = null;
		String line = null;
		try
		{
			StringBuffer contents = new StringBuffer();
			fileReader = new BufferedReader(new FileReader(file));
			line = fileReader.readLine();
			while (line != null)
			{
				// The hash line is left out so the stored hash does not feed into its own
				// computation. The remaining lines are joined with no line separators.
				if (!line.startsWith(META_HASH_PREFIX))
				{
					contents.append(line);
				}
				line = fileReader.readLine();
			}
			fileReader.close();
			// The key is derived from the file name alone, not its path, so a renamed report
			// hashes to a different value and fails validation.
			String password = file.getName();
			Key key = belvidor.realtime.sdk.ipc.SecurityManager.generatePBEKey(password);
			return Base64.byteArrayToBase64(
					securityManager.hash(
							key, 
							Transform.getData(contents.toString()),
							belvidor.realtime.sdk.ipc.SecurityManager.DigestAlgorithm.HMAC_SHA256));
		}
		finally
		{
			if (fileReader != null)
			{
				fileReader.close();
			}
		}

	}

	private String getExistingFileHash(File file) throws Exception
	{
		String line;
		String fileHash = null;
		BufferedReader fileReader = null;
		try
		{
			fileReader = new BufferedReader(new FileReader(file));
			line = fileReader.readLine();
			while (line != null)
			{
				if (line.startsWith(META_HASH_PREFIX))
				{
					// Takes the text between the prefix and the last two characters of the line,
					// which drops the closing quote and bracket. For example, the prefix followed
					// by abc and "> yields abc. If several lines match, the last one read wins.
					fileHash = line.substring(
							line.indexOf(META_HASH_PREFIX) + META_HASH_PREFIX.length(),
							line.length() - 2);
				}
				line = fileReader.readLine();
			}
			fileReader.close();
		}
		finally
		{
			if (fileReader != null)
			{
				fileReader.close();
			}
		}
		return fileHash;
	}
}
