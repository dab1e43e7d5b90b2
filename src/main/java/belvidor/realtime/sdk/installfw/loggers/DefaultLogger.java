package belvidor.realtime.sdk.installfw.loggers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import belvidor.realtime.sdk.installfw.core.IStatus;
import belvidor.realtime.sdk.installfw.core.Location;

/**
 * A "line" entry logging class.  This is the default logger
 * for Realtime Installation Framework projects.
 */
public class DefaultLogger implements ILogger
{
  /** The output stream */
  private PrintStream output_stream = null;

  /** The error stream */
  private PrintStream error_stream = null;

  /** The severity level - default is verbose */
  private int severity = 4;

  /** Milliseconds marking start time. */
  private long start_time = System.currentTimeMillis ();

  /**
   * Used to start each extra message or stack-trace line on its own line in the platform's native
   * line ending.
   */
  private static final String LINE_SEPARATOR = System.getProperty ("line.separator");

  /**
   * Indents continuation lines so message and stack-trace text sits under the header rather than
   * at column zero.
   */
  private static final String LINE_PADDING = "                       ";

  /**
   * Construct the default logger.
   *
   * Both out and err print streams will default to standard system streams (i.e., <code>System.out</code> and <code>System.err</code>)
   *
   * @see java.lang.System#out
   * @see java.lang.System#err
   */
  public DefaultLogger()
  {
  	this ( System.out, System.err );
  }

  /**
   * Construct the default logger.
   *
   * Both out and err print streams will default to <code>output</code>
   */
  public DefaultLogger ( PrintStream output )
  {
  	this ( output, output );
  }

  /**
   * Construct the default logger.
   *
   * @param output out print stream
   * @param error  error print stream
   */
  public DefaultLogger ( PrintStream output, PrintStream error )
  {
    output_stream = output;
    error_stream = error;
  }

  /**
   * Get the date formatted <B>d MMMM yyyy</B>.
   *
   * @return a string representation of the date.
   */
  public static String getDate()
  {
    return getDateTime ( "d MMMM yyyy" );
  }

  /**
   * Get the date formatted according to the format string passed in.
   * <P>
   * @param date_format the format for the date string.
   * <P>
   * @return a string representation of the date.
   */
  public static String getDateTime ( String date_format )
  {
    // A new formatter is built on every call, so no instance is shared between threads; the lock
    // on it only excludes callers that already hold this same object.
    DateFormat formatter = new SimpleDateFormat ( date_format );

    synchronized ( formatter )
    {
      formatter.setTimeZone ( TimeZone.getDefault () );
      return formatter.format ( new Date () );
    }
  }

  /**
   * Get the time formatted <B>HH:mm:ss.SSS</B>.
   *
   * @return a string representation of the time.
   */
  public static String getTime()
  {
    return getDateTime ( "HH:mm:ss.SSS" );
  }

  /**
   * Called when an action has completed.
   */
  public void actionFinished ( IStatus status )
  {}

  /**
   * Called when an action is about to commence.
   */
  public void actionStarted ( IStatus status )
  {}

  /**
   * Message to be logged.
   */
  public void messageLogged ( IStatus status )
  {
    int severity = status.getSeverity ();

    // Lower numbers are more severe, so anything numerically above the configured level is
    // dropped; with the default of 4, debug (5) is suppressed.
    if ( severity > this.severity )
      return;

    StringBuffer buffer = new StringBuffer ();

    String time_stamp = getTime ();

    // Severities outside 1 to 5 get no timestamp prefix at all.
    switch ( status.getSeverity () )
    {
    	case 3:
	      buffer.append ( "[" + time_stamp + " info]    " );
    		break;
    	case 1:
	      buffer.append ( "[" + time_stamp + " error]   " );
    		break;
    	case 2:
	      buffer.append ( "[" + time_stamp + " warning] " );
    		break;
    	case 4:
	      buffer.append ( "[" + time_stamp + " verbose] " );
    		break;
    	case 5:
	      buffer.append ( "[" + time_stamp + " debug]   " );
    		break;
    }

    if ( status.getComponent () != null )
    {
      // Only component messages get the structured header; the message text then goes on indented
      // lines below it, one per line of the original message.
      buffer.append ( "Component: " + status.getComponent ().getElementName () );

	    if ( status.getLocation () != null )
	    {
	    	Location location = status.getLocation ();
	      // Only the file's base name is shown, so "/opt/scripts/setup.xml" prints as "setup.xml".
	      String filename = ( new File ( location.getFilename () ) ).getName ();
	      String line_nr = String.valueOf ( location.getLineNumber () );

	      buffer.append ( "; Script: " + filename + "; Line: " + line_nr );
	    }

	    if ( status.getMessage () != null )
	    {
	    	try
	    	{
	        BufferedReader reader = new BufferedReader ( new StringReader ( status.getMessage () ) );

	        boolean first_line = true;
	        String line = reader.readLine ();

	        // Each message line goes on its own padded line below the header.
	        while ( line != null )
	        {
	          buffer.append ( LINE_SEPARATOR );

	          first_line = false;

	          buffer.append ( LINE_PADDING ).append ( line );
	          line = reader.readLine ();
	        }
	    	}
	    	catch ( IOException ex )
	    	{
	        // Reading from a StringReader does not fail in practice; this keeps the text if it
	        // ever does, but with no line break before it.
	        buffer.append ( LINE_PADDING ).append ( status.getMessage () );
	    	}

	    }
    }
    else
    {
	    // Just append message with no padding.
	    buffer.append ( status.getMessage () );
    }

    if ( status.hasException () )
    {
    	try
    	{
    	  // Each stack-trace line goes on its own padded line, so the trace lines up under the
    	  // message.
    	  BufferedReader reader = new BufferedReader ( new StringReader ( getStackTrace ( status.getException () ) ) );

        boolean first_line = true;
        String line = reader.readLine ();

        while ( line != null )
        {
          buffer.append ( LINE_SEPARATOR );

          first_line = false;

          buffer.append ( LINE_PADDING ).append ( line );
          line = reader.readLine ();
        }
    	}
    	catch ( IOException ex )
    	{
        buffer.append ( LINE_PADDING ).append ( getStackTrace ( status.getException () ) );
    	}
    }

    // Only errors (severity 1) go to the error stream; everything else, including warnings, goes
    // to the output stream.
    if ( status.getSeverity () == 1 )
    	printMessage ( error_stream, buffer.toString (), status.getSeverity () );
    else
    	printMessage ( output_stream, buffer.toString (), status.getSeverity () );
  }

  /**
   * Called when the process is finished.
   * <br>
   */
  public void projectFinished ( IStatus status )
  {
    output_stream.println ();
    output_stream.println ( " ==============================================================================" );
    output_stream.println ( " Completed." );
    output_stream.println ( " ==============================================================================" );
  }

  /**
   * Called when the process is started.
   * <br>
   * Resets the start time and prints the header.
   */
  public void projectStarted ( IStatus status )
  {
    // The start time is reset here, so it measures from the project start rather than from when
    // the logger was created.
    start_time = System.currentTimeMillis ();

    output_stream.println ( " ==============================================================================" );
    output_stream.println ( " Realtime Install Framework v5" );
    output_stream.println ( " ==============================================================================" );
    output_stream.println ();
    output_stream.println ( " Base Directory : " + status.getProject().getBaseDir () );
    output_stream.println ( " Date ......... : " + getDate () );
    output_stream.println ();
  }

  @Override
  public void setErrorPrintStream ( PrintStream error_stream )
  {
    this.error_stream = error_stream;
  }

  @Override
  public void setOutputPrintStream ( PrintStream output_stream )
  {
    this.output_stream = output_stream;
  }

  /**
   * Set the severity level.
   *
   * @param priority The message level to set.
   */
  public void setSeverity ( int priority )
  {
  	severity = priority;
  }


  /**
   * Get a stack trace as a string.
   *
   * @param throwable the throwable.
   * <p>
   * @return	the stack trace or <b>null</b> if the throwable was <b>null</b>.
   */
  protected String getStackTrace ( Throwable throwable )
  {
    if ( throwable == null )
      return null;

    ByteArrayOutputStream output_stream = new ByteArrayOutputStream ( 512 );

    // Auto-flush on the writer makes sure the trace has reached the byte buffer before it is
    // converted to a string.
    throwable.printStackTrace ( new PrintWriter ( output_stream, true ) );

    return output_stream.toString ();
  }


  /**
   * Print a message to a print stream.
   *
   * @param stream the stream to print to.
   * <p>
   * @param message the message to print.
   * <p>
   * @param priority the priority of this message.
   */
  protected void printMessage ( PrintStream stream, String message, int priority )
  {
    stream.println ( message );
  }

}
