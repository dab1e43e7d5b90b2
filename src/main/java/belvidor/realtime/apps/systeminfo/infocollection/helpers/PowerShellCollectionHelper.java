/*
 * Runs a PowerShell command with its output piped through Export-Csv into one fixed file in the
 * TEMP directory, then reads that file back as CSV rows. parseObjectOutput turns those rows into
 * one map per exported object, keyed by the header row, so it takes the result of runCommand.
 * Every call writes and reads the same temp file path.
 */
package belvidor.realtime.apps.systeminfo.infocollection.helpers;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.OsPipe;

public class PowerShellCollectionHelper {
	private final static String CMD_POWERSHELL = "PowerShell.exe";
	private final static String TMP_FILE = Shell.joinPaths(System.getenv("TEMP"),
			"systeminfo_ps.csv");
	/**
	 * The path sits inside a single-quoted PowerShell string, where a quote is written by doubling
	 * it, so a directory such as C:\o'k becomes 'C:\o''k'.
	 */
	private final static String PS_FORMAT = " | Export-Csv -NoTypeInformation '"
			+ TMP_FILE.replace("'", "''") + "'";

	private PowerShellCollectionHelper() {
	}

	public static List<String[]> runCommand(String command) throws XInfoCollection {
		try {
			OsPipe pipe = new OsPipe(CMD_POWERSHELL, "-Command", command + PS_FORMAT);

			// Both child output streams are drained on their own threads so the process cannot
			// stall on a full pipe buffer while it runs.
			OsPipe.StreamGobbler stdout = new OsPipe.StreamGobbler(pipe.getInputStream());
			OsPipe.StreamGobbler stderr = new OsPipe.StreamGobbler(pipe.getErrorStream());
			stdout.start();
			stderr.start();

			List<String[]> output = null;
			try {
				// Closing standard input lets PowerShell see end of input rather than wait for
				// more commands.
				pipe.getOutputStream().close();
				pipe.close();
				BufferedReader tmp_file;
				int status = pipe.exitValue();
				if (status != 0) {
					// Joining waits until the stderr gobbler reaches end of stream, so the message
					// carries the complete error text.
					stderr.join();
					throw new XInfoCollection("Failed to execute PowerShell command: " + command
							+ ".  Error output:\n" + stderr.getBuffer());
				}
				try {
					tmp_file = new BufferedReader(new FileReader(TMP_FILE));
				} catch (FileNotFoundException e) {
					throw new XInfoCollection("Failed to execute PowerShell command: " + command
							+ ": Could not read output file.");
				}

				CSVReader csv_reader = new CSVReader(tmp_file);
				output = csv_reader.readAll();
				csv_reader.close();
				return output;
			} catch (InterruptedException e) {
				throw new XInfoCollection("Failed to execute PowerShell command: " + command + ".",
						e);
			}
		} catch (Exception e) {
			throw new XInfoCollection("Failed to execute PowerShell command: " + command + ".", e);
		}
	}

	public static List<Map<String, String>> parseObjectOutput(List<String[]> lines) {
		ArrayList<Map<String, String>> results = new ArrayList<Map<String, String>>();
		// With no rows, or only the header row, the result is an empty list; rows [Name,Id] and
		// [a,1] give one map {Name=a, Id=1}.
		if (lines.size() > 0) {
			// The first line holds the column names
			String[] keys = lines.get(0);
			for (int i = 1; i < lines.size(); i++) {
				Map<String, String> map = new Hashtable<String, String>();
				String[] value_line = lines.get(i);
				for (int j = 0; j < value_line.length; j++) {
					map.put(keys[j], value_line[j]);
				}
				results.add(map);
			}
		}
		return results;
	}

}
