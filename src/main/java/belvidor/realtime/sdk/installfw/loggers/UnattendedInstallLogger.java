package belvidor.realtime.sdk.installfw.loggers;

import java.io.PrintStream;

import belvidor.realtime.sdk.installfw.core.IStatus;

/**
 * A "line" entry logging class.
 * <br>
 * Prints a running count of errors, warnings and successful actions.
 */
public class UnattendedInstallLogger implements ILogger
{
  /** The output stream */
  private PrintStream output_stream = System.out;

  /** The error stream */
  private PrintStream error_stream = System.err;

  /** The severity level - default is verbose */
  private int severity = 4;

  /** The number of warnings, errors & successful actions logged */
  private int warning_count = 0;
  /**
   * Counters only ever grow for the life of the logger; nothing resets them between projects.
   */
  private int error_count = 0;
  private int info_count = 0;

  private static final String LINE_SEPARATOR = System.getProperty ( "line.separator" );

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

  @Override
  public void setSeverity ( int severity )
  {
  	this.severity = severity;
  }

  @Override
  public void actionFinished ( IStatus status )
  {}

  @Override
  public void actionStarted ( IStatus status )
  {}

  @Override
  public void messageLogged ( IStatus status )
  {
    int severity = status.getSeverity ();

    // Severities numerically above the configured level are ignored before they reach any counter.
    if ( severity > this.severity )
      return;

    // Messages of category 1 are printed directly.
    if ( status.getCategory () == 1 )
    {
      if ( status.getSeverity () == 1 )
        printlnMessage ( error_stream, status.getMessage () );
      else
        printlnMessage ( output_stream, status.getMessage () );

      return;
    }

    switch ( severity )
    {
      // Severity 0 is not counted; its text is always written to the error stream.
      case 0 :
        printlnMessage ( error_stream, status.getMessage () );
        break;

      case 1 :
        error_count++;
        printMessage ();
        break;

      case 2 :
        warning_count++;
        printMessage ();
        break;

      case 3 :
        info_count++;
        printMessage ();
        break;
    }
  }

  /**
   * Called when the process is finished.
   * <br><br>
   */
  @Override
  public void projectFinished ( IStatus status )
  {
  }

  /**
   * Called when the process is started.
   * <br><br>
   */
  @Override
  public void projectStarted ( IStatus status )
  {}

  /**
   * Print the message on a new line.
   *
   * @param stream the stream to use.
   * <br>
   * @param message the message.
   */
  protected void printlnMessage ( PrintStream stream, String message )
  {
    // The empty println moves past the carriage-return counter line so the message does not
    // overwrite it.
    stream.println ();

    stream.println ( message );
  }


  /**
   * Print the current error, warning and success counts over the current line.
   */
  protected void printMessage ()
  {
    // The leading carriage return with no newline rewrites the same console line each time, so the
    // counts update in place.
    output_stream.print ( "\rError: " + error_count + " Warning: " + warning_count + " Success: " + info_count );

  }

}
