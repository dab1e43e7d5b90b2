package belvidor.realtime.sdk.installfw.loggers;

import java.io.PrintStream;

import belvidor.realtime.sdk.installfw.core.IListener;

/**
 * Listener that writes log output to print streams.
 */
public interface ILogger extends IListener
{
  /**
   * Set the error print stream.
   *
   * @param error_stream The PrintStream to use for error messages
   */
  public void setErrorPrintStream ( PrintStream error_stream );

  /**
   * Set the output print stream.
   *
   * @param output_stream The PrintStream to use for informational messages
   */
  public void setOutputPrintStream ( PrintStream output_stream );

  /**
   * Sets the severity level to use.
   *
   * @param severity the severity level to use.
   */
  public void setSeverity ( int severity );
}
