package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface definition for classes which handle the inputs, outputs and 
 * errors streams of a process. 
 */
public interface IProcessStreamHandler 
{
	/**
	 * This method is responsible for setting up the input handler so that it 
	 * can write to the input stream of the process it is associated with.
	 * 
	 * @param input_stream the input stream of the process.
	 */
	public void setInputStream(OutputStream input_stream)
		throws IOException;
	
	/**
	 * This method is responsible for setting up the output handler object so
	 * that it is able to read the output stream of the process that it is
	 * associated with.
	 * 
	 * @param output_stream the output stream of the process.
	 */
	public void setOutputStream(InputStream output_stream)
		throws IOException;
	
	/**
	 * This method is responsible for setting up the error handler object so that
	 * it is able to read the error stream of the process that it is associated
	 * with.
	 * 
	 * @param error_stream the error stream of the process.
	 */
	public void setErrorStream(InputStream error_stream)
		throws IOException;
	
	/**
	 * This method is responsible for starting any threads to be able to interact
	 * with the process that this handler is associated with.
	 */
	public void start()
		throws IOException;
	
	/**
	 * This method is responsible for cleaning up any resources started when
	 * the <code>start()</code> method has been called.
	 */
	public void stop();
}
