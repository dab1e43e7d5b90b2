/*
 * Runs an interactive console menu that reads a numbered choice from standard input and then
 * performs one operation: running SystemInfo with a chosen configuration file, decrypting an
 * encrypted SystemInfo report, or running SystemDiff between two report directories. All typed
 * input goes through one shared reader. While SystemInfo or SystemDiff runs, a background
 * ProgressIndicator thread prints a dot each second until setDone stops it. Errors are printed
 * with stack traces, and some are also passed to EventRecorder. After any operation the tool waits
 * for ENTER and ends the JVM with status 0.
 */
package belvidor.realtime.apps.systeminfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;

import belvidor.realtime.apps.systeminfo.systemdiff.SystemDiff;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class SystemInfoUtils {

	/**
	 * Each option value must match the number shown in displayMainMenu and the allowed list passed
	 * to readIntFromUser in main; OPTION_NONE is only an initial value and is never offered.
	 */
	private static final int OPTION_NONE = -1;
	private static final int OPTION_EXIT = 0;
	private static final int OPTION_RUN_SYS_INFO = 1;
	private static final int OPTION_DECRYPT_REPORT = 2;
	private static final int OPTION_RUN_SYS_DIFF = 3;

	private static final String EMPTY_STR = "";

	/**
	 * Shared by readStringFromUser and readIntFromUser, so lines typed for one prompt are never
	 * lost to a second buffer.
	 */
	private static BufferedReader std_input_reader = new BufferedReader(new InputStreamReader(System.in));

    
	private static void runSystemInfo() {
		System.out.println("-- Run SystemInfo --");
		System.out.println();

		// Get configuration file.
		String config_file_path = 
			readStringFromUser (
				"Notes:\n" +
                " - IMPORTANT: SystemInfoUtils needs to be restarted whenever changes are made\n" +
                "   to the Realtime system that impact the information collected by\n" +
                "   SystemInfo, e.g. when a Realtime application is installed/uninstalled.\n" +
                " - The default SystemInfo configuration file is\n" +
                "   <POSTILIONDIR>\\realtime\\systeminfo\\config\\SystemInfoConfig.properties.\n" +
                "   It is used by default by the SystemInfo scheduled job.\n" +
                " - To view or change the configuration options in a SystemInfo configuration\n" +
                "   file, use a text editor.\n" +
				" - If an error occurs while SystemInfoUtils executes SystemInfo, the\n" +
				"   Realtime Monitor or Windows Event Viewer may have additional details.\n" +
                " - SystemInfo can also be executed directly by executing the\n" +
                "   belvidor.realtime.apps.systeminfo.SystemInfo class.\n" + "\n" +
				"Please enter the path to the SystemInfo configuration\n" +
				"file, or just hit ENTER to use the default configuration file: ",
				true
			);

		// An empty entry becomes null before it reaches SystemInfo.execute, which is the case the
		// prompt describes as using the default configuration file.
		if (config_file_path.equals(EMPTY_STR))
            config_file_path = null;
        
		// Execute SystemInfo.
		System.out.print("Running SystemInfo");
		// print adds no newline, so the flush makes the label appear before the first progress
		// dot.
		System.out.flush();

		ProgressIndicator progress_ind = new ProgressIndicator();
		progress_ind.start();

		boolean exception_occured = false;
		
		// Throwable is caught, so Errors as well as exceptions stop the dots, get printed and are
		// passed to EventRecorder.
		try {
			SystemInfo.execute (config_file_path);
		} catch (Throwable t) {
			exception_occured = true;
			progress_ind.setDone();
			System.out.println();
			System.out.println ("Error occurred:");
			t.printStackTrace();
			EventRecorder.recordEvent (t);
		}

		// setDone runs on exactly one of the two paths, so the dots always stop before the final
		// message.
		if (! exception_occured) {
			progress_ind.setDone();
			System.out.println();
			System.out.println ("Done");
		}
		
		System.out.println();
		System.out.println();
	}

	private static void decryptSystemInfoReport() {
		System.out.println("-- Decrypt encrypted SystemInfo report --");
		System.out.println();

		// Get encrypted report file path.
		String encrypted_file_path = 
			readStringFromUser ("Please enter the path to the encrypted SystemInfo report file: ", true);

		// Decrypt encrypted SystemInfo report.
		System.out.println ("Decrypting encrypted SystemInfo report...");

		try {
			// Only XBelvidor is caught here; any other exception escapes to main with no message
			// from this method.
			new SystemInfoReportDecrypter().decryptReport (new File (encrypted_file_path));
			System.out.println ("Done");
		} catch (XBelvidor e) {
			System.err.println ("Cannot decrypt the encrypted SystemInfo report \"" + encrypted_file_path + "\".");
			e.printStackTrace();
		}
		
		System.out.println();
		System.out.println();
	}
   
	/**
	 * Unlike runSystemInfo, an empty source entry is passed on as an empty string, not null, while
	 * the target directory is required because readStringFromUser is called with allow_empty
	 * false.
	 */
	private static void runSystemDiff() {

		System.out.println("-- Run SystemDiff --");
		System.out.println();

		boolean exception_occured = false;

		// Get source SystemInfo Report directory.
		String source_directory = 
			readStringFromUser (
				"Notes:\n" +
				" - The default SystemDiff source folder is <POSTILIONDIR>\\realtime\\systeminfo\\report\\ \n" +
				" - Once complete, the system difference report will be placed in the source directory \n" + "\n" +
				"Please enter the path to the source SystemInfo Report directory,\n" +
				"or just hit ENTER to use the default path: ",
				true
			);

		// Get target SystemInfo Report directory.
		String target_directory = 
			readStringFromUser ("Please enter the path to the target SystemInfo Report directory: ", false);

		// Execute SystemDiff.
		System.out.print("Running SystemDiff");

		ProgressIndicator progress_ind = new ProgressIndicator();
		progress_ind.start();

		// Only Exception is caught here, so an Error is not handled by this block.
		try {
			new SystemDiff().runDiff (source_directory, target_directory);
		} catch (Exception e) {
			progress_ind.setDone();
			exception_occured = true;
			System.out.println ();
		    System.out.println ("Error occurred:");
			e.printStackTrace();

			// Only XBelvidor carries an event record, so other exceptions are printed but not
			// recorded.
			if (e instanceof XBelvidor)
				EventRecorder.recordEvent (e);
		}

		if (! exception_occured) {
			progress_ind.setDone();
			System.out.println();
			System.out.println ("Done");
		}
	    
		System.out.println();
		System.out.println();
    }

	private static void displayMainMenu() {
		System.out.println ("=============================================================================");
		System.out.println (" SystemInfo Command Line Utility");
		System.out.println ("=============================================================================");
		System.out.println();
        System.out.println (" 1. Run SystemInfo");
        System.out.println (" 2. Decrypt encrypted SystemInfo report");
		System.out.println (" 3. Run SystemDiff");
		System.out.println();
		System.out.println (" 0. Exit");
		System.out.println();
		System.out.println ("=============================================================================");
		System.out.println();
	}

	/**
	 * Prompts again until the line is acceptable: any non-empty line, or an empty one when
	 * allow_empty is true. The input is not trimmed, so a line of spaces counts as non-empty. An
	 * IOException is swallowed and simply leads to another prompt.
	 */
	private static String readStringFromUser (String prompt, boolean allow_empty) {
		String entered_str = null;
		boolean read_ok = false;

		while (! read_ok) {
			System.out.print (prompt);
			try {
				entered_str = std_input_reader.readLine();
				if (! entered_str.equals (EMPTY_STR) ||
				    (entered_str.equals (EMPTY_STR) && allow_empty))
					read_ok = true;
			} catch (IOException e) { }
		}

		System.out.println();

		return entered_str;
	}

	/**
	 * Loops until the trimmed line parses to a value in allowed_inputs. For example, " 3 " becomes
	 * 3 and is returned, while "abc" leaves entered_int at Integer.MIN_VALUE and prompts again. A
	 * failed parse keeps the previous value, which was already rejected, so the loop continues.
	 */
	private static int readIntFromUser (String prompt, int[] allowed_inputs) {
		HashSet<Integer> allowed_set = new HashSet<Integer>();
		for (int i = 0; i < allowed_inputs.length; i++)
			allowed_set.add (Integer.valueOf (allowed_inputs[i]));
	    
		int entered_int = Integer.MIN_VALUE;
		String int_str = null;

		do {
			System.out.print (prompt);
			
			try {
			    int_str = std_input_reader.readLine().trim();
	        } catch (IOException e) { continue; }

	        try {
	        	entered_int = Integer.parseInt (int_str);
	        } catch (NumberFormatException e) { /* Ignore. */ }
		} while (! allowed_set.contains (Integer.valueOf (entered_int)));

		System.out.println();
		
		return entered_int;
	}

	private static void waitForUserExitSignal() {
		try {
			System.out.println ("Press ENTER to exit ...");
			// Blocks until at least one byte is available from System.in.
			System.in.read();	    
		} catch (IOException e) { /* Ignore. */ }
	}
	
	/**
	 * Prints one dot per second until setDone is called. The done check and the printing share one
	 * lock, so no dot is printed after setDone returns. The sleep is outside that lock, so setDone
	 * never waits for it.
	 */
	private static class ProgressIndicator extends Thread {

		private boolean done = false;
		private Object done_mutex = new Object();
		
		public void run() {
			while (true) {
				synchronized (done_mutex) {
					if (done)
						return;
					System.out.print(".");
					System.out.flush();
				}

				try { Thread.sleep (1000); } catch (InterruptedException e) { }				
			}
		}

		public void setDone() {
			synchronized (done_mutex) {
				done = true;
			}
		}
	}

	/**
	 * Every valid choice either breaks the loop or ends the JVM through System.exit, so the menu
	 * is shown once per run and the break statements after System.exit are never reached.
	 */
	public static void main(String[] args) {

		int selected_option = OPTION_NONE;
		
		while (true) {
			displayMainMenu();
			
			selected_option = readIntFromUser ("Please select an option by entering a number: ",
				                               new int[] { OPTION_EXIT,
				                            		       OPTION_RUN_SYS_INFO,
				                            		       OPTION_DECRYPT_REPORT,
		                                                   OPTION_RUN_SYS_DIFF } );
			
			// Exit requested?
			if (selected_option == OPTION_EXIT)
				break;
			
			// OPTION_RUN_SYS_INFO, OPTION_DECRYPT_REPORT or OPTION_RUN_SYS_DIFF selected.
			switch (selected_option) {
	            case OPTION_RUN_SYS_INFO :
	            	runSystemInfo();
	            	waitForUserExitSignal();
	            	System.exit(0);
		            break;
		            
	            case OPTION_DECRYPT_REPORT :
	            	decryptSystemInfoReport();
	            	waitForUserExitSignal();
	            	System.exit(0);
	                break;

	            case OPTION_RUN_SYS_DIFF :
	            	runSystemDiff();
	            	waitForUserExitSignal();
	            	System.exit(0);
	                break;

	             // readIntFromUser only returns allowed values, so this is reached only if an
	             // option is allowed without a matching case.
	             default :
	            	throw new XSoftwareFailure ("Unknown option: " + selected_option);
			}
		}
	}
}
