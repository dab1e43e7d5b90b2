package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProcessStreamHandler
    implements IProcessStreamHandler
{
  private Thread output_thread = null;

  private Thread error_thread = null;

  private StreamInjector stream_injector = null;

  private OutputStream output_stream = null;

  private OutputStream error_stream = null;

  private InputStream input_stream = null;

  /**
   * Creates a process stream handler that sends process output to the
   * output and error streams of "this" process.
   */
  public ProcessStreamHandler()
  {
    this( System.out, System.err);
  }

  /**
   * Create a process stream handler that sends the process output and
   * error streams to the given output stream.
   *
   * @param output_stream the output stream
   */
  public ProcessStreamHandler( OutputStream output_stream)
  {
    this( output_stream, output_stream);
  }

  /**
   * Create a process stream handler that sends the process output and
   * error streams to the given output and error streams, respectively
   *
   * @param output_stream the process output stream
   * @param error_stream the process error stream
   */
  public ProcessStreamHandler( OutputStream output_stream, OutputStream error_stream)
  {
    this( output_stream, error_stream, null);
  }

  /**
   * Creates a process stream handler that sends the process output
   * and error streams to the given output and error streams
   * respectively, and writes any text available from the given input
   * stream to the standard input of the subprocess.
   *
   * @param output_stream the process output stream
   * @param error_stream the process error stream
   * @param intput_stream the given input stream
   */
  public ProcessStreamHandler( OutputStream output_stream, OutputStream error_stream, InputStream intput_stream)
  {
    this.output_stream = output_stream;
    this.error_stream  = error_stream;
    this.input_stream  = intput_stream;
  }

  /**
   * Set the standard input of the subprocess.
   *
   * @param os the output stream to which data should be written in
   * order to appear as input to the subprocess.
   *
   * @throws IOException default implementation throws no exceptions
   */
  public void setInputStream( OutputStream os) throws IOException
  {
    // With no input source, the subprocess stdin is closed at once so a child reading it sees end
    // of input instead of waiting forever; a failure to close is ignored.
    if ( input_stream == null)
    {
      try
      {
        os.close();
      }
      catch( IOException e) {}

      return;
    }

    // The injector only exists here; it is wrapped in a thread in start(), so this must be called
    // before start().
    stream_injector = createInputStreamInjector( input_stream, os, true);
  }

  /**
   * Set the inputstream of the subprocess to read from, in order to
   * obtain the process output.
   *
   * @param is the input stream from which the process output can be read
   *
   * @throws IOException default implementation throws no exceptions
   */
  public void setOutputStream( InputStream is) throws IOException
  {
    output_thread = createStreamInjector( is, output_stream, false);
  }

  /**
   * Set the inputstream of the subprocess to read from, in order to
   * obtain the process error output.
   *
   * @param is the input stream from which the process error can be read
   *
   * @throws IOException default implementation throws no exceptions
   */
  public void setErrorStream( InputStream is) throws IOException
  {
    // A null error stream leaves error_thread null, and start() and stop() then throw
    // NullPointerException, so a non-null error stream is required in practice.
    if ( error_stream == null)
    {
      return;
    }

    error_thread = createStreamInjector( is, error_stream, false);
  }

  /**
   * Start the asynchronous threads that handle the process i/o.
   */
  public void start() throws IOException
  {
    // Both pump threads must already be created by setOutputStream and setErrorStream; otherwise
    // these calls throw NullPointerException.
    output_thread.start();
    error_thread.start();

    if ( stream_injector != null)
    {
      Thread input_thread = new Thread( stream_injector);
      // The input thread is a daemon and is never joined, so a blocked read on the input source
      // cannot keep the JVM alive.
      input_thread.setDaemon( true);
      input_thread.start();
    }
  }

  /**
   * Waits for the asynchronous threads that handle the process i/o to
   * finish, stops the input injector and flushes the streams.
   */
  public void stop()
  {
    try
    {
      // Output and error are joined before flushing so that all process output is forwarded before
      // the streams are flushed; an interrupt just skips the wait.
      output_thread.join();
    }
    catch( InterruptedException e) {}
      
    try
    {
      error_thread.join();
    }
    catch( InterruptedException e) {}
      
    if ( stream_injector != null)
    {
      // The input injector is stopped only after both output pumps finish, since the process has
      // ended by then.
      stream_injector.stop();
    }

    try
    {
      output_stream.flush();
    }
    catch( IOException e) {}

    try
    {
      error_stream.flush();
    }
    catch( IOException e) {}
  }

  /**
   * Create a stream pump thread that forwards input from the given
   * input stream to the given output stream.
   *
   * @param input_stream the input stream from which to read data
   * @param output_stream the output stream to which data should be written
   * @param close_when_exhausted if true, close the output stream when no more input available
   *
   * @return the thread that will pump the data between the streams
   */
  protected Thread createStreamInjector(
    InputStream input_stream,
    OutputStream output_stream,
    boolean close_when_exhausted)
  {
    Thread stream_injector = new Thread(new StreamInjector(
      input_stream,
      output_stream,
      close_when_exhausted));

    // Pump threads are daemons so an unfinished pump never blocks JVM exit.
    stream_injector.setDaemon( true);
    return stream_injector;
  }

  /**
   * Create an auto-flushing pump from the given input stream to the given
   * output stream.
   *
   * @param input_stream the input stream from which to read data.
   * @param output_stream the output stream to which data should be written.
   * @param close_when_exhausted if true, close the output stream when no more input available
   * @return the stream injector that will pump the data between the streams.
   */
  protected StreamInjector createInputStreamInjector(
    InputStream input_stream,
    OutputStream output_stream,
    boolean close_when_exhausted)
  {
    StreamInjector stream_injector = new StreamInjector(
      input_stream,
      output_stream,
      close_when_exhausted);

    // Auto-flush makes each chunk reach the subprocess as it is written instead of sitting in a
    // buffer.
    stream_injector.setAutoFlush( true);
    return stream_injector;
  }
}
