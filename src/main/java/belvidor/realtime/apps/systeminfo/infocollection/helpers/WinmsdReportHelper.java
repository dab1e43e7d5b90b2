/*
 * Creates Windows system information reports by running msinfo32.exe on Windows 2008 or later, or
 * winmsd.exe before that, with a category list. It also parses such a report into a map from each
 * bracketed section name to that section's tab-separated name/value properties.
 * writeResourcesReport chooses the categories from the OS version and hands off to
 * writeCustomCategoriesReport. processReport reads a file written that way, which is deleted when
 * the JVM exits. The helper is a lazily created singleton.
 */
package belvidor.realtime.apps.systeminfo.infocollection.helpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.sdk.env.Shell;

public class WinmsdReportHelper {
	private static volatile WinmsdReportHelper instance = null;

	/**
	 * Class constructor
	 */
	private WinmsdReportHelper() {
	}

	public static WinmsdReportHelper getInstance() {
		// Double-checked locking; the volatile field makes the instance built inside the lock
		// visible to threads that skip the lock.
		if (instance == null) {
			synchronized (WinmsdReportHelper.class) {
				if (instance == null) {
					instance = new WinmsdReportHelper();
				}
			}
		}

		return instance;
	}

	/****************************************************************************************
	 * Writes a system info report via an external program - winmsd.exe, or msinfo32.exe for
	 * Windows 2008 and greater - to the given output file.
	 * 
	 * @param output_file
	 * @param os_version
	 * @throws XInfoCollection
	 ****************************************************************************************/
	public void writeResourcesReport(String output_file, float os_version) throws XInfoCollection {
		// The float is compared exactly, so only 5.0 adds SystemSummary; 5.1 or 5.2 take the other
		// branch.
		if (os_version == 5.0) // Windows 2000
		{
			writeCustomCategoriesReport(output_file, "+SystemSummary+Resources+Components");
		} else // Windows 2003 and greater
		{
			writeCustomCategoriesReport(output_file, "+Resources+Components");
		}
	}

	public void writeCustomCategoriesReport(String output_file, String categories)
			throws XInfoCollection {
		File report_file = new File(output_file);
		// The report file is removed at JVM exit, so it must be processed before then.
		report_file.deleteOnExit();
		File parent_directory = report_file.getParentFile();
		if (!parent_directory.exists()) {
			throw new XInfoCollection("Tried to write winmsd.txt to non-existent directory");
		}

		String info_exe;
		if (Shell.getOSVariant().atLeast(Shell.OSVariant.WINDOWS_2008)) {
			info_exe = "msinfo32.exe";
		} else {
			info_exe = "winmsd.exe";
		}

		String[] process_args = { info_exe, "/report", output_file, "/categories", categories};

		try {
			Process winmsd_process = Runtime.getRuntime().exec(process_args);
			BufferedReader buffer_reader = new BufferedReader(new InputStreamReader(winmsd_process
					.getInputStream()));
			// Reading standard output to its end makes the method return only after the tool has
			// closed that stream.
			String line = buffer_reader.readLine();
			while (line != null) {
				line = buffer_reader.readLine();
			}
			buffer_reader.close();
		} catch (Exception e) {
			throw new XInfoCollection("Error while executing winmsd.exe", e);
		}
	}

	public Map<String, List<Property>> processReport(String file) throws Exception {
		File in_file = new File(file);
		Map<String, List<Property>> info = new HashMap<String, List<Property>>();
		// The report holds two bytes per character, so half the file length is enough for the
		// decoded text.
		char char_buffer[] = new char[(int) in_file.length()];
		char data_chars[] = new char[(int) in_file.length() / 2];
		FileReader file_reader = new FileReader(in_file);

		try {
			file_reader.read(char_buffer);
		} finally {
			file_reader.close();
		}

		// Strip out every second character of the Winmsd output,
		// leaving in the CRLF chars
		for (int i = 1; i < (char_buffer.length / 2); i++) {
			// Index 0 is skipped and even indexes are copied: an 8-char buffer gives i=1..3,
			// copying indexes 2, 4 and 6 into slots 0..2, leaving slot 3 as '\0'.
			data_chars[(i - 1)] = char_buffer[i * 2];
		}

		String prev_token = null;
		// Splitting on CR and LF drops empty lines, so each token has at least one character for
		// charAt(0).
		StringTokenizer st = new StringTokenizer(new String(data_chars), "\r\n");
		while (st.hasMoreTokens()) {
			String current_line = null;

			// see if we already have the next line
			if (prev_token == null) {
				// prev_token holds a line the inner loop read ahead, which must be handled next
				// instead of being skipped.
				current_line = st.nextToken();
			} else {
				// use the token we already took
				current_line = prev_token;
				prev_token = null;
			}

			String section = null;

			if (current_line.charAt(0) == '[') {
				int close_bracket_index = current_line.indexOf(']');
				if (close_bracket_index > -1) {
					section = (current_line).substring(1, current_line.indexOf(']'));

					List<Property> section_list = new ArrayList<Property>();
					String first_line = st.nextToken();
					// A header followed at once by another header stores nothing for the first;
					// otherwise this first line is used up without being parsed as a property.
					if (first_line.charAt(0) == '[') {
						prev_token = first_line;
						continue;
					}

					while (st.hasMoreTokens()) {
						String entry_line = st.nextToken();
						int tab_index = entry_line.indexOf("\t");
						if (tab_index > -1) {
							String property = (entry_line).substring(0, tab_index);

							// A line that begins with a tab has an empty name and is skipped.
							if (property.equals("")) {
								continue;
							}

							String value = null;

							// drop a trailing tab from the value
							if ((entry_line).length() > tab_index + 1
									&& (entry_line).endsWith("\t")) {
								value = (entry_line).substring(tab_index + 1,
									(entry_line).length() - 1);
							} else {
								value = (entry_line).substring(tab_index + 1, (entry_line).length());
							}

							section_list.add(new Property(property, value));
						} else {
							// save that token
							prev_token = entry_line;
							break;
						}
					}
					// A section name seen again replaces the earlier list.
					info.put(section, section_list);
				}
			}
		}

		return info;
	}

} // end of WinmsdReportHelper
