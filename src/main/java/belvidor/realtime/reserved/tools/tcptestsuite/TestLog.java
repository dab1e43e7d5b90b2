package belvidor.realtime.reserved.tools.tcptestsuite;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Logs test output to the console and, optionally, to files.
 *
 */

public class TestLog
{

	/**
	 * Lower numbers are more important: a message is written when its priority is at or below
	 * output_priority, so NONE always passes and LOW only shows at the most verbose setting.
	 */
	public final static int NONE = 0;
	public final static int HIGH = 1;
	public final static int MEDIUM = 2;
	public final static int LOW = 3;

	/**
	 * EVENT is below every level, so an EVENT message also passes the priority check in log and
	 * logln. It is printed to the console twice and written to both the event file and the main
	 * file.
	 */
	public final static int EVENT = -1;

	/**
	 * The default shows everything; main in TestSuite lowers this to HIGH.
	 */
	public static int output_priority = LOW;

	/**
	 * Names the main file; setOutputFile derives the ".event" and ".stats" files from it.
	 */
	public static String output_file = "";
	public static boolean write_output = false;
	public static Writer file_out;
	/**
	 * Only set by setOutputFile; the writeStats methods need that call first.
	 */
	public static Writer stats_file_out; 
	public static String event_output_file = "";
	public static Writer event_file_out;

	/**
	 * Set the output priority of log.
	 * 
	 * @param priority
	 *            output priority
	 */
	public static void setPriority (int priority)
	{
		output_priority = priority;
	}

	/**
	 * Enter a line of text into the log.
	 *
	 * @param priority the output priority : HIGH, MEDIUM or LOW
	 * @param event text to log.
	 */
	synchronized public static void logln (int priority, String event)
	{
		if (priority == EVENT)
		{
			System.out.println (event);
			if (write_output)
				try
				{
					// Flushed on every write, so the event file stays current even if the run
					// stops abruptly.
					event_file_out.write (event + "\n");
					event_file_out.flush ();
				}
				catch (IOException e)
				{
					System.out.println ("Could not write output to file "
							+ event_output_file + ". Output writing discontinued.");
				}
		}
		if (priority <= output_priority)
		{
			System.out.println (event);
			if (write_output)
			{
				try
				{
					// Not flushed here: main-file output stays buffered until flush() is called.
					file_out.write (event+"\n");
				}
				catch (IOException e)
				{
					System.out.println ("Could not write output to file "
							+ output_file + ". Output writing discontinued.");
				}
			}
		}
	} //  logln (priority, event)

	/**
	 * Enter a piece of text into the log.
	 *
	 * @param priority the output priority : HIGH, MEDIUM or LOW
	 * @param event text to log.
	 */
	synchronized public static void log (int priority, String event)
	{
		// Same routing as logln, but with no line terminator, so a later call can finish the line.
		if (priority == EVENT)
		{
			System.out.print (event);
			if (write_output)
				try
				{
					event_file_out.write (event);
					event_file_out.flush ();
				}
				catch (IOException e)
				{
					System.out.println ("Could not write output to file "
							+ event_output_file + ". Output writing discontinued.");
				}
		}
		if (priority <= output_priority)
		{
			System.out.print (event);
			if (write_output)
				try
				{
					file_out.write (event);
				}
				catch (IOException e)
				{
					System.out.println ("Could not write output to file "
							+ output_file + ". Output writing discontinued.");
				}
		}
	} // log (priority, event)

	/**
	 * Flush the output buffer
	 */
	synchronized public static void flush ()
	{
		// Only this path clears write_output on failure; it stops all further file output.
		if (write_output)
			try
			{
				file_out.flush ();
			}
			catch (IOException e)
			{
				System.out.println ("Could not write output to file "
						+ output_file + ". Output writing discontinued.");
				write_output = false;
			}
	}

	/**
	 * Record a stat 
	 */
	public static void writeStats (float stat)
	{
			// Each stat is followed by ", ", giving one comma-separated row until
			// writeEndOfLineStat ends it.
			try
			{
				stats_file_out.write (stat + ", ");
				stats_file_out.flush ();
			}
			catch (IOException e)
			{
				System.out.println ("Could not write stats to file. Output writing discontinued.");
			}
	}

	/**
	 * Ends the current stats row begun by writeStats, e.g. "1.5, 2.0, 3.25\n".
	 */
	public static void writeEndOfLineStat (double stat)
	{
			try
			{
				stats_file_out.write (stat + "\n");
				stats_file_out.flush ();
			}
			catch (IOException e)
			{
				System.out.println ("Could not write stats to file. Output writing discontinued.");
			}
	}

	public static void writeStatsHeading (String heading)
	{
			try
			{
				stats_file_out.write (heading + "\n");
				stats_file_out.flush ();
			}
			catch (IOException e)
			{
				System.out.println ("Could not write heading to stats file. Output writing discontinued.");
			}
	}


	/**
	 * Output events and errors to a file
	 *
	 * @param output_file path to output file
	 */
	static public void setOutputFile (String output_file)
	{
		TestLog.output_file = output_file;
		// Set before the files open, then cleared if any of the three cannot be created.
		write_output = true;
		System.out.println("Setting output file: " + output_file );
		try
		{
			// Creates three files, e.g. "run.log", "run.log.event" and "run.log.stats", truncating
			// existing ones.
			file_out = new BufferedWriter (new FileWriter (output_file));
			event_file_out = new BufferedWriter (new FileWriter (output_file + ".event"));
			stats_file_out = new BufferedWriter (new FileWriter (output_file + ".stats"));
		}
		catch (IOException e)
		{
			System.out.println ("Could not write output to file " + output_file + ".");
			write_output = false;
		}
	}

} // class TestLog
